/*
 * Binds the generic reference-counted map base to identifier-to-connector entries and supplies the
 * construction hooks it calls back. An immutable map is wrapped directly, while edits go through
 * the nested Builder, whose contents become a map again through an immutable copy. The map and the
 * Builder each register their own sort.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

    /**
     * Reference-counted immutable map from identifier to connector, built in the same way as the
     * holder map.
     */
    public final class WebServerConnectorMap extends PbRcBaseObjectMap<PbIdentifier, WebServerConnector, WebServerConnectorMap.Builder, WebServerConnectorMap> {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerConnectorMap.class);

        /**
         * Backed by Guava's empty ImmutableMap, so the result has no entries; a non-empty map
         * comes from a Builder through copyToMapImpl.
         */
        public static WebServerConnectorMap newEmptyInstance() {
            return new WebServerConnectorMap(ImmutableMap.of());
        }

        private WebServerConnectorMap(final ImmutableMap<PbIdentifier, WebServerConnector> map) {
            super(SORT, map);
        }

        /**
         * Hook for the base class to wrap an already immutable map in this type.
         */
        @Override
        protected WebServerConnectorMap copyOfImpl(final ImmutableMap<PbIdentifier, WebServerConnector> map) {
            return new WebServerConnectorMap(map);
        }

        /**
         * Hook that opens a Builder pre-filled with the given entries, so changes go into the
         * builder and the immutable map itself stays as it is.
         */
        @Override
        protected Builder copyToBuilderImpl(final ImmutableMap<PbIdentifier, WebServerConnector> map) {
            return new Builder(map);
        }

        /**
         * Mutable counterpart of the connector map, with its own sort.
         */
        public static final class Builder extends PbRcBaseObjectMap.Builder<PbIdentifier, WebServerConnector, WebServerConnectorMap, Builder> {
            /**
             * Kept separate from the map's SORT, so builders and maps are registered apart under
             * the same module.
             */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Builder.class);

            public static Builder newInstance() {
                return new Builder();
            }

            private Builder() {
                super(SORT);
            }

            private Builder(final Map<PbIdentifier, WebServerConnector> map) {
                super(SORT, map);
            }

            private Builder(final WebServerConnectorMap source) {
                super(SORT, source);
            }

            /**
             * Hook that creates another builder from a plain map, using the map-taking constructor
             * rather than the one that takes a source map object.
             */
            @Override
            protected Builder copyOfImpl(final Map<PbIdentifier, WebServerConnector> map) {
                return new Builder(map);
            }

            /**
             * The immutable copy keeps the LinkedHashMap insertion order.
             */
            @Override
            protected WebServerConnectorMap copyToMapImpl(final LinkedHashMap<PbIdentifier, WebServerConnector> map) {
                return new WebServerConnectorMap(ImmutableMap.copyOf(map));
            }
        }
    }
