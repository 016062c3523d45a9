/*
 * Defines how the vendor directive's argument list is split into options. A single shared
 * definition carries no flags, no long names and no short letters, and names OPTION_ARG as the
 * option used for plain arguments. Three nested immutable map types, each with a mutable Builder,
 * hold the flag sets per option, the long-name table and the short-letter table. Each type follows
 * one pattern: a shared empty instance, a null-checked copyOf that returns that instance for empty
 * input, and copyOfImpl/copyToBuilderImpl hooks through which the Pb base classes convert between
 * maps and builders.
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

public final class BuildStmtProductVendorDirectiveOptDef
  extends
  PbOptDef<BuildStmtProductVendorDirectiveOpt, BuildStmtProductVendorDirectiveOptDef.OptFlagsMap, BuildStmtProductVendorDirectiveOptDef.OptLongMap, BuildStmtProductVendorDirectiveOptDef.OptShortMap>
{

  /**
   * The singleton definition. It is built once in the static initializer, returned by getInstance,
   * and read by every vendor option sequence.
   */
  private static final BuildStmtProductVendorDirectiveOptDef INSTANCE;

  static
  {
    // Neither builder receives an entry before build, so the definition carries an empty flag map
    // and an empty long-name map.
    final BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.Builder optFlagsMap = BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.Builder.newInstance();

    final BuildStmtProductVendorDirectiveOptDef.OptLongMap.Builder optLongMap = BuildStmtProductVendorDirectiveOptDef.OptLongMap.Builder.newInstance();

    // The short map needs no builder, because the shared empty instance already is the empty
    // letter table wanted here.
    final BuildStmtProductVendorDirectiveOptDef.OptShortMap optShortMap = BuildStmtProductVendorDirectiveOptDef.OptShortMap.getEmptyInstance();

    // OPTION_ARG is the option under which plain arguments are reported. It matches the single
    // case that BuildStmtProductVendorDirective.parse handles.
    final PbOptional<BuildStmtProductVendorDirectiveOpt> optArgumentOnly = PbOptional
      .of(BuildStmtProductVendorDirectiveOpt.OPTION_ARG);

    // The reorder flag is fixed at true for this definition and handed to PbOptDef together with
    // the maps.
    final boolean reorder = true;

    INSTANCE = new BuildStmtProductVendorDirectiveOptDef(optFlagsMap.build(), optLongMap.build(), optShortMap, optArgumentOnly, reorder);
  }

  public static BuildStmtProductVendorDirectiveOptDef getInstance()
  {

    return INSTANCE;
  }

  /**
   * The constructor is private, so INSTANCE remains the only definition. The base constructor
   * receives the three maps, the argument option and the reorder flag in that order.
   */
  private BuildStmtProductVendorDirectiveOptDef(final BuildStmtProductVendorDirectiveOptDef.OptFlagsMap optFlagsMap,
      final BuildStmtProductVendorDirectiveOptDef.OptLongMap optLongMap,
      final BuildStmtProductVendorDirectiveOptDef.OptShortMap optShortMap,
      final PbOptional<BuildStmtProductVendorDirectiveOpt> optArgumentOnly, final boolean reorder)
  {

    super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
  }

  /**
   * Immutable map from each option to its flag set, keyed by the option enum.
   */
  public static final class OptFlagsMap
    extends PbOptFlagsMap<BuildStmtProductVendorDirectiveOpt, BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.Builder, BuildStmtProductVendorDirectiveOptDef.OptFlagsMap>
  {

    /**
     * Empty instance returned for any empty input, so empty flag maps share one object.
     */
    private static final BuildStmtProductVendorDirectiveOptDef.OptFlagsMap EMPTY_INSTANCE = new BuildStmtProductVendorDirectiveOptDef.OptFlagsMap(
      ImmutableMap.of());

    public static BuildStmtProductVendorDirectiveOptDef.OptFlagsMap getEmptyInstance()
    {

      return EMPTY_INSTANCE;
    }

    public static BuildStmtProductVendorDirectiveOptDef.OptFlagsMap copyOf(
      final Map<BuildStmtProductVendorDirectiveOpt, PbFlagSet<PbOptFlag>> map)
    {

      PbArguments.checkNotNull(map, "map");

      // A null map fails in checkNotNull, and an empty map returns EMPTY_INSTANCE before any
      // copying happens.
      if (map.isEmpty())
      {
        return getEmptyInstance();
      }

      // Maps.immutableEnumMap copies the entries into an enum-keyed immutable map. It iterates in
      // the declaration order of the constants and throws on null keys or values.
      return new BuildStmtProductVendorDirectiveOptDef.OptFlagsMap(Maps.immutableEnumMap(map));
    }

    private OptFlagsMap(final ImmutableMap<BuildStmtProductVendorDirectiveOpt, PbFlagSet<PbOptFlag>> map)
    {

      super(map);
    }

    /**
     * Base hook that wraps an already immutable map directly, without the empty check or a copy.
     */
    @Override
    protected BuildStmtProductVendorDirectiveOptDef.OptFlagsMap copyOfImpl(
      final ImmutableMap<BuildStmtProductVendorDirectiveOpt, PbFlagSet<PbOptFlag>> map)
    {

      return new BuildStmtProductVendorDirectiveOptDef.OptFlagsMap(map);
    }

    /**
     * Base hook that starts a builder seeded with the map's current entries.
     */
    @Override
    protected BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.Builder copyToBuilderImpl(
      final ImmutableMap<BuildStmtProductVendorDirectiveOpt, PbFlagSet<PbOptFlag>> map)
    {

      return new BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.Builder(map);
    }

    /**
     * Mutable builder for the flag map. Every constructor passes the option enum's class to the
     * base builder, unlike the long and short builders.
     */
    public static final class Builder
      extends PbOptFlagsMap.Builder<BuildStmtProductVendorDirectiveOpt, BuildStmtProductVendorDirectiveOptDef.OptFlagsMap, BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.Builder>
    {

      public static BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.Builder newInstance()
      {

        return new BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.Builder();
      }

      public static BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.Builder copyOf(
        final Map<BuildStmtProductVendorDirectiveOpt, PbFlagSet<PbOptFlag>> map)
      {

        return new BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.Builder(map);
      }

      public static BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.Builder copyOf(
        final BuildStmtProductVendorDirectiveOptDef.OptFlagsMap source)
      {

        return new BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.Builder(source);
      }

      private Builder()
      {

        super(BuildStmtProductVendorDirectiveOpt.class);
      }

      private Builder(final BuildStmtProductVendorDirectiveOptDef.OptFlagsMap source)
      {

        super(source, BuildStmtProductVendorDirectiveOpt.class);
      }

      private Builder(final Map<BuildStmtProductVendorDirectiveOpt, PbFlagSet<PbOptFlag>> map)
      {

        super(map, BuildStmtProductVendorDirectiveOpt.class);
      }

      /**
       * Receives the builder's EnumMap and routes it through copyOf, so an empty builder yields
       * EMPTY_INSTANCE and a filled one is copied into an immutable enum map.
       */
      @Override
      protected BuildStmtProductVendorDirectiveOptDef.OptFlagsMap copyOfImpl(
        final EnumMap<BuildStmtProductVendorDirectiveOpt, PbFlagSet<PbOptFlag>> map)
      {

        return BuildStmtProductVendorDirectiveOptDef.OptFlagsMap.copyOf(map);
      }

    }

  }

  /**
   * Immutable sorted map from long option name, a PbNotEmptyString, to the option it selects. It
   * is always empty in INSTANCE.
   */
  public static final class OptLongMap
    extends PbOptLongMap<BuildStmtProductVendorDirectiveOpt, BuildStmtProductVendorDirectiveOptDef.OptLongMap.Builder, BuildStmtProductVendorDirectiveOptDef.OptLongMap>
  {

    /**
     * ImmutableSortedMap.of() gives an empty map that uses natural key ordering.
     */
    private static final BuildStmtProductVendorDirectiveOptDef.OptLongMap EMPTY_INSTANCE = new BuildStmtProductVendorDirectiveOptDef.OptLongMap(
      ImmutableSortedMap.of());

    public static BuildStmtProductVendorDirectiveOptDef.OptLongMap getEmptyInstance()
    {

      return EMPTY_INSTANCE;
    }

    public static BuildStmtProductVendorDirectiveOptDef.OptLongMap copyOf(
      final SortedMap<PbNotEmptyString, BuildStmtProductVendorDirectiveOpt> map)
    {

      PbArguments.checkNotNull(map, "map");

      // A null map fails in checkNotNull, and an empty one returns the shared instance.
      if (map.isEmpty())
      {
        return getEmptyInstance();
      }

      // copyOfSorted keeps the source map's comparator and key order, so entries stay sorted
      // exactly as the caller's SortedMap sorted them.
      return new BuildStmtProductVendorDirectiveOptDef.OptLongMap(ImmutableSortedMap.copyOfSorted(map));
    }

    private OptLongMap(final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductVendorDirectiveOpt> map)
    {

      super(map);
    }

    /**
     * Base hook that wraps an existing immutable sorted map with no copy and no empty check.
     */
    @Override
    protected BuildStmtProductVendorDirectiveOptDef.OptLongMap copyOfImpl(
      final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductVendorDirectiveOpt> map)
    {

      return new BuildStmtProductVendorDirectiveOptDef.OptLongMap(map);
    }

    /**
     * Base hook that seeds a builder from the current long-name entries.
     */
    @Override
    protected BuildStmtProductVendorDirectiveOptDef.OptLongMap.Builder copyToBuilderImpl(
      final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductVendorDirectiveOpt> map)
    {

      return new BuildStmtProductVendorDirectiveOptDef.OptLongMap.Builder(map);
    }

    /**
     * Mutable builder for the long-name map. Its constructors pass no enum class, since the keys
     * are names.
     */
    public static final class Builder
      extends PbOptLongMap.Builder<BuildStmtProductVendorDirectiveOpt, BuildStmtProductVendorDirectiveOptDef.OptLongMap, BuildStmtProductVendorDirectiveOptDef.OptLongMap.Builder>
    {

      public static BuildStmtProductVendorDirectiveOptDef.OptLongMap.Builder newInstance()
      {

        return new BuildStmtProductVendorDirectiveOptDef.OptLongMap.Builder();
      }

      public static BuildStmtProductVendorDirectiveOptDef.OptLongMap.Builder copyOf(
        final SortedMap<PbNotEmptyString, BuildStmtProductVendorDirectiveOpt> map)
      {

        return new BuildStmtProductVendorDirectiveOptDef.OptLongMap.Builder(map);
      }

      public static BuildStmtProductVendorDirectiveOptDef.OptLongMap.Builder copyOf(
        final BuildStmtProductVendorDirectiveOptDef.OptLongMap source)
      {

        return new BuildStmtProductVendorDirectiveOptDef.OptLongMap.Builder(source);
      }

      private Builder()
      {

        super();
      }

      private Builder(final BuildStmtProductVendorDirectiveOptDef.OptLongMap source)
      {

        super(source);
      }

      private Builder(final SortedMap<PbNotEmptyString, BuildStmtProductVendorDirectiveOpt> map)
      {

        super(map);
      }

      /**
       * The builder's TreeMap goes through copyOf, so an empty builder yields the shared empty
       * instance and a filled one keeps the TreeMap's ordering.
       */
      @Override
      protected BuildStmtProductVendorDirectiveOptDef.OptLongMap copyOfImpl(
        final TreeMap<PbNotEmptyString, BuildStmtProductVendorDirectiveOpt> map)
      {

        return BuildStmtProductVendorDirectiveOptDef.OptLongMap.copyOf(map);
      }

    }

  }

  /**
   * Immutable sorted map from a single option letter to the option it selects. INSTANCE uses its
   * empty instance directly.
   */
  public static final class OptShortMap
    extends PbOptShortMap<BuildStmtProductVendorDirectiveOpt, BuildStmtProductVendorDirectiveOptDef.OptShortMap.Builder, BuildStmtProductVendorDirectiveOptDef.OptShortMap>
  {

    /**
     * Shared empty letter map, taken directly by the static initializer of the outer definition.
     */
    private static final BuildStmtProductVendorDirectiveOptDef.OptShortMap EMPTY_INSTANCE = new BuildStmtProductVendorDirectiveOptDef.OptShortMap(
      ImmutableSortedMap.of());

    public static BuildStmtProductVendorDirectiveOptDef.OptShortMap getEmptyInstance()
    {

      return EMPTY_INSTANCE;
    }

    public static BuildStmtProductVendorDirectiveOptDef.OptShortMap copyOf(
      final SortedMap<Character, BuildStmtProductVendorDirectiveOpt> map)
    {

      PbArguments.checkNotNull(map, "map");

      // A null map fails in checkNotNull, and an empty one returns the shared instance rather than
      // a new wrapper.
      if (map.isEmpty())
      {
        return getEmptyInstance();
      }

      // copyOfSorted keeps the source's comparator, so letters remain in the order the caller's
      // SortedMap defined.
      return new BuildStmtProductVendorDirectiveOptDef.OptShortMap(ImmutableSortedMap.copyOfSorted(map));
    }

    private OptShortMap(final ImmutableSortedMap<Character, BuildStmtProductVendorDirectiveOpt> map)
    {

      super(map);
    }

    /**
     * Base hook that wraps an immutable letter map as is.
     */
    @Override
    protected BuildStmtProductVendorDirectiveOptDef.OptShortMap copyOfImpl(
      final ImmutableSortedMap<Character, BuildStmtProductVendorDirectiveOpt> map)
    {

      return new BuildStmtProductVendorDirectiveOptDef.OptShortMap(map);
    }

    /**
     * Base hook that seeds a builder from the current letter entries.
     */
    @Override
    protected BuildStmtProductVendorDirectiveOptDef.OptShortMap.Builder copyToBuilderImpl(
      final ImmutableSortedMap<Character, BuildStmtProductVendorDirectiveOpt> map)
    {

      return new BuildStmtProductVendorDirectiveOptDef.OptShortMap.Builder(map);
    }

    /**
     * Mutable builder for the letter map, created empty, from a SortedMap or from an existing
     * OptShortMap.
     */
    public static final class Builder
      extends PbOptShortMap.Builder<BuildStmtProductVendorDirectiveOpt, BuildStmtProductVendorDirectiveOptDef.OptShortMap, BuildStmtProductVendorDirectiveOptDef.OptShortMap.Builder>
    {

      public static BuildStmtProductVendorDirectiveOptDef.OptShortMap.Builder newInstance()
      {

        return new BuildStmtProductVendorDirectiveOptDef.OptShortMap.Builder();
      }

      public static BuildStmtProductVendorDirectiveOptDef.OptShortMap.Builder copyOf(
        final SortedMap<Character, BuildStmtProductVendorDirectiveOpt> map)
      {

        return new BuildStmtProductVendorDirectiveOptDef.OptShortMap.Builder(map);
      }

      public static BuildStmtProductVendorDirectiveOptDef.OptShortMap.Builder copyOf(
        final BuildStmtProductVendorDirectiveOptDef.OptShortMap source)
      {

        return new BuildStmtProductVendorDirectiveOptDef.OptShortMap.Builder(source);
      }

      private Builder()
      {

        super();
      }

      private Builder(final BuildStmtProductVendorDirectiveOptDef.OptShortMap source)
      {

        super(source);
      }

      private Builder(final SortedMap<Character, BuildStmtProductVendorDirectiveOpt> map)
      {

        super(map);
      }

      /**
       * The builder's TreeMap goes through copyOf, so an empty builder produces the shared empty
       * instance.
       */
      @Override
      protected BuildStmtProductVendorDirectiveOptDef.OptShortMap copyOfImpl(
        final TreeMap<Character, BuildStmtProductVendorDirectiveOpt> map)
      {

        return BuildStmtProductVendorDirectiveOptDef.OptShortMap.copyOf(map);
      }

    }

  }

}
