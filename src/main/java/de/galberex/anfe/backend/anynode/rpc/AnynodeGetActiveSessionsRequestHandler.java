/*
 * Serves the RPC function ANYNODEFE_ANYNODE_GET_ACTIVE_SESSIONS. It first checks that the
 * initiating user has ACCESS on the user-interface privilege, then asks the anynode part of the
 * currently selected backend for its active sessions and completes the request with them as a
 * stored response. A missing permission completes the request with a no-permission error, and a
 * missing backend completes it with a conflict. Each reference-counted object it obtains is
 * released through References.cleanup in a finally block, so it is released on early returns and
 * on exceptions alike.
 */
package de.galberex.anfe.backend.anynode.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;

public final class AnynodeGetActiveSessionsRequestHandler
   extends
      AnynodefeRpcBackendRequestHandler
{
   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE, AnynodeGetActiveSessionsRequestHandler.class );

   public static final RpcFunction FUNCTION =
      RpcFunction.newInstance( "ANYNODEFE_ANYNODE_GET_ACTIVE_SESSIONS" );

   public static AnynodeGetActiveSessionsRequestHandler newInstance( UserManagement userManagement,
                                                                     BackendsService backendsService,
                                                                     BackendSelectionService backendSelectionService )
   {
      return new AnynodeGetActiveSessionsRequestHandler( userManagement, backendsService,
         backendSelectionService );
   }

   private AnynodeGetActiveSessionsRequestHandler( UserManagement userManagement,
                                                   BackendsService backendsService,
                                                   BackendSelectionService backendSelectionService )
   {
      super( SORT, userManagement, backendsService, backendSelectionService );
   }

   @Override
   public RpcFunction getFunction()
   {
      return FUNCTION;
   }

   @Override
   public void handle( RpcRequest request )
   {
      PbArguments.checkNotNull( request, "request" );

      // An empty lookup is passed straight to User.getPermissions and User.getDisplayNameTrs,
      // which decide how an unknown user is treated.
      final PbOptional<User> initiatingUser = fixUserManagement.lookup( request.initiatingUser() );
      try
      {
         final Permissions permissions = User.getPermissions( initiatingUser );

         // Only exactly ACCESS passes; every other privilege value rejects the request.
         if( permissions.getUserInterface() != AccessPrivilege.ACCESS )
         {
            request.traceStream().setNotable();
            request.traceStream().appendFmt( getClass(), "handle",
               "User has no permission to get the active sessions. User: %s",
               User.getDisplayNameTrs( initiatingUser ) );

            request.completeWithError(
               AnynodefeNoPermissionRpcException.newInstance( "No permission to get the active sessions." ) );
            return;
         }
      }
      finally
      {
         // The user is released before the backend lookup because it is needed only for the
         // permission check, both when that check rejects and when it passes.
         References.cleanup( initiatingUser );
      }

      // The selection service's current value chooses the backend; an empty result means no
      // backend matches it.
      final PbOptional<? extends Backend<?, ?>> backend =
         fixBackendsService.getBackend( fixBackendSelectionService.getValue() );
      try
      {
         if( !backend.isPresent() )
         {
            request.traceStream().setNotable();
            request.traceStream().append( getClass(), "handle", "No backend selected." );

            // Without a selected backend the request cannot be served in the current state, so it
            // ends as a conflict rather than as an error.
            request.completeWithConflict();
            return;
         }

         // This reference is released in its own finally block, nested inside the backend's, so
         // the anynode backend is released before the backend that supplied it.
         final AnynodeBackend anynodeBackend = backend.get().getAnynodeBackend();
         try
         {
            // The sessions are fetched and stored while the anynode backend is still referenced,
            // since its cleanup runs only after complete returns.
            request.complete(
               AnynodeGetActiveSessionsResponseData.Builder.newInstance().setActiveSessions(
                  anynodeBackend.getActiveSessions() ).store() );
         }
         finally
         {
            References.cleanup( anynodeBackend );
         }
      }
      finally
      {
         References.cleanup( backend );
      }
   }
}
