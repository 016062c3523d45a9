/*
 * Holds an immutable, ordered mapping from identifiers to CryVaultItemService instances, built on
 * the reference-counted PbRcBaseObjectMap base. The map and its Builder convert into each other
 * through the copy hooks the base calls: the map hands its ImmutableMap to a new Builder, and the
 * Builder freezes its LinkedHashMap into a new map.
 */
package de.galberex.xzwo_system.cry;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.xzwo_system.XzwoSystemModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ordered map from identifiers to cry vault item services.
 */
public final class CryVaultItemServiceMap extends PbRcBaseObjectMap<PbIdentifier, CryVaultItemService, CryVaultItemServiceMap.Builder, CryVaultItemServiceMap> {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CryVaultItemServiceMap.class);

    public static CryVaultItemServiceMap newEmptyInstance() {
        // Starts from Guava's empty ImmutableMap, so the result holds no services.
        return new CryVaultItemServiceMap(ImmutableMap.of());
    }

    private CryVaultItemServiceMap(ImmutableMap<PbIdentifier, CryVaultItemService> map) {
        super(SORT, map);
    }

    /**
     * Wraps the given map without copying; it is already immutable.
     */
    @Override
    protected CryVaultItemServiceMap copyOfImpl(ImmutableMap<PbIdentifier, CryVaultItemService> map) {
        return new CryVaultItemServiceMap(map);
    }

    @Override
    protected CryVaultItemServiceMap.Builder copyToBuilderImpl(ImmutableMap<PbIdentifier, CryVaultItemService> map) {
        // The builder starts from this map's current entries, so a caller can derive a changed map
        // while this one stays as it is.
        return new CryVaultItemServiceMap.Builder(map);
    }

    /**
     * The builder is tagged with a SORT of its own, separate from the map's.
     */
    public static final class Builder extends PbRcBaseObjectMap.Builder<PbIdentifier, CryVaultItemService, CryVaultItemServiceMap, Builder> {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        private Builder(Map<PbIdentifier, CryVaultItemService> map) {
            super(SORT, map);
        }

        private Builder(CryVaultItemServiceMap source) {
            super(SORT, source);
        }

        @Override
        protected Builder copyOfImpl(Map<PbIdentifier, CryVaultItemService> map) {
            return new Builder(map);
        }

        /**
         * Freezes the builder's contents in their insertion order.
         */
        @Override
        protected CryVaultItemServiceMap copyToMapImpl(LinkedHashMap<PbIdentifier, CryVaultItemService> map) {
            // ImmutableMap.copyOf takes a snapshot of the entries, so later builder edits never
            // reach the built map, and a null key or value makes it throw.
            return new CryVaultItemServiceMap(ImmutableMap.copyOf(map));
        }
    }
}
