package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.sipbn.SipbnScheme;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipbn.SipbnSipIriUser;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Options for page "SipRegistration".
 *
 */
public final class SipRegistrationPageOptions {

  /**
   * Get default instance.
   *
   *
   * @return Default instance.
   */
  public static SipRegistrationPageOptions getDefaultInstance() {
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
  public static SipRegistrationPageOptions restore(final Store store) {
    return Builder.restore(store).build();
  }

  /**
   * Constructor.
   *
   * @param builder Builder.
   */
  private SipRegistrationPageOptions(final Builder builder) {
    Arguments.checkNotNull(builder, "builder");
    this.registrarIri = builder.registrarIri;
    this.aorUserInfo = builder.aorUserInfo;
    this.aorHost = builder.aorHost;
  }

  /**
   * Get {@code registrarIri}.
   *
   * @return Value of {@code registrarIri}.
   */
  public Optional<SipsnIri> getRegistrarIri() {
    return this.registrarIri;
  }

  /**
   * Get SIP IRI of AOR, built from {@code aorHost} and {@code aorUserInfo}.
   *
   * @return IRI of AOR, or empty if {@code aorHost} is not present.
   */
  public Optional<SipsnIri> getAorIri() {
    // The AOR IRI is derived on each call rather than stored. It needs a host; an empty
    // aorUserInfo is still passed to SipbnSipIriUser.fromString. The host and user are combined
    // under the SIP scheme and encoded to an IRI.
    if (this.aorHost.isPresent()) {
      return Optional.of(SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, this.aorHost.get())
          .setUser(SipbnSipIriUser.fromString(this.aorUserInfo)).encodeToIri());
    }

    return Optional.empty();
  }

  /**
   * Get {@code aorUserInfo}.
   *
   * @return Value of {@code aorUserInfo}.
   */
  public String getAorUserInfo() {
    return this.aorUserInfo;
  }

  /**
   * Get {@code aorHost}.
   *
   * @return Value of {@code aorHost}.
   */
  public Optional<SipsnHost> getAorHost() {
    return this.aorHost;
  }

  /**
   * Store instance.
   *
   * @return {@link Store}.
   */
  public Store store() {
    Store.Builder _storeBuilder = Store.Builder.newInstance();
    if (this.registrarIri.isPresent()) {
      _storeBuilder.setValue(Values.REGISTRAR_IRI.getAddress(), this.registrarIri.get());
    }

    // An empty user-info is not written. Restore then leaves the default "", so empty round-trips
    // to empty.
    if (!this.aorUserInfo.isEmpty()) {
      _storeBuilder.setValue(Values.AOR_USER_INFO.getAddress(), this.aorUserInfo);
    }

    // An absent host is not written, so restore leaves it empty and getAorIri returns empty.
    if (this.aorHost.isPresent()) {
      _storeBuilder.setValue(Values.AOR_HOST.getAddress(), this.aorHost.get());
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
    // Lazy cache over the three stored fields; the derived AOR IRI is not hashed separately since
    // it follows from them. A result of zero is recomputed each call.
    int _hash = this.hash;
    if (_hash == 0) {
      final int _prime = 31;
      _hash = 1;
      _hash = (_prime * _hash) + this.registrarIri.hashCode();
      _hash = (_prime * _hash) + this.aorUserInfo.hashCode();
      _hash = (_prime * _hash) + this.aorHost.hashCode();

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

    if (!(obj instanceof SipRegistrationPageOptions)) {
      return false;
    }

    SipRegistrationPageOptions _other = (SipRegistrationPageOptions) obj;
    // The cached hashes shortcut inequality only when both have been computed, that is, both are
    // non-zero.
    if ((this.hash != 0) && (_other.hash != 0) && (this.hash != _other.hash)) {
      return false;
    }

    if (!this.registrarIri.equals(_other.registrarIri)) {
      return false;
    }

    if (!this.aorUserInfo.equals(_other.aorUserInfo)) {
      return false;
    }

    if (!this.aorHost.equals(_other.aorHost)) {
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
   * {@link SipRegistrationPageOptions} builder.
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
    public static Builder copyOf(final SipRegistrationPageOptions source) {
      return new Builder(source);
    }

    /**
     * Restore builder from store.
     *
     * <p>If not present in {@code store}, value from
     * {@link SipRegistrationPageOptions#DEFAULT_INSTANCE} is used.
     *
     * @param store Store.
     * @return Builder.
     */
    public static Builder restore(final Store store) {
      Arguments.checkNotNull(store, "store");

      Builder _builder = newInstance();

      // A missing or unparsable registrar IRI keeps the empty default rather than failing the
      // restore.
      Optional<SipsnIri> _registrarIri = SipsnIri.fromString(store.getValue(Values.REGISTRAR_IRI.getAddress()));
      if (_registrarIri.isPresent()) {
        _builder.setRegistrarIri(_registrarIri);
      }

      Optional<String> _aorUserInfo = store.getValue(Values.AOR_USER_INFO.getAddress());
      if (_aorUserInfo.isPresent()) {
        _builder.setAorUserInfo(_aorUserInfo.get());
      }

      // A missing or unparsable host leaves aorHost empty, which in turn makes getAorIri empty.
      Optional<SipsnHost> _aorHost = SipsnHost.fromString(store.getValue(Values.AOR_HOST.getAddress()));
      if (_aorHost.isPresent()) {
        _builder.setAorHost(_aorHost);
      }

      return _builder;
    }

    /**
     * Address of SIP registrar.
     */
    private Optional<SipsnIri> registrarIri = Optional.empty();

    /**
     * User-info of AOR.
     */
    private String aorUserInfo = "";

    /**
     * Host of AOR.
     */
    private Optional<SipsnHost> aorHost = Optional.empty();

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
    private Builder(final SipRegistrationPageOptions source) {
      Arguments.checkNotNull(source, "source");

      this.registrarIri = source.registrarIri;
      this.aorUserInfo = source.aorUserInfo;
      this.aorHost = source.aorHost;
    }

    /**
     * Get {@code registrarIri}.
     *
     * @return Value of {@code registrarIri}.
     */
    public Optional<SipsnIri> getRegistrarIri() {
      return this.registrarIri;
    }

    /**
     * Set {@code registrarIri}.
     *
     * @param registrarIri
     *          Value to set.
     * @return This instance.
     */
    public Builder setRegistrarIri(final Optional<SipsnIri> registrarIri) {
      Arguments.checkNotNull(registrarIri, "registrarIri");

      this.registrarIri = registrarIri;
      return this;
    }

    /**
     * Set {@code registrarIri}.
     *
     * @param registrarIri
     *          Value to set.
     * @return This instance.
     */
    public Builder setRegistrarIri(final SipsnIri registrarIri) {
      return this.setRegistrarIri(Optional.of(registrarIri));
    }

    /**
     * Set {@link SipsnIri} {@code registrarIri} from string.
     *
     * @param registrarIri String to parse.
     * @return This instance.
     */
    public Builder setRegistrarIri(final String registrarIri) {
      // SipsnIri.newInstance parses the text, and any rejection of bad input happens here in the
      // setter.
      return this.setRegistrarIri(SipsnIri.newInstance(registrarIri));
    }

    /**
     * Get {@code aorUserInfo}.
     *
     * @return Value of {@code aorUserInfo}.
     */
    public String getAorUserInfo() {
      return this.aorUserInfo;
    }

    /**
     * Set {@code aorUserInfo}.
     *
     * @param aorUserInfo
     *          Value to set.
     * @return This instance.
     */
    public Builder setAorUserInfo(final String aorUserInfo) {
      Arguments.checkNotNull(aorUserInfo, "aorUserInfo");

      this.aorUserInfo = aorUserInfo;
      return this;
    }

    /**
     * Get {@code aorHost}.
     *
     * @return Value of {@code aorHost}.
     */
    public Optional<SipsnHost> getAorHost() {
      return this.aorHost;
    }

    /**
     * Set {@code aorHost}.
     *
     * @param aorHost
     *          Value to set.
     * @return This instance.
     */
    public Builder setAorHost(final Optional<SipsnHost> aorHost) {
      Arguments.checkNotNull(aorHost, "aorHost");

      this.aorHost = aorHost;
      return this;
    }

    /**
     * Set {@code aorHost}.
     *
     * @param aorHost
     *          Value to set.
     * @return This instance.
     */
    public Builder setAorHost(final SipsnHost aorHost) {
      return this.setAorHost(Optional.of(aorHost));
    }

    /**
     * Set {@link SipsnHost} {@code aorHost} from string.
     *
     * @param aorHost String to parse.
     * @return This instance.
     */
    public Builder setAorHost(final String aorHost) {
      // The text is parsed through SipsnHost.newInstance, so errors appear at set time.
      return this.setAorHost(SipsnHost.newInstance(aorHost));
    }

    /**
     * Build instance. Does not change state of this builder.
     *
     * @return An instance of {@link SipRegistrationPageOptions}.
     */
    public SipRegistrationPageOptions build() {
      return new SipRegistrationPageOptions(this);
    }

    /**
     * Store {@link SipRegistrationPageOptions} instance.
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
      // A throwaway instance is built on each call, so the hash changes as setters modify the
      // builder.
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
     * Address of SIP registrar.
     */
    REGISTRAR_IRI("registrarIri"),

    /**
     * User-info of AOR.
     */
    AOR_USER_INFO("aorUserInfo"),

    /**
     * Host of AOR.
     */
    AOR_HOST("aorHost");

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
  private static final SipRegistrationPageOptions DEFAULT_INSTANCE =
      new SipRegistrationPageOptions(Builder.newInstance());

  /**
   * Address of SIP registrar.
   */
  private final Optional<SipsnIri> registrarIri;

  /**
   * User-info of AOR.
   */
  private final String aorUserInfo;

  /**
   * Host of AOR.
   */
  private final Optional<SipsnHost> aorHost;

  /**
   * Zero means not yet computed.
   */
  private int hash;

}
