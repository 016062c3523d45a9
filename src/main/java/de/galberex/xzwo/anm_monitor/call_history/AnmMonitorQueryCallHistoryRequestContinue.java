package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * AnmMonitorQueryCallHistoryRequestData > AnmMonitorQueryCallHistoryRequestContinue
 */
public final class AnmMonitorQueryCallHistoryRequestContinue extends AnmMonitorQueryCallHistoryRequestData {

	// region - Values -

	/**
	 * Attributes of {@link AnmMonitorQueryCallHistoryRequestContinue} stored in Store.
	 */
	public enum Values implements PbStoreField {
		/**
		 * identifier
		 */
		IDENTIFIER("identifier"),

		/**
		 * cancel
		 */
		CANCEL("cancel");

		/**
		 * Address.
		 */
		private final PbStoreAddress address;

		/**
		 * Creates a new enum instance.
		 *
		 * @param address the address.
		 */
		Values(final String address) {
			// The address text must not be null; each constant wraps its text once, so getAddress
			// always returns the same address object.
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	// endregion

	// region - Static creation -

	/**
	 * Restores a {@link AnmMonitorQueryCallHistoryRequestContinue} from a store.
	 *
	 * @param store
	 *          The store.
	 *
	 * @return The instance.
	 *
	 * @throws PbRestorationException
	 *           If an instance can not be create because mandatory properties are missing or are invalid.
	 */
	public static AnmMonitorQueryCallHistoryRequestContinue restore(final PbStore store) throws PbRestorationException {
		// Throws when either identifier or cancel is missing from the store, since both are
		// mandatory here.
		return Builder.restore(store).build();
	}

	// endregion

	// region - Construction -

	/**
	 * Creates a new instance from a builder.
	 *
	 * @param builder
	 *          The builder instance.
	 */
	private AnmMonitorQueryCallHistoryRequestContinue(final Builder builder) {
		// The base constructor rejects a null builder before any field is read from it.
		super(builder);

		// The builder's setter already refused null, so identifier is never null here;
		// hashCodeImpl and equalsImpl rely on that.
		identifier = builder.identifier;
		cancel = builder.cancel;
	}

	// endregion

	// region - Variable attributes -

	/**
	 * identifier
	 */
	private final String identifier;

	/**
	 * cancel
	 */
	private final boolean cancel;

	// endregion

	// region - Variable accessors -

	/**
	 * Returns the IDENTIFIER.
	 *
	 * @return The IDENTIFIER.
	 */
	public String getIdentifier() {
		return identifier;
	}


	/**
	 * Returns the CANCEL.
	 *
	 * @return The CANCEL.
	 */
	public boolean isCancel() {
		return cancel;
	}

	// endregion

	// region - Store read and write -

	/**
	 * Creates a store and writes this instance to the store.
	 *
	 * @return The new store.
	 */
	@Override
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeImpl(storeBuilder);
		return storeBuilder.build();
	}

	// endregion

	// region - Functional builder access -

	/**
	 * Creates a new builder as copy of this {@link AnmMonitorQueryCallHistoryRequestContinue} instance.
	 *
	 * @return The new builder instance.
	 */
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	// endregion

	// region - Hash code, equals and to string -

	/**
	 * The hash.
	 */
	private int hash;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// The hash is computed lazily and cached; a computed value of 0 is indistinguishable from
		// "not yet computed" and is simply recomputed on each call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = hashCodeImpl(prime, result);

			hash = result;
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnmMonitorQueryCallHistoryRequestContinue)) {
			return false;
		}

		final AnmMonitorQueryCallHistoryRequestContinue other = (AnmMonitorQueryCallHistoryRequestContinue) obj;
		// Cached hashes are only trusted when both sides have one; differing cached hashes prove
		// inequality without comparing fields.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!equalsImpl(other)) {
			return false;
		}

		return true;
	}

	/**
	 * To string.
	 *
	 * @return The string representation based on the store.
	 */
	@Override
	public String toString() {
		// The text form is the store's text, so building a whole store on every call is the cost
		// of toString.
		return store().toString();
	}

	// endregion

	// region - Impl -

	/**
	 * Stores the content of this instance to the store.
	 *
	 * @param storeBuilder
	 *          The store builder.
	 */
	@Override
	protected void storeImpl(final PbStore.Builder storeBuilder) {
		// Writes the base class fields first so subclass values land on top of them.
		super.storeImpl(storeBuilder);

		// identifier
		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);

		// cancel
		storeBuilder.setValueBool(Values.CANCEL.getAddress(), this.cancel);
	}

	/**
	 * Adds a hash code of this object to the given {@code prime} and {@code result}.
	 *
	 * @param prime
	 *          The prime.
	 * @param result
	 *          The result.
	 *
	 * @return The hash code.
	 */
	@Override
	protected int hashCodeImpl(final int prime, int result) {
		result = super.hashCodeImpl(prime, result);

		// Order matters: identifier then cancel, each step multiplying by the prime; changing the
		// order changes every hash.
		result = prime * result + identifier.hashCode();
		result = prime * result + Booleans.hashCode(cancel);

		return result;
	}

	/**
	 * Compares a instance with this instance.
	 *
	 * @param other The other instance.
	 *
	 * @return {@code true} if both instances have the same property values.
	 */
	protected boolean equalsImpl(final AnmMonitorQueryCallHistoryRequestContinue other) {
		if (!super.equalsImpl(other)) {
			return false;
		}

		// No null check is needed because identifier is never null after construction.
		if (!identifier.equals(other.identifier)) {
			return false;
		}

		if (cancel != other.cancel) {
			return false;
		}

		return true;
	}

	// endregion

	// region - Builder class -

	/**
	 * Builder for {@link AnmMonitorQueryCallHistoryRequestContinue}.
	 */
	public static final class Builder extends AnmMonitorQueryCallHistoryRequestData.Builder {

		// region - Static creation -

		/**
		 * Creates a new builder instance for a {@link AnmMonitorQueryCallHistoryRequestContinue} instance.
		 *
		 * @param identifier
		 *          A value for the IDENTIFIER property.
		 * @param cancel
		 *          A value for the CANCEL property.
		 *
		 * @return The new builder instance.
		 */
		public static Builder newInstance(final String identifier, final boolean cancel) {
			return new Builder(identifier, cancel);
		}

		/**
		 * Creates a new builder from an existing {@link AnmMonitorQueryCallHistoryRequestContinue} instance for cloning.
		 *
		 * @param source
		 *           The source instance.
		 *
		 * @return The new builder instance.
		 */
		public static Builder copyOf(final AnmMonitorQueryCallHistoryRequestContinue source) {
			return new Builder(source);
		}

		/**
		 * Restores a builder instance from a store.
		 *
		 * @param store
		 *          The store.
		 *
		 * @return The new builder instance.
		 *
		 * @throws PbRestorationException
		 *           If an instance can not be restored up from the store because properties are missing or invalid.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			// Identifier and cancel are restored first because the builder constructor needs both;
			// base properties follow in restoreImpl.
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance(
					restoreIdentifierImpl(store),
					restoreCancelImpl(store)
				);

			restoreImpl(builder, store);

			return builder;
		}

		/**
		 * Restores IDENTIFIER from a store.
		 *
		 * @param store
		 *          The store.
		 *
		 * @return The IDENTIFIER value.
		 *
		 * @throws PbRestorationException
		 *           If an object can not be restored up from the store because properties are missing or invalid.
		 */
		private static String restoreIdentifierImpl(final PbStore store) throws PbRestorationException {
			// Restore IDENTIFIER
			final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
			if (identifier.isPresent()) {
				return identifier.get();
			} else {
				// A store without identifier cannot become this type; the base restore uses the
				// presence of this same address to pick this subclass.
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
			}
		}

		/**
		 * Restores CANCEL from a store.
		 *
		 * @param store
		 *          The store.
		 *
		 * @return The CANCEL value.
		 *
		 * @throws PbRestorationException
		 *           If an object can not be restored up from the store because properties are missing or invalid.
		 */
		private static boolean restoreCancelImpl(final PbStore store) throws PbRestorationException {
			// Restore CANCEL
			final PbOptional<Boolean> cancel = store.getValueBool(Values.CANCEL.getAddress());
			if (cancel.isPresent()) {
				return cancel.get();
			} else {
				// Cancel has no default, so a store carrying identifier but no cancel fails
				// restoration.
				throw PbRestorationException.newMissingAddressInstance(Values.CANCEL.getAddress());
			}
		}

		/**
		 * Restores instance properties from a store for all properties.
		 *
		 * @param builder
		 *          The builder.
		 * @param store
		 *          The store.
		 *
		 * @throws PbRestorationException
		 *           If an object can not be restored up from the store because properties are missing or invalid.
		 */
		protected static void restoreImpl(final Builder builder, final PbStore store) throws PbRestorationException {
			// Read all properties from the superclass
			AnmMonitorQueryCallHistoryRequestData.Builder.restoreImpl(builder, store);
		}

		// endregion

		// region - Construction -

		/**
		 * Creates a new builder instance for a {@link AnmMonitorQueryCallHistoryRequestContinue} instance.
		 *
		 * @param identifier
		 *          A value for the identifier property.
		 * @param cancel
		 *          A value for the cancel property.
		 */
		private Builder(final String identifier, final boolean cancel) {
			super();

			// Going through the setter enforces the non-null rule on identifier for newInstance
			// and restore alike.
			setIdentifier(identifier);
			setCancel(cancel);
		}

		/**
		 * Creates a new builder instance from an existing {@link AnmMonitorQueryCallHistoryRequestContinue} for cloning.
		 *
		 * @param source
		 *          The source instance.
		 */
		private Builder(final AnmMonitorQueryCallHistoryRequestContinue source) {
			// Copies fields directly since the source already satisfied all setter checks.
			super(source);

			this.identifier = source.identifier;
			this.cancel = source.cancel;
		}

		// endregion

		// region - Properties -

		/**
		 * IDENTIFIER.
		 */
		private String identifier;

		/**
		 * CANCEL.
		 */
		private boolean cancel;

		// endregion

		// region - Accessors -

		/**
		 * Returns the IDENTIFIER property.
		 *
		 * @return The IDENTIFIER property. Not {@code null}.
		 */
		public String getIdentifier() {
			return identifier;
		}

		/**
		 * Sets the IDENTIFIER property.
		 *
		 * @param identifier
		 *          IDENTIFIER. Not {@code null}.
		 *
		 * @return This builder.
		 */
		public Builder setIdentifier(final String identifier) {
			PbArguments.checkNotNull(identifier, "identifier");

			this.identifier = identifier;
			return this;
		}

		/**
		 * Returns the CANCEL property.
		 *
		 * @return The CANCEL property.
		 */
		public boolean isCancel() {
			return cancel;
		}

		/**
		 * Sets the CANCEL property.
		 *
		 * @param cancel
		 *          CANCEL.
		 *
		 * @return This builder.
		 */
		public Builder setCancel(final boolean cancel) {
			this.cancel = cancel;
			return this;
		}

		// endregion

		// region - Create -

		/**
		 * Builds the {@link AnmMonitorQueryCallHistoryRequestContinue} instance.
		 *
		 * @return The build instance.
		 */
		@Override
		public AnmMonitorQueryCallHistoryRequestContinue build() {
			return new AnmMonitorQueryCallHistoryRequestContinue(this);
		}

		// endregion
	}

	// endregion

}
