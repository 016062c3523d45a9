/*
 * Wraps one UDP port number in 1..65535 as a value object that compares, hashes and prints as the
 * plain number. There are two ways to create one: newInstance rejects a bad number with
 * IllegalArgumentException, while fromInt returns an empty optional instead, which suits reading
 * stored data.
 */
package de.galberex.xzwo.in.udp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * UDP port.
 */
public final class UdpPort implements Comparable<UdpPort> {
  /**
   * Port 0 is excluded, so the valid range is 1..65535.
   */
  public static boolean isOk(int port) {
    return 0 < port && port <= 65535;
  }

  public static UdpPort newInstance(int port) {
    return new UdpPort(port);
  }

  /**
   * An absent input stays absent, and a present one is checked the same way as in the int
   * overload.
   */
  public static PbOptional<UdpPort> fromInt(PbOptional<Integer> port) {
    PbArguments.checkNotNull(port, "port");
    if (!port.isPresent()) {
      return PbOptional.empty();
    }
    return fromInt(port.get());
  }

  public static PbOptional<UdpPort> fromInt(int port) {
    if (!isOk(port)) {
      return PbOptional.empty();
    }
    return PbOptional.of(newInstance(port));
  }

  private final int port;

  private UdpPort(int port) {
    if (!isOk(port)) {
      throw new IllegalArgumentException("Illegal port: " + port);
    }
    this.port = port;
  }

  public int intValue() {
    return this.port;
  }

  @Override
  public int hashCode() {
    return this.port;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof UdpPort)) {
      return false;
    }
    UdpPort other = (UdpPort) obj;
    if (this.port != other.port) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return Integer.toString(this.port);
  }

  @Override
  public int compareTo(UdpPort other) {
    int iA = intValue();
    int iB = other.intValue();
    if (iA > iB) {
      return +1;
    }
    if (iA < iB) {
      return -1;
    }
    return 0;
  }


}
