/*
 * Holds the info of the msauth module as an immutable value whose only content is a PbStore of
 * options. Restoring runs the incoming store through its builder and deletes the addresses given
 * by the Values and Stores enums. Both enums are empty, so every entry is retained as an unknown
 * option. store() produces a new PbStore from those options. hashCode and equals depend solely on
 * that store, with the hash cached once computed.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MsauthModuleInfo {

	/**
	 * Made from an empty builder, so its options are PbStore.getEmptyInstance().
	 */
	private static final MsauthModuleInfo DEFAULT_INSTANCE = Builder
			.newInstance().build();

	public static MsauthModuleInfo getDefaultInstance() {

		return DEFAULT_INSTANCE;
	}

	public static MsauthModuleInfo restore(PbStore store) {

		return Builder.restore(store).build();
	}

	/**
	 * Guaranteed non-null, since each builder path that sets it either checks for null or uses the
	 * empty instance.
	 */
	private final PbStore unknownOptions;
	/**
	 * Stores the computed hash; the value 0 means it has not been computed.
	 */
	private int hash;

	private MsauthModuleInfo(Builder builder) {

		PbArguments.checkNotNull(builder, "builder");

		unknownOptions = builder.unknownOptions;
	}

	public PbStore getUnknownOptions() {

		return unknownOptions;
	}

	public PbStore store() {

		// Serialises by merging the held options into an empty builder, not by returning the field
		// itself.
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

		// Example: a store hash of 20 gives 31*1+20 = 51, which is saved in hash. A sum of exactly
		// 0 never counts as cached and is redone on each call.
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

		if (!(obj instanceof MsauthModuleInfo))
			return false;

		MsauthModuleInfo other = (MsauthModuleInfo) obj;

		// Returns false early only if both objects already hold cached hashes and they differ;
		// otherwise the stores decide.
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

		// Text form of the store that store() builds.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {

			return new Builder();
		}

		public static Builder copyOf(MsauthModuleInfo source) {

			return new Builder(source);
		}

		public static Builder restore(PbStore store) {

			// A null store is rejected; deletions are made on a builder derived from it.
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// Deletes every declared value address, leaving only unknown entries; Values is empty,
			// so there are zero iterations.
			for (Values field : Values.values()) {

				unknownOptionsBuilder.delValue(field.getAddress());
			}

			// The same for declared nested stores, of which Stores has none.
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

		private Builder(MsauthModuleInfo source) {

			PbArguments.checkNotNull(source, "source");

			// Shares the source's store reference, so the builder starts out equal to the source.
			unknownOptions = source.unknownOptions;
		}

		public PbStore getUnknownOptions() {

			return unknownOptions;
		}

		public Builder setUnknownOptions(PbStore unknownOptions) {

			// Rejecting null keeps the options of every built info non-null.
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;

			return this;
		}

		public MsauthModuleInfo build() {

			return new MsauthModuleInfo(this);
		}

		public PbStore store() {

			// This and the hashCode, equals and toString overrides below build a fresh info on
			// each call. They match the built object's results, but nothing is cached between
			// calls.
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
	 * Value addresses this info recognises; restore removes them from the unknown options. No
	 * constants are declared.
	 */
	public static enum Values implements PbStoreField {

		;

		private final PbStoreAddress address;

		private Values(String address) {

			// Rejects a null address before converting it to a PbStoreAddress.
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {

			return address;
		}

	}

	/**
	 * Recognised nested-store addresses removed by restore through delStore; the list is empty.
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
