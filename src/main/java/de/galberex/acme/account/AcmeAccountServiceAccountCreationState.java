/*
 * Immutable, storable record of an account creation outcome, holding a single status-or-error
 * value. store writes that value under the "status" address, and restore reads it back through the
 * Builder, failing when the address is absent. newBuilder and Builder.copyOf give a mutable copy,
 * and build produces a new state. The hash code is computed lazily and cached.
 */
package de.galberex.acme.account;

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

public final class AcmeAccountServiceAccountCreationState implements Storable {

    /**
     * Lets generic restore code build this type from a store without naming the static method.
     */
    public static final PbRestoreThrowableFactory<AcmeAccountServiceAccountCreationState> RESTORE_FACTORY = (store, options)
            -> restore(store, options);

    public static AcmeAccountServiceAccountCreationState restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    /**
     * Store addresses used by this type, one per field.
     */
    private enum Stores implements PbStoreField {

        STATUS("status");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private final AcmeAccountServiceAccountCreationStatusOrError status;

    /**
     * Cached hash code, where 0 means not yet computed; a real hash of 0 is recomputed on every
     * call.
     */
    private int hash;

    private AcmeAccountServiceAccountCreationState(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.status = builder.status;
    }

    public AcmeAccountServiceAccountCreationStatusOrError getStatus() {
        return status;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.STATUS.getAddress(), status.store(options));
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Example: with a status hash of 5, the result is 31 * 1 + 5 = 36, which is then cached.
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result + status.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeAccountServiceAccountCreationState)) {
            return false;
        }
        AcmeAccountServiceAccountCreationState other = (AcmeAccountServiceAccountCreationState) obj;
        // Quick reject only when both hashes are already cached and differ; otherwise the status
        // comparison decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!status.equals(other.status)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form using the dedicated to-string store options.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder implements Storable {

        public static Builder newInstance(AcmeAccountServiceAccountCreationStatusOrError status) {
            return new Builder(status);
        }

        public static Builder copyOf(AcmeAccountServiceAccountCreationState source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            PbOptional<PbStore> statusStore = store.getStore(Stores.STATUS.getAddress());
            // A missing status address makes the whole restore fail, since status is the only
            // field and has no default.
            if (!statusStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.STATUS.getAddress());
            }
            return newInstance(AcmeAccountServiceAccountCreationStatusOrError.restore(statusStore.get(), options));
        }

        private AcmeAccountServiceAccountCreationStatusOrError status;

        private Builder(AcmeAccountServiceAccountCreationStatusOrError status) {
            setStatus(status);
        }

        private Builder(AcmeAccountServiceAccountCreationState source) {
            PbArguments.checkNotNull(source, "source");
            // Shares the source's status reference without going through setStatus, since the
            // source already passed its null check.
            this.status = source.status;
        }

        public AcmeAccountServiceAccountCreationStatusOrError getStatus() {
            return status;
        }

        public Builder setStatus(AcmeAccountServiceAccountCreationStatusOrError status) {
            PbArguments.checkNotNull(status, "status");
            this.status = status;
            return this;
        }

        /**
         * Overloads wrap a plain status or an error into the status-or-error type before the null
         * check in the main setter.
         */
        public Builder setStatus(AcmeAccountServiceAccountCreationStatus status) {
            return setStatus(AcmeAccountServiceAccountCreationStatusOrError.of(status));
        }

        public Builder setStatus(PbException error) {
            return setStatus(AcmeAccountServiceAccountCreationStatusOrError.ofError(error));
        }

        public AcmeAccountServiceAccountCreationState build() {
            return new AcmeAccountServiceAccountCreationState(this);
        }

        /**
         * store, hashCode, equals and toString all build a state first, so builders compare by
         * their current contents; a Builder never equals a built state.
         */
        @Override
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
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
}
