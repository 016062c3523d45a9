/*
 * Immutable pair of an interface identifier and its InNwInterfaceState, converted to and from a
 * PbStore. store writes the identifier as a plain value and the state as a nested store under
 * "state"; restore requires both and rebuilds the state through InNwInterfaceState.restore. The
 * hash is cached after the first computation, and equals uses the cached hashes as a shortcut
 * before comparing fields.
 */
package de.galberex.in.nw;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InNwInterface {

	/**
	 * Addresses in Values hold plain values read and written with getValue and setValue, while
	 * those in Stores hold nested stores used with getStore and setStore.
	 */
	private static enum Values implements PbStoreField {
		IDENTIFIER("identifier");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private static enum Stores implements PbStoreField {
		STATE("state");

		private final PbStoreAddress address;

		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static InNwInterface newInstance(String identifier, InNwInterfaceState state) {
		return new InNwInterface(identifier, state);
	}

	/**
	 * Fails with a missing-address exception if either the identifier or the state store is
	 * absent; exceptions from restoring the state itself propagate unchanged.
	 */
	public static InNwInterface restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
		if (!identifier.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
		}

		final PbOptional<PbStore> stateStore = store.getStore(Stores.STATE.getAddress());
		if (!stateStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.STATE.getAddress());
		}

		return new InNwInterface(identifier.get(), InNwInterfaceState.restore(stateStore.get()));
	}

	private final String identifier;
	private final InNwInterfaceState state;

	/**
	 * Lazily cached hash; 0 means not yet computed, so a real hash of 0 is recomputed on each
	 * call.
	 */
	private int hash;

	private InNwInterface(String identifier, InNwInterfaceState state) {
		PbArguments.checkNotNull(identifier, "identifier");
		PbArguments.checkNotNull(state, "state");

		this.identifier = identifier;
		this.state = state;
	}

	public String getIdentifier() {
		return identifier;
	}

	public InNwInterfaceState getState() {
		return state;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
		storeBuilder.setStore(Stores.STATE.getAddress(), state.store());

		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + identifier.hashCode();
			result = prime * result + state.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof InNwInterface)) {
			return false;
		}
		final InNwInterface other = (InNwInterface) obj;
		// Only when both hashes are cached can a mismatch end the comparison early; otherwise the
		// identifier and state are compared directly.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!identifier.equals(other.identifier)) {
			return false;
		}
		if (!state.equals(other.state)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

}
