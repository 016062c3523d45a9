/*
 * An immutable map from path spec to anti CSRF options, backed by a Guava ImmutableMap through
 * PbBaseHashMap, with a Builder for edits. It is written to a PbStore array with one element per
 * path spec and can be read back from one. copyOf, which the Builder's copyOfImpl also uses,
 * returns one shared instance for an empty map.
 */
package de.galberex.web_server.csrf;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.maps.PbBaseHashMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Map with options for the anti CSRF filter
 */
public final class WebServerCsrfWebFilterOptionsMap
        extends PbBaseHashMap<String, WebServerCsrfWebFilterOptions, WebServerCsrfWebFilterOptionsMap.Builder,
        WebServerCsrfWebFilterOptionsMap> {
    private static final WebServerCsrfWebFilterOptionsMap EMPTY_INSTANCE =
            new WebServerCsrfWebFilterOptionsMap(ImmutableMap.of());

    public static WebServerCsrfWebFilterOptionsMap getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * ImmutableMap.copyOf copies the entries, so later changes to the given map do not reach this
     * instance.
     */
    public static WebServerCsrfWebFilterOptionsMap copyOf(final Map<String, WebServerCsrfWebFilterOptions> map) {
        PbArguments.checkNotNull(map, "map");
        if (map.isEmpty()) {
            return getEmptyInstance();
        }
        return new WebServerCsrfWebFilterOptionsMap(ImmutableMap.copyOf(map));
    }

    public static WebServerCsrfWebFilterOptionsMap restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private WebServerCsrfWebFilterOptionsMap(final ImmutableMap<String, WebServerCsrfWebFilterOptions> map) {
        super(map);
    }

    /**
     * Each entry becomes a sub-store holding a pathSpec value and an options store, appended in
     * the map's iteration order. Example: "/api" mapped to disabled options gives an array with
     * one element holding pathSpec "/api" and options {enabled: false}.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (Map.Entry<String, WebServerCsrfWebFilterOptions> entry : entrySet()) {
            storeBuilder.appendStore(PbStore.Builder.newInstance()
                    .setValue("pathSpec", entry.getKey())
                    .setStore("options", entry.getValue().store())
                    .build());
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Wraps the given immutable map directly, without the empty-instance check that copyOf does.
     */
    @Override
    protected WebServerCsrfWebFilterOptionsMap copyOfImpl(final ImmutableMap<String, WebServerCsrfWebFilterOptions> map) {
        return new WebServerCsrfWebFilterOptionsMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableMap<String, WebServerCsrfWebFilterOptions> map) {
        return new Builder(map);
    }

    public static final class Builder extends PbBaseHashMap.Builder<String, WebServerCsrfWebFilterOptions,
            WebServerCsrfWebFilterOptionsMap, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Map<String, WebServerCsrfWebFilterOptions> map) {
            return new Builder(map);
        }

        public static Builder copyOf(final WebServerCsrfWebFilterOptionsMap source) {
            return new Builder(source);
        }

        /**
         * Reads the array written by store; an element lacking either pathSpec or options is
         * skipped instead of failing the whole restore.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            for (PbStore subStore : store.stores()) {
                PbOptional<String> pathSpec = subStore.getValue("pathSpec");
                if (!pathSpec.isPresent()) {
                    continue;
                }

                PbOptional<PbStore> optionsStore = subStore.getStore("options");
                if (!optionsStore.isPresent()) {
                    continue;
                }

                builder.put(pathSpec.get(), WebServerCsrfWebFilterOptions.restore(optionsStore.get()));
            }

            return builder;
        }

        private Builder() {
            // do nothing
        }

        private Builder(final Map<String, WebServerCsrfWebFilterOptions> map) {
            super(map);
        }

        private Builder(final WebServerCsrfWebFilterOptionsMap source) {
            super(source);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Routes the builder's hash map through copyOf, so an empty result becomes the shared
         * empty instance and the entries are copied into an ImmutableMap.
         */
        @Override
        protected WebServerCsrfWebFilterOptionsMap copyOfImpl(final HashMap<String, WebServerCsrfWebFilterOptions> map) {
            return WebServerCsrfWebFilterOptionsMap.copyOf(map);
        }
    }
}
