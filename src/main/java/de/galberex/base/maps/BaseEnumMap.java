/*
 * Binds the map base to enum-keyed storage: finished maps hold a Guava ImmutableMap, and builders
 * collect entries in a java.util.EnumMap made for the given key class. The source constructor
 * passes the source's inner map to the map-and-class constructor, which builds its storage with
 * PbEnumMaps.copyOf.
 */
package de.galberex.base.maps;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumMaps;

import java.util.EnumMap;
import java.util.Map;

public abstract class BaseEnumMap<K extends Enum<K>, V, B extends BaseEnumMap.Builder<K, V, ?, B>, M extends BaseEnumMap<K, V, B, M>>
		extends
		BaseMap<K, V, ImmutableMap<K, V>, B, M> {

	protected BaseEnumMap(final ImmutableMap<K, V> map) {
		super(map);
	}

	public static abstract class Builder<K extends Enum<K>, V, M extends BaseEnumMap<K, V, ?, M>, B extends BaseEnumMap.Builder<K, V, M, B>>
			extends
			BaseMap.Builder<K, V, EnumMap<K, V>, M, B> {

		protected Builder(final Class<K> clazz) {
			super(new EnumMap<K, V>(PbArguments.checkNotNull(clazz, "clazz")));
		}

		protected Builder(final M source, final Class<K> clazz) {
			this(PbArguments.checkNotNull(source, "source").map, clazz);
		}

		protected Builder(final Map<K, V> map, final Class<K> clazz) {
			super(PbEnumMaps.copyOf(map, clazz));
		}

	}

}
