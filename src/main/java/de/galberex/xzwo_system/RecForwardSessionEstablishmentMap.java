/*
 * Immutable, reference-counted map from PbIdentifier to RecForwardSessionEstablishment tasks, with
 * a mutable Builder; the generic behaviour lives in PbRcBaseObjectMap, and the two classes here
 * supply the constructors it calls to copy between map and builder.
 */
package de.galberex.xzwo_system;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.HashMap;
import java.util.Map;

public final class RecForwardSessionEstablishmentMap
        extends PbRcBaseObjectMap<PbIdentifier, RecForwardSessionEstablishment, RecForwardSessionEstablishmentMap.Builder, RecForwardSessionEstablishmentMap> {

    public static final class Builder
            extends
            PbRcBaseObjectMap.Builder<PbIdentifier, RecForwardSessionEstablishment, RecForwardSessionEstablishmentMap, RecForwardSessionEstablishmentMap.Builder> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        private Builder(Map<PbIdentifier, RecForwardSessionEstablishment> map) {
            super(SORT, map);
        }

        private Builder(RecForwardSessionEstablishmentMap source) {
            super(SORT, source);
        }

        @Override
        protected RecForwardSessionEstablishmentMap.Builder copyOfImpl(Map<PbIdentifier, RecForwardSessionEstablishment> map) {
            // A new builder seeded with the given entries.
            return new RecForwardSessionEstablishmentMap.Builder(map);
        }

        @Override
        protected RecForwardSessionEstablishmentMap copyToMapImpl(HashMap<PbIdentifier, RecForwardSessionEstablishment> map) {
            // ImmutableMap.copyOf snapshots the builder's HashMap, so later builder changes do not
            // reach the built map; like any ImmutableMap it rejects null keys and values.
            return new RecForwardSessionEstablishmentMap(ImmutableMap.copyOf(map));
        }
    }

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, RecForwardSessionEstablishmentMap.class);

    public static RecForwardSessionEstablishmentMap newEmptyInstance() {
        // The empty instance is backed by ImmutableMap.of and holds no entries.
        return new RecForwardSessionEstablishmentMap(ImmutableMap.of());
    }

    private RecForwardSessionEstablishmentMap(ImmutableMap<PbIdentifier, RecForwardSessionEstablishment> map) {
        super(SORT, map);
    }

    @Override
    protected RecForwardSessionEstablishmentMap copyOfImpl(ImmutableMap<PbIdentifier, RecForwardSessionEstablishment> map) {
        // Wraps the given immutable map directly, without copying it.
        return new RecForwardSessionEstablishmentMap(map);
    }

    @Override
    protected RecForwardSessionEstablishmentMap.Builder copyToBuilderImpl(ImmutableMap<PbIdentifier, RecForwardSessionEstablishment> map) {
        // Puts the map's entries into a new builder for editing.
        return new RecForwardSessionEstablishmentMap.Builder(map);
    }
}
