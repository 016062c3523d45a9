/*
 * Holds an immutable snapshot of account-related issuance state: a comment text, an account
 * creation state, an account refresh state and an optional order state. Instances come only from
 * the nested Builder, which starts from the two required parts, from a copy of an existing
 * instance, or from a PbStore through restore; build() freezes the builder's current fields. store
 * writes each field under an address from the Values or Stores enum and restore reads the same
 * addresses back, so the two methods must stay in step. Equality and the cached hash cover all
 * four fields.
 */
package de.galberex.acme.certificate_issuance;

import de.galberex.acme.account.AcmeAccountServiceAccountCreationState;
import de.galberex.acme.account.AcmeAccountServiceAccountRefreshState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

public final class AcmeCertificateIssuanceAccountState implements Storable {

    /**
     * Lets this type be passed wherever a PbRestoreThrowableFactory is expected; it only forwards
     * to restore.
     */
    public static final PbRestoreThrowableFactory<AcmeCertificateIssuanceAccountState> RESTORE_FACTORY = (store, options) -> restore(store, options);

    /**
     * Delegates to Builder.restore, so a missing required part fails there with a
     * PbRestorationException before any instance exists.
     */
    public static AcmeCertificateIssuanceAccountState restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    private final String comment;
    private final AcmeAccountServiceAccountCreationState accountCreation;
    private final AcmeAccountServiceAccountRefreshState accountRefresh;
    private final PbOptional<AcmeCertificateIssuanceOrderState> order;

    /**
     * Lazily cached hash code, where 0 means not yet computed; a state whose real hash is 0 is
     * therefore recomputed on every call.
     */
    private int hash;

    /**
     * No per-field null checks are needed: the builder's constructors and setters reject null, and
     * the copy constructor only takes values from an instance that was already built.
     */
    private AcmeCertificateIssuanceAccountState(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.comment = builder.comment;
        this.accountCreation = builder.accountCreation;
        this.accountRefresh = builder.accountRefresh;
        this.order = builder.order;
    }

    public String getComment() {
        return comment;
    }

    public AcmeAccountServiceAccountCreationState getAccountCreation() {
        return accountCreation;
    }

    public AcmeAccountServiceAccountRefreshState getAccountRefresh() {
        return accountRefresh;
    }

    public PbOptional<AcmeCertificateIssuanceOrderState> getOrder() {
        return order;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The comment is written even when it is the builder's empty default, so restore always
        // finds a value to read back.
        storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
        storeBuilder.setStore(Stores.ACCOUNT_CREATION.getAddress(), accountCreation.store(options));
        storeBuilder.setStore(Stores.ACCOUNT_REFRESH.getAddress(), accountRefresh.store(options));
        // The order is written only when present; restore treats a missing order address as empty,
        // so an absent order round-trips as absent.
        if (order.isPresent()) {
            storeBuilder.setStore(Stores.ORDER.getAddress(), order.get().store(options));
        }
        return storeBuilder.build();
    }

    /**
     * The builder starts with this instance's field references, and the nested states are shared.
     * Its setters only replace references, so changing the builder never alters this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination in fixed field order, with int overflow wrapping. For
        // component hashes 1, 2, 3, 4 the steps give 32, 994, 30817 and 955331.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + comment.hashCode();
            result = prime * result + accountCreation.hashCode();
            result = prime * result + accountRefresh.hashCode();
            result = prime * result + order.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeCertificateIssuanceAccountState)) {
            return false;
        }
        final AcmeCertificateIssuanceAccountState other = (AcmeCertificateIssuanceAccountState) obj;
        // Cached hashes are compared only when both sides have computed one. Different hashes
        // prove inequality; equal or uncomputed hashes fall through to the field comparisons.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!comment.equals(other.comment)) {
            return false;
        }
        if (!accountCreation.equals(other.accountCreation)) {
            return false;
        }
        if (!accountRefresh.equals(other.accountRefresh)) {
            return false;
        }
        if (!order.equals(other.order)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders through store with the to-string options, so the text follows the stored layout.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable builder. It also implements Storable, by building a fresh instance on each call.
     */
    public static final class Builder implements Storable {

        /**
         * Both required parts pass through the null-checking setters; the comment starts empty and
         * the order absent.
         */
        public static Builder newInstance(final AcmeAccountServiceAccountCreationState accountCreation, final AcmeAccountServiceAccountRefreshState accountRefresh) {
            return new Builder(accountCreation, accountRefresh);
        }

        public static Builder copyOf(final AcmeCertificateIssuanceAccountState source) {
            return new Builder(source);
        }

        /**
         * Checks that both required nested stores are present before restoring either one, so a
         * missing address throws before any nested restore runs. Each nested restore may then
         * throw on its own content. A missing comment or order keeps the builder's default.
         */
        public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final PbOptional<PbStore> accountCreationStore = store.getStore(Stores.ACCOUNT_CREATION.getAddress());
            if (!accountCreationStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.ACCOUNT_CREATION.getAddress());
            }
            final PbOptional<PbStore> accountRefreshStore = store.getStore(Stores.ACCOUNT_REFRESH.getAddress());
            if (!accountRefreshStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.ACCOUNT_REFRESH.getAddress());
            }
            final Builder builder = newInstance(AcmeAccountServiceAccountCreationState.restore(accountCreationStore.get(), options),
                    AcmeAccountServiceAccountRefreshState.restore(accountRefreshStore.get(), options));
            final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }
            PbOptional<PbStore> orderStore = store.getStore(Stores.ORDER.getAddress());
            if (orderStore.isPresent()) {
                builder.setOrder(AcmeCertificateIssuanceOrderState.restore(orderStore.get(), options));
            }
            return builder;
        }

        private String comment;
        private AcmeAccountServiceAccountCreationState accountCreation;
        private AcmeAccountServiceAccountRefreshState accountRefresh;
        private PbOptional<AcmeCertificateIssuanceOrderState> order;

        /**
         * The defaults are assigned first because only the two required fields go through setters
         * here, and those setters throw on null.
         */
        private Builder(final AcmeAccountServiceAccountCreationState accountCreation, final AcmeAccountServiceAccountRefreshState accountRefresh) {
            this.comment = "";
            this.order = PbOptional.empty();
            setAccountCreation(accountCreation);
            setAccountRefresh(accountRefresh);
        }

        private Builder(final AcmeCertificateIssuanceAccountState source) {
            PbArguments.checkNotNull(source, "source");
            this.comment = source.comment;
            this.accountCreation = source.accountCreation;
            this.accountRefresh = source.accountRefresh;
            this.order = source.order;
        }

        public String getComment() {
            return comment;
        }

        public Builder setComment(final String comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        public AcmeAccountServiceAccountCreationState getAccountCreation() {
            return accountCreation;
        }

        public Builder setAccountCreation(final AcmeAccountServiceAccountCreationState accountCreation) {
            PbArguments.checkNotNull(accountCreation, "accountCreation");
            this.accountCreation = accountCreation;
            return this;
        }

        public AcmeAccountServiceAccountRefreshState getAccountRefresh() {
            return accountRefresh;
        }

        public Builder setAccountRefresh(final AcmeAccountServiceAccountRefreshState accountRefresh) {
            PbArguments.checkNotNull(accountRefresh, "accountRefresh");
            this.accountRefresh = accountRefresh;
            return this;
        }

        public PbOptional<AcmeCertificateIssuanceOrderState> getOrder() {
            return order;
        }

        /**
         * Pass PbOptional.empty() here to clear an order; the other overload always sets one.
         */
        public Builder setOrder(final PbOptional<AcmeCertificateIssuanceOrderState> order) {
            PbArguments.checkNotNull(order, "order");
            this.order = order;
            return this;
        }

        /**
         * Convenience overload that wraps the order as present.
         */
        public Builder setOrder(final AcmeCertificateIssuanceOrderState order) {
            return setOrder(PbOptional.of(order));
        }

        public AcmeCertificateIssuanceAccountState build() {
            return new AcmeCertificateIssuanceAccountState(this);
        }

        /**
         * store, hashCode, equals and toString each build a new instance from the current fields.
         * Their results therefore change after any setter call, so a builder used as a hash key
         * must not be modified.
         */
        @Override
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of plain values. Each string is the key in the stored form, so renaming COMMENT
     * makes earlier stored data restore with the empty default comment.
     */
    private enum Values implements PbStoreField {

        COMMENT("comment");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of nested stores. Renaming ACCOUNT_CREATION or ACCOUNT_REFRESH makes earlier
     * stored data fail with a missing-address error, while renaming ORDER makes it restore with no
     * order.
     */
    private enum Stores implements PbStoreField {

        ACCOUNT_CREATION("accountCreation"),
        ACCOUNT_REFRESH("accountRefresh"),
        ORDER("order");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
