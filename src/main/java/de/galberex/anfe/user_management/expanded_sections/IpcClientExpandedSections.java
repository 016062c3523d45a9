/*
 * Holds five boolean flags as one immutable value, with Builder as the only way to create or
 * change one. Builder starts from fixed defaults, where only settings is true. store() writes each
 * flag to a PbStore under the address its Values constant gives. restore() reads those same
 * addresses back into a fresh Builder, so any flag absent from the store keeps its default.
 * Equality compares all five flags, and isDefault() measures against the instance built from
 * untouched Builder defaults.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class IpcClientExpandedSections {
	
	/**
	 * Built from an untouched Builder, so it carries exactly the Builder field defaults.
	 */
	private static final IpcClientExpandedSections DEFAULT_INSTANCE = new IpcClientExpandedSections(Builder.newInstance());

	public static IpcClientExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Stored flags are applied over the Builder defaults; see Builder.restore for why general is
	 * applied first.
	 */
	public static IpcClientExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}
	

	private final Boolean general;
	private final Boolean object;
	private final Boolean settings;
	private final Boolean replication;
	private final Boolean unboundSettings;
	/**
	 * Hash cached on first use, where 0 means not yet computed. The fields are final, so the
	 * cached value never goes stale, and two threads racing to fill it compute the same number.
	 */
	private int hash;

	private IpcClientExpandedSections(Builder builder) {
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
	 * Compares by value rather than identity: any instance whose five flags match the Builder
	 * defaults counts as default, however it was made.
	 */
	public boolean isDefault() {
		return this.equals(DEFAULT_INSTANCE);
	}

	/**
	 * Every field is non-null, because the Builder defaults are non-null and each setter rejects
	 * null. That makes the booleanValue() unboxing on the last line unable to fail.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings.booleanValue());

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// If the computed hash happens to be 0, it is simply recomputed on each call.
		// Boolean.hashCode gives 1231 for true and 1237 for false.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + settings.hashCode();
			result = prime * result + replication.hashCode();
			result = prime * result + unboundSettings.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (false == (obj instanceof IpcClientExpandedSections)) {
			return false;
		}
		
		IpcClientExpandedSections other = (IpcClientExpandedSections) obj;
		// Quick exit only when both hashes are already cached and differ; if either is still 0,
		// the field-by-field comparison decides.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		
		if (false == this.general.equals(other.general)) {
			return false;
		}
		
		if (false == this.object.equals(other.object)) {
			return false;
		}
		
		if (false == this.settings.equals(other.settings)) {
			return false;
		}
		
		if (false == this.replication.equals(other.replication)) {
			return false;
		}
		
		if (false == this.unboundSettings.equals(other.unboundSettings)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// The text form is whatever the stored PbStore prints, so it shows the same flag names
		// that store() writes.
		return this.store().toString();
	}
	
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(IpcClientExpandedSections source) {
			return new Builder(source);
		}
		
		/**
		 * General is read first on purpose, because setGeneral overwrites all other flags. For
		 * example, a store holding general=true and settings=false yields all flags true except
		 * settings.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();
			{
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
			}
			return builder;
		}
		

		/**
		 * These defaults define DEFAULT_INSTANCE and fill in any flag missing from a restored
		 * store.
		 */
		private Boolean general = false;
		private Boolean object = false;
		private Boolean settings = true;
		private Boolean replication = false;
		private Boolean unboundSettings = false;

		private Builder() {
			super();
		}

		private Builder(IpcClientExpandedSections source) {
			super();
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
		 * Sets all five flags to the given value, not only general, so any flag set before this
		 * call is overwritten.
		 */
		public Builder setGeneral(Boolean general) {
			PbArguments.checkNotNull(general, "general");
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

		public IpcClientExpandedSections build() {
			return new IpcClientExpandedSections(this);
		}

		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Builds a fresh snapshot on every call, so hash and equality follow the builder's current
		 * flags and change when a setter is called.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			
			if (false == (obj instanceof Builder)) {
				return false;
			}
			
			Builder other = (Builder) obj;
			
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return this.build().toString();
		}
		
	}
	
	/**
	 * The address strings are the keys inside a PbStore; changing one stops restore() from finding
	 * values stored under the old key.
	 */
	private static enum Values implements PbStoreField {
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
			return this.address;
		}
		
	}
	
}
