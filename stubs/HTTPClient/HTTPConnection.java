/* Stand-in for HTTPClient's HTTPConnection, which can't be had here. connect() opens the one socket
 * to the host, or to the proxy (through a CONNECT tunnel for https), and makes the TLS handshake
 * without sending anything; Post sends an HTTP/1.0 request on it. The stand-in checks no host
 * name: its caller does. */
package HTTPClient;

import com.sun.security.cert.internal.x509.X509V1CertImpl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HTTPConnection {
	private final String protocol, host;
	private final int port;
	private String proxyHost;
	private int proxyPort, timeout, connectionTimeout;
	private boolean allowUserInteraction;
	private SSLSocketFactory sslSocketFactory;
	private Socket socket;
	private String authorization, proxyAuthorization;

	public HTTPConnection(URL url) throws ProtocolNotSuppException {
		protocol = url.getProtocol().toLowerCase();
		if (!protocol.equals("http") && !protocol.equals("https"))
			throw new ProtocolNotSuppException("Unsupported protocol: " + protocol);
		host = url.getHost();
		port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
	}

	public String getProtocol() { return protocol; }

	public void setAllowUserInteraction(boolean allow) { allowUserInteraction = allow; }

	/** @param timeout the read timeout in milliseconds */
	public void setTimeout(int timeout) { this.timeout = timeout; }

	public void setConnectionTimeout(int timeout) { connectionTimeout = timeout; }

	public void setCurrentProxy(String host, int port) {
		proxyHost = host;
		proxyPort = port;
	}

	public void setSSLSocketFactory(SSLSocketFactory factory) { sslSocketFactory = factory; }

	public void connect() throws IOException {
		Socket s = new Socket();
		try {
			s.connect(proxyHost == null ? new InetSocketAddress(host, port)
				: new InetSocketAddress(proxyHost, proxyPort), connectionTimeout);
			s.setSoTimeout(timeout);
			if (protocol.equals("https")) {
				if (proxyHost != null && !tunnel(s)) {
					s.close();
					connect();
					return;
				}
				SSLSocketFactory factory = sslSocketFactory != null ? sslSocketFactory
					: (SSLSocketFactory) SSLSocketFactory.getDefault();
				SSLSocket ssl = (SSLSocket) factory.createSocket(s, host, port, true);
				ssl.startHandshake();
				s = ssl;
			}
		} catch (IOException ex) {
			s.close();
			throw ex;
		}
		socket = s;
	}

	/** @return false when the proxy's challenge got new credentials and the tunnel is to be tried again */
	private boolean tunnel(Socket s) throws IOException {
		String request = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n"
			+ header("Proxy-Authorization", proxyAuthorization) + "\r\n";
		s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
		HTTPResponse response = new HTTPResponse(s.getInputStream(), false);
		if (response.code == 200)
			return true;
		if (takeCredentials(response))
			return false;
		throw new IOException("The proxy refused the tunnel: " + response.code + " "
			+ response.reason);
	}

	/**
	 * This stub returns a 3xx response as it is, while HTTPClient's default RedirectionModule
	 * follows redirects.
	 */
	public HTTPResponse Post(String file, String data) throws IOException, ModuleException {
		if (socket == null)
			connect();
		boolean viaProxy = proxyHost != null && protocol.equals("http");
		String origin = protocol + "://" + host + ":" + port;
		java.net.URI uri = java.net.URI.create(origin + file);
		byte[] body = data.getBytes(StandardCharsets.ISO_8859_1);
		List<String> cookies = CookieModule.cookies.get(uri, Map.of()).getOrDefault("Cookie", List.of());
		// This stub speaks HTTP/1.0 and closes the socket after every response, so each Post
		// reconnects, whereas HTTPClient speaks HTTP/1.1 and keeps connections open for reuse.
		String request = "POST " + (viaProxy ? origin + file : file) + " HTTP/1.0\r\n"
			+ "Host: " + host + ":" + port + "\r\n"
			+ "Content-Type: application/x-www-form-urlencoded\r\n"
			+ "Content-Length: " + body.length + "\r\n"
			+ header("Cookie", cookies.isEmpty() ? null : String.join("; ", cookies))
			+ header("Authorization", authorization)
			+ header("Proxy-Authorization", viaProxy ? proxyAuthorization : null) + "\r\n";
		HTTPResponse response;
		try {
			socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
			socket.getOutputStream().write(body);
			response = new HTTPResponse(new BufferedInputStream(socket.getInputStream()), true);
		} finally {
			socket.close();
			socket = null;
		}
		CookieModule.cookies.put(uri, response.headers);
		return takeCredentials(response) ? Post(file, data) : response;
	}

	private static String header(String name, String value) {
		return value == null ? "" : name + ": " + value + "\r\n";
	}

	/** @return true when a 401 or 407 Basic challenge got credentials not yet tried */
	private boolean takeCredentials(HTTPResponse response) {
		boolean forProxy = response.code == 407;
		if (!allowUserInteraction || !forProxy && response.code != 401)
			return false;
		String answer = DefaultAuthHandler.answer(
			response.getHeader(forProxy ? "Proxy-Authenticate" : "WWW-Authenticate"), forProxy);
		if (answer == null || answer.equals(forProxy ? proxyAuthorization : authorization))
			return false;
		if (forProxy)
			proxyAuthorization = answer;
		else
			authorization = answer;
		return true;
	}

	/** @return the session of the TLS connection, whose peer certificate chain is given as X509V1CertImpl; null for none */
	public SSLSession getSSLSession() {
		if (!(socket instanceof SSLSocket))
			return null;
		SSLSession session = ((SSLSocket) socket).getSession();
		return (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SSLSession.class },
			(proxy, method, args) -> {
				if (method.getName().equals("getPeerCertificateChain")) {
					Certificate[] certificates = session.getPeerCertificates();
					X509V1CertImpl[] chain = new X509V1CertImpl[certificates.length];
					for (int i = 0; i < chain.length; i++)
						chain[i] = new X509V1CertImpl((X509Certificate) certificates[i]);
					return chain;
				}
				try {
					return method.invoke(session, args);
				} catch (InvocationTargetException ex) {
					throw ex.getCause();
				}
			});
	}
}
