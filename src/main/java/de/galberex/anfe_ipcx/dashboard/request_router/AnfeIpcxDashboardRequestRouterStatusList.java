/*
 * Immutable, ordered list of request router statuses, backed by a Guava ImmutableList held in the
 * PbBaseArrayList base class. The factory methods copy their input and return one shared empty
 * instance when the input is empty. The nested Builder collects elements and turns them back into
 * a list through copyToListImpl. store() writes an array store with one sub-store per element in
 * list order. Builder.restore reads such an array back, restoring each element through the status
 * type's restore and dropping any element whose restore throws.
 */
package de.galberex.anfe_ipcx.dashboard.request_router;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxDashboardRequestRouterStatusList
        extends PbBaseArrayList<AnfeIpcxDashboardRequestRouterStatus, AnfeIpcxDashboardRequestRouterStatusList.Builder, AnfeIpcxDashboardRequestRouterStatusList>
        implements PbToStoreConvertible
{
    /**
     * Shared empty list; of() and copyOf() return this same object whenever their input is empty.
     */
    private static final AnfeIpcxDashboardRequestRouterStatusList EMPTY_INSTANCE = new AnfeIpcxDashboardRequestRouterStatusList(ImmutableList.of());

    public static AnfeIpcxDashboardRequestRouterStatusList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxDashboardRequestRouterStatusList of(final AnfeIpcxDashboardRequestRouterStatus... elements)
    {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0)
        {
            return getEmptyInstance();
        }

        // ImmutableList.copyOf copies the array, so later changes to the caller's array do not
        // reach the list; a null element makes it throw.
        return new AnfeIpcxDashboardRequestRouterStatusList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxDashboardRequestRouterStatusList copyOf(final Collection<AnfeIpcxDashboardRequestRouterStatus> collectionToCopy)
    {
        PbArguments.checkNotNull(collectionToCopy, "collection");

        if (collectionToCopy.isEmpty())
        {
            return getEmptyInstance();
        }

        return new AnfeIpcxDashboardRequestRouterStatusList(ImmutableList.copyOf(collectionToCopy));
    }

    public static AnfeIpcxDashboardRequestRouterStatusList restore(final PbStore storeToRestoreFrom)
    {
        return Builder.restore(storeToRestoreFrom).build();
    }

    private AnfeIpcxDashboardRequestRouterStatusList(final ImmutableList<AnfeIpcxDashboardRequestRouterStatus> list)
    {
        super(list);
    }

    @Override
    public PbStore store(final PbStoreOptions options)
    {
        // Array store whose entries follow list order, which is the order restore iterates them
        // back in.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (final AnfeIpcxDashboardRequestRouterStatus element : list)
        {
            storeBuilder.appendStore(element.store(options));
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxDashboardRequestRouterStatus[] toArray()
    {
        // The target array is sized to the list, so toArray fills it rather than allocating
        // another.
        return list.toArray(new AnfeIpcxDashboardRequestRouterStatus[size()]);
    }

    @Override
    public String toString()
    {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Hook for the base class. Unlike copyOf, it always creates a new list, even for empty input.
     */
    @Override
    protected AnfeIpcxDashboardRequestRouterStatusList copyOfImpl(final List<AnfeIpcxDashboardRequestRouterStatus> list)
    {
        return new AnfeIpcxDashboardRequestRouterStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxDashboardRequestRouterStatus> list)
    {
        return new Builder(list);
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<AnfeIpcxDashboardRequestRouterStatus, AnfeIpcxDashboardRequestRouterStatusList, Builder>
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<AnfeIpcxDashboardRequestRouterStatus> objectToCopy)
        {
            return new Builder(objectToCopy);
        }

        public static Builder copyOf(final AnfeIpcxDashboardRequestRouterStatusList objectToCopy)
        {
            return new Builder(objectToCopy);
        }

        public static Builder restore(final PbStore storeToRestoreFrom)
        {
            PbArguments.checkNotNull(storeToRestoreFrom, "store");

            // Capacity is preset to the store's length. The restored list can be shorter, because
            // elements that fail to restore are skipped.
            final Builder builder = newInstance(storeToRestoreFrom.length());

            for (final PbStore storeElement : storeToRestoreFrom.stores())
            {
                // Any exception from one element's restore drops only that element. For example, a
                // three-entry array whose second entry fails yields a two-element list holding the
                // first and third, in order.
                try
                {
                    builder.add(AnfeIpcxDashboardRequestRouterStatus.restore(storeElement));
                }
                catch (final Exception e)
                {
                    // elements that cannot be restored are skipped
                }
            }

            return builder;
        }

        private Builder()
        {
        }

        private Builder(final int initialCapacity)
        {
            super(initialCapacity);
        }

        private Builder(final Collection<AnfeIpcxDashboardRequestRouterStatus> objectToCopy)
        {
            super(objectToCopy);
        }

        private Builder(final AnfeIpcxDashboardRequestRouterStatusList objectToCopy)
        {
            super(objectToCopy);
        }

        @Override
        public AnfeIpcxDashboardRequestRouterStatus[] toArray()
        {
            return list.toArray(new AnfeIpcxDashboardRequestRouterStatus[size()]);
        }

        public PbStore store(PbStoreOptions options)
        {
            final AnfeIpcxDashboardRequestRouterStatusList list = build();
            return list.store(options);
        }

        /**
         * Resolves to the Collection overload of copyOf, giving a new builder that holds a copy of
         * the given elements.
         */
        @Override
        protected Builder copyOfImpl(final List<AnfeIpcxDashboardRequestRouterStatus> list)
        {
            return Builder.copyOf(list);
        }

        @Override
        protected AnfeIpcxDashboardRequestRouterStatusList copyToListImpl(final ArrayList<AnfeIpcxDashboardRequestRouterStatus> list)
        {
            // Goes through copyOf, so building from an empty builder yields the shared empty
            // instance.
            return AnfeIpcxDashboardRequestRouterStatusList.copyOf(list);
        }

    }

}
