package de.galberex.crypt;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class HostnameVerifiers {

	/**
	 * The returned verifier passes every check to the platform default verifier. That default is
	 * captured once, when this method is called.
	 */
	public static HostnameVerifier newAllowAllInstance() {
		final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		return new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return platformVerifier.verify(hostname, session);
			}
		};
	}

	private HostnameVerifiers() {
	}
}
