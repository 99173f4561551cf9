package oracle.sysman.ccr.ocmSDK.websvc;

/**
 * Thrown when the configuration cannot be read.
 */
public class 
UnexpectedOCMConfigException 
	extends Exception {

	public
	UnexpectedOCMConfigException( Throwable cause ) { super( cause ); }
}// UnexpectedOCMConfigException
