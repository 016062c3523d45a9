/*
 * Serves one RPC function that probes IPC access settings and reports the network filter it finds.
 * The outer service is a thin handle over Imp, which registers the function with the registrar so
 * incoming requests land in Imp's own queue. Each task run drains that queue, starts a
 * ProbeCoroutine for each probe request, answers any other function as unknown, then advances all
 * pending coroutines. A coroutine checks permissions, starts a JNA access probe, and is revisited
 * on later runs until the probe ends. On halt, runs keep processing coroutines until all have
 * finished, and only then halt the task.
 */
package de.galberex.anfe.rpc_server_client.ipc_tools;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchor;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.in.InNetworkFilter;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.in.JnaInOptions;
import de.galberex.xzwo_jna.in.JnaInStack;
import de.galberex.xzwo_jna.ipc.access.JnaIpcAccessProbe;
import de.galberex.xzwo_jna.ipc.client.JnaIpcClientOptions;
import de.galberex.xzwo_jna.ipc.client.JnaIpcClientSession;
import de.galberex.pb.jna.PbJnaSignalable;

import java.util.HashMap;

public final class IpcToolsRpcService extends AsyncHaltTaskTemplate {
   public static final ReferenceCountedObjectSort SORT =
           ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, IpcToolsRpcService.class);

   /**
    * Functions this service exposes, each mapped to a duration left at its default. The map is
    * built once in the static block and cannot change afterwards.
    */
   public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

   private static final RpcFunction PROBE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_IPC_TOOLS_PROBE");

   /**
    * Minimum permissions a caller needs to probe: ACCESS on both the user interface and the
    * administration privilege, checked through RpcPermissionsUtils.
    */
   private static final Permissions PROBE_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance().setUserInterface(AccessPrivilege.ACCESS)
           .setAdministration(AccessPrivilege.ACCESS).build();

   static {
      HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

      rpcFunctionsBuilder.put(PROBE_FUNCTION, PbDefaultable.getDefault());

      RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
   }

   /**
    * Builds Imp, hands it to the service, and drops this method's own reference in the finally
    * block, so that reference is released even if the service constructor throws.
    */
   public static IpcToolsRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
           UserDataUpdatedSignaler rpcServerClientUserPermissionsService, UserManagement userManagement,
           BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
      Imp imp = new Imp(rpcFunctionRegistrar, rpcServerClientUserPermissionsService, userManagement, backendSelectionService, anchorFactory);

      try {
         return new IpcToolsRpcService(imp);
      } finally {
         References.cleanup(imp);
      }
   }

   private IpcToolsRpcService(Imp imp) {
      super(SORT, imp);
   }

   private Imp imp() {
      // The base template holds imp under its own type; casting through Object reinterprets it as
      // this service's Imp.
      return (Imp) (Object) imp;
   }

   private static final class Imp extends AsyncHaltTaskTemplate.Imp {
      public static final ReferenceCountedObjectSort SORT =
              ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

      /**
       * JNA-side wrapper of the task's signalable. It is attached to each probe so that the probe
       * ending wakes this task, and it is released in onReleaseImpl.
       */
      private final PbJnaSignalable isTaskSignalable = PbJnaSignalable.create(isTask.asSignalable());

      private final RpcFunctionRegistrar fixRpcFunctionRegistrar;

      private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;

      private final UserManagement fixUserManagement;

      /**
       * The registrar delivers PROBE_FUNCTION requests here once the constructor has called
       * addFunction.
       */
      private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

      /**
       * Coroutines started for probe requests that have not finished yet; processAll advances each
       * of them.
       */
      private PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

      private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
              UserManagement userManagement, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
         super(SORT, IpcToolsRpcService.class, anchorFactory);

         PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
         PbArguments.checkNotNull(userManagement, "userManagement");
         PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

         // Each dependency is retained and its anchor completed under this task's parent anchor
         // factory. onReleaseImpl releases the same three references.
         fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
         fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());

         // Requests can be queued from this point, before startImpl schedules the task; they wait
         // in intRequestQueue until the first run drains them.
         fixRpcFunctionRegistrar.addFunction(PROBE_FUNCTION, intRequestQueue);

         fixRpcServerClientUserPermissionsService = References.retain(rpcServerClientUserPermissionsService);
         fixRpcServerClientUserPermissionsService.completeAnchor(isTrs.parentAnchorFactory());

         fixUserManagement = References.retain(userManagement);
         fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
      }

      @Override
      protected void startImpl() {
         // Schedules the first run. Later runs are triggered by the queue alertable and by the
         // probe signalable.
         isTask.schedule();
      }

      @Override
      protected void runImpl() {
         final String trsMethod = "runImpl";

         // During halt no new requests are taken. Each run returns early until processAll reports
         // that every pending coroutine has finished, and only then is the task halted.
         if (extHalt) {
            if (!intPendingCoroutines.processAll()) {
               return;
            }

            haltTask();

            return;
         }

         while (true) {
            // Each poll yields an optional holding a request. The finally block releases it on
            // every path, including the break on an empty queue and after handing the request to a
            // coroutine, which retains its own reference.
            PbOptional<RpcRequest> request = intRequestQueue.poll();
            try {
               if (!request.isPresent()) {
                  break;
               }

               request.get().completeAnchor(isTrs.childAnchorFactory());

               // Requests for any function other than PROBE_FUNCTION are answered at once as
               // unknown, so none is left without a response.
               if (request.get().getFunction().equals(PROBE_FUNCTION)) {
                  intPendingCoroutines.add(new ProbeCoroutine(request.get()));
               } else {
                  RpcResponseUtils.completeWithUnknownFunction(request.get(), isTrs, getClass(), trsMethod);
               }
            } finally {
               References.cleanup(request);
            }
         }

         // Registered after draining, so a request that arrives later alerts the task and causes
         // another run. It is detached again in onReleaseImpl.
         intRequestQueue.addCanPollAlertable(isTask.asAlertable());

         // Runs after queue handling, so probes created in this run take their first step right
         // away.
         intPendingCoroutines.processAll();
      }

      @Override
      protected void onReleaseImpl() {
         // The function is unregistered first so the registrar stops delivering into the queue
         // before the queue is detached and cleared.
         fixRpcFunctionRegistrar.removeFunction(PROBE_FUNCTION);

         intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
         intRequestQueue.clear();

         References.cleanup(isTaskSignalable);

         References.cleanup(fixRpcFunctionRegistrar);
         References.cleanup(fixRpcServerClientUserPermissionsService);
         References.cleanup(fixUserManagement);

         References.cleanup(intRequestQueue);

         super.onReleaseImpl();
      }

      /**
       * Handles one probe request across several task runs. The first step checks permissions and
       * sets up the probe, later steps only wait for it to end, and the last step completes the
       * request.
       */
      private final class ProbeCoroutine extends PbNoExceptCoroutine<PbVoid> {
         private final RpcRequest fixRequest;

         /**
          * Stays null until the first step passes the permission check; a non-null value marks
          * setup as done. It is released in releaseImpl.
          */
         private JnaIpcAccessProbe intProbe;

         private ProbeCoroutine(RpcRequest request) {
            super();

            PbArguments.checkNotNull(request, "request");

            fixRequest = References.retain(request);
         }

         protected void processImpl() {
            final String trsMethod = "processImpl";

            // On halt the coroutine ends with a halt exception, and releaseImpl then answers the
            // still-open request as service unavailable.
            if (extHalt) {
               setHaltException();

               return;
            }

            if (intProbe == null) {
               try {
                  // When permissions are insufficient, the helper completes the request itself and
                  // reports this by throwing. The coroutine then simply finishes with a void
                  // result.
                  RpcPermissionsUtils.checkPermissions(fixRequest, isTrs, getClass(), trsMethod, fixUserManagement, PROBE_MINIMUM_PERMISSIONS,
                          "probe the IPC settings");
               } catch (RpcRequestCompletedException e) {
                  setResult(PbVoid.getInstance());

                  return;
               }

               // Refreshes the caller's session, creating one if the request has none.
               fixRequest.sessionOrCreateSession().refresh();

               IpcAccessData accessData = IpcAccessData.restore(fixRequest.getPayload());

               // The anchor is only needed to create the probe, so it is released right after
               // create, whether or not create throws.
               TraceAnchor anchor = isTrs.newAnchor(TraceAnchor.Type.PARENT);
               try {
                  intProbe = JnaIpcAccessProbe.create(accessData, anchor.backingAnchor());
               } finally {
                  References.cleanup(anchor);
               }

               // Lets the probe wake this task when it ends, so the coroutine is processed again
               // without polling.
               intProbe.endAddSignalable(isTaskSignalable);
            }

            // While the probe is still running, the coroutine returns without a result and stays
            // pending, and this check repeats on the next run.
            if (!intProbe.end()) {
               return;
            }

            InNetworkFilter networkFilter = null;

            // Each JNA object obtained in turn (session, client options, stack, in-options) is
            // released in its own finally block in reverse order, so none leaks if a later getter
            // throws.
            PbOptional<JnaIpcClientSession> clientSession = intProbe.clientSession();
            try {
               if (clientSession.isPresent()) {
                  JnaIpcClientOptions clientOptions = clientSession.get().options(XzwoJnaReturnType.USE);
                  try {
                     JnaInStack inStack = clientOptions.inStack();
                     try {
                        JnaInOptions inOptions = inStack.options();
                        try {
                           networkFilter = InNetworkFilter.Builder.newInstance().setFlags(inOptions.flags()).setInterface(inOptions.intf())
                                   .setNetwork(inOptions.network()).setAddressVersion(inOptions.addressVersion())
                                   .setAddress(inOptions.address()).build();
                        } finally {
                           References.cleanup(inOptions);
                        }
                     } finally {
                        References.cleanup(inStack);
                     }
                  } finally {
                     References.cleanup(clientOptions);
                  }
               }
            } finally {
               References.cleanup(clientSession);
            }

            // With a client session, the payload carries a result store holding the converted
            // filter; without one, the request is completed with no payload.
            if (networkFilter != null) {
               PbStore.Builder payload = PbStore.Builder.newInstance();

               payload.setStore("result", NetworkFilter.fromXzwo(networkFilter).store());

               fixRequest.complete(payload.build());
            } else {
               fixRequest.complete();
            }

            setResult(PbVoid.getInstance());
         }

         @Override
         protected boolean releaseImpl() {
            // Detaches the task signalable before dropping the probe reference, undoing the
            // endAddSignalable call from setup.
            if (intProbe != null) {
               intProbe.endDelSignalable(isTaskSignalable);

               References.cleanup(intProbe);
            }

            // Makes sure every exit gives a response. A halted coroutine, or one released early,
            // leaves the request open, and it is answered here as service unavailable. Requests
            // already completed, including those refused for permissions, are left as they are.
            if (!fixRequest.isCompleted()) {
               fixRequest.completeWithServiceUnavailable();
            }

            References.cleanup(fixRequest);

            return true;
         }
      }
   }
}
