package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

/**
 * Options for the Azure Active Directory Authority Service.
 * <p>
 * Instances of this class are unmodifiable.
 * </p>
 */
public final class AadAuthorityServiceOptions {
	/**
	 * Built from a fresh builder, which gives enabled = false, the default application settings
	 * and no authorization options.
	 */
	private static final AadAuthorityServiceOptions EMPTY_DISABLED_INSTANCE =
			new AadAuthorityServiceOptions(Builder.newInstance());

	public static AadAuthorityServiceOptions getEmptyDisabledInstance() {
		return EMPTY_DISABLED_INSTANCE;
	}

	public static AadAuthorityServiceOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final boolean enabled;
	private final AadApplicationSettings applicationSettings;
	private final PbOptional<AadAuthorityServiceAuthorizationOptions> authorizationOptions;

	/**
	 * Holds 0 until hashCode first runs. Concurrent first calls compute the same value, so the
	 * unsynchronized write is harmless.
	 */
	private int hash;

	private AadAuthorityServiceOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.enabled = builder.enabled;
		this.applicationSettings = builder.applicationSettings;
		this.authorizationOptions = builder.authorizationOptions;
	}

	/**
	 * Returns true, if this option flags describe a Azure Active Directory Authority Service which shall be initiated.
	 *
	 * @return true, if this option flags describe a Azure Active Directory Authority Service that shall be initiated
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Returns a application settings option object.
	 *
	 * @return application settings option object
	 */
	public AadApplicationSettings getApplicationsettings() {
		return this.applicationSettings;
	}

	/**
	 * Returns the authorization options if they have been configured.
	 *
	 * @return authorization options
	 */
	public PbOptional<AadAuthorityServiceAuthorizationOptions> getAuthorizationOptions() {
		return this.authorizationOptions;
	}

	/**
	 * Returns a store of these options.
	 *
	 * @param storeOptions additional store options to configure the store
	 * @return a store
	 */
	public PbStore store(final PbStoreOptions storeOptions) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);

		// storeOptions is passed only to the application settings. The authorization options are
		// always stored without it.
		storeBuilder.setStore(Stores.APPLICATION_SETTINGS.getAddress(), this.applicationSettings.store(storeOptions));

		// The key is written only when authorization options are present. restore leaves the
		// Optional empty when the key is missing, so the round trip keeps "not configured"
		// distinct from default options.
		if (this.authorizationOptions.isPresent()) {
			storeBuilder.setStore(Stores.AUTHORIZATION_OPTIONS.getAddress(), this.authorizationOptions.get().store());
		}

		return storeBuilder.build();
	}

	/**
	 * Returns a builder with the values of these options.
	 *
	 * @return a builder with the values of these options
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + Booleans.hashCode(this.enabled);
			result = prime * result + this.applicationSettings.hashCode();
			result = prime * result + this.authorizationOptions.hashCode();

			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AadAuthorityServiceOptions)) {
			return false;
		}

		AadAuthorityServiceOptions other = (AadAuthorityServiceOptions) obj;
		// Compares cached hashes only when both are computed. A value of 0 means "not yet
		// computed".
		if ((this.hash != 0) && (other.hash != 0)) {
			if (this.hash != other.hash) {
				return false;
			}
		}

		if (this.enabled != other.enabled) {
			return false;
		}

		if (!this.applicationSettings.equals(other.applicationSettings)) {
			return false;
		}

		if (!this.authorizationOptions.equals(other.authorizationOptions)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Uses the fixed TO_STRING_INSTANCE store options, so the text may differ from what
		// store(storeOptions) produces for persistence.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	private enum Values implements PbStoreField {
		ENABLED("enabled");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	private enum Stores implements PbStoreField {
		APPLICATION_SETTINGS("applicationSettings"),

		AUTHORIZATION_OPTIONS("authorizationOptions");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Builder for a Azure Active Directory Authority Service Options instance.
	 */
	public static final class Builder {
		// Creates a new builder.
		public static Builder newInstance() {
			return new Builder();
		}

		// Creates a new builder with the values of the given options.
		public static Builder copyOf(final AadAuthorityServiceOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// A missing enabled key keeps the default false, so an empty store restores a disabled
			// service.
			final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
			if (enabled.isPresent()) {
				builder.setEnabled(enabled.get());
			}

			final PbOptional<PbStore> applicationSettings = store.getStore(Stores.APPLICATION_SETTINGS.getAddress());
			if (applicationSettings.isPresent()) {
				builder.setApplicationSettings(AadApplicationSettings.restore(applicationSettings.get()));
			}

			// Any stored authorization options are restored in full through their own restore, so
			// missing inner keys fall back to that builder's defaults.
			final PbOptional<PbStore> authorizationOptions = store.getStore(Stores.AUTHORIZATION_OPTIONS.getAddress());
			if (authorizationOptions.isPresent()) {
				builder.setAuthorizationOptions(AadAuthorityServiceAuthorizationOptions.restore(authorizationOptions.get()));
			}

			return builder;
		}

		/**
		 * Defaults keep every field non-null. Authorization options use an empty Optional rather
		 * than null.
		 */
		private boolean enabled = false;

		private AadApplicationSettings applicationSettings = AadApplicationSettings.getDefaultInstance();

		private PbOptional<AadAuthorityServiceAuthorizationOptions> authorizationOptions = PbOptional.empty();

		private Builder() {
			// default instance without parameters
		}

		private Builder(final AadAuthorityServiceOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.enabled = source.enabled;
			this.applicationSettings = source.applicationSettings;
			this.authorizationOptions = source.authorizationOptions;
		}

		/**
		 * Returns true, if this option flags describe a Azure Active Directory Authority Service which shall be initiated.
		 *
		 * @return true, if this option flags describe a Azure Active Directory Authority Service which shall be initiated
		 */
		public boolean isEnabled() {
			return this.enabled;
		}

		/**
		 * Sets a flag to indicate whether these option values shall be used to create an Azure Active Directory
		 * Authority Service.
		 * <p>
		 * The default disables the Azure Active Directory Authority Service.
		 * </p>
		 *
		 * @param enabled true, if this option flags describe a Azure Active Directory Authority Service which shall be initiated
		 * @return this builder
		 */
		public Builder setEnabled(final boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		/**
		 * Returns the application settings option object.
		 *
		 * @return the application settings option object
		 */
		public AadApplicationSettings getApplicationSettings() {
			return this.applicationSettings;
		}

		/**
		 * Sets a component for the application specific Azure Active Directory parameters.
		 * <p>
		 * The default is the default application settings option object.
		 * </p>
		 *
		 * @param applicationSettings a component for the application specific Azure Active Directory parameters
		 * @return this builder
		 */
		public Builder setApplicationSettings(final AadApplicationSettings applicationSettings) {
			PbArguments.checkNotNull(applicationSettings, "applicationSettings");

			this.applicationSettings = applicationSettings;
			return this;
		}

		/**
		 * Returns the authorization options if they have been configured.
		 *
		 * @return authorization options
		 */
		public PbOptional<AadAuthorityServiceAuthorizationOptions> getAuthorizationOptions() {
			return this.authorizationOptions;
		}

		/**
		 * Sets the authorization options.
		 * <p>
		 * The default is an empty value.
		 * </p>
		 *
		 * @param authorizationOptions the authorization options, may be empty
		 * @return this builder
		 */
		public Builder setAuthorizationOptions(final PbOptional<AadAuthorityServiceAuthorizationOptions> authorizationOptions) {
			PbArguments.checkNotNull(authorizationOptions, "authorizationOptions");

			this.authorizationOptions = authorizationOptions;
			return this;
		}

		/**
		 * Sets the authorization options.
		 *
		 * @param authorizationOptions the authorization options
		 * @return this builder
		 */
		public Builder setAuthorizationOptions(final AadAuthorityServiceAuthorizationOptions authorizationOptions) {
			// Wraps the options as present. To clear them, pass Optional.empty() to the other
			// overload.
			return setAuthorizationOptions(PbOptional.of(authorizationOptions));
		}

		/**
		 * Builds an instance of Aad Options with the current state of this builder.
		 *
		 * @return the built instance
		 */
		public AadAuthorityServiceOptions build() {
			return new AadAuthorityServiceOptions(this);
		}

		/**
		 * Returns a store of the built options.
		 *
		 * @param storeOptions additional store options to configure the store
		 * @return a store
		 */
		public PbStore store(final PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			// Builds an options instance per call, so hashing a builder costs a full build and
			// reflects its current state.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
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
}
