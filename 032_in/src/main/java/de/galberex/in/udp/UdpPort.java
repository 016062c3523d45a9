/*
 * Immutable UDP port number restricted to 1 through 65535. newInstance and the private constructor
 * throw IllegalArgumentException for any other number. The fromInt methods return an empty
 * PbOptional instead, which restore code uses to report a bad stored value. Equality, hashing and
 * ordering all use the plain port number.
 */
package de.galberex.in.udp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class UdpPort implements Comparable<UdpPort>
{
////////////////////////////////////////////////////////////////////////////////
// Static
////////////////////////////////////////////////////////////////////////////////

  public static boolean isOk(int port)
  {
    // Port 0 is excluded: 0 fails and 1 passes, 65535 passes and 65536 fails.
    return (0 < port) && (port <= 0xFFFF);
  }

  /**
   * Creates a port from the specified port number.
   */
  public static UdpPort newInstance(int port)
  {
    return new UdpPort(port);
  }

  /**
   * A missing input and an out-of-range number both give an empty result; only a null optional
   * itself is rejected.
   */
  public static PbOptional<UdpPort> fromInt(PbOptional<Integer> port)
  {
    PbArguments.checkNotNull(port, "port");
    if (!port.isPresent())
    {
      return PbOptional.empty();
    }
    return fromInt(port.get());
  }

  public static PbOptional<UdpPort> fromInt(int port)
  {
    if (!isOk(port))
    {
      return PbOptional.empty();
    }
    return PbOptional.of(newInstance(port));
  }

////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////
  private final int port;

////////////////////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////////////////////
  private UdpPort(int port)
  {
    super();
    if (!isOk(port))
    {
      throw new IllegalArgumentException("Illegal port: " + port);
    }
    this.port = port;
  }

  public int intValue()
  {
    return port;
  }

  @Override
  public int hashCode()
  {
    return port;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof UdpPort))
    {
      return false;
    }
    final UdpPort other = (UdpPort)obj;
    if (port != other.port)
    {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    return Integer.toString(port);
  }

  @Override
  public int compareTo(UdpPort other)
  {
    final int iA = this.intValue();
    final int iB = other.intValue();
    // Explicit comparisons return exactly -1, 0 or 1 rather than the difference of the two
    // numbers.
    if (iA > iB)
    {
      return 1;
    }
    if (iA < iB)
    {
      return -1;
    }
    return 0;
  }
}
