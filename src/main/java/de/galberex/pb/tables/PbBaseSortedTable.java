/*
 * Adds first- and last-entry access on top of a sorted map, the same way for the table and its
 * builder. The PbOptional methods check for emptiness first and return empty. The AndGet methods
 * call SortedMap.firstKey or lastKey directly, so they throw NoSuchElementException on an empty
 * table. Value lookups find the end key first and then fetch its value with get. Slicing by key
 * and copying are left to subclasses.
 */
package de.galberex.pb.tables;

import de.galberex.pb.PbOptional;

import java.util.NoSuchElementException;
import java.util.SortedMap;

/**
 * Basic table class with sorted keys.
 *
 * @param K Key type.
 * @param V Value type.
 * @param IM Underlying sorted map implementation
 * @param B Underlying Builder type
 * @param T Final type, has to extend PbBaseSortedTable<K, V, IM, B, T>
 */
public abstract class PbBaseSortedTable<K, V, IM extends SortedMap<K, V>, B extends PbBaseSortedTable.Builder<K, V, ?, ?, B>, T extends PbBaseSortedTable<K, V, IM, B, T>>
        extends PbBaseTable<K, V, IM, B, T> {

    protected PbBaseSortedTable(final IM table) {
        super(table);
    }

    /**
     * Checks for emptiness first, because SortedMap.firstKey would throw on an empty map.
     */
    public final PbOptional<K> firstKey() {
        if (table.isEmpty()) {
            return PbOptional.<K>empty();
        }
        return PbOptional.of(table.firstKey());
    }

    /**
     * Has no emptiness check, so an empty table throws NoSuchElementException from firstKey.
     */
    public final K firstKeyAndGet() throws NoSuchElementException {
        return table.firstKey();
    }

    public final PbOptional<V> firstValue() {
        if (table.isEmpty()) {
            return PbOptional.<V>empty();
        }
        // Takes two lookups: one for the lowest key and one to fetch its value.
        return PbOptional.of(table.get(table.firstKey()));
    }

    /**
     * On an empty table, firstKey throws before get is reached.
     */
    public final V firstValueAndGet() throws NoSuchElementException {
        return table.get(table.firstKey());
    }

    public final PbOptional<K> lastKey() {
        if (table.isEmpty()) {
            return PbOptional.<K>empty();
        }
        return PbOptional.of(table.lastKey());
    }

    public final K lastKeyAndGet() throws NoSuchElementException {
        return table.lastKey();
    }

    public final PbOptional<V> lastValue() {
        if (table.isEmpty()) {
            return PbOptional.empty();
        }
        return PbOptional.of(table.get(table.lastKey()));
    }

    /**
     * On an empty table, lastKey throws before get is reached.
     */
    public final V lastValueAndGet() throws NoSuchElementException {
        return table.get(table.lastKey());
    }

    public abstract T headTable(final K endKey);

    public abstract T tailTable(final K fromKey);

    protected abstract T copyOfImpl(final IM source);

    public static abstract class Builder<K, V, IM extends SortedMap<K, V>, T extends PbBaseSortedTable<K, V, ?, ?, T>, B extends Builder<K, V, IM, T, B>>
            extends PbBaseTable.Builder<K, V, IM, T, B> {

        protected Builder(final IM table) {
            super(table);
        }

        public final PbOptional<K> firstKey() {
            if (table.isEmpty()) {
                return PbOptional.<K>empty();
            }
            return PbOptional.of(table.firstKey());
        }

        public final K firstKeyAndGet() throws NoSuchElementException {
            return table.firstKey();
        }

        public final PbOptional<V> firstValue() {
            if (table.isEmpty()) {
                return PbOptional.<V>empty();
            }
            return PbOptional.of(table.get(table.firstKey()));
        }

        public final V firstValueAndGet() throws NoSuchElementException {
            return table.get(table.firstKey());
        }

        public final PbOptional<K> lastKey() {
            if (table.isEmpty()) {
                return PbOptional.<K>empty();
            }
            return PbOptional.of(table.lastKey());
        }

        public final K lastKeyAndGet() throws NoSuchElementException {
            return table.lastKey();
        }

        public final PbOptional<V> lastValue() {
            if (table.isEmpty()) {
                return PbOptional.empty();
            }
            return PbOptional.of(table.get(table.lastKey()));
        }

        public final V lastValueAndGet() throws NoSuchElementException {
            return table.get(table.lastKey());
        }

        /**
         * Removes the entry with the lowest key and returns its value; for keys 1, 3, 5 it removes
         * 1 and leaves 3, 5. An empty builder returns empty and leaves the map unchanged.
         */
        public final PbOptional<V> removeFirst() {
            if (table.isEmpty()) {
                return PbOptional.empty();
            }
            return PbOptional.of(table.remove(table.firstKey()));
        }

        /**
         * Mirrors the table's headTable but returns a builder, which can still be changed.
         */
        public abstract B headTable(final K endKey);

        public abstract B tailTable(final K fromKey);

        /**
         * Takes any SortedMap rather than IM, so it can accept the sub-map views returned by
         * headMap and tailMap.
         */
        protected abstract B copyOfImpl(final SortedMap<K, V> source);
    }

}
