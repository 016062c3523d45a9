/*
 * Holds five immutable Boolean flags named general, object, settings, replication and
 * unboundSettings. Instances are created only through the nested Builder, because the constructor
 * is private. The Values enum maps each flag to a PbStoreAddress: store() writes the flags into a
 * PbStore, and restore reads them back through Builder.restore. A new Builder starts with settings
 * true and the other four false, and DEFAULT_INSTANCE is built from those values. setGeneral on
 * the Builder overwrites every other flag, so per-flag setters must follow it. Equality and
 * hashing use all five flags, and each instance caches its hash after the first computation.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MediaRecordingMultiplexerExpandedSections {
	
	/**
	 * Created once, when the class initializes, from a no-argument Builder, so settings is true
	 * and the four other flags are false.
	 */
	private static final MediaRecordingMultiplexerExpandedSections DEFAULT_INSTANCE = new MediaRecordingMultiplexerExpandedSections(Builder.newInstance());
	
	public static MediaRecordingMultiplexerExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Any flag missing from the store keeps its Builder default, so an empty store gives a value
	 * equal to DEFAULT_INSTANCE.
	 */
	public static MediaRecordingMultiplexerExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Each constant holds the key used by store() to write its flag and by Builder.restore to read
	 * it; editing a key string leaves data stored under the old key unreadable as that flag.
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
	 * Set lazily by hashCode; zero stands for not yet computed, and this is the only field mutated
	 * after construction.
	 */
	private int hash;
	
	private MediaRecordingMultiplexerExpandedSections(Builder builder) {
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
	 * Compares flag values rather than identity, so any instance equal to the defaults qualifies;
	 * one built after setGeneral(false) does not, since settings becomes false as well.
	 */
	public boolean isDefault() {
		return this.equals(DEFAULT_INSTANCE);
	}
	
	/**
	 * All five flags are written under their Values addresses, default values included.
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
		// Boolean.hashCode is 1231 for true and 1237 for false, so the default instance steps
		// through 1, 1268, 40545, 1258126, 39003143 and ends at 1209098670; if a result is 0, it
		// is recomputed on every call.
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
		} else if (!(obj instanceof MediaRecordingMultiplexerExpandedSections)) {
			return false;
		} else {
			MediaRecordingMultiplexerExpandedSections other = (MediaRecordingMultiplexerExpandedSections)obj;
			// Cached hashes are used only when both sides have computed one; a mismatch proves the
			// flags differ, while a match still needs the field-by-field checks below.
			if ((this.hash != 0) && (other.hash != 0)) {
				if (this.hash != other.hash) {
					return false;
				}
			}
			// Dereferencing is possible because the fields are only ever assigned literals, copies
			// from another instance, or arguments passed through PbArguments.checkNotNull.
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
		// The text comes from the PbStore built by store(), listing each stored key and its value.
		return this.store().toString();
	}
	
	/**
	 * Mutable staging object; build() copies the current flags into a new instance, so later
	 * Builder changes never reach instances already built.
	 */
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(MediaRecordingMultiplexerExpandedSections source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = Builder.newInstance();
			
			// general is restored before the rest because setGeneral resets the other four flags;
			// any later key that is present then replaces its own flag. Only general=false in the
			// store makes all five false, including settings, while general=false plus
			// replication=true leaves only replication true.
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
		 * These values define DEFAULT_INSTANCE and apply to any key absent during restore.
		 */
		private Builder() {
			this.general = false;
			this.object = false;
			this.settings = true;
			this.replication = false;
			this.unboundSettings = false;
		}
		
		/**
		 * Used by newBuilder() so that an altered copy can be produced without changing the source
		 * instance.
		 */
		private Builder(MediaRecordingMultiplexerExpandedSections source) {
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
		 * This assigns the value to all five flags, so calling it after any other setter erases
		 * what that setter stored.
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
		
		public MediaRecordingMultiplexerExpandedSections build() {
			return new MediaRecordingMultiplexerExpandedSections(this);
		}
		
		public PbStore store() {
			return this.build().store();
		}

		/**
		 * A new instance is built on every call and nothing is cached; builders holding the same
		 * flags return the same hash.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			// Builders are equal when the instances they would build are equal, that is, when
			// their current flags match.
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
