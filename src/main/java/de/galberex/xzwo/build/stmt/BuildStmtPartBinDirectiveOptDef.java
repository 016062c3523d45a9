/*
 * Defines the fixed option set for a bin directive: ten long options mapped to
 * BuildStmtPartBinDirectiveOpt constants, and no short options. The static block fills an
 * OptFlagsMap builder and an OptLongMap builder, then builds the one shared instance that
 * getInstance returns. Each of the three nested types pairs an immutable map with a builder. Each
 * builder's copyOfImpl hands its finished map to that type's copyOf, so an empty result comes back
 * as the type's shared empty instance. In the flag map, the seven options from base-name onward
 * carry PbOptFlag.ARGUMENT, and the three type options have no flag entry.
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

public final class BuildStmtPartBinDirectiveOptDef
    extends
    PbOptDef<BuildStmtPartBinDirectiveOpt, BuildStmtPartBinDirectiveOptDef.OptFlagsMap, BuildStmtPartBinDirectiveOptDef.OptLongMap, BuildStmtPartBinDirectiveOptDef.OptShortMap> {

    /**
     * Returns the one definition built in the static block. The class has only a private
     * constructor, so no other instance is made here.
     */
    public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef getInstance() {
        return INSTANCE;
    }

    /**
     * Assigned once, at the end of the static block below. Class initialisation runs that block
     * before getInstance can read the field, so callers never see it unset.
     */
    private static final de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef INSTANCE;

    /**
     * Passes all five parts unchanged to PbOptDef. Only the static block calls this.
     */
    private BuildStmtPartBinDirectiveOptDef(final de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap optFlagsMap, final de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap optLongMap, final de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap optShortMap, final PbOptional<BuildStmtPartBinDirectiveOpt> optArgumentOnly, final boolean reorder) {
        super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
    }

    static {
        // The flag builder starts empty. An option gets an entry only when a flag is put for it
        // below.
        final de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap.Builder optFlagsBuilder = de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap.Builder.newInstance();
        final de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap.Builder optLongBuilder = de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap.Builder.newInstance();
        // The three type options are registered by long name alone, with no flag entry. Every
        // option from base-name down also gets a flag.
        optLongBuilder.put("module", BuildStmtPartBinDirectiveOpt.OPTION_TYPE_MODULE);
        optLongBuilder.put("library", BuildStmtPartBinDirectiveOpt.OPTION_TYPE_LIBRARY);
        optLongBuilder.put("executable", BuildStmtPartBinDirectiveOpt.OPTION_TYPE_EXECUTABLE);
        // Each option from here on is registered twice: its long name in the long map and its
        // ARGUMENT flag in the flag map. Both entries use the same constant, so the two maps refer
        // to the same option.
        optLongBuilder.put("base-name", BuildStmtPartBinDirectiveOpt.OPTION_BASE_NAME);
        optFlagsBuilder.put(BuildStmtPartBinDirectiveOpt.OPTION_BASE_NAME, PbOptFlag.ARGUMENT);
        optLongBuilder.put("extends", BuildStmtPartBinDirectiveOpt.OPTION_EXTENDS);
        optFlagsBuilder.put(BuildStmtPartBinDirectiveOpt.OPTION_EXTENDS, PbOptFlag.ARGUMENT);
        optLongBuilder.put("version", BuildStmtPartBinDirectiveOpt.OPTION_VERSION);
        optFlagsBuilder.put(BuildStmtPartBinDirectiveOpt.OPTION_VERSION, PbOptFlag.ARGUMENT);
        optLongBuilder.put("c-compiler-argument", BuildStmtPartBinDirectiveOpt.OPTION_C_COMPILER_ARGUMENT);
        optFlagsBuilder.put(BuildStmtPartBinDirectiveOpt.OPTION_C_COMPILER_ARGUMENT, PbOptFlag.ARGUMENT);
        optLongBuilder.put("cxx-compiler-argument", BuildStmtPartBinDirectiveOpt.OPTION_CXX_COMPILER_ARGUMENT);
        optFlagsBuilder.put(BuildStmtPartBinDirectiveOpt.OPTION_CXX_COMPILER_ARGUMENT, PbOptFlag.ARGUMENT);
        optLongBuilder.put("linker-argument", BuildStmtPartBinDirectiveOpt.OPTION_LINKER_ARGUMENT);
        optFlagsBuilder.put(BuildStmtPartBinDirectiveOpt.OPTION_LINKER_ARGUMENT, PbOptFlag.ARGUMENT);
        optLongBuilder.put("linker-system-library", BuildStmtPartBinDirectiveOpt.OPTION_LINKER_SYSTEM_LIBRARY);
        optFlagsBuilder.put(BuildStmtPartBinDirectiveOpt.OPTION_LINKER_SYSTEM_LIBRARY, PbOptFlag.ARGUMENT);
        // No option has a one-character name, so the shared empty short map is used instead of
        // building one.
        final de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap optShortMap = de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap.getEmptyInstance();
        // No option is set as the argument-only option.
        final PbOptional<BuildStmtPartBinDirectiveOpt> optArgumentOnly = PbOptional.empty();
        final boolean reorder = true;
        // Both builders are built here, after every put above. An entry added after this line
        // would not reach INSTANCE.
        INSTANCE = new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef(optFlagsBuilder.build(), optLongBuilder.build(), optShortMap, optArgumentOnly, reorder);

    }

    /**
     * Immutable map from each option constant to its PbFlagSet of PbOptFlag values. The static
     * block's map has seven entries, one for each option with an argument.
     */
    public static final class OptFlagsMap extends PbOptFlagsMap<BuildStmtPartBinDirectiveOpt, de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap.Builder, de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap> {

        public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        /**
         * A null map fails PbArguments.checkNotNull. An empty map returns the shared
         * EMPTY_INSTANCE, so every empty flag map made here is the same object. Otherwise
         * Maps.immutableEnumMap makes an immutable copy whose iteration follows the enum's
         * declaration order, not the insertion order of the source map.
         */
        public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap copyOf(final Map<BuildStmtPartBinDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
            PbArguments.checkNotNull(map, "map");
            if (map.isEmpty()) {
                return getEmptyInstance();
            } else {
                return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap(Maps.immutableEnumMap(map));
            }
        }

        /**
         * Built from ImmutableMap.of(), the empty immutable map, which needs no enum class token.
         */
        private static final de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap EMPTY_INSTANCE = new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap(ImmutableMap.of());

        private OptFlagsMap(final ImmutableMap<BuildStmtPartBinDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
            super(map);
        }

        /**
         * Wraps the given immutable map directly, without the null check and empty-singleton step
         * that copyOf performs.
         */
        @Override
        protected de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap copyOfImpl(final ImmutableMap<BuildStmtPartBinDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
            return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap(map);
        }

        /**
         * Gives a new Builder the current entries through its Map constructor, so the builder
         * starts from these flags instead of empty.
         */
        @Override
        protected de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap.Builder copyToBuilderImpl(final ImmutableMap<BuildStmtPartBinDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
            return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap.Builder(map);
        }

        /**
         * Mutable counterpart of OptFlagsMap. Its entries reach an immutable map only through
         * copyOfImpl.
         */
        public static final class Builder
            extends
            PbOptFlagsMap.Builder<BuildStmtPartBinDirectiveOpt, BuildStmtPartBinDirectiveOptDef.OptFlagsMap, BuildStmtPartBinDirectiveOptDef.OptFlagsMap.Builder> {

            public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap.Builder newInstance() {
                return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap.Builder();
            }

            /**
             * Starts a builder from the entries of any map, such as one not yet made immutable.
             */
            public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap.Builder copyOf(final Map<BuildStmtPartBinDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
                return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap.Builder(map);
            }

            /**
             * Starts a builder from the entries of an existing OptFlagsMap.
             */
            public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap.Builder copyOf(final BuildStmtPartBinDirectiveOptDef.OptFlagsMap man) {
                return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap.Builder(man);
            }

            /**
             * The enum class token goes to the base because an EnumMap needs its key type when it
             * is constructed, before any entry exists.
             */
            private Builder() {
                super(BuildStmtPartBinDirectiveOpt.class);
            }

            private Builder(final BuildStmtPartBinDirectiveOptDef.OptFlagsMap man) {
                super(man, BuildStmtPartBinDirectiveOpt.class);
            }

            private Builder(final Map<BuildStmtPartBinDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
                super(map, BuildStmtPartBinDirectiveOpt.class);
            }

            /**
             * Goes through copyOf rather than the constructor. An empty builder then yields the
             * shared empty instance, and a non-empty one is copied into an immutable enum map.
             */
            @Override
            protected de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptFlagsMap copyOfImpl(final EnumMap<BuildStmtPartBinDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
                return BuildStmtPartBinDirectiveOptDef.OptFlagsMap.copyOf(map);
            }

        }
    }

    /**
     * Immutable, sorted map from long option name to option constant. Names are PbNotEmptyString
     * keys. The static block's instance holds ten names.
     */
    public static final class OptLongMap
        extends
        PbOptLongMap<BuildStmtPartBinDirectiveOpt, BuildStmtPartBinDirectiveOptDef.OptLongMap.Builder, BuildStmtPartBinDirectiveOptDef.OptLongMap> {

        public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        /**
         * A null map fails the check, and an empty one returns the shared instance. Otherwise
         * ImmutableSortedMap.copyOfSorted copies the entries and keeps the source map's
         * comparator, so the copy's key order matches the source. For example, the static block's
         * ten names come back ordered as that comparator ranks them, not in the order they were
         * put.
         */
        public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap copyOf(final SortedMap<PbNotEmptyString, BuildStmtPartBinDirectiveOpt> map) {
            PbArguments.checkNotNull(map, "map");
            if (map.isEmpty()) {
                return getEmptyInstance();
            } else {
                return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap(ImmutableSortedMap.copyOfSorted(map));
            }
        }

        /**
         * Built from the empty ImmutableSortedMap. copyOf returns this for every empty input.
         */
        private static final de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap EMPTY_INSTANCE = new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap(ImmutableSortedMap.of());

        private OptLongMap(final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartBinDirectiveOpt> map) {
            super(map);
        }

        /**
         * Wraps the given sorted map directly, skipping copyOf's null check and empty-singleton
         * step.
         */
        @Override
        protected de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap copyOfImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartBinDirectiveOpt> map) {
            return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap(map);
        }

        /**
         * The new builder starts from these names and options instead of empty.
         */
        @Override
        protected de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap.Builder copyToBuilderImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartBinDirectiveOpt> map) {
            return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap.Builder(map);
        }

        public static final class Builder
            extends
            PbOptLongMap.Builder<BuildStmtPartBinDirectiveOpt, BuildStmtPartBinDirectiveOptDef.OptLongMap, BuildStmtPartBinDirectiveOptDef.OptLongMap.Builder> {

            /**
             * Starts an empty builder. The static block uses this for the ten long names.
             */
            public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap.Builder newInstance() {
                return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap.Builder();
            }

            public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap.Builder copyOf(final SortedMap<PbNotEmptyString, BuildStmtPartBinDirectiveOpt> map) {
                return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap.Builder(map);
            }

            /**
             * Starts a builder from an existing long map's entries.
             */
            public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap.Builder copyOf(final BuildStmtPartBinDirectiveOptDef.OptLongMap man) {
                return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap.Builder(man);
            }

            /**
             * Unlike the flag builder, no enum class token is passed, because the keys are names
             * held in a TreeMap.
             */
            private Builder() {
            }

            private Builder(final BuildStmtPartBinDirectiveOptDef.OptLongMap man) {
                super(man);
            }

            private Builder(final SortedMap<PbNotEmptyString, BuildStmtPartBinDirectiveOpt> map) {
                super(map);
            }

            /**
             * A TreeMap is a SortedMap, so copyOf's copyOfSorted keeps its comparator. An empty
             * TreeMap becomes the shared empty instance.
             */
            @Override
            protected de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptLongMap copyOfImpl(final TreeMap<PbNotEmptyString, BuildStmtPartBinDirectiveOpt> map) {
                return BuildStmtPartBinDirectiveOptDef.OptLongMap.copyOf(map);
            }

        }
    }

    /**
     * Same shape as OptLongMap but keyed by a single Character. For this definition it stays
     * empty.
     */
    public static final class OptShortMap
        extends
        PbOptShortMap<BuildStmtPartBinDirectiveOpt, BuildStmtPartBinDirectiveOptDef.OptShortMap.Builder, BuildStmtPartBinDirectiveOptDef.OptShortMap> {

        public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        /**
         * A null map fails the check, and an empty one returns the shared instance. Otherwise
         * copyOfSorted copies the entries and keeps the source's comparator.
         */
        public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap copyOf(final SortedMap<Character, BuildStmtPartBinDirectiveOpt> map) {
            PbArguments.checkNotNull(map, "map");
            if (map.isEmpty()) {
                return getEmptyInstance();
            } else {
                return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap(ImmutableSortedMap.copyOfSorted(map));
            }
        }

        /**
         * This is the object that the static block passes as the short map.
         */
        private static final de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap EMPTY_INSTANCE = new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap(ImmutableSortedMap.of());

        private OptShortMap(final ImmutableSortedMap<Character, BuildStmtPartBinDirectiveOpt> map) {
            super(map);
        }

        @Override
        protected de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap copyOfImpl(final ImmutableSortedMap<Character, BuildStmtPartBinDirectiveOpt> map) {
            return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap(map);
        }

        @Override
        protected de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap.Builder copyToBuilderImpl(final ImmutableSortedMap<Character, BuildStmtPartBinDirectiveOpt> map) {
            return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap.Builder(map);
        }

        public static final class Builder
            extends
            PbOptShortMap.Builder<BuildStmtPartBinDirectiveOpt, BuildStmtPartBinDirectiveOptDef.OptShortMap, BuildStmtPartBinDirectiveOptDef.OptShortMap.Builder> {

            public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap.Builder newInstance() {
                return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap.Builder();
            }

            public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap.Builder copyOf(final SortedMap<Character, BuildStmtPartBinDirectiveOpt> map) {
                return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap.Builder(map);
            }

            public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap.Builder copyOf(final BuildStmtPartBinDirectiveOptDef.OptShortMap man) {
                return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap.Builder(man);
            }

            /**
             * As with the long map builder, no enum class token is passed.
             */
            private Builder() {
            }

            private Builder(final BuildStmtPartBinDirectiveOptDef.OptShortMap map) {
                super(map);
            }

            private Builder(final SortedMap<Character, BuildStmtPartBinDirectiveOpt> map) {
                super(map);
            }

            /**
             * Routes the finished TreeMap through copyOf, so an empty builder gives
             * EMPTY_INSTANCE.
             */
            @Override
            protected de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptDef.OptShortMap copyOfImpl(final TreeMap<Character, BuildStmtPartBinDirectiveOpt> map) {
                return BuildStmtPartBinDirectiveOptDef.OptShortMap.copyOf(map);
            }

        }
    }

}
