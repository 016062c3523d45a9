/*
 * Guards one exclusively owned value field: setValue only passes a new value on to the concrete
 * field when the caller's token holds exclusive access. The outer template is the public face and
 * forwards each call to the Imp returned by imp(). It holds a reference on its own closure() for
 * the length of each call. Imp repeats that retain/release pattern on its own closure and takes
 * the lock from monitor(). It then either consults its ExclusiveAccessController (ownership,
 * acquire, release, owner-updated signalables) or calls the abstract *Impl hooks for the value
 * itself.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceStream;

public abstract class ExclusiveAccessFieldTemplate<THIS extends PbRcObject, IMP_THIS extends PbRcObject, VALUE,
                                                   SYSTEM_DATA>
{
  /**
   * Reference-counted object retained for the length of each public call below; retain and release
   * are paired in try/finally so the count is restored even when the Imp call throws.
   */
  protected abstract THIS closure();

  /**
   * Target of every forwarding method; IMP_THIS ties it to the Imp's own closure type, which need
   * not be THIS.
   */
  protected abstract Imp<IMP_THIS, VALUE, SYSTEM_DATA> imp();

  public boolean isExclusiveAccessOwner(ExclusiveAccessToken token)
  {
    // Null is rejected here, before any reference is taken, so a bad argument leaves the reference
    // count untouched.
    PbArguments.checkNotNull(token, "token");

    closure().retainReference();
    try
    {
      return imp().isExclusiveAccessOwner(token);
    }
    finally
    {
      closure().releaseReference();
    }
  }

  public void addExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
  {
    closure().retainReference();
    try
    {
      imp().addExclusiveAccessOwnerUpdatedSignalable(signalable);
    }
    finally
    {
      closure().releaseReference();
    }
  }

  public void removeExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
  {
    closure().retainReference();
    try
    {
      imp().removeExclusiveAccessOwnerUpdatedSignalable(signalable);
    }
    finally
    {
      closure().releaseReference();
    }
  }

  /**
   * Asks the controller whether an acquire with the same enforce and priority could succeed now;
   * the answer is taken under the Imp lock but that lock is released before it reaches the caller.
   */
  public boolean isExclusiveAccessAcquirable(boolean enforce, ExclusiveAccessPriority priority)
  {
    closure().retainReference();
    try
    {
      return imp().isExclusiveAccessAcquirable(enforce, priority);
    }
    finally
    {
      closure().releaseReference();
    }
  }

  /**
   * Returns the controller's future instead of waiting; the outer reference is released as soon as
   * the future is returned, not when it completes.
   */
  public PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccess(
    ExclusiveAccessToken token,
    boolean enforce,
    ExclusiveAccessPriority priority)
  {
    closure().retainReference();
    try
    {
      return imp().acquireExclusiveAccess(token, enforce, priority);
    }
    finally
    {
      closure().releaseReference();
    }
  }

  public void releaseExclusiveAccess(ExclusiveAccessToken token)
  {
    PbArguments.checkNotNull(token, "token");

    closure().retainReference();
    try
    {
      imp().releaseExclusiveAccess(token);
    }
    finally
    {
      closure().releaseReference();
    }
  }

  public final PbOptional<SYSTEM_DATA> getValue()
  {
    closure().retainReference();
    try
    {
      return imp().getValue();
    }
    finally
    {
      closure().releaseReference();
    }
  }

  /**
   * Whether the write happens is decided in Imp.setValue, which checks ownership of the token
   * under the lock.
   */
  public PbFutureResult<SYSTEM_DATA, PbException> setValue(
    ExclusiveAccessToken token,
    PbIdentifier systemIdentifier,
    VALUE value)
  {
    PbArguments.checkNotNull(token, "token");

    closure().retainReference();
    try
    {
      return imp().setValue(token, systemIdentifier, value);
    }
    finally
    {
      closure().releaseReference();
    }
  }

  public final void addValueUpdatedSignalable(Signalable signalable)
  {
    closure().retainReference();
    try
    {
      imp().addValueUpdatedSignalable(signalable);
    }
    finally
    {
      closure().releaseReference();
    }
  }

  public final void removeValueUpdatedSignalable(Signalable signalable)
  {
    closure().retainReference();
    try
    {
      imp().removeValueUpdatedSignalable(signalable);
    }
    finally
    {
      closure().releaseReference();
    }
  }

  /**
   * Holds the access state for one field: the controller created at construction plus the value
   * hooks a subclass implements. This class calls the *Impl hooks only from inside
   * synchronized(monitor()), so they run with that lock held.
   */
  public abstract static class Imp<CLOSURE extends PbRcObject, VALUE, SYSTEM_DATA>
  {
    /**
     * Adapts the controller's trace callbacks to lines on one TraceStream, inserting the field
     * name given at construction into each message so traces of different fields can be told
     * apart.
     */
    private static final class ExclusiveAccessControllerTraceOutputImpl implements
      ExclusiveAccessController.TraceOutput
    {
      private final TraceStream isTrs;
      private final String fixFieldTrsName;

      private ExclusiveAccessControllerTraceOutputImpl(TraceStream trs, String fieldTrsName)
      {
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(fieldTrsName, "fieldTrsName");
        isTrs = trs;
        fixFieldTrsName = fieldTrsName;
      }

      @Override
      public void acquireStart(
        Class<?> clazz,
        String method,
        ExclusiveAccessToken token,
        boolean enforce,
        ExclusiveAccessPriority priority)
      {
        isTrs.appendFmt(
          clazz,
          method,
          "Acquiring exclusive %s access... Token: %s, Enforce: %b, Override: %b",
          fixFieldTrsName,
          token,
          enforce,
          priority);
      }

      @Override
      public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(
        Class<?> clazz,
        String method,
        ExclusiveAccessToken token)
      {
        isTrs.appendFmt(
          clazz,
          method,
          "Acquiring exclusive %s access failed. Low level exclusive access unavailable. Token: %s",
          fixFieldTrsName,
          token);
      }

      @Override
      public void acquireFailedBecausePriorityTooLow(Class<?> clazz, String method, ExclusiveAccessToken token)
      {
        isTrs.appendFmt(
          clazz,
          method,
          "Acquiring exclusive %s access failed. Priority too low. Token: %s",
          fixFieldTrsName,
          token);
      }

      @Override
      public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(
        Class<?> clazz,
        String method,
        ExclusiveAccessToken token)
      {
        isTrs.appendFmt(
          clazz,
          method,
          "Acquiring exclusive %s access failed. Getting low level exclusive access failed. Token: %s",
          fixFieldTrsName,
          token);
      }

      @Override
      public void acquireFailedBecauseAborted(Class<?> clazz, String method, ExclusiveAccessToken token)
      {
        isTrs.appendFmt(
          clazz,
          method,
          "Acquiring exclusive %s access failed. Aborted. Token: %s",
          fixFieldTrsName,
          token);
      }

      @Override
      public void acquireEnd(Class<?> clazz, String method, ExclusiveAccessToken token)
      {
        isTrs.appendFmt(
          clazz,
          method,
          "Acquiring exclusive %s access successful. Token: %s",
          fixFieldTrsName,
          token);
      }

      @Override
      public void ownerRemoved(Class<?> clazz, String method, ExclusiveAccessToken token)
      {
        isTrs.appendFmt(
          clazz,
          method,
          "Exclusive %s access removed. Token: %s",
          fixFieldTrsName,
          token);
      }
    }


    /**
     * Built while Imp is being constructed, so trs() and trsFieldName() run before any subclass
     * field initializer or constructor body; their overrides must return values that do not depend
     * on subclass instance state.
     */
    private final ExclusiveAccessController fixExclusiveAccessController = ExclusiveAccessController.newInstance(new ExclusiveAccessControllerTraceOutputImpl(
      trs(),
      trsFieldName()));


    protected Imp()
    {}


    /**
     * Retained and released around each public Imp method, separately from the outer template's
     * closure.
     */
    protected abstract CLOSURE closure();

    /**
     * Lock for all controller and value access; implementations must return the same object on
     * each call, or two threads could lock different objects and overlap.
     */
    protected abstract Object monitor();

    protected abstract TraceStream trs();

    protected abstract String trsFieldName();

    public final boolean isExclusiveAccessOwner(ExclusiveAccessToken token)
    {
      PbArguments.checkNotNull(token, "token");

      closure().retainReference();
      try
      {
        synchronized(monitor())
        {
          return fixExclusiveAccessController.isOwner(token);
        }
      }
      finally
      {
        closure().releaseReference();
      }
    }

    public final void addExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      closure().retainReference();
      try
      {
        synchronized(monitor())
        {
          fixExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
        }
      }
      finally
      {
        closure().releaseReference();
      }
    }

    public final void removeExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      closure().retainReference();
      try
      {
        synchronized(monitor())
        {
          fixExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
        }
      }
      finally
      {
        closure().releaseReference();
      }
    }

    public final boolean isExclusiveAccessAcquirable(boolean enforce, ExclusiveAccessPriority priority)
    {
      closure().retainReference();
      try
      {
        synchronized(monitor())
        {
          return fixExclusiveAccessController.isAcquirable(enforce, priority);
        }
      }
      finally
      {
        closure().releaseReference();
      }
    }

    /**
     * The future is created while the lock is held; the lock is released when this method returns,
     * regardless of when the future completes.
     */
    public final PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccess(
      ExclusiveAccessToken token,
      boolean enforce,
      ExclusiveAccessPriority priority)
    {
      closure().retainReference();
      try
      {
        synchronized(monitor())
        {
          return fixExclusiveAccessController.acquire(token, enforce, priority);
        }
      }
      finally
      {
        closure().releaseReference();
      }
    }

    public final void releaseExclusiveAccess(ExclusiveAccessToken token)
    {
      PbArguments.checkNotNull(token, "token");

      closure().retainReference();
      try
      {
        synchronized(monitor())
        {
          fixExclusiveAccessController.release(token);
        }
      }
      finally
      {
        closure().releaseReference();
      }
    }

    public final PbOptional<SYSTEM_DATA> getValue()
    {
      closure().retainReference();
      try
      {
        synchronized(monitor())
        {
          return getValueImpl();
        }
      }
      finally
      {
        closure().releaseReference();
      }
    }

    public final PbFutureResult<SYSTEM_DATA, PbException> setValue(
      ExclusiveAccessToken token,
      PbIdentifier systemIdentifier,
      VALUE value)
    {
      PbArguments.checkNotNull(token, "token");

      closure().retainReference();
      try
      {
        synchronized(monitor())
        {
          // The ownership test and setValueImpl share one synchronized block, so acquire or
          // release through this Imp cannot interleave between them. Example: token A owns access
          // and token B calls setValue; isOwner(B) is false, setValueImpl is not called and B gets
          // the result below.
          if(fixExclusiveAccessController.isOwner(token))
            return setValueImpl(systemIdentifier, value);

          // A non-owner is not thrown at; it receives a ConstFutureResult built from
          // NoExclusiveAccessException naming its token, through the same return type as a real
          // write.
          return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
        }
      }
      finally
      {
        closure().releaseReference();
      }
    }

    public final void addValueUpdatedSignalable(Signalable signalable)
    {
      closure().retainReference();
      try
      {
        synchronized(monitor())
        {
          addValueUpdatedSignalableImpl(signalable);
        }
      }
      finally
      {
        closure().releaseReference();
      }
    }

    public final void removeValueUpdatedSignalable(Signalable signalable)
    {
      closure().retainReference();
      try
      {
        synchronized(monitor())
        {
          removeValueUpdatedSignalableImpl(signalable);
        }
      }
      finally
      {
        closure().releaseReference();
      }
    }

    /**
     * Called only by getValue with the monitor held; its result is returned unchanged.
     */
    protected abstract PbOptional<SYSTEM_DATA> getValueImpl();

    /**
     * Called only after the token passed the ownership check, with the monitor held; the token
     * itself is not passed on.
     */
    protected abstract PbFutureResult<SYSTEM_DATA, PbException> setValueImpl(
      PbIdentifier systemIdentifier,
      VALUE value);

    protected abstract void addValueUpdatedSignalableImpl(Signalable signalable);

    protected abstract void removeValueUpdatedSignalableImpl(Signalable signalable);
  }
}
