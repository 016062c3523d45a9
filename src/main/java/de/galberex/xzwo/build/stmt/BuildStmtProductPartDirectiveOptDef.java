/*
 * Builds, once at class load, the option definition for the product part directive and shares it
 * through getInstance. The definition has no flags, no long names and no short names, uses
 * OPTION_ARG as the argument-only constant, and turns reordering on. The three nested map types
 * each have their own builder. They bind the generic PbOptFlagsMap, PbOptLongMap and PbOptShortMap
 * bases to BuildStmtProductPartDirectiveOpt. Each keeps one empty singleton, which its copyOf
 * returns for empty input, so empty maps are one shared object.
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

public final class BuildStmtProductPartDirectiveOptDef
        extends
        PbOptDef<BuildStmtProductPartDirectiveOpt,
                BuildStmtProductPartDirectiveOptDef.OptFlagsMap,
                BuildStmtProductPartDirectiveOptDef.OptLongMap,
                BuildStmtProductPartDirectiveOptDef.OptShortMap>
{
    /**
     * Returns the object made in the static block, so every caller gets the same definition and no
     * setup runs per call.
     */
    public static BuildStmtProductPartDirectiveOptDef getInstance()
    {
        return INSTANCE;
    }

    /**
     * Assigned exactly once below; the nested map classes initialise on first use inside that
     * block, so their empty singletons exist before the definition is constructed.
     */
    private static final BuildStmtProductPartDirectiveOptDef INSTANCE;
    static {
        // Both builders stay empty because nothing is added before build, so the finished flag and
        // long-name maps hold no entries.
        final OptFlagsMap.Builder optFlagsMap = OptFlagsMap.Builder.newInstance();
        final OptLongMap.Builder optLongMap = OptLongMap.Builder.newInstance();
        // The short map needs no builder: it would have no entries either, so the shared empty
        // instance is used directly.
        final OptShortMap optShortMap = OptShortMap.getEmptyInstance();

        // OPTION_ARG is named as the argument-only constant, the one enum value this definition
        // ties to plain arguments.
        final PbOptional<BuildStmtProductPartDirectiveOpt> optArgumentOnly = PbOptional.of(BuildStmtProductPartDirectiveOpt.OPTION_ARG);
        final boolean reorder = true;

        // This is the only place an instance is created; the maps are built here and handed over
        // with the argument-only constant and the reorder setting.
        INSTANCE = new BuildStmtProductPartDirectiveOptDef(optFlagsMap.build(), optLongMap.build(), optShortMap, optArgumentOnly, reorder);
    }

    /**
     * Private so that getInstance stays the only way to obtain a definition.
     */
    private BuildStmtProductPartDirectiveOptDef(
            final OptFlagsMap optFlagsMap,
            final OptLongMap optLongMap,
            final OptShortMap optShortMap,
            final PbOptional<BuildStmtProductPartDirectiveOpt> optArgumentOnly,
            final boolean reorder)
    {
        super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
    }

    /**
     * Maps each option constant to its flag set. Instances come only from copyOf, the empty
     * singleton or the copy hook, since the constructor is private.
     */
    public static final class
    OptFlagsMap
            extends PbOptFlagsMap<BuildStmtProductPartDirectiveOpt,
            OptFlagsMap.Builder,
            OptFlagsMap>
    {
        public static OptFlagsMap getEmptyInstance()
        {
            return EMPTY_INSTANCE;
        }
        /**
         * Set in the static block below and returned by getEmptyInstance and by copyOf for any
         * empty input.
         */
        private static final OptFlagsMap EMPTY_INSTANCE;

        /**
         * Rejects null and returns the shared empty instance for an empty map. Otherwise it copies
         * the entries into a Guava immutable enum map, which orders keys by ordinal and throws on
         * null keys or values, so later changes to the argument do not reach the result.
         */
        public static OptFlagsMap copyOf(final Map<BuildStmtProductPartDirectiveOpt, PbFlagSet<PbOptFlag>> map)
        {
            PbArguments.checkNotNull(map, "map");

            if (map.isEmpty()) {
                return getEmptyInstance();
            }

            return new OptFlagsMap(Maps.immutableEnumMap(map));
        }

        static {
            // Built from a plain empty ImmutableMap rather than through copyOf, because copyOf
            // would return this very field while it is still null.
            EMPTY_INSTANCE = new OptFlagsMap(ImmutableMap.<BuildStmtProductPartDirectiveOpt, PbFlagSet<PbOptFlag>>of());
        }

        /**
         * Takes an already immutable map and hands it to the base as is; callers are copyOf, the
         * empty singleton and copyOfImpl.
         */
        private OptFlagsMap(final ImmutableMap<BuildStmtProductPartDirectiveOpt, PbFlagSet<PbOptFlag>> map)
        {
            super(map);
        }

        /**
         * Wraps an already immutable map without going through copyOf, so an empty map passed here
         * gives a new object, not the shared empty instance.
         */
        @Override
        protected OptFlagsMap copyOfImpl(final ImmutableMap<BuildStmtProductPartDirectiveOpt, PbFlagSet<PbOptFlag>> map)
        {
            return new OptFlagsMap(map);
        }

        /**
         * Seeds a Builder of this concrete type with the map's entries, so copying to a builder
         * keeps the specific generic types instead of the base ones.
         */
        @Override
        protected Builder copyToBuilderImpl(final ImmutableMap<BuildStmtProductPartDirectiveOpt, PbFlagSet<PbOptFlag>> map)
        {
            return new Builder(map);
        }

        /**
         * Mutable counterpart backed by an EnumMap, as copyOfImpl's parameter shows; every
         * constructor passes the enum class because an EnumMap needs its key type.
         */
        public static final class Builder
                extends PbOptFlagsMap.Builder<BuildStmtProductPartDirectiveOpt,
                OptFlagsMap,
                Builder>
        {
            public static Builder newInstance()
            {
                return new Builder();
            }

            /**
             * The static factories are the only public way to get a builder, since all
             * constructors are private; this one starts from a plain map's entries.
             */
            public static Builder copyOf(final Map<BuildStmtProductPartDirectiveOpt, PbFlagSet<PbOptFlag>> map)
            {
                return new Builder(map);
            }

            public static Builder copyOf(final OptFlagsMap source)
            {
                return new Builder(source);
            }

            private Builder()
            {
                super(BuildStmtProductPartDirectiveOpt.class);
            }

            private Builder(final OptFlagsMap source)
            {
                super(source, BuildStmtProductPartDirectiveOpt.class);
            }

            private Builder(final Map<BuildStmtProductPartDirectiveOpt, PbFlagSet<PbOptFlag>> map)
            {
                super(map, BuildStmtProductPartDirectiveOpt.class);
            }

            /**
             * Routes the builder's EnumMap through OptFlagsMap.copyOf, so an empty EnumMap yields
             * the shared empty instance and a filled one is copied into an immutable enum map.
             */
            @Override
            protected OptFlagsMap copyOfImpl(final EnumMap<BuildStmtProductPartDirectiveOpt, PbFlagSet<PbOptFlag>> map)
            {
                return OptFlagsMap.copyOf(map);
            }
        }
    }

    /**
     * Maps long option names, held as non-empty strings, to option constants in sorted key order,
     * with the same empty-singleton and private-constructor rules as OptFlagsMap.
     */
    public static final class
    OptLongMap
            extends PbOptLongMap<BuildStmtProductPartDirectiveOpt,
            OptLongMap.Builder,
            OptLongMap>
    {
        public static OptLongMap getEmptyInstance()
        {
            return EMPTY_INSTANCE;
        }
        private static final OptLongMap EMPTY_INSTANCE;

        /**
         * Rejects null and returns the empty singleton for an empty map. Otherwise it copies with
         * ImmutableSortedMap.copyOfSorted, which keeps the source map's comparator and key order.
         */
        public static OptLongMap copyOf(final SortedMap<PbNotEmptyString, BuildStmtProductPartDirectiveOpt> map)
        {
            PbArguments.checkNotNull(map, "map");

            if (map.isEmpty()) {
                return getEmptyInstance();
            }

            return new OptLongMap(ImmutableSortedMap.copyOfSorted(map));
        }

        static {
            // Built directly from an empty sorted map, because copyOf would hand back this field
            // while it is still unset.
            EMPTY_INSTANCE = new OptLongMap(ImmutableSortedMap.<PbNotEmptyString, BuildStmtProductPartDirectiveOpt>of());
        }

        private OptLongMap(final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductPartDirectiveOpt> map)
        {
            super(map);
        }

        /**
         * Wraps an already sorted immutable map without copyOf, so an empty argument does not
         * collapse to the shared empty instance.
         */
        @Override
        protected OptLongMap copyOfImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductPartDirectiveOpt> map)
        {
            return new OptLongMap(map);
        }

        /**
         * Returns a builder of this concrete type seeded with the map, keeping the specific types
         * when the base copies to a builder.
         */
        @Override
        protected Builder copyToBuilderImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductPartDirectiveOpt> map)
        {
            return new Builder(map);
        }

        /**
         * Builder over a TreeMap; unlike the flags builder it passes no class, since a TreeMap
         * needs none.
         */
        public static final class Builder
                extends PbOptLongMap.Builder<BuildStmtProductPartDirectiveOpt,
                OptLongMap,
                Builder>
        {
            public static Builder newInstance()
            {
                return new Builder();
            }

            public static Builder copyOf(final SortedMap<PbNotEmptyString, BuildStmtProductPartDirectiveOpt> map)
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

            private Builder(final SortedMap<PbNotEmptyString, BuildStmtProductPartDirectiveOpt> map)
            {
                super(map);
            }

            /**
             * The builder's TreeMap is a SortedMap, so OptLongMap.copyOf keeps its comparator, and
             * an empty one gives the shared empty instance.
             */
            @Override
            protected OptLongMap copyOfImpl(final TreeMap<PbNotEmptyString, BuildStmtProductPartDirectiveOpt> map)
            {
                return OptLongMap.copyOf(map);
            }
        }
    }

    /**
     * Maps single-character short options to option constants in sorted order, following the same
     * copy and empty-singleton rules as OptLongMap.
     */
    public static final class
    OptShortMap
            extends PbOptShortMap<BuildStmtProductPartDirectiveOpt,
            OptShortMap.Builder,
            OptShortMap>
    {
        public static OptShortMap getEmptyInstance()
        {
            return EMPTY_INSTANCE;
        }
        private static final OptShortMap EMPTY_INSTANCE;

        /**
         * Rejects null and returns the empty singleton for empty input; any other map is copied
         * with its comparator through copyOfSorted.
         */
        public static OptShortMap copyOf(final SortedMap<Character, BuildStmtProductPartDirectiveOpt> map)
        {
            PbArguments.checkNotNull(map, "map");

            if (map.isEmpty()) {
                return getEmptyInstance();
            }

            return new OptShortMap(ImmutableSortedMap.copyOfSorted(map));
        }

        static {
            // Created without copyOf, since copyOf on an empty map would return this field before
            // it is assigned.
            EMPTY_INSTANCE = new OptShortMap(ImmutableSortedMap.<Character, BuildStmtProductPartDirectiveOpt>of());
        }

        private OptShortMap(final ImmutableSortedMap<Character, BuildStmtProductPartDirectiveOpt> map)
        {
            super(map);
        }

        /**
         * Wraps an already immutable sorted map directly, bypassing the empty-singleton check in
         * copyOf.
         */
        @Override
        protected OptShortMap copyOfImpl(final ImmutableSortedMap<Character, BuildStmtProductPartDirectiveOpt> map)
        {
            return new OptShortMap(map);
        }

        @Override
        protected Builder copyToBuilderImpl(final ImmutableSortedMap<Character, BuildStmtProductPartDirectiveOpt> map)
        {
            return new Builder(map);
        }

        /**
         * TreeMap-backed builder for short options; no class argument is needed, unlike the
         * EnumMap-based flags builder.
         */
        public static final class Builder
                extends PbOptShortMap.Builder<BuildStmtProductPartDirectiveOpt,
                OptShortMap,
                Builder>
        {
            public static Builder newInstance()
            {
                return new Builder();
            }

            public static Builder copyOf(final SortedMap<Character, BuildStmtProductPartDirectiveOpt> map)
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

            private Builder(final SortedMap<Character, BuildStmtProductPartDirectiveOpt> map)
            {
                super(map);
            }

            /**
             * Passes the TreeMap through OptShortMap.copyOf, so an empty builder result is the
             * shared empty instance.
             */
            @Override
            protected OptShortMap copyOfImpl(final TreeMap<Character, BuildStmtProductPartDirectiveOpt> map)
            {
                return OptShortMap.copyOf(map);
            }
        }
    }
}
