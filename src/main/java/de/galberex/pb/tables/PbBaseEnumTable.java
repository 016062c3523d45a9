package de.galberex.pb.tables;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumMaps;

import java.util.EnumMap;
import java.util.Map;

/**
 * Basic table class with enum values keys.
 *
 * @param K Key type.
 * @param V Value type.
 * @param B Underlying Builder type
 * @param T Final type, has to extend PbBaseEnumTable<K, V, B, T>
 */
public abstract class PbBaseEnumTable<K extends Enum<K>, V, B extends PbBaseEnumTable.Builder<K, V, ?, B>, T extends PbBaseEnumTable<K, V, B, T>>
        extends PbBaseTable<K, V, ImmutableMap<K, V>, B, T> {

    /**
     * The table is backed by an ImmutableMap, so iteration follows insertion order rather than the
     * enum's declaration order.
     */
    protected PbBaseEnumTable(final ImmutableMap<K, V> table) {
        super(table);
    }

    /**
     * Creates a table instance from the given immutable map.
     *
     * @param source Immutable map to create the desired instance from.
     * @return Immutable instance backed by the map passed in to method.
     */
    protected abstract T copyOfImpl(final ImmutableMap<K, V> source);

    // Builders...

    public static abstract class Builder<K extends Enum<K>, V, T extends PbBaseEnumTable<K, V, ?, T>, B extends Builder<K, V, T, B>>
            extends PbBaseTable.Builder<K, V, EnumMap<K, V>, T, B> {

        /**
         * An empty EnumMap cannot infer its key type, so the key class must be given. A null class
         * fails in checkNotNull before the map is created.
         */
        protected Builder(final Class<K> clazz) {
            super(new EnumMap<K, V>(PbArguments.checkNotNull(clazz, "clazz")));
        }

        protected Builder(final T source, final Class<K> clazz) {
            // Delegates to the Map constructor with the source table's backing map. A null source
            // fails here, before its table field is read.
            this(PbArguments.checkNotNull(source, "source").table, clazz);
        }

        /**
         * Entries come from PbEnumMaps.copyOf with the key class, so an empty source still yields
         * a typed EnumMap.
         */
        protected Builder(final Map<K, V> source, final Class<K> clazz) {
            super(PbEnumMaps.copyOf(source, clazz));
        }

        protected abstract B copyOfImpl(final EnumMap<K, V> source);
    }

}
