/*
 * Holds an immutable set of settings for one trunk group page: flags for trunk activation,
 * visibility and authentication, optional proxy and registrar IRIs, the parts of an
 * address-of-record, and SIP credentials. Instances come only from the nested Builder, either
 * fresh with its defaults, copied from an existing instance by newBuilder, or filled from a
 * PbStore by restore. store writes the same fields back under the addresses named in the Values
 * and Stores enums, so store followed by restore reproduces the settings. The Builder's equals,
 * hashCode and toString build a temporary instance and defer to it.
 */
package de.galberex.anfe.node_wizard.pages;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.sipbn.SipbnScheme;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipbn.SipbnSipIriUser;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;

public class TelstraTrunkGroupPageOptions {
  public static TelstraTrunkGroupPageOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Built from a fresh Builder, so it carries the Builder's field defaults: trunk activated and
   * authentication enabled, both visibility flags off, no proxy, registrar or AOR host, an empty
   * AOR user string and default credentials.
   */
  private static final TelstraTrunkGroupPageOptions DEFAULT_INSTANCE = new TelstraTrunkGroupPageOptions(Builder.newInstance());

  /**
   * Fields missing from the store keep the Builder defaults, so restoring an empty store yields a
   * value equal to the default instance.
   */
  public static TelstraTrunkGroupPageOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final boolean trunkActivated;
  private final boolean visible;
  private final boolean trunkActivatedVisible;

  private final PbOptional<SipsnIri> proxyIri;

  private final PbOptional<SipsnIri> registrarIri;

  private final String aorUserInfo;

  private final PbOptional<SipsnHost> aorHost;

  private final boolean authenticationEnabled;

  private final SipauthCredentials credentials;

  private TelstraTrunkGroupPageOptions(final Builder builder) {
    checkNotNull(builder, "builder");

    this.trunkActivated = builder.trunkActivated;
    this.visible = builder.visible;
    this.trunkActivatedVisible = builder.trunkActivatedVisible;
    this.proxyIri = builder.proxyIri;
    this.registrarIri = builder.registrarIri;
    this.aorUserInfo = builder.aorUserInfo;
    this.aorHost = builder.aorHost;
    this.authenticationEnabled = builder.authenticationEnabled;
    this.credentials = builder.credentials;
  }

  public boolean isTrunkActivated() {
    return this.trunkActivated;
  }

  public PbOptional<SipsnIri> getProxyIri() {
    return this.proxyIri;
  }

  /**
   * Derived on each call rather than stored: a SIP-scheme IRI whose host is aorHost and whose user
   * part is parsed from aorUserInfo. With no host the result is empty even when aorUserInfo is
   * set, since a user alone cannot form an address.
   */
  public PbOptional<SipsnIri> getAorIri() {
    if (this.aorHost.isPresent()) {
      return PbOptional.of(SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, this.aorHost.get())
          .setUser(SipbnSipIriUser.fromString(this.aorUserInfo))
          .encodeToIri());
    } else {
      return PbOptional.empty();
    }
  }

  public PbOptional<SipsnIri> getRegistrarIri() {
    return this.registrarIri;
  }

  public String getAorUserInfo() {
    return this.aorUserInfo;
  }

  public PbOptional<SipsnHost> getAorHost() {
    return this.aorHost;
  }

  public boolean isAuthenticationEnabled() {
    return this.authenticationEnabled;
  }

  public SipauthCredentials getCredentials() {
    return this.credentials;
  }

  public boolean isVisible() {
    return this.visible;
  }

  public boolean isTrunkActivatedVisible() {
    return this.trunkActivatedVisible;
  }

  /**
   * Booleans and the AOR user string are always written; each optional IRI or host is written only
   * when present, so restore later finds nothing under that address and keeps the Builder default.
   * Credentials go in a nested store under their own address rather than as a flat value.
   */
  public PbStore store(final PbStoreOptions storeOptions) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
    storeBuilder.setValueBool(Values.TRUNK_ACTIVATED_VISIBLE.getAddress(), this.trunkActivatedVisible);

    storeBuilder.setValueBool(Values.TRUNK_ACTIVATED.getAddress(), this.trunkActivated);

    if (this.proxyIri.isPresent()) {
      storeBuilder.setValue(Values.PROXY_IRI.getAddress(), this.proxyIri.get().toString());
    }

    if (this.registrarIri.isPresent()) {
      storeBuilder.setValue(Values.REGISTRAR_IRI.getAddress(), this.registrarIri.get());
    }

    storeBuilder.setValue(Values.AOR_USER_INFO.getAddress(), this.aorUserInfo);

    if (this.aorHost.isPresent()) {
      storeBuilder.setValue(Values.AOR_HOST.getAddress(), this.aorHost.get());
    }

    storeBuilder.setValueBool(Values.AUTHENTICATION_ENABLED.getAddress(), this.authenticationEnabled);

    storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), this.credentials.store(storeOptions));

    return storeBuilder.build();
  }

  /**
   * The returned Builder starts with every field of this instance, so changing it and calling
   * build gives a modified copy while this instance stays unchanged.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Caches the hash code; zero means not yet computed. A set that really hashes to zero is
   * recomputed on every call, which gives the same result, only more slowly.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = this.hash;

    if (result == 0) {
      final int prime = 31;
      result = 1;
      // The literals 1231 and 1237 are the values Boolean.hashCode uses, the same ones Guava's
      // Booleans.hashCode returns below, so every boolean field contributes in the same way.
      result = prime * result + (this.visible ? 1231 : 1237);
      result = prime * result + (this.trunkActivatedVisible ? 1231 : 1237);

      result = prime * result + Booleans.hashCode(this.trunkActivated);
      result = prime * result + this.proxyIri.hashCode();
      result = prime * result + this.registrarIri.hashCode();
      result = prime * result + this.aorUserInfo.hashCode();
      result = prime * result + this.aorHost.hashCode();
      result = prime * result + Booleans.hashCode(this.authenticationEnabled);
      result = prime * result + this.credentials.hashCode();

      // Safe to cache only because every field is final and each field value is itself used as
      // immutable here; a mutable field value would leave the cache stale.
      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof TelstraTrunkGroupPageOptions)) {
      return false;
    }

    final TelstraTrunkGroupPageOptions other = (TelstraTrunkGroupPageOptions)obj;
    if (this.visible != other.visible) {
      return false;
    }
    if (this.trunkActivatedVisible != other.trunkActivatedVisible) {
      return false;
    }

    // Shortcut that works only when both hash codes are already cached: different hashes prove the
    // objects differ, while equal or uncomputed hashes fall through to the field-by-field
    // comparison.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (this.trunkActivated != other.trunkActivated) {
      return false;
    }

    if (!this.proxyIri.equals(other.proxyIri)) {
      return false;
    }

    if (!this.registrarIri.equals(other.registrarIri)) {
      return false;
    }

    if (!this.aorUserInfo.equals(other.aorUserInfo)) {
      return false;
    }

    if (!this.aorHost.equals(other.aorHost)) {
      return false;
    }

    if (this.authenticationEnabled != other.authenticationEnabled) {
      return false;
    }

    if (!this.credentials.equals(other.credentials)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Reuses the store representation, so the text shows the same fields and addresses that store
    // writes, formatted with the options meant for display.
    return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final TelstraTrunkGroupPageOptions source) {
      return new Builder(source);
    }

    /**
     * Each field is read and applied only when present, so a store holding only some fields
     * overrides just those and leaves the rest at the defaults. The returned Builder can still be
     * changed before build.
     */
    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");

      final Builder builder = Builder.newInstance();
      final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
      if (visible.isPresent()) {
        builder.setVisible(visible.get());
      }
      final PbOptional<Boolean> trunkActivatedVisible = store.getValueBool(Values.TRUNK_ACTIVATED_VISIBLE.getAddress());
      if (trunkActivatedVisible.isPresent()) {
        builder.setTrunkActivatedVisible(trunkActivatedVisible.get());
      }
      {
        final PbOptional<Boolean> trunkActivated = store.getValueBool(Values.TRUNK_ACTIVATED.getAddress());
        if (trunkActivated.isPresent()) {
          builder.setTrunkActivated(trunkActivated.get());
        }
      }
      {
        // The stored string is parsed back into an IRI; only a present parse result replaces the
        // default empty proxy.
        final PbOptional<SipsnIri> proxyIri = SipsnIri.fromString(store.getValue(Values.PROXY_IRI.getAddress()));
        if (proxyIri.isPresent()) {
          builder.setProxyIri(proxyIri);
        }
      }
      {
        final PbOptional<SipsnIri> registrarIri = SipsnIri.fromString(store.getValue(Values.REGISTRAR_IRI.getAddress()));
        if (registrarIri.isPresent()) {
          builder.setRegistrarIri(registrarIri);
        }
      }
      {
        final PbOptional<String> aorUserInfo = store.getValue(Values.AOR_USER_INFO.getAddress());
        if (aorUserInfo.isPresent()) {
          builder.setAorUserInfo(aorUserInfo.get());
        }
      }
      {
        final PbOptional<SipsnHost> aorHost = SipsnHost.fromString(store.getValue(Values.AOR_HOST.getAddress()));
        if (aorHost.isPresent()) {
          builder.setAorHost(aorHost);
        }
      }
      {
        final PbOptional<Boolean> authenticationEnabled = store.getValueBool(Values.AUTHENTICATION_ENABLED.getAddress());
        if (authenticationEnabled.isPresent()) {
          builder.setAuthenticationEnabled(authenticationEnabled.get());
        }
      }
      {
        final PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
        if (credentialsStore.isPresent()) {
          // The nested store is handed to SipauthCredentials.restore, mirroring the nested store
          // that store writes for credentials.
          builder.setCredentials(SipauthCredentials.restore(credentialsStore.get()));
        }
      }

      return builder;
    }

    /**
     * Defaults used both for new Builders and, through restore, for any field missing from a
     * store.
     */
    private boolean trunkActivated = true;
    private boolean visible = false;
    private boolean trunkActivatedVisible = false;

    private PbOptional<SipsnIri> proxyIri = PbOptional.empty();

    private PbOptional<SipsnIri> registrarIri = PbOptional.empty();

    /**
     * Empty rather than null, so getAorIri, hashCode and equals can call methods on it without a
     * null check.
     */
    private String aorUserInfo = "";

    private PbOptional<SipsnHost> aorHost = PbOptional.empty();

    private boolean authenticationEnabled = true;

    private SipauthCredentials credentials = SipauthCredentials.getDefaultInstance();

    private Builder() {
    }

    /**
     * Copies field references one to one; any new field has to be added here, in the options
     * constructor, in store, restore, hashCode and equals, or it is lost on copy or round trip.
     */
    private Builder(final TelstraTrunkGroupPageOptions source) {
      checkNotNull(source, "source");

      this.trunkActivated = source.trunkActivated;
      this.visible = source.visible;
      this.trunkActivatedVisible = source.trunkActivatedVisible;
      this.proxyIri = source.proxyIri;
      this.registrarIri = source.registrarIri;
      this.aorUserInfo = source.aorUserInfo;
      this.aorHost = source.aorHost;
      this.authenticationEnabled = source.authenticationEnabled;
      this.credentials = source.credentials;
    }

    public boolean isTrunkActivated() {
      return this.trunkActivated;
    }

    public Builder setTrunkActivated(final boolean trunkActivated) {
      checkNotNull(trunkActivated, "trunkActivated");

      this.trunkActivated = trunkActivated;

      return this;
    }

    public PbOptional<SipsnIri> getRegistrarIri() {
      return this.registrarIri;
    }

    public Builder setRegistrarIri(final PbOptional<SipsnIri> registrarIri) {
      checkNotNull(registrarIri, "registrarIri");

      this.registrarIri = registrarIri;

      return this;
    }

    /**
     * Wraps the value in a present optional; to clear the registrar, pass an empty optional to the
     * other overload.
     */
    public Builder setRegistrarIri(final SipsnIri registrarIri) {
      return this.setRegistrarIri(PbOptional.of(registrarIri));
    }

    public PbOptional<SipsnIri> getProxyIri() {
      return this.proxyIri;
    }

    public Builder setProxyIri(final PbOptional<SipsnIri> proxyIri) {
      checkNotNull(proxyIri, "proxyIri");

      this.proxyIri = proxyIri;

      return this;
    }

    /**
     * Wraps the value in a present optional; to clear the proxy, pass an empty optional to the
     * other overload.
     */
    public Builder setProxyIri(final SipsnIri proxyIri) {
      return this.setProxyIri(PbOptional.of(proxyIri));
    }

    public String getAorUserInfo() {
      return this.aorUserInfo;
    }

    public Builder setAorUserInfo(final String aorUserInfo) {
      checkNotNull(aorUserInfo, "aorUserInfo");

      this.aorUserInfo = aorUserInfo;

      return this;
    }

    public PbOptional<SipsnHost> getAorHost() {
      return this.aorHost;
    }

    public Builder setAorHost(final PbOptional<SipsnHost> aorHost) {
      checkNotNull(aorHost, "aorHost");

      this.aorHost = aorHost;

      return this;
    }

    /**
     * Wraps the value in a present optional; an empty optional passed to the other overload
     * removes the host, which also makes getAorIri return empty.
     */
    public Builder setAorHost(final SipsnHost aorHost) {
      return this.setAorHost(PbOptional.of(aorHost));
    }

    public boolean isAuthenticationEnabled() {
      return this.authenticationEnabled;
    }

    public Builder setAuthenticationEnabled(final boolean authenticationEnabled) {
      checkNotNull(authenticationEnabled, "authenticationEnabled");

      this.authenticationEnabled = authenticationEnabled;

      return this;
    }

    public SipauthCredentials getCredentials() {
      return this.credentials;
    }

    public Builder setCredentials(final SipauthCredentials credentials) {
      checkNotNull(credentials, "credentials");

      this.credentials = credentials;

      return this;
    }

    public boolean isVisible() {
      return this.visible;
    }

    public Builder setVisible(final boolean visible) {
      this.visible = visible;
      return this;
    }

    public boolean isTrunkActivatedVisible() {
      return this.trunkActivatedVisible;
    }

    public Builder setTrunkActivatedVisible(final boolean trunkActivatedVisible) {
      this.trunkActivatedVisible = trunkActivatedVisible;
      return this;
    }

    /**
     * Each call creates a new instance from the Builder's current fields, so later setter calls do
     * not affect options already built.
     */
    public TelstraTrunkGroupPageOptions build() {
      return new TelstraTrunkGroupPageOptions(this);
    }

    public PbStore store(final PbStoreOptions storeOptions) {
      return this.build().store(storeOptions);
    }

    @Override
    public int hashCode() {
      // Builds a temporary instance on every call, so the hash follows the Builder's current
      // contents and changes after any setter call.
      return this.build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof TelstraTrunkGroupPageOptions.Builder)) {
        return false;
      }

      final TelstraTrunkGroupPageOptions.Builder other = (TelstraTrunkGroupPageOptions.Builder)obj;

      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }
  }

  /**
   * Each constant names the store address of one plain value. The strings act as keys in stored
   * data: renaming one makes restore miss values already stored under the old name, and that field
   * silently falls back to its default.
   */
  private enum Values implements PbStoreField {
    VISIBLE("visible"),
    TRUNK_ACTIVATED_VISIBLE("trunkActivatedVisible"),
    TRUNK_ACTIVATED("trunkActivated"),
    PROXY_IRI("proxyIri"),
    REGISTRAR_IRI("registrarIri"),
    AOR_HOST("aorHost"),
    AOR_USER_INFO("aorUserInfo"),
    AUTHENTICATION_ENABLED("authenticationEnabled")
    ;

    Values(final String address) {
      checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

    private final PbStoreAddress address;
  }

  /**
   * Addresses of nested stores, kept apart from Values because they are written with setStore and
   * read with getStore, not as plain values.
   */
  private enum Stores implements PbStoreField {
    CREDENTIALS("credentials")
    ;

    Stores(final String address) {
      checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

    private final PbStoreAddress address;
  }
}
