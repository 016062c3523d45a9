/*
 * Provides a reference-counted, immutable map from Iri to AcmeChallengeService, plus a mutable
 * Builder, by filling in the factory hooks of PbRcBaseObjectMap and its Builder. The base classes
 * drive copying: the map turns an ImmutableMap into a new map or a Builder, and the Builder turns
 * a map back into a Builder or a HashMap into a finished map. The map and the Builder each
 * register their own ReferenceCountedObjectSort under AcmeModule.
 */
package de.galberex.acme.challenge;

import com.google.common.collect.ImmutableMap;

import de.galberex.acme.AcmeModule;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.xzwo.iri.Iri;

import java.util.HashMap;
import java.util.Map;

public final class AcmeChallengeServiceMap
    extends PbRcBaseObjectMap<Iri, AcmeChallengeService, AcmeChallengeServiceMap.Builder, AcmeChallengeServiceMap> {

    // STATIC ======================================================================

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
        .newInstance(AcmeModule.INSTANCE, AcmeChallengeServiceMap.class);

    // CONSTRUCTORS ================================================================

    public static AcmeChallengeServiceMap newEmptyInstance() {
        // Starts from an empty ImmutableMap rather than null.
        return new AcmeChallengeServiceMap(ImmutableMap.of());
    }

    private AcmeChallengeServiceMap(final ImmutableMap<Iri,AcmeChallengeService> map) {
        super(SORT, map);
    }

    // PROTECTED ROOT ==============================================================

    @Override
    protected AcmeChallengeServiceMap copyOfImpl(final ImmutableMap<Iri,AcmeChallengeService> map) {
        return new AcmeChallengeServiceMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableMap<Iri,AcmeChallengeService> map) {
        return new Builder(map);
    }

    // NESTED ======================================================================

    public static final class Builder
        extends PbRcBaseObjectMap.Builder<Iri,AcmeChallengeService,AcmeChallengeServiceMap,Builder> {

        // STATIC ==================================================================

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AcmeModule.INSTANCE, Builder.class);

        // STATIC METHODS ==========================================================

        public static Builder newInstance() {
            return new Builder();
        }

         // CONSTRUCTORS ===========================================================

        private Builder() {
            super(SORT);
        }

        private Builder(final Map<Iri,AcmeChallengeService> map) {
            super(SORT, map);
        }

        private Builder(final AcmeChallengeServiceMap source) {
            super(SORT, source);
        }

        // OVERRIDES ==============================================================

        @Override
        protected Builder copyOfImpl(final Map<Iri,AcmeChallengeService> map) {
            return new Builder(map);
        }

        // *** ROOT ***

        @Override
        protected AcmeChallengeServiceMap copyToMapImpl(final HashMap<Iri,AcmeChallengeService> map) {
            // ImmutableMap.copyOf snapshots the HashMap, so later changes to the Builder do not
            // reach the built map; it throws NullPointerException on null keys or values.
            return new AcmeChallengeServiceMap(ImmutableMap.copyOf(map));
        }
    }
}
