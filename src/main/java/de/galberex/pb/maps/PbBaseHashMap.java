/*
 * Hash-based flavour of the map wrapper: the finished value holds an ImmutableMap, while its
 * Builder collects entries in a HashMap. Every builder constructor creates a fresh HashMap, so
 * edits made through the builder never reach the map or wrapper it was seeded from.
 */
package de.galberex.pb.maps;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;

import java.util.HashMap;
import java.util.Map;
import de.galberex.base.maps.BaseMap;

public abstract class PbBaseHashMap<K, V, B extends PbBaseHashMap.Builder<K, V, ?, B>, M extends PbBaseHashMap<K, V, B, M>> extends
                                                                                                                             BaseMap<K, V, ImmutableMap<K, V>, B, M> {

    protected PbBaseHashMap(final ImmutableMap<K, V> map) {
        super(map);
    }

    public static abstract class Builder<K, V, M extends PbBaseHashMap<K, V, ?, M>, B extends PbBaseHashMap.Builder<K, V, M, B>> extends
                                                                                                                                  BaseMap.Builder<K, V, HashMap<K, V>, M, B> {

        protected Builder() {
            super(new HashMap<K, V>());
        }

        protected Builder(final Map<K, V> map) {
            super(new HashMap<>(PbArguments.checkNotNull(map, "map")));
        }

        protected Builder(final M source) {
            // Copies the source's inner map into a new HashMap, so later builder edits leave
            // source unchanged.
            super(new HashMap<K, V>(PbArguments.checkNotNull(source, "source").map));
        }

    }

}
