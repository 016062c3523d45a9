/*
 * Holds an immutable, ordered list of XmlNsNamespaceMapping records backed by a Guava
 * ImmutableList, with a nested mutable Builder for assembling one. Lists are written to a PbStore
 * by storing each record's own store under an indexed address. They are read back by
 * Builder.restore, which turns each child store into a record in the order store.stores() yields
 * them and then builds the list. Empty input from copyOf, and builds that go through it, share one
 * empty instance.
 */
package de.galberex.xzwo.xml.ns;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class XmlNsNamespaceMappingList
    extends PbBaseArrayList<XmlNsNamespaceMapping, XmlNsNamespaceMappingList.Builder,
        XmlNsNamespaceMappingList>
{
    /**
     * Shared result for empty input, so empty lists built through copyOf are not reallocated.
     */
    private static final XmlNsNamespaceMappingList EMPTY_INSTANCE =
        new XmlNsNamespaceMappingList(ImmutableList.of());


    public static XmlNsNamespaceMappingList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }


    public static XmlNsNamespaceMappingList copyOf(
        final Collection<XmlNsNamespaceMapping> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        // An empty collection returns the shared instance. Otherwise the elements are copied, so
        // later changes to the caller's collection do not reach this list; ImmutableList.copyOf
        // throws on null elements.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new XmlNsNamespaceMappingList(ImmutableList.copyOf(collection));
    }


    public static XmlNsNamespaceMappingList restore(final PbStore store)
    {
        // Restores through the Builder, so the restore logic lives in one place.
        return Builder.restore(store).build();
    }


    private XmlNsNamespaceMappingList(final ImmutableList<XmlNsNamespaceMapping> list)
    {
        super(list);
    }


    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;

        for (final XmlNsNamespaceMapping record : this.list) {
            // Each record's address is built from its position and the list size; three records
            // get indexes 0, 1 and 2 with size 3. The post-increment passes the current index
            // before advancing it.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), record.store());
        }

        return storeBuilder.build();
    }


    @Override
    public XmlNsNamespaceMapping[] toArray()
    {
        return this.list.toArray(new XmlNsNamespaceMapping[this.size()]);
    }


    @Override
    public String toString()
    {
        // Builds the whole store on every call, so the cost grows with list size.
        return this.store().toString();
    }


    @Override
    protected XmlNsNamespaceMappingList copyOfImpl(final List<XmlNsNamespaceMapping> list)
    {
        return new XmlNsNamespaceMappingList(ImmutableList.copyOf(list));
    }


    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<XmlNsNamespaceMapping> list)
    {
        return new Builder(list);
    }


    public static final class Builder
        extends PbBaseArrayList.Builder<XmlNsNamespaceMapping,
        XmlNsNamespaceMappingList, Builder>
    {
        /* Static Constructors */

        public static Builder newInstance()
        {
            return new Builder();
        }


        public static Builder newInstance(final int initialCapacity)
        {
            return new Builder(initialCapacity);
        }


        public static Builder copyOf(final Collection<XmlNsNamespaceMapping> collection)
        {
            return new Builder(collection);
        }


        public static Builder copyOf(final XmlNsNamespaceMappingList list)
        {
            return new Builder(list);
        }


        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            // The builder is presized to the child-store count, and records are added in the order
            // store.stores() returns them.
            final Builder builder = newInstance(store.stores().size());

            for (final PbStore recordStore : store.stores()) {
                builder.add(XmlNsNamespaceMapping.restore(recordStore));
            }

            return builder;
        }


        /* Constructors */

        private Builder()
        {
            super();
        }


        private Builder(final int initialCapacity)
        {
            super(initialCapacity);
        }


        private Builder(final Collection<XmlNsNamespaceMapping> collection)
        {
            super(collection);
        }


        private Builder(final XmlNsNamespaceMappingList list)
        {
            super(list);
        }

        @Override
        public XmlNsNamespaceMapping[] toArray()
        {
            return this.list.toArray(new XmlNsNamespaceMapping[this.size()]);
        }


        public PbStore store()
        {
            // Builds an immutable snapshot first, so the store reflects the builder's contents at
            // this call only.
            return this.build().store();
        }


        @Override
        protected Builder copyOfImpl(final List<XmlNsNamespaceMapping> list)
        {
            return Builder.copyOf(list);
        }


        @Override
        protected XmlNsNamespaceMappingList copyToListImpl(final ArrayList<XmlNsNamespaceMapping> list)
        {
            // Goes through copyOf, so an empty builder yields the shared empty instance.
            return XmlNsNamespaceMappingList.copyOf(list);
        }
    }
}
