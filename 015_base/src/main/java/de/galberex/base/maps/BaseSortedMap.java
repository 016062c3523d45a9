/*
 * Adds first- and last-element access to maps whose inner storage is a SortedMap, with the same
 * eight methods on both the finished map and its builder. Each Optional-returning method returns
 * an empty Optional when the map is empty. Each AndGet variant calls SortedMap.firstKey or lastKey
 * directly, and those throw NoSuchElementException on an empty map.
 */
package de.galberex.base.maps;

import de.galberex.base.Optional;

import java.util.NoSuchElementException;
import java.util.SortedMap;

public abstract class BaseSortedMap<K, V, IM extends SortedMap<K, V>, B extends BaseSortedMap.Builder<K, V, ?, ?, B>, M extends BaseSortedMap<K, V, IM, B, M>>
		extends
		BaseMap<K, V, IM, B, M> {

	protected BaseSortedMap(final IM map) {
		super(map);
	}

	public Optional<K> firstKey() {
		if (map.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(map.firstKey());
	}

	public K firstKeyAndGet() throws NoSuchElementException {
		return map.firstKey();
	}

	public Optional<V> firstValue() {
		if (map.isEmpty()) {
			return Optional.empty();
		}
		// The value is looked up again by the first key, so this costs one extra lookup in the
		// inner map beyond the firstKey call.
		return Optional.of(map.get(map.firstKey()));
	}

	public V firstValueAndGet() throws NoSuchElementException {
		return map.get(map.firstKey());
	}

	public Optional<K> lastKey() {
		if (map.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(map.lastKey());
	}

	public K lastKeyAndGet() throws NoSuchElementException {
		return map.lastKey();
	}

	public Optional<V> lastValue() {
		if (map.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(map.get(map.lastKey()));
	}

	public V lastValueAndGet() throws NoSuchElementException {
		return map.get(map.lastKey());
	}

	/**
	 * Mirrors the finished map's accessors against the builder's mutable sorted map, so results
	 * follow the entries put or removed so far.
	 */
	public static abstract class Builder<K, V, IM extends SortedMap<K, V>, M extends BaseSortedMap<K, V, ?, ?, M>, B extends BaseSortedMap.Builder<K, V, IM, M, B>>
			extends
			BaseMap.Builder<K, V, IM, M, B> {

		protected Builder(final IM innerMap) {
			super(innerMap);
		}

		public Optional<K> firstKey() {
			if (map.isEmpty()) {
				return Optional.empty();
			}
			return Optional.of(map.firstKey());
		}

		public K firstKeyAndGet() throws NoSuchElementException {
			return map.firstKey();
		}

		public Optional<V> firstValue() {
			if (map.isEmpty()) {
				return Optional.empty();
			}
			return Optional.of(map.get(map.firstKey()));
		}

		/**
		 * On an empty builder this throws from firstKey before get is ever reached.
		 */
		public V firstValueAndGet() throws NoSuchElementException {
			return map.get(map.firstKey());
		}

		public Optional<K> lastKey() {
			if (map.isEmpty()) {
				return Optional.empty();
			}
			return Optional.of(map.lastKey());
		}

		public K lastKeyAndGet() throws NoSuchElementException {
			return map.lastKey();
		}

		public Optional<V> lastValue() {
			if (map.isEmpty()) {
				return Optional.empty();
			}
			return Optional.of(map.get(map.lastKey()));
		}

		public V lastValueAndGet() throws NoSuchElementException {
			return map.get(map.lastKey());
		}

	}

}
