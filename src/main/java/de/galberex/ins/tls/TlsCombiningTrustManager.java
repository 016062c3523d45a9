/*
 * Lets a TLS endpoint accept a certificate chain that any one of several X509TrustManager
 * instances accepts, by trying each in turn and returning on the first success. It reports the
 * accepted issuers of all of them merged without duplicates.
 */
package de.galberex.ins.tls;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that trusts a chain as soon as one of its trust managers trusts it. The managers
 * are asked in list order; if none trusts the chain, the exception of the first one is thrown.
 */
public final class TlsCombiningTrustManager implements X509TrustManager {

	public static TlsCombiningTrustManager newInstance(ImmutableList<X509TrustManager> trustManagers) {
		return new TlsCombiningTrustManager(trustManagers);
	}

	private final ImmutableList<X509TrustManager> trustManagers;

	private TlsCombiningTrustManager(ImmutableList<X509TrustManager> trustManagers) {
		PbArguments.checkNotNull(trustManagers, "trustManagers");
		this.trustManagers = trustManagers;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Kept so the error shown is the first manager's reason and not the last one's.
		CertificateException first = null;
		for(X509TrustManager trustManager : trustManagers) {
			try {
				trustManager.checkClientTrusted(chain, authType);
				return;
			} catch(CertificateException e) {
				if(first == null) {
					first = e;
				}
			}
		}
		// With an empty list no manager threw, so first is null. A fresh exception is raised and
		// an empty list never lets a chain through.
		throw first != null ? first : new CertificateException("No trust manager to check the client chain.");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		CertificateException first = null;
		for(X509TrustManager trustManager : trustManagers) {
			try {
				trustManager.checkServerTrusted(chain, authType);
				return;
			} catch(CertificateException e) {
				if(first == null) {
					first = e;
				}
			}
		}
		throw first != null ? first : new CertificateException("No trust manager to check the server chain.");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// LinkedHashSet drops certificates that several managers list, using X509Certificate
		// equality on the encoded form. It keeps the order in which they were first seen.
		final Set<X509Certificate> issuers = new LinkedHashSet<>();
		for(X509TrustManager trustManager : trustManagers) {
			for(X509Certificate issuer : trustManager.getAcceptedIssuers()) {
				issuers.add(issuer);
			}
		}
		return issuers.toArray(new X509Certificate[issuers.size()]);
	}
}
