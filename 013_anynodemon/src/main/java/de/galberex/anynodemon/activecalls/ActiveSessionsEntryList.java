/*
 * Holds an immutable ordered list of session entries backed by a Guava ImmutableList, with a
 * Builder over an ArrayList for editing. copyOf and Builder.build return the one shared empty
 * instance whenever the result would be empty. store writes each entry at an index address, with
 * its session id as the entry value and its own store as the sub-store, and restore reads that
 * layout back through the Builder. getSessionCount counts entries by the state of their
 * significant incoming call; the hash is cached, and equals uses it as an early exit.
 */
package de.galberex.anynodemon.activecalls;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public final class ActiveSessionsEntryList implements Iterable<ActiveSessionsEntry> {

    /**
     * Shared by every empty result of copyOf, so building an empty list allocates nothing.
     */
    private static final ActiveSessionsEntryList EMPTY_INSTANCE = new ActiveSessionsEntryList(ImmutableList.<ActiveSessionsEntry>of());
    private final ImmutableList<ActiveSessionsEntry> entries;
    private int hash;

    public static final ActiveSessionsEntryList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * ImmutableList.copyOf takes a snapshot, so later changes to the passed list do not show in
     * the result.
     */
    public static final ActiveSessionsEntryList copyOf(final List<ActiveSessionsEntry> entries) {
        PbArguments.checkNotNull(entries, "entries");
        if (entries.isEmpty()) {
            return getEmptyInstance();
        }
        return new ActiveSessionsEntryList(ImmutableList.copyOf(entries));
    }

    public static final ActiveSessionsEntryList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private ActiveSessionsEntryList(final ImmutableList<ActiveSessionsEntry> entries) {
        super();
        PbArguments.checkNotNull(entries, "entries");
        this.entries = entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    public boolean contains(final ActiveSessionsEntry entry) {
        return entries.contains(entry);
    }

    public boolean containsAll(final ActiveSessionsEntryList list) {
        PbArguments.checkNotNull(list, "list");
        return entries.containsAll(list.entries);
    }

    public int indexOf(final ActiveSessionsEntry entry) {
        PbArguments.checkNotNull(entry, "entry");
        return entries.indexOf(entry);
    }

    public int lastIndexOf(final ActiveSessionsEntry entry) {
        PbArguments.checkNotNull(entry, "entry");
        return entries.lastIndexOf(entry);
    }

    public ActiveSessionsEntry get(final int index) {
        return entries.get(index);
    }

    public Iterator<ActiveSessionsEntry> iterator() {
        return entries.iterator();
    }

    public ListIterator<ActiveSessionsEntry> listIterator() {
        return entries.listIterator();
    }

    public ListIterator<ActiveSessionsEntry> listIterator(final int index) {
        return entries.listIterator(index);
    }

    /**
     * Goes through copyOf, so the result is a new independent list, or the shared empty instance
     * when there is nothing to reverse.
     */
    public ActiveSessionsEntryList reverse() {
        return copyOf(entries.reverse());
    }

    /**
     * An empty range (fromIndex equal to toIndex) yields the shared empty instance; out-of-range
     * indexes make ImmutableList.subList throw IndexOutOfBoundsException.
     */
    public ActiveSessionsEntryList subList(final int fromIndex, final int toIndex) {
        return copyOf(entries.subList(fromIndex, toIndex));
    }

    public ActiveSessionsEntry[] toArray() {
        return entries.toArray(new ActiveSessionsEntry[size()]);
    }

    /**
     * Looks only at each entry's significant incoming call (master, else incoming), so entries
     * with neither are never counted. Example: three entries, whose significant incoming calls are
     * in state A, in state B and absent, counted against the set {A}, give 1.
     */
    public int getSessionCount(final Set<ActiveSessionsCallState> callStates) {
        PbArguments.checkNotNull(callStates, "callStates");
        int count = 0;
        for (ActiveSessionsEntry entry : this.entries) {
            PbOptional<ActiveSessionsCall> incomingCall = entry.getSignificantIncoming();
            if (incomingCall.isPresent() && callStates.contains(incomingCall.get().getCallState())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each address comes from PbStoreAddress.fromIndex with the list size, which keeps the
     * positions in the store. The session id goes in as the entry value because
     * ActiveSessionsEntry.store leaves it out.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final ActiveSessionsEntry entry : entries) {
            storeBuilder.set(new PbStore.Entry(PbStoreAddress.fromIndex(index++, size()), entry.getSessionId(), entry.store()));
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached once computed; the backing list is immutable, so its hash cannot change afterwards.
     */
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            result = entries.hashCode();
            hash = result;
        }
        return result;
    }

    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActiveSessionsEntryList)) {
            return false;
        }
        final ActiveSessionsEntryList other = (ActiveSessionsEntryList) obj;
        // When both hashes are already cached and differ, the lists cannot be equal, so the
        // element-by-element comparison is skipped.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.entries.equals(other.entries)) {
            return false;
        }
        return true;
    }

    /**
     * Builds the full store form just to produce text, so the cost grows with the number of
     * entries and calls.
     */
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static final Builder newInstance() {
            return new Builder();
        }

        public static final Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static final Builder copyOf(final Collection<? extends ActiveSessionsEntry> entries) {
            return new Builder(entries);
        }

        public static final Builder copyOf(final ActiveSessionsEntryList source) {
            return new Builder(source);
        }

        /**
         * Reads back the layout store writes: each entry with both a sub-store and a value becomes
         * one ActiveSessionsEntry, with the value as its session id, and entries lacking either
         * part are skipped without error. Entries are added in the order store.entries() yields
         * them, and the initial capacity is taken from store.stores().size().
         */
        public static final Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance(store.stores().size());
            for (PbStore.Entry entry : store.entries()) {
                final PbOptional<PbStore> entryStore = entry.getOptionalStore();
                final PbOptional<String> entryValue = entry.getOptionalValue();
                if (entryStore.isPresent() && entryValue.isPresent()) {
                    builder.add(ActiveSessionsEntry.restore(entryValue.get(), entryStore.get()));
                }
            }
            return builder;
        }
        /**
         * Mutable working list; each constructor creates its own ArrayList, so edits never reach a
         * source list or collection.
         */
        private final List<ActiveSessionsEntry> entries;

        private Builder() {
            super();
            this.entries = new ArrayList<>();
        }

        private Builder(final int initialCapacity) {
            super();
            this.entries = new ArrayList<>(initialCapacity);
        }

        private Builder(final Collection<? extends ActiveSessionsEntry> entries) {
            super();
            PbArguments.checkNotNull(entries, "entries");
            this.entries = new ArrayList<>(entries);
        }

        private Builder(final ActiveSessionsEntryList source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.entries = new ArrayList<>(source.entries);
        }

        public int size() {
            return entries.size();
        }
        
        public boolean isEmpty() {
            return entries.isEmpty();
        }

        public boolean contains(final ActiveSessionsEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            return entries.contains(entry);
        }

        public boolean containsAll(final ActiveSessionsEntryList list) {
            PbArguments.checkNotNull(list, "list");
            return entries.containsAll(list.entries);
        }

        public boolean add(final ActiveSessionsEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            return entries.add(entry);
        }

        /**
         * An index equal to size appends; any other index outside 0 to size makes ArrayList.add
         * throw IndexOutOfBoundsException.
         */
        public void add(final int index, final ActiveSessionsEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            entries.add(index, entry);
        }

        public boolean addAll(final ActiveSessionsEntryList list) {
            PbArguments.checkNotNull(list, "list");
            return entries.addAll(list.entries);
        }

        public boolean addAll(final int index, final ActiveSessionsEntryList list) {
            PbArguments.checkNotNull(list, "list");
            return entries.addAll(index, list.entries);
        }

        /**
         * Removes only the first entry equal to the argument.
         */
        public boolean remove(final ActiveSessionsEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            return entries.remove(entry);
        }

        /**
         * Java overload rules pick this method for an int argument; it returns the entry that was
         * removed.
         */
        public ActiveSessionsEntry remove(final int index) {
            return entries.remove(index);
        }

        /**
         * Removes every occurrence of each entry found in list, whereas
         * remove(ActiveSessionsEntry) removes only one.
         */
        public boolean removeAll(final ActiveSessionsEntryList list) {
            PbArguments.checkNotNull(list, "list");
            return entries.removeAll(list.entries);
        }

        /**
         * Keeps only entries that also occur in list, with duplicates and order kept.
         */
        public boolean retainAll(final ActiveSessionsEntryList list) {
            PbArguments.checkNotNull(list, "list");
            return entries.retainAll(list.entries);
        }

        public void clear() {
            entries.clear();
        }

        public ActiveSessionsEntry get(final int index) {
            return entries.get(index);
        }

        public ActiveSessionsEntry set(final int index, final ActiveSessionsEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            return entries.set(index, entry);
        }

        public int indexOf(final ActiveSessionsEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            return entries.indexOf(entry);
        }

        public int lastIndexOf(final ActiveSessionsEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            return entries.lastIndexOf(entry);
        }

        public Iterator<ActiveSessionsEntry> iterator() {
            return entries.iterator();
        }

        public ListIterator<ActiveSessionsEntry> listIterator() {
            return entries.listIterator();
        }

        public ListIterator<ActiveSessionsEntry> listIterator(final int index) {
            return entries.listIterator(index);
        }

        /**
         * Copies the subList view into a new Builder, so edits to the result do not reach this
         * Builder.
         */
        public Builder subList(final int fromIndex, final int toIndex) {
            return new Builder(entries.subList(fromIndex, toIndex));
        }

        public ActiveSessionsEntry[] toArray() {
            return entries.toArray(new ActiveSessionsEntry[size()]);
        }

        /**
         * Snapshot of the current contents: later edits to the Builder do not affect it, and an
         * empty Builder yields the shared empty instance.
         */
        public ActiveSessionsEntryList build() {
            return ActiveSessionsEntryList.copyOf(entries);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builder hash and equality follow the list it would build right now, so both change as
         * the Builder is edited.
         */
        public int hashCode() {
            return build().hashCode();
        }

        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        public String toString() {
            return build().toString();
        }

    }

}
