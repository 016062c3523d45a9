/*
 * Pairs a public key with a private key and persists them as one PbStore holding two nested
 * stores, "publicKey" and "privateKey". restore reads both nested stores and rebuilds each key
 * through its own restore, while store writes them under the same addresses, so a stored pair
 * restores to one with the same keys. Both keys are required: the constructor rejects null and
 * restore rejects a missing address.
 */
package de.galberex.xzwo.cert;

import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CertKeyPair {
	public static CertKeyPair newInstance(CryPkeyPublic publicKey, CryPkeyPrivate privateKey) {
		return new CertKeyPair(publicKey, privateKey);
	}
	
	public static CertKeyPair restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		
		// The public key is restored before the private key store is looked up, so a store missing
		// both reports the public key address.
		PbOptional<PbStore> publicKeyStore = store.getStore(Stores.PUBLIC_KEY.getAddress());
		if (!publicKeyStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.PUBLIC_KEY.getAddress());
		}
		CryPkeyPublic publicKey = CryPkeyPublic.restore(publicKeyStore.get());
		
		PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
		if (!privateKeyStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.PRIVATE_KEY.getAddress());
		}
		CryPkeyPrivate privateKey = CryPkeyPrivate.restore(privateKeyStore.get());
		
		return newInstance(publicKey, privateKey);
	}
	
	private final CryPkeyPublic publicKey;
	private final CryPkeyPrivate privateKey;
	
	private CertKeyPair(CryPkeyPublic publicKey, CryPkeyPrivate privateKey) {
		PbArguments.checkNotNull(publicKey, "publicKey");
		PbArguments.checkNotNull(privateKey, "privateKey");
		
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}
	
	public CryPkeyPublic getPublicKey() {
		return publicKey;
	}
	
	public CryPkeyPrivate getPrivateKey() {
		return privateKey;
	}
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Uses the same Stores addresses that restore reads, so renaming an address stops pairs
		// stored earlier from restoring.
		storeBuilder.setStore(Stores.PUBLIC_KEY.getAddress(), publicKey.store());
		storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.store());
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + publicKey.hashCode();
		result = prime * result + privateKey.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CertKeyPair)) { // includes null
			return false;
		}
		CertKeyPair other = (CertKeyPair) obj;
		if (!publicKey.equals(other.publicKey)) {
			return false;
		}
		if (!privateKey.equals(other.privateKey)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// The text is the full store form, which includes the private key's store.
		return store().toString();
	}
	
	/**
	 * Maps each field to a fixed store address, built once per constant.
	 */
	private enum Stores implements PbStoreField {
		PUBLIC_KEY("publicKey"),
		PRIVATE_KEY("privateKey"),
		;
		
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
