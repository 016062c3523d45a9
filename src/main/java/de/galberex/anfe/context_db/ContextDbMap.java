/*
 * Defines a reference-counted, immutable map from string keys to PbRcObject values, together with
 * a mutable Builder for it. The shared base classes hold the map logic. These subclasses supply
 * only their SORT tags and the factory methods that the base calls to turn a map into a new
 * instance or a builder.
 */
package de.galberex.anfe.context_db;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.HashMap;
import java.util.Map;

public final class ContextDbMap
        extends PbRcBaseObjectMap<String, PbRcObject, ContextDbMap.Builder, ContextDbMap> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ContextDbMap.class);

    /**
     * Starts from an empty immutable map.
     */
    public static ContextDbMap newEmptyInstance() {
        return new ContextDbMap(ImmutableMap.of());
    }

    private ContextDbMap(final ImmutableMap<String, PbRcObject> map) {
        super(SORT, map);
    }

    @Override
    protected ContextDbMap copyOfImpl(final ImmutableMap<String, PbRcObject> map) {
        return new ContextDbMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableMap<String, PbRcObject> map) {
        return new Builder(map);
    }

    public static final class Builder
            extends PbRcBaseObjectMap.Builder<String, PbRcObject, ContextDbMap, Builder> {

        /**
         * The builder has its own sort, separate from the map's sort.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        @Override
        protected Builder copyOfImpl(final Map<String, PbRcObject> map) {
            return new Builder(map);
        }

        @Override
        protected ContextDbMap copyToMapImpl(final HashMap<String, PbRcObject> map) {
            return new ContextDbMap(ImmutableMap.copyOf(map));
        }

        private Builder() {
            super(SORT);
        }

        private Builder(final Map<String, PbRcObject> map) {
            super(SORT, map);
        }

        private Builder(final ContextDbMap source) {
            super(SORT, source);
        }
    }
}
