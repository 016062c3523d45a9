/*
 * Publishes the tracing options of a tracing service as RPC events under a fixed event name by
 * wrapping a generic RPC data synchronization event service around a private adapter. The adapter
 * bridges to the tracing service: it forwards signalable registrations to the options-updated
 * notifications, reads the current config, converts it to a trace store, and decides from
 * permissions whether a client receives events. The outer class forwards each call under its
 * monitor after checking it is not released, and on release drops its reference to the
 * synchronization service. The adapter declares response stores unsupported.
 */
package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

/**
 * This service is responsible to synchronize the tracing options of <i>Anynodefe</i> via RPC.
 */
public final class AnynodefeTracingRpcEventService extends BaseReferenceCountedObject {
    /**
     * The under-laying sort.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            AnynodefeTracingRpcEventService.class
    );

    /**
     * The RPC event for updated tracing options.
     */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance(
            "ANYNODEFE_ANYNODEFE_TRACING_OPTIONS_UPDATED"
    );

    /**
     * The RPC event service.
     */
    private final RpcDataSychronizationEventService<TracingOptions> rpcDataSynchronizationEventService;

    /**
     * Creates an instance and initializes it.
     */
    public static AnynodefeTracingRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final AnynodefeTracingService tracingService
    ) {
        // Passes an empty anchor factory; a factory can still be supplied later through
        // completeAnchor.
        return newInstance(
                eventTransferSession,
                signaler,
                tracingService,
                PbOptional.empty()
        );
    }

    /**
     * Creates an instance and initializes it.
     */
    public static AnynodefeTracingRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final AnynodefeTracingService tracingService,
            final TraceAnchorFactory anchorFactory
    ) {
        // Wraps the given factory so that every creation path ends in the optional-based overload.
        return newInstance(
                eventTransferSession,
                signaler,
                tracingService,
                PbOptional.of(anchorFactory)
        );
    }

    /**
     * Creates an instance and initializes it.
     */
    public static AnynodefeTracingRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final AnynodefeTracingService tracingService,
            final PbOptional<TraceAnchorFactory> anchorFactory
    ) {
        // All wiring happens in the constructor; no separate start step is performed here.
        final AnynodefeTracingRpcEventService instance = new AnynodefeTracingRpcEventService(
                eventTransferSession,
                signaler,
                tracingService,
                anchorFactory
        );
        return instance;
    }

    /**
     * Completes the anchor.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // The argument is checked before taking the monitor, so a null factory is rejected even
        // when this instance is already released.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor) {
            // Each forwarding method checks the released state inside the monitor, so a call after
            // release fails instead of reaching the released synchronization service.
            checkReleased();
            rpcDataSynchronizationEventService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Returns whether the service may fire value-updated events.
     */
    public boolean isValueUpdatedEventEnabled() {
        synchronized (isMonitor) {
            checkReleased();
            // The enabled flag is held by the synchronization service, not by this class.
            return rpcDataSynchronizationEventService.isValueUpdatedEventEnabled();
        }
    }

    /**
     * Sets the value-updated event enabled flag.
     */
    public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {
        synchronized (isMonitor) {
            checkReleased();
            // Toggling this only changes whether value-updated events may be fired; signalable
            // registrations through the adapter are unaffected here.
            rpcDataSynchronizationEventService.setValueUpdatedEventEnabled(
                    valueUpdatedEventEnabled
            );
        }
    }

    /**
     * Only the synchronization service is cleaned up here; the constructor already dropped its own
     * reference to the adapter.
     */
    @Override
    protected void onRelease() {
        // Cleanup the references.
        References.cleanup(rpcDataSynchronizationEventService);
    }

    /**
     * Creates an instance and initializes it.
     */
    private AnynodefeTracingRpcEventService(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final AnynodefeTracingService tracingService,
            final PbOptional<TraceAnchorFactory> anchorFactory
    ) {
        super(SORT);
        // The adapter starts with one reference owned by this constructor.
        final AdapterImpl adapterImpl = new AdapterImpl(tracingService);
        try {
            this.rpcDataSynchronizationEventService = RpcDataSychronizationEventService.newInstance(
                    AnynodefeTracingRpcEventService.class,
                    adapterImpl,
                    UPDATED_EVENT,
                    eventTransferSession,
                    signaler,
                    anchorFactory
            );
        } finally {
            // Runs whether or not creation succeeded, dropping the constructor's adapter
            // reference; any longer hold on the adapter must come from the synchronization
            // service.
            References.cleanup(adapterImpl);
        }
    }

    /**
     * The adapter implementation.
     */
    private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<TracingOptions> {
        /**
         * The under-laying sort.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE,
                AdapterImpl.class
        );

        /**
         * The tracing service.
         */
        private final AnynodefeTracingService tracingService;

        /**
         * Creates an instance.
         */
        public AdapterImpl(final AnynodefeTracingService tracingService) {
            super(SORT);
            PbArguments.checkNotNull(tracingService, "tracingService");
            // Retains the tracing service for the adapter's lifetime; the matching cleanup is in
            // onRelease.
            this.tracingService = References.retain(tracingService);
        }

        @Override
        public void addValueUpdatedSignalable(final Signalable signalable) {
            // Options-updated notifications of the tracing service serve as the value-updated
            // trigger for the synchronization service.
            tracingService.addOptionsUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(final Signalable signalable) {
            tracingService.removeOptionsUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<TracingOptions> getValue() {
            final TracingOptions tracingOptions;
            {
                // Reads the config from the options currently held by the tracing service at call
                // time.
                tracingOptions = tracingService.getOptions().getConfig();
            }
            // The value is always reported through PbOptional.of, never as an empty optional.
            return PbOptional.of(tracingOptions);
        }

        @Override
        public boolean isToTraceStoreSupported() {
            // Paired with toTraceStore, which must then handle any non-null value.
            return true;
        }

        @Override
        public PbStore toTraceStore(final TracingOptions value) {
            PbArguments.checkNotNull(value, "value");
            // Trace output uses the options' own store form, called with false.
            return value.store(false);
        }

        @Override
        public boolean isToResponseStoreSupported() {
            // Response conversion is declared unsupported; toResponseStore throws if it is invoked
            // anyway.
            return false;
        }

        @Override
        public PbStore toResponseStore(final PbOptional<TracingOptions> value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(final Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");
            // Events go only to sessions whose user-interface privilege is exactly ACCESS; any
            // other privilege level receives none.
            return permissions.getUserInterface() == AccessPrivilege.ACCESS;
        }

        /**
         * Releases the tracing service reference taken in the constructor.
         */
        @Override
        protected void onRelease() {
            // Cleanup any references.
            References.cleanup(tracingService);
        }
    }
}
