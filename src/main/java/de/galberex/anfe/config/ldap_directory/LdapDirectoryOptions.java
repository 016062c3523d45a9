/*
 * Holds an immutable set of LDAP directory settings, four optional record names plus a store of
 * entries it does not recognise, and converts them to and from a PbStore and to and from
 * UsrldapOptions. Instances come only from Builder: restore parses a store into a builder,
 * fromXzwo copies UsrldapOptions into one, and build snapshots the builder's fields into a new
 * object. store writes each present name at its Values address and then merges the unknown
 * entries, and restore reads those same addresses. The UsrldapOptions conversion leaves out
 * xzwoUsrDirectoryName, so fromXzwo takes it as a separate argument.
 */
package de.galberex.anfe.config.ldap_directory;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usrldap.UsrldapOptions;

/**
 * LDAP Directory configuration options: the LDAP client connection the directory queries through
 * and the rewrite domains applied to the query and to the result.
 *
 * @see UsrldapOptions
 */
public final class LdapDirectoryOptions {

    /**
     * Built from an untouched builder, so all four names are empty and the unknown options are the
     * empty store; the same instance is returned to every caller.
     */
    private static final LdapDirectoryOptions DEFAULT_INSTANCE = new LdapDirectoryOptions(Builder.newInstance());

    public static LdapDirectoryOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so a null store fails its argument check and entries that fail
     * to parse stay empty.
     */
    public static LdapDirectoryOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates the options for the given xzwo options; xzwoUsrDirectoryName is not part of the xzwo
     * options and is passed separately.
     */
    public static LdapDirectoryOptions fromXzwo(final UsrldapOptions xzwoOptions,
            final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
        // The connection name, both rewrite names and the unknown options come from xzwoOptions;
        // only the directory name comes from the second argument.
        return Builder.fromXzwo(xzwoOptions, xzwoUsrDirectoryName).build();
    }

    /**
     * Every field is final and taken from the builder in the constructor, so an instance never
     * changes; only the cached hash below is written afterwards.
     */
    private final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName;
    private final PbOptional<CsObjectRecordName> ldapClientConnectionName;
    private final PbOptional<CsObjectRecordName> ldapRewriteTableQuery;
    private final PbOptional<CsObjectRecordName> ldapRewriteTableResult;
    private final PbStore unknownOptions;

    /**
     * Cached hash code, computed lazily; zero means "not yet computed".
     */
    private int hash;

    /**
     * Copies the builder's current references, so setter calls made on the builder after build do
     * not reach this instance and one builder can produce several instances.
     */
    private LdapDirectoryOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.xzwoUsrDirectoryName = builder.xzwoUsrDirectoryName;
        this.ldapClientConnectionName = builder.ldapClientConnectionName;
        this.ldapRewriteTableQuery = builder.ldapRewriteTableQuery;
        this.ldapRewriteTableResult = builder.ldapRewriteTableResult;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * The name of the xzwo user directory that refers to this directory, if any.
     */
    public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
        return this.xzwoUsrDirectoryName;
    }

    public PbOptional<CsObjectRecordName> getLdapClientConnectionName() {
        return this.ldapClientConnectionName;
    }

    public PbOptional<CsObjectRecordName> getLdapRewriteTableQuery() {
        return this.ldapRewriteTableQuery;
    }

    public PbOptional<CsObjectRecordName> getLdapRewriteTableResult() {
        return this.ldapRewriteTableResult;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Names are written only when present; with includeDefaults false, a defaultable setting is
     * written only if it was set. Unknown options are merged last.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An empty name writes nothing, so its address is absent from the result and restore reads
        // it back as empty.
        if (this.xzwoUsrDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress(), this.xzwoUsrDirectoryName.get());
        }
        if (this.ldapClientConnectionName.isPresent()) {
            storeBuilder.setValue(Values.LDAP_CLIENT_CONNECTION_NAME.getAddress(), this.ldapClientConnectionName.get());
        }
        if (this.ldapRewriteTableQuery.isPresent()) {
            storeBuilder.setValue(Values.LDAP_REWRITE_TABLE_QUERY.getAddress(), this.ldapRewriteTableQuery.get());
        }
        if (this.ldapRewriteTableResult.isPresent()) {
            storeBuilder.setValue(Values.LDAP_REWRITE_TABLE_RESULT.getAddress(), this.ldapRewriteTableResult.get());
        }

        // Unknown entries taken in by restore never share an address with the four names, because
        // restore deletes those addresses before keeping the rest.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * The returned builder does not contain xzwoUsrDirectoryName.
     */
    public UsrldapOptions.Builder toXzwoBuilder() {
        // Names differ between the two types: ldapClientConnectionName becomes the LDAP connection
        // name and the two rewrite table names become the rewrite domain query and result names;
        // fromXzwo maps them back.
        return UsrldapOptions.Builder.newInstance()
                .setLdapConnectionName(this.ldapClientConnectionName)
                .setLdapRewriteDomainQueryName(this.ldapRewriteTableQuery)
                .setLdapRewriteDomainResultName(this.ldapRewriteTableResult)
                .setUnknownOptions(this.unknownOptions);
    }

    public UsrldapOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * The copy starts with this instance's values; setters on it change only the builder, never
     * this object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A stored 0 means not yet computed; if the fields really combine to 0, the sum is redone
        // on every call with the same result.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // For field hashes h1 to h5 the result is 31^5 + 31^4·h1 + 31^3·h2 + 31^2·h3 + 31·h4 +
            // h5 in wrapping int arithmetic; h1 = 2 and the rest 0 give 28629151 + 1847042 =
            // 30476193.
            result = prime * result + this.xzwoUsrDirectoryName.hashCode();
            result = prime * result + this.ldapClientConnectionName.hashCode();
            result = prime * result + this.ldapRewriteTableQuery.hashCode();
            result = prime * result + this.ldapRewriteTableResult.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof LdapDirectoryOptions)) {
            return false;
        }

        final LdapDirectoryOptions other = (LdapDirectoryOptions) obj;

        // Equal objects have equal hash codes, so two cached hashes that differ prove inequality
        // without comparing fields; a 0 on either side only means not yet computed and skips this
        // shortcut.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.xzwoUsrDirectoryName.equals(other.xzwoUsrDirectoryName)) {
            return false;
        }

        if (!this.ldapClientConnectionName.equals(other.ldapClientConnectionName)) {
            return false;
        }

        if (!this.ldapRewriteTableQuery.equals(other.ldapRewriteTableQuery)) {
            return false;
        }

        if (!this.ldapRewriteTableResult.equals(other.ldapRewriteTableResult)) {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Shows only what store(false) writes: present names and unknown entries, with empty names
        // left out.
        return store(false).toString();
    }

    /**
     * Mutable, unsynchronized collector of the same five values; setters return this for chaining,
     * the PbOptional and PbStore setters reject null, and build can be called any number of times.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final LdapDirectoryOptions source) {
            return new Builder(source);
        }

        /**
         * Missing or unparsable entries keep the builder defaults; everything not known here is kept
         * as unknown options.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The unknown options start as a copy of the whole store; deleting every Values
            // address leaves just the entries this class does not handle, so a known entry whose
            // value fails to parse is neither restored nor kept.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Example: a store with a valid name at ldapClientConnectionName and one entry at
            // another address yields that connection name, the other three names empty and unknown
            // options holding only the other entry.
            final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress()));
            if (xzwoUsrDirectoryName.isPresent()) {
                builder.setXzwoUsrDirectoryName(xzwoUsrDirectoryName);
            }

            final PbOptional<CsObjectRecordName> ldapClientConnectionName = CsObjectRecordName.fromString(store.getValue(Values.LDAP_CLIENT_CONNECTION_NAME.getAddress()));
            if (ldapClientConnectionName.isPresent()) {
                builder.setLdapClientConnectionName(ldapClientConnectionName);
            }

            final PbOptional<CsObjectRecordName> ldapRewriteTableQuery = CsObjectRecordName.fromString(store.getValue(Values.LDAP_REWRITE_TABLE_QUERY.getAddress()));
            if (ldapRewriteTableQuery.isPresent()) {
                builder.setLdapRewriteTableQuery(ldapRewriteTableQuery);
            }

            final PbOptional<CsObjectRecordName> ldapRewriteTableResult = CsObjectRecordName.fromString(store.getValue(Values.LDAP_REWRITE_TABLE_RESULT.getAddress()));
            if (ldapRewriteTableResult.isPresent()) {
                builder.setLdapRewriteTableResult(ldapRewriteTableResult);
            }

            // Set after the deletions above, so the unknown options never repeat the four known
            // addresses.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        public static Builder fromXzwo(final UsrldapOptions xzwoOptions,
                final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
            // xzwoUsrDirectoryName is checked by its setter, which rejects null; pass
            // PbOptional.empty() when there is no user directory.
            PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");

            return Builder.newInstance()
                    .setXzwoUsrDirectoryName(xzwoUsrDirectoryName)
                    .setLdapClientConnectionName(xzwoOptions.getLdapConnectionName())
                    .setLdapRewriteTableQuery(xzwoOptions.getLdapRewriteDomainQueryName())
                    .setLdapRewriteTableResult(xzwoOptions.getLdapRewriteDomainResultName())
                    .setUnknownOptions(xzwoOptions.getUnknownOptions());
        }

        private PbOptional<CsObjectRecordName> xzwoUsrDirectoryName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> ldapClientConnectionName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> ldapRewriteTableQuery = PbOptional.empty();
        private PbOptional<CsObjectRecordName> ldapRewriteTableResult = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies references from the final fields of source; the builder's later reassignments
         * cannot change source.
         */
        private Builder(final LdapDirectoryOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.xzwoUsrDirectoryName = source.xzwoUsrDirectoryName;
            this.ldapClientConnectionName = source.ldapClientConnectionName;
            this.ldapRewriteTableQuery = source.ldapRewriteTableQuery;
            this.ldapRewriteTableResult = source.ldapRewriteTableResult;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
            return this.xzwoUsrDirectoryName;
        }

        /**
         * Null is rejected; to clear the name, pass PbOptional.empty() rather than null.
         */
        public Builder setXzwoUsrDirectoryName(final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
            PbArguments.checkNotNull(xzwoUsrDirectoryName, "xzwoUsrDirectoryName");
            this.xzwoUsrDirectoryName = xzwoUsrDirectoryName;
            return this;
        }

        public Builder setXzwoUsrDirectoryName(final CsObjectRecordName xzwoUsrDirectoryName) {
            return setXzwoUsrDirectoryName(PbOptional.of(xzwoUsrDirectoryName));
        }

        /**
         * Unlike restore, which uses fromString and skips what it cannot parse, this goes through
         * CsObjectRecordName.newInstance.
         */
        public Builder setXzwoUsrDirectoryName(final String xzwoUsrDirectoryName) {
            return setXzwoUsrDirectoryName(CsObjectRecordName.newInstance(xzwoUsrDirectoryName));
        }

        public PbOptional<CsObjectRecordName> getLdapClientConnectionName() {
            return this.ldapClientConnectionName;
        }

        public Builder setLdapClientConnectionName(final PbOptional<CsObjectRecordName> ldapClientConnectionName) {
            PbArguments.checkNotNull(ldapClientConnectionName, "ldapClientConnectionName");
            this.ldapClientConnectionName = ldapClientConnectionName;
            return this;
        }

        public Builder setLdapClientConnectionName(final CsObjectRecordName ldapClientConnectionName) {
            return setLdapClientConnectionName(PbOptional.of(ldapClientConnectionName));
        }

        public Builder setLdapClientConnectionName(final String ldapClientConnectionName) {
            return setLdapClientConnectionName(CsObjectRecordName.newInstance(ldapClientConnectionName));
        }

        public PbOptional<CsObjectRecordName> getLdapRewriteTableQuery() {
            return this.ldapRewriteTableQuery;
        }

        /**
         * Names the table that toXzwoBuilder hands to UsrldapOptions as the query rewrite domain.
         */
        public Builder setLdapRewriteTableQuery(final PbOptional<CsObjectRecordName> ldapRewriteTableQuery) {
            PbArguments.checkNotNull(ldapRewriteTableQuery, "ldapRewriteTableQuery");
            this.ldapRewriteTableQuery = ldapRewriteTableQuery;
            return this;
        }

        public Builder setLdapRewriteTableQuery(final CsObjectRecordName ldapRewriteTableQuery) {
            return setLdapRewriteTableQuery(PbOptional.of(ldapRewriteTableQuery));
        }

        public Builder setLdapRewriteTableQuery(final String ldapRewriteTableQuery) {
            return setLdapRewriteTableQuery(CsObjectRecordName.newInstance(ldapRewriteTableQuery));
        }

        public PbOptional<CsObjectRecordName> getLdapRewriteTableResult() {
            return this.ldapRewriteTableResult;
        }

        public Builder setLdapRewriteTableResult(final PbOptional<CsObjectRecordName> ldapRewriteTableResult) {
            PbArguments.checkNotNull(ldapRewriteTableResult, "ldapRewriteTableResult");
            this.ldapRewriteTableResult = ldapRewriteTableResult;
            return this;
        }

        public Builder setLdapRewriteTableResult(final CsObjectRecordName ldapRewriteTableResult) {
            return setLdapRewriteTableResult(PbOptional.of(ldapRewriteTableResult));
        }

        public Builder setLdapRewriteTableResult(final String ldapRewriteTableResult) {
            return setLdapRewriteTableResult(CsObjectRecordName.newInstance(ldapRewriteTableResult));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole unknown store rather than adding to it; store later merges these
         * entries after the named ones.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new instance from the current values; the builder stays usable
         * afterwards.
         */
        public LdapDirectoryOptions build() {
            return new LdapDirectoryOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        public UsrldapOptions toXzwo() {
            return build().toXzwo();
        }

        @Override
        public int hashCode() {
            // Derived from the current values, so the hash changes after any setter call; a
            // builder used as a hash key must not be changed while it is stored.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Restoring removes every address listed here from the unknown options.
     */
    public enum Values implements PbStoreField {

        /**
         * Each address string equals the matching field name; a new field needs a constant here,
         * or restore would leave its entry among the unknown options.
         */
        XZWO_USR_DIRECTORY_NAME("xzwoUsrDirectoryName"),
        LDAP_CLIENT_CONNECTION_NAME("ldapClientConnectionName"),
        LDAP_REWRITE_TABLE_QUERY("ldapRewriteTableQuery"),
        LDAP_REWRITE_TABLE_RESULT("ldapRewriteTableResult");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
