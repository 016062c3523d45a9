/*
 * Holds five Boolean flags, one per section, and converts them to and from a PbStore keyed by the
 * addresses in the Values enum. Instances are made only through the nested Builder, whose
 * no-argument constructor sets settings to true and the other flags to false; that state is also
 * the shared default instance. restore passes stored values through the builder's setters, store
 * writes each flag back, and newBuilder copies an instance for further editing. equals and
 * hashCode compare all five flags, and the hash is computed on first use and cached in the
 * instance.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SiprecMediaRecorderExpandedSections {

	public static SiprecMediaRecorderExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SiprecMediaRecorderExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}
	// -------------------------------------------------------------------------

	private static final SiprecMediaRecorderExpandedSections DEFAULT_INSTANCE = new SiprecMediaRecorderExpandedSections(
		Builder.newInstance()
	);
	/**
	 * These flags are never null: both Builder constructors fill every flag and each setter
	 * rejects null. hashCode and equals rely on this when they dereference the flags without
	 * checks.
	 */
	private final Boolean general;
	private final Boolean object;
	private final Boolean settings;
	private final Boolean replication;
	private final Boolean unboundSettings;

	/**
	 * Cached result of hashCode. 0 means not yet computed, so a state whose hash really is 0 would
	 * be recomputed on every call.
	 */
	private int hash;

	private SiprecMediaRecorderExpandedSections(Builder builder) {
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
	 * True only when every flag matches the builder's starting values, settings true and the other
	 * four false. A store holding only settings=false therefore restores to a non-default
	 * instance.
	 */
	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Writes one entry per flag under its Values address, and restore reads the same addresses
	 * back.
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
		// Worked example for the default state: Boolean false hashes to 1237 and true to 1231. The
		// first step gives 31*1+1237 = 1268, the second 40545, and after all five steps the cached
		// value is 1209098670.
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
		if (!(obj instanceof SiprecMediaRecorderExpandedSections)) return false;

		SiprecMediaRecorderExpandedSections other = (SiprecMediaRecorderExpandedSections) obj;
		// A shortcut applies only when both hashes are already cached: differing cached hashes
		// prove inequality, while equal or uncomputed ones fall through to the field-by-field
		// comparison.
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
		// Goes through store(), so the text shows each flag under its store address.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(SiprecMediaRecorderExpandedSections source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");


			// The builder starts from its defaults, so any address missing from the store keeps
			// its default value instead of causing an error.
			Builder builder = newInstance();

			// general must be read first. setGeneral overwrites every other flag, so the later
			// per-section reads can then override it. For example, stored general=true and
			// settings=false restores with all flags true except settings.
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
		 * Mutable working values. Each build copies their current state into a new immutable
		 * instance.
		 */
		private Boolean object;
		private Boolean settings;
		private Boolean replication;
		private Boolean unboundSettings;

		private Builder() {
			// These starting values define DEFAULT_INSTANCE, the fallbacks used by restore and
			// what isDefault accepts.
			general = false;
			object = false;
			settings = true;
			replication = false;
			unboundSettings = false;
		}

		private Builder(SiprecMediaRecorderExpandedSections source) {
			PbArguments.checkNotNull(source, "source");

			// Copies the flags of an already built instance. Those flags are non-null, so the
			// builder's non-null invariant holds from the start.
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
			// Because the cascade overwrites the other flags, call this before any per-section
			// setter whose value should survive.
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
		 * Each call creates a new instance, so setter calls made afterwards do not affect
		 * instances that were already built.
		 */
		public SiprecMediaRecorderExpandedSections build() {
			return new SiprecMediaRecorderExpandedSections(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a fresh instance on every call, so nothing is cached here and the result
			// always reflects the current flags. This stays consistent with equals, which compares
			// the built states.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;

			Builder other = (Builder) obj;
			// Builders are equal when their current flag values are equal. Because a builder is
			// mutable, its equality and hash change after a setter call, including while it sits
			// in a hash-based collection.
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
		 * Each string is the key under which store writes a flag and restore reads it. If a key is
		 * renamed, data stored under the old key is no longer found and that flag restores to its
		 * default.
		 */
		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		REPLICATION("replication"),
		UNBOUND_SETTINGS("unboundSettings");
		// ---------------------------------------------------------------------

		Values(String address) {
			PbArguments.checkNotNull(address, "address");

			// The address is created once per constant when the enum is initialised and is shared
			// by every call to store and restore.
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
