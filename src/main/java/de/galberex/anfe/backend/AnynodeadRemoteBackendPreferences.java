package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InNetworkFilter;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo_system.IpcSystemSessionLocalAddressDeterminationMode;

/**
 * Remote anynodefe backend preferences.
 */
public final class AnynodeadRemoteBackendPreferences
    extends AnynodeadPreferences {

  /**
   * Returns instance containing all default values.
   *
   * @return instance.
   */
  public static AnynodeadRemoteBackendPreferences getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final AnynodeadRemoteBackendPreferences DEFAULT_INSTANCE =
      new AnynodeadRemoteBackendPreferences(
          AnynodeadRemoteBackendPreferences.Builder
              .newInstance());

  /**
   * Restores instance from given store.
   *
   * @param store store to restore instance from.
   * @return instance.
   */
  public static AnynodeadRemoteBackendPreferences restore(
      final PbStore store) {
    return AnynodeadRemoteBackendPreferences.Builder.restore(store)
        .build();
  }

  /**
   * Creates instance from given backend options.
   *
   * @param options backend options.
   * @return instance.
   */
  public static AnynodeadRemoteBackendPreferences fromBackendOptions(
      final RemoteBackendOptions options) {
    return AnynodeadRemoteBackendPreferences.Builder
        .fromBackendOptions(options).build();
  }

  /**
   * All three fields come from the builder, whose setters reject null, so the instance never holds
   * a null field.
   */
  private AnynodeadRemoteBackendPreferences(final AnynodeadRemoteBackendPreferences.Builder builder) {
    super(builder);
    // The Optional is shared with the builder rather than copied; later builder changes replace
    // the reference and do not affect this instance.
    this.accessData = builder.accessData;
    this.localAddressDeterminationMode = builder.localAddressDeterminationMode;
    this.customLocalAddressNetworkFilter = builder.customLocalAddressNetworkFilter;
  }

  //AccessData
  private final PbOptional<IpcAccessData> accessData;

  /**
   * Returns the optional access data to be used for the connection.
   *
   * @return IPC access data.
   */
  public PbOptional<IpcAccessData> getAccessData() {
    return this.accessData;
  }

  //LocalAddressDeterminationMode
  private final IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode;

  /**
   * Returns the mode on how the local IP address shall be determined.
   *
   * @return mode.
   */
  public IpcSystemSessionLocalAddressDeterminationMode getLocalAddressDeterminationMode() {
    return this.localAddressDeterminationMode;
  }

  //CustomLocalAddressNetworkFilter
  private final InNetworkFilter customLocalAddressNetworkFilter;

  /**
   * Returns the optional filter for searching for proper local address.
   *
   * @return optional filter.
   */
  public InNetworkFilter getCustomLocalAddressNetworkFilter() {
    return this.customLocalAddressNetworkFilter;
  }

  /**
   * Addresses of scalar values written with setValue, kept apart from addresses of nested stores.
   */
  private enum Values
      implements PbStoreField {
    LOCAL_ADDRESS_DETERMINATION_MODE("localAddressDeterminationMode");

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
   * Addresses of nested stores, each written with setStore from the child object's own store().
   */
  private enum Stores
      implements PbStoreField {
    ACCESS_DATA("accessData"),
    CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER("customLocalAddressNetworkFilter");

    private final PbStoreAddress address;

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
   * Creates store representation of this instance.
   *
   * @param includeDefaults <code>true</code>, if this instance's default values shall be added to
   *        the store; <code>false</code>, if this instance's default values shall be omitted.
   * @return store.
   */
  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    this.storeImpl(storeBuilder, includeDefaults);
    return storeBuilder.build();
  }

  /**
   * Applies preferences to given backend options.
   *
   * @param options to apply preferences to.
   * @return given backend options this method was called on.
   */
  public RemoteBackendOptions applyTo(final RemoteBackendOptions options) {
    PbArguments.checkNotNull(options, "options");
    return this.applyTo(options.newBuilder())
        .build();
  }

  /**
   * Applies preferences to given builder.
   *
   * @param builder builder to apply preferences to.
   * @return given builder this method was called on.
   */
  public RemoteBackendOptions.Builder applyTo(final RemoteBackendOptions.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    // The first two steps match the local variant; the remote one also replaces the session
    // establisher with the connection settings.
    builder.setAnynodeadMainControlSessionEstablisher(
        builder.getAnynodeadMainControlSessionEstablisher()
            .newBuilder()
            .setExclusiveAccessAllowed(!this.readOnly)
            .build());
    builder.setAnynodeadCsConfigurationService(
        builder.getAnynodeadCsConfigurationService()
            .newBuilder()
            .setIgnoreIncompatibility(this.ignoreIncompatibility)
            .build());
    // An empty accessData is passed on as empty, so any access data already in the builder is
    // replaced, not kept.
    builder.setAnynodeadSessionEstablisher(
        builder.getAnynodeadSessionEstablisher()
            .newBuilder()
            .setAccessData(this.accessData)
            .setLocalAddressDeterminationMode(this.localAddressDeterminationMode)
            .setCustomLocalAddressNetworkFilter(this.customLocalAddressNetworkFilter)
            .build());

    return builder;
  }

  /**
   * Creates preferences builder that is pre-initialized with this preferences' values for
   * modification.
   *
   * @return builder.
   */
  @Override
  public AnynodeadRemoteBackendPreferences.Builder newBuilder() {
    return AnynodeadRemoteBackendPreferences.Builder.copyOf(this);
  }

  private int hash;

  /**
   * Returns hash code including all preference values.
   *
   * @return hash code.
   */
  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = this.hashCodeImpl(prime, result);
      this.hash = result;
    }
    return result;
  }

  /**
   * Indicates whether given object is the same instance or contains equal preference values.
   *
   * @param obj object to compare to.
   * @return <code>true</code>, if given object is the same instance or contains equal preference
   *         values; <code>false</code> otherwise.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnynodeadRemoteBackendPreferences)) {
      return false;
    }
    final AnynodeadRemoteBackendPreferences other = (AnynodeadRemoteBackendPreferences) obj;
    // Cached hashes only ever rule out equality; a match still goes on to compare every field.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.equalsImpl(other)) {
      return false;
    }
    return true;
  }


  /**
   * Creates string representation of this instance.
   *
   * @return string representation.
   */
  @Override
  public String toString() {
    return this.store(false).toString();
  }


  /**
   * includeDefaults is only forwarded; every field here is written whether it holds a default or
   * not, except that empty access data is left out.
   */
  @Override
  protected void storeImpl(
      final PbStore.Builder storeBuilder,
      final boolean includeDefaults) {
    super.storeImpl(storeBuilder, includeDefaults);
    // An empty Optional writes no entry, and restoreImpl then leaves the builder default, which is
    // also empty.
    if (this.accessData.isPresent()) {
      storeBuilder.setStore(Stores.ACCESS_DATA.getAddress(), this.accessData.get().store());
    }
    storeBuilder.setValue(
        Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress(),
        this.localAddressDeterminationMode);
    storeBuilder.setStore(
        Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress(),
        this.customLocalAddressNetworkFilter.store());
  }

  @Override
  protected int hashCodeImpl(final int prime, int result) {
    result = super.hashCodeImpl(prime, result);
    // The field order here must stay in step with equalsImpl so that equal instances give equal
    // hashes.
    result = prime * result + this.accessData.hashCode();
    result = prime * result + this.localAddressDeterminationMode.hashCode();
    result = prime * result + this.customLocalAddressNetworkFilter.hashCode();
    return result;
  }

  protected boolean equalsImpl(final AnynodeadRemoteBackendPreferences other) {
    if (!super.equalsImpl(other)) {
      return false;
    }
    if (!this.accessData.equals(other.accessData)) {
      return false;
    }
    if (!this.localAddressDeterminationMode.equals(other.localAddressDeterminationMode)) {
      return false;
    }
    if (!this.customLocalAddressNetworkFilter.equals(other.customLocalAddressNetworkFilter)) {
      return false;
    }
    return true;
  }

  public static final class Builder
      extends AnynodeadPreferences.Builder {

    /**
     * Creates new builder initialized with default values.
     *
     * @return builder.
     */
    public static AnynodeadRemoteBackendPreferences.Builder newInstance() {
      return new AnynodeadRemoteBackendPreferences.Builder();
    }

    /**
     * Creates new builder initialized with given preferences.
     *
     * @param source preferences to initialize builder with.
     * @return builder.
     */
    public static AnynodeadRemoteBackendPreferences.Builder copyOf(
        final AnynodeadRemoteBackendPreferences source) {
      return new AnynodeadRemoteBackendPreferences.Builder(source);
    }

    /**
     * Creates builder instance restored from given store.
     *
     * @param store store to restore instance from.
     * @return builder.
     */
    public static AnynodeadRemoteBackendPreferences.Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final AnynodeadRemoteBackendPreferences.Builder builder = AnynodeadRemoteBackendPreferences
          .Builder.newInstance();
      AnynodeadRemoteBackendPreferences.Builder.restoreImpl(builder, store);
      return builder;
    }

    protected static void restoreImpl(
        final AnynodeadRemoteBackendPreferences.Builder builder,
        final PbStore store) {
      // Superclass keys are read first, then this class's keys; any key that is missing leaves the
      // builder default in place.
      AnynodeadPreferences.Builder.restoreImpl(builder, store);
      final PbOptional<PbStore> accessDataStore = store.getStore(Stores.ACCESS_DATA.getAddress());
      if (accessDataStore.isPresent()) {
        builder.setAccessData(IpcAccessData.restore(accessDataStore.get()));
      }
      // A stored mode that fromString cannot parse is skipped, so the default AUTO is kept rather
      // than an error being raised.
      final PbOptional<IpcSystemSessionLocalAddressDeterminationMode> localAddressDeterminationMode =
          IpcSystemSessionLocalAddressDeterminationMode.fromString(
              store.getValue(Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress()));
      if (localAddressDeterminationMode.isPresent()) {
        builder.setLocalAddressDeterminationMode(localAddressDeterminationMode.get());
      }
      final PbOptional<PbStore> customLocalAddressNetworkFilter =
          store.getStore(Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress());
      if (customLocalAddressNetworkFilter.isPresent()) {
        builder.setCustomLocalAddressNetworkFilter(
            InNetworkFilter.restore(customLocalAddressNetworkFilter.get()));
      }
    }

    /**
     * Creates builder instance initialized with values from given backend options.
     *
     * @param options backend options to initialize preferences builder with.
     * @return builder.
     */
    public static AnynodeadRemoteBackendPreferences.Builder fromBackendOptions(
        final RemoteBackendOptions options) {
      PbArguments.checkNotNull(options, "options");
      final AnynodeadRemoteBackendPreferences.Builder builder =
          AnynodeadRemoteBackendPreferences.Builder.newInstance();

      builder.setReadOnly(
          !options.getAnynodeadMainControlSessionEstablisher().isExclusiveAccessAllowed());
      builder.setIgnoreIncompatibility(
          options.getAnynodeadCsConfigurationService().isIgnoreIncompatibility());
      // The Optional is taken as it is, so options without access data give preferences without
      // access data.
      builder.setAccessData(options.getAnynodeadSessionEstablisher().getAccessData());
      builder.setLocalAddressDeterminationMode(
          options.getAnynodeadSessionEstablisher().getLocalAddressDeterminationMode());
      builder.setCustomLocalAddressNetworkFilter(
          options.getAnynodeadSessionEstablisher().getCustomLocalAddressNetworkFilter());

      return builder;
    }

    private Builder() {
      // initialize with default values
    }

    private Builder(
        final AnynodeadRemoteBackendPreferences source) {
      super(source);
      // Fields are copied by reference; the builder's setters replace them and never change the
      // shared objects.
      this.accessData = source.accessData;
      this.localAddressDeterminationMode = source.localAddressDeterminationMode;
      this.customLocalAddressNetworkFilter = source.customLocalAddressNetworkFilter;
    }

    @Override
    public AnynodeadRemoteBackendPreferences.Builder setReadOnly(
        final boolean readOnly) {
      return (AnynodeadRemoteBackendPreferences.Builder) super.setReadOnly(readOnly);
    }

    @Override
    public AnynodeadRemoteBackendPreferences.Builder setIgnoreIncompatibility(
        final boolean ignoreIncompatibility) {
      return (AnynodeadRemoteBackendPreferences.Builder) super
          .setIgnoreIncompatibility(ignoreIncompatibility);
    }

    //AccessData
    private PbOptional<IpcAccessData> accessData = PbOptional.empty();

    /**
     * Returns the optional access data to be used for the connection.
     *
     * @return IPC access data.
     */
    public PbOptional<IpcAccessData> getAccessData() {
      return this.accessData;
    }

    public Builder setAccessData(
        final PbOptional<IpcAccessData> accessData) {
      PbArguments.checkNotNull(accessData, "accessData");
      this.accessData = accessData;
      return this;
    }

    public Builder setAccessData(
        final IpcAccessData accessData) {
      // A non-optional convenience form; Optional.of wraps the given value and any null check is
      // left to Optional.of.
      return this.setAccessData(PbOptional.of(accessData));
    }

    //LocalAddressDeterminationMode
    private IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode =
        IpcSystemSessionLocalAddressDeterminationMode.AUTO;

    /**
     * Returns the mode on how the local IP address shall be determined.
     *
     * @return mode.
     */
    public IpcSystemSessionLocalAddressDeterminationMode getLocalAddressDeterminationMode() {
      return this.localAddressDeterminationMode;
    }

    public Builder setLocalAddressDeterminationMode(
        final IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode) {
      PbArguments.checkNotNull(localAddressDeterminationMode, "localAddressDeterminationMode");
      this.localAddressDeterminationMode = localAddressDeterminationMode;
      return this;
    }

    //CustomLocalAddressNetworkFilter
    private InNetworkFilter customLocalAddressNetworkFilter = InNetworkFilter.getDefaultInstance();

    /**
     * Returns the optional filter for searching for proper local address.
     *
     * @return optional filter.
     */
    public InNetworkFilter getCustomLocalAddressNetworkFilter() {
      return this.customLocalAddressNetworkFilter;
    }

    public Builder setCustomLocalAddressNetworkFilter(
        final InNetworkFilter customLocalAddressNetworkFilter) {
      PbArguments.checkNotNull(customLocalAddressNetworkFilter, "customLocalAddressNetworkFilter");
      this.customLocalAddressNetworkFilter = customLocalAddressNetworkFilter;
      return this;
    }

    /**
     * Creates instance initialized with this preferences builder's values.
     *
     * @return instance.
     */
    @Override
    public AnynodeadRemoteBackendPreferences build() {
      // Each call builds a new instance, so the builder can still be changed and built again
      // afterwards.
      return new AnynodeadRemoteBackendPreferences(this);
    }

    /**
     * Creates store representation of this builder's instance.
     *
     * @param includeDefaults <code>true</code>, if this instance's default values shall be added to
     *        the store; <code>false</code>, if this instance's default values shall be omitted.
     * @return store.
     */
    public PbStore store(final boolean includeDefaults) {
      return this.build()
          .store(includeDefaults);
    }
  }
}
