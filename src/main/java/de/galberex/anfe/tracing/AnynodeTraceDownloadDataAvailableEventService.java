/*
 * Publishes a boolean flag from TraceDownloadDataAvailableService, saying whether trace download
 * data is available, to one RPC client session as the
 * ANYNODEFE_ANYNODE_TRACE_DOWNLOAD_DATA_AVAILABLE_UPDATED event. The constructor wraps that
 * service in a reference-counted AdapterImpl. It passes the adapter, together with the session,
 * the user-data signaler and an optional trace anchor factory, to an
 * RpcDataSychronizationEventService, which this object then owns. Public methods lock the
 * inherited monitor, call checkReleased and forward to that synchronization service. onRelease
 * cleans up the synchronization service, and the adapter releases the data service when the
 * adapter itself is released.
 */
package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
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

public final class AnynodeTraceDownloadDataAvailableEventService
extends BaseReferenceCountedObject
{

  //===============
  // constants
  //===============

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
    AnynodefeModule.INSTANCE,
    AnynodeTraceDownloadDataAvailableEventService.class);

  /**
   * Event name shared by every instance of this class; it is handed to the synchronization service
   * in the constructor.
   */
  private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance(
    "ANYNODEFE_ANYNODE_TRACE_DOWNLOAD_DATA_AVAILABLE_UPDATED");

  //===============
  // static factory methods
  //===============

  public static AnynodeTraceDownloadDataAvailableEventService newInstance(
    RpcServerClientSession eventTransferSession,
    UserDataUpdatedSignaler userDataUpdatedSignaler,
    TraceDownloadDataAvailableService tracingService)
  {
    // Overload without a trace anchor factory; the absence is passed on as an empty PbOptional.
    return newInstance(
      eventTransferSession,
      userDataUpdatedSignaler,
      tracingService,
      PbOptional.empty());
  }

  public static AnynodeTraceDownloadDataAvailableEventService newInstance(
    RpcServerClientSession eventTransferSession,
    UserDataUpdatedSignaler userDataUpdatedSignaler,
    TraceDownloadDataAvailableService tracingService,
    TraceAnchorFactory traceAnchorFactory)
  {
    // Wraps the factory, so this overload and the one above both end in the PbOptional variant
    // below.
    return newInstance(
      eventTransferSession,
      userDataUpdatedSignaler,
      tracingService,
      PbOptional.of(traceAnchorFactory));
  }

  public static AnynodeTraceDownloadDataAvailableEventService newInstance(
    RpcServerClientSession eventTransferSession,
    UserDataUpdatedSignaler userDataUpdatedSignaler,
    TraceDownloadDataAvailableService tracingService,
    PbOptional<TraceAnchorFactory > traceAnchorFactory)
  {
    // Only way to build an instance, because the constructor is private.
    return new AnynodeTraceDownloadDataAvailableEventService(
      eventTransferSession,
      userDataUpdatedSignaler,
      tracingService,
      traceAnchorFactory);
  }

  //===============
  // members
  //===============

  private final RpcDataSychronizationEventService<Boolean> fixRpcDataSychronizationEventService;

  //===============
  // constructor
  //===============

  private AnynodeTraceDownloadDataAvailableEventService(
    RpcServerClientSession eventTransferSession,
    UserDataUpdatedSignaler userDataUpdatedSignaler,
    TraceDownloadDataAvailableService tracingService,
    PbOptional<TraceAnchorFactory> traceAnchorFactory)
  {
    super(SORT);

    // The constructor owns the one reference that creating the adapter gives it.
    final AdapterImpl adapter = new AdapterImpl(tracingService);
    try
    {
      // The adapter is the synchronization service's only link to the data source: the flag, its
      // change signals, trace output and the permission check all go through it.
      fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
        AnynodeTraceDownloadDataAvailableEventService.class,
        adapter,
        UPDATED_EVENT,
        eventTransferSession,
        userDataUpdatedSignaler,
        traceAnchorFactory);
    }
    finally
    {
      // Runs in finally, so the constructor's own adapter reference is dropped even if newInstance
      // throws. After success the adapter survives only through references the synchronization
      // service took.
      References.cleanup(adapter);
    }
  }

  //===============
  // public methods
  //===============

  public void completeAnchor(TraceAnchorFactory anchorFactory)
  {
    // A null argument is rejected before the lock is taken.
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");

    // Each public method follows this pattern: lock the monitor, then checkReleased, then forward.
    // This keeps calls from reaching the synchronization service after onRelease has cleaned it
    // up.
    synchronized(isMonitor)
    {
      checkReleased();
      fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
    }
  }

  /**
   * The enabled state is held by the synchronization service, not by this class.
   */
  public boolean isValueUpdatedEventEnabled()
  {
    synchronized(isMonitor)
    {
      checkReleased();
      return fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled();
    }
  }

  public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled)
  {
    synchronized(isMonitor)
    {
      checkReleased();
      fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
    }
  }

  //===============
  // BaseReferenceCountedObject methods
  //===============

  @Override
  protected void onRelease()
  {
    // Drops the reference taken when the synchronization service was created; the outer class
    // holds nothing else.
    References.cleanup(fixRpcDataSychronizationEventService);
  }

  //===============
  // inner classes
  //===============

  private static final class AdapterImpl
  extends BaseReferenceCountedObject
  implements RpcDataSychronizationEventService.Adapter<Boolean>
  {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE,
      AdapterImpl.class);

    /**
     * Retained in the constructor and released in onRelease, so the data service stays alive at
     * least as long as this adapter.
     */
    private final TraceDownloadDataAvailableService fixTraceDownloadDataAvailableService;

    //===============
    // constructor
    //===============

    public AdapterImpl(TraceDownloadDataAvailableService tracingService)
    {
      super(SORT);

      // Checked before retaining, so a null service fails with a named argument instead of inside
      // References.retain.
      PbArguments.checkNotNull(tracingService, "tracingService");
      fixTraceDownloadDataAvailableService = References.retain(tracingService);
    }

    //===============
    // RpcDataSychronizationEventService.Adapter
    //===============

    @Override
    public void addValueUpdatedSignalable(Signalable signalable)
    {
      // Maps the adapter's generic hook to the Anynode-specific signalable list on the data
      // service.
      fixTraceDownloadDataAvailableService.addAnynodeTraceDownloadDataAvailableUpdatedSignalable(signalable);
    }

    @Override
    public void removeValueUpdatedSignalable(Signalable signalable)
    {
      // Must pair with the add above on the same Anynode-specific list, or the signalable stays
      // registered.
      fixTraceDownloadDataAvailableService.removeAnynodeTraceDownloadDataAvailableUpdatedSignalable(signalable);
    }

    @Override
    public PbOptional<Boolean> getValue()
    {
      // Rewraps the service's optional. A present true becomes PbOptional.of(true), and an absent
      // value stays empty.
      final PbOptional<Boolean> dataAvailable = fixTraceDownloadDataAvailableService.getAnynodeTraceDownloadDataAvailable();

      return dataAvailable.isPresent() ? PbOptional.of(dataAvailable.get()) : PbOptional.empty();
    }

    @Override
    public boolean isToTraceStoreSupported()
    {
      return true;
    }

    @Override
    public PbStore toTraceStore(Boolean value)
    {
      PbArguments.checkNotNull(value, "value");

      // The trace store holds one boolean entry; for example, Boolean.FALSE gives dataAvailable =
      // false.
      return PbStore.Builder.newInstance()
        .setValueBool("dataAvailable", value.booleanValue())
        .build();
    }

    @Override
    public boolean isToResponseStoreSupported()
    {
      return false;
    }

    @Override
    public PbStore toResponseStore(PbOptional<Boolean> value)
    {
      // isToResponseStoreSupported returns false, and this method throws
      // UnsupportedOperationException for any input.
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean sendEvents(Permissions permissions)
    {
      PbArguments.checkNotNull(permissions, "permissions");

      // Events are sent only when the user-interface privilege is exactly ACCESS; every other
      // AccessPrivilege value gives false.
      return permissions.getUserInterface() == AccessPrivilege.ACCESS;
    }

    //===============
    // BaseReferenceCountedObject methods
    //===============

    @Override
    protected void onRelease()
    {
      // Balances the retain in the constructor.
      References.cleanup(fixTraceDownloadDataAvailableService);
    }

  }
}
