package de.galberex.anfe.network_interface_configs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

/**
 * Data object holding the {@link NetworkInterfaceConfigTable} of a system.
 */
public final class NetworkInterfaceConfigTableSystemData {

	/**
	 * Creates a new {@link NetworkInterfaceConfigTableSystemData} object.
	 * 
	 * @param systemIdentifier
	 *            {@link PbIdentifier}. May not be <tt>null</tt>.
	 * @param data
	 *            {@link NetworkInterfaceConfigTable}. May not be
	 *            <tt>null</tt>.
	 * @return {@link NetworkInterfaceConfigTableSystemData}. Must not be
	 *         <tt>null</tt>.
	 */
	public static NetworkInterfaceConfigTableSystemData newInstance(PbIdentifier systemIdentifier,
			NetworkInterfaceConfigTable data) {
		return new NetworkInterfaceConfigTableSystemData(systemIdentifier, data);
	}

	/**
	 * Creates a new {@link NetworkInterfaceConfigTableSystemData} from
	 * persistent {@link Store}.
	 * 
	 * @param store
	 *            Persistent {@link Store}. Must not be <tt>null</tt>.
	 * @return {@link NetworkInterfaceConfigTableSystemData} object. Must not be
	 *         <tt>null</tt>.
	 * @throws PbRestorationException
	 *             if restoration fails.
	 */
	public static NetworkInterfaceConfigTableSystemData restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		// Fails restoration when the identifier is absent or cannot be parsed, since both give an
		// empty Optional.
		PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER
				.getAddress()));
		if (!systemIdentifier.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
		}

		// The nested table restore skips bad entries, but a missing data store as a whole is an
		// error.
		PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
		if (!dataStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
		}

		return NetworkInterfaceConfigTableSystemData.newInstance(
				systemIdentifier.get(),
				NetworkInterfaceConfigTable.restore(dataStore.get()));
	}

	/**
	 * ID of the system this data belongs to.
	 */
	private final PbIdentifier systemIdentifier;

	/**
	 * The actual data of that system.
	 */
	private final NetworkInterfaceConfigTable data;

	/**
	 * Combined hash code. Initialized lazily and should be thread safe.
	 */
	private int hash;

	/**
	 * Internal constructor.
	 * 
	 * @param systemIdentifier
	 *            {@link PbIdentifier}. May not be <tt>null</tt>.
	 * @param data
	 *            {@link NetworkInterfaceConfigTable}. May not be
	 *            <tt>null</tt>.
	 */
	private NetworkInterfaceConfigTableSystemData(PbIdentifier systemIdentifier, NetworkInterfaceConfigTable data) {
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
		PbArguments.checkNotNull(data, "data");

		this.systemIdentifier = systemIdentifier;
		this.data = data;
	}

	/**
	 * @return {@link PbIdentifier}. Must not be <tt>null</tt>.
	 */
	public PbIdentifier getSystemIdentifier() {
		return systemIdentifier;
	}

	/**
	 * @return {@link NetworkInterfaceConfigTable}. Must not be <tt>null</tt>.
	 */
	public NetworkInterfaceConfigTable getData() {
		return data;
	}

	/**
	 * Converts this {@link NetworkInterfaceConfigTableSystemData} into
	 * persistent {@link Store}.
	 * 
	 * @return {@link Store}. Must not be <tt>null</tt>.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
		storeBuilder.setStore(Stores.DATA.getAddress(), data.store());

		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			// Standard 31-based combination; with identifier hash a and data hash b the result is
			// 31 * (31 + a) + b, computed with int overflow.
			result = 1;

			result = prime * result + systemIdentifier.hashCode();
			result = prime * result + data.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof NetworkInterfaceConfigTableSystemData)) {
			return false;
		}

		NetworkInterfaceConfigTableSystemData other = (NetworkInterfaceConfigTableSystemData) obj;

		// Cached hashes are compared only when both are already computed, as a cheap early reject;
		// a zero hash means not cached and skips the check.
		if ((hash != 0) && (other.hash != 0)) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!systemIdentifier.equals(other.systemIdentifier)) {
			return false;
		}

		if (!data.equals(other.data)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	private static enum Values implements PbStoreField {

		SYSTEM_IDENTIFIER("systemIdentifier");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private static enum Stores implements PbStoreField {

		DATA("data");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

}
