package oracle.sysman.ccr.ocmSDK.websvc;

/**
 * Thrown when the install root holds no configuration.
 */
public class 
OCMNotConfiguredException 
	extends Exception {

	public
	OCMNotConfiguredException( String path ) { super( "No configuration found: " + path ); }
}// OCMNotConfiguredException
