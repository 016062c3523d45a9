/*
 * Package-private, immutable, reference-counted map from identifiers to connector records, paired
 * with a builder. The base class does the copying between the two. The map hands its immutable
 * contents to copyToBuilderImpl for editing, and the builder turns its hash map back into a map in
 * copyToMapImpl by taking an immutable copy. The map and its builder each register their own sort
 * constant under the web server module.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.HashMap;
import java.util.Map;

final class WebServerConnectorRecordMap
        extends PbRcBaseObjectMap<PbIdentifier, WebServerConnectorRecord, WebServerConnectorRecordMap.Builder, WebServerConnectorRecordMap>
{
    //
    // Consts
    //

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
            WebServerConnectorRecordMap.class);

    //
    // WebServerConnectorRecordMap
    //

    public static WebServerConnectorRecordMap newEmptyInstance() {
        // Returns a new empty map on each call; unlike the options table, there is no shared empty
        // instance.
        return new WebServerConnectorRecordMap(ImmutableMap.of());
    }

    private WebServerConnectorRecordMap(ImmutableMap<PbIdentifier, WebServerConnectorRecord> fixMap) {
        super(SORT, fixMap);
    }

    //
    // PbRcBaseObjectMap
    //

    @Override
    protected WebServerConnectorRecordMap copyOfImpl(ImmutableMap<PbIdentifier, WebServerConnectorRecord> fixMap) {
        // Wraps the given immutable map without copying it, so the caller passes a map that is
        // already immutable.
        return new WebServerConnectorRecordMap(fixMap);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableMap<PbIdentifier, WebServerConnectorRecord> fixMap) {
        // Starts a builder from the map's current entries, so edits go to the builder and the map
        // itself never changes.
        return new Builder(fixMap);
    }

    //
    // Builder
    //

    public static final class Builder
            extends PbRcBaseObjectMap.Builder<PbIdentifier, WebServerConnectorRecord, WebServerConnectorRecordMap, Builder> {
        //
        // Consts
        //

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
                Builder.class);

        //
        // Builder
        //

        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        private Builder(Map<PbIdentifier, WebServerConnectorRecord> objectMap) {
            // The builder's own sort is passed so its reference counting is tracked apart from the
            // map it builds.
            super(SORT, objectMap);
        }

        private Builder(WebServerConnectorRecordMap objectMap) {
            super(SORT, objectMap);
        }

        //
        // PbRcBaseObjectMap.Builder
        //

        @Override
        protected Builder copyOfImpl(Map<PbIdentifier, WebServerConnectorRecord> objectMap) {
            return new Builder(objectMap);
        }

        @Override
        protected WebServerConnectorRecordMap copyToMapImpl(HashMap<PbIdentifier, WebServerConnectorRecord> objectMap) {
            // Guava's copyOf takes a snapshot of the builder's hash map, so later builder edits do
            // not reach the built map; it also rejects null keys and values.
            return new WebServerConnectorRecordMap(ImmutableMap.copyOf(objectMap));
        }
    }
}
