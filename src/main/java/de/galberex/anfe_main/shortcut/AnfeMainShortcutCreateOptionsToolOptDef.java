/*
 * Defines the command-line grammar of the create-options command as one shared instance built in
 * the static initializer. It maps the long option configuration-file to CONFIGURATION_FILE and
 * gives that option the ARGUMENT and ONCE flags. It declares no short options and no argument-only
 * option, and it enables reordering. The three nested map types each pair an immutable map with a
 * builder, and their copyOf methods return one shared empty instance for empty input.
 */
package de.galberex.anfe_main.shortcut;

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

public final class AnfeMainShortcutCreateOptionsToolOptDef extends PbOptDef<AnfeMainShortcutCreateOptionsToolOpt, AnfeMainShortcutCreateOptionsToolOptDef.OptFlagsMap, AnfeMainShortcutCreateOptionsToolOptDef.OptLongMap, AnfeMainShortcutCreateOptionsToolOptDef.OptShortMap> {
    /**
     * Built in the static block below and returned as is by getInstance;
     * AnfeMainShortcutCreateOptionsToolOptSeq parses with it.
     */
    private static final AnfeMainShortcutCreateOptionsToolOptDef INSTANCE;

    public static AnfeMainShortcutCreateOptionsToolOptDef getInstance() {
        return INSTANCE;
    }

    private AnfeMainShortcutCreateOptionsToolOptDef(OptFlagsMap optFlagsMap, OptLongMap optLongMap, OptShortMap optShortMap, PbOptional<AnfeMainShortcutCreateOptionsToolOpt> optArgumentOnly, boolean reorder) {
        super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
    }

    static {
        OptFlagsMap.Builder optFlagsMap = OptFlagsMap.Builder.newInstance();
        OptLongMap.Builder optLongMap = OptLongMap.Builder.newInstance();
        // The long name is written without leading dashes and is the only key in the long map.
        optLongMap.put("configuration-file", AnfeMainShortcutCreateOptionsToolOpt.CONFIGURATION_FILE);
        // Stores ARGUMENT and ONCE as this option's flags; the tool depends on ARGUMENT when it
        // asserts that an argument is present.
        optFlagsMap.put(AnfeMainShortcutCreateOptionsToolOpt.CONFIGURATION_FILE, PbOptFlag.ARGUMENT, new PbOptFlag[]{PbOptFlag.ONCE});
        // There are no short letters, so the shared empty short map is used directly instead of a
        // builder.
        OptShortMap optShortMap = OptShortMap.getEmptyInstance();

        // Left empty, so no option is marked as argument-only.
        PbOptional<AnfeMainShortcutCreateOptionsToolOpt> optArgumentOnly = PbOptional.empty();
        boolean reorder = true;
        // The casts match the concrete types that each Builder's copyOfImpl returns.
        INSTANCE = new AnfeMainShortcutCreateOptionsToolOptDef((OptFlagsMap)optFlagsMap.build(), (OptLongMap)optLongMap.build(), optShortMap, optArgumentOnly, reorder);
    }

    /**
     * Immutable option-to-flags map for this enum, backed by a Guava ImmutableMap.
     */
    public static final class OptFlagsMap extends PbOptFlagsMap<AnfeMainShortcutCreateOptionsToolOpt, OptFlagsMap.Builder, OptFlagsMap> {
        /**
         * Shared empty value returned by getEmptyInstance and by copyOf for empty input.
         */
        private static final OptFlagsMap EMPTY_INSTANCE = new OptFlagsMap(ImmutableMap.of());

        public static OptFlagsMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        /**
         * Rejects null, returns the shared empty instance for an empty map, and otherwise makes an
         * immutable enum-keyed copy, so later changes to the argument do not reach the result.
         */
        public static OptFlagsMap copyOf(Map<AnfeMainShortcutCreateOptionsToolOpt, PbFlagSet<PbOptFlag>> map) {
            PbArguments.checkNotNull(map, "map");
            return map.isEmpty() ? getEmptyInstance() : new OptFlagsMap(Maps.immutableEnumMap(map));
        }

        private OptFlagsMap(ImmutableMap<AnfeMainShortcutCreateOptionsToolOpt, PbFlagSet<PbOptFlag>> map) {
            super(map);
        }

        /**
         * Unlike copyOf, this wraps the given immutable map directly, with no null check and no
         * empty-instance substitution.
         */
        protected OptFlagsMap copyOfImpl(ImmutableMap<AnfeMainShortcutCreateOptionsToolOpt, PbFlagSet<PbOptFlag>> map) {
            return new OptFlagsMap(map);
        }

        protected OptFlagsMap.Builder copyToBuilderImpl(ImmutableMap<AnfeMainShortcutCreateOptionsToolOpt, PbFlagSet<PbOptFlag>> map) {
            return OptFlagsMap.Builder.copyOf(map);
        }

        /**
         * Mutable builder; the enum class goes to the base constructor, matching the EnumMap that
         * copyOfImpl receives.
         */
        public static final class Builder extends PbOptFlagsMap.Builder<AnfeMainShortcutCreateOptionsToolOpt, OptFlagsMap, OptFlagsMap.Builder> {
            public static OptFlagsMap.Builder newInstance() {
                return new OptFlagsMap.Builder();
            }

            public static OptFlagsMap.Builder copyOf(Map<AnfeMainShortcutCreateOptionsToolOpt, PbFlagSet<PbOptFlag>> map) {
                return new OptFlagsMap.Builder(map);
            }

            public static OptFlagsMap.Builder copyOf(OptFlagsMap source) {
                return new OptFlagsMap.Builder(source);
            }

            private Builder() {
                super(AnfeMainShortcutCreateOptionsToolOpt.class);
            }

            private Builder(OptFlagsMap source) {
                super(source, AnfeMainShortcutCreateOptionsToolOpt.class);
            }

            private Builder(Map<AnfeMainShortcutCreateOptionsToolOpt, PbFlagSet<PbOptFlag>> map) {
                super(map, AnfeMainShortcutCreateOptionsToolOpt.class);
            }

            /**
             * Finishes through copyOf, so an empty builder yields the shared empty instance and a
             * non-empty one an immutable enum-map copy.
             */
            protected OptFlagsMap copyOfImpl(EnumMap<AnfeMainShortcutCreateOptionsToolOpt, PbFlagSet<PbOptFlag>> map) {
                return OptFlagsMap.copyOf(map);
            }
        }
    }

    /**
     * Long-name map kept sorted by PbNotEmptyString, with the same empty-instance rule as
     * OptFlagsMap.
     */
    public static final class OptLongMap extends PbOptLongMap<AnfeMainShortcutCreateOptionsToolOpt, OptLongMap.Builder, OptLongMap> {
        private static final OptLongMap EMPTY_INSTANCE = new OptLongMap(ImmutableSortedMap.of());

        public static OptLongMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        public static OptLongMap copyOf(SortedMap<PbNotEmptyString, AnfeMainShortcutCreateOptionsToolOpt> map) {
            PbArguments.checkNotNull(map, "map");
            // ImmutableSortedMap.copyOfSorted keeps the argument's comparator and order in the
            // copy.
            return map.isEmpty() ? getEmptyInstance() : new OptLongMap(ImmutableSortedMap.copyOfSorted(map));
        }

        private OptLongMap(ImmutableSortedMap<PbNotEmptyString, AnfeMainShortcutCreateOptionsToolOpt> map) {
            super(map);
        }

        protected OptLongMap copyOfImpl(ImmutableSortedMap<PbNotEmptyString, AnfeMainShortcutCreateOptionsToolOpt> map) {
            return new OptLongMap(map);
        }

        protected OptLongMap.Builder copyToBuilderImpl(ImmutableSortedMap<PbNotEmptyString, AnfeMainShortcutCreateOptionsToolOpt> map) {
            return OptLongMap.Builder.copyOf(map);
        }

        public static final class Builder extends PbOptLongMap.Builder<AnfeMainShortcutCreateOptionsToolOpt, OptLongMap, OptLongMap.Builder> {
            public static OptLongMap.Builder newInstance() {
                return new OptLongMap.Builder();
            }

            public static OptLongMap.Builder copyOf(SortedMap<PbNotEmptyString, AnfeMainShortcutCreateOptionsToolOpt> map) {
                return new OptLongMap.Builder(map);
            }

            public static OptLongMap.Builder copyOf(OptLongMap source) {
                return new OptLongMap.Builder(source);
            }

            /**
             * Unlike the flags builder, the long and short builders pass no enum class to their
             * base.
             */
            private Builder() {
            }

            private Builder(OptLongMap source) {
                super(source);
            }

            private Builder(SortedMap<PbNotEmptyString, AnfeMainShortcutCreateOptionsToolOpt> map) {
                super(map);
            }

            /**
             * Finishes from the builder's TreeMap through copyOf, applying the same empty-instance
             * rule.
             */
            protected OptLongMap copyOfImpl(TreeMap<PbNotEmptyString, AnfeMainShortcutCreateOptionsToolOpt> map) {
                return OptLongMap.copyOf(map);
            }
        }
    }

    /**
     * Short-option map keyed by single characters in sorted order; this definition uses only its
     * empty instance.
     */
    public static final class OptShortMap extends PbOptShortMap<AnfeMainShortcutCreateOptionsToolOpt, OptShortMap.Builder, OptShortMap> {
        private static final OptShortMap EMPTY_INSTANCE = new OptShortMap(ImmutableSortedMap.of());

        public static OptShortMap getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        public static OptShortMap copyOf(SortedMap<Character, AnfeMainShortcutCreateOptionsToolOpt> map) {
            PbArguments.checkNotNull(map, "map");
            return map.isEmpty() ? getEmptyInstance() : new OptShortMap(ImmutableSortedMap.copyOfSorted(map));
        }

        private OptShortMap(ImmutableSortedMap<Character, AnfeMainShortcutCreateOptionsToolOpt> map) {
            super(map);
        }

        protected OptShortMap copyOfImpl(ImmutableSortedMap<Character, AnfeMainShortcutCreateOptionsToolOpt> map) {
            return new OptShortMap(map);
        }

        protected OptShortMap.Builder copyToBuilderImpl(ImmutableSortedMap<Character, AnfeMainShortcutCreateOptionsToolOpt> map) {
            return OptShortMap.Builder.copyOf(map);
        }

        public static final class Builder extends PbOptShortMap.Builder<AnfeMainShortcutCreateOptionsToolOpt, OptShortMap, OptShortMap.Builder> {
            public static OptShortMap.Builder newInstance() {
                return new OptShortMap.Builder();
            }

            public static OptShortMap.Builder copyOf(SortedMap<Character, AnfeMainShortcutCreateOptionsToolOpt> map) {
                return new OptShortMap.Builder(map);
            }

            public static OptShortMap.Builder copyOf(OptShortMap source) {
                return new OptShortMap.Builder(source);
            }

            private Builder() {
            }

            private Builder(OptShortMap source) {
                super(source);
            }

            private Builder(SortedMap<Character, AnfeMainShortcutCreateOptionsToolOpt> map) {
                super(map);
            }

            /**
             * Same finishing path as the long-map builder, from a TreeMap through copyOf.
             */
            protected OptShortMap copyOfImpl(TreeMap<Character, AnfeMainShortcutCreateOptionsToolOpt> map) {
                return OptShortMap.copyOf(map);
            }
        }
    }
}
