package de.galberex.pb;

/**
 * This class can store any kind of {@link Double} except the values {@link Double#POSITIVE_INFINITY},
 * {@link Double#NEGATIVE_INFINITY} and {@link Double#NaN}.
 * This class implements {@link Comparable}. However this class does not provide any methods for calculation with
 * values, {@link #doubleValue} must be used to get the underlying {@code double}s to do the calculations.
 */
public final class PbFiniteDouble
  implements
    Comparable<PbFiniteDouble>
{

  /** Converts a {@link Double} into a {@link PbFiniteDouble}. */
  public static PbFiniteDouble valueOf(double doubleValue)
  {
    // Throws IllegalArgumentException for NaN or an infinity; use fromDouble to get an empty
    // result instead of an exception.
    return new PbFiniteDouble(doubleValue);
  }

  /** Wraps a {@link Double} into a {@link PbOptional} using {@link #fromDouble}. */
  public static PbOptional<PbFiniteDouble> fromDouble(PbOptional<Double> doubleValue)
  {
    PbArguments.checkNotNull(doubleValue, "doubleValue");


    if (!doubleValue.isPresent()) {
      return PbOptional.empty();
    }

    // Unboxing the present value; NaN or an infinity inside the optional also yields an empty
    // result.
    return fromDouble(doubleValue.get().doubleValue());
  }

  /**
   * Returns the {@code double} wrapped in a {@link PbOptional} or
   * {@link PbOptional#empty() empty}, if the {@code double} contains
   * {@link Double#POSITIVE_INFINITY}, {@link Double#NEGATIVE_INFINITY},
   * or {@link Double#NaN}.
   */
  public static PbOptional<PbFiniteDouble> fromDouble(double doubleValue)
  {
    if (!isOk(doubleValue)) {
      return PbOptional.empty();
    }

    return PbOptional.of(valueOf(doubleValue));
  }

  /**
   * Returns {@code true} if the passed {@code double} is a valid finite value, i.e. not
   * {@link Double#POSITIVE_INFINITY}, {@link Double#NEGATIVE_INFINITY}, or
   * {@link Double#NaN}.
   */
  public static boolean isOk(double doubleValue)
  {
    // Double.isFinite would give the same answer; both checks are needed because isInfinite is
    // false for NaN.
    return !Double.isNaN(doubleValue) && !Double.isInfinite(doubleValue);
  }


  /** The internal {@link Double} kept by this class. It will never have a value of {@link Double#POSITIVE_INFINITY}, {@link Double#NEGATIVE_INFINITY}, or {@link Double#NaN}. */
  private final double value;


  /**
   * Constructs a {@link PbFiniteDouble} and checks if the constructor argument is valid.
   *
   * @throws IllegalArgumentException if the {@code doubleValue} is {@link Double#POSITIVE_INFINITY}, {@link Double#NEGATIVE_INFINITY} or {@link Double#NaN}
   */
  private PbFiniteDouble(double doubleValue)
  {
    if (!isOk(doubleValue)) {
      throw new IllegalArgumentException("Invalid double: " + String.valueOf(doubleValue));
    }

    this.value = doubleValue;
  }

  /** The basic equality check {@code doubleValue() == 0d}. */
  public boolean isZero()
  {
    // True for both 0.0 and -0.0, since == treats the two zeros as equal.
    return value == 0d;
  }

  /** The internal {@link Double} kept by this class. It will never have a value of {@link Double#POSITIVE_INFINITY}, {@link Double#NEGATIVE_INFINITY}, or {@link Double#NaN}. */
  public double doubleValue()
  {
    return value;
  }

  /** Delegates to {@link PbDoubles#hashCode}. */
  @Override
  public int hashCode()
  {
    // Must stay consistent with equals, which treats 0.0 and -0.0 as equal; PbDoubles.hashCode is
    // relied on to hash both zeros alike.
    return PbDoubles.hashCode(value);
  }

  /** Compares the internal {@code double} values with the {@code ==} operator. */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof PbFiniteDouble))
      return false;
    PbFiniteDouble other = (PbFiniteDouble) obj;
    // Uses == rather than Double.compare, so 0.0 equals -0.0 here although compareTo orders -0.0
    // before 0.0; NaN cannot occur, so equals is reflexive.
    if (value != other.value)
      return false;
    return true;
  }

  /** Creates the {@link String} representation of the internal {@code double} value. */
  @Override
  public String toString()
  {
    return Double.toString(value);
  }

  /** Compares the internal {@code double} values of both objects using {@link Double#compare}. */
  @Override
  public int compareTo(PbFiniteDouble o)
  {
    // Double.compare orders -0.0 below 0.0, so compareTo is not consistent with equals for the two
    // zeros.
    return Double.compare(value, o.value);
  }

}
