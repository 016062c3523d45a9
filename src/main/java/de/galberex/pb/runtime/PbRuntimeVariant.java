/*
 * Lists the four build variants a runtime can have, each with a prefixed label that toString
 * returns, a numeric id and a short lower-case identifier. Lookups by id and by string are
 * delegated to PbIdEnums over values(), while fromIdentifier matches the identifier itself.
 * normalize turns any iterable of variants into an immutable enum set.
 */
package de.galberex.pb.runtime;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * This type represents the build variant corresponding with this runtime.
 */
@SuppressWarnings("javadoc")
public enum PbRuntimeVariant implements PbIdEnum
{

  /**
   * Ids run 0 to 3 in declaration order.
   */
  RELEASE("PB_RUNTIME_VARIANT_RELEASE", 0x0, "release"),
  DEBUG("PB_RUNTIME_VARIANT_DEBUG", 0x1, "debug"),
  PROFILE("PB_RUNTIME_VARIANT_PROFILE", 0x2, "profile"),
  CHECK("PB_RUNTIME_VARIANT_CHECK", 0x3, "check"),
  ;

  /**
   * Separate from Enum.name(), which still returns the constant name such as "DEBUG", while
   * toString returns this label such as "PB_RUNTIME_VARIANT_DEBUG".
   */
  private final String name;
  private final long id;
  private final String identifier;

  PbRuntimeVariant(String name, long id, String identifier)
  {
    this.name = name;
    this.id = id;
    this.identifier = identifier;
  }

  @Override
  public String toString()
  {
    return name;
  }

  @Override
  public long id()
  {
    return id;
  }

  public String getIdentifier()
  {
    return identifier;
  }

  public static PbOptional<PbRuntimeVariant> fromId(long id)
  {
    return PbIdEnums.fromId(id, values());
  }

  public static PbRuntimeVariant fromIdOrThrow(long id)
  {
    return PbIdEnums.fromIdOrThrow(id, values());
  }

  public static PbOptional<PbRuntimeVariant> fromString(String value)
  {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<PbRuntimeVariant> fromString(PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<PbRuntimeVariant> fromIdentifier(String value)
  {
    PbArguments.checkNotNull(value, "value");
    // Linear scan with exact, case-sensitive equality: "debug" finds DEBUG, while "Debug" gives
    // empty.
    for (PbRuntimeVariant variant : values()) {
      if (variant.getIdentifier().equals(value)) {
        return PbOptional.of(variant);
      }
    }
    return PbOptional.empty();
  }

  public static PbOptional<PbRuntimeVariant> fromIdentifier(PbOptional<String> value)
  {
    PbArguments.checkNotNull(value, "value");
    if (!value.isPresent()) {
      return PbOptional.empty();
    }
    return fromIdentifier(value.get());
  }

  public static ImmutableSet<PbRuntimeVariant> normalize(Iterable<PbRuntimeVariant> values)
  {
    PbArguments.checkNotNull(values, "values");
    // Duplicates collapse and the result iterates in declaration order; an empty iterable gives an
    // empty set.
    return Sets.immutableEnumSet(values);
  }

}
