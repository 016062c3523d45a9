/*
 * Holds the settings of a websocket listener as an immutable value and converts it between three
 * forms: the persisted PbStore, the stack's own xzwo WebsocketOptions, and a mutable Builder. A
 * Builder collects values, and build() snapshots them into an instance; newBuilder and
 * Builder.copyOf go the other way by sharing the field values. store writes each configured field
 * under a fixed address from Values or Stores, and Builder.restore reads the same addresses back,
 * leaving whatever it does not recognise in unknownOptions so store can write it again. Unset
 * Defaultable fields are resolved only when stored, through static getters that forward to the
 * xzwo class and depend on the defaults field.
 */
package de.galberex.anfe.config.websocket;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.http.HttpAuthenticationFlags;
import de.galberex.xzwo.http.HttpDigestAlgorithmFlags;
import de.galberex.xzwo.http.HttpDigestQopFlags;
import de.galberex.xzwo.http.HttpJsonWebTokenAlgFlag;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

/**
 * Every field is final and non-null. The getters hand out the stored wrappers themselves, so a
 * caller who wants a resolved value must combine the wrapper with the matching static default
 * getter and getDefaults().
 */
public class WebsocketOptions {
   /**
    * The static default getters forward to the xzwo class, so an unset Defaultable that store
    * resolves with includeDefaults gets the same value the stack would use. The listen prefix and
    * the TLS port take no defaults argument, so they do not change with the defaults field.
    */
   public static String getListenPrefixDefault() {
      return de.galberex.xzwo.websocket.WebsocketOptions.getListenPrefixDefault();
   }

   /**
    * store resolves an unset TLS port through this getter. Because it ignores the defaults field,
    * switching from WEBRTC to another defaults value leaves the resolved TLS port the same.
    */
   public static TcpPort getTlsListenPortDefault() {
      return de.galberex.xzwo.websocket.WebsocketOptions.getTlsListenPortDefault();
   }

   /**
    * The realm default depends on the defaults value passed in. store always passes this
    * instance's own defaults field, so the same unset realm can be written as different strings
    * for different defaults values.
    */
   public static String getAuthenticationRealmDefault(final de.galberex.xzwo.websocket.WebsocketDefaults defaults) {
      return de.galberex.xzwo.websocket.WebsocketOptions.getAuthenticationRealmDefault(defaults);
   }

   /**
    * As with the realm, the resolved authentication flags follow the defaults argument; store
    * passes the instance's defaults field.
    */
   public static PbFlagSet<HttpAuthenticationFlags> getAuthenticationFlagsDefault(final de.galberex.xzwo.websocket.WebsocketDefaults defaults) {
      return de.galberex.xzwo.websocket.WebsocketOptions.getAuthenticationFlagsDefault(defaults);
   }

   public static PbFlagSet<HttpDigestAlgorithmFlags> getDigestAlgorithmFlagsDefault(final de.galberex.xzwo.websocket.WebsocketDefaults defaults) {
      return de.galberex.xzwo.websocket.WebsocketOptions.getDigestAlgorithmFlagsDefault(defaults);
   }

   public static PbFlagSet<HttpDigestQopFlags> getDigestQopFlagsDefault(final de.galberex.xzwo.websocket.WebsocketDefaults defaults) {
      return de.galberex.xzwo.websocket.WebsocketOptions.getDigestQopFlagsDefault(defaults);
   }

   /**
    * The query session name default is a plain string resolved against the given defaults, in the
    * same way as the realm.
    */
   public static String getQuerySessionNameDefault(final de.galberex.xzwo.websocket.WebsocketDefaults defaults) {
      return de.galberex.xzwo.websocket.WebsocketOptions.getQuerySessionNameDefault(defaults);
   }

   public static PbFlagSet<HttpJsonWebTokenAlgFlag> getJsonWebTokenAlgorithmFlagsDefault(final de.galberex.xzwo.websocket.WebsocketDefaults defaults) {
      return de.galberex.xzwo.websocket.WebsocketOptions.getJsonWebTokenAlgorithmFlagsDefault(defaults);
   }

   /**
    * Built from a fresh builder, so every Optional field is empty, every Defaultable is unset, and
    * the certificates and unknown options are empty.
    */
   private static final WebsocketOptions DEFAULT_INSTANCE = new WebsocketOptions(Builder.newInstance());

   /**
    * Every call returns the same shared object; it holds only the builder's initial values.
    */
   public static WebsocketOptions getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Reads a store written by store(). Keys this class does not recognise are kept in the unknown
    * options.
    */
   public static WebsocketOptions restore(final PbStore store) {
      // Builds at once from the restored builder. For an empty store every lookup finds nothing,
      // so each field keeps the builder's initial value and the unknown options start from the
      // empty store.
      return Builder.restore(store).build();
   }

   /**
    * The field mapping, including the renamed network controller and security profile names, lives
    * in Builder.fromXzwo.
    */
   public static WebsocketOptions fromXzwo(final de.galberex.xzwo.websocket.WebsocketOptions config) {
      return Builder.fromXzwo(config).build();
   }

   /**
    * Appears as the InStack name in the xzwo form; see toXwzoBuilder and Builder.fromXzwo.
    */
   private final PbOptional<CsObjectRecordName> networkControllerName;
   /** The xzwo defaults the stack resolves unset options against; the WebRTC defaults unless set. */
   private final de.galberex.xzwo.websocket.WebsocketDefaults defaults;
   /**
    * Appears as the InsStack name in the xzwo form.
    */
   private final PbOptional<CsObjectRecordName> networkSecurityProfileName;
   /**
    * Optional rather than Defaultable: there is no default plain TCP port to resolve, so when
    * absent nothing is written, even with includeDefaults.
    */
   private final PbOptional<TcpPort> tcpListenPort;
   /**
    * Unlike the other Defaultable fields, its default does not depend on the defaults field.
    */
   private final PbDefaultable<TcpPort> tlsListenPort;
   private final PbOptional<CsObjectRecordName> authenticationDirectoryName;
   private final PbDefaultable<String> authenticationRealm;
   private final PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags;
   private final PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags;
   private final PbDefaultable<PbFlagSet<HttpDigestQopFlags>> digestQopFlags;
   private final PbDefaultable<String> querySessionName;
   private final PbDefaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags;
   /**
    * Held as a plain string in memory; only store output carries it Base64-encoded, and only when
    * private data is requested.
    */
   private final PbOptional<String> jsonWebTokenKey;
   /**
    * Empty set when none is configured, never null; store writes it as a nested store only when it
    * has entries.
    */
   private final CryX509CertificateSet jsonWebTokenCertificates;
   /**
    * Entries of a restored store that matched no address in Values or Stores, carried along so
    * store can write them back.
    */
   private final PbStore unknownOptions;
   /**
    * Zero means not yet computed; see hashCode.
    */
   private int hash;

   /**
    * Fields are copied by reference. The builder only ever holds non-null values, because each
    * setter checks its argument.
    */
   private WebsocketOptions(final Builder builder) {
      // This constructor is called only from Builder.build and the DEFAULT_INSTANCE initialiser,
      // so the builder's own null checks are what keep every field non-null.
      PbArguments.checkNotNull(builder, "builder");

      networkControllerName = builder.networkControllerName;
      defaults = builder.defaults;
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

   /**
    * Callers resolving an unset Defaultable should pass this value to the matching static default
    * getter, as store does.
    */
   public de.galberex.xzwo.websocket.WebsocketDefaults getDefaults() {
      return defaults;
   }

   public PbOptional<CsObjectRecordName> getNetworkControllerName() {
      return networkControllerName;
   }

   public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
      return networkSecurityProfileName;
   }

   public PbOptional<TcpPort> getTcpListenPort() {
      return tcpListenPort;
   }

   /**
    * Returns the wrapper, not a port; when it is unset, getTlsListenPortDefault() gives the port
    * the stack would use.
    */
   public PbDefaultable<TcpPort> getTlsListenPort() {
      return tlsListenPort;
   }

   public PbOptional<CsObjectRecordName> getAuthenticationDirectoryName() {
      return authenticationDirectoryName;
   }

   /**
    * When unset, resolve with getAuthenticationRealmDefault(getDefaults()), the same call store
    * makes.
    */
   public PbDefaultable<String> getAuthenticationRealm() {
      return authenticationRealm;
   }

   public PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> getAuthenticationFlags() {
      return authenticationFlags;
   }

   public PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> getDigestAlgorithmFlags() {
      return digestAlgorithmFlags;
   }

   public PbDefaultable<PbFlagSet<HttpDigestQopFlags>> getDigestQopFlags() {
      return digestQopFlags;
   }

   public PbDefaultable<String> getQuerySessionName() {
      return querySessionName;
   }

   public PbDefaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> getJsonWebTokenAlgorithmFlags() {
      return jsonWebTokenAlgorithmFlags;
   }

   public PbOptional<String> getJsonWebTokenKey() {
      return jsonWebTokenKey;
   }

   public CryX509CertificateSet getJsonWebTokenCertificates() {
      return jsonWebTokenCertificates;
   }

   /**
    * Holds only keys that were left over from a restore or passed in with setUnknownOptions.
    */
   public PbStore getUnknownOptions() {
      return unknownOptions;
   }

   /**
    * Optional fields are written only when present. Defaultable fields are written when explicitly
    * set, or, with includeDefaults, as their resolved default. The key is written only with
    * includePrivateData.
    */
   public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
      // Known fields are written first, in declaration order, and the unknown options last.
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      // Absent Optional fields write nothing, even with includeDefaults, because an Optional has
      // no default to resolve.
      if (networkControllerName.isPresent())
         storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(), networkControllerName.get());

      // WEBRTC is the builder's initial value, so leaving it out still restores as WEBRTC.
      // Example: defaults WEBRTC with includeDefaults false writes no "defaults" key; any other
      // value is written as its toString() name and read back through
      // WebsocketDefaults.fromString, so those two must stay in step.
      if (defaults != de.galberex.xzwo.websocket.WebsocketDefaults.WEBRTC || includeDefaults)
         storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults.toString());

      if (networkSecurityProfileName.isPresent())
         storeBuilder.setValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress(), networkSecurityProfileName.get());

      // Written as an int, which restore reads back with getValueInt and checks with
      // TcpPort.fromInt.
      if (tcpListenPort.isPresent())
         storeBuilder.setValueInt(Values.TCP_LISTEN_PORT.getAddress(), tcpListenPort.get().intValue());

      // An explicitly set value is written even when it equals the default. Only an unset
      // Defaultable is omitted.
      if (!tlsListenPort.isDefault() || includeDefaults)
         storeBuilder.setValueInt(Values.TLS_LISTEN_PORT.getAddress(),
               tlsListenPort.orDefault(getTlsListenPortDefault()).intValue());

      if (authenticationDirectoryName.isPresent())
         storeBuilder.setValue(Values.AUTHENTICATION_DIRECTORY_NAME.getAddress(), authenticationDirectoryName.get());

      // Worked case: realm unset, defaults set to some value D, includeDefaults true. The entry
      // written is getAuthenticationRealmDefault(D). restore then sets it through the String
      // overload, so the round-tripped instance holds an explicit realm where the original had
      // none, and the two need not compare equal.
      if (!authenticationRealm.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.AUTHENTICATION_REALM.getAddress(),
               authenticationRealm.orDefault(getAuthenticationRealmDefault(defaults)));

      // restore reads every flag set back with PbFlagSet.parseOptional against the flag enum's
      // values, so the form written here must be one that parse accepts.
      if (!authenticationFlags.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.AUTHENTICATION_FLAGS.getAddress(),
               authenticationFlags.orDefault(getAuthenticationFlagsDefault(defaults)));

      if (!digestAlgorithmFlags.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.DIGEST_ALGORITHM_FLAGS.getAddress(),
               digestAlgorithmFlags.orDefault(getDigestAlgorithmFlagsDefault(defaults)));

      if (!digestQopFlags.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.DIGEST_QOP_FLAGS.getAddress(),
               digestQopFlags.orDefault(getDigestQopFlagsDefault(defaults)));

      // A plain string like the realm, resolved against the same defaults field when unset.
      if (!querySessionName.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.QUERY_SESSION_NAME.getAddress(),
               querySessionName.orDefault(getQuerySessionNameDefault(defaults)));

      // The last Defaultable field; like the others it is written as an explicit value whenever it
      // is set.
      if (!jsonWebTokenAlgorithmFlags.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.JSON_WEB_TOKEN_ALGORITHM_FLAGS.getAddress(),
               jsonWebTokenAlgorithmFlags.orDefault(getJsonWebTokenAlgorithmFlagsDefault(defaults)));

      // The key is Base64-encoded from its UTF-8 bytes so it always fits a plain string value.
      // Restore reverses exactly this encoding, so both sides must change together.
      if (jsonWebTokenKey.isPresent() && includePrivateData) {
         // Three steps: the key's characters to UTF-8 bytes, those bytes copied into a PbBuffer,
         // then the buffer to Base64 text.
         final String jsonWebTokenKeyBase64 = RfcBaseEncode.encodeToString(
               PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(jsonWebTokenKey.get())), RfcBaseEncoding.BASE64);
         // Stored under the Base64 address, so the value at this key is encoded text, never the
         // raw key.
         storeBuilder.setValue(Values.JSON_WEB_TOKEN_KEY_BASE_64.getAddress(), jsonWebTokenKeyBase64);
      }

      // An empty certificate set is left out entirely. Restore then yields the empty instance, the
      // same as the builder's initial value.
      if (!jsonWebTokenCertificates.isEmpty())
         storeBuilder.setStore(Stores.JSON_WEB_TOKEN_CERTIFICATES.getAddress(), jsonWebTokenCertificates.store());

      // Unknown options are merged last, after all known fields have been set.
      storeBuilder.merge(unknownOptions, true);

      // The result holds only what the flags allowed; with both flags false it omits every unset
      // field and the key.
      return storeBuilder.build();
   }

   /**
    * Builds at once; use toXwzoBuilder to adjust fields before building.
    */
   public de.galberex.xzwo.websocket.WebsocketOptions toXwzo() {
      return toXwzoBuilder().build();
   }

   /**
    * Passes the Optional and Defaultable wrappers through unchanged, so unset defaults stay unset
    * rather than being resolved here.
    */
   public de.galberex.xzwo.websocket.WebsocketOptions.Builder toXwzoBuilder() {
      // Every field of this class is copied into the fresh xzwo builder; Builder.fromXzwo does the
      // reverse mapping, so a field added here must be added there too.
      final de.galberex.xzwo.websocket.WebsocketOptions.Builder builder =
            de.galberex.xzwo.websocket.WebsocketOptions.Builder.newInstance();

      // defaults is passed as a bare value, while every other field goes over as its Optional or
      // Defaultable wrapper.
      builder.setDefaults(defaults);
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

      // Returned unbuilt so callers can change fields before building the xzwo options.
      return builder;
   }

   /**
    * The copy shares this instance's values; changing the builder leaves this instance untouched.
    */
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
      // The field is read once into a local, so the value checked is the value returned even if
      // another thread writes the cache in between.
      int result = hash;
      if (result == 0) {
         final int prime = 31;
         // Each step is result = 31 * result + fieldHash, starting from 1; after two fields with
         // hashes h1 and h2 this gives 31 * (31 + h1) + h2. int overflow just wraps, and the field
         // order must match equals.
         result = 1;
         result = prime * result + networkControllerName.hashCode();
         result = prime * result + defaults.hashCode();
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
         // Cached only here; a computed 0 is stored as 0 and so looks uncomputed next time.
         hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(final Object obj) {
      // Same reference, so every field matches without comparing.
      if (this == obj)
         return true;
      // Rejects null and any other type, including a Builder, which is never equal to an instance.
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
      // Compared by reference, the same test store uses against WEBRTC.
      if (defaults != other.defaults)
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
      // Leftover keys count as well, so two instances with the same known settings but different
      // unknown options are unequal.
      if (!unknownOptions.equals(other.unknownOptions))
         return false;

      // Reached only when all fifteen fields match.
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
   public enum Values implements PbStoreField {
      /**
       * Restore strips every address listed here from the unknown options before parsing, so a key
       * added here but never read in restore is dropped on restore.
       */
      NETWORK_CONTROLLER_NAME("networkControllerName"), //
      DEFAULTS("defaults"), //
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
      /**
       * The address names the encoded form; the value found here is Base64 text.
       */
      JSON_WEB_TOKEN_KEY_BASE_64("jsonWebTokenKeyBase64"), //
      ;

      /**
       * Built once when the enum initialises; getAddress returns this same object each time.
       */
      private final PbStoreAddress address;

      private Values(final String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return address;
      }
   }

   /**
    * Addresses of nested stores, as opposed to plain values. Restore removes them with delStore
    * rather than delValue.
    */
   private enum Stores implements PbStoreField {
      /**
       * Listed here and not in Values because the certificates are a nested store; restore strips
       * it with delStore and reads it with getStore.
       */
      JSON_WEB_TOKEN_CERTIFICATES("jsonWebTokenCertificates"), //
      ;

      private final PbStoreAddress address;

      private Stores(final String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return address;
      }
   }

   /**
    * A mutable builder. Each setter returns this for chaining and rejects null; to clear a field,
    * pass an empty Optional or a default Defaultable instead of null.
    */
   public static final class Builder {
      /**
       * The new builder holds the initial values set by the private constructor.
       */
      public static Builder newInstance() {
         return new Builder();
      }

      /**
       * Shares the source's field values, which needs no defensive copy only because the source is
       * immutable.
       */
      public static Builder copyOf(final WebsocketOptions source) {
         // The builder and the source then share the same wrapper and set objects until a setter
         // replaces one.
         return new Builder(source);
      }

      /**
       * Unknown options start as a full copy of the store with every known value and store address
       * removed. Keys this class does not recognise therefore survive a restore/store round trip,
       * and are merged back in by store.
       */
      public static Builder restore(final PbStore store) {
         // A null store is rejected before any parsing starts.
         PbArguments.checkNotNull(store, "store");
         final Builder builder = newInstance();
         // Begins as a copy of the whole store; the loops below cut it down to the unrecognised
         // keys.
         final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

         // A known address is removed even if its value later fails to parse. An unparseable entry
         // is then dropped completely: it leaves the field at its empty or default state and is
         // not kept among the unknown options.
         for (final PbStoreField field : Values.values())
            unknownOptionsBuilder.delValue(field.getAddress());

         // Nested stores need delStore; delValue on the same address would not remove them.
         for (final PbStoreField field : Stores.values())
            unknownOptionsBuilder.delStore(field.getAddress());

         // A missing key or a name that CsObjectRecordName.fromString rejects gives an empty
         // Optional, and the setter is then skipped, so the field stays empty.
         final PbOptional<CsObjectRecordName> networkControllerName =
               CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_NAME.getAddress()));
         if (networkControllerName.isPresent())
            builder.setNetworkControllerName(networkControllerName);

         // An absent or unrecognised name leaves the builder's initial WEBRTC.
         final PbOptional<de.galberex.xzwo.websocket.WebsocketDefaults> defaults =
               de.galberex.xzwo.websocket.WebsocketDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
         if (defaults.isPresent())
            builder.setDefaults(defaults.get());

         final PbOptional<CsObjectRecordName> networkSecurityProfileName =
               CsObjectRecordName.fromString(store.getValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress()));
         if (networkSecurityProfileName.isPresent())
            builder.setNetworkSecurityProfileName(networkSecurityProfileName);

         // A port that TcpPort.fromInt rejects leaves the field unset. For the TLS port that means
         // it falls back to its default.
         final PbOptional<TcpPort> tcpListenPort =
               TcpPort.fromInt(store.getValueInt(Values.TCP_LISTEN_PORT.getAddress()));
         if (tcpListenPort.isPresent())
            builder.setTcpListenPort(tcpListenPort.get());

         final PbOptional<TcpPort> tlsListenPort =
               TcpPort.fromInt(store.getValueInt(Values.TLS_LISTEN_PORT.getAddress()));
         if (tlsListenPort.isPresent())
            builder.setTlsListenPort(tlsListenPort.get());

         final PbOptional<CsObjectRecordName> authenticationDirectoryName =
               CsObjectRecordName.fromString(store.getValue(Values.AUTHENTICATION_DIRECTORY_NAME.getAddress()));
         if (authenticationDirectoryName.isPresent())
            builder.setAuthenticationDirectoryName(authenticationDirectoryName);

         // Taken verbatim, with no parsing; any present string becomes an explicit realm.
         final PbOptional<String> authenticationRealm = store.getValue(Values.AUTHENTICATION_REALM.getAddress());
         if (authenticationRealm.isPresent())
            builder.setAuthenticationRealm(authenticationRealm.get());

         // A missing key or a value that parseOptional cannot read leaves the flags unset, so they
         // fall back to the default for the chosen defaults.
         final PbOptional<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags =
               PbFlagSet.parseOptional(store.getValue(Values.AUTHENTICATION_FLAGS.getAddress()),
                     HttpAuthenticationFlags.values(), HttpAuthenticationFlags.class);
         if (authenticationFlags.isPresent())
            builder.setAuthenticationFlags(authenticationFlags.get());

         final PbOptional<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags =
               PbFlagSet.parseOptional(store.getValue(Values.DIGEST_ALGORITHM_FLAGS.getAddress()),
                     HttpDigestAlgorithmFlags.values(), HttpDigestAlgorithmFlags.class);
         if (digestAlgorithmFlags.isPresent())
            builder.setDigestAlgorithmFlags(digestAlgorithmFlags.get());

         final PbOptional<PbFlagSet<HttpDigestQopFlags>> digestQopFlags =
               PbFlagSet.parseOptional(store.getValue(Values.DIGEST_QOP_FLAGS.getAddress()),
                     HttpDigestQopFlags.values(), HttpDigestQopFlags.class);
         if (digestQopFlags.isPresent())
            builder.setDigestQopFlags(digestQopFlags.get());

         // Like the realm, read verbatim and set as an explicit value when present.
         final PbOptional<String> querySessionName = store.getValue(Values.QUERY_SESSION_NAME.getAddress());
         if (querySessionName.isPresent())
            builder.setQuerySessionName(querySessionName.get());

         final PbOptional<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags =
               PbFlagSet.parseOptional(store.getValue(Values.JSON_WEB_TOKEN_ALGORITHM_FLAGS.getAddress()),
                     HttpJsonWebTokenAlgFlag.values(), HttpJsonWebTokenAlgFlag.class);
         if (jsonWebTokenAlgorithmFlags.isPresent())
            builder.setJsonWebTokenAlgorithmFlags(jsonWebTokenAlgorithmFlags.get());

         // The key is stored as Base64 of its UTF-8 bytes; for example, "ab" is stored as "YWI=".
         // A value that does not decode is skipped, so restore never throws on a malformed key and
         // the builder keeps an empty key.
         final PbOptional<String> jsonWebTokenKeyBase64 = store.getValue(Values.JSON_WEB_TOKEN_KEY_BASE_64.getAddress());
         if (jsonWebTokenKeyBase64.isPresent()) {
            try {
               // decodeString_ signals bad Base64 with PbParsingException, which the catch below
               // absorbs.
               final PbBuffer buf = RfcBaseDecode.decodeString_(jsonWebTokenKeyBase64.get(), RfcBaseEncoding.BASE64);
               // The decoded bytes are read as UTF-8, reversing the conversion store makes before
               // encoding.
               builder.setJsonWebTokenKey(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
            } catch (final PbParsingException e) {
               // ignore
            }
         }

         // When the nested store is absent the builder keeps the empty certificate set.
         final PbOptional<PbStore> jsonWebTokenCertificatesStore =
               store.getStore(Stores.JSON_WEB_TOKEN_CERTIFICATES.getAddress());
         if (jsonWebTokenCertificatesStore.isPresent())
            builder.setJsonWebTokenCertificates(CryX509CertificateSet.restore(jsonWebTokenCertificatesStore.get()));

         // Set after the loops above, so it holds only keys that matched no address in Values or
         // Stores.
         builder.setUnknownOptions(unknownOptionsBuilder.build());

         // Returned unbuilt so callers can change fields; WebsocketOptions.restore builds it
         // directly.
         return builder;
      }

      /**
       * Takes the wrapped values as they are, keeping the distinction between unset and default.
       */
      public static Builder fromXzwo(final de.galberex.xzwo.websocket.WebsocketOptions config) {
         // Reverses toXwzoBuilder: the InStack and InsStack names become the network controller
         // and security profile names.
         final Builder builder = newInstance();

         // defaults is taken as a bare value; the chained setters below take the xzwo wrappers as
         // they are.
         builder.setDefaults(config.getDefaults());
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

         // Returned unbuilt, like restore, so callers can change fields before building.
         return builder;
      }

      /**
       * Mirrors the fields of WebsocketOptions; each holds a non-null value from construction on,
       * because every setter checks its argument.
       */
      private PbOptional<CsObjectRecordName> networkControllerName;
      private de.galberex.xzwo.websocket.WebsocketDefaults defaults;
      private PbOptional<CsObjectRecordName> networkSecurityProfileName;
      private PbOptional<TcpPort> tcpListenPort;
      private PbDefaultable<TcpPort> tlsListenPort;
      private PbOptional<CsObjectRecordName> authenticationDirectoryName;
      private PbDefaultable<String> authenticationRealm;
      private PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags;
      private PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags;
      private PbDefaultable<PbFlagSet<HttpDigestQopFlags>> digestQopFlags;
      private PbDefaultable<String> querySessionName;
      private PbDefaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags;
      private PbOptional<String> jsonWebTokenKey;
      private CryX509CertificateSet jsonWebTokenCertificates;
      private PbStore unknownOptions;

      /**
       * These initial values define the "nothing configured" state that store() omits.
       */
      private Builder() {
         networkControllerName = PbOptional.empty();
         // Matches the value store omits unless includeDefaults is set.
         defaults = de.galberex.xzwo.websocket.WebsocketDefaults.WEBRTC;
         networkSecurityProfileName = PbOptional.empty();
         tcpListenPort = PbOptional.empty();
         tlsListenPort = PbDefaultable.getDefault();
         authenticationDirectoryName = PbOptional.empty();
         authenticationRealm = PbDefaultable.getDefault();
         authenticationFlags = PbDefaultable.getDefault();
         digestAlgorithmFlags = PbDefaultable.getDefault();
         digestQopFlags = PbDefaultable.getDefault();
         querySessionName = PbDefaultable.getDefault();
         jsonWebTokenAlgorithmFlags = PbDefaultable.getDefault();
         jsonWebTokenKey = PbOptional.empty();
         // An empty set, which store leaves out.
         jsonWebTokenCertificates = CryX509CertificateSet.getEmptyInstance();
         // An empty store, so a fresh builder carries no leftover keys.
         unknownOptions = PbStore.getEmptyInstance();
      }

      private Builder(final WebsocketOptions source) {
         // Rejects a null source before any field is read.
         PbArguments.checkNotNull(source, "source");
         networkControllerName = source.networkControllerName;
         defaults = source.defaults;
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

      public de.galberex.xzwo.websocket.WebsocketDefaults getDefaults() {
         return defaults;
      }

      /**
       * Changes only what unset Defaultable fields resolve to; fields that are explicitly set keep
       * their values.
       */
      public Builder setDefaults(final de.galberex.xzwo.websocket.WebsocketDefaults defaults) {
         PbArguments.checkNotNull(defaults, "defaults");
         this.defaults = defaults;
         return this;
      }

      public PbOptional<CsObjectRecordName> getNetworkControllerName() {
         return networkControllerName;
      }

      public Builder setNetworkControllerName(final PbOptional<CsObjectRecordName> networkControllerName) {
         PbArguments.checkNotNull(networkControllerName, "networkControllerName");
         this.networkControllerName = networkControllerName;
         return this;
      }

      /**
       * Optional.of is used here, so a null argument is expected to fail rather than clear the
       * field.
       */
      public Builder setNetworkControllerName(final CsObjectRecordName networkControllerName) {
         return setNetworkControllerName(PbOptional.of(networkControllerName));
      }

      public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
         return networkSecurityProfileName;
      }

      public Builder setNetworkSecurityProfileName(final PbOptional<CsObjectRecordName> networkSecurityProfileName) {
         PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");
         this.networkSecurityProfileName = networkSecurityProfileName;
         return this;
      }

      public Builder setNetworkSecurityProfileName(final CsObjectRecordName networkSecurityProfileName) {
         return setNetworkSecurityProfileName(PbOptional.of(networkSecurityProfileName));
      }

      public PbOptional<TcpPort> getTcpListenPort() {
         return tcpListenPort;
      }

      /**
       * Passing PbOptional.empty() clears the port, and store then writes nothing for it.
       */
      public Builder setTcpListenPort(final PbOptional<TcpPort> tcpListenPort) {
         PbArguments.checkNotNull(tcpListenPort, "tcpListenPort");
         this.tcpListenPort = tcpListenPort;
         return this;
      }

      public Builder setTcpListenPort(final TcpPort tcpListenPort) {
         return setTcpListenPort(PbOptional.of(tcpListenPort));
      }

      public PbDefaultable<TcpPort> getTlsListenPort() {
         return tlsListenPort;
      }

      /**
       * PbDefaultable.getDefault() makes the port unset again, so store omits it unless
       * includeDefaults is set.
       */
      public Builder setTlsListenPort(final PbDefaultable<TcpPort> tlsListenPort) {
         PbArguments.checkNotNull(tlsListenPort, "tlsListenPort");
         this.tlsListenPort = tlsListenPort;
         return this;
      }

      /**
       * Wraps the port as an explicit value, so store() always writes it, even if it equals the
       * default.
       */
      public Builder setTlsListenPort(final TcpPort tlsListenPort) {
         return setTlsListenPort(PbDefaultable.of(tlsListenPort));
      }

      public PbOptional<CsObjectRecordName> getAuthenticationDirectoryName() {
         return authenticationDirectoryName;
      }

      public Builder
            setAuthenticationDirectoryName(final PbOptional<CsObjectRecordName> authenticationDirectoryName) {
         PbArguments.checkNotNull(authenticationDirectoryName, "authenticationDirectoryName");
         this.authenticationDirectoryName = authenticationDirectoryName;
         return this;
      }

      public Builder setAuthenticationDirectoryName(final CsObjectRecordName authenticationDirectoryName) {
         return setAuthenticationDirectoryName(PbOptional.of(authenticationDirectoryName));
      }

      public PbDefaultable<String> getAuthenticationRealm() {
         return authenticationRealm;
      }

      public Builder setAuthenticationRealm(final PbDefaultable<String> authenticationRealm) {
         PbArguments.checkNotNull(authenticationRealm, "authenticationRealm");
         this.authenticationRealm = authenticationRealm;
         return this;
      }

      /**
       * Wraps the string as an explicit value, so store writes it even if it equals the resolved
       * default.
       */
      public Builder setAuthenticationRealm(final String authenticationRealm) {
         return setAuthenticationRealm(PbDefaultable.of(authenticationRealm));
      }

      public PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> getAuthenticationFlags() {
         return authenticationFlags;
      }

      public Builder
            setAuthenticationFlags(final PbDefaultable<PbFlagSet<HttpAuthenticationFlags>> authenticationFlags) {
         PbArguments.checkNotNull(authenticationFlags, "authenticationFlags");
         this.authenticationFlags = authenticationFlags;
         return this;
      }

      /**
       * Wraps the flags as an explicit set, which store writes regardless of includeDefaults.
       */
      public Builder setAuthenticationFlags(final PbFlagSet<HttpAuthenticationFlags> authenticationFlags) {
         return setAuthenticationFlags(PbDefaultable.of(authenticationFlags));
      }

      public PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> getDigestAlgorithmFlags() {
         return digestAlgorithmFlags;
      }

      public Builder setDigestAlgorithmFlags(
            final PbDefaultable<PbFlagSet<HttpDigestAlgorithmFlags>> digestAlgorithmFlags) {
         PbArguments.checkNotNull(digestAlgorithmFlags, "digestAlgorithmFlags");
         this.digestAlgorithmFlags = digestAlgorithmFlags;
         return this;
      }

      public Builder setDigestAlgorithmFlags(final PbFlagSet<HttpDigestAlgorithmFlags> digestAlgorithmFlags) {
         return setDigestAlgorithmFlags(PbDefaultable.of(digestAlgorithmFlags));
      }

      public PbDefaultable<PbFlagSet<HttpDigestQopFlags>> getDigestQopFlags() {
         return digestQopFlags;
      }

      public Builder setDigestQopFlags(final PbDefaultable<PbFlagSet<HttpDigestQopFlags>> digestQopFlags) {
         PbArguments.checkNotNull(digestQopFlags, "digestQopFlags");
         this.digestQopFlags = digestQopFlags;
         return this;
      }

      public Builder setDigestQopFlags(final PbFlagSet<HttpDigestQopFlags> digestQopFlags) {
         return setDigestQopFlags(PbDefaultable.of(digestQopFlags));
      }

      public PbDefaultable<String> getQuerySessionName() {
         return querySessionName;
      }

      public Builder setQuerySessionName(final PbDefaultable<String> querySessionName) {
         PbArguments.checkNotNull(querySessionName, "querySessionName");
         this.querySessionName = querySessionName;
         return this;
      }

      /**
       * Wraps the name as an explicit value, as restore does when it finds the key.
       */
      public Builder setQuerySessionName(final String querySessionName) {
         return setQuerySessionName(PbDefaultable.of(querySessionName));
      }

      public PbDefaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> getJsonWebTokenAlgorithmFlags() {
         return jsonWebTokenAlgorithmFlags;
      }

      public Builder setJsonWebTokenAlgorithmFlags(
            final PbDefaultable<PbFlagSet<HttpJsonWebTokenAlgFlag>> jsonWebTokenAlgorithmFlags) {
         PbArguments.checkNotNull(jsonWebTokenAlgorithmFlags, "jsonWebTokenAlgorithmFlags");
         this.jsonWebTokenAlgorithmFlags = jsonWebTokenAlgorithmFlags;
         return this;
      }

      public Builder setJsonWebTokenAlgorithmFlags(
            final PbFlagSet<HttpJsonWebTokenAlgFlag> jsonWebTokenAlgorithmFlags) {
         return setJsonWebTokenAlgorithmFlags(PbDefaultable.of(jsonWebTokenAlgorithmFlags));
      }

      public PbOptional<String> getJsonWebTokenKey() {
         return jsonWebTokenKey;
      }

      /**
       * PbOptional.empty() removes the key, so store writes no key entry even with
       * includePrivateData.
       */
      public Builder setJsonWebTokenKey(final PbOptional<String> jsonWebTokenKey) {
         PbArguments.checkNotNull(jsonWebTokenKey, "jsonWebTokenKey");
         this.jsonWebTokenKey = jsonWebTokenKey;
         return this;
      }

      /**
       * Wraps the key as present; restore calls this overload with the decoded string.
       */
      public Builder setJsonWebTokenKey(final String jsonWebTokenKey) {
         return setJsonWebTokenKey(PbOptional.of(jsonWebTokenKey));
      }

      public CryX509CertificateSet getJsonWebTokenCertificates() {
         return jsonWebTokenCertificates;
      }

      /**
       * Takes no wrapper; pass CryX509CertificateSet.getEmptyInstance() to clear, which store then
       * leaves out.
       */
      public Builder setJsonWebTokenCertificates(final CryX509CertificateSet jsonWebTokenCertificates) {
         PbArguments.checkNotNull(jsonWebTokenCertificates, "jsonWebTokenCertificates");
         this.jsonWebTokenCertificates = jsonWebTokenCertificates;
         return this;
      }

      public PbStore getUnknownOptions() {
         return unknownOptions;
      }

      /**
       * Replaces the whole set of leftover keys, which store merges in after the known fields.
       */
      public Builder setUnknownOptions(final PbStore unknownOptions) {
         PbArguments.checkNotNull(unknownOptions, "unknownOptions");
         this.unknownOptions = unknownOptions;
         return this;
      }

      /**
       * Each call returns a new immutable snapshot. Later setter calls do not affect instances
       * that were already built.
       */
      public WebsocketOptions build() {
         // Builder state is passed to the constructor, which copies each field reference into the
         // new instance.
         return new WebsocketOptions(this);
      }

      public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
         // Builds a full snapshot on each call, then stores it with the same flags.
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
         // Both sides are freshly built, so their cached hashes are still 0 and the early hash
         // rejection in WebsocketOptions.equals never applies here; every field is compared.
         return build().equals(other.build());
      }

      @Override
      public String toString() {
         // Goes through the built instance's toString, so the token key stays out of this output
         // too.
         return build().toString();
      }
   }
}
