/*
 * Publishes the SSH service state of whichever backend is currently selected, with notification
 * when it changes, by delegating everything to a generic BackendDataService. The inner adapter
 * tells that service how to read the state from a given backend and how to subscribe to and
 * unsubscribe from that backend's SSH-state updates; choosing the backend is left to the data
 * service and the selection service handed to it. Each public method takes the object's monitor
 * and checks that it is not released before delegating, and release cleans up the data service.
 */
package de.galberex.anfe.admn.ssh;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anynodead.ana_admin.AnaAdminServiceState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbFlagSet;

public final class AnynodeadSshStateBackendSelectionService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeadSshStateBackendSelectionService.class);

    public static AnynodeadSshStateBackendSelectionService newInstance(
            final BackendsService backendsService
            ,final BackendSelectionService backendSelectionService
            ,final TraceAnchorFactory anchorFactory
            ) {
        return new AnynodeadSshStateBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
    }

    private final BackendDataService<PbFlagSet<AnaAdminServiceState>> fixDataService;

    private AnynodeadSshStateBackendSelectionService(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory
            ) {
        super(SORT);
        // The adapter is an inner instance created here and owned by the data service, which calls
        // it with whichever backend it is currently working with.
        fixDataService = BackendDataService.newInstance(AnynodeadSshStateBackendSelectionService.class, new AdapterImpl(), backendsService, backendSelectionService, anchorFactory);
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized(isMonitor) {
            checkReleased();
            fixDataService.completeAnchor(anchorFactory);
        }
    }

    /**
     * The result is whatever the data service currently holds, and may be empty; it is read under
     * the monitor, so it cannot race with release.
     */
    public PbOptional<PbFlagSet<AnaAdminServiceState>> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return fixDataService.getValue();
        }
    }

    /**
     * Signalables registered here are stored in the data service, so they stop firing once
     * onRelease cleans that service up.
     */
    public void addValueUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            fixDataService.addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            fixDataService.removeValueUpdatedSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        References.cleanup(fixDataService);
    }

    private final class AdapterImpl implements BackendDataService.Adapter<PbFlagSet<AnaAdminServiceState>> {

        @Override
        public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            // Subscribing goes to the given backend's SSH-state notifications, so the data service
            // can learn of changes from the backend it is using.
            backend.anynodeadBackend().addSshStateUpdatedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodeadBackend().removeSshStateUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<PbFlagSet<AnaAdminServiceState>> getData(final Backend<?, ?> backend) {
            PbArguments.checkNotNull(backend, "backend");
            // Reads the state directly from the backend, using the same getSshState call that the
            // RPC service's get-state handler uses.
            return backend.anynodeadBackend().getSshState();
        }
    }
}
