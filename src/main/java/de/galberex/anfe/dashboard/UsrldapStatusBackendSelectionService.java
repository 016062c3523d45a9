/*
 * Exposes the usrldap status list read from backends and signals when it changes. A
 * BackendDataService is built from the backends and backend-selection services plus an adapter.
 * For any backend it is handed, the adapter reads getUsrldapStatuses from that backend's
 * anynodemonBackend and subscribes to its usrldap-statuses-changed signal. Each public method
 * locks the monitor, runs checkReleased and delegates to the owned data service, which onRelease
 * cleans up.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.status.MonitorUsrldapStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class UsrldapStatusBackendSelectionService extends
        BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE,
                    UsrldapStatusBackendSelectionService.class);

    /**
     * Factory without a trace anchor; passes an empty optional to the full overload.
     */
    public static UsrldapStatusBackendSelectionService newInstance(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService) {
        return newInstance(backendsService, backendSelectionService,
                PbOptional.empty());
    }

    /**
     * Wraps the anchor factory in a present optional; all three factories end in the private
     * constructor.
     */
    public static UsrldapStatusBackendSelectionService newInstance(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory) {
        return newInstance(backendsService, backendSelectionService,
                PbOptional.of(anchorFactory));
    }

    public static UsrldapStatusBackendSelectionService newInstance(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new UsrldapStatusBackendSelectionService(backendsService,
                backendSelectionService, anchorFactory);
    }

    /**
     * Owned data service that does the backend work; set once here and dropped only in onRelease.
     */
    private final BackendDataService<MonitorUsrldapStatusList> dataService;

    private UsrldapStatusBackendSelectionService(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // The adapter is a plain inner instance that is not reference counted, so the data service
        // reaches backend data only through its three methods.
        this.dataService = BackendDataService.newInstance(
                UsrldapStatusBackendSelectionService.class, new AdapterImpl(),
                backendsService, backendSelectionService, anchorFactory);
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // Null is rejected before the lock is taken, so it fails even on a released instance.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor) {
            // checkReleased comes before delegation, so calls after release do not reach the
            // cleaned-up data service.
            checkReleased();
            this.dataService.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<MonitorUsrldapStatusList> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            // The optional may be empty when the data service has no status list to report.
            return dataService.getValue();
        }
    }

    public void addValueUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            this.dataService.addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            this.dataService.removeValueUpdatedSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // Drops the reference to the data service taken at construction; the guarded methods keep
        // later calls away from it.
        References.cleanup(this.dataService);
    }

    /**
     * Adapter through which the data service reads usrldap statuses from a given backend and
     * watches them for changes; each method rejects a null backend before touching it.
     */
    private final class AdapterImpl implements
            BackendDataService.Adapter<MonitorUsrldapStatusList> {

        @Override
        public void addDataUpdatedSignalable(final Backend<?, ?> backend,
                final Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodemonBackend().addUsrldapStatusesChangedSignalable(
                    signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(final Backend<?, ?> backend,
                final Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodemonBackend().removeUsrldapStatusesChangedSignalable(
                    signalable);
        }

        @Override
        public PbOptional<MonitorUsrldapStatusList> getData(
                final Backend<?, ?> backend) {
            PbArguments.checkNotNull(backend, "backend");
            // Returns the backend's list as it is, so an empty optional passes straight through to
            // getValue.
            return backend.anynodemonBackend().getUsrldapStatuses();
        }
    }
}
