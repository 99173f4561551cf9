/* Stand-in for the JDK's former X509V1CertImpl: on JDK 17 javax.security.cert.X509Certificate can't
 * load an implementation from the class path, so the HTTPClient stand-in wraps the peer's
 * java.security.cert.X509Certificate in this class itself. */
package com.sun.security.cert.internal.x509;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Date;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

public class X509V1CertImpl extends X509Certificate {
	private final java.security.cert.X509Certificate cert;

	public X509V1CertImpl(java.security.cert.X509Certificate cert) { this.cert = cert; }

	public byte[] getEncoded() throws CertificateEncodingException {
		try {
			return cert.getEncoded();
		} catch (java.security.cert.CertificateEncodingException ex) {
			throw new CertificateEncodingException(ex.getMessage());
		}
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		verify(key, null);
	}

	public void verify(PublicKey key, String provider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		try {
			if (provider == null)
				cert.verify(key);
			else
				cert.verify(key, provider);
		} catch (java.security.cert.CertificateException ex) {
			throw new CertificateException(ex.getMessage());
		}
	}

	public String toString() { return cert.toString(); }

	public PublicKey getPublicKey() { return cert.getPublicKey(); }

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		checkValidity(new Date());
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		try {
			cert.checkValidity(date);
		} catch (java.security.cert.CertificateExpiredException ex) {
			throw new CertificateExpiredException(ex.getMessage());
		} catch (java.security.cert.CertificateNotYetValidException ex) {
			throw new CertificateNotYetValidException(ex.getMessage());
		}
	}

	/** @return the version as encoded: 0 for v1, 2 for v3 */
	public int getVersion() { return cert.getVersion() - 1; }

	public BigInteger getSerialNumber() { return cert.getSerialNumber(); }

	public Principal getIssuerDN() { return cert.getIssuerDN(); }

	public Principal getSubjectDN() { return cert.getSubjectDN(); }

	public Date getNotBefore() { return cert.getNotBefore(); }

	public Date getNotAfter() { return cert.getNotAfter(); }

	public String getSigAlgName() { return cert.getSigAlgName(); }

	public String getSigAlgOID() { return cert.getSigAlgOID(); }

	public byte[] getSigAlgParams() { return cert.getSigAlgParams(); }
}
