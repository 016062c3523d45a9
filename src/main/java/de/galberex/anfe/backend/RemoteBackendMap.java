/*
 * Holds an immutable map from AnynodefeBackendName to RemoteBackend, with a mutable Builder, both
 * built on PbRcBaseObjectMap. The base class performs the map work and calls back into the four
 * Impl hooks here, so copies and builders come out with the concrete types of this file. A builder
 * turns back into a map through copyToMapImpl, and a map turns into a builder through
 * copyToBuilderImpl.
 */
package de.galberex.anfe.backend;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.HashMap;
import java.util.Map;

public final class RemoteBackendMap
extends PbRcBaseObjectMap<
AnynodefeBackendName,
RemoteBackend,
RemoteBackendMap.Builder,
RemoteBackendMap> {
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE,
                    RemoteBackendMap.class);

    public static RemoteBackendMap newEmptyInstance() {
        // An empty map created by ImmutableMap.of() is the only public starting point; filled maps
        // come from a Builder.
        return new RemoteBackendMap(ImmutableMap.of());
    }

    private RemoteBackendMap(
            ImmutableMap<AnynodefeBackendName, RemoteBackend> map) {
        super(SORT, map);
    }

    @Override
    protected RemoteBackendMap copyOfImpl(
            ImmutableMap<AnynodefeBackendName, RemoteBackend> map) {
        // Lets the base class create a new map of this concrete type from an immutable map it has
        // already built.
        return new RemoteBackendMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableMap<AnynodefeBackendName, RemoteBackend> map) {
        return new Builder(map);
    }

    public static final class Builder
    extends PbRcBaseObjectMap.Builder<
    AnynodefeBackendName,
    RemoteBackend,
    RemoteBackendMap,
    Builder> {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(
                        AnynodefeModule.INSTANCE,
                        Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        /**
         * Used by copyToBuilderImpl and copyOfImpl to seed a builder with existing entries.
         */
        private Builder(Map<AnynodefeBackendName, RemoteBackend> map) {
            super(SORT, map);
        }

        private Builder(RemoteBackendMap source) {
            super(SORT, source);
        }

        @Override
        protected Builder copyOfImpl(
                Map<AnynodefeBackendName, RemoteBackend> map) {
            return new Builder(map);
        }

        @Override
        protected RemoteBackendMap copyToMapImpl(
                HashMap<AnynodefeBackendName, RemoteBackend> map) {
            // ImmutableMap.copyOf snapshots the builder's HashMap, so later edits to the builder
            // do not reach the returned map, and a null key or value makes copyOf throw a
            // NullPointerException.
            return new RemoteBackendMap(ImmutableMap.copyOf(map));
        }
    }
}
