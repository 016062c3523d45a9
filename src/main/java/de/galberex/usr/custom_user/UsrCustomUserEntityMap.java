/*
 * Specializes the generic reference-counted map base to an immutable map from PbIdentifier to
 * UsrCustomUserEntity, plus its builder. The two classes only supply the concrete constructors
 * that the base class's copy hooks call. A map turns into a builder through copyToBuilderImpl, and
 * a builder's LinkedHashMap turns back into a map through copyToMapImpl, which freezes the entries
 * into an ImmutableMap.
 */
package de.galberex.usr.custom_user;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.usr.UsrModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@linkplain UsrCustomUserEntityMap} is a map of
 * {@linkplain UsrCustomUserEntity} values where keys are of type
 * {@linkplain PbIdentifier}.
 */
public final class UsrCustomUserEntityMap extends // .
        PbRcBaseObjectMap< //
                PbIdentifier, //
                UsrCustomUserEntity, //
                UsrCustomUserEntityMap.Builder, //
                UsrCustomUserEntityMap> {

    /**
     * Each class here has its own sort constant; the Builder below declares a separate one.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE,
            UsrCustomUserEntityMap.class);

    // ===========================================================

    public static UsrCustomUserEntityMap newEmptyInstance() {
        // All empty maps are built from the same shared empty immutable map.
        return new UsrCustomUserEntityMap(ImmutableMap.of());
    }

    // -------------------------------------------

    private UsrCustomUserEntityMap(final ImmutableMap<PbIdentifier, UsrCustomUserEntity> map) {
        super(SORT, map);
    }

    // ===========================================================

    @Override
    protected UsrCustomUserEntityMap copyOfImpl(final ImmutableMap<PbIdentifier, UsrCustomUserEntity> map) {
        // Wraps the given ImmutableMap as is; it cannot change, so no further copy is needed.
        return new UsrCustomUserEntityMap(map);
    }

    @Override
    protected UsrCustomUserEntityMap.Builder copyToBuilderImpl(//
            final ImmutableMap<PbIdentifier, UsrCustomUserEntity> map) {
        // The immutable map is handed to the builder constructor that copies entries, so edits to
        // the builder never reach this map.
        return new UsrCustomUserEntityMap.Builder(map);
    }

    // ///////////////////////////////////////////////////////////

    public static final class Builder extends // .
            PbRcBaseObjectMap.Builder< //
                    PbIdentifier, //
                    UsrCustomUserEntity, //
                    UsrCustomUserEntityMap, //
                    UsrCustomUserEntityMap.Builder> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, Builder.class);

        // ===========================================================

        public static Builder newInstance() {
            // Starts a builder with no entries, using the base constructor that takes only the
            // sort.
            return new Builder();
        }

        // -----------------------------------------------------------

        private Builder() {
            super(SORT);
        }

        /**
         * Starts a builder from a plain map; its entries are copied by the base builder.
         */
        private Builder(final Map<PbIdentifier, UsrCustomUserEntity> map) {
            super(SORT, map);
        }

        private Builder(final UsrCustomUserEntityMap source) {
            super(SORT, source);
        }

        // ===========================================================

        @Override
        protected UsrCustomUserEntityMap.Builder copyOfImpl(final Map<PbIdentifier, UsrCustomUserEntity> map) {
            // Returns a new builder seeded with the given entries instead of changing this
            // builder.
            return new Builder(map);
        }

        @Override
        protected UsrCustomUserEntityMap copyToMapImpl(final LinkedHashMap<PbIdentifier, UsrCustomUserEntity> map) {
            // ImmutableMap.copyOf keeps the LinkedHashMap's insertion order, so the built map
            // iterates in put order; e.g. keys put as b then a stay b, a.
            return new UsrCustomUserEntityMap(ImmutableMap.copyOf(map));
        }

    }

}
