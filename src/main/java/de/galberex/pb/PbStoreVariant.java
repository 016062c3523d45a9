/*
 * Wraps a string limited to ASCII letters, digits, underscore and hyphen. isOk holds the rule, and
 * the private constructor, fromString and check each apply it in a different way. The constructor
 * throws IllegalArgumentException, fromString returns an empty optional, and check throws
 * InvalidStoreAddressException. Equality, hashing and ordering go by the wrapped string, and
 * case-insensitive variants are also offered.
 */
package de.galberex.pb;

import de.galberex.base.InvalidStoreAddressException;

public final class PbStoreVariant implements Comparable<PbStoreVariant> {
  public static PbStoreVariant DEFAULT_INSTANCE = new PbStoreVariant("");

  public static PbStoreVariant newInstance(final String variant) {
    return new PbStoreVariant(variant);
  }

  /**
   * Returns empty instead of throwing when the string is rejected, so "a b" gives empty because of
   * the space.
   */
  public static PbOptional<PbStoreVariant> fromString(final String variant) {
    PbArguments.checkNotNull(variant, "variant");

    if (isOk(variant)) {
      return PbOptional.of(newInstance(variant));
    } else {
      return PbOptional.empty();
    }
  }

  /**
   * An absent input gives empty; a present one goes through the String overload.
   */
  public static PbOptional<PbStoreVariant> fromString(final PbOptional<String> variant) {
    PbArguments.checkNotNull(variant, "variant");

    if (variant.isPresent()) {
      return fromString(variant.get());
    } else {
      return PbOptional.empty();
    }
  }

  private final String variant;

  /**
   * Every creation path ends here, so every instance holds a string that passed isOk.
   */
  private PbStoreVariant(final String variant) {
    if (!isOk(variant)) {
      throw new IllegalArgumentException("Invalid variant: " + variant);
    }

    this.variant = variant;
  }

  /**
   * Stops at the first char outside the allowed ASCII ranges, so "x_Y-9" passes while "a.b" fails
   * at the dot.
   */
  public static boolean isOk(final String variant) {
    PbArguments.checkNotNull(variant, "variant");

    for (int i = 0; i < variant.length(); i++) {
      final char c = variant.charAt(i);
      if (!((c >= '0' && c <= '9')
          || (c >= 'A' && c <= 'Z')
          || (c >= 'a' && c <= 'z')
          || c == '_'
          || c == '-')) {
        return false;
      }
    }

    return true;
  }

  public static void check(final String variant) throws InvalidStoreAddressException {
    if (!isOk(variant)) {
      throw new InvalidStoreAddressException(variant);
    }
  }

  @Override
  public int hashCode() {
    return variant.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbStoreVariant)) {
      return false;
    }
    final PbStoreVariant other = (PbStoreVariant) obj;
    if (!variant.equals(other.variant)) {
      return false;
    }
    return true;
  }

  /**
   * "Ab" and "aB" match here but not under equals, so hash-based collections still keep both.
   */
  public boolean equalsIgnoreCase(final PbStoreVariant variant) {
    return this.variant.equalsIgnoreCase(variant.variant);
  }

  @Override
  public String toString() {
    return variant;
  }

  /**
   * String.compareTo orders by UTF-16 code units, so uppercase sorts before lowercase, for example
   * "Z" before "a".
   */
  @Override
  public int compareTo(final PbStoreVariant other) {
    return variant.compareTo(other.variant);
  }

  public int compareToIgnoreCase(final PbStoreVariant other) {
    return variant.compareToIgnoreCase(other.variant);
  }
}
