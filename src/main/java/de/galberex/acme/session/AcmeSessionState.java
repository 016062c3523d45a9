package de.galberex.acme.session;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

/**
 * Defines the serializable states of a ACME-Session.
 */
public final class AcmeSessionState implements Storable {

	// ==============================================================================================================
	// NESTED CLASSES
	// --------------------------------------------------------------------------------------------------------------

	private static enum Stores implements PbStoreField {

		// ==========================================================================================================
		// EXPOSED FIELDS
		// ----------------------------------------------------------------------------------------------------------
		// CONSTANTS
		// ----------------------------------------------------------------------------------------------------------

		/**
		 * Store address of the {@link AcmeSessionDirectoryRefreshState}
		 * property of the session.
		 */
		DIRECTORY_REFRESH("directoryRefresh"),

		/**
		 * Store address of the {@link AcmeSessionRequestsState}
		 * property of the session.
		 */
		REQUESTS("requests");

		// ==========================================================================================================
		// INSTANCE PROPERTIES
		// ----------------------------------------------------------------------------------------------------------

		private final PbStoreAddress address;

		// ==========================================================================================================
		// CONSTRUCTORS
		// ----------------------------------------------------------------------------------------------------------

		/**
		 * Initializes a new instance of the {@link Stores} enum.
		 * 
		 * @param address
		 *            The address to which the entry is stored in a
		 *            specified store.
		 */
		Stores(final String address) {
			// A null address fails here during enum initialization.
			PbArguments.checkNotNull(address, "address");

			// The address strings are the keys in the stored form. Renaming them makes previously
			// stored sessions fail to restore with a missing-address error.
			this.address = PbStoreAddress.newInstance(address);
		}

		// ==========================================================================================================
		// INSTANCE METHODS
		// ----------------------------------------------------------------------------------------------------------

		/** {@inheritDoc} */
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	// ==============================================================================================================
	// EXPOSED FIELDS
	// --------------------------------------------------------------------------------------------------------------
	// CONSTANTS
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Provides a restoration logic for restoring instances of the
	 * {@link AcmeSessionState} class.
	 */
	public static final PbRestoreThrowableFactory<AcmeSessionState> RESTORE_FACTORY = (
			store, options) -> AcmeSessionState.restore(store, options);

	// ==============================================================================================================
	// INSTANCE PROPERTIES
	// --------------------------------------------------------------------------------------------------------------

	private final AcmeSessionDirectoryRefreshState directoryRefresh;
	/**
	 * Both child states are never null, because every builder path either checks them with a
	 * setter or copies them from an already built instance.
	 */
	private final AcmeSessionRequestsState requests;
	/**
	 * Cached hash, where 0 means not yet computed. Concurrent first calls recompute the same value
	 * from the same final fields.
	 */
	private int hash;

	// ==============================================================================================================
	// STATIC FACTORIES
	// --------------------------------------------------------------------------------------------------------------

	public static AcmeSessionState restore(final PbStore store,
			final PbRestoreOptions options) throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	// ==============================================================================================================
	// CONSTRUCTORS
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Initializes a new instance of the {@link AcmeSessionState}
	 * class.
	 * 
	 * @param builder
	 *            The builder that contains the states for building the
	 *            instance.
	 */
	private AcmeSessionState(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		// The builder's references are taken as they are. Later changes to the builder do not
		// affect this instance.
		this.directoryRefresh = builder.directoryRefresh;
		this.requests = builder.requests;
	}

	// ==============================================================================================================
	// INSTANCE METHODS
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Get the state of the directory refresh.
	 * 
	 * @return The state of the directory refresh.
	 */
	public AcmeSessionDirectoryRefreshState getDirectoryRefresh() {
		return this.directoryRefresh;
	}

	/**
	 * Get the state of the requests.
	 * 
	 * @return The state of the requests.
	 */
	public AcmeSessionRequestsState getRequests() {
		return this.requests;
	}

	/** {@inheritDoc} */
	@Override
	public PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Each child is written as a nested store under its own address. Restore requires both to
		// be present.
		storeBuilder.setStore(Stores.DIRECTORY_REFRESH.getAddress(),
				this.directoryRefresh.store(options));
		storeBuilder.setStore(Stores.REQUESTS.getAddress(),
				this.requests.store(options));
		return storeBuilder.build();
	}

	/**
	 * Create a new builder as a duplicate of this instance.
	 * 
	 * @return A new builder that is initialized with the actual state of
	 *         this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// For child hashes a and b, the result is 31 * (31 * 1 + a) + b, which equals 961 +
			// 31a + b. For example, a = 1 and b = 1 give 993.
			result = prime * result + this.directoryRefresh.hashCode();
			result = prime * result + this.requests.hashCode();
			// If the combined hash is exactly 0, it is never treated as cached and is recomputed
			// on every call.
			this.hash = result;
		}

		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(final Object obj) {
		// Self check
		if (this == obj) {
			return true;
		}

		// Type check
		if (!(obj instanceof AcmeSessionState)) {
			return false;
		}

		final AcmeSessionState other = (AcmeSessionState) obj;

		// Hash check
		if ((this.hash != 0) && (other.hash != 0)
				&& (this.hash != other.hash)) {
			// This shortcut applies only when both hashes are already cached. Equal hashes still
			// fall through to the field comparison.
			return false;
		}

		// Compare Attributes
		if (!this.directoryRefresh.equals(other.directoryRefresh)) {
			// Equality is decided by the child states' own equals. For the requests state, any two
			// instances compare equal.
			return false;
		}

		if (!this.requests.equals(other.requests)) {
			return false;
		}

		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	// ==============================================================================================================
	// NESTED CLASSES
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Builder that is responsible for creating instances of the
	 * {@link AcmeSessionState} class.
	 */
	public static final class Builder implements Storable {

		// ==========================================================================================================
		// INSTANCE PROPERTIES
		// ----------------------------------------------------------------------------------------------------------

		private AcmeSessionDirectoryRefreshState directoryRefresh;
		private AcmeSessionRequestsState requests;

		// ==========================================================================================================
		// STATIC FACTORIES
		// ----------------------------------------------------------------------------------------------------------

		/**
		 * Creates a new {@link Builder} instance for building a
		 * {@link AcmeSessionState} instance.
		 * 
		 * @param directoryRefresh
		 *            The {@link AcmeSessionDirectoryRefreshState}
		 *            for initializing with the builder.
		 * @param requests
		 *            The {@link AcmeSessionRequestsState} for
		 *            initializing with the builder.
		 * @return The newly created {@link Builder} instance.
		 */
		public static Builder newInstance(
				final AcmeSessionDirectoryRefreshState directoryRefresh,
				final AcmeSessionRequestsState requests) {
			return new Builder(directoryRefresh, requests);
		}

		/**
		 * Creates a new {@link Builder} instance based on the states of
		 * the given {@link AcmeSessionState} instance.
		 * 
		 * @param source
		 *            The {@link AcmeSessionState} for initializing
		 *            the new builder.
		 * @return The newly created {@link Builder} instance.
		 */
		public static Builder copyOf(final AcmeSessionState source) {
			return new Builder(source);
		}

		/**
		 * Creates the builder with properties restored from a
		 * <em>Property-Bag</em>.
		 * 
		 * @param store
		 *            The store to read the data from.
		 * @return A builder instance is initialized with the properties
		 *         read from the store.
		 */
		public static Builder restore(final PbStore store,
				final PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// Verify directoryRefresh Field
			final PbOptional<PbStore> directoryRefreshStore = store
					.getStore(Stores.DIRECTORY_REFRESH.getAddress());
			// The presence checks run in field order. When both nested stores are missing, the
			// exception names the directoryRefresh address.
			if (!directoryRefreshStore.isPresent()) {
				throw PbRestorationException
						.newMissingAddressInstance(
								Stores.DIRECTORY_REFRESH.getAddress());
			}

			// Verify requests Field
			final PbOptional<PbStore> requestsStore = store
					.getStore(Stores.REQUESTS.getAddress());
			// Both children are restored only after both addresses are confirmed, so a child
			// restore failure cannot hide a missing address.
			if (!requestsStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(
						Stores.REQUESTS.getAddress());
			}

			// Create builder instance
			// noinspection ConstantConditions
			final Builder builder = Builder.newInstance(
					AcmeSessionDirectoryRefreshState
							.restore(directoryRefreshStore.get(), options),
					AcmeSessionRequestsState
							.restore(requestsStore.get(), options));

			return builder;
		}

		// ==========================================================================================================
		// CONSTRUCTORS
		// ----------------------------------------------------------------------------------------------------------

		/**
		 * Initializes a new instance of the {@link Builder} class.
		 * 
		 * @param directoryRefresh
		 *            The {@link AcmeSessionDirectoryRefreshState}
		 *            for initializing with the builder.
		 * @param requests
		 *            The {@link AcmeSessionRequestsState} for
		 *            initializing with the builder.
		 */
		private Builder(
				final AcmeSessionDirectoryRefreshState directoryRefresh,
				final AcmeSessionRequestsState requests) {
			// The setters reject null, so a builder created here never holds a null child.
			this.setDirectoryRefresh(directoryRefresh);
			this.setRequests(requests);
		}

		/**
		 * Initializes a new instance of the {@link Builder} class.
		 * 
		 * @param source
		 *            The {@link AcmeSessionState} for initializing
		 *            the new builder.
		 */
		private Builder(final AcmeSessionState source) {
			PbArguments.checkNotNull(source, "source");

			// The fields are copied directly without checks, because a built source already holds
			// non-null children.
			this.directoryRefresh = source.directoryRefresh;
			this.requests = source.requests;
		}

		// ==========================================================================================================
		// INSTANCE METHODS
		// ----------------------------------------------------------------------------------------------------------

		/**
		 * Get the state of the directory refresh.
		 * 
		 * @return The state of the directory refresh.
		 */
		public AcmeSessionDirectoryRefreshState getDirectoryRefresh() {
			return this.directoryRefresh;
		}

		/**
		 * Set the state of the directory refresh.
		 * 
		 * @param directoryRefresh
		 *            The state of the directory refresh.
		 * @return The instance of the builder.
		 */
		public Builder setDirectoryRefresh(
				final AcmeSessionDirectoryRefreshState directoryRefresh) {
			PbArguments.checkNotNull(directoryRefresh, "directoryRefresh");

			this.directoryRefresh = directoryRefresh;
			// Returns this builder, so setter calls can be chained.
			return this;
		}

		/**
		 * Get the state of the requests.
		 * 
		 * @return The state of the requests.
		 */
		public AcmeSessionRequestsState getRequests() {
			return this.requests;
		}

		/**
		 * Set the state of the requests.
		 * 
		 * @param requests
		 *            The state of the requests.
		 * @return The instance of the builder.
		 */
		public Builder setRequests(
				final AcmeSessionRequestsState requests) {
			PbArguments.checkNotNull(requests, "requests");

			this.requests = requests;
			// Returns this builder, so setter calls can be chained.
			return this;
		}

		/**
		 * Build a new instance of the {@link AcmeSessionState}
		 * class based on the states of the builder.
		 * 
		 * @return The newly created {@link AcmeSessionState} instance.
		 */
		public AcmeSessionState build() {
			return new AcmeSessionState(this);
		}

		/** {@inheritDoc} */
		@Override
		public PbStore store(final PbStoreOptions options) {
			// This builds a new instance on every call, so the stored form always matches what
			// build would return now.
			return build().store(options);
		}

		/** {@inheritDoc} */
		@Override
		public int hashCode() {
			// The hash comes from a new instance each time, so it is recomputed on every call and
			// follows the builder's current children.
			return build().hashCode();
		}

		/** {@inheritDoc} */
		@Override
		public boolean equals(final Object obj) {
			// Self check
			if (this == obj) {
				return true;
			}

			// Type check
			if (!(obj instanceof Builder)) {
				// A builder is only compared with other builders, so it is never equal to a built
				// session state.
				return false;
			}

			// Two builders are equal exactly when the instances they build are equal, not when
			// they are the same object.
			final Builder other = (Builder) obj;

			// Property check
			return build().equals(other.build());
		}

		/** {@inheritDoc} */
		@Override
		public String toString() {
			// The text is the stored form of a freshly built instance.
			return build().toString();
		}
	}

}
