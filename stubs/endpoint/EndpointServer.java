/* Stand-in for the remote web-service endpoint, which can't be had here: a plain server on this
 * machine that answers each POST with a STATUS, a MESSAGE and a REQUEST_DATA computed from the
 * posted name/value pairs. Run: java endpoint.EndpointServer PORT */
package endpoint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class EndpointServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(
			new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", EndpointServer::answer);
		server.start();
		System.out.println("Endpoint stand-in on http://localhost:" + args[0]);
	}

	static void answer(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestMethod().equals("POST")) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		StringBuilder data = new StringBuilder();
		int pairs = 0;
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (pair.isEmpty())
				continue;
			String[] nameValue = pair.split("=", 2);
			data.append("<PARAM NAME=\"").append(escape(nameValue[0])).append("\">")
				.append(escape(nameValue.length > 1 ? nameValue[1] : "")).append("</PARAM>");
			pairs++;
		}
		String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE><STATUS CODE=\"" + (pairs > 0 ? 0 : 1)
			+ "\"><MESSAGE>" + pairs + " pairs posted to " + escape(exchange.getRequestURI().getPath())
			+ "</MESSAGE></STATUS><REQUEST_DATA>" + data + "</REQUEST_DATA></RESPONSE>";
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** @return the url-decoded 'text', escaped for XML */
	static String escape(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8)
			.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
