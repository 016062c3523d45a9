/*
 * An immutable statistics-response value that adds a non-null identifier and a waiting flag to the
 * fields held by its superclass. Instances come only from the Builder, which starts from fresh
 * values, copies an existing instance, or restores from a PbStore. store() writes the superclass
 * values and then both fields under the addresses in Values, and restore reads those same two
 * addresses. Equality and hashing consult the superclass part first, and the hash is kept in a
 * mutable field once computed.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnmMonitorQueryStatisticsResponsePending extends AnmMonitorQueryStatisticsResponseData {

    /**
     * Each constant ties one field to its store address, built once when the enum initialises; a
     * null name would fail checkNotNull there.
     */
    public static enum Values implements PbStoreField {
        IDENTIFIER("identifier"),
        WAITING("waiting");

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

    public static final AnmMonitorQueryStatisticsResponsePending restore(final PbStore store)
            throws PbRestorationException {
        return Builder.restore(store).build();
    }

    public static final class Builder extends AnmMonitorQueryStatisticsResponseData.Builder {

        public static final Builder newInstance(final String identifier, final boolean waiting) {
            return new Builder(identifier, waiting);
        }

        public static final Builder copyOf(final AnmMonitorQueryStatisticsResponsePending source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // Both values are read and checked before the superclass fields, so a store missing
            // either entry throws PbRestorationException naming that address, and no builder is
            // returned.
            final Builder builder = newInstance(restoreIdentifierImpl(store), restoreWaitingImpl(store));
            restoreImpl(builder, store);
            return builder;
        }

        private static String restoreIdentifierImpl(final PbStore store) throws PbRestorationException {
            final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }
            return identifier.get();
        }

        private static boolean restoreWaitingImpl(final PbStore store) throws PbRestorationException {
            // A missing waiting entry is an error rather than defaulting to false.
            final PbOptional<Boolean> waiting = store.getValueBool(Values.WAITING.getAddress());
            if (!waiting.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.WAITING.getAddress());
            }
            return waiting.get();
        }

        /**
         * Only delegates to the superclass restore; this type's own two fields are already
         * supplied through the constructor in restore.
         */
        protected static void restoreImpl(final Builder builder, final PbStore store) throws PbRestorationException {
            AnmMonitorQueryStatisticsResponseData.Builder.restoreImpl(builder, store);
        }

        private String identifier;
        private boolean waiting;

        /**
         * Setting through setIdentifier means newInstance(null, ...) fails at once on the null
         * check.
         */
        private Builder(final String identifier, final boolean waiting) {
            super();
            setIdentifier(identifier);
            setWaiting(waiting);
        }

        /**
         * Fields are copied directly without checks, because the source instance already holds a
         * non-null identifier.
         */
        private Builder(final AnmMonitorQueryStatisticsResponsePending source) {
            super(source);
            this.identifier = source.identifier;
            this.waiting = source.waiting;
        }

        public String getIdentifier() {
            return identifier;
        }

        public Builder setIdentifier(final String identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public boolean isWaiting() {
            return waiting;
        }

        public Builder setWaiting(final boolean waiting) {
            this.waiting = waiting;
            return this;
        }

        @Override
        public AnmMonitorQueryStatisticsResponsePending build() {
            return new AnmMonitorQueryStatisticsResponsePending(this);
        }
    }

    private final String identifier;
    private final boolean waiting;
    // cached hash code, 0 until first computed
    private int hash;

    private AnmMonitorQueryStatisticsResponsePending(final Builder builder) {
        super(builder);
        this.identifier = builder.identifier;
        this.waiting = builder.waiting;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isWaiting() {
        return waiting;
    }

    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder);
        return storeBuilder.build();
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash starts at 1, takes the superclass contribution r, then becomes 31*(31*r +
        // identifier.hashCode()) + Booleans.hashCode(waiting). If that result is 0, it is never
        // cached and is recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The class is final, so instanceof admits only this exact type, and a null argument also
        // returns false here.
        if (!(obj instanceof AnmMonitorQueryStatisticsResponsePending)) {
            return false;
        }
        final AnmMonitorQueryStatisticsResponsePending other = (AnmMonitorQueryStatisticsResponsePending) obj;
        // When both hashes are already cached and differ, the objects cannot be equal, which skips
        // the field comparison; otherwise the full check runs.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder) {
        // Superclass values are written first, then this type's fields under their Values
        // addresses.
        super.storeImpl(storeBuilder);
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
        storeBuilder.setValueBool(Values.WAITING.getAddress(), waiting);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        result = prime * result + identifier.hashCode();
        result = prime * result + Booleans.hashCode(waiting);
        return result;
    }

    protected boolean equalsImpl(final AnmMonitorQueryStatisticsResponsePending other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        // identifier is never null, because the builder rejects null, so it can be dereferenced
        // without a guard.
        if (!identifier.equals(other.identifier)) {
            return false;
        }
        if (waiting != other.waiting) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Builds a fresh store on every call and prints that, so the text shows the same addresses
        // and values that store() writes.
        return store().toString();
    }
}
