/*
 * Wraps a host name string that must pass both IdnaDomainName.isOk and SipsnHost.isOk. newInstance
 * throws IllegalArgumentException on a failing string, while the fromString overloads return an
 * empty result instead. Instances hash, compare and order by the exact string.
 */
package de.galberex.xzwo.teamssn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.sipsn.SipsnHost;

public final class TeamssnFqdn
  implements Comparable<TeamssnFqdn> {

  public static TeamssnFqdn newInstance (String fqdn)
  {
    if (!isOk (fqdn))
      {
        throw new IllegalArgumentException ("Invalid fqdn: " + fqdn);
      }

    return new TeamssnFqdn (fqdn);
  }

  public static PbOptional<TeamssnFqdn> fromString (String fqdn)
  {
    // The string goes through PbArguments.checkNotNull before isOk runs; in the other overload, an
    // absent optional goes straight to an empty result.
    PbArguments.checkNotNull (fqdn, "fqdn");

    if (!isOk (fqdn))
      {
        return PbOptional.empty ();
      }

    return PbOptional.of (new TeamssnFqdn (fqdn));
  }

  public static PbOptional<TeamssnFqdn> fromString (PbOptional<String> fqdn)
  {
    PbArguments.checkNotNull (fqdn, "fqdn");

    if (fqdn.isPresent ())
      {
        return fromString (fqdn.get ());
      }
    else
      {
        return PbOptional.empty ();
      }
  }

  public static boolean isOk (String fqdn)
  {
    return IdnaDomainName.isOk (fqdn) && SipsnHost.isOk (fqdn);
  }

  private final String fqdn;

  private TeamssnFqdn (String fqdn)
  {
    this.fqdn = fqdn;
  }

  @Override
  public int hashCode ()
  {
    return fqdn.hashCode ();
  }

  @Override
  public boolean equals (Object obj)
  {
    if (this == obj)
      {
        return true;
      }
    if (!(obj instanceof TeamssnFqdn))
      {
        return false;
      }
    TeamssnFqdn other = (TeamssnFqdn) obj;
    // String.equals is case-sensitive, so names that differ only in letter case are unequal.
    if (!fqdn.equals (other.fqdn))
      {
        return false;
      }

    return true;
  }

  @Override
  public String toString ()
  {
    return fqdn;
  }

  @Override
  public int compareTo (TeamssnFqdn other)
  {
    // Orders lexicographically by UTF-16 code units and returns 0 exactly when equals is true.
    return fqdn.compareTo (other.fqdn);
  }
}
