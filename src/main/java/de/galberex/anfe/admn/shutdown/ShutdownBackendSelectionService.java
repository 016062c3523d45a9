/*
 * Exposes the shutdown action of the backends chosen by a backend selection as one optional value
 * with change notification. It builds a BackendDataService with an adapter that reads each
 * backend's shutdown service and forwards value updates from that service's action-updated signal.
 * Each public method locks, checks the object is not released and delegates to the data service,
 * which this object owns and releases.
 */
package de.galberex.anfe.admn.shutdown;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class ShutdownBackendSelectionService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, ShutdownBackendSelectionService.class
    );

    private final BackendDataService<ShutdownAction> fixDataService;

    public static ShutdownBackendSelectionService newInstance(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory
    ) {
        return new ShutdownBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
    }

    private ShutdownBackendSelectionService(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory
    ) {
        super(SORT);
        // The data service is created once with the adapter below and released in onRelease.
        fixDataService = BackendDataService.newInstance(
                ShutdownBackendSelectionService.class, new AdapterImpl(), backendsService, backendSelectionService,
                anchorFactory
        );
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor) {
            checkReleased();
            fixDataService.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<ShutdownAction> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return fixDataService.getValue();
        }
    }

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

    private final class AdapterImpl implements BackendDataService.Adapter<ShutdownAction> {

        @Override
        public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            // Registers on the backend's current action-updated signal; that signal is replaced
            // after each change, so the signalable hears only the next change unless it is added
            // again.
            backend.shutdownService().addActionUpdatedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.shutdownService().removeActionUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<ShutdownAction> getData(final Backend<?, ?> backend) {
            PbArguments.checkNotNull(backend, "backend");
            // Always returns a present value for a backend, with NONE reported as a value rather
            // than as absent.
            return PbOptional.of(backend.shutdownService().getAction());
        }
    }
}
