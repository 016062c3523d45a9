/*
 * Holds the inputs for running an LDAP search as an immutable value: optional connection options,
 * an optional search tuple and optional X.509 stack options. Instances come only from the nested
 * Builder, which can start empty, copy an existing value through newBuilder, or restore one from a
 * PbStore. store writes each present part as a sub-store under a fixed address from the Stores
 * enum, and restore reads the same addresses back. Equality, hashing and toString all follow the
 * three fields, with toString rendering the store form.
 */
package de.galberex.xzwo.ldap.search;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.ldap.connection.LdapConnectionOptions;

public final class LdapExecuteSearchOptions {

  /**
   * Built from an empty builder, so all three fields are empty; every caller of getDefaultInstance
   * shares this one instance.
   */
  private static final LdapExecuteSearchOptions DEFAULT_INSTANCE = new LdapExecuteSearchOptions(Builder.newInstance());

  public static LdapExecuteSearchOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static LdapExecuteSearchOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbOptional<LdapConnectionOptions> ldapConnectionOptions;
  private final PbOptional<LdapSearchTuple> searchTuple;
  private final PbOptional<CryX509StackOptions> cryX509StackOptions;

  /**
   * Lazily cached hash, where 0 means not yet computed; an instance whose real hash is 0
   * recomputes it on every call.
   */
  private int hash;

  private LdapExecuteSearchOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    ldapConnectionOptions = builder.ldapConnectionOptions;
    searchTuple = builder.searchTuple;
    cryX509StackOptions = builder.cryX509StackOptions;
  }

  public PbOptional<LdapConnectionOptions> getLdapConnectionOptions() {
    return ldapConnectionOptions;
  }

  public PbOptional<LdapSearchTuple> getSearchTuple() {
    return searchTuple;
  }

  public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
    return cryX509StackOptions;
  }

  public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Absent parts are left out of the store entirely rather than written as empty entries, and
    // restore relies on that absence to leave the field empty.
    if (ldapConnectionOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.LDAP_CONNECTION_OPTIONS.getAddress(),
          ldapConnectionOptions.get().store(includeDefaults, includePrivateData));
    }
    // The search tuple's store takes no flags, so both flags reach only the connection and X.509
    // parts.
    if (searchTuple.isPresent()) {
      storeBuilder.setStore(Stores.SEARCH_TUPLE.getAddress(), searchTuple.get().store());
    }
    if (cryX509StackOptions.isPresent()) {
      storeBuilder.setStore(
          Stores.CRY_X509_STACK_OPTIONS.getAddress(),
          cryX509StackOptions.get().store(includeDefaults, includePrivateData));
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Standard 31-multiplier fold: with field hashes a, b and c the result is
      // 31*(31*(31+a)+b)+c, i.e. 29791 + 961a + 31b + c.
      result = prime * result + ldapConnectionOptions.hashCode();
      result = prime * result + searchTuple.hashCode();
      result = prime * result + cryX509StackOptions.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LdapExecuteSearchOptions)) {
      return false;
    }
    final LdapExecuteSearchOptions other = (LdapExecuteSearchOptions) obj;
    // Differing hashes prove inequality only when both are already cached; otherwise the check
    // falls through to comparing the fields one by one.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!ldapConnectionOptions.equals(other.ldapConnectionOptions)) {
      return false;
    }
    if (!searchTuple.equals(other.searchTuple)) {
      return false;
    }
    if (!cryX509StackOptions.equals(other.cryX509StackOptions)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Passes false for both flags, so the text holds only what the parts write when neither
    // defaults nor private data are requested.
    return store(false, false).toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * The new builder starts with the same PbOptional references as the source, so building it
     * unchanged gives a value equal to the source.
     */
    public static Builder copyOf(final LdapExecuteSearchOptions source) {
      return new Builder(source);
    }

    /**
     * Each of the three addresses is read independently; a missing address simply leaves that
     * field empty.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();
      final PbOptional<PbStore> ldapConnectionOptionsStore =
          store.getStore(Stores.LDAP_CONNECTION_OPTIONS.getAddress());
      if (ldapConnectionOptionsStore.isPresent()) {
        builder.setLdapConnectionOptions(LdapConnectionOptions.restore(ldapConnectionOptionsStore.get()));
      }
      final PbOptional<PbStore> searchTupleStore = store.getStore(Stores.SEARCH_TUPLE.getAddress());
      if (searchTupleStore.isPresent()) {
        // A PbRestorationException from the search tuple, such as one for a missing base, filter
        // or scope, is caught and the field set to empty. The rest of the options therefore still
        // restore. The connection and X.509 restores have no such guard.
        try {
          builder.setSearchTuple(LdapSearchTuple.restore(searchTupleStore.get()));
        } catch (final PbRestorationException e) {
          builder.setSearchTuple(PbOptional.empty());
        }
      }
      final PbOptional<PbStore> cryX509StackOptionsStore =
          store.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
      if (cryX509StackOptionsStore.isPresent()) {
        builder.setCryX509StackOptions(CryX509StackOptions.restore(cryX509StackOptionsStore.get()));
      }
      return builder;
    }

    private PbOptional<LdapConnectionOptions> ldapConnectionOptions = PbOptional.empty();
    private PbOptional<LdapSearchTuple> searchTuple = PbOptional.empty();
    private PbOptional<CryX509StackOptions> cryX509StackOptions = PbOptional.empty();

    private Builder() {}

    private Builder(final LdapExecuteSearchOptions source) {
      PbArguments.checkNotNull(source, "source");
      ldapConnectionOptions = source.ldapConnectionOptions;
      searchTuple = source.searchTuple;
      cryX509StackOptions = source.cryX509StackOptions;
    }

    public PbOptional<LdapConnectionOptions> getLdapConnectionOptions() {
      return ldapConnectionOptions;
    }

    /**
     * Rejects a null optional; pass PbOptional.empty() to clear the field.
     */
    public Builder setLdapConnectionOptions(final PbOptional<LdapConnectionOptions> ldapConnectionOptions) {
      PbArguments.checkNotNull(ldapConnectionOptions, "ldapConnectionOptions");
      this.ldapConnectionOptions = ldapConnectionOptions;
      return this;
    }

    /**
     * Wraps the value and delegates to the PbOptional setter, keeping the null check in one place.
     */
    public Builder setLdapConnectionOptions(final LdapConnectionOptions ldapConnectionOptions) {
      return setLdapConnectionOptions(PbOptional.of(ldapConnectionOptions));
    }

    public PbOptional<LdapSearchTuple> getSearchTuple() {
      return searchTuple;
    }

    public Builder setSearchTuple(final PbOptional<LdapSearchTuple> searchTuple) {
      PbArguments.checkNotNull(searchTuple, "searchTuple");
      this.searchTuple = searchTuple;
      return this;
    }

    public Builder setSearchTuple(final LdapSearchTuple searchTuple) {
      return setSearchTuple(PbOptional.of(searchTuple));
    }

    public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
      return cryX509StackOptions;
    }

    public Builder setCryX509StackOptions(final PbOptional<CryX509StackOptions> cryX509StackOptions) {
      PbArguments.checkNotNull(cryX509StackOptions, "cryX509StackOptions");
      this.cryX509StackOptions = cryX509StackOptions;
      return this;
    }

    public Builder setCryX509StackOptions(final CryX509StackOptions cryX509StackOptions) {
      return setCryX509StackOptions(PbOptional.of(cryX509StackOptions));
    }

    /**
     * Each call creates a new instance holding the builder's current references; later setter
     * calls replace the builder's fields and leave instances already built untouched.
     */
    public LdapExecuteSearchOptions build() {
      return new LdapExecuteSearchOptions(this);
    }

    /**
     * Builds a throwaway instance on every call; hashCode, equals and toString below do the same,
     * so builder hashes are never cached.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
      return build().store(includeDefaults, includePrivateData);
    }

    @Override
    public int hashCode() {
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
      // Two builders are equal exactly when the values they would build are equal.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Sub-store addresses for the three parts; changing these strings changes the keys written by
   * store, so stores written with the old keys would no longer restore those parts.
   */
  private enum Stores implements PbStoreField {
    LDAP_CONNECTION_OPTIONS("ldapConnectionOptions"), SEARCH_TUPLE("searchTuple"), CRY_X509_STACK_OPTIONS(
        "cryX509StackOptions"),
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
}
