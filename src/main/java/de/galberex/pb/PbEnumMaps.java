/*
 * Helpers for enum-keyed maps: copying any map into an EnumMap, filling an EnumMap with one value
 * for the given constants, and a builder that collects non-null entries in an EnumMap and hands
 * them to Guava as an immutable enum map.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.EnumMap;
import java.util.Map;

public final class PbEnumMaps {
    public static <E extends Enum<E>, T> EnumMap<E, T> copyOf(Map<E, T> map, Class<E> elementType) {
        checkNotNull(map, "map");
        checkNotNull(elementType, "elementType");

        // new EnumMap<>(map) throws for an empty map that isn't an EnumMap, since it can't learn
        // the key type, so the empty case uses elementType instead.
        if (map.isEmpty()) {
            return new EnumMap<>(elementType);
        }
        return new EnumMap<>(map);
    }

    public static <E extends Enum<E>, T> EnumMap<E, T> allSetTo(E[] elementValues, Class<E> elementType, T value) {
        checkNotNull(elementValues, "elementValues");
        checkNotNull(elementType, "elementType");
        checkNotNull(value, "value");

        final EnumMap<E, T> map = new EnumMap<>(elementType);

        // Only the listed constants get entries; passing values() fills every key, and a duplicate
        // constant just writes the same value again.
        for (E e : elementValues) {
            map.put(e, value);
        }

        return map;
    }

    public static <K extends Enum<K>, V> ImmutableEnumMapBuilder<K, V> immutableMapBuilder(Class<K> keyType) {
        return new ImmutableEnumMapBuilder<>(keyType);
    }

    public static final class ImmutableEnumMapBuilder<K extends Enum<K>, V> {
        private ImmutableEnumMapBuilder(Class<K> keyType) {
            checkNotNull(keyType, "keyType");
            map = new EnumMap<>(keyType);
        }

        public ImmutableEnumMapBuilder<K, V> put(K key, V value) {
            checkNotNull(key, "key");
            checkNotNull(value, "value");

            // A repeated key replaces the earlier value.
            map.put(key, value);

            return this;
        }

        public ImmutableMap<K, V> build() {
            // Guava's immutable enum map iterates in the enum's declaration order, whatever order
            // put was called in.
            return Maps.immutableEnumMap(map);
        }

        private final EnumMap<K, V> map;
    }

    private PbEnumMaps() {}
}
