package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * basic info of http module (may be used to get insights into module if
 * running)
 */
public final class HttpModuleInfo {
	/**
	 * Built once at class load; all of its state is the empty unknown options store of a fresh
	 * builder.
	 */
	private static final HttpModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

	private final PbStore unknownOptions;

	/**
	 * Lazily cached hash code; 0 means not yet computed, so a real hash of 0 is recomputed on
	 * every call.
	 */
	private int hash;

	/**
	 * returns the default instance
	 */
	public static HttpModuleInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * create from plain bulletin board store
	 */
	public static HttpModuleInfo restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private HttpModuleInfo(final Builder builder) {
		super();
		checkNotNull(builder, "builder");
		// The builder's store reference is taken as is, so later builder changes do not reach this
		// info.
		this.unknownOptions = builder.unknownOptions;
	}

	/**
	 * returns a store of unknown info options
	 */
	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	/**
	 * convert the info into a plain bulletin board store
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// With no known fields declared, the stored form is exactly the unknown options merged
		// into an empty store.
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	/**
	 * returns a builder according the this info
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		// Unsynchronized lazy caching: concurrent callers may each compute it, but they all write
		// the same value.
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
		if (!(obj instanceof HttpModuleInfo)) {
			return false;
		}
		final HttpModuleInfo other = (HttpModuleInfo) obj;
		// Cached hashes are compared only when both are already computed, so this shortcut never
		// forces a hash calculation.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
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

	/** possible values */
	public static enum Values implements PbStoreField {
		/**
		 * No constants yet, so restore strips nothing and the whole input store becomes unknown
		 * options.
		 */
		;

		private final PbStoreAddress address;

		private Values(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/** returns the address */
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/** possible stores */
	public static enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Stores(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/** returns the address */
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/** http module info builder */
	public static final class Builder {
		/** creates a new builder */
		public static Builder newInstance() {
			return new Builder();
		}

		/** creates a new builder from an existing instance */
		public static Builder copyOf(final HttpModuleInfo source) {
			return new Builder(source);
		}

		/** creates a new builder from plain bulletin board store data */
		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			// Known fields are removed first so that only options this class does not model stay
			// in unknown options.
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
		 * Starts as the empty store, so a fresh builder builds an info equal to the default
		 * instance.
		 */
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder() {
			super();
		}

		private Builder(final HttpModuleInfo source) {
			super();
			checkNotNull(source, "source");
			this.unknownOptions = source.unknownOptions;
		}

		/** returns the unknown options */
		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		/** set the unknown options */
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/** build a new info */
		public HttpModuleInfo build() {
			return new HttpModuleInfo(this);
		}

		/** build a new plain bulletin board store */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds an info on every call so builder equality and hash stay consistent with those
			// of the built info.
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
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
