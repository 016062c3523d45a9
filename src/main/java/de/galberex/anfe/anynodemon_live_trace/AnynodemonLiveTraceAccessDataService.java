/*
 * Wraps a live-trace access data service that checks the IPC server address, and gives it an
 * adapter that answers its per-backend questions. The access data and its update signals come from
 * the backend's session establisher. The IPC server address and its update signals come from the
 * backend's remote address. Every public method takes this object's monitor, checks that the
 * object is not released, and forwards the call to the delegate. Releasing this object releases
 * the delegate.
 */
package de.galberex.anfe.anynodemon_live_trace;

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
 * Reference-counted wrapper that delegates live-trace access data to an address-checking service.
 * The adapter reads the access data from the backend's session establisher and the server address
 * from the backend itself.
 */
public final
class AnynodemonLiveTraceAccessDataService
    extends
    BaseReferenceCountedObject{

    // SORT
    public static final
    ReferenceCountedObjectSort
        SORT
        =
        ReferenceCountedObjectSort
            .newInstance(
                AnynodefeModule.INSTANCE,
                AnynodemonLiveTraceAccessDataService.class );


    // fixAccessDataService
    private final
    de.galberex.anfe.live_trace.IpcServerAddressCheckLiveTraceAccessDataUsingService
        fixAccessDataService;


    /**
     * No argument is null-checked in this class. All three arguments go unchanged to the
     * delegate's newInstance, together with a new adapter.
     */
    public static
    AnynodemonLiveTraceAccessDataService
    newInstance(
        final
        RpcServerClientSession
            eventTransferSession,
        final
        BackendSelectionService
            backendSelectionService,
        final
        TraceAnchorFactory
            anchorFactory )
    {
        return
            new
            AnynodemonLiveTraceAccessDataService(
                eventTransferSession,
                backendSelectionService,
                anchorFactory );
    }


    private
    AnynodemonLiveTraceAccessDataService(
        final
        RpcServerClientSession
            eventTransferSession,
        final
        BackendSelectionService
            backendSelectionService,
        final
        TraceAnchorFactory
            anchorFactory )
    {
        // SORT is passed before any field is set, as Java requires the superclass constructor to
        // run first.
        super( SORT );


        // The adapter is an inner class of this object. Its methods reach the backend directly and
        // never take this object's monitor.
        this
            .fixAccessDataService
                =
                de.galberex.anfe.live_trace
                    .IpcServerAddressCheckLiveTraceAccessDataUsingService
                        .newInstance(
                            AnynodemonLiveTraceAccessDataService.class,
                            new
                            AdapterImpl(),
                            eventTransferSession,
                            backendSelectionService,
                            anchorFactory );
    }


    public
    void
    completeAnchor(
        final
        TraceAnchorFactory
            anchorFactory )
    {
        // The null check runs before the monitor is taken. A null factory therefore fails even on
        // a released object, and never waits for the lock.
        PbArguments
            .checkNotNull(
                anchorFactory,
                "anchorFactory");


        // Every public method holds the monitor and calls checkReleased first, so a call after
        // release fails instead of touching the released delegate.
        synchronized( this.isMonitor)
        {
            this
                .checkReleased();

            this
                .fixAccessDataService
                    .completeAnchor(
                        anchorFactory );
        }
    }


    public
    PbOptional< IpcAccessData >
    getValue()
    {
        synchronized( this.isMonitor)
        {
            // The delegate's Optional is returned while the monitor is still held. This class
            // neither retains nor releases it, so the caller gets it exactly as the delegate hands
            // it out.
            this
                .checkReleased();

            return
                this
                    .fixAccessDataService
                        .getValue();
        }
    }


    public
    void
    addValueUpdatedSignalable(
        final
        Signalable
            signalable )
    {
        synchronized( this.isMonitor)
        {
            this
                .checkReleased();

            // The signalable is not null-checked here and is forwarded as is. Pair each add with a
            // remove of the same instance, made before this object is released, because both calls
            // fail in checkReleased after release.
            this
                .fixAccessDataService
                    .addValueUpdatedSignalable(
                        signalable);
        }
    }


    public
    void
    removeValueUpdatedSignalable(
        final
        Signalable
            signalable )
    {
        synchronized( this.isMonitor)
        {
            this
                .checkReleased();

            // Forwarded under the same monitor as the add, so an add and a remove from different
            // threads reach the delegate one at a time.
            this
                .fixAccessDataService
                    .removeValueUpdatedSignalable(
                        signalable);
        }
    }


    @Override
    protected
    void
    onRelease()
    {
        // Does not take the monitor. Once released, every public method stops at checkReleased, so
        // nothing reaches the cleaned-up delegate through this object.
        References
            .cleanup(
                this
                    .fixAccessDataService );
    }


    /**
     * Adapter callbacks are documented as not to be synchronized. They must not take this object's
     * monitor, because the delegate may call them while that monitor is held elsewhere.
     */
    private
    final
    class AdapterImpl
        implements
        de.galberex.anfe.live_trace
            .IpcServerAddressCheckLiveTraceAccessDataUsingService
                .Adapter{

        /**
         *  Thread-Constraint: may not synchronized
         */
        @Override
        public
        PbOptional
            < IpcAccessData >
        getIpcAccessData(
            final
            Backend<?,?>
                backend )
        {
            // Each adapter method checks that the backend is not null before it touches that
            // backend.
            PbArguments
                .checkNotNull(
                    backend,
                    "backend");


            // Whatever the establisher returns, including an empty Optional, passes unchanged to
            // the delegate.
            return
                backend
                    .anynodemonSessionEstablisher()
                        .getIpcAccessData();
        }


        /**
         *  Thread-Constraint: may not synchronized
         */
        @Override
        public
        void
        addIpcAccessDataUpdatedSignalable(
            final
            Backend<?,?>
                backend,
            final
            Signalable
                signalable )
        {
            PbArguments
                .checkNotNull(
                    backend,
                    "backend");


            // Registers on the establisher of the backend passed in. Undoing it needs a remove
            // call with that same backend and signalable, or the signalable stays on that
            // backend's establisher.
            backend
                .anynodemonSessionEstablisher()
                    .addIpcAccessDataUpdatedSignalable(
                        signalable );
        }


        /**
         *  Thread-Constraint: may not synchronized
         */
        @Override
        public
        void
        removeIpcAccessDataUpdatedSignalable(
            final
            Backend<?,?>
                backend,
            final
            Signalable
                signalable )
        {
            PbArguments
                .checkNotNull(
                    backend,
                    "backend");


            // Removes from the establisher of the given backend, mirroring the add above.
            backend
                .anynodemonSessionEstablisher()
                    .removeIpcAccessDataUpdatedSignalable(
                        signalable );
        }


        /**
         *  Thread-Constraint: may not synchronized
         */
        @Override
        public
        PbOptional
                < InAddress >
        getIpcServerAddress(
            final
            Backend<?,?>
                backend )
        {
            PbArguments
                .checkNotNull(
                    backend,
                    "backend");


            // The IPC server address is the remote address of the backend, not a value taken from
            // the access data.
            return
                backend
                    .anynodemonBackend()
                        .getRemoteAddress();
        }


        /**
         *  Thread-Constraint: may not synchronized
         */
        @Override
        public
        void
        addIpcServerAddressUpdatedSignalable(
            final
            Backend<?,?>
                backend,
            final
            Signalable
                signalable )
        {
            PbArguments
                .checkNotNull(
                    backend,
                    "backend");


            // Listens to the same remote address that getIpcServerAddress reads, so each update
            // signal matches a change in the value returned there.
            backend
                .anynodemonBackend()
                    .addRemoteAddressUpdatedSignalable(
                        signalable );
        }


        /**
         *  Thread-Constraint: may not synchronized
         */
        @Override
        public
        void
        removeIpcServerAddressUpdatedSignalable(
            final
            Backend<?,?>
                backend,
            final
            Signalable
                signalable )
        {
            PbArguments
                .checkNotNull(
                    backend,
                    "backend");


            // Must be given the same backend as the matching add, because registrations are kept
            // per backend.
            backend
                .anynodemonBackend()
                    .removeRemoteAddressUpdatedSignalable(
                        signalable );
        }
    }
}
