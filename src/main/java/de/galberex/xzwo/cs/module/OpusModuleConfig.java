/*
 * Models the opus module's configuration as an immutable value whose sole content is a PbStore of
 * options that the class does not model itself. restore strips the addresses named in the Values
 * and Stores enums from a copy of the input and keeps the remainder. store merges that remainder
 * into a new store, so restoring and then storing preserves every entry. All instances come from
 * Builder, whose hashCode, equals and toString build a new config each time and delegate to it.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class OpusModuleConfig {

	private static final OpusModuleConfig DEFAULT_INSTANCE = Builder
			.newInstance()
			.build();

	public static OpusModuleConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static OpusModuleConfig restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Always non-null: Builder starts it as the empty store and setUnknownOptions rejects null, so
	 * hashCode and equals dereference it freely.
	 */
	private final PbStore unknownOptions;

	/**
	 * Zero marks the hash as not yet computed, so an actual hash of zero is recomputed on every
	 * call.
	 */
	private int hash;

	private OpusModuleConfig(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		// Copies the builder's current reference; a later setUnknownOptions on that builder does
		// not reach this instance.
		this.unknownOptions = builder.unknownOptions;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Each call merges into a fresh PbStore.Builder and returns a new store, and toString
		// relies on this.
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
			// Example: a store hash of 7 gives 31 * 1 + 7 = 38.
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
		if (!(obj instanceof OpusModuleConfig)) {
			return false;
		}
		final OpusModuleConfig other = (OpusModuleConfig)obj;
		// Returns early only when both hashes are cached and unequal; otherwise the stores are
		// compared directly.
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

		public static Builder copyOf(final OpusModuleConfig source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			// Neither enum has constants, so these loops remove nothing and the full input store
			// is kept as unknown options.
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

		private Builder(final OpusModuleConfig source) {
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

		public OpusModuleConfig build() {
			return new OpusModuleConfig(this);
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
