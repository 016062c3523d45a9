/*
 * Immutable, reference-counted map from identifiers to web server connectors, with a mutable
 * Builder for assembling one. The generic base class PbRcBaseObjectMap does the map work and calls
 * the copy hooks here to create instances of the concrete types. The map side wraps a Guava
 * ImmutableMap, and the builder side hands over a HashMap when it builds. Both types pass their
 * own SORT, registered with the web server module, to the base class.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.pb.rc.PbRcObjectSort;

import java.util.HashMap;
import java.util.Map;

public final class WebServerConnectorMap extends
                        PbRcBaseObjectMap<PbIdentifier, WebServerConnector, WebServerConnectorMap.Builder, WebServerConnectorMap>
    {
    /**
     * Sort handed to the base class for every map instance.
     */
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(WebServerModule.INSTANCE,
                                                                         WebServerConnectorMap.class);



    public static WebServerConnectorMap newEmptyInstance ()
        {
        // Returns a map around an empty ImmutableMap.
        return new WebServerConnectorMap(ImmutableMap.of());
        }



    private WebServerConnectorMap (final ImmutableMap<PbIdentifier, WebServerConnector>  map)
        {
        super(SORT, map);
        }



    /**
     * @see de.galberex.pb.rc.PbRcBaseObjectMap#copyOfImpl
     */

    @Override
    protected WebServerConnectorMap copyOfImpl (final ImmutableMap<PbIdentifier, WebServerConnector>   map)
        {
        // Called by the base class when it needs a new map of this concrete type around an already
        // immutable map.
        return new WebServerConnectorMap(map);
        }



    /**
     * @see de.galberex.pb.rc.PbRcBaseObjectMap#copyToBuilderImpl
     */

    @Override
    protected WebServerConnectorMap.Builder copyToBuilderImpl (final ImmutableMap<PbIdentifier, WebServerConnector>  map)
        {
        // Hook for the base class to start a builder from this map's entries.
        return new WebServerConnectorMap.Builder(map);
        }



    /**
     * Mutable counterpart with its own sort, turned into a map through copyToMapImpl.
     */
    public static final class Builder extends PbRcBaseObjectMap.Builder<PbIdentifier,
                                                                        WebServerConnector,
                                                                        WebServerConnectorMap,
                                                                        WebServerConnectorMap.Builder>
        {
        public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(WebServerModule.INSTANCE,
                                                                             WebServerConnectorMap.Builder.class);



        public static WebServerConnectorMap.Builder newInstance ()
            {
            return new WebServerConnectorMap.Builder();
            }



        private Builder ()
            {
            super(SORT);
            }



        private Builder (final Map<PbIdentifier, WebServerConnector>   source)
            {
            super(SORT, source);
            }



        private Builder (final WebServerConnectorMap source)
            {
            super(SORT, source);
            }



        /**
         * @see de.galberex.pb.rc.PbRcBaseObjectMap.Builder#copyOfImpl
         */

        @Override
        protected WebServerConnectorMap.Builder copyOfImpl (final Map<PbIdentifier, WebServerConnector> map)
            {
            return new WebServerConnectorMap.Builder(map);
            }



        /**
         * @see de.galberex.pb.rc.PbRcBaseObjectMap.Builder#copyToMapImpl
         */

        @Override
        protected WebServerConnectorMap copyToMapImpl (final HashMap<PbIdentifier, WebServerConnector> map)
            {
            // ImmutableMap.copyOf snapshots the builder's HashMap, so later changes to the builder
            // do not reach the built map; it also rejects null keys and values.
            return new WebServerConnectorMap(ImmutableMap.copyOf(map));
            }
        }
    }
