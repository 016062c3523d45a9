/*
 * Publishes tracing options to one RPC client session as the
 * ANYNODEFE_ANYNODE_TRACING_OPTIONS_UPDATED event. Data flows from
 * AnynodeTracingBackendSelectionService into a reference-counted AdapterImpl, which retains that
 * service. The adapter forwards signalable registration to it and unwraps TracingOptionsSystemData
 * into TracingOptions. This class creates and owns the RpcDataSychronizationEventService that uses
 * the adapter. Public methods lock the inherited monitor, call checkReleased and forward.
 * onRelease cleans up the synchronization service, and the adapter releases the selection service
 * when the adapter is released.
 */
package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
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

public final class AnynodeTracingRpcEventService
extends BaseReferenceCountedObject
{

  //===============
  // constants
  //===============

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
    AnynodefeModule.INSTANCE,
    AnynodeTracingRpcEventService.class);

  /**
   * Event name shared by every instance of this class; it is handed to the synchronization service
   * in the constructor.
   */
  private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance(
    "ANYNODEFE_ANYNODE_TRACING_OPTIONS_UPDATED");

  //===============
  // static factory methods
  //===============

  public static AnynodeTracingRpcEventService newInstance(
    RpcServerClientSession eventTransferSession,
    UserDataUpdatedSignaler userDataUpdatedSignaler,
    AnynodeTracingBackendSelectionService tracingService)
  {
    // Overload without a trace anchor factory; the absence is passed on as an empty PbOptional.
    return newInstance(
      eventTransferSession,
      userDataUpdatedSignaler,
      tracingService,
      PbOptional.empty());
  }

  public static AnynodeTracingRpcEventService newInstance(
    RpcServerClientSession eventTransferSession,
    UserDataUpdatedSignaler userDataUpdatedSignaler,
    AnynodeTracingBackendSelectionService tracingService,
    TraceAnchorFactory traceAnchorFactory)
  {
    // Wraps the factory, so both shorter overloads end in the PbOptional variant.
    return newInstance(
      eventTransferSession,
      userDataUpdatedSignaler,
      tracingService,
      PbOptional.of(traceAnchorFactory));
  }

  public static AnynodeTracingRpcEventService newInstance(
    RpcServerClientSession eventTransferSession,
    UserDataUpdatedSignaler userDataUpdatedSignaler,
    AnynodeTracingBackendSelectionService tracingService,
    PbOptional<TraceAnchorFactory> traceAnchorFactory)
  {
    // Only way to build an instance, because the constructor is private.
    return new AnynodeTracingRpcEventService(
      eventTransferSession,
      userDataUpdatedSignaler,
      tracingService,
      traceAnchorFactory);
  }

  //===============
  // members
  //===============

  private final RpcDataSychronizationEventService<TracingOptions> fixRpcDataSychronizationEventService;

  //===============
  // constructor
  //===============

  private AnynodeTracingRpcEventService(
    RpcServerClientSession eventTransferSession,
    UserDataUpdatedSignaler userDataUpdatedSignaler,
    AnynodeTracingBackendSelectionService tracingService,
    PbOptional<TraceAnchorFactory> traceAnchorFactory)
  {
    super(SORT);

    // Creating the adapter retains the selection service; the constructor holds one adapter
    // reference.
    final AdapterImpl adapter = new AdapterImpl(tracingService);
    try
    {
      // The synchronization service reaches the options, their change signals, trace output and
      // the permission check only through the adapter.
      fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
        AnynodeTracingRpcEventService.class,
        adapter,
        UPDATED_EVENT,
        eventTransferSession,
        userDataUpdatedSignaler,
        traceAnchorFactory);
    }
    finally
    {
      // In finally, so the constructor's adapter reference is dropped even if newInstance throws.
      // On success the adapter lives on only through the synchronization service's references.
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

    // Lock, then checkReleased, then forward; this keeps calls from reaching a synchronization
    // service already cleaned up by onRelease.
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
    // Drops the reference taken when the synchronization service was created.
    References.cleanup(fixRpcDataSychronizationEventService);
  }

  //===============
  // inner classes
  //===============

  private static final class AdapterImpl
  extends BaseReferenceCountedObject
  implements RpcDataSychronizationEventService.Adapter<TracingOptions>
  {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE,
      AdapterImpl.class);

    /**
     * Retained in the constructor and released in onRelease, so the selection service outlives no
     * adapter that still uses it.
     */
    private final AnynodeTracingBackendSelectionService fixTracingService;

    //===============
    // constructor
    //===============

    public AdapterImpl(AnynodeTracingBackendSelectionService tracingService)
    {
      super(SORT);

      // Checked before retaining, so a null service fails with a named argument.
      PbArguments.checkNotNull(tracingService, "tracingService");
      fixTracingService = References.retain(tracingService);
    }

    //===============
    // RpcDataSychronizationEventService.Adapter
    //===============

    @Override
    public void addValueUpdatedSignalable(Signalable signalable)
    {
      // Forwarded to the selection service, which in turn hands it to its BackendDataService.
      fixTracingService.addValueUpdatedSignalable(signalable);
    }

    @Override
    public void removeValueUpdatedSignalable(Signalable signalable)
    {
      fixTracingService.removeValueUpdatedSignalable(signalable);
    }

    @Override
    public PbOptional<TracingOptions> getValue()
    {
      // The selection service reports TracingOptionsSystemData, a wrapper that holds the
      // TracingOptions.
      final PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = fixTracingService.getValue();

      // Present system data gives PbOptional.of(data.getData()); an absent value stays empty, so
      // the synchronization service never sees the wrapper.
      return tracingOptionsSystemData.isPresent() ?
        PbOptional.of(tracingOptionsSystemData.get().getData()) :
        PbOptional.empty();
    }

    @Override
    public boolean isToTraceStoreSupported()
    {
      return true;
    }

    @Override
    public PbStore toTraceStore(TracingOptions value)
    {
      PbArguments.checkNotNull(value, "value");

      // Serialization is left to TracingOptions.store; the false argument is passed through
      // unchanged.
      return value.store(false);
    }

    @Override
    public boolean isToResponseStoreSupported()
    {
      return false;
    }

    @Override
    public PbStore toResponseStore(PbOptional<TracingOptions> value)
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
      References.cleanup(fixTracingService);
    }

  }
}
