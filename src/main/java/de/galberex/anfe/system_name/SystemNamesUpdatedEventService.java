/*
 * Pushes the backends service's user-friendly system name lookup list to one client session by
 * handing a generic RpcDataSychronizationEventService an adapter bound to that backends service.
 * The adapter tells the generic service how to subscribe to and unsubscribe from list changes, how
 * to read the current list, how to turn it into a trace store, and whether a user's permissions
 * allow the events. Response stores are declared unsupported. The public methods lock the monitor,
 * check that the object is not released and forward to the generic service, which is the only
 * state this object holds.
 */
package de.galberex.anfe.system_name;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.BackendsService;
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
 * Convenience service for sending user-friendly system name events to the client by containing all necessary steps necessary
 * in the service
 *
 * @see RpcDataSychronizationEventService
 */
public final class SystemNamesUpdatedEventService extends BaseReferenceCountedObject {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, SystemNamesUpdatedEventService.class);

  /**
   * Event name used for every update this service sends to the session.
   */
  private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_USER_FRIENDLY_SYSTEM_NAMES_UPDATED_EVENT"); //$NON-NLS-1$

  /**
   * Created in the constructor and released in onRelease; every public method forwards to it.
   */
  private final RpcDataSychronizationEventService<SystemIdentifierNameList> fixRpcDataSychronizationEventService;

  /**
   * All overloads end in the PbOptional variant; this one passes an empty optional for the trace
   * anchor.
   */
  public static SystemNamesUpdatedEventService newInstance(final RpcServerClientSession eventTransferSession,
      final UserDataUpdatedSignaler signaler, final BackendsService backendsService) {
    return newInstance(eventTransferSession, signaler, backendsService, PbOptional.<TraceAnchorFactory>empty());
  }

  public static SystemNamesUpdatedEventService newInstance(final RpcServerClientSession eventTransferSession,
      final UserDataUpdatedSignaler signaler, final BackendsService backendsService, final TraceAnchorFactory anchorFactory) {
    return newInstance(eventTransferSession, signaler, backendsService, PbOptional.of(anchorFactory));
  }

  public static SystemNamesUpdatedEventService newInstance(final RpcServerClientSession eventTransferSession,
      final UserDataUpdatedSignaler signaler, final BackendsService backendsService,
      final PbOptional<TraceAnchorFactory> anchorFactory) {
    return new SystemNamesUpdatedEventService(eventTransferSession, signaler, backendsService, anchorFactory);
  }

  private SystemNamesUpdatedEventService(final RpcServerClientSession eventTransferSession,
      final UserDataUpdatedSignaler signaler, final BackendsService backendsService,
      final PbOptional<TraceAnchorFactory> anchorFactory) {
    super(SORT);
    // The adapter is constructed with one reference of its own. The finally drops only that
    // reference, also when newInstance throws, so afterwards the adapter lives on only through
    // references the generic service holds.
    final AdapterImpl adapterImpl = new AdapterImpl(backendsService);
    try {
      this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
          SystemNamesUpdatedEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
    } finally {
      References.cleanup(adapterImpl);
    }
  }

  public void completeAnchor(final TraceAnchorFactory anchorFactory) {
    PbArguments.checkNotNull(anchorFactory, "anchorFactory"); //$NON-NLS-1$
    synchronized (this.isMonitor) {
      checkReleased();
      this.fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
    }
  }

  /**
   * Both accessors go through checkReleased under the monitor, so they fail once the service has
   * been released.
   */
  public boolean isValueUpdatedEventEnabled() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled();
    }
  }

  public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
    }
  }

  /**
   * @see de.galberex.pb.rc.PbRcBaseObject#onRelease()
   */
  @Override
  protected void onRelease() {
    // Releasing the generic service is the only cleanup; the adapter and session are reached only
    // through it.
    References.cleanup(this.fixRpcDataSychronizationEventService);
  }

  /**
   * Binds the generic synchronisation service to the backends service's system name list and
   * retains that service until release.
   */
  private static final class AdapterImpl extends BaseReferenceCountedObject implements
      RpcDataSychronizationEventService.Adapter<SystemIdentifierNameList> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, AdapterImpl.class);

    private final BackendsService fixBackendsService;

    public AdapterImpl(final BackendsService backendsService) {
      super(SORT);
      PbArguments.checkNotNull(backendsService, "backendsService"); //$NON-NLS-1$
      this.fixBackendsService = References.retain(backendsService);
    }

    /**
     * @see de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService.Adapter#addValueUpdatedSignalable(de.galberex.pb.PbSignalable)
     */
    @Override
    public void addValueUpdatedSignalable(final Signalable signalable) {
      // The signalable joins the backends service's list-updated signalables. The removal below
      // must be passed the same signalable to undo it.
      this.fixBackendsService.addUserFriendlySystemNamesLookupListUpdatedSignalable(signalable);
    }

    /**
     * @see de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService.Adapter#removeValueUpdatedSignalable(de.galberex.pb.PbSignalable)
     */
    @Override
    public void removeValueUpdatedSignalable(final Signalable signalable) {
      this.fixBackendsService.removeUserFriendlySystemNamesLookupListUpdatedSignalable(signalable);
    }

    /**
     * @see de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService.Adapter#getValue()
     */
    @Override
    public PbOptional<SystemIdentifierNameList> getValue() {
      // The list is read again on each call and wrapped with PbOptional.of, not returned as an
      // empty optional.
      return PbOptional.of(this.fixBackendsService.getUserFriendlySystemNamesLookupList());
    }

    /**
     * @see de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService.Adapter#isToTraceStoreSupported()
     */
    @Override
    public boolean isToTraceStoreSupported() {
      // Trace stores are supported and use the list's own store form.
      return true;
    }

    /**
     * @see de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService.Adapter#toTraceStore(java.lang.Object)
     */
    @Override
    public PbStore toTraceStore(final SystemIdentifierNameList value) {
      PbArguments.checkNotNull(value, "value"); //$NON-NLS-1$
      return value.store();
    }

    /**
     * @see de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService.Adapter#isToResponseStoreSupported()
     */
    @Override
    public boolean isToResponseStoreSupported() {
      // Response stores are declared unsupported. toResponseStore throws
      // UnsupportedOperationException if it is called anyway.
      return false;
    }

    /**
     * @see de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService.Adapter#toResponseStore(de.galberex.pb.PbOptional)
     */
    @Override
    public PbStore toResponseStore(final PbOptional<SystemIdentifierNameList> value) {
      throw new UnsupportedOperationException();
    }

    /**
     * @see de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService.Adapter#sendEvents(de.galberex.anfe.user_management.Permissions)
     */
    @Override
    public boolean sendEvents(final Permissions permissions) {
      // Events are allowed only when the user-interface privilege equals ACCESS; the RPC service
      // instead tests includes(ACCESS).
      PbArguments.checkNotNull(permissions, "permissions"); //$NON-NLS-1$
      return permissions.getUserInterface() == AccessPrivilege.ACCESS;
    }

    /**
     * @see de.galberex.pb.rc.PbRcBaseObject#onRelease()
     */
    @Override
    protected void onRelease() {
      References.cleanup(this.fixBackendsService);
    }
  }
}
