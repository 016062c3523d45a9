/*
 * Holds one non-null protocol name string and uses it for equality, hash code, toString and both
 * orderings, so two instances with the same text are interchangeable. Validation happens in
 * fromString, which wraps a present name only if isOk accepts it; newInstance and the private
 * constructor reject only null.
 */
package de.galberex.xzwo.ipc.control;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNames;
import de.galberex.pb.PbOptional;

public final class IpcControlProtocolName implements Comparable<IpcControlProtocolName>
{
  public static IpcControlProtocolName newInstance(String name)
  {
    return new IpcControlProtocolName(name);
  }

  /**
   * A null optional fails the argument check, whereas an absent or rejected name yields an empty
   * result rather than an exception.
   */
  public static PbOptional<IpcControlProtocolName> fromString(PbOptional<String> name)
  {
    PbArguments.checkNotNull(name, "name");
    if (name.isPresent() && isOk(name.get()))
    {
      return PbOptional.of(newInstance(name.get()));
    }
    else
    {
      return PbOptional.empty();
    }
  }

  public static boolean isOk(String name)
  {
    return PbNames.isNameOk(name, true);
  }

  private final String name;

  private IpcControlProtocolName(String name)
  {
    PbArguments.checkNotNull(name, "name");
    this.name = name;
  }

  @Override
  public int hashCode()
  {
    return name.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof IpcControlProtocolName))
    {
      return false;
    }
    IpcControlProtocolName other = (IpcControlProtocolName)obj;
    if (!name.equals(other.name))
    {
      return false;
    }
    return true;
  }

  /**
   * The stored texts are compared case-insensitively, and the argument must not be null.
   */
  public boolean equalsIgnoreCase(IpcControlProtocolName nodeName)
  {
    PbArguments.checkNotNull(nodeName, "nodeName");
    return name.equalsIgnoreCase(nodeName.name);
  }

  @Override
  public String toString()
  {
    return name;
  }

  @Override
  public int compareTo(IpcControlProtocolName other)
  {
    return name.compareTo(other.name);
  }

  public int compareToIgnoreCase(IpcControlProtocolName other)
  {
    return name.compareToIgnoreCase(other.name);
  }
}
