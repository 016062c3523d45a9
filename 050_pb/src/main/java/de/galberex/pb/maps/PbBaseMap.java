/*
 * Wraps a non-null map behind final read methods that reject null keys and values and report
 * lookups as PbOptional, and pairs it with a nested mutable Builder that holds its own map.
 * Conversion in both directions goes through abstract hooks: newBuilder calls copyToBuilderImpl,
 * and Builder.build calls copyOfImpl, so subclasses decide how the inner map is copied or adopted.
 * The self-referencing type parameters let both hooks return the concrete subclass types. Equality
 * and hashing follow the inner map, and the wrapper caches its hash code.
 */
package de.galberex.pb.maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class PbBaseMap<K, V, IM extends Map<K, V>, B extends PbBaseMap.Builder<K, V, ?, ?, B>, M extends PbBaseMap<K, V, IM, B, M>>
		implements Iterable<V> {

	protected final IM map;
	/**
	 * Cached hash code, where zero means not yet computed, so a map whose real hash is zero is
	 * rehashed on every call.
	 */
	private int hash;

	protected PbBaseMap(IM map) {
		PbArguments.checkNotNull(map, "map");
		this.map = map;
	}

	/**
	 * Returns the inner map field itself, not a copy.
	 */
	public final IM asMap() {
		return map;
	}

	public final boolean isEmpty() {
		return map.isEmpty();
	}

	public final int size() {
		return map.size();
	}

	public final Collection<V> asCollection() {
		return map.values();
	}

	public final boolean containsKey(K key) {
		PbArguments.checkNotNull(key, "key");
		return map.containsKey(key);
	}

	public final boolean containsValue(V value) {
		PbArguments.checkNotNull(value, "value");
		return map.containsValue(value);
	}

	public final Set<Map.Entry<K, V>> entrySet() {
		return map.entrySet();
	}

	/**
	 * Map.get returns null for an absent key, and that null becomes an empty PbOptional.
	 */
	public final PbOptional<V> get(K key) {
		PbArguments.checkNotNull(key, "key");
		return PbOptional.ofNullable(map.get(key));
	}

	public final Set<K> keys() {
		return map.keySet();
	}

	public final Collection<V> values() {
		return map.values();
	}

	@Override
	public final Iterator<V> iterator() {
		return map.values().iterator();
	}

	protected abstract M copyOfImpl(IM map);

	protected abstract B copyToBuilderImpl(IM map);

	public final B newBuilder() {
		return copyToBuilderImpl(map);
	}

	/**
	 * Computed from the inner map on the first call and stored in hash, so later calls return the
	 * stored value.
	 */
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			result = map.hashCode();
			hash = result;
		}
		return result;
	}

	/**
	 * Instances of different PbBaseMap subclasses compare equal when their inner maps are equal.
	 * When both hash codes are already cached and differ, the maps cannot be equal, so the full
	 * map comparison is skipped.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PbBaseMap))
			return false;
		PbBaseMap<?, ?, ?, ?, ?> other = (PbBaseMap<?, ?, ?, ?, ?>) obj;
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		if (!map.equals(other.map))
			return false;
		return true;
	}

	@Override
	public abstract String toString();

	/**
	 * Mutable counterpart holding its own map; every mutator rejects null keys and values before
	 * delegating, and keys, values and entrySet are views backed by that live map.
	 */
	public static abstract class Builder<K, V, IM extends Map<K, V>, M extends PbBaseMap<K, V, ?, ?, M>, B extends Builder<K, V, IM, M, B>>
			implements Iterable<V> {

		protected final IM map;

		protected Builder(IM innerMap) {
			PbArguments.checkNotNull(innerMap, "innerMap");
			map = innerMap;
		}

		public final boolean isEmpty() {
			return map.isEmpty();
		}

		public final int size() {
			return map.size();
		}

		public final boolean containsKey(K key) {
			PbArguments.checkNotNull(key, "key");
			return map.containsKey(key);
		}

		public final boolean containsValue(V value) {
			PbArguments.checkNotNull(value, "value");
			return map.containsValue(value);
		}

		public final PbOptional<V> get(K key) {
			PbArguments.checkNotNull(key, "key");
			return PbOptional.ofNullable(map.get(key));
		}

		/**
		 * Returns the value previously stored under key, or empty if there was none; an existing
		 * entry is overwritten.
		 */
		public final PbOptional<V> put(K key, V value) {
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(value, "value");
			return PbOptional.ofNullable(map.put(key, value));
		}

		/**
		 * An existing mapping is left untouched and its value returned, so an empty result means
		 * the new value was stored.
		 */
		public final PbOptional<V> putIfAbsent(K key, V value) {
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(value, "value");
			return PbOptional.ofNullable(map.putIfAbsent(key, value));
		}

		/**
		 * Only changes a key that is already present, so an empty result means nothing was
		 * replaced.
		 */
		public final PbOptional<V> replace(K key, V value) {
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(value, "value");
			return PbOptional.ofNullable(map.replace(key, value));
		}

		public final PbOptional<V> remove(K key) {
			PbArguments.checkNotNull(key, "key");
			return PbOptional.ofNullable(map.remove(key));
		}

		/**
		 * Copies every entry of the other wrapper's inner map, and keys already present take the
		 * incoming value.
		 */
		public final void putMap(M map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map.map);
		}

		public final void putBuilder(B builder) {
			PbArguments.checkNotNull(builder, "builder");
			map.putAll(builder.map);
		}

		public final void putAll(Map<K, V> map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map);
		}

		public final void clear() {
			map.clear();
		}

		public final Set<K> keys() {
			return map.keySet();
		}

		public final Collection<V> values() {
			return map.values();
		}

		public final Set<Map.Entry<K, V>> entrySet() {
			return map.entrySet();
		}

		@Override
		public final Iterator<V> iterator() {
			return map.values().iterator();
		}

		protected abstract M copyOfImpl(IM map);

		/**
		 * Hands the builder's current map to copyOfImpl, so a build made after further edits
		 * reflects them.
		 */
		public final M build() {
			return copyOfImpl(map);
		}

		/**
		 * hashCode, equals and toString each build a fresh map on every call, so their cost grows
		 * with the builder's size, and equality follows the built maps rather than the builder
		 * classes.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			Builder<?, ?, ?, ?, ?> other = (Builder<?, ?, ?, ?, ?>) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
