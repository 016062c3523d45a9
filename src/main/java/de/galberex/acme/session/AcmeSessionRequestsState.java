package de.galberex.acme.session;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

/**
 * Defines the serializable states of the requests of an ACME-Session.
 */
public final class AcmeSessionRequestsState implements Storable {

	// ==============================================================================================================
	// NESTED CLASSES
	// --------------------------------------------------------------------------------------------------------------

	private static enum Stores implements PbStoreField {

		/**
		 * The enum has no constants, so this state defines no store address and reads or writes no
		 * entries.
		 */
		;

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
			// A null address fails here during enum initialization, before any constant could be
			// used.
			PbArguments.checkNotNull(address, "address");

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
	 * {@link AcmeSessionRequestsState} class.
	 */
	public static final PbRestoreThrowableFactory<AcmeSessionRequestsState> RESTORE_FACTORY = (
			store, options) -> AcmeSessionRequestsState.restore(store,
					options);

	// ==============================================================================================================
	// INSTANCE PROPERTIES
	// --------------------------------------------------------------------------------------------------------------

	private int hash;

	// ==============================================================================================================
	// STATIC FACTORIES
	// --------------------------------------------------------------------------------------------------------------

	public static AcmeSessionRequestsState restore(final PbStore store,
			final PbRestoreOptions options) throws PbRestorationException {
		// Restoring goes through the builder, so a null store is rejected before any instance
		// exists. The store's entries are never read, so any non-null store, even an empty one,
		// restores to an equal instance.
		return Builder.restore(store, options).build();
	}

	// ==============================================================================================================
	// CONSTRUCTORS
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Initializes a new instance of the {@link AcmeSessionRequestsState}
	 * class.
	 * 
	 * @param builder
	 *            The builder that contains the states for building the
	 *            instance.
	 */
	private AcmeSessionRequestsState(final Builder builder) {
		// The builder carries no state, so the null check is the only work done when building.
		PbArguments.checkNotNull(builder, "builder");
	}

	// ==============================================================================================================
	// INSTANCE METHODS
	// --------------------------------------------------------------------------------------------------------------

	/** {@inheritDoc} */
	@Override
	public PbStore store(final PbStoreOptions options) {
		// The result is always an empty store. Storing and then restoring it yields an instance
		// equal to this one.
		final PbStore.Builder storeBuilder = PbStore.Builder
				.newInstance();

		return storeBuilder.build();
	}

	/**
	 * Create a new builder as a duplicate of this instance.
	 * 
	 * @return A new builder that is initialized with the actual state of
	 *         this instance.
	 */
	public Builder newBuilder() {
		// The builder copies nothing from this instance, so it is the same as one from
		// newInstance.
		return Builder.copyOf(this);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// The hash is computed lazily and cached, with 0 meaning not yet computed. With no fields
		// the result is always 1, so after the first call the cached value is reused.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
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
		if (!(obj instanceof AcmeSessionRequestsState)) {
			return false;
		}

		final AcmeSessionRequestsState other = (AcmeSessionRequestsState) obj;

		// Hash check
		if ((this.hash != 0) && (other.hash != 0)
				&& (this.hash != other.hash)) {
			// Cached hashes are compared only when both have been computed. Otherwise the check
			// falls through without forcing a computation.
			return false;
		}

		// There are no fields to compare, so any two instances are equal. This matches hashCode
		// always returning 1.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// The text is the stored form, so it shows exactly what store writes.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	// ==============================================================================================================
	// NESTED CLASSES
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Builder that is responsible for creating instances of the
	 * {@link AcmeSessionRequestsState} class.
	 */
	public static final class Builder implements Storable {

		// ==========================================================================================================
		// STATIC FACTORIES
		// ----------------------------------------------------------------------------------------------------------

		/**
		 * Creates a new {@link Builder} instance for building a
		 * {@link AcmeSessionRequestsState} instance.
		 * 
		 * @return The newly created {@link Builder} instance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new {@link Builder} instance based on the states of
		 * the given {@link AcmeSessionRequestsState} instance.
		 * 
		 * @param source
		 *            The {@link AcmeSessionRequestsState} for
		 *            initializing the new builder.
		 * @return The newly created {@link Builder} instance.
		 */
		public static Builder copyOf(final AcmeSessionRequestsState source) {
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
			// A null store is rejected even though nothing is read from it, which keeps the same
			// contract as the other restorable states.
			PbArguments.checkNotNull(store, "store");

			// Create builder instance
			return Builder.newInstance();
		}

		// ==========================================================================================================
		// CONSTRUCTORS
		// ----------------------------------------------------------------------------------------------------------

		/**
		 * Initializes a new instance of the {@link Builder} class.
		 */
		private Builder() {
		}

		/**
		 * Initializes a new instance of the {@link Builder} class.
		 * 
		 * @param source
		 *            The {@link AcmeSessionRequestsState} for
		 *            initializing the new builder.
		 */
		private Builder(final AcmeSessionRequestsState source) {
			// A null source is rejected. Nothing else is copied because the state has no fields.
			PbArguments.checkNotNull(source, "source");

		}

		// ==========================================================================================================
		// INSTANCE METHODS
		// ----------------------------------------------------------------------------------------------------------

		/**
		 * Build a new instance of the {@link AcmeSessionRequestsState}
		 * class based on the states of the builder.
		 * 
		 * @return The newly created {@link AcmeSessionRequestsState}
		 *         instance.
		 */
		public AcmeSessionRequestsState build() {
			// Each call returns a new instance, and all of them are equal to each other.
			return new AcmeSessionRequestsState(this);
		}

		/** {@inheritDoc} */
		@Override
		public PbStore store(final PbStoreOptions options) {
			// The builder delegates to a freshly built instance, so its stored form matches the
			// built state. Every call allocates a new instance.
			return build().store(options);
		}

		/** {@inheritDoc} */
		@Override
		public int hashCode() {
			// The hash follows the built instance, so it is always 1 as well.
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
				// state instance.
				return false;
			}

			final Builder other = (Builder) obj;

			// Property check
			return build().equals(other.build());
		}

		/** {@inheritDoc} */
		@Override
		public String toString() {
			// This allocates a new instance on every call.
			return build().toString();
		}
	}
}
