package de.galberex.pb.runtime;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Runtime variants with a stable id and external name; the ids, not the ordinals, are the values
 * to persist.
 */
public enum PbRuntimeVariant implements PbIdEnum
{
  /**
   * The release variant of this runtime.
   */
  RELEASE("PB_RUNTIME_VARIANT_RELEASE", 0L),

  /**
   * The debug variant of this runtime.
   */
  DEBUG("PB_RUNTIME_VARIANT_DEBUG", 1L),

  /**
   * The profile variant of this runtime.
   */
  PROFILE("PB_RUNTIME_VARIANT_PROFILE", 2L),

  ;

  private final String name;
  private final long id;

  private PbRuntimeVariant(String name, long id)
  {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString()
  {
    // Returns the external name, not the constant name, so toString and name() differ.
    return name;
  }

  @Override
  public long id()
  {
    return id;
  }

  public static PbOptional<PbRuntimeVariant> fromId(long id)
  {
    // Returns empty for an id that no constant has; fromIdOrThrow throws instead.
    return PbIdEnums.fromId(id, values());
  }

  public static PbRuntimeVariant fromIdOrThrow(long id)
  {
    return PbIdEnums.fromIdOrThrow(id, values());
  }

  /**
   * Converts a string to the corresponding type.
   *
   * @param value The value to convert.
   * @return The converted value wrapped in a {@link PbOptional} or {@link PbOptional#empty()} if
   *         the value could not be converted.
   */
  public static PbOptional<PbRuntimeVariant> fromString(String value)
  {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Converts a string to the corresponding type.
   *
   * @param value The value to convert.
   * @return The converted value wrapped in a {@link PbOptional} or {@link PbOptional#empty()} if
   *         the value could not be converted.
   */
  public static PbOptional<PbRuntimeVariant> fromString(PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Normalizes a list of variants.
   * @param values [MANDATORY] The variants to normalize.
   * @return The normalized set of variants. This set is immutable.
   */
  public static ImmutableSet<PbRuntimeVariant> normalize(Iterable<PbRuntimeVariant> values)
  {
    PbArguments.checkNotNull(values, "values");
    // Duplicates collapse and iteration follows declaration order, so for example [DEBUG, RELEASE,
    // DEBUG] becomes {RELEASE, DEBUG}.
    return Sets.immutableEnumSet(values);
  }
}
