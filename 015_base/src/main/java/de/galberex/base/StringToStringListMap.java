package de.galberex.base;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Immutable map from strings to StringList. Instances built from a non-empty map iterate keys in
 * natural order through ImmutableSortedMap.
 */
public final class StringToStringListMap {

	private static final StringToStringListMap EMPTY_INSTANCE = new StringToStringListMap(ImmutableMap.of());

	public static StringToStringListMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static StringToStringListMap copyOf(final Map<String, StringList> map) {
		Arguments.checkNotNull(map, "map");
		if (map.isEmpty()) {
			return getEmptyInstance();
		}
		return new StringToStringListMap(ImmutableSortedMap.copyOf(map));
	}

	public static StringToStringListMap restore(final Store store) {
		return Builder.restore(store).build();
	}

	private final ImmutableMap<String, StringList> map;
	/**
	 * Lazily cached hash code, where 0 means "not computed yet". A map whose real hash is 0 is
	 * recomputed on every call, which gives the same result.
	 */
	private int hash;

	private StringToStringListMap(final ImmutableMap<String, StringList> map) {
		Arguments.checkNotNull(map, "map");
		this.map = map;
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public int size() {
		return map.size();
	}

	public boolean contains(final String string) {
		Arguments.checkNotNull(string, "string");
		return map.containsKey(string);
	}

	public boolean contains(final StringList stringList) {
		Arguments.checkNotNull(stringList, "stringList");
		return map.containsValue(stringList);
	}

	/**
	 * Returns the immutable map's own views, so callers cannot modify this instance through them.
	 * The same holds for strings() and stringLists().
	 */
	public Set<Map.Entry<String, StringList>> entrySet() {
		return map.entrySet();
	}

	public Optional<StringList> get(final String string) {
		Arguments.checkNotNull(string, "string");
		return Optional.ofNullable(map.get(string));
	}

	public Set<String> strings() {
		return map.keySet();
	}

	public Collection<StringList> stringLists() {
		return map.values();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Each value is written as a nested store addressed by its key string. restore() reads the key
	 * back from the address text.
	 */
	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		for (final Map.Entry<String, StringList> entry : entrySet()) {
			storeBuilder.setStore(StoreAddress.newInstance(entry.getKey()), entry.getValue().store());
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
		if (!(obj instanceof StringToStringListMap)) {
			return false;
		}
		final StringToStringListMap other = (StringToStringListMap) obj;
		// Shortcut only when both hashes are already cached. Equal maps always have equal hashes,
		// so a mismatch proves inequality.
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
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Map<String, StringList> map) {
			return new Builder(map);
		}

		public static Builder copyOf(final StringToStringListMap source) {
			return new Builder(source);
		}

		/**
		 * Entries holding a plain value instead of a sub store are skipped silently. A repeated
		 * key keeps the last entry read.
		 */
		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			for (final Store.Entry entry : store.entries()) {
				if (!entry.hasStore()) {
					continue;
				}
				builder.put(entry.getAddress().toString(), StringList.restore(entry.getStore()));
			}
			return builder;
		}

		private final Map<String, StringList> map;

		private Builder() {
			map = new TreeMap<>();
		}

		private Builder(final Map<String, StringList> map) {
			Arguments.checkNotNull(map, "map");
			this.map = new TreeMap<>(map);
		}

		private Builder(final StringToStringListMap source) {
			Arguments.checkNotNull(source, "source");
			map = new TreeMap<>(source.map);
		}

		public int size() {
			return map.size();
		}

		public boolean isEmpty() {
			return map.isEmpty();
		}

		public boolean contains(final String string) {
			Arguments.checkNotNull(string, "string");
			return map.containsKey(string);
		}

		public boolean contains(final StringList stringList) {
			Arguments.checkNotNull(stringList, "stringList");
			return map.containsValue(stringList);
		}

		public Optional<StringList> get(final String string) {
			Arguments.checkNotNull(string, "string");
			return Optional.ofNullable(map.get(string));
		}

		public Optional<StringList> put(final String string, final StringList stringList) {
			Arguments.checkNotNull(string, "string");
			Arguments.checkNotNull(stringList, "stringList");
			return Optional.ofNullable(map.put(string, stringList));
		}

		public Optional<StringList> remove(final String string) {
			Arguments.checkNotNull(string, "string");
			return Optional.ofNullable(map.remove(string));
		}

		public void putAll(final StringToStringListMap map) {
			Arguments.checkNotNull(map, "map");
			this.map.putAll(map.map);
		}

		public void putAll(final Builder mapBuilder) {
			Arguments.checkNotNull(mapBuilder, "mapBuilder");
			map.putAll(mapBuilder.map);
		}

		public void putAll(final Map<String, StringList> map) {
			Arguments.checkNotNull(map, "map");
			this.map.putAll(map);
		}

		public void clear() {
			map.clear();
		}

		/**
		 * These views are live views of the builder's TreeMap, so changes made through them change
		 * the builder.
		 */
		public Set<String> strings() {
			return map.keySet();
		}

		public Collection<StringList> stringLists() {
			return map.values();
		}

		public Set<Map.Entry<String, StringList>> entrySet() {
			return map.entrySet();
		}

		public StringToStringListMap build() {
			return StringToStringListMap.copyOf(map);
		}

		public Store store() {
			return build().store();
		}

		/**
		 * Builds a full snapshot on every call, so hashing and comparing builders costs a complete
		 * copy each time.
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
