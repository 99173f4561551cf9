package oracle.sysman.ccr.ocmSDK.websvc;

import HTTPClient.CookieModule;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.ParseException;
import HTTPClient.ProtocolNotSuppException;
import HTTPClient.URI;
import HTTPClient.http.Handler;

import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.xml.sax.ContentHandler;

/**
 * Base for web service calls: posts url-encoded data to the configured endpoint and parses the XML
 * reply. The configuration and the SSL context are static, so every instance and subclass shares
 * them.
 */
public abstract class 
Webservice {
	protected
	Webservice() throws WebsvcInitException							
	{
		// setInstallRoot or setOCMConfig must run first. Until then, or after setOCMConfig(null),
		// no service can be built.
		if( m_ocmConfig == null )
		{
			throw new WebsvcInitException();
		}
	}

	/**
		issues an HTTP call in behalf of a web service. 

		@param scriptPage
				The script to be used to process the {@code requestData}. 
		@param requestData
				The content of the request in name value pairs each of which is one of form: <em>"p1&#61;v1&#38;p2&#61;v2..."</em> 
				normally this consists of the elements and values required by the <em>script</em> to perform the necessary work 
				<em>url-encoded</em> using utf-8. And <b>NOT</b> <em>url-escaped</em> by the caller. 
		@param dataHandler
				the <em>SAX</em> content handler used to handle the XML response defaulted to the client's supplied content handler.
		@exception UnexpectedWebsvcException
				If an illegal condition is detected during operation of this service
		@exception HttpClientException
 				If an response code of class 4xx is received.
		@exception HttpServerException
				If an response code of class 5xx is received.
		@return an instance of the 
				<a href="oracle.sysman.ccr.ocmSDK.websvc.WebsvcResponse.html">Websvc Response</a> class.
	*/
	protected
	WebsvcResponse doRequest( String scriptPage
								, String requestData	
                            , ContentHandler dataHandler ) 
	throws CommunicationsException,
                     UnexpectedWebsvcException,
							HttpClientException,
							HttpServerException				
	{
		WebsvcResponse webResponse = null;

		String urlPath =
			m_ocmConfig.getProperty("ccr.endpoint");

		URL url = null;
		HTTPConnection conn = null;
		// Only http and https endpoints are accepted. Any other scheme, or a malformed endpoint,
		// reaches the caller as UnexpectedWebsvcException.
		try  // may throw... 
			{ 	// MalformedURLException, ProtocolNotSuppException, ParseException
			// register URL handlers for http and https
			url = registerURLHandlers( new URI( urlPath) );
			conn = new HTTPConnection( url );

		} // try
		catch  (MalformedURLException ex) { throw new UnexpectedWebsvcException(ex); }
		catch  (ProtocolNotSuppException ex) { throw new UnexpectedWebsvcException(ex); }
		catch  (ParseException ex) { throw new UnexpectedWebsvcException(ex); }

		// register our RFC-2617 authorization prompter which uses the config context
		// for user credentials.
		
		conn.setAllowUserInteraction(true);
		// The prompter is set through a static method, so it applies to every HTTPClient
		// connection in the process, not only to conn.
		DefaultAuthHandler.setAuthorizationPrompter(m_ocmConfig);

		// set read timeout
		conn.setTimeout( READ_CONNECTION_TIMEOUT );		
		// Both timeouts are in milliseconds: 60 seconds to connect and, above, 5 minutes for a
		// read.
		conn.setConnectionTimeout( CONNECTION_TIMEOUT );

		// determine the proxy setting and set it
		// on a non-null host, default value of 80 is used for the port.
		String proxyHost =
			m_ocmConfig.getProperty("http.proxyHost");

		if (proxyHost != null && proxyHost.trim().length() > 0) {
			int proxyPort = 80;

			String port =
				m_ocmConfig.getProperty("http.proxyPort");

			if (port != null && port.trim().length() > 0) {
				// A non-numeric port throws NumberFormatException here, outside any try, so it
				// reaches the caller unwrapped rather than as a websvc exception.
				proxyPort = Integer.parseInt(port);
			}

			conn.setCurrentProxy(proxyHost, proxyPort);
		}

		// set SSL-Socket parameters here.
		if( isHttpsConnection( conn )) {
			// The context is built once and shared by all connections. A failure throws before any
			// connection is made, and the next call tries again.
			initializeSSL();
			conn.setSSLSocketFactory( s_sslContext.getSocketFactory() );
		}

		HTTPResponse response = null;
		try
		{
			// Connecting before Post lets the certificate check below run before requestData is
			// sent.
			conn.connect();

			// verify certificate is what we expect at this point. This is done before
			// any data is sent to the server.

			if( isHttpsConnection( conn )) {
				// SSLPeerUnverifiedException is an IOException, so a failed check reaches the
				// caller as CommunicationsException.
				verifyConnection( conn, url.getHost() );
			}

			response = conn.Post( scriptPage, requestData);

			// Throws for 4xx and 5xx status codes before the body is parsed.
			webResponse = new WebsvcResponse(response, dataHandler);
		}
		catch (RuntimeException ex) { throw new UnexpectedWebsvcException(ex); }
		catch (IOException ex) { throw new CommunicationsException( ex ); }
		catch (ModuleException ex) { throw new UnexpectedWebsvcException( ex ); }

		return webResponse;
	}

	/**
	 * turns a certificate name into a regular expression: escapes '.' with '\'
	 * and turns the wildcard '*' into '.*'.
	 */
	private
	String escapePeerChars(String aString) {
		String 	result = null;

		if( aString != null ) {
			// Dots are escaped before the wildcard is replaced; in the other order the '.' of '.*'
			// would be escaped too. Example: "*.host.com" becomes ".*\.host\.com". A null name
			// gives null.
			aString = s_patternDot.subst( aString , "\\.");
			result = s_patternWildcard.subst( aString , ".*");
		}

		return result;
	}

	/**
	 * extracts the Subject Common Name component of 'distinguishedName'.
	 */
	private
	String extractCName( String distinguishedName ) {
		String 	result = 
				null;

		if( s_patternCN.match( distinguishedName )) {
			result = s_patternCN.getParen(2);
		}

		return result;
	}

	/*
		performs the following verifications on cert vs. current OCM environment.

			1. The subjects Distinguished Name must match the expected 'hostname'.
					1.1 'hostname' is the host name (from the URL) to which we have
						connected.

			Support for other verification operations can be added here.
	*/
	private
	void verifyConnection( HTTPConnection conn, String hostname ) 
					throws SSLPeerUnverifiedException {
		SSLSession session = conn.getSSLSession();

		// at this point, we have a connection, so if there is no SSL session, something has gone wrong...
		if( session != null ) {
			X509Certificate[] chain = session.getPeerCertificateChain();
			// An empty chain is rejected just like a missing session.
			if( chain.length == 0 ) {
				throw new SSLPeerUnverifiedException( WebsvcException.formatMsg( WebsvcExceptionMsgID.PEER_CERT_NOT_FOUND ));
			}
			
			// Only the first certificate, the server's own, is compared with the host; the rest of
			// the chain is checked by the trust managers during the handshake.
			Principal 		subject = chain[0].getSubjectDN();
			if( subject == null ) {
				throw new SSLPeerUnverifiedException( WebsvcException.formatMsg( 
					WebsvcExceptionMsgID.CERT_SUBJ_UNKNOWN ));
			} 
			else {
				String 	certSubjectDN = subject.getName();
				if( certSubjectDN == null ) {
					throw new SSLPeerUnverifiedException( WebsvcException.formatMsg( 
						WebsvcExceptionMsgID.CERT_NAME_UNKNOWN ));
				}
				else {	// we have a real to examine....
					
					if(! DNequalURLhost( certSubjectDN, hostname )) {
						throw new SSLPeerUnverifiedException( WebsvcException.formatMsg( 
							WebsvcExceptionMsgID.CERT_MISMATCH ));
					}
				}
			} //subject != null
		} //session != null
		else {
			throw new SSLPeerUnverifiedException( WebsvcException.formatMsg( 
				WebsvcExceptionMsgID.NOT_VERIFIED_NOSSL ));

		} 

	} //verifyConnection

	/*
		Checks if we have the same server name (CN in DN) as in the URL host.
	  	returns if there is a match of the URL host name with the DN.

		@param certName the DN we got from the cert
		@param hostname the host we got from the URL
		@returns true id DN equal to Host
	*/
	private
	boolean DNequalURLhost( String certName, String hostname )
	{
		// If no CN is found, cName is null and escapedName.toLowerCase throws
		// NullPointerException, which doRequest reports as UnexpectedWebsvcException.
		String cName = extractCName( certName );
		String escapedName = escapePeerChars( cName );

		try 
		 { 
			 // anchored so that the whole host name has to match the common name
			 RE r = new RE( "^" + escapedName.toLowerCase() + "$" ); 
 			 // Both sides are lower-cased, so the match ignores case.
 			 return r.match(hostname.toLowerCase()); 
		 }
		catch(RESyntaxException ex) { 
			// A CN with regex metacharacters other than '.' and '*' can fail to compile. doRequest
			// wraps this RuntimeException as UnexpectedWebsvcException.
			throw new RuntimeException(WebsvcException.formatMsg( 
				WebsvcExceptionMsgID.INV_CERT_CNAME, new String[]{ cName } ));
		}
	}//DNequalURLhost

	/**
		performs command line style Security provider registration
		which is required for SSL connectivity with com.sun java
	*/
	static {
		// specify the use of com.sun Security providers for (x509, SSL)
		//  this is required to provide support for SSL....
		Security.addProvider(new Provider());
		// javax.security.cert.X509Certificate, the type returned by getPeerCertificateChain, looks
		// up its implementation class through this security property.
		Security.setProperty( "cert.provider.x509v1"
		, "com.sun.security.cert.internal.x509.X509V1CertImpl");

		// use default browser cookies handler for now
		CookieModule.setCookiePolicyHandler(null);

		try {
			// initialize precompiled regular expressions used for host name matching.
			// CN may stand alone or anywhere in the name, but not behind an escaped comma ("\,");
			// its value ends at the next comma.
			s_patternCN = new RE("(^|[^\\\\],)\\s*CN=([^,]*)");
			s_patternDot = new RE("([.])");
			s_patternWildcard = new RE("([*])");
		} catch( RESyntaxException x ) {}
	} //static


	/**
		Builds a URL for the passed URI using the HTTPClient handler
		that belongs to its scheme (http or https).

		@param uri the request URI
		@returns The URL for the URI
	*/
	private
	URL registerURLHandlers( URI uri ) 
		throws MalformedURLException, ProtocolNotSuppException {
		
		URL retUrl = null;

		// The scheme comparison is exact. Each scheme gets its own HTTPClient handler so that
		// HTTPConnection can be built from the URL.
		if (uri.getScheme().equals("http"))
			retUrl = new URL( null, uri.toExternalForm(), new Handler());
		else
		if (uri.getScheme().equals("https"))
			retUrl = new URL(null, uri.toExternalForm(), new HTTPClient.https.Handler());
		else 
			throw new MalformedURLException("Unknown Protocol: "+uri.getScheme());

		return retUrl;

	}//registerURLHandlers

	/*
		creates KeyStore, etc. for SSL and Trust management 
	*/
	private static
	void initializeSSL() 
		throws UnexpectedWebsvcException {

	// Checked once without the lock and again inside it. The lock is the Webservice class object,
	// the same one the config setters use.
	if( s_sslContext == null ) {
        synchronized( Webservice.class )
        {
			if( s_sslContext == null ) {
				// 	create random number generator
				 try {
					  s_secureRandom = SecureRandom.getInstance( "SHA1PRNG", "SUN" );
				} 
				catch( NoSuchAlgorithmException x ) {
					// Falls back to the default generator when SHA1PRNG from SUN is unavailable.
					s_secureRandom = new SecureRandom(); //use the standard one.
				}
				catch( NoSuchProviderException x ) {
					s_secureRandom = new SecureRandom(); //use the standard one.
				}

				// 	load keystore with CA certificate
				s_caKeystore = getTrustedCAKeystore();

				//	create trust managers
				s_trustManagers = getTrustManagers( s_caKeystore );

				// get instance of SSL. It is shared only after init, so no thread that skips the
				// lock above gets an uninitialised context.
				SSLContext sslContext = null;
				try {
					sslContext = SSLContext.getInstance( "SSL", new Provider() );
				} catch( NoSuchAlgorithmException x ) {
					throw new UnexpectedWebsvcException( new SSLInitializationException( 
														WebsvcExceptionMsgID.SSLCONTEXT_ERR, x ));
				}
				// init PKIs
				try {
					// No key managers are given, so no client certificate is offered. Trust comes
					// only from the CA keystore.
					sslContext.init( null, s_trustManagers, s_secureRandom );
				} catch( KeyManagementException x ) {
					// Still null, so the outer null check lets the next call rebuild the context
					// instead of using one whose init failed.
					s_sslContext = null; 
					throw new UnexpectedWebsvcException( new SSLInitializationException( 
														WebsvcExceptionMsgID.SSLCONTEXT_INIT, x ));
				}
				s_sslContext = sslContext;
			}
		} //synchronized
		} //s_sslContext == null

	}//initializeSSL

	// extract the TrustManager from 'store'
	private static
	TrustManager[] getTrustManagers( KeyStore store ) 
		throws UnexpectedWebsvcException {

		TrustManagerFactory tmf = null;
		try {
			tmf = TrustManagerFactory.getInstance( "SunX509" );
			tmf.init( store );
		} catch ( NoSuchAlgorithmException x ) {
			throw new UnexpectedWebsvcException( new SSLInitializationException( 
											WebsvcExceptionMsgID.TRUSTFACTORY_INIT_ERR, x));
		} catch( KeyStoreException x ) {
			throw new UnexpectedWebsvcException( new SSLInitializationException( 
											WebsvcExceptionMsgID.TRUSTMGR_INIT_ERR, x));
		}

		return tmf.getTrustManagers();
	}//getTrustManagers

	private static
	KeyStore getTrustedCAKeystore() 
		throws UnexpectedWebsvcException {

		KeyStore ks = null;
		FileInputStream storeIn = null;

		// get the name of keystore from the name associated with
		// OCM_KEYSTORE_PROP
		String filename = System.getProperty( OCM_KEYSTORE_PROP );
		// The keystore path comes from a JVM system property, not from the OCM config. Without it
		// no https call can be made.
		if( filename == null ) {
			throw new UnexpectedWebsvcException( new SSLInitializationException( 
												WebsvcExceptionMsgID.KEYSTORE_UNDEF, 
												new String[]{ OCM_KEYSTORE_PROP } )); 
		}

		// open the trusted keystore with the CA
		// that signed the server's cert.
		try {
			ks = KeyStore.getInstance( "JKS" );
			storeIn = new FileInputStream( filename );
			// A null password loads the JKS entries without checking the store's integrity.
			ks.load( storeIn, null );
			storeIn.close();
		} catch( KeyStoreException x ){
			throw new UnexpectedWebsvcException( new SSLInitializationException( 
												WebsvcExceptionMsgID.KEYSTORE_TYPE_ERR, x));

		} catch( FileNotFoundException x ) {
			throw new UnexpectedWebsvcException( new SSLInitializationException( 
												WebsvcExceptionMsgID.TRUSTORE_FNF, x));
		} catch( NoSuchAlgorithmException x ) {
			throw new UnexpectedWebsvcException( new SSLInitializationException( 
										WebsvcExceptionMsgID.TRUSTORE_VERIFICATION_ERR, x));
		} catch( CertificateException x ) {
			throw new UnexpectedWebsvcException( new SSLInitializationException( 
											WebsvcExceptionMsgID.TRUSTORE_CERT_ERR, x));
		} catch( IOException x ) {
			throw new UnexpectedWebsvcException( new SSLInitializationException( 
											WebsvcExceptionMsgID.TRUSTORE_RDRERR, x));
		} finally {
			try{
				// Closes the stream when load failed before the close above.
				if( storeIn != null ) storeIn.close();
			} catch( IOException x ) {}
		}

		return ks;
	}//getTrustedCAKeystore

	private 
	boolean isHttpsConnection( HTTPConnection conn ) {
		// Case-insensitive, unlike the scheme check in registerURLHandlers.
		return conn.getProtocol().equalsIgnoreCase( HTTPS_PROTOCOL );
	}

	public static
	void setInstallRoot( String installRoot ) 
		throws 
			FileNotFoundException,
			PathNotADirectoryException,
			OCMNotConfiguredException,
			InvalidOCMStateException, 
			UnexpectedOCMConfigException{
		
		if( m_ocmConfig == null ) {
	        synchronized( Webservice.class )
	        {
			    // Only the first call takes effect. While a config is set, later calls return
			    // without reading installRoot.
			    if( m_ocmConfig == null ) {
					m_ocmConfig = OCMConfig.getInstance( installRoot, null );
				}
			}
		}
	}// setInstallRoot

	public static
	void setOCMConfig( OCMConfig ocmConfig ) {
        synchronized( Webservice.class )
        {
		    	// Replaces any existing config unconditionally. Null is accepted and makes later
		    	// constructors throw WebsvcInitException.
		    	m_ocmConfig = ocmConfig;
		}
	}// setOCMConfig


	private final String HTTPS_PROTOCOL = "https";	//our protocol of choice
	private final int CONNECTION_TIMEOUT = 60000;
	private final int READ_CONNECTION_TIMEOUT = 300000;
	private final static String OCM_KEYSTORE_PROP = "oracle.sysman.ccr.ocmSDK.websvc.keystore";

	private static OCMConfig m_ocmConfig = null;			// use OCM config data
	private static SecureRandom s_secureRandom = null;		// to support SSL
	private static KeyStore s_caKeystore = null;				// CA certs in JKS format
	private static volatile SSLContext s_sslContext = null;
	private static TrustManager[] s_trustManagers = null;


	private static RE s_patternCN;			// these patterns are used to control
	private static RE s_patternDot;			// host name		
	private static RE s_patternWildcard;	// matching.
}//Webservice
