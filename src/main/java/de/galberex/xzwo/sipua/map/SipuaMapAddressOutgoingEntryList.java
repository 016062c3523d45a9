/*
 * Holds an immutable, ordered list of outgoing address map entries, each created from a
 * SipuaMapAddressOutgoingSource, and converts it to and from a PbStore. The list is backed by a
 * Guava ImmutableList, so changes go through the nested Builder: addAll and removeAll get a
 * builder from newBuilder, change its list, and build a new list instead of altering this one.
 * Factory methods return one shared empty instance for empty input. Restoring reads the child
 * stores one by one and skips any entry whose restoration fails, so a restored list can be shorter
 * than the stored one.
 */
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

public final class SipuaMapAddressOutgoingEntryList extends
        PbBaseArrayList<SipuaMapAddressOutgoingEntry, SipuaMapAddressOutgoingEntryList.Builder, SipuaMapAddressOutgoingEntryList> {
    /**
     * Shared result for every empty list made by newInstance, copyOf and Builder.copyToListImpl,
     * so empty lists built through those methods are the same object.
     */
    private static final SipuaMapAddressOutgoingEntryList EMPTY_INSTANCE = new SipuaMapAddressOutgoingEntryList(
            ImmutableList.of());

    public static SipuaMapAddressOutgoingEntryList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static SipuaMapAddressOutgoingEntryList newInstance(
            final SipuaMapAddressOutgoingSource... sources) {
        PbArguments.checkNotNull(sources, "sources");
        // Zero sources skip the builder and give the shared empty instance.
        if (sources.length == 0) {
            return getEmptyInstance();
        }
        // Each source becomes one entry, in argument order; a source passed twice gives two
        // entries.
        return Builder.newInstance(sources).build();
    }

    public static SipuaMapAddressOutgoingEntryList copyOf(
            final Collection<SipuaMapAddressOutgoingEntry> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf takes a snapshot, so later changes to the collection do not show in
        // this list, and it throws NullPointerException on a null element.
        return new SipuaMapAddressOutgoingEntryList(ImmutableList.copyOf(collection));
    }

    /**
     * A null store is rejected inside Builder.restore; entries that cannot be restored are
     * dropped, not reported.
     */
    public static SipuaMapAddressOutgoingEntryList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private SipuaMapAddressOutgoingEntryList(final ImmutableList<SipuaMapAddressOutgoingEntry> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        // Each entry's store is filed under an address derived from its position and the total
        // size, e.g. three entries go to fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3).
        for (final SipuaMapAddressOutgoingEntry entry : list) {
            storeBuilder.setStore(
                    PbStoreAddress.fromIndex(index++, size()),
                    entry.store());
        }
        return storeBuilder.build();
    }

    public SipuaMapAddressOutgoingEntryList addAll(
            final SipuaMapAddressOutgoingSource... sources) {
        final Builder builder = newBuilder();
        builder.addAll(sources);
        return builder.build();
    }

    public SipuaMapAddressOutgoingEntryList removeAll(
            final SipuaMapAddressOutgoingSource... sources) {
        final Builder builder = newBuilder();
        builder.removeAll(sources);
        return builder.build();
    }

    @Override
    public SipuaMapAddressOutgoingEntry[] toArray() {
        return list.toArray(new SipuaMapAddressOutgoingEntry[size()]);
    }

    @Override
    public String toString() {
        // The text form is the stored form, so it shows the same data that store() writes.
        return store().toString();
    }

    @Override
    protected SipuaMapAddressOutgoingEntryList copyOfImpl(
            final List<SipuaMapAddressOutgoingEntry> list) {
        // Copies into an ImmutableList so the new list does not share the caller's mutable list.
        return new SipuaMapAddressOutgoingEntryList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<SipuaMapAddressOutgoingEntry> list) {
        // The builder starts with this list's entries, so editing it leaves this list untouched.
        return new Builder(list);
    }

    /**
     * Mutable counterpart of the list; its inherited list field is edited in place until build
     * creates an immutable copy.
     */
    public static final class Builder
            extends
            PbBaseArrayList.Builder<SipuaMapAddressOutgoingEntry, SipuaMapAddressOutgoingEntryList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder newInstance(final SipuaMapAddressOutgoingSource... sources) {
            PbArguments.checkNotNull(sources, "sources");
            // Capacity is preset to the number of sources, since each source adds exactly one
            // entry.
            final Builder builder = newInstance(sources.length);
            for (final SipuaMapAddressOutgoingSource source : sources) {
                builder.add(SipuaMapAddressOutgoingEntry.newInstance(source));
            }
            return builder;
        }

        public static Builder copyOf(final Collection<SipuaMapAddressOutgoingEntry> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final SipuaMapAddressOutgoingEntryList source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Capacity matches the number of child stores, which is an upper bound once failed
            // entries are skipped.
            final Builder builder = newInstance(store.stores().size());
            for (final PbStore entryStore : store.stores()) {
                try {
                    builder.add(SipuaMapAddressOutgoingEntry.restore(entryStore));
                } catch (final PbRestorationException e) {
                    // Ignore.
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

        private Builder(final Collection<SipuaMapAddressOutgoingEntry> collection) {
            super(collection);
        }

        private Builder(final SipuaMapAddressOutgoingEntryList source) {
            super(source);
        }

        public void addAll(final SipuaMapAddressOutgoingSource... sources) {
            PbArguments.checkNotNull(sources, "sources");
            for (final SipuaMapAddressOutgoingSource source : sources) {
                add(SipuaMapAddressOutgoingEntry.newInstance(source));
            }
        }

        public void removeAll(final SipuaMapAddressOutgoingSource... sources) {
            PbArguments.checkNotNull(sources, "sources");
            // Every entry whose source equals a given source is removed, including repeated ones;
            // a source with no matching entry changes nothing. The cost grows with sources times
            // entries.
            for (final SipuaMapAddressOutgoingSource source : sources) {
                for (final Iterator<SipuaMapAddressOutgoingEntry> iterator = list.iterator(); iterator
                        .hasNext();) {
                    final SipuaMapAddressOutgoingEntry entry = iterator.next();
                    if (entry.getSource().equals(source)) {
                        // Removing through the iterator keeps the loop valid; calling list.remove
                        // here would make the next iterator step throw
                        // ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            }
        }

        @Override
        public SipuaMapAddressOutgoingEntry[] toArray() {
            return list.toArray(new SipuaMapAddressOutgoingEntry[size()]);
        }

        public PbStore store() {
            // Builds a full list first, so the builder's stored form matches the list it would
            // build.
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<SipuaMapAddressOutgoingEntry> list) {
            return copyOf(list);
        }

        @Override
        protected SipuaMapAddressOutgoingEntryList copyToListImpl(
                final ArrayList<SipuaMapAddressOutgoingEntry> list) {
            // Going through the list's copyOf means an empty builder builds the shared empty
            // instance.
            return SipuaMapAddressOutgoingEntryList.copyOf(list);
        }
    }
}
