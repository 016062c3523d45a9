/*
 * Builds the single shared option definition for the part name directive, along with the three
 * immutable lookup tables that make it up. The tables are flag sets per enum option, long option
 * names ordered as PbNotEmptyString, and short option characters ordered as Character. The static
 * block leaves all three empty and passes OPTION_ARG as the argument-only option, so the sequence
 * built on this definition yields OPTION_ARG for plain arguments, which is what
 * BuildStmtPartNameDirective.parse expects. Every table type has a nested Builder that finishes
 * through the table's copyOf. copyOf rejects null, maps empty input to a shared empty instance and
 * copies anything else immutably.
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
 * Example: {@code part source}
 * </p>
 */
public final class BuildStmtPartNameDirectiveOptDef
        extends PbOptDef<BuildStmtPartNameDirectiveOpt, BuildStmtPartNameDirectiveOptDef.OptFlagsMap, BuildStmtPartNameDirectiveOptDef.OptLongMap, BuildStmtPartNameDirectiveOptDef.OptShortMap> {

    /** Singleton */
    private static final BuildStmtPartNameDirectiveOptDef INSTANCE;

    static {
        // No entries are added before build, so the flag and long-name tables are empty, the same
        // as the empty short table taken directly below.
        final OptFlagsMap.Builder optFlagsMap = OptFlagsMap.Builder.newInstance();
        final OptLongMap.Builder optLongMap = OptLongMap.Builder.newInstance();
        final OptShortMap optShortMap = OptShortMap.getEmptyInstance();
        // OPTION_ARG is handed to the superclass as the argument-only option; parse reacts to
        // OPTION_ARG by reading getArg.
        final PbOptional<BuildStmtPartNameDirectiveOpt> optArgumentOnly = PbOptional.of(BuildStmtPartNameDirectiveOpt.OPTION_ARG);
        final boolean reorder = true;

        // Runs once during class initialization, so getInstance always returns this one fully
        // built definition to every sequence.
        INSTANCE = new BuildStmtPartNameDirectiveOptDef(optFlagsMap.build(), optLongMap.build(), optShortMap, optArgumentOnly, reorder);
    }

    public static BuildStmtPartNameDirectiveOptDef getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so no definition other than INSTANCE can exist.
     */
    private BuildStmtPartNameDirectiveOptDef(final OptFlagsMap optFlagsMap, final OptLongMap optLongMap,
            final OptShortMap optShortMap, final PbOptional<BuildStmtPartNameDirectiveOpt> optArgumentOnly, final boolean reorder) {
        super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
    }

    /**
     * Immutable table from option to its flag set, with enum keys that iterate in declaration
     * order once copied.
     */
    public static final class OptFlagsMap
            extends PbOptFlagsMap<BuildStmtPartNameDirectiveOpt, OptFlagsMap.Builder, OptFlagsMap> {

        /** Singleton */
        private static final OptFlagsMap EMPTY_INSTANCE = new OptFlagsMap(ImmutableMap.of());

        public static OptFlagsMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        /**
         * A null map fails in PbArguments. A non-empty map is copied by Maps.immutableEnumMap,
         * which detaches the table from the caller's map and refuses null keys or values.
         */
        public static OptFlagsMap copyOf(final Map<BuildStmtPartNameDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
            PbArguments.checkNotNull(map, "map");
            if (map.isEmpty()) {
                return getEmptyInstance();
            }

            return new OptFlagsMap(Maps.immutableEnumMap(map));
        }

        /**
         * Private: tables come only from EMPTY_INSTANCE, copyOf or the copyOfImpl hook.
         */
        private OptFlagsMap(final ImmutableMap<BuildStmtPartNameDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
            super(map);
        }

        /**
         * Gets an already immutable map and wraps it as is; an empty argument here produces a new
         * instance rather than EMPTY_INSTANCE.
         */
        @Override
        protected OptFlagsMap copyOfImpl(final ImmutableMap<BuildStmtPartNameDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
            return new OptFlagsMap(map);
        }

        /**
         * Seeds a fresh Builder with this table's entries, so the superclass can hand out an
         * editable copy of a finished table.
         */
        @Override
        protected OptFlagsMap.Builder copyToBuilderImpl(final ImmutableMap<BuildStmtPartNameDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
            return new OptFlagsMap.Builder(map);
        }

        public static final class Builder
                extends PbOptFlagsMap.Builder<BuildStmtPartNameDirectiveOpt, OptFlagsMap, OptFlagsMap.Builder> {

            public static Builder newInstance() {
                return new Builder();
            }

            public static Builder copyOf(final Map<BuildStmtPartNameDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
                return new Builder(map);
            }

            public static Builder copyOf(final OptFlagsMap source) {
                return new Builder(source);
            }

            /**
             * Passes the enum class on because an EnumMap needs its key class when created, and
             * the finished map arrives in copyOfImpl as an EnumMap.
             */
            private Builder() {
                super(BuildStmtPartNameDirectiveOpt.class);
            }

            private Builder(final OptFlagsMap source) {
                super(source, BuildStmtPartNameDirectiveOpt.class);
            }

            private Builder(final Map<BuildStmtPartNameDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
                super(map, BuildStmtPartNameDirectiveOpt.class);
            }

            /**
             * Ends a build by passing the EnumMap through OptFlagsMap.copyOf, so an empty builder
             * yields EMPTY_INSTANCE and a filled one yields a copy that later builder changes do
             * not touch.
             */
            @Override
            protected OptFlagsMap copyOfImpl(final EnumMap<BuildStmtPartNameDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
                return OptFlagsMap.copyOf(map);
            }
        }

    }

    /**
     * Immutable table from long option name to option; its sorted keys fix the order of lookup and
     * iteration.
     */
    public static final class OptLongMap
            extends PbOptLongMap<BuildStmtPartNameDirectiveOpt, OptLongMap.Builder, OptLongMap> {

        /** Singleton */
        private static final OptLongMap EMPTY_INSTANCE = new OptLongMap(ImmutableSortedMap.of());

        public static OptLongMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        public static OptLongMap copyOf(final SortedMap<PbNotEmptyString, BuildStmtPartNameDirectiveOpt> map) {
            PbArguments.checkNotNull(map, "map");
            if (map.isEmpty()) {
                return getEmptyInstance();
            }

            // copyOfSorted reuses the given map's comparator and order, so a TreeMap sorted by a
            // custom comparator stays sorted that way in the copy.
            return new OptLongMap(ImmutableSortedMap.copyOfSorted(map));
        }

        private OptLongMap(final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartNameDirectiveOpt> map) {
            super(map);
        }

        /**
         * Wraps the given immutable sorted map with no copy and without the empty-singleton check
         * of copyOf.
         */
        @Override
        protected OptLongMap copyOfImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartNameDirectiveOpt> map) {
            return new OptLongMap(map);
        }

        @Override
        protected OptLongMap.Builder copyToBuilderImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartNameDirectiveOpt> map) {
            return new OptLongMap.Builder(map);
        }

        public static final class Builder
                extends PbOptLongMap.Builder<BuildStmtPartNameDirectiveOpt, OptLongMap, OptLongMap.Builder> {

            public static Builder newInstance() {
                return new Builder();
            }

            public static Builder copyOf(final SortedMap<PbNotEmptyString, BuildStmtPartNameDirectiveOpt> map) {
                return new Builder(map);
            }

            public static Builder copyOf(final OptLongMap source) {
                return new Builder(source);
            }

            /**
             * Takes no class token, unlike the flag builder, because it finishes with a TreeMap,
             * as copyOfImpl shows.
             */
            private Builder() {
                super();
            }

            private Builder(final OptLongMap source) {
                super(source);
            }

            private Builder(final SortedMap<PbNotEmptyString, BuildStmtPartNameDirectiveOpt> map) {
                super(map);
            }

            /**
             * Sends the builder's TreeMap through OptLongMap.copyOf, so an empty result becomes
             * the shared empty instance.
             */
            @Override
            protected OptLongMap copyOfImpl(final TreeMap<PbNotEmptyString, BuildStmtPartNameDirectiveOpt> map) {
                return OptLongMap.copyOf(map);
            }

        }

    }

    /**
     * Same layout as OptLongMap, but each short option is keyed by a single Character.
     */
    public static final class OptShortMap
            extends PbOptShortMap<BuildStmtPartNameDirectiveOpt, OptShortMap.Builder, OptShortMap> {

        /** Singleton */
        private static final OptShortMap EMPTY_INSTANCE = new OptShortMap(ImmutableSortedMap.of());

        public static OptShortMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        public static OptShortMap copyOf(final SortedMap<Character, BuildStmtPartNameDirectiveOpt> map) {
            PbArguments.checkNotNull(map, "map");
            if (map.isEmpty()) {
                return getEmptyInstance();
            }

            // The copy keeps the given map's comparator, so character order follows that map.
            return new OptShortMap(ImmutableSortedMap.copyOfSorted(map));
        }

        private OptShortMap(final ImmutableSortedMap<Character, BuildStmtPartNameDirectiveOpt> map) {
            super(map);
        }

        @Override
        protected OptShortMap copyOfImpl(final ImmutableSortedMap<Character, BuildStmtPartNameDirectiveOpt> map) {
            return new OptShortMap(map);
        }

        @Override
        protected OptShortMap.Builder copyToBuilderImpl(final ImmutableSortedMap<Character, BuildStmtPartNameDirectiveOpt> map) {
            return new OptShortMap.Builder(map);
        }

        public static final class Builder
                extends PbOptShortMap.Builder<BuildStmtPartNameDirectiveOpt, OptShortMap, OptShortMap.Builder> {

            public static Builder newInstance() {
                return new Builder();
            }

            public static Builder copyOf(final SortedMap<Character, BuildStmtPartNameDirectiveOpt> map) {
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

            private Builder(final SortedMap<Character, BuildStmtPartNameDirectiveOpt> map) {
                super(map);
            }

            /**
             * An empty TreeMap here yields EMPTY_INSTANCE, the same object the static block uses
             * for the short table.
             */
            @Override
            protected OptShortMap copyOfImpl(final TreeMap<Character, BuildStmtPartNameDirectiveOpt> map) {
                return OptShortMap.copyOf(map);
            }

        }

    }

}
