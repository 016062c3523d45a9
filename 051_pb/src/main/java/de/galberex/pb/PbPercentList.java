/*
 * Holds an immutable list of PbPercent values, with a mutable Builder for assembling and editing
 * one. Lists are created only through copyOf, directly or from build, reverse and subList, and
 * every empty result shares one instance. A list serializes to a PbStore as ints at index-derived
 * addresses. Builder.restore reads such a store back and drops entries that are not valid
 * percents. hashCode is computed lazily and cached, and equals uses the cached hashes to reject
 * quickly.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class PbPercentList implements Iterable<PbPercent> {

    /**
     * The shared instance returned for every empty list.
     */
    private static final PbPercentList EMPTY_INSTANCE =
            new PbPercentList(ImmutableList.of());

    public static PbPercentList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    // CHECKSTYLE IGNORE HiddenField [5 LINES]
    public static PbPercentList copyOf(List<PbPercent> percents) {
        checkNotNull(percents, "percents");
        if (percents.isEmpty()) {
            return getEmptyInstance();
        }
        return new PbPercentList(ImmutableList.copyOf(percents));
    }

    // CHECKSTYLE IGNORE HiddenField [5 LINES]
    public static PbPercentList restore(PbStore store) {
        // Values that fail to restore are skipped, so the result can be shorter than the store.
        return Builder.restore(store).build();
    }

    private final ImmutableList<PbPercent> percents;

    /**
     * Caches the hash; 0 means not yet computed. A list whose real hash is 0 is simply recomputed
     * on each call. An int write is atomic, so a racing thread at worst computes the same value
     * again.
     */
    private int hash;

    // CHECKSTYLE IGNORE HiddenField [5 LINES]
    private PbPercentList(ImmutableList<PbPercent> percents) {
        checkNotNull(percents, "percents");
        this.percents = percents;
    }

    public boolean isEmpty() {
        return percents.isEmpty();
    }

    public int size() {
        return percents.size();
    }

    public boolean contains(PbPercent percent) {
        return percents.contains(percent);
    }

    public boolean containsAll(PbPercentList list) {
        checkNotNull(list, "list");
        return percents.containsAll(list.percents);
    }

    public int indexOf(PbPercent percent) {
        checkNotNull(percent, "percent");
        return percents.indexOf(percent);
    }

    public int lastIndexOf(PbPercent percent) {
        checkNotNull(percent, "percent");
        return percents.lastIndexOf(percent);
    }

    public PbPercent get(int index) {
        return percents.get(index);
    }

    @Override
    public Iterator<PbPercent> iterator() {
        return percents.iterator();
    }

    public ListIterator<PbPercent> listIterator() {
        return percents.listIterator();
    }

    public ListIterator<PbPercent> listIterator(int index) {
        return percents.listIterator(index);
    }

    public PbPercentList reverse() {
        // Builds a new list through copyOf, so an empty result is again the shared empty instance.
        return PbPercentList.copyOf(percents.reverse());
    }

    public PbPercentList subList(int fromIndex, int toIndex) {
        // The range follows List.subList: fromIndex is inclusive and toIndex exclusive, and bad
        // indices throw IndexOutOfBoundsException.
        return PbPercentList.copyOf(percents.subList(fromIndex, toIndex));
    }

    // CHECKSTYLE IGNORE AbbreviationAsWordInName [5 LINES]
    public PbPercent[] toArray() {
        return percents.toArray(new PbPercent[size()]);
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (PbPercent percent : percents) {
            // Each value is stored as its int at an address derived from its position and the list
            // size. A three-element list uses indices 0, 1 and 2 with size 3.
            storeBuilder.setValueInt(
                    PbStoreAddress.fromIndex(index++, size()),
                    percent.intValue());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The builder copies the elements, so editing it never changes this list.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The first call computes the list hash and stores it; later calls return the cached value
        // without walking the list.
        int result = hash;
        if (result == 0) {
            result = percents.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbPercentList)) {
            return false;
        }
        PbPercentList other = (PbPercentList) obj;
        // If both hashes are cached and differ, the lists cannot be equal. If either is uncached,
        // the full element comparison decides.
        if ((hash != 0) && (other.hash != 0)) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!percents.equals(other.percents)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Keeps a mutable ArrayList of percents. Every method that inserts or replaces a value rejects
     * null, so build never sees a null element.
     */
    public static final class Builder {

        // CHECKSTYLE IGNORE HiddenField [5 LINES]
        public static Builder newInstance() {
            return new Builder();
        }

        // CHECKSTYLE IGNORE HiddenField [5 LINES]
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        // CHECKSTYLE IGNORE HiddenField [5 LINES]
        public static Builder copyOf(Collection<? extends PbPercent> percents) {
            return new Builder(percents);
        }

        // CHECKSTYLE IGNORE HiddenField [5 LINES]
        public static Builder copyOf(PbPercentList source) {
            return new Builder(source);
        }

        // CHECKSTYLE IGNORE HiddenField [5 LINES]
        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");
            // The capacity is only a sizing hint; the loop reads store.entries().
            Builder builder = Builder.newInstance(store.stores().size());
            for (PbStore.Entry percentEntry : store.entries()) {
                // Entries whose int is outside 0..100 come back empty and are dropped. Stored
                // values 10, 150 and 20 restore to [10, 20].
                PbOptional<PbPercent> percent =
                        PbPercent.fromInt(percentEntry.getValueAsInt());
                if (percent.isPresent()) {
                    builder.add(percent.get());
                }
            }
            return builder;
        }

        private final List<PbPercent> percents;

        private Builder() {
            percents = new ArrayList<>();
        }

        private Builder(int initialCapacity) {
            percents = new ArrayList<>(initialCapacity);
        }

        private Builder(Collection<? extends PbPercent> percents) {
            checkNotNull(percents, "percents");
            // Copies the collection, so the builder never shares storage with the caller.
            this.percents = new ArrayList<>(percents);
        }

        private Builder(PbPercentList source) {
            checkNotNull(source, "source");
            this.percents = new ArrayList<>(source.percents);
        }

        public int size() {
            return percents.size();
        }

        public boolean isEmpty() {
            return percents.isEmpty();
        }

        public boolean contains(PbPercent percent) {
            checkNotNull(percent, "percent");
            return percents.contains(percent);
        }

        public boolean containsAll(PbPercentList list) {
            checkNotNull(list, "list");
            return percents.containsAll(list.percents);
        }

        public boolean add(PbPercent percent) {
            checkNotNull(percent, "percent");
            return percents.add(percent);
        }

        public void add(int index, PbPercent percent) {
            checkNotNull(percent, "percent");
            percents.add(index, percent);
        }

        public boolean addAll(PbPercentList list) {
            checkNotNull(list, "list");
            return percents.addAll(list.percents);
        }

        public boolean addAll(Builder builder) {
            checkNotNull(builder, "builder");
            return percents.addAll(builder.percents);
        }

        public boolean addAll(Collection<PbPercent> percents) {
            checkNotNull(percents, "percents");
            return this.percents.addAll(percents);
        }

        public boolean addAll(int index, PbPercentList list) {
            checkNotNull(list, "list");
            return percents.addAll(index, list.percents);
        }

        public boolean addAll(int index, Builder builder) {
            checkNotNull(builder, "builder");
            return percents.addAll(index, builder.percents);
        }

        public boolean addAll(int index, Collection<PbPercent> percents) {
            checkNotNull(percents, "percents");
            return this.percents.addAll(index, percents);
        }

        /**
         * Removes only the first equal element. The overload below removes by index, so an int
         * argument selects that one.
         */
        public boolean remove(PbPercent percent) {
            checkNotNull(percent, "percent");
            return percents.remove(percent);
        }

        public PbPercent remove(int index) {
            return percents.remove(index);
        }

        /**
         * Removes every occurrence of any element found in the given list.
         */
        public boolean removeAll(PbPercentList list) {
            checkNotNull(list, "list");
            return percents.removeAll(list.percents);
        }

        public boolean removeAll(Builder builder) {
            checkNotNull(builder, "builder");
            return percents.removeAll(builder.percents);
        }

        public boolean removeAll(Collection<PbPercent> percents) {
            checkNotNull(percents, "percents");
            return this.percents.removeAll(percents);
        }

        public boolean retainAll(PbPercentList list) {
            checkNotNull(list, "list");
            return percents.retainAll(list.percents);
        }

        public boolean retainAll(Builder builder) {
            checkNotNull(builder, "builder");
            return percents.retainAll(builder.percents);
        }

        public boolean retainAll(Collection<PbPercent> percents) {
            checkNotNull(percents, "percents");
            return this.percents.retainAll(percents);
        }

        public void clear() {
            percents.clear();
        }

        public PbPercent get(int index) {
            return percents.get(index);
        }

        public PbPercent set(int index, PbPercent percent) {
            checkNotNull(percent, "percent");
            return percents.set(index, percent);
        }

        public int indexOf(PbPercent percent) {
            checkNotNull(percent, "percent");
            return percents.indexOf(percent);
        }

        public int lastIndexOf(PbPercent percent) {
            checkNotNull(percent, "percent");
            return percents.lastIndexOf(percent);
        }

        public Iterator<PbPercent> iterator() {
            return percents.iterator();
        }

        public ListIterator<PbPercent> listIterator() {
            return percents.listIterator();
        }

        public ListIterator<PbPercent> listIterator(int index) {
            return percents.listIterator(index);
        }

        public Builder subList(int fromIndex, int toIndex) {
            // Returns an independent builder over a copy of the range, not a live view as
            // List.subList would.
            return new Builder(percents.subList(fromIndex, toIndex));
        }

        public PbPercent[] toArray() {
            // CHECKSTYLE IGNORE AbbreviationAsWordInName [1 LINE]
            return percents.toArray(new PbPercent[size()]);
        }

        public PbPercentList build() {
            // Copies the current contents, so the builder stays usable and later edits do not
            // reach built lists.
            return PbPercentList.copyOf(percents);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Hashing and equality build a snapshot on each call, so a builder's hash changes as
            // its contents change.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
