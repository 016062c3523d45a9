/*
 * Publishes one MonitorLdapStatusList value built by a BackendDataService from the backends
 * service and the backend selection service. An inner adapter tells the data service how to read
 * LDAP statuses from a backend's anynodemon view and how to subscribe to their change signal. The
 * data service is created once in the constructor, owned by this object and cleaned up in
 * onRelease. Every public method locks isMonitor, calls checkReleased and only then forwards to
 * the data service.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.status.MonitorLdapStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class LdapConnectionsStatusBackendSelectionService extends BaseReferenceCountedObject {

    /**
     * Sort identifying this class to the reference-counting base; the constructor passes it to
     * super.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapConnectionsStatusBackendSelectionService.class);

    // ------------------------------------------------------------------------------------------

    public static LdapConnectionsStatusBackendSelectionService newInstance(BackendsService backendsService, BackendSelectionService backendSelectionService) {
        // With no trace anchor factory an empty optional is passed on; completeAnchor is the
        // separate way to hand a factory to the data service later.
        return newInstance(backendsService, backendSelectionService, PbOptional.empty());
    }

    public static LdapConnectionsStatusBackendSelectionService newInstance(BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
    }

    public static LdapConnectionsStatusBackendSelectionService newInstance(BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new LdapConnectionsStatusBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
    }

    // ------------------------------------------------------------------------------------------

    private final class AdapterImpl implements BackendDataService.Adapter<MonitorLdapStatusList> {

        /**
         * Each adapter method rejects a null backend and then works only on
         * backend.anynodemonBackend(), so a subscription must be removed through the same backend
         * it was added to.
         */
        @Override
        public void addDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodemonBackend().addLdapStatusesChangedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodemonBackend().removeLdapStatusesChangedSignalable(signalable);
        }

        /**
         * Returns the backend's LDAP status list as given, which may be an empty optional.
         */
        @Override
        public PbOptional<MonitorLdapStatusList> getData(Backend<?, ?> backend) {
            PbArguments.checkNotNull(backend, "backend");
            return backend.anynodemonBackend().getLdapStatuses();
        }
    }

    // ------------------------------------------------------------------------------------------

    private final BackendDataService<MonitorLdapStatusList> dataService;

    private LdapConnectionsStatusBackendSelectionService(BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Built once and kept for the object's lifetime; the adapter and the constructor arguments
        // are passed through unchanged.
        this.dataService = BackendDataService.newInstance(LdapConnectionsStatusBackendSelectionService.class, new AdapterImpl(), backendsService, backendSelectionService, anchorFactory);
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // Checked before taking the lock, so a null argument fails without touching the data
        // service.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // The release check and the delegated call run under the same lock.
        synchronized (isMonitor) {
            checkReleased();
            dataService.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<MonitorLdapStatusList> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return dataService.getValue();
        }
    }

    public void addValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            dataService.addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            dataService.removeValueUpdatedSignalable(signalable);
        }
    }

    // ------------------------------------------------------------------------------------------

    @Override
    protected void onRelease() {
        // Drops this object's reference to the data service created in the constructor.
        References.cleanup(dataService);
    }
}
