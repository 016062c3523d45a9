/*
 * Supplies the node-status list of whichever backend a BackendDataService picks, using the given
 * backends and backend-selection services, and wraps the result in a reference-counted object.
 * Only the private adapter knows where node statuses come from: for a given backend, it reads them
 * from that backend's anynodemon backend and subscribes to their changes there. Each public method
 * takes the instance lock, runs the release check and then delegates to the one data service. This
 * object owns that data service and cleans it up when it is released.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.status.MonitorNodeStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class NodesStatusBackendSelectionService extends BaseReferenceCountedObject {

    /**
     * Identifies this class to the reference-counting base class and is handed to the superclass
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, NodesStatusBackendSelectionService.class);

    /**
     * Owned data service, created once in the constructor and cleaned up only in onRelease. Public
     * methods reach it only after the release check.
     */
    private final BackendDataService<MonitorNodeStatusList> fixDataService;

    /**
     * Overload without tracing, which passes an empty anchor factory down to the PbOptional
     * variant.
     */
    public static NodesStatusBackendSelectionService newInstance(BackendsService backendsService,
            BackendSelectionService backendSelectionService) {
        return newInstance(backendsService, backendSelectionService, PbOptional.<TraceAnchorFactory>empty());
    }

    public static NodesStatusBackendSelectionService newInstance(BackendsService backendsService,
            BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
    }

    /**
     * Every overload ends here, and the optional anchor factory reaches the data service
     * unchanged.
     */
    public static NodesStatusBackendSelectionService newInstance(BackendsService backendsService,
            BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new NodesStatusBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
    }

    private NodesStatusBackendSelectionService(BackendsService backendsService,
            BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // The adapter is a plain inner class and is not reference counted, so nothing here needs
        // releasing if BackendDataService.newInstance throws.
        final AdapterImpl adapterImpl = new AdapterImpl();
        this.fixDataService = BackendDataService.newInstance(NodesStatusBackendSelectionService.class,
                adapterImpl, backendsService, backendSelectionService, anchorFactory);
    }

    /**
     * The null check runs before the lock and before the release check, so a null argument is
     * caught even on a released instance.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor) {
            checkReleased();
            this.fixDataService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Returns whatever the data service currently holds; an empty optional means it has no
     * node-status list to give.
     */
    public PbOptional<MonitorNodeStatusList> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return this.fixDataService.getValue();
        }
    }

    public void addValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            this.fixDataService.addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            this.fixDataService.removeValueUpdatedSignalable(signalable);
        }
    }

    /**
     * The data service is the only resource this object owns, so releasing it is all the cleanup
     * there is.
     */
    @Override
    protected void onRelease() {
        References.cleanup(this.fixDataService);
    }

    /**
     * Bridges the generic data service to node statuses. Each method checks its backend argument
     * and then works through backend.anynodemonBackend().
     */
    private final class AdapterImpl implements BackendDataService.Adapter<MonitorNodeStatusList> {

        @Override
        public void addDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodemonBackend().addNodeStatusesChangedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodemonBackend().removeNodeStatusesChangedSignalable(signalable);
        }

        @Override
        public PbOptional<MonitorNodeStatusList> getData(Backend<?, ?> backend) {
            PbArguments.checkNotNull(backend, "backend");
            return backend.anynodemonBackend().getNodeStatuses();
        }
    }
}
