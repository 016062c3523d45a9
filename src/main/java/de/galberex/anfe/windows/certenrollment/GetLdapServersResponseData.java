/*
 * Holds an immutable list of LDAP server domain names and converts it to and from a PbStore, where
 * the list sits as a nested store under the key "ldapServers". The Builder starts from an empty
 * list, restore fills it from a store, and build freezes it into an instance, while store writes
 * it back out. Equality and hashing depend only on the list. The Builder's equals, hashCode and
 * toString each build a fresh instance and delegate to it, so two Builders holding equal lists
 * compare equal.
 */
package de.galberex.anfe.windows.certenrollment;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;

public final class GetLdapServersResponseData {
  public static GetLdapServersResponseData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static GetLdapServersResponseData restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Built from a fresh Builder, so the default instance carries the empty list set in the Builder
   * constructor.
   */
  private static final GetLdapServersResponseData DEFAULT_INSTANCE = new GetLdapServersResponseData(Builder.newInstance());

  private final IdnaDomainNameList ldapServers;

  private GetLdapServersResponseData(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.ldapServers = builder.ldapServers;
  }

  public IdnaDomainNameList getLdapServers() {
    return this.ldapServers;
  }

  /**
   * The list is nested as a sub-store rather than a flat value, which is why restore reads it back
   * with getStore.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore(Stores.LDAP_SERVERS.getAddress(), this.ldapServers.store());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // With one field this is 31 * 1 + the list's hash, so a list hashing to 5 gives 36.
    final int prime = 31;
    int result = 1;
    result = prime * result + this.ldapServers.hashCode();
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof GetLdapServersResponseData)) {
      return false;
    }
    final GetLdapServersResponseData other = (GetLdapServersResponseData) obj;
    if (!this.ldapServers.equals(other.ldapServers)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Renders the stored form, so the text matches what store() produces.
    return store().toString();
  }

  public final static class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final GetLdapServersResponseData source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();
      // A missing "ldapServers" entry is not an error: the builder keeps its empty list, so
      // restoring an empty store gives a value equal to the default instance.
      final PbOptional<PbStore> ldapServersStore = store.getStore(Stores.LDAP_SERVERS.getAddress());
      if (ldapServersStore.isPresent()) {
        builder.setLdapServers(IdnaDomainNameList.restore(ldapServersStore.get()));
      }
      return builder;
    }

    private IdnaDomainNameList ldapServers;

    private Builder() {
      this.ldapServers = IdnaDomainNameList.getEmptyInstance();
    }

    private Builder(final GetLdapServersResponseData source) {
      PbArguments.checkNotNull(source, "source");
      // Takes over the source's list reference as is.
      this.ldapServers = source.ldapServers;
    }

    public IdnaDomainNameList getLdapServers() {
      return this.ldapServers;
    }

    public Builder setLdapServers(final IdnaDomainNameList ldapServers) {
      PbArguments.checkNotNull(ldapServers, "ldapServers");
      this.ldapServers = ldapServers;
      return this;
    }

    public GetLdapServersResponseData build() {
      return new GetLdapServersResponseData(this);
    }

    public final PbStore store() {
      return build().store();
    }

    @Override
    public final int hashCode() {
      // Builds a new instance on every call, so the hash follows the builder's current list and
      // changes after setLdapServers.
      return build().hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public final String toString() {
      return build().toString();
    }
  }

  private enum Stores implements PbStoreField {
    /**
     * The string is the store key shared by store and restore, so both sides must agree on it.
     */
    LDAP_SERVERS("ldapServers");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
