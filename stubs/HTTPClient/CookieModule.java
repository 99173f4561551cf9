/* Stand-in for HTTPClient's CookieModule, which can't be had here: keeps the cookies of every
 * connection in a java.net.CookieManager. */
package HTTPClient;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class CookieModule {
	static final CookieManager cookies = new CookieManager();

	/** A null policy accepts every cookie. */
	public static void setCookiePolicyHandler(CookiePolicy policy) {
		cookies.setCookiePolicy(policy == null ? CookiePolicy.ACCEPT_ALL : policy);
	}
}
