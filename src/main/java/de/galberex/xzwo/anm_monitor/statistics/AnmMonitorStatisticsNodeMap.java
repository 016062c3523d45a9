/*
 * Holds an immutable mapping from non-empty names to statistics nodes, with a mutable Builder for
 * editing it and a PbStore form for saving and restoring it. The Builder collects entries in a
 * TreeMap, and build() copies them into an ImmutableMap. That copy keeps the TreeMap's iteration
 * order, so built maps list their names in sorted order. store() writes one entry per name, and
 * Builder.restore reads such entries back. Every empty result is the same shared instance.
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

public final class AnmMonitorStatisticsNodeMap {

	/**
	 * Shared by copyOf and therefore by every Builder.build() on an empty builder, so all empty
	 * maps are the same reference.
	 */
	private static final AnmMonitorStatisticsNodeMap EMPTY_INSTANCE = new AnmMonitorStatisticsNodeMap(ImmutableMap.of());
	
	public static AnmMonitorStatisticsNodeMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	
	/**
	 * ImmutableMap.copyOf keeps the source's iteration order and rejects null keys or values.
	 * Later changes to the source do not reach the result.
	 */
	public static AnmMonitorStatisticsNodeMap copyOf(Map<PbNotEmptyString, AnmMonitorStatisticsNode> map) {
		PbArguments.checkNotNull(map, "map");
		if (map.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new AnmMonitorStatisticsNodeMap(ImmutableMap.copyOf(map));
		}
	}
	
	
	/**
	 * Delegates to Builder.restore, so malformed entries are dropped silently instead of raising
	 * an error.
	 */
	public static AnmMonitorStatisticsNodeMap restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	private final ImmutableMap<PbNotEmptyString, AnmMonitorStatisticsNode> map;
	
	
	private AnmMonitorStatisticsNodeMap(ImmutableMap<PbNotEmptyString, AnmMonitorStatisticsNode> map) {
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
	
	
	public boolean contains(AnmMonitorStatisticsNode statistics) {
		PbArguments.checkNotNull(statistics, "statistics");
		return map.containsValue(statistics);
	}
	

	/**
	 * Returns a view of the immutable map, so it cannot be used to change this instance.
	 */
	public Set<Map.Entry<PbNotEmptyString, AnmMonitorStatisticsNode>> entrySet() {
		return map.entrySet();
	}


	public PbOptional<AnmMonitorStatisticsNode> get(PbNotEmptyString name) {
		PbArguments.checkNotNull(name, "name");
		return PbOptional.ofNullable(map.get(name));
	}
	
	
	public Set<PbNotEmptyString> names() {
		return map.keySet();
	}
	
	
	public Collection<AnmMonitorStatisticsNode> statisticsCollection() {
		return map.values();
	}
	
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	/**
	 * Each entry gets an address from its position and the total count; three entries use
	 * fromIndex(0,3), fromIndex(1,3) and fromIndex(2,3). The name goes in as the entry value and
	 * the node's own store is nested beneath it.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		int index = 0;
		for (Map.Entry<PbNotEmptyString, AnmMonitorStatisticsNode> entry : map.entrySet()) {
			PbStoreAddress address = PbStoreAddress.fromIndex(index++, map.size());
			storeBuilder.set(new PbStore.Entry(address, entry.getKey().toString(), entry.getValue().store()));
		}
		
		return storeBuilder.build();
	}
	
	
	/**
	 * Caches the hash lazily, with 0 meaning not yet computed. A map whose real hash is 0 is
	 * therefore recomputed on every call; this costs time but does not change the result.
	 */
	private int hash;
	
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
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnmMonitorStatisticsNodeMap)) {
			return false;
		}
		AnmMonitorStatisticsNodeMap other = (AnmMonitorStatisticsNodeMap) obj;
		// Compares hashes only when both are already cached. A mismatch proves inequality cheaply;
		// in every other case the full map comparison decides.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!map.equals(other.map)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Renders through store(), so the text covers every nested node.
		return store().toString();
	}


	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		
		public static Builder copyOf(Map<PbNotEmptyString, AnmMonitorStatisticsNode> map) {
			return new Builder(map);
		}
		
		
		public static Builder copyOf(AnmMonitorStatisticsNodeMap source) {
			return new Builder(source);
		}
		
		
		/**
		 * Skips entries that have no nested store or whose value is not a non-empty name. If a
		 * name appears twice, the later entry replaces the earlier one through put.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();
			for (PbStore.Entry entry : store.entries()) {
				PbOptional<PbStore> statisticsStore = entry.getOptionalStore();
				if (!statisticsStore.isPresent()) {
					continue;
				}
				PbOptional<PbNotEmptyString> name = PbNotEmptyString.fromString(entry.getOptionalValue());
				if (!name.isPresent()) {
					continue;
				}
				builder.put(name.get(), AnmMonitorStatisticsNode.restore(statisticsStore.get()));
			}
			return builder;
		}
		
		
		/**
		 * Each constructor copies into a fresh TreeMap, so the builder never shares state with its
		 * source and keeps names sorted.
		 */
		private final Map<PbNotEmptyString, AnmMonitorStatisticsNode> map;
		
		
		private Builder() {
			map = new TreeMap<>();
		}
		
		
		private Builder(Map<PbNotEmptyString, AnmMonitorStatisticsNode> map) {
			PbArguments.checkNotNull(map, "map");
			this.map = new TreeMap<>(map);
		}
		
		
		private Builder(AnmMonitorStatisticsNodeMap source) {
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
		
		
		public boolean contains(AnmMonitorStatisticsNode statistics) {
			PbArguments.checkNotNull(statistics, "statistics");
			return map.containsValue(statistics);
		}
		
		
		public PbOptional<AnmMonitorStatisticsNode> get(PbNotEmptyString name) {
			PbArguments.checkNotNull(name, "name");
			return PbOptional.ofNullable(map.get(name));
		}
		
		
		/**
		 * Returns the node previously held under the name, or an empty optional if the name was
		 * new.
		 */
		public PbOptional<AnmMonitorStatisticsNode> put(PbNotEmptyString name, AnmMonitorStatisticsNode statistics) {
			PbArguments.checkNotNull(name, "name");
			PbArguments.checkNotNull(statistics, "statistics");
			return PbOptional.ofNullable(map.put(name, statistics));
		}
		
		
		public PbOptional<AnmMonitorStatisticsNode> remove(PbNotEmptyString name) {
			PbArguments.checkNotNull(name, "name");
			return PbOptional.ofNullable(map.remove(name));
		}
		
		
		/**
		 * Entries from the argument overwrite existing entries with the same name.
		 */
		public void putAll(AnmMonitorStatisticsNodeMap map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map.map);
		}
		
		
		public void putAll(Builder mapBuilder) {
			PbArguments.checkNotNull(mapBuilder, "mapBuilder");
			map.putAll(mapBuilder.map);
		}
		
		
		public void putAll(Map<PbNotEmptyString, AnmMonitorStatisticsNode> map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map);
		}
		
		
		public void clear() {
			map.clear();
		}
		
		
		/**
		 * These are live TreeMap views, so removing through them changes the builder.
		 */
		public Set<PbNotEmptyString> names() {
			return map.keySet();
		}
		
		
		public Collection<AnmMonitorStatisticsNode> statisticsCollection() {
			return map.values();
		}
		
		
		public Set<Map.Entry<PbNotEmptyString, AnmMonitorStatisticsNode>> entrySet() {
			return map.entrySet();
		}
		
		
		/**
		 * Takes a snapshot, so the builder can keep being changed without affecting maps it has
		 * already built.
		 */
		public AnmMonitorStatisticsNodeMap build() {
			return AnmMonitorStatisticsNodeMap.copyOf(map);
		}
		
		
		public PbStore store() {
			return build().store();
		}
		
		
		/**
		 * Builds a new map on every call, so the hash follows the current contents. The builder's
		 * hash changes after any edit, which matters if it is kept in a hash-based collection.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
}
