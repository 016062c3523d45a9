/*
 * Holds immutable proxy settings (activation flag, host, port, proxy type, optional credentials
 * and trusted certificates) and converts them to and from a PbStore and
 * HttpClientDomainProxyOptions. Every instance is made by the nested Builder, which supplies
 * defaults, and the private constructor copies its fields one to one. store and Builder.restore
 * mirror each other over the keys in the Values and Stores enums. Missing or invalid entries leave
 * the builder defaults in place. toOptions and Builder.fromOptions map between the two ProxyType
 * enums by constant name. Equality and the cached hash cover all six settings.
 */
package de.galberex.anfe.anmgr_session_establisher;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.proxy_server.ProxyServerCredentials;
import de.galberex.anfe.proxy_server.ProxyType;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.http.client.HttpClientDomainProxyOptions;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbErrorable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ProxyServerOptions {

  /**
   * Built from an untouched builder, so it is deactivated, has error host and port, uses HTTP, has
   * no credentials and has an empty certificate set.
   */
  private static final ProxyServerOptions DEFAULT_INSTANCE =
      new ProxyServerOptions(Builder.newInstance());

  public static ProxyServerOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static ProxyServerOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  public static ProxyServerOptions fromOptions(final HttpClientDomainProxyOptions httpClientDomainProxyOptions) {
    return Builder.fromOptions(httpClientDomainProxyOptions).build();
  }

  private final boolean proxyServerActivated;
  private final PbErrorable<InAddressOrDomainNameHost> host;
  private final PbErrorable<TcpPort> port;
  private final ProxyType proxyType;
  private final PbOptional<ProxyServerCredentials> credentials;
  private final CryX509CertificateSet trustedCertificates;
  /**
   * Lazily filled by hashCode; 0 means not yet computed, and equals reads it only as a shortcut.
   */
  private int hash;

  private ProxyServerOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.proxyServerActivated = builder.proxyServerActivated;
    this.host = builder.host;
    this.port = builder.port;
    this.proxyType = builder.proxyType;
    this.credentials = builder.credentials;
    this.trustedCertificates = builder.trustedCertificates;
  }

  public boolean isProxyServerActivated() {
    return proxyServerActivated;
  }

  public PbErrorable<InAddressOrDomainNameHost> getHost() {
    return host;
  }

  public PbErrorable<TcpPort> getPort() {
    return port;
  }

  public ProxyType getProxyType() {
    return proxyType;
  }

  public PbOptional<ProxyServerCredentials> getCredentials() {
    return credentials;
  }

  public CryX509CertificateSet getTrustedCertificates() {
    return trustedCertificates;
  }

  /**
   * Writes only what can be restored. An error host or port, absent credentials or an empty
   * certificate set leave their key out, so Builder.restore falls back to the builder defaults for
   * them. The flag is handed only to the credentials' own store call.
   */
  public PbStore store(final boolean includePrivateData) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueBool(Values.PROXY_SERVER_ACTIVATED.getAddress(), proxyServerActivated);
    if (!host.isError()) {
      storeBuilder.setValue(Values.HOST.getAddress(), host.get().toString());
    }
    if (!port.isError()) {
      storeBuilder.setValueInt(Values.PORT.getAddress(), port.get().intValue());
    }
    // ProxyType.toString is the stored form, and Builder.restore reads it back through
    // ProxyType.fromString.
    storeBuilder.setValue(Values.PROXY_TYPE.getAddress(), proxyType.toString());
    if (credentials.isPresent()) {
      storeBuilder.setStore(Stores.CREDENTIALS.getAddress(),
          credentials.get().store(includePrivateData));
    }
    if (!trustedCertificates.isEmpty()) {
      storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(), trustedCertificates.store());
    }
    return storeBuilder.build();
  }

  /**
   * Returns empty when host or port is an error, since the client options need concrete values for
   * both. For example, the default instance gives empty.
   */
  @GwtIncompatible
  public PbOptional<HttpClientDomainProxyOptions> toOptions() {
    if (host.isError() || port.isError()) {
      return PbOptional.empty();
    }
    final HttpClientDomainProxyOptions.Builder builder = HttpClientDomainProxyOptions.Builder.newInstance();
    // The activation flag is passed on here, as fromOptions reads it from the client options.
    builder.setProxyServerActivated(proxyServerActivated)
        .setHost(host.get())
        .setPort(port.get())
        .setTrustedCertificates(trustedCertificates);
    if (credentials.isPresent()) {
      builder.setCredentials(credentials.get().toOptions());
    }
    // Only HTTP and SOCKS are mapped; any other constant leaves the proxy type of the client
    // builder as it was.
    switch (proxyType) {
      case HTTP:
        builder.setProxyType(de.galberex.http.ProxyType.HTTP);
        break;
      case SOCKS:
        builder.setProxyType(de.galberex.http.ProxyType.SOCKS);
        break;
      default:
        break;
    }
    return PbOptional.of(builder.build());
  }

  /**
   * Create a new {@link Builder} with the values of this {@link ProxyServerOptions}.
   *
   * @return the new {@link Builder} instance
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Caches the result in hash. If the combination itself works out to 0, it is computed again on
    // every call, because 0 counts as not cached.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Combines the fields in declaration order with the usual 31 multiplier, so equal instances
      // give equal values as equals requires.
      result = prime * result + Booleans.hashCode(proxyServerActivated);
      result = prime * result + host.hashCode();
      result = prime * result + port.hashCode();
      result = prime * result + proxyType.hashCode();
      result = prime * result + credentials.hashCode();
      result = prime * result + trustedCertificates.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ProxyServerOptions)) {
      return false;
    }
    final ProxyServerOptions other = (ProxyServerOptions) obj;
    // Two cached hashes that differ prove inequality without comparing fields. This check is
    // skipped while either side has not computed its hash yet.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (proxyServerActivated != other.proxyServerActivated) {
      return false;
    }
    if (!host.equals(other.host)) {
      return false;
    }
    if (!port.equals(other.port)) {
      return false;
    }
    if (!proxyType.equals(other.proxyType)) {
      return false;
    }
    if (!credentials.equals(other.credentials)) {
      return false;
    }
    if (!trustedCertificates.equals(other.trustedCertificates)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Passes false to store, so private credential data is not asked for in the text form.
    return store(false).toString();
  }

  /**
   * {@link Builder} for {@link ProxyServerOptions}.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Create a new {@link Builder} with the values of the given {@link ProxyServerOptions}.
     *
     * @param source {@link ProxyServerOptions} to copy
     * @return the new {@link Builder} instance
     */
    public static Builder copyOf(final ProxyServerOptions source) {
      // The new builder shares the source's field values; setters then replace fields without
      // touching the source.
      return new Builder(source);
    }

    /**
     * Creates a new {@link Builder} based on the given {@link PbStore}.
     *
     * @param store the {@link PbStore} to restore
     * @return The {@link Builder} instance
     */
    public static Builder restore(final PbStore store) {
      // Starts from newInstance and overrides only the entries that are present and parse. For
      // example, a store holding just port 8080 gives a deactivated HTTP builder with an error
      // host and port 8080.
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbOptional<Boolean> proxyServerActivated =
          store.getValueBool(Values.PROXY_SERVER_ACTIVATED.getAddress());
      if (proxyServerActivated.isPresent()) {
        builder.setProxyServerActivated(proxyServerActivated.get());
      }

      // The host string is parsed by InAddressOrDomainNameHost.fromString; when it yields nothing,
      // the host stays at its error default.
      final PbOptional<InAddressOrDomainNameHost> host =
          InAddressOrDomainNameHost.fromString(store.getValue(Values.HOST.getAddress()));
      if (host.isPresent()) {
        builder.setHost(host.get());
      }

      // Only a port number that TcpPort.fromInt accepts replaces the error default.
      final PbOptional<TcpPort> port =
          TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
      if (port.isPresent()) {
        builder.setPort(port.get());
      }

      final PbOptional<ProxyType> proxyType = ProxyType.fromString(
          store.getValue(Values.PROXY_TYPE.getAddress()));
      if (proxyType.isPresent()) {
        builder.setProxyType(proxyType.get());
      }

      // Credentials and certificates live in nested stores under the Stores keys, not under scalar
      // values.
      final PbOptional<PbStore> credentialsStore =
          store.getStore(Stores.CREDENTIALS.getAddress());
      if (credentialsStore.isPresent()) {
        builder.setCredentials(ProxyServerCredentials.restore(credentialsStore.get()));
      }

      final PbOptional<PbStore> trustedCertificatesStore =
          store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
      if (trustedCertificatesStore.isPresent()) {
        builder.setTrustedCertificates(CryX509CertificateSet.restore(
            trustedCertificatesStore.get()));
      }
      return builder;
    }

    /**
     * Host and port are wrapped with PbErrorable.ofOptional rather than set directly, so the
     * optional values from the client options carry over into the errorable fields.
     */
    public static Builder fromOptions(final HttpClientDomainProxyOptions options) {
      PbArguments.checkNotNull(options, "options");
      final Builder builder = newInstance();
      builder.setProxyServerActivated(options.isProxyServerActivated())
          .setHost(PbErrorable.ofOptional(options.getHost()))
          .setPort(PbErrorable.ofOptional(options.getPort()))
          .setTrustedCertificates(options.getTrustedCertificates());
      // Mirrors the switch in toOptions. Unmapped client proxy types keep the builder default
      // HTTP.
      switch (options.getProxyType()) {
        case HTTP:
          builder.setProxyType(ProxyType.HTTP);
          break;
        case SOCKS:
          builder.setProxyType(ProxyType.SOCKS);
          break;
        default:
          break;
      }
      if (options.getCredentials().isPresent()) {
        builder.setCredentials(ProxyServerCredentials.fromOptions(options.getCredentials().get()));
      }
      return builder;
    }

    private boolean proxyServerActivated;
    private PbErrorable<InAddressOrDomainNameHost> host;
    private PbErrorable<TcpPort> port;
    private ProxyType proxyType;
    private PbOptional<ProxyServerCredentials> credentials;
    private CryX509CertificateSet trustedCertificates;

    /**
     * proxyServerActivated keeps the Java default false. host and port start as errors, so a
     * builder is usable before they are known, and toOptions stays empty until both are set.
     */
    private Builder() {
      this.host = PbErrorable.error();
      this.port = PbErrorable.error();
      this.proxyType = ProxyType.HTTP;
      this.credentials = PbOptional.empty();
      this.trustedCertificates = CryX509CertificateSet.getEmptyInstance();
    }

    private Builder(final ProxyServerOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.proxyServerActivated = source.proxyServerActivated;
      this.host = source.host;
      this.port = source.port;
      this.proxyType = source.proxyType;
      this.credentials = source.credentials;
      this.trustedCertificates = source.trustedCertificates;
    }

    public boolean isProxyServerActivated() {
      return proxyServerActivated;
    }

    public Builder setProxyServerActivated(final boolean proxyServerActivated) {
      this.proxyServerActivated = proxyServerActivated;
      return this;
    }

    public PbErrorable<InAddressOrDomainNameHost> getHost() {
      return host;
    }

    /**
     * Accepts an error value as well, which returns the host to its unset state; only null is
     * rejected.
     */
    public Builder setHost(final PbErrorable<InAddressOrDomainNameHost> host) {
      PbArguments.checkNotNull(host, "host");
      this.host = host;
      return this;
    }

    /**
     * Wraps the host as a valid errorable.
     */
    public Builder setHost(final InAddressOrDomainNameHost host) {
      return setHost(PbErrorable.of(host));
    }

    public PbErrorable<TcpPort> getPort() {
      return port;
    }

    public Builder setPort(final PbErrorable<TcpPort> port) {
      PbArguments.checkNotNull(port, "port");
      this.port = port;
      return this;
    }

    public Builder setPort(final TcpPort port) {
      return setPort(PbErrorable.of(port));
    }

    /**
     * Converts through TcpPort.newInstance, so whatever range checks that factory applies take
     * effect here.
     */
    public Builder setPort(final int port) {
      return setPort(TcpPort.newInstance(port));
    }

    public ProxyType getProxyType() {
      return proxyType;
    }

    public Builder setProxyType(final ProxyType proxyType) {
      PbArguments.checkNotNull(proxyType, "proxyType");
      this.proxyType = proxyType;
      return this;
    }

    public PbOptional<ProxyServerCredentials> getCredentials() {
      return credentials;
    }

    /**
     * Passing an empty optional clears the credentials.
     */
    public Builder setCredentials(final PbOptional<ProxyServerCredentials> credentials) {
      PbArguments.checkNotNull(credentials, "credentials");
      this.credentials = credentials;
      return this;
    }

    public Builder setCredentials(final ProxyServerCredentials credentials) {
      return setCredentials(PbOptional.of(credentials));
    }

    public CryX509CertificateSet getTrustedCertificates() {
      return trustedCertificates;
    }

    public Builder setTrustedCertificates(
        final CryX509CertificateSet trustedCertificates) {
      PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
      this.trustedCertificates = trustedCertificates;
      return this;
    }

    public Builder setTrustedCertificates(final CryX509Certificate... certificates) {
      // Guava's ImmutableSet.copyOf drops duplicate certificates and rejects null elements. For
      // example, passing the same certificate twice gives a one-element set.
      return setTrustedCertificates(CryX509CertificateSet.copyOf(ImmutableSet.copyOf(certificates)));
    }

    /**
     * Create a new instance of ProxyServerOptions.
     *
     * @return ProxyServerOptions
     */
    public ProxyServerOptions build() {
      // Each call returns a new instance holding the builder's current fields; later setter calls
      // do not affect instances already built.
      return new ProxyServerOptions(this);
    }

    /**
     * Builds an instance first, so the stored form matches that of the built options exactly.
     */
    public PbStore store(final boolean includePrivateData) {
      return build().store(includePrivateData);
    }

    @Override
    public int hashCode() {
      // Builds on every call, so the result follows the builder's current fields and matches the
      // hash of the options it would build.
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
      // Two builders are equal when the options they would build now are equal.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  /**
   * Keys of the scalar entries written by store and read by Builder.restore; renaming a key makes
   * earlier stores unreadable for that entry.
   */
  private enum Values implements PbStoreField {

    PROXY_SERVER_ACTIVATED("proxyServerActivated"),
    HOST("host"),
    PORT("port"),
    PROXY_TYPE("proxyType");

    private final PbStoreAddress address;

    Values(final String key) {
      PbArguments.checkNotNull(key, "address");
      this.address = PbStoreAddress.newInstance(key);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  };

  /**
   * Keys of the nested stores for credentials and trusted certificates, kept apart from the scalar
   * keys in Values.
   */
  private enum Stores implements PbStoreField {

    CREDENTIALS("credentials"),
    TRUSTED_CERTIFICATES("trustedCertificates");

    private final PbStoreAddress address;

    Stores(final String key) {
      PbArguments.checkNotNull(key, "address");
      this.address = PbStoreAddress.newInstance(key);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  };

}
