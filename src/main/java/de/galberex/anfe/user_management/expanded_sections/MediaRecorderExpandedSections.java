/*
 * Holds five immutable Boolean flags named general, object, settings, replication and
 * unboundSettings. Instances can only come from the nested Builder, because the constructor is
 * private. The Values enum gives each flag a PbStoreAddress: store() writes the flags into a
 * PbStore under those addresses, and restore reads them back through Builder.restore. A fresh
 * Builder starts with settings true and the other four false, and DEFAULT_INSTANCE is built from
 * exactly those values. Calling setGeneral on the Builder overwrites all other flags, so
 * individual setters must come after it. Equality and hashing cover all five flags, and the hash
 * is cached per instance.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MediaRecorderExpandedSections {
	
	/**
	 * Built once, when the class initializes, from a no-argument Builder, so it holds settings
	 * true and the other four flags false.
	 */
	private static final MediaRecorderExpandedSections DEFAULT_INSTANCE = new MediaRecorderExpandedSections(Builder.newInstance());
	
	public static MediaRecorderExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Flags absent from the store keep the Builder defaults, so an empty store yields a value
	 * equal to DEFAULT_INSTANCE.
	 */
	public static MediaRecorderExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Each constant carries the key under which store() writes its flag and Builder.restore reads
	 * it; changing a key string stops data written under the old key from being read back.
	 */
	private static enum Values implements PbStoreField {
		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		REPLICATION("replication"),
		UNBOUND_SETTINGS("unboundSettings"),
		;
		
		private final PbStoreAddress address;
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	private final Boolean general;
	private final Boolean object;
	private final Boolean settings;
	private final Boolean replication;
	private final Boolean unboundSettings;
	/**
	 * Filled lazily by hashCode; zero means not yet computed, and this is the only field that
	 * changes after construction.
	 */
	private int hash;
	
	private MediaRecorderExpandedSections(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.replication = builder.replication;
		this.unboundSettings = builder.unboundSettings;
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
	 * Compares flag values, not identity, so any instance matching the defaults counts; one built
	 * after setGeneral(false) does not, because that also clears settings.
	 */
	public boolean isDefault() {
		return this.equals(DEFAULT_INSTANCE);
	}
	
	/**
	 * Writes all five flags under their Values addresses, including those still at their default
	 * values.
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
		// With Boolean.hashCode giving 1231 for true and 1237 for false, the default instance
		// hashes as 1, 1268, 40545, 1258126, 39003143, then 1209098670; a result that happens to
		// be 0 is recomputed on every call.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.general.hashCode();
			result = prime * result + this.object.hashCode();
			result = prime * result + this.settings.hashCode();
			result = prime * result + this.replication.hashCode();
			result = prime * result + this.unboundSettings.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof MediaRecorderExpandedSections)) {
			return false;
		} else {
			MediaRecorderExpandedSections other = (MediaRecorderExpandedSections)obj;
			// Uses cached hashes only when both are already computed; different hashes prove the
			// flags differ, while equal hashes still fall through to the field checks.
			if ((this.hash != 0) && (other.hash != 0)) {
				if (this.hash != other.hash) {
					return false;
				}
			}
			// The fields can be dereferenced here because every path that assigns them uses
			// literals, copies from another instance, or values passed through
			// PbArguments.checkNotNull.
			if (!this.general.equals(other.general)) {
				return false;
			} else if (!this.object.equals(other.object)) {
				return false;
			} else if (!this.settings.equals(other.settings)) {
				return false;
			} else if (!this.replication.equals(other.replication)) {
				return false;
			} else if (!this.unboundSettings.equals(other.unboundSettings)) {
				return false;
			}
			return true;
		}
	}
	
	@Override
	public String toString() {
		// Delegates to the PbStore built by store(), so the text shows each stored key with its
		// value.
		return this.store().toString();
	}
	
	/**
	 * Mutable staging object; build() copies its current flags, so the Builder can keep changing
	 * without affecting instances already built.
	 */
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(MediaRecorderExpandedSections source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = Builder.newInstance();
			
			// general must be read first because setGeneral overwrites the other four flags; each
			// later key that is present then overrides its own flag. A store holding only
			// general=true gives all five true, and adding settings=false gives settings false and
			// the rest true.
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
		
		private Boolean general;
		private Boolean object;
		private Boolean settings;
		private Boolean replication;
		private Boolean unboundSettings;
		
		/**
		 * These starting values define DEFAULT_INSTANCE and fill in any key missing during
		 * restore.
		 */
		private Builder() {
			this.general = false;
			this.object = false;
			this.settings = true;
			this.replication = false;
			this.unboundSettings = false;
		}
		
		/**
		 * Backs newBuilder(), so a modified copy can be made while the source instance stays
		 * unchanged.
		 */
		private Builder(MediaRecorderExpandedSections source) {
			PbArguments.checkNotNull(source, "source");
			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.replication = source.replication;
			this.unboundSettings = source.unboundSettings;
		}
		
		public Boolean getGeneral() {
			return general;
		}
		
		/**
		 * Because this replaces all four other flags, a call made after setObject, setSettings,
		 * setReplication or setUnboundSettings discards what those set.
		 */
		public Builder setGeneral(Boolean general) {
			PbArguments.checkNotNull(general, "general");

			// The general flag is applied to all other sections as well
			this.general = general;
			this.object = general;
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
		
		public MediaRecorderExpandedSections build() {
			return new MediaRecorderExpandedSections(this);
		}
		
		public PbStore store() {
			return this.build().store();
		}

		/**
		 * Builds a throwaway instance on each call, so nothing is cached; two builders with the
		 * same flags hash alike.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			// Two builders are equal when they would build equal instances, which compares their
			// current flags.
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			} else {
				Builder other = (Builder)obj;
				return this.build().equals(other.build());
			}
		}
		
		@Override
		public String toString() {
			return this.build().toString();
		}
	}
}
