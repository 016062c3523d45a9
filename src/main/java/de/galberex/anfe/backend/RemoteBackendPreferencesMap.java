/*
 * Maps backend names to RemoteBackendPreferences as an immutable map ordered by name, paired with
 * a Builder backed by a TreeMap. Builder.build goes through copyOf, which returns one shared empty
 * instance for an empty map and otherwise an ImmutableSortedMap copy. store writes each backend's
 * preferences as a sub-store addressed by the name's string form, and restore reverses this,
 * skipping entries that are not sub-stores or whose address does not parse as a backend name. The
 * Builder's equals, hashCode and toString build a snapshot on every call.
 */
package de.galberex.anfe.backend;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class RemoteBackendPreferencesMap {
	private static final RemoteBackendPreferencesMap EMPTY_INSTANCE = new RemoteBackendPreferencesMap(
			ImmutableMap.of());

	public static RemoteBackendPreferencesMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * ImmutableSortedMap.copyOf orders the entries by the names' natural ordering, so iteration
	 * and store output follow name order; Guava rejects null keys and values here.
	 */
	public static RemoteBackendPreferencesMap copyOf(
			Map<AnynodefeBackendName, RemoteBackendPreferences> map) {
		PbArguments.checkNotNull(map, "map");
		if (map.isEmpty()) {
			return getEmptyInstance();
		}
		return new RemoteBackendPreferencesMap(ImmutableSortedMap.copyOf(map));
	}

	public static RemoteBackendPreferencesMap restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final ImmutableMap<AnynodefeBackendName, RemoteBackendPreferences> map;

	private RemoteBackendPreferencesMap(
			ImmutableMap<AnynodefeBackendName, RemoteBackendPreferences> map) {
		PbArguments.checkNotNull(map, "map");
		this.map = map;
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public int size() {
		return map.size();
	}

	/**
	 * Returns the internal map itself; it is immutable, so callers cannot change this object
	 * through it.
	 */
	public ImmutableMap<AnynodefeBackendName, RemoteBackendPreferences> asMap() {
		return map;
	}

	public boolean contains(AnynodefeBackendName backendName) {
		PbArguments.checkNotNull(backendName, "backendName");
		return map.containsKey(backendName);
	}

	public boolean contains(RemoteBackendPreferences backend) {
		PbArguments.checkNotNull(backend, "backend");
		// containsValue scans every entry and compares with RemoteBackendPreferences.equals.
		return map.containsValue(backend);
	}

	public Set<Map.Entry<AnynodefeBackendName, RemoteBackendPreferences>> entrySet() {
		return map.entrySet();
	}

	/**
	 * An unknown name yields an empty optional rather than null.
	 */
	public PbOptional<RemoteBackendPreferences> get(AnynodefeBackendName backendName) {
		PbArguments.checkNotNull(backendName, "backendName");
		return PbOptional.ofNullable(map.get(backendName));
	}

	public Set<AnynodefeBackendName> backendNames() {
		return map.keySet();
	}

	public Collection<RemoteBackendPreferences> backends() {
		return map.values();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Each address is the name's toString, and restore depends on AnynodefeBackendName.fromString
	 * accepting that same text.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (Map.Entry<AnynodefeBackendName, RemoteBackendPreferences> entry : entrySet()) {
			storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()),
					entry.getValue().store(includeDefaults));
		}
		return storeBuilder.build();
	}

	// cached hash code, 0 until first computed
	private int hash;

	/**
	 * Caches the Map hash, which depends only on the entries, so it agrees with equals whether the
	 * map is the empty ImmutableMap or a sorted one.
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

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RemoteBackendPreferencesMap)) {
			return false;
		}
		RemoteBackendPreferencesMap other = (RemoteBackendPreferencesMap) obj;
		// Differing cached hashes prove inequality; any other case goes to the full map
		// comparison.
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
		return store(false).toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(Map<AnynodefeBackendName, RemoteBackendPreferences> map) {
			return new Builder(map);
		}

		public static Builder copyOf(RemoteBackendPreferencesMap source) {
			return new Builder(source);
		}

		/**
		 * If two addresses parse to the same backend name, put keeps the later entry.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			for (PbStore.Entry entry : store.entries()) {
				if (!entry.hasStore()) {
					continue;
				}
				PbOptional<AnynodefeBackendName> backendName =
						AnynodefeBackendName.fromString(entry.getAddress().toString());
				if (!backendName.isPresent()) {
					continue;
				}
				// Checked again because getOptionalStore returns an optional even after hasStore.
				PbOptional<PbStore> backendStore = entry.getOptionalStore();
				if (!backendStore.isPresent()) {
					continue;
				}
				RemoteBackendPreferences backend =
						RemoteBackendPreferences.restore(backendStore.get());
				builder.put(backendName.get(), backend);
			}
			return builder;
		}

		private final Map<AnynodefeBackendName, RemoteBackendPreferences> map;

		private Builder() {
			super();
			// A TreeMap keeps the names sorted, matching the order build produces.
			this.map = new TreeMap<>();
		}

		/**
		 * Copies the argument, so later changes to the caller's map do not reach this builder.
		 */
		private Builder(Map<AnynodefeBackendName, RemoteBackendPreferences> map) {
			super();
			PbArguments.checkNotNull(map, "map");
			this.map = new TreeMap<>(map);
		}

		private Builder(RemoteBackendPreferencesMap source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.map = new TreeMap<>(source.map);
		}

		public int size() {
			return map.size();
		}

		public boolean isEmpty() {
			return map.isEmpty();
		}

		public boolean contains(AnynodefeBackendName backendName) {
			PbArguments.checkNotNull(backendName, "backendName");
			return map.containsKey(backendName);
		}

		public boolean contains(RemoteBackendPreferences backend) {
			PbArguments.checkNotNull(backend, "backend");
			return map.containsValue(backend);
		}

		public PbOptional<RemoteBackendPreferences> get(AnynodefeBackendName backendName) {
			PbArguments.checkNotNull(backendName, "backendName");
			return PbOptional.ofNullable(map.get(backendName));
		}

		public PbOptional<RemoteBackendPreferences> put(AnynodefeBackendName backendName,
				RemoteBackendPreferences backend) {
			PbArguments.checkNotNull(backendName, "backendName");
			PbArguments.checkNotNull(backend, "backend");
			// Replaces any existing entry and returns the previous value, or empty if the name was
			// new.
			return PbOptional.ofNullable(map.put(backendName, backend));
		}

		public PbOptional<RemoteBackendPreferences> remove(AnynodefeBackendName backendName) {
			PbArguments.checkNotNull(backendName, "backendName");
			return PbOptional.ofNullable(map.remove(backendName));
		}

		/**
		 * Entries already present under the same names are overwritten.
		 */
		public void putAll(RemoteBackendPreferencesMap map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map.map);
		}

		public void putAll(Builder mapBuilder) {
			PbArguments.checkNotNull(mapBuilder, "mapBuilder");
			this.map.putAll(mapBuilder.map);
		}

		public void putAll(Map<AnynodefeBackendName, RemoteBackendPreferences> map) {
			PbArguments.checkNotNull(map, "map");
			this.map.putAll(map);
		}

		public void clear() {
			this.map.clear();
		}

		/**
		 * These are live views of the TreeMap, so changes made through them change the builder.
		 */
		public Set<AnynodefeBackendName> backendNames() {
			return map.keySet();
		}

		public Collection<RemoteBackendPreferences> backends() {
			return map.values();
		}

		public Set<Map.Entry<AnynodefeBackendName, RemoteBackendPreferences>> entrySet() {
			return map.entrySet();
		}

		/**
		 * copyOf copies the TreeMap, so the builder stays usable and later edits never affect a
		 * built map.
		 */
		public RemoteBackendPreferencesMap build() {
			return RemoteBackendPreferencesMap.copyOf(map);
		}

		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Derived from a freshly built map, which keeps it consistent with equals at the cost of a
		 * full copy per call.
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
