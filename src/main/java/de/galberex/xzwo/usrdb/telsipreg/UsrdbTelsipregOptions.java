package de.galberex.xzwo.usrdb.telsipreg;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.usrdb.UsrdbMarker;

/**
 * UsrdbTelsipregOptions.
 * 
 */
public class UsrdbTelsipregOptions
{
    /**
     * Default instance.
     */
    private static final UsrdbTelsipregOptions DEFAULT_INSTANCE = new UsrdbTelsipregOptions(Builder.newInstance());

    /**
     * Gets the default instance.
     * 
     * @return The default instance. Never {@code null}.
     */
    public static UsrdbTelsipregOptions getDefaultInstance()
    {
        // The shared default instance has an empty record list and no failover.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores options using the provided store.
     * 
     * @param store
     *            The store. Must not be {@code null}.
     * @param usrdbMarker
     *            The marker. Must not be {@code null}.
     * 
     * @return Never {@code null}.
     */
    public static UsrdbTelsipregOptions restore( final PbStore store, final UsrdbMarker usrdbMarker )
    {
        // Missing substores fall back to the builder defaults: the empty record list and no
        // failover.
        return Builder.restore(store, usrdbMarker).build();
    }

    /**
     * Records List.
     */
    private final UsrdbTelsipregRecordList records;

    /**
     * Optional failover.
     */
    private final PbOptional<UsrdbTelsipregFailover> failover;

    /**
     * Pre-computed hash code.
     */
    private int hash;

    /**
     * Constructor.
     * 
     * @param builder
     *            The builder. Must not be {@code null}.
     */
    private UsrdbTelsipregOptions( final Builder builder )
    {
        PbArguments.checkNotNull(builder, "builder");

        // records is always set, and the builder's default is the empty list. failover is an
        // optional that the setters keep non-null.
        this.records = builder.records;
        this.failover = builder.failover;
    }

    /**
     * Gets the record list.
     * 
     * @return The record list. Never {@code null}.
     */
    public UsrdbTelsipregRecordList getRecords()
    {
        return this.records;
    }

    /**
     * Gets the failover settings.
     * 
     * @return The failover settings. Never {@code null}.
     */
    public PbOptional<UsrdbTelsipregFailover> getFailover()
    {
        return this.failover;
    }

    /**
     * Generates a store.
     * 
     * @return The store. Never {@code null}.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The records substore is always written, even when the list is empty. Only the failover
        // is left out when absent.
        storeBuilder.setStore(Stores.RECORDS.getAddress(), this.records.store());

        if ( this.failover.isPresent() )
        {
            // The failover is nested as its own substore. Its fields live under this address, not
            // at the top level.
            storeBuilder.setStore(Stores.FAILOVER.getAddress(), this.failover.get().store());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new builder prefilled with the properties of this object.
     * 
     * @return The new builder. Never {@code null}.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Computes hash value.
     * 
     * @return The hash value of this instance.
     */
    @Override
    public int hashCode()
    {
        // Zero means not computed yet. A real zero hash is simply recomputed on each call.
        int result = this.hash;

        if ( result == 0 )
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.records.hashCode();
            result = prime * result + this.failover.hashCode();

            this.hash = result;
        }

        return result;
    }

    /**
     * @param obj
     *            The object to compare. May be {@code null}.
     * 
     * @return {@code true} if {@code obj} is equal to this instance. {@code false} otherwise.
     */
    @Override
    public boolean equals( final Object obj )
    {
        if ( this == obj )
        {
            return true;
        }

        if ( !(obj instanceof UsrdbTelsipregOptions) )
        {
            return false;
        }

        final UsrdbTelsipregOptions other = (UsrdbTelsipregOptions) obj;

        // This shortcut applies only when both hashes have been cached. Equal objects always have
        // equal hashes, so it never rejects a true match.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash )
        {
            return false;
        }

        // Records are compared before the failover, so lists that differ end the comparison early.
        if ( !this.records.equals(other.records) )
        {
            return false;
        }

        if ( !this.failover.equals(other.failover) )
        {
            return false;
        }

        return true;
    }

    /**
     * Generates a string representation.
     * 
     * @return The string representation.
     */
    @Override
    public String toString()
    {
        // The string is the printed store, with the records substore always present.
        return this.store().toString();
    }

    /**
     * Builder for UsrdbTelsipregOptions.
     */
    public static final class Builder
    {
        /**
         * Creates a new builder.
         * 
         * @return The new builder. Never {@code null}.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Creates a new builder from existing instance.
         * 
         * @param source
         *            The source instance. Must not be {@code null}.
         * 
         * @return The new builder. Never {@code null}.
         */
        public static Builder copyOf( final UsrdbTelsipregOptions source )
        {
            return new Builder(source);
        }

        /**
         * Restores options using the provided store.
         * 
         * @param store
         *            The store. Must not be {@code null}.
         * @param usrdbMarker
         *            The marker. Must not be {@code null}.
         * 
         * @return Never {@code null}.
         */
        public static Builder restore( final PbStore store, final UsrdbMarker usrdbMarker )
        {
            // A missing records or failover substore is not an error. The builder default is kept
            // in that case.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbStore> oRecordsStore = store.getStore(Stores.RECORDS.getAddress());

            if ( oRecordsStore.isPresent() )
            {
                // The marker is passed down because the records' content can contain value tokens.
                builder.setRecords(UsrdbTelsipregRecordList.restore(oRecordsStore.get(), usrdbMarker));
            }

            final PbOptional<PbStore> oFailoverStore = store.getStore(Stores.FAILOVER.getAddress());

            if ( oFailoverStore.isPresent() )
            {
                // A present but empty failover substore still yields a present failover with no
                // fields set.
                builder.setFailover(UsrdbTelsipregFailover.restore(oFailoverStore.get(), usrdbMarker));
            }

            return builder;
        }

        /**
         * Records List.
         */
        private UsrdbTelsipregRecordList records = UsrdbTelsipregRecordList.getEmptyInstance();

        /**
         * Optional failover.
         */
        private PbOptional<UsrdbTelsipregFailover> failover = PbOptional.empty();

        /**
         * Constructor.
         */
        private Builder()
        {
        }

        /**
         * Constructor using source instance.
         * 
         * @param source
         *            The source. Must not be {@code null}.
         */
        private Builder( final UsrdbTelsipregOptions source )
        {
            // This copies references only. The source instance is not modified.
            PbArguments.checkNotNull(source, "source");
            this.records = source.records;
            this.failover = source.failover;
        }

        /**
         * Gets the record list.
         * 
         * @return The record list. Never {@code null}.
         */
        public UsrdbTelsipregRecordList getRecords()
        {
            return this.records;
        }

        /**
         * Sets the record list.
         * 
         * @param value
         *            The new record list. Must not be {@code null}.
         * 
         * @return The builder to use for chaining. Never {@code null}.
         */
        public Builder setRecords( final UsrdbTelsipregRecordList value )
        {
            // Null is rejected. Pass the empty list from UsrdbTelsipregRecordList.getEmptyInstance
            // to clear the records.
            PbArguments.checkNotNull(value, "records");
            this.records = value;

            return this;
        }

        /**
         * Gets the failover settings.
         * 
         * @return The failover settings. Never {@code null}.
         */
        public PbOptional<UsrdbTelsipregFailover> getFailover()
        {
            return this.failover;
        }

        /**
         * Sets the failover settings.
         * 
         * @param value
         *            The new failover settings. Must not be {@code null}.
         * 
         * @return The builder to use for chaining. Never {@code null}.
         */
        public Builder setFailover( final PbOptional<UsrdbTelsipregFailover> value )
        {
            // To remove the failover, pass PbOptional.empty(). Null is rejected.
            PbArguments.checkNotNull(value, "failover");
            this.failover = value;

            return this;
        }

        /**
         * Sets the failover settings.
         * 
         * @param value
         *            The new failover settings. Must not be {@code null}.
         * 
         * @return The builder to use for chaining. Never {@code null}.
         */
        public Builder setFailover( final UsrdbTelsipregFailover value )
        {
            // This overload always makes the failover present.
            return this.setFailover(PbOptional.of(value));
        }

        /**
         * Creates a new instance of UsrdbTelsipregOptions using the property values of this builder.
         * 
         * @return A new instance of UsrdbTelsipregOptions. Never {@code null}.
         */
        public UsrdbTelsipregOptions build()
        {
            return new UsrdbTelsipregOptions(this);
        }

        /**
         * Generates a store.
         * 
         * @return The store. Never {@code null}.
         */
        public PbStore store()
        {
            return this.build().store();
        }

        /**
         * Computes hash value.
         * 
         * @return The hash value of this instance.
         */
        @Override
        public int hashCode()
        {
            // Builds a throwaway instance on every call, so the result tracks the current builder
            // state.
            return this.build().hashCode();
        }

        /**
         * @param obj
         *            The object to compare. May be {@code null}.
         * 
         * @return {@code true} if {@code obj} is equal to this instance. {@code false} otherwise.
         */
        @Override
        public boolean equals( final Object obj )
        {
            if ( this == obj )
            {
                return true;
            }

            if ( !(obj instanceof Builder) )
            {
                return false;
            }

            final Builder other = (Builder) obj;

            // Equality is defined by the objects the builders would build, so it can change after
            // a setter call.
            return this.build().equals(other.build());
        }

        /**
         * Generates a string representation.
         * 
         * @return The string representation.
         */
        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }

    /**
     * Stores.
     * 
     */
    private static enum Stores implements PbStoreField
    {
        /**
         * Records value.
         */
        RECORDS("records"),

        /**
         * Failover value.
         */
        FAILOVER("failover");

        /**
         * Store address.
         */
        private final PbStoreAddress address;

        /**
         * Constructor.
         * 
         * @param address
         *            The store address. Must not be {@code null}.
         */
        private Stores( final String address )
        {
            // These names are the persisted substore addresses. Changing one breaks reading stores
            // written under the old name.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Gets the store address.
         * 
         * @return The store address. Never {@code null}.
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
