/*
 * Holds the request for the key-to-certificate check: a required private key and a required X.509
 * certificate. It converts to and from a PbStore, with one sub-store per field under the addresses
 * privateKey and certificate. Instances are immutable values made through the nested Builder,
 * which null-checks each field. Restoring fails with a PbRestorationException naming the first
 * missing address.
 */
package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

public final class BelongsPrivateKeyToCertificateRequestData {

	public static BelongsPrivateKeyToCertificateRequestData restore(
			final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final CryPkeyPrivate privateKey;

	private final CryX509Certificate certificate;

	/**
	 * Cached hash code, where 0 means not yet computed, so a value whose real hash is 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private BelongsPrivateKeyToCertificateRequestData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.privateKey = builder.privateKey;
		this.certificate = builder.certificate;
	}

	public CryPkeyPrivate getPrivateKey() {
		return privateKey;
	}

	public CryX509Certificate getCertificate() {
		return certificate;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.store());
		storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.store());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier combination: with a key hash of 5 and a certificate hash of
		// 7, the result is 31*1+5 = 36, then 31*36+7 = 1123; overflow simply wraps.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + privateKey.hashCode();
			result = prime * result + certificate.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BelongsPrivateKeyToCertificateRequestData)) {
			return false;
		}

		final BelongsPrivateKeyToCertificateRequestData other =
				(BelongsPrivateKeyToCertificateRequestData) obj;
		// Cached hashes are compared only when both sides have computed one; different hashes
		// prove inequality, while equal hashes still fall through to the field comparison.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!privateKey.equals(other.privateKey)) {
			return false;
		}
		if (!certificate.equals(other.certificate)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Each constant maps a field to its PbStore address; both store and restore use these, so
	 * changing an address changes the stored layout in both directions.
	 */
	private static enum Stores implements PbStoreField {

		PRIVATE_KEY("privateKey"),
		CERTIFICATE("certificate");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static final class Builder {

		public static Builder newInstance(
				final CryPkeyPrivate privateKey,
				final CryX509Certificate certificate) {
			return new Builder(privateKey, certificate);
		}

		public static Builder copyOf(final BelongsPrivateKeyToCertificateRequestData source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
				throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// The private key is looked up before the certificate, so when both are missing the
			// exception names the private key address.
			final PbOptional<PbStore> privateKeyStore =
					store.getStore(Stores.PRIVATE_KEY.getAddress());
			if (!privateKeyStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(
						Stores.PRIVATE_KEY.getAddress());
			}

			final PbOptional<PbStore> certificateStore =
					store.getStore(Stores.CERTIFICATE.getAddress());
			if (!certificateStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(
						Stores.CERTIFICATE.getAddress());
			}

			// Both nested values are restored only after both sub-stores are known to exist, then
			// passed to newInstance, which null-checks them.
			final Builder builder = newInstance(
					CryPkeyPrivate.restore(privateKeyStore.get()),
					CryX509Certificate.restore(certificateStore.get()));

			return builder;
		}

		private CryPkeyPrivate privateKey;

		private CryX509Certificate certificate;

		private Builder(
				final CryPkeyPrivate privateKey,
				final CryX509Certificate certificate) {
			// The certificate is set first, so if both arguments are null the null check reports
			// the certificate.
			setCertificate(certificate);
			setPrivateKey(privateKey);
		}

		/**
		 * Fields are copied without re-checking, since every construction path of a built instance
		 * has already rejected nulls.
		 */
		private Builder(final BelongsPrivateKeyToCertificateRequestData source) {
			PbArguments.checkNotNull(source, "source");
			this.privateKey = source.privateKey;
			this.certificate = source.certificate;
		}

		public CryPkeyPrivate getPrivateKey() {
			return privateKey;
		}

		public Builder setPrivateKey(final CryPkeyPrivate privateKey) {
			PbArguments.checkNotNull(privateKey, "privateKey");
			this.privateKey = privateKey;
			return this;
		}

		public CryX509Certificate getCertificate() {
			return certificate;
		}

		public Builder setCertificate(final CryX509Certificate certificate) {
			PbArguments.checkNotNull(certificate, "certificate");
			this.certificate = certificate;
			return this;
		}

		/**
		 * Each call makes a new instance, so the Builder's hashCode, equals, store and toString
		 * work on a fresh snapshot of its current fields every time.
		 */
		public BelongsPrivateKeyToCertificateRequestData build() {
			return new BelongsPrivateKeyToCertificateRequestData(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
