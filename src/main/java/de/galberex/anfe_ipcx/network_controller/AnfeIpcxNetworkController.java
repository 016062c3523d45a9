package de.galberex.anfe_ipcx.network_controller;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Configuration of a network controller.
 * <P>
 * A network controller is used to manage network traffic on a physical network
 * interface (e.g., Ethernet adapter).
 */
public class AnfeIpcxNetworkController implements PbToStoreConvertible
{

    /**
     * Returns the default instance.
     * 
     * @return the default instance.
     */
    public static AnfeIpcxNetworkController getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built from an empty builder: all four fields are absent; the instance is immutable and
     * shared.
     */
    private static final AnfeIpcxNetworkController DEFAULT_INSTANCE =
        new AnfeIpcxNetworkController( Builder.newInstance() );

    /**
     * Returns a new instance from given store.
     * 
     * @param store the store.
     * @return a new instance.
     */
    public static AnfeIpcxNetworkController restore( final PbStore store )
    {

        return Builder.restore( store ).build();

    }

    private final PbOptional<CsObjectRecordName> id;
    private final PbOptional<String> comment;
    private final PbOptional<String> networkInterface;
    private final PbOptional<AnfeIpcxNetworkFilter> networkFilter;

    /**
     * Fields are taken from the builder by reference; later setter calls on the builder do not
     * affect this instance.
     */
    private AnfeIpcxNetworkController( final Builder builder )
    {

        PbArguments.checkNotNull( builder, "builder" );

        id = builder.id;
        comment = builder.comment;
        networkInterface = builder.networkInterface;
        networkFilter = builder.networkFilter;

    }

    /**
     * Returns the store representation of this instance.
     *
     * @param options the store options.
     * @return the store.
     */
    public PbStore store( final PbStoreOptions options )
    {
        // Only present fields are written, so restore() of the result yields absent fields again.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if ( id.isPresent() )
        {
            // The id is stored as the string form of its CsObjectRecordName; restore() parses it
            // back with CsObjectRecordName.fromString.
            storeBuilder.setValue( Values.ID.getAddress(), id.get().toString() );
        }
        if ( comment.isPresent() )
        {
            // The comment is written under the key "displayName" (see Values.COMMENT), not
            // "comment"; stores from other code must use that key.
            storeBuilder.setValue( Values.COMMENT.getAddress(), comment.get() );
        }
        if ( networkInterface.isPresent() )
        {
            storeBuilder.setValue( Values.INTERFC.getAddress(),
                networkInterface.get() );
        }
        if ( networkFilter.isPresent() )
        {
            // The filter is nested as a sub-store rather than a plain value, and is read back with
            // getStore.
            storeBuilder.setStore( Stores.NETWORK_FILTER.getAddress(),
                networkFilter.get().store() );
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
     * Lazily cached hash; zero means "not yet computed", so a combination hashing to 0 is
     * recomputed on every call.
     */
    private int hash;

    @Override
    public int hashCode()
    {

        // The local copy keeps the zero test and the return value consistent under concurrent
        // writes of the cache.
        int result = hash;
        if ( result == 0 )
        {
            final int prime = 31;
            result = 1;
            result = prime * result + id.hashCode();
            result = prime * result + comment.hashCode();
            result = prime * result + networkInterface.hashCode();
            result = prime * result + networkFilter.hashCode();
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
        if ( !( obj instanceof AnfeIpcxNetworkController ) )
        {
            return false;
        }

        final AnfeIpcxNetworkController other = (AnfeIpcxNetworkController) obj;

        // Compare hash codes (faster compare only when both have a valid hash
        // code).
        if ( hash != 0 && other.hash != 0 && hash != other.hash )
        {
            return false;
        }

        // Compare fields.
        if ( !id.equals( other.id ) )
        {
            return false;
        }
        if ( !comment.equals( other.comment ) )
        {
            return false;
        }
        if ( !networkInterface.equals( other.networkInterface ) )
        {
            return false;
        }
        if ( !networkFilter.equals( other.networkFilter ) )
        {
            return false;
        }

        return true;

    }

    @Override
    public String toString()
    {
        // The text form is the store form under the to-string options.
        return store( PbStoreOptions.TO_STRING_INSTANCE ).toString();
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
        public static Builder copyOf( final AnfeIpcxNetworkController source )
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

            // The raw string is passed to fromString as an optional; an absent key, and possibly
            // an unparsable value, leaves the id unset.
            final PbOptional<CsObjectRecordName> id =
                CsObjectRecordName.fromString(
                    store.getValue( Values.ID.getAddress() ) );
            if ( id.isPresent() )
            {
                builder.setId( id );
            }

            // Read from the "displayName" key, matching store().
            final PbOptional<String> comment =
                store.getValue( Values.COMMENT.getAddress() );
            if ( comment.isPresent() )
            {
                builder.setComment( comment );
            }

            final PbOptional<String> networkInterface =
                store.getValue( Values.INTERFC.getAddress() );
            if ( networkInterface.isPresent() )
            {
                builder.setNetworkInterface( networkInterface );
            }

            // Read as a nested store; a missing sub-store leaves the filter absent, and a present
            // one is restored fully here.
            final PbOptional<PbStore> networkFilter =
                store.getStore( Stores.NETWORK_FILTER.getAddress() );
            if ( networkFilter.isPresent() )
            {
                builder.setNetworkFilter(
                    AnfeIpcxNetworkFilter.restore( networkFilter.get() ) );
            }

            return builder;

        }

        private PbOptional<CsObjectRecordName> id = PbOptional.empty();
        private PbOptional<String> comment = PbOptional.empty();
        private PbOptional<String> networkInterface = PbOptional.empty();
        private PbOptional<AnfeIpcxNetworkFilter> networkFilter =
            PbOptional.empty();

        private Builder()
        {

        }

        /**
         * Shares the source's optionals; setters only replace the builder's own fields, so the
         * source stays unchanged.
         */
        private Builder( final AnfeIpcxNetworkController source )
        {

            PbArguments.checkNotNull( source, "source" );

            id = source.id;
            comment = source.comment;
            networkInterface = source.networkInterface;
            networkFilter = source.networkFilter;

        }

        /**
         * Returns the unique identifier.
         * 
         * @return the unique identifier.
         * @see #setId(CsObjectRecordName)
         * @see #setId(PbOptional)
         */
        public PbOptional<CsObjectRecordName> getId()
        {

            return id;

        }

        /**
         * Sets the unique identifier.
         * 
         * @param id the unique identifier.
         * @return a reference to this object.
         * @see #setId(CsObjectRecordName)
         * @see #getId()
         */
        public Builder setId( final PbOptional<CsObjectRecordName> id )
        {

            // Null is rejected; use an empty optional to clear the id.
            PbArguments.checkNotNull( id, "id" );

            this.id = id;
            return this;

        }

        /**
         * Sets the unique identifier.
         * 
         * @param id the unique identifier.
         * @return a reference to this object.
         */
        public Builder setId( final CsObjectRecordName id )
        {
            return setId( PbOptional.of( id ) );
        }

        /**
         * Returns the comment.
         * 
         * @return the comment which could be absent.
         * @see #setComment(PbOptional)
         * @see #setComment(String)
         */
        public PbOptional<String> getComment()
        {

            return comment;

        }

        /**
         * Sets the comment.
         *
         * @param comment the comment which could be absent.
         * @return a reference to this object.
         * @see #getComment()
         * @see #setComment(String)
         */
        public Builder setComment( final PbOptional<String> comment )
        {

            PbArguments.checkNotNull( comment, "comment" );

            this.comment = comment;
            return this;

        }

        /**
         * Sets the comment.
         * 
         * @param comment the comment.
         * @return a reference to this object.
         */
        public Builder setComment( final String comment )
        {
            return setComment( PbOptional.of( comment ) );
        }

        /**
         * Returns the network interface for which this controller is used.
         * <P>
         * This is the unique identifier of an object representing a physical
         * network interface.
         * 
         * @return the network interface.
         * @see #setNetworkInterface(PbOptional)
         * @see #setNetworkInterface(String)
         */
        public PbOptional<String> getNetworkInterface()
        {

            return networkInterface;

        }

        /**
         * Sets the network interface for which this controller is used.
         * <P>
         * This is the unique identifier of an object representing a physical
         * network interface.
         *
         * @param networkInterface the network interface which could be absent.
         * @return a reference to this object.
         * @see #getNetworkInterface()
         * @see #setNetworkInterface(String)
         */
        public Builder setNetworkInterface(
            final PbOptional<String> networkInterface )
        {

            PbArguments.checkNotNull( networkInterface, "networkInterface" );

            this.networkInterface = networkInterface;
            return this;

        }

        /**
         * Sets the network interface for which this controller is used.
         * <P>
         * This is the unique identifier of an object representing a physical
         * network interface.
         *
         * @param networkInterface the network interface.
         * @return a reference to this object.
         */
        public Builder setNetworkInterface( final String networkInterface )
        {
            // PbOptional.of is used, so passing null here is not a way to clear the field; use the
            // optional overload with an empty value.
            return setNetworkInterface( PbOptional.of( networkInterface ) );
        }

        /**
         * Returns the network filter to be used by the network controller.
         *
         * @return the network filter which could be absent.
         * @see #setNetworkFilter(PbOptional)
         * @see #setNetworkFilter(AnfeIpcxNetworkFilter)
         */
        public PbOptional<AnfeIpcxNetworkFilter> getNetworkFilter()
        {

            return networkFilter;

        }

        /**
         * Sets the network filter to be used by the network controller.
         *
         * @param networkFilter the network filter which could be absent.
         * @return a reference to this object.
         * @see #getNetworkFilter()
         * @see #setNetworkFilter(AnfeIpcxNetworkFilter)
         */
        public Builder setNetworkFilter(
            final PbOptional<AnfeIpcxNetworkFilter> networkFilter )
        {

            PbArguments.checkNotNull( networkFilter, "networkFilter" );

            this.networkFilter = networkFilter;
            return this;

        }

        /**
         * Sets the network filter to be used by the network controller.
         *
         * @param networkFilter the network filter.
         * @return a reference to this object.
         */
        public Builder setNetworkFilter(
            final AnfeIpcxNetworkFilter networkFilter )
        {
            return setNetworkFilter( PbOptional.of( networkFilter ) );
        }

        /**
         * Returns a new instance of the containing class.
         *
         * @return a new instance of the containing class.
         */
        public AnfeIpcxNetworkController build()
        {
            return new AnfeIpcxNetworkController( this );
        }

        /**
         * Returns the store representation of this builder (there is no
         * guarantee that adding more values to this builder does not affect the
         * resulting store).
         * 
         * @param options the store options.
         * @return the store.
         */
        public PbStore store( final PbStoreOptions options )
        {
            // Snapshot via build(); later builder changes do not alter a store already returned.
            return build().store( options );
        }

        @Override
        public int hashCode()
        {
            // Equality and hashing follow the instance the builder would build; do not mutate a
            // builder while it is held as a map key.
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
            if ( !( obj instanceof Builder ) )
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
     * These strings are the persisted key names; the Java constant names need not match them, e.g.
     * COMMENT maps to "displayName".
     */
    private static enum Values implements PbStoreField
    {

        INTERFC( "interface" ),
        ID( "id" ),
        COMMENT( "displayName" );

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

    /**
     * Keys of nested sub-stores, kept apart from the plain string values.
     */
    private static enum Stores implements PbStoreField
    {

        NETWORK_FILTER( "networkFilter" );

        private final PbStoreAddress address;

        private Stores( final String address )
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
