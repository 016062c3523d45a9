/*
 * Keeps community-licence updaters in step with the licences the system reports, and publishes a
 * combined licence status. The public class checks that it has not been released and then hands
 * every call to Imp. Imp does its work in a Task that drives a state machine. Each pass of
 * RunningState reads the licence-module status and the aggregated licence table, settles finished
 * futures, starts removal of outdated licences, and adds or drops one updater per licence name. It
 * then publishes the status. After halt, HaltState waits until pending removals and batch updates
 * have ended, and EndState stops the task.
 */
package de.galberex.anfe.community_license_updater;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.anynode_session.AnynodeLicModuleStatusService;
import de.galberex.anfe.anynode_session.AnynodeLicensesProvider;
import de.galberex.anfe.community.CommunityRequestService;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatus;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusAggregationService;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTable;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTableSystemData;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.lod.LodKey;
import de.galberex.lod.LodLicSvr;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo.lic.licence.LicSequence;
import de.galberex.xzwo.lic.system.LicSystemLicencingInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Public entry point. It holds a single Imp and forwards each call under its own monitor after
 * checkReleased, so calls fail once this object has been released.
 */
public final class CommunityLicenseUpdateService
extends BaseReferenceCountedObject
{
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CommunityLicenseUpdateService.class);

  private final Imp imp;

  /**
   * Convenience overload without an anchor factory. The trace stream can still be anchored later
   * through completeAnchor.
   */
  public static CommunityLicenseUpdateService
  newInstance(
    CommunityRequestService communityRequestService,
    AnynodeLicensesProvider anynodeLicensesProvider,
    AnynodeConfigService anynodeConfigService,
    AnynodeLicModuleStatusService anynodeLicModuleStatusService,
    LicenseAndStatusAggregationService licenseAndStatusAggregationService,
    MonitorBackend anynodemonBackend)
  {
    return newInstance(
      communityRequestService,
      anynodeLicensesProvider,
      anynodeConfigService,
      anynodeLicModuleStatusService,
      licenseAndStatusAggregationService,
      anynodemonBackend,
      PbOptional.empty());
  }

  public static CommunityLicenseUpdateService
  newInstance(
    CommunityRequestService communityRequestService,
    AnynodeLicensesProvider anynodeLicensesProvider,
    AnynodeConfigService anynodeConfigService,
    AnynodeLicModuleStatusService anynodeLicModuleStatusService,
    LicenseAndStatusAggregationService licenseAndStatusAggregationService,
    MonitorBackend anynodemonBackend,
    TraceAnchorFactory anchorFactory)
  {
    return newInstance(
      communityRequestService,
      anynodeLicensesProvider,
      anynodeConfigService,
      anynodeLicModuleStatusService,
      licenseAndStatusAggregationService,
      anynodemonBackend,
      PbOptional.of(anchorFactory));
  }

  public static CommunityLicenseUpdateService
  newInstance(
    CommunityRequestService communityRequestService,
    AnynodeLicensesProvider anynodeLicensesProvider,
    AnynodeConfigService anynodeConfigService,
    AnynodeLicModuleStatusService anynodeLicModuleStatusService,
    LicenseAndStatusAggregationService licenseAndStatusAggregationService,
    MonitorBackend anynodemonBackend,
    PbOptional<TraceAnchorFactory> anchorFactory)
  {
    return new CommunityLicenseUpdateService(
      communityRequestService, anynodeLicensesProvider, anynodeConfigService, anynodeLicModuleStatusService,
      licenseAndStatusAggregationService, anynodemonBackend, anchorFactory);
  }

  /**
   * Building the Imp also starts its task, so the first pass is already scheduled when the
   * constructor returns.
   */
  private
  CommunityLicenseUpdateService(
    CommunityRequestService communityRequestService,
    AnynodeLicensesProvider anynodeLicensesProvider,
    AnynodeConfigService anynodeConfigService,
    AnynodeLicModuleStatusService anynodeLicModuleStatusService,
    LicenseAndStatusAggregationService licenseAndStatusAggregationService,
    MonitorBackend anynodemonBackend,
    PbOptional<TraceAnchorFactory> anchorFactory)
  {
    super(SORT);

    this.imp =
      Imp.newInstance(
        communityRequestService, anynodeLicensesProvider, anynodeConfigService, anynodeLicModuleStatusService,
        licenseAndStatusAggregationService, anynodemonBackend, anchorFactory);
  }

  public void
  completeAnchor(TraceAnchorFactory anchorFactory)
  {
    synchronized (this.isMonitor) {
      checkReleased();

      this.imp.completeAnchor(anchorFactory);
    }
  }

  public CommunityLicenseUpdateOptions
  getOptions()
  {
    synchronized (this.isMonitor) {
      checkReleased();

      return this.imp.getOptions();
    }
  }

  /**
   * Returns false and changes nothing when the options equal the current ones. Otherwise the new
   * options take effect on the next task pass, not before this call returns.
   */
  public boolean
  setOptions(CommunityLicenseUpdateOptions options)
  {
    synchronized (this.isMonitor) {
      checkReleased();

      return this.imp.setOptions(options);
    }
  }

  public PbFutureResult<LicLicenceOptions, CommunityLicenseUpdaterException>
  updateNow(CsObjectRecordName licLicenceName)
  {
    synchronized (this.isMonitor) {
      checkReleased();

      return this.imp.updateNow(licLicenceName);
    }
  }

  /**
   * Updates every licence that has a SUS-until date. A second call while a batch is still running
   * gets the same future back.
   */
  public PbFutureResult<PbOptional<Void>, CommunityLicenseUpdaterException>
  updateAllSusLicensesNow()
  {
    synchronized (this.isMonitor) {
      checkReleased();

      return this.imp.updateAllSusLicensesNow();
    }
  }

  /**
   * Empty until the task has seen aggregated licence data, and empty again if that data
   * disappears.
   */
  public PbOptional<LicenseOverallStatusSystemData>
  getStatus()
  {
    synchronized (this.isMonitor) {
      checkReleased();

      return this.imp.getStatus();
    }
  }

  /**
   * The signalable is asserted at most once per status change. To hear about later changes, add it
   * again after each notification.
   */
  public void
  addStatusUpdatedSignalable(Signalable signalable)
  {
    synchronized (this.isMonitor) {
      checkReleased();

      this.imp.addStatusUpdatedSignalable(signalable);
    }
  }

  public void
  removeStatusUpdatedSignalable(Signalable signalable)
  {
    synchronized (this.isMonitor) {
      checkReleased();

      this.imp.removeStatusUpdatedSignalable(signalable);
    }
  }

  /**
   * Halts Imp before dropping the reference. Imp then finishes its pending removals and batch
   * updates in HaltState on its own task.
   */
  @Override
  protected void
  onRelease()
  {
    this.imp.halt();

    References.cleanup(this.imp);
  }

  /**
   * Worker that holds all state. The public methods only record requests (options, halt, batch
   * update) and schedule the task. The derived state (updaters, removal futures, published status)
   * is changed only inside the state machine, which runs under the same monitor.
   */
  static final class Imp
  extends BaseReferenceCountedObject
  {
    public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    public static Imp
    newInstance(
      CommunityRequestService communityRequestService,
      AnynodeLicensesProvider anynodeLicensesProvider,
      AnynodeConfigService anynodeConfigService,
      AnynodeLicModuleStatusService anynodeLicModuleStatusService,
      LicenseAndStatusAggregationService licenseAndStatusAggregationService,
      MonitorBackend anynodemonBackend,
      PbOptional<TraceAnchorFactory> anchorFactory)
    {
      // start() must run after construction so that the task closure and the initial RunningState
      // are in place before the first scheduled pass.
      Imp instance =
        new Imp(
          communityRequestService, anynodeLicensesProvider, anynodeConfigService, anynodeLicModuleStatusService,
          licenseAndStatusAggregationService, anynodemonBackend, anchorFactory);

      instance.start();

      return instance;
    }

    private final TraceStream isTrs = Trace.newStream(CommunityLicenseUpdateService.class);
    /**
     * Each pass of this task calls fixStateMachine.proceed. Every future and service the Imp
     * watches is given this task's signalable, so any change schedules another pass.
     */
    private final Task isTask = Task.newInstance(new TaskFunc());
    private final CommunityRequestService fixCommunityRequestService;
    private final AnynodeLicensesProvider fixAnynodeLicensesProvider;
    private final AnynodeConfigService fixAnynodeConfigService;
    private final AnynodeLicModuleStatusService fixAnynodeLicModuleStatusService;
    private final LicenseAndStatusAggregationService fixLicenseAndStatusAggregationService;
    private final MonitorBackend fixAnynodemonBackend;
    private final StateMachine fixStateMachine = StateMachine.newInstance();
    /**
     * Options currently applied by the task. They are replaced by extOptions only inside
     * RunningState, which compares them to decide whether updaters must be rebuilt.
     */
    private CommunityLicenseUpdateOptions intOptions = CommunityLicenseUpdateOptions.getDefaultInstance();
    /**
     * Pending licence removals keyed by licence name. While a name is in this map, no updater is
     * created for it and no second removal is started.
     */
    private final HashMap<CsObjectRecordName, PbFutureResult<PbOptional<String>, PbException>> intRemoveLicenseResults =
      new HashMap<CsObjectRecordName, PbFutureResult<PbOptional<String>, PbException>>();
    /**
     * One updater per licence name, rebuilt from the aggregated licence table on each pass.
     */
    private final ReferenceCountedObjectMap.Builder<CsObjectRecordName, CommunityLicenseUpdater> intUpdaters =
      ReferenceCountedObjectMap.Builder.<CsObjectRecordName, CommunityLicenseUpdater>newInstance();
    /**
     * Futures of the current batch update that have not yet been settled. The map is non-empty
     * only while extUpdateAllNowResult is set.
     */
    private final HashMap<CsObjectRecordName, PbFutureResult<LicLicenceOptions, CommunityLicenseUpdaterException>> intUpdateAllSusLicensesNowResults =
      new HashMap<CsObjectRecordName, PbFutureResult<LicLicenceOptions, CommunityLicenseUpdaterException>>();
    private PbOptional<LicModuleStatus> intLicModuleStatus = PbOptional.empty();
    private PbOptional<LicenseAndStatusTableSystemData> intLicenseAndStatusSystemData = PbOptional.empty();
    /**
     * Set once by halt. RunningState then moves the machine to HaltState.
     */
    private boolean extHalt;
    /**
     * Options as last requested through setOptions. They are read by getOptions straight away,
     * before the task applies them.
     */
    private CommunityLicenseUpdateOptions extOptions = CommunityLicenseUpdateOptions.getDefaultInstance();
    /**
     * Future handed to callers of the batch update. It is non-null only while a batch is in
     * progress, and it is set back to null once the batch has completed or failed.
     */
    private SimpleFutureResult<PbOptional<Void>, CommunityLicenseUpdaterException> extUpdateAllNowResult;
    private PbOptional<LicenseOverallStatusSystemData> extStatus = PbOptional.empty();
    /**
     * Each status change asserts the current signal and then swaps in a fresh one, so every
     * registered signalable fires at most once per change.
     */
    private Signal extStatusUpdatedSignal = Signal.newInstance();

    private
    Imp(
      CommunityRequestService communityRequestService,
      AnynodeLicensesProvider anynodeLicensesProvider,
      AnynodeConfigService anynodeConfigService,
      AnynodeLicModuleStatusService anynodeLicModuleStatusService,
      LicenseAndStatusAggregationService licenseAndStatusAggregationService,
      MonitorBackend anynodemonBackend,
      PbOptional<TraceAnchorFactory> anchorFactory)
    {
      super(SORT);

      PbArguments.checkNotNull(communityRequestService, "communityRequestService");
      PbArguments.checkNotNull(anynodeLicensesProvider, "anynodeLicensesProvider");
      PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
      PbArguments.checkNotNull(anynodeLicModuleStatusService, "anynodeLicModuleStatusService");
      PbArguments.checkNotNull(licenseAndStatusAggregationService, "licenseAndStatusAggregationService");
      PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      // With an anchor factory given, the trace is anchored now. Without one, completeAnchor must
      // do it later.
      if (anchorFactory.isPresent())
        anchorFactory.get().createAndComplete(this.isTrs);

      // Retained here and released in onRelease, so the services stay usable for as long as this
      // Imp lives.
      this.fixCommunityRequestService = References.retain(communityRequestService);
      this.fixAnynodeLicensesProvider = References.retain(anynodeLicensesProvider);
      this.fixAnynodeConfigService = References.retain(anynodeConfigService);
      this.fixAnynodeLicModuleStatusService = References.retain(anynodeLicModuleStatusService);
      this.fixLicenseAndStatusAggregationService = References.retain(licenseAndStatusAggregationService);
      this.fixAnynodemonBackend = References.retain(anynodemonBackend);
    }

    public void
    completeAnchor(TraceAnchorFactory anchorFactory)
    {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (this.isMonitor) {
        checkReleased();

        anchorFactory.createAndComplete(this.isTrs);
      }
    }

    public CommunityLicenseUpdateOptions
    getOptions()
    {
      synchronized (this.isMonitor) {
        checkReleased();

        return this.extOptions;
      }
    }

    public boolean
    setOptions(CommunityLicenseUpdateOptions options)
    {
      PbArguments.checkNotNull(options, "options");

      synchronized (this.isMonitor) {
        checkReleased();

        // Uses equals, so an equal but distinct options object is ignored. RunningState, by
        // contrast, detects a change by reference.
        if (this.extOptions.equals(options))
          return false;

        this.extOptions = options;
        this.isTask.schedule();

        return true;
      }
    }

    public PbFutureResult<LicLicenceOptions, CommunityLicenseUpdaterException>
    updateNow(CsObjectRecordName licLicenceName)
    {
      PbArguments.checkNotNull(licLicenceName, "licLicenceName");

      synchronized (this.isMonitor) {
        checkReleased();

        // The looked-up optional is passed to References.cleanup in finally, on both the
        // unknown-licence path and the delegating path.
        PbOptional<CommunityLicenseUpdater> updater = this.intUpdaters.get(licLicenceName);
        try {
          if (!updater.isPresent())
            return
              ConstFutureResult.<LicLicenceOptions, CommunityLicenseUpdaterException>newInstance(
                CommunityLicenseUpdaterException.newInstance("Unknown License. Name: " + licLicenceName));

          return updater.get().updateNow();
        }
        finally {
          References.cleanup(updater);
        }
      }
    }

    public PbFutureResult<PbOptional<Void>, CommunityLicenseUpdaterException>
    updateAllSusLicensesNow()
    {
      final String trsMethod = "updateAllSusLicensesNow";

      synchronized (this.isMonitor) {
        checkReleased();

        // Joins a batch that is still running instead of starting a second one.
        if (this.extUpdateAllNowResult != null)
          return this.extUpdateAllNowResult;

        PbAsserts.assertTrue(this.intUpdateAllSusLicensesNowResults.isEmpty(), "intUpdateAllSusLicensesNowResults.isEmpty()");

        // Without aggregated data there is no evidence about which updaters are current, so the
        // call fails at once with an exception result.
        if (!this.intLicenseAndStatusSystemData.isPresent())
          return
            ConstFutureResult.<PbOptional<Void>, CommunityLicenseUpdaterException>newInstance(
              CommunityLicenseUpdaterException.newInstance("No license and status data available."));

        // Only licences with a SUS-until date are included. Each result wakes the task when it
        // ends, and processUpdateNowRequests then settles it.
        for (ReferenceCountedObjectMap.Entry<CsObjectRecordName, CommunityLicenseUpdater> entry : this.intUpdaters.entrySet()) {
          if (!entry.value().getLicense().getSusUntil().isPresent())
            continue;

          PbFutureResult<LicLicenceOptions, CommunityLicenseUpdaterException> result =
            entry.value().updateNow();

          result.addEndSignalable(this.isTask.asSignalable());

          this.intUpdateAllSusLicensesNowResults.put(entry.getKey(), result);
        }

        this.isTrs.appendFmt(this.getClass(), trsMethod, "SUS licenses to be updated: %d", this.intUpdateAllSusLicensesNowResults.size());

        // When no licence has a SUS date, the caller gets an already-completed empty success, and
        // no batch state is kept.
        if (this.intUpdateAllSusLicensesNowResults.isEmpty())
          return ConstFutureResult.<PbOptional<Void>, CommunityLicenseUpdaterException>newInstance(PbOptional.<Void>empty());

        this.extUpdateAllNowResult =
          SimpleFutureResult.<PbOptional<Void>, CommunityLicenseUpdaterException>newInstance();

        return this.extUpdateAllNowResult;
      }
    }

    public PbOptional<LicenseOverallStatusSystemData>
    getStatus()
    {
      synchronized (this.isMonitor) {
        checkReleased();

        return this.extStatus;
      }
    }

    public void
    addStatusUpdatedSignalable(Signalable signalable)
    {
      synchronized (this.isMonitor) {
        checkReleased();

        this.extStatusUpdatedSignal.addSignalable(signalable);
      }
    }

    public void
    removeStatusUpdatedSignalable(Signalable signalable)
    {
      synchronized (this.isMonitor) {
        checkReleased();

        this.extStatusUpdatedSignal.removeSignalable(signalable);
      }
    }

    public void
    halt()
    {
      synchronized (this.isMonitor) {
        checkReleased();

        PbAsserts.assertFalse(this.extHalt, "extHalt");
        this.extHalt = true;

        this.isTrs.append(this.getClass(), "halt", "Initiate Halt...");

        this.isTask.schedule();
      }
    }

    @Override
    protected void
    onRelease()
    {
      synchronized (this.isMonitor) {
        this.isTrs.append(this.getClass(), "onRelease", "Release");

        References.cleanup(this.fixCommunityRequestService);
        References.cleanup(this.fixAnynodeLicensesProvider);
        References.cleanup(this.fixAnynodeConfigService);
        References.cleanup(this.fixAnynodeLicModuleStatusService);
        References.cleanup(this.fixLicenseAndStatusAggregationService);
        References.cleanup(this.fixAnynodemonBackend);

        References.cleanup(this.intUpdaters);

        References.cleanup(this.isTrs);
      }
    }

    private void
    start()
    {
      this.isTask.setClosure(this);

      this.fixStateMachine.start(new RunningState());

      this.isTask.schedule();
    }

    /**
     * Settles the running batch. Ended results are dropped one by one, and the whole batch
     * succeeds only once every result has ended. A CommunityLicenseUpdaterNoNewLicenseException
     * counts as success. Any other exception fails the batch at once and abandons the remaining
     * results. Example: three SUS licences, two ended with no-new-licence and one still pending,
     * leave one entry; the batch completes on the pass after the third one ends.
     */
    private void
    processUpdateNowRequests()
    {
      final String trsMethod = "processUpdateNowRequests";

      if (this.extUpdateAllNowResult == null) {
        PbAsserts.assertTrue(this.intUpdateAllSusLicensesNowResults.isEmpty(), "intUpdateNowResults.isEmpty()");
        return;
      }

      for (Iterator<PbFutureResult<LicLicenceOptions, CommunityLicenseUpdaterException>> it =
             this.intUpdateAllSusLicensesNowResults.values().iterator(); it.hasNext();)
      {
        PbFutureResult<LicLicenceOptions, CommunityLicenseUpdaterException> updateNowResult = it.next();

        if (!updateNowResult.isEnd())
          continue;

        try {
          // Called only to see whether the result ended with an exception. The licence options it
          // returns are not used here.
          updateNowResult.get();
        }
        catch (CommunityLicenseUpdaterException e) {
          if (!(e instanceof CommunityLicenseUpdaterNoNewLicenseException)) {
            this.extUpdateAllNowResult.setException(e);
            this.extUpdateAllNowResult = null;

            // Detaches the task from the abandoned results so that they no longer schedule passes.
            // Their updaters keep running on their own.
            for (PbFutureResult<LicLicenceOptions, CommunityLicenseUpdaterException> result : this.intUpdateAllSusLicensesNowResults.values())
              result.removeEndSignalable(this.isTask.asSignalable());

            this.intUpdateAllSusLicensesNowResults.clear();

            return;
          }
        }

        it.remove();
      }

      // The count logged here is the number of results still outstanding after this pass.
      this.isTrs.appendFmt(this.getClass(), trsMethod, "SUS licenses updated: %d", this.intUpdateAllSusLicensesNowResults.size());

      if (!this.intUpdateAllSusLicensesNowResults.isEmpty())
        return;

      this.extUpdateAllNowResult.set(PbOptional.<Void>empty());
      this.extUpdateAllNowResult = null;

      PbAsserts.assertTrue(this.intUpdateAllSusLicensesNowResults.isEmpty(), "intUpdateNowResults.isEmpty()");
    }

    /**
     * Drops every removal future that has ended, whether it failed or succeeded. A failed removal
     * is only traced as notable, so the licence can be chosen for removal again on a later pass if
     * it is still listed.
     */
    private void
    processRemoveLicenseRequests()
    {
      for (Iterator<Map.Entry<CsObjectRecordName, PbFutureResult<PbOptional<String>, PbException>>> it=
             this.intRemoveLicenseResults.entrySet().iterator(); it.hasNext();)
      {
        Map.Entry<CsObjectRecordName, PbFutureResult<PbOptional<String>, PbException>> entry = it.next();

        CsObjectRecordName name = entry.getKey();
        PbFutureResult<PbOptional<String>, PbException> removeLicenseResult = entry.getValue();

        if (!removeLicenseResult.isEnd())
          continue;

        PbOptional<String> identifier;
        try {
          identifier = removeLicenseResult.get();
        }
        catch (PbException e) {
          this.isTrs.setNotable();
          this.isTrs.appendFmt(this.getClass(), "removeInvalidatedLicenses", "Removing the license failed. Name: %s", e, false, name);
          it.remove();
          continue;
        }

        it.remove();

        this.isTrs.appendFmt(
          this.getClass(), "removeInvalidatedLicenses", "License removed. Name: %s, Identifier: %s",
          name, identifier.toString("-"));
      }
    }

    /**
     * Starts a removal for each listed licence that is outdated and not already being removed. A
     * licence is outdated in two cases. In the first, it has sequences but is not the newest
     * holder of any of them. In the second, another licence lists its identifier as invalidated
     * and both licences yield the same LodKey. Licences without a LodKey are never removed by the
     * second rule.
     */
    private void
    removeOutdatedLicenses()
    {
      if (!this.intLicenseAndStatusSystemData.isPresent())
        return;

      // Example: if A has sequence S at time 1 and B has S at time 2, the table holds only B, so A
      // has sequences, is missing from the table, and is removed.
      LicenseAndStatusTable latestSequenceLicenseInfos = findLatestSequenceLicenseInfos(this.intLicenseAndStatusSystemData.get().getData());

      for (LicenseAndStatus licenseAndStatus : this.intLicenseAndStatusSystemData.get().getData()) {
        CsObjectRecordName name = licenseAndStatus.getName();

        if (this.intRemoveLicenseResults.containsKey(name))
          continue;

        boolean remove = false;

        // Check sequences:
        if (!licenseAndStatus.getLicence().getSequences().isEmpty() &&
            !latestSequenceLicenseInfos.containsKey(name))
          remove = true;

        // Check invalidated:
        for (LicenseAndStatus otherLicenseInfo : this.intLicenseAndStatusSystemData.get().getData()) {
          if (licenseAndStatus == otherLicenseInfo)
            continue;

          if (!otherLicenseInfo.getLicence().getInvalidatedLicences().contains(licenseAndStatus.getLicence().getIdentifier()))
            continue;

          PbOptional<LodKey> lodKey = getLodKey(licenseAndStatus.getLicence());
          PbOptional<LodKey> otherLodKey = getLodKey(otherLicenseInfo.getLicence());
          if (lodKey.isPresent() && otherLodKey.isPresent() && lodKey.get().equals(otherLodKey.get())) {
            remove = true;
            break;
          }
        }

        if (remove) {
          this.isTrs.appendFmt(this.getClass(), "removeOutdatedLicenses", "Removing license... Name: %s, Identifier: %s",
            name, licenseAndStatus.getLicence().getIdentifier());

          PbFutureResult<PbOptional<String>, PbException> removeLicenseResult =
            this.fixAnynodeLicensesProvider.removeLicense(name);

          removeLicenseResult.addEndSignalable(this.isTask.asSignalable());
          this.intRemoveLicenseResults.put(name, removeLicenseResult);
        }
      }
    }

    /**
     * Creates an updater for each listed licence that has none and is not being removed. Every
     * updater created in the same pass uses the same request intervals, taken from intOptions or
     * from the defaults when unset.
     */
    private void
    addNewUpdaters()
    {
      if (!this.intLicenseAndStatusSystemData.isPresent())
        return;

      // All/New updaters get the same Min/MaxInterval:

      PbDuration requestMinInterval = this.intOptions.getRequestMinInterval().orDefault(CommunityLicenseUpdateOptions.getRequestMinIntervalDefault());
      PbDuration requestMaxInterval = this.intOptions.getRequestMaxInterval().orDefault(CommunityLicenseUpdateOptions.getRequestMaxIntervalDefault());

      for (LicenseAndStatus licenseAndStatus : this.intLicenseAndStatusSystemData.get().getData()) {
        CsObjectRecordName name = licenseAndStatus.getName();

        if (this.intRemoveLicenseResults.containsKey(name))
          continue;

        if (this.intUpdaters.containsKey(name))
          continue;

        this.isTrs.appendFmt(this.getClass(), "addNewUpdaters", "Adding new license updater. Name: %s, Identifier: %s",
          name, licenseAndStatus.getLicence().getIdentifier());

        CommunityLicenseUpdater newUpdater =
          CommunityLicenseUpdater.newInstance(
            this.fixAnynodeConfigService,
            this.fixAnynodeLicModuleStatusService,
            this.fixAnynodemonBackend,
            this.fixCommunityRequestService,
            licenseAndStatus.getLicence(),
            requestMinInterval, requestMaxInterval,
            this.isTrs.parentAnchorFactory());
        // newUpdater is passed to cleanup in finally on every path, including when registration or
        // put throws. From then on the map entry is what keeps the updater for later passes.
        try {
          newUpdater.addStatusUpdatedSignalable(this.isTask.asSignalable());

          this.intUpdaters.put(name, newUpdater);
        }
        finally {
          References.cleanup(newUpdater);
        }
      }
    }

    /**
     * Drops updaters whose licence is no longer listed or is now being removed. Because this runs
     * after removeOutdatedLicenses, a licence chosen for removal loses its updater in the same
     * pass. With no aggregated data, every updater is kept.
     */
    private void
    removeOutdatedUpdaters()
    {
      for (Iterator<ReferenceCountedObjectMap.Entry<CsObjectRecordName, CommunityLicenseUpdater>> updatersIt =
             this.intUpdaters.entrySet().iterator(); updatersIt.hasNext();)
      {
        ReferenceCountedObjectMap.Entry<CsObjectRecordName, CommunityLicenseUpdater> entry = updatersIt.next();
        CsObjectRecordName name = entry.getKey();
        CommunityLicenseUpdater updater = entry.value();

        if (!this.intLicenseAndStatusSystemData.isPresent())
          continue;

        // Keep:
        PbOptional<LicenseAndStatus> licenceInfo = this.intLicenseAndStatusSystemData.get().getData().get(name);
        if (licenceInfo.isPresent() && !this.intRemoveLicenseResults.containsKey(name))
          continue;

        // Else remove:

        this.isTrs.appendFmt(this.getClass(), "removeOutdatedUpdaters",
          "Removing the license updater because the license no longer exists. Name: %s, Identifier: %s",
          name, updater.getLicense().getIdentifier());

        // Unhooks the task before the entry is removed, so the discarded updater no longer
        // schedules passes.
        updater.removeStatusUpdatedSignalable(this.isTask.asSignalable());

        updatersIt.remove();
      }
    }

    /**
     * Publishes one entry per listed licence, each with its updater's status when an updater
     * exists. Licensing info falls back to the default instance when no module status is known. A
     * new value is stored and signalled only when it differs from the published one, or when data
     * disappears while a status is published.
     */
    private void
    externalizeStatus()
    {
      if (this.intLicenseAndStatusSystemData.isPresent()) {
        LicenseAndExtendedStatusTable.Builder licenseAndStatussBuilder = LicenseAndExtendedStatusTable.Builder.newInstance();
        for (LicenseAndStatus licenseAndStatus : this.intLicenseAndStatusSystemData.get().getData()) {
          CsObjectRecordName name = licenseAndStatus.getName();

          PbOptional<CommunityLicenseUpdaterStatus> updaterStatus = PbOptional.<CommunityLicenseUpdaterStatus>empty();
          PbOptional<CommunityLicenseUpdater> updater = this.intUpdaters.get(name);
          try {
            if (updater.isPresent()) {
              // Registered again on every pass. Changes to an updater's status then schedule
              // another pass, and the pass republishes the status.
              updater.get().addStatusUpdatedSignalable(this.isTask.asSignalable());
              updaterStatus = PbOptional.of(updater.get().getStatus());
            }
          }
          finally {
            References.cleanup(updater);
          }

          licenseAndStatussBuilder.add(
            LicenseAndExtendedStatus.newInstance(
              licenseAndStatus.getName(),
              licenseAndStatus.getLicence(),
              licenseAndStatus.getStatus(),
              updaterStatus));
        }

        LicenseOverallStatus newData =
          LicenseOverallStatus.Builder.newInstance()
          .setLicenses(licenseAndStatussBuilder.build())
          .setLicensingInfo(
            this.intLicModuleStatus.isPresent() ?
            this.intLicModuleStatus.get().getLicencingInfo() :
            LicSystemLicencingInfo.getDefaultInstance())
          .build();

        LicenseOverallStatusSystemData newStatus =
          LicenseOverallStatusSystemData.newInstance(
            this.intLicenseAndStatusSystemData.get().getSystemIdentifier(),
            newData);

        if (!this.extStatus.isPresent() || !newStatus.equals(this.extStatus.get())) {
          this.extStatus = PbOptional.of(newStatus);

          this.extStatusUpdatedSignal.setAsserted();
          this.extStatusUpdatedSignal = Signal.newInstance();
        }
      }
      else
      if (this.extStatus.isPresent()) {
        this.extStatus = PbOptional.<LicenseOverallStatusSystemData>empty();

        this.extStatusUpdatedSignal.setAsserted();
        this.extStatusUpdatedSignal = Signal.newInstance();
      }
    }

    /**
     * Returns, for each sequence identifier, the licence carrying the latest time for it. On equal
     * times the licence seen first wins, because the comparison skips when the stored time is
     * greater or equal. A licence stays in the result if it is newest for at least one of its
     * sequences. For example, A with S1 at 5 and S2 at 1, and B with S2 at 3, gives S1 to A and S2
     * to B, so both are kept.
     */
    private LicenseAndStatusTable
    findLatestSequenceLicenseInfos(LicenseAndStatusTable licenses)
    {
      HashMap<String, LicenseAndStatus> latestSequenceLicenseInfosMap = new HashMap<String, LicenseAndStatus>();

      for (LicenseAndStatus licenseAndStatus : licenses) {
        if (licenseAndStatus.getLicence().getSequences().isEmpty())
          continue;

        for (LicSequence sequence : licenseAndStatus.getLicence().getSequences()) {
          LicenseAndStatus latestSequenceLicenseInfo = latestSequenceLicenseInfosMap.get(sequence.getIdentifier());
          if (latestSequenceLicenseInfo != null) {
            PbOptional<LicSequence> latestSequence =
              latestSequenceLicenseInfo.getLicence().getSequences().get(sequence.getIdentifier());
            // The stored licence was put in for this very sequence identifier, so it must contain
            // that sequence.
            PbAsserts.assertPresent(latestSequence, "currentSequence");
            if (latestSequence.get().getTime().compareTo(sequence.getTime()) >= 0)
              continue;
          }

          latestSequenceLicenseInfosMap.put(sequence.getIdentifier(), licenseAndStatus);
        }
      }

      return LicenseAndStatusTable.Builder.copyOf(latestSequenceLicenseInfosMap.values()).build();
    }

    /**
     * Empty when the licence carries no LodLicSvr data, and then the invalidation rule cannot
     * match it.
     */
    private PbOptional<LodKey>
    getLodKey(LicLicenceOptions license)
    {
      PbOptional<LodLicSvr> licSrv = LodLicSvr.fromLicense(license);
      if (!licSrv.isPresent())
        return PbOptional.empty();

      return licSrv.get().getLod();
    }

    /**
     * Unhooks the task from every updater and then empties the map. Used when request intervals
     * change and when leaving RunningState.
     */
    private void
    clearUpdaters()
    {
      for (CommunityLicenseUpdater updater : this.intUpdaters.values())
        updater.removeStatusUpdatedSignalable(this.isTask.asSignalable());

      this.intUpdaters.clear();
    }

    private final class TaskFunc
    implements Task.TaskFunction
    {
      @Override
      public void
      run(Task task)
      {
        // Runs the state machine under the Imp monitor, so passes never overlap with the public
        // methods or with each other.
        synchronized (Imp.this.isMonitor) {
          Imp.this.checkReleased();

          Imp.this.fixStateMachine.proceed();
        }
      }
    }

    private class RunningState
    extends StateMachine.State
    {
      @Override
      public void
      execute()
      {
        if (Imp.this.extHalt) {
          Imp.this.fixStateMachine.assignState(new HaltState());
          return;
        }

        // A reference check is enough because extOptions is only replaced in setOptions, after an
        // equals test. Updaters are rebuilt only when a request interval differs, and
        // addNewUpdaters later in this same pass recreates them with the new intervals.
        if (Imp.this.intOptions != Imp.this.extOptions) {
          if (!Imp.this.intOptions.getRequestMinInterval().equals(Imp.this.extOptions.getRequestMinInterval()) ||
              !Imp.this.intOptions.getRequestMaxInterval().equals(Imp.this.extOptions.getRequestMaxInterval()))
          {
            Imp.this.isTrs.append(this.getClass(), "run", "Resetting all license updaters because the options have changed.");

            clearUpdaters();
          }

          Imp.this.intOptions = Imp.this.extOptions;
        }

        // Registers before reading each value, so a change that happens right after the read still
        // schedules a new pass.
        Imp.this.fixAnynodeLicModuleStatusService.addValueUpdatedSignalable(Imp.this.isTask.asSignalable());
        Imp.this.intLicModuleStatus = Imp.this.fixAnynodeLicModuleStatusService.getValue();

        Imp.this.fixLicenseAndStatusAggregationService.addValueSignalable(Imp.this.isTask.asSignalable());
        Imp.this.intLicenseAndStatusSystemData = Imp.this.fixLicenseAndStatusAggregationService.getValue();

        // The order matters. Finished futures are settled first. Removals are then chosen before
        // updaters are added or dropped, so that names being removed get no updater. Status is
        // published last, from the final state of the pass.
        Imp.this.processUpdateNowRequests();

        Imp.this.processRemoveLicenseRequests();
        Imp.this.removeOutdatedLicenses();

        Imp.this.addNewUpdaters();
        Imp.this.removeOutdatedUpdaters();

        Imp.this.externalizeStatus();
      }

      /**
       * Runs when moving to HaltState. All updaters are discarded, and only the batch and removal
       * futures already started are still followed.
       */
      @Override
      public void
      leave()
      {
        Imp.this.fixAnynodeLicModuleStatusService.removeValueUpdatedSignalable(Imp.this.isTask.asSignalable());

        clearUpdaters();
      }
    }

    /**
     * Stops reading the services and stops starting new work. It only settles pending futures,
     * whose end signalables keep scheduling passes until both maps are empty.
     */
    private class HaltState
    extends StateMachine.State
    {
      @Override
      public void
      execute()
      {
        processUpdateNowRequests();
        processRemoveLicenseRequests();

        if (!Imp.this.intRemoveLicenseResults.isEmpty() ||
            !Imp.this.intUpdateAllSusLicensesNowResults.isEmpty())
          return;

        Imp.this.fixStateMachine.assignState(new EndState());
      }
    }

    /**
     * Reached only when no removal or batch update is pending. After the task halts, no further
     * pass runs.
     */
    private class EndState
    extends StateMachine.State
    {
      @Override
      public void
      execute()
      {
        PbAsserts.assertTrue(Imp.this.intRemoveLicenseResults.isEmpty(), "intRemoveLicenseResults.isEmpty()");
        PbAsserts.assertTrue(Imp.this.intUpdateAllSusLicensesNowResults.isEmpty(), "intUpdateNowResults.isEmpty()");
        PbAsserts.assertNull(Imp.this.extUpdateAllNowResult, "extUpdateAllNowResult");

        Imp.this.isTask.halt();

        Imp.this.isTrs.append(this.getClass(), "halt", "Task halt.");
      }
    }
  }
}
