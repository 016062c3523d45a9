/*
 * Holds an immutable, ordered list of filter entries and checks whether any of them accepts a
 * host. The list is backed by a Guava ImmutableList, and all empty results share one instance.
 * store writes each entry's own nested store into an array store. restore reads that array back
 * through Builder.restore, dropping entries that cannot be restored. entriesMatchHost asks each
 * entry in turn and stops at the first positive result.
 */
package de.galberex.in.filter;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class InFilterEntryList extends PbBaseArrayList<InFilterEntry, InFilterEntryList.Builder, InFilterEntryList> {

    /**
     * Shared empty list, returned by getEmptyInstance and by copyOf for an empty collection, so an
     * empty list never needs a new object.
     */
    private static final InFilterEntryList EMPTY_INSTANCE = new InFilterEntryList(ImmutableList.of());

    public static InFilterEntryList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static InFilterEntryList copyOf(
            final Collection<InFilterEntry> collection
    ) {
        PbArguments.checkNotNull(collection, "collection");
        // An empty input returns the shared instance instead of wrapping a new empty
        // ImmutableList; ImmutableList.copyOf on the non-empty path throws on null elements.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new InFilterEntryList(ImmutableList.copyOf(collection));
    }

    public static InFilterEntryList restore(final PbStore store) {
        // Because Builder.restore skips entries that fail, the restored list can be shorter than
        // the store it came from.
        return Builder.restore(store).build();
    }

    private InFilterEntryList(final ImmutableList<InFilterEntry> list) {
        super(list);
    }

    public PbStore store() {
        // Produces an array store with one nested store per entry, in list order, which is the
        // layout Builder.restore reads back.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final InFilterEntry element : list) {
            storeBuilder.appendStore(element.store());
        }
        return storeBuilder.build();
    }

    public boolean entriesMatchHost(final InFilterEntryHost host) {
        // Returns true at the first entry whose result counts as a match; an empty list, or one
        // where every entry gives NO_MATCH or UNKNOWN, returns false. For example, results UNKNOWN
        // then RANGE_MATCH return true at the second entry without asking any later ones.
        for (final InFilterEntry entry : this) {
            final InFilterMatchResult matchResult = entry.match(host);
            switch (matchResult) {
                case EXACT_MATCH:
                    return true;
                case NO_MATCH:
                case UNKNOWN:
                    continue;
                case RANGE_MATCH:
                    return true;
                default:
                    // Reached only by an enum constant not handled above, so a new
                    // InFilterMatchResult value fails loudly here.
                    throw new PbUnimplementedEnumError(matchResult);
            }
        }
        return false;
    }

    @Override
    protected InFilterEntryList copyOfImpl(final List<InFilterEntry> list) {
        return new InFilterEntryList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<InFilterEntry> list) {
        return new Builder(list);
    }

    @Override
    public InFilterEntry[] toArray() {
        return list.toArray(new InFilterEntry[size()]);
    }

    @Override
    public String toString() {
        // Text form is the store's text, so it shows the same nested data that store writes.
        return store().toString();
    }

    public static final class Builder extends PbBaseArrayList.Builder<InFilterEntry, InFilterEntryList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<InFilterEntry> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final InFilterEntryList list) {
            return new Builder(list);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Capacity comes from the store's length, which is an upper bound since failed entries
            // are not added.
            final Builder builder = Builder.newInstance(store.length());
            for (final PbStore entryStore : store.stores()) {
                try {
                    // Each nested store is restored on its own; a PbRestorationException drops
                    // just that entry, so three stores with a bad middle one give a two-entry
                    // builder. Other exceptions are not caught and propagate.
                    builder.add(InFilterEntry.restore(entryStore));
                } catch (final PbRestorationException e) {
                    // unrestorable entries are skipped
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<InFilterEntry> collection) {
            super(collection);
        }

        private Builder(final InFilterEntryList list) {
            super(list);
        }

        @Override
        protected Builder copyOfImpl(final List<InFilterEntry> list) {
            return copyOf(list);
        }

        @Override
        protected InFilterEntryList copyToListImpl(final ArrayList<InFilterEntry> list) {
            // Goes through InFilterEntryList.copyOf, so an empty builder yields the shared empty
            // instance.
            return InFilterEntryList.copyOf(list);
        }

        @Override
        public InFilterEntry[] toArray() {
            return list.toArray(new InFilterEntry[size()]);
        }

        public PbStore store() {
            // Builds an immutable list first and serializes that, so the output matches what store
            // gives on the built list.
            return build().store();
        }
    }
}
