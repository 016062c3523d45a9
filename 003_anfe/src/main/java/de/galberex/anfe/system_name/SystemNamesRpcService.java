/*
 * Exposes three RPC functions that read the list of user friendly system names, set the name of
 * the selected backend's system, and read that name. The three functions are registered against a
 * single request queue when the inner Imp is built. A Task is woken when the queue can be polled
 * and drains it under the object monitor, dispatching each request by its function. Every handler
 * first looks up the initiating user and checks permissions before touching backend data.
 * Releasing the outer object halts the task before the inner object drops its registrations and
 * retained references.
 */
package de.galberex.anfe.system_name;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Duration;
import de.galberex.base.Optional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.HashMap;

/**
 * Offers RPC functions to access the user friendly system names.
 */
public final class SystemNamesRpcService extends BaseReferenceCountedObject {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SystemNamesRpcService.class);
  private static final RpcFunction GET_USER_FRIENDLY_SYSTEM_NAMES_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_USER_FRIENDLY_SYSTEM_NAMES");
  private static final RpcFunction SET_USER_FRIENDLY_SYSTEM_NAME_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_USER_FRIENDLY_SYSTEM_NAME");
  private static final RpcFunction GET_SYSTEM_NAME_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_SYSTEM_NAME");
  
  /**
   * Each of the three functions of this service is mapped to a Defaultable Duration that is left
   * at its default, so callers see every function with no explicit Duration.
   */
  public static final ImmutableMap<RpcFunction, Defaultable<Duration>> RPC_FUNCTIONS;
  
  
  static {
    HashMap<RpcFunction, Defaultable<Duration>> rpcFunctionsBuilder = new HashMap<>();
    rpcFunctionsBuilder.put(GET_USER_FRIENDLY_SYSTEM_NAMES_FUNCTION, Defaultable.<Duration>getDefault());
    rpcFunctionsBuilder.put(SET_USER_FRIENDLY_SYSTEM_NAME_FUNCTION, Defaultable.<Duration>getDefault());
    rpcFunctionsBuilder.put(GET_SYSTEM_NAME_FUNCTION, Defaultable.<Duration>getDefault());
    
    // The HashMap is only a builder; copying it into an ImmutableMap keeps the public constant
    // from being changed after class initialisation.
    RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
  }
  
  
  /**
   * The two shorter overloads only wrap the anchor factory in an Optional, empty or present, and
   * all construction goes through the Optional variant.
   */
  public static SystemNamesRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
          BackendsService backendsService, BackendSelectionService backendSelectionService) {
    return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, Optional.<TraceAnchorFactory>empty());
  }
  
  public static SystemNamesRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
          BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
    return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, Optional.of(anchorFactory));
  }
  
  public static SystemNamesRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
          BackendsService backendsService, BackendSelectionService backendSelectionService, Optional<TraceAnchorFactory> anchorFactory) {
    return new SystemNamesRpcService(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
  }
  
  
  /**
   * All work and state live in the inner reference counted Imp; the outer object owns one
   * reference to it and gives it up in onRelease.
   */
  private final Imp imp;
  
  
  private SystemNamesRpcService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
          BackendsService backendsService, BackendSelectionService backendSelectionService, Optional<TraceAnchorFactory> anchorFactory) {
    super(SORT);
    
    this.imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
  }
  
  
  /**
   * Guarded by the outer monitor so an anchor is not attached after this service has been
   * released; Imp repeats the check under its own monitor.
   */
  public void completeAnchor(TraceAnchorFactory anchorFactory) {
    synchronized(isMonitor) {
      checkReleased();
      
      imp.completeAnchor(anchorFactory);
    }
  }
  
  
  @Override
  protected void onRelease() {
    // The task is halted first so that no further queue drain can run while the inner object
    // removes its functions and releases its references.
    imp.halt();
    
    References.cleanup(imp);
  }
  
  
  /**
   * Holds the queue, the task and the retained collaborators, and does the actual request
   * processing on the task.
   */
  private static final class Imp extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
    
    public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
            BackendsService backendsService, BackendSelectionService backendSelectionService, Optional<TraceAnchorFactory> anchorFactory) {
      final Imp instance = new Imp(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
      // start() is called only after the constructor has finished, so the task cannot be woken and
      // run against a partly built object.
      instance.start();
      
      return instance;
    }
    
    
    private final TraceStream isTrs = Trace.newStream(SystemNamesRpcService.class);
    private final Task isTask = Task.newInstance(new TaskFunc());
    private final RpcFunctionRegistrar fixRpcRegistrar;
    private final UserManagement fixUserManagement;
    private final BackendsService fixBackendsService;
    private final BackendSelectionService fixBackendSelectionService;
    /**
     * One queue serves all three functions; the handler is chosen later from each request's
     * function, not from the queue it arrived on.
     */
    private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
    
    
    private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
            BackendsService backendsService, BackendSelectionService backendSelectionService, Optional<TraceAnchorFactory> anchorFactory) {
      super(SORT);
      Arguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
      Arguments.checkNotNull(userManagement, "userManagement");
      Arguments.checkNotNull(backendsService, "backendsService");
      Arguments.checkNotNull(anchorFactory, "anchorFactory");
      
      // Each collaborator is retained here and the matching cleanup happens in onRelease.
      fixRpcRegistrar = References.retain(rpcFunctionRegistrar);
      fixUserManagement = References.retain(userManagement);
      fixBackendsService = References.retain(backendsService);
      fixBackendSelectionService = References.retain(backendSelectionService);
      
      // When a factory is given, the trace stream is anchored at once; otherwise completeAnchor
      // can do it later.
      if (anchorFactory.isPresent())
        anchorFactory.get().createAndComplete(isTrs);
      
      // Registration happens in the constructor, so requests may already be queued before start()
      // arms the task; they are picked up on its first run.
      fixRpcRegistrar.addFunction(GET_USER_FRIENDLY_SYSTEM_NAMES_FUNCTION, intRequestQueue);
      fixRpcRegistrar.addFunction(SET_USER_FRIENDLY_SYSTEM_NAME_FUNCTION, intRequestQueue);
      fixRpcRegistrar.addFunction(GET_SYSTEM_NAME_FUNCTION, intRequestQueue);
    }
    
    
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
      Arguments.checkNotNull(anchorFactory, "anchorFactory");
      
      synchronized(isMonitor) {
        checkReleased();
        
        anchorFactory.createAndComplete(isTrs);
      }
    }
    
    /**
     * Stops the task but keeps the registrations; those are removed only in onRelease.
     */
    public void halt() {
      synchronized(isMonitor) {
        checkReleased();
        
        isTask.halt();
        
        isTrs.append(getClass(), "halt", "Task halt.");
      }
    }
    
    
    @Override
    protected void onRelease() {
      synchronized(isMonitor) {
        isTrs.append(getClass(), "onRelease", "Release");
        
        // Function registrations are removed before the registrar reference is cleaned up, since
        // the registrar is still needed for the removal.
        fixRpcRegistrar.removeFunction(GET_USER_FRIENDLY_SYSTEM_NAMES_FUNCTION);
        fixRpcRegistrar.removeFunction(SET_USER_FRIENDLY_SYSTEM_NAME_FUNCTION);
        fixRpcRegistrar.removeFunction(GET_SYSTEM_NAME_FUNCTION);
        
        References.cleanup(fixRpcRegistrar);
        References.cleanup(fixUserManagement);
        References.cleanup(fixBackendsService);
        References.cleanup(intRequestQueue);
        References.cleanup(fixBackendSelectionService);
        References.cleanup(isTrs);
      }
    }
    
    
    /**
     * Binds the task to this object and arms the queue to wake the task the first time a request
     * can be polled.
     */
    private void start() {
      isTask.setClosure(this);
      intRequestQueue.addCanPollAlertable(isTask.asAlertable());
    }
    
    
    private final class TaskFunc implements Task.TaskFunction {
      @Override
      public void run(Task task) {
        synchronized(isMonitor) {
          checkReleased();
          
          // Drains every queued request in one run; the loop ends only when poll returns an empty
          // Optional.
          while(true) {
            Optional<RpcRequest> request = intRequestQueue.poll();
            try {
              if (!request.isPresent())
                break;
              
              // Each request gets its own child anchor under this service's trace stream, so its
              // processing is traced beneath it.
              request.get().completeAnchor(isTrs.childAnchorFactory());
              
              // Processing
              if (request.get().getFunction().equals(GET_USER_FRIENDLY_SYSTEM_NAMES_FUNCTION)) {
                processGetUserFriendlySystemNames(request.get());
              } else if (request.get().getFunction().equals(SET_USER_FRIENDLY_SYSTEM_NAME_FUNCTION)) {
                processSetUserFriendlySystemName(request.get());
              } else if (request.get().getFunction().equals(GET_SYSTEM_NAME_FUNCTION)) {
                processGetSystemName(request.get());
              } else {
                // A function that is not one of the three registered ones is traced as notable and
                // answered with an internal server error.
                isTrs.setNotable();
                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                request.get().completeWithInternalServerError();
              }
            } finally {
              // Runs for the empty poll result as well, because the break inside try still passes
              // through finally.
              References.cleanup(request);
            }
          }
          
          // Re-arms the wake-up after the queue is empty so that requests arriving later start
          // another run.
          intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }
      }
      
      
      /**
       * Answers with the full lookup list from the backends service, but only for users whose user
       * interface permission includes ACCESS.
       */
      private void processGetUserFriendlySystemNames(RpcRequest request) {
        Arguments.checkNotNull(request, "request");
        
        Optional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
          if (!User.getPermissions(user).getUserInterface().includes(AccessPrivilege.ACCESS)) {
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "processGetUserFriendlySystemNames", "User has no permission to get the system names. User: %s",
                    User.getDisplayNameTrs(user));
            
            request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the configured system names."));
            return;
          }
        } finally {
          // The user reference is released on both the rejecting and the continuing path before
          // any backend work starts.
          References.cleanup(user);
        }
        
        SystemIdentifierNameList userFriendlySystemNameLookupList = fixBackendsService.getUserFriendlySystemNamesLookupList();
        // The list is serialised with store() and returned as the response payload.
        request.complete(userFriendlySystemNameLookupList.store());
      }
      
      /**
       * Stores the name sent in the payload for the system identifier of the currently selected
       * backend's configuration.
       */
      private void processSetUserFriendlySystemName(RpcRequest request) {
        Arguments.checkNotNull(request, "request");
        
        Optional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
          Permissions permissions = User.getPermissions(user);
          // Unlike the two read handlers, ACCESS on either the user interface or the
          // administration permission is enough here.
          if (permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
          permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
          // Continue here
          } else {
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "processSetUserFriendlySystemName", "User has no permission to get the system names. User: %s",
                    User.getDisplayNameTrs(user));
            
            request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the configured system names."));
            return;
          }
        } finally {
          References.cleanup(user);
        }
        
        // The payload is decoded only after the permission check passes, so rejected callers never
        // reach it.
        UserFriendlySystemName systemName = UserFriendlySystemName.restore(request.getPayload());
        
        // The selected backend is fetched per request and released in finally whatever the
        // outcome.
        Backend<?, ?> backend = fixBackendSelectionService.getBackend();
        try {
          Optional<AnynodeConfigSystemData> config = backend.anynodeConfigService().config().get();
          if (config.isPresent()) {
            backend.anynodeConfigService().userFriendlySystemName().set(Optional.empty(),
            config.get().getSystemIdentifier(), systemName);
            request.complete();
          } else {
            isTrs.appendNotable(getClass(), "processSetUserFriendlySystemName", "Cannot set user friendly system name: anynode config is not present.");
            // Without a configuration there is no system identifier to key the name by, so the
            // request fails with a reason error that carries a message.
            request.completeWithError(AnynodefeReasonRpcException.newInstance("Cannot set system name: anynode config is not present."));
          }
        } finally {
          References.cleanup(backend);
        }
      }
      
      /**
       * Returns the name stored for the selected backend's system, falling back to the default
       * instance when none is stored.
       */
      private void processGetSystemName(RpcRequest request) {
        Arguments.checkNotNull(request, "request");
        
        Optional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
          if (!User.getPermissions(user).getUserInterface().includes(AccessPrivilege.ACCESS)) {
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "processGetSystemName", "User has no permission to get the system name. User: %s",
                    User.getDisplayNameTrs(user));
            
            request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the configured system name."));
            return;
          }
        } finally {
          References.cleanup(user);
        }
        
        Backend<?, ?> backend = fixBackendSelectionService.getBackend();
        try {
          Optional<AnynodeConfigSystemData> config = backend.anynodeConfigService().config().get();
          if (config.isPresent()) {
            Optional<UserFriendlySystemName> systemName = backend.anynodeConfigService().userFriendlySystemName().get();
            if (systemName.isPresent()) {
              request.complete(systemName.get().store());
            } else {
              // A missing name is not an error: the caller gets the serialised default instance.
              request.complete(UserFriendlySystemName.getDefaultInstance().store());
            }
          } else {
            isTrs.appendNotable(getClass(), "processGetSystemName", "Cannot read system name: anynode config is not present.");
            // Unlike the set handler, a missing configuration here is answered with a plain
            // internal server error.
            request.completeWithInternalServerError();
          }
        } finally {
          References.cleanup(backend);
        }
      }
    }
  }
}
