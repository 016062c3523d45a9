/*
 * Holds the one shared, immutable option definition for the friendly directive's arguments. No
 * flags, long names or short letters are registered, and OPTION_ARG is given to the superclass as
 * the argument-only option, with reorder set to true. The nested flags, long and short map types
 * each wrap an immutable Guava map. Each has a Builder; copyToBuilderImpl and the Builder's
 * copyOfImpl move entries between the mutable and immutable forms. Every static copyOf checks for
 * null and maps an empty input to one shared empty instance, so callers never get a fresh empty
 * map.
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

/** immutable static option definition */
public final class BuildStmtProductFriendlyDirectiveOptDef
  extends PbOptDef<
          BuildStmtProductFriendlyDirectiveOpt,
          BuildStmtProductFriendlyDirectiveOptDef.OptFlagsMap,
          BuildStmtProductFriendlyDirectiveOptDef.OptLongMap,
          BuildStmtProductFriendlyDirectiveOptDef.OptShortMap> {
  /**
   * Set exactly once by the static block and handed out by getInstance, so each option sequence
   * shares one definition.
   */
  private static final BuildStmtProductFriendlyDirectiveOptDef INSTANCE;

  static {
    // Nothing is put into either builder before build, so the resulting flags and long-name maps
    // are empty.
    final OptFlagsMap.Builder optFlagsMap = OptFlagsMap.Builder.newInstance();
    final OptLongMap.Builder optLongMap = OptLongMap.Builder.newInstance();
    // The empty short map is used as is, because no single-letter option is defined.
    final OptShortMap optShortMap = OptShortMap.getEmptyInstance();
    // OPTION_ARG is given to the superclass as the argument-only option; it is the constant that
    // the friendly directive's parse switch handles.
    final PbOptional<BuildStmtProductFriendlyDirectiveOpt> optArgumentOnly =
      PbOptional.of(BuildStmtProductFriendlyDirectiveOpt.OPTION_ARG);

    // Forwarded to the superclass as its reorder argument; the option handling that reads it lives
    // in PbOptDef.
    final boolean reorder = true;
    INSTANCE =
      new BuildStmtProductFriendlyDirectiveOptDef(
        optFlagsMap.build(), optLongMap.build(), optShortMap, optArgumentOnly, reorder);
  }

  /**
   * Always returns the one definition created during class initialization.
   */
  public static BuildStmtProductFriendlyDirectiveOptDef getInstance() {
    return INSTANCE;
  }

  /**
   * Private, so new definitions can only come from the static block.
   */
  private BuildStmtProductFriendlyDirectiveOptDef(
    final OptFlagsMap optFlagsMap,
    final OptLongMap optLongMap,
    final OptShortMap optShortMap,
    final PbOptional<BuildStmtProductFriendlyDirectiveOpt> optArgumentOnly,
    final boolean reorder) {
    super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
  }

  /** immutable option flag definition */
  public static final class OptFlagsMap
    extends PbOptFlagsMap<
            BuildStmtProductFriendlyDirectiveOpt,
            OptFlagsMap.Builder,
            OptFlagsMap> {
    /**
     * Shared empty flags map; getEmptyInstance and copyOf for empty input both return this same
     * object.
     */
    private static final OptFlagsMap EMPTY_INSTANCE =
      new OptFlagsMap(ImmutableMap.of());

    public static OptFlagsMap getEmptyInstance() {
      return EMPTY_INSTANCE;
    }

    /**
     * Rejects null through checkNotNull and returns EMPTY_INSTANCE for an empty map. Other input
     * is copied by Guava's immutableEnumMap into an immutable map in enum declaration order, which
     * also rejects null keys and values. The result does not change if the caller's map is
     * modified afterwards.
     */
    public static OptFlagsMap copyOf(
      final Map<BuildStmtProductFriendlyDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
      PbArguments.checkNotNull(map, "map");

      if (map.isEmpty()) {
        return getEmptyInstance();
      }

      return new OptFlagsMap(Maps.immutableEnumMap(map));
    }

    private OptFlagsMap(
      final ImmutableMap<
              BuildStmtProductFriendlyDirectiveOpt, PbFlagSet<PbOptFlag>>
        map) {
      super(map);
    }

    /**
     * Takes a map that is already an ImmutableMap, so it is wrapped as is with no copy.
     */
    @Override
    protected OptFlagsMap copyOfImpl(
      final ImmutableMap<BuildStmtProductFriendlyDirectiveOpt, PbFlagSet<PbOptFlag>>
        map) {
      return new OptFlagsMap(map);
    }

    /**
     * Seeds a new Builder with this map's entries through the Map-taking constructor.
     */
    @Override
    protected OptFlagsMap.Builder copyToBuilderImpl(
      final ImmutableMap<BuildStmtProductFriendlyDirectiveOpt, PbFlagSet<PbOptFlag>>
        map) {
      return new OptFlagsMap.Builder(map);
    }

    public static final class Builder
      extends PbOptFlagsMap.Builder<
              BuildStmtProductFriendlyDirectiveOpt,
              OptFlagsMap,
              OptFlagsMap.Builder> {
      public static OptFlagsMap.Builder newInstance() {
        return new OptFlagsMap.Builder();
      }

      public static OptFlagsMap.Builder copyOf(
        final Map<BuildStmtProductFriendlyDirectiveOpt, PbFlagSet<PbOptFlag>>
          map) {
        return new OptFlagsMap.Builder(map);
      }

      public static OptFlagsMap.Builder copyOf(OptFlagsMap source) {
        return new OptFlagsMap.Builder(source);
      }

      /**
       * The enum class goes to the superclass here, while the long and short builders pass none;
       * copyOfImpl of this Builder receives an EnumMap of that enum.
       */
      private Builder() {
        super(BuildStmtProductFriendlyDirectiveOpt.class);
      }

      private Builder(final OptFlagsMap source) {
        super(source, BuildStmtProductFriendlyDirectiveOpt.class);
      }

      private Builder(
        final Map<BuildStmtProductFriendlyDirectiveOpt, PbFlagSet<PbOptFlag>>
          map) {
        super(map, BuildStmtProductFriendlyDirectiveOpt.class);
      }

      /**
       * Sends the EnumMap through copyOf, so an empty builder yields the shared empty instance and
       * a filled one becomes an immutable enum map.
       */
      @Override
      protected OptFlagsMap copyOfImpl(
        final EnumMap<
                BuildStmtProductFriendlyDirectiveOpt, PbFlagSet<PbOptFlag>>
          map) {
        return OptFlagsMap.copyOf(map);
      }
    }
  }

  /** immutable long option definition */
  public static final class OptLongMap
    extends PbOptLongMap<
            BuildStmtProductFriendlyDirectiveOpt,
            OptLongMap.Builder,
            OptLongMap> {
    /**
     * Shared empty long-name map, returned whenever copyOf gets an empty input.
     */
    private static final OptLongMap EMPTY_INSTANCE =
      new OptLongMap(ImmutableSortedMap.of());

    public static OptLongMap getEmptyInstance() {
      return EMPTY_INSTANCE;
    }

    /**
     * Null fails in checkNotNull, and an empty map returns EMPTY_INSTANCE. Any other map is copied
     * by copyOfSorted, which keeps the source comparator, so the key order of the PbNotEmptyString
     * names stays as the caller sorted it.
     */
    public static OptLongMap copyOf(
      final SortedMap<PbNotEmptyString, BuildStmtProductFriendlyDirectiveOpt>
        map) {
      PbArguments.checkNotNull(map, "map");

      if (map.isEmpty()) {
        return getEmptyInstance();
      }

      return new OptLongMap(ImmutableSortedMap.copyOfSorted(map));
    }

    private OptLongMap(
      final ImmutableSortedMap<
              PbNotEmptyString, BuildStmtProductFriendlyDirectiveOpt>
        map) {
      super(map);
    }

    /**
     * Wraps an ImmutableSortedMap directly, since it needs no further copy.
     */
    @Override
    protected OptLongMap copyOfImpl(
      final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductFriendlyDirectiveOpt>
        map) {
      return new OptLongMap(map);
    }

    @Override
    protected OptLongMap.Builder copyToBuilderImpl(
      final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductFriendlyDirectiveOpt>
        map) {
      return new OptLongMap.Builder(map);
    }

    public static final class Builder
      extends PbOptLongMap.Builder<
              BuildStmtProductFriendlyDirectiveOpt,
              OptLongMap,
              OptLongMap.Builder> {
      public static OptLongMap.Builder newInstance() {
        return new OptLongMap.Builder();
      }

      public static OptLongMap.Builder copyOf(
        final SortedMap<
                PbNotEmptyString, BuildStmtProductFriendlyDirectiveOpt>
          map) {
        return new OptLongMap.Builder(map);
      }

      public static OptLongMap.Builder copyOf(OptLongMap source) {
        return new OptLongMap.Builder(source);
      }

      /**
       * No enum class is passed, in contrast to the flags builder; copyOfImpl here is handed a
       * TreeMap.
       */
      private Builder() {}

      private Builder(final OptLongMap source) {
        super(source);
      }

      private Builder(
        final SortedMap<
                PbNotEmptyString, BuildStmtProductFriendlyDirectiveOpt>
          map) {
        super(map);
      }

      /**
       * Goes through copyOf, so the TreeMap's comparator carries over and an empty tree gives the
       * shared empty map.
       */
      @Override
      protected OptLongMap copyOfImpl(
        final TreeMap<PbNotEmptyString, BuildStmtProductFriendlyDirectiveOpt>
          map) {
        return OptLongMap.copyOf(map);
      }
    }
  }

  /** immutable short option definition */
  public static final class OptShortMap
    extends PbOptShortMap<
            BuildStmtProductFriendlyDirectiveOpt,
            OptShortMap.Builder,
            OptShortMap> {
    /**
     * Shared empty short-letter map, passed directly by the outer static block.
     */
    private static final OptShortMap EMPTY_INSTANCE =
      new OptShortMap(ImmutableSortedMap.of());

    public static OptShortMap getEmptyInstance() {
      return EMPTY_INSTANCE;
    }

    /**
     * Applies the long-name rules to single-character keys. Null is rejected, an empty map gives
     * EMPTY_INSTANCE, and any other map becomes an immutable sorted copy with the source
     * comparator.
     */
    public static OptShortMap copyOf(
      final SortedMap<Character, BuildStmtProductFriendlyDirectiveOpt> map) {
      PbArguments.checkNotNull(map, "map");

      if (map.isEmpty()) {
        return getEmptyInstance();
      }

      return new OptShortMap(ImmutableSortedMap.copyOfSorted(map));
    }

    private OptShortMap(
      final ImmutableSortedMap<
              Character, BuildStmtProductFriendlyDirectiveOpt>
        map) {
      super(map);
    }

    @Override
    protected OptShortMap copyOfImpl(
      final ImmutableSortedMap<Character, BuildStmtProductFriendlyDirectiveOpt>
        map) {
      return new OptShortMap(map);
    }

    @Override
    protected OptShortMap.Builder copyToBuilderImpl(
      final ImmutableSortedMap<Character, BuildStmtProductFriendlyDirectiveOpt>
        map) {
      return new OptShortMap.Builder(map);
    }

    public static final class Builder
      extends PbOptShortMap.Builder<
              BuildStmtProductFriendlyDirectiveOpt,
              OptShortMap,
              OptShortMap.Builder> {
      public static OptShortMap.Builder newInstance() {
        return new OptShortMap.Builder();
      }

      public static OptShortMap.Builder copyOf(
        final SortedMap<Character, BuildStmtProductFriendlyDirectiveOpt>
          map) {
        return new OptShortMap.Builder(map);
      }

      public static OptShortMap.Builder copyOf(OptShortMap source) {
        return new OptShortMap.Builder(source);
      }

      private Builder() {}

      private Builder(final OptShortMap source) {
        super(source);
      }

      private Builder(
        final SortedMap<Character, BuildStmtProductFriendlyDirectiveOpt>
          map) {
        super(map);
      }

      /**
       * Delegates to copyOf, so the TreeMap filled by this Builder becomes an ImmutableSortedMap,
       * or the shared empty one when no letter was added.
       */
      @Override
      protected OptShortMap copyOfImpl(
        final TreeMap<Character, BuildStmtProductFriendlyDirectiveOpt>
          map) {
        return OptShortMap.copyOf(map);
      }
    }
  }
}
