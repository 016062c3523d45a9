package de.galberex.pb;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

public final class PbIdEnumSets
{

  /**
   * Returns the id-value for the given {@code bit}.
   *
   * @return {@code 2^bit}
   */
  public static long id(int bit)
  {
    // The shift count is taken modulo 64, so only bits 0 to 63 are distinct; id(64) equals id(0).
    return 1L << bit;
  }

  /**
   * Parses the {@code valueSet} of {@link String}s by checking for {@link PbIdEnum id values} and {@link
   * PbIdEnum#name}s
   * and combines the found values into an {@link EnumSet} of them and into an {@link ImmutableSet} of values not
   * found in the {@code values}.
   */
  public static <E extends Enum<E> & PbIdEnum> ParseResult<E> parseAll(
    String valueSet,
    E[] values,
    Class<E> clazz)
  {
    PbArguments.checkNotNull(valueSet, "valueSet");


    // Same "|" separator as PbFlagSet.parse.
    String[] splittedValues = valueSet.split("\\|");

    return parseAll(Arrays.asList(splittedValues), values, clazz);
  }

  /**
   * Parses the {@code valueSet} of {@link String}s by checking for {@link PbIdEnum id values} and {@link
   * PbIdEnum#name}s
   * and combines the found values into an {@link EnumSet} of them and into an {@link ImmutableSet} of values not
   * found in the {@code values}.<br>
   * <br>
   * If the {@code valueSet} is {@link PbOptional#empty()}, an empty set of found and not found values is returned.
   */
  public static <E extends Enum<E> & PbIdEnum> ParseResult<E> parseAll(
    PbOptional<String> valueSet,
    E[] values,
    Class<E> clazz)
  {
    PbArguments.checkNotNull(valueSet, "valueSet");


    if (valueSet.isPresent()) {
      return parseAll(valueSet.get(), values, clazz);
    } else {
      return parseAll(ImmutableSet.<String> of(), values, clazz);
    }
  }

  /**
   * Parses the {@code valueSet} of {@link String}s by checking for {@link PbIdEnum id values} and {@link
   * PbIdEnum#name}s
   * and combines the found values into an {@link EnumSet} of them and into an {@link ImmutableSet} of values not
   * found in the {@code values}.<br>
   * <br>
   * If the {@code valueSet} is {@code null}, an empty set of found and not found values is returned.
   */
  @Deprecated
  public static <E extends Enum<E> & PbIdEnum> ParseResult<E> parseAllOfNullable(
    String valueSet,
    E[] values,
    Class<E> clazz)
  {
    return parseAll(PbOptional.ofNullable(valueSet), values, clazz);
  }

  /**
   * Parses the {@code valueSet} of {@link String}s by checking for {@link PbIdEnum id values} and {@link
   * PbIdEnum#name}s
   * and combines the {@code values} found.
   */
  public static <E extends Enum<E> & PbIdEnum> ParseResult<E> parseAll(
    Collection<String> valueSet,
    E[] values,
    Class<E> clazz)
  {
    PbArguments.checkNotNull(valueSet, "valueSet");
    PbArguments.checkNotNull(values, "values");
    PbArguments.checkNotNull(clazz, "clazz");


    EnumSet<E> enumValues = EnumSet.<E> noneOf(clazz);
    TreeSet<String> unknownValues = new TreeSet<String>();

    for (String value : valueSet) {
      // Unlike PbFlagSet.parse, empty pieces are not skipped; an empty string that neither matches
      // a member nor parses as a number is kept as an unknown value.
      value = value.trim();

      PbOptional<E> enumValue = PbIdEnums.fromString(value, values);
      if (enumValue.isPresent()) {
        enumValues.add(enumValue.get());
        continue;
      }

      PbOptional<PbLongs.ParseResult> parseResult = PbLongs.parse(value, -1);
      if (parseResult.isPresent()) {
        // Numeric bits with no matching member are dropped silently, and a partially read number
        // such as "12x" is discarded rather than kept as unknown.
        if (parseResult.get().getCharsRead() == value.length()) {
          long ids = parseResult.get().longValue();
          for (E v : values) {
            // Any overlap counts, so an id with several bits matches when just one of them is set.
            if ((ids & v.id()) != 0) {
              enumValues.add(v);
            }
          }
        }
        continue;
      }

      unknownValues.add(value);
    }

    return new ParseResult<E>(
      Sets.immutableEnumSet(enumValues),
      ImmutableSet.copyOf(unknownValues));
  }

  /**
   * Parses the {@code valueSet} of {@link String}s by checking for {@link PbIdEnum id values} and {@link
   * PbIdEnum#name}s
   * and combines the found values into an {@link EnumSet} of them and discards values not found in the {@code
   * values}.
   *
   * @see #parseAll
   */
  public static <E extends Enum<E> & PbIdEnum> ImmutableSet<E> parseEnums(
    String valueSet,
    E[] values,
    Class<E> clazz)
  {
    return parseAll(valueSet, values, clazz).values();
  }

  /**
   * Parses the {@code valueSet} of {@link String}s by checking for {@link PbIdEnum id values} and {@link
   * PbIdEnum#name}s
   * and combines the found values into an {@link EnumSet} of them and discards values not found in the {@code
   * values}.<br>
   * <br>
   * If the {@code valueSet} is {@link PbOptional#empty()}, an empty {@link EnumSet} of found values is returned.
   *
   * @see #parseAll
   */
  public static <E extends Enum<E> & PbIdEnum> ImmutableSet<E> parseEnums(
    PbOptional<String> valueSet,
    E[] values,
    Class<E> clazz)
  {
    return parseAll(valueSet, values, clazz).values();
  }

  /**
   * Parses the given {@code flagSet} and returns an {@link ImmutableSet} of the {@code enumValues} whose
   * {@link PbIdEnum#id} has a bit set in {@code flagSet}.
   *
   * @see #generateBits(Set)
   */
  public static <E extends Enum<E> & PbIdEnum> ImmutableSet<E> parseBits(long flagSet, E[] enumValues, Class<E> enumClass)
  {
    EnumSet<E> result = EnumSet.<E> noneOf(enumClass);
    for (E v : enumValues) {
      // Example: flagSet 5 with ids 1, 2 and 4 selects the members with ids 1 and 4; bits without
      // a member are ignored.
      if ((v.id() & flagSet) != 0) {
        result.add(v);
      }
    }

    return Sets.immutableEnumSet(result);
  }

  /**
   * Parses the {@code valueSet} of {@link String}s by checking for {@link PbIdEnum id values} and {@link
   * PbIdEnum#name}s
   * and combines the found values into an {@link EnumSet} of them and discards values not found in the {@code
   * values}.<br>
   * <br>
   * If the {@code valueSet} is {@code null}, an empty {@link EnumSet} of found values is returned.
   *
   * @see #parseAll
   */
  @Deprecated
  public static <E extends Enum<E> & PbIdEnum> EnumSet<E> parseOfNullable(
    String valueSet,
    E[] values,
    Class<E> clazz)
  {
    // The found values are copied into an enum set of clazz, so an empty result works as well.
    EnumSet<E> result = EnumSet.<E> noneOf(clazz);
    result.addAll(parseEnumsOfNullable(valueSet, values, clazz));
    return result;
  }

  /**
   * Parses the {@code valueSet} of {@link String}s by checking for {@link PbIdEnum id values} and {@link
   * PbIdEnum#name}s
   * and combines the found values into an {@link EnumSet} of them and discards values not found in the {@code
   * values}.<br>
   * <br>
   * If the {@code valueSet} is {@code null}, an empty {@link Set} of found values is returned.
   *
   * @see #parseAllOfNullable
   */
  @Deprecated
  public static <E extends Enum<E> & PbIdEnum> Set<E> parseEnumsOfNullable(
    String valueSet,
    E[] values,
    Class<E> clazz)
  {
    return parseAllOfNullable(valueSet, values, clazz).values();
  }

  /**
   * Generates one bit set of the given {@code values},
   * where every bit that is set corresponds to the {@link PbIdEnum#id} of an
   * {@link Enum} that is contained in the set {@code values}.
   *
   * @return A value where all {@link PbIdEnum#id}s of the specified {@link Enum}
   *         instances are or-ed together.
   * @see #parseBits
   */
  public static <E extends Enum<E> & PbIdEnum> long generateBits(Set<E> values)
  {
    PbArguments.checkNotNull(values, "values");


    long result = 0;
    for (E value : values) {
      // Or-ing makes duplicate or overlapping ids collapse; parseBits returns every member whose
      // bits overlap the result.
      result |= value.id();
    }

    return result;
  }

  /**
   * Serializes the given {@code values} into a {@link String}.
   *
   * @see PbEnumSets#generate(Set)
   */
  public static <E extends Enum<E> & PbIdEnum> String generate(Set<E> values)
  {
    return PbEnumSets.generate(values);
  }

  /**
   * Serializes the given {@code values} and {@code unknownValues} into a {@link String}.
   *
   * @see PbEnumSets#generate(Set, Set)
   */
  public static <E extends Enum<E> & PbIdEnum> String generate(Set<E> values, Set<String> unknownValues)
  {
    return PbEnumSets.generate(values, unknownValues);
  }

  /**
   * Serializes the given {@code values} into a {@link String}.
   *
   * @see PbEnumSets#toString(Set)
   */
  public static <E extends Enum<E> & PbIdEnum> String toString(Set<E> values)
  {
    return PbEnumSets.toString(values);
  }

  /**
   * Serializes the given {@code values} and the
   * {@code unknownValues} into a {@link String}.
   *
   * @see PbEnumSets#toString(Set, Set)
   */
  public static <E extends Enum<E> & PbIdEnum> String toString(Set<E> values, Set<String> unknownValues)
  {
    return PbEnumSets.toString(values, unknownValues);
  }

  /*
   * Instance part.
   */

  private PbIdEnumSets()
  {
    // This should never be called.
  }

  /**
   * Holds the members found and the strings left unrecognized.
   */
  public static final class ParseResult<E extends Enum<E> & PbIdEnum>
  {

    private final ImmutableSet<E> values;
    private final ImmutableSet<String> unknownValues;

    private ParseResult(ImmutableSet<E> values, ImmutableSet<String> unknownValues)
    {
      PbArguments.checkNotNull(values, "values");
      PbArguments.checkNotNull(unknownValues, "unknownValues");


      this.values = values;
      this.unknownValues = unknownValues;
    }

    public ImmutableSet<E> values()
    {
      return values;
    }

    public ImmutableSet<String> unknownValues()
    {
      return unknownValues;
    }

  }


} // class PbIdEnumSets
