/*
 * Holds an X.509 certificate together with optional analysed certificate data, a removal reason
 * and a free-text description, as a value object that can only be made through the nested Builder.
 * Instances come from a certificate directly, from a PbStore written by store(), or from a JSON
 * object carrying a PEM string, and the unpacking variants fill the certificate data by analysing
 * the certificate. store() and Builder.restore use the same fixed addresses, so the two must
 * change together. The hash code is computed lazily and cached, and equals uses both cached hashes
 * as an early mismatch test.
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

public final class ObjectInformationRemoveCryX509CertificateInfo {

	private final CryX509Certificate certificate;
	/**
	 * Stays empty unless the builder set it or unpacked it from the certificate; newInstance alone
	 * never derives it.
	 */
	private final PbOptional<CertCertificateExt> certificateData;
	private final PbOptional<ObjectInformationRemoveCryX509CertificateReason> reason;
	private final PbOptional<String> description;

	/**
	 * Zero means not yet computed, so a field combination that really hashes to zero is recomputed
	 * on every call.
	 */
	private int hash;

	/**
	 * Leaves certificate data, reason and description empty.
	 */
	public static ObjectInformationRemoveCryX509CertificateInfo newInstance(final CryX509Certificate certificate) {
		return Builder.newInstance(certificate).build();
	}

	@GwtIncompatible("CryptUtils")
	public static ObjectInformationRemoveCryX509CertificateInfo newUnpackedInstance(final CryX509Certificate certificate) {
		// unpack runs after the builder holds the certificate, because the analysis reads the
		// builder's current certificate.
		return Builder.newInstance(certificate).unpackCertificateDataFromCertificate().build();
	}

	@GwtIncompatible("CryptUtils")
	public static ObjectInformationRemoveCryX509CertificateInfo newUnpackedInstance(final CryX509Certificate certificate,
			final ObjectInformationRemoveCryX509CertificateReason reason) {
		return Builder.newInstance(certificate).setReason(reason).unpackCertificateDataFromCertificate().build();
	}

	/**
	 * Fails with a restoration exception when the store has no certificate sub-store.
	 */
	public static ObjectInformationRemoveCryX509CertificateInfo restore(final PbStore store) throws PbConversionException {
		return Builder.restore(store).build();
	}

	@GwtIncompatible
	public static ObjectInformationRemoveCryX509CertificateInfo fromCommunityJson(final JsonObject jsonObject) throws PbConversionException {
		return Builder.fromCommunityJson(jsonObject).build();
	}

	private ObjectInformationRemoveCryX509CertificateInfo(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.certificate = builder.certificate;
		this.certificateData = builder.certificateData;
		this.reason = builder.reason;
		this.description = builder.description;
	}

	public CryX509Certificate getCertificate() {
		return this.certificate;
	}

	public PbOptional<CertCertificateExt> getCertificateData() {
		return this.certificateData;
	}

	public PbOptional<ObjectInformationRemoveCryX509CertificateReason> getReason() {
		return this.reason;
	}

	public PbOptional<String> getDescription() {
		return this.description;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The certificate is the only entry that is always written, and restore rejects a store
		// without it.
		storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), this.certificate.store());
		if (this.certificateData.isPresent()) {
			storeBuilder.setStore(Stores.CERTIFICATE_DATA.getAddress(), this.certificateData.get().store());
		}
		if (this.reason.isPresent()) {
			// Reason is written as a value and read back through the reason type's fromString, so
			// the form written here must be one that fromString accepts.
			storeBuilder.setValue(Values.REASON.getAddress(), this.reason.get());
		}
		if (this.description.isPresent()) {
			storeBuilder.setValue(Values.DESCRIPTION.getAddress(), this.description.get());
		}

		return storeBuilder.build();
	}

	/**
	 * The copy shares the field values, but builder setters replace fields rather than altering
	 * them, so edits to the copy leave this instance unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Reading the field once into a local makes the returned value the one that was checked or
		// computed. Worked example: if all four field hashes were 0, result goes 1, 31, 961,
		// 29791, 923521.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + certificate.hashCode();
			result = prime * result + certificateData.hashCode();
			result = prime * result + reason.hashCode();
			result = prime * result + description.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ObjectInformationRemoveCryX509CertificateInfo)) {
			return false;
		}
		final ObjectInformationRemoveCryX509CertificateInfo other = (ObjectInformationRemoveCryX509CertificateInfo) obj;

		// Surrogate identity: when both instances have their hash code calculated, both calculated hash codes must be equal
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		// Fields are compared in the same set as hashCode combines them, which keeps the
		// cached-hash shortcut above valid: equal instances always produce equal hashes.
		if (!this.certificate.equals(other.certificate)) {
			return false;
		}
		if (!this.certificateData.equals(other.certificateData)) {
			return false;
		}
		if (!this.reason.equals(other.reason)) {
			return false;
		}
		if (!this.description.equals(other.description)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Builds a full PbStore on every call just to render the text.
		return store().toString();
	}

	/**
	 * Addresses for nested sub-stores, shared by store() and Builder.restore.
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
			return this.address;
		}
	}

	/**
	 * Addresses for plain values, shared by store() and Builder.restore.
	 */
	private enum Values implements PbStoreField {

		REASON("reason"),
		DESCRIPTION("description");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * JSON keys used only when reading in fromCommunityJson; nothing in this class writes JSON.
	 */
	private enum JsonValues {

		PEM("pem"),
		REASON("reason"),
		DESCRIPTION("description");

		private final String key;

		private JsonValues(final String key) {
			PbArguments.checkNotNull(key, "key");

			this.key = key;
		}

		public String getKey() {
			return this.key;
		}
	}

	public static final class Builder {

		public static Builder newInstance(final CryX509Certificate certificate) {
			return new Builder(certificate);
		}

		public static Builder copyOf(final ObjectInformationRemoveCryX509CertificateInfo source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbConversionException {
			PbArguments.checkNotNull(store, "store");

			// The certificate is mandatory, so a missing sub-store is reported with its address
			// before any optional part is read.
			final PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
			if (!certificateStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());
			}
			final CryX509Certificate certificate = CryX509Certificate.restore(certificateStore.get());

			final Builder builder = newInstance(certificate);

			final PbOptional<PbStore> certificateDataStore = store.getStore(Stores.CERTIFICATE_DATA.getAddress());
			if (certificateDataStore.isPresent()) {
				// Certificate data is taken as stored and not re-analysed, so a store without it
				// restores with empty data even though the certificate is present.
				builder.setCertificateData(CertCertificateExt.restore(certificateDataStore.get()));
			}
			// fromString receives the optional value itself. An empty result leaves the builder's
			// default empty reason in place.
			final PbOptional<ObjectInformationRemoveCryX509CertificateReason> reason = ObjectInformationRemoveCryX509CertificateReason.fromString(store.getValue(Values.REASON.getAddress()));
			if (reason.isPresent()) {
				builder.setReason(reason);
			}
			final PbOptional<String> description = store.getValue(Values.DESCRIPTION.getAddress());
			if (description.isPresent()) {
				builder.setDescription(description);
			}

			return builder;
		}

		@GwtIncompatible
		public static Builder fromCommunityJson(final JsonObject jsonObject) throws PbConversionException {
			PbArguments.checkNotNull(jsonObject, "jsonObject");

			// The PEM and certificate steps pass optionals along, so any path that ends without a
			// certificate is reported as a missing mandatory pem key.
			final PbOptional<CryPem> pem = CryPem.fromString(jsonObject.getString2(JsonValues.PEM.getKey()));
			final PbOptional<CryX509Certificate> certificate = CryX509Certificate.fromPem(pem);
			if (!certificate.isPresent()) {
				throw new PbJsonMissingMandatoryNameException(JsonValues.PEM.getKey());
			}

			// Unlike restore, the JSON path always unpacks certificate data from the certificate,
			// since the JSON carries only the PEM.
			final Builder builder = newInstance(certificate.get()).unpackCertificateDataFromCertificate();

			final PbOptional<ObjectInformationRemoveCryX509CertificateReason> reason = ObjectInformationRemoveCryX509CertificateReason.fromString(jsonObject.getString2(JsonValues.REASON.getKey()));
			if (reason.isPresent()) {
				builder.setReason(reason);
			}
			final PbOptional<String> description = jsonObject.getOptionalString2(JsonValues.DESCRIPTION.getKey(), false);
			if (description.isPresent()) {
				builder.setDescription(description);
			}

			return builder;
		}

		private CryX509Certificate certificate;
		/**
		 * Empty defaults mean build() without optional setters yields empty optionals, never null
		 * fields.
		 */
		private PbOptional<CertCertificateExt> certificateData = PbOptional.empty();
		private PbOptional<ObjectInformationRemoveCryX509CertificateReason> reason = PbOptional.empty();
		private PbOptional<String> description = PbOptional.empty();

		/**
		 * Goes through setCertificate so the null check on the mandatory certificate applies here
		 * too.
		 */
		private Builder(final CryX509Certificate certificate) {
			setCertificate(certificate);
		}

		/**
		 * Copies the four fields directly; the setters' null checks are not repeated for the
		 * source's values.
		 */
		private Builder(final ObjectInformationRemoveCryX509CertificateInfo source) {
			PbArguments.checkNotNull(source, "source");

			this.certificate = source.certificate;
			this.certificateData = source.certificateData;
			this.reason = source.reason;
			this.description = source.description;
		}

		public CryX509Certificate getCertificate() {
			return this.certificate;
		}

		public Builder setCertificate(final CryX509Certificate certificate) {
			PbArguments.checkNotNull(certificate, "certificate");

			this.certificate = certificate;

			return this;
		}

		public PbOptional<CertCertificateExt> getCertificateData() {
			return this.certificateData;
		}

		public Builder setCertificateData(final PbOptional<CertCertificateExt> certificateData) {
			PbArguments.checkNotNull(certificateData, "certificateData");

			this.certificateData = certificateData;

			return this;
		}

		public Builder setCertificateData(final CertCertificateExt certificateData) {
			return setCertificateData(PbOptional.of(certificateData));
		}

		@GwtIncompatible("CryptUtils")
		public Builder unpackCertificateDataFromCertificate() {
			// Overwrites any data set earlier and uses the certificate held at call time; a later
			// setCertificate does not refresh it, so call this after the final certificate is set.
			this.certificateData = CryptUtils.analyseCertificate(this.certificate);

			return this;
		}

		public PbOptional<ObjectInformationRemoveCryX509CertificateReason> getReason() {
			return this.reason;
		}

		public Builder setReason(final PbOptional<ObjectInformationRemoveCryX509CertificateReason> reason) {
			PbArguments.checkNotNull(reason, "reason");

			this.reason = reason;

			return this;
		}

		public Builder setReason(final ObjectInformationRemoveCryX509CertificateReason reason) {
			return setReason(PbOptional.of(reason));
		}

		public PbOptional<String> getDescription() {
			return this.description;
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
		 * Each call makes a new instance from the current fields, and the builder stays usable
		 * afterwards.
		 */
		public ObjectInformationRemoveCryX509CertificateInfo build() {
			return new ObjectInformationRemoveCryX509CertificateInfo(this);
		}

		/**
		 * Builds a throwaway instance, so the result reflects the builder's fields at the time of
		 * the call.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Nothing is cached here, so the value changes whenever a setter changes the builder's
			// fields.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;

			// Two builders are equal when the instances they would build are equal, not when they
			// are the same builder.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Renders the store of a freshly built instance, matching the built object's toString.
			return build().toString();
		}
	}
}
