/*
 * Holds eight optional option groups in final fields, assembled by the nested Builder and turned
 * into a PbStore or rebuilt from one. The store method writes each present value under the address
 * of its Stores constant, and Builder.restore reads the same addresses back, setting only the
 * fields it finds. Because the two share these addresses, a value written by one is found again by
 * the other, and an absent value stays absent after the round trip. Equality and hashing cover all
 * eight fields. The Builder's hashCode, equals and toString work on a freshly built instance.
 */
package de.galberex.anfe.oauth;

import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectoryOptions;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.http.client.HttpClientOptions;
import de.galberex.anfe.config.ms_graph.client.MsGraphClientOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.oauth.client.OauthClientOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.TelAddress;

/**
 * Options for the Probe.
 *
 */
public final class ProbeOptions {

	/**
	 * Built from a new Builder, so all eight fields hold PbOptional.empty() and this instance
	 * stores nothing. It is created once per class load and shared by every caller.
	 */
	private static final ProbeOptions DEFAULT_INSTANCE = new ProbeOptions(Builder.newInstance());

	public static ProbeOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Returns a built instance rather than a builder. Failures from the sub-option restore calls
	 * are not caught here or in Builder.restore, so they reach the caller. Only a TEL address that
	 * cannot be restored is dropped.
	 */
	public static ProbeOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<AzureActiveDirectoryOptions> azureActiveDirectoryOptions;
	private final PbOptional<MsGraphClientOptions> msGraphClientOptions;
	private final PbOptional<OauthClientOptions> oauthClientOptions;
	private final PbOptional<HttpClientOptions> httpClientOptions;
	private final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;
	private final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions;
	private final PbOptional<NetworkControllerOptions> networkControllerOptions;
	private final PbOptional<TelAddress> telAddress;

	/**
	 * Cached result of hashCode, where 0 means not computed yet. If the real hash happens to be 0,
	 * it is computed again on each call, which gives the same value each time.
	 */
	private int hash;

	/**
	 * Only references are copied. Both Builder constructors and every setter keep the builder's
	 * fields non-null: they start empty, are copied from a built instance, or pass checkNotNull.
	 * So none of these fields is ever null, and store, hashCode and equals call methods on them
	 * without null checks.
	 */
	private ProbeOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		azureActiveDirectoryOptions = builder.azureActiveDirectoryOptions;
		msGraphClientOptions = builder.msGraphClientOptions;
		oauthClientOptions = builder.oauthClientOptions;
		httpClientOptions = builder.httpClientOptions;
		networkSecurityProfileOptions = builder.networkSecurityProfileOptions;
		digitalIdentityAndTrustOptions = builder.digitalIdentityAndTrustOptions;
		networkControllerOptions = builder.networkControllerOptions;
		telAddress = builder.telAddress;
	}

	/**
	 * Get options for Azure Active Directory.
	 *
	 * @return Optional value, non-null.
	 */
	public PbOptional<AzureActiveDirectoryOptions> getAzureActiveDirectoryOptions() {
		return azureActiveDirectoryOptions;
	}

	/**
	 * Get options for the MS graph client.
	 *
	 * @return  Optional value, non-null.
	 */
	public PbOptional<MsGraphClientOptions> getMsGraphClientOptions() {
		return msGraphClientOptions;
	}

	/**
	 * Get options for the OAuth client.
	 *
	 * @return Optional value, non-null.
	 */
	public PbOptional<OauthClientOptions> getOauthClientOptions() {
		return oauthClientOptions;
	}

	/**
	 * Get options for the HTTP client.
	 *
	 * @return Optional value, non-null.
	 */
	public PbOptional<HttpClientOptions> getHttpClientOptions() {
		return httpClientOptions;
	}

	/**
	 * Get options for the Network security profile client.
	 *
	 * @return Optional value, non-null.
	 */
	public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
		return networkSecurityProfileOptions;
	}

	/**
	 * Get options for the Digital identity and trust client.
	 *
	 * @return Optional value, non-null.
	 */
	public PbOptional<DigitalIdentityAndTrustOptions> getDigitalIdentityAndTrustOptions() {
		return digitalIdentityAndTrustOptions;
	}

	/**
	 * Get options for the Network controller client.
	 *
	 * @return Optional value, non-null.
	 */
	public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
		return networkControllerOptions;
	}

	/**
	 * Get the TEL address.
	 *
	 * @return Optional value, non-null.
	 */
	public PbOptional<TelAddress> getTelAddress() {
		return telAddress;
	}

	/**
	 * Absent fields write no entry, so Builder.restore later sees them as absent rather than
	 * empty-but-set. includeDefaults goes to every group except the TEL address, which is stored
	 * with no flags. includePrivateData reaches only the OAuth client, network security profile
	 * and digital identity and trust options. A call of store(true, false), for example, keeps
	 * defaults everywhere but leaves out private data for those three.
	 */
	public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (azureActiveDirectoryOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.AZURE_ACTIVE_DIRECTORY_OPTIONS.getAddress(),
					azureActiveDirectoryOptions.get().store(includeDefaults));
		}
		if (msGraphClientOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.MS_GRAPH_CLIENT_OPTIONS.getAddress(),
					msGraphClientOptions.get().store(includeDefaults));
		}
		if (oauthClientOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.OAUTH_CLIENT_OPTIONS.getAddress(),
					oauthClientOptions.get().store(includeDefaults, includePrivateData));
		}
		if (httpClientOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.HTTP_CLIENT_OPTIONS.getAddress(),
					httpClientOptions.get().store(includeDefaults));
		}
		if (networkSecurityProfileOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress(),
					networkSecurityProfileOptions.get().store(includeDefaults, includePrivateData));
		}
		if (digitalIdentityAndTrustOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.DIGITAL_IDENTITY_AND_TRUST_OPTIONS.getAddress(),
					digitalIdentityAndTrustOptions.get().store(includeDefaults, includePrivateData));
		}
		if (networkControllerOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.NETWORK_CONTROLLER_OPTIONS.getAddress(),
					networkControllerOptions.get().store(includeDefaults));
		}
		if (telAddress.isPresent()) {
			storeBuilder.setStore(
					Stores.TEL_ADDRESS.getAddress(),
					telAddress.get().store());
		}
		return storeBuilder.build();
	}

	/**
	 * The new builder starts with the same PbOptional references as this instance. Its setters
	 * only replace references, so changing the builder never changes this object.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Combines the eight field hashes in a fixed order using multiplier 31, starting from 1.
		// If the field hashes are h1 to h8, the result is 31^8 + 31^7·h1 + … + 31·h7 + h8,
		// wrapping on int overflow. The order of these lines must not change without also changing
		// equals, or equal objects could hash differently.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + azureActiveDirectoryOptions.hashCode();
			result = prime * result + msGraphClientOptions.hashCode();
			result = prime * result + oauthClientOptions.hashCode();
			result = prime * result + httpClientOptions.hashCode();
			result = prime * result + networkSecurityProfileOptions.hashCode();
			result = prime * result + digitalIdentityAndTrustOptions.hashCode();
			result = prime * result + networkControllerOptions.hashCode();
			result = prime * result + telAddress.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ProbeOptions == false) {
			return false;
		}
		final ProbeOptions other = (ProbeOptions) obj;
		// A quick rejection that uses only hashes both objects have already cached. If either side
		// is still 0, this check is skipped and the full field comparison decides. equals never
		// computes a hash itself.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (azureActiveDirectoryOptions.equals(other.azureActiveDirectoryOptions) == false) {
			return false;
		}
		if (msGraphClientOptions.equals(other.msGraphClientOptions) == false) {
			return false;
		}
		if (oauthClientOptions.equals(other.oauthClientOptions) == false) {
			return false;
		}
		if (httpClientOptions.equals(other.httpClientOptions) == false) {
			return false;
		}
		if (networkSecurityProfileOptions.equals(other.networkSecurityProfileOptions) == false) {
			return false;
		}
		if (digitalIdentityAndTrustOptions.equals(other.digitalIdentityAndTrustOptions) == false) {
			return false;
		}
		if (networkControllerOptions.equals(other.networkControllerOptions) == false) {
			return false;
		}
		if (telAddress.equals(other.telAddress) == false) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Calls store(false, false), so the text leaves out defaults and private data, as the
		// sub-option store methods handle those flags.
		return store(false, false).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final ProbeOptions source) {
			return new Builder(source);
		}

		/**
		 * Starts from an empty builder and fills only the fields whose address exists in the
		 * store. A store with no known addresses gives a builder equal to the default instance.
		 * Unknown addresses in the store are ignored because only the eight Stores addresses are
		 * looked up.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();

			final PbOptional<PbStore> azureActiveDirectoryOptionsStore = store.getStore(
					Stores.AZURE_ACTIVE_DIRECTORY_OPTIONS.getAddress());
			if (azureActiveDirectoryOptionsStore.isPresent()) {
				builder.setAzureActiveDirectoryOptions(AzureActiveDirectoryOptions.restore(azureActiveDirectoryOptionsStore.get()));
			}
			final PbOptional<PbStore> msGraphClientOptionsStore = store.getStore(
					Stores.MS_GRAPH_CLIENT_OPTIONS.getAddress());
			if (msGraphClientOptionsStore.isPresent()) {
				builder.setMsGraphClientOptions(MsGraphClientOptions.restore(msGraphClientOptionsStore.get()));
			}
			final PbOptional<PbStore> oauthClientOptionsStore = store.getStore(
					Stores.OAUTH_CLIENT_OPTIONS.getAddress());
			if (oauthClientOptionsStore.isPresent()) {
				builder.setOauthClientOptions(OauthClientOptions.restore(oauthClientOptionsStore.get()));
			}
			final PbOptional<PbStore> httpClientOptionsStore = store.getStore(
					Stores.HTTP_CLIENT_OPTIONS.getAddress());
			if (httpClientOptionsStore.isPresent()) {
				builder.setHttpClientOptions(HttpClientOptions.restore(httpClientOptionsStore.get()));
			}
			final PbOptional<PbStore> networkSecurityProfileOptionsStore = store.getStore(
					Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress());
			if (networkSecurityProfileOptionsStore.isPresent()) {
				builder.setNetworkSecurityProfileOptions(NetworkSecurityProfileOptions.restore(networkSecurityProfileOptionsStore.get()));
			}
			final PbOptional<PbStore> digitalIdentityAndTrustOptionsStore = store.getStore(
					Stores.DIGITAL_IDENTITY_AND_TRUST_OPTIONS.getAddress());
			if (digitalIdentityAndTrustOptionsStore.isPresent()) {
				builder.setDigitalIdentityAndTrustOptions(DigitalIdentityAndTrustOptions.restore(digitalIdentityAndTrustOptionsStore.get()));
			}
			final PbOptional<PbStore> networkControllerOptionsStore = store.getStore(
					Stores.NETWORK_CONTROLLER_OPTIONS.getAddress());
			if (networkControllerOptionsStore.isPresent()) {
				builder.setNetworkControllerOptions(NetworkControllerOptions.restore(networkControllerOptionsStore.get()));
			}
			final PbOptional<PbStore> telAddressStore = store.getStore(
					Stores.TEL_ADDRESS.getAddress());
			if (telAddressStore.isPresent()) {
				try {
					builder.setTelAddress(TelAddress.restore(telAddressStore.get()));
				} catch (final PbRestorationException ex) {
					// An unrestorable TEL address is left unset.
				}
			}
			return builder;
		}

		private PbOptional<AzureActiveDirectoryOptions> azureActiveDirectoryOptions;
		private PbOptional<MsGraphClientOptions> msGraphClientOptions;
		private PbOptional<OauthClientOptions> oauthClientOptions;
		private PbOptional<HttpClientOptions> httpClientOptions;
		private PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;
		private PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions;
		private PbOptional<NetworkControllerOptions> networkControllerOptions ;
		private PbOptional<TelAddress> telAddress;

		/**
		 * Every field starts empty, matching the default instance, so building right away gives an
		 * instance equal to getDefaultInstance().
		 */
		private Builder() {
			azureActiveDirectoryOptions = PbOptional.empty();
			msGraphClientOptions = PbOptional.empty();
			oauthClientOptions = PbOptional.empty();
			httpClientOptions = PbOptional.empty();
			networkSecurityProfileOptions = PbOptional.empty();
			digitalIdentityAndTrustOptions = PbOptional.empty();
			networkControllerOptions = PbOptional.empty();
			telAddress = PbOptional.empty();
		}

		/**
		 * Takes the source's PbOptional references as they are. The source keeps its own final
		 * fields, so later setter calls here do not affect it.
		 */
		private Builder(final ProbeOptions source) {
			PbArguments.checkNotNull(source, "source");
			azureActiveDirectoryOptions = source.azureActiveDirectoryOptions;
			msGraphClientOptions = source.msGraphClientOptions;
			oauthClientOptions = source.oauthClientOptions;
			httpClientOptions = source.httpClientOptions;
			networkSecurityProfileOptions = source.networkSecurityProfileOptions;
			digitalIdentityAndTrustOptions = source.digitalIdentityAndTrustOptions;
			networkControllerOptions = source.networkControllerOptions;
			telAddress = source.telAddress;
		}

		public PbOptional<AzureActiveDirectoryOptions> getAzureActiveDirectoryOptions() {
			return azureActiveDirectoryOptions;
		}

		/**
		 * Rejects a null optional. To clear a field, pass PbOptional.empty() instead.
		 */
		public Builder setAzureActiveDirectoryOptions(final PbOptional<AzureActiveDirectoryOptions> azureActiveDirectoryOptions) {
			PbArguments.checkNotNull(azureActiveDirectoryOptions, "azureActiveDirectoryOptions");
			this.azureActiveDirectoryOptions = azureActiveDirectoryOptions;
			return this;
		}

		/**
		 * Wraps the value with PbOptional.of and goes through the optional setter, so the non-null
		 * check on the optional still applies. The same pair of setters repeats below for each of
		 * the other seven fields.
		 */
		public Builder setAzureActiveDirectoryOptions(final AzureActiveDirectoryOptions azureActiveDirectoryOptions) {
			return setAzureActiveDirectoryOptions(PbOptional.of(azureActiveDirectoryOptions));
		}

		public PbOptional<MsGraphClientOptions> getMsGraphClientOptions() {
			return msGraphClientOptions;
		}

		public Builder setMsGraphClientOptions(final PbOptional<MsGraphClientOptions> msGraphClientOptions) {
			PbArguments.checkNotNull(msGraphClientOptions, "msGraphClientOptions");
			this.msGraphClientOptions = msGraphClientOptions;
			return this;
		}

		public Builder setMsGraphClientOptions(final MsGraphClientOptions msGraphClientOptions) {
			return setMsGraphClientOptions(PbOptional.of(msGraphClientOptions));
		}

		public PbOptional<OauthClientOptions> getOauthClientOptions() {
			return oauthClientOptions;
		}

		public Builder setOauthClientOptions(final PbOptional<OauthClientOptions> oauthClientOptions) {
			PbArguments.checkNotNull(oauthClientOptions, "oauthClientOptions");
			this.oauthClientOptions = oauthClientOptions;
			return this;
		}

		public Builder setOauthClientOptions(final OauthClientOptions oauthClientOptions) {
			return setOauthClientOptions(PbOptional.of(oauthClientOptions));
		}

		public PbOptional<HttpClientOptions> getHttpClientOptions() {
			return httpClientOptions;
		}

		public Builder setHttpClientOptions(final PbOptional<HttpClientOptions> httpClientOptions) {
			PbArguments.checkNotNull(httpClientOptions, "httpClientOptions");
			this.httpClientOptions = httpClientOptions;
			return this;
		}

		public Builder setHttpClientOptions(final HttpClientOptions httpClientOptions) {
			return setHttpClientOptions(PbOptional.of(httpClientOptions));
		}

		public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
			return networkSecurityProfileOptions;
		}

		public Builder setNetworkSecurityProfileOptions(final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions) {
			PbArguments.checkNotNull(networkSecurityProfileOptions, "networkSecurityProfileOptions");
			this.networkSecurityProfileOptions = networkSecurityProfileOptions;
			return this;
		}

		public Builder setNetworkSecurityProfileOptions(final NetworkSecurityProfileOptions networkSecurityProfileOptions) {
			return setNetworkSecurityProfileOptions(PbOptional.of(networkSecurityProfileOptions));
		}

		public PbOptional<DigitalIdentityAndTrustOptions> getDigitalIdentityAndTrustOptions() {
			return digitalIdentityAndTrustOptions;
		}

		public Builder setDigitalIdentityAndTrustOptions(final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions) {
			PbArguments.checkNotNull(digitalIdentityAndTrustOptions, "digitalIdentityAndTrustOptions");
			this.digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions;
			return this;
		}

		public Builder setDigitalIdentityAndTrustOptions(final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions) {
			return setDigitalIdentityAndTrustOptions(PbOptional.of(digitalIdentityAndTrustOptions));
		}

		public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
			return networkControllerOptions;
		}

		public Builder setNetworkControllerOptions(final PbOptional<NetworkControllerOptions> networkControllerOptions) {
			PbArguments.checkNotNull(networkControllerOptions, "networkControllerOptions");
			this.networkControllerOptions = networkControllerOptions;
			return this;
		}

		public Builder setNetworkControllerOptions(final NetworkControllerOptions networkControllerOptions) {
			return setNetworkControllerOptions(PbOptional.of(networkControllerOptions));
		}

		public PbOptional<TelAddress> getTelAddress() {
			return telAddress;
		}

		public Builder setTelAddress(final PbOptional<TelAddress> telAddress) {
			PbArguments.checkNotNull(telAddress, "telAddress");
			this.telAddress = telAddress;
			return this;
		}

		public Builder setTelAddress(final TelAddress telAddress) {
			return setTelAddress(PbOptional.of(telAddress));
		}

		/**
		 * Each call makes a new instance from the builder's current references. The builder stays
		 * usable afterwards, and later setter calls do not reach instances already built.
		 */
		public ProbeOptions build() {
			return new ProbeOptions(this);
		}

		/**
		 * Builds a throwaway instance just to serialize it. The result matches what build().store
		 * would return with the same flags.
		 */
		public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		@Override
		public int hashCode() {
			// Builds a new instance on every call, so the cached hash is never reused here. The
			// value changes whenever a setter changes a field, so a builder that is still being
			// changed is a poor key in a hashed collection.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof Builder == false) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Two builders are equal exactly when the instances they build now are equal. This
			// compares the same eight fields as ProbeOptions.equals.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Holds the fixed string keys that store writes to and Builder.restore reads from. Changing a
	 * key makes stores written with the old key restore that field as empty.
	 */
	private enum Stores implements PbStoreField {

		AZURE_ACTIVE_DIRECTORY_OPTIONS("azureActiveDirectoryOptions"),

		MS_GRAPH_CLIENT_OPTIONS("msGraphClientOptions"),

		OAUTH_CLIENT_OPTIONS("oauthClientOptions"),

		HTTP_CLIENT_OPTIONS("httpClientOptions"),

		NETWORK_SECURITY_PROFILE_OPTIONS("networkSecurityProfileOptions"),

		DIGITAL_IDENTITY_AND_TRUST_OPTIONS("digitalIdentityAndTrustOptions"),

		NETWORK_CONTROLLER_OPTIONS("networkControllerOptions"),

		TEL_ADDRESS("telAddress");

		private final PbStoreAddress address;

		/**
		 * Each constant turns its key into a PbStoreAddress once, when the enum is initialized.
		 * getAddress then hands out that same object on every call.
		 */
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
