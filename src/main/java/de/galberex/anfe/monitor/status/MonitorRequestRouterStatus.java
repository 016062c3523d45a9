/*
 * Immutable snapshot of a request router's status: a comment, an optional object record name, the
 * status of a primary and a secondary side, and four unsigned transaction counters. Instances come
 * only from the nested Builder. The Builder is filled field by field, from a SipProxyStatus, or
 * from a PbStore, and build() copies its fields into a new instance. store() writes the same
 * fields into a PbStore under the keys held by the Stores and Values enums, and restore reads them
 * back from those keys. The hash code is cached lazily in the one mutable field.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.SipProxyStatus;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MonitorRequestRouterStatus {

    /**
     * Built from an empty builder, so it has an empty comment, no object record name, the default
     * status on both sides and all four counters at zero. getDefaultInstance returns this one
     * shared object.
     */
    private static final MonitorRequestRouterStatus DEFAULT_INSTANCE = Builder.newInstance().build();

    //**********************************************************************************************
    // Static Methods
    //**********************************************************************************************

    public static MonitorRequestRouterStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys missing from the store keep the builder defaults. For example, a store holding only
     * proxyComment yields that comment with default sides and zero counters.
     */
    public static MonitorRequestRouterStatus restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Goes through Builder.newInstance(SipProxyStatus), which also converts both sides into
     * MonitorRequestRouterSideStatus.
     */
    public static MonitorRequestRouterStatus newInstance(final SipProxyStatus status) {
        return Builder.newInstance(status).build();
    }

    //**********************************************************************************************
    // Class
    //**********************************************************************************************

    private final String comment;
    /**
     * Empty when there is no record name; store() then writes no proxyObjectRecordName key.
     */
    private final PbOptional<CsObjectRecordName> objectRecordName;
    /**
     * Each side is serialized as its own nested sub-store under an address from Stores.
     */
    private final MonitorRequestRouterSideStatus primarySide;
    private final MonitorRequestRouterSideStatus secondarySide;
    private final PbIntUnsigned transactionsTotal;
    private final PbIntUnsigned transactionsSuccess;
    private final PbIntUnsigned transactionsFailed;
    private final PbIntUnsigned transactionsAuthenticationRequired;

    /**
     * Cached result of hashCode, where 0 means not yet computed; this is the only field written
     * after construction.
     */
    private int hash;

    //==============================================================================================
    // Constructors
    //==============================================================================================

    private MonitorRequestRouterStatus(final Builder builder) {
        super();

        PbArguments.checkNotNull(builder, "builder");

        // Fields are copied by reference. Later setter calls on the builder only replace the
        // builder's references, so they never change an instance already built.
        comment = builder.comment;
        objectRecordName = builder.objectRecordName;
        primarySide = builder.primarySide;
        secondarySide = builder.secondarySide;
        transactionsTotal = builder.transactionsTotal;
        transactionsSuccess = builder.transactionsSuccess;
        transactionsFailed = builder.transactionsFailed;
        transactionsAuthenticationRequired = builder.transactionsAuthenticationRequired;
    }

    //==============================================================================================
    // Methods
    //==============================================================================================

    public String getComment() {
        return comment;
    }

    public PbOptional<CsObjectRecordName> getObjectRecordName() {
        return objectRecordName;
    }

    public MonitorRequestRouterSideStatus getPrimarySide() {
        return primarySide;
    }

    public MonitorRequestRouterSideStatus getSecondarySide() {
        return secondarySide;
    }

    public PbIntUnsigned getTransactionsTotal() {
        return transactionsTotal;
    }

    public PbIntUnsigned getTransactionsSuccess() {
        return transactionsSuccess;
    }

    public PbIntUnsigned getTransactionsFailed() {
        return transactionsFailed;
    }

    public PbIntUnsigned getTransactionsAuthenticationRequired() {
        return transactionsAuthenticationRequired;
    }

    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        // The comment is written even when empty. The record name is written only when present, so
        // restore leaves it empty if the key is absent.
        builder.setValue(Values.COMMENT.getAddress(), comment);
        if (objectRecordName.isPresent()) {
            // The cast gives the argument the static type Object, which decides which setValue
            // overload Java selects.
            builder.setValue(Values.OBJECT_RECORD_NAME.getAddress(), (Object) objectRecordName.get());
        }
        // Each side becomes a complete sub-store, which Builder.restore reads back through
        // MonitorRequestRouterSideStatus.restore.
        builder.setStore(Stores.PRIMARY_SIDE.getAddress(), primarySide.store());
        builder.setStore(Stores.SECONDARY_SIDE.getAddress(), secondarySide.store());
        // Counters are stored as plain ints via intValue(); Builder.restore converts them back
        // through PbIntUnsigned.fromInt.
        builder.setValueInt(Values.TRANSACTIONS_TOTAL.getAddress(), transactionsTotal.intValue());
        builder.setValueInt(Values.TRANSACTIONS_SUCCESS.getAddress(), transactionsSuccess.intValue());
        builder.setValueInt(Values.TRANSACTIONS_FAILED.getAddress(), transactionsFailed.intValue());
        builder.setValueInt(Values.TRANSACTIONS_AUTHENTICATION_REQUIRED.getAddress(),
                transactionsAuthenticationRequired.intValue());

        return builder.build();
    }

    public Builder newBuilder() {
        // The returned builder starts with every field of this instance, so one setter call
        // followed by build() yields a modified copy.
        return Builder.copyOf(this);
    }

    //**********************************************************************************************
    // Object
    //**********************************************************************************************

    @Override
    public int hashCode() {
        // Reads the field once into a local, so the check and the return see the same value.
        final int cache = hash;
        // A cached value is reused. A computed hash that happens to be 0 looks the same as not yet
        // computed, so it is recomputed on every call.
        if (cache != 0) {
            return cache;
        }

        final int prime = 31;

        // Usual 31-multiplier combination over all eight fields, in the same order equals compares
        // them. A field added to equals must also be added here, or equal objects could hash
        // differently.
        int result = 1;
        result = (prime * result) + comment.hashCode();
        result = (prime * result) + objectRecordName.hashCode();
        result = (prime * result) + primarySide.hashCode();
        result = (prime * result) + secondarySide.hashCode();
        result = (prime * result) + transactionsTotal.hashCode();
        result = (prime * result) + transactionsSuccess.hashCode();
        result = (prime * result) + transactionsFailed.hashCode();
        result = (prime * result) + transactionsAuthenticationRequired.hashCode();

        // Concurrent callers may each compute the value, but they all write the same number
        // because it depends only on final fields.
        hash = result;

        return result;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof MonitorRequestRouterStatus)) {
            return false;
        }

        final MonitorRequestRouterStatus other = (MonitorRequestRouterStatus) object;

        // Shortcut: if both hashes are already cached and differ, the objects cannot be equal,
        // since equal objects have equal hashes. If either hash is still 0, the full field
        // comparison runs.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        // Compares the same eight fields that hashCode combines, returning false at the first
        // difference.
        if (!comment.equals(other.comment)) {
            return false;
        }
        if (!objectRecordName.equals(other.objectRecordName)) {
            return false;
        }
        if (!primarySide.equals(other.primarySide)) {
            return false;
        }
        if (!secondarySide.equals(other.secondarySide)) {
            return false;
        }
        if (!transactionsTotal.equals(other.transactionsTotal)) {
            return false;
        }
        if (!transactionsSuccess.equals(other.transactionsSuccess)) {
            return false;
        }
        if (!transactionsFailed.equals(other.transactionsFailed)) {
            return false;
        }
        if (!transactionsAuthenticationRequired.equals(other.transactionsAuthenticationRequired)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Delegates to store(), so the text is the PbStore rendering under the proxy-prefixed
        // keys.
        return store().toString();
    }

    //**********************************************************************************************
    // Inner Types
    //**********************************************************************************************

    public static final class Builder {

        //==============================================================================================
        // Static Methods
        //==============================================================================================

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final SipProxyStatus status) {
            // Null check on the source status; the field values it returns then pass the setters'
            // own checks below.
            PbArguments.checkNotNull(status, "status");

            // Copies each proxy field of the status. Both sides are converted with
            // MonitorRequestRouterSideStatus.newInstance. The setters are independent, so the
            // order failed-then-success has no effect.
            return newInstance()
                    .setComment(status.getProxyComment())
                    .setObjectRecordName(status.getProxyObjectRecordName())
                    .setPrimarySide(MonitorRequestRouterSideStatus.newInstance(status.getProxyPrimarySide()))
                    .setSecondarySide(MonitorRequestRouterSideStatus.newInstance(status.getProxySecondarySide()))
                    .setTransactionsTotal(status.getProxyTransactionsTotal())
                    .setTransactionsFailed(status.getProxyTransactionsFailed())
                    .setTransactionsSuccess(status.getProxyTransactionsSuccess())
                    .setTransactionsAuthenticationRequired(
                            status
                                    .getProxyTransactionsAuthenticationRequired()
                            );
        }

        public static Builder copyOf(final MonitorRequestRouterStatus source) {
            return new Builder(source);
        }

        /**
         * Fills a fresh builder from a store, setting each field only when its key yields a value
         * and otherwise keeping the defaults below.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The record name is read as a value and parsed with CsObjectRecordName.fromString.
            // Only a present result replaces the empty default.
            PbOptional<CsObjectRecordName> objectRecordName = CsObjectRecordName.fromString(store.getValue(Values.OBJECT_RECORD_NAME.getAddress()));
            if (objectRecordName.isPresent()) {
                builder.setObjectRecordName(objectRecordName);
            }

            final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }

            // A missing nested side store leaves that side at
            // MonitorRequestRouterSideStatus.getDefaultInstance().
            final PbOptional<PbStore> primarySideStore = store.getStore(Stores.PRIMARY_SIDE.getAddress());
            if (primarySideStore.isPresent()) {
                builder.setPrimarySide(MonitorRequestRouterSideStatus.restore(primarySideStore.get()));
            }

            final PbOptional<PbStore> secondarySideStore = store.getStore(Stores.SECONDARY_SIDE.getAddress());
            if (secondarySideStore.isPresent()) {
                builder.setSecondarySide(MonitorRequestRouterSideStatus.restore(secondarySideStore.get()));
            }

            // Each counter is read as an int and wrapped by PbIntUnsigned.fromInt. If that yields
            // nothing, the counter stays at 0; the same rule applies to the three counters that
            // follow.
            final PbOptional<PbIntUnsigned> transactionsTotal = PbIntUnsigned.fromInt(store.getValueInt(Values.TRANSACTIONS_TOTAL.getAddress()));
            if (transactionsTotal.isPresent()) {
                builder.setTransactionsTotal(transactionsTotal.get());
            }

            final PbOptional<PbIntUnsigned> transactionsSuccess = PbIntUnsigned.fromInt(store.getValueInt(Values.TRANSACTIONS_SUCCESS.getAddress()));
            if (transactionsSuccess.isPresent()) {
                builder.setTransactionsSuccess(transactionsSuccess.get());
            }

            final PbOptional<PbIntUnsigned> transactionsFailed = PbIntUnsigned.fromInt(store.getValueInt(Values.TRANSACTIONS_FAILED.getAddress()));
            if (transactionsFailed.isPresent()) {
                builder.setTransactionsFailed(transactionsFailed.get());
            }

            final PbOptional<PbIntUnsigned> transactionsAuthenticationRequired = PbIntUnsigned.fromInt(store.getValueInt(Values.TRANSACTIONS_AUTHENTICATION_REQUIRED.getAddress()));
            if (transactionsAuthenticationRequired.isPresent()) {
                builder.setTransactionsAuthenticationRequired(transactionsAuthenticationRequired.get());
            }

            return builder;
        }

        //==============================================================================================
        // Class
        //==============================================================================================

        private String comment = "";
        /**
         * Defaults used by newInstance() and kept by restore for absent keys; an unchanged builder
         * therefore builds a value equal to DEFAULT_INSTANCE.
         */
        private PbOptional<CsObjectRecordName> objectRecordName = PbOptional.empty();
        private MonitorRequestRouterSideStatus primarySide = MonitorRequestRouterSideStatus.getDefaultInstance();
        private MonitorRequestRouterSideStatus secondarySide = MonitorRequestRouterSideStatus.getDefaultInstance();
        private PbIntUnsigned transactionsTotal = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned transactionsSuccess = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned transactionsFailed = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned transactionsAuthenticationRequired = PbIntUnsigned.valueOf(0);

        //==============================================================================================
        // Constructors
        //==============================================================================================

        private Builder() {
            super();
        }

        /**
         * Starts from an existing instance's field references, as used by copyOf and therefore by
         * newBuilder.
         */
        private Builder(final MonitorRequestRouterStatus source) {
            super();

            PbArguments.checkNotNull(source, "source");

            comment = source.comment;
            objectRecordName = source.objectRecordName;
            primarySide = source.primarySide;
            secondarySide = source.secondarySide;
            transactionsTotal = source.transactionsTotal;
            transactionsSuccess = source.transactionsSuccess;
            transactionsFailed = source.transactionsFailed;
            transactionsAuthenticationRequired = source.transactionsAuthenticationRequired;
        }

        //==============================================================================================
        // Methods
        //==============================================================================================

        public String getComment() {
            return comment;
        }

        /**
         * Every setter passes its argument to PbArguments.checkNotNull before assigning it, and
         * returns this so calls can be chained.
         */
        public Builder setComment(final String comment) {
            PbArguments.checkNotNull(comment, "comment");

            this.comment = comment;

            return this;
        }

        public PbOptional<CsObjectRecordName> getObjectRecordName() {
            return objectRecordName;
        }

        public Builder setObjectRecordName(final PbOptional<CsObjectRecordName> objectRecordName) {
            PbArguments.checkNotNull(objectRecordName, "objectRecordName");

            this.objectRecordName = objectRecordName;

            return this;
        }

        /**
         * Overload that wraps a single name with PbOptional.of. To clear the name, pass
         * PbOptional.empty() to the other overload.
         */
        public Builder setObjectRecordName(final CsObjectRecordName objectRecordName) {
            return setObjectRecordName(PbOptional.of(objectRecordName));
        }

        public MonitorRequestRouterSideStatus getPrimarySide() {
            return primarySide;
        }

        public Builder setPrimarySide(final MonitorRequestRouterSideStatus primarySide) {
            PbArguments.checkNotNull(primarySide, "primarySide");

            this.primarySide = primarySide;

            return this;
        }

        public MonitorRequestRouterSideStatus getSecondarySide() {
            return secondarySide;
        }

        public Builder setSecondarySide(final MonitorRequestRouterSideStatus secondarySide) {
            PbArguments.checkNotNull(secondarySide, "secondarySide");

            this.secondarySide = secondarySide;

            return this;
        }

        public PbIntUnsigned getTransactionsTotal() {
            return transactionsTotal;
        }

        public Builder setTransactionsTotal(final PbIntUnsigned transactionsTotal) {
            PbArguments.checkNotNull(transactionsTotal, "transactionsTotal");

            this.transactionsTotal = transactionsTotal;

            return this;
        }

        public PbIntUnsigned getTransactionsSuccess() {
            return transactionsSuccess;
        }

        public Builder setTransactionsSuccess(final PbIntUnsigned transactionsSuccess) {
            PbArguments.checkNotNull(transactionsSuccess, "transactionsSuccess");

            this.transactionsSuccess = transactionsSuccess;

            return this;
        }

        public PbIntUnsigned getTransactionsFailed() {
            return transactionsFailed;
        }

        public Builder setTransactionsFailed(final PbIntUnsigned transactionsFailed) {
            PbArguments.checkNotNull(transactionsFailed, "transactionsFailed");

            this.transactionsFailed = transactionsFailed;

            return this;
        }

        public PbIntUnsigned getTransactionsAuthenticationRequired() {
            return transactionsAuthenticationRequired;
        }

        public Builder setTransactionsAuthenticationRequired(final PbIntUnsigned transactionsAuthenticationRequired) {
            PbArguments.checkNotNull(transactionsAuthenticationRequired, "transactionsAuthenticationRequired");

            this.transactionsAuthenticationRequired = transactionsAuthenticationRequired;

            return this;
        }

        /**
         * Each call creates a new instance. The builder stays usable, and later changes do not
         * reach instances already built.
         */
        public MonitorRequestRouterStatus build() {
            return new MonitorRequestRouterStatus(this);
        }

        public PbStore store() {
            // Builds a throwaway instance only to serialize it.
            return build().store();
        }

        //**********************************************************************************************
        // Object
        //**********************************************************************************************

        @Override
        public int hashCode() {
            // Builds a new instance on every call, so builder hashing follows the current field
            // values and nothing is cached on the builder.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) object;

            // Two builders are equal when the instances they would build right now are equal, even
            // if the builders are different objects.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Keys of the fields that are stored as nested sub-stores rather than scalar values.
     */
    private static enum Stores implements PbStoreField {

        PRIMARY_SIDE("proxyPrimarySide"),
        SECONDARY_SIDE("proxySecondarySide"),

        ;

        private final PbStoreAddress address;

        //==============================================================================================
        // Constructors
        //==============================================================================================

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            // Each constant converts its key string into a PbStoreAddress once, when the enum is
            // initialized.
            this.address = PbStoreAddress.newInstance(address);
        }


        //==============================================================================================
        // Methods
        //==============================================================================================

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Keys of the scalar fields. Changing a key leaves values written under the old key unread, so
     * restore falls back to the defaults for them.
     */
    private static enum Values implements PbStoreField {

        COMMENT("proxyComment"),
        OBJECT_RECORD_NAME("proxyObjectRecordName"),
        TRANSACTIONS_TOTAL("proxyTransactionsTotal"),
        TRANSACTIONS_SUCCESS("proxyTransactionsSuccess"),
        TRANSACTIONS_FAILED("proxyTransactionsFailed"),
        TRANSACTIONS_AUTHENTICATION_REQUIRED("proxyTransactionsAuthenticationRequired"),

        ;

        private final PbStoreAddress address;

        //==============================================================================================
        // Constructors
        //==============================================================================================

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }


        //==============================================================================================
        // Methods
        //==============================================================================================

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
