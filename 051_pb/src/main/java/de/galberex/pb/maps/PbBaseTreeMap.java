/*
 * Sorted flavour of the map wrapper: the finished value holds an ImmutableSortedMap, while its
 * Builder collects entries in a TreeMap. Each constructor makes a new TreeMap, so builder edits
 * never reach the seed map.
 */
package de.galberex.pb.maps;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;

import java.util.SortedMap;
import java.util.TreeMap;

public abstract class PbBaseTreeMap<K, V, B extends PbBaseTreeMap.Builder<K, V, ?, B>, M extends PbBaseTreeMap<K, V, B, M>> extends
                                                                                                                             PbBaseSortedMap<K, V, ImmutableSortedMap<K, V>, B, M> {

    protected PbBaseTreeMap(final ImmutableSortedMap<K, V> map) {
        super(map);
    }

    public static abstract class Builder<K, V, M extends PbBaseTreeMap<K, V, ?, M>, B extends PbBaseTreeMap.Builder<K, V, M, B>> extends
                                                                                                                                  PbBaseSortedMap.Builder<K, V, TreeMap<K, V>, M, B> {

        protected Builder() {
            // TreeMap() uses natural ordering, so keys must be Comparable.
            super(new TreeMap<K, V>());
        }

        protected Builder(final SortedMap<K, V> map) {
            // TreeMap(SortedMap) keeps the given map's comparator along with its entries.
            super(new TreeMap<>(PbArguments.checkNotNull(map, "map")));
        }

        protected Builder(final M source) {
            // The cast makes the TreeMap(SortedMap) constructor the one chosen, so the copy keeps
            // the source's ordering.
            super(new TreeMap<K, V>((SortedMap<K, V>) PbArguments.checkNotNull(source, "source").map));
        }
    }

}
