/*
 * Holds the server-side WebRTC settings in final fields and moves them between three forms: a
 * mutable Builder, a PbStore keyed by the Values addresses, and WebrtcOptions. restore() parses
 * each known key into a Builder and keeps the leftover keys as unknownOptions, which store()
 * merges back after writing the known keys. Fields are either optional with no default,
 * defaultable and resolved through the static default getters (several delegate to WebrtcOptions),
 * or plain values that are always set. fromXzwo() and toXzwo() copy every field across without
 * resolving anything. equals and a lazily cached hash cover every field, and the Builder's equals,
 * hashCode and toString each go through build().
 */
package de.galberex.anfe.config.webrtc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.webrtc.WebrtcAssignMode;
import de.galberex.xzwo.webrtc.WebrtcListenStrategy;
import de.galberex.xzwo.webrtc.WebrtcNotificationMessaging;
import de.galberex.xzwo.webrtc.WebrtcOptions;

public class WebrtcServerOptions {

  /**
   * This must stay after the builder's field initialisers are usable; it is built from an
   * untouched builder, so it holds exactly the builder defaults.
   */
  private static final WebrtcServerOptions DEFAULT_INSTANCE =
      new WebrtcServerOptions(Builder.newInstance());

  /**
   * Also used as the builder's initial assignMode; changing one without the other makes the
   * reported default disagree with what a fresh builder produces.
   */
  private static final WebrtcAssignMode ASSIGN_MODE_DEFAULT =
      WebrtcAssignMode.NUMBER;

  /**
   * Read only by store(): with includeDefaults, an unset clientLoginTimeoutSeconds is written as
   * this value, 30.
   */
  private static final PbIntUnsigned CLIENT_LOGIN_TIMEOUT_SECONDS_DEFAULT =
      PbIntUnsigned.valueOf(30);

  /**
   * Adding a field means updating the constructor, both Builder constructors, hashCode, equals,
   * store, restore, toXzwoBuilder, fromXzwo and, for a persisted key, a new Values constant;
   * missing one makes the forms drift apart.
   */
  private final PbOptional<CsObjectRecordName> backendName;
  private final PbOptional<CsObjectRecordName> usrDirectoryName;
  private final WebrtcAssignMode assignMode;
  private final WebrtcListenStrategy listenStrategy;
  /**
   * A Defaultable separates "not set" from "set to a value", so store(false) can leave unset
   * values out even when an explicit value equals the default.
   */
  private final PbDefaultable<PbIntUnsigned> clientLoginTimeoutSeconds;
  private final PbDefaultable<WebrtcNotificationMessaging> notificationMessaging;
  private final PbOptional<CsObjectRecordName> httpClientName;
  private final PbOptional<String> notificationClientConfiguration;
  private final PbDefaultable<String> notificationServerUrl;
  private final PbOptional<String> notificationServerToken;
  private final PbDefaultable<PbIntPositive> clientLoginTokenValidSeconds;
  private final PbDefaultable<PbLongUnsigned> notificationTokenValidSeconds;
  /**
   * Store entries that restore() did not recognise, carried along so that store() writes them back
   * and equals() still tells such instances apart.
   */
  private final PbStore unknownOptions;

  /**
   * Zero means not yet computed; hashCode() fills it in on first use.
   */
  private int hash;

  public static WebrtcServerOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static WebrtcAssignMode getAssignModeDefault() {
    return ASSIGN_MODE_DEFAULT;
  }

  public static PbIntUnsigned getClientLoginTimeoutSecondsDefault() {
    return CLIENT_LOGIN_TIMEOUT_SECONDS_DEFAULT;
  }

  /**
   * Delegating keeps this default in step with WebrtcOptions instead of holding a second copy
   * here.
   */
  public static WebrtcNotificationMessaging getNotificationMessagingDefault() {
    return WebrtcOptions.getNotificationMessagingDefault();
  }

  public static WebrtcListenStrategy getListenStrategyDefault() {
    return WebrtcOptions.getListenStrategyDefault();
  }

  public static PbIntPositive getClientLogingTokenValidSecondsDefault() {
    return WebrtcOptions.getClientLogingTokenValidSecondsDefault();
  }

  /**
   * Takes the whole Defaultable, not a resolved mode, so WebrtcOptions decides the URL for both an
   * explicit and an unset messaging setting.
   */
  public static String getNotificationUrlDefault(
      PbDefaultable<WebrtcNotificationMessaging> notificationMessaging) {
    return WebrtcOptions.getNotificationUrlDefault(notificationMessaging);
  }

  public static PbLongUnsigned getNotificationTokenValidSecondsDefault() {
    return WebrtcOptions.getNotificationTokenValidSecondsDefault();
  }

  /**
   * Each string is the key under which store() writes and restore() reads the value, so renaming
   * one stops stores written earlier from being read back; DIRECTORY_NAME's key is
   * "directoryName", not the field name usrDirectoryName.
   */
  public enum Values implements PbStoreField {
    BACKEND_NAME("backendName"), DIRECTORY_NAME("directoryName"),
    ASSIGN_MODE("assignMode"), LISTEN_STRATEGY("listenStrategy"),
    CLIENT_LOGIN_TIMEOUT_SECONDS("clientLoginTimeoutSeconds"),
    NOTIFICATION_MESSAGING("notificationMessaging"),
    HTTP_CLIENT_NAME("httpClientName"),
    NOTIFICATION_CLIENT_CONFIGURATION("notificationClientConfiguration"),
    NOTIFICATION_SERVER_URL("notificationServerUrl"),
    NOTIFICATION_SERVER_TOKEN("notificationServerToken"),
    CLIENT_LOGIN_TOKEN_VALID_SECONDS("clientLoginTokenValidSeconds"),
    NOTIFICATION_TOKEN_VALID_SECONDS("notificationTokenValidSeconds");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      // The address is built once per constant when the enum initialises, and every later
      // getAddress() call returns that same instance.
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Has no constants, so nothing uses the constructor yet; restore() still loops over it, deleting
   * each constant's sub-store from the unknown options.
   */
  private enum Stores implements PbStoreField {

    ;

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * A store with none of the known keys gives an instance equal in its known fields to the
   * defaults, with every entry kept in unknownOptions.
   */
  public static WebrtcServerOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  public static WebrtcServerOptions fromXzwo(WebrtcOptions config) {
    return Builder.fromXzwo(config).build();
  }

  /**
   * Copies the builder's references; later setter calls on that builder replace its own references
   * and so leave this instance as it was.
   */
  private WebrtcServerOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    backendName = builder.backendName;
    usrDirectoryName = builder.usrDirectoryName;
    assignMode = builder.assignMode;
    listenStrategy = builder.listenStrategy;
    clientLoginTimeoutSeconds = builder.clientLoginTimeoutSeconds;
    notificationMessaging = builder.notificationMessaging;
    httpClientName = builder.httpClientName;
    notificationClientConfiguration = builder.notificationClientConfiguration;
    notificationServerUrl = builder.notificationServerUrl;
    notificationServerToken = builder.notificationServerToken;
    clientLoginTokenValidSeconds = builder.clientLoginTokenValidSeconds;
    notificationTokenValidSeconds = builder.notificationTokenValidSeconds;
    unknownOptions = builder.unknownOptions;
  }

  public PbOptional<CsObjectRecordName> getBackendName() {
    return backendName;
  }

  public PbOptional<CsObjectRecordName> getUsrDirectoryName() {
    return usrDirectoryName;
  }

  public WebrtcAssignMode getAssignMode() {
    return assignMode;
  }

  public WebrtcListenStrategy getListenStrategy() {
    return listenStrategy;
  }

  public PbDefaultable<PbIntUnsigned> getClientLoginTimeoutSeconds() {
    return clientLoginTimeoutSeconds;
  }

  public PbDefaultable<WebrtcNotificationMessaging> getNotificationMessaging() {
    return notificationMessaging;
  }

  public PbOptional<CsObjectRecordName> getHttpClientName() {
    return httpClientName;
  }

  public PbOptional<String> getNotificationClientConfiguration() {
    return notificationClientConfiguration;
  }

  public PbDefaultable<String> getNotificationServerUrl() {
    return notificationServerUrl;
  }

  public PbOptional<String> getNotificationServerToken() {
    return notificationServerToken;
  }

  public PbDefaultable<PbIntPositive> getClientLoginTokenValidSeconds() {
    return clientLoginTokenValidSeconds;
  }

  public PbDefaultable<PbLongUnsigned> getNotificationTokenValidSeconds() {
    return notificationTokenValidSeconds;
  }

  public PbStore getUnknownOptions() {
    return unknownOptions;
  }

  /**
   * Optional values are written only when present. Defaultable values are written when explicitly
   * set, or, with includeDefaults, in their resolved default form; assign mode and listen strategy
   * are always written.
   */
  public PbStore store(boolean includeDefaults) {
    // Keys are written in a fixed order, then merged with the unknown options at the end of the
    // method.
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (backendName.isPresent()) {
      storeBuilder.setValue(Values.BACKEND_NAME.getAddress(),
          backendName.get());
    }
    if (usrDirectoryName.isPresent()) {
      storeBuilder.setValue(Values.DIRECTORY_NAME.getAddress(),
          usrDirectoryName.get());
    }
    // Written even by store(false), so the stored form always names both values.
    storeBuilder.setValue(Values.ASSIGN_MODE.getAddress(), assignMode);
    storeBuilder.setValue(Values.LISTEN_STRATEGY.getAddress(), listenStrategy);
    // With includeDefaults, an unset timeout is written as the resolved default, e.g. 30 seconds,
    // so the output shows the effective value.
    if (!clientLoginTimeoutSeconds.isDefault() || includeDefaults) {
      storeBuilder.setValueInt(Values.CLIENT_LOGIN_TIMEOUT_SECONDS.getAddress(),
          clientLoginTimeoutSeconds.orDefault(
              getClientLoginTimeoutSecondsDefault()).intValue());
    }
    // Unlike the other defaultable fields, the messaging mode is written only when explicitly set,
    // even with includeDefaults.
    if (!notificationMessaging.isDefault()) {
      storeBuilder.setValue(Values.NOTIFICATION_MESSAGING.getAddress(),
          notificationMessaging.
                  orDefault(getNotificationMessagingDefault()));
    }
    if (httpClientName.isPresent()) {
      storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(),
          httpClientName.get());
    }
    if (notificationClientConfiguration.isPresent()) {
      storeBuilder.setValue(
          Values.NOTIFICATION_CLIENT_CONFIGURATION.getAddress(),
          notificationClientConfiguration.get());
    }
    // The default URL depends on the messaging setting, so an unset URL resolves against whatever
    // notificationMessaging holds, explicit or default.
    if (!notificationServerUrl.isDefault() || includeDefaults) {
      // For example, with both the URL and the messaging setting unset and includeDefaults true,
      // the URL written is whatever WebrtcOptions returns for an unset messaging Defaultable.
      storeBuilder.setValue(Values.NOTIFICATION_SERVER_URL.getAddress(),
          notificationServerUrl.orDefault(
              getNotificationUrlDefault(notificationMessaging)));
    }
    if (notificationServerToken.isPresent()) {
      storeBuilder.setValue(Values.NOTIFICATION_SERVER_TOKEN.getAddress(),
          notificationServerToken.get());
    }
    if (!clientLoginTokenValidSeconds.isDefault() || includeDefaults) {
      // Written as an int; restore() reads it back with getValueInt and PbIntPositive.fromInt.
      storeBuilder.setValueInt(
          Values.CLIENT_LOGIN_TOKEN_VALID_SECONDS.getAddress(),
          clientLoginTokenValidSeconds.
              orDefault(getClientLogingTokenValidSecondsDefault()).intValue());
    }
    if (!notificationTokenValidSeconds.isDefault() || includeDefaults) {
      // The only value written as a long, matching its PbLongUnsigned type.
      storeBuilder.setValueLong(
          Values.NOTIFICATION_TOKEN_VALID_SECONDS.getAddress(),
          notificationTokenValidSeconds.
              orDefault(getNotificationTokenValidSecondsDefault()).longValue());
    }
    // Unknown options are merged last; with the flag set they may overwrite a known key written
    // above if that key also exists in them.
    storeBuilder.merge(unknownOptions, true);
    return storeBuilder.build();
  }

  /**
   * Converts to the WebrtcOptions form, carrying every field and the unknown options over
   * unchanged, without resolving defaults.
   */
  public WebrtcOptions toXzwo() {
    return toXzwoBuilder().build();
  }

  /**
   * Returns the builder unbuilt so a caller can change fields before building; each field is
   * passed as its Optional or Defaultable, so "unset" stays distinct from "set".
   */
  public WebrtcOptions.Builder toXzwoBuilder() {
    WebrtcOptions.Builder builder = WebrtcOptions.Builder.newInstance();
    builder.setBackendName(backendName).setUsrDirectoryName(usrDirectoryName)
        .setAssignMode(assignMode).setListenStrategy(listenStrategy)
        .setClientLoginTimeoutSeconds(clientLoginTimeoutSeconds)
        .setNotificationMessaging(notificationMessaging)
        .setHttpClientName(httpClientName)
        .setNotificationClientConfiguration(notificationClientConfiguration)
        .setNotificationServerUrl(notificationServerUrl)
        .setNotificationServerToken(notificationServerToken)
        .setClientLoginTokenValidSeconds(clientLoginTokenValidSeconds)
        .setNotificationTokenValidSeconds(notificationTokenValidSeconds)
        .setUnknownOptions(unknownOptions);
    return builder;
  }

  /**
   * Returns a builder pre-filled with this instance's values; changing it does not affect this
   * instance.
   */
  public Builder newBuilder() {
    // Starts from this instance's current field references, so build() on the untouched copy gives
    // an instance equal to this one.
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The hash is computed lazily and cached in a non-final field; all other fields are final, so
    // the cached value never goes stale. A result that is truly 0 is just recomputed each call.
    int result = hash;
    if (result == 0) {
      // Uses the usual 31-based polynomial over every field, in the same order as equals(), so
      // equal instances always get equal hashes.
      final int prime = 31;
      result = 1;
      result = prime * result + backendName.hashCode();
      result = prime * result + usrDirectoryName.hashCode();
      result = prime * result + assignMode.hashCode();
      result = prime * result + listenStrategy.hashCode();
      result = prime * result + clientLoginTimeoutSeconds.hashCode();
      result = prime * result + notificationMessaging.hashCode();
      result = prime * result + httpClientName.hashCode();
      result = prime * result + notificationClientConfiguration.hashCode();
      result = prime * result + notificationServerUrl.hashCode();
      result = prime * result + notificationServerToken.hashCode();
      result = prime * result + clientLoginTokenValidSeconds.hashCode();
      result = prime * result + notificationTokenValidSeconds.hashCode();
      result = prime * result + unknownOptions.hashCode();
      // Without synchronisation two threads may both compute the hash, but they write the same
      // int, so either result is correct.
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof WebrtcServerOptions)) {
      return false;
    }
    WebrtcServerOptions other = (WebrtcServerOptions)obj;
    // Both hashes are cached only after hashCode() has run; when both are non-zero and differ, the
    // objects cannot be equal, so the field-by-field comparison is skipped.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    // Each field is compared with its own equals; the first one that differs ends the check.
    if (!backendName.equals(other.backendName)) {
      return false;
    }
    if (!usrDirectoryName.equals(other.usrDirectoryName)) {
      return false;
    }
    if (!assignMode.equals(other.assignMode)) {
      return false;
    }
    if (!listenStrategy.equals(other.listenStrategy)) {
      return false;
    }
    if (!clientLoginTimeoutSeconds.equals(other.clientLoginTimeoutSeconds)) {
      return false;
    }
    if (!notificationMessaging.equals(other.notificationMessaging)) {
      return false;
    }
    if (!httpClientName.equals(other.httpClientName)) {
      return false;
    }
    if (!notificationClientConfiguration.
        equals(other.notificationClientConfiguration)) {
      return false;
    }
    if (!notificationServerUrl.equals(other.notificationServerUrl)) {
      return false;
    }
    if (!notificationServerToken.equals(other.notificationServerToken)) {
      return false;
    }
    if (!clientLoginTokenValidSeconds.
        equals(other.clientLoginTokenValidSeconds)) {
      return false;
    }
    if (!notificationTokenValidSeconds.
        equals(other.notificationTokenValidSeconds)) {
      return false;
    }
    // unknownOptions is compared as well, so two instances that differ only in unrecognised store
    // entries are unequal.
    if (!unknownOptions.equals(other.unknownOptions)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Prints only explicitly set values, the same content that store(false) persists.
    return store(false).toString();
  }

  /**
   * Mutable builder; every setter rejects null, so an absent value must be passed as an empty
   * Optional or as the default Defaultable.
   */
  public static final class Builder {

    /**
     * The only public way to get an empty builder, since both constructors are private.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(WebrtcServerOptions source) {
      return new Builder(source);
    }

    /**
     * Builds from a persisted store. Unrecognised keys are kept in unknownOptions so that a later
     * store() writes them back.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      // Starts from the builder defaults, so any key missing from the store keeps its default.
      Builder builder = newInstance();
      // The copy starts as the whole input store; every known value and sub-store is deleted from
      // it below, so what remains is exactly the set of unrecognised entries, kept for
      // round-tripping.
      PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      // Every constant in Values must be listed here, otherwise a known key would also survive in
      // unknownOptions and be written twice by store().
      for (PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      // Stores has no constants, so this loop does nothing; a constant added there is removed from
      // the unknown options in the same way.
      for (PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }
      // Each known field is set only when its stored text parses; a missing or unparsable value
      // leaves the builder default in place, and no error is raised.
      PbOptional<CsObjectRecordName> backendName =
          CsObjectRecordName.fromString(store.getValue(
              Values.BACKEND_NAME.getAddress()));
      if (backendName.isPresent()) {
        // Passes the Optional itself, while the enum fields below pass get(), because each call
        // picks a different setter overload.
        builder.setBackendName(backendName);
      }
      PbOptional<CsObjectRecordName> usrDirectoryName =
          CsObjectRecordName.fromString(store.getValue(
              Values.DIRECTORY_NAME.getAddress()));
      if (usrDirectoryName.isPresent()) {
        builder.setUsrDirectoryName(usrDirectoryName);
      }
      PbOptional<WebrtcAssignMode> assignMode =
          WebrtcAssignMode.fromString(store.getValue(
              Values.ASSIGN_MODE.getAddress()));
      if (assignMode.isPresent()) {
        // An unparsable mode leaves NUMBER, the builder's starting value, in place.
        builder.setAssignMode(assignMode.get());
      }
      PbOptional<WebrtcListenStrategy> listenStrategy =
          WebrtcListenStrategy.fromString(store.getValue(
              Values.LISTEN_STRATEGY.getAddress()));
      if (listenStrategy.isPresent()) {
        builder.setListenStrategy(listenStrategy.get());
      }
      // A value that Count.fromInt rejects is treated like a missing one, so the timeout stays
      // default rather than failing the restore.
      PbOptional<PbIntUnsigned> clientLoginTimeoutSeconds =
          PbIntUnsigned.fromInt(store.getValueInt(
              Values.CLIENT_LOGIN_TIMEOUT_SECONDS.getAddress()));
      if (clientLoginTimeoutSeconds.isPresent()) {
        // The plain-value setter marks the timeout as explicitly set, so a restored value equal to
        // the default is still written back by store(false).
        builder.setClientLoginTimeoutSeconds(clientLoginTimeoutSeconds.get());
      }
      PbOptional<WebrtcNotificationMessaging> notificationMessaging =
          WebrtcNotificationMessaging.fromString(store.getValue(
              Values.NOTIFICATION_MESSAGING.getAddress()));
      if (notificationMessaging.isPresent()) {
        builder.setNotificationMessaging(notificationMessaging.get());
      }
      PbOptional<CsObjectRecordName> httpClientName =
          CsObjectRecordName.fromString(store.getValue(
              Values.HTTP_CLIENT_NAME.getAddress()));
      if (httpClientName.isPresent()) {
        builder.setHttpClientName(httpClientName);
      }
      PbOptional<String> notificationClientConfiguration =
          store.getValue(Values.
              NOTIFICATION_CLIENT_CONFIGURATION.getAddress());
      if (notificationClientConfiguration.isPresent()) {
        // Taken as raw text with no parsing; a present value is always accepted.
        builder.setNotificationClientConfiguration(
            notificationClientConfiguration);
      }
      PbOptional<String> notificationServerUrl =
          store.getValue(Values.NOTIFICATION_SERVER_URL.getAddress());
      if (notificationServerUrl.isPresent()) {
        builder.setNotificationServerUrl(notificationServerUrl.get());
      }
      PbOptional<String> notificationServerToken =
          store.getValue(Values.NOTIFICATION_SERVER_TOKEN.getAddress());
      if (notificationServerToken.isPresent()) {
        builder.setNotificationServerToken(notificationServerToken);
      }
      PbOptional<PbIntPositive> clientLoginTokenValidSeconds =
          PbIntPositive.fromInt(store.getValueInt(
                  Values.CLIENT_LOGIN_TOKEN_VALID_SECONDS.getAddress()));
      if (clientLoginTokenValidSeconds.isPresent()) {
        builder.setClientLoginTokenValidSeconds(
            clientLoginTokenValidSeconds.get());
      }
      // The token lifetime is read as a long, matching the setValueLong that store() uses for this
      // key; reading it as an int would not match that write.
      PbOptional<PbLongUnsigned> notificationTokenValidSeconds =
          PbLongUnsigned.fromLong(store.getValueLong(
                  Values.NOTIFICATION_TOKEN_VALID_SECONDS.getAddress()));
      if (notificationTokenValidSeconds.isPresent()) {
        builder.setNotificationTokenValidSeconds(
            notificationTokenValidSeconds.get());
      }
      // Set after all the deletions, so it holds only what no known address matched.
      builder.setUnknownOptions(unknownOptionsBuilder.build());
      return builder;
    }

    /**
     * Copies every field of the WebrtcOptions form; config must not be null because its getters
     * are called without a check.
     */
    public static Builder fromXzwo(WebrtcOptions config) {
      // The setters reject null, so a WebrtcOptions getter that returns null fails here with the
      // field's name instead of being stored.
      Builder builder = newInstance();
      builder.setBackendName(config.getBackendName())
          .setUsrDirectoryName(config.getUsrDirectoryName())
          .setAssignMode(config.getAssignMode())
          .setListenStrategy(config.getListenStrategy())
          .setClientLoginTimeoutSeconds(config.getClientLoginTimeoutSeconds())
          .setNotificationMessaging(config.getNotificationMessaging())
          .setHttpClientName(config.getHttpClientName())
          .setNotificationClientConfiguration(
              config.getNotificationClientConfiguration())
          .setNotificationServerUrl(config.getNotificationServerUrl())
          .setNotificationServerToken(config.getNotificationServerToken())
          .setClientLoginTokenValidSeconds(
              config.getClientLoginTokenValidSeconds())
          .setNotificationTokenValidSeconds(
              config.getNotificationTokenValidSeconds())
          .setUnknownOptions(config.getUnknownOptions());
      return builder;
    }

    /**
     * These starting values are what DEFAULT_INSTANCE holds, since it is built from an untouched
     * builder.
     */
    private PbOptional<CsObjectRecordName> backendName = PbOptional.empty();
    private PbOptional<CsObjectRecordName> usrDirectoryName = PbOptional.empty();
    /**
     * Must stay equal to ASSIGN_MODE_DEFAULT; the two are kept in step by hand.
     */
    private WebrtcAssignMode assignMode = WebrtcAssignMode.NUMBER;
    private WebrtcListenStrategy listenStrategy =
        WebrtcListenStrategy.REPLACE_EXISTING;
    private PbDefaultable<PbIntUnsigned> clientLoginTimeoutSeconds =
        PbDefaultable.getDefault();
    private PbDefaultable<WebrtcNotificationMessaging> notificationMessaging =
        PbDefaultable.getDefault();
    private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();
    private PbOptional<String> notificationClientConfiguration =
        PbOptional.empty();
    private PbDefaultable<String> notificationServerUrl = PbDefaultable.getDefault();
    private PbOptional<String> notificationServerToken = PbOptional.empty();
    private PbDefaultable<PbIntPositive> clientLoginTokenValidSeconds =
        PbDefaultable.getDefault();
    private PbDefaultable<PbLongUnsigned> notificationTokenValidSeconds =
        PbDefaultable.getDefault();
    /**
     * The empty store, so a builder that never restored anything merges nothing extra in store().
     */
    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder() {}

    /**
     * Copies references only, so the builder and the source start with the same field objects.
     */
    private Builder(WebrtcServerOptions source) {
      PbArguments.checkNotNull(source, "source");
      backendName = source.backendName;
      usrDirectoryName = source.usrDirectoryName;
      assignMode = source.assignMode;
      listenStrategy = source.listenStrategy;
      clientLoginTimeoutSeconds = source.clientLoginTimeoutSeconds;
      notificationMessaging = source.notificationMessaging;
      httpClientName = source.httpClientName;
      notificationClientConfiguration = source.notificationClientConfiguration;
      notificationServerUrl = source.notificationServerUrl;
      notificationServerToken = source.notificationServerToken;
      clientLoginTokenValidSeconds = source.clientLoginTokenValidSeconds;
      notificationTokenValidSeconds = source.notificationTokenValidSeconds;
      unknownOptions = source.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getBackendName() {
      return backendName;
    }

    /**
     * To clear the value, pass PbOptional.empty(); the overload below cannot express absence.
     */
    public Builder setBackendName(PbOptional<CsObjectRecordName> backendName) {
      PbArguments.checkNotNull(backendName, "backendName");
      this.backendName = backendName;
      return this;
    }

    /**
     * Convenience form; wraps the name in Optional.of, so it cannot be used to clear the value.
     */
    public Builder setBackendName(CsObjectRecordName backendName) {
      return setBackendName(PbOptional.of(backendName));
    }

    public PbOptional<CsObjectRecordName> getUsrDirectoryName() {
      return usrDirectoryName;
    }

    public Builder setUsrDirectoryName(
        PbOptional<CsObjectRecordName> usrDirectoryName) {
      PbArguments.checkNotNull(usrDirectoryName, "usrDirectoryName");
      this.usrDirectoryName = usrDirectoryName;
      return this;
    }

    public Builder setUsrDirectoryName(CsObjectRecordName usrDirectoryName) {
      return setUsrDirectoryName(PbOptional.of(usrDirectoryName));
    }

    public WebrtcAssignMode getAssignMode() {
      return assignMode;
    }

    /**
     * No Optional form exists, because this field always holds a value.
     */
    public Builder setAssignMode(WebrtcAssignMode assignMode) {
      PbArguments.checkNotNull(assignMode, "assignMode");
      this.assignMode = assignMode;
      return this;
    }

    public WebrtcListenStrategy getListenStrategy() {
      return listenStrategy;
    }

    public Builder setListenStrategy(WebrtcListenStrategy listenStrategy) {
      PbArguments.checkNotNull(listenStrategy, "listenStrategy");
      this.listenStrategy = listenStrategy;
      return this;
    }

    public PbDefaultable<PbIntUnsigned> getClientLoginTimeoutSeconds() {
      return clientLoginTimeoutSeconds;
    }

    public Builder setClientLoginTimeoutSeconds(
        PbDefaultable<PbIntUnsigned> clientLoginTimeoutSeconds) {
      PbArguments.checkNotNull(
          clientLoginTimeoutSeconds, "clientLoginTimeoutSeconds");
      // Passing PbDefaultable.getDefault() resets the timeout to unset, so store(false) leaves it
      // out again.
      this.clientLoginTimeoutSeconds = clientLoginTimeoutSeconds;
      return this;
    }

    /**
     * Wraps the value as an explicit setting, so it is stored even when it equals the default.
     */
    public Builder setClientLoginTimeoutSeconds(
        PbIntUnsigned clientLoginTimeoutSeconds) {
      return setClientLoginTimeoutSeconds(PbDefaultable.
                                   of(clientLoginTimeoutSeconds));
    }

    public PbDefaultable<WebrtcNotificationMessaging> getNotificationMessaging() {
      return notificationMessaging;
    }

    public Builder setNotificationMessaging(final
                   PbDefaultable<WebrtcNotificationMessaging> notificationMessaging) {
      PbArguments.checkNotNull(notificationMessaging, "notificationMessaging");
      this.notificationMessaging = notificationMessaging;
      return this;
    }

    public Builder setNotificationMessaging(final
                               WebrtcNotificationMessaging notificationMessaging) {
      // Marks the mode as explicit, which is the only way store() ever writes it.
      return setNotificationMessaging(PbDefaultable.of(notificationMessaging));
    }

    public PbOptional<CsObjectRecordName> getHttpClientName() {
      return httpClientName;
    }

    public Builder setHttpClientName(
        PbOptional<CsObjectRecordName> httpClientName) {
      PbArguments.checkNotNull(httpClientName, "httpClientName");
      this.httpClientName = httpClientName;
      return this;
    }

    public Builder setHttpClientName(CsObjectRecordName httpClientName) {
      return setHttpClientName(PbOptional.of(httpClientName));
    }

    public PbOptional<String> getNotificationClientConfiguration() {
      return notificationClientConfiguration;
    }

    public Builder setNotificationClientConfiguration(
        PbOptional<String> notificationClientConfiguration) {
      PbArguments.checkNotNull(notificationClientConfiguration,
              "notificationClientConfiguration");
      this.notificationClientConfiguration = notificationClientConfiguration;
      return this;
    }

    public Builder setNotificationClientConfiguration(
        String notificationClientConfiguration) {
      return setNotificationClientConfiguration(PbOptional.
                                  of(notificationClientConfiguration));
    }

    public PbDefaultable<String> getNotificationServerUrl() {
      return notificationServerUrl;
    }

    public Builder setNotificationServerUrl(
        PbDefaultable<String> notificationServerUrl) {
      PbArguments.checkNotNull(notificationServerUrl, "notificationServerUrl");
      this.notificationServerUrl = notificationServerUrl;
      return this;
    }

    public Builder setNotificationServerUrl(String notificationServerUrl) {
      // An explicit URL stops store() from deriving one from the messaging setting.
      return setNotificationServerUrl(PbDefaultable.of(notificationServerUrl));
    }

    public PbOptional<String> getNotificationServerToken() {
      return notificationServerToken;
    }

    public Builder setNotificationServerToken(
        PbOptional<String> notificationServerToken) {
      PbArguments.checkNotNull(notificationServerToken, "notificationServerToken");
      this.notificationServerToken = notificationServerToken;
      return this;
    }

    public Builder setNotificationServerToken(String notificationServerToken) {
      return setNotificationServerToken(PbOptional.of(notificationServerToken));
    }

    public PbDefaultable<PbIntPositive> getClientLoginTokenValidSeconds() {
      return clientLoginTokenValidSeconds;
    }

    public Builder setClientLoginTokenValidSeconds(
        PbDefaultable<PbIntPositive> clientLoginTokenValidSeconds) {
      PbArguments.checkNotNull(clientLoginTokenValidSeconds, "clientLoginTokenValidSeconds");
      this.clientLoginTokenValidSeconds = clientLoginTokenValidSeconds;
      return this;
    }

    public Builder setClientLoginTokenValidSeconds(
        PbIntPositive clientLoginTokenValidSeconds) {
      // Stored as explicit, so store(false) writes it even when it equals the default.
      return setClientLoginTokenValidSeconds(PbDefaultable.of(clientLoginTokenValidSeconds));
    }

    public PbDefaultable<PbLongUnsigned> getNotificationTokenValidSeconds() {
      return notificationTokenValidSeconds;
    }

    public Builder setNotificationTokenValidSeconds(
        PbDefaultable<PbLongUnsigned> notificationTokenValidSeconds) {
      PbArguments.checkNotNull(notificationTokenValidSeconds, "notificationTokenValidSeconds");
      this.notificationTokenValidSeconds = notificationTokenValidSeconds;
      return this;
    }

    public Builder setNotificationTokenValidSeconds(
        PbLongUnsigned notificationTokenValidSeconds) {
      return setNotificationTokenValidSeconds(PbDefaultable.of(notificationTokenValidSeconds));
    }

    public PbStore getUnknownOptions() {
      return unknownOptions;
    }

    /**
     * Replaces the whole set of unknown options rather than merging into it.
     */
    public Builder setUnknownOptions(PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }

    /**
     * Each call returns a new instance that shares the builder's current field values.
     */
    public WebrtcServerOptions build() {
      // Builds without validating; each field was checked only for null by its setter.
      return new WebrtcServerOptions(this);
    }

    public PbStore store(boolean includeDefaults) {
      // Lets a caller persist the builder's current state without keeping the built instance.
      return build().store(includeDefaults);
    }

    /**
     * Built from a fresh instance on every call, so it reflects the builder's current state and
     * changes whenever a setter runs.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder)obj;
      // Builders count as equal when they would build equal instances, so equal builders also get
      // equal hashes through the hashCode above.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      // Shows only explicitly set values, plus assign mode, listen strategy and unknown options,
      // as store(false) writes them.
      return build().toString();
    }

  }
}
