package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Request payload naming one node. The name is mandatory: every construction path goes through
 * setName or copies an already validated instance.
 */
public final class MonitorGetNodeDetailStatusRequestData
{


    /**
     * Restores an instance from a store.
     * 
     * @param store the store to restore; must not be {@code null}.
     * @return the restored instance.
     * @exception PbRestorationException if the store cannot be restored.
     */

    public static MonitorGetNodeDetailStatusRequestData restore(PbStore store)
            throws PbRestorationException
    {
        return Builder.restore(store).build();
    }



    private final CsObjectRecordName name;

    /**
     * Cached hash code; zero means "not computed yet". It is not volatile, so at worst several
     * threads compute the same value.
     */
    private int hash;



    /**
     * No null check on the name is needed here, because the builder cannot hold a null name.
     */
    private MonitorGetNodeDetailStatusRequestData(Builder builder)
    {

        PbArguments.checkNotNull(builder, "builder");


        this.name = builder.name;
    }



    /**
     * Returns the name.
     * 
     * @return the name; never {@code null}.
     */

    public CsObjectRecordName getName()
    {
        return this.name;
    }



    /**
     * Returns the store that describes this instance.
     * 
     * @return the store that describes this instance; never {@code null}.
     */

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The name is written as a value and read back through CsObjectRecordName.fromString, so
        // its text form must round-trip through that parser.
        storeBuilder.setValue(Values.NAME.getAddress(), this.name);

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
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            result = prime * result + this.name.hashCode();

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

        if (!(obj instanceof MonitorGetNodeDetailStatusRequestData)) {
            return false;
        }

        MonitorGetNodeDetailStatusRequestData other = (MonitorGetNodeDetailStatusRequestData)obj;

        // Cached hashes can only prove inequality. When they match, the names are still compared.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }


        if (!this.name.equals(other.name)) {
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
        return store().toString();
    }



    /**
     * Builder for {@link MonitorGetNodeDetailStatusRequestData}.
     */

    public final static class Builder
    {

        /* Factories. */

        /**
         * Creates a new instance of this type with 'name' set to {@code name}.
         * 
         * @return the newly created instance; never {@code null}.
         */

        public static Builder newInstance(CsObjectRecordName name)
        {
            return new Builder(name);
        }



        /**
         * Creates a new instance of this type with values copied from a {@link MonitorGetNodeDetailStatusRequestData}.
         * 
         * @param source the {@link MonitorGetNodeDetailStatusRequestData} to copy from.
         * @return the newly created instance; never {@code null}.
         */

        public static Builder copyOf(MonitorGetNodeDetailStatusRequestData source)
        {
            return new Builder(source);
        }



        /**
         * Restores an instance of this type from a store.
         * 
         * @param store the store to restore; must not be {@code null}.
         * @return the newly created instance; never {@code null}.
         * @exception PbRestorationException if the store cannot be restored.
         */

        public static Builder restore(PbStore store)
                throws PbRestorationException
        {
            // Unlike the response types, a missing or unparsable name is an error here and not a
            // default, since there is no valid default name.
            PbArguments.checkNotNull(store, "store");

            PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(store
                    .getValue(Values.NAME.getAddress()));
            if (!name.isPresent()) {
                // Also reached when the address exists but fromString rejects its text, not only
                // when the address is absent.
                throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
            }

            Builder builder = newInstance(name.get());

            return builder;
        }



        /* Fields. */

        private CsObjectRecordName name;



        /**
         * Goes through setName so the null check applies to this construction path as well.
         */
        private Builder(CsObjectRecordName name)
        {
            setName(name);
        }



        private Builder(MonitorGetNodeDetailStatusRequestData source)
        {
            PbArguments.checkNotNull(source, "source");

            this.name = source.name;
        }



        public CsObjectRecordName getName()
        {
            return this.name;
        }



        public Builder setName(CsObjectRecordName name)
        {
            PbArguments.checkNotNull(name, "name");

            this.name = name;

            return this;
        }



        /**
         * Convenience overload. Any validation of the text is left to
         * CsObjectRecordName.newInstance.
         */
        public Builder setName(String name)
        {
            return setName(CsObjectRecordName.newInstance(name));
        }



        /**
         * Builds an instance of this type with the values set before.
         * 
         * @return the newly created instance; never {@code null}.
         */

        public MonitorGetNodeDetailStatusRequestData build()
        {
            return new MonitorGetNodeDetailStatusRequestData(this);
        }



        /**
         * Returns a store that describes the instance this builder would build.
         * 
         * @return a store that describes the instance this builder would build; never {@code null}.
         */

        public PbStore store()
        {
            return build().store();
        }



        /**
         * Returns a hash code for this instance.
         * 
         * @return a hash code for this instance.
         */

        @Override
        public int hashCode()
        {
            // Builds a fresh instance each time, so this value changes as the builder is mutated.
            // Do not use a builder as a hash key while it is still being changed.
            return build().hashCode();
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
        public String toString()
        {
            return build().toString();
        }
    }



    /* Enums. */

    private enum Values implements PbStoreField
    {
        NAME("name");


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
}
