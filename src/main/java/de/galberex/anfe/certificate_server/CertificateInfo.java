/*
 * Immutable record of an X.509 certificate, optional analysed certificate data and an in-chain
 * flag, created only through its Builder. The unpacked factories run CertUtils.analyseCertificate
 * to fill the data, and the plain factory leaves it empty. store writes the certificate and any
 * present data as nested stores and the flag as a boolean, and Builder.restore reads them back,
 * requiring only the certificate. The hash is cached lazily as in the other value types.
 */
package de.galberex.anfe.certificate_server;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

public final class CertificateInfo {

	/**
	 * These factories are marked GWT-incompatible because they call CertUtils through the builder.
	 */
	@GwtIncompatible("CertUtils")
	public static CertificateInfo newUnpackedInstance(CryX509Certificate certificate) {
		return Builder.newInstance(certificate).unpackCertificateDataFromCertificate().build();
	}

	@GwtIncompatible("CertUtils")
	public static CertificateInfo newUnpackedInstance(CryX509Certificate certificate, boolean inChain) {
		// The order does not matter: unpacking only replaces certificateData, and setInChain only
		// sets the flag.
		return Builder.newInstance(certificate).setInChain(inChain).unpackCertificateDataFromCertificate().build();
	}

	/**
	 * These addresses hold nested stores, while Values holds scalar entries; store and restore
	 * must use the same names.
	 */
	private enum Stores implements PbStoreField {
		CERTIFICATE("certificate"), //
		CERTIFICATE_DATA("certificateData");

		private final PbStoreAddress address;

		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private enum Values implements PbStoreField {
		IN_CHAIN("inChain");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * The result has empty certificate data and inChain false.
	 */
	public static CertificateInfo newInstance(CryX509Certificate certificate) {
		return Builder.newInstance(certificate).build();
	}

	public static CertificateInfo restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final CryX509Certificate certificate;
	private final PbOptional<CertCertificateExt> certificateData;
	private final boolean inChain;
	private int hash;

	private CertificateInfo(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.certificate = builder.certificate;
		this.certificateData = builder.certificateData;
		this.inChain = builder.inChain;
	}

	public CryX509Certificate getCertificate() {
		return certificate;
	}

	public PbOptional<CertCertificateExt> getCertificateData() {
		return certificateData;
	}

	public boolean isInChain() {
		return inChain;
	}

	public PbStore store() {
		final de.galberex.pb.PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.store());
		// If the data is absent, nothing is written under its address, and restore then leaves it
		// empty, so absence survives a round trip.
		if (certificateData.isPresent()) {
			storeBuilder.setStore(Stores.CERTIFICATE_DATA.getAddress(), certificateData.get().store());
		}
		// The flag is written even when false, although restore treats a missing flag as false.
		storeBuilder.setValueBool(Values.IN_CHAIN.getAddress(), inChain);
		return storeBuilder.build();
	}

	/**
	 * The builder starts from this instance's fields; changing it never alters this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int h = hash;
		if (h == 0) {
			final int prime = 31;
			h = 1;
			h = prime * h + certificate.hashCode();
			h = prime * h + certificateData.hashCode();
			h = prime * h + Booleans.hashCode(inChain);
			hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		// Test object identity.
		if (this == obj) {
			return true;
		}
		// Test the type of the other object.
		if (!(obj instanceof CertificateInfo)) {
			return false;
		}
		final CertificateInfo other = (CertificateInfo) obj;
		// Test the hash code for equality if both hash codes are nonzero.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		// Test the certificate attribute for equality.
		if (!certificate.equals(other.certificate)) {
			return false;
		}
		// Test the certificateData attribute for equality.
		if (!certificateData.equals(other.certificateData)) {
			return false;
		}
		// Test the inChain attribute for equality.
		if (!(inChain == other.inChain)) {
			return false;
		}
		// The objects are equal if and only if all attributes are equal.
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance(CryX509Certificate certificate) {
			return new Builder(certificate);
		}

		public static Builder copyOf(CertificateInfo source) {
			return new Builder(source);
		}

		/**
		 * Only the certificate sub-store is mandatory; if it is missing, a missing-address
		 * exception is thrown. The data and flag keep their defaults (empty, false) when their
		 * addresses are missing.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
			if (!certificateStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());
			}
			CryX509Certificate certificate = CryX509Certificate.restore(certificateStore.get());
			Builder builder = newInstance(certificate);
			PbOptional<PbStore> certificateDataStore = store.getStore(Stores.CERTIFICATE_DATA.getAddress());
			if (certificateDataStore.isPresent()) {
				builder.setCertificateData(CertCertificateExt.restore(certificateDataStore.get()));
			}
			PbOptional<Boolean> inChain = store.getValueBool(Values.IN_CHAIN.getAddress());
			if (inChain.isPresent()) {
				builder.setInChain(inChain.get());
			}

			return builder;
		}

		private CryX509Certificate certificate;
		private PbOptional<CertCertificateExt> certificateData = PbOptional.empty();
		private boolean inChain = false;

		/**
		 * This goes through setCertificate so the null check applies.
		 */
		private Builder(CryX509Certificate certificate) {
			setCertificate(certificate);
		}

		/**
		 * Fields are copied directly because the source was already validated when it was built.
		 */
		private Builder(CertificateInfo source) {
			PbArguments.checkNotNull(source, "source");
			this.certificate = source.certificate;
			this.certificateData = source.certificateData;
			this.inChain = source.inChain;
		}

		public CryX509Certificate getCertificate() {
			return certificate;
		}

		public Builder setCertificate(CryX509Certificate certificate) {
			PbArguments.checkNotNull(certificate, "certificate");
			this.certificate = certificate;
			return this;
		}

		public PbOptional<CertCertificateExt> getCertificateData() {
			return certificateData;
		}

		public Builder setCertificateData(PbOptional<CertCertificateExt> certificateData) {
			PbArguments.checkNotNull(certificateData, "certificateData");
			this.certificateData = certificateData;
			return this;
		}

		public Builder setCertificateData(CertCertificateExt certificateData) {
			return setCertificateData(PbOptional.of(certificateData));
		}

		@GwtIncompatible("CertUtils")
		public Builder unpackCertificateDataFromCertificate() {
			this.certificateData = CertUtils.analyseCertificate(certificate);
			return this;
		}

		public boolean isInChain() {
			return inChain;
		}

		public Builder setInChain(boolean inChain) {
			this.inChain = inChain;
			return this;
		}

		/**
		 * Each call creates a new instance from the current builder fields.
		 */
		public CertificateInfo build() {
			return new CertificateInfo(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * hashCode, equals and toString build a new instance on each call, so they follow later
		 * builder changes; a builder mutated while it is a key in a hash collection will not be
		 * found again.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			// Test object identity.
			if (this == obj) {
				return true;
			}
			// Test the type of the other object.
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

}
