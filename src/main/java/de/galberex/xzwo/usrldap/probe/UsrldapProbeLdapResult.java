/*
 * Immutable holder for six independent optional results, each of a different type, with a Builder
 * for construction and a PbStore form for saving and reading back. Instances are created only
 * through Builder.build, which copies the builder's six fields at that moment. store writes a
 * sub-store for each present field under a fixed address from Stores, and restore reads those same
 * addresses back into a Builder, so an absent field simply has no entry. hashCode is computed
 * lazily and cached, and equals uses that cache to reject early. The Builder's equals, hashCode
 * and toString all work by building a fresh instance and delegating to it.
 */
package de.galberex.xzwo.usrldap.probe;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.ldap.connection.LdapConnectionStatus;
import de.galberex.xzwo.provisioning.job.ProvisioningUserAssociatedDeviceTable;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.tel.TelAddressList;
import de.galberex.xzwo.telsipreg.usr.TelsipregUsrQueryResult;
import de.galberex.xzwo.webrtcauth.WebrtcauthCredentials;

public final class UsrldapProbeLdapResult {
	/**
	 * Built from a fresh builder, so all six fields are empty; one shared instance serves every
	 * caller asking for an empty result.
	 */
	private static final UsrldapProbeLdapResult DEFAULT_INSTANCE = new UsrldapProbeLdapResult(Builder.newInstance());

	public static UsrldapProbeLdapResult getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore followed by build; any of the six addresses missing from the
	 * store leaves that field empty.
	 */
	public static UsrldapProbeLdapResult restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * None of the six fields is ever null: the builder starts each at PbOptional.empty() and its
	 * setters reject null, and the constructor copies those values unchanged.
	 */
	private final PbOptional<LdapConnectionStatus> ldapConnectionStatus;
	private final PbOptional<TelAddressList> resultVector;
	private final PbOptional<SipauthCredentials> resultSipauthCredentials;
	private final PbOptional<WebrtcauthCredentials> resultWebrtcAuthCredentials;
	private final PbOptional<TelsipregUsrQueryResult> resultTelSipReg;
	private final PbOptional<ProvisioningUserAssociatedDeviceTable> resultDevicesVector;

	private UsrldapProbeLdapResult(final Builder builder) {
		checkNotNull(builder, "builder");

		this.ldapConnectionStatus = builder.ldapConnectionStatus;
		this.resultVector = builder.resultVector;
		this.resultSipauthCredentials = builder.resultSipauthCredentials;
		this.resultWebrtcAuthCredentials = builder.resultWebrtcAuthCredentials;
		this.resultTelSipReg = builder.resultTelSipReg;
		this.resultDevicesVector = builder.resultDevicesVector;
	}

	public PbOptional<LdapConnectionStatus> getLdapConnectionStatus() {
		return ldapConnectionStatus;
	}

	public PbOptional<TelAddressList> getResultVector() {
		return resultVector;
	}

	public PbOptional<SipauthCredentials> getResultSipauthCredentials() {
		return resultSipauthCredentials;
	}

	public PbOptional<WebrtcauthCredentials> getResultWebrtcAuthCredentials() {
		return resultWebrtcAuthCredentials;
	}

	public PbOptional<TelsipregUsrQueryResult> getResultTelSipReg() {
		return resultTelSipReg;
	}

	public PbOptional<ProvisioningUserAssociatedDeviceTable> getResultDevicesVector() {
		return resultDevicesVector;
	}

	/**
	 * Only present fields are written, so an all-empty result yields a store with no entries, and
	 * restoring it gives an all-empty result again. The two credential fields and the device table
	 * receive storeOptions; the other three use their parameterless store, so options never reach
	 * them.
	 */
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (ldapConnectionStatus.isPresent()) {
			storeBuilder.setStore(Stores.LDAP_CONNECTION_STATUS.getAddress(),
					ldapConnectionStatus.get().store());
		}
		if (resultVector.isPresent()) {
			storeBuilder.setStore(Stores.RESULT_VECTOR.getAddress(), resultVector.get().store());
		}
		if (resultSipauthCredentials.isPresent()) {
			storeBuilder.setStore(Stores.RESULT_SIP_AUTH_CREDENTIALS.getAddress(), resultSipauthCredentials.get().store(storeOptions));
		}
		if (resultWebrtcAuthCredentials.isPresent()) {
			storeBuilder.setStore(Stores.RESULT_WEBRTC_AUTH_CREDENTIALS.getAddress(),
					resultWebrtcAuthCredentials.get().store(storeOptions));
		}
		if (resultTelSipReg.isPresent()) {
			storeBuilder.setStore(Stores.RESULT_TEL_SIP_REG.getAddress(), resultTelSipReg.get().store());
		}
		if (resultDevicesVector.isPresent()) {
			storeBuilder.setStore(Stores.RESULT_DEVICES_VECTOR.getAddress(), resultDevicesVector.get().store(storeOptions));
		}

		return storeBuilder.build();
	}

	/**
	 * The new builder starts with this instance's field values; its setters replace fields rather
	 * than changing them, so editing the builder leaves this instance as it was.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A cached value of 0 means "not yet computed". If the combined hash happens to be 0
		// itself, nothing is cached and it is recomputed on every call, with the same result.
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Fields are mixed in a fixed order with multiplier 31; the order must stay the same
			// as long as any cached values are compared in equals.
			result = prime * result + this.ldapConnectionStatus.hashCode();
			result = prime * result + this.resultVector.hashCode();
			result = prime * result + this.resultSipauthCredentials.hashCode();
			result = prime * result + this.resultWebrtcAuthCredentials.hashCode();
			result = prime * result + this.resultTelSipReg.hashCode();
			result = prime * result + this.resultDevicesVector.hashCode();

			hash = result;
		}

		return result;
	}

	/**
	 * Written only by hashCode; it is not part of the stored form and is not copied by the
	 * builder.
	 */
	private int hash;

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof UsrldapProbeLdapResult)) {
			return false;
		}

		final UsrldapProbeLdapResult other = (UsrldapProbeLdapResult) obj;

		// Cached hashes come from the same six fields, so two different cached values prove the
		// objects differ. This check is skipped when either side has not computed its hash yet.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}

		// Each field is compared with PbOptional.equals, so two empty fields count as equal and a
		// present field never equals an empty one.
		if (!this.ldapConnectionStatus.equals(other.ldapConnectionStatus)) {
			return false;
		}
		if (!this.resultVector.equals(other.resultVector)) {
			return false;
		}
		if (!this.resultSipauthCredentials.equals(other.resultSipauthCredentials)) {
			return false;
		}
		if (!this.resultWebrtcAuthCredentials.equals(other.resultWebrtcAuthCredentials)) {
			return false;
		}
		if (!this.resultTelSipReg.equals(other.resultTelSipReg)) {
			return false;
		}
		if (!this.resultDevicesVector.equals(other.resultDevicesVector)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Reuses the stored form for printing, passing TO_STRING_INSTANCE as the options to the
		// fields that take them.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable and not shared: each setter changes this builder in place and returns it so calls
	 * can be chained.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final UsrldapProbeLdapResult source) {
			return new Builder(source);
		}

		/**
		 * Returns a builder rather than a finished result, so a caller can change fields before
		 * build. Addresses not defined in Stores are never read.
		 */
		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			final PbOptional<PbStore> ldapConnectionStatus = store.getStore(Stores.LDAP_CONNECTION_STATUS.getAddress());
			if (ldapConnectionStatus.isPresent()) {
				builder.setLdapConnectionStatus(LdapConnectionStatus.restore(ldapConnectionStatus.get()));
			}

			final PbOptional<PbStore> resultVector = store.getStore(Stores.RESULT_VECTOR.getAddress());
			if (resultVector.isPresent()) {
				builder.setResultVector(TelAddressList.restore(resultVector.get()));
			}

			final PbOptional<PbStore> resultSipauthCredentialsStore = store
					.getStore(Stores.RESULT_SIP_AUTH_CREDENTIALS.getAddress());
			if (resultSipauthCredentialsStore.isPresent()) {
				builder.setResultSipauthCredentials(SipauthCredentials.restore(resultSipauthCredentialsStore.get()));
			}

			final PbOptional<PbStore> resultWebrtcauthCredentialsStore = store
					.getStore(Stores.RESULT_WEBRTC_AUTH_CREDENTIALS.getAddress());
			if (resultWebrtcauthCredentialsStore.isPresent()) {
				builder.setResultWebrtcAuthCredentials(WebrtcauthCredentials.restore(resultWebrtcauthCredentialsStore.get()));
			}

			final PbOptional<PbStore> resultTelsipregStore = store
					.getStore(Stores.RESULT_TEL_SIP_REG.getAddress());
			if (resultTelsipregStore.isPresent()) {
				builder.setResultTelSipReg(TelsipregUsrQueryResult.restore(resultTelsipregStore.get()));
			}

			final PbOptional<PbStore> resultDevicesVectorStore = store
					.getStore(Stores.RESULT_DEVICES_VECTOR.getAddress());
			if (resultDevicesVectorStore.isPresent()) {
				builder.setResultDevicesVector(ProvisioningUserAssociatedDeviceTable.restore(resultDevicesVectorStore.get()));
			}

			return builder;
		}

		/**
		 * Every field starts empty, so a new builder builds a result equal in content to the
		 * default instance.
		 */
		private PbOptional<LdapConnectionStatus> ldapConnectionStatus = PbOptional.empty();
		private PbOptional<TelAddressList> resultVector = PbOptional.empty();
		private PbOptional<SipauthCredentials> resultSipauthCredentials = PbOptional.empty();
		private PbOptional<WebrtcauthCredentials> resultWebrtcAuthCredentials = PbOptional.empty();
		private PbOptional<TelsipregUsrQueryResult> resultTelSipReg = PbOptional.empty();
		private PbOptional<ProvisioningUserAssociatedDeviceTable> resultDevicesVector = PbOptional.empty();

		private Builder() {
		}

		/**
		 * Copies the field references from an existing result; only newBuilder and copyOf reach
		 * this.
		 */
		private Builder(final UsrldapProbeLdapResult source) {
			checkNotNull(source, "source");

			this.ldapConnectionStatus = source.ldapConnectionStatus;
			this.resultVector = source.resultVector;
			this.resultSipauthCredentials = source.resultSipauthCredentials;
			this.resultWebrtcAuthCredentials = source.resultWebrtcAuthCredentials;
			this.resultTelSipReg = source.resultTelSipReg;
			this.resultDevicesVector = source.resultDevicesVector;
		}

		public PbOptional<LdapConnectionStatus> getLdapConnectionStatus() {
			return ldapConnectionStatus;
		}

		/**
		 * The PbOptional overload is the only way to clear a field, by passing PbOptional.empty();
		 * a null optional fails checkNotNull.
		 */
		public Builder setLdapConnectionStatus(final PbOptional<LdapConnectionStatus> ldapConnectionStatus) {
			checkNotNull(ldapConnectionStatus, "ldapConnectionStatus");

			this.ldapConnectionStatus = ldapConnectionStatus;

			return this;
		}

		/**
		 * Wraps the value with PbOptional.of and reuses the checked overload; the same pairing is
		 * used for all six fields.
		 */
		public Builder setLdapConnectionStatus(final LdapConnectionStatus ldapConnectionStatus) {
			return setLdapConnectionStatus(PbOptional.of(ldapConnectionStatus));
		}

		public PbOptional<TelAddressList> getResultVector() {
			return resultVector;
		}

		public Builder setResultVector(final PbOptional<TelAddressList> resultVector) {
			checkNotNull(resultVector, "resultVector");

			this.resultVector = resultVector;

			return this;
		}

		public Builder setResultVector(final TelAddressList resultVector) {
			return setResultVector(PbOptional.of(resultVector));
		}

		public PbOptional<SipauthCredentials> getResultSipauthCredentials() {
			return resultSipauthCredentials;
		}

		public Builder setResultSipauthCredentials(final PbOptional<SipauthCredentials> resultSipauthCredentials) {
			checkNotNull(resultSipauthCredentials, "resultSipauthCredentials");

			this.resultSipauthCredentials = resultSipauthCredentials;

			return this;
		}

		public Builder setResultSipauthCredentials(final SipauthCredentials resultSipauthCredentials) {
			return setResultSipauthCredentials(PbOptional.of(resultSipauthCredentials));
		}

		public PbOptional<WebrtcauthCredentials> getResultWebrtcAuthCredentials() {
			return resultWebrtcAuthCredentials;
		}

		public Builder setResultWebrtcAuthCredentials(final PbOptional<WebrtcauthCredentials> resultWebrtcAuthCredentials) {
			checkNotNull(resultWebrtcAuthCredentials, "resultWebrtcAuthCredentials");

			this.resultWebrtcAuthCredentials = resultWebrtcAuthCredentials;

			return this;
		}

		public Builder setResultWebrtcAuthCredentials(final WebrtcauthCredentials resultWebrtcAuthCredentials) {
			return setResultWebrtcAuthCredentials(PbOptional.of(resultWebrtcAuthCredentials));
		}

		public PbOptional<TelsipregUsrQueryResult> getResultTelSipReg() {
			return resultTelSipReg;
		}

		public Builder setResultTelSipReg(final PbOptional<TelsipregUsrQueryResult> resultTelSipReg) {
			checkNotNull(resultTelSipReg, "resultTelSipReg");

			this.resultTelSipReg = resultTelSipReg;

			return this;
		}

		public Builder setResultTelSipReg(final TelsipregUsrQueryResult resultTelSipReg) {
			return setResultTelSipReg(PbOptional.of(resultTelSipReg));
		}

		public PbOptional<ProvisioningUserAssociatedDeviceTable> getResultDevicesVector() {
			return resultDevicesVector;
		}

		public Builder setResultDevicesVector(final PbOptional<ProvisioningUserAssociatedDeviceTable> resultDevicesVector) {
			checkNotNull(resultDevicesVector, "resultDevicesVector");

			this.resultDevicesVector = resultDevicesVector;

			return this;
		}

		public Builder setResultDevicesVector(final ProvisioningUserAssociatedDeviceTable resultDevicesVector) {
			return setResultDevicesVector(PbOptional.of(resultDevicesVector));
		}

		/**
		 * May be called repeatedly; each call gives a new instance holding the builder's values at
		 * that moment, and later setter calls do not affect instances already built.
		 */
		public UsrldapProbeLdapResult build() {
			return new UsrldapProbeLdapResult(this);
		}

		/**
		 * Builds a temporary result just to serialize it, so builder and result always produce the
		 * same stored form.
		 */
		public PbStore store(final PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			// The value follows the builder's current contents, so a builder changed after being
			// put into a hash-based collection may no longer be found there.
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

			final Builder other = (Builder) obj;

			// Two distinct builders are equal when they would build equal results; each comparison
			// builds two temporary instances.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Prints the same text as the result this builder would build now.
			return build().toString();
		}
	}

	/**
	 * Each constant fixes the address under which one field is stored. store and Builder.restore
	 * both look addresses up here, so changing a string means stores written before the change no
	 * longer restore that field: it reads as empty.
	 */
	private enum Stores implements PbStoreField {
		LDAP_CONNECTION_STATUS("ldapConnectionStatus"),
		RESULT_VECTOR("resultVector"),
		RESULT_SIP_AUTH_CREDENTIALS("resultSipAuthCredentials"),
		RESULT_WEBRTC_AUTH_CREDENTIALS("resultWebrtcAuthCredentials"),
		RESULT_TEL_SIP_REG("resultTelSipReg"),
		RESULT_DEVICES_VECTOR("resultDevicesVector");

		private final PbStoreAddress address;

		private Stores(final String address) {
			checkNotNull(address, "address");

			// The address object is made once per constant when the enum is first used, and
			// getAddress returns that same object each time.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

}
