/*
 * Publishes the local user name to one client session as the RPC event
 * ANYNODEFE_LOCAL_USER_NAME_UPDATED. The outer class owns a generic
 * RpcDataSychronizationEventService and forwards its public calls to it while holding the object
 * monitor. The nested AdapterImpl connects that service to a UserDataUpdatedSignaler: it registers
 * signalables for display-name updates, reads the current value through getLocalUserName, builds
 * trace stores and allows events only for sessions with user-interface access. Releasing the outer
 * object releases the service.
 */
package de.galberex.anfe.user_data;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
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

public final class LocalUserNameRpcEventService extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE,
                    LocalUserNameRpcEventService.class);
    
    private static final RpcEventName EVENT_NAME
            = RpcEventName.newInstance("ANYNODEFE_LOCAL_USER_NAME_UPDATED");
    
    /**
     * Created once in the constructor and released in onRelease; every public method delegates to
     * it.
     */
    private final RpcDataSychronizationEventService<String> fixEventService;
    
    /**
     * Creates the service without a trace anchor factory by passing an empty PbOptional to the
     * three-argument overload.
     */
    public static LocalUserNameRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler) {
        return newInstance(
                eventTransferSession,
                signaler,
                PbOptional.< TraceAnchorFactory >empty());
    }
    
    /**
     * Wraps the given factory with PbOptional.of before delegating, so this overload always
     * supplies a factory.
     */
    public static LocalUserNameRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final TraceAnchorFactory anchorFactory) {
        return newInstance(
                eventTransferSession,
                signaler,
                PbOptional.of(anchorFactory));
    }
    
    public static LocalUserNameRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new LocalUserNameRpcEventService(
                eventTransferSession,
                signaler,
                anchorFactory);
    }
    
    /**
     * The finally block drops this constructor's own reference to the adapter whether or not
     * newInstance succeeds. If newInstance throws, the constructor therefore keeps no hold on the
     * adapter or on the signaler it retained. Any later use of the adapter depends on references
     * the event service takes.
     */
    private LocalUserNameRpcEventService(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        final AdapterImpl adapterImpl = new AdapterImpl(signaler);
        try {
            // The signaler is handed to the service directly as well as through the adapter.
            this.fixEventService = RpcDataSychronizationEventService.newInstance(
                    LocalUserNameRpcEventService.class,
                    adapterImpl,
                    EVENT_NAME,
                    eventTransferSession,
                    signaler,
                    anchorFactory);
        }
        finally {
            References.cleanup(adapterImpl);
        }
    }
    
    /**
     * Each public method locks isMonitor and calls checkReleased before delegating. As a result,
     * calls on one object do not interleave, and a released object does not pass calls on to its
     * cleaned-up event service.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            
            this.fixEventService.completeAnchor(anchorFactory);
        }
    }
    
    /**
     * Reports the enabled flag as the event service holds it.
     */
    public boolean isValueUpdatedEventEnabled() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            
            return this.fixEventService.isValueUpdatedEventEnabled();
        }
    }
    
    /**
     * Switches whether the event service emits value-updated events.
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
     * Bridges the generic event service to the signaler for a String value. Update notifications
     * come from the signaler's display-name signalables, while the value itself is read from
     * getLocalUserName.
     */
    private static final class AdapterImpl
            extends BaseReferenceCountedObject
            implements RpcDataSychronizationEventService.Adapter< String > {
        public static final ReferenceCountedObjectSort SORT
                = ReferenceCountedObjectSort.newInstance(
                        AnynodefeModule.INSTANCE,
                        AdapterImpl.class);
        
        /**
         * Retained in the constructor and released in onRelease, so the signaler stays usable for
         * the adapter's whole lifetime.
         */
        private final UserDataUpdatedSignaler fixSignaler;
        
        public AdapterImpl(final UserDataUpdatedSignaler signaler) {
            super(SORT);
            // The null check runs before retain, so a missing signaler fails here under the name
            // "signaler" instead of inside a later callback.
            PbArguments.checkNotNull(signaler, "signaler");
            
            this.fixSignaler = References.retain(signaler);
        }
        
        @Override
        public void addValueUpdatedSignalable(final Signalable signalable) {
            this.fixSignaler.addDisplayNameUpdatedSignalable(signalable);
        }
        
        @Override
        public void removeValueUpdatedSignalable(final Signalable signalable) {
            this.fixSignaler.removeDisplayNameUpdatedSignalable(signalable);
        }
        
        @Override
        public PbOptional< String > getValue() {
            return this.fixSignaler.getLocalUserName();
        }
        
        @Override
        public boolean isToTraceStoreSupported() {
            return true;
        }
        
        @Override
        public PbStore toTraceStore(final String value) {
            // For example, a value of "operator" yields a store with the single entry
            // localUserName = operator.
            final PbStore.Builder builder = PbStore.Builder.newInstance();
            builder.setValue("localUserName", value);
            
            return builder.build();
        }
        
        /**
         * Pairs with toResponseStore below, which always throws UnsupportedOperationException.
         */
        @Override
        public boolean isToResponseStoreSupported() {
            return false;
        }
        
        @Override
        public PbStore toResponseStore(final PbOptional< String > value) {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public boolean sendEvents(final Permissions permissions) {
            // Events go only to sessions whose user-interface privilege equals ACCESS; any other
            // privilege returns false, and null permissions are rejected by the check.
            PbArguments.checkNotNull(permissions, "permissions");
            
            return permissions.getUserInterface() == AccessPrivilege.ACCESS;
        }
        
        @Override
        protected void onRelease() {
            References.cleanup(this.fixSignaler);
        }
    }
    
}
