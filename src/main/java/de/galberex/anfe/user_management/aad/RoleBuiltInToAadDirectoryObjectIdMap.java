/*
 * Immutable enum-keyed map from built-in roles to directory object IDs, with a Builder, and
 * conversion to and from a PbStore. store writes each entry under an address made from the role's
 * toString. restore reads the store back and drops any entry that has no value, an unrecognised
 * role name or an unparsable object ID. An empty map always resolves to one shared empty instance,
 * both from copyOf and from the builder.
 */
package de.galberex.anfe.user_management.aad;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.maps.BaseEnumMap;

import java.util.EnumMap;
import java.util.Map;

public final class RoleBuiltInToAadDirectoryObjectIdMap
extends BaseEnumMap<RoleBuiltIn, AadDirectoryObjectId, RoleBuiltInToAadDirectoryObjectIdMap.Builder, RoleBuiltInToAadDirectoryObjectIdMap>
{
    /**
     * Shared by copyOf, and through it by Builder.copyOfImpl, whenever the input map is empty.
     */
    private static final RoleBuiltInToAadDirectoryObjectIdMap EMPTY_INSTANCE =
            new RoleBuiltInToAadDirectoryObjectIdMap(ImmutableMap.of());


    public static RoleBuiltInToAadDirectoryObjectIdMap getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }


    /**
     * Rejects null, returns the shared empty instance for an empty map, and otherwise copies into
     * a Guava immutable enum map, whose iteration follows the enum declaration order.
     */
    public static RoleBuiltInToAadDirectoryObjectIdMap copyOf(final Map<RoleBuiltIn, AadDirectoryObjectId> map)
    {
        PbArguments.checkNotNull(map, "map");

        if (map.isEmpty()) {
            return getEmptyInstance();
        }

        return new RoleBuiltInToAadDirectoryObjectIdMap(Maps.immutableEnumMap(map));
    }


    /**
     * Delegates to the lenient Builder.restore, so malformed store entries are dropped silently
     * instead of failing.
     */
    public static RoleBuiltInToAadDirectoryObjectIdMap restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }


    private RoleBuiltInToAadDirectoryObjectIdMap(final ImmutableMap<RoleBuiltIn, AadDirectoryObjectId> map)
    {
        super(map);
    }


    /**
     * Each role's toString becomes the store address and the object ID is stored as the value; an
     * empty map yields an empty store.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        for (final Map.Entry<RoleBuiltIn, AadDirectoryObjectId> entry : entrySet()) {
            storeBuilder.setValue(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue());
        }

        return storeBuilder.build();
    }


    @Override
    public String toString()
    {
        // Renders through store, so the text shows the same address and value pairs that would be
        // persisted.
        return store().toString();
    }


    /**
     * Hook for the base class to wrap an already immutable map without copying it again.
     */
    @Override
    protected RoleBuiltInToAadDirectoryObjectIdMap copyOfImpl(final ImmutableMap<RoleBuiltIn, AadDirectoryObjectId> map)
    {
        return new RoleBuiltInToAadDirectoryObjectIdMap(map);
    }


    /**
     * Hook for the base class to start a builder from this map's contents.
     */
    @Override
    protected Builder copyToBuilderImpl(final ImmutableMap<RoleBuiltIn, AadDirectoryObjectId> map)
    {
        return new Builder(map);
    }


    // *********************************************************************************************


    public static final class Builder
    extends BaseEnumMap.Builder<RoleBuiltIn, AadDirectoryObjectId, RoleBuiltInToAadDirectoryObjectIdMap, Builder>
    {
        public static Builder newInstance()
        {
            return new Builder();
        }


        public static Builder copyOf(final Map<RoleBuiltIn, AadDirectoryObjectId> map)
        {
            return new Builder(map);
        }


        public static Builder copyOf(final RoleBuiltInToAadDirectoryObjectIdMap source)
        {
            return new Builder(source);
        }


        /**
         * Tolerant parsing: an entry is kept only if it has a value, its address names a known
         * role and its value parses as an object ID. For example, a store with one valid entry and
         * one entry whose address is not a role name yields a builder with one entry.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            for (final PbStore.Entry entry : store.entries()) {
                if (!entry.hasValue()) {
                    continue;
                }

                final PbOptional<RoleBuiltIn> roleBuiltIn = RoleBuiltIn.fromString(entry.getAddress().toString());
                if (!roleBuiltIn.isPresent()) {
                    continue;
                }

                // The value is parsed with AadDirectoryObjectId.fromString; a failed parse skips
                // the entry rather than throwing.
                final PbOptional<AadDirectoryObjectId> objectId = AadDirectoryObjectId.fromString(entry.getValue());
                if (!objectId.isPresent()) {
                    continue;
                }

                builder.put(roleBuiltIn.get(), objectId.get());
            }

            return builder;
        }


        private Builder()
        {
            super(RoleBuiltIn.class);
        }


        private Builder(final Map<RoleBuiltIn, AadDirectoryObjectId> map)
        {
            super(map, RoleBuiltIn.class);
        }


        private Builder(final RoleBuiltInToAadDirectoryObjectIdMap source)
        {
            super(source, RoleBuiltIn.class);
        }


        /**
         * Builds a map first, so the output matches that of the built instance.
         */
        public PbStore store()
        {
            return build().store();
        }


        /**
         * Goes through the outer copyOf, so an empty builder produces the shared empty instance.
         */
        @Override
        protected RoleBuiltInToAadDirectoryObjectIdMap copyOfImpl(final EnumMap<RoleBuiltIn, AadDirectoryObjectId> map)
        {
            return RoleBuiltInToAadDirectoryObjectIdMap.copyOf(map);
        }
    }
}
