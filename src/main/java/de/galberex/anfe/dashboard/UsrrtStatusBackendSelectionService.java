/*
 * Keeps one value, the USRRT status list, plus change notifications for it, drawn from a backend
 * chosen by the backend selection service. The backend and selection services are passed, with an
 * adapter, into a BackendDataService. That data service calls the adapter with a Backend whenever
 * it subscribes to that backend's changes or reads its data. The adapter reaches the list through
 * the backend's anynodemon backend. Each public method takes the inherited monitor and checks the
 * released state before delegating. Releasing the object cleans up the data service.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.status.MonitorUsrrtStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class UsrrtStatusBackendSelectionService extends BaseReferenceCountedObject {

    /** Sort of reference counted objects of class {@link UsrrtStatusBackendSelectionService}. */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
        .newInstance(AnynodefeModule.INSTANCE, UsrrtStatusBackendSelectionService.class);

    /** Creates new instance. */
    public static UsrrtStatusBackendSelectionService newInstance(BackendsService backendsService,
        BackendSelectionService backendSelectionService) {
        // Passes an empty optional, so the data service starts without a trace anchor factory;
        // completeAnchor can supply one later.
        return newInstance(backendsService, backendSelectionService, PbOptional.<TraceAnchorFactory>empty());
    }

    /** Creates new instance. */
    public static UsrrtStatusBackendSelectionService newInstance(BackendsService backendsService,
        BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
    }

    /**
     * Creates new instance.
     *
     * @param backendsService backends service
     * @param backendSelectionService backend selection service
     * @param anchorFactory optional anchor factory
     */
    public static UsrrtStatusBackendSelectionService newInstance(BackendsService backendsService,
        BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new UsrrtStatusBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
    }

    /**
     * The only state of this object, and the sole delegate for every public method. It is created
     * in the constructor and cleaned up in onRelease.
     */
    private final BackendDataService<MonitorUsrrtStatusList> fixDataService;

    private UsrrtStatusBackendSelectionService(BackendsService backendsService,
        BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Hands the adapter to the data service together with the backend and selection services.
        // From then on, the data service decides which Backend each adapter call receives.
        this.fixDataService = BackendDataService.newInstance(UsrrtStatusBackendSelectionService.class, new AdapterImpl(),
            backendsService, backendSelectionService, anchorFactory);
    }

    /**
     * Completes the trace anchor of this object.
     *
     * @param anchorFactory anchor factory
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // Taking isMonitor first means the released check and the delegated call happen under one
        // lock. The three methods below follow the same pattern.
        synchronized (isMonitor) {
            checkReleased();
            this.fixDataService.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<MonitorUsrrtStatusList> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            // May be empty, for example when the current backend reports no USRRT statuses.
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

    @Override
    protected void onRelease() {
        // Drops this object's reference to the data service; the public methods above check the
        // released state before touching it.
        References.cleanup(this.fixDataService);
    }

    /**
     * Glue that maps the generic data service's per-backend calls onto the USRRT status operations
     * of Backend.anynodemonBackend(). It keeps no state of its own.
     */
    private final class AdapterImpl implements BackendDataService.Adapter<MonitorUsrrtStatusList> {

        @Override
        public void addDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");

            // Subscriptions are made per backend, so a remove must be called with the same backend
            // the signalable was added to.
            backend.anynodemonBackend().addUsrrtStatusesChangedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");

            backend.anynodemonBackend().removeUsrrtStatusesChangedSignalable(signalable);
        }

        @Override
        public PbOptional<MonitorUsrrtStatusList> getData(Backend<?, ?> backend) {
            PbArguments.checkNotNull(backend, "backend");

            // Returns the backend's current list as is, including an empty optional when that
            // backend has none.
            return backend.anynodemonBackend().getUsrrtStatuses();
        }

    }

}
