package oracle.sysman.ccr.ocmSDK.websvc;

/**
 * Thrown when the configuration cannot serve requests.
 */
public class 
InvalidOCMStateException 
	extends Exception {

	public
	InvalidOCMStateException( String message ) { super( message ); }
}// InvalidOCMStateException
