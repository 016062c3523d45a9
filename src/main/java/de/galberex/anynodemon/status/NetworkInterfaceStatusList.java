/*
 * Holds an immutable, ordered list of NetworkInterfaceStatus values on top of a Guava
 * ImmutableList, paired with a mutable Builder backed by its own ArrayList. Elements are collected
 * in the Builder, and build() hands them to copyOf, which copies them into a new immutable list or
 * returns the shared empty instance. store() writes one child store per element under an
 * index-based address, and restore() reads those child stores back in order through
 * Builder.restore. The list caches its hash code lazily, while the Builder's hashCode, equals and
 * toString first build an immutable copy and delegate to it.
 */
package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class NetworkInterfaceStatusList
        implements Iterable<NetworkInterfaceStatus> {

    /**
     * Shared result for every empty input to copyOf, so empty lists do not allocate; equality
     * still compares contents, not identity.
     */
    private static final NetworkInterfaceStatusList EMPTY_INSTANCE = new NetworkInterfaceStatusList(ImmutableList.of());

    private final ImmutableList<NetworkInterfaceStatus> statuses;

    /**
     * Lazily cached hash of statuses; 0 means not yet computed, so a list whose real hash is 0
     * recomputes it on each call.
     */
    private int hash;

    public static NetworkInterfaceStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Empty input yields EMPTY_INSTANCE; otherwise the elements are copied, so later changes to
     * the caller's list do not show here.
     */
    public static NetworkInterfaceStatusList copyOf(List<NetworkInterfaceStatus> statuses) {
        PbArguments.checkNotNull(statuses, "statuses");
        if (statuses.isEmpty()) {
            return getEmptyInstance();
        }
        return new NetworkInterfaceStatusList(ImmutableList.copyOf(statuses));
    }

    /**
     * Reverses store(): Builder.restore turns each child store back into an element, in the order
     * store.stores() returns them.
     */
    public static NetworkInterfaceStatusList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Takes the given list as is without copying, so callers must pass an ImmutableList they will
     * not reuse for other contents.
     */
    private NetworkInterfaceStatusList(ImmutableList<NetworkInterfaceStatus> statuses) {
        PbArguments.checkNotNull(statuses, "statuses");
        this.statuses = statuses;
    }

    public boolean isEmpty() {
        return statuses.isEmpty();
    }

    public int size() {
        return statuses.size();
    }

    /**
     * Unlike indexOf and lastIndexOf, no null check is made here; the argument goes straight to
     * the list.
     */
    public boolean contains(NetworkInterfaceStatus status) {
        return statuses.contains(status);
    }

    public boolean containsAll(NetworkInterfaceStatusList list) {
        PbArguments.checkNotNull(list, "list");
        return statuses.containsAll(list.statuses);
    }

    /**
     * Returns the position of the first element equal to status, or -1 if none matches; null is
     * rejected by PbArguments.
     */
    public int indexOf(NetworkInterfaceStatus status) {
        PbArguments.checkNotNull(status, "status");
        return statuses.indexOf(status);
    }

    public int lastIndexOf(NetworkInterfaceStatus status) {
        PbArguments.checkNotNull(status, "status");
        return statuses.lastIndexOf(status);
    }

    public NetworkInterfaceStatus get(int index) {
        return statuses.get(index);
    }

    @Override
    public Iterator<NetworkInterfaceStatus> iterator() {
        return statuses.iterator();
    }

    public ListIterator<NetworkInterfaceStatus> listIterator() {
        return statuses.listIterator();
    }

    public ListIterator<NetworkInterfaceStatus> listIterator(int index) {
        return statuses.listIterator(index);
    }

    /**
     * statuses.reverse() gives a reversed view that copyOf then copies, so an empty list still
     * reverses to EMPTY_INSTANCE.
     */
    public NetworkInterfaceStatusList reverse() {
        return copyOf(statuses.reverse());
    }

    /**
     * fromIndex is inclusive and toIndex exclusive; for five elements, subList(1, 3) holds the
     * elements at positions 1 and 2, copied into a new list.
     */
    public NetworkInterfaceStatusList subList(int fromIndex, int toIndex) {
        return copyOf(statuses.subList(fromIndex, toIndex));
    }

    /**
     * Hands a presized array to the list, so a new array of exactly size() elements is filled and
     * returned on each call.
     */
    @SuppressWarnings({"SuspiciousToArrayCall"})
    public NetworkInterfaceStatus[] toArray() {
        return statuses.toArray(new NetworkInterfaceStatus[size()]);
    }

    /**
     * Each element's own store is placed at an address built from its position and the total size;
     * for three elements these come from (0, 3), (1, 3) and (2, 3).
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (NetworkInterfaceStatus status : statuses) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
        }
        return storeBuilder.build();
    }

    /**
     * The builder gets its own copy of the elements, so editing it never changes this list.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Since statuses never changes, computing once is enough; concurrent callers would at
        // worst both compute the same value.
        if (hash == 0) {
            hash = statuses.hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkInterfaceStatusList)) {
            return false;
        }
        NetworkInterfaceStatusList other = (NetworkInterfaceStatusList) obj;
        // If both hashes are already cached and differ, the lists cannot be equal, so the element
        // comparison is skipped; a 0 on either side falls through to the full check.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // List equality requires the same size and equal elements in the same order.
        if (!statuses.equals(other.statuses)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Builds a fresh store on every call, so the cost grows with the number of elements.
        return store().toString();
    }

    @SuppressWarnings({"unused"})
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<? extends NetworkInterfaceStatus> statuses) {
            return new Builder(statuses);
        }

        public static Builder copyOf(NetworkInterfaceStatusList source) {
            return new Builder(source);
        }

        // Presizes the builder to the number of child stores, then restores and appends each one
        // in order.
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance(store.stores().size());
            for (PbStore statusStore : store.stores()) {
                builder.add(NetworkInterfaceStatus.restore(statusStore));
            }
            return builder;
        }

        // Always a fresh ArrayList owned by this builder, never the list of a source, so its edits
        // stay local.
        private final List<NetworkInterfaceStatus> statuses;

        private Builder() {
            statuses = new ArrayList<>();
        }

        private Builder(int initialCapacity) {
            statuses = new ArrayList<>(initialCapacity);
        }

        private Builder(Collection<? extends NetworkInterfaceStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            this.statuses = new ArrayList<>(statuses);
        }

        private Builder(NetworkInterfaceStatusList source) {
            PbArguments.checkNotNull(source, "source");
            statuses = new ArrayList<>(source.statuses);
        }

        public int size() {
            return statuses.size();
        }

        public boolean isEmpty() {
            return statuses.isEmpty();
        }

        public boolean contains(NetworkInterfaceStatus status) {
            PbArguments.checkNotNull(status, "status");
            return statuses.contains(status);
        }

        public boolean containsAll(NetworkInterfaceStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return statuses.containsAll(list.statuses);
        }

        // Nulls are refused here, as in set and add(int, ...), so build() never meets a null
        // element.
        public boolean add(NetworkInterfaceStatus status) {
            PbArguments.checkNotNull(status, "status");
            return statuses.add(status);
        }

        public void add(int index, NetworkInterfaceStatus status) {
            PbArguments.checkNotNull(status, "status");
            statuses.add(index, status);
        }

        public boolean addAll(NetworkInterfaceStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return statuses.addAll(list.statuses);
        }

        public boolean addAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return statuses.addAll(builder.statuses);
        }

        public boolean addAll(Collection<NetworkInterfaceStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            return this.statuses.addAll(statuses);
        }

        public boolean addAll(int index, NetworkInterfaceStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return statuses.addAll(index, list.statuses);
        }

        public boolean addAll(int index, Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return statuses.addAll(index, builder.statuses);
        }

        public boolean addAll(int index, Collection<NetworkInterfaceStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            return this.statuses.addAll(index, statuses);
        }

        public boolean remove(NetworkInterfaceStatus status) {
            PbArguments.checkNotNull(status, "status");
            return statuses.remove(status);
        }

        // Overload by position: an int argument removes and returns the element at that index,
        // while remove(status) removes the first equal element and reports whether one was found.
        public NetworkInterfaceStatus remove(int index) {
            return statuses.remove(index);
        }

        public boolean removeAll(NetworkInterfaceStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return statuses.removeAll(list.statuses);
        }

        public boolean removeAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return statuses.removeAll(builder.statuses);
        }

        public boolean removeAll(Collection<NetworkInterfaceStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            return this.statuses.removeAll(statuses);
        }

        // Keeps only elements also present in list, removing all others; returns true if anything
        // was removed.
        public boolean retainAll(NetworkInterfaceStatusList list) {
            PbArguments.checkNotNull(list, "list");
            return statuses.retainAll(list.statuses);
        }

        public boolean retainAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return statuses.retainAll(builder.statuses);
        }

        public boolean retainAll(Collection<NetworkInterfaceStatus> statuses) {
            PbArguments.checkNotNull(statuses, "statuses");
            return this.statuses.retainAll(statuses);
        }

        public void clear() {
            statuses.clear();
        }

        public NetworkInterfaceStatus get(int index) {
            return statuses.get(index);
        }

        public NetworkInterfaceStatus set(int index, NetworkInterfaceStatus status) {
            PbArguments.checkNotNull(status, "status");
            return statuses.set(index, status);
        }

        public int indexOf(NetworkInterfaceStatus status) {
            PbArguments.checkNotNull(status, "status");
            return statuses.indexOf(status);
        }

        public int lastIndexOf(NetworkInterfaceStatus status) {
            PbArguments.checkNotNull(status, "status");
            return statuses.lastIndexOf(status);
        }

        public Iterator<NetworkInterfaceStatus> iterator() {
            return statuses.iterator();
        }

        public ListIterator<NetworkInterfaceStatus> listIterator() {
            return statuses.listIterator();
        }

        public ListIterator<NetworkInterfaceStatus> listIterator(int index) {
            return statuses.listIterator(index);
        }

        // Copies the range into a new independent Builder; changing either builder afterwards does
        // not affect the other.
        public Builder subList(int fromIndex, int toIndex) {
            return new Builder(statuses.subList(fromIndex, toIndex));
        }

        public NetworkInterfaceStatus[] toArray() {
            return statuses.toArray(new NetworkInterfaceStatus[size()]);
        }

        // Copies the current elements, so the builder stays usable and later edits do not reach
        // the built list; an empty builder yields the shared empty instance.
        public NetworkInterfaceStatusList build() {
            return NetworkInterfaceStatusList.copyOf(statuses);
        }

        public PbStore store() {
            return build().store();
        }

        // Matches the hash of the built list, keeping it consistent with equals, at the cost of a
        // full copy on every call.
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Two builders are equal when their built lists are, that is, when they hold equal
            // elements in the same order.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
