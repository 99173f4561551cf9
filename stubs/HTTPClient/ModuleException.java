/* Stand-in for HTTPClient's ModuleException, which can't be had here: a request that an HTTPClient module cannot complete. */
package HTTPClient;

public class ModuleException extends Exception {
	public ModuleException(String message) { super(message); }
}
