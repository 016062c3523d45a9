/*
 * Holds an immutable, ordered list of rewrite segments and converts it to and from an array-shaped
 * PbStore in which each entry is one segment's own store. Instances come from of, copyOf, restore
 * or a Builder. of and copyOf return the one shared empty instance for empty input. restore goes
 * through Builder.restore, which restores each sub-store in turn. store() appends each element's
 * store in list order, so element order is kept in both directions.
 */
package de.galberex.anfe_ipcx.routing_domain;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The backing list is the inherited `list` field, filled once through the private constructor from
 * an ImmutableList. Content therefore cannot change after construction, and changes are made by
 * copying into a Builder.
 */
public final class AnfeIpcxTelrtRewriteSegmentList
    extends PbBaseArrayList<AnfeIpcxTelrtRewriteSegment, AnfeIpcxTelrtRewriteSegmentList.Builder,
        AnfeIpcxTelrtRewriteSegmentList>
{
    //
    // Constants
    private static final AnfeIpcxTelrtRewriteSegmentList EMPTY_INSTANCE =
        new AnfeIpcxTelrtRewriteSegmentList(ImmutableList.<AnfeIpcxTelrtRewriteSegment>of());

    //
    // Static Methods
    public static AnfeIpcxTelrtRewriteSegmentList
    getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxTelrtRewriteSegmentList
    of(AnfeIpcxTelrtRewriteSegment... elements)
    {
        PbArguments.checkNotNull(elements, "elements");
        
        // With no arguments, as in of(), this returns the shared empty instance instead of
        // allocating. ImmutableList.copyOf copies the array, so later writes to the caller's array
        // don't reach the list, and it rejects null elements.
        if (elements.length == 0)
            return getEmptyInstance();
        else
            return new AnfeIpcxTelrtRewriteSegmentList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxTelrtRewriteSegmentList
    copyOf(Collection<AnfeIpcxTelrtRewriteSegment> collection)
    {
        PbArguments.checkNotNull(collection, "collection");
        
        // An empty collection gives the same shared instance as of(). A non-empty one is copied,
        // so later changes to the caller's collection are not seen here.
        if (collection.isEmpty())
            return getEmptyInstance();
        else
            return new AnfeIpcxTelrtRewriteSegmentList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxTelrtRewriteSegmentList
    restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    //
    // Constructor
    private
    AnfeIpcxTelrtRewriteSegmentList(ImmutableList<AnfeIpcxTelrtRewriteSegment> list)
    {
        super(list);
    }

    //
    // Methods
    public PbStore
    store()
    {
        // Entries are appended in list order, so store entry i holds element i. Builder.restore
        // reads them back through stores() in that same order.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        
        for (final AnfeIpcxTelrtRewriteSegment element : list)
            storeBuilder.appendStore(element.store());
        
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxTelrtRewriteSegment[]
    toArray()
    {
        // The target array is presized to size(), so toArray fills it directly and returns a typed
        // segment array rather than Object[].
        return list.toArray(new AnfeIpcxTelrtRewriteSegment[size()]);
    }

    @Override
    public String
    toString()
    {
        // The text is the serialized store form, so each call builds a full store of every
        // element.
        return store().toString();
    }

    //
    // PbBaseArrayList Methods
    @Override
    protected AnfeIpcxTelrtRewriteSegmentList
    copyOfImpl(List<AnfeIpcxTelrtRewriteSegment> list)
    {
        // Unlike the static copyOf, this always creates a new instance, even for an empty list.
        return new AnfeIpcxTelrtRewriteSegmentList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder
    copyToBuilderImpl(ImmutableList<AnfeIpcxTelrtRewriteSegment> list)
    {
        return new Builder(list);
    }

    //
    // Nested Classes
    public final static class Builder
        extends PbBaseArrayList.Builder<AnfeIpcxTelrtRewriteSegment, AnfeIpcxTelrtRewriteSegmentList,
            AnfeIpcxTelrtRewriteSegmentList.Builder>
    {
        //
        // Static Methods
        public static AnfeIpcxTelrtRewriteSegmentList.Builder
        newInstance()
        {
            return new Builder();
        }

        public static AnfeIpcxTelrtRewriteSegmentList.Builder
        newInstance(int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static AnfeIpcxTelrtRewriteSegmentList.Builder
        copyOf(Collection<AnfeIpcxTelrtRewriteSegment> collection)
        {
            return new Builder(collection);
        }

        public static AnfeIpcxTelrtRewriteSegmentList.Builder
        copyOf(AnfeIpcxTelrtRewriteSegmentList source)
        {
            return new Builder(source);
        }

        public static AnfeIpcxTelrtRewriteSegmentList.Builder
        restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            
            // The capacity is presized to store.length(), the number of entries, so adding one
            // segment per sub-store does not grow the list.
            final Builder builder = newInstance(store.length());
            
            // Each sub-store is restored through AnfeIpcxTelrtRewriteSegment.restore. If one
            // fails, the exception leaves this method and no builder is returned.
            for (final PbStore subStore : store.stores())
                builder.add(AnfeIpcxTelrtRewriteSegment.restore(subStore));
            
            return builder;
        }

        //
        // Constructor
        private
        Builder()
        {
            super();
        }

        private
        Builder(int initialCapacity)
        {
            super(initialCapacity);
        }

        private
        Builder(Collection<AnfeIpcxTelrtRewriteSegment> collection)
        {
            super(collection);
        }

        private
        Builder(AnfeIpcxTelrtRewriteSegmentList source)
        {
            super(source);
        }

        //
        // Methods
        @Override
        public AnfeIpcxTelrtRewriteSegment[]
        toArray()
        {
            return list.toArray(new AnfeIpcxTelrtRewriteSegment[size()]);
        }

        public PbStore
        store()
        {
            // A list is built first and then stored, so the output matches what build().store()
            // gives for the current contents.
            return build().store();
        }

        //
        // PbBaseArrayList Methods
        @Override
        protected AnfeIpcxTelrtRewriteSegmentList.Builder
        copyOfImpl(List<AnfeIpcxTelrtRewriteSegment> list)
        {
            // The List argument resolves to the copyOf(Collection) overload and gives a new
            // builder over a copy of the elements.
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxTelrtRewriteSegmentList
        copyToListImpl(ArrayList<AnfeIpcxTelrtRewriteSegment> list)
        {
            // This goes through the static copyOf, so a builder holding no elements yields the
            // shared empty instance.
            return AnfeIpcxTelrtRewriteSegmentList.copyOf(list);
        }
    }
}
