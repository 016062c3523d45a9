/*
 * Wraps an immutable list of RESTRTStatus values and converts it to and from a PbStore in which
 * each element occupies its own sub-store. store places the element at position i under
 * PbStoreAddress.fromIndex(i, size), and Builder.restore walks the sub-stores, restoring each with
 * RESTRTStatus.restore and appending them in the order store.stores() returns them. General list
 * behaviour comes from PbBaseArrayList, while the copyOfImpl, copyToBuilderImpl and copyToListImpl
 * hooks supply this concrete type.
 */
package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RESTRTStatusList extends
        PbBaseArrayList<RESTRTStatus, RESTRTStatusList.Builder, RESTRTStatusList>
{
    private static final RESTRTStatusList EMPTY_INSTANCE = new RESTRTStatusList(ImmutableList.of());

    public static RESTRTStatusList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty collection returns the shared empty instance instead of a new list; the builder's
     * copyToListImpl also routes through here, so its empty results share that instance too.
     */
    public static RESTRTStatusList copyOf(final Collection<RESTRTStatus> collection)
    {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }

        return new RESTRTStatusList(ImmutableList.copyOf(collection));
    }

    public static RESTRTStatusList restore(final PbStore store)
    {
        return RESTRTStatusList.Builder.restore(store).build();
    }

    private RESTRTStatusList(final ImmutableList<RESTRTStatus> list)
    {
        super(list);
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final RESTRTStatus next : this.list)
        {
            // The index is post-incremented, so the first element gets 0 and the last gets size
            // minus 1; the list size is passed along with each index.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), next.store());
        }
        return storeBuilder.build();
    }

    @Override
    public RESTRTStatus[] toArray()
    {
        // Sizing the array to size() lets the list fill it directly and return it.
        return this.list.toArray(new RESTRTStatus[this.size()]);
    }

    @Override
    public String toString()
    {
        return this.store().toString();
    }

    @Override
    protected RESTRTStatusList copyOfImpl(final List<RESTRTStatus> list)
    {
        return new RESTRTStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected RESTRTStatusList.Builder copyToBuilderImpl(final ImmutableList<RESTRTStatus> list)
    {
        return new RESTRTStatusList.Builder(list);
    }

    public static final class Builder extends
            PbBaseArrayList.Builder<RESTRTStatus, RESTRTStatusList, RESTRTStatusList.Builder>
    {

        public static RESTRTStatusList.Builder newInstance()
        {
            return new RESTRTStatusList.Builder();
        }

        public static RESTRTStatusList.Builder newInstance(final int initialCapacity)
        {
            return new RESTRTStatusList.Builder(initialCapacity);
        }

        public static RESTRTStatusList.Builder copyOf(final Collection<RESTRTStatus> collection)
        {
            return new RESTRTStatusList.Builder(collection);
        }

        public static RESTRTStatusList.Builder copyOf(final RESTRTStatusList source)
        {
            return new RESTRTStatusList.Builder(source);
        }

        public static RESTRTStatusList.Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Presizes the builder to the number of sub-stores, then restores each one; a
            // sub-store lacking some keys yields an element with that status's defaults.
            final RESTRTStatusList.Builder builder = newInstance(store.stores().size());
            for (final PbStore next : store.stores())
            {
                builder.add(RESTRTStatus.restore(next));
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

        private Builder(final Collection<RESTRTStatus> collection)
        {
            super(collection);
        }

        private Builder(final RESTRTStatusList source)
        {
            super(source);
        }

        @Override
        public RESTRTStatus[] toArray()
        {
            return this.list.toArray(new RESTRTStatus[this.size()]);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        protected RESTRTStatusList.Builder copyOfImpl(final List<RESTRTStatus> list)
        {
            return RESTRTStatusList.Builder.copyOf(list);
        }

        @Override
        protected RESTRTStatusList copyToListImpl(final ArrayList<RESTRTStatus> list)
        {
            return RESTRTStatusList.copyOf(list);
        }
    }
}
