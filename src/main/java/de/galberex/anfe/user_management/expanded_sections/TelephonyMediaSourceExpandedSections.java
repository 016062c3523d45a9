/*
 * Holds five Boolean flags for the sections general, object, settings, replication and unbound
 * settings, as an immutable value built, copied and persisted through a nested Builder. store()
 * writes each flag under its Values key, and restore() rebuilds an instance from those keys via
 * the Builder. Unlike the other flags, settings defaults to true. Setting general on a builder
 * copies its value into all four other flags. Equality and hashing compare the flags by value, and
 * the hash is cached after first use.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class TelephonyMediaSourceExpandedSections {
	
	/**
	 * Default flags are settings true and the other four false; isDefault() compares against this
	 * instance by value.
	 */
	private static final TelephonyMediaSourceExpandedSections DEFAULT_INSTANCE = new TelephonyMediaSourceExpandedSections(Builder.newInstance());
	
	private final Boolean general;
	private final Boolean object;
	private final Boolean settings;
	private final Boolean replication;
	private final Boolean unboundSettings;
	
	/**
	 * Cached hashCode, 0 until first computed; recomputing it yields the same value because the
	 * flags are fixed at construction.
	 */
	private int hash;
	
	public static TelephonyMediaSourceExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * An empty store gives an instance equal to the default, with settings still true.
	 */
	public static TelephonyMediaSourceExpandedSections restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Copies the builder's flags, which start non-null and pass through checkNotNull in every
	 * setter, so equals and hashCode can dereference them.
	 */
	private TelephonyMediaSourceExpandedSections(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		general = builder.general;
		object = builder.object;
		settings = builder.settings;
		replication = builder.replication;
		unboundSettings = builder.unboundSettings;
	}
	
	public Boolean getGeneral() {
		return general;
	}
	
	public Boolean getObject() {
		return object;
	}
	
	public Boolean getSettings() {
		return settings;
	}
	
	public Boolean getReplication() {
		return replication;
	}
	
	public Boolean getUnboundSettings() {
		return unboundSettings;
	}
	
	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}
	
	/**
	 * Writes all five flags under their Values keys, default values included.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + settings.hashCode();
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
		if (!(obj instanceof TelephonyMediaSourceExpandedSections)) {
			return false;
		}
		final TelephonyMediaSourceExpandedSections other = (TelephonyMediaSourceExpandedSections) obj;
		// Cached hashes can only prove inequality, and only once both sides have computed theirs;
		// otherwise every flag is compared.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!general.equals(other.general)) {
			return false;
		}
		if (!object.equals(other.object)) {
			return false;
		}
		if (!settings.equals(other.settings)) {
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
		return store().toString();
	}
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final TelephonyMediaSourceExpandedSections source) {
			return new Builder(source);
		}
		
		/**
		 * general is applied first because setGeneral overwrites every other flag. A store holding
		 * only general=false yields settings false, not the default true, so the result does not
		 * equal the default instance. Adding settings=true to that same store brings settings back
		 * to true, because it is applied after general.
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
			final PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
			if (settings.isPresent()) {
				builder.setSettings(settings.get());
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
		
		private Boolean general = Boolean.valueOf(false);
		private Boolean object = Boolean.valueOf(false);
		/**
		 * The only flag whose default is true; the other four default to false.
		 */
		private Boolean settings = Boolean.valueOf(true);
		private Boolean replication = Boolean.valueOf(false);
		private Boolean unboundSettings = Boolean.valueOf(false);
		
		private Builder() {
		}
		
		private Builder(final TelephonyMediaSourceExpandedSections source) {
			PbArguments.checkNotNull(source, "source");
			general = source.general;
			object = source.object;
			settings = source.settings;
			replication = source.replication;
			unboundSettings = source.unboundSettings;
		}
		
		public Boolean getGeneral() {
			return general;
		}
		
		/**
		 * Overwrites object, settings, replication and unbound settings with the same value.
		 * Passing false therefore also turns the true default of settings into false.
		 */
		public Builder setGeneral(final Boolean general) {
			PbArguments.checkNotNull(general, "general");
			
			this.general = general;
			object = general;
			settings = general;
			replication = general;
			unboundSettings = general;
			
			return this;
		}
		
		public Boolean getObject() {
			return object;
		}
		
		public Builder setObject(final Boolean object) {
			PbArguments.checkNotNull(object, "object");
			
			this.object = object;
			
			return this;
		}
		
		public Boolean getSettings() {
			return settings;
		}
		
		public Builder setSettings(final Boolean settings) {
			PbArguments.checkNotNull(settings, "settings");
			
			this.settings = settings;
			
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
		 * Returns a new immutable instance each call; later setter calls on this builder do not
		 * reach it.
		 */
		public TelephonyMediaSourceExpandedSections build() {
			return new TelephonyMediaSourceExpandedSections(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Builds a new instance on every call, so the value follows the builder's current flags
		 * rather than any cached hash.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		/**
		 * Builders compare by the instances they would build, so two builders reaching the same
		 * flags by different setter sequences are equal.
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
	 * Persisted key names. Stores written earlier are read by these strings, so changing one makes
	 * restore fall back to the default for that flag.
	 */
	private enum Values implements PbStoreField {
		
		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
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
