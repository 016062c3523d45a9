/*
 * Maps path-spec strings to WebServerAuthWebFilterOptions in an immutable map that builds on
 * PbBaseHashMap. The map is persisted as an array store, with one record per entry that holds the
 * key under "pathSpec" and the options under "options". Restoring walks those records, skips any
 * that lack either part, and fills a Builder that produces the immutable map. The two protected
 * `...Impl` overrides let the base class create instances and builders of this concrete type.
 */
package de.galberex.anfe.authentication;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.maps.PbBaseHashMap;

import java.util.HashMap;
import java.util.Map;

public final class WebServerAuthWebFilterOptionsMap
                extends
                PbBaseHashMap<
                                String,
                                WebServerAuthWebFilterOptions,
                                WebServerAuthWebFilterOptionsMap.Builder,
                                WebServerAuthWebFilterOptionsMap> {

    // static ------------------------------------------------------------------------------------

    private static final WebServerAuthWebFilterOptionsMap EMPTY_INSTANCE =
                    new WebServerAuthWebFilterOptionsMap(
                                    ImmutableMap.of() );

    /**
     * Every empty result from `copyOf` returns this one shared instance.
     */
    public static WebServerAuthWebFilterOptionsMap getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static WebServerAuthWebFilterOptionsMap copyOf(
                    final Map<String, WebServerAuthWebFilterOptions> map ) {
        PbArguments.checkNotNull( map, "map" );

        // An empty input short-circuits to the shared empty instance, so no new object is
        // allocated.
        if ( map.isEmpty() ) {
            return getEmptyInstance();
        }

        // The input is copied into an ImmutableMap, so later changes to the caller's map do not
        // reach this instance.
        return new WebServerAuthWebFilterOptionsMap(
                        ImmutableMap.copyOf( map ) );
    }

    public static WebServerAuthWebFilterOptionsMap restore( final PbStore store ) {
        return WebServerAuthWebFilterOptionsMap.Builder.restore( store ).build();
    }

    // constructors ------------------------------------------------------------------------------

    private WebServerAuthWebFilterOptionsMap(
                    final ImmutableMap<String, WebServerAuthWebFilterOptions> map ) {
        super( map );
    }

    // methods -----------------------------------------------------------------------------------

    public PbStore store() {

        // An array store is used, so entries become ordered elements rather than keyed fields, and
        // the path spec lives inside each element.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for ( Map.Entry<String, WebServerAuthWebFilterOptions> entry : this.entrySet() ) {
            // For example, an entry with key "/api" and `enabled` false becomes one element whose
            // "pathSpec" is "/api" and whose nested "options" store holds `enabled` as false.
            storeBuilder.appendStore(
                            PbStore.Builder.newInstance().setValue( "pathSpec", entry.getKey() )
                                            .setStore( "options", entry.getValue().store() )
                                            .build() );
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    // internal ----------------------------------------------------------------------------------

    @Override
    protected WebServerAuthWebFilterOptionsMap copyOfImpl(
                    final ImmutableMap<String, WebServerAuthWebFilterOptions> map ) {
        // This creates an instance directly from a map that is already immutable, without a
        // further copy.
        return new WebServerAuthWebFilterOptionsMap( map );
    }

    @Override
    protected WebServerAuthWebFilterOptionsMap.Builder copyToBuilderImpl(
                    final ImmutableMap<String, WebServerAuthWebFilterOptions> map ) {
        return new WebServerAuthWebFilterOptionsMap.Builder( map );
    }

    // inner types -------------------------------------------------------------------------------

    public final static class Builder
                    extends
                    PbBaseHashMap.Builder<
                                    String,
                                    WebServerAuthWebFilterOptions,
                                    WebServerAuthWebFilterOptionsMap,
                                    WebServerAuthWebFilterOptionsMap.Builder> {

        // static --------------------------------------------------------------------------------

        public static WebServerAuthWebFilterOptionsMap.Builder newInstance() {
            return new WebServerAuthWebFilterOptionsMap.Builder();
        }

        public static WebServerAuthWebFilterOptionsMap.Builder copyOf(
                        final Map<String, WebServerAuthWebFilterOptions> map ) {
            return new WebServerAuthWebFilterOptionsMap.Builder( map );
        }

        public static WebServerAuthWebFilterOptionsMap.Builder copyOf(
                        final WebServerAuthWebFilterOptionsMap source ) {
            return new WebServerAuthWebFilterOptionsMap.Builder( source );
        }

        public static WebServerAuthWebFilterOptionsMap.Builder restore(
                        final PbStore store ) {
            PbArguments.checkNotNull( store, "store" );

            final WebServerAuthWebFilterOptionsMap.Builder builder =
                            WebServerAuthWebFilterOptionsMap.Builder
                                            .newInstance();

            // Each element of the array store is expected to be one record written by `store()`.
            for ( PbStore subStore : store.stores() ) {
                PbOptional<String> pathSpec = subStore.getValue( "pathSpec" );
                // A record without a path spec has no key, so it is dropped instead of failing the
                // whole restore.
                if ( !pathSpec.isPresent() ) {
                    continue;
                }

                PbOptional<PbStore> optionsStore = subStore.getStore( "options" );
                // A record without an options store is also dropped, not given default options.
                if ( !optionsStore.isPresent() ) {
                    continue;
                }

                // Options missing their `enabled` value restore with `enabled` true.
                builder.put(
                                pathSpec.get(),
                                WebServerAuthWebFilterOptions.restore( optionsStore.get() ) );
            }

            return builder;
        }

        // constructors --------------------------------------------------------------------------

        private Builder() {
        }

        private Builder( final Map<String, WebServerAuthWebFilterOptions> map ) {
            super( map );
        }

        private Builder(
                        final WebServerAuthWebFilterOptionsMap source ) {
            super( source );
        }

        // methods -------------------------------------------------------------------------------

        public PbStore store() {
            // Serialization goes through `build()`, so a builder and the map it builds produce the
            // same store.
            return this.build().store();
        }

        // internal ------------------------------------------------------------------------------

        @Override
        protected WebServerAuthWebFilterOptionsMap copyOfImpl(
                        final HashMap<String, WebServerAuthWebFilterOptions> map ) {
            // This goes through `copyOf` so that building from an empty builder yields the shared
            // empty instance.
            return WebServerAuthWebFilterOptionsMap.copyOf( map );
        }
    }
}

// end of file
