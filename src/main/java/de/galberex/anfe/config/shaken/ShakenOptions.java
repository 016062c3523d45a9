package de.galberex.anfe.config.shaken;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sti.shaken.StiShakenOptions;

/**
 * Internal ShakenOptions object.
 */
public final class ShakenOptions {

  /**
   * Field addresses.
   *
   * <p>Allowed characters in addresses: Small letters, digits, .-_ AddressNames must start with a small letter.
   */
  public enum Values implements PbStoreField {

    /**
     * These addresses are the keys written by store and read by restore; renaming one makes older
     * stores lose that value, which then ends up among the unknown options.
     */
    DIGITAL_IDENTITY_AND_TRUST_NAME("digitalIdentityAndTrustName"),
    HTTP_CLIENT_NAME("httpClientName");

    /** Field address information: Small letters, digits, .-_, Name starts with a small letter. */
    private final PbStoreAddress address;

    /**
     * Internal constructor.
     *
     * @param address The address.
     */
    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * Returns the field address.
     *
     * @returns The field address
     */
    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /** Default instance of ShakenOptions. */
  private static final ShakenOptions DEFAULT_INSTANCE = new ShakenOptions(Builder.newInstance());

  /** Shared default instance. */
  public static ShakenOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /** Restores the object information object from the given store information. */
  public static ShakenOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Creates a fresh object with values copied from the given xzwo object.
   *
   * @param config xzwo ShakenOptions configuration source object.
   */
  public static ShakenOptions fromXzwo(final StiShakenOptions config) {
    return Builder.fromXzwo(config).build();
  }

  private final PbOptional<CsObjectRecordName> digitalIdentityAndTrustName;
  private final PbOptional<CsObjectRecordName> httpClientName;
  private final PbStore unknownOptions;

  /**
   * Cached hash code, where 0 means not yet computed; a hash that really is 0 is simply computed
   * again on each call.
   */
  private int hash;

  /**
   * Internal constructor.
   *
   * @param builder The builder with desired values for this object.
   */
  private ShakenOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.digitalIdentityAndTrustName = builder.digitalIdentityAndTrustName;
    this.httpClientName = builder.httpClientName;
    this.unknownOptions = builder.unknownOptions;
  }

  /**
   * Returns the optional name of the crypto X.509 store for all kinds of certificates (chains).
   *
   * @return The optional name of the crypto X.509 store for all kinds of certificates (chains).
   */
  public PbOptional<CsObjectRecordName> getDigitalIdentityAndTrustName() {
    return this.digitalIdentityAndTrustName;
  }

  /**
   * Returns an optional name of the HttpClientConfig object configuring the http client used to access trusted and/or repositories.
   *
   * @return An optional name of the HttpClientConfig object configuring the http client used to access trusted and/or repositories.
   */
  public PbOptional<CsObjectRecordName> getHttpClientName() {
    return this.httpClientName;
  }

  /**
   * Returns other option tags.
   *
   * @return A (filtered) store containing unknown options.
   */
  public PbStore getUnknownOptions() {
    return this.unknownOptions;
  }

  /**
   * Returns a full or minimum store representation of this object as store data type.
   *
   * @param full A minimum set of information is returned, if set to false.
   */
  public PbStore store(final boolean full) {

    final PbStore.Builder builder = PbStore.Builder.newInstance();

    if (this.digitalIdentityAndTrustName.isPresent()) {
      builder.setValue(Values.DIGITAL_IDENTITY_AND_TRUST_NAME.getAddress(), this.digitalIdentityAndTrustName.get().toString());
    }

    if (this.httpClientName.isPresent()) {
      builder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), this.httpClientName.get().toString());
    }

    // Unknown options are merged after the known fields; restore removes the known addresses from
    // them, so for a restored object they do not overlap.
    builder.merge(this.unknownOptions, true);

    return builder.build();
  }

  /**
   * Creates a new builder composed from the current object fields.
   *
   * @return xzwo config builder composed from the current object fields
   */
  public StiShakenOptions.Builder toXzwoBuilder() {
    final StiShakenOptions.Builder builder = StiShakenOptions.Builder.newInstance()
                                                                     .setCryX509StackName(this.digitalIdentityAndTrustName)
                                                                     .setHttpClientName(this.httpClientName)
                                                                     .setUnknownOptions(this.unknownOptions);
    return builder;
  }

  /**
   * Creates a new xzwo composed from the current object fields.
   *
   * @return xzwo object composed from the current object fields.
   */
  public StiShakenOptions toXzwo() {
    return toXzwoBuilder().build();
  }

  /**
   * Creates a new builder composed from the current object fields.
   *
   * @return A new builder
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {

    int result = this.hash;

    // The object is immutable, so the hash is computed at most once; races only recompute the same
    // value.
    if (result == 0) {

      final int prime = 31;
      result = 1;

      result = prime * result + this.digitalIdentityAndTrustName.hashCode();
      result = prime * result + this.httpClientName.hashCode();

      result = prime * result + this.unknownOptions.hashCode();

      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ShakenOptions)) {
      return false;
    }
    ShakenOptions other = (ShakenOptions) obj;
    // A quick check: two different cached hashes prove the objects differ, while a 0 means the
    // hash is not computed yet and gives no information.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.digitalIdentityAndTrustName.equals(other.digitalIdentityAndTrustName)) {
      return false;
    }

    if (!this.httpClientName.equals(other.httpClientName)) {
      return false;
    }

    if (!this.unknownOptions.equals(other.unknownOptions)) {
      return false;
    }

    return true;
  }

  /**
   * Returns text representation of this object.
   *
   * @return text representation of this object.
   */
  @Override
  public String toString() {
    // Builds the minimum store, so the text form matches the stored representation.
    return store(false).toString();
  }

  /** Builder for ShakenOptions instances. */
  public static final class Builder {

    /**
     * Create a fresh builder with default values.
     *
     * @return A fresh builder instance with default values.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Create a fresh builder with values copied from given source.
     *
     * @param source Source object to copy the values from.
     * @return A fresh builder instance with values copied from given source.
     */
    public static Builder copyOf(final ShakenOptions source) {
      return new Builder(source);
    }

    /**
     * Restores the object information from the given store information.
     *
     * @param store The store from where the object is restored.
     */
    public static Builder restore(final PbStore store) {

      PbArguments.checkNotNull(store, "store");

      final Builder builder = Builder.newInstance();

      // Starts from a copy of the whole store and deletes every known address, so that what
      // remains is exactly the set of options this class does not know.
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

      for (final PbStoreField field : ShakenOptions.Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }

      final PbOptional<CsObjectRecordName> digitalIdentityAndTrustName = CsObjectRecordName
                                                                                          .fromString(store.getValue(ShakenOptions.Values.DIGITAL_IDENTITY_AND_TRUST_NAME.getAddress()));
      // An absent or unparsable name leaves the builder's empty default in place.
      if (digitalIdentityAndTrustName.isPresent()) {
        builder.setDigitalIdentityAndTrustName(digitalIdentityAndTrustName);
      }
      final PbOptional<CsObjectRecordName> httpClientName = CsObjectRecordName
                                                                             .fromString(store.getValue(ShakenOptions.Values.HTTP_CLIENT_NAME.getAddress()));
      if (httpClientName.isPresent()) {
        builder.setHttpClientName(httpClientName);
      }

      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    /**
     * Creates a fresh builder with values copied from the given xzwo object.
     *
     * @param config xzwo ShakenOptions configuration source object.
     */
    public static Builder fromXzwo(final StiShakenOptions config) {
      PbArguments.checkNotNull(config, "config");

      final Builder builder = Builder.newInstance();

      builder.setDigitalIdentityAndTrustName(config.getCryX509StackName())
             .setHttpClientName(config.getHttpClientName())
             .setUnknownOptions(config.getUnknownOptions());

      return builder;
    }

    private PbOptional<CsObjectRecordName> digitalIdentityAndTrustName;

    private PbOptional<CsObjectRecordName> httpClientName;

    private PbStore unknownOptions;

    /**
     * Defaults are empty optionals and the empty store, so a fresh object stores nothing.
     */
    private Builder() {

      this.digitalIdentityAndTrustName = PbOptional.empty();
      this.httpClientName = PbOptional.empty();
      this.unknownOptions = PbStore.getEmptyInstance();
    }

    private Builder(final ShakenOptions source) {

      PbArguments.checkNotNull(source, "source");

      this.digitalIdentityAndTrustName = source.digitalIdentityAndTrustName;
      this.httpClientName = source.httpClientName;

      // The store is shared with the source, not copied.
      this.unknownOptions = source.unknownOptions;
    }

    /**
     * Returns the optional name of the crypto X.509 store for all kinds of certificates (chains).
     */
    public PbOptional<CsObjectRecordName> getDigitalIdentityAndTrustName() {
      return this.digitalIdentityAndTrustName;
    }

    /**
     * Sets the optional name of the crypto X.509 store for all kinds of certificates (chains).
     *
     * @param digitalIdentityAndTrustName The IdentifierName for the crypto X.509 store.
     * @return This builder with effective changes.
     */
    public Builder setDigitalIdentityAndTrustName(final PbOptional<CsObjectRecordName> digitalIdentityAndTrustName) {

      PbArguments.checkNotNull(digitalIdentityAndTrustName, "digitalIdentityAndTrustName");

      this.digitalIdentityAndTrustName = digitalIdentityAndTrustName;

      return this;
    }

    /**
     * Sets the optional name of the crypto X.509 store for all kinds of certificates (chains).
     *
     * @param digitalIdentityAndTrustName The IdentifierName for the crypto X.509 store.
     * @return This builder with effective changes.
     */
    public Builder setDigitalIdentityAndTrustName(final CsObjectRecordName digitalIdentityAndTrustName) {
      // Wraps the name with PbOptional.of, so this overload always sets a present value.
      return setDigitalIdentityAndTrustName(PbOptional.of(digitalIdentityAndTrustName));
    }

    /**
     * Sets the optional name of the crypto X.509 store for all kinds of certificates (chains).
     *
     * @param digitalIdentityAndTrustName The IdentifierName for the crypto X.509 store.
     * @return This builder with effective changes.
     */
    public Builder setDigitalIdentityAndTrustName(final String digitalIdentityAndTrustName) {
      return setDigitalIdentityAndTrustName(CsObjectRecordName.newInstance(digitalIdentityAndTrustName));
    }

    /** Returns the name of the HttpClientConfig object configuring the http client used to access TRUSTs and/or repositories. */
    public PbOptional<CsObjectRecordName> getHttpClientName() {
      return this.httpClientName;
    }

    /**
     * Sets the name of the HttpClientConfig object configuring the http client used to access TRUSTs and/or repositories.
     *
     * @param httpClientName The IdentifierName for the HttpClientConfig object configuring the http client used to access TRUSTs and/or
     *          repositories.
     * @return This builder with effective changes.
     */
    public Builder setHttpClientName(final PbOptional<CsObjectRecordName> httpClientName) {

      PbArguments.checkNotNull(httpClientName, "httpClientName");

      this.httpClientName = httpClientName;

      return this;
    }

    /**
     * Sets the name of the HttpClientConfig object configuring the http client used to access TRUSTs and/or repositories.
     *
     * @param httpClientName The IdentifierName for the HttpClientConfig object configuring the http client used to access TRUSTs and/or
     *          repositories.
     * @return This builder with effective changes.
     */
    public Builder setHttpClientName(final CsObjectRecordName httpClientName) {
      return setHttpClientName(PbOptional.of(httpClientName));
    }

    /** Returns other option tags. */
    public PbStore getUnknownOptions() {
      return this.unknownOptions;
    }

    /**
     * Sets other option tags.
     *
     * @param unknownOptions A (filtered) store containing unknown options.
     * @return This builder with effective changes.
     */
    public Builder setUnknownOptions(final PbStore unknownOptions) {

      PbArguments.checkNotNull(unknownOptions, "unknownOptions");

      this.unknownOptions = unknownOptions;

      return this;
    }

    /**
     * Build a ShakenOptions object using the information set to this builder.
     *
     * @return A ShakenOptions object using the information set to this builder.
     */
    public ShakenOptions build() {
      return new ShakenOptions(this);
    }

    /**
     * Returns a full or minimum store representation of this object as store data type.
     *
     * @param full A minimum set of information is returned, if set to false.
     */
    public PbStore store(final boolean full) {
      return build().store(full);
    }

    /**
     * Creates a new builder composed from the current object fields.
     *
     * @return xzwo config builder composed from the current object fields
     */
    public StiShakenOptions.Builder toXzwoBuilder() {
      return build().toXzwoBuilder();
    }

    /**
     * Creates a new xzwo composed from the current object fields.
     *
     * @return xzwo object composed from the current object fields.
     */
    public StiShakenOptions toXzwo() {
      return build().toXzwo();
    }

    /**
     * Computes a hash code for this object.
     *
     * @return A hash code over the relevant object fields.
     */
    @Override
    public int hashCode() {
      // The builder has no cached hash; every call builds a temporary object, so hashing a builder
      // that is later changed gives a different value.
      return build().hashCode();
    }

    /**
     * Compares this object with another object.
     *
     * @param obj The object to compare this object with.
     * @return True iff this object is equal to the other.
     */
    @Override
    public boolean equals(final Object obj) {

      if (this == obj) {
        return true;
      }

      if (!(obj instanceof ShakenOptions.Builder)) {
        return false;
      }

      final ShakenOptions.Builder other = (ShakenOptions.Builder) obj;

      // Builders are equal when the objects they would build are equal, so two separate builders
      // holding the same values compare equal.
      return build().equals(other.build());
    }

    /**
     * Returns text representation of this object.
     *
     * @return text representation of this object.
     */
    @Override
    public String toString() {
      return build().toString();
    }
  }
}
