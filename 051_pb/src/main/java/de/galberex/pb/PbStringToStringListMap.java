/*
 * Maps string keys to PbStringList values in an immutable Guava map, with a mutable Builder that
 * keeps its entries in a TreeMap sorted by key. Non-empty maps are built through
 * ImmutableSortedMap.copyOf, so keys iterate in natural order, and empty input gives one shared
 * empty instance. store writes each list's own store under an address made from its key. restore
 * turns each entry that holds a sub store back into a key and a restored list. The hash code is
 * computed on first use and cached in a field that equals also reads.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class PbStringToStringListMap {
	
	@SuppressWarnings("boxing")
	private static final PbStringToStringListMap EMPTY_INSTANCE = new PbStringToStringListMap(
			ImmutableMap.<String, PbStringList> of());
	
	public static PbStringToStringListMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static PbStringToStringListMap copyOf(final Map<String, PbStringList> map) {
		PbArguments.checkNotNull(map, "map");
		
		if (map.isEmpty())
			return getEmptyInstance();
		
		return new PbStringToStringListMap(ImmutableSortedMap.copyOf(map));
	}
	
	public static PbStringToStringListMap restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	private final ImmutableMap<String, PbStringList> map;
	/**
	 * Cached hash code, where zero means not yet computed. A map whose real hash is zero is
	 * recomputed on every call, which costs time but still gives the right answer.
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
	
	/**
	 * Searches the values for an equal list, which takes linear time, unlike the key lookup in
	 * contains(String).
	 */
	public boolean contains(final PbStringList stringList) {
		PbArguments.checkNotNull(stringList, "stringList");
		return map.containsValue(stringList);
	}
	
	/**
	 * The entry set, like the views from strings and stringLists, comes from the immutable map and
	 * cannot be changed.
	 */
	public Set<Map.Entry<String, PbStringList>> entrySet() {
		return map.entrySet();
	}
	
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
	 * For a map {"a" → list}, the list's store is placed as a sub store at
	 * PbStoreAddress.newInstance("a"). restore reads the key back through the address's toString.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		for (final Map.Entry<String, PbStringList> entry : entrySet())
			storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey()), entry.getValue().store());
		
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		
		if (result == 0)
			hash = result = map.hashCode();
		
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		
		if (!(obj instanceof PbStringToStringListMap))
			return false;
		
		final PbStringToStringListMap other = (PbStringToStringListMap) obj;
		
		// When both hashes are already cached and differ, the maps cannot be equal, so the full
		// comparison is skipped. A zero hash means unknown and never cuts the comparison short.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		
		if (!map.equals(other.map))
			return false;
		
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
		
		public static Builder copyOf(final Map<String, PbStringList> map) {
			return new Builder(map);
		}
		
		public static Builder copyOf(final PbStringToStringListMap source) {
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			
			for (final PbStore.Entry entry : store.entries()) {
				// Entries that hold a plain value instead of a sub store are skipped, so only
				// key-to-list pairs are rebuilt.
				if (!entry.hasStore())
					continue;
				
				builder.put(entry.getAddress().toString(), PbStringList.restore(entry.getStore()));
			}
			
			return builder;
		}
		
		private final Map<String, PbStringList> map;
		
		private Builder() {
			this.map = new TreeMap<String, PbStringList>();
		}
		
		private Builder(final Map<String, PbStringList> map) {
			PbArguments.checkNotNull(map, "map");
			this.map = new TreeMap<String, PbStringList>(map);
		}
		
		private Builder(final PbStringToStringListMap source) {
			PbArguments.checkNotNull(source, "source");
			this.map = new TreeMap<String, PbStringList>(source.map);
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
		 * Replaces any existing list for the key and returns the old one. The optional is empty
		 * when the key was new.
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
			this.map.putAll(mapBuilder.map);
		}
		
		public void putAll(final Map<String, PbStringList> map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map);
		}
		
		public void clear() {
			map.clear();
		}
		
		/**
		 * Unlike the built map's views, these are live views of the TreeMap, so removing through
		 * them changes the Builder.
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
		 * Copies the TreeMap into a new immutable map, so later edits do not affect the result. An
		 * empty Builder gives the shared empty instance.
		 */
		public PbStringToStringListMap build() {
			return PbStringToStringListMap.copyOf(map);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * hashCode and equals build a fresh immutable map on each call and hash or compare that.
		 * As a result, Builders with equal contents are equal.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			
			if (!(obj instanceof Builder))
				return false;
			
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
}
