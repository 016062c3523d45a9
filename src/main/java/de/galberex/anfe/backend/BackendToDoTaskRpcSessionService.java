/*
 * Keeps a cached set of to-do task options that follows whichever backend the selection service
 * currently reports, and notifies registered signalables when that set changes. The outer class is
 * a synchronized facade: each public method checks release state and forwards to Imp, which holds
 * all mutable state under the shared monitor. Starting sets the backend alert and schedules the
 * task. Each run re-subscribes to selection changes when the alert has fired, swaps the retained
 * backend if a different one is chosen, subscribes the task to that backend's option updates, and
 * publishes any changed options by asserting the current signal and replacing it.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsSet;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class BackendToDoTaskRpcSessionService
    extends SyncHaltTaskTemplate
{

  // ///////////////
  // GLOBAL LOGIC //
  // ///////////////

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
      BackendToDoTaskRpcSessionService.class);

  public static BackendToDoTaskRpcSessionService newInstance(BackendSelectionService backendSelectionService,
      TraceAnchorFactory anchorFactory)
  {
    // The finally drops this method's reference to imp on both success and exception, so
    // afterwards imp stays alive only through what the constructed service holds.
    final Imp imp = new Imp(backendSelectionService, anchorFactory);

    try
    {
      return new BackendToDoTaskRpcSessionService(imp);
    }
    finally
    {
      References.cleanup(imp);
    }
  }

  // ////////////
  // INTERFACE //
  // ////////////

  private BackendToDoTaskRpcSessionService(Imp imp)
  {
    super(SORT, imp);
  }

  /**
   * Returns the options last published by a run of Imp, not a live backend query; the result is
   * the empty set until the first run completes.
   */
  public ToDoTaskOptionsSet getToDoTaskOptions()
  {
    synchronized (isMonitor)
    {
      checkReleased();

      return imp().getToDoTaskOptions();
    }
  }

  public void addToDoTaskOptionsUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();

      imp().addToDoTaskOptionsUpdatedSignalable(signalable);
    }
  }

  public void removeToDoTaskOptionsUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();

      imp().removeToDoTaskOptionsUpdatedSignalable(signalable);
    }
  }

  private Imp imp()
  {
    return (Imp) imp;
  }

  // /////////////////
  // IMPLEMENTATION //
  // /////////////////

  static final class Imp
      extends SyncHaltTaskTemplate.Imp
  {

    // ///////////////
    // GLOBAL LOGIC //
    // ///////////////

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
        Imp.class);

    // ///////////////
    // IMPLEMENTATION //
    // ///////////////

    private final BackendSelectionService fixBackendSelectionService;

    private final Alert intBackendUpdatedAlert = Alert.newInstance();
    /**
     * Holds a retained reference once a run has read a backend; stays null until then.
     */
    private Backend<?, ?> intCurrentBackend = null;
    /**
     * Starts as the empty set so readers never get null before the first run.
     */
    private ToDoTaskOptionsSet extToDoTaskOptions = ToDoTaskOptionsSet.getEmptyInstance();
    /**
     * Not final because it is replaced after each assertion.
     */
    private Signal extToDoTaskOptionsUpdatedSignal = Signal.newInstance();

    private Imp(BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory)
    {
      super(SORT, BackendToDoTaskRpcSessionService.class, anchorFactory);

      PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

      // Retained here and cleaned up in onReleaseImpl, so the selection service lives at least as
      // long as this Imp.
      this.fixBackendSelectionService = References.retain(backendSelectionService);
      this.fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());
    }

    public ToDoTaskOptionsSet getToDoTaskOptions()
    {
      synchronized (isMonitor)
      {
        checkReleased();

        return extToDoTaskOptions;
      }
    }

    public void addToDoTaskOptionsUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();

        extToDoTaskOptionsUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeToDoTaskOptionsUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();

        extToDoTaskOptionsUpdatedSignal.removeSignalable(signalable);
      }
    }

    @Override
    protected void onReleaseImpl()
    {
      // Unsubscribes from both sources before dropping references, so neither keeps signalling
      // this released task.
      fixBackendSelectionService.removeValueUpdatedSignalable(intBackendUpdatedAlert.asSignalable());

      if (intCurrentBackend != null)
      {
        intCurrentBackend.backendToDoTaskService().removeToDoTaskOptionsUpdatedSignalable(isTask.asSignalable());
      }

      References.cleanupNullable(intCurrentBackend);
      References.cleanup(fixBackendSelectionService);

      super.onReleaseImpl();
    }

    @Override
    protected void startImpl()
    {
      // Setting the alert forces the first run through the selection branch; the later
      // unconditional use of intCurrentBackend relies on that read.
      intBackendUpdatedAlert.set();
      isTask.schedule();
    }

    protected void runImpl()
    {
      isTrs.append(getClass(), "runImpl", "Checking...");

      if (intBackendUpdatedAlert.isSet())
      {
        // The alert is cleared and re-registered before the backend is read, so a selection change
        // after the read sets it again and reschedules the task instead of being lost.
        intBackendUpdatedAlert.unset();
        intBackendUpdatedAlert.addAlertable(isTask.asAlertable());
        fixBackendSelectionService.addValueUpdatedSignalable(intBackendUpdatedAlert.asSignalable());

        final Backend<?, ?> newBackend = fixBackendSelectionService.getBackend();

        try
        {
          // On the first run intCurrentBackend is null, so any backend counts as new.
          if (!newBackend.equals(intCurrentBackend))
          {
            isTrs.append(getClass(), "runImpl", "Backend updated.");

            if (intCurrentBackend != null)
            {
              intCurrentBackend.backendToDoTaskService().removeToDoTaskOptionsUpdatedSignalable(isTask.asSignalable());
            }

            // Swaps the held reference from the old backend to the new one; newBackend's own
            // reference is dropped in the finally either way.
            intCurrentBackend = References.copyNullable(intCurrentBackend, newBackend);
          }
        }
        finally
        {
          References.cleanup(newBackend);
        }
      }

      // The task subscribes again on every run, matching the one-shot pattern used for
      // extToDoTaskOptionsUpdatedSignal below.
      intCurrentBackend.backendToDoTaskService().addToDoTaskOptionsUpdatedSignalable(isTask.asSignalable());

      final ToDoTaskOptionsSet newToDoTaskOptions = intCurrentBackend.backendToDoTaskService().getToDoTaskOptions();

      if (!extToDoTaskOptions.equals(newToDoTaskOptions))
      {
        extToDoTaskOptions = newToDoTaskOptions;
        isTrs.setConfiguration(extToDoTaskOptions.store());
        // Listeners on the old signal fire once; the fresh signal starts with none, so a listener
        // must re-add itself to hear the next change, for example a change from the empty set to A
        // and then to B.
        extToDoTaskOptionsUpdatedSignal.setAsserted();
        extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
      }
    }

  }

}
