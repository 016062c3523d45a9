/*
 * Wraps a single lifecycle status-or-error in an immutable value that can be written to and read
 * back from a PbStore. The status, holding either a lifecycle status or an error, is written as a
 * nested store under one address, and restore reads that nested store back through
 * AcmeChallengeServiceLifecycleStatusOrError.restore. Instances come only from the nested Builder,
 * whose setters reject null, and hashCode is cached after its first nonzero result for use in
 * equals.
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

public final class AcmeChallengeServiceLifecycleState implements Storable {

    // STATIC ======================================================================

    private enum Stores implements PbStoreField {

        /**
         * The only key; status is nested rather than a plain value, since it carries a value or an
         * error.
         */
        STATUS ("status"),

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

    public static final PbRestoreThrowableFactory<AcmeChallengeServiceLifecycleState> RESTORE_FACTORY
        = (store, options) -> restore(store, options);

    // PUBLIC STATIC METHODS =======================================================

    public static AcmeChallengeServiceLifecycleState restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        // A missing or unreadable nested status fails inside Builder.restore with
        // PbRestorationException.
        return Builder.restore(store, options).build();
    }

    // FIELDS ======================================================================

    /**
     * Used to cache hash code. Instances of this class are immutable.
     */
    private int hash;

    // REQUIRED FIELDS =============================================================

    private final AcmeChallengeServiceLifecycleStatusOrError status;

    // CONSTRUCTORS ================================================================

    private AcmeChallengeServiceLifecycleState(Builder builder) {
        super();

        PbArguments.checkNotNull(builder, "builder");

        // Copied once from the Builder, which can keep changing without affecting this instance.
        status = builder.getStatus();
    }

    // PUBLIC ======================================================================

    public AcmeChallengeServiceLifecycleStatusOrError getStatus() {
        return status;
    }

    @Override
    public PbStore store(PbStoreOptions options) {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The caller's options are passed down unchanged to the nested status store.
        storeBuilder.setStore(Stores.STATUS.getAddress(), status.store(options));

        return storeBuilder.build();
    }

    // Similar to copy constructor, but in builder format.
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // PUBLIC OVERRIDES ============================================================

    public int hashCode() {
        int result = hash;
        if(result == 0) {
            final int prime = 31;
            result = 1;
            // Example: a status hash of 4 gives 31 * 1 + 4 = 35. A computed hash of zero is not
            // kept and is recomputed on each call.
            result = prime * result + status.hashCode();
            hash = result;
        }
        return result;
    }

    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof AcmeChallengeServiceLifecycleState)) {
            return false;
        }
        // Note that instanceof checks for null.
        AcmeChallengeServiceLifecycleState other = (AcmeChallengeServiceLifecycleState) obj;
        // Rejects early only when both hashes are already cached and differ; a zero hash on either
        // side falls through to the status comparison.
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

        return true;
    }

    public String toString() {
        // Text form mirrors the stored layout via PbStoreOptions.TO_STRING_INSTANCE.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // PUBLIC NESTED CLASSES =======================================================

    public static final class Builder implements Storable {

        // PUBLIC STATIC FACTORY METHODS ===========================================

        public static Builder newInstance(AcmeChallengeServiceLifecycleStatusOrError status) {
            return new Builder(status);
        }

        public static Builder copyOf(AcmeChallengeServiceLifecycleState source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {

            PbArguments.checkNotNull(store, "store");

            // A store without the status address fails here instead of being handed to the nested
            // restore.
            PbOptional<PbStore> statusStore = store.getStore(Stores.STATUS.getAddress());
            if(!statusStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.STATUS.getAddress());
            }

            // newInstance runs setStatus, so the restored value passes the same null check as one
            // set by hand.
            return Builder.newInstance(AcmeChallengeServiceLifecycleStatusOrError.restore(statusStore.get(), options));
        }

        // CONSTRUCTORS ============================================================

        private Builder(AcmeChallengeServiceLifecycleStatusOrError status) {
            super();

            setStatus(status);
        }

        private Builder(AcmeChallengeServiceLifecycleState source) {
            super();

            PbArguments.checkNotNull(source, "source");

            // Takes the field straight from a built instance, whose status is already non-null,
            // skipping the setter.
            this.status = source.status;
        }

        // PUBLIC ==================================================================

        public AcmeChallengeServiceLifecycleStatusOrError getStatus() {
            return this.status;
        }

        public Builder setStatus(AcmeChallengeServiceLifecycleStatusOrError status) {
            PbArguments.checkNotNull(status, "status");

            this.status = status;

            return this;
        }

        /**
         * These overloads wrap a bare lifecycle status or an error with of or ofError before the
         * checked setter stores it.
         */
        public Builder setStatus(AcmeChallengeServiceLifecycleStatus value) {
            return setStatus(AcmeChallengeServiceLifecycleStatusOrError.of(value));
        }

        public Builder setStatus(PbException error) {
            return setStatus(AcmeChallengeServiceLifecycleStatusOrError.ofError(error));
        }

        public AcmeChallengeServiceLifecycleState build() {

            return new AcmeChallengeServiceLifecycleState(this);
        }

        // SELF METHODS ============================================================

        @Override
        public PbStore store(PbStoreOptions options) {
            // Each call builds a new instance, so store, hashCode, equals and toString on the
            // Builder all reflect its current field.
            return build().store(options);
        }

        // OVERRIDES ===============================================================

        @Override
        public int hashCode() {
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
            // Equality compares the instances each Builder would build, not the Builders
            // themselves.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        // PRIVATE =================================================================

        private AcmeChallengeServiceLifecycleStatusOrError status;
    }
}
