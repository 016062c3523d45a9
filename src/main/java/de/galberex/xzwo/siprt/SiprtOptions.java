/*
 * Holds SIP routing options: an optional backend route name plus a PbStore of every option that
 * restore did not recognise. Builder.restore copies the input store, deletes each known field
 * address from the copy to get the unknown options, parses the backend route name separately, and
 * build fixes both into a SiprtOptions. The store method reverses this by writing the name, when
 * present, and merging the unknown options back. The Values and Stores enums list the known
 * addresses and so decide what restore treats as known. Equality and hash cover both fields, with
 * the hash cached lazily, and the Builder delegates hashCode, equals and toString to a freshly
 * built instance.
 */
package de.galberex.xzwo.siprt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * SIP routing options.
 */
public final class SiprtOptions
{
    // ===================================================================================================================================
    // . Values
    // ===================================================================================================================================

    /**
     * Values that are embedded in {@link SiprtOptions}.
     */
    private enum Values implements PbStoreField
    {
        /**
         * Name of the backend route.
         */
        BACKEND_ROUTE_NAME("backendRouteName");

        /**
         * Gives restore and store the address under which this value lives in a PbStore.
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }

        // ===============================================================================================================================
        // . Private
        // ===============================================================================================================================

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            // The address string is turned into a PbStoreAddress once, when the enum constant is
            // created.
            this.address = PbStoreAddress.newInstance(address);
        }
    }

    // ===================================================================================================================================
    // . Stores
    // ===================================================================================================================================

    /**
     * Stores that are embedded in {@link SiprtOptions}.
     */
    @SuppressWarnings("unused")
    private enum Stores implements PbStoreField
    {
        /**
         * No constants are declared, so the delStore loop in restore has nothing to remove; each
         * constant added here would mark a nested store as known and keep it out of the unknown
         * options.
         */
        ;

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }

        // ===============================================================================================================================
        // . Private
        // ===============================================================================================================================

        private final PbStoreAddress address;

        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
    }

    /**
     * Returns the default instance of {@link SiprtOptions}.
     */
    public static SiprtOptions getDefaultInstance()
    {
        // The shared default has no backend route name and an empty unknown-options store,
        // matching a builder that was never changed.
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the specified {@link SiprtOptions}.
     */
    public static SiprtOptions restore(PbStore store)
    {
        // Keeps unknown entries from the store, so a later store call writes them back.
        return Builder.restore(store).build();
    }

    // ===================================================================================================================================
    // . Private
    // ===================================================================================================================================

    private static final SiprtOptions DEFAULT_INSTANCE = new SiprtOptions(Builder.newInstance());

    private SiprtOptions(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        // Builder setters only reassign their fields, so later calls on the builder do not change
        // an already built instance.
        this.backendRouteName = builder.backendRouteName;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Empty when no backend route is configured, never null, since the builder rejects null for
     * both fields.
     */
    private final PbOptional<CsObjectRecordName> backendRouteName;
    private final PbStore unknownOptions;

    // ===================================================================================================================================
    // . Public
    // ===================================================================================================================================

    /**
     * Returns the name of the backend route.
     */
    public PbOptional<CsObjectRecordName> getBackendRouteName()
    {
        // Returns the stored PbOptional itself; callers check isPresent before get.
        return this.backendRouteName;
    }

    /**
     * Returns all unknown options that were restored.
     */
    public PbStore getUnknownOptions()
    {
        // Holds the entries restore could not map to a known field, kept so they survive a restore
        // and store round trip.
        return this.unknownOptions;
    }

    /**
     * Returns this {@link SiprtOptions} stored.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The key is written only when a name is present, so options without a backend route store
        // no backendRouteName entry at all.
        if (this.backendRouteName.isPresent())
            storeBuilder.setValue(Values.BACKEND_ROUTE_NAME.getAddress(), this.backendRouteName.get());

        // Unknown options are merged after the known value; since restore removed the known
        // addresses from them, the two normally do not overlap.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    // ===================================================================================================================================
    // . Builder Factory
    // ===================================================================================================================================

    /**
     * Returns a {@link Builder} for this {@link SiprtOptions}.
     */
    public Builder newBuilder()
    {
        // The builder starts from this instance's two fields, so building it unchanged gives
        // options equal to this one.
        return Builder.copyOf(this);
    }

    // ===================================================================================================================================
    // . Hash
    // ===================================================================================================================================

    /**
     * Hash value.
     */
    private int hash;

    /**
     * Computed on first call and cached; zero means not yet computed, so a hash that happens to
     * come out as 0 is recomputed on every call.
     */
    @Override
    public int hashCode()
    {
        int result = this.hash;

        if (result == 0)
        {
            // Starting at 1 and folding with 31 follows the usual pattern; for example field
            // hashes a and b give 31 * (31 + a) + b.
            result = 1;
            result = 31 * result + this.backendRouteName.hashCode();
            result = 31 * result + this.unknownOptions.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Object identity.

        if (this == obj)
            return true;

        // Object type.

        else if (!(obj instanceof SiprtOptions))
            return false;

        // Hash value.

        SiprtOptions other = (SiprtOptions) obj;

        // Only a mismatch between two already cached hashes proves inequality; if either hash is
        // still 0 or both agree, the fields below are compared.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;

        // Attributes.

        if (!this.backendRouteName.equals(other.backendRouteName))
            return false;

        // Unknown options take part in equality, so two options with the same route name but
        // different unrecognised entries are not equal.
        if (!this.unknownOptions.equals(other.unknownOptions))
            return false;

        // Equal.

        return true;
    }

    @Override
    public String toString()
    {
        // The text is the stored form, so it shows unknown options as well as the route name.
        return store().toString();
    }

    /**
     * Builder for {@link SiprtOptions}.
     */
    public final static class Builder
    {
        /**
         * A new builder holds the same defaults as getDefaultInstance.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(SiprtOptions source)
        {
            // Starts from the source's field references, so building unchanged gives options equal
            // to the source.
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();
            // Starts from the input store and has each known address removed below, leaving only
            // unrecognised entries.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (PbStoreField field : Values.values())
                unknownOptionsBuilder.delValue(field.getAddress());

            for (PbStoreField field : Stores.values())
                unknownOptionsBuilder.delStore(field.getAddress());

            // The name is read from the original store, not from the stripped copy; since its key
            // is deleted from the unknown options in either case, a value that fromString rejects
            // is dropped rather than kept as unknown.
            PbOptional<CsObjectRecordName> backendRouteName = CsObjectRecordName.fromString(store.getValue(Values.BACKEND_ROUTE_NAME.getAddress()));

            // When fromString yields nothing the builder keeps its empty default, so a missing
            // name and an unparsed one end the same way.
            if (backendRouteName.isPresent())
                builder.setBackendRouteName(backendRouteName);

            // The stripped copy is built only after every known address has been removed from it.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        // ===============================================================================================================================
        // . Private
        // ===============================================================================================================================

        private Builder()
        {
        }

        private Builder(SiprtOptions source)
        {
            PbArguments.checkNotNull(source, "source");
            // Copies references only; both fields are replaced, never changed in place, by the
            // setters.
            this.backendRouteName = source.backendRouteName;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * These defaults make newInstance equal to the shared default instance once built.
         */
        private PbOptional<CsObjectRecordName> backendRouteName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        // ===============================================================================================================================
        // . Public
        // ===============================================================================================================================

        public PbOptional<CsObjectRecordName> getBackendRouteName()
        {
            return this.backendRouteName;
        }

        public Builder setBackendRouteName(PbOptional<CsObjectRecordName> backendRouteName)
        {
            // Null is rejected; pass PbOptional.empty() to clear the route name.
            PbArguments.checkNotNull(backendRouteName, "backendRouteName");
            this.backendRouteName = backendRouteName;
            return this;
        }

        public Builder setBackendRouteName(CsObjectRecordName backendRouteName)
        {
            // Convenience overload that wraps a name so it becomes present.
            return setBackendRouteName(PbOptional.of(backendRouteName));
        }

        public Builder setBackendRouteName(String backendRouteName)
        {
            // The string is made into a record name by CsObjectRecordName.newInstance before
            // wrapping.
            return setBackendRouteName(CsObjectRecordName.newInstance(backendRouteName));
        }

        public PbStore getUnknownOptions()
        {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions)
        {
            // Replaces the whole unknown-options store; it is not merged with the previous one.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public SiprtOptions build()
        {
            return new SiprtOptions(this);
        }

        public PbStore store()
        {
            // Builds first, so the result is the same as storing the options this builder would
            // produce.
            return build().store();
        }

        // ===============================================================================================================================
        // . Hash and equals
        // ===============================================================================================================================

        @Override
        public int hashCode()
        {
            // A new SiprtOptions is built on each call, so the hash is not cached across calls but
            // always matches the hash of the built options.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;

            else if (!(obj instanceof Builder))
                return false;

            Builder other = (Builder) obj;
            // Two builders are equal when they would build equal options; a builder is never equal
            // to a SiprtOptions, because the type check above requires a Builder.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            // Shows the stored form of the options this builder would currently build.
            return build().toString();
        }
    }
}
