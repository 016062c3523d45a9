/*
 * Holds one proxy configuration as an immutable value, built through the nested Builder and
 * written to and read from a PbStore under the keys of the Values and Stores enums. The builder's
 * setters reassign its own fields, and build hands the builder to the private constructor, which
 * copies those fields once. newBuilder and Builder.restore both return such a builder, so changes
 * and restoring always go through it. The Builder's equals, hashCode and toString build a fresh
 * instance and delegate to it, so builders and options agree on equality and text form.
 */
package de.galberex.anfe.proxy_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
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

  /**
   * Built from an untouched builder, so it carries exactly the builder's field initializers;
   * getDefaultInstance hands out this one shared object on every call.
   */
  private static final ProxyServerOptions DEFAULT_INSTANCE = new ProxyServerOptions(Builder.newInstance());

  public static ProxyServerOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Null checking and the fallback to defaults for missing entries happen in Builder.restore.
   */
  public static ProxyServerOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Field references are copied once here; later setter calls on the builder replace its fields
   * rather than changing these, so a built instance does not follow further builder changes.
   */
  private ProxyServerOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.proxyServerActivated = builder.proxyServerActivated;
    this.host = builder.host;
    this.port = builder.port;
    this.proxyType = builder.proxyType;
    this.credentials = builder.credentials;
    this.trustedCertificates = builder.trustedCertificates;
  }

  private final boolean proxyServerActivated;
  private final PbOptional<InAddressOrDomainNameHost> host;
  private final PbOptional<TcpPort> port;
  private final ProxyType proxyType;
  private final PbOptional<ProxyServerCredentials> credentials;
  private final CryX509CertificateSet trustedCertificates;

  public boolean isProxyServerActivated() {
    return proxyServerActivated;
  }

  public PbOptional<InAddressOrDomainNameHost> getHost() {
    return host;
  }

  public PbOptional<TcpPort> getPort() {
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
   * Host and port are written only when present, and credentials only when set; the certificates
   * are left out when the set is empty. includePrivateData is passed to the credentials only.
   */
  public PbStore store(boolean includePrivateData) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The activation flag is always written, even when false, unlike host and port, which are
    // skipped when empty.
    storeBuilder.setValueBool(Values.PROXY_SERVER_ACTIVATED.getAddress(), proxyServerActivated);
    if (host.isPresent()) {
      // Builder.restore parses this text back with InAddressOrDomainNameHost.fromString, so the
      // host's toString form and that parser must stay compatible for a round trip.
      storeBuilder.setValue(Values.HOST.getAddress(), host.get().toString());
    }
    if (port.isPresent()) {
      // Builder.restore reads this int back through TcpPort.fromInt.
      storeBuilder.setValueInt(Values.PORT.getAddress(), port.get().intValue());
    }
    // The proxy type is always written; Builder.restore matches the stored value against the
    // display names through ProxyType.fromString.
    storeBuilder.setValue(Values.PROXY_TYPE.getAddress(), proxyType);
    if (credentials.isPresent()) {
      storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), credentials.get().store(includePrivateData));
    }
    if (!trustedCertificates.isEmpty()) {
      // A missing key restores as the builder's empty default set, so skipping an empty set loses
      // nothing on a round trip.
      storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(), trustedCertificates.store());
    }
    return storeBuilder.build();
  }

  /**
   * The returned builder starts with all six values of this instance; changing it never alters
   * this object.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Lazily cached hash; 0 means not computed yet, see equals.
   */
  private int hash;

  @Override
  public int hashCode() {
    // The cache is read once into a local, so each call returns one consistent value. If the
    // computed hash is itself 0, it is recomputed on every call, which is slower but still
    // correct.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // The usual multiply-by-31 chain over every field, in the same order that equals compares
      // them, so equal objects always get equal hashes.
      result = prime * result + Booleans.hashCode(proxyServerActivated);
      result = prime * result + host.hashCode();
      result = prime * result + port.hashCode();
      result = prime * result + proxyType.hashCode();
      result = prime * result + credentials.hashCode();
      result = prime * result + trustedCertificates.hashCode();
      // Caching is possible because every field is final and the value cannot change after
      // construction.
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
    // The same six fields used by hashCode are compared here; a field added to one method must be
    // added to the other as well.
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
    // Passing false means the credentials are written without their private data, so the text form
    // can be logged or shown.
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
    public static Builder restore(PbStore store) {
      // Starts from a new builder, so each entry that is absent from the store keeps the default
      // set by the field initializers below.
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      PbOptional<Boolean> proxyServerActivated = store.getValueBool(Values.PROXY_SERVER_ACTIVATED.getAddress());
      if (proxyServerActivated.isPresent()) {
        builder.setProxyServerActivated(proxyServerActivated.get().booleanValue());
      }
      // A host string that does not parse is dropped silently, not reported.
      PbOptional<InAddressOrDomainNameHost> host = InAddressOrDomainNameHost.fromString(store.getValue(Values.HOST.getAddress()));
      if (host.isPresent()) {
        builder.setHost(host.get());
      }
      // A stored integer outside the TcpPort range gives an empty Optional and so no port.
      PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
      if (port.isPresent()) {
        // The PbOptional overload is used here because fromInt already returned an Optional.
        builder.setPort(port);
      }
      // An unknown proxy type string keeps the HTTP default.
      PbOptional<ProxyType> proxyType = ProxyType.fromString(store.getValue(Values.PROXY_TYPE.getAddress()));
      if (proxyType.isPresent()) {
        builder.setProxyType(proxyType.get());
      }
      // Nested credentials are rebuilt by ProxyServerCredentials.restore from their own sub-store
      // under the credentials key.
      PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
      if (credentialsStore.isPresent()) {
        builder.setCredentials(ProxyServerCredentials.restore(credentialsStore.get()));
      }
      PbOptional<PbStore> trustedCertificatesStore = store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
      if (trustedCertificatesStore.isPresent()) {
        builder.setTrustedCertificates(CryX509CertificateSet.restore(trustedCertificatesStore.get()));
      }
      return builder;
    }

    /**
     * Left at the Java default of false, so a new builder describes an inactive proxy.
     */
    private boolean proxyServerActivated;
    private PbOptional<InAddressOrDomainNameHost> host = PbOptional.empty();
    private PbOptional<TcpPort> port = PbOptional.empty();
    private ProxyType proxyType = ProxyType.HTTP;
    private PbOptional<ProxyServerCredentials> credentials = PbOptional.empty();
    private CryX509CertificateSet trustedCertificates = CryX509CertificateSet.getEmptyInstance();

    private Builder() {
    }

    /**
     * Used by copyOf and newBuilder; it copies all six fields, so a builder built straight away
     * equals its source.
     */
    private Builder(ProxyServerOptions source) {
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

    public Builder setProxyServerActivated(boolean proxyServerActivated) {
      this.proxyServerActivated = proxyServerActivated;
      return this;
    }

    public PbOptional<InAddressOrDomainNameHost> getHost() {
      return host;
    }

    /**
     * Passing an empty Optional clears the host; the single-value overload below can only set one.
     */
    public Builder setHost(PbOptional<InAddressOrDomainNameHost> host) {
      PbArguments.checkNotNull(host, "host");
      this.host = host;
      return this;
    }

    public Builder setHost(InAddressOrDomainNameHost host) {
      return setHost(PbOptional.of(host));
    }

    public PbOptional<TcpPort> getPort() {
      return port;
    }

    /**
     * Passing an empty Optional clears the port, matching the host setter.
     */
    public Builder setPort(PbOptional<TcpPort> port) {
      PbArguments.checkNotNull(port, "port");
      this.port = port;
      return this;
    }

    public Builder setPort(TcpPort port) {
      return setPort(PbOptional.of(port));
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
      PbArguments.checkNotNull(proxyType, "proxyType");
      this.proxyType = proxyType;
      return this;
    }

    public PbOptional<ProxyServerCredentials> getCredentials() {
      return credentials;
    }

    /**
     * Passing an empty Optional removes the credentials, so store then writes no credentials
     * sub-store.
     */
    public Builder setCredentials(PbOptional<ProxyServerCredentials> credentials) {
      PbArguments.checkNotNull(credentials, "credentials");
      this.credentials = credentials;
      return this;
    }

    public Builder setCredentials(ProxyServerCredentials credentials) {
      return setCredentials(PbOptional.of(credentials));
    }

    public CryX509CertificateSet getTrustedCertificates() {
      return trustedCertificates;
    }

    public Builder setTrustedCertificates(CryX509CertificateSet trustedCertificates) {
      PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
      this.trustedCertificates = trustedCertificates;
      return this;
    }

    /**
     * Duplicate certificates collapse in the ImmutableSet; no arguments give an empty set.
     */
    public Builder setTrustedCertificates(CryX509Certificate... certificates) {
      return setTrustedCertificates(CryX509CertificateSet.copyOf(ImmutableSet.copyOf(certificates)));
    }

    /**
     * Each call makes a new instance with its own uncomputed hash cache, so repeated builds do not
     * share a cached hash.
     */
    public ProxyServerOptions build() {
      return new ProxyServerOptions(this);
    }

    public PbStore store(boolean includePrivateData) {
      // Builds a temporary options object only to serialize it; the builder itself is not changed.
      return build().store(includePrivateData);
    }

    @Override
    public int hashCode() {
      // Builds a new instance on every call, so the options' hash cache never helps here and each
      // call pays the full computation; this keeps it consistent with equals.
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
      // Matches the options' text form, so private credential data is left out here too.
      return build().toString();
    }

  }

  /**
   * Keys of scalar values; these names form the stored format, so renaming one stops older stores
   * from being read.
   */
  private enum Values implements PbStoreField {

    /**
     * Each constant maps to one key in the stored form; store and Builder.restore must both use
     * the same constant for a field.
     */
    PROXY_SERVER_ACTIVATED("proxyServerActivated"), HOST("host"), PORT("port"), PROXY_TYPE("proxyType");

    private final PbStoreAddress address;

    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      // The PbStoreAddress is created once per constant when the enum class initializes, and is
      // reused by every store and restore call.
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  }

  /**
   * Keys of nested stores; renaming one stops older stores from being read, as with Values.
   */
  private enum Stores implements PbStoreField {

    CREDENTIALS("credentials"), TRUSTED_CERTIFICATES("trustedCertificates");

    private final PbStoreAddress address;

    Stores(String address) {
      // As in Values, each address is built once per constant and shared by all reads and writes
      // of the nested stores.
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  }

}
