/*
 * Bundles up to three optional configurations, a ConfigurationBackupUploadInfo and a list of
 * cached file names into one immutable value that converts to and from a PbStore. Builder collects
 * the parts, and build() hands them by reference to the private constructor. store() writes each
 * configuration that is present under its own key, serialized with the CsConfigurationVariant
 * matching its slot, and always writes info and cachedFiles. Builder.restore reads the same keys
 * and falls back to the default info and the empty list when a key is missing.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.res.ResNameList;

public class ConfigurationBackupUploadData {
	
	/**
	 * Holds no configurations, the default ConfigurationBackupUploadInfo and the empty
	 * ResNameList.
	 */
	private static final ConfigurationBackupUploadData DEFAULT_INSTANCE = 
		new ConfigurationBackupUploadData(Builder.newInstance());
	
	public static ConfigurationBackupUploadData getDefaultInstance(){
		return DEFAULT_INSTANCE;
	}
	
	public static ConfigurationBackupUploadData restore(PbStore store){
		return Builder.restore(store).build();
	}
	
	/**
	 * Each configuration slot is optional, and store() writes it only when it is present.
	 */
	private final PbOptional<CsConfiguration> anynodeConfig;
	private final PbOptional<CsConfiguration> anynodefeConfig;
	private final PbOptional<CsConfiguration> anynodemonConfig;
	
	/**
	 * Never absent: it defaults to ConfigurationBackupUploadInfo.getDefaultInstance(), and setInfo
	 * rejects null.
	 */
	private final ConfigurationBackupUploadInfo info;
	
	private final ResNameList cachedFiles;
	
	/**
	 * Copies field references from the builder; nothing is built here, because cachedFiles is
	 * already held as a ResNameList rather than as a list builder.
	 */
	private ConfigurationBackupUploadData(Builder builder){
		PbArguments.checkNotNull(builder, "builder");
		this.anynodeConfig = builder.anynodeConfig;
		this.anynodefeConfig = builder.anynodefeConfig;
		this.anynodemonConfig = builder.anynodemonConfig;
		this.info = builder.info;
		this.cachedFiles = builder.cachedFiles;
	}

	public PbOptional<CsConfiguration> getAnynodeConfig() {
		return anynodeConfig;
	}
	public PbOptional<CsConfiguration> getAnynodefeConfig() {
		return anynodefeConfig;
	}
	public PbOptional<CsConfiguration> getAnynodemonConfig() {
		return anynodemonConfig;
	}
	public ConfigurationBackupUploadInfo getInfo() {
		return info;
	}
	public ResNameList getCachedFiles() {
		return cachedFiles;
	}

	/*
	 * store
	 */
	
	public PbStore store(){
		// Configurations are written only when present, but info and cachedFiles are written on
		// every call, even when they hold their defaults.
		PbStore.Builder builder = PbStore.Builder.newInstance();
		
		
		// Every slot passes the same false, true, true arguments and the empty
		// CsObjectRecordNameSet to CsConfiguration.store and differs only in the variant, which
		// matches the slot: ANYNODE here, ANYNODEFE and ANYNODEMON below.
		if(this.anynodeConfig.isPresent()){
			builder.setStore(
					Stores.ANYNODE_CONFIG.getAddress(), 
					this.anynodeConfig.get().store(
							false, true, true, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.ANYNODE));
		}
		
		if(this.anynodefeConfig.isPresent()){
			builder.setStore(
					Stores.ANYNODEFE_CONFIG.getAddress(), 
					this.anynodefeConfig.get().store(
							false, true, true, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.ANYNODEFE));
		}
		
		if(this.anynodemonConfig.isPresent()){
			builder.setStore(
					Stores.ANYNODEMON_CONFIG.getAddress(), 
					this.anynodemonConfig.get().store(
							false, true, true, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.ANYNODEMON));
		}

		// Written unconditionally, so a store produced here always carries both keys; the restore
		// fallbacks matter only for stores that lack them.
		builder.setStore(Stores.INFO.getAddress(), this.info.store());
		builder.setStore(Stores.CACHED_FILES.getAddress(), this.cachedFiles.store());
		
		return builder.build();
	}
	
	
	/*
	 * equals/hashcode/toString
	 */
	
	private int hash;

	@Override
	public int hashCode() {
		// Cached with 0 meaning not yet computed, so a result that happens to be 0 is recomputed
		// on every call.
		int h = this.hash;
		if(h == 0){
			final int prime = 31;
			h = 1;
			h = h * prime + anynodeConfig.hashCode();
			h = h * prime + anynodefeConfig.hashCode();
			h = h * prime + anynodemonConfig.hashCode();
			h = h * prime + info.hashCode();
			h = h * prime + cachedFiles.hashCode();
			this.hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true; // reference equality test
		if(!(obj instanceof ConfigurationBackupUploadData)) return false; // type test
		
		// When both hashes are cached and differ, equality is ruled out before any configuration
		// is compared; otherwise all five fields are compared in order.
		ConfigurationBackupUploadData other = (ConfigurationBackupUploadData)obj;
		
		// member equality tests
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
		if(!(anynodeConfig.equals(other.anynodeConfig))) return false;
		if(!(anynodefeConfig.equals(other.anynodefeConfig))) return false;
		if(!(anynodemonConfig.equals(other.anynodemonConfig))) return false;
		if(!(info.equals(other.info))) return false;
		if(!(cachedFiles.equals(other.cachedFiles))) return false;
		
		return true;
	}

	@Override
	public String toString() {
		// The text comes from store(), so it includes info and cachedFiles even when they hold
		// their defaults.
		return store().toString();	
	}
	
	
	public Builder newBuilder(){
		return Builder.copyOf(this);
	}
	
	/*
	 * builder
	 */
	
	public static final class Builder {
		
		public static Builder newInstance(){
			return new Builder();
		}
		
		public static Builder copyOf(ConfigurationBackupUploadData source){
			return new Builder(source);
		}
		
		/**
		 * Each configuration is rebuilt with CsConfiguration.restore, which is given no variant;
		 * missing info or cachedFiles keys leave the builder's defaults in place.
		 */
		public static Builder restore(PbStore store){
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			
			PbOptional<PbStore> anynodeConfigStore = store.getStore(Stores.ANYNODE_CONFIG.getAddress());
			if(anynodeConfigStore.isPresent()){
				builder.setAnynodeConfig(CsConfiguration.restore(anynodeConfigStore.get()));
			}
			PbOptional<PbStore> anynodefeConfigStore = store.getStore(Stores.ANYNODEFE_CONFIG.getAddress());
			if(anynodefeConfigStore.isPresent()){
				builder.setAnynodefeConfig(CsConfiguration.restore(anynodefeConfigStore.get()));
			}
			PbOptional<PbStore> anynodemonConfigStore = store.getStore(Stores.ANYNODEMON_CONFIG.getAddress());
			if(anynodemonConfigStore.isPresent()){
				builder.setAnynodemonConfig(CsConfiguration.restore(anynodemonConfigStore.get()));
			}

			PbOptional<PbStore> infoStore = store.getStore(Stores.INFO.getAddress());
			if(infoStore.isPresent()){
				builder.setInfo(ConfigurationBackupUploadInfo.restore(infoStore.get()));
			}
			
			PbOptional<PbStore> cachedFilesStore = store.getStore(Stores.CACHED_FILES.getAddress());
			if(cachedFilesStore.isPresent()){
				builder.setCachedFiles(ResNameList.restore(cachedFilesStore.get()));
			}
			
			return builder;
		}
		
		
		/**
		 * All configurations start empty, info starts as the default instance and cachedFiles as
		 * the empty list, matching getDefaultInstance.
		 */
		private PbOptional<CsConfiguration> anynodeConfig = PbOptional.empty();
		private PbOptional<CsConfiguration> anynodefeConfig = PbOptional.empty();
		private PbOptional<CsConfiguration> anynodemonConfig = PbOptional.empty();
		private ConfigurationBackupUploadInfo info = ConfigurationBackupUploadInfo.getDefaultInstance();
		private ResNameList cachedFiles = ResNameList.getEmptyInstance();
		
		private Builder(){}
		
		/**
		 * Shares every field with the source by reference; no value is rebuilt or reopened as a
		 * builder.
		 */
		private Builder(ConfigurationBackupUploadData source){
			PbArguments.checkNotNull(source, "source");
			this.anynodeConfig = source.anynodeConfig;
			this.anynodefeConfig = source.anynodefeConfig;
			this.anynodemonConfig = source.anynodemonConfig;
			this.info = source.info;
			this.cachedFiles = source.cachedFiles;
		}


		public PbOptional<CsConfiguration> getAnynodeConfig() {
			return anynodeConfig;
		}
		/**
		 * Rejects a null PbOptional; PbOptional.empty() clears the slot, and the CsConfiguration
		 * overload wraps its argument with PbOptional.of.
		 */
		public Builder setAnynodeConfig(PbOptional<CsConfiguration> anynodeConfig){
			PbArguments.checkNotNull(anynodeConfig, "anynodeConfig");
			this.anynodeConfig = anynodeConfig;
			return this;
		}
		public Builder setAnynodeConfig(CsConfiguration anynodeConfig) {
			return setAnynodeConfig(PbOptional.of(anynodeConfig));
		}


		public PbOptional<CsConfiguration> getAnynodefeConfig() {
			return anynodefeConfig;
		}
		public Builder setAnynodefeConfig(PbOptional<CsConfiguration> anynodefeConfig){
			PbArguments.checkNotNull(anynodefeConfig, "anynodefeConfig");
			this.anynodefeConfig = anynodefeConfig;
			return this;
		}
		public Builder setAnynodefeConfig(CsConfiguration anynodefeConfig) {
			return setAnynodefeConfig(PbOptional.of(anynodefeConfig));
		}


		public PbOptional<CsConfiguration> getAnynodemonConfig() {
			return anynodemonConfig;
		}
		public Builder setAnynodemonConfig(PbOptional<CsConfiguration> anynodemonConfig){
			PbArguments.checkNotNull(anynodemonConfig, "anynodemonConfig");
			this.anynodemonConfig = anynodemonConfig;
			return this;
		}
		public Builder setAnynodemonConfig(CsConfiguration anynodemonConfig) {
			return setAnynodemonConfig(PbOptional.of(anynodemonConfig));
		}


		public ConfigurationBackupUploadInfo getInfo() {
			return info;
		}
		public Builder setInfo(ConfigurationBackupUploadInfo info) {
			PbArguments.checkNotNull(info, "info");
			this.info = info;
			return this;
		}


		/**
		 * Returns the list held by this builder; to change the list, pass a different ResNameList
		 * to setCachedFiles.
		 */
		public ResNameList getCachedFiles() {
			return cachedFiles;
		}
		public Builder setCachedFiles(ResNameList cachedFiles) {
			PbArguments.checkNotNull(cachedFiles, "cachedFiles");
			this.cachedFiles = cachedFiles;
			return this;
		}

		
		/*
		 * create/store
		 */
		
		public ConfigurationBackupUploadData build(){
			return new ConfigurationBackupUploadData(this);
		}
		
		public PbStore store(){
			return build().store();
		}
		
		
		/*
		 * equals/hashcode/toString
		 */


		@Override
		public int hashCode() {
			// Builds a fresh instance on every call, so the hash follows the builder's current
			// fields and is never cached.
			return build().hashCode();
		}


		@Override
		public boolean equals(Object obj) {
			if(this == obj) return true; // reference equality test
			if(!(obj instanceof Builder)) return false; // type test
			
			// Builders are equal when the instances they currently build are equal.
			Builder other = (Builder)obj;
			
			// member equality tests
			return build().equals(other.build());
		}


		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/*
	 * fields
	 */
	
	private enum Stores implements PbStoreField {
		
		/**
		 * Each string is the PbStore key for its part; store() and restore both use these
		 * constants, so a change affects both sides at once.
		 */
		ANYNODE_CONFIG("anynodeConfig"),
		ANYNODEFE_CONFIG("anynodefeConfig"),
		ANYNODEMON_CONFIG("anynodemonConfig"),
		INFO("info"),
		CACHED_FILES("cachedFiles");

		private final PbStoreAddress address;
		
		Stores(String address){
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
		
	}
	
}
