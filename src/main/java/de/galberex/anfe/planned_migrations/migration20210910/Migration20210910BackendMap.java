/*
 * Holds an immutable sorted map from backend names to per-backend options and converts it to and
 * from a PbStore. store() writes one nested store per entry at an address made from the key's
 * toString(). Builder.restore reads such a store back and drops any entry it cannot turn into a
 * name and options, so restoring a map never fails as a whole. The builder's copyOfImpl hook goes
 * through copyOf, so an empty result is the shared empty instance.
 */
package de.galberex.anfe.planned_migrations.migration20210910;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class Migration20210910BackendMap
	extends PbBaseTreeMap<AnynodefeBackendName, Migration20210910BackendOptions, Migration20210910BackendMap.Builder, Migration20210910BackendMap>
{
	/**
	 * Shared by every empty map, since copyOf returns it for any empty input instead of
	 * allocating.
	 */
	private static final Migration20210910BackendMap EMPTY_INSTANCE = new Migration20210910BackendMap(ImmutableSortedMap.of());

	public static Migration20210910BackendMap getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	/**
	 * Rejects a null map. Empty input returns the shared instance; otherwise Guava's copyOfSorted
	 * keeps the source map's comparator and entry order.
	 */
	public static Migration20210910BackendMap copyOf(final SortedMap<AnynodefeBackendName, Migration20210910BackendOptions> map)
	{
		PbArguments.checkNotNull(map, "map");

		if(map.isEmpty())
			return getEmptyInstance();

		return new Migration20210910BackendMap(ImmutableSortedMap.copyOfSorted(map));
	}

	/**
	 * Declares no PbRestorationException because Builder.restore skips broken entries instead of
	 * propagating the failure.
	 */
	public static Migration20210910BackendMap restore(final PbStore store)
	{
		return Migration20210910BackendMap.Builder.restore(store).build();
	}

	/**
	 * Private, so instances come only from the static factories and the copy hooks.
	 */
	private Migration20210910BackendMap(final ImmutableSortedMap<AnynodefeBackendName, Migration20210910BackendOptions> map)
	{
		super(map);
	}

	/**
	 * Restoring relies on AnynodefeBackendName.fromString accepting what toString() produced here,
	 * otherwise the entry is dropped on the way back.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for(final Map.Entry<AnynodefeBackendName, Migration20210910BackendOptions> entry : entrySet())
			storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue().store());
		return storeBuilder.build();
	}

	@Override
	public String toString()
	{
		// Serialises the whole map on every call.
		return store().toString();
	}

	@Override
	protected Migration20210910BackendMap copyOfImpl(final ImmutableSortedMap<AnynodefeBackendName, Migration20210910BackendOptions> map)
	{
		return new Migration20210910BackendMap(map);
	}

	@Override
	protected Migration20210910BackendMap.Builder copyToBuilderImpl(final ImmutableSortedMap<AnynodefeBackendName, Migration20210910BackendOptions> map)
	{
		return new Migration20210910BackendMap.Builder(map);
	}

	public static final class Builder
		extends PbBaseTreeMap.Builder<AnynodefeBackendName, Migration20210910BackendOptions, Migration20210910BackendMap, Migration20210910BackendMap.Builder>
	{
		public static Migration20210910BackendMap.Builder newInstance()
		{
			return new Migration20210910BackendMap.Builder();
		}

		public static Migration20210910BackendMap.Builder copyOf(final SortedMap<AnynodefeBackendName, Migration20210910BackendOptions> map)
		{
			return new Migration20210910BackendMap.Builder(map);
		}

		public static Migration20210910BackendMap.Builder copyOf(final Migration20210910BackendMap source)
		{
			return new Migration20210910BackendMap.Builder(source);
		}

		/**
		 * For example, a store with two nested entries where one lacks the identifier yields a
		 * builder with one entry: the other one's restore throws and is skipped.
		 */
		public static Migration20210910BackendMap.Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Migration20210910BackendMap.Builder builder = newInstance();
			for(final PbStore.Entry entry : store.entries())
			{
				// Plain value entries carry no options, so only nested stores are considered.
				if(!entry.hasStore())
					continue;
					
				// Addresses that do not parse as a backend name are ignored rather than reported.
				final PbOptional<AnynodefeBackendName> backendName = AnynodefeBackendName.fromString(entry.getAddress().toString());
				if(!backendName.isPresent())
					continue;

				final PbOptional<PbStore> backendStore = entry.getOptionalStore();
				if(!backendStore.isPresent())
					continue;

				final Migration20210910BackendOptions backend;
				try
				{
					backend = Migration20210910BackendOptions.restore(backendStore.get());
				}
				catch(final PbRestorationException e)
				{
					// A backend whose options cannot be restored is left out of the map.
					continue;
				}

				builder.put(backendName.get(), backend);
			}

			return builder;
		}

		private Builder()
		{
		}

		private Builder(final SortedMap<AnynodefeBackendName, Migration20210910BackendOptions> map)
		{
			super(map);
		}

		private Builder(final Migration20210910BackendMap source)
		{
			super(source);
		}

		/**
		 * Builds an immutable map first, so the output matches what build().store() gives.
		 */
		public PbStore store()
		{
			return build().store();
		}

		@Override
		protected Migration20210910BackendMap copyOfImpl(final TreeMap<AnynodefeBackendName, Migration20210910BackendOptions> map)
		{
			// Routing through copyOf means an empty builder builds the shared empty instance.
			return Migration20210910BackendMap.copyOf(map);
		}
	}
}
