/*
 * Immutable options for the available product updates service: an enabled flag and an optional
 * refresh interval in minutes, each held as either a default or an explicitly set value. The
 * Builder creates these options from nothing, from a copy, or from a PbStore. store writes the
 * fields back out and leaves out any field still at its default unless includeDefaults is set. An
 * explicitly empty refresh interval is written as -1, and restore reads -1 back as an explicit
 * empty value. The hash is computed lazily and cached, and equals compares both fields.
 */
package de.galberex.anfe.product_update;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AvailableProductUpdatesServiceOptions {

	public static AvailableProductUpdatesServiceOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	
	public static AvailableProductUpdatesServiceOptions restore(PbStore store) {	
		return Builder.restore(store).build();
	}
	
	
	public static boolean isEnabledDefault() {
		return true;
	}
	
	
	public static PbOptional<PbIntPositive> getRefreshIntervalMinutesDefault() {
		return REFRESH_INTERVAL_MINUTES_DEFAULT;
	}	
	
	
	/**
	 * 24 * 60 gives 1440 minutes, which is one day.
	 */
	private static final PbOptional<PbIntPositive> REFRESH_INTERVAL_MINUTES_DEFAULT = PbOptional.of(PbIntPositive.valueOf(24 * 60)); // 1 day
	
	/**
	 * Built from a fresh builder, so both fields are marked default instead of holding concrete
	 * values.
	 */
	private static final AvailableProductUpdatesServiceOptions DEFAULT_INSTANCE = new AvailableProductUpdatesServiceOptions(Builder.newInstance());
	
	
	private final PbDefaultable<Boolean> enabled;	
	private final PbDefaultable<PbOptional<PbIntPositive>> refreshIntervalMinutes;
	
	/**
	 * A value of 0 means the hash has not been computed yet; it is filled in by hashCode.
	 */
	private int hash;
	
	
	private AvailableProductUpdatesServiceOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.enabled = builder.enabled;
		this.refreshIntervalMinutes = builder.refreshIntervalMinutes;
	}
	
	
	public PbDefaultable<Boolean> getEnabled() {
		return this.enabled;
	}
	
	
	public PbDefaultable<PbOptional<PbIntPositive>> getRefreshIntervalMinutes() {
		return this.refreshIntervalMinutes;
	}
	
	
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// Defaults are resolved through orDefault before writing. For example, a default enabled
		// flag with includeDefaults set is written as true.
		if(!this.enabled.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled.orDefault(isEnabledDefault()));
		}
		
		if(!this.refreshIntervalMinutes.isDefault() || includeDefaults) {
			PbOptional<PbIntPositive> value = this.refreshIntervalMinutes.orDefault(getRefreshIntervalMinutesDefault());
			// An empty optional stays distinct from a default value: an explicit empty is written
			// as -1, while a default interval with includeDefaults set is written as 1440.
			if(value.isPresent()) {
				storeBuilder.setValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress(), value.get().intValue());
			}
			else {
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
		// The cache is only trusted when it is non-zero, so a computed hash that equals 0 is
		// recomputed on each call.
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
		// When both cached hashes are known and differ, the objects cannot be equal, and the field
		// comparisons are skipped.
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
		// Only explicitly set fields appear, because defaults are left out of store(false).
		return store(false).toString();
	}
	
	
	public static final class Builder {	
		public static Builder newInstance() {
			return new Builder();
		}
		
		
		public static Builder copyOf(AvailableProductUpdatesServiceOptions source) {
			return new Builder(source);
		}
		
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();

			PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
			if(enabled.isPresent()) {
				builder.setEnabled(enabled.get());
			}		
			
			PbOptional<Integer> refreshIntervalMinutesInt = store.getValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress());
			if(refreshIntervalMinutesInt.isPresent()) {
				// -1 restores an explicitly empty interval. Any other value goes through
				// PbIntPositive.fromInt, and when that yields empty, the field stays at its
				// default.
				if(refreshIntervalMinutesInt.get() == -1) {
					builder.setRefreshIntervalMinutes(PbDefaultable.of(PbOptional.empty()));
				}
				else {
					PbOptional<PbIntPositive> refreshIntervalMinutes = PbIntPositive.fromInt(refreshIntervalMinutesInt);
					if(refreshIntervalMinutes.isPresent()) {
						// This calls the PbOptional overload, which wraps the value as explicitly
						// set, not default.
						builder.setRefreshIntervalMinutes(refreshIntervalMinutes);
					}
				}
			}			
			
			return builder;
		}
		
		
		/**
		 * A new builder starts with both fields at their default, matching DEFAULT_INSTANCE.
		 */
		private PbDefaultable<Boolean> enabled = PbDefaultable.getDefault();
		private PbDefaultable<PbOptional<PbIntPositive>> refreshIntervalMinutes = PbDefaultable.getDefault();
		
		
		private Builder() {
			// nothing to do
		}
		
		
		private Builder(AvailableProductUpdatesServiceOptions source) {
			PbArguments.checkNotNull(source, "source");
			
			this.enabled = source.enabled;
			this.refreshIntervalMinutes = source.refreshIntervalMinutes;
		}
		
		
		public PbDefaultable<Boolean> getEnabled() {
			return this.enabled;
		}
		
		
		public Builder setEnabled(PbDefaultable<Boolean> enabled) {
			PbArguments.checkNotNull(enabled, "enabled");
			
			this.enabled = enabled;
			return this;
		}


		public Builder setEnabled(Boolean enabled) {
			return setEnabled(PbDefaultable.of(enabled));
		}


		public Builder setEnabled(boolean enabled) {
			return setEnabled(PbDefaultable.of(enabled));
		}
		
		
		public PbDefaultable<PbOptional<PbIntPositive>> getRefreshIntervalMinutes() {
			return this.refreshIntervalMinutes;
		}
		
		
		public Builder setRefreshIntervalMinutes(PbDefaultable<PbOptional<PbIntPositive>> refreshIntervalMinutes) {
			PbArguments.checkNotNull(refreshIntervalMinutes, "refreshIntervalMinutes");
			
			this.refreshIntervalMinutes = refreshIntervalMinutes;
			return this;
		}


		public Builder setRefreshIntervalMinutes(PbOptional<PbIntPositive> refreshIntervalMinutes) {
			return setRefreshIntervalMinutes(PbDefaultable.of(refreshIntervalMinutes));
		}


		public Builder setRefreshIntervalMinutes(PbIntPositive refreshIntervalMinutes) {
			return setRefreshIntervalMinutes(PbOptional.of(refreshIntervalMinutes));
		}


		public Builder setRefreshIntervalMinutes(int refreshIntervalMinutes) {
			return setRefreshIntervalMinutes(PbIntPositive.valueOf(refreshIntervalMinutes));
		}
		
		
		public AvailableProductUpdatesServiceOptions build() {
			return new AvailableProductUpdatesServiceOptions(this);
		}
		
		
		/**
		 * Each of these builder methods builds a fresh snapshot, so builder equality, hash and
		 * text follow the current field values.
		 */
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}
		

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
	
	
	/**
	 * Store keys under which the two option fields are written and read.
	 */
	private static enum Values implements PbStoreField {
		ENABLED("enabled"),
		REFRESH_INTERVAL_MINUTES("refreshIntervalMinutes");
		
		
		private final PbStoreAddress address;


		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}


		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
