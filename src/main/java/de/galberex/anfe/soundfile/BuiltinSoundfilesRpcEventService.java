/*
 * Publishes the built-in soundfiles table of the currently selected backend to one RPC client
 * session under the event name BUILTIN_SOUNDFILES_UPDATED. The constructor builds a private
 * AdapterImpl and passes it, with the session and the signaler, to a generic
 * RpcDataSychronizationEventService. The adapter reads the table, subscribes to its changes,
 * converts it for tracing and decides whether events may be sent. The public methods forward to
 * that service while holding the monitor and after checkReleased, so none of them may be called
 * after release. Releasing this object releases the synchronization service, and the adapter
 * releases its retained BackendSelectionService.
 */
package de.galberex.anfe.soundfile;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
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
 * Propagates the built-in soundfiles from the backend to the GUI.
 */
public final class BuiltinSoundfilesRpcEventService extends BaseReferenceCountedObject {

  // object /////////////////////////////////////////////////////////////////////////////////////////////////////////

  // sort

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
          BuiltinSoundfilesRpcEventService.class);

  // constants

  private static final RpcEventName UPDATED_EVENT =
      RpcEventName.newInstance("BUILTIN_SOUNDFILES_UPDATED");

  // attributes

  private final RpcDataSychronizationEventService<SoundfilesTable>
      fixRpcDataSychronizationEventService;

  // creation

  public static BuiltinSoundfilesRpcEventService newInstance(
      final RpcServerClientSession eventTransferSession,
      final UserDataUpdatedSignaler signaler,
      final BackendSelectionService backendSelectionService) {
    // This overload has no trace anchor factory and passes an empty optional, which completeAnchor
    // can supply later.
    return newInstance(
        eventTransferSession,
        signaler,
        backendSelectionService,
        PbOptional.<TraceAnchorFactory>empty());
  }

  /**
   * PbOptional.of wraps the given factory, so this overload is for callers that already have one.
   */
  public static BuiltinSoundfilesRpcEventService newInstance(
      final RpcServerClientSession eventTransferSession,
      final UserDataUpdatedSignaler signaler,
      final BackendSelectionService backendSelectionService,
      final TraceAnchorFactory anchorFactory) {
    return newInstance(
        eventTransferSession,
        signaler,
        backendSelectionService,
        PbOptional.of(anchorFactory));
  }

  /**
   * Every creation path ends here, so an extra constructor argument only needs threading through
   * this method.
   */
  public static BuiltinSoundfilesRpcEventService newInstance(
      final RpcServerClientSession eventTransferSession,
      final UserDataUpdatedSignaler signaler,
      final BackendSelectionService backendSelectionService,
      final PbOptional<TraceAnchorFactory> anchorFactory) {
    return new BuiltinSoundfilesRpcEventService(
        eventTransferSession,
        signaler,
        backendSelectionService,
        anchorFactory);
  }

  private BuiltinSoundfilesRpcEventService(
      final RpcServerClientSession eventTransferSession,
      final UserDataUpdatedSignaler signaler,
      final BackendSelectionService backendSelectionService,
      final PbOptional<TraceAnchorFactory> anchorFactory) {

    // Registers the object under SORT before any attribute exists, so the later steps run on an
    // already reference-counted object.
    super(SORT);

    // create attributes

    final AdapterImpl adapterImpl = new AdapterImpl(backendSelectionService);
    // The adapter is created first because the synchronization service needs it at construction
    // time.
    try {
      this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
          BuiltinSoundfilesRpcEventService.class,
          adapterImpl,
          UPDATED_EVENT,
          eventTransferSession,
          signaler,
          anchorFactory);
    } finally {
      // Drops the reference taken by new AdapterImpl on both success and failure, so a failed
      // creation does not leak the adapter and its retained selection service.
      References.cleanup(adapterImpl);
    }
  }

  // methods

  public void completeAnchor(final TraceAnchorFactory anchorFactory) {
    // The argument is checked before the lock is taken, so a null argument fails even on a
    // released object.
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");
    synchronized (this.isMonitor) {
      // Ensures a released object fails here rather than forwarding to a synchronization service
      // that has already been cleaned up.
      checkReleased();
      this.fixRpcDataSychronizationEventService.completeAnchor(
          anchorFactory);
    }
  }

  public boolean isValueUpdatedEventEnabled() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled();
    }
  }

  public void setValueUpdatedEventEnabled(final boolean enabled) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(enabled);
    }
  }

  // reference counted object

  @Override
  protected void onRelease() {
    // Only the synchronization service is cleaned up here; the adapter was already dropped by the
    // constructor's finally block.
    References.cleanup(this.fixRpcDataSychronizationEventService);
  }

  /**
   * Adapter that reads the built-in soundfiles from the backend of a {@link BackendSelectionService}.
   */
  private static final class AdapterImpl extends BaseReferenceCountedObject implements
      RpcDataSychronizationEventService.Adapter<SoundfilesTable> {

    // object /////////////////////////////////////////////////////////////////////////////////////////////////////////

    // sort

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            AdapterImpl.class);

    // attributes

    private final BackendSelectionService fixBackendSelectionService;

    // creation

    public AdapterImpl(final BackendSelectionService backendSelectionService) {
      super(SORT);
      PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
      // Retains the selection service so it outlives the caller's reference until onRelease cleans
      // it up.
      this.fixBackendSelectionService = References.retain(backendSelectionService);
    }

    // Adapter

    @Override
    public void addValueUpdatedSignalable(final Signalable signalable) {
      // Looks up the backend anew on every call and cleans up that reference in finally, even when
      // the registration throws.
      final Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();
      try {
        backend.addBuiltinSoundfilesChangedSignalable(signalable);
      } finally {
        References.cleanup(backend);
      }
    }

    @Override
    public void removeValueUpdatedSignalable(final Signalable signalable) {
      // Resolves the backend independently of the add call, so the signalable is removed from
      // whichever backend is selected now.
      final Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();
      try {
        backend.removeBuiltinSoundfilesChangedSignalable(signalable);
      } finally {
        References.cleanup(backend);
      }
    }

    @Override
    public PbOptional<SoundfilesTable> getValue() {
      final Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();
      try {
        // The optional is always present here, so an empty value never reaches the synchronization
        // service from this adapter.
        return PbOptional.of(backend.getBuiltinSoundfiles());
      } finally {
        References.cleanup(backend);
      }
    }

    @Override
    public boolean isToTraceStoreSupported() {
      // Returns true to match toTraceStore, which does convert values.
      return true;
    }

    @Override
    public PbStore toTraceStore(final SoundfilesTable value) {
      PbArguments.checkNotNull(value, "value");
      // Rejects null before converting, so only actual tables are written to the trace.
      return value.store(false);
    }

    @Override
    public boolean isToResponseStoreSupported() {
      // Returns false to match toResponseStore, which always throws.
      return false;
    }

    @Override
    public PbStore toResponseStore(final PbOptional<SoundfilesTable> value) {
      // Callers must check isToResponseStoreSupported first, since any call here ends in an
      // exception.
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean sendEvents(final Permissions permissions) {

      PbArguments.checkNotNull(permissions, "permissions");

      // Events go only to users whose user-interface privilege equals ACCESS; any other
      // AccessPrivilege value returns false.
      return permissions.getUserInterface() == AccessPrivilege.ACCESS;
    }

    // reference counted object

    @Override
    protected void onRelease() {
      // Balances the retain in the constructor.
      References.cleanup(this.fixBackendSelectionService);
    }
  }
}
