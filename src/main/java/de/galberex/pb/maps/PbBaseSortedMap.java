/*
 * Exposes the first and last key and value of a sorted map in two styles, on both the immutable
 * map and its builder. The Optional accessors check isEmpty before asking the SortedMap for
 * firstKey or lastKey, because SortedMap throws NoSuchElementException when empty. The AndGet
 * variants skip that check and let the exception propagate. Values are found by a second get
 * lookup with the boundary key.
 */
package de.galberex.pb.maps;

import de.galberex.pb.PbOptional;

import java.util.NoSuchElementException;
import java.util.SortedMap;
import de.galberex.base.maps.BaseMap;

/**
 * Map with ordered keys. The Optional accessors return empty for an empty map; the AndGet variants
 * throw NoSuchElementException instead.
 */
public abstract class PbBaseSortedMap<K, V, IM extends SortedMap<K, V>, B extends PbBaseSortedMap.Builder<K, V, ?, ?, B>, M extends PbBaseSortedMap<K, V, IM, B, M>>
                                                                                                                                                              extends
                                                                                                                                                              BaseMap<K, V, IM, B, M> {

    /**
     * The sort order of this map decides what first and last mean for every accessor below.
     */
    protected PbBaseSortedMap(final IM map) {
        super(map);
    }

    /**
     * With keys 3, 7 and 9 this yields 3; with no entries it returns empty without calling
     * firstKey.
     */
    public PbOptional<K> firstKey() {
        if (map.isEmpty())
            return PbOptional.empty();

        return PbOptional.of(map.firstKey());
    }

    /**
     * There is no emptiness check, so an empty map surfaces as the NoSuchElementException from
     * SortedMap.firstKey.
     */
    public K firstKeyAndGet() throws NoSuchElementException {
        return map.firstKey();
    }

    public PbOptional<V> firstValue() {
        if (map.isEmpty())
            return PbOptional.empty();

        // PbOptional.of is used rather than ofNullable, so the value under the first key must not
        // be null.
        return PbOptional.of(map.get(map.firstKey()));
    }

    public V firstValueAndGet() throws NoSuchElementException {
        // Does a second lookup after firstKey(); this throws when the map is empty.
        return map.get(map.firstKey());
    }

    /**
     * Mirrors firstKey at the high end, so keys 3, 7 and 9 yield 9.
     */
    public PbOptional<K> lastKey() {
        if (map.isEmpty())
            return PbOptional.empty();

        return PbOptional.of(map.lastKey());
    }

    public K lastKeyAndGet() throws NoSuchElementException {
        return map.lastKey();
    }

    public PbOptional<V> lastValue() {
        if (map.isEmpty())
            return PbOptional.empty();

        return PbOptional.of(map.get(map.lastKey()));
    }

    public V lastValueAndGet() throws NoSuchElementException {
        // On an empty map lastKey throws before get runs, so get is only reached with a key that
        // exists.
        return map.get(map.lastKey());
    }

    /**
     * Builder counterpart with the same empty-map rules as the enclosing class.
     */
    public static abstract class Builder<K, V, IM extends SortedMap<K, V>, M extends PbBaseSortedMap<K, V, ?, ?, M>, B extends PbBaseSortedMap.Builder<K, V, IM, M, B>>
                                                                                                                                                                   extends
                                                                                                                                                                   BaseMap.Builder<K, V, IM, M, B> {

        protected Builder(final IM innerMap) {
            super(innerMap);
        }

        /**
         * Same check as the map's firstKey, but the result reflects only the entries added to the
         * builder so far.
         */
        public PbOptional<K> firstKey() {
            if (map.isEmpty())
                return PbOptional.empty();

            return PbOptional.of(map.firstKey());
        }

        public K firstKeyAndGet() throws NoSuchElementException {
            return map.firstKey();
        }

        public PbOptional<V> firstValue() {
            if (map.isEmpty())
                return PbOptional.empty();

            // Expects a non-null value under the key, as put enforces.
            return PbOptional.of(map.get(map.firstKey()));
        }

        public V firstValueAndGet() throws NoSuchElementException {
            return map.get(map.firstKey());
        }

        public PbOptional<K> lastKey() {
            if (map.isEmpty())
                return PbOptional.empty();

            return PbOptional.of(map.lastKey());
        }

        public K lastKeyAndGet() throws NoSuchElementException {
            return map.lastKey();
        }

        /**
         * Like lastValue on the map, this returns empty for an empty builder and otherwise looks
         * up the value under the highest key.
         */
        public PbOptional<V> lastValue() {
            if (map.isEmpty())
                return PbOptional.empty();

            return PbOptional.of(map.get(map.lastKey()));
        }

        public V lastValueAndGet() throws NoSuchElementException {
            return map.get(map.lastKey());
        }

    }

}
