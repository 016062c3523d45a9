/*
 * A task that merges the to-do task options reported by planned migrations and by the initial
 * super-user password service into one set, and notifies listeners when that set changes. The
 * outer class only takes its monitor, checks it is not released and forwards to Imp, which holds
 * all the state. Starting Imp schedules its task. Each run subscribes the task to both sources,
 * collects their current options, and replaces the stored set and fires the signal only when the
 * result differs. Releasing unsubscribes from both sources and drops the references Imp retained.
 */
package de.galberex.anfe.to_do_task;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.password_change.SetInitialSuperUserPasswordToDoTaskOptions;
import de.galberex.anfe.password_change.SetInitialSuperUserPasswordToDoTaskService;
import de.galberex.anfe.planned_migrations.PlannedMigrations;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class
SystemToDoTaskService
extends SyncHaltTaskTemplate
{
  /*----- constants -----*/

  public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SystemToDoTaskService.class);

  /*----- static methods -----*/

  public static SystemToDoTaskService
  newInstance(
    PlannedMigrations                          plannedMigrations,
    SetInitialSuperUserPasswordToDoTaskService setInitialSuperUserPasswordToDoTaskService,
    TraceAnchorFactory                         anchorFactory)
  {
    // The finally block releases this method's own reference to imp whether or not the wrapper is
    // built, so a failed construction does not leave imp held here.
    SystemToDoTaskService.Imp imp = new SystemToDoTaskService.Imp(plannedMigrations, setInitialSuperUserPasswordToDoTaskService, anchorFactory);
    try
    {
      return new SystemToDoTaskService(imp);
    }
    finally
    {
      References.cleanup(imp);
    }
  }

  /*----- methods -----*/

  private
  SystemToDoTaskService(
    Imp imp)
  {
    super(SORT, imp);
  }

  public ToDoTaskOptionsSet
  getToDoTaskOptions()
  {
    synchronized(isMonitor)
    {
      // Checked before forwarding so that calls on a released wrapper fail here instead of
      // reaching Imp.
      checkReleased();

      return imp().getToDoTaskOptions();
    }
  }

  public void
  addToDoTaskOptionsUpdatedSignalable(
    Signalable signalable)
  {
    synchronized(isMonitor)
    {
      checkReleased();

      imp().addToDoTaskOptionsUpdatedSignalable(signalable);
    }
  }

  public void
  removeToDoTaskOptionsUpdatedSignalable(
    Signalable signalable)
  {
    synchronized(isMonitor)
    {
      checkReleased();

      imp().removeToDoTaskOptionsUpdatedSignalable(signalable);
    }
  }

  private Imp
  imp()
  {
    // The cast holds because the only constructor takes an Imp.
    return (Imp)imp;
  }

  /*----- inner classes -----*/

  static final class
  Imp
  extends SyncHaltTaskTemplate.Imp
  {
    /*----- constants -----*/

    public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /*----- member variables -----*/

    private final PlannedMigrations                          fixPlannedMigrations;
    private final SetInitialSuperUserPasswordToDoTaskService fixSetInitialSuperUserPasswordToDoTaskService;

    /**
     * Starts empty, so the first run that finds any options counts as a change and fires the
     * signal.
     */
    private ToDoTaskOptionsSet extToDoTaskOptions = ToDoTaskOptionsSet.getEmptyInstance();
    /**
     * Replaced by a fresh Signal after each firing, and signalables on the old one are not moved
     * over, so a listener must add itself again after each notification to hear about later
     * changes.
     */
    private Signal             extToDoTaskOptionsUpdatedSignal = Signal.newInstance();

    /*----- methods -----*/

    private
    Imp(
      PlannedMigrations                          plannedMigrations,
      SetInitialSuperUserPasswordToDoTaskService setInitialSuperUserPasswordToDoTaskService,
      TraceAnchorFactory                         anchorFactory)
    {
      super(SORT, SystemToDoTaskService.class, anchorFactory);

      PbArguments.checkNotNull(plannedMigrations, "plannedMigrations");
      PbArguments.checkNotNull(setInitialSuperUserPasswordToDoTaskService, "setInitialSuperUserPasswordToDoTaskService");

      // Retained so both sources stay alive until onReleaseImpl cleans them up.
      fixPlannedMigrations = References.retain(plannedMigrations);
      fixSetInitialSuperUserPasswordToDoTaskService = References.retain(setInitialSuperUserPasswordToDoTaskService);
    }

    public ToDoTaskOptionsSet
    getToDoTaskOptions()
    {
      synchronized(isMonitor)
      {
        checkReleased();

        return extToDoTaskOptions;
      }
    }

    public void
    addToDoTaskOptionsUpdatedSignalable(
      Signalable signalable)
    {
      synchronized(isMonitor)
      {
        checkReleased();

        extToDoTaskOptionsUpdatedSignal.addSignalable(signalable);
      }
    }

    public void
    removeToDoTaskOptionsUpdatedSignalable(
      Signalable signalable)
    {
      synchronized(isMonitor)
      {
        checkReleased();

        extToDoTaskOptionsUpdatedSignal.removeSignalable(signalable);
      }
    }

    @Override
    protected void
    onReleaseImpl()
    {
      // Unsubscribes before dropping the references so neither source keeps signalling a released
      // task.
      fixPlannedMigrations.removeToDoTaskOptionsUpdatedSignalable(isTask.asSignalable());
      fixSetInitialSuperUserPasswordToDoTaskService.removeToDoTaskOptionsUpdatedSignalable(isTask.asSignalable());

      References.cleanup(fixPlannedMigrations);
      References.cleanup(fixSetInitialSuperUserPasswordToDoTaskService);
    }

    @Override
    protected void
    startImpl()
    {
      // The merge happens when the scheduled task runs, not inside start; until then
      // getToDoTaskOptions returns the empty set.
      isTask.schedule();
    }

    protected void
    runImpl()
    {
      isTrs.append(getClass(), "run", "Checking...");

      ToDoTaskOptionsSet.Builder valueBuilder = ToDoTaskOptionsSet.Builder.newInstance();

      // Subscribing before reading, and doing it on every run, means a change that lands after the
      // read still reaches the task.
      fixPlannedMigrations.addToDoTaskOptionsUpdatedSignalable(isTask.asSignalable());
      valueBuilder.addAll(fixPlannedMigrations.getToDoTaskOptions());

      fixSetInitialSuperUserPasswordToDoTaskService.addToDoTaskOptionsUpdatedSignalable(isTask.asSignalable());
      // The password service reports at most one option, so this adds zero or one entry.
      PbOptional<SetInitialSuperUserPasswordToDoTaskOptions> setInitialSuperUserPasswordOptions = fixSetInitialSuperUserPasswordToDoTaskService.getToDoTaskOptions();
      if (setInitialSuperUserPasswordOptions.isPresent())
      {
        valueBuilder.add(setInitialSuperUserPasswordOptions.get());
      }

      ToDoTaskOptionsSet newValue = valueBuilder.build();
      // Compares whole sets, so a run that rebuilds the same options as last time changes nothing
      // and fires no signal; a source adding one entry makes the sets differ and notifies
      // listeners.
      if (!extToDoTaskOptions.equals(newValue))
      {
        extToDoTaskOptions = newValue;
        extToDoTaskOptionsUpdatedSignal.setAsserted();
        extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
      }
    }
  }
}
