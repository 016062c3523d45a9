/*
 * Wraps a hostname held as an IdnaLabel, with equality, hashing, ordering and string form all
 * delegated to that label. fromString checks the text with isOk and returns empty when it fails,
 * while newInstance wraps any non-null text without that check. The shared empty instance holds an
 * empty label.
 */
package de.galberex.anfe.admn.hostname;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.in.dns.IdnaLabel;

final public class AnaAdminHostname implements Comparable<AnaAdminHostname> {
  final static private AnaAdminHostname EMPTY_INSTANCE = new AnaAdminHostname("");

  static public AnaAdminHostname getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Unlike fromString, this applies no isOk check, so callers must pass text they have already
   * validated.
   */
  static public AnaAdminHostname newInstance(String hostname) {
    PbArguments.checkNotNull(hostname, "hostname");

    return new AnaAdminHostname(hostname);
  }

  static public PbOptional<AnaAdminHostname> fromString(String hostname) {
    PbArguments.checkNotNull(hostname, "hostname");

    if (isOk(hostname)) {
      return PbOptional.of(newInstance(hostname));
    }

    return PbOptional.empty();
  }

  /**
   * An empty optional input gives an empty result; a present value goes through the same check as
   * the String overload.
   */
  static public PbOptional<AnaAdminHostname> fromString(PbOptional<String> hostname) {
    PbArguments.checkNotNull(hostname, "hostname");

    if (hostname.isPresent()) {
      return fromString(hostname.get());
    }

    return PbOptional.empty();
  }

  static public boolean isOk(String hostname) {
    // Passes both IdnaLabel flags as true; fromString relies on this check alone.
    return IdnaLabel.isOk(hostname, true, true);
  }

  private IdnaLabel hostname;

  private AnaAdminHostname(String hostname) {
    this.hostname = IdnaLabel.newInstance(hostname);
  }

  @Override
  public int hashCode() {
    return hostname.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnaAdminHostname)) {
      return false;
    }
    AnaAdminHostname other = (AnaAdminHostname) obj;
    if (!hostname.equals(other.hostname)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return hostname.toString();
  }

  @Override
  public int compareTo(AnaAdminHostname other) {
    return hostname.compareTo(other.hostname);
  }

  /**
   * Unlike compareTo, letter case is ignored here, so two hostnames that differ only in case can
   * compare as 0.
   */
  public int compareToIgnoreCase(AnaAdminHostname other) {
    return hostname.compareToIgnoreCase(other.hostname);
  }
}
