/* Stand-in for HTTPClient's DefaultAuthHandler, which can't be had here: answers Basic challenges
 * with the credentials of the registered prompter. */
package HTTPClient;

import java.net.PasswordAuthentication;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class DefaultAuthHandler {
	private static AuthorizationPrompter prompter;

	public static void setAuthorizationPrompter(AuthorizationPrompter prompter) {
		DefaultAuthHandler.prompter = prompter;
	}

	/** @return the Authorization header value answering a Basic challenge, or null */
	static String answer(String challenge, boolean forProxy) {
		if (prompter == null || challenge == null || !challenge.regionMatches(true, 0, "Basic", 0, 5))
			return null;
		PasswordAuthentication auth = prompter.getUsernamePassword(challenge, forProxy);
		if (auth == null)
			return null;
		String pair = auth.getUserName() + ":" + new String(auth.getPassword());
		return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
	}
}
