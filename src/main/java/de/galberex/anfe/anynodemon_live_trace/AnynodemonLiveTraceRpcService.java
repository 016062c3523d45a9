/*
 * Serves one RPC function that reports whether anynodemon live trace access data is currently
 * present. Imp registers that function with the registrar when it is built, so matching requests
 * land in its private request queue. startImpl asks the queue to alert the task once polling is
 * possible, and runImpl then drains the queue and dispatches each request. An availability request
 * first has the caller's permissions checked through user management, then gets a boolean
 * "available" payload taken from the access data service. Releasing Imp unregisters the function
 * and drops every retained reference.
 */
package de.galberex.anfe.anynodemon_live_trace;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;

public final class AnynodemonLiveTraceRpcService extends SyncHaltTaskTemplate
{
   public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodemonLiveTraceRpcService.class);
   /**
    * Pairs each served function with a default duration value; it is filled once in the static
    * block and cannot be changed afterwards.
    */
   public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
   
   private final static RpcFunction ANYNODEMON_LIVE_TRACE_AVAILABLE_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_ANYNODEMON_LIVE_TRACE_AVAILABLE");
   
   static
   {
      final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
      rpcFunctionsBuilder.put(ANYNODEMON_LIVE_TRACE_AVAILABLE_FUNCTION, PbDefaultable.<PbDuration> getDefault());
      // The map is built mutably and then copied into an ImmutableMap, so the public field exposes
      // a read-only view.
      RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
   }
   
   public static AnynodemonLiveTraceRpcService newInstance(final RpcFunctionRegistrar
      rpcFunctionRegistrar, final UserManagement userManagement, final AnynodemonLiveTraceAccessDataService
      anynodemonLiveTraceAccessDataService, final TraceAnchorFactory anchorFactory)
   {
      final Imp imp = new Imp(rpcFunctionRegistrar, userManagement, anynodemonLiveTraceAccessDataService, anchorFactory);
      // The finally drops this method's own reference to imp whether construction succeeds or
      // throws, leaving ownership with whatever the service constructor kept.
      try
      {
         return new AnynodemonLiveTraceRpcService(imp);
      }
      finally
      {
         References.cleanup(imp);
      }
   }
   
   private AnynodemonLiveTraceRpcService(final Imp imp)
   {
      super(SORT, imp);
   }
   
   final static class Imp extends SyncHaltTaskTemplate.Imp
   {
      public static final ReferenceCountedObjectSort SORT =
         ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
      private final RpcFunctionRegistrar rpcFunctionRegistrar;
      private final UserManagement userManagement;
      private final AnynodemonLiveTraceAccessDataService anynodemonLiveTraceAccessDataService;
      /**
       * Owned by Imp; it collects requests for the registered function until runImpl polls them,
       * and it is cleaned up in onReleaseImpl.
       */
      private final RpcRequestQueue requestQueue = RpcRequestQueue.newInstance();
      
      private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar, final UserManagement userManagement, final
         AnynodemonLiveTraceAccessDataService anynodemonLiveTraceAccessDataService, final TraceAnchorFactory
         anchorFactory)
      {
         super(SORT, AnynodemonLiveTraceRpcService.class, anchorFactory);
         // All arguments are checked before anything is retained or registered, so a null argument
         // leaves no registration behind.
         PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
         PbArguments.checkNotNull(userManagement, "userManagement");
         PbArguments.checkNotNull(anynodemonLiveTraceAccessDataService, "anynodemonLiveTraceAccessDataService");
         this.rpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
         // Registration happens here rather than in startImpl, so requests can queue up before the
         // task starts; they wait until the alert set in startImpl wakes the task.
         this.rpcFunctionRegistrar.addFunction(ANYNODEMON_LIVE_TRACE_AVAILABLE_FUNCTION, requestQueue);
         this.userManagement = References.retain(userManagement);
         this.anynodemonLiveTraceAccessDataService = References.retain(anynodemonLiveTraceAccessDataService);
      }
      
      @Override
      protected void onReleaseImpl()
      {
         // The function is unregistered first so no new requests arrive, and the alertable is
         // detached before the queue itself is cleaned up.
         rpcFunctionRegistrar.removeFunction(ANYNODEMON_LIVE_TRACE_AVAILABLE_FUNCTION);
         requestQueue.removeCanPollAlertable(isTask.asAlertable());
         References.cleanup(rpcFunctionRegistrar);
         References.cleanup(userManagement);
         References.cleanup(anynodemonLiveTraceAccessDataService);
         References.cleanup(requestQueue);
      }
      
      @Override
      protected void startImpl()
      {
         // Starting only arms the wake-up; all request handling happens in runImpl.
         requestQueue.addCanPollAlertable(isTask.asAlertable());
      }
      
      @Override
      protected void runImpl()
      {
         // Each poll returns an optional, and an empty one means the queue is drained and ends the
         // loop.
         while (true)
         {
            final PbOptional<RpcRequest> request = requestQueue.poll();
            try
            {
               if (! request.isPresent())
               {
                  break;
               }
               // The request's anchor is completed from this task's child anchor factory before
               // dispatch, so trace output from handling is attached beneath this task.
               request.get().completeAnchor(isTrs.childAnchorFactory());
               if (request.get().getFunction().equals(ANYNODEMON_LIVE_TRACE_AVAILABLE_FUNCTION))
               {
                  processIsAvailable(request.get());
               }
               else
               {
                  // Any function other than the registered one is traced as notable and answered
                  // with an internal server error.
                  isTrs.setNotable();
                  isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                  request.get().completeWithInternalServerError();
               }
            }
            finally
            {
               // Runs for empty and present results alike, and also when handling throws, so each
               // polled optional is released.
               References.cleanup(request);
            }
         }
         // The alertable is added again once the queue is empty, as in startImpl, so the task is
         // woken for later requests.
         requestQueue.addCanPollAlertable(isTask.asAlertable());
      }
      
      private void processIsAvailable(final RpcRequest request)
      {
         PbArguments.checkNotNull(request, "request");
         // The lookup may come back empty; the optional is passed as is to User.getPermissions and
         // User.getDisplayNameTrs.
         final PbOptional<User> user = userManagement.lookup(request.initiatingUser());
         try
         {
            final Permissions permissions = User.getPermissions(user);
            // Both user-interface access and tracing access are required; lacking either one gives
            // a no-permission error and no payload.
            if (! permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
               ! permissions.getTracing().includes(AccessPrivilege.ACCESS))
            {
               isTrs.appendFmtNotable(getClass(), "processIsAvailable",
                  "User has no permission to check if the anynodemon live trace is available. User: %s",
                  User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                  "No permission to check if the anynodemon live trace is available."));
               return;
            }
         }
         finally
         {
            // The looked-up user is released on both the denied and the permitted path before the
            // payload is built.
            References.cleanup(user);
         }
         final de.galberex.pb.PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
         // "available" is true exactly when the access data service currently holds a value.
         payloadBuilder.setValueBool("available", anynodemonLiveTraceAccessDataService.getValue().isPresent());
         request.complete(payloadBuilder.build());
      }
   }
}
