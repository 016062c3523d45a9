/*
 * Holds one immutable snapshot of a configuration: optional runtime info, a module table, an
 * object table, a sort set, general options and telephony tag definitions. The nested Builder is
 * the only way to create it. It is written into a PbStore under the addresses from Stores, and
 * read back by Builder.restore, where any missing entry keeps the Builder default. hashCode is
 * computed once and cached, and equals compares all six parts, using the cached hashes as a
 * shortcut. The Builder's info helpers remove or copy the runtime info, module infos and sorts,
 * and leave the objects and options alone.
 */
package de.galberex.anfe.config.config_status;

import de.galberex.anfe.anynode_config.AnynodeGeneralOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.TelephonyTagDefinitions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo.pb.PbSortSet;

public final class ConfigStatusConfiguration {
	
	/**
	 * Gives each stored part its address inside the PbStore. store and Builder.restore both look
	 * up entries through these addresses, so if an address string changes, entries written under
	 * the old string are no longer found and come back as defaults.
	 */
	public static enum Stores implements PbStoreField {
		INFO("info"),
		MODULES("modules"),
		OBJECTS("objects"),
		SORTS("sorts"),
		GENERAL_OPTIONS("generalOptions"),
		TELEPHONY_TAG_DEFINITIONS("telephonyTagDefinitions");
		
		private final PbStoreAddress address;
		
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() { return address; }
	}
	
	/**
	 * Built from an empty Builder, so it has no info, an empty module table, an empty object table
	 * and an empty sort set, and default general options and tag definitions.
	 */
	private static final ConfigStatusConfiguration DEFAULT_INSTANCE = new ConfigStatusConfiguration(Builder.newInstance());
	
	public static ConfigStatusConfiguration getDefaultInstance() { return DEFAULT_INSTANCE; }
	
	/**
	 * Any part whose entry is missing from the store keeps its Builder default, so an empty store
	 * gives a configuration with all default parts.
	 */
	public static ConfigStatusConfiguration restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	private final PbOptional<PbRuntimeInfo>           info;
	private final ModuleTable                       modules;
	private final ConfigStatusObjectTable                        objects;
	private final PbSortSet                         sorts;
	private final AnynodeGeneralOptions             generalOptions;
	private final TelephonyTagDefinitions           telephonyTagDefinitions;
	
	/**
	 * Lazily cached hashCode result, where 0 means not computed yet. If the real hash happens to
	 * be 0, it is recomputed on every call, which still gives the same result because all the
	 * fields are final.
	 */
	private int hash;
	
	private ConfigStatusConfiguration(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.info             = builder.info;
		this.modules          = builder.modules;
		this.objects          = builder.objects;
		this.sorts            = builder.sorts;
		this.generalOptions   = builder.generalOptions;
		this.telephonyTagDefinitions = builder.telephonyTagDefinitions;
	}
	
	public PbOptional<PbRuntimeInfo> getInfo() { return info; }
	public ModuleTable getModules() { return modules; }
	public ConfigStatusObjectTable getObjects() { return objects; }
	public PbSortSet getSorts() { return sorts; }
	public AnynodeGeneralOptions getGeneralOptions() { return generalOptions; }
	public TelephonyTagDefinitions getTelephonyTagDefinitions() { return telephonyTagDefinitions; }
	
	/**
	 * Absent info counts as compatible. Otherwise the info must pass its own check, called with
	 * true, and the module table must report no incompatible modules. Either failure alone makes
	 * the result false.
	 */
	public boolean isCompatible() { 
		if (info.isPresent()) {
			if (!info.get().isCompatible(true)) {
				return false;
			}
		}
		if (getModules().containsIncompatibleModules()) {
			return false;
		}
		return true;
	}

	/**
	 * Only the object tables are compared. Info, modules, sorts and options have no effect on the
	 * result.
	 */
	public CsObjectRecordNameSet findUnmodifiedObjects(ConfigStatusConfiguration other) {
		PbArguments.checkNotNull(other, "other");
		return objects.findUnmodifiedObjects(other.getObjects());
	}
	
	/**
	 * includeInfo decides whether the INFO and SORTS entries are written, and it is also passed to
	 * the module table. The object table only receives the defaults and private-data flags.
	 * General options and tag definitions are always written. With includeInfo false, restoring
	 * the result gives empty info and an empty sort set.
	 */
	public PbStore store(boolean includeDefaults, boolean includePrivateData, boolean includeInfo) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (info.isPresent() && includeInfo) {
			storeBuilder.setStore(Stores.INFO.getAddress(), info.get().store());
		}
		storeBuilder.setStore(Stores.MODULES.getAddress(), modules.store(includeDefaults, includePrivateData, includeInfo));
		storeBuilder.setStore(Stores.OBJECTS.getAddress(), objects.store(includeDefaults, includePrivateData));
		if (includeInfo) {
			storeBuilder.setStore(Stores.SORTS.getAddress(), sorts.store());
		}
		storeBuilder.setStore(Stores.GENERAL_OPTIONS.getAddress(), generalOptions.store());
		storeBuilder.setStore(Stores.TELEPHONY_TAG_DEFINITIONS.getAddress(), telephonyTagDefinitions.store());
		return storeBuilder.build();
	}
	
	public Builder newBuilder() { return Builder.copyOf(this); }
	
	@Override
	public int hashCode() {
		// Example: the first call finds hash 0, folds the six part hashes as result = 31 * result
		// + h starting from 1, and caches the sum. Later calls return the cached value directly.
		int result = this.hash;
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.info.hashCode();
			result = prime * result + this.modules.hashCode();
			result = prime * result + this.objects.hashCode();
			result = prime * result + this.sorts.hashCode();
			result = prime * result + this.generalOptions.hashCode();
			result = prime * result + this.telephonyTagDefinitions.hashCode();
			this.hash = result;
		}
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigStatusConfiguration)) {
			return false;
		}
		final ConfigStatusConfiguration other = (ConfigStatusConfiguration)obj;
		// Equal objects have equal hashes, so two hashes that are both already cached and differ
		// prove inequality without comparing the parts. If either hash is still 0, the full
		// comparison runs.
		if (this.hash != 0 && other.hash != 0  && this.hash != other.hash) {
			return false;
		}
		if (!this.info.equals(other.info)) {
			return false;
		}
		if (!this.modules.equals(other.modules)) {
			return false;
		}
		if (!this.objects.equals(other.objects)) {
			return false;
		}
		if (!this.sorts.equals(other.sorts)) {
			return false;
		}
		if (!this.generalOptions.equals(other.generalOptions)) {
			return false;
		}
		if (!this.telephonyTagDefinitions.equals(other.telephonyTagDefinitions)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() { return store(false, false, true).toString(); }
	
	/**
	 * Mutable counterpart of the configuration. Each setter rejects null and returns this builder
	 * for chaining, and a new instance starts from the same defaults as the default configuration.
	 */
	public static final class Builder {
		public static Builder newInstance() { return new Builder(); }
		
		public static Builder copyOf(ConfigStatusConfiguration source) {
			return new Builder(source);
		}
		
		/**
		 * Each part is read only if its address is present in the store, so partial stores are
		 * accepted, including those written with includeInfo false.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			
			PbOptional<PbStore> infoStore = store.getStore(Stores.INFO.getAddress());
			if (infoStore.isPresent()) {
				builder.setInfo(PbRuntimeInfo.restore(infoStore.get()));
			}
			PbOptional<PbStore> modulesStore = store.getStore(Stores.MODULES.getAddress());
			if (modulesStore.isPresent()) {
				builder.setModules(ModuleTable.restore(modulesStore.get()));
			}
			PbOptional<PbStore> objectsStore = store.getStore(Stores.OBJECTS.getAddress());
			if (objectsStore.isPresent()) {
				builder.setObjects(ConfigStatusObjectTable.restore(objectsStore.get()));
			}
			PbOptional<PbStore> sortsStore = store.getStore(Stores.SORTS.getAddress());
			if (sortsStore.isPresent()) {
				builder.setSorts(PbSortSet.restore(sortsStore.get()));
			}
			PbOptional<PbStore> generalOptionsStore = store.getStore(Stores.GENERAL_OPTIONS.getAddress());
			if (generalOptionsStore.isPresent()) {
				builder.setGeneralOptions(AnynodeGeneralOptions.restore(generalOptionsStore.get()));
			}
			PbOptional<PbStore> telephonyTagDefinitions = store.getStore(Stores.TELEPHONY_TAG_DEFINITIONS.getAddress());
			if (telephonyTagDefinitions.isPresent()) {
				builder.setTelephonyTagDefinitions(TelephonyTagDefinitions.restore(telephonyTagDefinitions.get()));
			}
			
			return builder;
		}
		
		private PbOptional<PbRuntimeInfo>           info               = PbOptional.empty();
		private ModuleTable                       modules            = ModuleTable.getEmptyInstance();
		private ConfigStatusObjectTable                        objects            = ConfigStatusObjectTable.getEmptyInstance();
		private PbSortSet                         sorts              = PbSortSet.getEmptyInstance();
		private AnynodeGeneralOptions             generalOptions     = AnynodeGeneralOptions.getDefaultInstance();
		private TelephonyTagDefinitions           telephonyTagDefinitions = TelephonyTagDefinitions.getDefaultInstance();
		
		private Builder() {}
		
		/**
		 * Takes over the source's part objects as they are, so a copy that is built without
		 * changes is equal to the source.
		 */
		private Builder(ConfigStatusConfiguration source) {
			PbArguments.checkNotNull(source, "source");
			this.info               = source.info;
			this.modules            = source.modules;
			this.objects            = source.objects;
			this.sorts              = source.sorts;
			this.generalOptions     = source.generalOptions;
			this.telephonyTagDefinitions = source.telephonyTagDefinitions;
		}
		
		public PbOptional<PbRuntimeInfo> getInfo() { return info; }
		public Builder setInfo(PbOptional<PbRuntimeInfo> info) {
			PbArguments.checkNotNull(info, "info");
			this.info = info;
			return this;
		}
		/**
		 * Wraps a present value. Use the PbOptional overload to clear the info.
		 */
		public Builder setInfo(PbRuntimeInfo info) { return setInfo(PbOptional.of(info)); }
		
		public ModuleTable getModules() { return modules; }
		public Builder setModules(ModuleTable modules) {
			PbArguments.checkNotNull(modules, "modules");
			this.modules = modules;
			return this;
		}
		
		public ConfigStatusObjectTable getObjects() { return objects; }
		public Builder setObjects(ConfigStatusObjectTable objects) {
			PbArguments.checkNotNull(objects, "objects");
			this.objects = objects;
			return this;
		}
		
		public PbSortSet getSorts() { return sorts; }
		public Builder setSorts(PbSortSet sorts) {
			PbArguments.checkNotNull(sorts, "sorts");
			this.sorts = sorts;
			return this;
		}
		
		public AnynodeGeneralOptions getGeneralOptions() { return generalOptions; }
		public Builder setGeneralOptions(AnynodeGeneralOptions generalOptions) {
			PbArguments.checkNotNull(generalOptions, "generalOptions");
			this.generalOptions = generalOptions;
			return this;
		}
		
		public TelephonyTagDefinitions getTelephonyTagDefinitions() { return telephonyTagDefinitions; }
		public Builder setTelephonyTagDefinitions(TelephonyTagDefinitions telTagDefinitions) {
			PbArguments.checkNotNull(telTagDefinitions, "telTagDefinitions");
			this.telephonyTagDefinitions = telTagDefinitions;
			return this;
		}
		
		/**
		 * Clears the runtime info, the per-module infos through a module table rebuild, and the
		 * sorts. Objects, general options and tag definitions stay as they are.
		 */
		public Builder delAllInfos() {
			setInfo(PbOptional.empty());
			setModules(modules.newBuilder().delAllModuleInfos().build());
			setSorts(PbSortSet.getEmptyInstance());
			
			return this;
		}
		
		/**
		 * Takes the info and sorts from other, and swaps in other's module infos while keeping
		 * this builder's module table. Objects and options stay as they are. A null other fails at
		 * other.getInfo().
		 */
		public Builder replaceAllInfos(ConfigStatusConfiguration other) {
			setInfo(other.getInfo());
			setModules(modules.newBuilder().replaceAllModuleInfos(other.getModules()).build());
			setSorts(other.getSorts());
			
			return this;
		}
		
		public ConfigStatusConfiguration build() { return new ConfigStatusConfiguration(this); }
		public PbStore store(boolean includeDefaults, boolean includePrivateData, boolean includeInfo) { return build().store(includeDefaults, includePrivateData, includeInfo); }
		
		/**
		 * Builds a fresh configuration on every call, so the result follows the builder's current
		 * state and changes after any setter call.
		 */
		@Override
		public int hashCode() { return build().hashCode(); }
		
		@Override
		public boolean equals(Object obj) {
			if(this == obj) { return true; }
			if(!(obj instanceof Builder)) { return false; }
			final Builder other = (Builder)obj;
			
			// Two builders are equal exactly when the configurations they would build are equal.
			return build().equals(other.build());
		}
		
		@Override
		public String toString() { return build().toString(); }
	}

}
