package de.galberex.anfe_ipcx;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * A simple object consisting of an optional record identifier, display name and sorting order.
 */
public class AnfeIpcxSimpleObject
        implements PbToStoreConvertible
{
    /*
     * Constants.
     */
    private static final AnfeIpcxSimpleObject DEFAULT_INSTANCE = new AnfeIpcxSimpleObject(Builder.newInstance());

    /*
     * Methods.
     */

    public static AnfeIpcxSimpleObject getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Fields that are missing or cannot be parsed are left empty rather than causing a failure.
     */
    public static AnfeIpcxSimpleObject restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Leaves the sort order empty. Both arguments are wrapped with PbOptional.of, so they must be
     * present values.
     */
    public static AnfeIpcxSimpleObject newInstance(CsObjectRecordName id, String displayName)
    {
        return Builder.newInstance()
                .setId(id)
                .setDisplayName(displayName)
                .build();
    }

    /*
     * Construction.
     */

    /**
     * Creates the instance.
     *
     * @param builder       The builder from which to create the instance.
     */
    private AnfeIpcxSimpleObject(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.id = builder.id;
        this.displayName = builder.displayName;
        this.sort = builder.sort;
    }

    /*
     * Implementation.
     */

    /**
     * Returns the record identifier of the element.
     *
     * @return      The underlying record identifier.
     */
    public PbOptional<CsObjectRecordName> getId()
    {
        return this.id;
    }

    /**
     * Returns the display name of the element.
     *
     * @return      The display name on success.
     */
    public PbOptional<String> getDisplayName()
    {
        return this.displayName;
    }

    /**
     * Returns the sorting order of the element.
     *
     * @return      The optional sorting order.
     */
    public PbOptional<PbSort> getSort()
    {
        return this.sort;
    }

    /**
     * Stores the object to a store.
     *
     * @param storeOptions  The store options to use.
     * @return  The initialized store instance.
     */
    @Override
    public PbStore store(PbStoreOptions storeOptions)
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Absent fields are left out of the store entirely rather than written as empty, and
        // restore treats a missing field as absent.
        if (this.id.isPresent())
            storeBuilder.setValue(Values.ID.getAddress(), this.id.get().toString());
        if (this.displayName.isPresent())
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
        if (this.sort.isPresent())
            storeBuilder.setValue(Values.SORT.getAddress(), this.sort.get().toString());

        return storeBuilder.build();
    }

    /**
     * Creates a new builder for the assigned instance.
     *
     * @return      The newly created builder instance.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /*
     * Overrides Object.
     */

    @Override
    public int hashCode()
    {
        // The hash is computed lazily and cached in a field that is not final. Zero means "not yet
        // computed", so a combination whose real hash is zero is recomputed on every call. This is
        // harmless because the fields are immutable.
        int result = this.hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = ((prime * result) + (this.id.hashCode()));
            result = ((prime * result) + (this.displayName.hashCode()));
            result = ((prime * result) + (this.sort.hashCode()));

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof AnfeIpcxSimpleObject))
            return false;

        AnfeIpcxSimpleObject other = (AnfeIpcxSimpleObject)obj;
        // A quick rejection that applies only when both hashes are already cached and they differ.
        // A zero hash means the hash has not been computed yet, so it cannot be used for
        // comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;

        if (!(this.id.equals(other.id)))
            return false;

        if (!(this.displayName.equals(other.displayName)))
            return false;

        if (!(this.sort.equals(other.sort)))
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /*
     * Nested Types.
     */

    /**
     * A builder for a simple object instance.
     */
    public static final class Builder
    {
        /*
         * Methods.
         */

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxSimpleObject source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();
            // Reads the raw stored strings and parses them. The record name and the sort order
            // keep only values that parse successfully.
            PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
            if (id.isPresent())
                builder.setId(id);
            PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent())
                builder.setDisplayName(displayName);
            PbOptional<PbSort> sort = PbSort.fromString(store.getValue(Values.SORT.getAddress()));
            if (sort.isPresent())
                builder.setSort(sort);

            return builder;
        }

        /*
         * Construction.
         */

        /**
         * Creates the instance.
         */
        private Builder()
        {
            this.id = PbOptional.empty();
            this.displayName = PbOptional.empty();
            this.sort = PbOptional.empty();
        }

        /**
         * Creates the instance.
         *
         * @param source        The object which is used as a source for the builder instance.
         */
        private Builder(AnfeIpcxSimpleObject source)
        {
            PbArguments.checkNotNull(source, "source");

            // Copying the optional references is enough, because the object's fields are final and
            // never reassigned.
            this.id = source.id;
            this.displayName = source.displayName;
            this.sort = source.sort;
        }

        /*
         * Properties.
         */

        /** Returns an optional record identifier for the element. */
        public PbOptional<CsObjectRecordName> getId()
        {
            return this.id;
        }

        /**
         * Sets the optional record identifier of the element.
         *
         * @param id            The optional record identifier of the element.
         * @return      The assigned builder instance.
         */
        public Builder setId(PbOptional<CsObjectRecordName> id)
        {
            PbArguments.checkNotNull(id, "id");

            this.id = id;
            return this;
        }

        /**
         * Sets the record identifier of the element.
         *
         * @param id            The record identifier of the element.
         * @return      The assigned builder instance.
         */
        public Builder setId(CsObjectRecordName id)
        {
            return setId(PbOptional.of(id));
        }

        /** Returns an optional display name of the element. */
        public PbOptional<String> getDisplayName()
        {
            return this.displayName;
        }

        /**
         * Sets the optional display name of the element.
         *
         * @param displayName   The optional display name of the element.
         * @return      The assigned builder instance.
         */
        public Builder setDisplayName(PbOptional<String> displayName)
        {
            PbArguments.checkNotNull(displayName, "displayName");

            this.displayName = displayName;
            return this;
        }

        /**
         * Sets the display name of the element.
         *
         * @param displayName   The display name of the element.
         * @return      The assigned builder instance.
         */
        public Builder setDisplayName(String displayName)
        {
            return this.setDisplayName(PbOptional.of(displayName));
        }

        /** Returns an optional sorting order of the element. */
        public PbOptional<PbSort> getSort()
        {
            return this.sort;
        }

        /**
         * Sets the optional sorting order of the element.
         *
         * @param sort   The optional sorting order of the element.
         * @return      The assigned builder instance.
         */
        public Builder setSort(PbOptional<PbSort> sort)
        {
            PbArguments.checkNotNull(sort, "sort");

            this.sort = sort;
            return this;
        }

        /**
         * Sets the sorting order of the element.
         *
         * @param sort   The sorting order of the element.
         * @return      The assigned builder instance.
         */
        public Builder setSort(PbSort sort)
        {
            return this.setSort(PbOptional.of(sort));
        }

        /*
         * Implementation.
         */

        /** Builds the instance. */
        public AnfeIpcxSimpleObject build()
        {
            return new AnfeIpcxSimpleObject(this);
        }

        /** Stores the instance. */
        public PbStore store(PbStoreOptions storeOptions)
        {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode()
        {
            // The hash and equality of a builder are those of the object it would build, so two
            // builders with the same fields are equal. Each call builds a temporary instance, and
            // changing the builder changes its hash.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

        /*
         * Members.
         */

        /** An optional record identifier for the element. */
        private PbOptional<CsObjectRecordName> id;

        /** An optional display name of the element. */
        private PbOptional<String> displayName;

        /** Optional sorting order */
        private PbOptional<PbSort> sort;
    }

    /*
     * Nested Types.
     */

    /**
     * An enumeration specifying the possible names of the object value objects.
     */
    private static enum Values
            implements PbStoreField
    {
        /**
         * These addresses are the keys in the stored form. Renaming one breaks restoring of data
         * that was stored earlier.
         */
        ID("id"),
        DISPLAY_NAME("displayName"),
        SORT("sort");

        /*
         * Construction.
         */

        /**
         * Creates a new enumeration instance with the specified store address.
         */
        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /*
         * Implement PbStoreField.
         */

        /**
         * Returns the store address for the enumeration value.
         *
         * @return      The store address for the enumeration value.
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }

        /*
         * Members.
         */

        /** The address of the store field. */
        private final PbStoreAddress address;
    }

    /*
     * Members.
     */

    /** An optional record identifier for the element. */
    private final PbOptional<CsObjectRecordName> id;

    /** An optional display name of the element. */
    private final PbOptional<String> displayName;

    /** Optional sorting order */
    private final PbOptional<PbSort> sort;

    /** The cached hash code of the object. */
    private int hash;
}
