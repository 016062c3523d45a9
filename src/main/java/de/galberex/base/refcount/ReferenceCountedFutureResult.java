package de.galberex.base.refcount;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;

/**
 * A future result whose value is itself reference counted, so a value taken from get() must be
 * released by the caller.
 */
public interface ReferenceCountedFutureResult<R extends PbRcObject, E extends Exception>
extends PbRcObject {
  /** @throws IllegalStateException Also if the value is released. */
  R get() throws E;

  /**
   * @throws IllegalStateException Also if the value is released.
   *
   * Note: It is possible to read isEnd() == true then call get() and then get again
   * an IllegalStateException because another thread released the result object because short time after isEnd()
   * returned true the end is reached and a long time before get() was called the other thread
   * released the result. So be careful and increment the reference count for the result.
   */
  boolean isEnd();

  /** @throws IllegalStateException Also if the future result is released . */
  @GwtIncompatible
  void endWait() throws InterruptedException;

  /**
   * @param abortSignal Must not be null. Signal to abort and exit the {@link #endWait(Signal)} call.
   * @throws InterruptedException If the function is interrupted or the abort signal is raised the {@link
   *    InterruptedException} is thrown. The result in case of an exception is undefined.
   * @throws IllegalStateException Also if the future result is released.
   */
  @GwtIncompatible
  void endWait(Signal abortSignal) throws InterruptedException;

  /**
   * @throws NullPointerException If the back signalable parameter is null.
   * @throws IllegalStateException If the future result is released.
   */
  void addEndSignalable(Signalable signalable);

  /** @throws IllegalStateException If the future result is released. */
  void removeEndSignalable(Signalable signalable);

  /**
   * Gives a Store view of the result or the exception, used for toString().
   */
  PbStore store();
}
