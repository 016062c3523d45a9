/*
 * Holds the TLS settings (disabled protocol versions, hostname verification, client-certificate
 * demand, the own key and certificate with its extra chain certificates, and the trusted
 * certificates) as an immutable value built through the nested Builder. Instances are written to a
 * PbStore by store() and read back by restore(), which goes through Builder.restore and then
 * build(). toKeyStore() and toTrustStore() turn the key material into in-memory JKS key stores.
 * Builder and TlsStackOptions copy the same seven fields between each other, so a new field must
 * be added to both constructors, to store, restore, hashCode and equals.
 */
package de.galberex.network.tls;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.cry.pkey.CryInvalidPkeyPrivateException;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

public final class TlsStackOptions {

	/**
	 * Returns the instance built from an untouched Builder: protocols left at the default marker,
	 * both flags true, no key or certificate, and empty certificate lists.
	 */
	public static TlsStackOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Fields missing from the store keep the Builder defaults, and a private key or certificate
	 * that fails to restore is left empty rather than failing the call.
	 */
	public static TlsStackOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * This is the set that a disabledProtocols value in its default state resolves to when store()
	 * writes it out.
	 */
	public static ImmutableSet<TlsProtocol> getDisabledProtocolsDefault() {
		return DISABLED_PROTOCOLS_DEFAULT;
	}

	/**
	 * Addresses of entries that hold nested stores, read with getStore and written with setStore.
	 * RSA_PRIVATE_KEY is only read, as a fallback in Builder.restore; store() writes the key under
	 * PRIVATE_KEY.
	 */
	private static enum Stores implements PbStoreField {

		PRIVATE_KEY("privateKey"), RSA_PRIVATE_KEY("rsaPrivateKey"),

		CERTIFICATE("certificate"),

		EXTRA_CERTIFICATES("extraCertificates"),

		TRUSTED_CERTIFICATES("trustedCertificates");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of entries that hold plain values, read with getValue or getValueBool and written
	 * with setValue or setValueBool.
	 */
	private static enum Values implements PbStoreField {

		DISABLED_PROTOCOLS("disabledProtocols"),

		HOSTNAME_VERIFICATION("hostnameVerification"),

		DEMAND_CLIENT_CERTIFICATE("demandClientCertificate");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private static final ImmutableSet<TlsProtocol> DISABLED_PROTOCOLS_DEFAULT =
		Sets.immutableEnumSet(TlsProtocol.SSLv3, TlsProtocol.TLSv1, TlsProtocol.TLSv1_1);

	private static final TlsStackOptions DEFAULT_INSTANCE = new TlsStackOptions(Builder.newInstance());

	/**
	 * Either the default marker or an explicit set. The marker is resolved against
	 * DISABLED_PROTOCOLS_DEFAULT only when storing.
	 */
	private final PbDefaultable<ImmutableSet<TlsProtocol>> disabledProtocols;

	private final boolean hostnameVerification;

	private final boolean demandClientCertificate;

	private final PbOptional<CryPkeyPrivate> privateKey;

	private final PbOptional<CryX509Certificate> certificate;

	private final CryX509CertificateList extraCertificates;

	private final CryX509CertificateList trustedCertificates;

	/**
	 * Copies the builder's current references, so later builder changes do not reach an instance
	 * that is already built.
	 */
	private TlsStackOptions(Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.disabledProtocols = builder.disabledProtocols;
		this.hostnameVerification = builder.hostnameVerification;
		this.demandClientCertificate = builder.demandClientCertificate;
		this.privateKey = builder.privateKey;
		this.certificate = builder.certificate;
		this.extraCertificates = builder.extraCertificates;
		this.trustedCertificates = builder.trustedCertificates;
	}

	public PbDefaultable<ImmutableSet<TlsProtocol>> getDisabledProtocols() {
		return disabledProtocols;
	}

	public boolean getHostnameVerification() {
		return hostnameVerification;
	}

	public boolean getDemandClientCertificate() {
		return demandClientCertificate;
	}

	public PbOptional<CryPkeyPrivate> getPrivateKey() {
		return privateKey;
	}

	public PbOptional<CryX509Certificate> getCertificate() {
		return certificate;
	}

	public CryX509CertificateList getExtraCertificates() {
		return extraCertificates;
	}

	public CryX509CertificateList getTrustedCertificates() {
		return trustedCertificates;
	}

	/**
	 * Both the certificate and the private key must be present, and the password protects the key
	 * entry. The result holds one entry whose chain is the certificate followed by the extra
	 * certificates.
	 */
	@GwtIncompatible("KeyStore")
	public KeyStore toKeyStore(String password) throws TlsException {
		PbArguments.checkNotNull(password, "password");
		if (!certificate.isPresent()) {
			throw new TlsException("No certificate submitted.");
		}
		if (!privateKey.isPresent()) {
			throw new TlsException("No private key submitted.");
		}
		KeyStore result;
		try {
			result = KeyStore.getInstance("JKS");
		} catch (KeyStoreException e) {
			throw new TlsException(e);
		}
		try {
			// A null stream creates an empty key store and reads no data. For that reason the
			// certificate and I/O exceptions are treated as impossible, and only a missing
			// algorithm becomes a TlsException.
			result.load(null, null);
		} catch (NoSuchAlgorithmException e) {
			throw new TlsException(e);
		} catch (CertificateException e) {
			throw new AssertionError(e);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		// Index 0 holds the leaf certificate, and the extras follow in list order. With two extra
		// certificates the array has length 3 and they go to indexes 1 and 2.
		Certificate[] chain = new Certificate[extraCertificates.size() + 1];
		try {
			chain[0] = certificate.get().toCertificate();
			int i = 1;
			for (CryX509Certificate extraCertificate : extraCertificates) {
				chain[i] = extraCertificate.toCertificate();
				i++;
			}
		} catch (CryInvalidX509CertificateException e) {
			throw new TlsException(e);
		}
		char[] passwordChars = password.toCharArray();
		try {
			// If any extra certificate fails to convert, the whole call fails before this point,
			// so no store with a partial chain is returned.
			result.setKeyEntry("privateKeyAndCertificate", privateKey.get().toPrivateKey(), passwordChars, chain);
		} catch (KeyStoreException e) {
			throw new TlsException(e);
		} catch (CryInvalidPkeyPrivateException e) {
			throw new TlsException(e);
		}
		return result;
	}

	/**
	 * Builds a JKS store holding only certificate entries, one for each trusted certificate that
	 * converts successfully. It needs no password and does not depend on the key or the
	 * certificate being present.
	 */
	@GwtIncompatible("KeyStore")
	public KeyStore toTrustStore() throws TlsException {
		KeyStore result;
		try {
			result = KeyStore.getInstance("JKS");
		} catch (KeyStoreException e) {
			throw new TlsException(e);
		}
		try {
			result.load(null, null);
		} catch (NoSuchAlgorithmException e) {
			throw new TlsException(e);
		} catch (CertificateException e) {
			throw new AssertionError(e);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		List<Certificate> transformedTrustedCertificates = new ArrayList<>(trustedCertificates.size());
		// A certificate that fails to convert is skipped without any error. As a result, aliases
		// are numbered by position among the converted certificates, not by position in
		// trustedCertificates.
		for (CryX509Certificate certificate : trustedCertificates) {
			try {
				transformedTrustedCertificates.add(certificate.toCertificate());
			} catch (CryInvalidX509CertificateException e) {
				continue;
			}
		}
		// The width is the digit count of the last index. Twelve certificates give a last index of
		// 11 and a width of 2, so the aliases run from trustedCertificates00 to
		// trustedCertificates11. With no certificates the guard skips getDigitCount(-1) and an
		// empty store is returned.
		int digitCount = 1;
		if (transformedTrustedCertificates.size() > 0) {
			digitCount = PbIntegers.getDigitCount(transformedTrustedCertificates.size() - 1);
		}
		int i = 0;
		for (Certificate transformedCertificate : transformedTrustedCertificates) {
			// The index i is rendered with digitCount as width and '0' as fill. Each alias
			// therefore has the same length and is unique within this store.
			String alias = "trustedCertificates" + PbIntegers.toString(i++, digitCount, '0');
			try {
				result.setCertificateEntry(alias, transformedCertificate);
			} catch (KeyStoreException e) {
				throw new TlsException(e);
			}
		}
		return result;
	}

	/**
	 * The disabled protocols are written only when they are explicit or includeDefaults is set. In
	 * that case the default marker is replaced by DISABLED_PROTOCOLS_DEFAULT. The two flags are
	 * always written. The key, the certificate and the lists are written only when present or
	 * non-empty, matching what restore treats as absent.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (!disabledProtocols.isDefault() || includeDefaults) {
			storeBuilder.setValue(
				Values.DISABLED_PROTOCOLS.getAddress(),
				PbIdEnumSets.generate(disabledProtocols.orDefault(getDisabledProtocolsDefault())));
		}
		storeBuilder.setValueBool(Values.HOSTNAME_VERIFICATION.getAddress(), hostnameVerification);
		storeBuilder.setValueBool(Values.DEMAND_CLIENT_CERTIFICATE.getAddress(), demandClientCertificate);
		if (privateKey.isPresent()) {
			storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.get().store());
		}
		if (certificate.isPresent()) {
			storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.get().store());
		}
		if (!extraCertificates.isEmpty()) {
			storeBuilder.setStore(Stores.EXTRA_CERTIFICATES.getAddress(), extraCertificates.store());
		}
		if (!trustedCertificates.isEmpty()) {
			storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(), trustedCertificates.store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Caches the hash code, with 0 meaning not yet computed. A set of fields that really hashes to
	 * 0 is recomputed on every call, which gives the same result each time.
	 */
	private int hash;

	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + disabledProtocols.hashCode();
			result = prime * result + (hostnameVerification ? 1231 : 1237);
			result = prime * result + (demandClientCertificate ? 1231 : 1237);
			result = prime * result + privateKey.hashCode();
			result = prime * result + certificate.hashCode();
			result = prime * result + extraCertificates.hashCode();
			result = prime * result + trustedCertificates.hashCode();
			hash = result;
		}
		return result;
	}

	/**
	 * When both hashes are already cached and differ, the objects are rejected without comparing
	 * any fields. Otherwise every field that hashCode uses is compared.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TlsStackOptions)) {
			return false;
		}
		TlsStackOptions other = (TlsStackOptions) obj;
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!disabledProtocols.equals(other.disabledProtocols)) {
			return false;
		}
		if (hostnameVerification != other.hostnameVerification) {
			return false;
		}
		if (demandClientCertificate != other.demandClientCertificate) {
			return false;
		}
		if (!privateKey.equals(other.privateKey)) {
			return false;
		}
		if (!certificate.equals(other.certificate)) {
			return false;
		}
		if (!extraCertificates.equals(other.extraCertificates)) {
			return false;
		}
		if (!trustedCertificates.equals(other.trustedCertificates)) {
			return false;
		}
		return true;
	}

	/**
	 * Uses store(false), so a disabledProtocols value in its default state does not appear in the
	 * text.
	 */
	public String toString() {
		return store(false).toString();
	}

	/**
	 * Mutable counterpart of TlsStackOptions. Every setter returns this for chaining, and every
	 * setter that takes an object rejects null arguments. build() may be called any number of
	 * times, and each call takes a snapshot of the current fields.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(TlsStackOptions source) {
			return new Builder(source);
		}

		/**
		 * Reads each field only when its address exists in the store, so a partial store yields a
		 * builder with defaults for everything else.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			PbOptional<String> disabledProtocolsStr = store.getValue(Values.DISABLED_PROTOCOLS.getAddress());
			if (disabledProtocolsStr.isPresent()) {
				builder.setDisabledProtocols(
					PbIdEnumSets.parseEnums(
						disabledProtocolsStr.get(),
						TlsProtocol.values(),
						TlsProtocol.class));
			}
			PbOptional<Boolean> hostnameVerification = store.getValueBool(Values.HOSTNAME_VERIFICATION.getAddress());
			if (hostnameVerification.isPresent()) {
				builder.setHostnameVerification(hostnameVerification.get());
			}
			PbOptional<Boolean> demandClientCertificate = store.getValueBool(Values.DEMAND_CLIENT_CERTIFICATE.getAddress());
			if (demandClientCertificate.isPresent()) {
				builder.setDemandClientCertificate(demandClientCertificate.get());
			}
			// Looks up PRIVATE_KEY first, and uses RSA_PRIVATE_KEY only when PRIVATE_KEY is
			// missing, so a store holding both yields the PRIVATE_KEY entry.
			PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
			if (!privateKeyStore.isPresent()) {
				privateKeyStore = store.getStore(Stores.RSA_PRIVATE_KEY.getAddress());
			}
			if (privateKeyStore.isPresent()) {
				// A PbRestorationException is swallowed here, so an unreadable key leaves
				// privateKey empty. toKeyStore will then report the missing key instead.
				try {
					builder.setPrivateKey(CryPkeyPrivate.restore(privateKeyStore.get()));
				} catch (PbRestorationException e) {}
			}
			// This reads the CERTIFICATE entry, the single own certificate, despite the variable
			// name. A restoration failure is swallowed in the same way and leaves the certificate
			// empty.
			PbOptional<PbStore> trustedCertificates = store.getStore(Stores.CERTIFICATE.getAddress());
			if (trustedCertificates.isPresent()) {
				try {
					builder.setCertificate(CryX509Certificate.restore(trustedCertificates.get()));
				} catch (PbRestorationException e) {}
			}
			// Unlike the key and the certificate, the two list restores are not wrapped in a
			// catch.
			PbOptional<PbStore> extraCertificatesStore = store.getStore(Stores.EXTRA_CERTIFICATES.getAddress());
			if (extraCertificatesStore.isPresent()) {
				builder.setExtraCertificates(CryX509CertificateList.restore(extraCertificatesStore.get()));
			}
			PbOptional<PbStore> trustedCertificatesStore = store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
			if (trustedCertificatesStore.isPresent()) {
				builder.setTrustedCertificates(CryX509CertificateList.restore(trustedCertificatesStore.get()));
			}
			return builder;
		}

		/**
		 * The initial default marker differs from setting the default set explicitly. Only the
		 * marker is left out by store(false).
		 */
		private PbDefaultable<ImmutableSet<TlsProtocol>> disabledProtocols = PbDefaultable.getDefault();

		/**
		 * Both flags start as true, which is also what getDefaultInstance reports.
		 */
		private boolean hostnameVerification = true;

		private boolean demandClientCertificate = true;

		private PbOptional<CryPkeyPrivate> privateKey = PbOptional.empty();

		private PbOptional<CryX509Certificate> certificate = PbOptional.empty();

		private CryX509CertificateList extraCertificates = CryX509CertificateList.getEmptyInstance();

		private CryX509CertificateList trustedCertificates = CryX509CertificateList.getEmptyInstance();

		private Builder() {
			super();
		}

		/**
		 * Shares the source's field references. This works because TlsStackOptions never changes
		 * them after construction.
		 */
		private Builder(TlsStackOptions source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.disabledProtocols = source.disabledProtocols;
			this.hostnameVerification = source.hostnameVerification;
			this.demandClientCertificate = source.demandClientCertificate;
			this.privateKey = source.privateKey;
			this.certificate = source.certificate;
			this.extraCertificates = source.extraCertificates;
			this.trustedCertificates = source.trustedCertificates;
		}

		public PbOptional<CryPkeyPrivate> getPrivateKey() {
			return privateKey;
		}

		public PbDefaultable<ImmutableSet<TlsProtocol>> getDisabledProtocols() {
			return disabledProtocols;
		}

		public Builder setDisabledProtocols(PbDefaultable<ImmutableSet<TlsProtocol>> disabledProtocols) {
			PbArguments.checkNotNull(disabledProtocols, "disabledProtocols");
			this.disabledProtocols = disabledProtocols;
			return this;
		}

		/**
		 * Wraps the set with PbDefaultable.of as an explicit value, so store() writes it even when
		 * includeDefaults is false.
		 */
		public Builder setDisabledProtocols(ImmutableSet<TlsProtocol> disabledProtocols) {
			return setDisabledProtocols(PbDefaultable.of(disabledProtocols));
		}

		/**
		 * Every non-PbDefaultable overload funnels into the PbDefaultable setter through an
		 * immutable enum set, and duplicate protocols collapse there. For example, SSLv3, TLSv1
		 * and SSLv3 become the set {SSLv3, TLSv1}.
		 */
		public Builder setDisabledProtocols(Iterable<TlsProtocol> disabledProtocols) {
			PbArguments.checkNotNull(disabledProtocols, "disabledProtocols");
			return setDisabledProtocols(Sets.immutableEnumSet(disabledProtocols));
		}

		public Builder setDisabledProtocols(TlsProtocol disabledProtocol0, TlsProtocol... otherDisabledProtocols) {
			PbArguments.checkNotNull(disabledProtocol0, "disabledProtocol0");
			PbArguments.checkNotNull(otherDisabledProtocols, "otherDisabledProtocols");
			return setDisabledProtocols(Sets.immutableEnumSet(disabledProtocol0, otherDisabledProtocols));
		}

		public boolean getHostnameVerification() {
			return hostnameVerification;
		}

		public Builder setHostnameVerification(boolean hostnameVerification) {
			this.hostnameVerification = hostnameVerification;
			return this;
		}

		public boolean getDemandClientCertificate() {
			return demandClientCertificate;
		}

		public Builder setDemandClientCertificate(boolean demandClientCertificate) {
			this.demandClientCertificate = demandClientCertificate;
			return this;
		}

		public Builder setPrivateKey(PbOptional<CryPkeyPrivate> privateKey) {
			PbArguments.checkNotNull(privateKey, "privateKey");
			this.privateKey = privateKey;
			return this;
		}

		/**
		 * Wraps the value as present. Passing an empty PbOptional to the other overload is the way
		 * to clear it.
		 */
		public Builder setPrivateKey(CryPkeyPrivate privateKey) {
			return setPrivateKey(PbOptional.of(privateKey));
		}

		public PbOptional<CryX509Certificate> getCertificate() {
			return certificate;
		}

		public Builder setCertificate(PbOptional<CryX509Certificate> certificate) {
			PbArguments.checkNotNull(certificate, "certificate");
			this.certificate = certificate;
			return this;
		}

		public Builder setCertificate(CryX509Certificate certificate) {
			return setCertificate(PbOptional.of(certificate));
		}

		public CryX509CertificateList getExtraCertificates() {
			return extraCertificates;
		}

		public Builder setExtraCertificates(CryX509CertificateList extraCertificates) {
			PbArguments.checkNotNull(extraCertificates, "extraCertificates");
			this.extraCertificates = extraCertificates;
			return this;
		}

		public CryX509CertificateList getTrustedCertificates() {
			return trustedCertificates;
		}

		public Builder setTrustedCertificates(CryX509CertificateList trustedCertificates) {
			PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
			this.trustedCertificates = trustedCertificates;
			return this;
		}

		public TlsStackOptions build() {
			return new TlsStackOptions(this);
		}

		/**
		 * Delegates to a freshly built instance, so the output matches what build().store() would
		 * give at this moment.
		 */
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Builds a new instance on every call. Because the builder is mutable, its hash changes
		 * when its fields change.
		 */
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when the instances they would build now are equal, which is
		 * decided by TlsStackOptions.equals.
		 */
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		public String toString() {
			return build().toString();
		}
	}

}
