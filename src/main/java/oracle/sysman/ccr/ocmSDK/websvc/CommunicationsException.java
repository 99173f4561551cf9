package oracle.sysman.ccr.ocmSDK.websvc;

/**
 * Wraps an I/O failure while talking to the endpoint.
 */
public class 
CommunicationsException 
	extends WebsvcException {

	public
	CommunicationsException( Throwable cause ) { super( cause ); }
}// CommunicationsException
