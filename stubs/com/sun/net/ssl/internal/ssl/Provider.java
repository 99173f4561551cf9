/* Stand-in for com.sun.net.ssl.internal.ssl.Provider, gone from the JDK since 9: a provider with no
 * services of its own, since the JDK's providers serve javax.net.ssl. */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {
	public Provider() {
		super("OldJSSE", "1.0", "Stand-in for the old JSSE provider; javax.net.ssl serves its work");
	}
}
