/*
 * Holds the settings for one ACME service: an optional server URL, a comment, a server certificate
 * set, a built-in-certificates flag, an accounts table and session options, plus an AcmeDefaults
 * profile. Instances are made only through the nested Builder, which starts from fixed defaults,
 * can copy an existing instance, or can be filled from a PbStore by Builder.restore. store()
 * writes each field under an address taken from the private Values and Stores enums. The URL and
 * session fields are written only when they were set explicitly or the store options ask for
 * defaults, and restore reads back whatever is present. Equality and hashing cover every field,
 * with the hash computed once and cached.
 */
package de.galberex.acme;

import de.galberex.acme.account.AcmeAccountServiceOptionsTable;
import de.galberex.acme.session.AcmeSessionOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.iri.Iri;

public final class AcmeServiceOptions implements Storable {

  /**
   * Lets generic restore code rebuild this type from a store; it simply forwards to restore.
   */
  public static final PbRestoreThrowableFactory<AcmeServiceOptions> RESTORE_FACTORY =
      (store, options) -> restore(store, options);

  public static AcmeServiceOptions restore(PbStore store, PbRestoreOptions options)
      throws PbRestorationException {
    return Builder.restore(store, options).build();
  }

  /**
   * Supplies the URL that applies while acmeUrl is still in its default state, as resolved by the
   * given profile; store() uses it to write that URL when defaults are included.
   */
  public static PbOptional<Iri> getAcmeUrlDefault(AcmeDefaults defaults) {
    PbArguments.checkNotNull(defaults, "defaults");
    return defaults.getUrl();
  }

  /**
   * Supplies the session options that apply while session is still in its default state; store()
   * uses it when writing defaults.
   */
  public static AcmeSessionOptions getSessionDefault(AcmeDefaults defaults) {
    PbArguments.checkNotNull(defaults, "defaults");
    return defaults.getSessionOptions();
  }

  /**
   * Chooses which default URL and default session options apply to fields that were never set
   * explicitly.
   */
  private final AcmeDefaults defaults;

  /**
   * Has three states: default (never set), set to a present Iri, and set to an explicitly empty
   * optional, which means no URL at all.
   */
  private final PbDefaultable<PbOptional<Iri>> acmeUrl;
  private final String comment;

  private final CryX509CertificateSet serverCertificates;
  private final boolean builtInServerCertificates;
  private final AcmeAccountServiceOptionsTable accounts;
  private final PbDefaultable<AcmeSessionOptions> session;

  /**
   * Caches the result of hashCode; zero means not yet computed, so an options set whose hash
   * really is zero is recomputed on every call.
   */
  private int hash;

  private AcmeServiceOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    defaults = builder.defaults;
    acmeUrl = builder.acmeUrl;
    comment = builder.comment;
    serverCertificates = builder.serverCertificates;
    builtInServerCertificates = builder.builtInServerCertificates;
    accounts = builder.accounts;
    session = builder.session;
  }

  public AcmeDefaults getDefaults() {
    return defaults;
  }

  public PbDefaultable<PbOptional<Iri>> getAcmeUrl() {
    return acmeUrl;
  }

  public String getComment() {
    return comment;
  }

  public CryX509CertificateSet getServerCertificates() {
    return serverCertificates;
  }

  public boolean isBuiltInServerCertificates() {
    return builtInServerCertificates;
  }

  public AcmeAccountServiceOptionsTable getAccounts() {
    return accounts;
  }

  public PbDefaultable<AcmeSessionOptions> getSession() {
    return session;
  }

  @Override
  public PbStore store(PbStoreOptions options) {
    PbArguments.checkNotNull(options, "options");
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // STANDARD is left out because a fresh builder already starts with it, so restore gives the
    // same value whether or not the entry exists.
    if (defaults != AcmeDefaults.STANDARD) {
      storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
    }
    // The URL is skipped while it is in its default state unless defaults are requested; orDefault
    // then resolves that default through the current profile.
    if (!acmeUrl.isDefault() || options.isIncludeDefaults()) {
      PbOptional<Iri> url = acmeUrl.orDefault(getAcmeUrlDefault(defaults));
      if (url.isPresent()) {
        storeBuilder.setValue(Values.ACME_URL.getAddress(), url.get());
      } else {
        // An explicitly empty URL is written as the empty string. Restore turns "" back into
        // PbOptional.empty(), so the explicit "no URL" state survives a round trip and does not
        // fall back to the default.
        storeBuilder.setValue(Values.ACME_URL.getAddress(), "");
      }
    }
    // The comment is always written, even when it is the empty string.
    storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
    // An empty certificate set is left out; restore then keeps the builder's empty instance, which
    // gives the same result.
    if (!serverCertificates.isEmpty()) {
      storeBuilder.setStore(Stores.SERVER_CERTIFICATES.getAddress(), serverCertificates.store());
    }
    // This flag is always written because the builder defaults it to true; without the entry, a
    // stored false would come back as true.
    storeBuilder.setValueBool(
        Values.BUILT_IN_SERVER_CERTIFICATES.getAddress(), builtInServerCertificates);
    storeBuilder.setStore(Stores.ACCOUNTS.getAddress(), accounts.store(options));
    // This follows the same rule as the URL: the session is written only when set explicitly or
    // when defaults are requested, and in that case the resolved default session is stored.
    if (!session.isDefault() || options.isIncludeDefaults()) {
      storeBuilder.setStore(
          Stores.SESSION.getAddress(), session.orDefault(getSessionDefault(defaults)).store(options));
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The hash is computed only on the first call and then reused. Every field is non-null because
    // the builder's setters check for null.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + defaults.hashCode();
      result = prime * result + acmeUrl.hashCode();
      result = prime * result + comment.hashCode();
      result = prime * result + serverCertificates.hashCode();
      result = prime * result + Booleans.hashCode(builtInServerCertificates);
      result = prime * result + accounts.hashCode();
      result = prime * result + session.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AcmeServiceOptions)) {
      return false;
    }
    AcmeServiceOptions other = (AcmeServiceOptions) obj;
    // This is a cheap early exit used only when both hashes are already cached and they differ;
    // matching hashes still go through the full field comparison.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!defaults.equals(other.defaults)) {
      return false;
    }
    if (!acmeUrl.equals(other.acmeUrl)) {
      return false;
    }
    if (!comment.equals(other.comment)) {
      return false;
    }
    if (!serverCertificates.equals(other.serverCertificates)) {
      return false;
    }
    if (builtInServerCertificates != other.builtInServerCertificates) {
      return false;
    }
    if (!accounts.equals(other.accounts)) {
      return false;
    }
    if (!session.equals(other.session)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text form is the rendered store, built with the options meant for display.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * The new builder starts from the source's field values, including the default or explicit
     * state of the URL and session.
     */
    public static Builder copyOf(AcmeServiceOptions source) {
      return new Builder(source);
    }

    /**
     * Each entry is read on its own, and an entry that is missing leaves the constructor's default
     * for that field. Nested account and session stores receive the same restore options.
     */
    public static Builder restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      PbOptional<AcmeDefaults> defaults =
          AcmeDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
      if (defaults.isPresent()) {
        builder.setDefaults(defaults.get());
      }
      PbOptional<String> acmeUrlStr = store.getValue(Values.ACME_URL.getAddress());
      // A missing entry leaves the URL in its default state, an empty string makes it explicitly
      // absent, and any other text is parsed as an Iri and set explicitly.
      if (acmeUrlStr.isPresent()) {
        if (!acmeUrlStr.get().isEmpty()) {
          builder.setAcmeUrl(Iri.fromString(acmeUrlStr.get()));
        } else {
          builder.setAcmeUrl(PbOptional.empty());
        }
      }
      PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
      if (comment.isPresent()) {
        builder.setComment(comment.get());
      }
      PbOptional<PbStore> serverCertificatesStore = store.getStore(Stores.SERVER_CERTIFICATES.getAddress());
      if (serverCertificatesStore.isPresent()) {
        builder.setServerCertificates(CryX509CertificateSet.restore(serverCertificatesStore.get()));
      }
      PbOptional<Boolean> builtInServerCertificates =
          store.getValueBool(Values.BUILT_IN_SERVER_CERTIFICATES.getAddress());
      if (builtInServerCertificates.isPresent()) {
        builder.setBuiltInServerCertificates(builtInServerCertificates.get());
      }
      PbOptional<PbStore> accountsStore = store.getStore(Stores.ACCOUNTS.getAddress());
      if (accountsStore.isPresent()) {
        builder.setAccounts(AcmeAccountServiceOptionsTable.restore(accountsStore.get(), options));
      }
      PbOptional<PbStore> sessionStore = store.getStore(Stores.SESSION.getAddress());
      if (sessionStore.isPresent()) {
        builder.setSession(AcmeSessionOptions.restore(sessionStore.get(), options));
      }
      return builder;
    }

    private AcmeDefaults defaults;
    private PbDefaultable<PbOptional<Iri>> acmeUrl;
    private String comment;
    private CryX509CertificateSet serverCertificates;
    private boolean builtInServerCertificates;
    private AcmeAccountServiceOptionsTable accounts;
    private PbDefaultable<AcmeSessionOptions> session;

    /**
     * These starting values match what store() leaves out: STANDARD defaults, unset URL and
     * session, an empty certificate set and an empty accounts table.
     */
    private Builder() {
      defaults = AcmeDefaults.STANDARD;
      acmeUrl = PbDefaultable.getDefault();
      comment = "";
      serverCertificates = CryX509CertificateSet.getEmptyInstance();
      builtInServerCertificates = true;
      accounts = AcmeAccountServiceOptionsTable.getEmptyInstance();
      session = PbDefaultable.getDefault();
    }

    private Builder(AcmeServiceOptions source) {
      PbArguments.checkNotNull(source, "source");
      defaults = source.defaults;
      acmeUrl = source.acmeUrl;
      comment = source.comment;
      serverCertificates = source.serverCertificates;
      builtInServerCertificates = source.builtInServerCertificates;
      accounts = source.accounts;
      session = source.session;
    }

    public AcmeDefaults getDefaults() {
      return defaults;
    }

    public Builder setDefaults(AcmeDefaults defaults) {
      PbArguments.checkNotNull(defaults, "defaults");
      this.defaults = defaults;
      return this;
    }

    public PbDefaultable<PbOptional<Iri>> getAcmeUrl() {
      return acmeUrl;
    }

    public Builder setAcmeUrl(PbDefaultable<PbOptional<Iri>> acmeUrl) {
      PbArguments.checkNotNull(acmeUrl, "acmeUrl");
      this.acmeUrl = acmeUrl;
      return this;
    }

    /**
     * Even an empty optional counts as an explicit setting here, unlike the default state.
     */
    public Builder setAcmeUrl(PbOptional<Iri> acmeUrl) {
      return setAcmeUrl(PbDefaultable.of(acmeUrl));
    }

    /**
     * This wraps the Iri as a present optional and marks the URL as explicitly set.
     */
    public Builder setAcmeUrl(Iri acmeUrl) {
      return setAcmeUrl(PbOptional.of(acmeUrl));
    }

    public String getComment() {
      return comment;
    }

    public Builder setComment(String comment) {
      PbArguments.checkNotNull(comment, "comment");
      this.comment = comment;
      return this;
    }

    public CryX509CertificateSet getServerCertificates() {
      return serverCertificates;
    }

    public Builder setServerCertificates(CryX509CertificateSet serverCertificates) {
      PbArguments.checkNotNull(serverCertificates, "serverCertificates");
      this.serverCertificates = serverCertificates;
      return this;
    }

    public boolean isBuiltInServerCertificates() {
      return builtInServerCertificates;
    }

    public Builder setBuiltInServerCertificates(boolean builtInServerCertificates) {
      this.builtInServerCertificates = builtInServerCertificates;
      return this;
    }

    public AcmeAccountServiceOptionsTable getAccounts() {
      return accounts;
    }

    public Builder setAccounts(AcmeAccountServiceOptionsTable accounts) {
      PbArguments.checkNotNull(accounts, "accounts");
      this.accounts = accounts;
      return this;
    }

    public PbDefaultable<AcmeSessionOptions> getSession() {
      return session;
    }

    public Builder setSession(PbDefaultable<AcmeSessionOptions> session) {
      PbArguments.checkNotNull(session, "session");
      this.session = session;
      return this;
    }

    /**
     * This marks the given session options as explicitly set, so store() always writes them.
     */
    public Builder setSession(AcmeSessionOptions session) {
      return setSession(PbDefaultable.of(session));
    }

    public AcmeServiceOptions build() {
      return new AcmeServiceOptions(this);
    }

    /**
     * It builds a new instance on every call; the builder itself keeps no cached hash or store.
     */
    public PbStore store(PbStoreOptions options) {
      return build().store(options);
    }

    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      // Two builders are equal when the options they would build are equal.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * These are addresses for scalar values, while Stores holds addresses for nested stores. The
   * strings are the keys that store() and restore use, so renaming one stops existing stored data
   * from being read under that key.
   */
  private static enum Values implements PbStoreField {
    DEFAULTS("defaults"),
    ACME_URL("acmeUrl"),
    COMMENT("comment"),
    BUILT_IN_SERVER_CERTIFICATES("builtInServerCertificates");

    private final PbStoreAddress address;

    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  private static enum Stores implements PbStoreField {
    SERVER_CERTIFICATES("serverCertificates"),
    ACCOUNTS("accounts"),
    SESSION("session");

    private final PbStoreAddress address;

    Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
