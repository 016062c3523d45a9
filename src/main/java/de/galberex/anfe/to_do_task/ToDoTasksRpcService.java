package de.galberex.anfe.to_do_task;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.BackendToDoTaskRpcSessionService;
import de.galberex.anfe.password_change.PasswordChangeToDoTaskOptions;
import de.galberex.anfe.password_change.PasswordChangeToDoTaskService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;

import java.util.HashMap;

public final class ToDoTasksRpcService extends SyncHaltTaskTemplate
{
   public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, ToDoTasksRpcService.class);

   /** Supported RPC functions of the {@link ToDoTasksRpcService} */
   public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

   /**
    * The only function Imp registers with the registrar and the only one runImpl answers; any
    * other function reaching the queue is completed with an internal server error.
    */
   private static final RpcFunction GET_TO_DO_TASKS_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_GET_TO_DO_TASKS");

   /**
    * Sent to the session with only its name each time checkTasks finds a changed merged set, so a
    * client reads the new set by calling GET_TO_DO_TASKS_FUNCTION.
    */
   private static final RpcEventName EVENT_NAME =
      RpcEventName.newInstance("ANYNODEFE_TO_DO_TASKS_UPDATED");

   static
   {
      HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder =
         new HashMap<RpcFunction, PbDefaultable<PbDuration>>();

      // Registered with the default duration value rather than an explicit one.
      rpcFunctionsBuilder.put(GET_TO_DO_TASKS_FUNCTION, PbDefaultable.getDefault());

      // Copied into an immutable map so callers of the public constant cannot change the function
      // list.
      RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
   }

   /**
    * Creates a new {@link ToDoTasksRpcService} instance.
    *
    * @param eventTransferSession
    *    event transmission session.
    * @param rpcFunctionRegistrar
    *    RPC function registrar.
    * @param backendToDoTaskRpcSessionService
    *    backend ToDo task RPC session service.
    * @param passwordChangeToDoTaskService
    *    password change ToDo task service.
    * @param systemToDoTaskService
    *    system ToDo task service.
    * @param userManagement
    *    user management.
    * @param anchorFactory
    *    anchor factory.
    * @return the new {@link ToDoTasksRpcService} instance
    */
   public static ToDoTasksRpcService newInstance(
      RpcServerClientSession eventTransferSession,
      RpcFunctionRegistrar rpcFunctionRegistrar,
      BackendToDoTaskRpcSessionService backendToDoTaskRpcSessionService,
      PasswordChangeToDoTaskService passwordChangeToDoTaskService,
      SystemToDoTaskService systemToDoTaskService,
      UserManagement userManagement,
      TraceAnchorFactory anchorFactory)
   {
      Imp imp = new Imp(
         eventTransferSession,
         rpcFunctionRegistrar,
         backendToDoTaskRpcSessionService,
         passwordChangeToDoTaskService,
         systemToDoTaskService,
         userManagement,
         anchorFactory);
      // The finally releases this method's own reference to imp on both the normal and the
      // exception path, so a failing constructor does not leave it held.
      try
      {
         return new ToDoTasksRpcService(imp);
      }
      finally
      {
         References.cleanup(imp);
      }
   }

   private ToDoTasksRpcService(Imp imp)
   {
      super(SORT, imp);
   }

   /**
    * Implementation of {@link ToDoTasksRpcService}.
    */
   static final class Imp extends SyncHaltTaskTemplate.Imp
   {
      public static final ReferenceCountedObjectSort SORT =
         ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, ToDoTasksRpcService.Imp.class);
      /**
       * Fields with the fix prefix are retained in the constructor and released in onReleaseImpl.
       */
      private final RpcServerClientSession fixEventTransferSession;
      private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
      private final BackendToDoTaskRpcSessionService fixBackendToDoTaskRpcSessionService;
      private final PasswordChangeToDoTaskService fixPasswordChangeToDoTaskService;
      private final SystemToDoTaskService fixSystemToDoTaskService;
      private final UserManagement fixUserManagement;

      /**
       * Receives GET_TO_DO_TASKS_FUNCTION requests from the registrar; runImpl polls it until it
       * is empty.
       */
      private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
      /**
       * User last read from the session. The password change service registers signalables per
       * user, so this value is needed to remove the registration for the same user later.
       */
      private PbOptional<UsrUser> intUser = PbOptional.empty();
      private ToDoTaskOptionsSet intBackendTaskOptions = ToDoTaskOptionsSet.getEmptyInstance();
      /**
       * Cached result of each source, compared with equals on every checkTasks to detect changes;
       * intTaskOptions holds the merged set that requests receive.
       */
      private PbOptional<PasswordChangeToDoTaskOptions> intPasswortChangeTaskOptions = PbOptional.empty();
      private ToDoTaskOptionsSet intSystemTaskOptions = ToDoTaskOptionsSet.getEmptyInstance();
      private ToDoTaskOptionsSet intTaskOptions = ToDoTaskOptionsSet.getEmptyInstance();

      private Imp(
         RpcServerClientSession eventTransferSession,
         RpcFunctionRegistrar rpcFunctionRegistrar,
         BackendToDoTaskRpcSessionService backendToDoTaskRpcSessionService,
         PasswordChangeToDoTaskService passwordChangeToDoTaskService,
         SystemToDoTaskService systemToDoTaskService,
         UserManagement userManagement,
         TraceAnchorFactory anchorFactory)
      {
         super(SORT, ToDoTasksRpcService.class, anchorFactory);

         // All arguments are checked before any of them is retained, so a null argument fails
         // without taking a reference.
         PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
         PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
         PbArguments.checkNotNull(backendToDoTaskRpcSessionService, "backendToDoTaskRpcSessionService");
         PbArguments.checkNotNull(passwordChangeToDoTaskService, "passwordChangeToDoTaskService");
         PbArguments.checkNotNull(systemToDoTaskService, "systemToDoTaskService");
         PbArguments.checkNotNull(userManagement, "userManagement");

         fixEventTransferSession = References.retain(eventTransferSession);
         fixEventTransferSession.completeAnchor(isTrs.parentAnchorFactory());

         fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
         fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());
         // Registered in the constructor, so requests can queue before startImpl; they wait until
         // the first run polls them.
         fixRpcFunctionRegistrar.addFunction(GET_TO_DO_TASKS_FUNCTION, intRequestQueue);

         fixBackendToDoTaskRpcSessionService = References.retain(backendToDoTaskRpcSessionService);
         fixBackendToDoTaskRpcSessionService.completeAnchor(isTrs.parentAnchorFactory());

         fixPasswordChangeToDoTaskService = References.retain(passwordChangeToDoTaskService);
         fixPasswordChangeToDoTaskService.completeAnchor(isTrs.parentAnchorFactory());

         fixSystemToDoTaskService = References.retain(systemToDoTaskService);
         fixSystemToDoTaskService.completeAnchor(isTrs.parentAnchorFactory());

         fixUserManagement = References.retain(userManagement);
         fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
      }

      @Override
      protected void onReleaseImpl()
      {
         // Signalables and the function are removed while the references are still held; the
         // references are cleaned up only afterwards.
         fixEventTransferSession.removeUserUpdatedSignalable(isTask.asSignalable());

         fixBackendToDoTaskRpcSessionService.removeToDoTaskOptionsUpdatedSignalable(isTask.asSignalable());
         // The password change registration exists only for a known user, so it is removed only
         // when intUser is set.
         if (intUser.isPresent())
         {
            fixPasswordChangeToDoTaskService.removeToDoTaskOptionsUpdatedSignalable(
               intUser.get(),
               isTask.asSignalable());
         }
         fixSystemToDoTaskService.removeToDoTaskOptionsUpdatedSignalable(isTask.asSignalable());

         fixRpcFunctionRegistrar.removeFunction(GET_TO_DO_TASKS_FUNCTION);
         intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

         References.cleanup(fixEventTransferSession);
         References.cleanup(fixRpcFunctionRegistrar);
         References.cleanup(fixBackendToDoTaskRpcSessionService);
         References.cleanup(fixPasswordChangeToDoTaskService);
         References.cleanup(fixSystemToDoTaskService);
         References.cleanup(fixUserManagement);

         References.cleanup(intRequestQueue);
         References.cleanup(intUser);
         super.onReleaseImpl();
      }

      @Override
      protected void startImpl()
      {
         // The alertable is added before the first run, so a request that arrives during or after
         // that run still wakes the task.
         intRequestQueue.addCanPollAlertable(isTask.asAlertable());
         runImpl();
      }

      @Override
      protected void runImpl()
      {
         // Runs before the queue is drained, so requests answered in this run get the freshly
         // merged set.
         checkTasks();

         for (;;)
         {
            // An empty result means the queue is drained and ends the loop.
            PbOptional<RpcRequest> request = intRequestQueue.poll();
            try
            {
               if (!request.isPresent())
               {
                  break;
               }
               else
               {
                  request.get().completeAnchor(isTrs.childAnchorFactory());
                  if (request.get().getFunction().equals(GET_TO_DO_TASKS_FUNCTION))
                  {
                     processGetToDoTasks(request.get());
                  }
                  else
                  {
                     isTrs.setNotable();
                     isTrs.appendFmt(
                        getClass(),
                        "runImpl",
                        "Unexpected request: %s",
                        request.get().getFunction());

                     request.get().completeWithInternalServerError();
                  }
               }
            }
            finally
            {
               // Releases each polled value, the empty one included, whatever the branch taken.
               References.cleanup(request);
            }
         }

         // Registers the alertable again once the queue is drained, as startImpl did, for requests
         // that arrive after this run.
         intRequestQueue.addCanPollAlertable(isTask.asAlertable());
      }

      private void checkTasks()
      {
         boolean changed = false;

         // Registrations are repeated on each run, not only at start.
         fixEventTransferSession.addUserUpdatedSignalable(isTask.asSignalable());

         PbOptional<UsrUser> newUser = fixEventTransferSession.getUser();
         try
         {
            // On a user switch from A to B, A's password change registration is removed here and
            // B's is added below; with no user the password change entry becomes empty.
            if (!intUser.equals(newUser))
            {
               if (intUser.isPresent())
               {
                  fixPasswordChangeToDoTaskService.removeToDoTaskOptionsUpdatedSignalable(
                     intUser.get(),
                     isTask.asSignalable());
               }
               // Replaces the held user with a copy of newUser, which is released in the finally
               // just below.
               intUser = References.copy(intUser, newUser);
            }
         }
         finally
         {
            References.cleanup(newUser);
         }

         PbOptional<PasswordChangeToDoTaskOptions> newPasswortChangeTaskOptions;
         if (intUser.isPresent())
         {
            fixPasswordChangeToDoTaskService.addToDoTaskOptionsUpdatedSignalable(
               intUser.get(),
               isTask.asSignalable());
            // Options are read after the signalable is added, so an update that occurs between the
            // two steps still signals the task.
            newPasswortChangeTaskOptions = fixPasswordChangeToDoTaskService.getToDoTaskOptions(intUser.get());
         }
         else
         {
            newPasswortChangeTaskOptions = PbOptional.empty();
         }
         // Each source sets changed only when its new value differs by equals from the cached one.
         if (!intPasswortChangeTaskOptions.equals(newPasswortChangeTaskOptions))
         {
            intPasswortChangeTaskOptions = newPasswortChangeTaskOptions;
            changed = true;
         }

         fixBackendToDoTaskRpcSessionService.addToDoTaskOptionsUpdatedSignalable(isTask.asSignalable());
         ToDoTaskOptionsSet newBackendTaskOptions = fixBackendToDoTaskRpcSessionService.getToDoTaskOptions();
         if (!intBackendTaskOptions.equals(newBackendTaskOptions))
         {
            intBackendTaskOptions = newBackendTaskOptions;
            changed = true;
         }

         fixSystemToDoTaskService.addToDoTaskOptionsUpdatedSignalable(isTask.asSignalable());
         ToDoTaskOptionsSet newSystemTaskOptions = fixSystemToDoTaskService.getToDoTaskOptions();
         if (!intSystemTaskOptions.equals(newSystemTaskOptions))
         {
            intSystemTaskOptions = newSystemTaskOptions;
            changed = true;
         }

         // The merged set is rebuilt and the event sent only on a change. The order is the backend
         // entries first, then the password change entry if present, then the system entries.
         if (changed)
         {
            ToDoTaskOptionsSet.Builder valueBuilder = intBackendTaskOptions.newBuilder();
            if (intPasswortChangeTaskOptions.isPresent())
            {
               valueBuilder.add(intPasswortChangeTaskOptions.get());
            }
            valueBuilder.addAll(intSystemTaskOptions);
            intTaskOptions = valueBuilder.build();

            fixEventTransferSession.send(EVENT_NAME);
         }
      }

      private void processGetToDoTasks(RpcRequest request)
      {
         PbArguments.checkNotNull(request, "request");

         // The user is looked up from the request's initiating user; the finally below releases it
         // even when the request is refused.
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try
         {
            Permissions permissions = User.getPermissions(user);
            // Requires ACCESS on the user interface privilege; otherwise the denial is logged, the
            // request fails with a no-permission error and no task options are returned.
            if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
            {
               isTrs.setNotable();
               isTrs.appendFmt(
                  getClass(),
                  "processGetToDoTasks",
                  "User has no permission to get ToDo tasks. User: %s",
                  User.getDisplayNameTrs(user));

               request.completeWithError(
                  AnynodefeNoPermissionRpcException.newInstance("No permission to get ToDo tasks."));
               return;
            }
         }
         finally
         {
            References.cleanup(user);
         }

         // The request's session is refreshed before the stored form of the current merged set is
         // returned.
         request.sessionOrCreateSession().refresh();
         request.complete(intTaskOptions.store());
      }
   }
}
