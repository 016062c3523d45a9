/*
 * Holds eight Boolean flags for the sections general, object, master/slave flow, slave/master
 * flow, media forwarding, additional settings, replication and unbound settings, as an immutable
 * value. Values are built, copied and persisted through a nested Builder. Instances come only from
 * Builder.build(), which copies the builder's current flags. store() writes each flag under a
 * fixed key from the Values enum, and restore() reads them back through a fresh Builder. Setting
 * the general flag on a builder overwrites all seven other flags, so the order of setter calls
 * matters. Equality and hashing compare all eight flags by value, and the hash is cached after its
 * first computation.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class TelephonyForwardingExpandedSections {
	
	/**
	 * Built from a fresh builder, so every flag is false; isDefault() compares against this by
	 * value, not by identity.
	 */
	private static final TelephonyForwardingExpandedSections DEFAULT_INSTANCE = new TelephonyForwardingExpandedSections(Builder.newInstance());
	
	/**
	 * None of these flags is null: builder fields start as false and every setter passes its
	 * argument through checkNotNull. equals and hashCode call methods on the fields directly and
	 * depend on that.
	 */
	private final Boolean general;
	private final Boolean object;
	private final Boolean masterSlaveFlow;
	private final Boolean slaveMasterFlow;
	private final Boolean mediaForwarding;
	private final Boolean additionalSettings;
	private final Boolean replication;
	private final Boolean unboundSettings;
	
	/**
	 * Lazily cached hashCode result, where 0 means not yet computed. The flags never change after
	 * construction, so a thread that still sees 0 only recomputes the same value.
	 */
	private int hash;
	
	public static TelephonyForwardingExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Keys missing from the store keep their builder defaults, so an empty store restores an
	 * instance equal to the default one.
	 */
	public static TelephonyForwardingExpandedSections restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Reached only from Builder.build() and the default instance. It copies the builder's flags,
	 * so later setter calls on that builder do not affect this instance.
	 */
	private TelephonyForwardingExpandedSections(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		general = builder.general;
		object = builder.object;
		masterSlaveFlow = builder.masterSlaveFlow;
		slaveMasterFlow = builder.slaveMasterFlow;
		mediaForwarding = builder.mediaForwarding;
		additionalSettings = builder.additionalSettings;
		replication = builder.replication;
		unboundSettings = builder.unboundSettings;
	}
	
	public Boolean getGeneral() {
		return general;
	}
	
	public Boolean getObject() {
		return object;
	}
	
	public Boolean getMasterSlaveFlow() {
		return masterSlaveFlow;
	}
	
	public Boolean getSlaveMasterFlow() {
		return slaveMasterFlow;
	}
	
	public Boolean getMediaForwarding() {
		return mediaForwarding;
	}
	
	public Boolean getAdditionalSettings() {
		return additionalSettings;
	}
	
	public Boolean getReplication() {
		return replication;
	}
	
	public Boolean getUnboundSettings() {
		return unboundSettings;
	}
	
	/**
	 * Value comparison, so any instance whose eight flags are all false counts as default, not
	 * just the shared default object.
	 */
	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}
	
	/**
	 * Writes all eight flags under their Values keys, including flags still at their default
	 * value; restore() reads the same keys back.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.MASTER_SLACE_FLOW.getAddress(), masterSlaveFlow);
		storeBuilder.setValue(Values.SLAVE_MASTER_FLOW.getAddress(), slaveMasterFlow);
		storeBuilder.setValue(Values.MEDIA_FORWARDING.getAddress(), mediaForwarding);
		storeBuilder.setValue(Values.ADDITIONAL_SETTINGS.getAddress(), additionalSettings);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);
		return storeBuilder.build();
	}
	
	/**
	 * The returned builder starts with this instance's flags; changing it and calling build()
	 * gives a new instance and leaves this one untouched.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Combines the flags in field order, the same order equals checks them. If the combined
		// result happens to be 0, it is recomputed on every call instead of being served from the
		// cache.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + masterSlaveFlow.hashCode();
			result = prime * result + slaveMasterFlow.hashCode();
			result = prime * result + mediaForwarding.hashCode();
			result = prime * result + additionalSettings.hashCode();
			result = prime * result + replication.hashCode();
			result = prime * result + unboundSettings.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelephonyForwardingExpandedSections)) {
			return false;
		}
		final TelephonyForwardingExpandedSections other = (TelephonyForwardingExpandedSections) obj;
		// Shortcut used only when both hashes are already cached: differing hashes prove the
		// values differ. Equal or uncached hashes fall through to the field-by-field checks.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!general.equals(other.general)) {
			return false;
		}
		if (!object.equals(other.object)) {
			return false;
		}
		if (!masterSlaveFlow.equals(other.masterSlaveFlow)) {
			return false;
		}
		if (!slaveMasterFlow.equals(other.slaveMasterFlow)) {
			return false;
		}
		if (!mediaForwarding.equals(other.mediaForwarding)) {
			return false;
		}
		if (!additionalSettings.equals(other.additionalSettings)) {
			return false;
		}
		if (!replication.equals(other.replication)) {
			return false;
		}
		if (!unboundSettings.equals(other.unboundSettings)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Delegates to the PbStore produced by store(), so each call builds a new store first.
		return store().toString();
	}
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final TelephonyForwardingExpandedSections source) {
			return new Builder(source);
		}
		
		/**
		 * Starts from defaults and applies keys in a fixed order, general first, because
		 * setGeneral overwrites every other flag. For example, a store holding general=true and
		 * replication=false yields all flags true except replication. If general were applied
		 * last, replication would come back true.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}
			final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
			if (object.isPresent()) {
				builder.setObject(object.get());
			}
			final PbOptional<Boolean> masterSlaveFlow = store.getValueBool(Values.MASTER_SLACE_FLOW.getAddress());
			if (masterSlaveFlow.isPresent()) {
				builder.setMasterSlaveFlow(masterSlaveFlow.get());
			}
			final PbOptional<Boolean> slaveMasterFlow = store.getValueBool(Values.SLAVE_MASTER_FLOW.getAddress());
			if (slaveMasterFlow.isPresent()) {
				builder.setSlaveMasterFlow(slaveMasterFlow.get());
			}
			final PbOptional<Boolean> mediaForwarding = store.getValueBool(Values.MEDIA_FORWARDING.getAddress());
			if (mediaForwarding.isPresent()) {
				builder.setMediaForwarding(mediaForwarding.get());
			}
			final PbOptional<Boolean> additionalSettings = store.getValueBool(Values.ADDITIONAL_SETTINGS.getAddress());
			if (additionalSettings.isPresent()) {
				builder.setAdditionalSettings(additionalSettings.get());
			}
			final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}
			final PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
			if (unboundSettings.isPresent()) {
				builder.setUnboundSettings(unboundSettings.get());
			}
			return builder;
		}
		
		/**
		 * A new builder starts with all eight flags false, which is exactly the state of the
		 * default instance.
		 */
		private Boolean general = Boolean.valueOf(false);
		private Boolean object = Boolean.valueOf(false);
		private Boolean masterSlaveFlow = Boolean.valueOf(false);
		private Boolean slaveMasterFlow = Boolean.valueOf(false);
		private Boolean mediaForwarding = Boolean.valueOf(false);
		private Boolean additionalSettings = Boolean.valueOf(false);
		private Boolean replication = Boolean.valueOf(false);
		private Boolean unboundSettings = Boolean.valueOf(false);
		
		private Builder() {
		}
		
		private Builder(final TelephonyForwardingExpandedSections source) {
			PbArguments.checkNotNull(source, "source");
			general = source.general;
			object = source.object;
			masterSlaveFlow = source.masterSlaveFlow;
			slaveMasterFlow = source.slaveMasterFlow;
			mediaForwarding = source.mediaForwarding;
			additionalSettings = source.additionalSettings;
			replication = source.replication;
			unboundSettings = source.unboundSettings;
		}
		
		public Boolean getGeneral() {
			return general;
		}
		
		/**
		 * Cascades: sets general and copies the same value into all seven other flags, discarding
		 * whatever they held. To get mixed values, call this first and set the individual flags
		 * afterwards.
		 */
		public Builder setGeneral(final Boolean general) {
			PbArguments.checkNotNull(general, "general");
			
			this.general = general;
			object = general;
			masterSlaveFlow = general;
			slaveMasterFlow = general;
			mediaForwarding = general;
			additionalSettings = general;
			replication = general;
			unboundSettings = general;
			
			return this;
		}
		
		public Boolean getObject() {
			return object;
		}
		
		/**
		 * Changes only this flag, unlike setGeneral; the remaining individual setters behave the
		 * same way for their own flag.
		 */
		public Builder setObject(final Boolean object) {
			PbArguments.checkNotNull(object, "object");
			
			this.object = object;
			
			return this;
		}
		
		public Boolean getMasterSlaveFlow() {
			return masterSlaveFlow;
		}
		
		public Builder setMasterSlaveFlow(final Boolean masterSlaveFlow) {
			PbArguments.checkNotNull(masterSlaveFlow, "masterSlaveFlow");
			
			this.masterSlaveFlow = masterSlaveFlow;
			
			return this;
		}
		
		public Boolean getSlaveMasterFlow() {
			return slaveMasterFlow;
		}
		
		public Builder setSlaveMasterFlow(final Boolean slaveMasterFlow) {
			PbArguments.checkNotNull(slaveMasterFlow, "slaveMasterFlow");
			
			this.slaveMasterFlow = slaveMasterFlow;
			
			return this;
		}
		
		public Boolean getMediaForwarding() {
			return mediaForwarding;
		}
		
		public Builder setMediaForwarding(final Boolean mediaForwarding) {
			PbArguments.checkNotNull(mediaForwarding, "mediaForwarding");
			
			this.mediaForwarding = mediaForwarding;
			
			return this;
		}
		
		public Boolean getAdditionalSettings() {
			return additionalSettings;
		}
		
		public Builder setAdditionalSettings(final Boolean additionalSettings) {
			PbArguments.checkNotNull(additionalSettings, "additionalSettings");
			
			this.additionalSettings = additionalSettings;
			
			return this;
		}
		
		public Boolean getReplication() {
			return replication;
		}
		
		public Builder setReplication(final Boolean replication) {
			PbArguments.checkNotNull(replication, "replication");
			
			this.replication = replication;
			
			return this;
		}
		
		public Boolean getUnboundSettings() {
			return unboundSettings;
		}
		
		public Builder setUnboundSettings(final Boolean unboundSettings) {
			PbArguments.checkNotNull(unboundSettings, "unboundSettings");
			
			this.unboundSettings = unboundSettings;
			
			return this;
		}
		
		/**
		 * Each call returns a new immutable instance from the current flags, and the builder stays
		 * usable for further changes.
		 */
		public TelephonyForwardingExpandedSections build() {
			return new TelephonyForwardingExpandedSections(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Builds a throwaway instance on every call, so the result follows the current flags and
		 * changes whenever a setter is called. A builder held as a key in a hash-based collection
		 * must not be changed.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		/**
		 * Two builders are equal when they would build equal instances; a builder is never equal
		 * to a built instance, because of the type check.
		 */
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
	
	/**
	 * Maps each flag to its persisted key. Only the string passed to each constant is written to
	 * and read from stores. Renaming a constant has no effect on stored data, but changing a
	 * string makes restore fall back to the default for values stored under the old key.
	 */
	private enum Values implements PbStoreField {
		
		GENERAL("general"),
		OBJECT("object"),
		MASTER_SLACE_FLOW("masterSlaveFlow"),
		SLAVE_MASTER_FLOW("slaveMasterFlow"),
		MEDIA_FORWARDING("mediaForwarding"),
		ADDITIONAL_SETTINGS("additionalSettings"),
		REPLICATION("replication"),
		UNBOUND_SETTINGS("unboundSettings");
		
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
	
}
