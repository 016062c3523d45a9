/*
 * Represents the mime module's configuration as a PbStore of options that no declared field
 * claims, with a Builder to create, copy and restore it. Restoring deletes each address in the
 * Values and Stores enums from the input and keeps what remains as unknownOptions, and store()
 * writes them back into a new PbStore. The enums list no constants, so a restored config keeps
 * every entry of its input. Only unknownOptions takes part in equality and hashing, and the hash
 * is cached after first use.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MimeModuleConfig {

	/**
	 * Plain value addresses owned by this config. restore strips them from the unknown options,
	 * which is a no-op while the enum is empty.
	 */
	public enum Values implements PbStoreField {
		;
		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	};

	/**
	 * Nested store addresses owned by this config, stripped with delStore during restore.
	 */
	public enum Stores implements PbStoreField {
		;
		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	};

	public final static MimeModuleConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public final static MimeModuleConfig restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbStore unknownOptions;

	/**
	 * Shared default built at class load with PbStore.getEmptyInstance() as its options.
	 */
	private final static MimeModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

	private MimeModuleConfig(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		unknownOptions = builder.unknownOptions;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Produces a new store from a fresh builder rather than exposing unknownOptions directly.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.merge(unknownOptions, true);

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Hash cache where 0 means unset, so a genuine hash of 0 is recomputed on each call.
	 */
	private transient int hash;

	@Override
	public int hashCode() {
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;

			// For example, if unknownOptions hashes to 7, the result is 31 * 1 + 7 = 38.
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof MimeModuleConfig))
			return false;

		final MimeModuleConfig other = (MimeModuleConfig) obj;

		// Both cached and different means not equal, which avoids comparing the stores. Otherwise
		// the store comparison below decides.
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

	public final static class Builder {

		public final static Builder newInstance() {
			return new Builder();
		}

		public final static Builder copyOf(final MimeModuleConfig source) {
			return new Builder(source);
		}

		public final static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			// The known addresses are deleted on this builder, and the built remainder becomes the
			// unknown options.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			for (final Values field : Values.values())
				unknownOptionsBuilder.delValue(field.getAddress());

			for (final Stores field : Stores.values())
				unknownOptionsBuilder.delStore(field.getAddress());

			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder() {
		}

		private Builder(final MimeModuleConfig source) {
			PbArguments.checkNotNull(source, "source");
			// Shares the source's store reference. A later setUnknownOptions swaps the reference
			// and does not touch the source.
			unknownOptions = source.unknownOptions;
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public MimeModuleConfig build() {
			return new MimeModuleConfig(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a new instance per call, so the result tracks the builder's current options
			// and is not cached.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;

			if (!(obj instanceof Builder))
				return false;

			final Builder other = (Builder) obj;

			// Builders compare equal when their built configs do, which means their unknown option
			// stores are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
