/*
 * Ranks access requests in declaration order STANDARD, PREFERRED, OVERRIDE, which is the order
 * Enum.compareTo uses, and combines two ranks with or().
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum ExclusiveAccessPriority
{
  STANDARD("STANDARD")
  {
    @Override
    public ExclusiveAccessPriority or(ExclusiveAccessPriority otherPriority)
    {
      // No null check here, so STANDARD.or(null) returns null while the other constants reject
      // null.
      return otherPriority;
    }
  },
  PREFERRED("PREFERRED")
  {
    @Override
    public ExclusiveAccessPriority or(ExclusiveAccessPriority otherPriority)
    {
      PbArguments.checkNotNull(otherPriority, "otherPriority");

      if (otherPriority == OVERRIDE)
        return otherPriority;

      return this;
    }
  },
  OVERRIDE("OVERRIDE")
  {
    @Override
    public ExclusiveAccessPriority or(ExclusiveAccessPriority otherPriority)
    {
      PbArguments.checkNotNull(otherPriority, "otherPriority");

      return this;
    }
  };

  private final String name;

  ExclusiveAccessPriority(String name)
  {
    this.name = name;
  }

  /**
   * Returns the higher of this and the argument. Example: PREFERRED.or(STANDARD) is PREFERRED,
   * PREFERRED.or(OVERRIDE) is OVERRIDE, STANDARD.or(x) is x.
   */
  public abstract ExclusiveAccessPriority or(ExclusiveAccessPriority otherPriority);

  @Override
  public String toString()
  {
    return name;
  }

  /**
   * Compares the text with each constant's name ignoring case, so "preferred" yields PREFERRED;
   * text matching no name gives empty.
   */
  public static PbOptional<ExclusiveAccessPriority> fromString(String value)
  {
    PbArguments.checkNotNull(value, "value");

    for (ExclusiveAccessPriority enumValue : ExclusiveAccessPriority.values())
    {
      if (enumValue.toString().equalsIgnoreCase(value))
        return PbOptional.of(enumValue);
    }

    return PbOptional.empty();
  }

  public static PbOptional<ExclusiveAccessPriority> fromString(PbOptional<String> value)
  {
    PbArguments.checkNotNull(value, "value");

    if (value.isPresent())
      return fromString(value.get());

    return PbOptional.empty();
  }
}
