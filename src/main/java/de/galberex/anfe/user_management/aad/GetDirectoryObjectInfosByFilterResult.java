package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * An instance of this immutable class contains the result of getting directory object infos by
 * filter.
 * 
 */
public final class GetDirectoryObjectInfosByFilterResult {

  /**
   * Built from an empty builder, so every Optional is empty and the list is the empty instance.
   * getDefaultInstance() hands out this one shared object.
   */
  private static final GetDirectoryObjectInfosByFilterResult DEFAULT_INSTANCE =
      new GetDirectoryObjectInfosByFilterResult(Builder.newInstance());

  /**
   * Returns the default instance of this class.
   * <p>
   * 
   * @return the default instance of this class
   */
  public static GetDirectoryObjectInfosByFilterResult getDefaultInstance() {
    // The instance is immutable, so all callers can share it. Note that its cached hash is written
    // lazily on first use.
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores a previously stored instance of this class.
   * <p>
   * 
   * @param store the store
   * @return an instance of this class
   */
  public static GetDirectoryObjectInfosByFilterResult restore(final PbStore store) {
    // Keys missing from the store keep the builder defaults. An empty store therefore yields an
    // instance equal to the default instance.
    return Builder.restore(store).build();
  }

  /**
   * Plain string entries of the store. The address strings are the persisted keys, so renaming one
   * makes previously stored data unreadable under the new key.
   */
  private enum Values implements PbStoreField {

    TOKEN_RESULT_ERROR("tokenResultError");

    private final PbStoreAddress address;

    private Values(final String address) {
      // Rejects a null key while the enum constant is being initialised, so a bad constant fails
      // at class load.
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Entries that hold a nested store rather than a single value. The address strings are persisted
   * keys, so they must stay stable.
   */
  private enum Stores implements PbStoreField {

    GROUP_RESULT_ERROR("groupResultError"), //
    ROLE_RESULT_ERROR("roleResultError"), //
    RESULT_LIST("resultList");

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
   * This is the builder class for <code>GetDirectoryObjectInfosByFilterResult</code>.
   * <p>
   * 
   * To create a new instance an empty builder can be created:
   * <ul>
   * <li> {@link Builder#newInstance() newInstance()}
   * </ul>
   * To create a new instance from an existing <code>GetDirectoryObjectInfosByFilterResult</code>
   * instance:
   * <ul>
   * <li> {@link GetDirectoryObjectInfosByFilterResult#newBuilder() newBuilder()}
   * <li> {@link Builder#copyOf(GetDirectoryObjectInfosByFilterResult) copyOf(GetDirectoryObjectInfosByFilterResult)}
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
    public static Builder copyOf(final GetDirectoryObjectInfosByFilterResult source) {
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

      // Null is rejected up front. An empty store is accepted and produces default values.
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // The Optional from the store is passed on as is. This is why only a present value replaces
      // the empty default.
      final PbOptional<String> tokenResultError = store.getValue(Values.TOKEN_RESULT_ERROR.getAddress());
      if (tokenResultError.isPresent()) {
        builder.setTokenResultError(tokenResultError);
      }

      final PbOptional<PbStore> groupResultErrorStore = store.getStore(Stores.GROUP_RESULT_ERROR.getAddress());
      if (groupResultErrorStore.isPresent()) {
        // A nested error store is turned back into an object through GraphApiRequestError.restore.
        // Any keys missing inside it fall back to empty strings there.
        builder.setGroupResultError(GraphApiRequestError.restore(groupResultErrorStore.get()));
      }

      final PbOptional<PbStore> roleResultErrorStore = store.getStore(Stores.ROLE_RESULT_ERROR.getAddress());
      if (roleResultErrorStore.isPresent()) {
        builder.setRoleResultError(GraphApiRequestError.restore(roleResultErrorStore.get()));
      }

      final PbOptional<PbStore> resultListStore = store.getStore(Stores.RESULT_LIST.getAddress());
      if (resultListStore.isPresent()) {
        // If the key is absent, resultList stays the empty instance rather than null. The getters
        // therefore never return null.
        builder.setResultList(AadDirectoryObjectInfoList.restore(resultListStore.get()));
      }

      return builder;
    }

    private PbOptional<String> tokenResultError;
    private PbOptional<GraphApiRequestError> groupResultError;
    private PbOptional<GraphApiRequestError> roleResultError;
    /**
     * Unlike the error fields, this is not optional. It is always set, and is the empty instance
     * when nothing was found.
     */
    private AadDirectoryObjectInfoList resultList;

    /**
     * Defaults match what store() omits, so restore(store()) round-trips to an equal instance.
     */
    private Builder() {
      tokenResultError = PbOptional.empty();
      groupResultError = PbOptional.empty();
      roleResultError = PbOptional.empty();
      resultList = AadDirectoryObjectInfoList.getEmptyInstance();
    }

    /**
     * The source's references are taken over directly and no copy is made here. The new builder
     * starts from the same values, and later setter calls only rebind this builder's fields.
     */
    private Builder(final GetDirectoryObjectInfosByFilterResult source) {
      PbArguments.checkNotNull(source, "source");

      this.tokenResultError = source.tokenResultError;
      this.groupResultError = source.groupResultError;
      this.roleResultError = source.roleResultError;
      this.resultList = source.resultList;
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
      // Callers clear the error by passing Optional.empty(), never null. A null here is rejected
      // by the check.
      PbArguments.checkNotNull(tokenResultError, "tokenResultError");
      this.tokenResultError = tokenResultError;
      return this;
    }

    /**
     * Sets the <code>tokenResultError</code> of this builder instance.
     * <p>
     * 
     * This is a convenience method equivalent to
     * <code>{@link #setTokenResultError(Optional) setTokenResultError(Optional.of(tokenResultError))}</code>.
     * <p>
     * 
     * This method is provided to avoid the invocation of {@link Optional#of(Object)} by the client.
     * <p>
     * 
     * @param tokenResultError the value of the <code>tokenResultError</code>
     * @return this (modified) builder instance for chaining
     */
    public Builder setTokenResultError(final String tokenResultError) {
      // A null string is passed to Optional.of as is. Whatever that does with null decides the
      // outcome; the Optional overload's check never sees it.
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
     * <code>{@link #setGroupResultError(Optional) setGroupResultError(Optional.of(groupResultError))}</code>.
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
     * Returns the <code>resultList</code> of this builder instance.
     * <p>
     * 
     * @return the <code>resultList</code> of this builder instance
     */
    public AadDirectoryObjectInfoList getResultList() {
      return resultList;
    }

    /**
     * Sets the <code>resultList</code> of this builder instance.
     * <p>
     * 
     * @param resultList the value of the <code>resultList</code>
     * @return this (modified) builder instance for chaining
     */
    public Builder setResultList(final AadDirectoryObjectInfoList resultList) {
      // There is no Optional form for the list. Passing null is rejected, so "no results" must be
      // the empty instance.
      PbArguments.checkNotNull(resultList, "resultList");
      this.resultList = resultList;
      return this;
    }

    /**
     * Returns a newly created <code>GetDirectoryObjectInfosByFilterResult</code> instance with the
     * contents (values) of this builder instance.
     * <p>
     * 
     * @return a newly created <code>GetDirectoryObjectInfosByFilterResult</code> instance with the
     *         contents (values) of this builder instance
     */
    public GetDirectoryObjectInfosByFilterResult build() {
      // Each call creates a new instance. Later setter calls on this builder do not affect
      // instances already built.
      return new GetDirectoryObjectInfosByFilterResult(this);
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
      // The builder has no store logic of its own. It goes through a built instance, so the output
      // always matches build().store().
      return build().store();
    }

    @Override
    public int hashCode() {
      // This is computed from the current contents, so it changes whenever a setter is called. Do
      // not keep a builder in a hash-based collection while still modifying it.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      // A builder only equals another builder. It is never equal to a built
      // GetDirectoryObjectInfosByFilterResult, even one with the same values.
      if (!(obj instanceof GetDirectoryObjectInfosByFilterResult.Builder)) {
        return false;
      }

      final GetDirectoryObjectInfosByFilterResult.Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      // This builds a throwaway instance on every call and prints its store form.
      return build().toString();
    }

  }

  private final PbOptional<String> tokenResultError;
  private final PbOptional<GraphApiRequestError> groupResultError;
  private final PbOptional<GraphApiRequestError> roleResultError;
  private final AadDirectoryObjectInfoList resultList;

  /**
   * A value of 0 means not yet computed. It is filled lazily by hashCode(), which is why this
   * field cannot be final.
   */
  private int hash;

  /**
   * Only the builder calls this. The builder's setters already rejected nulls, so no field can be
   * null afterwards.
   */
  private GetDirectoryObjectInfosByFilterResult(final Builder builder) {

    PbArguments.checkNotNull(builder, "builder");

    // Copy all properties from the builder
    this.tokenResultError = builder.tokenResultError;
    this.groupResultError = builder.groupResultError;
    this.roleResultError = builder.roleResultError;
    this.resultList = builder.resultList;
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
   * Returns the <code>resultList</code> property of this instance.
   * <p>
   * This list contains all results
   * <p>
   * 
   * @return the <code>resultList</code> property of this instance
   */
  public AadDirectoryObjectInfoList getResultList() {
    return resultList;
  }

  /**
   * Returns the {@link Store store} of this instance.
   * <p>
   * 
   * @return the <code>Store</code> of this instance
   */
  public PbStore store() {
    // Each call builds a new store. Nothing is cached, so toString() and Builder.store() pay this
    // cost every time.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // An empty Optional writes no key at all. restore() reads the missing key back as empty, which
    // keeps the round trip consistent.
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

    // The list is written unconditionally, even when empty. Stored data from this method therefore
    // always contains resultList.
    storeBuilder.setStore(Stores.RESULT_LIST.getAddress(), this.resultList.store());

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
    // Reading the field once into a local keeps the check and the return consistent. The fields
    // are final, so recomputing in parallel threads gives the same value and the race does no
    // harm.
    int result = hash;
    // A real hash that happens to be 0 is indistinguishable from "not computed". In that case it
    // is recomputed on every call, which is still correct.
    if (result == 0) {

      // Standard 31-multiplier combination. For example, with field hashes a, b, c, d the result
      // is ((((31 + a) * 31 + b) * 31 + c) * 31 + d), with int overflow wrapping silently.
      final int prime = 31;

      result = 1;
      result = prime * result + this.tokenResultError.hashCode();
      result = prime * result + this.groupResultError.hashCode();
      result = prime * result + this.roleResultError.hashCode();
      result = prime * result + this.resultList.hashCode();

      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof GetDirectoryObjectInfosByFilterResult)) {
      return false;
    }

    final GetDirectoryObjectInfosByFilterResult other = (GetDirectoryObjectInfosByFilterResult) obj;

    // This shortcut is used only when both hashes are already cached. Equal objects always have
    // equal hashes, so differing cached hashes prove inequality without comparing fields.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    // Every field is non-null by construction, so equals can be called directly without null
    // checks.
    if (!this.tokenResultError.equals(other.tokenResultError)) {
      return false;
    }
    if (!this.groupResultError.equals(other.groupResultError)) {
      return false;
    }
    if (!this.roleResultError.equals(other.roleResultError)) {
      return false;
    }
    if (!this.resultList.equals(other.resultList)) {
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
    // The text form is the store's representation. Keys for absent optionals do not appear in it.
    return store().toString();
  }

}
