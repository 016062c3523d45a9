/*
 * Holds the settings for a REST-client route-supervision probe in final fields: four optional
 * nested option groups, seven optional TelAddress entries and an unsigned maximum duration in
 * seconds. Instances come only from the nested Builder, which starts from empty optionals and the
 * maximum-duration init value, and can be filled by setters, from an existing instance or from a
 * PbStore. store writes each present field under a fixed key from the Stores or Values enum, and
 * Builder.restore reads the same keys back, so the two must stay in step. toXzwo maps the same
 * data onto a RestrtRouteSvProbeOptions, converting each nested group with its own toXzwo.
 * Equality and hashing cover every field, and an instance caches its hash after the first
 * computation.
 */
package de.galberex.anfe.route_supervision;

import de.galberex.anfe.config.http.client.HttpClientOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervisionOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeOptions;
import de.galberex.xzwo.tel.TelAddress;

/**
 * @hidden
 */
public final class RestClientRouteSupervisionProbeOptions {

  /**
   * Shared instance built from a fresh Builder, so every optional is empty and maxDurationSeconds
   * holds the init value; getDefaultInstance returns this same object on every call instead of
   * building a new one.
   */
  private static final RestClientRouteSupervisionProbeOptions DEFAULT_INSTANCE
      = new RestClientRouteSupervisionProbeOptions(Builder.newInstance());

  /**
   * @hidden
   */
  public static RestClientRouteSupervisionProbeOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * @hidden
   */
  public static RestClientRouteSupervisionProbeOptions restore(final PbStore store) {
    // Delegates to Builder.restore and builds at once. Keys missing from the store leave builder
    // defaults in place, and a TelAddress entry that fails with PbRestorationException is left
    // empty instead of failing the whole call.
    return Builder.restore(store).build();
  }

  /**
   * @hidden
   */
  public static PbIntUnsigned getMaxDurationSecondsInitValue() {
    // The default is taken from RestrtRouteSvProbeOptions rather than defined here. Builder uses
    // it to initialize maxDurationSeconds, and Builder.restore falls back to it when the stored
    // value yields nothing.
    return RestrtRouteSvProbeOptions.getMaxDurationSecondsInitValue();
  }

  /**
   * Each PbOptional field is empty when the value was never set. store writes no key for an empty
   * one, and toXzwo hands an empty optional to the target.
   */
  private final PbOptional<RestClientRouteSupervisionOptions> restClientRouteSupervisionOptions;
  private final PbOptional<HttpClientOptions> httpClientOptions;
  private final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;
  private final PbOptional<NetworkControllerOptions> networkControllerOptions;
  private final PbOptional<TelAddress> sourceTelAddress;
  private final PbOptional<TelAddress> destinationTelAddress;
  private final PbOptional<TelAddress> assertedTelAddress;
  private final PbOptional<TelAddress> firstRedirectTelAddress;
  private final PbOptional<TelAddress> lastRedirectTelAddress;
  private final PbOptional<TelAddress> transferrerTelAddress;
  private final PbOptional<TelAddress> elinTelAddress;
  /**
   * Not optional, unlike the other fields: store writes it on every call whatever includeDefaults
   * says, and restore keeps the init value when PbIntUnsigned.fromInt yields nothing for the
   * stored int.
   */
  private final PbIntUnsigned maxDurationSeconds;
  // Cached hash code; 0 until first computed
  private int hash;

  /**
   * Takes the builder's current references once. Later setter calls on the builder replace the
   * builder's own fields and leave this instance unchanged, because every field here is final.
   */
  private RestClientRouteSupervisionProbeOptions(final Builder builder) {
    // A null builder fails here, before any field is read.
    PbArguments.checkNotNull(builder, "builder");
    restClientRouteSupervisionOptions = builder.restClientRouteSupervisionOptions;
    httpClientOptions = builder.httpClientOptions;
    networkSecurityProfileOptions = builder.networkSecurityProfileOptions;
    networkControllerOptions = builder.networkControllerOptions;
    sourceTelAddress = builder.sourceTelAddress;
    destinationTelAddress = builder.destinationTelAddress;
    assertedTelAddress = builder.assertedTelAddress;
    firstRedirectTelAddress = builder.firstRedirectTelAddress;
    lastRedirectTelAddress = builder.lastRedirectTelAddress;
    transferrerTelAddress = builder.transferrerTelAddress;
    elinTelAddress = builder.elinTelAddress;
    maxDurationSeconds = builder.maxDurationSeconds;
  }

  /**
   * @hidden
   */
  public PbOptional<RestClientRouteSupervisionOptions> getRestClientRouteSupervisionOptions() {
    return restClientRouteSupervisionOptions;
  }

  /**
   * @hidden
   */
  public PbOptional<HttpClientOptions> getHttpClientOptions() {
    return httpClientOptions;
  }

  /**
   * @hidden
   */
  public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
    return networkSecurityProfileOptions;
  }

  /**
   * @hidden
   */
  public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
    return networkControllerOptions;
  }

  /**
   * @hidden
   */
  public PbOptional<TelAddress> getSourceTelAddress() {
    return sourceTelAddress;
  }

  /**
   * @hidden
   */
  public PbOptional<TelAddress> getDestinationTelAddress() {
    return destinationTelAddress;
  }

  /**
   * @hidden
   */
  public PbOptional<TelAddress> getAssertedTelAddress() {
    return assertedTelAddress;
  }

  /**
   * @hidden
   */
  public PbOptional<TelAddress> getFirstRedirectTelAddress() {
    return firstRedirectTelAddress;
  }

  /**
   * @hidden
   */
  public PbOptional<TelAddress> getLastRedirectTelAddress() {
    return lastRedirectTelAddress;
  }

  /**
   * @hidden
   */
  public PbOptional<TelAddress> getTransferrerTelAddress() {
    return transferrerTelAddress;
  }

  /**
   * @hidden
   */
  public PbOptional<TelAddress> getElinTelAddress() {
    return elinTelAddress;
  }

  /**
   * @hidden
   */
  public PbIntUnsigned getMaxDurationSeconds() {
    return maxDurationSeconds;
  }

  /**
   * @hidden
   */
  public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
    // Builds a fresh store and adds one nested store per present optional, keyed by its Stores
    // address. Empty optionals produce no key at all, which is what restore relies on to leave
    // those fields empty.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (restClientRouteSupervisionOptions.isPresent()) {
      // The rest-client group receives both flags; the network security profile group below does
      // too.
      storeBuilder.setStore(
          Stores.REST_CLIENT_ROUTE_SUPERVISION_OPTIONS.getAddress(),
          restClientRouteSupervisionOptions.get().store(includeDefaults, includePrivateData));
    }
    if (httpClientOptions.isPresent()) {
      // HttpClientOptions.store takes only includeDefaults, so includePrivateData has no effect on
      // this sub-store; the same holds for the network controller group below.
      storeBuilder.setStore(Stores.HTTP_CLIENT_OPTIONS.getAddress(), httpClientOptions.get().store(includeDefaults));
    }
    if (networkSecurityProfileOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress(),
          networkSecurityProfileOptions.get().store(includeDefaults, includePrivateData));
    }
    if (networkControllerOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.NETWORK_CONTROLLER_OPTIONS.getAddress(),
          networkControllerOptions.get().store(includeDefaults));
    }
    // TelAddress entries are stored without either flag, so their content does not depend on
    // includeDefaults or includePrivateData.
    if (sourceTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.SOURCE_TEL_ADDRESS.getAddress(), sourceTelAddress.get().store());
    }
    if (destinationTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.DESTINATION_TEL_ADDRESS.getAddress(), destinationTelAddress.get().store());
    }
    if (assertedTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.ASSERTED_TEL_ADDRESS.getAddress(), assertedTelAddress.get().store());
    }
    if (firstRedirectTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.FIRST_REDIRECT_TEL_ADDRESS.getAddress(), firstRedirectTelAddress.get().store());
    }
    if (lastRedirectTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.LAST_REDIRECT_TEL_ADDRESS.getAddress(), lastRedirectTelAddress.get().store());
    }
    if (transferrerTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.TRANSFERRER_TEL_ADDRESS.getAddress(), transferrerTelAddress.get().store());
    }
    if (elinTelAddress.isPresent()) {
      storeBuilder.setStore(Stores.ELIN_TEL_ADDRESS.getAddress(), elinTelAddress.get().store());
    }
    // Written on every call, even when it equals the init value and includeDefaults is false.
    // intValue is the int that restore later reads with getValueInt and feeds to
    // PbIntUnsigned.fromInt.
    storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(), maxDurationSeconds.intValue());
    return storeBuilder.build();
  }

  /**
   * Returns a new builder pre-filled with the data from this instance.
   *
   * @return a new builder pre-filled with the data from this instance.
   */
  public Builder newBuilder() {
    // The new builder shares this instance's field references, so building it without changes
    // yields an object equal to this one.
    return Builder.copyOf(this);
  }

  /**
   * @hidden
   */
  @Override
  public int hashCode() {
    // Reads the cached value once into a local; zero means not yet computed. A combined result
    // that is itself 0 cannot be told apart from uncomputed, so it is computed again on each call.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      // A 31-multiplier fold over the fields in declaration order. Starting from 1, if the first
      // two fields hashed to 2 and 3, the running value would be 31*1+2 = 33 and then 33*31+3 =
      // 1026. Reordering these lines changes every hash but not equality.
      result = 1;
      result = prime * result + restClientRouteSupervisionOptions.hashCode();
      result = prime * result + httpClientOptions.hashCode();
      result = prime * result + networkSecurityProfileOptions.hashCode();
      result = prime * result + networkControllerOptions.hashCode();
      result = prime * result + sourceTelAddress.hashCode();
      result = prime * result + destinationTelAddress.hashCode();
      result = prime * result + assertedTelAddress.hashCode();
      result = prime * result + firstRedirectTelAddress.hashCode();
      result = prime * result + lastRedirectTelAddress.hashCode();
      result = prime * result + transferrerTelAddress.hashCode();
      result = prime * result + elinTelAddress.hashCode();
      result = prime * result + maxDurationSeconds.hashCode();
      // Cached only after all twelve fields are folded in, so no partial value is ever stored.
      hash = result;
    }
    return result;
  }

  /**
   * @hidden
   */
  @Override
  public boolean equals(final Object obj) {
    // Same object is equal without comparing fields.
    if (this == obj) {
      return true;
    }
    // instanceof is false for null, so equals(null) returns false here.
    if (!(obj instanceof RestClientRouteSupervisionProbeOptions)) {
      return false;
    }
    final RestClientRouteSupervisionProbeOptions other = (RestClientRouteSupervisionProbeOptions) obj;
    // Equal objects hash alike, so two cached hashes that differ prove inequality. If either side
    // has not computed its hash yet (0), the field comparisons below decide.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    // Field comparisons follow the same order as hashCode and delegate to PbOptional.equals and
    // PbIntUnsigned.equals, so empty and present values compare however those types define it.
    if (!this.restClientRouteSupervisionOptions.equals(other.restClientRouteSupervisionOptions)) {
      return false;
    }
    if (!this.httpClientOptions.equals(other.httpClientOptions)) {
      return false;
    }
    if (!this.networkSecurityProfileOptions.equals(other.networkSecurityProfileOptions)) {
      return false;
    }
    if (!this.networkControllerOptions.equals(other.networkControllerOptions)) {
      return false;
    }
    if (!this.sourceTelAddress.equals(other.sourceTelAddress)) {
      return false;
    }
    if (!this.destinationTelAddress.equals(other.destinationTelAddress)) {
      return false;
    }
    if (!this.assertedTelAddress.equals(other.assertedTelAddress)) {
      return false;
    }
    if (!this.firstRedirectTelAddress.equals(other.firstRedirectTelAddress)) {
      return false;
    }
    if (!this.lastRedirectTelAddress.equals(other.lastRedirectTelAddress)) {
      return false;
    }
    if (!this.transferrerTelAddress.equals(other.transferrerTelAddress)) {
      return false;
    }
    if (!this.elinTelAddress.equals(other.elinTelAddress)) {
      return false;
    }
    if (!this.maxDurationSeconds.equals(other.maxDurationSeconds)) {
      return false;
    }
    return true;
  }

  /**
   * Returns the string representation of this instance.
   *
   * @return the string representation of this instance.
   */
  @Override
  public String toString() {
    // Renders the store built with both flags false, so the text omits whatever store omits in
    // that case; maxDurationSeconds always appears.
    return store(false, false).toString();
  }

  /**
   * Translates onto a fresh RestrtRouteSvProbeOptions builder. Each nested option group is
   * converted by its own toXzwo when present and handed an explicit empty optional otherwise.
   */
  public RestrtRouteSvProbeOptions toXzwo() {
    final RestrtRouteSvProbeOptions.Builder builder = RestrtRouteSvProbeOptions.Builder.newInstance();
    if (restClientRouteSupervisionOptions.isPresent()) {
      builder.setRestrtOptions(restClientRouteSupervisionOptions.get().toXzwo());
    } else {
      builder.setRestrtOptions(PbOptional.empty());
    }
    if (httpClientOptions.isPresent()) {
      builder.setHttpClientOptions(httpClientOptions.get().toXzwo());
    } else {
      builder.setHttpClientOptions(PbOptional.empty());
    }
    // Setter names differ on the target side: the network security profile group goes to
    // setInsStackOptions and the network controller group to setInOptions.
    if (networkSecurityProfileOptions.isPresent()) {
      builder.setInsStackOptions(networkSecurityProfileOptions.get().toXzwo());
    } else {
      builder.setInsStackOptions(PbOptional.empty());
    }
    if (networkControllerOptions.isPresent()) {
      builder.setInOptions(networkControllerOptions.get().toXzwo());
    } else {
      builder.setInOptions(PbOptional.empty());
    }
    // The seven TelAddress optionals go over unchanged, empty or not, because the target setters
    // accept the optionals directly; maxDurationSeconds is passed as the same PbIntUnsigned.
    return builder.setSourceTelAddress(sourceTelAddress)
        .setDestinationTelAddress(destinationTelAddress)
        .setAssertedTelAddress(assertedTelAddress)
        .setFirstRedirectTelAddress(firstRedirectTelAddress)
        .setLastRedirectTelAddress(lastRedirectTelAddress)
        .setTransferrerTelAddress(transferrerTelAddress)
        .setElinTelAddress(elinTelAddress)
        .setMaxDurationSeconds(maxDurationSeconds)
        .build();
  }

  /**
   * Keys for nested stores written by store and read by Builder.restore. The string is the key
   * itself, so changing one means stores written with the old string no longer restore that field.
   */
  private enum Stores implements PbStoreField {

    REST_CLIENT_ROUTE_SUPERVISION_OPTIONS("restClientRouteSupervisionOptions"),

    HTTP_CLIENT_OPTIONS("httpClientOptions"),

    NETWORK_SECURITY_PROFILE_OPTIONS("networkSecurityProfileOptions"),

    NETWORK_CONTROLLER_OPTIONS("networkControllerOptions"),

    SOURCE_TEL_ADDRESS("sourceTelAddress"),

    DESTINATION_TEL_ADDRESS("destinationTelAddress"),

    ASSERTED_TEL_ADDRESS("assertedTelAddress"),

    FIRST_REDIRECT_TEL_ADDRESS("firstRedirectTelAddress"),

    LAST_REDIRECT_TEL_ADDRESS("lastRedirectTelAddress"),

    TRANSFERRER_TEL_ADDRESS("transferrerTelAddress"),

    ELIN_TEL_ADDRESS("elinTelAddress");

    private final PbStoreAddress address;

    /**
     * Each constant turns its string into a PbStoreAddress once, when the enum is initialized, so
     * getAddress returns the same object on every call.
     */
    Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Separate enum for scalar entries, which store writes with setValueInt and restore reads with
   * getValueInt, rather than as nested stores.
   */
  private enum Values implements PbStoreField {

    MAX_DURATION_SECONDS("maxDurationSeconds");

    private final PbStoreAddress address;

    Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Mutable builder for <code>RestClientRouteSupervisionProbeOptions</code>s.
   *
   * @see RestClientRouteSupervisionProbeOptions
   */
  public static final class Builder {

    /**
     * Returns a new builder pre-filled with the default values for all properties.
     *
     * @return a new builder pre-filled with the default values for all properties.
     */
    public static Builder newInstance() {
      // Starts from the field initializers: all optionals empty and maxDurationSeconds at the init
      // value.
      return new Builder();
    }

    /**
     * Returns a new builder pre-filled with the values from <code>source</code>.
     *
     * @param source A <code>RestClientRouteSupervisionProbeOptions</code> used to pre-fill the new builder.
     *
     * @return a new builder pre-filled with the values from <code>source</code>.
     */
    public static Builder copyOf(final RestClientRouteSupervisionProbeOptions source) {
      // A null source is rejected by the private constructor's check.
      return new Builder(source);
    }

    /**
     * Restores a builder from the given store.
     *
     * @param store The store used to restore the builder.
     *
     * @return The restored builder.
     */
    public static Builder restore(final PbStore store) {
      // Starts from a default builder and overrides only the fields whose key is found, so a store
      // lacking some entries still restores, with the missing parts at their defaults. Each lookup
      // assigns the nested store to _store and tests it in the same condition.
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();
      PbOptional<PbStore> _store;
      // Nested option groups are restored without a handler, so an exception thrown by their
      // restore reaches the caller and no builder is returned.
      if ((_store = store.getStore(Stores.REST_CLIENT_ROUTE_SUPERVISION_OPTIONS.getAddress())).isPresent()) {
        builder.setRestClientRouteSupervisionOptions(RestClientRouteSupervisionOptions.restore(_store.get()));
      }
      if ((_store = store.getStore(Stores.HTTP_CLIENT_OPTIONS.getAddress())).isPresent()) {
        builder.setHttpClientOptions(HttpClientOptions.restore(_store.get()));
      }
      if ((_store = store.getStore(Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress())).isPresent()) {
        builder.setNetworkSecurityProfileOptions(NetworkSecurityProfileOptions.restore(_store.get()));
      }
      if ((_store = store.getStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress())).isPresent()) {
        builder.setNetworkControllerOptions(NetworkControllerOptions.restore(_store.get()));
      }
      // A TelAddress entry whose restore throws PbRestorationException is dropped: the catch
      // leaves the field empty and restoration continues with the next key. Every remaining
      // address key below is handled the same way.
      if ((_store = store.getStore(Stores.SOURCE_TEL_ADDRESS.getAddress())).isPresent()) {
        try {
          builder.setSourceTelAddress(TelAddress.restore(_store.get()));
        } catch (final PbRestorationException e) {
          // Ignore
        }
      }
      if ((_store = store.getStore(Stores.DESTINATION_TEL_ADDRESS.getAddress())).isPresent()) {
        try {
          builder.setDestinationTelAddress(TelAddress.restore(_store.get()));
        } catch (final PbRestorationException e) {
          // Ignore
        }
      }
      if ((_store = store.getStore(Stores.ASSERTED_TEL_ADDRESS.getAddress())).isPresent()) {
        try {
          builder.setAssertedTelAddress(TelAddress.restore(_store.get()));
        } catch (final PbRestorationException e) {
          // Ignore
        }
      }
      if ((_store = store.getStore(Stores.FIRST_REDIRECT_TEL_ADDRESS.getAddress())).isPresent()) {
        try {
          builder.setFirstRedirectTelAddress(TelAddress.restore(_store.get()));
        } catch (final PbRestorationException e) {
          // Ignore
        }
      }
      if ((_store = store.getStore(Stores.LAST_REDIRECT_TEL_ADDRESS.getAddress())).isPresent()) {
        try {
          builder.setLastRedirectTelAddress(TelAddress.restore(_store.get()));
        } catch (final PbRestorationException e) {
          // Ignore
        }
      }
      if ((_store = store.getStore(Stores.TRANSFERRER_TEL_ADDRESS.getAddress())).isPresent()) {
        try {
          builder.setTransferrerTelAddress(TelAddress.restore(_store.get()));
        } catch (final PbRestorationException e) {
          // Ignore
        }
      }
      if ((_store = store.getStore(Stores.ELIN_TEL_ADDRESS.getAddress())).isPresent()) {
        try {
          builder.setElinTelAddress(TelAddress.restore(_store.get()));
        } catch (final PbRestorationException e) {
          // Ignore
        }
      }
      PbOptional<PbIntUnsigned> maxDurationSeconds;
      // The int from getValueInt goes through PbIntUnsigned.fromInt; only a present result
      // replaces the init value, otherwise the builder keeps getMaxDurationSecondsInitValue.
      if ((maxDurationSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()))).isPresent()) {
        builder.setMaxDurationSeconds(maxDurationSeconds.get());
      }
      return builder;
    }

    /**
     * Builder fields mirror the instance fields one for one and start in the state
     * DEFAULT_INSTANCE is built from.
     */
    private PbOptional<RestClientRouteSupervisionOptions> restClientRouteSupervisionOptions = PbOptional.empty();

    private PbOptional<HttpClientOptions> httpClientOptions = PbOptional.empty();

    private PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions = PbOptional.empty();

    private PbOptional<NetworkControllerOptions> networkControllerOptions = PbOptional.empty();

    private PbOptional<TelAddress> sourceTelAddress = PbOptional.empty();

    private PbOptional<TelAddress> destinationTelAddress = PbOptional.empty();

    private PbOptional<TelAddress> assertedTelAddress = PbOptional.empty();

    private PbOptional<TelAddress> firstRedirectTelAddress = PbOptional.empty();

    private PbOptional<TelAddress> lastRedirectTelAddress = PbOptional.empty();

    private PbOptional<TelAddress> transferrerTelAddress = PbOptional.empty();

    private PbOptional<TelAddress> elinTelAddress = PbOptional.empty();

    /**
     * Initialized by calling the outer class's static method, so each builder reads the init value
     * when it is created.
     */
    private PbIntUnsigned maxDurationSeconds = getMaxDurationSecondsInitValue();

    private Builder() {
    }

    /**
     * Assigns the source's references as they are, without copying the values behind them.
     */
    private Builder(final RestClientRouteSupervisionProbeOptions source) {
      PbArguments.checkNotNull(source, "source");
      restClientRouteSupervisionOptions = source.restClientRouteSupervisionOptions;
      httpClientOptions = source.httpClientOptions;
      networkSecurityProfileOptions = source.networkSecurityProfileOptions;
      networkControllerOptions = source.networkControllerOptions;
      sourceTelAddress = source.sourceTelAddress;
      destinationTelAddress = source.destinationTelAddress;
      assertedTelAddress = source.assertedTelAddress;
      firstRedirectTelAddress = source.firstRedirectTelAddress;
      lastRedirectTelAddress = source.lastRedirectTelAddress;
      transferrerTelAddress = source.transferrerTelAddress;
      elinTelAddress = source.elinTelAddress;
      maxDurationSeconds = source.maxDurationSeconds;
    }

    /**
     * Builder getters return the stored optional itself, so a caller sees exactly what the last
     * setter put in.
     */
    public PbOptional<RestClientRouteSupervisionOptions> getRestClientRouteSupervisionOptions() {
      return restClientRouteSupervisionOptions;
    }

    /**
     * The optional overload is the only way to clear a field: pass PbOptional.empty() to unset it.
     * A null optional is rejected by the check below.
     */
    public Builder setRestClientRouteSupervisionOptions(
        final PbOptional<RestClientRouteSupervisionOptions> restClientRouteSupervisionOptions) {
      PbArguments.checkNotNull(restClientRouteSupervisionOptions, "restClientRouteSupervisionOptions");
      this.restClientRouteSupervisionOptions = restClientRouteSupervisionOptions;
      return this;
    }

    /**
     * Wraps the value with PbOptional.of and goes through the optional setter, so both overloads
     * end in the same assignment and null check on the wrapper. Every option group and TelAddress
     * field below follows this same pair of setters.
     */
    public Builder setRestClientRouteSupervisionOptions(
        final RestClientRouteSupervisionOptions restClientRouteSupervisionOptions) {
      return setRestClientRouteSupervisionOptions(PbOptional.of(restClientRouteSupervisionOptions));
    }

    public PbOptional<HttpClientOptions> getHttpClientOptions() {
      return httpClientOptions;
    }

    public Builder setHttpClientOptions(final PbOptional<HttpClientOptions> httpClientOptions) {
      PbArguments.checkNotNull(httpClientOptions, "httpClientOptions");
      this.httpClientOptions = httpClientOptions;
      return this;
    }

    public Builder setHttpClientOptions(final HttpClientOptions httpClientOptions) {
      return setHttpClientOptions(PbOptional.of(httpClientOptions));
    }

    public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
      return networkSecurityProfileOptions;
    }

    public Builder setNetworkSecurityProfileOptions(
        final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions) {
      PbArguments.checkNotNull(networkSecurityProfileOptions, "networkSecurityProfileOptions");
      this.networkSecurityProfileOptions = networkSecurityProfileOptions;
      return this;
    }

    public Builder setNetworkSecurityProfileOptions(
        final NetworkSecurityProfileOptions networkSecurityProfileOptions) {
      return setNetworkSecurityProfileOptions(PbOptional.of(networkSecurityProfileOptions));
    }

    public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
      return networkControllerOptions;
    }

    public Builder setNetworkControllerOptions(final PbOptional<NetworkControllerOptions> networkControllerOptions) {
      PbArguments.checkNotNull(networkControllerOptions, "networkControllerOptions");
      this.networkControllerOptions = networkControllerOptions;
      return this;
    }

    public Builder setNetworkControllerOptions(final NetworkControllerOptions networkControllerOptions) {
      return setNetworkControllerOptions(PbOptional.of(networkControllerOptions));
    }

    public PbOptional<TelAddress> getSourceTelAddress() {
      return sourceTelAddress;
    }

    public Builder setSourceTelAddress(final PbOptional<TelAddress> sourceTelAddress) {
      PbArguments.checkNotNull(sourceTelAddress, "sourceTelAddress");
      this.sourceTelAddress = sourceTelAddress;
      return this;
    }

    public Builder setSourceTelAddress(final TelAddress sourceTelAddress) {
      return setSourceTelAddress(PbOptional.of(sourceTelAddress));
    }

    public PbOptional<TelAddress> getDestinationTelAddress() {
      return destinationTelAddress;
    }

    public Builder setDestinationTelAddress(final PbOptional<TelAddress> destinationTelAddress) {
      PbArguments.checkNotNull(destinationTelAddress, "destinationTelAddress");
      this.destinationTelAddress = destinationTelAddress;
      return this;
    }

    public Builder setDestinationTelAddress(final TelAddress destinationTelAddress) {
      return setDestinationTelAddress(PbOptional.of(destinationTelAddress));
    }

    public PbOptional<TelAddress> getAssertedTelAddress() {
      return assertedTelAddress;
    }

    public Builder setAssertedTelAddress(final PbOptional<TelAddress> assertedTelAddress) {
      PbArguments.checkNotNull(assertedTelAddress, "assertedTelAddress");
      this.assertedTelAddress = assertedTelAddress;
      return this;
    }

    public Builder setAssertedTelAddress(final TelAddress assertedTelAddress) {
      return setAssertedTelAddress(PbOptional.of(assertedTelAddress));
    }

    public PbOptional<TelAddress> getFirstRedirectTelAddress() {
      return firstRedirectTelAddress;
    }

    public Builder setFirstRedirectTelAddress(final PbOptional<TelAddress> firstRedirectTelAddress) {
      PbArguments.checkNotNull(firstRedirectTelAddress, "firstRedirectTelAddress");
      this.firstRedirectTelAddress = firstRedirectTelAddress;
      return this;
    }

    public Builder setFirstRedirectTelAddress(final TelAddress firstRedirectTelAddress) {
      return setFirstRedirectTelAddress(PbOptional.of(firstRedirectTelAddress));
    }

    public PbOptional<TelAddress> getLastRedirectTelAddress() {
      return lastRedirectTelAddress;
    }

    public Builder setLastRedirectTelAddress(final PbOptional<TelAddress> lastRedirectTelAddress) {
      PbArguments.checkNotNull(lastRedirectTelAddress, "lastRedirectTelAddress");
      this.lastRedirectTelAddress = lastRedirectTelAddress;
      return this;
    }

    public Builder setLastRedirectTelAddress(final TelAddress lastRedirectTelAddress) {
      return setLastRedirectTelAddress(PbOptional.of(lastRedirectTelAddress));
    }

    public PbOptional<TelAddress> getTransferrerTelAddress() {
      return transferrerTelAddress;
    }

    public Builder setTransferrerTelAddress(final PbOptional<TelAddress> transferrerTelAddress) {
      PbArguments.checkNotNull(transferrerTelAddress, "transferrerTelAddress");
      this.transferrerTelAddress = transferrerTelAddress;
      return this;
    }

    public Builder setTransferrerTelAddress(final TelAddress transferrerTelAddress) {
      return setTransferrerTelAddress(PbOptional.of(transferrerTelAddress));
    }

    public PbOptional<TelAddress> getElinTelAddress() {
      return elinTelAddress;
    }

    public Builder setElinTelAddress(final PbOptional<TelAddress> elinTelAddress) {
      PbArguments.checkNotNull(elinTelAddress, "elinTelAddress");
      this.elinTelAddress = elinTelAddress;
      return this;
    }

    public Builder setElinTelAddress(final TelAddress elinTelAddress) {
      return setElinTelAddress(PbOptional.of(elinTelAddress));
    }

    public PbIntUnsigned getMaxDurationSeconds() {
      return maxDurationSeconds;
    }

    /**
     * Unlike the optional fields this one cannot be cleared; it accepts only a non-null value.
     */
    public Builder setMaxDurationSeconds(final PbIntUnsigned maxDurationSeconds) {
      PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
      this.maxDurationSeconds = maxDurationSeconds;
      return this;
    }

    public Builder setMaxDurationSeconds(final int maxDurationSeconds) {
      // The int form goes through PbIntUnsigned.valueOf and then the null-checked setter, whereas
      // restore uses PbIntUnsigned.fromInt and acts only on a present result.
      return setMaxDurationSeconds(PbIntUnsigned.valueOf(maxDurationSeconds));
    }

    public RestClientRouteSupervisionProbeOptions build() {
      // Each call makes a new instance from the current state, so a builder can be built, changed
      // and built again without affecting earlier results.
      return new RestClientRouteSupervisionProbeOptions(this);
    }

    /**
     * Creates a store representing this builder.
     *
     * @param includeDefaults A flag indicating whether default values shall be included in the
     *        store.
     * @param includePrivateData If set, the store will include private data.
     *
     * @return the created store.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
      // Builds a temporary instance and stores that, so the builder's output matches an instance
      // with the same values.
      return build().store(includeDefaults, includePrivateData);
    }

    /**
     * Returns the hash code for this builder.
     *
     * @return the hash code for this builder.
     */
    @Override
    public int hashCode() {
      // Computed from a freshly built instance on each call, so the value follows the builder's
      // current state and is never cached; a builder changed while held in a hash-based collection
      // would hash differently afterwards.
      return build().hashCode();
    }

    /**
     * Tests this builder for equality with another object.
     *
     * <p>If the specified object is not a <code>Builder</code> this method returns
     * {@code false}.
     *
     * <p>Two <code>Builder</code> objects are considered equal if they represent identical messages.
     *
     * @param obj An object reference with which to compare.
     *
     * @return {@code true} if this builder is equal to the <code>obj</code> argument;
     *         {@code false} otherwise.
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
      // Compares built snapshots of both builders, so two distinct builders holding equal field
      // values are equal.
      return build().equals(other.build());
    }

    /**
     * Returns the string representation of this builder.
     *
     * @return the string representation of this builder.
     */
    @Override
    public String toString() {
      // Same text as toString of an instance built from the current values.
      return build().toString();
    }
  }
}
