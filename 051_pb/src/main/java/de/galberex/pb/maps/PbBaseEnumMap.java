/*
 * Enum-keyed flavour of the map wrapper: the finished value holds an ImmutableMap, while its
 * Builder collects entries in an EnumMap. The key class is required because an EnumMap cannot be
 * created without knowing its enum type.
 */
package de.galberex.pb.maps;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumMaps;

import java.util.EnumMap;
import java.util.Map;

public abstract class PbBaseEnumMap<K extends Enum<K>, V, B extends PbBaseEnumMap.Builder<K, V, ?, B>, M extends PbBaseEnumMap<K, V, B, M>>
                                                                                                                                           extends
                                                                                                                                           PbBaseMap<K, V, ImmutableMap<K, V>, B, M> {

    protected PbBaseEnumMap(final ImmutableMap<K, V> map) {
        super(map);
    }

    public static abstract class Builder<K extends Enum<K>, V, M extends PbBaseEnumMap<K, V, ?, M>, B extends PbBaseEnumMap.Builder<K, V, M, B>> extends PbBaseMap.Builder<K, V, EnumMap<K, V>, M, B> {

        protected Builder(final Class<K> clazz) {
            // Needs the key class even for an empty map, since EnumMap learns its enum type only
            // from it.
            super(new EnumMap<>(PbArguments.checkNotNull(clazz, "clazz")));
        }

        protected Builder(final M source, final Class<K> clazz) {
            // Delegates to the Map constructor, so copying from an existing wrapper and copying
            // from a plain map share one path through PbEnumMaps.copyOf.
            this(PbArguments.checkNotNull(source, "source").map, clazz);
        }

        protected Builder(final Map<K, V> map, final Class<K> clazz) {
            super(PbEnumMaps.copyOf(map, clazz));
        }

    }

}
