/*
 * Holds five Boolean flags, one per section, as an immutable value and converts them to and from a
 * PbStore whose keys come from the Values enum. The nested Builder creates every instance: its
 * no-argument constructor sets settings to true and the other flags to false, and that state is
 * the shared default instance. restore applies stored values through the setters, store writes
 * each flag, and newBuilder reopens an instance for changes. equals and hashCode cover all five
 * flags, with the hash computed on demand and kept in the instance.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class StandardTransportConnectionExpandedSections {

	public static StandardTransportConnectionExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static StandardTransportConnectionExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}
	// -------------------------------------------------------------------------

	private static final StandardTransportConnectionExpandedSections DEFAULT_INSTANCE = new StandardTransportConnectionExpandedSections(
		Builder.newInstance()
	);
	/**
	 * These are never null, because the Builder constructors set every flag and the setters reject
	 * null. equals and hashCode dereference them without checks and rely on this.
	 */
	private final Boolean general;
	private final Boolean object;
	private final Boolean settings;
	private final Boolean replication;
	private final Boolean unboundSettings;

	/**
	 * Cache for hashCode, where 0 means not yet computed. A state that genuinely hashes to 0 would
	 * be recalculated every time.
	 */
	private int hash;

	private StandardTransportConnectionExpandedSections(Builder builder) {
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

	/**
	 * Matches only the starting state, with settings true and the other four false. A restored
	 * store that sets any flag away from that state yields false.
	 */
	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Produces one entry per flag under the address that restore reads, so restoring the result
	 * gives an equal instance.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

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
		// For the default state, with false hashing to 1237 and true to 1231, the running value
		// goes 1268, 40545, 1258126, 39003143 and finally 1209098670, which is then stored in
		// hash.
		int result = hash;
		if (result == 0) {
			int prime = 31;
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
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof StandardTransportConnectionExpandedSections)) return false;

		StandardTransportConnectionExpandedSections other = (StandardTransportConnectionExpandedSections) obj;
		// Only when both hashes are cached and different is a mismatch decided early. Otherwise
		// every flag is compared.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) return false;

		if (!general.equals(other.general)) return false;
		if (!object.equals(other.object)) return false;
		if (!settings.equals(other.settings)) return false;
		if (!replication.equals(other.replication)) return false;
		if (!unboundSettings.equals(other.unboundSettings)) return false;

		return true;
	}

	@Override
	public String toString() {
		// Text form of the store produced by store(), listing each flag under its address.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(StandardTransportConnectionExpandedSections source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");


			// Because the builder begins at the defaults, addresses absent from the store simply
			// keep their default values.
			Builder builder = newInstance();

			// This read must come first. setGeneral copies its value into all other flags, and the
			// later reads then replace individual flags. For example, general=false and
			// replication=true restores with only replication true, and with settings set from its
			// own entry if one is stored.
			PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}

			PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
			if (object.isPresent()) {
				builder.setObject(object.get());
			}

			PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
			if (settings.isPresent()) {
				builder.setSettings(settings.get());
			}

			PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}

			PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
			if (unboundSettings.isPresent()) {
				builder.setUnboundSettings(unboundSettings.get());
			}

			return builder;
		}
		// ---------------------------------------------------------------------

		private Boolean general;
		/**
		 * The mutable counterparts of the instance fields. build copies their current values into
		 * a new instance.
		 */
		private Boolean object;
		private Boolean settings;
		private Boolean replication;
		private Boolean unboundSettings;

		/**
		 * These values define DEFAULT_INSTANCE, what isDefault accepts and the fallback for
		 * missing store entries.
		 */
		private Builder() {
			general = false;
			object = false;
			settings = true;
			replication = false;
			unboundSettings = false;
		}

		private Builder(StandardTransportConnectionExpandedSections source) {
			PbArguments.checkNotNull(source, "source");

			// Copies from an existing instance, whose non-null flags keep the builder's invariant.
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
		 * Sets the general flag and applies the same value to all other sections.
		 */
		public Builder setGeneral(Boolean general) {
			// Any per-section value set earlier is overwritten here, so call this before the
			// setters whose values should be kept.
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
		 * Every call returns a new instance, and instances already built are unaffected by later
		 * setter calls.
		 */
		public StandardTransportConnectionExpandedSections build() {
			return new StandardTransportConnectionExpandedSections(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds anew on every call, so the result always matches the current flags and agrees
			// with equals.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;

			Builder other = (Builder) obj;
			// Equality follows the state the builders would produce. A builder changed after being
			// used as a hash key no longer matches its earlier hash.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
	// -------------------------------------------------------------------------

	private enum Values implements PbStoreField {
		/**
		 * These strings are the store keys for store and restore. Renaming one leaves data stored
		 * under the old key unread, so that flag restores to its default.
		 */
		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		REPLICATION("replication"),
		UNBOUND_SETTINGS("unboundSettings");
		// ---------------------------------------------------------------------

		Values(String address) {
			PbArguments.checkNotNull(address, "address");

			// Built once per constant at enum initialisation and reused by every store and restore
			// call.
			this.address = PbStoreAddress.newInstance(address);
		}
		// ---------------------------------------------------------------------

		private final PbStoreAddress address;

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
