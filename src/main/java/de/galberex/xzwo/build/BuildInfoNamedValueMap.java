package de.galberex.xzwo.build;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Persistable immutable {@link SortedMap SortedMaps} using a {@link BuildInfoNamedValueName BuildInfoNamedValueNames} as keys.
 *
 *
 */
public final class BuildInfoNamedValueMap extends PbBaseTreeMap<BuildInfoNamedValueName, String, BuildInfoNamedValueMap.Builder, BuildInfoNamedValueMap> {

    ///////////////////////
    // static
    ///////////////////////

    private static final BuildInfoNamedValueMap EMPTY_INSTANCE;

    static {
        // One shared empty map; copyOf returns it for empty input, so empty results keep identity.
        EMPTY_INSTANCE = new BuildInfoNamedValueMap(ImmutableSortedMap.of());
    }

    /**
     * Returns an empty {@link BuildInfoNamedValueMap BuildInfoNamedValueMap} singleton.<br>
     * <br>
     * The return value is guaranteed be identity preserving.
     *
     * @return The empty {@link BuildInfoNamedValueMap BuildInfoNamedValueMap} singleton.
     */
    public static BuildInfoNamedValueMap getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Constructs a new immutable {@link BuildInfoNamedValueMap BuildInfoNamedValueMap} from a sorted map copying the provided
     * sorted {@link Map Map} into the new {@link BuildInfoNamedValueMap BuildInfoNamedValueMap}.<br>
     * <br>
     * If the sorted {@link Map Map} was already immutable it will not be copied.
     *
     * @param map A sorted {@link Map Map}.
     * @return A new {@link BuildInfoNamedValueMap BuildInfoNamedValueMap}.
     * @throws NullPointerException If the provided {@code map} was <code>null</code>.
     */
    public static BuildInfoNamedValueMap copyOf(final SortedMap<BuildInfoNamedValueName, String> map)
    {
        PbArguments.checkNotNull(map, "map");
        // Empty input returns the singleton, which is what makes getEmptyInstance identity
        // preserving.
        if (map.isEmpty()) {
            return getEmptyInstance();
        } else {
            // copyOfSorted keeps the comparator of the given map, so key ordering follows the
            // source map.
            return new BuildInfoNamedValueMap(ImmutableSortedMap.copyOfSorted(map));
        }
    }

    /**
     * Restores a {@link BuildInfoNamedValueMap BuildInfoNamedValueMap} from a {@link PbStore PbStore}.
     *
     * @throws NullPointerException If the {@code store} was <code>null</code>.
     */
    public static BuildInfoNamedValueMap restore(final PbStore store)
    {
        // Invalid entries are dropped silently by Builder.restore rather than causing a failure.
        return Builder.restore(store).build();
    }

    ///////////////////////
    // constructors
    ///////////////////////

    private BuildInfoNamedValueMap(final ImmutableSortedMap<BuildInfoNamedValueName, String> map)
    {
        super(map);
    }

    //////////////
    // public
    //////////////

    /**
     * See {@link Object#toString() Object.toString()}.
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
     * Constructs a new {@link PbStore PbStore} from this {@link BuildInfoNamedValueMap BuildInfoNamedValueMap}.
     *
     * @return The {@link PbStore PbStore}
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        // Entries are written in key order as {name, value} sub-stores; Builder.restore reads the
        // same two keys back.
        for (final Map.Entry<BuildInfoNamedValueName, String> entry : entrySet()) {
            final PbStore.Builder subStoreBuilder = PbStore.Builder.newInstance();
            subStoreBuilder.setValue("name", entry.getKey());
            subStoreBuilder.setValue("value", entry.getValue());
            storeBuilder.appendStore(subStoreBuilder.build());
        }
        return storeBuilder.build();
    }

    ///////////////
    // protected
    ///////////////

    @Override
    protected BuildInfoNamedValueMap copyOfImpl(final ImmutableSortedMap<BuildInfoNamedValueName, String> map)
    {
        return new BuildInfoNamedValueMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<BuildInfoNamedValueName, String> map)
    {
        return new Builder(map);
    }

    ///////////////////////
    // Builder
    ///////////////////////

    /**
     * Builder for an immutable {@link BuildInfoNamedValueMap BuildInfoNamedValueMaps}.
     *
     *
     */
    public static final class Builder extends PbBaseTreeMap.Builder<BuildInfoNamedValueName, String, BuildInfoNamedValueMap, Builder> {

        /**
         * Creates a new builder for a {@link BuildInfoNamedValueMap BuildInfoNamedValueMap}.
         *
         * @return A builder for an immutable {@link BuildInfoNamedValueMap BuildInfoNamedValueMap}.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Creates a new builder containing the build info named values of the provided sorted {@link Map Map}.
         *
         * @param map A sorted {@link Map Map} of build info named value pairs.
         * @return A builder for an immutable {@link BuildInfoNamedValueMap BuildInfoNamedValueMap}.
         * @throws NullPointerException If the provided {@code map} was <code>null</code>.
         */
        public static Builder copyOf(final SortedMap<BuildInfoNamedValueName, String> map)
        {
            return new Builder(map);
        }

        /**
         * Creates a new builder containing the build info named values of the provided {@link BuildInfoNamedValueMap BuildInfoNamedValueMap}.
         *
         * @param source A {@link BuildInfoNamedValueMap BuildInfoNamedValueMap} of build info named value pairs.
         * @return A builder for an immutable {@link BuildInfoNamedValueMap BuildInfoNamedValueMap}.
         * @throws NullPointerException If the provided {@code source} was <code>null</code>.
         */
        public static Builder copyOf(final BuildInfoNamedValueMap source)
        {
            return new Builder(source);
        }

        /**
         * Creates a new builder containing the build info named values of the provided {@link PbStore PbStore}.
         *
         * @param store A {@link PbStore PbStore}.
         * @return A builder for an immutable {@link BuildInfoNamedValueMap BuildInfoNamedValueMap}.
         * @throws NullPointerException If the provided {@code store} was <code>null</code>.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Only sub-stores are read; plain values at the top level are ignored.
            for (final PbStore subStore : store.stores()) {
                final PbOptional<BuildInfoNamedValueName> name = BuildInfoNamedValueName.fromString(subStore.getValue("name"));
                if (!name.isPresent()) {
                    // Entries with a missing or invalid name are skipped, not reported.
                    continue; // not a valid build info named value name
                }
                final PbOptional<String> value = subStore.getValue("value");
                // An entry without a value is skipped; an empty string is still kept.
                if (!value.isPresent()) {
                    continue; // no build info named value
                }
                // For a repeated name, the later entry replaces the earlier one.
                builder.put(name.get(), value.get());
            }
            return builder;
        }

        /////////////////
        // constructors
        /////////////////

        private Builder()
        {
            super();
        }

        private Builder(final SortedMap<BuildInfoNamedValueName, String> map)
        {
            super(map);
        }

        private Builder(final BuildInfoNamedValueMap source)
        {
            super(source);
        }

        /**
         * Constructs a new {@link PbStore PbStore} using this builder.
         *
         * @return A new {@link PbStore PbStore}.
         */
        public PbStore store()
        {
            return build().store();
        }

        @Override
        protected BuildInfoNamedValueMap copyOfImpl(final TreeMap<BuildInfoNamedValueName, String> map)
        {
            // Goes through copyOf, so an empty builder yields the shared empty map.
            return BuildInfoNamedValueMap.copyOf(map);
        }

    }

}
