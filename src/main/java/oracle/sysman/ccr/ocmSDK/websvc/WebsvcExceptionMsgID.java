/*
 * Fixed message texts for the web service exceptions. WebsvcException.formatMsg passes getText
 * through MessageFormat, so each {n} is replaced by the n-th argument. A text formatted with no
 * arguments keeps its {0} as written. Any single quote added to a text would be read by
 * MessageFormat as quoting, so it has to be doubled.
 */
package oracle.sysman.ccr.ocmSDK.websvc;

/**
 * The messages of the web service exceptions; arguments stand as {0}, {1}...
 */
public enum 
WebsvcExceptionMsgID {
	PEER_CERT_NOT_FOUND( "The server presented no certificate" ),
	CERT_SUBJ_UNKNOWN( "The server certificate has no subject" ),
	CERT_NAME_UNKNOWN( "The server certificate subject has no name" ),
	CERT_MISMATCH( "The server certificate does not name the host connected to" ),
	NOT_VERIFIED_NOSSL( "The server could not be verified: the connection has no SSL session" ),
	INV_CERT_CNAME( "The server certificate common name {0} is not a valid host name pattern" ),
	SSLCONTEXT_ERR( "The SSL context could not be created" ),
	SSLCONTEXT_INIT( "The SSL context could not be initialized" ),
	TRUSTFACTORY_INIT_ERR( "The trust manager factory could not be created" ),
	TRUSTMGR_INIT_ERR( "The trust managers could not be initialized from the trust store" ),
	/**
	 * HttpsTest expects this text formatted with the name of the trust store system property as
	 * its one argument.
	 */
	KEYSTORE_UNDEF( "No trust store is named: set the system property {0}" ),
	KEYSTORE_TYPE_ERR( "The JKS key store type is not available" ),
	TRUSTORE_FNF( "The trust store file was not found" ),
	TRUSTORE_VERIFICATION_ERR( "The trust store integrity could not be verified" ),
	TRUSTORE_CERT_ERR( "A certificate in the trust store could not be loaded" ),
	TRUSTORE_RDRERR( "The trust store could not be read" );

	private
	WebsvcExceptionMsgID( String text ) { m_text = text; }

	public
	String getText() { return m_text; }

	private final String m_text;
}// WebsvcExceptionMsgID
