/*
 * Exposes an administration service reached over an IPC session as one reference-counted object.
 * Each public method takes its lock, checks that the object is not released, and delegates to a
 * private inner object. The inner object keeps the current session from a session establisher. A
 * task reruns on each session update, swaps the held session, and hands its IPC session to five
 * proxies or clears them. It also asserts the connected and remote-address signals when those
 * values change. Requests go to those proxies, to the session directly, or to a runtime info proxy
 * fed by the configuration service, and release halts the task before any reference is dropped.
 */
package de.galberex.anfe.backend.anynodead;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.admn.hostname.AnaAdminHostname;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamReadException;
import de.galberex.anfe.file_stream.ResourceFileStreamReadIpcClient;
import de.galberex.anfe.file_stream.ResourceFileStreamReadIpcOptions;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteException;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteIpcClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteOptions;
import de.galberex.anfe.xzwo.AnynodefeXzwoRuntimeInfoProxy;
import de.galberex.anynodead.ana_admin.AnaAdminCapability;
import de.galberex.anynodead.ana_admin.AnaAdminServiceState;
import de.galberex.anynodead.ana_admin.AnaAdminSshConfig;
import de.galberex.anynodead.ana_admin.AnaAdminUserState;
import de.galberex.anynodead.ana_admin.function.AnaAdminFunctionPackageInstallOptions;
import de.galberex.anynodead.ana_admin.function.AnaAdminFunctionSystemUpdateOptions;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetDomainResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetHostnameResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetTimezoneResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsResponseData;
import de.galberex.anynodead.ana_admin.shutdown.AnaAdminShutdownType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ConstReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.base.refcount.TransformedReferenceCountedFutureResult;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsResponseData;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.ipc.IpcVersion;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.pb.PbTimezone;
import de.galberex.xzwo.pb.PbTimezoneIanaList;
import de.galberex.xzwo.pb.PbTimezoneIanaToOffsetMinutesMap;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import de.galberex.xzwo_system.ipc_modules.ana_admin.function.AnaAdminFunctionPackageInstall;
import de.galberex.xzwo_system.ipc_modules.ana_admin.function.AnaAdminFunctionSystemUpdate;
import de.galberex.xzwo_system.ipc_modules.res.ResFileReadRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileStreamReadRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileStreamWriteRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileWriteRequest;

/**
 * Backend giving the application access to the ana-admin IPC session.
 * All methods synchronize on the object monitor.
 */
public final class AnynodeadBackend extends BaseReferenceCountedObject {
    /**
     * Built from the module instance and this class, and handed to the base constructor of every
     * instance. Imp builds its own sort from its own class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, AnynodeadBackend.class);

    /**
     * One shared exception instance is thrown, or returned inside a constant result, every time no
     * session is present. It therefore carries no call-specific state.
     */
    private static final AnynodeadBackendException SESSION_UNAVAILABLE_EXCEPTION = AnynodeadBackendException
            .newInstance("No IPC session available.");

    /**
     * This form supplies no trace anchor. Imp then creates no anchor for its trace stream until
     * completeAnchor is given a factory.
     */
    public static AnynodeadBackend newInstance(
            XzwoSystemSessionEstablisher sessionEstablisher,
            CsConfigurationService csConfigurationService) {
        return newInstance(sessionEstablisher, csConfigurationService, PbOptional.empty());
    }

    /**
     * Wraps the factory in a present optional, so Imp anchors its trace stream during
     * construction.
     */
    public static AnynodeadBackend newInstance(
            XzwoSystemSessionEstablisher sessionEstablisher,
            CsConfigurationService csConfigurationService,
            TraceAnchorFactory anchorFactory) {
        return newInstance(sessionEstablisher, csConfigurationService, PbOptional.of(anchorFactory));
    }

    /**
     * All three overloads end here. The optional must not be null, because Imp checks it; an empty
     * one only defers anchoring.
     */
    public static AnynodeadBackend newInstance(
            XzwoSystemSessionEstablisher sessionEstablisher,
            CsConfigurationService csConfigurationService,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        // Every instance passes through the private constructor, so every backend starts its inner
        // task on creation.
        return new AnynodeadBackend(sessionEstablisher, csConfigurationService, anchorFactory);
    }

    /**
     * Holds all session state and logic; this outer object adds only its own lock and release
     * check. It owns the single reference to imp, which onRelease drops after halting it.
     */
    private final Imp imp;

    private AnynodeadBackend(
            XzwoSystemSessionEstablisher sessionEstablisher,
            CsConfigurationService csConfigurationService,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        // Java requires the super call first. It supplies the isMonitor and checkReleased that
        // every method below relies on.
        super(SORT);
        // Imp.newInstance already schedules the task, so session handling may begin before the
        // caller first uses this backend.
        this.imp = Imp.newInstance(sessionEstablisher,
                csConfigurationService,
                anchorFactory);
    }

    /**
     * Completes the trace anchor when none was supplied at construction.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // The outer lock is taken first and Imp then takes its own, so public calls always lock
        // outer before inner. The task takes only the inner lock, so that order is never reversed.
        synchronized (this.isMonitor) {
            // Each public method begins with this guard, so a call after release is rejected
            // before imp, which may already be cleaned up, is touched.
            checkReleased();
            // Can also be called when an anchor was supplied at construction. In that case
            // createAndComplete runs a second time on the same trace stream.
            this.imp.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<IpcVersion> getIpcVersion() {
        synchronized (this.isMonitor) {
            checkReleased();
            // The version is read under the lock but is only a snapshot. The task may swap
            // sessions as soon as the lock is released.
            return this.imp.getIpcVersion();
        }
    }

    public boolean isConnected() {
        synchronized (this.isMonitor) {
            checkReleased();
            // Reflects only the present moment. To follow changes, register through
            // addConnectedUpdatedSignalable and read this again after each wakeup.
            return this.imp.isConnected();
        }
    }

    public void addConnectedUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The signalable hears at most one change from this registration. Imp asserts the
            // connected signal and then replaces it with a fresh instance, so it must be added
            // again after each firing.
            this.imp.addConnectedUpdatedSignalable(signalable);
        }
    }

    public void removeConnectedUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            // Acts on the signal Imp holds at the time of the call, which is a new instance after
            // every connection change.
            this.imp.removeConnectedUpdatedSignalable(signalable);
        }
    }

    public PbOptional<InAddress> getLocalAddress() {
        synchronized (this.isMonitor) {
            checkReleased();
            // No signal exists for local address changes. Callers learn of them only indirectly,
            // through the connected or remote-address signals.
            return this.imp.getLocalAddress();
        }
    }

    public PbOptional<InAddress> getRemoteAddress() {
        synchronized (this.isMonitor) {
            checkReleased();
            // Read from the current session on every call rather than cached here.
            return this.imp.getRemoteAddress();
        }
    }

    public void addRemoteAddressUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            // Behaves like the connected signal: on each remote address change, Imp asserts this
            // signal and then swaps in a fresh one.
            this.imp.addRemoteAddressUpdatedSignalable(signalable);
        }
    }

    public void removeRemoteAddressUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeRemoteAddressUpdatedSignalable(signalable);
        }
    }

    public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
        synchronized (this.isMonitor) {
            checkReleased();
            // Independent of the IPC session held by imp, because the runtime info proxy never
            // receives setSession calls from the task.
            return this.imp.getRuntimeInfo();
        }
    }

    public void addRuntimeInfoUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.addRuntimeInfoUpdatedSignalable(signalable);
        }
    }

    public void removeRuntimeInfoUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeRuntimeInfoUpdatedSignalable(signalable);
        }
    }

    public PbOptional<PbFlagSet<AnaAdminCapability>> getCapabilities() {
        synchronized (this.isMonitor) {
            checkReleased();
            // Read from the capabilities proxy, which the task gives the current IPC session or
            // clears whenever the session changes.
            return this.imp.getCapabilities();
        }
    }

    public void addCapabilitiesUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.addCapabilitiesUpdatedSignalable(signalable);
        }
    }

    public void removeCapabilitiesUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeCapabilitiesUpdatedSignalable(signalable);
        }
    }

    public AnaAdminFunctionPackageInstall newPackageInstall(
            AnaAdminFunctionPackageInstallOptions options,
            TraceAnchorFactory anchorFactory) throws AnynodeadBackendException {
        synchronized (this.isMonitor) {
            checkReleased();
            // Unlike the resource file calls, this throws AnynodeadBackendException at once when
            // no session is held, and it does so while both locks are held.
            return this.imp.newPackageInstall(options, anchorFactory);
        }
    }

    public AnaAdminFunctionSystemUpdate newSystemUpdate(
            AnaAdminFunctionSystemUpdateOptions options,
            TraceAnchorFactory anchorFactory) throws AnynodeadBackendException {
        synchronized (this.isMonitor) {
            checkReleased();
            // The returned function object is built on the IPC session held at this moment. Imp
            // never updates it, so a later session swap does not move it to the new session.
            return this.imp.newSystemUpdate(options, anchorFactory);
        }
    }

    public PbFutureResult<Boolean, AnynodeadBackendException> resFileCreateDirectory(ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.resFileCreateDirectory(name);
        }
    }

    public PbFutureResult<Boolean, AnynodeadBackendException> resFileDeleteDirectory(
            ResName name,
            boolean recursive) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The recursive flag passes through both layers unchanged to the API proxy.
            return this.imp.resFileDeleteDirectory(name, recursive);
        }
    }

    public PbFutureResult<Boolean, AnynodeadBackendException> resFileDelete(ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.resFileDelete(name);
        }
    }

    public PbFutureResult<Boolean, AnynodeadBackendException> resFileExists(ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.resFileExists(name);
        }
    }

    public PbFutureResult<Boolean, AnynodeadBackendException> resFileIsDirectory(ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.resFileIsDirectory(name);
        }
    }

    public PbFutureResult<PbOptional<ResDirectory>, AnynodeadBackendException> resFileListDirectory(
            ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.resFileListDirectory(name);
        }
    }

    public PbFutureResult<PbOptional<PbBuffer>, AnynodeadBackendException> resFileRead(ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The result type allows both a failure and a success carrying an empty optional. The
            // API proxy decides which one a given case produces.
            return this.imp.resFileRead(name);
        }
    }

    public PbFutureResult<Boolean, AnynodeadBackendException> resFileWrite(
            ResName name,
            PbBuffer buffer) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The buffer is handed to the API proxy unchanged; neither layer inspects or copies it
            // here.
            return this.imp.resFileWrite(name, buffer);
        }
    }

    public ReferenceCountedFutureResult<ResourceFileStreamReadClient, AnynodeadBackendException> newFileStreamRead(
            ResourceFileStreamReadIpcOptions options,
            TraceAnchorFactory anchorFactory) {
        synchronized (this.isMonitor) {
            checkReleased();
            // A missing session is reported inside the returned result rather than thrown, unlike
            // newFileStreamWrite below. The reference-counted result returned here belongs to the
            // caller, because Imp drops its own inner reference before returning.
            return this.imp.newFileStreamRead(options, anchorFactory);
        }
    }

    public ReferenceCountedFutureResult<ResourceFileStreamWriteClient, ResourceFileStreamWriteException> newFileStreamWrite(
            ResourceFileStreamWriteOptions options,
            TraceAnchorFactory anchorFactory) throws AnynodeadBackendException {
        synchronized (this.isMonitor) {
            checkReleased();
            // Declares AnynodeadBackendException only for the no-session case. Failures after that
            // arrive in the result typed as ResourceFileStreamWriteException, not converted.
            return this.imp.newFileStreamWrite(options, anchorFactory);
        }
    }

    /**
     * Passed straight to the API proxy; the outcome of the request arrives through the returned
     * future.
     */
    public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> shutdown(
            AnaAdminShutdownType type) {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.shutdown(type);
        }
    }

    public PbOptional<PbFlagSet<AnaAdminUserState>> getAdminUserState() {
        synchronized (this.isMonitor) {
            checkReleased();
            // Held by the admin user proxy; this layer adds only the locks and the release check.
            return this.imp.getAdminUserState();
        }
    }

    public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setAdminUserEnabled(
            boolean enabled) {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.setAdminUserEnabled(enabled);
        }
    }

    public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setAdminUserPassword(
            String password) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The password is passed as a plain String to the admin user proxy without any check
            // here.
            return this.imp.setAdminUserPassword(password);
        }
    }

    public void addAdminUserStateUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The domain and hostname subscription methods below register on this same proxy
            // signal.
            this.imp.addAdminUserStateUpdatedSignalable(signalable);
        }
    }

    public void removeAdminUserStateUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeAdminUserStateUpdatedSignalable(signalable);
        }
    }

    public PbFutureResult<PbOptional<String>, AnynodeadBackendException> getDomain() {
        synchronized (this.isMonitor) {
            checkReleased();
            // Goes to the API proxy, which receives its session from the task like the other
            // session-bound proxies.
            return this.imp.getDomain();
        }
    }

    public PbFutureResult<AnaAdminSetDomainResponseData, AnynodeadBackendException> setDomain(
            String domain) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The response data comes back from the API proxy unchanged inside the future.
            return this.imp.setDomain(domain);
        }
    }

    public void addDomainUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.addDomainUpdatedSignalable(signalable);
        }
    }

    public void removeDomainUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeDomainUpdatedSignalable(signalable);
        }
    }

    public PbFutureResult<AnaAdminFileSystemStatsResponseData, AnynodeadBackendException> getFileSystemStats(
            AnaAdminFileSystemStatsRequestData requestData) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The request data is forwarded as given. The future carries either the stats response
            // or a backend exception.
            return this.imp.getFileSystemStats(requestData);
        }
    }

    public PbFutureResult<PbOptional<AnaAdminHostname>, AnynodeadBackendException> getHostname() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getHostname();
        }
    }

    public PbFutureResult<AnaAdminSetHostnameResponseData, AnynodeadBackendException> setHostname(
            String hostname) {
        synchronized (this.isMonitor) {
            checkReleased();
            // Like setDomain, this passes the string straight to the API proxy, and the response
            // type comes back untouched.
            return this.imp.setHostname(hostname);
        }
    }

    public void addHostnameUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.addHostnameUpdatedSignalable(signalable);
        }
    }

    public void removeHostnameUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeHostnameUpdatedSignalable(signalable);
        }
    }

    public PbOptional<PbFlagSet<AnaAdminServiceState>> getSshState() {
        synchronized (this.isMonitor) {
            checkReleased();
            // Comes from the SSH state proxy, which the task gives the IPC session or clears.
            return this.imp.getSshState();
        }
    }

    public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setSshState(
            PbFlagSet<AnaAdminServiceState> state) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The whole flag set is sent as one request through the SSH state proxy.
            return this.imp.setSshState(state);
        }
    }

    public void addSshStateUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.addSshStateUpdatedSignalable(signalable);
        }
    }

    public void removeSshStateUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeSshStateUpdatedSignalable(signalable);
        }
    }

    public PbOptional<AnaAdminSshConfig> getSshConfig() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getSshConfig();
        }
    }

    public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setSshConfig(
            AnaAdminSshConfig config) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The whole config object is handed to the SSH config proxy; no field is checked at
            // this layer.
            return this.imp.setSshConfig(config);
        }
    }

    public void addSshConfigUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.addSshConfigUpdatedSignalable(signalable);
        }
    }

    public void removeSshConfigUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeSshConfigUpdatedSignalable(signalable);
        }
    }

    public PbFutureResult<PbTimezoneIanaList, AnynodeadBackendException> getAvailableTimezones() {
        synchronized (this.isMonitor) {
            checkReleased();
            // Both timezone list calls go to the API proxy. This one yields a PbTimezoneIanaList,
            // and the next one yields a PbTimezoneIanaToOffsetMinutesMap.
            return this.imp.getAvailableTimezones();
        }
    }

    public PbFutureResult<PbTimezoneIanaToOffsetMinutesMap, AnynodeadBackendException> getAvailableTimezonesWithOffset() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.getAvailableTimezonesWithOffset();
        }
    }

    public PbFutureResult<PbTimezone.Iana, AnynodeadBackendException> getTimezone(
            PbOptional<PbTimezone.Iana> lastSetTimezone) {
        synchronized (this.isMonitor) {
            checkReleased();
            // lastSetTimezone may be empty. The optional is forwarded as it stands.
            return this.imp.getTimezone(lastSetTimezone);
        }
    }

    public PbFutureResult<AnaAdminSetTimezoneResponseData, AnynodeadBackendException> setTimezone(
            PbTimezone.Iana timezone) {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.setTimezone(timezone);
        }
    }

    public PbFutureResult<AnaAdminVersionsResponseData, AnynodeadBackendException> getProductVersions() {
        synchronized (this.isMonitor) {
            checkReleased();
            // Like the other API proxy calls, this returns the proxy's future without wrapping it.
            return this.imp.getProductVersions();
        }
    }

    /**
     * Halt must come before cleanup so that the task no longer wakes and touches proxies that
     * cleanup is about to release.
     */
    @Override
    protected void onRelease() {
        // Halt sub objects.
        this.imp.halt();

        // Clean up.
        References.cleanup(this.imp);
    }

    /**
     * Holds the session, proxies, signals and task behind its own lock. The outer backend holds
     * the only reference to it, and the task's closure is set to this object.
     */
    private static final class Imp extends BaseReferenceCountedObject {
        /**
         * A separate sort built from Imp.class and passed to this object's base constructor.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Lists the direct resource file and stream request functions. Within this class, file
         * access goes through intApiProxy and the stream clients below instead.
         */
        private static final IpcFunctionTable IPC_FUNCTIONS_BLACKLIST = IpcFunctionTable
                .newInstance(
                        // Functions not to be used.
                        ResFileReadRequest.FUNCTION,
                        ResFileWriteRequest.FUNCTION,
                        ResFileStreamReadRequest.FUNCTION,
                        ResFileStreamWriteRequest.FUNCTION);

        public static Imp newInstance(
                XzwoSystemSessionEstablisher sessionEstablisher,
                CsConfigurationService csConfigurationService,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            // Construction and start are separate steps, so the task is scheduled only once every
            // final field has been assigned.
            Imp instance = new Imp(sessionEstablisher,
                    csConfigurationService,
                    anchorFactory);
            // The task may run as soon as it is scheduled and reads every field, so start needs
            // the fully built object.
            instance.start();
            // Returned with the reference from construction, which the outer backend then owns and
            // drops in its onRelease.
            return instance;
        }

        /**
         * Trace stream for this object. Every proxy receives an anchor factory from it, and
         * onRelease writes a final line to it before cleaning it up last.
         */
        private final TraceStream isTrs;
        /**
         * Runs TaskFunc. The establisher wakes it through its signalable, and the outer onRelease
         * halts it before imp is cleaned up.
         */
        private final Task isTask;

        /**
         * Source of the session. It is retained for this object's whole life and is used only by
         * the task, apart from its cleanup.
         */
        private final XzwoSystemSessionEstablisher fixSessionEstablisher;
        // INT Info
        private PbOptional<XzwoSystemSession> intSession;
        /**
         * Carries the resource file, shutdown, domain, hostname, file system stats, timezone and
         * product version requests.
         */
        private final AnynodeadBackendApiProxy intApiProxy;
        private final AnynodeadBackendCapabilitiesProxy intCapabilitiesProxy;
        private final AnynodefeXzwoRuntimeInfoProxy intRuntimeInfoProxy;
        /**
         * Holds the admin user state and its signal. The domain and hostname subscription methods
         * register on this proxy's state signal too.
         */
        private final AnynodeadBackendAdminUserProxy intAdminUserProxy;
        /**
         * Set and cleared by the task together with the other session-bound proxies, always with
         * the same IPC session.
         */
        private final AnynodeadBackendSshStateProxy intSshStateProxy;
        private final AnynodeadBackendSshConfigProxy intSshConfigProxy;
        // EXT Info
        private Signal extConnectedUpdatedSignal;
        /**
         * Not final, like the connected signal above it, because the task replaces each with a
         * fresh Signal right after asserting it.
         */
        private Signal extRemoteAddressUpdatedSignal;

        /**
         * Builds the trace stream, task, proxies and signals first. It then checks arguments,
         * anchors the trace, retains the establisher and builds the runtime info proxy last.
         */
        private Imp(
                XzwoSystemSessionEstablisher sessionEstablisher,
                CsConfigurationService csConfigurationService,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);

            // Trace.
            this.isTrs = Trace.newStream(AnynodeadBackend.class);

            // Task.
            this.isTask = Task.newInstance(new TaskFunc());

            // Initialize.
            this.intSession = PbOptional.empty();
            // Each session-bound proxy is built with only an anchor factory and no session. It
            // receives a session only through setSession calls from the task.
            this.intApiProxy = AnynodeadBackendApiProxy
                    .newInstance(this.isTrs.parentAnchorFactory());
            this.intCapabilitiesProxy = AnynodeadBackendCapabilitiesProxy
                    .newInstance(this.isTrs.parentAnchorFactory());
            this.intAdminUserProxy = AnynodeadBackendAdminUserProxy
                    .newInstance(this.isTrs.parentAnchorFactory());
            this.intSshStateProxy = AnynodeadBackendSshStateProxy
                    .newInstance(this.isTrs.parentAnchorFactory());
            this.intSshConfigProxy = AnynodeadBackendSshConfigProxy
                    .newInstance(this.isTrs.parentAnchorFactory());
            // Initial signal instances. Each is replaced after it fires, so the instance held here
            // changes over the object's life.
            this.extConnectedUpdatedSignal = Signal.newInstance();
            this.extRemoteAddressUpdatedSignal = Signal.newInstance();

            // Arguments.
            PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");
            // The Optional itself must be non-null; an empty Optional means no trace anchor is
            // completed now. completeAnchor can supply one later.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // When absent, the trace stream stays without an anchor until completeAnchor supplies
            // a factory.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(this.isTrs);
            }

            // Retained here and released in onRelease. The task reads the establisher for as long
            // as this object lives.
            this.fixSessionEstablisher = References.retain(sessionEstablisher);
            // Unlike the other proxies, the runtime info proxy is fed from the configuration
            // service and never receives the IPC session from the task.
            this.intRuntimeInfoProxy = AnynodefeXzwoRuntimeInfoProxy.newInstance(
                    csConfigurationService,
                    this.isTrs.parentAnchorFactory());
        }

        /**
         * Checks the argument before taking the lock, so a null factory fails without waiting for
         * the monitor.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            // Arguments.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (this.isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        /**
         * Empty whenever no session is present. Otherwise it is the version of the current
         * session, which can change after any session update.
         */
        public PbOptional<IpcVersion> getIpcVersion() {
            synchronized (this.isMonitor) {
                checkReleased();
                if (!this.intSession.isPresent()) {
                    return PbOptional.empty();
                }
                return PbOptional.of(this.intSession.get().getVersion());
            }
        }

        /**
         * True exactly when a session is held. Subscribers to the connected signal are told when
         * this value flips.
         */
        public boolean isConnected() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intSession.isPresent();
            }
        }

        public void addConnectedUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                // A subscriber cannot be added to a signal after it fired but before its
                // replacement. The task asserts and replaces it while holding this same monitor.
                this.extConnectedUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeConnectedUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                // Acts on the current instance only. A signalable still registered on a signal
                // that has since been replaced is not reached by this call.
                this.extConnectedUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Empty while disconnected, and also when the session itself reports no local address.
         */
        public PbOptional<InAddress> getLocalAddress() {
            synchronized (this.isMonitor) {
                checkReleased();
                if (!this.intSession.isPresent()) {
                    return PbOptional.empty();
                }
                return this.intSession.get().getLocalAddress();
            }
        }

        public PbOptional<InAddress> getRemoteAddress() {
            synchronized (this.isMonitor) {
                checkReleased();
                if (!this.intSession.isPresent()) {
                    return PbOptional.empty();
                }
                // This is the same value the task compares, before and after a swap, to decide
                // whether to fire the remote address signal.
                return this.intSession.get().getRemoteAddress();
            }
        }

        public void addRemoteAddressUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.extRemoteAddressUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeRemoteAddressUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.extRemoteAddressUpdatedSignal.removeSignalable(signalable);
            }
        }

        public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intRuntimeInfoProxy.getRuntimeInfo();
            }
        }

        public void addRuntimeInfoUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.intRuntimeInfoProxy.addRuntimeInfoUpdatedSignalable(signalable);
            }
        }

        public void removeRuntimeInfoUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.intRuntimeInfoProxy.removeRuntimeInfoUpdatedSignalable(signalable);
            }
        }

        public PbOptional<PbFlagSet<AnaAdminCapability>> getCapabilities() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intCapabilitiesProxy.getCapabilities();
            }
        }

        public void addCapabilitiesUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.intCapabilitiesProxy.addCapabilitiesUpdatedSignalable(signalable);
            }
        }

        public void removeCapabilitiesUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.intCapabilitiesProxy.removeCapabilitiesUpdatedSignalable(signalable);
            }
        }

        /**
         * Throws at once instead of returning a failed result when disconnected. Callers must
         * catch AnynodeadBackendException.
         */
        public AnaAdminFunctionPackageInstall newPackageInstall(
                AnaAdminFunctionPackageInstallOptions options,
                TraceAnchorFactory anchorFactory) throws AnynodeadBackendException {
            synchronized (this.isMonitor) {
                checkReleased();
                if (!this.intSession.isPresent()) {
                    // Thrown while the lock is held; the monitor is released as the exception
                    // leaves the synchronized block.
                    throw SESSION_UNAVAILABLE_EXCEPTION;
                }
                // The caller's anchorFactory, not this object's trace stream, anchors the new
                // function's trace.
                return AnaAdminFunctionPackageInstall.newInstance(
                        this.intSession.get().ipcSession(),
                        options,
                        anchorFactory);
            }
        }

        /**
         * Same contract as newPackageInstall: it throws synchronously if there is no session.
         */
        public AnaAdminFunctionSystemUpdate newSystemUpdate(
                AnaAdminFunctionSystemUpdateOptions options,
                TraceAnchorFactory anchorFactory) throws AnynodeadBackendException {
            synchronized (this.isMonitor) {
                checkReleased();
                if (!this.intSession.isPresent()) {
                    throw SESSION_UNAVAILABLE_EXCEPTION;
                }
                return AnaAdminFunctionSystemUpdate.newInstance(
                        this.intSession.get().ipcSession(),
                        options,
                        anchorFactory);
            }
        }

        public PbFutureResult<Boolean, AnynodeadBackendException> resFileCreateDirectory(ResName name) {
            synchronized (this.isMonitor) {
                checkReleased();
                // No session check here. A disconnected call still reaches the API proxy, whose
                // session the task has cleared, and the outcome arrives through the future.
                return this.intApiProxy.resFileCreateDirectory(name);
            }
        }

        public PbFutureResult<Boolean, AnynodeadBackendException> resFileDeleteDirectory(
                ResName name,
                boolean recursive) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.resFileDeleteDirectory(name, recursive);
            }
        }

        public PbFutureResult<Boolean, AnynodeadBackendException> resFileDelete(ResName name) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.resFileDelete(name);
            }
        }

        public PbFutureResult<Boolean, AnynodeadBackendException> resFileExists(ResName name) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.resFileExists(name);
            }
        }

        public PbFutureResult<Boolean, AnynodeadBackendException> resFileIsDirectory(ResName name) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.resFileIsDirectory(name);
            }
        }

        public PbFutureResult<PbOptional<ResDirectory>, AnynodeadBackendException> resFileListDirectory(
                ResName name) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.resFileListDirectory(name);
            }
        }

        public PbFutureResult<PbOptional<PbBuffer>, AnynodeadBackendException> resFileRead(ResName name) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.resFileRead(name);
            }
        }

        public PbFutureResult<Boolean, AnynodeadBackendException> resFileWrite(
                ResName name,
                PbBuffer buffer) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.resFileWrite(name, buffer);
            }
        }

        /**
         * Disconnected: returns an already-failed result rather than throwing. Connected: wraps
         * the client result and converts read exceptions into backend exceptions.
         */
        public ReferenceCountedFutureResult<ResourceFileStreamReadClient, AnynodeadBackendException> newFileStreamRead(
                ResourceFileStreamReadIpcOptions options,
                TraceAnchorFactory anchorFactory) {
            synchronized (this.isMonitor) {
                checkReleased();
                if (!this.intSession.isPresent()) {
                    // The shared exception becomes the failure, so neither a stream client nor an
                    // IPC request is created on this path.
                    return ConstReferenceCountedFutureResult.newInstance(SESSION_UNAVAILABLE_EXCEPTION);
                }

                ReferenceCountedFutureResult<ResourceFileStreamReadClient, ResourceFileStreamReadException> result = ResourceFileStreamReadIpcClient
                        .newInstance(this.intSession.get().ipcSession(), options, anchorFactory);
                // If building the wrapper throws, the finally block still runs and drops the inner
                // result on that path too.
                try {
                    return TransformedReferenceCountedFutureResult
                            .newInstance(
                                    result,
                                    new TransformedReferenceCountedFutureResult.Transformation<ResourceFileStreamReadClient, ResourceFileStreamReadClient, ResourceFileStreamReadException, AnynodeadBackendException>() {
                                        @Override
                                        public ResourceFileStreamReadClient transform(
                                                ResourceFileStreamReadClient object)
                                                        throws AnynodeadBackendException {
                                            // The transformed result hands out its own reference,
                                            // so the client is retained here. The inner result's
                                            // reference is dropped separately in the finally
                                            // block.
                                            return References.retain(object);
                                        }

                                        @Override
                                        public AnynodeadBackendException transform(
                                                ResourceFileStreamReadException exception) {
                                            // Each stream failure gets a new
                                            // AnynodeadBackendException, unlike the single shared
                                            // instance used when no session is held.
                                            return AnynodeadBackendException.newInstance(exception);
                                        }
                                    });
                } finally {
                    // Drops this method's reference to the inner result. The transformed result
                    // returned to the caller holds its own.
                    References.cleanup(result);
                }
            }
        }

        /**
         * Throws when disconnected. When connected, it returns the client result unchanged, still
         * typed with the write exception.
         */
        public ReferenceCountedFutureResult<ResourceFileStreamWriteClient, ResourceFileStreamWriteException> newFileStreamWrite(
                ResourceFileStreamWriteOptions options,
                TraceAnchorFactory anchorFactory) throws AnynodeadBackendException {
            synchronized (this.isMonitor) {
                checkReleased();
                if (!this.intSession.isPresent()) {
                    throw SESSION_UNAVAILABLE_EXCEPTION;
                }
                return ResourceFileStreamWriteIpcClient
                        .newInstance(this.intSession.get().ipcSession(), options, anchorFactory);
            }
        }

        public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> shutdown(
                AnaAdminShutdownType type) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.shutdown(type);
            }
        }

        public PbOptional<PbFlagSet<AnaAdminUserState>> getAdminUserState() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intAdminUserProxy.getState();
            }
        }

        public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setAdminUserEnabled(
                boolean enabled) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intAdminUserProxy.setEnabled(enabled);
            }
        }

        public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setAdminUserPassword(
                String password) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intAdminUserProxy.setPassword(password);
            }
        }

        public void addAdminUserStateUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.intAdminUserProxy.addStateUpdatedSignalable(signalable);
            }
        }

        public void removeAdminUserStateUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.intAdminUserProxy.removeStateUpdatedSignalable(signalable);
            }
        }

        public PbFutureResult<PbOptional<String>, AnynodeadBackendException> getDomain() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.getDomain();
            }
        }

        public PbFutureResult<AnaAdminSetDomainResponseData, AnynodeadBackendException> setDomain(
                String domain) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.setDomain(domain);
            }
        }

        /**
         * Registers on the admin user state signal of intAdminUserProxy, so subscribers fire on
         * admin user state updates.
         */
        public void addDomainUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.intAdminUserProxy.addStateUpdatedSignalable(signalable);
            }
        }

        public void removeDomainUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                // Removes from the same admin user proxy signal that addDomainUpdatedSignalable
                // registered on.
                this.intAdminUserProxy.removeStateUpdatedSignalable(signalable);
            }
        }

        public PbFutureResult<AnaAdminFileSystemStatsResponseData, AnynodeadBackendException> getFileSystemStats(
                AnaAdminFileSystemStatsRequestData requestData) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.getFileSystemStats(requestData);
            }
        }

        public PbFutureResult<PbOptional<AnaAdminHostname>, AnynodeadBackendException> getHostname() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.getHostname();
            }
        }

        public PbFutureResult<AnaAdminSetHostnameResponseData, AnynodeadBackendException> setHostname(
                String hostname) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.setHostname(hostname);
            }
        }

        /**
         * Also registers on the admin user state signal of intAdminUserProxy.
         */
        public void addHostnameUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.intAdminUserProxy.addStateUpdatedSignalable(signalable);
            }
        }

        public void removeHostnameUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                // Mirrors addHostnameUpdatedSignalable and also acts on the admin user proxy's
                // state signal.
                this.intAdminUserProxy.removeStateUpdatedSignalable(signalable);
            }
        }

        public PbOptional<PbFlagSet<AnaAdminServiceState>> getSshState() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intSshStateProxy.getState();
            }
        }

        public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setSshState(
                PbFlagSet<AnaAdminServiceState> state) {
            synchronized (this.isMonitor) {
                checkReleased();
                // Unlike the admin user methods, SSH state requests go to their own proxy, which
                // the task feeds separately with the same IPC session.
                return this.intSshStateProxy.setState(state);
            }
        }

        public void addSshStateUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.intSshStateProxy.addStateUpdatedSignalable(signalable);
            }
        }

        public void removeSshStateUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.intSshStateProxy.removeStateUpdatedSignalable(signalable);
            }
        }

        public PbOptional<AnaAdminSshConfig> getSshConfig() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intSshConfigProxy.getConfig();
            }
        }

        public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setSshConfig(
                AnaAdminSshConfig config) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intSshConfigProxy.setConfig(config);
            }
        }

        public void addSshConfigUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.intSshConfigProxy.addConfigUpdatedSignalable(signalable);
            }
        }

        public void removeSshConfigUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.intSshConfigProxy.removeConfigUpdatedSignalable(signalable);
            }
        }

        public PbFutureResult<PbTimezoneIanaList, AnynodeadBackendException> getAvailableTimezones() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.getAvailableTimezones();
            }
        }

        public PbFutureResult<PbTimezoneIanaToOffsetMinutesMap, AnynodeadBackendException> getAvailableTimezonesWithOffset() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.getAvailableTimezonesWithOffset();
            }
        }

        /**
         * lastSetTimezone is passed through unchanged to the API proxy together with the request.
         */
        public PbFutureResult<PbTimezone.Iana, AnynodeadBackendException> getTimezone(
                PbOptional<PbTimezone.Iana> lastSetTimezone) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.getTimezone(lastSetTimezone);
            }
        }

        public PbFutureResult<AnaAdminSetTimezoneResponseData, AnynodeadBackendException> setTimezone(
                PbTimezone.Iana timezone) {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.intApiProxy.setTimezone(timezone);
            }
        }

        public PbFutureResult<AnaAdminVersionsResponseData, AnynodeadBackendException> getProductVersions() {
            synchronized (this.isMonitor) {
                checkReleased();
                // Returns the API proxy's future unchanged, as every API proxy call in this class
                // does.
                return this.intApiProxy.getProductVersions();
            }
        }

        /**
         * Takes the lock, so halting cannot interleave with a task run in progress. A run that
         * already holds the monitor finishes first.
         */
        public void halt() {
            synchronized (this.isMonitor) {
                checkReleased();
                // Halting twice is a programming error. The outer onRelease calls this exactly
                // once.
                PbAsserts.assertFalse(this.isTask.isHalted(), "isTask.isHalted()");
                this.isTrs.append(getClass(), "halt", "Task halt.");
                // The task's signalable stays registered with the establisher, since no code here
                // removes it. Halting is what keeps later session updates from running TaskFunc.
                this.isTask.halt();
            }
        }

        @Override
        protected void onRelease() {
            // Releases the held session and every proxy. After this, checkReleased rejects any
            // further call, including a late task run.
            synchronized (this.isMonitor) {
                // Trace.
                this.isTrs.append(getClass(), "onRelease", "Release");

                // Clean up.
                References.cleanup(this.intSession);
                // Drops the reference retained in the constructor, after the session obtained
                // through the establisher has been released.
                References.cleanup(this.fixSessionEstablisher);
                References.cleanup(this.intApiProxy);
                References.cleanup(this.intCapabilitiesProxy);
                References.cleanup(this.intRuntimeInfoProxy);
                References.cleanup(this.intAdminUserProxy);
                References.cleanup(this.intSshStateProxy);
                References.cleanup(this.intSshConfigProxy);
                // Cleaned up last, after the release trace line above has been written to it.
                References.cleanup(this.isTrs);
            }
        }

        /**
         * Called once from newInstance after construction. The first run of the task picks up
         * whatever session the establisher already has.
         */
        private void start() {
            // The closure is this Imp, so the task is tied to this object and is stopped through
            // halt before release.
            this.isTask.setClosure(this);
            // Only run registers the task's signalable with the establisher. Without this first
            // schedule, no session update would ever reach this object, and isConnected would stay
            // false even when a session already exists.
            this.isTask.schedule();
        }

        /**
         * Reacts to session changes. It reads and writes Imp's fields directly through Imp.this
         * while holding Imp's monitor.
         */
        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                // Runs on every session update, because the task's own signalable is registered
                // with the establisher. Everything runs under the monitor, so no public accessor
                // sees a half-swapped session or half-updated proxies.
                synchronized (Imp.this.isMonitor) {
                    // A run that was scheduled before release is rejected here, before it can
                    // touch cleaned-up proxies or the released session.
                    checkReleased();

                    // Add signal to trigger task on updates.
                    Imp.this.fixSessionEstablisher.addSessionUpdatedSignalable(
                            Imp.this.isTask.asSignalable());

                    // Get session.
                    PbOptional<XzwoSystemSession> newSession = Imp.this.fixSessionEstablisher.getSession();
                    try {
                        // An unchanged session returns early, so repeated wakeups with the same
                        // session neither touch the proxies nor fire any signal. The finally block
                        // still releases the reference returned by getSession.
                        if (Imp.this.intSession.equals(newSession)) {
                            return;
                        }

                        // The old connection state and remote address must be read before
                        // intSession is replaced. Otherwise the comparisons below would compare
                        // the new session with itself and never fire.
                        boolean lastConnected = Imp.this.intSession.isPresent();

                        // Both start empty, so an absent session on either side compares as an
                        // empty address.
                        PbOptional<InAddress> remoteAddress = PbOptional.empty();
                        PbOptional<InAddress> newRemoteAddress = PbOptional.empty();

                        if (Imp.this.intSession.isPresent()) {
                            // Worked case: moving from no session to a session reporting address X
                            // leaves remoteAddress empty while newRemoteAddress becomes X. They
                            // differ, so the remote address signal fires along with the connected
                            // one.
                            remoteAddress = Imp.this.intSession.get().getRemoteAddress();
                        }
                        // Read before the swap, while this run still holds the reference to
                        // newSession obtained from getSession.
                        if (newSession.isPresent()) {
                            newRemoteAddress = newSession.get().getRemoteAddress();
                        }

                        // References.copy swaps the held session for the new one. The next
                        // statement reads only the field, not newSession, because newSession is
                        // released in the finally block.
                        Imp.this.intSession = References.copy(Imp.this.intSession, newSession);
                        // Each proxy gets the same IPC session, or gets cleared, so that none of
                        // them keeps issuing requests on a session this object no longer holds.
                        if (Imp.this.intSession.isPresent()) {
                            // Each proxy gets its own PbOptional wrapping the same IPC session
                            // object taken from the newly held session.
                            Imp.this.intApiProxy.setSession(
                                    PbOptional.of(Imp.this.intSession.get().ipcSession()));
                            Imp.this.intCapabilitiesProxy.setSession(
                                    PbOptional.of(Imp.this.intSession.get().ipcSession()));
                            Imp.this.intAdminUserProxy.setSession(
                                    PbOptional.of(Imp.this.intSession.get().ipcSession()));
                            Imp.this.intSshStateProxy.setSession(
                                    PbOptional.of(Imp.this.intSession.get().ipcSession()));
                            Imp.this.intSshConfigProxy.setSession(
                                    PbOptional.of(Imp.this.intSession.get().ipcSession()));
                        } else {
                            // Reached only on disconnect. A move from session A straight to
                            // session B goes through the branch above and overwrites A in every
                            // proxy.
                            Imp.this.intApiProxy.setSession(PbOptional.empty());
                            Imp.this.intCapabilitiesProxy.setSession(PbOptional.empty());
                            Imp.this.intAdminUserProxy.setSession(PbOptional.empty());
                            Imp.this.intSshStateProxy.setSession(PbOptional.empty());
                            Imp.this.intSshConfigProxy.setSession(PbOptional.empty());
                        }

                        // Signal connected updated.
                        boolean newConnected = newSession.isPresent();
                        // Fires only when presence changes. Moving from one session directly to
                        // another counts as staying connected and asserts nothing here.
                        if (lastConnected != newConnected) {
                            // The old signal is asserted and then replaced by a fresh one.
                            // Registered signalables fire once per change and must register again
                            // on the new signal to hear the next one.
                            Imp.this.extConnectedUpdatedSignal.setAsserted();
                            // Worked case: going from session A to no session gives lastConnected
                            // true and newConnected false, so this fires. Going from A to B gives
                            // true and true, so it does not, even though the proxies were switched
                            // to B.
                            Imp.this.extConnectedUpdatedSignal = Signal.newInstance();
                        }

                        // Signal remote address updated.
                        if (!remoteAddress.equals(newRemoteAddress)) {
                            // Fires even while connected if a new session reports a different
                            // remote address. Going from absent to absent never reaches this
                            // point, because of the early return above.
                            Imp.this.extRemoteAddressUpdatedSignal.setAsserted();
                            // Worked case: A at address X followed by B at address Y fires this
                            // without the connected signal. A and B both at X fire neither,
                            // because A differs from B and passes the early return, yet both
                            // comparisons match.
                            Imp.this.extRemoteAddressUpdatedSignal = Signal.newInstance();
                        }
                    } finally {
                        // Releases the reference obtained from getSession on every path, including
                        // the early return.
                        References.cleanup(newSession);
                    }
                }
            }
        }
    }
}
