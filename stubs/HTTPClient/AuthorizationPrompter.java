/* Stand-in for HTTPClient's authorization prompter interface, which can't be had here. */
package HTTPClient;

import java.net.PasswordAuthentication;

public interface AuthorizationPrompter {
	/** @return the credentials answering a challenge from the server or, if forProxy, the proxy; null for none */
	PasswordAuthentication getUsernamePassword(String challenge, boolean forProxy);
}
