package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Options for page "SipInterconnection".
 *
 */
public final class SipInterconnectionPageOptions {

  /**
   * Get default instance.
   *
   *
   * @return Default instance.
   */
  public static SipInterconnectionPageOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restore instance from store.
   *
   * <p>If not present in {@code store}, value from default instance is used.
   *
   * @param store Store.
   * @return Instance.
   */
  public static SipInterconnectionPageOptions restore(final Store store) {
    return Builder.restore(store).build();
  }

  /**
   * Constructor.
   *
   * @param builder Builder.
   */
  private SipInterconnectionPageOptions(final Builder builder) {
    Arguments.checkNotNull(builder, "builder");
    this.type = builder.type;
  }

  /**
   * Get {@code type}.
   *
   * @return Value of {@code type}.
   */
  public Optional<SipInterconnectionType> getType() {
    return this.type;
  }

  /**
   * Store instance.
   *
   * @return {@link Store}.
   */
  public Store store() {
    Store.Builder _storeBuilder = Store.Builder.newInstance();
    // An absent type writes nothing, so restore falls back to the builder default of empty. A
    // round trip through store and restore therefore keeps empty as empty.
    if (this.type.isPresent()) {
      _storeBuilder.setValue(Values.TYPE.getAddress(), this.type.get());
    }

    return _storeBuilder.build();
  }

  /**
   * Create new {@link Builder} and populate it with values from this instance.
   *
   * @return {@link Builder}.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Hash code.
   *
   * @see java.lang.Object#hashCode
   */
  @Override
  public int hashCode() {
    // The hash is computed lazily and cached in a non-final field. A race between threads only
    // recomputes the same value, because the only field is final. A result of exactly zero is
    // never cached and is recomputed on each call.
    int _hash = this.hash;
    if (_hash == 0) {
      final int _prime = 31;
      _hash = 1;
      // Starting from 1 with prime 31 folds the single field in as 31 + type.hashCode(). For
      // example, an empty type whose hashCode is 0 gives 31.
      _hash = (_prime * _hash) + this.type.hashCode();

      this.hash = _hash;
    }

    return _hash;
  }

  /**
   * Equals.
   *
   * @see java.lang.Object#equals
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof SipInterconnectionPageOptions)) {
      return false;
    }

    SipInterconnectionPageOptions _other = (SipInterconnectionPageOptions) obj;
    // A cached hash of zero means "not yet computed", so the shortcut only applies once both sides
    // have computed theirs. Differing cached hashes prove inequality without comparing fields.
    if ((this.hash != 0) && (_other.hash != 0) && (this.hash != _other.hash)) {
      return false;
    }

    if (!this.type.equals(_other.type)) {
      return false;
    }

    return true;
  }

  /**
   * To string.
   *
   *
   * @see java.lang.Object#toString
   */
  @Override
  public String toString() {
    // The text form is the stored form, so two instances with equal stores print the same.
    return this.store().toString();
  }

  /**
   * {@link SipInterconnectionPageOptions} builder.
   *
   */
  public static final class Builder {

    /**
     * Create new instance.
     *
     * @return Instance.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Create new instance and populate it with values from instance {@code source}.
     *
     * @param source
     *          Source. Values are used in order to populate new instance.
     * @return Instance.
     */
    public static Builder copyOf(final SipInterconnectionPageOptions source) {
      return new Builder(source);
    }

    /**
     * Restore builder from store.
     *
     * <p>If not present in {@code store}, value from
     * {@link SipInterconnectionPageOptions#DEFAULT_INSTANCE} is used.
     *
     * @param store Store.
     * @return Builder.
     */
    public static Builder restore(final Store store) {
      Arguments.checkNotNull(store, "store");

      Builder _builder = newInstance();

      // A missing key, or a value that fromString cannot turn into a type, leaves the builder at
      // its default of empty instead of failing.
      Optional<SipInterconnectionType> _type =
          SipInterconnectionType.fromString(store.getValue(Values.TYPE.getAddress()));
      if (_type.isPresent()) {
        _builder.setType(_type);
      }

      return _builder;
    }

    /**
     * Interconnection type.
     *
     */
    private Optional<SipInterconnectionType> type = Optional.empty();

    /**
     * Constructor.
     */
    private Builder() {}

    /**
     * Constructor.
     *
     * @param source
     *          Source. Values are used in order to populate new instance.
     */
    private Builder(final SipInterconnectionPageOptions source) {
      Arguments.checkNotNull(source, "source");

      this.type = source.type;
    }

    /**
     * Get {@code type}.
     *
     * @return Value of {@code type}.
     */
    public Optional<SipInterconnectionType> getType() {
      return this.type;
    }

    /**
     * Set {@code type}.
     *
     * @param type
     *          Value to set.
     * @return This instance.
     */
    public Builder setType(final Optional<SipInterconnectionType> type) {
      Arguments.checkNotNull(type, "type");

      this.type = type;
      return this;
    }

    /**
     * Set {@code type}.
     *
     * @param type
     *          Value to set.
     * @return This instance.
     */
    public Builder setType(final SipInterconnectionType type) {
      // Passing null here reaches Optional.of, which rejects it before the null check in the
      // Optional overload runs.
      return this.setType(Optional.of(type));
    }

    /**
     * Build instance. Does not change state of this builder.
     *
     * @return An instance of {@link SipInterconnectionPageOptions}.
     */
    public SipInterconnectionPageOptions build() {
      return new SipInterconnectionPageOptions(this);
    }

    /**
     * Store {@link SipInterconnectionPageOptions} instance.
     *
     * @return {@link Store}.
     */
    public Store store() {
      return this.build().store();
    }

    /**
     * Hash code.
     *
     * @see java.lang.Object#hashCode
     */
    @Override
    public int hashCode() {
      // Builder hashing and equality build a throwaway instance each call. This keeps them
      // consistent with the built value, but the results change whenever a setter is called.
      return this.build().hashCode();
    }

    /**
     * Equals.
     *
     * @see java.lang.Object#equals
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      final Builder _other = (Builder) obj;
      return this.build().equals(_other.build());
    }

    /**
     * To string.
     *
     *
     * @see java.lang.Object#toString
     */
    @Override
    public String toString() {
      return this.build().toString();
    }

  }

  /**
   * Values.
   *
   */
  private static enum Values implements StoreField {

    /**
     * Interconnection type.
     *
     */
    TYPE("type");

    private final StoreAddress address;

    /**
     * Constructor.
     *
     * @param address
     *          Address.
     */
    private Values(final String address) {
      Arguments.checkNotNull(address, "address");

      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return this.address;
    }

  }

  /**
   * Default instance.
   */
  private static final SipInterconnectionPageOptions DEFAULT_INSTANCE =
      new SipInterconnectionPageOptions(Builder.newInstance());

  /**
   * Interconnection type.
   *
   */
  private final Optional<SipInterconnectionType> type;

  /**
   * Zero means not yet computed.
   */
  private int hash;

}
