/*
 * Tracks one value read from the currently selected backend, exposes it only while the client's
 * permissions include a minimum set, and reports whether it changed. Each process call registers
 * the task signalable for permission updates. It then either registers that signalable for value
 * updates on the backend and reads the value, or deregisters it and uses empty. The backend is
 * whatever the RpcServerClientBackendSynchronizer held after its own last processing. Subclasses
 * say how to read the value and how to register on a backend, and may trace changes.
 */
package de.galberex.anfe.rpc_server_client;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;

public abstract class RpcServerClientBackendDataSynchronizer<VALUE>
    extends BaseReferenceCountedObject {

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(
          AnynodefeModule.INSTANCE,
          RpcServerClientBackendDataSynchronizer.class);

  private final TraceStream isTrs;
  private final Signalable isTaskSignalable;

  private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;
  private final RpcServerClientBackendSynchronizer fixBackendSynchronizer;
  private final Permissions fixMinimumPermissions;

  private PbOptional<VALUE> extValue = PbOptional.empty();

  protected RpcServerClientBackendDataSynchronizer(
      TraceStream trs,
      Signalable taskSignalable,
      UserDataUpdatedSignaler userPermissionsService,
      RpcServerClientBackendSynchronizer backendSynchronizer,
      Permissions minimumPermissions) {
    super(SORT);

    PbArguments.checkNotNull(trs, "trs");
    PbArguments.checkNotNull(taskSignalable, "taskSignalable");
    PbArguments.checkNotNull(userPermissionsService, "userPermissionsService");
    PbArguments.checkNotNull(backendSynchronizer, "backendSynchronizer");
    PbArguments.checkNotNull(minimumPermissions, "minimumPermissions");

    this.isTrs = References.retain(trs);
    // The signalable is not retained; it is only handed to the permission service and the backend
    // for registration.
    this.isTaskSignalable = taskSignalable;
    this.fixRpcServerClientUserPermissionsService =
        References.retain(userPermissionsService);
    this.fixRpcServerClientUserPermissionsService
        .completeAnchor(isTrs.parentAnchorFactory());

    this.fixBackendSynchronizer = References.retain(backendSynchronizer);
    this.fixMinimumPermissions = minimumPermissions;
  }

  public PbOptional<VALUE> getValue() {
    synchronized (isMonitor) {
      checkReleased();

      return extValue;
    }
  }

  /**
   * Returns true only when the value differs from the stored one. Example: with the minimum
   * permissions missing the value is empty, so a stored present value becomes empty and the call
   * returns true, while a second such call returns false. Nothing is registered before the first
   * call.
   */
  public boolean process() {
    synchronized (isMonitor) {
      checkReleased();

      PbOptional<VALUE> value = PbOptional.empty();

      fixRpcServerClientUserPermissionsService
          .addPermissionsUpdatedSignalable(isTaskSignalable);
      Permissions permissions = fixRpcServerClientUserPermissionsService
          .getPermissions();

      // Deregistering on the else branch means that losing permissions also stops the backend's
      // value signals.
      if (permissions.includes(fixMinimumPermissions)) {
        addValueUpdatedSignalable(
            fixBackendSynchronizer.backend(),
            isTaskSignalable);

        value = getValue(fixBackendSynchronizer.backend());
      } else {
        removeValueUpdatedSignalable(
            fixBackendSynchronizer.backend(),
            isTaskSignalable);
      }

      if (!value.equals(extValue)) {
        extValue = value;
        traceProperty(extValue);

        return true;
      }

      return false;
    }
  }

  protected abstract PbOptional<VALUE> getValue(Backend<?, ?> backend);

  protected abstract void addValueUpdatedSignalable(
      Backend<?, ?> backend,
      Signalable signalable);

  protected abstract void removeValueUpdatedSignalable(
      Backend<?, ?> backend,
      Signalable signalable);

  /**
   * Hook with no default output, called only with a value that has just changed.
   */
  protected void traceProperty(PbOptional<VALUE> value) {
  }

  @Override
  protected void onRelease() {
    // Deregistration comes before the cleanups, while the service and backend are still retained.
    fixRpcServerClientUserPermissionsService
        .removePermissionsUpdatedSignalable(isTaskSignalable);

    removeValueUpdatedSignalable(
        fixBackendSynchronizer.backend(),
        isTaskSignalable);

    References.cleanup(isTrs);
    References.cleanup(fixRpcServerClientUserPermissionsService);
    References.cleanup(fixBackendSynchronizer);

    super.onRelease();
  }
}
