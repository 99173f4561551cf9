package oracle.sysman.ccr.ocmSDK.websvc;

/**
 * Reports an HTTP status code of class 5xx.
 */
public class 
HttpServerException 
	extends WebsvcException {

	public
	HttpServerException( int httpStatusCode ) { super( "HTTP server error " + httpStatusCode ); }
}// HttpServerException
