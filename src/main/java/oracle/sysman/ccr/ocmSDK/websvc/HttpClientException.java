package oracle.sysman.ccr.ocmSDK.websvc;

/**
 * Reports an HTTP status code of class 4xx.
 */
public class 
HttpClientException 
	extends WebsvcException {

	public
	HttpClientException( int httpStatusCode ) { super( "HTTP client error " + httpStatusCode ); }
}// HttpClientException
