/*
 * Restore options that carry no settings. Restoring reads nothing from the given store beyond
 * checking that it is non-null, and then builds a fresh instance. Turning an instance into a store
 * yields an empty store from a new store builder, and toString prints that store. The builder's
 * hashCode, equals and toString each build a new instance and delegate to it, so a builder acts
 * like the options it builds.
 */
package de.galberex.pb;

/**
 * Restore options with no fields; every instance is equal and hashes to 1.
 */
public final class PbRestoreOptions {
	/**
	 * Forwards both arguments to the static restore, so code that only holds a PbRestoreFactory
	 * can create instances of this class.
	 */
	public static final PbRestoreFactory<PbRestoreOptions> RESTORE_FACTORY = 
			(store, options) -> restore(store, options);
	
	/**
	 * Built the same way as the default instance; equal to it, yet a separate object.
	 */
	public static final PbRestoreOptions SERIALIZATION_INSTANCE = 
			new PbRestoreOptions(Builder.newInstance());
	
	/**
	 * Returned by getDefaultInstance, so callers share this one object rather than building new
	 * ones.
	 */
	private static final PbRestoreOptions DEFAULT_INSTANCE = 
			new PbRestoreOptions(Builder.newInstance());
	
	public static PbRestoreOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static PbRestoreOptions restore(
			final PbStore store,
			final PbRestoreOptions options) {
		// Builder.restore does not read options; only store is null-checked before a new builder
		// is returned.
		return Builder.restore(store, options).build();
	}
	
	/**
	 * Filled in by the first hashCode call and read by equals; it stays 0 until hashCode runs on
	 * that instance.
	 */
	private int hash;
	
	private PbRestoreOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
	}
	
	public PbStore store() {
		// A new builder is made on every call and nothing is written to it.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		
		// Zero means not yet computed; the computed hash is the constant 1.
		if (result == 0) {
			
			result = 1;
			
			hash = result;
		}
		
		return result; 
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) { return true; }
		if (!(obj instanceof PbRestoreOptions)) { return false; }
		
		final PbRestoreOptions other = (PbRestoreOptions) obj;
		
		// Hashes are compared only when both are computed; with no fields, instances otherwise
		// always compare equal.
		if (hash != 0 && other.hash!= 0 && 
				hash != other.hash) { return false; }
		
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	private enum Values implements PbStoreField {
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
	}
	
	private enum Stores implements PbStoreField {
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
	}
	
	public static final class Builder {
		public static Builder newInstance() { 
			return new Builder(); 
		}
		
		public static Builder copyOf(final PbRestoreOptions source) {
			return new Builder(source);
		}
		
		public static Builder restore(
				final PbStore store,
				final PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			
			return newInstance();
		}
		
		private Builder() {
			
		}
		
		private Builder(final PbRestoreOptions source) {
			PbArguments.checkNotNull(source, "source");
			
		}
			
		public PbRestoreOptions build() {
			return new PbRestoreOptions(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Each call builds a throwaway instance, so every builder hashes to 1.
		 */
		@Override
		public int hashCode() { return build().hashCode(); }
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) { return true; }
			
			if (!(obj instanceof Builder)) { return false; }
			
			final Builder other = (Builder) obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
}
