/*
 * Holds either a non-null value or the default marker, stored as a null field, with one shared
 * instance standing for default across every type parameter. The factories map null, an empty
 * PbOptional and a non-overwritten Overwrite to that default and wrap anything else. equals and
 * hashCode compare held values, equalByReference and equalsByReference compare them by identity,
 * and compare orders default before any value.
 */
package de.galberex.pb;

import java.util.NoSuchElementException;
import de.galberex.base.Overwrite;

public final class PbDefaultable<T> {

  /**
   * The unchecked cast in getDefault relies on this instance holding no value, so get on it always
   * throws instead of returning an object of the wrong type.
   */
  private static final PbDefaultable<Object> DEFAULT_INSTANCE = new PbDefaultable<>((Object) null);

  public static <T> boolean equalByReference(PbDefaultable<T> value1, PbDefaultable<T> value2) {

    PbArguments.checkNotNull(value1, "value1");
    PbArguments.checkNotNull(value2, "value2");

    // Identical wrappers match at once; otherwise two defaults match, a default never matches a
    // value, and two values match only when they are the same object.
    if (value1 == value2) {
      return true;
    }

    if (value1.isDefault()) {
      if (value2.isDefault()) {
        return true;
      }
      return false;
    }

    if (value2.isDefault()) {
      return false;
    }

    return (value1.get() == value2.get());

  }

  public static <T extends Comparable<T>> int compare(PbDefaultable<T> value1, PbDefaultable<T> value2) {

    PbArguments.checkNotNull(value1, "value1");
    PbArguments.checkNotNull(value2, "value2");

    // Default sorts first: compare(default, of(x)) is -1, and two defaults compare as 0.
    if (value1.isDefault()) {
      if (value2.isDefault()) {
        return 0;
      }
      return -1;
    }

    if (value2.isDefault()) {
      return 1;
    }

    return value1.get().compareTo(value2.get());

  }

  @SuppressWarnings("unchecked")
  public static <T> PbDefaultable<T> getDefault() {

    return (PbDefaultable<T>) DEFAULT_INSTANCE;

  }

  public static <T> PbDefaultable<T> of(T value) {

    PbArguments.checkNotNull(value, "value");

    return new PbDefaultable<>(value);

  }

  public static <T> PbDefaultable<T> ofNullable(T value) {

    if (value != null) {
      return of(value);
    }

    return getDefault();

  }

  public static <T> PbDefaultable<T> ofOptional(PbOptional<T> value) {

    PbArguments.checkNotNull(value, "value");

    if (value.isPresent()) {
      return of(value.get());
    }

    return getDefault();

  }

  public static <T> PbDefaultable<T> ofOverwrite(Overwrite<T> value) {

    PbArguments.checkNotNull(value, "value");

    if (value.isOverwritten()) {
      return of(value.get());
    }

    return getDefault();

  }

  private final T value;

  private PbDefaultable(T value) {

    this.value = value;

  }

  public boolean isDefault() {

    return (value == null);

  }

  public T get() {

    if (value == null) {
      throw new NoSuchElementException();
    }

    return value;

  }

  public T orDefault(T defaultValue) {

    if (value != null) {
      return value;
    }

    return defaultValue;

  }

  @Override
  public int hashCode() {

    final int prime = 31;
    int result = 1;
    // 1231 and 1237 separate default from present before the value's hash is mixed in: the default
    // hashes to 31 + 1231 = 1262, a value with hash h to 1268 * 31 + h = 39308 + h.
    result = prime * result + ((value == null) ? 1231 : 1237);
    if (value != null) {
      result = prime * result + value.hashCode();
    }
    return result;

  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }

    PbDefaultable<?> other = (PbDefaultable<?>) obj;

    if (value == null) {
      if (other.value != null) {
        return false;
      }
    } else {
      if (other.value == null) {
        return false;
      }
      if (!value.equals(other.value)) {
        return false;
      }
    }

    return true;

  }

  public boolean equalsByReference(PbDefaultable<T> other) {

    PbArguments.checkNotNull(other, "other");

    // Two defaults both hold null, so they count as equal here.
    return (value == other.value);

  }

  @Override
  public String toString() {

    return "Defaultable [" + ((value != null) ? "value=" + value : "default") + "]";

  }

  /**
   * Falls back to the given text for the default, and otherwise uses the value's own toString.
   */
  public String toString(String defaultValue) {

    return ((value != null) ? value.toString() : defaultValue);

  }

}
