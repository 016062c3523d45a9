/*
 * Exposes seven product-update RPC functions to callers: reading and refreshing the list of
 * available updates, reading update status and status messages, and starting or cancelling an
 * update. Each one is forwarded to whichever backend the backend selection service returns. The
 * public class is a thin reference-counted shell that builds an inner Imp, starts it, and hands it
 * requests and trace anchors under its own monitor. Imp registers every function with the RPC
 * registrar against one shared request queue, and transferRequest feeds that queue. A task is
 * alerted when the queue can be polled; it drains the queue, checks the caller's permissions and
 * completes each request. Releasing the shell halts the task and releases Imp, which unregisters
 * the functions and drops its retained references.
 */
package de.galberex.anfe.product_update;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.community.ProductUpdateRecordSubProductStringToVersionMap;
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
import de.galberex.pb.PbStringList;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcOriginator;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.HashMap;

/**
 * Every public method runs under isMonitor and calls checkReleased before delegating to imp. The
 * constructor creates and starts imp, and onRelease halts and releases it, so imp lives exactly as
 * long as this object.
 */
public final class ProductUpdateRpcService extends BaseReferenceCountedObject
{
  /**
   * Sort identifying this class to the reference-counting base class; passed in the constructor's
   * super call.
   */
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, ProductUpdateRpcService.class );

  /**
   * Each function constant appears in four places: RPC_FUNCTIONS, registration in Imp's
   * constructor, dispatch in TaskFunc.run, and removal in Imp.onRelease. A new function needs all
   * four, or it is registered but answered with an internal server error, or left registered after
   * release.
   */
  private static final RpcFunction GET_AVAILABLE_PRODUCT_UPDATES_REFRESHING_FUNCTION =
    RpcFunction.newInstance( "ANYNODEFE_GET_AVAILABLE_PRODUCT_UPDATES_REFRESHING" );
  private static final RpcFunction GET_AVAILABLE_PRODUCT_UPDATES_FUNCTION =
    RpcFunction.newInstance( "ANYNODEFE_GET_AVAILABLE_PRODUCT_UPDATES" );
  private static final RpcFunction REFRESH_AVAILABLE_PRODUCT_UPDATES_FUNCTION =
    RpcFunction.newInstance( "ANYNODEFE_REFRESH_AVAILABLE_PRODUCT_UPDATES" );
  private static final RpcFunction GET_PRODUCT_UPDATE_STATUS_FUNCTION =
    RpcFunction.newInstance( "ANYNODEFE_GET_PRODUCT_UPDATE_STATUS" );
  private static final RpcFunction GET_PRODUCT_UPDATE_STATUS_MESSAGES_FUNCTION =
    RpcFunction.newInstance( "ANYNODEFE_GET_PRODUCT_UPDATE_STATUS_MESSAGES" );
  private static final RpcFunction START_PRODUCT_UPDATE_FUNCTION =
    RpcFunction.newInstance( "ANYNODEFE_START_PRODUCT_UPDATE" );
  private static final RpcFunction CANCEL_PRODUCT_UPDATE_FUNCTION =
    RpcFunction.newInstance( "ANYNODEFE_CANCEL_PRODUCT_UPDATE" );

  /**
   * Pairs each of the seven functions with PbDefaultable.getDefault(). It is public for outside
   * users and is not read anywhere in this file.
   */
  public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
  static
  {
    // Filled through a HashMap and then copied by ImmutableMap.copyOf into an unmodifiable map. A
    // repeated key would silently overwrite the earlier entry here instead of failing as
    // ImmutableMap.builder would.
    HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
    rpcFunctionsBuilder.put( GET_AVAILABLE_PRODUCT_UPDATES_REFRESHING_FUNCTION, PbDefaultable.getDefault() );
    rpcFunctionsBuilder.put( GET_AVAILABLE_PRODUCT_UPDATES_FUNCTION, PbDefaultable.getDefault() );
    rpcFunctionsBuilder.put( REFRESH_AVAILABLE_PRODUCT_UPDATES_FUNCTION, PbDefaultable.getDefault() );
    rpcFunctionsBuilder.put( GET_PRODUCT_UPDATE_STATUS_FUNCTION, PbDefaultable.getDefault() );
    rpcFunctionsBuilder.put( GET_PRODUCT_UPDATE_STATUS_MESSAGES_FUNCTION, PbDefaultable.getDefault() );
    rpcFunctionsBuilder.put( START_PRODUCT_UPDATE_FUNCTION, PbDefaultable.getDefault() );
    rpcFunctionsBuilder.put( CANCEL_PRODUCT_UPDATE_FUNCTION, PbDefaultable.getDefault() );

    RPC_FUNCTIONS = ImmutableMap.copyOf( rpcFunctionsBuilder );
  }

  /**
   * The arguments are null-checked in Imp's constructor. The returned object already has its
   * functions registered and its task waiting on the queue.
   */
  public static ProductUpdateRpcService newInstance(
    final RpcFunctionRegistrar rpcFunctionRegistrar,
    final UserManagement userManagement,
    final BackendSelectionService backendSelectionService,
    final TraceAnchorFactory anchorFactory )
  {
    return new ProductUpdateRpcService( rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory );
  }

  /**
   * Attaches this service's trace stream to one more anchor factory, in addition to the factory
   * passed at construction.
   */
  public void completeAnchor( final TraceAnchorFactory anchorFactory )
  {
    synchronized( isMonitor )
    {
      checkReleased();

      imp.completeAnchor( anchorFactory );
    }
  }

  public void transferRequest( final RpcRequest request )
  {
    // Checked here as well as in Imp, so a null request is rejected before the monitor is taken.
    PbArguments.checkNotNull( request, "request" );

    synchronized( isMonitor )
    {
      checkReleased();

      imp.transferRequest( request );
    }
  }

  @Override
  protected void onRelease()
  {
    // The task is halted before imp is released. Imp.halt itself calls checkReleased, so it must
    // run while imp is still live.
    imp.halt();

    References.cleanup( imp );
  }

  private ProductUpdateRpcService( final RpcFunctionRegistrar rpcFunctionRegistrar,
    final UserManagement userManagement,
    final BackendSelectionService backendSelectionService,
    final TraceAnchorFactory anchorFactory )
  {
    // The base class gets its sort first. Imp is then built, and only after its constructor has
    // returned is it started, so the task cannot be alerted while Imp's fields are still
    // unassigned.
    super( SORT );

    this.imp = new Imp( rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory );
    this.imp.start();
  }

  private final Imp imp;

  /**
   * Holds all working state: the queue, the task, the trace stream and retained references to the
   * registrar, user management and backend selection service. Every change to that state happens
   * under Imp's own isMonitor.
   */
  static final class Imp extends BaseReferenceCountedObject
  {
    public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, Imp.class );

    private Imp(
      final RpcFunctionRegistrar rpcFunctionRegistrar,
      final UserManagement userManagement,
      final BackendSelectionService backendSelectionService,
      final TraceAnchorFactory anchorFactory )
    {
      super( SORT );

      PbArguments.checkNotNull( rpcFunctionRegistrar, "rpcFunctionRegistrar" );
      PbArguments.checkNotNull( userManagement, "userManagement" );
      PbArguments.checkNotNull( backendSelectionService, "backendSelectionService" );
      PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

      // Done right after the null checks, before any registration, so the trace stream is already
      // attached when the later messages are written.
      anchorFactory.createAndComplete( isTrs );

      // References.
      fixRpcFunctionRegistrar = References.retain( rpcFunctionRegistrar );
      // intRequestQueue is a field initializer, so it already exists here: Java runs field
      // initializers after super( SORT ) and before the rest of this constructor body. All seven
      // functions share this one queue and the one task that drains it.
      fixRpcFunctionRegistrar.addFunction( GET_AVAILABLE_PRODUCT_UPDATES_REFRESHING_FUNCTION, intRequestQueue );
      fixRpcFunctionRegistrar.addFunction( GET_AVAILABLE_PRODUCT_UPDATES_FUNCTION, intRequestQueue );
      fixRpcFunctionRegistrar.addFunction( REFRESH_AVAILABLE_PRODUCT_UPDATES_FUNCTION, intRequestQueue );
      fixRpcFunctionRegistrar.addFunction( GET_PRODUCT_UPDATE_STATUS_FUNCTION, intRequestQueue );
      fixRpcFunctionRegistrar.addFunction( GET_PRODUCT_UPDATE_STATUS_MESSAGES_FUNCTION, intRequestQueue );
      fixRpcFunctionRegistrar.addFunction( START_PRODUCT_UPDATE_FUNCTION, intRequestQueue );
      fixRpcFunctionRegistrar.addFunction( CANCEL_PRODUCT_UPDATE_FUNCTION, intRequestQueue );
      // Retained here and released by References.cleanup in onRelease.
      fixUserManagement = References.retain( userManagement );
      fixBackendSelectionService = References.retain( backendSelectionService );
    }

    public void completeAnchor( final TraceAnchorFactory anchorFactory )
    {
      PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

      synchronized( isMonitor )
      {
        checkReleased();

        anchorFactory.createAndComplete( isTrs );
      }
    }

    /**
     * Only stops the task and logs the fact. Unregistering the functions and cleaning up the queue
     * are left to onRelease.
     */
    public void halt()
    {
      synchronized( isMonitor )
      {
        checkReleased();

        isTask.halt();

        isTrs.append( getClass(), "halt", "Task halt." );
      }
    }

    public void transferRequest( final RpcRequest request )
    {
      PbArguments.checkNotNull( request, "request" );

      synchronized( isMonitor )
      {
        checkReleased();

        // offer reports whether the queue accepted the request. When it is refused, the request is
        // completed as service unavailable at once rather than being dropped unanswered.
        final boolean enqueued = intRequestQueue.offer( request );
        if(!enqueued){
          request.completeWithServiceUnavailable();
        }
      }
    }

    @Override
    protected void onRelease()
    {
      // Undoes construction in reverse order. The functions are unregistered first, so the
      // registrar routes no new requests here. The task's alertable is then removed from the queue
      // before the queue is cleaned up. The trace stream is cleaned up last, so the release
      // message above is written while the stream is still held.
      synchronized( isMonitor )
      {
        isTrs.append( getClass(), "onRelease", "Release" );

        fixRpcFunctionRegistrar.removeFunction( GET_AVAILABLE_PRODUCT_UPDATES_REFRESHING_FUNCTION );
        fixRpcFunctionRegistrar.removeFunction( GET_AVAILABLE_PRODUCT_UPDATES_FUNCTION );
        fixRpcFunctionRegistrar.removeFunction( REFRESH_AVAILABLE_PRODUCT_UPDATES_FUNCTION );
        fixRpcFunctionRegistrar.removeFunction( GET_PRODUCT_UPDATE_STATUS_FUNCTION );
        fixRpcFunctionRegistrar.removeFunction( GET_PRODUCT_UPDATE_STATUS_MESSAGES_FUNCTION );
        fixRpcFunctionRegistrar.removeFunction( START_PRODUCT_UPDATE_FUNCTION );
        fixRpcFunctionRegistrar.removeFunction( CANCEL_PRODUCT_UPDATE_FUNCTION );
        intRequestQueue.removeCanPollAlertable( isTask.asAlertable() );

        References.cleanup( fixRpcFunctionRegistrar );
        References.cleanup( fixUserManagement );
        References.cleanup( fixBackendSelectionService );
        References.cleanup( intRequestQueue );

        References.cleanup( isTrs );
      }
    }

    /**
     * Named after the outer class. It is completed into anchors by the constructor and by
     * completeAnchor, and its child anchor factory is given to every processed request.
     */
    private final TraceStream isTrs = Trace.newStream( ProductUpdateRpcService.class );

    /**
     * Runs TaskFunc.run; its closure is set in start.
     */
    private final Task isTask = Task.newInstance( new TaskFunc() );

    private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
    private final UserManagement fixUserManagement;
    private final BackendSelectionService fixBackendSelectionService;

    /**
     * Filled only by transferRequest and drained only by TaskFunc.run.
     */
    private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

    private void start()
    {
      // The closure is set before the alertable is added, so it is in place even if the queue
      // alerts the task immediately.
      isTask.setClosure( this );

      // Reschedule the task to process the first commands.
      intRequestQueue.addCanPollAlertable( isTask.asAlertable() );
    }

    /**
     * Runs on the task. It drains the queue, dispatches each request by its function and completes
     * it. Every process method keeps the same order: look up the user and check permissions,
     * release the user, fetch the backend, call it, release the backend, and only then complete
     * the request.
     */
    private final class TaskFunc implements Task.TaskFunction
    {
      @Override
      public void run( final Task task )
      {
        // The monitor is held for the whole drain. A transferRequest or release that arrives
        // meanwhile waits until the loop finishes and the alertable is added again.
        synchronized( isMonitor )
        {
          checkReleased();

          // Process all requests currently in the queue.
          while(true){

            // Take the next available request.
            final PbOptional<RpcRequest> request = intRequestQueue.poll();
            // The finally block cleans up the polled optional on every path: the empty result that
            // ends the loop, each dispatched request, and any exception thrown while processing.
            try{

              if(!request.isPresent()){
                break;
              }

              // We have a request. Create a trace context for
              // the request and start the processing.
              request
                .get()
                .completeAnchor( isTrs.childAnchorFactory() );

              // Dispatch compares the function with equals against each constant in turn. For
              // example, ANYNODEFE_CANCEL_PRODUCT_UPDATE fails six comparisons and reaches
              // processCancelUpdate. A queued function matching none of them falls through to the
              // final else.
              if( request.get().getFunction().equals( GET_AVAILABLE_PRODUCT_UPDATES_REFRESHING_FUNCTION ) )
              {
                processGetAvailableUpdatesRefreshing( request.get() );
              }
              else if( request.get().getFunction().equals( GET_AVAILABLE_PRODUCT_UPDATES_FUNCTION ) )
              {
                processGetAvailableUpdates( request.get() );
              }
              else if( request.get().getFunction().equals( REFRESH_AVAILABLE_PRODUCT_UPDATES_FUNCTION ) )
              {
                processRefreshAvailableUpdates( request.get() );
              }
              else if( request.get().getFunction().equals( GET_PRODUCT_UPDATE_STATUS_FUNCTION ) )
              {
                processGetStatus( request.get() );
              }
              else if( request.get().getFunction().equals( GET_PRODUCT_UPDATE_STATUS_MESSAGES_FUNCTION ) )
              {
                processGetStatusMessages( request.get() );
              }
              else if( request.get().getFunction().equals( START_PRODUCT_UPDATE_FUNCTION ) )
              {
                processStartUpdate( request.get() );
              }
              else if( request.get().getFunction().equals( CANCEL_PRODUCT_UPDATE_FUNCTION ) )
              {
                processCancelUpdate( request.get() );
              }
              else
              {
                // An unknown function is marked notable in the trace and completed with an
                // internal server error, so the caller still gets an answer.
                isTrs.setNotable();
                isTrs.appendFmt( getClass(), "run", "Unexpected request: %s", request.get().getFunction() );
                request.get().completeWithInternalServerError();
              }

            }
            finally{
              References.cleanup( request );
            }
          }

          // Get alerted again as soon as new requests can be polled.
          intRequestQueue.addCanPollAlertable( isTask.asAlertable() );
        }
      }

      /**
       * Requires both user-interface and administration access. Replies with a one-entry store
       * holding the boolean "refreshing" flag from the backend's available-updates service.
       */
      private void processGetAvailableUpdatesRefreshing( final RpcRequest request )
      {
        PbArguments.checkNotNull( request, "request" );

        // The optional from lookup is passed unchanged to User.getPermissions; this method makes
        // no separate check for an empty result.
        final PbOptional<User> user = Imp.this.fixUserManagement.lookup( request.initiatingUser() );
        try
        {
          final Permissions permissions = User.getPermissions( user );

          if( !permissions.getUserInterface().includes( AccessPrivilege.ACCESS ) ||
              !permissions.getAdministration().includes( AccessPrivilege.ACCESS ) )
          {
            // Keine Berechtigung.
            Imp.this.isTrs.appendFmtNotable(
              getClass(),
              "processGetAvailableUpdatesRefreshing",
              "User has no permission to get available product updates refreshing state. User: %s",
              User.getDisplayNameTrs( user ) );
            request.completeWithError( AnynodefeNoPermissionRpcException.newInstance( "No permission to get available product updates refreshing state." ) );
            return;
          }
        }
        finally
        {
          // The user is released in finally, on both the denied and the permitted path, before any
          // backend work starts.
          References.cleanup( user );
        }

        // The backend is fetched again for each request, so a change of backend selection applies
        // from the next request on. The finally releases it even if the service call throws.
        final Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
        final boolean result;
        try
        {
          result = backend.availableProductUpdatesService().isRefreshing();
        }
        finally
        {
          References.cleanup( backend );
        }

        final PbStore.Builder resultStore = PbStore.Builder.newInstance( 1 );
        resultStore.setValueBool( "refreshing", result );

        request.complete( resultStore.build() );
      }

      /**
       * Requires both user-interface and administration access. When the backend holds no value,
       * the request completes with no payload rather than an error. Otherwise the
       * UpdatesInformation store is nested under the key "updatesInformation".
       */
      private void processGetAvailableUpdates( final RpcRequest request )
      {
        PbArguments.checkNotNull( request, "request" );

        final PbOptional<User> user = Imp.this.fixUserManagement.lookup( request.initiatingUser() );
        try
        {
          final Permissions permissions = User.getPermissions( user );

          if( !permissions.getUserInterface().includes( AccessPrivilege.ACCESS ) ||
              !permissions.getAdministration().includes( AccessPrivilege.ACCESS ) )
          {
            // Keine Berechtigung.
            Imp.this.isTrs.appendFmtNotable(
              getClass(),
              "processGetAvailableUpdates",
              "User has no permission to get available product updates. User: %s",
              User.getDisplayNameTrs( user ) );
            request.completeWithError( AnynodefeNoPermissionRpcException.newInstance( "No permission to get available product updates." ) );
            return;
          }
        }
        finally
        {
          References.cleanup( user );
        }

        final Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
        final PbOptional<UpdatesInformation> result;
        try
        {
          result = backend.availableProductUpdatesService().getValue();
        }
        finally
        {
          References.cleanup( backend );
        }

        if( result.isPresent() )
        {
          final PbStore.Builder resultStore = PbStore.Builder.newInstance( 1 );
          resultStore.setStore( "updatesInformation", result.get().store() );

          request.complete( resultStore.build() );
        }
        else
        {
          request.complete();
        }
      }

      /**
       * Requires both privileges. The session is refreshed before the backend refresh is
       * triggered. The request then completes with no payload once refresh() returns, so nothing
       * about the refresh itself is reported back.
       */
      private void processRefreshAvailableUpdates( final RpcRequest request )
      {
        PbArguments.checkNotNull( request, "request" );

        final PbOptional<User> user = Imp.this.fixUserManagement.lookup( request.initiatingUser() );
        try
        {
          final Permissions permissions = User.getPermissions( user );

          if( !permissions.getUserInterface().includes( AccessPrivilege.ACCESS ) ||
              !permissions.getAdministration().includes( AccessPrivilege.ACCESS ) )
          {
            // Keine Berechtigung.
            Imp.this.isTrs.appendFmtNotable(
              getClass(),
              "processRefreshAvailableUpdates",
              "User has no permission to refresh available product updates. User: %s",
              User.getDisplayNameTrs( user ) );
            request.completeWithError( AnynodefeNoPermissionRpcException.newInstance( "No permission to refresh available product updates." ) );
            return;
          }
        }
        finally
        {
          References.cleanup( user );
        }

        // Trigger session refresh.
        request.sessionOrCreateSession().refresh();

        final Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
        try
        {
          backend.availableProductUpdatesService().refresh();
        }
        finally
        {
          References.cleanup( backend );
        }

        request.complete();
      }

      /**
       * Needs only user-interface access, whereas the functions that read the update list or start
       * or cancel an update also need administration access. The status store is returned as the
       * whole reply, not nested under a key.
       */
      private void processGetStatus( final RpcRequest request )
      {
        PbArguments.checkNotNull( request, "request" );

        final PbOptional<User> user = Imp.this.fixUserManagement.lookup( request.initiatingUser() );
        try
        {
          final Permissions permissions = User.getPermissions( user );

          if( !permissions.getUserInterface().includes( AccessPrivilege.ACCESS ) )
          {
            // Keine Berechtigung.
            Imp.this.isTrs.appendFmtNotable(
                getClass(),
                "processGetStatus",
              "User has no permission to get product update status. User: %s",
              User.getDisplayNameTrs( user ) );
            request.completeWithError( AnynodefeNoPermissionRpcException.newInstance( "No permission to get product update status." ) );
            return;
          }
        }
        finally
        {
          References.cleanup( user );
        }

        final Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
        final ProductUpdateStatus result;
        try
        {
          result = backend.productUpdateExecutionService().getStatus();
        }
        finally
        {
          References.cleanup( backend );
        }

        request.complete( result.store() );
      }

      /**
       * Same single user-interface check as processGetStatus; the status message list's store is
       * the whole reply.
       */
      private void processGetStatusMessages( final RpcRequest request )
      {
        PbArguments.checkNotNull( request, "request" );

        final PbOptional<User> user = Imp.this.fixUserManagement.lookup( request.initiatingUser() );
        try
        {
          final Permissions permissions = User.getPermissions( user );

          if( !permissions.getUserInterface().includes( AccessPrivilege.ACCESS ) )
          {
            // Keine Berechtigung.
            Imp.this.isTrs.appendFmtNotable(
                getClass(),
                "processGetStatusMessages",
              "User has no permission to get product update status messages. User: %s",
              User.getDisplayNameTrs( user ) );
            request.completeWithError( AnynodefeNoPermissionRpcException.newInstance( "No permission to get product update status messages." ) );
            return;
          }
        }
        finally
        {
          References.cleanup( user );
        }

        final Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
        final PbStringList result;
        try
        {
          result = backend.productUpdateExecutionService().getStatusMessages();
        }
        finally
        {
          References.cleanup( backend );
        }

        request.complete( result.store() );
      }

      /**
       * Requires both privileges. The session is refreshed before the payload is read, so it is
       * refreshed even when a parameter turns out to be missing. Both parameters are checked
       * before the backend is fetched, so a bad request never reaches the backend.
       */
      private void processStartUpdate( final RpcRequest request )
      {
        PbArguments.checkNotNull( request, "request" );

        final PbOptional<User> user = Imp.this.fixUserManagement.lookup( request.initiatingUser() );
        try
        {
          final Permissions permissions = User.getPermissions( user );

          if( !permissions.getUserInterface().includes( AccessPrivilege.ACCESS ) ||
              !permissions.getAdministration().includes( AccessPrivilege.ACCESS ) )
          {
            // Keine Berechtigung.
            Imp.this.isTrs.appendFmtNotable(
              getClass(),
              "processStartUpdate",
              "User has no permission to start product update. User: %s",
              User.getDisplayNameTrs( user ) );
            request.completeWithError( AnynodefeNoPermissionRpcException.newInstance( "No permission to start product update." ) );
            return;
          }
        }
        finally
        {
          References.cleanup( user );
        }

        // Trigger session refresh.
        request.sessionOrCreateSession().refresh();

        // Retrieve parameters.
        final PbOptional<PbStore> bundleIdStore = request.getPayload().getStore( "bundleId" );
        // bundleId must be a nested store; without it the request completes as a bad request.
        if( !bundleIdStore.isPresent() ) {
          Imp.this.isTrs.appendNotable(
            getClass(),
            "processStartUpdate",
            "BundleId paratemer not found." );
          request.completeWithBadRequest();
          return;
        }

        final PbOptional<Boolean> updateLicenses = request.getPayload().getValueBool( "updateLicenses" );
        // updateLicenses must be present as a boolean; without it the request completes as a bad
        // request.
        if( !updateLicenses.isPresent() ) {
          Imp.this.isTrs.appendNotable(
            getClass(),
            "processStartUpdate",
            "UpdateLicenses parameter not found." );
          request.completeWithBadRequest();
          return;
        }

        // A ProductUpdateExecutionServiceException from startUpdate becomes a conflict reply. Any
        // other exception propagates, while the nested finally blocks still release the originator
        // and then the backend.
        final Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
        try
        {
          // Pairs the caller's remote address with the initiating user. The originator is released
          // in the inner finally as soon as startUpdate returns or throws.
          final RpcOriginator originator = RpcOriginator.newInstance( request.getRemoteAddress(), request.initiatingUser() );
					try{
            // The bundle map is rebuilt from the nested store by
            // ProductUpdateRecordSubProductStringToVersionMap.restore before being passed on,
            // together with the licence flag.
            backend
              .productUpdateExecutionService()
              .startUpdate( ProductUpdateRecordSubProductStringToVersionMap.restore(bundleIdStore.get()), updateLicenses.get(), originator );
					}finally{
						References.cleanup( originator );
					}
        }
        catch( final ProductUpdateExecutionServiceException e )
        {
          Imp.this.isTrs.appendBufferNotable(
            getClass(),
            "processStartUpdate",
            "Error on start product update.",
            e,
            false );
          // Returning here keeps the request from also being completed by the complete() call at
          // the end of the method.
          request.completeWithConflict();
          return;
        }
        finally
        {
          References.cleanup( backend );
        }

        request.complete();
      }

      /**
       * Requires both privileges and refreshes the session before cancelling. A
       * ProductUpdateExecutionServiceException from cancelUpdate is traced and answered with a
       * conflict; otherwise the request completes with no payload.
       */
      private void processCancelUpdate( final RpcRequest request )
      {
        PbArguments.checkNotNull( request, "request" );

        final PbOptional<User> user = Imp.this.fixUserManagement.lookup( request.initiatingUser() );
        try
        {
          final Permissions permissions = User.getPermissions( user );

          if( !permissions.getUserInterface().includes( AccessPrivilege.ACCESS ) ||
              !permissions.getAdministration().includes( AccessPrivilege.ACCESS ) )
          {
            // Keine Berechtigung.
            Imp.this.isTrs.appendFmtNotable(
              getClass(),
              "processCancelUpdate",
              "User has no permission to cancel product update. User: %s",
              User.getDisplayNameTrs( user ) );
            request.completeWithError( AnynodefeNoPermissionRpcException.newInstance( "No permission to cancel product update." ) );
            return;
          }
        }
        finally
        {
          References.cleanup( user );
        }

        // Trigger session refresh.
        request.sessionOrCreateSession().refresh();

        final Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
        try
        {
          backend.productUpdateExecutionService().cancelUpdate();
        }
        catch( final ProductUpdateExecutionServiceException e )
        {
          Imp.this.isTrs.appendBufferNotable(
            getClass(),
            "processCancelUpdate",
            "Error on cancel product update.",
            e,
            false );
          request.completeWithConflict();
          return;
        }
        finally
        {
          References.cleanup( backend );
        }

        request.complete();
      }
    }
  }
}
