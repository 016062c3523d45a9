package de.galberex.pb;

import java.util.NoSuchElementException;

/**
 * Represents either an expected value of the passed type or the {@link PbException} that occurred instead.
 * 
 * <p>
 * This class is immutable.
 * </p>
 * 
 * @param <T> The type of the expected value.
 */
public abstract class PbExpected<T> {
  public static final <T> PbExpected<T> of(T value) {
    // A null value is rejected by the ValueImpl constructor, so present never means null.
    return new ValueImpl<T>(value);
  }

  public static final <T> PbExpected<T> ofException(PbException exception) {
    return new ExceptionImpl<T>(exception);
  }

  public static <T> PbOptional<T> toOptional(PbExpected<T> value) {
    PbArguments.checkNotNull(value, "value");
    if (value.isPresent()) {
      return PbOptional.of(value.get());
    }
    return PbOptional.empty();
  }

  // ==================================================================================================================

  public abstract boolean isPresent();

  public abstract T get();

  public abstract PbException getException();

  public abstract T getOrThrow() throws PbException;

  /**
   * Valid only for the exception case, where it changes the type parameter; on a value it throws
   * NoSuchElementException.
   */
  public abstract <CASTED> PbExpected<CASTED> castException();

  // Object

  /**
   * Returns the hash code of the carried value or exception.
   * 
   * @return The hash code of the carried value or exception.
   */
  @Override
  public abstract int hashCode();

  /**
   * Returns true if both instances have the same expectation state and the same carried value or exception.
   * 
   * @return True if both instances have the same expectation state and the same carried value or exception.
   */
  @Override
  public abstract boolean equals(Object obj);

  /**
   * Returns the string representing the carried value, or {@code valueIfUnexpected} if an exception is carried.
   * 
   * @return The string representing the carried value.
   */
  public abstract String toString(String valueIfUnexpected);

  /**
   * Returns the string representing this instance.
   * 
   * @return The string representing this instance.
   */
  @Override
  public abstract String toString();

  // ==================================================================================================================

  private static class ValueImpl<T> extends PbExpected<T> {
    private final T value;

    private ValueImpl(T value) {
      PbArguments.checkNotNull(value, "value");
      this.value = value;
    }

    @Override
    public boolean isPresent() {
      return true;
    }

    @Override
    public T get() {
      return value;
    }

    @Override
    public PbException getException() {
      throw new NoSuchElementException();
    }

    @Override
    public T getOrThrow() throws PbException {
      return value;
    }

    @Override
    public <CASTED> PbExpected<CASTED> castException() {
      // A value cannot be re-typed without a conversion, so casting a value always fails.
      throw new NoSuchElementException();
    }

    // Object

    @Override
    public int hashCode() {
      return value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      // A value instance never equals an exception instance, even if their hash codes happen to
      // match.
      if (!(obj instanceof ValueImpl)) {
        return false;
      }
      ValueImpl<?> other = (ValueImpl<?>)obj;
      if (!value.equals(other.value)) {
        return false;
      }
      return true;
    }

    /**
     * Returns the string representation of the carried value.
     * 
     * @return The {@link String} representation of the carried value.
     */
    @Override
    public String toString() {
      return value.toString();
    }

    @Override
    public String toString(String valueIfUnexpected) {
      PbArguments.checkNotNull(valueIfUnexpected, "valueIfUnexpected");
      return value.toString();
    }
  }

  private static final class ExceptionImpl<T> extends PbExpected<T> {
    private final PbException exception;

    private ExceptionImpl(PbException exception) {
      PbArguments.checkNotNull(exception, "exception");
      this.exception = exception;
    }

    @Override
    public boolean isPresent() {
      return false;
    }

    @Override
    public T get() {
      throw new NoSuchElementException();
    }

    @Override
    public PbException getException() {
      return exception;
    }

    @Override
    public T getOrThrow() throws PbException {
      // Rethrows the stored instance itself, so its stack trace stays the one captured when it was
      // created.
      throw exception;
    }

    @Override
    public <CASTED> PbExpected<CASTED> castException() {
      // Reuses the same exception object; only the static type parameter changes.
      return new ExceptionImpl<CASTED>(exception);
    }

    // Object

    @Override
    public int hashCode() {
      return exception.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof ExceptionImpl)) {
        return false;
      }
      ExceptionImpl<?> other = (ExceptionImpl<?>)obj;
      if (!exception.equals(other.exception)) {
        return false;
      }
      return true;
    }

    @Override
    public String toString() {
      return "Unexpected [" + exception + "]";
    }

    @Override
    public String toString(String valueIfUnexpected) {
      PbArguments.checkNotNull(valueIfUnexpected, "valueIfUnexpected");
      return valueIfUnexpected;
    }
  }
}
