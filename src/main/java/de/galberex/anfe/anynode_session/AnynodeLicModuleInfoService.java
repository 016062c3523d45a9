/*
 * Keeps the latest license module info read through session.lic() by wrapping one
 * AnynodeDataPollingService in a reference-counted object. An inner adapter tells the polling
 * service how to request the value, stores each response as received and turns values into stores
 * for tracing. Public methods lock the inherited monitor and call checkReleased before forwarding
 * to the polling service. The int setter converts its argument and reuses the locked PbIntUnsigned
 * overload. When the object is released, onRelease cleans up the polling service.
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
import de.galberex.xzwo.cs.module.LicModuleInfo;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

public final class AnynodeLicModuleInfoService extends BaseReferenceCountedObject {
    /**
     * Sort passed to the base class that ties reference counting of instances to AnynodefeModule
     * and this class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeLicModuleInfoService.class);

    /**
     * Creates a new Info service instance
     *
     * @param updateIntervalMsecs the update interval in milliseconds
     */
    public static AnynodeLicModuleInfoService newInstance(XzwoSystemSessionEstablisher sessionEstablisher, PbIntUnsigned updateIntervalMsecs, TraceAnchorFactory anchorFactory) {
        return new AnynodeLicModuleInfoService(sessionEstablisher, updateIntervalMsecs, anchorFactory);
    }

    private AnynodeLicModuleInfoService(XzwoSystemSessionEstablisher sessionEstablisher, PbIntUnsigned updateIntervalMsecs, TraceAnchorFactory anchorFactory) {
        super(SORT);
        // The adapter is created here as an inner class holding this instance, and the polling
        // service it configures is the only thing onRelease cleans up.
        this.fixDataPollingService = AnynodeDataPollingService.newInstance(AnynodeLicModuleInfoService.class, new AdapterImpl(), sessionEstablisher, updateIntervalMsecs, anchorFactory);
    }

    /**
     * Completes the trace anchor of the owned polling service.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // Checked before the lock, so a null factory fails at this check whether or not the
        // instance has been released.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (this.isMonitor) {
            // The same pattern as the other accessors: the release check and the forwarded call
            // run under one hold of the inherited monitor.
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
        // Takes no lock itself; PbIntUnsigned.valueOf does the conversion, then the overload above
        // does the locking and the release check.
        setUpdateIntervalMsecs(PbIntUnsigned.valueOf(updateIntervalMsecs));
    }

    /**
     * Returns the type {@link Optional} value.
     */
    public PbOptional<LicModuleInfo> getValue() {
        synchronized (this.isMonitor) {
            checkReleased();
            // Present only once the polling service holds a value; each such value is a
            // LicModuleInfo that transform wrapped unchanged.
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

    private final AnynodeDataPollingService<LicModuleInfo, LicModuleInfo> fixDataPollingService;

    @Override
    protected void onRelease() {
        // Called by the base class on release without this class's monitor; it cleans up the owned
        // polling service.
        References.cleanup(this.fixDataPollingService);
    }

    private final class AdapterImpl implements AnynodeDataPollingService.Adapter<LicModuleInfo, LicModuleInfo> {
        @Override
        public PbFutureResult<LicModuleInfo, PbException> newRequest(XzwoSystemSession session) {
            // Issues one license module info request on the given session; the future yields a
            // LicModuleInfo or a PbException.
            return session.lic().moduleInfo();
        }

        @Override
        public PbOptional<LicModuleInfo> transform(LicModuleInfo requestValue, PbOptional<LicModuleInfo> currentValue) {
            // currentValue is unused: the new response always replaces the old value rather than
            // being combined with it.
            return PbOptional.of(requestValue);
        }

        @Override
        public boolean isToTraceStoreSupported() {
            // Returns true unconditionally, which allows toTraceStore to be used for every value.
            return true;
        }

        @Override
        public PbStore toTraceStore(LicModuleInfo value) {
            return value.store();
        }
    }
}
