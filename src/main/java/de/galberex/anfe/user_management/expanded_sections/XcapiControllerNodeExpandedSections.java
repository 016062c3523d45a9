package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The "expanded sections" attribute for XCAPI controller nodes.
 */
public class XcapiControllerNodeExpandedSections {

	/**
	 * Get the default instance of the "expanded sections" attribute for XCAPI controller nodes.
	 * @return The default instance.
	 */
	public static XcapiControllerNodeExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores the {@link XcapiControllerNodeExpandedSections} from a {@link Store}.
	 * @param store  The {@link Store} to restore from.
	 * @return Returns a {@link XcapiControllerNodeExpandedSections} with the restored values.
	 */
	public static XcapiControllerNodeExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Built from the builder's defaults, so "settings" is the only section expanded by default;
	 * isDefault compares against this instance.
	 */
	private static final XcapiControllerNodeExpandedSections DEFAULT_INSTANCE = new XcapiControllerNodeExpandedSections(Builder.newInstance());

	private final Boolean general;
	private final Boolean object;
	private final Boolean settings;
	private final Boolean replication;
	private final Boolean unboundSettings;
	/**
	 * Cached hash code; 0 means not yet computed. A real hash of 0 is simply recomputed on every
	 * call.
	 */
	private int hash;

	private XcapiControllerNodeExpandedSections(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		general = builder.general;
		object = builder.object;
		settings = builder.settings;
		replication = builder.replication;
		unboundSettings = builder.unboundSettings;
	}

	/**
	 * Returns true if "general" shall be expanded.
	 * @return Returns true if "general" shall be expanded.
	 */
	public Boolean getGeneral() {
		return general;
	}

	/**
	 * Returns true if "object" shall be expanded.
	 * @return Returns true if "object" shall be expanded.
	 */
	public Boolean getObject() {
		return object;
	}

	/**
	 * Returns true if "settings" shall be expanded.
	 * @return Returns true if "settings" shall be expanded.
	 */
	public Boolean getSettings() {
		return settings;
	}

	/**
	 * Returns true if "replication" shall be expanded.
	 * @return Returns true if "replication" shall be expanded.
	 */
	public Boolean getReplication() {
		return replication;
	}

	/**
	 * Returns true if "unbound settings" shall be expanded.
	 * @return Returns true if "unbound settings" shall be expanded.
	 */
	public Boolean getUnboundSettings() {
		return unboundSettings;
	}

	/**
	 * Get default indicator.
	 * @return Returns true if all values are set to default else false.
	 */
	public boolean isDefault() {
		// Value comparison, so an instance restored from an empty Store also counts as default.
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Store values into Store.
	 * @return Returns store
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		// The Boolean-specific setter is used here while the other four go through setValue; both
		// write a Boolean under the field's address.
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		// Fields are final, so computing once and caching is stable; a concurrent race only
		// recomputes the same value.
		if (result == 0) {
			int prime = 31;
			result = 1;
			// Fields are never null: every builder path sets or null-checks them, so hashCode()
			// needs no null guard.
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
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof XcapiControllerNodeExpandedSections)) {
			return false;
		}
		XcapiControllerNodeExpandedSections other = (XcapiControllerNodeExpandedSections) obj;
		// Only when both hashes are cached can a mismatch prove inequality without comparing the
		// fields.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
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

	/**
	 * {@link XcapiControllerNodeExpandedSections} builder helper class.
	 */
	public static final class Builder {

		/**
		 * A new builder starts with the defaults of DEFAULT_INSTANCE.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(XcapiControllerNodeExpandedSections source) {
			return new Builder(source);
		}

		/**
		 * Missing keys keep their defaults. Order matters: "general" is applied first because
		 * setGeneral overwrites all five flags, and the later keys then override it individually.
		 */
		public static Builder restore(PbStore store) {

			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();

			// Restore general
			PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}

			// Restore object
			PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
			if (object.isPresent()) {
				builder.setObject(object.get());
			}

			// Restore settings
			PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
			if (settings.isPresent()) {
				builder.setSettings(settings.get());
			}

			// Restore replication
			PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());

			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}

			// Restore unbound settings
			PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
			if (unboundSettings.isPresent()) {
				builder.setUnboundSettings(unboundSettings.get());
			}

			return builder;
		}

		private Boolean general;
		private Boolean object;
		private Boolean settings;
		private Boolean replication;
		private Boolean unboundSettings;

		/**
		 * Defaults: only "settings" is expanded (true), all others false.
		 */
		private Builder() {
			general = false;
			object = false;
			settings = true;
			replication = false;
			unboundSettings = false;
		}

		private Builder(XcapiControllerNodeExpandedSections source) {
			PbArguments.checkNotNull(source, "source");
			general = source.general;
			object = source.object;
			settings = source.settings;
			replication = source.replication;
			unboundSettings = source.unboundSettings;
		}

		/**
		 * Get "general" indicator.
		 * @return true if property "general" shall be expanded.
		 */
		public Boolean getGeneral() {
			return general;
		}

		/**
		 * Set "general" indicator.
		 * @param general New "general" indicator.
		 * @return Builder with new "general" indicator.
		 */
		public Builder setGeneral(Boolean general) {
			// Setting "general" cascades to every section, so it must be called before the
			// individual setters or their values are lost.
			PbArguments.checkNotNull(general, "general");
			this.general = general;
			this.object = general;
			this.settings = general;
			this.replication = general;
			this.unboundSettings = general;
			return this;
		}

		/**
		 * Get "object" indicator.
		 * @return true if property "object" shall be expanded.
		 */
		public Boolean getObject() {
			return object;
		}

		/**
		 * Set "object" indicator.
		 * @param object New "object" indicator.
		 * @return Builder with new "object" indicator.
		 */
		public Builder setObject(Boolean object) {
			PbArguments.checkNotNull(object, "object");
			this.object = object;
			return this;
		}

		/**
		 * Get "settings" indicator.
		 * @return true if property "settings" shall be expanded.
		 */
		public Boolean getSettings() {
			return settings;
		}

		/**
		 * Set "settings" indicator.
		 * @param settings New "settings" indicator.
		 * @return Builder with new "settings" indicator.
		 */
		public Builder setSettings(Boolean settings) {
			PbArguments.checkNotNull(settings, "settings");
			this.settings = settings;
			return this;
		}

		/**
		 * Get "replication" indicator.
		 * @return true if property "replication" shall be expanded.
		 */
		public Boolean getReplication() {
			return replication;
		}

		/**
		 * Set "replication" indicator.
		 * @param replication New "replication" indicator.
		 * @return Builder with new "replication" indicator.
		 */
		public Builder setReplication(Boolean replication) {
			PbArguments.checkNotNull(replication, "replication");
			this.replication = replication;
			return this;
		}

		/**
		 * Get "unbound settings" indicator.
		 * @return true if property "unboundSettings" shall be expanded.
		 */
		public Boolean getUnboundSettings() {
			return unboundSettings;
		}

		/**
		 * Set "unbound settings" indicator.
		 * @param unboundSettings New "unbound settings" indicator.
		 * @return Builder with new "unbound settings" indicator.
		 */
		public Builder setUnboundSettings(Boolean unboundSettings) {
			PbArguments.checkNotNull(unboundSettings, "unboundSettings");
			this.unboundSettings = unboundSettings;
			return this;
		}

		public XcapiControllerNodeExpandedSections build() {
			return new XcapiControllerNodeExpandedSections(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a fresh instance on each call, so the result follows the builder's current
			// state and changes when the builder is mutated.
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
			XcapiControllerNodeExpandedSections instance = build();
			// Builders are equal when they would build equal instances, regardless of identity.
			return instance.equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Store keys for each field; renaming a key string breaks restoring previously stored values.
	 */
	private enum Values implements PbStoreField {

		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		REPLICATION("replication"),
		UNBOUND_SETTINGS("unboundSettings");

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
