/*
 * Holds the openssl module's info as an immutable value carrying a single PbStore of entries that
 * no field of this class models. restore copies an incoming store and deletes the addresses named
 * by the Values and Stores enums, keeping the rest as unknown options. store merges those options
 * into a fresh store again, so nothing read is lost on the way back. The nested Builder creates
 * all instances, and its equality, hashing and text form each build a throwaway info and ask it.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class OpensslModuleInfo {

	private static final OpensslModuleInfo DEFAULT_INSTANCE = Builder
			.newInstance()
			.build();

	public static OpensslModuleInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static OpensslModuleInfo restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Guaranteed non-null by the empty default in Builder() and by setUnknownOptions, which is why
	 * hashCode and equals use it without a check.
	 */
	private final PbStore unknownOptions;

	/**
	 * Cached hash with zero meaning "not computed"; if the real hash happens to be zero, it is
	 * recomputed on every call.
	 */
	private int hash;

	private OpensslModuleInfo(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		// Keeps the store reference the builder holds right now; replacing the builder's store
		// later leaves this object as it was.
		this.unknownOptions = builder.unknownOptions;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// A new PbStore.Builder per call, so store() and toString() each allocate a new store.
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Worked example: a store hash of 2 yields 31 * 1 + 2 = 33.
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
		if (!(obj instanceof OpensslModuleInfo)) {
			return false;
		}
		final OpensslModuleInfo other = (OpensslModuleInfo)obj;
		// Shortcut taken only when both sides have cached a hash and those hashes differ; in every
		// other case the stores decide.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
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

		public static Builder copyOf(final OpensslModuleInfo source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			// Both enums are empty, so neither loop deletes anything and every entry of the input
			// store is kept.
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
			this.unknownOptions = PbStore.getEmptyInstance();
		}

		private Builder(final OpensslModuleInfo source) {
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

		public OpensslModuleInfo build() {
			return new OpensslModuleInfo(this);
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
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	public enum Values implements PbStoreField {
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

}
