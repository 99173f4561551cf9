package oracle.sysman.ccr.ocmSDK.websvc;

/**
 * Thrown when a service is built before any configuration is set.
 */
public class 
WebsvcInitException 
	extends WebsvcException {

	public
	WebsvcInitException() { super( "No configuration is set: call setInstallRoot or setOCMConfig first" ); }
}// WebsvcInitException
