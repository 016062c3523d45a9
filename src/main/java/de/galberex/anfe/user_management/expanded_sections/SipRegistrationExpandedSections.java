/*
 * Holds an immutable set of six on/off flags for sections. The flags are assembled in the nested
 * Builder and converted to and from a PbStore keyed by the addresses in the Values enum. restore
 * starts from the builder defaults (settings on, the rest off) and overrides only the flags the
 * store contains. build() then copies the builder fields into the final object. Equality and
 * hashing cover all six flags, and the hash is computed lazily and cached. Setting the general
 * flag overwrites every other flag, so the order in which setters run changes the result.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SipRegistrationExpandedSections {
	/**
	 * Built from a fresh builder, so settings is true and every other flag is false; isDefault
	 * compares against this instance.
	 */
	private static final SipRegistrationExpandedSections DEFAULT_INSTANCE = new SipRegistrationExpandedSections(
			Builder.newInstance());

	public static SipRegistrationExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * A key the store lacks keeps the builder default for that flag rather than failing.
	 */
	public static SipRegistrationExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}


	/**
	 * The flags are never null: builder defaults are non-null, each setter rejects null, and
	 * copying takes values from an already built instance. hashCode and equals depend on this.
	 */
	private final Boolean general;
	private final Boolean object;
	private final Boolean settings;
	private final Boolean authentication;
	private final Boolean replication;
	private final Boolean unboundSettings;


	/**
	 * Not final because hashCode fills it in lazily. Zero means not yet computed, so an instance
	 * whose hash works out to 0 recomputes it on every call.
	 */
	private int hash;

	private SipRegistrationExpandedSections(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		general = builder.general;
		object = builder.object;
		settings = builder.settings;
		authentication = builder.authentication;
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
	public Boolean getAuthentication() {
		return authentication;
	}
	public Boolean getReplication() {
		return replication;
	}
	public Boolean getUnboundSettings() {
		return unboundSettings;
	}

	/**
	 * True only when settings is true and the other five flags are false, whatever path built the
	 * instance.
	 */
	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Each flag is written under its enum address; toString prints this store.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
		storeBuilder.setValue(Values.AUTHENTICATION.getAddress(), authentication);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);
		return storeBuilder.build();
	}


	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Worked example for the default instance: Boolean.FALSE hashes to 1237 and TRUE to 1231.
		// The first step gives 31*1+1237 = 1268, and each later flag folds in the same way.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + settings.hashCode();
			result = prime * result + authentication.hashCode();
			result = prime * result + replication.hashCode();
			result = prime * result + unboundSettings.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SipRegistrationExpandedSections)) {
			return false;
		}
		SipRegistrationExpandedSections other = (SipRegistrationExpandedSections) obj;
		// Differing cached hashes mean the instances cannot be equal
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		// Because no field is ever null, calling equals on these values cannot throw.
		if (!general.equals(other.general)) {
			return false;
		}
		if (!object.equals(other.object)) {
			return false;
		}
		if (!settings.equals(other.settings)) {
			return false;
		}
		if (!authentication.equals(other.authentication)) {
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
	public String toString(){
		return store().toString();
	}


	/**
	 * Mutable counterpart of the outer class. Its setters return the builder so calls can be
	 * chained.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(SipRegistrationExpandedSections source) {
			return new Builder(source);
		}

		/**
		 * general is read first on purpose. setGeneral overwrites every flag, so a later specific
		 * key can still override it. For example, a store with general=false and settings=true
		 * ends with settings true and the other five false.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<Boolean> general  = store.getValueBool(Values.GENERAL.getAddress());
			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}
			PbOptional<Boolean> object  = store.getValueBool(Values.OBJECT.getAddress());
			if (object.isPresent()) {
				builder.setObject(object.get());
			}
			PbOptional<Boolean> settings  = store.getValueBool(Values.SETTINGS.getAddress());
			if (settings.isPresent()) {
				builder.setSettings(settings.get());
			}
			PbOptional<Boolean> authentication  = store.getValueBool(Values.AUTHENTICATION.getAddress());
			if (authentication.isPresent()) {
				builder.setAuthentication(authentication.get());
			}
			PbOptional<Boolean> replication  = store.getValueBool(Values.REPLICATION.getAddress());
			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}
			PbOptional<Boolean> unboundSettings  = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
			if (unboundSettings.isPresent()) {
				builder.setUnboundSettings(unboundSettings.get());
			}


			return builder;
		}


		private Boolean general;
		private Boolean object;
		private Boolean settings;
		private Boolean authentication;
		private Boolean replication;
		private Boolean unboundSettings;

		/**
		 * These defaults decide both the default instance and any flag that restore finds absent.
		 */
		private Builder() {
			general = false;
			object = false;
			settings = true;
			authentication = false;
			replication = false;
			unboundSettings = false;

		}

		/**
		 * Starts from an existing instance's values so changes can be made without touching the
		 * source, which stays immutable.
		 */
		private Builder(SipRegistrationExpandedSections source) {
			PbArguments.checkNotNull(source, "source");
			general = source.general;
			object = source.object;
			settings = source.settings;
			authentication = source.authentication;
			replication = source.replication;
			unboundSettings = source.unboundSettings;

		}

		public Boolean getGeneral() {
			return general;
		}
		/**
		 * Call this before any individual setter; calling it afterwards discards their values.
		 */
		public Builder setGeneral(Boolean general) {
			PbArguments.checkNotNull(general, "general");
			// The general flag is applied to every section
			this.general = general;
			this.object = general;
			this.settings = general;
			this.authentication = general;
			this.replication = general;
			this.unboundSettings = general;

			return this;
		}
		public Boolean getObject() {
			return object;
		}
		public Builder setObject(Boolean object) {
			PbArguments.checkNotNull(object, "object");
			this.object = object;

			return this;
		}
		public Boolean getSettings() {
			return settings;
		}
		public Builder setSettings(Boolean settings) {
			PbArguments.checkNotNull(settings, "settings");
			this.settings = settings;

			return this;
		}
		public Boolean getAuthentication() {
			return authentication;
		}
		public Builder setAuthentication(Boolean authentication) {
			PbArguments.checkNotNull(authentication, "authentication");
			this.authentication = authentication;

			return this;
		}
		public Boolean getReplication() {
			return replication;
		}
		public Builder setReplication(Boolean replication) {
			PbArguments.checkNotNull(replication, "replication");
			this.replication = replication;

			return this;
		}
		public Boolean getUnboundSettings() {
			return unboundSettings;
		}
		public Builder setUnboundSettings(Boolean unboundSettings) {
			PbArguments.checkNotNull(unboundSettings, "unboundSettings");
			this.unboundSettings = unboundSettings;

			return this;
		}


		/**
		 * Each call yields a new instance. Later builder changes do not affect instances already
		 * built.
		 */
		public SipRegistrationExpandedSections build() {
			return new SipRegistrationExpandedSections(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a fresh instance on every call, so the result follows later changes. A builder
		 * used as a hash key must not be modified while stored.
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
			if (!(obj instanceof Builder)) {
				return false;
			}

			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString(){
			return build().toString();
		}
	}

	/**
	 * Each constant's string becomes the key under which store writes and restore reads a flag.
	 * Renaming one means stores written under the old key no longer restore that flag.
	 */
	private static enum Values implements PbStoreField {
		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		AUTHENTICATION("authentication"),
		REPLICATION("replication"),
		UNBOUND_SETTINGS("unboundSettings")
		;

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
