/*
 * Provides a static factory for a HostnameVerifier that accepts any host name; the private
 * constructor keeps the class from being instantiated.
 */
package de.galberex.crypt;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class HostnameVerifiers {

	/**
	 * The returned verifier accepts every host name.
	 */
	public static HostnameVerifier newAllowAllInstance() {
		// Each call builds a new stateless anonymous instance.
		return new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};
	}

	private HostnameVerifiers() {
	}
}
