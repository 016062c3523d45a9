/*
 * Holds an immutable sorted map from IANA timezone to an Integer, built on PbBaseTreeMap with a
 * mutable Builder for assembly. copyOf() returns one shared empty instance for an empty map.
 * Otherwise it copies with ImmutableSortedMap.copyOfSorted. store() writes each entry as a nested
 * store with "name" and "delta" fields inside an array store. restore() reads those nested stores
 * back through the Builder and skips malformed entries.
 */
package de.galberex.xzwo.pb;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTimezone;

public final class PbTimezoneIanaToOffsetMinutesMap
        extends
        PbBaseTreeMap<PbTimezone.Iana, Integer, PbTimezoneIanaToOffsetMinutesMap.Builder, PbTimezoneIanaToOffsetMinutesMap>
{
    private static final PbTimezoneIanaToOffsetMinutesMap EMPTY_INSTANCE = new PbTimezoneIanaToOffsetMinutesMap(
            ImmutableSortedMap.<PbTimezone.Iana, Integer> of());

    public static PbTimezoneIanaToOffsetMinutesMap getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    public static PbTimezoneIanaToOffsetMinutesMap copyOf(SortedMap<PbTimezone.Iana, Integer> map)
    {
        PbArguments.checkNotNull(map, "map");
        if (map.isEmpty())
        {
            return getEmptyInstance();
        }
        // copyOfSorted reuses the comparator of the given map, so the result is ordered the same
        // way as the input.
        return new PbTimezoneIanaToOffsetMinutesMap(ImmutableSortedMap.copyOfSorted(map));
    }

    public static PbTimezoneIanaToOffsetMinutesMap restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    private PbTimezoneIanaToOffsetMinutesMap(ImmutableSortedMap<PbTimezone.Iana, Integer> map)
    {
        super(map);
        return;
    }

    /**
     * Produces an array of small records, one per entry in the map's iteration order, rather than
     * a single keyed object.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (Map.Entry<PbTimezone.Iana, Integer> entry : this.entrySet())
        {
            PbStore.Builder subStoreBuilder = PbStore.Builder.newInstance();
            subStoreBuilder.setValue("name", entry.getKey());
            // The Integer is unboxed here and stored as a plain int field, which restore() reads
            // back with getValueInt.
            subStoreBuilder.setValueInt("delta", entry.getValue().intValue());
            storeBuilder.appendStore(subStoreBuilder.build());
        }
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        return this.store().toString();
    }

    @Override
    protected PbTimezoneIanaToOffsetMinutesMap copyOfImpl(ImmutableSortedMap<PbTimezone.Iana, Integer> map)
    {
        return new PbTimezoneIanaToOffsetMinutesMap(map);
    }

    @Override
    protected PbTimezoneIanaToOffsetMinutesMap.Builder copyToBuilderImpl(ImmutableSortedMap<PbTimezone.Iana, Integer> map)
    {
        return new PbTimezoneIanaToOffsetMinutesMap.Builder(map);
    }

    public static final class Builder extends
            PbBaseTreeMap.Builder<PbTimezone.Iana, Integer, PbTimezoneIanaToOffsetMinutesMap, PbTimezoneIanaToOffsetMinutesMap.Builder>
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

        /**
         * A record is dropped when its "name" does not parse as a timezone or it has no integer
         * "delta". For example, given two records where only the second lacks "delta", the builder
         * holds just the first mapping. Skipped records raise no error.
         */
        public static PbTimezoneIanaToOffsetMinutesMap.Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            PbTimezoneIanaToOffsetMinutesMap.Builder builder = newInstance();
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

        private Builder()
        {
            super();
            return;
        }

        private Builder(SortedMap<PbTimezone.Iana, Integer> map)
        {
            super(map);
            return;
        }

        private Builder(PbTimezoneIanaToOffsetMinutesMap source)
        {
            super(source);
            return;
        }

        /**
         * Builds an immutable snapshot first, so each call copies the current mappings.
         */
        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        protected PbTimezoneIanaToOffsetMinutesMap copyOfImpl(TreeMap<PbTimezone.Iana, Integer> map)
        {
            return PbTimezoneIanaToOffsetMinutesMap.copyOf(map);
        }
    }
}
