/*
 * Represents a contiguous block of UDP ports by its first port and a count, with the last port
 * worked out when the range is built. A range can be built from a start port and a count, or from
 * two ports given in either order. It round-trips through a PbStore that holds only the first port
 * and the count, so the last port is computed again on restore. Equality and hashing rest on the
 * first port and the count, while ordering compares the first port and then the last port.
 */
package de.galberex.xzwo.in.udp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Range of UDP ports.
 */
public final class InUdpPortRange implements Comparable<InUdpPortRange> {
  /**
   * Zero is allowed here, unlike for a port number, and the upper bound matches the largest valid
   * port.
   */
  public static boolean isCountOk(int count) {
    return 0 <= count && count <= 65535;
  }

  public static InUdpPortRange newInstance(UdpPort firstPort, int count) {
    return new InUdpPortRange(firstPort, count);
  }

  public static InUdpPortRange newInstance(UdpPort port1, UdpPort port2) {
    return new InUdpPortRange(port1, port2);
  }

  /**
   * Restores port range from <code>store</code>.
   * 
   * @param store
   *          store
   * @return restored port range
   * @throws PbRestorationException
   *           thrown if the port range cannot be read
   */
  public static InUdpPortRange restore(PbStore store)
      throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    // A missing value and an out-of-range port both come back as an empty optional, so both lead
    // to the same missing-address exception.
    PbOptional<UdpPort> firstPort = UdpPort
        .fromInt(store.getValueInt(Values.FIRST_PORT.getAddress()));
    if (!firstPort.isPresent()) {
      throw PbRestorationException
          .newMissingAddressInstance(Values.FIRST_PORT.getAddress());
    }
    // valueInt yields null when the entry is absent, and a present value outside 0..65535 is
    // reported as missing too.
    Integer count = store.valueInt(Values.COUNT.getAddress());
    if (count == null || !isCountOk(count)) {
      throw PbRestorationException
          .newMissingAddressInstance(Values.COUNT.getAddress());
    }
    return newInstance(firstPort.get(), count);
  }

  private final UdpPort firstPort;
  private final UdpPort lastPort;
  private final int     count;

  private InUdpPortRange(UdpPort firstPort, int count) {
    PbArguments.checkNotNull(firstPort, "firstPort");
    if (!isCountOk(count)) {
      throw new IllegalArgumentException("Illegal count: " + count);
    }
    this.firstPort = firstPort;
    this.count = count;
    // A range that runs past the top port is cut at 65535 while count keeps the requested value.
    // For example, first port 60000 with count 10000 gives 69999, which fails UdpPort.isOk, so the
    // last port becomes 65535.
    int lastPortInt = firstPort.intValue() + count - 1;
    if (!UdpPort.isOk(lastPortInt)) {
      lastPortInt = 65535;
    }
    this.lastPort = UdpPort.newInstance(lastPortInt);
  }

  private InUdpPortRange(UdpPort port1, UdpPort port2) {
    PbArguments.checkNotNull(port1, "port1");
    PbArguments.checkNotNull(port2, "port2");
    // The ports may arrive in either order: for 8000 and 7990, the range starts at 7990, ends at
    // 8000 and has count 11.
    if (port1.compareTo(port2) <= 0) {
      this.firstPort = port1;
      this.lastPort = port2;
    } else {
      this.firstPort = port2;
      this.lastPort = port1;
    }
    this.count = this.lastPort.intValue() - this.firstPort.intValue() + 1;
    // Both ports lie in 1..65535, so the computed count falls between 1 and 65535.
    if (!isCountOk(this.count)) {
      throw new AssertionError("Invalid count: isCountOk(count)");
    }
  }

  public UdpPort getFirstPort() {
    return this.firstPort;
  }

  public UdpPort getLastPort() {
    return this.lastPort;
  }

  public int getCount() {
    return this.count;
  }

  /**
   * lastPort is not written; restore builds it again from firstPort and count.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueInt(Values.FIRST_PORT.getAddress(),
        getFirstPort().intValue());
    storeBuilder.setValueInt(Values.COUNT.getAddress(), getCount());
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + this.firstPort.hashCode();
    result = prime * result + this.count;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof InUdpPortRange)) {
      return false;
    }
    InUdpPortRange other = (InUdpPortRange) obj;
    if (!this.firstPort.equals(other.firstPort)) {
      return false;
    }
    if (this.count != other.count) {
      return false;
    }
    return true;
  }

  @Override
  public int compareTo(InUdpPortRange other) {
    int result;
    // Ranges are ordered by first port, then by last port, so of two ranges starting at the same
    // port the one ending lower sorts first.
    result = this.firstPort.compareTo(other.firstPort);
    if (result != 0) {
      return result;
    }
    result = this.lastPort.compareTo(other.lastPort);
    if (result != 0) {
      return result;
    }
    return 0;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  private enum Values implements PbStoreField {
    FIRST_PORT("firstPort"),
    COUNT("count");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
