/*
 * Defines the single, shared command-line option definition for the fallback-port tool. It
 * declares one named option, --configuration-file, flagged as taking a value and as ONCE. It has
 * no short options, and positional words are reported as ARGUMENT. The three nested classes wrap
 * the library's flags, long-name and short-name maps, each typed to this tool's enum. Each one has
 * a private-constructor Builder, a shared empty instance and null-checked copyOf factories. The
 * static block fills two builders, freezes them and creates INSTANCE when the class loads, and the
 * option sequence class then reads it through getInstance.
 */
package de.galberex.anfe_main.websrv;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptDef;
import de.galberex.pb.PbOptFlag;
import de.galberex.pb.PbOptFlagsMap;
import de.galberex.pb.PbOptLongMap;
import de.galberex.pb.PbOptShortMap;
import de.galberex.pb.PbOptional;

import java.util.EnumMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AnfeMainWebsrvFallbackPortToolOptDef extends
        PbOptDef<
                AnfeMainWebsrvFallbackPortToolOpt,
                AnfeMainWebsrvFallbackPortToolOptDef.OptFlagsMap,
                AnfeMainWebsrvFallbackPortToolOptDef.OptLongMap,
                AnfeMainWebsrvFallbackPortToolOptDef.OptShortMap>
{
    /**
     * Maps each option to its flag set. An empty copy always resolves to the shared
     * EMPTY_INSTANCE.
     */
    public static final class OptFlagsMap extends
            PbOptFlagsMap<
                    AnfeMainWebsrvFallbackPortToolOpt,
                    OptFlagsMap.Builder,
                    OptFlagsMap>
    {
        public static final class Builder extends
                PbOptFlagsMap.Builder<
                        AnfeMainWebsrvFallbackPortToolOpt,
                        OptFlagsMap,
                        OptFlagsMap.Builder>
        {
            public static Builder newInstance()
            {
                return new Builder();
            }

            public static Builder copyOf(
                            Map<AnfeMainWebsrvFallbackPortToolOpt, PbFlagSet<PbOptFlag>> map)
            {
                return new Builder(map);
            }

            public static Builder copyOf(OptFlagsMap source)
            {
                return new Builder(source);
            }

            private Builder()
            {
                // The enum class is passed to the superclass because the builder's maps are
                // EnumMaps keyed by this enum, as copyOfImpl below shows.
                super(AnfeMainWebsrvFallbackPortToolOpt.class);
            }

            private Builder(OptFlagsMap source)
            {
                super(source, AnfeMainWebsrvFallbackPortToolOpt.class);
            }

            private Builder(Map<AnfeMainWebsrvFallbackPortToolOpt, PbFlagSet<PbOptFlag>> map)
            {
                super(map, AnfeMainWebsrvFallbackPortToolOpt.class);
            }

            /**
             * The builder's final map is routed through OptFlagsMap.copyOf rather than the private
             * constructor. A build with no puts therefore returns the shared empty instance.
             */
            @Override
            protected OptFlagsMap copyOfImpl(
                    EnumMap<
                        AnfeMainWebsrvFallbackPortToolOpt,
                        PbFlagSet<PbOptFlag>> map)
            {
                return OptFlagsMap.copyOf(map);
            }
        }

        private static final OptFlagsMap EMPTY_INSTANCE =
            new OptFlagsMap(ImmutableMap.<AnfeMainWebsrvFallbackPortToolOpt, PbFlagSet<PbOptFlag>>of());

        /**
         * Returns an empty instance of {@code OptFlagsMap}.
         *
         * @return an empty instance of {@code OptFlagsMap}.
         */
        public static OptFlagsMap getEmptyInstance()
        {
            return EMPTY_INSTANCE;
        }

        /**
         * Rejects a null map. An empty map returns the shared instance; any other map is copied
         * into a Guava immutable enum map, whose iteration follows enum declaration order. For
         * example, {CONFIGURATION_FILE -> flags} yields a new instance holding one entry.
         */
        public static OptFlagsMap copyOf(Map<AnfeMainWebsrvFallbackPortToolOpt, PbFlagSet<PbOptFlag>> map)
        {
            PbArguments.checkNotNull(map, "map");

            if (map.isEmpty())
            {
                return getEmptyInstance();
            }
            else
            {
                return new OptFlagsMap(Maps.immutableEnumMap(map));
            }
        }

        private OptFlagsMap(ImmutableMap<AnfeMainWebsrvFallbackPortToolOpt, PbFlagSet<PbOptFlag>> map)
        {
            super(map);
        }

        /**
         * Unlike copyOf, this wraps an already immutable map as given, with no empty-instance
         * shortcut.
         */
        @Override
        protected OptFlagsMap copyOfImpl(
                ImmutableMap<AnfeMainWebsrvFallbackPortToolOpt, PbFlagSet<PbOptFlag>> map)
        {
            return new OptFlagsMap(map);
        }

        /**
         * Gives a Builder seeded with this map's entries, through the private Map constructor.
         */
        @Override
        protected Builder copyToBuilderImpl(
                ImmutableMap<AnfeMainWebsrvFallbackPortToolOpt, PbFlagSet<PbOptFlag>> map)
        {
            return new Builder(map);
        }
    }

    /**
     * Maps long option names to options. The keys are PbNotEmptyString, so an empty name cannot be
     * a key.
     */
    public static final class OptLongMap extends
            PbOptLongMap<
                AnfeMainWebsrvFallbackPortToolOpt,
                OptLongMap.Builder,
                OptLongMap>
    {
        public static final class Builder extends
            PbOptLongMap.Builder<
                AnfeMainWebsrvFallbackPortToolOpt,
                OptLongMap,
                OptLongMap.Builder>
        {
            public static Builder newInstance()
            {
                return new Builder();
            }

            public static Builder copyOf(
                    SortedMap<PbNotEmptyString, AnfeMainWebsrvFallbackPortToolOpt> map)
            {
                return new Builder(map);
            }

            public static Builder copyOf(OptLongMap source)
            {
                return new Builder(source);
            }

            private Builder()
            {
                super();
            }

            private Builder(OptLongMap source)
            {
                super(source);
            }

            private Builder(SortedMap<PbNotEmptyString, AnfeMainWebsrvFallbackPortToolOpt> map)
            {
                super(map);
            }

            /**
             * The build goes through OptLongMap.copyOf, so an empty builder yields EMPTY_INSTANCE.
             */
            @Override
            protected OptLongMap copyOfImpl(
                    TreeMap<
                    PbNotEmptyString, AnfeMainWebsrvFallbackPortToolOpt> map)
            {
                return OptLongMap.copyOf(map);
            }
        }

        private static final OptLongMap EMPTY_INSTANCE =
            new OptLongMap(ImmutableSortedMap.<PbNotEmptyString, AnfeMainWebsrvFallbackPortToolOpt>of());

        /**
         * Returns an empty instance of {@code OptLongMap}.
         *
         * @return an empty instance of {@code OptLongMap}.
         */
        public static OptLongMap getEmptyInstance()
        {
            return EMPTY_INSTANCE;
        }

        public static OptLongMap copyOf(
                SortedMap<PbNotEmptyString, AnfeMainWebsrvFallbackPortToolOpt> map)
        {
            PbArguments.checkNotNull(map, "map");

            if (map.isEmpty())
            {
                return getEmptyInstance();
            }
            else
            {
                // copyOfSorted keeps the source map's comparator, so lookup order matches the map
                // the caller built.
                return new OptLongMap(ImmutableSortedMap.copyOfSorted(map));
            }
        }

        private OptLongMap(ImmutableSortedMap<PbNotEmptyString, AnfeMainWebsrvFallbackPortToolOpt> map)
        {
            super(map);
        }

        @Override
        protected OptLongMap copyOfImpl(
                ImmutableSortedMap<PbNotEmptyString, AnfeMainWebsrvFallbackPortToolOpt> map)
        {
            return new OptLongMap(map);
        }

        @Override
        protected Builder copyToBuilderImpl(
                ImmutableSortedMap<PbNotEmptyString, AnfeMainWebsrvFallbackPortToolOpt> map)
        {
            return new Builder(map);
        }
    }

    /**
     * Maps single-character option names to options. This tool defines none, so only the empty
     * instance is used.
     */
    public static final class OptShortMap extends
            PbOptShortMap<
                    AnfeMainWebsrvFallbackPortToolOpt,
                    OptShortMap.Builder,
                    OptShortMap>
    {
        public static final class Builder extends
            PbOptShortMap.Builder<
                    AnfeMainWebsrvFallbackPortToolOpt,
                    OptShortMap,
                    OptShortMap.Builder>
        {
            public static Builder newInstance()
            {
                return new Builder();
            }

            public static Builder copyOf(
                SortedMap<Character, AnfeMainWebsrvFallbackPortToolOpt> map)
            {
                return new Builder(map);
            }

            public static Builder copyOf(OptShortMap source)
            {
                return new Builder(source);
            }

            private Builder()
            {
                super();
            }

            private Builder(OptShortMap source)
            {
                super(source);
            }

            private Builder(SortedMap<Character, AnfeMainWebsrvFallbackPortToolOpt> map)
            {
                super(map);
            }

            @Override
            protected OptShortMap copyOfImpl(TreeMap<Character, AnfeMainWebsrvFallbackPortToolOpt> map)
            {
                return OptShortMap.copyOf(map);
            }
        }

        private static final OptShortMap EMPTY_INSTANCE =
                new OptShortMap(
                    ImmutableSortedMap.<Character, AnfeMainWebsrvFallbackPortToolOpt>of());

        /**
         * Returns an empty instance of {@code OptShortMap}.
         *
         * @return an empty instance of {@code OptShortMap}.
         */
        public static OptShortMap getEmptyInstance()
        {
            return EMPTY_INSTANCE;
        }

        public static OptShortMap copyOf(SortedMap<Character, AnfeMainWebsrvFallbackPortToolOpt> map)
        {
            PbArguments.checkNotNull(map, "map");

            if (map.isEmpty())
            {
                return getEmptyInstance();
            }
            else
            {
                // This copy also keeps the comparator of the given sorted map.
                return new OptShortMap(ImmutableSortedMap.copyOfSorted(map));
            }
        }

        private OptShortMap(ImmutableSortedMap<Character, AnfeMainWebsrvFallbackPortToolOpt> map)
        {
            super(map);
        }

        @Override
        protected OptShortMap copyOfImpl(
                ImmutableSortedMap<Character, AnfeMainWebsrvFallbackPortToolOpt> map)
        {
            return new OptShortMap(map);
        }

        @Override
        protected Builder copyToBuilderImpl(
                        ImmutableSortedMap<Character, AnfeMainWebsrvFallbackPortToolOpt> map)
        {
            return new Builder(map);
        }
    }

    /**
     * This is assigned exactly once, in the static block below.
     */
    private static final AnfeMainWebsrvFallbackPortToolOptDef INSTANCE;

    static
    {
        final OptFlagsMap.Builder   optFlagsMap     = OptFlagsMap.Builder.newInstance();
        final OptLongMap.Builder    optLongMap      = OptLongMap.Builder.newInstance();
        // The short-name map is taken directly as the empty instance, so no -x style alias exists
        // for --configuration-file.
        final OptShortMap           optShortMap     = OptShortMap.getEmptyInstance();
        // Words that are not options are reported as ARGUMENT, which run parses as the port.
        final PbOptional<AnfeMainWebsrvFallbackPortToolOpt>
                optArgumentOnly     = PbOptional.of(AnfeMainWebsrvFallbackPortToolOpt.ARGUMENT);
        final boolean               reorder         = true;

        // --configuration-file=file
        optLongMap.put("configuration-file", AnfeMainWebsrvFallbackPortToolOpt.CONFIGURATION_FILE);
        // ARGUMENT makes the option carry a value, which matches run asserting that getArg is
        // present for CONFIGURATION_FILE.
        optFlagsMap.put(
                AnfeMainWebsrvFallbackPortToolOpt.CONFIGURATION_FILE,
                PbOptFlag.ARGUMENT,
                PbOptFlag.ONCE);

        // Both builders are built here, so the definition holds finished maps rather than
        // builders.
        INSTANCE = new AnfeMainWebsrvFallbackPortToolOptDef(
                optFlagsMap.build(),
                optLongMap.build(),
                optShortMap,
                optArgumentOnly,
                reorder);
    }

    public static AnfeMainWebsrvFallbackPortToolOptDef getInstance()
    {
        return INSTANCE;
    }

    /**
     * This is private, so the static block is the only place a definition is created.
     */
    private AnfeMainWebsrvFallbackPortToolOptDef(
            OptFlagsMap                                         optFlagsMap,
            OptLongMap                                          optLongMap,
            OptShortMap                                         optShortMap,
            PbOptional<AnfeMainWebsrvFallbackPortToolOpt>   optArgumentOnly,
            boolean                                             reorder)
    {
        super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
    }
}
