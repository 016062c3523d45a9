package de.galberex.pb.runtime;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * This type represents the product vendor of the current runtime.
 */
@SuppressWarnings("javadoc")
public final class PbRuntimeProductVendor implements Comparable<PbRuntimeProductVendor>
{

  /**
   * Create a new instance from the given string.
   * <p>
   * This instance will be valid if and only if the given string is valid (all
   * non-empty words joined by a single space). The maximum length is 100
   * characters.
   */
  public static PbRuntimeProductVendor newInstance(String productVendor)
  {
    // Converts the checked exception into an IllegalArgumentException that wraps it, so callers
    // that know the string is valid need no throws clause.
    try {
      return fromStringOrFail(productVendor);
    } catch (PbRuntimeProductVendorInvalidException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Returns empty for an invalid string, but a null string is still rejected by the argument
   * check.
   */
  public static PbOptional<PbRuntimeProductVendor> fromString(String productVendor)
  {
    PbArguments.checkNotNull(productVendor, "productVendor");
    if (isOk(productVendor)) {
      return PbOptional.of(new PbRuntimeProductVendor(productVendor));
    }
    return PbOptional.empty();
  }

  public static PbOptional<PbRuntimeProductVendor> fromString(PbOptional<String> productVendor)
  {
    PbArguments.checkNotNull(productVendor, "productVendor");
    if (productVendor.isPresent()) {
      return fromString(productVendor.get());
    }
    return PbOptional.empty();
  }

  public static PbRuntimeProductVendor fromStringOrFail(String productVendor)
      throws PbRuntimeProductVendorInvalidException
  {
    PbArguments.checkNotNull(productVendor, "productVendor");
    if (!isOk(productVendor)) {
      throw PbRuntimeProductVendorInvalidException.newInstance(productVendor);
    }
    return new PbRuntimeProductVendor(productVendor);
  }

  public static boolean isOk(String productVendor)
  {
    PbArguments.checkNotNull(productVendor, "productVendor");
    // A string is valid if and only if it contains characters in the range
    // [a-zA-Z0-9-] or ' ', ' ' does not occur at the beginning, and ' ' does
    // not occur twice following another. In addition it is not empty and not
    // too long.
    if (productVendor.length() == 0 || productVendor.length() > 100) {
      return false;
    }
    // Starts true so that a leading space is rejected just like a space that follows another
    // space.
    boolean space = true;
    for (int i = 0; i < productVendor.length(); ++i) {
      char ch = productVendor.charAt(i);
      if (!((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') ||
          (ch >= '0' && ch <= '9') || ch == '-')) {
        if (ch != ' ') {
          return false;
        }
        if (space) {
          return false;
        }
        // A space is accepted only after a non-space character; the flag then rejects a second
        // space in a row.
        space = true;
      } else {
        space = false;
      }
    }
    // A flag still set here means the string ended with a space; for example "Acme " fails while
    // "Acme Inc" passes.
    if (space) {
      // the last character cannot be a space
      return false;
    }
    return true;
  }

  private final String productVendor;

  private PbRuntimeProductVendor(String productVendor)
  {
    this.productVendor = productVendor;
  }

  @Override
  public final int hashCode()
  {
    return productVendor.hashCode();
  }

  @Override
  public final boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbRuntimeProductVendor)) {
      return false;
    }
    PbRuntimeProductVendor other = (PbRuntimeProductVendor) obj;
    if (!productVendor.equals(other.productVendor)) {
      return false;
    }
    return true;
  }

  @Override
  public final String toString()
  {
    return productVendor;
  }

  @Override
  public final int compareTo(PbRuntimeProductVendor other)
  {
    // Ordinal string order, so "Z" sorts before "a".
    return productVendor.compareTo(other.productVendor);
  }

}
