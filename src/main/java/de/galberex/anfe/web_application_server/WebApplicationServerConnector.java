/*
 * Describes how to reach a web application server: identifier, comment, connector type, network
 * and TLS options, port, on-demand opening, redirector, request-domain flags and registration
 * settings, all held in final fields. Instances come only from the nested Builder, which starts
 * fresh with newInstance, copies an instance with copyOf or reads a PbStore with restore. The
 * store method writes the same keys back, and toString prints that stored form.
 * findAddressAndInterface resolves the network options against a table of system interfaces, and
 * toUrl and asString turn the resolved address, type and port into a URL.
 * extractWebServerConnectorOptions converts the connector into generic web-server connector
 * options and expands the flag set into concrete request domains.
 */
package de.galberex.anfe.web_application_server;

import com.google.gwt.safehtml.shared.SafeUri;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.gwt.SafeUriUtils;
import de.galberex.network.NetworkInterface;
import de.galberex.network.NetworkInterfaceTable;
import de.galberex.web_server.WebServerConnectorNetworkOptions;
import de.galberex.web_server.WebServerConnectorOptions;
import de.galberex.web_server.WebServerConnectorTlsOptions;
import de.galberex.web_server.WebServerConnectorType;
import de.galberex.web_server.WebServerRedirectConnectorOptions;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbIdentifier;

/**
 * A {@code WebApplicationServerConnector} defines a way how to connect to an {@link WebApplicationServer}.
 */
public final class WebApplicationServerConnector
    implements Storable {

  /**
   * Reads through Builder.restore and builds the result at once, so restoration errors surface as
   * PbRestorationException before any instance exists.
   */
  public static WebApplicationServerConnector restore (final PbStore store, final PbRestoreOptions options)
      throws PbRestorationException {

    return WebApplicationServerConnector.Builder.restore(store, options).build();
  }

  /**
   * Delegates to the generic web-server options, so HTTP and HTTPS connectors here share their
   * default ports with those options.
   */
  public static TcpPort getPortDefault (final WebServerConnectorType type) {
    return WebServerConnectorOptions.getPortDefault(type);
  }

  /**
   * The fallback used when registerConnector is still in its default state, both when storing with
   * defaults included and by anyone resolving the flag the same way.
   */
  private static boolean getRegisterConnectorDefault () {
    return false;
  }

  /**
   * The builder setters replace references rather than changing the objects they point to, so
   * later setter calls on the builder leave this instance unchanged.
   */
  private WebApplicationServerConnector (final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.identifier = builder.identifier;
    this.comment = builder.comment;
    this.type = builder.type;
    this.network = builder.network;
    this.tls = builder.tls;
    this.port = builder.port;
    this.openPortOnDemand = builder.openPortOnDemand;
    this.redirector = builder.redirector;
    this.requestDomains = builder.requestDomains;
    this.registerConnector = builder.registerConnector;
    this.registerHint = builder.registerHint;
  }

  public PbIdentifier getIdentifier () {
    return this.identifier;
  }

  public String getComment () {
    return this.comment;
  }

  public WebServerConnectorType getType () {
    return this.type;
  }

  public WebServerConnectorNetworkOptions getNetwork () {
    return this.network;
  }

  public WebServerConnectorTlsOptions getTls () {
    return this.tls;
  }

  /**
   * Stays in the default state unless a port was set explicitly; callers resolve it with
   * orDefault(getPortDefault(type)), as toUrl and store do.
   */
  public PbDefaultable<TcpPort> getPort () {
    return this.port;
  }

  public boolean isOpenPortOnDemand () {
    return this.openPortOnDemand;
  }

  public PbOptional<WebServerRedirectConnectorOptions> getRedirector () {
    return this.redirector;
  }

  /**
   * An empty optional and a present but empty flag set are distinct values here, and equals and
   * hashCode treat them as different.
   */
  public PbOptional<PbFlagSet<WebApplicationServerRequestDomainFlag>> getRequestDomains () {
    return this.requestDomains;
  }

  /**
   * Passes the configured interface, address version and address, an empty fourth argument and the
   * caller's current address and primary interface to the table, which picks the result.
   */
  public NetworkInterfaceTable.FindResult findAddressAndInterface (
      final PbOptional<InAddress> currentAddress,
      final PbOptional<NetworkInterface> currentPrimaryInterface,
      final NetworkInterfaceTable systemInterfaces) {

    // systemInterfaces is the only argument checked here, because the two optionals are forwarded
    // as given.
    PbArguments.checkNotNull(systemInterfaces, "systemInterfaces");

    return systemInterfaces.findAddressAndInterface(
        this.network.getInterface(),
        this.network.getAddressVersion(),
        this.network.getAddress(),
        PbOptional.empty(),
        currentAddress,
        currentPrimaryInterface);
  }

  public PbOptional<SafeUri> toUrl (final NetworkInterfaceTable systemInterfaces) {
    final NetworkInterfaceTable.FindResult result = this.findAddressAndInterface(
        PbOptional.<InAddress> empty(),
        PbOptional.<NetworkInterface> empty(),
        systemInterfaces);
    // Both current values are passed empty, so the result depends only on the configured network
    // options and the system interfaces.
    if (!result.getAddress().isPresent()) {
      return PbOptional.empty();
    }

    final StringBuilder urlStr = new StringBuilder();
    switch (this.type) {
      case HTTP:
        urlStr.append("http://");
        break;
      case HTTPS:
        urlStr.append("https://");
        break;
      // Only HTTP and HTTPS map to a scheme, and any other connector type throws instead of
      // producing a URL.
      default:
        throw new UnimplementedEnumError(this.type);
    }
    urlStr.append(result.getAddress().get().toHost());
    urlStr.append(':');
    // An unset port falls back to the type's default, so the URL always carries an explicit port.
    urlStr.append(this.port.orDefault(getPortDefault(this.type)));

    // The string is built only from the resolved host, a fixed scheme and a port, and is wrapped
    // as a SafeUri without further escaping.
    return PbOptional.of(SafeUriUtils.fromTrustedString(urlStr.toString()));
  }

  /**
   * Builds the same scheme, host and port text as toUrl, but returns it as a plain String for
   * places that need no SafeUri.
   */
  public PbOptional<String> asString (final NetworkInterfaceTable systemInterfaces) {
    final NetworkInterfaceTable.FindResult result = this.findAddressAndInterface(
        PbOptional.<InAddress> empty(),
        PbOptional.<NetworkInterface> empty(),
        systemInterfaces);
    if (!result.getAddress().isPresent()) {
      return PbOptional.empty();
    }

    final StringBuilder urlStr = new StringBuilder();
    switch (this.type) {
      case HTTP:
        urlStr.append("http://");
        break;
      case HTTPS:
        urlStr.append("https://");
        break;
      default:
        throw new UnimplementedEnumError(this.type);
    }
    urlStr.append(result.getAddress().get().toHost());
    urlStr.append(':');
    urlStr.append(this.port.orDefault(getPortDefault(this.type)));

    return PbOptional.of(urlStr.toString());
  }

  /**
   * Returns the raw defaultable value, and getRegisterConnectorDefault supplies false when it is
   * unset.
   */
  public PbDefaultable<Boolean> getRegisterConnector () {
    return this.registerConnector;
  }

  public PbOptional<String> getRegisterHint () {
    return this.registerHint;
  }

  /**
   * Identifier, comment, type, network, TLS and openPortOnDemand are always written. Port and
   * registerConnector are written only when set or when defaults are requested, and the optional
   * parts only when present.
   */
  public PbStore store (final PbStoreOptions options) {
    PbArguments.checkNotNull(options, "options");

    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);
    storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);
    storeBuilder.setValue(Values.TYPE.getAddress(), this.type);
    // The network options are stored without the options argument, unlike TLS and the redirector,
    // which receive it.
    storeBuilder.setStore(Stores.NETWORK.getAddress(), this.network.store());
    storeBuilder.setStore(Stores.TLS.getAddress(), this.tls.store(options));
    // With defaults included, an unset port is written as the resolved default number, so
    // restoring that store yields an explicit port instead of a default one.
    if (!this.port.isDefault() || options.isIncludeDefaults()) {
      storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.orDefault(getPortDefault(this.type)).intValue());
    }
    storeBuilder.setValueBool(Values.OPEN_PORT_ON_DEMAND.getAddress(), this.openPortOnDemand);
    if (this.redirector.isPresent()) {
      storeBuilder.setStore(Stores.REDIRECTOR.getAddress(), this.redirector.get().store(options));
    }
    if (this.requestDomains.isPresent()) {
      storeBuilder.setValue(Values.REQUEST_DOMAINS.getAddress(), this.requestDomains.get());
    }
    // Follows the same rule as the port: an unset flag is written as false only when defaults are
    // requested.
    if (!this.registerConnector.isDefault() || options.isIncludeDefaults()) {
      storeBuilder.setValueBool(
          Values.REGISTER_CONNECTOR.getAddress(),
          this.registerConnector.orDefault(getRegisterConnectorDefault()).booleanValue());
    }
    if (this.registerHint.isPresent()) {
      storeBuilder.setValue(Values.REGISTER_HINT.getAddress(), this.registerHint.get());
    }

    return storeBuilder.build();
  }

  /**
   * Returns a builder so callers can adjust the generic options before building. registerConnector
   * and registerHint are not passed on, because the generic options have no setter used for them
   * here.
   */
  public WebServerConnectorOptions.Builder extractWebServerConnectorOptionsBuilder () {
    final WebServerConnectorOptions.Builder builder = WebServerConnectorOptions.Builder
        .newInstance(this.identifier, this.type)
        .setComment(this.comment)
        .setNetwork(this.network)
        .setTls(this.tls)
        .setPort(this.port)
        .setOpenPortOnDemand(this.openPortOnDemand)
        .setRedirector(this.redirector);

    // --- CONVERT FLAGS TO REQUEST DOMAIN SET

    if (this.requestDomains.isPresent()) {
      // Each known flag contributes its own request domains, and the builder merges them into one
      // set. For example, a set holding only GUI yields exactly the domains that GUI lists.
      final WebServerRequestDomainSet.Builder requestDomains = WebServerRequestDomainSet.Builder.newInstance();
      for (final WebApplicationServerRequestDomainFlag requestDomainFlag : this.requestDomains.get().getKnownFlags()) {
        requestDomains.addAll(requestDomainFlag.getRequestDomains());
      }
      builder.setRequestDomains(requestDomains.build());
    } else {
      // An absent flag set stays absent in the target options rather than becoming an empty domain
      // set.
      builder.setRequestDomains(PbOptional.empty());
    }

    return builder;
  }

  public WebServerConnectorOptions extractWebServerConnectorOptions () {
    return this.extractWebServerConnectorOptionsBuilder().build();
  }

  /**
   * Starts a builder preloaded with every field of this instance, so a change needs only the
   * setters that differ.
   */
  public Builder newBuilder () {
    return WebApplicationServerConnector.Builder.copyOf(this);
  }

  @Override
  public int hashCode () {
    // A stored hash of 0 means not yet computed. A real result of 0 is recomputed on each call,
    // which stays correct but gives no caching.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.identifier.hashCode();
      result = prime * result + this.comment.hashCode();
      result = prime * result + this.type.hashCode();
      result = prime * result + this.network.hashCode();
      result = prime * result + this.tls.hashCode();
      result = prime * result + this.port.hashCode();
      // The primitive flag goes through Booleans.hashCode because it has no hashCode method of its
      // own.
      result = prime * result + Booleans.hashCode(this.openPortOnDemand);
      result = prime * result + this.redirector.hashCode();
      result = prime * result + this.requestDomains.hashCode();
      result = prime * result + this.registerConnector.hashCode();
      result = prime * result + this.registerHint.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals (final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof WebApplicationServerConnector)) {
      return false;
    }
    final WebApplicationServerConnector other = (WebApplicationServerConnector) obj;
    // The hashes are compared only when both sides have cached one, since an uncomputed 0 must not
    // count as a mismatch.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.identifier.equals(other.identifier)) {
      return false;
    }
    if (!this.comment.equals(other.comment)) {
      return false;
    }
    if (!this.type.equals(other.type)) {
      return false;
    }
    if (!this.network.equals(other.network)) {
      return false;
    }
    if (!this.tls.equals(other.tls)) {
      return false;
    }
    if (!this.port.equals(other.port)) {
      return false;
    }
    if (this.openPortOnDemand != other.openPortOnDemand) {
      return false;
    }
    if (!this.redirector.equals(other.redirector)) {
      return false;
    }
    if (!this.requestDomains.equals(other.requestDomains)) {
      return false;
    }
    if (!this.registerConnector.equals(other.registerConnector)) {
      return false;
    }
    if (!this.registerHint.equals(other.registerHint)) {
      return false;
    }
    return true;
  }

  /**
   * Compares every field except the identifier, so two connectors that differ only in name match.
   * The cached hash is not used, because it includes the identifier.
   */
  public boolean equalsIgnoreIdentifier (final WebApplicationServerConnector other) {
    PbArguments.checkNotNull(other, "other");

    if (!this.comment.equals(other.comment)) {
      return false;
    }
    if (!this.type.equals(other.type)) {
      return false;
    }
    if (!this.network.equals(other.network)) {
      return false;
    }
    if (!this.tls.equals(other.tls)) {
      return false;
    }
    if (!this.port.equals(other.port)) {
      return false;
    }
    if (this.openPortOnDemand != other.openPortOnDemand) {
      return false;
    }
    if (!this.redirector.equals(other.redirector)) {
      return false;
    }
    if (!this.requestDomains.equals(other.requestDomains)) {
      return false;
    }
    if (!this.registerConnector.equals(other.registerConnector)) {
      return false;
    }
    if (!this.registerHint.equals(other.registerHint)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString () {
    // Prints the store written with the TO_STRING_INSTANCE options, so the text shows the same
    // keys that persistence uses.
    return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Keys of nested stores, each read with getStore and written with setStore.
   */
  private enum Stores
      implements PbStoreField {

    NETWORK("network"),
    TLS("tls"),
    REDIRECTOR("redirector");

    private final PbStoreAddress address;

    private Stores (final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress () {
      return this.address;
    }
  }

  /**
   * Keys of scalar values. Renaming any string changes the stored format, and older stores would
   * no longer be read under the new key.
   */
  private enum Values
      implements PbStoreField {

    IDENTIFIER("identifier"),
    COMMENT("comment"),
    TYPE("type"),
    PORT("port"),
    OPEN_PORT_ON_DEMAND("openPortOnDemand"),
    REQUEST_DOMAINS("requestDomains"),
    REGISTER_CONNECTOR("registerConnector"),
    REGISTER_HINT("registerHint");

    private final PbStoreAddress address;

    private Values (final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress () {
      return this.address;
    }
  }

  private final PbIdentifier identifier;
  private final String comment;
  private final WebServerConnectorType type;
  private final WebServerConnectorNetworkOptions network;
  private final WebServerConnectorTlsOptions tls;
  /**
   * Kept as a defaultable value rather than a TcpPort, so that store can tell a port left unset
   * apart from one set to the default number.
   */
  private final PbDefaultable<TcpPort> port;
  private final boolean openPortOnDemand;
  private final PbOptional<WebServerRedirectConnectorOptions> redirector;
  private final PbOptional<PbFlagSet<WebApplicationServerRequestDomainFlag>> requestDomains;
  /**
   * Defaultable for the same reason as the port, so an unset flag can be left out of stores that
   * omit defaults.
   */
  private final PbDefaultable<Boolean> registerConnector;
  private final PbOptional<String> registerHint;

  /**
   * Not final, because hashCode fills it in lazily after construction. It is excluded from equals
   * except as the shortcut described there.
   */
  private int hash;

  /**
   * Collects field values with defaults and null checks in each object setter. It implements
   * Storable by building a connector first, so storing, hashing, comparing and printing all
   * reflect the builder's current state.
   */
  public static final class Builder
      implements Storable {

    public static Builder newInstance (final PbIdentifier identifier, final WebServerConnectorType type) {
      return new Builder(identifier, type);
    }

    /**
     * Takes over the source's field references, which are then replaced only through the setters.
     */
    public static Builder copyOf (final WebApplicationServerConnector source) {
      return new Builder(source);
    }

    /**
     * Identifier and type must be present, and everything else is optional. A missing key leaves
     * the builder default in place, so an absent requestDomains key restores as the GUI flag set
     * and not as an empty optional.
     */
    public static Builder restore (final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      // Throws the missing-address error whenever no identifier is obtained from the stored value.
      final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
      if (!identifier.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
      }
      // The type is needed before the builder can exist, because newInstance requires both the
      // identifier and the type.
      final PbOptional<WebServerConnectorType> type = WebServerConnectorType.fromString(
          store.getValue(Values.TYPE.getAddress()));
      if (!type.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
      }

      final Builder builder = newInstance(identifier.get(), type.get());

      final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
      if (comment.isPresent()) {
        builder.setComment(comment.get());
      }

      final PbOptional<PbStore> networkStore = store.getStore(Stores.NETWORK.getAddress());
      if (networkStore.isPresent()) {
        builder.setNetwork(WebServerConnectorNetworkOptions.restore(networkStore.get()));
      }

      final PbOptional<PbStore> tls = store.getStore(Stores.TLS.getAddress());
      if (tls.isPresent()) {
        builder.setTls(WebServerConnectorTlsOptions.restore(tls.get(), options));
      }

      // The stored integer goes through TcpPort.fromInt, and only a present result is set, so the
      // default port stays when fromInt yields nothing.
      final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
      if (port.isPresent()) {
        builder.setPort(port.get());
      }

      final PbOptional<Boolean> openPortOnDemand = store.getValueBool(Values.OPEN_PORT_ON_DEMAND.getAddress());
      if (openPortOnDemand.isPresent()) {
        builder.setOpenPortOnDemand(openPortOnDemand.get().booleanValue());
      }

      final PbOptional<PbStore> redirectorStore = store.getStore(Stores.REDIRECTOR.getAddress());
      if (redirectorStore.isPresent()) {
        builder.setRedirector(WebServerRedirectConnectorOptions.restore(redirectorStore.get(), options));
      }

      // The flag text is parsed against all WebApplicationServerRequestDomainFlag values, the same
      // type that store writes with setValue.
      final PbOptional<String> requestDomainsStr = store.getValue(Values.REQUEST_DOMAINS.getAddress());
      if (requestDomainsStr.isPresent()) {
        builder.setRequestDomains(PbFlagSet.parse(
            requestDomainsStr.get(),
            WebApplicationServerRequestDomainFlag.values(),
            WebApplicationServerRequestDomainFlag.class));
      }

      final PbOptional<Boolean> registerConnector = store.getValueBool(Values.REGISTER_CONNECTOR.getAddress());
      if (registerConnector.isPresent()) {
        builder.setRegisterConnector(registerConnector.get().booleanValue());
      }

      final PbOptional<String> registerHint = store.getValue(Values.REGISTER_HINT.getAddress());
      if (registerHint.isPresent()) {
        // Passes the optional itself, which is already known to be present, so the hint is set
        // exactly as read.
        builder.setRegisterHint(registerHint);
      }

      return builder;
    }

    /**
     * Identifier and type have no defaults and are set through the null-checked setters in the
     * first constructor.
     */
    private PbIdentifier identifier;
    /**
     * Defaults to an empty string rather than null, since equals and hashCode call methods on the
     * comment without a null check.
     */
    private String comment = "";
    private WebServerConnectorType type;
    private WebServerConnectorNetworkOptions network = WebServerConnectorNetworkOptions.getDefaultInstance();
    private WebServerConnectorTlsOptions tls = WebServerConnectorTlsOptions.getDefaultInstance();
    private PbDefaultable<TcpPort> port = PbDefaultable.getDefault();
    private boolean openPortOnDemand;
    private PbOptional<WebServerRedirectConnectorOptions> redirector = PbOptional.empty();
    /**
     * New connectors accept the GUI request domains unless the caller sets other flags or an empty
     * optional.
     */
    private PbOptional<PbFlagSet<WebApplicationServerRequestDomainFlag>> requestDomains = PbOptional.of(PbFlagSet.of(
        WebApplicationServerRequestDomainFlag.GUI));
    private PbDefaultable<Boolean> registerConnector = PbDefaultable.<Boolean> getDefault();
    private PbOptional<String> registerHint = PbOptional.<String> empty();

    /**
     * Goes through the setters, so a null identifier or type fails immediately instead of at build
     * time.
     */
    private Builder (final PbIdentifier identifier, final WebServerConnectorType type) {
      this.setIdentifier(identifier);
      this.setType(type);
    }

    /**
     * Used by copyOf and newBuilder to preload every field, including registerConnector and
     * registerHint.
     */
    private Builder (final WebApplicationServerConnector source) {
      PbArguments.checkNotNull(source, "source");

      this.identifier = source.identifier;
      this.comment = source.comment;
      this.type = source.type;
      this.network = source.network;
      this.tls = source.tls;
      this.port = source.port;
      this.openPortOnDemand = source.openPortOnDemand;
      this.redirector = source.redirector;
      this.requestDomains = source.requestDomains;
      this.registerConnector = source.registerConnector;
      this.registerHint = source.registerHint;
    }

    public PbIdentifier getIdentifier () {
      return this.identifier;
    }

    public Builder setIdentifier (final PbIdentifier identifier) {
      PbArguments.checkNotNull(identifier, "identifier");

      this.identifier = identifier;
      return this;
    }

    public String getComment () {
      return this.comment;
    }

    public Builder setComment (final String comment) {
      PbArguments.checkNotNull(comment, "comment");

      this.comment = comment;
      return this;
    }

    public WebServerConnectorType getType () {
      return this.type;
    }

    public Builder setType (final WebServerConnectorType type) {
      PbArguments.checkNotNull(type, "type");

      this.type = type;
      return this;
    }

    public WebServerConnectorNetworkOptions getNetwork () {
      return this.network;
    }

    public Builder setNetwork (final WebServerConnectorNetworkOptions network) {
      PbArguments.checkNotNull(network, "network");

      this.network = network;
      return this;
    }

    public WebServerConnectorTlsOptions getTls () {
      return this.tls;
    }

    public Builder setTls (final WebServerConnectorTlsOptions tls) {
      PbArguments.checkNotNull(tls, "tls");

      this.tls = tls;
      return this;
    }

    public PbDefaultable<TcpPort> getPort () {
      return this.port;
    }

    public Builder setPort (final PbDefaultable<TcpPort> port) {
      PbArguments.checkNotNull(port, "port");

      this.port = port;
      return this;
    }

    /**
     * Wraps the port as an explicit value, which then counts as set even if it equals the type's
     * default.
     */
    public Builder setPort (final TcpPort port) {
      return this.setPort(PbDefaultable.of(port));
    }

    /**
     * Converts through TcpPort.newInstance, so the range checks live there and not in this
     * builder.
     */
    public Builder setPort (final int port) {
      return this.setPort(TcpPort.newInstance(port));
    }

    public boolean isOpenPortOnDemand () {
      return this.openPortOnDemand;
    }

    public Builder setOpenPortOnDemand (final boolean openPortOnDemand) {
      this.openPortOnDemand = openPortOnDemand;
      return this;
    }

    public PbOptional<WebServerRedirectConnectorOptions> getRedirector () {
      return this.redirector;
    }

    public Builder setRedirector (final PbOptional<WebServerRedirectConnectorOptions> redirector) {
      PbArguments.checkNotNull(redirector, "redirector");

      this.redirector = redirector;
      return this;
    }

    public Builder setRedirector (final WebServerRedirectConnectorOptions redirector) {
      return this.setRedirector(PbOptional.of(redirector));
    }

    public PbOptional<PbFlagSet<WebApplicationServerRequestDomainFlag>> getRequestDomains () {
      return this.requestDomains;
    }

    public Builder setRequestDomains (
        final PbOptional<PbFlagSet<WebApplicationServerRequestDomainFlag>> requestDomains) {

      PbArguments.checkNotNull(requestDomains, "requestDomains");

      this.requestDomains = requestDomains;
      return this;
    }

    public Builder setRequestDomains (final PbFlagSet<WebApplicationServerRequestDomainFlag> requestDomains) {
      return this.setRequestDomains(PbOptional.of(requestDomains));
    }

    /**
     * Requires at least one flag, and any further flags are combined with it into one flag set.
     */
    public Builder setRequestDomains (
        final WebApplicationServerRequestDomainFlag requestDomain,
        final WebApplicationServerRequestDomainFlag... requestDomains) {

      return this.setRequestDomains(PbFlagSet.of(requestDomain, requestDomains));
    }

    public PbDefaultable<Boolean> getRegisterConnector () {
      return this.registerConnector;
    }

    public Builder setRegisterConnector (final PbDefaultable<Boolean> registerConnector) {
      PbArguments.checkNotNull(registerConnector, "registerConnector");

      this.registerConnector = registerConnector;
      return this;
    }

    /**
     * The boxed variant wraps the value as explicit, and the primitive overload below goes through
     * it.
     */
    public Builder setRegisterConnector (final Boolean registerConnector) {
      return this.setRegisterConnector(PbDefaultable.of(registerConnector));
    }

    public Builder setRegisterConnector (final boolean registerConnector) {
      return this.setRegisterConnector(Boolean.valueOf(registerConnector));
    }

    public PbOptional<String> getRegisterHint () {
      return this.registerHint;
    }

    public Builder setRegisterHint (final PbOptional<String> registerHint) {
      PbArguments.checkNotNull(registerHint, "registerHint");

      this.registerHint = registerHint;
      return this;
    }

    public Builder setRegisterHint (final String registerHint) {
      return this.setRegisterHint(PbOptional.of(registerHint));
    }

    /**
     * Each call creates a new connector from the current fields, so one builder can produce
     * several instances that differ by later setter calls.
     */
    public WebApplicationServerConnector build () {
      return new WebApplicationServerConnector(this);
    }

    /**
     * Builds a fresh connector on every call, so the stored form always matches what build would
     * return at that moment.
     */
    @Override
    public final PbStore store (final PbStoreOptions options) {
      return this.build().store(options);
    }

    /**
     * Builds a connector on each call, so the result changes whenever a setter changes the
     * builder's state.
     */
    @Override
    public final int hashCode () {
      return this.build().hashCode();
    }

    /**
     * Two builders are equal when the connectors they would build are equal, regardless of how
     * each reached its state.
     */
    @Override
    public final boolean equals (final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      return this.build().equals(other.build());
    }

    /**
     * Prints the stored form of the connector this builder would build, which makes builders and
     * built instances look alike in output.
     */
    @Override
    public final String toString () {
      return this.build().toString();
    }
  }
}
