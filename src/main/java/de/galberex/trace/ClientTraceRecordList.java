/*
 * An immutable list of ClientTraceRecord elements backed by a Guava ImmutableList, with a mutable
 * Builder for assembling one and conversion to and from a PbStore. The static factories hand out a
 * single shared empty instance whenever the input has no elements. restore goes through
 * Builder.restore, which restores each sub-store as one record and then builds. store writes each
 * record under an address derived from its position. The protected overrides are the
 * PbBaseArrayList hooks that let the list and its Builder convert into each other.
 */
package de.galberex.trace;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ClientTraceRecordList extends PbBaseArrayList<ClientTraceUtils.ClientTraceRecord, ClientTraceRecordList.Builder, ClientTraceRecordList>
{
    // ********
    // constants

    private static final ClientTraceRecordList EMPTY_INSTANCE = new ClientTraceRecordList(ImmutableList.<ClientTraceUtils.ClientTraceRecord>of());

    // ********
    // public static methods

    public static ClientTraceRecordList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    public static ClientTraceRecordList of(ClientTraceUtils.ClientTraceRecord... elements)
    {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            // Zero-length input returns the same shared EMPTY_INSTANCE each time instead of
            // allocating a new empty list.
            return getEmptyInstance();
        } else {
            // ImmutableList.copyOf copies the array, so later writes to the caller's array do not
            // reach the list; a null element makes Guava throw NullPointerException.
            return new ClientTraceRecordList(ImmutableList.copyOf(elements));
        }
    }

    public static ClientTraceRecordList copyOf(Collection<ClientTraceUtils.ClientTraceRecord> collection)
    {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new ClientTraceRecordList(ImmutableList.copyOf(collection));
        }
    }

    public static ClientTraceRecordList restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    // ********
    // public static sub-classes

    public static final class Builder extends PbBaseArrayList.Builder<ClientTraceUtils.ClientTraceRecord, ClientTraceRecordList, Builder>
    {
        // ********
        // public static methods

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<ClientTraceUtils.ClientTraceRecord> collection)
        {
            return new Builder(collection);
        }

        public static Builder copyOf(ClientTraceRecordList source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // The count only sizes the initial capacity, since the loop below iterates
            // store.stores(); the builder still grows as records are added.
            Builder builder = newInstance(store.values().size());
            for (PbStore subStore : store.stores()) {
                try {
                    // A sub-store that fails to restore is dropped rather than failing the whole
                    // list, so the result can be shorter than the stored list and later records
                    // move to lower indices.
                    builder.add(ClientTraceUtils.ClientTraceRecord.restore(subStore));
                } catch (PbRestorationException e) {
                    // elements that cannot be restored are skipped
                }
            }
            return builder;
        }

        // ********
        // private constructors

        private Builder()
        {
            super();
        }

        private Builder(int initialCapacity)
        {
            super(initialCapacity);
        }

        private Builder(Collection<ClientTraceUtils.ClientTraceRecord> collection)
        {
            super(collection);
        }

        private Builder(ClientTraceRecordList source)
        {
            super(source);
        }

        // ********
        // public methods

        @Override
        public ClientTraceUtils.ClientTraceRecord[] toArray()
        {
            return list.toArray(new ClientTraceUtils.ClientTraceRecord[size()]);
        }

        public PbStore store(PbStoreOptions storeOptions)
        {
            // Builds an immutable snapshot first, so storing a builder gives the same store as
            // storing the list it would build.
            return build().store(storeOptions);
        }

        // ********
        // protected methods

        @Override
        protected Builder copyOfImpl(List<ClientTraceUtils.ClientTraceRecord> list)
        {
            return copyOf(list);
        }

        @Override
        protected ClientTraceRecordList copyToListImpl(ArrayList<ClientTraceUtils.ClientTraceRecord> list)
        {
            // Routes through the static copyOf, so an empty builder yields the shared empty
            // instance.
            return ClientTraceRecordList.copyOf(list);
        }
    }

    // ********
    // private constructors

    private ClientTraceRecordList(ImmutableList<ClientTraceUtils.ClientTraceRecord> list)
    {
        super(list);
    }

    // ********
    // public methods

    public PbStore store(PbStoreOptions storeOptions)
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (ClientTraceUtils.ClientTraceRecord element : list) {
            // Each record gets a sub-store at an address built from its index and the total size;
            // for three records the indices are 0, 1 and 2, in list order.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), element.store(storeOptions));
        }
        return storeBuilder.build();
    }

    @Override
    public ClientTraceUtils.ClientTraceRecord[] toArray()
    {
        return list.toArray(new ClientTraceUtils.ClientTraceRecord[size()]);
    }

    @Override
    public String toString()
    {
        // The text form is the stored form rendered with the to-string store options, so it
        // follows store rather than listing the records directly.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // ********
    // protected methods

    @Override
    protected ClientTraceRecordList copyOfImpl(List<ClientTraceUtils.ClientTraceRecord> list)
    {
        // Unlike the static copyOf, this creates a new instance even for an empty list.
        return new ClientTraceRecordList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<ClientTraceUtils.ClientTraceRecord> list)
    {
        return new Builder(list);
    }

}
