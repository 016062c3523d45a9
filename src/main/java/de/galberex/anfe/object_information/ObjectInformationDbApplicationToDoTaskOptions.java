package de.galberex.anfe.object_information;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.to_do_task.PermissionsToDoTaskOptions;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Implements object info db application to-do task options.
 */
public final class ObjectInformationDbApplicationToDoTaskOptions implements PermissionsToDoTaskOptions, PbToStoreConvertible {
	/**
	 * Built once and shared by all instances, since the task always requires the same privileges
	 * whatever the map holds.
	 */
	private static final Permissions MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
		.setUserInterface(AccessPrivilege.ACCESS)
		.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
		.build();

	/**
	 * The map is stored as given, without a null check, unlike the arguments of restore and store.
	 */
	public static ObjectInformationDbApplicationToDoTaskOptions newInstance(final CsObjectRecordNameToObjectInformationMap map) {
		return new ObjectInformationDbApplicationToDoTaskOptions(map);
	}

	public static ObjectInformationDbApplicationToDoTaskOptions restore(final PbStore store) throws PbRestorationException {
		checkNotNull(store, "store");

		// A store without the map address restores as an empty map instead of failing.
		CsObjectRecordNameToObjectInformationMap map = CsObjectRecordNameToObjectInformationMap.getEmptyInstance();
		final PbOptional<PbStore> mapStore = store.getStore(Stores.MAP.getAddress());
		if (mapStore.isPresent()) {
			map = CsObjectRecordNameToObjectInformationMap.restore(mapStore.get());
		}

		return new ObjectInformationDbApplicationToDoTaskOptions(map);
	}

	private final CsObjectRecordNameToObjectInformationMap map;
	private int hash;

	private ObjectInformationDbApplicationToDoTaskOptions(final CsObjectRecordNameToObjectInformationMap map) {
		this.map = map;
	}

	public CsObjectRecordNameToObjectInformationMap getMap() {
		return map;
	}

	@Override
	public final String getOptionsType() {
		return "OBJECT_INFORMATION_DB_APPLICATION_TYPE";
	}

	@Override
	public boolean isImportant() {
		return false;
	}

	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		checkNotNull(storeOptions, "storeOptions");

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		ToDoTaskOptionsUtils.storeOptionsType(storeBuilder, "OBJECT_INFORMATION_DB_APPLICATION_TYPE");

		storeBuilder.setStore(Stores.MAP.getAddress(), map.store(storeOptions));

		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;
		// Computed on first use from the map only. A result of 0 is indistinguishable from not yet
		// computed, so it is recomputed each call.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + map.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof ObjectInformationDbApplicationToDoTaskOptions)) {
			return false;
		}

		final ObjectInformationDbApplicationToDoTaskOptions other = (ObjectInformationDbApplicationToDoTaskOptions) obj;

		// The shortcut applies only when both hashes are already cached. Otherwise the maps are
		// compared directly.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!map.equals(other.map)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Renders through the store form using the options instance meant for string output.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	public Permissions getMinimumPermissions() {
		return MINIMUM_PERMISSIONS;
	}

	/**
	 * Holds the single address shared by store and restore. Renaming it would stop previously
	 * stored maps from being found.
	 */
	private enum Stores implements PbStoreField {
		//@formatter:off
		MAP	("map");
		//@formatter:on

		private final PbStoreAddress address;

		private Stores(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
