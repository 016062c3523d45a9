/*
 * An immutable list of CsConfigurationUpdater built on PbBaseArrayList over a Guava ImmutableList,
 * with a mutable Builder counterpart. The overridden hooks copyOfImpl, copyToBuilderImpl and
 * copyToListImpl let the base classes create these concrete types when converting between list and
 * builder. copyToListImpl goes through copyOf, so building from an empty builder yields the shared
 * empty instance. toArray is overridden in both types to return a typed CsConfigurationUpdater
 * array instead of an Object array.
 */
package de.galberex.xzwo_system;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CsConfigurationUpdaterList
        extends
        PbBaseArrayList<CsConfigurationUpdater, CsConfigurationUpdaterList.Builder, CsConfigurationUpdaterList>
{
    public static CsConfigurationUpdaterList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }
    
    public static CsConfigurationUpdaterList copyOf(Collection<CsConfigurationUpdater> collection)
    {
        PbArguments.checkNotNull(collection, "collection");
        // An empty collection returns the shared empty instance instead of allocating a new list.
        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }
        // Guava's ImmutableList.copyOf rejects null elements with a NullPointerException, so a
        // list never holds a null updater.
        return new CsConfigurationUpdaterList(ImmutableList.copyOf(collection));
    }
    
    /**
     * Declared after the methods that read it but still initialized during class loading, before
     * any of those static methods can run.
     */
    private static final CsConfigurationUpdaterList EMPTY_INSTANCE = new CsConfigurationUpdaterList(
            ImmutableList.<CsConfigurationUpdater>of());
    
    private CsConfigurationUpdaterList(ImmutableList<CsConfigurationUpdater> list)
    {
        super(list);
    }
    
    @Override
    public CsConfigurationUpdater[] toArray()
    {
        // The array is sized to the list, so toArray fills it exactly and returns that same array.
        return list.toArray(new CsConfigurationUpdater[size()]);
    }
    
    @Override
    public String toString()
    {
        return list.toString();
    }
    
    @Override
    protected CsConfigurationUpdaterList copyOfImpl(List<CsConfigurationUpdater> list)
    {
        // Unlike copyOf, this hook allocates a new list even for an empty input rather than
        // returning the shared empty instance.
        return new CsConfigurationUpdaterList(ImmutableList.copyOf(list));
    }
    
    @Override
    protected Builder copyToBuilderImpl(ImmutableList<CsConfigurationUpdater> list)
    {
        // ImmutableList is a Collection, so this picks the Builder(Collection) constructor, not
        // the one taking a CsConfigurationUpdaterList.
        return new CsConfigurationUpdaterList.Builder(list);
    }
    
    public static final class Builder
            extends
            PbBaseArrayList.Builder<CsConfigurationUpdater, CsConfigurationUpdaterList, CsConfigurationUpdaterList.Builder>
    {
        public static Builder newInstance()
        {
            return new Builder();
        }
        
        public static Builder newInstance(int initialCapacity)
        {
            return new Builder(initialCapacity);
        }
        
        public static Builder copyOf(Collection<CsConfigurationUpdater> collection)
        {
            return new CsConfigurationUpdaterList.Builder(collection);
        }
        
        public static Builder copyOf(CsConfigurationUpdaterList baseList)
        {
            return new CsConfigurationUpdaterList.Builder(baseList);
        }
        
        private Builder()
        {
            super();
        }
        
        private Builder(int initialCapacity)
        {
            super(initialCapacity);
        }
        
        private Builder(Collection<CsConfigurationUpdater> collection)
        {
            super(collection);
        }
        
        private Builder(CsConfigurationUpdaterList baseList)
        {
            super(baseList);
        }
        
        @Override
        public CsConfigurationUpdater[] toArray()
        {
            return list.toArray(new CsConfigurationUpdater[size()]);
        }
        
        @Override
        protected Builder copyOfImpl(List<CsConfigurationUpdater> list)
        {
            return copyOf(list);
        }
        
        @Override
        protected CsConfigurationUpdaterList copyToListImpl(
                ArrayList<CsConfigurationUpdater> list)
        {
            // Routed through the public copyOf, so the null-element check and the empty-instance
            // sharing apply when a builder is built.
            return CsConfigurationUpdaterList.copyOf(list);
        }
    }
}
