/*
 * An immutable pair of a PbIdentifier and a Boolean mute flag that converts to and from a PbStore
 * under the keys "identifier" and "mute". Instances come only from the nested Builder. newInstance
 * or copyOf seeds the builder, and restore fills it from a store, rejecting a missing or
 * unparsable entry. build then passes the builder's current fields to the private constructor. The
 * hash is computed once and cached in a non-final field, and equals uses cached hashes as a quick
 * mismatch test before it compares the fields.
 */
package de.galberex.anfe_ipcx.forwarded_session_recording;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxSetMuteData implements PbToStoreConvertible {

	public static AnfeIpcxSetMuteData restore(PbStore store) throws PbRestorationException {
		return AnfeIpcxSetMuteData.Builder.restore(store).build();
	}

	/**
	 * Maps each stored field to its PbStoreAddress; the string given here is the key used both by
	 * store and by Builder.restore.
	 */
	private enum Values implements PbStoreField {
		IDENTIFIER("identifier"), MUTE("mute");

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

	private final PbIdentifier identifier;
	private final Boolean mute;

	/**
	 * Lazily cached hashCode result, where 0 means not yet computed; a real hash of 0 is therefore
	 * recomputed on every call.
	 */
	private int hash;

	/**
	 * Takes the builder's values as they are at this moment, so later setter calls on the builder
	 * do not change this instance; nothing here checks them for null, while hashCode, equals and
	 * store all dereference both fields.
	 */
	private AnfeIpcxSetMuteData(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.identifier = builder.identifier;
		this.mute = builder.mute;
	}

	public PbIdentifier getIdentifier() {
		return this.identifier;
	}

	public Boolean getMute() {
		return this.mute;
	}

	@Override
	public PbStore store(PbStoreOptions aOptions) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.toString());
		storeBuilder.setValueBool(Values.MUTE.getAddress(), mute);
		return storeBuilder.build();

	}

	/**
	 * Provides a builder that is initialized with the data of this instance.
	 * 
	 * @return a builder
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Reads the cache into a local once and returns that local. Example: an identifier hashing
		// to 5 with mute true (Boolean.TRUE hashes to 1231) gives 31*(31*1+5)+1231 = 1116+1231 =
		// 2347.
		int hashTemp = this.hash;

		if (hashTemp == 0) {
			final int prime = 31;
			hashTemp = 1;
			hashTemp = prime * hashTemp + this.identifier.hashCode();
			hashTemp = prime * hashTemp + this.mute.hashCode();

			this.hash = hashTemp;
		}

		return hashTemp;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnfeIpcxSetMuteData)) {
			return false;
		}

		final AnfeIpcxSetMuteData other = (AnfeIpcxSetMuteData) obj;
		// Cached hashes are compared only when both are already computed (non-zero); different
		// values prove inequality, but equal values still fall through to the field comparison.
		final int hashOwn = this.hash;
		final int hashOther = other.hash;

		if (hashOwn != 0 && hashOther != 0) {
			if (hashOwn != hashOther) {
				return false;
			}
		}

		if (!this.identifier.equals(other.identifier)) {
			return false;
		}
		if (!this.mute.equals(other.mute)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {

		/**
		 * Takes both values without the null checks the setters perform, so the caller must pass
		 * non-null values for the built instance to hash, compare and store.
		 */
		public static Builder newInstance(PbIdentifier identifier, Boolean mute) {
			return new Builder(identifier, mute);
		}

		public static Builder copyOf(AnfeIpcxSetMuteData source) {
			return new Builder(source);
		}

		/**
		 * Both keys are mandatory. A missing key raises a missing-address exception, and an
		 * identifier that PbIdentifier.fromString cannot parse raises an invalid-value exception
		 * carrying the raw text and the address.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// Mandatory
			PbOptional<String> identifierStr = store.getValue(Values.IDENTIFIER.getAddress());
			if (!identifierStr.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
			}

			PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(identifierStr);
			if (!identifier.isPresent()) {
				throw PbRestorationException.newInvalidValueInstance(identifierStr.get(),
						Values.IDENTIFIER.getAddress());
			}

			// Mandatory
			PbOptional<Boolean> mute = store.getValueBool(Values.MUTE.getAddress());
			if (!mute.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.MUTE.getAddress());
			}

			Builder builder = Builder.newInstance(identifier.get(), mute.get());

			return builder;
		}

		private PbIdentifier identifier;
		private Boolean mute;

		private Builder(PbIdentifier identifier, Boolean mute) {
			this.identifier = identifier;
			this.mute = mute;
		}

		private Builder(AnfeIpcxSetMuteData source) {
			PbArguments.checkNotNull(source, "source");
			this.identifier = source.identifier;
			this.mute = source.mute;
		}

		public PbIdentifier getIdentifier() {
			return this.identifier;
		}

		public Builder setIdentifier(PbIdentifier identifier) {
			PbArguments.checkNotNull(identifier, "identifier");
			this.identifier = identifier;

			return this;
		}

		public Boolean getMute() {
			return this.mute;
		}

		public Builder setMute(Boolean mute) {
			PbArguments.checkNotNull(mute, "mute");
			this.mute = mute;

			return this;
		}

		/**
		 * Creates a new instance on each call, so the builder stays usable after build.
		 */
		public AnfeIpcxSetMuteData build() {
			return new AnfeIpcxSetMuteData(this);
		}

		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * hashCode and equals build fresh instances on each call, so two builders are equal
		 * exactly when the instances they would currently build are equal.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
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
