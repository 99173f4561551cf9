/* Stand-in for com.sun.net.ssl.TrustManager, gone from the JDK since 9: holds a javax.net.ssl trust manager. */
package com.sun.net.ssl;

public class TrustManager {
	final javax.net.ssl.TrustManager delegate;

	TrustManager(javax.net.ssl.TrustManager delegate) { this.delegate = delegate; }
}
