/*
 * Holds an immutable set of seven Boolean section flags and converts them to and from a PbStore.
 * Instances can only be created through the nested Builder. The Builder starts from fixed
 * defaults: settings and connection are true, and the rest are false. Builder.restore copies each
 * key found in a store into a fresh builder, and store writes every flag back under the same keys,
 * which the Values enum names. Equality, hashing and isDefault compare all seven flags, and the
 * hash is computed lazily and cached. Calling setGeneral on the builder overwrites every other
 * flag, so the order of setter calls matters.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NumberValidationRouteSupervisionExpandedSections {
	/**
	 * Built once from an untouched builder, so it carries exactly the builder's field defaults;
	 * isDefault compares against it.
	 */
	private final static NumberValidationRouteSupervisionExpandedSections DEFAULT_INSTANCE;

	static {
		DEFAULT_INSTANCE = new NumberValidationRouteSupervisionExpandedSections(Builder.newInstance());
	}

	/**
	 * Get default instance.
	 * 
	 * @return the default instance
	 */
	public static NumberValidationRouteSupervisionExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Maps each flag to the store key it is written under and read from. Both store and
	 * Builder.restore go through these addresses, so changing a key string changes the stored
	 * format in both directions.
	 */
	private enum Values implements PbStoreField {
		GENERAL("general"), OBJECT("object"), SETTINGS("settings"), TEST("test"), CONNECTION("connection"), REPLICATION("replication"), UNBOUND_SETTINGS("unboundSettings");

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
	private final Boolean connection;
	private final Boolean test;
	private final Boolean replication;
	private final Boolean unboundSettings;
	/**
	 * Cached hash code, where 0 means not yet computed. A set whose real hash is 0 is therefore
	 * recomputed on every call. It is not final because hashCode fills it in lazily.
	 */
	private int hash;

	/**
	 * Restore NumberValidationRouteSupervisionExpandedSections instance from a
	 * store.
	 * 
	 * @param store
	 *            the store to restore from
	 * @return the restored NumberValidationRouteSupervisionExpandedSections
	 *         instance
	 */
	public static NumberValidationRouteSupervisionExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Every builder setter rejects null and all builder defaults are non-null, so none of these
	 * fields is ever null; equals, hashCode and store rely on that.
	 */
	private NumberValidationRouteSupervisionExpandedSections(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		general = builder.general;
		object = builder.object;
		settings = builder.settings;
		test = builder.test;
		connection = builder.connection;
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

	public Boolean getConnection() {
		return connection;
	}

	public Boolean getReplication() {
		return replication;
	}

	public Boolean getUnboundSettings() {
		return unboundSettings;
	}

	/**
	 * Check whether this NumberValidationRouteSupervisionExpandedSections
	 * instance is equal to the default NumberValidationRouteSupervisionExpandedSections instance.
	 * 
	 * @return {@code true} if this instance is the default instance,
	 *         {@code false} otherwise
	 */
	public boolean isDefault() {
		// Compares by value, not identity, so a restored or rebuilt instance holding the default
		// flags also counts as default.
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Convert this NumberValidationRouteSupervisionExpandedSections instance to a store.
	 * 
	 * @return the store representation
	 */
	public PbStore store() {
		// Every flag is written, including those still at their default, so restoring this store
		// reproduces exactly these seven values.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
		storeBuilder.setValue(Values.TEST.getAddress(), test);
		storeBuilder.setValue(Values.CONNECTION.getAddress(), connection);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		// Unboxing is safe here only because the builder never holds a null unboundSettings.
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings.booleanValue());

		return storeBuilder.build();
	}

	/**
	 * Convert this NumberValidationRouteSupervisionExpandedSections instance to
	 * a builder.
	 * 
	 * @return the builder from this instance
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;

		// Uses the usual 31-multiplier scheme over the flags in field order. For example, with
		// general false (Boolean.hashCode gives 1237) the first step yields 31 * 1 + 1237 = 1268.
		// Later steps may overflow and simply wrap.
		if (result == 0) {
			final int prime = 31;

			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + settings.hashCode();
			result = prime * result + test.hashCode();
			result = prime * result + connection.hashCode();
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
		} else if (!(obj instanceof NumberValidationRouteSupervisionExpandedSections)) {
			return false;
		}

		NumberValidationRouteSupervisionExpandedSections other = (NumberValidationRouteSupervisionExpandedSections) obj;

		// This is only a shortcut when both hashes are already cached: different cached hashes
		// prove inequality. Equal or not-yet-computed hashes fall through to the field checks.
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
		if (!connection.equals(other.connection)) {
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
		// Uses the store's text form, so each flag appears under its store key.
		return store().toString();
	}

	/**
	 * Builder for NumberValidationRouteSupervisionExpandedSections instances.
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
		public static Builder copyOf(NumberValidationRouteSupervisionExpandedSections source) {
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

			// Starting from a default builder means any key missing from the store keeps its
			// default value.
			Builder builder = newInstance();
			PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
			PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
			PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
			PbOptional<Boolean> test = store.getValueBool(Values.TEST.getAddress());
			PbOptional<Boolean> connection = store.getValueBool(Values.CONNECTION.getAddress());
			PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
			PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());

			// general must be applied before the others, because setGeneral overwrites every other
			// flag; the checks below then reapply each flag the store holds explicitly. For
			// example, a store with general=true and test=false yields all flags true except test.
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
			if (connection.isPresent()) {
				builder.setConnection(connection.get());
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
		 * Defaults shared by DEFAULT_INSTANCE and every new builder; only settings and connection
		 * start as true.
		 */
		private Boolean general = false;
		private Boolean object = false;
		private Boolean settings = true;
		private Boolean test = false;
		private Boolean connection = true;
		private Boolean replication = false;
		private Boolean unboundSettings = false;

		private Builder() {
		}

		private Builder(NumberValidationRouteSupervisionExpandedSections source) {
			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.test = source.test;
			this.connection = source.connection;
			this.replication = source.replication;
			this.unboundSettings = source.unboundSettings;
		}

		public Boolean getGeneral() {
			return general;
		}

		/**
		 * Acts as a master switch: besides general it sets all six other flags to the same value,
		 * discarding earlier individual choices. Call it before the per-flag setters whose values
		 * should survive.
		 */
		public Builder setGeneral(Boolean general) {
			PbArguments.checkNotNull(general, "general");

			this.general = general;
			this.object = general;
			this.test = general;
			this.settings = general;
			this.connection = general;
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

		public Boolean getConnection() {
			return connection;
		}

		public Builder setConnection(Boolean connection) {
			PbArguments.checkNotNull(connection, "connection");

			this.connection = connection;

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
		 * Build the NumberValidationRouteSupervisionExpandedSections instance.
		 * 
		 * @return the resulting NumberValidationRouteSupervisionExpandedSections instance
		 */
		public NumberValidationRouteSupervisionExpandedSections build() {
			// Each call creates a new immutable instance, so the builder can keep changing and be
			// built again.
			return new NumberValidationRouteSupervisionExpandedSections(this);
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
			// Computed from a freshly built instance, so the value follows the builder's current
			// flags and changes after any setter call. A builder used as a hash key must not be
			// modified afterwards.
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

			// Two builders are equal when they would build equal instances, whatever their
			// identity.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
