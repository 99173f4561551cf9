/* Stand-in for HTTPClient's HTTPResponse, which can't be had here: one HTTP response read from a
 * socket, its status line, headers and body. */
package HTTPClient;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HTTPResponse {
	final int code;
	final String reason;
	final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private byte[] body;

	/** Reads the status line and headers, and the body if withBody (a CONNECT reply has none). */
	HTTPResponse(InputStream in, boolean withBody) throws IOException {
		String status = readLine(in);
		String[] parts = status.split(" ", 3);
		if (parts.length < 2 || !parts[0].startsWith("HTTP/") || !parts[1].matches("\\d{3}"))
			throw new IOException("Not an HTTP response: " + status);
		code = Integer.parseInt(parts[1]);
		reason = parts.length > 2 ? parts[2] : "";
		for (String line; !(line = readLine(in)).isEmpty(); ) {
			int colon = line.indexOf(':');
			if (colon > 0)
				headers.computeIfAbsent(line.substring(0, colon).trim(), name -> new ArrayList<>())
					.add(line.substring(colon + 1).trim());
		}
		if (withBody) {
			String length = getHeader("Content-Length");
			body = length == null ? in.readAllBytes() : in.readNBytes(Integer.parseInt(length));
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0)
				throw new EOFException("The connection closed before the response ended");
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	String getHeader(String name) {
		List<String> values = headers.get(name);
		return values == null ? null : values.get(0);
	}

	public int getStatusCode() throws IOException, ModuleException { return code; }

	public String getReasonLine() throws IOException, ModuleException { return reason; }

	/**
	 * This stub always decodes the body as UTF-8, whereas HTTPClient takes the charset from the
	 * Content-Type header and assumes ISO-8859-1 when none is given.
	 */
	public String getText() throws IOException, ModuleException, ParseException {
		return new String(body, StandardCharsets.UTF_8);
	}
}
