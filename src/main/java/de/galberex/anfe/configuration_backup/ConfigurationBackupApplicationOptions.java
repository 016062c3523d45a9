/*
 * Instances come only from the nested Builder, whose private constructor copies its seven fields.
 * Builder.newInstance starts from defaults, copyOf starts from an existing instance, and restore
 * starts from a PbStore. store writes each present configuration, the info and the password
 * options as sub-stores at the Stores addresses, and the two selections as values at the Values
 * addresses. restore reads the same addresses back, so both enums must be changed together. equals
 * and the cached hashCode cover all seven fields.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.anfe.anynodemon_config.AnynodemonPartitioning;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.password_change.PasswordChangeOptions;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * Immutable options of applying an uploaded configuration backup: the per-component
 * configurations to apply (each optional), the upload info naming the uploaded files, how the
 * webserver connectors and the user management are treated, and the new super user password when
 * the backup's users are taken. Convertible to and from a PbStore.
 */
public class ConfigurationBackupApplicationOptions {

	/**
	 * Shared instance built from a fresh builder: nothing to apply, default info, connectors and
	 * users kept.
	 */
	private static final ConfigurationBackupApplicationOptions DEFAULT_INSTANCE = new ConfigurationBackupApplicationOptions(Builder.newInstance());

	public static ConfigurationBackupApplicationOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore(store).build(). A store that lacks every entry therefore yields
	 * an instance whose fields match the builder defaults.
	 */
	public static ConfigurationBackupApplicationOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * The setters reject null and the builder starts them as PbOptional.empty(), so an absent
	 * configuration is always an empty PbOptional, never null.
	 */
	private final PbOptional<ConfigStatusConfiguration> anynodeConfig;
	private final PbOptional<WebBackendOptions> anynodefeConfig;
	private final PbOptional<AnynodemonPartitioning> anynodemonConfig;
	private final ConfigurationBackupUploadInfo info;
	private final ConfigurationBackupWebserverConnectorsSelection webserverConnectorsSelection;
	private final ConfigurationBackupUserManagementSelection userManagementSelection;
	private final PbOptional<PasswordChangeOptions> passwordChangedOptions;

	/**
	 * Lazily cached result of hashCode. The value 0 means "not yet computed", so a real hash of 0
	 * is recomputed on every call. equals also reads this field as a shortcut.
	 */
	private int hash;

	/**
	 * The builder setters already rejected null, so the fields are taken over as they are, without
	 * a second check.
	 */
	private ConfigurationBackupApplicationOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.anynodeConfig = builder.anynodeConfig;
		this.anynodefeConfig = builder.anynodefeConfig;
		this.anynodemonConfig = builder.anynodemonConfig;
		this.info = builder.info;
		this.webserverConnectorsSelection = builder.webserverConnectorsSelection;
		this.userManagementSelection = builder.userManagementSelection;
		this.passwordChangedOptions = builder.passwordChangedOptions;
	}

	public PbOptional<ConfigStatusConfiguration> getAnynodeConfig() {
		return this.anynodeConfig;
	}

	public PbOptional<WebBackendOptions> getAnynodefeConfig() {
		return this.anynodefeConfig;
	}

	public PbOptional<AnynodemonPartitioning> getAnynodemonConfig() {
		return this.anynodemonConfig;
	}

	public ConfigurationBackupUploadInfo getInfo() {
		return this.info;
	}

	public ConfigurationBackupWebserverConnectorsSelection getWebserverConnectorsSelection() {
		return this.webserverConnectorsSelection;
	}

	public ConfigurationBackupUserManagementSelection getUserManagementSelection() {
		return this.userManagementSelection;
	}

	public PbOptional<PasswordChangeOptions> getPasswordChangedOptions() {
		return this.passwordChangedOptions;
	}

	/**
	 * The configurations are written with the same flags as in the upload result, so a result's
	 * entries can be handed back unchanged.
	 */
	public PbStore store() {
		// Optional entries are written only when present. restore then finds no entry at that
		// address and keeps its empty default. The info and both selections are always written.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.anynodeConfig.isPresent()) {
			storeBuilder.setStore(Stores.ANYNODE_CONFIG.getAddress(), this.anynodeConfig.get().store(false, true, true));
		}
		if (this.anynodefeConfig.isPresent()) {
			// The serialization store options here pair with
			// PbRestoreOptions.SERIALIZATION_INSTANCE used for this entry in Builder.restore.
			storeBuilder.setStore(Stores.ANYNODEFE_CONFIG.getAddress(), this.anynodefeConfig.get().store(PbStoreOptions.SERIALIZATION_INSTANCE));
		}
		if (this.anynodemonConfig.isPresent()) {
			// Uses the same three flags as the anynode configuration, plus the ANYNODEMON variant.
			// On reading, AnynodemonPartitioning.restore is used, and a PbRestorationException
			// there drops the entry.
			storeBuilder.setStore(Stores.ANYNODEMON_CONFIG.getAddress(), this.anynodemonConfig.get().store(false, true, true, CsConfigurationVariant.ANYNODEMON));
		}
		storeBuilder.setStore(Stores.INFO.getAddress(), this.info.store());
		// The selections are stored as plain values, not sub-stores. restore parses them with each
		// enum's fromString.
		storeBuilder.setValue(Values.WEBSERVER_CONNECTORS_SELECTION.getAddress(), this.webserverConnectorsSelection);
		storeBuilder.setValue(Values.USER_MANAGEMENT_SELECTION.getAddress(), this.userManagementSelection);
		// When present, the store output includes the new password options; toString empties them
		// before calling store.
		if (this.passwordChangedOptions.isPresent()) {
			storeBuilder.setStore(Stores.PASSWORD_CHANGED_OPTIONS.getAddress(), this.passwordChangedOptions.get().store());
		}
		return storeBuilder.build();
	}

	/**
	 * The builder starts from this instance's fields, so setter calls on it change only the copy.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Starting at 1, each field hash h is folded in as result = 31 * result + h, in
		// declaration order, and the result is cached. For example, with all seven field hashes
		// equal to 0, the result is 31^7, which wraps in int arithmetic.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.anynodeConfig.hashCode();
			result = prime * result + this.anynodefeConfig.hashCode();
			result = prime * result + this.anynodemonConfig.hashCode();
			result = prime * result + this.info.hashCode();
			result = prime * result + this.webserverConnectorsSelection.hashCode();
			result = prime * result + this.userManagementSelection.hashCode();
			result = prime * result + this.passwordChangedOptions.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigurationBackupApplicationOptions)) {
			return false;
		}
		final ConfigurationBackupApplicationOptions other = (ConfigurationBackupApplicationOptions) obj;
		// Two nonzero cached hashes that differ prove inequality without comparing fields. When
		// either hash is still 0, the check is skipped.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		// Compares the same seven fields that hashCode uses, so equal instances have equal hashes.
		return this.anynodeConfig.equals(other.anynodeConfig)
				&& this.anynodefeConfig.equals(other.anynodefeConfig)
				&& this.anynodemonConfig.equals(other.anynodemonConfig)
				&& this.info.equals(other.info)
				&& this.webserverConnectorsSelection.equals(other.webserverConnectorsSelection)
				&& this.userManagementSelection.equals(other.userManagementSelection)
				&& this.passwordChangedOptions.equals(other.passwordChangedOptions);
	}

	/**
	 * The text leaves the new password out.
	 */
	@Override
	public String toString() {
		// Builds a copy with empty password options and prints its store form. The text therefore
		// shows every other field exactly as store writes it.
		return newBuilder().setPasswordChangedOptions(PbOptional.<PasswordChangeOptions>empty()).build().store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * A null source is rejected by the private copying constructor.
		 */
		public static Builder copyOf(ConfigurationBackupApplicationOptions source) {
			return new Builder(source);
		}

		/**
		 * Every entry is optional: a missing or unreadable entry leaves the builder default in
		 * place. As in the upload result, an anynodemon configuration that cannot be restored is
		 * left out.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbOptional<PbStore> anynodeConfigStore = store.getStore(Stores.ANYNODE_CONFIG.getAddress());
			if (anynodeConfigStore.isPresent()) {
				// Unlike the anynodemon entry below, this restore call is not inside a try, so any
				// exception it throws passes to the caller.
				builder.setAnynodeConfig(PbOptional.of(ConfigStatusConfiguration.restore(anynodeConfigStore.get())));
			}
			final PbOptional<PbStore> anynodefeConfigStore = store.getStore(Stores.ANYNODEFE_CONFIG.getAddress());
			if (anynodefeConfigStore.isPresent()) {
				builder.setAnynodefeConfig(PbOptional.of(WebBackendOptions.restore(anynodefeConfigStore.get(), PbRestoreOptions.SERIALIZATION_INSTANCE)));
			}
			final PbOptional<PbStore> anynodemonConfigStore = store.getStore(Stores.ANYNODEMON_CONFIG.getAddress());
			if (anynodemonConfigStore.isPresent()) {
				// Only PbRestorationException is caught, and then the builder keeps its empty
				// anynodemon default. Other exceptions still pass up.
				try {
					builder.setAnynodemonConfig(PbOptional.of(AnynodemonPartitioning.restore(anynodemonConfigStore.get())));
				} catch (final PbRestorationException e) {
					// An unrestorable anynodemon configuration is left out
				}
			}
			final PbOptional<PbStore> infoStore = store.getStore(Stores.INFO.getAddress());
			if (infoStore.isPresent()) {
				// When absent, the info stays ConfigurationBackupUploadInfo.getDefaultInstance().
				builder.setInfo(ConfigurationBackupUploadInfo.restore(infoStore.get()));
			}
			final PbOptional<ConfigurationBackupWebserverConnectorsSelection> webserverConnectorsSelection =
					ConfigurationBackupWebserverConnectorsSelection.fromString(store.getValue(Values.WEBSERVER_CONNECTORS_SELECTION.getAddress()));
			if (webserverConnectorsSelection.isPresent()) {
				builder.setWebserverConnectorsSelection(webserverConnectorsSelection.get());
			}
			final PbOptional<ConfigurationBackupUserManagementSelection> userManagementSelection =
					ConfigurationBackupUserManagementSelection.fromString(store.getValue(Values.USER_MANAGEMENT_SELECTION.getAddress()));
			// As with the connectors, an empty parse result keeps the KEEP_USERS default.
			if (userManagementSelection.isPresent()) {
				builder.setUserManagementSelection(userManagementSelection.get());
			}
			final PbOptional<PbStore> passwordChangedOptionsStore = store.getStore(Stores.PASSWORD_CHANGED_OPTIONS.getAddress());
			if (passwordChangedOptionsStore.isPresent()) {
				// When absent, the password options stay empty.
				builder.setPasswordChangedOptions(PbOptional.of(PasswordChangeOptions.restore(passwordChangedOptionsStore.get())));
			}
			return builder;
		}

		private PbOptional<ConfigStatusConfiguration> anynodeConfig = PbOptional.empty();
		private PbOptional<WebBackendOptions> anynodefeConfig = PbOptional.empty();
		private PbOptional<AnynodemonPartitioning> anynodemonConfig = PbOptional.empty();
		private ConfigurationBackupUploadInfo info = ConfigurationBackupUploadInfo.getDefaultInstance();
		/**
		 * The defaults keep the existing connectors and users. DEFAULT_INSTANCE and any restore
		 * with missing values end up with these.
		 */
		private ConfigurationBackupWebserverConnectorsSelection webserverConnectorsSelection = ConfigurationBackupWebserverConnectorsSelection.KEEP_CONNECTORS;
		private ConfigurationBackupUserManagementSelection userManagementSelection = ConfigurationBackupUserManagementSelection.KEEP_USERS;
		private PbOptional<PasswordChangeOptions> passwordChangedOptions = PbOptional.empty();

		private Builder() {
		}

		/**
		 * Copies every field, so building an unchanged copy gives an instance equal to source.
		 */
		private Builder(ConfigurationBackupApplicationOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.anynodeConfig = source.anynodeConfig;
			this.anynodefeConfig = source.anynodefeConfig;
			this.anynodemonConfig = source.anynodemonConfig;
			this.info = source.info;
			this.webserverConnectorsSelection = source.webserverConnectorsSelection;
			this.userManagementSelection = source.userManagementSelection;
			this.passwordChangedOptions = source.passwordChangedOptions;
		}

		/**
		 * Each setter rejects null and returns this for chaining. Pass PbOptional.empty() to clear
		 * an optional configuration.
		 */
		public Builder setAnynodeConfig(PbOptional<ConfigStatusConfiguration> anynodeConfig) {
			PbArguments.checkNotNull(anynodeConfig, "anynodeConfig");
			this.anynodeConfig = anynodeConfig;
			return this;
		}

		public Builder setAnynodefeConfig(PbOptional<WebBackendOptions> anynodefeConfig) {
			PbArguments.checkNotNull(anynodefeConfig, "anynodefeConfig");
			this.anynodefeConfig = anynodefeConfig;
			return this;
		}

		public Builder setAnynodemonConfig(PbOptional<AnynodemonPartitioning> anynodemonConfig) {
			PbArguments.checkNotNull(anynodemonConfig, "anynodemonConfig");
			this.anynodemonConfig = anynodemonConfig;
			return this;
		}

		public Builder setInfo(ConfigurationBackupUploadInfo info) {
			PbArguments.checkNotNull(info, "info");
			this.info = info;
			return this;
		}

		public Builder setWebserverConnectorsSelection(ConfigurationBackupWebserverConnectorsSelection webserverConnectorsSelection) {
			PbArguments.checkNotNull(webserverConnectorsSelection, "webserverConnectorsSelection");
			this.webserverConnectorsSelection = webserverConnectorsSelection;
			return this;
		}

		public Builder setUserManagementSelection(ConfigurationBackupUserManagementSelection userManagementSelection) {
			PbArguments.checkNotNull(userManagementSelection, "userManagementSelection");
			this.userManagementSelection = userManagementSelection;
			return this;
		}

		public Builder setPasswordChangedOptions(PbOptional<PasswordChangeOptions> passwordChangedOptions) {
			PbArguments.checkNotNull(passwordChangedOptions, "passwordChangedOptions");
			this.passwordChangedOptions = passwordChangedOptions;
			return this;
		}

		/**
		 * Each call creates a new instance from the current fields. Later setter calls on this
		 * builder replace its references and do not touch instances already built.
		 */
		public ConfigurationBackupApplicationOptions build() {
			return new ConfigurationBackupApplicationOptions(this);
		}

	}

	/**
	 * Addresses of the two plain values. Each text becomes a PbStoreAddress once, when the enum
	 * initializes.
	 */
	private enum Values implements PbStoreField {

		WEBSERVER_CONNECTORS_SELECTION("webserverConnectorsSelection"),
		USER_MANAGEMENT_SELECTION("userManagementSelection");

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

	/**
	 * Addresses of the sub-stores. store and restore both go through these constants, so a renamed
	 * address changes writing and reading together.
	 */
	private enum Stores implements PbStoreField {

		ANYNODE_CONFIG("anynodeConfig"),
		ANYNODEFE_CONFIG("anynodefeConfig"),
		ANYNODEMON_CONFIG("anynodemonConfig"),
		INFO("info"),
		PASSWORD_CHANGED_OPTIONS("passwordChangedOptions");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

}
