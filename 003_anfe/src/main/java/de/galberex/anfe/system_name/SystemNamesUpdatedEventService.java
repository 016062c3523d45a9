/*
 * Pushes an RPC event to one client session whenever the backends service signals that its user
 * friendly system name lookup list changed. The behaviour is delegated to a generic data
 * synchronisation event service, which is given an adapter that connects it to the backends
 * service. The adapter registers and removes update signalables, supplies the current list,
 * serialises it for tracing only and decides per permission set whether events are sent. The
 * public methods forward to the delegate under the monitor after a released check.
 */
package de.galberex.anfe.system_name;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Signalable;
import de.galberex.base.Store;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Handles the update of user friendly system names.
 */
public final class SystemNamesUpdatedEventService extends BaseReferenceCountedObject {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SystemNamesUpdatedEventService.class);
  /**
   * Name of the event delivered to the client session when the list changes.
   */
  private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_USER_FRIENDLY_SYSTEM_NAMES_UPDATED_EVENT");
  
  
  public static SystemNamesUpdatedEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, BackendsService backendsService) {
    return newInstance(eventTransferSession, signaler, backendsService, Optional.<TraceAnchorFactory>empty());
  }
  
  public static SystemNamesUpdatedEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
  BackendsService backendsService, TraceAnchorFactory anchorFactory) {
    return newInstance(eventTransferSession, signaler, backendsService, Optional.of(anchorFactory));
  }
  
  public static SystemNamesUpdatedEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, BackendsService backendsService,
          Optional<TraceAnchorFactory> anchorFactory) {
    return new SystemNamesUpdatedEventService(eventTransferSession, signaler, backendsService, anchorFactory);
  }
  
  
  private final RpcDataSychronizationEventService<SystemIdentifierNameList> fixRpcDataSychronizationEventService;
  
  
  private SystemNamesUpdatedEventService(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
          BackendsService backendsService, Optional<TraceAnchorFactory> anchorFactory) {
    super(SORT);
    
    // The adapter is created with one reference held here; the finally block drops it in every
    // case, including when creating the delegate throws.
    AdapterImpl adapterImpl = new AdapterImpl(backendsService);
    try {
      this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(SystemNamesUpdatedEventService.class,
              adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
    } finally {
      References.cleanup(adapterImpl);
    }
  }
  
  
  public void completeAnchor(TraceAnchorFactory anchorFactory) {
    Arguments.checkNotNull(anchorFactory, "anchorFactory");
    
    synchronized(isMonitor) {
      checkReleased();
      
      fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
    }
  }
  
  
  /**
   * Both accessors only forward the flag that controls whether update events are emitted.
   */
  public boolean isValueUpdatedEventEnabled() {
    synchronized(isMonitor) {
      checkReleased();
      
      return fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled();
    }
  }
  
  public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
    synchronized(isMonitor) {
      checkReleased();
      
      fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
    }
  }
  
  
  @Override
  protected void onRelease() {
    References.cleanup(fixRpcDataSychronizationEventService);
  }
  
  
  /**
   * Binds the generic synchronisation service to the backends service's lookup list and its update
   * notifications.
   */
  private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<SystemIdentifierNameList> {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);
    
    private final BackendsService fixBackendsService;
    
    public AdapterImpl(BackendsService backendsService) {
      super(SORT);
      Arguments.checkNotNull(backendsService, "backendsService");
      
      this.fixBackendsService = References.retain(backendsService);
    }
    
    
    /**
     * Signalables are passed straight through, so a list update in the backends service signals
     * the delegate directly.
     */
    @Override
    public void addValueUpdatedSignalable(Signalable signalable) {
      fixBackendsService.addUserFriendlySystemNamesLookupListUpdatedSignalable(signalable);
    }

    @Override
    public void removeValueUpdatedSignalable(Signalable signalable) {
      fixBackendsService.removeUserFriendlySystemNamesLookupListUpdatedSignalable(signalable);
    }

    /**
     * Always returns a present value, since the backends service is asked for the list directly.
     */
    @Override
    public Optional<SystemIdentifierNameList> getValue_2() {
      return Optional.of(fixBackendsService.getUserFriendlySystemNamesLookupList());
    }
    
    @Override
    public boolean isToTraceStoreSupported() {
      return true;
    }

    /**
     * The list's own store() is used as its trace representation.
     */
    @Override
    public Store toTraceStore(SystemIdentifierNameList value) {
      Arguments.checkNotNull(value, "value");
      
      return value.store();
    }

    /**
     * Reports that response stores are not supported, and toResponseStore below throws in line
     * with that.
     */
    @Override
    public boolean isToResponseStoreSupported() {
      return false;
    }
    
    
    @Override
    public Store toResponseStore(Optional<SystemIdentifierNameList> value) {
      throw new UnsupportedOperationException();
    }

    /**
     * Events go only to sessions whose user interface privilege equals ACCESS exactly, compared by
     * identity rather than with includes().
     */
    @Override
    public boolean sendEvents(Permissions permissions) {
      Arguments.checkNotNull(permissions, "permissions");
      
      return (permissions.getUserInterface() == AccessPrivilege.ACCESS);
    }
    
    
    /**
     * Drops the backends service reference retained in the constructor.
     */
    @Override
    protected void onRelease() {
      References.cleanup(fixBackendsService);
    }
  }
}
