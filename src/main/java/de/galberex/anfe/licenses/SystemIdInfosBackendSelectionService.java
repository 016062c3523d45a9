/*
 * Exposes the licence system IDs of a backend as one observable value. A BackendDataService is
 * built from the backends and backend-selection services and does the generic work. The inner
 * adapter tells it how to read a backend's licence module status and how to subscribe to that
 * status's changes. Each public method takes the inherited monitor, fails through checkReleased
 * once the object is released, and then delegates to that data service. Listeners registered here
 * are therefore held by the data service, and releasing this object cleans the data service up.
 */
package de.galberex.anfe.licenses;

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
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo.lic.system.LicSystemIdInfoList;

public final class SystemIdInfosBackendSelectionService extends BaseReferenceCountedObject
{
    /**
     * Sort handed to the reference-counting base class in the constructor, tied to this module and
     * this class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SystemIdInfosBackendSelectionService.class);


    /**
     * Convenience overload without a trace anchor: it passes an empty optional, and completeAnchor
     * is the shown way to hand an anchor factory over afterwards.
     */
    public static SystemIdInfosBackendSelectionService newInstance(final BackendsService backendsService,
                                                                   final BackendSelectionService backendSelectionService)
    {
        return newInstance(backendsService, backendSelectionService, PbOptional.empty());
    }


    public static SystemIdInfosBackendSelectionService newInstance(final BackendsService backendsService,
                                                                   final BackendSelectionService backendSelectionService,
                                                                   final TraceAnchorFactory anchorFactory)
    {
        return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
    }


    public static SystemIdInfosBackendSelectionService newInstance(final BackendsService backendsService,
                                                                   final BackendSelectionService backendSelectionService,
                                                                   final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new SystemIdInfosBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
    }


    private SystemIdInfosBackendSelectionService(final BackendsService backendsService,
                                                 final BackendSelectionService backendSelectionService,
                                                 final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);

        // The data service is created once here and kept until onRelease; it is the only state
        // this class holds.
        this.fixDataService = BackendDataService.newInstance(
                SystemIdInfosBackendSelectionService.class, new AdapterImpl(),
                backendsService, backendSelectionService, anchorFactory);
    }


    /**
     * A null factory is rejected before the monitor is taken; after release, checkReleased stops
     * the call before anything is forwarded.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory)
    {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (this.isMonitor)
        {
            this.checkReleased();

            this.fixDataService.completeAnchor(anchorFactory);
        }
    }


    /**
     * Returns whatever the data service currently holds, which is empty when it has no value, for
     * example when the adapter's getData came back empty.
     */
    public PbOptional<LicSystemIdInfoList> getValue()
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();

            return this.fixDataService.getValue();
        }
    }


    public void addValueUpdatedSignalable(final Signalable signalable)
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();

            this.fixDataService.addValueUpdatedSignalable(signalable);
        }
    }


    public void removeValueUpdatedSignalable(final Signalable signalable)
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();

            this.fixDataService.removeValueUpdatedSignalable(signalable);
        }
    }


    /**
     * Releases the data service created in the constructor; the public methods guard against later
     * use through checkReleased.
     */
    @Override
    protected void onRelease()
    {
        References.cleanup(this.fixDataService);
    }


    /**
     * Bridges the generic data service to this kind of data: for a given backend, updates are
     * observed on its licence module status and the value is derived from that same status.
     */
    private final class AdapterImpl implements BackendDataService.Adapter<LicSystemIdInfoList>
    {
        @Override
        public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable)
        {
            PbArguments.checkNotNull(backend, "backend");

            backend.anynodeLicModuleStatus().addValueUpdatedSignalable(signalable);
        }


        @Override
        public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable)
        {
            PbArguments.checkNotNull(backend, "backend");

            backend.anynodeLicModuleStatus().removeValueUpdatedSignalable(signalable);
        }


        @Override
        public PbOptional<LicSystemIdInfoList> getData(final Backend<?, ?> backend)
        {
            PbArguments.checkNotNull(backend, "backend");

            final PbOptional<LicModuleStatus> licModuleStatus =
                    backend.anynodeLicModuleStatus().getValue();
            if (licModuleStatus.isPresent())
            {
                // From the status's system-id infos only the MAC-address-based system IDs are
                // kept; a present status always yields a present list.
                return PbOptional.of(licModuleStatus.get().getSystemIdInfos().extractMacAddressSystemIds());
            }

            // While a backend has no licence module status yet, the result is "no value" rather
            // than an empty list.
            return PbOptional.empty();
        }
    }


    private final BackendDataService<LicSystemIdInfoList> fixDataService;
}
