/*
 * Holds the IPCX version and payload store attached to a response as an immutable value, and
 * converts it to and from a PbStore. store writes the version as its "major.minor" text under the
 * "version" value address and the payload under the "payload" store address. restore reads the
 * same two addresses back. Values and Stores supply those addresses, so both directions depend on
 * them for a round trip.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * Data appended to a response
 */
public final class IpcxResponseData {
	/**
	 * Version 0.0 with an empty payload, which is what restore produces when the store holds
	 * neither field.
	 */
	private static final IpcxResponseData DEFAULT_INSTANCE = new IpcxResponseData(IpcxVersion.getDefaultInstance(),
			PbStore.getEmptyInstance());

	private enum Values implements PbStoreField {
		/**
		 * IPCX version.
		 */
		VERSION("version");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private enum Stores implements PbStoreField {
		/**
		 * Response payload.
		 */
		PAYLOAD("payload");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static IpcxResponseData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static IpcxResponseData newInstance(IpcxVersion version, PbStore payload) {
		PbArguments.checkNotNull(version, "version"); //$NON-NLS-1$
		PbArguments.checkNotNull(payload, "payload"); //$NON-NLS-1$
		return new IpcxResponseData(version, payload);
	}

	/**
	 * A missing or unparsable version falls back to the default version, and a missing payload
	 * falls back to the empty store, so absent fields never cause a failure. For example, a stored
	 * version of "2.x" restores as version 0.0.
	 */
	public static IpcxResponseData restore(PbStore store, PbRestoreOptions options)
	{
		PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$
		PbOptional<IpcxVersion> version = IpcxVersion.fromString(store.getValue(Values.VERSION.getAddress()));
		PbOptional<PbStore> payload = store.getStore(Stores.PAYLOAD.getAddress());
		return newInstance(version.orElse(IpcxVersion.getDefaultInstance()),
				payload.orElse(PbStore.getEmptyInstance()));
	}

	private final IpcxVersion version;
	private final PbStore payload;
	/**
	 * Cached hash code where 0 means not yet computed, so a hash that really computes to 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private IpcxResponseData(IpcxVersion version, PbStore payload) {
		this.version = version;
		this.payload = payload;
	}

	public IpcxVersion getVersion() {
		return version;
	}

	public PbStore getPayload() {
		return payload;
	}

	public PbStore store(PbStoreOptions options)
	{
		PbArguments.checkNotNull(options, "options"); //$NON-NLS-1$
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Writing the version via toString gives the same major.minor form that
		// IpcxVersion.fromString parses in restore.
		storeBuilder.setValue(Values.VERSION.getAddress(), version.toString());
		storeBuilder.setStore(Stores.PAYLOAD.getAddress(), payload);
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + version.hashCode();
			result = prime * result + payload.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IpcxResponseData))
			return false;
		IpcxResponseData other = (IpcxResponseData) obj;
		// Cheap rejection: if both cached hashes are computed and differ, the values cannot be
		// equal; otherwise the fields decide.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		if (!version.equals(other.version))
			return false;
		if (!payload.equals(other.payload))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
}
