package de.galberex.pb.tables;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Basic Table
 *
 * @param K Key type.
 * @param V Value type.
 * @param IM Underlying collection implementation
 * @param B Underlying Builder type
 * @param T Final type, has to extend PbBaseTable<K, V, IM, B, T>
 */
public abstract class PbBaseTable<K, V, IM extends Map<K, V>, B extends PbBaseTable.Builder<K, V, ?, ?, B>, T extends PbBaseTable<K, V, IM, B, T>>
        implements Iterable<V> {

    protected final IM table;
    /**
     * Cached hash code, where 0 means not computed yet. A map whose hash really is 0 is rehashed
     * on every call.
     */
    private int hash;

    protected PbBaseTable(final IM table) {
        this.table = PbArguments.checkNotNull(table, "table");
    }

    public final boolean isEmpty() {
        return table.isEmpty();
    }

    public final int size() {
        return table.size();
    }

    /**
     * Returns the same view as values().
     */
    public final Collection<V> asCollection() {
        return table.values();
    }

    public final boolean containsKey(final K key) {
        // Null keys are rejected here with a named argument, before the underlying map sees them.
        PbArguments.checkNotNull(key, "key");
        return table.containsKey(key);
    }

    public final boolean containsValue(final V value) {
        PbArguments.checkNotNull(value, "value");
        return table.containsValue(value);
    }

    public final Set<Map.Entry<K, V>> entrySet() {
        return table.entrySet();
    }

    public final PbOptional<V> get(final K key) {
        PbArguments.checkNotNull(key, "key");
        // A missing key gives an empty PbOptional, not null.
        return PbOptional.ofNullable(table.get(key));
    }

    public final Set<K> keys() {
        return table.keySet();
    }

    public final Collection<V> values() {
        return table.values();
    }

    @Override
    public final Iterator<V> iterator() {
        return table.values().iterator();
    }

    /**
     * Creates a new mutable builder of this table.
     *
     * @return Builder which is a copy of this instance.
     */
    public final B newBuilder() {
        return copyToBuilderImpl(table);
    }

    /**
     * Builder-copy method.
     *
     * @param source Underlying map to create the builder from.
     * @return New builder with the entries of the given map.
     */
    protected abstract B copyToBuilderImpl(final IM source);

    @Override
    public int hashCode() {
        // Single-check caching. An int write is atomic, so concurrent callers at worst compute the
        // same value twice.
        int result = hash;
        if (result == 0) {
            result = table.hashCode();
            hash = result;
        }
        return result;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Any PbBaseTable subtype is accepted, and equality depends only on map contents. Two
        // different table types holding equal maps therefore compare equal.
        if (!(obj instanceof PbBaseTable)) {
            return false;
        }
        final PbBaseTable<?, ?, ?, ?, ?> other = (PbBaseTable<?, ?, ?, ?, ?>) obj;
        // Cached hashes are compared only when both are already computed. Different hashes prove
        // unequal maps, which skips the full map comparison.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!table.equals(other.table)) {
            return false;
        }
        return true;
    }

    @Override
    public abstract String toString();

    // Builders...

    public static abstract class Builder<K, V, IM extends Map<K, V>, T extends PbBaseTable<K, V, ?, ?, T>, B extends Builder<K, V, IM, T, B>>
            implements Iterable<V> {

        protected final IM table;

        protected Builder(final IM table) {
            this.table = PbArguments.checkNotNull(table, "innerTable");
        }

        protected abstract K extractKey(final V value);

        /**
         * Is empty?
         *
         * @return <tt>true</tt> if table is empty, <tt>false</tt> otherwise.
         */
        public final boolean isEmpty() {
            return table.isEmpty();
        }

        /**
         * Table size.
         *
         * @return Size of table.
         */
        public final int size() {
            return table.size();
        }

        public final boolean containsKey(final K key) {
            PbArguments.checkNotNull(key, "key");
            return table.containsKey(key);
        }

        public final boolean containsValue(final V value) {
            PbArguments.checkNotNull(value, "value");
            return table.containsValue(value);
        }

        public final PbOptional<V> get(final K key) {
            PbArguments.checkNotNull(key, "key");
            return PbOptional.ofNullable(table.get(key));
        }

        // Changing methods

        /**
         * Adds a new record to Builder.
         *
         * @param value Record to be added to table
         * @return PbOptional with previous record having the same key. Returns <tt>PbOptional.empty()<tt>, if there was
         * no previous record with the same key.
         */
        public PbOptional<V> add(final V value) {
            PbArguments.checkNotNull(value, "value");
            // The key is derived from the value, so a value whose key is already present replaces
            // the old entry, and the old one is returned.
            return PbOptional.ofNullable(table.put(extractKey(value), value));
        }

        /**
         * Adds all records of a table to Builder.
         *
         * @param table Table whose records are added
         */
        public final void addAll(final T table) {
            PbArguments.checkNotNull(table, "table");
            // Entries are copied by their existing keys, without calling extractKey.
            this.table.putAll(table.table);
        }

        public final void addAll(final B builder) {
            PbArguments.checkNotNull(builder, "builder");
            this.table.putAll(builder.table);
        }

        /**
         * Adds all values to the table.
         *
         * @param values Records to be inserted into the table
         */
        public final void addAll(final Collection<? extends V> values) {
            PbArguments.checkNotNull(values, "records");
            // Each value goes through add, so an overriding add applies to every element. A null
            // element stops the loop after the earlier values have already been added.
            for (final V value : values) {
                add(value);
            }
        }

        /**
         * Replaces a value in the table.
         *
         * @param value Value used to find key used to replace old value.
         * @return Value which was replaced, {@link PbOptional#empty()} if none was found.
         */
        public final PbOptional<V> replace(final V value) {
            PbArguments.checkNotNull(value, "value");
            final K key = extractKey(value);
            // replace never inserts; an absent key leaves the builder unchanged.
            if (!table.containsKey(key)) {
                return PbOptional.empty();
            }
            // put returns the previous value, which is non-null because the key is present and add
            // rejects nulls.
            return PbOptional.of(table.put(key, value));
        }

        /**
         * Removes a value from the table.
         *
         * @param key Key of value to remove from the table
         * @return Removed value, {@link PbOptional#empty()} if not found
         */
        public final PbOptional<V> remove(final K key) {
            PbArguments.checkNotNull(key, "key");
            return PbOptional.ofNullable(table.remove(key));
        }

        /**
         * Removes a value from the table.
         *
         * @param value Record whose key is removed from the table
         * @return Removed value, {@link PbOptional#empty()} if not found
         */
        public final PbOptional<V> removeValue(final V value) {
            PbArguments.checkNotNull(value, "value");
            return PbOptional.ofNullable(table.remove(extractKey(value)));
        }

        /**
         * Clears table.
         */
        public final void clear() {
            table.clear();
        }

        /**
         * keys, values and entrySet are live views of the builder's map, so removing through them
         * changes the builder.
         */
        public final Set<K> keys() {
            return table.keySet();
        }

        public final Collection<V> values() {
            return table.values();
        }

        /**
         * Entry set.
         *
         * @return The keys and entries in this map.
         */
        public final Set<Map.Entry<K, V>> entrySet() {
            return table.entrySet();
        }

        @Override
        public final Iterator<V> iterator() {
            return table.values().iterator();
        }

        // Create actual object

        /**
         * Builds an immutable object implementation from this builder.
         *
         * @return Immutable version of this table.
         */
        public T build() {
            // Every call creates a new table from the current contents; later builder changes do
            // not alter tables built earlier.
            return copyToTableImpl(table);
        }

        /**
         * Table-copy method.
         *
         * @param source Underlying map to create the table from.
         * @return New immutable instance
         */
        protected abstract T copyToTableImpl(final IM source);

        @Override
        public int hashCode() {
            // Builds a table on each call, and the result changes whenever the contents change. Do
            // not use a builder as a hash key while modifying it.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            @SuppressWarnings("rawtypes") final Builder<?, ?, ?, ?, ?> other = (Builder<?, ?, ?, ?, ?>) obj;
            // Compares the built tables, so two builders are equal when their contents are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

}
