/*
 * Holds an immutable snapshot of one proxy's status: a comment, a required object record name, two
 * nested side statuses and four unsigned transaction counters. Values are gathered in the mutable
 * Builder in one of three ways: fresh with defaults, copied from an existing status, or read back
 * from a PbStore by restore. build() then freezes them into a SipProxyStatus. store() writes the
 * fields under the addresses held by the Values and Stores enums, and restore reads the same
 * addresses, so those two enums are the shared key map for both directions. Equality and hashing
 * compare all eight fields, and the immutable object caches its hash.
 */
package de.galberex.anynodemon.status;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SipProxyStatus {

    /**
     * Maps each scalar field to its key in a PbStore. Both store() and Builder.restore look up
     * addresses here, so changing one of these strings changes the key used for writing and
     * reading alike.
     */
    private static enum Values implements PbStoreField {
        COMMENT("proxyComment"),
        OBJECT_RECORD_NAME("proxyObjectRecordName"),
        TRANSACTIONS_TOTAL("proxyTransactionsTotal"),
        TRANSACTIONS_SUCCESS("proxyTransactionsSuccess"),
        TRANSACTIONS_FAILED("proxyTransactionsFailed"),
        TRANSACTIONS_AUTHENTICATION_REQUIRED("proxyTransactionsAuthenticationRequired");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // Each address is converted once when the enum constant is initialized, so getAddress
            // hands back the same PbStoreAddress on every call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of the two nested stores that each hold a SipProxySideStatus. They are kept apart
     * from Values because they are accessed with getStore and setStore rather than as scalar
     * values.
     */
    private static enum Stores implements PbStoreField {
        PRIMARY_SIDE("proxyPrimarySide"),
        SECONDARY_SIDE("proxySecondarySide");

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

    public final static class Builder {

        /**
         * Only the record name is supplied; every other field starts at the defaults set in the
         * private constructor.
         */
        public static Builder newInstance(final CsObjectRecordName proxyObjectRecordName) {
            return new Builder(proxyObjectRecordName);
        }

        /**
         * Copies the field references from source. Later setter calls replace references in the
         * builder only, so source itself is left unchanged.
         */
        public static Builder copyOf(final SipProxyStatus source) {
            return new Builder(source);
        }

        /**
         * Rebuilds a builder from a store laid out as store() writes it. The object record name is
         * mandatory, and every other field keeps its builder default when absent. A
         * PbRestorationException thrown while restoring a nested side store propagates to the
         * caller.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            
            final PbOptional<CsObjectRecordName> proxyObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.OBJECT_RECORD_NAME.getAddress()));
            // If fromString yields no record name, because the value is absent or not accepted,
            // restoring fails with a missing-address error for the proxyObjectRecordName key.
            if (!proxyObjectRecordName.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.OBJECT_RECORD_NAME.getAddress());
            }
            
            // The builder is created only after the name check, so the constructor defaults apply
            // to every field the following steps do not find.
            final Builder builder = newInstance(proxyObjectRecordName.get());
            
            final PbOptional<String> proxyComment = store.getValue(Values.COMMENT.getAddress());
            if (proxyComment.isPresent()) {
                builder.setProxyComment(proxyComment.get());
            }
            
            // Nested side stores are restored recursively. An absent side store leaves the default
            // side instance that the constructor set.
            final PbOptional<PbStore> proxyPrimarySideStore = store.getStore(Stores.PRIMARY_SIDE.getAddress());
            if (proxyPrimarySideStore.isPresent()) {
                builder.setProxyPrimarySide(SipProxySideStatus.restore(proxyPrimarySideStore.get()));
            }
            
            final PbOptional<PbStore> proxySecondarySideStore = store.getStore(Stores.SECONDARY_SIDE.getAddress());
            if (proxySecondarySideStore.isPresent()) {
                builder.setProxySecondarySide(SipProxySideStatus.restore(proxySecondarySideStore.get()));
            }
            
            // Counters pass through PbIntUnsigned.fromInt, and when that yields nothing the
            // counter stays at zero. For example, a store holding only the name and
            // proxyTransactionsTotal 10 restores a total of 10 and 0 for the other three counters.
            final PbOptional<PbIntUnsigned> proxyTransactionsTotal = PbIntUnsigned.fromInt(store.getValueInt(Values.TRANSACTIONS_TOTAL.getAddress()));
            if (proxyTransactionsTotal.isPresent()) {
                builder.setProxyTransactionsTotal(proxyTransactionsTotal.get());
            }
            
            final PbOptional<PbIntUnsigned> proxyTransactionsSuccess = PbIntUnsigned.fromInt(store.getValueInt(Values.TRANSACTIONS_SUCCESS.getAddress()));
            if (proxyTransactionsSuccess.isPresent()) {
                builder.setProxyTransactionsSuccess(proxyTransactionsSuccess.get());
            }
            
            final PbOptional<PbIntUnsigned> proxyTransactionsFailed = PbIntUnsigned.fromInt(store.getValueInt(Values.TRANSACTIONS_FAILED.getAddress()));
            if (proxyTransactionsFailed.isPresent()) {
                builder.setProxyTransactionsFailed(proxyTransactionsFailed.get());
            }
            
            final PbOptional<PbIntUnsigned> proxyTransactionsAuthenticationRequired = PbIntUnsigned.fromInt(store.getValueInt(Values.TRANSACTIONS_AUTHENTICATION_REQUIRED.getAddress()));
            if (proxyTransactionsAuthenticationRequired.isPresent()) {
                builder.setProxyTransactionsAuthenticationRequired(proxyTransactionsAuthenticationRequired.get());
            }
            
            return builder;
        }

        /**
         * Mutable working copy of the status fields. Each setter rejects null before replacing one
         * of them.
         */
        private String proxyComment;
        private CsObjectRecordName proxyObjectRecordName;
        private SipProxySideStatus proxyPrimarySide;
        private SipProxySideStatus proxySecondarySide;
        private PbIntUnsigned proxyTransactionsTotal;
        private PbIntUnsigned proxyTransactionsSuccess;
        private PbIntUnsigned proxyTransactionsFailed;
        private PbIntUnsigned proxyTransactionsAuthenticationRequired;

        private Builder(final CsObjectRecordName proxyObjectRecordName) {
            // The comment starts empty rather than null, so hashCode, equals and store() can use
            // it without null checks.
            proxyComment = "";
            this.proxyObjectRecordName = proxyObjectRecordName;
            proxyPrimarySide = SipProxySideStatus.getDefaultInstance();
            proxySecondarySide = SipProxySideStatus.getDefaultInstance();
            // All four counters start at zero, so a fresh status reports no transactions.
            proxyTransactionsTotal = PbIntUnsigned.valueOf(0);
            proxyTransactionsSuccess = PbIntUnsigned.valueOf(0);
            proxyTransactionsFailed = PbIntUnsigned.valueOf(0);
            proxyTransactionsAuthenticationRequired = PbIntUnsigned.valueOf(0);
        }

        /**
         * Reads the private fields of source directly. References are shared, not deep-copied.
         */
        private Builder(final SipProxyStatus source) {
            PbArguments.checkNotNull(source, "source");
            proxyComment = source.proxyComment;
            proxyObjectRecordName = source.proxyObjectRecordName;
            proxyPrimarySide = source.proxyPrimarySide;
            proxySecondarySide = source.proxySecondarySide;
            proxyTransactionsTotal = source.proxyTransactionsTotal;
            proxyTransactionsSuccess = source.proxyTransactionsSuccess;
            proxyTransactionsFailed = source.proxyTransactionsFailed;
            proxyTransactionsAuthenticationRequired = source.proxyTransactionsAuthenticationRequired;
        }

        public String getProxyComment() {
            return proxyComment;
        }

        /**
         * Each setter rejects null through PbArguments.checkNotNull and returns this, so calls can
         * be chained.
         */
        public Builder setProxyComment(final String proxyComment) {
            PbArguments.checkNotNull(proxyComment, "proxyComment");
            this.proxyComment = proxyComment;
            return this;
        }

        public CsObjectRecordName getProxyObjectRecordName() {
            return proxyObjectRecordName;
        }

        public Builder setProxyObjectRecordName(final CsObjectRecordName proxyObjectRecordName) {
            PbArguments.checkNotNull(proxyObjectRecordName, "proxyObjectRecordName");
            this.proxyObjectRecordName = proxyObjectRecordName;
            return this;
        }

        public SipProxySideStatus getProxyPrimarySide() {
            return proxyPrimarySide;
        }

        public Builder setProxyPrimarySide(final SipProxySideStatus proxyPrimarySide) {
            PbArguments.checkNotNull(proxyPrimarySide, "proxyPrimarySide");
            this.proxyPrimarySide = proxyPrimarySide;
            return this;
        }

        public SipProxySideStatus getProxySecondarySide() {
            return proxySecondarySide;
        }

        public Builder setProxySecondarySide(final SipProxySideStatus proxySecondarySide) {
            PbArguments.checkNotNull(proxySecondarySide, "proxySecondarySide");
            this.proxySecondarySide = proxySecondarySide;
            return this;
        }

        public PbIntUnsigned getProxyTransactionsTotal() {
            return proxyTransactionsTotal;
        }

        public Builder setProxyTransactionsTotal(final PbIntUnsigned proxyTransactionsTotal) {
            PbArguments.checkNotNull(proxyTransactionsTotal, "proxyTransactionsTotal");
            this.proxyTransactionsTotal = proxyTransactionsTotal;
            return this;
        }

        public PbIntUnsigned getProxyTransactionsSuccess() {
            return proxyTransactionsSuccess;
        }

        public Builder setProxyTransactionsSuccess(final PbIntUnsigned proxyTransactionsSuccess) {
            PbArguments.checkNotNull(proxyTransactionsSuccess, "proxyTransactionsSuccess");
            this.proxyTransactionsSuccess = proxyTransactionsSuccess;
            return this;
        }

        public PbIntUnsigned getProxyTransactionsFailed() {
            return proxyTransactionsFailed;
        }

        public Builder setProxyTransactionsFailed(final PbIntUnsigned proxyTransactionsFailed) {
            PbArguments.checkNotNull(proxyTransactionsFailed, "proxyTransactionsFailed");
            this.proxyTransactionsFailed = proxyTransactionsFailed;
            return this;
        }

        public PbIntUnsigned getProxyTransactionsAuthenticationRequired() {
            return proxyTransactionsAuthenticationRequired;
        }

        public Builder setProxyTransactionsAuthenticationRequired(final PbIntUnsigned proxyTransactionsAuthenticationRequired) {
            PbArguments.checkNotNull(proxyTransactionsAuthenticationRequired, "proxyTransactionsAuthenticationRequired");
            this.proxyTransactionsAuthenticationRequired = proxyTransactionsAuthenticationRequired;
            return this;
        }

        /**
         * Each call creates a new SipProxyStatus from the current fields, so later setter calls do
         * not affect statuses that were already built.
         */
        public SipProxyStatus build() {
            return new SipProxyStatus(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode, equals and toString each build a temporary status and delegate to it. Two
         * builders with the same field values are therefore equal, and a builder's hash changes
         * whenever a setter changes a field.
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

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Fixed sample value with consistent counters: the total of 10 equals 9 successes plus 1
     * failure, and one transaction required authentication.
     */
    public static final SipProxyStatus TEST_INSTANCE;

    static {
        // The record name comes from newUuidInstance, called when the class is initialized, rather
        // than from a literal in the source.
        final Builder builder = Builder.newInstance(CsObjectRecordName.newUuidInstance());
        builder.setProxyComment("TEST");
        
        // The primary side is UP on SIP transport while the secondary side is TCP_DOWN, and both
        // have the network up, so the sample covers two different side states.
        final SipProxySideStatus.Builder primarySideBuilder = SipProxySideStatus.Builder.newInstance();
        primarySideBuilder.setProxySideSipTransportState(RequestRouterSideSipTransportState.UP);
        primarySideBuilder.setProxySideNetworkUp(true);
        builder.setProxyPrimarySide(primarySideBuilder.build());
        
        final SipProxySideStatus.Builder secondarySideBuilder = SipProxySideStatus.Builder.newInstance();
        secondarySideBuilder.setProxySideSipTransportState(RequestRouterSideSipTransportState.TCP_DOWN);
        secondarySideBuilder.setProxySideNetworkUp(true);
        builder.setProxySecondarySide(secondarySideBuilder.build());
        
        builder.setProxyTransactionsTotal(PbIntUnsigned.valueOf(10));
        builder.setProxyTransactionsSuccess(PbIntUnsigned.valueOf(9));
        builder.setProxyTransactionsFailed(PbIntUnsigned.valueOf(1));
        builder.setProxyTransactionsAuthenticationRequired(PbIntUnsigned.valueOf(1));
        TEST_INSTANCE = builder.build();
    }

    /**
     * Shortcut for Builder.restore followed by build. It throws the same PbRestorationException
     * when the record name is missing.
     */
    public static SipProxyStatus restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final String proxyComment;
    private final CsObjectRecordName proxyObjectRecordName;
    private final SipProxySideStatus proxyPrimarySide;
    private final SipProxySideStatus proxySecondarySide;
    private final PbIntUnsigned proxyTransactionsTotal;
    private final PbIntUnsigned proxyTransactionsSuccess;
    private final PbIntUnsigned proxyTransactionsFailed;
    private final PbIntUnsigned proxyTransactionsAuthenticationRequired;
    /**
     * Lazily cached result of hashCode, where 0 means not yet computed. The field is not volatile,
     * but a thread that still sees 0 simply recomputes the same value from the final fields.
     */
    private int hash;

    private SipProxyStatus(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        proxyComment = builder.proxyComment;
        proxyObjectRecordName = builder.proxyObjectRecordName;
        proxyPrimarySide = builder.proxyPrimarySide;
        proxySecondarySide = builder.proxySecondarySide;
        proxyTransactionsTotal = builder.proxyTransactionsTotal;
        proxyTransactionsSuccess = builder.proxyTransactionsSuccess;
        proxyTransactionsFailed = builder.proxyTransactionsFailed;
        proxyTransactionsAuthenticationRequired = builder.proxyTransactionsAuthenticationRequired;
    }

    public String getProxyComment() {
        return proxyComment;
    }

    public CsObjectRecordName getProxyObjectRecordName() {
        return proxyObjectRecordName;
    }

    public SipProxySideStatus getProxyPrimarySide() {
        return proxyPrimarySide;
    }

    public SipProxySideStatus getProxySecondarySide() {
        return proxySecondarySide;
    }

    public PbIntUnsigned getProxyTransactionsTotal() {
        return proxyTransactionsTotal;
    }

    public PbIntUnsigned getProxyTransactionsSuccess() {
        return proxyTransactionsSuccess;
    }

    public PbIntUnsigned getProxyTransactionsFailed() {
        return proxyTransactionsFailed;
    }

    public PbIntUnsigned getProxyTransactionsAuthenticationRequired() {
        return proxyTransactionsAuthenticationRequired;
    }

    /**
     * Writes all eight fields, defaults included, so the record name address that restore requires
     * is always present in a store produced here. Counters are stored as plain ints via intValue,
     * and each side status contributes its own nested store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.COMMENT.getAddress(), proxyComment);
        storeBuilder.setValue(Values.OBJECT_RECORD_NAME.getAddress(), proxyObjectRecordName);
        storeBuilder.setStore(Stores.PRIMARY_SIDE.getAddress(), proxyPrimarySide.store());
        storeBuilder.setStore(Stores.SECONDARY_SIDE.getAddress(), proxySecondarySide.store());
        storeBuilder.setValueInt(Values.TRANSACTIONS_TOTAL.getAddress(), proxyTransactionsTotal.intValue());
        storeBuilder.setValueInt(Values.TRANSACTIONS_SUCCESS.getAddress(), proxyTransactionsSuccess.intValue());
        storeBuilder.setValueInt(Values.TRANSACTIONS_FAILED.getAddress(), proxyTransactionsFailed.intValue());
        storeBuilder.setValueInt(Values.TRANSACTIONS_AUTHENTICATION_REQUIRED.getAddress(), proxyTransactionsAuthenticationRequired.intValue());
        return storeBuilder.build();
    }

    /**
     * Returns a builder prefilled with this status's values, from which a modified copy can be
     * built.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A computed hash of exactly 0 cannot be told apart from not cached, so it is recomputed
        // on every call; the result is still correct.
        int result = hash;
        if (result == 0) {
            // Uses the 31-multiplier combination: result starts at 1 and each field applies result
            // = 31 * result + fieldHash, so a comment hash c gives 31 + c after the first step.
            // Field order affects the value.
            final int prime = 31;
            result = 1;
            result = prime * result + proxyComment.hashCode();
            result = prime * result + proxyObjectRecordName.hashCode();
            result = prime * result + proxyPrimarySide.hashCode();
            result = prime * result + proxySecondarySide.hashCode();
            result = prime * result + proxyTransactionsTotal.hashCode();
            result = prime * result + proxyTransactionsSuccess.hashCode();
            result = prime * result + proxyTransactionsFailed.hashCode();
            result = prime * result + proxyTransactionsAuthenticationRequired.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipProxyStatus)) {
            return false;
        }

        final SipProxyStatus other = (SipProxyStatus) obj;

        // Quick rejection: when both hashes are already cached and differ, the objects cannot be
        // equal. If either side is still 0, this shortcut is skipped without computing the hash.
        if ((hash != 0) && (other.hash != 0)) {
            if (hash != other.hash) {
                return false;
            }
        }

        // Compares field by field in the same order hashCode combines them, returning false at the
        // first mismatch.
        if (!proxyComment.equals(other.proxyComment)) {
            return false;
        }

        if (!proxyObjectRecordName.equals(other.proxyObjectRecordName)) {
            return false;
        }

        if (!proxyPrimarySide.equals(other.proxyPrimarySide)) {
            return false;
        }

        if (!proxySecondarySide.equals(other.proxySecondarySide)) {
            return false;
        }

        if (!proxyTransactionsTotal.equals(other.proxyTransactionsTotal)) {
            return false;
        }

        if (!proxyTransactionsSuccess.equals(other.proxyTransactionsSuccess)) {
            return false;
        }

        if (!proxyTransactionsFailed.equals(other.proxyTransactionsFailed)) {
            return false;
        }

        if (!proxyTransactionsAuthenticationRequired.equals(other.proxyTransactionsAuthenticationRequired)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the store's text, so it shows exactly what store() would persist.
        return store().toString();
    }
}
