/*
 * Holds the single option of the product update execution service: a refresh interval that can be
 * left at its default, set to a duration, or set to empty to switch refreshing off. A
 * PbDefaultable wraps a PbOptional so that these three states stay distinct. store and
 * Builder.restore translate to and from a PbStore with one int field. They write -1 for explicit
 * empty and omit the field for the default unless includeDefaults is true. Instances are immutable
 * and made through the Builder.
 */
package de.galberex.anfe.product_update;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The ProductUpdateExecutionServiceOptions default values are
 * 		refreshInterval = defined default or disabled
 * 
 * The refresh interval defines how often the service checks if manual fixes are available on the community. Set to empty value to disable refresh.
 */
public final class ProductUpdateExecutionServiceOptions {
	
	/**
	 * The value a default refresh interval resolves to when stored with includeDefaults, also
	 * exposed through getRefreshIntervalDefault.
	 */
	private static final PbOptional<PbDuration> REFRESH_INTERVAL_DEFAULT = PbOptional.of(PbDuration.valueOf(86400));
	
	private static final ProductUpdateExecutionServiceOptions DEFAULT_INSTANCE = new ProductUpdateExecutionServiceOptions(Builder.newInstance());
	
	public static ProductUpdateExecutionServiceOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static ProductUpdateExecutionServiceOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	public static PbOptional<PbDuration> getRefreshIntervalDefault() {
		return REFRESH_INTERVAL_DEFAULT;
	}
	
	private final PbDefaultable<PbOptional<PbDuration>> refreshInterval;
	
	private ProductUpdateExecutionServiceOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		refreshInterval = builder.refreshInterval;
	}
	
	public PbDefaultable<PbOptional<PbDuration>> getRefreshInterval() {
		return refreshInterval;
	}
	
	/**
	 * Stores this instance to a new store instance.
	 * 
	 * @param includeDefaults True - default values are explicitly stored to the store; False - default values are omitted.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Skipped only when the interval is default and includeDefaults is false, so a default
		// instance stored with false yields an empty store. An explicit value equal to the default
		// is still written, because isDefault is false for it.
		if (refreshInterval.isDefault() == false || includeDefaults) {
			// Resolves a default interval to REFRESH_INTERVAL_DEFAULT; an explicitly set interval
			// comes back as set.
			PbOptional<PbDuration> value = refreshInterval.orDefault(getRefreshIntervalDefault());
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.REFRESH_INTERVAL.getAddress(), value.get().intValue());
			} else {
				// -1 marks an explicit empty interval (refresh off), so restore can tell it apart
				// from an absent field, which means default. Example:
				// setRefreshInterval(PbOptional.empty()) stores -1, and restore turns -1 back into
				// PbDefaultable.of(empty).
				storeBuilder.setValueInt(Values.REFRESH_INTERVAL.getAddress(), -1);
			}
		}
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	/**
	 * Lazily filled hash cache, where 0 means not yet computed.
	 */
	private int hash;
	
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + refreshInterval.hashCode();
			hash = result; 
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
    		return true;
    	}
    	if ((obj instanceof ProductUpdateExecutionServiceOptions) == false) {
    		return false; 
    	}
    	final ProductUpdateExecutionServiceOptions other = (ProductUpdateExecutionServiceOptions) obj;
    	// Shortcut: when both hashes are already cached and differ, the objects cannot be equal.
    	// An uncached 0 on either side skips this test.
    	if (hash != 0 
    			&& other.hash != 0 
    			&& hash != other.hash) {
    		return false; 
    	}
    	if (refreshInterval.equals(other.refreshInterval) == false) {
    		return false; 
    	}
    	return true;
	}
	
	@Override
	public String toString() {
		// Uses store(false), so only non-default values show, and a default instance prints as an
		// empty store.
		return store(false).toString();
	}
	
	/**
	 * Builder instance holds instance data of ProductUpdateExecutionServiceOptions.
	 * Builder can be converted to ProductUpdateExecutionServiceOptions via method build().
	 */
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(ProductUpdateExecutionServiceOptions source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
	        PbArguments.checkNotNull(store, "store");
	        Builder builder = newInstance();
	        PbOptional<Integer> refreshIntervalInt = store.getValueInt(Values.REFRESH_INTERVAL.getAddress());
	        if (refreshIntervalInt.isPresent()) {
	        	// -1 is the disabled marker written by store; restoring it sets an explicit empty
	        	// interval instead of leaving the default.
	        	if (refreshIntervalInt.get() == -1) {
	        		builder.setRefreshInterval(PbDefaultable.of(PbOptional.empty()));
				} else {
		        	// Any other int goes through PbDuration.fromInt, and if that yields no
		        	// duration the builder keeps the default interval.
		        	PbOptional<PbDuration> refreshInterval = PbDuration.fromInt(refreshIntervalInt);
		    		if (refreshInterval.isPresent()) {
		    			builder.setRefreshInterval(refreshInterval);
		    		}
				}
	        }
	        return builder;
		}
		
		/**
		 * Starts as default, so a builder that is never set builds an instance that stores nothing
		 * when includeDefaults is false.
		 */
		private PbDefaultable<PbOptional<PbDuration>> refreshInterval = PbDefaultable.getDefault();
		
		private Builder() {
			
		}
		
		private Builder(ProductUpdateExecutionServiceOptions source) {
			PbArguments.checkNotNull(source, "source");
			refreshInterval = source.refreshInterval;
		}
		
		public PbDefaultable<PbOptional<PbDuration>> getRefreshInterval() {
			return refreshInterval;
		}
		
		public Builder setRefreshInterval(PbDefaultable<PbOptional<PbDuration>> refreshInterval) {
			PbArguments.checkNotNull(refreshInterval, "refreshInterval");
			this.refreshInterval = refreshInterval;
			return this;
		}
		
		/**
		 * Each overload wraps its argument one level and delegates upward, ending in the
		 * PbDefaultable setter, so every path marks the interval as explicitly set.
		 */
		public Builder setRefreshInterval(PbOptional<PbDuration> refreshInterval) {
			return setRefreshInterval(PbDefaultable.of(refreshInterval));
		}
		
		public Builder setRefreshInterval(PbDuration refreshInterval) {
			return setRefreshInterval(PbOptional.of(refreshInterval));
		}
		
		public Builder setRefreshInterval(int refreshInterval) {
			return setRefreshInterval(PbDuration.valueOf(refreshInterval));
		}
		
		public ProductUpdateExecutionServiceOptions build() {
			return new ProductUpdateExecutionServiceOptions(this);
		}
		
		/**
		 * Stores Builder to a new store instance.
		 * 
		 * @param includeDefaults True - default values are explicitly stored to the store; False - default values are omitted.
		 */
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}
		
		// fields are mutable so this builder cannot be used as hash object
		
		@Override
		public int hashCode() {
			// Builds a fresh instance on each call, so the result follows the builder's current
			// state.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
	    		return true;
	    	}
			if ((obj instanceof Builder) == false) {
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
	
	/**
	 * Store addresses for scalar values; each address object is made once per constant.
	 */
	private static enum Values implements PbStoreField {
		REFRESH_INTERVAL("refreshInterval");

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
}
