package de.galberex.anfe.acme;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.acme.order.AcmeOrderServiceOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.auth.X500Name;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.xzwo.cert.CertKeySize;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.pb.PbIdentifier;

/**
 * RPC parameters of an ACME order service
 */
public final class AcmeOrderServiceRpcOptions implements Storable {

	/**
	 * Restore function
	 *
	 * @param store
	 *            Store
	 * @param options
	 *            Restore options
	 * @return Instance
	 * @throws PbRestorationException
	 *             if restore fails
	 */
	public static AcmeOrderServiceRpcOptions restore(final PbStore store, final PbRestoreOptions options)
			throws PbRestorationException {
		// This fails with PbRestorationException only if the identifier is missing. Any other
		// absent or unreadable field takes its builder default.
		return Builder.restore(store, options).build();
	}

	@GwtIncompatible
	public static AcmeOrderServiceRpcOptions fromAcmeOrderServiceOptions(final AcmeOrderServiceOptions order) {
		// This is not available in GWT client code because it needs the server-side order options
		// class.
		return Builder.fromAcmeOrderServiceOptions(order).build();
	}

	private final PbIdentifier identifier;

	private final X500Name subject;

	private final CertCertificateAlternativeNameList sans;

	private final PbOptional<PbIntUnsigned> validityDays;

	private final PbOptional<PbIntUnsigned> renewalBeforeExpirationDays;

	private final PbOptional<CertKeySize> csrRsaKeyBits;

	private final CertSigningAlgorithm csrSigningAlgorithm;

	private final PbOptional<String> enforcedChain;

	private final PbOptional<AcmeChallengePreparationOptionsImpl> preparation;

	private final PbOptional<CryX509Certificate> certificate;

	private final String comment;

	private int hash;

	/**
	 * Constructor to instantiate from builder
	 *
	 * @param builder
	 *            Builder
	 */
	private AcmeOrderServiceRpcOptions(final Builder builder) {
		// The constructor copies field by field without checks, because every builder setter
		// already rejects null.
		PbArguments.checkNotNull(builder, "builder");

		// The identifier has no default; the builder constructor requires it, so it is never null
		// here.
		identifier = builder.identifier;

		subject = builder.subject;
		sans = builder.sans;
		validityDays = builder.validityDays;
		renewalBeforeExpirationDays = builder.renewalBeforeExpirationDays;
		csrRsaKeyBits = builder.csrRsaKeyBits;
		csrSigningAlgorithm = builder.csrSigningAlgorithm;
		enforcedChain = builder.enforcedChain;
		certificate = builder.certificate;
		preparation = builder.preparation;
		comment = builder.comment;
	}

	/**
	 * Gets the identifier.
	 *
	 * @return Identifier
	 */
	public PbIdentifier getIdentifier() {
		return identifier;
	}

	/**
	 * Gets the subject.
	 *
	 * @return Subject
	 */
	public X500Name getSubject() {
		return subject;
	}

	/**
	 * Gets the sans.
	 *
	 * @return Sans
	 */
	public CertCertificateAlternativeNameList getSans() {
		return sans;
	}

	/**
	 * Gets the validity days.
	 *
	 * @return Validity days
	 */
	public PbOptional<PbIntUnsigned> getValidityDays() {
		return validityDays;
	}

	/**
	 * Gets the renewal before expiration days.
	 *
	 * @return Renewal before expiration days
	 */
	public PbOptional<PbIntUnsigned> getRenewalBeforeExpirationDays() {
		return renewalBeforeExpirationDays;
	}

	/**
	 * Gets the csr rsa key bits.
	 *
	 * @return Csr rsa key bits
	 */
	public PbOptional<CertKeySize> getCsrRsaKeyBits() {
		return csrRsaKeyBits;
	}

	/**
	 * Gets the csr signing algorithm.
	 *
	 * @return Csr signing algorithm
	 */
	public CertSigningAlgorithm getCsrSigningAlgorithm() {
		return csrSigningAlgorithm;
	}

	/**
	 * Gets the enforced chain.
	 *
	 * @return Enforced chain
	 */
	public PbOptional<String> getEnforcedChain() {
		return enforcedChain;
	}

	/**
	 * Gets the certificate.
	 *
	 * @return Certificate
	 */
	public PbOptional<CryX509Certificate> getCertificate() {
		return certificate;
	}

	/**
	 * Gets the preparation.
	 *
	 * @return Preparation
	 */
	public PbOptional<AcmeChallengePreparationOptionsImpl> getPreparation() {
		return preparation;
	}

	/**
	 * Gets the comment.
	 *
	 * @return Comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see Storable#store(StoreOptions)
	 */
	@Override
	public PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Store layout: scalar values and nested stores use separate address sets, defined in
		// Values and Stores. Changing an address name breaks restoring data stored earlier.
		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);

		storeBuilder.setStore(Stores.SUBJECT.getAddress(), subject.store());
		storeBuilder.setStore(Stores.SANS.getAddress(), sans.store());

		// Empty optionals are left out of the store entirely. Restore then reads a missing address
		// as empty, so an absent value makes the round trip as absent.
		if (validityDays.isPresent()) {
			storeBuilder.setValueInt(Values.VALIDITY_DAYS.getAddress(), validityDays.get().intValue());
		}
		if (renewalBeforeExpirationDays.isPresent()) {
			storeBuilder.setValueInt(Values.RENEWAL_BEFORE_EXPIRATION_DAYS.getAddress(),
					renewalBeforeExpirationDays.get().intValue());
		}
		if (csrRsaKeyBits.isPresent()) {
			storeBuilder.setValueInt(Values.CSR_RSA_KEYBITS.getAddress(), csrRsaKeyBits.get().intValue());
		}

		storeBuilder.setValue(Values.CSR_SIGNING_ALGORITHM.getAddress(), csrSigningAlgorithm);

		if (enforcedChain.isPresent()) {
			storeBuilder.setValue(Values.ENFORCED_CHAIN.getAddress(), enforcedChain.get());
		}
		if (certificate.isPresent()) {
			storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.get().store());
		}
		if (preparation.isPresent()) {
			// The store options are passed through only to the preparation. The other nested
			// stores use their own default store.
			storeBuilder.setStore(Stores.PREPARATION.getAddress(), preparation.get().store(options));
		}

		// The comment is always written, even when empty, because the builder never lets it be
		// null.
		storeBuilder.setValue(Values.COMMENT.getAddress(), comment);

		return storeBuilder.build();
	}

	/**
	 * Updates an existing ACME order service options with the data of this object
	 *
	 * @param oldOrder
	 *            Existing ACME order service options
	 * @return Updated (new) ACME order service options
	 */
	public AcmeOrderServiceOptions applyTo(final AcmeOrderServiceOptions oldOrder) {
		// The old order supplies every value that this object does not carry, such as the
		// identifier and the certificate chain.
		PbArguments.checkNotNull(oldOrder, "oldOrder");

		final AcmeOrderServiceOptions.Builder newOrderBuilder = oldOrder.newBuilder();

		// An empty key size keeps the old order's value. Every other field below is overwritten,
		// including clearing optionals that are empty here.
		if (csrRsaKeyBits.isPresent()) {
			newOrderBuilder.setCsrRsaKeyBits(csrRsaKeyBits.get().intValue());
		}

		newOrderBuilder.setComment(comment)
				.setCsrSigningAlgorithm(csrSigningAlgorithm).setEnforcedChain(enforcedChain)
				.setSubject(subject).setSans(sans)
				.setRenewalBeforeExpirationDays(renewalBeforeExpirationDays).setValidityDays(validityDays)
				.setPreparation(preparation.isPresent() ? PbOptional.of(preparation.get()) : PbOptional.empty());

		return newOrderBuilder.build();
	}

	/**
	 * Creates a new builder and initializes it with the values of this instance
	 *
	 * @return New builder instance
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is computed lazily and cached in a non-volatile field. Racing threads may each
		// compute it, but all get the same value because every field is final.
		int result = hash;

		// A result that really is 0 is recomputed on every call, which costs time but stays
		// correct.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + identifier.hashCode();
			result = prime * result + subject.hashCode();
			result = prime * result + sans.hashCode();
			result = prime * result + validityDays.hashCode();
			result = prime * result + renewalBeforeExpirationDays.hashCode();
			result = prime * result + csrRsaKeyBits.hashCode();
			result = prime * result + csrSigningAlgorithm.hashCode();
			result = prime * result + enforcedChain.hashCode();
			result = prime * result + certificate.hashCode();
			result = prime * result + preparation.hashCode();
			result = prime * result + comment.hashCode();

			// If a new field is added, it must be mixed in here and compared in equals, or equal
			// objects may hash differently.
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AcmeOrderServiceRpcOptions)) {
			return false;
		}
		final AcmeOrderServiceRpcOptions other = (AcmeOrderServiceRpcOptions) obj;

		// If both objects have a hash calculated, differing hashes mean differing objects
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!identifier.equals(other.identifier)) {
			return false;
		}
		if (!subject.equals(other.subject)) {
			return false;
		}
		if (!sans.equals(other.sans)) {
			return false;
		}
		if (!validityDays.equals(other.validityDays)) {
			return false;
		}
		if (!renewalBeforeExpirationDays.equals(other.renewalBeforeExpirationDays)) {
			return false;
		}
		if (!csrRsaKeyBits.equals(other.csrRsaKeyBits)) {
			return false;
		}
		if (!csrSigningAlgorithm.equals(other.csrSigningAlgorithm)) {
			return false;
		}
		if (!enforcedChain.equals(other.enforcedChain)) {
			return false;
		}
		if (!certificate.equals(other.certificate)) {
			return false;
		}
		if (!preparation.equals(other.preparation)) {
			return false;
		}
		if (!comment.equals(other.comment)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// TO_STRING_INSTANCE lets the store leave out or mask values in the text form. The string
		// is for display and is not a stable format.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Builder for AcmeOrderServiceRpcOptions
	 *
	 */
	public static final class Builder implements Storable {

		/**
		 * Creates a new instance
		 *
		 * @param identifier
		 *            Identifier
		 * @return Builder instance
		 */
		public static Builder newInstance(final PbIdentifier identifier) {
			return new Builder(identifier);
		}

		/**
		 * Creates a new builder from existing ACME server order options
		 *
		 * @param order
		 *            Order
		 * @return Builder instance
		 */
		@GwtIncompatible
		public static Builder fromAcmeOrderServiceOptions(final AcmeOrderServiceOptions order) {
			PbArguments.checkNotNull(order, "order");

			final Builder builder = newInstance(order.getIdentifier());
			// The order's key size is always read, but if CertKeySize cannot map it the builder
			// gets an empty optional. applyTo then leaves the old order's key size untouched.
			final PbOptional<CertKeySize> csrRsaKeyBits = CertKeySize
					.fromInt(Integer.valueOf(order.getCsrRsaKeyBits().intValue()));

			// Only the first certificate of the chain is kept. applyTo never writes the
			// certificate back, so it is informational only.
			if (order.getCertificateChain().isPresent()) {
				builder.setCertificate(order.getCertificateChain().get().getCertificate());
			}

			PbOptional<AcmeChallengePreparationOptionsImpl> preparation = PbOptional.empty();
			// Only preparations of this concrete class can be carried over RPC. Any other
			// implementation is dropped, and applyTo will then clear it on the order.
			if (order.getPreparation().isPresent()
					&& order.getPreparation().get() instanceof AcmeChallengePreparationOptionsImpl) {
				preparation = PbOptional.of((AcmeChallengePreparationOptionsImpl) order.getPreparation().get());
			}

			builder
					.setComment(order.getComment())
					.setCsrSigningAlgorithm(order.getCsrSigningAlgorithm())
					.setEnforcedChain(order.getEnforcedChain())
					.setPreparation(preparation)
					.setSubject(order.getSubject())
					.setSans(order.getSans())
					.setCsrRsaKeyBits(csrRsaKeyBits)
					.setRenewalBeforeExpirationDays(order.getRenewalBeforeExpirationDays())
					.setValidityDays(order.getValidityDays());

			return builder;
		}

		/**
		 * Creates a new, pre-initialized builder
		 *
		 * @param source
		 *            Source instance
		 * @return Builder instance
		 */
		public static Builder copyOf(final AcmeOrderServiceRpcOptions source) {
			return new Builder(source);
		}

		/**
		 * Restore a builder from a store
		 *
		 * @param store
		 *            Store
		 * @param options
		 *            Restore options (used for the preparation)
		 * @return Builder instance
		 * @throws PbRestorationException
		 *             if restore fails
		 */
		public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// The identifier is mandatory!
			final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
			if (!identifier.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
			}
			final Builder builder = newInstance(identifier.get());

			final PbOptional<PbStore> subjectStore = store.getStore(Stores.SUBJECT.getAddress());
			if (subjectStore.isPresent()) {
				builder.setSubject(X500Name.restore(subjectStore.get()));
			}

			final PbOptional<PbStore> sansStore = store.getStore(Stores.SANS.getAddress());
			if (sansStore.isPresent()) {
				builder.setSans(CertCertificateAlternativeNameList.restore(sansStore.get()));
			}

			// Count.fromInt gives an empty result for an absent or unusable value, so the field
			// keeps its empty default instead of failing.
			final PbOptional<PbIntUnsigned> validityDays = PbIntUnsigned.fromInt(store.getValueInt(Values.VALIDITY_DAYS.getAddress()));
			if (validityDays.isPresent()) {
				builder.setValidityDays(validityDays);
			}

			final PbOptional<PbIntUnsigned> renewalBeforeExpirationDays = PbIntUnsigned.fromInt(store.getValueInt(Values.RENEWAL_BEFORE_EXPIRATION_DAYS.getAddress()));
			if (renewalBeforeExpirationDays.isPresent()) {
				builder.setRenewalBeforeExpirationDays(renewalBeforeExpirationDays);
			}

			// A stored bit count that CertKeySize does not accept is treated as absent, so the
			// option is silently lost on restore.
			final PbOptional<CertKeySize> csrRsaKeyBits = CertKeySize.fromInt(store.getValueInt(Values.CSR_RSA_KEYBITS.getAddress()));
			if (csrRsaKeyBits.isPresent()) {
				builder.setCsrRsaKeyBits(csrRsaKeyBits);
			}

			// An unknown algorithm name keeps the default RSA_SHA256, so a stored value this
			// version cannot read is replaced on the next store.
			final PbOptional<CertSigningAlgorithm> csrSigningAlgorithm = CertSigningAlgorithm
					.fromString(store.getValue(Values.CSR_SIGNING_ALGORITHM.getAddress()));
			if (csrSigningAlgorithm.isPresent()) {
				builder.setCsrSigningAlgorithm(csrSigningAlgorithm.get());
			}

			final PbOptional<String> enforcedChain = store.getValue(Values.ENFORCED_CHAIN.getAddress());
			if (enforcedChain.isPresent()) {
				builder.setEnforcedChain(enforcedChain.get());
			}

			final PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
			if (certificateStore.isPresent()) {
				builder.setCertificate(CryX509Certificate.restore(certificateStore.get()));
			}

			final PbOptional<PbStore> preparationStore = store.getStore(Stores.PREPARATION.getAddress());
			if (preparationStore.isPresent()) {
				// A preparation store that fails to restore is dropped instead of failing the
				// whole restore. The order then comes back with no preparation, and the next store
				// call writes none.
				try {
					builder.setPreparation(AcmeChallengePreparationOptionsImpl.restore(preparationStore.get(), options));
				} catch (final PbRestorationException ex) {
					// A preparation that cannot be restored is skipped
				}
			}

			final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}

			return builder;
		}

		/**
		 * Defaults below are what a restored or new builder gets for every field that is not set.
		 * Only the identifier must be given.
		 */
		private PbIdentifier identifier;

		private X500Name subject = X500Name.getEmptyInstance();

		private CertCertificateAlternativeNameList sans = CertCertificateAlternativeNameList.getEmptyInstance();

		private PbOptional<PbIntUnsigned> validityDays = PbOptional.empty();

		private PbOptional<PbIntUnsigned> renewalBeforeExpirationDays = PbOptional.empty();

		private PbOptional<CertKeySize> csrRsaKeyBits = PbOptional.empty();

		/**
		 * RSA_SHA256 is the signing algorithm used whenever none is set or restored.
		 */
		private CertSigningAlgorithm csrSigningAlgorithm = CertSigningAlgorithm.RSA_SHA256;

		private PbOptional<String> enforcedChain = PbOptional.empty();

		private PbOptional<CryX509Certificate> certificate = PbOptional.empty();

		private PbOptional<AcmeChallengePreparationOptionsImpl> preparation = PbOptional.empty();

		private String comment = "";

		/**
		 * Constructor
		 *
		 * @param identifier
		 *            Identifier for which to order the certificate
		 */
		private Builder(final PbIdentifier identifier) {
			setIdentifier(identifier);
		}

		/**
		 * Constructor to create a builder from the source instance
		 *
		 * @param source
		 *            Source instance
		 */
		private Builder(final AcmeOrderServiceRpcOptions source) {
			// Fields are shared, not copied. This is sound only because the option values are
			// treated as immutable here.
			PbArguments.checkNotNull(source, "source");

			identifier = source.identifier;

			subject = source.subject;
			sans = source.sans;
			validityDays = source.validityDays;
			renewalBeforeExpirationDays = source.renewalBeforeExpirationDays;
			csrRsaKeyBits = source.csrRsaKeyBits;
			csrSigningAlgorithm = source.csrSigningAlgorithm;
			enforcedChain = source.enforcedChain;
			certificate = source.certificate;
			preparation = source.preparation;
			comment = source.comment;
		}

		/**
		 * Gets the identifier.
		 *
		 * @return Identifier
		 */
		public PbIdentifier getIdentifier() {
			return identifier;
		}

		/**
		 * Sets the identifier.
		 *
		 * @param identifier
		 *            Identifier
		 * @return This builder instance (this)
		 */
		public Builder setIdentifier(final PbIdentifier identifier) {
			PbArguments.checkNotNull(identifier, "identifier");
			this.identifier = identifier;
			return this;
		}

		/**
		 * Gets the subject.
		 *
		 * @return Subject
		 */
		public X500Name getSubject() {
			return subject;
		}

		/**
		 * Sets the subject.
		 *
		 * @param subject
		 *            Subject
		 * @return This builder instance (this)
		 */
		public Builder setSubject(final X500Name subject) {
			PbArguments.checkNotNull(subject, "subject");
			this.subject = subject;
			return this;
		}

		/**
		 * Gets the sans.
		 *
		 * @return Sans
		 */
		public CertCertificateAlternativeNameList getSans() {
			return sans;
		}

		/**
		 * Sets the sans.
		 *
		 * @param sans
		 *            Sans
		 * @return This builder instance (this)
		 */
		public Builder setSans(final CertCertificateAlternativeNameList sans) {
			PbArguments.checkNotNull(sans, "sans");
			this.sans = sans;
			return this;
		}

		/**
		 * Gets the validity in days.
		 *
		 * @return Validity days
		 */
		public PbOptional<PbIntUnsigned> getValidityDays() {
			return validityDays;
		}

		/**
		 * Sets the validity in days.
		 *
		 * @param validityDays
		 *            Validity in days
		 * @return This builder instance (this)
		 */
		public Builder setValidityDays(final PbOptional<PbIntUnsigned> validityDays) {
			PbArguments.checkNotNull(validityDays, "validityDays");
			this.validityDays = validityDays;
			return this;
		}

		/**
		 * Sets the validity in days.
		 *
		 * @param validityDays
		 *            Validity in days
		 * @return This builder instance (this)
		 */
		public Builder setValidityDays(final PbIntUnsigned validityDays) {
			return setValidityDays(PbOptional.of(validityDays));
		}

		/**
		 * Sets the validity in days.
		 *
		 * @param validityDays
		 *            Validity in days
		 * @return This builder instance (this)
		 */
		public Builder setValidityDays(final int validityDays) {
			// Count.valueOf decides which ints are accepted; this overload adds no range check of
			// its own.
			return setValidityDays(PbIntUnsigned.valueOf(validityDays));
		}

		/**
		 * Gets the renewal lead time in days.
		 *
		 * @return Renewal lead time in days
		 */
		public PbOptional<PbIntUnsigned> getRenewalBeforeExpirationDays() {
			return renewalBeforeExpirationDays;
		}

		/**
		 * Sets the renewal lead time  in days.
		 *
		 * @param renewalBeforeExpirationDays
		 *            Number of days.
		 * @return This builder instance (this)
		 */
		public Builder setRenewalBeforeExpirationDays(final PbOptional<PbIntUnsigned> renewalBeforeExpirationDays) {
			PbArguments.checkNotNull(renewalBeforeExpirationDays, "renewalBeforeExpirationDays");
			this.renewalBeforeExpirationDays = renewalBeforeExpirationDays;
			return this;
		}

		/**
		 * Sets the renewal lead time  in days.
		 *
		 * @param renewalBeforeExpirationDays
		 *            Number of days.
		 * @return This builder instance (this)
		 */
		public Builder setRenewalBeforeExpirationDays(final PbIntUnsigned renewalBeforeExpirationDays) {
			return setRenewalBeforeExpirationDays(PbOptional.of(renewalBeforeExpirationDays));
		}

		/**
		 * Sets the renewal lead time  in days.
		 *
		 * @param renewalBeforeExpirationDays
		 *            Number of days.
		 * @return This builder instance (this)
		 */
		public Builder setRenewalBeforeExpirationDays(final int renewalBeforeExpirationDays) {
			return setRenewalBeforeExpirationDays(PbIntUnsigned.valueOf(renewalBeforeExpirationDays));
		}

		/**
		 * Gets the number of bits for the RSA key to be used for the certificate sign request.
		 *
		 * @return Number of bits for the RSA key
		 */
		public PbOptional<CertKeySize> getCsrRsaKeyBits() {
			return csrRsaKeyBits;
		}

		/**
		 * Sets the number of bits for the RSA key to be used for the certificate sign request.
		 *
		 * @param csrRsaKeyBits
		 *            Number of bits for the RSA key
		 * @return This builder instance (this)
		 */
		public Builder setCsrRsaKeyBits(final PbOptional<CertKeySize> csrRsaKeyBits) {
			PbArguments.checkNotNull(csrRsaKeyBits, "csrRsaKeyBits");
			this.csrRsaKeyBits = csrRsaKeyBits;
			return this;
		}

		/**
		 * Sets the number of bits for the RSA key to be used for the certificate sign request.
		 *
		 * @param csrRsaKeyBits
		 *            Number of bits for the RSA key
		 * @return This builder instance (this)
		 */
		public Builder setCsrRsaKeyBits(final CertKeySize csrRsaKeyBits) {
			return setCsrRsaKeyBits(PbOptional.of(csrRsaKeyBits));
		}

		/**
		 * Gets the signing algorithm of the certificate sign request.
		 *
		 * @return Signing algorithm
		 */
		public CertSigningAlgorithm getCsrSigningAlgorithm() {
			return csrSigningAlgorithm;
		}

		/**
		 * Sets the signing algorithm of the certificate sign request.
		 *
		 * @param csrSigningAlgorithm
		 *            Signing algorithm
		 * @return This builder instance (this)
		 */
		public Builder setCsrSigningAlgorithm(final CertSigningAlgorithm csrSigningAlgorithm) {
			PbArguments.checkNotNull(csrSigningAlgorithm, "csrSigningAlgorithm");
			this.csrSigningAlgorithm = csrSigningAlgorithm;
			return this;
		}

		/**
		 * Gets the enforced chain.
		 *
		 * @return Enforced chain
		 */
		public PbOptional<String> getEnforcedChain() {
			return enforcedChain;
		}

		/**
		 * Sets the enforced chain.
		 *
		 * @param enforcedChain
		 *            Enforced chain
		 * @return This builder instance (this)
		 */
		public Builder setEnforcedChain(final PbOptional<String> enforcedChain) {
			PbArguments.checkNotNull(enforcedChain, "enforcedChain");
			this.enforcedChain = enforcedChain;
			return this;
		}

		/**
		 * Sets the enforced chain.
		 *
		 * @param enforcedChain
		 *            Enforced chain
		 * @return This builder instance (this)
		 */
		public Builder setEnforcedChain(final String enforcedChain) {
			return setEnforcedChain(PbOptional.of(enforcedChain));
		}

		/**
		 * Gets the certificate.
		 *
		 * @return Certificate
		 */
		public PbOptional<CryX509Certificate> getCertificate() {
			return certificate;
		}

		/**
		 * Sets the certificate
		 *
		 * @param certificate
		 *            Certificate
		 * @return This builder instance (this)
		 */
		public Builder setCertificate(final PbOptional<CryX509Certificate> certificate) {
			PbArguments.checkNotNull(certificate, "certificate");
			this.certificate = certificate;
			return this;
		}

		/**
		 * Sets the certificate
		 *
		 * @param certificate
		 *            Certificate
		 * @return This builder instance (this)
		 */
		public Builder setCertificate(final CryX509Certificate certificate) {
			return setCertificate(PbOptional.of(certificate));
		}

		/**
		 * Gets the preparation
		 *
		 * @return Preparation
		 */
		public PbOptional<AcmeChallengePreparationOptionsImpl> getPreparation() {
			return preparation;
		}

		/**
		 * Sets the preparation
		 *
		 * @param preparation
		 *            Preparation
		 * @return This builder instance (this)
		 */
		public Builder setPreparation(final PbOptional<AcmeChallengePreparationOptionsImpl> preparation) {
			PbArguments.checkNotNull(preparation, "preparation");
			this.preparation = preparation;
			return this;
		}

		/**
		 * Sets the preparation
		 *
		 * @param preparation
		 *            Preparation
		 * @return This builder instance (this)
		 */
		public Builder setPreparation(final AcmeChallengePreparationOptionsImpl preparation) {
			return setPreparation(PbOptional.of(preparation));
		}

		/**
		 * Gets the comment
		 *
		 * @return Comment
		 */
		public String getComment() {
			return comment;
		}

		/**
		 * Sets the comment
		 *
		 * @param comment
		 *            Comment
		 * @return This builder instance (this)
		 */
		public Builder setComment(final String comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		/**
		 * Creates a new instance of the RPC options using the values of the builder
		 *
		 * @return New AcmeOrderServiceRpcOptions instance with values from the builder
		 */
		public AcmeOrderServiceRpcOptions build() {
			return new AcmeOrderServiceRpcOptions(this);
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see Storable#store(StoreOptions)
		 */
		@Override
		public PbStore store(final PbStoreOptions options) {
			// The builder stores, hashes, compares and prints through a fresh build. Two builders
			// are equal exactly when the objects they would build are equal, and each call
			// allocates.
			return build().store(options);
		}

		@Override
		public int hashCode() {
			// The value changes whenever a setter is called, so a builder must not be mutated
			// while it is a key in a hash set or map.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof  Builder)) {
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

	/**
	 * Definition of possible store fields
	 *
	 */
	private enum Values implements PbStoreField {

		IDENTIFIER("identifier"),
		VALIDITY_DAYS("validityDays"),
		RENEWAL_BEFORE_EXPIRATION_DAYS("renewalBeforeExpirationDays"),
		CSR_RSA_KEYBITS("csrRsaKeyBits"),
		CSR_SIGNING_ALGORITHM("csrSigningAlgorithm"),
		ENFORCED_CHAIN("enforcedChain"),
		COMMENT("comment");

		private final PbStoreAddress address;

		/**
		 * The address strings are the persisted field names and must stay stable and unique across
		 * Values and Stores.
		 */
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see StoreField#getAddress()
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Definition of possible store fields
	 *
	 */
	private enum Stores implements PbStoreField {

		SUBJECT("subject"),
		SANS("sans"),
		CERTIFICATE("certificate"),
		PREPARATION("preparation");

		private final PbStoreAddress address;

		/**
		 * These addresses hold nested stores. A field must not move between Values and Stores, or
		 * old data will be read from the wrong kind of entry.
		 */
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see StoreField#getAddress()
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
