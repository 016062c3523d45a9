/*
 * Holds module info as an immutable value whose only content is a PbStore of entries that match no
 * known field address. Values and Stores would name the known value and sub-store addresses, which
 * restore removes before keeping what remains as unknown options. Builder carries the same single
 * field; build() passes it into a new instance, and store() merges it into a fresh PbStore for
 * saving.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class PbModuleInfo {

	/**
	 * Known value addresses; each constant would wrap its non-null string in a PbStoreAddress.
	 */
	public enum Values implements PbStoreField {
		;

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
	 * Known sub-store addresses, removed with delStore rather than delValue during restore.
	 */
	public enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Stores(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private static final PbModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

	public static PbModuleInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static PbModuleInfo restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Never null: the builder starts it as the empty store and setUnknownOptions rejects null.
	 */
	private final PbStore unknownOptions;

	private PbModuleInfo(final Builder builder) {
		checkNotNull(builder, "builder");
		unknownOptions = builder.unknownOptions;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	public PbStore store() {
		// Returns a store built from an empty builder with the options merged in, not
		// unknownOptions itself.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash code; 0 means not computed yet.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;

		// Worked example: result is 31 * 1 + unknownOptions.hashCode(), so an options hash of 7
		// gives 38; a sum of 0, as for an options hash of -31, leaves the cache at 0 and forces a
		// recompute on each call.
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + unknownOptions.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PbModuleInfo))
			return false;

		final PbModuleInfo other = (PbModuleInfo) obj;

		// The cached hashes short-cut only when both are nonzero and differ; equal or uncomputed
		// hashes fall through to the full store comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

		if (!unknownOptions.equals(other.unknownOptions))
			return false;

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

		public static Builder copyOf(final PbModuleInfo source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");

			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// No constants exist in Values or Stores, so these loops delete nothing and all of
			// store.newBuilder()'s content stays as unknown options.
			for (final Values field : Values.values())
				unknownOptionsBuilder.delValue(field.getAddress());
			for (final Stores field : Stores.values())
				unknownOptionsBuilder.delStore(field.getAddress());

			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder() {}

		private Builder(final PbModuleInfo source) {
			checkNotNull(source, "source");
			unknownOptions = source.unknownOptions;
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public PbModuleInfo build() {
			return new PbModuleInfo(this);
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
