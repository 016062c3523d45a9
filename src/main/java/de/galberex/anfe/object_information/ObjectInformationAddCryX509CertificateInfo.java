/*
 * Holds an immutable value made of an X.509 certificate, optional extended certificate data and an
 * optional description, with a Builder that creates it in three ways. It can start from a
 * certificate, restore from a PbStore, or read a JSON object with "pem" and "description" keys.
 * store always writes the certificate and writes the other two fields only when present.
 * Builder.restore reverses that layout and requires the certificate. Equality and the hash cover
 * all three fields, and the hash is computed on first use and then cached.
 */
package de.galberex.anfe.object_information;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.cert.CryptUtils;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.json.PbJsonMissingMandatoryNameException;
import de.galberex.base.JsonObject;

public final class ObjectInformationAddCryX509CertificateInfo {

	public static ObjectInformationAddCryX509CertificateInfo newInstance(final CryX509Certificate certificate) {

		return Builder.newInstance(certificate).build();
	}

	/**
	 * The certificate data is derived by analysing the certificate through CryptUtils. The
	 * annotation keeps this method out of GWT builds.
	 */
	@GwtIncompatible("CryptUtils")
	public static ObjectInformationAddCryX509CertificateInfo newUnpackedInstance(final CryX509Certificate certificate) {

		return Builder.newInstance(certificate).unpackCertificateDataFromCertificate().build();
	}

	public static ObjectInformationAddCryX509CertificateInfo restore(final PbStore store) throws PbConversionException {

		return Builder.restore(store).build();
	}

	@GwtIncompatible
	public static ObjectInformationAddCryX509CertificateInfo fromCommunityJson(
			final JsonObject jsonObject) throws PbConversionException {

		return Builder.fromCommunityJson(jsonObject).build();
	}

	/**
	 * This is never null, because every Builder path checks the certificate or copies it from an
	 * existing instance.
	 */
	private final CryX509Certificate certificate;

	private final PbOptional<CertCertificateExt> certificateData;
	private final PbOptional<String> description;

	/**
	 * Zero means the hash has not been computed yet. If the real hash is zero it is recomputed on
	 * each call, which gives the same value because the fields are final.
	 */
	private int hash;

	private ObjectInformationAddCryX509CertificateInfo(final Builder builder) {

		PbArguments.checkNotNull(builder, "builder");

		this.certificate = builder.certificate;
		this.certificateData = builder.certificateData;
		this.description = builder.description;
	}

	public CryX509Certificate getCertificate() {

		return certificate;
	}

	public PbOptional<CertCertificateExt> getCertificateData() {

		return certificateData;
	}

	public PbOptional<String> getDescription() {

		return description;
	}

	/**
	 * The layout is a "certificate" sub-store, an optional "certificateData" sub-store and an
	 * optional "description" value. Builder.restore expects exactly these addresses.
	 */
	public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.store());

		if (certificateData.isPresent())
			storeBuilder.setStore(Stores.CERTIFICATE_DATA.getAddress(), certificateData.get().store());

		if (description.isPresent())
			storeBuilder.setValue(Values.DESCRIPTION.getAddress(), description.get());

		return storeBuilder.build();
	}

	public Builder newBuilder() {

		return Builder.copyOf(this);
	}

	/**
	 * This is the usual 31-multiplier combination of the three fields. For example, hashes a, b
	 * and c give ((31 + a) * 31 + b) * 31 + c.
	 */
	@SuppressWarnings("boxing")
	@Override
	public int hashCode() {

		int result = hash;

		if (result == 0) {

			final int prime = 31;
			result = 1;
			result = prime * result + certificate.hashCode();
			result = prime * result + certificateData.hashCode();
			result = prime * result + description.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj)
			return true;

		if (!(obj instanceof ObjectInformationAddCryX509CertificateInfo))
			return false;

		final ObjectInformationAddCryX509CertificateInfo other = (ObjectInformationAddCryX509CertificateInfo) obj;

		// When both hashes are already cached and differ, the objects cannot be equal, so the
		// field comparisons are skipped. A zero on either side means "not computed", so the
		// shortcut does not apply.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

		if (!certificate.equals(other.certificate))
			return false;
		if (!certificateData.equals(other.certificateData))
			return false;
		if (!description.equals(other.description))
			return false;

		return true;
	}

	@Override
	public String toString() {

		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance(final CryX509Certificate certificate) {

			return new Builder(certificate);
		}

		public static Builder copyOf(final ObjectInformationAddCryX509CertificateInfo source) {

			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbConversionException {

			PbArguments.checkNotNull(store, "store");

			// Without the certificate sub-store there is nothing to build from, so restore fails
			// and names the missing address. The optional fields are simply left empty when
			// absent.
			final PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
			if (!certificateStore.isPresent())
				throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());

			final CryX509Certificate certificate = CryX509Certificate.restore(certificateStore.get());

			final Builder builder = newInstance(certificate);

			final PbOptional<PbStore> certificateDataStore = store.getStore(Stores.CERTIFICATE_DATA.getAddress());
			if (certificateDataStore.isPresent())
				builder.setCertificateData(CertCertificateExt.restore(certificateDataStore.get()));

			final PbOptional<String> description = store.getValue(Values.DESCRIPTION.getAddress());
			if (description.isPresent())
				builder.setDescription(description);

			return builder;
		}

		@GwtIncompatible
		public static Builder fromCommunityJson(
				final JsonObject jsonObject) throws PbConversionException {

			PbArguments.checkNotNull(jsonObject, "jsonObject");

			// If no certificate can be obtained from the "pem" value, the call fails with an
			// exception naming that key.
			final PbOptional<CryPem> pem = CryPem
					.fromString(jsonObject.getString2(JsonValues.PEM.getKey()));
			final PbOptional<CryX509Certificate> certificate = CryX509Certificate.fromPem(pem);
			if (!certificate.isPresent())
				throw new PbJsonMissingMandatoryNameException(JsonValues.PEM.getKey());

			// Unlike restore, the JSON path always derives the certificate data from the
			// certificate, because the JSON carries no such data.
			final Builder builder = newInstance(certificate.get()).unpackCertificateDataFromCertificate();

			final PbOptional<String> description = jsonObject.getOptionalString2(JsonValues.DESCRIPTION.getKey(), false);
			if (description.isPresent())
				builder.setDescription(description);

			return builder;
		}

		private CryX509Certificate certificate;

		/**
		 * Both optionals start empty, so a builder made from a certificate alone builds with no
		 * data and no description.
		 */
		private PbOptional<CertCertificateExt> certificateData = PbOptional.empty();
		private PbOptional<String> description = PbOptional.empty();

		private Builder(final CryX509Certificate certificate) {

			setCertificate(certificate);
		}

		/**
		 * The source's field references are taken over as they are. Later setter calls replace the
		 * builder's fields and leave the source untouched.
		 */
		private Builder(final ObjectInformationAddCryX509CertificateInfo source) {

			PbArguments.checkNotNull(source, "source");

			this.certificate = source.certificate;
			this.certificateData = source.certificateData;
			this.description = source.description;
		}

		public CryX509Certificate getCertificate() {

			return certificate;
		}

		public Builder setCertificate(final CryX509Certificate certificate) {

			PbArguments.checkNotNull(certificate, "certificate");

			this.certificate = certificate;

			return this;
		}

		public PbOptional<CertCertificateExt> getCertificateData() {

			return certificateData;
		}

		public Builder setCertificateData(final PbOptional<CertCertificateExt> certificateData) {

			PbArguments.checkNotNull(certificateData, "certificateData");

			this.certificateData = certificateData;

			return this;
		}

		public Builder setCertificateData(final CertCertificateExt certificateData) {

			return setCertificateData(PbOptional.of(certificateData));
		}

		/**
		 * Any certificate data set earlier is overwritten. The analysis uses the certificate held
		 * at call time, so call this after setCertificate when the certificate changes.
		 */
		@GwtIncompatible("CryptUtils")
		public Builder unpackCertificateDataFromCertificate() {

			this.certificateData = CryptUtils.analyseCertificate(certificate);

			return this;
		}

		public PbOptional<String> getDescription() {

			return description;
		}

		public Builder setDescription(final PbOptional<String> description) {

			PbArguments.checkNotNull(description, "description");

			this.description = description;

			return this;
		}

		public Builder setDescription(final String description) {

			return setDescription(PbOptional.of(description));
		}

		/**
		 * Each call makes a new instance from the current fields. Setters reassign fields, so
		 * later changes do not alter instances already built.
		 */
		public ObjectInformationAddCryX509CertificateInfo build() {

			return new ObjectInformationAddCryX509CertificateInfo(this);
		}

		public PbStore store() {

			return build().store();
		}

		/**
		 * The hash and equality are taken from a freshly built instance, so they change whenever
		 * the builder changes. A builder used as a hash key would become unreachable after a
		 * setter call.
		 */
		@Override
		public int hashCode() {

			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {

			if (this == obj)
				return true;

			if (!(obj instanceof Builder))
				return false;

			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {

			return build().toString();
		}
	}

	/**
	 * These addresses hold sub-stores, while Values holds plain values. Renaming any of them stops
	 * previously stored data from restoring.
	 */
	private enum Stores implements PbStoreField {

		CERTIFICATE("certificate"),

		CERTIFICATE_DATA("certificateData");

		private final PbStoreAddress address;

		private Stores(final String address) {

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {

			return address;
		}
	}

	private enum Values implements PbStoreField {

		DESCRIPTION("description");

		private final PbStoreAddress address;

		private Values(final String address) {

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {

			return address;
		}
	}

	/**
	 * These are the key names read from the JSON object by fromCommunityJson.
	 */
	private enum JsonValues {

		PEM("pem"),

		DESCRIPTION("description");

		private final String key;

		private JsonValues(final String key) {

			PbArguments.checkNotNull(key, "key");

			this.key = key;
		}

		public String getKey() {

			return key;
		}
	}
}
