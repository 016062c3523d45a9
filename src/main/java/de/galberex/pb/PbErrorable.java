package de.galberex.pb;

import java.util.NoSuchElementException;

/**
 * This type represents a value or an error. In case of an error no additional information is available here.
 * This might introduce better performance e.g. in inner loops where no {@code throw} is allowed.
 *
 */
public final class PbErrorable<T> {
  /**
   * A null value is what marks the error state, so this one shared instance can stand for the
   * error of every type parameter.
   */
  private static final PbErrorable<Object> ERROR_INSTANCE = new PbErrorable<Object>(null);

  /**
   * Returns the PbErrorable representing an error. Every invocation of this function will return the same instance.
   * <p>
   * This can be considered as zero-allocation.
   *
   * @return {@link PbErrorable} of type T representing an error.
   */
  @SuppressWarnings("unchecked")
  public static <T> PbErrorable<T> error() {
    // The unchecked cast is harmless because the error instance holds no T; its value is null and
    // is never returned as a T.
    return (PbErrorable<T>)ERROR_INSTANCE;
  }

  /**
   * Returns a {@link PbErrorable} representing the specified {@code value}.
   *
   * @param value
   *          The value to be represented.
   * @return {@link PbErrorable} representing the given {@code value}.
   * @throws NullPointerException
   *           if {@code value} is {@code null}
   */
  public static <T> PbErrorable<T> of(T value) {
    // Rejecting null here is required, since a null value would be indistinguishable from the
    // error state.
    PbArguments.checkNotNull(value, "value");
    return new PbErrorable<T>(value);
  }

  /**
   * Returns a {@link PbErrorable} representing the value of <code>value</code> in case of <code>value</code> represents
   * a value or an error in case of <code>value</code> is not representing a value. This means transferring an optional
   * to an error-value.
   *
   * @param value
   *          The optional value to be represented.
   * @return The error instance if <code>value</code> is not representing a value, otherwise a {@link PbErrorable} representing the value.
   */
  public static <T> PbErrorable<T> ofOptional(PbOptional<T> value) {
    PbArguments.checkNotNull(value, "value");
    if (value.isPresent()) {
      // Goes through of(), so a present optional produces a fresh non-error instance.
      return of(value.get());
    }
    return error();
  }

  /**
   * Returns a {@link PbOptional} representing the value of <code>value</code> in case of <code>value</code> represents
   * a value or an empty optional in case of <code>value</code> is representing an error. This means transferring an {@link PbErrorable} value
   * to an {@link PbOptional}.
   *
   * @param value
   *          The {@link PbErrorable} value to be represented.
   * @return {@link PbOptional#empty()} in case of an error, otherwise an optional containing the value.
   */
  public static <T> PbOptional<T> toOptional(PbErrorable<T> value) {
    PbArguments.checkNotNull(value, "value");
    if (value.isError()) {
      return PbOptional.empty();
    }
    return PbOptional.of(value.get());
  }

  /**
   * Returns a {@link PbErrorable} representing the specified {@code value} or an error in case of {@code value} is {@code null}.
   *
   * @param value
   *          The value to be represented.
   * @return {@link PbErrorable} representing the given {@code value}.
   */
  public static <T> PbErrorable<T> ofNullable(T value) {
    // Null maps to the shared error instance and never to a wrapper holding null.
    if (value != null) {
      return of(value);
    } else {
      return error();
    }
  }

  private final T value;

  /**
   * Creates a new instance.
   *
   * @param value The value.
   */
  private PbErrorable(T value) {
    this.value = value;
  }

  /**
   * Returns whether this instance represents an error or the original value.
   *
   * @return {@code true} if this instance represents an error, otherwise {@code false} is returned.
   */
  public boolean isError() {
    // The null value check is the only error marker; there is no separate flag field.
    return value == null;
  }

  /**
   * Returns the wrapped value, in case this instance is representing a value.
   *
   * @return The wrapped value.
   * @throws NoSuchElementException
   *         The case this instance is representing nothing.
   */
  public T get() {
    if (value == null) {
      // Reading the value of an error instance fails fast instead of handing null to the caller.
      throw new NoSuchElementException();
    }
    return value;
  }

  /**
   * Returns the wrapped value in case of this instance is representing a value, or the specified value otherwise.
   *
   * @param other The value in case of this instance is representing nothing.
   * @return The wrapped value in case of this instance is representing a value, or the specified value otherwise.
   */
  public T orElse(T other) {
    return value != null ? value : other;
  }

  // Object

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Every error instance hashes to 31, which matches equals treating all error instances as
    // equal.
    result = prime * result + (value == null ? 0 : value.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbErrorable<?>)) {
      return false;
    }
    PbErrorable<?> other = (PbErrorable<?>)obj;
    // Two error instances are equal; an error is never equal to an instance that holds a value.
    if (value == null) {
      if (other.value != null) {
        return false;
      }
    } else if (!value.equals(other.value)) {
      return false;
    }
    return true;
  }

  /**
   * Returns whether the given instance carries the very same value instance as this one.
   * <p>
   * Which means equality of contained values is not enough to be considered as equals here.
   *
   * @param other The Errorable instance to check for.
   * @return {@code true} if both instances are representing the same value instance.
   * @throws NullPointerException if {@code other} is {@code null}.
   */
  public boolean equalsByReference(PbErrorable<?> other) {
    PbArguments.checkNotNull(other, "other");
    // Compares references, so two error instances always match here, because both hold null.
    return value == other.value;
  }

  /**
   * Returns a {@link String} for both cases (error state and value present).
   */
  @Override
  public String toString() {
    return "Errorable [" + (value != null ? "value=" + value : "error") + "]";
  }

  /**
   * Returns the string representing the carried value, or {@code errorValue} in case of an error.
   *
   * @param errorValue The string to return in case of an error.
   * @return The string representing the carried value.
   */
  public String toString(String errorValue) {
    return value != null ? value.toString() : errorValue;
  }
}
