/*
 * Binds the generic map base to hash storage: finished maps hold a Guava ImmutableMap, while
 * builders collect entries in a java.util.HashMap. Each builder constructor starts from its own
 * new HashMap, either empty or filled from a plain map or from an existing map's entries.
 */
package de.galberex.base.maps;

import com.google.common.collect.ImmutableMap;

import de.galberex.base.Arguments;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseHashMap<K, V, B extends BaseHashMap.Builder<K, V, ?, B>, M extends BaseHashMap<K, V, B, M>>
		extends
		BaseMap<K, V, ImmutableMap<K, V>, B, M> {

	protected BaseHashMap(final ImmutableMap<K, V> map) {
		super(map);
	}

	public static abstract class Builder<K, V, M extends BaseHashMap<K, V, ?, M>, B extends BaseHashMap.Builder<K, V, M, B>>
			extends
			BaseMap.Builder<K, V, HashMap<K, V>, M, B> {

		protected Builder() {
			super(new HashMap<K, V>());
		}

		protected Builder(final Map<K, V> map) {
			super(new HashMap<K, V>(Arguments.checkNotNull(map, "map")));
		}

		protected Builder(final M source) {
			super(new HashMap<K, V>(Arguments.checkNotNull(source, "source").map));
		}

	}

}
