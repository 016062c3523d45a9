package de.galberex.anfe.windows.certenrollment;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;

/**
 * Immutable data for the resulting list of Microsoft certificate enrollment web
 * services.
 */
public final class GetCertEnrollmentServersResponseData {

	/**
	 * Holds an empty server list, since the builder starts with the empty instance.
	 */
	private static final GetCertEnrollmentServersResponseData DEFAULT_INSTANCE = new GetCertEnrollmentServersResponseData(
			Builder.newInstance());

	/**
	 * Returns an instance where the content of the instance is not specified.
	 * This instance is intended to get a default instance which can be stored
	 * in a {@link Store} and restored using {@link Builder#restore}.
	 */
	public static GetCertEnrollmentServersResponseData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores the content of the given {@link Store}.
	 * 
	 * @param store
	 *            a non-null instance.
	 * @return a non-null instance.
	 */
	public static GetCertEnrollmentServersResponseData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Never null: the builder starts with the empty list and its setter rejects null.
	 */
	private final IdnaDomainNameList certEnrollmentServers;

	private GetCertEnrollmentServersResponseData(Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		certEnrollmentServers = builder.certEnrollmentServers;
	}

	/**
	 * Returns the list of certificate enrollment servers.
	 */
	public IdnaDomainNameList getCertEnrollmentServers() {
		return certEnrollmentServers;
	}

	/**
	 * Stores the content of this instance.
	 * 
	 * @return a non-null instance.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The list is kept as a nested store under one key instead of as separate values.
		storeBuilder.setStore(Stores.CERT_ENROLLMENT_SERVERS.getAddress(),
				certEnrollmentServers.store());
		return storeBuilder.build();
	}

	/**
	 * Returns a builder with the content of this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Not cached, unlike the request data, so each call hashes the whole list again.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + certEnrollmentServers.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GetCertEnrollmentServersResponseData)) {
			return false;
		}
		final GetCertEnrollmentServersResponseData other = (GetCertEnrollmentServersResponseData) obj;
		if (!certEnrollmentServers.equals(other.certEnrollmentServers)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * A builder for {@link GetCertEnrollmentServersResponseData}.
	 * <p>
	 * Pseudo-code notation of the underlying <structure>: <br />
	 * 
	 * <pre>
	 * {@code GetCertEnrollmentServersResponseData Store {
	 *     certEnrollmentServers: Store? // IdnaDomainNameList
	 * }
	 * }
	 * </pre>
	 * 
	 * </p>
	 */
	public static final class Builder {

		/**
		 * Returns a builder with default values.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Returns a builder with the content of the given instance.
		 * 
		 * @param source
		 *            a non-null instance.
		 */
		public static Builder copyOf(
				GetCertEnrollmentServersResponseData source) {
			return new Builder(source);
		}

		/**
		 * Returns a builder with the content of the restored instance.
		 * 
		 * @param store
		 *            a non-null instance.
		 * @return a non-null instance.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// A missing nested store leaves the list empty. Errors from IdnaDomainNameList.restore
			// are passed on unchanged to the caller.
			final PbOptional<PbStore> certEnrollmentServersStore = store
					.getStore(Stores.CERT_ENROLLMENT_SERVERS.getAddress());
			if (certEnrollmentServersStore.isPresent()) {
				builder.setCertEnrollmentServers(IdnaDomainNameList
						.restore(certEnrollmentServersStore.get()));
			}
			return builder;
		}

		private IdnaDomainNameList certEnrollmentServers;

		private Builder() {
			super();
			certEnrollmentServers = IdnaDomainNameList.getEmptyInstance();
		}

		private Builder(GetCertEnrollmentServersResponseData source) {
			super();
			PbArguments.checkNotNull(source, "source");
			// The list object is shared with the source, not copied.
			certEnrollmentServers = source.certEnrollmentServers;
		}

		/**
		 * Returns the list of certificate enrollment servers.
		 */
		public IdnaDomainNameList getCertEnrollmentServers() {
			return certEnrollmentServers;
		}

		/**
		 * Sets the list of certificate enrollment servers.
		 * 
		 * @param certEnrollmentServers
		 *            a non-<code>null</code> instance.
		 * @return this builder.
		 */
		public Builder setCertEnrollmentServers(
				IdnaDomainNameList certEnrollmentServers) {
			PbArguments.checkNotNull(certEnrollmentServers,
					"certEnrollmentServers");
			this.certEnrollmentServers = certEnrollmentServers;
			return this;
		}

		/**
		 * Builds an instance according to this builder data.
		 * 
		 * @return a non-null instance.
		 */
		public GetCertEnrollmentServersResponseData build() {
			return new GetCertEnrollmentServersResponseData(this);
		}

		/**
		 * Stores the data of this builder. Builds corresponding instance,
		 * stores it and returns the result {@link Store}.
		 * 
		 * @return a non-<code>null</code> instance.
		 */
		public final PbStore store() {
			return build().store();
		}

		/**
		 * These methods are final and delegate to a freshly built instance, so builder equality
		 * follows the list's equality.
		 */
		@Override
		public final int hashCode() {
			return build().hashCode();
		}

		@Override
		public final boolean equals(Object obj) {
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
		public final String toString() {
			return build().toString();
		}

	}

	/**
	 * Renaming this key breaks stores written before the rename.
	 */
	private static enum Stores implements PbStoreField {
		CERT_ENROLLMENT_SERVERS("certEnrollmentServers");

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
