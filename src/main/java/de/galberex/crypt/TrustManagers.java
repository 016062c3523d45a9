package de.galberex.crypt;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class TrustManagers {

	/**
	 * The returned trust manager accepts every certificate chain, client and server, without any
	 * check; it names no accepted issuers.
	 */
	public static X509TrustManager newTrustAllInstance() {
		return new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				// An empty array rather than null is returned, so callers can iterate it without a
				// check.
				return new X509Certificate[0];
			}
		};
	}

	/**
	 * Only static factories, so no instance is made.
	 */
	private TrustManagers() {
	}
}
