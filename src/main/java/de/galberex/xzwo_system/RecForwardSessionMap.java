/*
 * Pairs an immutable map with a mutable Builder. The Builder collects entries in a HashMap, and
 * copyToMapImpl freezes them into an ImmutableMap that a new map instance wraps. copyToBuilderImpl
 * turns a map's entries back into a Builder, so changing a map means building a new one rather
 * than editing it in place.
 */
package de.galberex.xzwo_system;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.HashMap;
import java.util.Map;

/**
 * Immutable reference-counted map from identifier to an established REC_FORWARD session. Its
 * structure matches RecForwardSessionEstablishmentMap.
 */
public final class RecForwardSessionMap
        extends PbRcBaseObjectMap<PbIdentifier, RecForwardSession, RecForwardSessionMap.Builder, RecForwardSessionMap> {

    /**
     * Mutable counterpart used to assemble or change a map's entries before they are frozen.
     */
    public static final class Builder
            extends PbRcBaseObjectMap.Builder<PbIdentifier, RecForwardSession, RecForwardSessionMap, RecForwardSessionMap.Builder> {

        /**
         * The Builder has its own sort, separate from the map's SORT below, and is registered
         * under this module.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        private Builder(Map<PbIdentifier, RecForwardSession> map) {
            super(SORT, map);
        }

        /**
         * Starts a builder from an existing map's entries.
         */
        private Builder(RecForwardSessionMap source) {
            super(SORT, source);
        }

        /**
         * Creates a new builder from the given entries, used when copying.
         */
        @Override
        protected RecForwardSessionMap.Builder copyOfImpl(Map<PbIdentifier, RecForwardSession> map) {
            return new RecForwardSessionMap.Builder(map);
        }

        /**
         * Freezes the builder's contents with ImmutableMap.copyOf. The builder stays usable
         * afterwards.
         */
        @Override
        protected RecForwardSessionMap copyToMapImpl(HashMap<PbIdentifier, RecForwardSession> map) {
            return new RecForwardSessionMap(ImmutableMap.copyOf(map));
        }
    }

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, RecForwardSessionMap.class);

    /**
     * Each call returns a new instance that owns its own reference.
     */
    public static RecForwardSessionMap newEmptyInstance() {
        return new RecForwardSessionMap(ImmutableMap.of());
    }

    /**
     * Accepts only an ImmutableMap, so no instance can change after it is built.
     */
    private RecForwardSessionMap(ImmutableMap<PbIdentifier, RecForwardSession> map) {
        super(SORT, map);
    }

    @Override
    protected RecForwardSessionMap copyOfImpl(ImmutableMap<PbIdentifier, RecForwardSession> map) {
        // The ImmutableMap is passed on without copying. Sharing it is harmless because it cannot
        // change.
        return new RecForwardSessionMap(map);
    }

    @Override
    protected RecForwardSessionMap.Builder copyToBuilderImpl(ImmutableMap<PbIdentifier, RecForwardSession> map) {
        // Goes the opposite way to copyToMapImpl, giving a builder that starts from this map's
        // entries.
        return new RecForwardSessionMap.Builder(map);
    }
}
