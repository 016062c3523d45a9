/*
 * Holds the restrt status list of whichever backend is currently selected by delegating to a
 * generic BackendDataService. The private AdapterImpl tells that service how to reach the data on
 * a given backend: through the backend's anynodemon part it registers or removes change
 * signalables and reads the current list. The public methods take the object's lock, refuse to run
 * after release and pass through to the data service. The data service is released together with
 * this object.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.status.MonitorRestrtStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Service is responsible to hold and provide the list of restrt statuses of a selected backend.
 */
public final class RestrtStatusBackendSelectionService extends BaseReferenceCountedObject {

    /**
     * Sort that registers this reference-counted class with the module.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, RestrtStatusBackendSelectionService.class);

    /**
     * Created in the constructor and released in onRelease; receives the value requests and
     * signalable registrations of every public method.
     */
    private final BackendDataService<MonitorRestrtStatusList> dataService;

    /**
     * Overloads differ only in whether a trace anchor factory is given; they all end in the
     * private constructor.
     */
    public static RestrtStatusBackendSelectionService newInstance(final BackendsService backendsService,
            final BackendSelectionService backendSelectionService) {
        return newInstance(backendsService, backendSelectionService, PbOptional.<TraceAnchorFactory> empty());
    }

    public static RestrtStatusBackendSelectionService newInstance(final BackendsService backendsService,
            final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
        return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
    }

    public static RestrtStatusBackendSelectionService newInstance(final BackendsService backendsService,
            final BackendSelectionService backendSelectionService, final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new RestrtStatusBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
    }

    private RestrtStatusBackendSelectionService(final BackendsService backendsService,
            final BackendSelectionService backendSelectionService, final PbOptional<TraceAnchorFactory> anchorFactory) {

        super(SORT);

        // AdapterImpl is an inner class without its own reference count, so it is passed by plain
        // new and needs no cleanup here.
        dataService = BackendDataService.newInstance(RestrtStatusBackendSelectionService.class, new AdapterImpl(),
                backendsService, backendSelectionService, anchorFactory);
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {

        // Checked before the lock, so a null argument fails even after release.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor) {

            checkReleased();

            dataService.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<MonitorRestrtStatusList> getValue() {
        synchronized (isMonitor) {

            checkReleased();

            // The data service's current value for the selection, which may be empty.
            return dataService.getValue();
        }
    }

    public void addValueUpdatedSignalable(final Signalable signalable) {

        // Locking and checkReleased mean a released service rejects registrations instead of
        // touching the released data service.
        synchronized (isMonitor) {

            checkReleased();

            dataService.addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(final Signalable signalable) {

        // Must be given the same signalable that was added, or the registration stays in the data
        // service.
        synchronized (isMonitor) {

            checkReleased();

            dataService.removeValueUpdatedSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {

        // This object's only cleanup is releasing the data service it created.
        References.cleanup(dataService);
    }

    /**
     * Maps the generic adapter calls to the restrt status parts of a backend's anynodemon
     * interface; the backend argument comes from the data service.
     */
    private final class AdapterImpl implements BackendDataService.Adapter<MonitorRestrtStatusList> {

        @Override
        public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {

            PbArguments.checkNotNull(backend, "backend");

            // Forwards the signalable so changes to this backend's restrt statuses reach the data
            // service.
            backend.anynodemonBackend().addRestrtStatusesChangedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {

            PbArguments.checkNotNull(backend, "backend");

            backend.anynodemonBackend().removeRestrtStatusesChangedSignalable(signalable);
        }

        @Override
        public PbOptional<MonitorRestrtStatusList> getData(final Backend<?, ?> backend) {

            PbArguments.checkNotNull(backend, "backend");

            // Read from the backend on each call; an empty optional passes through unchanged.
            return backend.anynodemonBackend().getRestrtStatuses();
        }
    }
}
