/*
 * Wraps a proxy server host name string with value equality, ordering and case-insensitive
 * comparison. isOk accepts every string, so the String version of fromString never returns empty,
 * and the constructor check never throws. An empty optional passed to fromString yields empty, and
 * a null argument is rejected by PbArguments in each factory method.
 */
package de.galberex.anfe.proxy_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class ProxyServerHostName implements Comparable<ProxyServerHostName> {

  public static ProxyServerHostName newInstance(String hostName) {
    PbArguments.checkNotNull(hostName, "hostName");
    return new ProxyServerHostName(hostName);
  }

  public static PbOptional<ProxyServerHostName> fromString(String hostName) {
    PbArguments.checkNotNull(hostName, "hostName");
    if (isOk(hostName)) {
      return PbOptional.of(newInstance(hostName));
    }
    return PbOptional.empty();
  }

  public static PbOptional<ProxyServerHostName> fromString(PbOptional<String> hostName) {
    PbArguments.checkNotNull(hostName, "hostName");
    if (hostName.isPresent()) {
      return fromString(hostName.get());
    }
    return PbOptional.empty();
  }

  public static boolean isOk(String hostName) {
    // Every host name is accepted.
    return true;
  }

  private ProxyServerHostName(String hostName) {
    if (!isOk(hostName)) {
      throw new IllegalArgumentException("Illegal hostName: " + hostName);
    }
    this.hostName = hostName;
  }

  private String hostName;

  @Override
  public int hashCode() {
    return hostName.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ProxyServerHostName)) {
      return false;
    }
    ProxyServerHostName other = (ProxyServerHostName) obj;
    if (!hostName.equals(other.hostName)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return hostName;
  }

  @Override
  public int compareTo(ProxyServerHostName other) {
    // The natural order is case-sensitive String order, consistent with equals;
    // compareToIgnoreCase can return zero for names that are not equal.
    return hostName.compareTo(other.hostName);
  }

  public int compareToIgnoreCase(ProxyServerHostName other) {
    return hostName.compareToIgnoreCase(other.hostName);
  }

}
