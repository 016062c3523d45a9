/*
 * Holds a set of experimental feature switches (five boolean flags, the Microsoft Teams SBA
 * options and an optional custom RPC server options override) and converts them to and from a
 * PbStore. Values are assembled in the nested Builder, whose field initializers define the
 * defaults: provisioning on, every other flag off, default Teams options and no RPC override.
 * build() copies those values into final fields. store() writes a boolean only when it differs
 * from its default, and Builder.restore starts from the defaults and overrides just the keys it
 * finds, so the flags survive a store round trip. Equality, hashing and toString work from the
 * field values or the store form, and the builder delegates each of them to a freshly built
 * config.
 */
package de.galberex.anfe.experimental;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.rpc.server.RpcServerOptions;

public final class ExperimentalConfig {
	/**
	 * Built from an untouched builder, so it carries exactly the builder defaults;
	 * getDefaultInstance hands out this one shared object.
	 */
	private static final ExperimentalConfig DEFAULT_INSTANCE = new ExperimentalConfig(Builder.newInstance());

	public static ExperimentalConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore followed by build; keys missing from the store keep their
	 * builder defaults.
	 */
	public static ExperimentalConfig restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final boolean productUpdate;
	private final boolean provisioning;
	private final boolean showUserExperienceProgramTestButton;
	private final boolean showScreenshotModeSetting;
	private final boolean showMediaFileRecorderXzrecSettings;
	private final ExperimentalMicrosoftTeamsSbaOptions microsoftTeamsSba;
	private final Overwrite<RpcServerOptions> customRpcServerOptions;

	/**
	 * Lazily computed hash code, where 0 means not computed yet; a config whose real hash is 0
	 * simply recomputes it on each call.
	 */
	private int hash;

	/**
	 * Copies each builder field by reference; the builder's setters only replace references, so
	 * later setter calls on the builder leave this object unchanged.
	 */
	private ExperimentalConfig(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		productUpdate = builder.productUpdate;
		provisioning = builder.provisioning;
		showUserExperienceProgramTestButton = builder.showUserExperienceProgramTestButton;
		showScreenshotModeSetting = builder.showScreenshotModeSetting;
		showMediaFileRecorderXzrecSettings = builder.showMediaFileRecorderXzrecSettings;
		microsoftTeamsSba = builder.microsoftTeamsSba;
		customRpcServerOptions = builder.customRpcServerOptions;
	}

	public boolean isProductUpdate() {
		return productUpdate;
	}

	public boolean isProvisioning() {
		return provisioning;
	}

	public boolean isShowUserExperienceProgramTestButton() {
		return showUserExperienceProgramTestButton;
	}

	public boolean isShowScreenshotModeSetting() {
		return showScreenshotModeSetting;
	}

	public boolean isShowMediaFileRecorderXzrecSettings() {
		return showMediaFileRecorderXzrecSettings;
	}

	public ExperimentalMicrosoftTeamsSbaOptions getMicrosoftTeamsSba() {
		return microsoftTeamsSba;
	}

	public Overwrite<RpcServerOptions> getCustomRpcServerOptions() {
		return customRpcServerOptions;
	}

	/**
	 * Builds a sparse store. Example: productUpdate=true and provisioning=false, with everything
	 * else at its default, yields the keys productUpdate=true, provisioning=false and the
	 * microsoftTeamsSba sub-store, and nothing else.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (productUpdate) {
			storeBuilder.setValueBool(Values.PRODUCT_UPDATE.getAddress(), productUpdate);
		}

		// provisioning defaults to true, so only the non-default value is stored
		if (!provisioning) {
			storeBuilder.setValueBool(Values.PROVISIONING.getAddress(), provisioning);
		}

		if (showUserExperienceProgramTestButton) {
			storeBuilder.setValueBool(Values.SHOW_USER_EXPERIENCE_PROGRAM_TEST_BUTTON.getAddress(),
					showUserExperienceProgramTestButton);
		}

		if (showScreenshotModeSetting) {
			storeBuilder.setValueBool(Values.SHOW_SCREENSHOT_MODE_SETTING.getAddress(), showScreenshotModeSetting);
		}

		if (showMediaFileRecorderXzrecSettings) {
			storeBuilder.setValueBool(Values.SHOW_MEDIA_FILE_RECORDER_XZREC_SETTINGS.getAddress(),
					showMediaFileRecorderXzrecSettings);
		}

		// The Teams SBA options are always written as a nested store, even when they equal the
		// default instance.
		storeBuilder.setStore(Stores.MICROSOFT_TEAMS_SBA.getAddress(), microsoftTeamsSba.store());

		// An RPC override is written only when one is set; a store without this key restores to
		// Overwrite.nothing() through the builder default.
		if (customRpcServerOptions.isOverwritten()) {
			storeBuilder.setStore(Stores.CUSTOM_RPC_SERVER_OPTIONS.getAddress(), customRpcServerOptions.get().store());
		}

		return storeBuilder.build();
	}

	/**
	 * Returns a builder preloaded with this config's values, which is how a modified copy is
	 * derived.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The cached value is read once into a local, so the zero check and the returned value
		// come from the same read.
		int result = hash;

		if (result == 0) {
			final int prime = 31;

			result = 1;
			result = prime * result + Booleans.hashCode(productUpdate);
			result = prime * result + Booleans.hashCode(provisioning);
			result = prime * result + Booleans.hashCode(showUserExperienceProgramTestButton);
			result = prime * result + Booleans.hashCode(showScreenshotModeSetting);
			result = prime * result + Booleans.hashCode(showMediaFileRecorderXzrecSettings);
			// The nested objects contribute their own hashCode, so this cached hash is only
			// consistent with equals if theirs are.
			result = prime * result + microsoftTeamsSba.hashCode();
			result = prime * result + customRpcServerOptions.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof ExperimentalConfig)) {
			return false;
		}

		ExperimentalConfig other = (ExperimentalConfig) obj;

		// Fast reject: if both hashes are already cached and differ, the objects cannot be equal.
		// A 0 on either side means that hash has not been computed, so the full comparison runs.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (productUpdate != other.productUpdate) {
			return false;
		}

		if (provisioning != other.provisioning) {
			return false;
		}

		if (showUserExperienceProgramTestButton != other.showUserExperienceProgramTestButton) {
			return false;
		}

		if (showScreenshotModeSetting != other.showScreenshotModeSetting) {
			return false;
		}

		if (showMediaFileRecorderXzrecSettings != other.showMediaFileRecorderXzrecSettings) {
			return false;
		}

		// Nested option objects are compared with equals; the boolean flags above are compared
		// directly.
		if (!microsoftTeamsSba.equals(other.microsoftTeamsSba)) {
			return false;
		}

		if (!customRpcServerOptions.equals(other.customRpcServerOptions)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Uses the sparse store form, so flags at their default value do not appear in the output.
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(ExperimentalConfig source) {
			return new Builder(source);
		}

		/**
		 * Starts from a default builder and applies only the addresses listed in Values and Stores
		 * that are present in the store; any other keys in the store are ignored.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = Builder.newInstance();

			PbOptional<Boolean> productUpdate = store.getValueBool(Values.PRODUCT_UPDATE.getAddress());
			if (productUpdate.isPresent()) {
				builder.setProductUpdate(productUpdate.get());
			}

			PbOptional<Boolean> provisioning = store.getValueBool(Values.PROVISIONING.getAddress());
			if (provisioning.isPresent()) {
				builder.setProvisioning(provisioning.get());
			}

			PbOptional<Boolean> showUserExperienceProgramTestButton = store
					.getValueBool(Values.SHOW_USER_EXPERIENCE_PROGRAM_TEST_BUTTON.getAddress());
			if (showUserExperienceProgramTestButton.isPresent()) {
				builder.setShowUserExperienceProgramTestButton(showUserExperienceProgramTestButton.get());
			}

			PbOptional<Boolean> showScreenshotModeSetting = store
					.getValueBool(Values.SHOW_SCREENSHOT_MODE_SETTING.getAddress());
			if (showScreenshotModeSetting.isPresent()) {
				builder.setShowScreenshotModeSetting(showScreenshotModeSetting.get());
			}

			PbOptional<Boolean> showMediaFileRecorderXzrecSettings = store
					.getValueBool(Values.SHOW_MEDIA_FILE_RECORDER_XZREC_SETTINGS.getAddress());
			if (showMediaFileRecorderXzrecSettings.isPresent()) {
				builder.setShowMediaFileRecorderXzrecSettings(showMediaFileRecorderXzrecSettings.get());
			}

			PbOptional<PbStore> microsoftTeamsSba = store.getStore(Stores.MICROSOFT_TEAMS_SBA.getAddress());
			if (microsoftTeamsSba.isPresent()) {
				// The nested Teams store is rebuilt through its own restore method; a missing key
				// leaves the default instance in place.
				builder.setMicrosoftTeamsSba(ExperimentalMicrosoftTeamsSbaOptions.restore(microsoftTeamsSba.get()));
			}

			PbOptional<PbStore> customRpcServerOptions = store.getStore(Stores.CUSTOM_RPC_SERVER_OPTIONS.getAddress());
			if (customRpcServerOptions.isPresent()) {
				// Goes through the convenience setter, which wraps the restored options in
				// Overwrite.with and so marks the override as set.
				builder.setCustomRpcServerOptions(RpcServerOptions.restore(customRpcServerOptions.get()));
			}

			return builder;
		}

		private boolean productUpdate;
		/**
		 * This is the only flag that defaults to true, and store() writes provisioning only when
		 * it is false. Changing this default without changing store() would make restored configs
		 * differ from the stored ones.
		 */
		private boolean provisioning = true;
		private boolean showUserExperienceProgramTestButton;
		private boolean showScreenshotModeSetting;
		private boolean showMediaFileRecorderXzrecSettings;
		private ExperimentalMicrosoftTeamsSbaOptions microsoftTeamsSba = ExperimentalMicrosoftTeamsSbaOptions
				.getDefaultInstance();
		private Overwrite<RpcServerOptions> customRpcServerOptions = Overwrite.nothing();

		private Builder() {
		}

		/**
		 * The copy shares the nested option objects and the Overwrite with the source; it does not
		 * clone them.
		 */
		private Builder(ExperimentalConfig source) {
			PbArguments.checkNotNull(source, "source");

			productUpdate = source.productUpdate;
			provisioning = source.provisioning;
			showUserExperienceProgramTestButton = source.showUserExperienceProgramTestButton;
			showScreenshotModeSetting = source.showScreenshotModeSetting;
			showMediaFileRecorderXzrecSettings = source.showMediaFileRecorderXzrecSettings;
			microsoftTeamsSba = source.microsoftTeamsSba;
			customRpcServerOptions = source.customRpcServerOptions;
		}

		public boolean isProductUpdate() {
			return productUpdate;
		}

		public Builder setProductUpdate(boolean productUpdate) {
			this.productUpdate = productUpdate;
			return this;
		}

		public boolean isProvisioning() {
			return provisioning;
		}

		public Builder setProvisioning(boolean provisioning) {
			this.provisioning = provisioning;
			return this;
		}

		public boolean isShowUserExperienceProgramTestButton() {
			return showUserExperienceProgramTestButton;
		}

		public Builder setShowUserExperienceProgramTestButton(boolean showUserExperienceProgramTestButton) {
			this.showUserExperienceProgramTestButton = showUserExperienceProgramTestButton;
			return this;
		}

		public boolean isShowScreenshotModeSetting() {
			return showScreenshotModeSetting;
		}

		public Builder setShowScreenshotModeSetting(boolean showScreenshotModeSetting) {
			this.showScreenshotModeSetting = showScreenshotModeSetting;
			return this;
		}

		public boolean isShowMediaFileRecorderXzrecSettings() {
			return showMediaFileRecorderXzrecSettings;
		}

		public Builder setShowMediaFileRecorderXzrecSettings(boolean showMediaFileRecorderXzrecSettings) {
			PbArguments.checkNotNull(showMediaFileRecorderXzrecSettings, "showMediaFileRecorderXzrecSettings");
			
			this.showMediaFileRecorderXzrecSettings = showMediaFileRecorderXzrecSettings;
			return this;
		}

		public ExperimentalMicrosoftTeamsSbaOptions getMicrosoftTeamsSba() {
			return microsoftTeamsSba;
		}

		/**
		 * Null is rejected because store, hashCode and equals dereference this field without any
		 * check.
		 */
		public Builder setMicrosoftTeamsSba(ExperimentalMicrosoftTeamsSbaOptions microsoftTeamsSba) {
			PbArguments.checkNotNull(microsoftTeamsSba, "microsoftTeamsSba");

			this.microsoftTeamsSba = microsoftTeamsSba;
			return this;
		}

		public Overwrite<RpcServerOptions> getCustomRpcServerOptions() {
			return customRpcServerOptions;
		}

		/**
		 * Null is rejected for the same reason as the Teams options: store, hashCode and equals
		 * dereference this field directly.
		 */
		public Builder setCustomRpcServerOptions(Overwrite<RpcServerOptions> customRpcServerOptions) {
			PbArguments.checkNotNull(customRpcServerOptions, "customRpcServerOptions");
			this.customRpcServerOptions = customRpcServerOptions;
			return this;
		}

		/**
		 * Convenience overload that wraps the options in Overwrite.with, so the override counts as
		 * present.
		 */
		public Builder setCustomRpcServerOptions(RpcServerOptions customRpcServerOptions) {
			return setCustomRpcServerOptions(Overwrite.with(customRpcServerOptions));
		}

		public ExperimentalConfig build() {
			return new ExperimentalConfig(this);
		}

		/**
		 * Builds a throwaway config on each call and returns its sparse store.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Hash, equality and toString come from a freshly built config. Two builders with the
			// same settings are therefore equal, and a builder's hash changes after any setter
			// call, which matters if a builder is kept in a hash-based collection.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}

			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Addresses of the flat boolean values. Each string is the key that store() writes and
	 * restore() reads for that flag. Lookups go by address, so the order of the constants has no
	 * effect.
	 */
	private static enum Values implements PbStoreField {
		PRODUCT_UPDATE("productUpdate"),
		PROVISIONING("provisioning"),
		SHOW_USER_EXPERIENCE_PROGRAM_TEST_BUTTON("showUserExperienceProgramTestButton"),
		SHOW_MEDIA_FILE_RECORDER_XZREC_SETTINGS("showMediaFileRecorderXzrecSettings"),
		SHOW_SCREENSHOT_MODE_SETTING("showScreenshotModeSetting");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of the nested sub-stores, which are written with setStore and read back with
	 * getStore.
	 */
	private static enum Stores implements PbStoreField {
		MICROSOFT_TEAMS_SBA("microsoftTeamsSba"),
		CUSTOM_RPC_SERVER_OPTIONS("customRpcServerOptions");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
