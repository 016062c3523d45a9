/*
 * Immutable, ordered list of active session entries that converts to and from an array-shaped
 * PbStore, with each element kept as its own nested store. The static factories return one shared
 * empty instance for empty input and otherwise copy the input into an ImmutableList. restore fills
 * the nested Builder element by element and then builds. The copyOfImpl, copyToBuilderImpl and
 * copyToListImpl hooks let the PbBaseArrayList base classes make instances of these exact types.
 */
package de.galberex.anfe_ipcx.active_sessions;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * List of active session entries.
 * 
 * This class is immutable and thread-safe.
 */
public final class AnfeIpcxActiveSessionsEntryList
    extends PbBaseArrayList<AnfeIpcxActiveSessionsEntry, AnfeIpcxActiveSessionsEntryList.Builder, AnfeIpcxActiveSessionsEntryList>
    implements PbToStoreConvertible {

    /**
     * Shared empty list that of and copyOf return for empty input, so all empty results from those
     * factories are this same object.
     */
    private static final AnfeIpcxActiveSessionsEntryList EMPTY_INSTANCE = new AnfeIpcxActiveSessionsEntryList(ImmutableList.<AnfeIpcxActiveSessionsEntry>of());

    public static AnfeIpcxActiveSessionsEntryList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A null array is rejected. The elements are copied, so later writes to the array do not reach
     * the list, and a null element makes ImmutableList.copyOf throw.
     */
    public static AnfeIpcxActiveSessionsEntryList of(AnfeIpcxActiveSessionsEntry... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0)
            return getEmptyInstance();

        return new AnfeIpcxActiveSessionsEntryList(ImmutableList.copyOf(elements));
    }

    
    /**
     * Same rule as of: an empty collection gives the shared empty instance, and anything else is
     * copied.
     */
    public static AnfeIpcxActiveSessionsEntryList copyOf(Collection<AnfeIpcxActiveSessionsEntry> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty())
            return getEmptyInstance();

        return new AnfeIpcxActiveSessionsEntryList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxActiveSessionsEntryList restore(PbStore store) {
        return AnfeIpcxActiveSessionsEntryList.Builder.restore(store).build();
    }

    private AnfeIpcxActiveSessionsEntryList(ImmutableList<AnfeIpcxActiveSessionsEntry> list) {
        super(list);
    }
    
    
    /**
     * Appends each element's store in list order, so restore rebuilds the elements in the same
     * order. An empty list gives an empty array store.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        
        Iterator<AnfeIpcxActiveSessionsEntry> iterator = list.iterator();
        while (iterator.hasNext()) {
            AnfeIpcxActiveSessionsEntry element = iterator.next();
            storeBuilder.appendStore(element.store(options));
        }
        
        return storeBuilder.build();
    }
    

    /**
     * Fills an array sized exactly to the list, so the result has the element type rather than
     * Object.
     */
    @Override
    public AnfeIpcxActiveSessionsEntry[] toArray() {
        return list.toArray(new AnfeIpcxActiveSessionsEntry[size()]);
    }
    
    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
    
    
    /**
     * Hook that lets the base class build a list of this type from a plain List.
     */
    @Override
    protected AnfeIpcxActiveSessionsEntryList copyOfImpl(List<AnfeIpcxActiveSessionsEntry> list) {
        return new AnfeIpcxActiveSessionsEntryList(ImmutableList.copyOf(list));
    }

    /**
     * Hook that lets the base class hand out a builder of this type preloaded with the list.
     */
    @Override
    protected AnfeIpcxActiveSessionsEntryList.Builder copyToBuilderImpl(ImmutableList<AnfeIpcxActiveSessionsEntry> list) {
        return new AnfeIpcxActiveSessionsEntryList.Builder(list);
    }

    public static final class Builder
        extends PbBaseArrayList.Builder<AnfeIpcxActiveSessionsEntry, AnfeIpcxActiveSessionsEntryList, AnfeIpcxActiveSessionsEntryList.Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxActiveSessionsEntry> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxActiveSessionsEntryList source) {
            return new Builder(source);
        }

        /**
         * Presizes the builder to store.length(), then restores each nested store as an entry in
         * iteration order. A null store is rejected before anything is read.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance(store.length());

            for (PbStore element : store.stores()) {
                builder.add(AnfeIpcxActiveSessionsEntry.restore(element));
            }

            return builder;
        }


        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<AnfeIpcxActiveSessionsEntry> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxActiveSessionsEntryList source) {
            super(source);
        }
        
        @Override
        public AnfeIpcxActiveSessionsEntry[] toArray() {
            return list.toArray(new AnfeIpcxActiveSessionsEntry[size()]);
        }
        
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }
        
        
        @Override
        protected AnfeIpcxActiveSessionsEntryList.Builder copyOfImpl(List<AnfeIpcxActiveSessionsEntry> list) {
            return AnfeIpcxActiveSessionsEntryList.Builder.copyOf(list);
        }

        /**
         * Goes through copyOf, so an empty builder builds the shared empty instance.
         */
        @Override
        protected AnfeIpcxActiveSessionsEntryList copyToListImpl(ArrayList<AnfeIpcxActiveSessionsEntry> list) {
            return AnfeIpcxActiveSessionsEntryList.copyOf(list);
        }
    }
}
