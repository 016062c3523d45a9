/*
 * Serves two RPC functions, one reading the system identifier status and one refreshing it, on a
 * task that reruns whenever a watched source signals it. The constructor registers both functions
 * on one request queue. Each run of runImpl re-checks the caller's permissions and follows the
 * currently selected backend. It then reads that backend's status, caches it in intStatus, and
 * sends an update event when it changes. Next it drains the queue: status requests are answered at
 * once from the cache, and refresh requests become coroutines that wait on the backend's refresh
 * result. On halt, pending coroutines are processed until processAll reports success before the
 * task halts. Release unregisters every signal and function before dropping references.
 */
package de.galberex.anfe.rpc_server_client.cross_product.system_identifier;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.system_identifier_status.SystemIdentifierStatus;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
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
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;
import java.util.Map;

public final class SystemIdentifierStatusRpcService
extends AsyncHaltTaskTemplate
{
   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SystemIdentifierStatusRpcService.class);
   /**
    * Lists both exposed functions, each paired with PbDefaultable.getDefault() as its duration.
    */
   public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
   
   private static final RpcFunction SYSTEM_IDENTIFIER_STATUS_GET_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SYSTEM_IDENTIFIER_STATUS_GET");
   private static final Permissions SYSTEM_IDENTIFIER_STATUS_GET_MINIMUM_PERMISSIONS =
      Permissions.Builder.newInstance()
      .setUserInterface(AccessPrivilege.ACCESS)
      .build();
   private static final RpcFunction SYSTEM_IDENTIFIER_REFRESH_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SYSTEM_IDENTIFIER_REFRESH");
   /**
    * Refreshing additionally requires administration access, on top of the user interface access
    * needed for reading.
    */
   private static final Permissions SYSTEM_IDENTIFIER_REFRESH_MINIMUM_PERMISSIONS =
      Permissions.Builder.newInstance()
      .setUserInterface(AccessPrivilege.ACCESS)
      .setAdministration(AccessPrivilege.ACCESS)
      .build();

   private static final RpcEventName SYSTEM_IDENTIFIER_STATUS_UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_SYSTEM_IDENTIFIER_STATUS_UPDATED");
   
   static
   {
      final Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
      rpcFunctionsBuilder.put(SYSTEM_IDENTIFIER_STATUS_GET_FUNCTION, PbDefaultable.<PbDuration>getDefault());
      rpcFunctionsBuilder.put(SYSTEM_IDENTIFIER_REFRESH_FUNCTION, PbDefaultable.<PbDuration>getDefault());
      RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
   }
   
   /**
    * The finally block drops this method's reference to imp whether or not construction succeeds;
    * any lasting reference is the one held through the constructed service.
    */
   public static SystemIdentifierStatusRpcService newInstance(
      final RpcFunctionRegistrar rpcFunctionRegistrar,
      final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
      final UserManagement userManagement,
      final BackendSelectionService backendSelectionService,
      final TraceAnchorFactory anchorFactory
   )
   {
      final Imp imp = new Imp(rpcFunctionRegistrar, rpcServerClientUserPermissionsService, userManagement, backendSelectionService, anchorFactory);
      try
      {
         return new SystemIdentifierStatusRpcService(imp);
      }
      finally
      {
         References.cleanup(imp);
      }
   }
   
   private SystemIdentifierStatusRpcService(final Imp imp)
   {
      super(SORT, imp);
   }
   
   /**
    * The superclass keeps imp under its base type; this cast restores the concrete Imp.
    */
   private Imp imp()
   {
      return (Imp) imp;
   }

   private static final class Imp
   extends AsyncHaltTaskTemplate.Imp
   {
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
      
      private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
      private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;
      private final UserManagement fixUserManagement;
      private final BackendSelectionService fixBackendSelectionService;
      
      /**
       * The backend whose status service currently carries this task's signalable. runImpl
       * replaces it when the selection changes, and onReleaseImpl unregisters from it and releases
       * it.
       */
      private Backend<?, ?> intBackend;
      
      /**
       * Last status published. It is empty while the caller lacks permission or the backend
       * reports none, and status requests are answered from it.
       */
      private PbOptional<SystemIdentifierStatus> intStatus = PbOptional.empty();
      
      /**
       * Both functions feed this single queue; runImpl tells requests apart by function name.
       */
      private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

      /**
       * Holds one coroutine per refresh request still waiting for its backend result.
       */
      private PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

      private Imp(
         final RpcFunctionRegistrar rpcFunctionRegistrar,
         final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
         final UserManagement userManagement,
         final BackendSelectionService backendSelectionService,
         final TraceAnchorFactory anchorFactory
      )
      {
         super(SORT, SystemIdentifierStatusRpcService.class, anchorFactory);
         PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
         PbArguments.checkNotNull(userManagement, "userManagement");
         PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
         
         // Each dependency is retained and anchored under this task's trace anchor factory;
         // onReleaseImpl removes the registrations and cleans up these references.
         this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
         this.fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());
         this.fixRpcFunctionRegistrar.addFunction(SYSTEM_IDENTIFIER_STATUS_GET_FUNCTION, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(SYSTEM_IDENTIFIER_REFRESH_FUNCTION, intRequestQueue);
         
         this.fixRpcServerClientUserPermissionsService = References.retain(rpcServerClientUserPermissionsService);
         this.fixRpcServerClientUserPermissionsService.completeAnchor(isTrs.parentAnchorFactory());
         
         this.fixUserManagement = References.retain(userManagement);
         this.fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
         
         this.fixBackendSelectionService = References.retain(backendSelectionService);
         this.fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());
         
         // Taken at construction so runImpl has a backend to compare the current selection
         // against, and onReleaseImpl has one to unregister from even if no run happened.
         intBackend = fixBackendSelectionService.getBackend();
      }
      
      @Override
      protected void startImpl()
      {
         // Only schedules the task; the first runImpl registers signals, reads status and drains
         // the queue.
         isTask.schedule();
      }
      
      @Override
      protected void runImpl()
      {
         final String trsMethod = "runImpl";
         
         // Once halt is requested, no further requests are taken from the queue. haltTask is
         // reached only after processAll returns true; otherwise the task waits to be run again.
         if (extHalt)
         {
            if (!intPendingCoroutines.processAll())
            {
               return;
            }
            haltTask();
            return;
         }
         
         PbOptional<SystemIdentifierStatus> status = PbOptional.empty();
         
         // Re-registered on each run so that a permission change schedules another run and the
         // status is re-evaluated.
         fixRpcServerClientUserPermissionsService.addPermissionsUpdatedSignalable(isTask.asSignalable());
         final Permissions permissions = fixRpcServerClientUserPermissionsService.getPermissions();
         // Without read permission, status stays empty; a user who loses access therefore sees
         // intStatus cleared and an update event sent.
         if (permissions.includes(SYSTEM_IDENTIFIER_STATUS_GET_MINIMUM_PERMISSIONS))
         {
            fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
            
            try
            {
               // On a selection change the old backend stops signalling this task before
               // References.copy moves intBackend to the new one. The local backend reference is
               // cleaned up in finally in every case.
               if (!intBackend.equals(backend))
               {
                  intBackend.systemIdentifierStatusService().removeStatusUpdatedSignalable(isTask.asSignalable());
                  
                  intBackend = References.copy(intBackend, backend);
                  intBackend.systemIdentifierStatusService().completeAnchor(isTrs.parentAnchorFactory());
               }
            }
            finally
            {
               References.cleanup(backend);
            }
            
            // Added after any swap, so status changes on the backend now in use schedule another
            // run.
            intBackend.systemIdentifierStatusService().addStatusUpdatedSignalable(isTask.asSignalable());
            status = intBackend.systemIdentifierStatusService().getStatus();
         }
         // The event and the trace property change only when the status actually differs, so
         // reruns caused by other signals send nothing.
         if (!status.equals(intStatus))
         {
            intStatus = status;
            if (intStatus.isPresent())
            {
               isTrs.setProperty("status", intStatus.get());
            }
            else
            {
               isTrs.delProperty("status");
            }
            
            // The event carries no status; clients are expected to call the get function to read
            // it.
            fixRpcServerClientUserPermissionsService.session().send(SYSTEM_IDENTIFIER_STATUS_UPDATED_EVENT);
         }
         
         // Drains every queued request in this run. The finally block cleans up each polled
         // optional, including the empty one that ends the loop.
         while (true)
         {
            final PbOptional<RpcRequest> request = intRequestQueue.poll();
            try
            {
               if (!request.isPresent())
               {
                  break;
               }
               
               request.get().completeAnchor(isTrs.childAnchorFactory());
               
               if (request.get().getFunction().equals(SYSTEM_IDENTIFIER_STATUS_GET_FUNCTION))
               {
                  processGetSystemIdentifierStatus(request.get());
               }
               else if (request.get().getFunction().equals(SYSTEM_IDENTIFIER_REFRESH_FUNCTION))
               {
                  // Refresh waits on the backend, so it is answered later by its coroutine instead
                  // of inside this loop.
                  intPendingCoroutines.add(new RefreshSystemIdentifierRpcCoroutine(request.get()));
               }
               else
               {
                  RpcResponseUtils.completeWithUnknownFunction(request.get(), isTrs, getClass(), trsMethod);
               }
            }
            finally
            {
               References.cleanup(request);
            }
         }
         // Registered after draining so a request arriving later schedules another run.
         intRequestQueue.addCanPollAlertable(isTask.asAlertable());

         // Runs after the queue is drained so refresh coroutines added in this pass start in the
         // same run.
         intPendingCoroutines.processAll();
      }
      
      @Override
      protected void onReleaseImpl()
      {
         // Signals are removed and functions unregistered before the queue is cleared and
         // references are dropped, so no new work reaches this task while it is being released.
         fixRpcServerClientUserPermissionsService.removePermissionsUpdatedSignalable(isTask.asSignalable());
         fixBackendSelectionService.removeValueUpdatedSignalable(isTask.asSignalable());
         intBackend.systemIdentifierStatusService().removeStatusUpdatedSignalable(isTask.asSignalable());

         fixRpcFunctionRegistrar.removeFunction(SYSTEM_IDENTIFIER_STATUS_GET_FUNCTION);
         fixRpcFunctionRegistrar.removeFunction(SYSTEM_IDENTIFIER_REFRESH_FUNCTION);
         intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
         intRequestQueue.clear();
         
         References.cleanup(fixRpcFunctionRegistrar);
         References.cleanup(fixRpcServerClientUserPermissionsService);
         References.cleanup(fixUserManagement);
         References.cleanup(fixBackendSelectionService);
         References.cleanup(intBackend);
         
         References.cleanup(intRequestQueue);
         
         super.onReleaseImpl();
      }

      /**
       * A failed check completes the request inside checkPermissions, which signals this with
       * RpcRequestCompletedException, so the catch only returns. On success the reply comes from
       * the cached intStatus, not from a fresh backend query.
       */
      private void processGetSystemIdentifierStatus(final RpcRequest request)
      {
         final String trsMethod = "processGetAnynodeHotStandbyStatus";
         
         PbArguments.checkNotNull(request, "request");

         try
         {
            RpcPermissionsUtils.checkPermissions(
               request,
               isTrs,
               getClass(),
               trsMethod,
               fixUserManagement,
               SYSTEM_IDENTIFIER_STATUS_GET_MINIMUM_PERMISSIONS,
               "get the system identifier status"
            );
         }
         catch (RpcRequestCompletedException e)
         {
            return;
         }

         if (intStatus.isPresent())
         {
            final PbStore.Builder result = PbStore.Builder.newInstance();
            result.setStore("status", intStatus.get().store());
            request.complete(result.build());
         }
         else
         {
            // With no status cached, the request completes without a result store.
            request.complete();
         }
      }

      /**
       * Advances across several processImpl calls: a null intResult means the refresh has not
       * started yet, and later calls only poll the result's end state.
       */
      private final class RefreshSystemIdentifierRpcCoroutine
      extends PbNoExceptCoroutine<PbVoid>
      {
         private final RpcRequest fixRequest;

         private PbFutureResult<PbVoid, PbException> intResult;

         private RefreshSystemIdentifierRpcCoroutine(final RpcRequest request)
         {
            PbArguments.checkNotNull(request, "request");

            fixRequest = References.retain(request);
         }

         @Override
         protected void processImpl()
         {
            final String trsMethod = "processImpl";

            // A halted coroutine leaves its request to releaseImpl, which answers it with service
            // unavailable.
            if (extHalt)
            {
               setHaltException();
               return;
            }

            if (intResult == null)
            {
               try
               {
                  RpcPermissionsUtils.checkPermissions(
                     fixRequest,
                     isTrs,
                     getClass(),
                     trsMethod,
                     fixUserManagement,
                     SYSTEM_IDENTIFIER_REFRESH_MINIMUM_PERMISSIONS,
                     "refresh the system identifier"
                  );
               }
               catch (RpcRequestCompletedException e)
               {
                  // checkPermissions has already completed the request, so the coroutine just
                  // finishes.
                  setResult(PbVoid.getInstance());
                  return;
               }

               // The request's session is created if it is missing, then refreshed before the
               // backend refresh starts.
               fixRequest.sessionOrCreateSession().refresh();

               // The refresh runs on whichever backend is selected at this moment. Its end signal
               // schedules the task, whose next processAll calls processImpl again.
               intResult = intBackend.systemIdentifierStatusService().refresh();
               intResult.addEndSignalable(isTask.asSignalable());
            }
            if (!intResult.isEnd())
            {
               return;
            }
            try
            {
               // A failure surfaces here as PbException and is reported to the client as a generic
               // reason error rather than the exception itself.
               intResult.get();
            }
            catch (PbException e)
            {
               fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Refreshing the system identifier failed."));
               setResult(PbVoid.getInstance());
               return;
            }

            fixRequest.complete(); 
            setResult(PbVoid.getInstance());
         }

         /**
          * Guarantees each refresh request gets a reply: any request still open when the coroutine
          * is released, for example after a halt, is completed with service unavailable.
          */
         @Override
         protected boolean releaseImpl()
         {
            if (!fixRequest.isCompleted())
            {
               fixRequest.completeWithServiceUnavailable();
            }
            
            References.cleanup(fixRequest);

            return true;
         }
      }
   }
}
