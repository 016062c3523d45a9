package de.galberex.xzwo.build;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Denotes a set of {@link BuildPartName}.
 */
public final class BuildPartNameSet
      extends PbBaseTreeSet<BuildPartName, BuildPartNameSet.Builder, BuildPartNameSet> {

    /**
     * Constructs a builder for a new {@link BuildPartNameSet}.<br>
     * Use {@link BuildPartNameSet.Builder#newInstance()} if you want to build a new
     * {@link BuildPartNameSet}.
     */
    public static final class Builder
          extends PbBaseTreeSet.Builder<BuildPartName, BuildPartNameSet, BuildPartNameSet.Builder> {

        /**
         * Creates a new instance.
         *
         * @return the new builder instance
         */
        public static BuildPartNameSet.Builder newInstance() {
            return new BuildPartNameSet.Builder();
        }

        /**
         * Creates a new instance with values from the given collection.
         *
         * @param collection the collection of {@link BuildPartName}
         *
         * @return the new builder instance
         */
        public static BuildPartNameSet.Builder copyOf(final Collection<BuildPartName> collection) {
            return new BuildPartNameSet.Builder(collection);
        }

        /**
         * Creates a new instance with values from the given source.
         *
         * @param source the source
         *
         * @return the new builder instance
         */
        public static BuildPartNameSet.Builder copyOf(final BuildPartNameSet source) {
            return new BuildPartNameSet.Builder(source);
        }

        /**
         * Restores a {@link BuildPartNameSet} from {@link PbStore}.
         *
         * @param store the {@link PbStore} to restore {@link BuildPartName} from
         *
         * @return the builder with the restored elements of type {@link BuildPartName}
         */
        public static BuildPartNameSet.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final BuildPartNameSet.Builder builder = newInstance();
            // Entries that are not valid part names are dropped without any error, so a damaged
            // store restores to a smaller set rather than failing. fromJson behaves the other way
            // round.
            for (final String v : store.valueStrings()) {
                final PbOptional<BuildPartName> partName = BuildPartName.fromString(v);
                if (partName.isPresent()) {
                    // Duplicates in the store collapse to a single element, since the builder is
                    // set-based.
                    builder.add(partName.get());
                }
            }
            return builder;
        }

        /**
         * Creates a {@link BuildPartNameSet} from a {@link PbJsonArray}.
         *
         * @param jsonArray the JSON array to read {@link BuildPartName} from
         *
         * @return a builder for {@link BuildPartNameSet} with all elements in the given {@link PbJsonArray}
         *
         * @throws PbConversionException in case of an malformed JSON element
         */
        public static BuildPartNameSet.Builder fromJson(final JsonArray jsonArray)
              throws PbConversionException {
            PbArguments.checkNotNull(jsonArray, "jsonArray");
            final BuildPartNameSet.Builder builder = newInstance();
            // Unlike restore, a single invalid element aborts the whole conversion with
            // BuildPartNameInvalidException.
            for (int i = 0; i < jsonArray.size(); i++) {
                builder.add(BuildPartName.fromStringOrFail(jsonArray.getString2(i)));
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(final Collection<BuildPartName> collection) {
            super(collection);
        }

        /**
         * Used by copyToBuilderImpl: an ImmutableSortedSet is a SortedSet, so this overload is
         * chosen over the Collection one.
         */
        private Builder(final SortedSet<BuildPartName> source) {
            super(source);
        }

        private Builder(final BuildPartNameSet source) {
            super(source);
        }

        @Override
        protected BuildPartNameSet copyOfImpl(final TreeSet<BuildPartName> set) {
            // The TreeSet is copied into an immutable set, so later changes to the builder do not
            // affect the built set.
            return BuildPartNameSet.copyOf(set);
        }

        /**
         * Retrieves the persistent storage for this instance.
         * <p>
         * Do not retrieve notifications when this instance changes!
         * <p>
         * In contrast to the method {@link Object#toString()}, this method includes the complete content of the
         * instance.
         *
         * @return the persistent storage for this instance
         */
        public PbStore store() {
            // Builds a full immutable set on every call, so calling it in a loop costs a copy each
            // time.
            return build().store();
        }

        /**
         * Retrieves a JSON array from this instance.
         * <p>
         * Do not retrieve notifications when this instance changes!
         * <p>
         * In contrast to the method {@link Object#toString()}, this method includes the complete content of the
         * instance.<br>
         * Do not use this method to check multiple instances for equality. We strongly recommend to either call
         * "toJson().equals(otherValue.toJson())" or to directly use the key as part of a {@link SortedSet} or
         * {@link Map}.
         *
         * @return a JSON array string representation of this instance
         */
        public JsonArray toJson() {
            return build().toJson();
        }

        /**
         * Returns an array containing all elements in this builder.
         *
         * @return an array containing all elements in this builder
         */
        @Override
        public BuildPartName[] toArray() {
            // The array is sized to the current size, so toArray fills it without allocating a
            // second one.
            return set.toArray(new BuildPartName[size()]);
        }

    }

    /**
     * A single shared empty instance; every empty input to copyOf and of returns this same object.
     */
    private static final BuildPartNameSet EMPTY_INSTANCE =
          new BuildPartNameSet(ImmutableSortedSet.<BuildPartName>of());

    /**
     * Retrieves an empty instance of this type.
     *
     * @return an empty instance of this type
     */
    public static BuildPartNameSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a new instance with values from the given collection.
     *
     * @param collection the collection of {@link BuildPartName}
     *
     * @return the new instance
     */
    public static BuildPartNameSet copyOf(final Collection<BuildPartName> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // Empty input returns the shared instance instead of allocating a new empty set.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // The elements are sorted by natural order (BuildPartName.compareTo) and duplicates are
        // dropped; a null element makes the copy throw.
        return new BuildPartNameSet(ImmutableSortedSet.copyOf(collection));
    }

    /**
     * Creates a new instance with values from the given collection.
     *
     * @param collection the collection of {@link BuildPartName}
     *
     * @return the new instance
     */
    public static BuildPartNameSet copyOf(final SortedSet<BuildPartName> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // copyOfSorted keeps the comparator of the source set, so a source with a custom
        // comparator keeps that order here instead of the natural order.
        return new BuildPartNameSet(ImmutableSortedSet.copyOfSorted(collection));
    }

    /**
     * Creates a new instances with values from the given arguments.
     *
     * @param parts the {@link BuildPartName} values
     *
     * @return the new instance
     */
    public static BuildPartNameSet of(final BuildPartName... parts) {
        PbArguments.checkNotNull(parts, "parts");
        if (parts.length == 0) {
            return getEmptyInstance();
        }
        // The varargs array is copied, so changing the array afterwards does not change this set.
        return new BuildPartNameSet(ImmutableSortedSet.copyOf(parts));
    }

    /**
     * Restores a {@link BuildPartNameSet} from a {@link PbStore}.
     *
     * @param store the {@link PbStore} created by {@link BuildPartNameSet#store()}
     *
     * @return the {@link BuildPartNameSet} from the {@link PbStore}
     */
    public static BuildPartNameSet restore(final PbStore store) {
        // Invalid stored names are skipped; see Builder.restore.
        return BuildPartNameSet.Builder.restore(store).build();
    }

    /**
     * Creates a {@link BuildPartNameSet} from a {@link PbJsonArray}.
     *
     * @param jsonArray the JSON array to read {@link BuildPartName} from
     *
     * @return the {@link BuildPartNameSet} from the {@link PbJsonArray}
     *
     * @throws PbConversionException in case of an malformed JSON element
     */
    public static BuildPartNameSet fromJson(final JsonArray jsonArray)
          throws PbConversionException {
        // Throws on the first invalid element; the result is never a partial set.
        return BuildPartNameSet.Builder.fromJson(jsonArray).build();
    }

    private BuildPartNameSet(final ImmutableSortedSet<BuildPartName> set) {
        super(set);
    }

    /**
     * Retrieves the persistent storage for this instance.
     * <p>
     * Do not retrieve notifications when this instance changes!
     * <p>
     * In contrast to the method {@link Object#toString()}, this method includes the complete content of the
     * instance.<br>
     * Do not use this method to check multiple instances for equality. We strongly recommend to either call
     * "store().equals(otherValue.store())" or to directly use the key as part of a {@link SortedSet} or
     * {@link Map}.
     *
     * @return the persistent storage for this instance
     */
    @SuppressWarnings("synthetic-access")
    public PbStore store() {
        // Values are appended in sorted order, so equal sets always produce equal stores.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final BuildPartName name : set) {
            storeBuilder.appendValue(name.toString());
        }
        return storeBuilder.build();
    }

    /**
     * Returns an array containing all elements in this set.
     *
     * @return an array containing all elements in this set
     */
    @Override
    public BuildPartName[] toArray() {
        return set.toArray(new BuildPartName[size()]);
    }

    /**
     * Returns a string containing the significant metadata of this instance in a textual format.
     * <p>
     * The textual format is intended to be used while logging.<br>
     * Do not use this textual format elsewhere, because it might change from release to release.
     *
     * @return the string containing the significant metadata of this instance
     */
    @Override
    public String toString() {
        // The log text is the full store, so it grows with the number of elements.
        return store().toString();
    }

    /** {@inheritDoc} */
    @SuppressWarnings("synthetic-access")
    @Override
    protected BuildPartNameSet copyOfImpl(final ImmutableSortedSet<BuildPartName> set) {
        return new BuildPartNameSet(set);
    }

    /**
     * Lets the base class turn an immutable set back into a builder that can be changed.
     */
    @SuppressWarnings("synthetic-access")
    @Override
    protected BuildPartNameSet.Builder copyToBuilderImpl(final ImmutableSortedSet<BuildPartName> set) {
        return new BuildPartNameSet.Builder(set);
    }

    /**
     * Retrieves a JSON array from this instance.
     * <p>
     * Do not retrieve notifications when this instance changes!
     * <p>
     * In contrast to the method {@link Object#toString()}, this method includes the complete content of the
     * instance.<br>
     * Do not use this method to check multiple instances for equality. We strongly recommend to either call
     * "toJson().equals(otherValue.toJson())" or to directly use the key as part of a {@link SortedSet} or
     * {@link Map}.
     *
     * @return a JSON array string representation of this instance
     */
    public JsonArray toJson() {
        // Pre-sized to the element count, since exactly one string is added per element.
        final JsonArray.Builder builder = JsonArray.Builder.newInstance(set.size());
        for (final BuildPartName element : set) {
            builder.add(element.toString());
        }
        return builder.build();
    }

}
