/*
 * Immutable pairing of an optional object information database with two load statuses, one for a
 * cache file and one for an installed file. Instances come from newInstance, restore or the shared
 * default, and the constructor rejects null parts. store writes the database as a nested store
 * only when it is present and always writes both statuses as text. restore reads them back,
 * failing when either status yields nothing and leaving the database empty when its nested store
 * is absent. Equality and hashing cover all three parts, with the hash cached on first use.
 */
package de.galberex.anfe.object_information;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public final class ObjectInformationDbWithLoadInformation implements PbToStoreConvertible {

	/**
	 * Default state: no database, and neither file marked as loaded.
	 */
	private static final ObjectInformationDbWithLoadInformation DEFAULT_INSTANCE = new ObjectInformationDbWithLoadInformation(
			PbOptional.empty(),
			ObjectInformationDbLoadInformation.NOT_LOADED,
			ObjectInformationDbLoadInformation.NOT_LOADED);

	private final PbOptional<ObjectInformationDb> database;
	private final ObjectInformationDbLoadInformation cacheFileLoadInformation;
	private final ObjectInformationDbLoadInformation installedFileLoadInformation;
	/**
	 * Zero means not yet computed; a real hash of 0 is recomputed each time.
	 */
	private int hash;

	public static ObjectInformationDbWithLoadInformation getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ObjectInformationDbWithLoadInformation newInstance(
			final PbOptional<ObjectInformationDb> database,
			final ObjectInformationDbLoadInformation cacheFileLoadInformation,
			final ObjectInformationDbLoadInformation installedFileLoadInformation) {
		return new ObjectInformationDbWithLoadInformation(database, cacheFileLoadInformation,
				installedFileLoadInformation);
	}

	public static ObjectInformationDbWithLoadInformation restore(final PbStore store)
			throws PbConversionException {
		PbArguments.checkNotNull(store, "store");
		PbOptional<ObjectInformationDbLoadInformation> cacheFileLoadInformation;
		// The status is read as text and parsed with fromString; an empty result is reported as a
		// missing address, so the exception type does not tell an absent key from unreadable text.
		cacheFileLoadInformation = ObjectInformationDbLoadInformation
				.fromString(store.getValue(Values.CACHE_FILE_LOAD_INFORMATION.getAddress()));
		if (!cacheFileLoadInformation.isPresent()) {
			throw PbRestorationException
					.newMissingAddressInstance(Values.CACHE_FILE_LOAD_INFORMATION.getAddress());
		}
		PbOptional<ObjectInformationDbLoadInformation> installedFileLoadInformation;
		installedFileLoadInformation = ObjectInformationDbLoadInformation
				.fromString(store.getValue(Values.INSTALLED_FILE_LOAD_INFORMATION.getAddress()));
		if (!installedFileLoadInformation.isPresent()) {
			throw PbRestorationException
					.newMissingAddressInstance(Values.INSTALLED_FILE_LOAD_INFORMATION.getAddress());
		}
		// Both statuses are checked before the nested database is restored, so a missing status
		// fails without reading the database.
		final PbOptional<PbStore> databaseStore = store.getStore(Stores.DATABASE.getAddress());
		PbOptional<ObjectInformationDb> database = PbOptional.empty();
		if (databaseStore.isPresent()) {
			database = PbOptional.of(ObjectInformationDb.restore(databaseStore.get()));
		}
		return new ObjectInformationDbWithLoadInformation(
				database,
				cacheFileLoadInformation.get(),
				installedFileLoadInformation.get());
	}

	private ObjectInformationDbWithLoadInformation(
			final PbOptional<ObjectInformationDb> database,
			final ObjectInformationDbLoadInformation cacheFileLoadInformation,
			final ObjectInformationDbLoadInformation installedFileLoadInformation) {
		PbArguments.checkNotNull(database, "database");
		PbArguments.checkNotNull(cacheFileLoadInformation, "cacheFileLoadInformation");
		PbArguments.checkNotNull(installedFileLoadInformation, "installedFileLoadInformation");
		this.database = database;
		this.cacheFileLoadInformation = cacheFileLoadInformation;
		this.installedFileLoadInformation = installedFileLoadInformation;
	}

	public PbOptional<ObjectInformationDb> getDatabase() {
		return this.database;
	}

	public ObjectInformationDbLoadInformation getCacheFileLoadInformation() {
		return this.cacheFileLoadInformation;
	}

	public ObjectInformationDbLoadInformation getInstalledFileLoadInformation() {
		return this.installedFileLoadInformation;
	}

	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.database.isPresent()) {
			// The nested database store is written with the same store options as this object.
			storeBuilder.setStore(Stores.DATABASE.getAddress(), this.database.get().store(storeOptions));
		}
		// Statuses are written with toString and read back with fromString, so those two must stay
		// in step for restore to work.
		storeBuilder.setValue(Values.CACHE_FILE_LOAD_INFORMATION.getAddress(), this.cacheFileLoadInformation.toString());
		storeBuilder.setValue(Values.INSTALLED_FILE_LOAD_INFORMATION.getAddress(), this.installedFileLoadInformation.toString());
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int hash = this.hash;
		if (hash == 0) {
			final int prime = 31;
			hash = 1;
			hash = prime * hash + this.database.hashCode();
			hash = prime * hash + this.cacheFileLoadInformation.hashCode();
			hash = prime * hash + this.installedFileLoadInformation.hashCode();
			this.hash = hash;
		}
		return hash;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		if (this == obj) {
			result = true;
		} else if (obj instanceof ObjectInformationDbWithLoadInformation) {
			final ObjectInformationDbWithLoadInformation other = (ObjectInformationDbWithLoadInformation) obj;
			// Different cached hashes settle inequality only when both are already computed;
			// otherwise all three parts are compared.
			result = (this.hash != 0 && other.hash != 0) ? (this.hash == other.hash) : true;
			if (result) {
				result = this.database.equals(other.database);
			}
			if (result) {
				result = this.cacheFileLoadInformation.equals(other.cacheFileLoadInformation);
			}
			if (result) {
				result = this.installedFileLoadInformation.equals(other.installedFileLoadInformation);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

// StoreFields and SubStores
	private enum Values implements PbStoreField {
		CACHE_FILE_LOAD_INFORMATION("cacheFileLoadInformation"),
		INSTALLED_FILE_LOAD_INFORMATION("installedFileLoadInformation");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	private enum Stores implements PbStoreField {
		/**
		 * Key for the nested store that holds the database when one is present.
		 */
		DATABASE("database");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

}
