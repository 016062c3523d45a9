package de.galberex.pb.rc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbOptional;

/**
 * Provides operations and checks for {@link PbRcObject}.
 */
public final class PbRcReferences {

  public static <R extends PbRcObject> R retain(R reference) {
    PbArguments.checkNotNull(reference, "reference");
    R result;
    // Returns whatever retainReference returns, so callers must store the result rather than
    // assume the argument itself is the new holder.
    result = reference.retainReference();
    return result;
  }

  /**
   * An empty optional passes through as a fresh empty one and nothing is retained.
   */
  public static <R extends PbRcObject> PbOptional<R> retain(PbOptional<R> reference) {
    PbArguments.checkNotNull(reference, "reference");
    if (reference.isPresent()) {
      R result = reference.get().retainReference();
      return PbOptional.of(result);
    } else {
      return PbOptional.empty();
    }
  }

  public static <R extends PbRcObject> PbExpected<R> retain(PbExpected<R> reference) {
    PbArguments.checkNotNull(reference, "reference");
    if (reference.isPresent()) {
      R result = reference.get().retainReference();
      return PbExpected.of(result);
    } else {
      // A failed expected is handed back unchanged since there is no reference to retain.
      return reference;
    }
  }

  /**
   * Null in gives null out without touching any count.
   */
  public static <R extends PbRcObject> R retainNullable(R reference) {
    if (reference != null) {
      R result = reference.retainReference();
      return result;
    } else {
      return null;
    }
  }

  /**
   * Return source if dest is null, otherwise release dest and return source.
   *
   * Source is not retained.
   */
  public static <R extends PbRcObject> R initOrSet(R dest, R source) {
    // Dest may be null for the first assignment; the caller's reference to source moves into the
    // result without a retain.
    PbArguments.checkNotNull(source, "source");
    R result = source;
    // Source is captured before dest is released, so passing the same object as both still returns
    // it, but its count drops by one.
    if (dest != null) {
      dest.releaseReference();
    }
    return result;
  }

  /**
   * Return source if dest is null, otherwise release dest and return source.
   *
   * Source is not retained.
   */
  public static <R extends PbRcObject> PbOptional<R> initOrSet(PbOptional<R> dest, R source) {
    PbArguments.checkNotNull(source, "source");
    PbOptional<R> result = PbOptional.of(source);
    // A null or empty dest counts as uninitialised and nothing is released.
    if (dest != null && dest.isPresent()) {
      dest.get().releaseReference();
    }
    return result;
  }

  /**
   * Return source if dest is null, otherwise release dest and return source.
   *
   * Source is not retained.
   */
  public static <R extends PbRcObject> PbOptional<R> initOrSet(
      PbOptional<R> dest, PbOptional<? extends R> source) {
    PbArguments.checkNotNull(source, "source");
    PbOptional<R> result;
    // An empty source yields an empty result and dest is still released.
    if (source.isPresent()) {
      result = PbOptional.of(source.get());
    } else {
      result = PbOptional.empty();
    }
    if (dest != null && dest.isPresent()) {
      dest.get().releaseReference();
    }
    return result;
  }

  /**
   * Release dest and return source, checking that dest is really set.
   *
   * Source is not retained.
   */
  public static <R extends PbRcObject> R set(R dest, R source) {
    // Unlike initOrSet, dest must already hold a reference; a null dest fails here before anything
    // is released.
    PbArguments.checkNotNull(dest, "dest");
    PbArguments.checkNotNull(source, "source");
    // If dest and source are the same object, this release consumes the caller's reference and the
    // returned value is no longer owned.
    dest.releaseReference();
    dest = source;
    return dest;
  }

  /**
   * Release dest and return source, checking that dest is really set.
   *
   * Source is not retained.
   */
  public static <R extends PbRcObject> PbOptional<R> set(PbOptional<R> dest, R source) {
    PbArguments.checkNotNull(dest, "dest");
    PbArguments.checkNotNull(source, "source");
    // An empty dest is accepted; only a null wrapper is rejected.
    if (dest.isPresent()) {
      dest.get().releaseReference();
    }
    dest = PbOptional.of(source);
    return dest;
  }

  /**
   * Release dest and return source, checking that dest is really set.
   *
   * Source is not retained.
   */
  public static <R extends PbRcObject> PbOptional<R> set(
      PbOptional<R> dest, PbOptional<R> source) {
    PbArguments.checkNotNull(dest, "dest");
    PbArguments.checkNotNull(source, "source");
    if (dest.isPresent()) {
      dest.get().releaseReference();
    }
    dest = source;
    return dest;
  }

  /**
   * Release dest and return source, checking that dest is really set.
   *
   * Source is not retained.
   */
  public static <R extends PbRcObject> PbExpected<R> set(PbExpected<R> dest, R source) {
    PbArguments.checkNotNull(dest, "dest");
    PbArguments.checkNotNull(source, "source");
    // A failed expected as dest has nothing to release.
    if (dest.isPresent()) {
      dest.get().releaseReference();
    }
    dest = PbExpected.of(source);
    return dest;
  }

  /**
   * Release dest and return source, checking that dest is really set.
   *
   * Source is not retained.
   */
  public static <R extends PbRcObject> PbExpected<R> set(
      PbExpected<R> dest, PbExpected<R> source) {
    PbArguments.checkNotNull(dest, "dest");
    PbArguments.checkNotNull(source, "source");
    if (dest.isPresent()) {
      dest.get().releaseReference();
    }
    // A failed source is returned as is, so dest becomes that failure.
    dest = source;
    return dest;
  }

  /**
   * Release dest if it is set and return source.
   *
   * Source is not retained.
   */
  public static <R extends PbRcObject> R setNullable(R dest, R source) {
    // Both arguments may be null; a null source leaves the result null.
    if (dest != null) {
      dest.releaseReference();
    }
    dest = source;
    return dest;
  }

  public static <R extends PbRcObject> PbOptional<R> unset(PbOptional<R> reference) {
    PbArguments.checkNotNull(reference, "reference");
    if (reference.isPresent()) {
      reference.get().releaseReference();
    }
    return PbOptional.empty();
  }

  public static <R extends PbRcObject> PbExpected<R> unset(
      PbExpected<R> reference, PbException exception) {
    PbArguments.checkNotNull(reference, "reference");
    if (reference.isPresent()) {
      reference.get().releaseReference();
    }
    // The exception is passed through unchecked, so the result may carry a null exception.
    return PbExpected.<R>ofException(exception);
  }

  /**
   * Returns null so callers can write field = unsetNullable(field) in one step.
   */
  public static <R extends PbRcObject> R unsetNullable(R reference) {
    if (reference != null) {
      reference.releaseReference();
    }
    return null;
  }

  /**
   * Return copy of source if dest is null, otherwise release dest and return copy of source.
   *
   * After this operation source is retained once more than it was before.
   */
  public static <R extends PbRcObject> R initOrCopy(R dest, R source) {
    PbArguments.checkNotNull(source, "source");
    R result;
    // Retain happens before the release of dest so that copying an object onto itself keeps its
    // count: for a count of 1 it goes to 2, then back to 1.
    result = source.retainReference();
    if (dest != null) {
      dest.releaseReference();
    }
    return result;
  }

  /**
   * Return copy of source if dest is null, otherwise release dest and return copy of source.
   *
   * After this operation source is retained once more than it was before.
   */
  public static <R extends PbRcObject> PbOptional<R> initOrCopy(PbOptional<R> dest, R source) {
    PbArguments.checkNotNull(source, "source");
    PbOptional<R> result;
    result = PbOptional.of(source.retainReference());
    if (dest != null && dest.isPresent()) {
      dest.get().releaseReference();
    }
    return result;
  }

  /**
   * Return copy of source if dest is null, otherwise release dest and return copy of source.
   *
   * After this operation source is retained once more than it was before.
   */
  public static <R extends PbRcObject> PbOptional<R> initOrCopy(
      PbOptional<R> dest, PbOptional<? extends R> source) {
    PbArguments.checkNotNull(source, "source");
    PbOptional<R> result;
    if (source.isPresent()) {
      // The retain is taken on the present value only; an empty source adds no count.
      PbOptional<R> temp = PbOptional.of(source.get().retainReference());
      result = temp;
    } else {
      result = PbOptional.empty();
    }
    if (dest != null && dest.isPresent()) {
      dest.get().releaseReference();
    }
    return result;
  }

  /**
   * Release dest and return copy of source, checking that dest is really set.
   *
   * After this operation source is retained once more than it was before.
   *
   * <code>
   * dest = PbRcReferences.copy(dest, source);
   * </code>
   * means dest and source are both affected - of course with regard to reference count.
   */
  public static <R extends PbRcObject> R copy(R dest, R source) {
    PbArguments.checkNotNull(dest, "dest");
    PbArguments.checkNotNull(source, "source");
    R result;
    // Same order as initOrCopy: retain source first, so copy(x, x) leaves x's count unchanged
    // instead of dropping it to zero first.
    result = source.retainReference();
    dest.releaseReference();
    return result;
  }

  /**
   * Release dest and return copy of source, checking that dest is really set.
   *
   * After this operation source is retained once more than it was before.
   *
   * <code>
   * dest = PbRcReferences.copy(dest, source);
   * </code>
   * means dest and source are both affected - of course with regard to reference count.
   */
  public static <R extends PbRcObject> PbOptional<R> copy(PbOptional<R> dest, R source) {
    PbArguments.checkNotNull(dest, "dest");
    PbArguments.checkNotNull(source, "source");
    PbOptional<R> result;
    result = PbOptional.of(source.retainReference());
    if (dest.isPresent()) {
      dest.get().releaseReference();
    }
    return result;
  }

  /**
   * Release dest and return copy of source, checking that dest is really set.
   *
   * After this operation source is retained once more than it was before.
   *
   * <code>
   * dest = PbRcReferences.copy(dest, source);
   * </code>
   * means dest and source are both affected - of course with regard to reference count.
   */
  public static <R extends PbRcObject> PbOptional<R> copy(
      PbOptional<R> dest, PbOptional<? extends R> source) {
    PbArguments.checkNotNull(dest, "dest");
    PbArguments.checkNotNull(source, "source");
    PbOptional<R> result;
    if (source.isPresent()) {
      PbOptional<R> temp = PbOptional.of(source.get().retainReference());
      result = temp;
    } else {
      result = PbOptional.empty();
    }
    if (dest.isPresent()) {
      dest.get().releaseReference();
    }
    return result;
  }

  /**
   * Release dest and return copy of source, checking that dest is really set.
   *
   * After this operation source is retained once more than it was before.
   *
   * <code>
   * dest = PbRcReferences.copyDerivations(dest, source);
   * </code>
   * means dest and source are both affected - of course with regard to reference count.
   */
  public static <R extends PbRcObject> PbOptional<? extends R> copyDerivations(
      PbOptional<? extends R> dest, PbOptional<? extends R> source) {
    PbArguments.checkNotNull(dest, "dest");
    PbArguments.checkNotNull(source, "source");
    PbOptional<? extends R> result;
    if (source.isPresent()) {
      // Wildcard types on both sides let a subtype optional replace a differently typed one
      // without a cast.
      PbOptional<? extends R> temp = PbOptional.of(source.get().retainReference());
      result = temp;
    } else {
      result = PbOptional.empty();
    }
    if (dest.isPresent()) {
      dest.get().releaseReference();
    }
    return result;
  }

  /**
   * Release dest and return copy of source, checking that dest is really set.
   *
   * After this operation source is retained once more than it was before.
   *
   * <code>
   * dest = PbRcReferences.copy(dest, source);
   * </code>
   * means dest and source are both affected - of course with regard to reference count.
   */
  public static <R extends PbRcObject> PbExpected<R> copy(PbExpected<R> dest, R source) {
    // The old dest is kept in temp so it can be released after source has been retained.
    PbArguments.checkNotNull(dest, "dest");
    PbArguments.checkNotNull(source, "source");
    PbExpected<R> temp = dest;
    dest = PbExpected.of(source);
    // The retain's return value is ignored, so the wrapped object must be the one retained.
    dest.get().retainReference();
    if (temp.isPresent()) {
      temp.get().releaseReference();
    }
    return dest;
  }

  /**
   * Release dest and return copy of source, checking that dest is really set.
   *
   * After this operation source is retained once more than it was before.
   *
   * <code>
   * dest = PbRcReferences.copy(dest, source);
   * </code>
   * means dest and source are both affected - of course with regard to reference count.
   */
  public static <R extends PbRcObject> PbExpected<R> copy(
      PbExpected<R> dest, PbExpected<? extends R> source) {
    PbArguments.checkNotNull(dest, "dest");
    PbArguments.checkNotNull(source, "source");
    PbExpected<R> temp = dest;
    if (source.isPresent()) {
      // A failed source yields a fresh failed expected carrying the same exception; nothing is
      // retained for it.
      dest = PbExpected.of(source.get());
    } else {
      dest = PbExpected.ofException(source.getException());
    }
    // Retain before releasing temp, so a self-copy never drops to a zero count in between.
    if (dest.isPresent()) {
      dest.get().retainReference();
    }
    if (temp.isPresent()) {
      temp.get().releaseReference();
    }
    return dest;
  }

  /**
   * Release dest and return copy of source, checking that dest is really set.
   *
   * After this operation source is retained once more than it was before.
   *
   * <code>
   * dest = PbRcReferences.copyDerivations(dest, source);
   * </code>
   * means dest and source are both affected - of course with regard to reference count.
   */
  public static <R extends PbRcObject> PbExpected<? extends R> copyDerivations(
      PbExpected<? extends R> dest, PbExpected<? extends R> source) {
    PbArguments.checkNotNull(dest, "dest");
    PbArguments.checkNotNull(source, "source");
    // This initial value is always overwritten by the branch below.
    PbExpected<? extends R> result = source;
    if (source.isPresent()) {
      result = PbExpected.of(source.get());
    } else {
      result = PbExpected.ofException(source.getException());
    }
    if (result.isPresent()) {
      result.get().retainReference();
    }
    if (dest.isPresent()) {
      dest.get().releaseReference();
    }
    return result;
  }

  /**
   * Release dest if it is set and return copy of source.
   *
   * After this operation source, if set, is retained once more than it was before.
   *
   * <code>
   * dest = PbRcReferences.copyNullable(dest, source);
   * </code>
   * means dest and source are both affected - of course with regard to reference count.
   */
  public static <R extends PbRcObject> R copyNullable(R dest, R source) {
    // A null source is allowed and yields null; the retain is skipped.
    final R result = source;
    if (result != null) {
      result.retainReference();
    }
    if (dest != null) {
      dest.releaseReference();
    }
    return result;
  }

  /**
   * Unlike cleanupNullable, a null reference fails the argument check.
   */
  public static <R extends PbRcObject> void cleanup(R reference) {
    PbArguments.checkNotNull(reference, "reference");
    reference.releaseReference();
  }

  public static <R extends PbRcObject> void cleanup(PbOptional<R> reference) {
    PbArguments.checkNotNull(reference, "reference");
    if (reference.isPresent()) {
      reference.get().releaseReference();
    }
  }

  public static <R extends PbRcObject> void cleanup(PbExpected<R> reference) {
    PbArguments.checkNotNull(reference, "reference");
    if (reference.isPresent()) {
      reference.get().releaseReference();
    }
  }

  public static <R extends PbRcObject> void cleanupNullable(R reference) {
    if (reference != null) {
      reference.releaseReference();
    }
  }

  /**
   * Static helpers only; not instantiable.
   */
  private PbRcReferences() {
  }
}
