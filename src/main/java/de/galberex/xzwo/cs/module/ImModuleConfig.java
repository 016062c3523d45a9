/*
 * Holds an immutable configuration whose only content is a PbStore of entries that this class does
 * not map to named fields. A mutable Builder is filled through newInstance, copyOf or restore and
 * turned into an instance by build, and newBuilder goes back the other way. restore removes every
 * address listed in the Values and Stores enums and keeps the rest as unknown options. store
 * writes those options into a fresh PbStore. Equality, hashing and text all derive from that one
 * store, with the hash computed lazily and cached.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ImModuleConfig {
	/**
	 * Addresses that restore passes to delValue. No constants are declared, so that loop removes
	 * nothing.
	 */
	public enum Values implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses that restore passes to delStore. This enum is also empty, so every nested store
	 * stays among the unknown options.
	 */
	public enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Stores(String address) {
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

		public static Builder copyOf(ImModuleConfig source) {
			return new Builder(source);
		}

		/**
		 * Copies the store into a builder, deletes each known address, and keeps the remainder as
		 * unknown options. A null store fails the check before anything is copied.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (ImModuleConfig.Values field : ImModuleConfig.Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (ImModuleConfig.Stores field : ImModuleConfig.Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		/**
		 * A fresh builder starts with the empty store, which is exactly what the default instance
		 * carries.
		 */
		private Builder() {
			unknownOptions = PbStore.getEmptyInstance();
		}

		private Builder(ImModuleConfig source) {
			PbArguments.checkNotNull(source, "source");
			unknownOptions = source.unknownOptions;
		}

		/**
		 * Never null: both constructors set it from a non-null source, and the setter rejects
		 * null.
		 */
		private PbStore unknownOptions;

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public ImModuleConfig build() {
			return new ImModuleConfig(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a throwaway instance on every call, so a builder's hash is never cached and
		 * always follows its current state.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private static final ImModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

	public static ImModuleConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ImModuleConfig restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private ImModuleConfig(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		unknownOptions = builder.unknownOptions;
	}

	private final PbStore unknownOptions;

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Merges the held options into a new, empty builder and returns that builder's result rather
	 * than the field itself.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Zero means the hash has not been computed yet. If the formula itself yields zero, it is
	 * simply recomputed on each call with the same result.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// With only one field the result is 31 + unknownOptions.hashCode(); for example, a
			// store hash of 5 gives 36.
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ImModuleConfig)) {
			return false;
		}
		ImModuleConfig other = (ImModuleConfig) obj;
		// Two cached hashes that differ prove inequality without comparing the stores. If either
		// side is still uncached, the check falls through to the full comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Text is produced from the stored form, so it matches what store() would write.
		return store().toString();
	}
}
