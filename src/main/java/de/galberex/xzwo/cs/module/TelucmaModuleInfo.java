/*
 * Carries module information as one immutable PbStore, and every option in it is treated as
 * unknown because the Values and Stores enums are empty. The flow runs from restore, which strips
 * known addresses from a store copy, through Builder.build into the private constructor, and back
 * out through store(). A builder can also start from an existing instance through newBuilder or
 * copyOf. equals, hashCode and toString are all driven by the unknownOptions store, and the hash
 * is memoised in a non-final field.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * TelucmaModuleInfo
 */
public final class TelucmaModuleInfo {

	/**
	 * known value fields, removed from the unknown options on restore
	 */
	public static enum Values implements PbStoreField {
		/**
		 * The list of constants is empty, so the restore loop over value fields never runs.
		 */
		;

		/**
		 * @param address - relative address
		 */
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {

			return this.address;
		}

		private final PbStoreAddress address;

	}

	/**
	 * known store fields, removed from the unknown options on restore
	 */
	public static enum Stores implements PbStoreField {
		/**
		 * The list of constants is empty, so the restore loop over store fields never runs either.
		 */
		;

		/**
		 * @param address - relative address
		 */
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {

			return this.address;
		}

		private final PbStoreAddress address;

	}

	/**
	 * TelucmaModuleInfo builder
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelucmaModuleInfo source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// The input store is only read to make this builder; the unknown options come from
			// what remains after the deletes below.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final Values field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final Stores field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			// The setter's null check also applies to the built result here, so restore fails if
			// the store builder returns null.
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		/**
		 * @return the unknownOptions
		 */
		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		/**
		 * @param unknownOptions the unknownOptions to set
		 */
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			// A null argument is refused, so an explicit empty store is how to express "no
			// options".
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Builds an instance of type TelucmaModuleInfo
		 * 
		 * @return TelucmaModuleInfo instance
		 */
		public TelucmaModuleInfo build() {
			return new TelucmaModuleInfo(this);
		}

		public PbStore store() {
			// Creates a new TelwebrtcModuleInfo... TelucmaModuleInfo on each call and serialises
			// it, so repeated calls repeat the build.
			return this.build().store();
		}

		private Builder() {
		}

		private Builder(final TelucmaModuleInfo source) {
			PbArguments.checkNotNull(source, "source");
			// Reuses the source's store reference directly; no other builder state is copied.
			this.unknownOptions = source.unknownOptions;
		}

		/**
		 * Defaults to the empty store, so a fresh builder builds an info object with no options.
		 */
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		@Override
		public int hashCode() {
			// Derived from a built instance, so builders compare by content rather than by
			// identity.
			return this.build().hashCode();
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
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * Returns the default instance of type TelucmaModuleInfo
	 * 
	 * @return TelucmaModuleInfo default instance
	 */
	public static TelucmaModuleInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelucmaModuleInfo restore(final de.galberex.pb.PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * @return unknownOptions
	 */
	public de.galberex.pb.PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	/**
	 * @return a store holding the unknown options
	 */
	public de.galberex.pb.PbStore store() {
		final de.galberex.pb.PbStore.Builder storeBuilder = de.galberex.pb.PbStore.Builder.newInstance();
		// Merges the unknown options into an empty store builder to produce the stored form.
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	/**
	 * @return new Builder
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int h = this.hash;
		// Caches lazily with zero as the "not computed" marker; for a store hash of -31 the result
		// is 31 + -31 = 0, so that case is recomputed every time.
		if (h == 0) {
			final int prime = 31;
			h = 1;
			h = prime * h + this.unknownOptions.hashCode();
			this.hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelucmaModuleInfo)) {
			return false;
		}
		final TelucmaModuleInfo other = (TelucmaModuleInfo) obj;
		// Uses cached hashes only when both sides already have one; a mismatch then proves
		// inequality without comparing the stores.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	private TelucmaModuleInfo(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.unknownOptions = builder.unknownOptions;
	}

	private static final TelucmaModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

	/** options without a known field */
	private final PbStore unknownOptions;
	private int hash;

}
