/*
 * Models the info part of the telwebrtc module as one immutable PbStore of unknown options; its
 * field enums have no constants, so nothing is filtered out on restore. Builder.restore derives a
 * builder from the given store, deletes the known addresses and stores the remainder. build()
 * freezes that into an instance, and store() merges it into a fresh PbStore. Instances are
 * compared, hashed and printed only through that store, with the hash cached after first use.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * TelwebrtcModuleInfo
 */
public final class TelwebrtcModuleInfo {

	/**
	 * known value fields, removed from the unknown options on restore
	 */
	public static enum Values implements PbStoreField {
		/**
		 * No constants, so the value-field deletion loop does nothing.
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
		 * No constants, so the store-field deletion loop does nothing.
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
	 * TelwebrtcModuleInfo builder
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelwebrtcModuleInfo source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// The result of the deletes below, not the input store itself, is what ends up as the
			// unknown options.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final Values field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final Stores field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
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
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			// Null is refused above, so clearing means passing an empty store.
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Builds an instance of type TelwebrtcModuleInfo
		 * 
		 * @return TelwebrtcModuleInfo instance
		 */
		public TelwebrtcModuleInfo build() {
			return new TelwebrtcModuleInfo(this);
		}

		public PbStore store() {
			// Builds an instance on every call before serialising it.
			return this.build().store();
		}

		private Builder() {
		}

		private Builder(final TelwebrtcModuleInfo source) {
			PbArguments.checkNotNull(source, "source");
			// Reuses the source's store reference; the source instance is not affected by later
			// builder changes.
			this.unknownOptions = source.unknownOptions;
		}

		/**
		 * The empty store is the default, so the default instance carries no options.
		 */
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		@Override
		public int hashCode() {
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
			// Compares built instances, so two separate builders with equal stores are equal.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * Returns the default instance of type TelwebrtcModuleInfo
	 * 
	 * @return TelwebrtcModuleInfo default instance
	 */
	public static TelwebrtcModuleInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelwebrtcModuleInfo restore(final de.galberex.pb.PbStore store) {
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
		// Places the unknown options into an empty builder, and the returned store is built from
		// it.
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
		// Zero marks an unset cache; the value is computed as 31 * 1 plus the store hash and is
		// kept unless it comes out as zero.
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
		if (!(obj instanceof TelwebrtcModuleInfo)) {
			return false;
		}
		final TelwebrtcModuleInfo other = (TelwebrtcModuleInfo) obj;
		// A difference between two already-cached hashes settles the result early; otherwise the
		// stores are compared.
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

	private TelwebrtcModuleInfo(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.unknownOptions = builder.unknownOptions;
	}

	private static final TelwebrtcModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

	/** options without a known field */
	private final PbStore unknownOptions;
	private int hash;

}
