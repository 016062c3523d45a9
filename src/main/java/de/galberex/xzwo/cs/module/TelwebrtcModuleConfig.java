/*
 * Represents the configuration of the telwebrtc module as an immutable wrapper around one PbStore
 * of options. No known fields are declared, so Builder.restore keeps every entry of the incoming
 * store as unknown options. The builder holds a mutable reference that build() freezes into a new
 * instance, and store() turns an instance back into a PbStore. Equality and hashing depend only on
 * that store, with the hash computed once and cached.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * TelwebrtcModuleConfig
 */
public final class TelwebrtcModuleConfig {

	/**
	 * known value fields, removed from the unknown options on restore
	 */
	public static enum Values implements PbStoreField {
		/**
		 * Empty list of constants: restore removes no value addresses.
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
		 * Empty list of constants: restore removes no store addresses, so the entire input
		 * survives as unknown options.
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
	 * TelwebrtcModuleConfig builder
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelwebrtcModuleConfig source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// The deletes act on this derived builder, and its built result becomes the unknown
			// options.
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
			// Rejects null, so getUnknownOptions on a builder or instance never returns a null
			// that was set here.
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Builds an instance of type TelwebrtcModuleConfig
		 * 
		 * @return TelwebrtcModuleConfig instance
		 */
		public TelwebrtcModuleConfig build() {
			return new TelwebrtcModuleConfig(this);
		}

		public de.galberex.pb.PbStore store() {
			// Serialises through a freshly built instance, so the builder itself need not be built
			// first.
			return this.build().store();
		}

		private Builder() {
		}

		private Builder(final TelwebrtcModuleConfig source) {
			PbArguments.checkNotNull(source, "source");
			// Takes over the source's store reference; later setUnknownOptions calls swap the
			// reference and leave the source alone.
			this.unknownOptions = source.unknownOptions;
		}

		/**
		 * The empty-store default is what DEFAULT_INSTANCE and newInstance() builders start with.
		 */
		private de.galberex.pb.PbStore unknownOptions = de.galberex.pb.PbStore.getEmptyInstance();

		@Override
		public int hashCode() {
			// Each call builds an instance, so builder hashing and equality reflect the current
			// options.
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
	 * Returns the default instance of type TelwebrtcModuleConfig
	 * 
	 * @return TelwebrtcModuleConfig default instance
	 */
	public static TelwebrtcModuleConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelwebrtcModuleConfig restore(final de.galberex.pb.PbStore store) {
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
		// The unknown options are merged into a newly created builder, and a separate store is
		// built from it.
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
		// Computes only while the cache holds zero; for example, a store hash of 10 yields 31 + 10
		// = 41, which is stored for later calls.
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
		if (!(obj instanceof TelwebrtcModuleConfig)) {
			return false;
		}
		final TelwebrtcModuleConfig other = (TelwebrtcModuleConfig) obj;
		// The early exit needs both hashes already cached, since zero means not computed rather
		// than a real hash value.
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

	private TelwebrtcModuleConfig(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.unknownOptions = builder.unknownOptions;
	}

	private static final TelwebrtcModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

	/** options without a known field */
	private final de.galberex.pb.PbStore unknownOptions;
	private int hash;

}
