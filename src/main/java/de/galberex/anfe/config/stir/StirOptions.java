/*
 * Holds two optional STIR settings, a certificate IRI and a record name, plus a store of every key
 * it does not recognise, and is created only through its nested Builder. Values come in from a
 * PbStore via restore, from StiStirOptions via fromXzwo, or from the setters, and go out through
 * store or toXzwo. Unknown keys are carried along, so a store/restore round trip keeps them. The
 * record name maps to the CryX509StackName property of StiStirOptions in both directions. The hash
 * is computed lazily and cached, and equals uses the cached hashes to reject early.
 */
package de.galberex.anfe.config.stir;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.iri.Iri;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sti.stir.StiStirOptions;

public final class StirOptions {

	/**
	 * Each constant carries the store address of one known option. Builder.restore iterates over
	 * all constants to strip these addresses from the unknown-options copy, so a new option needs
	 * a constant here as well as handling in store and restore.
	 */
	public enum Values
		implements
		PbStoreField {

		CERT_IRI
		("certIri"),
		DIGITAL_IDENTITY_AND_TRUST_NAME
		("digitalIdentityAndTrustName");

		private final PbStoreAddress address;

		private Values(
			String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Built from an empty Builder, so both options are empty and unknownOptions is the empty
	 * store.
	 */
	private static final StirOptions DEFAULT_INSTANCE = new StirOptions(Builder.newInstance());

	public static StirOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static StirOptions restore(
		PbStore store) {
		return Builder.restore(store).build();
	}

	public static StirOptions fromXzwo(
		StiStirOptions config) {
		return Builder.fromXzwo(config).build();
	}

	private final PbOptional<Iri> certIri;
	private final PbOptional<CsObjectRecordName> digitalIdentityAndTrustName;
	private final PbStore unknownOptions;

	/**
	 * Cached hash code, where 0 means not computed yet; a combined hash that happens to be 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private StirOptions(
		Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.certIri = builder.certIri;
		this.digitalIdentityAndTrustName = builder.digitalIdentityAndTrustName;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbOptional<Iri> getCertIri() {
		return certIri;
	}

	public PbOptional<CsObjectRecordName> getDigitalIdentityAndTrustName() {
		return digitalIdentityAndTrustName;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Only present options are written, each as its toString form, so an empty option leaves no
	 * key at all.
	 */
	public PbStore store(
		boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if(certIri.isPresent()) {
			storeBuilder.setValue(Values.CERT_IRI.getAddress(), certIri.get().toString());
		}
		if(digitalIdentityAndTrustName.isPresent()) {
			storeBuilder.setValue(
				Values.DIGITAL_IDENTITY_AND_TRUST_NAME.getAddress(), digitalIdentityAndTrustName.get().toString());
		}
		// Re-adds the keys that restore set aside as unrecognised, so they survive a store/restore
		// round trip.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	/**
	 * The optionals are passed through as they are, empty ones included; the record name goes to
	 * the CryX509StackName property.
	 */
	public StiStirOptions.Builder toXzwoBuilder() {
		final StiStirOptions.Builder builder = StiStirOptions.Builder
			.newInstance()
			.setCertIri(certIri)
			.setCryX509StackName(digitalIdentityAndTrustName)
			.setUnknownOptions(unknownOptions);
		return builder;
	}

	public StiStirOptions toXzwo() {
		return toXzwoBuilder().build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result =
				prime * result + certIri.hashCode();
			result =
				prime * result + digitalIdentityAndTrustName.hashCode();
			result =
				prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(
		Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof StirOptions)) {
			return false;
		}
		final StirOptions other = (StirOptions) obj;
		// Two cached, differing hashes prove inequality, so the field comparisons are skipped; a
		// hash still at 0 on either side disables this shortcut.
		if(hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if(!certIri.equals(other.certIri)) {
			return false;
		}
		if(!digitalIdentityAndTrustName.equals(other.digitalIdentityAndTrustName)) {
			return false;
		}
		if(!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows the stored form, so options read the same here as in a saved store.
		return store(false).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(
			StirOptions source) {
			return new Builder(source);
		}

		/**
		 * The unknown options start as a copy of the whole store, with each known address deleted
		 * from it. Example: a store holding certIri and an extra key foo yields certIri set and
		 * unknown options {foo}. When a fromString parse returns empty, the builder keeps its
		 * empty default for that option.
		 */
		public static Builder restore(
			PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			for(final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			final PbOptional<Iri> certIri =
				Iri.fromString(store.getValue(Values.CERT_IRI.getAddress()));
			if(certIri.isPresent()) {
				builder.setCertIri(certIri);
			}

			final PbOptional<CsObjectRecordName> digitalIdentityAndTrustName =
				CsObjectRecordName.fromString(store.getValue(Values.DIGITAL_IDENTITY_AND_TRUST_NAME.getAddress()));
			if(digitalIdentityAndTrustName.isPresent()) {
				builder.setDigitalIdentityAndTrustName(digitalIdentityAndTrustName);
			}

			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		/**
		 * Mirror of toXzwoBuilder: the CryX509StackName property becomes
		 * digitalIdentityAndTrustName, and the unknown options are taken over unchanged.
		 */
		public static Builder fromXzwo(
			StiStirOptions config) {
			PbArguments.checkNotNull(config, "config");

			final Builder builder = newInstance();
			builder
				.setCertIri(config.getCertIri())
								.setDigitalIdentityAndTrustName(config.getCryX509StackName())
				.setUnknownOptions(config.getUnknownOptions());

			return builder;
		}

		/**
		 * Defaults for a new builder: no options, empty unknown store; the private copy
		 * constructor overwrites all three.
		 */
		private PbOptional<Iri> certIri = PbOptional.empty();
		private PbOptional<CsObjectRecordName> digitalIdentityAndTrustName = PbOptional.empty();
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder() {
		}

		private Builder(
			StirOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.certIri = source.certIri;
			this.digitalIdentityAndTrustName = source.digitalIdentityAndTrustName;
			this.unknownOptions = source.unknownOptions;
		}

		public PbOptional<Iri> getCertIri() {
			return certIri;
		}

		public Builder setCertIri(
			PbOptional<Iri> certIri) {
			PbArguments.checkNotNull(certIri, "certIri");
			this.certIri = certIri;
			return this;
		}

		/**
		 * Convenience overloads wrap a value in PbOptional; the String form first parses it with
		 * Iri.newInstance.
		 */
		public Builder setCertIri(
			Iri certIri) {
			return setCertIri(PbOptional.of(certIri));
		}

		public Builder setCertIri(
			String certIri) {
			return setCertIri(Iri.newInstance(certIri));
		}

		public PbOptional<CsObjectRecordName> getDigitalIdentityAndTrustName() {
			return digitalIdentityAndTrustName;
		}

		public Builder setDigitalIdentityAndTrustName(
			PbOptional<CsObjectRecordName> digitalIdentityAndTrustName) {
			PbArguments.checkNotNull(digitalIdentityAndTrustName, "digitalIdentityAndTrustName");
			this.digitalIdentityAndTrustName = digitalIdentityAndTrustName;
			return this;
		}

		public Builder setDigitalIdentityAndTrustName(
			CsObjectRecordName digitalIdentityAndTrustName) {
			return setDigitalIdentityAndTrustName(PbOptional.of(digitalIdentityAndTrustName));
		}

		/**
		 * The String is turned into a record name with CsObjectRecordName.newInstance before being
		 * wrapped.
		 */
		public Builder setDigitalIdentityAndTrustName(
			String digitalIdentityAndTrustName) {
			return setDigitalIdentityAndTrustName(CsObjectRecordName.newInstance(digitalIdentityAndTrustName));
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(
			PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public StirOptions build() {
			return new StirOptions(this);
		}

		/**
		 * This method and the ones below each build a fresh StirOptions, so they reflect the
		 * builder's current values. Two builders are equal when their built options are, and no
		 * hash is cached between calls.
		 */
		public PbStore store(
			boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		public StiStirOptions.Builder toXzwoBuilder() {
			return build().toXzwoBuilder();
		}

		public StiStirOptions toXzwo() {
			return build().toXzwo();
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(
			Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

}
