/* Stand-in for HTTPClient's URI, which can't be had here: an absolute URI, parsed by java.net.URI. */
package HTTPClient;

import java.net.URISyntaxException;

public class URI {
	private final java.net.URI uri;

	public URI(String uri) throws ParseException {
		try {
			this.uri = new java.net.URI(uri);
		} catch (URISyntaxException ex) {
			throw new ParseException(ex.getMessage());
		}
		if (!this.uri.isAbsolute())
			throw new ParseException("Not an absolute URI: " + uri);
	}

	public String getScheme() { return uri.getScheme(); }

	public String toExternalForm() { return uri.toString(); }
}
