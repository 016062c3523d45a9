package de.galberex.xzwo.webrtc;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Options for the webrtc module.
 */
public class WebrtcOptions {
  
  /**
   * Returns the same shared instance on every call.
   */
  public static WebrtcOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  private static final WebrtcAssignMode ASSIGN_MODE_DEFAULT =
      WebrtcAssignMode.NUMBER;
  
  public static WebrtcAssignMode getAssignModeDefault() {
    return ASSIGN_MODE_DEFAULT;
  }
  
  private static final WebrtcListenStrategy LISTEN_STRATEGY_DEFAULT =
      WebrtcListenStrategy.REPLACE_EXISTING;
  
  public static WebrtcListenStrategy getListenStrategyDefault() {
    return LISTEN_STRATEGY_DEFAULT;
  }
  
  private static final PbIntUnsigned CLIENT_LOGIN_TIMEOUT_SECONDS_DEFAULT =
      PbIntUnsigned.valueOf(30);
  
  /**
   * 30 seconds, used wherever the login timeout was never set.
   */
  public static PbIntUnsigned getClientLoginTimeoutSecondsDefault() {
    return CLIENT_LOGIN_TIMEOUT_SECONDS_DEFAULT;
  }
  
  private static final WebrtcNotificationMessaging
      NOTIFICATION_MESSAGING_DEFAULT = WebrtcNotificationMessaging.NONE;
  
  public static WebrtcNotificationMessaging getNotificationMessagingDefault() {
    return NOTIFICATION_MESSAGING_DEFAULT;
  }
  
  private static final PbIntPositive CLIENT_LOGING_TOKEN_VALID_SECONDS_DEFAULT =
      PbIntPositive.valueOf(10);
  
  /**
   * 10 seconds; the type requires it to be above zero.
   */
  public static PbIntPositive getClientLogingTokenValidSecondsDefault() {
    return CLIENT_LOGING_TOKEN_VALID_SECONDS_DEFAULT;
  }
  
  private static final ImmutableMap<WebrtcNotificationMessaging, String>
      NOTIFICATION_URL_DEFAULT = ImmutableMap.of(
          WebrtcNotificationMessaging.NONE,
          "",
          WebrtcNotificationMessaging.FIREBASE, 
          "https://fcm.googleapis.com/fcm/send"
      );
  
  /**
   * Picks the server URL that fits the messaging service in use. When notificationMessaging was
   * never set, the lookup uses getNotificationMessagingDefault(). Every
   * WebrtcNotificationMessaging value that can reach this lookup needs an entry in
   * NOTIFICATION_URL_DEFAULT; a value without an entry fails the assertion below.
   */
  public static String getNotificationUrlDefault(
      PbDefaultable<WebrtcNotificationMessaging> notificationMessaging) {
    PbArguments.checkNotNull(notificationMessaging,
        "notificationMessaging");
    String result =
        NOTIFICATION_URL_DEFAULT.get(notificationMessaging
            .orDefault(getNotificationMessagingDefault()));
    // Checks that the chosen messaging value had an entry in the map.
    PbAsserts.assertNotNull(result, "result");
    return result;
  }
  
  /**
   * 24 * 60 * 60 = 86400 seconds, which is one day. The L suffix makes the product a long,
   * matching the long-based PbLongUnsigned.
   */
  private static final PbLongUnsigned NOTIFICATION_TOKEN_VALID_SECONDS_DEFAULT =
      PbLongUnsigned.valueOf(24 * 60 * 60L);
  
  public static PbLongUnsigned getNotificationTokenValidSecondsDefault() {
    return NOTIFICATION_TOKEN_VALID_SECONDS_DEFAULT;
  }
  
  /**
   * One instance built from a fresh builder and shared by every caller of getDefaultInstance().
   * Sharing it works because every field is final and is assigned once, in the constructor. It is
   * declared after the default constants, which a fresh builder reads.
   */
  private static final WebrtcOptions DEFAULT_INSTANCE =
      new WebrtcOptions(Builder.newInstance());
  
  /**
   * Shortcut for Builder.restore(store).build(). Fields that are missing or fail to parse in the
   * store keep their builder defaults.
   */
  public static WebrtcOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }
  
  private final PbOptional<CsObjectRecordName> backendName;
  private final PbOptional<CsObjectRecordName> usrDirectoryName;
  private final WebrtcAssignMode assignMode;
  private final WebrtcListenStrategy listenStrategy;
  private final PbDefaultable<PbIntUnsigned> clientLoginTimeoutSeconds;
  private final PbDefaultable<WebrtcNotificationMessaging> notificationMessaging;
  private final PbOptional<CsObjectRecordName> httpClientName;
  private final PbOptional<String> notificationClientConfiguration;
  private final PbDefaultable<String> notificationServerUrl;
  private final PbOptional<String> notificationServerToken;
  private final PbDefaultable<PbIntPositive> clientLoginTokenValidSeconds;
  private final PbDefaultable<PbLongUnsigned> notificationTokenValidSeconds;
  private final PbStore unknownOptions;
  
  /**
   * Takes the builder's current field references. Changing the builder afterwards does not affect
   * an instance that was already built.
   */
  private WebrtcOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.backendName = builder.backendName;
    this.usrDirectoryName = builder.usrDirectoryName;
    this.assignMode = builder.assignMode;
    this.listenStrategy = builder.listenStrategy;
    this.clientLoginTimeoutSeconds = builder.clientLoginTimeoutSeconds;
    this.notificationMessaging = builder.notificationMessaging;
    this.httpClientName = builder.httpClientName;
    this.notificationClientConfiguration = builder.notificationClientConfiguration;
    this.notificationServerUrl = builder.notificationServerUrl;
    this.notificationServerToken = builder.notificationServerToken;
    this.clientLoginTokenValidSeconds = builder.clientLoginTokenValidSeconds;
    this.notificationTokenValidSeconds = builder.notificationTokenValidSeconds;
    this.unknownOptions = builder.unknownOptions;
  }
  
  /**
   * The webrtc backend name.
   */
  public PbOptional<CsObjectRecordName> getBackendName() {
    return backendName;
  }
  
  /**
   * The webrtc client directory name.
   */
  public PbOptional<CsObjectRecordName> getUsrDirectoryName() {
    return usrDirectoryName;
  }
  
  /**
   * Number or alias.
   */
  public WebrtcAssignMode getAssignMode() {
    return assignMode;
  }
  
  /**
   * Replace existing sockets or backoff.
   */
  public WebrtcListenStrategy getListenStrategy() {
    return listenStrategy;
  }
  
  /**
   * The timeout for sending logins (membership request results).
   */
  public PbDefaultable<PbIntUnsigned> getClientLoginTimeoutSeconds() {
    return clientLoginTimeoutSeconds;
  }
  
  /**
   * The chosen service for offline notifications.
   */
  public PbDefaultable<WebrtcNotificationMessaging> getNotificationMessaging() {
    return notificationMessaging;
  }
  
  /**
   * The name of the httpClient module object to be used to notify the messaging
   * webservice.
   */
  public PbOptional<CsObjectRecordName> getHttpClientName() {
    return httpClientName;
  }
  
  /**
   * The PbStore property list for the firebase offline notification service
   * client.
   */
  public PbOptional<String> getNotificationClientConfiguration() {
    return notificationClientConfiguration;
  }
  
  /**
   * The url for the firebase offline notification web service url.
   */
  public PbDefaultable<String> getNotificationServerUrl() {
    return notificationServerUrl;
  }
  
  /**
   * The token checked by the firebase offline notification web service from
   * non-authenticated sources.
   */
  public PbOptional<String> getNotificationServerToken() {
    return notificationServerToken;
  }
  
  /**
   * The timeout for logins notification.
   */
  public PbDefaultable<PbIntPositive> getClientLoginTokenValidSeconds() {
    return clientLoginTokenValidSeconds;
  }
  
  /**
   * The notification token validity duration.
   */
  public PbDefaultable<PbLongUnsigned> getNotificationTokenValidSeconds() {
    return notificationTokenValidSeconds;
  }
  
  /**
   * Options that where not recognized when restoring.
   */
  public PbStore getUnknownOptions() {
    return unknownOptions;
  }
  
  /**
   * Returns a store representation of this node.
   * 
   * @param includeDefaults if <code>true</code>, fields with default values are
   *        set as well, otherwise only required (absolute omit allowed) and
   *        explicitely set values are set.
   * @return the store representation.
   */
  public PbStore store(boolean includeDefaults) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (backendName.isPresent()) {
      storeBuilder.setValue(Values.BACKEND_NAME.getAddress(),
          backendName.get());
    }
    if (usrDirectoryName.isPresent()) {
      storeBuilder.setValue(Values.DIRECTORY_NAME.getAddress(),
          usrDirectoryName.get());
    }
    // assignMode and listenStrategy are plain fields, not defaultable ones, so they are written
    // whatever includeDefaults says.
    storeBuilder.setValue(Values.ASSIGN_MODE.getAddress(), assignMode);
    storeBuilder.setValue(Values.LISTEN_STRATEGY.getAddress(), listenStrategy);
    // A PbDefaultable field counts as default only while it was never set. A value set through a
    // setter is therefore written even by store(false), including when it equals the default
    // value.
    if (!clientLoginTimeoutSeconds.isDefault() || includeDefaults) {
      storeBuilder.setValueInt(Values.CLIENT_LOGIN_TIMEOUT_SECONDS.getAddress(),
          clientLoginTimeoutSeconds
              .orDefault(getClientLoginTimeoutSecondsDefault()).intValue());
    }
    if (!notificationMessaging.isDefault() || includeDefaults) {
      storeBuilder.setValue(Values.NOTIFICATION_MESSAGING.getAddress(),
          notificationMessaging.orDefault(getNotificationMessagingDefault()));
    }
    if (httpClientName.isPresent()) {
      storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(),
          httpClientName.get());
    }
    if (notificationClientConfiguration.isPresent()) {
      storeBuilder.setValue(Values.NOTIFICATION_CLIENT_CONFIGURATION.getAddress(),
          notificationClientConfiguration.get());
    }
    if (!notificationServerUrl.isDefault() || includeDefaults) {
      // The URL default is not fixed; it follows the messaging service. For example, with FIREBASE
      // chosen and no URL set, store(true) writes the FCM send URL. If messaging is also unset,
      // the lookup falls back to getNotificationMessagingDefault().
      storeBuilder.setValue(Values.NOTIFICATION_SERVER_URL.getAddress(),
          notificationServerUrl
              .orDefault(getNotificationUrlDefault(notificationMessaging)));
    }
    if (notificationServerToken.isPresent()) {
      storeBuilder.setValue(Values.NOTIFICATION_SERVER_TOKEN.getAddress(),
          notificationServerToken.get());
    }
    if (!clientLoginTokenValidSeconds.isDefault() || includeDefaults) {
      storeBuilder.setValueInt(
          Values.CLIENT_LOGIN_TOKEN_VALID_SECONDS.getAddress(),
          clientLoginTokenValidSeconds
              .orDefault(getClientLogingTokenValidSecondsDefault()).intValue());
    }
    if (!notificationTokenValidSeconds.isDefault() || includeDefaults) {
      storeBuilder.setValueLong(
          Values.NOTIFICATION_TOKEN_VALID_SECONDS.getAddress(),
          notificationTokenValidSeconds
              .orDefault(getNotificationTokenValidSecondsDefault()).longValue());
    }
    // Unrecognized entries are merged last, after all known fields. This lets options that
    // restore() did not understand survive a restore/store round trip. The boolean argument is
    // passed on to PbStore.merge, which decides how colliding addresses are handled.
    storeBuilder.merge(unknownOptions, true);
    return storeBuilder.build();
  }
  
  /**
   * Returns a builder seeded with this instance's fields, for making a modified copy.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }
  
  /**
   * Hash cache.
   */
  private int hash;
  
  
  @Override
  public int hashCode() {
    // A hash of 0 means "not yet computed". A hash that truly works out to 0 is therefore
    // recomputed on every call; the result is still correct, just not cached. Since the fields are
    // final and int writes are atomic in Java, concurrent callers at worst compute the same value
    // twice.
    int result = this.hash;
    if (result == 0) {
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
      this.hash = result;
    }
    return result;
  }
  
  /**
   * Checks whether this instance is equal to another object of the same type
   * regarding all properties.
   * 
   * @param obj the other object or <code>null</code>.
   * @return <code>true</code> if both instances are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof WebrtcOptions))
      return false;
    WebrtcOptions other = (WebrtcOptions) obj;
    // compare hashes for plausibility if both are calculated
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
      return false;
    if (!this.backendName.equals(other.backendName))
      return false;
    if (!this.usrDirectoryName.equals(other.usrDirectoryName))
      return false;
    if (!this.assignMode.equals(other.assignMode))
      return false;
    if (!this.listenStrategy.equals(other.listenStrategy))
      return false;
    if (!this.clientLoginTimeoutSeconds.equals(other.clientLoginTimeoutSeconds))
      return false;
    if (!this.notificationMessaging.equals(other.notificationMessaging))
      return false;
    if (!this.httpClientName.equals(other.httpClientName))
      return false;
    if (!this.notificationClientConfiguration
        .equals(other.notificationClientConfiguration))
      return false;
    if (!this.notificationServerUrl.equals(other.notificationServerUrl))
      return false;
    if (!this.notificationServerToken.equals(other.notificationServerToken))
      return false;
    if (!this.clientLoginTokenValidSeconds
        .equals(other.clientLoginTokenValidSeconds))
      return false;
    if (!this.notificationTokenValidSeconds
        .equals(other.notificationTokenValidSeconds))
      return false;
    if (!this.unknownOptions.equals(other.unknownOptions))
      return false;
    return true;
  }
  
  /**
   * @return the string representation.
   */
  @Override
  public String toString() {
    // Uses store(false), so only required fields and explicitly set values appear, not filled-in
    // defaults.
    return store(false).toString();
  }
  
  /**
   * The strings are the keys used in stored data. Changing one means values stored under the old
   * key are no longer read and instead end up in unknownOptions. Note that usrDirectoryName is
   * stored under "directoryName".
   */
  private enum Values implements PbStoreField {
    BACKEND_NAME("backendName"),
    DIRECTORY_NAME("directoryName"),
    ASSIGN_MODE("assignMode"),
    LISTEN_STRATEGY("listenStrategy"),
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
      this.address = PbStoreAddress.newInstance(address);
    }
    
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
  
  /**
   * Has no constants, so restore() removes no sub-stores. Constants added here are treated as
   * known stores and are stripped from unknownOptions.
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
   * {@link WebrtcOptions} builder.
   */
  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }
    
    public static Builder copyOf(WebrtcOptions source) {
      // Wraps the private copy constructor; the source must not be null.
      return new Builder(source);
    }
    
    /**
     * Reads every known field from the store. A field is applied only when it is present and
     * parses into its type; otherwise the builder default stays. Whatever remains once the known
     * addresses are removed becomes unknownOptions.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = Builder.newInstance();
      
      // The copy starts as the whole store; each known address is removed from it, so only
      // unrecognized entries are left.
      PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }
      
      // values
      {
        PbOptional<CsObjectRecordName> backendName =
            CsObjectRecordName
                .fromString(store.getValue(Values.BACKEND_NAME.getAddress()));
        if (backendName.isPresent()) {
          builder.setBackendName(backendName);
        }
      }
      {
        PbOptional<CsObjectRecordName> usrDirectoryName =
            CsObjectRecordName
                .fromString(store.getValue(Values.DIRECTORY_NAME.getAddress()));
        if (usrDirectoryName.isPresent()) {
          builder.setUsrDirectoryName(usrDirectoryName);
        }
      }
      {
        PbOptional<WebrtcAssignMode> assignMode =
            WebrtcAssignMode
                .fromString(store.getValue(Values.ASSIGN_MODE.getAddress()));
        if (assignMode.isPresent()) {
          builder.setAssignMode(assignMode.get());
        }
      }
      {
        PbOptional<WebrtcListenStrategy> listenStrategy =
            WebrtcListenStrategy
                .fromString(store.getValue(Values.LISTEN_STRATEGY.getAddress()));
        if (listenStrategy.isPresent()) {
          builder.setListenStrategy(listenStrategy.get());
        }
      }
      {
        // PbIntUnsigned.fromInt decides which int values it accepts. A value it yields as empty
        // leaves the timeout at its default rather than failing the restore.
        PbOptional<PbIntUnsigned> clientLoginTimeoutSeconds =
            PbIntUnsigned.fromInt(store.getValueInt(
                Values.CLIENT_LOGIN_TIMEOUT_SECONDS.getAddress()));
        if (clientLoginTimeoutSeconds.isPresent()) {
          builder.setClientLoginTimeoutSeconds(clientLoginTimeoutSeconds.get());
        }
      }
      {
        PbOptional<WebrtcNotificationMessaging> notificationMessaging =
            WebrtcNotificationMessaging
                .fromString(store.getValue(Values.NOTIFICATION_MESSAGING.getAddress()));
        if (notificationMessaging.isPresent()) {
          builder.setNotificationMessaging(notificationMessaging.get());
        }
      }
      {
        PbOptional<CsObjectRecordName> httpClientName =
            CsObjectRecordName
                .fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
        if (httpClientName.isPresent()) {
          builder.setHttpClientName(httpClientName);
        }
      }
      {
        // Kept as raw text; this method does not parse it as a PbStore.
        PbOptional<String> notificationClientConfiguration =
            store.getValue(Values.NOTIFICATION_CLIENT_CONFIGURATION.getAddress());
        if (notificationClientConfiguration.isPresent()) {
          builder.setNotificationClientConfiguration(notificationClientConfiguration);
        }
      }
      {
        PbOptional<String> notificationServerUrl =
            store.getValue(Values.NOTIFICATION_SERVER_URL.getAddress());
        if (notificationServerUrl.isPresent()) {
          builder.setNotificationServerUrl(notificationServerUrl.get());
        }
      }
      {
        PbOptional<String> notificationServerToken =
            store.getValue(Values.NOTIFICATION_SERVER_TOKEN.getAddress());
        if (notificationServerToken.isPresent()) {
          builder.setNotificationServerToken(notificationServerToken);
        }
      }
      {
        // This field must be positive; a stored value that PbIntPositive.fromInt rejects leaves
        // the default of 10 seconds in place.
        PbOptional<PbIntPositive> clientLoginTokenValidSeconds =
            PbIntPositive.fromInt(store.getValueInt(
                Values.CLIENT_LOGIN_TOKEN_VALID_SECONDS.getAddress()));
        if (clientLoginTokenValidSeconds.isPresent()) {
          builder.setClientLoginTokenValidSeconds(clientLoginTokenValidSeconds.get());
        }
      }
      {
        // Read as a long, so durations larger than the int range, such as the one-day default,
        // round-trip.
        PbOptional<PbLongUnsigned> notificationTokenValidSeconds =
            PbLongUnsigned.fromLong(store.getValueLong(
                Values.NOTIFICATION_TOKEN_VALID_SECONDS.getAddress()));
        if (notificationTokenValidSeconds.isPresent()) {
          builder.setNotificationTokenValidSeconds(notificationTokenValidSeconds.get());
        }
      }
      
      // Keep the remaining, unrecognized entries as unknown options.
      builder.setUnknownOptions(unknownOptionsBuilder.build());
      return builder;
    }
    
    private PbOptional<CsObjectRecordName> backendName = PbOptional.empty();
    private PbOptional<CsObjectRecordName> usrDirectoryName = PbOptional.empty();
    /**
     * Plain fields start with the default value itself, because they have no "unset" state. The
     * defaultable fields below start unset, which lets store(false) leave them out.
     */
    private WebrtcAssignMode assignMode = getAssignModeDefault();
    private WebrtcListenStrategy listenStrategy = getListenStrategyDefault();
    private PbDefaultable<PbIntUnsigned> clientLoginTimeoutSeconds =
        PbDefaultable.<PbIntUnsigned>getDefault();
    private PbDefaultable<WebrtcNotificationMessaging> notificationMessaging =
        PbDefaultable.<WebrtcNotificationMessaging>getDefault();
    private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();
    private PbOptional<String> notificationClientConfiguration = PbOptional.empty();
    private PbDefaultable<String> notificationServerUrl =
        PbDefaultable.<String>getDefault();
    private PbOptional<String> notificationServerToken = PbOptional.empty();
    private PbDefaultable<PbIntPositive> clientLoginTokenValidSeconds =
        PbDefaultable.<PbIntPositive>getDefault();
    private PbDefaultable<PbLongUnsigned> notificationTokenValidSeconds =
        PbDefaultable.<PbLongUnsigned>getDefault();
    
    private PbStore unknownOptions = PbStore.getEmptyInstance();
    
    private Builder() {
      // Private to enforce use of static factory.
    }
    
    /**
     * Copies field references from source, so later setter calls on this builder replace fields
     * without touching source.
     */
    private Builder(WebrtcOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.backendName = source.backendName;
      this.usrDirectoryName = source.usrDirectoryName;
      this.assignMode = source.assignMode;
      this.listenStrategy = source.listenStrategy;
      this.clientLoginTimeoutSeconds = source.clientLoginTimeoutSeconds;
      this.notificationMessaging = source.notificationMessaging;
      this.httpClientName = source.httpClientName;
      this.notificationClientConfiguration = source.notificationClientConfiguration;
      this.notificationServerUrl = source.notificationServerUrl;
      this.notificationServerToken = source.notificationServerToken;
      this.clientLoginTokenValidSeconds = source.clientLoginTokenValidSeconds;
      this.notificationTokenValidSeconds = source.notificationTokenValidSeconds;
      this.unknownOptions = source.unknownOptions;
    }
    
    /**
     * The webrtc backend name.
     */
    public PbOptional<CsObjectRecordName> getBackendName() {
      return backendName;
    }
    
    /**
     * The webrtc backend name.
     */
    public Builder setBackendName(PbOptional<CsObjectRecordName> backendName) {
      PbArguments.checkNotNull(backendName, "backendName");
      this.backendName = backendName;
      return this;
    }
    
    /**
     * The webrtc backend name.
     */
    public Builder setBackendName(CsObjectRecordName backendName) {
      // Wraps the name as present. To clear the name again, pass an empty PbOptional to the other
      // overload.
      return setBackendName(PbOptional.of(backendName));
    }
    
    /**
     * The webrtc client directory name.
     */
    public PbOptional<CsObjectRecordName> getUsrDirectoryName() {
      return usrDirectoryName;
    }
    
    /**
     * The webrtc client directory name.
     */
    public Builder setUsrDirectoryName(PbOptional<CsObjectRecordName> usrDirectoryName) {
      PbArguments.checkNotNull(usrDirectoryName, "usrDirectoryName");
      this.usrDirectoryName = usrDirectoryName;
      return this;
    }
    
    /**
     * The webrtc client directory name.
     */
    public Builder setUsrDirectoryName(CsObjectRecordName usrDirectoryName) {
      return setUsrDirectoryName(PbOptional.of(usrDirectoryName));
    }
    
    /**
     * Number or alias.
     */
    public WebrtcAssignMode getAssignMode() {
      return assignMode;
    }
    
    /**
     * Number or alias.
     */
    public Builder setAssignMode(WebrtcAssignMode assignMode) {
      PbArguments.checkNotNull(assignMode, "assignMode");
      this.assignMode = assignMode;
      return this;
    }
    
    /**
     * Replace existing sockets or backoff.
     */
    public WebrtcListenStrategy getListenStrategy() {
      return listenStrategy;
    }
    
    /**
     * Replace existing sockets or backoff.
     */
    public Builder setListenStrategy(WebrtcListenStrategy listenStrategy) {
      PbArguments.checkNotNull(listenStrategy, "listenStrategy");
      this.listenStrategy = listenStrategy;
      return this;
    }
    
    /**
     * The timeout for sending logins(membership request results).
     */
    public PbDefaultable<PbIntUnsigned> getClientLoginTimeoutSeconds() {
      return clientLoginTimeoutSeconds;
    }
    
    /**
     * The timeout for sending logins(membership request results).
     */
    public Builder setClientLoginTimeoutSeconds(PbDefaultable<PbIntUnsigned> clientLoginTimeoutSeconds) {
      PbArguments.checkNotNull(clientLoginTimeoutSeconds, "clientLoginTimeoutSeconds");
      this.clientLoginTimeoutSeconds = clientLoginTimeoutSeconds;
      return this;
    }
    
    /**
     * The timeout for sending logins(membership request results).
     */
    public Builder setClientLoginTimeoutSeconds(PbIntUnsigned clientLoginTimeoutSeconds) {
      // Wrapping with PbDefaultable.of marks the value as explicitly set, even when it equals the
      // default. From then on, store(false) writes it.
      return setClientLoginTimeoutSeconds(PbDefaultable.of(clientLoginTimeoutSeconds));
    }
    
    /**
     * The chosen service for offline notifications.
     */
    public PbDefaultable<WebrtcNotificationMessaging> getNotificationMessaging() {
      return notificationMessaging;
    }
    
    /**
     * The chosen service for offline notifications.
     */
    public Builder setNotificationMessaging(PbDefaultable<WebrtcNotificationMessaging> notificationMessaging) {
      PbArguments.checkNotNull(notificationMessaging, "notificationMessaging");
      this.notificationMessaging = notificationMessaging;
      return this;
    }
    
    /**
     * The chosen service for offline notifications.
     */
    public Builder setNotificationMessaging(WebrtcNotificationMessaging notificationMessaging) {
      return setNotificationMessaging(PbDefaultable.of(notificationMessaging));
    }
    
    /**
     * The name of the httpClient module object to be used to notify the
     * messaging webservice.
     */
    public PbOptional<CsObjectRecordName> getHttpClientName() {
      return httpClientName;
    }
    
    /**
     * The name of the httpClient module object to be used to notify the
     * messaging webservice.
     */
    public Builder setHttpClientName(PbOptional<CsObjectRecordName> httpClientName) {
      PbArguments.checkNotNull(httpClientName, "httpClientName");
      this.httpClientName = httpClientName;
      return this;
    }
    
    /**
     * The name of the httpClient module object to be used to notify the
     * messaging webservice.
     */
    public Builder setHttpClientName(CsObjectRecordName httpClientName) {
      return setHttpClientName(PbOptional.of(httpClientName));
    }
    
    /**
     * The PbStore property list for the firebase offline notification service
     * client.
     */
    public PbOptional<String> getNotificationClientConfiguration() {
      return notificationClientConfiguration;
    }
    
    /**
     * The PbStore property list for the firebase offline notification service
     * client.
     */
    public Builder setNotificationClientConfiguration(PbOptional<String> notificationClientConfiguration) {
      PbArguments.checkNotNull(notificationClientConfiguration, "notificationClientConfiguration");
      this.notificationClientConfiguration = notificationClientConfiguration;
      return this;
    }
    
    /**
     * The PbStore property list for the firebase offline notification service
     * client.
     */
    public Builder setNotificationClientConfiguration(String notificationClientConfiguration) {
      return setNotificationClientConfiguration(PbOptional.of(notificationClientConfiguration));
    }
    
    /**
     * The url for the firebase offline notification web service url.
     */
    public PbDefaultable<String> getNotificationServerUrl() {
      return notificationServerUrl;
    }
    
    /**
     * The url for the firebase offline notification web service url.
     */
    public Builder setNotificationServerUrl(PbDefaultable<String> notificationServerUrl) {
      PbArguments.checkNotNull(notificationServerUrl, "notificationServerUrl");
      this.notificationServerUrl = notificationServerUrl;
      return this;
    }
    
    /**
     * The url for the firebase offline notification web service url.
     */
    public Builder setNotificationServerUrl(String notificationServerUrl) {
      // Setting a URL stops it from following the messaging service; it stays fixed when
      // notificationMessaging changes later.
      return setNotificationServerUrl(PbDefaultable.of(notificationServerUrl));
    }
    
    /**
     * The token checked by the firebase offline notification web service from
     * non-authenticated sources.
     */
    public PbOptional<String> getNotificationServerToken() {
      return notificationServerToken;
    }
    
    /**
     * The token checked by the firebase offline notification web service from
     * non-authenticated sources.
     */
    public Builder setNotificationServerToken(PbOptional<String> notificationServerToken) {
      PbArguments.checkNotNull(notificationServerToken, "notificationServerToken");
      this.notificationServerToken = notificationServerToken;
      return this;
    }
    
    /**
     * The token checked by the firebase offline notification web service from
     * non-authenticated sources.
     */
    public Builder setNotificationServerToken(String notificationServerToken) {
      return setNotificationServerToken(PbOptional.of(notificationServerToken));
    }
    
    /**
     * The timeout for logins notification.
     */
    public PbDefaultable<PbIntPositive> getClientLoginTokenValidSeconds() {
      return clientLoginTokenValidSeconds;
    }
    
    /**
     * The timeout for logins notification.
     */
    public Builder setClientLoginTokenValidSeconds(PbDefaultable<PbIntPositive> clientLoginTokenValidSeconds) {
      PbArguments.checkNotNull(clientLoginTokenValidSeconds, "clientLoginTokenValidSeconds");
      this.clientLoginTokenValidSeconds = clientLoginTokenValidSeconds;
      return this;
    }
    
    /**
     * The timeout for logins notification.
     */
    public Builder setClientLoginTokenValidSeconds(PbIntPositive clientLoginTokenValidSeconds) {
      // Marks the value as explicitly set, so store(false) writes it from then on.
      return setClientLoginTokenValidSeconds(PbDefaultable.of(clientLoginTokenValidSeconds));
    }
    
    /**
     * The notification token validity duration.
     */
    public PbDefaultable<PbLongUnsigned> getNotificationTokenValidSeconds() {
      return notificationTokenValidSeconds;
    }
    
    /**
     * The notification token validity duration.
     */
    public Builder setNotificationTokenValidSeconds(PbDefaultable<PbLongUnsigned> notificationTokenValidSeconds) {
      PbArguments.checkNotNull(notificationTokenValidSeconds, "notificationTokenValidSeconds");
      this.notificationTokenValidSeconds = notificationTokenValidSeconds;
      return this;
    }
    
    /**
     * The notification token validity duration.
     */
    public Builder setNotificationTokenValidSeconds(PbLongUnsigned notificationTokenValidSeconds) {
      // Marks the value as explicitly set, so store(false) writes it from then on.
      return setNotificationTokenValidSeconds(PbDefaultable.of(notificationTokenValidSeconds));
    }
    
    /**
     * Options that where not recognized when restoring.
     */
    public PbStore getUnknownOptions() {
      return unknownOptions;
    }
    
    /**
     * Options that where not recognized when restoring.
     */
    public Builder setUnknownOptions(PbStore unknownOptions) {
      // Replaces, rather than adds to, the entries kept from an earlier restore.
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }
    
    /**
     * Builds a new instance with the configured values.
     * 
     * @return The {@link WebrtcOptions} instance.
     */
    public WebrtcOptions build() {
      return new WebrtcOptions(this);
    }
    
    /**
     * Returns a store representation of this node.
     * 
     * @param includeDefaults if <code>true</code>, fields with default values
     *        are set as well, otherwise only required (absolute omit allowed)
     *        and explicitely set values are set.
     * @return the store representation.
     */
    public PbStore store(boolean includeDefaults) {
      // Builds a temporary instance each call, so the result reflects the builder's state at the
      // moment of the call.
      return build().store(includeDefaults);
    }
    
    @Override
    public int hashCode() {
      // Computed from a fresh build on every call, so the value changes whenever a setter changes
      // a field. A builder should not be used as a hash key while it is still being changed.
      return build().hashCode();
    }
    
    /**
     * Checks whether this instance is equal to another object of the same type
     * regarding all properties.
     * 
     * @param obj the other object or <code>null</code>.
     * @return <code>true</code> if both instances are equal.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof Builder))
        return false;
      Builder other = (Builder) obj;
      // Two builders are equal when they would build equal options, regardless of how each one got
      // there.
      return build().equals(other.build());
    }
    
    /**
     * @return the string representation.
     */
    @Override
    public String toString() {
      // Same text as the built instance: only required fields and explicitly set values.
      return build().toString();
    }
  }
}
