package de.galberex.anfe.node_wizard.pages;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.match.TelMatch;

/**
 * Options for page "SipRegistrar".
 *
 */
public final class SipRegistrarPageOptions {

  /**
   * Get default instance.
   *
   *
   * @return Default instance.
   */
  public static SipRegistrarPageOptions getDefaultInstance() {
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
  public static SipRegistrarPageOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Constructor.
   *
   * @param builder Builder.
   */
  private SipRegistrarPageOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.userAddressMatch = builder.userAddressMatch;
    this.visible = builder.visible;
  }

  /**
   * Get {@code userAddressMatch}.
   *
   * @return Value of {@code userAddressMatch}.
   */
  public TelMatch getUserAddressMatch() {
    return this.userAddressMatch;
  }

  public boolean isVisible() {
    return this.visible;
  }

  /**
   * Store instance.
   *
   * @return {@link Store}.
   */
  public PbStore store() {
    PbStore.Builder _storeBuilder = PbStore.Builder.newInstance();
    _storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
    // The match is always written as a nested store, even when it is the match-always default.
    // Restore then reads it back instead of relying on the default.
    _storeBuilder.setStore(Stores.USER_ADDRESS_MATCH.getAddress(), this.userAddressMatch.store());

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
    // Lazy cache over the single final field. A hash of exactly zero is recomputed each time.
    int _hash = this.hash;
    if (_hash == 0) {
      final int _prime = 31;
      _hash = 1;
      _hash = _prime * _hash + (this.visible ? 1231 : 1237);
      _hash = (_prime * _hash) + this.userAddressMatch.hashCode();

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

    if (!(obj instanceof SipRegistrarPageOptions)) {
      return false;
    }

    SipRegistrarPageOptions _other = (SipRegistrarPageOptions) obj;
    if (this.visible != _other.visible) {
      return false;
    }
    // Cached hashes are compared only when both are non-zero, because zero marks "not computed".
    if ((this.hash != 0) && (_other.hash != 0) && (this.hash != _other.hash)) {
      return false;
    }

    if (!this.userAddressMatch.equals(_other.userAddressMatch)) {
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
    return this.store().toString();
  }

  /**
   * {@link SipRegistrarPageOptions} builder.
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
    public static Builder copyOf(final SipRegistrarPageOptions source) {
      return new Builder(source);
    }

    /**
     * Restore builder from store.
     *
     * <p>If not present in {@code store}, value from
     * {@link SipRegistrarPageOptions#DEFAULT_INSTANCE} is used.
     *
     * @param store Store.
     * @return Builder.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder _builder = newInstance();
      final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
      if (visible.isPresent()) {
        _builder.setVisible(visible.get());
      }

      // An absent sub-store leaves the match-always default in place, so every restored instance
      // has a non-null match.
      PbOptional<PbStore> _userAddressMatch = store.getStore(Stores.USER_ADDRESS_MATCH.getAddress());
      if (_userAddressMatch.isPresent()) {
        _builder.setUserAddressMatch(TelMatch.restore(_userAddressMatch.get()));
      }

      return _builder;
    }

    /**
     * User address match.
     */
    private TelMatch userAddressMatch = TelMatch.getMatchAlwaysInstance();
    private boolean visible = true;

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
    private Builder(final SipRegistrarPageOptions source) {
      PbArguments.checkNotNull(source, "source");

      this.userAddressMatch = source.userAddressMatch;
      this.visible = source.visible;
    }

    /**
     * Get {@code userAddressMatch}.
     *
     * @return Value of {@code userAddressMatch}.
     */
    public TelMatch getUserAddressMatch() {
      return this.userAddressMatch;
    }

    /**
     * Set {@code userAddressMatch}.
     *
     * @param userAddressMatch
     *          Value to set.
     * @return This instance.
     */
    public Builder setUserAddressMatch(final TelMatch userAddressMatch) {
      PbArguments.checkNotNull(userAddressMatch, "userAddressMatch");

      this.userAddressMatch = userAddressMatch;
      return this;
    }

    public boolean isVisible() {
      return this.visible;
    }

    public Builder setVisible(final boolean visible) {
      this.visible = visible;
      return this;
    }

    /**
     * Build instance. Does not change state of this builder.
     *
     * @return An instance of {@link SipRegistrarPageOptions}.
     */
    public SipRegistrarPageOptions build() {
      return new SipRegistrarPageOptions(this);
    }

    /**
     * Store {@link SipRegistrarPageOptions} instance.
     *
     * @return {@link Store}.
     */
    public PbStore store() {
      return this.build().store();
    }

    /**
     * Hash code.
     *
     * @see java.lang.Object#hashCode
     */
    @Override
    public int hashCode() {
      // Built afresh on each call, so this result tracks later setter calls on the builder.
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

  private static enum Values implements PbStoreField {

    VISIBLE("visible");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Stores.
   *
   */
  private static enum Stores implements PbStoreField {

    /**
     * User address match.
     */
    USER_ADDRESS_MATCH("userAddressMatch");

    private final PbStoreAddress address;

    /**
     * Constructor.
     *
     * @param address
     *          Address.
     */
    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

  /**
   * Default instance.
   */
  private static final SipRegistrarPageOptions DEFAULT_INSTANCE =
      new SipRegistrarPageOptions(Builder.newInstance());

  /**
   * User address match.
   */
  private final TelMatch userAddressMatch;
  private final boolean visible;

  /**
   * Zero means not yet computed.
   */
  private int hash;

}
