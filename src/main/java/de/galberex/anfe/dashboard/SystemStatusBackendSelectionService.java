/*
 * Holds the system status of whichever backend is currently selected by delegating to a generic
 * BackendDataService. The private AdapterImpl tells that service where the data lives on a given
 * backend: it adds or removes system status change signalables and reads the status through the
 * backend's anynodemon part. Every public method locks, checks that this object is not released
 * and forwards to the data service, which onRelease releases.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Service is responsible to hold and provide the system status of a selected backend.
 */
public final class SystemStatusBackendSelectionService extends BaseReferenceCountedObject {

    /**
     * Sort that registers this reference-counted class with the module.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, SystemStatusBackendSelectionService.class);

    /**
     * Created in the constructor and released in onRelease; all value requests and signalable
     * registrations go through it.
     */
    private final BackendDataService<SystemStatus> dataService;

    /**
     * Overloads differ only in whether a trace anchor factory is supplied; each ends in the
     * private constructor.
     */
    public static SystemStatusBackendSelectionService newInstance(final BackendsService backendsService,
            final BackendSelectionService backendSelectionService) {
        return newInstance(backendsService, backendSelectionService, PbOptional.<TraceAnchorFactory> empty());
    }

    public static SystemStatusBackendSelectionService newInstance(final BackendsService backendsService,
            final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
        return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
    }

    public static SystemStatusBackendSelectionService newInstance(final BackendsService backendsService,
            final BackendSelectionService backendSelectionService, final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new SystemStatusBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
    }

    private SystemStatusBackendSelectionService(final BackendsService backendsService,
            final BackendSelectionService backendSelectionService, final PbOptional<TraceAnchorFactory> anchorFactory) {

        super(SORT);

        // AdapterImpl is an inner class with no reference count of its own, so it is created with
        // new and never cleaned up here.
        dataService = BackendDataService.newInstance(SystemStatusBackendSelectionService.class, new AdapterImpl(),
                backendsService, backendSelectionService, anchorFactory);
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {

        // Null is rejected before the lock, so the argument check wins over the release check.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor) {

            checkReleased();

            dataService.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<SystemStatus> getValue() {
        synchronized (isMonitor) {

            checkReleased();

            // May be empty when the data service has no status for the selection.
            return dataService.getValue();
        }
    }

    public void addValueUpdatedSignalable(final Signalable signalable) {

        // The lock and checkReleased stop registrations after release from reaching the released
        // data service.
        synchronized (isMonitor) {

            checkReleased();

            dataService.addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(final Signalable signalable) {

        // Removal needs the same signalable instance that was added.
        synchronized (isMonitor) {

            checkReleased();

            dataService.removeValueUpdatedSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {

        // Releasing the data service is the only cleanup this object owns.
        References.cleanup(dataService);
    }

    /**
     * Maps the generic adapter calls to the system status parts of a backend's anynodemon
     * interface; the data service supplies the backend.
     */
    private final class AdapterImpl implements BackendDataService.Adapter<SystemStatus> {

        @Override
        public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {

            PbArguments.checkNotNull(backend, "backend");

            // Forwards the signalable so system status changes on this backend reach the data
            // service.
            backend.anynodemonBackend().addSystemStatusChangedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {

            PbArguments.checkNotNull(backend, "backend");

            backend.anynodemonBackend().removeSystemStatusChangedSignalable(signalable);
        }

        @Override
        public PbOptional<SystemStatus> getData(final Backend<?, ?> backend) {

            PbArguments.checkNotNull(backend, "backend");

            // Read from the backend on each call; an empty optional is passed on as is.
            return backend.anynodemonBackend().getSystemStatus();
        }
    }
}
