/*
 * Watches the web backend's options and saves them to the frontend configuration when they change,
 * waiting 500 ms before each save. Application is a reference-counted handle that owns one Imp.
 * Building the Imp loads the stored configuration, creates the WebBackend from it and registers
 * that backend as the shared instance. Each run of the task advances a state machine under the
 * monitor: Idle compares the current options with the last known ones, ScheduleSave waits for the
 * timer, Saving writes the options and End halts the task once halt was requested. Releasing
 * Application halts the Imp first and then cleans it up.
 */
package de.galberex.anfe.application;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo_jni.jvm.FrontendInstance;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Holds only the Imp, so the lifetime of this handle decides how long the save task runs.
 */
public final class Application extends BaseReferenceCountedObject {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Application.class);

  public static Application newInstance(TcpPort portDefault, PbDefaultable<String> webAppPath) {
    return new Application(portDefault, webAppPath);
  }

  private final Imp imp;

  private Application(TcpPort portDefault, PbDefaultable<String> webAppPath) {
    super(SORT);
    this.imp = new Imp(portDefault, webAppPath);
    // start runs only after the Imp constructor has finished, so the web backend and the loaded
    // options exist before the first state runs.
    this.imp.start();
  }

  public void completeAnchor(TraceAnchorFactory anchorFactory) {
    synchronized (isMonitor) {
      checkReleased();
      imp.completeAnchor(anchorFactory);
    }
  }

  @Override
  protected void onRelease() {
    // halt must come before cleanup because halt calls checkReleased on the Imp, and it schedules
    // the task so a last save can happen before EndState.
    imp.halt();
    References.cleanup(imp);
  }

  static final class Imp extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    private final TraceStream isTrs = Trace.newStream(Application.class);
    private final Task isTask = Task.newInstance(new TaskFunc());
    private final WebBackend fixWebBackend;
    private final StateMachine intStateMachine = StateMachine.newInstance();
    /**
     * The options last loaded or saved; states compare the backend's current options against this
     * value to detect a change.
     */
    private WebBackendOptions intWebBackendOptions;
    private final Timer intSaveTimer = isTask.newTimer();
    /**
     * Set once by halt; it makes the states skip the save delay and end after saving.
     */
    private boolean extHalt;

    private Imp(TcpPort portDefault, PbDefaultable<String> webAppPath) {
      super(SORT);

      // If reading fails, the options are restored from this empty store instead, so construction
      // still goes on.
      PbStore runtimeConfigStore = PbStore.getEmptyInstance();
      isTrs.append(getClass(), "Imp", "Loading configuration...");
      try {
        runtimeConfigStore = FrontendInstance.readConfig();
        isTrs.appendBuffer(getClass(), "Imp", "Configuration loaded.", runtimeConfigStore, false);
      } catch (FileNotFoundException e) {
        isTrs.append(getClass(), "Imp", "Loading configuration failed. File not found.");
      } catch (IOException e) {
        // Only I/O errors other than a missing file mark the stream notable; a missing file is
        // just logged.
        isTrs.setNotable();
        isTrs.append(getClass(), "Imp", "Loading configuration failed.");
      }

      this.intWebBackendOptions = WebBackendOptions.restore(runtimeConfigStore, PbRestoreOptions.SERIALIZATION_INSTANCE);

      this.fixWebBackend = WebBackend.newInstance(this.intWebBackendOptions, portDefault, webAppPath, isTrs.parentAnchorFactory());
      // The IPCX functions reach the web backend through the program's instance.
      WebBackend._setInstance(this.fixWebBackend);
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");
      synchronized (isMonitor) {
        checkReleased();
        anchorFactory.createAndComplete(isTrs);
      }
    }

    public void halt() {
      synchronized (isMonitor) {
        checkReleased();
        // A second call to halt fails this assertion.
        PbAsserts.assertFalse(extHalt, "extHalt");

        extHalt = true;

        isTrs.append(getClass(), "halt", "Initiate Halt...");
        isTask.schedule();
      }
    }

    @Override
    protected void onRelease() {
      synchronized (isMonitor) {
        isTrs.append(getClass(), "onRelease", "Release");
        WebBackend._unsetInstance();
        References.cleanup(fixWebBackend);
        References.cleanup(intSaveTimer);
        References.cleanup(isTrs);
      }
    }

    private void start() {
      // Scheduling right after the state machine starts makes Idle run once, which registers for
      // option updates.
      isTask.setClosure(this);
      this.intStateMachine.start(new IdleState());
      this.isTask.schedule();
    }

    private final class TaskFunc implements Task.TaskFunction {
      @Override
      public void run(Task task) {
        synchronized (isMonitor) {
          checkReleased();
          // Each task run makes one proceed call under the same monitor that halt uses, so state
          // changes and the halt flag never interleave.
          intStateMachine.proceed();
        }
      }
    }

    private class IdleState extends StateMachine.State {
      @Override
      public void execute() {
        // Registration is renewed on each execute and removed in leave, so option updates signal
        // the task only while it is idle.
        fixWebBackend.addOptionsUpdatedSignalable(isTask.asSignalable());

        WebBackendOptions newWebBackendOptions = fixWebBackend.getOptions();
        // If the options changed, a halting instance goes straight to Saving and otherwise to
        // ScheduleSave; if they are unchanged, it ends when halting and otherwise stays idle.
        if (!newWebBackendOptions.equals(intWebBackendOptions)) {
          if (extHalt) intStateMachine.assignState(new SavingState());
          else intStateMachine.assignState(new ScheduleSaveState());
        } else {
          if (extHalt) intStateMachine.assignState(new EndState());
        }
      }

      @Override
      public void leave() {
        fixWebBackend.removeOptionsUpdatedSignalable(isTask.asSignalable());
      }
    }

    private class ScheduleSaveState extends StateMachine.State {
      @Override
      public void enter() {
        // Option changes during this wait are not tracked, because Idle unregistered on leave;
        // Saving reads the newest options anyway.
        intSaveTimer.schedule(500, TimeUnit.MILLISECONDS);
      }

      @Override
      public void execute() {
        // Saving starts once the timer has fired and is no longer scheduled, or at once if halt
        // was requested.
        if (!intSaveTimer.isScheduled() || extHalt) {
          intStateMachine.assignState(new SavingState());
        }
      }

      @Override
      public void leave() {
        // Unscheduling on leave clears a timer that is still pending when halt skips the wait.
        intSaveTimer.unschedule();
      }
    }

    private class SavingState extends StateMachine.State {

      @Override
      public void execute() {
        WebBackendOptions newWebBackendOptions = fixWebBackend.getOptions();
        if (!newWebBackendOptions.equals(intWebBackendOptions)) {
          // The value is assigned before the write, so after a failed write nothing is saved again
          // until the options differ once more.
          intWebBackendOptions = newWebBackendOptions;

          isTrs.append(getClass(), "execute", "Saving configuration...");
          boolean success;
          try {
            // The file copy includes private data and info; the traced copy below uses the tracing
            // store options instead.
            FrontendInstance.writeConfig(intWebBackendOptions.store(PbStoreOptions.Builder.newInstance().setIncludePrivateData(true).setIncludeInfo(true).build()));
            success = true;
          } catch (IOException e) {
            isTrs.setNotable();
            isTrs.appendBuffer(getClass(), "execute", "Saving configuration failed.", e, false);
            success = false;
          }

          if (success) {
            isTrs.appendBuffer(getClass(), "execute", "Saving configuration successful.", intWebBackendOptions.store(PbStoreOptions.TRACING_INSTANCE), false);
          }
        }

        // Going back to Idle registers for updates again and re-checks the options, which picks up
        // changes made during the save.
        if (extHalt) {
          intStateMachine.assignState(new EndState());
        } else {
          intStateMachine.assignState(new IdleState());
        }
      }
    }

    private class EndState extends StateMachine.State {
      @Override
      public void execute() {
        // Stops the task, so no later schedule runs the state machine.
        isTask.halt();
        isTrs.append(getClass(), "execute", "Task halt.");
      }
    }
  }
}
