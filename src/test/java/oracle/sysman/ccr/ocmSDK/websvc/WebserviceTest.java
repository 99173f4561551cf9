/*
 * Tests Webservice over plain http against one local HttpServer, started once for the class. Its
 * handler, answer, records the last request URI, body and Cookie header in static fields and
 * replies according to the path. Webservice keeps its configuration statically, and a Caller can
 * be built only once a configuration is set. Each test therefore installs its own configuration
 * first, through setInstallRoot or use. The tests cover parsing of the XML reply, configuration
 * errors, how HTTP failures map onto exception types, proxy and Basic credentials taken from
 * configuration properties, and cookies kept between requests.
 */
package oracle.sysman.ccr.ocmSDK.websvc;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

public class WebserviceTest {
	/**
	 * STATUS CODE and MESSAGE become the request status code and message. OUT and AFTER lie
	 * outside REQUEST_DATA, and postsAndParsesReply shows that only the REQUEST_DATA content
	 * reaches the caller's handler.
	 */
	static final String REPLY = "<RESPONSE><STATUS CODE=\"7\"><MESSAGE>done</MESSAGE></STATUS><OUT>x</OUT>"
		+ "<REQUEST_DATA><ITEM><NAME>a</NAME></ITEM></REQUEST_DATA><AFTER>y</AFTER></RESPONSE>";
	static HttpServer server;
	static String endpoint;
	/**
	 * Volatile because the handler runs on a server thread while the tests read these fields.
	 */
	static volatile String lastUri, lastBody, lastCookie;

	/** A caller's service, as a program using the library writes it. */
	static class Caller extends Webservice {
		Caller() throws WebsvcInitException {}

		WebsvcResponse post(String page, String data, ContentHandler handler) throws WebsvcException {
			return doRequest(page, data, handler);
		}
	}

	@BeforeClass
	public static void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", WebserviceTest::answer);
		server.start();
		// A whole configuration line, ready to pass to root or use.
		endpoint = "ccr.endpoint=http://localhost:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() { server.stop(0); }

	/** Replies by path: /status/N, /notxml, /auth and /proxyauth (Basic user:pw), /cookie; else REPLY. */
	static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		lastUri = exchange.getRequestURI().toString();
		lastBody = new String(exchange.getRequestBody().readAllBytes());
		lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
		// For example, /status/404 gives substring "404", so the reply is status 404 carrying the
		// normal REPLY body.
		int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
		boolean proxy = path.equals("/proxyauth");
		// A request to /auth or /proxyauth without the expected Basic header gets a Basic
		// challenge with status 401, or 407 for the proxy. The client can then answer the
		// challenge and repeat the request.
		if ((proxy || path.equals("/auth")) && !"Basic dXNlcjpwdw==".equals(
				exchange.getRequestHeaders().getFirst(proxy ? "Proxy-Authorization" : "Authorization"))) {
			exchange.getResponseHeaders().add(proxy ? "Proxy-Authenticate" : "WWW-Authenticate", "Basic realm=\"t\"");
			status = proxy ? 407 : 401;
		}
		if (path.equals("/cookie"))
			exchange.getResponseHeaders().add("Set-Cookie", "id=42");
		byte[] reply = (path.equals("/notxml") ? "not xml" : REPLY).getBytes();
		exchange.sendResponseHeaders(status, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	/** @return a new install root whose configuration holds 'lines' */
	static String root(String... lines) throws IOException {
		File root = Files.createTempDirectory("root").toFile();
		// The config folder must exist before CONFIG_FILE can be written into it.
		new File(root, "config").mkdir();
		Files.write(new File(root, OCMConfig.CONFIG_FILE).toPath(), List.of(lines));
		return root.getPath();
	}

	static void use(String... lines) throws Exception {
		Webservice.setOCMConfig(OCMConfig.getInstance(root(lines), null));
	}

	@Test
	public void postsAndParsesReply() throws Exception {
		// Clearing the configuration first lets setInstallRoot take effect. The second call, with
		// an ftp endpoint, leaves the first configuration in place, since the post below reaches
		// the local server. setOCMConfig, used by use, does replace it, as requestErrors shows.
		Webservice.setOCMConfig(null);
		Webservice.setInstallRoot(root(endpoint));
		Webservice.setInstallRoot(root("ccr.endpoint=ftp://localhost/"));
		List<String> events = new ArrayList<>();
		WebsvcResponse response = new Caller().post("/ok", "a=1&b=2", new DefaultHandler() {
			public void startElement(String uri, String local, String name, Attributes attributes) {
				events.add("<" + name);
			}
			public void endElement(String uri, String local, String name) { events.add(name + ">"); }
			public void characters(char[] text, int start, int length) { events.add(new String(text, start, length)); }
		});
		assertEquals("/ok", lastUri);
		assertEquals("a=1&b=2", lastBody);
		assertEquals(200, response.getHttpStatusCode());
		assertEquals("OK", response.getHttpResponseMessage());
		assertEquals(7, response.getRequestStatusCode());
		assertEquals("done", response.getRequestResponseMessage());
		// No events appear for RESPONSE, STATUS, OUT or AFTER, only for the content of
		// REQUEST_DATA.
		assertEquals(List.of("<ITEM", "<NAME", "a", "NAME>", "ITEM>"), events);
		// A null handler and empty data are accepted.
		assertEquals("done", new Caller().post("/ok", "", null).getRequestResponseMessage());
	}

	@Test
	public void configurationErrors() throws Exception {
		Webservice.setOCMConfig(null);
		assertThrows(WebsvcInitException.class, Caller::new);
		// This path exists but is a file, and the same name with .missing does not exist.
		String file = File.createTempFile("root", "").getPath();
		assertThrows(FileNotFoundException.class, () -> Webservice.setInstallRoot(file + ".missing"));
		assertThrows(PathNotADirectoryException.class, () -> Webservice.setInstallRoot(file));
		String empty = Files.createTempDirectory("root").toString();
		assertThrows(OCMNotConfiguredException.class, () -> Webservice.setInstallRoot(empty));
		// The file sets no ccr.endpoint, so it is refused as an invalid state.
		assertThrows(InvalidOCMStateException.class, () -> Webservice.setInstallRoot(root("http.proxyHost=")));
		assertThrows(UnexpectedOCMConfigException.class, () -> Webservice.setInstallRoot(root("ccr.endpoint=\\uZZZZ")));
	}

	@Test
	public void requestErrors() throws Exception {
		use(endpoint);
		Caller caller = new Caller();
		// A 404 comes back wrapped in UnexpectedWebsvcException with an HttpClientException cause,
		// while 403 below arrives as HttpClientException itself.
		Throwable notFound = assertThrows(UnexpectedWebsvcException.class, () -> caller.post("/status/404", "", null));
		assertTrue(notFound.getCause() instanceof HttpClientException);
		assertTrue(notFound.getMessage().contains("404"));
		assertTrue(assertThrows(HttpClientException.class, () -> caller.post("/status/403", "", null))
			.getMessage().contains("403"));
		assertTrue(assertThrows(HttpServerException.class, () -> caller.post("/status/500", "", null))
			.getMessage().contains("500"));
		assertThrows(UnexpectedWebsvcException.class, () -> caller.post("/notxml", "", null));
		use("ccr.endpoint=ftp://localhost/");
		assertTrue(assertThrows(UnexpectedWebsvcException.class, () -> caller.post("/ok", "", null))
			.getMessage().contains("ftp"));
		// The port of a socket closed at once, so the connection to it is expected to be refused.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		use("ccr.endpoint=http://localhost:" + closed);
		assertThrows(CommunicationsException.class, () -> caller.post("/ok", "", null));
	}

	@Test
	public void throughProxyAnsweringItsChallenge() throws Exception {
		// The endpoint host cannot resolve, so the request only succeeds through the local server
		// acting as proxy. It sends the absolute URI and answers the 407 challenge with
		// http.proxyUser and http.proxyPassword.
		use("ccr.endpoint=http://endpoint.invalid:81", "http.proxyHost=localhost",
			"http.proxyPort=" + server.getAddress().getPort(), "http.proxyUser=user", "http.proxyPassword=pw");
		assertEquals(200, new Caller().post("/proxyauth", "", null).getHttpStatusCode());
		assertEquals("http://endpoint.invalid:81/proxyauth", lastUri);
	}

	@Test
	public void basicCredentialsFromConfiguration() throws Exception {
		use(endpoint);
		// Without http.user the 401 stands and surfaces as HttpClientException.
		assertThrows(HttpClientException.class, () -> new Caller().post("/auth", "", null));
		use(endpoint, "http.user=user", "http.password=pw");
		assertEquals(200, new Caller().post("/auth", "", null).getHttpStatusCode());
	}

	@Test
	public void cookieComesBack() throws Exception {
		use(endpoint);
		// The second request comes from a new Caller yet still sends the cookie, so the cookie
		// store outlives a single Caller.
		new Caller().post("/cookie", "", null);
		new Caller().post("/ok", "", null);
		assertEquals("id=42", lastCookie);
	}
}
