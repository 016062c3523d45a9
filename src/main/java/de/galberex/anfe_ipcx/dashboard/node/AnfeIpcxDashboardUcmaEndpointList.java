/*
 * Holds an immutable, ordered list of AnfeIpcxDashboardUcmaEndpoint values and provides a mutable
 * Builder for it. Both the list and the Builder can convert to and from a PbStore array. The
 * static factories hand back one shared empty list whenever they get no elements. store writes
 * each element's own store as one array entry, in list order. Builder.restore reads those entries
 * back and leaves out any entry whose restore throws. Every path that creates a list from a
 * Builder passes through copyOf, including the copyToListImpl override.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxDashboardUcmaEndpointList
    extends
        PbBaseArrayList<AnfeIpcxDashboardUcmaEndpoint, AnfeIpcxDashboardUcmaEndpointList.Builder, AnfeIpcxDashboardUcmaEndpointList>
    implements
        PbToStoreConvertible
{
    /**
     * Shared empty list, created once in the static block. getEmptyInstance, of() with no
     * arguments and copyOf() with an empty collection all return this same object.
     */
    private final static AnfeIpcxDashboardUcmaEndpointList EMPTY_INSTANCE;
    
    static
    {
        EMPTY_INSTANCE = new AnfeIpcxDashboardUcmaEndpointList(ImmutableList.<AnfeIpcxDashboardUcmaEndpoint> of());
    }
    
    
    
    public static AnfeIpcxDashboardUcmaEndpointList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }
    
    /**
     * A null array fails checkNotNull. A zero-length array returns the shared empty list. Any
     * other array is copied into an ImmutableList, so later writes to the array do not change the
     * list, and a null element makes Guava throw.
     */
    public static AnfeIpcxDashboardUcmaEndpointList of(AnfeIpcxDashboardUcmaEndpoint... elements)
    {
        PbArguments.checkNotNull(elements, "elements");
        
        if (elements.length == 0)
        {
            return getEmptyInstance();
        }
        else
        {
            return new AnfeIpcxDashboardUcmaEndpointList(ImmutableList.copyOf(elements));
        }
    }
    
    public static AnfeIpcxDashboardUcmaEndpointList copyOf(Collection<AnfeIpcxDashboardUcmaEndpoint> collection)
    {
        PbArguments.checkNotNull(collection, "collection");
        
        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }
        else
        {
            return new AnfeIpcxDashboardUcmaEndpointList(ImmutableList.copyOf(collection));
        }
    }
    
    /**
     * Goes through Builder.restore, so an entry whose restore throws is also left out of the
     * restored list.
     */
    public static AnfeIpcxDashboardUcmaEndpointList restore(PbStore store)
    {
        return Builder.restore(store).build();
    }
    
    
    
    private AnfeIpcxDashboardUcmaEndpointList(ImmutableList<AnfeIpcxDashboardUcmaEndpoint> list)
    {
        super(list);
    }
    
    
    
    /**
     * Passes the same options to every element. An empty list gives an array store with no
     * entries.
     */
    public PbStore store(PbStoreOptions options)
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        
        for (final AnfeIpcxDashboardUcmaEndpoint element : this.list)
        {
            storeBuilder.appendStore(element.store(options));
        }
        
        return storeBuilder.build();
    }
    
    
    
    @Override
    public AnfeIpcxDashboardUcmaEndpoint[] toArray()
    {
        // The target array is sized exactly to size(), so the list fills it and returns it as the
        // result.
        return list.toArray(new AnfeIpcxDashboardUcmaEndpoint[this.size()]);
    }
    
    @Override
    public String toString()
    {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
    
    
    
    /**
     * Unlike of and copyOf, this always creates a new list, even when the given list is empty.
     */
    @Override
    protected AnfeIpcxDashboardUcmaEndpointList copyOfImpl(List<AnfeIpcxDashboardUcmaEndpoint> list)
    {
        return new AnfeIpcxDashboardUcmaEndpointList(ImmutableList.copyOf(list));
    }
    
    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxDashboardUcmaEndpoint> list)
    {
        return new Builder(list);
    }
    
    
    
    public final static class Builder
        extends
            PbBaseArrayList.Builder<AnfeIpcxDashboardUcmaEndpoint, AnfeIpcxDashboardUcmaEndpointList, Builder>
    {
        public static Builder newInstance()
        {
            return new Builder();
        }
        
        public static Builder newInstance(int initialCapacity)
        {
            return new Builder(initialCapacity);
        }
        
        public static Builder copyOf(Collection<AnfeIpcxDashboardUcmaEndpoint> collection)
        {
            return new Builder(collection);
        }
        
        public static Builder copyOf(AnfeIpcxDashboardUcmaEndpointList source)
        {
            return new Builder(source);
        }
        
        /**
         * The builder starts with capacity store.length(). Each sub-store is restored on its own,
         * and a throwing one is skipped. For example, with three sub-stores where the second
         * fails, the builder holds the first and third elements in that order.
         */
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance(store.length());
            
            for (final PbStore subStore : store.stores())
            {
                try
                {
                    builder.add(AnfeIpcxDashboardUcmaEndpoint.restore(subStore));
                }
                catch(Exception ex) {}
            }
            
            return builder;
        }
        
        
        
        private Builder()
        {
            super();
        }
        
        private Builder(int initialCapacity)
        {
            super(initialCapacity);
        }
        
        private Builder(Collection<AnfeIpcxDashboardUcmaEndpoint> collection)
        {
            super(collection);
        }
        
        private Builder(AnfeIpcxDashboardUcmaEndpointList source)
        {
            super(source);
        }
        
        
        
        @Override
        public AnfeIpcxDashboardUcmaEndpoint[] toArray()
        {
            return list.toArray(new AnfeIpcxDashboardUcmaEndpoint[this.size()]);
        }
        
        /**
         * Builds a complete list first, so the output matches what the built list would write.
         */
        public PbStore store(PbStoreOptions options)
        {
            return this.build().store(options);
        }
        
        
        
        @Override
        protected Builder copyOfImpl(List<AnfeIpcxDashboardUcmaEndpoint> list)
        {
            return copyOf(list);
        }
        
        /**
         * Goes through copyOf, so an empty builder produces the shared empty list rather than a
         * new object.
         */
        @Override
        protected AnfeIpcxDashboardUcmaEndpointList copyToListImpl(ArrayList<AnfeIpcxDashboardUcmaEndpoint> list)
        {
            return AnfeIpcxDashboardUcmaEndpointList.copyOf(list);
        }
    }
}
