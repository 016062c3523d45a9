/*
 * Wraps an ImmutableList of connectors as a list type that converts to and from a PbStore, with a
 * nested Builder for assembling one. store appends each connector's own store in list order.
 * Builder.restore walks the sub-stores of a given store and adds one restored connector per
 * sub-store. Empty input to of and copyOf returns one shared empty instance. The overridden
 * copyOfImpl, copyToBuilderImpl and copyToListImpl hooks produce lists and builders of this
 * concrete type for the PbBaseArrayList base classes.
 */
package de.galberex.anfe_ipcx.webserver_connectors;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxWebApplicationServerConnectorList extends
                                         PbBaseArrayList<AnfeIpcxWebApplicationServerConnector, AnfeIpcxWebApplicationServerConnectorList.Builder, AnfeIpcxWebApplicationServerConnectorList>
                                         implements PbToStoreConvertible
{
    /**
     * Shared empty list returned for every empty input to of, copyOf and copyToListImpl.
     */
    private static final AnfeIpcxWebApplicationServerConnectorList EMPTY_INSTANCE = new AnfeIpcxWebApplicationServerConnectorList(ImmutableList.<AnfeIpcxWebApplicationServerConnector>of());

    public static AnfeIpcxWebApplicationServerConnectorList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxWebApplicationServerConnectorList of(final AnfeIpcxWebApplicationServerConnector... elements)
    {
        // Nonempty input is copied into an ImmutableList, so later changes to the array do not
        // reach the list; a null element makes ImmutableList.copyOf throw NullPointerException.
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0)
        {
            return getEmptyInstance();
        }

        return new AnfeIpcxWebApplicationServerConnectorList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxWebApplicationServerConnectorList copyOf(final Collection<AnfeIpcxWebApplicationServerConnector> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }

        return new AnfeIpcxWebApplicationServerConnectorList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxWebApplicationServerConnectorList restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    private AnfeIpcxWebApplicationServerConnectorList(final ImmutableList<AnfeIpcxWebApplicationServerConnector> list)
    {
        super(list);
    }

    @Override
    public PbStore store(final PbStoreOptions options)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Unlike the connector's own store, this passes the options on to each element.
        for (final AnfeIpcxWebApplicationServerConnector element : list)
        {
            storeBuilder.appendStore(element.store(options));
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxWebApplicationServerConnector[] toArray()
    {
        // The array is sized to the list, so it is filled exactly and returned with the element
        // type rather than as Object[].
        return list.toArray(new AnfeIpcxWebApplicationServerConnector[size()]);
    }

    @Override
    public String toString()
    {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxWebApplicationServerConnectorList copyOfImpl(final List<AnfeIpcxWebApplicationServerConnector> list)
    {
        // Always makes an immutable copy, even for an empty list, instead of reusing the shared
        // empty instance.
        return new AnfeIpcxWebApplicationServerConnectorList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxWebApplicationServerConnector> list)
    {
        return new Builder(list);
    }


    public static final class Builder extends
        PbBaseArrayList.Builder<AnfeIpcxWebApplicationServerConnector, AnfeIpcxWebApplicationServerConnectorList, Builder>
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<AnfeIpcxWebApplicationServerConnector> collection)
        {
            return new Builder(collection);
        }

        public static Builder copyOf(final AnfeIpcxWebApplicationServerConnectorList source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Presized with store.length(); each sub-store becomes one connector through
            // AnfeIpcxWebApplicationServerConnector.restore.
            final Builder builder = newInstance(store.length());
            for (final PbStore subStore : store.stores())
            {
                builder.add(AnfeIpcxWebApplicationServerConnector.restore(subStore));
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

        private Builder(final Collection<AnfeIpcxWebApplicationServerConnector> collection)
        {
            super(collection);
        }

        private Builder(final AnfeIpcxWebApplicationServerConnectorList source)
        {
            super(source);
        }

        @Override
        public AnfeIpcxWebApplicationServerConnector[] toArray()
        {
            return list.toArray(new AnfeIpcxWebApplicationServerConnector[size()]);
        }

        public PbStore store(final PbStoreOptions options)
        {
            return build().store(options);
        }

        @Override
        protected Builder copyOfImpl(final List<AnfeIpcxWebApplicationServerConnector> list)
        {
            // A List argument resolves to the Collection overload of copyOf, giving a builder over
            // a copy of the list.
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxWebApplicationServerConnectorList copyToListImpl(final ArrayList<AnfeIpcxWebApplicationServerConnector> list)
        {
            // Goes through copyOf, so an empty builder yields the shared empty instance.
            return AnfeIpcxWebApplicationServerConnectorList.copyOf(list);
        }
    }
}
