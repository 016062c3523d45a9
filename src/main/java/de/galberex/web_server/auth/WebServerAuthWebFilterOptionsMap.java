/*
 * Maps path spec strings to the options that the authentication filter applies to requests
 * matching that spec. The map itself is immutable over an ImmutableMap and shares one empty
 * instance; its Builder is the mutable form, which the filter keeps as its live settings. store
 * writes an array of entries with "pathSpec" and "options" values, and restore reads that array
 * back, skipping entries that lack either one. The base class PbBaseHashMap calls copyOfImpl and
 * copyToBuilderImpl to create instances of this type.
 */
package de.galberex.web_server.auth;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.maps.PbBaseHashMap;

import java.util.HashMap;
import java.util.Map;

public final class WebServerAuthWebFilterOptionsMap
        extends PbBaseHashMap<String, WebServerAuthWebFilterOptions, WebServerAuthWebFilterOptionsMap.Builder, WebServerAuthWebFilterOptionsMap> {

    /**
     * Shared by every empty result of copyOf.
     */
    private static final WebServerAuthWebFilterOptionsMap EMPTY_INSTANCE = new WebServerAuthWebFilterOptionsMap(ImmutableMap.of());

    public static WebServerAuthWebFilterOptionsMap getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty source returns the shared empty instance; any other source is copied into an
     * ImmutableMap, so later changes to the source do not show through.
     */
    public static WebServerAuthWebFilterOptionsMap copyOf(Map<String, WebServerAuthWebFilterOptions> map) {
        PbArguments.checkNotNull(map, "map");
        if (map.isEmpty()) {
            return getEmptyInstance();
        }
        return new WebServerAuthWebFilterOptionsMap(ImmutableMap.copyOf(map));
    }

    public static WebServerAuthWebFilterOptionsMap restore(PbStore store) {
        return WebServerAuthWebFilterOptionsMap.Builder.restore(store).build();
    }

    // =================================================================================================================

    private WebServerAuthWebFilterOptionsMap(ImmutableMap<String, WebServerAuthWebFilterOptions> map) {
        super(map);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public PbStore store() {
        // Entries are written in entrySet order, one sub-store per entry, each holding the key as
        // "pathSpec" and the options as a nested "options" store.
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (Map.Entry<String, WebServerAuthWebFilterOptions> entry : entrySet()) {
            storeBuilder.appendStore(PbStore.Builder.newInstance().setValue("pathSpec", entry.getKey()).setStore("options", entry.getValue().store()).build());
        }
        return storeBuilder.build();
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return store().toString();
    }

    // =================================================================================================================

    @Override
    protected WebServerAuthWebFilterOptionsMap copyOfImpl(ImmutableMap<String, WebServerAuthWebFilterOptions> map) {
        // Called by the base class to wrap an ImmutableMap it has already built, without copying
        // again.
        return new WebServerAuthWebFilterOptionsMap(map);
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    protected WebServerAuthWebFilterOptionsMap.Builder copyToBuilderImpl(ImmutableMap<String, WebServerAuthWebFilterOptions> map) {
        // Called by the base class to create a mutable builder that starts from the given entries.
        return new WebServerAuthWebFilterOptionsMap.Builder(map);
    }

    // =================================================================================================================

    public static final class Builder
            extends PbBaseHashMap.Builder<String, WebServerAuthWebFilterOptions, WebServerAuthWebFilterOptionsMap, WebServerAuthWebFilterOptionsMap.Builder> {

        public static WebServerAuthWebFilterOptionsMap.Builder newInstance() {
            return new WebServerAuthWebFilterOptionsMap.Builder();
        }

        public static WebServerAuthWebFilterOptionsMap.Builder copyOf(Map<String, WebServerAuthWebFilterOptions> map) {
            return new WebServerAuthWebFilterOptionsMap.Builder(map);
        }

        public static WebServerAuthWebFilterOptionsMap.Builder copyOf(WebServerAuthWebFilterOptionsMap source) {
            return new WebServerAuthWebFilterOptionsMap.Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            WebServerAuthWebFilterOptionsMap.Builder builder = newInstance();
            // Each sub-store is one entry; an entry missing "pathSpec" or "options" is skipped
            // instead of failing the whole restore.
            for (var subStore : store.stores()) {
                PbOptional<String> pathSpec = subStore.getValue("pathSpec");
                if (!pathSpec.isPresent()) {
                    continue;
                }
                PbOptional<PbStore> optionsStore = subStore.getStore("options");
                if (!optionsStore.isPresent()) {
                    continue;
                }
                // The nested options store is read by WebServerAuthWebFilterOptions.restore, so a
                // missing "enabled" value becomes true.
                builder.put(pathSpec.get(), WebServerAuthWebFilterOptions.restore(optionsStore.get()));
            }
            return builder;
        }

        // =============================================================================================================

        private Builder() {
        }

        private Builder(Map<String, WebServerAuthWebFilterOptions> map) {
            super(map);
        }

        private Builder(WebServerAuthWebFilterOptionsMap source) {
            super(source);
        }

        // -------------------------------------------------------------------------------------------------------------

        public PbStore store() {
            // Builds a snapshot of the current entries and stores that, leaving the builder
            // unchanged.
            return build().store();
        }

        // =============================================================================================================

        @Override
        protected WebServerAuthWebFilterOptionsMap copyOfImpl(HashMap<String, WebServerAuthWebFilterOptions> map) {
            // Routes through copyOf, so an empty map gives the shared empty instance and any other
            // map is copied into an ImmutableMap.
            return WebServerAuthWebFilterOptionsMap.copyOf(map);
        }

    }

}
