/*
 * Wraps an immutable list of AnfeIpcxTelMatch elements and serializes it as an array PbStore with
 * one nested store per element, in list order. Static factories return the shared empty instance
 * for empty input and otherwise copy the input into an ImmutableList. restore goes through the
 * Builder, which restores each nested store with AnfeIpcxTelMatch.restore and appends it. The
 * protected Impl overrides let the base list and builder types convert between each other without
 * knowing the concrete class.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxTelMatchList
        extends PbBaseArrayList<AnfeIpcxTelMatch, AnfeIpcxTelMatchList.Builder, AnfeIpcxTelMatchList> {
    /**
     * Returned by of and copyOf for empty input, so those empty lists share one instance.
     */
    private static final AnfeIpcxTelMatchList EMPTY_INSTANCE = new AnfeIpcxTelMatchList(ImmutableList.of());

    public static AnfeIpcxTelMatchList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxTelMatchList of(AnfeIpcxTelMatch... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        }

        return new AnfeIpcxTelMatchList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxTelMatchList copyOf(Collection<AnfeIpcxTelMatch> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new AnfeIpcxTelMatchList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxTelMatchList restore(PbStore store) {
        return AnfeIpcxTelMatchList.Builder.restore(store).build();
    }

    private AnfeIpcxTelMatchList(ImmutableList<AnfeIpcxTelMatch> list) {
        super(list);
    }

    /**
     * Appends element stores one after another in list order, so restore rebuilds the elements in
     * the same order. An empty list yields an array store with no entries.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (AnfeIpcxTelMatch element : this.list) {
            storeBuilder.appendStore(element.store());
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxTelMatch[] toArray() {
        // Passing an array sized to size() gives a typed AnfeIpcxTelMatch[] rather than Object[].
        return this.list.toArray(new AnfeIpcxTelMatch[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected AnfeIpcxTelMatchList copyOfImpl(List<AnfeIpcxTelMatch> list) {
        return new AnfeIpcxTelMatchList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxTelMatch> list) {
        return new Builder(list);
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<AnfeIpcxTelMatch, AnfeIpcxTelMatchList, AnfeIpcxTelMatchList.Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxTelMatch> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxTelMatchList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Presizes the builder to the number of entries in the store, then restores each
            // nested store as one element in iteration order.
            final Builder builder = newInstance(store.length());

            for (PbStore subStore : store.stores()) {
                builder.add(AnfeIpcxTelMatch.restore(subStore));
            }

            return builder;
        }

        private Builder() {
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<AnfeIpcxTelMatch> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxTelMatchList source) {
            super(source);
        }

        @Override
        public AnfeIpcxTelMatch[] toArray() {
            return this.list.toArray(new AnfeIpcxTelMatch[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxTelMatch> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxTelMatchList copyToListImpl(ArrayList<AnfeIpcxTelMatch> list) {
            // Routes through AnfeIpcxTelMatchList.copyOf, so an empty builder list maps to the
            // shared empty instance.
            return AnfeIpcxTelMatchList.copyOf(list);
        }
    }
}
