/*
 * Reference-counted service that gives the system resource status history of whichever backend is
 * selected. The work is handed to a BackendDataService, which uses AdapterImpl to subscribe to and
 * read the history from a backend's anynodemon backend. Every public method takes the isMonitor
 * lock and calls checkReleased before it delegates, and onRelease cleans up the data service.
 */
package de.galberex.anfe.system_resource_status_history;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class SystemResourceStatusHistoryBackendSelectionService extends BaseReferenceCountedObject {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SystemResourceStatusHistoryBackendSelectionService.class);

  public static SystemResourceStatusHistoryBackendSelectionService newInstance(final BackendsService backendsService, final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
    return new SystemResourceStatusHistoryBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
  }

  private SystemResourceStatusHistoryBackendSelectionService(final BackendsService backendsService, final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
    super(SORT);
    // The data service is created here with an AdapterImpl, and it is released in onRelease.
    this.dataService = BackendDataService.newInstance(SystemResourceStatusHistoryBackendSelectionService.class, new AdapterImpl(), backendsService, backendSelectionService, anchorFactory);
  }

  // ===== DETAILS ===== //

  private final class AdapterImpl implements BackendDataService.Adapter<SystemResourceStatusHistory> {

    @Override
    public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
      PbArguments.checkNotNull(backend, "backend");
      // Registers the signalable with the backend so that the data service learns of history
      // updates. removeDataUpdatedSignalable has to undo exactly this registration.
      backend.anynodemonBackend().addSystemResourceStatusHistoryUpdatedSignalable(signalable);
    }

    @Override
    public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
      PbArguments.checkNotNull(backend, "backend");
      backend.anynodemonBackend().removeSystemResourceStatusHistoryUpdatedSignalable(signalable);
    }

    @Override
    public PbOptional<SystemResourceStatusHistory> getData(final Backend<?, ?> backend) {
      PbArguments.checkNotNull(backend, "backend");
      // Returns the backend's current history, which may be empty.
      return backend.anynodemonBackend().getSystemResourceStatusHistory();
    }

  }

  // ===== SYSTEM RESOURCE STATUS ===== //

  public void completeAnchor(final TraceAnchorFactory anchorFactory) {
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");
    // The release check and the delegation run under the same lock, so a release cannot happen
    // between the two.
    synchronized (isMonitor) {
      checkReleased();
      dataService.completeAnchor(anchorFactory);
    }
  }

  private final BackendDataService<SystemResourceStatusHistory> dataService;

  public PbOptional<SystemResourceStatusHistory> getValue() {
    synchronized (isMonitor) {
      checkReleased();
      return dataService.getValue();
    }
  }

  /**
   * Subscribers are signalled through the data service when the value of the selected backend
   * changes.
   */
  public void addValueUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      dataService.addValueUpdatedSignalable(signalable);
    }
  }

  public void removeValueUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      dataService.removeValueUpdatedSignalable(signalable);
    }
  }

  // ===== RELEASE ===== //

  @Override
  protected void onRelease() {
    // Cleans up the data service that the constructor created.
    References.cleanup(dataService);
  }

}
