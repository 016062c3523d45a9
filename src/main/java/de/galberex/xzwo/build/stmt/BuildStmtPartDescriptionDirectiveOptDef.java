/*
 * Defines how the arguments of a part description directive are parsed, as one shared PbOptDef
 * with empty flag, long-name and short-letter maps and OPTION_ARG as its argument-only option. The
 * static block assembles the pieces and passes them, with a reorder value of true, to the base
 * class. Each of the three nested map types wraps an immutable Guava map, keeps one shared empty
 * instance, and has a builder. The builder's copyOfImpl returns through that map's copyOf, so an
 * empty builder map converts to the shared empty instance.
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

public final class BuildStmtPartDescriptionDirectiveOptDef extends
        PbOptDef<
            BuildStmtPartDescriptionDirectiveOpt,
            BuildStmtPartDescriptionDirectiveOptDef.OptFlagsMap,
            BuildStmtPartDescriptionDirectiveOptDef.OptLongMap,
            BuildStmtPartDescriptionDirectiveOptDef.OptShortMap
            > {

    /**
     * The single definition of this type, set once by the static block below.
     */
    private static final BuildStmtPartDescriptionDirectiveOptDef INSTANCE;
    static {
        // Builders with nothing added, so the flag and long-name maps built from them hold no
        // entries. The short map uses the shared empty instance directly instead of a builder.
        final BuildStmtPartDescriptionDirectiveOptDef.OptFlagsMap.Builder
                optFlagsMap =
                OptFlagsMap.Builder.newInstance();
        final BuildStmtPartDescriptionDirectiveOptDef.OptLongMap.Builder
                optLongMap =
                OptLongMap.Builder.newInstance();
        final BuildStmtPartDescriptionDirectiveOptDef.OptShortMap
                optShortMap =
                OptShortMap.getEmptyInstance();
        // OPTION_ARG, the only constant of its enum, is given as the argument-only option and
        // appears in none of the three maps.
        final PbOptional<BuildStmtPartDescriptionDirectiveOpt>
                optArgumentOnly =
                PbOptional.of(BuildStmtPartDescriptionDirectiveOpt.OPTION_ARG);
        // By this point the nested classes are initialized through the references above, so their
        // EMPTY_INSTANCE fields are ready for any build that returns them.
        INSTANCE = new BuildStmtPartDescriptionDirectiveOptDef(
                optFlagsMap.build(),
                optLongMap.build(),
                optShortMap,
                optArgumentOnly,
                true);
    }

    /**
     * Returns the same instance on every call; nothing in this type replaces it after class
     * initialization.
     */
    public static BuildStmtPartDescriptionDirectiveOptDef getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so INSTANCE stays the only object of this type; every argument passes to PbOptDef
     * unchanged.
     */
    private BuildStmtPartDescriptionDirectiveOptDef(
            final OptFlagsMap optFlagsMap,
            final OptLongMap optLongMap,
            final OptShortMap optShortMap,
            final PbOptional<BuildStmtPartDescriptionDirectiveOpt> optArgumentOnly,
            final boolean reorder) {
        super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
    }


    /**
     * Maps each option to its flag set, backed by an enum-keyed immutable map; this definition
     * holds an empty one.
     */
    public static final class OptFlagsMap extends PbOptFlagsMap<
            BuildStmtPartDescriptionDirectiveOpt,
            OptFlagsMap.Builder,
            OptFlagsMap
            > {

        /**
         * Shared empty map that copyOf returns for every empty input instead of allocating a new
         * one.
         */
        private static final OptFlagsMap EMPTY_INSTANCE =
                new OptFlagsMap(
                        ImmutableMap.<
                                BuildStmtPartDescriptionDirectiveOpt,
                                PbFlagSet<PbOptFlag>
                                >of());

        public static OptFlagsMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        /**
         * Null fails in PbArguments, and an empty map returns EMPTY_INSTANCE. Any other map is
         * copied with Maps.immutableEnumMap, which orders entries by enum declaration and rejects
         * null keys or values. For example, a map holding only OPTION_ARG gives a new one-entry
         * OptFlagsMap.
         */
        public static OptFlagsMap copyOf(
                final Map<
                        BuildStmtPartDescriptionDirectiveOpt,
                PbFlagSet<PbOptFlag>
                > map) {

            PbArguments.checkNotNull(map, "map");
            if (map.isEmpty()) {
                return getEmptyInstance();
            } else {
                return new OptFlagsMap(
                        Maps.immutableEnumMap(map));
            }
        }

        /**
         * Private, so instances come only from EMPTY_INSTANCE, copyOf and copyOfImpl, each passing
         * a Guava ImmutableMap.
         */
        private OptFlagsMap(
                final
                ImmutableMap<
                        BuildStmtPartDescriptionDirectiveOpt,
                        PbFlagSet<PbOptFlag>
                        > map) {
            super(map);
        }

        /**
         * Hook for the base class that wraps an immutable map as it is, without the empty check of
         * copyOf, so an empty argument here produces a new instance.
         */
        @Override
        protected OptFlagsMap copyOfImpl(
                final ImmutableMap<
                        BuildStmtPartDescriptionDirectiveOpt,
                        PbFlagSet<PbOptFlag>
                        > map) {
            return new OptFlagsMap(map);
        }

        /**
         * Hook for the base class to open a mutable builder starting from the given map.
         */
        @Override
        protected Builder copyToBuilderImpl(
                final ImmutableMap<
                        BuildStmtPartDescriptionDirectiveOpt,
                        PbFlagSet<PbOptFlag>
                        > map) {
            return new Builder(map);
        }

        /**
         * Mutable counterpart of OptFlagsMap, started empty, from a plain map, or from an existing
         * OptFlagsMap.
         */
        public static final class Builder extends PbOptFlagsMap.Builder<
                BuildStmtPartDescriptionDirectiveOpt,
                OptFlagsMap, Builder
                > {

            public static Builder newInstance() {
                return new Builder();
            }

            public static Builder copyOf(
                    final Map<
                            BuildStmtPartDescriptionDirectiveOpt,
                    PbFlagSet<PbOptFlag>
                    > map) {
                return new Builder(map);
            }

            public static Builder copyOf(OptFlagsMap source) {
                return new Builder(source);
            }

            /**
             * Every flags builder constructor hands the enum class to its base, unlike the long
             * and short builders. This fits copyOfImpl below receiving an EnumMap, a map type that
             * needs its key class.
             */
            private Builder() {
                super(BuildStmtPartDescriptionDirectiveOpt.class);
            }

            private Builder(final OptFlagsMap source) {
                super(source, BuildStmtPartDescriptionDirectiveOpt.class);
            }

            private Builder(
                    final Map<
                            BuildStmtPartDescriptionDirectiveOpt,
                    PbFlagSet<PbOptFlag>
                    > map) {
                super(map, BuildStmtPartDescriptionDirectiveOpt.class);
            }

            /**
             * Sends the builder's EnumMap through OptFlagsMap.copyOf, so an empty result becomes
             * EMPTY_INSTANCE and a filled one becomes an immutable enum map copy.
             */
            @Override
            protected OptFlagsMap copyOfImpl(
                    final EnumMap<
                            BuildStmtPartDescriptionDirectiveOpt,
                    PbFlagSet<PbOptFlag>
                    > map) {
                return OptFlagsMap.copyOf(map);
            }
        }

    }


    /**
     * Maps long option names, as non-empty strings, to options in sorted order; this definition
     * builds an empty one.
     */
    public static final class OptLongMap extends PbOptLongMap<
            BuildStmtPartDescriptionDirectiveOpt,
            OptLongMap.Builder,
            OptLongMap
            > {

        /**
         * Shared empty map returned by copyOf whenever its input is empty.
         */
        private static final OptLongMap EMPTY_INSTANCE =
                new OptLongMap(
                        ImmutableSortedMap.
                                <
                                        PbNotEmptyString,
                                        BuildStmtPartDescriptionDirectiveOpt
                                >of());

        public static OptLongMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        /**
         * Rejects null and returns EMPTY_INSTANCE for an empty map. Otherwise it copies with
         * ImmutableSortedMap.copyOfSorted, which keeps the source map's comparator, so the names
         * stay in the order the caller's SortedMap gave them.
         */
        public static OptLongMap copyOf(
                final SortedMap<
                        PbNotEmptyString,
                        BuildStmtPartDescriptionDirectiveOpt
                        > map) {

            PbArguments.checkNotNull(map, "map");
            if (map.isEmpty()) {
                return getEmptyInstance();
            } else {
                return new OptLongMap(ImmutableSortedMap.copyOfSorted(map));
            }
        }

        private OptLongMap(
                final ImmutableSortedMap<
                        PbNotEmptyString,
                        BuildStmtPartDescriptionDirectiveOpt
                        > map) {
            super(map);
        }

        /**
         * Wraps the given immutable map directly; an empty one here yields a fresh instance, since
         * only copyOf returns EMPTY_INSTANCE.
         */
        @Override
        protected OptLongMap copyOfImpl(
                final ImmutableSortedMap<
                        PbNotEmptyString,
                        BuildStmtPartDescriptionDirectiveOpt
                        > map) {
            return new OptLongMap(map);
        }

        @Override
        protected Builder copyToBuilderImpl(
                final ImmutableSortedMap<
                        PbNotEmptyString,
                        BuildStmtPartDescriptionDirectiveOpt
                        > map) {
            return new Builder(map);
        }

        /**
         * Builder for OptLongMap; no enum class is passed to its base, since its copyOfImpl
         * receives a TreeMap keyed by names.
         */
        public static final class Builder extends PbOptLongMap.Builder<
                BuildStmtPartDescriptionDirectiveOpt,
                OptLongMap,
                OptLongMap.Builder
                > {

            public static Builder newInstance() {
                return new Builder();
            }

            public static Builder copyOf(
                    final SortedMap<
                            PbNotEmptyString,
                            BuildStmtPartDescriptionDirectiveOpt
                            > map) {
                return new Builder(map);
            }

            public static Builder copyOf(OptLongMap source) {
                return new Builder(source);
            }

            private Builder() {
                super();
            }

            private Builder(final OptLongMap source) {
                super(source);
            }

            private Builder(
                    final SortedMap<
                            PbNotEmptyString,
                            BuildStmtPartDescriptionDirectiveOpt
                            > map) {
                super(map);
            }

            /**
             * Sends the builder's TreeMap through OptLongMap.copyOf, so an empty builder ends as
             * EMPTY_INSTANCE and a filled one keeps the TreeMap's ordering.
             */
            @Override
            protected OptLongMap copyOfImpl(
                    final TreeMap<
                            PbNotEmptyString,
                            BuildStmtPartDescriptionDirectiveOpt
                            > map) {
                return OptLongMap.copyOf(map);
            }
        }

    }


    /**
     * Maps single-character short options to options, sorted by character; the definition above
     * only ever takes its empty instance.
     */
    public static final class OptShortMap extends PbOptShortMap<
            BuildStmtPartDescriptionDirectiveOpt,
            OptShortMap.Builder,
            OptShortMap
            > {

        /**
         * Shared empty map, which the static block of the outer class passes directly as the short
         * map.
         */
        private static final OptShortMap EMPTY_INSTANCE =
                new OptShortMap(
                        ImmutableSortedMap.
                                <
                                        Character,
                                        BuildStmtPartDescriptionDirectiveOpt>of());

        public static OptShortMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        /**
         * Null is rejected, and an empty map returns EMPTY_INSTANCE. Any other map is copied with
         * copyOfSorted, keeping the caller's comparator; a TreeMap with one character key, for
         * example, gives a one-entry OptShortMap.
         */
        public static OptShortMap copyOf(
                final SortedMap<
                        Character,
                        BuildStmtPartDescriptionDirectiveOpt
                        > map) {

            PbArguments.checkNotNull(map, "map");
            if (map.isEmpty()) {
                return getEmptyInstance();
            } else {
                return new OptShortMap(ImmutableSortedMap.copyOfSorted(map));
            }
        }

        private OptShortMap(
                final
                ImmutableSortedMap<
                        Character,
                        BuildStmtPartDescriptionDirectiveOpt
                        > map) {
            super(map);
        }

        /**
         * Wraps an immutable map without checking for emptiness, so empty input collapses to
         * EMPTY_INSTANCE only through copyOf.
         */
        @Override
        protected OptShortMap copyOfImpl(
                final ImmutableSortedMap<
                        Character,
                        BuildStmtPartDescriptionDirectiveOpt
                        > map) {
            return new OptShortMap(map);
        }

        @Override
        protected Builder copyToBuilderImpl(
                final ImmutableSortedMap<
                        Character,
                        BuildStmtPartDescriptionDirectiveOpt
                        > map) {
            return new Builder(map);
        }

        /**
         * Builder for OptShortMap with the same three entry points as the other builders: empty,
         * from a SortedMap, or from an existing OptShortMap.
         */
        public static final class Builder extends PbOptShortMap.Builder<
                BuildStmtPartDescriptionDirectiveOpt,
                OptShortMap,
                OptShortMap.Builder
                > {

            public static Builder newInstance() {
                return new Builder();
            }

            public static Builder copyOf(
                    final SortedMap<
                            Character,
                            BuildStmtPartDescriptionDirectiveOpt
                            > source) {
                return new Builder(source);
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

            private Builder(
                    final SortedMap<
                            Character,
                            BuildStmtPartDescriptionDirectiveOpt
                            > map) {
                super(map);
            }

            /**
             * Sends the builder's TreeMap through OptShortMap.copyOf, so an empty result collapses
             * to the shared EMPTY_INSTANCE.
             */
            @Override
            protected OptShortMap copyOfImpl(
                    final TreeMap<
                            Character,
                            BuildStmtPartDescriptionDirectiveOpt
                            > map) {
                return OptShortMap.copyOf(map);
            }
        }

    }

}
