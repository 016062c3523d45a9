/*
 * Runs a one-shot migration as an asynchronous task. If the options carry a frontend name and the
 * local backend's user-friendly system name is still the default, it replaces that system name
 * with one built from the frontend name. The inner Imp drives a StateMachine that moves one step
 * on each task run: wait for anynode config startup, check the preconditions, acquire exclusive
 * access with a random token, read the system name and the config, write the new name, then end. A
 * failed write schedules a 15-second retry timer and goes back to ActiveState. A halt in any state
 * leads to EndState, which releases exclusive access, asserts the end signal and halts the task.
 * The public wrapper locks the monitor, rejects calls after release and delegates to Imp.
 */
package de.galberex.anfe.planned_migrations.migration20210128;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.main_page.FrontendName;
import de.galberex.anfe.system_name.SystemName;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;

import java.util.concurrent.TimeUnit;

/**
 * Upgrades Frontend Name to new Format.
 */
public final class Migration20210128 extends AsyncHaltTaskTemplate {
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Migration20210128.class);

  public static Migration20210128 newInstance(
      Migration20210128Options options, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
    // The finally drops this method's reference to imp once the wrapper exists, and also if the
    // wrapper constructor throws.
    Migration20210128.Imp imp = new Migration20210128.Imp(options, backendsService, anchorFactory);

    try {
      return new Migration20210128(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private Migration20210128(Migration20210128.Imp imp) {
    super(SORT, imp);
  }

  public Migration20210128Options getOptions() {
    // Like every wrapper method, this locks isMonitor and rejects calls after release before
    // delegating to Imp.
    synchronized (isMonitor) {
      checkReleased();

      return imp().getOptions();
    }
  }

  /**
   * Returns whether the upgrade is end.
   *
   * @return Whether the upgrade is end.
   */
  public boolean isEnd() {
    synchronized (isMonitor) {
      checkReleased();

      // Becomes true only after EndState has asserted the end signal, whether the name was
      // upgraded, left alone or the task was halted.
      return imp().isEnd();
    }
  }

  /**
   * Adds a {@link Signalable} which is asserted when the upgrade ends.
   *
   * @param signalable {@link Signalable}.
   * @see #removeEndSignalable(Signalable)
   */
  public void addEndSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp().addEndSignalable(signalable);
    }
  }

  /**
   * Removes Signalable which is asserted when the upgrade ends.
   *
   * @param signalable {@link Signalable}.
   * @see #addEndSignalable(Signalable)
   */
  public void removeEndSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp().removeEndSignalable(signalable);
    }
  }

  private Migration20210128.Imp imp() {
    return (Migration20210128.Imp) (Object) imp;
  }

  private static final class Imp extends AsyncHaltTaskTemplate.Imp {
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Migration20210128.Imp.class);

    private final BackendsService fixBackendsService;
    private final Migration20210128Options fixOptions;

    private final StateMachine fixStateMachine = StateMachine.newInstance();

    /**
     * One random token per migration; the same token acquires exclusive access, authorizes the
     * name write and is released in EndState.
     */
    private final ExclusiveAccessToken fixAnynodeExclusiveAccessToken = ExclusiveAccessToken.newRandomInstance();

    /**
     * Used only to delay a retry after a failed write; ActiveState waits while it is scheduled.
     */
    private Timer fixRetryTimer = isTask.newTimer();

    /**
     * Asserted once, by EndState; signalables added through addEndSignalable are told when the
     * migration ends.
     */
    private final Signal extEndSignal = Signal.newInstance();

    private Imp(Migration20210128Options options, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
      super(SORT, Migration20210128.class, anchorFactory);

      PbArguments.checkNotNull(options, "options");

      // The backends service is retained here and released in onReleaseImpl; options are only
      // stored, not retained.
      fixBackendsService = References.retain(backendsService);
      fixOptions = options;
    }

    public Migration20210128Options getOptions() {
      synchronized (isMonitor) {
        checkReleased();
        return fixOptions;
      }
    }

    /**
     * Returns whether the upgrade is end.
     *
     * @return Whether the upgrade is end.
     */
    public boolean isEnd() {
      synchronized (isMonitor) {
        checkReleased();
        return extEndSignal.isAsserted();
      }
    }

    /**
     * Adds a signalable which is asserted when the upgrade ends.
     *
     * @param signalable signalable.
     */
    public void addEndSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extEndSignal.addSignalable(signalable);
      }
    }

    /**
     * Removes a signalable which is asserted when the upgrade ends.
     *
     * @param signalable signalable.
     */
    public void removeEndSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extEndSignal.removeSignalable(signalable);
      }
    }

    @Override
    protected void startImpl() {
      // The first state is entered and a run is scheduled explicitly, so execute is called once
      // even if no signal ever fires.
      fixStateMachine.start(new Migration20210128.Imp.WaitForStartupCompletedState());
      isTask.schedule();
    }

    @Override
    protected void runImpl() {
      // Each task run calls execute on the current state; states make the task run again by
      // registering isTask as a signalable on what they wait for.
      fixStateMachine.proceed();
    }

    @Override
    protected void onReleaseImpl() {
      References.cleanup(fixBackendsService);
      // The retry timer is released with the service because it may still be scheduled when the
      // task goes away.
      References.cleanup(fixRetryTimer);
      super.onReleaseImpl();
    }

    private class WaitForStartupCompletedState extends StateMachine.State {

      @Override
      public void enter() {
        isTrs.append(getClass(), "enter", "WaitForStartupCompletedState");
      }

      @Override
      public void execute() {
        // Every state checks extHalt first, so a halt at any point goes to EndState.
        if (extHalt) {
          fixStateMachine.assignState(new EndState());
          return;
        }

        // If startup is already complete, the state moves on at once; otherwise it registers for
        // the startup-completed signal and returns until that signal reruns the task.
        if (fixBackendsService.localBackend().anynodeConfigService().isStartupCompleted()) {
          fixStateMachine.assignState(new ActiveState());
        } else {
          fixBackendsService
              .localBackend()
              .anynodeConfigService()
              .addStartupCompletedSignalable(isTask.asSignalable());
        }
      }

      @Override
      public void leave() {
      }
    }

    private class ActiveState extends StateMachine.State {

      @Override
      public void enter() {
        isTrs.append(getClass(), "enter", "ActiveState");
      }

      @Override
      public void execute() {
        if (extHalt) {
          fixStateMachine.assignState(new EndState());
          return;
        }

        // Without a frontend name there is nothing to migrate, so the migration ends without
        // touching the system name.
        if (!fixOptions.getFrontendName().isPresent()) {
          fixStateMachine.assignState(new EndState());
          return;
        }

        // While a retry is pending the state stays put; only after the 15-second timer has expired
        // does a run move on to acquire access again.
        if (fixRetryTimer.isScheduled()) {
          return;
        }

        fixStateMachine.assignState(new AquireExclusiveAccessState());
      }

      @Override
      public void leave() {
      }
    }

    private class AquireExclusiveAccessState extends StateMachine.State {
      private PbFutureResult<PbOptional<Void>, PbException> aquireResult;

      @Override
      public void enter() {
        isTrs.append(getClass(), "enter", "Acquiring Exclusive anynode access...");
        aquireResult =
            fixBackendsService
                .localBackend()
                .anynodeConfigService()
                .userFriendlySystemName()
                .acquireExclusiveAccess(fixAnynodeExclusiveAccessToken, false, ExclusiveAccessPriority.STANDARD);
        // Reruns the task when the acquire future ends; execute advances only once it has ended.
        aquireResult.addEndSignalable(isTask.asSignalable());
      }

      @Override
      public void execute() {
        if (extHalt) {
          fixStateMachine.assignState(new EndState());
          return;
        }

        if (!aquireResult.isEnd()) {
          return;
        }

        fixStateMachine.assignState(new ProcessChangesState());
      }

      @Override
      public void leave() {
      }
    }

    private class ProcessChangesState extends StateMachine.State {
      /**
       * Cached across runs of this state, so each value is fetched once per entry into the state;
       * a retry creates a new state instance and reads both again.
       */
      private PbOptional<UserFriendlySystemName> systemName = PbOptional.empty();
      private PbOptional<AnynodeConfigSystemData> anynodeConfig = PbOptional.empty();

      /**
       * Stays null until the write is issued; the null check keeps a single entry into this state
       * from sending the write twice.
       */
      private PbFutureResult<UserFriendlySystemName, PbException> setSystemNameResult;

      @Override
      public void enter() {
        isTrs.append(getClass(), "enter", "ProcessChangesState");
      }

      @Override
      public void execute() {
        if (extHalt) {
          fixStateMachine.assignState(new EndState());
          return;
        }

        // ActiveState enters this path only when a frontend name is present, so this assertion
        // holds on the normal path.
        PbAsserts.assertPresent(fixOptions.getFrontendName(), "fixOptions.getFrontendName()");

        if (!systemName.isPresent()) {
          // The task subscribes before reading, so if the value is still empty, a later update
          // reruns the task and the read is tried again.
          fixBackendsService
              .localBackend()
              .anynodeConfigService()
              .userFriendlySystemName()
              .addUpdatedSignalable(isTask.asSignalable());
          systemName = fixBackendsService.localBackend().anynodeConfigService().userFriendlySystemName().get();
          if (!systemName.isPresent()) {
            return;
          }
          fixBackendsService
              .localBackend()
              .anynodeConfigService()
              .userFriendlySystemName()
              .removeUpdatedSignalable(isTask.asSignalable());

          // Only a default system name is replaced; if a name has already been set, the migration
          // ends and leaves it unchanged.
          if (!systemName.get().getSystemName().isDefault()) {
            fixStateMachine.assignState(new EndState());
            return;
          }
        }

        if (!anynodeConfig.isPresent()) {
          // Same subscribe-then-read pattern as for the system name; the system identifier from
          // this config is needed for the write.
          fixBackendsService.localBackend().anynodeConfigService().config().addUpdatedSignalable(isTask.asSignalable());
          anynodeConfig = fixBackendsService.localBackend().anynodeConfigService().config().get();
          if (!anynodeConfig.isPresent()) {
            return;
          }
          fixBackendsService
              .localBackend()
              .anynodeConfigService()
              .config()
              .removeUpdatedSignalable(isTask.asSignalable());
        }

        if (setSystemNameResult == null) {
          FrontendName frontendName = fixOptions.getFrontendName().get();

          isTrs.append(getClass(), "execute", "Upgrading Frontend Name.");
          // The frontend name must pass SystemName.isOk; if it does not, the assertion fails
          // before any write is sent.
          PbAsserts.assertTrue(SystemName.isOk(frontendName.toString()), "SystemName.isOk(frontendName.toString())");
          UserFriendlySystemName newSystemName =
              UserFriendlySystemName.Builder.newInstance()
                  .setSystemName(SystemName.newInstance(frontendName.toString()))
                  .build();
          // The write carries the exclusive-access token, so it is made under the access acquired
          // in the previous state.
          setSystemNameResult =
              fixBackendsService
                  .localBackend()
                  .anynodeConfigService()
                  .userFriendlySystemName()
                  .set(
                      PbOptional.of(fixAnynodeExclusiveAccessToken),
                      anynodeConfig.get().getSystemIdentifier(),
                      newSystemName);
          setSystemNameResult.addEndSignalable(isTask.asSignalable());
        }

        if (!setSystemNameResult.isEnd()) {
          return;
        }

        try {
          // get rethrows the write's PbException. For example, a rejected write leads to a
          // 15-second timer and ActiveState; after the timer, access is acquired again and the
          // name and config are re-read before a new write.
          setSystemNameResult.get();
        } catch (PbException e) {
          isTrs.append(getClass(), "execute", "Frontend name is not upgraded.");
          fixRetryTimer.schedule(15L, TimeUnit.SECONDS);
          fixStateMachine.assignState(new ActiveState());
          return;
        }
        isTrs.append(getClass(), "enter", "Frontend name successfully upgraded.");
        fixStateMachine.assignState(new EndState());
      }

      @Override
      public void leave() {
        // Removes both update subscriptions on any exit, including halt or end while a read was
        // still waiting, so stale updates do not wake the task.
        fixBackendsService
            .localBackend()
            .anynodeConfigService()
            .userFriendlySystemName()
            .removeUpdatedSignalable(isTask.asSignalable());
        fixBackendsService
            .localBackend()
            .anynodeConfigService()
            .config()
            .removeUpdatedSignalable(isTask.asSignalable());
      }
    }

    private class EndState extends StateMachine.State {

      @Override
      public void enter() {
        isTrs.append(getClass(), "enter", "Shutting down Pending Upgrades Service...");
      }

      @Override
      public void execute() {
        // EndState is the single exit path: exclusive access is released by token before the end
        // signal is asserted and the task halts.
        fixBackendsService
            .localBackend()
            .anynodeConfigService()
            .userFriendlySystemName()
            .releaseExclusiveAccess(fixAnynodeExclusiveAccessToken);

        extEndSignal.setAsserted();
        haltTask();
      }

      @Override
      public void leave() {
        isTrs.append(getClass(), "leave", "Pending Upgrades Service Shut down.");
      }
    }
  }
}
