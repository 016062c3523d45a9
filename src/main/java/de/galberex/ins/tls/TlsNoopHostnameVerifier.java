package de.galberex.ins.tls;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that accepts every host name. Used only where the options switch hostname
 * verification off; the certificate chain is still checked by the trust managers.
 */
public final class TlsNoopHostnameVerifier implements HostnameVerifier {

	/**
	 * The verifier holds no state, so one shared instance serves every caller.
	 */
	private static final TlsNoopHostnameVerifier INSTANCE = new TlsNoopHostnameVerifier();

	public static TlsNoopHostnameVerifier getInstance() {
		return INSTANCE;
	}

	private TlsNoopHostnameVerifier() {
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
