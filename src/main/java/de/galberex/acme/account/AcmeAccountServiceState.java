/*
 * Immutable pair of the account-creation and account-refresh sub-states, both mandatory, stored as
 * two nested stores under fixed addresses. Instances come only from the Builder, built from both
 * sub-states, copied from an existing state, or restored from a PbStore, where a missing sub-store
 * aborts with a missing-address error. store and Builder.restore use the same two addresses, so
 * they must change together. hashCode is cached in a non-final field that equals also uses as a
 * quick mismatch test, and the Builder is itself Storable by building a state first.
 */
package de.galberex.acme.account;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

public final class AcmeAccountServiceState implements Storable {

    //
    // Static setup
    //

    private static enum Stores implements PbStoreField {

        /**
         * restore looks up these same address strings, so changing one makes earlier stores
         * unreadable.
         */
        ACCOUNT_CREATION("accountCreation"),
        ACCOUNT_REFRESH("accountRefresh");

        private final PbStoreAddress address;

        private Stores(String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    public static final PbRestoreThrowableFactory<AcmeAccountServiceState> RESTORE_FACTORY = AcmeAccountServiceState::restore;

    //
    // Static methods
    //

    public static AcmeAccountServiceState restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    //
    // Attributes
    //

    private final AcmeAccountServiceAccountCreationState accountCreation; // MANDATORY
    /**
     * Like accountCreation, never null: the builder setters reject null and the copy constructor
     * takes a value that already passed those checks.
     */
    private final AcmeAccountServiceAccountRefreshState accountRefresh; // MANDATORY

    //
    // Constructors
    //

    private AcmeAccountServiceState(Builder builder) {
        checkNotNull(builder, "builder");
        this.accountCreation = builder.accountCreation;
        this.accountRefresh = builder.accountRefresh;
    }

    //
    // Methods
    //

    public AcmeAccountServiceAccountCreationState getAccountCreation() {
        return accountCreation;
    }

    public AcmeAccountServiceAccountRefreshState getAccountRefresh() {
        return accountRefresh;
    }

    //
    // Storable implementation
    //

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Each sub-state is written through its own store with the same options, so option
        // handling reaches the nested stores.
        storeBuilder.setStore(Stores.ACCOUNT_CREATION.getAddress(), accountCreation.store(options));
        storeBuilder.setStore(Stores.ACCOUNT_REFRESH.getAddress(), accountRefresh.store(options));
        return storeBuilder.build();
    }

    //
    // Data object methods
    //

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    //
    // Object overrides
    //

    private int hash;

    @Override
    public int hashCode() {
        // The cache is read once into a local; racing threads compute the same value from final
        // fields, and a hash that comes out as 0 is recomputed on each call.
        int result = hash; // cache synchronization without explicit synchronization
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + accountCreation.hashCode();
            result = prime * result + accountRefresh.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeAccountServiceState)) {
            return false;
        }
        AcmeAccountServiceState other = (AcmeAccountServiceState) obj;
        // Differing computed hashes prove inequality early; a hash of 0 means not yet computed and
        // is ignored.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!accountCreation.equals(other.accountCreation)) {
            return false;
        }
        if (!accountRefresh.equals(other.accountRefresh)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        PbStore store = store(PbStoreOptions.TO_STRING_INSTANCE);
        return store.toString();
    }

    //
    // Builder
    //

    public static final class Builder implements Storable {

        //
        // Static methods
        //

        public static Builder newInstance(AcmeAccountServiceAccountCreationState accountCreation, AcmeAccountServiceAccountRefreshState accountRefresh) {
            return new Builder(accountCreation, accountRefresh);
        }

        public static Builder copyOf(AcmeAccountServiceState serviceState) {
            return new Builder(serviceState);
        }

        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            checkNotNull(store, "store");
            Builder builder;
            {
                // Both addresses are checked for presence before either sub-state is restored,
                // creation first, so a store missing both reports the accountCreation address;
                // restore errors from either sub-state propagate unchanged.
                PbOptional<PbStore> accountCreationStore = store.getStore(Stores.ACCOUNT_CREATION.getAddress());
                if (accountCreationStore.isPresent()) {
                    PbOptional<PbStore> accountRefreshStore = store.getStore(Stores.ACCOUNT_REFRESH.getAddress());
                    if (accountRefreshStore.isPresent()) {
                        builder = newInstance( //
                                AcmeAccountServiceAccountCreationState.restore(accountCreationStore.get(), options), //
                                AcmeAccountServiceAccountRefreshState.restore(accountRefreshStore.get(), options));
                    }
                    else {
                        throw PbRestorationException.newMissingAddressInstance(Stores.ACCOUNT_REFRESH.getAddress());
                    }
                }
                else {
                    throw PbRestorationException.newMissingAddressInstance(Stores.ACCOUNT_CREATION.getAddress());
                }
            }
            return builder;
        }

        //
        // Attributes
        //

        private AcmeAccountServiceAccountCreationState accountCreation; // MANDATORY
        private AcmeAccountServiceAccountRefreshState accountRefresh; // MANDATORY

        //
        // Constructors
        //

        private Builder(AcmeAccountServiceAccountCreationState accountCreation, AcmeAccountServiceAccountRefreshState accountRefresh) {
            // The setters are used so that both mandatory sub-states get their null checks.
            setAccountCreation(accountCreation);
            setAccountRefresh(accountRefresh);
        }

        /**
         * The source state's fields already passed the setters' null checks, so they are copied
         * directly.
         */
        private Builder(AcmeAccountServiceState serviceState) {
            checkNotNull(serviceState, "serviceState");
            this.accountCreation = serviceState.accountCreation;
            this.accountRefresh = serviceState.accountRefresh;
        }

        //
        // Builder methods
        //

        public AcmeAccountServiceAccountCreationState getAccountCreation() {
            return accountCreation;
        }

        public Builder setAccountCreation(AcmeAccountServiceAccountCreationState accountCreation) {
            checkNotNull(accountCreation, "accountCreation");
            this.accountCreation = accountCreation;
            return this;
        }

        public AcmeAccountServiceAccountRefreshState getAccountRefresh() {
            return accountRefresh;
        }

        public Builder setAccountRefresh(AcmeAccountServiceAccountRefreshState accountRefresh) {
            checkNotNull(accountRefresh, "accountRefresh");
            this.accountRefresh = accountRefresh;
            return this;
        }

        //
        // Builder
        //

        public AcmeAccountServiceState build() {
            return new AcmeAccountServiceState(this);
        }

        //
        // Data object methods
        //

        @Override
        public PbStore store(PbStoreOptions options) {
            // Storing, hashing, comparing and printing a builder all go through a freshly built
            // state, so each call allocates one and reflects the builder's current fields.
            return build().store(options);
        }

        //
        // Object overrides
        //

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
