/*
 * Holds an immutable, name-keyed collection of route statistics and moves it to and from a
 * PbStore. Builder collects entries in a TreeMap, so a map made through build, restore or
 * newBuilder iterates its names in the keys' natural order. The outer copyOf keeps the iteration
 * order of the map it is given. store writes one entry per name, with the name as the entry value
 * and the route's own store nested inside, and restore reads that shape back through Builder;
 * empty results share one instance.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class AnmMonitorStatisticsRouteMap {
	
	/**
	 * Shared result for every empty copy, so copyOf of an empty map and build of an empty builder
	 * return this same object.
	 */
	private static final AnmMonitorStatisticsRouteMap EMPTY_INSTANCE = new AnmMonitorStatisticsRouteMap(ImmutableMap.of());
	
	
	public static AnmMonitorStatisticsRouteMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static AnmMonitorStatisticsRouteMap copyOf(Map<PbNotEmptyString, AnmMonitorStatisticsRoute> map) {
		PbArguments.checkNotNull(map, "map");
		// An empty input returns the shared instance instead of wrapping a new empty ImmutableMap.
		if (map.isEmpty()) return getEmptyInstance();
		return new AnmMonitorStatisticsRouteMap(ImmutableMap.copyOf(map));
	}
	
	public static AnmMonitorStatisticsRouteMap restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	
	private final ImmutableMap<PbNotEmptyString, AnmMonitorStatisticsRoute> map;
	
	/**
	 * Cached hash code where 0 means not computed yet, so a map whose real hash is 0 is rehashed
	 * on every call.
	 */
	private int hash;
	
	private AnmMonitorStatisticsRouteMap(ImmutableMap<PbNotEmptyString, AnmMonitorStatisticsRoute> map) {
		PbArguments.checkNotNull(map, "map");
		this.map = map;
	}
	
	
	
	public boolean isEmpty() {
		return map.isEmpty();
	}
	
	public int size() {
		return map.size();
	}
	
	public boolean contains(PbNotEmptyString name) {
		PbArguments.checkNotNull(name, "name");
		return map.containsKey(name);
	}
	
	public boolean contains(AnmMonitorStatisticsRoute statistics) {
		PbArguments.checkNotNull(statistics, "statistics");
		return map.containsValue(statistics);
	}
	
	/**
	 * These views come straight from the ImmutableMap and cannot be modified through.
	 */
	public Set<Map.Entry<PbNotEmptyString, AnmMonitorStatisticsRoute>> entrySet() {
		return map.entrySet();
	}
	
	/**
	 * Absent when no route is stored under the name, since an ImmutableMap holds no null values.
	 */
	public PbOptional<AnmMonitorStatisticsRoute> get(PbNotEmptyString name) {
		PbArguments.checkNotNull(name, "name");
		return PbOptional.ofNullable(map.get(name));
	}
	
	public Set<PbNotEmptyString> names() {
		return map.keySet();
	}
	
	public Collection<AnmMonitorStatisticsRoute> statisticsCollection() {
		return map.values();
	}
	
	
	
	/**
	 * The builder starts from its own sorted copy, so edits to it never touch this map.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	
	/**
	 * Addresses come from each entry's position and the total size; with three names the indices
	 * are 0, 1 and 2, each paired with size 3, in this map's iteration order.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (Map.Entry<PbNotEmptyString, AnmMonitorStatisticsRoute> entry : map.entrySet()) {
			PbStoreAddress address = PbStoreAddress.fromIndex(index++, map.size());
			storeBuilder.set(new PbStore.Entry(address, entry.getKey().toString(), entry.getValue().store()));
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
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof AnmMonitorStatisticsRouteMap)) return false;
		AnmMonitorStatisticsRouteMap other = (AnmMonitorStatisticsRouteMap)obj;
		// Two maps whose hashes are both cached and differ cannot be equal, so the map comparison
		// is skipped; a hash still at 0 forces the comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
		if (!map.equals(other.map)) return false;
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
		
		public static Builder copyOf(Map<PbNotEmptyString, AnmMonitorStatisticsRoute> map) {
			return new Builder(map);
		}
		
		public static Builder copyOf(AnmMonitorStatisticsRouteMap source) {
			return new Builder(source);
		}
		
		/**
		 * Entries without a nested store, or whose value is not a non-empty name, are skipped; if
		 * a name repeats, put lets the later entry replace the earlier one.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			for (PbStore.Entry entry : store.entries()) {
				PbOptional<PbStore> statisticsStore = entry.getOptionalStore();
				if (!statisticsStore.isPresent()) continue;
				PbOptional<PbNotEmptyString> name = PbNotEmptyString.fromString(entry.getOptionalValue());
				if (!name.isPresent()) continue;
				builder.put(name.get(), AnmMonitorStatisticsRoute.restore(statisticsStore.get()));
			}
			return builder;
		}
		
		
		
		/**
		 * Sorted working copy owned by the builder; every constructor copies into a new TreeMap
		 * rather than keeping the caller's map.
		 */
		private final Map<PbNotEmptyString, AnmMonitorStatisticsRoute> map;
		
		private Builder() {
			map = new TreeMap<>();
		}
		
		private Builder(Map<PbNotEmptyString, AnmMonitorStatisticsRoute> map) {
			PbArguments.checkNotNull(map, "map");
			this.map = new TreeMap<>(map);
		}
		
		private Builder(AnmMonitorStatisticsRouteMap source) {
			PbArguments.checkNotNull(source, "source");
			this.map = new TreeMap<>(source.map);
		}
		
		
		
		public int size() {
			return map.size();
		}
		
		public boolean isEmpty() {
			return map.isEmpty();
		}
		
		public boolean contains(PbNotEmptyString name) {
			PbArguments.checkNotNull(name, "name");
			return map.containsKey(name);
		}
		
		public boolean contains(AnmMonitorStatisticsRoute statistics) {
			PbArguments.checkNotNull(statistics, "statistics");
			return map.containsValue(statistics);
		}
		
		public PbOptional<AnmMonitorStatisticsRoute> get(PbNotEmptyString name) {
			PbArguments.checkNotNull(name, "name");
			return PbOptional.ofNullable(map.get(name));
		}
		
		/**
		 * Returns the route previously stored under the name, if there was one.
		 */
		public PbOptional<AnmMonitorStatisticsRoute> put(PbNotEmptyString name, AnmMonitorStatisticsRoute statistics) {
			PbArguments.checkNotNull(name, "name");
			PbArguments.checkNotNull(statistics, "statistics");
			return PbOptional.ofNullable(map.put(name, statistics));
		}
		
		public PbOptional<AnmMonitorStatisticsRoute> remove(PbNotEmptyString name) {
			PbArguments.checkNotNull(name, "name");
			return PbOptional.ofNullable(map.remove(name));
		}
		
		public void putAll(AnmMonitorStatisticsRouteMap map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map.map);
		}
		
		public void putAll(Builder mapBuilder) {
			PbArguments.checkNotNull(mapBuilder, "mapBuilder");
			this.map.putAll(mapBuilder.map);
		}
		
		public void putAll(Map<PbNotEmptyString, AnmMonitorStatisticsRoute> map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map);
		}
		
		public void clear() {
			this.map.clear();
		}
		
		/**
		 * Unlike those of the built map, these are live views of the builder's TreeMap and reflect
		 * later puts and removals.
		 */
		public Set<PbNotEmptyString> names() {
			return map.keySet();
		}
		
		public Collection<AnmMonitorStatisticsRoute> statisticsCollection() {
			return map.values();
		}
		
		public Set<Map.Entry<PbNotEmptyString, AnmMonitorStatisticsRoute>> entrySet() {
			return map.entrySet();
		}
		
		
		
		/**
		 * Each call takes a snapshot of the current entries; later builder changes do not affect
		 * maps already built.
		 */
		public AnmMonitorStatisticsRouteMap build() {
			return AnmMonitorStatisticsRouteMap.copyOf(map);
		}
		
		
		
		public PbStore store() {
			return build().store();
		}



		/**
		 * hashCode, equals and toString build a fresh snapshot on each call, so builders compare
		 * by their current contents.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}



		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}



		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
	
	
}
