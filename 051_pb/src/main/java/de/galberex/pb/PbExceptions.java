package de.galberex.pb;

import com.google.gwt.core.shared.GwtIncompatible;

/**
 * Helper methods for simpler usage with exceptions.
 */
public final class PbExceptions {
  /**
   * Throws the specified {@code Throwable}. Runtime exceptions and errors are thrown as they are, any other throwable is
   * wrapped into a {@link RuntimeException}.
   *
   * @param throwable The throwable to throw.
   */
  public static void throwThrowable(Throwable throwable) {
    PbArguments.checkNotNull(throwable, "throwable");
    if (throwable instanceof RuntimeException) {
      // Unchecked throwables are rethrown unchanged, so callers can still catch their original
      // types.
      throw (RuntimeException)throwable;
    }
    if (throwable instanceof Error) {
      throw (Error)throwable;
    }
    // Checked throwables are wrapped, and the original can be reached through getCause().
    throw new RuntimeException("Unknown throwable.", throwable);
  }

  /**
   * Extracts a cause accepted by the given extractor and returns it optional.
   * <p>
   * The given instance itself is checked first, then its causes in their natural order.
   *
   * @param instance The instance to traverse.
   * @param extractor The extractor to be applied to the causes traversed.
   * @return The optional containing the transformed first cause which was evaluated to be {@code true} by {@link Extractor#test(Throwable)}. Otherwise
   *         the result is empty.
   */
  public static <T> PbOptional<? extends T> extract(Throwable instance, Extractor<T> extractor) {
    PbArguments.checkNotNull(extractor, "extractor");
    PbArguments.checkNotNull(instance, "instance");
    // The given instance itself is tested first, then each cause in turn until the chain ends with
    // null.
    do {
      if (extractor.test(instance)) {
        // The result is whatever the extractor returns from transform; PbOptional.of is applied to
        // it, so it should not be null.
        return PbOptional.of(extractor.transform(instance));
      }
      instance = instance.getCause();
    } while (instance != null);
    return PbOptional.empty();
  }

  /**
   * Extracts a cause with the provided class type and returns it optional.
   * <p>
   * The given instance itself is checked first, then its causes in their natural order.
   * <p>
   * <b>This method is GWT-incompatible.</b>
   *
   * @param instance The instance to traverse.
   * @param exceptionClass The class for the extracted cause exception.
   * @return The optional containing the first cause of type {@code exceptionClass}, or {@link PbOptional#empty()} in case of no such exception was found.
   */
  @GwtIncompatible
  public static <T extends Throwable> PbOptional<? extends T> extract(Throwable instance, Class<T> exceptionClass) {
    PbArguments.checkNotNull(exceptionClass, "exceptionClass");
    PbArguments.checkNotNull(instance, "instance");
    do {
      if (exceptionClass.isInstance(instance)) {
        // Class.cast instead of an unchecked cast, so a wrong type would fail at this point rather
        // than later.
        return PbOptional.of(exceptionClass.cast(instance));
      }
      instance = instance.getCause();
    } while (instance != null);
    return PbOptional.empty();
  }

  private PbExceptions() {}

  /**
   * Extractor to select and transform causes of a {@link Throwable} instance.
   *
   * @param <T> The type of the extracted result.
   */
  public interface Extractor<T> {
    boolean test(Throwable throwable);

    T transform(Throwable throwable);
  }
}
