package de.galberex.xzwo.build;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Persistable immutable sorted sets using {@link BuildFile BuildFiles}.
 *
 *
 */
public final class BuildFileSet extends PbBaseTreeSet<BuildFile<?, ?>, BuildFileSet.Builder, BuildFileSet> {

    ///////////////////////
    // static
    ///////////////////////

    private static final BuildFileSet EMPTY_INSTANCE;

    static {
        // One shared empty set; the copyOf methods return it for empty input, so empty results
        // share one instance.
        EMPTY_INSTANCE = new BuildFileSet(ImmutableSortedSet.of());
    }

    /**
     * Returns an empty immutable {@link BuildFileSet BuildFileSet}.
     *
     * @return The empty immutable {@link BuildFileSet BuildFileSet}.
     */
    public static BuildFileSet getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Constructs a new immutable {@link BuildFileSet BuildFileSet}.
     *
     * @param file the {@link BuildFile BuildFile}.
     * @return The {@link BuildFileSet BuildFileSet}.
     * @throws NullPointerException If the provided {@code file} was <code>null</code>.
     */
    public static BuildFileSet newInstance(final BuildFile<?, ?> file)
    {
        PbArguments.checkNotNull(file, "file");
        // A single file needs no sorting or copying beyond the one-element set.
        return new BuildFileSet(ImmutableSortedSet.of(file));
    }

    /**
     * Constructs a new immutable {@link BuildFileSet BuildFileSet} from a collection or files.<br>
     * <br>
     * If the {@link Collection Collection} was already immutable it will not be copied.
     *
     * @param collection A {@link Collection Collection} of files.
     * @return The {@link BuildFileSet BuildFileSet}.
     * @throws NullPointerException If the provided {@code collection} was <code>null</code>.
     */
    public static BuildFileSet copyOf(final Collection<BuildFile<?, ?>> collection)
    {
        PbArguments.checkNotNull(collection, "collection");
        // Empty input returns the shared instance instead of allocating a new set.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            // Elements are sorted by their natural ordering. Duplicates that compare equal
            // collapse into one entry, so the size can be smaller than the input collection.
            return new BuildFileSet(ImmutableSortedSet.copyOf(collection));
        }
    }

    /**
     * Constructs a new immutable {@link BuildFileSet BuildFileSet} from a {@link SortedSet SortedSet} or files.<br>
     * <br>
     * If the {@link SortedSet SortedSet} was already immutable it will not be copied.
     *
     * @param collection A {@link SortedSet SortedSet} of files.
     * @return The {@link BuildFileSet BuildFileSet}.
     * @throws NullPointerException If the provided {@code collection} was <code>null</code>.
     */
    public static BuildFileSet copyOf(final SortedSet<BuildFile<?, ?>> collection)
    {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            // copyOfSorted keeps the comparator of the given SortedSet, so the result can be
            // ordered differently from copyOf(Collection) for the same files.
            return new BuildFileSet(ImmutableSortedSet.copyOfSorted(collection));
        }
    }

    ///////////////////////
    // constructors
    ///////////////////////

    /**
     * Create a new immutable {@link BuildFileSet BuildFileSet}.
     *
     * @param set A {@link ImmutableSortedSet ImmutableSortedSet} to back this {@link BuildFileSet BuildFileSet}.
     * @throws NullPointerException If the provided {@code set} was <code>null</code>.
     */
    private BuildFileSet(final ImmutableSortedSet<BuildFile<?, ?>> set)
    {
        super(set);
    }

    ///////////////////////////////////////
    // public
    ///////////////////////////////////////

    /**
     * See {@link Object#toString() Object.toString()}
     *
     * @return The string value.
     */
    @Override
    public String toString()
    {
        // The text form is the store form, so it is rebuilt on every call.
        return store().toString();
    }

    /**
     * Returns all files as a new newly allocated array
     *
     * @return An array holding the files.
     */
    @Override
    public BuildFile<?, ?>[] toArray()
    {
        // The array is sized from size() so the files are returned in sorted order without
        // reallocation.
        return set.toArray(new BuildFile<?, ?>[size()]);
    }

    /**
     * Constructs a new {@link PbStore PbStore} from the files of this file collection.
     *
     * @return A new {@link PbStore PbStore}.
     */
    public PbStore store()
    {
        // Each file is stored as its string form in set order. Restoring depends on BuildFile
        // string parsing.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final BuildFile<?, ?> file : set) {
            storeBuilder.appendValue(file.toString());
        }
        return storeBuilder.build();
    }

    ///////////////////////////////////////
    // protected
    ///////////////////////////////////////

    @Override
    protected BuildFileSet copyOfImpl(final ImmutableSortedSet<BuildFile<?, ?>> set)
    {
        return new BuildFileSet(set);
    }

    @Override
    protected BuildFileSet.Builder copyToBuilderImpl(final ImmutableSortedSet<BuildFile<?, ?>> set)
    {
        // Used by the base class to turn an existing set into a builder holding the same elements.
        return new BuildFileSet.Builder(set);
    }

    ///////////////////////////////////////
    // Builder
    ///////////////////////////////////////

    /**
     * Builder for an immutable {@link BuildFileSet BuildFileSet}.
     *
     *
     */
    public static final class Builder extends PbBaseTreeSet.Builder<BuildFile<?, ?>, BuildFileSet, Builder> {

        /**
         * Creates a new builder for an immutable {@link BuildFileSet BuildFileSet}.
         *
         * @return A new builder.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Creates new builder containing the files of the provided {@link Collection Collection}.
         *
         * @param collection A {@link Collection Collection} containing files.
         * @return A new builder.
         * @throws NullPointerException If the provided {@code collection} was <code>null</code>.
         */
        public static Builder copyOf(final Collection<BuildFile<?, ?>> collection)
        {
            return new Builder(collection);
        }

        /**
         * Creates new builder containing the files of the provided immutable {@link BuildFileSet BuildFileSet}.
         *
         * @param source A immutable {@link BuildFileSet BuildFileSet} containing files.
         * @return A new builder.
         * @throws NullPointerException If the provided {@code source} was <code>null</code>.
         */
        public static Builder copyOf(final BuildFileSet source)
        {
            return new Builder(source);
        }

        private Builder()
        {
            super();
        }

        private Builder(final Collection<BuildFile<?, ?>> collection)
        {
            super(collection);
        }

        private Builder(final SortedSet<BuildFile<?, ?>> source)
        {
            super(source);
        }

        private Builder(final BuildFileSet source)
        {
            super(source);
        }

        ///////////////////////////////////////
        // public
        ///////////////////////////////////////

        /**
         * Returns all files as a new newly allocated array
         *
         * @return An array holding the files.
         */
        @Override
        public BuildFile<?, ?>[] toArray()
        {
            return set.toArray(new BuildFile<?, ?>[size()]);
        }

        /**
         * Constructs a new {@link PbStore PbStore} from the files of this file collection.
         *
         * @return A new {@link PbStore PbStore}.
         */
        public PbStore store()
        {
            // Builds an immutable set first, so the store matches what build() would produce at
            // this moment.
            return build().store();
        }

        ///////////////////////////////////////
        // protected
        ///////////////////////////////////////

        @Override
        protected BuildFileSet copyOfImpl(final TreeSet<BuildFile<?, ?>> set)
        {
            // Goes through copyOf, so an empty builder yields the shared empty instance.
            return BuildFileSet.copyOf(set);
        }

    }

}
