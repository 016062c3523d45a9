/*
 * Immutable snapshot of an ACME account as reported by the server: a mandatory status plus an
 * optional contact list and an optional terms-of-service flag. Instances come only from the
 * Builder, which is filled from an AcmeAccount, copied from an existing state, or restored from a
 * PbStore; build passes the builder to the private constructor, which copies the three fields.
 * store writes the status as a value, the contact as a nested store and the flag as a boolean,
 * leaving out absent optionals, and Builder.restore reads the same addresses back, so the two must
 * change together. hashCode is cached in a non-final field that equals also uses as a quick
 * mismatch test.
 */
package de.galberex.acme.account;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.acme.protocol.AcmeAccount;
import de.galberex.acme.protocol.AcmeAccountStatus;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.IriList;

public final class AcmeAccountServiceRemoteState implements Storable {

    //
    // Static setup
    //

    private static enum Stores implements PbStoreField {

        /**
         * Addresses of nested stores, kept apart from the plain values in Values; restore looks up
         * these same strings, so changing one makes earlier stores unreadable.
         */
        CONTACT("contact");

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

    private static enum Values implements PbStoreField {

        /**
         * Addresses of scalar entries; STATUS must always be present in a store, while
         * TERMS_OF_SERVICE_AGREED may be missing.
         */
        STATUS("status"),
        TERMS_OF_SERVICE_AGREED("termsOfServiceAgreed");

        private final PbStoreAddress address;

        private Values(String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Unlike the options table's factory, this one can throw, because a store without a usable
     * status cannot be restored.
     */
    public static final PbRestoreThrowableFactory<AcmeAccountServiceRemoteState> RESTORE_FACTORY = AcmeAccountServiceRemoteState::restore;

    //
    // Static methods
    //

    public static AcmeAccountServiceRemoteState from(AcmeAccount account) {
        return Builder.from(account).build();
    }

    public static AcmeAccountServiceRemoteState restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    //
    // Attributes
    //

    private final AcmeAccountStatus status; // MANDATORY
    /**
     * Never null: the builder starts with PbOptional.empty() and its setter rejects null, so an
     * absent contact is always an empty optional.
     */
    private final PbOptional<IriList> contact; // OPTIONAL
    private final PbOptional<Boolean> termsOfServiceAgreed; // OPTIONAL

    //
    // Constructors
    //

    private AcmeAccountServiceRemoteState(Builder builder) {
        // No checks are made on the fields here because each builder setter already rejects null
        // and the copy constructor takes fields from a state that passed the same checks.
        checkNotNull(builder, "builder");
        this.status = builder.status;
        this.contact = builder.contact;
        this.termsOfServiceAgreed = builder.termsOfServiceAgreed;
    }

    //
    // Methods
    //

    public AcmeAccountStatus getStatus() {
        return status;
    }

    public PbOptional<IriList> getContact() {
        return contact;
    }

    public PbOptional<Boolean> getTermsOfServiceAgreed() {
        return termsOfServiceAgreed;
    }

    //
    // Storable implementation
    //

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Status is always written since it is mandatory; Builder.restore throws when it is
        // missing.
        storeBuilder.setValue(Values.STATUS.getAddress(), status);
        // Absent optionals are left out of the store entirely, and restore turns a missing address
        // back into an empty optional, so the round trip keeps the value.
        if (contact.isPresent()) {
            storeBuilder.setStore(Stores.CONTACT.getAddress(), contact.get().store());
        }
        if (termsOfServiceAgreed.isPresent()) {
            storeBuilder.setValueBool(Values.TERMS_OF_SERVICE_AGREED.getAddress(), termsOfServiceAgreed.get());
        }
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
        // The cache is read once into a local so this call sees one consistent value; racing
        // threads compute the same result from final fields, and a hash that really comes out as 0
        // is simply recomputed on each call.
        int result = hash; // cache synchronization without explicit synchronization
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + status.hashCode();
            result = prime * result + contact.hashCode();
            result = prime * result + termsOfServiceAgreed.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeAccountServiceRemoteState)) {
            return false;
        }
        AcmeAccountServiceRemoteState other = (AcmeAccountServiceRemoteState) obj;
        // Two already computed hashes that differ prove inequality without comparing fields; 0
        // means not yet computed, so it is never used to decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!status.equals(other.status)) {
            return false;
        }
        if (!contact.equals(other.contact)) {
            return false;
        }
        if (!termsOfServiceAgreed.equals(other.termsOfServiceAgreed)) {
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

    public static final class Builder {

        //
        // Static setup
        //

        public static final PbRestoreThrowableFactory<Builder> RESTORE_FACTORY = Builder::restore;

        //
        // Static method
        //

        public static Builder newInstance(AcmeAccountStatus status) {
            // Status is the only required argument; both optionals start empty.
            return new Builder(status);
        }

        public static Builder copyOf(AcmeAccountServiceRemoteState serviceState) {
            return new Builder(serviceState);
        }

        public static Builder from(AcmeAccount account) {
            checkNotNull(account, "account");
            // The builder is seeded with the account's status first, so a null status is rejected
            // by setStatus before the optional fields are copied.
            return newInstance(account.getStatus()) //
                    .setContact(account.getContact()) //
                    .setTermsOfServiceAgreed(account.getTermsOfServiceAgreed());
        }

        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            checkNotNull(store, "store");
            Builder builder;
            {
                // Status is read first because no builder can exist without it; when fromString
                // gives no status the restore fails with a missing-address error naming the status
                // address.
                PbOptional<AcmeAccountStatus> status = AcmeAccountStatus.fromString(store.getValue(Values.STATUS.getAddress()));
                if (status.isPresent()) {
                    builder = newInstance(status.get());
                }
                else {
                    throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
                }
            }

            {
                PbOptional<PbStore> contactStore = store.getStore(Stores.CONTACT.getAddress());
                if (contactStore.isPresent()) {
                    // The contact list is restored without the restore options, and any exception
                    // from IriList.restore propagates out of this method.
                    builder.setContact(IriList.restore(contactStore.get()));
                }
            }

            {
                PbOptional<Boolean> termsOfServiceAgreed = store.getValueBool(Values.TERMS_OF_SERVICE_AGREED.getAddress());
                if (termsOfServiceAgreed.isPresent()) {
                    // The optional read from the store is passed through as it is, so the builder
                    // keeps its empty default when the address is absent.
                    builder.setTermsOfServiceAgreed(termsOfServiceAgreed);
                }
            }
            return builder;
        }

        public static Builder fromAccount(AcmeAccount account) {
            checkNotNull(account, "account");
            // Same steps as from: seed with the account's status, then copy contact and terms
            // flag.
            return newInstance(account.getStatus()) //
                    .setContact(account.getContact()) //
                    .setTermsOfServiceAgreed(account.getTermsOfServiceAgreed());
        }

        //
        // Attributes
        //

        private AcmeAccountStatus status; // MANDATORY
        private PbOptional<IriList> contact = PbOptional.empty(); // OPTIONAL
        private PbOptional<Boolean> termsOfServiceAgreed = PbOptional.empty(); // OPTIONAL

        //
        // Constructors
        //

        private Builder(AcmeAccountStatus status) {
            // Goes through setStatus so the null check on the mandatory status applies from the
            // start.
            setStatus(status);
        }

        private Builder(AcmeAccountServiceRemoteState serviceState) {
            checkNotNull(serviceState, "serviceState");
            this.status = serviceState.status;
            // Fields are copied from an immutable state whose values already passed the setters'
            // checks, so they are taken over without checking again.
            this.contact = serviceState.contact;
            this.termsOfServiceAgreed = serviceState.termsOfServiceAgreed;
        }

        //
        // Builder methods
        //

        public AcmeAccountStatus getStatus() {
            return status;
        }

        public Builder setStatus(AcmeAccountStatus status) {
            checkNotNull(status, "status");
            this.status = status;
            return this;
        }

        public PbOptional<IriList> getContact() {
            return contact;
        }

        public Builder setContact(PbOptional<IriList> contact) {
            checkNotNull(contact, "contact");
            this.contact = contact;
            return this;
        }

        public Builder setContact(IriList contact) {
            return setContact(PbOptional.of(contact));
        }

        public PbOptional<Boolean> getTermsOfServiceAgreed() {
            return termsOfServiceAgreed;
        }

        public Builder setTermsOfServiceAgreed(PbOptional<Boolean> termsOfServiceAgreed) {
            checkNotNull(termsOfServiceAgreed, "termsOfServiceAgreed");
            this.termsOfServiceAgreed = termsOfServiceAgreed;
            return this;
        }

        public Builder setTermsOfServiceAgreed(Boolean termsOfServiceAgreed) {
            // The boolean overload boxes into Boolean, which is then wrapped with PbOptional.of
            // and stored through the optional setter with its null check.
            return setTermsOfServiceAgreed(PbOptional.of(termsOfServiceAgreed));
        }

        public Builder setTermsOfServiceAgreed(boolean termsOfServiceAgreed) {
            return setTermsOfServiceAgreed(Boolean.valueOf(termsOfServiceAgreed));
        }

        //
        // Builder
        //

        public AcmeAccountServiceRemoteState build() {
            // The constructor copies the current field references, so setter calls made after
            // build do not change states that were already built.
            return new AcmeAccountServiceRemoteState(this);
        }

        //
        // Data object methods
        //

        public PbStore store(PbStoreOptions options) {
            // store, hashCode, equals and toString on the builder all build a fresh state first,
            // so two builders are equal exactly when their built states are, and every call
            // allocates a new state.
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
