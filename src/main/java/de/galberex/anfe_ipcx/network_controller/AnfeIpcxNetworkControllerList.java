package de.galberex.anfe_ipcx.network_controller;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List of {@link AnfeIpcxNetworkController}.
 */
public final class AnfeIpcxNetworkControllerList extends
    PbBaseArrayList<AnfeIpcxNetworkController, AnfeIpcxNetworkControllerList.Builder, AnfeIpcxNetworkControllerList>
    implements PbToStoreConvertible
{

    /**
     * Returns the empty instance.
     * 
     * @return the empty instance.
     */
    public static AnfeIpcxNetworkControllerList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Shared empty list returned by of() and copyOf() for empty input.
     */
    private static final AnfeIpcxNetworkControllerList EMPTY_INSTANCE =
        new AnfeIpcxNetworkControllerList( ImmutableList.of() );

    /**
     * Returns a new list of the given elements.
     * 
     * @param elements the elements.
     * @return a new list.
     */
    public static AnfeIpcxNetworkControllerList of(
        final AnfeIpcxNetworkController... elements )
    {

        PbArguments.checkNotNull( elements, "elements" );

        // Zero elements return the shared empty instance.
        if ( elements.length == 0L )
        {
            return getEmptyInstance();
        }

        // Snapshot of the array; ImmutableList rejects null elements.
        return new AnfeIpcxNetworkControllerList(
            ImmutableList.copyOf( elements ) );

    }

    /**
     * Returns a new list built from the values of the given collection.
     * 
     * @param collection the collection.
     * @return a new list.
     */
    public static AnfeIpcxNetworkControllerList copyOf(
        final Collection<AnfeIpcxNetworkController> collection )
    {

        PbArguments.checkNotNull( collection, "collection" );

        if ( collection.isEmpty() )
        {
            return getEmptyInstance();
        }

        // Snapshot of the collection; null elements are rejected.
        return new AnfeIpcxNetworkControllerList(
            ImmutableList.copyOf( collection ) );

    }

    /**
     * Returns a new instance from given store.
     * 
     * @param store the store.
     * @return a new instance.
     */
    public static AnfeIpcxNetworkControllerList restore( final PbStore store )
    {
        return Builder.restore( store ).build();
    }

    private AnfeIpcxNetworkControllerList(
        final ImmutableList<AnfeIpcxNetworkController> list )
    {
        super( list );
    }

    /**
     * Returns the store representation of this instance.
     * 
     * @param options the store options.
     * @return the store.
     */
    public PbStore store( final PbStoreOptions options )
    {
        // Each controller becomes one array entry in list order, with the caller's options passed
        // down.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for ( final AnfeIpcxNetworkController element : list )
        {
            storeBuilder.appendStore( element.store( options ) );
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxNetworkController[] toArray()
    {
        // An exactly sized array lets toArray fill it in place.
        return list.toArray( new AnfeIpcxNetworkController[this.size()] );
    }

    @Override
    public String toString()
    {
        return store( PbStoreOptions.TO_STRING_INSTANCE ).toString();
    }

    /**
     * Returns a new list built from the values of the given collection.
     * <P>
     * This method is called from the super-class for creating a new instance
     * after a standard list-method was called.
     * 
     * @param list the collection.
     * @return a new list.
     */
    @Override
    protected AnfeIpcxNetworkControllerList copyOfImpl(
        final List<AnfeIpcxNetworkController> list )
    {
        // Always allocates a new list, even for empty input, unlike copyOf(Collection).
        return new AnfeIpcxNetworkControllerList( ImmutableList.copyOf( list ) );
    }

    /**
     * Creates a builder based on this list.
     * <P>
     * This method is called from the super-class for creating a new instance
     * after a standard list-method was called.
     * 
     * @param list the list.
     * @return a builder.
     */
    @Override
    protected AnfeIpcxNetworkControllerList.Builder copyToBuilderImpl(
        final ImmutableList<AnfeIpcxNetworkController> list )
    {
        return new AnfeIpcxNetworkControllerList.Builder( list );
    }

    /**
     * Builds instances of the containing class.
     */
    public static final class Builder
        extends
        PbBaseArrayList.Builder<AnfeIpcxNetworkController, AnfeIpcxNetworkControllerList, AnfeIpcxNetworkControllerList.Builder>
    {

        /**
         * Returns a new empty builder.
         * 
         * @return a new builder.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Returns a new builder of given initial capacity.
         * 
         * @param initialCapacity the initial capacity.
         * @return a new builder.
         */
        public static Builder newInstance( final int initialCapacity )
        {
            return new Builder( initialCapacity );
        }

        /**
         * Returns a new builder built from the values of the given collection.
         * 
         * @param collection the collection.
         * @return a new builder.
         */
        public static Builder copyOf(
            final Collection<AnfeIpcxNetworkController> collection )
        {
            return new Builder( collection );
        }

        /**
         * Returns a new builder built from the values of the given list.
         * 
         * @param list the list.
         * @return a new builder.
         */
        public static Builder copyOf( final AnfeIpcxNetworkControllerList list )
        {
            return new Builder( list );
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

            // Capacity is taken from the store's entry count, e.g. 2 controllers give capacity 2.
            final Builder builder = newInstance( store.length() );

            for ( final PbStore subStore : store.stores() )
            {
                // Entries are restored in store order, so the list order matches what store()
                // wrote.
                builder.add( AnfeIpcxNetworkController.restore( subStore ) );
            }

            return builder;

        }

        private Builder()
        {

        }

        private Builder( final int initialCapacity )
        {
            super( initialCapacity );
        }

        private Builder( final Collection<AnfeIpcxNetworkController> collection )
        {
            super( collection );
        }

        private Builder( final AnfeIpcxNetworkControllerList list )
        {
            super( list );
        }

        /**
         * Returns a new array backed by this builder.
         * 
         * @return a new array.
         */
        @Override
        public AnfeIpcxNetworkController[] toArray()
        {
            return list.toArray( new AnfeIpcxNetworkController[this.size()] );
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
            // Builds a snapshot first; later additions to this builder do not change a returned
            // store.
            return build().store( options );
        }

        /**
         * Returns a new builder built from the values of the given collection.
         * <P>
         * This method is called from the super-class for creating a new
         * instance.
         * 
         * @param list the collection.
         * @return a new builder.
         */
        @Override
        protected Builder copyOfImpl( final List<AnfeIpcxNetworkController> list )
        {
            return copyOf( list );
        }

        /**
         * Creates a list based on this builder.
         * <P>
         * This method is called from the super-class for creating a new
         * instance.
         * 
         * @param list the list.
         * @return a list.
         */
        @Override
        protected AnfeIpcxNetworkControllerList copyToListImpl(
            final ArrayList<AnfeIpcxNetworkController> list )
        {
            // Via copyOf, so an empty builder produces the shared empty instance.
            return AnfeIpcxNetworkControllerList.copyOf( list );
        }

    }

}
