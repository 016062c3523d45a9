package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * An instance of this immutable class contains the response error from Microsoft Graph API.
 * <p>
 * 
 */
public final class GraphApiRequestError {

  /**
   * The default has all three strings empty, not absent. Its store() still writes all three keys.
   */
  private static final GraphApiRequestError DEFAULT_INSTANCE =
      new GraphApiRequestError(Builder.newInstance());

  /**
   * Returns the default instance of this class.
   * <p>
   * 
   * @return the default instance of this class
   */
  public static GraphApiRequestError getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores a previously stored instance of this class.
   * <p>
   * 
   * @param store the store
   * @return an instance of this class
   */
  public static GraphApiRequestError restore(final PbStore store) {
    // Keys missing from the store become empty strings.
    return Builder.restore(store).build();
  }

  /**
   * All three entries are plain strings. The address strings are persisted keys and must stay
   * stable for stored data to restore.
   */
  private enum Values implements PbStoreField {

    MESSAGE("message"), //
    AAD_ERROR_MESSAGE("aadErrorMessage"), //
    AAD_ERROR_CODE("aadErrorCode");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * This is the builder class for <code>GraphApiRequestError</code>.
   * <p>
   * 
   * To create a new instance an empty builder can be created:
   * <ul>
   * <li> {@link Builder#newInstance() newInstance()}
   * </ul>
   * To create a new instance from an existing <code>GraphApiRequestError</code> instance:
   * <ul>
   * <li> {@link GraphApiRequestError#newBuilder() newBuilder()}
   * <li> {@link Builder#copyOf(GraphApiRequestError) copyOf(GraphApiRequestError)}
   * </ul>
   * To restore the builder's state from a previously stored instance:
   * <ul>
   * <li> {@link Builder#restore(Store) restore(Store)}
   * </ul>
   * 
   */
  public static final class Builder {

    /**
     * Returns a new, empty builder instance.
     * <p>
     * 
     * @return a new, empty builder instance
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Returns a new builder instance, filled with the content (values) of the specified source.
     * <p>
     * 
     * @param source the source from which the builder's state should be initialized
     * @return a new builder instance, filled with the content (values) of the specified source
     */
    public static Builder copyOf(final GraphApiRequestError source) {
      return new Builder(source);
    }

    /**
     * Restores the builder contents from a previously stored instance of this class.
     * <p>
     * 
     * @param store the store
     * @return a new builder instance with the restored contents
     */
    public static Builder restore(final PbStore store) {

      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // Each key is read on its own. A store holding only some keys restores those and leaves the
      // rest empty.
      final PbOptional<String> message = store.getValue(Values.MESSAGE.getAddress());
      if (message.isPresent()) {
        builder.setMessage(message.get());
      }

      final PbOptional<String> aadErrorMessage = store.getValue(Values.AAD_ERROR_MESSAGE.getAddress());
      if (aadErrorMessage.isPresent()) {
        builder.setAadErrorMessage(aadErrorMessage.get());
      }

      final PbOptional<String> aadErrorCode = store.getValue(Values.AAD_ERROR_CODE.getAddress());
      if (aadErrorCode.isPresent()) {
        builder.setAadErrorCode(aadErrorCode.get());
      }

      return builder;
    }

    /**
     * These are plain strings, never null. The setters reject null and the defaults are empty
     * strings.
     */
    private String message;
    private String aadErrorMessage;
    private String aadErrorCode;

    /**
     * With empty strings as defaults, an unset field and a field explicitly set to "" cannot be
     * told apart.
     */
    private Builder() {
      message = "";
      aadErrorMessage = "";
      aadErrorCode = "";
    }

    /**
     * The source's strings are taken over directly.
     */
    private Builder(final GraphApiRequestError source) {
      PbArguments.checkNotNull(source, "source");

      this.message = source.message;
      this.aadErrorMessage = source.aadErrorMessage;
      this.aadErrorCode = source.aadErrorCode;
    }

    /**
     * Returns the <code>message</code> of this builder instance.
     * <p>
     * 
     * @return the <code>message</code> of this builder instance
     */
    public String getMessage() {
      return message;
    }

    /**
     * Sets the <code>message</code> of this builder instance.
     * <p>
     * 
     * @param message the value of the <code>message</code>
     * @return this (modified) builder instance for chaining
     */
    public Builder setMessage(final String message) {
      // Null is rejected. Use "" for "no message".
      PbArguments.checkNotNull(message, "message");
      this.message = message;
      return this;
    }

    /**
     * Returns the <code>aadErrorMessage</code> of this builder instance.
     * <p>
     * 
     * @return the <code>aadErrorMessage</code> of this builder instance
     */
    public String getAadErrorMessage() {
      return aadErrorMessage;
    }

    /**
     * Sets the <code>aadErrorMessage</code> of this builder instance.
     * <p>
     * 
     * @param aadErrorMessage the value of the <code>aadErrorMessage</code>
     * @return this (modified) builder instance for chaining
     */
    public Builder setAadErrorMessage(final String aadErrorMessage) {
      PbArguments.checkNotNull(aadErrorMessage, "aadErrorMessage");
      this.aadErrorMessage = aadErrorMessage;
      return this;
    }

    /**
     * Returns the <code>aadErrorCode</code> of this builder instance.
     * <p>
     * 
     * @return the <code>aadErrorCode</code> of this builder instance
     */
    public String getAadErrorCode() {
      return aadErrorCode;
    }

    /**
     * Sets the <code>aadErrorCode</code> of this builder instance.
     * <p>
     * 
     * @param aadErrorCode the value of the <code>aadErrorCode</code>
     * @return this (modified) builder instance for chaining
     */
    public Builder setAadErrorCode(final String aadErrorCode) {
      PbArguments.checkNotNull(aadErrorCode, "aadErrorCode");
      this.aadErrorCode = aadErrorCode;
      return this;
    }

    /**
     * Returns a newly created <code>GraphApiRequestError</code> instance with the contents (values)
     * of this builder instance.
     * <p>
     * 
     * @return a newly created <code>GraphApiRequestError</code> instance with the contents (values)
     *         of this builder instance
     */
    public GraphApiRequestError build() {
      // Each call creates a new immutable instance. Later setter calls do not affect it.
      return new GraphApiRequestError(this);
    }

    /**
     * Returns a newly created <code>Store</code> instance with the contents (values) of this
     * builder instance.
     * <p>
     * 
     * @return a newly created <code>Store</code> instance with the contents (values) of this
     *         builder instance
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Changes with every setter call. Avoid hash-based collections while the builder is being
      // modified.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      // A builder only equals another builder, never a built GraphApiRequestError.
      if (!(obj instanceof GraphApiRequestError.Builder)) {
        return false;
      }

      final GraphApiRequestError.Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  private final String message;
  private final String aadErrorMessage;
  private final String aadErrorCode;

  /**
   * 0 means not yet computed and is filled lazily by hashCode().
   */
  private int hash;

  private GraphApiRequestError(final Builder builder) {

    PbArguments.checkNotNull(builder, "builder");

    // Copy all properties from the builder
    this.message = builder.message;
    this.aadErrorMessage = builder.aadErrorMessage;
    this.aadErrorCode = builder.aadErrorCode;
  }

  /**
   * Returns the <code>message</code> property of this instance.
   * <p>
   * 
   * @return the <code>message</code> property of this instance
   */
  public String getMessage() {
    return message;
  }

  /**
   * Returns the <code>aadErrorMessage</code> property of this instance.
   * <p>
   * 
   * @return the <code>aadErrorMessage</code> property of this instance
   */
  public String getAadErrorMessage() {
    return aadErrorMessage;
  }

  /**
   * Returns the <code>aadErrorCode</code> property of this instance.
   * <p>
   * 
   * @return the <code>aadErrorCode</code> property of this instance
   */
  public String getAadErrorCode() {
    return aadErrorCode;
  }

  /**
   * Returns the {@link Store store} of this instance.
   * <p>
   * 
   * @return the <code>Store</code> of this instance
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // All three fields are always written, even when empty. A stored error therefore restores with
    // every key present.
    storeBuilder.setValue(Values.MESSAGE.getAddress(), this.message);
    storeBuilder.setValue(Values.AAD_ERROR_MESSAGE.getAddress(), this.aadErrorMessage);
    storeBuilder.setValue(Values.AAD_ERROR_CODE.getAddress(), this.aadErrorCode);

    return storeBuilder.build();
  }

  /**
   * Returns a new builder instance that is initialized with the content (values) of this instance.
   * <p>
   * 
   * @return a new builder instance that is initialized with the content (values) of this instance
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Read once into a local. The fields are final, so concurrent computation gives the same
    // result.
    int result = hash;
    // A true hash of 0 is recomputed on each call.
    if (result == 0) {

      // For example, with string hashes m, e, c the result is ((31 + m) * 31 + e) * 31 + c, with
      // int overflow wrapping.
      final int prime = 31;

      result = 1;
      result = prime * result + this.message.hashCode();
      result = prime * result + this.aadErrorMessage.hashCode();
      result = prime * result + this.aadErrorCode.hashCode();

      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof GraphApiRequestError)) {
      return false;
    }

    final GraphApiRequestError other = (GraphApiRequestError) obj;

    // Used only when both hashes are cached. Different hashes prove the objects are unequal.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    // No field can be null, so equals is called directly.
    if (!this.message.equals(other.message)) {
      return false;
    }
    if (!this.aadErrorMessage.equals(other.aadErrorMessage)) {
      return false;
    }
    if (!this.aadErrorCode.equals(other.aadErrorCode)) {
      return false;
    }

    return true;
  }

  /**
   * Returns a string representation of the store of this instance.
   * <p>
   * 
   * @return a string representation of the store of this instance
   */
  @Override
  public String toString() {
    return store().toString();
  }

}
