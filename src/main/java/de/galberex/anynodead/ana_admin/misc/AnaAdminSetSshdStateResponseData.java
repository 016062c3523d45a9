package de.galberex.anynodead.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable view of a set-sshd-state response that holds only a required success flag, convertible
 * to and from a PbStore.
 */
public final class AnaAdminSetSshdStateResponseData {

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
  public static AnaAdminSetSshdStateResponseData restore(final PbStore store) throws PbRestorationException {

    // Restoration goes through the builder so the missing-success check lives in one place.
    return Builder.restore(store).build();
  }

  /**
   * Private constructor.
   *
   * @param builder
   *          - the builder
   */
  private AnaAdminSetSshdStateResponseData(final Builder builder) {
    super();

    /* Checks arguments. */
    PbArguments.checkNotNull(builder, "builder");

    success = builder.success;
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
   * Returns the PbStore representation of this view.
   *
   * @return the PbStore representation
   */
  public PbStore store() {

    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The success flag is always written, because restore rejects a store without it.
    storeBuilder.setValueBool(Values.SUCCESS.getAddress(), success);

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
    // The hash is cached lazily and the field is final. With one field the hash is 31 + the flag's
    // hash, which is never 0 here, so it is computed once.
    int result = hash;

    if (result == 0) {
      final int prime = 31;
      result = 1;

      result = prime * result + Booleans.hashCode(success);

      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof AnaAdminSetSshdStateResponseData)) {
      return false;
    }

    final AnaAdminSetSshdStateResponseData other = (AnaAdminSetSshdStateResponseData) obj;
    // The hashes are compared only when both are already cached, since 0 means not yet computed.
    // If they differ, the objects cannot be equal.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }

    if (success != other.success) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {

    // The text form is the store form.
    return store().toString();
  }

  /** The success. */
  private final boolean success;
  /** The hash. 0 means not yet computed. */
  private int hash;

  /**
   * Builds new instances of {@code AnaAdminSetSshdStateResponseData}.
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
     * AnaAdminSetSshdStateResponseData.
     *
     * @param source - the parent AnaAdminSetSshdStateResponseData
     * @return the created instance
     */
    public static Builder copyOf(final AnaAdminSetSshdStateResponseData source) {

      // Creates and returns a new instance initialized from the source
      // AnaAdminSetSshdStateResponseData.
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

      setSuccess(success);
    }

    /**
     * Private constructor initialized with values from the given
     * AnaAdminSetSshdStateResponseData.
     *
     * @param source - the parent AnaAdminSetSshdStateResponseData
     */
    private Builder(final AnaAdminSetSshdStateResponseData source) {
      super();

      /* Checks arguments. */
      PbArguments.checkNotNull(source, "source");


      success = source.success;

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
     * Returns a new AnaAdminSetSshdStateResponseData, built from current state.
     *
     * @return a new AnaAdminSetSshdStateResponseData.
     */
    public AnaAdminSetSshdStateResponseData build() {

      // Each call creates a new view, so builder-side hash and equals compute a fresh hash every
      // time.
      return new AnaAdminSetSshdStateResponseData(this);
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
     * Hashing and equality follow the built view, so two builders with the same flag are equal.
     */
    @Override
    public int hashCode() {

      // Returns hash code of AnaAdminSetSshdStateResponseData built.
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
      // Delegates to AnaAdminSetSshdStateResponseData built.
      return build().equals(other.build());
    }

    @Override
    public String toString() {

      // Delegates to AnaAdminSetSshdStateResponseData built.
      return build().toString();
    }

    /** The success. */
    private boolean success;
  }

  /**
   * PbStore values for the AnaAdminSetSshdStateResponseData.
   */
  private static enum Values implements PbStoreField {

    /** SUCCESS. */
    SUCCESS("success");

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
