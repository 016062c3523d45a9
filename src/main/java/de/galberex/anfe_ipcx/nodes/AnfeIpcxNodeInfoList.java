/*
 * Holds an immutable, ordered list of AnfeIpcxNodeInfo values and converts it to and from a
 * PbStore. The static factories wrap a Guava ImmutableList copy and return one shared empty
 * instance for empty input. Restoring runs through Builder.restore, which rebuilds one element per
 * sub-store, and then build(). store() goes the other way by appending each element's own store.
 * The generic PbBaseArrayList base is connected to this list and its Builder through the
 * copyOfImpl, copyToBuilderImpl and copyToListImpl overrides.
 */
package de.galberex.anfe_ipcx.nodes;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxNodeInfoList
    extends PbBaseArrayList<AnfeIpcxNodeInfo, AnfeIpcxNodeInfoList.Builder, AnfeIpcxNodeInfoList>
    implements PbToStoreConvertible
{
    /**
     * getEmptyInstance, of and copyOf all return this object for empty input, so empty lists from
     * those factories are the same instance.
     */
    private static final AnfeIpcxNodeInfoList EMPTY_INSTANCE = new AnfeIpcxNodeInfoList(ImmutableList.of());

    public static AnfeIpcxNodeInfoList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxNodeInfoList of(final AnfeIpcxNodeInfo... elements)
    {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0)
        {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf copies the array, so later writes to the caller's array do not
        // reach the list, and it throws NullPointerException on a null element.
        return new AnfeIpcxNodeInfoList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxNodeInfoList copyOf(final Collection<AnfeIpcxNodeInfo> collection)
    {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }
        return new AnfeIpcxNodeInfoList(ImmutableList.copyOf(collection));
    }

    /**
     * A PbRestorationException from any element propagates out, so no partial list is returned.
     */
    public static AnfeIpcxNodeInfoList restore(final PbStore store) throws PbRestorationException
    {
        return Builder.restore(store).build();
    }

    private AnfeIpcxNodeInfoList(final ImmutableList<AnfeIpcxNodeInfo> list)
    {
        super(list);
    }

    @Override
    public PbStore store(final PbStoreOptions options)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Elements are appended in list order, which is the order Builder.restore reads them back.
        for (final AnfeIpcxNodeInfo element : list)
        {
            storeBuilder.appendStore(element.store(options));
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxNodeInfo[] toArray()
    {
        // The array is presized to size(), so toArray fills and returns it instead of allocating
        // another.
        return list.toArray(new AnfeIpcxNodeInfo[size()]);
    }

    @Override
    public String toString()
    {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxNodeInfoList copyOfImpl(final List<AnfeIpcxNodeInfo> list)
    {
        // Unlike copyOf, this does not substitute the shared empty instance; an empty input gives
        // a new empty list.
        return new AnfeIpcxNodeInfoList(ImmutableList.copyOf(list));
    }

    @Override
    protected AnfeIpcxNodeInfoList.Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxNodeInfo> list)
    {
        return new AnfeIpcxNodeInfoList.Builder(list);
    }

    public static final class Builder
        extends PbBaseArrayList.Builder<AnfeIpcxNodeInfo, AnfeIpcxNodeInfoList, AnfeIpcxNodeInfoList.Builder>
    {
        public static AnfeIpcxNodeInfoList.Builder newInstance()
        {
            return new AnfeIpcxNodeInfoList.Builder();
        }

        public static AnfeIpcxNodeInfoList.Builder newInstance(final int initialCapacity)
        {
            return new AnfeIpcxNodeInfoList.Builder(initialCapacity);
        }

        public static AnfeIpcxNodeInfoList.Builder copyOf(final Collection<AnfeIpcxNodeInfo> collection)
        {
            return new AnfeIpcxNodeInfoList.Builder(collection);
        }

        public static AnfeIpcxNodeInfoList.Builder copyOf(final AnfeIpcxNodeInfoList source)
        {
            return new AnfeIpcxNodeInfoList.Builder(source);
        }

        public static AnfeIpcxNodeInfoList.Builder restore(final PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            // The builder is presized with store.length(), and each sub-store is restored and
            // added in iteration order; the first failing element ends the loop with its
            // exception.
            final AnfeIpcxNodeInfoList.Builder builder = newInstance(store.length());
            for (final PbStore subStore : store.stores())
            {
                builder.add(AnfeIpcxNodeInfo.restore(subStore));
            }
            return builder;
        }

        private Builder()
        {
            super();
        }

        private Builder(final int initialCapacity)
        {
            super(initialCapacity);
        }

        private Builder(final Collection<AnfeIpcxNodeInfo> collection)
        {
            super(collection);
        }

        private Builder(final AnfeIpcxNodeInfoList source)
        {
            super(source);
        }

        @Override
        public AnfeIpcxNodeInfo[] toArray()
        {
            return list.toArray(new AnfeIpcxNodeInfo[size()]);
        }

        public PbStore store(final PbStoreOptions options)
        {
            // Each call builds a new list and then stores it.
            return build().store(options);
        }

        @Override
        protected AnfeIpcxNodeInfoList.Builder copyOfImpl(final List<AnfeIpcxNodeInfo> list)
        {
            // Inside Builder this resolves to Builder.copyOf(Collection), so it returns a new
            // builder over the list, not a finished list.
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxNodeInfoList copyToListImpl(final ArrayList<AnfeIpcxNodeInfo> list)
        {
            // This goes through the outer copyOf, so an empty builder yields the shared empty
            // instance.
            return AnfeIpcxNodeInfoList.copyOf(list);
        }

    }
}
