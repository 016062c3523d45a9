/*
 * Holds a runtime product version string once it has passed the three-part numeric check in isOk,
 * keeping the text exactly as given. The factories differ only in how a rejected string is
 * reported: fromString returns empty, fromStringOrFail throws the checked
 * PbRuntimeProductVersionInvalidException, and newInstance wraps that exception in an
 * IllegalArgumentException. Equality, hashing and ordering all work on the raw string.
 */
package de.galberex.pb.runtime;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * This type represents the product version of the current runtime.
 */
@SuppressWarnings("javadoc")
public final class PbRuntimeProductVersion implements Comparable<PbRuntimeProductVersion>
{

  /**
   * Create a new instance from the given string.
   * <p>
   * This instance will be valid if and only if the given string is in the
   * form of major.minor.micro, where each component is a non-negative
   * integer.
   */
  public static PbRuntimeProductVersion newInstance(String productVersion)
  {
    // The checked exception is turned into an unchecked one, with the original kept as its cause.
    try {
      return fromStringOrFail(productVersion);
    } catch (PbRuntimeProductVersionInvalidException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public static PbOptional<PbRuntimeProductVersion> fromString(String productVersion)
  {
    PbArguments.checkNotNull(productVersion, "productVersion");
    if (isOk(productVersion)) {
      return PbOptional.of(new PbRuntimeProductVersion(productVersion));
    }
    return PbOptional.empty();
  }

  /**
   * An absent optional gives an empty result; a present one is validated exactly like the plain
   * string.
   */
  public static PbOptional<PbRuntimeProductVersion> fromString(PbOptional<String> productVersion)
  {
    PbArguments.checkNotNull(productVersion, "productVersion");
    if (productVersion.isPresent()) {
      return fromString(productVersion.get());
    }
    return PbOptional.empty();
  }

  public static PbRuntimeProductVersion fromStringOrFail(String productVersion)
      throws PbRuntimeProductVersionInvalidException
  {
    PbArguments.checkNotNull(productVersion, "productVersion");
    if (!isOk(productVersion)) {
      throw PbRuntimeProductVersionInvalidException.newInstance(productVersion);
    }
    return new PbRuntimeProductVersion(productVersion);
  }

  public static boolean isOk(String productVersion)
  {
    PbArguments.checkNotNull(productVersion, "productVersion");
    // The -1 limit keeps trailing empty parts, so "1.2.3." splits into four parts and is rejected;
    // without it the trailing empty string would be dropped and the count check would pass.
    String[] vec = productVersion.split("\\.", -1);
    if (vec.length != 3) {
      return false;
    }
    for (int i = 0; i < 3; ++i) {
      PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(vec[i]);
      // A part fails if it does not parse, parses to a negative value, or leaves characters
      // unread, since the number of characters read must cover the whole part.
      if (!parseResult.isPresent() || parseResult.get().intValue() < 0 ||
          parseResult.get().getCharsRead() != vec[i].length()) {
        return false;
      }
    }
    return true;
  }

  private final String productVersion;

  private PbRuntimeProductVersion(String productVersion)
  {
    this.productVersion = productVersion;
  }

  @Override
  public final int hashCode()
  {
    return productVersion.hashCode();
  }

  @Override
  public final boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbRuntimeProductVersion)) {
      return false;
    }
    PbRuntimeProductVersion other = (PbRuntimeProductVersion) obj;
    // Equality is exact text equality, so two strings naming the same numbers in different
    // spellings are different versions.
    if (!productVersion.equals(other.productVersion)) {
      return false;
    }
    return true;
  }

  @Override
  public final String toString()
  {
    return productVersion;
  }

  /**
   * Compares the strings character by character, not numerically, so "10.0.0" sorts before "9.0.0"
   * because '1' is less than '9'.
   */
  @Override
  public final int compareTo(PbRuntimeProductVersion other)
  {
    return productVersion.compareTo(other.productVersion);
  }

}
