/*
 * Immutable continue request carrying a string identifier and a cancel flag, created through the
 * nested Builder and convertible to and from a PbStore. storeImpl writes both fields under the
 * Values addresses and restore reads them back, throwing PbRestorationException when either is
 * absent. storeImpl, hashCodeImpl and equalsImpl each run the superclass step first and then add
 * this class's two fields. The hash is cached after first use, and equals uses two cached hashes
 * as a quick mismatch check before comparing fields.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Continues the retrieval of the statistics that match the criteria given to a previous
 * AnmMonitorQueryStatisticsRequestStart.
 */
public final class AnmMonitorQueryStatisticsRequestContinue extends AnmMonitorQueryStatisticsRequestData {

    /**
     * Goes through Builder.restore and then build; the base Builder.restore also routes any store
     * with the identifier address here.
     */
    public static AnmMonitorQueryStatisticsRequestContinue restore(PbStore store)
    throws PbRestorationException {
        return Builder.restore(store).build();
    }


    /**
     * Maps each stored field to its PbStoreAddress; IDENTIFIER's address is also what the base
     * Builder.restore checks to pick this subclass.
     */
    public static enum Values implements PbStoreField {
        IDENTIFIER("identifier"),
        CANCEL("cancel");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    } // Values


    private final String identifier;
    private final boolean cancel;

    /**
     * Lazily computed hash where 0 means not yet computed, so a hash that really is 0 is
     * recomputed on every call.
     */
    private int hash;


    private AnmMonitorQueryStatisticsRequestContinue(Builder builder) {
        super(builder);
        // identifier is not null here because setIdentifier rejects null and the copy constructor
        // takes it from an already built request.
        this.identifier = builder.identifier;
        this.cancel = builder.cancel;
    }


    public String getIdentifier() {
        return this.identifier;
    }

    public boolean isCancel() {
        return this.cancel;
    }


    @Override
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder);
        return storeBuilder.build();
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {
        // Seeds with 1 and prime 31 and lets hashCodeImpl fold in the base part, then identifier,
        // then cancel.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnmMonitorQueryStatisticsRequestContinue)) {
            return false;
        }
        final AnmMonitorQueryStatisticsRequestContinue other = (AnmMonitorQueryStatisticsRequestContinue)obj;

        // Only when both hashes are already cached and differ are the objects known to be unequal
        // without comparing fields; an uncomputed hash of 0 skips this shortcut.
        if ((this.hash != 0)
        && (other.hash != 0)
        && (this.hash != other.hash)) {
            return false;
        }

        if (!equalsImpl(other)) {
            return false;
        }

        return true;
    }


    @Override
    public String toString() {
        // Reuses the PbStore text form, so the output shows the stored addresses and values.
        return store().toString();
    }


    @Override
    protected void storeImpl(PbStore.Builder storeBuilder) {
        super.storeImpl(storeBuilder);
        // Written under the same addresses that restoreIdentifierImpl and restoreCancelImpl read,
        // so storing and then restoring gives an equal request.
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);
        storeBuilder.setValueBool(Values.CANCEL.getAddress(), this.cancel);
    }


    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        result = (prime * result) + this.identifier.hashCode();
        result = (prime * result) + Booleans.hashCode(this.cancel);
        return result;
    }

    /**
     * An overload taking this class rather than an override of the base method; equals calls it
     * after casting the other object.
     */
    protected boolean equalsImpl(AnmMonitorQueryStatisticsRequestContinue other) {
        if (!super.equalsImpl(other)) {
            return false;
        }

        if (!this.identifier.equals(other.identifier)) {
            return false;
        }

        if (this.cancel != other.cancel) {
            return false;
        }

        return true;
    }


    public static final class Builder extends AnmMonitorQueryStatisticsRequestData.Builder {

        public static Builder newInstance(String identifier, boolean cancel) {
            return new Builder(identifier, cancel);
        }

        public static Builder copyOf(AnmMonitorQueryStatisticsRequestContinue source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // Both required fields are read before the builder exists because its constructor
            // needs them; a missing one aborts with PbRestorationException before restoreImpl
            // runs.
            Builder builder = newInstance(
                restoreIdentifierImpl(store),
                restoreCancelImpl(store)
            );
            restoreImpl(builder, store);
            return builder;
        }

        private static String restoreIdentifierImpl(PbStore store)
        throws PbRestorationException {
            PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }
            return identifier.get();
        }

        private static boolean restoreCancelImpl(PbStore store)
        throws PbRestorationException {
            // A store without the cancel address fails instead of defaulting to false.
            PbOptional<Boolean> cancel = store.getValueBool(Values.CANCEL.getAddress());
            if (!cancel.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.CANCEL.getAddress());
            }
            return cancel.get();
        }

        /**
         * Runs only the base restoration step; restore calls it after the required fields are
         * already set on the builder.
         */
        protected static void restoreImpl(
            Builder builder,
            PbStore store
        )
        throws PbRestorationException {
            AnmMonitorQueryStatisticsRequestData.Builder.restoreImpl(builder, store);
        }

        private String identifier;
        private boolean cancel;

        private Builder(String identifier, boolean cancel) {
            super();
            setIdentifier(identifier);
            setCancel(cancel);
        }

        /**
         * Copies fields directly without the setter check, since the source's fields already
         * passed it when it was built.
         */
        private Builder(AnmMonitorQueryStatisticsRequestContinue source) {
            super(source);
            this.identifier = source.identifier;
            this.cancel = source.cancel;
        }


        public String getIdentifier() {
            return this.identifier;
        }

        public Builder setIdentifier(String identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public boolean isCancel() {
            return this.cancel;
        }

        public Builder setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }


        @Override
        public AnmMonitorQueryStatisticsRequestContinue build() {
            return new AnmMonitorQueryStatisticsRequestContinue(this);
        }

    } // Builder

}
