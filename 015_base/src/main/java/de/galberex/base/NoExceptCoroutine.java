package de.galberex.base;

/**
 * <p>
 * This class is extended by classes that should behave like a coroutine. The coroutine class extends this class, implements
 * {@code processImpl()}, and sets the result by calling {@code setResult()} or {@code setHaltException()}. To make {@link #processImpl()}
 * compatible with coroutines, local variables need to be member variables.
 * 
 * @param <T>
 *           the type of the result of the coroutine.
 */
public abstract class NoExceptCoroutine<T>
{
   /**
    * Once processImpl() sets a result or the halt exception, this field stays set. setResult()
    * rejects null, so a null here means no outcome yet.
    */
   private T                extResult;
   private HaltException            extHaltException;
   private boolean          extEnd;

   /**
    * Implements the coroutine by processing. This call must be repeated until {@link #setResult(Object)} or {@link #setHaltException()}
    * has been called. After that call no new call has any effect.
    * 
    * @return {@code true} if the coroutine has ended, {@code false} if the coroutine continues.
    */
   public final boolean process()
   {
      if (this.extEnd)
      {
         return true;
      }
      // The step runs only while no outcome is set. If releaseImpl() returned false earlier, later
      // calls skip processImpl() and only retry the release.
      if ((this.extResult == null) && (this.extHaltException == null))
      {
         processImpl();
         if ((this.extResult == null) && (this.extHaltException == null))
         {
            return false;
         }
      }
      // The end flag is set only after releaseImpl() succeeds. Because of that, getResult() keeps
      // throwing IllegalStateException until resources are released.
      if (!releaseImpl())
      {
         return false;
      }
      this.extEnd = true;
      return true;
   }

   public final void processAndAssertEnd()
   {
      Asserts.assertTrue(true == process(), "process()");
   }

   public final void processAndAssertRunning()
   {
      Asserts.assertFalse(true == process(), "process()");
   }

   public final boolean isEnd()
   {
      return this.extEnd;
   }

   public final void assertEnd()
   {
      Asserts.assertTrue(true == isEnd(), "isEnd()");
   }

   /**
    * 
    * @return the result that has been set by a before call to {@code setResult(...)}.
    * 
    * @throws HaltException
    *            if the operation has been cancelled with {@code setHaltException()}.
    * @throws IllegalStateException
    *            if the processing has not ended.
    */
   public final T getResult() throws HaltException
   {
      // Calling this before the end, even after setResult(), throws, because the release may still
      // be pending.
      if (!this.extEnd)
      {
         throw new IllegalStateException();
      }
      if (this.extResult != null)
      {
         Asserts.assertNull(this.extHaltException, "extException");
         return this.extResult;
      }
      if (this.extHaltException != null)
      {
         Asserts.assertNull(this.extResult, "extResult");
         throw this.extHaltException;
      }
      // setResult() and setHaltException() exclude each other, so an ended coroutine always holds
      // exactly one of the two.
      throw new UnreachableCodeError();
   }

   protected abstract void processImpl();

   /**
    * This method is called by {@link #process()} after {@link #processImpl()} has called {@link #setResult(Object)} or
    * {@link #setHaltException()}. Derived classes overwrite this method to release resources. This method must not call
    * {@link #setResult(Object)} or {@link #setHaltException()}.
    * 
    * @return {@code true} if the coroutine can end, {@code false} if the coroutine has to stay in state 'not ended', allowing processing to
    *         continue.
    */
   protected boolean releaseImpl()
   {
      return true;
   }

   /**
    * This result is returned by calls to {@link #getResult()} after this call.
    * 
    * @param result
    *           the result of the operation, never {@code null}.
    * 
    * @throws IllegalStateException
    *            if the result or an exception has already been set.
    */
   protected final void setResult(T result)
   {
      Arguments.checkNotNull(result, "result");
      if (this.extResult != null)
      {
         throw new IllegalStateException("Result has already been set.");
      }
      if (this.extHaltException != null)
      {
         throw new IllegalStateException("HaltException has already been set.");
      }
      this.extResult = result;
   }

   /**
    * This HaltException is thrown by calls to {@link #getResult()} after this call to cancel the operation.
    * 
    * @throws IllegalStateException
    *            if the result or an exception has already been set.
    */
   protected final void setHaltException()
   {
      if (this.extResult != null)
      {
         throw new IllegalStateException("Result has already been set.");
      }
      if (this.extHaltException != null)
      {
         throw new IllegalStateException("Exception has already been set.");
      }
      // A new HaltException is created for each cancellation and is rethrown by every later
      // getResult() call.
      this.extHaltException = HaltException.newInstance();
   }
}
