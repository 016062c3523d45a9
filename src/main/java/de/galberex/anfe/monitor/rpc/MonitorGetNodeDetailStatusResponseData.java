package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.monitor.status.MonitorNodeDetailStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Response payload holding an optional node detail status. The field is never null; it is empty by
 * default.
 */
public class MonitorGetNodeDetailStatusResponseData
{

    /* Default instance. */

    private static final MonitorGetNodeDetailStatusResponseData DEFAULT_INSTANCE = new MonitorGetNodeDetailStatusResponseData(
            Builder
                    .newInstance());



    /**
     * Returns the default instance.
     * 
     * @return the default instance.
     */

    public static MonitorGetNodeDetailStatusResponseData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }



    /**
     * Restores an instance from a store.
     * 
     * @param store the store to restore; must not be {@code null}.
     * @return the restored instance.
     */

    public static MonitorGetNodeDetailStatusResponseData restore(PbStore store)
    {
        return Builder.restore(store).build();
    }



    /**
     * Optional rather than nullable. An empty value is stored by leaving its address out
     * altogether.
     */
    private final PbOptional<MonitorNodeDetailStatus> nodeDetailStatus;

    private int hash;



    private MonitorGetNodeDetailStatusResponseData(Builder builder)
    {

        PbArguments.checkNotNull(builder, "builder");


        this.nodeDetailStatus = builder.nodeDetailStatus;
    }



    /**
     * Returns the nodeDetailStatus.
     * 
     * @return the nodeDetailStatus; never {@code null}.
     */

    public PbOptional<MonitorNodeDetailStatus> getNodeDetailStatus()
    {
        return this.nodeDetailStatus;
    }



    /**
     * Returns the store that describes this instance.
     * 
     * @return the store that describes this instance; never {@code null}.
     */

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // When the status is absent nothing is written, so restore sees a missing address and
        // yields the empty default again.
        if (this.nodeDetailStatus.isPresent()) {
            storeBuilder.setStore(Stores.NODE_DETAIL_STATUS.getAddress(), this.nodeDetailStatus.get().store());
        }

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

            // An empty Optional hashes to a fixed value, so the default instance still has a
            // stable hash.
            result = prime * result + this.nodeDetailStatus.hashCode();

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

        if (!(obj instanceof MonitorGetNodeDetailStatusResponseData)) {
            return false;
        }

        MonitorGetNodeDetailStatusResponseData other = (MonitorGetNodeDetailStatusResponseData)obj;

        // Differing cached hashes prove inequality. Equal or uncached hashes fall back to
        // comparing the Optional.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }


        if (!this.nodeDetailStatus.equals(other.nodeDetailStatus)) {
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
     * Builder for {@link MonitorGetNodeDetailStatusResponseData}.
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
         * Creates a new instance of this type with values copied from a {@link MonitorGetNodeDetailStatusResponseData}.
         * 
         * @param source the {@link MonitorGetNodeDetailStatusResponseData} to copy from.
         * @return the newly created instance; never {@code null}.
         */

        public static Builder copyOf(MonitorGetNodeDetailStatusResponseData source)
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
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // A missing sub-store is not an error here; the builder simply keeps its empty
            // default.
            PbOptional<PbStore> nodeDetailStatusStore = store.getStore(Stores.NODE_DETAIL_STATUS.getAddress());
            if (nodeDetailStatusStore.isPresent()) {
                builder.setNodeDetailStatus(MonitorNodeDetailStatus.restore(nodeDetailStatusStore.get()));
            }

            return builder;
        }



        /* Fields. */

        private PbOptional<MonitorNodeDetailStatus> nodeDetailStatus;



        private Builder()
        {
            // This empty default is what the default instance and a restore from an empty store
            // carry.
            this.nodeDetailStatus = PbOptional.empty();
        }



        private Builder(MonitorGetNodeDetailStatusResponseData source)
        {
            PbArguments.checkNotNull(source, "source");

            this.nodeDetailStatus = source.nodeDetailStatus;
        }



        public PbOptional<MonitorNodeDetailStatus> getNodeDetailStatus()
        {
            return this.nodeDetailStatus;
        }



        public Builder setNodeDetailStatus(PbOptional<MonitorNodeDetailStatus> nodeDetailStatus)
        {
            // Rejects a null Optional. To clear the status, pass an empty Optional.
            PbArguments.checkNotNull(nodeDetailStatus, "nodeDetailStatus");

            this.nodeDetailStatus = nodeDetailStatus;

            return this;
        }



        /**
         * Wraps the status in an Optional. Whether a null argument is rejected depends on
         * Optional.of.
         */
        public Builder setNodeDetailStatus(MonitorNodeDetailStatus nodeDetailStatus)
        {
            return setNodeDetailStatus(PbOptional.of(nodeDetailStatus));
        }



        /**
         * Builds an instance of this type with the values set before.
         * 
         * @return the newly created instance; never {@code null}.
         */

        public MonitorGetNodeDetailStatusResponseData build()
        {
            return new MonitorGetNodeDetailStatusResponseData(this);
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
            // Computed from a freshly built instance on every call and never cached, because the
            // builder is mutable.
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

    private enum Stores implements PbStoreField
    {
        NODE_DETAIL_STATUS("nodeDetailStatus");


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
