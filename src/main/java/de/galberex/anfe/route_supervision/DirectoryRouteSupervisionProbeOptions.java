/*
 * Bundles the optional settings of a directory route supervision probe into one immutable value:
 * eleven nested option groups, five telephone addresses and a maximum duration in seconds that
 * defaults to 30. Instances are created only by the nested Builder. A Builder can start empty, as
 * a copy of an instance, or from a PbStore via restore, and its build passes its fields to the
 * private constructor. store writes each present entry under a fixed string address taken from the
 * Stores and Values enums, and Builder.restore reads the same addresses back, so both sides must
 * keep those strings in step. toXzwoBuilder converts the settings into a UsrrtRouteSvProbeOptions
 * builder. Equality and hashing cover all seventeen fields, toString prints the store, and the
 * Builder's own equals, hashCode and toString work by building an instance first.
 */
package de.galberex.anfe.route_supervision;

import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectoryOptions;
import de.galberex.anfe.config.db_directory.DbDirectoryOptions;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervisionOptions;
import de.galberex.anfe.config.http.client.HttpClientOptions;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionOptions;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionUtils;
import de.galberex.anfe.config.ldap_directory.LdapDirectoryOptions;
import de.galberex.anfe.config.ms_graph.client.MsGraphClientOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.oauth.client.OauthClientOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.misc.probe_usrrt.UsrrtRouteSvProbeOptions;
import de.galberex.xzwo.tel.TelAddress;
import de.galberex.xzwo.usr.UsrOptions;

/** Directory Route Supervision Probe options. */
public class DirectoryRouteSupervisionProbeOptions {

  // Must be initialized before DEFAULT_INSTANCE, whose builder reads it.
  private static final PbIntUnsigned MAX_DURATION_SECONDS = PbIntUnsigned.valueOf(30);

  /**
   * Shared instance with every option and address empty and the maximum duration at the 30-second
   * default; building it needs MAX_DURATION_SECONDS to be initialized already.
   */
  private static final DirectoryRouteSupervisionProbeOptions DEFAULT_INSTANCE =
      new DirectoryRouteSupervisionProbeOptions(Builder.newInstance());

  /**
   * Every call returns the same shared object, built from a fresh Builder; to vary it, call
   * newBuilder, which copies its fields into a separate builder.
   */
  public static DirectoryRouteSupervisionProbeOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Returns the class-wide default that every new Builder starts with, not the duration held by a
   * particular instance; it is the same object on each call.
   */
  public static PbIntUnsigned getMaxDurationSeconds() {
    return MAX_DURATION_SECONDS;
  }

  /**
   * Entries missing from the store stay empty, and a missing or rejected duration falls back to
   * the 30-second default; see Builder.restore.
   */
  public static DirectoryRouteSupervisionProbeOptions restore(PbStore store) {
    // A null store fails inside Builder.restore before any entry is read, and the restored builder
    // is built at once, so callers cannot adjust fields first; use Builder.restore for that.
    return Builder.restore(store).build();
  }

  /**
   * None of these Optional fields is ever null: Builder fields start as PbOptional.empty(), every
   * Optional setter checks for null, and both the constructor and the copy constructor take the
   * references over unchanged.
   */
  private final PbOptional<DirectoryRouteSupervisionOptions> directoryRouteSuperVisionOptions;
  private final PbOptional<DbDirectoryOptions> dbDirectoryOptions;
  private final PbOptional<AzureActiveDirectoryOptions> azureDirectoryOptions;
  private final PbOptional<LdapDirectoryOptions> ldapDirectoryOptions;
  private final PbOptional<LdapClientConnectionOptions> ldapClientConnectionOptions;
  private final PbOptional<MsGraphClientOptions> msgraphClientOptions;
  private final PbOptional<OauthClientOptions> oauthClientOptions;
  private final PbOptional<HttpClientOptions> httpClientOptions;
  private final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions;
  private final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;
  private final PbOptional<NetworkControllerOptions> networkControllerOptions;
  private final PbOptional<TelAddress> sourceTelAddress;
  private final PbOptional<TelAddress> destinationTelAddress;
  private final PbOptional<TelAddress> assertedTelAddress;
  private final PbOptional<TelAddress> transferrerTelAddress;
  private final PbOptional<TelAddress> elinTelAddress;
  /**
   * Not wrapped in an Optional, so it always holds a value: 30 seconds unless
   * setMaxDurationSeconds or restore replaced it.
   */
  private final PbIntUnsigned maxDurationSeconds;

  /**
   * Cached result of hashCode, where 0 means "not computed yet". It is not final and not volatile:
   * another thread may see 0 and recompute the same value, because every field it covers is final.
   */
  private int hash;

  /**
   * Reached only through Builder.build, so each value has already passed a setter's null check.
   * The references are copied once; later setter calls on the same builder assign new references
   * to the builder's own fields and do not reach this instance.
   */
  private DirectoryRouteSupervisionProbeOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.directoryRouteSuperVisionOptions = builder.directoryRouteSuperVisionOptions;
    this.dbDirectoryOptions = builder.dbDirectoryOptions;
    this.azureDirectoryOptions = builder.azureDirectoryOptions;
    this.ldapDirectoryOptions = builder.ldapDirectoryOptions;
    this.ldapClientConnectionOptions = builder.ldapClientConnectionOptions;
    this.msgraphClientOptions = builder.msgraphClientOptions;
    this.oauthClientOptions = builder.oauthClientOptions;
    this.httpClientOptions = builder.httpClientOptions;
    this.digitalIdentityAndTrustOptions = builder.digitalIdentityAndTrustOptions;
    this.networkSecurityProfileOptions = builder.networkSecurityProfileOptions;
    this.networkControllerOptions = builder.networkControllerOptions;
    this.sourceTelAddress = builder.sourceTelAddress;
    this.destinationTelAddress = builder.destinationTelAddress;
    this.assertedTelAddress = builder.assertedTelAddress;
    this.transferrerTelAddress = builder.transferrerTelAddress;
    this.elinTelAddress = builder.elinTelAddress;
    this.maxDurationSeconds = builder.maxDurationSeconds;
  }

  /**
   * The getter carries a User prefix that the field name lacks; the value is the one store writes
   * under the directoryRouteSuperVisionOptions address.
   */
  public PbOptional<DirectoryRouteSupervisionOptions> getUserDirectoryRouteSupervisionOptions() {
    return directoryRouteSuperVisionOptions;
  }

  public PbOptional<DbDirectoryOptions> getDbDirectoryOptions() {
    return dbDirectoryOptions;
  }

  /**
   * Backed by the azureDirectoryOptions field, which store writes under the azureDirectoryOptions
   * address through the USRAAD_OPTIONS constant.
   */
  public PbOptional<AzureActiveDirectoryOptions> getAzureActiveDirectoryOptions() {
    return azureDirectoryOptions;
  }

  public PbOptional<LdapDirectoryOptions> getLdapDirectoryOptions() {
    return ldapDirectoryOptions;
  }

  public PbOptional<LdapClientConnectionOptions> getLdapClientConnectionOptions() {
    return ldapClientConnectionOptions;
  }

  public PbOptional<MsGraphClientOptions> getMsGraphClientOptions() {
    return msgraphClientOptions;
  }

  /**
   * Stored with both flags, so its nested store also receives includePrivateData.
   */
  public PbOptional<OauthClientOptions> getOauthClientOptions() {
    return oauthClientOptions;
  }

  public PbOptional<HttpClientOptions> getHttpClientOptions() {
    return httpClientOptions;
  }

  public PbOptional<DigitalIdentityAndTrustOptions> getDigitalIdentityAndTrustOptions() {
    return digitalIdentityAndTrustOptions;
  }

  public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
    return networkSecurityProfileOptions;
  }

  public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
    return networkControllerOptions;
  }

  /**
   * The five TelAddress getters return the Optionals as held; toXzwoBuilder forwards these same
   * Optionals, whether empty or present.
   */
  public PbOptional<TelAddress> getSourceTelAddress() {
    return sourceTelAddress;
  }

  public PbOptional<TelAddress> getDestinationTelAddress() {
    return destinationTelAddress;
  }

  public PbOptional<TelAddress> getAssertedTelAddress() {
    return assertedTelAddress;
  }

  public PbOptional<TelAddress> getTransferrerTelAddress() {
    return transferrerTelAddress;
  }

  public PbOptional<TelAddress> getElinTelAddress() {
    return elinTelAddress;
  }

  /**
   * Each present option is written under its own Stores address, and an empty option writes
   * nothing, so restore reads it back as empty. The includeDefaults and includePrivateData flags
   * are handed only to the nested option stores that take them. TelAddress entries are stored
   * without either flag.
   */
  public PbStore store(
      boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
    // Starts from an empty store, so an entry whose option is empty is simply absent from the
    // result rather than written as a placeholder.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The nested store for this option receives only includeDefaults, since its store method takes
    // a single flag.
    if (directoryRouteSuperVisionOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.USRRT_OPTIONS.getAddress(),
          directoryRouteSuperVisionOptions.get().store(includeDefaults));
    }
    if (dbDirectoryOptions.isPresent()) {
      // Options whose store takes two flags also get includePrivateData, which leaves each nested
      // type to decide what private data it writes.
      storeBuilder.setStore(
          Stores.DB_DIRECTORY_OPTIONS.getAddress(),
          dbDirectoryOptions.get().store(includeDefaults, includePrivateData));
    }
    if (azureDirectoryOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.USRAAD_OPTIONS.getAddress(), azureDirectoryOptions.get().store(includeDefaults));
    }
    if (ldapDirectoryOptions.isPresent()) {
      // Written under the address string ldapDirectoryOptions; restore reads it back through the
      // same USR_LDAP_OPITONS constant.
      storeBuilder.setStore(
          Stores.USR_LDAP_OPITONS.getAddress(), ldapDirectoryOptions.get().store(includeDefaults));
    }
    if (ldapClientConnectionOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.LDAP_CONNECTION_OPTIONS.getAddress(),
          ldapClientConnectionOptions.get().store(includeDefaults, includePrivateData));
    }
    if (msgraphClientOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.MSGRAPH_CLIENT_OPTIONS.getAddress(), msgraphClientOptions.get().store(includeDefaults));
    }
    if (oauthClientOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.OAUTH_CLIENT_OPTIONS.getAddress(),
          oauthClientOptions.get().store(includeDefaults, includePrivateData));
    }
    if (httpClientOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.HTTP_CLIENT_OPTIONS.getAddress(), httpClientOptions.get().store(includeDefaults));
    }
    if (digitalIdentityAndTrustOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.DIGITAL_IDENTITY_AND_TRUST_OPTIONS.getAddress(),
          digitalIdentityAndTrustOptions.get().store(includeDefaults, includePrivateData));
    }
    // Both network entries have separate addresses, so the order in which they are added here does
    // not change what restore reads back.
    if (networkControllerOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.NETWORK_CONTROLLER_OPTIONS.getAddress(),
          networkControllerOptions.get().store(includeDefaults));
    }
    if (networkSecurityProfileOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress(),
          networkSecurityProfileOptions.get().store(includeDefaults, includePrivateData));
    }
    if (sourceTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.SOURCE_TEL_ADDRESS.getAddress(), sourceTelAddress.get().store());
    }
    if (destinationTelAddress.isPresent()) {
      storeBuilder.setStore(
          Stores.DESTINATION_TEL_ADDRESS.getAddress(), destinationTelAddress.get().store());
    }
    if (assertedTelAddress.isPresent()) {
      storeBuilder.setStore(
          Stores.ASSERTED_TEL_ADDRESS.getAddress(), assertedTelAddress.get().store());
    }
    if (transferrerTelAddress.isPresent()) {
      storeBuilder.setStore(
          Stores.TRANSFERRER_TEL_ADDRESS.getAddress(), transferrerTelAddress.get().store());
    }
    if (elinTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.ELIN_TEL_ADDRESS.getAddress(), elinTelAddress.get().store());
    }
    // The duration is always written, even when includeDefaults is false and the value equals the
    // 30-second default.
    storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(), maxDurationSeconds.intValue());
    // Each call assembles a new store from the current fields; for the default instance the result
    // holds only the duration value, since every Optional is empty.
    return storeBuilder.build();
  }

  /**
   * Shorthand for toXzwoBuilder().build().
   */
  public UsrrtRouteSvProbeOptions toXzwo() {
    return toXzwoBuilder().build();
  }

  /**
   * Maps each present option to its UsrrtRouteSvProbeOptions counterpart and skips empty ones. The
   * telephone addresses are passed as Optionals, so empty ones are forwarded as empty.
   * maxDurationSeconds does not take part in this mapping.
   */
  public UsrrtRouteSvProbeOptions.Builder toXzwoBuilder() {
    // A new target builder is made per call, so separate callers never share state through it.
    final UsrrtRouteSvProbeOptions.Builder builder = UsrrtRouteSvProbeOptions.Builder.newInstance();
    if (directoryRouteSuperVisionOptions.isPresent()) {
      // Each nested option converts itself with its own toXzwo method, and its result is set only
      // when the option is present, so absent ones leave the target builder's setting untouched.
      builder.setUsrrtOptions(directoryRouteSuperVisionOptions.get().toXzwo());
    }
    // The target setter names do not follow this class's field names: dbDirectoryOptions feeds
    // setUsrdbOptions, azureDirectoryOptions feeds setUsraadOptions,
    // digitalIdentityAndTrustOptions feeds setCryX509StackOptions, networkSecurityProfileOptions
    // feeds setInsStackOptions and networkControllerOptions feeds setInOptions.
    if (dbDirectoryOptions.isPresent()) {
      builder.setUsrdbOptions(dbDirectoryOptions.get().toXzwo());
    }
    if (ldapDirectoryOptions.isPresent()) {
      builder.setUsrldapOptions(ldapDirectoryOptions.get().toXzwo());
    }
    // Unlike the other options, this one is converted through
    // LdapClientConnectionUtils.optionsToXzwoOptions instead of a toXzwo method on the options
    // object.
    if (ldapClientConnectionOptions.isPresent()) {
      // The second argument is always empty here.
      builder.setLdapConnecitonOptions(
          LdapClientConnectionUtils.optionsToXzwoOptions(
              ldapClientConnectionOptions.get(), PbOptional.empty()));
    }
    if (azureDirectoryOptions.isPresent()) {
      builder.setUsraadOptions(azureDirectoryOptions.get().toXzwo());
    }
    if (msgraphClientOptions.isPresent()) {
      builder.setMsgraphClientOptions(msgraphClientOptions.get().toXzwo());
    }
    if (httpClientOptions.isPresent()) {
      builder.setHttpClientOptions(httpClientOptions.get().toXzwo());
    }
    if (digitalIdentityAndTrustOptions.isPresent()) {
      builder.setCryX509StackOptions(digitalIdentityAndTrustOptions.get().toXzwo());
    }
    if (oauthClientOptions.isPresent()) {
      builder.setOauthClientOptions(oauthClientOptions.get().toXzwo());
    }
    if (networkSecurityProfileOptions.isPresent()) {
      builder.setInsStackOptions(networkSecurityProfileOptions.get().toXzwo());
    }
    if (networkControllerOptions.isPresent()) {
      builder.setInOptions(networkControllerOptions.get().toXzwo());
    }
    // UsrOptions is always the default instance. It does not come from any field of this class.
    builder
        .setUsrOptions(UsrOptions.getDefaultInstance())
        .setSourceTelAddress(sourceTelAddress)
        .setDestinationTelAddress(destinationTelAddress)
        .setAssertedTelAddress(assertedTelAddress)
        .setTransferrerTelAddress(transferrerTelAddress)
        .setElinTelAddress(elinTelAddress);
    // Returned unbuilt so a caller can change further settings on the target builder; toXzwo is
    // the path that builds it at once.
    return builder;
  }

  /**
   * The new builder starts with all of this instance's values, so changes to it never touch this
   * instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /* {@inheritDoc} */
  @Override
  public int hashCode() {
    // A field combination whose hash really is 0 is recomputed on every call. The result is the
    // same each time, only the cache is never kept.
    int result = hash;
    // Worked example of the fold: if the first two field hashes were 5 and 7, result would go 1,
    // then 31*1+5 = 36, then 31*36+7 = 1123, and so on through all seventeen fields; int overflow
    // simply wraps around, which keeps the value deterministic.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Same 31-based scheme as the usual hand-written hashCode. Every field in equals must also
      // be folded in here, or equal objects could hash differently.
      result = prime * result + directoryRouteSuperVisionOptions.hashCode();
      result = prime * result + dbDirectoryOptions.hashCode();
      result = prime * result + azureDirectoryOptions.hashCode();
      result = prime * result + ldapDirectoryOptions.hashCode();
      result = prime * result + ldapClientConnectionOptions.hashCode();
      result = prime * result + msgraphClientOptions.hashCode();
      result = prime * result + oauthClientOptions.hashCode();
      result = prime * result + httpClientOptions.hashCode();
      result = prime * result + digitalIdentityAndTrustOptions.hashCode();
      result = prime * result + networkSecurityProfileOptions.hashCode();
      result = prime * result + networkControllerOptions.hashCode();
      result = prime * result + sourceTelAddress.hashCode();
      result = prime * result + destinationTelAddress.hashCode();
      result = prime * result + assertedTelAddress.hashCode();
      result = prime * result + transferrerTelAddress.hashCode();
      result = prime * result + elinTelAddress.hashCode();
      result = prime * result + maxDurationSeconds.hashCode();
      // Written only after every field has been folded in, so the cache never holds a partial sum.
      hash = result;
    }
    return result;
  }

  /* {@inheritDoc} */
  @Override
  public boolean equals(Object obj) {
    // The identity shortcut makes an object equal to itself without touching any field.
    if (this == obj) {
      return true;
    }
    // instanceof is false for null, so a null argument returns false here without a separate
    // check.
    if (!(obj instanceof DirectoryRouteSupervisionProbeOptions)) {
      return false;
    }
    final DirectoryRouteSupervisionProbeOptions other =
        (DirectoryRouteSupervisionProbeOptions) obj;
    // Early exit only when both hashes are already cached. Two different cached hashes prove that
    // the objects are not equal. Equal hashes still need the full field comparison below.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    // Fields are compared in the same order as they are hashed, and the method returns false at
    // the first field whose own equals fails.
    if (!directoryRouteSuperVisionOptions.equals(other.directoryRouteSuperVisionOptions)) {
      return false;
    }
    if (!dbDirectoryOptions.equals(other.dbDirectoryOptions)) {
      return false;
    }
    if (!azureDirectoryOptions.equals(other.azureDirectoryOptions)) {
      return false;
    }
    if (!ldapDirectoryOptions.equals(other.ldapDirectoryOptions)) {
      return false;
    }
    if (!ldapClientConnectionOptions.equals(other.ldapClientConnectionOptions)) {
      return false;
    }
    if (!msgraphClientOptions.equals(other.msgraphClientOptions)) {
      return false;
    }
    if (!oauthClientOptions.equals(other.oauthClientOptions)) {
      return false;
    }
    if (!httpClientOptions.equals(other.httpClientOptions)) {
      return false;
    }
    if (!digitalIdentityAndTrustOptions.equals(other.digitalIdentityAndTrustOptions)) {
      return false;
    }
    if (!networkSecurityProfileOptions.equals(other.networkSecurityProfileOptions)) {
      return false;
    }
    if (!networkControllerOptions.equals(other.networkControllerOptions)) {
      return false;
    }
    if (!sourceTelAddress.equals(other.sourceTelAddress)) {
      return false;
    }
    if (!destinationTelAddress.equals(other.destinationTelAddress)) {
      return false;
    }
    if (!assertedTelAddress.equals(other.assertedTelAddress)) {
      return false;
    }
    if (!transferrerTelAddress.equals(other.transferrerTelAddress)) {
      return false;
    }
    if (!elinTelAddress.equals(other.elinTelAddress)) {
      return false;
    }
    // Two instances that differ only in duration, for example 30 and 60 seconds, are unequal here,
    // even though toXzwoBuilder makes the same calls for both because it leaves the duration out.
    if (!maxDurationSeconds.equals(other.maxDurationSeconds)) {
      return false;
    }
    // Reached only when all seventeen fields match.
    return true;
  }

  /* {@inheritDoc} */
  @Override
  public String toString() {
    // Both flags are false, so private data is left out of the text and default values are omitted
    // where the nested stores honour that flag.
    return store(false, false, CsConfigurationVariant.XZWO).toString();
  }

  /**
   * Mutable builder. Every field starts empty except maxDurationSeconds, which starts at the
   * 30-second default. The Optional setters reject null. Passing Optional.empty() clears a field.
   */
  public static final class Builder {

    /**
     * Each call gives an independent builder with every Optional empty and the 30-second duration,
     * the same state DEFAULT_INSTANCE was built from.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * A null source is rejected by the private copy constructor.
     */
    public static Builder copyOf(DirectoryRouteSupervisionProbeOptions source) {
      return new Builder(source);
    }

    /**
     * Absent sub-stores leave the matching builder field empty. Unlike the other entries, a
     * TelAddress that fails to restore is skipped, and that address stays empty instead of the
     * whole restore failing.
     */
    public static Builder restore(PbStore store) {
      // Checked before any address is read, so a null store fails without partial work.
      PbArguments.checkNotNull(store, "store");
      // Starting from newInstance means each entry missing from the store keeps its starting
      // value: empty for the Optionals and 30 seconds for the duration.
      final Builder builder = newInstance();
      // Each block below follows one pattern: look up the sub-store by its Stores address and,
      // only when it is present, hand it to the nested type's restore and pass the result to the
      // plain setter, which wraps it with PbOptional.of.
      final PbOptional<PbStore> directoryRouteSuperVisionOptionsStore =
          store.getStore(Stores.USRRT_OPTIONS.getAddress());
      if (directoryRouteSuperVisionOptionsStore.isPresent()) {
        builder.setUserDirectoryRouteSupervisionOptions(
            DirectoryRouteSupervisionOptions.restore(directoryRouteSuperVisionOptionsStore.get()));
      }
      final PbOptional<PbStore> dbDirectoryOptionsStore =
          store.getStore(Stores.DB_DIRECTORY_OPTIONS.getAddress());
      if (dbDirectoryOptionsStore.isPresent()) {
        builder.setDbDirectoryOptions(DbDirectoryOptions.restore(dbDirectoryOptionsStore.get()));
      }
      final PbOptional<PbStore> azureDirectoryOptionsStore =
          store.getStore(Stores.USRAAD_OPTIONS.getAddress());
      if (azureDirectoryOptionsStore.isPresent()) {
        builder.setAzureActiveDirectoryOptions(
            AzureActiveDirectoryOptions.restore(azureDirectoryOptionsStore.get()));
      }
      // Reads the address string ldapDirectoryOptions, the same one store writes the LDAP
      // directory options to.
      final PbOptional<PbStore> usrLdapOptions = store.getStore(Stores.USR_LDAP_OPITONS.getAddress());
      if (usrLdapOptions.isPresent()) {
        builder.setLdapDirectoryOptions(LdapDirectoryOptions.restore(usrLdapOptions.get()));
      }
      final PbOptional<PbStore> ldapClientConnectionOptions =
          store.getStore(Stores.LDAP_CONNECTION_OPTIONS.getAddress());
      if (ldapClientConnectionOptions.isPresent()) {
        builder.setLdapClientConnectionOptions(
            LdapClientConnectionOptions.restore(ldapClientConnectionOptions.get()));
      }
      final PbOptional<PbStore> msgraphClientOptionsStore =
          store.getStore(Stores.MSGRAPH_CLIENT_OPTIONS.getAddress());
      if (msgraphClientOptionsStore.isPresent()) {
        builder.setMsGraphClientOptions(MsGraphClientOptions.restore(msgraphClientOptionsStore.get()));
      }
      final PbOptional<PbStore> oauthCLientOptionsStore =
          store.getStore(Stores.OAUTH_CLIENT_OPTIONS.getAddress());
      if (oauthCLientOptionsStore.isPresent()) {
        builder.setOauthClientOptions(OauthClientOptions.restore(oauthCLientOptionsStore.get()));
      }
      final PbOptional<PbStore> httpClientOptionsStore =
          store.getStore(Stores.HTTP_CLIENT_OPTIONS.getAddress());
      if (httpClientOptionsStore.isPresent()) {
        builder.setHttpClientOptions(HttpClientOptions.restore(httpClientOptionsStore.get()));
      }
      final PbOptional<PbStore> digitalIdentityAndTrustOptionsStore =
          store.getStore(Stores.DIGITAL_IDENTITY_AND_TRUST_OPTIONS.getAddress());
      if (digitalIdentityAndTrustOptionsStore.isPresent()) {
        builder.setDigitalIdentityAndTrustOptions(
            DigitalIdentityAndTrustOptions.restore(digitalIdentityAndTrustOptionsStore.get()));
      }
      final PbOptional<PbStore> networkSecurityProfileOptionsStore =
          store.getStore(Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress());
      if (networkSecurityProfileOptionsStore.isPresent()) {
        builder.setNetworkSecurityProfileOptions(
            NetworkSecurityProfileOptions.restore(networkSecurityProfileOptionsStore.get()));
      }
      // Reads the NETWORK_CONTROLLER_OPTIONS address and fills networkControllerOptions, matching
      // what store writes for that field.
      final PbOptional<PbStore> internetworkingOptionsStore =
          store.getStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress());
      if (internetworkingOptionsStore.isPresent()) {
        builder.setNetworkControllerOptions(
            NetworkControllerOptions.restore(internetworkingOptionsStore.get()));
      }
      final PbOptional<PbStore> sourceTelAddressStore =
          store.getStore(Stores.SOURCE_TEL_ADDRESS.getAddress());
      if (sourceTelAddressStore.isPresent()) {
        // A PbRestorationException is swallowed on purpose here, and so is each one in the four
        // address blocks below; the address then stays empty.
        try {
          // The setter runs only after TelAddress.restore returns, so a failing restore never
          // reaches it.
          builder.setSourceTelAddress(TelAddress.restore(sourceTelAddressStore.get()));
        } catch (PbRestorationException renderedUnreachable) {
        }
      }
      final PbOptional<PbStore> destinationTelAddressStore =
          store.getStore(Stores.DESTINATION_TEL_ADDRESS.getAddress());
      if (destinationTelAddressStore.isPresent()) {
        try {
          builder.setDestinationTelAddress(TelAddress.restore(destinationTelAddressStore.get()));
        } catch (PbRestorationException renderedUnreachable) {
        }
      }
      final PbOptional<PbStore> assertedTelAddressStore =
          store.getStore(Stores.ASSERTED_TEL_ADDRESS.getAddress());
      if (assertedTelAddressStore.isPresent()) {
        try {
          builder.setAssertedTelAddress(TelAddress.restore(assertedTelAddressStore.get()));
        } catch (PbRestorationException renderedUnreachable) {
        }
      }
      final PbOptional<PbStore> transferrerTelAddressStore =
          store.getStore(Stores.TRANSFERRER_TEL_ADDRESS.getAddress());
      if (transferrerTelAddressStore.isPresent()) {
        try {
          builder.setTransferrerTelAddress(TelAddress.restore(transferrerTelAddressStore.get()));
        } catch (PbRestorationException renderedUnreachable) {
        }
      }
      final PbOptional<PbStore> elinTelAddressStore = store.getStore(Stores.ELIN_TEL_ADDRESS.getAddress());
      if (elinTelAddressStore.isPresent()) {
        try {
          builder.setElinTelAddress(TelAddress.restore(elinTelAddressStore.get()));
        } catch (PbRestorationException renderedUnreachable) {
        }
      }
      // Only a value that Count.fromInt accepts replaces the default. Otherwise the builder keeps
      // 30 seconds.
      final PbOptional<PbIntUnsigned> maxDurationSeconds =
          PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
      // If fromInt accepts a read value of, say, 45, the duration becomes 45 seconds; if it
      // returns empty, the 30-second starting value stays.
      if (maxDurationSeconds.isPresent()) {
        builder.setMaxDurationSeconds(maxDurationSeconds.get());
      }
      // Returned unbuilt, so callers can still change fields before build; the outer class's
      // static restore builds it immediately.
      return builder;
    }

    /**
     * A fresh builder holds only these starting values, so building it yields an instance equal to
     * DEFAULT_INSTANCE.
     */
    private PbOptional<DirectoryRouteSupervisionOptions> directoryRouteSuperVisionOptions =
        PbOptional.empty();
    private PbOptional<DbDirectoryOptions> dbDirectoryOptions = PbOptional.empty();
    private PbOptional<AzureActiveDirectoryOptions> azureDirectoryOptions = PbOptional.empty();
    private PbOptional<LdapDirectoryOptions> ldapDirectoryOptions = PbOptional.empty();
    private PbOptional<LdapClientConnectionOptions> ldapClientConnectionOptions = PbOptional.empty();
    private PbOptional<MsGraphClientOptions> msgraphClientOptions = PbOptional.empty();
    private PbOptional<OauthClientOptions> oauthClientOptions = PbOptional.empty();
    private PbOptional<HttpClientOptions> httpClientOptions = PbOptional.empty();
    private PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions = PbOptional.empty();
    private PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions = PbOptional.empty();
    private PbOptional<NetworkControllerOptions> networkControllerOptions = PbOptional.empty();
    private PbOptional<TelAddress> sourceTelAddress = PbOptional.empty();
    private PbOptional<TelAddress> destinationTelAddress = PbOptional.empty();
    private PbOptional<TelAddress> assertedTelAddress = PbOptional.empty();
    private PbOptional<TelAddress> transferrerTelAddress = PbOptional.empty();
    private PbOptional<TelAddress> elinTelAddress = PbOptional.empty();
    /**
     * Holds the shared constant; setMaxDurationSeconds replaces the reference rather than changing
     * the constant.
     */
    private PbIntUnsigned maxDurationSeconds = MAX_DURATION_SECONDS;

    /**
     * The body is empty because all starting values come from the field initializers above.
     */
    private Builder() {
      // NOP
    }

    /**
     * Takes over the source's field values directly; a null source is rejected.
     */
    private Builder(DirectoryRouteSupervisionProbeOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.directoryRouteSuperVisionOptions = source.directoryRouteSuperVisionOptions;
      this.dbDirectoryOptions = source.dbDirectoryOptions;
      this.azureDirectoryOptions = source.azureDirectoryOptions;
      this.ldapDirectoryOptions = source.ldapDirectoryOptions;
      this.ldapClientConnectionOptions = source.ldapClientConnectionOptions;
      this.msgraphClientOptions = source.msgraphClientOptions;
      this.oauthClientOptions = source.oauthClientOptions;
      this.httpClientOptions = source.httpClientOptions;
      this.digitalIdentityAndTrustOptions = source.digitalIdentityAndTrustOptions;
      this.networkSecurityProfileOptions = source.networkSecurityProfileOptions;
      this.networkControllerOptions = source.networkControllerOptions;
      this.sourceTelAddress = source.sourceTelAddress;
      this.destinationTelAddress = source.destinationTelAddress;
      this.assertedTelAddress = source.assertedTelAddress;
      this.transferrerTelAddress = source.transferrerTelAddress;
      this.elinTelAddress = source.elinTelAddress;
      this.maxDurationSeconds = source.maxDurationSeconds;
    }

    /**
     * Reflects the latest setter call, or the value copied in by copyOf or restore.
     */
    public PbOptional<DirectoryRouteSupervisionOptions> getUserDirectoryRouteSupervisionOptions() {
      return directoryRouteSuperVisionOptions;
    }

    public Builder setUserDirectoryRouteSupervisionOptions(
        PbOptional<DirectoryRouteSupervisionOptions> directoryRouteSuperVisionOptions) {
      PbArguments.checkNotNull(directoryRouteSuperVisionOptions, "directoryRouteSuperVisionOptions");
      this.directoryRouteSuperVisionOptions = directoryRouteSuperVisionOptions;
      return this;
    }

    /**
     * Wraps the value with PbOptional.of and delegates to the Optional overload, so the null check
     * and the assignment live in one place; the same pairing repeats for every field below.
     */
    public Builder setUserDirectoryRouteSupervisionOptions(
        DirectoryRouteSupervisionOptions directoryRouteSuperVisionOptions) {
      return setUserDirectoryRouteSupervisionOptions(PbOptional.of(directoryRouteSuperVisionOptions));
    }

    public PbOptional<DbDirectoryOptions> getDbDirectoryOptions() {
      return dbDirectoryOptions;
    }

    /**
     * Setters return this, so calls chain, as in
     * newInstance().setDbDirectoryOptions(a).setHttpClientOptions(b).build().
     */
    public Builder setDbDirectoryOptions(PbOptional<DbDirectoryOptions> dbDirectoryOptions) {
      PbArguments.checkNotNull(dbDirectoryOptions, "dbDirectoryOptions");
      this.dbDirectoryOptions = dbDirectoryOptions;
      return this;
    }

    public Builder setDbDirectoryOptions(DbDirectoryOptions dbDirectoryOptions) {
      return setDbDirectoryOptions(PbOptional.of(dbDirectoryOptions));
    }

    public PbOptional<AzureActiveDirectoryOptions> getAzureActiveDirectoryOptions() {
      return azureDirectoryOptions;
    }

    public Builder setAzureActiveDirectoryOptions(
        PbOptional<AzureActiveDirectoryOptions> azureDirectoryOptions) {
      PbArguments.checkNotNull(azureDirectoryOptions, "azureDirectoryOptions");
      this.azureDirectoryOptions = azureDirectoryOptions;
      return this;
    }

    public Builder setAzureActiveDirectoryOptions(AzureActiveDirectoryOptions azureDirectoryOptions) {
      return setAzureActiveDirectoryOptions(PbOptional.of(azureDirectoryOptions));
    }

    public PbOptional<LdapDirectoryOptions> getLdapDirectoryOptions() {
      return ldapDirectoryOptions;
    }

    public Builder setLdapDirectoryOptions(PbOptional<LdapDirectoryOptions> ldapDirectoryOptions) {
      PbArguments.checkNotNull(ldapDirectoryOptions, "ldapDirectoryOptions");
      this.ldapDirectoryOptions = ldapDirectoryOptions;
      return this;
    }

    public Builder setLdapDirectoryOptions(LdapDirectoryOptions ldapDirectoryOptions) {
      return setLdapDirectoryOptions(PbOptional.of(ldapDirectoryOptions));
    }

    public PbOptional<LdapClientConnectionOptions> getLdapClientConnectionOptions() {
      return ldapClientConnectionOptions;
    }

    /**
     * This option is stored with both flags and converted in toXzwoBuilder through
     * LdapClientConnectionUtils rather than through a method of its own.
     */
    public Builder setLdapClientConnectionOptions(
        PbOptional<LdapClientConnectionOptions> ldapClientConnectionOptions) {
      PbArguments.checkNotNull(ldapClientConnectionOptions, "ldapClientConnectionOptions");
      this.ldapClientConnectionOptions = ldapClientConnectionOptions;
      return this;
    }

    public Builder setLdapClientConnectionOptions(LdapClientConnectionOptions ldapClientConnectionOptions) {
      return setLdapClientConnectionOptions(PbOptional.of(ldapClientConnectionOptions));
    }

    public PbOptional<MsGraphClientOptions> getMsGraphClientOptions() {
      return msgraphClientOptions;
    }

    public Builder setMsGraphClientOptions(PbOptional<MsGraphClientOptions> msgraphClientOptions) {
      PbArguments.checkNotNull(msgraphClientOptions, "msgraphClientOptions");
      this.msgraphClientOptions = msgraphClientOptions;
      return this;
    }

    public Builder setMsGraphClientOptions(MsGraphClientOptions msgraphClientOptions) {
      return setMsGraphClientOptions(PbOptional.of(msgraphClientOptions));
    }

    public PbOptional<OauthClientOptions> getOauthClientOptions() {
      return oauthClientOptions;
    }

    public Builder setOauthClientOptions(PbOptional<OauthClientOptions> oauthClientOptions) {
      PbArguments.checkNotNull(oauthClientOptions, "oauthClientOptions");
      this.oauthClientOptions = oauthClientOptions;
      return this;
    }

    public Builder setOauthClientOptions(OauthClientOptions oauthClientOptions) {
      return setOauthClientOptions(PbOptional.of(oauthClientOptions));
    }

    public PbOptional<HttpClientOptions> getHttpClientOptions() {
      return httpClientOptions;
    }

    public Builder setHttpClientOptions(PbOptional<HttpClientOptions> httpClientOptions) {
      PbArguments.checkNotNull(httpClientOptions, "httpClientOptions");
      this.httpClientOptions = httpClientOptions;
      return this;
    }

    public Builder setHttpClientOptions(HttpClientOptions httpClientOptions) {
      return setHttpClientOptions(PbOptional.of(httpClientOptions));
    }

    public PbOptional<DigitalIdentityAndTrustOptions> getDigitalIdentityAndTrustOptions() {
      return digitalIdentityAndTrustOptions;
    }

    public Builder setDigitalIdentityAndTrustOptions(
        PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions) {
      PbArguments.checkNotNull(digitalIdentityAndTrustOptions, "digitalIdentityAndTrustOptions");
      this.digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions;
      return this;
    }

    public Builder setDigitalIdentityAndTrustOptions(
        DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions) {
      return setDigitalIdentityAndTrustOptions(PbOptional.of(digitalIdentityAndTrustOptions));
    }

    public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
      return networkSecurityProfileOptions;
    }

    public Builder setNetworkSecurityProfileOptions(
        PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions) {
      PbArguments.checkNotNull(networkSecurityProfileOptions, "networkSecurityProfileOptions");
      this.networkSecurityProfileOptions = networkSecurityProfileOptions;
      return this;
    }

    public Builder setNetworkSecurityProfileOptions(
        NetworkSecurityProfileOptions networkSecurityProfileOptions) {
      return setNetworkSecurityProfileOptions(PbOptional.of(networkSecurityProfileOptions));
    }

    public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
      return networkControllerOptions;
    }

    public Builder setNetworkControllerOptions(
        PbOptional<NetworkControllerOptions> networkControllerOptions) {
      PbArguments.checkNotNull(networkControllerOptions, "networkControllerOptions");
      this.networkControllerOptions = networkControllerOptions;
      return this;
    }

    public Builder setNetworkControllerOptions(NetworkControllerOptions networkControllerOptions) {
      return setNetworkControllerOptions(PbOptional.of(networkControllerOptions));
    }

    public PbOptional<TelAddress> getSourceTelAddress() {
      return sourceTelAddress;
    }

    /**
     * Clearing with PbOptional.empty() also drops the entry from the next store call and makes
     * toXzwoBuilder pass an empty Optional to setSourceTelAddress.
     */
    public Builder setSourceTelAddress(PbOptional<TelAddress> sourceTelAddress) {
      PbArguments.checkNotNull(sourceTelAddress, "sourceTelAddress");
      this.sourceTelAddress = sourceTelAddress;
      return this;
    }

    public Builder setSourceTelAddress(TelAddress sourceTelAddress) {
      return setSourceTelAddress(PbOptional.of(sourceTelAddress));
    }

    public PbOptional<TelAddress> getDestinationTelAddress() {
      return destinationTelAddress;
    }

    public Builder setDestinationTelAddress(PbOptional<TelAddress> destinationTelAddress) {
      PbArguments.checkNotNull(destinationTelAddress, "destinationTelAddress");
      this.destinationTelAddress = destinationTelAddress;
      return this;
    }

    public Builder setDestinationTelAddress(TelAddress destinationTelAddress) {
      return setDestinationTelAddress(PbOptional.of(destinationTelAddress));
    }

    public PbOptional<TelAddress> getAssertedTelAddress() {
      return assertedTelAddress;
    }

    public Builder setAssertedTelAddress(PbOptional<TelAddress> assertedTelAddress) {
      PbArguments.checkNotNull(assertedTelAddress, "assertedTelAddress");
      this.assertedTelAddress = assertedTelAddress;
      return this;
    }

    public Builder setAssertedTelAddress(TelAddress assertedTelAddress) {
      return setAssertedTelAddress(PbOptional.of(assertedTelAddress));
    }

    public PbOptional<TelAddress> getTransferrerTelAddress() {
      return transferrerTelAddress;
    }

    public Builder setTransferrerTelAddress(PbOptional<TelAddress> transferrerTelAddress) {
      PbArguments.checkNotNull(transferrerTelAddress, "transferrerTelAddress");
      this.transferrerTelAddress = transferrerTelAddress;
      return this;
    }

    public Builder setTransferrerTelAddress(TelAddress transferrerTelAddress) {
      return setTransferrerTelAddress(PbOptional.of(transferrerTelAddress));
    }

    public PbOptional<TelAddress> getElinTelAddress() {
      return elinTelAddress;
    }

    public Builder setElinTelAddress(PbOptional<TelAddress> elinTelAddress) {
      PbArguments.checkNotNull(elinTelAddress, "elinTelAddress");
      this.elinTelAddress = elinTelAddress;
      return this;
    }

    public Builder setElinTelAddress(TelAddress elinTelAddress) {
      return setElinTelAddress(PbOptional.of(elinTelAddress));
    }

    public PbIntUnsigned getMaxDurationSeconds() {
      return maxDurationSeconds;
    }

    /**
     * Unlike Builder.restore, which only takes values that PbIntUnsigned.fromInt returns, this
     * setter accepts any non-null PbIntUnsigned, with no range check of its own.
     */
    public Builder setMaxDurationSeconds(PbIntUnsigned maxDurationSeconds) {
      PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
      this.maxDurationSeconds = maxDurationSeconds;
      return this;
    }

    /**
     * Creates a new instance from the current fields on every call; the builder stays usable and
     * may be changed and built again without affecting earlier results.
     */
    public DirectoryRouteSupervisionProbeOptions build() {
      return new DirectoryRouteSupervisionProbeOptions(this);
    }

    /**
     * Builds a fresh instance on every call and stores that.
     */
    public PbStore store(
        boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
      // The variant is passed through unchanged to the built instance's store.
      return build().store(includeDefaults, includePrivateData, variant);
    }

    /* {@inheritDoc} */
    @Override
    public int hashCode() {
      // Builds on every call. The result changes whenever a setter changes the builder, so a
      // builder used as a hash key must not be changed afterwards.
      return build().hashCode();
    }

    /* {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
      // The identity shortcut avoids the two builds below.
      if (this == obj) {
        return true;
      }
      // Also false for null and for an outer DirectoryRouteSupervisionProbeOptions, so a builder
      // never equals the instance it would build.
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      // Builds both sides, so two builders are equal exactly when the instances they would build
      // are equal; two fresh builders, for example, compare equal.
      return build().equals(other.build());
    }

    /* {@inheritDoc} */
    @Override
    public String toString() {
      // Gives the same text as the built instance, so a builder and its built result print alike
      // even though they are not equal.
      return build().toString();
    }
  }

  /**
   * The address strings are the keys in stored data. Changing one makes earlier stores restore
   * that field as its default. Enum constant names can be renamed freely.
   */
  private static enum Values implements PbStoreField {
    /**
     * The only plain value entry: store writes it with setValueInt as an int, while every Stores
     * entry holds a nested store.
     */
    MAX_DURATION_SECONDS("maxDurationSeconds");

    private final PbStoreAddress address;

    /**
     * The address object is created once per constant, when the enum class initializes; a null
     * string is rejected before that.
     */
    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    /* {@inheritDoc} */
    @Override
    public PbStoreAddress getAddress() {
      // Returns the same address object on every call, so all store and restore calls share one
      // address per constant.
      return address;
    }
  }

  /**
   * The address strings are persisted keys that store and restore must agree on. Renaming a string
   * turns previously stored entries into absent ones on restore. The constant names themselves are
   * free to change.
   */
  private static enum Stores implements PbStoreField {
    /**
     * Each constant names one nested store, and store and Builder.restore both reach the address
     * only through getAddress, so the string here is the single place where that key is defined.
     */
    USRRT_OPTIONS("directoryRouteSuperVisionOptions"),
    USR_OPTIONS("usrOptions"),
    DB_DIRECTORY_OPTIONS("dbDirectoryOptions"),
    USR_LDAP_OPITONS("ldapDirectoryOptions"),
    LDAP_CONNECTION_OPTIONS("ldapClientConnectionOptions"),
    USRAAD_OPTIONS("azureDirectoryOptions"),
    MSGRAPH_CLIENT_OPTIONS("msgraphClientOptions"),
    OAUTH_CLIENT_OPTIONS("oauthClientOptions"),
    HTTP_CLIENT_OPTIONS("httpClientOptions"),
    DIGITAL_IDENTITY_AND_TRUST_OPTIONS("digitalIdentityAndTrustOptions"),
    NETWORK_SECURITY_PROFILE_OPTIONS("networkSecurityProfileOptions"),
    NETWORK_CONTROLLER_OPTIONS("networkControllerOptions"),
    SOURCE_TEL_ADDRESS("sourceTelAddress"),
    DESTINATION_TEL_ADDRESS("destinationTelAddress"),
    ASSERTED_TEL_ADDRESS("assertedTelAddress"),
    TRANSFERRER_TEL_ADDRESS("transferrerTelAddress"),
    ELIN_TEL_ADDRESS("elinTelAddress");

    private final PbStoreAddress address;

    /**
     * Same construction as in Values: the string is checked for null and turned into a
     * PbStoreAddress once.
     */
    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    /* {@inheritDoc} */
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
