/*
 * An immutable, ordered list of user records built on PbBaseArrayList, whose stored form is a
 * PbStore array with one sub-store per element in list order. The factories return the shared
 * empty instance for zero elements and otherwise wrap an ImmutableList copy. restore reads every
 * sub-store through the element's own restore into a Builder sized from the store length, then
 * builds it. The copyOfImpl and copyToBuilderImpl hooks let the base class create new tables and
 * builders of this concrete type.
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

public final class AnfeIpcxStaticUserDirectoryUserRecordTable extends PbBaseArrayList<AnfeIpcxStaticUserDirectoryUserRecord, AnfeIpcxStaticUserDirectoryUserRecordTable.Builder, AnfeIpcxStaticUserDirectoryUserRecordTable> implements PbToStoreConvertible {
    private static final AnfeIpcxStaticUserDirectoryUserRecordTable EMPTY_INSTANCE = new AnfeIpcxStaticUserDirectoryUserRecordTable(ImmutableList.of());

    public static AnfeIpcxStaticUserDirectoryUserRecordTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty array returns the shared empty instance. Otherwise the array is copied, so later
     * writes to it do not reach the table, and ImmutableList.copyOf throws on any null element.
     */
    public static AnfeIpcxStaticUserDirectoryUserRecordTable of(AnfeIpcxStaticUserDirectoryUserRecord... elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        return new AnfeIpcxStaticUserDirectoryUserRecordTable(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxStaticUserDirectoryUserRecordTable copyOf(Collection<AnfeIpcxStaticUserDirectoryUserRecord> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // Same rules as of: an empty collection gives the shared instance, and a non-empty one is
        // copied into an ImmutableList that rejects null elements.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxStaticUserDirectoryUserRecordTable(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxStaticUserDirectoryUserRecordTable restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private AnfeIpcxStaticUserDirectoryUserRecordTable(ImmutableList<AnfeIpcxStaticUserDirectoryUserRecord> list) {
        super(list);
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        // Elements are appended in list order, each stored with the caller's options, so restore
        // rebuilds the same order.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (AnfeIpcxStaticUserDirectoryUserRecord element : list) {
            storeBuilder.appendStore(element.store(options));
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxStaticUserDirectoryUserRecord[] toArray() {
        // The typed array is sized to exactly the current element count.
        return list.toArray(new AnfeIpcxStaticUserDirectoryUserRecord[this.size()]);
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxStaticUserDirectoryUserRecordTable copyOfImpl(List<AnfeIpcxStaticUserDirectoryUserRecord> copy) {
        // Unlike copyOf, an empty input here creates a new empty table rather than returning the
        // shared empty instance.
        return new AnfeIpcxStaticUserDirectoryUserRecordTable(ImmutableList.copyOf(copy));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxStaticUserDirectoryUserRecord> copy) {
        return new Builder(copy);
    }

    public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxStaticUserDirectoryUserRecord, AnfeIpcxStaticUserDirectoryUserRecordTable, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxStaticUserDirectoryUserRecord> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxStaticUserDirectoryUserRecordTable source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // The capacity is preset to the number of stored entries. A failing element restore
            // aborts the whole restore with its exception, and no partial table is returned.
            Builder builder = Builder.newInstance(store.length());
            for (PbStore subStore : store.stores()) {
                builder.add(AnfeIpcxStaticUserDirectoryUserRecord.restore(subStore));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<AnfeIpcxStaticUserDirectoryUserRecord> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxStaticUserDirectoryUserRecordTable source) {
            super(source);
        }

        public AnfeIpcxStaticUserDirectoryUserRecord[] toArray() {
            return list.toArray(new AnfeIpcxStaticUserDirectoryUserRecord[this.size()]);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxStaticUserDirectoryUserRecord> copy) {
            // Lets the base builder create a new builder of this concrete type from a plain list
            // copy.
            return Builder.copyOf(copy);
        }

        @Override
        protected AnfeIpcxStaticUserDirectoryUserRecordTable copyToListImpl(ArrayList<AnfeIpcxStaticUserDirectoryUserRecord> copy) {
            // Goes through copyOf, so building an empty builder returns the shared empty instance.
            return AnfeIpcxStaticUserDirectoryUserRecordTable.copyOf(copy);
        }
    }
}
