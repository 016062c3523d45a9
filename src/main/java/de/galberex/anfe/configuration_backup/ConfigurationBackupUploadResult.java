/*
 * Holds the result of a configuration backup upload as an immutable value: four optional
 * configuration parts, an info record, a network interface table and a list of cached file names.
 * Instances are created through Builder, which can start empty, copy an existing result or read a
 * PbStore. store() writes each part under a fixed address from the Stores enum, and
 * Builder.restore reads the same addresses back. Parts that are absent or empty are skipped when
 * storing, and they keep the builder's defaults when restoring. The hash code is computed on first
 * use and cached, and equals uses it as an early exit.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.anfe.anynodemon_config.AnynodemonPartitioning;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.configuration_backup.anynodefe.AnynodefeConfigUploadResult;
import de.galberex.cry.vault.CryVaultItemConfig;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.network.NetworkInterfaceTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.res.ResNameList;

public class ConfigurationBackupUploadResult {

	/**
	 * Built from a fresh builder, so all four optionals are empty, info is its default instance,
	 * and the interface table and file list are empty.
	 */
	private static final ConfigurationBackupUploadResult DEFAULT_INSTANCE = new ConfigurationBackupUploadResult(Builder.newInstance());

	public static ConfigurationBackupUploadResult getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores into a builder and builds at once, so any missing part takes the same default as in
	 * the shared default instance.
	 */
	public static ConfigurationBackupUploadResult restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<ConfigStatusConfiguration> anynodeConfig;
	private final PbOptional<CryVaultItemConfig> cryVault;
	private final PbOptional<AnynodefeConfigUploadResult> anynodefeConfig;
	private final PbOptional<AnynodemonPartitioning> anynodemonConfig;
	private final ConfigurationBackupUploadInfo info;
	private final NetworkInterfaceTable systemInterfaces;
	private final ResNameList cachedFiles;

	/**
	 * Cached hash code, where zero means not yet computed. A result whose real hash is zero is
	 * recomputed on every call. Because every other field is final, racing threads compute and
	 * store the same value.
	 */
	private int hash;

	/**
	 * Copies the builder's references, so later setter calls on the same builder do not change
	 * this instance.
	 */
	private ConfigurationBackupUploadResult(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.anynodeConfig = builder.anynodeConfig;
		this.cryVault = builder.cryVault;
		this.anynodefeConfig = builder.anynodefeConfig;
		this.anynodemonConfig = builder.anynodemonConfig;
		this.info = builder.info;
		this.systemInterfaces = builder.systemInterfaces;
		this.cachedFiles = builder.cachedFiles;
	}

	public PbOptional<ConfigStatusConfiguration> getAnynodeConfig() {
		return this.anynodeConfig;
	}

	public PbOptional<CryVaultItemConfig> getCryVault() {
		return this.cryVault;
	}

	public PbOptional<AnynodefeConfigUploadResult> getAnynodefeConfig() {
		return this.anynodefeConfig;
	}

	public PbOptional<AnynodemonPartitioning> getAnynodemonConfig() {
		return this.anynodemonConfig;
	}

	public ConfigurationBackupUploadInfo getInfo() {
		return this.info;
	}

	public NetworkInterfaceTable getSystemInterfaces() {
		return this.systemInterfaces;
	}

	public ResNameList getCachedFiles() {
		return this.cachedFiles;
	}

	/**
	 * Each part is written only if it carries data. Reading back through Builder.restore then
	 * gives the same defaults for the parts that were skipped.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.anynodeConfig.isPresent()) {
			storeBuilder.setStore(Stores.ANYNODE_CONFIG.getAddress(), this.anynodeConfig.get().store(false, true, true));
		}
		if (this.cryVault.isPresent()) {
			storeBuilder.setStore(Stores.CRY_VAULT.getAddress(), this.cryVault.get().store(PbStoreOptions.SERIALIZATION_INSTANCE));
		}
		if (this.anynodefeConfig.isPresent()) {
			storeBuilder.setStore(Stores.ANYNODEFE_CONFIG.getAddress(), this.anynodefeConfig.get().store());
		}
		if (this.anynodemonConfig.isPresent()) {
			storeBuilder.setStore(Stores.ANYNODEMON_CONFIG.getAddress(), this.anynodemonConfig.get().store(false, true, true, CsConfigurationVariant.ANYNODEMON));
		}
		// Info is the only part written unconditionally, even when it is the default instance.
		storeBuilder.setStore(Stores.INFO.getAddress(), this.info.store());
		// An empty table is not written. On restore its address is missing, so the builder's empty
		// instance is used instead.
		if (!this.systemInterfaces.isEmpty()) {
			storeBuilder.setStore(Stores.SYSTEM_INTERFACES.getAddress(), this.systemInterfaces.store());
		}
		if (!this.cachedFiles.isEmpty()) {
			storeBuilder.setStore(Stores.CACHED_FILES.getAddress(), this.cachedFiles.store());
		}
		return storeBuilder.build();
	}

	/**
	 * The returned builder starts with this instance's field references, so building it unchanged
	 * gives an equal result.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Hashing starts at 1 and folds in each field as result = 31 * result + fieldHash, in
		// field order, with int overflow wrapping silently. For example, after the first field
		// with hash 5 the running value is 31 * 1 + 5 = 36.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.anynodeConfig.hashCode();
			result = prime * result + this.cryVault.hashCode();
			result = prime * result + this.anynodefeConfig.hashCode();
			result = prime * result + this.anynodemonConfig.hashCode();
			result = prime * result + this.info.hashCode();
			result = prime * result + this.systemInterfaces.hashCode();
			result = prime * result + this.cachedFiles.hashCode();
			// Stored only after all seven fields are folded in, so other readers never see a
			// partial value.
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigurationBackupUploadResult)) {
			return false;
		}
		final ConfigurationBackupUploadResult other = (ConfigurationBackupUploadResult) obj;
		// This exit applies only when both hashes are already cached and nonzero. It relies on
		// equal results always having equal hashes, so hashCode and equals must cover the same
		// fields.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.anynodeConfig.equals(other.anynodeConfig)) {
			return false;
		}
		if (!this.cryVault.equals(other.cryVault)) {
			return false;
		}
		if (!this.anynodefeConfig.equals(other.anynodefeConfig)) {
			return false;
		}
		if (!this.anynodemonConfig.equals(other.anynodemonConfig)) {
			return false;
		}
		if (!this.info.equals(other.info)) {
			return false;
		}
		if (!this.systemInterfaces.equals(other.systemInterfaces)) {
			return false;
		}
		if (!this.cachedFiles.equals(other.cachedFiles)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders the stored form, so each call serializes every present part.
		return this.store().toString();
	}

	/**
	 * Mutable builder whose fields are never null: the constructors set defaults, and every setter
	 * rejects null through PbArguments.checkNotNull.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(ConfigurationBackupUploadResult source) {
			return new Builder(source);
		}

		/**
		 * Starts from a fresh builder and overwrites only the parts whose address is present in
		 * the store. Unknown addresses in the store are ignored.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbOptional<PbStore> anynodeConfigStore = store.getStore(Stores.ANYNODE_CONFIG.getAddress());
			if (anynodeConfigStore.isPresent()) {
				builder.setAnynodeConfig(ConfigStatusConfiguration.restore(anynodeConfigStore.get()));
			}
			final PbOptional<PbStore> cryVaultStore = store.getStore(Stores.CRY_VAULT.getAddress());
			if (cryVaultStore.isPresent()) {
				builder.setCryVault(CryVaultItemConfig.restore(cryVaultStore.get(), PbRestoreOptions.SERIALIZATION_INSTANCE));
			}
			final PbOptional<PbStore> anynodefeConfigStore = store.getStore(Stores.ANYNODEFE_CONFIG.getAddress());
			if (anynodefeConfigStore.isPresent()) {
				builder.setAnynodefeConfig(AnynodefeConfigUploadResult.restore(anynodefeConfigStore.get()));
			}
			final PbOptional<PbStore> anynodemonConfigStore = store.getStore(Stores.ANYNODEMON_CONFIG.getAddress());
			if (anynodemonConfigStore.isPresent()) {
				// Only the anynodemon part is guarded here. A failure while restoring any other
				// part is not caught and ends the whole restore.
				try {
					builder.setAnynodemonConfig(AnynodemonPartitioning.restore(anynodemonConfigStore.get()));
				} catch (final PbRestorationException e) {
					// An unrestorable anynodemon configuration is left out
				}
			}
			final PbOptional<PbStore> infoStore = store.getStore(Stores.INFO.getAddress());
			if (infoStore.isPresent()) {
				builder.setInfo(ConfigurationBackupUploadInfo.restore(infoStore.get()));
			}
			final PbOptional<PbStore> systemInterfacesStore = store.getStore(Stores.SYSTEM_INTERFACES.getAddress());
			if (systemInterfacesStore.isPresent()) {
				builder.setSystemInterfaces(NetworkInterfaceTable.restore(systemInterfacesStore.get()));
			}
			final PbOptional<PbStore> cachedFilesStore = store.getStore(Stores.CACHED_FILES.getAddress());
			if (cachedFilesStore.isPresent()) {
				builder.setCachedFiles(ResNameList.restore(cachedFilesStore.get()));
			}
			return builder;
		}

		private PbOptional<ConfigStatusConfiguration> anynodeConfig;
		private PbOptional<CryVaultItemConfig> cryVault;
		private PbOptional<AnynodefeConfigUploadResult> anynodefeConfig;
		private PbOptional<AnynodemonPartitioning> anynodemonConfig;
		private ConfigurationBackupUploadInfo info;
		private NetworkInterfaceTable systemInterfaces;
		private ResNameList cachedFiles;

		/**
		 * These defaults match what DEFAULT_INSTANCE holds and what store() omits. Changing one of
		 * them also changes which values are skipped when storing.
		 */
		private Builder() {
			this.anynodeConfig = PbOptional.empty();
			this.cryVault = PbOptional.empty();
			this.anynodefeConfig = PbOptional.empty();
			this.anynodemonConfig = PbOptional.empty();
			this.info = ConfigurationBackupUploadInfo.getDefaultInstance();
			this.systemInterfaces = NetworkInterfaceTable.getEmptyInstance();
			this.cachedFiles = ResNameList.getEmptyInstance();
		}

		/**
		 * Shares the source's references instead of copying the parts, which relies on those part
		 * values not being changed afterwards.
		 */
		private Builder(ConfigurationBackupUploadResult source) {
			PbArguments.checkNotNull(source, "source");
			this.anynodeConfig = source.anynodeConfig;
			this.cryVault = source.cryVault;
			this.anynodefeConfig = source.anynodefeConfig;
			this.anynodemonConfig = source.anynodemonConfig;
			this.info = source.info;
			this.systemInterfaces = source.systemInterfaces;
			this.cachedFiles = source.cachedFiles;
		}

		public PbOptional<ConfigStatusConfiguration> getAnynodeConfig() {
			return this.anynodeConfig;
		}

		public Builder setAnynodeConfig(PbOptional<ConfigStatusConfiguration> anynodeConfig) {
			PbArguments.checkNotNull(anynodeConfig, "anynodeConfig");
			this.anynodeConfig = anynodeConfig;
			return this;
		}

		/**
		 * Wraps the value in PbOptional.of. The PbOptional overload is the way to clear the part
		 * again.
		 */
		public Builder setAnynodeConfig(ConfigStatusConfiguration anynodeConfig) {
			return this.setAnynodeConfig(PbOptional.of(anynodeConfig));
		}

		public PbOptional<CryVaultItemConfig> getCryVault() {
			return this.cryVault;
		}

		public Builder setCryVault(PbOptional<CryVaultItemConfig> cryVault) {
			PbArguments.checkNotNull(cryVault, "cryVault");
			this.cryVault = cryVault;
			return this;
		}

		public Builder setCryVault(CryVaultItemConfig cryVault) {
			return this.setCryVault(PbOptional.of(cryVault));
		}

		public PbOptional<AnynodefeConfigUploadResult> getAnynodefeConfig() {
			return this.anynodefeConfig;
		}

		public Builder setAnynodefeConfig(PbOptional<AnynodefeConfigUploadResult> anynodefeConfig) {
			PbArguments.checkNotNull(anynodefeConfig, "anynodefeConfig");
			this.anynodefeConfig = anynodefeConfig;
			return this;
		}

		public Builder setAnynodefeConfig(AnynodefeConfigUploadResult anynodefeConfig) {
			return this.setAnynodefeConfig(PbOptional.of(anynodefeConfig));
		}

		public PbOptional<AnynodemonPartitioning> getAnynodemonConfig() {
			return this.anynodemonConfig;
		}

		public Builder setAnynodemonConfig(PbOptional<AnynodemonPartitioning> anynodemonConfig) {
			PbArguments.checkNotNull(anynodemonConfig, "anynodemonConfig");
			this.anynodemonConfig = anynodemonConfig;
			return this;
		}

		/**
		 * Used by restore once AnynodemonPartitioning.restore succeeds. A failed restore leaves
		 * the previous value, which is empty for a fresh builder.
		 */
		public Builder setAnynodemonConfig(AnynodemonPartitioning anynodemonConfig) {
			return this.setAnynodemonConfig(PbOptional.of(anynodemonConfig));
		}

		public ConfigurationBackupUploadInfo getInfo() {
			return this.info;
		}

		/**
		 * Unlike the optional parts, info cannot be cleared, only replaced by another instance.
		 */
		public Builder setInfo(ConfigurationBackupUploadInfo info) {
			PbArguments.checkNotNull(info, "info");
			this.info = info;
			return this;
		}

		public NetworkInterfaceTable getSystemInterfaces() {
			return this.systemInterfaces;
		}

		public Builder setSystemInterfaces(NetworkInterfaceTable systemInterfaces) {
			PbArguments.checkNotNull(systemInterfaces, "systemInterfaces");
			this.systemInterfaces = systemInterfaces;
			return this;
		}

		public ResNameList getCachedFiles() {
			return this.cachedFiles;
		}

		public Builder setCachedFiles(ResNameList cachedFiles) {
			PbArguments.checkNotNull(cachedFiles, "cachedFiles");
			this.cachedFiles = cachedFiles;
			return this;
		}

		/**
		 * Each call creates a new result, and each of those caches its own hash code.
		 */
		public ConfigurationBackupUploadResult build() {
			return new ConfigurationBackupUploadResult(this);
		}

		/**
		 * Builds a snapshot before storing, so the output reflects the setters called up to this
		 * point.
		 */
		public PbStore store() {
			return this.build().store();
		}

		@Override
		public int hashCode() {
			// Hashes a fresh snapshot, so the value changes whenever a setter changes a field. A
			// builder that is changed while it is a key in a hash-based collection can no longer
			// be found there.
			return this.build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Two builders are equal when the results they would build are equal. The comparison
			// pays for two builds on every call.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}

	}

	/**
	 * The address strings are the keys in the stored form. Renaming one means stores written
	 * before the change can no longer be read back for that part.
	 */
	private enum Stores implements PbStoreField {

		ANYNODE_CONFIG("anynodeConfig"),
		CRY_VAULT("cryVault"),
		ANYNODEFE_CONFIG("anynodefeConfig"),
		ANYNODEMON_CONFIG("anynodemonConfig"),
		INFO("info"),
		SYSTEM_INTERFACES("systemInterfaces"),
		CACHED_FILES("cachedFiles");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			// Each constant builds its address once, when the enum is initialized, and getAddress
			// returns that same instance every time.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

}
