/*
 * Supplies the numvalrt-status list of whichever backend a BackendDataService picks, using the
 * given backends and backend-selection services, and wraps the result in a reference-counted
 * object. Only the private adapter knows where these statuses come from: for a given backend, it
 * reads them from that backend's anynodemon backend and subscribes to their changes there. Each
 * public method takes the instance lock, runs the release check and then hands off to the single
 * data service. This object owns that data service and cleans it up when it is released.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.status.MonitorNumvalrtStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class NumvalrtStatusBackendSelectionService extends BaseReferenceCountedObject {

    /**
     * Identifies this class to the reference-counting base class and is passed to the superclass
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, NumvalrtStatusBackendSelectionService.class);

    /**
     * Owned data service, built once in the constructor and cleaned up only in onRelease. Public
     * methods touch it only after the release check.
     */
    private final BackendDataService<MonitorNumvalrtStatusList> fixDataService;

    /**
     * Overload without tracing, which forwards an empty anchor factory to the PbOptional variant.
     */
    public static NumvalrtStatusBackendSelectionService newInstance(BackendsService backendsService,
            BackendSelectionService backendSelectionService) {
        return newInstance(backendsService, backendSelectionService, PbOptional.<TraceAnchorFactory>empty());
    }

    public static NumvalrtStatusBackendSelectionService newInstance(BackendsService backendsService,
            BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
    }

    /**
     * Every overload ends here, and the optional anchor factory is passed to the data service as
     * is.
     */
    public static NumvalrtStatusBackendSelectionService newInstance(BackendsService backendsService,
            BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new NumvalrtStatusBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
    }

    private NumvalrtStatusBackendSelectionService(BackendsService backendsService,
            BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // The adapter is a plain inner class and is not reference counted, so a failing
        // BackendDataService.newInstance leaves nothing to release.
        final AdapterImpl adapterImpl = new AdapterImpl();
        this.fixDataService = BackendDataService.newInstance(NumvalrtStatusBackendSelectionService.class,
                adapterImpl, backendsService, backendSelectionService, anchorFactory);
    }

    /**
     * The null check comes before the lock and the release check, so a null argument is caught
     * even after release.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor) {
            checkReleased();
            this.fixDataService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Returns what the data service holds now; an empty optional means no numvalrt-status list is
     * available from it.
     */
    public PbOptional<MonitorNumvalrtStatusList> getValue() {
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
     * Cleaning up the data service is the whole release, because it is the only resource owned
     * here.
     */
    @Override
    protected void onRelease() {
        References.cleanup(this.fixDataService);
    }

    /**
     * Maps the generic data service onto numvalrt statuses. Each method checks its backend
     * argument and goes through backend.anynodemonBackend().
     */
    private final class AdapterImpl implements BackendDataService.Adapter<MonitorNumvalrtStatusList> {

        @Override
        public void addDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodemonBackend().addNumvalrtStatusesChangedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodemonBackend().removeNumvalrtStatusesChangedSignalable(signalable);
        }

        @Override
        public PbOptional<MonitorNumvalrtStatusList> getData(Backend<?, ?> backend) {
            PbArguments.checkNotNull(backend, "backend");
            return backend.anynodemonBackend().getNumvalrtStatuses();
        }
    }
}
