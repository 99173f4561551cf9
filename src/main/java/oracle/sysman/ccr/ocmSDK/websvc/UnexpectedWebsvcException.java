package oracle.sysman.ccr.ocmSDK.websvc;

/**
 * Wraps an illegal condition detected during a web service call.
 */
public class 
UnexpectedWebsvcException 
	extends WebsvcException {

	public
	UnexpectedWebsvcException( Throwable cause ) { super( cause ); }
}// UnexpectedWebsvcException
