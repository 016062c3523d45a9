/*
 * Immutable info object whose whole content is a PbStore of entries left over after the known
 * Values and Stores addresses are removed. Builder.restore does that filtering, and store() copies
 * the leftover entries into a newly built PbStore for output. The nested Builder is the only way
 * to create instances: empty, copied from an existing info, or restored. newBuilder() starts a
 * modified copy. Both equals and the cached hash compare nothing but the unknown-options store.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MainModuleInfo {

	public static MainModuleInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Created during class initialisation from a builder with no settings, so it carries
	 * PbStore.getEmptyInstance().
	 */
	private static final MainModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

	public static MainModuleInfo restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private MainModuleInfo(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		// The builder's current store reference is captured; changing the builder afterwards
		// leaves this instance as it was.
		this.unknownOptions = builder.unknownOptions;
	}

	private final PbStore unknownOptions;

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// A new store builder is filled by merge and built, so callers never receive the field
		// itself.
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is computed on first use and kept in hash. A true result of 0 is recomputed on
		// every call, because 0 also means "not cached". The formula gives 31 + h for options hash
		// h.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.unknownOptions.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MainModuleInfo)) {
			return false;
		}
		final MainModuleInfo other = (MainModuleInfo) obj;
		// Compares cached hashes only if both were computed; unequal hashes end the check early,
		// equal ones still fall through to the store comparison.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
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

	// cached hash code, 0 while not yet computed
	private int hash;

	public enum Values implements PbStoreField {

		/**
		 * The enum has zero constants, so restore removes no value addresses.
		 */
		;

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	public enum Stores implements PbStoreField {

		;

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		private Builder() {
			// nothing
		}

		public static Builder copyOf(final MainModuleInfo source) {
			return new Builder(source);
		}

		private Builder(final MainModuleInfo source) {
			PbArguments.checkNotNull(source, "source");

			this.unknownOptions = source.unknownOptions;
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			// whatever is not a known field is kept as unknown options
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// Because neither enum declares constants, the incoming store passes through unchanged
			// into unknown options.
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
		 * Starts as the empty store so that an unmodified builder matches the default instance.
		 */
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public MainModuleInfo build() {
			return new MainModuleInfo(this);
		}

		public PbStore store() {
			// Delegates through a freshly built info; hashCode, equals and toString below also
			// build on each call and cache nothing.
			return this.build().store();
		}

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
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}
}
