/*
 * Keeps an immutable, ordered list of AnfeIpcxSipNodeRoute values that can be saved to and rebuilt
 * from a PbStore. The factories copy their input into a Guava ImmutableList and return one shared
 * empty instance when the input is empty. Restoring goes from the store into the nested Builder,
 * with one route per sub-store, and then build(). Storing walks the list and appends each route's
 * store to an array-form store builder. The PbBaseArrayList base is connected to this class and
 * its Builder through the copyOfImpl, copyToBuilderImpl and copyToListImpl overrides.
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

public final class AnfeIpcxSipNodeRouteList
    extends PbBaseArrayList<AnfeIpcxSipNodeRoute, AnfeIpcxSipNodeRouteList.Builder, AnfeIpcxSipNodeRouteList>
    implements PbToStoreConvertible
{
    /**
     * This is the single shared empty list: getEmptyInstance, of and copyOf return it for every
     * empty input.
     */
    private static final AnfeIpcxSipNodeRouteList EMPTY_INSTANCE = new AnfeIpcxSipNodeRouteList(ImmutableList.of());

    public static AnfeIpcxSipNodeRouteList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxSipNodeRouteList of(final AnfeIpcxSipNodeRoute... elements)
    {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0)
        {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf takes a snapshot of the varargs array and rejects null elements
        // with NullPointerException.
        return new AnfeIpcxSipNodeRouteList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxSipNodeRouteList copyOf(final Collection<AnfeIpcxSipNodeRoute> collection)
    {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }
        // Copying here means that later changes to the source collection do not affect this list.
        return new AnfeIpcxSipNodeRouteList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxSipNodeRouteList restore(final PbStore store) throws PbRestorationException
    {
        // Any route that fails to restore throws PbRestorationException, and no list is built.
        return Builder.restore(store).build();
    }

    private AnfeIpcxSipNodeRouteList(final ImmutableList<AnfeIpcxSipNodeRoute> list)
    {
        super(list);
    }

    @Override
    public PbStore store(final PbStoreOptions options)
    {
        // This starts from an array-form store builder, and routes are appended in list order so
        // that restore reads them back in the same order.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final AnfeIpcxSipNodeRoute element : list)
        {
            storeBuilder.appendStore(element.store(options));
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxSipNodeRoute[] toArray()
    {
        // Presizing to size() lets toArray fill and return this array directly.
        return list.toArray(new AnfeIpcxSipNodeRoute[size()]);
    }

    @Override
    public String toString()
    {
        // The text is the store form rendered with the string options, so it shows each route's
        // store in order.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxSipNodeRouteList copyOfImpl(final List<AnfeIpcxSipNodeRoute> list)
    {
        // No empty-instance shortcut here, so an empty input produces a new empty list rather than
        // the shared one.
        return new AnfeIpcxSipNodeRouteList(ImmutableList.copyOf(list));
    }

    @Override
    protected AnfeIpcxSipNodeRouteList.Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxSipNodeRoute> list)
    {
        return new AnfeIpcxSipNodeRouteList.Builder(list);
    }

    public static final class Builder
        extends PbBaseArrayList.Builder<AnfeIpcxSipNodeRoute, AnfeIpcxSipNodeRouteList, AnfeIpcxSipNodeRouteList.Builder>
    {
        public static AnfeIpcxSipNodeRouteList.Builder newInstance()
        {
            return new AnfeIpcxSipNodeRouteList.Builder();
        }

        public static AnfeIpcxSipNodeRouteList.Builder newInstance(final int initialCapacity)
        {
            return new AnfeIpcxSipNodeRouteList.Builder(initialCapacity);
        }

        public static AnfeIpcxSipNodeRouteList.Builder copyOf(final Collection<AnfeIpcxSipNodeRoute> collection)
        {
            return new AnfeIpcxSipNodeRouteList.Builder(collection);
        }

        public static AnfeIpcxSipNodeRouteList.Builder copyOf(final AnfeIpcxSipNodeRouteList source)
        {
            return new AnfeIpcxSipNodeRouteList.Builder(source);
        }

        public static AnfeIpcxSipNodeRouteList.Builder restore(final PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            // The builder's capacity comes from store.length(); sub-stores are restored one by one
            // in iteration order, and the first PbRestorationException stops the loop and
            // propagates.
            final AnfeIpcxSipNodeRouteList.Builder builder = newInstance(store.length());
            for (final PbStore subStore : store.stores())
            {
                builder.add(AnfeIpcxSipNodeRoute.restore(subStore));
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

        private Builder(final Collection<AnfeIpcxSipNodeRoute> collection)
        {
            super(collection);
        }

        private Builder(final AnfeIpcxSipNodeRouteList source)
        {
            super(source);
        }

        @Override
        public AnfeIpcxSipNodeRoute[] toArray()
        {
            return list.toArray(new AnfeIpcxSipNodeRoute[size()]);
        }

        public PbStore store(final PbStoreOptions options)
        {
            // This builds a new immutable list on every call before storing it.
            return build().store(options);
        }

        @Override
        protected AnfeIpcxSipNodeRouteList.Builder copyOfImpl(final List<AnfeIpcxSipNodeRoute> list)
        {
            // Inside Builder this call resolves to Builder.copyOf(Collection), so the result is a
            // new builder over a copy of the list.
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxSipNodeRouteList copyToListImpl(final ArrayList<AnfeIpcxSipNodeRoute> list)
        {
            // This delegates to the outer copyOf, so an empty builder yields the shared empty
            // instance.
            return AnfeIpcxSipNodeRouteList.copyOf(list);
        }

    }
}
