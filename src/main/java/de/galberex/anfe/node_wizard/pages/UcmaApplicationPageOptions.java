package de.galberex.anfe.node_wizard.pages;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.telucma.TelucmaValueApplicationId;
import javax.annotation.Nonnull;

/**
 * This class encapsulates all relevant configuration options represented by the UcmaApplicationPage.
 * <p/>
 * This is a data holder class.
 * These objects, once created, MUST be considered as immutable!!!
 */
public final class UcmaApplicationPageOptions
{
    private static final UcmaApplicationPageOptions DEFAULT_INSTANCE;

    static
    {
        UcmaApplicationPageOptions.Builder builder;
        builder = UcmaApplicationPageOptions.Builder.newInstance();
        DEFAULT_INSTANCE = new UcmaApplicationPageOptions(builder);
    }

    public static UcmaApplicationPageOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static UcmaApplicationPageOptions restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Never null; an empty Optional means no application id is set.
     */
    private final PbOptional<TelucmaValueApplicationId> applicationId;
    private int hash;

    private UcmaApplicationPageOptions(@Nonnull Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        applicationId = builder.applicationId;
    }

    // getters for all member fields

    @Nonnull
    public PbOptional<TelucmaValueApplicationId> getApplicationId()
    {
        return applicationId;
    }

    @Nonnull
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An absent id writes no key, so restore falls back to the empty default.
        if (applicationId.isPresent())
        {
            storeBuilder.setValue(Values.APPLICATION_ID.getAddress(), applicationId.get());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new builder pre-filled with the content of this object.
     *
     * @return a new builder (not null)
     */
    @Nonnull
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Zero doubles as "not computed"; an id whose hash makes the result zero is simply
        // recomputed on each call.
        if (hash == 0)
        {
            final int prime = 31;
            int result = 1;

            // Example: an Optional hash of 9 gives 31 + 9 = 40.
            result = (prime * result) + applicationId.hashCode();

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
        if (!(obj instanceof UcmaApplicationPageOptions))
        {
            return false;
        }
        UcmaApplicationPageOptions other = (UcmaApplicationPageOptions) obj;
        // Differing cached hashes prove inequality; an unset cache (zero) on either side skips
        // this check.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return false;
        }
        // compare all fields
        if (!applicationId.equals(other.applicationId))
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
        APPLICATION_ID("applicationId");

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
     * Class Builder is a helper class for creating UcmaApplicationPageOptions objects.
     */
    public static final class Builder
    {
        /**
         * Create a new Builder instance to create UcmaApplicationPageOptions objects.
         *
         * @return the new builder (not null)
         * @see UcmaApplicationPageOptions
         */
        @Nonnull
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Create a new Builder instance to create UcmaApplicationPageOptions objects initialized with the content of the
         * given UcmaApplicationPageOptions object.
         *
         * @param source used as template for initialization (not null)
         * @return the new builder (not null)
         * @see UcmaApplicationPageOptions
         */
        @Nonnull
        public static Builder copyOf(@Nonnull UcmaApplicationPageOptions source)
        {
            return new Builder(source);
        }

        /**
         * Create a new Builder instance to create UcmaApplicationPageOptions objects
         * initialized with the content of the given store.
         * This store may have been created with UcmaApplicationPageOptions.store().
         *
         * @param store used as template for initialization (not null)
         * @return the new builder (not null)
         */
        @Nonnull
        public static Builder restore(@Nonnull PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            // start with a fresh builder with default values
            Builder builder = Builder.newInstance();
            // fromString receives whatever getValue returns for the key, including the missing-key
            // case, and an empty result keeps the builder's empty default.
            PbOptional<TelucmaValueApplicationId> applicationId
                    = TelucmaValueApplicationId.fromString(store.getValue(Values.APPLICATION_ID.getAddress()));
            if (applicationId.isPresent())
            {
                builder.setApplicationId(applicationId);
            }
            return builder;
        }

        private PbOptional<TelucmaValueApplicationId> applicationId = PbOptional.empty();

        /**
         * Creates a new UcmaApplicationPageOptions.Builder instance.
         *
         * @see UcmaApplicationPageOptions.Builder#newInstance().
         */
        private Builder()
        {
            // initialize all fields with their default values.
        }

        /**
         * Creates a new UcmaApplicationPageOptions.Builder instance pre-filled with the values
         * from the given source object.
         *
         * @param source initialization values for builder (not null)
         * @see UcmaApplicationPageOptions.Builder#copyOf(UcmaApplicationPageOptions).
         */
        private Builder(@Nonnull UcmaApplicationPageOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            // initialize all fields from the source object
            applicationId = source.applicationId;
        }

        // getter for all fields

        /**
         * Returns the application identifier to be used by the UCMA application.
         *
         * @return the application identifier (not null)
         */
        @Nonnull
        public PbOptional<TelucmaValueApplicationId> getApplicationId()
        {
            return applicationId;
        }

        // setter for all fields

        /**
         * Sets the application identifier to be used by the UCMA application.
         *
         * @param applicationId the optional application identifier (not null)
         * @return this builder to allow for method chaining (not null)
         */
        @Nonnull
        public Builder setApplicationId(@Nonnull PbOptional<TelucmaValueApplicationId> applicationId)
        {
            PbArguments.checkNotNull(applicationId, "applicationId");

            this.applicationId = applicationId;

            return this;
        }

        /**
         * Sets the application identifier to be used by the UCMA application.
         *
         * @param applicationId the application identifier (not null)
         * @return this builder to allow for method chaining (not null)
         */
        @Nonnull
        public Builder setApplicationId(@Nonnull TelucmaValueApplicationId applicationId)
        {
            // Optional.of wraps the id, so a null id is expected to fail here rather than in the
            // checkNotNull of the Optional overload.
            return setApplicationId(PbOptional.of(applicationId));
        }

        /**
         * Sets the application identifier to be used by the UCMA application.
         *
         * @param applicationId the application identifier as string (not null)
         * @return this builder to allow for method chaining (not null)
         */
        @Nonnull
        public Builder setApplicationId(@Nonnull String applicationId)
        {
            // The string is converted by TelucmaValueApplicationId.newInstance; any check on its
            // content happens there.
            return setApplicationId(TelucmaValueApplicationId.newInstance(applicationId));
        }

        /**
         * Creates a new UcmaApplicationPageOptions object based on the content of this builder.
         *
         * @return the new UcmaApplicationPageOptions object (not null)
         */
        @Nonnull
        public UcmaApplicationPageOptions build()
        {
            return new UcmaApplicationPageOptions(this);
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

        /**
         * Returns a hash code build from all fields.
         * This is a convenience method providing the same result as {@code build().hashCode()}.
         *
         * @return the hash code for this object
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        /**
         * Checks whether all fields of this builder are equal to the fields of the given obj.
         * This check is delegated to equals() method of UcmaApplicationPageOptions.
         *
         * @param obj the object to be compared (may be null)
         * @return true if both objects are equal, false otherwise
         * @see UcmaApplicationPageOptions#equals(Object)
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }
            final Builder other = (Builder) obj;
            // delegates to UcmaApplicationPageOptions.equals()
            return build().equals(other.build());
        }

        /**
         * Returns a string representation of the content of this builder.
         * This is a convenience method providing the same result as {@code build().toString()}.
         *
         * @return the string representation (not null)
         */
        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
