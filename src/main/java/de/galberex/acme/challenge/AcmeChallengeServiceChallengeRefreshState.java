/*
 * Holds an immutable pairing of a challenge refresh status with a remote state or error, and
 * converts it to and from a PbStore. Callers build instances through the nested Builder, whose
 * setters reject null; restore reads the store into a Builder and then builds. store writes status
 * as a plain value and the remote state as a nested store under its own address, and restore reads
 * back from the same two addresses, so the two enums below define the shared key layout. hashCode
 * is computed lazily and cached, and equals uses that cache for a fast rejection.
 */
package de.galberex.acme.challenge;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStoreField;

public final class AcmeChallengeServiceChallengeRefreshState implements Storable {

    // STATIC ======================================================================

    private enum Values implements PbStoreField {

        /**
         * Address for status, written as a single value rather than a nested store; changing the
         * string changes the key layout, so existing stores would no longer restore.
         */
        STATUS ("status"),

        ;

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

    private enum Stores implements PbStoreField {

        /**
         * Address for remoteState, which is written as its own nested store because it carries
         * either a value or an error.
         */
        REMOTE_STATE ("remoteState"),

        ;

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

    // PUBLIC STATIC ===============================================================

    public static final PbRestoreThrowableFactory<AcmeChallengeServiceChallengeRefreshState> RESTORE_FACTORY
        = (store, options) -> restore(store, options);

    // PUBLIC STATIC METHODS =======================================================

    public static AcmeChallengeServiceChallengeRefreshState restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        // All checking happens in Builder.restore, so a missing status or remote state surfaces as
        // PbRestorationException before any instance exists.
        return Builder.restore(store, options).build();
    }

    // FIELDS ======================================================================

    /**
     * Used to cache hash code. Instances of this class are immutable.
     */
    private int hash;

    // REQUIRED FIELDS =============================================================

    private final AcmeChallengeServiceChallengeRefreshStatus status;

    /**
     * Never null: the only constructor copies from a Builder whose setters reject null, or whose
     * copy constructor takes fields from an already built instance.
     */
    private final AcmeChallengeServiceRemoteStateOrError remoteState;

    // CONSTRUCTORS ================================================================

    private AcmeChallengeServiceChallengeRefreshState(Builder builder) {
        super();

        PbArguments.checkNotNull(builder, "builder");

        // Read through the Builder getters once at construction, so later changes to the same
        // Builder do not affect this instance.
        status = builder.getStatus();
        remoteState = builder.getRemoteState();
    }

    // PUBLIC ======================================================================

    public AcmeChallengeServiceChallengeRefreshStatus getStatus() {
        return status;
    }

    public AcmeChallengeServiceRemoteStateOrError getRemoteState() {
        return remoteState;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.STATUS.getAddress(), status);
        // remoteState stores itself with the same options, giving a nested store that
        // Builder.restore later reads back through AcmeChallengeServiceRemoteStateOrError.restore.
        storeBuilder.setStore(Stores.REMOTE_STATE.getAddress(), remoteState.store(options));

        return storeBuilder.build();
    }

    // Similar to copy constructor, but in builder format.
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // PUBLIC OVERRIDES ============================================================

    public int hashCode() {
        int result = hash;
        // Zero means not yet computed; if the real hash is zero, it is recomputed on every call,
        // which still gives the same result.
        if(result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + status.hashCode();
            // Example: with a status hash of 5 and a remoteState hash of 7, result is 31 * (31 * 1
            // + 5) + 7 = 31 * 36 + 7 = 1123.
            result = prime * result + remoteState.hashCode();
            hash = result;
        }
        return result;
    }

    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof AcmeChallengeServiceChallengeRefreshState)) {
            return false;
        }
        // Note that instanceof checks for null.
        AcmeChallengeServiceChallengeRefreshState other = (AcmeChallengeServiceChallengeRefreshState) obj;
        // Cached hashes only reject when both sides have already computed one and they differ;
        // otherwise the field comparison below decides.
        if(hash != 0) {
            if(other.hash != 0) {
                if(hash != other.hash) {
                    return false;
                }
            }
        }
        if(!status.equals(other.status)) {
            return false;
        }
        if(!remoteState.equals(other.remoteState)) {
            return false;
        }

        return true;
    }

    public String toString() {
        // Renders through store with PbStoreOptions.TO_STRING_INSTANCE, so the text follows the
        // same key layout as the stored form.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // PUBLIC NESTED CLASSES =======================================================

    public static final class Builder implements Storable {

        // PUBLIC STATIC FACTORY METHODS ===========================================

        public static Builder newInstance(AcmeChallengeServiceChallengeRefreshStatus status
                                        , AcmeChallengeServiceRemoteStateOrError remoteState) {

            return new Builder(status, remoteState);
        }

        public static Builder copyOf(AcmeChallengeServiceChallengeRefreshState source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {

            PbArguments.checkNotNull(store, "store");

            // Status is checked before remoteState, so a store lacking both reports the status
            // address.
            PbOptional<AcmeChallengeServiceChallengeRefreshStatus> status
                = AcmeChallengeServiceChallengeRefreshStatus.fromString(store.getValue(Values.STATUS.getAddress()));
            // Any empty result from fromString, whatever caused it, is reported as a missing
            // status address.
            if(!status.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
            }

            PbOptional<PbStore> remoteStateStore = store.getStore(Stores.REMOTE_STATE.getAddress());
            if(!remoteStateStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.REMOTE_STATE.getAddress());
            }

            // The nested remote state is restored with the caller's options, and its own
            // PbRestorationException propagates unchanged; newInstance then runs the null-checking
            // setters.
            Builder builder = Builder.newInstance(status.get()
                                                , AcmeChallengeServiceRemoteStateOrError.restore(remoteStateStore.get(), options));

            return builder;
        }

        // CONSTRUCTORS ============================================================

        private Builder(AcmeChallengeServiceChallengeRefreshStatus status
                      , AcmeChallengeServiceRemoteStateOrError remoteState) {

            super();

            setStatus(status);
            setRemoteState(remoteState);
        }

        private Builder(AcmeChallengeServiceChallengeRefreshState source) {
            super();

            PbArguments.checkNotNull(source, "source");

            // Assigns fields directly instead of calling the setters, since a built instance
            // already holds non-null values.
            this.status = source.status;
            this.remoteState = source.remoteState;
        }

        // PUBLIC ==================================================================

        public AcmeChallengeServiceChallengeRefreshStatus getStatus() {
            return this.status;
        }

        public Builder setStatus(AcmeChallengeServiceChallengeRefreshStatus status) {
            PbArguments.checkNotNull(status, "status");

            this.status = status;

            return this;
        }

        public AcmeChallengeServiceRemoteStateOrError getRemoteState() {
            return this.remoteState;
        }

        public Builder setRemoteState(AcmeChallengeServiceRemoteStateOrError remoteState) {
            PbArguments.checkNotNull(remoteState, "remoteState");

            this.remoteState = remoteState;

            return this;
        }

        /**
         * These overloads wrap a plain remote state or an error into
         * AcmeChallengeServiceRemoteStateOrError and go through the null-checking setter above.
         */
        public Builder setRemoteState(AcmeChallengeServiceRemoteState value) {
            return setRemoteState(AcmeChallengeServiceRemoteStateOrError.of(value));
        }

        public Builder setRemoteState(PbException error) {
            return setRemoteState(AcmeChallengeServiceRemoteStateOrError.ofError(error));
        }

        public AcmeChallengeServiceChallengeRefreshState build() {

            return new AcmeChallengeServiceChallengeRefreshState(this);
        }

        // SELF METHODS ============================================================

        @Override
        public PbStore store(PbStoreOptions options) {
            // Builds a fresh immutable instance on each call and stores that, so the output
            // reflects the Builder's current fields.
            return build().store(options);
        }

        // OVERRIDES ===============================================================

        @Override
        public int hashCode() {
            // Like equals and toString here, this builds a new instance each time; that instance
            // has no cached hash yet, so nothing is saved between calls.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            }
            if(!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Two Builders are equal when the instances they would build are equal field by field.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        // PRIVATE =================================================================

        private AcmeChallengeServiceChallengeRefreshStatus status;

        private AcmeChallengeServiceRemoteStateOrError remoteState;
    }
}
