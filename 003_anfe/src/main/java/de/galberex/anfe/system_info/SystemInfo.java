package de.galberex.anfe.system_info;

import de.galberex.anfe.monitor.base.MonitorUcmaVersion;
import de.galberex.anynodemon.status.SystemFirewallInfoList;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StringList;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.pb.PbRuntimeInfo;

public final class SystemInfo {

  /**
   * Built from a fresh builder, so every optional is empty and both lists are their empty
   * instances.
   */
  private static final SystemInfo DEFAULT_INSTANCE = new SystemInfo(Builder.newInstance());

  public static SystemInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Equivalent to Builder.restore(store).build(). A null store is rejected by
   * Arguments.checkNotNull inside the builder.
   */
  public static SystemInfo restore(final Store store) {
    return Builder.restore(store).build();
  }

  //Stores
  private final StringList charsets;

  private final Optional<JavaVersionInfo> javaVersionInfo;

  private final Optional<PbRuntimeInfo> anynodeRuntimeInfo;

  private final Optional<PbRuntimeInfo> anynodemonRuntimeInfo;

  private final Optional<MonitorUcmaVersion> anynodeucmaVersion;

  private final Optional<PbRuntimeInfo> anynodeadRuntimeInfo;

  private final Optional<PbRuntimeInfo> anynodefeRuntimeInfo;

  //Values
  private final Optional<Boolean> qualityOfServiceError;

  private final Optional<String> virtualization;

  //Lists
  private final SystemFirewallInfoList firewalls;

  /**
   * Fields are taken from the builder by reference. The builder's setters already reject null, so
   * no per-field checks are repeated here.
   */
  private SystemInfo(final Builder builder) {
    super();
    Arguments.checkNotNull(builder, "builder");

    //Stores
    this.charsets = builder.charsets;

    this.javaVersionInfo = builder.javaVersionInfo;

    this.anynodeRuntimeInfo = builder.anynodeRuntimeInfo;

    this.anynodemonRuntimeInfo = builder.anynodemonRuntimeInfo;

    this.anynodeucmaVersion = builder.anynodeucmaVersion;

    this.anynodeadRuntimeInfo = builder.anynodeadRuntimeInfo;

    this.anynodefeRuntimeInfo = builder.anynodefeRuntimeInfo;

    //Values
    this.qualityOfServiceError = builder.qualityOfServiceError;

    this.virtualization = builder.virtualization;

    //Lists
    this.firewalls = builder.firewalls;

  }

  //Stores
  public StringList getCharsets() {
    return charsets;
  }

  public Optional<JavaVersionInfo> getJavaVersionInfo() {
    return javaVersionInfo;
  }

  public Optional<PbRuntimeInfo> getAnynodeRuntimeInfo() {
    return anynodeRuntimeInfo;
  }

  public Optional<PbRuntimeInfo> getAnynodemonRuntimeInfo() {
    return anynodemonRuntimeInfo;
  }

  public Optional<MonitorUcmaVersion> getAnynodeucmaVersion() {
    return anynodeucmaVersion;
  }

  public Optional<PbRuntimeInfo> getAnynodeadRuntimeInfo() {
    return anynodeadRuntimeInfo;
  }

  public Optional<PbRuntimeInfo> getAnynodefeRuntimeInfo() {
    return anynodefeRuntimeInfo;
  }

  //Values
  public Optional<Boolean> getQualityOfServiceError() {
    return qualityOfServiceError;
  }

  public Optional<String> getVirtualization() {
    return virtualization;
  }

  //Lists
  public SystemFirewallInfoList getFirewalls() {
    return firewalls;
  }

  /**
   * Serializes only what is set, in a shape that Builder.restore reads back.
   */
  public Store store() {
    final Store.Builder storeBuilder = Store.Builder.newInstance();

    //Stores
    if (!charsets.isEmpty()) {
      storeBuilder.setStore(Stores.CHARSETS.getAddress(), charsets.store());
    }

    // Absent optionals leave no entry at all. restore() maps a missing entry back to
    // Optional.empty(), keeping the round trip symmetric.
    if (javaVersionInfo.isPresent()) {
      storeBuilder.setStore(Stores.JAVA_VERSION_INFO.getAddress(), javaVersionInfo.get().store());
    }

    if (anynodeRuntimeInfo.isPresent()) {
      storeBuilder.setStore(Stores.ANYNODE_RUNTIME_INFO.getAddress(), anynodeRuntimeInfo.get().store());
    }

    if (anynodemonRuntimeInfo.isPresent()) {
      storeBuilder.setStore(Stores.ANYNODEMON_RUNTIME_INFO.getAddress(), anynodemonRuntimeInfo.get().store());
    }

    if (anynodeucmaVersion.isPresent()) {
      storeBuilder.setStore(Stores.ANYNODEUCMA_VERSION.getAddress(), anynodeucmaVersion.get().store());
    }

    if (anynodeadRuntimeInfo.isPresent()) {
      storeBuilder.setStore(Stores.ANYNODEAD_RUNTIME_INFO.getAddress(), anynodeadRuntimeInfo.get().store());
    }

    if (anynodefeRuntimeInfo.isPresent()) {
      storeBuilder.setStore(Stores.ANYNODEFE_RUNTIME_INFO.getAddress(), anynodefeRuntimeInfo.get().store());
    }

    //Values
    if (qualityOfServiceError.isPresent()) {
      storeBuilder.setValueBool(Values.QUALITY_OF_SERVICE_ERROR.getAddress(), qualityOfServiceError.get());
    }

    if (virtualization.isPresent()) {
      storeBuilder.setValue(Values.VIRTUALIZATION.getAddress(), virtualization.get());
    }

    //Lists
    storeBuilder.setStore(Stores.FIREWALLS.getAddress(), firewalls.store());

    return storeBuilder.build();
  }

  /**
   * Returns a builder preloaded with this instance's values. Changing the builder does not affect
   * this instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  private int hash;

  @Override
  public int hashCode() {
    // The hash is computed lazily and cached in a non-final field. All inputs are final, so a race
    // between threads at worst computes the same value twice. A real result of exactly 0 is never
    // cached and is recomputed on every call.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;

      //Stores
      result = prime * result + charsets.hashCode();

      result = prime * result + javaVersionInfo.hashCode();

      result = prime * result + anynodeRuntimeInfo.hashCode();

      result = prime * result + anynodemonRuntimeInfo.hashCode();

      result = prime * result + anynodeucmaVersion.hashCode();

      result = prime * result + anynodeadRuntimeInfo.hashCode();

      result = prime * result + anynodefeRuntimeInfo.hashCode();

      //Values
      result = prime * result + qualityOfServiceError.hashCode();

      result = prime * result + virtualization.hashCode();

      //Lists
      result = prime * result + firewalls.hashCode();

      // Caching relies on every field being final. A mutable field here would leave a stale hash
      // and break the shortcut in equals.
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SystemInfo)) {
      return false;
    }
    final SystemInfo other = (SystemInfo) obj;

    // A cached hash of 0 means "not yet computed", so two differing cached hashes prove inequality
    // without comparing fields. When either side is still 0 the field comparison below decides
    // alone.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }

    //Stores
    if (!charsets.equals(other.charsets)) {
      return false;
    }

    if (!javaVersionInfo.equals(other.javaVersionInfo)) {
      return false;
    }

    if (!anynodeRuntimeInfo.equals(other.anynodeRuntimeInfo)) {
      return false;
    }

    if (!anynodemonRuntimeInfo.equals(other.anynodemonRuntimeInfo)) {
      return false;
    }

    if (!anynodeucmaVersion.equals(other.anynodeucmaVersion)) {
      return false;
    }

    if (!anynodeadRuntimeInfo.equals(other.anynodeadRuntimeInfo)) {
      return false;
    }

    if (!anynodefeRuntimeInfo.equals(other.anynodefeRuntimeInfo)) {
      return false;
    }

    //Values
    if (!qualityOfServiceError.equals(other.qualityOfServiceError)) {
      return false;
    }

    if (!virtualization.equals(other.virtualization)) {
      return false;
    }

    //Lists
    if (!firewalls.equals(other.firewalls)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Rejects a null source through the private constructor.
     */
    public static Builder copyOf(final SystemInfo source) {
      return new Builder(source);
    }

    /**
     * Rebuilds a builder from a Store written by store(). Any entry that is missing keeps the
     * default from the no-argument constructor: an empty list or Optional.empty(). Keys not listed
     * in Stores or Values are ignored.
     */
    public static Builder restore(final Store store) {
      Arguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      //Stores
      final Optional<Store> charsetsStore = store.getStore(Stores.CHARSETS.getAddress());
      if (charsetsStore.isPresent()) {
        builder.setCharsets(StringList.restore(charsetsStore.get()));
      }

      final Optional<Store> javaVersionInfoStore = store.getStore(Stores.JAVA_VERSION_INFO.getAddress());
      if (javaVersionInfoStore.isPresent()) {
        builder.setJavaVersionInfo(JavaVersionInfo.restore(javaVersionInfoStore.get()));
      }

      final Optional<Store> anynodeRuntimeInfoStore =
          store.getStore(Stores.ANYNODE_RUNTIME_INFO.getAddress());
      if (anynodeRuntimeInfoStore.isPresent()) {
        builder.setAnynodeRuntimeInfo(PbRuntimeInfo.restore(anynodeRuntimeInfoStore.get()));
      }

      final Optional<Store> anynodemonRuntimeInfoStore =
          store.getStore(Stores.ANYNODEMON_RUNTIME_INFO.getAddress());
      if (anynodemonRuntimeInfoStore.isPresent()) {
        builder.setAnynodemonRuntimeInfo(PbRuntimeInfo.restore(anynodemonRuntimeInfoStore.get()));
      }

      final Optional<Store> anynodeucmaVersionStore = store.getStore(Stores.ANYNODEUCMA_VERSION.getAddress());
      if (anynodeucmaVersionStore.isPresent()) {
        builder.setAnynodeucmaVersion(MonitorUcmaVersion.restore(anynodeucmaVersionStore.get()));
      }

      final Optional<Store> anynodeadRuntimeInfoStore =
          store.getStore(Stores.ANYNODEAD_RUNTIME_INFO.getAddress());
      if (anynodeadRuntimeInfoStore.isPresent()) {
        builder.setAnynodeadRuntimeInfo(PbRuntimeInfo.restore(anynodeadRuntimeInfoStore.get()));
      }

      final Optional<Store> anynodefeRuntimeInfoStore =
          store.getStore(Stores.ANYNODEFE_RUNTIME_INFO.getAddress());
      if (anynodefeRuntimeInfoStore.isPresent()) {
        builder.setAnynodefeRuntimeInfo(PbRuntimeInfo.restore(anynodefeRuntimeInfoStore.get()));
      }

      //Values
      final Optional<Boolean> qualityOfServiceError =
          store.getValueBool(Values.QUALITY_OF_SERVICE_ERROR.getAddress());
      // The Optional read from the store is passed on as it is. When it is empty, the builder's
      // own default is also empty, so the check only skips a redundant set.
      if (qualityOfServiceError.isPresent()) {
        builder.setQualityOfServiceError(qualityOfServiceError);
      }

      final Optional<String> virtualization =
          store.getValue(Values.VIRTUALIZATION.getAddress());
      if (virtualization.isPresent()) {
        builder.setVirtualization(virtualization);
      }

      //Lists
      final Optional<Store> firewallsStore = store.getStore(Stores.FIREWALLS.getAddress());
      if (firewallsStore.isPresent()) {
        builder.setFirewalls(SystemFirewallInfoList.restore(firewallsStore.get()));
      }

      return builder;
    }

    //Stores
    private StringList charsets;

    private Optional<JavaVersionInfo> javaVersionInfo;

    private Optional<PbRuntimeInfo> anynodeRuntimeInfo;

    private Optional<PbRuntimeInfo> anynodemonRuntimeInfo;

    private Optional<MonitorUcmaVersion> anynodeucmaVersion;

    private Optional<PbRuntimeInfo> anynodeadRuntimeInfo;

    private Optional<PbRuntimeInfo> anynodefeRuntimeInfo;

    //Values
    private Optional<Boolean> qualityOfServiceError;

    private Optional<String> virtualization;

    //Lists
    private SystemFirewallInfoList firewalls;

    /**
     * Defaults match what restore() yields for missing entries: empty lists and empty optionals,
     * never null.
     */
    private Builder() {
      super();

      //Stores
      this.charsets = StringList.getEmptyInstance();

      this.javaVersionInfo = Optional.empty();

      this.anynodeRuntimeInfo = Optional.empty();

      this.anynodemonRuntimeInfo = Optional.empty();

      this.anynodeucmaVersion = Optional.empty();

      this.anynodeadRuntimeInfo = Optional.empty();

      this.anynodefeRuntimeInfo = Optional.empty();

      //Values
      this.qualityOfServiceError = Optional.empty();

      this.virtualization = Optional.empty();

      //Lists
      this.firewalls = SystemFirewallInfoList.getEmptyInstance();
    }

    /**
     * Field references are shared with the source instance rather than rebuilt.
     */
    private Builder(final SystemInfo source) {
      super();
      Arguments.checkNotNull(source, "source");

      //Stores
      this.charsets = source.charsets;

      this.javaVersionInfo = source.javaVersionInfo;

      this.anynodeRuntimeInfo = source.anynodeRuntimeInfo;

      this.anynodemonRuntimeInfo = source.anynodemonRuntimeInfo;

      this.anynodeucmaVersion = source.anynodeucmaVersion;

      this.anynodeadRuntimeInfo = source.anynodeadRuntimeInfo;

      this.anynodefeRuntimeInfo = source.anynodefeRuntimeInfo;

      //Values
      this.qualityOfServiceError = source.qualityOfServiceError;

      this.virtualization = source.virtualization;

      //Lists
      this.firewalls = source.firewalls;
    }

    //Stores

    public StringList getCharsets() {
      return charsets;
    }

    /**
     * Null is rejected. To clear the value, pass StringList.getEmptyInstance() instead.
     */
    public Builder setCharsets(final StringList charsets) {
      Arguments.checkNotNull(charsets, "charsets");

      this.charsets = charsets;
      return this;
    }

    public Optional<JavaVersionInfo> getJavaVersionInfo() {
      return javaVersionInfo;
    }

    /**
     * Null is rejected. To clear the value, pass Optional.empty().
     */
    public Builder setJavaVersionInfo(final Optional<JavaVersionInfo> javaVersionInfo) {
      Arguments.checkNotNull(javaVersionInfo, "javaVersionInfo");

      this.javaVersionInfo = javaVersionInfo;
      return this;
    }

    /**
     * Convenience overload that wraps the value in Optional.of.
     */
    public Builder setJavaVersionInfo(final JavaVersionInfo javaVersionInfo) {
      return setJavaVersionInfo(Optional.of(javaVersionInfo));
    }

    public Optional<PbRuntimeInfo> getAnynodeRuntimeInfo() {
      return anynodeRuntimeInfo;
    }

    public Builder setAnynodeRuntimeInfo(final Optional<PbRuntimeInfo> anynodeRuntimeInfo) {
      Arguments.checkNotNull(anynodeRuntimeInfo, "anynodeRuntimeInfo");

      this.anynodeRuntimeInfo = anynodeRuntimeInfo;
      return this;
    }

    public Builder setAnynodeRuntimeInfo(final PbRuntimeInfo anynodeRuntimeInfo) {
      return setAnynodeRuntimeInfo(Optional.of(anynodeRuntimeInfo));
    }

    public Optional<PbRuntimeInfo> getAnynodemonRuntimeInfo() {
      return anynodemonRuntimeInfo;
    }

    public Builder setAnynodemonRuntimeInfo(final Optional<PbRuntimeInfo> anynodemonRuntimeInfo) {
      Arguments.checkNotNull(anynodemonRuntimeInfo, "anynodemonRuntimeInfo");

      this.anynodemonRuntimeInfo = anynodemonRuntimeInfo;
      return this;
    }

    public Builder setAnynodemonRuntimeInfo(final PbRuntimeInfo anynodemonRuntimeInfo) {
      return setAnynodemonRuntimeInfo(Optional.of(anynodemonRuntimeInfo));
    }

    public Optional<MonitorUcmaVersion> getAnynodeucmaVersion() {
      return anynodeucmaVersion;
    }

    public Builder setAnynodeucmaVersion(final Optional<MonitorUcmaVersion> anynodeucmaVersion) {
      Arguments.checkNotNull(anynodeucmaVersion, "anynodeucmaVersion");

      this.anynodeucmaVersion = anynodeucmaVersion;
      return this;
    }

    public Builder setAnynodeucmaVersion(final MonitorUcmaVersion anynodeucmaVersion) {
      return setAnynodeucmaVersion(Optional.of(anynodeucmaVersion));
    }

    public Optional<PbRuntimeInfo> getAnynodeadRuntimeInfo() {
      return anynodeadRuntimeInfo;
    }

    public Builder setAnynodeadRuntimeInfo(final Optional<PbRuntimeInfo> anynodeadRuntimeInfo) {
      Arguments.checkNotNull(anynodeadRuntimeInfo, "anynodeadRuntimeInfo");

      this.anynodeadRuntimeInfo = anynodeadRuntimeInfo;
      return this;
    }

    public Builder setAnynodeadRuntimeInfo(final PbRuntimeInfo anynodeadRuntimeInfo) {
      return setAnynodeadRuntimeInfo(Optional.of(anynodeadRuntimeInfo));
    }

    public Optional<PbRuntimeInfo> getAnynodefeRuntimeInfo() {
      return anynodefeRuntimeInfo;
    }

    public Builder setAnynodefeRuntimeInfo(final Optional<PbRuntimeInfo> anynodefeRuntimeInfo) {
      Arguments.checkNotNull(anynodefeRuntimeInfo, "anynodefeRuntimeInfo");

      this.anynodefeRuntimeInfo = anynodefeRuntimeInfo;
      return this;
    }

    public Builder setAnynodefeRuntimeInfo(final PbRuntimeInfo anynodefeRuntimeInfo) {
      return setAnynodefeRuntimeInfo(Optional.of(anynodefeRuntimeInfo));
    }

    //Values

    public Optional<Boolean> getQualityOfServiceError() {
      return qualityOfServiceError;
    }

    public Builder setQualityOfServiceError(final Optional<Boolean> qualityOfServiceError) {
      Arguments.checkNotNull(qualityOfServiceError, "qualityOfServiceError");

      this.qualityOfServiceError = qualityOfServiceError;
      return this;
    }

    public Builder setQualityOfServiceError(final Boolean qualityOfServiceError) {
      return setQualityOfServiceError(Optional.of(qualityOfServiceError));
    }

    /**
     * The primitive is boxed and then wrapped in Optional.of, so this overload always sets a
     * present value.
     */
    public Builder setQualityOfServiceError(final boolean qualityOfServiceError) {
      return setQualityOfServiceError(Boolean.valueOf(qualityOfServiceError));
    }

    public Optional<String> getVirtualization() {
      return virtualization;
    }

    public Builder setVirtualization(final Optional<String> virtualization) {
      Arguments.checkNotNull(virtualization, "virtualization");

      this.virtualization = virtualization;
      return this;
    }

    public Builder setVirtualization(final String virtualization) {
      return setVirtualization(Optional.of(virtualization));
    }

    //Lists

    public SystemFirewallInfoList getFirewalls() {
      return firewalls;
    }

    public Builder setFirewalls(final SystemFirewallInfoList firewalls) {
      Arguments.checkNotNull(firewalls, "firewalls");

      this.firewalls = firewalls;
      return this;
    }

    public SystemInfo build() {
      return new SystemInfo(this);
    }

    /**
     * Builds a new SystemInfo on every call. The same holds for hashCode, equals and toString
     * below.
     */
    public Store store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // The hash is delegated to a freshly built instance, so it follows the builder's current
      // state. Using a builder as a map key and then mutating it will lose the entry.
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
      // Two builders are equal when they would build equal SystemInfo objects. A builder is never
      // equal to a SystemInfo.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Keys for scalar entries, read with getValue and getValueBool rather than getStore. Renaming a
   * key has the same persistence impact as in Stores.
   */
  private enum Values implements StoreField {

    QUALITY_OF_SERVICE_ERROR("qualityOfServiceError"),
    VIRTUALIZATION("virtualization");

    private final StoreAddress address;

    Values(final String address) {
      Arguments.checkNotNull(address, "address");

      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return address;
    }
  }

  /**
   * The strings are the keys under which data is persisted. Renaming one breaks restoring any
   * Store written with the old key.
   */
  private enum Stores implements StoreField {

    CHARSETS("charsets"),
    JAVA_VERSION_INFO("javaVersionInfo"),
    ANYNODE_RUNTIME_INFO("anynodeRuntimeInfo"),
    ANYNODEMON_RUNTIME_INFO("anynodemonRuntimeInfo"),
    ANYNODEUCMA_VERSION("anynodeucmaVersion"),
    ANYNODEAD_RUNTIME_INFO("anynodeadRuntimeInfo"),
    ANYNODEFE_RUNTIME_INFO("anynodefeRuntimeInfo"),
    FIREWALLS("firewalls");

    private final StoreAddress address;

    Stores(final String address) {
      Arguments.checkNotNull(address, "address");

      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return address;
    }
  }
}
