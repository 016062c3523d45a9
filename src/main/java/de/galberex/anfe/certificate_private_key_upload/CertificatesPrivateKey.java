/*
 * Holds an immutable pairing of an X.509 certificate list with an optional private key, and
 * converts it to and from a PbStore. The Builder gathers values, and build() copies its current
 * field references into a new instance. restore() reads a store into a Builder, and store() writes
 * the instance back out under the two addresses defined by Stores. The Builder's equals, hashCode
 * and toString all build a fresh instance and delegate to it.
 */
package de.galberex.anfe.certificate_private_key_upload;

import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CertificatesPrivateKey {

	/**
	 * Each constant fixes the store address for one field. Both store() and restore() look entries
	 * up by these strings, so changing a string changes where data is written and read.
	 */
	private enum Stores implements PbStoreField {
		CERTIFICATES("certificates"),
		PRIVATE_KEY("privateKey");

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

	/**
	 * Built from a fresh Builder, so it holds the empty certificate list and an absent key.
	 */
	private static final CertificatesPrivateKey DEFAULT_INSTANCE = new CertificatesPrivateKey(Builder.newInstance());

	public static CertificatesPrivateKey getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static CertificatesPrivateKey restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final CryX509CertificateList certificates;
	private final PbOptional<CryPkeyPrivate> privateKey;

	private CertificatesPrivateKey(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.certificates = builder.certificates;
		this.privateKey = builder.privateKey;
	}

	public CryX509CertificateList getCertificates() {
		return certificates;
	}

	public PbOptional<CryPkeyPrivate> getPrivateKey() {
		return privateKey;
	}

	/**
	 * Certificates are always written. The key entry is written only when present, so an absent
	 * key leaves no entry, and restore reads that missing entry back as absent.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.CERTIFICATES.getAddress(), certificates.store());
		if (privateKey.isPresent()) {
			storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.get().store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached result of hashCode, where 0 means not yet computed. A value whose real hash is
	 * 0 is therefore recomputed on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			int prime = 31;
			result = 1;
			result = prime * result + (certificates == null ? 0 : certificates.hashCode());
			result = prime * result + (privateKey == null ? 0 : privateKey.hashCode());
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CertificatesPrivateKey)) {
			return false;
		}
		CertificatesPrivateKey other = (CertificatesPrivateKey) obj;
		// When both hashes are already cached and differ, the objects cannot be equal, so no
		// fields are compared. For example, cached hashes 17 and 42 return false here at once.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (certificates == null) {
			if (other.certificates != null) {
				return false;
			}
		} else if (!certificates.equals(other.certificates)) {
			return false;
		}
		if (privateKey == null) {
			if (other.privateKey != null) {
				return false;
			}
		} else if (!privateKey.equals(other.privateKey)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Text form shows the certificates' store form; the private key is shown only as present or absent.
		return "CertificatesPrivateKey{certificates=" + certificates.store() + ", privateKey="
				+ (privateKey.isPresent() ? "present" : "absent") + "}";
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(CertificatesPrivateKey source) {
			return new Builder(source);
		}

		/**
		 * A missing certificates entry keeps the empty list, and a missing key entry keeps the
		 * empty optional. Only the key's restoration is wrapped in a catch. If the key entry fails
		 * with PbRestorationException, the builder keeps the certificates and leaves the key
		 * absent rather than failing the whole restore.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<PbStore> certificates = store.getStore(Stores.CERTIFICATES.getAddress());
			if (certificates.isPresent()) {
				builder.setCertificates(CryX509CertificateList.Builder.restore(certificates.get()).build());
			}
			PbOptional<PbStore> privateKey = store.getStore(Stores.PRIVATE_KEY.getAddress());
			if (privateKey.isPresent()) {
				try {
					builder.setPrivateKey(CryPkeyPrivate.restore(privateKey.get()));
				} catch (PbRestorationException e) {
					// ignore private key
				}
			}
			return builder;
		}

		private CryX509CertificateList certificates;
		private PbOptional<CryPkeyPrivate> privateKey;

		private Builder() {
			this.certificates = CryX509CertificateList.getEmptyInstance();
			this.privateKey = PbOptional.empty();
		}

		/**
		 * Shares the source's field references, which are final in the source.
		 */
		private Builder(CertificatesPrivateKey source) {
			PbArguments.checkNotNull(source, "source");
			this.certificates = source.certificates;
			this.privateKey = source.privateKey;
		}

		public CryX509CertificateList getCertificates() {
			return certificates;
		}

		/**
		 * Null is rejected, so build() never receives a null list.
		 */
		public Builder setCertificates(CryX509CertificateList certificates) {
			PbArguments.checkNotNull(certificates, "certificates");
			this.certificates = certificates;
			return this;
		}

		public PbOptional<CryPkeyPrivate> getPrivateKey() {
			return privateKey;
		}

		public Builder setPrivateKey(PbOptional<CryPkeyPrivate> privateKey) {
			PbArguments.checkNotNull(privateKey, "privateKey");
			this.privateKey = privateKey;
			return this;
		}

		public Builder setPrivateKey(CryPkeyPrivate privateKey) {
			return setPrivateKey(PbOptional.of(privateKey));
		}

		public CertificatesPrivateKey build() {
			return new CertificatesPrivateKey(this);
		}

		/**
		 * This and the methods below build a new instance on each call. Two builders are therefore
		 * equal when their current values would build equal instances, and no hash is cached
		 * between calls.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
