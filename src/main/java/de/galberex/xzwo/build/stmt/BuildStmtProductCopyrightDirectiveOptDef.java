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

public final class BuildStmtProductCopyrightDirectiveOptDef
  extends PbOptDef< BuildStmtProductCopyrightDirectiveOpt,
                    BuildStmtProductCopyrightDirectiveOptDef.OptFlagsMap,
                    BuildStmtProductCopyrightDirectiveOptDef.OptLongMap,
                    BuildStmtProductCopyrightDirectiveOptDef.OptShortMap > {
  /**
   * Returns the same object on every call; it is created during class initialization, so no
   * locking is needed.
   */
  public static BuildStmtProductCopyrightDirectiveOptDef getInstance() {
    return INSTANCE;
  }

  private static final BuildStmtProductCopyrightDirectiveOptDef INSTANCE;

  static {
    // Both builders are built with nothing added, so the definition has no flags and no named
    // options.
    final OptFlagsMap.Builder p_optFlagsMapBuilder = OptFlagsMap.Builder.newInstance();
    final OptLongMap.Builder p_optLongMapBuilder = OptLongMap.Builder.newInstance();
    // Short names are left empty, so only positional arguments can match.
    final OptShortMap p_optShortMap = OptShortMap.getEmptyInstance();
    // Positional arguments are reported as OPTION_ARG, the only option the parser below expects.
    final PbOptional< BuildStmtProductCopyrightDirectiveOpt > p_optArgumentOnly = PbOptional.of(BuildStmtProductCopyrightDirectiveOpt.OPTION_ARG);
    // Passed to the base definition unchanged; this definition always uses true.
    final boolean p_allowReordering = true;
    INSTANCE = new BuildStmtProductCopyrightDirectiveOptDef(p_optFlagsMapBuilder.build(), p_optLongMapBuilder.build(), p_optShortMap, p_optArgumentOnly, p_allowReordering);
  }

  private BuildStmtProductCopyrightDirectiveOptDef(final OptFlagsMap p_optFlagsMap, final OptLongMap p_optLongMap, final OptShortMap p_optShortMap, final PbOptional< BuildStmtProductCopyrightDirectiveOpt > p_optArgumentOnly, final boolean p_allowReordering) {
    super(p_optFlagsMap, p_optLongMap, p_optShortMap, p_optArgumentOnly, p_allowReordering);
  }

  public static final class OptFlagsMap
    extends PbOptFlagsMap< BuildStmtProductCopyrightDirectiveOpt,
                           OptFlagsMap.Builder,
                           OptFlagsMap > {
    public static OptFlagsMap getEmptyInstance() {
      return EMPTY_INSTANCE;
    }

    /**
     * A null map is rejected by the argument check, and an empty map returns the shared empty
     * instance instead of a new object.
     */
    public static OptFlagsMap copyOf(final Map< BuildStmtProductCopyrightDirectiveOpt, PbFlagSet< PbOptFlag > > p_map) {
      PbArguments.checkNotNull(p_map, "map");
      if (p_map.isEmpty()) {
        return getEmptyInstance();
      }
      // Guava's immutableEnumMap copies the entries into a map that iterates in enum declaration
      // order and throws on any null key or value.
      return new OptFlagsMap(Maps.immutableEnumMap(p_map));
    }

    private OptFlagsMap(final ImmutableMap< BuildStmtProductCopyrightDirectiveOpt, PbFlagSet< PbOptFlag > > p_map) {
      super(p_map);
    }

    @Override
    protected OptFlagsMap copyOfImpl(final ImmutableMap< BuildStmtProductCopyrightDirectiveOpt, PbFlagSet< PbOptFlag > > p_map) {
      return new OptFlagsMap(p_map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableMap< BuildStmtProductCopyrightDirectiveOpt, PbFlagSet< PbOptFlag > > p_map) {
      return new Builder(p_map);
    }

    public static final class Builder
      extends PbOptFlagsMap.Builder< BuildStmtProductCopyrightDirectiveOpt,
                                     OptFlagsMap,
                                     Builder > {
      public static Builder newInstance() {
        return new Builder();
      }

      /**
       * Starts a builder pre-filled with the entries of a plain map.
       */
      public static Builder copyOf(final Map< BuildStmtProductCopyrightDirectiveOpt, PbFlagSet< PbOptFlag > > p_map) {
        return new Builder(p_map);
      }

      public static Builder copyOf(final OptFlagsMap p_optLongMap) {
        return new Builder(p_optLongMap);
      }

      /**
       * The enum class is handed to the base builder, which the long and short builders do not
       * need.
       */
      private Builder() {
        super(BuildStmtProductCopyrightDirectiveOpt.class);
      }

      private Builder(final OptFlagsMap p_optLongMap) {
        super(p_optLongMap, BuildStmtProductCopyrightDirectiveOpt.class);
      }

      private Builder(final Map< BuildStmtProductCopyrightDirectiveOpt, PbFlagSet< PbOptFlag > > p_map) {
        super(p_map, BuildStmtProductCopyrightDirectiveOpt.class);
      }

      @Override
      protected OptFlagsMap copyOfImpl(final EnumMap< BuildStmtProductCopyrightDirectiveOpt, PbFlagSet< PbOptFlag > > p_map) {
        return OptFlagsMap.copyOf(p_map);
      }
    }

    /**
     * The shared empty flags map, created once in the static block below and returned for every
     * empty input.
     */
    private static final OptFlagsMap EMPTY_INSTANCE;

    static {
      EMPTY_INSTANCE = new OptFlagsMap(ImmutableMap.of());
    }
  }

  public static final class OptLongMap
    extends PbOptLongMap< BuildStmtProductCopyrightDirectiveOpt,
                          OptLongMap.Builder,
                          OptLongMap > {
    public static OptLongMap getEmptyInstance() {
      return EMPTY_INSTANCE;
    }

    /**
     * Same rules as the flags copyOf, except that copyOfSorted keeps the comparator of the source
     * map, so lookup order follows it.
     */
    public static OptLongMap copyOf(final SortedMap< PbNotEmptyString, BuildStmtProductCopyrightDirectiveOpt > p_map) {
      PbArguments.checkNotNull(p_map, "map");
      if (p_map.isEmpty()) {
        return getEmptyInstance();
      }
      return new OptLongMap(ImmutableSortedMap.copyOfSorted(p_map));
    }

    private OptLongMap(final ImmutableSortedMap< PbNotEmptyString, BuildStmtProductCopyrightDirectiveOpt > p_map) {
      super(p_map);
    }

    @Override
    protected OptLongMap copyOfImpl(final ImmutableSortedMap< PbNotEmptyString, BuildStmtProductCopyrightDirectiveOpt > p_map) {
      return new OptLongMap(p_map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap< PbNotEmptyString, BuildStmtProductCopyrightDirectiveOpt > p_map) {
      return new Builder(p_map);
    }

    public static final class Builder
      extends PbOptLongMap.Builder< BuildStmtProductCopyrightDirectiveOpt,
                                    OptLongMap,
                                    Builder > {
      public static Builder newInstance() {
        return new Builder();
      }

      public static Builder copyOf(final SortedMap< PbNotEmptyString, BuildStmtProductCopyrightDirectiveOpt > p_map) {
        return new Builder(p_map);
      }

      public static Builder copyOf(final OptLongMap p_optLongMap) {
        return new Builder(p_optLongMap);
      }

      /**
       * Unlike the flags builder, no enum class is passed to the base builder.
       */
      private Builder() {
        super();
      }

      private Builder(final OptLongMap p_optLongMap) {
        super(p_optLongMap);
      }

      private Builder(final SortedMap< PbNotEmptyString, BuildStmtProductCopyrightDirectiveOpt > p_map) {
        super(p_map);
      }

      @Override
      protected OptLongMap copyOfImpl(final TreeMap< PbNotEmptyString, BuildStmtProductCopyrightDirectiveOpt > p_map) {
        return OptLongMap.copyOf(p_map);
      }
    }

    /**
     * The shared empty long-name map, returned by getEmptyInstance and used for every empty copy.
     */
    private static final OptLongMap EMPTY_INSTANCE;

    static {
      EMPTY_INSTANCE = new OptLongMap(ImmutableSortedMap.of());
    }
  }

  public static final class OptShortMap
    extends PbOptShortMap< BuildStmtProductCopyrightDirectiveOpt,
                           OptShortMap.Builder,
                           OptShortMap > {
    public static OptShortMap getEmptyInstance() {
      return EMPTY_INSTANCE;
    }

    /**
     * Keys are single characters; a null map throws, an empty one gives the shared instance, and
     * any other map is copied with its comparator kept.
     */
    public static OptShortMap copyOf(final SortedMap< Character, BuildStmtProductCopyrightDirectiveOpt > p_map) {
      PbArguments.checkNotNull(p_map, "map");
      if (p_map.isEmpty()) {
        return getEmptyInstance();
      }
      return new OptShortMap(ImmutableSortedMap.copyOfSorted(p_map));
    }

    private OptShortMap(final ImmutableSortedMap< Character, BuildStmtProductCopyrightDirectiveOpt > p_map) {
      super(p_map);
    }

    @Override
    protected OptShortMap copyOfImpl(final ImmutableSortedMap< Character, BuildStmtProductCopyrightDirectiveOpt > p_map) {
      return new OptShortMap(p_map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap< Character, BuildStmtProductCopyrightDirectiveOpt > p_map) {
      return new Builder(p_map);
    }

    public static final class Builder
      extends PbOptShortMap.Builder< BuildStmtProductCopyrightDirectiveOpt,
                                     OptShortMap,
                                     Builder > {
      public static Builder newInstance() {
        return new Builder();
      }

      public static Builder copyOf(final SortedMap< Character, BuildStmtProductCopyrightDirectiveOpt > p_map) {
        return new Builder(p_map);
      }

      public static Builder copyOf(final OptShortMap p_optShortMap) {
        return new Builder(p_optShortMap);
      }

      private Builder() {
        super();
      }

      private Builder(final OptShortMap p_optShortMap) {
        super(p_optShortMap);
      }

      private Builder(final SortedMap< Character, BuildStmtProductCopyrightDirectiveOpt > p_map) {
        super(p_map);
      }

      @Override
      protected OptShortMap copyOfImpl(final TreeMap< Character, BuildStmtProductCopyrightDirectiveOpt > p_map) {
        // Empty builder contents resolve to the shared empty short map through copyOf.
        return OptShortMap.copyOf(p_map);
      }
    }

    private static final OptShortMap EMPTY_INSTANCE;

    static {
      // Built once; the outer definition takes this instance directly rather than building a short
      // map.
      EMPTY_INSTANCE = new OptShortMap(ImmutableSortedMap.of());
    }
  }

}
