/*
 * Serves one RPC function that returns the state of the identity vault service bound to the
 * currently selected object, and sends a state-updated event to the session whenever that state
 * changes. The factory builds an Imp and wraps it. The Imp keeps the collaborators it is given for
 * its whole life. Each task pass re-subscribes to the permission, object-name, backend,
 * map-service and service signals, so any of them re-runs the pass. The pass then recomputes the
 * state and drains the request queue, which is filled by the registrar.
 */
package de.galberex.anfe.rpc_server_client.backend.digital_identity_and_trust.certificate_issuance;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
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
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Duration;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreOptions;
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

public final class AnynodeDigitalIdentityAndTrustIdentityVaultRpcService extends AsyncHaltTaskTemplate
{
   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,AnynodeDigitalIdentityAndTrustIdentityVaultRpcService.class);

   /**
    * Every collaborator and the trace anchor factory are handed to the Imp. The Imp retains them,
    * registers the RPC function, and resolves the initial map service from the currently selected
    * backend.
    */
   public static AnynodeDigitalIdentityAndTrustIdentityVaultRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,UserDataUpdatedSignaler rpcServerClientUserPermissionsService,UserManagement userManagement,BackendSelectionService backendSelectionService,AnynodeObjectSelectionRpcService anynodeObjectSelectionRpcService,TraceAnchorFactory anchorFactory)
   {
      Imp imp = new Imp(rpcFunctionRegistrar,rpcServerClientUserPermissionsService,userManagement,backendSelectionService,anynodeObjectSelectionRpcService,anchorFactory);

      try
      {
         return new AnynodeDigitalIdentityAndTrustIdentityVaultRpcService(imp);
      }
      finally
      {
         // The factory's own reference to imp is dropped here, whether the constructor returns or
         // throws.
         References.cleanup(imp);
      }
   }

   private AnynodeDigitalIdentityAndTrustIdentityVaultRpcService(Imp imp)
   {
      super(SORT,imp);
   }

   private Imp imp()
   {
      return (Imp)imp;
   }

   private static final RpcFunction DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_FUNCTION = RpcFunction.newInstance("ANYNODEFE_DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET");
   /**
    * The minimum rights are user-interface access plus read access in both configuration and
    * monitoring mode. They are used twice. In runImpl they are checked against the session's
    * permissions to decide whether the state is tracked at all. Per request, they are checked
    * again through UserManagement.
    */
   private static final Permissions DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_MINIMUM_PERMISSIONS =
         Permissions.Builder.newInstance()
                            .setUserInterface(AccessPrivilege.ACCESS)
                            .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
                            .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
                            .build();

   private static final RpcEventName DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_UPDATED");

   /**
    * Maps each RPC function of this service to a Duration setting. Its only entry, the state-get
    * function, uses the default.
    */
   public static final ImmutableMap<RpcFunction, Defaultable<Duration>> RPC_FUNCTIONS;

   static
   {
      HashMap<RpcFunction, Defaultable<Duration>> rpcFunctionsBuilder = new HashMap<>();

      rpcFunctionsBuilder.put(DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_FUNCTION,Defaultable.getDefault());

      RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
   }


   /**
    * Holds the task logic. The fix* fields are retained in the constructor and released in
    * onReleaseImpl. The int* fields are working state that only runImpl rewrites between passes.
    */
   private static final class Imp extends AsyncHaltTaskTemplate.Imp
   {
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,Imp.class);

      private Imp(RpcFunctionRegistrar rpcFunctionRegistrar,UserDataUpdatedSignaler rpcServerClientUserPermissionsService,UserManagement userManagement,BackendSelectionService backendSelectionService,AnynodeObjectSelectionRpcService anynodeObjectSelectionRpcService,TraceAnchorFactory anchorFactory)
      {
         super(SORT,AnynodeDigitalIdentityAndTrustIdentityVaultRpcService.class,anchorFactory);

         Arguments.checkNotNull(rpcFunctionRegistrar,
                                "rpcFunctionRegistrar");

         Arguments.checkNotNull(userManagement,
                                "userManagement");

         Arguments.checkNotNull(backendSelectionService,
                                "backendSelectionService");

         fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
         // Each retained collaborator gets its trace anchor completed from this task's parent
         // anchor factory.
         fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());
         // Requests for the function are delivered into intRequestQueue, which runImpl drains.
         fixRpcFunctionRegistrar.addFunction(DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_FUNCTION,intRequestQueue);

         fixRpcServerClientUserPermissionsService = References.retain(rpcServerClientUserPermissionsService);
         fixRpcServerClientUserPermissionsService.completeAnchor(isTrs.parentAnchorFactory());
         fixUserManagement = References.retain(userManagement);
         fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
         fixBackendSelectionService = References.retain(backendSelectionService);
         fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());
         fixAnynodeObjectSelectionRpcService = References.retain(anynodeObjectSelectionRpcService);
         fixAnynodeObjectSelectionRpcService.completeAnchor(isTrs.parentAnchorFactory());

         // The backend is borrowed only to fetch the initial map service and is released in
         // finally. This leaves intMapService non-null before the first pass, which runImpl relies
         // on when it compares and unsubscribes.
         Backend<?,?> backend = fixBackendSelectionService.getBackend();

         try
         {
            intMapService = backend.getAnynodeDigitalIdentityAndTrustIdentityVaultMapService();
         }
         finally
         {
            References.cleanup(backend);
         }
      }

      @Override
      protected void startImpl()
      {
         // Only schedules the first pass. All later passes are triggered by the signalables and
         // the alertable registered inside runImpl.
         isTask.schedule();
      }

      @Override
      protected void runImpl()
      {
         final String trsMethod = "runImpl";

         // haltTask is called and the rest of this pass is skipped.
         if(extHalt)
         {
            haltTask();
            return;
         }

         // The state starts out empty on every pass. If the session lacks the minimum permissions,
         // or no object or service is found, empty is what gets compared against intState below.
         Optional<DigitalIdentityAndTrustIdentityVaultServiceState> state = Optional.empty();

         // Registered before permissions are read, so a permission change re-runs the pass.
         fixRpcServerClientUserPermissionsService.addPermissionsUpdatedSignalable(isTask.asSignalable());

         Permissions permissions = fixRpcServerClientUserPermissionsService.getPermissions();

         if(permissions.includes(DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_MINIMUM_PERMISSIONS))
         {
            fixAnynodeObjectSelectionRpcService.addObjectNameUpdatedSignalable(isTask.asSignalable());
            // If the selected object name is absent, the local service below stays empty.
            // intService is then replaced by empty, and the old service is unsubscribed.
            intObjectName = fixAnynodeObjectSelectionRpcService.getObjectName();

            Optional<DigitalIdentityAndTrustIdentityVaultService> service = Optional.empty();
            try
            {
               if(intObjectName.isPresent())
               {
                  fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());

                  Backend<?,?> backend = fixBackendSelectionService.getBackend();

                  try
                  {
                     // When the selected backend now offers a different map service, this task
                     // stops listening to the old one before swapping it in with References.set.
                     // Otherwise the old one would keep waking this task.
                     if(!backend.anynodeDigitalIdentityAndTrustIdentityVaultMapService().equals(intMapService))
                     {
                        intMapService.removeServicesUpdatedSignalable(isTask.asSignalable());
                        intMapService = References.set(intMapService,backend.getAnynodeDigitalIdentityAndTrustIdentityVaultMapService());
                     }
                  }
                  finally
                  {
                     References.cleanup(backend);
                  }

                  intMapService.addServicesUpdatedSignalable(isTask.asSignalable());
                  // Looks up the service for the selected object name in the current map service.
                  // The result may be empty when the map has no entry for that name.
                  service = intMapService.getService(intObjectName.get());
               }

               // Only on a change is the old service unsubscribed and replaced. An unchanged
               // service keeps its existing subscription and reference.
               if(!service.equals(intService))
               {
                  if(intService.isPresent())
                  {
                     intService.get().removeStateUpdatedSignalable(isTask.asSignalable());
                  }

                  intService = References.copy(intService,service);
               }
            }
            finally
            {
               // The reference held by the local optional from getService is released on every
               // path, including after it was copied into intService.
               References.cleanup(service);
            }

            if(intService.isPresent())
            {
               intService.get().addStateUpdatedSignalable(isTask.asSignalable());
               // The state is read only after re-subscribing, so a change that arrives after this
               // read still schedules another pass.
               state = Optional.of(intService.get().getState());
            }
         }

         // The event is sent only when the state differs from the last published one. For example,
         // a pass that loses permission turns a present state into empty and sends one event. The
         // pass after that, still empty, sends none.
         if(!state.equals(intState))
         {
            intState = state;
            isTrs.setProperty("state",intState);
            fixRpcServerClientUserPermissionsService.session().send(DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_UPDATED_EVENT);
         }

         // Drains every queued request in this pass. The loop ends when poll returns empty.
         for(;;)
         {
            Optional<RpcRequest> request = intRequestQueue.poll();

            try
            {
               if(!request.isPresent())
               {
                  break;
               }

               // Child anchors tie each request's tracing to this task.
               request.get().completeAnchor(isTrs.childAnchorFactory());

               if(request.get().getFunction().equals(DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_FUNCTION))
               {
                  processGetAnynodeDigitalIdentityAndTrustIdentityVaultServiceState(request.get());
               }
               else
               {
                  // Any function other than the state-get one is completed with an
                  // unknown-function response.
                  RpcResponseUtils.completeWithUnknownFunction(request.get(),isTrs,getClass(),trsMethod);
               }
            }
            finally
            {
               // Each polled optional is released in finally, including the empty one that ends
               // the loop.
               References.cleanup(request);
            }
         }

         // Registered after draining, so a request queued later wakes the task for another pass.
         intRequestQueue.addCanPollAlertable(isTask.asAlertable());
      }

      /**
       * Answers with the state cached by the last pass rather than querying the service. A request
       * handled in the same pass as a state change therefore already sees the new state.
       */
      private void processGetAnynodeDigitalIdentityAndTrustIdentityVaultServiceState(RpcRequest request)
      {
         final String trsMethod = "processGetAnynodeDigitalIdentityAndTrustIdentityVaultServiceState";

         Arguments.checkNotNull(request,
                                "request");

         try
         {
            // This checks the requesting user's rights, not the session's. On refusal the helper
            // completes the request itself and throws RpcRequestCompletedException, so returning
            // here sends nothing further.
            RpcPermissionsUtils.checkPermissions(request,isTrs,getClass(),trsMethod,fixUserManagement,DIGITAL_IDENTITY_AND_TRUST_IDENTITY_VAULT_SERVICE_STATE_GET_MINIMUM_PERMISSIONS,"get the digital identity and trust identity vault service state");
         }
         catch(RpcRequestCompletedException e)
         {
            return;
         }

         if(intState.isPresent())
         {
            Store.Builder result = Store.Builder.newInstance();
            result.setStore("state",intState.get().store(StoreOptions.SERIALIZATION_INSTANCE));
            request.complete(result.build());
         }
         else
         {
            // With no cached state, the request is completed without a payload rather than with an
            // empty "state" entry.
            request.complete();
         }
      }

      @Override
      protected void onReleaseImpl()
      {
         // The function is unregistered before the queue is cleared, so nothing new is routed to a
         // queue being discarded.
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

         // The superclass teardown runs last, after every reference this Imp holds has been
         // released.
         super.onReleaseImpl();
      }

      private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
      private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;
      private final UserManagement fixUserManagement;
      private final BackendSelectionService fixBackendSelectionService;
      private final AnynodeObjectSelectionRpcService fixAnynodeObjectSelectionRpcService;

      /**
       * Last object name read from the selection service. It is refreshed on each permitted pass.
       */
      private Optional<CsObjectRecordName> intObjectName = Optional.empty();
      private DigitalIdentityAndTrustIdentityVaultMapService intMapService;
      private Optional<DigitalIdentityAndTrustIdentityVaultService> intService = Optional.empty();
      /**
       * Last state published to the session. It is both the change-detection baseline and the
       * value served to requests.
       */
      private Optional<DigitalIdentityAndTrustIdentityVaultServiceState> intState = Optional.empty();
      private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
   }
}
