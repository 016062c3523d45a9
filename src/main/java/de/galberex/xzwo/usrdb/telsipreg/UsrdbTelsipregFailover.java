package de.galberex.xzwo.usrdb.telsipreg;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.usrdb.UsrdbMarker;

/**
 * UsrdbTelsipregFailover.
 * 
 */
public final class UsrdbTelsipregFailover
{
    /**
     * Default instance.
     */
    private static final UsrdbTelsipregFailover DEFAULT_INSTANCE = new UsrdbTelsipregFailover(Builder.newInstance());

    /**
     * Gets the default instance.
     * 
     * @return The default instance. Never {@code null}.
     */
    public static UsrdbTelsipregFailover getDefaultInstance()
    {
        // The same instance is returned on every call. It holds no group identifier and no status
        // codes, exactly as a fresh builder does.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the failover using the provided store.
     * 
     * @param store
     *            The store. Must not be {@code null}.
     * @param usrdbMarker
     *            The usrdb marker. Must not be {@code null}.
     * 
     * @return Never {@code null}.
     */
    public static UsrdbTelsipregFailover restore(PbStore store, UsrdbMarker usrdbMarker)
    {
        // Both fields are optional, so a store with neither address yields an object equal to the
        // default instance.
        return Builder.restore(store, usrdbMarker).build();
    }

    /**
     * Creates failover from JSON.
     * 
     * @param jsonObject
     *            The JSON object. Must not be {@code null}.
     * @param usrdbMarker
     *            The usrdb marker. Must not be {@code null}.
     * 
     * @return Never {@code null}.
     */
    public static UsrdbTelsipregFailover fromJson( final JsonObject jsonObject, final UsrdbMarker usrdbMarker )
    {
        // The JSON keys are the same strings as the store addresses, because both come from the
        // Values enum.
        return Builder.fromJson(jsonObject, usrdbMarker).build();
    }

    /**
     * Group identifier.
     */
    private final PbOptional<String> groupIdentifier;

    /**
     * Status codes.
     */
    private final PbOptional<UsrdbTelsipregFailoverStatusCodes> statusCodes;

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
    private UsrdbTelsipregFailover( final Builder builder )
    {
        PbArguments.checkNotNull(builder, "builder");

        // Both fields are copied from the builder, so later builder changes do not reach this
        // instance. The builder setters reject null, which keeps both fields non-null.
        this.groupIdentifier = builder.groupIdentifier;
        this.statusCodes = builder.statusCodes;
    }

    /**
     * Gets the group identifier.
     * 
     * @return The group identifier. Never {@code null}.
     */
    public PbOptional<String> getGroupIdentifier()
    {
        return this.groupIdentifier;
    }

    /**
     * Gets the status codes to failover.
     * 
     * @return The status codes. Never {@code null}.
     */
    public PbOptional<UsrdbTelsipregFailoverStatusCodes> getStatusCodes()
    {
        return this.statusCodes;
    }

    /**
     * Generates a store.
     * 
     * @return The store. Never {@code null}.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An absent group identifier writes no address at all, rather than an empty value. restore
        // relies on this to leave the field empty.
        if ( this.groupIdentifier.isPresent() )
        {
            storeBuilder.setValue(Values.GROUP_IDENTIFIER.getAddress(), this.groupIdentifier.get());
        }

        if ( this.statusCodes.isPresent() )
        {
            // The status codes are written under their own address. restore reads them back
            // through UsrdbTelsipregFailoverStatusCodes.fromString.
            storeBuilder.setValue(Values.STATUS_CODES.getAddress(), this.statusCodes.get());
        }

        // For an object with both fields empty, the result is an empty store, and toString prints
        // that store.
        return storeBuilder.build();
    }

    /**
     * Convert this object to a JSON object.
     * 
     * @return The JSON object. Never {@code null}.
     */
    public JsonObject toJson()
    {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // Absent optionals produce no key at all. fromJson relies on the missing key to leave the
        // field empty.
        if ( this.groupIdentifier.isPresent() )
        {
            builder.putString(Values.GROUP_IDENTIFIER.getAddress().toString(), this.groupIdentifier.get());
        }

        if ( this.statusCodes.isPresent() )
        {
            // The status codes are written as a string under the same key name the store uses.
            // fromJson reads that key back as a string and parses it.
            builder.putString(Values.STATUS_CODES.getAddress().toString(), this.statusCodes.get().toString());
        }

        return builder.build();
    }

    /**
     * Creates a new builder prefilled with the properties of this object.
     * 
     * @return The new builder. Never {@code null}.
     */
    public Builder newBuilder()
    {
        // The builder starts with the same optional references, so an unchanged builder builds an
        // equal object.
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
        // Zero doubles as "not computed yet". A combined hash that really is 0 is recomputed on
        // every call, which is harmless because the fields are final.
        int result = this.hash;

        if ( result == 0 )
        {
            // Standard 31-multiplier combination. With empty optionals, each field adds that
            // optional's own hash code, so the result depends on PbOptional.hashCode.
            final int prime = 31;
            result = 1;
            result = prime * result + this.groupIdentifier.hashCode();
            result = prime * result + this.statusCodes.hashCode();
            // The write is unsynchronized, but racing threads can only store the same value.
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

        if ( !(obj instanceof UsrdbTelsipregFailover) )
        {
            return false;
        }

        final UsrdbTelsipregFailover other = (UsrdbTelsipregFailover) obj;

        // This shortcut uses cached hashes only when both sides have already computed them. Zero
        // means unknown, so it never rejects equal objects.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash )
        {
            return false;
        }

        // Two empty optionals compare equal. An instance with no group identifier therefore equals
        // another with none.
        if ( !this.groupIdentifier.equals(other.groupIdentifier) )
        {
            return false;
        }

        if ( !this.statusCodes.equals(other.statusCodes) )
        {
            return false;
        }

        return true;
    }

    /**
     * Generates a store in string format.
     * 
     * @return The store in string format. Never {@code null}.
     */
    @Override
    public String toString()
    {
        // The text is the printed store, so it omits absent fields in the same way store() does.
        return this.store().toString();
    }

    /**
     * Builder for UsrdbTelsipregFailover.
     * 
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
        public static Builder copyOf( final UsrdbTelsipregFailover source )
        {
            // Copies the source's field references. The source itself is never modified by this
            // builder.
            return new Builder(source);
        }

        /**
         * Restores the failover using the provided store.
         * 
         * @param store
         *            The store. Must not be {@code null}.
         * @param usrdbMarker
         *            The usrdb marker. Must not be {@code null}.
         * 
         * @return Never {@code null}.
         */
        public static Builder restore(PbStore store, UsrdbMarker usrdbMarker)
        {
            // usrdbMarker is not checked here. It is passed on to the status code parser, which
            // uses it only when a status code value is present.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // An address that is missing from the store leaves the builder's default empty
            // optional in place.
            final PbOptional<String> oGroupIdentifier = store.getValue(Values.GROUP_IDENTIFIER.getAddress());

            if ( oGroupIdentifier.isPresent() )
            {
                // The PbOptional overload is called directly, so the present optional is stored as
                // is.
                builder.setGroupIdentifier(oGroupIdentifier);
            }

            // fromString returns empty both when the address is missing and when the text is
            // neither a value token nor a status code set. In both cases the field stays empty,
            // and no exception is thrown.
            final PbOptional<UsrdbTelsipregFailoverStatusCodes> oStatusCodes = UsrdbTelsipregFailoverStatusCodes
                    .fromString(store.getValue(Values.STATUS_CODES.getAddress()), usrdbMarker);

            if ( oStatusCodes.isPresent() )
            {
                builder.setStatusCodes(oStatusCodes.get());
            }

            return builder;
        }

        /**
         * Creates a new builder from JSON.
         * 
         * @param jsonObject
         *            The JSON object. Must not be {@code null}.
         * @param usrdbMarker
         *            The usrdb marker. Must not be {@code null}.
         * 
         * @return Never {@code null}.
         */
        public static Builder fromJson( final JsonObject jsonObject, final UsrdbMarker usrdbMarker )
        {
            // usrdbMarker is not checked here either. It only matters when the status code key is
            // present.
            PbArguments.checkNotNull(jsonObject, "jsonObject");

            final Builder builder = newInstance();
            // The key is the store address rendered as text. It must match the key that toJson
            // writes.
            final PbOptional<String> oGroupIdentifier =
                    jsonObject.getString(Values.GROUP_IDENTIFIER.getAddress().toString());

            if ( oGroupIdentifier.isPresent() )
            {
                builder.setGroupIdentifier(oGroupIdentifier);
            }

            // Unparseable text is dropped silently, just as in restore. The resulting builder then
            // has no status codes.
            final PbOptional<UsrdbTelsipregFailoverStatusCodes> oStatusCodes = UsrdbTelsipregFailoverStatusCodes
                    .fromString(jsonObject.getString(Values.STATUS_CODES.getAddress().toString()), usrdbMarker);

            if ( oStatusCodes.isPresent() )
            {
                builder.setStatusCodes(oStatusCodes.get());
            }

            return builder;
        }

        /**
         * Group identifier.
         */
        private PbOptional<String> groupIdentifier = PbOptional.empty();

        /**
         * Status codes.
         */
        private PbOptional<UsrdbTelsipregFailoverStatusCodes> statusCodes = PbOptional.empty();

        /**
         * Constructor.
         */
        private Builder()
        {
        }

        /**
         * Constructor using a source instance.
         * 
         * @param source
         *            The source instance. Must not be {@code null}.
         */
        private Builder( final UsrdbTelsipregFailover source )
        {
            // Only references are copied. Both fields are immutable optionals, so sharing them is
            // harmless.
            PbArguments.checkNotNull(source, "source");

            this.groupIdentifier = source.groupIdentifier;
            this.statusCodes = source.statusCodes;
        }

        /**
         * Gets the group identifier.
         * 
         * @return The group identifier. Never {@code null}.
         */
        public PbOptional<String> getGroupIdentifier()
        {
            return this.groupIdentifier;
        }

        /**
         * Sets the group identifier.
         * 
         * @param value
         *            The new group identifier. Must not be {@code null}.
         * 
         * @return The builder to use for chaining. Never {@code null}.
         */
        public Builder setGroupIdentifier( final PbOptional<String> value )
        {
            // The check enforces the class-wide rule that fields are never null. Use
            // PbOptional.empty() to clear the value.
            PbArguments.checkNotNull(value, "groupIdentifier");

            this.groupIdentifier = value;

            return this;
        }

        /**
         * Sets the group identifier.
         * 
         * @param value
         *            The new group identifier. Must not be {@code null}.
         * 
         * @return The builder to use for chaining. Never {@code null}.
         */
        public Builder setGroupIdentifier( final String value )
        {
            // This overload wraps the value with PbOptional.of, so clearing the field must go
            // through the PbOptional overload.
            return this.setGroupIdentifier(PbOptional.of(value));
        }

        /**
         * Gets the status codes.
         * 
         * @return The status codes. Never {@code null}.
         */
        public PbOptional<UsrdbTelsipregFailoverStatusCodes> getStatusCodes()
        {
            return this.statusCodes;
        }

        /**
         * Sets the status codes.
         * 
         * @param value
         *            The new status codes. Must not be {@code null}.
         * 
         * @return The builder to use for chaining. Never {@code null}.
         */
        public Builder setStatusCodes( final PbOptional<UsrdbTelsipregFailoverStatusCodes> value )
        {
            PbArguments.checkNotNull(value, "statusCodes");

            this.statusCodes = value;

            return this;
        }

        /**
         * Sets the status codes.
         * 
         * @param value
         *            The new status codes. Must not be {@code null}.
         * 
         * @return The builder to use for chaining. Never {@code null}.
         */
        public Builder setStatusCodes( final UsrdbTelsipregFailoverStatusCodes value )
        {
            // Same rule as the group identifier: to clear the status codes, pass an empty
            // PbOptional to the other overload.
            return this.setStatusCodes(PbOptional.of(value));
        }

        /**
         * Creates a new instance of UsrdbTelsipregFailover using the property values of this builder.
         * 
         * @return A new instance of UsrdbTelsipregFailover. Never {@code null}.
         */
        public UsrdbTelsipregFailover build()
        {
            // Each call creates a new instance, so results from separate calls are equal but are
            // not the same object.
            return new UsrdbTelsipregFailover(this);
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
            // Builds a throwaway instance on every call. The hash follows the current builder
            // state, so it changes after any setter call.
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

            // Builders are equal exactly when the objects they would build are equal. Because
            // builders are mutable, this can change after a setter call.
            return this.build().equals(other.build());
        }

        /**
         * Generates a store in string format.
         * 
         * @return The store in string format. Never {@code null}.
         */
        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }

    /**
     * Values
     * 
     */
    private static enum Values implements PbStoreField
    {
        /**
         * Group identifier value.
         */
        GROUP_IDENTIFIER("groupIdentifier"),

        /**
         * Status codes value.
         */
        STATUS_CODES("statusCodes");

        /**
         * Store address.
         */
        private final PbStoreAddress address;

        /**
         * Constructor.
         * 
         * @param address
         *            The address. Must not be {@code null}.
         */
        private Values( final String address )
        {
            // These names are the persisted store addresses and JSON keys. Renaming one makes
            // previously stored data unreadable under the new name.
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
