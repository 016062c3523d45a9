/*
 * Holds the usrttelsipreg module info as an immutable value that wraps one PbStore of unknown
 * options. restore copies the entries of a store into a builder and deletes the addresses named by
 * the Values and Stores enums. Neither enum has constants, so the whole store survives as unknown
 * options. store() writes them back by merging into a new store. Instances are made only through
 * the nested Builder, whose hashCode, equals and toString build a fresh info first.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UsrttelsipregModuleInfo {
	/**
	 * Known scalar fields. No constants are declared, so restore removes no values. Any future
	 * constant would need a non-null address string, which is converted to a PbStoreAddress once.
	 */
	public static enum Values implements PbStoreField {
		;
		
		private final PbStoreAddress address;
		
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	
	/**
	 * Known nested stores. This enum is also empty, so restore never calls delStore.
	 */
	public static enum Stores implements PbStoreField {
		;
		
		private final PbStoreAddress address;
		
		
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	
	private final static UsrttelsipregModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();
	
	public static UsrttelsipregModuleInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	
	public static UsrttelsipregModuleInfo restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	/**
	 * Whatever the restored store holds beyond the known fields. Since both enums are empty, that
	 * is the entire store.
	 */
	private final PbStore unknownOptions;
	
	/**
	 * Cache for hashCode. The value 0 stands for not yet computed, so a real hash of 0 is
	 * recomputed each time.
	 */
	private int hash;
	
	
	private UsrttelsipregModuleInfo(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.unknownOptions = builder.unknownOptions;
	}
	
	
	public PbStore getUnknownOptions() {
		return unknownOptions;
	}
	
	
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.merge(unknownOptions, true);
		
		return storeBuilder.build();
	}
	
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	@Override
	public int hashCode() {
		int result = hash;
		
		// Example: an unknownOptions hash of 7 gives 31 * 1 + 7 = 38, which is cached in hash.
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
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof UsrttelsipregModuleInfo)) {
			return false;
		}
		
		final UsrttelsipregModuleInfo other = (UsrttelsipregModuleInfo) obj;
		
		// Differing cached hashes prove inequality, but only if both objects have already computed
		// theirs. Otherwise the store comparison decides.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		
		if (!unknownOptions.equals(other.unknownOptions)) {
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
		
		
		public static Builder copyOf(UsrttelsipregModuleInfo source) {
			return new Builder(source);
		}
		
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			// Deletions act on the builder from store.newBuilder(), not on the caller's store.
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			
			for (UsrttelsipregModuleInfo.Values knownValue : UsrttelsipregModuleInfo.Values.values()) {
				unknownOptionsBuilder.delValue(knownValue.getAddress());
			}
			
			for (UsrttelsipregModuleInfo.Stores knownStore : UsrttelsipregModuleInfo.Stores.values()) {
				unknownOptionsBuilder.delStore(knownStore.getAddress());
			}
			
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			
			return builder;
		}
		
		
		private PbStore unknownOptions;
		
		
		/**
		 * Starts from the empty store, which is the state DEFAULT_INSTANCE holds.
		 */
		private Builder() {
			this.unknownOptions = PbStore.getEmptyInstance();
		}
		
		
		private Builder(UsrttelsipregModuleInfo source) {
			PbArguments.checkNotNull(source, "source");
			
			// The new builder shares the source's PbStore reference; no entries are copied.
			this.unknownOptions = source.unknownOptions;
		}
		
		
		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}
		
		
		public Builder setUnknownOptions(PbStore unknownOptions) {
			// Null is rejected, so a built info always has a non-null store for hashCode, equals
			// and store.
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			
			this.unknownOptions = unknownOptions;
			
			return this;
		}
		
		
		public UsrttelsipregModuleInfo build() {
			return new UsrttelsipregModuleInfo(this);
		}
		
		
		public PbStore store() {
			return build().store();
		}
		
		
		@Override
		public int hashCode() {
			// Each call builds a fresh info, so the value changes whenever the builder's options
			// change.
			return build().hashCode();
		}
		
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			
			if (!(obj instanceof UsrttelsipregModuleInfo.Builder)) {
				return false;
			}
			
			final UsrttelsipregModuleInfo.Builder other = (UsrttelsipregModuleInfo.Builder) obj;
			
			return build().equals(other.build());
		}
		
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
}
