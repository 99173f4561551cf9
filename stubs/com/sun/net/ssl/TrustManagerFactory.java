/* Stand-in for com.sun.net.ssl.TrustManagerFactory, gone from the JDK since 9: hands on to
 * javax.net.ssl.TrustManagerFactory. */
package com.sun.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

public class TrustManagerFactory {
	private final javax.net.ssl.TrustManagerFactory factory;

	private TrustManagerFactory(javax.net.ssl.TrustManagerFactory factory) { this.factory = factory; }

	public static TrustManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
		return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
	}

	public void init(KeyStore store) throws KeyStoreException { factory.init(store); }

	public TrustManager[] getTrustManagers() {
		javax.net.ssl.TrustManager[] delegates = factory.getTrustManagers();
		TrustManager[] managers = new TrustManager[delegates.length];
		for (int i = 0; i < managers.length; i++)
			managers[i] = new TrustManager(delegates[i]);
		return managers;
	}
}
