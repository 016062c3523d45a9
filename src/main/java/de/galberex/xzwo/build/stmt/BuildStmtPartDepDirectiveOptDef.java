/*
 * Defines how the arguments of a part dependency directive are parsed, as one shared PbOptDef
 * whose flag, long-name and short-letter maps are all empty and whose argument-only option is
 * OPTION_ARG. A static block builds the three maps. It hands them, that option and a reorder value
 * of true to the base class. Each nested map type wraps an immutable Guava map, keeps one shared
 * empty instance, and pairs with a builder. The builder's copyOfImpl goes back through the map's
 * own copyOf, so an empty builder map converts to that shared instance.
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

public final class BuildStmtPartDepDirectiveOptDef extends
        PbOptDef<
            BuildStmtPartDepDirectiveOpt,
            BuildStmtPartDepDirectiveOptDef.OptFlagsMap,
            BuildStmtPartDepDirectiveOptDef.OptLongMap,
            BuildStmtPartDepDirectiveOptDef.OptShortMap
                > {

    /**
     * The one definition of this type, assigned once in the static block below and never replaced.
     */
    private static final BuildStmtPartDepDirectiveOptDef INSTANCE;
    static {
        // Fresh builders with nothing added, so the flag and long-name maps built from them hold
        // no entries. The short map skips a builder and takes the shared empty instance directly.
        final BuildStmtPartDepDirectiveOptDef.OptFlagsMap.Builder
                optFlagsMap =
                OptFlagsMap.Builder.newInstance();
        final BuildStmtPartDepDirectiveOptDef.OptLongMap.Builder
                optLongMap =
                OptLongMap.Builder.newInstance();
        final BuildStmtPartDepDirectiveOptDef.OptShortMap
                optShortMap =
                OptShortMap.getEmptyInstance();
        // OPTION_ARG is the only enum constant this definition names, and it is passed as the
        // argument-only option rather than placed in any map.
        final PbOptional<BuildStmtPartDepDirectiveOpt>
                optArgumentOnly =
                PbOptional.of(BuildStmtPartDepDirectiveOpt.OPTION_ARG);
        // The references above have already initialized all three nested classes, so their
        // EMPTY_INSTANCE fields exist before any build can return them.
        INSTANCE = new BuildStmtPartDepDirectiveOptDef(
                optFlagsMap.build(),
                optLongMap.build(),
                optShortMap,
                optArgumentOnly,
                true);
    }

    /**
     * Returns the instance built in the static block; BuildStmtPartDepDirectiveOptSeq fetches it
     * here for every sequence it creates.
     */
    public static BuildStmtPartDepDirectiveOptDef getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so INSTANCE is the only object of this type; the arguments go to PbOptDef
     * unchanged.
     */
    private BuildStmtPartDepDirectiveOptDef(
            final OptFlagsMap optFlagsMap,
            final OptLongMap optLongMap,
            final OptShortMap optShortMap,
            final PbOptional<BuildStmtPartDepDirectiveOpt> optArgumentOnly,
            final boolean reorder) {
        super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
    }


    /**
     * Maps each option to its set of flags, backed by an enum-keyed immutable map; the definition
     * above uses it with no entries.
     */
    public static final class OptFlagsMap extends PbOptFlagsMap<
                    BuildStmtPartDepDirectiveOpt,
                    OptFlagsMap.Builder,
                    OptFlagsMap
                > {

        /**
         * Shared empty map, returned by copyOf for any empty input so that no new empty map is
         * allocated.
         */
        private static final OptFlagsMap EMPTY_INSTANCE =
                new OptFlagsMap(
                        ImmutableMap.<
                                BuildStmtPartDepDirectiveOpt,
                                PbFlagSet<PbOptFlag>
                            >of());

        public static OptFlagsMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        /**
         * Null is rejected by PbArguments, and an empty map yields EMPTY_INSTANCE. Anything else
         * is copied through Maps.immutableEnumMap, which keeps entries in enum declaration order
         * and rejects null keys or values. For example, a HashMap with one OPTION_ARG entry gives
         * a new one-entry OptFlagsMap, while an empty HashMap gives EMPTY_INSTANCE itself.
         */
        public static OptFlagsMap copyOf(
                final Map<
                        BuildStmtPartDepDirectiveOpt,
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
         * Private, so instances come only from EMPTY_INSTANCE, copyOf and copyOfImpl, and the
         * wrapped map is always a Guava ImmutableMap.
         */
        private OptFlagsMap(
                final
                ImmutableMap<
                        BuildStmtPartDepDirectiveOpt,
                        PbFlagSet<PbOptFlag>
                    > map) {
            super(map);
        }

        /**
         * Hook for the base class that wraps an already immutable map directly. It skips the empty
         * check of copyOf, so an empty argument gives a new instance here rather than
         * EMPTY_INSTANCE.
         */
        @Override
        protected OptFlagsMap copyOfImpl(
                final ImmutableMap<
                        BuildStmtPartDepDirectiveOpt,
                        PbFlagSet<PbOptFlag>
                    > map) {
            return new OptFlagsMap(map);
        }

        /**
         * Hook for the base class to open a mutable builder that starts from this map's entries.
         */
        @Override
        protected Builder copyToBuilderImpl(
                final ImmutableMap<
                        BuildStmtPartDepDirectiveOpt,
                        PbFlagSet<PbOptFlag>
                    > map) {
            return new Builder(map);
        }

        /**
         * Mutable counterpart of OptFlagsMap, which can start empty, from a plain map, or from an
         * existing OptFlagsMap.
         */
        public static final class Builder extends PbOptFlagsMap.Builder<
                        BuildStmtPartDepDirectiveOpt,
                        OptFlagsMap, Builder
                    > {

            public static Builder newInstance() {
                return new Builder();
            }

            public static Builder copyOf(
                    final Map<
                            BuildStmtPartDepDirectiveOpt,
                            PbFlagSet<PbOptFlag>
                        > map) {
                return new Builder(map);
            }

            public static Builder copyOf(OptFlagsMap source) {
                return new Builder(source);
            }

            /**
             * Unlike the long and short builders, every constructor here passes the enum class to
             * its base. This matches copyOfImpl below receiving an EnumMap, a map type that needs
             * its key class.
             */
            private Builder() {
                super(BuildStmtPartDepDirectiveOpt.class);
            }

            private Builder(final OptFlagsMap source) {
                super(source, BuildStmtPartDepDirectiveOpt.class);
            }

            private Builder(
                    final Map<
                            BuildStmtPartDepDirectiveOpt,
                            PbFlagSet<PbOptFlag>
                        > map) {
                super(map, BuildStmtPartDepDirectiveOpt.class);
            }

            /**
             * Converts the builder's EnumMap through OptFlagsMap.copyOf, so an empty result
             * becomes the shared EMPTY_INSTANCE and a filled one becomes an immutable enum map
             * copy.
             */
            @Override
            protected OptFlagsMap copyOfImpl(
                    final EnumMap<
                            BuildStmtPartDepDirectiveOpt,
                            PbFlagSet<PbOptFlag>
                        > map) {
                return OptFlagsMap.copyOf(map);
            }
        }

    }


    /**
     * Maps long option names, held as non-empty strings, to options in sorted order; this
     * definition uses an empty one.
     */
    public static final class OptLongMap extends PbOptLongMap<
                    BuildStmtPartDepDirectiveOpt,
                    OptLongMap.Builder,
                    OptLongMap
                > {

        /**
         * Shared empty map that copyOf returns for every empty input.
         */
        private static final OptLongMap EMPTY_INSTANCE =
                new OptLongMap(
                        ImmutableSortedMap.
                                <
                                        PbNotEmptyString,
                                        BuildStmtPartDepDirectiveOpt
                                    >of());

        public static OptLongMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        /**
         * Rejects null and returns EMPTY_INSTANCE for an empty map. Otherwise
         * ImmutableSortedMap.copyOfSorted copies the entries and keeps the source map's
         * comparator, so the copy orders names exactly as the caller's SortedMap did.
         */
        public static OptLongMap copyOf(
                final SortedMap<
                        PbNotEmptyString,
                        BuildStmtPartDepDirectiveOpt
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
                        BuildStmtPartDepDirectiveOpt
                    > map) {
            super(map);
        }

        /**
         * Wraps the given map as it is; unlike copyOf, an empty map here gives a new instance, not
         * EMPTY_INSTANCE.
         */
        @Override
        protected OptLongMap copyOfImpl(
                final ImmutableSortedMap<
                        PbNotEmptyString,
                        BuildStmtPartDepDirectiveOpt
                    > map) {
            return new OptLongMap(map);
        }

        @Override
        protected Builder copyToBuilderImpl(
                final ImmutableSortedMap<
                        PbNotEmptyString,
                        BuildStmtPartDepDirectiveOpt
                    > map) {
            return new Builder(map);
        }

        /**
         * Builder for OptLongMap; its constructors pass no enum class, since its copyOfImpl works
         * on a TreeMap keyed by names.
         */
        public static final class Builder extends PbOptLongMap.Builder<
                        BuildStmtPartDepDirectiveOpt,
                        OptLongMap,
                        OptLongMap.Builder
                    > {

            public static Builder newInstance() {
                return new Builder();
            }

            public static Builder copyOf(
                    final SortedMap<
                            PbNotEmptyString,
                            BuildStmtPartDepDirectiveOpt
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
                            BuildStmtPartDepDirectiveOpt
                        > map) {
                super(map);
            }

            /**
             * Converts the builder's TreeMap through OptLongMap.copyOf, so an empty builder yields
             * EMPTY_INSTANCE and a filled one keeps the TreeMap's ordering.
             */
            @Override
            protected OptLongMap copyOfImpl(
                    final TreeMap<
                            PbNotEmptyString,
                            BuildStmtPartDepDirectiveOpt
                        > map) {
                return OptLongMap.copyOf(map);
            }
        }

    }


    /**
     * Maps single-character short options to options, sorted by character; the definition above
     * takes only its empty instance, without a builder.
     */
    public static final class OptShortMap extends PbOptShortMap<
                    BuildStmtPartDepDirectiveOpt,
                    OptShortMap.Builder,
                    OptShortMap
                > {

        private static final OptShortMap EMPTY_INSTANCE =
                new OptShortMap(
                        ImmutableSortedMap.
                                <
                                        Character,
                                        BuildStmtPartDepDirectiveOpt>of());

        public static OptShortMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        /**
         * Rejects null and returns EMPTY_INSTANCE for an empty map. Otherwise it copies with
         * copyOfSorted, keeping the caller's comparator; for example, a TreeMap with one character
         * key gives a new one-entry OptShortMap.
         */
        public static OptShortMap copyOf(
                final SortedMap<
                        Character,
                        BuildStmtPartDepDirectiveOpt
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
                        BuildStmtPartDepDirectiveOpt
                    > map) {
            super(map);
        }

        /**
         * Wraps an immutable map without the empty check, so only copyOf collapses empty input to
         * EMPTY_INSTANCE.
         */
        @Override
        protected OptShortMap copyOfImpl(
                final ImmutableSortedMap<
                        Character,
                        BuildStmtPartDepDirectiveOpt
                    > map) {
            return new OptShortMap(map);
        }

        @Override
        protected Builder copyToBuilderImpl(
                final ImmutableSortedMap<
                        Character,
                        BuildStmtPartDepDirectiveOpt
                    > map) {
            return new Builder(map);
        }

        /**
         * Builder for OptShortMap with the same three entry points as the other builders: empty,
         * from a SortedMap, or from an existing OptShortMap.
         */
        public static final class Builder extends PbOptShortMap.Builder<
                        BuildStmtPartDepDirectiveOpt,
                        OptShortMap,
                        OptShortMap.Builder
                    > {

            public static Builder newInstance() {
                return new Builder();
            }

            public static Builder copyOf(
                    final SortedMap<
                            Character,
                            BuildStmtPartDepDirectiveOpt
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
                            BuildStmtPartDepDirectiveOpt
                            > map) {
                super(map);
            }

            /**
             * Converts the builder's TreeMap through OptShortMap.copyOf, so an empty result
             * collapses to the shared EMPTY_INSTANCE.
             */
            @Override
            protected OptShortMap copyOfImpl(
                    final TreeMap<
                            Character,
                            BuildStmtPartDepDirectiveOpt
                        > map) {
                return OptShortMap.copyOf(map);
            }
        }

    }

}
