/*
 * Holds a module configuration as one immutable PbStore of options, all of which end up as unknown
 * options because neither field enum declares a constant. Builder.restore takes an incoming store,
 * strips the known field addresses and keeps the rest. build() passes that store to the private
 * constructor, and store() writes it back out through a fresh PbStore builder. newBuilder and
 * copyOf start a builder from an existing instance so it can be changed and rebuilt. Equality,
 * hashing and toString all come from the single unknownOptions store, and the hash is cached
 * lazily.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * TelucmaModuleConfig
 */
public final class TelucmaModuleConfig {

	/**
	 * known value fields, removed from the unknown options on restore
	 */
	public static enum Values implements PbStoreField {
		/**
		 * No constants are declared, so Values.values() is empty and restore deletes no value
		 * address.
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
		 * Also empty, so restore deletes no store address, and the whole incoming store becomes
		 * the unknown options.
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
	 * TelucmaModuleConfig builder
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelucmaModuleConfig source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// Deletions are applied to a builder derived from the input store, not to the store
			// object itself.
			final de.galberex.pb.PbStore.Builder unknownOptionsBuilder = store.newBuilder();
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
		public de.galberex.pb.PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		/**
		 * @param unknownOptions the unknownOptions to set
		 */
		public Builder setUnknownOptions(final de.galberex.pb.PbStore unknownOptions) {
			// Null is rejected, so this setter cannot clear the options; pass an empty store
			// instead.
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Builds an instance of type TelucmaModuleConfig
		 * 
		 * @return TelucmaModuleConfig instance
		 */
		public TelucmaModuleConfig build() {
			return new TelucmaModuleConfig(this);
		}

		public de.galberex.pb.PbStore store() {
			// Builds a temporary instance on each call, so the output always reflects the
			// builder's current options.
			return this.build().store();
		}

		private Builder() {
		}

		private Builder(final TelucmaModuleConfig source) {
			PbArguments.checkNotNull(source, "source");
			// Shares the source's store reference; the source stays unchanged because the
			// builder's setter replaces the reference rather than editing it.
			this.unknownOptions = source.unknownOptions;
		}

		/**
		 * Starts from the empty store, so newInstance().build(), which is how DEFAULT_INSTANCE is
		 * made, gives an instance with no options.
		 */
		private de.galberex.pb.PbStore unknownOptions = de.galberex.pb.PbStore.getEmptyInstance();

		@Override
		public int hashCode() {
			// Builder hashing and equality delegate to freshly built instances, so two builders
			// holding equal stores are equal and hash alike.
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
	 * Returns the default instance of type TelucmaModuleConfig
	 * 
	 * @return TelucmaModuleConfig default instance
	 */
	public static TelucmaModuleConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelucmaModuleConfig restore(final de.galberex.pb.PbStore store) {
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
		// Copies the unknown options into a new empty builder and returns the store built from it.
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
		// Zero means no hash has been computed yet; if the formula itself yields zero, the hash is
		// recomputed on every call. For example, a store hash of 5 gives 31 * 1 + 5 = 36, which is
		// then cached.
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
		if (!(obj instanceof TelucmaModuleConfig)) {
			return false;
		}
		final TelucmaModuleConfig other = (TelucmaModuleConfig) obj;
		// When both hashes are cached and they differ, the objects cannot be equal, because equal
		// stores hash alike; the stores are only compared when this shortcut does not apply.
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

	private TelucmaModuleConfig(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.unknownOptions = builder.unknownOptions;
	}

	private static final TelucmaModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

	/** options without a known field */
	private final de.galberex.pb.PbStore unknownOptions;
	private int hash;

}
