/*
 * Gives callers one reference-counted entry point to a remote node's IPC services and keeps that
 * entry point attached to whichever IPC session the session establisher currently holds. The
 * services include access and route probes, LDAP queries, timezone lookups, resource file
 * operations and file streams. AnynodeBackend locks its own monitor, checks release and forwards
 * every call to the nested Imp, which keeps all session state under its own monitor. A task in Imp
 * wakes on each session update from the establisher, registers again, swaps in the new session,
 * passes it to the module-info and license-status polling proxies, rebuilds or drops the API
 * proxy, and fires one-shot change signals. While no session exists, request methods return an
 * already failed future instead of throwing. On release the outer object halts the task first and
 * only then drops Imp, which unregisters from the establisher and releases everything it holds.
 */
package de.galberex.anfe.backend.anynode;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamReadException;
import de.galberex.anfe.file_stream.ResourceFileStreamReadIpcClient;
import de.galberex.anfe.file_stream.ResourceFileStreamReadIpcOptions;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteException;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteIpcClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteOptions;
import de.galberex.anynodeucma.ipc.UcmaIpcTelucmaGetTapiProviderResult;
import de.galberex.anynodeucma.ipc.UcmaIpcTelucmaGetVersionResult;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ConstReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.base.refcount.TransformedReferenceCountedFutureResult;
import de.galberex.ipc.IpcClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ipc.IpcVersion;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessProbeResult;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo.ldap.locate.LdapLocateServersDomainList;
import de.galberex.xzwo.ldap.search.LdapExecuteSearchOptions;
import de.galberex.xzwo.ldap.search.LdapExecuteSearchResult;
import de.galberex.xzwo.maint.MaintInStackConfig;
import de.galberex.xzwo.maint.locate_siptp.MaintLocateSiptpOptions;
import de.galberex.xzwo.maint.locate_siptp.MaintLocateSiptpResult;
import de.galberex.xzwo.misc.probe_usrrt.UsrrtRouteSvProbeOptions;
import de.galberex.xzwo.misc.probe_usrrt.UsrrtRouteSvProbeResult;
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeOptions;
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeResult;
import de.galberex.xzwo.oauth.probe.OauthProbeOptions;
import de.galberex.xzwo.oauth.probe.OauthProbeResult;
import de.galberex.pb.PbTimezone;
import de.galberex.xzwo.pb.PbTimezoneIanaList;
import de.galberex.xzwo.pb.PbTimezoneIanaToOffsetMinutesMap;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeOptions;
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeResult;
import de.galberex.xzwo.usraad.probe.UsraadProbeAzureOptions;
import de.galberex.xzwo.usraad.probe.UsraadProbeAzureResult;
import de.galberex.xzwo.usrldap.probe.UsrldapProbeLdapOptions;
import de.galberex.xzwo.usrldap.probe.UsrldapProbeLdapResult;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

/**
 * Public facade whose lifetime follows its reference count. Each method takes this object's
 * monitor and then, inside Imp, Imp's monitor. The code here never takes them in the reverse
 * order: the task in Imp locks only Imp's monitor, and Imp never calls back into the outer object.
 */
public final class AnynodeBackend extends BaseReferenceCountedObject {

    /**
     * Polling period, in milliseconds, for the module-info proxy.
     */
    private static final PbDuration IN_MODULE_INFO_UPDATE_INTERVAL = PbDuration.valueOf(5000);

    /**
     * Polling period, in milliseconds, for the license-status proxy.
     */
    private static final PbDuration LIC_MODULE_STATUS_UPDATE_INTERVAL = PbDuration.valueOf(2000);

    /**
     * One static sort shared by every backend instance. The constructor passes it to the
     * reference-counting base class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeBackend.class);

    /**
     * Convenience overload with no trace anchor. The trace stream starts unanchored and stays that
     * way until completeAnchor supplies a factory.
     */
    public static AnynodeBackend newInstance(final XzwoSystemSessionEstablisher sessionEstablisher) {
        return AnynodeBackend.newInstance(sessionEstablisher, PbOptional.empty());
    }

    /**
     * Anchors the trace stream at construction time, so tracing from the task and the proxies has
     * a parent from the start.
     */
    public static AnynodeBackend newInstance(final XzwoSystemSessionEstablisher sessionEstablisher, final TraceAnchorFactory anchorFactory) {
        return AnynodeBackend.newInstance(sessionEstablisher, PbOptional.of(anchorFactory));
    }

    /**
     * The TraceAnchorFactory may be empty. In that case the trace anchor can be completed later
     * through completeAnchor.
     */
    public static AnynodeBackend newInstance(
        final XzwoSystemSessionEstablisher sessionEstablisher,
        final PbOptional<TraceAnchorFactory> anchorFactory) {
        // All three factory overloads end here. No checks are made at this level; the Imp
        // constructor rejects a null establisher or a null optional before any task is registered,
        // so bad input never leaves a half-wired listener on the establisher.
        return new AnynodeBackend(sessionEstablisher, anchorFactory);
    }

    /**
     * The only field. It is final and set once, so every method can use it without a null check
     * until onRelease drops it.
     */
    private final Imp imp;

    /**
     * Builds the implementation, which starts following session updates at once. The backend owns
     * that Imp and releases it in onRelease.
     */
    private AnynodeBackend(final XzwoSystemSessionEstablisher sessionEstablisher, final PbOptional<TraceAnchorFactory> anchorFactory) {
        // The base class has to be initialised with the sort before the object is used, and the
        // language requires this call to come first.
        super(SORT);
        // Once this call returns, the task is already registered on the establisher, so a session
        // update can wake it before this constructor finishes. That is harmless because the task
        // touches only Imp state, under Imp's monitor.
        this.imp = Imp.newInstance(sessionEstablisher, anchorFactory);
    }

    /**
     * Every public method checks release under this object's monitor and then delegates. Calls
     * made after the last reference is released fail in checkReleased instead of reaching the
     * released Imp.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // Attaches an anchor to Imp's trace stream. This is the route for callers that built the
        // backend with an empty factory.
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }

    public boolean isConnected() {
        // Answers from Imp's current session only. The value can change right after return when
        // the task processes a session update, so callers that need to follow it should register
        // for the connected signal.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.isConnected();
        }
    }

    public void addConnectedUpdatedSignalable(final Signalable signalable) {
        // Registers on whatever connected signal object Imp holds at this moment. See TaskFunc for
        // how that object is replaced after it fires.
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addConnectedUpdatedSignalable(signalable);
        }
    }

    public void removeConnectedUpdatedSignalable(final Signalable signalable) {
        // Removal goes to the signal Imp holds now. A listener that was attached to an earlier
        // signal, already fired and replaced, is not attached to the current one.
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeConnectedUpdatedSignalable(signalable);
        }
    }

    public PbOptional<InAddress> getLocalAddress() {
        // Empty while no session is present, otherwise taken from the session at call time.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getLocalAddress();
        }
    }

    public void addLocalAddressUpdatedSignalable(final Signalable signalable) {
        // Fires when the task sees that the local address of the old session differs from that of
        // the new session, including on connect and disconnect.
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addLocalAddressUpdatedSignalable(signalable);
        }
    }

    public void removeLocalAddressUpdatedSignalable(final Signalable signalable) {
        // Works like the connected-signal removal: it reaches only the currently held
        // local-address signal.
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeLocalAddressUpdatedSignalable(signalable);
        }
    }

    public PbOptional<InAddress> getRemoteAddress() {
        // Same rules as getLocalAddress, for the remote side of the session.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getRemoteAddress();
        }
    }

    public void addRemoteAddressUpdatedSignalable(final Signalable signalable) {
        // Fires on a remote address change detected by the task, which includes a change between
        // empty and present.
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addRemoteAddressUpdatedSignalable(signalable);
        }
    }

    public void removeRemoteAddressUpdatedSignalable(final Signalable signalable) {
        // Reaches only the currently held remote-address signal.
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeRemoteAddressUpdatedSignalable(signalable);
        }
    }

    public PbOptional<IpcAccessData> getIpcAccessData() {
        // Does not depend on the connection state, because Imp reads it from the establisher
        // rather than from a session.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getIpcAccessData();
        }
    }

    public void addIpcAccessDataUpdatedSignalable(final Signalable signalable) {
        // The listener is handed on to the establisher itself, so this backend's signal
        // replacement does not apply to it.
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addIpcAccessDataUpdatedSignalable(signalable);
        }
    }

    public void removeIpcAccessDataUpdatedSignalable(final Signalable signalable) {
        // Also forwarded straight to the establisher.
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeIpcAccessDataUpdatedSignalable(signalable);
        }
    }

    public PbFutureResult<PbOptional<IpcAccessProbeResult>, AnynodeBackendException> ipcAccessProbe(final IpcAccessData accessData) {
        // Like every future-returning request below, this one never throws for a missing session.
        // It returns a future that is already failed with AnynodeBackendException, so callers
        // handle connection loss and remote failure in one place.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.ipcAccessProbe(accessData);
        }
    }

    public PbFutureResult<UcmaIpcTelucmaGetTapiProviderResult, AnynodeBackendException> ipcProxyTelucmaGetTapiProvider(
        final PbOptional<InOptions> inOptions,
        final PbOptional<InsStackOptions> insStackOptions,
        final PbOptional<IpcClientOptions> ipcClientOptions) {

        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.ipcProxyTelucmaGetTapiProvider(inOptions, insStackOptions, ipcClientOptions);
        }
    }

    public PbFutureResult<UcmaIpcTelucmaGetVersionResult, AnynodeBackendException> ipcProxyTelucmaGetVersion(
        final PbOptional<InOptions> inOptions,
        final PbOptional<InsStackOptions> insStackOptions,
        final PbOptional<IpcClientOptions> ipcClientOptions) {

        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.ipcProxyTelucmaGetVersion(inOptions, insStackOptions, ipcClientOptions);
        }
    }

    public PbFutureResult<IpcVersion, AnynodeBackendException> ipcVersion() {
        // Queries the IPC version over the current session.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.ipcVersion();
        }
    }

    public PbFutureResult<LdapExecuteSearchResult, AnynodeBackendException> ldapExecuteSearch(
        final LdapExecuteSearchOptions ldapExecuteSearchOptions) {

        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.ldapExecuteSearch(ldapExecuteSearchOptions);
        }
    }

    public PbFutureResult<LdapLocateServersDomainList, AnynodeBackendException> ldapLocateServers() {
        // Takes no arguments, so what it returns depends entirely on the node behind the current
        // session.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.ldapLocateServers();
        }
    }

    public PbFutureResult<MaintInStackConfig, AnynodeBackendException> maintInStackConfigByOptions(final InOptions inOptions) {
        // Asks the node for an in-stack configuration built from the given options.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.maintInStackConfigByOptions(inOptions);
        }
    }

    public PbFutureResult<MaintLocateSiptpResult, AnynodeBackendException> maintLocateSiptp(
        final MaintLocateSiptpOptions maintLocateSiptpOptions) {

        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.maintLocateSiptp(maintLocateSiptpOptions);
        }
    }

    public PbFutureResult<OauthProbeResult, AnynodeBackendException> oauthProbe(final OauthProbeOptions options) {
        // Forwarded as is. A missing session shows up as a failed future, not as a probe result.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.oauthProbe(options);
        }
    }

    public PbFutureResult<RestrtRouteSvProbeResult, AnynodeBackendException> restrtRouteSvProbe(final RestrtRouteSvProbeOptions options) {
        // Forwarded as is to the API proxy.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.restrtRouteSvProbe(options);
        }
    }

    public PbFutureResult<PbTimezone.Iana, AnynodeBackendException> getCurrentTimezone() {
        // In Imp this maps to the proxy's miscTimezone call.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getCurrentTimezone();
        }
    }

    public PbFutureResult<PbTimezoneIanaList, AnynodeBackendException> getAvailableTimezones() {
        // In Imp this maps to miscTimezonesList.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getAvailableTimezones();
        }
    }

    public PbFutureResult<PbTimezoneIanaToOffsetMinutesMap, AnynodeBackendException> getAvailableTimezonesWithOffset() {
        // In Imp this maps to miscTimezonesListEx, which yields a map from timezone to offset in
        // minutes.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getAvailableTimezonesWithOffset();
        }
    }

    public PbFutureResult<Boolean, AnynodeBackendException> resFileCreateDirectory(final ResName name) {
        // The resource file calls from here on all complete with a value from the proxy, wrapped
        // in a future, or with a failed future when there is no session.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.resFileCreateDirectory(name);
        }
    }

    public PbFutureResult<Boolean, AnynodeBackendException> resFileDeleteDirectory(final ResName name, final boolean recursive) {
        // The recursive flag is passed through unchanged. Its effect on non-empty directories
        // depends on the node.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.resFileDeleteDirectory(name, recursive);
        }
    }

    public PbFutureResult<Boolean, AnynodeBackendException> resFileDelete(final ResName name) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.resFileDelete(name);
        }
    }

    public PbFutureResult<Boolean, AnynodeBackendException> resFileExists(final ResName name) {
        // The Boolean comes from the proxy. A missing session is an error, not false.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.resFileExists(name);
        }
    }

    public PbFutureResult<Boolean, AnynodeBackendException> resFileIsDirectory(final ResName name) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.resFileIsDirectory(name);
        }
    }

    public PbFutureResult<PbOptional<ResDirectory>, AnynodeBackendException> resFileListDirectory(final ResName name) {
        // Completes with an optional directory listing, as the proxy delivers it.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.resFileListDirectory(name);
        }
    }

    public PbFutureResult<PbOptional<PbBuffer>, AnynodeBackendException> resFileRead(final ResName name) {
        // Completes with an optional buffer holding the file contents, as the proxy delivers it.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.resFileRead(name);
        }
    }

    public PbFutureResult<Boolean, AnynodeBackendException> resFileWrite(final ResName name, final PbBuffer buffer) {
        // The buffer goes to the proxy together with the target name.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.resFileWrite(name, buffer);
        }
    }

    public ReferenceCountedFutureResult<ResourceFileStreamReadClient, AnynodeBackendException> newFileStreamRead(
        final ResourceFileStreamReadIpcOptions options,
        final TraceAnchorFactory anchorFactory) {

        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.newFileStreamRead(options, anchorFactory);
        }
    }

    public ReferenceCountedFutureResult<ResourceFileStreamWriteClient, AnynodeBackendException> newFileStreamWrite(
        final ResourceFileStreamWriteOptions options,
        final TraceAnchorFactory anchorFactory) {

        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.newFileStreamWrite(options, anchorFactory);
        }
    }

    public PbFutureResult<UsraadProbeAzureResult, AnynodeBackendException> usraadProbeAzure(final UsraadProbeAzureOptions options) {
        // Forwarded as is to the API proxy.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.usraadProbeAzure(options);
        }
    }

    public PbFutureResult<UsrldapProbeLdapResult, AnynodeBackendException> usrldapProbeLdap(
        final UsrldapProbeLdapOptions usrldapProbeLdapOptions) {

        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.usrldapProbeLdap(usrldapProbeLdapOptions);
        }
    }

    public PbFutureResult<UsrrtRouteSvProbeResult, AnynodeBackendException> usrrtRouteSvProbe(final UsrrtRouteSvProbeOptions options) {
        // Forwarded as is to the API proxy.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.usrrtRouteSvProbe(options);
        }
    }

    public PbFutureResult<NumvalrtRouteSvProbeResult, AnynodeBackendException> numvalrtRouteSvProbe(
        final NumvalrtRouteSvProbeOptions options) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.numvalrtRouteSvProbe(options);
        }
    }

    public PbFutureResult<PbStore, AnynodeBackendException> updateCsConfig(final PbStore csConfig) {
        // Sends a configuration store and completes with the store the proxy hands back.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.updateCsConfig(csConfig);
        }
    }

    public PbOptional<PbIntUnsigned> getActiveSessions() {
        // Read from the license-status polling proxy, so it can lag behind the node by up to one
        // polling period. It does not come from the session directly.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getActiveSessions();
        }
    }

    public void addActiveSessionsUpdatedSignalable(final Signalable signalable) {
        // Registration is handled by the license-status proxy, not by a signal held in Imp.
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addActiveSessionsUpdatedSignalable(signalable);
        }
    }

    public void removeActiveSessionsUpdatedSignalable(final Signalable signalable) {
        // Removal is handled by the license-status proxy.
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeActiveSessionsUpdatedSignalable(signalable);
        }
    }

    /**
     * The task must be halted before the Imp reference is dropped. Otherwise it could still wake
     * on a session update while Imp is being released.
     */
    @Override
    protected void onRelease() {
        // halt runs checkReleased on Imp, so this order also requires that Imp is still alive when
        // the outer object is released. Imp stays alive because this object holds the reference
        // that the next line drops.
        this.imp.halt();
        References.cleanup(this.imp);
    }

    /**
     * Implementation that owns the session state. It follows the establisher's current IPC
     * session, keeps an API proxy bound to it, and signals connected or address changes. All state
     * is guarded by isMonitor. The outer AnynodeBackend only forwards to it and halts it on
     * release.
     */
    static final class Imp extends BaseReferenceCountedObject {

        /**
         * Separate sort for the implementation object, handed to its base class.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * The only way to build an Imp. It guarantees that start() runs once per instance.
         */
        public static Imp newInstance(
            final XzwoSystemSessionEstablisher sessionEstablisher,
            final PbOptional<TraceAnchorFactory> anchorFactory) {

            // start() runs only after the constructor finishes, so the task closure and the
            // establisher registration never see a partly built instance.
            final Imp instance = new Imp(sessionEstablisher, anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * Trace stream for this backend. The API proxy and both polling proxies take their parent
         * anchors from it, so their traces nest under it.
         */
        private final TraceStream isTrs = Trace.newStream(AnynodeBackend.class);

        /**
         * This initialiser runs before the constructor body. TaskFunc is an inner class and
         * reaches the fields through Imp.this, but the task is not wired to anything until start()
         * runs.
         */
        private final Task isTask = Task.newInstance(this.new TaskFunc());

        /**
         * Retained in the constructor and released in onRelease. It supplies the sessions, the
         * access data and the session-update notifications.
         */
        private final XzwoSystemSessionEstablisher fixSessionEstablisher;

        /**
         * Empty while disconnected. Only TaskFunc.run assigns it after construction, and always
         * under the monitor.
         */
        private PbOptional<IpcClientSession> intSession = PbOptional.empty();

        /**
         * After every run of the task this is present exactly when intSession is present, and it
         * is bound to that same session. The forwarding methods test this field and the
         * file-stream methods test intSession, and both see the same connection state.
         */
        private PbOptional<AnynodeBackendApiProxy> intApiProxy = PbOptional.empty();

        /**
         * Polls module information. It is created without a session and is given each new session,
         * or the empty one, by the task.
         */
        private final AnynodeBackendInModuleInfoProxy intInModuleInfoProxy;

        /**
         * Polls license status and the active session count. It is fed sessions the same way as
         * the module-info proxy.
         */
        private final AnynodeBackendLicModuleStatusProxy intLicModuleStatusProxy;

        /**
         * Not final, because the task replaces it after firing. Callers always register on the
         * instance held at the time of their call.
         */
        private Signal extConnectedUpdatedSignal = Signal.newInstance();

        /**
         * Replaced after firing, like the connected signal.
         */
        private Signal extLocalAddressUpdatedSignal = Signal.newInstance();

        /**
         * Replaced after firing, like the connected signal.
         */
        private Signal extRemoteAddressUpdatedSignal = Signal.newInstance();

        private Imp(final XzwoSystemSessionEstablisher sessionEstablisher, final PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            // Both checks run before any reference is retained or any proxy is created, so a null
            // argument leaves nothing to release.
            PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // With an empty factory the trace stream starts without an anchor. completeAnchor can
            // attach one later.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(this.isTrs);
            }
            // The establisher is retained here and released in onRelease. The caller keeps its own
            // reference.
            this.fixSessionEstablisher = References.retain(sessionEstablisher);
            // The module-info and license-status proxies refresh every 5000 ms and 2000 ms. They
            // start with no session until the task delivers one through setSession.
            this.intInModuleInfoProxy =
                AnynodeBackendInModuleInfoProxy.newInstance(IN_MODULE_INFO_UPDATE_INTERVAL, this.isTrs.parentAnchorFactory());
            this.intLicModuleStatusProxy =
                AnynodeBackendLicModuleStatusProxy.newInstance(LIC_MODULE_STATUS_UPDATE_INTERVAL, this.isTrs.parentAnchorFactory());
        }

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            // The argument is checked before the lock is taken, so a null factory fails without
            // touching any state.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (this.isMonitor) {
                this.checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public boolean isConnected() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Connection is defined purely by whether a session is held. The API proxy is not
                // consulted.
                return this.intSession.isPresent();
            }
        }

        public void addConnectedUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Adds the listener to the current instance. Once this instance fires, the field
                // points to a new one.
                this.extConnectedUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeConnectedUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Reaches only the signal held right now.
                this.extConnectedUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Reflects the session at the moment of the call. It is empty while disconnected, and
         * address changes are announced through extLocalAddressUpdatedSignal.
         */
        public PbOptional<InAddress> getLocalAddress() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intSession.isPresent()) {
                    return PbOptional.empty();
                } else {
                    return this.intSession.get().getLocalAddress();
                }
            }
        }

        public void addLocalAddressUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Attaches to the current local-address signal instance.
                this.extLocalAddressUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeLocalAddressUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extLocalAddressUpdatedSignal.removeSignalable(signalable);
            }
        }

        public PbOptional<InAddress> getRemoteAddress() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intSession.isPresent()) {
                    return PbOptional.empty();
                } else {
                    // Read live from the session, so two calls can differ if the session updates
                    // its address in between.
                    return this.intSession.get().getRemoteAddress();
                }
            }
        }

        public void addRemoteAddressUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Attaches to the current remote-address signal instance.
                this.extRemoteAddressUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeRemoteAddressUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extRemoteAddressUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Access data comes straight from the establisher, not from the session, so it is
         * available even while disconnected.
         */
        public PbOptional<IpcAccessData> getIpcAccessData() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.fixSessionEstablisher.getIpcAccessData();
            }
        }

        public void addIpcAccessDataUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Passed straight to the establisher. This object keeps no copy of the access-data
                // listeners.
                this.fixSessionEstablisher.addIpcAccessDataUpdatedSignalable(signalable);
            }
        }

        public void removeIpcAccessDataUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.fixSessionEstablisher.removeIpcAccessDataUpdatedSignalable(signalable);
            }
        }

        /**
         * Every proxied call below follows one pattern. It fails immediately when no API proxy
         * exists, which means no session is connected. Otherwise it forwards under the monitor, so
         * the proxy cannot be swapped mid-call.
         */
        public PbFutureResult<PbOptional<IpcAccessProbeResult>, AnynodeBackendException> ipcAccessProbe(final IpcAccessData accessData) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().ipcAccessProbe(accessData);
            }
        }

        public PbFutureResult<IpcVersion, AnynodeBackendException> ipcVersion() {
            // Same presence test as ipcAccessProbe, then forwarded.
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().ipcVersion();
            }
        }

        public PbFutureResult<LdapExecuteSearchResult, AnynodeBackendException> ldapExecuteSearch(final LdapExecuteSearchOptions ldapExecuteSearchOptions) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().ldapExecuteSearch(ldapExecuteSearchOptions);
            }
        }

        public PbFutureResult<LdapLocateServersDomainList, AnynodeBackendException> ldapLocateServers() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().ldapLocateServers();
            }
        }

        public PbFutureResult<MaintInStackConfig, AnynodeBackendException> maintInStackConfigByOptions(final InOptions inOptions) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().maintInStackConfigByOptions(inOptions);
            }
        }

        public PbFutureResult<MaintLocateSiptpResult, AnynodeBackendException> maintLocateSiptp(final MaintLocateSiptpOptions maintLocateSiptpOptions) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().maintLocateSiptp(maintLocateSiptpOptions);
            }
        }

        public PbFutureResult<OauthProbeResult, AnynodeBackendException> oauthProbe(final OauthProbeOptions options) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().oauthProbe(options);
            }
        }

        public PbFutureResult<RestrtRouteSvProbeResult, AnynodeBackendException> restrtRouteSvProbe(final RestrtRouteSvProbeOptions options) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().restrtRouteSvProbe(options);
            }
        }

        public PbFutureResult<PbTimezone.Iana, AnynodeBackendException> getCurrentTimezone() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                // The public name differs from the proxy method: the current timezone is obtained
                // through miscTimezone.
                return this.intApiProxy.get().miscTimezone();
            }
        }

        public PbFutureResult<PbTimezoneIanaList, AnynodeBackendException> getAvailableTimezones() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                // The list of available timezones is obtained through miscTimezonesList.
                return this.intApiProxy.get().miscTimezonesList();
            }
        }

        public PbFutureResult<PbTimezoneIanaToOffsetMinutesMap, AnynodeBackendException> getAvailableTimezonesWithOffset() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                // Uses the extended list call, which pairs each timezone with its offset in
                // minutes.
                return this.intApiProxy.get().miscTimezonesListEx();
            }
        }

        public PbFutureResult<Boolean, AnynodeBackendException> resFileCreateDirectory(final ResName name) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().resFileCreateDirectory(name);
            }
        }

        public PbFutureResult<Boolean, AnynodeBackendException> resFileDeleteDirectory(final ResName name, final boolean recursive) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                // The recursive flag goes to the proxy untouched.
                return this.intApiProxy.get().resFileDeleteDirectory(name, recursive);
            }
        }

        public PbFutureResult<Boolean, AnynodeBackendException> resFileDelete(final ResName name) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().resFileDelete(name);
            }
        }

        public PbFutureResult<Boolean, AnynodeBackendException> resFileExists(final ResName name) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().resFileExists(name);
            }
        }

        public PbFutureResult<Boolean, AnynodeBackendException> resFileIsDirectory(final ResName name) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().resFileIsDirectory(name);
            }
        }

        public PbFutureResult<PbOptional<ResDirectory>, AnynodeBackendException> resFileListDirectory(final ResName name) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().resFileListDirectory(name);
            }
        }

        public PbFutureResult<PbOptional<PbBuffer>, AnynodeBackendException> resFileRead(final ResName name) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().resFileRead(name);
            }
        }

        public PbFutureResult<Boolean, AnynodeBackendException> resFileWrite(final ResName name, final PbBuffer buffer) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                // The name and the buffer go together to the proxy for the current session.
                return this.intApiProxy.get().resFileWrite(name, buffer);
            }
        }

        public ReferenceCountedFutureResult<ResourceFileStreamReadClient, AnynodeBackendException> newFileStreamRead(
            final ResourceFileStreamReadIpcOptions options,
            final TraceAnchorFactory anchorFactory) {

            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intSession.isPresent()) {
                    return this.newSessionUnavailableReferenceCountedResult();
                }
                // The stream client is bound directly to the current session rather than to the
                // API proxy. The absence check above therefore tests intSession, not intApiProxy.
                final ReferenceCountedFutureResult<ResourceFileStreamReadClient, ResourceFileStreamReadException> result =
                    ResourceFileStreamReadIpcClient.newInstance(this.intSession.get(), options, anchorFactory);
                // The transformed result takes its own hold on the inner result. The finally block
                // drops this method's reference so that only the returned future keeps it alive.
                try {
                    return TransformedReferenceCountedFutureResult.newInstance(result,
                        new TransformedReferenceCountedFutureResult.Transformation<ResourceFileStreamReadClient, ResourceFileStreamReadClient, ResourceFileStreamReadException, AnynodeBackendException>() {

                        @Override
                        public ResourceFileStreamReadClient transform(final ResourceFileStreamReadClient object)
                            throws AnynodeBackendException {

                            // The client is retained because the transformed future hands out its
                            // own reference. The inner result keeps and later releases the
                            // original one.
                            return References.retain(object);
                        }

                        @Override
                        public AnynodeBackendException transform(final ResourceFileStreamReadException exception) {
                            // Stream-read failures are wrapped so that callers see only
                            // AnynodeBackendException.
                            return AnynodeBackendException.newInstance(exception);
                        }
                    });
                } finally {
                    References.cleanup(result);
                }
            }
        }

        public ReferenceCountedFutureResult<ResourceFileStreamWriteClient, AnynodeBackendException> newFileStreamWrite(
            final ResourceFileStreamWriteOptions options,
            final TraceAnchorFactory anchorFactory) {

            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intSession.isPresent()) {
                    // Tests the session rather than the API proxy, for the same reason as in
                    // newFileStreamRead: the client binds to the session directly.
                    return this.newSessionUnavailableReferenceCountedResult();
                }
                final ReferenceCountedFutureResult<ResourceFileStreamWriteClient, ResourceFileStreamWriteException> result =
                    ResourceFileStreamWriteIpcClient.newInstance(this.intSession.get(), options, anchorFactory);
                // Same ownership pattern as newFileStreamRead: the transformed future holds the
                // inner result, and this reference is released in the finally block.
                try {
                    return TransformedReferenceCountedFutureResult.newInstance(result,
                        new TransformedReferenceCountedFutureResult.Transformation<ResourceFileStreamWriteClient, ResourceFileStreamWriteClient, ResourceFileStreamWriteException, AnynodeBackendException>() {

                        @Override
                        public ResourceFileStreamWriteClient transform(final ResourceFileStreamWriteClient object)
                            throws AnynodeBackendException {

                            // Retained for the same reason as in newFileStreamRead: the
                            // transformed future returns a reference of its own.
                            return References.retain(object);
                        }

                        @Override
                        public AnynodeBackendException transform(final ResourceFileStreamWriteException exception) {
                            // Write-stream failures are wrapped just as read failures are, so
                            // callers see a single exception type.
                            return AnynodeBackendException.newInstance(exception);
                        }
                    });
                } finally {
                    References.cleanup(result);
                }
            }
        }

        public PbFutureResult<UsraadProbeAzureResult, AnynodeBackendException> usraadProbeAzure(final UsraadProbeAzureOptions options) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().usraadProbeAzure(options);
            }
        }

        public PbFutureResult<UsrldapProbeLdapResult, AnynodeBackendException> usrldapProbeLdap(
            final UsrldapProbeLdapOptions usrldapProbeLdapOptions) {

            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().usrldapProbeLdap(usrldapProbeLdapOptions);
            }
        }

        public PbFutureResult<UsrrtRouteSvProbeResult, AnynodeBackendException> usrrtRouteSvProbe(final UsrrtRouteSvProbeOptions options) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().usrrtRouteSvProbe(options);
            }
        }

        public PbFutureResult<NumvalrtRouteSvProbeResult, AnynodeBackendException> numvalrtRouteSvProbe(final NumvalrtRouteSvProbeOptions options) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().numvalrtRouteSvProbe(options);
            }
        }

        public PbFutureResult<PbStore, AnynodeBackendException> updateCsConfig(final PbStore csConfig) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                // Completes with whatever store the proxy returns for the submitted configuration.
                return this.intApiProxy.get().updateCsConfig(csConfig);
            }
        }

        public PbFutureResult<UcmaIpcTelucmaGetTapiProviderResult, AnynodeBackendException> ipcProxyTelucmaGetTapiProvider(
            final PbOptional<InOptions> inOptions,
            final PbOptional<InsStackOptions> insStackOptions,
            final PbOptional<IpcClientOptions> ipcClientOptions) {

            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                // The optional arguments are forwarded as they arrive, whether present or empty.
                return this.intApiProxy.get().ipcProxyTelucmaGetTapiProvider(inOptions, insStackOptions, ipcClientOptions);
            }
        }

        public PbFutureResult<UcmaIpcTelucmaGetVersionResult, AnynodeBackendException> ipcProxyTelucmaGetVersion(
            final PbOptional<InOptions> inOptions,
            final PbOptional<InsStackOptions> insStackOptions,
            final PbOptional<IpcClientOptions> ipcClientOptions) {

            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.intApiProxy.isPresent()) {
                    return this.newSessionUnavailableResult();
                }
                return this.intApiProxy.get().ipcProxyTelucmaGetVersion(inOptions, insStackOptions, ipcClientOptions);
            }
        }

        public PbOptional<InModuleInfo> getInModuleInfo() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Returns whatever the module-info proxy last obtained. How soon a value appears
                // after connecting depends on that proxy's polling.
                return this.intInModuleInfoProxy.getInfo();
            }
        }

        public void addInModuleInfoUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Registration is kept inside the module-info proxy, not in a signal replaced by
                // the task.
                this.intInModuleInfoProxy.addInfoUpdatedSignalable(signalable);
            }
        }

        public void removeInModuleInfoUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.intInModuleInfoProxy.removeInfoUpdatedSignalable(signalable);
            }
        }

        public PbOptional<LicModuleStatus> getLicModuleStatus() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Returns the license-status proxy's latest polled status.
                return this.intLicModuleStatusProxy.getStatus();
            }
        }

        public void addLicModuleStatusUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Registration is kept inside the license-status proxy.
                this.intLicModuleStatusProxy.addStatusUpdatedSignalable(signalable);
            }
        }

        public void removeLicModuleStatusUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.intLicModuleStatusProxy.removeStatusUpdatedSignalable(signalable);
            }
        }

        public PbOptional<PbIntUnsigned> getActiveSessions() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // The active session count comes from the same license-status proxy as
                // getLicModuleStatus.
                return this.intLicModuleStatusProxy.getActiveSessions();
            }
        }

        public void addActiveSessionsUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Registration is kept inside the license-status proxy.
                this.intLicModuleStatusProxy.addActiveSessionsUpdatedSignalable(signalable);
            }
        }

        public void removeActiveSessionsUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.intLicModuleStatusProxy.removeActiveSessionsUpdatedSignalable(signalable);
            }
        }

        /**
         * Halting twice fails the assertion, so halt() must be called exactly once. The outer
         * onRelease makes that single call before cleanup.
         */
        public void halt() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                PbAsserts.assertFalse(this.isTask.isHalted(), "isTask.isHalted()");
                // The halt is traced before the task stops, so the trace shows it even if halting
                // blocks or fails.
                this.isTrs.append(this.getClass(), "halt", "Task halt.");
                this.isTask.halt();
            }
        }

        /**
         * Runs when the last reference is dropped. The task is first removed from the
         * establisher's session signal so that no update wakes it afterwards. Then every held
         * reference is released. The API proxy and both polling proxies are released after the
         * session they were built on.
         */
        @Override
        protected void onRelease() {
            synchronized (this.isMonitor) {
                this.isTrs.append(this.getClass(), "onRelease", "Release");
                this.fixSessionEstablisher.removeSessionUpdatedSignalable(this.isTask.asSignalable());
                References.cleanup(this.intSession);
                References.cleanup(this.fixSessionEstablisher);
                References.cleanup(this.intApiProxy);
                References.cleanup(this.intInModuleInfoProxy);
                References.cleanup(this.intLicModuleStatusProxy);
                References.cleanup(this.isTrs);
            }
        }

        /**
         * setClosure ties the task to this object's lifetime. Registering on the establisher means
         * the task runs once the session is updated. The registration is one-shot, which is why
         * run() renews it each time.
         */
        private void start() {
            // After this call the task has a closure; the next line makes it runnable on session
            // updates.
            this.isTask.setClosure(this);
            this.fixSessionEstablisher.addSessionUpdatedSignalable(this.isTask.asSignalable());
        }

        /**
         * Immediately failed result returned by every proxied call while no session exists. The
         * generic type lets one helper serve every result type.
         */
        private <R> PbFutureResult<R, AnynodeBackendException> newSessionUnavailableResult() {
            // A new exception is created for each call, so no failed result is shared between
            // callers.
            return ConstFutureResult.newInstance(new AnynodeBackendException("No IPC session available."));
        }

        /**
         * Same as the plain variant, but for calls that must return a reference-counted future,
         * such as the file-stream clients.
         */
        private <R extends PbRcObject> ReferenceCountedFutureResult<R, AnynodeBackendException> newSessionUnavailableReferenceCountedResult() {
            // The bound on R matches the reference-counted future type that the file-stream
            // methods must return.
            return ConstReferenceCountedFutureResult.newInstance(new AnynodeBackendException("No IPC session available."));
        }

        /**
         * A non-static inner class, so run() can reach Imp's fields and monitor through Imp.this.
         */
        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(final Task task) {
                // Runs on the task whenever the session establisher signals a session update.
                // Everything happens under the monitor, so callers never see a half-swapped
                // session, API proxy and signal set.
                synchronized (Imp.this.isMonitor) {
                    // The task body does nothing until it has confirmed, under the monitor, that
                    // this Imp is still alive.
                    Imp.this.checkReleased();

                    // Register again to be woken up by the next session update.
                    Imp.this.fixSessionEstablisher.addSessionUpdatedSignalable(Imp.this.isTask.asSignalable());
                    // The establisher hands back its own reference. The finally block below
                    // releases it, while References.copy takes a separate reference for
                    // intSession, so the session survives after this method returns.
                    final PbOptional<IpcClientSession> newSession = Imp.this.fixSessionEstablisher.getIpcSession();
                    try {
                        // Nothing changes and no signal fires when the session is the same as the
                        // one already held. A wake-up that brings no new session therefore costs
                        // only the re-registration above.
                        if (!Imp.this.intSession.equals(newSession)) {
                            // Read before the swap, because intSession holds the old session only
                            // until References.copy replaces it.
                            final boolean lastConnected = Imp.this.intSession.isPresent();
                            // All four addresses start empty, so a missing session on either side
                            // compares as empty. Example: the old session has local address A and
                            // the new session is empty. Then localAddress is A and newLocalAddress
                            // stays empty, they differ, and the local signal fires; connected goes
                            // from true to false, so that signal fires too.
                            PbOptional<InAddress> localAddress = PbOptional.empty();
                            PbOptional<InAddress> remoteAddress = PbOptional.empty();
                            PbOptional<InAddress> newLocalAddress = PbOptional.empty();
                            PbOptional<InAddress> newRemoteAddress = PbOptional.empty();

                            // The old addresses must be read before intSession is replaced below.
                            // Afterwards only the new session is reachable, and an address change
                            // could no longer be detected.
                            if (Imp.this.intSession.isPresent()) {
                                localAddress = Imp.this.intSession.get().getLocalAddress();
                                remoteAddress = Imp.this.intSession.get().getRemoteAddress();
                            }
                            if (newSession.isPresent()) {
                                newLocalAddress = newSession.get().getLocalAddress();
                                newRemoteAddress = newSession.get().getRemoteAddress();
                            }

                            // References.copy is expected to release the previous session and
                            // retain the new one. The swap must happen before the proxies are told
                            // about it and before the API proxy is rebuilt, because both read
                            // intSession.
                            Imp.this.intSession = References.copy(Imp.this.intSession, newSession);
                            // Both polling proxies get the same optional, including the empty one
                            // on disconnect, so their polling always follows the session that Imp
                            // holds.
                            Imp.this.intInModuleInfoProxy.setSession(Imp.this.intSession);
                            Imp.this.intLicModuleStatusProxy.setSession(Imp.this.intSession);

                            // Each new session gets a fresh API proxy. When the session is gone,
                            // the proxy is dropped, and every forwarding method then answers with
                            // the "No IPC session available." result instead of calling into a
                            // dead session.
                            if (Imp.this.intSession.isPresent()) {
                                // Replaces the previous proxy, which was bound to the old session,
                                // with one built on the new session and default options.
                                Imp.this.intApiProxy = References.set(
                                    Imp.this.intApiProxy,
                                    PbOptional.of(
                                        AnynodeBackendApiProxy.newInstance(
                                            Imp.this.intSession.get(),
                                            AnynodeBackendApiProxyOptions.getDefaultInstance())));
                                // The new proxy's trace is attached under this object's trace
                                // stream. Without this, calls through the proxy would trace
                                // without a parent.
                                Imp.this.intApiProxy.get().completeAnchor(Imp.this.isTrs.parentAnchorFactory());
                            } else {
                                Imp.this.intApiProxy = References.unset(Imp.this.intApiProxy);
                            }

                            // Derived from newSession, which after the copy above gives the same
                            // answer as intSession.isPresent().
                            final boolean newConnected = newSession.isPresent();
                            // Connected state is compared by presence only. Swapping one live
                            // session for another therefore fires no connected signal, though it
                            // may still fire the address signals.
                            if (lastConnected != newConnected) {
                                // Each signal is asserted once and then replaced by a fresh one.
                                // Listeners registered on the old signal are woken exactly once
                                // and must add themselves again to hear the next change. Listeners
                                // added after this point attach to the new signal.
                                Imp.this.extConnectedUpdatedSignal.setAsserted();
                                Imp.this.extConnectedUpdatedSignal = Signal.newInstance();
                            }
                            // Example: session A is swapped for session B and both have the same
                            // local address but different remote addresses. The connected signal
                            // does not fire, because both are present. The local check finds them
                            // equal and skips. Only the remote signal fires.
                            if (!localAddress.equals(newLocalAddress)) {
                                Imp.this.extLocalAddressUpdatedSignal.setAsserted();
                                Imp.this.extLocalAddressUpdatedSignal = Signal.newInstance();
                            }
                            // Uses the same comparison as the local check, applied to the remote
                            // addresses captured before the swap.
                            if (!remoteAddress.equals(newRemoteAddress)) {
                                Imp.this.extRemoteAddressUpdatedSignal.setAsserted();
                                Imp.this.extRemoteAddressUpdatedSignal = Signal.newInstance();
                            }
                        }
                    } finally {
                        // Always releases the establisher's reference to the new session, whether
                        // or not it was adopted and even if the update throws.
                        References.cleanup(newSession);
                    }
                }
            }
        }
    }
}
