/*
 * Adds a demo license when the license status lists no licenses. It waits until both the anynode
 * config service and the licenses provider report startup completed, then checks that the frontend
 * is compatible with anynode. If it is and the community license status holds an empty license
 * list, it stores the demo license and, once that succeeds, writes a license-added event to the
 * monitor. The public outer class only creates and owns an Imp, forwards anchor completion to it
 * and halts its task on release. All work happens in the Imp's task function, which reruns
 * whenever a signalable it registered fires; its progress lives in the int fields, guarded by the
 * Imp's monitor.
 */
package de.galberex.anfe.licenses;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.anynode_session.AnynodeLicensesProvider;
import de.galberex.anfe.community_license_updater.CommunityLicenseUpdateService;
import de.galberex.anfe.community_license_updater.LicenseOverallStatusSystemData;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class DemoLicenseInserterService
        extends BaseReferenceCountedObject
{
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, DemoLicenseInserterService.class);

    public static DemoLicenseInserterService newInstance(final AnynodeConfigService anynodeBackend,
                                                         final MonitorBackend anynodemonBackend,
                                                         final CommunityLicenseUpdateService communityLicenseUpdateService,
                                                         final AnynodeLicensesProvider anynodeLicensesProvider)
    {
        return newInstance(anynodeBackend,
                           anynodemonBackend,
                           communityLicenseUpdateService,
                           anynodeLicensesProvider,
                           PbOptional.empty());
    }

    /**
     * Same as the four-argument factory, but the Imp's trace stream is attached to the given
     * anchor factory while it is being constructed.
     */
    public static DemoLicenseInserterService newInstance(final AnynodeConfigService anynodeBackend,
                                                         final MonitorBackend anynodemonBackend,
                                                         final CommunityLicenseUpdateService communityLicenseUpdateService,
                                                         final AnynodeLicensesProvider anynodeLicensesProvider,
                                                         final TraceAnchorFactory anchorFactory)
    {
        return newInstance(anynodeBackend,
                           anynodemonBackend,
                           communityLicenseUpdateService,
                           anynodeLicensesProvider,
                           PbOptional.of(anchorFactory));
    }

    /**
     * All factories end here. Imp.newInstance also starts the Imp, so the startup signalables are
     * already registered when this returns.
     */
    public static DemoLicenseInserterService newInstance(final AnynodeConfigService anynodeBackend,
                                                         final MonitorBackend anynodemonBackend,
                                                         final CommunityLicenseUpdateService communityLicenseUpdateService,
                                                         final AnynodeLicensesProvider anynodeLicensesProvider,
                                                         final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new DemoLicenseInserterService(anynodeBackend,
                                              anynodemonBackend,
                                              communityLicenseUpdateService,
                                              anynodeLicensesProvider,
                                              anchorFactory);
    }

    private DemoLicenseInserterService(final AnynodeConfigService anynodeBackend,
                                       final MonitorBackend anynodemonBackend,
                                       final CommunityLicenseUpdateService communityLicenseUpdateService,
                                       final AnynodeLicensesProvider anynodeLicensesProvider,
                                       final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);
        imp = Imp.newInstance(anynodeBackend,
                              anynodemonBackend,
                              communityLicenseUpdateService,
                              anynodeLicensesProvider,
                              anchorFactory);
    }

    /**
     * Lets a caller attach the trace stream later, for example when the instance was built without
     * an anchor factory. It holds this object's monitor, and the Imp then takes its own monitor
     * for the actual call.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Halting the task first keeps it from running again. The Imp's own onRelease then unregisters
     * the signalables and drops the dependencies once its last reference is gone.
     */
    @Override
    protected void onRelease()
    {
        imp.halt();
        References.cleanup(imp);
    }

    /**
     * Owned reference, created in the constructor and cleaned up only in onRelease.
     */
    private final Imp imp;

    /**
     * Holds every dependency and all mutable state; the outer class only ever calls completeAnchor
     * and halt on it.
     */
    static final class Imp
            extends BaseReferenceCountedObject
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE,
                             Imp.class);
        /**
         * The event is built once because its parameters are fixed: "System" and the demo license
         * identifier. It is written only after a put of the demo license has finished without an
         * exception.
         */
        private static final AnynodeMonitorWriteEventLogRequestData EVENT_LOG_REQUEST_DATA = AnynodeMonitorWriteEventLogRequestData.Builder
                .newInstance(AnmMonitorEventlogEventIdentifier.LICENSE_ADDED)
                .setEventParam1("System")
                .setEventParam2(DemoLicense.INSTANCE.getIdentifier())
                .build();

        /**
         * start runs after the constructor returns, so the task's closure and the startup
         * signalables are set up only on a fully constructed instance.
         */
        public static Imp newInstance(final AnynodeConfigService anynodeBackend,
                                      final MonitorBackend anynodemonBackend,
                                      final CommunityLicenseUpdateService communityLicenseUpdateService,
                                      final AnynodeLicensesProvider anynodeLicensesProvider,
                                      final PbOptional<TraceAnchorFactory> anchorFactory)
        {
            final Imp instance = new Imp(anynodeBackend,
                                         anynodemonBackend,
                                         communityLicenseUpdateService,
                                         anynodeLicensesProvider,
                                         anchorFactory);
            instance.start();
            return instance;
        }

        private final TraceStream isTrs = Trace.newStream(DemoLicenseInserterService.class);
        private final Task isTask = Task.newInstance(new TaskFunc());
        private final AnynodeConfigService fixAnynodeConfigService;
        private final MonitorBackend fixAnynodemonBackend;
        private final CommunityLicenseUpdateService fixCommunityLicenseUpdateService;
        private final AnynodeLicensesProvider fixAnynodeLicensesProvider;
        /**
         * Becomes true once both services have reported startup completed. It never goes back to
         * false, so later runs skip that check.
         */
        private boolean intStartupCompleted;
        /**
         * Last status read from the community license service, used to skip runs where nothing
         * changed. It starts empty, so if the first getStatus also returns empty, the equality
         * check returns early and "No license overall status available." is not traced.
         */
        private PbOptional<LicenseOverallStatusSystemData> intStatus = PbOptional.empty();
        /**
         * Non-null only while a put is outstanding or its outcome has not yet been collected by
         * run; this is what stops a second put from starting.
         */
        private PbFutureResult<PbOptional<Void>, PbException> intPutDemoLicenseResult = null;

        /**
         * Rejects null arguments before retaining anything. Each retained dependency is balanced
         * by a cleanup in onRelease.
         */
        @SuppressWarnings("ConstantConditions")
        private Imp(final AnynodeConfigService anynodeBackend,
                    final MonitorBackend anynodemonBackend,
                    final CommunityLicenseUpdateService communityLicenseUpdateService,
                    final AnynodeLicensesProvider anynodeLicensesProvider,
                    final PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);
            PbArguments.checkNotNull(anynodeBackend, "anynodeBackend");
            PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");
            PbArguments.checkNotNull(communityLicenseUpdateService, "communityLicenseUpdateService");
            PbArguments.checkNotNull(anynodeLicensesProvider, "anynodeLicensesProvider");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            if (anchorFactory.isPresent())
            {
                anchorFactory.get().createAndComplete(isTrs);
            }
            fixAnynodeConfigService = References.retain(anynodeBackend);
            fixAnynodemonBackend = References.retain(anynodemonBackend);
            fixCommunityLicenseUpdateService = References.retain(communityLicenseUpdateService);
            fixAnynodeLicensesProvider = References.retain(anynodeLicensesProvider);
        }

        @SuppressWarnings("ConstantConditions")
        public void completeAnchor(final TraceAnchorFactory anchorFactory)
        {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor)
            {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Stops the task but keeps the references; they are dropped in onRelease.
         */
        public void halt()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        /**
         * Unregisters the task from each service it may have registered with before cleaning up
         * the retained references and the trace stream.
         */
        @Override
        protected void onRelease()
        {
            synchronized (isMonitor)
            {
                isTrs.append(getClass(), "onRelease", "Release");
                fixAnynodeConfigService.removeStartupCompletedSignalable(isTask.asSignalable());
                fixAnynodeLicensesProvider.removeStartupCompletedSignalable(isTask.asSignalable());
                fixCommunityLicenseUpdateService.removeStatusUpdatedSignalable(isTask.asSignalable());
                References.cleanup(fixAnynodeConfigService);
                References.cleanup(fixAnynodemonBackend);
                References.cleanup(fixCommunityLicenseUpdateService);
                References.cleanup(fixAnynodeLicensesProvider);
                References.cleanup(isTrs);
            }
        }

        /**
         * Only the startup signals are registered here. Config update and status update
         * signalables are added later, inside run.
         */
        private void start()
        {
            isTask.setClosure(this);
            fixAnynodeConfigService.addStartupCompletedSignalable(isTask.asSignalable());
            fixAnynodeLicensesProvider.addStartupCompletedSignalable(isTask.asSignalable());
        }

        private final class TaskFunc
                implements Task.TaskFunction
        {
            /**
             * Each run picks up from the saved state: it waits for startup, collects a finished
             * put, then rereads config and status. Every early return relies on a registered
             * signalable to trigger the next run.
             */
            @Override
            public void run(final Task task)
            {
                synchronized (isMonitor)
                {
                    checkReleased();

                    // If either service is still starting, the run ends; the startup completed
                    // signal from the other service runs the task again.
                    if (!intStartupCompleted)
                    {
                        if (!fixAnynodeConfigService.isStartupCompleted() ||
                            !fixAnynodeLicensesProvider.isStartupCompleted())
                        {
                            return;
                        }
                        intStartupCompleted = true;
                        isTrs.append(getClass(), "run", "Startup completed.");
                    }

                    if (intPutDemoLicenseResult != null)
                    {
                        // The put is still in progress. The end signalable added when it was
                        // started reruns the task once it finishes.
                        if (!intPutDemoLicenseResult.isEnd())
                        {
                            isTrs.append(getClass(), "run", "Demo license is being added.");
                            return;
                        }

                        // get rethrows the put's failure as PbException, so the event log is
                        // written only on success. The finally block clears the field in both
                        // cases, which allows a later run to start a new put.
                        try
                        {
                            intPutDemoLicenseResult.get();
                            isTrs.append(getClass(), "run", "Demo license added.");
                            fixAnynodemonBackend.writeEventLog(EVENT_LOG_REQUEST_DATA);
                        }
                        catch (final PbException e)
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), "run", "Could not add demo license.", e, false);
                        }
                        finally
                        {
                            intPutDemoLicenseResult = null;
                        }
                    }
                    // From here on no put is outstanding, so the code below may start one.
                    PbAsserts.assertNull(intPutDemoLicenseResult, "intPutDemoLicenseResult");

                    isTrs.append(getClass(), "run", "Getting configuration...");
                    // Registers for config updates before reading, so a missing or incompatible
                    // config is checked again on its next update. The signalable is removed only
                    // after the config is found compatible.
                    fixAnynodeConfigService.config().addUpdatedSignalable(isTask.asSignalable());
                    final PbOptional<AnynodeConfigSystemData> remoteConfig = fixAnynodeConfigService.config().get();
                    if (!remoteConfig.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "run", "Getting configuration failed.");
                        return;
                    }
                    isTrs.delNotable();
                    isTrs.append(getClass(), "run", "Getting configuration successful.");

                    // On incompatibility the run stops and stays registered for config updates, so
                    // a changed config is checked again.
                    if (!remoteConfig.get().getData().isCompatible())
                    {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "run", "The frontend is incompatible with anynode.",
                                           remoteConfig.get().getData().getModules().getIncompatibleModulesAsTracePayloadList().store(),
                                           false);
                        return;
                    }

                    fixAnynodeConfigService.config().removeUpdatedSignalable(isTask.asSignalable());
                    isTrs.append(getClass(), "run", "The frontend is compatible with anynode.");

                    // Registered on each run that gets this far, so any later status change reruns
                    // the task and is compared below.
                    fixCommunityLicenseUpdateService.addStatusUpdatedSignalable(isTask.asSignalable());
                    final PbOptional<LicenseOverallStatusSystemData> newStatus = fixCommunityLicenseUpdateService
                            .getStatus();
                    // Example: if the status was already stored in an earlier run and is unchanged
                    // now, the run ends here without starting another put.
                    if (newStatus.equals(intStatus))
                    {
                        return;
                    }
                    intStatus = newStatus;
                    if (intStatus.isPresent())
                    {
                        // An empty license list triggers one put of the demo license under a
                        // freshly generated UUID record name; a non-empty list only traces the
                        // count.
                        if (intStatus.get().getData().getLicenses().isEmpty())
                        {
                            isTrs.append(getClass(), "run", "No license found. Add demo license.");
                            intPutDemoLicenseResult =
                                    fixAnynodeLicensesProvider.putLicense(CsObjectRecordName.newUuidInstance(),
                                                                          DemoLicense.INSTANCE,
                                                                          true);
                            // When the put ends, the task reruns and the collect branch near the
                            // top of run handles the outcome.
                            intPutDemoLicenseResult.addEndSignalable(isTask.asSignalable());
                        }
                        else
                        {
                            isTrs.appendFmt(getClass(), "run", "%d licenses found.",
                                            intStatus.get().getData().getLicenses().size());
                        }
                    }
                    else
                    {
                        isTrs.append(getClass(), "run", "No license overall status available.");
                    }
                }
            }
        }
    }
}
