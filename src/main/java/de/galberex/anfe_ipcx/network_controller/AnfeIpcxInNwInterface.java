package de.galberex.anfe_ipcx.network_controller;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Physical network interface.
 */
public class AnfeIpcxInNwInterface
{

    /**
     * Returns the default instance.
     * 
     * @return the default instance.
     */
    public static AnfeIpcxInNwInterface getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built from an empty builder, so both fields are absent; the instance is immutable and shared
     * by every caller.
     */
    private static final AnfeIpcxInNwInterface DEFAULT_INSTANCE =
        new AnfeIpcxInNwInterface( Builder.newInstance() );

    /**
     * Returns a new instance from given store.
     * 
     * @param store the store.
     * @return a new instance.
     */
    public static AnfeIpcxInNwInterface restore( final PbStore store )
    {

        // Keys missing from the store leave the matching field absent rather than failing.
        return Builder.restore( store ).build();

    }

    private final PbOptional<String> displayName;
    private final PbOptional<String> id;

    /**
     * The builder's optionals are taken by reference; later setter calls replace the builder's
     * fields and never reach an instance already built.
     */
    private AnfeIpcxInNwInterface( final Builder builder )
    {

        PbArguments.checkNotNull( builder, "builder" );

        displayName = builder.displayName;
        id = builder.id;

    }

    /**
     * Returns the display name.
     *
     * @return the display name which could be absent.
     * @see Builder#setDisplayName(PbOptional)
     * @see Builder#setDisplayName(String)
     */
    public PbOptional<String> getDisplayName()
    {

        return displayName;

    }

    /**
     * Returns the identifier.
     *
     * @return the identifier which could be absent.
     * @see Builder#setId(PbOptional)
     * @see Builder#setId(String)
     */
    public PbOptional<String> getId()
    {

        return id;

    }

    /**
     * Returns the store representation of this instance.
     *
     * @return the store.
     */
    public PbStore store()
    {
        // Absent fields write no key at all, so restore() on the result leaves them absent again
        // and the round trip keeps equality.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if ( displayName.isPresent() )
        {
            storeBuilder.setValue( Values.DISPLAY_NAME.getAddress(), displayName.get() );
        }
        if ( id.isPresent() )
        {
            storeBuilder.setValue( Values.ID.getAddress(), id.get().toString() );
        }
        return storeBuilder.build();

    }

    /**
     * Returns a new instance of a builder based on this instance.
     * 
     * @return a new instance of a builder.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf( this );
    }

    /**
     * Lazily cached hash; zero means "not yet computed", so a field combination whose hash really
     * is 0 is recomputed on every call.
     */
    private int hash;

    @Override
    public int hashCode()
    {

        // Reading the field once into a local keeps the check and the return consistent if another
        // thread stores the hash between them; the race is harmless because every thread computes
        // the same value.
        int result = hash;
        if ( result == 0 )
        {
            final int prime = 31;
            result = 1;
            result = prime * result + displayName.hashCode();
            result = prime * result + id.hashCode();
            hash = result;
        }

        return result;

    }

    @Override
    public boolean equals( final Object obj )
    {

        // Compare references.
        if ( this == obj )
        {
            return true;
        }
        // Check object type.
        if ( !(obj instanceof AnfeIpcxInNwInterface) )
        {
            return false;
        }

        final AnfeIpcxInNwInterface other = (AnfeIpcxInNwInterface) obj;

        // Compare hash codes (faster compare only when both have a valid hash
        // code).
        if ( hash != 0 && other.hash != 0 && hash != other.hash )
        {
            return false;
        }

        // Compare fields.
        if ( !displayName.equals( other.displayName ) )
        {
            return false;
        }
        if ( !id.equals( other.id ) )
        {
            return false;
        }

        return true;

    }

    @Override
    public String toString()
    {
        // Uses the store form, so two instances with the same present fields print alike.
        return store().toString();
    }

    /**
     * Builds instances of the containing class.
     */
    public static final class Builder
    {
        /**
         * Returns a new empty builder.
         * 
         * @return a new empty builder.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Returns a new builder filled with values from the given source.
         * 
         * @param source the object to copy values from.
         * @return a new builder filled with values from the given source.
         */
        public static Builder copyOf( final AnfeIpcxInNwInterface source )
        {
            return new Builder( source );
        }

        /**
         * Returns a new builder filled from store.
         * 
         * @param store the store.
         * @return a new builder.
         */
        public static Builder restore( final PbStore store )
        {

            PbArguments.checkNotNull( store, "store" );

            final Builder builder = newInstance();

            // The key names come from Values; renaming one breaks reading of stores written with
            // the old name.
            final PbOptional<String> displayName = store.getValue( Values.DISPLAY_NAME.getAddress() );
            if ( displayName.isPresent() )
            {
                builder.setDisplayName( displayName );
            }

            final PbOptional<String> id = store.getValue( Values.ID.getAddress() );
            if ( id.isPresent() )
            {
                builder.setId( id );
            }
            return builder;

        }

        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<String> id = PbOptional.empty();

        private Builder()
        {

        }

        /**
         * Copying the optionals shares them with the source; setters replace these fields, so the
         * source stays unchanged.
         */
        private Builder( final AnfeIpcxInNwInterface source )
        {

            PbArguments.checkNotNull( source, "source" );

            displayName = source.displayName;
            id = source.id;

        }

        /**
         * Returns the display name.
         *
         * @return the display name which could be absent.
         * @see #setDisplayName(PbOptional)
         * @see #setDisplayName(String)
         */
        public PbOptional<String> getDisplayName()
        {

            return displayName;

        }

        /**
         * Sets the display name.
         *
         * @param displayName the display name which could be absent.
         * @return a reference to this object.
         * @see #getDisplayName()
         * @see #setDisplayName(String)
         */
        public Builder setDisplayName( final PbOptional<String> displayName )
        {

            // Absence must be given as an empty optional; null is rejected here.
            PbArguments.checkNotNull( displayName, "displayName" );

            this.displayName = displayName;
            return this;

        }

        /**
         * Sets the display name.
         * 
         * @param displayName the display name.
         * @return a reference to this object.
         */
        public Builder setDisplayName( final String displayName )
        {
            return setDisplayName( PbOptional.of( displayName ) );
        }

        /**
         * Returns the identifier.
         *
         * @return the identifier which could be absent.
         * @see #setId(PbOptional)
         * @see #setId(String)
         */
        public PbOptional<String> getId()
        {

            return id;

        }

        /**
         * Sets the identifier.
         *
         * @param id the identifier which could be absent.
         * @return a reference to this object.
         * @see #getId()
         * @see #setId(String)
         */
        public Builder setId( final PbOptional<String> id )
        {

            PbArguments.checkNotNull( id, "id" );

            this.id = id;
            return this;

        }

        /**
         * Sets the identifier.
         * 
         * @param id the identifier.
         * @return a reference to this object.
         */
        public Builder setId( final String id )
        {
            return setId( PbOptional.of( id ) );
        }

        /**
         * Returns a new instance of the containing class.
         *
         * @return a new instance of the containing class.
         */
        public AnfeIpcxInNwInterface build()
        {
            return new AnfeIpcxInNwInterface( this );
        }

        /**
         * Returns the store representation of this builder (there is no
         * guarantee that adding more values to this builder does not affect the
         * resulting store).
         * 
         * @return the store.
         */
        public PbStore store()
        {
            // Builds a fresh instance on each call, so the result reflects the builder only at the
            // moment of the call.
            return build().store();
        }

        @Override
        public int hashCode()
        {
            // Hashing and equality go through build(), so two builders are equal exactly when the
            // instances they would build are equal; a builder used as a map key must not change
            // afterwards.
            return build().hashCode();
        }

        @Override
        public boolean equals( final Object obj )
        {

            // Compare references.
            if ( this == obj )
            {
                return true;
            }
            // Check object type.
            if ( !(obj instanceof Builder) )
            {
                return false;
            }

            final Builder other = (Builder) obj;

            // Compare all fields.
            return build().equals( other.build() );

        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }

    /**
     * The strings here are the persisted key names in the store.
     */
    private static enum Values implements PbStoreField
    {

        DISPLAY_NAME( "displayName" ),
        ID( "id" );

        private final PbStoreAddress address;

        private Values( final String address )
        {

            PbArguments.checkNotNull( address, "address" );

            this.address = PbStoreAddress.newInstance( address );

        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

}
