package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of four Boolean flags, all false in a fresh builder. Every field is non-null
 * because the builder setters reject null and the constructors only copy non-null values.
 */
public class NetworkMappingExpandedSections {

	/**
	 * constant containing default instance
	 */
	private static final NetworkMappingExpandedSections DEFAULT_INSTANCE = new NetworkMappingExpandedSections(Builder.newInstance());

	/**
	 * 
	 * @return default instance
	 */
	public static NetworkMappingExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * restore
	 * 
	 * @param store
	 * 
	 * @return restored instance
	 */
	public static NetworkMappingExpandedSections restore(final PbStore store) {
		// Missing keys keep their builder defaults, so an empty store restores an instance equal
		// to the default instance.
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
	private NetworkMappingExpandedSections(final Builder builder) {
		// Copies the builder's current field values. Later builder changes do not affect this
		// instance.
		super();

		PbArguments.checkNotNull(builder, "builder");

		general = builder.general;
		object = builder.object;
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
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * method for generating store representation
	 * 
	 * @return a store object representing the data of this bean
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// general, object and replication use setValue and unboundSettings uses setValueBool.
		// restore reads all of them with getValueBool, so the stored form must stay a boolean.
		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		// Unboxing depends on the non-null rule.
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
		// The hash is cached lazily, with 0 as the "not yet computed" marker. Recomputing is
		// deterministic, so a real hash of 0 or a race only costs time.
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Each flag contributes 1231 or 1237 through result = 31 * result + flag. With all
			// four false the result is a fixed number, but the order of these lines determines it.
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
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
		} else if (obj instanceof NetworkMappingExpandedSections) {
			final NetworkMappingExpandedSections other = (NetworkMappingExpandedSections) obj;
			// When both hashes are cached and unequal, the instances are unequal. When either hash
			// is 0, only the field comparison decides.
			result = hash != 0 && other.hash != 0 ? hash == other.hash : true;
			result = result && general.equals(other.general);
			result = result && object.equals(other.object);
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
	 * Mutable builder. Its setters reject null so that built instances never hold a null flag.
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
		public static Builder copyOf(final NetworkMappingExpandedSections source) {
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
			// general is restored before the other flags because setGeneral overwrites all of
			// them. The stored values of object, replication and unboundSettings then take effect
			// on top of it.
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

			// These are the defaults for missing keys and for the default instance.
			general = false;
			object = false;
			replication = false;
			unboundSettings = false;
		}

		/**
		 * private constructor
		 * 
		 * @param source
		 *            the bean from which the values are copied, must not be null
		 */
		private Builder(final NetworkMappingExpandedSections source) {
			super();

			PbArguments.checkNotNull(source, "source");

			general = source.general;
			object = source.object;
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
			// This is a cascading setter that also sets object, replication and unboundSettings to
			// this value. Earlier per-flag settings are lost, so call it first.
			PbArguments.checkNotNull(general, "general");

			this.general = general;
			this.object = general;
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
		public NetworkMappingExpandedSections build() {
			// Every call creates a new instance, and Builder hashCode, equals and toString each
			// build one.
			return new NetworkMappingExpandedSections(this);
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
				// Builders are equal when their built instances are equal, which keeps equals
				// consistent with hashCode.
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
	 * Store keys for the flags. The key strings are persisted, so renaming one causes that flag to
	 * be restored as its default.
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
