/*
 * Immutable table entry that pairs an identifier with one ACME service's settings: a set of
 * defaults, an ACME URL that may stay at its default, a comment, server certificates, a
 * built-in-certificates flag and an account options table. Entries are made only through the
 * nested Builder, which starts from fixed defaults, copies an existing entry or restores one from
 * a PbStore. The store method writes the fields back under the same addresses that restore reads,
 * leaving out values that equal their defaults. extractOptions and insertOptions convert to and
 * from AcmeServiceOptions, carrying every field except the identifier.
 */
package de.galberex.acme;

import de.galberex.acme.account.AcmeAccountServiceOptionsTable;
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
import de.galberex.pb.PbIdentifier;

public final class AcmeTableEntry implements Storable {

    /**
     * Lets generic restore code obtain entries without knowing this class; it delegates to
     * restore.
     */
    public static final PbRestoreThrowableFactory<AcmeTableEntry> RESTORE_FACTORY = (store, options) -> restore(store, options);

    public static AcmeTableEntry restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    /**
     * Value the ACME URL takes while it is left at its default: whatever the given defaults
     * supply, which may itself be empty.
     */
    public static PbOptional<Iri> getAcmeUrlDefault(final AcmeDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");
        return defaults.getUrl();
    }

    private final PbIdentifier identifier;
    private final AcmeDefaults defaults;
    /**
     * Three states are kept apart: left at default, explicitly set to no URL, and explicitly set
     * to a URL; store and restore preserve all three.
     */
    private final PbDefaultable<PbOptional<Iri>> acmeUrl;
    private final String comment;
    private final CryX509CertificateSet serverCertificates;
    private final boolean builtInServerCertificates;
    private final AcmeAccountServiceOptionsTable accounts;
    // Cached hash code, 0 while not yet computed
    private int hash;

    /**
     * Every builder field is non-null, because setters and the copy constructor reject or copy
     * only non-null values, so the getters never return null.
     */
    private AcmeTableEntry(final Builder builder) {
        super();

        PbArguments.checkNotNull(builder, "builder");

        this.identifier = builder.identifier;
        this.defaults = builder.defaults;
        this.acmeUrl = builder.acmeUrl;
        this.comment = builder.comment;
        this.serverCertificates = builder.serverCertificates;
        this.builtInServerCertificates = builder.builtInServerCertificates;
        this.accounts = builder.accounts;
    }

    public PbIdentifier getIdentifier() {
        return this.identifier;
    }

    public AcmeDefaults getDefaults() {
        return this.defaults;
    }

    public PbDefaultable<PbOptional<Iri>> getAcmeUrl() {
        return this.acmeUrl;
    }

    public String getComment() {
        return this.comment;
    }

    public CryX509CertificateSet getServerCertificates() {
        return this.serverCertificates;
    }

    public boolean isBuiltInServerCertificates() {
        return this.builtInServerCertificates;
    }

    public AcmeAccountServiceOptionsTable getAccounts() {
        return this.accounts;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);

        // Omitting STANDARD round-trips because restore leaves the builder's STANDARD default in
        // place when the address is absent.
        if (this.defaults != AcmeDefaults.STANDARD) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults);
        }

        // With includeDefaults, a defaulted URL is resolved and written, e.g. defaults supplying a
        // URL put that URL in the store, and restoring it yields an explicitly set URL rather than
        // a defaulted one.
        if (!this.acmeUrl.isDefault()
                || options.isIncludeDefaults()) {
            final PbOptional<Iri> acmeUrl = this.acmeUrl.orDefault(getAcmeUrlDefault(this.defaults));
            if (acmeUrl.isPresent()) {
                storeBuilder.setValue(Values.ACME_URL.getAddress(), acmeUrl.get());
            } else {
                // The empty string stands for an explicit "no URL", which restore turns back into
                // an empty optional; leaving the address out would instead mean "use the default".
                storeBuilder.setValue(Values.ACME_URL.getAddress(), "");
            }
        }

        storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);

        // Empty sets are skipped because the builder already starts with the empty instance.
        if (!this.serverCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.SERVER_CERTIFICATES.getAddress(), this.serverCertificates.store());
        }

        storeBuilder.setValueBool(Values.BUILT_IN_SERVER_CERTIFICATES.getAddress(), this.builtInServerCertificates);

        storeBuilder.setStore(Stores.ACCOUNTS.getAddress(), this.accounts.store(options));

        return storeBuilder.build();
    }

    /**
     * Copies every field except the identifier; the URL keeps its defaulted-or-explicit state, so
     * the options still fall back to their defaults where the entry does.
     */
    public AcmeServiceOptions.Builder extractOptionsBuilder() {
        return AcmeServiceOptions.Builder.newInstance()
                .setDefaults(this.defaults)
                .setAcmeUrl(this.acmeUrl)
                .setComment(this.comment)
                .setServerCertificates(this.serverCertificates)
                .setBuiltInServerCertificates(this.builtInServerCertificates)
                .setAccounts(this.accounts);
    }

    public AcmeServiceOptions extractOptions() {
        return extractOptionsBuilder().build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A zero result cannot be cached, so an entry whose fields happen to hash to 0 is hashed
        // again on every call; the unsynchronized write is tolerated because every thread computes
        // the same value from final fields.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.identifier.hashCode();
            result = prime * result + this.defaults.hashCode();
            result = prime * result + this.acmeUrl.hashCode();
            result = prime * result + this.comment.hashCode();
            result = prime * result + this.serverCertificates.hashCode();
            result = prime * result + Booleans.hashCode(builtInServerCertificates);
            result = prime * result + this.accounts.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeTableEntry)) {
            return false;
        }
        final AcmeTableEntry other = (AcmeTableEntry) obj;
        // Two known hash codes that differ prove inequality without comparing fields; a zero cache
        // means not yet computed and is not trusted.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        if (!this.defaults.equals(other.defaults)) {
            return false;
        }
        if (!this.acmeUrl.equals(other.acmeUrl)) {
            return false;
        }
        if (!this.comment.equals(other.comment)) {
            return false;
        }
        if (!this.serverCertificates.equals(other.serverCertificates)) {
            return false;
        }
        if (this.builtInServerCertificates != other.builtInServerCertificates) {
            return false;
        }
        if (!this.accounts.equals(other.accounts)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Rendering through store means the text shows exactly the fields that the to-string store
        // options cause to be written.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * These address names are the keys shared by store and restore, so renaming one changes what
     * persisted stores can be read back.
     */
    private enum Values implements PbStoreField {
        IDENTIFIER("identifier"),
        DEFAULTS("defaults"),
        ACME_URL("acmeUrl"),
        COMMENT("comment"),
        BUILT_IN_SERVER_CERTIFICATES("builtInServerCertificates");

        @SuppressWarnings("checkstyle:DeclarationOrder")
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

    /**
     * Fields held as nested stores rather than single values.
     */
    private enum Stores implements PbStoreField {
        SERVER_CERTIFICATES("serverCertificates"),
        ACCOUNTS("accounts");

        @SuppressWarnings("checkstyle:DeclarationOrder")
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
        public static Builder newInstance(final PbIdentifier identifier) {
            return new Builder(identifier);
        }

        public static Builder copyOf(final AcmeTableEntry source) {
            return new Builder(source);
        }

        /**
         * Only the identifier is required; a missing one throws, while every other absent address
         * leaves the builder's default in place.
         */
        public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }
            final Builder builder = newInstance(identifier.get());

            final PbOptional<AcmeDefaults> defaults = AcmeDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }

            // A present but empty string means an explicit "no URL"; any present address makes the
            // URL explicit, non-default.
            final PbOptional<String> acmeUrlStr = store.getValue(Values.ACME_URL.getAddress());
            if (acmeUrlStr.isPresent()) {
                if (!acmeUrlStr.get().isEmpty()) {
                    builder.setAcmeUrl(Iri.fromString(acmeUrlStr.get()));
                } else {
                    builder.setAcmeUrl(PbOptional.empty());
                }
            }

            final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }

            final PbOptional<PbStore> serverCertificatesStore = store.getStore(Stores.SERVER_CERTIFICATES.getAddress());
            if (serverCertificatesStore.isPresent()) {
                builder.setServerCertificates(CryX509CertificateSet.restore(serverCertificatesStore.get()));
            }

            final PbOptional<Boolean> builtInServerCertificates = store.getValueBool(Values.BUILT_IN_SERVER_CERTIFICATES.getAddress());
            if (builtInServerCertificates.isPresent()) {
                builder.setBuiltInServerCertificates(builtInServerCertificates.get());
            }

            final PbOptional<PbStore> accountsStore = store.getStore(Stores.ACCOUNTS.getAddress());
            if (accountsStore.isPresent()) {
                builder.setAccounts(AcmeAccountServiceOptionsTable.restore(accountsStore.get(), options));
            }

            return builder;
        }

        /**
         * These initial values are the same ones store omits, so an entry built with them stores
         * and restores to an equal entry.
         */
        private PbIdentifier identifier;
        private AcmeDefaults defaults = AcmeDefaults.STANDARD;
        private PbDefaultable<PbOptional<Iri>> acmeUrl = PbDefaultable.getDefault();
        private String comment = "";
        private CryX509CertificateSet serverCertificates = CryX509CertificateSet.getEmptyInstance();
        /**
         * Defaults to true, but store always writes the flag, so a restored entry takes its value
         * from the store.
         */
        private boolean builtInServerCertificates = true;
        private AcmeAccountServiceOptionsTable accounts = AcmeAccountServiceOptionsTable.getEmptyInstance();

        private Builder(final PbIdentifier identifier) {
            super();

            setIdentifier(identifier);
        }

        private Builder(final AcmeTableEntry source) {
            super();

            PbArguments.checkNotNull(source, "source");

            this.identifier = source.identifier;
            this.defaults = source.defaults;
            this.acmeUrl = source.acmeUrl;
            this.comment = source.comment;
            this.serverCertificates = source.serverCertificates;
            this.builtInServerCertificates = source.builtInServerCertificates;
            this.accounts = source.accounts;
        }

        public PbIdentifier getIdentifier() {
            return this.identifier;
        }

        public Builder setIdentifier(final PbIdentifier identifier) {
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;
            return this;
        }

        public AcmeDefaults getDefaults() {
            return this.defaults;
        }

        public Builder setDefaults(final AcmeDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");

            this.defaults = defaults;
            return this;
        }

        public PbDefaultable<PbOptional<Iri>> getAcmeUrl() {
            return this.acmeUrl;
        }

        public Builder setAcmeUrl(final PbDefaultable<PbOptional<Iri>> acmeUrl) {
            PbArguments.checkNotNull(acmeUrl, "acmeUrl");

            this.acmeUrl = acmeUrl;
            return this;
        }

        /**
         * Even an empty optional marks the URL as explicitly set; only the PbDefaultable overload
         * can return it to the default state.
         */
        public Builder setAcmeUrl(final PbOptional<Iri> acmeUrl) {
            return setAcmeUrl(PbDefaultable.of(acmeUrl));
        }

        public Builder setAcmeUrl(final Iri acmeUrl) {
            return setAcmeUrl(PbOptional.of(acmeUrl));
        }

        public String getComment() {
            return this.comment;
        }

        public Builder setComment(final String comment) {
            PbArguments.checkNotNull(comment, "comment");

            this.comment = comment;
            return this;
        }

        public CryX509CertificateSet getServerCertificates() {
            return this.serverCertificates;
        }

        public Builder setServerCertificates(final CryX509CertificateSet serverCertificates) {
            PbArguments.checkNotNull(serverCertificates, "serverCertificates");

            this.serverCertificates = serverCertificates;
            return this;
        }

        public boolean isBuiltInServerCertificates() {
            return this.builtInServerCertificates;
        }

        public Builder setBuiltInServerCertificates(final boolean builtInServerCertificates) {
            this.builtInServerCertificates = builtInServerCertificates;
            return this;
        }

        public AcmeAccountServiceOptionsTable getAccounts() {
            return this.accounts;
        }

        public Builder setAccounts(final AcmeAccountServiceOptionsTable accounts) {
            PbArguments.checkNotNull(accounts, "accounts");

            this.accounts = accounts;
            return this;
        }

        /**
         * Overwrites every field except the identifier, mirroring extractOptionsBuilder, so
         * extracting and then inserting leaves the entry unchanged.
         */
        public Builder insertOptions(final AcmeServiceOptions options) {
            PbArguments.checkNotNull(options, "options");

            return setDefaults(options.getDefaults())
                    .setAcmeUrl(options.getAcmeUrl())
                    .setComment(options.getComment())
                    .setServerCertificates(options.getServerCertificates())
                    .setBuiltInServerCertificates(options.isBuiltInServerCertificates())
                    .setAccounts(options.getAccounts());
        }

        public AcmeTableEntry build() {
            return new AcmeTableEntry(this);
        }

        /**
         * Builds a fresh entry on each call, so the result reflects the builder's current fields.
         */
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // No cache here: the value follows the current fields and changes after any setter
            // call.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
