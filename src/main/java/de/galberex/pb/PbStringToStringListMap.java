/*
 * Immutable map from string keys to PbStringList values, held in a Guava ImmutableMap. copyOf
 * turns a non-empty input into an ImmutableSortedMap, so keys iterate in natural order, and turns
 * any empty input into the shared empty instance. The Builder gathers entries in a TreeMap, and
 * build goes through copyOf. store writes each list's own store under an address made from its
 * key, and restore reads it back, skipping entries that carry no sub-store.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class PbStringToStringListMap {

	private static final PbStringToStringListMap EMPTY_INSTANCE = new PbStringToStringListMap(ImmutableMap.of());

	public static PbStringToStringListMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * ImmutableSortedMap.copyOf sorts by natural order, so {"b": x, "a": y} iterates as a, b.
	 */
	public static PbStringToStringListMap copyOf(final Map<String, PbStringList> map) {
		PbArguments.checkNotNull(map, "map");
		if (map.isEmpty()) {
			return getEmptyInstance();
		}
		return new PbStringToStringListMap(ImmutableSortedMap.copyOf(map));
	}

	public static PbStringToStringListMap restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final ImmutableMap<String, PbStringList> map;
	/**
	 * Lazily cached hash, where 0 means not computed yet; a map whose real hash is 0, such as the
	 * empty one, recomputes it on every call.
	 */
	private int hash;

	private PbStringToStringListMap(final ImmutableMap<String, PbStringList> map) {
		PbArguments.checkNotNull(map, "map");
		this.map = map;
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public int size() {
		return map.size();
	}

	public boolean contains(final String string) {
		PbArguments.checkNotNull(string, "string");
		return map.containsKey(string);
	}

	public boolean contains(final PbStringList stringList) {
		PbArguments.checkNotNull(stringList, "stringList");
		return map.containsValue(stringList);
	}

	public Set<Map.Entry<String, PbStringList>> entrySet() {
		return map.entrySet();
	}

	/**
	 * ImmutableMap.get returns null for a missing key, which becomes an empty optional.
	 */
	public PbOptional<PbStringList> get(final String string) {
		PbArguments.checkNotNull(string, "string");
		return PbOptional.ofNullable(map.get(string));
	}

	public Set<String> strings() {
		return map.keySet();
	}

	public Collection<PbStringList> stringLists() {
		return map.values();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Each key goes through PbStoreAddress.newInstance, and restore turns the address back into a
	 * key with toString.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (final Map.Entry<String, PbStringList> entry : entrySet()) {
			storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey()), entry.getValue().store());
		}
		return storeBuilder.build();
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
		if (!(obj instanceof PbStringToStringListMap)) {
			return false;
		}
		final PbStringToStringListMap other = (PbStringToStringListMap) obj;
		// Two cached, non-zero hashes that differ prove inequality without comparing the maps; a 0
		// on either side means unknown, so the full comparison runs.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!map.equals(other.map)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Builds the whole store just to render it, so each call costs a full conversion.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Map<String, PbStringList> map) {
			return new Builder(map);
		}

		public static Builder copyOf(final PbStringToStringListMap source) {
			return new Builder(source);
		}

		/**
		 * An address that appears twice keeps the later list, because put overwrites.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			for (final PbStore.Entry entry : store.entries()) {
				if (!entry.hasStore()) {
					continue;
				}
				builder.put(entry.getAddress().toString(), PbStringList.restore(entry.getStore()));
			}
			return builder;
		}

		private final Map<String, PbStringList> map;

		private Builder() {
			// TreeMap keeps keys sorted for build and store, and with natural ordering it rejects
			// null keys.
			map = new TreeMap<>();
		}

		private Builder(final Map<String, PbStringList> map) {
			PbArguments.checkNotNull(map, "map");
			this.map = new TreeMap<>(map);
		}

		private Builder(final PbStringToStringListMap source) {
			PbArguments.checkNotNull(source, "source");
			// Copies the source entries, so later puts and removes do not touch the immutable
			// source.
			map = new TreeMap<>(source.map);
		}

		public int size() {
			return map.size();
		}

		public boolean isEmpty() {
			return map.isEmpty();
		}

		public boolean contains(final String string) {
			PbArguments.checkNotNull(string, "string");
			return map.containsKey(string);
		}

		public boolean contains(final PbStringList stringList) {
			PbArguments.checkNotNull(stringList, "stringList");
			return map.containsValue(stringList);
		}

		public PbOptional<PbStringList> get(final String string) {
			PbArguments.checkNotNull(string, "string");
			return PbOptional.ofNullable(map.get(string));
		}

		/**
		 * Returns the value it replaced: put("a", x) then put("a", y) returns x the second time.
		 */
		public PbOptional<PbStringList> put(final String string, final PbStringList stringList) {
			PbArguments.checkNotNull(string, "string");
			PbArguments.checkNotNull(stringList, "stringList");
			return PbOptional.ofNullable(map.put(string, stringList));
		}

		public PbOptional<PbStringList> remove(final String string) {
			PbArguments.checkNotNull(string, "string");
			return PbOptional.ofNullable(map.remove(string));
		}

		public void putAll(final PbStringToStringListMap map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map.map);
		}

		public void putAll(final Builder mapBuilder) {
			PbArguments.checkNotNull(mapBuilder, "mapBuilder");
			map.putAll(mapBuilder.map);
		}

		public void putAll(final Map<String, PbStringList> map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map);
		}

		public void clear() {
			map.clear();
		}

		/**
		 * These are live TreeMap views, so removing through them changes the builder.
		 */
		public Set<String> strings() {
			return map.keySet();
		}

		public Collection<PbStringList> stringLists() {
			return map.values();
		}

		public Set<Map.Entry<String, PbStringList>> entrySet() {
			return map.entrySet();
		}

		/**
		 * Copies the entries, so the builder stays usable after build and later changes do not
		 * reach the built map.
		 */
		public PbStringToStringListMap build() {
			return PbStringToStringListMap.copyOf(map);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a fresh copy on each call, so the result tracks the current entries; a builder
		 * changed after being put in a hash set will hash differently.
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
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
