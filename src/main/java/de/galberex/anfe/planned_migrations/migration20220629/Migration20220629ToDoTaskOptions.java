/*
 * Holds the options of a to-do task for this migration: a positive count of nodes to update, a
 * fixed type string and the minimum permissions needed to act on it. store writes the type and
 * count into a PbStore. restore reads the count back and fails if no positive value can be made
 * from it, and toString prints the stored form. Equality and hashing use only the count, and the
 * hash is cached on first use.
 */
package de.galberex.anfe.planned_migrations.migration20220629;

import de.galberex.anfe.to_do_task.PermissionsToDoTaskOptions;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Every instance reports the same minimum permissions: user interface access plus read-write
 * access to configuration mode.
 */
public final class Migration20220629ToDoTaskOptions implements PermissionsToDoTaskOptions {
	// Constants
	private static final Permissions MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
			.setUserInterface(AccessPrivilege.ACCESS)
			.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

	// Enum Values
	private enum Values implements PbStoreField {
		// @formatter:off
		NUMBER_OF_COMPANY_FLEX_NODES_TO_UPDATE("numberOfCompanyFlexNodesToUpdate");
		// @formatter:on

		// Fix

		private final PbStoreAddress address;

		// Constructor

		private Values(String initialAddress) {
			PbArguments.checkNotNull(initialAddress, "address");
			// Each store field maps to one fixed address, which both store and restore use.
			address = PbStoreAddress.newInstance(initialAddress);
		}

		// Methods

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	// Fix
	private final PbIntPositive numberOfCompanyFlexNodesToUpdate;
	/**
	 * Cached hash where 0 means not yet computed, so a computed value of 0 would be recomputed on
	 * each call.
	 */
	private int hash;

	// Constructor

	public static Migration20220629ToDoTaskOptions newInstance(PbIntPositive initialNumberOfCompanyFlexNodesToUpdate) {
		return new Migration20220629ToDoTaskOptions(initialNumberOfCompanyFlexNodesToUpdate);
	}

	public static Migration20220629ToDoTaskOptions restore(PbStore initialStore) throws PbRestorationException {
		PbArguments.checkNotNull(initialStore, "store");

		// If fromInt gives no value for the stored int, restore fails with a missing-address
		// exception naming the count's address.
		PbOptional<PbIntPositive> numberOfCompanyFlexNodesToUpdateStore = PbIntPositive.fromInt(initialStore.getValueInt(Values.NUMBER_OF_COMPANY_FLEX_NODES_TO_UPDATE.getAddress()));
		if (!numberOfCompanyFlexNodesToUpdateStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.NUMBER_OF_COMPANY_FLEX_NODES_TO_UPDATE.getAddress());
		}

		return new Migration20220629ToDoTaskOptions(numberOfCompanyFlexNodesToUpdateStore.get());
	}

	private Migration20220629ToDoTaskOptions(PbIntPositive initialNumberOfCompanyFlexNodesToUpdate) {
		numberOfCompanyFlexNodesToUpdate = initialNumberOfCompanyFlexNodesToUpdate;
	}

	// Methods

	public PbIntPositive getNumberOfCompanyFlexNodesToUpdate() {
		return numberOfCompanyFlexNodesToUpdate;
	}

	@Override
	public final String getOptionsType() {
		// Written into every store by store(), so stored options keep their type.
		return "MIGRATION_20220629";
	}

	@Override
	public boolean isImportant() {
		return false;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		ToDoTaskOptionsUtils.storeOptionsType(storeBuilder, getOptionsType());

		// Example: a count of 3 is stored as the int 3 at numberOfCompanyFlexNodesToUpdate, next
		// to the type.
		storeBuilder.setValueInt(Values.NUMBER_OF_COMPANY_FLEX_NODES_TO_UPDATE.getAddress(), numberOfCompanyFlexNodesToUpdate.intValue());

		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;
		// Example: if the count's hash is h, the result is 31 * 1 + h, which is then cached.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + numberOfCompanyFlexNodesToUpdate.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object initialObj) {
		if (this == initialObj) {
			return true;
		}
		if (!(initialObj instanceof Migration20220629ToDoTaskOptions)) {
			return false;
		}

		Migration20220629ToDoTaskOptions other = (Migration20220629ToDoTaskOptions) initialObj;
		// Two cached hashes that differ prove inequality early; otherwise the counts are compared.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (numberOfCompanyFlexNodesToUpdate.equals(other.numberOfCompanyFlexNodesToUpdate) == false) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Prints the stored form, so the type string and the count both appear.
		return store().toString();
	}

	@Override
	public Permissions getMinimumPermissions() {
		return MINIMUM_PERMISSIONS;
	}
}
