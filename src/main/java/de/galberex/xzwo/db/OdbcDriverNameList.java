/*
 * Immutable list of OdbcDriverName values built on PbBaseArrayList, with a mutable Builder for
 * assembly and a PbStore array form for persistence. store writes each name's own store as one
 * array element, and restore reads the elements back one by one through OdbcDriverName.restore.
 * Copies of empty input share a single empty instance. The protected Impl overrides let the base
 * class create lists and builders of this concrete type.
 */
package de.galberex.xzwo.db;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import de.galberex.db.OdbcDriverName;

public final class OdbcDriverNameList extends
        PbBaseArrayList<OdbcDriverName, OdbcDriverNameList.Builder, OdbcDriverNameList> {
    /**
     * Shared by copyOf and by builders that build through copyToListImpl whenever the input is
     * empty.
     */
    private static final OdbcDriverNameList EMPTY_INSTANCE = new OdbcDriverNameList(ImmutableList.of());

    public static OdbcDriverNameList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Empty input returns EMPTY_INSTANCE instead of a new object; otherwise the elements are
     * copied into a Guava ImmutableList, which rejects null elements.
     */
    public static OdbcDriverNameList copyOf(final Collection<OdbcDriverName> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return OdbcDriverNameList.getEmptyInstance();
        }
        else {
            return new OdbcDriverNameList(ImmutableList.copyOf(collection));
        }
    }

    public static OdbcDriverNameList restore(final PbStore store) {
        return OdbcDriverNameList.Builder.restore(store).build();
    }

    private OdbcDriverNameList(final ImmutableList<OdbcDriverName> list) {
        super(list);
    }

    public PbStore store() {
        // Array store with one appended sub-store per name, in list order, which Builder.restore
        // walks through stores().
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final OdbcDriverName address : list) {
            storeBuilder.appendStore(address.store());
        }
        return storeBuilder.build();
    }

    @Override
    public OdbcDriverName[] toArray() {
        // Passes an array of exact size so the list fills it instead of allocating another.
        return list.toArray(new OdbcDriverName[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected OdbcDriverNameList copyOfImpl(final List<OdbcDriverName> list) {
        return new OdbcDriverNameList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<OdbcDriverName> list) {
        return new Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<OdbcDriverName, OdbcDriverNameList, Builder> {
        public static OdbcDriverNameList.Builder newInstance() {
            return new OdbcDriverNameList.Builder();
        }

        public static OdbcDriverNameList.Builder newInstance(final int initialCapacity) {
            return new OdbcDriverNameList.Builder(initialCapacity);
        }

        public static OdbcDriverNameList.Builder copyOf(final Collection<OdbcDriverName> collection) {
            return new OdbcDriverNameList.Builder(collection);
        }

        public static OdbcDriverNameList.Builder copyOf(final OdbcDriverNameList source) {
            return new OdbcDriverNameList.Builder(source);
        }

        public static OdbcDriverNameList.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Capacity is the store's element count, but fewer names may be added because bad
            // entries are skipped.
            final OdbcDriverNameList.Builder builder = OdbcDriverNameList.Builder.newInstance(store.length());
            for (final PbStore addressStore : store.stores()) {
                try {
                    // An entry lacking a name is dropped silently, so a store of three entries
                    // with one missing name restores to a two-element list.
                    builder.add(OdbcDriverName.restore(addressStore));
                }
                catch (final PbRestorationException e) {
                    // Ignore entries that cannot be restored
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<OdbcDriverName> collection) {
            super(collection);
        }

        private Builder(final OdbcDriverNameList source) {
            super(source);
        }

        @Override
        public OdbcDriverName[] toArray() {
            return list.toArray(new OdbcDriverName[size()]);
        }

        public PbStore store() {
            // Builds a list from the current contents just to serialize it.
            return build().store();
        }

        @Override
        protected OdbcDriverNameList.Builder copyOfImpl(final List<OdbcDriverName> list) {
            // Resolves to the Collection overload, giving a new builder that holds a copy of the
            // given elements.
            return copyOf(list);
        }

        @Override
        protected OdbcDriverNameList copyToListImpl(final ArrayList<OdbcDriverName> list) {
            // Goes through OdbcDriverNameList.copyOf, so an empty builder builds the shared empty
            // instance.
            return OdbcDriverNameList.copyOf(list);
        }
    }
}
