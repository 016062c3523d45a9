package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.UcmaAttributeNamesSelection;
import de.galberex.anynodeucma.ucma.TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import javax.annotation.Nonnull;

public final class UcmaAttributeNamesPageOptions
{
    // This is a data holder class.
    // These objects, once created, MUST be considered as immutable!!!

    private static final UcmaAttributeNamesPageOptions DEFAULT_INSTANCE;

    static
    {
        UcmaAttributeNamesPageOptions.Builder sb;
        sb = UcmaAttributeNamesPageOptions.Builder.newInstance();
        DEFAULT_INSTANCE = new UcmaAttributeNamesPageOptions(sb);
    }

    public static UcmaAttributeNamesPageOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static UcmaAttributeNamesPageOptions restore(PbStore store)
    {
        return UcmaAttributeNamesPageOptions.Builder.restore(store).build();
    }

    private final UcmaAttributeNamesSelection selection;
    private final PbOptional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> attributeNames;
    private int hash;

    private UcmaAttributeNamesPageOptions(@Nonnull UcmaAttributeNamesPageOptions.Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        selection = builder.selection;
        attributeNames = builder.attributeNames;
    }

    // getters for all member fields
    @Nonnull
    public UcmaAttributeNamesSelection getSelection()
    {
        return selection;
    }

    @Nonnull
    public PbOptional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> getAttributeNames()
    {
        return attributeNames;
    }

    /**
     * Creates a store representing the content of this object.
     *
     * @return a new store (not null)
     */
    @Nonnull
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The selection is always stored; attribute names are stored only when present.
        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
        if(attributeNames.isPresent())
        {
            storeBuilder.setValue(Values.ATTRIBUTE_NAMES.getAddress(), attributeNames.get());
        }
        return storeBuilder.build();
    }

    /**
     * Creates a new builder pre-filled with the content of this object.
     *
     * @return a new builder (not null)
     */
    @Nonnull
    public UcmaAttributeNamesPageOptions.Builder newBuilder()
    {
        return UcmaAttributeNamesPageOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        if (hash == 0)
        {
            final int prime = 31;
            int result = 1;

            // Field order matters for the hash: (31 + s) * 31 + a; for example, s = 2 and a = 3
            // gives 33 * 31 + 3 = 1026.
            result = (prime * result) + selection.hashCode();
            result = (prime * result) + attributeNames.hashCode();

            hash = result;
        }
        return hash;
    }


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof UcmaAttributeNamesPageOptions))
        {
            return false;
        }
        UcmaAttributeNamesPageOptions other = (UcmaAttributeNamesPageOptions) obj;
        // Cached hashes that differ end the comparison early; zero means a hash has not been
        // computed yet.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return false;
        }
        // compare all fields
        if (!selection.equals(other.selection) || !attributeNames.equals(other.attributeNames))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return store().toString();
    }


    private enum Values implements PbStoreField
    {
        // define all store field names (used as keys for configuration maps)
        SELECTION("selection")
        , ATTRIBUTE_NAMES("attributeNames")
        ;

        private final PbStoreAddress address;

        Values(@Nonnull String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the store address for this store field.
         *
         * @return the store address (not null)
         */
        @Nonnull
        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }


    /**
     * Class Builder is a helper class for creating UcmaAttributeNamesPageOptions objects.
     */
    public static final class Builder
    {
        /**
         * Create a new Builder instance to create UcmaAttributeNamesPageOptions objects.
         *
         * @return the new builder (not null)
         * @see UcmaAttributeNamesPageOptions
         */
        @Nonnull
        public static UcmaAttributeNamesPageOptions.Builder newInstance()
        {
            return new UcmaAttributeNamesPageOptions.Builder();
        }

        /**
         * Create a new Builder instance to create UcmaAttributeNamesPageOptions objects initialized with the content
         * of the given UcmaAttributeNamesPageOptions object.
         *
         * @param source used as template for initialization (not null)
         * @return the new builder (not null)
         * @see UcmaAttributeNamesPageOptions
         */
        @Nonnull
        public static UcmaAttributeNamesPageOptions.Builder copyOf(@Nonnull UcmaAttributeNamesPageOptions source)
        {
            return new UcmaAttributeNamesPageOptions.Builder(source);
        }

        /**
         * Create a new Builder instance from the given store.
         *
         * @param store used as template for initialization (not null)
         * @return the new builder (not null)
         */
        @Nonnull
        public static UcmaAttributeNamesPageOptions.Builder restore(@Nonnull PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            // start with a fresh builder with default values
            UcmaAttributeNamesPageOptions.Builder builder = UcmaAttributeNamesPageOptions.Builder.newInstance();

            // An unreadable or missing selection leaves the default MS_RTCSIP_LINE in place.
            PbOptional<UcmaAttributeNamesSelection> selection = UcmaAttributeNamesSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if(selection.isPresent())
            {
                builder.setSelection(selection.get());
            }
            PbOptional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> attributeNames = TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames.fromString(store.getValue(Values.ATTRIBUTE_NAMES.getAddress()));
            // Unlike the selection, the result is set without a presence check, so a missing key
            // replaces the non-empty default with an empty Optional. That means default options do
            // not survive a round trip unchanged when the names were not stored.
            builder.setAttributeNames(attributeNames);

            return builder;
        }

        /**
         * The default holds a present but empty attribute-names value, which is different from an
         * absent one in equals.
         */
        private UcmaAttributeNamesSelection selection = UcmaAttributeNamesSelection.MS_RTCSIP_LINE;
        private PbOptional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> attributeNames
                = PbOptional.of(TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames.getEmptyInstance());

        /**
         * Creates a new UcmaAttributeNamesPageOptions.Builder instance.
         *
         * @see UcmaAttributeNamesPageOptions.Builder#newInstance().
         */
        private Builder()
        {
            // initialize all fields with their default values.
        }

        /**
         * Creates a new UcmaAttributeNamesPageOptions.Builder instance pre-filled with the values
         * from the given source object.
         *
         * @param source initialization values for builder (not null)
         * @see UcmaAttributeNamesPageOptions.Builder#copyOf(UcmaAttributeNamesPageOptions).
         */
        private Builder(@Nonnull UcmaAttributeNamesPageOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            // initialize all fields from the source object
            selection = source.selection;
            attributeNames = source.attributeNames;

        }

        // getters and setters for all fields

        /**
         * @return the selected UCMA attribute name set.
         */
        @Nonnull
        public UcmaAttributeNamesSelection getSelection()
        {
            return selection;
        }

        /**
         * @param selection the UcmaAttributeNamesSelection to use as name set.
         * @return this.
         */
        @Nonnull
        public Builder setSelection(@Nonnull UcmaAttributeNamesSelection selection)
        {
            PbArguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        /**
         * @return the optional user defined attribute names.
         */
        public PbOptional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> getAttributeNames()
        {
            return attributeNames;
        }

        /**
         * @param attributeNames the optional attribute names to use
         * @return this
         */
        @Nonnull
        public Builder setAttributeNames(@Nonnull PbOptional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> attributeNames)
        {
            PbArguments.checkNotNull(attributeNames, "attributeNames");
            this.attributeNames = attributeNames;
            return this;
        }

        /**
         * @param attributeNames the attribute names to use
         * @return this
         */
        @Nonnull
        public Builder setAttributeNames(@Nonnull TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames attributeNames)
        {
            return setAttributeNames(PbOptional.of(attributeNames));
        }

        /**
         * @param attributeNames the attribute names to use
         * @return this
         */
        @Nonnull
        public Builder setAttributeNames(@Nonnull String attributeNames)
        {
            return setAttributeNames(TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames.newInstance(attributeNames));
        }

        /**
         * Creates a new UcmaAttributeNamesPageOptions object based on the content of this builder.
         *
         * @return the new UcmaAttributeNamesPageOptions object (not null)
         */
        @Nonnull
        public UcmaAttributeNamesPageOptions build()
        {
            return new UcmaAttributeNamesPageOptions(this);
        }

        /**
         * Returns a store containing the content of this builder.
         * This is a convenience method providing the same result as {@code build().store()}.
         *
         * @return the new store (not null)
         */
        @Nonnull
        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof UcmaAttributeNamesPageOptions.Builder))
            {
                return false;
            }
            final UcmaAttributeNamesPageOptions.Builder other = (UcmaAttributeNamesPageOptions.Builder) obj;
            // delegates to UcmaAttributeNamesPageOptions.equals()
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
