/*
 * Keeps the registry of backends: one local backend that exists for the whole lifetime, plus
 * remote backends keyed by name, built from a preferences object and kept in step with later
 * preference updates. A public reference-counted wrapper forwards its calls, after a released
 * check under its monitor, to a private implementation that owns the backends, the retained
 * services, two alerts and a background task. Backend changes are published in three ways: signals
 * that are swapped for a fresh instance after each assertion, ADDED/REMOVED events offered to
 * registered queues, and a map snapshot that is rebuilt on demand. The task wakes on an options
 * alert and a system name/config alert, then republishes the traced configuration and recomputes
 * the user friendly system name list. The wrapper's constructor starts the task, and its release
 * halts the task before releasing the implementation.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.to_do_task.BackendNameNotFoundException;
import de.galberex.anfe_ipcx.AnfeIpcxInvalidRequestDataException;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbExpected;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.frontend.Resource.ResourceFileCachingService;
import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.ui.RemoteBackendUiOptions;
import de.galberex.anfe.backend.ui.RemoteBackendUiOptionsMap;
import de.galberex.anfe.community.CommunityUrlService;
import de.galberex.anfe.experimental.ExperimentalConfigService;
import de.galberex.anfe.proxy_server.ProxyServerConfigurationService;
import de.galberex.anfe.system_name.SystemIdentifierName;
import de.galberex.anfe.system_name.SystemIdentifierNameList;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.rpc.server.RpcServer;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo_system.AnynodeSessionEstablisher;
import de.galberex.xzwo_system.AnynodeadSessionEstablisher;
import de.galberex.xzwo_system.AnynodemonSessionEstablisher;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisherOptionsSupplierImpl;

import java.util.Iterator;
import java.util.Map;

/**
 * Thin reference-counted facade: each public method except the IPCX overload of getBackendEntry
 * takes this object's monitor, fails once released, and delegates to Imp, so all state lives in
 * Imp.
 */
public final class BackendsService extends BaseReferenceCountedObject {

    /**
     * Sort identifier passed to the reference-counting base class, registered under the module
     * instance for this class.
     */
    public static final ReferenceCountedObjectSort SORT
        = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendsService.class);

    /**
     * Owned implementation; created and started in the constructor, halted and released in
     * onRelease.
     */
    private final Imp imp;

    /**
     * Static factory over the private constructor; arguments are passed through unchanged, and
     * null checks for most of them happen inside Imp.
     */
    public static BackendsService newInstance(
        BackendsPreferences options,
        RpcServer rpcServer,
        CommunityUrlService communityUrlService,
        UserManagement userManagement,
        LocalBackendIpcAccessDataService localBackendIpcAccessDataService,
        ExperimentalConfigService experimentalConfigService,
        ProxyServerConfigurationService proxyServerConfigurationService,
        CertificateIssuanceTableService certificateIssuanceTableService,
        ResourceFileCachingService resourceFileCachingService,
        ConfigUploadConfigService configUploadConfigService,
        XzwoSystemSessionEstablisherOptionsSupplierImpl localAnynodeSessionEstablisherOptionsSupplier,
        AnynodeSessionEstablisher localAnynodeSessionEstablisher,
        XzwoSystemSessionEstablisherOptionsSupplierImpl localAnynodeadSessionEstablisherOptionsSupplier,
        AnynodeadSessionEstablisher localAnynodeadSessionEstablisher,
        XzwoSystemSessionEstablisherOptionsSupplierImpl localAnynodemonSessionEstablisherOptionsSupplier,
        AnynodemonSessionEstablisher localAnynodemonSessionEstablisher,
        TraceAnchorFactory anchorFactory) {

        return new BackendsService(
            options,
            rpcServer,
            communityUrlService,
            userManagement,
            localBackendIpcAccessDataService,
            experimentalConfigService,
            proxyServerConfigurationService,
            certificateIssuanceTableService,
            resourceFileCachingService,
            configUploadConfigService,
            localAnynodeSessionEstablisherOptionsSupplier,
            localAnynodeSessionEstablisher,
            localAnynodeadSessionEstablisherOptionsSupplier,
            localAnynodeadSessionEstablisher,
            localAnynodemonSessionEstablisherOptionsSupplier,
            localAnynodemonSessionEstablisher,
            anchorFactory);
    }

    private BackendsService(
        BackendsPreferences options,
        RpcServer rpcServer,
        CommunityUrlService communityUrlService,
        UserManagement userManagement,
        LocalBackendIpcAccessDataService localBackendIpcAccessDataService,
        ExperimentalConfigService experimentalConfigService,
        ProxyServerConfigurationService proxyServerConfigurationService,
        CertificateIssuanceTableService certificateIssuanceTableService,
        ResourceFileCachingService resourceFileCachingService,
        ConfigUploadConfigService configUploadConfigService,
        XzwoSystemSessionEstablisherOptionsSupplierImpl localAnynodeSessionEstablisherOptionsSupplier,
        AnynodeSessionEstablisher localAnynodeSessionEstablisher,
        XzwoSystemSessionEstablisherOptionsSupplierImpl localAnynodeadSessionEstablisherOptionsSupplier,
        AnynodeadSessionEstablisher localAnynodeadSessionEstablisher,
        XzwoSystemSessionEstablisherOptionsSupplierImpl localAnynodemonSessionEstablisherOptionsSupplier,
        AnynodemonSessionEstablisher localAnynodemonSessionEstablisher,
        TraceAnchorFactory anchorFactory) {

        // The base class is set up before Imp is created, so this object is a valid
        // reference-counted instance by the time Imp starts its task.
        super(SORT);

        // Imp retains the shared services it keeps, builds the local backend and the remote
        // backends listed in the options, but does not yet schedule its task.
        this.imp = new Imp(
            options,
            rpcServer,
            communityUrlService,
            userManagement,
            localBackendIpcAccessDataService,
            experimentalConfigService,
            proxyServerConfigurationService,
            certificateIssuanceTableService,
            resourceFileCachingService,
            configUploadConfigService,
            localAnynodeSessionEstablisherOptionsSupplier,
            localAnynodeSessionEstablisher,
            localAnynodeadSessionEstablisherOptionsSupplier,
            localAnynodeadSessionEstablisher,
            localAnynodemonSessionEstablisherOptionsSupplier,
            localAnynodemonSessionEstablisher,
            anchorFactory);

        // Starting is a separate step after construction; it wires the task to the alerts and
        // schedules it, so the first run already sees a fully built Imp.
        this.imp.start();
    }

    public void completeAnchor(
        TraceAnchorFactory anchorFactory) {

        // Creates and completes a trace anchor on Imp's trace stream from the given factory; Imp
        // does its own null check.
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }

    public BackendsPreferences getOptions() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getOptions();
        }
    }

    public void setOptions(
        BackendsPreferences options) {

        // Checked here before locking so a null fails fast without touching the monitor; Imp
        // checks it again.
        PbArguments.checkNotNull(options, "options");

        synchronized (this.isMonitor) {
            checkReleased();
            // Applies local backend options at once and syncs remote backends with the records in
            // the options; see Imp.setOptions for when listeners are told.
            this.imp.setOptions(options);
        }
    }

    /**
     * Registrations land on the current signal instance, which Imp replaces after each assertion.
     */
    public void addOptionsUpdatedSignalable(
        Signalable signalable) {

        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.addOptionsUpdatedSignalable(signalable);
        }
    }

    public void removeOptionsUpdatedSignalable(
        Signalable signalable) {

        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeOptionsUpdatedSignalable(signalable);
        }
    }

    /**
     * Returns the local backend through the entry's backend() accessor; getLocalBackend below goes
     * through getBackend() instead.
     */
    public LocalBackend localBackend() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.localBackend();
        }
    }

    public LocalBackend getLocalBackend() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getLocalBackend();
        }
    }

    /**
     * The access data comes from the watch service Imp creates; it may be empty.
     */
    public PbOptional<IpcAccessData> getAnynodefeAccessData() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getAnynodefeAccessData();
        }
    }

    public void addAnynodefeAccessDataUpdatedSignalable(
        Signalable signalable) {

        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.addAnynodefeAccessDataUpdatedSignalable(signalable);
        }
    }

    public void removeAnynodefeAccessDataUpdatedSignalable(
        Signalable signalable) {

        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeAnynodefeAccessDataUpdatedSignalable(signalable);
        }
    }

    /**
     * Checks remote backend names only; the local backend has no name and is never reported as
     * contained.
     */
    public boolean contains(
        AnynodefeBackendName backendName) {

        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.contains(backendName);
        }
    }

    /**
     * An empty name selects the local backend; a present name looks up a remote backend and yields
     * empty if none is known.
     */
    public PbOptional<? extends Backend<?, ?>> getBackend(
        PbOptional<AnynodefeBackendName> backendName) {

        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getBackend(backendName);
        }
    }

    /**
     * Looks up remote backends only; the local backend cannot be reached through this overload.
     */
    public PbOptional<RemoteBackend> getBackend(
        AnynodefeBackendName backendName) {

        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getBackend(backendName);
        }
    }

    /**
     * Same name rules as the getBackend overload above, but yields a backend entry; remote entries
     * are built fresh on each call.
     */
    public PbOptional<? extends BackendEntry<?>> getBackendEntry(
        PbOptional<AnynodefeBackendName> backendName) {

        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getBackendEntry(backendName);
        }
    }

    /**
     * Resolves the backend an IPCX request is meant for: the one named by its "backendName"
     * parameter, or the local backend when the parameter is absent (as for the REST API). The
     * entry is retained for the caller; a malformed or unknown name gives an exception instead.
     */
    public PbExpected<BackendEntry<?>> getBackendEntry(
        IpcxRequest request) {
        // Not synchronized itself; the lock is taken inside the getBackendEntry overload it calls,
        // so the request parsing runs outside the monitor.
        PbArguments.checkNotNull(request, "request");

        // Stays empty when the request has no "backendName" parameter, which later selects the
        // local backend.
        PbOptional<AnynodefeBackendName> backendName = PbOptional.empty();
        final PbOptional<String> backendNameStr = request.getParams().getValue("backendName");
        // A parameter that is present but does not parse as a backend name is rejected, rather
        // than falling back to the local backend.
        if (backendNameStr.isPresent()) {
            backendName = AnynodefeBackendName.fromString(backendNameStr.get());
            if (!backendName.isPresent()) {
                return PbExpected.ofException(AnfeIpcxInvalidRequestDataException.newInstanceFmt(
                    "Parameter \"backendName\" is invalid: %s", backendNameStr.get()));
            }
        }

        // The lookup also does the released check, since this method does not call checkReleased
        // itself.
        final PbOptional<? extends BackendEntry<?>> backendEntry = getBackendEntry(backendName);
        // With an empty name the lookup always returns the local entry, so this branch only runs
        // when a name was given and backendName.get() has a value.
        if (!backendEntry.isPresent()) {
            return PbExpected.ofException(BackendNameNotFoundException.newInstance(
                "Backend not found.", backendName.get()));
        }
        // The type witness widens the wildcard entry type to BackendEntry<?> for the PbExpected
        // result.
        return PbExpected.<BackendEntry<?>>of(backendEntry.get());
    }

    /**
     * Remote-only entry lookup; the returned entry is built on each call around the backend
     * currently stored under that name.
     */
    public PbOptional<RemoteBackendEntry> getBackendEntry(
        AnynodefeBackendName backendName) {

        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getBackendEntry(backendName);
        }
    }

    /**
     * Returns the existing remote backend or creates one with default options; creation fires the
     * same notifications as adding through put.
     */
    public RemoteBackend getOrCreate(
        AnynodefeBackendName backendName) {

        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getOrCreate(backendName);
        }
    }

    /**
     * Adds a remote backend with the given options, or replaces the options of the one already
     * stored under that name.
     */
    public void put(
        AnynodefeBackendName backendName,
        RemoteBackendOptions backendOptions) {

        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.put(backendName, backendOptions);
        }
    }

    /**
     * Does nothing when no backend is stored under the name.
     */
    public void remove(
        AnynodefeBackendName backendName) {

        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.remove(backendName);
        }
    }

    /**
     * Returns a retained snapshot that stays unchanged even if backends are added or removed
     * later.
     */
    public ReferenceCountedObjectMap<AnynodefeBackendName, RemoteBackend> getBackends() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getBackends();
        }
    }

    /**
     * Built fresh from the current options of each remote backend on every call, unlike the cached
     * getBackends snapshot.
     */
    public RemoteBackendUiOptionsMap getBackendRecords() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getBackendRecords();
        }
    }

    /**
     * Fires when the set of remote backends changes; like the other signals, the instance is
     * replaced after each assertion.
     */
    public void addBackendsUpdatedSignalable(
        Signalable signalable) {

        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.addBackendsUpdatedSignalable(signalable);
        }
    }

    public void removeBackendsUpdatedSignalable(
        Signalable signalable) {

        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeBackendsUpdatedSignalable(signalable);
        }
    }

    /**
     * A newly added queue is first given ADDED events for the local entry and every current remote
     * entry, then live changes.
     */
    public void addBackendEntriesUpdatedEventQueue(
        BackendEntriesUpdatedEventQueue queue) {

        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.addBackendEntriesUpdatedEventQueue(queue);
        }
    }

    public void removeBackendEntriesUpdatedEventQueue(
        BackendEntriesUpdatedEventQueue queue) {

        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeBackendEntriesUpdatedEventQueue(queue);
        }
    }

    /**
     * Returns the list last computed by the task; it starts empty and is only replaced by the
     * task.
     */
    public SystemIdentifierNameList getUserFriendlySystemNamesLookupList() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getUserFriendlySystemNamesLookupList();
        }
    }

    public void addUserFriendlySystemNamesLookupListUpdatedSignalable(
        Signalable signalable) {

        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.addUserFriendlySystemNamesLookupListUpdatedSignalable(signalable);
        }
    }

    public void removeUserFriendlySystemNamesLookupListUpdatedSignalable(
        Signalable signalable) {

        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeUserFriendlySystemNamesLookupListUpdatedSignalable(signalable);
        }
    }

    /**
     * Runs when the last reference is dropped: the task is halted first so it cannot run against
     * an Imp that is being torn down.
     */
    @Override
    protected void onRelease() {
        this.imp.halt();
        // Releasing Imp triggers its own onRelease, which unregisters signalables and releases
        // every retained service and backend.
        References.cleanup(this.imp);
    }

    /**
     * Owns all state; its public methods lock their own monitor, which is separate from the
     * facade's, and the task function takes the same monitor, so task runs and calls never
     * overlap.
     */
    private static final class Imp extends BaseReferenceCountedObject {

        /**
         * Separate sort identifier so Imp instances are counted apart from the facade.
         */
        public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Trace stream named after the facade class; its parent anchor factory is handed to every
         * backend and session establisher created here.
         */
        private final TraceStream isTrs = Trace.newStream(BackendsService.class);

        /**
         * Background task that handles both alerts in TaskFunc; scheduled in start and halted in
         * halt.
         */
        private final Task isTask;

        /**
         * Services retained in the constructor and passed to each remote backend created later;
         * all are released in onRelease.
         */
        private final RpcServer fixRpcServer;
        private final CommunityUrlService fixCommunityUrlService;
        private final UserManagement fixUserManagement;
        private final ExperimentalConfigService fixExperimentalConfigService;
        private final ProxyServerConfigurationService fixProxyServerConfigurationService;
        private final CertificateIssuanceTableService fixCertificateIssuanceTableService;
        private final ResourceFileCachingService fixResourceFileCachingService;
        private final ConfigUploadConfigService fixConfigUploadConfigService;

        /**
         * The local backend entry, built once in the constructor and never replaced.
         */
        private final LocalBackendEntry fixLocalBackendEntry;

        /**
         * Supplies the access data and its updated signalables exposed through the facade.
         */
        private final IpcAccessDataWatchService intAccessDataWatchService;
        /**
         * Live, mutable map of remote backends by name; every add, remove and options sync goes
         * through it.
         */
        private final ReferenceCountedObjectMap.Builder<AnynodefeBackendName, RemoteBackend> intBackends;

        /**
         * Set whenever backends are added or removed, or when a backend reports an options change;
         * the task then republishes the options.
         */
        private final Alert intOptionsUpdatedAlert;

        /**
         * Cached immutable view of intBackends; null means no snapshot is built or the last one
         * was dropped by signalBackendsUpdated.
         */
        private ReferenceCountedObjectMap<AnynodefeBackendName, RemoteBackend> extBackends;

        /**
         * Current lookup list of system identifiers to names; replaced as a whole, never edited in
         * place.
         */
        private SystemIdentifierNameList userFriendlySystemNameLookupList;

        /**
         * Asserted when the lookup list changes, then swapped for a new instance.
         */
        private Signal userFriendlySystemNameLookupListUpdatedSignal;
        /**
         * Collects system name and config updates from the backends' config services and wakes the
         * task to rebuild the lookup list.
         */
        private Alert backendAnynodeConfigUpdatedAlert;

        /**
         * Asserted and replaced by signalBackendsUpdated.
         */
        private Signal extBackendsUpdatedSignal;
        /**
         * Queues that receive ADDED and REMOVED events for backend entries.
         */
        private final ReferenceCountedObjectSet.Builder<BackendEntriesUpdatedEventQueue> extBackendEntrysUpdatedEventQueues;
        /**
         * Asserted and replaced by the task after each options update.
         */
        private Signal extOptionsUpdatedSignal;

        private Imp(
            BackendsPreferences options,
            RpcServer rpcServer,
            CommunityUrlService communityUrlService,
            UserManagement userManagement,
            LocalBackendIpcAccessDataService localBackendIpcAccessDataService,
            ExperimentalConfigService experimentalConfigService,
            ProxyServerConfigurationService proxyServerConfigurationService,
            CertificateIssuanceTableService certificateIssuanceTableService,
            ResourceFileCachingService resourceFileCachingService,
            ConfigUploadConfigService configUploadConfigService,
            XzwoSystemSessionEstablisherOptionsSupplierImpl localAnynodeSessionEstablisherOptionsSupplier,
            AnynodeSessionEstablisher localAnynodeSessionEstablisher,
            XzwoSystemSessionEstablisherOptionsSupplierImpl localAnynodeadSessionEstablisherOptionsSupplier,
            AnynodeadSessionEstablisher localAnynodeadSessionEstablisher,
            XzwoSystemSessionEstablisherOptionsSupplierImpl localAnynodemonSessionEstablisherOptionsSupplier,
            AnynodemonSessionEstablisher localAnynodemonSessionEstablisher,
            TraceAnchorFactory anchorFactory) {

            super(SORT);

            // All collections, alerts and signals are created before the argument checks, so the
            // fields are set even if a check below throws.
            this.isTask = Task.newInstance(new TaskFunc());
            this.intBackends = ReferenceCountedObjectMap.Builder.newInstance();
            this.intOptionsUpdatedAlert = Alert.newInstance();
            this.userFriendlySystemNameLookupList = SystemIdentifierNameList.getEmptyInstance();
            this.userFriendlySystemNameLookupListUpdatedSignal = Signal.newInstance();
            this.backendAnynodeConfigUpdatedAlert = Alert.newInstance();
            this.extBackendsUpdatedSignal = Signal.newInstance();
            this.extBackendEntrysUpdatedEventQueues = ReferenceCountedObjectSet.Builder.newInstance();
            this.extOptionsUpdatedSignal = Signal.newInstance();

            // The session establisher arguments are not checked here; they are passed straight
            // into the local backend.
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(rpcServer, "rpcServer");
            PbArguments.checkNotNull(communityUrlService, "communityUrlService");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(localBackendIpcAccessDataService, "localBackendIpcAccessDataService");
            PbArguments.checkNotNull(experimentalConfigService, "experimentalConfigService");
            PbArguments.checkNotNull(proxyServerConfigurationService, "proxyServerConfigurationService");
            PbArguments.checkNotNull(certificateIssuanceTableService, "certificateIssuanceTableService");
            PbArguments.checkNotNull(resourceFileCachingService, "resourceFileCachingService");
            PbArguments.checkNotNull(configUploadConfigService, "configUploadConfigService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Each service is retained because Imp keeps it beyond this call for later remote
            // backends; onRelease releases each of them once.
            this.fixRpcServer = References.retain(rpcServer);
            this.fixCommunityUrlService = References.retain(communityUrlService);
            this.fixUserManagement = References.retain(userManagement);
            this.fixExperimentalConfigService = References.retain(experimentalConfigService);
            this.fixProxyServerConfigurationService = References.retain(proxyServerConfigurationService);
            this.fixCertificateIssuanceTableService = References.retain(certificateIssuanceTableService);
            this.fixResourceFileCachingService = References.retain(resourceFileCachingService);
            this.fixConfigUploadConfigService = References.retain(configUploadConfigService);

            // Completes the trace anchor before any backend is created, so their streams can hang
            // below this one through parentAnchorFactory.
            anchorFactory.createAndComplete(this.isTrs);

            // The local backend's options are the preferences applied on top of the default
            // options, so unset preferences keep their default values.
            LocalBackend localBackend = LocalBackend.newInstance(
                this.fixRpcServer,
                this.fixUserManagement,
                this.fixCommunityUrlService,
                options.getLocalBackend().applyTo(LocalBackendOptions.getDefaultInstance()),
                localBackendIpcAccessDataService,
                experimentalConfigService,
                proxyServerConfigurationService,
                certificateIssuanceTableService,
                resourceFileCachingService,
                configUploadConfigService,
                localAnynodeSessionEstablisherOptionsSupplier,
                localAnynodeSessionEstablisher,
                localAnynodeadSessionEstablisherOptionsSupplier,
                localAnynodeadSessionEstablisher,
                localAnynodemonSessionEstablisherOptionsSupplier,
                localAnynodemonSessionEstablisher,
                this.isTrs.parentAnchorFactory());

            // The reference created above is released in finally whether or not the entry is
            // built, so a failing entry constructor does not leak it.
            try {
                this.fixLocalBackendEntry = LocalBackendEntry.newInstance(localBackend);
            } finally {
                References.cleanup(localBackend);
            }

            // Links the config alert to the task here; the options alert is linked later in start.
            this.backendAnynodeConfigUpdatedAlert.addAlertable(this.isTask.asAlertable());

            // Only the local backend's system name updates are hooked here; the task's
            // addSystemNameUpdatedAlert adds the config updates and the remote backends on its
            // run.
            this.fixLocalBackendEntry
                .backend()
                .anynodeConfigService()
                .userFriendlySystemName()
                .addUpdatedSignalable(this.backendAnynodeConfigUpdatedAlert.asSignalable());

            // Created after the local backend so it shares this Imp's trace parent.
            this.intAccessDataWatchService = IpcAccessDataWatchService.newInstance(this.isTrs.parentAnchorFactory());

            // No queue can be registered yet, so the ADDED events offered while building the
            // remote backends return at once; the boolean result is not used here.
            backendsFromBackendRecords(options.getBackends());
        }

        /**
         * Lets the facade attach this Imp's trace stream to another anchor after construction.
         */
        public void completeAnchor(
            TraceAnchorFactory anchorFactory) {

            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (this.isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public BackendsPreferences getOptions() {
            synchronized (this.isMonitor) {
                checkReleased();
                return getOptionsImpl();
            }
        }

        /**
         * Local backend options are merged onto the current local options, while remote records
         * are synced by name.
         */
        public void setOptions(
            BackendsPreferences options) {

            PbArguments.checkNotNull(options, "options");

            synchronized (this.isMonitor) {
                checkReleased();

                // applyTo merges onto the backend's current options, so preferences left unset
                // keep what that backend already has.
                this.fixLocalBackendEntry
                    .backend()
                    .setOptions(
                        options.getLocalBackend().applyTo(this.fixLocalBackendEntry.backend().getOptions()));

                // Only additions or removals count; a change to an existing backend's options does
                // not make this true, so no signal or alert is raised here for it.
                if (backendsFromBackendRecords(options.getBackends())) {
                    signalBackendsUpdated();
                    this.intOptionsUpdatedAlert.set();
                }
            }
        }

        public void addOptionsUpdatedSignalable(
            Signalable signalable) {

            synchronized (this.isMonitor) {
                checkReleased();
                this.extOptionsUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeOptionsUpdatedSignalable(
            Signalable signalable) {

            synchronized (this.isMonitor) {
                checkReleased();
                this.extOptionsUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Also used by the task when it rebuilds the system name list; the monitor is reentrant,
         * so calling it while holding the lock is fine.
         */
        public LocalBackend localBackend() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.fixLocalBackendEntry.backend();
            }
        }

        public LocalBackend getLocalBackend() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.fixLocalBackendEntry.getBackend();
            }
        }

        /**
         * Delegates to the watch service created in the constructor.
         */
        public PbOptional<IpcAccessData> getAnynodefeAccessData() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intAccessDataWatchService.getAnynodefeAccessData();
            }
        }

        public void addAnynodefeAccessDataUpdatedSignalable(
            Signalable signalable) {

            synchronized (this.isMonitor) {
                checkReleased();
                this.intAccessDataWatchService.addAnynodefeAccessDataUpdatedSignalable(signalable);
            }
        }

        public void removeAnynodefeAccessDataUpdatedSignalable(
            Signalable signalable) {

            synchronized (this.isMonitor) {
                checkReleased();
                this.intAccessDataWatchService.removeAnynodefeAccessDataUpdatedSignalable(signalable);
            }
        }

        /**
         * Looks at names in the live map, not the cached snapshot, so results reflect changes made
         * since the last getBackends.
         */
        public boolean contains(
            AnynodefeBackendName backendName) {

            synchronized (this.isMonitor) {
                checkReleased();
                return this.intBackends.containsKey(backendName);
            }
        }

        /**
         * Only the local branch retains explicitly; the remote branch rewraps the value returned
         * by the map lookup.
         */
        public PbOptional<? extends Backend<?, ?>> getBackend(
            PbOptional<AnynodefeBackendName> backendName) {

            synchronized (this.isMonitor) {
                checkReleased();

                // No name selects the local backend.
                if (!backendName.isPresent()) {
                    return References.retain(PbOptional.of(this.fixLocalBackendEntry.backend()));
                }

                PbOptional<RemoteBackend> remoteBackend = this.intBackends.get(backendName.get());
                return remoteBackend.isPresent()
                    ? PbOptional.of(remoteBackend.get())
                    : PbOptional.empty();
            }
        }

        public PbOptional<RemoteBackend> getBackend(
            AnynodefeBackendName backendName) {

            synchronized (this.isMonitor) {
                checkReleased();
                return this.intBackends.get(backendName);
            }
        }

        public PbOptional<? extends BackendEntry<?>> getBackendEntry(
            PbOptional<AnynodefeBackendName> backendName) {

            synchronized (this.isMonitor) {
                checkReleased();

                // No name selects the local backend entry.
                if (!backendName.isPresent()) {
                    return References.retain(PbOptional.of(this.fixLocalBackendEntry));
                }

                // The lookup's reference is released in finally on every path, including the empty
                // one, after the entry has been built around it.
                PbOptional<RemoteBackend> remoteBackend = this.intBackends.get(backendName.get());

                try {
                    if (!remoteBackend.isPresent()) {
                        return PbOptional.empty();
                    }

                    return PbOptional.of(RemoteBackendEntry.newInstance(backendName.get(), remoteBackend.get()));
                } finally {
                    References.cleanup(remoteBackend);
                }
            }
        }

        /**
         * Same lookup and release steps as the PbOptional overload, minus the local fallback.
         */
        public PbOptional<RemoteBackendEntry> getBackendEntry(
            AnynodefeBackendName backendName) {

            synchronized (this.isMonitor) {
                checkReleased();

                PbOptional<RemoteBackend> remoteBackend = this.intBackends.get(backendName);

                try {
                    if (!remoteBackend.isPresent()) {
                        return PbOptional.empty();
                    }

                    return PbOptional.of(RemoteBackendEntry.newInstance(backendName, remoteBackend.get()));
                } finally {
                    References.cleanup(remoteBackend);
                }
            }
        }

        /**
         * On creation the default options are used, and the new backend goes to the caller as the
         * returned value.
         */
        public RemoteBackend getOrCreate(
            AnynodefeBackendName backendName) {

            synchronized (this.isMonitor) {
                checkReleased();

                // An absent name maps to null so both branches can share the single return below.
                RemoteBackend backend = this.intBackends.get(backendName).orElse(null);

                if (backend == null) {
                    backend = newRemoteBackend(RemoteBackendOptions.getDefaultInstance());

                    // Stored before the event is offered, so queue consumers that look the name up
                    // see the new backend.
                    this.intBackends.put(backendName, backend);

                    RemoteBackendEntry backendEntry = RemoteBackendEntry.newInstance(backendName, backend);

                    try {
                        // The event entry is released after the offer whether or not a queue
                        // throws.
                        offerBackendEntriesUpdatedEventToQueues(BackendEntriesUpdatedEvent.Type.ADDED, backendEntry);
                    } finally {
                        References.cleanup(backendEntry);
                    }

                    // Drops the cached snapshot and asserts the backends signal, so listeners
                    // rebuild from the new set.
                    signalBackendsUpdated();

                    this.isTrs.appendFmt(
                        getClass(), "getOrCreate", "Backend added. Name: %s", backendName);

                    // Wakes the task so the options (with the new backend) are traced and the
                    // options signal is asserted.
                    this.intOptionsUpdatedAlert.set();
                }

                // In both branches the caller gets the backend value held in the local variable.
                return backend;
            }
        }

        /**
         * Unlike getOrCreate, the new backend's config updates are linked to the config alert, so
         * its system name data counts in the lookup list.
         */
        public void put(
            AnynodefeBackendName backendName,
            RemoteBackendOptions backendOptions) {

            synchronized (this.isMonitor) {
                checkReleased();

                // The local reference, whether from the lookup or from newRemoteBackend, is
                // released in the finally below.
                RemoteBackend backend = this.intBackends.get(backendName).orElse(null);

                try {
                    if (backend == null) {
                        backend = newRemoteBackend(backendOptions);

                        // Hooks config changes of the new backend so the task recomputes the
                        // lookup list when that backend's config arrives.
                        backend.anynodeConfigService()
                            .config()
                            .addUpdatedSignalable(this.backendAnynodeConfigUpdatedAlert.asSignalable());

                        this.intBackends.put(backendName, backend);

                        RemoteBackendEntry backendEntry = RemoteBackendEntry.newInstance(backendName, backend);

                        try {
                            offerBackendEntriesUpdatedEventToQueues(BackendEntriesUpdatedEvent.Type.ADDED, backendEntry);
                        } finally {
                            References.cleanup(backendEntry);
                        }

                        signalBackendsUpdated();

                        this.isTrs.appendFmt(
                            getClass(), "put", "Backend added. Name: %s", backendName);

                        this.intOptionsUpdatedAlert.set();
                    } else {
                        // Replaces the options outright, unlike backendsFromBackendRecords, which
                        // merges preferences onto the current options.
                        backend.setOptions(backendOptions);
                    }
                } finally {
                    // Nullable release covers the path where an exception leaves backend unset.
                    References.cleanupNullable(backend);
                }
            }
        }

        /**
         * Removes the name from the live map, then unhooks signalables, notifies queues and
         * listeners, and wakes the task.
         */
        public void remove(
            AnynodefeBackendName backendName) {

            synchronized (this.isMonitor) {
                checkReleased();

                // removeAndGet hands back the removed backend so it can be unhooked and reported
                // before its reference is released.
                PbOptional<RemoteBackend> removedBackend = this.intBackends.removeAndGet(backendName);

                try {
                    if (removedBackend.isPresent()) {
                        removedBackend
                            .get()
                            .removeOptionsUpdatedSignalable(this.backendAnynodeConfigUpdatedAlert.asSignalable());

                        removedBackend
                            .get()
                            .anynodeConfigService()
                            .config()
                            .removeUpdatedSignalable(this.isTask.asSignalable());

                        // The REMOVED event carries an entry for the backend that was just taken
                        // out of the map.
                        RemoteBackendEntry backendEntry = RemoteBackendEntry.newInstance(
                            backendName, removedBackend.get());

                        try {
                            offerBackendEntriesUpdatedEventToQueues(
                                BackendEntriesUpdatedEvent.Type.REMOVED, backendEntry);
                        } finally {
                            References.cleanup(backendEntry);
                        }

                        signalBackendsUpdated();

                        this.isTrs.appendFmt(
                            getClass(), "remove", "Backend removed. Name: %s", backendName);

                        this.intOptionsUpdatedAlert.set();
                    }
                } finally {
                    // Released in finally, so the removed backend's reference is dropped even if a
                    // queue offer throws.
                    References.cleanup(removedBackend);
                }
            }
        }

        /**
         * Repeated calls between changes return the same snapshot, each time with an extra
         * retained reference.
         */
        public ReferenceCountedObjectMap<AnynodefeBackendName, RemoteBackend> getBackends() {
            synchronized (this.isMonitor) {
                checkReleased();

                // Snapshot is built lazily and dropped whenever the backends change.
                if (this.extBackends == null) {
                    this.extBackends = this.intBackends.build();
                }

                // Each call retains, so callers must release the map they get.
                return References.retain(this.extBackends);
            }
        }

        public RemoteBackendUiOptionsMap getBackendRecords() {
            synchronized (this.isMonitor) {
                checkReleased();

                // Keys follow intBackends; each value is converted from the backend's current
                // options.
                RemoteBackendUiOptionsMap.Builder backends = RemoteBackendUiOptionsMap.Builder.newInstance();

                for (ReferenceCountedObjectMap.Entry<AnynodefeBackendName, RemoteBackend> entry : this.intBackends.entrySet()) {
                    backends.put(
                        entry.getKey(),
                        RemoteBackendUiOptions.fromBackendOptions(entry.value().getOptions()));
                }

                return backends.build();
            }
        }

        public void addBackendsUpdatedSignalable(
            Signalable signalable) {

            synchronized (this.isMonitor) {
                checkReleased();
                this.extBackendsUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeBackendsUpdatedSignalable(
            Signalable signalable) {

            synchronized (this.isMonitor) {
                checkReleased();
                this.extBackendsUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * The replay below runs under the monitor, so no add or remove can slip between the
         * queue's registration and its catch-up events.
         */
        public void addBackendEntriesUpdatedEventQueue(
            BackendEntriesUpdatedEventQueue queue) {

            synchronized (this.isMonitor) {
                checkReleased();

                // Added before the replay; any change after this call releases the monitor is then
                // delivered to this queue as a live event.
                this.extBackendEntrysUpdatedEventQueues.add(queue);

                // Bring the new queue up to date with all current entries.
                BackendEntriesUpdatedEvent event = BackendEntriesUpdatedEvent.newInstance(
                    BackendEntriesUpdatedEvent.Type.ADDED, this.fixLocalBackendEntry);

                try {
                    queue.offer(event);
                } finally {
                    References.cleanup(event);
                }

                // For example, with remote backends a and b, the queue gets ADDED for the local
                // entry, then ADDED for a and b in the map's iteration order.
                for (ReferenceCountedObjectMap.Entry<AnynodefeBackendName, RemoteBackend> entry : this.intBackends.entrySet()) {
                    RemoteBackendEntry backendEntry = RemoteBackendEntry.newInstance(
                        entry.getKey(), entry.value());

                    try {
                        BackendEntriesUpdatedEvent event2 = BackendEntriesUpdatedEvent.newInstance(
                            BackendEntriesUpdatedEvent.Type.ADDED, backendEntry);

                        try {
                            queue.offer(event2);
                        } finally {
                            References.cleanup(event2);
                        }
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
            }
        }

        /**
         * Events already offered to the queue stay there; removal only stops future offers.
         */
        public void removeBackendEntriesUpdatedEventQueue(
            BackendEntriesUpdatedEventQueue queue) {

            synchronized (this.isMonitor) {
                checkReleased();
                this.extBackendEntrysUpdatedEventQueues.remove(queue);
            }
        }

        /**
         * Returns the field without copying; it is only ever replaced, not changed.
         */
        public SystemIdentifierNameList getUserFriendlySystemNamesLookupList() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.userFriendlySystemNameLookupList;
            }
        }

        public void addUserFriendlySystemNamesLookupListUpdatedSignalable(
            Signalable signalable) {

            synchronized (this.isMonitor) {
                checkReleased();
                this.userFriendlySystemNameLookupListUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeUserFriendlySystemNamesLookupListUpdatedSignalable(
            Signalable signalable) {

            synchronized (this.isMonitor) {
                checkReleased();
                this.userFriendlySystemNameLookupListUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Called by the facade's onRelease before Imp is released, so the task stops before its
         * state is torn down.
         */
        public void halt() {
            synchronized (this.isMonitor) {
                checkReleased();
                this.isTask.halt();
                this.isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        /**
         * Unhooks from the backends before releasing them, so no late signal reaches an alert or
         * task that is going away.
         */
        @Override
        protected void onRelease() {
            synchronized (this.isMonitor) {
                this.isTrs.append(getClass(), "onRelease", "Release");

                // Unregisters the options alert from the local backend and from each remote
                // backend still in the map.
                removeOptionsUpdatedAlert();

                this.intOptionsUpdatedAlert.removeAlertable(this.isTask.asAlertable());

                this.fixLocalBackendEntry
                    .backend()
                    .anynodeConfigService()
                    .config()
                    .removeUpdatedSignalable(this.backendAnynodeConfigUpdatedAlert.asSignalable());

                this.backendAnynodeConfigUpdatedAlert.removeAlertable(this.isTask.asAlertable());

                // Balances the retains done in the constructor, one release per service.
                References.cleanup(this.fixRpcServer);
                References.cleanup(this.fixCommunityUrlService);
                References.cleanup(this.fixUserManagement);
                References.cleanup(this.fixExperimentalConfigService);
                References.cleanup(this.fixProxyServerConfigurationService);
                References.cleanup(this.fixCertificateIssuanceTableService);
                References.cleanup(this.fixResourceFileCachingService);
                References.cleanup(this.fixConfigUploadConfigService);

                // Released after the signalables are removed, since those steps go through this
                // entry's backend.
                References.cleanup(this.fixLocalBackendEntry);

                References.cleanup(this.intAccessDataWatchService);
                References.cleanup(this.intBackends);

                References.cleanupNullable(this.extBackends);
                References.cleanup(this.extBackendEntrysUpdatedEventQueues);

                // Released last because the steps above still write to it.
                References.cleanup(this.isTrs);
            }
        }

        /**
         * Called once by the facade right after construction.
         */
        private void start() {
            // The task's closure is set to this Imp before the task is scheduled.
            this.isTask.setClosure(this);
            // Links the options alert to the task; the config alert was linked in the constructor.
            this.intOptionsUpdatedAlert.addAlertable(this.isTask.asAlertable());

            // Registers the options alert on the local backend and every remote backend built from
            // the initial records.
            addOptionsUpdatedAlert();

            // Setting both alerts makes the first task run trace the initial options and build the
            // first lookup list without waiting for any change.
            this.intOptionsUpdatedAlert.set();
            this.backendAnynodeConfigUpdatedAlert.set();

            // Scheduling comes last, after all links and alerts are in place.
            this.isTask.schedule();
        }

        /**
         * Builds a remote backend with its own three session establishers, each driven by a
         * supplier made from the matching part of the options.
         */
        private RemoteBackend newRemoteBackend(
            RemoteBackendOptions options) {

            PbArguments.checkNotNull(options, "options");

            // Each establisher gets its own supplier, so the three option sections stay
            // independent.
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeSessionEstablisherOptionsSupplier
                = XzwoSystemSessionEstablisherOptionsSupplierImpl.newInstance(options.getAnynodeSessionEstablisher());

            AnynodeSessionEstablisher anynodeSessionEstablisher
                = AnynodeSessionEstablisher.newInstance(
                    anynodeSessionEstablisherOptionsSupplier,
                    this.isTrs.parentAnchorFactory());

            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeadSessionEstablisherOptionsSupplier
                = XzwoSystemSessionEstablisherOptionsSupplierImpl.newInstance(options.getAnynodeadSessionEstablisher());

            AnynodeadSessionEstablisher anynodeadSessionEstablisher
                = AnynodeadSessionEstablisher.newInstance(
                    anynodeadSessionEstablisherOptionsSupplier,
                    this.isTrs.parentAnchorFactory());

            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodemonSessionEstablisherOptionsSupplier
                = XzwoSystemSessionEstablisherOptionsSupplierImpl.newInstance(options.getAnynodemonSessionEstablisher());

            AnynodemonSessionEstablisher anynodemonSessionEstablisher
                = AnynodemonSessionEstablisher.newInstance(
                    anynodemonSessionEstablisherOptionsSupplier,
                    this.isTrs.parentAnchorFactory());

            // The backend shares the retained services and the local backend with every other
            // remote backend.
            try {
                return RemoteBackend.newInstance(
                    this.fixRpcServer,
                    this.fixUserManagement,
                    this.fixCommunityUrlService,
                    this.fixLocalBackendEntry.backend(),
                    options,
                    this.fixExperimentalConfigService,
                    this.fixProxyServerConfigurationService,
                    this.fixCertificateIssuanceTableService,
                    this.fixResourceFileCachingService,
                    this.fixConfigUploadConfigService,
                    anynodeSessionEstablisherOptionsSupplier,
                    anynodeSessionEstablisher,
                    anynodeadSessionEstablisherOptionsSupplier,
                    anynodeadSessionEstablisher,
                    anynodemonSessionEstablisherOptionsSupplier,
                    anynodemonSessionEstablisher,
                    this.isTrs.parentAnchorFactory());
            } finally {
                // The six helpers are released in finally, so they are freed even if
                // RemoteBackend.newInstance throws.
                References.cleanup(anynodeSessionEstablisherOptionsSupplier);
                References.cleanup(anynodeSessionEstablisher);
                References.cleanup(anynodeadSessionEstablisherOptionsSupplier);
                References.cleanup(anynodeadSessionEstablisher);
                References.cleanup(anynodemonSessionEstablisherOptionsSupplier);
                References.cleanup(anynodemonSessionEstablisher);
            }
        }

        // Syncs the remote backends with the given records; returns whether backends were added or removed.
        private boolean backendsFromBackendRecords(
            RemoteBackendPreferencesMap backendRecords) {

            // Becomes true as soon as one backend is removed or added; option merges on existing
            // backends leave it unchanged.
            boolean updated = false;

            // Uses the iterator so entries can be removed while iterating without breaking the
            // loop.
            Iterator<ReferenceCountedObjectMap.Entry<AnynodefeBackendName, RemoteBackend>> it = this.intBackends.entrySet().iterator();

            while (it.hasNext()) {
                ReferenceCountedObjectMap.Entry<AnynodefeBackendName, RemoteBackend> entry = it.next();

                // Example: backends {a, b} with records {b, c}: a is removed here, b is merged
                // below, c is created below, and the method returns true.
                if (!backendRecords.contains(entry.getKey())) {
                    try {
                        RemoteBackendEntry backendEntry = RemoteBackendEntry.newInstance(
                            entry.getKey(), entry.value());

                        try {
                            offerBackendEntriesUpdatedEventToQueues(
                                BackendEntriesUpdatedEvent.Type.REMOVED, backendEntry);
                        } finally {
                            References.cleanup(backendEntry);
                        }

                        // Unhooks the options alert from the removed backend.
                        entry.value().removeOptionsUpdatedSignalable(this.intOptionsUpdatedAlert.asSignalable());

                        updated = true;
                    } finally {
                        // In finally, so the entry leaves the map even if the event offer throws.
                        it.remove();
                    }
                }
            }

            // Second pass: each record either creates a backend or updates the one already stored
            // under its name.
            for (Map.Entry<AnynodefeBackendName, RemoteBackendPreferences> entry : backendRecords.entrySet()) {
                AnynodefeBackendName backendName = entry.getKey();

                RemoteBackend backend = this.intBackends.get(backendName).orElse(null);

                try {
                    if (backend == null) {
                        // New backends start from the default options with the record applied on
                        // top, so unset fields keep their defaults.
                        backend = newRemoteBackend(entry.getValue().applyTo(RemoteBackendOptions.getDefaultInstance()));
                        backend.anynodeConfigService()
                            .userFriendlySystemName()
                            .addUpdatedSignalable(this.backendAnynodeConfigUpdatedAlert.asSignalable());
                        backend.anynodeConfigService()
                            .config()
                            .addUpdatedSignalable(this.backendAnynodeConfigUpdatedAlert.asSignalable());
                        // Here the ADDED event is offered before the map put, unlike put and
                        // getOrCreate, where the backend is stored first.
                        RemoteBackendEntry backendEntry = RemoteBackendEntry.newInstance(backendName, backend);

                        try {
                            offerBackendEntriesUpdatedEventToQueues(BackendEntriesUpdatedEvent.Type.ADDED, backendEntry);
                        } finally {
                            References.cleanup(backendEntry);
                        }

                        // The backend is stored only after its hooks are in place and its event
                        // has been offered.
                        this.intBackends.put(backendName, backend);

                        updated = true;
                    } else {
                        // Merges the record onto the backend's current options, so fields the
                        // record leaves unset are kept.
                        backend.setOptions(entry.getValue().applyTo(backend.getOptions()));
                    }
                } finally {
                    // Releases the lookup or creation reference in every case; a null backend is
                    // allowed if creation threw.
                    References.cleanupNullable(backend);
                }
            }

            // Callers use this to decide whether to signal a change in the backend set.
            return updated;
        }

        /**
         * Rebuilds the preferences from the live options of the local and each remote backend; it
         * takes no lock, so callers must hold the monitor.
         */
        private BackendsPreferences getOptionsImpl() {
            LocalBackendPreferences localBackend = LocalBackendPreferences.fromBackendOptions(
                this.fixLocalBackendEntry
                    .backend()
                    .getOptions());

            // One record per remote backend, keyed by its name.
            RemoteBackendPreferencesMap.Builder backendsBuilder = RemoteBackendPreferencesMap.Builder.newInstance();

            for (ReferenceCountedObjectMap.Entry<AnynodefeBackendName, RemoteBackend> entry : this.intBackends.entrySet()) {
                backendsBuilder.put(
                    entry.getKey(),
                    RemoteBackendPreferences.fromBackendOptions(entry.value().getOptions()));
            }

            return BackendsPreferences
                .Builder
                .newInstance()
                .setLocalBackend(localBackend)
                .setBackends(backendsBuilder.build())
                .build();
        }

        /**
         * Registers the options alert on all current backends; called from start and again on each
         * options run of the task.
         */
        private void addOptionsUpdatedAlert() {
            this.fixLocalBackendEntry.backend().addOptionsUpdatedSignalable(this.intOptionsUpdatedAlert.asSignalable());

            for (RemoteBackend backend : this.intBackends.values()) {
                backend.addOptionsUpdatedSignalable(this.intOptionsUpdatedAlert.asSignalable());
            }
        }

        /**
         * Registers the config alert on system name and config updates of the local backend and
         * every remote backend; called on each config run of the task.
         */
        private void addSystemNameUpdatedAlert() {
            this.fixLocalBackendEntry
                .backend()
                .anynodeConfigService()
                .userFriendlySystemName()
                .addUpdatedSignalable(this.backendAnynodeConfigUpdatedAlert.asSignalable());
            this.fixLocalBackendEntry
                .backend()
                .anynodeConfigService()
                .config()
                .addUpdatedSignalable(this.backendAnynodeConfigUpdatedAlert.asSignalable());

            // Covers backends added since the last run, including those added by getOrCreate,
            // which are not hooked when created.
            for (Backend<?, ?> backend : this.intBackends.values()) {
                backend.anynodeConfigService()
                    .userFriendlySystemName()
                    .addUpdatedSignalable(this.backendAnynodeConfigUpdatedAlert.asSignalable());
                backend.anynodeConfigService()
                    .config()
                    .addUpdatedSignalable(this.backendAnynodeConfigUpdatedAlert.asSignalable());
            }
        }

        /**
         * Counterpart of addOptionsUpdatedAlert, used on release; it only reaches backends still
         * in the map.
         */
        private void removeOptionsUpdatedAlert() {
            this.fixLocalBackendEntry
                .backend()
                .removeOptionsUpdatedSignalable(this.intOptionsUpdatedAlert.asSignalable());

            for (RemoteBackend backend : this.intBackends.values()) {
                backend.removeOptionsUpdatedSignalable(this.intOptionsUpdatedAlert.asSignalable());
            }
        }

        /**
         * Shares one event among all queues and releases it afterwards.
         */
        private void offerBackendEntriesUpdatedEventToQueues(
            BackendEntriesUpdatedEvent.Type type,
            RemoteBackendEntry backendEntry) {

            // With no queues registered, no event is created at all.
            if (this.extBackendEntrysUpdatedEventQueues.isEmpty()) {
                return;
            }

            // One event per call; every queue is offered the same instance.
            BackendEntriesUpdatedEvent updatedEvent = BackendEntriesUpdatedEvent.newInstance(type, backendEntry);

            try {
                for (BackendEntriesUpdatedEventQueue queue : this.extBackendEntrysUpdatedEventQueues) {
                    queue.offer(updatedEvent);
                }
            } finally {
                // Released in finally even if an offer throws; queues that want the event beyond
                // the offer must keep their own reference.
                References.cleanup(updatedEvent);
            }
        }

        /**
         * Runs from the task under the monitor; builds a new list and replaces the current one
         * only when the contents differ.
         */
        private void updateUserFriendlySystemNameList() {

            this.isTrs.append(
                getClass(), "updateUserFriendlySystemNameList", "Checking user friendly system names for changes.");

            SystemIdentifierNameList.Builder userFriendlySystemNameListBuilder
                = SystemIdentifierNameList.Builder.newInstance();

            // Read from the local backend first, so its pair comes before the remote backends in
            // the list.
            PbOptional<UserFriendlySystemName> localSystemName = localBackend()
                .anynodeConfigService()
                .userFriendlySystemName()
                .get();

            PbOptional<AnynodeConfigSystemData> localConfig = localBackend()
                .anynodeConfigService()
                .config()
                .get();

            // A backend is listed only when both its system name and its config are known; if
            // either is missing it is skipped this round.
            if (localSystemName.isPresent() && localConfig.isPresent()) {
                userFriendlySystemNameListBuilder.add(
                    SystemIdentifierName
                        .Builder
                        .newInstance(localConfig.get().getSystemIdentifier())
                        .setName(localSystemName.get().getSystemName())
                        .build());
            }

            // Example: if the local backend has both values and a remote backend has only a name,
            // the list holds just the local pair.
            for (Backend<?, ?> backend : this.intBackends.values()) {
                PbOptional<UserFriendlySystemName> systemName = backend.anynodeConfigService()
                    .userFriendlySystemName()
                    .get();

                PbOptional<AnynodeConfigSystemData> config = backend
                    .anynodeConfigService()
                    .config()
                    .get();

                if (systemName.isPresent() && config.isPresent()) {
                    userFriendlySystemNameListBuilder.add(
                        SystemIdentifierName
                            .Builder
                            .newInstance(config.get().getSystemIdentifier())
                            .setName(systemName.get().getSystemName())
                            .build());
                }
            }

            // Built before comparing, so an unchanged result costs one build and no notification.
            SystemIdentifierNameList newUserFriendlySystemNameList = userFriendlySystemNameListBuilder.build();

            // Equal contents end the run without replacing the field or asserting the signal, so
            // listeners are not woken for no change.
            if (newUserFriendlySystemNameList.equals(this.userFriendlySystemNameLookupList)) {
                this.isTrs.append(
                    getClass(), "updateUserFriendlySystemNameList", "No changes in user friendly system names.");
                return;
            }

            // Set before the signal is asserted, so listeners that react read the new list.
            this.userFriendlySystemNameLookupList = newUserFriendlySystemNameList;

            // Writes the stored form of the new list to the trace.
            this.isTrs.appendBuffer(
                getClass(),
                "updateUserFriendlySystemNameList",
                "User friendly system names updated.",
                this.userFriendlySystemNameLookupList.store(),
                false);

            // Assert-then-replace: listeners on the old instance are told once, and the field then
            // holds a fresh signal with no registrations.
            this.userFriendlySystemNameLookupListUpdatedSignal.setAsserted();
            this.userFriendlySystemNameLookupListUpdatedSignal = Signal.newInstance();
        }

        /**
         * Run on every add or remove of a remote backend; the caller must hold the monitor.
         */
        private final void signalBackendsUpdated() {
            // The stale snapshot is released and the field cleared, so the next getBackends builds
            // one from the current map.
            this.extBackends = References.unsetNullable(this.extBackends);
            // Asserting after the snapshot is dropped means a listener calling getBackends in
            // response gets the new set.
            this.extBackendsUpdatedSignal.setAsserted();
            this.extBackendsUpdatedSignal = Signal.newInstance();
        }

        /**
         * Task body; handles whichever of the two alerts is set, in a fixed order: options first,
         * then system names.
         */
        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(
                Task task) {

                // Locks Imp's monitor so the run never interleaves with a public call.
                synchronized (Imp.this.isMonitor) {
                    checkReleased();

                    // Each alert is re-armed and its signalables registered again before handling.
                    if (Imp.this.intOptionsUpdatedAlert.isSet()) {
                        Imp.this.intOptionsUpdatedAlert.unset();
                        Imp.this.intOptionsUpdatedAlert.addAlertable(Imp.this.isTask.asAlertable());
                        Imp.this.addOptionsUpdatedAlert();
                        // Stores the current options, rebuilt from the backends, as the trace
                        // stream's configuration.
                        Imp.this.isTrs.setConfiguration(getOptionsImpl().store(false));
                        // Tells options listeners, then swaps in a new signal for later
                        // registrations.
                        Imp.this.extOptionsUpdatedSignal.setAsserted();
                        Imp.this.extOptionsUpdatedSignal = Signal.newInstance();
                    }

                    // Checked independently, so a run started by the options alert also handles a
                    // pending config change.
                    if (Imp.this.backendAnynodeConfigUpdatedAlert.isSet()) {
                        Imp.this.backendAnynodeConfigUpdatedAlert.unset();
                        Imp.this.backendAnynodeConfigUpdatedAlert.addAlertable(Imp.this.isTask.asAlertable());
                        // The system name and config signalables are registered again across all
                        // current backends before the list is rebuilt.
                        Imp.this.addSystemNameUpdatedAlert();
                        // Runs after the signalables are registered again, so a change arriving
                        // while the list is built sets the alert for another run.
                        Imp.this.updateUserFriendlySystemNameList();
                    }
                }
            }
        }
    }
}
