/*
 * Holds an immutable pair of a version and a payload store, which it can write to a store and read
 * back. The store method writes the version as a string value under "version" and the payload as a
 * sub-store under "payload". The restore method reads both addresses and falls back to the default
 * version or an empty store for whatever is absent. The hash code is computed lazily and cached,
 * and equals uses the cached hashes to reject unequal pairs early.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class IpcxRequestData {

	/**
	 * Default version with an empty payload, the same pair restore yields from a store with
	 * neither field.
	 */
	private static final IpcxRequestData DEFAULT_INSTANCE = new IpcxRequestData(IpcxVersion.getDefaultInstance(), PbStore.getEmptyInstance());

	public static IpcxRequestData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static IpcxRequestData newInstance(IpcxVersion version, PbStore payload) {
		PbArguments.checkNotNull(version, "version");
		PbArguments.checkNotNull(payload, "payload");
		return new IpcxRequestData(version, payload);
	}

	public static IpcxRequestData restore(PbStore store, PbRestoreOptions options) {
		PbArguments.checkNotNull(store, "store");
		// The version is written as its string form by store and parsed back here; if fromString
		// yields nothing, the default version is used.
		PbOptional<IpcxVersion> version = IpcxVersion.fromString(store.getValue(Values.VERSION.getAddress()));
		PbOptional<PbStore> payload = store.getStore(Stores.PAYLOAD.getAddress());
		return newInstance(version.orElse(IpcxVersion.getDefaultInstance()), payload.orElse(PbStore.getEmptyInstance()));
	}

	private final IpcxVersion version;
	private final PbStore payload;

	/**
	 * Zero means not yet computed; an object whose real hash is zero simply recomputes on every
	 * call, with the same result.
	 */
	private int hash;

	private IpcxRequestData(IpcxVersion version, PbStore payload) {
		super();

		this.version = version;
		this.payload = payload;
	}

	public IpcxVersion getVersion() {
		return this.version;
	}

	public PbStore getPayload() {
		return this.payload;
	}

	public PbStore store(PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.VERSION.getAddress(), this.version.toString());
		storeBuilder.setStore(Stores.PAYLOAD.getAddress(), this.payload);
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		// With version hash 5 and payload hash 7, the result is 31 * (31 * 1 + 5) + 7 = 1123.
		if (result == 0) {
			int prime = 31;
			result = 1;
			result = prime * result + this.version.hashCode();
			result = prime * result + this.payload.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof IpcxRequestData)) {
			return false;
		}

		IpcxRequestData other = (IpcxRequestData)obj;

		// Different hashes prove inequality only when both sides have already cached a non-zero
		// hash; otherwise the full field comparison decides.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}

		if (!this.version.equals(other.version)) {
			return false;
		}
		if (!this.payload.equals(other.payload)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Text form is the store written with the to-string options.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Each constant maps a field to its store address, built once when the enum loads.
	 */
	private static enum Values implements PbStoreField {
		VERSION("version");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	private static enum Stores implements PbStoreField {
		PAYLOAD("payload");

		private final PbStoreAddress address;

		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

}
