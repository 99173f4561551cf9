package oracle.sysman.ccr.ocmSDK.websvc;

/**
 * Reports a failure to set up the SSL context.
 */
public class 
SSLInitializationException 
	extends WebsvcException {

	public
	SSLInitializationException( WebsvcExceptionMsgID id, Throwable cause ) { 
		super( formatMsg( id ) + ": " + cause.getMessage(), cause ); 
	}

	public
	SSLInitializationException( WebsvcExceptionMsgID id, String[] args ) { super( formatMsg( id, args )); }
}// SSLInitializationException
