/*
 * Tracks the selected backend's refreshing flag through a BackendDataService typed to Boolean,
 * built in the constructor with an AdapterImpl that reads
 * availableProductUpdatesService().isRefreshing() on each backend. isRefreshing and the signal add
 * and remove methods take the object's monitor, check for release and then delegate to the data
 * service; completeAnchor hands a trace anchor factory on in the same way. onRelease cleans up the
 * data service, the only field this class owns. AvailableProductUpdatesRefreshingRpcEventService
 * reads its flag and signals through these methods.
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
 * Same selection-following pattern as the available-updates service, but tracks the backend's
 * refreshing flag.
 */
public final class AvailableProductUpdatesRefreshingBackendSelectionService extends BaseReferenceCountedObject
{
    /**
     * Identifies this class to the reference-counting base; it is passed to super in the
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AvailableProductUpdatesRefreshingBackendSelectionService.class);

    /**
     * Set once in the constructor; all selection state lives inside it, not in this class.
     */
    private final BackendDataService<Boolean> fixDataService;

    public static AvailableProductUpdatesRefreshingBackendSelectionService newInstance(BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory)
    {
        return new AvailableProductUpdatesRefreshingBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
    }

    private AvailableProductUpdatesRefreshingBackendSelectionService(BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory)
    {
        super(SORT);

        // The class literal names the owner of the data service; each instance gets its own
        // AdapterImpl.
        this.fixDataService = BackendDataService.newInstance(AvailableProductUpdatesRefreshingBackendSelectionService.class, new AdapterImpl(), backendsService, backendSelectionService, anchorFactory);
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        // The null check runs before the monitor is taken, so a null argument fails without
        // locking.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor)
        {
            checkReleased();

            fixDataService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Empty only when the data service has no value, for example when no backend is selected; a
     * selected backend always reports a present flag.
     */
    public PbOptional<Boolean> isRefreshing()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            // The read happens under the monitor, so it cannot interleave with release.
            return fixDataService.getValue();
        }
    }

    public void addRefreshingUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            // Forwarded unchanged; pair each add with a remove of the same Signalable before
            // release.
            fixDataService.addValueUpdatedSignalable(signalable);
        }
    }

    public void removeRefreshingUpdatedSignalable(Signalable signalable)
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
        // Releases the data service created in the constructor; after this, every public method is
        // stopped by checkReleased.
        References.cleanup(fixDataService);
    }

    private final class AdapterImpl implements BackendDataService.Adapter<Boolean>
    {
        @Override
        public void addDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable)
        {
            PbArguments.checkNotNull(backend, "backend");

            // Hooks onto the refreshing-specific signal of the backend service, not its
            // value-updated signal.
            backend.availableProductUpdatesService().addRefreshingUpdatedSignalable(signalable);
        }

        @Override
        public void removeDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable)
        {
            PbArguments.checkNotNull(backend, "backend");

            // Must mirror addDataUpdatedSignalable, using the refreshing-specific remove method.
            backend.availableProductUpdatesService().removeRefreshingUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<Boolean> getData(Backend<?, ?> backend)
        {
            // Rejects a null backend before reading its refreshing flag.
            PbArguments.checkNotNull(backend, "backend");

            // The backend returns a plain boolean, so it is always wrapped as present here.
            return PbOptional.of(backend.availableProductUpdatesService().isRefreshing());
        }
    }
}
