/*
 * Holds an immutable sorted map from IANA timezone to an integer minute offset and converts it to
 * and from a PbStore, with a nested builder for incremental construction. store() writes one
 * sub-store per entry, holding the timezone under "name" and the offset under "delta", at an index
 * address; Builder.restore walks the sub-stores and puts each entry whose name parses and whose
 * delta is an int. Empty input to copyOf yields the shared empty instance. The base class calls
 * copyOfImpl and copyToBuilderImpl when it needs a new map or builder, so inherited operations
 * return this concrete type.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Mapping of {@link de.galberex.pb.PbTimezone.Iana} object to their minute offset relative to UTC.
 *
 * See https://en.wikipedia.org/wiki/Tz_database.
 */
public final class PbTimezoneIanaToOffsetMinutesMap extends PbBaseTreeMap<PbTimezone.Iana, Integer, PbTimezoneIanaToOffsetMinutesMap.Builder, PbTimezoneIanaToOffsetMinutesMap>
{

	/**
	 * Shared empty map, returned by copyOf for empty input and so also by builders that hold no
	 * entries.
	 */
	private static final PbTimezoneIanaToOffsetMinutesMap EMPTY_INSTANCE = new PbTimezoneIanaToOffsetMinutesMap(ImmutableSortedMap.of());

	public static PbTimezoneIanaToOffsetMinutesMap getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	public static PbTimezoneIanaToOffsetMinutesMap copyOf(SortedMap<PbTimezone.Iana, Integer> map)
	{
		checkNotNull(map, "map");

		if (map.isEmpty())
		{
			return getEmptyInstance();
		}

		// copyOfSorted keeps the comparator of the given sorted map, so iteration order matches
		// the source.
		return new PbTimezoneIanaToOffsetMinutesMap(ImmutableSortedMap.copyOfSorted(map));
	}

	public static PbTimezoneIanaToOffsetMinutesMap restore(PbStore store)
	{
		// Restoring through the builder keeps parsing and skipping of bad entries in one place.
		return Builder.restore(store).build();
	}

	private PbTimezoneIanaToOffsetMinutesMap(ImmutableSortedMap<PbTimezone.Iana, Integer> map)
	{
		super(map);
	}

	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		// The index follows entrySet() order; e.g. the second of three entries goes under
		// fromIndex(1, 3).
		for (Map.Entry<PbTimezone.Iana, Integer> entry : entrySet())
		{
			PbStore.Builder subStoreBuilder = PbStore.Builder.newInstance();

			// The keys "name" and "delta" must match those read in Builder.restore; changing one
			// side breaks the round trip.
			subStoreBuilder.setValue("name", entry.getKey());

			subStoreBuilder.setValueInt("delta", entry.getValue());

			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), subStoreBuilder.build());
		}

		return storeBuilder.build();
	}

	@Override
	public String toString()
	{
		return store().toString();
	}

	// Inheritdoc
	@Override
	protected PbTimezoneIanaToOffsetMinutesMap copyOfImpl(ImmutableSortedMap<PbTimezone.Iana, Integer> map)
	{
		return new PbTimezoneIanaToOffsetMinutesMap(map);
	}

	// Inheritdoc
	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedMap<PbTimezone.Iana, Integer> map)
	{
		return new Builder(map);
	}

	public static final class Builder
			extends PbBaseTreeMap.Builder<PbTimezone.Iana, Integer, PbTimezoneIanaToOffsetMinutesMap, PbTimezoneIanaToOffsetMinutesMap.Builder>
	{

		public static PbTimezoneIanaToOffsetMinutesMap.Builder newInstance()
		{
			return new PbTimezoneIanaToOffsetMinutesMap.Builder();
		}

		public static PbTimezoneIanaToOffsetMinutesMap.Builder copyOf(SortedMap<PbTimezone.Iana, Integer> map)
		{
			return new PbTimezoneIanaToOffsetMinutesMap.Builder(map);
		}

		public static PbTimezoneIanaToOffsetMinutesMap.Builder copyOf(PbTimezoneIanaToOffsetMinutesMap source)
		{
			return new PbTimezoneIanaToOffsetMinutesMap.Builder(source);
		}

		public static PbTimezoneIanaToOffsetMinutesMap.Builder restore(PbStore store)
		{
			checkNotNull(store, "store");

			Builder builder = newInstance();

			// A sub-store is skipped without error when its name does not parse or its "delta" is
			// missing or not an int, so the restored map can have fewer entries than the store.
			for (PbStore subStore : store.stores())
			{
				PbOptional<PbTimezone.Iana> timezoneIana = PbTimezone.Iana.fromString(subStore.getValue("name"));
				if (!timezoneIana.isPresent())
				{
					continue;
				}

				PbOptional<Integer> offsetMinutes = subStore.getValueInt("delta");
				if (!offsetMinutes.isPresent())
				{
					continue;
				}

				builder.put(timezoneIana.get(), offsetMinutes.get());
			}

			return builder;
		}

		/*
		 * PRECONDITION: Create and use PbTimezoneIanaToOffsetMinutesMap.Builder instances only by using the newInstance or copyOf static factory methods.
		 */

		// Hide this builder's public, invariant-breaking constructor
		// from users of public API.
		private Builder()
		{
			super();
		}

		// Hide this builder's public, invariant-breaking constructor
		// from users of public API.
		private Builder(SortedMap<PbTimezone.Iana, Integer> map)
		{
			super(map);
		}

		// Hide this builder's public, invariant-breaking constructor
		// from users of public API.
		private Builder(PbTimezoneIanaToOffsetMinutesMap source)
		{
			super(source);
		}

		public PbStore store()
		{
			// Builds a map first so the builder's stored form is the same as the map's.
			return build().store();
		}

		// Inheritdoc
		@Override
		protected PbTimezoneIanaToOffsetMinutesMap copyOfImpl(TreeMap<PbTimezone.Iana, Integer> map)
		{
			// The builder's TreeMap is a SortedMap, so this goes through copyOf, keeping its order
			// and turning an empty builder into the shared empty instance.
			return PbTimezoneIanaToOffsetMinutesMap.copyOf(map);
		}

	}

}
