/*
 * Holds the settings of the msauth module as an immutable value made of a single PbStore of
 * options. Builder.restore takes an incoming store and removes the addresses named in the Values
 * and Stores enums. Since neither enum declares a constant, the full store is kept as unknown
 * options. store() serialises those options back into a freshly built PbStore. Equality and
 * hashing look only at that store, and the hash is computed on first use and cached.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MsauthModuleConfig {

	/**
	 * Comes from an empty builder, so it holds PbStore.getEmptyInstance() as its options.
	 */
	private static final MsauthModuleConfig DEFAULT_INSTANCE = Builder
			.newInstance().build();

	public static MsauthModuleConfig getDefaultInstance() {

		return DEFAULT_INSTANCE;
	}

	public static MsauthModuleConfig restore(PbStore store) {

		return Builder.restore(store).build();
	}

	/**
	 * Never null: every way a builder can set it either checks for null or uses the empty
	 * instance.
	 */
	private final PbStore unknownOptions;
	/**
	 * Cache for hashCode; 0 stands for not yet computed.
	 */
	private int hash;

	private MsauthModuleConfig(Builder builder) {

		PbArguments.checkNotNull(builder, "builder");

		unknownOptions = builder.unknownOptions;
	}

	public PbStore getUnknownOptions() {

		return unknownOptions;
	}

	public PbStore store() {

		// Builds output through a new PbStore.Builder, merging the held options into it instead of
		// exposing the field.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.merge(unknownOptions, true);

		return storeBuilder.build();
	}

	public Builder newBuilder() {

		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {

		int result = hash;

		// Example: if the store hashes to 7, the result is 31*1+7 = 38, which is kept for later
		// calls. A computed value of 0 looks uncached, so it would be recomputed every time.
		if (result == 0) {

			final int prime = 31;

			result = 1;
			result = prime * result + unknownOptions.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;

		if (!(obj instanceof MsauthModuleConfig))
			return false;

		MsauthModuleConfig other = (MsauthModuleConfig) obj;

		// Shortcut: differing cached hashes on both sides prove the objects differ; in every other
		// case the stores are compared directly.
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

		// Renders the store produced by store() as text.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {

			return new Builder();
		}

		public static Builder copyOf(MsauthModuleConfig source) {

			return new Builder(source);
		}

		public static Builder restore(PbStore store) {

			// A null store throws here; removals then act on a builder taken from that store.
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// Drops every declared value address so only unrecognised entries stay; Values has no
			// constants, so this loop does nothing.
			for (Values field : Values.values()) {

				unknownOptionsBuilder.delValue(field.getAddress());
			}

			// Likewise for declared nested stores; Stores is empty.
			for (Stores field : Stores.values()) {

				unknownOptionsBuilder.delStore(field.getAddress());
			}

			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		private PbStore unknownOptions;

		private Builder() {

			unknownOptions = PbStore.getEmptyInstance();
		}

		private Builder(MsauthModuleConfig source) {

			PbArguments.checkNotNull(source, "source");

			// Holds the same store reference as the source, so the new builder begins equal to it.
			unknownOptions = source.unknownOptions;
		}

		public PbStore getUnknownOptions() {

			return unknownOptions;
		}

		public Builder setUnknownOptions(PbStore unknownOptions) {

			// The null check keeps every built config's options non-null.
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;

			return this;
		}

		public MsauthModuleConfig build() {

			return new MsauthModuleConfig(this);
		}

		public PbStore store() {

			// This and the hashCode, equals and toString overrides below build a temporary config
			// per call. They agree with the built result but cache no hash between calls.
			return this.build().store();
		}

		@Override
		public int hashCode() {

			return this.build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {

			if (this == obj)
				return true;

			if (!(obj instanceof Builder))
				return false;

			Builder other = (Builder) obj;

			return this.build().equals(other.build());
		}

		@Override
		public String toString() {

			return this.build().toString();
		}

	}

	/**
	 * Value addresses this config recognises; restore deletes them from the unknown options. The
	 * constant list is empty.
	 */
	public static enum Values implements PbStoreField {

		;

		private final PbStoreAddress address;

		private Values(String address) {

			// The address string is checked for null before it becomes a PbStoreAddress.
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {

			return address;
		}

	}

	/**
	 * Recognised nested-store addresses that restore deletes with delStore; none are declared.
	 */
	public static enum Stores implements PbStoreField {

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

}
