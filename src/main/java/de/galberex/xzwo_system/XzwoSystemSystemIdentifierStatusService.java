/*
 * Tracks the system identifier of one product, publishes a status for it, and on request replaces
 * that identifier with a fresh random one. The outer class only takes the monitor, checks that it
 * has not been released and forwards each call to Imp. Imp keeps caller requests (other facades, a
 * pending refresh) in ext fields and schedules its task, and each run of the task advances a state
 * machine that picks those requests up. It starts in DetectingDuplicatesState, which checks the
 * own identifier against the blacklist and against the other facades and publishes the result. It
 * moves to RefreshingState while a refresh is pending, which acquires exclusive access, writes the
 * new identifier and releases access, and it moves to EndState once halt is requested.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;

public final class XzwoSystemSystemIdentifierStatusService
    extends
    AsyncHaltTaskTemplate
{
  //
  // Constants
  //

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(
          XzwoSystemModule.INSTANCE,
          XzwoSystemSystemIdentifierStatusService.class);

  //
  // Interface
  //

  public static XzwoSystemSystemIdentifierStatusService
      newInstance(
          XzwoProduct product,
          SystemIdentifierFacade systemIdentifierFacade,
          PbIdentifierSet blacklist,
          TraceAnchorFactory anchorFactory)
  {
    // The Imp is built first so the service can be made around it; argument checks in the Imp
    // constructor throw before any service exists.
    Imp imp =
        new Imp(
            product,
            systemIdentifierFacade,
            blacklist,
            anchorFactory);
    try {
      return new XzwoSystemSystemIdentifierStatusService(
          imp);
    } finally {
      // Runs in finally, so the local reference to imp is cleaned up both when the service is
      // built and when its constructor throws.
      References.cleanup(imp);
    }
  }

  //
  // Object
  //

  private XzwoSystemSystemIdentifierStatusService(
      Imp imp)
  {
    super(
        SORT,
        imp);
  }

  //
  // Interface
  //

  public XzwoProduct getProduct()
  {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getProduct();
    }
  }

  /**
   * Empty until the state machine has read an identifier from the own facade, and empty again
   * whenever that facade reports none.
   */
  public PbOptional<XzwoSystemSystemIdentifierStatus>
      getStatus()
  {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getStatus();
    }
  }

  /**
   * A signalable is attached to the current signal only, and externalizeStatus replaces that
   * signal after asserting it, so each registration fires at most once and must be renewed after a
   * notification.
   */
  public void addStatusUpdatedSignalable(
      Signalable signalable)
  {
    synchronized (isMonitor) {
      checkReleased();
      imp().addStatusUpdatedSignalable(
          signalable);
    }
  }

  public void removeStatusUpdatedSignalable(
      Signalable signalable)
  {
    synchronized (isMonitor) {
      checkReleased();
      imp()
          .removeStatusUpdatedSignalable(
              signalable);
    }
  }

  /**
   * The new set only takes effect on the next task run, when DetectingDuplicatesState compares it
   * with the set it currently watches.
   */
  public void setOtherSystemIdentifierFacades(
      SystemIdentifierFacadeSet otherSystemIdentifierFacades)
  {
    synchronized (isMonitor) {
      checkReleased();
      imp().setOtherSystemIdentifierFacades(
          otherSystemIdentifierFacades);
    }
  }

  public void delOtherSystemIdentifierFacades()
  {
    synchronized (isMonitor) {
      checkReleased();
      imp().delOtherSystemIdentifierFacades();
    }
  }

  /**
   * Several calls made before the task runs get the same future, so they all see one outcome.
   */
  public PbFutureResult<PbVoid, PbException>
      refresh()
  {
    synchronized (isMonitor) {
      checkReleased();
      return imp().refresh();
    }
  }

  //
  // privates
  //

  private Imp imp()
  {
    return (Imp) imp;
  }

  //
  // Types
  //

  private static final class Imp
      extends
      AsyncHaltTaskTemplate.Imp
  {
    //
    // Constants
    //

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(
            XzwoSystemModule.INSTANCE,
            Imp.class);

    //
    // Fixed values
    //

    // Fixed after construction
    private final XzwoProduct fixProduct;

    /**
     * Retained in the constructor and cleaned up in onReleaseImpl. The state machine reads the
     * identifier from it, subscribes to its updates and sends acquire, set and release calls to
     * it.
     */
    private final SystemIdentifierFacade fixSystemIdentifierFacade;

    // Fixed after construction
    private final PbIdentifierSet fixBlacklist;

    // Fixed after construction
    private final StateMachine fixStateMachine =
        StateMachine.newInstance();

    /**
     * One random token per service, used for acquiring access, setting the identifier and
     * releasing access, so all three calls refer to the same exclusive hold.
     */
    private final ExclusiveAccessToken fixToken =
        ExclusiveAccessToken.newRandomInstance();

    //
    // Internals
    //

    private PbOptional<PbIdentifierSystemData> intSystemIdentifier =
        PbOptional.empty();

    /**
     * Recomputed only when the read identifier changes, which is enough because the blacklist is
     * fixed after construction.
     */
    private boolean intBlacklistEntryDetected;
    /**
     * Candidate replacement identifier. It is shown in every status and written by
     * RefreshingState, which then draws a new random one.
     */
    private PbIdentifier intNewSystemIdentifier =
        PbIdentifier.newRandomInstance();

    /**
     * The set of other facades the state machine is subscribed to, as opposed to the requested set
     * in extOtherSystemIdentifierFacades.
     */
    private SystemIdentifierFacadeSet intOtherSystemIdentifierFacades =
        SystemIdentifierFacadeSet.newEmptyInstance();

    //
    // External requests
    //

    private SimpleFutureResult<PbVoid, PbException> extRefresh;

    //
    // External notifications
    //

    private PbOptional<XzwoSystemSystemIdentifierStatus> extStatus =
        PbOptional.empty();

    /**
     * Replaced by a fresh instance each time the status changes.
     */
    private Signal extStatusUpdatedSignal =
        Signal.newInstance();

    //
    // External values
    //

    private SystemIdentifierFacadeSet extOtherSystemIdentifierFacades =
        References.retain(
            intOtherSystemIdentifierFacades);

    //
    // Object
    //

    private Imp(
        XzwoProduct product,
        SystemIdentifierFacade systemIdentifierFacade,
        PbIdentifierSet blacklist,
        TraceAnchorFactory anchorFactory)
    {
      // The product's string form becomes the task's name. checkNotNull throws for a null product
      // before toString is reached.
      super(
          SORT,
          PbArguments.checkNotNull(
              product,
              "product")
              .toString(),
          XzwoSystemSystemIdentifierStatusService.class,
          anchorFactory);
      PbArguments.checkNotNull(
          systemIdentifierFacade,
          "systemIdentifierFacade");
      PbArguments.checkNotNull(
          blacklist,
          "blacklist");

      fixProduct = product;
      // The facade is retained because onReleaseImpl cleans it up. Its anchor is completed with
      // this task's parent anchor factory so its tracing nests under this service.
      fixSystemIdentifierFacade =
          References.retain(
              systemIdentifierFacade);
      fixSystemIdentifierFacade
          .completeAnchor(isTrs.parentAnchorFactory());

      fixBlacklist = blacklist;
    }

    //
    // Interface
    //

    public XzwoProduct getProduct()
    {
      synchronized (isMonitor) {
        checkReleased();
        return fixProduct;
      }
    }

    public PbOptional<XzwoSystemSystemIdentifierStatus>
        getStatus()
    {
      synchronized (isMonitor) {
        checkReleased();
        return extStatus;
      }
    }

    public void addStatusUpdatedSignalable(
        Signalable signalable)
    {
      synchronized (isMonitor) {
        checkReleased();
        extStatusUpdatedSignal.addSignalable(
            signalable);
      }
    }

    public void removeStatusUpdatedSignalable(
        Signalable signalable)
    {
      synchronized (isMonitor) {
        checkReleased();
        extStatusUpdatedSignal
            .removeSignalable(
                signalable);
      }
    }

    public void setOtherSystemIdentifierFacades(
        SystemIdentifierFacadeSet otherSystemIdentifierFacades)
    {
      synchronized (isMonitor) {
        checkReleased();

        // References.copy hands back the reference to store in place of the old one, so the field
        // always holds exactly one counted reference.
        extOtherSystemIdentifierFacades =
            References.copy(
                extOtherSystemIdentifierFacades,
                otherSystemIdentifierFacades);

        // Wakes the task so the running state notices the new set; without this the change would
        // wait for an unrelated update.
        isTask.schedule();
      }
    }

    public void delOtherSystemIdentifierFacades()
    {
      synchronized (isMonitor) {
        checkReleased();

        // Clearing goes through an empty set rather than null, so the equality check in
        // DetectingDuplicatesState keeps working and stops every duplicate comparison.
        extOtherSystemIdentifierFacades =
            References.set(
                extOtherSystemIdentifierFacades,
                SystemIdentifierFacadeSet
                    .newEmptyInstance());
        isTask.schedule();
      }
    }

    public PbFutureResult<PbVoid, PbException> refresh()
    {
      synchronized (isMonitor) {
        checkReleased();

        // After halt no refresh is run, so the caller gets a failed result at once
        if (extHalt) {
          // This result is never stored in extRefresh, so a halted service keeps no pending
          // request.
          SimpleFutureResult<PbVoid, PbException> haltedRefresh =
              SimpleFutureResult.newInstance();
          haltedRefresh.setException(
              new NoXzwoSystemSessionAvailableException(
                  fixProduct));
          return haltedRefresh;
        }

        // A pending refresh is shared by all callers
        if (extRefresh != null) {
          return extRefresh;
        } else {
          // Scheduling lets DetectingDuplicatesState see the non-null extRefresh on the next run
          // and switch to RefreshingState.
          extRefresh =
              SimpleFutureResult.newInstance();
          isTask.schedule();

          return extRefresh;
        }
      }
    }

    //
    // AsyncHaltTaskTemplate.Imp
    //

    @Override
    protected void startImpl()
    {
      // The first state is entered here, and the schedule call makes sure it runs once even if no
      // facade ever signals.
      fixStateMachine
          .start(new DetectingDuplicatesState());
      isTask.schedule();
    }

    @Override
    protected void runImpl()
    {
      fixStateMachine.proceed();
    }

    @Override
    protected void onReleaseImpl()
    {
      // Releases the own facade and both other-facade sets, which may be the same instance
      // retained twice, before the base class releases its part.
      References.cleanup(
          fixSystemIdentifierFacade);

      References.cleanup(
          intOtherSystemIdentifierFacades);

      References.cleanup(
          extOtherSystemIdentifierFacades);

      super.onReleaseImpl();
    }

    //
    // Helpers
    //

    private void externalizeStatus(
        PbOptional<XzwoSystemSystemIdentifierStatus> newStatus)
    {
      // Runs with an unchanged status produce no notification. For example, a run triggered only
      // by an unrelated facade update builds an equal status and returns here.
      if (!extStatus.equals(newStatus)) {
        extStatus = newStatus;
        // Asserting the old signal notifies everyone registered so far. The new instance then
        // collects only later registrations.
        extStatusUpdatedSignal.setAsserted();
        extStatusUpdatedSignal = Signal
            .newInstance();

        if (extStatus.isPresent()) {
          // The stored form of the status is mirrored as a trace property, and the property is
          // removed when the status becomes empty.
          isTrs.setProperty(
              "status",
              extStatus
                  .get()
                  .store());
        } else {
          isTrs.delProperty("status");
        }
      }
    }

    //
    // Types
    //

    private class DetectingDuplicatesState
        extends
        StateMachine.State
    {
      @Override
      public void execute()
      {
        final String trsMethod = "execute";

        // Halt is checked before a pending refresh, so a refresh requested before halt is failed
        // rather than started.
        if (extHalt) {
          if (extRefresh != null) {
            extRefresh
                .setException(
                    new NoXzwoSystemSessionAvailableException(
                        fixProduct));
            extRefresh = null;
          }
          fixStateMachine.assignState(
              new EndState());
        } else if (extRefresh != null) {
          fixStateMachine.assignState(
              new RefreshingState());
        } else {
          // Registered on each run so that every change of the own identifier reschedules the
          // task; leave removes the registration.
          fixSystemIdentifierFacade
              .addUpdatedSignalable(isTask.asSignalable());

          PbOptional<PbIdentifierSystemData> systemIdentifier =
              fixSystemIdentifierFacade.get();
          // Blacklist lookup happens only for a new value. For example, if the data read is in
          // fixBlacklist, the flag becomes true, and it stays true until a different identifier or
          // none is read.
          if (!systemIdentifier.equals(intSystemIdentifier)) {
            intSystemIdentifier =
                systemIdentifier;
            if (intSystemIdentifier
                .isPresent()) {
              intBlacklistEntryDetected = fixBlacklist
                  .contains(
                      intSystemIdentifier
                          .get()
                          .getData());
            } else {
              intBlacklistEntryDetected =
                  false;
            }
          }

          if (!intOtherSystemIdentifierFacades
              .equals(
                  extOtherSystemIdentifierFacades)) {
            isTrs.append(
                getClass(),
                trsMethod,
                "Other system identifier facades changed.");

            // Subscriptions on the old set are dropped before it is replaced, so facades left out
            // of the new set stop waking the task.
            for (SystemIdentifierFacade otherSystemIdentifierFacade : intOtherSystemIdentifierFacades) {
                otherSystemIdentifierFacade
                    .removeUpdatedSignalable(
                        isTask.asSignalable());
            }

            intOtherSystemIdentifierFacades =
                References.copy(
                    intOtherSystemIdentifierFacades,
                    extOtherSystemIdentifierFacades);
          }

          boolean duplicateDetected = false;
          if (intSystemIdentifier
              .isPresent()) {
            // Other facades are watched only while an own identifier exists, because there is
            // nothing to compare them with otherwise.
            for (SystemIdentifierFacade otherSystemIdentifierFacade : intOtherSystemIdentifierFacades) {
                otherSystemIdentifierFacade
                    .addUpdatedSignalable(
                        isTask.asSignalable());
            }

            // Example: own data X and other facades reporting empty, Y and X. Empty is skipped, Y
            // does not match, X matches, and the loop stops with duplicateDetected true.
            for (SystemIdentifierFacade
                otherSystemIdentifierFacade : intOtherSystemIdentifierFacades) {
              PbOptional<PbIdentifierSystemData> otherSystemIdentifier =
                  otherSystemIdentifierFacade
                      .get();
              if (otherSystemIdentifier
                  .isPresent()) {
                if (otherSystemIdentifier
                    .get()
                    .getData()
                    .equals(
                        intSystemIdentifier
                            .get()
                            .getData())) {
                  duplicateDetected = true;
                  break;
                }
              }
            }
          } else {
            // With no own identifier the duplicate check is moot, so all subscriptions on other
            // facades are dropped.
            for (SystemIdentifierFacade otherSystemIdentifierFacade : intOtherSystemIdentifierFacades) {
                otherSystemIdentifierFacade
                    .removeUpdatedSignalable(
                        isTask.asSignalable());
            }
          }

          // With no own identifier the status stays empty regardless of the duplicate and
          // blacklist flags.
          PbOptional<XzwoSystemSystemIdentifierStatus> status =
              PbOptional.empty();
          if (intSystemIdentifier
              .isPresent()) {
            status =
                PbOptional.of(
                    XzwoSystemSystemIdentifierStatus
                        .newInstance(
                            intSystemIdentifier
                                .get()
                                .getData(),
                            duplicateDetected,
                            intBlacklistEntryDetected,
                            intNewSystemIdentifier));
          }
          externalizeStatus(
              status);
        }
      }

      /**
       * Undoes every subscription made in execute so that, during a refresh or after halt, facade
       * updates no longer drive this state.
       */
      public void leave()
      {
        fixSystemIdentifierFacade
            .removeUpdatedSignalable(
                isTask.asSignalable());

        for (SystemIdentifierFacade otherSystemIdentifierFacade : intOtherSystemIdentifierFacades) {
            otherSystemIdentifierFacade
                .removeUpdatedSignalable(
                    isTask.asSignalable());
        }
      }
    }

    private class RefreshingState
        extends
        StateMachine.State
    {
      /**
       * Each of these fields is set once per entry into RefreshingState, because every refresh
       * builds a new state object; later runs only poll them.
       */
      private PbFutureResult<PbOptional<Void>, PbException> acquireResult;
      private boolean acquireDone;
      private PbFutureResult<PbIdentifierSystemData, PbException> setResult;

      @Override
      public void enter()
      {
        // Entry happens only from DetectingDuplicatesState after seeing a non-null extRefresh, so
        // this holds by construction.
        PbAsserts.assertNotNull(
            Imp.this.extRefresh,
            "extRefresh");

        // A refresh needs the current identifier as input; without one the shared future fails and
        // detection resumes.
        if (!intSystemIdentifier
            .isPresent()) {
          extRefresh
              .setException(
                  new NoXzwoSystemSessionAvailableException(
                      fixProduct));
          extRefresh = null;

          fixStateMachine
              .assignState(
                  new DetectingDuplicatesState());
          return;
        }
      }

      @Override
      public void execute()
      {
        final String trsMethod = "execute";

        PbAsserts.assertPresent(
            intSystemIdentifier,
            "intSystemIdentifier");

        if (acquireResult == null) {
          // Access is always requested with enforce set and standard priority; neither value can
          // be changed from outside.
          final boolean enforce = true;
          final ExclusiveAccessPriority priority =
              ExclusiveAccessPriority.STANDARD;

          isTrs.appendFmt(
              getClass(),
              trsMethod,
              "Acquiring exclusive %s system identifier access... Token: %s, Enforce: %b, Priority: %s",
              fixProduct,
              fixToken,
              enforce,
              priority);

          acquireResult =
              fixSystemIdentifierFacade
                  .acquireExclusiveAccess(
                      fixToken,
                      enforce,
                      priority);
          // The end signal reruns the task once acquisition completes, and until then each run
          // returns early.
          acquireResult
              .addEndSignalable(
                  isTask.asSignalable());
        }

        if (!acquireDone) {
          if (acquireResult
              .isEnd()) {
            try {
              acquireResult
                  .get();
            } catch (PbException e) {
              isTrs.appendFmtExceptionNotable(
                  getClass(),
                  trsMethod,
                  "Acquiring exclusive %s system identifier access failed.",
                  e,
                  fixProduct);

              extRefresh.setException(
                  e);
              extRefresh = null;

              fixStateMachine
                  .assignState(
                      new DetectingDuplicatesState());
              return;
            }

            isTrs.appendFmt(
                getClass(),
                trsMethod,
                "Acquiring exclusive %s system identifier access successful.",
                fixProduct);

            // Marks the hold as taken, so later runs skip straight to setting and leave knows it
            // must release access.
            acquireDone = true;
          } else {
            return;
          }
        }

        if (setResult == null) {
          isTrs.appendFmt(
              getClass(),
              trsMethod,
              "Setting %s system identifier... Token: %s, New system identifier: %s",
              fixProduct,
              fixToken,
              intNewSystemIdentifier);

          // The write uses the held token, the identifier value currently read and the candidate
          // shown in the status.
          setResult =
              fixSystemIdentifierFacade
                  .set(
                      fixToken,
                      intSystemIdentifier
                          .get()
                          .getSystemIdentifier(),
                      intNewSystemIdentifier);
          setResult
              .addEndSignalable(
                  isTask.asSignalable());

          // A new candidate is drawn right after the write is issued, so the value just written is
          // not offered again by a later refresh.
          intNewSystemIdentifier =
              PbIdentifier.newRandomInstance();
        }

        if (setResult
            .isEnd()) {
          PbIdentifierSystemData result;
          try {
            result =
                setResult.get();
          } catch (PbException e) {
            isTrs.appendFmtExceptionNotable(
                getClass(),
                trsMethod,
                "Setting %s system identifier failed.",
                e,
                fixProduct);

            // On a failed write the shared future carries the facade's exception, and the state
            // returns to detection, where leave releases the access taken earlier.
            extRefresh.setException(
                e);
            extRefresh = null;

            fixStateMachine
                .assignState(
                    new DetectingDuplicatesState());
            return;
          }

          isTrs.appendFmt(
              getClass(),
              trsMethod,
              "Setting %s system identifier successful. Value: %s",
              fixProduct,
              result.getData());

          // Clearing the field after completion makes the next refresh call create a new future
          // instead of returning a finished one.
          extRefresh.set(PbVoid.getInstance());
          extRefresh = null;

          // Back in detection, the next run rereads the identifier, which now reflects the written
          // value if the facade has updated.
          fixStateMachine
              .assignState(
                  new DetectingDuplicatesState());
          return;
        } else {
          return;
        }
      }

      @Override
      public void leave()
      {
        if (acquireResult != null) {
          acquireResult
              .removeEndSignalable(
                  isTask.asSignalable());
        }

        // Access is released only when acquisition succeeded, which covers both a successful write
        // and a failed one.
        if (acquireDone) {
          fixSystemIdentifierFacade
              .releaseExclusiveAccess(fixToken);
        }

        if (setResult != null) {
          setResult
              .removeEndSignalable(
                  isTask.asSignalable());
        }
      }
    }

    private class EndState
        extends
        StateMachine.State
    {
      @Override
      public void execute()
      {
        // Reached only after a halt request has been seen in DetectingDuplicatesState, which has
        // already failed any pending refresh.
        haltTask();
      }
    }
  }
}
