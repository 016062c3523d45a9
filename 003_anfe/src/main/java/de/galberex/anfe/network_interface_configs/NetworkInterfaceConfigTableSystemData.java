package de.galberex.anfe.network_interface_configs;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.pb.PbIdentifier;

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
	public static NetworkInterfaceConfigTableSystemData restore(Store store) throws PbRestorationException {
		Arguments.checkNotNull(store, "store");

		// Fails restoration when the identifier is absent or cannot be parsed, since both give an
		// empty Optional.
		Optional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER
				.getAddress()));
		if (!systemIdentifier.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
		}

		// The nested table restore skips bad entries, but a missing data store as a whole is an
		// error.
		Optional<Store> dataStore = store.getStore(Stores.DATA.getAddress());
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
		Arguments.checkNotNull(systemIdentifier, "systemIdentifier");
		Arguments.checkNotNull(data, "data");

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
	public Store store() {
		Store.Builder storeBuilder = Store.Builder.newInstance();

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

	private static enum Values implements StoreField {

		SYSTEM_IDENTIFIER("systemIdentifier");

		private final StoreAddress address;

		private Values(String address) {
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}

	private static enum Stores implements StoreField {

		DATA("data");

		private final StoreAddress address;

		private Stores(String address) {
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}

}
