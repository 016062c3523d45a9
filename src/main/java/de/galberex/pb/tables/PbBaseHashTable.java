package de.galberex.pb.tables;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;

import java.util.HashMap;
import java.util.Map;

/**
 * Basic table class with hashed keys.
 *
 * @param K Key type.
 * @param V Value type.
 * @param B Underlying Builder type
 * @param T Final type, has to extend PbBaseHashTable<K, V, B, T>
 */
public abstract class PbBaseHashTable<K, V, B extends PbBaseHashTable.Builder<K, V, ?, B>, T extends PbBaseHashTable<K, V, B, T>>
        extends PbBaseTable<K, V, ImmutableMap<K, V>, B, T> {

    protected PbBaseHashTable(final ImmutableMap<K, V> table) {
        super(table);
    }

    /**
     * Creates a table instance from the given immutable map.
     *
     * @param source Immutable map to create the desired instance from.
     * @return Immutable instance backed by the map passed in to method.
     */
    protected abstract T copyOfImpl(final ImmutableMap<K, V> source);

    public static abstract class Builder<K, V, T extends PbBaseHashTable<K, V, ?, T>, B extends PbBaseHashTable.Builder<K, V, T, B>>
            extends PbBaseTable.Builder<K, V, HashMap<K, V>, T, B> {

        /**
         * Starts an empty, mutable builder.
         */
        protected Builder() {
            super(new HashMap<K, V>());
        }

        protected Builder(final Map<K, V> source) {
            // The builder works on its own HashMap, so later changes to the builder do not reach
            // the caller's map. A null source is reported under the name "table".
            super(new HashMap<K, V>(PbArguments.checkNotNull(source, "table")));
        }

        protected Builder(final T source) {
            // Only the entries of the source table's backing map are taken. The table itself stays
            // unchanged while the builder is modified.
            super(new HashMap<K, V>(PbArguments.checkNotNull(source, "source").table));
        }

        protected abstract B copyOfImpl(final HashMap<K, V> source);
    }

}
