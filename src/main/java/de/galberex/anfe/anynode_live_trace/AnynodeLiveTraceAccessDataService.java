/*
 * Exposes the anynode live trace IPC access data by wrapping a generic address-checking access
 * data service and feeding it an adapter that reads everything from the anynode part of a given
 * backend. The constructor builds that inner service once, handing it the session, backend
 * selection service and anchor factory. Each public getter and signalable registration takes the
 * object's monitor, checks the release state and then delegates to the inner service. Releasing
 * this object cleans up the inner service.
 */
package de.galberex.anfe.anynode_live_trace;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.live_trace.IpcServerAddressCheckLiveTraceAccessDataUsingService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.ipc.access.IpcAccessData;

/**
 * Service to retrieve the {@link IpcAccessData} of the anynode live trace from the selected backend.
 */
public final class AnynodeLiveTraceAccessDataService extends BaseReferenceCountedObject {
    /** the sort of this object */
    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeLiveTraceAccessDataService.class);

    /**
     * Owned by this object for its whole life: created in the constructor, used by every public
     * method and cleaned up only in onRelease.
     */
    private final IpcServerAddressCheckLiveTraceAccessDataUsingService fixAccessDataService;


    /**
     * Create a new instance.
     * During its complete lifetime, execute this function during initialization. Do not call this function
     * during releasing particularly not withing the execution of other life cycle functions (e.g. onClose or onRelease()).
     * @param eventTransferSession eventTransferSession
     * @param backendSelectionService backendSelectionService
     * @param anchorFactory anchorFactory
     * @return a new instance
     */
    public static AnynodeLiveTraceAccessDataService newInstance(RpcServerClientSession eventTransferSession,
                                                                BackendSelectionService backendSelectionService,
                                                                TraceAnchorFactory anchorFactory) {
        // No argument checks happen here; the arguments go straight to the inner service's factory
        // through the private constructor.
        return new AnynodeLiveTraceAccessDataService(eventTransferSession, backendSelectionService, anchorFactory);
    }

    /**
     * Constructor.
     * @param eventTransferSession eventTransferSession
     * @param backendSelectionService backendSelectionService
     * @param anchorFactory anchorFactory
     */
    private AnynodeLiveTraceAccessDataService(RpcServerClientSession eventTransferSession,
                                              BackendSelectionService backendSelectionService,
                                              TraceAnchorFactory anchorFactory) {
        // super(SORT) must run first. AdapterImpl is a non-static inner class, so the adapter
        // handed to the inner service keeps a reference to this instance.
        super(SORT);

        // create fix attributes
        fixAccessDataService = IpcServerAddressCheckLiveTraceAccessDataUsingService.newInstance(
                AnynodeLiveTraceAccessDataService.class,
                new AdapterImpl(),
                eventTransferSession,
                backendSelectionService,
                anchorFactory);
    }

    /**
     * Complete the anchor by additional information.
     * @param anchorFactory anchorFactory
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // The null check runs before the monitor is taken, so a bad argument fails without
        // locking.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor) {
            // Doing the release check and the delegation inside one monitor block means both see
            // the same release state.
            checkReleased();

            // complete the anchor
            fixAccessDataService.completeAnchor(anchorFactory);
        }
    }


    /**
     * Returns whatever the inner service currently holds. AnynodeLiveTraceRpcService reports
     * "available" as whether this optional is present, so an empty value means not available.
     */
    public PbOptional<IpcAccessData> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return fixAccessDataService.getValue();
        }
    }

    /**
     * The signalable is passed through unchanged; the event service adds its task signalable here
     * and removes the same one later.
     */
    public void addValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            fixAccessDataService.addValueUpdatedSignalable(signalable);
        }
    }

    /**
     * Mirrors addValueUpdatedSignalable and should be given the same signalable instance that was
     * added.
     */
    public void removeValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            fixAccessDataService.removeValueUpdatedSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // Runs without taking the monitor and only drops this object's reference to the inner
        // service.
        References.cleanup(fixAccessDataService);
    }


    /**
     * Implementation of adapter for the real access data service.
     */
    private final class AdapterImpl implements IpcServerAddressCheckLiveTraceAccessDataUsingService.Adapter {
        @Override
        public PbOptional<IpcAccessData> getIpcAccessData(Backend<?, ?> backend) {
            // Every adapter method checks the backend for null first and then works only on its
            // anynode part.
            PbArguments.checkNotNull(backend, "backend");
            return backend.anynodeBackend().getIpcAccessData();
        }

        @Override
        public void addIpcAccessDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodeBackend().addIpcAccessDataUpdatedSignalable(signalable);
        }

        @Override
        public void removeIpcAccessDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodeBackend().removeIpcAccessDataUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<InAddress> getIpcServerAddress(Backend<?, ?> backend) {
            PbArguments.checkNotNull(backend, "backend");
            // The inner service's notion of an IPC server address is served by the anynode
            // backend's remote address. Its updates come from the remote-address signalables
            // registered below.
            return backend.anynodeBackend().getRemoteAddress();
        }

        @Override
        public void addIpcServerAddressUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodeBackend().addRemoteAddressUpdatedSignalable(signalable);
        }

        @Override
        public void removeIpcServerAddressUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");
            backend.anynodeBackend().removeRemoteAddressUpdatedSignalable(signalable);
        }
    }
}
