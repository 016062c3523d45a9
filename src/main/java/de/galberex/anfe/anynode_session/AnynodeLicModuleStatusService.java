/*
 * Keeps the latest license module status read through session.lic() inside a reference-counted
 * object that owns one AnynodeDataPollingService. The adapter defined here supplies the status
 * request, keeps each response as it arrives and exposes it to tracing through its store. All
 * other public methods take the inherited monitor and run checkReleased before they delegate to
 * the polling service. The int setter is the one exception and goes through the PbIntUnsigned
 * setter to reach them. onRelease cleans up the polling service when the reference count releases
 * the object.
 */
package de.galberex.anfe.anynode_session;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

public final class AnynodeLicModuleStatusService extends BaseReferenceCountedObject {
    /**
     * Sort given to the base class so that reference counting groups instances under
     * AnynodefeModule and this class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeLicModuleStatusService.class);

    /**
     * Creates a new Status service instance
     *
     * @param updateIntervalMsecs the update interval in milliseconds
     */
    public static AnynodeLicModuleStatusService newInstance(XzwoSystemSessionEstablisher sessionEstablisher, PbIntUnsigned updateIntervalMsecs, TraceAnchorFactory anchorFactory) {
        return new AnynodeLicModuleStatusService(sessionEstablisher, updateIntervalMsecs, anchorFactory);
    }

    private AnynodeLicModuleStatusService(XzwoSystemSessionEstablisher sessionEstablisher, PbIntUnsigned updateIntervalMsecs, TraceAnchorFactory anchorFactory) {
        super(SORT);
        // Creates the owned polling service with an inner AdapterImpl bound to this instance; the
        // final field is set once here and cleaned up in onRelease.
        this.fixDataPollingService = AnynodeDataPollingService.newInstance(AnynodeLicModuleStatusService.class, new AdapterImpl(), sessionEstablisher, updateIntervalMsecs, anchorFactory);
    }

    /**
     * Completes the trace anchor of the owned polling service.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // Done before entering the monitor, so a null argument is rejected even when the instance
        // is already released.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (this.isMonitor) {
            // The release check and the delegated call share one hold of the monitor, so no other
            // caller of the monitor can run between them.
            checkReleased();
            this.fixDataPollingService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Retrieves the current update interval in milliseconds.
     */
    public PbIntUnsigned getUpdateIntervalMsecs() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.fixDataPollingService.getUpdateIntervalMsecs();
        }
    }

    /**
     * Sets the update interval in milliseconds.
     */
    public void setUpdateIntervalMsecs(PbIntUnsigned updateIntervalMsecs) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.fixDataPollingService.setUpdateIntervalMsecs(updateIntervalMsecs);
        }
    }

    /**
     * Sets the update interval in milliseconds.
     */
    public void setUpdateIntervalMsecs(int updateIntervalMsecs) {
        // Not synchronized itself; it converts the int and relies on the PbIntUnsigned overload
        // for locking and the release check.
        setUpdateIntervalMsecs(PbIntUnsigned.valueOf(updateIntervalMsecs));
    }

    /**
     * Returns the type {@link Optional} value.
     */
    public PbOptional<LicModuleStatus> getValue() {
        synchronized (this.isMonitor) {
            checkReleased();
            // An empty optional means the polling service holds no status; otherwise it holds the
            // last status object that transform wrapped unchanged.
            return this.fixDataPollingService.getValue();
        }
    }

    /**
     * Adds an observer which gets signaled when the module status gets updated.
     */
    public void addValueUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.fixDataPollingService.addValueUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes an observer of the module status updated signal.
     */
    public void removeValueUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.fixDataPollingService.removeValueUpdatedSignalable(signalable);
        }
    }

    private final AnynodeDataPollingService<LicModuleStatus, LicModuleStatus> fixDataPollingService;

    @Override
    protected void onRelease() {
        // Invoked by the base class on release, without this monitor, to clean up the polling
        // service, the only resource this class owns.
        References.cleanup(this.fixDataPollingService);
    }

    private final class AdapterImpl implements AnynodeDataPollingService.Adapter<LicModuleStatus, LicModuleStatus> {
        @Override
        public PbFutureResult<LicModuleStatus, PbException> newRequest(XzwoSystemSession session) {
            // One status request on the given session; the future completes with a LicModuleStatus
            // or a PbException.
            return session.lic().moduleStatus();
        }

        @Override
        public PbOptional<LicModuleStatus> transform(LicModuleStatus requestValue, PbOptional<LicModuleStatus> currentValue) {
            // Discards currentValue and wraps the fresh status, so every response fully replaces
            // the stored one.
            return PbOptional.of(requestValue);
        }

        @Override
        public boolean isToTraceStoreSupported() {
            // Constant true, so the polling service can trace every status value through
            // toTraceStore.
            return true;
        }

        @Override
        public PbStore toTraceStore(LicModuleStatus value) {
            return value.store();
        }
    }
}
