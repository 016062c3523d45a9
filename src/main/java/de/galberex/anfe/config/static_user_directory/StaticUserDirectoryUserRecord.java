/*
 * Holds one user entry, a name and an applications object, and converts it between three forms: a
 * PbStore with a value at "name" and a nested store at "applicationRecords", a JsonObject that
 * uses the same two address strings as keys, and a UsrtUserRecord. Each incoming conversion runs
 * through a static Builder factory that reads the source and sets both fields, then build() passes
 * them to the private constructor. The Builder's equals, hashCode and toString first build a
 * record from its current fields and delegate to it.
 */
package de.galberex.anfe.config.static_user_directory;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.usrt.UsrtUserRecord;

/**
 * Immutable user entry: a name plus its application records, convertible to Store, JSON and
 * UsrtUserRecord.
 */
public class StaticUserDirectoryUserRecord {

	/**
	 * Delegates to Builder.restore, so a store without a name value throws instead of returning a
	 * record.
	 */
	public static StaticUserDirectoryUserRecord restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	public static StaticUserDirectoryUserRecord fromJson(JsonObject object) throws PbConversionException {
		return Builder.fromJson(object).build();
	}

	public static StaticUserDirectoryUserRecord fromXzwo(UsrtUserRecord record) throws PbRestorationException {
		return Builder.fromXzwo(record).build();
	}

	/**
	 * Never null: a fresh Builder gets its name through setName, which rejects null, and copyOf
	 * copies it from an already-built record.
	 */
	private final String name;

	private final StaticUserDirectoryUserRecordApplications applications;

	/**
	 * applications is not checked here; a Builder that never had setApplications called yields
	 * null, and store, hashCode and equals would then fail.
	 */
	private StaticUserDirectoryUserRecord(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.name = builder.name;
		this.applications = builder.applications;
	}

	public String getName() {
		return this.name;
	}

	public StaticUserDirectoryUserRecordApplications getApplications() {
		return this.applications;
	}

	/**
	 * Written at the same two addresses that Builder.restore reads, so store followed by restore
	 * gives back an equal name; storeOptions is only passed down to the applications.
	 */
	public PbStore store(PbStoreOptions storeOptions) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.NAME.getAddress(), this.name);
		storeBuilder.setStore(Stores.APPLICATION_RECORDS.getAddress(), this.applications.store(storeOptions));

		return storeBuilder.build();
	}

	/**
	 * The name goes into the UsrtUserRecord builder's factory, and the applications are converted
	 * by their own toXzwo; fromXzwo reverses both steps.
	 */
	public UsrtUserRecord toXzwo() {
		UsrtUserRecord.Builder recordBuilder = UsrtUserRecord.Builder.newInstance(getName());
		recordBuilder.setApplicationRecords(this.applications.toXzwo());
		return recordBuilder.build();
	}

	/**
	 * Keys are the address strings "name" and "applicationRecords", the same keys that
	 * Builder.fromJson reads.
	 */
	public JsonObject toJsonObject(PbStoreOptions storeOptions) {
		JsonObject.Builder jsonObjectBuilder = JsonObject.Builder.newInstance();

		jsonObjectBuilder.putString(Values.NAME.getAddress().toString(), this.name);
		jsonObjectBuilder.putObject(Stores.APPLICATION_RECORDS.getAddress().toString(), this.applications.toJsonObject(storeOptions));

		return jsonObjectBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Set by hashCode on first use; 0 means not yet computed, so a record whose real hash is 0 is
	 * hashed again on each call.
	 */
	private int hash;

	@Override
	public int hashCode() {

		int result = this.hash;
		if (result == 0) {

			int prime = 31;
			result = 1;

			// Fields are combined in order with prime 31: for a name hash n and an applications
			// hash a the result is 31 * (31 + n) + a, and int overflow simply wraps.
			result = prime * result + this.name.hashCode();
			result = prime * result + this.applications.hashCode();

			this.hash = result;

		}
		return result;

	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		} else if (!(obj instanceof StaticUserDirectoryUserRecord)) {
			return false;
		}

		StaticUserDirectoryUserRecord other = (StaticUserDirectoryUserRecord) obj;

		// Cached hashes, when both are computed and differ, decide inequality before comparing
		// fields.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.name.equals(other.name)) {
			return false;
		}

		if (!this.applications.equals(other.applications)) {
			return false;
		}

		return true;

	}

	@Override
	public String toString() {
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {

		/**
		 * Requires the name up front; applications stays null until setApplications is called or
		 * the field is assigned.
		 */
		public static Builder newInstance(String name) {
			Builder builder = new Builder();
			builder.setName(name);
			return builder;
		}

		public static Builder copyOf(StaticUserDirectoryUserRecord source) {
			return new Builder(source);
		}

		/**
		 * A missing application object falls back to the default instance, so JSON records always
		 * carry applications.
		 */
		public static Builder fromJson(JsonObject object) throws PbConversionException {
			PbArguments.checkNotNull(object, "object");

			// The name is read from the JSON object before the Builder is created, so setName's
			// null check applies to it.
			String name = object.getString2(Values.NAME.getAddress().toString());
			Builder builder = Builder.newInstance(name);

			PbOptional<JsonObject> applications = object.getObject(Stores.APPLICATION_RECORDS.getAddress().toString());
			if (applications.isPresent()) {
				builder.setApplications(StaticUserDirectoryUserRecordApplications.fromJson(applications.get()));
			} else {
				builder.setApplications(StaticUserDirectoryUserRecordApplications.getDefaultInstance());
			}

			return builder;
		}

		/**
		 * The name is required: a store without it raises a missing-address exception instead of
		 * producing a nameless record.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// The Optional is checked first, so name.get() below is only reached when a value
			// exists.
			PbOptional<String> name = store.getValue(Values.NAME.getAddress());
			if (!name.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
			}

			Builder builder = Builder.newInstance(name.get());

			// Like fromJson, a missing application store falls back to the default instance.
			PbOptional<PbStore> applicationRecordsStore = store.getStore(Stores.APPLICATION_RECORDS.getAddress());
			if (applicationRecordsStore.isPresent()) {
				builder.setApplications(StaticUserDirectoryUserRecordApplications.restore(applicationRecordsStore.get()));
			} else {
				builder.setApplications(StaticUserDirectoryUserRecordApplications.getDefaultInstance());
			}

			return builder;

		}

		/**
		 * No null check on record; a null argument fails at the first getName call.
		 */
		public static Builder fromXzwo(UsrtUserRecord record) throws PbRestorationException {

			// The name is taken unchanged from the UsrtUserRecord, and the applications are
			// converted from its application records.
			Builder builder = Builder.newInstance(record.getName());

			builder.setApplications(StaticUserDirectoryUserRecordApplications.fromXzwo(record.getApplicationRecords()));

			return builder;

		}

		private String name;

		/**
		 * This field is public, so callers can assign it directly, including null, bypassing the
		 * check in setApplications.
		 */
		public StaticUserDirectoryUserRecordApplications applications;

		private Builder() {
		}

		private Builder(StaticUserDirectoryUserRecord source) {
			PbArguments.checkNotNull(source, "source");
			this.name = source.name;
			this.applications = source.applications;
		}

		/**
		 * Performs no checks beyond those in the setters, so a Builder from newInstance alone
		 * yields a record with null applications.
		 */
		public StaticUserDirectoryUserRecord build() {
			return new StaticUserDirectoryUserRecord(this);
		}

		public String getName() {
			return this.name;
		}

		public Builder setName(String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
			return this;
		}

		public StaticUserDirectoryUserRecordApplications getApplications() {
			return this.applications;
		}

		public Builder setApplications(StaticUserDirectoryUserRecordApplications applications) {
			PbArguments.checkNotNull(applications, "applications");
			this.applications = applications;
			return this;
		}

		/**
		 * Builds a new record on each call and stores that, so the result reflects the Builder's
		 * current fields.
		 */
		public PbStore store(PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		/**
		 * Builds a record on each call, so two Builders with the same name and applications hash
		 * alike even if they are different objects.
		 */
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

			return this.build().equals(other.build());

		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Each address string serves both as the PbStore key and, through toString, as the JSON key.
	 */
	private static enum Values implements PbStoreField {

		NAME("name");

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
	 * The nested applications store and the JSON sub-object share this single address.
	 */
	private static enum Stores implements PbStoreField {

		APPLICATION_RECORDS("applicationRecords");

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
