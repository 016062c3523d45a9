/*
 * Helpers for EnumMap creation that work around EnumMap's constructors, plus a builder that
 * collects entries in an EnumMap and turns them into a Guava immutable enum map. The class type is
 * always passed explicitly, so empty inputs still yield a correctly typed map.
 */
package de.galberex.base;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.EnumMap;
import java.util.Map;

public final class EnumMaps
{
    public static <E extends Enum<E>, T> EnumMap<E, T> copyOf(
            final Map<E, T> map,
            final Class<E> elementType)
    {
        Arguments.checkNotNull(map, "map");
        Arguments.checkNotNull(elementType, "elementType");

        // EnumMap's copy constructor cannot learn the key type from an empty map that is not an
        // EnumMap and throws IllegalArgumentException, so the empty case builds from elementType
        // instead.
        if (map.isEmpty())
        {
            return new EnumMap<E, T>(elementType);
        }
        else
        {
            return new EnumMap<E, T>(map);
        }
    }

    public static <E extends Enum<E>, T> EnumMap<E, T> allSetTo(
            final E[] elementValues,
            final Class<E> elementType,
            final T value)
    {
        Arguments.checkNotNull(elementValues, "elementValues");
        Arguments.checkNotNull(elementType, "elementType");
        Arguments.checkNotNull(value, "value");

        final EnumMap<E, T> map = new EnumMap<E, T>(elementType);
        // Only the listed constants get a value; constants missing from elementValues stay absent,
        // and duplicates simply overwrite.
        for (final E e : elementValues)
        {
            map.put(e, value);
        }
        return map;
    }

    public static <K extends Enum<K>, V> ImmutableEnumMapBuilder<K, V> immutableMapBuilder(
            final Class<K> keyType)
    {
        return new ImmutableEnumMapBuilder<K, V>(keyType);
    }

    private EnumMaps()
    {
        // empty
    }

    public static final class ImmutableEnumMapBuilder<K extends Enum<K>, V>
    {
        private final EnumMap<K, V> map;

        private ImmutableEnumMapBuilder(
                final Class<K> keyType)
        {
            Arguments.checkNotNull(keyType, "keyType");

            map = new EnumMap<K, V>(keyType);
        }

        public ImmutableEnumMapBuilder<K, V> put(
                final K key,
                final V value)
        {
            // Nulls are rejected here because Guava immutable maps cannot hold null keys or
            // values.
            Arguments.checkNotNull(key, "key");
            Arguments.checkNotNull(value, "value");

            map.put(key, value);
            return this;
        }

        public ImmutableMap<K, V> build()
        {
            // The resulting map iterates in enum declaration order, whatever the order of the put
            // calls.
            return Maps.immutableEnumMap(map);
        }
    }
}
