/*
 * An immutable set of LDAP search parameters (connection options, base DN, filter, scope, timeout,
 * result limit, page size, attribute names) that can be saved to and rebuilt from a PbStore key
 * tree. Instances are made only through the nested Builder: you set fields on it, and build()
 * copies them into a new options object. store writes every field under a fixed key, and
 * Builder.restore reads those keys back, keeping the builder default for any key that is missing.
 * Equality, hashing and the text form all work on the field values, and the hash is computed
 * lazily and cached.
 */
package de.galberex.anfe.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringSet;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.auth.X500Name;
import de.galberex.ldap.LdapConnectionOptions;
import de.galberex.ldap.LdapSearchScope;

public final class LdapSearchOptions {

    /**
     * Built once, from a fresh Builder, so it carries every Builder field default, including its
     * unset connection options.
     */
    private static final LdapSearchOptions DEFAULT_INSTANCE = new LdapSearchOptions(Builder.newInstance());

    public static LdapSearchOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through Builder.restore, so keys absent from the store fall back to the Builder
     * defaults instead of failing.
     */
    public static LdapSearchOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Keys for fields saved as nested stores. The strings are the persisted key names, so renaming
     * one stops restore from finding data saved under the old name.
     */
    private enum Stores implements PbStoreField {
        CONNECTION_OPTIONS("connectionOptions"),
        ATTRIBUTE_NAMES("attributeNames");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Keys for fields saved as single values in the store. Like Stores, the key strings must stay
     * stable for saved data to restore.
     */
    private enum Values implements PbStoreField {
        BASE_DN("baseDN"),
        FILTER("filter"),
        SEARCH_SCOPE("searchScope"),
        TIMEOUT_SECONDS("timeoutSeconds"),
        MAX_RESULTS("maxResults"),
        PAGE_SIZE("pageSize");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private final LdapConnectionOptions connectionOptions;
    private final X500Name              baseDN;
    private final String                filter;
    private final LdapSearchScope       searchScope;
    private final PbIntPositive             timeoutSeconds;
    private final PbIntUnsigned                 maxResults;
    private final PbIntUnsigned                 pageSize;
    private final PbStringSet             attributeNames;

    /**
     * Lazily cached result of hashCode, where 0 means not yet computed. A hash that really comes
     * out as 0 is simply recomputed on each call.
     */
    private int                         hash;

    /**
     * Copies the builder's field references, so later setter calls on that builder do not affect
     * this instance.
     */
    private LdapSearchOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.connectionOptions = builder.connectionOptions;
        this.baseDN = builder.baseDN;
        this.filter = builder.filter;
        this.searchScope = builder.searchScope;
        this.timeoutSeconds = builder.timeoutSeconds;
        this.maxResults = builder.maxResults;
        this.pageSize = builder.pageSize;
        this.attributeNames = builder.attributeNames;
    }

    public LdapConnectionOptions getConnectionOptions() {
        return this.connectionOptions;
    }

    public X500Name getBaseDN() {
        return this.baseDN;
    }

    public String getFilter() {
        return this.filter;
    }

    public LdapSearchScope getSearchScope() {
        return this.searchScope;
    }

    public PbIntPositive getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    public PbIntUnsigned getMaxResults() {
        return this.maxResults;
    }

    public PbIntUnsigned getPageSize() {
        return this.pageSize;
    }

    public PbStringSet getAttributeNames() {
        return this.attributeNames;
    }

    /**
     * Writes each field under its key in a new store. The two flags are passed on only to the
     * connection options' own store; every other field is written whatever the flags say.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.CONNECTION_OPTIONS.getAddress(), this.connectionOptions.store(includeDefaults, includePrivateData));
        storeBuilder.setValue(Values.BASE_DN.getAddress(), this.baseDN);
        storeBuilder.setValue(Values.FILTER.getAddress(), this.filter);
        storeBuilder.setValue(Values.SEARCH_SCOPE.getAddress(), this.searchScope);
        // The wrapped counts are unwrapped to plain ints here, and restore wraps them again
        // through fromInt.
        storeBuilder.setValueInt(Values.TIMEOUT_SECONDS.getAddress(), this.timeoutSeconds.intValue());
        storeBuilder.setValueInt(Values.MAX_RESULTS.getAddress(), this.maxResults.intValue());
        storeBuilder.setValueInt(Values.PAGE_SIZE.getAddress(), this.pageSize.intValue());
        storeBuilder.setStore(Stores.ATTRIBUTE_NAMES.getAddress(), this.attributeNames.store());
        return storeBuilder.build();
    }

    /**
     * The copied builder starts from this instance's values, so changing one field and building
     * again leaves the rest as they were.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @SuppressWarnings("null")
    @Override
    public int hashCode() {
        // A racing thread may compute the same value and write it again, which is harmless because
        // the result depends only on final fields.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Standard 31-multiplier hash over all eight fields, in the same order that equals
            // compares them.
            result = prime * result + this.connectionOptions.hashCode();
            result = prime * result + this.baseDN.hashCode();
            result = prime * result + this.filter.hashCode();
            result = prime * result + this.searchScope.hashCode();
            result = prime * result + this.timeoutSeconds.hashCode();
            result = prime * result + this.maxResults.hashCode();
            result = prime * result + this.pageSize.hashCode();
            result = prime * result + this.attributeNames.hashCode();
            this.hash = result;
        }
        return result;
    }

    @SuppressWarnings("null")
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapSearchOptions)) {
            return false;
        }
        final LdapSearchOptions other = (LdapSearchOptions) obj;
        // A quick reject: when both hashes are already cached and they differ, the objects cannot
        // be equal, so the field comparison is skipped.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.connectionOptions.equals(other.connectionOptions)) {
            return false;
        }
        if (!this.baseDN.equals(other.baseDN)) {
            return false;
        }
        if (!this.filter.equals(other.filter)) {
            return false;
        }
        if (!this.searchScope.equals(other.searchScope)) {
            return false;
        }
        if (!this.timeoutSeconds.equals(other.timeoutSeconds)) {
            return false;
        }
        if (!this.maxResults.equals(other.maxResults)) {
            return false;
        }
        if (!this.pageSize.equals(other.pageSize)) {
            return false;
        }
        if (!this.attributeNames.equals(other.attributeNames)) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("null")
    @Override
    public String toString() {
        // Passes false for both flags, so the text shows whatever the store produces when defaults
        // and private data are not requested.
        return store(false, false).toString();
    }

    /**
     * A mutable, chainable builder. Every object setter rejects null, and the fields start at the
     * defaults listed below until they are set.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final LdapSearchOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from a new builder and replaces a default only when the matching key is present
         * and converts to a value. A missing or unconvertible entry keeps the default rather than
         * raising an error.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Nested stores come back as optionals, so a store without connection options leaves
            // that field unset on the builder.
            final PbOptional<PbStore> connectionOptionsStore = store.getStore(Stores.CONNECTION_OPTIONS.getAddress());
            if (connectionOptionsStore.isPresent()) {
                builder.setConnectionOptions(LdapConnectionOptions.restore(connectionOptionsStore.get()));
            }
            // The raw value is passed to X500Name.fromString, and only a present parse result
            // replaces the empty base DN.
            final PbOptional<X500Name> baseDN = X500Name.fromString(store.getValue(Values.BASE_DN.getAddress()));
            if (baseDN.isPresent()) {
                builder.setBaseDN(baseDN.get());
            }
            final PbOptional<String> filter = store.getValue(Values.FILTER.getAddress());
            if (filter.isPresent()) {
                builder.setFilter(filter.get());
            }
            // The scope is read as text and mapped back through LdapSearchScope.fromString,
            // matching how store writes the scope value.
            final PbOptional<LdapSearchScope> searchScope = LdapSearchScope.fromString(store.getValue(Values.SEARCH_SCOPE.getAddress()));
            if (searchScope.isPresent()) {
                builder.setSearchScope(searchScope.get());
            }
            // The int is rewrapped through PbIntPositive.fromInt, and only a present result
            // replaces the default. The two count fields below use PbIntUnsigned in the same way.
            final PbOptional<PbIntPositive> timeoutSeconds = PbIntPositive.fromInt(store.getValueInt(Values.TIMEOUT_SECONDS.getAddress()));
            if (timeoutSeconds.isPresent()) {
                builder.setTimeoutSeconds(timeoutSeconds.get());
            }
            final PbOptional<PbIntUnsigned> maxResults = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_RESULTS.getAddress()));
            if (maxResults.isPresent()) {
                builder.setMaxResults(maxResults.get());
            }
            final PbOptional<PbIntUnsigned> pageSize = PbIntUnsigned.fromInt(store.getValueInt(Values.PAGE_SIZE.getAddress()));
            if (pageSize.isPresent()) {
                builder.setPageSize(pageSize.get());
            }
            final PbOptional<PbStore> attributeNamesStore = store.getStore(Stores.ATTRIBUTE_NAMES.getAddress());
            if (attributeNamesStore.isPresent()) {
                builder.setAttributeNames(PbStringSet.restore(attributeNamesStore.get()));
            }
            return builder;
        }

        /**
         * Has no initializer, unlike every other field here, so it stays unset until
         * setConnectionOptions or a restored store supplies a value.
         */
        private LdapConnectionOptions connectionOptions;
        /**
         * Defaults: empty base DN, empty filter, one-level scope, timeout of 1 second, 0 for both
         * maxResults and pageSize, and no attribute names.
         */
        private X500Name              baseDN         = X500Name.getEmptyInstance();
        private String                filter         = "";
        private LdapSearchScope       searchScope    = LdapSearchScope.ONE_LEVEL;
        private PbIntPositive             timeoutSeconds = PbIntPositive.valueOf(1);
        private PbIntUnsigned                 maxResults     = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned                 pageSize       = PbIntUnsigned.valueOf(0);
        private PbStringSet             attributeNames = PbStringSet.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes the source's field references directly, so a builder made by copyOf reproduces the
         * source exactly until a setter is called.
         */
        private Builder(final LdapSearchOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.connectionOptions = source.connectionOptions;
            this.baseDN = source.baseDN;
            this.filter = source.filter;
            this.searchScope = source.searchScope;
            this.timeoutSeconds = source.timeoutSeconds;
            this.maxResults = source.maxResults;
            this.pageSize = source.pageSize;
            this.attributeNames = source.attributeNames;
        }

        public LdapConnectionOptions getConnectionOptions() {
            return this.connectionOptions;
        }

        public Builder setConnectionOptions(final LdapConnectionOptions connectionOptions) {
            PbArguments.checkNotNull(connectionOptions, "connectionOptions");
            this.connectionOptions = connectionOptions;
            return this;
        }

        public X500Name getBaseDN() {
            return this.baseDN;
        }

        public Builder setBaseDN(final X500Name baseDN) {
            PbArguments.checkNotNull(baseDN, "baseDN");
            this.baseDN = baseDN;
            return this;
        }

        public String getFilter() {
            return this.filter;
        }

        public Builder setFilter(final String filter) {
            PbArguments.checkNotNull(filter, "filter");
            this.filter = filter;
            return this;
        }

        public LdapSearchScope getSearchScope() {
            return this.searchScope;
        }

        public Builder setSearchScope(final LdapSearchScope searchScope) {
            PbArguments.checkNotNull(searchScope, "searchScope");
            this.searchScope = searchScope;
            return this;
        }

        public PbIntPositive getTimeoutSeconds() {
            return this.timeoutSeconds;
        }

        public Builder setTimeoutSeconds(final PbIntPositive timeoutSeconds) {
            PbArguments.checkNotNull(timeoutSeconds, "timeoutSeconds");
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }

        /**
         * A convenience overload. PbIntPositive.valueOf decides what to do with an int that is not
         * positive.
         */
        public Builder setTimeoutSeconds(final int timeoutSeconds) {
            return setTimeoutSeconds(PbIntPositive.valueOf(timeoutSeconds));
        }

        public PbIntUnsigned getMaxResults() {
            return this.maxResults;
        }

        public Builder setMaxResults(final PbIntUnsigned maxResults) {
            PbArguments.checkNotNull(maxResults, "maxResults");
            this.maxResults = maxResults;
            return this;
        }

        /**
         * Wraps the int through PbIntUnsigned.valueOf, which handles any range checking.
         * setPageSize(int) below works the same way.
         */
        public Builder setMaxResults(final int maxResults) {
            return setMaxResults(PbIntUnsigned.valueOf(maxResults));
        }

        public PbIntUnsigned getPageSize() {
            return this.pageSize;
        }

        public Builder setPageSize(final PbIntUnsigned pageSize) {
            PbArguments.checkNotNull(pageSize, "pageSize");
            this.pageSize = pageSize;
            return this;
        }

        public Builder setPageSize(final int pageSize) {
            return setPageSize(PbIntUnsigned.valueOf(pageSize));
        }

        public PbStringSet getAttributeNames() {
            return this.attributeNames;
        }

        public Builder setAttributeNames(final PbStringSet attributeNames) {
            PbArguments.checkNotNull(attributeNames, "attributeNames");
            this.attributeNames = attributeNames;
            return this;
        }

        /**
         * Each call creates a separate immutable instance, and later changes to this builder do
         * not affect instances already built.
         */
        public LdapSearchOptions build() {
            return new LdapSearchOptions(this);
        }

        /**
         * Builds a temporary instance and delegates to it, so the builder and the built options
         * produce identical stores.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        @Override
        public int hashCode() {
            // Builds a new instance on every call, so the hash cache inside LdapSearchOptions
            // gives no saving here. The result follows the builder's current field values.
            return build().hashCode();
        }

        @SuppressWarnings("null")
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when the options they would build are equal, which means
            // comparing builders costs two builds.
            return build().equals(other.build());
        }

        @SuppressWarnings("null")
        @Override
        public String toString() {
            // Gives the same text as the options this builder would currently build.
            return build().toString();
        }

    }

}
