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
 * List of {@link AnfeIpcxInNwInterface}.
 */
public final class AnfeIpcxInNwInterfaceList extends
    PbBaseArrayList<AnfeIpcxInNwInterface, AnfeIpcxInNwInterfaceList.Builder, AnfeIpcxInNwInterfaceList>
    implements PbToStoreConvertible
{

    /**
     * Returns the empty instance.
     * 
     * @return the empty instance.
     */
    public static AnfeIpcxInNwInterfaceList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Shared empty list returned by of() and copyOf() whenever no elements are given.
     */
    private static final AnfeIpcxInNwInterfaceList EMPTY_INSTANCE =
        new AnfeIpcxInNwInterfaceList( ImmutableList.of() );

    /**
     * Returns a new list of the given elements.
     * 
     * @param elements the elements.
     * @return a new list.
     */
    public static AnfeIpcxInNwInterfaceList of( final AnfeIpcxInNwInterface... elements )
    {

        PbArguments.checkNotNull( elements, "elements" );

        // Empty input returns the shared empty instance instead of allocating a new list.
        if ( elements.length == 0L )
        {
            return getEmptyInstance();
        }

        // ImmutableList.copyOf takes a snapshot, so later changes to the array do not reach this
        // list; a null element is rejected by ImmutableList.
        return new AnfeIpcxInNwInterfaceList( ImmutableList.copyOf( elements ) );

    }

    /**
     * Returns a new list built from the values of the given collection.
     * 
     * @param collection the collection.
     * @return a new list.
     */
    public static AnfeIpcxInNwInterfaceList copyOf( final Collection<AnfeIpcxInNwInterface> collection )
    {

        PbArguments.checkNotNull( collection, "collection" );

        if ( collection.isEmpty() )
        {
            return getEmptyInstance();
        }

        // Snapshot of the collection; null elements are rejected by ImmutableList.
        return new AnfeIpcxInNwInterfaceList( ImmutableList.copyOf( collection ) );

    }

    /**
     * Returns a new instance from given store.
     * 
     * @param store the store.
     * @return a new instance.
     */
    public static AnfeIpcxInNwInterfaceList restore( final PbStore store )
    {
        return Builder.restore( store ).build();
    }

    private AnfeIpcxInNwInterfaceList( final ImmutableList<AnfeIpcxInNwInterface> list )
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
        // Elements are written as an array store in list order, which restore() reads back in the
        // same order.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for ( final AnfeIpcxInNwInterface element : list )
        {
            // The options argument is not passed on here; elements always use their own store()
            // without options.
            storeBuilder.appendStore( element.store() );
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxInNwInterface[] toArray()
    {
        // The array is sized exactly to the list, so toArray fills it instead of allocating a
        // second one.
        return list.toArray( new AnfeIpcxInNwInterface[this.size()] );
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
    protected AnfeIpcxInNwInterfaceList copyOfImpl( final List<AnfeIpcxInNwInterface> list )
    {
        // Unlike copyOf(Collection), this never returns the shared empty instance, even for an
        // empty list.
        return new AnfeIpcxInNwInterfaceList( ImmutableList.copyOf( list ) );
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
    protected AnfeIpcxInNwInterfaceList.Builder copyToBuilderImpl( final ImmutableList<AnfeIpcxInNwInterface> list )
    {
        return new AnfeIpcxInNwInterfaceList.Builder( list );
    }

    /**
     * Builds instances of the containing class.
     */
    public static final class Builder
        extends PbBaseArrayList.Builder<AnfeIpcxInNwInterface, AnfeIpcxInNwInterfaceList, AnfeIpcxInNwInterfaceList.Builder>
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
        public static Builder copyOf( final Collection<AnfeIpcxInNwInterface> collection )
        {
            return new Builder( collection );
        }

        /**
         * Returns a new builder built from the values of the given list.
         * 
         * @param list the list.
         * @return a new builder.
         */
        public static Builder copyOf( final AnfeIpcxInNwInterfaceList list )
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

            // Pre-sizes the builder to the number of entries in the store, e.g. 3 sub-stores give
            // capacity 3.
            final Builder builder = newInstance( store.length() );

            for ( final PbStore subStore : store.stores() )
            {
                // Each sub-store is restored independently; an entry with no keys becomes an
                // interface with both fields absent.
                builder.add( AnfeIpcxInNwInterface.restore( subStore ) );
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

        private Builder( final Collection<AnfeIpcxInNwInterface> collection )
        {
            super( collection );
        }

        private Builder( final AnfeIpcxInNwInterfaceList list )
        {
            super( list );
        }

        /**
         * Returns a new array backed by this builder.
         * 
         * @return a new array.
         */
        @Override
        public AnfeIpcxInNwInterface[] toArray()
        {
            return list.toArray( new AnfeIpcxInNwInterface[this.size()] );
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
            // Builds a snapshot list first, so the store reflects the builder only at call time.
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
        protected Builder copyOfImpl( final List<AnfeIpcxInNwInterface> list )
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
        protected AnfeIpcxInNwInterfaceList copyToListImpl( final ArrayList<AnfeIpcxInNwInterface> list )
        {
            // Routes through copyOf, so an empty builder produces the shared empty instance.
            return AnfeIpcxInNwInterfaceList.copyOf( list );
        }

    }

}
