package de.galberex.crypt.xzwo_additions.cry;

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
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

/**
 * Represents a pair consisting of a X509 certificate chain and a private key.
 * 
 */
public final class CryX509CertificateChainAndPrivateKey implements PbToStoreConvertible {

  /**
   * The {@link PbRestoreThrowableFactory} for
   * {@link CryX509CertificateChainAndPrivateKey} instances.
   * 
   */
  public static final PbRestoreThrowableFactory<CryX509CertificateChainAndPrivateKey> RESTORE_FACTORY =
      (store, options) -> {
        return restore(store, options);
      };

  /**
   * Field names under which the parts are written to and read from a PbStore; renaming an address
   * breaks reading stores written earlier.
   */
  private enum Stores implements PbStoreField {

    CERTIFICATE(
        "certificate"),

    EXTRA_CERTIFICATES(
        "extraCertificates"),

    PRIVATE_KEY(
        "privateKey");

    private final PbStoreAddress address;

    private Stores(String address) {
      // Enum constants are built once at class load, so a null address would fail class
      // initialisation rather than a later call.
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    public PbStoreAddress getAddress() {
      return address;
    }

  }

  /**
   * Creates a {@link CryX509CertificateChainAndPrivateKey} instance from a given {@link CryX509CertificateChain} and a
   * given {@link CryPkeyPrivate}.
   * 
   * @param chain
   *          The {@link CryX509CertificateChain}. Must not be <code>null</code>.
   * @param privateKey
   *          The {@link CryPkeyPrivate}. Must not be <code>null</code>.
   * @return A {@link CryX509CertificateChainAndPrivateKey}. Never <code>null</code>.
   * @throws NullPointerException
   *           If the passed <code>chain</code> or <code>privateKey</code> is <code>null</code>.
   */
  public static CryX509CertificateChainAndPrivateKey newInstance(CryX509CertificateChain chain,
      CryPkeyPrivate privateKey) {
    // Checked here because the chain is dereferenced before the constructor runs its own checks;
    // the private key is checked by the constructor.
    PbArguments.checkNotNull(chain, "chain");
    return new CryX509CertificateChainAndPrivateKey(
        chain.getCertificate(),
        chain.getExtraCertificates(),
        privateKey);
  }

  /**
   * Creates a {@link CryX509CertificateChainAndPrivateKey} instance from a given {@link CryX509Certificate}, a given
   * {@link CryX509CertificateList} of extra certificates and a given {@link CryPkeyPrivate}.
   * 
   * @param certificate
   *          The {@link CryX509Certificate}. Must not be <code>null</code>.
   * @param extraCertificates
   *          The {@link CryX509CertificateList} of extra certificates. Must not be <code>null</code>.
   * @param privateKey
   *          The {@link CryPkeyPrivate}. Must not be <code>null</code>.
   * @return A {@link CryX509CertificateChainAndPrivateKey}. Never <code>null</code>.
   * @throws NullPointerException
   *           If the passed <code>certificate</code>, <code>extraCertificates</code> or <code>privateKey</code> is
   *           <code>null</code>.
   */
  public static CryX509CertificateChainAndPrivateKey newInstance(CryX509Certificate certificate,
      CryX509CertificateList extraCertificates, CryPkeyPrivate privateKey) {
    return new CryX509CertificateChainAndPrivateKey(
        certificate,
        extraCertificates,
        privateKey);
  }

  /**
   * Restore a {@link CryX509CertificateChainAndPrivateKey} instance from the given {@link PbStore}.
   * 
   * @param store
   *          The {@link PbStore} to restore the instance from. Must not be <code>null</code>.
   * @param options
   *          The {@link PbRestoreOptions}. Must not be <code>null</code>
   * @return The restored {@link CryX509CertificateChainAndPrivateKey}. Never <code>null</code>.
   * @throws NullPointerException
   *           If <code>store</code> or <code>options</code> is <code>null</code>.
   * @throws PbRestorationException
   *           If an error occurs during restoration.
   */
  public static CryX509CertificateChainAndPrivateKey restore(PbStore store, PbRestoreOptions options)
      throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");
    // Each part is restored in its own block so the optional store of one part cannot be mistaken
    // for another.
    CryX509Certificate certificate;
    {
      PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
      // The certificate is required; a store without it fails with a missing-address error naming
      // the certificate address.
      if (!certificateStore.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());
      }
      certificate = CryX509Certificate.restore(certificateStore.get());
    }
    // Extra certificates are optional: store() omits them when the list is empty, so an absent
    // address restores as the empty list.
    CryX509CertificateList extraCertificates = CryX509CertificateList.getEmptyInstance();
    {
      PbOptional<PbStore> extraCertificateStore = store.getStore(Stores.EXTRA_CERTIFICATES.getAddress());
      if (extraCertificateStore.isPresent()) {
        extraCertificates = CryX509CertificateList.restore(extraCertificateStore.get());
      }
    }
    CryPkeyPrivate privateKey;
    {
      PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
      // The private key is required on restore, while store() writes it only when the options
      // include private data. A store written without private data therefore cannot be restored by
      // this method and fails here.
      if (!privateKeyStore.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Stores.PRIVATE_KEY.getAddress());
      }
      privateKey = CryPkeyPrivate.restore(privateKeyStore.get());
    }
    // Goes through newInstance so the constructor's null checks apply to restored parts as well.
    return CryX509CertificateChainAndPrivateKey.newInstance(certificate, extraCertificates, privateKey);
  }

  private final CryX509Certificate certificate;

  private final CryX509CertificateList extraCertificates;

  private final CryPkeyPrivate privateKey;

  /**
   * Cached hash code; 0 means not yet computed. It is not volatile, but concurrent callers at
   * worst compute the same value twice, because all fields it depends on are final.
   */
  private int hash;

  private CryX509CertificateChainAndPrivateKey( // NOPMD
      CryX509Certificate certificate, // NOPMD

      CryX509CertificateList extraCertificates, // NOPMD

      CryPkeyPrivate privateKey) {
    // All three parts are required; an empty extra certificate list is allowed, but null is not.
    PbArguments.checkNotNull(certificate, "certificate");
    PbArguments.checkNotNull(extraCertificates, "extraCertificates");
    PbArguments.checkNotNull(privateKey, "privateKey");
    this.certificate = certificate;
    this.extraCertificates = extraCertificates;
    this.privateKey = privateKey;
  }

  /**
   * Returns the {@link CryX509Certificate} of this {@link CryX509CertificateChainAndPrivateKey}. Never
   * <code>null</code>.
   * 
   * @return The {@link CryX509Certificate} of this {@link CryX509CertificateChainAndPrivateKey}. Never
   *         <code>null</code>.
   */
  public CryX509Certificate getCertificate() { // NOPMD
    return certificate;
  }

  /**
   * Returns the {@link CryX509CertificateList} of extra certificates of this
   * {@link CryX509CertificateChainAndPrivateKey}. Never <code>null</code>.
   * 
   * @return The {@link CryX509CertificateList} of extra certificates of this {@link CryX509CertificateChainAndPrivateKey}.
   *         Never <code>null</code>.
   */
  public CryX509CertificateList getExtraCertificates() { // NOPMD
    return extraCertificates;
  }

  /**
   * Returns the {@link CryPkeyPrivate} of this {@link CryX509CertificateChainAndPrivateKey}. Never <code>null</code>.
   * 
   * @return The {@link CryPkeyPrivate} of this {@link CryX509CertificateChainAndPrivateKey}. Never <code>null</code>.
   */
  public CryPkeyPrivate getPrivateKey() { // NOPMD
    return privateKey;
  }

  /**
   * Converts this {@link CryX509CertificateChainAndPrivateKey} to a {@link CryX509CertificateChain}.
   * 
   * @return A {@link CryX509CertificateChain}. Never <code>null</code>.
   */
  public CryX509CertificateChain toCertificateChain() {
    // The private key is dropped; only the certificate and the extra certificates go into the
    // chain.
    return CryX509CertificateChain.newInstance(certificate, extraCertificates);
  }

  @SuppressWarnings({
      "checkstyle:Indentation",
      "checkstyle:RedundantModifier"})
  public PbStore store(PbStoreOptions options) {
    PbArguments.checkNotNull(options, "options");
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore(
        Stores.CERTIFICATE.getAddress(),
        certificate.store());
    // Leaving out an empty list keeps the store smaller; restore() maps the absent address back to
    // the empty list, so the value survives the round trip.
    if (!extraCertificates.isEmpty()) {
      storeBuilder.setStore(
          Stores.EXTRA_CERTIFICATES.getAddress(),
          extraCertificates.store());
    }
    // With options that exclude private data, the key is left out of the output, for example in
    // toString().
    if (options.isIncludePrivateData()) {
      storeBuilder.setStore(
          Stores.PRIVATE_KEY.getAddress(),
          privateKey.store());
    }
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    int result = hash;
    // A computed value that happens to be 0 is indistinguishable from "not computed", so such an
    // instance recomputes on every call; the result is still correct.
    if (result == 0) {
      // Standard 31-based combination of the three parts, in field order; equals() compares the
      // same three parts, keeping the two consistent.
      final int prime = 31;
      result = 1;
      result = prime * result + certificate.hashCode();
      result = prime * result + extraCertificates.hashCode();
      result = prime * result + privateKey.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CryX509CertificateChainAndPrivateKey)) {
      return false;
    }
    CryX509CertificateChainAndPrivateKey other = (CryX509CertificateChainAndPrivateKey) obj;
    // Uses the cached hashes only as a fast negative: if both are computed and differ, the objects
    // cannot be equal. A hash of 0 means unknown, so the full comparison runs.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }
    // Compares parts in the same order as hashCode(); the private key takes part in equality, so
    // two pairs with the same chain but different keys are not equal.
    if (!certificate.equals(other.certificate)) {
      return false;
    }
    if (!extraCertificates.equals(other.extraCertificates)) {
      return false;
    }
    if (!privateKey.equals(other.privateKey)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Uses the to-string store options, so what is included (in particular the private key)
    // follows those options rather than a full store.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

}
