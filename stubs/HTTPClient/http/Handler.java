/* Stand-in for HTTPClient's http URL handler, which can't be had here: gives http URLs their default
 * port; opening a connection hands on to the JDK's own handler. */
package HTTPClient.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
	protected URLConnection openConnection(URL url) throws IOException {
		return new URL(url.toExternalForm()).openConnection();
	}

	protected int getDefaultPort() { return 80; }
}
