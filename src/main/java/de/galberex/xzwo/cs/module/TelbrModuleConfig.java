/*
 * Holds a module configuration as one PbStore and converts it to and from PbStore form. restore
 * sends a store through Builder.restore, which deletes the address of every Values and Stores
 * constant and keeps what is left as unknownOptions; store() writes those options back out. Both
 * enums declare no constants, so a restored store is currently kept whole as unknown options and
 * store() returns those entries again. Instances come only from Builder, and newBuilder turns an
 * instance back into a builder with the same options.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * (Unique) configuration for xzwo-cs-telbr.
 */
public final class TelbrModuleConfig {
	/**
	 * All known configuration options.
	 */
	public static enum Values implements PbStoreField {
		/**
		 * No constants are listed, so values() is empty and the delete loops in Builder.restore
		 * run zero times.
		 */
		;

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
	 * All known configuration stores.
	 */
	public static enum Stores implements PbStoreField {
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

	/**
	 * Built once when the class loads, from a builder whose options are
	 * PbStore.getEmptyInstance().
	 */
	private static final TelbrModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

	public static TelbrModuleConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * A null store is rejected by the PbArguments.checkNotNull call in Builder.restore before
	 * anything is read.
	 */
	public static TelbrModuleConfig restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Every entry of the restored store that no known field claimed; the builder's setter refuses
	 * null, so this is set from a non-null store or the empty store.
	 */
	private final PbStore unknownOptions;

	private TelbrModuleConfig(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.unknownOptions = builder.unknownOptions;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Merges into a fresh builder instead of returning unknownOptions, so each call builds a
		// new store; the meaning of the true flag belongs to PbStore.Builder.merge.
		storeBuilder.merge(this.unknownOptions, true);

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash, where 0 means not computed yet.
	 */
	private int hash = 0;

	@Override
	public int hashCode() {
		int result = this.hash;
		// A computed hash of exactly 0 is never cached, so it is recomputed on every call; for
		// example an options hash of -31 gives 31 * 1 + (-31) = 0.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.unknownOptions.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof TelbrModuleConfig)) {
			return false;
		}

		final TelbrModuleConfig other = (TelbrModuleConfig) obj;
		// Cached hashes are compared only when both objects already hold one; a mismatch proves
		// inequality, while a match still needs the store comparison below.
		if ((this.hash != 0) && (other.hash != 0)) {
			if (this.hash != other.hash) {
				return false;
			}
		}

		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelbrModuleConfig source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			// Deletions are made on a builder from store.newBuilder(), not on store itself.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// Strips each known value address, then each known store address, so only unclaimed
			// entries reach unknownOptions; with both enums empty nothing is removed.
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
		 * Starts as the empty store, so newInstance().build() equals the default instance.
		 */
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder() {
			// Nothing
		}

		private Builder(final TelbrModuleConfig source) {
			PbArguments.checkNotNull(source, "source");

			// Takes the source's PbStore reference as it is, without building a new store.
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

		public TelbrModuleConfig build() {
			return new TelbrModuleConfig(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a fresh config on each call, so the hash follows the current options and
			// changes after setUnknownOptions; a builder must not change while it is a key in a
			// hash-based collection.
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
			// Two builders count as equal when the configs they would build right now are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
