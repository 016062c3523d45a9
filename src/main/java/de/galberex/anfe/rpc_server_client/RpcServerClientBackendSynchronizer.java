/*
 * Holds a reference to the backend currently chosen by a BackendSelectionService and reports when
 * that choice changes. The constructor takes the initial backend, but the task signalable is
 * registered for selection changes only on the first process call. Each process call compares the
 * freshly fetched backend with the held one, swaps the held reference on a change and completes
 * the new backend's config service anchor.
 */
package de.galberex.anfe.rpc_server_client;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.pb.PbArguments;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;

/**
 * Changes of the selected backend will trigger an imp property update.
 */
public abstract class RpcServerClientBackendSynchronizer
  extends BaseReferenceCountedObject
{

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(
          AnynodefeModule.INSTANCE,
          RpcServerClientBackendSynchronizer.class);

  private final TraceStream isTrs;
  private final Signalable isTaskSignalable;

  private final BackendSelectionService fixBackendSelectionService;

  private Backend<?, ?> extBackend;

  protected RpcServerClientBackendSynchronizer(
    TraceStream trs,
    Signalable taskSignalable,
    BackendSelectionService backendSelectionService)
  {
    super(SORT);

    PbArguments.checkNotNull(trs, "trs");
    PbArguments.checkNotNull(taskSignalable, "taskSignalable");
    PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

    this.isTrs = References.retain(trs);
    this.isTaskSignalable = taskSignalable;
    this.fixBackendSelectionService = References.retain(backendSelectionService);
    this.fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());

    // This reference is kept without a copy and is either replaced in process or released in
    // onRelease.
    this.extBackend = this.fixBackendSelectionService.getBackend();
  }

  public Backend<?, ?> backend()
  {
    synchronized (isMonitor)
    {
      checkReleased();

      return extBackend;
    }
  }

  @Override
  protected void onRelease()
  {
    // Deregistering before the cleanups keeps the service retained while it drops the signalable.
    fixBackendSelectionService.removeValueUpdatedSignalable(isTaskSignalable);

    References.cleanup(isTrs);
    References.cleanup(fixBackendSelectionService);
    References.cleanup(extBackend);

    super.onRelease();
  }

  public boolean process()
  {
    synchronized (isMonitor)
    {
      checkReleased();

      // Registering on every call keeps the task signalled on the next selection change.
      fixBackendSelectionService.addValueUpdatedSignalable(isTaskSignalable);
      Backend<?, ?> backend = fixBackendSelectionService.getBackend();
      // The finally releases the reference from getBackend on both the unchanged and changed
      // paths; on a change, extBackend holds the new backend through References.copy.
      try
      {
        if (extBackend.equals(backend))
        {
          return false;
        }

        extBackend = References.copy(extBackend, backend);
        extBackend.anynodeConfigService().completeAnchor(isTrs.parentAnchorFactory());
        return true;
      }
      finally
      {
        References.cleanup(backend);
      }
    }
  }
}
