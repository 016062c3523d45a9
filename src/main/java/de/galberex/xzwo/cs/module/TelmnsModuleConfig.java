/*
 * Keeps a module's configuration as an immutable wrapper around one PbStore of options, built only
 * through its nested Builder. Builder.restore turns a store into a builder, deletes the addresses
 * listed by the Values and Stores enums, and sets what remains; store() writes those options back
 * out. Equality and hashing depend only on that store, with the hash cached after first use.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelmnsModuleConfig {

	// No config values are defined, so only unknown options are stored.

	// -------------------------------------------------------------------------

	public enum Values implements PbStoreField {
		;

		/**
		 * Each constant's address is converted to a PbStoreAddress once, in the enum constructor,
		 * and reused by getAddress.
		 */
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

	// -------------------------------------------------------------------------

	public enum Stores implements PbStoreField {
		;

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

	// -------------------------------------------------------------------------

	private static final TelmnsModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

	public static TelmnsModuleConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Equivalent to Builder.restore(store).build(); use the builder form when the result still
	 * needs changes.
	 */
	public static TelmnsModuleConfig restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	// -------------------------------------------------------------------------

	private final PbStore unknownOptions;

	private TelmnsModuleConfig(final Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.unknownOptions = builder.unknownOptions;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	/**
	 * Each call assembles the output through a new PbStore builder with the unknown options merged
	 * in.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	/**
	 * Starts a builder holding this instance's options, so a modified copy can be built while this
	 * instance, whose field is final, stays unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	// -------------------------------------------------------------------------

	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Standard 31-based combination over one field; for example, a store hash of -31 gives
			// 31 - 31 = 0, which leaves the cache at zero, so the value is recomputed on each
			// call.
			result = prime * result + this.unknownOptions.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TelmnsModuleConfig))
			return false;
		final TelmnsModuleConfig other = (TelmnsModuleConfig) obj;
		// Cached hashes differ only for unequal stores, so this skips the store comparison; it
		// applies only once both sides have computed their hash.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
			return false;
		if (!this.unknownOptions.equals(other.unknownOptions))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	// -------------------------------------------------------------------------

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelmnsModuleConfig source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			// Known addresses are removed so only entries this class does not model become unknown
			// options; no addresses are declared here, so nothing is removed.
			for (final Values field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final Stores field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		private PbStore unknownOptions;

		private Builder() {
			super();
			this.unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Copies the reference to the source's store; a null source is rejected first.
		 */
		private Builder(final TelmnsModuleConfig source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.unknownOptions = source.unknownOptions;
		}

		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Every call creates a new instance; DEFAULT_INSTANCE is the only shared one.
		 */
		public TelmnsModuleConfig build() {
			return new TelmnsModuleConfig(this);
		}

		public PbStore store() {
			return build().store();
		}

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
