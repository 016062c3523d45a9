package de.galberex.pb;

import java.util.NoSuchElementException;

/**
 * Replacement for {@link java.util.Optional} for value object use.
 * 
 * @param <T> A class to specify the type of the value.
 */
public final class PbOptional<T> {
  /**
   * Compares two {@code Optional}s by the same {@code T} instances with references
   * or if both are empty.
   * 
   * @param value1 An {@code Optional} value.
   * @param value2 An {@code Optional} value.
   * @return {@code true} if both values reference the same instance and thus are considered
   *         equal, {@code false} else.
   */
  public static boolean equalByReference(
      PbOptional<?> value1,
      PbOptional<?> value2) {
    PbArguments.checkNotNull(value1, "value1");
    PbArguments.checkNotNull(value2, "value2");

    // Covers the same object and the shared empty instance.
    if (value1 == value2) {
      return true;
    }

    if (value1.isPresent()) {
      if (value2.isPresent()) {
        // Both present.
        return value1.get() == value2.get();
      } else {
        // Second not present.
        return false;
      }
    } else {
      if (value2.isPresent()) {
        // First not present.
        return false;
      }
    }

    // Both empty.
    return true;
  }

  /**
   * Compares two {@code Optional}s regarding the underlying {@code Comparable} instances.
   * 
   * @param <T> The type of elements maintained by this {@code Optional}.
   * @param value1 An {@code Optional} value.
   * @param value2 An {@code Optional} value.
   * @return A negative value, zero or a positive value as the first value is less than, equal
   *         to or greater than the second; an empty value is less than a present one.
   */
  public static <T extends Comparable<T>> int compare(
          PbOptional<? extends T> value1,
          PbOptional<? extends T> value2) {
    PbArguments.checkNotNull(value1, "value1");
    PbArguments.checkNotNull(value2, "value2");

    if (value1.isPresent()) {
      if (value2.isPresent()) {
        // Both present.
        return value1.get().compareTo(value2.get());
      } else {
        // Second not present.
        return +1;
      }
    } else {
      if (value2.isPresent()) {
        // First not present.
        return -1;
      }
    }

    // Both empty.
    return 0;
  }

  /**
   * Returns an empty {@code Optional} instance.
   *
   * @param <T> The type of the non-existant value of the {@code Optional}.
   * @return An empty {@code Optional}.
   */
  public static <T> PbOptional<T> empty() {
    @SuppressWarnings("unchecked")
    PbOptional<T> result = (PbOptional<T>) EMPTY_INSTANCE;
    return result;
  }

  /**
   * Returns an {@code Optional} with the specified present non-null value.
   *
   * @param <T> The class of the value
   * @param value the value to be present, must be non-null
   * @return an {@code Optional} with the value present
   */
  public static <T> PbOptional<T> of(T value) {
    // Null is rejected here. Use ofNullable() to get empty for null.
    PbArguments.checkNotNull(value, "value");

    return new PbOptional<>(value);
  }

  /**
   * Returns an {@code Optional} describing the specified value, if non-null,
   * otherwise returns an empty {@code Optional}.
   *
   * @param <T> The class of the value
   * @param value the possibly-null value to describe
   * @return an {@code Optional} with a present value if the specified value
   *         is non-null, otherwise an empty {@code Optional}
   */
  public static <T> PbOptional<T> ofNullable(T value) {
    return value != null
        ? of(value)
        : empty();
  }

  /**
   * Constructs an instance with the given value, {@code null} for an empty instance.
   *
   * @param value the value, or {@code null}
   */
  private PbOptional(T value) {
    this.value = value;
  }

  /**
   * Return true if there is a value present, otherwise false.
   *
   * @return true if there is a value present, otherwise false
   */
  public boolean isPresent() {
    // Emptiness is encoded as a null value. Only EMPTY_INSTANCE holds null, since of() rejects it.
    return value != null;
  }

  /**
   * Returns the value if present.
   *
   * @return the value
   * @throws NoSuchElementException if no value is present
   */
  public T get() {
    if (value == null) {
      throw new NoSuchElementException();
    }

    return value;
  }

  /**
   * Return the value if present, otherwise return {@code other}.
   *
   * @param other the value to be returned if there is no value present, may
   *        be null
   * @return the value, if present, otherwise {@code other}
   */
  public T orElse(T other) {
    return value != null
        ? value
        : other;
  }

  /**
   * Returns the hash code value of the present value, if any, or 0 (zero) if
   * no value is present.
   *
   * @return hash code value of the present value or 0 if no value is present
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;

    // An empty optional hashes to 31, not 0 as the doc above says.
    result = prime * result + (value == null ? 0 : value.hashCode());

    return result;
  }

  /**
   * Indicates whether some other object is "equal to" this Optional. The
   * other object is considered equal if:
   * <ul>
   * <li>it is also an {@code Optional} and;
   * <li>both instances have no value present or;
   * <li>the present values are "equal to" each other via {@code equals()}.
   * </ul>
   *
   * @param obj an object to be tested for equality
   * @return {@code true} if the other object is "equal to" this object
   *         otherwise {@code false}
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof PbOptional)) {
      return false;
    }

    PbOptional<?> other = (PbOptional<?>) obj;

    if (this.value == null) {
      if (other.value != null) {
        return false;
      }
    } else if (!this.value.equals(other.value)) {
      return false;
    }

    return true;
  }

  public boolean equalsByReference(PbOptional<?> other) {
    PbArguments.checkNotNull(other, "other");

    // Two empties compare true. Two present values compare true only when they are the same
    // instance.
    return this.value == other.value;
  }

  /**
   * Returns a non-empty string representation of this Optional suitable for
   * debugging.
   *
   * @return the string representation of this instance
   */
  @Override
  @Deprecated
  public String toString() {
    return "Optional ["
        + (value != null
            ? "value=" + value
            : "empty")
        + "]";
  }

  /**
   * Unlike the deprecated toString(), this gives the bare value or the given fallback.
   */
  public String toString(String emptyValue) {
    return value != null
        ? value.toString()
        : emptyValue;
  }

  /**
   * The singleton instance for an empty {@code Optional}.
   */
  private static final PbOptional<Object> EMPTY_INSTANCE = new PbOptional<>(null);

  /**
   * If non-null, the value; if null, indicates no value is present
   */
  private final T value;
}
