/*
 * Immutable sorted map from role IDs to directory object IDs, with a Builder, and conversion to
 * and from a PbStore. store writes each entry under the role ID's string form. restore skips
 * entries that have no value, whose address does not parse as a RoleId, or whose value does not
 * parse as an object ID. An empty input always resolves to one shared empty instance.
 */
package de.galberex.anfe.user_management.aad;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.user_management.RoleId;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class RoleIdToAadDirectoryObjectIdMap
extends PbBaseTreeMap<RoleId, AadDirectoryObjectId, RoleIdToAadDirectoryObjectIdMap.Builder, RoleIdToAadDirectoryObjectIdMap>
{
    /**
     * Shared by copyOf, and therefore by Builder.copyOfImpl, for every empty input.
     */
    private static final RoleIdToAadDirectoryObjectIdMap EMPTY_INSTANCE =
            new RoleIdToAadDirectoryObjectIdMap(ImmutableSortedMap.of());


    public static RoleIdToAadDirectoryObjectIdMap getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }


    /**
     * Rejects null and maps empty input to the shared instance; ImmutableSortedMap.copyOfSorted
     * keeps the source map's comparator and order.
     */
    public static RoleIdToAadDirectoryObjectIdMap copyOf(final SortedMap<RoleId, AadDirectoryObjectId> map)
    {
        PbArguments.checkNotNull(map, "map");

        if (map.isEmpty()) {
            return getEmptyInstance();
        }

        return new RoleIdToAadDirectoryObjectIdMap(ImmutableSortedMap.copyOfSorted(map));
    }


    /**
     * Built through Builder.restore, so any invalid store entries are dropped without an error.
     */
    public static RoleIdToAadDirectoryObjectIdMap restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }


    private RoleIdToAadDirectoryObjectIdMap(final ImmutableSortedMap<RoleId, AadDirectoryObjectId> map)
    {
        super(map);
    }


    /**
     * Iterates in key order and uses the key string directly as the store address; an empty map
     * gives an empty store.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        for (final Map.Entry<RoleId, AadDirectoryObjectId> entry : entrySet()) {
            storeBuilder.setValue(entry.getKey().toString(), entry.getValue());
        }

        return storeBuilder.build();
    }


    @Override
    public String toString()
    {
        // Mirrors the persisted form by rendering through store.
        return store().toString();
    }


    /**
     * Base-class hook that wraps an already immutable sorted map without copying it.
     */
    @Override
    protected RoleIdToAadDirectoryObjectIdMap copyOfImpl(final ImmutableSortedMap<RoleId, AadDirectoryObjectId> map)
    {
        return new RoleIdToAadDirectoryObjectIdMap(map);
    }


    /**
     * Base-class hook that seeds a builder with this map's entries.
     */
    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<RoleId, AadDirectoryObjectId> map)
    {
        return new Builder(map);
    }


    // *********************************************************************************************


    public static final class Builder
    extends PbBaseTreeMap.Builder<RoleId, AadDirectoryObjectId, RoleIdToAadDirectoryObjectIdMap, Builder>
    {
        public static Builder newInstance()
        {
            return new Builder();
        }


        public static Builder copyOf(final SortedMap<RoleId, AadDirectoryObjectId> map)
        {
            return new Builder(map);
        }


        public static Builder copyOf(final RoleIdToAadDirectoryObjectIdMap source)
        {
            return new Builder(source);
        }


        /**
         * Each entry must pass three checks: it has a value, its address parses with
         * RoleId.fromString, and its value parses as an object ID. Any entry that fails one check
         * is skipped. For example, a store with three entries, one of which has no value, yields a
         * builder with at most two.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            for (final PbStore.Entry entry : store.entries()) {
                if (!entry.hasValue()) {
                    continue;
                }

                final PbOptional<RoleId> roleId = RoleId.fromString(entry.getAddress().toString());
                if (!roleId.isPresent()) {
                    continue;
                }

                final PbOptional<AadDirectoryObjectId> objectId = AadDirectoryObjectId.fromString(entry.getValue());
                if (!objectId.isPresent()) {
                    continue;
                }

                builder.put(roleId.get(), objectId.get());
            }

            return builder;
        }


        private Builder()
        {
            super();
        }


        private Builder(final SortedMap<RoleId, AadDirectoryObjectId> map)
        {
            super(map);
        }


        private Builder(final RoleIdToAadDirectoryObjectIdMap source)
        {
            super(source);
        }


        /**
         * Builds first, so the store matches that of the built immutable map.
         */
        public PbStore store()
        {
            return build().store();
        }


        /**
         * Routes through the outer copyOf, so an empty builder returns the shared empty instance.
         */
        @Override
        protected RoleIdToAadDirectoryObjectIdMap copyOfImpl(final TreeMap<RoleId, AadDirectoryObjectId> map)
        {
            return RoleIdToAadDirectoryObjectIdMap.copyOf(map);
        }
    }
}
