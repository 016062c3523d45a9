package de.galberex.anfe.node_wizard.pages;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringSet;
import de.galberex.pb.PbStoreField;
import javax.annotation.Nonnull;

public final class UcmaEndpointsPageOptions
{
    // This is a data holder class.
    // These objects, once created, MUST be considered as immutable!!!

    private static final UcmaEndpointsPageOptions DEFAULT_INSTANCE;

    static
    {
        UcmaEndpointsPageOptions.Builder sb;
        sb = UcmaEndpointsPageOptions.Builder.newInstance();
        DEFAULT_INSTANCE = new UcmaEndpointsPageOptions(sb);
    }

    public static UcmaEndpointsPageOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static UcmaEndpointsPageOptions restore(PbStore store)
    {
        return UcmaEndpointsPageOptions.Builder.restore(store).build();
    }

    private final PbStringSet users;
    private final boolean visible;
    private int hash;

    private UcmaEndpointsPageOptions(@Nonnull UcmaEndpointsPageOptions.Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        users = builder.users;
        visible = builder.visible;
    }

    // getters for all member fields

    @Nonnull
    public PbStringSet getUsers()
    {
        return users;
    }

    public boolean isVisible() {
        return this.visible;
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
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);

        // An empty user set writes no key, and restore then supplies the empty default, which
        // keeps a round trip equal.
        if (!users.isEmpty())
        {
            storeBuilder.setStore(Stores.USERS.getAddress(), users.store());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new builder pre-filled with the content of this object.
     *
     * @return a new builder (not null)
     */
    @Nonnull
    public UcmaEndpointsPageOptions.Builder newBuilder()
    {
        return UcmaEndpointsPageOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // The hash is cached with zero as the "unset" marker; a set whose hash leads to zero is
        // recomputed every call.
        if (hash == 0)
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + (this.visible ? 1231 : 1237);

            // Example: a users hash of 4 gives 31 + 4 = 35.
            result = (prime * result) + users.hashCode();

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
        if (!(obj instanceof UcmaEndpointsPageOptions))
        {
            return false;
        }
        UcmaEndpointsPageOptions other = (UcmaEndpointsPageOptions) obj;
        if (this.visible != other.visible) {
            return false;
        }
        // Only when both hashes are cached can differing values end the comparison early;
        // otherwise the sets decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return false;
        }
        // compare all fields
        if (!users.equals(other.users))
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


    private static enum Values implements PbStoreField {

        VISIBLE("visible");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private enum Stores implements PbStoreField
    {
        // define all store field names (used as keys for configuration maps)
        USERS("users");

        private final PbStoreAddress address;

        Stores(@Nonnull String address)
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
     * Class Builder is a helper class for creating UcmaEndpointsPageOptions objects.
     */
    public static final class Builder
    {
        /**
         * Create a new Builder instance to create UcmaEndpointsPageOptions objects.
         *
         * @return the new builder (not null)
         * @see UcmaEndpointsPageOptions
         */
        @Nonnull
        public static UcmaEndpointsPageOptions.Builder newInstance()
        {
            return new UcmaEndpointsPageOptions.Builder();
        }

        /**
         * Create a new Builder instance to create UcmaEndpointsPageOptions objects initialized with the content of the
         * given UcmaEndpointsPageOptions object.
         *
         * @param source used as template for initialization (not null)
         * @return the new builder (not null)
         * @see UcmaEndpointsPageOptions
         */
        @Nonnull
        public static UcmaEndpointsPageOptions.Builder copyOf(@Nonnull UcmaEndpointsPageOptions source)
        {
            return new UcmaEndpointsPageOptions.Builder(source);
        }

        /**
         * Create a new Builder instance from the given store.
         *
         * @param store used as template for initialization (not null)
         * @return the new builder (not null)
         */
        @Nonnull
        public static UcmaEndpointsPageOptions.Builder restore(@Nonnull PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            // start with a fresh builder with default values
            UcmaEndpointsPageOptions.Builder builder = UcmaEndpointsPageOptions.Builder.newInstance();
            final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }
            // A missing users store leaves the empty set, the same state that store() writes out
            // for empty users.
            PbOptional<PbStore> usersStore = store.getStore(Stores.USERS.getAddress());
            if (usersStore.isPresent())
            {
                builder.setUsers(PbStringSet.restore(usersStore.get()));
            }
            return builder;
        }

        private PbStringSet users = PbStringSet.getEmptyInstance();
        private boolean visible = true;

        /**
         * Creates a new UcmaEndpointsPageOptions.Builder instance.
         *
         * @see UcmaEndpointsPageOptions.Builder#newInstance().
         */
        private Builder()
        {
            // initialize all fields with their default values.
        }

        /**
         * Creates a new UcmaEndpointsPageOptions.Builder instance pre-filled with the values from the given source
         * object.
         *
         * @param source initialization values for builder (not null)
         * @see UcmaEndpointsPageOptions.Builder#copyOf(UcmaEndpointsPageOptions).
         */
        private Builder(@Nonnull UcmaEndpointsPageOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            // initialize all fields from the source object
            users = source.users;
            visible = source.visible;

        }

        // getters and setters for all fields

        /**
         * @return the user identifiers to create UCMA endpoints for.
         */
        @Nonnull
        public PbStringSet getUsers()
        {
            return users;
        }

        /**
         * @param users the UCMA user identifiers to create UCMA endpoints for.
         * @return this builder to allow for method chaining (not null)
         */
        @Nonnull
        public Builder setUsers(@Nonnull PbStringSet users)
        {
            PbArguments.checkNotNull(users, "users");
            this.users = users;
            return this;
        }

        /**
         * Creates a new UcmaEndpointsPageOptions object based on the content of this builder.
         *
         * @return the new UcmaEndpointsPageOptions object (not null)
         */
        public boolean isVisible() {
            return this.visible;
        }

        @Nonnull
        public Builder setVisible(final boolean visible) {
            this.visible = visible;
            return this;
        }

        public UcmaEndpointsPageOptions build()
        {
            return new UcmaEndpointsPageOptions(this);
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
            if (!(obj instanceof UcmaEndpointsPageOptions.Builder))
            {
                return false;
            }
            final UcmaEndpointsPageOptions.Builder other = (UcmaEndpointsPageOptions.Builder) obj;
            // delegates to UcmaEndpointsPageOptions.equals()
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
