/*
 * An immutable, ordered list of subject alternative names backed by a Guava ImmutableList, paired
 * with a mutable Builder for assembling one. Both directions of serialisation go through PbStore:
 * store() writes each entry's own store as an element of an array store, and restore() reads that
 * array back through the Builder. Restoring is tolerant, so entries that fail are dropped rather
 * than failing the whole list. The PbBaseArrayList base class calls the copy hooks here to move
 * between the immutable list and its builder.
 */
package de.galberex.cry.x509;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CryX509SanList extends PbBaseArrayList<CryX509San, CryX509SanList.Builder, CryX509SanList> {

    public static final class Builder extends PbBaseArrayList.Builder<CryX509San, CryX509SanList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<CryX509San> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final CryX509SanList source) {
            return new Builder(source);
        }

        /**
         * Sizes the builder to the store's length up front and restores each child store in order.
         * Because failing entries are skipped, the result can be shorter than the store; for
         * example three child stores with one unreadable entry give a list of two, and this method
         * itself never reports a restoration failure.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance(store.length());
            for (final PbStore cryX509SanStore : store.stores()) {
                try {
                    builder.add(CryX509San.restore(cryX509SanStore));
                } catch (final PbRestorationException ignore) {
                    // entries that cannot be restored are skipped
                }
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<CryX509San> collection) {
            super(collection);
        }

        private Builder(final CryX509SanList source) {
            super(source);
        }

        @Override
        public CryX509San[] toArray() {
            // Passing an array already sized to size() lets toArray fill it in place instead of
            // allocating a second array.
            return list.toArray(new CryX509San[size()]);
        }

        @Override
        protected Builder copyOfImpl(final List<CryX509San> list) {
            return copyOf(list);
        }

        @Override
        protected CryX509SanList copyToListImpl(final ArrayList<CryX509San> list) {
            return CryX509SanList.copyOf(list);
        }

        /**
         * Goes through build(), so each call snapshots the builder's current entries before
         * serialising them.
         */
        public PbStore store() {
            return build().store();
        }
    }

    /**
     * Shared instance that copyOf returns for any empty input, so empty lists built that way are
     * the same object.
     */
    private static final CryX509SanList EMPTY_INSTANCE = new CryX509SanList(ImmutableList.of());

    public static CryX509SanList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static CryX509SanList copyOf(final Collection<CryX509San> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf takes its own copy, so later changes to the caller's collection do
        // not reach this list.
        return new CryX509SanList(ImmutableList.<CryX509San> copyOf(collection));
    }

    public static CryX509SanList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private CryX509SanList(final ImmutableList<CryX509San> list) {
        super(list);
    }

    public PbStore store() {
        // Entries are appended in list order, which is the order restore reads them back in.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final CryX509San san : list) {
            storeBuilder.appendStore(san.store());
        }
        return storeBuilder.build();
    }

    @Override
    public CryX509San[] toArray() {
        return list.toArray(new CryX509San[size()]);
    }

    @Override
    protected CryX509SanList copyOfImpl(final List<CryX509San> list) {
        // Unlike the public copyOf, this hook has no empty-list shortcut and creates a new
        // instance even for an empty list.
        return new CryX509SanList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<CryX509San> list) {
        return new Builder(list);
    }

    @Override
    public String toString() {
        // Prints the serialised store form rather than the individual names.
        return store().toString();
    }

}
