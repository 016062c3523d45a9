/*
 * Holds the openssl module's configuration as an immutable value whose only content is a PbStore
 * of options the class does not model. restore separates an incoming store by deleting the
 * addresses listed in the Values and Stores enums and keeps what remains as unknown options. store
 * writes those options back out, so a restore-then-store round trip keeps every entry. Builder is
 * the only way to create instances, and its hashCode, equals and toString build a fresh config on
 * every call and delegate to it.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class OpensslModuleConfig {

	private static final OpensslModuleConfig DEFAULT_INSTANCE = Builder
			.newInstance()
			.build();

	public static OpensslModuleConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static OpensslModuleConfig restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Never null. The empty-store default and the null check in setUnknownOptions guarantee this,
	 * and hashCode and equals call methods on it without a guard.
	 */
	private final PbStore unknownOptions;

	/**
	 * Lazily cached hash where zero means not yet computed; a computed value of zero is simply
	 * recomputed on each call.
	 */
	private int hash;

	private OpensslModuleConfig(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		// Takes the builder's reference as it is now, so later setUnknownOptions calls on the same
		// builder replace the builder's field without changing this instance.
		this.unknownOptions = builder.unknownOptions;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Merges into a new empty builder, so each call returns a newly built store; toString also
		// goes through here.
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
			// For example, an unknownOptions hash of 5 gives 31 * 1 + 5 = 36.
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
		if (!(obj instanceof OpensslModuleConfig)) {
			return false;
		}
		final OpensslModuleConfig other = (OpensslModuleConfig)obj;
		// Cheap early exit that applies only when both hashes are already cached and differ;
		// otherwise equality falls through to comparing the stores.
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

		public static Builder copyOf(final OpensslModuleConfig source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			// Values and Stores declare no constants, so both loops run zero times and the whole
			// input store becomes the unknown options.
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

		private Builder(final OpensslModuleConfig source) {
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

		public OpensslModuleConfig build() {
			return new OpensslModuleConfig(this);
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
