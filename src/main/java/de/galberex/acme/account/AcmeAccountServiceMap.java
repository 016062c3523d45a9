/*
 * Reference-counted, immutable map from PbIdentifier to AcmeAccountService, with a mutable
 * Builder, both built on the generic PbRcBaseObjectMap classes. The map and the builder each
 * register their own ReferenceCountedObjectSort under AcmeModule. The overridden copy methods let
 * the base classes convert between map and builder while returning these concrete types, and a
 * builder's HashMap is copied into an ImmutableMap when a map is made.
 */
package de.galberex.acme.account;

import com.google.common.collect.ImmutableMap;

import de.galberex.acme.AcmeModule;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.PbIdentifier;

import java.util.HashMap;
import java.util.Map;

public final class AcmeAccountServiceMap
        extends PbRcBaseObjectMap<PbIdentifier,
        AcmeAccountService,
        AcmeAccountServiceMap.Builder,
        AcmeAccountServiceMap> {

    /**
     * Identifies this map type for reference counting; the builder uses a separate sort, so the
     * two are told apart.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeAccountServiceMap.class);

    public static AcmeAccountServiceMap newEmptyInstance() {
        // Starts from an empty ImmutableMap; non-empty maps come from a Builder or from the copy
        // methods.
        return new AcmeAccountServiceMap(ImmutableMap.of());
    }

    private AcmeAccountServiceMap(final ImmutableMap<PbIdentifier, AcmeAccountService> map) {
        super(SORT, map);
    }

    @Override
    protected AcmeAccountServiceMap copyOfImpl(final ImmutableMap<PbIdentifier, AcmeAccountService> map) {
        return new AcmeAccountServiceMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableMap<PbIdentifier, AcmeAccountService> map) {
        return new Builder(map);
    }

    // == INNER CLASSES ================================================================================================

    public static final class Builder
            extends PbRcBaseObjectMap.Builder<PbIdentifier,
            AcmeAccountService,
            AcmeAccountServiceMap,
            Builder> {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        // == CONSTRUCTORS =============================================================================================

        private Builder() {
            super(SORT);
        }

        /**
         * Used by both copy methods to seed a builder with existing entries.
         */
        private Builder(final Map<PbIdentifier, AcmeAccountService> map) {
            super(SORT, map);
        }

        private Builder(final AcmeAccountServiceMap source) {
            super(SORT, source);
        }

        // == METHODS ==================================================================================================

        @Override
        protected Builder copyOfImpl(final Map<PbIdentifier, AcmeAccountService> map) {
            return new Builder(map);
        }

        @Override
        protected AcmeAccountServiceMap copyToMapImpl(final HashMap<PbIdentifier, AcmeAccountService> map) {
            // Copies the builder's HashMap into an ImmutableMap, so later edits to the builder do
            // not change the map built here.
            return new AcmeAccountServiceMap(ImmutableMap.copyOf(map));
        }
    }
}
