/*
 * Holds an immutable set of probe settings: seven optional nested option groups, a required mode,
 * and an optional telephone address, username and device id. Instances are created only through
 * Builder.build, which is reached directly, through restore, through newBuilder or through
 * DEFAULT_INSTANCE. store writes each present value into a PbStore under the addresses in Stores
 * and Values, and Builder.restore reads the same addresses back. Nested groups become sub-stores,
 * while mode, username and device id become plain values. equals and hashCode cover all eleven
 * fields, and the hash is cached in the instance after it is first computed.
 */
package de.galberex.anfe.azure_active_directory;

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
import de.galberex.xzwo.in.InEui48Address;
import de.galberex.xzwo.tel.TelAddress;
import de.galberex.xzwo.usraad.probe.UsraadProbeAzureOptions;
import de.galberex.xzwo.usraad.probe.UsraadProbeMode;

public final class ProbeOptions {

	/**
	 * Built from a fresh builder, so every optional group is empty and mode is whatever
	 * UsraadProbeAzureOptions.getModeDefault returns.
	 */
	private static final ProbeOptions DEFAULT_INSTANCE = new ProbeOptions(Builder.newInstance());

	public static ProbeOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Entries missing from the store keep the builder's starting values, so an empty store yields
	 * an instance equal to the default instance as long as the default mode is unchanged.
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
	/**
	 * Never null on a built instance as long as the default mode is not null, because setMode
	 * rejects null and there is no way to clear it.
	 */
	private final UsraadProbeMode mode;
	private final PbOptional<TelAddress> telAddress;
	private final PbOptional<String> username;
	private final PbOptional<InEui48Address> deviceId;

	/**
	 * Lazily filled cache for hashCode; zero means it has not been computed yet.
	 */
	private int hash;

	/**
	 * Copies field references from the builder. Later setter calls on the same builder only
	 * reassign the builder's own fields, so they do not reach an instance that was already built.
	 */
	private ProbeOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.azureActiveDirectoryOptions = builder.azureActiveDirectoryOptions;
		this.msGraphClientOptions = builder.msGraphClientOptions;
		this.oauthClientOptions = builder.oauthClientOptions;
		this.httpClientOptions = builder.httpClientOptions;
		this.networkSecurityProfileOptions = builder.networkSecurityProfileOptions;
		this.digitalIdentityAndTrustOptions = builder.digitalIdentityAndTrustOptions;
		this.networkControllerOptions = builder.networkControllerOptions;
		this.mode = builder.mode;
		this.telAddress = builder.telAddress;
		this.username = builder.username;
		this.deviceId = builder.deviceId;
	}

	public PbOptional<AzureActiveDirectoryOptions> getAzureActiveDirectoryOptions() {
		return azureActiveDirectoryOptions;
	}

	public PbOptional<MsGraphClientOptions> getMsGraphClientOptions() {
		return msGraphClientOptions;
	}

	public PbOptional<OauthClientOptions> getOauthClientOptions() {
		return oauthClientOptions;
	}

	public PbOptional<HttpClientOptions> getHttpClientOptions() {
		return httpClientOptions;
	}

	public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
		return networkSecurityProfileOptions;
	}

	public PbOptional<DigitalIdentityAndTrustOptions> getDigitalIdentityAndTrustOptions() {
		return digitalIdentityAndTrustOptions;
	}

	public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
		return networkControllerOptions;
	}

	public UsraadProbeMode getMode() {
		return mode;
	}

	public PbOptional<TelAddress> getTelAddress() {
		return telAddress;
	}

	public PbOptional<String> getUsername() {
		return username;
	}

	public PbOptional<InEui48Address> getDeviceId() {
		return deviceId;
	}

	/**
	 * Absent optionals produce no entry at all, which is what lets restore leave them empty again.
	 * includePrivateData is passed only to the OAuth client, network security profile and digital
	 * identity groups. The other groups receive only includeDefaults, and the telephone address
	 * receives neither flag.
	 */
	public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (azureActiveDirectoryOptions.isPresent()) {
			storeBuilder.setStore(Stores.AZURE_ACTIVE_DIRECTORY_OPTIONS.getAddress(),
					azureActiveDirectoryOptions.get().store(includeDefaults));
		}
		if (msGraphClientOptions.isPresent()) {
			storeBuilder.setStore(Stores.MS_GRAPH_CLIENT_OPTIONS.getAddress(),
					msGraphClientOptions.get().store(includeDefaults));
		}
		if (oauthClientOptions.isPresent()) {
			storeBuilder.setStore(Stores.OAUTH_CLIENT_OPTIONS.getAddress(),
					oauthClientOptions.get().store(includeDefaults, includePrivateData));
		}
		if (httpClientOptions.isPresent()) {
			storeBuilder.setStore(Stores.HTTP_CLIENT_OPTIONS.getAddress(), httpClientOptions.get().store(includeDefaults));
		}
		if (networkSecurityProfileOptions.isPresent()) {
			storeBuilder.setStore(Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress(),
					networkSecurityProfileOptions.get().store(includeDefaults, includePrivateData));
		}
		if (digitalIdentityAndTrustOptions.isPresent()) {
			storeBuilder.setStore(Stores.DIGITAL_IDENTITY_AND_TRUST_OPTIONS.getAddress(),
					digitalIdentityAndTrustOptions.get().store(includeDefaults, includePrivateData));
		}
		if (networkControllerOptions.isPresent()) {
			storeBuilder.setStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress(),
					networkControllerOptions.get().store(includeDefaults));
		}
		// Mode is written unconditionally, even when it equals the builder default and
		// includeDefaults is false, so a stored form always carries a mode.
		storeBuilder.setValue(Values.MODE.getAddress(), mode);
		if (telAddress.isPresent()) {
			storeBuilder.setStore(Stores.TEL_ADDRESS.getAddress(), telAddress.get().store());
		}
		if (username.isPresent()) {
			storeBuilder.setValue(Values.USERNAME.getAddress(), username.get());
		}
		if (deviceId.isPresent()) {
			storeBuilder.setValue(Values.DEVICE_ID.getAddress(), deviceId.get());
		}
		return storeBuilder.build();
	}

	/**
	 * A builder started from this instance and then built with no changes produces an instance
	 * equal to this one.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The cache is read once into a local so that the check and the returned value use the
		// same read.
		int result = hash;
		// Zero stands for "not computed". If the fields really hash to zero, the value is
		// recomputed on each call, which costs time but still returns the correct result.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// This is a fold with multiplier 31 in field order, so for two fields with hashes a
			// and b it gives 31*(31*1+a)+b. Reordering these lines changes every hash, and int
			// overflow simply wraps.
			result = prime * result + azureActiveDirectoryOptions.hashCode();
			result = prime * result + msGraphClientOptions.hashCode();
			result = prime * result + oauthClientOptions.hashCode();
			result = prime * result + httpClientOptions.hashCode();
			result = prime * result + networkSecurityProfileOptions.hashCode();
			result = prime * result + digitalIdentityAndTrustOptions.hashCode();
			result = prime * result + networkControllerOptions.hashCode();
			result = prime * result + mode.hashCode();
			result = prime * result + telAddress.hashCode();
			result = prime * result + username.hashCode();
			result = prime * result + deviceId.hashCode();
			// Each recomputation gives the same value from the final fields, so a second write of
			// the cache stores the same number.
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ProbeOptions)) {
			return false;
		}
		final ProbeOptions other = (ProbeOptions) obj;
		// Rejects early only when both caches are filled and they differ. This relies on the field
		// types keeping equals consistent with hashCode, so that equal instances cannot carry
		// different hashes.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		// The fields are compared in the same order that hashCode folds them. Each PbOptional
		// comparison covers both presence and the contained value.
		if (!azureActiveDirectoryOptions.equals(other.azureActiveDirectoryOptions)) {
			return false;
		}
		if (!msGraphClientOptions.equals(other.msGraphClientOptions)) {
			return false;
		}
		if (!oauthClientOptions.equals(other.oauthClientOptions)) {
			return false;
		}
		if (!httpClientOptions.equals(other.httpClientOptions)) {
			return false;
		}
		if (!networkSecurityProfileOptions.equals(other.networkSecurityProfileOptions)) {
			return false;
		}
		if (!digitalIdentityAndTrustOptions.equals(other.digitalIdentityAndTrustOptions)) {
			return false;
		}
		if (!networkControllerOptions.equals(other.networkControllerOptions)) {
			return false;
		}
		if (!mode.equals(other.mode)) {
			return false;
		}
		if (!telAddress.equals(other.telAddress)) {
			return false;
		}
		if (!username.equals(other.username)) {
			return false;
		}
		if (!deviceId.equals(other.deviceId)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Calls store(false, false), so defaults and private data are both left out of the text.
		return store(false, false).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Rejects a null source through the copy constructor's check.
		 */
		public static Builder copyOf(final ProbeOptions source) {
			return new Builder(source);
		}

		/**
		 * Each nested group found as a sub-store is rebuilt by its own type's restore. A missing
		 * address leaves the builder's starting value in place.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();

			final PbOptional<PbStore> azureActiveDirectoryOptionsStore = store
					.getStore(Stores.AZURE_ACTIVE_DIRECTORY_OPTIONS.getAddress());
			if (azureActiveDirectoryOptionsStore.isPresent()) {
				builder.setAzureActiveDirectoryOptions(
						AzureActiveDirectoryOptions.restore(azureActiveDirectoryOptionsStore.get()));
			}
			final PbOptional<PbStore> msGraphClientOptionsStore = store
					.getStore(Stores.MS_GRAPH_CLIENT_OPTIONS.getAddress());
			if (msGraphClientOptionsStore.isPresent()) {
				builder.setMsGraphClientOptions(MsGraphClientOptions.restore(msGraphClientOptionsStore.get()));
			}
			final PbOptional<PbStore> oauthClientOptionsStore = store.getStore(Stores.OAUTH_CLIENT_OPTIONS.getAddress());
			if (oauthClientOptionsStore.isPresent()) {
				builder.setOauthClientOptions(OauthClientOptions.restore(oauthClientOptionsStore.get()));
			}
			final PbOptional<PbStore> httpClientOptionsStore = store.getStore(Stores.HTTP_CLIENT_OPTIONS.getAddress());
			if (httpClientOptionsStore.isPresent()) {
				builder.setHttpClientOptions(HttpClientOptions.restore(httpClientOptionsStore.get()));
			}
			final PbOptional<PbStore> networkSecurityProfileOptionsStore = store
					.getStore(Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress());
			if (networkSecurityProfileOptionsStore.isPresent()) {
				builder.setNetworkSecurityProfileOptions(
						NetworkSecurityProfileOptions.restore(networkSecurityProfileOptionsStore.get()));
			}
			final PbOptional<PbStore> digitalIdentityAndTrustOptionsStore = store
					.getStore(Stores.DIGITAL_IDENTITY_AND_TRUST_OPTIONS.getAddress());
			if (digitalIdentityAndTrustOptionsStore.isPresent()) {
				builder.setDigitalIdentityAndTrustOptions(
						DigitalIdentityAndTrustOptions.restore(digitalIdentityAndTrustOptionsStore.get()));
			}
			final PbOptional<PbStore> networkControllerOptionsStore = store
					.getStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress());
			if (networkControllerOptionsStore.isPresent()) {
				builder.setNetworkControllerOptions(
						NetworkControllerOptions.restore(networkControllerOptionsStore.get()));
			}
			// fromString receives the optional stored value. When it yields no mode, the builder
			// keeps its default mode instead of failing.
			final PbOptional<UsraadProbeMode> mode = UsraadProbeMode.fromString(store.getValue(Values.MODE.getAddress()));
			if (mode.isPresent()) {
				builder.setMode(mode.get());
			}
			final PbOptional<PbStore> telAddressStore = store.getStore(Stores.TEL_ADDRESS.getAddress());
			if (telAddressStore.isPresent()) {
				try {
					builder.setTelAddress(TelAddress.restore(telAddressStore.get()));
				} catch (final PbRestorationException e) {
					// an unrestorable telephone address is left unset
				}
			}
			// The username is taken exactly as stored, with no parsing, and an empty optional is
			// skipped.
			final PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
			if (username.isPresent()) {
				builder.setUsername(username);
			}
			// The device id is parsed from the stored text in the same way as mode. If parsing
			// yields nothing, the device id stays empty.
			final PbOptional<InEui48Address> deviceId = InEui48Address
					.fromString(store.getValue(Values.DEVICE_ID.getAddress()));
			if (deviceId.isPresent()) {
				builder.setDeviceId(deviceId);
			}
			return builder;
		}

		/**
		 * Every optional starts empty, so a group or value is stored and compared as present only
		 * after a setter has been called.
		 */
		private PbOptional<AzureActiveDirectoryOptions> azureActiveDirectoryOptions = PbOptional.empty();
		private PbOptional<MsGraphClientOptions> msGraphClientOptions = PbOptional.empty();
		private PbOptional<OauthClientOptions> oauthClientOptions = PbOptional.empty();
		private PbOptional<HttpClientOptions> httpClientOptions = PbOptional.empty();
		private PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions = PbOptional.empty();
		private PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions = PbOptional.empty();
		private PbOptional<NetworkControllerOptions> networkControllerOptions = PbOptional.empty();
		/**
		 * This default is the only non-empty starting value; the builder has no null state for
		 * mode.
		 */
		private UsraadProbeMode mode = UsraadProbeAzureOptions.getModeDefault();
		private PbOptional<TelAddress> telAddress = PbOptional.empty();
		private PbOptional<String> username = PbOptional.empty();
		private PbOptional<InEui48Address> deviceId = PbOptional.empty();

		private Builder() {
			super();
		}

		/**
		 * Shares references with the source instead of rebuilding the nested options, so copying
		 * costs eleven assignments regardless of how large the groups are.
		 */
		private Builder(final ProbeOptions source) {
			super();
			PbArguments.checkNotNull(source, "source");

			this.azureActiveDirectoryOptions = source.azureActiveDirectoryOptions;
			this.msGraphClientOptions = source.msGraphClientOptions;
			this.oauthClientOptions = source.oauthClientOptions;
			this.httpClientOptions = source.httpClientOptions;
			this.networkSecurityProfileOptions = source.networkSecurityProfileOptions;
			this.digitalIdentityAndTrustOptions = source.digitalIdentityAndTrustOptions;
			this.networkControllerOptions = source.networkControllerOptions;
			this.mode = source.mode;
			this.telAddress = source.telAddress;
			this.username = source.username;
			this.deviceId = source.deviceId;
		}

		public PbOptional<AzureActiveDirectoryOptions> getAzureActiveDirectoryOptions() {
			return azureActiveDirectoryOptions;
		}

		/**
		 * Accepts an empty optional to clear the group and rejects null. The single-value overload
		 * below wraps its argument and delegates to this method.
		 */
		public Builder setAzureActiveDirectoryOptions(
				@SuppressWarnings("TypeMayBeWeakened") final PbOptional<AzureActiveDirectoryOptions> azureActiveDirectoryOptions) {
			PbArguments.checkNotNull(azureActiveDirectoryOptions, "azureActiveDirectoryOptions");
			this.azureActiveDirectoryOptions = azureActiveDirectoryOptions;
			return this;
		}

		/**
		 * Wraps the value with PbOptional.of; the result of a null argument depends on that
		 * method.
		 */
		public Builder setAzureActiveDirectoryOptions(final AzureActiveDirectoryOptions azureActiveDirectoryOptions) {
			return setAzureActiveDirectoryOptions(PbOptional.of(azureActiveDirectoryOptions));
		}

		public PbOptional<MsGraphClientOptions> getMsGraphClientOptions() {
			return msGraphClientOptions;
		}

		/**
		 * Like every optional setter here, this accepts an empty optional to clear the value and
		 * returns the builder so calls can be chained.
		 */
		public Builder setMsGraphClientOptions(
				@SuppressWarnings("TypeMayBeWeakened") final PbOptional<MsGraphClientOptions> msGraphClientOptions) {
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

		/**
		 * The OAuth client options are one of the three groups whose stored form depends on
		 * includePrivateData.
		 */
		public Builder setOauthClientOptions(
				@SuppressWarnings("TypeMayBeWeakened") final PbOptional<OauthClientOptions> oauthClientOptions) {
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

		public Builder setHttpClientOptions(
				@SuppressWarnings("TypeMayBeWeakened") final PbOptional<HttpClientOptions> httpClientOptions) {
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

		/**
		 * Network security profile options also receive includePrivateData when stored.
		 */
		public Builder setNetworkSecurityProfileOptions(
				@SuppressWarnings("TypeMayBeWeakened") final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions) {
			PbArguments.checkNotNull(networkSecurityProfileOptions, "networkSecurityProfileOptions");
			this.networkSecurityProfileOptions = networkSecurityProfileOptions;
			return this;
		}

		public Builder setNetworkSecurityProfileOptions(
				final NetworkSecurityProfileOptions networkSecurityProfileOptions) {
			return setNetworkSecurityProfileOptions(PbOptional.of(networkSecurityProfileOptions));
		}

		public PbOptional<DigitalIdentityAndTrustOptions> getDigitalIdentityAndTrustOptions() {
			return digitalIdentityAndTrustOptions;
		}

		/**
		 * Digital identity options also receive includePrivateData when stored.
		 */
		public Builder setDigitalIdentityAndTrustOptions(
				@SuppressWarnings("TypeMayBeWeakened") final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions) {
			PbArguments.checkNotNull(digitalIdentityAndTrustOptions, "digitalIdentityAndTrustOptions");
			this.digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions;
			return this;
		}

		public Builder setDigitalIdentityAndTrustOptions(
				final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions) {
			return setDigitalIdentityAndTrustOptions(PbOptional.of(digitalIdentityAndTrustOptions));
		}

		public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
			return networkControllerOptions;
		}

		/**
		 * Network controller options are stored with includeDefaults only.
		 */
		public Builder setNetworkControllerOptions(
				@SuppressWarnings("TypeMayBeWeakened") final PbOptional<NetworkControllerOptions> networkControllerOptions) {
			PbArguments.checkNotNull(networkControllerOptions, "networkControllerOptions");
			this.networkControllerOptions = networkControllerOptions;
			return this;
		}

		public Builder setNetworkControllerOptions(final NetworkControllerOptions networkControllerOptions) {
			return setNetworkControllerOptions(PbOptional.of(networkControllerOptions));
		}

		public UsraadProbeMode getMode() {
			return mode;
		}

		/**
		 * There is no optional overload, so mode can be replaced but never cleared.
		 */
		public Builder setMode(final UsraadProbeMode mode) {
			PbArguments.checkNotNull(mode, "mode");
			this.mode = mode;
			return this;
		}

		@SuppressWarnings("TypeMayBeWeakened")
		public PbOptional<TelAddress> getTelAddress() {
			return telAddress;
		}

		/**
		 * When TelAddress.restore fails, restore never calls this setter, and the address stays at
		 * its previous value, which is empty.
		 */
		public Builder setTelAddress(
				@SuppressWarnings("TypeMayBeWeakened") final PbOptional<TelAddress> telAddress) {
			PbArguments.checkNotNull(telAddress, "telAddress");
			this.telAddress = telAddress;
			return this;
		}

		public Builder setTelAddress(final TelAddress telAddress) {
			return setTelAddress(PbOptional.of(telAddress));
		}

		public PbOptional<String> getUsername() {
			return username;
		}

		/**
		 * Both overloads are named setUsername. Restore passes its PbOptional directly, so the
		 * optional form is the one it uses.
		 */
		public Builder setUsername(@SuppressWarnings("TypeMayBeWeakened") final PbOptional<String> username) {
			PbArguments.checkNotNull(username, "username");
			this.username = username;
			return this;
		}

		public Builder setUsername(final String username) {
			return setUsername(PbOptional.of(username));
		}

		public PbOptional<InEui48Address> getDeviceId() {
			return deviceId;
		}

		/**
		 * Restore also passes its parsed optional here directly, instead of unwrapping it first.
		 */
		public Builder setDeviceId(
				@SuppressWarnings("TypeMayBeWeakened") final PbOptional<InEui48Address> deviceId) {
			PbArguments.checkNotNull(deviceId, "deviceId");
			this.deviceId = deviceId;
			return this;
		}

		public Builder setDeviceId(final InEui48Address deviceId) {
			return setDeviceId(PbOptional.of(deviceId));
		}

		/**
		 * Creates a new instance on each call, so the builder can keep being changed and built
		 * again.
		 */
		public ProbeOptions build() {
			return new ProbeOptions(this);
		}

		/**
		 * Builds a temporary instance and serializes it, so a builder and its built instance
		 * produce the same store.
		 */
		public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
			return this.build().store(includeDefaults, includePrivateData);
		}

		@Override
		public int hashCode() {
			// Builds a fresh instance each time, so no hash is cached on the builder. The result
			// follows the builder's current values and changes whenever a setter changes them.
			return this.build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			// A Builder is equal only to another Builder. It never equals a ProbeOptions, even
			// when both hold the same values.
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Comparing built instances means two builders are equal exactly when they would build
			// equal ProbeOptions.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * These are addresses for nested sub-stores. store and restore share them, so renaming a
	 * string stops previously stored data from being read back.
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
		 * Each address object is created once, when the enum initializes, and is then reused by
		 * every store and restore call.
		 */
		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * These are addresses for plain values rather than sub-stores. They must match between store
	 * and restore for each field.
	 */
	private enum Values implements PbStoreField {
		MODE("mode"),
		USERNAME("username"),
		DEVICE_ID("deviceId");

		private final PbStoreAddress address;

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
