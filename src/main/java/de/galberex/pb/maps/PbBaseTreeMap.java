/*
 * Specializes the sorted-map base to a Guava ImmutableSortedMap with a java.util.TreeMap builder,
 * and gives both sides views of keys, values and entries in reverse key order.
 */
package de.galberex.pb.maps;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class PbBaseTreeMap<K, V, B extends PbBaseTreeMap.Builder<K, V, ?, B>, M extends PbBaseTreeMap<K, V, B, M>> extends
		PbBaseSortedMap<K, V, ImmutableSortedMap<K, V>, B, M> {

	protected PbBaseTreeMap(ImmutableSortedMap<K, V> map) {
		super(map);
	}

	/**
	 * GwtIncompatible keeps these descending views out of GWT builds; each one presents the
	 * immutable map in reverse key order.
	 */
	@GwtIncompatible
	public final Set<Map.Entry<K, V>> descendingEntrySet() {
		return map.descendingMap().entrySet();
	}

	@GwtIncompatible
	public final Set<K> descendingKeys() {
		return map.descendingKeySet();
	}

	@GwtIncompatible
	public final Collection<V> descendingValues() {
		return map.descendingMap().values();
	}

	public static abstract class Builder<K, V, M extends PbBaseTreeMap<K, V, ?, M>, B extends Builder<K, V, M, B>>
			extends PbBaseSortedMap.Builder<K, V, TreeMap<K, V>, M, B> {

		protected Builder() {
			super(new TreeMap<K, V>());
		}

		/**
		 * TreeMap's SortedMap constructor keeps the source's comparator, so the builder orders
		 * keys the same way the source does.
		 */
		protected Builder(SortedMap<K, V> map) {
			super(new TreeMap<K, V>(PbArguments.checkNotNull(map, "map")));
		}

		/**
		 * The cast selects TreeMap's SortedMap constructor, so the source map's comparator carries
		 * over; the Map constructor would fall back to natural ordering.
		 */
		protected Builder(M source) {
			super(new TreeMap<>((SortedMap<K, V>) PbArguments.checkNotNull(source, "source").map));
		}

		/**
		 * These are live views of the builder's TreeMap, so later puts show up in them.
		 */
		public final Set<Map.Entry<K, V>> descendingEntrySet() {
			return map.descendingMap().entrySet();
		}

		public final Set<K> descendingKeys() {
			return map.descendingKeySet();
		}

		public final Collection<V> descendingValues() {
			return map.descendingMap().values();
		}
	}
}
