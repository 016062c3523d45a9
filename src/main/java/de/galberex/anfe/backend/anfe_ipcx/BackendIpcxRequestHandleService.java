/*
 * Accepts IPCX requests that change or query anynode, monitor, licence and recording state, and
 * runs each one as a coroutine driven by this service's task. Each public handle method takes the
 * monitor, checks the service is not released, queues a coroutine for the request and schedules
 * the task. runImpl then processes the queued coroutines; a coroutine that waits on a future, a
 * receive stream or a timer returns early and is processed again once that source's end signal
 * schedules the task. Configuration coroutines gate their work on one exclusive-access token
 * shared by the whole instance. Mute requests share two maps of forwarded recording sessions that
 * outlive single requests.
 */
package de.galberex.anfe.backend.anfe_ipcx;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioning;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfig;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.anynode_session.AnynodeInModuleInfoService;
import de.galberex.anfe.anynode_session.AnynodeLicModuleStatusService;
import de.galberex.anfe.anynode_session.AnynodeLicensesProvider;
import de.galberex.anfe.anynode_session.CommitProtection;
import de.galberex.anfe.anynodemon_config.AnynodemonConfig;
import de.galberex.anfe.anynodemon_config.AnynodemonConfigSystemData;
import de.galberex.anfe.anynodemon_session.AnynodemonConfigService;
import de.galberex.anfe.backend.anynode.object_import.ObjectImportMode;
import de.galberex.anfe.backend.anynode.object_import.ObjectImportUtils;
import de.galberex.anfe.community.CommunityRequestService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatus;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusAggregationService;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTableSystemData;
import de.galberex.anfe.licenses.rest.LicenseAndStatusRest;
import de.galberex.anfe.rest.RestOriginator;
import de.galberex.anfe.rest.backends.anynode.forwarded_session_recording.TelIdentRestUtils;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.anfe.system_name.UserFriendlySystemNameSystemData;
import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.anfe_ipcx.call_history.AnfeIpcxCallHistoryEntryList;
import de.galberex.anfe_ipcx.forwarded_session_recording.AnfeIpcxSetMuteData;
import de.galberex.anfe_ipcx.forwarded_session_recording.AnfeIpcxTelIdent;
import de.galberex.anfe_ipcx.licenses.AnfeIpcxLodImportOptions;
import de.galberex.anfe_ipcx.maintenance_mode.AnfeIpcxMaintenanceMode;
import de.galberex.xzwo.cs.CsConfigUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxChannelProperties;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxReceiveStream;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.ipcx_rest.IpcxRestChannelProperties;
import de.galberex.ipcx_ws.IpcxWsChannelProperties;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.Revision;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreDecode;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbVoid;
import de.galberex.pb.json2.PbStoreAndHeader;
import de.galberex.pb.rc.PbRcExpected;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntryList;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryFilter;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryRequestContinue;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryRequestStart;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryResponseCompleted;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryResponseData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryResponsePending;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo.lic.system.LicSystemId;
import de.galberex.xzwo.tel.TelIdentDbLookupMode;
import de.galberex.xzwo_system.BooleanSystemData;
import de.galberex.xzwo_system.CsConfigurationUpdaters;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.RecForwardSession;
import de.galberex.xzwo_system.RecForwardSessionEstablishment;
import de.galberex.xzwo_system.RecForwardSessionEstablishmentMap;
import de.galberex.xzwo_system.RecForwardSessionMap;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Public facade over the private Imp; it holds no request state of its own and forwards every
 * handle call to Imp while holding the shared monitor.
 */
public final class BackendIpcxRequestHandleService extends SyncHaltTaskTemplate {
    /**
     * Sort under which both the facade and its Imp are registered with the reference counting of
     * AnfeModule.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, BackendIpcxRequestHandleService.class);

    /**
     * Builds the Imp with every collaborator and wraps it in the facade. The two establishers are
     * kept apart: coroutines use the anynode one for configuration, object import, lookup and
     * mute, and the monitor one only for call history.
     */
    public static BackendIpcxRequestHandleService newInstance(AnynodeConfigService anynodeConfigService,
                                                              AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
                                                              AnynodemonConfigService anynodemonConfigService,
                                                              AnynodeInModuleInfoService anynodeModuleInfoService,
                                                              AnynodeLicModuleStatusService anynodeLicModuleStatusService,
                                                              AnynodeLicensesProvider anynodeLicensesProvider,
                                                              ConfigUploadConfigService configUploadConfigService,
                                                              CommunityRequestService communityRequestService,
                                                              LicenseAndStatusAggregationService licenseAndStatusAggregationService,
                                                              XzwoSystemSessionEstablisher anynodeSessionEstablisher,
                                                              XzwoSystemSessionEstablisher monitorSessionEstablisher,
                                                              TraceAnchorFactory anchorFactory) {
        BackendIpcxRequestHandleService.Imp imp = new BackendIpcxRequestHandleService.Imp(
                anynodeConfigService, anynodeConfigWorkingCopyService, anynodemonConfigService, anynodeModuleInfoService, anynodeLicModuleStatusService,
                anynodeLicensesProvider,
                configUploadConfigService, communityRequestService,
                licenseAndStatusAggregationService,
                anynodeSessionEstablisher,
                monitorSessionEstablisher,
                anchorFactory);
        // The finally drops the reference the factory gained by constructing Imp, both when the
        // facade is returned and when its constructor throws, so the factory keeps no reference of
        // its own.
        try {
            return new BackendIpcxRequestHandleService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Callback for SetConfigCoroutine when the working copy rejects the new configuration; it gets
     * the request and the thrown PbException and is expected to answer the request itself, since
     * the coroutine sets no response on that path.
     */
    public interface SettingAnynodeConfigFailedFunc {
        void onSettingConfigFailed(IpcxRequest request, PbException exception);
    }

    /**
     * Callback for SetConfigCoroutine after setConfig succeeded, given the request and the
     * configuration data the working copy returned, so the caller decides how to answer.
     */
    public interface SettingAnynodeConfigSuccessFunc {
        void onSuccess(IpcxRequest request, AnynodeConfigSystemData configSystemData);
    }

    /**
     * Queues a SetConfigCoroutine; all four arguments are checked non-null in its constructor, so
     * a null one throws here, before anything is queued.
     */
    public void handleSetAnynodeConfigRequest(IpcxRequest request,
                                              AnynodeConfigSystemData configSystemData,
                                              BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc settingConfigFailedFunc,
                                              BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc) {
        // Locking the same monitor the Imp uses and calling checkReleased first means a call after
        // release throws instead of queueing a coroutine that would never run.
        synchronized (isMonitor) {
            checkReleased();
            imp().handleSetAnynodeConfigRequest(request, configSystemData, settingConfigFailedFunc, successFunc);
        }
    }

    /**
     * The configuration itself is not an argument; the coroutine reads it from the request's
     * receive stream, so the caller must not consume that stream.
     */
    public void handleImportConfigurationRequest(IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleImportConfigurationRequest(request);
        }
    }

    /**
     * reassignPortsOnCollision is unboxed to boolean in the coroutine's constructor, so passing
     * null throws at queueing time.
     */
    public void handleImportObjectRequest(IpcxRequest request, PbStore objectStore, PbOptional<ObjectImportMode> importMode, PbOptional<String> comment,
                                          Boolean reassignPortsOnCollision) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleImportObjectRequest(request, objectStore, importMode, comment, reassignPortsOnCollision);
        }
    }

    /**
     * Queues a revert of the working copy to the revision current when the coroutine runs.
     */
    public void handleRevertConfigurationRequest(IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleRevertConfigurationRequest(request);
        }
    }

    /**
     * Clean, commit, call history and await-future requests go to the second coroutine list, which
     * runImpl processes after the main one.
     */
    public void handleCleanConfigurationRequest(IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleCleanConfigurationRequest(request);
        }
    }

    /**
     * The commit is attributed to the channel's user and remote address, read from the request
     * when the coroutine first runs.
     */
    public void handleCommitConfigurationRequest(IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleCommitConfigurationRequest(request);
        }
    }

    /**
     * The filter is only used for the first query; later polls continue by the identifier the
     * monitor returns.
     */
    public void handleGetCallHistoryRequest(IpcxRequest request, AnmMonitorCallHistoryFilter filter) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleGetCallHistoryRequest(request, filter);
        }
    }

    /**
     * importOptions is not checked for null here; the coroutine dereferences it on its first run.
     */
    public void handleImportLodRequest(IpcxRequest request, AnfeIpcxLodImportOptions importOptions) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleImportLodRequest(request, importOptions);
        }
    }

    /**
     * The name is checked non-null in the coroutine constructor, so a null name throws here.
     */
    public void handleSetAnynodeSystemName(IpcxRequest request, UserFriendlySystemName userFriendlySystemName) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleSetAnynodeSystemName(request, userFriendlySystemName);
        }
    }

    /**
     * Used when a caller already started an asynchronous operation and only needs it awaited on
     * this task before its onEnd runs.
     */
    public void handleAwaitFutureResult(IpcxRequest request, AwaitAndRespondFutureResultFunc<?> awaitAndRespondFutureResultFunc) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleAwaitFutureResult(request, awaitAndRespondFutureResultFunc);
        }
    }

    /**
     * The modeActive field is validated only after exclusive access is gained, so a request
     * missing it still waits for the lock before getting a bad-request error.
     */
    public void handleSetMaintenanceModeRequest(IpcxRequest request, AnfeIpcxMaintenanceMode newMaintenanceMode) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleSetMaintenanceModeRequest(request, newMaintenanceMode);
        }
    }

    /**
     * Queues an enumerate lookup of forwarded recording sessions by the given local telephone
     * identity.
     */
    public void handleLookupForwardedSessionRequest(IpcxRequest request, AnfeIpcxTelIdent requestIdentifier) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleLookupForwardedSessionRequest(request, requestIdentifier);
        }
    }

    /**
     * Mute requests for the same identifier reuse the session or pending establishment stored in
     * Imp's shared maps.
     */
    public void handleMuteForwardedSessionRequest(IpcxRequest request, AnfeIpcxSetMuteData requestData) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleMuteForwardedSessionRequest(request, requestData);
        }
    }

    /**
     * config is not null-checked; it is passed unchanged to the monitor service's setConfig.
     */
    public void handleSetMonitorConfig(IpcxRequest request, AnynodemonConfig config) {
        synchronized (isMonitor) {
            checkReleased();
            imp().handleSetMonitorConfig(request, config);
        }
    }

    /**
     * Private so that instances come only from newInstance, which constructs the matching Imp.
     */
    private BackendIpcxRequestHandleService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Narrows the template's generic imp field to this Imp; the cast holds because the only
     * constructor takes an Imp.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Holds the collaborators, the shared exclusive-access token, the two coroutine lists and the
     * forwarded-session maps; its handle methods queue coroutines and its runImpl drives them.
     */
    private static final class Imp extends SyncHaltTaskTemplate.Imp {
        /**
         * The fix-prefixed services are retained in the constructor and released once each in
         * onReleaseImpl, so they stay valid for every coroutine run.
         */
        private final AnynodeConfigService fixAnynodeConfigService;
        private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;
        private final AnynodemonConfigService fixAnynodemonConfigService;
        private final AnynodeInModuleInfoService fixAnynodeInModuleInfoService;
        private final AnynodeLicModuleStatusService fixAnynodeLicModuleStatusService;
        private final AnynodeLicensesProvider fixAnynodeLicensesProvider;
        private final ConfigUploadConfigService fixConfigUploadConfigService;
        private final CommunityRequestService fixCommunityRequestService;
        private final LicenseAndStatusAggregationService fixLicenseAndStatusAggregationService;
        private final XzwoSystemSessionEstablisher fixAnynodeSessionEstablisher;
        private final XzwoSystemSessionEstablisher fixMonitorSessionEstablisher;

        /**
         * A single token is shared by every coroutine of this instance. Once one request holds
         * exclusive access to a resource, later requests see isExclusiveAccessOwner as true and
         * skip acquiring it. Because only the set-monitor-config, maintenance-mode and
         * system-name coroutines ever release it, working-copy access stays held across requests.
         */
        private final ExclusiveAccessToken intExclusiveAccessToken = ExclusiveAccessToken.newRandomInstance();

        /**
         * Coroutines for set-config, import, revert, LOD import, system name, maintenance mode,
         * lookup, mute and monitor config; processed first in each run.
         */
        private final PendingNoExceptCoroutineList intIpcxRequestCoroutines = PendingNoExceptCoroutineList.newInstance();
        /**
         * Coroutines for call history, clean, commit and awaited future results; processed after
         * intIpcxRequestCoroutines in each run.
         */
        private final PendingNoExceptCoroutineList intIpcxRequestAwaitFutureResultCoroutines = PendingNoExceptCoroutineList.newInstance();

        /**
         * Established forwarded recording sessions keyed by the mute request's identifier, shared
         * across mute requests; runImpl drops entries whose session has ended.
         */
        private final RecForwardSessionMap.Builder intRecForwardSessions = RecForwardSessionMap.Builder.newInstance();
        /**
         * Forwarded-session establishments still in progress, keyed the same way, so a second mute
         * request for an identifier waits on the first one's establishment instead of starting
         * another.
         */
        private final RecForwardSessionEstablishmentMap.Builder intRecForwardSessionEstablishments = RecForwardSessionEstablishmentMap.Builder.newInstance();


        /**
         * Retains every collaborator; the matching releases happen in onReleaseImpl, so the
         * constructor and that method must change together.
         */
        private Imp(AnynodeConfigService anynodeConfigService,
                    AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
                    AnynodemonConfigService anynodemonConfigService,
                    AnynodeInModuleInfoService anynodeInModuleInfoService,
                    AnynodeLicModuleStatusService anynodeLicModuleStatusService,
                    AnynodeLicensesProvider anynodeLicensesProvider,
                    ConfigUploadConfigService configUploadConfigService,
                    CommunityRequestService communityRequestService,
                    LicenseAndStatusAggregationService licenseAndStatusAggregationService,
                    XzwoSystemSessionEstablisher establisher,
                    XzwoSystemSessionEstablisher monitorSessionEstablisher,
                    TraceAnchorFactory anchorFactory) {
            // Passes the facade class so the task and trace of this Imp are labelled after the
            // public service.
            super(SORT, BackendIpcxRequestHandleService.class, anchorFactory);

            this.fixAnynodeConfigService = References.retain(anynodeConfigService);
            this.fixAnynodeConfigWorkingCopyService = References.retain(anynodeConfigWorkingCopyService);
            this.fixAnynodemonConfigService = References.retain(anynodemonConfigService);
            this.fixAnynodeInModuleInfoService = References.retain(anynodeInModuleInfoService);
            this.fixAnynodeLicModuleStatusService = References.retain(anynodeLicModuleStatusService);
            this.fixAnynodeLicensesProvider = References.retain(anynodeLicensesProvider);
            this.fixConfigUploadConfigService = References.retain(configUploadConfigService);
            this.fixCommunityRequestService = References.retain(communityRequestService);
            this.fixLicenseAndStatusAggregationService = References.retain(licenseAndStatusAggregationService);
            this.fixAnynodeSessionEstablisher = References.retain(establisher);
            this.fixMonitorSessionEstablisher = References.retain(monitorSessionEstablisher);
        }

        /**
         * Each handle method in Imp repeats the facade's lock and release check because Imp can be
         * reached without the facade's own checks.
         */
        public void handleGetCallHistoryRequest(IpcxRequest request, AnmMonitorCallHistoryFilter filter) {
            synchronized (isMonitor) {
                checkReleased();

                // Creates and completes an anchor linking the request's trace to this service's
                // trace, so the coroutine's later steps can be followed from the request.
                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                // Queued in the second list, so within one run it is processed after all pending
                // configuration coroutines.
                intIpcxRequestAwaitFutureResultCoroutines.add(
                        new GetCallHistoryCoroutine(request,
                               filter
                        )
                );
                // Scheduling the task makes runImpl process the new coroutine even if no other
                // signal is pending.
                isTask.schedule();
            }
        }

        /**
         * Only queues; the outcome is reported through settingConfigFailedFunc or successFunc from
         * within the task's run, not from this call.
         */
        public void handleSetAnynodeConfigRequest(IpcxRequest request,
                                                  AnynodeConfigSystemData configSystemData,
                                                  BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc settingConfigFailedFunc,
                                                  BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc) {
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestCoroutines.add(
                        new SetConfigCoroutine(
                                request,
                                configSystemData,
                                settingConfigFailedFunc,
                                successFunc)
                );
                isTask.schedule();
            }
        }

        /**
         * The coroutine reads the maximum upload size from the upload options at construction, so
         * a change to those options affects only later requests.
         */
        public void handleImportConfigurationRequest(IpcxRequest request) {
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestCoroutines.add(
                        new ImportConfigCoroutine(
                                request)
                );
                isTask.schedule();
            }
        }

        /**
         * Holds the object store unchanged until the coroutine passes it to the anynode session
         * for an update.
         */
        public void handleImportObjectRequest(IpcxRequest request, PbStore objectStore,
                                              PbOptional<ObjectImportMode> importMode,
                                              PbOptional<String> comment,
                                              Boolean reassignPortsOnCollision) {
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestCoroutines.add(
                        new ImportObjectCoroutine(
                                request,
                                objectStore,
                                importMode,
                                comment,
                                reassignPortsOnCollision)
                );
                isTask.schedule();
            }
        }

        /**
         * Revert runs in the first list, in queue order with other configuration changes.
         */
        public void handleRevertConfigurationRequest(IpcxRequest request) {
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestCoroutines.add(
                        new RevertConfigCoroutine(request)
                );
                isTask.schedule();
            }
        }

        /**
         * Queued in the second list like commit, so a clean waits behind the configuration
         * coroutines already in the first list of the same run.
         */
        public void handleCleanConfigurationRequest(IpcxRequest request) {
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestAwaitFutureResultCoroutines.add(
                        new CleanConfigCoroutine(request)
                );
                isTask.schedule();
            }
        }

        /**
         * The commit result is asynchronous; the coroutine stays queued until the commit future
         * ends.
         */
        public void handleCommitConfigurationRequest(IpcxRequest request) {
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestAwaitFutureResultCoroutines.add(
                        new CommitConfigCoroutine(request)
                );
                isTask.schedule();
            }
        }

        /**
         * Requests a license for the given LOD key and adds it to the anynode licenses.
         */
        public void handleImportLodRequest(IpcxRequest request,
                                           AnfeIpcxLodImportOptions importOptions) {
            // Unlike the configuration handlers, the queued LOD coroutine takes no exclusive
            // access.
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestCoroutines.add(
                        new ImportLodCoroutine(
                                request,
                                importOptions
                        )
                );
                isTask.schedule();
            }
        }

        /**
         * The system name coroutine takes exclusive access on the system-name value, not on the
         * working copy.
         */
        public void handleSetAnynodeSystemName(IpcxRequest request, UserFriendlySystemName userFriendlySystemName) {
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestCoroutines.add(
                        new SetSystemNameCoroutine(request, userFriendlySystemName)
                );
                isTask.schedule();
            }
        }

        /**
         * Only the function and its end signal are used by the coroutine; the request serves here
         * for trace anchoring.
         */
        public void handleAwaitFutureResult(IpcxRequest request,
                                            AwaitAndRespondFutureResultFunc<?> awaitAndRespondFutureResultFunc) {
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestAwaitFutureResultCoroutines.add(
                        new AwaitFutureResultCoroutine(request, awaitAndRespondFutureResultFunc)
                );
                isTask.schedule();
            }
        }

        /**
         * Queues the maintenance mode change in the first list.
         */
        public void handleSetMaintenanceModeRequest(IpcxRequest request, AnfeIpcxMaintenanceMode newMaintenanceMode) {
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestCoroutines.add(
                        new HandleSetMaintenanceModeRequestCoroutine(request, newMaintenanceMode)
                );
                isTask.schedule();
            }
        }

        /**
         * No exclusive access is needed; the lookup goes straight to the recording interface of
         * the anynode session.
         */
        public void handleLookupForwardedSessionRequest(IpcxRequest request, AnfeIpcxTelIdent sessionIdentifier) {
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestCoroutines.add(
                        new HandleLookupForwardedSessionRequestCoroutine(request, sessionIdentifier)
                );
                isTask.schedule();
            }
        }

        /**
         * Mute requests share state through intRecForwardSessions and
         * intRecForwardSessionEstablishments.
         */
        public void handleMuteForwardedSessionRequest(IpcxRequest request, AnfeIpcxSetMuteData requestData) {
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestCoroutines.add(
                        new HandleMuteForwardedSessionRequestCoroutine(request, requestData)
                );
                isTask.schedule();
            }
        }
        /**
         * The monitor configuration uses its own exclusive access on the monitor config service,
         * released when the coroutine is released.
         */
        public void handleSetMonitorConfig(IpcxRequest request, AnynodemonConfig config) {
            synchronized (isMonitor) {
                checkReleased();

                request.trs().parentAnchorFactory().createAndComplete(isTrs);

                intIpcxRequestCoroutines.add(
                        new HandleSetMonitorConfigCoroutine(request, config)
                );
                isTask.schedule();
            }
        }

        /**
         * Applies a whole configuration to the working copy under exclusive access and hands
         * success or failure to the caller's callbacks.
         */
        private class SetConfigCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final IpcxRequest fixRequest;
            private final AnynodeConfigSystemData fixConfigSystemData;
            private final SettingAnynodeConfigFailedFunc settingConfigFailedFunc;
            private final SettingAnynodeConfigSuccessFunc successFunc;

            /**
             * Set once access is confirmed so later runs skip the ownership check and the
             * acquisition.
             */
            private boolean exclusiveAccess = false;
            /**
             * Non-null once acquisition was started; keeps the same future across runs so
             * acquireExclusiveAccess is called at most once per coroutine.
             */
            private PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccessResult = null;

            public SetConfigCoroutine(IpcxRequest request,
                                      AnynodeConfigSystemData configSystemData,
                                      SettingAnynodeConfigFailedFunc settingConfigFailedFunc,
                                      SettingAnynodeConfigSuccessFunc successFunc
            ) {
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(configSystemData, "configSystemData");
                PbArguments.checkNotNull(settingConfigFailedFunc, "settingConfigFailedFunc");
                PbArguments.checkNotNull(successFunc, "successFunc");
                this.fixRequest = References.retain(request);
                this.fixConfigSystemData = configSystemData;
                this.settingConfigFailedFunc = settingConfigFailedFunc;
                this.successFunc = successFunc;
            }

            /**
             * Runs possibly several times: first while acquisition is pending, then once to apply
             * the config, which is synchronous here.
             */
            @Override
            protected void processImpl() {
                // Exclusive-access gate shared in shape by the configuration coroutines: if the
                // token already owns access (for example from an earlier request), it proceeds at
                // once; otherwise it starts one acquisition, waits for its end, and on failure
                // answers with an error.
                if (!exclusiveAccess) {
                    if (!fixAnynodeConfigWorkingCopyService.isExclusiveAccessOwner(intExclusiveAccessToken)) {
                        // Acquisition starts only on the first run without ownership; later runs
                        // fall through to the end check on the stored future.
                        if (acquireExclusiveAccessResult == null) {
                            // this will intentionally claim (Commit-Protection, Upload etc.)
                            acquireExclusiveAccessResult = fixAnynodeConfigWorkingCopyService.acquireExclusiveAccess(
                                    intExclusiveAccessToken,
                                    true, ExclusiveAccessPriority.STANDARD);
                            // Registering the task as end signal ensures runImpl runs again when
                            // acquisition finishes.
                            acquireExclusiveAccessResult.addEndSignalable(
                                    isTask.asSignalable()
                            );
                        }

                        // Returning without setResult leaves the coroutine queued until the next
                        // run.
                        if (!acquireExclusiveAccessResult.isEnd()) {
                            return;
                        }
                        // get() rethrows the acquisition failure, which ends the coroutine with an
                        // error response.
                        try {
                            acquireExclusiveAccessResult.get();
                        } catch (PbException e) {
                            fixRequest.setResponseError(
                                    PbException.newInstance("Acquiring exclusive anynode " +
                                            "configuration access failed.", e));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        // Both branches set the flag, so ownership is never rechecked on later
                        // runs of this coroutine.
                        exclusiveAccess = true;
                    } else {
                        exclusiveAccess = true;
                    }
                }

                AnynodeConfigSystemData newConfig;
                // The system identifier of the supplied data is passed along with its
                // configuration; Overwrite.nothing() leaves commit protection unchanged and no
                // revision is passed.
                try {
                    newConfig = fixAnynodeConfigWorkingCopyService.setConfig(
                            intExclusiveAccessToken,
                            PbOptional.of(fixConfigSystemData.getSystemIdentifier()),
                            fixConfigSystemData.getData(),
                            Overwrite.nothing(),
                            PbOptional.empty()
                    );
                } catch (PbException e) {
                    // On failure the callback answers; setResult still ends the coroutine so it
                    // leaves the queue.
                    settingConfigFailedFunc.onSettingConfigFailed(fixRequest, e);
                    setResult(PbVoid.getInstance());
                    return;
                }

                // The callback receives the data returned by setConfig, not the data that was
                // submitted.
                successFunc.onSuccess(fixRequest, newConfig);

                setResult(PbVoid.getInstance());
            }

            /**
             * Releases the request retained in the constructor; exclusive access is kept on
             * release here.
             */
            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }

        /**
         * Writes a new monitor configuration under monitor-config exclusive access and answers
         * with an empty success or an internal error.
         */
        private class HandleSetMonitorConfigCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final IpcxRequest fixRequest;
            private final AnynodemonConfig fixConfig;

            /**
             * Same gate state as the anynode coroutines, but checked against the monitor config
             * service.
             */
            private boolean exclusiveAccess = false;
            private PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccessResult = null;
            /**
             * Non-null once setConfig was started, so the write happens at most once even if the
             * task runs several times while it is pending.
             */
            private PbFutureResult<AnynodemonConfigSystemData, PbException> setConfigResult = null;
            public HandleSetMonitorConfigCoroutine(IpcxRequest request, AnynodemonConfig config) {
                PbArguments.checkNotNull(request, "request");
                this.fixRequest = References.retain(request);
                this.fixConfig = config;
            }

            @Override
            protected void processImpl() {

                // Access is acquired with claim set to false, unlike the working-copy coroutines.
                if (!exclusiveAccess) {
                    if (!fixAnynodemonConfigService.isConfigExclusiveAccessOwner(intExclusiveAccessToken)) {
                        if (acquireExclusiveAccessResult == null) {
                            // this will not intentionally claim (Commit-Protection, Upload etc.)
                            acquireExclusiveAccessResult = fixAnynodemonConfigService.acquireConfigExclusiveAccess(
                                    intExclusiveAccessToken,
                                    false, ExclusiveAccessPriority.STANDARD);
                            acquireExclusiveAccessResult.addEndSignalable( isTask.asSignalable());
                        }

                        if (!acquireExclusiveAccessResult.isEnd()) {
                            return;
                        }
                        try {
                            acquireExclusiveAccessResult.get();
                        } catch (PbException e) {
                            fixRequest.setResponseError(
                                    PbException.newInstance("Acquiring exclusive monitor " +
                                            "configuration access failed.", e));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        exclusiveAccess = true;
                    } else {
                        exclusiveAccess = true;
                    }
                }
                // The current monitor config is read only to get its system identifier, which
                // setConfig needs next to the new config.
                if (setConfigResult == null) {
                    PbOptional<AnynodemonConfigSystemData> configSystemData =
                            fixAnynodemonConfigService.getConfig();
                    // Without a current monitor config no identifier exists, so the request fails
                    // with an internal error instead of writing.
                    if (!configSystemData.isPresent()) {
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance("Monitor config unavailable"));
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    // The write is asynchronous; its end signal reschedules the task.
                    setConfigResult = fixAnynodemonConfigService.setConfig(intExclusiveAccessToken, configSystemData.get().getSystemIdentifier(), fixConfig);
                    setConfigResult.addEndSignalable(isTask.asSignalable());
                }
                if (!setConfigResult.isEnd()) {
                    return;
                }
                // Success answers with an empty response; any failure from get() is wrapped as an
                // internal server error.
                try {
                    setConfigResult.get();
                    fixRequest.setResponse();
                } catch (PbException e) {
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                }
                setResult(PbVoid.getInstance());
            }


            /**
             * Releases monitor exclusive access on every release path, whether the write
             * succeeded, failed or never started.
             */
            @Override
            protected boolean releaseImpl() {
                fixAnynodemonConfigService.releaseConfigExclusiveAccess(intExclusiveAccessToken);
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }

        /**
         * Receives an uploaded configuration from the request stream, has the anynode session
         * update it, converts the result and stores it in the working copy, optionally setting
         * commit protection.
         */
        private class ImportConfigCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final IpcxRequest fixRequest;
            /**
             * Limit in bytes, taken from upload options with the module default when unset, and
             * narrowed to int by intValue.
             */
            private final int intMaxUploadSize;
            /**
             * Obtained from the request on the first receiving run and released in releaseImpl.
             */
            private IpcxReceiveStream intReceiveStream;
            /**
             * Retained rather than just used, because its system identifier is read on a later
             * run; released in releaseImpl.
             */
            private XzwoSystemSession intSession;

            private boolean exclusiveAccess = false;
            private PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccessResult = null;

            /**
             * Becomes true when the stream has ended; every step after upload depends on it.
             */
            private boolean configUploaded = false;
            /**
             * Collects the received chunks in order; created together with the stream.
             */
            private PbBuffer.Builder uploadedConfigBuffer;

            /**
             * updateConfigResult keeps the asynchronous update across runs, and
             * uploadedCsConfiguration holds its converted result.
             */
            private boolean configUpdated = false;
            private PbFutureResult<PbStore, PbException> updateConfigResult = null;
            private CsConfiguration uploadedCsConfiguration = null;

            /**
             * Each run reads at most this many bytes, so an upload of 20000 bytes needs at least
             * three runs (8192 + 8192 + 3616).
             */
            private static final int RECEIVE_CHUNK_SIZE = 8192;

            public ImportConfigCoroutine(IpcxRequest request) {
                PbArguments.checkNotNull(request, "request");
                this.fixRequest = References.retain(request);
                // Reading the options here fixes the limit for the whole upload even if options
                // change while it is in progress.
                this.intMaxUploadSize = fixConfigUploadConfigService.getOptions().getMaxFileSize().orDefault(ConfigUploadConfig.getMaxFileSizeDefault()).intValue();
            }

            @Override
            protected void processImpl() {
                if (!exclusiveAccess) {
                    if (!fixAnynodeConfigWorkingCopyService.isExclusiveAccessOwner(intExclusiveAccessToken)) {
                        if (acquireExclusiveAccessResult == null) {
                            // this will intentionally claim (Commit-Protection, Upload etc.)
                            acquireExclusiveAccessResult = fixAnynodeConfigWorkingCopyService.acquireExclusiveAccess(
                                    intExclusiveAccessToken,
                                    true, ExclusiveAccessPriority.STANDARD);
                            acquireExclusiveAccessResult.addEndSignalable(
                                    isTask.asSignalable()
                            );
                        }

                        if (!acquireExclusiveAccessResult.isEnd()) {
                            return;
                        }
                        try {
                            acquireExclusiveAccessResult.get();
                        } catch (PbException e) {
                            fixRequest.setResponseError(
                                    PbException.newInstance("Acquiring exclusive anynode " +
                                            "configuration access failed.", e));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        exclusiveAccess = true;
                    } else {
                        exclusiveAccess = true;
                    }
                }

                // Upload phase, repeated once per run until the stream ends.
                if (!configUploaded) {
                    // First run of this phase: takes the stream and registers end and error
                    // signals, so a finished or failed stream reschedules the task.
                    if (intReceiveStream == null) {
                        intReceiveStream = fixRequest.getStream();

                        intReceiveStream.addEndSignalable(isTask.asSignalable());
                        intReceiveStream.addErrorSignalable(isTask.asSignalable());
                        uploadedConfigBuffer = PbBuffer.Builder.newInstance();
                    }
                    // A stream error is passed to the response as is and ends the coroutine.
                    if (intReceiveStream.getError().isPresent()) {
                        fixRequest.setResponseError(intReceiveStream.getError().get());
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    // The check uses the bytes received so far, before this run's receive. With a
                    // limit of 10000, two runs receive 16384 bytes and, if the stream has not
                    // ended, the next run answers bad request.
                    if (intReceiveStream.getTotalReceived().longValue() > intMaxUploadSize) {
                        fixRequest.setResponseError(IpcxBadRequestException.newInstance("Max file size exceeded."));
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    // Registers for receive-ready alerts on every run, so more data arriving also
                    // wakes the task.
                    intReceiveStream.addReceiveReadyAlertable(isTask.asAlertable());

                    // At most one chunk per run; more data is taken on following runs.
                    if (intReceiveStream.isReceiveReady()) {
                        PbBuffer receivedChunk = intReceiveStream.receive(RECEIVE_CHUNK_SIZE);
                        uploadedConfigBuffer.append(receivedChunk);
                    }
                    // Once the stream ends, the alert is removed so the finished stream no longer
                    // wakes the task.
                    if (intReceiveStream.isEnd()) {
                        intReceiveStream.removeReceiveReadyAlertable(isTask.asAlertable());
                        configUploaded = true;
                    }
                }

                // Still receiving; wait for the next signal or alert.
                if (!configUploaded) {
                    return;
                }

                // Update phase: decodes the buffer, then runs one asynchronous update on the
                // anynode session.
                if (!configUpdated) {
                    if (updateConfigResult == null) {
                        PbStoreAndHeader storeAndHeader;
                        try {
                            // Decoding uses the whole buffer; a header, when present, must name
                            // the configuration sort, while a bare store without a header is
                            // accepted.
                            storeAndHeader = PbStoreDecode.decode(uploadedConfigBuffer.build()).getOrThrow();
                            if (storeAndHeader.getHeader().isPresent()) {
                                // check if type is correct
                                storeAndHeader.getHeader().get().checkType(CsConfigUtils.SORT_NAME);
                            }
                        } catch (PbException e) {
                            fixRequest.setResponseError(IpcxBadRequestException.newInstance(e));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        // The expected wrapper is always cleaned up in finally, while the session
                        // itself is retained into intSession.
                        PbRcExpected<XzwoSystemSession> session = fixAnynodeSessionEstablisher.getSession3();
                        try {
                            // A missing session becomes an internal server error rather than a bad
                            // request, since the upload itself was valid.
                            intSession = session.getAndRetainOrThrow();

                        } catch (PbException e) {
                            fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                            setResult(PbVoid.getInstance());
                            return;
                        } finally {
                            References.cleanup(session);
                        }

                        // The update's end signal reschedules the task; until it ends, later runs
                        // return at the end check below.
                        updateConfigResult = intSession.csipc().update(storeAndHeader.getStore());
                        updateConfigResult.addEndSignalable(isTask.asSignalable());
                    }
                    if (!updateConfigResult.isEnd()) {
                        return;
                    }
                    PbStore csConfigStore;
                    try {
                        csConfigStore = updateConfigResult.get();
                    } catch (PbException e) {
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    // update anynode-specific configuration data:
                    uploadedCsConfiguration = CsConfigurationUpdaters.update(fixRequest.trs(), CsConfiguration.restore(csConfigStore));
                }

                // the above code ensures this is non-null (would be anyway when configUpdated is true).
                if (!configUploaded) {
                    return;
                }


                // Converts the updated configuration into the working copy's form, giving new
                // random identifiers where the partitioning asks for them; conversion errors count
                // as a bad request.
                ConfigStatusConfiguration configFromXzwo;
                try {
                    configFromXzwo = AnynodePartitioning.fromCsConfiguration(uploadedCsConfiguration, () -> PbIdentifier.newRandomInstance()).getConfig();
                } catch (PbConversionException e) {
                    fixRequest.setResponseError(IpcxBadRequestException.newInstance(e));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // Optional commitProtection parameter: true maps to ENABLE, false to DISABLE, and
                // absent leaves commit protection as it is.
                PbOptional<Boolean> commitProtectionBool = fixRequest.getParams().getValueBool("commitProtection");
                Overwrite<CommitProtection> commitProtection = Overwrite.nothing();
                if (commitProtectionBool.isPresent()) {
                    commitProtection = Overwrite.with(commitProtectionBool.get() ? CommitProtection.ENABLE : CommitProtection.DISABLE);
                }

                // Uses the identifier of the session that performed the update, not one from the
                // uploaded data.
                PbIdentifier systemIdentifier = intSession.getSystemIdentifier();

                try {
                    // client already holds exclusive upload access:
                    fixAnynodeConfigWorkingCopyService.setConfig(intExclusiveAccessToken, PbOptional.of(systemIdentifier), configFromXzwo, commitProtection, PbOptional.empty());
                } catch (PbException e) {
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // Success answers with an empty response.
                fixRequest.setResponse();
                setResult(PbVoid.getInstance());
            }

            /**
             * Stream and session may still be null if the coroutine ended early, hence the
             * nullable cleanups.
             */
            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                References.cleanupNullable(intReceiveStream);
                References.cleanupNullable(intSession);
                return super.releaseImpl();
            }
        }

        /**
         * Imports objects from a store into the current working-copy configuration, cloning them
         * under a chosen mode and comment, then writes the merged configuration back for the
         * revision it was based on.
         */
        private class ImportObjectCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final IpcxRequest fixRequest;

            private boolean exclusiveAccess = false;
            private PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccessResult = null;

            /**
             * Request arguments kept as given; importMode and newComment are optional, and the
             * port flag was unboxed in the constructor.
             */
            private final PbStore objectStore;
            private final PbOptional<ObjectImportMode> importMode;
            private final PbOptional<String> newComment;
            private final boolean reassignPortsOnCollision;

            /**
             * Set once the session's update result has been converted; a non-null value means the
             * update phase is done.
             */
            private CsConfiguration uploadedObjects = null;
            /**
             * Kept across runs so the update is started only once.
             */
            private PbFutureResult<PbStore, PbException> updateCsConfigResult = null;

            /**
             * Unlike the other coroutines, no null checks are made here; reassignPortsOnCollision
             * must not be null because it is unboxed.
             */
            public ImportObjectCoroutine(IpcxRequest request, PbStore objectStore,
                                         PbOptional<ObjectImportMode> importMode, PbOptional<String> comment, Boolean reassignPortsOnCollision) {
                this.fixRequest = References.retain(request);
                this.objectStore = objectStore;
                this.importMode = importMode;
                this.newComment = comment;
                this.reassignPortsOnCollision = reassignPortsOnCollision;
            }

            @Override
            protected void processImpl() {
                if (!exclusiveAccess) {
                    if (!fixAnynodeConfigWorkingCopyService.isExclusiveAccessOwner(intExclusiveAccessToken)) {
                        if (acquireExclusiveAccessResult == null) {
                            // this will intentionally claim (Commit-Protection, Upload etc.)
                            acquireExclusiveAccessResult = fixAnynodeConfigWorkingCopyService.acquireExclusiveAccess(
                                    intExclusiveAccessToken,
                                    true, ExclusiveAccessPriority.STANDARD);
                            acquireExclusiveAccessResult.addEndSignalable(
                                    isTask.asSignalable()
                            );
                        }

                        if (!acquireExclusiveAccessResult.isEnd()) {
                            return;
                        }
                        try {
                            acquireExclusiveAccessResult.get();
                        } catch (PbException e) {
                            fixRequest.setResponseError(
                                    PbException.newInstance("Acquiring exclusive anynode " +
                                            "configuration access failed.", e));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        exclusiveAccess = true;
                    } else {
                        exclusiveAccess = true;
                    }
                }

                // Update phase: the object store is passed through the anynode session and
                // converted with the module's configuration updaters.
                if (uploadedObjects == null) {
                    if (updateCsConfigResult == null) {
                        // The session is used only to start the update. The expected wrapper
                        // itself is always cleaned up.
                        PbRcExpected<XzwoSystemSession> session = fixAnynodeSessionEstablisher.getSession3();
                        try {
                            // Registering the end signal inside the try means it is only done when
                            // the update actually started.
                            updateCsConfigResult = session.getOrThrow().csipc().update(objectStore);
                            updateCsConfigResult.addEndSignalable(isTask.asSignalable());
                        } catch (PbException e) {
                            fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                            setResult(PbVoid.getInstance());
                            return;
                        } finally {
                            References.cleanup(session);
                        }
                    }
                    if (!updateCsConfigResult.isEnd()) {
                        return;
                    }

                    try {
                        // A restoration error in the update result means the uploaded objects were
                        // malformed and answers bad request; any other PbException is passed to
                        // the response as is.
                        uploadedObjects = CsConfigurationUpdaters.update(isTrs, CsConfiguration.restore(updateCsConfigResult.get()));
                    } catch (PbRestorationException e) {
                        fixRequest.setResponseError(IpcxBadRequestException.newInstance(e));
                        setResult(PbVoid.getInstance());
                        return;
                    } catch (PbException e) {
                        fixRequest.setResponseError(e);
                        setResult(PbVoid.getInstance());
                        return;
                    }
                }

                // Without module info the import runs against an empty interface table.
                InNwInterfaceTable interfaces = InNwInterfaceTable.getEmptyInstance();
                PbOptional<InModuleInfo> inModuleInfo = fixAnynodeInModuleInfoService.getValue();
                if (inModuleInfo.isPresent()) {
                    interfaces = inModuleInfo.get().getInterfaces();
                }

                // Reads the configuration together with its revision; both the base objects and
                // the later write rely on this one pair.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configAndRevision = fixAnynodeConfigWorkingCopyService.getConfig();
                if (!configAndRevision.getValue0().isPresent()) {
                    String reason = "anynode configuration is unavailable.";
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance(reason));
                    setResult(PbVoid.getInstance());
                    return;
                }
                // Starts from the existing objects so imported ones are added to, not replacing,
                // the current set.
                ConfigStatusObjectTable.Builder dstObjects = configAndRevision.getValue0().get().getData().getObjects().newBuilder();
                // Empty, so no name is excluded from the import.
                CsObjectRecordNameSet nameBlacklist = CsObjectRecordNameSet.getEmptyInstance();
                String commentFallback; ConfigStatusObjectTable.CloneCommentFallbackUsage commentFallbackUsage;
                // With a comment given, its trimmed text replaces the clone comment, for example "
                // lab  " becomes "lab". Without one, "Copy of " is used as a prefix.
                if (newComment.isPresent()) {
                    commentFallback = newComment.get().trim();
                    commentFallbackUsage = ConfigStatusObjectTable.CloneCommentFallbackUsage.USE_ENTIRE_STRING;
                } else {
                    commentFallback = "Copy of ";
                    commentFallbackUsage = ConfigStatusObjectTable.CloneCommentFallbackUsage.USE_AS_PREFIX;
                }
                AnynodePartitioning partitioning;
                try {
                    // Converting the updated objects fails with bad request if the data cannot be
                    // partitioned.
                    partitioning = AnynodePartitioning.fromCsConfiguration(uploadedObjects, () -> PbIdentifier.newRandomInstance());
                } catch (PbConversionException e) {
                    fixRequest.setResponseError(IpcxBadRequestException.newInstance(e));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // Without an import mode in the request, CANCEL is used. The clones are added into
                // dstObjects, which is then built into a copy of the current configuration with
                // only its objects replaced.
                ObjectImportUtils.importObjects(dstObjects, partitioning.getConfig().getObjects(), nameBlacklist, importMode.orElse(ObjectImportMode.CANCEL), commentFallback,
                        commentFallbackUsage, reassignPortsOnCollision, interfaces);
                // objects have been cloned, config still needs to be changed:
                ConfigStatusConfiguration newConfiguration = configAndRevision.getValue0().get().getData()
                        .newBuilder()
                        .setObjects(dstObjects.build())
                        .build();
                // Writes with the identifier and revision read above; a failure is passed to the
                // response unchanged.
                try {
                    fixAnynodeConfigWorkingCopyService.setConfig(intExclusiveAccessToken, PbOptional.of(configAndRevision.getValue0().get().getSystemIdentifier()),
                            newConfiguration, Overwrite.nothing(), PbOptional.of(configAndRevision.getValue1()));
                } catch (PbException e) {
                    fixRequest.setResponseError(e);
                    setResult(PbVoid.getInstance());
                    return;
                }
                // The response is a store holding only value "Success.".
                PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                // respond with a simple success message instead of the updated configuration:
                responseBuilder.setValue("value", "Success.");
                fixRequest.setResponse(responseBuilder.build());
                setResult(PbVoid.getInstance());
            }

            /**
             * Only the request is retained by this coroutine, so it is the only reference released
             * here.
             */
            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }

        /**
         * Reverts the working copy under exclusive access, passing the revision read in the same
         * run.
         */
        private class RevertConfigCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final IpcxRequest fixRequest;

            private boolean exclusiveAccess = false;
            private PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccessResult = null;

            public RevertConfigCoroutine(IpcxRequest request) {
                PbArguments.checkNotNull(request, "request");
                this.fixRequest = References.retain(request);
            }

            @Override
            protected void processImpl() {
                if (!exclusiveAccess) {
                    if (!fixAnynodeConfigWorkingCopyService.isExclusiveAccessOwner(intExclusiveAccessToken)) {
                        if (acquireExclusiveAccessResult == null) {
                            // this will intentionally claim (Commit-Protection, Upload etc.)
                            acquireExclusiveAccessResult = fixAnynodeConfigWorkingCopyService.acquireExclusiveAccess(
                                    intExclusiveAccessToken,
                                    true, ExclusiveAccessPriority.STANDARD);
                            acquireExclusiveAccessResult.addEndSignalable(
                                    isTask.asSignalable()
                            );
                        }

                        if (!acquireExclusiveAccessResult.isEnd()) {
                            return;
                        }
                        try {
                            acquireExclusiveAccessResult.get();
                        } catch (PbException e) {
                            fixRequest.setResponseError(
                                    PbException.newInstance("Acquiring exclusive anynode " +
                                            "configuration access failed.", e));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        exclusiveAccess = true;
                    } else {
                        exclusiveAccess = true;
                    }
                }

                // The configuration part of the pair may be absent; only the revision is used
                // here.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configAndRevision = fixAnynodeConfigWorkingCopyService.getConfig();

                try {
                    // Any failure of revert is passed to the response unchanged.
                    fixAnynodeConfigWorkingCopyService.revert(intExclusiveAccessToken, PbOptional.of(configAndRevision.getValue1()));
                } catch (PbException e) {
                    fixRequest.setResponseError(e);
                    setResult(PbVoid.getInstance());
                    return;
                }

                // Success answers with an empty response.
                fixRequest.setResponse();
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }

        /**
         * Cleans the working copy under exclusive access, for the current system identifier and
         * revision.
         */
        private class CleanConfigCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final IpcxRequest fixRequest;

            private boolean exclusiveAccess = false;
            private PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccessResult = null;

            public CleanConfigCoroutine(IpcxRequest request) {
                PbArguments.checkNotNull(request, "request");
                this.fixRequest = References.retain(request);
            }

            @Override
            protected void processImpl() {
                if (!exclusiveAccess) {
                    if (!fixAnynodeConfigWorkingCopyService.isExclusiveAccessOwner(intExclusiveAccessToken)) {
                        if (acquireExclusiveAccessResult == null) {
                            // this will intentionally claim (Commit-Protection, Upload etc.)
                            acquireExclusiveAccessResult = fixAnynodeConfigWorkingCopyService.acquireExclusiveAccess(
                                    intExclusiveAccessToken,
                                    true, ExclusiveAccessPriority.STANDARD);
                            acquireExclusiveAccessResult.addEndSignalable(
                                    isTask.asSignalable()
                            );
                        }

                        if (!acquireExclusiveAccessResult.isEnd()) {
                            return;
                        }
                        try {
                            acquireExclusiveAccessResult.get();
                        } catch (PbException e) {
                            fixRequest.setResponseError(
                                    PbException.newInstance("Acquiring exclusive anynode " +
                                            "configuration access failed.", e));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        exclusiveAccess = true;
                    } else {
                        exclusiveAccess = true;
                    }
                }

                // Reads the config and revision in the same run as clean, so both refer to the
                // same state.
                Pair<PbOptional<AnynodeConfigSystemData>, Revision> configAndRevision = fixAnynodeConfigWorkingCopyService.getConfig();

                // Clean needs the system identifier, so an absent configuration ends with an
                // internal error.
                if (!configAndRevision.getValue0().isPresent()) {
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance("Config is unavailable."));
                    setResult(PbVoid.getInstance());
                    return;
                }

                try {
                    // Errors from clean are passed to the response unchanged; success answers
                    // empty.
                    fixAnynodeConfigWorkingCopyService.clean(intExclusiveAccessToken,
                            PbOptional.of(configAndRevision.getValue0().get().getSystemIdentifier()),
                            PbOptional.of(configAndRevision.getValue1()));
                } catch (PbException e) {
                    fixRequest.setResponseError(e);
                    setResult(PbVoid.getInstance());
                    return;
                }

                fixRequest.setResponse();
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }


        /**
         * Commits the working copy under exclusive access, recording who committed it from the
         * channel's user and remote address.
         */
        private class CommitConfigCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final IpcxRequest fixRequest;

            private boolean exclusiveAccess = false;
            private PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccessResult = null;

            /**
             * Non-null once commit was started; holds the asynchronous commit across runs.
             */
            private PbFutureResult<AnynodeConfigSystemData, PbException> intCommitResult = null;

            public CommitConfigCoroutine(IpcxRequest request) {
                PbArguments.checkNotNull(request, "request");
                this.fixRequest = References.retain(request);
            }

            @Override
            protected void processImpl() {
                if (!exclusiveAccess) {
                    if (!fixAnynodeConfigWorkingCopyService.isExclusiveAccessOwner(intExclusiveAccessToken)) {
                        if (acquireExclusiveAccessResult == null) {
                            // this will intentionally claim (Commit-Protection, Upload etc.)
                            acquireExclusiveAccessResult = fixAnynodeConfigWorkingCopyService.acquireExclusiveAccess(
                                    intExclusiveAccessToken,
                                    true, ExclusiveAccessPriority.STANDARD);
                            acquireExclusiveAccessResult.addEndSignalable(
                                    isTask.asSignalable()
                            );
                        }

                        if (!acquireExclusiveAccessResult.isEnd()) {
                            return;
                        }
                        try {
                            acquireExclusiveAccessResult.get();
                        } catch (PbException e) {
                            fixRequest.setResponseError(
                                    PbException.newInstance("Acquiring exclusive anynode " +
                                            "configuration access failed.", e));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        exclusiveAccess = true;
                    } else {
                        exclusiveAccess = true;
                    }
                }

                // Builds the originator and starts the commit only once.
                if (intCommitResult == null) {
                    // Remote address stays empty for channels that are neither WebSocket nor REST
                    // and then falls back to InAddress.LOOPBACK_V4.
                    PbOptional<InAddress> remoteAddress = PbOptional.empty();
                    IpcxChannelProperties channelProperties = fixRequest.channel().getProperties();
                    // The WebSocket properties give an optional address, the REST ones a definite
                    // one, hence only the REST branch wraps it.
                    if (channelProperties instanceof IpcxWsChannelProperties) {
                        remoteAddress = ((IpcxWsChannelProperties) channelProperties).getRemoteAddress();
                    } else if (channelProperties instanceof IpcxRestChannelProperties) {
                        remoteAddress = PbOptional.of(((IpcxRestChannelProperties) channelProperties).getRemoteAddress());
                    }
                    // The nested finally blocks release originator, optional user and user in
                    // reverse order of creation, also when commit throws.
                    PbRcOptional<UsrUser> user = fixRequest.channel().getUser();
                    try {
                        PbOptional<UsrUser> optUser = user.toOptional();
                        try {
                            RestOriginator originator = RestOriginator.newInstance(remoteAddress.orElse(InAddress.LOOPBACK_V4), optUser);
                            try {
                                // The end signal is registered right after starting so a quick
                                // commit still reschedules the task.
                                intCommitResult = fixAnynodeConfigWorkingCopyService.commit(intExclusiveAccessToken, originator, PbOptional.empty());
                                intCommitResult.addEndSignalable(isTask.asSignalable());
                            } finally {
                                References.cleanup(originator);
                            }
                        } finally {
                            References.cleanup(optUser);
                        }
                    } finally {
                        References.cleanup(user);
                    }
                }
                // Until the commit future ends, later runs return here without rebuilding the
                // originator.
                if (!intCommitResult.isEnd()) {
                    return;
                }
                // A commit failure is passed to the response unchanged; success answers empty.
                try {
                    intCommitResult.get();
                } catch (PbException e) {
                    fixRequest.setResponseError(e);
                    setResult(PbVoid.getInstance());
                    return;
                }
                fixRequest.setResponse();
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }

        /**
         * Obtains a licence for a LOD key from the community request service, stores it under a
         * fresh name in the anynode licences, then answers with that licence and its status.
         */
        private class ImportLodCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final IpcxRequest fixRequest;
            private final AnfeIpcxLodImportOptions importOptions;
            /**
             * Each step's result is cached in a field so reruns after a wait skip completed steps.
             */
            private PbIdentifier intSystemIdentifier = null;
            private LicSystemId intLicensingDevice = null;

            private LicLicenceOptions intLicenseOptions = null;
            private PbFutureResult<LicLicenceOptions, PbException> intGetLicenseOptionsResult = null;

            /**
             * Name chosen once per coroutine, so the later lookup in the status table uses the
             * same name the licence was stored under.
             */
            private CsObjectRecordName intLicenseName = null;
            private PbFutureResult<PbOptional<Void>, PbException> intAddLicenseResult = null;
            private boolean licenseAdded = false;


            public ImportLodCoroutine(IpcxRequest request,
                                      AnfeIpcxLodImportOptions importOptions) {
                PbArguments.checkNotNull(request, "request");
                this.fixRequest = References.retain(request);
                this.importOptions = importOptions;
            }

            @Override
            protected void processImpl() {
                // Resolves the licensing device once; the request's device takes precedence.
                if (intLicensingDevice == null) {
                    if (importOptions.getLicensingDevice().isPresent()) {
                        intLicensingDevice = importOptions.getLicensingDevice().get();
                    } else {
                        // Without a device in the request, the module status must hold at least
                        // one MAC-address system id, or the request fails with an internal error.
                        PbOptional<LicModuleStatus> licModuleStatus = fixAnynodeLicModuleStatusService.getValue();
                        if (!licModuleStatus.isPresent()
                                || licModuleStatus.get().getSystemIdInfos().extractMacAddressSystemIds().isEmpty()
                        ) {
                            fixRequest.setResponseError(IpcxInternalServerException.newInstance("Could not retrieve license information."));
                            setResult(PbVoid.getInstance());
                            return;
                        }
                        // without a licensing device in the request, use the first MAC address system id of the anynode
                        intLicensingDevice = licModuleStatus.get().getSystemIdInfos().extractMacAddressSystemIds().get(0).getSystemId();
                    }
                }

                // The system identifier comes from the config service and is required by the
                // community request.
                if (intSystemIdentifier == null) {
                    PbOptional<PbIdentifierSystemData> systemIdentifier =
                            fixAnynodeConfigService.systemIdentifier().get();
                    if (!systemIdentifier.isPresent()) {
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance("System Identifier missing."));
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    intSystemIdentifier = systemIdentifier.get().getData();
                }
                if (intLicenseOptions == null) {
                    if (intGetLicenseOptionsResult == null) {
                        // Sends identifier, LOD key, device, email address and company name; the
                        // end signal reschedules the task when the answer arrives.
                        intGetLicenseOptionsResult = fixCommunityRequestService.getLicense(intSystemIdentifier,
                                importOptions.getLodKey(), intLicensingDevice, importOptions.getEmailAddress(), importOptions.getCompanyName());
                        intGetLicenseOptionsResult.addEndSignalable(isTask.asSignalable());
                    }
                    if (!intGetLicenseOptionsResult.isEnd()) {
                        return;
                    }
                    // A failed licence request is passed to the response unchanged.
                    try {
                        intLicenseOptions = intGetLicenseOptionsResult.get();
                    } catch (PbException e) {
                        fixRequest.setResponseError(e);
                        setResult(PbVoid.getInstance());
                        return;
                    }
                }
                if (intLicenseName == null) {
                    intLicenseName = CsObjectRecordName.newUuidInstance();
                }
                if (!licenseAdded) {
                    if (intAddLicenseResult == null) {
                        // Stores the obtained licence options under the new name; the third
                        // argument is passed as true.
                        intAddLicenseResult = fixAnynodeLicensesProvider.putLicense(
                                intLicenseName, intLicenseOptions, true
                        );
                        intAddLicenseResult.addEndSignalable(isTask.asSignalable());
                    }
                    if (!intAddLicenseResult.isEnd()) {
                        return;
                    }
                    try {
                        intAddLicenseResult.get();
                    } catch (PbException e) {
                        fixRequest.setResponseError(e);
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    // Set only after putLicense succeeded, so a wait in a later step does not
                    // store the licence twice.
                    licenseAdded = true;
                }
                // The aggregated table is read synchronously right after storing; if it is absent
                // or does not list the new name, an internal error is returned.
                PbOptional<LicenseAndStatusTableSystemData> licenseAndStatusTable = fixLicenseAndStatusAggregationService.getValue();
                if (!licenseAndStatusTable.isPresent()) {
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance("Could not get license and status table."));
                    setResult(PbVoid.getInstance());
                    return;
                }
                PbOptional<LicenseAndStatus> licenseAndStatus = licenseAndStatusTable.get().getData().get(intLicenseName);
                if (!licenseAndStatus.isPresent()) {
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance("Could not find license."));
                    setResult(PbVoid.getInstance());
                    return;
                }
                // Optional dateFormat parameter; when missing or not recognised, dates are
                // formatted as ISO_8601.
                PbOptional<String> dateFormat = fixRequest.getParams().getValue("dateFormat");
                PbOptional<AnfeIpcxDateTimeFormat> iso = AnfeIpcxDateTimeFormat.fromString(dateFormat);
                // Answers with the licence and status converted to the IPCX structure and stored
                // with serialization options.
                fixRequest.setResponse(LicenseAndStatusRest.toIpcxStruct(licenseAndStatus.get()).store(PbStoreOptions.SERIALIZATION_INSTANCE, iso.orElse(AnfeIpcxDateTimeFormat.ISO_8601)));
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }

        /**
         * Sets the user-friendly system name under that value's own exclusive access and answers
         * with the stored name.
         */
        private class SetSystemNameCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final IpcxRequest fixRequest;
            private final UserFriendlySystemName newSystemName;

            private boolean exclusiveAccess = false;
            private PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccessResult = null;

            /**
             * Holds the asynchronous set across runs so it is started once.
             */
            private PbFutureResult<UserFriendlySystemName, PbException> setSystemNameResult = null;

            public SetSystemNameCoroutine(IpcxRequest request,
                                          UserFriendlySystemName newSystemName) {
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(newSystemName, "systemName");
                this.fixRequest = References.retain(request);
                this.newSystemName = newSystemName;
            }

            @Override
            protected void processImpl() {
                // Same exclusive-access gate as the other coroutines, but checked and acquired on
                // the system-name value.
                if (!exclusiveAccess) {
                    if (!fixAnynodeConfigService.userFriendlySystemName().isExclusiveAccessOwner(intExclusiveAccessToken)) {
                        if (acquireExclusiveAccessResult == null) {
                            // this will not intentionally claim (Commit-Protection, Upload etc.)
                            acquireExclusiveAccessResult = fixAnynodeConfigService.userFriendlySystemName().acquireExclusiveAccess(
                                    intExclusiveAccessToken,
                                    false, ExclusiveAccessPriority.STANDARD);
                            acquireExclusiveAccessResult.addEndSignalable( isTask.asSignalable());
                        }

                        if (!acquireExclusiveAccessResult.isEnd()) {
                            return;
                        }
                        try {
                            acquireExclusiveAccessResult.get();
                        } catch (PbException e) {
                            fixRequest.setResponseError(
                                    PbException.newInstance("Acquiring exclusive access failed.", e));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        exclusiveAccess = true;
                    } else {
                        exclusiveAccess = true;
                    }
                }

                // The configuration is read only for its system identifier, which the set call
                // needs.
                if (setSystemNameResult == null) {
                    PbOptional<AnynodeConfigSystemData> anynodeConfigData = fixAnynodeConfigService.config().get();
                    if (!anynodeConfigData.isPresent()) {
                        fixRequest.setResponseError(PbException.newInstance("anynode configuration unavailable."));
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // The token is passed as optional, unlike the maintenance-mode set, which
                    // takes it directly.
                    setSystemNameResult = fixAnynodeConfigService.userFriendlySystemName().set(
                            PbOptional.of(intExclusiveAccessToken),
                            anynodeConfigData.get().getSystemIdentifier(),
                            newSystemName);
                    setSystemNameResult.addEndSignalable(isTask.asSignalable());
                }

                if (!setSystemNameResult.isEnd()) {
                    return;
                }
                UserFriendlySystemName setSystemNameSystemData;
                try {
                    setSystemNameSystemData = setSystemNameResult.get();
                } catch (PbException e) {
                    fixRequest.setResponseError(e);
                    setResult(PbVoid.getInstance());
                    return;
                }

                PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                // A default system name yields an empty response; otherwise value holds the stored
                // name as a string.
                if (!setSystemNameSystemData.getSystemName().isDefault()) {
                    responseBuilder.setValue("value",
                            setSystemNameSystemData.getSystemName().get().toString());
                }
                fixRequest.setResponse(responseBuilder.build());

                setResult(PbVoid.getInstance());
            }

            /**
             * Releases system-name exclusive access on every release path before dropping the
             * request.
             */
            @Override
            protected boolean releaseImpl() {
                fixAnynodeConfigService.userFriendlySystemName().releaseExclusiveAccess(intExclusiveAccessToken);
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }

        /**
         * Sets maintenance mode under that value's exclusive access and answers with the stored
         * flag. On success, access is released right away; in every case it is released when the
         * coroutine is released.
         */
        private class HandleSetMaintenanceModeRequestCoroutine extends PbNoExceptCoroutine<PbVoid> {
            /**
             * The request and requested mode; the fields below hold the same exclusive-access gate
             * and the pending set.
             */
            private final IpcxRequest fixRequest;
            private final AnfeIpcxMaintenanceMode newMaintenanceMode;

            private boolean exclusiveAccess = false;
            private PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccessResult = null;

            private PbFutureResult<BooleanSystemData, PbException> setMaintenanceModeResult = null;

            public HandleSetMaintenanceModeRequestCoroutine(IpcxRequest request,
                                                            AnfeIpcxMaintenanceMode newMaintenanceMode) {
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(newMaintenanceMode, "newMaintenanceMode");
                this.fixRequest = References.retain(request);
                this.newMaintenanceMode = newMaintenanceMode;
            }

            @Override
            protected void processImpl() {
                // Gate on the maintenance-mode value, acquired with claim set to true.
                if (!exclusiveAccess) {
                    if (!fixAnynodeConfigService.maintenanceMode().isExclusiveAccessOwner(intExclusiveAccessToken)) {
                        if (acquireExclusiveAccessResult == null) {
                            acquireExclusiveAccessResult = fixAnynodeConfigService.maintenanceMode().acquireExclusiveAccess(
                                    intExclusiveAccessToken,
                                    true, ExclusiveAccessPriority.STANDARD);
                            acquireExclusiveAccessResult.addEndSignalable( isTask.asSignalable());
                        }

                        if (!acquireExclusiveAccessResult.isEnd()) {
                            return;
                        }
                        try {
                            acquireExclusiveAccessResult.get();
                        } catch (PbException e) {
                            fixRequest.setResponseError(
                                    PbException.newInstance("Acquiring exclusive access failed.", e));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        exclusiveAccess = true;
                    } else {
                        exclusiveAccess = true;
                    }
                }

                // modeActive must be present; otherwise the request is answered bad request.
                if (!newMaintenanceMode.getModeActive().isPresent()) {
                    fixRequest.setResponseError(IpcxBadRequestException.newInstance("Missing or invalid JSON field: \"modeActive\""));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // Started once; the system identifier of the current configuration is required.
                if (setMaintenanceModeResult == null) {
                    PbOptional<AnynodeConfigSystemData> anynodeConfigData = fixAnynodeConfigService.config().get();
                    if (!anynodeConfigData.isPresent()) {
                        fixRequest.setResponseError(PbException.newInstance("anynode configuration unavailable."));
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    setMaintenanceModeResult = fixAnynodeConfigService.maintenanceMode().set(
                            intExclusiveAccessToken,
                            anynodeConfigData.get().getSystemIdentifier(),
                            newMaintenanceMode.getModeActive().get());
                    setMaintenanceModeResult.addEndSignalable(isTask.asSignalable());
                }

                if (!setMaintenanceModeResult.isEnd()) {
                    return;
                }
                BooleanSystemData setMaintenanceModeSystemData;
                try {
                    setMaintenanceModeSystemData = setMaintenanceModeResult.get();
                } catch (PbException e) {
                    fixRequest.setResponseError(e);
                    setResult(PbVoid.getInstance());
                    return;
                }

                // The response carries the flag as the system returned it after the set, not the
                // requested value.
                AnfeIpcxMaintenanceMode.Builder responseBuilder = AnfeIpcxMaintenanceMode.Builder.newInstance();
                responseBuilder.setModeActive(setMaintenanceModeSystemData.getData());
                fixRequest.setResponse(responseBuilder.build());

                // Releasing here frees the value as soon as the answer is set; releaseImpl
                // releases again when the coroutine is released.
                fixAnynodeConfigService.maintenanceMode().releaseExclusiveAccess(intExclusiveAccessToken);


                setResult(PbVoid.getInstance());
            }

            /**
             * Runs on every path, including early error returns, so access is not kept after this
             * coroutine.
             */
            @Override
            protected boolean releaseImpl() {
                fixAnynodeConfigService.maintenanceMode().releaseExclusiveAccess(intExclusiveAccessToken);
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }

        /**
         * Looks up forwarded recording sessions by local telephone identity and answers with the
         * matching identifier set.
         */
        private class HandleLookupForwardedSessionRequestCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final IpcxRequest fixRequest;
            private final AnfeIpcxTelIdent sessionIdentifier;

            /**
             * Null until the lookup was started; holds it across runs.
             */
            private PbFutureResult<PbIdentifierSet, PbException> intLookupResult = null;

            public HandleLookupForwardedSessionRequestCoroutine(IpcxRequest request,
                                                            AnfeIpcxTelIdent requestIdentifier) {
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(requestIdentifier, "sessionIdentifier");
                this.fixRequest = References.retain(request);
                this.sessionIdentifier = requestIdentifier;
            }

            @Override
            protected void processImpl() {
                // The session is used only to start the lookup, and its expected wrapper is
                // cleaned up in finally.
                if (intLookupResult == null) {
                    PbRcExpected<XzwoSystemSession> session = fixAnynodeSessionEstablisher.getSession3();
                    try {
                        // ENUMERATE mode, with the identity converted from the IPCX structure; any
                        // conversion or session error becomes an internal error.
                        intLookupResult = session.getOrThrow().rec().forwardLookupByLocalTelIdent(
                                TelIdentDbLookupMode.ENUMERATE,
                                TelIdentRestUtils.fromIpcxStruct(sessionIdentifier)
                        );
                        intLookupResult.addEndSignalable(isTask.asSignalable());
                    } catch (PbException e) {
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                        setResult(PbVoid.getInstance());
                        return;
                    } finally {
                        References.cleanup(session);
                    }
                }

                // Waits for the lookup; when it fails, the error is wrapped as an internal server
                // error.
                if (!intLookupResult.isEnd()) {
                    return;
                }
                PbIdentifierSet result;
                try {
                    result = intLookupResult.get();

                } catch (PbException e) {
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                    setResult(PbVoid.getInstance());
                    return;
                }
                // Answers with the stored identifier set, which may be empty when nothing matched.
                fixRequest.setResponse(result.store());
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                return super.releaseImpl();
            }
        }

        /**
         * Sets mute on a forwarded recording session, reusing a session or establishment already
         * held in the shared maps and creating an establishment only when neither exists.
         */
        private class HandleMuteForwardedSessionRequestCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final IpcxRequest fixRequest;
            private final AnfeIpcxSetMuteData requestData;

            /**
             * The looked-up flags keep each map lookup to the first run, so a value found or
             * created earlier is not replaced on later runs.
             */
            private RecForwardSession intRecForwardSession;
            private boolean intRecForwardSessionLookupedUp;
            private RecForwardSessionEstablishment intRecForwardSessionEstablishment;
            private boolean intRecForwardSessionEstablishmentLookupedUp;
            private PbFutureResult<PbVoid, PbException> intSetMuteResult;


            public HandleMuteForwardedSessionRequestCoroutine(IpcxRequest request,
                                                            AnfeIpcxSetMuteData requestData) {
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(requestData, "sessionIdentifier");
                this.fixRequest = References.retain(request);
                this.requestData = requestData;
            }

            @Override
            protected void processImpl() {
                // First looks for an established session under the request's identifier.
                if (!intRecForwardSessionLookupedUp) {
                    intRecForwardSession = intRecForwardSessions.get(requestData.getIdentifier()).orElse(null);
                    intRecForwardSessionLookupedUp = true;
                }
                // No session yet: look for, or start, an establishment for this identifier.
                if (intRecForwardSession == null) {
                    if (!intRecForwardSessionEstablishmentLookupedUp) {
                        intRecForwardSessionEstablishment = intRecForwardSessionEstablishments.get(requestData.getIdentifier()).orElse(null);
                        intRecForwardSessionEstablishmentLookupedUp = true;
                    }
                    // No establishment either: create one on the anynode session and publish it in
                    // the shared map, so a concurrent mute for the same identifier waits on it.
                    if (intRecForwardSessionEstablishment == null) {
                        PbRcExpected<XzwoSystemSession> session = fixAnynodeSessionEstablisher.getSession3();
                        try {
                            intRecForwardSessionEstablishment = RecForwardSessionEstablishment.newInstance(XzwoProduct.ANYNODE,
                                    session.getOrThrow(), requestData.getIdentifier(),
                                    isTrs.parentAnchorFactory());
                        } catch (PbException e) {
                            fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                            setResult(PbVoid.getInstance());
                            return;
                        } finally {
                            References.cleanup(session);
                        }
                        // Registered after the try so an establishment is only signalled once it
                        // exists.
                        intRecForwardSessionEstablishment.addEndSignalable(isTask.asSignalable());
                        intRecForwardSessionEstablishments.put(requestData.getIdentifier(), intRecForwardSessionEstablishment);

                    }
                    if (!intRecForwardSessionEstablishment.isEnd()) {
                        return;
                    }
                    // On failure the establishment is removed from the map, so the next mute for
                    // this identifier starts a fresh one.
                    try {
                        intRecForwardSession = intRecForwardSessionEstablishment.getResult();
                    } catch (PbException e) {
                        intRecForwardSessionEstablishments.remove(requestData.getIdentifier());
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    // Remove, complete and add session to reference counting
                    intRecForwardSession.completeAnchor(isTrs.parentAnchorFactory());
                    // On success the identifier moves from the establishment map to the session
                    // map, so later mute requests find the session directly.
                    intRecForwardSessionEstablishments.remove(requestData.getIdentifier());
                    intRecForwardSessions.put(requestData.getIdentifier(), intRecForwardSession);
                    // The session's end signal reschedules the task so runImpl can drop the ended
                    // session from the map.
                    intRecForwardSession.addEndSignalable(isTask.asSignalable());
                }
                // Mute is sent once; its end signal reschedules the task.
                if (intSetMuteResult == null) {
                    intSetMuteResult = intRecForwardSession.setMute(requestData.getMute());
                    intSetMuteResult.addEndSignalable(isTask.asSignalable());
                }
                if (!intSetMuteResult.isEnd()) {
                    return;
                }
                // Failure becomes an internal error; success answers empty.
                try {
                    intSetMuteResult.get();
                } catch (PbException e) {
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                    setResult(PbVoid.getInstance());
                    return;
                }
                fixRequest.setResponse();
                setResult(PbVoid.getInstance());
            }

            /**
             * Releases the references this coroutine holds; the session and establishment may be
             * null if it ended early.
             */
            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequest);
                References.cleanupNullable(intRecForwardSession);
                References.cleanupNullable(intRecForwardSessionEstablishment);
                return super.releaseImpl();
            }
        }

        /**
         * Schedules the first run so coroutines queued before start are processed.
         */
        @Override
        protected void startImpl() {
            isTask.schedule();
        }

        /**
         * Each run advances every queued coroutine once, then prunes ended forwarded sessions.
         */
        @Override
        protected void runImpl() {
            String trsMethod = "runImpl";

            // The first list is processed before the second, so a clean or commit queued in the
            // same run follows the configuration changes already queued.
            intIpcxRequestCoroutines.processAll();
            intIpcxRequestAwaitFutureResultCoroutines.processAll();

            // Removal goes through the iterator so the map can be changed while it is walked; each
            // removed session is traced with its identifier.
            Iterator<RecForwardSession> it = intRecForwardSessions.values().iterator();
            while (it.hasNext()) {
                RecForwardSession session = it.next();
                if (session.isEnd()) {
                    isTrs.appendFmt(getClass(), trsMethod,
                            "Session removed. Session identifier: %s", session.getIdentifier());
                    it.remove();
                }
            }
        }

        /**
         * Stops ended establishments and sessions from scheduling the task once release starts,
         * then continues with the template's preparation.
         */
        @Override
        protected void onReleasePreparationImpl() {
            for (RecForwardSessionEstablishment establishment : intRecForwardSessionEstablishments.values()) {
                establishment.removeEndSignalable(isTask.asSignalable());
            }
            for (RecForwardSession session : intRecForwardSessions.values()) {
                session.removeEndSignalable(isTask.asSignalable());
            }
            super.onReleasePreparationImpl();
        }


        /**
         * Releases each collaborator retained in the constructor and both forwarded-session maps.
         */
        @Override
        protected void onReleaseImpl() {
            References.cleanup(fixAnynodeConfigService);
            References.cleanup(fixAnynodeConfigWorkingCopyService);
            References.cleanup(fixAnynodemonConfigService);
            References.cleanup(fixAnynodeInModuleInfoService);
            References.cleanup(fixAnynodeLicModuleStatusService);
            References.cleanup(fixAnynodeLicensesProvider);
            References.cleanup(fixConfigUploadConfigService);
            References.cleanup(fixCommunityRequestService);
            References.cleanup(fixLicenseAndStatusAggregationService);
            References.cleanup(fixAnynodeSessionEstablisher);
            References.cleanup(fixMonitorSessionEstablisher);
            References.cleanup(intRecForwardSessions);
            References.cleanup(intRecForwardSessionEstablishments);
        }

        /**
         * Waits on a caller-supplied function's end and then calls its onEnd on this task.
         */
        private class AwaitFutureResultCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final AwaitAndRespondFutureResultFunc<?> awaitAndRespondFutureResultFunc;

            public AwaitFutureResultCoroutine(
                    IpcxRequest request,
                    AwaitAndRespondFutureResultFunc<?> awaitAndRespondFutureResultFunc) {
                // The function is retained and its end signal registered at construction, so an
                // end that happens before the first run still schedules the task.
                this.awaitAndRespondFutureResultFunc = References.retain(awaitAndRespondFutureResultFunc);
                awaitAndRespondFutureResultFunc.addEndSignalable(isTask.asSignalable());
            }

            @Override
            protected void processImpl() {
                // Returns until the function reports its end.
                if (!awaitAndRespondFutureResultFunc.isEnd()) {
                    return;
                }
                // onEnd runs once, after which setResult removes the coroutine from the queue.
                awaitAndRespondFutureResultFunc.onEnd();

                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(awaitAndRespondFutureResultFunc);
                return super.releaseImpl();
            }
        }
        /**
         * Queries the call history from the monitor session, polling a pending query every 100 ms
         * until the monitor reports completion.
         */
        private class GetCallHistoryCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private IpcxRequest fixRequest;
            private AnmMonitorCallHistoryFilter filter;

            /**
             * Taken from the monitor establisher on the first run and released in releaseImpl.
             */
            private XzwoSystemSession intSession;

            /**
             * The current start or continue query; reset to null after a pending answer so the
             * next query can be sent.
             */
            private PbFutureResult<AnmMonitorQueryCallHistoryResponseData, PbException> intResult;

            /**
             * Identifier from the last pending answer; null means the start query has not yet been
             * answered as pending.
             */
            private String intIdentifier;
            /**
             * Timer of this service's task, used for the delay between polls and released in
             * releaseImpl.
             */
            private Timer intTimer = isTask.newTimer();

            public GetCallHistoryCoroutine(IpcxRequest request, AnmMonitorCallHistoryFilter filter) {
                this.fixRequest = References.retain(request);
                this.filter = filter;
            }

            @Override
            protected void processImpl() {
                // Any failure to get the monitor session answers with the fixed message that there
                // is no connection to the monitor.
                if (intSession == null) {
                    try {
                        intSession = fixMonitorSessionEstablisher.getSession2().getOrThrow();
                    } catch (PbException e) {
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance("No connection to anynode monitor."));
                        setResult(PbVoid.getInstance());
                        return;
                    }
                }

                if (intResult == null) {
                    // With an identifier, a continue query is sent, but only after the delay timer
                    // has expired.
                    if (intIdentifier != null) {
                        if (intTimer.isScheduled()) {
                            return;
                        }
                        AnmMonitorQueryCallHistoryRequestContinue requestData = AnmMonitorQueryCallHistoryRequestContinue.Builder.newInstance(intIdentifier, false).build();
                        intResult = intSession.anmMonitor().queryCallHistory(requestData);
                        intResult.addEndSignalable(isTask.asSignalable());
                    } else {
                        // The first query starts the search with the request's filter.
                        AnmMonitorQueryCallHistoryRequestStart requestData = AnmMonitorQueryCallHistoryRequestStart.Builder.newInstance().setFilter(filter).build();
                        intResult = intSession.anmMonitor().queryCallHistory(requestData);
                        intResult.addEndSignalable(isTask.asSignalable());
                    }
                }

                if (!intResult.isEnd()) {
                    return;
                }

                AnmMonitorQueryCallHistoryResponseData responseData;

                try {
                    responseData = intResult.get();
                } catch (PbException e) {
                    fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                    setResult(PbVoid.getInstance());
                    return;
                }

                // Pending: for example, start returns pending with an identifier, the coroutine
                // waits 100 ms, sends continue with that identifier, and repeats until completed.
                if (responseData instanceof AnmMonitorQueryCallHistoryResponsePending) {
                    intIdentifier = ((AnmMonitorQueryCallHistoryResponsePending) responseData).getIdentifier();
                    intResult = null;
                    // The timer schedules the task after the delay, which brings processing back
                    // to the continue branch.
                    intTimer.schedule(100, TimeUnit.MILLISECONDS);
                    return;
                } else if (responseData instanceof AnmMonitorQueryCallHistoryResponseCompleted) {
                    AnmMonitorCallHistoryEntryList callHistoryEntries = ((AnmMonitorQueryCallHistoryResponseCompleted) responseData).getEntries();

                    try {
                        fixRequest.setResponse(AnfeIpcxCallHistoryEntryList.fromXzwo(callHistoryEntries));
                    } catch (PbConversionException e) {
                        fixRequest.setResponseError(IpcxInternalServerException.newInstance(e));
                    }
                }
                setResult(PbVoid.getInstance());
            }
            /**
             * Releases the session if it was obtained, then the request and the timer.
             */
            @Override
            protected boolean releaseImpl() {
                References.cleanupNullable(intSession);
                References.cleanup(fixRequest);
                References.cleanup(intTimer);
                return super.releaseImpl();
            }
        }
    }
}
