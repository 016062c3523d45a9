/*
 * Holds five immutable Boolean flags named general, object, settings, replication and
 * unboundSettings, created only through the nested Builder since the constructor is private. The
 * Values enum ties each flag to a PbStoreAddress: store() writes the flags into a PbStore, and
 * restore rebuilds an instance from one via Builder.restore. A fresh Builder has settings true and
 * the others false, and DEFAULT_INSTANCE is built from that state. On the Builder, setGeneral
 * assigns its value to every flag, so individual setters must be applied after it. equals and
 * hashCode cover all five flags, and the hash is cached once computed.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MediaTelephonyRecorderExpandedSections {
	
	/**
	 * Created once, when the class initializes, from a no-argument Builder, giving settings true
	 * and false for the other four flags.
	 */
	private static final MediaTelephonyRecorderExpandedSections DEFAULT_INSTANCE = new MediaTelephonyRecorderExpandedSections(Builder.newInstance());
	
	public static MediaTelephonyRecorderExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Flags the store lacks keep their Builder defaults, so restoring an empty store yields a
	 * value equal to DEFAULT_INSTANCE.
	 */
	public static MediaTelephonyRecorderExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Each constant supplies the key that store() writes and Builder.restore reads for one flag;
	 * changing a key string means values saved under the old key are no longer found.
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
	 * Written lazily by hashCode; zero marks it as not yet computed, and this is the only field
	 * that changes after construction.
	 */
	private int hash;
	
	private MediaTelephonyRecorderExpandedSections(Builder builder) {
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
	 * A value comparison, not identity: any instance whose flags match the defaults is default,
	 * but one built after setGeneral(false) is not, because settings is then false too.
	 */
	public boolean isDefault() {
		return this.equals(DEFAULT_INSTANCE);
	}
	
	/**
	 * Writes every flag under its Values address, even those still holding default values.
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
		// Using Boolean.hashCode values of 1231 for true and 1237 for false, the default instance
		// goes 1, 1268, 40545, 1258126, 39003143, 1209098670; a result that happens to be 0 is
		// recomputed on every call.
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
		} else if (!(obj instanceof MediaTelephonyRecorderExpandedSections)) {
			return false;
		} else {
			MediaTelephonyRecorderExpandedSections other = (MediaTelephonyRecorderExpandedSections)obj;
			// The shortcut applies only when both hashes are already cached; unequal hashes mean
			// unequal flags, while equal hashes still need the field comparisons that follow.
			if ((this.hash != 0) && (other.hash != 0)) {
				if (this.hash != other.hash) {
					return false;
				}
			}
			// The fields are safe to dereference because they only receive literals, copies from
			// another instance, or values passed through PbArguments.checkNotNull.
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
		// Reuses store(), so the text lists each stored key alongside its value.
		return this.store().toString();
	}
	
	/**
	 * Mutable staging object; build() snapshots the current flags, so changing the Builder
	 * afterwards does not alter instances it already produced.
	 */
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(MediaTelephonyRecorderExpandedSections source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = Builder.newInstance();
			
			// general has to be handled first because setGeneral overwrites the other four flags;
			// each later key found in the store then sets its own flag. A store with general=true
			// and object=false restores object false and the other four true, while general alone
			// sets all five.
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
		 * These defaults make up DEFAULT_INSTANCE and cover every key that is missing on restore.
		 */
		private Builder() {
			this.general = false;
			this.object = false;
			this.settings = true;
			this.replication = false;
			this.unboundSettings = false;
		}
		
		/**
		 * Serves newBuilder(), allowing a changed copy to be built while the source stays as it
		 * is.
		 */
		private Builder(MediaTelephonyRecorderExpandedSections source) {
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
		 * Every flag receives this value, so values from other setters called earlier are lost.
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
		
		public MediaTelephonyRecorderExpandedSections build() {
			return new MediaTelephonyRecorderExpandedSections(this);
		}
		
		public PbStore store() {
			return this.build().store();
		}

		/**
		 * Each call builds a fresh instance, so the hash is never cached here; builders holding
		 * the same flags hash equally.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			// Two builders are equal when their current flags match, that is, when they would
			// build equal instances.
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
