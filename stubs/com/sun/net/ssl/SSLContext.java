/* Stand-in for com.sun.net.ssl.SSLContext, gone from the JDK since 9: hands on to javax.net.ssl.SSLContext. */
package com.sun.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocketFactory;

public class SSLContext {
	private final javax.net.ssl.SSLContext context;

	private SSLContext(javax.net.ssl.SSLContext context) { this.context = context; }

	/** The JDK's own providers serve the protocol; 'provider' stands for the old one they replace. */
	public static SSLContext getInstance(String protocol, Provider provider) throws NoSuchAlgorithmException {
		return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
	}

	public void init(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
			throws KeyManagementException {
		javax.net.ssl.TrustManager[] delegates = null;
		if (trustManagers != null) {
			delegates = new javax.net.ssl.TrustManager[trustManagers.length];
			for (int i = 0; i < delegates.length; i++)
				delegates[i] = trustManagers[i].delegate;
		}
		context.init(keyManagers, delegates, random);
	}

	public SSLSocketFactory getSocketFactory() { return context.getSocketFactory(); }
}
