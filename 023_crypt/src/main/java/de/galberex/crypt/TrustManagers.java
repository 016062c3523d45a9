package de.galberex.crypt;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustManagers {

	/**
	 * Like {@link HostnameVerifiers#newAllowAllInstance()}, the returned trust manager passes every
	 * check to the platform default trust manager (the built-in trust store), captured when this
	 * method is called; it does not accept certificates that the platform rejects.
	 *
	 * @throws IllegalStateException if the platform provides no X.509 trust manager.
	 */
	public static X509TrustManager newTrustAllInstance() {
		final X509TrustManager platformTrustManager = platformTrustManager();
		return new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				platformTrustManager.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				platformTrustManager.checkServerTrusted(chain, authType);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return platformTrustManager.getAcceptedIssuers();
			}
		};
	}

	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		} catch (NoSuchAlgorithmException | KeyStoreException e) {
			throw new IllegalStateException("No platform trust manager.", e);
		}
		throw new IllegalStateException("No platform X.509 trust manager.");
	}

	private TrustManagers() {
	}
}
