/*
 * Immutable options for a static user directory: an optional directory record name, a user record
 * table, and a store of entries not mapped to either. There are three ways in: Builder, restore
 * from a PbStore, and fromXzwo, which converts UsrtOptions plus a separately supplied name.
 * restore keeps every entry whose address is not listed in Values or Stores in unknownOptions.
 * store writes the known fields and merges those entries back, so a restore-then-store round trip
 * keeps them. toXzwoBuilder passes only the user records and unknown options to UsrtOptions, which
 * is why fromXzwo takes the name as its own argument.
 */
package de.galberex.anfe.config.static_user_directory;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usrt.UsrtOptions;

public final class StaticUserDirectoryOptions {

	private static final StaticUserDirectoryOptions DEFAULT_INSTANCE = new StaticUserDirectoryOptions(Builder.newInstance());

	public static StaticUserDirectoryOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static StaticUserDirectoryOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public static StaticUserDirectoryOptions fromXzwo(UsrtOptions xzwoOptions, PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
		return Builder.fromXzwo(xzwoOptions, xzwoUsrDirectoryName).build();
	}

	/**
	 * Empty when no name is set; store then writes no value at its address.
	 */
	private final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName;

	private final StaticUserDirectoryUserRecordTable userRecords;

	/**
	 * Holds the leftover entries from restore or from UsrtOptions. They are kept so that storing
	 * or converting back does not drop them.
	 */
	private final PbStore unknownOptions;

	private StaticUserDirectoryOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.xzwoUsrDirectoryName = builder.xzwoUsrDirectoryName;
		this.userRecords = builder.userRecords;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
		return this.xzwoUsrDirectoryName;
	}

	public StaticUserDirectoryUserRecordTable getUserRecords() {
		return this.userRecords;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	public PbStore store(PbStoreOptions storeOptions) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Only a present name is written, so an absent name leaves no value at the address rather
		// than an empty one.
		if (this.xzwoUsrDirectoryName.isPresent()) {
			storeBuilder.setValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress(), this.xzwoUsrDirectoryName.get());
		}
		// The user records are always written as a nested store, even when the table is empty, and
		// storeOptions is passed down to them.
		storeBuilder.setStore(Stores.USER_RECORDS.getAddress(), this.userRecords.store(storeOptions));
		// The unknown options are merged after the known fields have been set.
		storeBuilder.merge(this.unknownOptions, true);

		return storeBuilder.build();
	}

	/**
	 * The directory name is not passed to UsrtOptions; only the user records and the unknown
	 * options are.
	 */
	public UsrtOptions.Builder toXzwoBuilder() {
		UsrtOptions.Builder builder = UsrtOptions.Builder
			.newInstance()
				.setUserRecords(this.userRecords.toXzwo())
				.setUnknownOptions(this.unknownOptions);
		return builder;
	}

	public UsrtOptions toXzwo() {
		return toXzwoBuilder().build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily filled cache for hashCode, where 0 means not yet computed. A real hash of 0 is simply
	 * recomputed on each call, with the same result.
	 */
	private int hash;

	@Override
	public int hashCode() {

		int result = this.hash;
		if (result == 0) {

			int prime = 31;
			result = 1;

			// Uses the usual fold with multiplier 31; changing the order of fields changes the
			// value.
			result = prime * result + this.xzwoUsrDirectoryName.hashCode();
			result = prime * result + this.userRecords.hashCode();
			result = prime * result + this.unknownOptions.hashCode();

			this.hash = result;

		}
		return result;

	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		} else if (!(obj instanceof StaticUserDirectoryOptions)) {
			return false;
		}

		StaticUserDirectoryOptions other = (StaticUserDirectoryOptions) obj;

		// A shortcut taken only when both hashes are cached and differ. If either one is 0 it is
		// unknown, so the check falls through to the field comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.xzwoUsrDirectoryName.equals(other.xzwoUsrDirectoryName)) {
			return false;
		}

		if (!this.userRecords.equals(other.userRecords)) {
			return false;
		}

		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}

		return true;

	}

	@Override
	public String toString() {
		// The text follows the stored form, rendered with the store options meant for toString.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(StaticUserDirectoryOptions source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = Builder.newInstance();
			// Starts from a copy of the whole store. Deleting every known address below leaves
			// only the unrecognized entries, which become unknownOptions.
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			for (PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			for (PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// The name is set only when parsing yields a present value; otherwise the builder's
			// empty default stays.
			PbOptional<CsObjectRecordName> xzwoUsrDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress()));
			if (xzwoUsrDirectoryName.isPresent()) {
				builder.setXzwoUsrDirectoryName(xzwoUsrDirectoryName);
			}

			PbOptional<PbStore> userRecordsStore = store.getStore(Stores.USER_RECORDS.getAddress());
			// A missing nested store leaves the builder's empty table in place.
			if (userRecordsStore.isPresent()) {
				builder.setUserRecords(StaticUserDirectoryUserRecordTable.restore(userRecordsStore.get()));
			}

			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		public static Builder fromXzwo(UsrtOptions options, PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
			PbArguments.checkNotNull(options, "options");

			// The user records cross over through a PbStore: the UsrtOptions records are stored
			// and then restored as a StaticUserDirectoryUserRecordTable.
			Builder builder = Builder
				.newInstance()
					.setXzwoUsrDirectoryName(xzwoUsrDirectoryName)
					.setUserRecords(StaticUserDirectoryUserRecordTable.restore(options.getUserRecords().store()))
					.setUnknownOptions(options.getUnknownOptions());
			return builder;
		}

		/**
		 * With these defaults, a fresh builder builds an object with no name, an empty table and
		 * no unknown options; DEFAULT_INSTANCE is built this way.
		 */
		private PbOptional<CsObjectRecordName> xzwoUsrDirectoryName = PbOptional.empty();

		private StaticUserDirectoryUserRecordTable userRecords = StaticUserDirectoryUserRecordTable.getEmptyInstance();

		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder() {
		}

		/**
		 * Copies the references, so the builder starts out sharing the source's values.
		 */
		private Builder(StaticUserDirectoryOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.xzwoUsrDirectoryName = source.xzwoUsrDirectoryName;
			this.userRecords = source.userRecords;
			this.unknownOptions = source.unknownOptions;
		}

		public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
			return this.xzwoUsrDirectoryName;
		}

		public Builder setXzwoUsrDirectoryName(PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
			PbArguments.checkNotNull(xzwoUsrDirectoryName, "xzwoUsrDirectoryName");
			this.xzwoUsrDirectoryName = xzwoUsrDirectoryName;
			return this;
		}

		public Builder setXzwoUsrDirectoryName(CsObjectRecordName xzwoUsrDirectoryName) {
			return setXzwoUsrDirectoryName(PbOptional.of(xzwoUsrDirectoryName));
		}

		/**
		 * Wraps the string in a CsObjectRecordName and then in a present PbOptional.
		 */
		public Builder setXzwoUsrDirectoryName(String xzwoUsrDirectoryName) {
			return setXzwoUsrDirectoryName(CsObjectRecordName.newInstance(xzwoUsrDirectoryName));
		}

		public StaticUserDirectoryUserRecordTable getUserRecords() {
			return this.userRecords;
		}

		public Builder setUserRecords(StaticUserDirectoryUserRecordTable userRecords) {
			PbArguments.checkNotNull(userRecords, "userRecords");
			this.userRecords = userRecords;
			return this;
		}

		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public StaticUserDirectoryOptions build() {
			return new StaticUserDirectoryOptions(this);
		}

		/**
		 * Each of these helpers builds a new snapshot first, so it reflects the builder's current
		 * state at the moment of the call.
		 */
		public PbStore store(PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		public UsrtOptions.Builder toXzwoBuilder() {
			return build().toXzwoBuilder();
		}

		public UsrtOptions toXzwo() {
			return build().toXzwo();
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {

			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			}

			Builder other = (Builder) obj;

			// Two builders are equal when their built snapshots are equal, which keeps equals
			// consistent with hashCode.
			return this.build().equals(other.build());

		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * restore reads, and removes from unknownOptions, only the addresses listed here, so a new
	 * value field needs a constant in this enum.
	 */
	private static enum Values implements PbStoreField {

		XZWO_USR_DIRECTORY_NAME("xzwoUsrDirectoryName");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	/**
	 * Addresses of nested stores; as with Values, only those listed here are kept out of
	 * unknownOptions on restore.
	 */
	private static enum Stores implements PbStoreField {

		USER_RECORDS("userRecords");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

}
