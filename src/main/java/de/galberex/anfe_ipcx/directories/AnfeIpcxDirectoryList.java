/*
 * Holds a read-only list of directories in an ImmutableList and converts it to and from an
 * array-shaped PbStore whose elements are the directories' own nested stores. The of and copyOf
 * factories return the shared empty instance for empty input and copy any other input into a new
 * ImmutableList. restore goes through the Builder, which restores each nested store in order. The
 * protected hooks let the base class create lists and builders of this concrete type.
 */
package de.galberex.anfe_ipcx.directories;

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

public final class AnfeIpcxDirectoryList
        extends PbBaseArrayList<AnfeIpcxDirectory, AnfeIpcxDirectoryList.Builder, AnfeIpcxDirectoryList>
        implements PbToStoreConvertible
{
    private static final AnfeIpcxDirectoryList EMPTY_INSTANCE = new AnfeIpcxDirectoryList(ImmutableList.of());

    public static AnfeIpcxDirectoryList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * A null array is rejected. A zero-length array returns the shared empty instance, and any
     * other array is copied, where Guava's ImmutableList.copyOf throws on a null element.
     */
    public static AnfeIpcxDirectoryList of(AnfeIpcxDirectory ... elements)
    {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0)
        {
            return getEmptyInstance();
        }

        return new AnfeIpcxDirectoryList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxDirectoryList copyOf(Collection<AnfeIpcxDirectory> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }

        return new AnfeIpcxDirectoryList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxDirectoryList restore(PbStore store)
            throws PbRestorationException
    {
        return AnfeIpcxDirectoryList.Builder.restore(store).build();
    }

    private AnfeIpcxDirectoryList(ImmutableList<AnfeIpcxDirectory> list)
    {
        super(list);
    }

    @Override
    public PbStore store(PbStoreOptions options)
    {
        // Elements are appended in list order, so Builder.restore rebuilds them in the same order.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (final AnfeIpcxDirectory element : list)
        {
            storeBuilder.appendStore(element.store(options));
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxDirectory[] toArray()
    {
        // Passing an array of exactly size() lets toArray fill it directly, so the result is typed
        // as AnfeIpcxDirectory[].
        return list.toArray(new AnfeIpcxDirectory[size()]);
    }

    @Override
    public String toString()
    {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxDirectoryList copyOfImpl(List<AnfeIpcxDirectory> list)
    {
        // Always creates a new instance, even for an empty list, unlike the static copyOf, which
        // returns the shared empty one.
        return new AnfeIpcxDirectoryList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxDirectory> list)
    {
        return new Builder(list);
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<AnfeIpcxDirectory, AnfeIpcxDirectoryList, AnfeIpcxDirectoryList.Builder>
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxDirectory> collection)
        {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxDirectoryList source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            // Presizes to the number of stored elements. If any element fails to restore, the
            // exception ends the loop and no partial builder is returned.
            final Builder builder = newInstance(store.length());

            for (final PbStore subStore : store.stores())
            {
                builder.add(AnfeIpcxDirectory.restore(subStore));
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

        private Builder(Collection<AnfeIpcxDirectory> collection)
        {
            super(collection);
        }

        private Builder(AnfeIpcxDirectoryList source)
        {
            super(source);
        }

        @Override
        public AnfeIpcxDirectory[] toArray()
        {
            return list.toArray(new AnfeIpcxDirectory[size()]);
        }

        public PbStore store(PbStoreOptions options)
        {
            return build().store(options);
        }

        @Override
        protected Builder copyOfImpl(java.util.List<AnfeIpcxDirectory> list)
        {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxDirectoryList copyToListImpl(ArrayList<AnfeIpcxDirectory> list)
        {
            // Goes through the static copyOf, so building from an empty builder yields the shared
            // empty instance.
            return AnfeIpcxDirectoryList.copyOf(list);
        }
    }
}
