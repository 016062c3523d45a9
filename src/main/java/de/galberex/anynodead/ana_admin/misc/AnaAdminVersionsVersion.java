/*
 * Represents a major.minor.release version in which any component may be a wildcard stored as -1,
 * parsed from dotted text where an empty part or "x" means wildcard. Every factory funnels through
 * split and the private constructor, which derives a canonical text form that alone drives equals,
 * hashCode and toString. compareTo and combine work on the numeric fields, and combine reduces two
 * versions to the prefix they share.
 */
package de.galberex.anynodead.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

public final class AnaAdminVersionsVersion implements Comparable<AnaAdminVersionsVersion>
{
  /**
   * All-wildcard instance, also returned by combine when the majors differ.
   */
  private static final AnaAdminVersionsVersion EMPTY_INSTANCE = new AnaAdminVersionsVersion(new int[] { -1,
    -1, -1 });

  public static AnaAdminVersionsVersion getEmptyInstance()
  {
    return AnaAdminVersionsVersion.EMPTY_INSTANCE;
  }

  /**
   * Accepts -1 for any component as a wildcard; the checks reject anything below -1.
   */
  public static AnaAdminVersionsVersion newInstance(final int major,
                                                    final int minor,
                                                    final int release)
  {
    PbArguments.checkGreaterOrEqual(major, "major", -1, "-1");
    PbArguments.checkGreaterOrEqual(minor, "minor", -1, "-1");
    PbArguments.checkGreaterOrEqual(release, "release", -1, "-1");

    return new AnaAdminVersionsVersion(new int[] { major, minor, release });
  }

  /**
   * Parse failures surface as an unchecked IllegalArgumentException carrying the parser's message;
   * fromString or valueOf let the caller handle bad text differently.
   */
  public static AnaAdminVersionsVersion newInstance(final String version)
  {
    PbArguments.checkNotNull(version, "version");

    try
    {
      return new AnaAdminVersionsVersion(AnaAdminVersionsVersion.split(version));
    }
    catch(final PbParsingException e)
    {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  /**
   * Returns empty instead of throwing when the text does not parse.
   */
  public static PbOptional<AnaAdminVersionsVersion> fromString(final String version)
  {
    PbArguments.checkNotNull(version, "version");

    try
    {
      return PbOptional.of(new AnaAdminVersionsVersion(AnaAdminVersionsVersion.split(version)));
    }
    catch(final PbParsingException e)
    {
      return PbOptional.empty();
    }
  }

  public static PbOptional<AnaAdminVersionsVersion>
    fromString(final PbOptional<String> version)
  {
    PbArguments.checkNotNull(version, "version");

    if(version.isPresent())
    {
      return AnaAdminVersionsVersion.fromString(version.get());
    }
    else
    {
      return PbOptional.empty();
    }
  }

  public static AnaAdminVersionsVersion valueOf(final String version)
    throws PbParsingException
  {
    PbArguments.checkNotNull(version, "version");

    return new AnaAdminVersionsVersion(AnaAdminVersionsVersion.split(version));
  }

  /**
   * Runs the parser only to see whether it throws; the parsed numbers are discarded.
   */
  public static boolean isOk(final String version)
  {
    PbArguments.checkNotNull(version, "version");

    try
    {
      AnaAdminVersionsVersion.split(version);

      return true;
    }
    catch(final PbParsingException e)
    {
      return false;
    }
  }

  /**
   * Keeps the components both versions share up to the first difference and turns the rest into
   * wildcards. Example: 1.2.3 and 1.4.0 first differ at minor, giving major 1 with minor and
   * release -1, shown as "1.x". Equal versions return version1 itself.
   */
  public static AnaAdminVersionsVersion combine(final AnaAdminVersionsVersion version1,
                                                final AnaAdminVersionsVersion version2)
  {
    PbArguments.checkNotNull(version1, "version1");
    PbArguments.checkNotNull(version2, "version2");

    if(version1.major != version2.major)
    {
      return AnaAdminVersionsVersion.EMPTY_INSTANCE;
    }
    else if(version1.minor != version2.minor)
    {
      return new AnaAdminVersionsVersion(new int[] { version1.major, -1, -1 });
    }
    else if(version1.release != version2.release)
    {
      return new AnaAdminVersionsVersion(new int[] { version1.major, version1.minor, -1 });
    }
    else
    {
      return version1;
    }
  }

  private static int[] split(final String version)
    throws PbParsingException
  {
    // Limit -1 keeps trailing empty parts, so "1." yields an empty minor part, which becomes a
    // wildcard; any parts after the third are ignored.
    final String[] parts = version.split("\\.", -1);

    int major = -1;
    int minor = -1;
    int release = -1;

    try
    {
      // An empty part or "x" leaves the component at -1; anything else must parse as an int, or
      // the NumberFormatException is wrapped in a PbParsingException.
      if(!parts[0].isEmpty() && !parts[0].equals("x"))
      {
        major = Integer.parseInt(parts[0]);
      }
    }
    catch(final NumberFormatException e)
    {
      throw PbParsingException.newInstance(e);
    }

    if(parts.length > 1)
    {
      try
      {
        if(!parts[1].isEmpty() && !parts[1].equals("x"))
        {
          minor = Integer.parseInt(parts[1]);
        }
      }
      catch(final NumberFormatException e)
      {
        throw PbParsingException.newInstance(e);
      }
    }

    if(parts.length > 2)
    {
      try
      {
        if(!parts[2].isEmpty() && !parts[2].equals("x"))
        {
          release = Integer.parseInt(parts[2]);
        }
      }
      catch(final NumberFormatException e)
      {
        throw PbParsingException.newInstance(e);
      }
    }

    return new int[] { major, minor, release };
  }

  private final String version;
  private final int major;
  private final int minor;
  private final int release;

  private AnaAdminVersionsVersion(final int[] parts)
  {
    super();

    // Builds the text form up to the first wildcard, which becomes "x", and drops everything after
    // it. Example: parts {1, -1, 5} give "1.x", and {2, 3, 4} give "2.3.4".
    if(parts[0] == -1)
    {
      this.version = "";
    }
    else
    {
      final StringBuilder versionBuilder = new StringBuilder();

      versionBuilder.append(parts[0]);
      versionBuilder.append(".");
      if(parts[1] == -1)
      {
        versionBuilder.append("x");
      }
      else
      {
        versionBuilder.append(parts[1]);
        versionBuilder.append(".");
        if(parts[2] == -1)
        {
          versionBuilder.append("x");
        }
        else
        {
          versionBuilder.append(parts[2]);
        }
      }

      this.version = versionBuilder.toString();
    }

    this.major = parts[0];
    this.minor = parts[1];
    this.release = parts[2];
  }

  public int getMajor()
  {
    return this.major;
  }

  public int getMinor()
  {
    return this.minor;
  }

  public int getRelease()
  {
    return this.release;
  }

  @Override
  public int hashCode()
  {
    return this.version.hashCode();
  }

  @Override
  public boolean equals(final Object obj)
  {
    if(this == obj)
    {
      return true;
    }

    if(!(obj instanceof AnaAdminVersionsVersion))
    {
      return false;
    }

    final AnaAdminVersionsVersion other = (AnaAdminVersionsVersion) obj;

    // Compares only the text form, so two versions that differ only after their first wildcard,
    // such as {1, -1, 5} and {1, -1, -1}, are equal.
    if(!this.version.equals(other.version))
    {
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    return this.version;
  }

  /**
   * Unlike toString, prints every field, with wildcards as -1, for example "1.-1.-1".
   */
  public String toStringWithNumbers()
  {
    return this.major + "." + this.minor + "." + this.release;
  }

  /**
   * Orders by major, then minor, then release, using the numeric fields. The sign of the
   * difference is the result, so a wildcard's -1 sorts below any concrete number.
   */
  @Override
  public int compareTo(final AnaAdminVersionsVersion other)
  {
    if(this.major != other.major)
    {
      return this.major - other.major;
    }
    else if(this.minor != other.minor)
    {
      return this.minor - other.minor;
    }
    else
    {
      return this.release - other.release;
    }
  }

  public AnaAdminVersionsVersion combine(final AnaAdminVersionsVersion other)
  {
    return AnaAdminVersionsVersion.combine(this, other);
  }
}
