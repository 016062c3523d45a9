/*
 * Publishes the user configuration to one client session as the RPC event
 * ANYNODEFE_USER_CONFIG_UPDATED. The outer class owns a generic RpcDataSychronizationEventService
 * typed on UserConfig and forwards its public calls to it under the object monitor. The nested
 * AdapterImpl feeds that service from a UserDataUpdatedSignaler: it hooks config-updated
 * signalables, reads the value through getConfig, turns a config into a trace store and allows
 * events only for sessions with user-interface access. Releasing the outer object releases the
 * service.
 */
package de.galberex.anfe.user_data;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserConfig;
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

public final class UserConfigRpcEventService extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE,
                    UserConfigRpcEventService.class);
    
    private static final RpcEventName EVENT_NAME
            = RpcEventName.newInstance("ANYNODEFE_USER_CONFIG_UPDATED");
    
    /**
     * Built in the constructor and released in onRelease; all public methods delegate to it.
     */
    private final RpcDataSychronizationEventService< UserConfig > fixEventService;
    
    /**
     * Creates the service without a trace anchor factory by passing PbOptional.empty to the
     * three-argument overload.
     */
    public static UserConfigRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler) {
        return newInstance(
                eventTransferSession,
                signaler,
                PbOptional.< TraceAnchorFactory >empty());
    }
    
    /**
     * Wraps the given factory in PbOptional.of before delegating.
     */
    public static UserConfigRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final TraceAnchorFactory anchorFactory) {
        return newInstance(
                eventTransferSession,
                signaler,
                PbOptional.of(anchorFactory));
    }
    
    public static UserConfigRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new UserConfigRpcEventService(
                eventTransferSession,
                signaler,
                anchorFactory);
    }
    
    /**
     * The finally block releases the constructor's own reference to the adapter on both success
     * and failure. A throwing newInstance therefore leaves no hold from this constructor on the
     * adapter or its retained signaler. Whether the adapter survives afterwards depends on
     * references the event service takes.
     */
    private UserConfigRpcEventService(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final PbOptional<TraceAnchorFactory> traceAnchorFactory) {
        super(SORT);
        final AdapterImpl adapterImpl = new AdapterImpl(signaler);
        try {
            // The signaler is handed to the service directly and also wrapped in the adapter.
            this.fixEventService = RpcDataSychronizationEventService.newInstance(
                    UserConfigRpcEventService.class,
                    adapterImpl,
                    EVENT_NAME,
                    eventTransferSession,
                    signaler,
                    traceAnchorFactory);
        }
        finally {
            References.cleanup(adapterImpl);
        }
    }
    
    /**
     * Every public method locks isMonitor and calls checkReleased first. This serializes calls on
     * one object and keeps a released object from reaching its cleaned-up event service.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            
            this.fixEventService.completeAnchor(anchorFactory);
        }
    }
    
    /**
     * Reads the enabled flag straight from the event service.
     */
    public boolean isValueUpdatedEventEnabled() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            
            return this.fixEventService.isValueUpdatedEventEnabled();
        }
    }
    
    /**
     * Turns emission of value-updated events on or off in the event service.
     */
    public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            
            this.fixEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }
    
    @Override
    protected void onRelease() {
        References.cleanup(this.fixEventService);
    }
    
    /**
     * Maps the generic adapter calls onto the signaler's config hooks. Both update notifications
     * and the current value come from the config side of UserDataUpdatedSignaler.
     */
    private static final class AdapterImpl
            extends BaseReferenceCountedObject
            implements RpcDataSychronizationEventService.Adapter< UserConfig > {
        public static final ReferenceCountedObjectSort SORT
                = ReferenceCountedObjectSort.newInstance(
                        AnynodefeModule.INSTANCE,
                        AdapterImpl.class);
        
        /**
         * Retained in the constructor and released in onRelease, so it stays usable while the
         * adapter exists.
         */
        private final UserDataUpdatedSignaler fixSignaler;
        
        public AdapterImpl(final UserDataUpdatedSignaler signaler) {
            super(SORT);
            // Checked before retain so a null signaler fails here, named "signaler", rather than
            // in a later callback.
            PbArguments.checkNotNull(signaler, "signaler");
            
            this.fixSignaler = References.retain(signaler);
        }
        
        @Override
        public void addValueUpdatedSignalable(final Signalable signalable) {
            this.fixSignaler.addConfigUpdatedSignalable(signalable);
        }
        
        @Override
        public void removeValueUpdatedSignalable(final Signalable signalable) {
            this.fixSignaler.removeConfigUpdatedSignalable(signalable);
        }
        
        @Override
        public PbOptional< UserConfig > getValue() {
            return this.fixSignaler.getConfig();
        }
        
        @Override
        public boolean isToTraceStoreSupported() {
            return true;
        }
        
        @Override
        public PbStore toTraceStore(final UserConfig value) {
            // A null config is rejected before serialization; the trace store is whatever
            // UserConfig.store returns when called with false.
            PbArguments.checkNotNull(value, "value");
            
            return value.store(false);
        }
        
        /**
         * Consistent with toResponseStore below, which always throws
         * UnsupportedOperationException.
         */
        @Override
        public boolean isToResponseStoreSupported() {
            return false;
        }
        
        @Override
        public PbStore toResponseStore(final PbOptional< UserConfig > value) {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public boolean sendEvents(final Permissions permissions) {
            // Events are allowed only when the user-interface privilege equals ACCESS; any other
            // value yields false, and null permissions fail the check.
            PbArguments.checkNotNull(permissions, "permissions");
            
            return permissions.getUserInterface() == AccessPrivilege.ACCESS;
        }
        
        @Override
        protected void onRelease() {
            References.cleanup(this.fixSignaler);
        }
    }
    
}
