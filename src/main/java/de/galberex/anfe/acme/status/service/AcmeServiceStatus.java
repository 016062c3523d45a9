/*
 * Holds one immutable service status made of an identifier, optional metadata, an accounts status
 * table and an optional refresh error message, and converts it to and from a PbStore. Instances
 * come only from the nested Builder, either fresh, copied from an existing status through
 * newBuilder, or rebuilt from a store. store() always writes the identifier, and it writes the
 * other three parts only when they are present or non-empty. Builder.restore reads the same
 * addresses back, requires the identifier and leaves absent parts at the Builder defaults. equals
 * and hashCode compare all four fields, and the hash is cached lazily.
 */
package de.galberex.anfe.acme.status.service;

import de.galberex.anfe.acme.AcmeServiceMetaDataRpc;
import de.galberex.anfe.acme.status.account.AcmeAccountServiceRpcStatusTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public class AcmeServiceStatus {

    /**
     * Any PbRestorationException raised while the Builder reads the store reaches the caller,
     * including the one for a missing identifier.
     */
    public static AcmeServiceStatus restore(final PbStore store) throws PbRestorationException {
        return Builder
                .restore(store)
                .build();
    }

    private final PbIdentifier identifier;
    private final PbOptional<AcmeServiceMetaDataRpc> metaData;
    private final AcmeAccountServiceRpcStatusTable accountsStatus;
    private final PbOptional<String> refreshErrorMessage;
    /**
     * Cached hash code, where 0 means not computed yet; threads that race compute the same value,
     * and a real hash of 0 is simply recomputed on each call.
     */
    private int hash;

    /**
     * The Builder setters reject null, so every field here is non-null; the fields copy the
     * Builder's references at build time, so later setter calls do not change this instance.
     */
    private AcmeServiceStatus(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.identifier = builder.identifier;
        this.metaData = builder.metaData;
        this.accountsStatus = builder.accountsStatus;
        this.refreshErrorMessage = builder.refreshErrorMessage;
    }

    public PbIdentifier getIdentifier() {
        return this.identifier;
    }

    public PbOptional<AcmeServiceMetaDataRpc> getMetaData() {
        return this.metaData;
    }

    public AcmeAccountServiceRpcStatusTable getAccountsStatus() {
        return this.accountsStatus;
    }

    public PbOptional<String> getRefreshErrorMessage() {
        return this.refreshErrorMessage;
    }

    /**
     * Only the identifier is always written, so an absent part leaves no entry and restore falls
     * back to that part's Builder default.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);
        if (this.metaData.isPresent()) {
            storeBuilder.setStore(Stores.META_DATA.getAddress(), this.metaData.get().store());
        }
        // An empty table is not stored, and restore then keeps the Builder's empty instance, so
        // the field is filled either way.
        if (!this.accountsStatus.isEmpty()) {
            storeBuilder.setStore(Stores.ACCOUNT_STATUS.getAddress(), this.accountsStatus.store());
        }
        if (this.refreshErrorMessage.isPresent()) {
            storeBuilder.setValue(Values.REFRESH_ERROR_MESSAGE.getAddress(), this.refreshErrorMessage.get());
        }
        return storeBuilder.build();
    }

    /**
     * The returned Builder starts from this status's fields, and changing it never alters this
     * instance; call build() to get the changed copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash starts at 1 and folds in each field as 31 * result + fieldHash, so field hashes
        // a, b, c, d give 31^4 + 31^3*a + 31^2*b + 31*c + d, wrapping on int overflow.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.identifier.hashCode();
            result = prime * result + this.metaData.hashCode();
            result = prime * result + this.accountsStatus.hashCode();
            result = prime * result + this.refreshErrorMessage.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeServiceStatus)) {
            return false;
        }
        final AcmeServiceStatus other = (AcmeServiceStatus) obj;
        // Equal objects always have equal hashes, so two already cached hashes that differ prove
        // inequality without comparing fields; a cached 0 means the hash is unknown, so the
        // shortcut is skipped.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        // @formatter:off
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        if (!this.metaData.equals(other.metaData)) {
            return false;
        }
        if (!this.accountsStatus.equals(other.accountsStatus)) {
            return false;
        }
        if (!this.refreshErrorMessage.equals(other.refreshErrorMessage)) {
            return false;
        }
        return true;
        // @formatter:on
    }

    @Override
    public String toString() {
        // Builds a new store on each call, so the text matches the persisted layout.
        return store().toString();
    }

    /**
     * Mutable assembler whose build() snapshots the current fields into a new AcmeServiceStatus
     * each time, so one builder can be built, changed and built again.
     */
    public static final class Builder {

        public static Builder newInstance(final PbIdentifier identifier) {
            return new Builder(identifier);
        }

        public static Builder copyOf(final AcmeServiceStatus source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // The identifier is the only mandatory entry; when no identifier comes back for its
            // address, restoring stops with a missing-address exception.
            final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }
            final Builder builder = newInstance(identifier.get());
            final PbOptional<PbStore> metaDataStore = store.getStore(Stores.META_DATA.getAddress());
            if (metaDataStore.isPresent()) {
                builder.setMetaData(AcmeServiceMetaDataRpc.restore(metaDataStore.get()));
            }
            final PbOptional<PbStore> accountsStatusStore = store.getStore(Stores.ACCOUNT_STATUS.getAddress());
            if (accountsStatusStore.isPresent()) {
                builder.setAccountsStatus(AcmeAccountServiceRpcStatusTable.restore(accountsStatusStore.get()));
            }
            // The optional from the store is passed on as is, so the message keeps the text read
            // from the store.
            final PbOptional<String> refreshErrorMessage = store.getValue(Values.REFRESH_ERROR_MESSAGE.getAddress());
            if (refreshErrorMessage.isPresent()) {
                builder.setRefreshErrorMessage(refreshErrorMessage);
            }
            return builder;
        }

        private PbIdentifier identifier;
        private PbOptional<AcmeServiceMetaDataRpc> metaData;
        private AcmeAccountServiceRpcStatusTable accountsStatus;
        private PbOptional<String> refreshErrorMessage;

        /**
         * Defaults are empty metadata, the shared empty accounts table and no error message, so a
         * fresh builder builds a valid status from the identifier alone.
         */
        private Builder(final PbIdentifier identifier) {
            this.metaData = PbOptional.empty();
            this.accountsStatus = AcmeAccountServiceRpcStatusTable.getEmptyInstance();
            this.refreshErrorMessage = PbOptional.empty();
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
        }

        /**
         * Field references are shared with the source, which is immutable, so the copy needs no
         * deep cloning.
         */
        private Builder(final AcmeServiceStatus source) {
            this.metaData = PbOptional.empty();
            this.accountsStatus = AcmeAccountServiceRpcStatusTable.getEmptyInstance();
            this.refreshErrorMessage = PbOptional.empty();
            PbArguments.checkNotNull(source, "source");
            this.identifier = source.identifier;
            this.metaData = source.metaData;
            this.accountsStatus = source.accountsStatus;
            this.refreshErrorMessage = source.refreshErrorMessage;
        }

        public PbIdentifier getIdentifier() {
            return this.identifier;
        }

        public Builder setIdentifier(final PbIdentifier identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public PbOptional<AcmeServiceMetaDataRpc> getMetaData() {
            return this.metaData;
        }

        public Builder setMetaData(final PbOptional<AcmeServiceMetaDataRpc> metaData) {
            PbArguments.checkNotNull(metaData, "metaData");
            this.metaData = metaData;
            return this;
        }

        public Builder setMetaData(final AcmeServiceMetaDataRpc metaData) {
            return setMetaData(PbOptional.of(metaData));
        }

        public AcmeAccountServiceRpcStatusTable getAccountsStatus() {
            return this.accountsStatus;
        }

        public Builder setAccountsStatus(final AcmeAccountServiceRpcStatusTable accountsStatus) {
            PbArguments.checkNotNull(accountsStatus, "accountsStatus");
            this.accountsStatus = accountsStatus;
            return this;
        }

        public PbOptional<String> getRefreshErrorMessage() {
            return this.refreshErrorMessage;
        }

        public Builder setRefreshErrorMessage(final PbOptional<String> refreshErrorMessage) {
            PbArguments.checkNotNull(refreshErrorMessage, "refreshErrorMessage");
            this.refreshErrorMessage = refreshErrorMessage;
            return this;
        }

        public Builder setRefreshErrorMessage(final String refreshErrorMessage) {
            return setRefreshErrorMessage(PbOptional.of(refreshErrorMessage));
        }

        /**
         * Every call creates a new instance with its own empty hash cache.
         */
        public AcmeServiceStatus build() {
            return new AcmeServiceStatus(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Derived from a freshly built status, so the value changes whenever a setter changes a
         * field; a Builder mutated while it is a hash key can no longer be found.
         */
        @Override
        public int hashCode() {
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
            // Two builders are equal exactly when the statuses they would build are equal, field
            // by field.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of plain values in the store; the strings form the persisted layout, so renaming
     * one stops stores written under the old name from restoring that field.
     */
    private enum Values implements PbStoreField {
        IDENTIFIER("identifier"),
        REFRESH_ERROR_MESSAGE("refreshErrorMessage");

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
     * Addresses of nested sub-stores, which are restored by the component types' own restore
     * methods; as with Values, the strings are part of the stored format.
     */
    private enum Stores implements PbStoreField {
        META_DATA("metaData"),
        ACCOUNT_STATUS("accountStatus");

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
}
