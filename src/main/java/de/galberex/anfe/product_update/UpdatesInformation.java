package de.galberex.anfe.product_update;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;

/**
 * Base of a closed set of update-check outcomes; each subtype is written with a type tag so
 * restore can rebuild the right subtype from the store.
 */
public abstract class UpdatesInformation {

	/**
	 * Restores an instance from a store. The method returns the correct subtype
	 * depending on the stores content.
	 *
	 * @param store store to restore
	 * @return the restored data
	 * @throws PbRestorationException if restoration failed
	 */
	public static UpdatesInformation restore(
			PbStore store)
			throws PbRestorationException {

		// Dispatch on the stored type happens in the builder, so a store whose type field is
		// missing or unknown fails here with PbRestorationException.
		return Builder.restore(store).build();
	}

	/**
	 * Creates a new instance.
	 *
	 * @param builder builder containing the data and the type
	 */
	protected UpdatesInformation(
			Builder builder) {

		PbArguments.checkNotNull(builder, "builder");

		// The builder starts with the default DateTime, so a built instance always has a non-null
		// checked time even if the setter was never called.
		checkedDateTime = builder.checkedDateTime;
	}

	/**
	 * Returns the date and time when checking for updates occurred the last
	 * time.
	 *
	 * @return the date and time when checking for updates occurred the last
	 * time
	 */
	public final DateTime getCheckedDateTime() {

		return checkedDateTime;
	}

	/**
	 * Creates a new builder.
	 *
	 * @return a new builder
	 */
	public abstract Builder newBuilder();

	/**
	 * Upcasts this instance to an instance powered by
	 * {@link AvailableProductUpdates}. Returns an absent optional if this
	 * instance isn't powered by {@link AvailableProductUpdates}.
	 *
	 * @return this instance upcasted to an instance powered by
	 * {@link AvailableProductUpdates}; an absent optional if this instance
	 * isn't powered by {@link AvailableProductUpdates}
	 */
	public abstract PbOptional<AvailableProductUpdates> asAvailableUpdates();

	/**
	 * Upcasts this instance to an instance powered by
	 * {@link NoUpdatesAvailableServiceDisabled}. Returns an absent optional if
	 * this instance isn't powered by {@link NoUpdatesAvailableServiceDisabled}.
	 *
	 * @return this instance upcasted to an instance powered by
	 * {@link NoUpdatesAvailableServiceDisabled}; an absent optional if this
	 * instance isn't powered by {@link NoUpdatesAvailableServiceDisabled}
	 */
	public abstract PbOptional<NoUpdatesAvailableServiceDisabled> asNoUpdatesAvailableServiceDisabled();

	/**
	 * Upcasts this instance to an instance powered by {@link
	 * NoUpdatesAvailableNoAnynodeadConnection}. Returns an absent optional if
	 * this instance isn't powered by {@link
	 * NoUpdatesAvailableNoAnynodeadConnection}.
	 *
	 * @return this instance upcasted to an instance powered by {@link
	 * NoUpdatesAvailableNoAnynodeadConnection}; an absent optional if this
	 * instance isn't powered by {@link NoUpdatesAvailableNoAnynodeadConnection}
	 */
	public abstract PbOptional<NoUpdatesAvailableNoAnynodeadConnection> asNoUpdatesAvailableNoAnynodeadConnection();

	/**
	 * Upcasts this instance to an instance powered by {@link
	 * NoUpdatesAvailableVersionsRequestFailed}. Returns an absent optional if
	 * this instance isn't powered by {@link
	 * NoUpdatesAvailableVersionsRequestFailed}.
	 *
	 * @return this instance upcasted to an instance powered by {@link
	 * NoUpdatesAvailableVersionsRequestFailed}; an absent optional if this
	 * instance isn't powered by {@link NoUpdatesAvailableVersionsRequestFailed}
	 */
	public abstract PbOptional<NoUpdatesAvailableVersionsRequestFailed> asNoUpdatesAvailableVersionsRequestFailed();

	/**
	 * Upcasts this instance to an instance powered by {@link
	 * NoUpdatesAvailableRequestedVersionsInvalid}. Returns an absent optional
	 * if this instance isn't powered by {@link
	 * NoUpdatesAvailableRequestedVersionsInvalid}.
	 *
	 * @return this instance upcasted to an instance powered by {@link
	 * NoUpdatesAvailableRequestedVersionsInvalid}; an absent optional if this
	 * instance isn't powered by {@link
	 * NoUpdatesAvailableRequestedVersionsInvalid}
	 */
	public abstract PbOptional<NoUpdatesAvailableRequestedVersionsInvalid> asNoUpdatesAvailableRequestedVersionsInvalid();

	/**
	 * Upcasts this instance to an instance powered by {@link
	 * NoUpdatesAvailableCheckingUpdatesFailed}. Returns an absent optional if
	 * this instance isn't powered by {@link
	 * NoUpdatesAvailableCheckingUpdatesFailed}.
	 *
	 * @return this instance upcasted to an instance powered by {@link
	 * NoUpdatesAvailableCheckingUpdatesFailed}; an absent optional if this
	 * instance isn't powered by {@link
	 * NoUpdatesAvailableCheckingUpdatesFailed}
	 */
	public abstract PbOptional<NoUpdatesAvailableCheckingUpdatesFailed> asNoUpdatesAvailableCheckingUpdatesFailed();

	/**
	 * Returns this instance as a store.
	 *
	 * @return this instance as a store
	 */
	public abstract PbStore store();

	/**
	 * Subtypes must fold their own fields into hashCodeBase so that equal instances hash alike.
	 */
	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(
			Object obj);

	@Override
	public final String toString() {

		// The text form is the store form, so it shows exactly the fields that store() writes,
		// including the type tag.
		return store().toString();
	}

	/**
	 * Stores the type and the base data into the store builder.
	 *
	 * @param storeBuilder store builder to store this data into
	 * @param type updates information type determined by the class
	 * @throws NullPointerException if storeBuilder or type is null
	 */
	protected void storeBase(
			PbStore.Builder storeBuilder,
			UpdatesInformationType type) {

		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		PbArguments.checkNotNull(type, "type");

		// The type tag must be written so that Builder.restore can pick the subtype; a subtype
		// that skips storeBase cannot be restored.
		storeBuilder.setValue(Values.TYPE.getAddress(), type);
		storeBuilder.setValue(Values.CHECKED_DATE_TIME.getAddress(), checkedDateTime);
	}

	/**
	 * Computes and returns the hash token for this instance using the base
	 * class and the provided hash token.
	 *
	 * @param prime prime to use
	 * @param result hash token to incorporate
	 * @return the hash token for this instance using the base class and the
	 * provided hash token
	 */
	protected int hashCodeBase(
			int prime,
			int result) {

		// Standard prime-multiply step, for example prime 31 and result 1 give 31 plus the date's
		// hash.
		result = (prime * result) + checkedDateTime.hashCode();
		return result;
	}

	/**
	 * Determines whether the base part of this instance equals the base part of
	 * the other instance.
	 *
	 * @param other other to use
	 * @return whether the base part of this instance equals the base part of
	 * the other instance
	 * @throws NullPointerException if other is null
	 */
	protected boolean equalsBase(
			UpdatesInformation other) {

		PbArguments.checkNotNull(other, "other");

		// Zero means "not yet computed", so the early reject only applies when both sides have a
		// cached hash and they differ.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!checkedDateTime.equals(other.checkedDateTime)) {
			return false;
		}

		return true;
	}

	/**
	 * Defines all store fields of this class.
	 */
	private static enum Values
			implements PbStoreField {

		/**
		 * These address strings are the persisted field names; renaming one makes older stores
		 * unreadable for that field.
		 */
		TYPE("type"),
		CHECKED_DATE_TIME("checkedDateTime");

		/**
		 * Creates a new instance.
		 *
		 * @param address address for this store field
		 */
		private Values(
				String address) {

			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {

			return address;
		}

		private final PbStoreAddress address;
	}

	/**
	 * Builder to create instances of type {@link UpdatesInformation}.
	 */
	public static abstract class Builder {

		/**
		 * Restores this instance from a store.
		 *
		 * @param store store to restore
		 * @return a new builder containing the stores data
		 * @throws PbRestorationException if restoration failed
		 */
		public static Builder restore(
				PbStore store)
				throws PbRestorationException {

			PbArguments.checkNotNull(store, "store");

			// Both a missing value and one that names no constant end up as an absent type and are
			// reported as a missing address.
			PbOptional<UpdatesInformationType> type = UpdatesInformationType
					.fromString(store.getValue(Values.TYPE.getAddress()));
			if (!type.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.TYPE
						.getAddress());
			}

			switch (type.get()) {
				case AVAILABLE:
					return AvailableProductUpdates.Builder.restore(store);

				case SERVICE_DISABLED:
					return NoUpdatesAvailableServiceDisabled.Builder.restore(store);

				case NO_ANYNODEAD_CONNECTION:
					return NoUpdatesAvailableNoAnynodeadConnection.Builder.restore(store);

				case VERSIONS_REQUEST_FAILED:
					return NoUpdatesAvailableVersionsRequestFailed.Builder.restore(store);

				case REQUESTED_VERSIONS_INVALID:
					return NoUpdatesAvailableRequestedVersionsInvalid.Builder.restore(store);

				case CHECKING_UPDATES_FAILED:
					return NoUpdatesAvailableCheckingUpdatesFailed.Builder.restore(store);

				// Reached only if a constant is added to UpdatesInformationType without a branch
				// here.
				default:
					throw new UnimplementedEnumError(type.get());
			}
		}

		/**
		 * Restores the base data of the builder from a store.
		 *
		 * @param builder builder to restore the data to
		 * @param store store to restore
		 * @throws NullPointerException if builder or store is null
		 */
		protected static void restoreBase(
				Builder builder,
				PbStore store) {

			PbArguments.checkNotNull(builder, "builder");
			PbArguments.checkNotNull(store, "store");

			// A missing or unparsable time is ignored, leaving the builder's default rather than
			// failing restoration.
			PbOptional<DateTime> checkedDateTime = DateTime.fromString(store
					.getValue(Values.CHECKED_DATE_TIME.getAddress()));

			if (checkedDateTime.isPresent()) {
				builder.setCheckedDateTime(checkedDateTime.get());
			}
		}

		/**
		 * Builds a new instance of type {@link UpdatesInformation} using this
		 * builder.
		 *
		 * @return a new instance of type {@link UpdatesInformation}
		 */
		public abstract UpdatesInformation build();

		/**
		 * Returns a storable representation for the data of this instance.
		 *
		 * @return a storable representation for the data of this instance
		 */
		public final PbStore store() {

			return build().store();
		}

		@Override
		public final int hashCode() {

			// Hashing, equality and text all build a fresh instance each call, so they reflect the
			// builder's current state and carry the cost of a build.
			return build().hashCode();
		}

		@Override
		public final boolean equals(
				Object obj) {

			if (this == obj) {
				return true;
			}

			// Builders of different subtypes are compared through their built instances, so the
			// subtype's equals decides the result.
			if (!(obj instanceof Builder)) {
				return false;
			}

			Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public final String toString() {

			return build().toString();
		}

		/**
		 * Returns the date and time when checking for updates occurred the last
		 * time.
		 *
		 * @return the date and time when checking for updates occurred the last
		 * time
		 */
		public DateTime getCheckedDateTime() {

			return checkedDateTime;
		}

		/**
		 * Creates a new builder instance containing no data.
		 */
		protected Builder() {

		}

		/**
		 * Creates a new builder instance containing data of a source instance.
		 *
		 * @param source source instance to use
		 * @throws NullPointerException if source is null
		 */
		protected Builder(
				UpdatesInformation source) {

			PbArguments.checkNotNull(source, "source");
			this.checkedDateTime = source.checkedDateTime;
		}

		/**
		 * Sets the date and time when checking for updates occurred the last
		 * time.
		 *
		 * @param checkedDateTime new date and time to use
		 * @return this builder
		 * @throws NullPointerException if checkedDateTime is null
		 */
		public Builder setCheckedDateTime(
				DateTime checkedDateTime) {

			PbArguments.checkNotNull(checkedDateTime, "checkedDateTime");
			this.checkedDateTime = checkedDateTime;
			return this;
		}

		/**
		 * Default value used when neither a source nor a setter supplies a time.
		 */
		private DateTime checkedDateTime = DateTime.getDefaultInstance();
	}

	private final DateTime checkedDateTime;
	/**
	 * Cached hash for equalsBase; zero means not computed.
	 */
	protected int hash;

}
