/*
 * Holds an immutable, ordered list of ActiveCall values and converts it to and from an
 * array-shaped PbStore. Lists are created only through copyOf, and restore, reverse, subList and
 * Builder.build all end there. As a result every empty list is the shared EMPTY_INSTANCE, and
 * every non-empty one wraps its own ImmutableList snapshot. The mutable Builder edits an ArrayList
 * and is turned back into a list by build. Hash codes are cached lazily and reused by equals as a
 * quick mismatch test.
 */
package de.galberex.xzwo.anm_monitor.active_calls;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ActiveCallList implements Iterable<ActiveCall> {

    /**
     * Shared empty list; copyOf returns it for any empty input, so empty results allocate nothing.
     */
    private static final ActiveCallList EMPTY_INSTANCE = new ActiveCallList(ImmutableList.of());

    private final ImmutableList<ActiveCall> calls;
    /**
     * Lazily computed hash of calls; 0 means not yet computed, so a list whose real hash is 0
     * simply recomputes it on each call.
     */
    private int hash;

    public static ActiveCallList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * ImmutableList.copyOf snapshots the input, so later changes to the caller's list do not show
     * through; it also rejects null elements with a NullPointerException.
     */
    public static ActiveCallList copyOf(final List<ActiveCall> calls) {
        PbArguments.checkNotNull(calls, "calls");
        
        if (calls.isEmpty()) {
            return getEmptyInstance();
        }
        else {
            return new ActiveCallList(ImmutableList.copyOf(calls));
        }
    }

    /**
     * Calls that fail to restore are skipped by Builder.restore, so the result may hold fewer
     * calls than the store has entries, and this method declares no PbRestorationException.
     */
    public static ActiveCallList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Private so that every instance comes from copyOf or EMPTY_INSTANCE; the list passed in is
     * already immutable and is kept as is.
     */
    private ActiveCallList(final ImmutableList<ActiveCall> calls) {
        PbArguments.checkNotNull(calls, "calls");

        this.calls = calls;
    }

    public boolean isEmpty() {
        return this.calls.isEmpty();
    }

    public int size() {
        return this.calls.size();
    }

    public boolean contains(final ActiveCall call) {
        return this.calls.contains(call);
    }

    public boolean containsAll(final ActiveCallList list) {
        PbArguments.checkNotNull(list, "list");

        return this.calls.containsAll(list.calls);
    }

    /**
     * Returns -1 when the call is absent; a null call is rejected by the check.
     */
    public int indexOf(final ActiveCall call) {
        PbArguments.checkNotNull(call, "call");

        return this.calls.indexOf(call);
    }

    public int lastIndexOf(final ActiveCall call) {
        PbArguments.checkNotNull(call, "call");

        return this.calls.lastIndexOf(call);
    }

    public ActiveCall get(final int index) {
        return this.calls.get(index);
    }

    @Override
    public Iterator<ActiveCall> iterator() {
        return this.calls.iterator();
    }

    public ListIterator<ActiveCall> listIterator() {
        return this.calls.listIterator();
    }

    public ListIterator<ActiveCall> listIterator(final int index) {
        return this.calls.listIterator(index);
    }

    /**
     * Returns a new list in reverse order and leaves this one unchanged; an empty list yields
     * EMPTY_INSTANCE again.
     */
    public ActiveCallList reverse() {
        return copyOf(this.calls.reverse());
    }

    /**
     * Copies the half-open range [fromIndex, toIndex) into an independent list: for 5 calls,
     * subList(1, 3) holds calls 1 and 2, and equal indices give the empty instance. Out-of-range
     * indices throw IndexOutOfBoundsException.
     */
    public ActiveCallList subList(final int fromIndex, final int toIndex) {
        return copyOf(this.calls.subList(fromIndex, toIndex));
    }

    /**
     * A fresh array on each call, so callers may change it without affecting this list.
     */
    public ActiveCall[] toArray() {
        return this.calls.toArray(new ActiveCall[this.size()]);
    }

    /**
     * Writes one nested store per call, in list order; restore reads them back and skips any call
     * that fails.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (final ActiveCall call : this.calls) {
            storeBuilder.appendStore(call.store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        if (result == 0) {
            result = this.calls.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ActiveCallList)) {
            return false;
        }

        final ActiveCallList other = (ActiveCallList)obj;

        // If both hashes are cached and differ, the lists cannot be equal, because equal lists
        // have equal hashes; a zero hash means not yet computed and skips this test.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        // Compares element by element in order, so the same calls in a different order are
        // unequal.
        if (!this.calls.equals(other.calls)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    /**
     * Mutable counterpart backed by an ArrayList; each method that takes a call rejects null, and
     * build takes an immutable copy so the builder stays usable afterwards.
     */
    public static final class Builder {

        private final List<ActiveCall> calls;

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * The collection is copied, so later changes to it do not reach the builder.
         */
        public static Builder copyOf(final Collection<? extends ActiveCall> calls) {
            return new Builder(calls);
        }

        public static Builder copyOf(final ActiveCallList source) {
            return new Builder(source);
        }

        /**
         * Presizes to store.length(), then restores each nested store in order and drops those
         * that throw PbRestorationException; for 3 entries with the second malformed, the builder
         * holds the first and third.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final ActiveCallList.Builder builder = newInstance(store.length());

            for (final PbStore callStore : store.stores()) {
                try {
                    builder.add(ActiveCall.restore(callStore));
                }
                catch (final PbRestorationException ex) {
                    // skip calls that cannot be restored
                }
            }

            return builder;
        }

        private Builder() {
            this.calls = new ArrayList<ActiveCall>();
        }

        private Builder(final int initialCapacity) {
            this.calls = new ArrayList<ActiveCall>(initialCapacity);
        }

        private Builder(final Collection<? extends ActiveCall> calls) {
            PbArguments.checkNotNull(calls, "calls");

            this.calls = new ArrayList<ActiveCall>(calls);
        }

        private Builder(final ActiveCallList source) {
            PbArguments.checkNotNull(source, "source");

            this.calls = new ArrayList<ActiveCall>(source.calls);
        }
        
        public int size() {
            return this.calls.size();
        }

        public boolean isEmpty() {
            return this.calls.isEmpty();
        }

        public boolean contains(final ActiveCall call) {
            PbArguments.checkNotNull(call, "call");

            return this.calls.contains(call);
        }

        public boolean containsAll(final ActiveCallList list) {
            PbArguments.checkNotNull(list, "list");

            return this.calls.containsAll(list.calls);
        }

        public boolean add(final ActiveCall call) {
            PbArguments.checkNotNull(call, "call");

            return this.calls.add(call);
        }

        /**
         * Inserts at index and shifts later calls right; index must lie in 0..size(), or ArrayList
         * throws IndexOutOfBoundsException.
         */
        public void add(final int index, final ActiveCall call) {
            PbArguments.checkNotNull(call, "call");

            this.calls.add(index, call);
        }

        public boolean addAll(final ActiveCallList list) {
            PbArguments.checkNotNull(list, "list");

            return this.calls.addAll(list.calls);
        }

        public boolean addAll(final int index, final ActiveCallList list) {
            PbArguments.checkNotNull(list, "list");

            return this.calls.addAll(index, list.calls);
        }

        public boolean remove(final ActiveCall call) {
            PbArguments.checkNotNull(call, "call");

            return this.calls.remove(call);
        }

        /**
         * Removes by position and returns the removed call, whereas the ActiveCall overload
         * removes only the first equal occurrence.
         */
        public ActiveCall remove(final int index) {
            return this.calls.remove(index);
        }

        /**
         * Removes every occurrence of each call found in list, not just one per entry.
         */
        public boolean removeAll(final ActiveCallList list) {
            PbArguments.checkNotNull(list, "list");

            return this.calls.removeAll(list.calls);
        }

        public boolean retainAll(final ActiveCallList list) {
            PbArguments.checkNotNull(list, "list");

            return this.calls.retainAll(list.calls);
        }

        public void clear() {
            this.calls.clear();
        }

        public ActiveCall get(final int index) {
            return this.calls.get(index);
        }

        public ActiveCall set(final int index, final ActiveCall call) {
            PbArguments.checkNotNull(call, "call");

            return this.calls.set(index, call);
        }

        public int indexOf(final ActiveCall call) {
            PbArguments.checkNotNull(call, "call");

            return this.calls.indexOf(call);
        }

        public int lastIndexOf(final ActiveCall call) {
            PbArguments.checkNotNull(call, "call");

            return this.calls.lastIndexOf(call);
        }

        /**
         * The iterators read the live ArrayList, so changing the builder other than through the
         * iterator while iterating may raise ConcurrentModificationException.
         */
        public Iterator<ActiveCall> iterator() {
            return this.calls.iterator();
        }

        public ListIterator<ActiveCall> listIterator() {
            return this.calls.listIterator();
        }

        public ListIterator<ActiveCall> listIterator(final int index) {
            return this.calls.listIterator(index);
        }

        /**
         * Unlike List.subList, returns an independent builder holding a copy of the range, so
         * edits to it do not reach this builder.
         */
        public Builder subList(final int fromIndex, final int toIndex) {
            return new Builder(this.calls.subList(fromIndex, toIndex));
        }

        public ActiveCall[] toArray() {
            return this.calls.toArray(new ActiveCall[this.size()]);
        }

        /**
         * Later builder edits leave the returned list unchanged, and an empty builder yields the
         * shared empty instance.
         */
        public ActiveCallList build() {
            return ActiveCallList.copyOf(this.calls);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a snapshot on every call, so the value follows the current contents and costs a
         * full copy; a builder should not serve as a hash key while it is still being edited.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder)obj;

            // Two builders are equal when they hold equal calls in the same order.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
