/*
 * Serves one client session's RPC calls on a backend's configuration working copy. The calls read
 * its state and contents, take over or release exclusive write access, modify, revert, commit or
 * clean it, and import or export objects. The public wrapper only forwards to the inner Imp task.
 * Imp registers every RPC function against a single request queue and works through that queue in
 * runImpl. Each run first refreshes the session user and its write rights, follows the selected
 * backend and whether it has a configuration, and may start an automatic access acquisition. One
 * random token stands for this session in every backend call. Acquiring access and committing are
 * slower steps, so they run as pending operations that complete their request once the backend's
 * future ends and the task runs again.
 */
package de.galberex.anfe.backend.anynode.config;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.anynode_session.CommitProtection;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anynode.config.gwt.ExportGraphDownloadRequestData;
import de.galberex.anfe.backend.anynode.config.gwt.ObjectImportRequestData;
import de.galberex.anfe.backend.anynode.object_export.ObjectExportUtils;
import de.galberex.anfe.backend.anynode.object_import.ObjectImportMode;
import de.galberex.anfe.backend.anynode.object_import.ObjectImportUtils;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.TelephonyTagDefinitions;
import de.galberex.anfe.file_download.IdBasedFileDownloadConnection;
import de.galberex.anfe.file_download.IdBasedFileDownloadRegistration;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcExceptionSeverity;
import de.galberex.anfe.rpc.AnynodefeXzwoIncompatibleRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.Revision;
import de.galberex.base.RevisionMismatchException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcOriginator;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;

import java.util.HashMap;

/**
 * Reference-counted facade that is built only through newInstance. Each public method locks the
 * monitor, rejects calls after release, and forwards to the Imp instance, which holds all the
 * state.
 */
public final class AnynodeConfigWorkingCopyRpcService extends SyncHaltTaskTemplate {
   public static final ReferenceCountedObjectSort SORT =
         ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeConfigWorkingCopyRpcService.class);
   
   /**
    * Maps every function this service handles to its duration setting. It lists the same eleven
    * functions that Imp registers in its constructor and removes in onReleaseImpl, so a function
    * added here must also be added in both of those places and in the dispatch in runImpl.
    */
   public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

   // GetAnynodeConfigWorkingCopyState
   // HasExclusiveAnynodeConfigAccess
   // TakeOverExclusiveAnynodeConfigAccess
   // ReleaseExclusiveAnynodeConfigAccess
   // GetAnynodeConfigWorkingCopy
   // ModifyAnynodeConfigWorkingCopy
   // RevertAnynodeConfigWorkingCopy
   // CommitAnynodeConfigWorkingCopy
   // CleanAnynodeConfigWorkingCopy
   // ObjectImport
   // ObjectExport

   private final static RpcFunction GET_ANYNODE_CONFIG_WORKING_COPY_STATE_FUNCTION =
         RpcFunction.newInstance("ANYNODEFE_GET_ANYNODE_CONFIG_WORKING_COPY_STATE");
   private final static RpcFunction HAS_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION =
         RpcFunction.newInstance("ANYNODEFE_HAS_EXCLUSIVE_ANYNODE_CONFIG_ACCESS");
   private final static RpcFunction TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION =
         RpcFunction.newInstance("ANYNODEFE_TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS");
   private final static RpcFunction RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION =
         RpcFunction.newInstance("ANYNODEFE_RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS");
   private final static RpcFunction GET_ANYNODE_CONFIG_WORKING_COPY_FUNCTION =
         RpcFunction.newInstance("ANYNODEFE_GET_ANYNODE_CONFIG_WORKING_COPY");
   private final static RpcFunction MODIFY_ANYNODE_CONFIG_WORKING_COPY_FUNCTION =
         RpcFunction.newInstance("ANYNODEFE_MODIFY_ANYNODE_CONFIG_WORKING_COPY");
   private final static RpcFunction REVERT_ANYNODE_CONFIG_WORKING_COPY_FUNCTION =
         RpcFunction.newInstance("ANYNODEFE_REVERT_ANYNODE_CONFIG_WORKING_COPY");
   private final static RpcFunction COMMIT_ANYNODE_CONFIG_WORKING_COPY_FUNCTION =
         RpcFunction.newInstance("ANYNODEFE_COMMIT_ANYNODE_CONFIG_WORKING_COPY");
   private final static RpcFunction CLEAN_ANYNODE_CONFIG_WORKING_COPY_FUNCTION =
         RpcFunction.newInstance("ANYNODEFE_CLEAN_ANYNODE_CONFIG_WORKING_COPY");
   private final static RpcFunction OBJECT_IMPORT_FUNCTION = RpcFunction.newInstance("ANYNODEFE_OBJECT_IMPORT");
   private final static RpcFunction OBJECT_EXPORT_FUNCTION = RpcFunction.newInstance("ANYNODEFE_OBJECT_EXPORT");
   
   static {
      // Every entry gets PbDefaultable.getDefault(), so no function carries a duration of its own.
      // The mutable HashMap stays local to this block and only its immutable copy is published.
      HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
      
      rpcFunctionsBuilder.put(GET_ANYNODE_CONFIG_WORKING_COPY_STATE_FUNCTION, PbDefaultable.getDefault());
      rpcFunctionsBuilder.put(HAS_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION, PbDefaultable.getDefault());
      rpcFunctionsBuilder.put(TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION, PbDefaultable.getDefault());
      rpcFunctionsBuilder.put(RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION, PbDefaultable.getDefault());
      rpcFunctionsBuilder.put(GET_ANYNODE_CONFIG_WORKING_COPY_FUNCTION, PbDefaultable.getDefault());
      rpcFunctionsBuilder.put(MODIFY_ANYNODE_CONFIG_WORKING_COPY_FUNCTION, PbDefaultable.getDefault());
      rpcFunctionsBuilder.put(REVERT_ANYNODE_CONFIG_WORKING_COPY_FUNCTION, PbDefaultable.getDefault());
      rpcFunctionsBuilder.put(COMMIT_ANYNODE_CONFIG_WORKING_COPY_FUNCTION, PbDefaultable.getDefault());
      rpcFunctionsBuilder.put(CLEAN_ANYNODE_CONFIG_WORKING_COPY_FUNCTION, PbDefaultable.getDefault());
      rpcFunctionsBuilder.put(OBJECT_IMPORT_FUNCTION, PbDefaultable.getDefault());
      rpcFunctionsBuilder.put(OBJECT_EXPORT_FUNCTION, PbDefaultable.getDefault());
      
      RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
   }

   /**
    * Builds the Imp task and wraps it. The finally block drops the reference this method holds on
    * imp, whether the wrapper's constructor returns or throws. After that, only the wrapper's hold
    * keeps imp alive.
    */
   public static AnynodeConfigWorkingCopyRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
         UserManagement userManagement, BackendSelectionService backendSelectionService,
         IdBasedFileDownloadRegistration downloadRegistration, RpcServerClientSession eventTransferSession,
         TraceAnchorFactory anchorFactory) {
      Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, downloadRegistration,
            eventTransferSession, anchorFactory);
      try {
         return new AnynodeConfigWorkingCopyRpcService(imp);
      } finally {
         References.cleanup(imp);
      }

   }

   /**
    * Private, so newInstance is the only way to create the wrapper, and every wrapper therefore
    * has an Imp that was built by that method.
    */
   private AnynodeConfigWorkingCopyRpcService(Imp imp) {
      super(SORT, imp);
   }

   /**
    * Returns the flag that Imp.runImpl last stored from the backend's answer for this session's
    * token. It does not ask the backend, so it can lag behind a release or takeover until the task
    * has run again.
    */
   public boolean isExclusiveAccessOwner() {
      synchronized (isMonitor) {
         checkReleased();

         return imp().isExclusiveAccessOwner();
      }
   }

   /**
    * Lets a caller be signalled when the cached ownership flag changes. See
    * Imp.addExclusiveAccessOwnerUpdatedSignalable for why a registration hears only one change.
    */
   public void addExclusiveAccessOwnerUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
         checkReleased();

         imp().addExclusiveAccessOwnerUpdatedSignalable(signalable);
      }
   }

   public void removeExclusiveAccessOwnerUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
         checkReleased();

         imp().removeExclusiveAccessOwnerUpdatedSignalable(signalable);
      }
   }
   
   /**
    * The base class keeps imp under its general type. The cast is valid because the only
    * constructor receives an Imp from newInstance.
    */
   private Imp imp() {
      return (Imp) imp;
   }

   // ---------------------------------------------------------------------------------------------------------------
   static final class Imp extends SyncHaltTaskTemplate.Imp {
      public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
      
      /**
       * The fix-prefixed fields are set once in the constructor, retained there, and cleaned up in
       * onReleaseImpl.
       */
      private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
      private final UserManagement fixUserManagement;
      private final BackendSelectionService fixBackendSelectionService;
      private final IdBasedFileDownloadRegistration fixDownloadRegistration;
      private final RpcServerClientSession fixEventTransferSession;
      /**
       * Random token that identifies this session to the backend. The same value is used to
       * acquire, release and test exclusive access and to authorise every setDeltaConfig, revert,
       * clean, setConfig and commit. Other sessions hold different tokens, so ownership is decided
       * per session.
       */
      private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();
      
      /**
       * User last resolved from the event transfer session, or empty when there is none. This
       * object owns the reference it holds. runImpl swaps it only when a newly looked-up user
       * differs, and while it is present a permission listener stays attached to it.
       */
      private PbOptional<User> intUser = PbOptional.empty();
      /**
       * Cached outcome of the write-rights test in runImpl. Only a change from false to true asks
       * for automatic acquisition. While it is false, each run releases the token's access.
       */
      private boolean intUserHasConfigWriteAccessRights = false;
      /**
       * Set by startImpl and by user or permission update signals, and wired to wake the task.
       * While it is set, the next run looks up the user and recomputes write rights. Without it,
       * that work is skipped.
       */
      private final Alert intUserOrPermissionsUpdatedAlert = Alert.newInstance();
      /**
       * Backend entry whose services this task listens to and whose working copy receives every
       * request. runImpl replaces it when the backend selection changes, after first detaching
       * listeners and releasing the token on the old backend.
       */
      private BackendEntry<?> intBackendEntry;
      /**
       * Whether the followed backend had a configuration at the last check. A change from false to
       * true asks for automatic acquisition, for example when a backend gets its first
       * configuration.
       */
      private boolean intBackendConfigPresent;
      
      /**
       * Externally visible ownership flag. It is written only by runImpl and read under the
       * monitor by isExclusiveAccessOwner.
       */
      private boolean extExclusiveAccessOwner;
      /**
       * Not final, because runImpl asserts the current signal and then replaces it with a fresh
       * one on each ownership change.
       */
      private Signal extExclusiveAccessOwnerUpdatedSignal = Signal.newInstance();
      
      /**
       * All eleven functions feed this one queue, so requests are handled one at a time in the
       * order poll returns them. The queue wakes the task through the can-poll alertable that
       * runImpl attaches after draining it.
       */
      private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
      /**
       * Holds the asynchronous acquisition and commit operations until their process method
       * reports that they are done. It is driven by processAll at the end of each run.
       */
      private final ReferenceCountedPendingOperationList intPendingOperations =
            ReferenceCountedPendingOperationList.newInstance();

      /**
       * Checks the collaborators, registers the functions, retains each service, and snapshots the
       * current backend and whether it has a configuration. Because of this snapshot, a backend
       * that already has a configuration does not count as newly present in the first run. On a
       * first run, automatic acquisition therefore comes from the write-rights change from false
       * to true.
       */
      private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
            BackendSelectionService backendSelectionService,
            IdBasedFileDownloadRegistration downloadRegistration,
            RpcServerClientSession eventTransferSession, TraceAnchorFactory anchorFactory) {
         super(SORT, AnynodeConfigWorkingCopyRpcService.class, anchorFactory);

         PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
         PbArguments.checkNotNull(userManagement, "userManagement");
         PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
         PbArguments.checkNotNull(downloadRegistration, "downloadRegistration");
         PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");

         // Retained here and released in onReleaseImpl. Functions are registered before the other
         // fields are set, so requests can already be queued, but they are not handled until
         // startImpl schedules the task.
         fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
         fixRpcFunctionRegistrar.addFunction(GET_ANYNODE_CONFIG_WORKING_COPY_STATE_FUNCTION, intRequestQueue);
         fixRpcFunctionRegistrar.addFunction(HAS_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION, intRequestQueue);
         fixRpcFunctionRegistrar
               .addFunction(TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION, intRequestQueue);
         fixRpcFunctionRegistrar
               .addFunction(RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION, intRequestQueue);
         fixRpcFunctionRegistrar.addFunction(GET_ANYNODE_CONFIG_WORKING_COPY_FUNCTION, intRequestQueue);
         fixRpcFunctionRegistrar.addFunction(MODIFY_ANYNODE_CONFIG_WORKING_COPY_FUNCTION, intRequestQueue);
         fixRpcFunctionRegistrar.addFunction(REVERT_ANYNODE_CONFIG_WORKING_COPY_FUNCTION, intRequestQueue);
         fixRpcFunctionRegistrar.addFunction(COMMIT_ANYNODE_CONFIG_WORKING_COPY_FUNCTION, intRequestQueue);
         fixRpcFunctionRegistrar.addFunction(CLEAN_ANYNODE_CONFIG_WORKING_COPY_FUNCTION, intRequestQueue);
         fixRpcFunctionRegistrar.addFunction(OBJECT_IMPORT_FUNCTION, intRequestQueue);
         fixRpcFunctionRegistrar.addFunction(OBJECT_EXPORT_FUNCTION, intRequestQueue);

         this.fixUserManagement = References.retain(userManagement);
         this.fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
         this.fixBackendSelectionService = References.retain(backendSelectionService);
         this.fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());
         this.fixDownloadRegistration = References.retain(downloadRegistration);
         this.fixDownloadRegistration.completeAnchor(isTrs.parentAnchorFactory());
         this.fixEventTransferSession = References.retain(eventTransferSession);
         
         // Taken before startImpl, so the first run compares against this entry. An unchanged
         // selection therefore causes no backend switch.
         intBackendEntry = fixBackendSelectionService.getBackendEntry();
         intBackendConfigPresent = intBackendEntry.backend().anynodeConfigService().config().get().isPresent();
      }

      /**
       * Returns the same cached flag as the wrapper's method, under Imp's own monitor.
       */
      public boolean isExclusiveAccessOwner() {
         synchronized (isMonitor) {
            checkReleased();

            return extExclusiveAccessOwner;
         }
      }

      /**
       * Adds the signalable to the current signal object only. runImpl asserts that object and
       * installs a new one on each ownership change, so a listener hears at most one change and
       * must add itself again to hear the next one.
       */
      public void addExclusiveAccessOwnerUpdatedSignalable(Signalable signalable) {
         synchronized (isMonitor) {
            checkReleased();

            extExclusiveAccessOwnerUpdatedSignal.addSignalable(signalable);
         }
      }
      
      /**
       * Removes the signalable from the current signal only. A listener added before the last
       * ownership change sits on the replaced signal, so removing it here has no effect on that
       * old registration.
       */
      public void removeExclusiveAccessOwnerUpdatedSignalable(Signalable signalable) {
         synchronized (isMonitor) {
            checkReleased();

            extExclusiveAccessOwnerUpdatedSignal.removeSignalable(signalable);
         }
      }

      /**
       * Tears down what the constructor and runImpl set up. Unregistering the functions first
       * stops new requests from reaching the queue. The listeners on the backend, the selection
       * service, the queue, the session and the user are then detached, and the token's exclusive
       * access is released so another session can obtain it. The pending operations are cleaned up
       * before the remaining references, and super runs last.
       */
      @Override
      protected void onReleaseImpl() {
         fixRpcFunctionRegistrar.removeFunction(GET_ANYNODE_CONFIG_WORKING_COPY_STATE_FUNCTION);
         fixRpcFunctionRegistrar.removeFunction(HAS_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION);
         fixRpcFunctionRegistrar
               .removeFunction(TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION);
         fixRpcFunctionRegistrar
               .removeFunction(RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION);
         fixRpcFunctionRegistrar.removeFunction(GET_ANYNODE_CONFIG_WORKING_COPY_FUNCTION);
         fixRpcFunctionRegistrar.removeFunction(MODIFY_ANYNODE_CONFIG_WORKING_COPY_FUNCTION);
         fixRpcFunctionRegistrar.removeFunction(REVERT_ANYNODE_CONFIG_WORKING_COPY_FUNCTION);
         fixRpcFunctionRegistrar.removeFunction(COMMIT_ANYNODE_CONFIG_WORKING_COPY_FUNCTION);
         fixRpcFunctionRegistrar.removeFunction(CLEAN_ANYNODE_CONFIG_WORKING_COPY_FUNCTION);
         fixRpcFunctionRegistrar.removeFunction(OBJECT_IMPORT_FUNCTION);
         fixRpcFunctionRegistrar.removeFunction(OBJECT_EXPORT_FUNCTION);
         
         intBackendEntry.backend().anynodeConfigWorkingCopyService()
         .removeExclusiveAccessOwnerUpdatedSignalable(isTask.asSignalable());
         // Gives up the token's exclusive access on the followed backend. Otherwise that backend
         // would keep treating this released session as the owner.
         intBackendEntry.backend().anynodeConfigWorkingCopyService()
         .releaseExclusiveAccess(fixToken);
         
         intBackendEntry.backend().anynodeConfigService().config().removeUpdatedSignalable(isTask.asSignalable());
         fixBackendSelectionService.removeValueUpdatedSignalable(isTask.asSignalable());
         intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
         fixEventTransferSession.removeUserUpdatedSignalable(intUserOrPermissionsUpdatedAlert.asSignalable());
         // A permission listener exists only while a user is held, because runImpl attaches it
         // only to a present user.
         if (intUser.isPresent()) {
            intUser.get().removePermissionsUpdatedSignalable(intUserOrPermissionsUpdatedAlert.asSignalable());
         }

         References.cleanup(intPendingOperations);
         References.cleanup(fixRpcFunctionRegistrar);
         References.cleanup(fixUserManagement);
         References.cleanup(fixBackendSelectionService);
         References.cleanup(fixDownloadRegistration);
         References.cleanup(fixEventTransferSession);
         References.cleanup(intBackendEntry);
         References.cleanup(intUser);
         References.cleanup(intRequestQueue);
         super.onReleaseImpl();
      }

      /**
       * Setting the alert before scheduling makes the first run resolve the user and compute write
       * rights instead of skipping that block.
       */
      @Override
      protected void startImpl() {
         this.intUserOrPermissionsUpdatedAlert.set();
         
         isTask.schedule();
      }

      /**
       * Each run does the following steps in order. It refreshes the user and rights if alerted,
       * follows the backend selection and configuration presence, decides whether to start an
       * automatic acquisition, and publishes the ownership flag. It then drains the request queue
       * and processes the pending operations. Listeners are attached again on every run before
       * their value is read, so a change that arrives right after the read still wakes the task.
       */
      protected void runImpl() {
         // Several earlier steps can set this flag to true. The checks that follow can only reset
         // it to false, so any one of them vetoes the acquisition.
         boolean acquireExclusiveAccessAutomatically = false;

         // The alert is cleared before the user is read and then rewired to the task, so an update
         // that arrives while this block runs sets it again and causes another pass.
         if (this.intUserOrPermissionsUpdatedAlert.isSet()) {
            this.intUserOrPermissionsUpdatedAlert.unset();
            this.intUserOrPermissionsUpdatedAlert.addAlertable(isTask.asAlertable());
            this.fixEventTransferSession.addUserUpdatedSignalable(
                  this.intUserOrPermissionsUpdatedAlert.asSignalable());
            
            PbOptional<UsrUser> genericUser = this.fixEventTransferSession.getUser();
            try {
               PbOptional<User> newUser = this.fixUserManagement.lookup(genericUser);
               try {
                  // The user is replaced only when the lookup differs from the held user. The old
                  // user's permission listener is removed first, so permission changes of a user
                  // who left do not wake this task.
                  if (!newUser.equals(this.intUser)) {
                     if (intUser.isPresent()) {
                        intUser.get().removePermissionsUpdatedSignalable(
                              intUserOrPermissionsUpdatedAlert.asSignalable());
                     }
                     // intUser takes its own reference to the new user. The reference returned by
                     // lookup is dropped in the inner finally, and the session user reference in
                     // the outer one.
                     this.intUser = References.copy(this.intUser, newUser);
                     this.isTrs.append(this.getClass(), "runImpl",
                           "User updated: " + (this.intUser.isPresent() ? this.intUser.get().getDisplayName() : "-"));
                  }
               } finally {
                  References.cleanup(newUser);
               }
            } finally {
               References.cleanup(genericUser);
            }
            if (intUser.isPresent()) {
               intUser.get().addPermissionsUpdatedSignalable(
                     this.intUserOrPermissionsUpdatedAlert.asSignalable());
            }
            // Write rights need both user-interface ACCESS and READ_WRITE_ACCESS in configuration
            // mode. This is the same pair that the mutating RPC handlers check for each request.
            Permissions permissions = User.getPermissions(this.intUser);
            boolean newUserHasConfigWriteAccessRights =
                  permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS);
            // Only a change counts. For example, when a session's user goes from read-only to
            // read-write, the flag changes from false to true and an acquisition is requested. A
            // change from true to false only records the new value, and the release itself happens
            // further down.
            if (newUserHasConfigWriteAccessRights != this.intUserHasConfigWriteAccessRights) {
               this.intUserHasConfigWriteAccessRights = newUserHasConfigWriteAccessRights;
               if (this.intUserHasConfigWriteAccessRights) {
                  acquireExclusiveAccessAutomatically = true;
               }
               this.isTrs.append(this.getClass(), "runImpl", "Config write access rights of the user: "
                     + this.intUserHasConfigWriteAccessRights);
            }
         }
         
         this.fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
         BackendEntry<?> newBackendEntry = this.fixBackendSelectionService.getBackendEntry();
         try {
            // When the backend changes, the listeners and the exclusive access held on the old
            // backend are dropped before switching. Otherwise the old backend would keep this
            // client's token as owner.
            if (!newBackendEntry.equals(this.intBackendEntry)) {
               this.intBackendEntry.backend().anynodeConfigWorkingCopyService()
               .removeExclusiveAccessOwnerUpdatedSignalable(isTask.asSignalable());
               this.intBackendEntry.backend().anynodeConfigWorkingCopyService()
               .releaseExclusiveAccess(fixToken);
               this.intBackendEntry.backend().anynodeConfigService().config()
               .removeUpdatedSignalable(isTask.asSignalable());
               // The new entry is copied into the field before its configuration presence is read,
               // so intBackendConfigPresent always describes the backend now being followed. A new
               // backend that already has a configuration asks for acquisition right away.
               this.intBackendEntry = References.copy(this.intBackendEntry, newBackendEntry);
               this.intBackendConfigPresent = intBackendEntry.backend().anynodeConfigService().config().get().isPresent();
               if (intBackendConfigPresent) {
                  acquireExclusiveAccessAutomatically = true;
               }
            }
         } finally {
            References.cleanup(newBackendEntry);
         }
         // Watching the configuration lets the task notice when it appears or disappears. For
         // example, presence changing from false to true on the current backend asks for
         // acquisition in the same way a backend switch does.
         intBackendEntry.backend().anynodeConfigService().config().addUpdatedSignalable(isTask.asSignalable());
         boolean newBackendConfigPresent = intBackendEntry.backend().anynodeConfigService().config().get().isPresent();
         if (this.intBackendConfigPresent != newBackendConfigPresent) {
            this.intBackendConfigPresent = newBackendConfigPresent;
            if (this.intBackendConfigPresent) {
               acquireExclusiveAccessAutomatically = true;
            }
         }
         
         // There is no acquisition without a configuration, even when a user or backend change
         // asked for one.
         if (!this.intBackendConfigPresent) {
            acquireExclusiveAccessAutomatically = false;
         }
         
         // A working copy whose state reports a replica never gets automatic acquisition. A client
         // can still ask for it explicitly through the takeover RPC.
         if (this.intBackendEntry.backend().anynodeConfigWorkingCopyService().getState().isReplica()) {
            acquireExclusiveAccessAutomatically = false;
         }
         
         // Releasing on every run without write rights makes a session that has lost its rights
         // give up access straight away. A release for a token that does not hold access is still
         // issued.
         if (!intUserHasConfigWriteAccessRights) {
            intBackendEntry.backend().anynodeConfigWorkingCopyService().releaseExclusiveAccess(fixToken);
            acquireExclusiveAccessAutomatically = false;
         }

         
         // Automatic acquisition passes no request and enforce false. The takeover RPC passes its
         // request and enforce true. Without a request, the operation only traces its outcome when
         // it ends.
         if (acquireExclusiveAccessAutomatically) {
            boolean enforce = false;
            TakeExclusiveAccessOperation operation =
                  new TakeExclusiveAccessOperation(this, PbOptional.empty(), intBackendEntry.backend(), enforce);
            try {
               // The list keeps its own reference to the operation, so the local one can be
               // dropped right away. The operation already started the acquisition in its
               // constructor.
               this.intPendingOperations.add(operation);
            } finally {
               References.cleanup(operation);
            }
         }
         
         // Ownership is read after any release or acquisition start in this run. An acquisition
         // that has just started usually shows up in a later run, once the backend signals its
         // owner change.
         this.intBackendEntry.backend().anynodeConfigWorkingCopyService()
               .addExclusiveAccessOwnerUpdatedSignalable(this.isTask.asSignalable());
         boolean newExclusiveAccessOwner =
               this.intBackendEntry.backend().anynodeConfigWorkingCopyService().isExclusiveAccessOwner(fixToken);
         // On a change, the current signal is asserted and then replaced, so every registered
         // listener is notified exactly once for this change. Later registrations attach to the
         // new signal.
         if (newExclusiveAccessOwner != this.extExclusiveAccessOwner) {
            this.extExclusiveAccessOwner = newExclusiveAccessOwner;
            this.extExclusiveAccessOwnerUpdatedSignal.setAsserted();
            this.extExclusiveAccessOwnerUpdatedSignal = Signal.newInstance();
         }

         // Drains the queue completely in one run. Each polled request gets a child trace anchor
         // and is dispatched by comparing its function with the registered constants. The handlers
         // either complete the request themselves or hand it to a pending operation that will
         // complete it later.
         while (true) {
            PbOptional<RpcRequest> request = this.intRequestQueue.poll();
            try {
               if (!request.isPresent()) {
                  break;
               }

               request.get().completeAnchor(isTrs.childAnchorFactory());
   
               if (request.get().getFunction().equals(GET_ANYNODE_CONFIG_WORKING_COPY_STATE_FUNCTION)) {
                  processGetAnynodeConfigWorkingCopyState(request.get());
               } else if (request.get().getFunction().equals(HAS_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION)) {
                  processHasExclusiveAnynodeConfigAccess(request.get());
               } else if (request.get().getFunction().equals(TAKE_OVER_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION)) {
                  processTakeOverExclusiveAnynodeConfigAccess(request.get());
               } else if (request.get().getFunction().equals(RELEASE_EXCLUSIVE_ANYNODE_CONFIG_ACCESS_FUNCTION)) {
                  processReleaseExclusiveAnynodeConfigAccess(request.get());
               } else if (request.get().getFunction().equals(GET_ANYNODE_CONFIG_WORKING_COPY_FUNCTION)) {
                  processGetAnynodeConfigWorkingCopy(request.get());
               } else if (request.get().getFunction().equals(MODIFY_ANYNODE_CONFIG_WORKING_COPY_FUNCTION)) {
                  processModifyAnynodeConfigWorkingCopy(request.get());
               } else if (request.get().getFunction().equals(REVERT_ANYNODE_CONFIG_WORKING_COPY_FUNCTION)) {
                  processRevertAnynodeConfigWorkingCopy(request.get());
               } else if (request.get().getFunction().equals(COMMIT_ANYNODE_CONFIG_WORKING_COPY_FUNCTION)) {
                  processCommitAnynodeConfigWorkingCopy(request.get());
               } else if (request.get().getFunction().equals(CLEAN_ANYNODE_CONFIG_WORKING_COPY_FUNCTION)) {
                  processCleanAnynodeConfigWorkingCopy(request.get());
               } else if (request.get().getFunction().equals(OBJECT_IMPORT_FUNCTION)) {
                  processObjectImportRequest(request.get());
               } else if (request.get().getFunction().equals(OBJECT_EXPORT_FUNCTION)) {
                  processObjectExportRequest(request.get());
               } else {
                  this.isTrs.appendFmtNotable(getClass(), "runImpl", "Unexpected request: %s",
                        request.get().getFunction());

                  // Only reachable if a function is registered against this queue without a
                  // matching branch above, so the caller gets an internal server error instead of
                  // no reply.
                  request.get().completeWithInternalServerError();
               }
            } finally {
               References.cleanup(request);
            }
         }
         // Attached after draining, so a request that arrives later wakes the task for another
         // run.
         this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
         
         // Runs last, so operations added during this run, such as a takeover or a commit, get an
         // immediate first check. Operations still waiting are checked again when their future's
         // end signal wakes the task.
         this.intPendingOperations.processAll();
      }

      /**
       * Read permission is enough here. Every handler follows the same pattern: it looks up the
       * initiating user, answers a no-permission error when the right is missing, and drops the
       * user reference in finally even on the early return.
       */
      private void processGetAnynodeConfigWorkingCopyState(RpcRequest request) {
         PbArguments.checkNotNull(request, "request");

         String methodName = "processGetAnynodeConfigWorkingCopyState";

         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                  && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS))) {
               isTrs.appendFmtNotable(getClass(), methodName,
                     "User has no permission to get the anynode configuration state. User: %s",
                     User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                     .newInstance("No permission to get the anynode configuration state."));

               return;
            }
         } finally {
            References.cleanup(user);
         }

         // Reads the backend through the selection service rather than intBackendEntry. Right
         // after a selection change, the state therefore comes from the newly selected backend
         // even before runImpl has followed it.
         Backend<?, ?> backend = fixBackendSelectionService.getBackend();
         PbStore configStateStore;
         try {
            configStateStore = backend.anynodeConfigWorkingCopyService().getState().store();
         } finally {
            References.cleanup(backend);
         }

         isTrs.appendBuffer(getClass(), methodName, "Config state requested.", configStateStore, false);
         request.complete(configStateStore);
      }

      /**
       * Answers from the cached flag instead of asking the backend, as a store with the single
       * boolean field exclusiveAccess.
       */
      private void processHasExclusiveAnynodeConfigAccess(RpcRequest request) {
         PbArguments.checkNotNull(request, "request");

         String methodName = "processHasExclusiveAnynodeConfigAccess";

         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                  && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS))) {
               isTrs.appendFmtNotable(getClass(), methodName,
                     "User has no permission to determine if this client has exclusive anynode configuration access. User: %s",
                     User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                     .newInstance("No permission to determine if this client has exclusive anynode configuration access."));

               return;
            }
         } finally {
            References.cleanup(user);
         }

         isTrs.append(getClass(), methodName, "Exclusive access requested. Access: " + this.extExclusiveAccessOwner);

         PbStore.Builder builder = PbStore.Builder.newInstance();
         builder.setValueBool("exclusiveAccess", this.extExclusiveAccessOwner);

         request.complete(builder.build());
      }

      /**
       * Needs read-write rights. The request is not completed here. The
       * TakeExclusiveAccessOperation completes it when the backend's acquisition ends, or with
       * service unavailable if the operation is released first.
       */
      private void processTakeOverExclusiveAnynodeConfigAccess(RpcRequest request) {
         PbArguments.checkNotNull(request, "request");

         String methodName = "processTakeOverExclusiveAnynodeConfigAccess";

         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                  && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
               isTrs.appendFmtNotable(getClass(), methodName,
                     "User has no permission to transfer exclusive anynode configuration access to this client. User: %s",
                     User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                     "No permission to transfer exclusive anynode configuration access to this client."));

               return;
            }
         } finally {
            References.cleanup(user);
         }

         // Each mutating or exporting handler refreshes the request's session, creating one if
         // needed, after the permission check and before the payload is validated. A request with
         // a bad payload therefore still refreshes the session.
         request.sessionOrCreateSession().refresh();

         boolean enforce = true;
         TakeExclusiveAccessOperation operation =
               new TakeExclusiveAccessOperation(this, PbOptional.of(request), intBackendEntry.backend(), enforce);
         try {
            this.intPendingOperations.add(operation);
         } finally {
            References.cleanup(operation);
         }
      }

      /**
       * The release is issued synchronously and the request completes at once. The cached
       * ownership flag changes only in a later run, after the backend signals the owner change to
       * the listener attached in runImpl.
       */
      private void processReleaseExclusiveAnynodeConfigAccess(RpcRequest request) {
         PbArguments.checkNotNull(request, "request");

         String methodName = "processReleaseExclusiveAnynodeConfigAccess";

         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                  && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
               isTrs.appendFmtNotable(getClass(), methodName,
                     "User has no permission to release exclusive anynode configuration access of this client. User: %s",
                     User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                     "No permission to release exclusive anynode configuration access of this client."));

               return;
            }
         } finally {
            References.cleanup(user);
         }

         request.sessionOrCreateSession().refresh();

         intBackendEntry.backend().anynodeConfigWorkingCopyService().releaseExclusiveAccess(fixToken);

         isTrs.append(getClass(), methodName, "Exclusive access released.");

         request.complete();
      }

      /**
       * Returns up to three fields: name (only when the backend entry has one), workingCopy and
       * revision. Clients send the revision back with modify, revert, commit and clean, and a
       * stale value makes those calls fail as out of sync.
       */
      private void processGetAnynodeConfigWorkingCopy(RpcRequest request) {
         PbArguments.checkNotNull(request, "request");

         String methodName = "processGetAnynodeConfigWorkingCopy";

         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                  && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS))) {
               isTrs.appendFmtNotable(getClass(), methodName,
                     "User has no permission to get the anynode configuration. User: %s",
                     User.getDisplayNameTrs(user));
               request
                     .completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                           "No permission to get the anynode configuration."));

               return;
            }
         } finally {
            References.cleanup(user);
         }
         
         Pair<PbOptional<AnynodeConfigSystemData>, Revision> config = intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
         
         // An absent working copy is answered with an INFO-severity reason instead of an empty
         // result.
         if (!config.getValue0().isPresent()) {
            String errorMsg =
                  "Getting the anynode configuration failed.";
            isTrs.appendNotable(getClass(), methodName, errorMsg);

            request.completeWithError(AnynodefeReasonRpcException.newInstance(errorMsg,
                  AnynodefeReasonRpcExceptionSeverity.INFO));

            return;
         }
         
         PbOptional<AnynodefeBackendName> name = BackendEntry.getName(intBackendEntry);

         isTrs.append(getClass(), methodName, "Config requested. Revision: " + config.getValue1().intValue() +
                  ". Name: " + (name.isPresent() ? name.get().toString() : "-"));
         
         // The capacity of 3 matches the most fields this response can carry, which is name,
         // workingCopy and revision.
         PbStore.Builder resultBuilder = PbStore.Builder.newInstance(3);
         
         if (name.isPresent()) {
            resultBuilder.setValue("name", name.get());
         }
         resultBuilder.setStore("workingCopy", config.getValue0().get().getData().store(false, true, true));
         resultBuilder.setValueInt("revision", config.getValue1().intValue());
         
         request.complete(resultBuilder.build());
      }
      
      /**
       * Applies a client's delta to the working copy. modifiedObjects, deletedObjects and revision
       * are required, and telephonyTagDefinitions and commitProtection are optional. The response
       * reports whether the backend's resulting change matches the delta that was sent.
       */
      private void processModifyAnynodeConfigWorkingCopy(RpcRequest request) {
         PbArguments.checkNotNull(request, "request");

         String methodName = "processModifyAnynodeConfigWorkingCopy";

         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                  && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
               isTrs.appendFmtNotable(getClass(), methodName,
                     "User has no permission to modify the anynode configuration. User: %s",
                     User.getDisplayNameTrs(user));
               request
                     .completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                           "No permission to modify the anynode configuration."));

               return;
            }
         } finally {
            References.cleanup(user);
         }
         
         request.sessionOrCreateSession().refresh();
         
         // Each required field that is missing ends the call with bad request before anything is
         // restored or sent to the backend.
         PbOptional<PbStore> modifiedObjectsStore = request.getPayload().getStore("modifiedObjects");
         if (!modifiedObjectsStore.isPresent()) {
            isTrs.appendNotable(getClass(), methodName, "modifiedObjects parameter not found.");
            request.completeWithBadRequest();
            
            return;
         }
         PbOptional<PbStore> deletedObjectsStore = request.getPayload().getStore("deletedObjects");
         if (!deletedObjectsStore.isPresent()) {
            isTrs.appendNotable(getClass(), methodName, "deletedObjects parameter not found.");
            request.completeWithBadRequest();
            
            return;
         }
         PbOptional<TelephonyTagDefinitions> telephonyTagDefinitions = PbOptional.empty();
         PbOptional<PbStore> telephonyTagDefinitionsStore = request.getPayload().getStore("telephonyTagDefinitions");
         if (telephonyTagDefinitionsStore.isPresent()) {
            telephonyTagDefinitions = PbOptional.of(TelephonyTagDefinitions.restore(telephonyTagDefinitionsStore.get()));
         }
         
         // An absent or unparseable commitProtection value yields Overwrite.nothing(), and a
         // parsed value is passed as Overwrite.with(value).
         PbOptional<CommitProtection> commitProtectionOptional = CommitProtection.fromString(request.getPayload().getValue("commitProtection"));
         Overwrite<CommitProtection> commitProtection = Overwrite.nothing();
         if (commitProtectionOptional.isPresent()) {
            commitProtection = Overwrite.with(commitProtectionOptional.get());
         }
         
         PbOptional<Revision> revision = Revision.fromInt(request.getPayload().getValueInt("revision"));
         if (!revision.isPresent()) {
            isTrs.appendNotable(getClass(), methodName, "revision parameter not found.");
            request.completeWithBadRequest();
            
            return;
         }
         
         // The request's name must equal the current entry's name, and two empty names also count
         // as equal. For example, a client that loaded the copy while backend A was selected and
         // sends name A after the selection moved to B gets an error instead of changing B.
         PbOptional<AnynodefeBackendName> name = AnynodefeBackendName.fromString(request.getPayload().getValue("name"));
         
         PbOptional<AnynodefeBackendName> currentName = BackendEntry.getName(intBackendEntry);
         if (!name.equals(currentName)) {
            isTrs.appendNotable(getClass(), methodName, "name parameter does not match.");
            request.completeWithError(AnynodefeReasonRpcException.newInstance("The backend was changed before the change of the configuration could be peformed."));
            
            return;
         }
         
         ConfigStatusObjectTable modifiedObjects = ConfigStatusObjectTable.restore(modifiedObjectsStore.get());
         CsObjectRecordNameSet deletedObjects = CsObjectRecordNameSet.restore(deletedObjectsStore.get());
         // The old objects are captured before the change so the result can be compared
         // afterwards. Without a working copy, the default configuration serves as the baseline.
         ConfigStatusConfiguration oldConfiguration = ConfigStatusConfiguration.getDefaultInstance();
         Pair<PbOptional<AnynodeConfigSystemData>, Revision> oldSystemData = intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
         if (oldSystemData.getValue0().isPresent()) {
            oldConfiguration = oldSystemData.getValue0().get().getData();
         }
         
         AnynodeConfigSystemData newSystemData;
         try {
            // The delta is applied under the token and the client's revision. The specific
            // failures are caught before the general PbException: a missing exclusive access gets
            // its own error, a revision mismatch is reported as out of sync with INFO severity,
            // and any other failure gets a WARNING.
            newSystemData = intBackendEntry.backend().anynodeConfigWorkingCopyService()
                  .setDeltaConfig(fixToken, PbOptional.empty(), modifiedObjects, deletedObjects,
                        telephonyTagDefinitions, commitProtection, revision.get());
         } catch (NoExclusiveAccessException e) {
            isTrs.appendExceptionNotable(getClass(), methodName,
                  "Modifying the anynode configuration failed: Client has no exclusive access.",
                  e);
            request.completeWithError(AnynodefeNoExclusiveAccessRpcException.newInstance());

            return;
         } catch (RevisionMismatchException e) {
            isTrs.appendExceptionNotable(getClass(), methodName,
                  "Modifying the anynode configuration failed: Revision mismatch.",
                  e);
            request.completeWithError(AnynodefeReasonRpcException.newInstance("Configuration is out of sync.",
                  AnynodefeReasonRpcExceptionSeverity.INFO));

            return;
         } catch (PbException e) {
            isTrs.appendExceptionNotable(getClass(), methodName, "Modifying the anynode configuration failed.", e);
            request.completeWithError(AnynodefeReasonRpcException.newInstance(
                  "Modifying the anynode configuration failed.", AnynodefeReasonRpcExceptionSeverity.WARNING));

            return;
         }
         
         // The deleted and modified sets are recomputed by comparing the new objects with the
         // baseline. For example, if the client sent modified {X} and deleted {} but the backend
         // also changed Y, the recomputed modified set is {X, Y}, so modifiedMatch is false. The
         // call still completes successfully, and the mismatch is only traced and reported in the
         // flag.
         CsObjectRecordNameSet deletedObjectsResult = newSystemData.getData().getObjects().findDeletedObjects(oldConfiguration.getObjects());
         ConfigStatusObjectTable modifiedObjectsResult = newSystemData.getData().getObjects().findModifiedObjects(oldConfiguration.getObjects());
         boolean modifiedMatch = deletedObjects.equals(deletedObjectsResult) && modifiedObjects.equals(modifiedObjectsResult);
         if (modifiedMatch) {
            isTrs.append(getClass(), methodName, "Config modified.");
         } else {
            isTrs.appendNotable(getClass(), methodName, "Config modified not as expected.");
         }
         
         PbStore.Builder resultBuilder = PbStore.Builder.newInstance(1);
         resultBuilder.setValueBool("modifiedMatch", modifiedMatch);
         request.complete(resultBuilder.build());
      }
      
      /**
       * Discards the changes in the working copy, provided the token holds exclusive access and
       * the revision and backend name match. The response is the resulting configuration.
       */
      private void processRevertAnynodeConfigWorkingCopy(RpcRequest request) {
         PbArguments.checkNotNull(request, "request");

         String methodName = "processRevertAnynodeConfigWorkingCopy";

         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                  && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
               isTrs.appendFmtNotable(getClass(), methodName,
                     "User has no permission to revert the anynode configuration. User: %s",
                     User.getDisplayNameTrs(user));
               request
                     .completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                           "No permission to revert the anynode configuration."));

               return;
            }
         } finally {
            References.cleanup(user);
         }
         
         request.sessionOrCreateSession().refresh();

         PbOptional<Revision> revision =
               Revision.fromInt(request.getPayload().getValueInt("revision"));
         if (!revision.isPresent()) {
            isTrs.appendNotable(getClass(), methodName, "revision parameter not found.");
            request.completeWithBadRequest();

            return;
         }
         
         PbOptional<AnynodefeBackendName> name = AnynodefeBackendName.fromString(request.getPayload().getValue("name"));
         
         PbOptional<AnynodefeBackendName> currentName = BackendEntry.getName(intBackendEntry);
         if (!name.equals(currentName)) {
            isTrs.appendNotable(getClass(), methodName, "name parameter does not match.");
            request.completeWithError(AnynodefeReasonRpcException.newInstance("The backend was changed before the revert of the configuration could be peformed."));
            
            return;
         }

         // The revision is passed wrapped in an optional, and failures are mapped to the same
         // three errors as in modify.
         AnynodeConfigSystemData config;
         try {
            config = intBackendEntry.backend().anynodeConfigWorkingCopyService().revert(fixToken, PbOptional.of(revision.get()));
         } catch (NoExclusiveAccessException e) {
            isTrs.appendExceptionNotable(getClass(), methodName,
                  "Reverting the anynode configuration failed: Client has no exclusive access.",
                  e);
            request.completeWithError(AnynodefeNoExclusiveAccessRpcException.newInstance());

            return;
         } catch (RevisionMismatchException e) {
            isTrs.appendExceptionNotable(getClass(), methodName,
                  "Reverting the anynode configuration failed: Revision mismatch.",
                  e);
            request.completeWithError(AnynodefeReasonRpcException.newInstance("Configuration is out of sync.",
                  AnynodefeReasonRpcExceptionSeverity.INFO));

            return;
         } catch (PbException e) {
            isTrs.appendExceptionNotable(getClass(), methodName, "Reverting the anynode configuration failed.", e);
            request.completeWithError(AnynodefeReasonRpcException.newInstance(
                  "Reverting the anynode configuration failed.", AnynodefeReasonRpcExceptionSeverity.WARNING));

            return;
         }

         isTrs.append(getClass(), methodName, "Config reverted.");

         // Stored with the same flags as the get handler, so the client receives a configuration
         // of the same shape from both calls.
         request.complete(config.getData().store(false, true, true));
      }
    
      /**
       * The commit is started asynchronously. After the permission, revision and name checks, a
       * CommitOperation starts the backend commit and later completes this request with the
       * committed configuration or an error.
       */
      private void processCommitAnynodeConfigWorkingCopy(RpcRequest request) {
         PbArguments.checkNotNull(request, "request");

         String methodName = "processCommitAnynodeConfigWorkingCopy";

         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                  && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
               isTrs.appendFmtNotable(getClass(), methodName,
                     "User has no permission to commit the anynode configuration. User: %s",
                     User.getDisplayNameTrs(user));
               request
                     .completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                           "No permission to commit the anynode configuration."));

               return;
            }
         } finally {
            References.cleanup(user);
         }
         
         request.sessionOrCreateSession().refresh();

         PbOptional<Revision> revision =
               Revision.fromInt(request.getPayload().getValueInt("revision"));
         if (!revision.isPresent()) {
            isTrs.appendNotable(getClass(), methodName, "revision parameter not found.");
            request.completeWithBadRequest();

            return;
         }
         
         PbOptional<AnynodefeBackendName> name = AnynodefeBackendName.fromString(request.getPayload().getValue("name"));
         
         PbOptional<AnynodefeBackendName> currentName = BackendEntry.getName(intBackendEntry);
         if (!name.equals(currentName)) {
            isTrs.appendNotable(getClass(), methodName, "name parameter does not match.");
            request.completeWithError(AnynodefeReasonRpcException.newInstance("The backend was changed before the commit of the configuration could be peformed."));
            
            return;
         }
         
         // The originator records the caller's remote address and user for the commit. The local
         // reference is dropped after the operation has been constructed with it.
         RpcOriginator originator = RpcOriginator.newInstance(request.getRemoteAddress(), request.initiatingUser());
         try {
            CommitOperation operation = new CommitOperation(this, request, intBackendEntry.backend(), fixToken, originator, revision.get());
            try {
               this.intPendingOperations.add(operation);
            } finally {
               References.cleanup(operation);
            }
         } finally {
            References.cleanup(originator);
         }
      }
      
      /**
       * Follows the same checks and error mapping as revert, but calls clean with an empty second
       * argument. The response is the cleaned configuration.
       */
      private void processCleanAnynodeConfigWorkingCopy(RpcRequest request) {
         PbArguments.checkNotNull(request, "request");

         String methodName = "processCleanAnynodeConfigWorkingCopy";

         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                  && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
               isTrs.appendFmtNotable(getClass(), methodName,
                     "User has no permission to clean the anynode configuration. User: %s",
                     User.getDisplayNameTrs(user));
               request
                     .completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                           "No permission to clean the anynode configuration."));

               return;
            }
         } finally {
            References.cleanup(user);
         }
         
         request.sessionOrCreateSession().refresh();

         PbOptional<Revision> revision =
               Revision.fromInt(request.getPayload().getValueInt("revision"));
         if (!revision.isPresent()) {
            isTrs.appendNotable(getClass(), methodName, "revision parameter not found.");
            request.completeWithBadRequest();

            return;
         }
         
         PbOptional<AnynodefeBackendName> name = AnynodefeBackendName.fromString(request.getPayload().getValue("name"));
         
         PbOptional<AnynodefeBackendName> currentName = BackendEntry.getName(intBackendEntry);
         if (!name.equals(currentName)) {
            isTrs.appendNotable(getClass(), methodName, "name parameter does not match.");
            request.completeWithError(AnynodefeReasonRpcException.newInstance("The backend was changed before the clean of the configuration could be peformed."));
            
            return;
         }

         AnynodeConfigSystemData config;
         try {
            config = intBackendEntry.backend().anynodeConfigWorkingCopyService()
                  .clean(fixToken, PbOptional.empty(), PbOptional.of(revision.get()));
         } catch (NoExclusiveAccessException e) {
            isTrs.appendExceptionNotable(getClass(), methodName,
                  "Cleaning the anynode configuration failed: Client has no exclusive access.",
                  e);
            request.completeWithError(AnynodefeNoExclusiveAccessRpcException.newInstance());

            return;
         } catch (RevisionMismatchException e) {
            isTrs.appendExceptionNotable(getClass(), methodName,
                  "Cleaning the anynode configuration failed: Revision mismatch.",
                  e);
            request.completeWithError(AnynodefeReasonRpcException.newInstance("Configuration is out of sync.",
                  AnynodefeReasonRpcExceptionSeverity.INFO));

            return;
         } catch (PbException e) {
            isTrs.appendExceptionNotable(getClass(), methodName, "Cleaning the anynode configuration failed.", e);
            request.completeWithError(AnynodefeReasonRpcException.newInstance(
                  "Cleaning the anynode configuration failed.", AnynodefeReasonRpcExceptionSeverity.WARNING));

            return;
         }

         isTrs.append(getClass(), methodName, "Config cleaned.");

         request.complete(config.getData().store(false, true, true));
      }
      
      /**
       * Merges client-supplied objects into the working copy's object table and writes the result
       * back in one setConfig call. The call passes the revision read just before, so the write is
       * tied to the copy the merge started from.
       */
      private void processObjectImportRequest(RpcRequest request) {
         final String trsMethod = "processObjectImportRequest";
         
         PbArguments.checkNotNull(request, "request");

         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            
            if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                  && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
               isTrs.appendFmtNotable(getClass(), trsMethod,
                     "User has no permission to import objects. User: %s", User.getDisplayNameTrs(user));
               request.completeWithError(
                     AnynodefeNoPermissionRpcException.newInstance("No permission to import objects."));

               return;
            }
         } finally {
            References.cleanup(user);
         }

         request.sessionOrCreateSession().refresh();

         ObjectImportRequestData requestData;
         try {
            // A payload that cannot be restored is answered with bad request. The caught exception
            // is written to the trace as a buffer.
            requestData = ObjectImportRequestData.restore(request.getPayload());
         } catch (PbRestorationException e) {
            isTrs.appendBufferNotable(getClass(), trsMethod, "Invalid payload.", e, false);
            request.completeWithBadRequest();

            return;
         }
         
         Pair<PbOptional<AnynodeConfigSystemData>, Revision> config = intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
         if (!config.getValue0().isPresent()) {
            String msg = "The anynode configuration is unavailable.";
            isTrs.appendNotable(getClass(), trsMethod, msg);
            
            request.completeWithError(AnynodefeReasonRpcException.newInstance(msg, AnynodefeReasonRpcExceptionSeverity.INFO));
            
            return;
         }
         
         // Without module information, an empty interface table is passed to the import.
         InNwInterfaceTable interfaces = InNwInterfaceTable.getEmptyInstance();
         PbOptional<InModuleInfo> inModuleInfo = intBackendEntry.backend().anynodeInModuleInfo().getValue();
         if (inModuleInfo.isPresent()) {
            interfaces = inModuleInfo.get().getInterfaces();
         }
         
         // The import edits a builder copied from the current objects. Nothing reaches the backend
         // until setConfig below, so an exception thrown during the import leaves the working copy
         // unchanged.
         ConfigStatusObjectTable.Builder dstObjects = config.getValue0().get().getData().getObjects().newBuilder();
         ConfigStatusObjectTable srcObjects = requestData.getObjects();
         CsObjectRecordNameSet nameBlacklist = CsObjectRecordNameSet.getEmptyInstance();
         ObjectImportMode mode = requestData.getObjectImportMode();
         // The clone prefix from the request becomes the comment fallback, applied as a prefix.
         // The name blacklist is empty and ports are not reassigned on a collision.
         String commentFallback = requestData.getClonePrefix();
         ConfigStatusObjectTable.CloneCommentFallbackUsage commentFallbackUsage = ConfigStatusObjectTable.CloneCommentFallbackUsage.USE_AS_PREFIX;
         boolean reassignPortsOnCollision = false;
         ObjectImportUtils.importObjects(dstObjects, srcObjects, nameBlacklist, mode,
               commentFallback, commentFallbackUsage, reassignPortsOnCollision, interfaces);

         try {
            // Writes the merged objects together with the system identifier and the revision the
            // merge was based on. Every PbException from this call is answered with
            // AnynodefeNoExclusiveAccessRpcException.
            intBackendEntry.backend()
                  .anynodeConfigWorkingCopyService().setConfig(fixToken,
                        PbOptional.of(config.getValue0().get().getSystemIdentifier()),
                        config.getValue0().get().getData().newBuilder().setObjects(dstObjects.build())
                              .build(),
                        Overwrite.nothing(), PbOptional.of(config.getValue1()));
         } catch (PbException e) {
            isTrs.appendNotable(getClass(), trsMethod,
                  "Object import failed: Client has no exclusive access.");
            request.completeWithError(AnynodefeNoExclusiveAccessRpcException.newInstance());

            return;
         }

         request.complete();
      }
      
      /**
       * Builds a textual export of the client-supplied objects and offers it as a file download.
       * The response is only the download identifier, and the client fetches the file through the
       * download registration.
       */
      private void processObjectExportRequest(RpcRequest request) {
         final String trsMethod = "processObjectExportRequest";
         
         PbArguments.checkNotNull(request, "request");

         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            
            if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                  && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS))) {
               isTrs.appendFmtNotable(getClass(), trsMethod,
                     "User has no permission to export objects. User: %s",
                     User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                     .newInstance("No permission to export objects."));

               return;
            }
         } finally {
            References.cleanup(user);
         }

         request.sessionOrCreateSession().refresh();

         ExportGraphDownloadRequestData requestData;
         try {
            requestData = ExportGraphDownloadRequestData.restore(request.getPayload());
         } catch (PbRestorationException e) {
            isTrs.appendBufferNotable(getClass(), trsMethod, "Invalid payload.", e, false);
            request.completeWithBadRequest();

            return;
         }

         // The root object is looked up among the objects sent in the request, not in the working
         // copy. A name that is not among them is answered with INFO severity.
         ConfigStatusObjectRecord<?, ?> rootObject = requestData.getObjects().getObject(requestData.getRootObjectName()).orElse(null);
         if (rootObject == null) {
            isTrs.appendFmtNotable(getClass(), trsMethod,
                  "The root object was not found. RootObjectName: %s",
                  requestData.getRootObjectName());

            request.completeWithError(AnynodefeReasonRpcException.newInstance(
                  "The root object was not found.", AnynodefeReasonRpcExceptionSeverity.INFO));

            return;
         }
         
         // Partitioning data is needed to turn the configuration into the exported form. If it is
         // missing, the export stops with INFO severity before the working copy is read.
         AnynodePartitioningSystemData partitioning = intBackendEntry.backend().anynodeConfigService().getPartitioning().orElse(null);
         if (partitioning == null) {
            String msg = "The composite anynode configuration is unavailable.";
            isTrs.appendNotable(getClass(), trsMethod, msg);
            
            request.completeWithError(AnynodefeReasonRpcException.newInstance(msg, AnynodefeReasonRpcExceptionSeverity.INFO));
            
            return;
         }
         
         Pair<PbOptional<AnynodeConfigSystemData>, Revision> config = intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
         if (!config.getValue0().isPresent()) {
            String msg = "The anynode configuration is unavailable.";
            isTrs.appendNotable(getClass(), trsMethod, msg);
            
            request.completeWithError(AnynodefeReasonRpcException.newInstance(msg, AnynodefeReasonRpcExceptionSeverity.INFO));
            
            return;
         }

         
         // Keeps the working copy's configuration but replaces its object table with the client's
         // objects, so only those objects are exported.
         ConfigStatusConfiguration configToExport = config.getValue0().get().getData().newBuilder().setObjects(requestData.getObjects()).build();
         // The partitioning is reduced to its info data and given the configuration to export. The
         // generation options are limited to infos, objects and the system name.
         CsConfiguration csConfigurationToExport = partitioning.getData().newBuilder().retainInfoDataOnly().setConfig(configToExport)
               .toCsConfiguration(partitioning.toCsConfigurationGenerationOptionsBuilder()
               .setIncludes(AnynodeCsConfigurationGenerationOptions.Includes.INFOS,
                     AnynodeCsConfigurationGenerationOptions.Includes.OBJECTS,
                     AnynodeCsConfigurationGenerationOptions.Includes.SYSTEM_NAME)
               .build());
         
         // Defaults are left out and info is included. Private data is included only if the
         // request asks for it. The unmodified set is empty.
         boolean includeDefaults = false;
         boolean includePrivateData = requestData.isIncludePrivateData();
         boolean includeInfo = true;
         CsObjectRecordNameSet unmodifiedObjects = CsObjectRecordNameSet.getEmptyInstance();
         CsConfigurationVariant variant = CsConfigurationVariant.ANYNODE;
         PbBuffer bufferToExport = csConfigurationToExport.store(includeDefaults,
               includePrivateData, includeInfo, unmodifiedObjects, variant).encodeToImmutableBuffer(
                     PbStore.EncodingType.TEXTUAL_ENCODING);
         
         // The file name is derived from the configuration, the backend entry's name and the root
         // object.
         String fileName = ObjectExportUtils.createExportFileName(config.getValue0().get().getData(),
               BackendEntry.getName(intBackendEntry), rootObject);

         int fileIdentifier;
         // The file name and size are set before the buffer is sent. The identifier is read while
         // the connection is held, because the local reference is dropped in finally once the
         // whole buffer has been sent.
         IdBasedFileDownloadConnection downloadConnection = fixDownloadRegistration.newDownload();
         try {
            downloadConnection.completeAnchor(isTrs.parentAnchorFactory());
            
            fileIdentifier = downloadConnection.getFileIdentifier();
            
            downloadConnection.setFileName(fileName);
            downloadConnection.setFileSize(bufferToExport.size());
            downloadConnection.send(bufferToExport);
         } finally {
            References.cleanup(downloadConnection);
         }
            
         PbStore.Builder payload = PbStore.Builder.newInstance();
         payload.setValue("downloadIdentifier", fileIdentifier);
         request.complete(payload.build());
      }
      
      // -------------------------------------------------------------------------------------------------------------
      private static final class TakeExclusiveAccessOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
         public static final ReferenceCountedObjectSort SORT =
               ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TakeExclusiveAccessOperation.class);
         
         private final Imp fixClosure;
         /**
          * Empty for automatic acquisition and present for the takeover RPC. Only a present
          * request is ever completed.
          */
         private final PbOptional<RpcRequest> fixRequest;
         private PbFutureResult<PbOptional<Void>, PbException> intInnerResult;
         /**
          * Set once the outcome has been handled, so later process calls return true without
          * reading the future again.
          */
         private boolean intEnd;

         /**
          * The backend call starts in the constructor, so the acquisition is already running when
          * the operation is added to the pending list.
          */
         public TakeExclusiveAccessOperation(Imp closure, PbOptional<RpcRequest> request, Backend<?, ?> backend, boolean enforce) {
            super(SORT);
            
            PbArguments.checkNotNull(closure, "closure");
            PbArguments.checkNotNull(request, "request");
            PbArguments.checkNotNull(backend, "backend");
            
            fixClosure = closure;
            fixRequest = References.retain(request);
            
            // The priority is always STANDARD. Only the enforce flag differs between automatic
            // acquisition and takeover.
            ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;
            fixClosure.isTrs.appendFmt(getClass(), "", "Acquiring exclusive anynode configuration access... Token: %s, Enforce: %b, Priority: %s", fixClosure.fixToken, enforce, priority);
            intInnerResult = backend.anynodeConfigWorkingCopyService().acquireExclusiveAccess(fixClosure.fixToken, enforce, priority);
            // The end signal wakes the owning task, so processAll calls process again soon after
            // the backend answers.
            intInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
         }
         
         /**
          * Returns false while the future is still running and true once its outcome has been
          * handled. A failure is answered with an INFO reason, and a success completes the request
          * with an empty result.
          */
         @Override
         public final boolean process() {
            synchronized (isMonitor) {
               checkReleased();
               
               if (intEnd) {
                  return true;
               }
               
               if (!intInnerResult.isEnd()) {
                  return false;
               }
               
               try {
                  // get() rethrows the acquisition failure as a PbException, which is handled
                  // below.
                  intInnerResult.get();
               } catch (PbException e) {
                  String errorMsg = "Acquiring exclusive anynode configuration access failed.";
                  fixClosure.isTrs.appendBufferNotable(getClass(), "process", errorMsg, e, false);
                  if (fixRequest.isPresent()) {
                     fixRequest.get().completeWithError(AnynodefeReasonRpcException.newInstance(errorMsg, AnynodefeReasonRpcExceptionSeverity.INFO));
                  }
                  
                  intEnd = true;
                  return true;
               }
               
               fixClosure.isTrs.append(getClass(), "process", "Acquiring exclusive anynode configuration access successful.");
               if (fixRequest.isPresent()) {
                  fixRequest.get().complete();
               }

               intEnd = true;
               return true;  
            }
         }

         /**
          * Detaches the wake-up from the future and answers a takeover request that is still open
          * with service unavailable, so a released operation never leaves its caller without a
          * reply.
          */
         @Override
         protected void onRelease() {
            intInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
            
            if (fixRequest.isPresent() && !fixRequest.get().isCompleted()) {
               fixRequest.get().completeWithServiceUnavailable();
            }
            
            References.cleanup(fixRequest);
         }
      }
      
      // -------------------------------------------------------------------------------------------------------------
      private static final class CommitOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
         public static final ReferenceCountedObjectSort SORT =
               ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CommitOperation.class);
         
         private final Imp fixClosure;
         private final RpcRequest fixRequest;
         private PbFutureResult<AnynodeConfigSystemData, PbException> intInnerResult;

         /**
          * The token, originator and revision are passed straight to the backend's commit. Only
          * the request is kept, because it is the one thing the operation must answer later.
          */
         public CommitOperation(Imp closure, RpcRequest request, Backend<?, ?> backend, ExclusiveAccessToken token, Originator originator, Revision revision) {
            super(SORT);
            
            PbArguments.checkNotNull(closure, "closure");
            PbArguments.checkNotNull(request, "request");
            PbArguments.checkNotNull(backend, "backend");
            PbArguments.checkNotNull(token, "token");
            PbArguments.checkNotNull(revision, "revision");
            
            fixClosure = closure;
            fixRequest = References.retain(request);
            
            fixClosure.isTrs.append(getClass(), "", "Committing the anynode configuration...");
            intInnerResult = backend.anynodeConfigWorkingCopyService().commit(token, originator, PbOptional.of(revision));
            intInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
         }
         
         /**
          * The request's completion state marks the operation as done, so no separate end flag is
          * needed. A running future returns false, and a future that has ended is answered exactly
          * once.
          */
         @Override
         public final boolean process() {
            synchronized (isMonitor) {
               checkReleased();
               
               if (fixRequest.isCompleted()) {
                  return true;
               }
               
               if (!intInnerResult.isEnd()) {
                  return false;
               }
               
               AnynodeConfigSystemData config;
               // The specific failures are caught before the general PbException. A missing
               // exclusive access, a system incompatibility and a revision mismatch each get their
               // own reply, and anything else becomes a WARNING reason.
               try {
                  config = intInnerResult.get();
               } catch (NoExclusiveAccessException e) {
                  fixClosure.isTrs.appendNotable(getClass(), "process",
                        "Committing the anynode configuration failed: Client has no exclusive access.");
                  
                  fixRequest.completeWithError(AnynodefeNoExclusiveAccessRpcException.newInstance());
                  
                  return true;
               } catch (XzwoSystemIncompatibleException e) {
                  String errorMsg = "Committing the anynode configuration failed: anynode is incompatible";
                  fixClosure.isTrs.appendBufferNotable(getClass(), "process", errorMsg, e, false);
                  fixRequest.completeWithError(AnynodefeXzwoIncompatibleRpcException.newInstance(errorMsg));
                  
                  return true;
               } catch (RevisionMismatchException e) {
                  fixClosure.isTrs.appendExceptionNotable(getClass(), "process",
                        "Committing the anynode configuration failed: Revision mismatch.",
                        e);
                  fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Configuration is out of sync.",
                        AnynodefeReasonRpcExceptionSeverity.INFO));
                  
                  return true;
               } catch (PbException e) {
                  String errorMsg = "Committing the anynode configuration failed.";
                  fixClosure.isTrs.appendBufferNotable(getClass(), "process", errorMsg, e, false);
                  fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(
                        errorMsg, AnynodefeReasonRpcExceptionSeverity.WARNING));
                  
                  return true;
               }
               
               fixClosure.isTrs.append(getClass(), "process", "Committing the anynode configuration successful.");
               // On success, the committed configuration is returned with the same store flags as
               // the get, revert and clean handlers.
               fixRequest.complete(config.getData().store(false, true, true));

               return true;  
            }
         }

         /**
          * Detaches the wake-up and answers a request that is still open with service unavailable.
          * This covers an operation released before its commit finished, such as during the
          * owner's onReleaseImpl.
          */
         @Override
         protected void onRelease() {
            intInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
            
            if (!fixRequest.isCompleted()) {
               fixRequest.completeWithServiceUnavailable();
            }
            
            References.cleanup(fixRequest);
         }
      }
   }
}
