package de.galberex.anynodead.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable view of a set-hostname response: a required success flag and an optional
 * rebootRequired flag, convertible to and from a PbStore under the addresses in Values.
 */
public final class AnaAdminSetHostnameResponseData {

  /**
   * Returns a new view from the given store.
   *
   * @param store - the PbStore
   * @return a new view
   * @throws PbRestorationException
   *           if a restoration error occurs
   *
   * @exception NullPointerException
   *              if <tt>store</tt> is {@code null}
   */
  public static AnaAdminSetHostnameResponseData restore(final PbStore store) throws PbRestorationException {

    // Restoration goes through the builder so the missing-success check lives in one place.
    return Builder.restore(store).build();
  }

  /**
   * Private constructor.
   *
   * @param builder
   *          - the builder
   */
  private AnaAdminSetHostnameResponseData(final Builder builder) {
    super();

    /* Checks arguments. */
    PbArguments.checkNotNull(builder, "builder");

    // Both fields are copied once; the builder can change later without affecting this view.
    success = builder.success;
    rebootRequired = builder.rebootRequired;
  }

  /**
   * Returns the success.
   *
   * @return the success.
   */
  public boolean isSuccess() {

    // Returns success.
    return success;
  }

  /**
   * Returns the rebootRequired.
   *
   * @return the rebootRequired. May be empty.
   */
  public PbOptional<Boolean> getRebootRequired() {

    // Returns rebootRequired.
    return rebootRequired;
  }

  /**
   * Returns the PbStore representation of this view.
   *
   * @return the PbStore representation
   */
  public PbStore store() {

    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The success flag is always written, because restore rejects a store without it.
    storeBuilder.setValueBool(Values.SUCCESS.getAddress(), success);

    // An empty rebootRequired writes no address at all, so restore gives back an empty optional
    // rather than false.
    if (rebootRequired.isPresent()) {
      storeBuilder.setValue(Values.REBOOT_REQUIRED.getAddress(), rebootRequired.get());
    }

    return storeBuilder.build();
  }

  /**
   * Creates a builder initially populated with the values of this view.
   *
   * @return the created builder
   */
  public Builder newBuilder() {

    // Makes a builder from this view.
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The hash is cached lazily. The fields are final, so the cached value stays valid. A computed
    // hash of 0 just means it is recomputed on each call.
    int result = hash;

    if (result == 0) {
      final int prime = 31;
      result = 1;

      result = prime * result + Booleans.hashCode(success);
      // An empty optional and a present one hash differently, so "not reported" and "false" count
      // as distinct values.
      result = prime * result + rebootRequired.hashCode();

      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof AnaAdminSetHostnameResponseData)) {
      return false;
    }

    final AnaAdminSetHostnameResponseData other = (AnaAdminSetHostnameResponseData) obj;
    // The hashes are compared only when both are already cached, since 0 means not yet computed.
    // If they differ, the objects cannot be equal, and the field checks are skipped.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }

    if (success != other.success) {
      return false;
    }
    if (!rebootRequired.equals(other.rebootRequired)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {

    // The text form is the store form, so it shows exactly the addresses that store() writes.
    return store().toString();
  }

  /** The success. */
  private final boolean success;
  /** The rebootRequired. */
  private final PbOptional<Boolean> rebootRequired;
  /** The hash. 0 means not yet computed. */
  private int hash;

  /**
   * Builds new instances of {@code AnaAdminSetHostnameResponseData}.
   */
  public static final class Builder {

    /**
     * Returns a new instance.
     *
     * @param success
     *          - the success
     *
     * @return the created instance
     */
    public static Builder newInstance(final boolean success) {

      // Creates and returns a new instance.
      return new Builder(success);
    }

    /**
     * Returns a new instance initialized with values from the given
     * AnaAdminSetHostnameResponseData.
     *
     * @param source - the parent AnaAdminSetHostnameResponseData
     * @return the created instance
     */
    public static Builder copyOf(final AnaAdminSetHostnameResponseData source) {

      // Creates and returns a new instance initialized from the source
      // AnaAdminSetHostnameResponseData.
      return new Builder(source);
    }

    /**
     * Returns a new instance initialized with default values from the given
     * PbStore.
     *
     * @param store - the PbStore
     * @return the created instance
     * @throws PbRestorationException
     *           if a restoration error occurs
     *
     * @exception NullPointerException
     *              if <tt>store</tt> is {@code null}
     */
    public static Builder restore(final PbStore store) throws PbRestorationException {
      // Checks arguments.
      PbArguments.checkNotNull(store, "store");

      // Success is mandatory, and restoration fails with the missing address if it is absent.
      final PbOptional<Boolean> success = store.getValueBool(Values.SUCCESS.getAddress());
      if (!success.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.SUCCESS.getAddress());
      }

      final Builder builder = newInstance(success.get());

      // rebootRequired is optional. If it is absent, the builder keeps its default empty value.
      final PbOptional<Boolean> rebootRequired = store.getValueBool(Values.REBOOT_REQUIRED.getAddress());
      if (rebootRequired.isPresent()) {
        builder.setRebootRequired(rebootRequired);
      }

      return builder;
    }

    /**
     * Private constructor initialized with default values.
     *
     * @param success
     *          - the success
     */
    private Builder(final boolean success) {
      super();

      // The setter is used so the constructor and later calls take the same path.
      setSuccess(success);
    }

    /**
     * Private constructor initialized with values from the given
     * AnaAdminSetHostnameResponseData.
     *
     * @param source - the parent AnaAdminSetHostnameResponseData
     */
    private Builder(final AnaAdminSetHostnameResponseData source) {
      super();

      /* Checks arguments. */
      PbArguments.checkNotNull(source, "source");


      success = source.success;
      // The optional is shared rather than rebuilt; the view never changes it.
      rebootRequired = source.rebootRequired;

    }

    /**
     * Returns the success.
     *
     * @return the success.
     */
    public boolean isSuccess() {

      // Returns success.
      return success;
    }

    /**
     * Sets the success.
     *
     * @param success
     *          - the success.
     * @return this builder.
     */
    public Builder setSuccess(final boolean success) {

      // Sets success.
      this.success = success;

      // Returns this builder.
      return this;
    }
    /**
     * Returns the rebootRequired.
     *
     * @return the rebootRequired. May be empty.
     */
    public PbOptional<Boolean> getRebootRequired() {

      // Returns rebootRequired.
      return rebootRequired;
    }

    /**
     * Sets the rebootRequired.
     *
     * @param rebootRequired
     *          - the rebootRequired.
     * @return this builder.
     *
     * @exception NullPointerException
     *              if <tt>rebootRequired</tt> is {@code null}
     */
    public Builder setRebootRequired(final PbOptional<Boolean> rebootRequired) {
      // Checks arguments.
      PbArguments.checkNotNull(rebootRequired, "rebootRequired");

      // Sets rebootRequired.
      this.rebootRequired = rebootRequired;

      // Returns this builder.
      return this;
    }
    /**
     * The value is wrapped in a present optional; there is no way to clear it back to empty
     * through this overload.
     */
    public Builder setRebootRequired(final Boolean rebootRequired) {

      // Delegates to inner setRebootRequired method.
      return setRebootRequired(PbOptional.of(rebootRequired));
    }

    /**
     * The primitive is boxed and then wrapped, so the result is always present.
     */
    public Builder setRebootRequired(final boolean rebootRequired) {

      // Delegates to inner setRebootRequired method.
      return setRebootRequired(Boolean.valueOf(rebootRequired));
    }

    /**
     * Returns a new AnaAdminSetHostnameResponseData, built from current state.
     *
     * @return a new AnaAdminSetHostnameResponseData.
     */
    public AnaAdminSetHostnameResponseData build() {

      // Each call creates a new view, so builder-side hash and equals compute a fresh hash every
      // time.
      return new AnaAdminSetHostnameResponseData(this);
    }

    /**
     * Returns the PbStore representation of this view.
     *
     * @return the PbStore representation
     */
    public PbStore store() {

      return build().store();
    }

    /**
     * Hashing and equality follow the built view, so two builders with the same fields are equal.
     */
    @Override
    public int hashCode() {

      // Returns hash code of AnaAdminSetHostnameResponseData built.
      return build().hashCode();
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
      // Delegates to AnaAdminSetHostnameResponseData built.
      return build().equals(other.build());
    }

    @Override
    public String toString() {

      // Delegates to AnaAdminSetHostnameResponseData built.
      return build().toString();
    }

    /** The success. */
    private boolean success;
    /** The rebootRequired. */
    private PbOptional<Boolean> rebootRequired = PbOptional.empty();
  }

  /**
   * PbStore values for the AnaAdminSetHostnameResponseData.
   */
  private static enum Values implements PbStoreField {

    /** SUCCESS. */
    SUCCESS("success"),
    /** REBOOT_REQUIRED. */
    REBOOT_REQUIRED("rebootRequired");

    /**
     * Constructor.
     *
     * @param address
     *          - the PbStore address for this value
     */
    Values(final String address) {
      /* Checks arguments. */
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PbStoreAddress getAddress() {

      /* Returns Address. */
      return address;
    }

    /** PbStore address for this value. */
    private final PbStoreAddress address;
  }
}
