/*
 * Holds recording options: an optional backend stack name plus a PbStore of every entry this class
 * does not model, so reading and then writing a store keeps those extra entries. The nested
 * Builder is the only way to make instances. restore splits an incoming store into the known value
 * and the remainder, and store writes the known value and merges the remainder back. A default
 * flag set is exposed as a static constant but is not part of any instance's state.
 */
package de.galberex.xzwo.rec;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class RecOptions {

	/**
	 * Six flags: SEND, RECEIVE, AUDIO, AUDIO_EVENT, FAX and WAV; IGNORE_ERRORS, XZREC and G711 are
	 * left out.
	 */
	private static final PbFlagSet<RecFlag> FLAGS_DEFAULT;
	static {
		FLAGS_DEFAULT = PbFlagSet.of(RecFlag.SEND,
				RecFlag.RECEIVE, RecFlag.AUDIO, RecFlag.AUDIO_EVENT, RecFlag.FAX, RecFlag.WAV);
	}

	private static final RecOptions DEFAULT_INSTANCE;
	static {
		DEFAULT_INSTANCE = new RecOptions(Builder.newInstance());
	}

	public static RecOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static RecOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static PbFlagSet<RecFlag> getFlagsDefault() {
		return FLAGS_DEFAULT;
	}

	private final PbOptional<CsObjectRecordName> backendStackName;

	/**
	 * Entries of a restored store other than the backend stack name, kept so store can write them
	 * back.
	 */
	private final PbStore unknownOptions;

	private int hash;

	private RecOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.backendStackName = builder.backendStackName;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbOptional<CsObjectRecordName> getBackendStackName() {
		return backendStackName;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Writes backendStackName first, then merges the unknown options with the flag true. For
	 * restored instances the known address was stripped from unknownOptions, so the two do not
	 * collide.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (backendStackName.isPresent()) {
			storeBuilder.setValue(Values.BACKEND_STACK_NAME.getAddress(), backendStackName.get());
		}
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + backendStackName.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RecOptions))
			return false;
		final RecOptions other = (RecOptions) obj;
		// Cached hashes that are both computed and differ prove inequality without comparing the
		// store contents.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		if (!backendStackName.equals(other.backendStackName))
			return false;
		if (!unknownOptions.equals(other.unknownOptions))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return store(false).toString();
	}

	public enum Values implements PbStoreField {
		BACKEND_STACK_NAME("backendStackName");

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

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final RecOptions source) {
			return new Builder(source);
		}

		/**
		 * Deletes each known value address from a copy of the incoming store. With one known
		 * field, only backendStackName is removed, and everything else becomes unknownOptions.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			// When fromString yields no value, the empty default stays; the raw entry is removed
			// from the unknown options either way.
			final PbOptional<CsObjectRecordName> backendStackName =
					CsObjectRecordName.fromString(store.getValue(Values.BACKEND_STACK_NAME.getAddress()));
			if (backendStackName.isPresent()) {
				builder.setBackendStackName(backendStackName);
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		private PbOptional<CsObjectRecordName> backendStackName;

		private PbStore unknownOptions;

		/**
		 * Defaults: no backend stack name and an empty store of unknown options, matching
		 * getDefaultInstance.
		 */
		private Builder() {
			backendStackName = PbOptional.empty();
			unknownOptions = PbStore.getEmptyInstance();
		}

		private Builder(final RecOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.backendStackName = source.backendStackName;
			this.unknownOptions = source.unknownOptions;
		}

		public PbOptional<CsObjectRecordName> getBackendStackName() {
			return backendStackName;
		}

		public Builder setBackendStackName(final PbOptional<CsObjectRecordName> backendStackName) {
			PbArguments.checkNotNull(backendStackName, "backendStackName");
			this.backendStackName = backendStackName;
			return this;
		}

		public Builder setBackendStackName(final CsObjectRecordName backendStackName) {
			return setBackendStackName(PbOptional.of(backendStackName));
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public RecOptions build() {
			return new RecOptions(this);
		}

		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Builds a fresh RecOptions per call, so nothing is cached across calls and the hash
		 * follows the builder's current values.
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

}
