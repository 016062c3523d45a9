/*
 * Immutable range of UDP ports described by a first port and a count, with a derived last port.
 * One constructor takes a first port and a count and clamps the last port to 65535 when the range
 * would run past it. The other takes two ports in either order and derives the count. restore
 * reads the first port and count from a PbStore and store writes those same two values, so the
 * last port is recomputed on every restore. Equality and hashing use first port and count, while
 * ordering uses first and last port.
 */
package de.galberex.in.udp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InUdpPortRange implements Comparable<InUdpPortRange>
{
  // Static

  private static enum Values implements PbStoreField
  {
    FIRST_PORT("firstPort"),
    COUNT("count");

    private final PbStoreAddress address;

    private Values(String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }

  }

  /**
   * Accepts 0 through 65535 (0xFFFF), so an empty range is allowed even though 0 is not a valid
   * UdpPort.
   */
  public static boolean isCountOk(int count)
  {
    return (0 <= count) && (count <= 0xFFFF);
  }

  public static InUdpPortRange newInstance(UdpPort firstPort, int count)
  {
    return new InUdpPortRange(firstPort, count);
  }

  public static InUdpPortRange newInstance(UdpPort port1, UdpPort port2)
  {
    return new InUdpPortRange(port1, port2);
  }

  public static InUdpPortRange restore(PbStore store)
    throws PbRestorationException
  {
////////////////////////////////////////////////////////////////////////////////
// First Port
////////////////////////////////////////////////////////////////////////////////
    PbArguments.checkNotNull(store, "store");
    // UdpPort.fromInt returns empty both for a missing value and for one outside 1..65535, so both
    // cases raise the missing-address exception.
    final PbOptional<UdpPort> firstPort = UdpPort.fromInt(store.getValueInt(Values.FIRST_PORT.getAddress()));
    if (!firstPort.isPresent())
    {
      throw PbRestorationException.newMissingAddressInstance(Values.FIRST_PORT.
        getAddress());
    }
////////////////////////////////////////////////////////////////////////////////
// Count
////////////////////////////////////////////////////////////////////////////////
    final PbOptional<Integer> count;

    count = store.getValueInt(Values.COUNT.getAddress());
    // A count outside 0..65535 is reported with the same missing-address exception as an absent
    // one.
    if (!count.isPresent() || !isCountOk(count.get()))
    {
      throw PbRestorationException.newMissingAddressInstance(Values.COUNT.
        getAddress());
    }
////////////////////////////////////////////////////////////////////////////////
// Now
////////////////////////////////////////////////////////////////////////////////
    return newInstance(firstPort.get(), count.get());
  }

////////////////////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////////////////////
  private final UdpPort firstPort;
  private final UdpPort lastPort;
  private final int count;

  private InUdpPortRange(UdpPort firstPort, int count)
  {
    super();
    PbArguments.checkNotNull(firstPort, "firstPort");
    if (!isCountOk(count))
    {
      throw new IllegalArgumentException("Illegal count: " + count);
    }

    this.firstPort = firstPort;
    this.count = count;
    // Example: first port 65000 with count 1000 gives 65999, which is not a valid port, so the
    // last port becomes 65535 while count stays 1000.
    int lastPortInt = firstPort.intValue() + count - 1;
    if (!UdpPort.isOk(lastPortInt))
    {
      lastPortInt = 0xFFFF;
    }
    this.lastPort = UdpPort.newInstance(lastPortInt);
  }

  /**
   * Creates a port range including the specified ports, in either order.
   *
   * @param port1 one end of the range
   * @param port2 the other end of the range
   */
  private InUdpPortRange(UdpPort port1, UdpPort port2)
  {
    super();
    PbArguments.checkNotNull(port1, "port1");
    PbArguments.checkNotNull(port2, "port2");

    // Example: ports 100 and 90 become first 90 and last 100, giving a count of 100 - 90 + 1 = 11.
    if (port1.compareTo(port2) <= 0)
    {
      this.firstPort = port1;
      this.lastPort = port2;
    }
    else
    {
      this.firstPort = port2;
      this.lastPort = port1;
    }
    this.count = lastPort.intValue() - firstPort.intValue() + 1;
    // Both ports lie in 1..65535 and are ordered, so the count falls between 1 and 65535 and this
    // check never fails.
    if (!isCountOk(count))
    {
      throw new AssertionError("Invalid count: isCountOk(count)");
    }
  }

  public UdpPort getFirstPort()
  {
    return firstPort;
  }

  public UdpPort getLastPort()
  {
    return this.lastPort;
  }

  public int getCount()
  {
    return count;
  }

////////////////////////////////////////////////////////////////////////////////
// Storage
////////////////////////////////////////////////////////////////////////////////
  public PbStore store()
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Only first port and count are written; on restore the first-port-and-count constructor
    // derives the last port again.
    storeBuilder.setValueInt(Values.FIRST_PORT.getAddress(), getFirstPort().
      intValue());
    storeBuilder.setValueInt(Values.COUNT.getAddress(), getCount());
    return storeBuilder.build();
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + firstPort.hashCode();
    result = prime * result + count;
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof InUdpPortRange))
    {
      return false;
    }
    InUdpPortRange other = (InUdpPortRange)obj;
    if (!firstPort.equals(other.firstPort))
    {
      return false;
    }
    if (count != other.count)
    {
      return false;
    }
    return true;
  }

  @Override
  public int compareTo(InUdpPortRange other)
  {
    int result;
    result = firstPort.compareTo(other.firstPort);
    if (result != 0)
    {
      return result;
    }
    // Of two ranges starting at the same port, the one whose last port is lower sorts first.
    result = lastPort.compareTo(other.lastPort);
    if (result != 0)
    {
      return result;
    }
    return 0;
  }

  @Override
  public String toString()
  {
    return store().toString();
  }
}
