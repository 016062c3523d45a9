/*
 * Keeps record identities keyed and sorted by record name, as an immutable table plus a mutable
 * Builder backed by a TreeMap. All tables are made through the Builder: copyOf, restore and
 * newBuilder go through it, and build() snapshots its map into an ImmutableSortedMap, so later
 * builder changes do not reach tables already built. Because identities are keyed by name, adding
 * one whose name is already present replaces the earlier entry. store() writes each identity as an
 * indexed nested store in name order, and restore reads nested stores back, skipping any that
 * cannot be restored.
 */
package de.galberex.anfe.config.config_status.object;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public final class ConfigStatusObjectRecordIdentityTable implements
		Iterable<ConfigStatusObjectRecordIdentity> {

	/**
	 * Returns the single shared table used whenever a table with no entries is built.
	 */
	public static ConfigStatusObjectRecordIdentityTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Despite being an instance method, it ignores this table's contents and builds from the
	 * collection alone; an empty collection yields the shared empty instance, and when names
	 * repeat, the identity iterated last is kept.
	 */
	public ConfigStatusObjectRecordIdentityTable copyOf(Collection<ConfigStatusObjectRecordIdentity> identities) {
		if (identities.isEmpty()) {
			return getEmptyInstance();
		}
		return Builder.copyOf(identities).build();
	}

	public static ConfigStatusObjectRecordIdentityTable restore(PbStore store) {
		return Builder.restore(store).build();
	}

	// -- Operations ------------------------------------------------------

	/** Empty. */
	public boolean isEmpty() {
		return identities.isEmpty();
	}

	/** Size. */
	public int size() {
		return identities.size();
	}

	/** As {@link Collection}. */
	public Collection<ConfigStatusObjectRecordIdentity> asCollection() {
		// Values come in ascending name order, because the backing map is sorted by key.
		return identities.values();
	}

	/** Contains name. */
	public boolean contains(CsObjectRecordName name) {
		PbArguments.checkNotNull(name, "name");
		return identities.containsKey(name);
	}

	/** Contains identity. */
	public boolean contains(ConfigStatusObjectRecordIdentity identity) {
		PbArguments.checkNotNull(identity, "identity");
		// Matches the whole identity, name and comment, by scanning the values; for example, with
		// ("a","x") stored, contains of ("a","y") is false while contains of the name a is true.
		return identities.containsValue(identity);
	}

	/** First. */
	public PbOptional<ConfigStatusObjectRecordIdentity> first() {
		// firstKey throws on an empty map, hence the emptiness check first; an empty table yields
		// an empty optional.
		CsObjectRecordName key = identities.isEmpty() ? null : identities.firstKey();
		if (key != null) {
			return PbOptional.of(identities.get(key));
		}
		return PbOptional.empty();
	}

	/** Last. */
	public PbOptional<ConfigStatusObjectRecordIdentity> last() {
		// Same guard as first(), since lastKey also throws on an empty map.
		CsObjectRecordName key = identities.isEmpty() ? null : identities.lastKey();
		if (key != null) {
			return PbOptional.of(identities.get(key));
		}
		return PbOptional.empty();
	}

	/** Get by name. */
	public PbOptional<ConfigStatusObjectRecordIdentity> get(CsObjectRecordName name) {
		PbArguments.checkNotNull(name, "name");
		return PbOptional.ofNullable(identities.get(name));
	}

	/** Ordered names. */
	public Iterable<CsObjectRecordName> names() {
		return identities.keySet();
	}

	@Override
	public Iterator<ConfigStatusObjectRecordIdentity> iterator() {
		return identities.values().iterator();
	}

	/** Returns a {@link Store} which represents {@code this}. */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The index counts from 0 to size-1 in name order, and the total size is passed along with
		// each index to form the address.
		int index = 0;
		Iterator<ConfigStatusObjectRecordIdentity> iterator = identities
				.values().iterator();
		while (iterator.hasNext()) {
			ConfigStatusObjectRecordIdentity identity = iterator.next();
			storeBuilder.setStore(
					PbStoreAddress.fromIndex(index++, identities.size()),
					identity.store());
		}

		return storeBuilder.build();
	}

	/** Returns a {@link ConfigStatusObjectRecordIdentityTable.Builder} which represents {@code this}. */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	@SuppressWarnings("null") // NOTE cache<hash>
	public int hashCode() {
		// 0 marks an uncomputed hash; under the Map contract an empty table's map hashes to 0, so
		// that table recomputes it on each call.
		int result = hash;
		if (result == 0) {
			result = identities.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigStatusObjectRecordIdentityTable)) {
			return false;
		}
		ConfigStatusObjectRecordIdentityTable other = (ConfigStatusObjectRecordIdentityTable) obj;

		// As in the identity class, cached hashes only shortcut a mismatch before the map
		// comparison.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!identities.equals(other.identities)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	// -- Inner Classes ---------------------------------------------------

	/** Builder for {@link ConfigStatusObjectRecordIdentityTable} instances. */
	public static final class Builder implements
			Iterable<ConfigStatusObjectRecordIdentity> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(Collection<ConfigStatusObjectRecordIdentity> source) {
			return new Builder(source);
		}

		public static Builder copyOf(ConfigStatusObjectRecordIdentityTable source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			Iterable<PbStore> stores = store.stores();
			// Each nested store is restored on its own: one without a name is skipped rather than
			// failing the whole table, and a later entry whose name was already seen replaces the
			// earlier one through add.
			for (PbStore subStore : stores) {
				ConfigStatusObjectRecordIdentity identity;
				try {
					identity = ConfigStatusObjectRecordIdentity.restore(subStore);
				} catch (PbRestorationException e) {
					// ignored
					continue;
				}
				builder.add(identity);
			}

			return builder;
		}

		// -- Operations ------------------------------------------------------

		/** Size. */
		public int size() {
			return identities.size();
		}

		/** Empty. */
		public boolean isEmpty() {
			return identities.isEmpty();
		}

		/** Contains name. */
		public boolean contains(CsObjectRecordName name) {
			PbArguments.checkNotNull(name, "name");
			return identities.containsKey(name);
		}

		/** Contains identity. */
		public boolean contains(ConfigStatusObjectRecordIdentity identity) {
			PbArguments.checkNotNull(identity, "identity");
			return identities.containsValue(identity);
		}

		/** First. */
		public PbOptional<ConfigStatusObjectRecordIdentity> first() {
			CsObjectRecordName key = identities.isEmpty() ? null : identities.firstKey();
			if (key != null) {
				return PbOptional.of(identities.get(key));
			}
			return PbOptional.empty();
		}

		/** Last. */
		public PbOptional<ConfigStatusObjectRecordIdentity> last() {
			CsObjectRecordName key = identities.isEmpty() ? null : identities.lastKey();
			if (key != null) {
				return PbOptional.of(identities.get(key));
			}
			return PbOptional.empty();
		}

		/** Get by name. */
		public PbOptional<ConfigStatusObjectRecordIdentity> get(CsObjectRecordName name) {
			PbArguments.checkNotNull(name, "name");
			return PbOptional.ofNullable(identities.get(name));
		}

		/** Add identity.<br>
		 * Prior identity (if any) is returned. */
		@SuppressWarnings("null") // NOTE put.result
		public PbOptional<ConfigStatusObjectRecordIdentity> add(ConfigStatusObjectRecordIdentity identity) {
			PbArguments.checkNotNull(identity, "identity");
			// Keyed by the identity's name, so an existing entry with that name is replaced and
			// returned; for example, adding ("a","y") after ("a","x") returns ("a","x") and leaves
			// only ("a","y").
			return PbOptional.ofNullable(identities.put(identity.getName(), identity));
		}

		/** Add all identities for the given table. */
		public void addAll(ConfigStatusObjectRecordIdentityTable identities) {
			PbArguments.checkNotNull(identities, "identities");
			// Reads the other table's private map directly; incoming entries overwrite existing
			// ones with the same name.
			this.identities.putAll(identities.identities);
		}

		/** Add all identities for the given builder. */
		public void addAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			identities.putAll(builder.identities);
		}

		/** Add all identities for the given collection. */
		public void addAll(Collection<ConfigStatusObjectRecordIdentity> identities) {
			PbArguments.checkNotNull(identities, "identities");
			// The counter only labels the position of a null element in the error message;
			// elements before that position have already been added when the check fails.
			int i = 0;
			for (ConfigStatusObjectRecordIdentity identity : identities) {
				PbArguments.checkNotNull(identity, "identity[" + i + "]");
				this.identities.put(identity.getName(), identity);
				i++;
			}
		}

		/** Remove identity.<br>
		 * Prior identity (if any) is returned. */
		@SuppressWarnings("null") // NOTE remove.result
		public PbOptional<ConfigStatusObjectRecordIdentity> remove(CsObjectRecordName name) {
			PbArguments.checkNotNull(name, "name");
			// Returns the removed identity, or an empty optional if no entry had that name.
			return PbOptional.ofNullable(identities.remove(name));
		}

		/** Clear. */
		public void clear() {
			identities.clear();
		}

		/** Ordered sort names. */
		public Iterable<CsObjectRecordName> names() {
			return identities.keySet();
		}

		@Override
		public Iterator<ConfigStatusObjectRecordIdentity> iterator() {
			return identities.values().iterator();
		}

		public ConfigStatusObjectRecordIdentityTable build() {
			// Every empty builder yields the same shared instance instead of a new table.
			if (identities.isEmpty()) {
				return getEmptyInstance();
			}
			// copyOfSorted keeps the TreeMap's ordering and copies the entries, so the built table
			// is unaffected by later builder changes.
			return new ConfigStatusObjectRecordIdentityTable(ImmutableSortedMap.copyOfSorted(identities));
		}

		/** Returns a {@link Store} which represents the {@link ConfigStatusObjectRecordIdentityTable} produced by {@link #build()}. */
		public PbStore store() {
			return build().store();
		}

		/** {@link #hashCode()} of {@link #build()}. */
		@Override
		public int hashCode() {
			// Builds a table on each call, so the hash follows the builder's current contents and
			// changes whenever the builder is modified.
			return build().hashCode();
		}

		/** {@link #equals(Object)} of {@link #build()}. */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ConfigStatusObjectRecordIdentityTable.Builder)) {
				return false;
			}

			ConfigStatusObjectRecordIdentityTable.Builder other = (ConfigStatusObjectRecordIdentityTable.Builder) obj;
			return build().equals(other.build());
		}

		/** {@link #toString()} of {@link #build()}. */
		@Override
		public String toString() {
			return build().toString();
		}

		// -- Internal Operations --------------------------------------------

		private Builder() {
			super();
			// A TreeMap without a comparator uses natural ordering, so CsObjectRecordName keys
			// must be mutually comparable.
			identities = new TreeMap<>();
		}

		private Builder(Collection<ConfigStatusObjectRecordIdentity> source) {
			super();
			PbArguments.checkNotNull(source, "source");
			identities = new TreeMap<>();
			addAll(source);
		}

		private Builder(ConfigStatusObjectRecordIdentityTable source) {
			super();
			PbArguments.checkNotNull(source, "source");
			// Copying the sorted map keeps its ordering and gives the builder its own mutable map,
			// leaving the source table untouched.
			identities = new TreeMap<>(source.identities);
		}

		// -- Fields ----------------------------------------------------------

		private final TreeMap<CsObjectRecordName, ConfigStatusObjectRecordIdentity> identities;
	}

	// -- Internal Operations --------------------------------------------

	private ConfigStatusObjectRecordIdentityTable(ImmutableSortedMap<CsObjectRecordName, ConfigStatusObjectRecordIdentity> identities) {
		super();
		PbArguments.checkNotNull(identities, "identities");

		this.identities = identities;
	}

	// -- Fields ----------------------------------------------------------

	private final ImmutableSortedMap<CsObjectRecordName, ConfigStatusObjectRecordIdentity> identities;

	/**
	 * Cache for hashCode, where 0 means not yet computed.
	 */
	private int hash;

	// -- Constants

	private static final ConfigStatusObjectRecordIdentityTable EMPTY_INSTANCE = new ConfigStatusObjectRecordIdentityTable(
			ImmutableSortedMap.of());
}
