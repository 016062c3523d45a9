/*
 * Keeps an immutable list of parser lines backed by a Guava ImmutableList, with a mutable Builder
 * for putting one together. The factories, and the builder's conversion, return one shared empty
 * instance when given no elements, while copyOfImpl always creates a new list. Its store view is
 * an array of strings, each the toString of a line, so each entry is the printed store of that
 * line rather than a nested store.
 */
package de.galberex.xzwo.build.parser;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class BuildParserLineList
        extends PbBaseArrayList<BuildParserLine, BuildParserLineList.Builder, BuildParserLineList> {
    /**
     * Shared by of, copyOf and the builder for empty input, so empty lists need not be allocated
     * again.
     */
    private static final BuildParserLineList EMPTY_INSTANCE =
            new BuildParserLineList(ImmutableList.of());

    public static BuildParserLineList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static BuildParserLineList of(BuildParserLine... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        } else {
            // ImmutableList.copyOf takes a copy of the array, so later changes to the array do not
            // reach the list, and it rejects null elements.
            return new BuildParserLineList(ImmutableList.copyOf(elements));
        }
    }

    public static BuildParserLineList copyOf(Collection<BuildParserLine> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new BuildParserLineList(ImmutableList.copyOf(collection));
        }
    }

    private BuildParserLineList(ImmutableList<BuildParserLine> list) {
        super(list);
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (BuildParserLine element : list) {
            storeBuilder.appendValue(element.toString());
        }

        return storeBuilder.build();
    }

    @Override
    public BuildParserLine[] toArray() {
        // Passing an array of exactly size() elements lets toArray fill it instead of allocating
        // another.
        return list.toArray(new BuildParserLine[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected BuildParserLineList copyOfImpl(List<BuildParserLine> list) {
        return new BuildParserLineList(ImmutableList.copyOf(list));
    }

    @Override
    protected BuildParserLineList.Builder
    copyToBuilderImpl(ImmutableList<BuildParserLine> list) {
        return new BuildParserLineList.Builder(list);
    }

    /**
     * Mutable counterpart for collecting lines; it converts to the immutable list through
     * copyToListImpl.
     */
    public final static class Builder
            extends PbBaseArrayList.Builder<BuildParserLine, BuildParserLineList, BuildParserLineList.Builder> {
        public static BuildParserLineList.Builder newInstance() {
            return new Builder();
        }

        public static BuildParserLineList.Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static BuildParserLineList.Builder
        copyOf(Collection<BuildParserLine> collection) {
            return new Builder(collection);
        }

        public static BuildParserLineList.Builder copyOf(BuildParserLineList source) {
            return new Builder(source);
        }

        private Builder() {
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<BuildParserLine> collection) {
            super(collection);
        }

        private Builder(BuildParserLineList source) {
            super(source);
        }

        @Override
        public BuildParserLine[] toArray() {
            // The cast relies on the builder's working list being an ArrayList.
            return ((ArrayList<BuildParserLine>) list).toArray(new BuildParserLine[size()]);
        }

        /**
         * Builds a new immutable list on each call, so the store reflects the lines present at
         * that moment.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected BuildParserLineList.Builder copyOfImpl(List<BuildParserLine> list) {
            return BuildParserLineList.Builder.copyOf(list);
        }

        /**
         * Routing through copyOf means an empty builder yields the shared empty instance.
         */
        @Override
        protected BuildParserLineList copyToListImpl(ArrayList<BuildParserLine> list) {
            return BuildParserLineList.copyOf(list);
        }
    }
}
