/* The example: a caller's service that posts the name=value pairs given after the install root on
 * the command line and prints what came back. Run it with example/run.sh. */
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import oracle.sysman.ccr.ocmSDK.websvc.Webservice;
import oracle.sysman.ccr.ocmSDK.websvc.WebsvcInitException;
import oracle.sysman.ccr.ocmSDK.websvc.WebsvcResponse;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class Example extends Webservice {
	/**
	 * The body is empty, so all setup happens in Webservice's no-argument constructor, and its
	 * WebsvcInitException passes on to main.
	 */
	Example() throws WebsvcInitException {}

	public static void main(String[] args) {
		StringBuilder pairs = new StringBuilder();
		// args[0] is the install root, so the pairs start at index 1, and "&" goes only before the
		// second and later pairs; for the arguments "/opt/x a=1 b c=d=e" the body becomes
		// "a=1&b=&c=d%3De", since a pair with no "=" gets an empty value and only the first "="
		// splits.
		for (int i = 1; i < args.length; i++) {
			String[] nameValue = args[i].split("=", 2);
			pairs.append(i > 1 ? "&" : "").append(URLEncoder.encode(nameValue[0], StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
		}
		// Declared outside the try so the anonymous handler can append to it as an effectively
		// final local.
		StringBuilder data = new StringBuilder();
		try {
			// Runs before new Example(), because WebsvcInitException's message names
			// setInstallRoot as a call needed first; with no arguments at all, args[0] throws here
			// and lands in the catch below.
			Webservice.setInstallRoot(args[0]);
			WebsvcResponse response = new Example().doRequest("/example", pairs.toString(), new DefaultHandler() {
				public void startElement(String uri, String local, String name, Attributes attributes) {
					// Each element starts on a new indented line with its qualified name and
					// attributes, and its text follows the ": "; for the endpoint's reply this
					// gives "PARAM NAME=a: 1".
					data.append("\n  ").append(name);
					for (int i = 0; i < attributes.getLength(); i++)
						data.append(' ').append(attributes.getQName(i)).append('=').append(attributes.getValue(i));
					data.append(": ");
				}

				// The parser may deliver one text node in several chunks, and appending each one
				// keeps them together.
				public void characters(char[] text, int start, int length) { data.append(text, start, length); }
			});
			System.out.println("HTTP status: " + response.getHttpStatusCode() + " " + response.getHttpResponseMessage());
			System.out.println("STATUS CODE: " + response.getRequestStatusCode());
			System.out.println("MESSAGE: " + response.getRequestResponseMessage());
			System.out.println("REQUEST_DATA:" + data);
		} catch (Exception ex) {
			// Any failure, from a missing argument to an HTTP error, ends the run with exit status
			// 1.
			System.err.println(ex);
			System.exit(1);
		}
	}
}
