/*
 * Binds the sorted map base to tree storage: finished maps hold a Guava ImmutableSortedMap, and
 * builders collect entries in a java.util.TreeMap. Builders copy a given SortedMap or an existing
 * map into a new TreeMap, and the TreeMap copy constructor keeps the source's ordering.
 */
package de.galberex.base.maps;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.base.Arguments;

import java.util.SortedMap;
import java.util.TreeMap;

public abstract class BaseTreeMap<K, V, B extends BaseTreeMap.Builder<K, V, ?, B>, M extends BaseTreeMap<K, V, B, M>>
		extends
		BaseSortedMap<K, V, ImmutableSortedMap<K, V>, B, M> {

	protected BaseTreeMap(final ImmutableSortedMap<K, V> map) {
		super(map);
	}

	public static abstract class Builder<K, V, M extends BaseTreeMap<K, V, ?, M>, B extends BaseTreeMap.Builder<K, V, M, B>>
			extends
			BaseSortedMap.Builder<K, V, TreeMap<K, V>, M, B> {

		protected Builder() {
			super(new TreeMap<K, V>());
		}

		protected Builder(final SortedMap<K, V> map) {
			super(new TreeMap<K, V>(Arguments.checkNotNull(map, "map")));
		}

		protected Builder(final M source) {
			super(new TreeMap<K, V>(Arguments.checkNotNull(source, "source").map));
		}

	}

}
