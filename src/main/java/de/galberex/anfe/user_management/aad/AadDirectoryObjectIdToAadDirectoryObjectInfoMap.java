/*
 * Holds an immutable, sorted map from directory object id to object info and converts it to and
 * from a PbStore. store writes each entry's info as a nested store under the id's string form.
 * Builder.restore walks the store's entries, parses each address back into an id, restores the
 * nested info and puts the pair into a builder, whose build yields the immutable map. Builders can
 * start empty, from a sorted map or from an existing instance. The protected copyOfImpl and
 * copyToBuilderImpl overrides create new instances and builders from the tree map types they
 * receive.
 */
package de.galberex.anfe.user_management.aad;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Immutable sorted map from directory object id to its info; stored with each id's string form as
 * the address of a nested store.
 */
public final class AadDirectoryObjectIdToAadDirectoryObjectInfoMap
        extends PbBaseTreeMap<AadDirectoryObjectId, AadDirectoryObjectInfo, AadDirectoryObjectIdToAadDirectoryObjectInfoMap.Builder, AadDirectoryObjectIdToAadDirectoryObjectInfoMap> {

    /**
     * Shared empty map returned for every empty input.
     */
    private static final AadDirectoryObjectIdToAadDirectoryObjectInfoMap EMPTY_INSTANCE = new AadDirectoryObjectIdToAadDirectoryObjectInfoMap(ImmutableSortedMap.of());

    public static AadDirectoryObjectIdToAadDirectoryObjectInfoMap getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Empty input returns the shared instance. Otherwise copyOfSorted keeps the given map's
     * comparator, so a map ordered by a custom comparator keeps that order instead of being
     * re-sorted by natural order.
     */
    public static AadDirectoryObjectIdToAadDirectoryObjectInfoMap copyOf(final SortedMap<AadDirectoryObjectId, AadDirectoryObjectInfo> map) {
        checkNotNull(map, "map");

        if (map.isEmpty()) {
            return getEmptyInstance();
        }
        return new AadDirectoryObjectIdToAadDirectoryObjectInfoMap(ImmutableSortedMap.copyOfSorted(map));
    }

    /**
     * A store with no usable entries restores to an empty map rather than throwing, because the
     * builder skips every entry it cannot read.
     */
    public static AadDirectoryObjectIdToAadDirectoryObjectInfoMap restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private AadDirectoryObjectIdToAadDirectoryObjectInfoMap(ImmutableSortedMap<AadDirectoryObjectId, AadDirectoryObjectInfo> map) {
        super(map);
    }

    /**
     * Each entry becomes a nested store keyed by the id's string form, which restore parses back
     * into an id.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        for (Map.Entry<AadDirectoryObjectId, AadDirectoryObjectInfo> entry : this.entrySet()) {
            // The key's string form is what restore later parses with fromString, so an id only
            // round-trips if its toString output parses back to an equal id.
            storeBuilder.setStore(entry.getKey().toString(), entry.getValue().store());
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // The text form is the stored form, so any change to the store layout also changes
        // toString output.
        return this.store().toString();
    }

    @Override
    protected AadDirectoryObjectIdToAadDirectoryObjectInfoMap copyOfImpl(ImmutableSortedMap<AadDirectoryObjectId, AadDirectoryObjectInfo> map) {
        return new AadDirectoryObjectIdToAadDirectoryObjectInfoMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<AadDirectoryObjectId, AadDirectoryObjectInfo> map) {
        return new Builder(map);
    }

    //
    // class Builder
    // -------------
    //

    public static final class Builder extends PbBaseTreeMap.Builder<AadDirectoryObjectId, AadDirectoryObjectInfo, AadDirectoryObjectIdToAadDirectoryObjectInfoMap, AadDirectoryObjectIdToAadDirectoryObjectInfoMap.Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SortedMap<AadDirectoryObjectId, AadDirectoryObjectInfo> map) {
            return new Builder(map);
        }

        public static Builder copyOf(final AadDirectoryObjectIdToAadDirectoryObjectInfoMap source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            // Restore is lenient: entries without a nested store, with an address that is not a
            // valid id, or whose info fails to restore are skipped rather than failing the whole
            // map.
            for (PbStore.Entry entry : store.entries()) {
                if (!entry.hasStore()) {
                    continue;
                }
                // This is the reverse of store's key.toString; the address of the nested store is
                // the id's string form.
                final PbOptional<AadDirectoryObjectId> roleId = AadDirectoryObjectId.fromString(entry.getAddress().toString());
                if (!roleId.isPresent()) {
                    continue;
                }
                final AadDirectoryObjectInfo objectInfo;
                try {
                    objectInfo = AadDirectoryObjectInfo.restore(entry.getStore());
                } catch (PbRestorationException e) {
                    continue;
                }
                builder.put(roleId.get(), objectInfo);
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(final SortedMap<AadDirectoryObjectId, AadDirectoryObjectInfo> map) {
            super(map);
        }

        private Builder(final AadDirectoryObjectIdToAadDirectoryObjectInfoMap source) {
            super(source);
        }

        /**
         * Builds a snapshot, so later builder changes are not reflected.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected AadDirectoryObjectIdToAadDirectoryObjectInfoMap copyOfImpl(TreeMap<AadDirectoryObjectId, AadDirectoryObjectInfo> map) {
            // Routing through copyOf means an empty tree map yields the shared empty instance, and
            // a non-empty one keeps its comparator.
            return AadDirectoryObjectIdToAadDirectoryObjectInfoMap.copyOf(map);
        }
    }
}
