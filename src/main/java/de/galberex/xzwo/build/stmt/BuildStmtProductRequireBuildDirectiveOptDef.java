/*
 * Builds, once at class load, the option definition for the product require-build directive and
 * returns it from getInstance. The definition registers no flags, no long names and no short
 * names, names OPTION_ARG as the argument-only constant, and sets reorder to true. The nested
 * flag, long-name and short-name maps each have a builder and a shared empty singleton. Their
 * copyOf methods return that singleton for empty input and otherwise make immutable copies bound
 * to BuildStmtProductRequireBuildDirectiveOpt.
 */
package de.galberex.xzwo.build.stmt;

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

public final class BuildStmtProductRequireBuildDirectiveOptDef
        extends
        PbOptDef<BuildStmtProductRequireBuildDirectiveOpt,
                BuildStmtProductRequireBuildDirectiveOptDef.OptFlagsMap,
                BuildStmtProductRequireBuildDirectiveOptDef.OptLongMap,
                BuildStmtProductRequireBuildDirectiveOptDef.OptShortMap>
{
    /**
     * Every call returns the one object built in the static block, so the definition is never
     * rebuilt.
     */
    public static BuildStmtProductRequireBuildDirectiveOptDef getInstance()
    {
        return INSTANCE;
    }

    /**
     * Assigned once below; using the nested classes there initialises them first, so their empty
     * instances are ready before the definition is made.
     */
    private static final BuildStmtProductRequireBuildDirectiveOptDef INSTANCE;
    static {
        // Nothing is added to either builder, so building them yields maps with no entries.
        final OptFlagsMap.Builder optFlagsMap = OptFlagsMap.Builder.newInstance();
        final OptLongMap.Builder optLongMap = OptLongMap.Builder.newInstance();
        // Short options would be empty as well, so the shared empty instance is used without a
        // builder.
        final OptShortMap optShortMap = OptShortMap.getEmptyInstance();

        // OPTION_ARG is the argument-only constant, the option that parse in the directive class
        // switches on.
        final PbOptional<BuildStmtProductRequireBuildDirectiveOpt> optArgumentOnly = PbOptional.of(BuildStmtProductRequireBuildDirectiveOpt.OPTION_ARG);
        final boolean reorder = true;

        // The only construction site: builds the maps and passes them with the argument-only
        // constant and reorder setting to the private constructor.
        INSTANCE = new BuildStmtProductRequireBuildDirectiveOptDef(optFlagsMap.build(), optLongMap.build(), optShortMap, optArgumentOnly, reorder);
    }

    /**
     * Private, leaving getInstance as the single entry point.
     */
    private BuildStmtProductRequireBuildDirectiveOptDef(
            final OptFlagsMap optFlagsMap,
            final OptLongMap optLongMap,
            final OptShortMap optShortMap,
            final PbOptional<BuildStmtProductRequireBuildDirectiveOpt> optArgumentOnly,
            final boolean reorder)
    {
        super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
    }

    /**
     * Maps option constants to flag sets in enum-keyed form; creation goes through copyOf, the
     * empty singleton or the copy hook because the constructor is private.
     */
    public static final class
    OptFlagsMap
            extends PbOptFlagsMap<BuildStmtProductRequireBuildDirectiveOpt,
            OptFlagsMap.Builder,
            OptFlagsMap>
    {
        public static OptFlagsMap getEmptyInstance()
        {
            return EMPTY_INSTANCE;
        }
        /**
         * Assigned in the static block below; copyOf and getEmptyInstance hand out this same
         * object for any empty map.
         */
        private static final OptFlagsMap EMPTY_INSTANCE;

        /**
         * Null is rejected and an empty map gives the shared empty instance. Any other map is
         * copied into a Guava immutable enum map, which orders keys by ordinal and throws on null
         * keys or values, so later edits to the argument do not show in the result.
         */
        public static OptFlagsMap copyOf(final Map<BuildStmtProductRequireBuildDirectiveOpt, PbFlagSet<PbOptFlag>> map)
        {
            PbArguments.checkNotNull(map, "map");

            if (map.isEmpty()) {
                return getEmptyInstance();
            }

            return new OptFlagsMap(Maps.immutableEnumMap(map));
        }

        static {
            // Built from an empty ImmutableMap directly, because copyOf would return this
            // still-null field.
            EMPTY_INSTANCE = new OptFlagsMap(ImmutableMap.<BuildStmtProductRequireBuildDirectiveOpt, PbFlagSet<PbOptFlag>>of());
        }

        /**
         * Receives an already immutable map and passes it straight to the base.
         */
        private OptFlagsMap(final ImmutableMap<BuildStmtProductRequireBuildDirectiveOpt, PbFlagSet<PbOptFlag>> map)
        {
            super(map);
        }

        /**
         * Wraps an already immutable map without copyOf, so an empty map here becomes a new object
         * rather than the shared empty instance.
         */
        @Override
        protected OptFlagsMap copyOfImpl(final ImmutableMap<BuildStmtProductRequireBuildDirectiveOpt, PbFlagSet<PbOptFlag>> map)
        {
            return new OptFlagsMap(map);
        }

        /**
         * Seeds a builder of this concrete type with the map, so copying to a builder keeps the
         * specific generic types.
         */
        @Override
        protected Builder copyToBuilderImpl(final ImmutableMap<BuildStmtProductRequireBuildDirectiveOpt, PbFlagSet<PbOptFlag>> map)
        {
            return new Builder(map);
        }

        /**
         * Builder backed by an EnumMap, as copyOfImpl shows; each constructor passes the enum
         * class because an EnumMap needs its key type.
         */
        public static final class Builder
                extends PbOptFlagsMap.Builder<BuildStmtProductRequireBuildDirectiveOpt,
                OptFlagsMap,
                Builder>
        {
            public static Builder newInstance()
            {
                return new Builder();
            }

            /**
             * All constructors are private, so these factories are the only public way in; this
             * one copies a plain map's entries.
             */
            public static Builder copyOf(final Map<BuildStmtProductRequireBuildDirectiveOpt, PbFlagSet<PbOptFlag>> map)
            {
                return new Builder(map);
            }

            public static Builder copyOf(final OptFlagsMap source)
            {
                return new Builder(source);
            }

            private Builder()
            {
                super(BuildStmtProductRequireBuildDirectiveOpt.class);
            }

            private Builder(final OptFlagsMap source)
            {
                super(source, BuildStmtProductRequireBuildDirectiveOpt.class);
            }

            private Builder(final Map<BuildStmtProductRequireBuildDirectiveOpt, PbFlagSet<PbOptFlag>> map)
            {
                super(map, BuildStmtProductRequireBuildDirectiveOpt.class);
            }

            /**
             * Sends the builder's EnumMap through OptFlagsMap.copyOf, so an empty EnumMap yields
             * the shared empty instance.
             */
            @Override
            protected OptFlagsMap copyOfImpl(final EnumMap<BuildStmtProductRequireBuildDirectiveOpt, PbFlagSet<PbOptFlag>> map)
            {
                return OptFlagsMap.copyOf(map);
            }
        }
    }

    /**
     * Maps long option names, as non-empty strings, to option constants in sorted order, under the
     * same empty-singleton and private-constructor rules as the flags map.
     */
    public static final class
    OptLongMap
            extends PbOptLongMap<BuildStmtProductRequireBuildDirectiveOpt,
            OptLongMap.Builder,
            OptLongMap>
    {
        public static OptLongMap getEmptyInstance()
        {
            return EMPTY_INSTANCE;
        }
        private static final OptLongMap EMPTY_INSTANCE;

        /**
         * Null is rejected and empty input returns the singleton; otherwise
         * ImmutableSortedMap.copyOfSorted copies the entries and keeps the source comparator and
         * order.
         */
        public static OptLongMap copyOf(final SortedMap<PbNotEmptyString, BuildStmtProductRequireBuildDirectiveOpt> map)
        {
            PbArguments.checkNotNull(map, "map");

            if (map.isEmpty()) {
                return getEmptyInstance();
            }

            return new OptLongMap(ImmutableSortedMap.copyOfSorted(map));
        }

        static {
            // Made directly from an empty sorted map, since copyOf would return this field before
            // it is assigned.
            EMPTY_INSTANCE = new OptLongMap(ImmutableSortedMap.<PbNotEmptyString, BuildStmtProductRequireBuildDirectiveOpt>of());
        }

        private OptLongMap(final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductRequireBuildDirectiveOpt> map)
        {
            super(map);
        }

        /**
         * Wraps an already immutable sorted map, skipping copyOf and its empty-singleton shortcut.
         */
        @Override
        protected OptLongMap copyOfImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductRequireBuildDirectiveOpt> map)
        {
            return new OptLongMap(map);
        }

        /**
         * Returns a concrete Builder seeded with the map, so the base's copy-to-builder path keeps
         * this class's types.
         */
        @Override
        protected Builder copyToBuilderImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductRequireBuildDirectiveOpt> map)
        {
            return new Builder(map);
        }

        /**
         * TreeMap-backed builder; it passes no class to the base, because a TreeMap needs none.
         */
        public static final class Builder
                extends PbOptLongMap.Builder<BuildStmtProductRequireBuildDirectiveOpt,
                OptLongMap,
                Builder>
        {
            public static Builder newInstance()
            {
                return new Builder();
            }

            public static Builder copyOf(final SortedMap<PbNotEmptyString, BuildStmtProductRequireBuildDirectiveOpt> map)
            {
                return new Builder(map);
            }

            public static Builder copyOf(final OptLongMap source)
            {
                return new Builder(source);
            }

            private Builder()
            {
                super();
            }

            private Builder(final OptLongMap source)
            {
                super(source);
            }

            private Builder(final SortedMap<PbNotEmptyString, BuildStmtProductRequireBuildDirectiveOpt> map)
            {
                super(map);
            }

            /**
             * A TreeMap is a SortedMap, so OptLongMap.copyOf keeps its comparator; an empty one
             * maps to the shared empty instance.
             */
            @Override
            protected OptLongMap copyOfImpl(final TreeMap<PbNotEmptyString, BuildStmtProductRequireBuildDirectiveOpt> map)
            {
                return OptLongMap.copyOf(map);
            }
        }
    }

    /**
     * Maps single-character short options to option constants in sorted key order, with the same
     * copy and empty-singleton rules as OptLongMap.
     */
    public static final class
    OptShortMap
            extends PbOptShortMap<BuildStmtProductRequireBuildDirectiveOpt,
            OptShortMap.Builder,
            OptShortMap>
    {
        public static OptShortMap getEmptyInstance()
        {
            return EMPTY_INSTANCE;
        }
        private static final OptShortMap EMPTY_INSTANCE;

        /**
         * Null is rejected, empty input returns the singleton, and any other map is copied with
         * its comparator through copyOfSorted.
         */
        public static OptShortMap copyOf(final SortedMap<Character, BuildStmtProductRequireBuildDirectiveOpt> map)
        {
            PbArguments.checkNotNull(map, "map");

            if (map.isEmpty()) {
                return getEmptyInstance();
            }

            return new OptShortMap(ImmutableSortedMap.copyOfSorted(map));
        }

        static {
            // Created without copyOf, which would return this field while it is still null.
            EMPTY_INSTANCE = new OptShortMap(ImmutableSortedMap.<Character, BuildStmtProductRequireBuildDirectiveOpt>of());
        }

        private OptShortMap(final ImmutableSortedMap<Character, BuildStmtProductRequireBuildDirectiveOpt> map)
        {
            super(map);
        }

        /**
         * Wraps an already sorted immutable map directly, so an empty map here is not replaced by
         * the singleton.
         */
        @Override
        protected OptShortMap copyOfImpl(final ImmutableSortedMap<Character, BuildStmtProductRequireBuildDirectiveOpt> map)
        {
            return new OptShortMap(map);
        }

        /**
         * Gives the base a Builder of this concrete type seeded with the map's entries.
         */
        @Override
        protected Builder copyToBuilderImpl(final ImmutableSortedMap<Character, BuildStmtProductRequireBuildDirectiveOpt> map)
        {
            return new Builder(map);
        }

        /**
         * Builder over a TreeMap for short options; unlike the EnumMap-based flags builder it
         * needs no class argument.
         */
        public static final class Builder
                extends PbOptShortMap.Builder<BuildStmtProductRequireBuildDirectiveOpt,
                OptShortMap,
                Builder>
        {
            public static Builder newInstance()
            {
                return new Builder();
            }

            public static Builder copyOf(final SortedMap<Character, BuildStmtProductRequireBuildDirectiveOpt> map)
            {
                return new Builder(map);
            }

            public static Builder copyOf(final OptShortMap source)
            {
                return new Builder(source);
            }

            private Builder()
            {
                super();
            }

            private Builder(final OptShortMap source)
            {
                super(source);
            }

            private Builder(final SortedMap<Character, BuildStmtProductRequireBuildDirectiveOpt> map)
            {
                super(map);
            }

            /**
             * Passes the builder's TreeMap to OptShortMap.copyOf, so an empty map yields the
             * shared empty instance.
             */
            @Override
            protected OptShortMap copyOfImpl(final TreeMap<Character, BuildStmtProductRequireBuildDirectiveOpt> map)
            {
                return OptShortMap.copyOf(map);
            }
        }
    }
}
