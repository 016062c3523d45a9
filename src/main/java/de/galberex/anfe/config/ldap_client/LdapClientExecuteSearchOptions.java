/*
 * Holds up to three optional parts of an LDAP search request: connection options, a search tuple,
 * and digital identity and trust options. It is assembled through the nested Builder, saved to and
 * restored from a PbStore, and turned into the xzwo LdapExecuteSearchOptions. Builder.restore
 * reads each part from its Stores address, and build copies the builder's three fields into a new
 * instance. store writes back only the parts that are present. toXzwoBuilder maps each part onto
 * the xzwo builder, and equality and hashing compare all three optionals, with the hash cached
 * lazily.
 */
package de.galberex.anfe.config.ldap_client;

import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.ldap.search.LdapExecuteSearchOptions;
import de.galberex.xzwo.ldap.search.LdapSearchTuple;

public final class LdapClientExecuteSearchOptions {

    /**
     * Built from an empty builder, so all three parts are empty; one instance is shared by every
     * caller of getDefaultInstance.
     */
    private final static LdapClientExecuteSearchOptions DEFAULT_INSTANCE = new LdapClientExecuteSearchOptions(Builder.newInstance());

    public static LdapClientExecuteSearchOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so a search tuple that cannot be restored gives an instance
     * without one rather than a failure.
     */
    public static LdapClientExecuteSearchOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<LdapClientConnectionOptions> ldapClientConnectionOptions;
    private final PbOptional<LdapSearchTuple> searchTuple;
    private final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions;

    /**
     * Lazily cached result of hashCode, where 0 means not yet computed. A combined value that is
     * itself 0 is therefore recomputed on every call. It is written without synchronization; any
     * thread that recomputes it derives the same value from the final fields.
     */
    private int hash;

    /**
     * Takes the builder's optionals as they are. Later setter calls on the builder replace its
     * fields rather than changing them, so this instance keeps what it saw here.
     */
    private LdapClientExecuteSearchOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.ldapClientConnectionOptions = builder.ldapClientConnectionOptions;
        this.searchTuple = builder.searchTuple;
        this.digitalIdentityAndTrustOptions = builder.digitalIdentityAndTrustOptions;
    }

    public PbOptional<LdapClientConnectionOptions> getLdapClientConnectionOptions() {
        return this.ldapClientConnectionOptions;
    }

    public PbOptional<LdapSearchTuple> getSearchTuple() {
        return this.searchTuple;
    }

    public PbOptional<DigitalIdentityAndTrustOptions> getDigitalIdentityAndTrustOptions() {
        return this.digitalIdentityAndTrustOptions;
    }

    /**
     * Writes only the parts that are present, each as a nested store under its Stores address. An
     * absent part leaves no entry, which Builder.restore reads back as empty. Both flags pass
     * through to the connection and trust option stores, while the search tuple's store takes no
     * flags.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.ldapClientConnectionOptions.isPresent()) {
            storeBuilder.setStore(Stores.LDAP_CLIENT_CONNECTION_OPTIONS.getAddress(), this.ldapClientConnectionOptions.get().store(includeDefaults, includePrivateData));
        }
        if (this.searchTuple.isPresent()) {
            storeBuilder.setStore(Stores.SEARCH_TUPLE.getAddress(), this.searchTuple.get().store());
        }
        if (this.digitalIdentityAndTrustOptions.isPresent()) {
            storeBuilder.setStore(Stores.DIGITAL_IDENTITY_AND_TRUST_OPTIONS.getAddress(), this.digitalIdentityAndTrustOptions.get().store(includeDefaults, includePrivateData));
        }
        return storeBuilder.build();
    }

    /**
     * Returns an unbuilt xzwo builder so callers can adjust it before building. Connection options
     * are converted with LdapClientConnectionUtils.optionsToXzwoOptions with an empty second
     * argument, and trust options become the CryX509 stack options through their toXzwo. The
     * search tuple is passed as it is, and each absent part is set explicitly to empty on the xzwo
     * side.
     */
    public LdapExecuteSearchOptions.Builder toXzwoBuilder() {
        final LdapExecuteSearchOptions.Builder builder = LdapExecuteSearchOptions.Builder.newInstance();
        if (this.ldapClientConnectionOptions.isPresent()) {
            builder.setLdapConnectionOptions(LdapClientConnectionUtils.optionsToXzwoOptions(this.ldapClientConnectionOptions.get(), PbOptional.empty()));
        } else {
            builder.setLdapConnectionOptions(PbOptional.empty());
        }
        builder.setSearchTuple(this.searchTuple);
        if (this.digitalIdentityAndTrustOptions.isPresent()) {
            builder.setCryX509StackOptions(this.digitalIdentityAndTrustOptions.get().toXzwo());
        } else {
            builder.setCryX509StackOptions(PbOptional.empty());
        }
        return builder;
    }

    public LdapExecuteSearchOptions toXzwo() {
        return this.toXzwoBuilder().build();
    }

    /**
     * The new builder starts from this instance's three optionals, so building it without changes
     * gives an instance equal to this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Starting at 1, the result is 31*(31*(31*1 + a) + b) + c for the hashes a, b and c of the
        // three optionals. For example, a=1, b=2 and c=3 give 32, then 994, then 30817.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.ldapClientConnectionOptions.hashCode();
            result = prime * result + this.searchTuple.hashCode();
            result = prime * result + this.digitalIdentityAndTrustOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapClientExecuteSearchOptions)) {
            return false;
        }
        final LdapClientExecuteSearchOptions other = (LdapClientExecuteSearchOptions) obj;
        // Shortcut taken only when both hashes are already cached and differ; equal or uncached
        // hashes fall through to the field comparisons.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.ldapClientConnectionOptions.equals(other.ldapClientConnectionOptions)) {
            return false;
        }
        if (!this.searchTuple.equals(other.searchTuple)) {
            return false;
        }
        if (!this.digitalIdentityAndTrustOptions.equals(other.digitalIdentityAndTrustOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text is the store written with both flags false, so what it shows follows how the
        // nested stores treat those flags.
        return this.store(false, false).toString();
    }

    /**
     * Keys under which store writes and Builder.restore reads the nested stores. Changing an
     * address makes stores written under the previous one restore that part as empty.
     */
    private static enum Stores implements PbStoreField {
        LDAP_CLIENT_CONNECTION_OPTIONS("ldapClientConnectionOptions"),
        SEARCH_TUPLE("searchTuple"),
        DIGITAL_IDENTITY_AND_TRUST_OPTIONS("digitalIdentityAndTrustOptions");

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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final LdapClientExecuteSearchOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from an empty builder and fills in only the parts whose nested store exists. A
         * search tuple that throws PbRestorationException is treated as absent, while the
         * connection and trust option restores are called without a catch.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<PbStore> ldapClientConnectionOptionsStore = store.getStore(Stores.LDAP_CLIENT_CONNECTION_OPTIONS.getAddress());
            if (ldapClientConnectionOptionsStore.isPresent()) {
                final LdapClientConnectionOptions ldapClientConnectionOptions = LdapClientConnectionOptions.restore(ldapClientConnectionOptionsStore.get());
                builder.setLdapClientConnectionOptions(ldapClientConnectionOptions);
            }
            final PbOptional<PbStore> searchTupleStore = store.getStore(Stores.SEARCH_TUPLE.getAddress());
            if (searchTupleStore.isPresent()) {
                try {
                    final LdapSearchTuple searchTuple = LdapSearchTuple.restore(searchTupleStore.get());
                    builder.setSearchTuple(searchTuple);
                } catch (PbRestorationException e) {
                    // Drops an unreadable tuple instead of failing the whole restore, and the
                    // trust options after it are still read.
                    builder.setSearchTuple(PbOptional.empty());
                }
            }
            final PbOptional<PbStore> digitalIdentityAndTrustOptionsStore = store.getStore(Stores.DIGITAL_IDENTITY_AND_TRUST_OPTIONS.getAddress());
            if (digitalIdentityAndTrustOptionsStore.isPresent()) {
                final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = DigitalIdentityAndTrustOptions.restore(digitalIdentityAndTrustOptionsStore.get());
                builder.setDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptions);
            }
            return builder;
        }

        private PbOptional<LdapClientConnectionOptions> ldapClientConnectionOptions;
        private PbOptional<LdapSearchTuple> searchTuple;
        private PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions;

        private Builder() {
            this.ldapClientConnectionOptions = PbOptional.empty();
            this.searchTuple = PbOptional.empty();
            this.digitalIdentityAndTrustOptions = PbOptional.empty();
        }

        /**
         * Shares the source's optionals; setters replace these fields instead of changing them, so
         * the source is not affected.
         */
        private Builder(final LdapClientExecuteSearchOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.ldapClientConnectionOptions = source.ldapClientConnectionOptions;
            this.searchTuple = source.searchTuple;
            this.digitalIdentityAndTrustOptions = source.digitalIdentityAndTrustOptions;
        }

        public PbOptional<LdapClientConnectionOptions> getLdapClientConnectionOptions() {
            return this.ldapClientConnectionOptions;
        }

        public Builder setLdapClientConnectionOptions(final PbOptional<LdapClientConnectionOptions> ldapClientConnectionOptions) {
            PbArguments.checkNotNull(ldapClientConnectionOptions, "ldapClientConnectionOptions");
            this.ldapClientConnectionOptions = ldapClientConnectionOptions;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of; to clear the part, pass PbOptional.empty() to the
         * other overload instead.
         */
        public Builder setLdapClientConnectionOptions(final LdapClientConnectionOptions ldapClientConnectionOptions) {
            return this.setLdapClientConnectionOptions(PbOptional.of(ldapClientConnectionOptions));
        }

        public PbOptional<LdapSearchTuple> getSearchTuple() {
            return this.searchTuple;
        }

        public Builder setSearchTuple(final PbOptional<LdapSearchTuple> searchTuple) {
            PbArguments.checkNotNull(searchTuple, "searchTuple");
            this.searchTuple = searchTuple;
            return this;
        }

        public Builder setSearchTuple(final LdapSearchTuple searchTuple) {
            return this.setSearchTuple(PbOptional.of(searchTuple));
        }

        public PbOptional<DigitalIdentityAndTrustOptions> getDigitalIdentityAndTrustOptions() {
            return this.digitalIdentityAndTrustOptions;
        }

        public Builder setDigitalIdentityAndTrustOptions(final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions) {
            PbArguments.checkNotNull(digitalIdentityAndTrustOptions, "digitalIdentityAndTrustOptions");
            this.digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions;
            return this;
        }

        public Builder setDigitalIdentityAndTrustOptions(final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions) {
            return this.setDigitalIdentityAndTrustOptions(PbOptional.of(digitalIdentityAndTrustOptions));
        }

        public LdapClientExecuteSearchOptions build() {
            return new LdapClientExecuteSearchOptions(this);
        }

        /**
         * Builds a temporary instance on each call, so the result matches what the built instance
         * would store.
         */
        public PbStore store(boolean includeDefaults, boolean includePrivateData) {
            return this.build().store(includeDefaults, includePrivateData);
        }

        /**
         * hashCode, equals and toString each build a fresh instance and follow its value, so two
         * builders holding equal parts are equal.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

}
