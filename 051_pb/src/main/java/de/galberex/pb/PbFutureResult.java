package de.galberex.pb;

import com.google.gwt.core.shared.GwtIncompatible;

/**
 * The result of a future computation which may fail with an {@link Exception} of type {@code E}.
 */
public interface PbFutureResult<R, E extends Exception>
{

  /** Gets the computed result, or throws the {@link Exception} of the computation. */
  public R get() throws E;

  /** Returns whether the computation has ended. */
  public boolean isEnd();

  /**
   * Waits until the computation has ended.
   *
   * @throws InterruptedException
   *           if interrupted while {@link #endWait}ing
   * @see #endWait(PbSignal)
   */
  @GwtIncompatible
  public void endWait()
    throws
    InterruptedException;

  /**
   * Waits until the computation has ended, using the given {@code signal}.
   *
   * @throws InterruptedException
   *           if interrupted while {@link #endWait}ing
   * @see #endWait()
   */
  @GwtIncompatible
  public void endWait(PbSignal signal)
    throws
    InterruptedException;

  /**
   * Adds an {@code endSignalable} to be signalled at the end of the computation.
   */
  public void addEndSignalable(PbSignalable endSignalable);

  /**
   * Removes an {@code endSignalable} added by {@link #addEndSignalable}.
   */
  public void removeEndSignalable(PbSignalable endSignalable);

  /** A {@link PbStore} representing the state of this {@link PbFutureResult}. */
  public PbStore store();

}
