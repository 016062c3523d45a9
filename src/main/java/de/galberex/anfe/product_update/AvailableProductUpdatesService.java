/*
 * Checks a remote community request service for product updates, both on a timer and on request,
 * and publishes the result to callers. The public class is a reference-counted wrapper whose
 * methods take its monitor, reject use after release and delegate to the inner Imp. Imp keeps all
 * state under its own monitor and drives a single Task, whose function steps a state machine
 * STARTUP, INIT, IDLE, REFRESHING and back to INIT until a pass leaves the state unchanged.
 * Alerts, dependency signals, option changes and the end of pending futures wake the task. Results
 * go out through getValue, the value-updated signals, an event queue entry and the future returned
 * by refresh.
 */
package de.galberex.anfe.product_update;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.community.CheckProductUpdatesResult;
import de.galberex.anfe.community.CommunityRequestService;
import de.galberex.anfe.community.CommunityRequestServiceErrorCodeException;
import de.galberex.anfe.community.CommunityRequestServiceHttpException;
import de.galberex.anfe.community.CommunityRequestServiceStatusCodeException;
import de.galberex.anfe.community.ProductUpdateRecordSubProduct;
import de.galberex.anfe.community.ProductUpdateRecordSubProductToVersionMap;
import de.galberex.anfe.community.ProductUpdateVersion;
import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsVersionRecord;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbTimeInterval;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.events.EventQueueRegistrar;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.gwt.SafeHtmlUtils;
import de.galberex.lod.LodKey;
import de.galberex.lod.LodLicSvr;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsResponseData;
import de.galberex.xzwo.lic.licence.LicLicence;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTableSystemData;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Checks for available product updates for anynode.
 */
public final class AvailableProductUpdatesService extends BaseReferenceCountedObject {

  /**
   * Sort handed to the reference-counted base constructor; Imp declares its own sort for the inner
   * object.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AvailableProductUpdatesService.class);

  private final Imp imp;

  /**
   * The constructor starts the inner task at once, so the returned instance is already waiting for
   * both dependencies to finish starting up before its first check.
   */
  public static AvailableProductUpdatesService newInstance(final AvailableProductUpdatesServiceOptions options, final EventQueueRegistrar eventQueueRegistrar,
                                                           final CommunityRequestService communityRequestService, final XzwoSystemSessionEstablisher anynodeadSessionEstablisher,
                                                           final AnynodeConfigService anynodeConfigService, final TraceAnchorFactory anchorFactory) {

    return new AvailableProductUpdatesService(options, eventQueueRegistrar, communityRequestService, anynodeadSessionEstablisher, anynodeConfigService, anchorFactory);
  }

  private AvailableProductUpdatesService(final AvailableProductUpdatesServiceOptions options, final EventQueueRegistrar eventQueueRegistrar,
                                         final CommunityRequestService communityRequestService, final XzwoSystemSessionEstablisher anynodeadSessionEstablisher,
                                         final AnynodeConfigService anynodeConfigService, final TraceAnchorFactory anchorFactory) {

    super(SORT);

    // Imp rejects a null argument before anything is started and retains each dependency it keeps,
    // so the wrapper never sees a half-built Imp.
    this.imp = new Imp(options, eventQueueRegistrar, communityRequestService, anynodeadSessionEstablisher, anynodeConfigService, anchorFactory);

    // Must follow construction: start sets the task closure, subscribes the task to both
    // startup-completed signals and sets the timer alert, which the first IDLE pass reads as a due
    // refresh.
    this.imp.start();
  }

  /**
   * Imp creates and completes another trace anchor for the same trace stream.
   */
  public void completeAnchor(final TraceAnchorFactory anchorFactory) {
    synchronized (this.isMonitor) {
      checkReleased();

      this.imp.completeAnchor(anchorFactory);
    }
  }

  public AvailableProductUpdatesServiceOptions getOptions() {
    synchronized (this.isMonitor) {
      checkReleased();

      return this.imp.getOptions();
    }
  }

  /**
   * Returns false when the options equal the current ones; otherwise Imp only stores them and
   * schedules the task, and the next IDLE pass applies them.
   */
  public boolean setOptions(final AvailableProductUpdatesServiceOptions options) {
    synchronized (this.isMonitor) {
      checkReleased();

      return this.imp.setOptions(options);
    }
  }

  /**
   * Initiates a refresh of the available product updates.
   * 
   * @return <code>FutureResult&lt;UpdatesInformation, UnexpectedException&gt;</code> a future result with the updated information.
   */
  public PbFutureResult<UpdatesInformation, PbException> refresh() {
    // The outer monitor is held while Imp takes its own, so this call is ordered with the other
    // wrapper calls.
    synchronized (this.isMonitor) {
      checkReleased();

      return this.imp.refresh();
    }
  }

  /**
   * Information about available updates.
   * 
   * @return <code>Optional&lt;UpdatesInformation&gt;</code> the information about available updates.
   */
  public PbOptional<UpdatesInformation> getValue() {
    synchronized (this.isMonitor) {
      checkReleased();

      return this.imp.getValue();
    }
  }

  /**
   * The null check runs before the lock and the release check, so a null signalable is rejected
   * even on a released instance.
   */
  public void addValueUpdatedSignalable(final Signalable signalable) {
    PbArguments.checkNotNull(signalable, "signalable");

    synchronized (this.isMonitor) {
      checkReleased();

      this.imp.addValueUpdatedSignalable(signalable);
    }
  }

  public void removeValueUpdatedSignalable(final Signalable signalable) {
    PbArguments.checkNotNull(signalable, "signalable");

    synchronized (this.isMonitor) {
      checkReleased();

      this.imp.removeValueUpdatedSignalable(signalable);
    }
  }

  /**
   * Indicates, if the products are currently refreshed.
   * 
   * @return <code>boolean</code> <code>true</code> if the products are currently refreshed. <code>false</code>, if the refresh has stopped.
   */
  public boolean isRefreshing() {
    synchronized (this.isMonitor) {
      checkReleased();

      return this.imp.isRefreshing();
    }
  }

  /**
   * Unlike the value-updated methods, neither this wrapper nor Imp checks the argument for null
   * before passing it to the signal.
   */
  public void addRefreshingUpdatedSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();

      this.imp.addRefreshingUpdatedSignalable(signalable);
    }
  }

  public void removeRefreshingUpdatedSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();

      this.imp.removeRefreshingUpdatedSignalable(signalable);
    }
  }

  /**
   * Sets, if a product update is currently executed.
   * 
   * During a product update, checking for available updates is paused.
   * 
   * @param execute
   *          <code>boolean</code> <code>true</code> if a product update is currently executed. <code>false</code>, if no product update is currently executed.
   */
  public void setExecuteProductUpdate(final boolean execute) {
    // While the flag is true, IDLE stops after its enabled and session checks, so the disabled and
    // no-connection results are still published but no refresh starts until the flag is cleared
    // again.
    synchronized (this.isMonitor) {
      checkReleased();

      this.imp.setExecuteProductUpdate(execute);
    }
  }

  /**
   * Indicates, if the startup is completed.
   * 
   * In order to check for available updates, the Anynode configuration service and the session establisher to the AnaAdmin must be startup-completed.
   * 
   * @return <code>boolean</code> <code>true</code> if the startup is completed. <code>false</code>, if the startup has not yet completed.
   */
  public boolean isStartupCompleted() {
    // Becomes true once the task has seen both dependencies report startup completion; that signal
    // is asserted once and, unlike the other signals, never replaced.
    synchronized (this.isMonitor) {
      checkReleased();

      return this.imp.isStartupCompleted();
    }
  }

  public void addStartupCompletedSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();

      this.imp.addStartupCompletedSignalable(signalable);
    }
  }

  public void removeStartupCompletedSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();

      this.imp.removeStartupCompletedSignalable(signalable);
    }
  }

  /**
   * The task is halted before the Imp reference is dropped, so it stops running before Imp
   * releases its dependencies.
   */
  @Override
  protected void onRelease() {
    this.imp.halt();

    References.cleanup(this.imp);
  }

  /**
   * Owns all mutable state; its public methods and the task function all synchronize on its
   * monitor, so the task never runs at the same time as a caller's update.
   */
  static final class Imp extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /**
     * Trace output for the service; its configuration is taken from the stored form of the active
     * options.
     */
    private final TraceStream isTrs = Trace.newStream(AvailableProductUpdatesService.class);

    /**
     * Single worker for all processing; signals and alerts reach it through its signalable and
     * alertable views.
     */
    private final Task isTask = Task.newInstance(new TaskFunc());

    private final EventQueueRegistrar fixEventQueueRegistrar;
    /**
     * Set by refresh(); IDLE treats it being set as an external request and, after unsetting it,
     * adds the task as its alertable again so the next request wakes the task.
     */
    private final Alert fixRefreshScheduleAlert = Alert.newInstance();
    /**
     * The timer is built on this alert, and IDLE reads it being set as an expired refresh
     * interval.
     */
    private final Alert fixRefreshTimerScheduleAlert = Alert.newInstance();
    private final Timer fixRefreshTimer = Timer.newInstance(this.fixRefreshTimerScheduleAlert);

    private final CommunityRequestService fixCommunityRequestService;
    private final AnynodeConfigService fixAnynodeConfigService;
    private final XzwoSystemSessionEstablisher fixAnynodeadSessionEstablisher;

    /**
     * Changed only inside the task function's state handlers.
     */
    private State intState = State.STARTUP;

    /**
     * Options the task actually applies; IDLE copies extOptions here whenever the two differ.
     */
    private AvailableProductUpdatesServiceOptions intOptions = AvailableProductUpdatesServiceOptions.getDefaultInstance();

    /**
     * LodKeys collected from the licenses at the last IDLE pass; a sorted set, so comparing it
     * with a freshly built set ignores order and duplicates.
     */
    private TreeSet<LodKey> intLodKeys = new TreeSet<LodKey>();

    /**
     * If this field is not <code>null</code>, a result is expected for the <code>refresh()</code> method to be called externally.
     */
    private SimpleFutureResult<UpdatesInformation, PbException> extRefreshResult = null;

    /**
     * At the start, <code>intRefreshResult</code> points to <code>extRefreshResult</code> and sets <code>extRefreshResult</code> to <code>null</code>.
     */
    private SimpleFutureResult<UpdatesInformation, PbException> intRefreshResult = null;
    /**
     * Version data fetched during the current refresh; null means it is still needed, and INIT
     * clears it so each refresh fetches it again.
     */
    private AnaAdminVersionsResponseData intProductVersions = null;
    /**
     * Pending versions request; it stays set while the task waits across runs and is cleared in
     * INIT.
     */
    private PbFutureResult<AnaAdminVersionsResponseData, PbException> intProductVersionsResult = null;
    /**
     * Pending file system statistics request, issued together with the versions request;
     * REFRESHING expects it to be null before it issues a new one.
     */
    private PbFutureResult<AnaAdminFileSystemStatsResponseData, PbException> intGetFileSystemStatsResult = null;
    /**
     * Time of the last successful check; error endings leave it unchanged, and IDLE uses it to
     * place the timer when the interval option changes.
     */
    private PbOptional<PbTimestamp> intLastSuccessfulTimestamp = PbOptional.empty();
    /**
     * Pending update check; REFRESHING expects it to be null before issuing and non-null after the
     * versions step.
     */
    private PbFutureResult<CheckProductUpdatesResult, PbException> intCheckUpdatesResult = null;

    /**
     * Options as set by callers; getOptions returns these even before the task has applied them.
     */
    private AvailableProductUpdatesServiceOptions extOptions = AvailableProductUpdatesServiceOptions.getDefaultInstance();
    private PbOptional<UpdatesInformation> extValue = PbOptional.empty();
    /**
     * Asserted and then replaced by a fresh signal on each published value; signalables stay on
     * the old, asserted signal, so a listener hears one update and must add itself again for the
     * next.
     */
    private Signal extValueUpdatedSignal = Signal.newInstance();
    /**
     * True from the start of REFRESHING until INIT; its signal is swapped in the same way as the
     * value signal.
     */
    private boolean extRefreshing;
    private Signal extRefreshingUpdatedSignal = Signal.newInstance();
    private boolean extExecuteProductUpdate;
    private final Signal extStartupCompletedSignal = Signal.newInstance();

    private Imp(final AvailableProductUpdatesServiceOptions options, final EventQueueRegistrar eventQueueRegistrar, final CommunityRequestService communityRequestService,
                final XzwoSystemSessionEstablisher anynodeadSessionEstablisher, final AnynodeConfigService anynodeConfigService, final TraceAnchorFactory anchorFactory) {

      super(SORT);

      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(eventQueueRegistrar, "eventQueueRegistrar");
      PbArguments.checkNotNull(communityRequestService, "communityRequestService");
      PbArguments.checkNotNull(anynodeadSessionEstablisher, "anynodeadSessionEstablisher");
      PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      // Both start equal, so the first IDLE pass does not treat the options as changed and leaves
      // the timer alone; the alert set in start drives the first refresh.
      this.intOptions = options;
      this.extOptions = options;

      this.fixEventQueueRegistrar = References.retain(eventQueueRegistrar);
      this.isTrs.setConfiguration(options.store(false));

      this.fixCommunityRequestService = References.retain(communityRequestService);
      this.fixAnynodeadSessionEstablisher = References.retain(anynodeadSessionEstablisher);
      this.fixAnynodeConfigService = References.retain(anynodeConfigService);

      // Only the refresh alert is wired to the task here; the task is added to the timer alert in
      // IDLE after it first consumes that alert.
      this.fixRefreshScheduleAlert.addAlertable(this.isTask.asAlertable());

      anchorFactory.createAndComplete(this.isTrs);
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (this.isMonitor) {
        checkReleased();

        anchorFactory.createAndComplete(this.isTrs);
      }
    }

    public AvailableProductUpdatesServiceOptions getOptions() {
      synchronized (this.isMonitor) {
        checkReleased();

        return this.extOptions;
      }
    }

    /**
     * Equal options return false without scheduling the task, so repeated identical calls cause no
     * extra task runs.
     */
    public boolean setOptions(final AvailableProductUpdatesServiceOptions options) {
      PbArguments.checkNotNull(options, "options");

      synchronized (this.isMonitor) {
        checkReleased();

        if (this.extOptions.equals(options)) {
          return false;
        }

        this.extOptions = options;

        this.isTask.schedule();

        return true;
      }
    }

    public PbFutureResult<UpdatesInformation, PbException> refresh() {
      synchronized (this.isMonitor) {
        checkReleased();

        // The alert wakes the task, but the task needs this monitor, so the pending future below
        // is in place before IDLE can read it.
        this.fixRefreshScheduleAlert.set();

        // Calls made before IDLE takes the request all get this same future; once IDLE moves it to
        // intRefreshResult, the next call creates a new one for a later refresh.
        if (this.extRefreshResult == null) {
          this.extRefreshResult = SimpleFutureResult.newInstance();
        }

        return this.extRefreshResult;
      }
    }

    public PbOptional<UpdatesInformation> getValue() {
      synchronized (this.isMonitor) {
        checkReleased();

        return this.extValue;
      }
    }

    public void addValueUpdatedSignalable(final Signalable signalable) {
      PbArguments.checkNotNull(signalable, "signalable");

      synchronized (this.isMonitor) {
        checkReleased();

        this.extValueUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeValueUpdatedSignalable(final Signalable signalable) {
      PbArguments.checkNotNull(signalable, "signalable");

      synchronized (this.isMonitor) {
        checkReleased();

        this.extValueUpdatedSignal.removeSignalable(signalable);
      }
    }

    public boolean isRefreshing() {
      synchronized (this.isMonitor) {
        checkReleased();

        return this.extRefreshing;
      }
    }

    public void addRefreshingUpdatedSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();

        this.extRefreshingUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeRefreshingUpdatedSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();

        this.extRefreshingUpdatedSignal.removeSignalable(signalable);
      }
    }

    public void setExecuteProductUpdate(final boolean executeProductUpdate) {
      synchronized (this.isMonitor) {
        checkReleased();

        // An unchanged flag returns without scheduling the task.
        if (this.extExecuteProductUpdate == executeProductUpdate) {
          return;
        }

        this.extExecuteProductUpdate = executeProductUpdate;

        this.isTask.schedule();
      }
    }

    public boolean isStartupCompleted() {
      synchronized (this.isMonitor) {
        checkReleased();

        return this.extStartupCompletedSignal.isAsserted();
      }
    }

    public void addStartupCompletedSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();

        this.extStartupCompletedSignal.addSignalable(signalable);
      }
    }

    public void removeStartupCompletedSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();

        this.extStartupCompletedSignal.removeSignalable(signalable);
      }
    }

    public void halt() {
      synchronized (this.isMonitor) {
        checkReleased();

        // Halting the task stops further state handling; the dependencies stay retained until
        // onRelease.
        this.isTask.halt();

        this.isTrs.append(getClass(), "halt", "Task halt.");
      }
    }

    @Override
    protected void onRelease() {
      synchronized (this.isMonitor) {
        this.isTrs.append(getClass(), "onRelease", "Release");

        // Unregisters the task from each startup signal, alert and license signal it may have been
        // added to, and only then releases the retained dependencies and the trace stream.
        this.fixAnynodeadSessionEstablisher.removeStartupCompletedSignalable(this.isTask.asSignalable());

        this.fixRefreshScheduleAlert.removeAlertable(this.isTask.asAlertable());
        this.fixRefreshTimerScheduleAlert.removeAlertable(this.isTask.asAlertable());

        this.fixAnynodeConfigService.removeStartupCompletedSignalable(this.isTask.asSignalable());
        this.fixAnynodeConfigService.licenses().removeUpdatedSignalable(this.isTask.asSignalable());

        References.cleanup(this.fixEventQueueRegistrar);
        References.cleanup(this.fixRefreshTimer);
        References.cleanup(this.fixCommunityRequestService);
        References.cleanup(this.fixAnynodeConfigService);
        References.cleanup(this.fixAnynodeadSessionEstablisher);

        References.cleanup(this.isTrs);
      }
    }

    /**
     * Called once by the wrapper constructor; the closure is set before any signal can wake the
     * task.
     */
    private void start() {
      this.isTask.setClosure(this);

      this.fixAnynodeadSessionEstablisher.addStartupCompletedSignalable(this.isTask.asSignalable());
      this.fixAnynodeConfigService.addStartupCompletedSignalable(this.isTask.asSignalable());

      // The task is not yet the timer alert's alertable, so this only marks a refresh as due; the
      // first IDLE pass finds it set.
      this.fixRefreshTimerScheduleAlert.set();
    }

    private final class TaskFunc implements Task.TaskFunction {

      /**
       * Runs with the Imp monitor held and loops through the handlers until one leaves intState
       * unchanged. After startup one run goes STARTUP to INIT, INIT to IDLE, IDLE to REFRESHING
       * (timer alert set), and then REFRESHING issues its requests and returns unchanged while
       * they are pending, which ends the run until a future's end signal wakes the task.
       */
      @Override
      public void run(final Task task) {
        synchronized (Imp.this.isMonitor) {
          checkReleased();

          State oldState = null;

          do {
            oldState = Imp.this.intState;

            Imp.this.isTrs.append(getClass(), "run", "Handle state: " + Imp.this.intState);

            switch (Imp.this.intState) {

            case STARTUP:
              stateStartup();
              break;

            case INIT:
              stateInit();
              break;

            case IDLE:
              stateIdle();
              break;

            case REFRESHING:
              stateRefreshing();
              break;

            default:
              // Reached only if a State constant is added without a case here.
              throw new UnimplementedEnumError(Imp.this.intState);
            }

          } while (oldState != Imp.this.intState);
        }
      }

      /**
       * Waits until both dependencies report startup completion; the task is subscribed to both
       * startup signals in start, so it runs again when either one completes.
       */
      private void stateStartup() {
        if (!Imp.this.fixAnynodeadSessionEstablisher.isStartupCompleted()) {
          Imp.this.isTrs.append(getClass(), "stateIdle", "Anynode administration is not ready, yet.");

          return;
        }

        if (!Imp.this.fixAnynodeConfigService.isStartupCompleted()) {
          Imp.this.isTrs.append(getClass(), "stateIdle", "Anynode config service is not ready, yet.");

          return;
        }

        Imp.this.extStartupCompletedSignal.setAsserted();

        // Moves straight on to INIT in the same run, so IDLE is evaluated without another wakeup.
        Imp.this.intState = State.INIT;
      }

      /**
       * Clears the per-refresh fields so the next REFRESHING issues fresh requests; the statistics
       * future is also detached from the task because REFRESHING expects that field to be null.
       */
      private void stateInit() {
        Imp.this.intProductVersions = null;
        Imp.this.intProductVersionsResult = null;
        Imp.this.intCheckUpdatesResult = null;

        if (Imp.this.intGetFileSystemStatsResult != null) {
          Imp.this.intGetFileSystemStatsResult.removeEndSignalable(Imp.this.isTask.asSignalable());
          Imp.this.intGetFileSystemStatsResult = null;
        }

        // Publishes the end of a refresh only on change, with the same assert-and-replace step
        // used for the value signal.
        if (Imp.this.extRefreshing) {
          Imp.this.extRefreshing = false;
          Imp.this.extRefreshingUpdatedSignal.setAsserted();
          Imp.this.extRefreshingUpdatedSignal = Signal.newInstance();
        }

        Imp.this.intState = State.IDLE;
      }

      private void stateIdle() {
        // Applies caller options only here in IDLE, so a change made during a refresh takes effect
        // after it ends.
        if (!Imp.this.intOptions.equals(Imp.this.extOptions)) {
          Imp.this.intOptions = Imp.this.extOptions;

          Imp.this.isTrs.setConfiguration(Imp.this.intOptions.store(false));

          // The option falls back to the default interval; an empty result means no periodic
          // checks at all.
          PbOptional<PbIntPositive> refreshIntervalMinutes = Imp.this.intOptions.getRefreshIntervalMinutes().orDefault(AvailableProductUpdatesServiceOptions.getRefreshIntervalMinutesDefault());

          if (refreshIntervalMinutes.isPresent()) {
            // The timer is placed relative to the last success, so for a success at 10:00 and an
            // interval of 60 minutes the timer is set for 11:00.
            if (Imp.this.intLastSuccessfulTimestamp.isPresent()) {
              // Set timer based on last timestamp.
              Imp.this.fixRefreshTimer.scheduleAt(
                  Imp.this.intLastSuccessfulTimestamp.get().addInterval(PbTimeInterval.newInstance(refreshIntervalMinutes.get().intValue(), TimeUnit.MINUTES)));
            } else {
              // Reset timer to set correct interval on next refresh.
              Imp.this.fixRefreshTimer.unschedule();
              // Detaching the task first means setting the alert does not wake it; later in this
              // same pass the alert is found set, which starts a refresh and adds the task back.
              Imp.this.fixRefreshTimerScheduleAlert.removeAlertable(Imp.this.isTask.asAlertable());
              Imp.this.fixRefreshTimerScheduleAlert.set();
            }
          } else {
            // No interval: stop the timer.
            Imp.this.fixRefreshTimer.unschedule();
          }
        }

        Imp.this.isTrs.append(getClass(), "stateIdle", "Checking preconditions...");

        // When disabled, a disabled result is published, any pending refresh() future gets it at
        // once, and the state stays IDLE.
        if (!Imp.this.intOptions.getEnabled().orDefault(AvailableProductUpdatesServiceOptions.isEnabledDefault())) {
          Imp.this.isTrs.append(getClass(), "stateIdle", "Service disabled.");

          Imp.this.extValue = PbOptional.of(NoUpdatesAvailableServiceDisabled.Builder.newInstance().setCheckedDateTime(DateTime.newInstanceNow()).build());

          Imp.this.isTrs.setProperty("result", Imp.this.extValue.get().store());

          Imp.this.extValueUpdatedSignal.setAsserted();
          Imp.this.extValueUpdatedSignal = Signal.newInstance();

          if (Imp.this.extRefreshResult != null) {
            Imp.this.extRefreshResult.set(Imp.this.extValue.get());
            Imp.this.extRefreshResult = null;
          }

          // Consumes the external request so it does not linger, and adds the task back so the
          // next refresh() wakes it again.
          Imp.this.fixRefreshScheduleAlert.unset();
          Imp.this.fixRefreshScheduleAlert.addAlertable(Imp.this.isTask.asAlertable());

          return;
        }

        // Subscribes before reading the session, so an absent session reruns IDLE once it becomes
        // available; the subscription is removed below once a session exists.
        Imp.this.fixAnynodeadSessionEstablisher.addSessionUpdatedSignalable(Imp.this.isTask.asSignalable());

        PbOptional<XzwoSystemSession> anynodeadSession = Imp.this.fixAnynodeadSessionEstablisher.getSession();

        // The session from getSession is cleaned up in finally on both the early-return path and
        // the normal path.
        try {

          // Same handling as the disabled case, but with the no-connection result; the state stays
          // IDLE.
          if (!anynodeadSession.isPresent()) {
            Imp.this.isTrs.setNotable();
            Imp.this.isTrs.append(getClass(), "stateIdle", "No connection to anynode administration. Cannot check for updates.");

            Imp.this.extValue = PbOptional.of(NoUpdatesAvailableNoAnynodeadConnection.Builder.newInstance().setCheckedDateTime(DateTime.newInstanceNow()).build());

            Imp.this.isTrs.setProperty("result", Imp.this.extValue.get().store());

            Imp.this.extValueUpdatedSignal.setAsserted();
            Imp.this.extValueUpdatedSignal = Signal.newInstance();

            if (Imp.this.extRefreshResult != null) {
              Imp.this.extRefreshResult.set(Imp.this.extValue.get());
              Imp.this.extRefreshResult = null;
            }

            Imp.this.fixRefreshScheduleAlert.unset();
            Imp.this.fixRefreshScheduleAlert.addAlertable(Imp.this.isTask.asAlertable());

            return;
          }

        } finally {
          References.cleanup(anynodeadSession);
        }

        Imp.this.fixAnynodeadSessionEstablisher.removeSessionUpdatedSignalable(Imp.this.isTask.asSignalable());

        // Checked after the session, so pausing still reports a missing connection; the alerts
        // stay set, and clearing the flag schedules the task, which then starts the refresh.
        if (Imp.this.extExecuteProductUpdate) {
          Imp.this.isTrs.append(getClass(), "stateIdle", "Temporarily deactivated because of product update.");

          return;
        }

        // A refresh starts on any of three triggers: an external request, an expired timer or a
        // change in the license LodKeys.
        boolean refreshAvailableUpdates = false;

        if (Imp.this.fixRefreshScheduleAlert.isSet()) {
          Imp.this.isTrs.append(getClass(), "stateIdle", "Refresh requested externally.");

          refreshAvailableUpdates = true;

          Imp.this.fixRefreshScheduleAlert.unset();

          // Handle refresh request
          Imp.this.intRefreshResult = Imp.this.extRefreshResult;
          Imp.this.extRefreshResult = null;

          Imp.this.fixRefreshScheduleAlert.addAlertable(Imp.this.isTask.asAlertable());
        }

        if (Imp.this.fixRefreshTimerScheduleAlert.isSet()) {
          Imp.this.isTrs.append(getClass(), "stateIdle", "Refresh interval expired.");

          refreshAvailableUpdates = true;

          Imp.this.fixRefreshTimerScheduleAlert.unset();
          // Re-adding the task after unsetting means the next timer expiry wakes the task again.
          Imp.this.fixRefreshTimerScheduleAlert.addAlertable(Imp.this.isTask.asAlertable());
        }

        // Subscribing to license updates lets a license change rerun IDLE, where the key
        // comparison below can start a refresh.
        Imp.this.fixAnynodeConfigService.licenses().addUpdatedSignalable(Imp.this.isTask.asSignalable());

        TreeSet<LodKey> newLodKeys = new TreeSet<LodKey>();

        PbOptional<LicLicenceObjectTableSystemData> licLicenseSystemData = Imp.this.fixAnynodeConfigService.licenses().get();
        if (licLicenseSystemData.isPresent()) {
          // Licenses without a license server entry, or whose entry has no LodKey, add nothing;
          // the config is cast to LicLicenceOptions for each entry.
          for (LicLicence licLicence : licLicenseSystemData.get().getData()) {
            PbOptional<LodLicSvr> licSrv = LodLicSvr.fromLicense((LicLicenceOptions) licLicence.getConfig());

            if (!licSrv.isPresent() || !licSrv.get().getLod().isPresent()) {
              continue;
            }

            newLodKeys.add(licSrv.get().getLod().get());
          }
        }

        // With previous keys {} and new keys {A} a refresh starts; the next pass finds {A} again
        // and does not refresh for this reason.
        if (!Imp.this.intLodKeys.equals(newLodKeys)) {
          Imp.this.intLodKeys = newLodKeys;

          Imp.this.isTrs.append(getClass(), "stateIdle", "LOD keys changed.");

          refreshAvailableUpdates = true;
        }

        if (refreshAvailableUpdates) {
          Imp.this.isTrs.append(getClass(), "stateIdle", "Refreshing available updates...");

          // The timer is stopped for the duration of the refresh; rescheduleRefreshTimer starts it
          // again when the refresh ends.
          Imp.this.fixRefreshTimer.unschedule();

          Imp.this.intState = State.REFRESHING;
        } else {
          Imp.this.isTrs.append(getClass(), "stateIdle", "No precondition met.");
        }
      }

      /**
       * Runs once per wakeup during a refresh, and the fields record how far it got: each stage
       * subscribes the task to a pending future's end signal and returns, and the next run
       * continues from there.
       */
      private void stateRefreshing() {
        if (!Imp.this.extRefreshing) {
          Imp.this.extRefreshing = true;
          Imp.this.extRefreshingUpdatedSignal.setAsserted();
          Imp.this.extRefreshingUpdatedSignal = Signal.newInstance();
        }

        // Get current anynode versions.
        if (Imp.this.intProductVersions == null) {
          if (Imp.this.intProductVersionsResult == null) {
            PbOptional<XzwoSystemSession> anynodeadSession = Imp.this.fixAnynodeadSessionEstablisher.getSession();

            try {

              if (!anynodeadSession.isPresent()) {
                Imp.this.isTrs.setNotable();
                Imp.this.isTrs.append(getClass(), "stateRefreshing", "No connection to anynode administration. Cancel Refreshing.");

                setError(NoUpdatesAvailableNoAnynodeadConnection.Builder.newInstance());

                return;
              }

              Imp.this.isTrs.append(getClass(), "stateRefreshing", "Getting file system products and stats...");

              // Holds because INIT cleared the statistics future before this refresh started.
              PbAsserts.assertNull(Imp.this.intGetFileSystemStatsResult, "intGetFileSystemStatsResult");

              // Issued from the same session back to back, so the statistics request runs while
              // the versions and update checks proceed.
              Imp.this.intProductVersionsResult = anynodeadSession.get().anaAdmin().versions();
              Imp.this.intGetFileSystemStatsResult = anynodeadSession.get().anaAdmin().fileSystemStats(AnaAdminFileSystemStatsRequestData.getDefaultInstance());

            } finally {
              References.cleanup(anynodeadSession);
            }
          }

          if (!Imp.this.intProductVersionsResult.isEnd()) {
            Imp.this.intProductVersionsResult.addEndSignalable(Imp.this.isTask.asSignalable());
            return;
          }

          try {
            Imp.this.intProductVersions = Imp.this.intProductVersionsResult.get();
          } catch (PbException e) {
            Imp.this.isTrs.setNotable();
            Imp.this.isTrs.appendBuffer(getClass(), "stateRefreshing", "Could not get current product versions.", e, false);

            // A null exception message becomes an empty string in the published result.
            setError(NoUpdatesAvailableVersionsRequestFailed.Builder.newInstance().setExceptionMessage(e.getMessage() == null ? "" : e.getMessage()));

            return;
          }

          // The administration record must exist and carry CPU, OS and version, because the update
          // check below needs all three.
          if (!Imp.this.intProductVersions.getAnynodeadVersion().isPresent()) {
            Imp.this.isTrs.setNotable();
            Imp.this.isTrs.appendBuffer(getClass(), "stateRefreshing", "Invalid versions response data.", Imp.this.intProductVersions.store(), false);

            setError(NoUpdatesAvailableRequestedVersionsInvalid.Builder.newInstance().setVersionsResponseData(Imp.this.intProductVersions));

            return;
          }

          AnaAdminVersionsVersionRecord anynodeadVersionsRecord = Imp.this.intProductVersions.getAnynodeadVersion().get();

          if (!anynodeadVersionsRecord.getCpu().isPresent() || !anynodeadVersionsRecord.getOs().isPresent() || !anynodeadVersionsRecord.getVersion().isPresent()) {
            Imp.this.isTrs.setNotable();
            Imp.this.isTrs.appendBuffer(getClass(), "stateRefreshing", "Invalid anynode administration versions response data.", Imp.this.intProductVersions.store(), false);

            setError(NoUpdatesAvailableRequestedVersionsInvalid.Builder.newInstance().setVersionsResponseData(Imp.this.intProductVersions));

            return;
          }

          // The administration version is always added; every other sub-product is added only when
          // both its record and its version are present, so the map can hold from one to six
          // entries.
          ProductUpdateRecordSubProductToVersionMap.Builder subProductToVersionBuilder = ProductUpdateRecordSubProductToVersionMap.Builder.newInstance();

          if (Imp.this.intProductVersions.getAnynodeVersion().isPresent() && Imp.this.intProductVersions.getAnynodeVersion().get().getVersion().isPresent()) {
            subProductToVersionBuilder.put(ProductUpdateRecordSubProduct.ANYNODE,
                ProductUpdateVersion.ofAnaAdminVersion(Imp.this.intProductVersions.getAnynodeVersion().get().getVersion().get()));
          }

          subProductToVersionBuilder.put(ProductUpdateRecordSubProduct.ANYNODEAD, ProductUpdateVersion.ofAnaAdminVersion(anynodeadVersionsRecord.getVersion().get()));

          if (Imp.this.intProductVersions.getAnynodefeVersion().isPresent() && Imp.this.intProductVersions.getAnynodefeVersion().get().getVersion().isPresent()) {
            subProductToVersionBuilder.put(ProductUpdateRecordSubProduct.ANYNODEFE,
                ProductUpdateVersion.ofAnaAdminVersion(Imp.this.intProductVersions.getAnynodefeVersion().get().getVersion().get()));
          }

          if (Imp.this.intProductVersions.getAnynodemonVersion().isPresent() && Imp.this.intProductVersions.getAnynodemonVersion().get().getVersion().isPresent()) {
            subProductToVersionBuilder.put(ProductUpdateRecordSubProduct.ANYNODEMON,
                ProductUpdateVersion.ofAnaAdminVersion(Imp.this.intProductVersions.getAnynodemonVersion().get().getVersion().get()));
          }

          if (Imp.this.intProductVersions.getAnynodetrVersion().isPresent() && Imp.this.intProductVersions.getAnynodetrVersion().get().getVersion().isPresent()) {
            subProductToVersionBuilder.put(ProductUpdateRecordSubProduct.ANYNODETR,
                ProductUpdateVersion.ofAnaAdminVersion(Imp.this.intProductVersions.getAnynodetrVersion().get().getVersion().get()));
          }

          if (Imp.this.intProductVersions.getAnynodeucmaVersion().isPresent() && Imp.this.intProductVersions.getAnynodeucmaVersion().get().getVersion().isPresent()) {
            subProductToVersionBuilder.put(ProductUpdateRecordSubProduct.ANYNODEUCMA,
                ProductUpdateVersion.ofAnaAdminVersion(Imp.this.intProductVersions.getAnynodeucmaVersion().get().getVersion().get()));
          }

          // Holds because INIT cleared the check future and this branch runs only while no
          // versions have been stored.
          PbAsserts.assertNull(Imp.this.intCheckUpdatesResult, "intCheckUpdatesResult");

          // The system identifier is optional: the check goes out with an empty one when the
          // config data is absent.
          PbOptional<AnynodeConfigSystemData> configSystemData = Imp.this.fixAnynodeConfigService.config().get();

          PbOptional<PbIdentifier> anynodeSystemIdentifier = PbOptional.empty();

          if (configSystemData.isPresent()) {
            anynodeSystemIdentifier = PbOptional.of(configSystemData.get().getSystemIdentifier());
          }

          // Get available updates.
          Imp.this.intCheckUpdatesResult = Imp.this.fixCommunityRequestService.checkProductUpdates(anynodeSystemIdentifier, Imp.this.intLodKeys,
              subProductToVersionBuilder.build(),
              anynodeadVersionsRecord.getOs().get(), anynodeadVersionsRecord.getCpu().get());
        }

        // Holds because the future was either issued just now or kept from an earlier run in the
        // same refresh.
        PbAsserts.assertNotNull(Imp.this.intCheckUpdatesResult, "intCheckUpdatesResult");

        if (!Imp.this.intCheckUpdatesResult.isEnd()) {
          Imp.this.intCheckUpdatesResult.addEndSignalable(Imp.this.isTask.asSignalable());
          return;
        }

        // Waits for the statistics request too, so both futures have ended before any value is
        // published.
        if (!Imp.this.intGetFileSystemStatsResult.isEnd()) {
          Imp.this.intGetFileSystemStatsResult.addEndSignalable(Imp.this.isTask.asSignalable());
          return;
        }

        CheckProductUpdatesResult checkResult = null;

        try {
          checkResult = Imp.this.intCheckUpdatesResult.get();
        } catch (PbException e) {
          Imp.this.isTrs.setNotable();
          Imp.this.isTrs.appendBuffer(getClass(), "stateRefreshing", "Error on checking for updates.", e, false);

          NoUpdatesAvailableCheckingUpdatesFailed.Builder failedBuilder = NoUpdatesAvailableCheckingUpdatesFailed.Builder.newInstance();

          StringBuilder exceptionMessageBuilder = new StringBuilder();

          // Builds an HTML message: an HTTP error with status 503, reason "Busy" and message "x"
          // gives "HTTP Status Code: 503<br/>Reason: Busy<br/>Message: x". Reason and message are
          // HTML-escaped, the codes are not, and an exception of another type with no message
          // gives an empty string.
          if (e instanceof CommunityRequestServiceErrorCodeException) {
            CommunityRequestServiceErrorCodeException exception = (CommunityRequestServiceErrorCodeException) e;

            exceptionMessageBuilder.append("Error Code: ");
            exceptionMessageBuilder.append(exception.getErrorCode());
          } else if (e instanceof CommunityRequestServiceHttpException) {
            CommunityRequestServiceHttpException exception = (CommunityRequestServiceHttpException) e;

            exceptionMessageBuilder.append("HTTP Status Code: ");
            exceptionMessageBuilder.append(exception.getStatusCode());
            exceptionMessageBuilder.append("<br/>Reason: ");
            exceptionMessageBuilder.append(SafeHtmlUtils.htmlEscape(exception.getReason()));
          } else if (e instanceof CommunityRequestServiceStatusCodeException) {
            CommunityRequestServiceStatusCodeException exception = (CommunityRequestServiceStatusCodeException) e;

            exceptionMessageBuilder.append("Status Code: ");
            exceptionMessageBuilder.append(exception.getStatusCode());
          }

          if (e.getMessage() != null) {
            // The separator is added only after a code part, so a plain exception's text starts
            // without it.
            if (exceptionMessageBuilder.length() > 0) {
              exceptionMessageBuilder.append("<br/>Message: ");
            }

            exceptionMessageBuilder.append(SafeHtmlUtils.htmlEscape(e.getMessage()));
          }

          setError(failedBuilder.setExceptionMessage(exceptionMessageBuilder.toString()));

          return;
        }

        // Get free space information from the anynode administration.
        PbOptional<AnaAdminFileSystemStatsResponseData> fileSystemStats = PbOptional.empty();

        // A failed statistics request is not fatal: it is traced, and the value is published
        // without free space.
        try {
          fileSystemStats = PbOptional.of(Imp.this.intGetFileSystemStatsResult.get());
        } catch (PbException e) {
          Imp.this.isTrs.appendBufferNotable(getClass(), "stateRefreshing",
              "Could not get current file system stats.", e, false);
        }

        AvailableProductUpdates.Builder valueBuilder = AvailableProductUpdates.Builder.newInstance().setProductUpdates(checkResult);

        if (fileSystemStats.isPresent()) {
          valueBuilder.setFreeSpace(fileSystemStats.get().getFreeBytes());
        }

        // The cast relies on this builder's build() returning an AvailableProductUpdates.
        AvailableProductUpdates value = (AvailableProductUpdates) valueBuilder.setCheckedDateTime(DateTime.newInstanceNow()).build();

        // The event supplier captures the final value, so it carries the same object that is
        // published below.
        Imp.this.fixEventQueueRegistrar.offerEvent(() -> AvailableProductUpdatesEvent.newInstance(value));

        Imp.this.extValue = PbOptional.of(value);

        Imp.this.isTrs.setProperty("result", Imp.this.extValue.get().store());

        Imp.this.extValueUpdatedSignal.setAsserted();
        Imp.this.extValueUpdatedSignal = Signal.newInstance();

        // Answers the future taken from refresh() by IDLE; callers that asked after IDLE moved it
        // wait for a later refresh.
        if (Imp.this.intRefreshResult != null) {
          Imp.this.intRefreshResult.set(Imp.this.extValue.get());
          Imp.this.intRefreshResult = null;
        }

        // Only a successful check updates the timestamp that IDLE uses to place the timer after an
        // interval change.
        Imp.this.intLastSuccessfulTimestamp = PbOptional.of(PbTimestamp.newInstanceNow());

        rescheduleRefreshTimer();

        // Going to INIT lets the same run clear the fields and fall through into IDLE.
        Imp.this.intState = State.INIT;
      }

      /**
       * Shared ending for failed refreshes: it publishes the built result, answers the pending
       * future, restarts the timer and returns to INIT, whose cleanup drops any request still
       * pending.
       */
      private void setError(UpdatesInformation.Builder valueBuilder) {
        Imp.this.extValue = PbOptional.of(valueBuilder.setCheckedDateTime(DateTime.newInstanceNow()).build());

        Imp.this.isTrs.setProperty("result", Imp.this.extValue.get().store());

        Imp.this.extValueUpdatedSignal.setAsserted();
        Imp.this.extValueUpdatedSignal = Signal.newInstance();

        if (Imp.this.intRefreshResult != null) {
          Imp.this.intRefreshResult.set(Imp.this.extValue.get());
          Imp.this.intRefreshResult = null;
        }

        rescheduleRefreshTimer();

        Imp.this.intState = State.INIT;
      }

      /**
       * Schedules the timer one interval from now; with no interval configured the timer stays
       * unscheduled, since IDLE stopped it before the refresh.
       */
      private void rescheduleRefreshTimer() {
        PbOptional<PbIntPositive> refreshIntervalMinutes = Imp.this.intOptions.getRefreshIntervalMinutes().orDefault(AvailableProductUpdatesServiceOptions.getRefreshIntervalMinutesDefault());

        if (refreshIntervalMinutes.isPresent()) {
          Imp.this.fixRefreshTimer.schedule(refreshIntervalMinutes.get().intValue(), TimeUnit.MINUTES);
        }
      }
    }

    /**
     * STARTUP waits for the dependencies, INIT clears the per-refresh state, IDLE decides whether
     * to refresh, and REFRESHING performs the check.
     */
    private enum State {
      STARTUP,
      INIT,
      IDLE,
      REFRESHING,
    }
  }
}
