/*
 * Holds the ordered entries of a completed search as an immutable list and offers a mutable
 * Builder for assembling one. All results created from a list go through copyOf, which copies the
 * input and returns one shared instance for every empty list. A result is saved as an array store
 * with one sub-store per entry, in list order. Builder.restore reads such a store back in that
 * same order. Equality and hashing depend only on the entries and their order.
 */
package de.galberex.ldap;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class LdapSearchResult implements Iterable<LdapSearchResultEntry> {

    /**
     * Shared by getEmptyInstance, copyOf and everything built from an empty list, so empty results
     * are the same object.
     */
    private static final LdapSearchResult EMPTY_INSTANCE = new LdapSearchResult(ImmutableList.of());

    private final ImmutableList<LdapSearchResultEntry> entries;

    public static LdapSearchResult getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the result. Guava's
     * ImmutableList.copyOf rejects null elements.
     */
    public static LdapSearchResult copyOf(final List<LdapSearchResultEntry> entries) {
        PbArguments.checkNotNull(entries, "entries");

        if (entries.isEmpty()) {
            return getEmptyInstance();
        }
        return new LdapSearchResult(ImmutableList.copyOf(entries));
    }

    /**
     * Inverse of store: rebuilds the entries from the array store's sub-stores.
     */
    public static LdapSearchResult restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private LdapSearchResult(final ImmutableList<LdapSearchResultEntry> entries) {
        PbArguments.checkNotNull(entries, "entries");
        this.entries = entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    public boolean contains(final LdapSearchResultEntry entry) {
        return entries.contains(entry);
    }

    public boolean containsAll(final LdapSearchResult result) {
        PbArguments.checkNotNull(result, "result");
        return entries.containsAll(result.entries);
    }

    /**
     * Returns -1 when the entry is absent, as List.indexOf does.
     */
    public int indexOf(final LdapSearchResultEntry entry) {
        PbArguments.checkNotNull(entry, "entry");
        return entries.indexOf(entry);
    }

    public int lastIndexOf(final LdapSearchResultEntry entry) {
        PbArguments.checkNotNull(entry, "entry");
        return entries.lastIndexOf(entry);
    }

    public LdapSearchResultEntry get(int index) {
        return entries.get(index);
    }

    @Override
    public Iterator<LdapSearchResultEntry> iterator() {
        return entries.iterator();
    }

    public ListIterator<LdapSearchResultEntry> listIterator() {
        return entries.listIterator();
    }

    public ListIterator<LdapSearchResultEntry> listIterator(int index) {
        return entries.listIterator(index);
    }

    /**
     * Returns a new result in reverse order; this result is not changed.
     */
    public LdapSearchResult reverse() {
        return copyOf(entries.reverse());
    }

    /**
     * Index bounds follow List.subList, and the range is copied into a new result.
     */
    public LdapSearchResult subList(int fromIndex, int toIndex) {
        return copyOf(entries.subList(fromIndex, toIndex));
    }

    public LdapSearchResultEntry[] toArray() {
        return entries.toArray(new LdapSearchResultEntry[size()]);
    }

    /**
     * Writes one sub-store per entry in list order, which is the layout Builder.restore expects.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (LdapSearchResultEntry entry : entries) {
            storeBuilder.appendStore(entry.store());
        }
        return storeBuilder.build();
    }

    /**
     * The builder owns its own copy of the entries, so editing it never changes this result.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    /**
     * Two results are equal when they hold equal entries in the same order.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapSearchResult)) {
            return false;
        }
        final LdapSearchResult other = (LdapSearchResult) obj;

        if (!entries.equals(other.entries)) {
            return false;
        }

        return true;
    }

    /**
     * Builds a fresh store on every call, so the cost grows with the number of entries.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * A mutable, unsynchronized list of entries. Most of its methods reject null entries and
     * mirror java.util.List on the backing ArrayList.
     */
    public static final class Builder {

        private final List<LdapSearchResultEntry> entries;

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<? extends LdapSearchResultEntry> entries) {
            return new Builder(entries);
        }

        public static Builder copyOf(final LdapSearchResult source) {
            return new Builder(source);
        }

        /**
         * Presizes the list to the store's length and restores each sub-store in order, so entry
         * positions survive a store and restore round trip.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance(store.length());
            for (PbStore subStore : store.stores()) {
                builder.add(LdapSearchResultEntry.restore(subStore));
            }
            return builder;
        }

        private Builder() {
            entries = new ArrayList<>();
        }

        private Builder(final int initialCapacity) {
            entries = new ArrayList<>(initialCapacity);
        }

        private Builder(final Collection<? extends LdapSearchResultEntry> entries) {
            PbArguments.checkNotNull(entries, "entries");
            this.entries = new ArrayList<>(entries);
        }

        private Builder(final LdapSearchResult source) {
            PbArguments.checkNotNull(source, "source");
            this.entries = new ArrayList<>(source.entries);
        }

        public int size() {
            return entries.size();
        }

        public boolean isEmpty() {
            return entries.isEmpty();
        }

        public boolean contains(final LdapSearchResultEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            return entries.contains(entry);
        }

        public boolean containsAll(final LdapSearchResult result) {
            PbArguments.checkNotNull(result, "result");
            return entries.containsAll(result.entries);
        }

        /**
         * Appends at the end; duplicates are allowed, so adding the same entry twice stores it
         * twice.
         */
        public boolean add(final LdapSearchResultEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            return entries.add(entry);
        }

        public void add(
                final int index,
                final LdapSearchResultEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            entries.add(index, entry);
        }

        public boolean addAll(final LdapSearchResult result) {
            PbArguments.checkNotNull(result, "result");
            return entries.addAll(result.entries);
        }

        public boolean addAll(
                final int index,
                final LdapSearchResult result) {
            PbArguments.checkNotNull(result, "result");
            return entries.addAll(index, result.entries);
        }

        /**
         * Removes only the first equal entry, as List.remove does.
         */
        public boolean remove(final LdapSearchResultEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            return entries.remove(entry);
        }

        public LdapSearchResultEntry remove(final int index) {
            return entries.remove(index);
        }

        public boolean removeAll(final LdapSearchResult result) {
            PbArguments.checkNotNull(result, "result");
            return entries.removeAll(result.entries);
        }

        public boolean retainAll(final LdapSearchResult result) {
            PbArguments.checkNotNull(result, "result");
            return entries.retainAll(result.entries);
        }

        public void clear() {
            this.entries.clear();
        }

        public LdapSearchResultEntry get(final int index) {
            return entries.get(index);
        }

        public LdapSearchResultEntry set(
                final int index,
                final LdapSearchResultEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            return entries.set(index, entry);
        }

        public int indexOf(final LdapSearchResultEntry entry) {
            PbArguments.checkNotNull(entry, "entry");

            return entries.indexOf(entry);
        }

        public int lastIndexOf(final LdapSearchResultEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            return entries.lastIndexOf(entry);
        }

        public Iterator<LdapSearchResultEntry> iterator() {
            return entries.iterator();
        }

        public ListIterator<LdapSearchResultEntry> listIterator() {
            return entries.listIterator();
        }

        public ListIterator<LdapSearchResultEntry> listIterator(int index) {
            return entries.listIterator(index);
        }

        /**
         * The range is copied into a new builder, so later edits to either builder do not affect
         * the other.
         */
        public Builder subList(
                final int fromIndex,
                final int toIndex) {
            return new Builder(entries.subList(fromIndex, toIndex));
        }

        public LdapSearchResultEntry[] toArray() {
            return entries.toArray(new LdapSearchResultEntry[size()]);
        }

        /**
         * Copies the current entries, so later edits to this builder do not change the built
         * result; an empty builder yields the shared empty result.
         */
        public LdapSearchResult build() {
            return LdapSearchResult.copyOf(entries);
        }

        /**
         * Builds a snapshot and stores it only to render text, so the builder itself is unchanged.
         */
        @Override
        public String toString() {
            return build().toString();
        }

    }

}
