package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/**
 * A JSON number value with an optional location; equality and hashing include the base state as
 * well as the number.
 */
public final class PbJsonValueNumber extends PbJsonValue {
  private final PbJsonNumber value;

  private int hash;

  /**
   * Only the location is checked for null; a null value is stored as given and would fail later in
   * hashCode, equals or toString.
   */
  public static PbJsonValueNumber newInstance(PbJsonNumber value, PbOptional<PbLocation> location) {
    PbArguments.checkNotNull(location, "location");
    return new PbJsonValueNumber(value, location);
  }

  private PbJsonValueNumber(PbJsonNumber value, PbOptional<PbLocation> location) {
    super(location);
    this.value = value;
  }

  @Override
  public PbJsonType getType() {
    return PbJsonType.NUMBER;
  }

  /**
   * Returns the wrapped number.
   *
   * @return The wrapped number.
   */
  public PbJsonNumber getValue() {
    return value;
  }

  /**
   * Returns true if the wrapped number is stored as integer.
   *
   * @return True if the wrapped number is stored as integer.
   */
  public boolean isInt() {
    return value.isInt();
  }

  /**
   * Returns the wrapped number as integer.
   *
   * @return The wrapped number as integer.
   * @throws IllegalStateException If the wrapped number is not stored as integer. The type of the wrapped number can be
   *                               checked using {@link #isInt()}.
   */
  public int getInt() {
    return value.getInt();
  }

  /**
   * Returns true if the wrapped number is stored as long.
   *
   * @return True if the wrapped number is stored as long.
   */
  public boolean isLong() {
    return value.isLong();
  }

  /**
   * Returns the wrapped number as long.
   *
   * @return The wrapped number as long.
   * @throws IllegalStateException If the wrapped number is not stored as long. The type of the wrapped number can be
   *                               checked using {@link #isLong()}.
   */
  public long getLong() {
    return value.getLong();
  }

  /**
   * Returns true if the wrapped number is stored as double.
   *
   * @return True if the wrapped number is stored as double.
   */
  public boolean isDouble() {
    return value.isDouble();
  }

  /**
   * Returns the wrapped number as double.
   *
   * @return The wrapped number as double.
   * @throws IllegalStateException If the wrapped number is not stored as double. The type of the wrapped number can be
   *                               checked using {@link #isDouble()}.
   */
  public double getDouble() {
    return value.getDouble();
  }

  @Override
  public int hashCode() {
    int tempHash = hash;
    // Zero means "not yet computed", so a number whose hash is 0 is recomputed on every call; the
    // race between threads is benign because the value is always the same.
    if (tempHash == 0) {
      final int prime = 31;
      int result = 1;
      result = this.hashCodeImpl(prime, result);
      hash = tempHash = result;
    }
    return tempHash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof PbJsonValueNumber)) {
      return false;
    }
    PbJsonValueNumber that = (PbJsonValueNumber) obj;

    // First check hash, as that is the cheapest
    if (this.hash != 0 && that.hash != 0 && this.hash != that.hash) {
      return false;
    }

    if (!this.equalsImpl(that)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return value.toString();
  }

  /**
   * Compute the Hash-Value for this instance of {@link PbJsonValueNumber} If you make a derived class add its own
   * values for the Hash-Calculation.
   *
   * @param prime  The Prime to use for the calculation.
   * @param result The start value for the calculation.
   * @return The Hash of this instance of {@link PbJsonValue}.
   */
  @Override
  protected int hashCodeImpl(int prime, int result) {
    result = super.hashCodeImpl(prime, result);
    // Example: with prime 31, a base result of r and a number hash of h, the result is 31 * r + h.
    result = prime * result + value.hashCode();
    return result;
  }

  /**
   * Check the equality of this instance of {@link PbJsonValueNumber} against another for this class. If you make a derived
   * class, add its checks too!
   *
   * @param other The instance this object is checked against.
   * @return True, if this object equals <code>other</code>.
   */
  protected boolean equalsImpl(PbJsonValueNumber other) {
    // Base state such as location is compared before the number, matching the order used in
    // hashCodeImpl.
    if (!super.equalsImpl(other)) {
      return false;
    }
    if (!this.value.equals(other.value)) {
      return false;
    }
    return true;
  }
}
