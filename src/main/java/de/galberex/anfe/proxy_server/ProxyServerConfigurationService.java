/*
 * Keeps the current proxy server options in a reference-counted service and notifies registered
 * signalables on a scheduled task when those options change. Each public method on the outer class
 * takes isMonitor, calls checkReleased and then delegates to the inner Imp, which holds the
 * options, the change flag and the signal. setOptions replaces the options only when they differ,
 * sets configChanged, passes the new configuration to isTrs and schedules the task. Each task run
 * advances a state machine that starts idle, asserts the signal from its change state and moves to
 * an end state that halts the task once extHalt is set.
 */
package de.galberex.anfe.proxy_server;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

/**
 * A {@link ProxyServerConfigurationService} holds the current {@link ProxyServerOptions} and signals the
 * registered {@link Signalable}s when they are changed.
 */
public class ProxyServerConfigurationService extends AsyncHaltTaskTemplate {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
      ProxyServerConfigurationService.class);

  public static final ProxyServerConfigurationService newInstance(ProxyServerOptions options,
      TraceAnchorFactory anchorFactory) {
    // References.cleanup runs in finally, so the local reference to imp is dropped both when the
    // constructor returns and when it throws.
    Imp imp = new Imp(options, anchorFactory);
    try {
      return new ProxyServerConfigurationService(SORT, imp);
    } finally {
      References.cleanup(imp);
    }
  }

  protected ProxyServerConfigurationService(ReferenceCountedObjectSort sort, Imp imp) {
    super(sort, imp);
  }

  /**
   * Adds a {@link Signalable} to the {@link Signal}
   * {@link #extOptionsUpdatedSignal}.
   * 
   * @param signalable
   *          The {@link Signalable} to add.
   */
  public void addOptionsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addOptionsUpdatedSignalable(signalable);
    }
  }

  /**
   * Removes a {@link Signalable} from the {@link Signal}
   * {@link #extOptionsUpdatedSignal}.
   * 
   * @param signalable
   *          The {@link Signalable} to remove.
   */
  public void removeOptionsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeOptionsUpdatedSignalable(signalable);
    }
  }

  public ProxyServerOptions getOptions() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getOptions();
    }
  }

  public void setOptions(ProxyServerOptions options) {
    // The null check runs before the monitor is taken, so a null argument fails without locking.
    PbArguments.checkNotNull(options, "options");
    synchronized (isMonitor) {
      checkReleased();
      imp().setOptions(options);
    }
  }

  // hidden ///////////////////////////////

  private Imp imp() {
    // The constructor only accepts an Imp, so this cast of the inherited field holds.
    return (Imp) imp;
  }

  // implementation ///////////////////////

  static final class Imp extends AsyncHaltTaskTemplate.Imp {

    private final StateMachine fixStateMachine = StateMachine.newInstance();
    private ProxyServerOptions extOptions;
    /**
     * Set under isMonitor by setOptions and cleared by ConfigChangedState; it is the only way a
     * run learns that the options were replaced.
     */
    private boolean configChanged = false;
    /**
     * Not final, because it is swapped for a new Signal after every assertion; an add or remove
     * after an update acts on the new instance, not on the one already asserted.
     */
    private Signal extOptionsUpdatedSignal = Signal.newInstance();

    protected Imp(ProxyServerOptions options, TraceAnchorFactory anchorFactory) {
      super(SORT, ProxyServerConfigurationService.class, anchorFactory);
      PbArguments.checkNotNull(options, "options");
      this.extOptions = options;
    }

    // public ///////////////////////////////////

    public void addOptionsUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extOptionsUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeOptionsUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extOptionsUpdatedSignal.removeSignalable(signalable);
      }
    }

    public ProxyServerOptions getOptions() {
      synchronized (isMonitor) {
        checkReleased();
        return this.extOptions;
      }
    }

    public void setOptions(ProxyServerOptions options) {
      PbArguments.checkNotNull(options, "options");
      synchronized (isMonitor) {
        checkReleased();
        // Equal options return here with no flag, no trace and no scheduled run, so setting the
        // same value again notifies nobody.
        if (extOptions.equals(options)) {
          return;
        }
        this.extOptions = options;
        configChanged = true;
        isTrs.append(getClass(), "setOptions", "Options updated");
        isTrs.setConfiguration(options.store(false));
        // The signal is not asserted here; runImpl does it later on the task, so setOptions
        // returns before any signalable is notified.
        isTask.schedule();
      }
    }

    @Override
    protected void startImpl() {
      // The first run is scheduled right away, so a change or halt that is already pending when
      // the service starts is still handled.
      fixStateMachine.start(new IdleState());
      isTask.schedule();
    }

    @Override
    protected void runImpl() {
      // Each scheduled run executes one step of whichever state is current.
      fixStateMachine.proceed();
    }

    @Override
    protected void onReleaseImpl() {
      super.onReleaseImpl();
    }

    private class IdleState extends StateMachine.State {

      @Override
      public void execute() {
        // Halt is checked before the change flag, so a pending change is not signalled once
        // halting has begun.
        if (extHalt) {
          fixStateMachine.assignState(new EndState());
          return;
        }
        if (configChanged) {
          fixStateMachine.assignState(new ConfigChangedState());
          return;
        }
      }

      @Override
      public void leave() {
      }

    }

    private class ConfigChangedState extends StateMachine.State {

      @Override
      public void execute() {
        // Halt again takes priority here, so a service that is shutting down does not assert the
        // signal.
        if (extHalt) {
          fixStateMachine.assignState(new EndState());
          return;
        }
        configChanged = false;
        // The flag is cleared first, then the current instance is asserted, and the replacement
        // receives later adds and removes.
        extOptionsUpdatedSignal.setAsserted();
        extOptionsUpdatedSignal = Signal.newInstance();
      }

      @Override
      public void leave() {
      }

    }

    private class EndState extends StateMachine.State {

      @Override
      public void enter() {
        // Enter, execute and leave bracket the shutdown: a trace line, then haltTask, then a
        // closing trace line.
        isTrs.append(getClass(), "enter", "Shutting down Proxy Server Configuration Service...");
      }

      @Override
      public void execute() {
        haltTask();
      }

      @Override
      public void leave() {
        isTrs.append(getClass(), "leave", "Proxy Server Configuration Service Shut down.");
      }

    }

  }

}
