/*
 * Holds one snapshot of system details: a charset list, optional Java version info, optional
 * runtime info for several components, an optional UCMA version, an optional quality-of-service
 * error flag, an optional virtualization string, and a firewall list. Instances come only from the
 * nested Builder, which starts empty, copies an existing instance, or is filled from a PbStore.
 * store() writes the fields to a PbStore under the keys in the Stores and Values enums, and
 * Builder.restore reads the same keys back. hashCode is computed once and cached, and equals uses
 * the cached hashes to reject unequal objects early.
 */
package de.galberex.anfe.system_info;

import de.galberex.anfe.monitor.base.MonitorUcmaVersion;
import de.galberex.anynodemon.status.SystemFirewallInfoList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.pb.PbRuntimeInfo;

public final class SystemInfo {

  /**
   * Built from a fresh Builder, so the charset list and firewall list are the empty instances and
   * every optional is empty. Storing it yields a PbStore that holds only the firewalls entry,
   * because store() writes that entry unconditionally.
   */
  private static final SystemInfo DEFAULT_INSTANCE = new SystemInfo(Builder.newInstance());

  public static SystemInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Delegates to Builder.restore, so a null store is rejected there. Any key missing from the
   * store keeps the Builder default: an empty list or an empty optional.
   */
  public static SystemInfo restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  //Stores
  private final PbStringList charsets;

  /**
   * None of the PbOptional fields is ever null. The builder constructor starts each one as
   * PbOptional.empty() and its setters reject null, so absence is always expressed by an empty
   * optional.
   */
  private final PbOptional<JavaVersionInfo> javaVersionInfo;

  private final PbOptional<PbRuntimeInfo> anynodeRuntimeInfo;

  private final PbOptional<PbRuntimeInfo> anynodemonRuntimeInfo;

  private final PbOptional<MonitorUcmaVersion> anynodeucmaVersion;

  private final PbOptional<PbRuntimeInfo> anynodeadRuntimeInfo;

  private final PbOptional<PbRuntimeInfo> anynodefeRuntimeInfo;

  //Values
  private final PbOptional<Boolean> qualityOfServiceError;

  /**
   * Unlike the fields above, which are written as nested stores, this field and the flag above it
   * are written as plain scalar values under the Values keys.
   */
  private final PbOptional<String> virtualization;

  //Lists
  private final SystemFirewallInfoList firewalls;

  /**
   * Copies the builder's references without copying the objects. Builder setters replace their
   * fields rather than mutating them, so later setter calls on the same builder do not change an
   * instance that was already built.
   */
  private SystemInfo(final Builder builder) {
    super();
    PbArguments.checkNotNull(builder, "builder");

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
  public PbStringList getCharsets() {
    // Returns the held reference itself, not a copy.
    return charsets;
  }

  public PbOptional<JavaVersionInfo> getJavaVersionInfo() {
    return javaVersionInfo;
  }

  public PbOptional<PbRuntimeInfo> getAnynodeRuntimeInfo() {
    return anynodeRuntimeInfo;
  }

  public PbOptional<PbRuntimeInfo> getAnynodemonRuntimeInfo() {
    return anynodemonRuntimeInfo;
  }

  public PbOptional<MonitorUcmaVersion> getAnynodeucmaVersion() {
    return anynodeucmaVersion;
  }

  public PbOptional<PbRuntimeInfo> getAnynodeadRuntimeInfo() {
    return anynodeadRuntimeInfo;
  }

  public PbOptional<PbRuntimeInfo> getAnynodefeRuntimeInfo() {
    return anynodefeRuntimeInfo;
  }

  //Values
  public PbOptional<Boolean> getQualityOfServiceError() {
    return qualityOfServiceError;
  }

  public PbOptional<String> getVirtualization() {
    return virtualization;
  }

  //Lists
  public SystemFirewallInfoList getFirewalls() {
    return firewalls;
  }

  /**
   * Builds a new PbStore on every call. The charset list is written only when it is non-empty, and
   * the optionals only when they are present. On restore, an absent key falls back to the builder
   * default, so skipping empty entries still restores to the same defaults.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    //Stores
    if (!charsets.isEmpty()) {
      storeBuilder.setStore(Stores.CHARSETS.getAddress(), charsets.store());
    }

    // Each nested value serializes itself through its own store(), and Builder.restore reverses
    // this with the matching restore() of that type.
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
      // The flag uses the boolean-specific setter, and restore reads it back with getValueBool
      // under the same address.
      storeBuilder.setValueBool(Values.QUALITY_OF_SERVICE_ERROR.getAddress(), qualityOfServiceError.get());
    }

    // Stored as a plain string value, and restore reads it back with getValue.
    if (virtualization.isPresent()) {
      storeBuilder.setValue(Values.VIRTUALIZATION.getAddress(), virtualization.get());
    }

    //Lists
    storeBuilder.setStore(Stores.FIREWALLS.getAddress(), firewalls.store());

    // The firewalls entry above is always present in the result, even for an empty list, so every
    // stored SystemInfo carries at least that key.
    return storeBuilder.build();
  }

  /**
   * Returns a builder seeded with this instance's field references. Changing the builder
   * afterwards does not affect this instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Caches the hash, where 0 means it has not been computed yet. If the real hash happens to be 0,
   * it is simply recomputed on each call with the same result. Java int writes are atomic, so a
   * concurrent reader sees either 0 or the complete value.
   */
  private int hash;

  @Override
  public int hashCode() {
    // Reads the cached field once into a local, so the check and the return use the same value.
    int result = hash;
    if (result == 0) {
      // Uses the usual 31-multiplier fold over the fields in a fixed order. Reordering the fields
      // or adding one changes the resulting values, though not their correctness.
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

      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    // An identity match is always equal, so this returns before any field comparison.
    if (this == obj) {
      return true;
    }
    // The class is final, so instanceof cannot admit a subclass with a different notion of
    // equality.
    if (!(obj instanceof SystemInfo)) {
      return false;
    }
    final SystemInfo other = (SystemInfo) obj;

    // Equal objects have equal hashes, so two already-computed, different hashes prove inequality.
    // If either side is still 0, whether uncomputed or truly zero, the check falls through to the
    // full field comparison.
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
    // Renders the serialized form, which means a new PbStore is built on each call.
    return store().toString();
  }

  /**
   * Mutable and without synchronization. Each setter replaces one field and returns this, so calls
   * can be chained.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final SystemInfo source) {
      return new Builder(source);
    }

    /**
     * Starts from the empty defaults and overwrites only the keys that are present. Example: a
     * store holding just the virtualization value yields a builder with that optional present,
     * every other optional empty, and both lists at their empty instances. Nested entries are
     * rebuilt by the restore method of their own type.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      //Stores
      final PbOptional<PbStore> charsetsStore = store.getStore(Stores.CHARSETS.getAddress());
      if (charsetsStore.isPresent()) {
        builder.setCharsets(PbStringList.restore(charsetsStore.get()));
      }

      final PbOptional<PbStore> javaVersionInfoStore = store.getStore(Stores.JAVA_VERSION_INFO.getAddress());
      if (javaVersionInfoStore.isPresent()) {
        builder.setJavaVersionInfo(JavaVersionInfo.restore(javaVersionInfoStore.get()));
      }

      final PbOptional<PbStore> anynodeRuntimeInfoStore =
          store.getStore(Stores.ANYNODE_RUNTIME_INFO.getAddress());
      if (anynodeRuntimeInfoStore.isPresent()) {
        builder.setAnynodeRuntimeInfo(PbRuntimeInfo.restore(anynodeRuntimeInfoStore.get()));
      }

      final PbOptional<PbStore> anynodemonRuntimeInfoStore =
          store.getStore(Stores.ANYNODEMON_RUNTIME_INFO.getAddress());
      if (anynodemonRuntimeInfoStore.isPresent()) {
        builder.setAnynodemonRuntimeInfo(PbRuntimeInfo.restore(anynodemonRuntimeInfoStore.get()));
      }

      final PbOptional<PbStore> anynodeucmaVersionStore = store.getStore(Stores.ANYNODEUCMA_VERSION.getAddress());
      if (anynodeucmaVersionStore.isPresent()) {
        builder.setAnynodeucmaVersion(MonitorUcmaVersion.restore(anynodeucmaVersionStore.get()));
      }

      final PbOptional<PbStore> anynodeadRuntimeInfoStore =
          store.getStore(Stores.ANYNODEAD_RUNTIME_INFO.getAddress());
      if (anynodeadRuntimeInfoStore.isPresent()) {
        builder.setAnynodeadRuntimeInfo(PbRuntimeInfo.restore(anynodeadRuntimeInfoStore.get()));
      }

      final PbOptional<PbStore> anynodefeRuntimeInfoStore =
          store.getStore(Stores.ANYNODEFE_RUNTIME_INFO.getAddress());
      if (anynodefeRuntimeInfoStore.isPresent()) {
        builder.setAnynodefeRuntimeInfo(PbRuntimeInfo.restore(anynodefeRuntimeInfoStore.get()));
      }

      //Values
      final PbOptional<Boolean> qualityOfServiceError =
          store.getValueBool(Values.QUALITY_OF_SERVICE_ERROR.getAddress());
      if (qualityOfServiceError.isPresent()) {
        // Passes the PbOptional that was read, so the optional-typed overload is chosen.
        builder.setQualityOfServiceError(qualityOfServiceError);
      }

      final PbOptional<String> virtualization =
          store.getValue(Values.VIRTUALIZATION.getAddress());
      if (virtualization.isPresent()) {
        builder.setVirtualization(virtualization);
      }

      //Lists
      final PbOptional<PbStore> firewallsStore = store.getStore(Stores.FIREWALLS.getAddress());
      if (firewallsStore.isPresent()) {
        builder.setFirewalls(SystemFirewallInfoList.restore(firewallsStore.get()));
      }

      return builder;
    }

    //Stores
    private PbStringList charsets;

    /**
     * Mirrors the fields of the outer class one for one. The private SystemInfo constructor reads
     * them directly.
     */
    private PbOptional<JavaVersionInfo> javaVersionInfo;

    private PbOptional<PbRuntimeInfo> anynodeRuntimeInfo;

    private PbOptional<PbRuntimeInfo> anynodemonRuntimeInfo;

    private PbOptional<MonitorUcmaVersion> anynodeucmaVersion;

    private PbOptional<PbRuntimeInfo> anynodeadRuntimeInfo;

    private PbOptional<PbRuntimeInfo> anynodefeRuntimeInfo;

    //Values
    private PbOptional<Boolean> qualityOfServiceError;

    private PbOptional<String> virtualization;

    //Lists
    private SystemFirewallInfoList firewalls;

    /**
     * Sets the defaults that restore relies on for absent keys: empty instances for both lists and
     * empty optionals for everything else.
     */
    private Builder() {
      super();

      //Stores
      this.charsets = PbStringList.getEmptyInstance();

      this.javaVersionInfo = PbOptional.empty();

      this.anynodeRuntimeInfo = PbOptional.empty();

      this.anynodemonRuntimeInfo = PbOptional.empty();

      this.anynodeucmaVersion = PbOptional.empty();

      this.anynodeadRuntimeInfo = PbOptional.empty();

      this.anynodefeRuntimeInfo = PbOptional.empty();

      //Values
      this.qualityOfServiceError = PbOptional.empty();

      this.virtualization = PbOptional.empty();

      //Lists
      this.firewalls = SystemFirewallInfoList.getEmptyInstance();
    }

    /**
     * Shares the source's references, so a builder made this way builds an instance equal to the
     * source until a setter is called.
     */
    private Builder(final SystemInfo source) {
      super();
      PbArguments.checkNotNull(source, "source");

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

    public PbStringList getCharsets() {
      return charsets;
    }

    public Builder setCharsets(final PbStringList charsets) {
      // Null is rejected. To clear the charsets, pass an empty list; store() will then omit the
      // key.
      PbArguments.checkNotNull(charsets, "charsets");

      this.charsets = charsets;
      return this;
    }

    public PbOptional<JavaVersionInfo> getJavaVersionInfo() {
      return javaVersionInfo;
    }

    /**
     * Passing PbOptional.empty() clears the field. Passing null is rejected by the argument check.
     */
    public Builder setJavaVersionInfo(final PbOptional<JavaVersionInfo> javaVersionInfo) {
      PbArguments.checkNotNull(javaVersionInfo, "javaVersionInfo");

      this.javaVersionInfo = javaVersionInfo;
      return this;
    }

    /**
     * Convenience overload that wraps the value with PbOptional.of and goes through the
     * optional-typed setter, including its check.
     */
    public Builder setJavaVersionInfo(final JavaVersionInfo javaVersionInfo) {
      return setJavaVersionInfo(PbOptional.of(javaVersionInfo));
    }

    public PbOptional<PbRuntimeInfo> getAnynodeRuntimeInfo() {
      return anynodeRuntimeInfo;
    }

    public Builder setAnynodeRuntimeInfo(final PbOptional<PbRuntimeInfo> anynodeRuntimeInfo) {
      PbArguments.checkNotNull(anynodeRuntimeInfo, "anynodeRuntimeInfo");

      this.anynodeRuntimeInfo = anynodeRuntimeInfo;
      return this;
    }

    public Builder setAnynodeRuntimeInfo(final PbRuntimeInfo anynodeRuntimeInfo) {
      return setAnynodeRuntimeInfo(PbOptional.of(anynodeRuntimeInfo));
    }

    public PbOptional<PbRuntimeInfo> getAnynodemonRuntimeInfo() {
      return anynodemonRuntimeInfo;
    }

    public Builder setAnynodemonRuntimeInfo(final PbOptional<PbRuntimeInfo> anynodemonRuntimeInfo) {
      PbArguments.checkNotNull(anynodemonRuntimeInfo, "anynodemonRuntimeInfo");

      this.anynodemonRuntimeInfo = anynodemonRuntimeInfo;
      return this;
    }

    public Builder setAnynodemonRuntimeInfo(final PbRuntimeInfo anynodemonRuntimeInfo) {
      return setAnynodemonRuntimeInfo(PbOptional.of(anynodemonRuntimeInfo));
    }

    public PbOptional<MonitorUcmaVersion> getAnynodeucmaVersion() {
      return anynodeucmaVersion;
    }

    public Builder setAnynodeucmaVersion(final PbOptional<MonitorUcmaVersion> anynodeucmaVersion) {
      PbArguments.checkNotNull(anynodeucmaVersion, "anynodeucmaVersion");

      this.anynodeucmaVersion = anynodeucmaVersion;
      return this;
    }

    public Builder setAnynodeucmaVersion(final MonitorUcmaVersion anynodeucmaVersion) {
      return setAnynodeucmaVersion(PbOptional.of(anynodeucmaVersion));
    }

    public PbOptional<PbRuntimeInfo> getAnynodeadRuntimeInfo() {
      return anynodeadRuntimeInfo;
    }

    public Builder setAnynodeadRuntimeInfo(final PbOptional<PbRuntimeInfo> anynodeadRuntimeInfo) {
      PbArguments.checkNotNull(anynodeadRuntimeInfo, "anynodeadRuntimeInfo");

      this.anynodeadRuntimeInfo = anynodeadRuntimeInfo;
      return this;
    }

    public Builder setAnynodeadRuntimeInfo(final PbRuntimeInfo anynodeadRuntimeInfo) {
      return setAnynodeadRuntimeInfo(PbOptional.of(anynodeadRuntimeInfo));
    }

    public PbOptional<PbRuntimeInfo> getAnynodefeRuntimeInfo() {
      return anynodefeRuntimeInfo;
    }

    public Builder setAnynodefeRuntimeInfo(final PbOptional<PbRuntimeInfo> anynodefeRuntimeInfo) {
      PbArguments.checkNotNull(anynodefeRuntimeInfo, "anynodefeRuntimeInfo");

      this.anynodefeRuntimeInfo = anynodefeRuntimeInfo;
      return this;
    }

    public Builder setAnynodefeRuntimeInfo(final PbRuntimeInfo anynodefeRuntimeInfo) {
      return setAnynodefeRuntimeInfo(PbOptional.of(anynodefeRuntimeInfo));
    }

    //Values

    public PbOptional<Boolean> getQualityOfServiceError() {
      return qualityOfServiceError;
    }

    public Builder setQualityOfServiceError(final PbOptional<Boolean> qualityOfServiceError) {
      PbArguments.checkNotNull(qualityOfServiceError, "qualityOfServiceError");

      this.qualityOfServiceError = qualityOfServiceError;
      return this;
    }

    public Builder setQualityOfServiceError(final Boolean qualityOfServiceError) {
      return setQualityOfServiceError(PbOptional.of(qualityOfServiceError));
    }

    /**
     * The primitive overload boxes the value with Boolean.valueOf. It then goes through the
     * Boolean overload to the optional-typed setter.
     */
    public Builder setQualityOfServiceError(final boolean qualityOfServiceError) {
      return setQualityOfServiceError(Boolean.valueOf(qualityOfServiceError));
    }

    public PbOptional<String> getVirtualization() {
      return virtualization;
    }

    public Builder setVirtualization(final PbOptional<String> virtualization) {
      PbArguments.checkNotNull(virtualization, "virtualization");

      this.virtualization = virtualization;
      return this;
    }

    /**
     * Wraps the string and delegates to the optional-typed setter above.
     */
    public Builder setVirtualization(final String virtualization) {
      return setVirtualization(PbOptional.of(virtualization));
    }

    //Lists

    public SystemFirewallInfoList getFirewalls() {
      return firewalls;
    }

    /**
     * Null is rejected. Unlike the charsets, an empty list is still written by store().
     */
    public Builder setFirewalls(final SystemFirewallInfoList firewalls) {
      PbArguments.checkNotNull(firewalls, "firewalls");

      this.firewalls = firewalls;
      return this;
    }

    /**
     * Every call creates a new SystemInfo that shares this builder's current references, so
     * repeated calls give equal but distinct instances.
     */
    public SystemInfo build() {
      return new SystemInfo(this);
    }

    /**
     * Builds a throwaway instance just to serialize it.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Hashes a freshly built instance, so the cache inside SystemInfo is never reused and the
      // hash is recomputed on each call. This stays consistent with equals because both go through
      // build().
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
      // Two builders are equal when the instances they would build are equal. A builder compared
      // with a SystemInfo is never equal, because of the instanceof check above.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Holds the keys for the scalar fields. These key strings define the serialized format, so
   * changing one means stores written under the old key no longer restore that field.
   */
  private enum Values implements PbStoreField {

    QUALITY_OF_SERVICE_ERROR("qualityOfServiceError"),
    VIRTUALIZATION("virtualization");

    private final PbStoreAddress address;

    Values(final String address) {
      PbArguments.checkNotNull(address, "address");

      // The address object is created once per constant, at enum initialization, and reused by
      // every store and restore call.
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Holds the keys for the nested-store fields, including the firewall list. The same format rule
   * applies as for Values: store() and restore must use the same constant for each field.
   */
  private enum Stores implements PbStoreField {

    CHARSETS("charsets"),
    JAVA_VERSION_INFO("javaVersionInfo"),
    ANYNODE_RUNTIME_INFO("anynodeRuntimeInfo"),
    ANYNODEMON_RUNTIME_INFO("anynodemonRuntimeInfo"),
    ANYNODEUCMA_VERSION("anynodeucmaVersion"),
    ANYNODEAD_RUNTIME_INFO("anynodeadRuntimeInfo"),
    ANYNODEFE_RUNTIME_INFO("anynodefeRuntimeInfo"),
    FIREWALLS("firewalls");

    private final PbStoreAddress address;

    Stores(final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
