/*
 * Keeps six immutable Boolean section flags and moves them between this object and a PbStore.
 * Values are set through the nested Builder, whose defaults have settings and test true and the
 * others false. Builder.restore reads whichever keys a store contains, and store writes all six
 * back under the Values keys. Equality and hashing go over every flag, with the hash cached after
 * its first computation. setGeneral on the builder overwrites all other flags, so it has to be
 * called before the individual setters.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class OauthClientExpandedSections {
	/**
	 * Created from a fresh builder and so holds the builder's defaults; isDefault is measured
	 * against it.
	 */
	private final static OauthClientExpandedSections DEFAULT_INSTANCE;

	static {
		DEFAULT_INSTANCE = new OauthClientExpandedSections(Builder.newInstance());
	}

	/**
	 * Get default instance.
	 * 
	 * @return the default instance
	 */
	public static OauthClientExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Gives each flag its store key. Writing and restoring both use these addresses, so a changed
	 * key string no longer matches previously stored data.
	 */
	private enum Values implements PbStoreField {
		GENERAL("general"), OBJECT("object"), SETTINGS("settings"), TEST("test"), REPLICATION("replication"), UNBOUND_SETTINGS("unboundSettings");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private final Boolean general;
	private final Boolean object;
	private final Boolean settings;
	private final Boolean test;
	private final Boolean replication;
	private final Boolean unboundSettings;
	/**
	 * Lazily filled hash cache; 0 stands for not computed, and a real hash of 0 is simply
	 * recomputed each time.
	 */
	private int hash;

	/**
	 * Restore OauthClientExpandedSections instance from a store.
	 * 
	 * @param store
	 *            the store to restore from
	 * @return the restored OauthClientExpandedSections instance
	 */
	public static OauthClientExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * The builder only ever holds non-null values, so these fields are non-null, which lets
	 * equals, hashCode and store call methods on them directly.
	 */
	private OauthClientExpandedSections(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		general = builder.general;
		object = builder.object;
		settings = builder.settings;
		test = builder.test;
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

	public Boolean getTest() {
		return test;
	}

	public Boolean getReplication() {
		return replication;
	}

	public Boolean getUnboundSettings() {
		return unboundSettings;
	}

	/**
	 * Check whether this OauthClientExpandedSections instance is equal to the
	 * default OauthClientExpandedSections instance.
	 * 
	 * @return {@code true} if this instance is the default instance,
	 *         {@code false} otherwise
	 */
	public boolean isDefault() {
		// Value comparison, so any instance whose six flags match the defaults reports true, not
		// just DEFAULT_INSTANCE itself.
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Convert this OauthClientExpandedSections instance to a store.
	 * 
	 * @return the store representation
	 */
	public PbStore store() {
		// All six flags are written even when unchanged from the defaults, so a later restore
		// gives back the same values.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
		storeBuilder.setValue(Values.TEST.getAddress(), test);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings.booleanValue());

		return storeBuilder.build();
	}

	/**
	 * Convert this OauthClientExpandedSections instance to a builder.
	 * 
	 * @return the builder from this instance
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;

		// Standard 31-based combination in field order; for example, a false general (hash 1237)
		// gives 31 * 1 + 1237 = 1268 after the first step, and overflow in later steps wraps
		// silently.
		if (result == 0) {
			final int prime = 31;

			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + settings.hashCode();
			result = prime * result + test.hashCode();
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
		} else if (!(obj instanceof OauthClientExpandedSections)) {
			return false;
		}

		OauthClientExpandedSections other = (OauthClientExpandedSections) obj;

		// Rejects early only when both sides have cached hashes that differ; otherwise every flag
		// is compared.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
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
		if (!test.equals(other.test)) {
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

	/**
	 * Builder for OauthClientExpandedSections instances.
	 */
	public final static class Builder {
		/**
		 * Create a new builder instance.
		 * 
		 * @return the new Builder instance
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Create a builder from {@code source}.
		 * 
		 * @param source
		 *            the origin to build from
		 * @return the new Builder instance
		 */
		public static Builder copyOf(OauthClientExpandedSections source) {
			return new Builder(source);
		}

		/**
		 * Restore builder from {@code store}.
		 * 
		 * @param store
		 *            the store to restore from
		 * @return the restored Builder instance
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Keys absent from the store leave the builder's defaults in place.
			Builder builder = newInstance();
			PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
			PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
			PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
			PbOptional<Boolean> test = store.getValueBool(Values.TEST.getAddress());
			PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
			PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());

			// This check has to stay first: setGeneral resets every other flag, and the later
			// checks put back the explicitly stored ones. For example, general=false with
			// settings=true restores all flags false except settings.
			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}
			if (object.isPresent()) {
				builder.setObject(object.get());
			}
			if (settings.isPresent()) {
				builder.setSettings(settings.get());
			}
			if (test.isPresent()) {
				builder.setTest(test.get());
			}
			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}
			if (unboundSettings.isPresent()) {
				builder.setUnboundSettings(unboundSettings.get());
			}

			return builder;
		}

		/**
		 * Starting values for new builders and hence for DEFAULT_INSTANCE; only settings and test
		 * begin true.
		 */
		private Boolean general = false;
		private Boolean object = false;
		private Boolean settings = true;
		private Boolean test = true;
		private Boolean replication = false;
		private Boolean unboundSettings = false;

		private Builder() {
		}

		private Builder(OauthClientExpandedSections source) {
			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.test = source.test;
			this.replication = source.replication;
			this.unboundSettings = source.unboundSettings;
		}

		public Boolean getGeneral() {
			return general;
		}

		/**
		 * Sets general and copies the same value into all five other flags, overwriting anything
		 * set before.
		 */
		public Builder setGeneral(Boolean general) {
			PbArguments.checkNotNull(general, "general");

			this.general = general;
			this.object = general;
			this.test = general;
			this.settings = general;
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

		public Boolean getTest() {
			return test;
		}

		public Builder setTest(Boolean test) {
			PbArguments.checkNotNull(test, "test");

			this.test = test;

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
		 * Build the OauthClientExpandedSections instance.
		 * 
		 * @return the resulting OauthClientExpandedSections instance
		 */
		public OauthClientExpandedSections build() {
			return new OauthClientExpandedSections(this);
		}

		/**
		 * Convert this Builder to a store.
		 * 
		 * @return the store representation
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Follows the builder's current state by building an instance, so it changes whenever
			// a setter is called.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			}

			Builder other = (Builder) obj;

			// Equality means the two builders would produce equal instances.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
