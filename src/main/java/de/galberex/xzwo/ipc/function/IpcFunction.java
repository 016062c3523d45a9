/*
 * Represents a function name as an immutable value compared by its exact text and validated by
 * PbDeprecatedName.camelCaseOk through isOk. IpcFunctionTable keeps these in sets sorted by
 * compareTo, stores them by toString and rebuilds them with isOk and newInstance, so the name
 * string is also their persisted form.
 */
package de.galberex.xzwo.ipc.function;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.deprecated.PbDeprecatedName;

public final class IpcFunction implements Comparable<IpcFunction>
{
  public static IpcFunction newInstance(String name)
  {
    return new IpcFunction(name);
  }

  public static PbOptional<IpcFunction> fromString(PbOptional<String> name)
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
    // IpcFunctionTable.Builder.restore silently drops any stored value that this method rejects.
    return PbDeprecatedName.camelCaseOk(name, true);
  }

  private final String name;

  private IpcFunction(String name)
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
    if (!(obj instanceof IpcFunction))
    {
      return false;
    }
    IpcFunction other = (IpcFunction)obj;
    if (!name.equals(other.name))
    {
      return false;
    }
    return true;
  }

  public boolean equalsIgnoreCase(IpcFunction nodeName)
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
  public int compareTo(IpcFunction other)
  {
    // This case-sensitive String order fixes the iteration order of IpcFunctionTable and the order
    // of its stored array.
    return name.compareTo(other.name);
  }

  public int compareToIgnoreCase(IpcFunction other)
  {
    return name.compareToIgnoreCase(other.name);
  }
}
