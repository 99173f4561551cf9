/* Stand-in for HTTPClient's ParseException, which can't be had here: a string that is not a valid absolute URI. */
package HTTPClient;

public class ParseException extends Exception {
	public ParseException(String message) { super(message); }
}
