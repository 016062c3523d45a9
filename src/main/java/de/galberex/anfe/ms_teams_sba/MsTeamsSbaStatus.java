package de.galberex.anfe.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceStatus;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsServiceStatus;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralServiceStatus;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUsersServiceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Status of MS Teams SBA.
 */
public final class MsTeamsSbaStatus {
	/**
	 * Built from an untouched builder, so every part is the default instance of its service
	 * status; restore() falls back to the same defaults for any missing sub-store.
	 */
	private static final MsTeamsSbaStatus DEFAULT_INSTANCE = new MsTeamsSbaStatus(Builder.newInstance());

	/**
	 * Default MS Teams SBA status.
	 * 
	 * @return Default MS Teams SBA status.
	 */
	public static MsTeamsSbaStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restored MS Teams SBA status.
	 * 
	 * @param store
	 *            serialized MS Teams SBA status
	 * @return Restored MS Teams SBA status.
	 */
	public static MsTeamsSbaStatus restore(final PbStore store) {
		// A store missing one or more addresses still restores, because the builder keeps the
		// default for each absent part.
		return Builder.restore(store).build();
	}

	private final MsTeamsSbaDiagnosticsServiceStatus diagnosticsServiceStatus;
	private final MsTeamsSbaUsersServiceStatus usersServiceStatus;
	private final MsTeamsSbaBasicConfigServiceStatus basicConfigServiceStatus;
	private final MsTeamsSbaSecureAndGeneralServiceStatus secureAndGeneralConfigServiceStatus;
	/**
	 * Lazily cached hash code, where 0 means "not computed yet". A status whose real hash is 0 is
	 * recomputed on every call, which gives the same result. The unsynchronized write is harmless
	 * because every thread computes the same value from final fields.
	 */
	private int hash;

	/**
	 * All four fields are taken from the builder as they are. The builder's setters reject null,
	 * so the fields are never null and the methods below can dereference them without checks.
	 */
	private MsTeamsSbaStatus(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.diagnosticsServiceStatus = builder.diagnosticsServiceStatus;
		this.usersServiceStatus = builder.usersServiceStatus;
		this.basicConfigServiceStatus = builder.basicConfigServiceStatus;
		this.secureAndGeneralConfigServiceStatus = builder.secureAndGeneralConfigServiceStatus;
	}

	/**
	 * Status of the diagnostic service.
	 * 
	 * @return status of diagnostic service
	 */
	public MsTeamsSbaDiagnosticsServiceStatus getDiagnosticsServiceStatus() {
		return diagnosticsServiceStatus;
	}

	/**
	 * Status of the user service.
	 * 
	 * @return status of user service
	 */
	public MsTeamsSbaUsersServiceStatus getUsersServiceStatus() {
		return usersServiceStatus;
	}

	/**
	 * Status of the basic config service.
	 * 
	 * @return status of basic config service
	 */
	public MsTeamsSbaBasicConfigServiceStatus getBasicConfigServiceStatus() {
		return basicConfigServiceStatus;
	}

	/**
	 * Status of the secure and general config service.
	 * 
	 * @return status of secure and general config service
	 */
	public MsTeamsSbaSecureAndGeneralServiceStatus getSecureAndGeneralConfigServiceStatus() {
		return secureAndGeneralConfigServiceStatus;
	}

	/**
	 * Serialized MS Teams SBA status.
	 * 
	 * @param includePrivateData
	 *            <code>true</code> to include secrets
	 * @return Serialized MS Teams SBA status.
	 */
	public PbStore store(final boolean includePrivateData) {
		// Each service status goes under its own fixed address from Stores. Renaming an address
		// would make stores written earlier restore to defaults for that part.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.DIAGNOSTIC_SERVICE_STATUS.getAddress(), diagnosticsServiceStatus.store());
		storeBuilder.setStore(Stores.USERS_SERVICE_STATUS.getAddress(), usersServiceStatus.store());
		storeBuilder.setStore(Stores.BASIC_CONFIG_SERVICE_STATUS.getAddress(), basicConfigServiceStatus.store());
		// Only this part takes includePrivateData. The other three service statuses are stored the
		// same way regardless of the flag.
		storeBuilder.setStore(Stores.SECURE_AND_GENERAL_CONFIG_SERVICE_STATUS.getAddress(),
				secureAndGeneralConfigServiceStatus.store(includePrivateData));

		return storeBuilder.build();
	}

	/**
	 * A new builder preset with the properties copied from this status.
	 * 
	 * @return new status builder
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Reads the field once into a local, so a concurrent write between the check and the
		// return cannot change the value returned.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;

			// Standard 31-based combination, in field order. With all parts hashing to 0 the
			// result is 31^4 = 923521.
			result = prime * result + diagnosticsServiceStatus.hashCode();
			result = prime * result + usersServiceStatus.hashCode();
			result = prime * result + basicConfigServiceStatus.hashCode();
			result = prime * result + secureAndGeneralConfigServiceStatus.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MsTeamsSbaStatus)) {
			return false;
		}
		final MsTeamsSbaStatus other = (MsTeamsSbaStatus) obj;

		// Shortcut taken only when both hashes are already cached. Differing cached hashes prove
		// inequality, while equal or uncached hashes still need the full field comparison below.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!diagnosticsServiceStatus.equals(other.diagnosticsServiceStatus)) {
			return false;
		}
		if (!usersServiceStatus.equals(other.usersServiceStatus)) {
			return false;
		}
		if (!basicConfigServiceStatus.equals(other.basicConfigServiceStatus)) {
			return false;
		}
		if (!secureAndGeneralConfigServiceStatus.equals(other.secureAndGeneralConfigServiceStatus)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Always uses store(false), so secrets never reach a string form, including log output.
		return store(false).toString();
	}

	/**
	 * Builder for {@link MsTeamsSbaStatus}.
	 */
	public static final class Builder {
		/**
		 * New default builder.
		 * 
		 * @return a new builder
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * New builder preset with the properties copied from given source instance.
		 * 
		 * @param source
		 *            status from which the properties are to be copied into the new
		 *            builder as defaults
		 * @return new builder
		 */
		public static Builder copyOf(final MsTeamsSbaStatus source) {
			return new Builder(source);
		}

		/**
		 * Restores an instance of {@link MsTeamsSbaStatus} from given store.
		 * 
		 * @param store
		 *            serialized {@link MsTeamsSbaStatus}
		 * @return a new builder preset with the elements restored from given store
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Starts from defaults so each sub-store can be applied independently. A sub-store
			// that is absent is skipped rather than treated as an error.
			final Builder builder = newInstance();

			final PbOptional<PbStore> diagnosticsServiceStatusStore = store
					.getStore(Stores.DIAGNOSTIC_SERVICE_STATUS.getAddress());
			if (diagnosticsServiceStatusStore.isPresent()) {
				builder.setDiagnosticsServiceStatus(
						MsTeamsSbaDiagnosticsServiceStatus.restore(diagnosticsServiceStatusStore.get()));
			}

			final PbOptional<PbStore> usersServiceStatusStore = store.getStore(Stores.USERS_SERVICE_STATUS.getAddress());
			if (usersServiceStatusStore.isPresent()) {
				builder.setUsersServiceStatus(MsTeamsSbaUsersServiceStatus.restore(usersServiceStatusStore.get()));
			}

			final PbOptional<PbStore> basicConfigServiceStatusStore = store
					.getStore(Stores.BASIC_CONFIG_SERVICE_STATUS.getAddress());
			if (basicConfigServiceStatusStore.isPresent()) {
				builder.setBasicConfigServiceStatus(
						MsTeamsSbaBasicConfigServiceStatus.restore(basicConfigServiceStatusStore.get()));
			}

			final PbOptional<PbStore> secureAndGeneralConfigServiceStatusStore = store
					.getStore(Stores.SECURE_AND_GENERAL_CONFIG_SERVICE_STATUS.getAddress());
			if (secureAndGeneralConfigServiceStatusStore.isPresent()) {
				builder.setSecureAndGeneralConfigServiceStatus(
						MsTeamsSbaSecureAndGeneralServiceStatus.restore(secureAndGeneralConfigServiceStatusStore.get()));
			}

			return builder;
		}

		/**
		 * Defaults match getDefaultInstance(), so newInstance().build() equals DEFAULT_INSTANCE
		 * field by field.
		 */
		private MsTeamsSbaDiagnosticsServiceStatus diagnosticsServiceStatus = MsTeamsSbaDiagnosticsServiceStatus
				.getDefaultInstance();
		private MsTeamsSbaUsersServiceStatus usersServiceStatus = MsTeamsSbaUsersServiceStatus.getDefaultInstance();
		private MsTeamsSbaBasicConfigServiceStatus basicConfigServiceStatus = MsTeamsSbaBasicConfigServiceStatus
				.getDefaultInstance();
		private MsTeamsSbaSecureAndGeneralServiceStatus secureAndGeneralConfigServiceStatus = MsTeamsSbaSecureAndGeneralServiceStatus
				.getDefaultInstance();

		private Builder() {
			// nothing to do
		}

		/**
		 * Shares the source's part instances rather than copying them. A later setter replaces a
		 * reference and never touches the source.
		 */
		private Builder(final MsTeamsSbaStatus source) {
			PbArguments.checkNotNull(source, "source");

			this.diagnosticsServiceStatus = source.diagnosticsServiceStatus;
			this.usersServiceStatus = source.usersServiceStatus;
			this.basicConfigServiceStatus = source.basicConfigServiceStatus;
			this.secureAndGeneralConfigServiceStatus = source.secureAndGeneralConfigServiceStatus;
		}

		/**
		 * Status of the diagnostic service.
		 * 
		 * @return status of diagnostic service
		 */
		public MsTeamsSbaDiagnosticsServiceStatus getDiagnosticsServiceStatus() {
			return diagnosticsServiceStatus;
		}

		/**
		 * Sets the status of the diagnostic service.
		 * 
		 * @param diagnosticsServiceStatus
		 *            the diagnosticsServiceStatus to set
		 * @return this builder
		 */
		public Builder setDiagnosticsServiceStatus(
				final MsTeamsSbaDiagnosticsServiceStatus diagnosticsServiceStatus) {
			PbArguments.checkNotNull(diagnosticsServiceStatus, "diagnosticsServiceStatus");

			this.diagnosticsServiceStatus = diagnosticsServiceStatus;
			return this;
		}

		/**
		 * Status of the user service.
		 * 
		 * @return status of user service
		 */
		public MsTeamsSbaUsersServiceStatus getUsersServiceStatus() {
			return usersServiceStatus;
		}

		/**
		 * Sets the status of the user service.
		 * 
		 * @param usersServiceStatus
		 *            the usersServiceStatus to set
		 * @return this builder
		 */
		public Builder setUsersServiceStatus(
				final MsTeamsSbaUsersServiceStatus usersServiceStatus) {
			PbArguments.checkNotNull(usersServiceStatus, "usersServiceStatus");

			this.usersServiceStatus = usersServiceStatus;
			return this;
		}

		/**
		 * Status of the basic config service.
		 * 
		 * @return status of basic config service
		 */
		public MsTeamsSbaBasicConfigServiceStatus getBasicConfigServiceStatus() {
			return basicConfigServiceStatus;
		}

		/**
		 * Sets the status of the basic config service.
		 * 
		 * @param basicConfigServiceStatus
		 *            the basicConfigServiceStatus to set
		 * @return this builder
		 */
		public Builder setBasicConfigServiceStatus(
				final MsTeamsSbaBasicConfigServiceStatus basicConfigServiceStatus) {
			PbArguments.checkNotNull(basicConfigServiceStatus, "basicConfigServiceStatus");

			this.basicConfigServiceStatus = basicConfigServiceStatus;
			return this;
		}

		/**
		 * Status of the secure and general config service.
		 * 
		 * @return status of secure and general config service
		 */
		public MsTeamsSbaSecureAndGeneralServiceStatus getSecureAndGeneralConfigServiceStatus() {
			return secureAndGeneralConfigServiceStatus;
		}

		/**
		 * Sets the status of the secure and general config service.
		 * 
		 * @param secureAndGeneralConfigServiceStatus
		 *            the secureAndGeneralConfigServiceStatus to set
		 * @return this builder
		 */
		public Builder setSecureAndGeneralConfigServiceStatus(
				final MsTeamsSbaSecureAndGeneralServiceStatus secureAndGeneralConfigServiceStatus) {
			PbArguments.checkNotNull(secureAndGeneralConfigServiceStatus, "secureAndGeneralConfigServiceStatus");

			this.secureAndGeneralConfigServiceStatus = secureAndGeneralConfigServiceStatus;
			return this;
		}

		/**
		 * Builds the MS Teams SBA status instance.
		 * 
		 * @return a new MS Teams SBA status instance
		 */
		public MsTeamsSbaStatus build() {
			return new MsTeamsSbaStatus(this);
		}

		/**
		 * Serialized MS Teams SBA status.
		 * 
		 * @param includePrivateData
		 *            <code>true</code> to include secrets
		 * @return Serialized MS Teams SBA status.
		 */
		public PbStore store(final boolean includePrivateData) {
			// Builds a throwaway status on each call. The result reflects the builder's current
			// values, the same as build().store(...).
			return build().store(includePrivateData);
		}

		/**
		 * Delegates to a freshly built status, so the builder's hash and equality follow its
		 * current contents and change after any setter call. Avoid using a builder as a key in
		 * hash-based collections while it is still being modified.
		 */
		@Override
		public int hashCode() {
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
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	// NEVER CHANGE THE ADDRESSES FIELD VALUES!!!!!
	private enum Stores implements PbStoreField {
		DIAGNOSTIC_SERVICE_STATUS("diagnosticsServiceStatus"),
		USERS_SERVICE_STATUS("usersServiceStatus"),
		BASIC_CONFIG_SERVICE_STATUS("basicConfigServiceStatus"),
		SECURE_AND_GENERAL_CONFIG_SERVICE_STATUS("secureAndGeneralConfigServiceStatus");

		private final PbStoreAddress address;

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
