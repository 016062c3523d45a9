/*
 * Holds an immutable, ordered list of UsrdbTelsipregRecord values backed by a Guava ImmutableList,
 * with a mutable Builder used to assemble one. Restoring reads the child stores of a PbStore into
 * a Builder, restores each record with the given UsrdbMarker, and then builds the list. Storing
 * writes each record back under an address derived from its index. The base-class hooks
 * copyOfImpl, copyToListImpl and copyToBuilderImpl let the list and its Builder convert into one
 * another. copyOf maps every empty collection to one shared empty instance.
 */
package de.galberex.xzwo.usrdb.telsipreg;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.usrdb.UsrdbMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class UsrdbTelsipregRecordList extends PbBaseArrayList<UsrdbTelsipregRecord, UsrdbTelsipregRecordList.Builder, UsrdbTelsipregRecordList> {
    public static final class Builder extends PbBaseArrayList.Builder<UsrdbTelsipregRecord, UsrdbTelsipregRecordList, UsrdbTelsipregRecordList.Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<UsrdbTelsipregRecord> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(UsrdbTelsipregRecordList list) {
            return new Builder(list);
        }

        /**
         * Sizes the builder to the number of child stores and restores them in the order
         * store.stores() iterates, so element i of the result comes from the i-th child store.
         */
        public static Builder restore(PbStore store, UsrdbMarker usrdbMarker) {
            checkNotNull(store, "store");
            final var result = newInstance(store.stores().size());
            for (final var storeElem : store.stores())
                result.add(UsrdbTelsipregRecord.restore(storeElem, usrdbMarker));
            return result;
        }

        private Builder() {
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<UsrdbTelsipregRecord> collection) {
            super(collection);
        }

        private Builder(UsrdbTelsipregRecordList list) {
            super(list);
        }

        @Override
        public UsrdbTelsipregRecord[] toArray() {
            return list.toArray(new UsrdbTelsipregRecord[size()]);
        }

        /**
         * Builds a list snapshot on every call and stores that, so each call copies the builder's
         * current contents before serializing.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<UsrdbTelsipregRecord> list) {
            return Builder.copyOf(list);
        }

        @Override
        protected UsrdbTelsipregRecordList copyToListImpl(ArrayList<UsrdbTelsipregRecord> list) {
            return UsrdbTelsipregRecordList.copyOf(list);
        }
    }

    /**
     * Returned by getEmptyInstance and by copyOf for an empty collection, so empty lists from
     * those paths are the same reference.
     */
    private static final UsrdbTelsipregRecordList EMPTY_INSTANCE = new UsrdbTelsipregRecordList(ImmutableList.<UsrdbTelsipregRecord>of());

    public static UsrdbTelsipregRecordList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A null collection is rejected here; a non-empty one is copied into an ImmutableList, which
     * throws on null elements.
     */
    public static UsrdbTelsipregRecordList copyOf(Collection<UsrdbTelsipregRecord> collection) {
        checkNotNull(collection, "collection");

        if (collection.isEmpty())
            return getEmptyInstance();
        else
            return new UsrdbTelsipregRecordList(ImmutableList.copyOf(collection));
    }

    public static UsrdbTelsipregRecordList restore(PbStore store, UsrdbMarker usrdbMarker) {
        return Builder.restore(store, usrdbMarker).build();
    }

    private UsrdbTelsipregRecordList(ImmutableList<UsrdbTelsipregRecord> list) {
        super(list);
    }

    /**
     * Each record's store is placed at PbStoreAddress.fromIndex(i, size()), with i counting up
     * from zero. For example, three records go to the indices 0, 1 and 2, each call also getting
     * the size 3.
     */
    public PbStore store() {
        final var builder = PbStore.Builder.newInstance();
        var i = 0;
        for (final var entry : list)
            builder.setStore(PbStoreAddress.fromIndex(i++, size()), entry.store());
        return builder.build();
    }

    @Override
    public UsrdbTelsipregRecord[] toArray() {
        return list.toArray(new UsrdbTelsipregRecord[size()]);
    }

    @Override
    public String toString() {
        // Serializes the whole list through store() on every call, so the text matches the stored
        // form but costs a full traversal.
        return store().toString();
    }

    @Override
    protected UsrdbTelsipregRecordList copyOfImpl(List<UsrdbTelsipregRecord> list) {
        return new UsrdbTelsipregRecordList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<UsrdbTelsipregRecord> list) {
        return new Builder(list);
    }
}
