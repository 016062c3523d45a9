package de.galberex.anfe.proxy_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Immutable proxy settings: activation flag, host, port, type, optional credentials and trusted
 * certificates. Defaults are inactive, no host, no port, HTTP, no credentials and an empty
 * certificate set.
 */
public final class ProxyServerOptions {

  private static final ProxyServerOptions DEFAULT_INSTANCE = new ProxyServerOptions(Builder.newInstance());

  public static ProxyServerOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static ProxyServerOptions restore(Store store) {
    return Builder.restore(store).build();
  }

  private ProxyServerOptions(Builder builder) {
    Arguments.checkNotNull(builder, "builder");
    this.proxyServerActivated = builder.proxyServerActivated;
    this.host = builder.host;
    this.port = builder.port;
    this.proxyType = builder.proxyType;
    this.credentials = builder.credentials;
    this.trustedCertificates = builder.trustedCertificates;
  }

  private final boolean proxyServerActivated;
  private final Optional<InAddressOrDomainNameHost> host;
  private final Optional<TcpPort> port;
  private final ProxyType proxyType;
  private final Optional<ProxyServerCredentials> credentials;
  private final CryX509CertificateSet trustedCertificates;

  public boolean isProxyServerActivated() {
    return proxyServerActivated;
  }

  public Optional<InAddressOrDomainNameHost> getHost() {
    return host;
  }

  public Optional<TcpPort> getPort() {
    return port;
  }

  public ProxyType getProxyType() {
    return proxyType;
  }

  public Optional<ProxyServerCredentials> getCredentials() {
    return credentials;
  }

  public CryX509CertificateSet getTrustedCertificates() {
    return trustedCertificates;
  }

  /**
   * Host and port are written only when present, and credentials only when set; the certificates
   * are left out when the set is empty. includePrivateData is passed to the credentials only.
   */
  public Store store(boolean includePrivateData) {
    Store.Builder storeBuilder = Store.Builder.newInstance();
    storeBuilder.setValueBool(Values.PROXY_SERVER_ACTIVATED.getAddress(), proxyServerActivated);
    if (host.isPresent()) {
      storeBuilder.setValue(Values.HOST.getAddress(), host.get().toString());
    }
    if (port.isPresent()) {
      storeBuilder.setValueInt(Values.PORT.getAddress(), port.get().intValue());
    }
    storeBuilder.setValue(Values.PROXY_TYPE.getAddress(), proxyType);
    if (credentials.isPresent()) {
      storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), credentials.get().store(includePrivateData));
    }
    if (!trustedCertificates.isEmpty()) {
      storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(), trustedCertificates.store());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Lazily cached hash; 0 means not computed yet, see equals.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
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
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ProxyServerOptions)) {
      return false;
    }
    ProxyServerOptions other = (ProxyServerOptions) obj;
    // Differing cached hashes prove inequality early; the shortcut is skipped while either hash is
    // still 0.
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
    return store(false).toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(ProxyServerOptions source) {
      return new Builder(source);
    }

    /**
     * Missing or unparsable entries leave the builder defaults in place, so a store with nothing
     * in it restores getDefaultInstance values.
     */
    public static Builder restore(Store store) {
      Arguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      Optional<Boolean> proxyServerActivated = store.getValueBool(Values.PROXY_SERVER_ACTIVATED.getAddress());
      if (proxyServerActivated.isPresent()) {
        builder.setProxyServerActivated(proxyServerActivated.get().booleanValue());
      }
      // A host string that does not parse is dropped silently, not reported.
      Optional<InAddressOrDomainNameHost> host = InAddressOrDomainNameHost.fromString(store.getValue(Values.HOST.getAddress()));
      if (host.isPresent()) {
        builder.setHost(host.get());
      }
      // A stored integer outside the TcpPort range gives an empty Optional and so no port.
      Optional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
      if (port.isPresent()) {
        builder.setPort(port);
      }
      // An unknown proxy type string keeps the HTTP default.
      Optional<ProxyType> proxyType = ProxyType.fromString(store.getValue(Values.PROXY_TYPE.getAddress()));
      if (proxyType.isPresent()) {
        builder.setProxyType(proxyType.get());
      }
      Optional<Store> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
      if (credentialsStore.isPresent()) {
        builder.setCredentials(ProxyServerCredentials.restore(credentialsStore.get()));
      }
      Optional<Store> trustedCertificatesStore = store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
      if (trustedCertificatesStore.isPresent()) {
        builder.setTrustedCertificates(CryX509CertificateSet.restore(trustedCertificatesStore.get()));
      }
      return builder;
    }

    private boolean proxyServerActivated;
    private Optional<InAddressOrDomainNameHost> host = Optional.empty();
    private Optional<TcpPort> port = Optional.empty();
    private ProxyType proxyType = ProxyType.HTTP;
    private Optional<ProxyServerCredentials> credentials = Optional.empty();
    private CryX509CertificateSet trustedCertificates = CryX509CertificateSet.getEmptyInstance();

    private Builder() {
    }

    private Builder(ProxyServerOptions source) {
      Arguments.checkNotNull(source, "source");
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

    public Builder setProxyServerActivated(boolean proxyServerActivated) {
      this.proxyServerActivated = proxyServerActivated;
      return this;
    }

    public Optional<InAddressOrDomainNameHost> getHost() {
      return host;
    }

    public Builder setHost(Optional<InAddressOrDomainNameHost> host) {
      Arguments.checkNotNull(host, "host");
      this.host = host;
      return this;
    }

    public Builder setHost(InAddressOrDomainNameHost host) {
      return setHost(Optional.of(host));
    }

    public Optional<TcpPort> getPort() {
      return port;
    }

    public Builder setPort(Optional<TcpPort> port) {
      Arguments.checkNotNull(port, "port");
      this.port = port;
      return this;
    }

    public Builder setPort(TcpPort port) {
      return setPort(Optional.of(port));
    }

    /**
     * The int is validated by TcpPort.newInstance, not by this builder.
     */
    public Builder setPort(int port) {
      return setPort(TcpPort.newInstance(port));
    }

    public ProxyType getProxyType() {
      return proxyType;
    }

    public Builder setProxyType(ProxyType proxyType) {
      Arguments.checkNotNull(proxyType, "proxyType");
      this.proxyType = proxyType;
      return this;
    }

    public Optional<ProxyServerCredentials> getCredentials() {
      return credentials;
    }

    public Builder setCredentials(Optional<ProxyServerCredentials> credentials) {
      Arguments.checkNotNull(credentials, "credentials");
      this.credentials = credentials;
      return this;
    }

    public Builder setCredentials(ProxyServerCredentials credentials) {
      return setCredentials(Optional.of(credentials));
    }

    public CryX509CertificateSet getTrustedCertificates() {
      return trustedCertificates;
    }

    public Builder setTrustedCertificates(CryX509CertificateSet trustedCertificates) {
      Arguments.checkNotNull(trustedCertificates, "trustedCertificates");
      this.trustedCertificates = trustedCertificates;
      return this;
    }

    /**
     * Duplicate certificates collapse in the ImmutableSet; no arguments give an empty set.
     */
    public Builder setTrustedCertificates(CryX509Certificate... certificates) {
      return setTrustedCertificates(CryX509CertificateSet.copyOf(ImmutableSet.copyOf(certificates)));
    }

    public ProxyServerOptions build() {
      return new ProxyServerOptions(this);
    }

    public Store store(boolean includePrivateData) {
      return build().store(includePrivateData);
    }

    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Builders compare through their built values, so equal settings mean equal builders.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  /**
   * Keys of scalar values; these names form the stored format, so renaming one stops older stores
   * from being read.
   */
  private enum Values implements StoreField {

    PROXY_SERVER_ACTIVATED("proxyServerActivated"), HOST("host"), PORT("port"), PROXY_TYPE("proxyType");

    private final StoreAddress address;

    Values(String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return address;
    }

  }

  /**
   * Keys of nested stores; renaming one stops older stores from being read, as with Values.
   */
  private enum Stores implements StoreField {

    CREDENTIALS("credentials"), TRUSTED_CERTIFICATES("trustedCertificates");

    private final StoreAddress address;

    Stores(String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return address;
    }

  }

}
