/*
 * Holds one immutable sample of an active-session count: a timestamp, the counted sessions and the
 * number of licensed sessions. store writes the three values into a PbStore under the addresses in
 * Values and restore reads them back, so both must agree on addresses and conversions for a round
 * trip to work. restore requires the timestamp but falls back to 0 for a missing count and 1 for
 * missing licensed sessions. The hash code is computed on first use and cached, and equals uses
 * that cache to reject unequal objects early.
 */
package de.galberex.anfe_ipcx.active_sessions;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnfeIpcxActiveSessionCount {

	/**
	 * Maps each stored field to its PbStoreAddress; changing an address string means restore no
	 * longer finds values written under the old name.
	 */
	private static enum Values implements PbStoreField {
		DATE_TIME             ( "dateTime"            ),
		COUNT                 ( "count"               ),
		SESSIONS_LICENSED     ( "sessionsLicensed"    ),
		;

		private final PbStoreAddress address;

		private Values(
				String address) {

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	// --------------------------------------------------------------------------------------------------

	/**
	 * Create a new instance.
	 * @param dateTime
	 * @param count
	 * @param sessionsLicensed
	 * @return The new instance.
	 */
	public static AnfeIpcxActiveSessionCount newInstance(
			DateTime dateTime,
			int count,
			int sessionsLicensed) {

		// Overload that wraps plain ints in PbIntUnsigned before delegating to the main factory.
		return newInstance(
				dateTime,
				PbIntUnsigned.valueOf(count),
				PbIntUnsigned.valueOf(sessionsLicensed) );
	}

	// --------------------------------------------------------------------------------------------------

	/**
	 * Create a new instance.
	 * @param dateTime
	 * @param count
	 * @param sessionsLicensed
	 * @return The new instance.
	 */
	public static AnfeIpcxActiveSessionCount newInstance(
			DateTime dateTime,
			PbIntUnsigned count,
			PbIntUnsigned sessionsLicensed) {

		return new AnfeIpcxActiveSessionCount(dateTime, count, sessionsLicensed);
	}

	// --------------------------------------------------------------------------------------------------

	/**
	 * Restore an instance from store.
	 * @param store
	 * @return The new instance.
	 * @throws PbRestorationException
	 */
	public static AnfeIpcxActiveSessionCount restore(
			PbStore store)
			throws PbRestorationException {

		PbArguments.checkNotNull(store, "store");

		// The timestamp is mandatory: if the value is absent or DateTime.fromString yields
		// nothing, restoring fails with a missing-address error for dateTime.
		PbOptional<DateTime> dateTime =
				DateTime.fromString( store.getValue(Values.DATE_TIME.getAddress()) );

		if (!dateTime.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.DATE_TIME.getAddress());
		}

		// Count and licensed sessions are optional in the store; when either yields nothing a
		// default is applied below.
		PbOptional<PbIntUnsigned> count =
				PbIntUnsigned.fromInt( store.getValueInt(Values.COUNT.getAddress()) );

		PbOptional<PbIntUnsigned> sessionsLicensed =
				PbIntUnsigned.fromInt( store.getValueInt(Values.SESSIONS_LICENSED.getAddress()) );

		// With defaults, a store holding only a dateTime restores to count 0 and sessionsLicensed
		// 1.
		return newInstance(
				dateTime.get(),
				count           .orElse( PbIntUnsigned.valueOf(  0) ),
				sessionsLicensed.orElse( PbIntUnsigned.valueOf(  1) ) );
	}

	// --------------------------------------------------------------------------------------------------

	private final DateTime       dateTime;
	private final PbIntUnsigned    count;
	private final PbIntUnsigned    sessionsLicensed;

	/**
	 * Cached hash code where 0 means not yet computed; a hash that really is 0 is simply
	 * recomputed on each call.
	 */
	private int hash;

	// --------------------------------------------------------------------------------------------------

	/**
	 * Constructor.
	 * @param dateTime
	 * @param count
	 * @param sessionsLicensed
	 */
	private AnfeIpcxActiveSessionCount(
			DateTime dateTime,
			PbIntUnsigned count,
			PbIntUnsigned sessionsLicensed) {

		PbArguments.checkNotNull(dateTime, "dateTime");
		PbArguments.checkNotNull(count, "count");

		this.dateTime = dateTime;
		this.count = count;
		this.sessionsLicensed = sessionsLicensed;
	}

	// --------------------------------------------------------------------------------------------------

	public DateTime getDateTime() {
		return this.dateTime;
	}

	// --------------------------------------------------------------------------------------------------

	public PbIntUnsigned getCount() {
		return this.count;
	}

	// --------------------------------------------------------------------------------------------------

	public PbIntUnsigned getSessionsLicensed() {
		return this.sessionsLicensed;
	}

	// --------------------------------------------------------------------------------------------------

	/**
	 * Store object.
	 * @return The store.
	 */
	public PbStore store() {

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.DATE_TIME.getAddress(), this.dateTime);
		// Counts are written as plain ints via intValue, matching the getValueInt reads in
		// restore.
		storeBuilder.setValueInt(Values.COUNT.getAddress(), this.count.intValue());
		storeBuilder.setValueInt(Values.SESSIONS_LICENSED.getAddress(), this.sessionsLicensed.intValue());

		return storeBuilder.build();
	}

	// --------------------------------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {

		int result = this.hash;

		// Computed lazily; all contributing fields are final, so a cached value never goes stale.
		if (result == 0) {
			final int prime = 31;

			result = 1;

			// Each field is folded in with multiplier 31, so the field order here decides the hash
			// value and changing it changes every hash.
			result = prime * result + this.dateTime        .hashCode();
			result = prime * result + this.count           .hashCode();
			result = prime * result + this.sessionsLicensed.hashCode();

			this.hash = result;
		}

		return result;
	}

	// --------------------------------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnfeIpcxActiveSessionCount)) {
			return false;
		}

		AnfeIpcxActiveSessionCount other = (AnfeIpcxActiveSessionCount) obj;

		// Only when both hashes are already computed does a mismatch prove inequality; otherwise
		// the field comparison below decides.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.dateTime           .equals(other.dateTime       )) { return false; }
		if (!this.count              .equals(other.count          )) { return false; }
		if (!this.sessionsLicensed   .equals(other.sessionsLicensed)) { return false; }

		return true;
	}

	// --------------------------------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Uses the stored form, so the text shows the same field names that store writes.
		return this.store().toString();
	}

	// --------------------------------------------------------------------------------------------------

}
