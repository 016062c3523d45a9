/*
 * Holds ten optional access-privilege settings, each either empty or one privilege value, and
 * converts them to and from a PbStore. Instances are assembled through the nested Builder, which
 * starts with every field empty and can be filled by setters, copied from an existing instance, or
 * restored from a store. store() writes only the present fields, each as the privilege's toString
 * text under the address its Values constant defines. restore reads each address back through the
 * privilege type's fromString. The instance fields are final, but hashCode caches its result in a
 * mutable field, and equals uses that cache to reject unequal instances early.
 */
package de.galberex.anfe_ipcx.roles;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxPermissions {

  /**
   * Built from a fresh Builder, so all ten fields are empty. store() on it therefore writes no
   * values, and toString shows an empty store.
   */
  private static final AnfeIpcxPermissions DEFAULT_INSTANCE = new AnfeIpcxPermissions(Builder.newInstance());

  public static AnfeIpcxPermissions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * A field becomes present only when fromString yields a value for the text at its address.
   * Anything absent or not accepted leaves that field empty rather than failing.
   */
  public static AnfeIpcxPermissions restore(final PbStore store) {
    return Builder.restore(store)
      .build();
  }

  /**
   * Each field holds an empty PbOptional when unset, never null: the builder starts every field
   * empty and its setters reject null. Fields typed with the read-write privilege type take a
   * different value set from the plain access-privilege ones.
   */
  private final PbOptional<AnfeIpcxAccessPrivilege> userInterface;
  private final PbOptional<AnfeIpcxAccessPrivilege> api;
  private final PbOptional<AnfeIpcxReadWriteAccessPrivilege> userManagement;
  private final PbOptional<AnfeIpcxReadWriteAccessPrivilege> webServer;
  private final PbOptional<AnfeIpcxReadWriteAccessPrivilege> backends;
  private final PbOptional<AnfeIpcxAccessPrivilege> administration;
  private final PbOptional<AnfeIpcxReadWriteAccessPrivilege> monitoringMode;
  private final PbOptional<AnfeIpcxAccessPrivilege> tracing;
  private final PbOptional<AnfeIpcxReadWriteAccessPrivilege> configurationMode;
  private final PbOptional<AnfeIpcxAccessPrivilege> mediaRecording;

  /**
   * Lazily computed cache for hashCode. Zero means not computed yet.
   */
  private int hash;

  /**
   * Copies the builder's current references, so later setter calls on that builder replace its own
   * fields and leave this instance unchanged.
   */
  public AnfeIpcxPermissions(final Builder builder) {
    checkNotNull(builder, "builder");

    this.userInterface = builder.userInterface;
    this.api = builder.api;
    this.userManagement = builder.userManagement;
    this.webServer = builder.webServer;
    this.backends = builder.backends;
    this.administration = builder.administration;
    this.monitoringMode = builder.monitoringMode;
    this.tracing = builder.tracing;
    this.configurationMode = builder.configurationMode;
    this.mediaRecording = builder.mediaRecording;
  }

  /**
   * Returns the stored optional as is. An empty result means the setting was never given, not that
   * access is denied.
   */
  public PbOptional<AnfeIpcxAccessPrivilege> getUserInterface() {
    return this.userInterface;
  }

  public PbOptional<AnfeIpcxAccessPrivilege> getApi() {
    return this.api;
  }

  public PbOptional<AnfeIpcxReadWriteAccessPrivilege> getUserManagement() {
    return this.userManagement;
  }

  public PbOptional<AnfeIpcxReadWriteAccessPrivilege> getWebServer() {
    return this.webServer;
  }

  public PbOptional<AnfeIpcxReadWriteAccessPrivilege> getBackends() {
    return this.backends;
  }

  public PbOptional<AnfeIpcxAccessPrivilege> getAdministration() {
    return this.administration;
  }

  public PbOptional<AnfeIpcxReadWriteAccessPrivilege> getMonitoringMode() {
    return this.monitoringMode;
  }

  public PbOptional<AnfeIpcxAccessPrivilege> getTracing() {
    return this.tracing;
  }

  public PbOptional<AnfeIpcxReadWriteAccessPrivilege> getConfigurationMode() {
    return this.configurationMode;
  }

  public PbOptional<AnfeIpcxAccessPrivilege> getMediaRecording() {
    return this.mediaRecording;
  }

  /**
   * Each present field is written as text under its own address, and empty fields produce no entry
   * at all. A store therefore tells "unset" apart from any privilege value. Restoring gives the
   * same fields back only as far as each privilege's fromString accepts the text its toString
   * produced.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The ten blocks below follow one pattern. Each pairs a field with the Values constant whose
    // address it is written to.
    if (this.userInterface.isPresent()) {
      storeBuilder.setValue(Values.USER_INTERFACE.getAddress(), this.userInterface.get().toString());
    }
    if (this.api.isPresent()) {
      storeBuilder.setValue(Values.API.getAddress(), this.api.get().toString());
    }
    if (this.userManagement.isPresent()) {
      storeBuilder.setValue(Values.USER_MANAGEMENT.getAddress(), this.userManagement.get().toString());
    }
    if (this.webServer.isPresent()) {
      storeBuilder.setValue(Values.WEB_SERVER.getAddress(), this.webServer.get().toString());
    }
    if (this.backends.isPresent()) {
      storeBuilder.setValue(Values.BACKENDS.getAddress(), this.backends.get().toString());
    }
    if (this.administration.isPresent()) {
      storeBuilder.setValue(Values.ADMINISTRATION.getAddress(), this.administration.get().toString());
    }
    if (this.monitoringMode.isPresent()) {
      storeBuilder.setValue(Values.MONITORING_MODE.getAddress(), this.monitoringMode.get().toString());
    }
    if (this.tracing.isPresent()) {
      storeBuilder.setValue(Values.TRACING.getAddress(), this.tracing.get().toString());
    }
    if (this.configurationMode.isPresent()) {
      storeBuilder.setValue(Values.CONFIGURATION_MODE.getAddress(), this.configurationMode.get().toString());
    }
    if (this.mediaRecording.isPresent()) {
      storeBuilder.setValue(Values.MEDIA_RECORDING.getAddress(), this.mediaRecording.get().toString());
    }

    return storeBuilder.build();
  }

  /**
   * The returned builder starts with this instance's values. Changing it and calling build gives a
   * new instance, and this one stays unchanged.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Combines the ten field hashes in declaration order with the usual 31-multiplier scheme. With
   * only two fields of hashes a and b, it would give 31 * (31 * 1 + a) + b. The fields are final,
   * so the value computed once stays valid for the object's lifetime.
   */
  @Override
  public int hashCode() {
    int result = this.hash;
    // A computed result of exactly 0 cannot be told apart from "not yet cached", so such an
    // instance recomputes on every call. The returned value is the same either way.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.userInterface.hashCode();
      result = prime * result + this.api.hashCode();
      result = prime * result + this.userManagement.hashCode();
      result = prime * result + this.webServer.hashCode();
      result = prime * result + this.backends.hashCode();
      result = prime * result + this.administration.hashCode();
      result = prime * result + this.monitoringMode.hashCode();
      result = prime * result + this.tracing.hashCode();
      result = prime * result + this.configurationMode.hashCode();
      result = prime * result + this.mediaRecording.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof AnfeIpcxPermissions)) {
      return false;
    }

    final AnfeIpcxPermissions other = (AnfeIpcxPermissions) obj;
    // The shortcut applies only when both caches are filled. Equal objects always compute equal
    // hashes, so differing cached hashes prove the objects differ without comparing fields. A zero
    // on either side falls through to the full comparison.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.userInterface.equals(other.userInterface)) {
      return false;
    }
    if (!this.api.equals(other.api)) {
      return false;
    }
    if (!this.userManagement.equals(other.userManagement)) {
      return false;
    }
    if (!this.webServer.equals(other.webServer)) {
      return false;
    }
    if (!this.backends.equals(other.backends)) {
      return false;
    }
    if (!this.administration.equals(other.administration)) {
      return false;
    }
    if (!this.monitoringMode.equals(other.monitoringMode)) {
      return false;
    }
    if (!this.tracing.equals(other.tracing)) {
      return false;
    }
    if (!this.configurationMode.equals(other.configurationMode)) {
      return false;
    }
    if (!this.mediaRecording.equals(other.mediaRecording)) {
      return false;
    }
    return true;
  }

  /**
   * Delegates to the store form, so the text lists only present fields, under their store
   * addresses.
   */
  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Mutable and chainable: every setter returns this builder. Each build() call creates a new
   * immutable snapshot of the current fields.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Rejects a null source in the private constructor below.
     */
    public static Builder copyOf(final AnfeIpcxPermissions source) {
      return new Builder(source);
    }

    /**
     * Starts from all-empty fields and sets only those whose stored text parses. A store holding
     * no known addresses yields a builder equal to the default instance's.
     */
    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");

      final Builder builder = newInstance();

      // The same read-parse-set pattern repeats for each field. The read-write fields parse
      // through the read-write privilege type, and the others through the plain one.
      final PbOptional<AnfeIpcxAccessPrivilege> userInterface = AnfeIpcxAccessPrivilege.fromString(store.getValue(Values.USER_INTERFACE.getAddress()));
      if (userInterface.isPresent()) {
        builder.setUserInterface(userInterface.get());
      }
      final PbOptional<AnfeIpcxAccessPrivilege> api = AnfeIpcxAccessPrivilege.fromString(store.getValue(Values.API.getAddress()));
      if (api.isPresent()) {
        builder.setApi(api.get());
      }
      final PbOptional<AnfeIpcxReadWriteAccessPrivilege> userManagement = AnfeIpcxReadWriteAccessPrivilege.fromString(store.getValue(Values.USER_MANAGEMENT.getAddress()));
      if (userManagement.isPresent()) {
        builder.setUserManagement(userManagement.get());
      }
      final PbOptional<AnfeIpcxReadWriteAccessPrivilege> webServer = AnfeIpcxReadWriteAccessPrivilege.fromString(store.getValue(Values.WEB_SERVER.getAddress()));
      if (webServer.isPresent()) {
        builder.setWebServer(webServer.get());
      }
      final PbOptional<AnfeIpcxReadWriteAccessPrivilege> backends = AnfeIpcxReadWriteAccessPrivilege.fromString(store.getValue(Values.BACKENDS.getAddress()));
      if (backends.isPresent()) {
        builder.setBackends(backends.get());
      }
      final PbOptional<AnfeIpcxAccessPrivilege> administration = AnfeIpcxAccessPrivilege.fromString(store.getValue(Values.ADMINISTRATION.getAddress()));
      if (administration.isPresent()) {
        builder.setAdministration(administration.get());
      }
      final PbOptional<AnfeIpcxReadWriteAccessPrivilege> monitoringMode = AnfeIpcxReadWriteAccessPrivilege.fromString(store.getValue(Values.MONITORING_MODE.getAddress()));
      if (monitoringMode.isPresent()) {
        builder.setMonitoringMode(monitoringMode.get());
      }
      final PbOptional<AnfeIpcxAccessPrivilege> tracing = AnfeIpcxAccessPrivilege.fromString(store.getValue(Values.TRACING.getAddress()));
      if (tracing.isPresent()) {
        builder.setTracing(tracing.get());
      }
      final PbOptional<AnfeIpcxReadWriteAccessPrivilege> configurationMode = AnfeIpcxReadWriteAccessPrivilege.fromString(store.getValue(Values.CONFIGURATION_MODE.getAddress()));
      if (configurationMode.isPresent()) {
        builder.setConfigurationMode(configurationMode.get());
      }
      final PbOptional<AnfeIpcxAccessPrivilege> mediaRecording = AnfeIpcxAccessPrivilege.fromString(store.getValue(Values.MEDIA_RECORDING.getAddress()));
      if (mediaRecording.isPresent()) {
        builder.setMediaRecording(mediaRecording.get());
      }

      return builder;
    }

    /**
     * Every field starts empty, which is what the default instance and restore rely on.
     */
    private PbOptional<AnfeIpcxAccessPrivilege> userInterface = PbOptional.empty();
    private PbOptional<AnfeIpcxAccessPrivilege> api = PbOptional.empty();
    private PbOptional<AnfeIpcxReadWriteAccessPrivilege> userManagement = PbOptional.empty();
    private PbOptional<AnfeIpcxReadWriteAccessPrivilege> webServer = PbOptional.empty();
    private PbOptional<AnfeIpcxReadWriteAccessPrivilege> backends = PbOptional.empty();
    private PbOptional<AnfeIpcxAccessPrivilege> administration = PbOptional.empty();
    private PbOptional<AnfeIpcxReadWriteAccessPrivilege> monitoringMode = PbOptional.empty();
    private PbOptional<AnfeIpcxAccessPrivilege> tracing = PbOptional.empty();
    private PbOptional<AnfeIpcxReadWriteAccessPrivilege> configurationMode = PbOptional.empty();
    private PbOptional<AnfeIpcxAccessPrivilege> mediaRecording = PbOptional.empty();

    private Builder() {
    }

    /**
     * Shares the source's optional references rather than copying their contents. Setters only
     * replace these references, so the source is not affected by later changes here.
     */
    private Builder(AnfeIpcxPermissions source) {
      checkNotNull(source, "source");

      this.userInterface = source.userInterface;
      this.api = source.api;
      this.userManagement = source.userManagement;
      this.webServer = source.webServer;
      this.backends = source.backends;
      this.administration = source.administration;
      this.monitoringMode = source.monitoringMode;
      this.tracing = source.tracing;
      this.configurationMode = source.configurationMode;
      this.mediaRecording = source.mediaRecording;
    }

    public PbOptional<AnfeIpcxAccessPrivilege> getUserInterface() {
      return this.userInterface;
    }

    /**
     * Passing an empty optional clears the field, so it is left out of store(). Passing null fails
     * the not-null check, and the current value is kept. The other optional-taking setters below
     * follow the same rule.
     */
    public Builder setUserInterface(final PbOptional<AnfeIpcxAccessPrivilege> userInterface) {
      checkNotNull(userInterface, "userInterface");

      this.userInterface = userInterface;
      return this;
    }

    /**
     * Convenience overload that wraps a single privilege before delegating to the optional setter.
     * Each field has the same pair of setters.
     */
    public Builder setUserInterface(final AnfeIpcxAccessPrivilege userInterface) {
      return setUserInterface(PbOptional.of(userInterface));
    }

    public PbOptional<AnfeIpcxAccessPrivilege> getApi() {
      return this.api;
    }

    public Builder setApi(final PbOptional<AnfeIpcxAccessPrivilege> api) {
      checkNotNull(api, "api");

      this.api = api;
      return this;
    }

    public Builder setApi(final AnfeIpcxAccessPrivilege api) {
      return setApi(PbOptional.of(api));
    }

    public PbOptional<AnfeIpcxReadWriteAccessPrivilege> getUserManagement() {
      return this.userManagement;
    }

    public Builder setUserManagement(final PbOptional<AnfeIpcxReadWriteAccessPrivilege> userManagement) {
      checkNotNull(userManagement, "userManagement");

      this.userManagement = userManagement;
      return this;
    }

    public Builder setUserManagement(final AnfeIpcxReadWriteAccessPrivilege userManagement) {
      return setUserManagement(PbOptional.of(userManagement));
    }

    public PbOptional<AnfeIpcxReadWriteAccessPrivilege> getWebServer() {
      return this.webServer;
    }

    public Builder setWebServer(final PbOptional<AnfeIpcxReadWriteAccessPrivilege> webServer) {
      checkNotNull(webServer, "webServer");

      this.webServer = webServer;
      return this;
    }

    public Builder setWebServer(final AnfeIpcxReadWriteAccessPrivilege webServer) {
      return setWebServer(PbOptional.of(webServer));
    }

    public PbOptional<AnfeIpcxReadWriteAccessPrivilege> getBackends() {
      return this.backends;
    }

    public Builder setBackends(final PbOptional<AnfeIpcxReadWriteAccessPrivilege> backends) {
      checkNotNull(backends, "backends");

      this.backends = backends;
      return this;
    }

    public Builder setBackends(final AnfeIpcxReadWriteAccessPrivilege backends) {
      return setBackends(PbOptional.of(backends));
    }

    public PbOptional<AnfeIpcxAccessPrivilege> getAdministration() {
      return this.administration;
    }

    public Builder setAdministration(final PbOptional<AnfeIpcxAccessPrivilege> administration) {
      checkNotNull(administration, "administration");

      this.administration = administration;
      return this;
    }

    public Builder setAdministration(final AnfeIpcxAccessPrivilege administration) {
      return setAdministration(PbOptional.of(administration));
    }

    public PbOptional<AnfeIpcxReadWriteAccessPrivilege> getMonitoringMode() {
      return this.monitoringMode;
    }

    public Builder setMonitoringMode(final PbOptional<AnfeIpcxReadWriteAccessPrivilege> monitoringMode) {
      checkNotNull(monitoringMode, "monitoringMode");

      this.monitoringMode = monitoringMode;
      return this;
    }

    public Builder setMonitoringMode(final AnfeIpcxReadWriteAccessPrivilege monitoringMode) {
      return setMonitoringMode(PbOptional.of(monitoringMode));
    }

    public PbOptional<AnfeIpcxAccessPrivilege> getTracing() {
      return this.tracing;
    }

    public Builder setTracing(final PbOptional<AnfeIpcxAccessPrivilege> tracing) {
      checkNotNull(tracing, "tracing");

      this.tracing = tracing;
      return this;
    }

    public Builder setTracing(final AnfeIpcxAccessPrivilege tracing) {
      return setTracing(PbOptional.of(tracing));
    }

    public PbOptional<AnfeIpcxReadWriteAccessPrivilege> getConfigurationMode() {
      return this.configurationMode;
    }

    public Builder setConfigurationMode(final PbOptional<AnfeIpcxReadWriteAccessPrivilege> configurationMode) {
      checkNotNull(configurationMode, "configurationMode");

      this.configurationMode = configurationMode;
      return this;
    }

    public Builder setConfigurationMode(final AnfeIpcxReadWriteAccessPrivilege configurationMode) {
      return setConfigurationMode(PbOptional.of(configurationMode));
    }

    public PbOptional<AnfeIpcxAccessPrivilege> getMediaRecording() {
      return this.mediaRecording;
    }

    public Builder setMediaRecording(final PbOptional<AnfeIpcxAccessPrivilege> mediaRecording) {
      checkNotNull(mediaRecording, "mediaRecording");

      this.mediaRecording = mediaRecording;
      return this;
    }

    public Builder setMediaRecording(final AnfeIpcxAccessPrivilege mediaRecording) {
      return setMediaRecording(PbOptional.of(mediaRecording));
    }

    /**
     * The builder stays usable after build, so it can produce several instances, each reflecting
     * the fields at the time of its call.
     */
    public AnfeIpcxPermissions build() {
      return new AnfeIpcxPermissions(this);
    }

    /**
     * Builds a snapshot first so the serialization rules live in one place, the instance's
     * store().
     */
    public PbStore store() {
      return build().store();
    }

    /**
     * Creates a fresh instance on every call, so nothing is cached here. The value changes
     * whenever a setter changes a field, so a builder used as a hash key must not be modified
     * while stored.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Two builders are equal when the instances they would build are equal field by field. A
     * builder is never equal to a built AnfeIpcxPermissions, because the type check fails.
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Maps each field to the store address under which store() writes it and restore reads it back.
   * Renaming an address string changes where values are stored, so stores written before such a
   * change would no longer restore that field.
   */
  private static enum Values implements PbStoreField {

    USER_INTERFACE("userInterface"),
    API("api"),
    USER_MANAGEMENT("userManagement"),
    WEB_SERVER("webServer"),
    BACKENDS("backends"),
    ADMINISTRATION("administration"),
    MONITORING_MODE("monitoringMode"),
    TRACING("tracing"),
    CONFIGURATION_MODE("configurationMode"),
    MEDIA_RECORDING("mediaRecording");

    private final PbStoreAddress address;

    /**
     * Builds the address once, when the constant is initialized, so getAddress hands back the same
     * address object on every call.
     */
    private Values(final String address) {
      checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
