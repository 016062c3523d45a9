/*
 * Wraps one LDAP search result as a response payload that maps to and from a PbStore under a
 * single nested address. The Builder holds the only mutable copy of the field, starting from the
 * default search result, and build hands it to a new value. The value caches its hash on first
 * use, and equals uses two cached hashes as an early exit. The Builder's store, equality, hash and
 * string form all delegate to a freshly built value. The LDAP search handler in this package fills
 * a Builder with setSearchResult and completes the request with its stored form.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.ldap.search.LdapExecuteSearchResult;

/**
 * Immutable response payload wrapping one non-null LdapExecuteSearchResult.
 */
public final class CoreLdapClientExecuteSearchResponseData {


    /**
     * Shared instance carrying the default search result.
     */
    private static final CoreLdapClientExecuteSearchResponseData DEFAULT_INSTANCE = new CoreLdapClientExecuteSearchResponseData(Builder.newInstance());


    private final LdapExecuteSearchResult searchResult;


    /**
     * Lazily cached hash; 0 marks "not computed".
     */
    private int hash;


    public static CoreLdapClientExecuteSearchResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    /**
     * Unlike the request classes, restoring declares no checked exception; a missing entry yields
     * the default result.
     */
    public static CoreLdapClientExecuteSearchResponseData restore(PbStore store) {
        // An empty store gives a new value, not DEFAULT_INSTANCE, though the two are equal because
        // both hold the default search result.
        return Builder.restore(store)
                      .build();
    }


    private CoreLdapClientExecuteSearchResponseData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Only the reference is taken, so later setSearchResult calls on the builder leave this
        // value unchanged.
        this.searchResult = builder.searchResult;
    }


    public LdapExecuteSearchResult getSearchResult() {
        return this.searchResult;
    }


    /**
     * Writes the result under the "searchResult" address, which restore reads back.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The nested store comes from the result's own store method; unlike the request payload,
        // no flags for defaults or private data are passed.
        storeBuilder.setStore(Stores.SEARCH_RESULT.getAddress(), this.searchResult.store());

        return storeBuilder.build();
    }


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            // The hash is 31 plus the result's hash, e.g. 36 for a result hashing to 5; a result
            // hashing to -31 gives 0, which is never cached and is recomputed on each call.
            result = prime * result + this.searchResult.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CoreLdapClientExecuteSearchResponseData)) {
            return false;
        }

        CoreLdapClientExecuteSearchResponseData other = (CoreLdapClientExecuteSearchResponseData) obj;

        // Cached hashes that differ prove inequality without comparing the results.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        // Reached when a hash is uncached or both are equal, and equal hashes do not prove
        // equality, so the results are compared in full.
        if (!this.searchResult.equals(other.searchResult)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The string form is the stored form, so it shows exactly what is sent.
        return store()
                .toString();
    }


    public static final class Builder {


        public static Builder newInstance() {
            return new Builder();
        }


        public static Builder copyOf(CoreLdapClientExecuteSearchResponseData source) {
            return new Builder(source);
        }


        /**
         * Only an absent "searchResult" entry falls back to the default; a present entry is
         * restored by LdapExecuteSearchResult.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            {
                PbOptional<PbStore> nestedStore = store.getStore(Stores.SEARCH_RESULT.getAddress());

                if (nestedStore.isPresent()) {
                    builder.setSearchResult(LdapExecuteSearchResult.restore(nestedStore.get()));
                }
            }

            return builder;
        }


        private LdapExecuteSearchResult searchResult;


        private Builder() {
            this.searchResult = LdapExecuteSearchResult.getDefaultInstance();
        }


        /**
         * The copy shares the source's result reference.
         */
        private Builder(CoreLdapClientExecuteSearchResponseData source) {
            PbArguments.checkNotNull(source, "source");

            this.searchResult = source.searchResult;
        }


        public LdapExecuteSearchResult getSearchResult() {
            return this.searchResult;
        }


        public Builder setSearchResult(LdapExecuteSearchResult searchResult) {
            PbArguments.checkNotNull(searchResult, "searchResult");

            this.searchResult = searchResult;

            return this;
        }


        public CoreLdapClientExecuteSearchResponseData build() {
            // Each call makes a new value whose hash cache starts at 0, so the hash shortcut in
            // equals never applies when two builders are compared.
            return new CoreLdapClientExecuteSearchResponseData(this);
        }


        public final PbStore store() {
            return build()
                    .store();
        }

        /**
         * Builds a snapshot per call, so hashing a builder allocates a new value each time.
         */
        @Override
        public final int hashCode() {
            return build()
                    .hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            return build()
                    .equals(other.build());
        }

        @Override
        public final String toString() {
            return build()
                    .toString();
        }

    }


    /**
     * Wire addresses for the response fields.
     */
    private enum Stores implements PbStoreField {
        /**
         * Renaming this key changes what store writes and restore reads together, so stores
         * written under the old key would restore to the default result.
         */
        SEARCH_RESULT("searchResult");


        private final PbStoreAddress address;


        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
