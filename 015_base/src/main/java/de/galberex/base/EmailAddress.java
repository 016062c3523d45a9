package de.galberex.base;

/**
 * Holder class for encapsulating an email address. This class validates the email address on construction using
 * {@link #isOk(String)}.
 */
public final class EmailAddress implements Comparable<EmailAddress> {

  /** New instance by an email address if it is okay, fails otherwise. */
  public static EmailAddress newInstance(final String address) {
    // Unlike fromString, a failing address throws here; a null address is rejected by isOk.
    if (!isOk(address)) {
      throw new IllegalArgumentException("Invalid email address: " + address);
    }
    return new EmailAddress(address);
  }

  /**
   * Instance by an email address if it passes {@link #isOk(String)}, otherwise an empty result.
   */
  public static Optional<EmailAddress> fromString(final String address) {
    Arguments.checkNotNull(address, "address");
    if (isOk(address)) {
      return Optional.of(new EmailAddress(address));
    } else {
      return Optional.empty();
    }
  }

  /**
   * Instance by an email address if present and it passes {@link #isOk(String)}, otherwise an empty result.
   */
  public static Optional<EmailAddress> fromString(final Optional<String> address) {
    Arguments.checkNotNull(address, "address");
    if (address.isPresent()) {
      return fromString(address.get());
    } else {
      return Optional.empty();
    }
  }

  /**
   * Check whether the given email address has an @ sign after its first character and a dot at least two
   * characters after the last @ sign, followed by at least two more characters.
   */
  public static boolean isOk(final String address) {
    Arguments.checkNotNull(address, "address");
    // The last '@' is used, so local parts containing '@' are allowed; index 0 is rejected because
    // the local part would be empty.
    int atIndex = address.lastIndexOf('@');
    if (atIndex < 1) {
      return false;
    }
    int dotIndex = address.lastIndexOf('.');
    if (dotIndex < atIndex + 2 || dotIndex > address.length() - 3) {
      return false;
    }
    return true;
  }

  private final String address;

  private EmailAddress(final String address) {
    this.address = address;
  }

  @Override
  public int hashCode() {
    return address.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof EmailAddress)) {
      return false;
    }
    EmailAddress other = (EmailAddress) obj;
    if (!address.equals(other.address)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return address;
  }

  @Override
  public int compareTo(final EmailAddress other) {
    // The order is case-sensitive String order, which also sets the iteration order of
    // EmailAddressSet.
    return address.compareTo(other.address);
  }
}
