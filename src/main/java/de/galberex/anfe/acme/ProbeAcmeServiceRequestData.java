package de.galberex.anfe.acme;

import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.iri.Iri;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The request data to probe whether an ACME compliant service API endpoint is
 * available for a given URL.
 * 
 */
public class ProbeAcmeServiceRequestData {
  private final Iri url;
  private final CryX509CertificateSet trustedCertificates;

  public static ProbeAcmeServiceRequestData newInstance(final Iri url) {

    // The trusted certificates default to the empty set.
    return de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder.newInstance(url)
        .build();
  }

  public static ProbeAcmeServiceRequestData restore(final PbStore store)
      throws PbRestorationException {

    return de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder.restore(store)
        .build();
  }

  private ProbeAcmeServiceRequestData(
      final de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder builder) {

    super();

    PbArguments.checkNotNull(builder, "builder");
    this.url = builder.url;
    this.trustedCertificates = builder.trustedCertificates;
  }

  /**
   * Gets the URL to resolve a ACME compliant service API endpoint for.
   * 
   * @return the URL to resolve a ACME compliant service API endpoint for.
   * 
   * @see #getTrustedCertificates()
   */
  public Iri getUrl() {

    return this.url;
  }

  /**
   * Gets the trusted certificates.
   * <p>
   * This set of certificates is an additional set of trusted certificates used
   * to establish a secure connection to the ACME compliant service on the
   * {@link #getUrl() underlying URL}.
   * </p>
   * 
   * @return the trusted certificates.
   * 
   * @see #getUrl()
   */
  public CryX509CertificateSet getTrustedCertificates() {

    return this.trustedCertificates;
  }

  /**
   * The serializable form of this class.
   * 
   * @return the serializable form of this class.
   */
  public PbStore store() {

    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The url is always written because restore rejects a store without it.
    storeBuilder.setValue(Values.URL.getAddress(), this.url);

    // An empty set is left out of the store, and restoring falls back to the builder's empty
    // default, so a round trip still yields an equal set.
    if (!this.trustedCertificates.isEmpty()) {

      storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(),
          this.trustedCertificates.store());
    }

    return storeBuilder.build();
  }

  /**
   * <p>
   * Creates a new builder from this object.
   * </p>
   * <p>
   * It pre-initializes the builder with the data from this object, for chained
   * alteration of this objects data.
   * </p>
   * 
   * @return a new partially initialized builder from this immutable object.
   */
  public de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder newBuilder() {

    return de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder.copyOf(this);
  }

  /**
   * Addresses of plain values in the stored form. Each address string is a persisted key.
   */
  private enum Values implements PbStoreField {
    URL("url");

    private final PbStoreAddress address;

    private Values(final String address) {

      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PbStoreAddress getAddress() {

      return this.address;
    }
  };

  /**
   * Addresses of nested stores in the stored form.
   */
  private enum Stores implements PbStoreField {
    /**
     * This string is the key under which the certificates are persisted. Changing it makes
     * previously stored data restore without its certificates.
     */
    TRUSTED_CERTIFICATES("trustedCertiticates");

    private final PbStoreAddress address;

    private Stores(final String address) {

      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PbStoreAddress getAddress() {

      return this.address;
    }
  };

  public static final class Builder {

    /**
     * Creates a new instance.
     * 
     * @param url
     *          the URL to resolve a ACME compliant service API endpoint for;
     *          must not be {@code null}.
     *          
     * @return the newly created builder.
     * 
     * @see #getUrl()
     */
    public static de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder newInstance(
        final Iri url) {

      return new Builder(url);
    }

    /**
     * Creates a new instance from the passed source instance.
     * 
     * @param source
     *          the source instance; must not be {@code null}.
     * 
     * @return the newly created builder.
     */
    public static de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder copyOf(
        final ProbeAcmeServiceRequestData source) {

      return new Builder(source);
    }

    /**
     * Creates a new instance from the passed serialized instance.
     * 
     * @param store
     *          the serialized instance; must not be {@code null}.
     * 
     * @return the newly created builder.
     * 
     * @throws PbRestorationException
     *           if restoration fails, this is the case if the passed store does
     *           not contain the required data.
     * 
     * @see ProbeAcmeServiceRequestData#restore(PbStore)
     */
    public static de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder restore(
        final PbStore store) throws PbRestorationException {

      PbArguments.checkNotNull(store, "store");

      // Restoration fails unless the stored url value yields a valid IRI. The certificate store is
      // optional.
      final PbOptional<Iri> url =
          Iri.fromString(store.getValue(Values.URL.getAddress()));

      if (!url.isPresent()) {

        throw PbRestorationException.newMissingAddressInstance(Values.URL.getAddress());
      }

      // The builder is created with the required url first, then optional parts are applied.
      final Builder builder = Builder.newInstance(url.get());

      final PbOptional<PbStore> trustedCertificatesStore =
          store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());

      if (trustedCertificatesStore.isPresent()) {

        builder.setTrustedCertificates(CryX509CertificateSet.restore(trustedCertificatesStore
            .get()));
      }

      return builder;
    }

    private Iri url;
    private CryX509CertificateSet trustedCertificates =
        CryX509CertificateSet.getEmptyInstance();

    private Builder(final Iri url) {

      super();

      this.url = url;
    }

    private Builder(final ProbeAcmeServiceRequestData source) {

      super();

      PbArguments.checkNotNull(source, "source");
      this.url = source.url;
      // The certificate set reference is shared with the source, not duplicated.
      this.trustedCertificates = source.trustedCertificates;
    }

    /**
     * @return the url
     * 
     * @see #setUrl(Iri)
     */
    public Iri getUrl() {

      return this.url;
    }

    /**
     * @param url
     *          the URL to set
     * 
     * @return this for chained invocation; never {@code null}.
     * 
     * @see #getUrl()
     */
    public de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder setUrl(
        final Iri url) {

      PbArguments.checkNotNull(url, "url");
      this.url = url;
      return this;
    }

    /**
     * @return the trustedCertificates
     * 
     * @see #setTrustedCertificates(CryX509CertificateSet)
     */
    public CryX509CertificateSet getTrustedCertificates() {

      return this.trustedCertificates;
    }

    /**
     * Sets the trustedCertificates to the specified value.
     * 
     * @param trustedCertificates
     *          the new trustedCertificates; must not be {@code null}.
     * 
     * @return this for chained invocation; never {@code null}.
     * 
     * @see #getTrustedCertificates()
     */
    public de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder setTrustedCertificates(
        final CryX509CertificateSet trustedCertificates) {

      PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
      this.trustedCertificates = trustedCertificates;
      return this;
    }

    /**
     * Builds the {@link ProbeAcmeServiceRequestData}.
     * 
     * @return the {@link ProbeAcmeServiceRequestData}; never {@code null}.
     */
    public de.galberex.anfe.acme.ProbeAcmeServiceRequestData build() {

      return new ProbeAcmeServiceRequestData(this);
    }

    /**
     * The serializable form of {@link ProbeAcmeServiceRequestData}.
     * 
     * @return the serializable form of {@link ProbeAcmeServiceRequestData}.
     */
    public PbStore store() {

      // Serializes through a built snapshot, so the builder and the built object have the same
      // stored form.
      return this.build()
          .store();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {

      // The builder's hashCode, equals and toString build a fresh snapshot on each call. Two
      // builders are equal exactly when they would build equal objects, and mutating a builder
      // changes its hash.
      return this.build()
          .hashCode();
    }

    @Override
    public boolean equals(final Object obj) {

      if (this == obj) {

        return true;
      }

      if (!(obj instanceof de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder)) {

        return false;
      }

      final de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder other =
          (de.galberex.anfe.acme.ProbeAcmeServiceRequestData.Builder) obj;

      return this.build()
          .equals(other.build());
    }

    @Override
    public String toString() {

      return this.build()
          .toString();
    }

  };

  private int hash;

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {

    // Zero marks "not yet computed". A real result of zero is therefore recomputed on every call,
    // which is harmless because the fields are final and the result is deterministic.
    if (this.hash == 0) {

      final int prime = 31;
      int result = 1;
      // Standard 31-based combination. For example, a url hash of 2 and a certificate hash of 5
      // give 31 * (31 * 1 + 2) + 5 = 1028.
      result = prime * result + this.url.hashCode();
      result = prime * result + this.trustedCertificates.hashCode();

      hash = result;
    }

    return this.hash;
  }

  @Override
  public boolean equals(final Object obj) {

    if (this == obj) {

      return true;
    }

    if (!(obj instanceof de.galberex.anfe.acme.ProbeAcmeServiceRequestData)) {

      return false;
    }

    final de.galberex.anfe.acme.ProbeAcmeServiceRequestData other =
        (de.galberex.anfe.acme.ProbeAcmeServiceRequestData) obj;

    // Cached hashes are compared only when both sides have computed one, since zero means unknown
    // rather than a real hash.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {

      return false;
    }

    if (!this.url.equals(other.url)) {

      return false;
    }
    if (!this.trustedCertificates.equals(other.trustedCertificates)) {

      return false;
    }

    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {

    // Shows the stored form, so an empty certificate set does not appear in the output.
    return this.store()
        .toString();
  }
}
