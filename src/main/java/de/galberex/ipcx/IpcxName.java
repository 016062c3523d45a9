/*
 * Wraps a string that has passed isOk, meaning PbNames.isCamelCaseNameOk with its flag set to
 * true. Every factory runs that check before the private constructor, so an instance never holds a
 * rejected value. Rejected input is reported three ways: newInstance fails through checkTrue,
 * fromString returns an empty optional, and fromStringOrFail returns an expected holding an
 * IpcxNameInvalidException. Equality, hashing and ordering delegate to the wrapped string.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbNames;
import de.galberex.pb.PbOptional;

/**
 *
 * An IPCX (lowerCamelCase) name.
 *
 */
public final class IpcxName
    implements Comparable<IpcxName>
{
  public static IpcxName newInstance(final String name)
  {
    PbArguments.checkTrue(isOk(name), "isOk(name)");
    return new IpcxName(name);
  }

  public static PbOptional<IpcxName> fromString(final String name)
  {
    if (isOk(name)) {
      return PbOptional.of(new IpcxName(name));
    } else {
      return PbOptional.empty();
    }
  }

  /**
   * An absent input and a present but invalid input both give an empty result, so callers cannot
   * tell them apart here.
   */
  public static PbOptional<IpcxName>
      fromString(final PbOptional<String> name)
  {
    PbArguments.checkNotNull(name, "name");
    if (!name.isPresent()) {
      return PbOptional.empty();
    }
    return fromString(name.get());
  }

  public static PbExpected<IpcxName> fromStringOrFail(final String name)
  {
    if (isOk(name)) {
      return PbExpected.<IpcxName>of(new IpcxName(name));
    } else {
      return PbExpected.<IpcxName>ofException(
          IpcxNameInvalidException.newInstance(name));
    }
  }

  /**
   * Unlike the optional fromString, this keeps the two cases apart: an absent input succeeds with
   * an empty optional, while an invalid present input fails.
   */
  public static PbExpected<PbOptional<IpcxName>>
      fromStringOrFail(final PbOptional<String> name)
  {
    PbArguments.checkNotNull(name, "name");
    if (!name.isPresent()) {
      return PbExpected.of(PbOptional.<IpcxName>empty());
    }
    if (isOk(name.get())) {
      return PbExpected.of(PbOptional.of(new IpcxName(name.get())));
    } else {
      return PbExpected
          .<PbOptional<IpcxName>>ofException(
              IpcxNameInvalidException.newInstance(name.get()));
    }
  }

  public static boolean isOk(final String name)
  {
    // Rejecting null here makes every factory reject a null string, because each one calls isOk.
    PbArguments.checkNotNull(name, "name");
    return PbNames.isCamelCaseNameOk(name, true);
  }

  private final String value;

  private IpcxName(final String name)
  {
    this.value = name;
  }

  @Override
  public int hashCode()
  {
    return value.hashCode();
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof IpcxName))
      return false;
    final IpcxName other = (IpcxName)obj;
    if (!value.equals(other.value))
      return false;
    return true;
  }

  public boolean equalsIgnoreCase(final IpcxName name)
  {
    PbArguments.checkNotNull(name, "name");
    return value.equalsIgnoreCase(name.value);
  }

  @Override
  public String toString()
  {
    return value;
  }

  @Override
  public int compareTo(final IpcxName other)
  {
    return value.compareTo(other.value);
  }

  /**
   * This ordering is not consistent with equals: "fooBar" and "foobar" compare as 0 but are not
   * equal.
   */
  public int compareToIgnoreCase(final IpcxName other)
  {
    return value.compareToIgnoreCase(other.value);
  }
}
