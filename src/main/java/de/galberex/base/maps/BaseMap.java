/*
 * Provides the read side of an immutable map wrapper and a matching mutable builder, each typed by
 * the inner map type and by the other's concrete type. A builder hands its entries to copyOfImpl
 * on build, and newBuilder hands the map's entries to copyToBuilderImpl, so subclasses decide how
 * storage is converted each way. Keys and values passed to the lookup, put and remove methods go
 * through a null check first.
 */
package de.galberex.base.maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class BaseMap<K, V, IM extends Map<K, V>, B extends BaseMap.Builder<K, V, ?, ?, B>, M extends BaseMap<K, V, IM, B, M>>
		implements
		Iterable<V> {

	protected final IM map;
	/**
	 * Cached hash code; 0 means not yet computed, so a map whose real hash is 0 recomputes it on
	 * every call.
	 */
	private int hash;

	protected BaseMap(final IM map) {
		PbArguments.checkNotNull(map, "map");
		this.map = map;
	}

	/**
	 * Returns the inner map itself, not a copy.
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

	public final boolean containsKey(final K key) {
		PbArguments.checkNotNull(key, "key");
		return map.containsKey(key);
	}

	public final boolean containsValue(final V value) {
		PbArguments.checkNotNull(value, "value");
		return map.containsValue(value);
	}

	public final Set<Map.Entry<K, V>> entrySet() {
		return map.entrySet();
	}

	public final PbOptional<V> get(final K key) {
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

	public final B newBuilder() {
		return copyToBuilderImpl(map);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			result = map.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BaseMap<?, ?, ?, ?, ?>)) {
			return false;
		}
		final BaseMap<?, ?, ?, ?, ?> other = (BaseMap<?, ?, ?, ?, ?>) obj;
		// Cached hashes are compared only when both sides have already computed one; differing
		// hashes prove inequality, otherwise the inner maps decide.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		// Comparison uses the inner maps' entries under Map.equals, so two different subclasses
		// with equal entries compare equal.
		if (!map.equals(other.map)) {
			return false;
		}
		return true;
	}

	@Override
	public abstract String toString();

	protected abstract M copyOfImpl(IM map);

	protected abstract B copyToBuilderImpl(IM map);

	public static abstract class Builder<K, V, IM extends Map<K, V>, M extends BaseMap<K, V, ?, ?, M>, B extends Builder<K, V, IM, M, B>>
			implements
			Iterable<V> {

		protected final IM map;

		protected Builder(final IM innerMap) {
			PbArguments.checkNotNull(innerMap, "innerMap");
			this.map = innerMap;
		}

		public final boolean isEmpty() {
			return map.isEmpty();
		}

		public final int size() {
			return map.size();
		}

		public final boolean containsKey(final K key) {
			PbArguments.checkNotNull(key, "key");
			return map.containsKey(key);
		}

		public final boolean containsValue(final V value) {
			PbArguments.checkNotNull(value, "value");
			return map.containsValue(value);
		}

		public final PbOptional<V> get(final K key) {
			PbArguments.checkNotNull(key, "key");
			return PbOptional.ofNullable(map.get(key));
		}

		/**
		 * Null values are refused above, so a null from map.put means the key was absent and the
		 * returned PbOptional comes from that null.
		 */
		public final PbOptional<V> put(final K key, final V value) {
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(value, "value");
			return PbOptional.ofNullable(map.put(key, value));
		}

		public final PbOptional<V> remove(final K key) {
			PbArguments.checkNotNull(key, "key");
			return PbOptional.ofNullable(map.remove(key));
		}

		/**
		 * Copies the entries of a finished map into this builder, replacing the values of keys
		 * already present.
		 */
		public final void putMap(final M map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map.map);
		}

		public final void putBuilder(final B builder) {
			PbArguments.checkNotNull(builder, "builder");
			map.putAll(builder.map);
		}

		public final void putAll(final Map<K, V> map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map);
		}

		public final void clear() {
			map.clear();
		}

		/**
		 * These views come from the inner map and, under the Map contract, reflect later changes
		 * to the builder.
		 */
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

		public final M build() {
			return copyOfImpl(map);
		}

		/**
		 * hashCode, equals and toString each build a fresh map on every call, so they agree with a
		 * finished map holding the same entries.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder<?, ?, ?, ?, ?>)) {
				return false;
			}
			final Builder<?, ?, ?, ?, ?> other = (Builder<?, ?, ?, ?, ?>) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

		protected abstract M copyOfImpl(IM map);

	}

}
