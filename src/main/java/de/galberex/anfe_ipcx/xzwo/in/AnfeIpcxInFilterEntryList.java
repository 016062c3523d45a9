/*
 * Holds an ordered, unmodifiable sequence of filter entries and converts it to and from a PbStore
 * array. Lists are created through of(), copyOf() or restore(), and the nested Builder collects
 * entries mutably. The Builder's copyToListImpl goes through copyOf(), so empty input on these
 * paths gives the one shared empty instance. Storing walks the entries in order and appends each
 * entry's own store to an array store. restore() reverses this by restoring each child store with
 * AnfeIpcxInFilterEntry.restore.
 */
package de.galberex.anfe_ipcx.xzwo.in;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of filter entries backed by an ImmutableList; the Builder is the mutable
 * counterpart.
 */
public final class AnfeIpcxInFilterEntryList
        extends PbBaseArrayList<AnfeIpcxInFilterEntry, AnfeIpcxInFilterEntryList.Builder, AnfeIpcxInFilterEntryList>
        implements PbToStoreConvertible {
    /**
     * Every constructor is private, so code outside this class can only get a Builder through the
     * static factory methods.
     */
    public static final class Builder extends
            PbBaseArrayList.Builder<AnfeIpcxInFilterEntry, AnfeIpcxInFilterEntryList, AnfeIpcxInFilterEntryList.Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxInFilterEntry> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxInFilterEntryList src) {
            return new Builder(src);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Pre-sizes the builder to the number of stored elements; entries are restored in
            // store order, so order survives a round trip.
            final Builder list = newInstance(store.length());
            for (final PbStore value : store.stores()) {
                list.add(AnfeIpcxInFilterEntry.restore(value));
            }
            return list;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<AnfeIpcxInFilterEntry> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxInFilterEntryList sourceList) {
            super(sourceList);
        }

        @Override
        public AnfeIpcxInFilterEntry[] toArray() {
            // The typed array is sized exactly by size() so no second array is allocated.
            return list.toArray(new AnfeIpcxInFilterEntry[size()]);
        }

        /**
         * Builds an immutable snapshot first, so the stored form matches what build() would return
         * at this moment.
         */
        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        // PbBaseArrayList.Builder ==============================================

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxInFilterEntry> list) {
            // Goes through the public copyOf, so the new builder is created through the Collection
            // constructor.
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxInFilterEntryList copyToListImpl(ArrayList<AnfeIpcxInFilterEntry> list) {
            // Because this goes through the outer copyOf, an empty builder gives the shared empty
            // instance rather than a new empty list.
            return AnfeIpcxInFilterEntryList.copyOf(list);
        }
    }

    /**
     * Shared empty instance; of() and copyOf() return it for empty input instead of allocating a
     * new list.
     */
    private final static AnfeIpcxInFilterEntryList EMPTY_INSTANCE = new AnfeIpcxInFilterEntryList(ImmutableList.of());

    public static AnfeIpcxInFilterEntryList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxInFilterEntryList of(AnfeIpcxInFilterEntry... elements) {
        // A null array is rejected here, and a null element inside it makes ImmutableList.copyOf
        // throw a NullPointerException.
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        // Copies the varargs array so later changes to the caller's array do not affect the list.
        final ImmutableList<AnfeIpcxInFilterEntry> copy = ImmutableList.copyOf(elements);
        return new AnfeIpcxInFilterEntryList(copy);
    }

    public static AnfeIpcxInFilterEntryList copyOf(Collection<AnfeIpcxInFilterEntry> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf copies the entries and rejects null elements, so later changes to
        // the source collection do not show in this list.
        final ImmutableList<AnfeIpcxInFilterEntry> copy = ImmutableList.copyOf(collection);
        return new AnfeIpcxInFilterEntryList(copy);
    }

    /**
     * Delegates to the Builder so there is a single place that restores entries, and the result
     * keeps the stored entry order.
     */
    public static AnfeIpcxInFilterEntryList restore(PbStore store) {
        return Builder.restore(store)
                .build();
    }

    private AnfeIpcxInFilterEntryList(ImmutableList<AnfeIpcxInFilterEntry> elements) {
        super(elements);
    }

    // PbToStoreConvertible ===========================================

    public PbStore store(PbStoreOptions storeOptions) {
        // Uses an array store rather than a keyed one, so entry order is kept and an empty list is
        // stored as an empty array.
        final PbStore.Builder store = PbStore.Builder.newArrayInstance();
        for (final AnfeIpcxInFilterEntry value : list) {
            store.appendStore(value.store());
        }
        return store.build();
    }

    @Override
    public AnfeIpcxInFilterEntry[] toArray() {
        return list.toArray(new AnfeIpcxInFilterEntry[size()]);
    }

    @Override
    public String toString() {
        // TO_STRING_INSTANCE options are used so the text form matches the stored form.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // PbBaseArrayList ====================================================

    @Override
    protected AnfeIpcxInFilterEntryList copyOfImpl(List<AnfeIpcxInFilterEntry> list) {
        // Unlike copyOf(), this always wraps a new copy, even when the given list is empty.
        return new AnfeIpcxInFilterEntryList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxInFilterEntry> list) {
        // The ImmutableList is passed as a Collection, so the Collection constructor is the one
        // chosen rather than the list-copy constructor.
        return new Builder(list);
    }
}
