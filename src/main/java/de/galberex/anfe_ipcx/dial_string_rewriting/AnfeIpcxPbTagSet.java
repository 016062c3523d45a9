package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.pb.tag.PbTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <h1>Structure of an Anfe IPCentrex PbTag List</h1>
 * 
 * <li>can be a List</li>
 * <li>can be a Collection</li>
 *
 */
public final class AnfeIpcxPbTagSet extends PbBaseArrayList<PbTag, AnfeIpcxPbTagSet.Builder, AnfeIpcxPbTagSet> {

    /**
     * Singleton empty instance of AnfeIpcxPbTagSet.
     */
    private static final AnfeIpcxPbTagSet EMPTY_INSTANCE = new AnfeIpcxPbTagSet(ImmutableList.of());

    /**
     * @return a singleton empty instance of AnfeIpcxPbTagSet.
     */
    public static AnfeIpcxPbTagSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Constructs a AnfeIpcxPbTagSet using the specified elements.
     * 
     * @param elements to initialize this AnfeIpcxPbTagSet with.
     * @returns a new instance of AnfeIpcxPbTagSet with the specified elements.
     */
    public static AnfeIpcxPbTagSet of(PbTag... elements) {
        PbArguments.checkNotNull(elements, "elements");

        // Every empty result is the same shared instance.
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        return new AnfeIpcxPbTagSet(ImmutableList.copyOf(elements));
    }

    /**
     * Constructs a AnfeIpcxPbTagSet using the specified elements.
     * 
     * @param collection to initialize this AnfeIpcxPbTagSet with.
     * @returns a new instance of AnfeIpcxPbTagSet with the specified elements.
     */
    public static AnfeIpcxPbTagSet copyOf(Collection<PbTag> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // Despite the class name, duplicate tags are kept and order is preserved; this is a list.
        return new AnfeIpcxPbTagSet(ImmutableList.copyOf(collection));
    }

    /**
     * Restores an AnfeIpcxPbTagSet from a PbStore; values that are no valid
     * PbTag are skipped.
     * 
     * @param pbStore to restore from.
     * @return the restored AnfeIpcxPbTagSet.
     */
    public static AnfeIpcxPbTagSet restore(PbStore pbStore) {
        // Unlike the operation list, this restore never throws for bad elements; values that
        // cannot be parsed are silently dropped.
        return AnfeIpcxPbTagSet.Builder.restore(pbStore).build();
    }

    /**
     * Creates a new immutable AnfeIpcxPbTagSet from the specified elements.
     * 
     * @param elements to be part of the list.
     */
    private AnfeIpcxPbTagSet(ImmutableList<PbTag> elements) {
        super(elements);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (PbTag element : list) {
            // Each tag is stored as its string form, a flat value array rather than nested stores.
            storeBuilder.appendValue(element.toString());
        }

        return storeBuilder.build();
    }

    @Override
    public PbTag[] toArray() {
        return list.toArray(new PbTag[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected AnfeIpcxPbTagSet copyOfImpl(List<PbTag> elements) {
        // Unlike of and copyOf, this path does not return the shared empty instance for an empty
        // input.
        return new AnfeIpcxPbTagSet(ImmutableList.copyOf(elements));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<PbTag> elements) {
        return new Builder(elements);
    }

    public static final class Builder extends PbBaseArrayList.Builder<PbTag, AnfeIpcxPbTagSet, Builder> {

        /**
         * @return a new Builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * @param initialCapacity of the builder.
         * @return a new Builder.
         */
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * @param source to copy data from.
         * @return a new Builder initialized with data contained in the source
         *         component.
         */
        public static Builder copyOf(Collection<PbTag> source) {
            return new Builder(source);
        }

        /**
         * @param source to copy data from.
         * @return a new Builder initialized with data contained in the source
         *         component.
         */
        public static Builder copyOf(AnfeIpcxPbTagSet source) {
            return new Builder(source);
        }

        /**
         * Restores a AnfeIpcxPbTagSet and initializes a Builder with its
         * content; values that are no valid PbTag are skipped.
         * 
         * @param store to restore the AnfeIpcxPbTagSet from.
         * @return a new Builder initialized with the restored AnfeIpcxPbTagSet.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // The store length is only a capacity hint; skipped values leave the builder with
            // fewer elements than the store has.
            final Builder builder = newInstance(store.length());

            for (PbStoreValue storeValue : store.asManagedOrUnmanaged().values()) {
                // Only plain values are read here; restore takes entries from store.values(),
                // which store() writes as flat values.
                final PbOptional<PbTag> element = PbTag.fromString(storeValue.getValue());

                if (element.isPresent()) {
                    builder.add(element.get());
                }
            }

            return builder;
        }

        /**
         * Constructs a Builder of AnfeIpcxPbTagSet.
         */
        private Builder() {
            // do nothing
        }

        /**
         * Constructs a Builder of AnfeIpcxPbTagSet.
         * 
         * @param initialCapacity of the Builder.
         */
        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        /**
         * Constructs an AnfeIpcxPbTagSet.
         * 
         * @param collection to initialize this Builder with.
         */
        private Builder(Collection<PbTag> collection) {
            super(collection);
        }

        /**
         * Constructs an AnfeIpcxPbTagSet.
         * 
         * @param source to initialize this Builder with.
         */
        private Builder(AnfeIpcxPbTagSet source) {
            super(source);
        }

        @Override
        public PbTag[] toArray() {
            return list.toArray(new PbTag[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<PbTag> elements) {
            return copyOf(elements);
        }

        @Override
        protected AnfeIpcxPbTagSet copyToListImpl(ArrayList<PbTag> elements) {
            // Goes through copyOf so an empty builder yields the shared empty set.
            return AnfeIpcxPbTagSet.copyOf(elements);
        }

    }

}
