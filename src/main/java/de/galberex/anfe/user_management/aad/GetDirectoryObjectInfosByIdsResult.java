package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * An instance of this immutable class contains the result of getting directory object infos by
 * ids.
 * 
 */
public final class GetDirectoryObjectInfosByIdsResult {

  /**
   * Built from an empty builder: every Optional is empty and the map is the empty instance. It is
   * shared by all callers of getDefaultInstance().
   */
  private static final GetDirectoryObjectInfosByIdsResult DEFAULT_INSTANCE =
      new GetDirectoryObjectInfosByIdsResult(Builder.newInstance());

  /**
   * Returns the default instance of this class.
   * <p>
   * 
   * @return the default instance of this class
   */
  public static GetDirectoryObjectInfosByIdsResult getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores a previously stored instance of this class.
   * <p>
   * 
   * @param store the store
   * @return an instance of this class
   */
  public static GetDirectoryObjectInfosByIdsResult restore(final PbStore store) {
    // Keys missing from the store keep the builder defaults. An empty store therefore yields an
    // instance equal to the default instance.
    return Builder.restore(store).build();
  }

  /**
   * Plain string entries of the store. The address strings are persisted keys, so renaming one
   * makes earlier stored data unreadable under the new name.
   */
  private enum Values implements PbStoreField {

    TOKEN_RESULT_ERROR("tokenResultError");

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
   * Entries holding nested stores. These keys must stay stable for stored data to restore.
   */
  private enum Stores implements PbStoreField {

    GROUP_RESULT_ERROR("groupResultError"), //
    ROLE_RESULT_ERROR("roleResultError"), //
    RESULT_MAP("resultMap");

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

  /**
   * This is the builder class for <code>GetDirectoryObjectInfosByIdsResult</code>.
   * <p>
   * 
   * To create a new instance an empty builder can be created:
   * <ul>
   * <li> {@link Builder#newInstance() newInstance()}
   * </ul>
   * To create a new instance from an existing <code>GetDirectoryObjectInfosByIdsResult</code>
   * instance:
   * <ul>
   * <li> {@link GetDirectoryObjectInfosByIdsResult#newBuilder() newBuilder()}
   * <li> {@link Builder#copyOf(GetDirectoryObjectInfosByIdsResult) copyOf(GetDirectoryObjectInfosByIdsResult)}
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
    public static Builder copyOf(final GetDirectoryObjectInfosByIdsResult source) {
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

      // Null is rejected. An empty store is accepted and gives default values.
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // The Optional is forwarded as is, so only a present value replaces the empty default.
      final PbOptional<String> tokenResultError = store.getValue(Values.TOKEN_RESULT_ERROR.getAddress());
      if (tokenResultError.isPresent()) {
        builder.setTokenResultError(tokenResultError);
      }

      final PbOptional<PbStore> groupResultErrorStore = store.getStore(Stores.GROUP_RESULT_ERROR.getAddress());
      if (groupResultErrorStore.isPresent()) {
        // Missing keys inside the nested error store fall back to empty strings in
        // GraphApiRequestError.restore.
        builder.setGroupResultError(GraphApiRequestError.restore(groupResultErrorStore.get()));
      }

      final PbOptional<PbStore> roleResultErrorStore = store.getStore(Stores.ROLE_RESULT_ERROR.getAddress());
      if (roleResultErrorStore.isPresent()) {
        builder.setRoleResultError(GraphApiRequestError.restore(roleResultErrorStore.get()));
      }

      final PbOptional<PbStore> resultMapStore = store.getStore(Stores.RESULT_MAP.getAddress());
      if (resultMapStore.isPresent()) {
        // If the key is absent, resultMap stays the empty instance rather than null.
        builder.setResultMap(AadDirectoryObjectIdToAadDirectoryObjectInfoMap.restore(resultMapStore
            .get()));
      }

      return builder;
    }

    private PbOptional<String> tokenResultError;
    private PbOptional<GraphApiRequestError> groupResultError;
    private PbOptional<GraphApiRequestError> roleResultError;
    /**
     * Always set and never optional. It is the empty instance when no ids were resolved.
     */
    private AadDirectoryObjectIdToAadDirectoryObjectInfoMap resultMap;

    /**
     * Defaults match what store() leaves out, so restore(store()) gives an equal instance.
     */
    private Builder() {
      tokenResultError = PbOptional.empty();
      groupResultError = PbOptional.empty();
      roleResultError = PbOptional.empty();
      resultMap = AadDirectoryObjectIdToAadDirectoryObjectInfoMap.getEmptyInstance();
    }

    /**
     * The source's references are taken over directly without copying. Setters on this builder
     * rebind only its own fields.
     */
    private Builder(final GetDirectoryObjectInfosByIdsResult source) {
      PbArguments.checkNotNull(source, "source");

      this.tokenResultError = source.tokenResultError;
      this.groupResultError = source.groupResultError;
      this.roleResultError = source.roleResultError;
      this.resultMap = source.resultMap;
    }

    /**
     * Returns the <code>tokenResultError</code> of this builder instance.
     * <p>
     * 
     * @return the <code>tokenResultError</code> of this builder instance
     */
    public PbOptional<String> getTokenResultError() {
      return tokenResultError;
    }

    /**
     * Sets the <code>tokenResultError</code> of this builder instance.
     * <p>
     * 
     * @param tokenResultError the value of the <code>tokenResultError</code>
     * @return this (modified) builder instance for chaining
     */
    public Builder setTokenResultError(final PbOptional<String> tokenResultError) {
      // Pass Optional.empty() to clear the error. Null is rejected.
      PbArguments.checkNotNull(tokenResultError, "tokenResultError");
      this.tokenResultError = tokenResultError;
      return this;
    }

    /**
     * Sets the <code>tokenResultError</code> of this builder instance.
     * <p>
     * 
     * This is a convenience method equivalent to
     * <code>{@link #setTokenResultError(Optional) setTokenResultError(Optional.of(tokenResultError))}</code>
     * .
     * <p>
     * 
     * This method is provided to avoid the invocation of {@link Optional#of(Object)} by the client.
     * <p>
     * 
     * @param tokenResultError the value of the <code>tokenResultError</code>
     * @return this (modified) builder instance for chaining
     */
    public Builder setTokenResultError(final String tokenResultError) {
      // A null string goes straight to Optional.of. The null check of the Optional overload is
      // never reached with it.
      return setTokenResultError(PbOptional.of(tokenResultError));
    }

    /**
     * Returns the <code>groupResultError</code> of this builder instance.
     * <p>
     * 
     * @return the <code>groupResultError</code> of this builder instance
     */
    public PbOptional<GraphApiRequestError> getGroupResultError() {
      return groupResultError;
    }

    /**
     * Sets the <code>groupResultError</code> of this builder instance.
     * <p>
     * 
     * @param groupResultError the value of the <code>groupResultError</code>
     * @return this (modified) builder instance for chaining
     */
    public Builder setGroupResultError(final PbOptional<GraphApiRequestError> groupResultError) {
      PbArguments.checkNotNull(groupResultError, "groupResultError");
      this.groupResultError = groupResultError;
      return this;
    }

    /**
     * Sets the <code>groupResultError</code> of this builder instance.
     * <p>
     * 
     * This is a convenience method equivalent to
     * <code>{@link #setGroupResultError(Optional) setGroupResultError(Optional.of(groupResultError))}</code>
     * .
     * <p>
     * 
     * This method is provided to avoid the invocation of {@link Optional#of(Object)} by the client.
     * <p>
     * 
     * @param groupResultError the value of the <code>groupResultError</code>
     * @return this (modified) builder instance for chaining
     */
    public Builder setGroupResultError(final GraphApiRequestError groupResultError) {
      return setGroupResultError(PbOptional.of(groupResultError));
    }

    /**
     * Returns the <code>roleResultError</code> of this builder instance.
     * <p>
     * 
     * @return the <code>roleResultError</code> of this builder instance
     */
    public PbOptional<GraphApiRequestError> getRoleResultError() {
      return roleResultError;
    }

    /**
     * Sets the <code>roleResultError</code> of this builder instance.
     * <p>
     * 
     * @param roleResultError the value of the <code>roleResultError</code>
     * @return this (modified) builder instance for chaining
     */
    public Builder setRoleResultError(final PbOptional<GraphApiRequestError> roleResultError) {
      PbArguments.checkNotNull(roleResultError, "roleResultError");
      this.roleResultError = roleResultError;
      return this;
    }

    /**
     * Sets the <code>roleResultError</code> of this builder instance.
     * <p>
     * 
     * This is a convenience method equivalent to
     * <code>{@link #setRoleResultError(Optional) setRoleResultError(Optional.of(roleResultError))}</code>
     * .
     * <p>
     * 
     * This method is provided to avoid the invocation of {@link Optional#of(Object)} by the client.
     * <p>
     * 
     * @param roleResultError the value of the <code>roleResultError</code>
     * @return this (modified) builder instance for chaining
     */
    public Builder setRoleResultError(final GraphApiRequestError roleResultError) {
      return setRoleResultError(PbOptional.of(roleResultError));
    }

    /**
     * Returns the <code>resultMap</code> of this builder instance.
     * <p>
     * 
     * @return the <code>resultMap</code> of this builder instance
     */
    public AadDirectoryObjectIdToAadDirectoryObjectInfoMap getResultMap() {
      return resultMap;
    }

    /**
     * Sets the <code>resultMap</code> of this builder instance.
     * <p>
     * 
     * @param resultMap the value of the <code>resultMap</code>
     * @return this (modified) builder instance for chaining
     */
    public Builder setResultMap(final AadDirectoryObjectIdToAadDirectoryObjectInfoMap resultMap) {
      // The map has no Optional form. Null is rejected, so "no results" must be the empty
      // instance.
      PbArguments.checkNotNull(resultMap, "resultMap");
      this.resultMap = resultMap;
      return this;
    }

    /**
     * Returns a newly created <code>GetDirectoryObjectInfosByIdsResult</code> instance with the
     * contents (values) of this builder instance.
     * <p>
     * 
     * @return a newly created <code>GetDirectoryObjectInfosByIdsResult</code> instance with the
     *         contents (values) of this builder instance
     */
    public GetDirectoryObjectInfosByIdsResult build() {
      // Each call creates a new instance. Later setter calls do not change instances already
      // built.
      return new GetDirectoryObjectInfosByIdsResult(this);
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
      // This goes through a built instance, so the output always matches build().store().
      return build().store();
    }

    @Override
    public int hashCode() {
      // Follows the current contents and changes with every setter call. Avoid keeping a builder
      // in hash-based collections while modifying it.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      // A builder only equals another builder, never a built GetDirectoryObjectInfosByIdsResult
      // with the same values.
      if (!(obj instanceof GetDirectoryObjectInfosByIdsResult.Builder)) {
        return false;
      }

      final GetDirectoryObjectInfosByIdsResult.Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      // Builds a throwaway instance on each call.
      return build().toString();
    }

  }

  private final PbOptional<String> tokenResultError;
  private final PbOptional<GraphApiRequestError> groupResultError;
  private final PbOptional<GraphApiRequestError> roleResultError;
  private final AadDirectoryObjectIdToAadDirectoryObjectInfoMap resultMap;

  /**
   * 0 means not yet computed. It is set lazily by hashCode(), so the field is not final.
   */
  private int hash;

  /**
   * Only the builder calls this, and its setters already rejected nulls.
   */
  private GetDirectoryObjectInfosByIdsResult(final Builder builder) {

    PbArguments.checkNotNull(builder, "builder");

    // Copy all properties from the builder
    this.tokenResultError = builder.tokenResultError;
    this.groupResultError = builder.groupResultError;
    this.roleResultError = builder.roleResultError;
    this.resultMap = builder.resultMap;
  }

  /**
   * Returns the <code>tokenResultError</code> property of this instance.
   * <p>
   * If present, this field contains the error that occurred while trying to retrieve a token.
   * <p>
   * 
   * @return the <code>tokenResultError</code> property of this instance
   */
  public PbOptional<String> getTokenResultError() {
    return tokenResultError;
  }

  /**
   * Returns the <code>groupResultError</code> property of this instance.
   * <p>
   * If present, this field contains the error from groups requests.
   * <p>
   * 
   * @return the <code>groupResultError</code> property of this instance
   */
  public PbOptional<GraphApiRequestError> getGroupResultError() {
    return groupResultError;
  }

  /**
   * Returns the <code>roleResultError</code> property of this instance.
   * <p>
   * If present, this field contains the error from roles requests.
   * <p>
   * 
   * @return the <code>roleResultError</code> property of this instance
   */
  public PbOptional<GraphApiRequestError> getRoleResultError() {
    return roleResultError;
  }

  /**
   * Returns the <code>resultMap</code> property of this instance.
   * <p>
   * This map contains all results
   * <p>
   * 
   * @return the <code>resultMap</code> property of this instance
   */
  public AadDirectoryObjectIdToAadDirectoryObjectInfoMap getResultMap() {
    return resultMap;
  }

  /**
   * Returns the {@link Store store} of this instance.
   * <p>
   * 
   * @return the <code>Store</code> of this instance
   */
  public PbStore store() {
    // A fresh store is built on every call. toString() relies on this as well.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // An empty Optional writes no key, and restore() reads the missing key back as empty.
    if (this.tokenResultError.isPresent()) {
      storeBuilder.setValue(Values.TOKEN_RESULT_ERROR.getAddress(), this.tokenResultError.get());
    }

    if (this.groupResultError.isPresent()) {
      storeBuilder.setStore(Stores.GROUP_RESULT_ERROR.getAddress(),
          this.groupResultError.get().store());
    }

    if (this.roleResultError.isPresent()) {
      storeBuilder.setStore(Stores.ROLE_RESULT_ERROR.getAddress(),
          this.roleResultError.get().store());
    }

    // The map is always written, even when empty.
    storeBuilder.setStore(Stores.RESULT_MAP.getAddress(), this.resultMap.store());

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
    // Reads the cache once into a local. The fields are final, so racing threads compute the same
    // value.
    int result = hash;
    // A true hash of 0 cannot be cached and is recomputed on each call. The result is still
    // correct.
    if (result == 0) {

      // 31-multiplier combination: ((((31 + a) * 31 + b) * 31 + c) * 31 + d) over the four field
      // hashes, with int overflow wrapping.
      final int prime = 31;

      result = 1;
      result = prime * result + this.tokenResultError.hashCode();
      result = prime * result + this.groupResultError.hashCode();
      result = prime * result + this.roleResultError.hashCode();
      result = prime * result + this.resultMap.hashCode();

      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof GetDirectoryObjectInfosByIdsResult)) {
      return false;
    }

    final GetDirectoryObjectInfosByIdsResult other = (GetDirectoryObjectInfosByIdsResult) obj;

    // Used only when both hashes are cached. Different hashes prove the objects differ without
    // comparing fields.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    // No field can be null, so equals is called without null checks.
    if (!this.tokenResultError.equals(other.tokenResultError)) {
      return false;
    }
    if (!this.groupResultError.equals(other.groupResultError)) {
      return false;
    }
    if (!this.roleResultError.equals(other.roleResultError)) {
      return false;
    }
    if (!this.resultMap.equals(other.resultMap)) {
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
    // Text comes from the store form. Absent optionals leave no key in it.
    return store().toString();
  }

}
