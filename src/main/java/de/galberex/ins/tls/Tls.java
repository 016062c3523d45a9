/*
 * Builds JSSE objects: X509 trust managers from the platform default trust store or a given
 * KeyStore, key managers from a KeyStore and password, and a TLS SSLContext from both lists. Every
 * checked exception from the security library is wrapped into a PbException.
 * newBuiltInAndCustomTrustManager joins the built-in and custom trust managers into one
 * TlsCombiningTrustManager.
 */
package de.galberex.ins.tls;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class Tls {

	public static ImmutableList<X509TrustManager> newBuiltInTrustManagers() throws PbException {
		// An empty optional becomes null in tmf.init, which makes the factory use the platform's
		// default trust store.
		return createTrustManagers(PbOptional.empty());
	}

	public static ImmutableList<X509TrustManager> newCustomTrustManagers(KeyStore ks) throws PbException {
		return createTrustManagers(PbOptional.of(ks));
	}

	public static X509TrustManager newBuiltInAndCustomTrustManager(KeyStore ks) throws PbException {

		final ImmutableList<X509TrustManager> builtInTrustManagers = newBuiltInTrustManagers();
		final ImmutableList<X509TrustManager> customTrustManagers = newCustomTrustManagers(ks);

		final ImmutableList.Builder<X509TrustManager> trustManagers = new ImmutableList.Builder<>();
		trustManagers.addAll(builtInTrustManagers);
		trustManagers.addAll(customTrustManagers);

		// The list order is built-in managers first, then custom ones.
		return TlsCombiningTrustManager.newInstance(trustManagers.build());
	}

	private static ImmutableList<X509TrustManager> createTrustManagers(PbOptional<KeyStore> ks) throws PbException {

		PbArguments.checkNotNull(ks, "ks");

		final ImmutableList.Builder<X509TrustManager> trustManagers = new ImmutableList.Builder<>();

		// 1. obtain trust managers from factory
		TrustManagerFactory tmf;
		try {
			// The "SunX509" algorithm must be supported by an installed provider, otherwise the
			// lookup fails here.
			tmf = TrustManagerFactory.getInstance("SunX509");
		} catch(NoSuchAlgorithmException e) {
			throw PbException.newInstance(e);
		}

		try {
			tmf.init(ks.orElse(null));
		} catch(KeyStoreException e) {
			throw PbException.newInstance(e);
		}

		// Takes the first X509TrustManager and stops, so the result holds either zero or one
		// element.
		for(TrustManager trustManager : tmf.getTrustManagers()) {

			if(trustManager instanceof X509TrustManager) {

				trustManagers.add((X509TrustManager)trustManager);
				break;
			}
		}

		return trustManagers.build();
	}

	public static ImmutableList<KeyManager> createKeyManagers(KeyStore ks, String password) throws PbException {

		PbArguments.checkNotNull(ks, "ks");
		PbArguments.checkNotNull(password, "password");

		final ImmutableList.Builder<KeyManager> keyManagers = new ImmutableList.Builder<>();

		KeyManagerFactory kmf;
		try {
			kmf = KeyManagerFactory.getInstance("SunX509");
		} catch(NoSuchAlgorithmException e) {
			throw PbException.newInstance(e);
		}

		try {
			// The same password is used to open the key entries in the store.
			kmf.init(ks, password.toCharArray());
		} catch(UnrecoverableKeyException | KeyStoreException | NoSuchAlgorithmException e) {
			throw PbException.newInstance(e);
		}

		// Returns every key manager the factory produced, whatever its type.
		return ImmutableList.copyOf(kmf.getKeyManagers());
	}

	public static SSLContext createSslContext(
		ImmutableList<KeyManager> keyManagers,
		ImmutableList<X509TrustManager> trustManagers)
			throws PbException {

		SSLContext ctx;
		try {
			ctx = SSLContext.getInstance("TLS");
		} catch(NoSuchAlgorithmException e) {
			throw PbException.newInstance(e);
		}

		try {
			// Empty lists are passed as empty arrays rather than null; the null third argument
			// leaves the choice of random source to the provider's default.
			ctx.init(
				keyManagers.toArray(new KeyManager[keyManagers.size()]),
				trustManagers.toArray(new X509TrustManager[trustManagers.size()]),
				null);
		} catch(KeyManagementException e) {
			throw PbException.newInstance(e);
		}

		return ctx;
	}
}
