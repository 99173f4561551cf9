/*
 * Tests https requests of Webservice against three local HttpsServers. Each server gets a newly
 * generated key pair, and every server's certificate is added to one trust store file. The single
 * test runs in a fixed order because the SSL context is built once, by the first https request
 * that gets that far. The missing-store failures therefore come before the first success. The test
 * then checks the host name against the certificate common name: an exact match, a wildcard, and a
 * subject holding only a CN. A mismatched host must be refused before any request reaches the
 * server.
 */
package oracle.sysman.ccr.ocmSDK.websvc;

import static org.junit.Assert.*;
import static oracle.sysman.ccr.ocmSDK.websvc.WebsvcExceptionMsgID.*;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;

public class HttpsTest {
	static final String KEYSTORE_PROP = "oracle.sysman.ccr.ocmSDK.websvc.keystore";
	static final char[] PASSWORD = "secret".toCharArray();

	/** Serves WebserviceTest's replies over https with a new key pair for 'dname', trusted by 'trust'. */
	static HttpsServer serve(File dir, String name, String dname, KeyStore trust) throws Exception {
		File store = new File(dir, name + ".jks");
		// keytool runs as a child process with inherited output, and the assert on exit status 0
		// stops the test if key generation fails.
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
			"-keyalg", "RSA", "-alias", name, "-dname", dname, "-validity", "2", "-storetype", "JKS",
			"-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor());
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, PASSWORD);
		}
		// Every server's certificate joins the shared trust store under its own alias. The store
		// is written to disk only after all three calls, so it trusts each server.
		trust.setCertificateEntry(name, keys.getCertificate(name));
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		// The server only presents its key, so no trust managers or random source are given.
		context.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		// The same handler as the plain http tests, so every reply is WebserviceTest.REPLY.
		server.createContext("/", WebserviceTest::answer);
		server.start();
		return server;
	}

	static String failure(Class<? extends Throwable> type, WebserviceTest.Caller caller) {
		return assertThrows(type, () -> caller.post("/ok", "a=1", null)).getMessage();
	}

	/** One ordered case: the SSL context is built once, by the first https request that gets that far. */
	@Test
	public void trustStoreAndCertificateHostCheck() throws Exception {
		File dir = Files.createTempDirectory("tls").toFile();
		KeyStore trust = KeyStore.getInstance("JKS");
		// Loading from null creates an empty store that the serve calls fill.
		trust.load(null, null);
		HttpsServer plain = serve(dir, "plain", "CN=localhost, O=Test", trust);
		// CN is not the first part of this subject, and its pattern *.0.0.1 is meant to match the
		// host 127.0.0.1.
		HttpsServer wildcard = serve(dir, "wildcard", "O=Test, CN=*.0.0.1", trust);
		HttpsServer cnOnly = serve(dir, "cnOnly", "CN=localhost", trust);
		File trustFile = new File(dir, "trust.jks");
		try (OutputStream out = new FileOutputStream(trustFile)) {
			trust.store(out, PASSWORD);
		}
		String port = ":" + plain.getAddress().getPort();
		WebserviceTest.use("ccr.endpoint=https://localhost" + port);
		WebserviceTest.Caller caller = new WebserviceTest.Caller();

		System.clearProperty(KEYSTORE_PROP);
		// With the property cleared, the request fails with the KEYSTORE_UNDEF text naming that
		// property.
		assertTrue(failure(UnexpectedWebsvcException.class, caller)
			.contains(WebsvcException.formatMsg(KEYSTORE_UNDEF, new String[] { KEYSTORE_PROP })));
		System.setProperty(KEYSTORE_PROP, trustFile + ".missing");
		assertTrue(failure(UnexpectedWebsvcException.class, caller).contains(WebsvcException.formatMsg(TRUSTORE_FNF)));

		// The two earlier failures do not prevent the context from being built once a real store
		// is named.
		System.setProperty(KEYSTORE_PROP, trustFile.getPath());
		assertEquals("done", caller.post("/ok", "a=1", null).getRequestResponseMessage());
		assertEquals("a=1", WebserviceTest.lastBody);

		// Reset, so that the assertNull below shows the mismatched request never reached the
		// handler.
		WebserviceTest.lastUri = null;
		WebserviceTest.use("ccr.endpoint=https://127.0.0.1" + port);
		assertTrue(failure(CommunicationsException.class, caller).contains(WebsvcException.formatMsg(CERT_MISMATCH)));
		assertNull(WebserviceTest.lastUri);

		WebserviceTest.use("ccr.endpoint=https://127.0.0.1:" + wildcard.getAddress().getPort());
		assertEquals("done", caller.post("/ok", "a=1", null).getRequestResponseMessage());
		WebserviceTest.use("ccr.endpoint=https://localhost:" + cnOnly.getAddress().getPort());
		assertEquals("done", caller.post("/ok", "a=1", null).getRequestResponseMessage());
		plain.stop(0);
		wildcard.stop(0);
		cnOnly.stop(0);
	}
}
