package de.galberex.base;

import java.util.NoSuchElementException;

/**
 * <p>
 * Instances of this class contain an object that "may be defined" or "may not be
 * defined". If defined the getter {@link #get()} will return the contained object
 * otherwise it will throw an exception.
 * </p>
 * @param <T> Type of the contained object.
 */
public final class Definable<T> {

  /**
   * A null value is what marks this instance as undefined, so isDefined, get, orElse, equals and
   * toString all treat a null value as the "undefined" state.
   */
  private static final Definable<Object> UNDEFINED_INSTANCE = new Definable<Object>(null);
  /**
   * One shared instance is used for every Definable.of(Optional.empty()), so those calls never
   * allocate; it counts as defined because the empty Optional itself is a non-null value.
   */
  private static final Definable<Object> DEFINED_EMPTY_OPTIONAL_INSTANCE = new Definable<Object>(Optional.empty());

  /**
   * Checks if the given instances are equal by comparing references instead of calling
   * {@link Object#equals(Object)}.
   * @param value1 Reference to perform the equality check on.
   * @param value2 Reference to compare {@code value1} to.
   * @return {@code true} if both instances are undefined or contain the same reference,
   * otherwise {@code false}.
   * @param <T> Type of the contained value of the given instances.
   */
  public static <T> boolean equalByReference(final Definable<T> value1, final Definable<T> value2) {
    Arguments.checkNotNull(value1, "value1");
    Arguments.checkNotNull(value2, "value2");

    // Identical references, including two uses of the shared undefined instance, are equal without
    // inspecting their contents.
    if (value1 == value2) {
      return true;
    } else if (value1.isDefined()) {
      if (value2.isDefined()) {
        // Compares the contained references with ==, so two equal but distinct objects give false
        // here although equals would return true.
        return (value1.get() == value2.get());
      } else {
        return false;
      }
    } else {
      if (value2.isDefined()) {
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * Returns the shared {@link Definable} with the 'undefined' value.
   * @return {@link Definable} with the 'undefined' value, never {@code null}.
   * @param <T> Type of the contained value.
   */
  public static <T> Definable<T> undefined() {
    // The unchecked cast is sound because the undefined instance holds no value of any type, so
    // one shared object can serve every T.
    Definable<T> result = (Definable<T>) UNDEFINED_INSTANCE;
    return result;
  }

  /**
   * Creates a new {@link Definable} which contains the given value.
   * @param value Value the {@link Definable} shall contain, never {@code null}.
   * @return {@link Definable} holding the given value, never {@code null}.
   * @throws IllegalArgumentException if {@code value == null}.
   * @param <T> Type of the contained value.
   */
  public static <T> Definable<T> of(final T value) {
    // A null value is rejected here; use ofNullable to get the undefined instance for null
    // instead.
    Arguments.checkNotNull(value, "value");

    // Handle special case: Definable.of(Optional.empty())
    if (value instanceof Optional) {
      if (!((Optional<?>) value).isPresent()) {
        // An empty Optional returns the shared instance, while a present Optional falls through
        // and gets a new instance.
        Definable<T> result = (Definable<T>) DEFINED_EMPTY_OPTIONAL_INSTANCE;
        return result;
      }
    }

    // Handle all other cases
    return new Definable<T>(value);
  }

  /**
   * Creates a new {@link Definable} which contains the given value ("of" or "undefined" depending
   * on whether {@code value == null} or not).
   * @param value Value the {@link Definable} shall contain, or {@code null} to create an
   * "undefined" instance.
   * @return {@link Definable} (never {@code null}) holding the given value or "undefined" if the
   * given value is {@code null}.
   * @param <T> Type of the contained value.
   */
  public static <T> Definable<T> ofNullable(final T value) {
    if (value != null) {
      return Definable.<T>of(value);
    } else {
      return Definable.<T>undefined();
    }
  }

  private final T value;

  /**
   * Creates a new {@link Definable}.
   * @param value Value to set for this instance (may be {@code null}).
   */
  private Definable(final T value) {
    this.value = value;
  }

  /**
   * Checks if this instance contains a value.
   * @return {@code true} if the instance is "defined" and contains a value, otherwise
   * {@code false}.
   */
  public boolean isDefined() {
    return (value != null);
  }

  /**
   * If a value is present in this {@code Definable}, returns the value, otherwise throws
   * {@link NoSuchElementException}.
   * 
   * @return the value described by this {@code Definable}
   * @throws NoSuchElementException if no value is present
   */
  public T get() {
    if (value == null) {
      throw new NoSuchElementException();
    } else {
      return value;
    }
  }

  /**
   * Return the value if present, otherwise return {@code other}.
   * 
   * @param other the value to be returned if there is no value present, may
   * be null
   * @return the value, if present, otherwise {@code other}
   */
  public T orElse(final T other) {
    if (value != null) {
      return value;
    } else {
      return other;
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Same formula as an IDE-generated hashCode: undefined hashes to 31 and a defined value hashes
    // to 31 + value.hashCode().
    result = (prime * result) + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Definable)) {
      return false;
    }
    Definable<?> other = (Definable<?>) obj;
    // Undefined equals only undefined; a defined value is compared with equals, unlike
    // equalByReference.
    if (value == null) {
      if (other.value != null) {
        return false;
      }
    } else if (!value.equals(other.value)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "Definable [" + ((value != null) ? ("value=" + value) : "undefined") + "]";
  }
}
