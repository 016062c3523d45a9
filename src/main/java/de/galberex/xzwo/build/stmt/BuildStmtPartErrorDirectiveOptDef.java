/*
 * Builds the single shared option definition for the part error directive, along with the three
 * immutable lookup tables it is made from. The tables are per-option flag sets keyed by enum
 * value, long option names keyed by PbNotEmptyString, and short option characters keyed by
 * Character. The static block builds all three with no entries and hands them to the PbOptDef
 * superclass, with OPTION_ARG as the argument-only option. Each table type has a nested Builder,
 * which collects into an EnumMap or TreeMap and finishes through the table's copyOf. copyOf
 * null-checks the map, returns the shared empty instance for an empty map and otherwise makes an
 * immutable copy.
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

/**
 * <p>
 * Option definition of the part error directive; accepts plain arguments only.
 * </p>
 */
public final class BuildStmtPartErrorDirectiveOptDef
        extends PbOptDef<BuildStmtPartErrorDirectiveOpt, BuildStmtPartErrorDirectiveOptDef.OptFlagsMap, BuildStmtPartErrorDirectiveOptDef.OptLongMap, BuildStmtPartErrorDirectiveOptDef.OptShortMap> {

    /** Singleton */
    private static final BuildStmtPartErrorDirectiveOptDef INSTANCE;

    static {
        // Neither builder gets an entry before build is called, so the flag and long-name tables
        // come out empty, like the short table taken directly as the empty singleton.
        final OptFlagsMap.Builder optFlagsMap = OptFlagsMap.Builder.newInstance();
        final OptLongMap.Builder optLongMap = OptLongMap.Builder.newInstance();
        final OptShortMap optShortMap = OptShortMap.getEmptyInstance();
        // OPTION_ARG is the value handed over as the argument-only option; the matching parse code
        // in the part name directive reads getArg when OPTION_ARG comes out of the sequence.
        final PbOptional<BuildStmtPartErrorDirectiveOpt> optArgumentOnly = PbOptional.of(BuildStmtPartErrorDirectiveOpt.OPTION_ARG);
        final boolean reorder = true;

        // Runs once at class initialization, so INSTANCE is set before getInstance can return it,
        // and every caller shares this one definition.
        INSTANCE = new BuildStmtPartErrorDirectiveOptDef(optFlagsMap.build(), optLongMap.build(), optShortMap, optArgumentOnly, reorder);
    }

    public static BuildStmtPartErrorDirectiveOptDef getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the static block is the only place a definition of this type is built.
     */
    private BuildStmtPartErrorDirectiveOptDef(final OptFlagsMap optFlagsMap, final OptLongMap optLongMap, final OptShortMap optShortMap,
            final PbOptional<BuildStmtPartErrorDirectiveOpt> optArgumentOnly, final boolean reorder) {
        super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
    }

    /**
     * Immutable table from option to its flag set; because the keys are enum values, a copy
     * iterates in the enum's declaration order.
     */
    public static final class OptFlagsMap
            extends PbOptFlagsMap<BuildStmtPartErrorDirectiveOpt, OptFlagsMap.Builder, OptFlagsMap> {

        /** Singleton */
        private static final OptFlagsMap EMPTY_INSTANCE = new OptFlagsMap(ImmutableMap.of());

        public static OptFlagsMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        /**
         * A null map fails through PbArguments before anything else happens. Maps.immutableEnumMap
         * copies the entries, so later changes to the caller's map do not reach the table, and it
         * rejects null keys or values.
         */
        public static OptFlagsMap copyOf(final Map<BuildStmtPartErrorDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
            PbArguments.checkNotNull(map, "map");
            if (map.isEmpty()) {
                return getEmptyInstance();
            }

            return new OptFlagsMap(Maps.immutableEnumMap(map));
        }

        /**
         * Private: instances come only from EMPTY_INSTANCE, copyOf and the copyOfImpl hook.
         */
        private OptFlagsMap(final ImmutableMap<BuildStmtPartErrorDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
            super(map);
        }

        /**
         * Hook called with a map that is already immutable, so it wraps the map as given; unlike
         * copyOf, an empty argument here gives a new instance, not EMPTY_INSTANCE.
         */
        @Override
        protected OptFlagsMap copyOfImpl(final ImmutableMap<BuildStmtPartErrorDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
            return new OptFlagsMap(map);
        }

        /**
         * Hook that seeds a new Builder with this table's entries, so a finished table can be
         * turned back into an editable one.
         */
        @Override
        protected OptFlagsMap.Builder copyToBuilderImpl(final ImmutableMap<BuildStmtPartErrorDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
            return new OptFlagsMap.Builder(map);
        }

        public static final class Builder
                extends PbOptFlagsMap.Builder<BuildStmtPartErrorDirectiveOpt, OptFlagsMap, OptFlagsMap.Builder> {

            public static Builder newInstance() {
                return new Builder();
            }

            public static Builder copyOf(final Map<BuildStmtPartErrorDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
                return new Builder(map);
            }

            public static Builder copyOf(final OptFlagsMap source) {
                return new Builder(source);
            }

            /**
             * Supplies the key enum class, which an EnumMap needs at construction; copyOfImpl
             * below receives an EnumMap.
             */
            private Builder() {
                super(BuildStmtPartErrorDirectiveOpt.class);
            }

            private Builder(final OptFlagsMap source) {
                super(source, BuildStmtPartErrorDirectiveOpt.class);
            }

            private Builder(final Map<BuildStmtPartErrorDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
                super(map, BuildStmtPartErrorDirectiveOpt.class);
            }

            /**
             * Finishing step: the collected EnumMap goes through OptFlagsMap.copyOf, so an empty
             * builder yields the shared empty table and a filled one yields an immutable copy
             * detached from the builder.
             */
            @Override
            protected OptFlagsMap copyOfImpl(final EnumMap<BuildStmtPartErrorDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
                return OptFlagsMap.copyOf(map);
            }
        }

    }

    /**
     * Immutable table from long option name to option, held as an ImmutableSortedMap, so lookup
     * and iteration follow the key ordering.
     */
    public static final class OptLongMap
            extends PbOptLongMap<BuildStmtPartErrorDirectiveOpt, OptLongMap.Builder, OptLongMap> {

        /** Singleton */
        private static final OptLongMap EMPTY_INSTANCE = new OptLongMap(ImmutableSortedMap.of());

        public static OptLongMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        public static OptLongMap copyOf(final SortedMap<PbNotEmptyString, BuildStmtPartErrorDirectiveOpt> map) {
            PbArguments.checkNotNull(map, "map");
            if (map.isEmpty()) {
                return getEmptyInstance();
            }

            // copyOfSorted keeps the source map's own comparator and order instead of re-sorting
            // by natural order; a TreeMap built with a custom comparator keeps that order in the
            // copy.
            return new OptLongMap(ImmutableSortedMap.copyOfSorted(map));
        }

        private OptLongMap(final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartErrorDirectiveOpt> map) {
            super(map);
        }

        /**
         * Wraps the given immutable sorted map directly, skipping the empty-singleton check that
         * copyOf does.
         */
        @Override
        protected OptLongMap copyOfImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartErrorDirectiveOpt> map) {
            return new OptLongMap(map);
        }

        @Override
        protected OptLongMap.Builder copyToBuilderImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartErrorDirectiveOpt> map) {
            return new OptLongMap.Builder(map);
        }

        public static final class Builder
                extends PbOptLongMap.Builder<BuildStmtPartErrorDirectiveOpt, OptLongMap, OptLongMap.Builder> {

            public static Builder newInstance() {
                return new Builder();
            }

            public static Builder copyOf(final SortedMap<PbNotEmptyString, BuildStmtPartErrorDirectiveOpt> map) {
                return new Builder(map);
            }

            public static Builder copyOf(final OptLongMap source) {
                return new Builder(source);
            }

            /**
             * No class token is passed here, unlike the flag builder; this builder finishes with a
             * TreeMap, as copyOfImpl shows.
             */
            private Builder() {
                super();
            }

            private Builder(final OptLongMap source) {
                super(source);
            }

            private Builder(final SortedMap<PbNotEmptyString, BuildStmtPartErrorDirectiveOpt> map) {
                super(map);
            }

            /**
             * Routes the builder's TreeMap through OptLongMap.copyOf, so an empty result becomes
             * the shared empty instance.
             */
            @Override
            protected OptLongMap copyOfImpl(final TreeMap<PbNotEmptyString, BuildStmtPartErrorDirectiveOpt> map) {
                return OptLongMap.copyOf(map);
            }

        }

    }

    /**
     * Same layout as OptLongMap, but each short option is keyed by a single Character.
     */
    public static final class OptShortMap
            extends PbOptShortMap<BuildStmtPartErrorDirectiveOpt, OptShortMap.Builder, OptShortMap> {

        /** Singleton */
        private static final OptShortMap EMPTY_INSTANCE = new OptShortMap(ImmutableSortedMap.of());

        public static OptShortMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        public static OptShortMap copyOf(final SortedMap<Character, BuildStmtPartErrorDirectiveOpt> map) {
            PbArguments.checkNotNull(map, "map");
            if (map.isEmpty()) {
                return getEmptyInstance();
            }

            // The copy keeps the comparator of the given sorted map, so character order is
            // whatever that map used.
            return new OptShortMap(ImmutableSortedMap.copyOfSorted(map));
        }

        private OptShortMap(final ImmutableSortedMap<Character, BuildStmtPartErrorDirectiveOpt> map) {
            super(map);
        }

        @Override
        protected OptShortMap copyOfImpl(final ImmutableSortedMap<Character, BuildStmtPartErrorDirectiveOpt> map) {
            return new OptShortMap(map);
        }

        @Override
        protected OptShortMap.Builder copyToBuilderImpl(final ImmutableSortedMap<Character, BuildStmtPartErrorDirectiveOpt> map) {
            return new OptShortMap.Builder(map);
        }

        public static final class Builder
                extends PbOptShortMap.Builder<BuildStmtPartErrorDirectiveOpt, OptShortMap, OptShortMap.Builder> {

            public static Builder newInstance() {
                return new Builder();
            }

            public static Builder copyOf(final SortedMap<Character, BuildStmtPartErrorDirectiveOpt> map) {
                return new Builder(map);
            }

            public static Builder copyOf(final OptShortMap source) {
                return new Builder(source);
            }

            private Builder() {
                super();
            }

            private Builder(final OptShortMap source) {
                super(source);
            }

            private Builder(final SortedMap<Character, BuildStmtPartErrorDirectiveOpt> map) {
                super(map);
            }

            /**
             * Finishing step: an empty TreeMap yields EMPTY_INSTANCE, the same object the static
             * block uses for the directive's short table.
             */
            @Override
            protected OptShortMap copyOfImpl(final TreeMap<Character, BuildStmtPartErrorDirectiveOpt> map) {
                return OptShortMap.copyOf(map);
            }

        }

    }

}
