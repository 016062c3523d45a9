/*
 * Immutable tables backed by a Guava ImmutableSortedMap, with a mutable Builder that collects
 * entries in a TreeMap. Both the table and the builder answer headTable and tailTable by taking
 * the backing map's head or tail range and passing it to copyOfImpl, so a range query returns the
 * concrete subtype. The self-referential parameters B and T let these final methods return that
 * subtype directly.
 */
package de.galberex.base.tables;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.base.Arguments;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeMap;

public abstract class BaseTreeTable<K, V, B extends BaseTreeTable.Builder<K, V, ?, B>, T extends BaseTreeTable<K, V
        , B, T>>
        extends BaseSortedTable<K, V, ImmutableSortedMap<K, V>, B, T> {

    @SuppressWarnings("unchecked")
    protected BaseTreeTable(ImmutableSortedMap<K, V> map) {
        super(map);
    }

    @Override
    public final T headTable(K rightKey) {
        // The head range holds only keys strictly below rightKey; tailTable's range starts at
        // leftKey inclusive.
        return copyOfImpl((ImmutableSortedMap<K, V>) table.headMap(rightKey));
    }

    @Override
    public final T tailTable(K leftKey) {
        return copyOfImpl((ImmutableSortedMap<K, V>) table.tailMap(leftKey));
    }

    public static abstract class Builder<K, V, T extends BaseTreeTable<K, V, ?, T>, B extends Builder<K, V, T, B>>
            extends BaseSortedTable.Builder<K, V, TreeMap<K, V>, T, B> {

        protected Builder() {
            super(new TreeMap<>());
        }

        protected Builder(Collection<? extends V> source) {
            super(new TreeMap<>());
            addAll(source);
        }

        protected Builder(T source) {
            // Reads the source's ImmutableSortedMap and delegates to the map constructor, so the
            // copy also keeps that map's ordering.
            this(Arguments.checkNotNull(source, "source").table);
        }

        protected Builder(ImmutableSortedMap<K, V> map) {
            // A SortedMap argument selects TreeMap's SortedMap constructor, so the builder keeps
            // the source map's comparator along with its entries.
            super(new TreeMap<>(Arguments.checkNotNull(map, "source")));
        }

        protected Builder(Comparator<K> comparator) {
            super(new TreeMap<>(comparator));
        }

        protected Builder(Collection<? extends V> source, Comparator<K> comparator) {
            super(new TreeMap<>(comparator));
            addAll(source);
        }

        protected Builder(T source, Comparator<K> comparator) {
            this(Arguments.checkNotNull(source, "source").table, comparator);
        }

        protected Builder(ImmutableSortedMap<K, V> map, Comparator<K> comparator) {
            super(new TreeMap<>(comparator));
            // Entries are re-sorted under the given comparator; two keys it treats as equal end up
            // as one entry, and the later one wins.
            table.putAll(map);
        }

        @SuppressWarnings("unchecked")
        @Override
        public final B headTable(K rightKey) {
            // Hands the TreeMap's live head view, holding keys below rightKey, to copyOfImpl.
            return copyOfImpl(table.headMap(rightKey));
        }

        @SuppressWarnings("unchecked")
        @Override
        public final B tailTable(K leftKey) {
            return copyOfImpl(table.tailMap(leftKey));
        }

    }

} // class BaseTreeTable
