package de.galberex.cry.x509;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import lombok.Getter;

/**
 * A certificate chain.
 * <p>
 * In addition to the main certificate the chain holds a list of extra certificates.
 */
public final class CryX509CertificateChain
		implements PbToStoreConvertible {

	/**
	 * Factory for restoring instances of this class.
	 */
	public static final PbRestoreThrowableFactory<CryX509CertificateChain> RESTORE_FACTORY = (store, options) -> restore(store, options);

	/**
	 * Creates a new instance of {@link CryX509CertificateChain}.
	 *
	 * @param certificate The main certificate entry.
	 * @param extraCertificates A list of additional certificates.
	 *
	 * @return The new instance.
	 */
	public static CryX509CertificateChain newInstance(
			CryX509Certificate certificate,
			CryX509CertificateList extraCertificates) {
		return new CryX509CertificateChain(certificate, extraCertificates);
	}

	/**
	 * Restores an object of this class from the given {@link PbStore}.
	 *
	 * @param store The {@link PbStore} to restore the object from.
	 * @param options {@link PbRestoreOptions} to configure the restoration.
	 *
	 * @return The new instance.
	 *
	 * @throws PbRestorationException Thrown if the restoration failed.
	 */
	public static CryX509CertificateChain restore(
			PbStore store,
			PbRestoreOptions options)
					throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		final PbOptional<PbStore> certificateStoreOV = store.getStore(Stores.CERTIFICATE.getAddress());
		if (!certificateStoreOV.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());
		}
		// The main certificate is mandatory; a wrong label on it fails the whole chain rather than
		// being skipped.
		final CryX509Certificate certificate = CryX509Certificate.restore(certificateStoreOV.get());

		CryX509CertificateList extraCertificates = null;
		final PbOptional<PbStore> extraCertificateStoreOV = store.getStore(Stores.EXTRA_CERTIFICATES.getAddress());
		// A missing extra list restores as empty, matching store, which omits the address for an
		// empty list.
		if (extraCertificateStoreOV.isPresent()) {
			// Entries with a wrong label are dropped by the list restore, so the restored chain
			// may hold fewer extras than were stored.
			extraCertificates = CryX509CertificateList.restore(extraCertificateStoreOV.get());
		} else {
			extraCertificates = CryX509CertificateList.getEmptyInstance();
		}

		return newInstance(certificate, extraCertificates);
	}

	/**
	 * The main certificate entry.
	 */
	@Getter
	private final CryX509Certificate certificate;

	/**
	 * A list of additional certificates.
	 */
	@Getter
	private final CryX509CertificateList extraCertificates;

	/**
	 * Constructor.
	 *
	 * @param certificate The main certificate entry.
	 * @param extraCertificates A list of additional certificates.
	 */
	private CryX509CertificateChain(
			CryX509Certificate certificate,
			CryX509CertificateList extraCertificates) {
		PbArguments.checkNotNull(certificate, "certificate");
		PbArguments.checkNotNull(extraCertificates, "extraCertificates");

		this.certificate = certificate;
		this.extraCertificates = extraCertificates;
	}

	public PbStore store(PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.store());

		// An empty list is not written, so stored chains without extras have only the certificate
		// address.
		if (!extraCertificates.isEmpty()) {
			storeBuilder.setStore(Stores.EXTRA_CERTIFICATES.getAddress(), extraCertificates.store());
		}

		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;
		// Zero marks "not yet computed"; a real hash of 0 is just recomputed each call. The race
		// is benign because the fields are final.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + certificate.hashCode();
			result = prime * result + extraCertificates.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CryX509CertificateChain))
			return false;
		CryX509CertificateChain other = (CryX509CertificateChain) obj;

		// Cached hashes are compared only when both sides have one; differing hashes prove
		// inequality without comparing certificates.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!certificate.equals(other.certificate)) {
			return false;
		}
		if (!extraCertificates.equals(other.extraCertificates)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * {@link PbStore} addresses for this class.
	 */
	private enum Stores implements PbStoreField {
		/**
		 * Store containing the mandatory certificate.
		 */
		CERTIFICATE("certificate"),

		/**
		 * Store containing the optional extra certificates.
		 */
		EXTRA_CERTIFICATES("extraCertificates"),
		;

		@Getter
		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
	}

	/**
	 * Cached {@link #hashCode()} value.
	 */
	private int hash;
}
