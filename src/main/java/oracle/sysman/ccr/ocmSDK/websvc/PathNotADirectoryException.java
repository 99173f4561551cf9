package oracle.sysman.ccr.ocmSDK.websvc;

/**
 * Thrown when the install root is not a directory.
 */
public class 
PathNotADirectoryException 
	extends Exception {

	public
	PathNotADirectoryException( String path ) { super( path + " is not a directory" ); }
}// PathNotADirectoryException
