/*
 * Wraps one non-null name string as a value type for control functions, with equality, hashing,
 * toString and natural ordering all taken from that string. fromString is the validating entry
 * point: it returns a value only when the optional holds a name that isOk accepts, while
 * newInstance checks for null alone.
 */
package de.galberex.xzwo.ipc.control;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNames;
import de.galberex.pb.PbOptional;

public final class IpcControlFunction implements Comparable<IpcControlFunction>
{
  public static IpcControlFunction newInstance(String name)
  {
    return new IpcControlFunction(name);
  }

  /**
   * Returns empty both when the optional is absent and when isOk rejects the name, so callers
   * cannot tell the two cases apart.
   */
  public static PbOptional<IpcControlFunction> fromString(PbOptional<String> name)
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

  private IpcControlFunction(String name)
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
    if (!(obj instanceof IpcControlFunction))
    {
      return false;
    }
    IpcControlFunction other = (IpcControlFunction)obj;
    if (!name.equals(other.name))
    {
      return false;
    }
    return true;
  }

  public boolean equalsIgnoreCase(IpcControlFunction nodeName)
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
  public int compareTo(IpcControlFunction other)
  {
    // This ordering is case-sensitive and matches equals; compareToIgnoreCase gives the
    // case-folded order.
    return name.compareTo(other.name);
  }

  public int compareToIgnoreCase(IpcControlFunction other)
  {
    return name.compareToIgnoreCase(other.name);
  }
}
