/* Stand-in for HTTPClient's ProtocolNotSuppException, which can't be had here: a URL whose scheme is not http or https. */
package HTTPClient;

public class ProtocolNotSuppException extends Exception {
	public ProtocolNotSuppException(String message) { super(message); }
}
