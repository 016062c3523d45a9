/*
 * Holds the options for an LDAP probe: directory, client-connection and identity/trust settings,
 * plus a mode, a telephone address, a user name and a device id. Instances are made only through
 * the nested Builder, which starts empty, copies an existing instance or restores from a PbStore.
 * store writes the fields back under the addresses in the Stores and Values enums, and restore
 * reads the same addresses, so the two must stay in step. toXzwo maps the fields onto
 * UsrldapProbeLdapOptions. equals and hashCode cover all seven fields, and the hash is computed
 * once and cached.
 */
package de.galberex.anfe.ldap_dial_string_directory;

import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionOptions;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionUtils;
import de.galberex.anfe.config.ldap_directory.LdapDirectoryOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.TelAddress;
import de.galberex.xzwo.usrldap.probe.UsrldapProbeLdapMode;
import de.galberex.xzwo.usrldap.probe.UsrldapProbeLdapOptions;

public final class ProbeOptions {
	/**
	 * Built from a fresh Builder, so every optional field is empty and mode is left at its
	 * default.
	 */
	private static final ProbeOptions DEFAULT_INSTANCE = new ProbeOptions(ProbeOptions.Builder.newInstance());

	public static ProbeOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Resolves the concrete mode that a default PbDefaultable stands for; store writes this value
	 * when asked to include defaults.
	 */
	public static UsrldapProbeLdapMode getModeDefault() {
		return UsrldapProbeLdapOptions.getModeDefault();
	}

	/**
	 * Builder.restore skips entries that are absent. A telephone address whose restoration fails
	 * is also dropped rather than reported.
	 */
	public static ProbeOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<LdapDirectoryOptions> ldapDirectoryOptions;

	private final PbOptional<LdapClientConnectionOptions> ldapClientConnectionOptions;

	private final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrust;
	private final PbDefaultable<UsrldapProbeLdapMode> mode;
	private final PbOptional<TelAddress> telAddress;

	private final PbOptional<String> userName;

	private final PbOptional<String> deviceId;

	/**
	 * Lazily filled by hashCode; 0 means not yet computed, so an object whose real hash is 0
	 * recomputes it on every call.
	 */
	private int hash;

	private ProbeOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.ldapDirectoryOptions = builder.ldapDirectoryOptions;
		this.ldapClientConnectionOptions = builder.ldapClientConnectionOptions;
		this.digitalIdentityAndTrust = builder.digitalIdentityAndTrust;
		this.mode = builder.mode;
		this.telAddress = builder.telAddress;
		this.userName = builder.userName;
		this.deviceId = builder.deviceId;
	}

	public PbOptional<LdapDirectoryOptions> getLdapDirectoryOptions() {
		return ldapDirectoryOptions;
	}

	public PbOptional<LdapClientConnectionOptions> getLdapClientConnectionOptions() {
		return ldapClientConnectionOptions;
	}

	public PbOptional<DigitalIdentityAndTrustOptions> getDigitalIdentityAndTrust() {
		return digitalIdentityAndTrust;
	}

	public PbDefaultable<UsrldapProbeLdapMode> getMode() {
		return mode;
	}

	public PbOptional<TelAddress> getTelAddress() {
		return telAddress;
	}

	public PbOptional<String> getUserName() {
		return userName;
	}

	public PbOptional<String> getDeviceId() {
		return deviceId;
	}

	/**
	 * Each absent optional produces no entry, so restore on the result leaves that field empty.
	 * Nested options become sub-stores. includePrivateData is passed to the connection and
	 * identity/trust options but not to the directory options, whose store takes only
	 * includeDefaults.
	 */
	public PbStore store(boolean includeDefaults, boolean includePrivateData) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (ldapDirectoryOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.LDAP_DIRECTORY_OPTIONS.getAddress(),
					ldapDirectoryOptions.get().store(includeDefaults));
		}
		if (ldapClientConnectionOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.LDAP_CLIENT_CONNECTION_OPTIONS.getAddress(),
					ldapClientConnectionOptions.get().store(includeDefaults, includePrivateData));
		}
		if (digitalIdentityAndTrust.isPresent()) {
			storeBuilder.setStore(
					Stores.DIGITAL_IDENTITY_AND_TRUST.getAddress(),
					digitalIdentityAndTrust.get().store(includeDefaults, includePrivateData));
		}
		// The mode is written if it was set explicitly, or if defaults are requested; then the
		// default is resolved through getModeDefault. For example, a default mode with
		// includeDefaults false writes no "mode" entry.
		if (!mode.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.MODE.getAddress(), mode.orDefault(getModeDefault()));
		}
		if (telAddress.isPresent()) {
			storeBuilder.setStore(Stores.TEL_ADDRESS.getAddress(), telAddress.get().store());
		}
		if (userName.isPresent()) {
			storeBuilder.setValue(Values.USER_NAME.getAddress(), userName.get());
		}
		if (deviceId.isPresent()) {
			storeBuilder.setValue(Values.DEVICE_ID.getAddress(), deviceId.get());
		}

		return storeBuilder.build();
	}

	/**
	 * Directory and connection options are set to empty explicitly when absent. Mode, telephone
	 * address, user name and device id are handed over as wrappers, so a default mode stays
	 * unresolved here.
	 */
	public UsrldapProbeLdapOptions.Builder toXzwoBuilder() {
		UsrldapProbeLdapOptions.Builder builder = UsrldapProbeLdapOptions.Builder.newInstance();
		if (ldapDirectoryOptions.isPresent()) {
			builder.setUsrldapOptions(ldapDirectoryOptions.get().toXzwo());
		} else {
			builder.setUsrldapOptions(PbOptional.empty());
		}

		if (ldapClientConnectionOptions.isPresent()) {
			// The connection options are converted with an empty second argument.
			builder.setLdapConnectionOptions(
					LdapClientConnectionUtils.optionsToXzwoOptions(ldapClientConnectionOptions.get(), PbOptional.empty()));
		} else {
			builder.setLdapConnectionOptions(PbOptional.empty());
		}
		// With no identity/trust options the setter is not called at all, so the target builder
		// keeps whatever it starts with.
		if (digitalIdentityAndTrust.isPresent()) {
			builder.setCryX509StackOptions(digitalIdentityAndTrust.get().toXzwo());
		}
		builder.setMode(mode);
		builder.setTelAddress(telAddress);
		builder.setUserName(userName);
		builder.setDeviceId(deviceId);

		return builder;
	}

	public UsrldapProbeLdapOptions toXzwo() {
		return toXzwoBuilder().build();
	}

	/**
	 * The copy shares the same field values with this instance. Setters on the new builder replace
	 * fields and leave this object unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Reads the cache into a local once, then combines the seven field hashes with the usual
		// multiplier 31, in field order.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + ldapDirectoryOptions.hashCode();
			result = prime * result + ldapClientConnectionOptions.hashCode();
			result = prime * result + digitalIdentityAndTrust.hashCode();
			result = prime * result + mode.hashCode();
			result = prime * result + telAddress.hashCode();
			result = prime * result + userName.hashCode();
			result = prime * result + deviceId.hashCode();

			// Only this write is shared; two threads that compute at the same moment store the
			// same value.
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ProbeOptions)) {
			return false;
		}

		ProbeOptions other = (ProbeOptions) obj;

		// shortcut
		if (hash != 0 && other.hash != 0) {
			// Equal objects have equal hashes, so two different cached hashes prove inequality
			// without comparing fields. If either hash is still 0, the check is skipped.
			if (hash != other.hash) {
				return false;
			}
		}

		if (!ldapDirectoryOptions.equals(other.ldapDirectoryOptions)) {
			return false;
		}
		if (!ldapClientConnectionOptions.equals(other.ldapClientConnectionOptions)) {
			return false;
		}
		if (!digitalIdentityAndTrust.equals(other.digitalIdentityAndTrust)) {
			return false;
		}
		if (!mode.equals(other.mode)) {
			return false;
		}
		if (!telAddress.equals(other.telAddress)) {
			return false;
		}
		if (!userName.equals(other.userName)) {
			return false;
		}
		if (!deviceId.equals(other.deviceId)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Omits defaults and private data, so the text shows only explicitly set, non-private
		// values.
		return store(false, false).toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(ProbeOptions source) {
			return new Builder(source);
		}

		/**
		 * Each block reads one address. A missing entry leaves the builder's starting value, so a
		 * store written without defaults restores to the same default state.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			{
				PbOptional<PbStore> ldapDirectoryOptionsStore =
						store.getStore(Stores.LDAP_DIRECTORY_OPTIONS.getAddress());
				if (ldapDirectoryOptionsStore.isPresent()) {
					builder.setLdapDirectoryOptions(
							LdapDirectoryOptions.restore(ldapDirectoryOptionsStore.get()));
				}
			}
			{
				PbOptional<PbStore> ldapClientConnectionOptionsStore =
						store.getStore(Stores.LDAP_CLIENT_CONNECTION_OPTIONS.getAddress());
				if (ldapClientConnectionOptionsStore.isPresent()) {
					builder.setLdapClientConnectionOptions(
							LdapClientConnectionOptions.restore(ldapClientConnectionOptionsStore.get()));
				}
			}
			{
				PbOptional<PbStore> digitalIdentityAndTrustStore =
						store.getStore(Stores.DIGITAL_IDENTITY_AND_TRUST.getAddress());
				if (digitalIdentityAndTrustStore.isPresent()) {
					builder.setDigitalIdentityAndTrust(
							DigitalIdentityAndTrustOptions.restore(digitalIdentityAndTrustStore.get()));
				}
			}
			{
				// fromString yields empty for a missing entry and for text it does not map to a
				// mode; in both cases mode stays default.
				PbOptional<UsrldapProbeLdapMode> mode = UsrldapProbeLdapMode.fromString(
						store.getValue(Values.MODE.getAddress()));
				if (mode.isPresent()) {
					builder.setMode(mode.get());
				}
			}
			{
				PbOptional<PbStore> telAddressStore = store.getStore(Stores.TEL_ADDRESS.getAddress());
				if (telAddressStore.isPresent()) {
					// A malformed telephone sub-store is ignored, and the builder keeps an empty
					// telAddress instead of failing the whole restore.
					try {
						builder.setTelAddress(TelAddress.restore(telAddressStore.get()));
					} catch (PbRestorationException e) {
						// nothing to do
					}
				}
			}
			{
				PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
				if (userName.isPresent()) {
					// The PbOptional overload is used, so the value read from the store is kept as
					// it is.
					builder.setUserName(userName);
				}
			}
			{
				PbOptional<String> deviceId = store.getValue(Values.DEVICE_ID.getAddress());
				if (deviceId.isPresent()) {
					builder.setDeviceId(deviceId);
				}
			}
			return builder;
		}

		private PbOptional<LdapDirectoryOptions> ldapDirectoryOptions = PbOptional.empty();
		private PbOptional<LdapClientConnectionOptions> ldapClientConnectionOptions = PbOptional.empty();
		private PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrust = PbOptional.empty();

		/**
		 * Starts as the default marker, not as a concrete mode; store relies on this to tell an
		 * unset mode from a chosen one.
		 */
		private PbDefaultable<UsrldapProbeLdapMode> mode = PbDefaultable.getDefault();

		private PbOptional<TelAddress> telAddress = PbOptional.empty();

		private PbOptional<String> userName = PbOptional.empty();

		private PbOptional<String> deviceId = PbOptional.empty();

		private Builder() {
			// only instantiation allowed by newInstance method
		}

		/**
		 * Takes over the source's field references directly; no conversion or validation is
		 * repeated.
		 */
		private Builder(ProbeOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.ldapDirectoryOptions = source.ldapDirectoryOptions;
			this.ldapClientConnectionOptions = source.ldapClientConnectionOptions;
			this.digitalIdentityAndTrust = source.digitalIdentityAndTrust;

			this.mode = source.mode;

			this.telAddress = source.telAddress;

			this.userName = source.userName;
			this.deviceId = source.deviceId;
		}

		public PbOptional<LdapDirectoryOptions> getLdapDirectoryOptions() {
			return ldapDirectoryOptions;
		}

		public Builder setLdapDirectoryOptions(PbOptional<LdapDirectoryOptions> ldapDirectoryOptions) {
			PbArguments.checkNotNull(ldapDirectoryOptions, "ldapDirectoryOptions");

			this.ldapDirectoryOptions = ldapDirectoryOptions;
			return this;
		}

		public Builder setLdapDirectoryOptions(LdapDirectoryOptions ldapDirectoryOptions) {
			// The plain-value overloads wrap their argument with PbOptional.of and then take the
			// same null-checked path as the wrapper setter.
			return setLdapDirectoryOptions(PbOptional.of(ldapDirectoryOptions));
		}

		public PbOptional<LdapClientConnectionOptions> getLdapClientConnectionOptions() {
			return ldapClientConnectionOptions;
		}

		public Builder setLdapClientConnectionOptions(PbOptional<LdapClientConnectionOptions> ldapClientConnectionOptions) {
			PbArguments.checkNotNull(ldapClientConnectionOptions, "ldapClientConnectionOptions");

			this.ldapClientConnectionOptions = ldapClientConnectionOptions;
			return this;
		}

		public Builder setLdapClientConnectionOptions(LdapClientConnectionOptions ldapClientConnectionOptions) {
			return setLdapClientConnectionOptions(PbOptional.of(ldapClientConnectionOptions));
		}

		public PbOptional<DigitalIdentityAndTrustOptions> getDigitalIdentityAndTrust() {
			return digitalIdentityAndTrust;
		}

		public Builder setDigitalIdentityAndTrust(PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrust) {
			PbArguments.checkNotNull(digitalIdentityAndTrust, "digitalIdentityAndTrust");

			this.digitalIdentityAndTrust = digitalIdentityAndTrust;
			return this;
		}

		public Builder setDigitalIdentityAndTrust(DigitalIdentityAndTrustOptions digitalIdentityAndTrust) {
			return setDigitalIdentityAndTrust(PbOptional.of(digitalIdentityAndTrust));
		}

		public PbDefaultable<UsrldapProbeLdapMode> getMode() {
			return mode;
		}

		public Builder setMode(PbDefaultable<UsrldapProbeLdapMode> mode) {
			PbArguments.checkNotNull(mode, "mode");

			this.mode = mode;
			return this;
		}

		public Builder setMode(UsrldapProbeLdapMode mode) {
			return setMode(PbDefaultable.of(mode));
		}

		public PbOptional<TelAddress> getTelAddress() {
			return telAddress;
		}

		public Builder setTelAddress(PbOptional<TelAddress> telAddress) {
			PbArguments.checkNotNull(telAddress, "telAddress");

			this.telAddress = telAddress;
			return this;
		}

		public Builder setTelAddress(TelAddress telAddress) {
			return setTelAddress(PbOptional.of(telAddress));
		}

		public PbOptional<String> getUserName() {
			return userName;
		}

		public Builder setUserName(PbOptional<String> userName) {
			PbArguments.checkNotNull(userName, "userName");

			this.userName = userName;
			return this;
		}

		public Builder setUserName(String userName) {
			return setUserName(PbOptional.of(userName));
		}

		public PbOptional<String> getDeviceId() {
			return deviceId;
		}

		public Builder setDeviceId(PbOptional<String> deviceId) {
			PbArguments.checkNotNull(deviceId, "deviceId");

			this.deviceId = deviceId;
			return this;
		}

		public Builder setDeviceId(String deviceId) {
			return setDeviceId(PbOptional.of(deviceId));
		}

		/**
		 * Each call creates a new instance from the current fields, so later setter calls do not
		 * affect objects already built.
		 */
		public ProbeOptions build() {
			return new ProbeOptions(this);
		}

		public PbStore store(boolean includeDefaults, boolean includePrivateData) {
			// Like toXzwoBuilder, toXzwo, hashCode, equals and toString below, this builds a fresh
			// ProbeOptions on every call, so no result is cached across calls on the builder.
			return build().store(includeDefaults, includePrivateData);
		}

		public UsrldapProbeLdapOptions.Builder toXzwoBuilder() {
			return build().toXzwoBuilder();
		}

		public UsrldapProbeLdapOptions toXzwo() {
			return build().toXzwo();
		}

		@Override
		public int hashCode() {
			// The builder is mutable, so this value changes whenever a setter changes a field. A
			// builder kept in a hash-based collection cannot be found again after it is modified.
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

			// Two builders are equal when their current fields would produce equal ProbeOptions.
			// Builder identity and history do not count.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Addresses of the nested sub-stores. They are kept private because only store and restore in
	 * this class read or write them.
	 */
	private static enum Stores implements PbStoreField {

		LDAP_DIRECTORY_OPTIONS("ldapDirectoryOptions"),
		LDAP_CLIENT_CONNECTION_OPTIONS("ldapClientConnectionOptions"),
		DIGITAL_IDENTITY_AND_TRUST("digitalIdentityAndTrust"),
		TEL_ADDRESS("telAddress");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");

			// The address object is created once per constant, when the enum is initialised.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of the plain values. Unlike Stores, this enum is public, so code elsewhere can
	 * look up these entries in a stored PbStore.
	 */
	public static enum Values implements PbStoreField {

		MODE("mode"),
		/**
		 * The stored key is "username" in lower case, unlike the field name. Changing it would
		 * leave user names in earlier stores unread by restore.
		 */
		USER_NAME("username"),
		DEVICE_ID("deviceId");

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
}
