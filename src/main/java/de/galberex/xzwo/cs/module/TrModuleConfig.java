/*
 * Wraps a PbStore of unknown options in an immutable value, with a mutable Builder that creates,
 * copies and restores it. restore deletes from the input every address listed in the Values and
 * Stores enums and keeps the rest as unknown options. Both enums declare no constants, so nothing
 * is deleted. store writes the options into a new PbStore, and toString prints that store. equals
 * compares the stores, and hashCode caches its result in the hash field, which equals also reads
 * as a shortcut.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TrModuleConfig
{
    /**
     * Addresses of known single values, removed by restore with delValue. With no constants the
     * private constructor never runs and values() returns an empty array.
     */
    public static enum Values implements PbStoreField
    {
        ; // No values

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        } // Values

        @Override
        public PbStoreAddress getAddress()
        {
            return (address);
        } // getAddress
    } // class Values

    /**
     * Addresses of known nested stores, removed by restore with delStore rather than delValue;
     * this enum is empty as well, so there is nothing to remove.
     */
    public static enum Stores implements PbStoreField
    {
        ; // No stores

        private final PbStoreAddress address;

        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        } // Stores

        @Override
        public PbStoreAddress getAddress()
        {
            return (address);
        } // getAddress
    } // class Stores

    // Instances

    private static final TrModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Shared instance built from PbStore.getEmptyInstance(); it equals any instance whose unknown
     * options equal that empty store.
     */
    public static TrModuleConfig getDefaultInstance()
    {
        return (DEFAULT_INSTANCE);
    } // getDefaultInstance

    // Persistence

    public static TrModuleConfig restore(PbStore store)
    {
        // Builds straight away; a caller that must adjust the stripped options first can call
        // Builder.restore and use the returned builder.
        return (Builder.restore(store).build());
    } // restore

    // Identity

    private int hash;

    // Members

    private final PbStore unknownOptions;

    /**
     * Only Builder.build calls this. The builder's current store reference is taken as it is, so a
     * later setUnknownOptions on the builder does not change this instance.
     */
    private TrModuleConfig(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        // Unknown options
        unknownOptions = builder.unknownOptions;
    } // TrModuleConfig

    // Getters

    public PbStore getUnknownOptions()
    {
        return (unknownOptions);
    } // getUnknownOptions

    // Public interface

    public PbStore store()
    {
        // Starting from a new builder means the result holds only what the merge brings in from
        // unknownOptions, and each call returns its own PbStore.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);

        return (storeBuilder.build());
    } // store

    public Builder newBuilder()
    {
        // The builder starts with this instance's store reference, so building it unchanged gives
        // an instance equal to this one.
        return (Builder.copyOf(this));
    } // newBuilder

    // Object

    @Override
    public int hashCode()
    {
        // hash stays 0 until it is first computed. For example, a store hash of 5 gives 31 * 1 + 5
        // = 36, which is cached. A store hash of -31 gives 0, which cannot be told apart from "not
        // computed", so that instance recomputes on every call.
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            result = (prime * result) + unknownOptions.hashCode();

            hash = result;
        } // if

        return (result);
    } // hashCode

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return (true);
        } // if

        if (!(obj instanceof TrModuleConfig))
        {
            return (false);
        } // if
        TrModuleConfig other = (TrModuleConfig) obj;

        // Cached hashes are compared only when both sides already hold one. Two different non-zero
        // hashes prove inequality without comparing stores, while a 0 on either side falls through
        // to the full comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return (false);
        } // if

        if (!unknownOptions.equals(other.unknownOptions))
        {
            return (false);
        } // if

        return (true);
    } // equals

    @Override
    public String toString()
    {
        // The text is whatever PbStore.toString gives for the result of store.
        return (store().toString());
    } // toString

    /**
     * Mutable holder for the single field. Its equals, hashCode and toString build a new
     * TrModuleConfig on each call and delegate to it, so a builder's hash changes whenever
     * setUnknownOptions replaces the store.
     */
    public static final class Builder
    {
        // Instances

        public static Builder newInstance()
        {
            return (new Builder());
        } // newInstance

        public static Builder copyOf(TrModuleConfig source)
        {
            return (new Builder(source));
        } // copyOf

        // Persistence

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            // Starts as the input store and is then replaced by the copy rebuilt in the block
            // below, which is what setUnknownOptions receives.
            PbStore unknownOptions = store;
            {
                PbStore.Builder unknownOptionsBuilder = store.newBuilder();
                // Runs zero times while Values is empty, and the loop below does the same for
                // Stores, so no delete call is made on the copy.
                for (Values field : Values.values())
                {
                    unknownOptionsBuilder.delValue(field.getAddress());
                } // for
                for (Stores field : Stores.values())
                {
                    unknownOptionsBuilder.delStore(field.getAddress());
                } // for
                unknownOptions = unknownOptionsBuilder.build();
            } // scope
            builder.setUnknownOptions(unknownOptions);

            return (builder);
        } // restore

        // Members

        private PbStore unknownOptions;

        /**
         * Same starting state that DEFAULT_INSTANCE is built from.
         */
        private Builder()
        {
            // Unknown options
            unknownOptions = PbStore.getEmptyInstance();
        } // newInstance

        /**
         * Shares the source's store reference instead of creating a new store.
         */
        private Builder(TrModuleConfig source)
        {
            PbArguments.checkNotNull(source, "source");

            // Unknown options
            unknownOptions = source.unknownOptions;
        } // copyOf

        // Getters

        public PbStore getUnknownOptions()
        {
            return (unknownOptions);
        } // getUnknownOptions

        // Setters

        public Builder setUnknownOptions(PbStore unknownOptions)
        {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return (this);
        } // setUnknownOptions

        // Public interface

        public TrModuleConfig build()
        {
            // Each call creates a new instance holding the store reference the builder has at that
            // moment; the builder stays usable afterwards.
            return (new TrModuleConfig(this));
        } // build

        public PbStore store()
        {
            return (build().store());
        } // store

        // Object

        @Override
        public int hashCode()
        {
            // A temporary instance is built per call, so the value follows the current store and
            // is never cached on the builder.
            return (build().hashCode());
        } // hashCode

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return (true);
            } // if

            if (!(obj instanceof Builder))
            {
                return (false);
            } // if
            Builder other = (Builder) obj;

            // Two builders are equal exactly when the instances they would build are equal, which
            // means when their stores are equal.
            return (build().equals(other.build()));
        } // equals

        @Override
        public String toString()
        {
            return (build().toString());
        } // toString
    } // class Builder
} // class TrModuleConfig
