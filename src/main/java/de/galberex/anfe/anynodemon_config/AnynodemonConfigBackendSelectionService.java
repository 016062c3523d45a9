/*
 * Provides the anynodemon configuration of whichever backend the backend selection points to,
 * together with update notifications. The constructor builds a BackendDataService and gives it an
 * inner adapter that shows how to read and watch the config on any single backend. The public
 * methods take the monitor, check that the object is not released and then delegate to that data
 * service. The data service is owned by this object and is cleaned up in onRelease.
 */
package de.galberex.anfe.anynodemon_config;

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

public final class AnynodemonConfigBackendSelectionService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, AnynodemonConfigBackendSelectionService.class);

    public static AnynodemonConfigBackendSelectionService newInstance(
            BackendsService backendsService, BackendSelectionService backendSelectionService,
            TraceAnchorFactory anchorFactory) {
        return new AnynodemonConfigBackendSelectionService(backendsService, backendSelectionService,
                anchorFactory);
    }

    /**
     * Created by this object in the constructor rather than passed in, so it needs no retain;
     * onRelease gives back the only reference held here.
     */
    private final BackendDataService<AnynodemonConfigSystemData> fixDataService;

    private AnynodemonConfigBackendSelectionService(BackendsService backendsService,
            BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        super(SORT);
        // The adapter and the data service are built together with backendsService,
        // backendSelectionService and anchorFactory; the data service calls the adapter with each
        // backend it needs data from.
        this.fixDataService = BackendDataService.newInstance(
                AnynodemonConfigBackendSelectionService.class, new AdapterImpl(), backendsService,
                backendSelectionService, anchorFactory);
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // Unlike the other methods, this one rejects a null factory before taking the monitor.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (this.isMonitor) {
            checkReleased();
            this.fixDataService.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<AnynodemonConfigSystemData> getValue() {
        synchronized (this.isMonitor) {
            checkReleased();
            // Returns whatever optional the data service currently holds, which may be empty.
            return this.fixDataService.getValue();
        }
    }

    public void addValueUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            // Signalables are stored by the data service, which decides when to signal them as the
            // value changes.
            this.fixDataService.addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.fixDataService.removeValueUpdatedSignalable(signalable);
        }
    }

    // ReferenceCountedObject

    @Override
    protected void onRelease() {
        // Frees the data service together with the adapter instance it holds.
        References.cleanup(this.fixDataService);
    }

    // Adapter

    private final class AdapterImpl implements BackendDataService.Adapter<AnynodemonConfigSystemData> {

        @Override
        public void addDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            // Add and remove address the same per-backend config service, so a registration can be
            // undone on the backend it was made on.
            backend.anynodemonConfigService().addConfigUpdatedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodemonConfigService().removeConfigUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<AnynodemonConfigSystemData> getData(Backend<?, ?> backend) {
            PbArguments.checkNotNull(backend, "backend");
            return backend.anynodemonConfigService().getConfig();
        }

    }

}
