package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEntryList;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogSystemIdentifierList;

/**
 * Immutable payload of an event log response. Every field is non-null: the builder starts from
 * zero and empty lists, and its setters reject null.
 */
public class MonitorGetEventLogResponseData
{

    /* Default instance. */

    private static final MonitorGetEventLogResponseData DEFAULT_INSTANCE = new MonitorGetEventLogResponseData(Builder
            .newInstance());



    /**
     * Returns the default instance.
     * 
     * @return the default instance.
     */

    public static MonitorGetEventLogResponseData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }



    /**
     * Restores an instance from a store.
     * 
     * @param store the store to restore; must not be {@code null}.
     * @return the restored instance.
     */

    public static MonitorGetEventLogResponseData restore(PbStore store)
    {
        return Builder.restore(store).build();
    }



    /**
     * Stored under the address "count", not "totalCount", so the store key and the field name
     * differ.
     */
    private final PbIntUnsigned totalCount;

    private final AnmMonitorEventlogEntryList entries;

    private final AnmMonitorEventlogSystemIdentifierList systemIdentifiers;

    /**
     * Lazily cached hash code; zero means "not computed yet". A real hash of zero is simply
     * recomputed on every call, which costs time but stays correct.
     */
    private int hash;



    private MonitorGetEventLogResponseData(Builder builder)
    {

        // Fields are copied straight from the builder. Later setter calls on that builder do not
        // affect an instance that is already built.
        PbArguments.checkNotNull(builder, "builder");


        this.totalCount = builder.totalCount;
        this.entries = builder.entries;
        this.systemIdentifiers = builder.systemIdentifiers;
    }



    /**
     * Returns the totalCount.
     * 
     * @return the totalCount; never {@code null}.
     */

    public PbIntUnsigned getTotalCount()
    {
        return this.totalCount;
    }



    /**
     * Returns the entries.
     * 
     * @return the entries; never {@code null}.
     */

    public AnmMonitorEventlogEntryList getEntries()
    {
        return this.entries;
    }



    /**
     * Returns the systemIdentifiers.
     * 
     * @return the systemIdentifiers; never {@code null}.
     */

    public AnmMonitorEventlogSystemIdentifierList getSystemIdentifiers()
    {
        return this.systemIdentifiers;
    }



    /**
     * Returns the store that describes this instance.
     * 
     * @return the store that describes this instance; never {@code null}.
     */

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The count is written as a plain int, and restore reads it back through Count.fromInt. A
        // value that fromInt rejects therefore comes back as the default zero rather than as an
        // error.
        storeBuilder.setValueInt(Values.COUNT.getAddress(), this.totalCount.intValue());
        storeBuilder.setStore(Stores.ENTRIES.getAddress(), this.entries.store());
        storeBuilder.setStore(Stores.SYSTEM_IDENTIFIERS.getAddress(), this.systemIdentifiers.store());

        return storeBuilder.build();
    }



    /**
     * Returns a {@link Builder} that contains all user-settable fields of this instance.
     * 
     * @return a {@link Builder} that contains all user-settable fields of this instance; never {@code null}.
     */

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }



    /**
     * Returns a hash code for this instance.
     * 
     * @return a hash code for this instance.
     */

    @Override
    public int hashCode()
    {
        // Reads the field once into a local, so a concurrent first computation at worst repeats
        // the same work and writes the same value.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            // The fields are combined in a fixed order with the multiplier 31. For example, hashes
            // 2, 3 and 5 give ((31*1+2)*31+3)*31+5 = 31811.
            result = prime * result + this.totalCount.hashCode();
            result = prime * result + this.entries.hashCode();
            result = prime * result + this.systemIdentifiers.hashCode();

            this.hash = result;
        }

        return result;
    }



    /**
     * Determines whether this instance and another object are equal.
     * 
     * @param obj the object to compare this instance against; can be {@code null}.
     * @return {@code true} if this instance and {@code obj} are equal; {@code false} if not equal.
     */

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MonitorGetEventLogResponseData)) {
            return false;
        }

        MonitorGetEventLogResponseData other = (MonitorGetEventLogResponseData)obj;

        // Shortcut only when both hashes are already cached: different cached hashes prove
        // inequality. Equal hashes still fall through to the field comparisons.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }


        if (!this.totalCount.equals(other.totalCount)) {
            return false;
        }


        if (!this.entries.equals(other.entries)) {
            return false;
        }


        if (!this.systemIdentifiers.equals(other.systemIdentifiers)) {
            return false;
        }


        return true;
    }



    /**
     * Returns a string representation of this instance.
     * 
     * @return a string representation of this instance.
     */

    @Override
    public String toString()
    {
        // The text form is the store form, so it changes whenever store addresses or contents
        // change.
        return store().toString();
    }



    /**
     * Builder for {@link MonitorGetEventLogResponseData}.
     */

    public final static class Builder
    {

        /* Factories. */

        /**
         * Creates a new instance of this type.
         * 
         * @return the newly created instance; never {@code null}.
         */

        public static Builder newInstance()
        {
            return new Builder();
        }



        /**
         * Creates a new instance of this type with values copied from a {@link MonitorGetEventLogResponseData}.
         * 
         * @param source the {@link MonitorGetEventLogResponseData} to copy from.
         * @return the newly created instance; never {@code null}.
         */

        public static Builder copyOf(MonitorGetEventLogResponseData source)
        {
            return new Builder(source);
        }



        /**
         * Restores an instance of this type from a store.
         * 
         * @param store the store to restore; must not be {@code null}.
         * @return the newly created instance; never {@code null}.
         */

        public static Builder restore(PbStore store)
        {
            // Every field is optional in the store. A missing address leaves the builder default
            // in place, so restoring an empty store yields the same content as the default
            // instance.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<PbIntUnsigned> totalCount = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
            if (totalCount.isPresent()) {
                builder.setTotalCount(totalCount.get());
            }

            PbOptional<PbStore> entriesStore = store.getStore(Stores.ENTRIES.getAddress());
            if (entriesStore.isPresent()) {
                builder.setEntries(AnmMonitorEventlogEntryList.restore(entriesStore.get()));
            }

            PbOptional<PbStore> systemIdentifiersStore = store.getStore(Stores.SYSTEM_IDENTIFIERS.getAddress());
            if (systemIdentifiersStore.isPresent()) {
                builder.setSystemIdentifiers(AnmMonitorEventlogSystemIdentifierList.restore(systemIdentifiersStore
                        .get()));
            }

            return builder;
        }



        /* Fields. */

        private PbIntUnsigned totalCount;

        private AnmMonitorEventlogEntryList entries;

        private AnmMonitorEventlogSystemIdentifierList systemIdentifiers;



        /**
         * These defaults are what getDefaultInstance and a restore from an empty store expose.
         */
        private Builder()
        {
            this.totalCount = PbIntUnsigned.valueOf(0);

            this.entries = AnmMonitorEventlogEntryList.getEmptyInstance();

            this.systemIdentifiers = AnmMonitorEventlogSystemIdentifierList.getEmptyInstance();
        }



        /**
         * Shares the source's field values without copying them, which keeps the builder in step
         * with the instance it came from at creation time.
         */
        private Builder(MonitorGetEventLogResponseData source)
        {
            PbArguments.checkNotNull(source, "source");

            this.totalCount = source.totalCount;
            this.entries = source.entries;
            this.systemIdentifiers = source.systemIdentifiers;
        }



        public PbIntUnsigned getTotalCount()
        {
            return this.totalCount;
        }



        public Builder setTotalCount(PbIntUnsigned totalCount)
        {
            PbArguments.checkNotNull(totalCount, "totalCount");

            this.totalCount = totalCount;

            return this;
        }




        public AnmMonitorEventlogEntryList getEntries()
        {
            return this.entries;
        }



        public Builder setEntries(AnmMonitorEventlogEntryList entries)
        {
            PbArguments.checkNotNull(entries, "entries");

            this.entries = entries;

            return this;
        }




        public AnmMonitorEventlogSystemIdentifierList getSystemIdentifiers()
        {
            return this.systemIdentifiers;
        }



        public Builder setSystemIdentifiers(AnmMonitorEventlogSystemIdentifierList systemIdentifiers)
        {
            PbArguments.checkNotNull(systemIdentifiers, "systemIdentifiers");

            this.systemIdentifiers = systemIdentifiers;

            return this;
        }




        /**
         * Builds an instance of this type with the values set before.
         * 
         * @return the newly created instance; never {@code null}.
         */

        public MonitorGetEventLogResponseData build()
        {
            return new MonitorGetEventLogResponseData(this);
        }



        /**
         * Returns a store that describes the instance this builder would build.
         * 
         * @return a store that describes the instance this builder would build; never {@code null}.
         */

        public final PbStore store()
        {
            return build().store();
        }



        /**
         * Returns a hash code for this instance.
         * 
         * @return a hash code for this instance.
         */

        @Override
        public final int hashCode()
        {
            // Builds a throwaway instance on each call, so the hash tracks the builder's current
            // state and is never cached.
            return build().hashCode();
        }



        /**
         * Determines whether this instance and another object are equal.
         * 
         * @param obj the object to compare this instance against; can be {@code null}.
         * @return {@code true} if this instance and {@code obj} are equal; {@code false} if not equal.
         */

        @Override
        public final boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            }

            // A builder is only ever equal to another builder, never to a built instance with the
            // same content.
            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder)obj;

            return build().equals(other.build());
        }



        /**
         * Returns a string representation of this instance.
         * 
         * @return a string representation of this instance.
         */

        @Override
        public final String toString()
        {
            return build().toString();
        }
    }



    /* Enums. */

    private enum Values implements PbStoreField
    {
        /**
         * Values holds scalar store addresses; Stores below holds nested sub-store addresses. The
         * string literals are the wire keys and must match the reading side.
         */
        COUNT("count");


        private final PbStoreAddress address;



        Values(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }



        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }


    private enum Stores implements PbStoreField
    {
        ENTRIES("entries"),
        SYSTEM_IDENTIFIERS("systemIdentifiers");


        private final PbStoreAddress address;



        Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }



        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
