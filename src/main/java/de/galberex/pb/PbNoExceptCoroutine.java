package de.galberex.pb;

/**
 * A coroutine that is driven by repeated process() calls until it either sets a result or sets a
 * halt exception, and then until releaseImpl() agrees to release it. Once extEnd is set, the state
 * is final.
 */
public abstract class PbNoExceptCoroutine<T>
{
  protected boolean extHalt2;
  private T extResult;
  private PbHaltException extHaltException;
  private boolean extEnd;

  /**
   * Processes the coroutine.
   * <p>
   * This method executes processImpl() once as long as neither a result nor a halt exception
   * is set, then tries to release the coroutine.
   *
   * @return true if the process has been terminated.
   */
  public final boolean process()
  {
    // After the end, further calls are no-ops, so processImpl() and releaseImpl() never run again.
    if (extEnd)
      return true;

    // processImpl() is skipped once an outcome is set, so a release that returned false is retried
    // without producing a second result.
    if (extResult == null && extHaltException == null)
    {
      processImpl();

      // Neither outcome is set yet, so the coroutine is still running and the caller must call
      // process() again.
      if (extResult == null && extHaltException == null)
        return false;
    }

    // The outcome is set but releaseImpl() refused. The next process() call goes straight back to
    // releaseImpl().
    if (!releaseImpl())
      return false;

    extEnd = true;
    return true;
  }

  /**
   * Checks if setHalt2() has been invoked.
   *
   * @return true if setHalt2() has been invoked.
   */
  public final boolean isHalt2()
  {
    return extHalt2;
  }

  /**
   * Sets Halt2.
   */
  public final void setHalt2()
  {
    extHalt2 = true;
  }

  /**
   * Processes the coroutine and gate asserts that the coroutine has ended.
   */
  public final void processAndAssertEnd()
  {
    PbAsserts.assertTrue(process(), "process()");
  }

  /**
   * Processes the coroutine and gate asserts that the coroutine has not ended.
   */
  public final void processAndAssertRunning()
  {
    PbAsserts.assertFalse(process(), "process()");
  }

  /**
   * Checks if the coroutine has terminated.
   *
   * @return true if the coroutine has terminated.
   */
  public final boolean isEnd()
  {
    return extEnd;
  }

  /**
   * Gate asserts that the coroutine has terminated.
   */
  public final void assertEnd()
  {
    PbAsserts.assertTrue(isEnd(), "isEnd()");
  }

  /**
   * Gets the result from an ended coroutine.
   *
   * @throws PbHaltException
   *           if the coroutine has not set a result but a halt exception.
   * @throws IllegalStateException
   *           if the coroutine has not terminated.
   * @return the result value.
   */
  public final T getResult() throws PbHaltException
  {
    if (!extEnd)
      throw new IllegalStateException();

    // setResult() and setHaltException() each refuse to run when the other has already run, so
    // exactly one outcome exists once extEnd is true.
    if (extResult != null)
    {
      PbAsserts.assertNull(extHaltException, "extException");
      return extResult;
    }
    else if (extHaltException != null)
    {
      PbAsserts.assertNull(extResult, "extResult");
      throw extHaltException;
    }
    else
      throw new PbUnreachableCodeError();
  }

  /**
   * Gets the result from an ended coroutine and asserts that no HaltException has been thrown.
   *
   * @return the result value.
   */
  public final T getResultAndAssertNoHalt()
  {
    try
    {
      return getResult();
    }
    catch (PbHaltException e)
    {
      // A halt is unexpected for callers of this method, so it is turned into an unchecked
      // AssertionError that keeps the halt as its cause.
      throw new AssertionError(e);
    }
  }

  /**
   * This method processes the coroutine.
   * <p>
   * This method should be invoked with method process() only.
   * <p>
   * Implementation note:<br>
   * This method should terminate the coroutine by either invoking setResult() or setHaltException().
   *
   * @throws IllegalStateException
   *           if the result value has already been set.
   */
  protected abstract void processImpl();

  /**
   * This method releases the coroutine.
   * <p>
   * This method should be invoked with method process() only.
   * <p>
   * This method is called if the result value has been set or the exception has been thrown.
   * <p>
   * This implementation always returns true.
   *
   * @return true if the coroutine can be released.
   */
  protected boolean releaseImpl()
  {
    return true;
  }

  /**
   * Sets the result value and terminates the coroutine.
   * <p>
   * This method should be invoked by method processImpl() only.
   *
   * @param result
   *          The result value to be set.
   * @throws PbArgumentNullException
   *           if <tt>result</tt> is <tt>null</tt>.
   * @throws IllegalStateException
   *           if a result value or an exception has already been set.
   */
  protected final void setResult(T result)
  {
    // The result must not be null because null is used as the "not set" marker in process() and
    // getResult().
    PbArguments.checkNotNull(result, "result");

    if (extResult != null)
      throw new IllegalStateException("Result has already been set.");
    else if (extHaltException != null)
      throw new IllegalStateException("HaltException has already been set.");

    extResult = result;
  }

  /**
   * Sets a HaltException and terminates the coroutine.
   * <p>
   * This method should be invoked by method processImpl() only.
   *
   * @throws IllegalStateException
   *           if a result value or an exception has already been set.
   */
  protected final void setHaltException()
  {
    if (extResult != null)
      throw new IllegalStateException("Result has already been set.");
    else if (extHaltException != null)
      throw new IllegalStateException("Exception has already been set.");

    // A fresh exception is created for every call, so there is one instance per coroutine.
    extHaltException = PbHaltException.newInstance();
  }
}
