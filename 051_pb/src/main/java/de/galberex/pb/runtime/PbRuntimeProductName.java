/*
 * Represents a validated product name whose rules live in isOk: 1 to 32 characters, each 'a'-'z'
 * or '0'-'9'. Callers pick a failure style: fromString returns an empty PbOptional,
 * fromStringOrFail throws the checked PbRuntimeProductNameInvalidException, and newInstance lets
 * the constructor throw IllegalArgumentException. The constructor re-runs isOk, so no instance
 * ever holds an invalid string. Equality, hashing and ordering all use the wrapped string.
 */
package de.galberex.pb.runtime;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public class PbRuntimeProductName implements Comparable<PbRuntimeProductName>
{
  private final String productName;

  public static PbRuntimeProductName newInstance(String productName)
  {
    return new PbRuntimeProductName(productName);
  }

  public static PbOptional<PbRuntimeProductName> fromString(String productName)
  {
    PbArguments.checkNotNull(productName, "productName");
    // Invalid input yields empty rather than an exception, e.g. "Prod" fails on 'P'.
    if (isOk(productName)) {
      return PbOptional.of(newInstance(productName));
    }
    return PbOptional.empty();
  }

  public static PbOptional<PbRuntimeProductName> fromString(PbOptional<String> productName)
  {
    PbArguments.checkNotNull(productName, "productName");
    // An absent input maps to empty without being validated.
    if (productName.isPresent()) {
      return fromString(productName.get());
    }
    return PbOptional.empty();
  }

  public static PbRuntimeProductName fromStringOrFail(String productName) throws PbRuntimeProductNameInvalidException
  {
    PbArguments.checkNotNull(productName, "productName");
    // The check runs before construction so this path throws the checked exception, never the
    // constructor's IllegalArgumentException.
    if (!isOk(productName)) {
      throw PbRuntimeProductNameInvalidException.newInstance(productName);
    }
    return new PbRuntimeProductName(productName);
  }

  // A valid product name has 1 to 32 characters, each a lowercase letter or a digit.
  public static boolean isOk(String productName)
  {
    PbArguments.checkNotNull(productName, "productName");
    // Examples: "" and a 33-character string fail here; "app2" passes to the loop.
    if ((0 == productName.length()) || (productName.length() > 32)) {
      return false;
    }
    for (int i = 0; i < productName.length(); i++) {
      char ch = productName.charAt(i);
      // Any character outside both ranges fails, including uppercase, '-' and '_'.
      if (((ch < 'a') || (ch > 'z')) && ((ch < '0') || (ch > '9'))) {
        return false;
      }
    }
    return true;
  }

  private PbRuntimeProductName(String productName)
  {
    if (!isOk(productName)) {
      throw new IllegalArgumentException("Invalid product name: " + productName);
    }
    this.productName = productName;
  }

  @Override
  public int hashCode()
  {
    return productName.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbRuntimeProductName)) {
      return false;
    }
    final PbRuntimeProductName other = (PbRuntimeProductName) obj;
    if (!productName.equals(other.productName)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    return productName;
  }

  @Override
  public int compareTo(PbRuntimeProductName other)
  {
    // Plain String order, so digits sort before letters: "1x" comes before "ax".
    return productName.compareTo(other.productName);
  }
}
