/*
 * Holds three optional record names plus a store of entries it does not recognise, and converts
 * between that and a PbStore. Builder.restore reads the three known addresses, deletes them from a
 * copy of the input and keeps the rest as unknown options; store() writes the present names and
 * then merges the unknown options back in. Options objects are only made through Builder.build,
 * copying the builder's four fields. equals and hashCode cover all four fields, and the hash is
 * computed lazily and cached.
 */
package de.galberex.xzwo.usrldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable options of a user directory backed by LDAP: the LDAP connection it searches
 * through and the rewrite domains applied to the query and to the result.
 */
public final class UsrldapOptions {

    /**
     * Built from a fresh builder, so all three names are empty and the unknown options are the
     * empty store.
     */
    private static final UsrldapOptions DEFAULT_INSTANCE = new UsrldapOptions(Builder.newInstance());

    public static UsrldapOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The same as Builder.restore followed by build, so a known value that is absent or cannot be
     * parsed ends up empty.
     */
    public static UsrldapOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Each constant gives one setting its store address. restore deletes exactly these addresses
     * from the unknown options, so a constant added here but not read in restore and not written
     * in store would silently drop that value.
     */
    public enum Values implements PbStoreField {
        LDAP_CONNECTION_NAME("ldapConnectionName"),
        LDAP_REWRITE_DOMAIN_QUERY_NAME("ldapRewriteDomainQueryName"),
        LDAP_REWRITE_DOMAIN_RESULT_NAME("ldapRewriteDomainResultName");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * There are no constants, so the delStore loop in restore does nothing and every nested
         * store in the input stays among the unknown options.
         */
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The builder starts with the source's four field values, so building it unchanged gives
         * an options object equal to the source.
         */
        public static Builder copyOf(final UsrldapOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The unknown-options builder starts from the whole input, and the loops below delete
            // the known addresses, so what remains is everything restore does not read itself.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The known addresses were already deleted above, so a value present under this
            // address that fails to parse is neither set here nor kept among the unknown options;
            // it is lost on the next store().
            final PbOptional<CsObjectRecordName> ldapConnectionName = CsObjectRecordName.fromString(store.getValue(Values.LDAP_CONNECTION_NAME.getAddress()));
            if ( ldapConnectionName.isPresent() ) {
                builder.setLdapConnectionName(ldapConnectionName.get());
            }

            final PbOptional<CsObjectRecordName> ldapRewriteDomainQueryName = CsObjectRecordName.fromString(store.getValue(Values.LDAP_REWRITE_DOMAIN_QUERY_NAME.getAddress()));
            if ( ldapRewriteDomainQueryName.isPresent() ) {
                builder.setLdapRewriteDomainQueryName(ldapRewriteDomainQueryName.get());
            }

            final PbOptional<CsObjectRecordName> ldapRewriteDomainResultName = CsObjectRecordName.fromString(store.getValue(Values.LDAP_REWRITE_DOMAIN_RESULT_NAME.getAddress()));
            if ( ldapRewriteDomainResultName.isPresent() ) {
                builder.setLdapRewriteDomainResultName(ldapRewriteDomainResultName.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbOptional<CsObjectRecordName> ldapConnectionName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> ldapRewriteDomainQueryName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> ldapRewriteDomainResultName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final UsrldapOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.ldapConnectionName = source.ldapConnectionName;
            this.ldapRewriteDomainQueryName = source.ldapRewriteDomainQueryName;
            this.ldapRewriteDomainResultName = source.ldapRewriteDomainResultName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getLdapConnectionName() {
            return this.ldapConnectionName;
        }

        /**
         * Passing an empty optional clears the setting; null is rejected.
         */
        public Builder setLdapConnectionName(final PbOptional<CsObjectRecordName> ldapConnectionName) {
            PbArguments.checkNotNull(ldapConnectionName, "ldapConnectionName");
            this.ldapConnectionName = ldapConnectionName;
            return this;
        }

        /**
         * Always leaves the setting present.
         */
        public Builder setLdapConnectionName(final CsObjectRecordName ldapConnectionName) {
            return setLdapConnectionName(PbOptional.of(ldapConnectionName));
        }

        public PbOptional<CsObjectRecordName> getLdapRewriteDomainQueryName() {
            return this.ldapRewriteDomainQueryName;
        }

        public Builder setLdapRewriteDomainQueryName(final PbOptional<CsObjectRecordName> ldapRewriteDomainQueryName) {
            PbArguments.checkNotNull(ldapRewriteDomainQueryName, "ldapRewriteDomainQueryName");
            this.ldapRewriteDomainQueryName = ldapRewriteDomainQueryName;
            return this;
        }

        public Builder setLdapRewriteDomainQueryName(final CsObjectRecordName ldapRewriteDomainQueryName) {
            return setLdapRewriteDomainQueryName(PbOptional.of(ldapRewriteDomainQueryName));
        }

        public PbOptional<CsObjectRecordName> getLdapRewriteDomainResultName() {
            return this.ldapRewriteDomainResultName;
        }

        public Builder setLdapRewriteDomainResultName(final PbOptional<CsObjectRecordName> ldapRewriteDomainResultName) {
            PbArguments.checkNotNull(ldapRewriteDomainResultName, "ldapRewriteDomainResultName");
            this.ldapRewriteDomainResultName = ldapRewriteDomainResultName;
            return this;
        }

        public Builder setLdapRewriteDomainResultName(final CsObjectRecordName ldapRewriteDomainResultName) {
            return setLdapRewriteDomainResultName(PbOptional.of(ldapRewriteDomainResultName));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole set of preserved entries; store() merges them after the known values.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * The options object takes the builder's current field references, and setters later
         * replace fields rather than changing them, so further builder changes do not affect an
         * object already built.
         */
        public UsrldapOptions build() {
            return new UsrldapOptions(this);
        }

        /**
         * Shortcut for build().store(includeDefaults).
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            // Two distinct builders are equal exactly when the options they would build now are
            // equal.
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbOptional<CsObjectRecordName> ldapConnectionName;
    private final PbOptional<CsObjectRecordName> ldapRewriteDomainQueryName;
    private final PbOptional<CsObjectRecordName> ldapRewriteDomainResultName;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Only reachable through Builder.build, so every instance holds the four values a builder had
     * at that moment.
     */
    private UsrldapOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.ldapConnectionName = builder.ldapConnectionName;
        this.ldapRewriteDomainQueryName = builder.ldapRewriteDomainQueryName;
        this.ldapRewriteDomainResultName = builder.ldapRewriteDomainResultName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getLdapConnectionName() {
        return this.ldapConnectionName;
    }

    public PbOptional<CsObjectRecordName> getLdapRewriteDomainQueryName() {
        return this.ldapRewriteDomainQueryName;
    }

    public PbOptional<CsObjectRecordName> getLdapRewriteDomainResultName() {
        return this.ldapRewriteDomainResultName;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set;
     * with true, its effective value is always written.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An absent setting writes no entry at all, so restoring the result leaves that setting
        // empty again.
        if ( this.ldapConnectionName.isPresent() ) {
            storeBuilder.setValue(Values.LDAP_CONNECTION_NAME.getAddress(), this.ldapConnectionName.get().toString());
        }

        if ( this.ldapRewriteDomainQueryName.isPresent() ) {
            storeBuilder.setValue(Values.LDAP_REWRITE_DOMAIN_QUERY_NAME.getAddress(), this.ldapRewriteDomainQueryName.get().toString());
        }

        if ( this.ldapRewriteDomainResultName.isPresent() ) {
            storeBuilder.setValue(Values.LDAP_REWRITE_DOMAIN_RESULT_NAME.getAddress(), this.ldapRewriteDomainResultName.get().toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // If the combined value happens to be 0 it is not cached and is recomputed on each call,
        // with the same result.
        int result = this.hash;
        if ( result == 0 ) {
            // Combines the four field hashes as 31*(31*(31*(31*1+a)+b)+c)+d; for example, with all
            // four hashes 0 the result is 923521.
            final int prime = 31;
            result = 1;
            result = prime * result + this.ldapConnectionName.hashCode();
            result = prime * result + this.ldapRewriteDomainQueryName.hashCode();
            result = prime * result + this.ldapRewriteDomainResultName.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof UsrldapOptions) ) {
            return false;
        }
        final UsrldapOptions other = (UsrldapOptions) obj;
        // Equal objects always have equal hashes, so two cached, nonzero hashes that differ prove
        // inequality without comparing fields; a hash of 0 means not yet computed and skips this
        // shortcut.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.ldapConnectionName.equals(other.ldapConnectionName) ) {
            return false;
        }
        if ( !this.ldapRewriteDomainQueryName.equals(other.ldapRewriteDomainQueryName) ) {
            return false;
        }
        if ( !this.ldapRewriteDomainResultName.equals(other.ldapRewriteDomainResultName) ) {
            return false;
        }
        // Unknown options take part, so two options with the same known settings but different
        // preserved entries are not equal.
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false).toString();
    }
}
