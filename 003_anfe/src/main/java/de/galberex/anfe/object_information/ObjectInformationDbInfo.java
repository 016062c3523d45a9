/*
 * Immutable value holding metadata about the object information database: a mandatory generation
 * time, an end-of-life flag and an optional end-of-life IRI. Instances come only from the nested
 * Builder, which can start from a generation time, copy an instance, restore from a PbStore or
 * read a JSON object. store() writes back to a PbStore under the Values addresses. The JSON form
 * reads the IRI from the key endOfLifeUrl while the store form uses endOfLifeIri, which is why the
 * two key enums are kept separate. Equality covers all three fields, and the hash is cached
 * lazily.
 */
package de.galberex.anfe.object_information;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.iri.Iri;
import de.galberex.pb.PbBooleans;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbDateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.json.PbJsonMissingMandatoryNameException;
import de.galberex.pb.json.PbJsonObject;

/**
 * Contains metadata about the object information DB, i.e. whether the JSON file is end-of-life.
 */
public final class ObjectInformationDbInfo {

	//@formatter:off
	private enum Values implements PbStoreField {
		/**
		 * These addresses must match between store() and Builder.restore, or stored values would
		 * not be found again on restore.
		 */
		GENERATION_TIME	("generationTime"),
		END_OF_LIFE		("endOfLife"),
		END_OF_LIFE_IRI	("endOfLifeIri")
		;
		//@formatter:on

		private final PbStoreAddress address;

		private Values(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Keys read by fromCommunityJson. They differ from the store addresses only in the IRI key.
	 */
	private static enum JsonValues {
		//@formatter:off
		GENERATION_TIME	("generationTime"),
		END_OF_LIFE		("endOfLife"),
		END_OF_LIFE_URL	("endOfLifeUrl")
		;
		//@formatter:on

		private final String key;

		private JsonValues(final String key) {
			checkNotNull(key, "key");
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * Uses PbDateTime's default instance as generation time, with endOfLife false and no IRI, as
	 * set by the Builder defaults.
	 */
	private static final ObjectInformationDbInfo DEFAULT_INSTANCE = new ObjectInformationDbInfo(Builder.newInstance(PbDateTime.getDefaultInstance()));

	public static ObjectInformationDbInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ObjectInformationDbInfo restore(final PbStore store) throws PbConversionException {
		return Builder.restore(store).build();
	}

	@GwtIncompatible
	public static ObjectInformationDbInfo fromCommunityJson(final PbJsonObject jsonObject) throws PbConversionException {
		return Builder.fromCommunityJson(jsonObject).build();
	}

	private final PbDateTime generationTime;
	private final boolean endOfLife;
	private final PbOptional<Iri> endOfLifeIri;

	private ObjectInformationDbInfo(final Builder builder) {
		checkNotNull(builder, "builder");

		generationTime = builder.generationTime;
		endOfLife = builder.endOfLife;
		endOfLifeIri = builder.endOfLifeIri;
	}

	public PbDateTime getGenerationTime() {
		return generationTime;
	}

	public boolean isEndOfLife() {
		return endOfLife;
	}

	public PbOptional<Iri> getEndOfLifeIri() {
		return endOfLifeIri;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.GENERATION_TIME.getAddress(), generationTime);
		storeBuilder.setValueBool(Values.END_OF_LIFE.getAddress(), endOfLife);
		// The IRI address is written only when an IRI is present. On restore, an address that
		// yields no IRI leaves the field empty.
		if (endOfLifeIri.isPresent()) {
			storeBuilder.setValue(Values.END_OF_LIFE_IRI.getAddress(), endOfLifeIri.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash, where 0 means not yet computed. A hash that really computes to 0 is therefore
	 * recomputed on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;

			// Public members.
			result = prime * result + generationTime.hashCode();
			result = prime * result + PbBooleans.hashCode(endOfLife);
			result = prime * result + endOfLifeIri.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof ObjectInformationDbInfo)) {
			return false;
		}

		final ObjectInformationDbInfo other = (ObjectInformationDbInfo) obj;

		// The cached hashes are compared only when both are already computed. A hash of 0 on
		// either side skips this shortcut and falls through to the field comparison.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		// Public members.
		if (!generationTime.equals(other.generationTime)) {
			return false;
		}
		if (endOfLife != other.endOfLife) {
			return false;
		}
		if (!endOfLifeIri.equals(other.endOfLifeIri)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance(final PbDateTime generationTime) {
			return new Builder(generationTime);
		}

		public static Builder copyOf(final ObjectInformationDbInfo source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbConversionException {
			checkNotNull(store, "store");

			// The generation time is mandatory. If the store yields no time, restore fails with a
			// missing-address error instead of using a default.
			final PbOptional<PbDateTime> generationTime = PbDateTime.fromString(store.getValue(Values.GENERATION_TIME.getAddress()));
			if (!generationTime.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.GENERATION_TIME.getAddress());
			}

			final Builder builder = newInstance(generationTime.get());

			// If the flag is absent, the builder's default of false is kept.
			final PbOptional<Boolean> endOfLife = store.getValueBool(Values.END_OF_LIFE.getAddress());
			if (endOfLife.isPresent()) {
				builder.setEndOfLife(endOfLife.get());
			}
			// The IRI is set only when one is parsed. Otherwise the builder keeps its empty
			// default.
			final PbOptional<Iri> endOfLifeIri = Iri.fromString(store.getValue(Values.END_OF_LIFE_IRI.getAddress()));
			if (endOfLifeIri.isPresent()) {
				builder.setEndOfLifeIri(endOfLifeIri);
			}

			return builder;
		}

		@GwtIncompatible
		public static Builder fromCommunityJson(final PbJsonObject jsonObject) throws PbConversionException {
			checkNotNull(jsonObject, "jsonObject");

			// As in restore, a missing generation time is the only failure here, but it is raised
			// as a JSON missing-name exception.
			final PbOptional<PbDateTime> generationTime = PbDateTime.fromString(jsonObject.getString2(JsonValues.GENERATION_TIME.getKey()));
			if (!generationTime.isPresent()) {
				throw new PbJsonMissingMandatoryNameException(JsonValues.GENERATION_TIME.getKey());
			}

			final Builder builder = newInstance(generationTime.get());

			final PbOptional<Boolean> endOfLife = jsonObject.getOptionalBool2(JsonValues.END_OF_LIFE.getKey(), false);
			if (endOfLife.isPresent()) {
				builder.setEndOfLife(endOfLife.get());
			}
			// The JSON key endOfLifeUrl fills the same IRI field that the store form keeps under
			// endOfLifeIri.
			final PbOptional<Iri> endOfLifeIri = Iri.fromString(jsonObject.getOptionalString2(JsonValues.END_OF_LIFE_URL.getKey(), false));
			if (endOfLifeIri.isPresent()) {
				builder.setEndOfLifeIri(endOfLifeIri);
			}

			return builder;
		}

		private PbDateTime generationTime;
		private boolean endOfLife = false;
		private PbOptional<Iri> endOfLifeIri = PbOptional.empty();

		private Builder(final PbDateTime generationTime) {
			setGenerationTime(generationTime);
		}

		private Builder(final ObjectInformationDbInfo source) {
			checkNotNull(source, "source");

			generationTime = source.generationTime;
			endOfLife = source.endOfLife;
			endOfLifeIri = source.endOfLifeIri;
		}

		public PbDateTime getGenerationTime() {
			return generationTime;
		}

		public Builder setGenerationTime(final PbDateTime generationTime) {
			checkNotNull(generationTime, "generationTime");
			this.generationTime = generationTime;
			return this;
		}

		public boolean isEndOfLife() {
			return endOfLife;
		}

		public Builder setEndOfLife(final boolean endOfLife) {
			checkNotNull(endOfLife, "endOfLife");
			this.endOfLife = endOfLife;
			return this;
		}

		public PbOptional<Iri> getEndOfLifeIri() {
			return endOfLifeIri;
		}

		public Builder setEndOfLifeIri(final PbOptional<Iri> endOfLifeIri) {
			checkNotNull(endOfLifeIri, "endOfLifeIri");
			this.endOfLifeIri = endOfLifeIri;
			return this;
		}

		/**
		 * Wraps a single IRI in a present optional and delegates to the optional-taking setter.
		 */
		public Builder setEndOfLifeIri(final Iri endOfLifeIri) {
			return setEndOfLifeIri(PbOptional.of(endOfLifeIri));
		}

		public ObjectInformationDbInfo build() {
			return new ObjectInformationDbInfo(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * hashCode and equals build a fresh instance on each call and compare the built values. A
		 * builder's hash changes when it is mutated, so it should not be changed while held in a
		 * hashed collection.
		 */
		@Override
		public int hashCode() {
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
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
