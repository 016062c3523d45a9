/*
 * Sends system resource status history updates to one RPC client session, using the backend data
 * synchronization event template. The template does the work through Imp, which supplies the data
 * and the subscription hooks. Imp registers the template task's signalable with the history
 * service, reads the current value, and allows events only to users whose user-interface
 * permissions include ACCESS. Imp keeps the history service alive for as long as Imp itself lives.
 */
package de.galberex.anfe.system_resource_status_history;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc_data_synchronization.RpcBackendDataSychronizationEventServiceTemplate;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

public final class SystemResourceStatusHistoryRpcEventService extends RpcBackendDataSychronizationEventServiceTemplate<SystemResourceStatusHistory> {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SystemResourceStatusHistoryRpcEventService.class);

  public static SystemResourceStatusHistoryRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, final BackendSelectionService backendSelectionService, final SystemResourceStatusHistoryBackendSelectionService historyService, final TraceAnchorFactory anchorFactory) {
    // The finally drops this method's reference to Imp whether or not the constructor throws, so a
    // failed construction does not leave it held here.
    final Imp imp = new Imp(eventTransferSession, signaler, backendSelectionService, historyService, anchorFactory);
    try {
      return new SystemResourceStatusHistoryRpcEventService(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private SystemResourceStatusHistoryRpcEventService(final Imp imp) {
    super(SORT, imp);
  }

  //===== IMPL ===== //
  private static final class Imp extends RpcBackendDataSychronizationEventServiceTemplate.Imp<SystemResourceStatusHistory> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SystemResourceStatusHistoryRpcEventService.Imp.class);

    /**
     * The event name that clients receive; changing it changes the name they must listen for.
     */
    private final static RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_SYSTEM_RESOURCE_STATUS_HISTORY_UPDATED");

    public Imp(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, final BackendSelectionService backendSelectionService, final SystemResourceStatusHistoryBackendSelectionService historyService, final TraceAnchorFactory anchorFactory) {
      super(SORT, SystemResourceStatusHistoryRpcEventService.class, UPDATED_EVENT, eventTransferSession, signaler, backendSelectionService, anchorFactory);
      PbArguments.checkNotNull(historyService, "historyService");
      // Retained for the whole life of Imp and released in onReleaseImpl.
      this.historyService = References.retain(historyService);
    }

    @Override
    protected void onReleaseImpl() {
      // Releases this subclass's reference before the template's own release runs.
      References.cleanup(historyService);
      super.onReleaseImpl();
    }

    // ===== SYSTEM RESOURCE STATUS ===== //
    private final SystemResourceStatusHistoryBackendSelectionService historyService;

    @Override
    public void addBackendDataUpdatedSignalableImpl() {
      // Uses the task's signalable so that history updates wake the template's task; the remove
      // hook passes the same expression so the add and remove calls pair up.
      historyService.addValueUpdatedSignalable(isTask.asSignalable());
    }

    @Override
    public void removeBackendDataUpdatedSignalableImpl() {
      historyService.removeValueUpdatedSignalable(isTask.asSignalable());
    }

    @Override
    public PbOptional<SystemResourceStatusHistory> getDataImpl() {
      // Reads the selected backend's history, which is empty when no value is present.
      return historyService.getValue();
    }

    @Override
    public boolean isSendingEventsAllowedImpl(final Permissions permissions) {
      PbArguments.checkNotNull(permissions, "permissions");
      // Events go only to users whose user-interface privilege includes ACCESS; any other
      // permission leaves nothing to send.
      return permissions.getUserInterface().includes(AccessPrivilege.ACCESS);
    }

  }

}
