/*
 * Immutable filter value that pairs a directory-object type choice with a filter text, built and
 * copied only through its nested Builder. Instances are written to a PbStore under the two
 * addresses kept in the private Values enum, and read back by starting from the builder defaults
 * and overwriting only the values found in the store. The hash is computed on first use and
 * cached, and equals uses both cached hashes as a quick mismatch test before comparing fields.
 * Builder hashing, equality and text all go through a freshly built instance.
 */
package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AadDirectoryObjectInfoFilter {
	/**
	 * Built from the plain builder defaults, so this shared instance has type ALL and empty filter
	 * text.
	 */
	private final static AadDirectoryObjectInfoFilter NO_FILTER_INSTANCE = new AadDirectoryObjectInfoFilter(Builder.newInstance());
	
	public static final AadDirectoryObjectInfoFilter getNoFilterInstance() {
		return NO_FILTER_INSTANCE;
	}
	
	/**
	 * Never fails on missing values: any absent or unresolved field keeps its default.
	 */
	public static AadDirectoryObjectInfoFilter restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	
	private final AadDirectoryObjectTypeFilter type;
	private final String filterText;
	
	/**
	 * Cache for hashCode, where zero means not yet computed; a value whose computed hash happens
	 * to be zero is simply recomputed on each call with the same result.
	 */
	private int hash;
	
	private AadDirectoryObjectInfoFilter(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.type = builder.type;
		this.filterText = builder.filterText;
	}
	
	public AadDirectoryObjectTypeFilter getType() {
		return type;
	}
	public String getFilterText() {
		return filterText;
	}
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValue(Values.TYPE.getAddress(), type);
		storeBuilder.setValue(Values.FILTER_TEXT.getAddress(), filterText);
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		
		// Both fields are non-null because the builder's setters and defaults never leave them
		// null, so hashCode can be called without null checks.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + type.hashCode();
			result = prime * result + filterText.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof AadDirectoryObjectInfoFilter)) return false;
		
		AadDirectoryObjectInfoFilter other = (AadDirectoryObjectInfoFilter) obj;
		
		// Only when both hashes are already cached and they differ can inequality be decided
		// early; in every other case the fields decide.
		if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
		if (!type.equals(other.type)) return false;
		if (!filterText.equals(other.filterText)) return false;
		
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
		
		public static Builder copyOf(AadDirectoryObjectInfoFilter source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = Builder.newInstance();
			
			// If the type lookup yields an empty optional, the builder keeps its default ALL.
			PbOptional<AadDirectoryObjectTypeFilter> type = AadDirectoryObjectTypeFilter.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent()) builder.setType(type.get());
			
			PbOptional<String> filterText = store.getValue(Values.FILTER_TEXT.getAddress());
			// An absent text leaves the default empty string, so a store holding only a type
			// restores to that type with no text.
			if (filterText.isPresent()) builder.setFilterText(filterText.get());
			
			return builder;
		}
		
		
		
		/**
		 * These defaults make a fresh builder equal to the no-filter instance.
		 */
		private Builder() {
			type = AadDirectoryObjectTypeFilter.ALL;
			filterText = "";
		}
		
		private Builder(AadDirectoryObjectInfoFilter source) {
			PbArguments.checkNotNull(source, "source");
			
			type = source.type;
			filterText = source.filterText;
		}
		
		private AadDirectoryObjectTypeFilter type;
		private String filterText;
		
		public AadDirectoryObjectTypeFilter getType() {
			return type;
		}
		
		public Builder setType(AadDirectoryObjectTypeFilter type) {
			PbArguments.checkNotNull(type, "type");
			
			this.type = type;
			
			return this;
		}
		
		public String getFilterText() {
			return filterText;
		}
		
		public Builder setFilterText(String filterText) {
			PbArguments.checkNotNull(filterText, "filterText");
			
			this.filterText = filterText;
			
			return this;
		}
		
		public AadDirectoryObjectInfoFilter build() {
			return new AadDirectoryObjectInfoFilter(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Builds a new immutable instance on every call, so the builder gets no hash caching and
		 * its hash changes when its fields are changed.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			
			Builder other = (Builder) obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	
	private static enum Values implements PbStoreField {
		TYPE("type"),
		FILTER_TEXT("filterText"),
		;
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		private final PbStoreAddress address;
		
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
