/*
 * Exposes the Azure Active Directory status list of a backend through one reference-counted
 * object. The constructor builds a single BackendDataService from the backends and selection
 * services and an adapter. Given any Backend, that adapter reads the status list from its
 * anynodemon backend and adds or removes a Signalable for status changes. Each public method locks
 * isMonitor, calls checkReleased and then delegates to the data service, and onRelease cleans that
 * service up.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anynodemon.aad_status.AadStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Provides access to the Azure active directory statuses of the backend server selected via
 * BackendSelectionService.
 */
public final class AzureActiveDirectoryStatusBackendSelectionService extends BaseReferenceCountedObject {

    /**
     * Identifies this class within the module; the constructor passes it to the base class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, AzureActiveDirectoryStatusBackendSelectionService.class);

    /**
     * Created once in the constructor and owned by this object; every public method forwards to
     * it, and onRelease passes it to References.cleanup.
     */
    private final BackendDataService<AadStatusList> dataService;

    public static AzureActiveDirectoryStatusBackendSelectionService newInstance(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService) {
        // With no trace anchor factory, the call goes to the optional-taking overload with an
        // empty optional.
        return newInstance(backendsService, backendSelectionService, PbOptional.empty());
    }

    public static AzureActiveDirectoryStatusBackendSelectionService newInstance(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory) {
        // Wraps the given factory so that both convenience overloads end in the same constructor.
        return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
    }

    public static AzureActiveDirectoryStatusBackendSelectionService newInstance(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new AzureActiveDirectoryStatusBackendSelectionService(backendsService,
                backendSelectionService, anchorFactory);
    }

    private AzureActiveDirectoryStatusBackendSelectionService(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // The class literal and a new adapter go in here; the adapter is the only code in this
        // class that names the anynodemon calls supplying the data.
        dataService = BackendDataService.newInstance(AzureActiveDirectoryStatusBackendSelectionService.class,
                new AdapterImpl(), backendsService, backendSelectionService, anchorFactory);
    }

    @Override
    protected void onRelease() {
        References.cleanup(dataService);
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // The argument is checked before the monitor is taken, so a null factory fails without
        // locking.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor) {
            // The release check sits in the same synchronized block as the delegation, so no other
            // caller locking isMonitor can run between them.
            checkReleased();
            dataService.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<AadStatusList> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return dataService.getValue();
        }
    }

    public void addValueUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            dataService.addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            dataService.removeValueUpdatedSignalable(signalable);
        }
    }

    /**
     * Each method null-checks the backend and then works through its anynodemon backend, so the
     * adapter holds no state of its own.
     */
    private final class AdapterImpl implements BackendDataService.Adapter<AadStatusList> {

        @Override
        public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");

            backend.anynodemonBackend().addAzureActiveDirectoryStatusesChangedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");

            backend.anynodemonBackend().removeAzureActiveDirectoryStatusesChangedSignalable(signalable);
        }

        @Override
        public PbOptional<AadStatusList> getData(final Backend<?, ?> backend) {
            PbArguments.checkNotNull(backend, "backend");

            // The optional is returned as the backend gives it, so an empty result passes through
            // unchanged.
            return backend.anynodemonBackend().getAzureActiveDirectoryStatuses();
        }

    }

}
