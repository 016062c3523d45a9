package de.galberex.anfe.config.websocket;

import de.galberex.base.Arguments;
import de.galberex.base.Buffer;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.ParsingException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.PbChars;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.http.HttpAuthenticationFlags;
import de.galberex.xzwo.http.HttpDigestAlgorithmFlags;
import de.galberex.xzwo.http.HttpDigestQopFlags;
import de.galberex.xzwo.http.HttpJsonWebTokenAlgFlag;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.pb.PbFlagSet;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public class WebsocketOptions {
   public static String getListenPrefixDefault() {
      return de.galberex.xzwo.websocket.WebsocketOptions.getListenPrefixDefault();
   }

   public static TcpPort getTlsListenPortDefault() {
      return de.galberex.xzwo.websocket.WebsocketOptions.getTlsListenPortDefault();
   }

   public static String getAuthenticationRealmDefault() {
      return de.galberex.xzwo.websocket.WebsocketOptions.getAuthenticationRealmDefault();
   }

   public static PbFlagSet<HttpAuthenticationFlags> getAuthenticationFlagsDefault() {
      return de.galberex.xzwo.websocket.WebsocketOptions.getAuthenticationFlagsDefault();
   }

   public static PbFlagSet<HttpDigestAlgorithmFlags> getDigestAlgorithmFlagsDefault() {
      return de.galberex.xzwo.websocket.WebsocketOptions.getDigestAlgorithmFlagsDefault();
   }

   public static PbFlagSet<HttpDigestQopFlags> getDigestQopFlagsDefault() {
      return de.galberex.xzwo.websocket.WebsocketOptions.getDigestQopFlagsDefault();
   }

   public static String getQuerySessionNameDefault() {
      return de.galberex.xzwo.websocket.WebsocketOptions.getQuerySessionNameDefault();
   }

   public static PbFlagSet<HttpJsonWebTokenAlgFlag> getJsonWebTokenAlgorithmFlagsDefault() {
      return de.galberex.xzwo.websocket.WebsocketOptions.getJsonWebTokenAlgorithmFlagsDefault();
   }

   /**
    * Built from a fresh builder, so every Optional field is empty, every Defaultable is unset, and
    * the certificates and unknown options are empty.
    */
   private static final WebsocketOptions DEFAULT_INSTANCE = new WebsocketOptions(Builder.newInstance());

   public static WebsocketOptions getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Reads a store written by store(). Keys this class does not recognise are kept in the unknown
    * options.
    */
   public static WebsocketOptions restore(final Store store) {
      return Builder.restore(store).build();
   }

   public static WebsocketOptions fromXzwo(final de.galberex.xzwo.websocket.WebsocketOptions config) {
      return Builder.fromXzwo(config).build();
   }

   private final Optional<CsObjectRecordName> networkControllerName;
   private final Optional<CsObjectRecordName> networkSecurityProfileName;
   private final Optional<TcpPort> tcpListenPort;
   private final Defaultable<TcpPort> tlsListenPort;
   private final Optional<CsObjectRecordName> authenticationDirectoryName;
   private final Defaultable<String> authenticationRealm;
   private final Defaultable<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags;
   private final Defaultable<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags;
   private final Defaultable<PbFlagSet<HttpDigestQopFlags>> digestQopFlags;
   private final Defaultable<String> querySessionName;
   private final Defaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags;
   private final Optional<String> jsonWebTokenKey;
   private final CryX509CertificateSet jsonWebTokenCertificates;
   private final Store unknownOptions;
   /**
    * Zero means not yet computed; see hashCode.
    */
   private int hash;

   /**
    * Fields are copied by reference. The builder only ever holds non-null values, because each
    * setter checks its argument.
    */
   private WebsocketOptions(final Builder builder) {
      Arguments.checkNotNull(builder, "builder");

      networkControllerName = builder.networkControllerName;
      networkSecurityProfileName = builder.networkSecurityProfileName;
      tcpListenPort = builder.tcpListenPort;
      tlsListenPort = builder.tlsListenPort;
      authenticationDirectoryName = builder.authenticationDirectoryName;
      authenticationRealm = builder.authenticationRealm;
      authenticationFlags = builder.authenticationFlags;
      digestAlgorithmFlags = builder.digestAlgorithmFlags;
      digestQopFlags = builder.digestQopFlags;
      querySessionName = builder.querySessionName;
      jsonWebTokenAlgorithmFlags = builder.jsonWebTokenAlgorithmFlags;
      jsonWebTokenKey = builder.jsonWebTokenKey;
      jsonWebTokenCertificates = builder.jsonWebTokenCertificates;
      unknownOptions = builder.unknownOptions;
   }

   public Optional<CsObjectRecordName> getNetworkControllerName() {
      return networkControllerName;
   }

   public Optional<CsObjectRecordName> getNetworkSecurityProfileName() {
      return networkSecurityProfileName;
   }

   public Optional<TcpPort> getTcpListenPort() {
      return tcpListenPort;
   }

   public Defaultable<TcpPort> getTlsListenPort() {
      return tlsListenPort;
   }

   public Optional<CsObjectRecordName> getAuthenticationDirectoryName() {
      return authenticationDirectoryName;
   }

   public Defaultable<String> getAuthenticationRealm() {
      return authenticationRealm;
   }

   public Defaultable<PbFlagSet<HttpAuthenticationFlags>> getAuthenticationFlags() {
      return authenticationFlags;
   }

   public Defaultable<PbFlagSet<HttpDigestAlgorithmFlags>> getDigestAlgorithmFlags() {
      return digestAlgorithmFlags;
   }

   public Defaultable<PbFlagSet<HttpDigestQopFlags>> getDigestQopFlags() {
      return digestQopFlags;
   }

   public Defaultable<String> getQuerySessionName() {
      return querySessionName;
   }

   public Defaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> getJsonWebTokenAlgorithmFlags() {
      return jsonWebTokenAlgorithmFlags;
   }

   public Optional<String> getJsonWebTokenKey() {
      return jsonWebTokenKey;
   }

   public CryX509CertificateSet getJsonWebTokenCertificates() {
      return jsonWebTokenCertificates;
   }

   public Store getUnknownOptions() {
      return unknownOptions;
   }

   /**
    * Optional fields are written only when present. Defaultable fields are written when explicitly
    * set, or, with includeDefaults, as their resolved default. The key is written only with
    * includePrivateData.
    */
   public Store store(final boolean includeDefaults, final boolean includePrivateData) {
      final Store.Builder storeBuilder = Store.Builder.newInstance();

      if (networkControllerName.isPresent())
         storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(), networkControllerName.get());

      if (networkSecurityProfileName.isPresent())
         storeBuilder.setValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress(), networkSecurityProfileName.get());

      if (tcpListenPort.isPresent())
         storeBuilder.setValueInt(Values.TCP_LISTEN_PORT.getAddress(), tcpListenPort.get().intValue());

      // An explicitly set value is written even when it equals the default. Only an unset
      // Defaultable is omitted.
      if (!tlsListenPort.isDefault() || includeDefaults)
         storeBuilder.setValueInt(Values.TLS_LISTEN_PORT.getAddress(),
               tlsListenPort.orDefault(getTlsListenPortDefault()).intValue());

      if (authenticationDirectoryName.isPresent())
         storeBuilder.setValue(Values.AUTHENTICATION_DIRECTORY_NAME.getAddress(), authenticationDirectoryName.get());

      if (!authenticationRealm.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.AUTHENTICATION_REALM.getAddress(),
               authenticationRealm.orDefault(getAuthenticationRealmDefault()));

      if (!authenticationFlags.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.AUTHENTICATION_FLAGS.getAddress(),
               authenticationFlags.orDefault(getAuthenticationFlagsDefault()));

      if (!digestAlgorithmFlags.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.DIGEST_ALGORITHM_FLAGS.getAddress(),
               digestAlgorithmFlags.orDefault(getDigestAlgorithmFlagsDefault()));

      if (!digestQopFlags.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.DIGEST_QOP_FLAGS.getAddress(),
               digestQopFlags.orDefault(getDigestQopFlagsDefault()));

      if (!querySessionName.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.QUERY_SESSION_NAME.getAddress(),
               querySessionName.orDefault(getQuerySessionNameDefault()));

      if (!jsonWebTokenAlgorithmFlags.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.JSON_WEB_TOKEN_ALGORITHM_FLAGS.getAddress(),
               jsonWebTokenAlgorithmFlags.orDefault(getJsonWebTokenAlgorithmFlagsDefault()));

      // The key is Base64-encoded from its UTF-8 bytes so it always fits a plain string value.
      // Restore reverses exactly this encoding, so both sides must change together.
      if (jsonWebTokenKey.isPresent() && includePrivateData) {
         final String jsonWebTokenKeyBase64 = RfcBaseEncode.encodeToString(
               Buffer.copyOf(PbChars.convertToUtf8(jsonWebTokenKey.get())), RfcBaseEncoding.BASE64);
         storeBuilder.setValue(Values.JSON_WEB_TOKEN_KEY_BASE_64.getAddress(), jsonWebTokenKeyBase64);
      }

      // An empty certificate set is left out entirely. Restore then yields the empty instance, the
      // same as the builder's initial value.
      if (!jsonWebTokenCertificates.isEmpty())
         storeBuilder.setStore(Stores.JSON_WEB_TOKEN_CERTIFICATES.getAddress(), jsonWebTokenCertificates.store());

      // Unknown options are merged last, after all known fields have been set.
      storeBuilder.merge(unknownOptions, true);

      return storeBuilder.build();
   }

   public de.galberex.xzwo.websocket.WebsocketOptions toXwzo() {
      return toXwzoBuilder().build();
   }

   /**
    * Passes the Optional and Defaultable wrappers through unchanged, so unset defaults stay unset
    * rather than being resolved here.
    */
   public de.galberex.xzwo.websocket.WebsocketOptions.Builder toXwzoBuilder() {
      final de.galberex.xzwo.websocket.WebsocketOptions.Builder builder =
            de.galberex.xzwo.websocket.WebsocketOptions.Builder.newInstance();

      // The network controller and security profile names map to the InStack and InsStack names of
      // the target builder.
      builder.setInStackName(networkControllerName) //
            .setInsStackName(networkSecurityProfileName) //
            .setTcpListenPort(tcpListenPort) //
            .setTlsListenPort(tlsListenPort) //
            .setAuthenticationDirectoryName(authenticationDirectoryName) //
            .setAuthenticationRealm(authenticationRealm) //
            .setAuthenticationFlags(authenticationFlags) //
            .setDigestAlgorithmFlags(digestAlgorithmFlags) //
            .setDigestQopFlags(digestQopFlags) //
            .setQuerySessionName(querySessionName) //
            .setJsonWebTokenAlgorithmFlags(jsonWebTokenAlgorithmFlags) //
            .setJsonWebTokenKey(jsonWebTokenKey) //
            .setJsonWebTokenCertificates(jsonWebTokenCertificates) //
            .setUnknownOptions(unknownOptions);

      return builder;
   }

   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   /**
    * The hash is cached in a non-volatile field. This works because every field is final, so any
    * thread that races on it recomputes the same value. A result of 0 is treated as "not yet
    * computed", so an instance whose hash really is 0 recomputes it on every call.
    */
   @Override
   public int hashCode() {
      int result = hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         result = prime * result + networkControllerName.hashCode();
         result = prime * result + networkSecurityProfileName.hashCode();
         result = prime * result + tcpListenPort.hashCode();
         result = prime * result + tlsListenPort.hashCode();
         result = prime * result + authenticationDirectoryName.hashCode();
         result = prime * result + authenticationRealm.hashCode();
         result = prime * result + authenticationFlags.hashCode();
         result = prime * result + digestAlgorithmFlags.hashCode();
         result = prime * result + digestQopFlags.hashCode();
         result = prime * result + querySessionName.hashCode();
         result = prime * result + jsonWebTokenAlgorithmFlags.hashCode();
         result = prime * result + jsonWebTokenKey.hashCode();
         result = prime * result + jsonWebTokenCertificates.hashCode();
         result = prime * result + unknownOptions.hashCode();
         hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(final Object obj) {
      if (this == obj)
         return true;
      if (!(obj instanceof WebsocketOptions))
         return false;
      final WebsocketOptions other = (WebsocketOptions) obj;
      // Both hashes are compared only after both have been cached, so a mismatch can reject early
      // without forcing either hash to be computed. Any field added to hashCode must also be
      // compared below, or equal instances could carry different cached hashes.
      if (hash != 0 && other.hash != 0 && hash != other.hash)
         return false;

      if (!networkControllerName.equals(other.networkControllerName))
         return false;
      if (!networkSecurityProfileName.equals(other.networkSecurityProfileName))
         return false;
      if (!tcpListenPort.equals(other.tcpListenPort))
         return false;
      if (!tlsListenPort.equals(other.tlsListenPort))
         return false;
      if (!authenticationDirectoryName.equals(other.authenticationDirectoryName))
         return false;
      if (!authenticationRealm.equals(other.authenticationRealm))
         return false;
      if (!authenticationFlags.equals(other.authenticationFlags))
         return false;
      if (!digestAlgorithmFlags.equals(other.digestAlgorithmFlags))
         return false;
      if (!digestQopFlags.equals(other.digestQopFlags))
         return false;
      if (!querySessionName.equals(other.querySessionName))
         return false;
      if (!jsonWebTokenAlgorithmFlags.equals(other.jsonWebTokenAlgorithmFlags))
         return false;
      if (!jsonWebTokenKey.equals(other.jsonWebTokenKey))
         return false;
      if (!jsonWebTokenCertificates.equals(other.jsonWebTokenCertificates))
         return false;
      if (!unknownOptions.equals(other.unknownOptions))
         return false;

      return true;
   }

   @Override
   public String toString() {
      // Defaults and private data are both excluded here, so the token key never shows up in logs
      // or debug output.
      return store(false, false).toString();
   }

   /**
    * These string addresses are the persisted key names. Renaming one breaks restoring stores
    * written earlier, and the old key would then come back as an unknown option.
    */
   public enum Values implements StoreField {
      NETWORK_CONTROLLER_NAME("networkControllerName"), //
      NETWORK_SECURITY_PROFILE_NAME("networkSecurityProfileName"), //
      TCP_LISTEN_PORT("tcpListenPort"), //
      TLS_LISTEN_PORT("tlsListenPort"), //
      AUTHENTICATION_DIRECTORY_NAME("authenticationDirectoryName"), //
      AUTHENTICATION_REALM("authenticationRealm"), //
      AUTHENTICATION_FLAGS("authenticationFlags"), //
      DIGEST_ALGORITHM_FLAGS("digestAlgorithmFlags"), //
      DIGEST_QOP_FLAGS("digestQopFlags"), //
      QUERY_SESSION_NAME("querySessionName"), //
      JSON_WEB_TOKEN_ALGORITHM_FLAGS("jsonWebTokenAlgorithmFlags"), //
      JSON_WEB_TOKEN_KEY_BASE_64("jsonWebTokenKeyBase64"), //
      ;

      private final StoreAddress address;

      private Values(final String address) {
         Arguments.checkNotNull(address, "address");
         this.address = StoreAddress.newInstance(address);
      }

      @Override
      public StoreAddress getAddress() {
         return address;
      }
   }

   /**
    * Addresses of nested stores, as opposed to plain values. Restore removes them with delStore
    * rather than delValue.
    */
   private enum Stores implements StoreField {
      JSON_WEB_TOKEN_CERTIFICATES("jsonWebTokenCertificates"), //
      ;

      private final StoreAddress address;

      private Stores(final String address) {
         Arguments.checkNotNull(address, "address");
         this.address = StoreAddress.newInstance(address);
      }

      @Override
      public StoreAddress getAddress() {
         return address;
      }
   }

   /**
    * A mutable builder. Each setter returns this for chaining and rejects null; to clear a field,
    * pass an empty Optional or a default Defaultable instead of null.
    */
   public static final class Builder {
      public static Builder newInstance() {
         return new Builder();
      }

      /**
       * Shares the source's field values, which needs no defensive copy only because the source is
       * immutable.
       */
      public static Builder copyOf(final WebsocketOptions source) {
         return new Builder(source);
      }

      /**
       * Unknown options start as a full copy of the store with every known value and store address
       * removed. Keys this class does not recognise therefore survive a restore/store round trip,
       * and are merged back in by store.
       */
      public static Builder restore(final Store store) {
         Arguments.checkNotNull(store, "store");
         final Builder builder = newInstance();
         final Store.Builder unknownOptionsBuilder = store.newBuilder();

         // A known address is removed even if its value later fails to parse. An unparseable entry
         // is then dropped completely: it leaves the field at its empty or default state and is
         // not kept among the unknown options.
         for (final StoreField field : Values.values())
            unknownOptionsBuilder.delValue(field.getAddress());

         for (final StoreField field : Stores.values())
            unknownOptionsBuilder.delStore(field.getAddress());

         final Optional<CsObjectRecordName> networkControllerName =
               CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_NAME.getAddress()));
         if (networkControllerName.isPresent())
            builder.setNetworkControllerName(networkControllerName);

         final Optional<CsObjectRecordName> networkSecurityProfileName =
               CsObjectRecordName.fromString(store.getValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress()));
         if (networkSecurityProfileName.isPresent())
            builder.setNetworkSecurityProfileName(networkSecurityProfileName);

         // A port that TcpPort.fromInt rejects leaves the field unset. For the TLS port that means
         // it falls back to its default.
         final Optional<TcpPort> tcpListenPort =
               TcpPort.fromInt(store.getValueInt(Values.TCP_LISTEN_PORT.getAddress()));
         if (tcpListenPort.isPresent())
            builder.setTcpListenPort(tcpListenPort.get());

         final Optional<TcpPort> tlsListenPort =
               TcpPort.fromInt(store.getValueInt(Values.TLS_LISTEN_PORT.getAddress()));
         if (tlsListenPort.isPresent())
            builder.setTlsListenPort(tlsListenPort.get());

         final Optional<CsObjectRecordName> authenticationDirectoryName =
               CsObjectRecordName.fromString(store.getValue(Values.AUTHENTICATION_DIRECTORY_NAME.getAddress()));
         if (authenticationDirectoryName.isPresent())
            builder.setAuthenticationDirectoryName(authenticationDirectoryName);

         final Optional<String> authenticationRealm = store.getValue(Values.AUTHENTICATION_REALM.getAddress());
         if (authenticationRealm.isPresent())
            builder.setAuthenticationRealm(authenticationRealm.get());

         final Optional<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags =
               PbFlagSet.parseOptional(store.getValue(Values.AUTHENTICATION_FLAGS.getAddress()),
                     HttpAuthenticationFlags.values(), HttpAuthenticationFlags.class);
         if (authenticationFlags.isPresent())
            builder.setAuthenticationFlags(authenticationFlags.get());

         final Optional<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags =
               PbFlagSet.parseOptional(store.getValue(Values.DIGEST_ALGORITHM_FLAGS.getAddress()),
                     HttpDigestAlgorithmFlags.values(), HttpDigestAlgorithmFlags.class);
         if (digestAlgorithmFlags.isPresent())
            builder.setDigestAlgorithmFlags(digestAlgorithmFlags.get());

         final Optional<PbFlagSet<HttpDigestQopFlags>> digestQopFlags =
               PbFlagSet.parseOptional(store.getValue(Values.DIGEST_QOP_FLAGS.getAddress()),
                     HttpDigestQopFlags.values(), HttpDigestQopFlags.class);
         if (digestQopFlags.isPresent())
            builder.setDigestQopFlags(digestQopFlags.get());

         final Optional<String> querySessionName = store.getValue(Values.QUERY_SESSION_NAME.getAddress());
         if (querySessionName.isPresent())
            builder.setQuerySessionName(querySessionName.get());

         final Optional<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags =
               PbFlagSet.parseOptional(store.getValue(Values.JSON_WEB_TOKEN_ALGORITHM_FLAGS.getAddress()),
                     HttpJsonWebTokenAlgFlag.values(), HttpJsonWebTokenAlgFlag.class);
         if (jsonWebTokenAlgorithmFlags.isPresent())
            builder.setJsonWebTokenAlgorithmFlags(jsonWebTokenAlgorithmFlags.get());

         // The key is stored as Base64 of its UTF-8 bytes; for example, "ab" is stored as "YWI=".
         // A value that does not decode is skipped, so restore never throws on a malformed key and
         // the builder keeps an empty key.
         final Optional<String> jsonWebTokenKeyBase64 = store.getValue(Values.JSON_WEB_TOKEN_KEY_BASE_64.getAddress());
         if (jsonWebTokenKeyBase64.isPresent()) {
            try {
               final Buffer buf = RfcBaseDecode.decodeString_(jsonWebTokenKeyBase64.get(), RfcBaseEncoding.BASE64);
               builder.setJsonWebTokenKey(PbChars.convertFromUtf8(buf.toByteArray()));
            } catch (final ParsingException e) {
               // ignore
            }
         }

         final Optional<Store> jsonWebTokenCertificatesStore =
               store.getStore(Stores.JSON_WEB_TOKEN_CERTIFICATES.getAddress());
         if (jsonWebTokenCertificatesStore.isPresent())
            builder.setJsonWebTokenCertificates(CryX509CertificateSet.restore(jsonWebTokenCertificatesStore.get()));

         builder.setUnknownOptions(unknownOptionsBuilder.build());

         return builder;
      }

      /**
       * Takes the wrapped values as they are, keeping the distinction between unset and default.
       */
      public static Builder fromXzwo(final de.galberex.xzwo.websocket.WebsocketOptions config) {
         final Builder builder = newInstance();

         builder.setNetworkControllerName(config.getInStackName()) //
               .setNetworkSecurityProfileName(config.getInsStackName()) //
               .setTcpListenPort(config.getTcpListenPort()) //
               .setTlsListenPort(config.getTlsListenPort()) //
               .setAuthenticationDirectoryName(config.getAuthenticationDirectoryName()) //
               .setAuthenticationRealm(config.getAuthenticationRealm()) //
               .setAuthenticationFlags(config.getAuthenticationFlags()) //
               .setDigestAlgorithmFlags(config.getDigestAlgorithmFlags()) //
               .setDigestQopFlags(config.getDigestQopFlags()) //
               .setQuerySessionName(config.getQuerySessionName()) //
               .setJsonWebTokenAlgorithmFlags(config.getJsonWebTokenAlgorithmFlags()) //
               .setJsonWebTokenKey(config.getJsonWebTokenKey()) //
               .setJsonWebTokenCertificates(config.getJsonWebTokenCertificates()) //
               .setUnknownOptions(config.getUnknownOptions());

         return builder;
      }

      private Optional<CsObjectRecordName> networkControllerName;
      private Optional<CsObjectRecordName> networkSecurityProfileName;
      private Optional<TcpPort> tcpListenPort;
      private Defaultable<TcpPort> tlsListenPort;
      private Optional<CsObjectRecordName> authenticationDirectoryName;
      private Defaultable<String> authenticationRealm;
      private Defaultable<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags;
      private Defaultable<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags;
      private Defaultable<PbFlagSet<HttpDigestQopFlags>> digestQopFlags;
      private Defaultable<String> querySessionName;
      private Defaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags;
      private Optional<String> jsonWebTokenKey;
      private CryX509CertificateSet jsonWebTokenCertificates;
      private Store unknownOptions;

      /**
       * These initial values define the "nothing configured" state that store() omits.
       */
      private Builder() {
         networkControllerName = Optional.empty();
         networkSecurityProfileName = Optional.empty();
         tcpListenPort = Optional.empty();
         tlsListenPort = Defaultable.getDefault();
         authenticationDirectoryName = Optional.empty();
         authenticationRealm = Defaultable.getDefault();
         authenticationFlags = Defaultable.getDefault();
         digestAlgorithmFlags = Defaultable.getDefault();
         digestQopFlags = Defaultable.getDefault();
         querySessionName = Defaultable.getDefault();
         jsonWebTokenAlgorithmFlags = Defaultable.getDefault();
         jsonWebTokenKey = Optional.empty();
         jsonWebTokenCertificates = CryX509CertificateSet.getEmptyInstance();
         unknownOptions = Store.getEmptyInstance();
      }

      private Builder(final WebsocketOptions source) {
         Arguments.checkNotNull(source, "source");
         networkControllerName = source.networkControllerName;
         networkSecurityProfileName = source.networkSecurityProfileName;
         tcpListenPort = source.tcpListenPort;
         tlsListenPort = source.tlsListenPort;
         authenticationDirectoryName = source.authenticationDirectoryName;
         authenticationRealm = source.authenticationRealm;
         authenticationFlags = source.authenticationFlags;
         digestAlgorithmFlags = source.digestAlgorithmFlags;
         digestQopFlags = source.digestQopFlags;
         querySessionName = source.querySessionName;
         jsonWebTokenAlgorithmFlags = source.jsonWebTokenAlgorithmFlags;
         jsonWebTokenKey = source.jsonWebTokenKey;
         jsonWebTokenCertificates = source.jsonWebTokenCertificates;
         unknownOptions = source.unknownOptions;
      }

      public Optional<CsObjectRecordName> getNetworkControllerName() {
         return networkControllerName;
      }

      public Builder setNetworkControllerName(final Optional<CsObjectRecordName> networkControllerName) {
         Arguments.checkNotNull(networkControllerName, "networkControllerName");
         this.networkControllerName = networkControllerName;
         return this;
      }

      /**
       * Optional.of is used here, so a null argument is expected to fail rather than clear the
       * field.
       */
      public Builder setNetworkControllerName(final CsObjectRecordName networkControllerName) {
         return setNetworkControllerName(Optional.of(networkControllerName));
      }

      public Optional<CsObjectRecordName> getNetworkSecurityProfileName() {
         return networkSecurityProfileName;
      }

      public Builder setNetworkSecurityProfileName(final Optional<CsObjectRecordName> networkSecurityProfileName) {
         Arguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");
         this.networkSecurityProfileName = networkSecurityProfileName;
         return this;
      }

      public Builder setNetworkSecurityProfileName(final CsObjectRecordName networkSecurityProfileName) {
         return setNetworkSecurityProfileName(Optional.of(networkSecurityProfileName));
      }

      public Optional<TcpPort> getTcpListenPort() {
         return tcpListenPort;
      }

      public Builder setTcpListenPort(final Optional<TcpPort> tcpListenPort) {
         Arguments.checkNotNull(tcpListenPort, "tcpListenPort");
         this.tcpListenPort = tcpListenPort;
         return this;
      }

      public Builder setTcpListenPort(final TcpPort tcpListenPort) {
         return setTcpListenPort(Optional.of(tcpListenPort));
      }

      public Defaultable<TcpPort> getTlsListenPort() {
         return tlsListenPort;
      }

      public Builder setTlsListenPort(final Defaultable<TcpPort> tlsListenPort) {
         Arguments.checkNotNull(tlsListenPort, "tlsListenPort");
         this.tlsListenPort = tlsListenPort;
         return this;
      }

      /**
       * Wraps the port as an explicit value, so store() always writes it, even if it equals the
       * default.
       */
      public Builder setTlsListenPort(final TcpPort tlsListenPort) {
         return setTlsListenPort(Defaultable.of(tlsListenPort));
      }

      public Optional<CsObjectRecordName> getAuthenticationDirectoryName() {
         return authenticationDirectoryName;
      }

      public Builder
            setAuthenticationDirectoryName(final Optional<CsObjectRecordName> authenticationDirectoryName) {
         Arguments.checkNotNull(authenticationDirectoryName, "authenticationDirectoryName");
         this.authenticationDirectoryName = authenticationDirectoryName;
         return this;
      }

      public Builder setAuthenticationDirectoryName(final CsObjectRecordName authenticationDirectoryName) {
         return setAuthenticationDirectoryName(Optional.of(authenticationDirectoryName));
      }

      public Defaultable<String> getAuthenticationRealm() {
         return authenticationRealm;
      }

      public Builder setAuthenticationRealm(final Defaultable<String> authenticationRealm) {
         Arguments.checkNotNull(authenticationRealm, "authenticationRealm");
         this.authenticationRealm = authenticationRealm;
         return this;
      }

      public Builder setAuthenticationRealm(final String authenticationRealm) {
         return setAuthenticationRealm(Defaultable.of(authenticationRealm));
      }

      public Defaultable<PbFlagSet<HttpAuthenticationFlags>> getAuthenticationFlags() {
         return authenticationFlags;
      }

      public Builder
            setAuthenticationFlags(final Defaultable<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags) {
         Arguments.checkNotNull(authenticationFlags, "authenticationFlags");
         this.authenticationFlags = authenticationFlags;
         return this;
      }

      public Builder setAuthenticationFlags(final PbFlagSet<HttpAuthenticationFlags> authenticationFlags) {
         return setAuthenticationFlags(Defaultable.of(authenticationFlags));
      }

      public Defaultable<PbFlagSet<HttpDigestAlgorithmFlags>> getDigestAlgorithmFlags() {
         return digestAlgorithmFlags;
      }

      public Builder setDigestAlgorithmFlags(
            final Defaultable<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags) {
         Arguments.checkNotNull(digestAlgorithmFlags, "digestAlgorithmFlags");
         this.digestAlgorithmFlags = digestAlgorithmFlags;
         return this;
      }

      public Builder setDigestAlgorithmFlags(final PbFlagSet<HttpDigestAlgorithmFlags> digestAlgorithmFlags) {
         return setDigestAlgorithmFlags(Defaultable.of(digestAlgorithmFlags));
      }

      public Defaultable<PbFlagSet<HttpDigestQopFlags>> getDigestQopFlags() {
         return digestQopFlags;
      }

      public Builder setDigestQopFlags(final Defaultable<PbFlagSet<HttpDigestQopFlags>> digestQopFlags) {
         Arguments.checkNotNull(digestQopFlags, "digestQopFlags");
         this.digestQopFlags = digestQopFlags;
         return this;
      }

      public Builder setDigestQopFlags(final PbFlagSet<HttpDigestQopFlags> digestQopFlags) {
         return setDigestQopFlags(Defaultable.of(digestQopFlags));
      }

      public Defaultable<String> getQuerySessionName() {
         return querySessionName;
      }

      public Builder setQuerySessionName(final Defaultable<String> querySessionName) {
         Arguments.checkNotNull(querySessionName, "querySessionName");
         this.querySessionName = querySessionName;
         return this;
      }

      public Builder setQuerySessionName(final String querySessionName) {
         return setQuerySessionName(Defaultable.of(querySessionName));
      }

      public Defaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> getJsonWebTokenAlgorithmFlags() {
         return jsonWebTokenAlgorithmFlags;
      }

      public Builder setJsonWebTokenAlgorithmFlags(
            final Defaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags) {
         Arguments.checkNotNull(jsonWebTokenAlgorithmFlags, "jsonWebTokenAlgorithmFlags");
         this.jsonWebTokenAlgorithmFlags = jsonWebTokenAlgorithmFlags;
         return this;
      }

      public Builder setJsonWebTokenAlgorithmFlags(
            final PbFlagSet<HttpJsonWebTokenAlgFlag> jsonWebTokenAlgorithmFlags) {
         return setJsonWebTokenAlgorithmFlags(Defaultable.of(jsonWebTokenAlgorithmFlags));
      }

      public Optional<String> getJsonWebTokenKey() {
         return jsonWebTokenKey;
      }

      public Builder setJsonWebTokenKey(final Optional<String> jsonWebTokenKey) {
         Arguments.checkNotNull(jsonWebTokenKey, "jsonWebTokenKey");
         this.jsonWebTokenKey = jsonWebTokenKey;
         return this;
      }

      public Builder setJsonWebTokenKey(final String jsonWebTokenKey) {
         return setJsonWebTokenKey(Optional.of(jsonWebTokenKey));
      }

      public CryX509CertificateSet getJsonWebTokenCertificates() {
         return jsonWebTokenCertificates;
      }

      public Builder setJsonWebTokenCertificates(final CryX509CertificateSet jsonWebTokenCertificates) {
         Arguments.checkNotNull(jsonWebTokenCertificates, "jsonWebTokenCertificates");
         this.jsonWebTokenCertificates = jsonWebTokenCertificates;
         return this;
      }

      public Store getUnknownOptions() {
         return unknownOptions;
      }

      public Builder setUnknownOptions(final Store unknownOptions) {
         Arguments.checkNotNull(unknownOptions, "unknownOptions");
         this.unknownOptions = unknownOptions;
         return this;
      }

      /**
       * Each call returns a new immutable snapshot. Later setter calls do not affect instances
       * that were already built.
       */
      public WebsocketOptions build() {
         return new WebsocketOptions(this);
      }

      public Store store(final boolean includeDefaults, final boolean includePrivateData) {
         return build().store(includeDefaults, includePrivateData);
      }

      /**
       * Builds a snapshot on every call, so the result changes as setters run. Do not keep a
       * builder in a hash-based collection while modifying it.
       */
      @Override
      public int hashCode() {
         return build().hashCode();
      }

      /**
       * Two builders are equal when they would build equal options, compared field by field
       * through the built instances.
       */
      @Override
      public boolean equals(final Object obj) {
         if (this == obj)
            return true;
         if (!(obj instanceof Builder))
            return false;
         final Builder other = (Builder) obj;
         return build().equals(other.build());
      }

      @Override
      public String toString() {
         return build().toString();
      }
   }
}
