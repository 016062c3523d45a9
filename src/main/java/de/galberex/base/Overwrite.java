package de.galberex.base;

import java.util.NoSuchElementException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;

/**
 * Says whether a value is to be overwritten, and with what. {@link #nothing()} leaves the value
 * as it is; {@link #with(Object)} replaces it. The value to write is never <code>null</code>.
 *
 * @param <T> The value type.
 */
public final class Overwrite<T> {

  /** Shared instance that overwrites nothing. */
  private static final Overwrite<Object> NOTHING_INSTANCE = new Overwrite<>(null);

  @SuppressWarnings("unchecked")
  public static <T> Overwrite<T> nothing() {

    // One shared instance serves every T. The cast holds because its value is null and is never
    // read as T.
    return (Overwrite<T>) NOTHING_INSTANCE;

  }

  public static <T> Overwrite<T> with(T value) {

    // A null value would look the same as nothing(), since null is what marks "nothing".
    PbArguments.checkNotNull(value, "value");

    return new Overwrite<>(value);

  }

  /** Overwrites with value, or nothing if value is <code>null</code>. */
  public static <T> Overwrite<T> ofNullable(T value) {

    if (value != null) {
      return with(value);
    }

    return nothing();

  }

  /** Overwrites with the set value, or nothing if value is the default. */
  public static <T> Overwrite<T> ofDefaultable(PbDefaultable<T> value) {

    PbArguments.checkNotNull(value, "value");

    if (!value.isDefault()) {
      // A non-default value still goes through with(), so its get() must not be null.
      return with(value.get());
    }

    return nothing();

  }

  private final T value;

  private Overwrite(T value) {

    this.value = value;

  }

  public boolean isOverwritten() {

    // Null is the "nothing" marker, which is why with() refuses null.
    return (value != null);

  }

  public T get() {

    if (value == null) {
      throw new NoSuchElementException();
    }

    return value;

  }

  /** Returns the value to write, or other if nothing is overwritten. */
  public T orElse(T other) {

    return (value != null) ? value : other;

  }

  @Override
  public int hashCode() {

    final int prime = 31;
    int result = 1;
    // Mixes in the set state with the Boolean.hashCode constants. "Nothing" hashes to 31 * 1 +
    // 1231 = 1262.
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
    if (!(obj instanceof Overwrite)) {
      return false;
    }

    Overwrite<?> other = (Overwrite<?>) obj;

    if (value == null) {
      return other.value == null;
    }
    return value.equals(other.value);

  }

  @Override
  public String toString() {

    return "Overwrite [" + ((value != null) ? "value=" + value : "nothing") + "]";

  }

}
