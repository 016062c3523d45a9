/*
 * Immutable response payload for the LDAP server lookup that holds one LdapLocateServersDomainList
 * and converts to and from a PbStore under the key defined in Stores. Instances come only from
 * Builder, which starts from an empty domain list; restore puts the stored domain list into a
 * builder when present and otherwise keeps that empty default. store always writes the domain
 * list, so a store made here restores to an equal instance as long as the domain list itself
 * round-trips. hashCode is computed lazily and cached, and equals uses the cache as a quick
 * mismatch test.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.ldap.locate.LdapLocateServersDomainList;

@SuppressWarnings("unused")
public final class CoreLdapClientLocateServersResponseData {

    /**
     * Built from a fresh Builder, so it carries the empty domain list.
     */
    private static final CoreLdapClientLocateServersResponseData DEFAULT_INSTANCE = new CoreLdapClientLocateServersResponseData(Builder.newInstance());

    public static CoreLdapClientLocateServersResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store without the domainList key yields the empty list rather than an error.
     */
    public static CoreLdapClientLocateServersResponseData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Never null: the builder starts from the empty instance and its setter rejects null.
     */
    private final LdapLocateServersDomainList domainList;

    // @formatter:off
    @SuppressWarnings("synthetic-access")
    private CoreLdapClientLocateServersResponseData(final Builder builder) {         PbArguments.checkNotNull(builder, "builder");
        // The builder's reference is taken as is; later builder changes don't reach this instance
        // because the field is final.
        domainList = builder.domainList;
    }                   // @formatter:on

    public LdapLocateServersDomainList getDomainList() {
        return domainList;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Written even when the list is empty, so a restore always finds the key.
        storeBuilder.setStore(Stores.DOMAIN_LIST.getAddress(), domainList.store());
        return storeBuilder.build();
    }

    /**
     * Returns a separate builder seeded with this domain list, so editing it leaves this instance
     * unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // @formatter:off
    private int hash;
    /**
     * A cached value of 0 means not yet computed. Example: a domain list hashing to 5 gives 31 * 1
     * + 5 = 36, which is cached; a result that comes out as 0 is recomputed on every call.
     */
    @SuppressWarnings("boxing")
    @Override public int hashCode() {
        int result = hash;
        if (result == 0) {              final int prime = 31;           result = 1;
            result = prime * result + domainList.hashCode();
            hash = result;
        }
        return result;
    }
                                @Override public boolean equals(final Object obj) {
        if (this == obj)                        { return true; }
        if (!(obj instanceof CoreLdapClientLocateServersResponseData))  { return false; }
        final CoreLdapClientLocateServersResponseData other = (CoreLdapClientLocateServersResponseData)obj;
        // Cached hashes are compared only when both are set; a mismatch proves inequality, while a
        // match still goes on to the field comparison.
        if (hash != 0)  { if (other.hash != 0)          { if (hash != other.hash) { return false; } } }
                            if (!domainList.equals(other.domainList))   { return false; }
        return true;
    }
                                @Override public String toString() {
        // Text form follows the stored form, so it shows exactly what store would send.
        return store().toString();
    }                   // @formatter:on

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CoreLdapClientLocateServersResponseData source) {
            return new Builder(source);
        }

        /**
         * Missing key leaves the builder's empty default; only a present key replaces it.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            final PbOptional<PbStore> domainListStore = store.getStore(Stores.DOMAIN_LIST.getAddress());
            if (domainListStore.isPresent()) {
                // @formatter:off
                @SuppressWarnings("boxing")
                final PbStore value = domainListStore.get();
                builder.setDomainList(LdapLocateServersDomainList.restore(value));
            }                                       // @formatter:on
            return builder;
        }

        /**
         * Starts as the empty instance, so build never sees null.
         */
        private LdapLocateServersDomainList domainList;

        // @formatter:off
        @SuppressWarnings("boxing")
        private Builder() {
            domainList = LdapLocateServersDomainList.getEmptyInstance();
        }
                                                                                        @SuppressWarnings("synthetic-access")
        private Builder(final CoreLdapClientLocateServersResponseData source) {         PbArguments.checkNotNull(source, "source");
            // Shares the source's domain list reference instead of restoring a copy from a store.
            domainList = source.domainList;
        }                                                                               // @formatter:on

        public LdapLocateServersDomainList getDomainList() {
            return domainList;
        }

        public Builder setDomainList(final LdapLocateServersDomainList domainList) {
            // Rejecting null keeps the non-null rule that store, hashCode and equals rely on.
            PbArguments.checkNotNull(domainList, "domainList");

            this.domainList = domainList;
            return this;
        }

        // @formatter:off
        public CoreLdapClientLocateServersResponseData build() {
            // Each call makes a new instance from the current field, so instances built earlier
            // keep their value.
            return new CoreLdapClientLocateServersResponseData(this);
        }
        public final PbStore store() {
            return build().store();
        }
        /**
         * Builds a fresh instance on each call, so nothing is cached and the result follows later
         * setter calls; a builder changed while in a hash set or map key would be lost.
         */
        @Override public final int hashCode() {
            return build().hashCode();
        }
                                                @Override public final boolean equals(final Object obj) {
            if (this == obj)                            { return true; }
            if (!(obj instanceof Builder))          { return false; }
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }
                                                @Override public final String toString() {
            return build().toString();
        }                                               // @formatter:on

    }

    /**
     * Store keys for each field; changing a key string changes the stored layout, so stores
     * written with the old key would no longer restore that field.
     */
    private static enum Stores implements PbStoreField {
        // @formatter:off
        DOMAIN_LIST("domainList");                      private final PbStoreAddress address;

                                                                private Stores(final String address) {          PbArguments.checkNotNull(address, "address");
                                                                    // The address is created once per constant when the
                                                                    // enum initializes and reused by store and restore.
                                                                    this.address = PbStoreAddress.newInstance(address);
                                                                }
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }                   // @formatter:on

    }

}
