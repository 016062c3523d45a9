package de.galberex.pb;

import java.util.NoSuchElementException;

/**
 * A destination for method return values.
 *
 * @param <O> The type of the destination.
 */
public final class PbOut<O> {
  public static <O> PbOut<O> newInstance() {
    return new PbOut<O>();
  }

  private PbOut() {
    super();
  }

  /**
   * Returns {@code true} if the output value is set. **Does not set the value.**
   *
   * @return {@code true} if the output value was set, {@code false} else.
   */
  public boolean isSet() {
    // Since set() rejects null, null always means unset.
    return object != null;
  }

  /**
   * Returns the output value.
   *
   * @return The value.
   *
   * @throws NoSuchElementException If the value was not set.
   */
  public O get() {
    if (object != null) {
      return object;
    } else {
      throw new NoSuchElementException();
    }
  }

  /**
   * Sets the output value.
   *
   * @param object The value to set, must not be {@code null}.
   */
  public void set(O object) {
    PbArguments.checkNotNull(object, "object");

    this.object = object;
  }

  /**
   * Un-sets the output value.
   */
  public void unset() {
    this.object = null;
  }

  private O object;
}
