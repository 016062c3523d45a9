/*
 * A task that answers one RPC function, which returns the identity vault service state for the
 * object name chosen by the object-selection service, and sends an update event to the client
 * session whenever that state changes. Imp registers the function and its request queue at
 * construction. Each runImpl pass then re-subscribes to the permissions, object-selection,
 * backend, map-service and service signals, recomputes the state, and drains the queued requests.
 * The state is collected only while the user's permissions include the minimum set; otherwise it
 * becomes empty. onReleaseImpl releases every reference retained in the constructor or in later
 * passes.
 */
package de.galberex.anfe.rpc_server_client.backend.digital_identity_and_trust.certificate_issuance;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.digital_identity_and_trust.certificate_issuance.DigitalIdentityAndTrustIdentityVaultMapService;
import de.galberex.anfe.backend.digital_identity_and_trust.certificate_issuance.DigitalIdentityAndTrustIdentityVaultService;
import de.galberex.anfe.backend.digital_identity_and_trust.certificate_issuance.DigitalIdentityAndTrustIdentityVaultServiceState;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.rpc_server_client.anynode.object_selection.AnynodeObjectSelectionRpcService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import java.util.HashMap;

/**
 * The {@code AnynodeDigitalIdentityAndTrustIdentityVaultRpcService} task
 * provides the digital identity and trust identity vault service state.
 * The target identity vault object is selected by
 * the {@code AnynodeObjectSelectionRpcService} task.
 */
public final class AnynodeDigitalIdentityAndTrustIdentityVaultRpcService extends AsyncHaltTaskTemplate {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, AnynodeDigitalIdentityAndTrustIdentityVaultRpcService.class);
  /**
   * Maps each exposed RPC function to its duration setting. Its only entry is the state GET
   * function, with the default value.
   */
  public final static ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

  // Rpc functions
  private final static RpcFunction DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET");
  /**
   * Requires UI access plus read access in both configuration and monitoring mode. runImpl uses it
   * to decide whether to collect the state at all, and the GET handler checks each request against
   * it.
   */
  private final static Permissions DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
      .setUserInterface(AccessPrivilege.ACCESS)
      .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
      .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
      .build();

  // Rpc events
  private final static RpcEventName DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_UPDATED_EVENT =
      RpcEventName.newInstance("ANYNODEFE_DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_UPDATED");

  static {
    HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
    rpcFunctionsBuilder.put(DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_FUNCTION, PbDefaultable.<PbDuration> getDefault());
    // The map is filled in a mutable HashMap first and then frozen into an immutable copy.
    RPC_FUNCTIONS = ImmutableMap.<RpcFunction, PbDefaultable<PbDuration>> copyOf(rpcFunctionsBuilder);
  }

  // Connections
  public static AnynodeDigitalIdentityAndTrustIdentityVaultRpcService newInstance(
      RpcFunctionRegistrar rpcFunctionRegistrar,
      UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
      UserManagement userManagement,
      BackendSelectionService backendSelectionService,
      AnynodeObjectSelectionRpcService anynodeObjectSelectionRpcService,
      TraceAnchorFactory anchorFactory) {
    Imp imp = new Imp(
        rpcFunctionRegistrar,
        rpcServerClientUserPermissionsService,
        userManagement,
        backendSelectionService,
        anynodeObjectSelectionRpcService,
        anchorFactory);
    try {
      return new AnynodeDigitalIdentityAndTrustIdentityVaultRpcService(imp);
    } finally {
      // Releases this method's own reference on imp, including when the wrapper constructor
      // throws.
      References.cleanup(imp);
    }
  }

  private AnynodeDigitalIdentityAndTrustIdentityVaultRpcService(Imp imp) {
    super(SORT, imp);
  }

  private Imp imp() {
    // Narrows the inherited imp field to this task's Imp type.
    return (Imp) imp;
  }

  private static final class Imp extends AsyncHaltTaskTemplate.Imp {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

    /**
     * {@code fixRpcFunctionRegistrar} is a connection!
     */
    private final RpcFunctionRegistrar fixRpcFunctionRegistrar;

    /**
     * {@code fixRpcServerClientUserPermissionsService} is a connection!
     */
    private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;

    /**
     * {@code fixUserManagement} is a connection!
     */
    private final UserManagement fixUserManagement;

    /**
     * {@code fixBackendSelectionService} is a connection!
     */
    private final BackendSelectionService fixBackendSelectionService;

    /**
     * {@code fixAnynodeObjectSelectionRpcService} is a connection!
     */
    private final AnynodeObjectSelectionRpcService fixAnynodeObjectSelectionRpcService;

    /**
     * {@code intObjectName} is the object name.
     */
    private PbOptional<CsObjectRecordName> intObjectName = PbOptional.empty();

    /**
     * {@code intMapService} is a connection!
     */
    private DigitalIdentityAndTrustIdentityVaultMapService intMapService;

    /**
     * {@code intService} is a connection!
     */
    private PbOptional<DigitalIdentityAndTrustIdentityVaultService> intService = PbOptional.empty();

    /**
     * {@code intState} is the digital identity and trust identity vault service state.
     */
    private PbOptional<DigitalIdentityAndTrustIdentityVaultServiceState> intState = PbOptional.empty();

    /**
     * {@code intRequestQueue} is the rpc request queue.
     */
    private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

    private Imp(RpcFunctionRegistrar rpcFunctionRegistrar,
        UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
        UserManagement userManagement,
        BackendSelectionService backendSelectionService,
        AnynodeObjectSelectionRpcService anynodeObjectSelectionRpcService,
        TraceAnchorFactory anchorFactory) {
      super(SORT, AnynodeDigitalIdentityAndTrustIdentityVaultRpcService.class, anchorFactory);

      // null-check
      PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
      PbArguments.checkNotNull(userManagement, "userManagement");
      PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

      // fix rpcFunctionRegistrar
      fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
      fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());
      // The function is bound to the queue during construction, so requests can pile up before
      // start; the first run drains them.
      fixRpcFunctionRegistrar.addFunction(DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_FUNCTION, intRequestQueue);

      // fix rpcServerClientUserPermissionsService
      fixRpcServerClientUserPermissionsService = References.retain(rpcServerClientUserPermissionsService);
      fixRpcServerClientUserPermissionsService.completeAnchor(isTrs.parentAnchorFactory());

      // fix userManagement
      fixUserManagement = References.retain(userManagement);
      fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

      // fix backendSelectionService
      fixBackendSelectionService = References.retain(backendSelectionService);
      fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());

      // fix anynodeObjectSelectionRpcService
      fixAnynodeObjectSelectionRpcService = References.retain(anynodeObjectSelectionRpcService);
      fixAnynodeObjectSelectionRpcService.completeAnchor(isTrs.parentAnchorFactory());

      // int mapService
      Backend<?, ?> backend = fixBackendSelectionService.getBackend();
      try {
        intMapService = backend.getAnynodeDigitalIdentityAndTrustIdentityVaultMapService();
      } finally {
        References.cleanup(backend);
      }
    }

    @Override
    protected void startImpl() {
      // Starting only schedules a run; all the work happens in runImpl.
      isTask.schedule();
    }

    @Override
    protected void runImpl() {

      // trs
      String trsMethod = "runImpl";
      // Once a halt is requested, the pass halts the task and skips state collection and request
      // processing.
      if (extHalt) {
        haltTask();
        return;
      }

      // state
      PbOptional<DigitalIdentityAndTrustIdentityVaultServiceState> state = PbOptional.empty();

      // check the permissions
      fixRpcServerClientUserPermissionsService.addPermissionsUpdatedSignalable(isTask.asSignalable());
      Permissions permissions = fixRpcServerClientUserPermissionsService.getPermissions();
      if (permissions.includes(DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_MINIMUM_PERMISSIONS)) {
        fixAnynodeObjectSelectionRpcService.addObjectNameUpdatedSignalable(isTask.asSignalable());
        intObjectName = fixAnynodeObjectSelectionRpcService.getObjectName();

        // check the digital identity and trust identity vault service
        PbOptional<DigitalIdentityAndTrustIdentityVaultService> service = PbOptional.empty();
        try {
          if (intObjectName.isPresent()) {

            // map service
            fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
            Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            try {
              // When the selected backend now offers a different map service, the task stops
              // listening to the old one and References.set swaps the held reference for the new
              // one.
              if (!backend.anynodeDigitalIdentityAndTrustIdentityVaultMapService().equals(intMapService)) {
                intMapService.removeServicesUpdatedSignalable(isTask.asSignalable());
                intMapService = References.set(intMapService, backend.getAnynodeDigitalIdentityAndTrustIdentityVaultMapService());
              }
            } finally {
              References.cleanup(backend);
            }
            intMapService.addServicesUpdatedSignalable(isTask.asSignalable());
            // Looks up the service for the selected object name. The result may be empty when no
            // such service exists.
            service = intMapService.getService(intObjectName.get());
          }
          // On a change of service, the state signal on the previous service is removed before
          // intService takes its own reference to the new one.
          if (!service.equals(intService)) {
            if (intService.isPresent()) {
              intService.get().removeStateUpdatedSignalable(isTask.asSignalable());
            }
            intService = References.copy(intService, service);
          }
        } finally {
          // The local service reference is released in every case, since intService holds a
          // separate copy when it was taken.
          References.cleanup(service);
        }
        if (intService.isPresent()) {
          intService.get().addStateUpdatedSignalable(isTask.asSignalable());
          // Records a snapshot of the service state as it is during this pass.
          state = PbOptional.of(intService.get().getState());
        }
      }

      // changes?
      if (!state.equals(intState)) {
        intState = state;
        isTrs.setProperty("state", intState);

        // send to client(s)
        fixRpcServerClientUserPermissionsService.session().send(DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_UPDATED_EVENT);
      }

      // process requests
      for (;;) {
        // Drains every queued request. The finally block releases each polled optional, including
        // the empty one that ends the loop.
        PbOptional<RpcRequest> request = intRequestQueue.poll();
        try {
          if (!request.isPresent()) {
            break;
          }
          request.get().completeAnchor(isTrs.childAnchorFactory());
          if (request.get().getFunction().equals(DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_FUNCTION)) {
            processGetAnynodeDigitalIdentityAndTrustIdentityVaultServiceState(request.get());
          } else {
            // Any function other than the state GET is completed through the shared
            // unknown-function response.
            RpcResponseUtils.completeWithUnknownFunction(request.get(), isTrs, getClass(), "runImpl");
          }
        } finally {
          References.cleanup(request);
        }
      }
      // Re-registered after draining, so a newly queued request triggers the next pass.
      intRequestQueue.addCanPollAlertable(isTask.asAlertable());
    }

    /**
     * {@code processGetAnynodeDigitalIdentityAndTrustIdentityVaultServiceState} processes the rpc get
     * digital identity and trust identity vault service state request.
     * 
     * @param request
     *          rpc request, not {@code null}
     */
    private void processGetAnynodeDigitalIdentityAndTrustIdentityVaultServiceState(RpcRequest request) {

      // trs
      String trsMethod = "processGetAnynodeDigitalIdentityAndTrustIdentityVaultServiceState";

      // null-checks
      PbArguments.checkNotNull(request, "request");

      // has the client all required permissions?
      try {
        // When the check fails, the helper completes the request itself and throws
        // RpcRequestCompletedException, so returning here avoids completing it a second time.
        RpcPermissionsUtils.checkPermissions(
            request,
            isTrs,
            getClass(),
            trsMethod,
            fixUserManagement,
            DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_MINIMUM_PERMISSIONS,
            "get the digital identity and trust identity vault service state");
      } catch (RpcRequestCompletedException ex) {
        return;
      }

      // result
      if (intState.isPresent()) {
        PbStore.Builder result = PbStore.Builder.newInstance();
        result.setStore("state", intState.get().store(PbStoreOptions.SERIALIZATION_INSTANCE));
        request.complete(result.build());

        // no result
      } else {
        // Completed without a payload when there is no state: missing permissions, no selected
        // object, or no matching service.
        request.complete();
      }
    }

    @Override
    protected void onReleaseImpl() {
      // The function and the queue alert are removed, and pending requests are cleared, before the
      // references are released; super runs last.
      fixRpcFunctionRegistrar.removeFunction(DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_FUNCTION);
      intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
      intRequestQueue.clear();
      References.cleanup(fixRpcFunctionRegistrar);
      References.cleanup(fixRpcServerClientUserPermissionsService);
      References.cleanup(fixUserManagement);
      References.cleanup(fixAnynodeObjectSelectionRpcService);
      References.cleanup(fixBackendSelectionService);
      References.cleanup(intMapService);
      References.cleanup(intService);
      References.cleanup(intRequestQueue);
      super.onReleaseImpl();
    }
  }
}
