/*
 * Carries one X.509 certificate as an immutable request value that serializes into a PbStore,
 * nesting the certificate's own store under the "certificate" address. restore throws a
 * missing-address exception when that nested store is absent. Otherwise it rebuilds the
 * certificate through CryX509Certificate.restore and the Builder, whose setCertificate null check
 * keeps the field non-null. hashCode is computed lazily and cached, and equals uses both cached
 * hashes, when present, to reject early.
 */
package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

public final class GetCertificateInfoRequestData {

	public static GetCertificateInfoRequestData restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final CryX509Certificate certificate;

	/**
	 * Lazily filled hash; 0 stands for not yet computed, so a true hash of 0 is recomputed on
	 * every call.
	 */
	private int hash;

	private GetCertificateInfoRequestData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.certificate = builder.certificate;
	}

	public CryX509Certificate getCertificate() {
		return this.certificate;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), this.certificate.store());

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// With a certificate hash of 12 this gives 31 * 1 + 12 = 43, kept in hash for later
			// calls.
			result = (prime * result) + this.certificate.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GetCertificateInfoRequestData)) {
			return false;
		}
		final GetCertificateInfoRequestData other = (GetCertificateInfoRequestData) obj;
		// The certificate comparison is skipped only when both hashes are already cached and
		// differ; otherwise the full equals decides.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		if (!this.certificate.equals(other.certificate)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Prints the serialized store, so each call builds a fresh one.
		return this.store().toString();
	}

	public static final class Builder {

		public static Builder newInstance(final CryX509Certificate certificate) {
			return new Builder(certificate);
		}

		public static Builder copyOf(final GetCertificateInfoRequestData source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			final PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
			if (!certificateStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());
			}

			// Parsing of the nested content is left to CryX509Certificate.restore; the result
			// still passes the null check in setCertificate.
			return Builder.newInstance(CryX509Certificate.restore(certificateStore.get()));
		}

		private CryX509Certificate certificate;

		private Builder(final CryX509Certificate certificate) {
			this.setCertificate(certificate);
		}

		private Builder(final GetCertificateInfoRequestData source) {
			PbArguments.checkNotNull(source, "source");

			// Copied without a check: the source was built, so its certificate already passed
			// setCertificate.
			this.certificate = source.certificate;
		}

		public CryX509Certificate getCertificate() {
			return this.certificate;
		}

		public Builder setCertificate(final CryX509Certificate certificate) {
			PbArguments.checkNotNull(certificate, "certificate");

			this.certificate = certificate;

			return this;
		}

		public GetCertificateInfoRequestData build() {
			return new GetCertificateInfoRequestData(this);
		}

		public PbStore store() {
			return this.build().store();
		}

		@Override
		public int hashCode() {
			return this.build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;

			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	private static enum Stores implements PbStoreField {
		/**
		 * The address string is shared by store and restore; changing it stops payloads written
		 * under the old name from restoring.
		 */
		CERTIFICATE("certificate");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
