package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Class name set implementation.
 */
public final class PbClassNameSet implements Iterable<PbClassName>
{
    /**
     * Shared immutable instance returned for every empty result so empty sets need no new
     * allocation.
     */
    private static final PbClassNameSet EMPTY_INSTANCE = new PbClassNameSet(ImmutableSortedSet.<PbClassName> of());

    /**
     * Returns the empty instance.
     *
     * @return the empty instance. Never {@code null}.
     */
    public static PbClassNameSet getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a new instance from class names.
     *
     * @param classNames the class names to add. If empty, then the empty instance is returned. Must not be {@code null}.
     * @return the new instance. Never {@code null}.
     * @throws NullPointerException Thrown if {@code classNames} or one of its elements is {@code null}.
     */
    public static PbClassNameSet copyOf(final Collection<PbClassName> classNames)
    {
        PbArguments.checkNotNull(classNames, "classNames");

        // Empty input returns the shared instance, so empty sets are often the same object, but
        // equality must still go through equals.
        if (classNames.isEmpty())
        {
            return getEmptyInstance();
        }
        else
        {
            // ImmutableSortedSet sorts by PbClassName natural order and drops duplicates; a null
            // element throws NullPointerException.
            return new PbClassNameSet(ImmutableSortedSet.copyOf(classNames));
        }
    }

    /**
     * Creates and fills a class name set from {@code store}.
     *
     * @param store the store to iterate. Must not be {@code null}.
     * @return the new instance. Never {@code null}.
     * @throws NullPointerException Thrown if {@code store} is {@code null}.
     */
    public static PbClassNameSet restore(final PbStore store)
    {
        // Entries whose string fails PbClassName.isOk are skipped silently rather than reported.
        return Builder.restore(store).build();
    }

    private final ImmutableSortedSet<PbClassName> classNames;

    /**
     * The set is held as given; callers pass immutable sets, so the instance never changes after
     * construction.
     */
    private PbClassNameSet(final ImmutableSortedSet<PbClassName> classNames)
    {
        PbArguments.checkNotNull(classNames, "classNames");

        this.classNames = classNames;
    }

    /**
     * Returns whether {@code this} contains a value.
     *
     * @return {@code true} if {@code this} is empty, {@code false} otherwise.
     */
    public boolean isEmpty()
    {
        return this.classNames.isEmpty();
    }

    /**
     * Returns the number of values in {@code this}.
     *
     * @return the number of values in {@code this}.
     */
    public int size()
    {
        return this.classNames.size();
    }

    /**
     * Returns whether {@code className} is part of {@code this}.
     *
     * @param className the value to search for.
     * @return {@code true} if {@code className} is part of the set, {@code false} otherwise.
     */
    public boolean contains(final PbClassName className)
    {
        // A null className is not checked here, unlike the Builder; the outcome depends on
        // ImmutableSortedSet.
        return this.classNames.contains(className);
    }

    /**
     * Returns whether all values in {@code set} are part of {@code this}.
     *
     * @param set the values to search for. Must not be {@code null}.
     * @return {@code true} if all values in {@code set} are part of {@code this}, {@code false} otherwise.
     * @throws NullPointerException Thrown if {@code set} is {@code null}.
     */
    public boolean containsAll(final PbClassNameSet set)
    {
        PbArguments.checkNotNull(set, "set");

        return this.classNames.containsAll(set.classNames);
    }

    /**
     * Returns the first (lowest) value currently in {@code this}.
     *
     * @return the first (lowest value). Never {@code null}.
     * @throws NoSuchElementException Thrown if {@code this} is empty.
     */
    public PbClassName first()
    {
        // Throws NoSuchElementException on the empty instance.
        return this.classNames.first();
    }

    /**
     * Returns the last (highest) value currently in {@code this}.
     *
     * @return the last (highest value). Never {@code null}.
     * @throws NoSuchElementException Thrown if {@code this} is empty.
     */
    public PbClassName last()
    {
        return this.classNames.last();
    }

    @Override
    public Iterator<PbClassName> iterator()
    {
        return this.classNames.iterator();
    }

    /**
     * Returns a sub-set of {@code this}.
     *
     * @param fromElement the smallest value from which to start.
     * @param toElement   the value before which to stop (exclusive).
     * @return the instance with values already added.
     */
    public PbClassNameSet subSet(final PbClassName fromElement, final PbClassName toElement)
    {
        // fromElement is inclusive and toElement exclusive; an empty range maps to the shared
        // empty instance through copyOf.
        return copyOf(this.classNames.subSet(fromElement, toElement));
    }

    /**
     * Returns a newly-allocated array representing the contents of {@code this}.
     *
     * @return the newly-allocated array. Never {@code null}. Can be empty.
     */
    public PbClassName[] toArray()
    {
        // The array is sized exactly, so the returned array is always freshly filled with size()
        // elements in sorted order.
        return this.classNames.toArray(new PbClassName[this.size()]);
    }

    /**
     * Returns a new store where all elements in {@code this} are written in their natural ordering.
     *
     * @return the new store. Never {@code null}.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Indices run 0 to size()-1 in sorted order, so restore reads the names back in the same
        // order; for three names the addresses come from indices 0, 1 and 2.
        int index = 0;

        for (final PbClassName className : this.classNames)
        {
            // The total size is passed with each index, presumably so PbStoreAddress can size its
            // addresses; post-increment writes 0 first.
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, this.size()), className);
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new builder that is initialized with the values of {@code this}.
     *
     * @return the new builder. Never {@code null}.
     */
    public PbClassNameSet.Builder newBuilder()
    {
        return PbClassNameSet.Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        return this.classNames.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof PbClassNameSet))
        {
            return false;
        }

        final PbClassNameSet other = (PbClassNameSet) obj;

        if (!this.classNames.equals(other.classNames))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // The textual form is the store's, so it changes if the store format changes.
        return this.store().toString();
    }

    /**
     * Builder for class name set values. This class is similar to {@link TreeSet} except more methods are available.
     */
    public static final class Builder
    {
        /**
         * Creates a new instance.
         *
         * @return the new instance. Never {@code null}.
         */
        public static PbClassNameSet.Builder newInstance()
        {
            return new PbClassNameSet.Builder();
        }

        /**
         * Creates a new builder initialized with {@code classNames}.
         *
         * @param classNames the values to initialize {@code this} with. Must not be {@code null}.
         * @return the new instance. Never {@code null}.
         */
        public static PbClassNameSet.Builder copyOf(final Collection<? extends PbClassName> classNames)
        {
            return new PbClassNameSet.Builder(classNames);
        }

        /**
         * Creates a new builder initialized with {@code source}.
         *
         * @param source the values to initialize {@code this} with. Must not be {@code null}.
         * @return the new instance. Never {@code null}.
         */
        public static PbClassNameSet.Builder copyOf(final PbClassNameSet source)
        {
            return new PbClassNameSet.Builder(source);
        }

        /**
         * Creates and fills a builder from {@code store}.
         *
         * @param store the store to iterate. Must not be {@code null}.
         * @return the new instance. Never {@code null}.
         * @throws NullPointerException Thrown if {@code store} is {@code null}.
         */
        public static PbClassNameSet.Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final PbClassNameSet.Builder builder = Builder.newInstance();

            // Each value is revalidated with isOk before becoming a name, so invalid entries are
            // dropped instead of failing the restore.
            for (final String classNameAsString : store.values())
            {
                final boolean classNameIsOk = PbClassName.isOk(classNameAsString);
                if (classNameIsOk)
                {
                    final PbClassName className = PbClassName.newInstance(classNameAsString);
                    // Duplicate values in the store collapse into one entry.
                    builder.add(className);
                }
            }

            return builder;
        }

        /**
         * A mutable TreeSet using PbClassName natural order; it is copied on build, so later
         * changes to the builder never affect built sets.
         */
        private final SortedSet<PbClassName> classNames;

        private Builder()
        {
            this.classNames = new TreeSet<PbClassName>();
        }

        private Builder(final Collection<? extends PbClassName> classNames)
        {
            PbArguments.checkNotNull(classNames, "classNames");

            // The collection is copied, so later changes to it do not reach the builder; null
            // elements cause an exception from TreeSet.
            this.classNames = new TreeSet<PbClassName>(classNames);
        }

        private Builder(final PbClassNameSet source)
        {
            PbArguments.checkNotNull(source, "source");

            // Copies the immutable contents into a fresh mutable set so the source stays
            // unchanged.
            this.classNames = new TreeSet<PbClassName>(source.classNames);
        }

        /**
         * Returns the number of values in {@code this}.
         *
         * @return the number of values in {@code this}.
         */
        public int size()
        {
            return this.classNames.size();
        }

        /**
         * Returns whether {@code this} contains a value.
         *
         * @return {@code true} if {@code this} is empty, {@code false} otherwise.
         */
        public boolean isEmpty()
        {
            return this.classNames.isEmpty();
        }

        /**
         * Returns whether {@code className} is part of {@code this}.
         *
         * @param className the value to search for. Must not be {@code null}.
         * @return {@code true} if {@code className} is part of the set, {@code false} otherwise.
         * @throws NullPointerException Thrown if {@code className} is {@code null}.
         */
        public boolean contains(final PbClassName className)
        {
            PbArguments.checkNotNull(className, "className");

            return this.classNames.contains(className);
        }

        /**
         * Returns whether all values in {@code set} are part of {@code this}.
         *
         * @param set the values to search for. Must not be {@code null}.
         * @return {@code true} if all values in {@code set} are part of {@code this}, {@code false} otherwise.
         * @throws NullPointerException Thrown if {@code set} is {@code null}.
         */
        public boolean containsAll(final PbClassNameSet set)
        {
            PbArguments.checkNotNull(set, "set");

            return this.classNames.containsAll(set.classNames);
        }

        /**
         * Adds {@code className} to {@code this}.
         *
         * @param className the value to add. Must not be {@code null}.
         * @return {@code true} if the set was modified, {@code false} if the set already contains {@code className}.
         * @throws NullPointerException Thrown if {@code className} is {@code null}.
         */
        public boolean add(final PbClassName className)
        {
            PbArguments.checkNotNull(className, "className");

            // Returns false for a name already present under case-sensitive comparison; names
            // differing only in case are both kept.
            return this.classNames.add(className);
        }

        /**
         * Adds all values in {@code set} to {@code this}.
         *
         * @param set the values to add. Must not be {@code null}.
         * @return {@code true} if the set was modified, {@code false} if the set already contains {@code set}.
         * @throws NullPointerException Thrown if {@code set} is {@code null}.
         */
        public boolean addAll(final PbClassNameSet set)
        {
            PbArguments.checkNotNull(set, "set");

            return this.classNames.addAll(set.classNames);
        }

        /**
         * Removes {@code className} from {@code this}.
         *
         * @param className the value to remove. Must not be {@code null}.
         * @return {@code true} if the set was modified, {@code false} if the set does not contain {@code className}.
         * @throws NullPointerException Thrown if {@code className} is {@code null}.
         */
        public boolean remove(final PbClassName className)
        {
            PbArguments.checkNotNull(className, "className");

            return this.classNames.remove(className);
        }

        /**
         * Removes all values in {@code set} from {@code this}.
         *
         * @param set the values to remove. Must not be {@code null}.
         * @return {@code true} if the set was modified, {@code false} if the set does not contain {@code set}.
         * @throws NullPointerException Thrown if {@code set} is {@code null}.
         */
        public boolean removeAll(final PbClassNameSet set)
        {
            PbArguments.checkNotNull(set, "set");

            return this.classNames.removeAll(set.classNames);
        }

        /**
         * Retains only the values in {@code set}. All other values will be removed. This is equivalent to set intersection.
         *
         * @param set the values to retain. Must not be {@code null}.
         * @return {@code true} if the set was modified, {@code false} otherwise.
         * @throws NullPointerException Thrown if {@code set} is {@code null}.
         */
        public boolean retainAll(final PbClassNameSet set)
        {
            PbArguments.checkNotNull(set, "set");

            // Only names also in set remain; an empty set clears the builder.
            return this.classNames.retainAll(set.classNames);
        }

        /**
         * Removes all values in {@code this}.
         */
        public void clear()
        {
            this.classNames.clear();
        }

        /**
         * Returns the first (lowest) value currently in {@code this}.
         *
         * @return the first (lowest value). Never {@code null}.
         * @throws NoSuchElementException Thrown if {@code this} is empty.
         */
        public PbClassName first()
        {
            // Throws NoSuchElementException when nothing has been added.
            return this.classNames.first();
        }

        /**
         * Returns the last (highest) value currently in {@code this}.
         *
         * @return the last (highest value). Never {@code null}.
         * @throws NoSuchElementException Thrown if {@code this} is empty.
         */
        public PbClassName last()
        {
            return this.classNames.last();
        }

        /**
         * Returns an iterator over the elements in this set in proper sequence.
         *
         * @return the iterator. Never {@code null}.
         */
        public Iterator<PbClassName> iterator()
        {
            // The iterator is live over the builder's set, so removing through it changes the
            // builder, and adding during iteration fails fast.
            return this.classNames.iterator();
        }

        /**
         * Returns a newly-allocated array representing the contents of {@code this}.
         *
         * @return the newly-allocated array. Never {@code null}. Can be empty.
         */
        public PbClassName[] toArray()
        {
            return this.classNames.toArray(new PbClassName[this.size()]);
        }

        /**
         * Builds a new set from the currently pushed values.
         *
         * @return the built set. Never {@code null}.
         */
        public PbClassNameSet build()
        {
            // Copies into an immutable set, so the builder can keep being changed and built again;
            // an empty builder yields the shared empty instance.
            return PbClassNameSet.copyOf(this.classNames);
        }

        @Override
        public String toString()
        {
            // Builds a full copy on each call just to render the text.
            return this.build().toString();
        }
    }
}
