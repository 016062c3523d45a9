package de.galberex.anfe.product_update;

import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Increment;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable options for the available product updates service. Each field is Defaultable, so a
 * value left at its default can be told apart from one set explicitly to the same value.
 */
public final class AvailableProductUpdatesServiceOptions {

	public static AvailableProductUpdatesServiceOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	
	public static AvailableProductUpdatesServiceOptions restore(Store store) {	
		return Builder.restore(store).build();
	}
	
	
	public static boolean isEnabledDefault() {
		return true;
	}
	
	
	public static Optional<Increment> getRefreshIntervalMinutesDefault() {
		return REFRESH_INTERVAL_MINUTES_DEFAULT;
	}	
	
	
	/**
	 * 24 * 60 = 1440 minutes, which is one day.
	 */
	private static final Optional<Increment> REFRESH_INTERVAL_MINUTES_DEFAULT = Optional.of(Increment.valueOf(24 * 60)); // 1 day
	
	private static final AvailableProductUpdatesServiceOptions DEFAULT_INSTANCE = new AvailableProductUpdatesServiceOptions(Builder.newInstance());
	
	
	private final Defaultable<Boolean> enabled;	
	private final Defaultable<Optional<Increment>> refreshIntervalMinutes;
	
	/**
	 * Cached hash code; 0 means not computed yet. A hash that really is 0 is just recomputed on
	 * every call.
	 */
	private int hash;
	
	
	private AvailableProductUpdatesServiceOptions(Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		
		this.enabled = builder.enabled;
		this.refreshIntervalMinutes = builder.refreshIntervalMinutes;
	}
	
	
	public Defaultable<Boolean> getEnabled() {
		return this.enabled;
	}
	
	
	public Defaultable<Optional<Increment>> getRefreshIntervalMinutes() {
		return this.refreshIntervalMinutes;
	}
	
	
	public Store store(boolean includeDefaults) {
		Store.Builder storeBuilder = Store.Builder.newInstance();
		
		// Unless includeDefaults is true, only explicitly set fields are written, so a restored
		// store keeps default fields as defaults.
		if(!this.enabled.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled.orDefault(isEnabledDefault()));
		}
		
		if(!this.refreshIntervalMinutes.isDefault() || includeDefaults) {
			Optional<Increment> value = this.refreshIntervalMinutes.orDefault(getRefreshIntervalMinutesDefault());
			if(value.isPresent()) {
				storeBuilder.setValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress(), value.get().intValue());
			}
			else {
				// An empty interval is written as -1, because the store has no int value that
				// stands for empty; restore maps -1 back to an explicit empty value.
				storeBuilder.setValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress(), -1);
			}
		}

		return storeBuilder.build();		
	}
	
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}


	@Override
	public int hashCode() {
		int prime = 31;
		
		int result = this.hash;
		if (result == 0) {
			result = 1;			
			result = prime * result + this.enabled.hashCode();
			result = prime * result + this.refreshIntervalMinutes.hashCode();
		
			this.hash = result;
		}

		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		else if(!(obj instanceof AvailableProductUpdatesServiceOptions)) {
			return false;
		}
		
		AvailableProductUpdatesServiceOptions other = (AvailableProductUpdatesServiceOptions) obj;
		// Both hashes are compared only when both are cached; they are a quick way to rule out
		// equality, and a match still goes on to the field comparison.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
	
		if(!this.enabled.equals(other.enabled)) {
			return false;
		}	
		else if(!this.refreshIntervalMinutes.equals(other.refreshIntervalMinutes)) {
			return false;
		}
		
		return true;
	}


	@Override
	public String toString() {	
		return store(false).toString();
	}
	
	
	public static final class Builder {	
		public static Builder newInstance() {
			return new Builder();
		}
		
		
		public static Builder copyOf(AvailableProductUpdatesServiceOptions source) {
			return new Builder(source);
		}
		
		
		public static Builder restore(Store store) {
			Arguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();

			Optional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
			if(enabled.isPresent()) {
				builder.setEnabled(enabled.get());
			}		
			
			Optional<Integer> refreshIntervalMinutesInt = store.getValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress());
			if(refreshIntervalMinutesInt.isPresent()) {
				// -1 marks an explicitly empty interval, the opposite of an absent key, which
				// leaves the interval at its default.
				if(refreshIntervalMinutesInt.get() == -1) {
					builder.setRefreshIntervalMinutes(Defaultable.of(Optional.empty()));
				}
				else {
					// Integers that Increment.fromInt does not accept are ignored, so the interval
					// stays at its default.
					Optional<Increment> refreshIntervalMinutes = Increment.fromInt(refreshIntervalMinutesInt);
					if(refreshIntervalMinutes.isPresent()) {
						builder.setRefreshIntervalMinutes(refreshIntervalMinutes);
					}
				}
			}			
			
			return builder;
		}
		
		
		private Defaultable<Boolean> enabled = Defaultable.getDefault();
		private Defaultable<Optional<Increment>> refreshIntervalMinutes = Defaultable.getDefault();
		
		
		private Builder() {
			// nothing to do
		}
		
		
		private Builder(AvailableProductUpdatesServiceOptions source) {
			Arguments.checkNotNull(source, "source");
			
			this.enabled = source.enabled;
			this.refreshIntervalMinutes = source.refreshIntervalMinutes;
		}
		
		
		public Defaultable<Boolean> getEnabled() {
			return this.enabled;
		}
		
		
		public Builder setEnabled(Defaultable<Boolean> enabled) {
			Arguments.checkNotNull(enabled, "enabled");
			
			this.enabled = enabled;
			return this;
		}


		public Builder setEnabled(Boolean enabled) {
			return setEnabled(Defaultable.of(enabled));
		}


		public Builder setEnabled(boolean enabled) {
			return setEnabled(Defaultable.of(enabled));
		}
		
		
		public Defaultable<Optional<Increment>> getRefreshIntervalMinutes() {
			return this.refreshIntervalMinutes;
		}
		
		
		public Builder setRefreshIntervalMinutes(Defaultable<Optional<Increment>> refreshIntervalMinutes) {
			Arguments.checkNotNull(refreshIntervalMinutes, "refreshIntervalMinutes");
			
			this.refreshIntervalMinutes = refreshIntervalMinutes;
			return this;
		}


		public Builder setRefreshIntervalMinutes(Optional<Increment> refreshIntervalMinutes) {
			return setRefreshIntervalMinutes(Defaultable.of(refreshIntervalMinutes));
		}


		public Builder setRefreshIntervalMinutes(Increment refreshIntervalMinutes) {
			return setRefreshIntervalMinutes(Optional.of(refreshIntervalMinutes));
		}


		public Builder setRefreshIntervalMinutes(int refreshIntervalMinutes) {
			return setRefreshIntervalMinutes(Increment.valueOf(refreshIntervalMinutes));
		}
		
		
		public AvailableProductUpdatesServiceOptions build() {
			return new AvailableProductUpdatesServiceOptions(this);
		}
		
		
		public Store store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}
		

		/**
		 * Builder equality and hashing go through build(), so two builders are equal exactly when
		 * the options they would build are equal.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}


		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			else if(!(obj instanceof Builder)) {
				return false;
			}
			
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}


		@Override
		public String toString() {	
			return build().toString();
		}
	}
	
	
	private static enum Values implements StoreField {
		ENABLED("enabled"),
		REFRESH_INTERVAL_MINUTES("refreshIntervalMinutes");
		
		
		private final StoreAddress address;


		private Values(String address) {
			Arguments.checkNotNull(address, "address");
			
			this.address = StoreAddress.newInstance(address);
		}


		@Override
		public StoreAddress getAddress() {
			return this.address;
		}
	}
}
