/*
 * Holds an ordered, unmodifiable list of TelRewrite entries and converts it to the PbStore form
 * and to a JSON array. New lists are made only from ImmutableList copies, and copyOf returns one
 * shared empty instance for empty input. The nested Builder collects entries mutably and turns
 * back into a list through copyToListImpl, which also goes through copyOf. store writes each
 * entry's own store under an index-based address, and restore adds one entry per child store
 * returned by stores().
 */
package de.galberex.xzwo.tel.rewrite;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TelRewriteList extends PbBaseArrayList<TelRewrite, TelRewriteList.Builder, TelRewriteList> {
    /**
     * Shared by every empty result of copyOf, so an empty builder and an empty collection both end
     * up as this same object.
     */
    private static final TelRewriteList EMPTY_INSTANCE = new TelRewriteList(ImmutableList.of());

    public static TelRewriteList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty collection short-circuits to the shared empty instance instead of allocating a new
     * list.
     */
    public static TelRewriteList copyOf(final Collection<TelRewrite> collection) {
        PbArguments.checkNotNull(collection, "collection"); //$NON-NLS-1$

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new TelRewriteList(ImmutableList.copyOf(collection));
    }

    public static TelRewriteList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private TelRewriteList(final ImmutableList<TelRewrite> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;

        for (final TelRewrite rewrite : this.list) {
            // Each address is derived from the entry's position and the total size, e.g. the third
            // of five entries gets fromIndex(2, 5), and the index advances once per entry.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), rewrite.store());
        }

        return storeBuilder.build();
    }

    public JsonArray toJson() {
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();
        int index = 0;

        for (final TelRewrite item : this.list) {
            // JSON positions follow list order, starting at 0.
            builder.setObject(index++, item.toJson());
        }

        return builder.build();
    }

    @Override
    public TelRewrite[] toArray() {
        // The array is sized to exactly size(), so toArray fills it rather than allocating
        // another.
        return this.list.toArray(new TelRewrite[size()]);
    }

    @Override
    public String toString() {
        // Renders the store form, so the text changes whenever store's layout changes.
        return store().toString();
    }

    @Override
    protected TelRewriteList copyOfImpl(final List<TelRewrite> list) {
        return new TelRewriteList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<TelRewrite> list) {
        return new Builder(list);
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<TelRewrite, TelRewriteList, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<TelRewrite> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final TelRewriteList source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$

            // Pre-sizes the builder to the number of child stores, one entry per store.
            final Builder builder = newInstance(store.stores().size());

            for (final PbStore rewriteStore : store.stores()) {
                builder.add(TelRewrite.restore(rewriteStore));
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<TelRewrite> collection) {
            super(collection);
        }

        private Builder(final TelRewriteList source) {
            super(source);
        }

        @Override
        public TelRewrite[] toArray() {
            return this.list.toArray(new TelRewrite[size()]);
        }

        public PbStore store() {
            // Builds a list first, so the stored form matches what build() would produce at this
            // moment.
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<TelRewrite> list) {
            return copyOf(list);
        }

        @Override
        protected TelRewriteList copyToListImpl(final ArrayList<TelRewrite> list) {
            // Routing through TelRewriteList.copyOf means an empty builder yields the shared empty
            // instance.
            return TelRewriteList.copyOf(list);
        }
    }
}
