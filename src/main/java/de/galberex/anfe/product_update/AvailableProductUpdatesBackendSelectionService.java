/*
 * Wraps one BackendDataService typed to UpdatesInformation and exposes its value and change
 * signals behind the object's monitor. The constructor builds that data service with an
 * AdapterImpl, which reaches each backend's availableProductUpdatesService, so the value is read
 * from and observed on the per-backend service rather than stored here. Callers read
 * getAvailableProductUpdates and register Signalables, and completeAnchor hands a trace anchor
 * factory on to the data service. onRelease cleans up fixDataService, the one resource this class
 * creates.
 */
package de.galberex.anfe.product_update;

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

/**
 * Follows the currently selected backend and exposes its available-updates value, forwarding
 * change signals from whichever backend is selected.
 */
public final class AvailableProductUpdatesBackendSelectionService extends BaseReferenceCountedObject
{
    /**
     * Identifies this class to the reference-counting base; it is passed to super in the
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AvailableProductUpdatesBackendSelectionService.class);

    /**
     * Set once in the constructor and never reassigned, so the public methods only delegate to it.
     */
    private final BackendDataService<UpdatesInformation> fixDataService;

    /**
     * Static factory; the arguments are not checked here but go straight on to
     * BackendDataService.newInstance.
     */
    public static AvailableProductUpdatesBackendSelectionService newInstance(BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory)
    {
        return new AvailableProductUpdatesBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
    }

    private AvailableProductUpdatesBackendSelectionService(BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory)
    {
        super(SORT);

        // A fresh AdapterImpl is created for each instance; as an inner class it is tied to this
        // object.
        this.fixDataService = BackendDataService.newInstance(AvailableProductUpdatesBackendSelectionService.class, new AdapterImpl(), backendsService, backendSelectionService, anchorFactory);
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        // The null check runs before the monitor is taken, so a null argument fails without
        // locking.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // Every public call checks for release under the monitor, so use after release fails
        // instead of reaching a cleaned-up data service.
        synchronized (isMonitor)
        {
            checkReleased();

            fixDataService.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<UpdatesInformation> getAvailableProductUpdates()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            // Returns what the data service currently holds; the value may be any
            // UpdatesInformation variant, so callers branch with the asXxx accessors instead of
            // casting.
            return fixDataService.getValue();
        }
    }

    public void addAvailableProductUpdatesUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            // Forwarded unchanged; pair each add with a remove of the same Signalable before
            // release.
            fixDataService.addValueUpdatedSignalable(signalable);
        }
    }

    public void removeAvailableProductUpdatesUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            fixDataService.removeValueUpdatedSignalable(signalable);
        }
    }

    @Override
    protected void onRelease()
    {
        // The only owned resource; the data service is created in the constructor and released
        // here.
        References.cleanup(fixDataService);
    }

    /**
     * Tells the generic BackendDataService how to read and observe the updates value on a single
     * backend.
     */
    private final class AdapterImpl implements BackendDataService.Adapter<UpdatesInformation>
    {
        @Override
        public void addDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable)
        {
            PbArguments.checkNotNull(backend, "backend");

            // Observes the per-backend value service, so signals come from the backend's own
            // available-updates value.
            backend.availableProductUpdatesService().addValueUpdatedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable)
        {
            PbArguments.checkNotNull(backend, "backend");

            backend.availableProductUpdatesService().removeValueUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<UpdatesInformation> getData(Backend<?, ?> backend)
        {
            PbArguments.checkNotNull(backend, "backend");

            // Passes the backend's Optional through as is, empty included, with no wrapping.
            return backend.availableProductUpdatesService().getValue();
        }
    }
}
