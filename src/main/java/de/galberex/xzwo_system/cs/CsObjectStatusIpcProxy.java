/*
 * Keeps an observed status for one named object by following whatever system session a session
 * establisher currently reports. runImpl subscribes the task to session changes, reloads the
 * session and drives one CreateSessionAndUpdateStatusCoroutine per session. That coroutine opens a
 * status session establishment, waits for it, then mirrors the status session's status into
 * extStatus. On every change it asserts and replaces extStatusUpdatedSignal. A failed
 * establishment or an erroring status session ends the coroutine and arms a 5000 ms error timer,
 * which holds off the next attempt. Public proxy methods lock isMonitor, reject use after release
 * and delegate to Imp.
 */
package de.galberex.xzwo_system.cs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.concurrent.TimeUnit;

public abstract class CsObjectStatusIpcProxy<
    CS_OBJECT_STATUS_SESSION_ESTABLISHMENT
        extends CsObjectStatusSessionEstablishment<CS_OBJECT_STATUS_SESSION>,
    CS_OBJECT_STATUS_SESSION
        extends CsObjectStatusSession<?, CS_OBJECT_STATUS_SYSTEM_DATA>,
    CS_OBJECT_STATUS_SYSTEM_DATA> extends AsyncHaltTaskTemplate {

  protected CsObjectStatusIpcProxy(ReferenceCountedObjectSort sort,
      Imp<CS_OBJECT_STATUS_SESSION_ESTABLISHMENT, CS_OBJECT_STATUS_SESSION, CS_OBJECT_STATUS_SYSTEM_DATA> imp) {
    super(sort, imp);
  }

  public final XzwoProduct getProduct() {
    // Every public accessor follows the same pattern: take the monitor, fail if released, then
    // forward to the Imp.
    synchronized (isMonitor) {
      checkReleased();
      return imp().getProduct();
    }
  }

  public final CsObjectRecordName getObjectName() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getObjectName();
    }
  }

  public final PbOptional<CS_OBJECT_STATUS_SYSTEM_DATA> getStatus() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getStatus();
    }
  }

  public final void addStatusUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addStatusUpdatedSignalable(signalable);
    }
  }

  public final void removeStatusUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeStatusUpdatedSignalable(signalable);
    }
  }

  /**
   * The base class stores imp untyped; this cast is valid because the constructor only accepts an
   * Imp with these type arguments.
   */
  @SuppressWarnings("unchecked")
  private Imp<CS_OBJECT_STATUS_SESSION_ESTABLISHMENT, CS_OBJECT_STATUS_SESSION, CS_OBJECT_STATUS_SYSTEM_DATA> imp() {
    return (Imp<CS_OBJECT_STATUS_SESSION_ESTABLISHMENT, CS_OBJECT_STATUS_SESSION, CS_OBJECT_STATUS_SYSTEM_DATA>) imp;
  }

  protected abstract static class Imp<
      CS_OBJECT_STATUS_SESSION_ESTABLISHMENT
          extends CsObjectStatusSessionEstablishment<CS_OBJECT_STATUS_SESSION>,
      CS_OBJECT_STATUS_SESSION
          extends CsObjectStatusSession<?, CS_OBJECT_STATUS_SYSTEM_DATA>,
      CS_OBJECT_STATUS_SYSTEM_DATA> extends AsyncHaltTaskTemplate.Imp {

    /**
     * Delay in milliseconds, used by both error paths in the coroutine before a new status session
     * is attempted.
     */
    private static final int ERROR_TIMEOUT = 5000;

    private final XzwoProduct fixProduct;
    private final XzwoSystemSessionEstablisher fixSessionEstablisher;
    private final CsObjectRecordName fixObjectName;

    private Timer intErrorTimeoutTimer;
    /**
     * Latest session taken from the establisher; empty until one exists, and compared against each
     * coroutine's own session to detect changes.
     */
    private PbOptional<XzwoSystemSession> intSession;
    private CreateSessionAndUpdateStatusCoroutine intCreateSessionAndUpdateStatusCoroutine;

    private PbOptional<CS_OBJECT_STATUS_SYSTEM_DATA> extStatus;
    /**
     * One-shot notification: it is asserted once on a status change and then replaced, so
     * signalables added earlier are not carried over to the new instance.
     */
    private Signal extStatusUpdatedSignal;

    protected Imp(
        ReferenceCountedObjectSort sort,
        Class<?> clazz,
        XzwoProduct product,
        XzwoSystemSessionEstablisher sessionEstablisher,
        CsObjectRecordName objectName,
        TraceAnchorFactory anchorFactory) {
      // product is null-checked inline because its string form is needed in the super call, which
      // must come first.
      super(sort, PbArguments.checkNotNull(product, "product").toString(), clazz, anchorFactory);
      PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");
      PbArguments.checkNotNull(objectName, "objectName");
      intErrorTimeoutTimer = isTask.newTimer();
      intSession = PbOptional.empty();
      extStatus = PbOptional.empty();
      extStatusUpdatedSignal = Signal.newInstance();

      fixProduct = product;
      // Retained here and released in onReleaseImpl, so the establisher stays valid for the
      // lifetime of the proxy.
      fixSessionEstablisher = References.retain(sessionEstablisher);
      fixSessionEstablisher.completeAnchor(isTrs.parentAnchorFactory());
      fixObjectName = objectName;
      isTrs.setProperty("objectName", fixObjectName);
    }

    public final XzwoProduct getProduct() {
      synchronized (isMonitor) {
        checkReleased();
        return fixProduct;
      }
    }

    public final CsObjectRecordName getObjectName() {
      synchronized (isMonitor) {
        checkReleased();
        return fixObjectName;
      }
    }

    public final PbOptional<CS_OBJECT_STATUS_SYSTEM_DATA> getStatus() {
      synchronized (isMonitor) {
        checkReleased();
        return extStatus;
      }
    }

    public final void addStatusUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extStatusUpdatedSignal.addSignalable(signalable);
      }
    }

    public final void removeStatusUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extStatusUpdatedSignal.removeSignalable(signalable);
      }
    }

    protected abstract CS_OBJECT_STATUS_SESSION_ESTABLISHMENT newSessionEstablishment(
        XzwoProduct product,
        XzwoSystemSession session,
        CsObjectRecordName objectName,
        TraceAnchorFactory tracoAnchorFactory);

    protected abstract PbStore storeObjectStatus(CS_OBJECT_STATUS_SYSTEM_DATA status);

    protected final void startImpl() {
      // Only schedules the task; all observation work happens in runImpl on the task.
      isTask.schedule();
    }

    protected final void runImpl() {
      try {
        // Subscribing the task means a session change schedules runImpl again, which then picks up
        // the new session on the next line.
        fixSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());
        intSession = References.set(intSession, fixSessionEstablisher.getSession());
        // A finished coroutine (process returns true) is dropped. Unless halting, a fresh one is
        // started for the current session, which is how session changes, ended status sessions and
        // errors lead to a new attempt. A false return leaves the coroutine pending and waits for
        // the next signal.
        do {
          if (intCreateSessionAndUpdateStatusCoroutine == null) {
            // With no session there is nothing to observe; the run ends until the establisher
            // signals a session.
            if (!intSession.isPresent()) {
              return;
            }
            intCreateSessionAndUpdateStatusCoroutine =
                new CreateSessionAndUpdateStatusCoroutine(intSession.get());
          }
          if (!intCreateSessionAndUpdateStatusCoroutine.process()) {
            return;
          }
          intCreateSessionAndUpdateStatusCoroutine = null;
        } while (!extHalt);
      } finally {
        // Halting completes only once no observation coroutine is pending.
        if (extHalt && intCreateSessionAndUpdateStatusCoroutine == null) {
          haltTask();
        }
      }
    }

    @Override
    protected final void onReleaseImpl() {
      // The establisher, the timer and the current session are released here; a coroutine releases
      // its own references in releaseImpl.
      References.cleanup(fixSessionEstablisher);
      References.cleanup(intErrorTimeoutTimer);
      References.cleanup(intSession);
      super.onReleaseImpl();
    }

    private final class CreateSessionAndUpdateStatusCoroutine extends PbNoExceptCoroutine<PbVoid> {

      /**
       * Session this coroutine was started for; retained so it can be compared against intSession
       * and released in releaseImpl.
       */
      private XzwoSystemSession fixSession;

      private CS_OBJECT_STATUS_SESSION_ESTABLISHMENT intStatusSessionEstablishment;
      private CS_OBJECT_STATUS_SESSION intStatusSession;

      private CreateSessionAndUpdateStatusCoroutine(XzwoSystemSession session) {
        fixSession = References.retain(session);
      }

      protected void processImpl() {
        String trsMethod = "processImpl";
        // Ending immediately on halt lets runImpl clear the coroutine and complete the halt in its
        // finally block.
        if (extHalt) {
          setResult(PbVoid.getInstance());
          return;
        }
        if (!intSession.isPresent() || !intSession.get().equals(fixSession)) {
          isTrs.append(getClass(), trsMethod, "Observation stopped: Session has changed.");
          setResult(PbVoid.getInstance());
          return;
        }
        // After an error, the next coroutine stops here without a result, so runImpl returns until
        // the timer is no longer scheduled.
        if (intErrorTimeoutTimer.isScheduled()) {
          return;
        }
        // The establishment is created once per coroutine; its end signal schedules the task, so
        // processing resumes when it finishes.
        if (intStatusSessionEstablishment == null) {
          isTrs.append(getClass(), trsMethod, "Observation started.");
          intStatusSessionEstablishment =
              newSessionEstablishment(fixProduct, fixSession, fixObjectName,
                  isTrs.parentAnchorFactory());
          intStatusSessionEstablishment.addEndSignalable(isTask.asSignalable());
          isTrs.append(getClass(), trsMethod, "Establishing status session...");
        }
        if (intStatusSession == null) {
          if (!intStatusSessionEstablishment.isEnd()) {
            return;
          }
          try {
            // getResult throws when establishment failed. In that case the error timer is armed
            // and the coroutine ends, so the next coroutine waits out the 5000 ms before a retry.
            intStatusSession = intStatusSessionEstablishment.getResult();
          } catch (PbException e) {
            isTrs.appendExceptionNotable(getClass(), trsMethod, "Establishing status session failed.",
                e);
            PbTimestamp timeoutUntil = intErrorTimeoutTimer.schedule(ERROR_TIMEOUT, TimeUnit.MILLISECONDS);
            isTrs.setProperty("errorTimeoutUntil", timeoutUntil);
            setResult(PbVoid.getInstance());
            return;
          }
          isTrs.append(getClass(), trsMethod, "Establishing status session successful.");
          intStatusSession.addEndSignalable(isTask.asSignalable());
          intStatusSession.completeAnchor(isTrs.parentAnchorFactory());
        }
        // An error end arms the error timer before a retry. A normal end lets runImpl start a new
        // coroutine on the same pass without delay.
        if (intStatusSession.isEnd()) {
          if (intStatusSession.isError()) {
            PbTimestamp timeoutUntil = intErrorTimeoutTimer.schedule(ERROR_TIMEOUT, TimeUnit.MILLISECONDS);
            isTrs.setProperty("errorTimeoutUntil", timeoutUntil);
            isTrs.appendNotable(getClass(), trsMethod,
                "Observation stopped: Status session error.");
          } else {
            isTrs.append(getClass(), trsMethod,
                "Observation stopped: Status session has ended.");
          }
          setResult(PbVoid.getInstance());
          return;
        }
        // The registration is renewed on every pass that reaches this point, so the task is
        // scheduled again on the next status update.
        intStatusSession.addStatusUpdatedSignalable(isTask.asSignalable());
        PbOptional<CS_OBJECT_STATUS_SYSTEM_DATA> status = intStatusSession.getStatus();
        // Changes are detected with equals on the optional. Both appearing and disappearing status
        // count as a change, and each one asserts the current signal exactly once.
        if (!status.equals(extStatus)) {
          extStatus = status;
          extStatusUpdatedSignal.setAsserted();
          extStatusUpdatedSignal = Signal.newInstance();
          if (extStatus.isPresent()) {
            isTrs.setProperty("status", storeObjectStatus(extStatus.get()));
          } else {
            isTrs.delProperty("status");
          }
        }
      }

      /**
       * Releases the retained session and whichever of establishment or status session were
       * created; returning true reports release as complete.
       */
      protected boolean releaseImpl() {
        References.cleanup(fixSession);
        References.cleanupNullable(intStatusSessionEstablishment);
        References.cleanupNullable(intStatusSession);
        return true;
      }

    }

  }

}
