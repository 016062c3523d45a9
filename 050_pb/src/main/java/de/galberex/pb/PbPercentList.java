/*
 * Holds an immutable, ordered sequence of PbPercent values backed by a Guava ImmutableList, with a
 * mutable Builder over an ArrayList for assembling or editing one. Apart from the empty instance
 * itself, every list is made through copyOf: build, restore, reverse and subList all funnel into
 * it, so empty content always yields the shared empty instance. store writes the elements as an
 * array of long values, and restore reads such a store back through Builder.restore. The list
 * caches its hash code, and equals uses it to reject unequal lists early; the Builder's own
 * hashCode, equals and toString delegate to a freshly built list.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Immutable list for {@link PbPercent}s.
 * <p>
 * All public, non-static methods are guaranteed to be thread-safe and their
 * behavior will be the same as if the list would be implemented as synchronized
 * collection.
 * <p>
 * The hashcode will be computed in a thread-safe way with possible
 * multiple-computation if more than a single thread asks for it in parallel.
 */
public final class PbPercentList implements Iterable<PbPercent>
{
    /**
     * Shared by every empty result of copyOf, and so by build, reverse and subList whenever they
     * produce no elements; separate empty lists may therefore be the same object.
     */
    private static final PbPercentList EMPTY_INSTANCE = new PbPercentList(ImmutableList.<PbPercent>of());

    public static PbPercentList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Copies the given list into an ImmutableList, which rejects null elements with a
     * NullPointerException; an empty input returns the shared empty instance instead of allocating
     * a new one.
     */
    public static PbPercentList copyOf(List<PbPercent> percents)
    {
        PbArguments.checkNotNull(percents, "percents");

        if (percents.isEmpty())
        {
            return getEmptyInstance();
        }
        return new PbPercentList(ImmutableList.copyOf(percents));
    }

    private final ImmutableList<PbPercent> percents;
    /**
     * Lazily cached result of hashCode, where 0 means not yet computed, so a list whose contents
     * hash to 0 recomputes on every call; it is written without locking, so parallel callers may
     * each compute it, but they all store the same value.
     */
    private int hash;

    private PbPercentList(ImmutableList<PbPercent> percents)
    {
        PbArguments.checkNotNull(percents, "percents");

        this.percents = percents;
    }

    public boolean isEmpty()
    {
        return percents.isEmpty();
    }

    public int size()
    {
        return percents.size();
    }

    /**
     * Unlike indexOf, a null argument is not rejected here; ImmutableList simply answers false for
     * it.
     */
    public boolean contains(PbPercent percent)
    {
        return percents.contains(percent);
    }

    public boolean containsAll(PbPercentList list)
    {
        PbArguments.checkNotNull(list, "list");

        return percents.containsAll(list.percents);
    }

    public int indexOf(PbPercent percent)
    {
        PbArguments.checkNotNull(percent, "percent");

        return percents.indexOf(percent);
    }

    public int lastIndexOf(PbPercent percent)
    {
        PbArguments.checkNotNull(percent, "percent");

        return percents.lastIndexOf(percent);
    }

    public PbPercent get(int index)
    {
        return percents.get(index);
    }

    @Override
    public Iterator<PbPercent> iterator()
    {
        return percents.iterator();
    }

    public ListIterator<PbPercent> listIterator()
    {
        return percents.listIterator();
    }

    public ListIterator<PbPercent> listIterator(int index)
    {
        return percents.listIterator(index);
    }

    /**
     * Copies the reversed view, so [a, b, c] gives a new list [c, b, a] and this list is
     * unchanged.
     */
    public PbPercentList reverse()
    {
        return copyOf(percents.reverse());
    }

    /**
     * Indices follow List.subList, with fromIndex inclusive and toIndex exclusive, and
     * out-of-range values throw IndexOutOfBoundsException; an empty range such as (2, 2) returns
     * the shared empty instance.
     */
    public PbPercentList subList(int fromIndex, int toIndex)
    {
        return copyOf(percents.subList(fromIndex, toIndex));
    }

    public PbPercent[] toArray()
    {
        return percents.toArray(new PbPercent[size()]);
    }

    /**
     * Writes one array entry per element in list order, holding the element's intValue widened to
     * long; elements with values 10 and 25 are stored as 10 and 25 and read back by restore
     * through PbPercent.fromInt.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (PbPercent percent : percents)
        {
            storeBuilder.appendLong(percent.intValue());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a mutable copy; changes to it never reach this list.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Goes through Builder.restore, so entries that PbPercent.fromInt rejects are dropped rather
     * than making the restore fail.
     */
    public static PbPercentList restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    @Override
    public int hashCode()
    {
        // Reads the field once into a local, so the zero check and the returned value come from
        // the same read even if another thread writes the field in between.
        int result = hash;
        if (result == 0)
        {
            result = percents.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof PbPercentList))
        {
            return false;
        }
        PbPercentList other = (PbPercentList) obj;
        // Equal lists always have equal hash codes, so two cached hashes that differ prove
        // inequality without comparing elements; 17 against 42 returns false at once, while 17
        // against a not yet computed 0 falls through to the element comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
        {
            return false;
        }
        if (!percents.equals(other.percents))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    /**
     * The builder for {@link PbPercentList}.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<? extends PbPercent> percents)
        {
            return new Builder(percents);
        }

        public static Builder copyOf(PbPercentList source)
        {
            return new Builder(source);
        }

        /**
         * Presizes the builder to the store's length; each entry is read as an int and added only
         * when PbPercent.fromInt yields a value, so a store of three entries with one rejected
         * gives a builder of size two.
         */
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance(store.length());

            for (PbStoreEntry percentEntry : store.entries())
            {
                PbOptional<PbPercent> percent = PbPercent.fromInt(percentEntry.getValueInt());
                if (percent.isPresent())
                {
                    builder.add(percent.get());
                }
            }
            return builder;
        }

        /**
         * Mutable backing list owned by this builder; unlike the built list, no builder method
         * applies any synchronization to it.
         */
        private final List<PbPercent> percents;

        private Builder()
        {
            percents = new ArrayList<>();
        }

        private Builder(int initialCapacity)
        {
            percents = new ArrayList<>(initialCapacity);
        }

        private Builder(Collection<? extends PbPercent> percents)
        {
            PbArguments.checkNotNull(percents, "percents");

            this.percents = new ArrayList<>(percents);
        }

        private Builder(PbPercentList source)
        {
            PbArguments.checkNotNull(source, "source");

            this.percents = new ArrayList<>(source.percents);
        }

        public int size()
        {
            return percents.size();
        }

        public boolean isEmpty()
        {
            return percents.isEmpty();
        }

        public boolean contains(PbPercent percent)
        {
            PbArguments.checkNotNull(percent, "percent");

            return percents.contains(percent);
        }

        public boolean containsAll(PbPercentList list)
        {
            PbArguments.checkNotNull(list, "list");

            return percents.containsAll(list.percents);
        }

        public boolean add(PbPercent percent)
        {
            PbArguments.checkNotNull(percent, "percent");

            return percents.add(percent);
        }

        public void add(int index, PbPercent percent)
        {
            PbArguments.checkNotNull(percent, "percent");

            percents.add(index, percent);
        }

        public boolean addAll(PbPercentList list)
        {
            PbArguments.checkNotNull(list, "list");

            return percents.addAll(list.percents);
        }

        public boolean addAll(Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");

            return percents.addAll(builder.percents);
        }

        public boolean addAll(Collection<PbPercent> percents)
        {
            PbArguments.checkNotNull(percents, "percents");

            return this.percents.addAll(percents);
        }

        public boolean addAll(int index, PbPercentList list)
        {
            PbArguments.checkNotNull(list, "list");

            return percents.addAll(index, list.percents);
        }

        public boolean addAll(int index, Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");

            return percents.addAll(index, builder.percents);
        }

        public boolean addAll(int index, Collection<PbPercent> percents)
        {
            PbArguments.checkNotNull(percents, "percents");

            return this.percents.addAll(index, percents);
        }

        public boolean remove(PbPercent percent)
        {
            PbArguments.checkNotNull(percent, "percent");

            return percents.remove(percent);
        }

        public PbPercent remove(int index)
        {
            return percents.remove(index);
        }

        public boolean removeAll(PbPercentList list)
        {
            PbArguments.checkNotNull(list, "list");

            return percents.removeAll(list.percents);
        }

        public boolean removeAll(Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");

            return percents.removeAll(builder.percents);
        }

        public boolean removeAll(Collection<PbPercent> percents)
        {
            PbArguments.checkNotNull(percents, "percents");

            return this.percents.removeAll(percents);
        }

        public boolean retainAll(PbPercentList list)
        {
            PbArguments.checkNotNull(list, "list");

            return percents.retainAll(list.percents);
        }

        public boolean retainAll(Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");

            return percents.retainAll(builder.percents);
        }

        public boolean retainAll(Collection<PbPercent> percents)
        {
            PbArguments.checkNotNull(percents, "percents");

            return this.percents.retainAll(percents);
        }

        public void clear()
        {
            percents.clear();
        }

        public PbPercent get(int index)
        {
            return percents.get(index);
        }

        public PbPercent set(int index, PbPercent percent)
        {
            PbArguments.checkNotNull(percent, "percent");

            return percents.set(index, percent);
        }

        public int indexOf(PbPercent percent)
        {
            PbArguments.checkNotNull(percent, "percent");

            return percents.indexOf(percent);
        }

        public int lastIndexOf(PbPercent percent)
        {
            PbArguments.checkNotNull(percent, "percent");

            return percents.lastIndexOf(percent);
        }

        public Iterator<PbPercent> iterator()
        {
            return percents.iterator();
        }

        public ListIterator<PbPercent> listIterator()
        {
            return percents.listIterator();
        }

        public ListIterator<PbPercent> listIterator(int index)
        {
            return percents.listIterator(index);
        }

        /**
         * Returns an independent builder, because the ArrayList constructor copies the range;
         * later edits to either builder do not affect the other.
         */
        public Builder subList(int fromIndex, int toIndex)
        {
            return new Builder(percents.subList(fromIndex, toIndex));
        }

        public PbPercent[] toArray()
        {
            return percents.toArray(new PbPercent[size()]);
        }

        /**
         * Copies the current contents on each call, so the builder stays usable and later changes
         * never reach lists already built; an empty builder returns the shared empty instance.
         */
        public PbPercentList build()
        {
            return PbPercentList.copyOf(percents);
        }

        public PbStore store()
        {
            return build().store();
        }

        /**
         * Builds a fresh list on every call, so hashing costs a full copy; builders with the same
         * elements in the same order hash alike, just as the lists they build do.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }
            Builder other = (Builder) obj;

            // Equality is that of the built lists, so two builders holding the same elements in
            // the same order are equal even though their ArrayLists are distinct objects.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
