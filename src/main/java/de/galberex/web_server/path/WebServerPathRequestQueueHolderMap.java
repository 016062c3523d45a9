/*
 * Holds an immutable map from string keys to request queue holders as a reference-counted object,
 * with a nested Builder for producing changed copies. Contents move between the two types through
 * the base class hooks: copyToBuilderImpl opens a Builder seeded with the current entries, and
 * copyToMapImpl freezes a Builder's linked map into a new map instance. The map and its Builder
 * each carry their own sort, registered under the web server module.
 */
package de.galberex.web_server.path;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.web_server.WebServerModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable reference-counted map of queue holders keyed by string; changes go through the
 * Builder.
 */
public final class WebServerPathRequestQueueHolderMap
        extends PbRcBaseObjectMap<String, WebServerPathRequestQueueHolder, WebServerPathRequestQueueHolderMap.Builder, WebServerPathRequestQueueHolderMap> {

    /**
     * Passed to the base constructor so every map instance is labelled as this map type for
     * reference counting.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerPathRequestQueueHolderMap.class);

    public static WebServerPathRequestQueueHolderMap newEmptyInstance() {
        // An empty map comes straight from ImmutableMap.of(), with no Builder involved.
        return new WebServerPathRequestQueueHolderMap(ImmutableMap.of());
    }

    private WebServerPathRequestQueueHolderMap(final ImmutableMap<String, WebServerPathRequestQueueHolder> map) {
        super(SORT, map);
    }

    /**
     * Called by the base class to wrap a new immutable map in this concrete type.
     */
    @Override
    protected WebServerPathRequestQueueHolderMap copyOfImpl(final ImmutableMap<String, WebServerPathRequestQueueHolder> map) {
        return new WebServerPathRequestQueueHolderMap(map);
    }

    /**
     * The argument is an ImmutableMap, so overload resolution picks Builder(Map) here rather than
     * Builder(source).
     */
    @Override
    protected Builder copyToBuilderImpl(final ImmutableMap<String, WebServerPathRequestQueueHolder> map) {
        return new Builder(map);
    }

    public final static class Builder
            extends PbRcBaseObjectMap.Builder<String, WebServerPathRequestQueueHolder, WebServerPathRequestQueueHolderMap, Builder> {

        /**
         * A sort separate from the map's, so builders are labelled as their own type.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        private Builder(final Map<String, WebServerPathRequestQueueHolder> map) {
            super(SORT, map);
        }

        private Builder(final WebServerPathRequestQueueHolderMap source) {
            super(SORT, source);
        }

        @Override
        protected Builder copyOfImpl(final Map<String, WebServerPathRequestQueueHolder> map) {
            return new Builder(map);
        }

        /**
         * The builder's LinkedHashMap order is kept, since ImmutableMap.copyOf preserves iteration
         * order.
         */
        @Override
        protected WebServerPathRequestQueueHolderMap copyToMapImpl(final LinkedHashMap<String, WebServerPathRequestQueueHolder> map) {
            return new WebServerPathRequestQueueHolderMap(ImmutableMap.copyOf(map));
        }

    }

}
