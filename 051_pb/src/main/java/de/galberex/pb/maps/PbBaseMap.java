/*
 * Pairs a map value with a mutable Builder. The value wraps a Map of type IM, answers queries by
 * delegating to it, and rejects null keys and values in lookups. Its lookups return PbOptional
 * instead of null. Iteration runs over values, not keys or entries. Builders edit their own map in
 * place, and build() hands that map to copyOfImpl to get the concrete M. The builder's hashCode,
 * equals and toString each build a value first. The value caches its hash lazily in a field that
 * equals also reads.
 */
package de.galberex.pb.maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class PbBaseMap<K, V, IM extends Map<K, V>, B extends PbBaseMap.Builder<K, V, ?, ?, B>, M extends PbBaseMap<K, V, IM, B, M>>
                                                                                                                                           implements
                                                                                                                                           Iterable<V> {

    /**
     * asMap, entrySet, keys and values all return this map itself; whether it can be changed
     * depends on the IM chosen by a subclass.
     */
    protected final IM map;

    /**
     * Lazily cached map.hashCode, where 0 means not yet computed. It is private, yet equals can
     * read it on the other instance because access is granted per class.
     */
    private int hash;

    protected PbBaseMap(final IM map) {
        super();
        PbArguments.checkNotNull(map, "map");
        this.map = map;
    }

    // Information

    public final IM asMap() {
        return map;
    }

    // Query Operations

    public final boolean isEmpty() {
        return map.isEmpty();
    }

    public final int size() {
        return map.size();
    }

    public final Collection<V> asCollection() {
        return map.values();
    }

    public final boolean containsKey(final K key) {
        PbArguments.checkNotNull(key, "key");

        return map.containsKey(key);
    }

    public final boolean containsValue(final V value) {
        PbArguments.checkNotNull(value, "value");

        return map.containsValue(value);
    }

    public final Set<Map.Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    public final PbOptional<V> get(final K key) {
        PbArguments.checkNotNull(key, "key");

        // map.get returns null both for an absent key and for a stored null, and either case goes
        // through PbOptional.ofNullable.
        return PbOptional.ofNullable(map.get(key));
    }

    public final Set<K> keys() {
        return map.keySet();
    }

    public final Collection<V> values() {
        return map.values();
    }

    /**
     * @return Iterator of {@link #values()}
     */
    @Override
    public final Iterator<V> iterator() {
        return map.values().iterator();
    }

    // Builder Operations

    public final B newBuilder() {
        return copyToBuilderImpl(map);
    }

    protected abstract M copyOfImpl(IM map);

    protected abstract B copyToBuilderImpl(IM map);

    // Object

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0)
        {
            result = map.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;

        // Any PbBaseMap subtype qualifies; Map equality compares entries regardless of the map
        // implementation or iteration order.
        if (!(obj instanceof PbBaseMap))
            return false;

        final PbBaseMap<?, ?, ?, ?, ?> other = (PbBaseMap<?, ?, ?, ?, ?>) obj;

        // Same shortcut as in the list wrapper: a hash mismatch ends the check early, but only
        // when both sides have already computed their hash.
        if (hash != 0 && other.hash != 0)
            if (hash != other.hash)
                return false;

        if (!map.equals(other.map))
            return false;

        return true;
    }

    @Override
    public abstract String toString();

    /**
     * Mutable side of the pair, owning the map that put, remove and the bulk methods change in
     * place.
     */
    public static abstract class Builder<K, V, IM extends Map<K, V>, M extends PbBaseMap<K, V, ?, ?, M>, B extends Builder<K, V, IM, M, B>>
                                                                                                                                          implements
                                                                                                                                          Iterable<V> {

        protected final IM map;

        protected Builder(final IM innerMap) {
            super();
            PbArguments.checkNotNull(innerMap, "innerMap");
            map = innerMap;
        }

        // Query Operations

        public final boolean isEmpty() {
            return map.isEmpty();
        }

        public final int size() {
            return map.size();
        }

        public final boolean containsKey(final K key) {
            PbArguments.checkNotNull(key, "key");

            return map.containsKey(key);
        }

        public final boolean containsValue(final V value) {
            PbArguments.checkNotNull(value, "value");

            return map.containsValue(value);
        }

        public final PbOptional<V> get(final K key) {
            PbArguments.checkNotNull(key, "key");

            return PbOptional.ofNullable(map.get(key));
        }

        // Modification Operations

        /**
         * @return the previous value associated with {@code key}, if any
         */
        public final PbOptional<V> put(final K key, final V value) {
            PbArguments.checkNotNull(key, "key");
            PbArguments.checkNotNull(value, "value");

            // Replaces any earlier value for key: put(k, 2) after put(k, 1) returns 1 wrapped and
            // leaves 2 stored.
            return PbOptional.ofNullable(map.put(key, value));
        }

        /**
         * @return the previous value associated with {@code key}, if any
         */
        public final PbOptional<V> remove(final K key) {
            PbArguments.checkNotNull(key, "key");

            return PbOptional.ofNullable(map.remove(key));
        }

        /**
         * Entries from the argument overwrite existing entries with equal keys.
         */
        public final void putMap(final M map) {
            PbArguments.checkNotNull(map, "map");

            this.map.putAll(map.map);
        }

        public final void putBuilder(final B builder) {
            PbArguments.checkNotNull(builder, "builder");

            map.putAll(builder.map);
        }

        public final void putAll(final Map<K, V> map) {
            PbArguments.checkNotNull(map, "map");

            this.map.putAll(map);
        }

        public final void clear() {
            map.clear();
        }

        public final Set<K> keys() {
            // The key, value and entry views are backed by the builder's map, so removing through
            // them changes the builder.
            return map.keySet();
        }

        public final Collection<V> values() {
            return map.values();
        }

        public final Set<Map.Entry<K, V>> entrySet() {
            return map.entrySet();
        }

        /**
         * @return Iterator of {@link #values()}
         */
        @Override
        public final Iterator<V> iterator() {
            return map.values().iterator();
        }

        // Map operations

        public final M build() {
            // Every call hands the current backing map to copyOfImpl.
            return copyOfImpl(map);
        }

        // Object

        @Override
        public int hashCode() {
            // Builds a value on each call, so the hash changes whenever the builder's contents
            // change.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            final Builder<?, ?, ?, ?, ?> other = (Builder<?, ?, ?, ?, ?>) obj;

            // Compares the values both sides build, which costs two builds per call.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /**
         * Turns the builder's mutable map into the concrete M.
         */
        protected abstract M copyOfImpl(IM map);

    }

}
