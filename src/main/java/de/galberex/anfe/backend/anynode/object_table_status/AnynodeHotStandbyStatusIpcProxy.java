/*
 * Tracks the hot standby status of one configured object by combining the working-copy
 * configuration with a master and a slave status proxy, each found either locally by configured
 * name or on another backend by link identifier. The public class is a thin wrapper: each method
 * locks isMonitor, checks that the wrapper is not released and delegates to Imp. Imp runs as an
 * async task whose runImpl advances queued coroutines, re-resolves the master and slave tupels,
 * reads status, enabled flags and session availability, and publishes the result through a
 * one-shot signal. Before reading a source, a run adds the task signalable to it, so a later
 * change to that source schedules the next run. Hand over, recover and the two enabled setters are
 * queued as coroutines that move forward step by step on each run and complete the caller's future
 * with a result, a wrapped exception, or a halt exception on release.
 */
package de.galberex.anfe.backend.anynode.object_table_status;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendSet;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.hot_standby.HotStandbyHandOverResult;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyRecoverResult;
import de.galberex.anfe.config.hot_standby.HotStandbySlaveOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterChangeRoleFlag;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterChangeRoleResult;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterOptions;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterStatusReporterStatus;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterStatusReporterStatusSystemData;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveOptions;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveStatusReporterStatus;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveStatusReporterStatusSystemData;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMap;
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMapSystemData;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoIpcSessionAvailableException;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import de.galberex.xzwo_system.an_standby.AnStandbyMasterStatusIpcProxy;
import de.galberex.xzwo_system.an_standby.AnStandbySlaveStatusIpcProxy;
import de.galberex.xzwo_system.cs.CsObjectTableStatusService;

// Observes the hot standby status of a single configured object.
public final class AnynodeHotStandbyStatusIpcProxy extends AsyncHaltTaskTemplate
{

    /**
     * Reference-counting sort of the wrapper, handed to the base class by the private constructor;
     * Imp has a separate sort of its own.
     */
    static public final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE,
                    AnynodeHotStandbyStatusIpcProxy.class
            );

    /**
     * Builds the Imp with every dependency and wraps it, so callers only ever hold the wrapper.
     * The Imp constructor checks the services, backends and log guard for null and throws before
     * any wrapper exists.
     */
    static public AnynodeHotStandbyStatusIpcProxy newInstance(
                    XzwoSystemSessionEstablisher sessionEstablisher,
                    CsObjectTableStatusService csObjectTableStatusService,
                    AnynodeConfigService anynodeConfigService,
                    AnynodeConfigWorkingCopyService workingCopyService,
                    CsObjectRecordName objectName,
                    BackendSet backends,
                    AnynodeHotStandbyStatusIpcProxyLogGuard logGuard,
                    TraceAnchorFactory anchorFactory)
    {
        AnynodeHotStandbyStatusIpcProxy.Imp imp =
           new AnynodeHotStandbyStatusIpcProxy.Imp(
                            sessionEstablisher,
                            csObjectTableStatusService,
                            anynodeConfigService,
                            workingCopyService,
                            objectName,
                            backends,
                            logGuard,
                            anchorFactory
           );

        try
        {
            // The wrapper takes its own reference to imp, so the local reference is dropped in
            // finally whether construction succeeds or throws.
            return new AnynodeHotStandbyStatusIpcProxy(imp);
        }
        finally
        {
            References.cleanup(imp);
        }
    }

    /**
     * Private so that instances come only from newInstance, which also balances the local
     * reference to imp.
     */
    private AnynodeHotStandbyStatusIpcProxy(AnynodeHotStandbyStatusIpcProxy.Imp imp)
    {
        // The base template stores imp; the imp() accessor below casts it back to this class's
        // Imp.
        super(SORT, imp);
    }

    /**
    * The object's name.
    */
    public CsObjectRecordName getObjectName()
    {
        // Every wrapper method follows this pattern: take isMonitor, fail through checkReleased
        // once the wrapper is released, then delegate to Imp, which locks and checks again on its
        // side.
        synchronized(isMonitor)
        {
            checkReleased();

            // The name is stored once at construction and never reassigned.
            return imp().getObjectName();
        }
    }

    /**
    * The status.
    */
    public HotStandbyStatus getStatus()
    {
        synchronized(isMonitor)
        {
            checkReleased();

            // Returns the last externalized status; until the first run publishes one, this is the
            // default instance from the Imp field.
            return imp().getStatus();
        }
    }

    /**
    * Adds an "status updated" signalable.
    */
    public void addStatusUpdatedSignalable(Signalable signalable)
    {
        synchronized(isMonitor)
        {
            checkReleased();

            // The signalable is attached to whichever signal instance is current; see
            // externalizeStatus for why it fires only once.
            imp().addStatusUpdatedSignalable(signalable);
        }
    }

    /**
    * Removes an "status updated" signalable.
    */
    public void removeStatusUpdatedSignalable(Signalable signalable)
    {
        synchronized(isMonitor)
        {
            checkReleased();

            // Removes the signalable from the signal instance currently held by Imp.
            imp().removeStatusUpdatedSignalable(signalable);
        }
    }

    /**
    * Trigger a hand over operation.
    */
    public PbFutureResult<HotStandbyHandOverResult, PbException> handOver(boolean force, boolean immediately, Originator originator)
    {
        synchronized(isMonitor)
        {
            checkReleased();

            // Returns at once with an open future; the change role request itself is sent later by
            // a coroutine during a task run.
            return imp().handOver(force, immediately, originator);
        }
    }

    /**
    * Trigger a recover operation.
    */
    public PbFutureResult<HotStandbyRecoverResult, PbException> recover(boolean force, boolean immediately, Originator originator)
    {
        synchronized(isMonitor)
        {
            checkReleased();

            // Queues a recover on Imp; the future ends with a HotStandbyRecoverResult, a wrapped
            // PbException, or a halt exception if the coroutine is released before finishing.
            return imp().recover(force, immediately, originator);
        }
    }

    /**
    * Sets the enabled flag for the master.
    */
    public PbFutureResult<PbVoid, PbException> setMasterEnabled(PbDefaultable<Boolean> enabled)
    {
        synchronized(isMonitor)
        {
            checkReleased();

            // enabled may hold an explicit value or the default marker; the coroutine stores it
            // unchanged in the master's entry of the masters enabled map.
            return imp().setMasterEnabled(enabled);
        }
    }

    /**
    * Sets the enabled flag for the slave.
    */
    public PbFutureResult<PbVoid, PbException> setSlaveEnabled(PbDefaultable<Boolean> enabled)
    {
        synchronized(isMonitor)
        {
            checkReleased();

            // Slave counterpart of setMasterEnabled, writing into the slaves enabled map.
            return imp().setSlaveEnabled(enabled);
        }
    }

    /**
    * Sets the other backends.
    */
    public void setOtherBackends(BackendSet otherBackends)
    {
        synchronized(isMonitor)
        {
            checkReleased();

            // Imp takes the new set and schedules a run, so the status can reflect the old
            // backends until that run has scanned the new ones.
            imp().setOtherBackends(otherBackends);
        }
    }

    /**
     * Casts the base template's imp field back to Imp; the cast holds because the only constructor
     * receives an Imp.
     */
    private AnynodeHotStandbyStatusIpcProxy.Imp imp()
    {
        return (AnynodeHotStandbyStatusIpcProxy.Imp)imp;
    }

// ---------------------------------------------------------------------------------------------------------------------

    static final private class Imp extends AsyncHaltTaskTemplate.Imp
    {

// ---------------------------------------------------------------------------------------------------------------------

        static public final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(
                        AnynodefeModule.INSTANCE,
                        AnynodeHotStandbyStatusIpcProxy.Imp.class
                );

// ----
// ---- FIXED STATE
// ----

        private final XzwoSystemSessionEstablisher   fixSessionEstablisher;
        /**
         * Local source of master and slave proxies looked up by configured name, and of whether
         * the local object table is present.
         */
        private final CsObjectTableStatusService     fixCsObjectTableStatusService;
        /**
         * Config service paired with local proxies in tupels; remote tupels use the config service
         * of the backend that hosts the proxy.
         */
        private final AnynodeConfigService           fixAnynodeConfigService;
        /**
         * Source of the working-copy configuration in which the hot standby object is looked up by
         * fixObjectName on every run.
         */
        private final AnynodeConfigWorkingCopyService fixWorkingCopyService;
        /**
         * Key of the hot standby object in the configuration; also sent as the object name in
         * masterTryChangeRole requests.
         */
        private final CsObjectRecordName             fixObjectName;
        /**
         * Writes the log entries that handover and recover must finish before their change role
         * request is sent.
         */
        private final AnynodeHotStandbyStatusIpcProxyLogGuard fixLogGuard;

// ----
// ---- INTERNAL STATE
// ----

        private PbOptional<HotStandby>    intObject        = PbOptional.empty();
        /**
         * Master proxy with its session establisher and config service as chosen by the last run,
         * empty when unreachable; coroutines read it at their first step.
         */
        private PbOptional<MasterTupel>   intMasterTupel   = PbOptional.empty();
        /**
         * Slave counterpart of intMasterTupel, replaced only when a run finds a different tupel.
         */
        private PbOptional<SlaveTupel>    intSlaveTupel    = PbOptional.empty();
        /**
         * Queue of handover, recover and enabled coroutines; runImpl advances them with
         * processAll, and during halt a false result from processAll keeps the task alive.
         */
        private PendingNoExceptCoroutineList  intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

// ----
// ---- EXTERNAL STATE
// ----

        private BackendSet   extOtherBackends;

        // property
        private HotStandbyStatus        extStatus            = HotStandbyStatus.getDefaultInstance();
        /**
         * Asserted and then replaced by a fresh instance on each status change in
         * externalizeStatus.
         */
        private Signal                  extStatusUpdatedSignal = Signal.newInstance();

// ----
// ---- CONSTRUCTION/RELEASE
// ----

        private Imp(
                        XzwoSystemSessionEstablisher sessionEstablisher,
                        CsObjectTableStatusService csObjectTableStatusService,
                        AnynodeConfigService anynodeConfigService,
                        AnynodeConfigWorkingCopyService workingCopyService,
                        CsObjectRecordName objectName,
                        BackendSet backends,
                        AnynodeHotStandbyStatusIpcProxyLogGuard logGuard,
                        TraceAnchorFactory anchorFactory
        )
        {
            // Base construction comes first because it provides isTrs and isTask, which the steps
            // below use.
            super(SORT, AnynodeHotStandbyStatusIpcProxy.class, anchorFactory);

            // A null argument among these throws before anything is retained, so a failed
            // construction holds no references.
            PbArguments.checkNotNull(csObjectTableStatusService, "csObjectTableStatusService");
            PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
            PbArguments.checkNotNull(workingCopyService, "workingCopyService");
            PbArguments.checkNotNull(backends, "backends");
            PbArguments.checkNotNull(logGuard, "logGuard");

            // ---- debug trace: anchor completion

            fixSessionEstablisher           = References.retain(sessionEstablisher);
            // Each retained service has its trace anchor completed under this task's parent anchor
            // factory.
            fixSessionEstablisher.completeAnchor(isTrs.parentAnchorFactory());

            fixCsObjectTableStatusService   = References.retain(csObjectTableStatusService);
            fixCsObjectTableStatusService.completeAnchor(isTrs.parentAnchorFactory());

            fixAnynodeConfigService         = References.retain(anynodeConfigService);
            fixAnynodeConfigService.completeAnchor(isTrs.parentAnchorFactory());

            fixWorkingCopyService           = References.retain(workingCopyService);
            fixWorkingCopyService.completeAnchor(isTrs.parentAnchorFactory());

            // The name is stored without retain, unlike the services around it.
            fixObjectName                   = objectName;
            // Trace property so the task's trace shows which object it follows.
            isTrs.setProperty("objectName", fixObjectName);

            // Records the default status so the trace shows a value before the first run.
            isTrs.setProperty("status", extStatus.store()); // initial output

            // The log guard is retained but, unlike the services above, gets no anchor completion.
            fixLogGuard                = References.retain(logGuard);

            // Initial set of other backends scanned in the link identifier branches;
            // setOtherBackends replaces it.
            extOtherBackends      = References.retain(backends);
        }

        public CsObjectRecordName getObjectName()
        {
            synchronized(isMonitor)
            {
                checkReleased();

                return fixObjectName;
            }
        }

        /**
         * The status is returned as the field holds it; externalizeStatus assigns a new instance
         * to the field rather than updating the old one.
         */
        public HotStandbyStatus getStatus()
        {
            synchronized(isMonitor)
            {
                checkReleased();

                return extStatus;
            }
        }

        public void addStatusUpdatedSignalable(Signalable signalable)
        {
            synchronized(isMonitor)
            {
                checkReleased();

                // The signalable joins the signal instance current at this moment.
                extStatusUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeStatusUpdatedSignalable(Signalable signalable)
        {
            synchronized(isMonitor)
            {
                checkReleased();

                extStatusUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Each call creates its own future and coroutine, so several calls simply queue in
         * intPendingCoroutines.
         */
        public PbFutureResult<HotStandbyHandOverResult, PbException> handOver(boolean force, boolean immediately, Originator originator)
        {
            synchronized(isMonitor)
            {
                checkReleased();

                SimpleFutureResult<HotStandbyHandOverResult, PbException> result =
                                SimpleFutureResult.newInstance();

                // The coroutine holds the future and is the only place that completes it.
                intPendingCoroutines.add(new HandOverCoroutine(result, force, immediately, originator));
                // Scheduling wakes runImpl, which is where queued coroutines make progress.
                isTask.schedule();

                return result;
            }
        }

        public PbFutureResult<HotStandbyRecoverResult, PbException> recover(boolean force, boolean immediately, Originator originator)
        {
            synchronized(isMonitor)
            {
                checkReleased();

                SimpleFutureResult<HotStandbyRecoverResult, PbException> result =
                                SimpleFutureResult.newInstance();

                // Same queue-and-schedule pattern as handOver, with a recover coroutine.
                intPendingCoroutines.add(new RecoverCoroutine(result, force, immediately, originator));
                isTask.schedule();

                return result;
            }
        }

        public PbFutureResult<PbVoid, PbException> setMasterEnabled(PbDefaultable<Boolean> enabled)
        {
            synchronized(isMonitor)
            {
                checkReleased();

                SimpleFutureResult<PbVoid, PbException> result =
                                SimpleFutureResult.newInstance();

                // The new value is only written when the coroutine runs; the caller learns the
                // outcome from the returned future.
                intPendingCoroutines.add(new SetMasterEnabledCoroutine(result, enabled));
                isTask.schedule();

                return result;
            }
        }

        public PbFutureResult<PbVoid, PbException> setSlaveEnabled(PbDefaultable<Boolean> enabled)
        {
            synchronized(isMonitor)
            {
                checkReleased();

                SimpleFutureResult<PbVoid, PbException> result =
                                SimpleFutureResult.newInstance();

                // Slave counterpart of setMasterEnabled, queued the same way.
                intPendingCoroutines.add(new SetSlaveEnabledCoroutine(result, enabled));
                isTask.schedule();

                return result;
            }
        }

        public void setOtherBackends(BackendSet otherBackends)
        {
            synchronized(isMonitor)
            {
                checkReleased();

                // Takes effect on the next run, which re-resolves remote tupels against the new
                // backend set.
                extOtherBackends  = References.copy(extOtherBackends, otherBackends);

                // Scheduled so the new backends are scanned without waiting for another trigger.
                isTask.schedule();
            }
        }

        /**
         * The first run is scheduled on start; it reads the config, resolves the tupels and
         * externalizes the first computed status.
         */
        @Override
        protected void startImpl()
        {
            // Until this first run, getStatus returns the default status set in the field.
            isTask.schedule();
        }

        /**
         * Each run recomputes the whole status from scratch: it handles halt, advances coroutines,
         * reads the config, resolves master and slave tupels, swaps the stored tupels when they
         * differ, then reads status, enabled flags and sessions. Every source it reads gets the
         * task signalable first, so a change after the read still leads to another run. Tupels
         * built during a run are released in the finally block, leaving only the stored copies.
         */
        @Override
        protected void runImpl()
        {
            final String trsMethod = "runImpl";

            // ---- Halt.

            if(extHalt == true)
            {
                // process remaining coroutines (with TRS)
                if(intPendingCoroutines.processAll() == false)
                {
                    // continue later
                    return;
                }

                // The task halts only after every pending coroutine has finished; otherwise a
                // later wakeup, such as a future ending, enters this branch again.
                haltTask();
                return;
            }

            // wakeup if the session changes

            fixSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());

            // process control updates (with TRS)
            intPendingCoroutines.processAll();

            // get config

            fixWorkingCopyService.addConfigUpdatedSignalable(isTask.asSignalable());

            // The config signalable was added just before this read, so a config change after the
            // read still triggers a new run.
            PbOptional<AnynodeConfigSystemData> config = fixWorkingCopyService.getConfig().getValue0();

            PbOptional<HotStandby> object = PbOptional.empty();

            if(config.isPresent())
            {
                // Empty when there is no config yet or no hot standby object with this name; the
                // status then falls back to the fully unavailable case.
                object = config.get().getData().getObjects().hotStandbys().get(fixObjectName);
            }

            // check configured object

            if(object.equals(intObject) == false)
            {
                // Only a change touches the trace property, so repeated runs with the same object
                // leave the trace alone.
                intObject = object;

                if(intObject.isPresent())
                {
                    isTrs.setProperty("object", intObject.get().store(false, false));
                }
                else
                {
                    // With no object the trace drops the property rather than keeping a stale
                    // value.
                    isTrs.delProperty("object");
                }
            }

            // -- table status
            // Find anynodes that are configured for this hot standby

            PbOptional<MasterTupel> masterTupel = PbOptional.empty();
            PbOptional<SlaveTupel>  slaveTupel      = PbOptional.empty();
            // Passed to fromXzwo; true only when a checked table lacks the master entry and no
            // checked source supplied a proxy.
            boolean masterNotCommitted = false;
            boolean slaveNotCommitted  = false;

            // The try makes sure the tupels built in this run are released on every exit,
            // including exceptions from lookups or status reads.
            try
            {
                if(intObject.isPresent())
                {
                    // present object

                    HotStandbyOptions objectConfig = intObject.get().getConfig();
                    // A master that is absent, or marked disabled here, falls through to the link
                    // identifier branch below.
                    PbOptional<HotStandbyMasterOptions> master = objectConfig.getMaster();
                    PbOptional<HotStandbySlaveOptions> slave = objectConfig.getSlave();

                    // - masterTupel

                    // local case (a configured name)
                    if(master.isPresent() == true && master.get().isDisabledHere() == false)
                    {
                        // A local master without a configured name gets neither a tupel nor
                        // masterNotCommitted, and skips the link branch because the outer
                        // condition already held.
                        if(master.get().getXzwoName().isPresent() == true)
                        {
                            // try to get specific proxy for this object
                            fixCsObjectTableStatusService.addAnStandbyMasterProxiesUpdatedSignalable(isTask.asSignalable());

                            // The proxies signalable was added just before, so a proxy appearing
                            // later reschedules the task.
                            PbOptional<AnStandbyMasterStatusIpcProxy> proxy =
                                fixCsObjectTableStatusService.getAnStandbyMasterProxy(master.get().getXzwoName().get());

                            // The looked-up proxy is released in finally after MasterTupel has
                            // retained its own reference.
                            try
                            {
                                if(proxy.isPresent())
                                {
                                    // The new local tupel retains the proxy together with the
                                    // local session establisher and local config service.
                                    masterTupel =
                                        References.set(masterTupel, new MasterTupel(
                                                        proxy.get(),
                                                        fixSessionEstablisher,
                                                        fixAnynodeConfigService
                                        )); // masterTupel ref adopted
                                }
                                else
                                {
                                    // if table is committed, but there is no object there
                                    masterNotCommitted = fixCsObjectTableStatusService.isObjectTablePresent();
                                }
                            }
                            finally
                            {
                                References.cleanup(proxy);
                            }
                        }
                    }
                    // remote case (via link identifier)
                    else if(objectConfig.getLinkIdentifier().isPresent() == true)
                    {
                        // use the first other backend that has a proxy for the link

                        PbIdentifier linkIdentifier = objectConfig.getLinkIdentifier().get();

                        // Every backend is scanned until one has a proxy. A backend whose table
                        // exists but lacks the link sets masterNotCommitted; a later hit resets
                        // it. Example: backend A has a table without the link, B has the proxy, so
                        // the result is B's tupel and false.
                        for(Backend<?, ?> backend : extOtherBackends)
                        {
                            // Each backend scanned up to and including a hit gets the task
                            // signalable, so a proxy appearing there later triggers a rerun;
                            // backends after a hit are not registered in this run.
                            backend.anynodeAnStandbyMasterLinkIdentifierStatusService().addProxiesUpdatedSignalable(isTask.asSignalable());

                            PbOptional<AnStandbyMasterStatusIpcProxy> proxy =
                                backend.anynodeAnStandbyMasterLinkIdentifierStatusService().getProxy(linkIdentifier);

                            try
                            {
                                if(proxy.isPresent() == true)
                                {
                                    // A remote tupel pairs the proxy with that backend's own
                                    // session establisher and config service, so session and
                                    // enabled flags come from the backend that hosts the proxy.
                                    masterTupel =
                                        References.set(
                                                        masterTupel,
                                                        new MasterTupel(
                                                                                proxy.get(),
                                                                                backend.anynodeSessionEstablisher(),
                                                                                backend.anynodeConfigService()
                                                        ));

                                    // found, so a missing entry in a previous table does not count
                                    masterNotCommitted = false;
                                    break;
                                }
                                else if(backend.anynodeAnStandbyMasterLinkIdentifierStatusService().isObjectTablePresent())
                                {
                                    masterNotCommitted = true;
                                }
                            }
                            finally
                            {
                                // Releases this iteration's lookup reference whether or not a
                                // tupel was built from it.
                                References.cleanup(proxy);
                            }
                        }
                    }

                    // -- slaveTupel

                    // local case (a configured name)
                    if(slave.isPresent() == true && slave.get().isDisabledHere() == false)
                    {
                        // As for the master, a local slave without a configured name yields
                        // neither a tupel nor slaveNotCommitted.
                        if(slave.get().getXzwoName().isPresent() == true)
                        {
                            // try to get specific proxy for this object
                            fixCsObjectTableStatusService.addAnStandbySlaveProxiesUpdatedSignalable(isTask.asSignalable());

                            // Lookup by the slave's configured name in the local object table.
                            PbOptional<AnStandbySlaveStatusIpcProxy> proxy =
                                fixCsObjectTableStatusService.getAnStandbySlaveProxy(slave.get().getXzwoName().get());

                            try
                            {
                                if(proxy.isPresent())
                                {
                                    // The new local slave tupel retains the proxy, the local
                                    // session establisher and the local config service.
                                    slaveTupel =
                                        References.set(
                                                        slaveTupel,
                                                        new SlaveTupel(
                                                                        proxy.get(),
                                                                        fixSessionEstablisher,
                                                                        fixAnynodeConfigService
                                                        ));    // slaveTupel ref adopted
                                }
                                else
                                {
                                    // if table is committed, but there is no object there
                                    slaveNotCommitted = fixCsObjectTableStatusService.isObjectTablePresent();
                                }
                            }
                            finally
                            {
                                // The lookup reference is dropped once SlaveTupel holds its own.
                                References.cleanup(proxy);
                            }
                        }
                    }
                    // remote case via link, see above

                    else
                    {
                        // Same scan as for the master: the first backend with a proxy wins and
                        // clears slaveNotCommitted.
                        if(objectConfig.getLinkIdentifier().isPresent() != false)
                        {
                            // The same link identifier serves both sides; the slave scan uses the
                            // slave link identifier services of each backend.
                            PbIdentifier linkIdentifier = objectConfig.getLinkIdentifier().get();

                            for(Backend<?, ?> backend : extOtherBackends)
                            {
                                // Registered on each backend reached by the scan, as for the
                                // master.
                                backend.anynodeAnStandbySlaveLinkIdentifierStatusService().addProxiesUpdatedSignalable(isTask.asSignalable());

                                PbOptional<AnStandbySlaveStatusIpcProxy> proxy =
                                    backend.anynodeAnStandbySlaveLinkIdentifierStatusService().getProxy(linkIdentifier);

                                try
                                {
                                    if(proxy.isPresent() == true)
                                    {
                                        // Remote slave tupel built from the hosting backend's
                                        // session establisher and config service.
                                        slaveTupel =
                                            References.set(
                                                            slaveTupel,
                                                            new SlaveTupel(
                                                                            proxy.get(),
                                                                            backend.anynodeSessionEstablisher(),
                                                                            backend.anynodeConfigService()
                                                            ));

                                        // found, so a missing entry in a previous table does not count
                                        slaveNotCommitted = false;
                                        break;
                                    }
                                    else if(backend.anynodeAnStandbySlaveLinkIdentifierStatusService().isObjectTablePresent())
                                    {
                                        slaveNotCommitted = true;
                                    }
                                }
                                finally
                                {
                                    References.cleanup(proxy);
                                }
                            }
                        }
                    }
                }

                // -- diff check

                if(intMasterTupel.equals(masterTupel) == false)
                {
                    // old data for diff
                    if(intMasterTupel.isPresent())
                    {
                        // Signalables on the outgoing tupel are removed before the copy, because
                        // the copy may release the last reference to it.
                        intMasterTupel.get().proxy().removeStatusUpdatedSignalable(isTask.asSignalable());
                        // Both signalables of the outgoing tupel are removed: status updates from
                        // its proxy and updates of its masters enabled map.
                        intMasterTupel.get().anynodeConfigService().hotStandbyMastersEnabled().removeUpdatedSignalable(isTask.asSignalable());
                    }

                    // copy keeps its own reference to the new tupel; the local masterTupel is
                    // released in the finally block either way.
                    intMasterTupel = References.copy(intMasterTupel, masterTupel);

                    // for debugging
                    if(intMasterTupel.isPresent())
                    {
                        // Runs only when the tupel changes, so available and unavailable appear
                        // once per transition in the trace.
                        isTrs.appendFmt(this.getClass(), trsMethod, "Master tupel is available.");
                        // Anchor completion places the new proxy's trace under this task.
                        intMasterTupel.get().proxy().completeAnchor(isTrs.parentAnchorFactory());
                    }
                    else
                    {
                        isTrs.appendFmt(this.getClass(), trsMethod, "Master tupel is unavailable.");
                    }
                }

                // MasterTupel and SlaveTupel equality compares proxy, session establisher and
                // config service, so a change in any of the three counts as a new tupel.
                if(intSlaveTupel.equals(slaveTupel) == false)
                {
                    // old data for diff
                    if(intSlaveTupel.isPresent())
                    {
                        intSlaveTupel.get().proxy().removeStatusUpdatedSignalable(isTask.asSignalable());
                        // Mirrors the master: the slaves enabled map of the outgoing config
                        // service stops waking the task.
                        intSlaveTupel.get().anynodeConfigService().hotStandbySlavesEnabled().removeUpdatedSignalable(isTask.asSignalable());
                    }

                    // As for the master, the stored optional keeps its own reference and the local
                    // one is released in finally.
                    intSlaveTupel = References.copy(intSlaveTupel, slaveTupel);

                    // for debugging
                    if(intSlaveTupel.isPresent())
                    {
                        isTrs.appendFmt(this.getClass(), trsMethod, "Slave tupel is available.");
                        intSlaveTupel.get().proxy().completeAnchor(isTrs.parentAnchorFactory());
                    }
                    else
                    {
                        isTrs.appendFmt(this.getClass(), trsMethod, "Slave tupel is unavailable.");
                    }
                }

// -- status

// master status

                PbOptional<AnStandbyMasterStatusReporterStatusSystemData> masterStatusSystemData =
                    PbOptional.empty();

                // Status is read from the stored tupel after its signalable is registered, so a
                // change between the two steps still reschedules the task.
                if(intMasterTupel.isPresent())
                {
                    // wakeup if status changes

                    intMasterTupel.get().proxy().addStatusUpdatedSignalable(isTask.asSignalable());

                    // current status

                    masterStatusSystemData = intMasterTupel.get().proxy().getStatus();
                }

                // slave status

                PbOptional<AnStandbySlaveStatusReporterStatusSystemData> slaveStatusSystemData =
                    PbOptional.empty();

                // Same registration-then-read order for the slave proxy.
                if(intSlaveTupel.isPresent())
                {
                    // wakeup if status changes

                    intSlaveTupel.get().proxy().addStatusUpdatedSignalable(isTask.asSignalable());

                    // current status

                    slaveStatusSystemData = intSlaveTupel.get().proxy().getStatus();
                }

                // if present, get data
                // otherwise keep empty for internal status

                PbOptional<AnStandbyMasterStatusReporterStatus> masterStatus = PbOptional.empty();
                // getData unwraps the system data, so fromXzwo receives only the plain reporter
                // status or empty.
                if(masterStatusSystemData.isPresent())
                {
                    masterStatus = PbOptional.of(masterStatusSystemData.get().getData());
                }
                PbOptional<AnStandbySlaveStatusReporterStatus> slaveStatus = PbOptional.empty();
                if(slaveStatusSystemData.isPresent())
                {
                    slaveStatus = PbOptional.of(slaveStatusSystemData.get().getData());
                }

// -- enabled flag

                PbOptional<Boolean> masterEnabled = PbOptional.empty();

                // The signalable goes on the masters enabled map even when no flag can be read
                // from it, so a later update of the map is noticed.
                if(intMasterTupel.isPresent())
                {
                    // wakeup if enabled flag changes

                    intMasterTupel.get().anynodeConfigService().hotStandbyMastersEnabled().addUpdatedSignalable(isTask.asSignalable());

                    // get master enabled value

                    if(intObject.isPresent())
                    {
                        // The master options are read again because only a configured name gives a
                        // key for the enabled map lookup.
                        HotStandbyOptions objectConfig = intObject.get().getConfig();
                        PbOptional<HotStandbyMasterOptions> master = objectConfig.getMaster();

                        // Only a named master has an entry in the enabled map; when the master is
                        // reached via link identifier, masterEnabled stays empty.
                        if(master.isPresent() == true && master.get().getXzwoName().isPresent() == true)
                        {
                            // Empty when the service holds no masters enabled data; masterEnabled
                            // then stays empty.
                            PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> mastersEnabled = intMasterTupel.get().anynodeConfigService().hotStandbyMastersEnabled().get();

                            if(mastersEnabled.isPresent() == true)
                            {
                                // Lookup by the configured master name; no entry for that name
                                // leaves masterEnabled empty.
                                PbOptional<PbDefaultable<Boolean>> enabled =
                                                mastersEnabled.get().getData().get(master.get().getXzwoName().get());

                                if(enabled.isPresent())
                                {
                                    // An entry set to "default" resolves to the master options
                                    // default.
                                    masterEnabled = PbOptional.of(enabled.get().orDefault(AnStandbyMasterOptions.getEnabledDefault()));
                                }
                            }
                        }
                    }
                }

                // Filled the same way as masterEnabled, from the slaves enabled map of the slave
                // tupel's config service.
                PbOptional<Boolean> slaveEnabled = PbOptional.empty();

                // Only a present slave tupel registers on its slaves enabled map.
                if(intSlaveTupel.isPresent())
                {
                    // wakeup if enabled flag changes

                    intSlaveTupel.get().anynodeConfigService().hotStandbySlavesEnabled().addUpdatedSignalable(isTask.asSignalable());

                    // get slave enabled value

                    if(intObject.isPresent())
                    {
                        HotStandbyOptions objectConfig = intObject.get().getConfig();
                        PbOptional<HotStandbySlaveOptions> slave = objectConfig.getSlave();

                        // As for the master, only a named slave yields a flag.
                        if(slave.isPresent() == true && slave.get().getXzwoName().isPresent() == true)
                        {
                            // Read through the slave tupel's config service, which for a remote
                            // slave is the backend's service.
                            PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> slavesEnabled = intSlaveTupel.get().anynodeConfigService().hotStandbySlavesEnabled().get();

                            if(slavesEnabled.isPresent() == true)
                            {
                                PbOptional<PbDefaultable<Boolean>> enabled =
                                                slavesEnabled.get().getData().get(slave.get().getXzwoName().get());

                                // An entry whose value is present is resolved into a plain
                                // boolean.
                                if(enabled.isPresent())
                                {
                                    // An entry set to "default" resolves to the slave options
                                    // default.
                                    slaveEnabled = PbOptional.of(enabled.get().orDefault(AnStandbySlaveOptions.getEnabledDefault()));
                                }
                            }
                        }
                    }
                }

                // --

                boolean masterSessionAvailable = false;

                // Uses the local tupel of this run, which equals intMasterTupel after the diff
                // step above.
                if(masterTupel.isPresent())
                {
                    // hasSession is read on the establisher paired in the tupel, local or from the
                    // hosting backend.
                    masterSessionAvailable = masterTupel.get().sessionEstablisher().hasSession();
                }

                boolean slaveSessionAvailable = false;

                if(slaveTupel.isPresent())
                {
                    // Same session check for the slave tupel's establisher.
                    slaveSessionAvailable = slaveTupel.get().sessionEstablisher().hasSession();
                }

                // Combines all eight inputs into one status; any part that could not be resolved
                // is passed as empty or false.
                HotStandbyStatus status = HotStandbyStatus.fromXzwo(
                                masterEnabled,
                                masterSessionAvailable,
                                masterStatus,
                                masterNotCommitted,
                                slaveEnabled,
                                slaveSessionAvailable,
                                slaveStatus,
                                slaveNotCommitted
                );

                // Publishes only when different from the previous status.
                externalizeStatus(status);
            }
            finally
            {
                // --

                References.cleanup(masterTupel);

                References.cleanup(slaveTupel);
            }
        }

        /**
         * The base class calls this once on release; the services retained in the constructor and
         * the tupels stored by runImpl are all released here.
         */
        @Override
        protected void onReleaseImpl()
        {
            // Releases every reference retained in the constructor and in runImpl before the base
            // class release.
            References.cleanup(fixSessionEstablisher);

            References.cleanup(fixCsObjectTableStatusService);
            References.cleanup(fixAnynodeConfigService);
            References.cleanup(fixWorkingCopyService);
            References.cleanup(fixLogGuard);

            // cleanup of waiting tupels
            References.cleanup(intMasterTupel);
            // Each stored tupel releases its own proxy, session establisher and config service
            // when its last reference goes.
            References.cleanup(intSlaveTupel);

            // The backend set last assigned in the constructor or setOtherBackends.
            References.cleanup(extOtherBackends);

            // Base release runs after this class has dropped its own references.
            super.onReleaseImpl();
        }

// ----
// ---- COROUTINES
// ----

        private final class HandOverCoroutine extends PbNoExceptCoroutine<PbVoid>
        {

            /**
             * Caller's future, completed in processImpl or, if still open, in releaseImpl.
             */
            private final SimpleFutureResult<HotStandbyHandOverResult, PbException> fixResult;
            private final boolean                                                                                               fixForce;
            private final boolean                                                                                               fixImmediately;
            /**
             * Retained in the constructor and released in releaseImpl; passed to logHandover with
             * the log entry.
             */
            private final Originator                                                                                          fixOriginator;

            // --

            private XzwoSystemSession                                                                                           intSession;            
            /**
             * Progress markers: processImpl runs again on every task run until setResult, and
             * these fields let it resume after the last step it finished.
             */
            private boolean                                                                                                             intLogDone;
            /**
             * Log future; non-null means the entry was requested.
             */
            private PbFutureResult<PbVoid, PbException>                                                             intLogResult;
            /**
             * Change role future; non-null means the request has been sent.
             */
            private PbFutureResult<AnStandbyMasterChangeRoleResult, PbException>   intResult;

            /**
             * Only result is checked; force, immediately and originator are kept for the steps in
             * processImpl.
             */
            private HandOverCoroutine(
                            SimpleFutureResult<HotStandbyHandOverResult, PbException> result, 
                            boolean force, 
                            boolean immediately, 
                            Originator originator
            )
            {
                PbArguments.checkNotNull(result, "result");

                // --

                fixResult            = result;
                fixForce                 = force;
                fixImmediately = immediately;
                fixOriginator     = References.retain(originator);
            }

            /**
             * Steps in order: take a session from the stored master tupel, write the handover log
             * entry, send masterTryChangeRole with HANDOVER plus optional FORCE and IMMEDIATELY,
             * then map the result. A step that must wait returns and resumes on a later run, woken
             * by the end signalable of its future. A PbException fails the caller's future with a
             * wrapped exception and still finishes the coroutine.
             */
            @Override
            protected void processImpl()
            {
                final String trsMethod = "processImpl";

                try
                {
                    if(intSession == null)
                    {
                        // get session

                        isTrs.append(this.getClass(), trsMethod, "Handing over...");

                        // must be there

                        if(intMasterTupel.isPresent() == false)
                        {
                            // Fails at once if the last run found no master tupel; the coroutine
                            // then finishes without retrying.
                            throw PbException.newInstance("The master anynode cannot be reached via any backend.");
                        }

                        // The session comes from the master's own establisher, which for a remote
                        // master belongs to its backend.
                        intSession = intMasterTupel.get().sessionEstablisher().getSession().orElse(null);

                        // must be there

                        if(intSession == null)
                        {
                            throw NoIpcSessionAvailableException.newInstance();
                        }
                    }

                    // first log entry

                    if(intLogDone == false)
                    {
                        // log
                        if(intLogResult == null)
                        {
                            // Requested once; the stored future survives re-entry into
                            // processImpl.
                            intLogResult = fixLogGuard.logHandover(fixOriginator);
                            // The end of logging wakes this task so the next step can run.
                            intLogResult.addEndSignalable(isTask.asSignalable());
                        }

                        if(intLogResult.isEnd() == false)
                        {
                            return; // wait
                        }

                        // Rethrows a logging failure as UnexpectedException, so the change role
                        // request is never sent unless the log entry was written.
                        intLogResult.get(); // pickup value
                        intLogDone = true;
                    }

                    // request

                    if(intResult == null)
                    {
                        // HANDOVER is always set; FORCE and IMMEDIATELY come from the caller.
                        // Example: force true and immediately false gives HANDOVER and FORCE.
                        PbFlagSet<AnStandbyMasterChangeRoleFlag> flags =
                            PbFlagSet.of(AnStandbyMasterChangeRoleFlag.HANDOVER);

                        if(fixForce)
                        {
                            flags = flags.addKnownFlags(AnStandbyMasterChangeRoleFlag.FORCE);
                        }

                        if(fixImmediately)
                        {
                            flags = flags.addKnownFlags(AnStandbyMasterChangeRoleFlag.IMMEDIATELY);
                        }

                        // Sent on the session of the master tupel for the object named
                        // fixObjectName.
                        intResult = intSession.anStandby().masterTryChangeRole(fixObjectName, flags);
                        // The end of the request wakes the task, which resumes below.
                        intResult.addEndSignalable(isTask.asSignalable());
                    }

                    if(intResult.isEnd() == false)
                    {
                        // A halt during the wait ends this coroutine with a halt exception;
                        // releaseImpl then completes the caller's future with a HaltException if
                        // it is still open.
                        if(extHalt == true)
                        {
                            setHaltException();
                        }

                        return; // wait
                    }

                    // Blocks only after the change role future has ended; on halt the wait is cut
                    // short by setHaltException instead of leaving the request pending.
                    AnStandbyMasterChangeRoleResult result = intResult.get(); // pickup value, throws UnexpectedException

                    // convert result

                    HotStandbyHandOverResult handOverResult;

                    // Maps the change role result onto a handover result; MASTER_DISABLED,
                    // MASTER_MAINTENANCE and MASTER_CONDITION fail the future instead.
                    switch(result)
                    {
                        case SUCCESS:
                        {
                            handOverResult = HotStandbyHandOverResult.SUCCESS;
                            break;
                        }
                        case LINK:
                        {
                            handOverResult = HotStandbyHandOverResult.LINK;
                            break;
                        }
                        case MASTER_UP:
                        {
                            handOverResult = HotStandbyHandOverResult.MASTER_UP;
                            break;
                        }
                        // These master states are unexpected for handover, while recover maps them
                        // to its own results.
                        case MASTER_DISABLED:
                        {
                            throw PbException.newInstance("Unexpected change role result: " + result);
                        }
                        case MASTER_MAINTENANCE:
                        {
                            throw PbException.newInstance("Unexpected change role result: " + result);
                        }
                        // For handover, MASTER_RECOVERY maps to RECOVERY.
                        case MASTER_RECOVERY:
                        {
                            handOverResult = HotStandbyHandOverResult.RECOVERY;
                            break;
                        }
                        case MASTER_CONDITION:
                        {
                            throw PbException.newInstance("Unexpected change role result: " + result);
                        }
                        case SLAVE_DISABLED:
                        {
                            handOverResult = HotStandbyHandOverResult.SLAVE_DISABLED;
                            break;
                        }
                        case SLAVE_MAINTENANCE:
                        {
                            handOverResult = HotStandbyHandOverResult.SLAVE_MAINTENANCE;
                            break;
                        }
                        case SLAVE_CONDITION:
                        {
                            handOverResult = HotStandbyHandOverResult.SLAVE_CONDITION;
                            break;
                        }
                        default:
                        {
                            // A value without a case here throws UnimplementedEnumError instead of
                            // mapping to a result.
                            throw new UnimplementedEnumError(result);
                        }
                    }

                    // Records the mapped result before the caller's future is completed.
                    isTrs.appendFmt(this.getClass(), trsMethod, "Handing over sucessful. Result: %s", handOverResult);

                    // Completing the future here means releaseImpl later finds it ended and leaves
                    // it alone.
                    fixResult.set(handOverResult);

                    setResult(PbVoid.getInstance());
                    return;
                }
                catch(PbException e)
                {
                    final String message = "Handing over failed.";
                    isTrs.appendExceptionNotable(this.getClass(), trsMethod, message, e);
                    // The caller sees a new PbException with the handover message and the original
                    // exception as cause.
                    fixResult.setException(PbException.newInstance(message, e));

                    // A failure still ends the coroutine through setResult, so it is not entered
                    // again.
                    setResult(PbVoid.getInstance());
                    return;
                }
            }

            /**
             * Runs for every ending of the coroutine: completes an open future with a halt
             * exception, detaches the task signalable from the change role future, and drops the
             * originator and session references.
             */
            @Override
            protected boolean releaseImpl()
            {
                final String trsMethod = "releaseImpl";

                if(fixResult.isEnd() == false)
                {
                    // A future still open on release means the coroutine never finished, for
                    // example during halt; the caller gets a HaltException instead of waiting
                    // forever.
                    isTrs.appendExceptionNotable(this.getClass(), trsMethod, "Handing over aborted.", PbHaltException.newInstance());
                    fixResult.setException(PbHaltException.newInstance());
                }

                if(intResult != null)
                {
                    // Detaching keeps a late end of the request from waking the task for a
                    // finished coroutine.
                    intResult.removeEndSignalable(isTask.asSignalable());
                }

                // --

                References.cleanup(fixOriginator);

                // Nullable because the session is only set once the coroutine got past the first
                // step.
                References.cleanupNullable(intSession);

                // --

                return true;
            }
        }

        /**
         * Same step sequence as HandOverCoroutine, with RECOVER instead of HANDOVER, logRecover
         * for the log entry and its own result mapping.
         */
        private final class RecoverCoroutine extends PbNoExceptCoroutine<PbVoid>
        {

            /**
             * Caller's future for the recover result, completed in processImpl or, if still open,
             * in releaseImpl.
             */
            private final SimpleFutureResult<HotStandbyRecoverResult, PbException> fixResult;
            private final boolean                                                                                               fixForce;
            private final boolean                                                                                               fixImmediately;
            /**
             * Retained in the constructor, passed to logRecover and released in releaseImpl.
             */
            private final Originator                                                                                          fixOriginator;

            // --

            private XzwoSystemSession                                                                                           intSession;            
            /**
             * Resume markers used the same way as in HandOverCoroutine.
             */
            private boolean                                                                                                             intLogDone;
            private PbFutureResult<PbVoid, PbException>                                                             intLogResult;
            /**
             * Change role future; non-null means the recover request was sent.
             */
            private PbFutureResult<AnStandbyMasterChangeRoleResult, PbException>   intResult;

            /**
             * Only result is checked; the flags and originator are kept for processImpl.
             */
            private RecoverCoroutine(
                            SimpleFutureResult<HotStandbyRecoverResult, PbException> result, 
                            boolean force, 
                            boolean immediately, 
                            Originator originator
            )
            {
                PbArguments.checkNotNull(result, "result");

                // --

                fixResult            = result;
                fixForce                 = force;
                fixImmediately = immediately;
                fixOriginator     = References.retain(originator);
            }

            /**
             * Re-entered on every task run until setResult; each step is skipped once its marker
             * shows it done.
             */
            @Override
            protected void processImpl()
            {
                final String trsMethod = "processImpl";

                try
                {
                    if(intSession == null)
                    {
                        // get session

                        isTrs.append(this.getClass(), trsMethod, "Recovering...");

                        // must be there

                        if(intMasterTupel.isPresent() == false)
                        {
                            // No stored master tupel fails the recover at once.
                            throw PbException.newInstance("The master anynode cannot be reached via any backend.");
                        }

                        // The session belongs to the establisher paired with the master proxy.
                        intSession = intMasterTupel.get().sessionEstablisher().getSession().orElse(null);

                        // must be there

                        if(intSession == null)
                        {
                            throw NoIpcSessionAvailableException.newInstance();
                        }
                    }

                    // first log entry

                    if(intLogDone == false)
                    {
                        // log

                        if(intLogResult == null)
                        {
                            // The recover log entry must finish before the request is built.
                            intLogResult = fixLogGuard.logRecover(fixOriginator);
                            intLogResult.addEndSignalable(isTask.asSignalable());
                        }

                        if(intLogResult.isEnd() == false)
                        {
                            return; // wait
                        }

                        // A logging failure thrown here means no request is sent.
                        intLogResult.get(); // pickup value
                        intLogDone = true;
                    }

                    // request

                    if(intResult == null)
                    {
                        // This second trace line marks the request step, the first one marks the
                        // session lookup.
                        isTrs.append(this.getClass(), trsMethod, "Recovering...");

                        // RECOVER is always set. Example: force false and immediately true gives
                        // RECOVER and IMMEDIATELY.
                        PbFlagSet<AnStandbyMasterChangeRoleFlag> flags =
                            PbFlagSet.of(AnStandbyMasterChangeRoleFlag.RECOVER);

                        if(fixForce)
                        {
                            flags = flags.addKnownFlags(AnStandbyMasterChangeRoleFlag.FORCE);
                        }

                        if(fixImmediately)
                        {
                            flags = flags.addKnownFlags(AnStandbyMasterChangeRoleFlag.IMMEDIATELY);
                        }

                        // Same masterTryChangeRole call as handover, differing only in the flag
                        // set.
                        intResult = intSession.anStandby().masterTryChangeRole(fixObjectName, flags);
                        intResult.addEndSignalable(isTask.asSignalable());
                    }

                    if(intResult.isEnd() == false)
                    {
                        // Halting while the request is open ends the coroutine with a halt
                        // exception instead of waiting for the answer.
                        if(extHalt == true)
                        {
                            setHaltException();
                        }

                        return; // wait
                    }

                    AnStandbyMasterChangeRoleResult result = intResult.get(); // pickup value, throws UnexpectedException

                    // convert result

                    HotStandbyRecoverResult recoverResult;

                    // Master-side results map onto recover results except MASTER_RECOVERY; the
                    // three slave-side results fail the future.
                    switch(result)
                    {
                        case SUCCESS:
                        {
                            recoverResult = HotStandbyRecoverResult.SUCCESS;
                            break;
                        }
                        case LINK:
                        {
                            recoverResult = HotStandbyRecoverResult.LINK;
                            break;
                        }
                        case MASTER_UP:
                        {
                            recoverResult = HotStandbyRecoverResult.MASTER_UP;
                            break;
                        }
                        case MASTER_DISABLED:
                        {
                            recoverResult = HotStandbyRecoverResult.MASTER_DISABLED;
                            break;
                        }
                        case MASTER_MAINTENANCE:
                        {
                            recoverResult = HotStandbyRecoverResult.MASTER_MAINTENANCE;
                            break;
                        }
                        // MASTER_RECOVERY is treated as unexpected for recover, while for handover
                        // it maps to RECOVERY.
                        case MASTER_RECOVERY:
                        {
                            throw PbException.newInstance("Unexpected change role result: " + result);
                        }
                        case MASTER_CONDITION:
                        {
                            recoverResult = HotStandbyRecoverResult.MASTER_CONDITION;
                            break;
                        }
                        case SLAVE_DISABLED:
                        {
                            throw PbException.newInstance("Unexpected change role result: " + result);
                        }
                        case SLAVE_MAINTENANCE:
                        {
                            throw PbException.newInstance("Unexpected change role result: " + result);
                        }
                        case SLAVE_CONDITION:
                        {
                            throw PbException.newInstance("Unexpected change role result: " + result);
                        }
                        default:
                        {
                            throw new UnimplementedEnumError(result);
                        }
                    }

                    isTrs.appendFmt(this.getClass(), trsMethod, "Recovering successful. Result: %s", recoverResult);
                    // Completed before setResult so releaseImpl leaves the future alone.
                    fixResult.set(recoverResult);

                    setResult(PbVoid.getInstance());
                    return;
                }
                catch(PbException e)
                {
                    final String message = "Recovering failed.";
                    isTrs.appendExceptionNotable(this.getClass(), trsMethod, message, e);
                    // Wraps the cause under the recover failure message.
                    fixResult.setException(PbException.newInstance(message, e));

                    setResult(PbVoid.getInstance());
                    return;
                }
            }

            /**
             * Same cleanup as for handover: an open future gets a halt exception, the request
             * signalable is removed, originator and session are released.
             */
            @Override
            protected boolean releaseImpl()
            {
                final String trsMethod = "releaseImpl";

                // An unfinished recover is completed with a HaltException on release.
                if(fixResult.isEnd() == false)
                {
                    isTrs.appendExceptionNotable(this.getClass(), trsMethod, "Recovering aborted.", PbHaltException.newInstance());
                    fixResult.setException(PbHaltException.newInstance());
                }

                if(intResult != null)
                {
                    // Detaches the task from a request that may still end later.
                    intResult.removeEndSignalable(isTask.asSignalable());
                }

                // --

                References.cleanup(fixOriginator);

                // Null when the coroutine ended before a session was found.
                References.cleanupNullable(intSession);

                // --

                return true;
            }
        }


        /**
         * Changes the master's entry in the masters enabled map of the stored master tupel's
         * config service: capture the tupel, acquire exclusive access with a random token, read
         * the current map, replace the entry for the master's configured name, and write it back
         * with the read system identifier. Once requested, exclusive access is released in
         * releaseImpl.
         */
        private final class SetMasterEnabledCoroutine extends PbNoExceptCoroutine<PbVoid>
        {
  
            /**
             * The random token identifies this coroutine's exclusive access both for set and for
             * release.
             */
            private final ExclusiveAccessToken   fixToken = ExclusiveAccessToken.newRandomInstance();

            /**
             * Caller's future, completed in processImpl or, if still open, in releaseImpl.
             */
            private final SimpleFutureResult<PbVoid, PbException>   fixResult;
            /**
             * Kept as given; may hold an explicit boolean or the default marker.
             */
            private final PbDefaultable<Boolean>                                fixEnabled;   
            
            /**
             * This coroutine's own reference to the outer tupel, null until the first step; a
             * non-null value also marks that step done.
             */
            private MasterTupel                                               intMasterTupel;

            /**
             * Acquisition future; non-null means access was requested, and releaseImpl then
             * releases the token.
             */
            private PbFutureResult<PbOptional<Void>, PbException>         intAcquireResult;
            private boolean                                                   intAcquireDone;

            /**
             * Write future; non-null means the new map was sent.
             */
            private PbFutureResult<CsObjectRecordNameToDefaultableBooleanMapSystemData, PbException>
                    intSetValueResult;
            private boolean                                                   intSetValueDone;

            /**
             * Only result is checked; enabled is stored as given.
             */
            private SetMasterEnabledCoroutine(SimpleFutureResult<PbVoid, PbException> result, PbDefaultable<Boolean> enabled)
            {
                PbArguments.checkNotNull(result, "result");

                // --

                fixResult = result;
                fixEnabled = enabled;
            }

            /**
             * Four steps, each re-entered until done: capture the tupel, acquire exclusive access,
             * compute and send the new map, wait for the write. A waiting step returns and is
             * woken by its future's end signal; during halt it ends with a halt exception instead.
             */
            @Override   
            protected void processImpl()
            {
                final String trsMethod = "processImpl";

                try
                {                
                    // The null tupel marks the first run; later runs resume at the acquire or set
                    // step.
                    if(intMasterTupel == null)
                    {
                        isTrs.appendFmt(this.getClass(), trsMethod, "Setting master enabled... Value: %s", fixEnabled.toString("(default)"));

                        // must be there

                        if(AnynodeHotStandbyStatusIpcProxy.Imp.this.intMasterTupel.isPresent() == false)
                        {
                            // Fails without touching any service when the last run found no master
                            // tupel.
                            throw PbException.newInstance("The master anynode cannot be reached via any backend.");
                        }

                        // Retained separately so the tupel stays valid for the whole coroutine
                        // even if runImpl replaces or releases the outer intMasterTupel meanwhile.
                        intMasterTupel = References.retain(AnynodeHotStandbyStatusIpcProxy.Imp.this.intMasterTupel.get());
                    }

                    // ---

                    //   - acquire service exclusive access

                    if(intAcquireResult == null)
                    {
                        intAcquireResult =
                            intMasterTupel.anynodeConfigService().hotStandbyMastersEnabled().acquireExclusiveAccess(fixToken, false, ExclusiveAccessPriority.STANDARD);

                        // The end of acquisition wakes the task so this step is checked again.
                        intAcquireResult.addEndSignalable(isTask.asSignalable());
                    }

                    if(intAcquireDone == false)
                    {
                        if(intAcquireResult.isEnd() == false)
                        {
                            if(extHalt == true)
                            {
                                // A halt during acquisition ends the coroutine; releaseImpl still
                                // releases the token because intAcquireResult is set.
                                setHaltException();
                            }

                            return; // wait
                        }   
                        
                        // Rethrows an acquisition failure, which ends the coroutine through the
                        // catch block.
                        intAcquireResult.get(); // pickup value

                        intAcquireDone = true;
                    }

                    // ---
                    
                    if(intSetValueResult == null)
                    {
                        //   - get current value

                        PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> value = intMasterTupel.anynodeConfigService().hotStandbyMastersEnabled().get(); // our target value
                        // Read only after exclusive access is held, so the new map starts from the
                        // data present at that point.
                        if(value.isPresent() == false)
                        {
                            throw PbException.newInstance("The anynode service hot standby masters enabled data is not available.");
                        }

                        //   - calculate new value by updating current one

                        PbAsserts.assertPresent(AnynodeHotStandbyStatusIpcProxy.Imp.this.intObject, "intObject");

                        // The name comes from the current configured object in the outer Imp; an
                        // assert fails if the object, its master or the master's name is missing.
                        PbOptional<HotStandbyMasterOptions> master = AnynodeHotStandbyStatusIpcProxy.Imp.this.intObject.get().getConfig().getMaster();
                        PbAsserts.assertPresent(master, "master");
                        PbAsserts.assertPresent(master.get().getXzwoName(), "master.get().getXzwoName()");
                        CsObjectRecordName anStandbyMasterName = master.get().getXzwoName().get();

                        // The builder starts from the current map, so every other entry is written
                        // back unchanged.
                        CsObjectRecordNameToDefaultableBooleanMap.Builder newValue = value.get().getData().newBuilder(); // -> this is our new value for the service

                        // Only an existing entry is updated; a name absent from the service data
                        // is rejected rather than added.
                        if(newValue.containsKey(anStandbyMasterName) == false)
                        {
                            throw PbException.newInstance(String.format("The anynode service hot standby masters enabled data does not contain the desired object. ObjectName: %s", anStandbyMasterName));
                        }
                        
                        // put returns the previous entry; it must be present because containsKey
                        // was checked on the same builder just before.
                        PbOptional<PbDefaultable<Boolean>> oldEntry = newValue.put(anStandbyMasterName, fixEnabled);
                        PbAsserts.assertPresent(oldEntry, "oldEntry");

                        // if same value there (old value equals new input), then do not update
                        boolean modified = oldEntry.get().equals(fixEnabled) == false;
                        // Compares the stored entry with fixEnabled by equals. Example: both hold
                        // explicit true, so modified is false and nothing is written.
                        if(modified == false)
                        {
                            // An unchanged value completes successfully without a write, still
                            // holding exclusive access until release.
                            isTrs.append(this.getClass(), trsMethod, "Setting master enabled successful. The value has not been modified.");

                            // Success without a write; releaseImpl still releases the acquired
                            // access.
                            fixResult.set(PbVoid.getInstance());
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        //   - set new value against the current system identifier

                        intSetValueResult = intMasterTupel.anynodeConfigService().hotStandbyMastersEnabled()
                            .set(fixToken, value.get().getSystemIdentifier(), newValue.build());

                        // The write carries the token and the system identifier of the map read
                        // above.
                        intSetValueResult.addEndSignalable(isTask.asSignalable());
                    }

                    if(intSetValueDone == false)
                    {
                        if(intSetValueResult.isEnd() == false)
                        {
                            if(extHalt == true)
                            {
                                // A halt while the write is open ends the coroutine; releaseImpl
                                // still releases the token.
                                setHaltException();
                            }

                            return; // wait
                        }   
                        
                        // A write failure thrown here skips the success trace and completion
                        // below.
                        intSetValueResult.get(); // pickup value

                        intSetValueDone = true;
                    }

                    isTrs.append(this.getClass(), trsMethod, "Setting master enabled successful.");

                    // Completes the caller's future only after the write has ended without
                    // failure.
                    fixResult.set(PbVoid.getInstance());
                    setResult(PbVoid.getInstance());
                    return;                    
                }
                catch(PbException e)
                {
                    final String message = "Setting master enabled failed.";
                    isTrs.appendExceptionNotable(this.getClass(), trsMethod, message, e);
                    // The caller sees a new exception with the master enabled failure message and
                    // the original as cause.
                    fixResult.setException(PbException.newInstance(message, e));

                    setResult(PbVoid.getInstance());
                    return;
                }
            }

            /**
             * Ends an open future with a halt exception, releases exclusive access if it was ever
             * requested, detaches the write future and drops the tupel reference.
             */
            @Override
            protected boolean releaseImpl()
            {
                final String trsMethod = "releaseImpl";

                if(fixResult.isEnd() == false)
                {
                    isTrs.appendExceptionNotable(this.getClass(), trsMethod, "Setting master enabled aborted.", PbHaltException.newInstance());
                    fixResult.setException(PbHaltException.newInstance());
                }

                // --

                // acquisition requested
                if(intAcquireResult != null)
                {
                    intAcquireResult.removeEndSignalable(isTask.asSignalable());                    

                    // Acquisition is made through the tupel, so a request implies the tupel was
                    // captured first.
                    PbAsserts.assertNotNull(intMasterTupel, "intMasterTupel");
                    // Issued whenever acquisition was requested, even if it failed or never
                    // finished.
                    intMasterTupel.anynodeConfigService().hotStandbyMastersEnabled().releaseExclusiveAccess(fixToken);                    
                }

                if(intSetValueResult != null)
                {
                    // Keeps a late end of the write from waking the task.
                    intSetValueResult.removeEndSignalable(isTask.asSignalable());    
                }

                if(intMasterTupel != null)
                {
                    // The cleanup drops this coroutine's reference last, after exclusive access
                    // was released through the tupel.
                    References.cleanup(intMasterTupel);
                }

                // --

                return true;
            }               
        }

        /**
         * Slave counterpart of SetMasterEnabledCoroutine, working on the slaves enabled map of the
         * stored slave tupel and the slave's configured name.
         */
        private final class SetSlaveEnabledCoroutine extends PbNoExceptCoroutine<PbVoid>
        {
  
            /**
             * A new random token per coroutine, so each queued setter holds its own token.
             */
            private final ExclusiveAccessToken       fixToken = ExclusiveAccessToken.newRandomInstance();

            private final SimpleFutureResult<PbVoid, PbException>   fixResult;
            /**
             * Kept as given, explicit value or default marker.
             */
            private final PbDefaultable<Boolean>                                fixEnabled;            

            // -- 

            private SlaveTupel                                                intSlaveTupel;

            /**
             * Non-null means access was requested; releaseImpl then releases fixToken.
             */
            private PbFutureResult<PbOptional<Void>, PbException>         intAcquireResult;
            private boolean                                                   intAcquireDone;

            /**
             * Non-null means the new slaves map was sent.
             */
            private PbFutureResult<CsObjectRecordNameToDefaultableBooleanMapSystemData, PbException>
                    intSetValueResult;
            private boolean                                                   intSetValueDone;

            /**
             * Only result is checked; enabled is stored as given.
             */
            private SetSlaveEnabledCoroutine(SimpleFutureResult<PbVoid, PbException> result, PbDefaultable<Boolean> enabled)
            {
                PbArguments.checkNotNull(result, "result");

                // --

                fixResult = result;
                fixEnabled = enabled;
            }

            /**
             * Same four steps as the master setter, on the slave side.
             */
            @Override
            protected void processImpl()
            {
                final String trsMethod = "processImpl";

                try
                {
                    if(intSlaveTupel == null)
                    {
                        isTrs.appendFmt(this.getClass(), trsMethod, "Setting slave enabled... Value: %s", fixEnabled.toString("(default)"));

                        // must be there

                        if(AnynodeHotStandbyStatusIpcProxy.Imp.this.intSlaveTupel.isPresent() == false)
                        {
                            // Fails without touching any service when the last run found no slave
                            // tupel.
                            throw PbException.newInstance("The slave anynode cannot be reached via any backend.");
                        }

                        // Retained separately so the tupel outlives changes to the outer
                        // intSlaveTupel while this coroutine is still running.
                        intSlaveTupel = References.retain(AnynodeHotStandbyStatusIpcProxy.Imp.this.intSlaveTupel.get());
                    }

                    // ---

                    //   - acquire service exclusive access

                    if(intAcquireResult == null)
                    {
                        // Acquisition on the slaves enabled map of the captured tupel's config
                        // service, using this coroutine's token.
                        intAcquireResult =
                            intSlaveTupel.anynodeConfigService().hotStandbySlavesEnabled().acquireExclusiveAccess(fixToken, false, ExclusiveAccessPriority.STANDARD);

                        // The end of acquisition wakes the task so this step is checked again.
                        intAcquireResult.addEndSignalable(isTask.asSignalable());
                    }

                    if(intAcquireDone == false)
                    {
                        if(intAcquireResult.isEnd() == false)
                        {
                            if(extHalt == true)
                            {
                                // A halt during acquisition ends the coroutine; the token is still
                                // released in releaseImpl.
                                setHaltException();
                            }

                            return; // wait
                        }

                        intAcquireResult.get(); // pickup value

                        intAcquireDone = true;
                    }

                    // ---

                    if(intSetValueResult == null)
                    {
                        //   - get current value

                        PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> value = intSlaveTupel.anynodeConfigService().hotStandbySlavesEnabled().get(); // our target value
                        // Read only after exclusive access is held.
                        if(value.isPresent() == false)
                        {
                            throw PbException.newInstance("The anynode service hot standby slaves enabled data is not available.");
                        }

                        //   - calculate new value by updating current one

                        PbAsserts.assertPresent(AnynodeHotStandbyStatusIpcProxy.Imp.this.intObject, "intObject");

                        // The slave name comes from the current configured object; an assert fails
                        // if the object, its slave or the slave's name is missing.
                        PbOptional<HotStandbySlaveOptions> slave = AnynodeHotStandbyStatusIpcProxy.Imp.this.intObject.get().getConfig().getSlave();
                        PbAsserts.assertPresent(slave, "slave");
                        PbAsserts.assertPresent(slave.get().getXzwoName(), "slave.get().getXzwoName()");
                        CsObjectRecordName anStandbySlaveName = slave.get().getXzwoName().get();

                        // The builder starts from the current map; only the slave's entry changes.
                        CsObjectRecordNameToDefaultableBooleanMap.Builder newValue = value.get().getData().newBuilder(); // -> this is our new value for the service

                        // A name missing from the service data is rejected rather than added.
                        if(newValue.containsKey(anStandbySlaveName) == false)
                        {
                            throw PbException.newInstance(String.format("The anynode service hot standby slaves enabled data does not contain the desired object. ObjectName: %s", anStandbySlaveName));
                        }
                        
                        // put returns the previous entry, which must be present after the
                        // containsKey check on the same builder.
                        PbOptional<PbDefaultable<Boolean>> oldEntry = newValue.put(anStandbySlaveName, fixEnabled);
                        PbAsserts.assertPresent(oldEntry, "oldEntry");

                        // if same value there (old value equals new input), then do not update
                        boolean modified = oldEntry.get().equals(fixEnabled) == false;
                        // Example: stored entry and fixEnabled both explicit false, so modified is
                        // false and no write is sent.
                        if(modified == false)
                        {
                            isTrs.append(this.getClass(), trsMethod, "Setting slave enabled successful. The value has not been modified.");

                            fixResult.set(PbVoid.getInstance());
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        //   - set new value against the current system identifier

                        intSetValueResult = intSlaveTupel.anynodeConfigService().hotStandbySlavesEnabled()
                            .set(fixToken, value.get().getSystemIdentifier(), newValue.build());

                        // The end of the write wakes the task for the final step.
                        intSetValueResult.addEndSignalable(isTask.asSignalable());
                    }

                    if(intSetValueDone == false)
                    {
                        if(intSetValueResult.isEnd() == false)
                        {
                            if(extHalt == true)
                            {
                                setHaltException();
                            }

                            return; // wait
                        }   
                        
                        // A write failure thrown here skips the success trace and completion
                        // below.
                        intSetValueResult.get(); // pickup value

                        intSetValueDone = true;
                    }

                    isTrs.append(this.getClass(), trsMethod, "Setting slave enabled successful.");

                    fixResult.set(PbVoid.getInstance());
                    setResult(PbVoid.getInstance());
                    return;                    
                }
                catch(PbException e)
                {
                    final String message = "Setting slave enabled failed.";
                    isTrs.appendExceptionNotable(this.getClass(), trsMethod, message, e);
                    // Wraps the cause under the slave enabled failure message.
                    fixResult.setException(PbException.newInstance(message, e));

                    setResult(PbVoid.getInstance());
                    return;
                }
            }

            /**
             * Same cleanup as the master setter: an open future gets a halt exception, access is
             * released if requested, the write future is detached and the tupel reference dropped.
             */
            @Override
            protected boolean releaseImpl()
            {
                final String trsMethod = "releaseImpl";

                if(fixResult.isEnd() == false)
                {
                    isTrs.appendExceptionNotable(this.getClass(), trsMethod, "Setting slave enabled aborted.", PbHaltException.newInstance());
                    fixResult.setException(PbHaltException.newInstance());
                }

                // --

                // acquisition requested
                if(intAcquireResult != null)
                {
                    intAcquireResult.removeEndSignalable(isTask.asSignalable());                    

                    // Acquisition goes through the tupel, so it must have been captured.
                    PbAsserts.assertNotNull(intSlaveTupel, "intSlaveTupel");
                    // Released whenever acquisition was requested, whatever its outcome.
                    intSlaveTupel.anynodeConfigService().hotStandbySlavesEnabled().releaseExclusiveAccess(fixToken);                    
                }

                if(intSetValueResult != null)
                {
                    intSetValueResult.removeEndSignalable(isTask.asSignalable());    
                }

                if(intSlaveTupel != null)
                {
                    // The cleanup drops this coroutine's reference last, after exclusive access
                    // was released through the tupel.
                    References.cleanup(intSlaveTupel);
                }

                // --

                return true;
            }        
        }

// ----
// ---- EXTERNALIZATION
// ----

        private void externalizeStatus(HotStandbyStatus newStatus)
        {
            // The signal fires only on a real change, so repeated runs with the same status do not
            // wake listeners.
            boolean updated = extStatus.equals(newStatus) == false;

            if(updated == true)
            {
                // Assigned before the signal is asserted, so a signalable that reads getStatus
                // when woken sees the new value.
                extStatus = newStatus;
                // The asserted signal is replaced by a fresh one, so signalables added earlier
                // fire once and must be added again to hear later updates.
                extStatusUpdatedSignal.setAsserted();
                extStatusUpdatedSignal = Signal.newInstance();
                // Trace property updated only on change, following the initial value set in the
                // constructor.
                isTrs.setProperty("status", extStatus.store());
            }
        }

// ----
// ---- TUPELS
// ----

// a tupel is a tupel (2,3,...) of foreign references which is referenced by an owning object

        private static final class MasterTupel extends BaseReferenceCountedObject
        {

            /**
             * Reference-counting sort of master tupels.
             */
            static public final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(
                            AnynodefeModule.INSTANCE,
                            MasterTupel.class
            );

            /**
             * All three parts are retained in the constructor and released in onRelease.
             */
            private final AnStandbyMasterStatusIpcProxy     fixProxy;
            private final XzwoSystemSessionEstablisher      fixSessionEstablisher;
            private final AnynodeConfigService              fixAnynodeConfigService;

            /**
             * Cached hash; 0 means not computed yet.
             */
            private int hash;

            /**
             * A null argument throws before anything is retained; after construction the tupel
             * owns one reference to each part.
             */
            public MasterTupel(
                            AnStandbyMasterStatusIpcProxy proxy,
                            XzwoSystemSessionEstablisher sessionEstablisher,
                            AnynodeConfigService anynodeConfigService)
            {
                super(SORT);

                PbArguments.checkNotNull(proxy, "proxy");
                PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");
                PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");

                fixProxy                = References.retain(proxy);
                fixSessionEstablisher   = References.retain(sessionEstablisher);
                fixAnynodeConfigService = References.retain(anynodeConfigService);
            }

            /**
             * The accessors return the held references without retaining them; holders that keep a
             * part beyond the tupel must retain it themselves.
             */
            public AnStandbyMasterStatusIpcProxy proxy() { return fixProxy; }
            public XzwoSystemSessionEstablisher sessionEstablisher() { return fixSessionEstablisher; }
            public AnynodeConfigService anynodeConfigService() { return fixAnynodeConfigService; }

            @Override
            public int hashCode()
            {
                // The hash is computed lazily and cached in hash; a computed value of 0 is not
                // cached and is recomputed each time, which is harmless because the members are
                // final.
                int result = hash;

                if(result == 0)
                {
                    final int prime = 31;
                    result = 1;
                    // Example: part hashes 2, 3 and 5 give ((31*1+2)*31+3)*31+5 = 31811.
                    result = prime * result + fixProxy.hashCode();
                    result = prime * result + fixSessionEstablisher.hashCode();
                    result = prime * result + fixAnynodeConfigService.hashCode();

                    hash = result;
                }

                return result;
            }

            /**
             * Equal when all three parts are equal, so two distinct tupels built from the same
             * references compare equal; this lets runImpl keep its stored tupel when a rerun finds
             * the same parts.
             */
            @Override
            public boolean equals(Object obj)
            {
                if(this == obj)
                {
                    return true;
                }

                if((obj instanceof MasterTupel) == false)
                {
                    return false;
                }

                // Differing cached hashes prove inequality; when either hash is still 0 the full
                // comparison runs.
                MasterTupel other = (MasterTupel)obj;

                // optimizing
                if(   hash != 0
                   && other.hash != 0
                   && hash != other.hash
                ) return false;

// proxy

                if(fixProxy.equals(other.fixProxy) == false)
                {
                    return false;
                }

// sessionEstablisher

                if(fixSessionEstablisher.equals(other.fixSessionEstablisher) == false)
                {
                    return false;
                }

// anynodeConfigService

                if(fixAnynodeConfigService.equals(other.fixAnynodeConfigService) == false)
                {
                    return false;
                }

                return true;
            }

            /**
             * Drops the three references taken in the constructor when the tupel's last reference
             * goes.
             */
            @Override
            protected void onRelease()
            {
                References.cleanup(fixProxy);
                References.cleanup(fixSessionEstablisher);
                References.cleanup(fixAnynodeConfigService);
            }

        }

        /**
         * Same structure as MasterTupel with a slave status proxy; hashing, equality and release
         * work the same way.
         */
        private static final class SlaveTupel extends BaseReferenceCountedObject
        {

            static public final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(
                            AnynodefeModule.INSTANCE,
                            SlaveTupel.class
            );

            /**
             * Retained in the constructor and released in onRelease, like the other two parts.
             */
            private final AnStandbySlaveStatusIpcProxy      fixProxy;
            private final XzwoSystemSessionEstablisher      fixSessionEstablisher;
            private final AnynodeConfigService              fixAnynodeConfigService;

            /**
             * Cached hash; 0 means not computed yet.
             */
            private int hash;

            /**
             * Null arguments throw before any part is retained.
             */
            public SlaveTupel(
                            AnStandbySlaveStatusIpcProxy proxy,
                            XzwoSystemSessionEstablisher sessionEstablisher,
                            AnynodeConfigService anynodeConfigService)
            {
                super(SORT);

                PbArguments.checkNotNull(proxy, "proxy");
                PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");
                PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");

                fixProxy                = References.retain(proxy);
                fixSessionEstablisher   = References.retain(sessionEstablisher);
                fixAnynodeConfigService = References.retain(anynodeConfigService);
            }

            public AnStandbySlaveStatusIpcProxy proxy() { return fixProxy; }
            public XzwoSystemSessionEstablisher sessionEstablisher() { return fixSessionEstablisher; }
            public AnynodeConfigService anynodeConfigService() { return fixAnynodeConfigService; }

            @Override
            public int hashCode()
            {
                // The hash is cached lazily like MasterTupel; a computed 0 is recomputed each
                // time.
                int result = hash;

                if(result == 0)
                {
                    final int prime = 31;
                    result = 1;
                    // Same combination as in MasterTupel, with the slave proxy's hash first.
                    result = prime * result + fixProxy.hashCode();
                    result = prime * result + fixSessionEstablisher.hashCode();
                    result = prime * result + fixAnynodeConfigService.hashCode();

                    hash = result;
                }

                return result;
            }

            /**
             * Equality by all three parts, so runImpl sees no change when a rerun finds the same
             * proxy, establisher and config service.
             */
            @Override
            public boolean equals(Object obj)
            {
                if(this == obj)
                {
                    return true;
                }

                if((obj instanceof SlaveTupel) == false)
                {
                    return false;
                }

                // Differing cached hashes prove inequality without comparing the parts.
                SlaveTupel other = (SlaveTupel)obj;

                // optimizing
                if(   hash != 0
                   && other.hash != 0
                   && hash != other.hash
                ) return false;

// proxy

                if(fixProxy.equals(other.fixProxy) == false)
                {
                    return false;
                }

// sessionEstablisher

                if(fixSessionEstablisher.equals(other.fixSessionEstablisher) == false)
                {
                    return false;
                }

// anynodeConfigService

                if(fixAnynodeConfigService.equals(other.fixAnynodeConfigService) == false)
                {
                    return false;
                }

                return true;
            }

            /**
             * Drops the three references taken in the constructor.
             */
            @Override
            protected void onRelease()
            {
                References.cleanup(fixProxy);
                References.cleanup(fixSessionEstablisher);
                References.cleanup(fixAnynodeConfigService);
            }

        }

// ---------------------------------------------------------------------------------------------------------------------

    } // imp

}
