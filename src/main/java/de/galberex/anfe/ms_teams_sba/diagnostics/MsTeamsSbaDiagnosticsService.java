/*
 * Polls a local HTTP diagnostics endpoint for the SBA's state and publishes the result as a status
 * object that callers can read and watch. The public class only wraps Imp: it takes the monitor
 * and checks release before each delegated call. Inside Imp, a task-driven state machine moves
 * between IdleState and GettingDiagnosticsStateState. IdleState reconciles the enabled and
 * experimental flags and waits on a retry timer, and GettingDiagnosticsStateState runs one GET
 * request and parses its JSON body; a halt leads to EndState. Setters change the ext fields at
 * once and schedule the task, which later copies them into the int fields it acts on. Each update
 * of options, flags or status notifies watchers through a signal that is asserted and then
 * replaced.
 */
package de.galberex.anfe.ms_teams_sba.diagnostics;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.experimental.ExperimentalConfigService;
import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDuration;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientBufferedReceiver;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientGetRequest;
import de.galberex.http.client.HttpClientRequestOptions;
import de.galberex.http.client.HttpClientResponse;
import de.galberex.http.client.HttpStatusLine;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.iri.Iri;

import java.util.concurrent.TimeUnit;

/**
 * Each accessor locks isMonitor and calls checkReleased before delegating, so no call reaches Imp
 * without passing that check first.
 */
public final class MsTeamsSbaDiagnosticsService extends AsyncHaltTaskTemplate
{
  /**
   * Tags wrapper instances for reference counting; Imp registers its own sort.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
      MsTeamsSbaDiagnosticsService.class);

  /**
   * Builds the implementation first and then wraps it. The finally drops the factory's local
   * reference to imp whether wrapping succeeds or the constructor throws, so a failed construction
   * does not leak imp.
   */
  public static MsTeamsSbaDiagnosticsService newInstance(HttpClientDomain httpClientDomain,
      ExperimentalConfigService experimentalConfigService, MsTeamsSbaDiagnosticsServiceOptions options,
      TraceAnchorFactory anchorFactory)
  {
    MsTeamsSbaDiagnosticsService.Imp imp = new MsTeamsSbaDiagnosticsService.Imp(httpClientDomain,
        experimentalConfigService, options, anchorFactory);
    try
    {
      return new MsTeamsSbaDiagnosticsService(imp);
    }
    finally
    {
      References.cleanup(imp);
    }
  }

  private MsTeamsSbaDiagnosticsService(MsTeamsSbaDiagnosticsService.Imp imp)
  {
    super(SORT, imp);
  }

  /**
   * Becomes true once the startup signal is asserted, for example after the first request attempt
   * ends or as soon as polling is found to be off.
   */
  public boolean isStartupCompleted()
  {
    synchronized (isMonitor)
    {
      checkReleased();
      return imp().isStartupCompleted();
    }
  }

  /**
   * Unlike the update signals, the startup signal is final and never replaced, so a signalable
   * added here stays registered until removed.
   */
  public void addStartupCompletedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().addStartupCompletedSignalable(signalable);
    }
  }

  public void removeStartupCompletedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().removeStartupCompletedSignalable(signalable);
    }
  }

  public MsTeamsSbaDiagnosticsServiceOptions getOptions()
  {
    synchronized (isMonitor)
    {
      checkReleased();
      return imp().getOptions();
    }
  }

  /**
   * Only the ext fields change right away; the service task applies an enabled change on its next
   * run.
   */
  public void setOptions(MsTeamsSbaDiagnosticsServiceOptions options)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().setOptions(options);
    }
  }

  public void addOptionsUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().addOptionsUpdatedSignalable(signalable);
    }
  }

  public void removeOptionsUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().removeOptionsUpdatedSignalable(signalable);
    }
  }

  public boolean isEnabled()
  {
    synchronized (isMonitor)
    {
      checkReleased();
      return imp().isEnabled();
    }
  }

  public void setEnabled(boolean enabled)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().setEnabled(enabled);
    }
  }

  public void addEnabledUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().addEnabledUpdatedSignalable(signalable);
    }
  }

  public void removeEnabledUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().removeEnabledUpdatedSignalable(signalable);
    }
  }

  public boolean isReadOnly()
  {
    synchronized (isMonitor)
    {
      checkReleased();
      return imp().isReadOnly();
    }
  }

  /**
   * Read-only is reflected in the status at once, without waiting for the task.
   */
  public void setReadOnly(boolean enabled)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().setReadOnly(enabled);
    }
  }

  public void addReadOnlyUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().addReadOnlyUpdatedSignalable(signalable);
    }
  }

  public void removeReadOnlyUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().removeReadOnlyUpdatedSignalable(signalable);
    }
  }

  /**
   * The SBA counts as available while the last status carries a diagnostics state, that is, after
   * a successful poll and before any failure or disabling.
   */
  public boolean isSbaAvailable()
  {
    synchronized (isMonitor)
    {
      checkReleased();
      return imp().isSbaAvailable();
    }
  }

  public void addSbaAvailableUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().addSbaAvailableUpdatedSignalable(signalable);
    }
  }

  public void removeSbaAvailableUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().removeSbaAvailableUpdatedSignalable(signalable);
    }
  }

  /**
   * Each change replaces this reference with a newly built status rather than editing the old one.
   */
  public MsTeamsSbaDiagnosticsServiceStatus getStatus()
  {
    synchronized (isMonitor)
    {
      checkReleased();
      return imp().getStatus();
    }
  }

  /**
   * A registration lasts for one notification only. After a status change the signal is swapped
   * for a new one, so watchers must add themselves again to hear about the next change; the same
   * holds for the options, enabled, read-only and available signals.
   */
  public void addStatusUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().addStatusUpdatedSignalable(signalable);
    }
  }

  public void removeStatusUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().removeStatusUpdatedSignalable(signalable);
    }
  }

  /**
   * The base class stores the implementation under its own Imp type; this casts it back to the
   * subclass so the delegations reach the methods declared here.
   */
  private MsTeamsSbaDiagnosticsService.Imp imp()
  {
    return (MsTeamsSbaDiagnosticsService.Imp) (Object) imp;
  }

  /**
   * Fields prefixed ext are what callers read and set, fields prefixed int are what the task last
   * acted on, and fields prefixed fix are final collaborators set in the constructor.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp
  {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
        .newInstance(AnynodefeModule.INSTANCE, MsTeamsSbaDiagnosticsService.Imp.class);

    /**
     * Every request in GettingDiagnosticsStateState polls this endpoint; a 200 response whose body
     * parses as JSON becomes the diagnostics state.
     */
    private static final Iri DIAGNOSTICS_STATE_URL = Iri.newInstance("http://localhost:8081/api/v1/diagnostics/state");

    /**
     * Caps the buffered response body at 8 * 1024 = 8192 bytes.
     */
    private static final PbIntUnsigned MAX_BUFFER_SIZE = PbIntUnsigned.valueOf(8 * 1024);

    /**
     * Delay before the next poll after a success: the value 5, scheduled with TimeUnit.SECONDS,
     * gives five seconds.
     */
    private static final PbDuration TIMEOUT_SECONDS = PbDuration.valueOf(5);
    /**
     * Failures reuse the same delay, so a failed poll is retried after five seconds, just as a
     * good one is repeated.
     */
    private static final PbDuration ERROR_TIMEOUT_SECONDS = TIMEOUT_SECONDS;

    private final HttpClientDomain fixHttpClientDomain;
    private final ExperimentalConfigService fixExperimentalConfigService;

    /**
     * Holds the current polling state; it is started in startImpl and advanced once per task run.
     */
    private final StateMachine fixStateMachine = StateMachine.newInstance();
    /**
     * Paces polling: while this timer is scheduled, IdleState starts no new request, and disabling
     * or halting unschedules it.
     */
    private final Timer fixRetryTimer = isTask.newTimer();

    /**
     * Asserted at most once; it marks that the service has made its first decision about polling.
     */
    private final Signal fixStartupCompletedSignal = Signal.newInstance();

    /**
     * The enabled flag the task has acted on; it trails extEnabled until IdleState.execute copies
     * it over.
     */
    private boolean intEnabled;
    /**
     * The feature flag from the experimental config, refreshed by IdleState.execute; polling runs
     * only when both this flag and intEnabled are true.
     */
    private boolean intExperimentalEnabled;
    private MsTeamsSbaDiagnosticsServiceOptions intOptions;

    /**
     * The options as callers see them; setEnabled and setReadOnly rebuild them so they stay in
     * step with extEnabled and extReadOnly.
     */
    private MsTeamsSbaDiagnosticsServiceOptions extOptions;
    private Signal extOptionsUpdatedSignal = Signal.newInstance();
    private boolean extEnabled;
    private Signal extEnabledUpdatedSignal = Signal.newInstance();
    private boolean extReadOnly;
    private Signal extReadOnlyUpdatedSignal = Signal.newInstance();
    /**
     * Fires only when the presence of a diagnostics state flips, not on every status change.
     */
    private Signal extSbaAvailableUpdatedSignal = Signal.newInstance();
    /**
     * The latest published status; it changes only through externalizeStatus, which fires its
     * signals and writes it to the trace.
     */
    private MsTeamsSbaDiagnosticsServiceStatus extStatus;
    private Signal extStatusUpdatedSignal = Signal.newInstance();

    /**
     * Reads the experimental flag once here so that the first IdleState.enter can already choose
     * IDLE or DISABLED.
     */
    private Imp(HttpClientDomain httpClientDomain, ExperimentalConfigService experimentalConfigService,
        MsTeamsSbaDiagnosticsServiceOptions options, TraceAnchorFactory anchorFactory)
    {
      super(SORT, MsTeamsSbaDiagnosticsService.class, anchorFactory);

      PbArguments.checkNotNull(options, "options");

      // Each dependency is retained here because onReleaseImpl cleans up both of them.
      fixHttpClientDomain = References.retain(httpClientDomain);
      fixHttpClientDomain.completeAnchor(isTrs.parentAnchorFactory());
      fixExperimentalConfigService = References.retain(experimentalConfigService);
      fixExperimentalConfigService.completeAnchor(isTrs.parentAnchorFactory());
      intExperimentalEnabled = fixExperimentalConfigService.getConfig().getMicrosoftTeamsSba().isEnabled();

      // Both views start from the same options, so the int and ext enabled flags agree until a
      // setter changes the ext one.
      intOptions = options;
      extOptions = intOptions;
      intEnabled = extOptions.isEnabled();
      extEnabled = intEnabled;
      extReadOnly = extOptions.isReadOnly();

      // The initial status carries enabled and read-only but no state yet; IdleState.enter
      // supplies the state when the machine starts.
      extStatus = MsTeamsSbaDiagnosticsServiceStatus.Builder.newInstance().setEnabled(intEnabled)
          .setReadOnly(extReadOnly).build();
    }

    public final boolean isStartupCompleted()
    {
      synchronized (isMonitor)
      {
        checkReleased();
        return fixStartupCompletedSignal.isAsserted();
      }
    }

    public final void addStartupCompletedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        fixStartupCompletedSignal.addSignalable(signalable);
      }
    }

    public final void removeStartupCompletedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        fixStartupCompletedSignal.removeSignalable(signalable);
      }
    }

    public MsTeamsSbaDiagnosticsServiceOptions getOptions()
    {
      synchronized (isMonitor)
      {
        checkReleased();
        return extOptions;
      }
    }

    public void setOptions(MsTeamsSbaDiagnosticsServiceOptions options)
    {
      PbArguments.checkNotNull(options, "options");

      synchronized (isMonitor)
      {
        checkReleased();

        // Equal options return early, so no signals fire and the task is not woken for a no-op.
        if (extOptions.equals(options))
        {
          return;
        }

        extOptions = options;
        extOptionsUpdatedSignal.setAsserted();
        extOptionsUpdatedSignal = Signal.newInstance();

        // Derived flags fire their own signals only when they actually change. For example, new
        // options in which only read-only flips from false to true fire the options and read-only
        // signals and update the status, but leave the enabled signal alone.
        if (extOptions.isEnabled() != extEnabled)
        {
          extEnabled = extOptions.isEnabled();
          extEnabledUpdatedSignal.setAsserted();
          extEnabledUpdatedSignal = Signal.newInstance();
        }

        if (extOptions.isReadOnly() != extReadOnly)
        {
          extReadOnly = extOptions.isReadOnly();
          extReadOnlyUpdatedSignal.setAsserted();
          extReadOnlyUpdatedSignal = Signal.newInstance();
          // Read-only needs no work from the task, so the status is updated here directly, unlike
          // enabled.
          externalizeStatus(extStatus.newBuilder().setReadOnly(extReadOnly).build());
        }

        // The task is woken even when neither flag changed, so IdleState evaluates again.
        isTask.schedule();
      }
    }

    public void addOptionsUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        extOptionsUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeOptionsUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        extOptionsUpdatedSignal.removeSignalable(signalable);
      }
    }

    public boolean isEnabled()
    {
      synchronized (isMonitor)
      {
        checkReleased();
        return extEnabled;
      }
    }

    public void setEnabled(boolean enabled)
    {
      synchronized (isMonitor)
      {
        checkReleased();

        if (extEnabled == enabled)
        {
          return;
        }

        // Fires the enabled and options signals and rebuilds extOptions so that getOptions agrees
        // with isEnabled; the status enabled field waits for IdleState.execute.
        extEnabled = enabled;
        extEnabledUpdatedSignal.setAsserted();
        extEnabledUpdatedSignal = Signal.newInstance();
        extOptions = extOptions.newBuilder().setEnabled(enabled).build();
        extOptionsUpdatedSignal.setAsserted();
        extOptionsUpdatedSignal = Signal.newInstance();
        isTask.schedule();
      }
    }

    public void addEnabledUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        extEnabledUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeEnabledUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        extEnabledUpdatedSignal.removeSignalable(signalable);
      }
    }

    public boolean isReadOnly()
    {
      synchronized (isMonitor)
      {
        checkReleased();
        return extReadOnly;
      }
    }

    public void setReadOnly(boolean readOnly)
    {
      synchronized (isMonitor)
      {
        checkReleased();

        if (extReadOnly == readOnly)
        {
          return;
        }

        // Same pattern as setEnabled, except that the status takes the new read-only value at
        // once, before the options are rebuilt.
        extReadOnly = readOnly;
        extReadOnlyUpdatedSignal.setAsserted();
        extReadOnlyUpdatedSignal = Signal.newInstance();
        externalizeStatus(extStatus.newBuilder().setReadOnly(extReadOnly).build());
        extOptions = extOptions.newBuilder().setReadOnly(readOnly).build();
        extOptionsUpdatedSignal.setAsserted();
        extOptionsUpdatedSignal = Signal.newInstance();
        isTask.schedule();
      }
    }

    public void addReadOnlyUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        extReadOnlyUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeReadOnlyUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        extReadOnlyUpdatedSignal.removeSignalable(signalable);
      }
    }

    public boolean isSbaAvailable()
    {
      synchronized (isMonitor)
      {
        checkReleased();
        return extStatus.getDiagnosticsState().isPresent();
      }
    }

    public void addSbaAvailableUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        extSbaAvailableUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeSbaAvailableUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        extSbaAvailableUpdatedSignal.removeSignalable(signalable);
      }
    }

    public MsTeamsSbaDiagnosticsServiceStatus getStatus()
    {
      synchronized (isMonitor)
      {
        checkReleased();
        return extStatus;
      }
    }

    public void addStatusUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        extStatusUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeStatusUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        extStatusUpdatedSignal.removeSignalable(signalable);
      }
    }

    @Override
    protected void startImpl()
    {
      // Starts idle with startupCompleted false so that entering does not assert the startup
      // signal; scheduling the task gives the first execute.
      fixStateMachine.start(new IdleState(false));
      isTask.schedule();
    }

    @Override
    protected void runImpl()
    {
      // Each task run lets the current state execute; a state waits by returning until something
      // schedules the task again.
      fixStateMachine.proceed();
    }

    @Override
    protected void onReleaseImpl()
    {
      // Releases the references retained in the constructor, and the timer, before the base class
      // finishes its own release.
      References.cleanup(fixHttpClientDomain);
      References.cleanup(fixExperimentalConfigService);
      References.cleanup(fixRetryTimer);

      super.onReleaseImpl();
    }

    private void externalizeStatus(MsTeamsSbaDiagnosticsServiceStatus status)
    {
      PbArguments.checkNotNull(status, "status");

      // Does nothing when the new status equals the current one, so callers can pass a rebuilt
      // copy freely.
      if (!status.equals(extStatus))
      {
        // The available signal fires only on a change of presence, either from no state to a state
        // or back, as when a poll fails after a good one.
        if (status.getDiagnosticsState().isPresent() != extStatus.getDiagnosticsState().isPresent())
        {
          extSbaAvailableUpdatedSignal.setAsserted();
          extSbaAvailableUpdatedSignal = Signal.newInstance();
        }

        extStatus = status;
        extStatusUpdatedSignal.setAsserted();
        extStatusUpdatedSignal = Signal.newInstance();
        // Each published status is also stored as the trace property named status.
        isTrs.setProperty("status", extStatus.store());
      }
    }

    /**
     * The waiting state reconciles the flags, then either starts a request or waits for the retry
     * timer.
     */
    private class IdleState extends StateMachine.State
    {
      /**
       * True when the state is entered after a request attempt, so entering marks startup
       * complete.
       */
      private boolean startupCompleted;

      private IdleState(boolean startupCompleted)
      {
        this.startupCompleted = startupCompleted;
      }

      @Override
      public void enter()
      {
        // Asserts startup at most once, then shows IDLE only when both flags allow polling and
        // DISABLED otherwise.
        if (!fixStartupCompletedSignal.isAsserted() && startupCompleted)
        {
          fixStartupCompletedSignal.setAsserted();
        }

        externalizeStatus(
            extStatus.newBuilder().setState(intExperimentalEnabled && intEnabled
                ? MsTeamsSbaDiagnosticsServiceState.IDLE : MsTeamsSbaDiagnosticsServiceState.DISABLED).build());
      }

      @Override
      public void execute()
      {
        // A halt takes precedence over everything else, so no new request starts once a halt has
        // been requested.
        if (extHalt)
        {
          fixStateMachine.assignState(new EndState());
          return;
        }

        // Registers for config updates while idle so that a config change wakes the task; leave
        // removes the registration again.
        fixExperimentalConfigService.addConfigUpdatedSignalable(isTask.asSignalable());
        final boolean newExperimentalEnabled = fixExperimentalConfigService.getConfig().getMicrosoftTeamsSba()
            .isEnabled();

        // When the experimental flag changes, turning it on shows IDLE only if the service is also
        // enabled. Turning it off shows DISABLED, drops the diagnostics state and cancels the
        // pending retry.
        if (newExperimentalEnabled != intExperimentalEnabled)
        {
          intExperimentalEnabled = newExperimentalEnabled;
          isTrs.setProperty("experimentalEnabled", intExperimentalEnabled);

          if (intExperimentalEnabled)
          {
            if (intEnabled)
            {
              externalizeStatus(extStatus.newBuilder().setState(MsTeamsSbaDiagnosticsServiceState.IDLE).build());
            }
          }
          else
          {
            externalizeStatus(
                extStatus.newBuilder().setState(MsTeamsSbaDiagnosticsServiceState.DISABLED).setDiagnosticsState(PbOptional.empty()).build());
            fixRetryTimer.unschedule();
          }
        }

        if (extEnabled != intEnabled)
        {
          // Copies the caller's enabled flag into the task's view; disabling clears the
          // diagnostics state and cancels the retry, just as the experimental flag does.
          intEnabled = extEnabled;
          isTrs.setProperty("enabled", intEnabled);

          if (intEnabled)
          {
            // Enabling records enabled first, then marks IDLE only when the experimental flag also
            // allows polling.
            externalizeStatus(extStatus.newBuilder().setEnabled(true).build());

            if (intExperimentalEnabled)
            {
              externalizeStatus(extStatus.newBuilder().setState(MsTeamsSbaDiagnosticsServiceState.IDLE).build());
            }
          }
          else
          {
            externalizeStatus(
                extStatus.newBuilder().setEnabled(false).setState(MsTeamsSbaDiagnosticsServiceState.DISABLED).setDiagnosticsState(PbOptional.empty()).build());
            fixRetryTimer.unschedule();
          }
        }

        // For example, with both flags true and the retry timer still scheduled after a poll, the
        // state stays idle and only marks startup complete. Once the timer is no longer scheduled,
        // the next run moves to a new request.
        if (intExperimentalEnabled && intEnabled)
        {
          if (fixRetryTimer.isScheduled())
          {
            if (!fixStartupCompletedSignal.isAsserted())
            {
              fixStartupCompletedSignal.setAsserted();
            }

            return;
          }

          fixStateMachine.assignState(new GettingDiagnosticsStateState());
        }
        else
        {
          // With polling off there is nothing to wait for, so startup counts as complete right
          // away.
          if (!fixStartupCompletedSignal.isAsserted())
          {
            fixStartupCompletedSignal.setAsserted();
          }
        }
      }

      @Override
      public void leave()
      {
        // Undoes the registration made in execute so that config changes don't wake the task
        // during a request.
        fixExperimentalConfigService.removeConfigUpdatedSignalable(isTask.asSignalable());
      }
    }

    /**
     * Handles one poll. enter sends the GET, and execute waits first for the response and then for
     * the buffered body. Every outcome records request info, schedules the retry timer and returns
     * to IdleState(true).
     */
    private class GettingDiagnosticsStateState extends StateMachine.State
    {
      /**
       * The start time of this request, stored in the request info of every outcome.
       */
      private DateTime executionTime;
      private HttpClientGetRequest request;
      /**
       * Null until the response has arrived; it also marks which phase execute is in.
       */
      private HttpClientBufferedReceiver bufferedReceiver;

      @Override
      public void enter()
      {
        externalizeStatus(extStatus.newBuilder().setState(MsTeamsSbaDiagnosticsServiceState.GETTING_DIAGNOSTICS_STATE).build());
        final HttpClientRequestOptions requestOptions = HttpClientRequestOptions.Builder
            .newInstance(DIAGNOSTICS_STATE_URL).build();
        isTrs.appendBuffer(getClass(), "enter", "Getting diagnostics state...", requestOptions.store(false), false);

        executionTime = DateTime.newInstanceNow();
        request = HttpClientGetRequest.newInstance(fixHttpClientDomain, requestOptions,
            isTrs.parentAnchorFactory());
        // Wakes the task when the request ends so that execute can check it.
        request.addEndSignalable(isTask.asSignalable());
      }

      @Override
      public void execute()
      {
        if (bufferedReceiver == null)
        {
          if (!request.isEnd())
          {
            // Returning keeps the current state; the end signalable brings the task back.
            return;
          }

          final HttpClientResponse response;

          try
          {
            response = request.getResponse();
          }
          catch (PbException e)
          {
            // A request error has no status line, so the request info gets an empty status line
            // and a fixed message, and the retry uses the error delay.
            isTrs.appendNotable(getClass(), "execute", "Getting diagnostics state failed: Request error.");
            externalizeStatus(
                extStatus.newBuilder().setDiagnosticsState(PbOptional.empty())
                    .setLastDiagnosticsStateRequestInfo(MsTeamsSbaHttpRequestInfo
                        .newInstance(executionTime, PbOptional.empty(), PbOptional.of("HTTP request error.")))
                    .build());
            fixRetryTimer.schedule(ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            fixStateMachine.assignState(new IdleState(true));
            return;
          }

          try
          {
            // Buffering of the body is capped at MAX_BUFFER_SIZE, and the end of buffering also
            // wakes the task.
            bufferedReceiver = HttpClientBufferedReceiver.newInstance(response, MAX_BUFFER_SIZE,
                isTrs.parentAnchorFactory());
            bufferedReceiver.addEndSignalable(isTask.asSignalable());
          }
          finally
          {
            // Drops the local response reference whether or not the receiver was created.
            References.cleanup(response);
          }
        }

        if (!bufferedReceiver.isEnd())
        {
          return;
        }

        final PbOptional<PbBuffer> receiveBuffer = bufferedReceiver.getReceiveBuffer();

        // An absent buffer is treated as a response error, but the status line is still recorded.
        if (!receiveBuffer.isPresent())
        {
          isTrs.appendNotable(getClass(), "execute", "Getting diagnostics state failed: Response error.");
          externalizeStatus(
              extStatus.newBuilder().setDiagnosticsState(PbOptional.empty())
                  .setLastDiagnosticsStateRequestInfo(MsTeamsSbaHttpRequestInfo
                      .newInstance(executionTime, PbOptional.of(bufferedReceiver.getStatusLine()), PbOptional.of("HTTP response error.")))
                  .build());
          fixRetryTimer.schedule(ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
          fixStateMachine.assignState(new IdleState(true));
          return;
        }

        final HttpStatusLine statusLine = bufferedReceiver.getStatusLine();

        // Any code other than 200 fails, and the body text, decoded with the response charset, is
        // kept as the message; for example, a 503 stores its status line and its body.
        if (statusLine.getStatusCode() != 200)
        {
          isTrs.appendFmtNotable(getClass(), "execute",
              "Getting diagnostics state failed: Unexpected status code. Status code: %d, Reason: %s",
              statusLine.getStatusCode(), statusLine.getReasonPhrase());
          externalizeStatus(extStatus.newBuilder().setDiagnosticsState(PbOptional.empty())
              .setLastDiagnosticsStateRequestInfo(MsTeamsSbaHttpRequestInfo.newInstance(executionTime,
                  PbOptional.of(statusLine), PbOptional.of(receiveBuffer.get().readString(bufferedReceiver.getCharset()))))
              .build());
          fixRetryTimer.schedule(ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
          fixStateMachine.assignState(new IdleState(true));
          return;
        }

        final JsonObject json;

        try
        {
          // Parsing uses the charset the receiver reports; a body that is not valid JSON gives a
          // parsing error instead of a diagnostics state.
          json = JsonObject.parse(receiveBuffer.get(), bufferedReceiver.getCharset());
        }
        catch (PbParsingException e)
        {
          isTrs.appendExceptionNotable(getClass(), "execute", "Getting diagnostics state failed: JSON parsing error.",
              e);
          externalizeStatus(
              extStatus.newBuilder().setDiagnosticsState(PbOptional.empty())
                  .setLastDiagnosticsStateRequestInfo(MsTeamsSbaHttpRequestInfo.newInstance(executionTime,
                      PbOptional.of(statusLine), PbOptional.of("JSON parsing error.")))
                  .build());
          fixRetryTimer.schedule(ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
          fixStateMachine.assignState(new IdleState(true));
          return;
        }

        isTrs.appendBuffer(getClass(), "execute", "Getting diagnostics state successful.", json.toString(),
            false);
        // Success publishes the parsed state with an empty message, which also makes the SBA count
        // as available if it did not before.
        externalizeStatus(extStatus.newBuilder().setDiagnosticsState(MsTeamsSbaDiagnosticsState.fromJson(json))
            .setLastDiagnosticsStateRequestInfo(MsTeamsSbaHttpRequestInfo.newInstance(executionTime,
                PbOptional.of(bufferedReceiver.getStatusLine()), PbOptional.empty()))
            .build());
        // A success waits TIMEOUT_SECONDS before the next poll.
        fixRetryTimer.schedule(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        fixStateMachine.assignState(new IdleState(true));
      }

      @Override
      public void leave()
      {
        // Runs on every exit: it unhooks the task from both sources and releases them. The
        // receiver is null when the request itself failed.
        request.removeEndSignalable(isTask.asSignalable());

        if (bufferedReceiver != null)
        {
          bufferedReceiver.removeEndSignalable(isTask.asSignalable());
        }

        References.cleanup(request);
        References.cleanupNullable(bufferedReceiver);
      }
    }

    private class EndState extends StateMachine.State
    {
      @Override
      public void execute()
      {
        // Cancels any pending retry before halting the task so the timer is not left scheduled.
        fixRetryTimer.unschedule();
        haltTask();
      }
    }
  }
}
