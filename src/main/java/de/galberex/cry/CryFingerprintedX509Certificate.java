/*
 * Pairs a fingerprint buffer with an X.509 certificate and converts the pair to and from a PbStore
 * that holds one sub-store per field, at the addresses defined by the Stores enum. restore reads
 * the fingerprint first, then the certificate, and builds the result through newInstance, so
 * restored and newly created values pass the same constructor null checks. The hash is computed on
 * first use and cached in a mutable field. equals uses that cache as a quick mismatch test when
 * both objects already hold one.
 */
package de.galberex.cry;

import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CryFingerprintedX509Certificate {
	
	/**
	 * Throws a missing-address error if either sub-store is absent. Any nested restoration error
	 * is rewrapped with the failing address, so the caller can see whether the fingerprint or the
	 * certificate was bad.
	 */
	public static CryFingerprintedX509Certificate restore(final PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		
		final PbBuffer fingerprint;
	
		final PbOptional<PbStore> fingerprint_ = store.getStore(Stores.FINGERPRINT.getAddress());
		if (!fingerprint_.isPresent()) throw PbRestorationException.newMissingAddressInstance(Stores.FINGERPRINT.getAddress());
		
		try {
			fingerprint = PbBuffer.restore(fingerprint_.get());
		} catch (PbRestorationException e) {
			throw PbRestorationException.newRestorationFailedInstance(Stores.FINGERPRINT.getAddress(), e);
		}
	
		final CryX509Certificate certificate;
	
		final PbOptional<PbStore> certificate_ = store.getStore(Stores.CERTIFICATE.getAddress());
		if (!certificate_.isPresent()) throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());
		
		try {
			certificate = CryX509Certificate.restore(certificate_.get());
		} catch (PbRestorationException e) {
			throw PbRestorationException.newRestorationFailedInstance(Stores.CERTIFICATE.getAddress(), e);
		}
	
		return newInstance(fingerprint, certificate);
	}
	
	public static CryFingerprintedX509Certificate newInstance(final PbBuffer fingerprint, final CryX509Certificate certificate) {
		return new CryFingerprintedX509Certificate(fingerprint, certificate);
	}
	
	/**
	 * Each constant's string becomes the address that both store and restore use, so the two
	 * methods agree only while these strings stay unchanged.
	 */
	private enum Stores implements PbStoreField {
		FINGERPRINT("fingerprint"),
		CERTIFICATE("certificate");
		
		private final PbStoreAddress address;
		
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	private final PbBuffer fingerprint;
	private final CryX509Certificate certificate;
	/**
	 * Cached hash, where zero means not yet computed. A true hash of zero is recomputed on every
	 * call but stays correct.
	 */
	private int hash;
	
	private CryFingerprintedX509Certificate(final PbBuffer fingerprint, final CryX509Certificate certificate) {
		PbArguments.checkNotNull(fingerprint, "fingerprint");
		PbArguments.checkNotNull(certificate, "certificate");
		
		this.fingerprint = fingerprint;
		this.certificate = certificate;
	}
	
	public PbBuffer getFingerprint() {
		return fingerprint;
	}
	
	public CryX509Certificate getCertificate() {
		return certificate;
	}
	
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setStore(Stores.FINGERPRINT.getAddress(), fingerprint.store());
		storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.store());
		
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode() {
		// The field is read once into a local. Writes to an int are atomic in Java, so threads
		// that race here only repeat the same computation and still return a consistent value.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			
			result = prime * result + fingerprint.hashCode();
			result = prime * result + certificate.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof CryFingerprintedX509Certificate)) return false;
		final CryFingerprintedX509Certificate other = (CryFingerprintedX509Certificate)obj;
		
		// Cached hashes are compared only when both are nonzero, meaning both were already
		// computed. Different hashes prove inequality, while equal hashes still fall through to
		// the field comparison.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) return false;
		}
		
		if (!this.fingerprint.equals(other.fingerprint)) return false;
		if (!this.certificate.equals(other.certificate)) return false;
		
		return true;
	}
	
	@Override
	public String toString() {
		// Builds the full store form on every call.
		return store().toString();
	}
}
