/*
 * Keeps a general and a secure configuration on a local HTTPS endpoint in line with the values
 * wanted in the service options, and reports progress as a status object. The public class only
 * locks the shared monitor, checks release and forwards each call to the private Imp. Imp's task
 * drives a state machine. It waits for the basic-config and diagnostics services to finish
 * startup, then idles while the SBA is unavailable or no HTTPS client domain exists. Otherwise it
 * reads the general config with a GET and, in the active state, sends a PUT for whichever config
 * differs from the wanted one. Setters store new wanted values, fire one-shot signals and schedule
 * the task, and failures become retry timers in the next entered state.
 */
package de.galberex.anfe.ms_teams_sba.secure_and_general_config;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.experimental.ExperimentalConfigService;
import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigService;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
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
import de.galberex.http.client.HttpClientPutRequest;
import de.galberex.http.client.HttpClientRequestOptions;
import de.galberex.http.client.HttpClientResponse;
import de.galberex.http.client.HttpHeader;
import de.galberex.http.client.HttpStatusLine;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.iri.Iri;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Every public method takes the inherited monitor and fails through checkReleased after release
 * before delegating, so callers reach Imp's state only through these methods.
 */
public final class MsTeamsSbaSecureAndGeneralConfigService extends AsyncHaltTaskTemplate {

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MsTeamsSbaSecureAndGeneralConfigService.class);

  public static MsTeamsSbaSecureAndGeneralConfigService newInstance(
      ExperimentalConfigService experimentalConfigService,
      MsTeamsSbaBasicConfigService basicConfigService,
      MsTeamsSbaDiagnosticsService diagnosticsService,
      MsTeamsSbaSecureAndGeneralConfigServiceOptions options,
      TraceAnchorFactory anchorFactory) {
    Imp imp = new Imp(experimentalConfigService, basicConfigService, diagnosticsService, options, anchorFactory);
    try {
      return new MsTeamsSbaSecureAndGeneralConfigService(imp);
    } finally {
      // Only this method's own Imp reference is released here, on success and on a throwing
      // constructor alike; whatever the wrapper retains through its super constructor is
      // unaffected.
      References.cleanup(imp);
    }
  }

  private MsTeamsSbaSecureAndGeneralConfigService(Imp imp) {
    super(SORT, imp);
  }

  /**
   * The cast to Imp in each accessor holds because the only constructor receives an Imp and passes
   * it to the super constructor.
   */
  public boolean isStartupCompleted() {
    synchronized (isMonitor) {
      checkReleased();
      return ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).isStartupCompleted();
    }
  }

  public void addStartupCompletedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).addStartupCompletedSignalable(signalable);
    }
  }

  public void removeStartupCompletedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).removeStartupCompletedSignalable(signalable);
    }
  }

  public MsTeamsSbaSecureAndGeneralConfigServiceOptions getOptions() {
    synchronized (isMonitor) {
      checkReleased();
      return ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).getOptions();
    }
  }

  public void setOptions(MsTeamsSbaSecureAndGeneralConfigServiceOptions options) {
    synchronized (isMonitor) {
      checkReleased();
      ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).setOptions(options);
    }
  }

  public void addOptionsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).addOptionsUpdatedSignalable(signalable);
    }
  }

  public void removeOptionsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).removeOptionsUpdatedSignalable(signalable);
    }
  }

  public MsTeamsSbaSecureAndGeneralRpcOptions getRpcOptions() {
    synchronized (isMonitor) {
      checkReleased();
      return ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).getRpcOptions();
    }
  }

  public void setRpcOptions(MsTeamsSbaSecureAndGeneralRpcOptions rpcOptions) {
    synchronized (isMonitor) {
      checkReleased();
      ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).setRpcOptions(rpcOptions);
    }
  }

  public void addRpcOptionsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).addRpcOptionsUpdatedSignalable(signalable);
    }
  }

  public void removeRpcOptionsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).removeRpcOptionsUpdatedSignalable(signalable);
    }
  }

  public MsTeamsSbaSecureAndGeneralServiceStatus getStatus() {
    synchronized (isMonitor) {
      checkReleased();
      return ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).getStatus();
    }
  }

  public void addStatusUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).addStatusUpdatedSignalable(signalable);
    }
  }

  public void removeStatusUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      ((MsTeamsSbaSecureAndGeneralConfigService.Imp) imp).removeStatusUpdatedSignalable(signalable);
    }
  }

  /**
   * Fields marked final are set once. The int fields are the task's working copy. The ext fields
   * are what callers read, and they are replaced whole under isMonitor.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp {

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /**
     * Each config uses one URL for both its GET and its PUT.
     */
    private static final Iri SECURE_URL = Iri.newInstance("https://localhost:8443/api/v1/configurations/secure");

    private static final Iri GENERAL_URL = Iri.newInstance("https://localhost:8443/api/v1/configurations/general");

    /**
     * Passed as the size limit to every buffered receiver the GET and PUT states create.
     */
    private static final PbIntUnsigned MAX_BUFFER_SIZE = PbIntUnsigned.valueOf(8192);

    /**
     * Each value is scheduled with TimeUnit.SECONDS, so 30 means thirty seconds. These are the
     * retry after a failed request, a three-second settling time after a new client domain or a
     * successful general PUT, and sixty seconds before a secure PUT rejected for authorization is
     * tried again.
     */
    private static final PbDuration ERROR_TIMEOUT_SECONDS = PbDuration.valueOf(30);
    private static final PbDuration HTTP_CLIENT_DOMAIN_CHANGE_TIMEOUT_SECONDS = PbDuration.valueOf(3);
    private static final PbDuration GENERAL_CONFIG_CHANGE_TIMEOUT_SECONDS = PbDuration.valueOf(3);
    private static final PbDuration AUTHORIZATION_ERROR_TIMEOUT_SECONDS = PbDuration.valueOf(60);

    /**
     * Started by Inactive or Active enter when intError is set. While it is scheduled, Inactive
     * starts no GET and Active starts no PUT.
     */
    private final Timer fixRetryTimer = isTask.newTimer();

    /**
     * Started when Inactive adopts a new non-empty client domain. While it is scheduled, Inactive
     * returns early, so it neither starts a GET nor asserts startup completed.
     */
    private final Timer fixHttpClientDomainChangeTimer = isTask.newTimer();

    /**
     * Started after each successful general PUT. While it is scheduled, Active holds back the
     * secure PUT, so a secure write follows a general change only after a three-second gap.
     */
    private final Timer fixGeneralConfigChangeTimer = isTask.newTimer();

    /**
     * Started after a secure PUT is rejected for authorization. It blocks only further secure
     * PUTs, and it is cancelled on entering Inactive or when the wanted secure config changes.
     */
    private final Timer fixAuthorizationRetryTimer = isTask.newTimer();

    /**
     * startImpl starts it in the waiting state, and each runImpl call advances it once through
     * proceed.
     */
    private final StateMachine fixStateMachine = StateMachine.newInstance();

    /**
     * Nothing here clears it once it is asserted. It is asserted either when Inactive finds no GET
     * to start or on Active's first run.
     */
    private final Signal fixStartupCompletedSignal = Signal.newInstance();

    private final MsTeamsSbaBasicConfigService fixBasicConfigService;

    private final ExperimentalConfigService fixExperimentalConfigService;

    private final MsTeamsSbaDiagnosticsService fixDiagnosticsService;

    /**
     * Last availability seen by Inactive. It is compared so that the trace entry and the retry
     * cancellation happen only on a change.
     */
    private boolean intSbaAvailable;

    /**
     * Last read-only value seen by Active. While it is true, Active starts no PUT.
     */
    private boolean intReadOnly;

    /**
     * Set by any failed request. The next Inactive or Active enter clears it and starts the
     * thirty-second retry timer.
     */
    private boolean intError;

    /**
     * Set only by a secure PUT rejected for authorization. The next Active enter clears it and
     * starts the sixty-second authorization timer.
     */
    private boolean intAuthorizationError;

    /**
     * The wanted values Active actually works from. It catches up with extRpcOptions only inside
     * Active's execute, so a change made while a request runs is acted on once the state returns
     * to Active.
     */
    private MsTeamsSbaSecureAndGeneralRpcOptions intRpcOptions;

    /**
     * Copy of the client domain last adopted by Inactive, released in onReleaseImpl. Every GET and
     * PUT is built on it, which is why their enter methods assert it is present.
     */
    private PbOptional<HttpClientDomain> intHttpClientDomain = PbOptional.empty();

    /**
     * What the SBA is known to hold, from a GET or a successful PUT. Inactive empties it, and an
     * empty value makes the matching up-to-date flag false.
     */
    private PbOptional<MsTeamsSbaSecureConfig> intSecureConfig = PbOptional.empty();

    private PbOptional<MsTeamsSbaGeneralConfig> intGeneralConfig = PbOptional.empty();

    /**
     * Full options last set by a caller. Both setters keep the RPC options in step with it as a
     * part taken out of it.
     */
    private MsTeamsSbaSecureAndGeneralConfigServiceOptions extOptions;

    /**
     * One-shot signal: on a change it is asserted and replaced by a fresh one. Each registered
     * signalable hears about one change and must register again to hear the next.
     */
    private Signal extOptionsUpdatedSignal = Signal.newInstance();

    private MsTeamsSbaSecureAndGeneralRpcOptions extRpcOptions;

    private Signal extRpcOptionsUpdatedSignal = Signal.newInstance();

    /**
     * Replaced only in externalizeStatus, so the status signal and the trace property always
     * change together.
     */
    private MsTeamsSbaSecureAndGeneralServiceStatus extStatus = MsTeamsSbaSecureAndGeneralServiceStatus
        .getDefaultInstance();

    private Signal extStatusUpdatedSignal = Signal.newInstance();

    /**
     * Retains each collaborating service and completes its trace anchor, and onReleaseImpl
     * balances these retains with cleanups. The RPC options are extracted once, so intRpcOptions
     * and extRpcOptions start equal and Active sees no pending change until a setter runs.
     */
    private Imp(ExperimentalConfigService experimentalConfigService,
      MsTeamsSbaBasicConfigService basicConfigService,
      MsTeamsSbaDiagnosticsService diagnosticsService,
      MsTeamsSbaSecureAndGeneralConfigServiceOptions options,
      TraceAnchorFactory anchorFactory) {
      super(SORT, MsTeamsSbaSecureAndGeneralConfigService.class, anchorFactory);

      PbArguments.checkNotNull(basicConfigService, "basicConfigService");
      PbArguments.checkNotNull(diagnosticsService, "diagnosticsService");
      PbArguments.checkNotNull(options, "options");

      fixExperimentalConfigService = References.retain(experimentalConfigService);
      fixExperimentalConfigService.completeAnchor(isTrs.parentAnchorFactory());

      fixBasicConfigService = References.retain(basicConfigService);
      fixBasicConfigService.completeAnchor(isTrs.parentAnchorFactory());

      fixDiagnosticsService = References.retain(diagnosticsService);
      fixDiagnosticsService.completeAnchor(isTrs.parentAnchorFactory());

      extOptions = options;
      intRpcOptions = MsTeamsSbaSecureAndGeneralRpcOptions.extractFrom(extOptions);
      extRpcOptions = intRpcOptions;

      isTrs.setProperty("rpcOptions", intRpcOptions.store(false));
    }

    public final boolean isStartupCompleted() {
      synchronized (isMonitor) {
        checkReleased();
        return fixStartupCompletedSignal.isAsserted();
      }
    }

    public final void addStartupCompletedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        fixStartupCompletedSignal.addSignalable(signalable);
      }
    }

    public final void removeStartupCompletedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        fixStartupCompletedSignal.removeSignalable(signalable);
      }
    }

    public MsTeamsSbaSecureAndGeneralConfigServiceOptions getOptions() {
      synchronized (isMonitor) {
        checkReleased();
        return extOptions;
      }
    }

    public void setOptions(MsTeamsSbaSecureAndGeneralConfigServiceOptions options) {
      PbArguments.checkNotNull(options, "options");

      synchronized (isMonitor) {
        checkReleased();

        // Equal options change nothing: no signal fires and the task is not scheduled.
        if (extOptions.equals(options)) {
          return;
        }

        extOptions = options;
        extOptionsUpdatedSignal.setAsserted();
        extOptionsUpdatedSignal = Signal.newInstance();

        // Only a change to the RPC part schedules the task; other option changes fire just the
        // options signal. The flags are recomputed against the new wanted values. Example: stored
        // general config A with a new wanted A keeps generalConfigUpToDate true, while a wanted B
        // makes it false at once, before any request runs.
        MsTeamsSbaSecureAndGeneralRpcOptions newRpcOptions = MsTeamsSbaSecureAndGeneralRpcOptions.extractFrom(extOptions);
        if (!extRpcOptions.equals(newRpcOptions)) {
          extRpcOptions = newRpcOptions;
          extRpcOptionsUpdatedSignal.setAsserted();
          extRpcOptionsUpdatedSignal = Signal.newInstance();

          MsTeamsSbaSecureAndGeneralServiceStatus.Builder statusBuilder = extStatus.newBuilder();
          statusBuilder.setGeneralConfigUpToDate(
              intGeneralConfig.isPresent() && extRpcOptions.getGeneralConfig().equals(intGeneralConfig.get()));
          statusBuilder.setSecureConfigUpToDate(
              intSecureConfig.isPresent() && extRpcOptions.getSecureConfig().equals(intSecureConfig.get()));
          externalizeStatus(statusBuilder.build());

          // Wakes the task so Active copies the new values into intRpcOptions and decides on PUTs.
          isTask.schedule();
        }
      }
    }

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

    public MsTeamsSbaSecureAndGeneralRpcOptions getRpcOptions() {
      synchronized (isMonitor) {
        checkReleased();
        return extRpcOptions;
      }
    }

    /**
     * Works in the reverse direction of setOptions. The RPC options are stored and then merged
     * into rebuilt full options, so one call fires both the RPC and the options signal.
     */
    public void setRpcOptions(MsTeamsSbaSecureAndGeneralRpcOptions rpcOptions) {
      PbArguments.checkNotNull(rpcOptions, "rpcOptions");

      synchronized (isMonitor) {
        checkReleased();

        if (extRpcOptions.equals(rpcOptions)) {
          return;
        }

        // The flags are computed from the argument, because extRpcOptions still holds the old
        // value at this point.
        MsTeamsSbaSecureAndGeneralServiceStatus.Builder statusBuilder = extStatus.newBuilder();
        statusBuilder.setGeneralConfigUpToDate(
            intGeneralConfig.isPresent() && rpcOptions.getGeneralConfig().equals(intGeneralConfig.get()));
        statusBuilder.setSecureConfigUpToDate(
            intSecureConfig.isPresent() && rpcOptions.getSecureConfig().equals(intSecureConfig.get()));
        externalizeStatus(statusBuilder.build());

        extRpcOptions = rpcOptions;
        extRpcOptionsUpdatedSignal.setAsserted();
        extRpcOptionsUpdatedSignal = Signal.newInstance();

        // Builds the new full options from the current ones with the RPC values integrated, so
        // getOptions and getRpcOptions stay consistent.
        MsTeamsSbaSecureAndGeneralConfigServiceOptions.Builder options = extOptions.newBuilder();
        extRpcOptions.integrateInto(options);

        extOptions = options.build();
        extOptionsUpdatedSignal.setAsserted();
        extOptionsUpdatedSignal = Signal.newInstance();
        isTask.schedule();
      }
    }

    public void addRpcOptionsUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extRpcOptionsUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeRpcOptionsUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extRpcOptionsUpdatedSignal.removeSignalable(signalable);
      }
    }

    public MsTeamsSbaSecureAndGeneralServiceStatus getStatus() {
      synchronized (isMonitor) {
        checkReleased();
        return extStatus;
      }
    }

    public void addStatusUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extStatusUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeStatusUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extStatusUpdatedSignal.removeSignalable(signalable);
      }
    }

    @Override
    protected void startImpl() {
      fixStateMachine.start(new WaitingForServicesStartupCompletedState());
      // Schedules the task so the first proceed runs without waiting for an outside signal.
      isTask.schedule();
    }

    @Override
    protected void runImpl() {
      fixStateMachine.proceed();
    }

    @Override
    protected void onReleaseImpl() {
      // Releases the retained services, the four timers and the adopted client domain before the
      // superclass release.
      References.cleanup(fixExperimentalConfigService);
      References.cleanup(fixBasicConfigService);
      References.cleanup(fixDiagnosticsService);
      References.cleanup(fixRetryTimer);
      References.cleanup(fixHttpClientDomainChangeTimer);
      References.cleanup(fixGeneralConfigChangeTimer);
      References.cleanup(fixAuthorizationRetryTimer);
      References.cleanup(intHttpClientDomain);
      super.onReleaseImpl();
    }

    /**
     * An equal status is ignored, so rebuilding a status with unchanged values fires nothing. A
     * different one replaces extStatus, fires and renews the one-shot signal, and is stored as a
     * trace property.
     */
    private void externalizeStatus(MsTeamsSbaSecureAndGeneralServiceStatus status) {
      PbArguments.checkNotNull(status, "status");

      if (!status.equals(extStatus)) {
        extStatus = status;
        extStatusUpdatedSignal.setAsserted();
        extStatusUpdatedSignal = Signal.newInstance();
        isTrs.setProperty("status", extStatus.store(false));
      }
    }

    /**
     * Enter registers the task on both startup signals and leave removes them, so execute runs
     * again when either service completes startup. A halt while waiting goes straight to EndState.
     */
    private class WaitingForServicesStartupCompletedState extends StateMachine.State {

      @Override
      public void enter() {
        isTrs.append(getClass(), "enter", "Waiting  for the services to complete their startup...");
        fixDiagnosticsService.addStartupCompletedSignalable(isTask.asSignalable());
        fixBasicConfigService.addStartupCompletedSignalable(isTask.asSignalable());
      }

      @Override
      public void execute() {
        if (extHalt) {
          fixStateMachine.assignState(new EndState());
          return;
        }

        // Both must be complete. If only one is, the state stays and waits for the other's signal.
        if (fixDiagnosticsService.isStartupCompleted() && fixBasicConfigService.isStartupCompleted()) {
          fixStateMachine.assignState(new InactiveState());
          isTrs.append(getClass(), "execute", "Waiting for the services to complete their startup successful.");
        }
      }

      @Override
      public void leave() {
        fixDiagnosticsService.removeStartupCompletedSignalable(isTask.asSignalable());
        fixBasicConfigService.removeStartupCompletedSignalable(isTask.asSignalable());
      }
    }

    private class InactiveState extends StateMachine.State {

      @Override
      public void enter() {
        // Resets the status to INACTIVE and forgets the stored configs and request infos, so after
        // a return from Active both configs are read again before anything is written.
        externalizeStatus(extStatus.newBuilder()
          .setState(MsTeamsSbaSecureAndGeneralConfigServiceState.INACTIVE)
          .setSecureConfig(PbOptional.empty())
          .setGeneralConfig(PbOptional.empty())
          .setSecureConfigUpToDate(false)
          .setGeneralConfigUpToDate(false)
          .setLastSecureConfigRequestInfo(PbOptional.empty())
          .setLastGeneralConfigRequestInfo(PbOptional.empty())
          .build());

        intSecureConfig = PbOptional.empty();
        intGeneralConfig = PbOptional.empty();

        externalizeStatus(extStatus.newBuilder()
          .setGeneralConfigUpToDate(false)
          .setSecureConfigUpToDate(false)
          .build());

        // A failure that led here starts the thirty-second retry. The flag is cleared so that
        // entering Inactive again does not restart the timer.
        if (intError) {
          intError = false;
          fixRetryTimer.schedule(ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }

        // Entering Inactive also lifts any authorization block on secure PUTs.
        fixAuthorizationRetryTimer.unschedule();
      }

      @Override
      public void execute() {
        if (extHalt) {
          fixStateMachine.assignState(new EndState());
          return;
        }

        // The task is registered before the value is read, so a change after the read still
        // schedules the task.
        fixDiagnosticsService.addSbaAvailableUpdatedSignalable(isTask.asSignalable());

        boolean newSbaAvailable = fixDiagnosticsService.isSbaAvailable();
        if (newSbaAvailable != intSbaAvailable) {
          intSbaAvailable = newSbaAvailable;

          if (intSbaAvailable) {
            isTrs.append(getClass(), "execute", "Connection to SBA service is available.");
          } else {
            isTrs.append(getClass(), "execute", "Connection to SBA service is not available.");
            // A lost SBA drops any pending retry, so a recovered SBA is contacted without the
            // thirty-second wait.
            fixRetryTimer.unschedule();
          }
        }

        fixBasicConfigService.addHttpsClientDomainUpdatedSignalable(isTask.asSignalable());

        PbOptional<HttpClientDomain> newHttpsClientDomain = fixBasicConfigService.getHttpsClientDomain();
        try {
          // An unchanged domain leaves the timers alone. A new domain cancels the retry and, if it
          // is present, starts the three-second settling time. A domain that became empty only
          // cancels the retry. The finally releases the value from getHttpsClientDomain on every
          // path, including an exception.
          if (!newHttpsClientDomain.equals(intHttpClientDomain)) {
            intHttpClientDomain = References.copy(intHttpClientDomain, newHttpsClientDomain);

            fixRetryTimer.unschedule();

            if (intHttpClientDomain.isPresent()) {
              fixHttpClientDomainChangeTimer
                  .schedule(HTTP_CLIENT_DOMAIN_CHANGE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
          }
        } finally {
          References.cleanup(newHttpsClientDomain);
        }

        // While the new domain settles, nothing else happens in this run, including asserting
        // startup completed.
        if (fixHttpClientDomainChangeTimer.isScheduled()) {
          return;
        }

        // Example: SBA available and domain present, but the retry timer still has ten seconds to
        // run. The GET is not started, so the state idles and asserts startup completed instead.
        if (intSbaAvailable && intHttpClientDomain.isPresent() && !fixRetryTimer.isScheduled()) {
          fixStateMachine.assignState(new GettingGeneralConfigState());
          return;
        }

        if (!fixStartupCompletedSignal.isAsserted()) {
          fixStartupCompletedSignal.setAsserted();
        }
      }

      @Override
      public void leave() {
        // Dropping the settling timer means a later visit to Inactive starts with no countdown
        // left over from this one.
        fixHttpClientDomainChangeTimer.unschedule();
        fixDiagnosticsService.removeSbaAvailableUpdatedSignalable(isTask.asSignalable());
        fixBasicConfigService.removeHttpsClientDomainUpdatedSignalable(isTask.asSignalable());
      }
    }

    /**
     * Reads the secure config with a GET and on success hands over to the general GET. Any failure
     * sets intError and returns to Inactive.
     */
    private class GettingSecureConfigState extends StateMachine.State {

      private HttpClientGetRequest request;

      private HttpClientBufferedReceiver bufferedReceiver;

      public void enter() {
        // Marks secure as not up to date while the read runs, builds the GET on the adopted domain
        // and registers the task to run when the request ends.
        PbAsserts.assertPresent(intHttpClientDomain, "intHttpClientDomain");

        externalizeStatus(extStatus.newBuilder()
          .setSecureConfigUpToDate(false)
          .setState(MsTeamsSbaSecureAndGeneralConfigServiceState.GETTING_SECURE_CONFIG)
          .build());

        HttpClientRequestOptions requestOptions = HttpClientRequestOptions.Builder
            .newInstance(SECURE_URL)
            .build();

        isTrs.appendBuffer(getClass(), "enter", "Getting secure config...", requestOptions.store(false), false);

        request = HttpClientGetRequest.newInstance(intHttpClientDomain.get(), requestOptions,
            isTrs.parentAnchorFactory());
        request.addEndSignalable(isTask.asSignalable());
      }

      @Override
      public void execute() {
        // Each run is in one of two phases. Until a receiver exists it waits on the request, then
        // it wraps the response in a buffered receiver and waits on that; a null bufferedReceiver
        // marks the first phase.
        if (bufferedReceiver == null) {

          if (!request.isEnd()) {
            return;
          }

          HttpClientResponse response;
          try {
            response = request.getResponse();
          } catch (PbException e) {
            isTrs.appendNotable(getClass(), "execute", "Getting secure config failed: Request error.");
            intError = true;
            fixStateMachine.assignState(new InactiveState());
            return;
          }

          try {
            bufferedReceiver = HttpClientBufferedReceiver
                .newInstance(response, MAX_BUFFER_SIZE, isTrs.parentAnchorFactory());
            bufferedReceiver.addEndSignalable(isTask.asSignalable());
          } finally {
            // The local response reference is released even if creating the receiver throws.
            References.cleanup(response);
          }
        }

        if (!bufferedReceiver.isEnd()) {
          return;
        }

        PbOptional<PbBuffer> receiveBuffer = bufferedReceiver.getReceiveBuffer();
        // An absent buffer means no body was received, and it is handled like a request failure.
        if (!receiveBuffer.isPresent()) {
          isTrs.appendNotable(getClass(), "execute", "Getting secure config failed: Response error.");
          intError = true;
          fixStateMachine.assignState(new InactiveState());
          return;
        }

        HttpStatusLine statusLine = bufferedReceiver.getStatusLine();
        // A GET accepts only 200. Any other code, for example 204, returns to Inactive with
        // intError set.
        if (statusLine.getStatusCode() != 200) {
          isTrs.appendFmtNotable(getClass(), "execute",
              "Getting secure config failed: Unexpected status code. Status code: %d, Reason: %s",
              statusLine.getStatusCode(), statusLine.getReasonPhrase());
          intError = true;
          fixStateMachine.assignState(new InactiveState());
          return;
        }

        JsonObject json;
        try {
          json = JsonObject.parse(receiveBuffer.get(), bufferedReceiver.getCharset());
        } catch (PbParsingException e) {
          isTrs.appendExceptionNotable(getClass(), "execute", "Getting secure config failed: JSON parsing error.", e);
          intError = true;
          fixStateMachine.assignState(new InactiveState());
          return;
        }

        // Example: if the SBA returns config X and the wanted secure config is X, the flag becomes
        // true.
        intSecureConfig = PbOptional.of(MsTeamsSbaSecureConfig.fromJson(json));
        externalizeStatus(extStatus.newBuilder()
          .setSecureConfig(intSecureConfig)
          .setSecureConfigUpToDate(intSecureConfig.get().equals(extRpcOptions.getSecureConfig()))
          .build());

        isTrs.appendBuffer(getClass(), "execute", "Getting secure config successful.", json.toString(),
            false);
        fixStateMachine.assignState(new GettingGeneralConfigState());
      }

      @Override
      public void leave() {
        // Unregisters from whichever of the two objects exists and releases both. bufferedReceiver
        // is still null if the state is left in the request phase, hence the nullable cleanup.
        request.removeEndSignalable(isTask.asSignalable());

        if (bufferedReceiver != null) {
          bufferedReceiver.removeEndSignalable(isTask.asSignalable());
        }

        References.cleanup(request);
        References.cleanupNullable(bufferedReceiver);
      }
    }

    /**
     * Runs the same two-phase GET against the general URL. Success enters Active, and any failure
     * sets intError and returns to Inactive.
     */
    private class GettingGeneralConfigState extends StateMachine.State {

      private HttpClientGetRequest request;

      private HttpClientBufferedReceiver bufferedReceiver;

      @Override
      public void enter() {
        PbAsserts.assertPresent(intHttpClientDomain, "intHttpClientDomain");

        externalizeStatus(extStatus.newBuilder()
          .setGeneralConfigUpToDate(false)
          .setState(MsTeamsSbaSecureAndGeneralConfigServiceState.GETTING_GENERAL_CONFIG)
          .build());

        HttpClientRequestOptions requestOptions = HttpClientRequestOptions.Builder
            .newInstance(GENERAL_URL)
            .build();

        isTrs.appendBuffer(getClass(), "enter", "Getting general config...", requestOptions.store(false), false);

        request = HttpClientGetRequest.newInstance(intHttpClientDomain.get(), requestOptions,
            isTrs.parentAnchorFactory());
        request.addEndSignalable(isTask.asSignalable());
      }

      @Override
      public void execute() {
        if (bufferedReceiver == null) {

          if (!request.isEnd()) {
            return;
          }

          HttpClientResponse response;
          try {
            response = request.getResponse();
          } catch (PbException e) {
            isTrs.appendNotable(getClass(), "execute", "Getting general config failed: Request error.");
            intError = true;
            fixStateMachine.assignState(new InactiveState());
            return;
          }

          try {
            bufferedReceiver = HttpClientBufferedReceiver
                .newInstance(response, MAX_BUFFER_SIZE, isTrs.parentAnchorFactory());
            bufferedReceiver.addEndSignalable(isTask.asSignalable());
          } finally {
            References.cleanup(response);
          }
        }

        if (!bufferedReceiver.isEnd()) {
          return;
        }

        PbOptional<PbBuffer> receiveBuffer = bufferedReceiver.getReceiveBuffer();
        if (!receiveBuffer.isPresent()) {
          isTrs.appendNotable(getClass(), "execute", "Getting general config failed: Response error.");
          intError = true;
          fixStateMachine.assignState(new InactiveState());
          return;
        }

        HttpStatusLine statusLine = bufferedReceiver.getStatusLine();
        // Unlike the PUT states, this GET accepts only 200.
        if (statusLine.getStatusCode() != 200) {
          isTrs.appendFmtNotable(getClass(), "execute",
              "Getting general config failed: Unexpected status code. Status code: %d, Reason: %s",
              statusLine.getStatusCode(), statusLine.getReasonPhrase());
          intError = true;
          fixStateMachine.assignState(new InactiveState());
          return;
        }

        JsonObject json;
        try {
          json = JsonObject.parse(receiveBuffer.get(), bufferedReceiver.getCharset());
        } catch (PbParsingException e) {
          isTrs.appendExceptionNotable(getClass(), "execute", "Getting general config failed: JSON parsing error.", e);
          intError = true;
          fixStateMachine.assignState(new InactiveState());
          return;
        }

        intGeneralConfig = PbOptional.of(MsTeamsSbaGeneralConfig.fromJson(json));
        // The up-to-date flag compares the SBA value with the wanted RPC value. ActiveState decides
        // from the value itself whether a PUT is needed.
        externalizeStatus(extStatus.newBuilder()
          .setGeneralConfig(intGeneralConfig)
          .setGeneralConfigUpToDate(intGeneralConfig.get().equals(extRpcOptions.getGeneralConfig()))
          .build());

        isTrs.appendBuffer(getClass(), "execute", "Getting general config successful.", json.toString(),
            false);
        fixStateMachine.assignState(new ActiveState());
      }

      @Override
      public void leave() {
        // Cleans up the same way as the secure GET; a receiver exists only if the request phase
        // finished.
        request.removeEndSignalable(isTask.asSignalable());

        if (bufferedReceiver != null) {
          bufferedReceiver.removeEndSignalable(isTask.asSignalable());
        }

        References.cleanup(request);
        References.cleanupNullable(bufferedReceiver);
      }
    }

    /**
     * Entered after the general GET and after every PUT, whether it succeeded or not. Enter turns
     * pending error flags into timers. Execute runs an ordered list of checks, and the first one
     * that applies ends the run or changes state.
     */
    private class ActiveState extends StateMachine.State {

      @Override
      public void enter() {
        externalizeStatus(extStatus.newBuilder()
          .setState(MsTeamsSbaSecureAndGeneralConfigServiceState.ACTIVE)
          .build());

        // The flags come from the PUT that just ended. A general failure or an ordinary secure
        // failure sets intError, and an authorization rejection sets intAuthorizationError.
        if (intError) {
          intError = false;
          fixRetryTimer.schedule(ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }

        if (intAuthorizationError) {
          intAuthorizationError = false;
          fixAuthorizationRetryTimer.schedule(AUTHORIZATION_ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
      }

      @Override
      public void execute() {
        // Present on every path here: Active is entered only after the general GET stored a value
        // or from a PUT state left Active with one, and only Inactive clears it.
        PbAsserts.assertPresent(intGeneralConfig, "intGeneralConfig");

        if (extHalt) {
          fixStateMachine.assignState(new EndState());
          return;
        }

        // Startup counts as complete as soon as Active runs, before any PUT has been attempted.
        if (!fixStartupCompletedSignal.isAsserted()) {
          fixStartupCompletedSignal.setAsserted();
        }

        fixDiagnosticsService.addSbaAvailableUpdatedSignalable(isTask.asSignalable());
        // A lost SBA drops back to Inactive, which clears both stored configs so they are read
        // again once the SBA returns.
        if (!fixDiagnosticsService.isSbaAvailable()) {
          fixStateMachine.assignState(new InactiveState());
          return;
        }

        fixDiagnosticsService.addReadOnlyUpdatedSignalable(isTask.asSignalable());

        boolean newReadOnly = fixDiagnosticsService.isReadOnly();
        if (newReadOnly != intReadOnly) {
          intReadOnly = newReadOnly;

          isTrs.setProperty("readOnly", intReadOnly);

          // Leaving read-only mode cancels the retry timer, so a PUT can go out in this same run.
          if (!intReadOnly) {
            fixRetryTimer.unschedule();
          }
        }

        fixBasicConfigService.addHttpsClientDomainUpdatedSignalable(isTask.asSignalable());

        PbOptional<HttpClientDomain> newHttpsClientDomain = fixBasicConfigService.getHttpsClientDomain();
        try {
          // Any domain change leaves Active, including the domain becoming empty. Inactive then
          // adopts the new domain and waits out the settling time before reading again.
          if (!newHttpsClientDomain.equals(intHttpClientDomain)) {
            fixStateMachine.assignState(new InactiveState());
            return;
          }
        } finally {
          References.cleanup(newHttpsClientDomain);
        }

        // A pending wanted value is copied in here. A different wanted secure config lifts the
        // authorization block, and any wanted change cancels the retry timer so the new values are
        // tried at once.
        if (!extRpcOptions.equals(intRpcOptions)) {
          if (!extRpcOptions.getSecureConfig().equals(intRpcOptions.getSecureConfig())) {
            fixAuthorizationRetryTimer.unschedule();
          }

          intRpcOptions = extRpcOptions;
          isTrs.setProperty("rpcOptions", intRpcOptions.store(false));
          fixRetryTimer.unschedule();
        }

        // The remaining checks run in this order: read-only, retry pending, a general config that
        // differs leading to a general PUT, a general config equal to the default, the
        // authorization block, the settling time, and a secure config that matches. If none of
        // these ends the run, the secure PUT starts. Example: wanted general G differs from the
        // stored one, so G is written first, and after its success the secure PUT waits three more
        // seconds.
        if (intReadOnly) {
          return;
        }

        if (fixRetryTimer.isScheduled()) {
          return;
        }

        if (!intRpcOptions.getGeneralConfig().equals(intGeneralConfig.get())) {
          fixStateMachine.assignState(new SettingGeneralConfigState(intRpcOptions.getGeneralConfig()));
          return;
        }

        // Reaching this check means the wanted general config equals the stored one. So while the
        // wanted general config is the default instance, no secure PUT is ever started.
        if (intGeneralConfig.get().equals(MsTeamsSbaGeneralConfig.getDefaultInstance())) {
          return;
        }

        if (fixAuthorizationRetryTimer.isScheduled()) {
          return;
        }

        if (fixGeneralConfigChangeTimer.isScheduled()) {
          return;
        }

        // A secure config that has not been read or written since Inactive cleared it counts as
        // different, so it is written.
        if (intSecureConfig.isPresent() && intRpcOptions.getSecureConfig().equals(intSecureConfig.get())) {
          return;
        }

        fixStateMachine.assignState(new SettingSecureConfigState(intRpcOptions.getSecureConfig()));
      }

      @Override
      public void leave() {
        // Removes the three registrations made in execute, so these services stop scheduling the
        // task once Active is left.
        fixDiagnosticsService.removeSbaAvailableUpdatedSignalable(isTask.asSignalable());
        fixDiagnosticsService.removeReadOnlyUpdatedSignalable(isTask.asSignalable());
        fixBasicConfigService.removeHttpsClientDomainUpdatedSignalable(isTask.asSignalable());
      }
    }

    /**
     * Writes one general config value, captured at construction, with a PUT. Every outcome returns
     * to Active and is recorded as the last general request info. Only a 200 or 202 replaces the
     * stored config.
     */
    private class SettingGeneralConfigState extends StateMachine.State {

      private final MsTeamsSbaGeneralConfig newConfig;

      private DateTime executionTime;

      private HttpClientPutRequest request;

      private HttpClientBufferedReceiver bufferedReceiver;

      private SettingGeneralConfigState(MsTeamsSbaGeneralConfig newConfig) {
        PbArguments.checkNotNull(newConfig, "newConfig");

        this.newConfig = newConfig;
      }

      @Override
      public void enter() {
        PbAsserts.assertPresent(intHttpClientDomain, "intHttpClientDomain");

        externalizeStatus(extStatus.newBuilder()
          .setGeneralConfigUpToDate(false)
          .setState(MsTeamsSbaSecureAndGeneralConfigServiceState.SETTING_GENERAL_CONFIG)
          .build());

        HttpClientRequestOptions requestOptions = HttpClientRequestOptions.Builder
            .newInstance(GENERAL_URL)
            .setHeaders(HttpHeader.ContentType.APPLICATION_JSON_CHARSET_UTF8)
            .build();

        JsonObject newConfigJson = newConfig.toJson();
        PbBuffer newConfigBuffer = newConfigJson.toBuffer(StandardCharsets.UTF_8);

        isTrs.appendBuffer(getClass(), "enter", "Setting general config...", requestOptions.store(false),
            false);
        isTrs.appendFmtBuffer(getClass(), "enter", "General config: %d Bytes", newConfigJson, false,
            newConfigBuffer.size());

        // The same timestamp goes into every request info this state records, whether the request
        // succeeded or failed.
        executionTime = DateTime.newInstanceNow();

        request = HttpClientPutRequest.newInstance(intHttpClientDomain.get(), requestOptions,
            isTrs.parentAnchorFactory());
        // The whole body is sent and the sending side is closed in enter, so execute only waits
        // for the response.
        request.send(newConfigBuffer);
        request.setSendCompleted();
        request.addEndSignalable(isTask.asSignalable());
      }

      @Override
      public void execute() {
        if (bufferedReceiver == null) {

          if (!request.isEnd()) {
            return;
          }

          HttpClientResponse response;
          try {
            response = request.getResponse();
          } catch (PbException e) {
            isTrs.appendNotable(getClass(), "execute", "Setting general config failed: Request error.");
            // A request error has no status line, so the info holds only the time and a fixed
            // message.
            externalizeStatus(extStatus.newBuilder()
              .setLastGeneralConfigRequestInfo(
                  MsTeamsSbaHttpRequestInfo
                      .newInstance(executionTime, PbOptional.empty(), PbOptional.of("HTTP request error.")))
              .build());

            intError = true;
            fixStateMachine.assignState(new ActiveState());
            return;
          }

          try {
            bufferedReceiver = HttpClientBufferedReceiver
                .newInstance(response, MAX_BUFFER_SIZE, isTrs.parentAnchorFactory());
            bufferedReceiver.addEndSignalable(isTask.asSignalable());
          } finally {
            References.cleanup(response);
          }
        }

        if (!bufferedReceiver.isEnd()) {
          return;
        }

        PbOptional<PbBuffer> receiveBuffer = bufferedReceiver.getReceiveBuffer();
        if (!receiveBuffer.isPresent()) {
          isTrs.appendNotable(getClass(), "process", "Setting general config failed: Response error.");
          externalizeStatus(extStatus.newBuilder()
            .setLastGeneralConfigRequestInfo(
                MsTeamsSbaHttpRequestInfo
                    .newInstance(executionTime, PbOptional.of(bufferedReceiver.getStatusLine()),
                        PbOptional.of("HTTP response error.")))
            .build());

          intError = true;
          fixStateMachine.assignState(new ActiveState());
          return;
        }

        HttpStatusLine statusLine = bufferedReceiver.getStatusLine();
        // A PUT accepts 200 or 202. Example: a 400 records its status line with the response body,
        // decoded in the receiver's charset, as the error text, then returns to Active with
        // intError set.
        if (statusLine.getStatusCode() != 200 && statusLine.getStatusCode() != 202) {
          isTrs.appendFmtNotable(getClass(), "execute",
              "Setting general config failed: Unexpected status code. Status code: %d, Reason: %s",
              statusLine.getStatusCode(), statusLine.getReasonPhrase());

          externalizeStatus(extStatus.newBuilder()
            .setLastGeneralConfigRequestInfo(
                MsTeamsSbaHttpRequestInfo
                    .newInstance(executionTime, PbOptional.of(statusLine),
                        PbOptional.of(receiveBuffer.get().readString(bufferedReceiver.getCharset()))))
            .build());

          intError = true;
          fixStateMachine.assignState(new ActiveState());
          return;
        }

        isTrs.append(getClass(), "execute", "Setting general config successful.");
        // The stored value becomes what was sent, without reading it back. The flag compares it
        // with the wanted value now, which may have changed while the request was running.
        intGeneralConfig = PbOptional.of(newConfig);
        externalizeStatus(extStatus.newBuilder()
          .setGeneralConfig(intGeneralConfig)
          .setGeneralConfigUpToDate(intGeneralConfig.get().equals(extRpcOptions.getGeneralConfig()))
          .setLastGeneralConfigRequestInfo(
              MsTeamsSbaHttpRequestInfo
                  .newInstance(executionTime, PbOptional.of(statusLine), PbOptional.empty()))
          .build());

        // Starts the three-second gap that Active waits out before any secure PUT.
        fixGeneralConfigChangeTimer.schedule(GENERAL_CONFIG_CHANGE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        fixStateMachine.assignState(new ActiveState());
      }

      @Override
      public void leave() {
        request.removeEndSignalable(isTask.asSignalable());

        if (bufferedReceiver != null) {
          bufferedReceiver.removeEndSignalable(isTask.asSignalable());
        }

        References.cleanup(request);
        References.cleanupNullable(bufferedReceiver);
      }
    }

    /**
     * Follows the same PUT flow for the secure config. It differs in two ways: error responses are
     * inspected to tell an authorization rejection from other failures, and no settling timer
     * follows success.
     */
    private class SettingSecureConfigState extends StateMachine.State {

      private final MsTeamsSbaSecureConfig newConfig;

      private DateTime executionTime;

      private HttpClientPutRequest request;

      private HttpClientBufferedReceiver bufferedReceiver;

      private SettingSecureConfigState(MsTeamsSbaSecureConfig newConfig) {
        PbArguments.checkNotNull(newConfig, "newConfig");

        this.newConfig = newConfig;
      }

      @Override
      public void enter() {
        PbAsserts.assertPresent(intHttpClientDomain, "intHttpClientDomain");

        externalizeStatus(extStatus.newBuilder()
          .setSecureConfigUpToDate(false)
          .setState(MsTeamsSbaSecureAndGeneralConfigServiceState.SETTING_SECURE_CONFIG)
          .build());

        HttpClientRequestOptions requestOptions = HttpClientRequestOptions.Builder
            .newInstance(SECURE_URL)
            .setHeaders(HttpHeader.ContentType.APPLICATION_JSON_CHARSET_UTF8)
            .build();

        JsonObject newConfigJson = newConfig.toJson();
        PbBuffer newConfigBuffer = newConfigJson.toBuffer(StandardCharsets.UTF_8);

        isTrs.appendBuffer(getClass(), "enter", "Setting secure config...", requestOptions.store(false),
            false);
        isTrs.appendFmtBuffer(getClass(), "enter", "Secure config: %d Bytes", newConfigJson, false,
            newConfigBuffer.size());

        executionTime = DateTime.newInstanceNow();

        request = HttpClientPutRequest.newInstance(intHttpClientDomain.get(), requestOptions,
            isTrs.parentAnchorFactory());
        request.send(newConfigBuffer);
        request.setSendCompleted();
        request.addEndSignalable(isTask.asSignalable());
      }

      @Override
      public void execute() {
        if (bufferedReceiver == null) {

          if (!request.isEnd()) {
            return;
          }

          HttpClientResponse response;
          try {
            response = request.getResponse();
          } catch (PbException e) {
            isTrs.appendNotable(getClass(), "execute", "Setting secure config failed: Request error.");
            externalizeStatus(extStatus.newBuilder()
              .setLastSecureConfigRequestInfo(
                  MsTeamsSbaHttpRequestInfo
                      .newInstance(executionTime, PbOptional.empty(), PbOptional.of("HTTP request error.")))
              .build());

            intError = true;
            fixStateMachine.assignState(new ActiveState());
            return;
          }

          try {
            bufferedReceiver = HttpClientBufferedReceiver
                .newInstance(response, MAX_BUFFER_SIZE, isTrs.parentAnchorFactory());
            bufferedReceiver.addEndSignalable(isTask.asSignalable());
          } finally {
            References.cleanup(response);
          }
        }

        if (!bufferedReceiver.isEnd()) {
          return;
        }

        PbOptional<PbBuffer> receiveBuffer = bufferedReceiver.getReceiveBuffer();
        if (!receiveBuffer.isPresent()) {
          isTrs.appendNotable(getClass(), "process", "Setting secure config failed: Response error.");
          externalizeStatus(extStatus.newBuilder()
            .setLastSecureConfigRequestInfo(
                MsTeamsSbaHttpRequestInfo
                    .newInstance(executionTime, PbOptional.of(bufferedReceiver.getStatusLine()),
                        PbOptional.of("HTTP response error.")))
            .build());

          intError = true;
          fixStateMachine.assignState(new ActiveState());
          return;
        }

        HttpStatusLine statusLine = bufferedReceiver.getStatusLine();
        if (statusLine.getStatusCode() != 200 && statusLine.getStatusCode() != 202) {
          // The body is read as text once and reused both for the message lookup and for the
          // recorded request info. errorMsg stays empty when the body gives no JSON object or it
          // has no message.
          String errorBody = receiveBuffer.get().readString(bufferedReceiver.getCharset());
          PbOptional<JsonObject> errorBodyJson = JsonObject.fromString(errorBody);

          String errorMsg = "";
          if (errorBodyJson.isPresent()) {
            errorMsg = errorBodyJson.get().getString("message").orElse("");
          }

          // Example: a 400 whose message starts with "App authorization" sets only
          // intAuthorizationError, so Active blocks secure PUTs for sixty seconds. A 400 with
          // another message, or a 401 with that message, is an ordinary failure with the
          // thirty-second retry.
          if (statusLine.getStatusCode() == 400 && errorMsg.startsWith("App authorization")) {
            isTrs.appendFmtNotable(getClass(), "execute", "Setting secure config failed: Authorization error.",
                statusLine.getStatusCode(), statusLine.getReasonPhrase());
            externalizeStatus(extStatus.newBuilder()
              .setLastSecureConfigRequestInfo(
                  MsTeamsSbaHttpRequestInfo
                      .newInstance(executionTime, PbOptional.of(statusLine), PbOptional.of(errorBody)))
              .build());

            intAuthorizationError = true;
            fixStateMachine.assignState(new ActiveState());
            return;
          }

          isTrs.appendFmtNotable(getClass(), "execute",
              "Setting secure config failed: Unexpected status code. Status code: %d, Reason: %s",
              statusLine.getStatusCode(), statusLine.getReasonPhrase());

          externalizeStatus(extStatus.newBuilder()
            .setLastSecureConfigRequestInfo(
                MsTeamsSbaHttpRequestInfo
                    .newInstance(executionTime, PbOptional.of(statusLine), PbOptional.of(errorBody)))
            .build());

          intError = true;
          fixStateMachine.assignState(new ActiveState());
          return;
        }

        isTrs.append(getClass(), "execute", "Setting secure config successful.");
        // The stored secure config now equals what was sent. Unless the wanted value changed
        // meanwhile, the next Active run stops at the secure equality check.
        intSecureConfig = PbOptional.of(newConfig);
        externalizeStatus(extStatus.newBuilder()
          .setSecureConfig(intSecureConfig)
          .setSecureConfigUpToDate(intSecureConfig.get().equals(extRpcOptions.getSecureConfig()))
          .setLastSecureConfigRequestInfo(
              MsTeamsSbaHttpRequestInfo
                  .newInstance(executionTime, PbOptional.of(statusLine), PbOptional.empty()))
          .build());

        fixStateMachine.assignState(new ActiveState());
      }

      @Override
      public void leave() {
        request.removeEndSignalable(isTask.asSignalable());

        if (bufferedReceiver != null) {
          bufferedReceiver.removeEndSignalable(isTask.asSignalable());
        }

        References.cleanup(request);
        References.cleanupNullable(bufferedReceiver);
      }
    }

    /**
     * Reached from the waiting, Inactive and Active states once a halt is requested. Its run
     * cancels the retry, settling and authorization timers and then halts the task.
     */
    private class EndState extends StateMachine.State {

      @Override
      public void execute() {
        fixRetryTimer.unschedule();
        fixGeneralConfigChangeTimer.unschedule();
        fixAuthorizationRetryTimer.unschedule();
        haltTask();
      }
    }
  }

}
