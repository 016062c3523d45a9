/*
 * Keeps the latest module info read through session.in() in a reference-counted wrapper around a
 * single AnynodeDataPollingService. The constructor builds that polling service with an inner
 * adapter, which supplies the request, stores each response unchanged and exposes values to
 * tracing through their store. Every public accessor except the int setter takes the inherited
 * monitor and runs checkReleased before it delegates. The int setter reaches the same checks by
 * calling the PbIntUnsigned overload. Release cleans up the polling service, the only resource
 * this class owns.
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
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

public final class AnynodeInModuleInfoService extends BaseReferenceCountedObject {
    /**
     * Sort handed to the base class, so reference counting counts instances under AnynodefeModule
     * and this class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeInModuleInfoService.class);

    /**
     * Creates a new Info service instance
     *
     * @param updateIntervalMsecs the update interval in milliseconds
     */
    public static AnynodeInModuleInfoService newInstance(XzwoSystemSessionEstablisher sessionEstablisher, PbIntUnsigned updateIntervalMsecs, TraceAnchorFactory anchorFactory) {
        return new AnynodeInModuleInfoService(sessionEstablisher, updateIntervalMsecs, anchorFactory);
    }

    private AnynodeInModuleInfoService(XzwoSystemSessionEstablisher sessionEstablisher, PbIntUnsigned updateIntervalMsecs, TraceAnchorFactory anchorFactory) {
        super(SORT);
        // AdapterImpl is an inner class bound to this instance, so the requests and value handling
        // of the polling service come from this file; the field is assigned only here.
        this.fixDataPollingService = AnynodeDataPollingService.newInstance(AnynodeInModuleInfoService.class, new AdapterImpl(), sessionEstablisher, updateIntervalMsecs, anchorFactory);
    }

    /**
     * Completes the trace anchor of the owned polling service.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // The null check runs before the lock and the release check, so a null factory is rejected
        // even on a released instance.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (this.isMonitor) {
            // Runs inside the monitor, so the release check and the delegated call happen together
            // with respect to other callers that hold the same monitor.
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
        // Takes no lock itself; the converted value goes through the PbIntUnsigned overload, which
        // locks and checks release.
        setUpdateIntervalMsecs(PbIntUnsigned.valueOf(updateIntervalMsecs));
    }

    /**
     * Returns the type {@link Optional} value.
     */
    public PbOptional<InModuleInfo> getValue() {
        synchronized (this.isMonitor) {
            checkReleased();
            // Returns what the polling service holds; because transform always wraps the response,
            // a present value is a response object passed through unchanged.
            return this.fixDataPollingService.getValue();
        }
    }

    /**
     * Adds an observer which gets signaled when the module info gets updated.
     */
    public void addValueUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.fixDataPollingService.addValueUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes an observer of the module info updated signal.
     */
    public void removeValueUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.fixDataPollingService.removeValueUpdatedSignalable(signalable);
        }
    }

    private final AnynodeDataPollingService<InModuleInfo, InModuleInfo> fixDataPollingService;

    @Override
    protected void onRelease() {
        // Runs without taking the monitor and cleans up the polling service created in the
        // constructor.
        References.cleanup(this.fixDataPollingService);
    }

    private final class AdapterImpl implements AnynodeDataPollingService.Adapter<InModuleInfo, InModuleInfo> {
        @Override
        public PbFutureResult<InModuleInfo, PbException> newRequest(XzwoSystemSession session) {
            // Builds one request on session.in(); the future completes with an InModuleInfo or a
            // PbException.
            return session.in().moduleInfo();
        }

        @Override
        public PbOptional<InModuleInfo> transform(InModuleInfo requestValue, PbOptional<InModuleInfo> currentValue) {
            // Ignores currentValue, so each response replaces the previous value outright instead
            // of being merged with it.
            return PbOptional.of(requestValue);
        }

        @Override
        public boolean isToTraceStoreSupported() {
            // Always true, so the polling service may call toTraceStore on the values it holds.
            return true;
        }

        @Override
        public PbStore toTraceStore(InModuleInfo value) {
            return value.store();
        }
    }
}
