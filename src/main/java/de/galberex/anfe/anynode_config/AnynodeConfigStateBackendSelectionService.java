/*
 * Exposes the Anynode config state of backends through a generic BackendDataService, which is
 * created in the constructor with an adapter that knows where that state lives on a backend. Each
 * public method takes the base class monitor and calls checkReleased before delegating to the data
 * service, and onRelease cleans the data service up. AdapterImpl is the only code that touches
 * backends: it forwards signalable registration and state reads to each backend's
 * anynodeConfigWorkingCopyService.
 */
package de.galberex.anfe.anynode_config;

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

public final class AnynodeConfigStateBackendSelectionService extends BaseReferenceCountedObject {

    /**
     * Identifies this class to the reference-counting base and is passed to super in the
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeConfigStateBackendSelectionService.class);

    public static AnynodeConfigStateBackendSelectionService newInstance(final BackendsService backendsService, final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
        return new AnynodeConfigStateBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
    }

    /**
     * Created once in the constructor and cleaned up in onRelease; every public method delegates
     * to it.
     */
    private final BackendDataService<AnynodeConfigState> fixDataService;

    private AnynodeConfigStateBackendSelectionService(final BackendsService backendsService, final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
        super(SORT);

        // The data service gets no knowledge of config state except through AdapterImpl.
        this.fixDataService = BackendDataService.newInstance(AnynodeConfigStateBackendSelectionService.class, new AdapterImpl(), backendsService, backendSelectionService, anchorFactory);
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // The release check and the delegation both run while holding isMonitor, so they form one
        // step with respect to other code that locks the same monitor.
        synchronized (this.isMonitor) {
            checkReleased();

            this.fixDataService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Returns exactly what the data service reports, which it gets through AdapterImpl.getData.
     */
    public PbOptional<AnynodeConfigState> getValue_2() {
        synchronized (this.isMonitor) {
            checkReleased();

            return this.fixDataService.getValue();
        }
    }

    /**
     * Signalables are stored in the data service, not here. Pair each add with a call to
     * removeValueUpdatedSignalable.
     */
    public void addValueUpdatedSignalable(final Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.fixDataService.addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(final Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.fixDataService.removeValueUpdatedSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // Drops this object's reference to the data service.
        References.cleanup(this.fixDataService);
    }

    private final class AdapterImpl implements BackendDataService.Adapter<AnynodeConfigState> {

        @Override
        public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");

            backend.anynodeConfigWorkingCopyService().addStateUpdatedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");

            backend.anynodeConfigWorkingCopyService().removeStateUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<AnynodeConfigState> getData(final Backend<?, ?> backend) {
            PbArguments.checkNotNull(backend, "backend");

            // Wraps getState in PbOptional.of, so an empty optional never comes from this adapter.
            return PbOptional.of(backend.anynodeConfigWorkingCopyService().getState());
        }

    }

}
