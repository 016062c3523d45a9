/*
 * Backs the immutable table with Guava's ImmutableSortedMap and its builder with a mutable
 * TreeMap, and implements key-range slicing for both. Slices pass the map's headMap or tailMap
 * view to the subclass's copyOfImpl. The builder constructors either start empty, add records
 * through addAll so keys come from extractKey, or copy an existing sorted map.
 */
package de.galberex.pb.tables;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * Basic table class with tree based keys.
 *
 * @param K Key type.
 * @param V Value type.
 * @param B Underlying Builder type
 * @param T Final type, has to extend PbBaseTreeTable<K, V, B, T>
 */
public abstract class PbBaseTreeTable<K, V, B extends PbBaseTreeTable.Builder<K, V, ?, B>, T extends PbBaseTreeTable<K, V, B, T>>
        extends PbBaseSortedTable<K, V, ImmutableSortedMap<K, V>, B, T> {

    protected PbBaseTreeTable(final ImmutableSortedMap<K, V> table) {
        super(table);
    }

    @Override
    public final T headTable(final K endKey) {
        // headMap leaves out endKey; for keys 1, 2, 3 and endKey 2, only key 1 remains.
        return copyOfImpl(table.headMap(endKey));
    }

    @Override
    public final T tailTable(final K fromKey) {
        // tailMap keeps fromKey; for keys 1, 2, 3 and fromKey 2, keys 2 and 3 remain.
        return copyOfImpl(table.tailMap(fromKey));
    }

    public static abstract class Builder<K, V, T extends PbBaseTreeTable<K, V, ?, T>, B extends Builder<K, V, T, B>>
            extends PbBaseSortedTable.Builder<K, V, TreeMap<K, V>, T, B> {

        protected Builder() {
            super(new TreeMap<K, V>());
        }

        /**
         * Each record goes through add, so when two records share a key, the later one replaces
         * the earlier one.
         */
        protected Builder(final Collection<? extends V> records) {
            super(new TreeMap<K, V>());
            addAll(records);
        }

        protected Builder(final T source) {
            this(PbArguments.checkNotNull(source, "source").table);
        }

        protected Builder(final ImmutableSortedMap<K, V> source) {
            // TreeMap's SortedMap copy constructor keeps the source's ordering.
            super(new TreeMap<K, V>(PbArguments.checkNotNull(source, "source")));
        }

        protected Builder(final Comparator<K> comparator) {
            super(new TreeMap<K, V>(comparator));
        }

        protected Builder(final Collection<? extends V> records, final Comparator<K> comparator) {
            super(new TreeMap<K, V>(comparator));
            addAll(records);
        }

        protected Builder(final T source, final Comparator<K> comparator) {
            this(PbArguments.checkNotNull(source, "source").table, comparator);
        }

        /**
         * Puts the entries back under the new comparator. Keys that compare as equal under it
         * collapse into one entry, and the last one put wins.
         */
        protected Builder(final ImmutableSortedMap<K, V> source, final Comparator<K> comparator) {
            super(new TreeMap<K, V>(comparator));
            table.putAll(source);
        }

        @Override
        public final B headTable(final K endKey) {
            // TreeMap.headMap returns a live view, and copyOfImpl receives it as it is.
            return copyOfImpl(table.headMap(endKey));
        }

        @Override
        public final B tailTable(final K fromKey) {
            return copyOfImpl(table.tailMap(fromKey));
        }

    }

}
