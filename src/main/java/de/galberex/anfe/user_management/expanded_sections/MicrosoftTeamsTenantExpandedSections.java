package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of five Boolean flags. A fresh builder starts with settings true and the other
 * four false. Every field is non-null because the builder setters reject null and the constructors
 * only copy non-null values.
 */
public class MicrosoftTeamsTenantExpandedSections {

	/**
	 * constant containing default instance
	 */
	private static final MicrosoftTeamsTenantExpandedSections DEFAULT_INSTANCE = new MicrosoftTeamsTenantExpandedSections(Builder.newInstance());

	/**
	 * 
	 * @return default instance
	 */
	public static MicrosoftTeamsTenantExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * restore
	 * 
	 * @param store
	 * 
	 * @return restored instance
	 */
	public static MicrosoftTeamsTenantExpandedSections restore(final PbStore store) {
		// Keys missing from the store keep their builder defaults. An empty store therefore
		// restores an instance equal to the default instance.
		return Builder.restore(store).build();
	}

	/**
	 * general
	 */
	private final Boolean general;

	/**
	 * object
	 */
	private final Boolean object;

	/**
	 * settings
	 */
	private final Boolean settings;

	/**
	 * replication
	 */
	private final Boolean replication;

	/**
	 * unboundSettings
	 */
	private final Boolean unboundSettings;

	/**
	 * hash
	 */
	private int hash;

	/**
	 * private constructor
	 * 
	 * @param builder
	 *            must not be null
	 */
	private MicrosoftTeamsTenantExpandedSections(final Builder builder) {
		// Builder fields are read directly and not through the getters. The new instance keeps
		// whatever the builder holds at this moment, and later builder changes do not affect it.
		super();

		PbArguments.checkNotNull(builder, "builder");

		general = builder.general;
		object = builder.object;
		settings = builder.settings;
		replication = builder.replication;
		unboundSettings = builder.unboundSettings;
	}

	/**
	 * getter for property general
	 * 
	 * @return value of property general
	 */
	public Boolean getGeneral() {
		return general;
	}

	/**
	 * getter for property object
	 * 
	 * @return value of property object
	 */
	public Boolean getObject() {
		return object;
	}

	/**
	 * getter for property settings
	 * 
	 * @return value of property settings
	 */
	public Boolean getSettings() {
		return settings;
	}

	/**
	 * getter for property replication
	 * 
	 * @return value of property replication
	 */
	public Boolean getReplication() {
		return replication;
	}

	/**
	 * getter for property unboundSettings
	 * 
	 * @return value of property unboundSettings
	 */
	public Boolean getUnboundSettings() {
		return unboundSettings;
	}

	/**
	 * checks if is default of default instance
	 * 
	 * @return the specified property is set to its default value
	 */
	public boolean isDefault() {
		// This compares all five flags by value. A cascading setGeneral call can still give a
		// default-equal instance if it is followed by matching per-flag setters.
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * method for generating store representation
	 * 
	 * @return a store object representing the data of this bean
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The first four flags are written with the generic setValue and the last with
		// setValueBool. All five are read back with getValueBool during restore, so each key must
		// stay readable as a boolean.
		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		// Unboxing is possible here because the fields are never null. A null here would throw a
		// NullPointerException.
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings.booleanValue());

		return storeBuilder.build();
	}

	/**
	 * method for generating a builder from the immutable object
	 * 
	 * @return builder for constructing objects based on this object
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash is computed lazily and cached in a non-final field, with 0 meaning "not yet
		// computed". A combination that really hashes to 0 is recomputed on every call, which
		// gives the same result. Concurrent callers may each compute it, but they all store the
		// same value.
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Boolean.hashCode gives 1231 for true and 1237 for false. Field order matters:
			// swapping two lines changes every cached hash, though equality stays the same.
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
		boolean result = false;

		if (this == obj) {
			result = true;
		} else if (obj instanceof MicrosoftTeamsTenantExpandedSections) {
			final MicrosoftTeamsTenantExpandedSections other = (MicrosoftTeamsTenantExpandedSections) obj;
			// This is a shortcut: when both hashes are already cached and differ, the instances
			// cannot be equal. If either hash is still 0, the check is skipped and the field
			// comparison decides.
			result = hash != 0 && other.hash != 0 ? hash == other.hash : true;
			result = result && general.equals(other.general);
			result = result && object.equals(other.object);
			result = result && settings.equals(other.settings);
			result = result && replication.equals(other.replication);
			result = result && unboundSettings.equals(other.unboundSettings);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Mutable counterpart used to create or change instances. Each setter rejects null, so a built
	 * instance never holds a null flag.
	 */
	public static final class Builder {

		/**
		 * creates new builder instance
		 * 
		 * @return builder instance, used for instance generation
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * creates new builder for the specified bean
		 * 
		 * @param source
		 *            used for initializing the builder, must not be null
		 * @return builder instance, used for instance generation
		 */
		public static Builder copyOf(final MicrosoftTeamsTenantExpandedSections source) {
			return new Builder(source);
		}

		/**
		 * restore
		 * 
		 * @param store
		 * 
		 * @return a new builder matching the store representation
		 */
		public static Builder restore(final PbStore store) {
			// Keys are applied in enum order, and general comes first on purpose. setGeneral
			// overwrites every other flag, so the keys restored after it must override its
			// cascade. Restoring general last would wipe the other stored values.
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			{
				final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
				if (general.isPresent()) builder.setGeneral(general.get());
			}
			{
				final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
				if (object.isPresent()) builder.setObject(object.get());
			}
			{
				final PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
				if (settings.isPresent()) builder.setSettings(settings.get());
			}
			{
				final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
				if (replication.isPresent()) builder.setReplication(replication.get());
			}
			{
				final PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
				if (unboundSettings.isPresent()) builder.setUnboundSettings(unboundSettings.get());
			}

			return builder;
		}

		/**
		 * general
		 */
		private Boolean general;

		/**
		 * object
		 */
		private Boolean object;

		/**
		 * settings
		 */
		private Boolean settings;

		/**
		 * replication
		 */
		private Boolean replication;

		/**
		 * unboundSettings
		 */
		private Boolean unboundSettings;

		/**
		 * private constructor
		 */
		private Builder() {
			super();

			// These are the defaults for keys missing on restore and for the default instance.
			// settings is the only flag that starts true.
			general = false;
			object = false;
			settings = true;
			replication = false;
			unboundSettings = false;
		}

		/**
		 * private constructor
		 * 
		 * @param source
		 *            the bean from which the values are copied, must not be null
		 */
		private Builder(final MicrosoftTeamsTenantExpandedSections source) {
			super();

			PbArguments.checkNotNull(source, "source");

			// Boolean values are immutable, so sharing the references with the source instance is
			// enough.
			general = source.general;
			object = source.object;
			settings = source.settings;
			replication = source.replication;
			unboundSettings = source.unboundSettings;
		}

		/**
		 * getter for property general
		 * 
		 * @return value of property general
		 */
		public Boolean getGeneral() {
			return general;
		}

		/**
		 * setter for property general
		 * 
		 * @param general
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setGeneral(Boolean general) {
			// This setter cascades: it sets general and also every other flag to the same value.
			// Call it before the individual setters, or their values are lost. For example,
			// setSettings(true) followed by setGeneral(false) leaves settings false.
			PbArguments.checkNotNull(general, "general");

			this.general = general;
			this.object = general;
			this.settings = general;
			this.replication = general;
			this.unboundSettings = general;

			return this;
		}

		/**
		 * getter for property object
		 * 
		 * @return value of property object
		 */
		public Boolean getObject() {
			return object;
		}

		/**
		 * setter for property object
		 * 
		 * @param object
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setObject(Boolean object) {
			PbArguments.checkNotNull(object, "object");

			this.object = object;

			return this;
		}

		/**
		 * getter for property settings
		 * 
		 * @return value of property settings
		 */
		public Boolean getSettings() {
			return settings;
		}

		/**
		 * setter for property settings
		 * 
		 * @param settings
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setSettings(Boolean settings) {
			PbArguments.checkNotNull(settings, "settings");

			this.settings = settings;

			return this;
		}

		/**
		 * getter for property replication
		 * 
		 * @return value of property replication
		 */
		public Boolean getReplication() {
			return replication;
		}

		/**
		 * setter for property replication
		 * 
		 * @param replication
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setReplication(Boolean replication) {
			PbArguments.checkNotNull(replication, "replication");

			this.replication = replication;

			return this;
		}

		/**
		 * getter for property unboundSettings
		 * 
		 * @return value of property unboundSettings
		 */
		public Boolean getUnboundSettings() {
			return unboundSettings;
		}

		/**
		 * setter for property unboundSettings
		 * 
		 * @param unboundSettings
		 *            must not be null
		 * @return this builder for chaining
		 */
		public Builder setUnboundSettings(Boolean unboundSettings) {
			PbArguments.checkNotNull(unboundSettings, "unboundSettings");

			this.unboundSettings = unboundSettings;

			return this;
		}

		/**
		 * method for building the immutable object
		 * <p>
		 * intermediate or final invalid property values are allowed for this method
		 * 
		 * @return a new immutable object with property values from this builder
		 */
		public MicrosoftTeamsTenantExpandedSections build() {
			// Each call creates a new instance with its own empty hash cache. Builder hashCode,
			// equals and toString all build first, so they cost one allocation per call.
			return new MicrosoftTeamsTenantExpandedSections(this);
		}

		/**
		 * method for generating store representation of this builder
		 * 
		 * @return a store object representing the data of this builder
		 */
		public PbStore store() {
			return build().store();
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			boolean result = false;

			if (this == obj) {
				result = true;
			} else if (obj instanceof Builder) {
				final Builder other = (Builder) obj;
				// Two builders are equal when the instances they would build are equal. This keeps
				// equals consistent with hashCode, which also uses the built instance.
				result = build().equals(other.build());
			}

			return result;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Maps each flag to its store key. The key strings are the persisted format: renaming one
	 * makes restore ignore stored values under the old key, and that flag falls back to its
	 * default.
	 */
	private static enum Values implements PbStoreField {

		GENERAL("general"),

		OBJECT("object"),

		SETTINGS("settings"),

		REPLICATION("replication"),

		UNBOUND_SETTINGS("unboundSettings");

		/** address */
		private final PbStoreAddress address;

		/**
		 * private constructor
		 * 
		 * @param address
		 *            address, must not be null
		 */
		private Values(final String address) {

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * storeAddress getter
		 * 
		 * @return address
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
