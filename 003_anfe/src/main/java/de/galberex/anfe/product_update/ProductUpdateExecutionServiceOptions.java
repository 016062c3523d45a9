package de.galberex.anfe.product_update;

import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Duration;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * The ProductUpdateExecutionServiceOptions default values are
 * 		refreshInterval = defined default or disabled
 * 
 * The refresh interval defines how often the service checks if manual fixes are available on the community. Set to empty value to disable refresh.
 */
public final class ProductUpdateExecutionServiceOptions {
	
	/**
	 * 86400 seconds is one day, if Duration.valueOf takes seconds.
	 */
	private static final Optional<Duration> REFRESH_INTERVAL_DEFAULT = Optional.of(Duration.valueOf(86400));
	
	private static final ProductUpdateExecutionServiceOptions DEFAULT_INSTANCE = new ProductUpdateExecutionServiceOptions(Builder.newInstance());
	
	public static ProductUpdateExecutionServiceOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static ProductUpdateExecutionServiceOptions restore(Store store) {
		return Builder.restore(store).build();
	}
	
	public static Optional<Duration> getRefreshIntervalDefault() {
		return REFRESH_INTERVAL_DEFAULT;
	}
	
	/**
	 * Three states: default (not set), set to empty (refresh disabled), or set to a duration.
	 */
	private final Defaultable<Optional<Duration>> refreshInterval;
	
	private ProductUpdateExecutionServiceOptions(Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		refreshInterval = builder.refreshInterval;
	}
	
	public Defaultable<Optional<Duration>> getRefreshInterval() {
		return refreshInterval;
	}
	
	/**
	 * Stores this instance to a new store instance.
	 * 
	 * @param includeDefaults True - default values are explicitly stored to the store; False - default values are omitted.
	 */
	public Store store(boolean includeDefaults) {
		Store.Builder storeBuilder = Store.Builder.newInstance();
		// An unset value is omitted unless includeDefaults is true, in which case the resolved
		// default is written.
		if (refreshInterval.isDefault() == false || includeDefaults) {
			Optional<Duration> value = refreshInterval.orDefault(getRefreshIntervalDefault());
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.REFRESH_INTERVAL.getAddress(), value.get().intValue());
			} else {
				storeBuilder.setValueInt(Values.REFRESH_INTERVAL.getAddress(), -1);
			}
		}
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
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
    	// Differing cached hashes prove inequality without comparing fields; a zero hash means not
    	// yet computed and is skipped.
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
	
	/**
	 * Omits defaults, so an untouched instance prints as an empty store.
	 */
	@Override
	public String toString() {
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
		
		public static Builder restore(Store store) {
	        Arguments.checkNotNull(store, "store");
	        Builder builder = newInstance();
	        Optional<Integer> refreshIntervalInt = store.getValueInt(Values.REFRESH_INTERVAL.getAddress());
	        if (refreshIntervalInt.isPresent()) {
	        	// -1 is the marker written by store for disabled refresh; it is checked before
	        	// conversion to Duration.
	        	if (refreshIntervalInt.get() == -1) {
	        		builder.setRefreshInterval(Defaultable.of(Optional.empty()));
				} else {
		        	// If fromInt yields empty the setting stays default instead of becoming
		        	// disabled.
		        	Optional<Duration> refreshInterval = Duration.fromInt(refreshIntervalInt);
		    		if (refreshInterval.isPresent()) {
		    			builder.setRefreshInterval(refreshInterval);
		    		}
				}
	        }
	        return builder;
		}
		
		/**
		 * Starts as default, not as disabled; only an explicit empty Optional disables refresh.
		 */
		private Defaultable<Optional<Duration>> refreshInterval = Defaultable.getDefault();
		
		private Builder() {
			
		}
		
		private Builder(ProductUpdateExecutionServiceOptions source) {
			Arguments.checkNotNull(source, "source");
			refreshInterval = source.refreshInterval;
		}
		
		public Defaultable<Optional<Duration>> getRefreshInterval() {
			return refreshInterval;
		}
		
		public Builder setRefreshInterval(Defaultable<Optional<Duration>> refreshInterval) {
			Arguments.checkNotNull(refreshInterval, "refreshInterval");
			this.refreshInterval = refreshInterval;
			return this;
		}
		
		public Builder setRefreshInterval(Optional<Duration> refreshInterval) {
			return setRefreshInterval(Defaultable.of(refreshInterval));
		}
		
		public Builder setRefreshInterval(Duration refreshInterval) {
			return setRefreshInterval(Optional.of(refreshInterval));
		}
		
		/**
		 * Each overload wraps its argument one level and delegates to the Defaultable setter.
		 */
		public Builder setRefreshInterval(int refreshInterval) {
			return setRefreshInterval(Duration.valueOf(refreshInterval));
		}
		
		public ProductUpdateExecutionServiceOptions build() {
			return new ProductUpdateExecutionServiceOptions(this);
		}
		
		/**
		 * Stores Builder to a new store instance.
		 * 
		 * @param includeDefaults True - default values are explicitly stored to the store; False - default values are omitted.
		 */
		public Store store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}
		
		// fields are mutable so this builder cannot be used as hash object
		
		@Override
		public int hashCode() {
			// Built anew each call, so the result follows later changes to the builder.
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
	
	private static enum Values implements StoreField {
		REFRESH_INTERVAL("refreshInterval");

		private final StoreAddress address;
		
		private Values(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
