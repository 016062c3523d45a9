package de.galberex.acme.authorization;

import de.galberex.acme.protocol.AcmeAuthorization;
import de.galberex.acme.protocol.AcmeAuthorizationStatus;
import de.galberex.acme.protocol.AcmeIdentifier;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

/**
 * Immutable snapshot of one authorization as last seen on the remote side: identifier and status
 * are always non-null, while expires and wildcard may be empty. Instances are built only through
 * Builder and persisted as a Store under the addresses in Stores and Values.
 */
public final class AcmeAuthorizationServiceRemoteState implements Storable {

    /**
     * Reconstructs {@link AcmeAuthorizationServiceRemoteState} from {@code authorization}.
     *
     * @param authorization the {@link AcmeAuthorization}
     * @return an {@link AcmeAuthorizationServiceRemoteState} object
     */
    public static AcmeAuthorizationServiceRemoteState from(AcmeAuthorization authorization) {
        // Null authorization is rejected inside Builder.from, so this fails with the same check
        // rather than building a partial state.
        return Builder.from(authorization).build();
    }

    /**
     * Method which restores/reconstructs an {@link AcmeAuthorizationServiceRemoteState}.
     * <p>
     * The method fulfils {@link RestoreThrowableFactory}.
     *
     * @param store   the store
     * @param options the restore options
     * @return an {@link AcmeAuthorizationServiceRemoteState} object
     * @throws PbRestorationException if the {@link AcmeAuthorizationServiceRemoteState} object
     *                                could not be restored/reconstructed
     */
    public static AcmeAuthorizationServiceRemoteState restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
        // Identifier and status are required in the store; a missing expires or wildcard restores
        // as empty instead of failing.
        return Builder.restore(store, options).build();
    }

    /**
     * The reference to {@link #restore(Store,RestoreOptions)}.
     */
    public static final PbRestoreThrowableFactory<AcmeAuthorizationServiceRemoteState> RESTORE_FACTORY =
            AcmeAuthorizationServiceRemoteState::restore;

    private final AcmeIdentifier identifier;
    private final AcmeAuthorizationStatus status;
    private final PbOptional<DateTime> expires;
    private final PbOptional<Boolean> wildcard;

    /**
     * Lazily cached hash; zero means "not yet computed". A state whose real hash is zero is
     * recomputed on every call, which costs time but stays correct.
     */
    private int hash;

    /**
     * Fields are taken from the builder without further checks; the builder's setters already
     * reject null, so the non-null rule holds here.
     */
    private AcmeAuthorizationServiceRemoteState(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.identifier = builder.identifier;
        this.status = builder.status;
        this.expires = builder.expires;
        this.wildcard = builder.wildcard;
    }

    public AcmeIdentifier getIdentifier() {
        return identifier;
    }

    public AcmeAuthorizationStatus getStatus() {
        return status;
    }

    public PbOptional<DateTime> getExpires() {
        return expires;
    }

    public PbOptional<Boolean> getWildcard() {
        return wildcard;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Consult the field {@code static final RestoreThrowableFactory RESTORE_FACTORY} for a reference
     * to a method which restores/reconstructs an {@link AcmeAuthorizationServiceRemoteState}.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The identifier is stored as a nested store rather than a value, so restore must read it
        // with getStore and restore it through AcmeIdentifier.
        storeBuilder.setStore(Stores.IDENTIFIER.getAddress(), identifier.store());
        storeBuilder.setValue(Values.STATUS.getAddress(), status);
        // Empty optionals are omitted entirely, not written as a marker; restore treats an absent
        // address as empty, so both sides must keep this convention.
        if (expires.isPresent()) {
            storeBuilder.setValue(Values.EXPIRES.getAddress(), expires.get());
        }
        if (wildcard.isPresent()) {
            storeBuilder.setValueBool(Values.WILDCARD.getAddress(), wildcard.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The race on the cached hash is harmless: every thread computes the same value from final
        // fields, so a lost write only means one more computation.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + identifier.hashCode();
            result = prime * result + status.hashCode();
            result = prime * result + expires.hashCode();
            result = prime * result + wildcard.hashCode();

            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeAuthorizationServiceRemoteState)) {
            return false;
        }

        AcmeAuthorizationServiceRemoteState other = (AcmeAuthorizationServiceRemoteState) obj;
        // Fast rejection only when both hashes are already cached and differ; an uncached side
        // (zero) falls through to the full field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        if (!this.status.equals(other.status)) {
            return false;
        }
        if (!this.expires.equals(other.expires)) {
            return false;
        }
        if (!this.wildcard.equals(other.wildcard)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Reuses the store form for display, so the text shows exactly the fields that would be
        // persisted, with empty optionals left out.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * A {@link Builder} for {@link AcmeAuthorizationServiceRemoteState}.
     */
    public static final class Builder implements Storable {

        /**
         * Provides the {@link Builder} without defaults for given {@code identifier} and {@code status}.
         *
         * @param identifier the {@link AcmeIdentifier}
         * @param status     the {@link AcmeAuthorizationStatus}
         * @return the {@link Builder}
         */
        public static Builder newInstance(AcmeIdentifier identifier,
                AcmeAuthorizationStatus status) {
            return new Builder(identifier, status);
        }

        /**
         * Copies {@code source}.
         *
         * @param source the {@link AcmeAuthorizationServiceRemoteState}
         * @return the {@link Builder}
         */
        public static Builder copyOf(AcmeAuthorizationServiceRemoteState source) {
            return new Builder(source);
        }

        /**
         * Reconstructs {@link Builder} from {@code authorization}.
         *
         * @param authorization the {@link AcmeAuthorization}
         * @return an {@link Builder} object
         */
        public static Builder from(AcmeAuthorization authorization) {
            PbArguments.checkNotNull(authorization, "authorization");

            // The authorization's optionals are passed through as they are, so an authorization
            // without expiry or wildcard yields empty fields here.
            return newInstance(authorization.getIdentifier(), authorization.getStatus())
                    .setExpires(authorization.getExpires())
                    .setWildcard(authorization.getWildcard());
        }

        /**
         * Method which restores/reconstructs an {@link Builder}.
         *
         * @param store   the store
         * @param options the restore options
         * @return an {@link Builder} object
         * @throws PbRestorationException if the {@link AcmeAuthorizationServiceRemoteState} object
         *                                could not be restored/reconstructed
         */
        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            // Order matters for error reporting: a missing identifier is reported before a missing
            // or unparsable status.
            PbArguments.checkNotNull(store, "store");

            PbOptional<PbStore> identifierStore = store.getStore(Stores.IDENTIFIER.getAddress());
            if (!identifierStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.IDENTIFIER.getAddress());
            }

            // An absent status and a status string that fromString cannot map both end up as
            // empty, so both are reported as a missing address.
            PbOptional<AcmeAuthorizationStatus> status =
                    AcmeAuthorizationStatus.fromString(store.getValue(Values.STATUS.getAddress()));
            if (!status.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
            }

            Builder builder = newInstance(AcmeIdentifier.restore(identifierStore.get()), status.get());

            // An expires value that DateTime.fromString cannot parse is treated the same as an
            // absent one and left empty rather than failing restore.
            PbOptional<DateTime> expires = DateTime.fromString(store.getValue(Values.EXPIRES.getAddress()));
            if (expires.isPresent()) {
                builder.setExpires(expires);
            }

            PbOptional<Boolean> wildcard = store.getValueBool(Values.WILDCARD.getAddress());
            if (wildcard.isPresent()) {
                builder.setWildcard(wildcard);
            }

            return builder;
        }

        private AcmeIdentifier identifier;
        private AcmeAuthorizationStatus status;

        private PbOptional<DateTime> expires = PbOptional.empty();
        private PbOptional<Boolean> wildcard = PbOptional.empty();

        /**
         * Routes through the setters so the null checks on identifier and status apply to every
         * newly created builder.
         */
        private Builder(AcmeIdentifier identifier, AcmeAuthorizationStatus status) {
            setIdentifier(identifier);
            setStatus(status);
        }

        /**
         * Copies references directly; the source already satisfies the non-null rules, so the
         * setter checks are not repeated.
         */
        private Builder(AcmeAuthorizationServiceRemoteState source) {
            PbArguments.checkNotNull(source, "source");

            this.identifier = source.identifier;
            this.status = source.status;
            this.expires = source.expires;
            this.wildcard = source.wildcard;
        }

        /**
         * Returns the currently stored {@link #identifier}.
         *
         * @return the {@link #identifier}
         */
        public AcmeIdentifier getIdentifier() {
            return identifier;
        }

        /**
         * Sets the {@link #identifier}.
         *
         * @param identifier the {@link #identifier}
         * @return this instance
         */
        public Builder setIdentifier(AcmeIdentifier identifier) {
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;
            return this;
        }

        /**
         * Returns the currently stored {@link #status}.
         *
         * @return the {@link #status}
         */
        public AcmeAuthorizationStatus getStatus() {
            return status;
        }

        /**
         * Sets the {@link #status}.
         *
         * @param status the {@link #status}
         * @return this instance
         */
        public Builder setStatus(AcmeAuthorizationStatus status) {
            PbArguments.checkNotNull(status, "status");

            this.status = status;
            return this;
        }

        /**
         * Returns the currently stored {@link #expires}.
         *
         * @return the {@link #expires}
         */
        public PbOptional<DateTime> getExpires() {
            return expires;
        }

        /**
         * Sets the {@link #expires}.
         *
         * @param expires the {@link #expires}
         * @return this instance
         */
        public Builder setExpires(PbOptional<DateTime> expires) {
            PbArguments.checkNotNull(expires, "expires");

            this.expires = expires;
            return this;
        }

        /**
         * Sets the {@link #expires}.
         *
         * @param expires the {@link #expires}
         * @return this instance
         */
        public Builder setExpires(DateTime expires) {
            // Wraps in Optional.of, so passing null here does not clear the field; use
            // setExpires(Optional.empty()) for that.
            return setExpires(PbOptional.of(expires));
        }

        /**
         * Returns the currently stored {@link #wildcard}.
         *
         * @return the {@link #wildcard}
         */
        public PbOptional<Boolean> getWildcard() {
            return wildcard;
        }

        /**
         * Sets the {@link #wildcard}.
         *
         * @param wildcard the {@link #wildcard}
         * @return this instance
         */
        public Builder setWildcard(PbOptional<Boolean> wildcard) {
            PbArguments.checkNotNull(wildcard, "wildcard");

            this.wildcard = wildcard;
            return this;
        }

        /**
         * Sets the {@link #wildcard}.
         *
         * @param wildcard the {@link #wildcard}
         * @return this instance
         */
        public Builder setWildcard(Boolean wildcard) {
            // Like the DateTime overload, a non-empty value is required; clearing goes through the
            // Optional overload.
            return setWildcard(PbOptional.of(wildcard));
        }

        /**
         * Sets the {@link #wildcard}.
         *
         * @param wildcard the {@link #wildcard}
         * @return this instance
         */
        public Builder setWildcard(boolean wildcard) {
            return setWildcard(Boolean.valueOf(wildcard));
        }

        /**
         * Builds this builder.
         *
         * @return the {@link AcmeAuthorizationServiceRemoteState}
         */
        public AcmeAuthorizationServiceRemoteState build() {
            return new AcmeAuthorizationServiceRemoteState(this);
        }

        /**
         * {@inheritDoc}
         *
         * @return the {@link AcmeAuthorizationServiceRemoteState} as {@link Store}
         */
        @Override
        public PbStore store(PbStoreOptions options) {
            // Builds a fresh immutable state on every call, so stored output always matches what
            // build() would return at that moment.
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Hash and equality are those of the built state, so two builders are equal exactly
            // when they would build equal states; since builders are mutable, their hash changes
            // as setters are called.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of nested stores; kept apart from Values because they are read with getStore, not
     * getValue.
     */
    private enum Stores implements PbStoreField {
        IDENTIFIER("identifier");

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

    /**
     * Addresses of plain values. Renaming any address string breaks restore of data stored with
     * the old name.
     */
    private enum Values implements PbStoreField {
        STATUS("status"),
        EXPIRES("expires"),
        WILDCARD("wildcard");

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
}
