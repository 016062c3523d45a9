package de.galberex.xzwo.sipua.map;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Immutable list of incoming address entries. Every change goes through a Builder and yields a new
 * list; instances are never modified after construction.
 */
public final class SipuaMapAddressIncomingEntryList
        extends
            PbBaseArrayList< //
                SipuaMapAddressIncomingEntry, //
                SipuaMapAddressIncomingEntryList.Builder, //
                SipuaMapAddressIncomingEntryList> {
    /**
     * Shared empty list, returned by newInstance and copyOf for empty input so that no new empty
     * list is allocated.
     */
    private static final SipuaMapAddressIncomingEntryList EMPTY_INSTANCE = new SipuaMapAddressIncomingEntryList(
            ImmutableList.of());

    /**
     * @return an empty instance.
     */
    public static SipuaMapAddressIncomingEntryList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Provides a new immutable instance.
     *
     * @param sources
     *            the sources to fill it with.
     *
     * @return the result.
     */
    public static SipuaMapAddressIncomingEntryList newInstance(
            final SipuaMapAddressIncomingSource... sources) {
        PbArguments.checkNotNull(sources, "sources");
        // An empty argument array gives the shared empty instance rather than a new list.
        if (sources.length == 0) {
            return getEmptyInstance();
        } else {
            // Each source is wrapped in its own entry. Duplicate sources stay as separate entries,
            // in argument order.
            return Builder.newInstance(sources)//
                    .build();
        }
    }

    /**
     * Creates a copy of an existing list
     *
     * @param collection
     *            the list to copy.
     *
     * @return the copy.
     */
    public static SipuaMapAddressIncomingEntryList copyOf(
            final Collection<SipuaMapAddressIncomingEntry> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // An empty collection gives the shared empty instance. ImmutableList.copyOf rejects null
        // elements, so a collection containing null fails here.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new SipuaMapAddressIncomingEntryList(
                    ImmutableList.copyOf(collection));
        }
    }

    /**
     * Creates an instance from a store
     *
     * @param store
     *            the store with the data.
     *
     * @return the new instance.
     */
    public static SipuaMapAddressIncomingEntryList restore(
            final PbStore store) {
        // Entries that fail to restore are dropped silently by Builder.restore. A partly corrupt
        // store gives a shorter list, not an error.
        return Builder.restore(store)//
                .build();
    }

    private SipuaMapAddressIncomingEntryList(
            final ImmutableList<SipuaMapAddressIncomingEntry> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        // Each entry is stored under an index address built from its position and the list size,
        // so restoring visits the entries through store.stores(). For three entries the addresses
        // are built from (0,3), (1,3) and (2,3).
        for (final SipuaMapAddressIncomingEntry entry : this.list) {

            storeBuilder.setStore(PbStoreAddress.fromIndex(//
                    index++,//
                    size()), //
                    entry.store());
        }
        return storeBuilder.build();
    }

    /**
     * Provides a new list with additional entries.
     *
     * @param sources
     *            the sources to add.
     *
     * @return the result.
     */
    public SipuaMapAddressIncomingEntryList addAll(
            final SipuaMapAddressIncomingSource... sources) {
        // The builder starts as a copy of this list, so this list stays unchanged and a new list
        // is returned.
        final SipuaMapAddressIncomingEntryList.Builder builder = newBuilder();
        builder.addAll(sources);
        return builder.build();
    }

    /**
     * Provides a new list with less entries.
     *
     * @param sources
     *            the sources to remove.
     *
     * @return the result.
     */
    public SipuaMapAddressIncomingEntryList removeAll(
            final SipuaMapAddressIncomingSource... sources) {
        // Removes every entry whose source equals one of the given sources, including all
        // duplicates. Sources that are not present are ignored.
        final SipuaMapAddressIncomingEntryList.Builder builder = newBuilder();
        builder.removeAll(sources);
        return builder.build();
    }

    /**
     * @return an array containing all elements (data objects!) of this list.
     */
    @Override
    public SipuaMapAddressIncomingEntry[] toArray() {
        return this.list.toArray(new SipuaMapAddressIncomingEntry[size()]);
    }

    @Override
    public String toString() {
        // The text form is the store form, so two lists with equal entries print the same.
        return store().toString();
    }

    @Override
    protected SipuaMapAddressIncomingEntryList copyOfImpl(
            final List<SipuaMapAddressIncomingEntry> newList) {
        return new SipuaMapAddressIncomingEntryList(
                ImmutableList.copyOf(newList));
    }

    @Override
    protected SipuaMapAddressIncomingEntryList.Builder copyToBuilderImpl(
            final ImmutableList<SipuaMapAddressIncomingEntry> list) {
        return new SipuaMapAddressIncomingEntryList.Builder(list);
    }

    public static final class Builder
            extends
                PbBaseArrayList.Builder< //
                    SipuaMapAddressIncomingEntry, //
                    SipuaMapAddressIncomingEntryList, //
                    SipuaMapAddressIncomingEntryList.Builder> {
        /**
         * Creates a new builder.
         *
         * @return the builder.
         */
        public static SipuaMapAddressIncomingEntryList.Builder newInstance() {
            return new SipuaMapAddressIncomingEntryList.Builder();
        }

        /**
         * Creates a new builder.
         *
         * @param initialCapacity
         *            the initial capacity.
         *
         * @return the Builder.
         */
        public static SipuaMapAddressIncomingEntryList.Builder newInstance(//
                final int initialCapacity//
        ) {
            return new SipuaMapAddressIncomingEntryList.Builder(
                    initialCapacity);
        }

        /**
         * Creates a new builder with initial entries.
         *
         * @param sources
         *            the sources to add.
         *
         * @return the builder.
         */
        public static SipuaMapAddressIncomingEntryList.Builder newInstance(
                final SipuaMapAddressIncomingSource... sources) {
            PbArguments.checkNotNull(sources, "sources");
            final SipuaMapAddressIncomingEntryList.Builder builder = newInstance(
                    sources.length);
            // The builder is sized to the number of sources, one entry per source with no
            // deduplication.
            for (final SipuaMapAddressIncomingSource source : sources) {
                builder.add(SipuaMapAddressIncomingEntry.newInstance(source));
            }
            return builder;
        }

        /**
         * Creates a new builder (and adds the data objects in the supplied
         * collection)
         *
         * @param collection
         *            the collection to read the data (data objects!) to add to
         *            the new Builder.
         *
         * @return the Builder.
         */
        public static SipuaMapAddressIncomingEntryList.Builder copyOf(//
                final Collection<SipuaMapAddressIncomingEntry> collection//
        ) {
            return new SipuaMapAddressIncomingEntryList.Builder(collection);
        }

        /**
         * Creates a new builder (and adds the content of the supplied list)
         *
         * @param list
         *            the list to read the data (data objects!) to add to the
         *            new Builder.
         *
         * @return the Builder.
         */
        public static SipuaMapAddressIncomingEntryList.Builder copyOf(//
                final SipuaMapAddressIncomingEntryList list//
        ) {
            return new SipuaMapAddressIncomingEntryList.Builder(list);
        }

        /**
         * Creates a new builder (and adds the elements store inside the
         * supplied store to it)
         *
         * @param store
         *            the store to add element objects from.
         *
         * @return the Builder.
         */
        public static SipuaMapAddressIncomingEntryList.Builder restore(//
                final PbStore store//
        ) {
            PbArguments.checkNotNull(store, "store");
            // Capacity is the number of child stores. Entries that fail to restore leave that
            // capacity unused.
            final SipuaMapAddressIncomingEntryList.Builder builder = newInstance(
                    store.stores().size());
            for (final PbStore entryStore : store.stores()) {
                try {
                    builder.add(SipuaMapAddressIncomingEntry.restore(//
                            entryStore));
                } catch (final PbRestorationException e) {
                    // do not restore invalid entry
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

        private Builder(final Collection<SipuaMapAddressIncomingEntry> c) {
            super(c);
        }

        private Builder(final SipuaMapAddressIncomingEntryList source) {
            super(source);
        }

        /**
         * Adds elements
         *
         * @param sources
         *            the sources to add.
         */
        public void addAll(
                final SipuaMapAddressIncomingSource... sources) {
            PbArguments.checkNotNull(sources, "sources");
            for (final SipuaMapAddressIncomingSource source : sources) {
                add(SipuaMapAddressIncomingEntry.newInstance(source));
            }
        }

        /**
         * Removes elements
         *
         * @param sources
         *            the sources to remove.
         */
        public void removeAll(
                final SipuaMapAddressIncomingSource... sources) {
            PbArguments.checkNotNull(sources, "sources");
            for (final SipuaMapAddressIncomingSource source : sources) {
                // A fresh iterator for each source scans the whole list. Removing through the
                // iterator avoids a ConcurrentModificationException during the scan.
                final Iterator<SipuaMapAddressIncomingEntry> iterator = this.list
                        .iterator();
                while (iterator.hasNext()) {
                    final SipuaMapAddressIncomingEntry next = iterator.next();
                    // A null source argument never matches, because equals is called on the
                    // entry's source.
                    if (next.getSource().equals(source)) {
                        iterator.remove();
                    }
                }
            }
        }

        @Override
        public SipuaMapAddressIncomingEntry[] toArray() {
            return this.list
                    .toArray(new SipuaMapAddressIncomingEntry[size()]);
        }

        /**
         * @return the store of this list.
         */
        public PbStore store() {
            // Builds an immutable snapshot first and stores that, so the builder and the built
            // list produce identical stores.
            return build().store();
        }

        @Override
        protected SipuaMapAddressIncomingEntryList.Builder copyOfImpl(
                final List<SipuaMapAddressIncomingEntry> list) {
            return copyOf(list);
        }

        @Override
        protected SipuaMapAddressIncomingEntryList copyToListImpl(
                final ArrayList<SipuaMapAddressIncomingEntry> list) {
            return SipuaMapAddressIncomingEntryList.copyOf(list);
        }
    }
}
