package oracle.sysman.ccr.ocmSDK.websvc;

import java.text.MessageFormat;

/**
 * Base of the exceptions a web service call reports.
 */
public class 
WebsvcException 
	extends Exception {

	public
	WebsvcException( String message ) { super( message ); }

	public
	WebsvcException( String message, Throwable cause ) { super( message, cause ); }

	public
	WebsvcException( Throwable cause ) { super( cause ); }

	/** @return the text of message 'id' */
	public static
	String formatMsg( WebsvcExceptionMsgID id ) { return formatMsg( id, new String[0] ); }

	/** @return the text of message 'id' with {0}, {1}... replaced by 'args' */
	public static
	String formatMsg( WebsvcExceptionMsgID id, String[] args ) {
		return MessageFormat.format( id.getText(), (Object[]) args );
	}
}// WebsvcException
