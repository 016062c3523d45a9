/*
 * Serves a three-step RPC protocol through which a web client fetches the call history: START
 * creates a query and returns a random identifier, WAIT FOR long-polls that query for its result,
 * and END finishes it. A single task does the work: runImpl drains the RPC request queue,
 * dispatching each request to a handler, and then advances every query coroutine. Handlers and
 * coroutines therefore share the maps and fields of Imp. Each query is a QueryProcessCoroutine
 * that drives a QueryCoroutine, which runs an entries query and a system-info query side by side
 * over a session of the selected backend, each as a START/CONTINUE loop. Two timers bound how long
 * a WAIT FOR is held and how long a finished query waits for its END.
 */
package de.galberex.anfe.rpc_server_client.backend.call_history;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.RpcParameterUtils;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.rpc_server_client.backend.call_history.gwt.CallHistoryWaitForResponseData;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryFilter;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryRequestContinue;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryRequestStart;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryResponseCompleted;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryResponseData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryResponsePending;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoRequestContinue;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoRequestStart;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoResponseCompleted;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoResponseData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoResponsePending;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbIdentifierToNoExceptCoroutineMap;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class CallHistoryRpcService extends AsyncHaltTaskTemplate
{
   /**
    * Builds the worker Imp, which registers the three RPC functions in its constructor, and wraps
    * it in the public task object. The local imp reference is released in the finally block on
    * success and on failure; the service keeps imp through its base class.
    */
   public static CallHistoryRpcService newInstance( final RpcFunctionRegistrar rpcFunctionRegistrar,
                                                    final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
                                                    final UserManagement userManagement,
                                                    final BackendSelectionService backendSelectionService,
                                                    final TraceAnchorFactory anchorFactory )
   {
      final Imp imp = new Imp( rpcFunctionRegistrar,
                               rpcServerClientUserPermissionsService,
                               userManagement,
                               backendSelectionService,
                               anchorFactory );
      try
      {
         return new CallHistoryRpcService( imp );
      }
      finally
      {
         References.cleanup( imp );
      }
   }

   /**
    * Reference-counting sort of the outer task object, passed to the base class so instances are
    * accounted under this module and class.
    */
   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, CallHistoryRpcService.class );

   private CallHistoryRpcService( final Imp imp )
   {
      super( SORT, imp );
   }

   /**
    * Gives typed access to the worker held by the base class; the cast holds because the only
    * constructor receives an Imp.
    */
   private Imp imp()
   {
      return (Imp)imp;
   }

   /**
    * Holds all state of the service and runs on its task. Requests arrive in intRequestQueue. Live
    * queries sit in intCoroutines under their identifier. Queries whose END arrived move to
    * intCoroutinesToEnd.
    */
   private static final class Imp extends AsyncHaltTaskTemplate.Imp
   {
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, Imp.class );

      private Imp( final RpcFunctionRegistrar rpcFunctionRegistrar,
                   final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
                   final UserManagement userManagement,
                   final BackendSelectionService backendSelectionService,
                   final TraceAnchorFactory anchorFactory )
      {
         // The base class supplies isTrs and isTask, which the rest of this class uses for
         // tracing, signalling and timers.
         super( SORT, CallHistoryRpcService.class, anchorFactory );

         PbArguments.checkNotNull( rpcFunctionRegistrar, "rpcFunctionRegistrar" );
         PbArguments.checkNotNull( rpcServerClientUserPermissionsService, "rpcServerClientUserPermissionsService" );
         PbArguments.checkNotNull( userManagement, "userManagement" );
         PbArguments.checkNotNull( backendSelectionService, "backendSelectionService" );

         // Each collaborator is retained and gets its trace anchor completed; onReleaseImpl cleans
         // up the same four references.
         fixRpcFunctionRegistrar = References.retain( rpcFunctionRegistrar );
         fixRpcFunctionRegistrar.completeAnchor( isTrs.parentAnchorFactory() );
         // All three functions feed the same queue, so runImpl tells the requests apart by their
         // function.
         fixRpcFunctionRegistrar.addFunction( CALL_HISTORY_START_FUNCTION, intRequestQueue );
         fixRpcFunctionRegistrar.addFunction( CALL_HISTORY_WAIT_FOR_FUNCTION, intRequestQueue );
         fixRpcFunctionRegistrar.addFunction( CALL_HISTORY_END_FUNCTION, intRequestQueue );

         fixRpcServerClientUserPermissionsService = References.retain( rpcServerClientUserPermissionsService );
         fixRpcServerClientUserPermissionsService.completeAnchor( isTrs.parentAnchorFactory() );

         fixUserManagement = References.retain( userManagement );
         fixUserManagement.completeAnchor( isTrs.parentAnchorFactory() );

         fixBackendSelectionService = References.retain( backendSelectionService );
         fixBackendSelectionService.completeAnchor( isTrs.parentAnchorFactory() );
      }

      @Override
      protected final void startImpl()
      {
         // Start needs nothing beyond a normal run; the first run subscribes to the backend
         // selection and begins polling the request queue.
         runImpl();
      }

      @Override
      protected final void runImpl()
      {
         String trsMethod = "runImpl";

         // While halting, no new requests are handled. Every coroutine, live or ending, is told to
         // halt and then processed. The task halts only once both collections are empty, so later
         // runs keep driving queries that are still cancelling their remote requests.
         if ( extHalt )
         {
            for ( final PbNoExceptCoroutine<PbVoid> coroutine : intCoroutines )
            {
               ((QueryProcessCoroutine)coroutine).setHalt();
            }

            for ( final PbNoExceptCoroutine<PbVoid> coroutine : intCoroutinesToEnd )
            {
               ((QueryProcessCoroutine)coroutine).setHalt();
            }

            intCoroutines.processAll();
            intCoroutinesToEnd.processAll();

            if ( intCoroutines.isEmpty() && intCoroutinesToEnd.isEmpty() )
            {
               haltTask();
            }

            return;
         }

         // Keeps the task signalled when the backend selection changes, so a new backend is picked
         // up on the next run.
         fixBackendSelectionService.addValueUpdatedSignalable( isTask.asSignalable() );

         final Backend<?, ?> newBackend = fixBackendSelectionService.getBackend();
         try
         {
            // The field is replaced only when the selection differs. QueryCoroutine reads
            // intBackend only when it first opens its session, so a change affects only queries
            // that have not yet opened one.
            if ( intBackend == null || !newBackend.equals( intBackend ) )
            {
               intBackend = References.initOrCopy( intBackend, newBackend );
            }
         }
         finally
         {
            // getBackend hands out a reference that this method must release; the field holds its
            // own copy through initOrCopy.
            References.cleanup( newBackend );
         }

         // Drains every queued request in one run. The polled optional is cleaned up in the
         // finally block even when it is empty or a handler throws.
         while ( true )
         {
            final PbOptional<RpcRequest> request = intRequestQueue.poll();
            try
            {
               if ( !request.isPresent() ) { break; }

               // Ties the request to a child trace anchor of this task before it is logged or
               // answered.
               request.get().completeAnchor( isTrs.childAnchorFactory() );

               if ( request.get().getFunction().equals( CALL_HISTORY_START_FUNCTION ) )
               {
                  processCallHistoryStart( request.get() );
               }
               else if ( request.get().getFunction().equals( CALL_HISTORY_WAIT_FOR_FUNCTION ) )
               {
                  processCallHistoryWaitFor( request.get() );
               }
               else if ( request.get().getFunction().equals( CALL_HISTORY_END_FUNCTION ) )
               {
                  processCallHistoryEnd( request.get() );
               }
               else
               {
                  RpcResponseUtils.completeWithUnknownFunction( request.get(), isTrs, this.getClass(), "runImpl" );
               }
            }
            finally
            {
               References.cleanup( request );
            }
         }

         // Registered after the drain so the task is alerted as soon as another request can be
         // polled.
         intRequestQueue.addCanPollAlertable( isTask.asAlertable() );

         // Coroutines run after the requests so that a query created, a WAIT FOR offered or an END
         // set in this run is acted on in the same run.
         intCoroutines.processAll();

         intCoroutinesToEnd.processAll();
      }

      @Override
      protected final void onReleaseImpl()
      {
         // Functions are unregistered before the queue is cleared, so no request can be added
         // between the two steps; then every retained reference is released before the base class
         // releases its own state.
         fixRpcFunctionRegistrar.removeFunction( CALL_HISTORY_START_FUNCTION );
         fixRpcFunctionRegistrar.removeFunction( CALL_HISTORY_WAIT_FOR_FUNCTION );
         fixRpcFunctionRegistrar.removeFunction( CALL_HISTORY_END_FUNCTION );
         intRequestQueue.removeCanPollAlertable( isTask.asAlertable() );
         intRequestQueue.clear();

         References.cleanup( fixRpcFunctionRegistrar );
         References.cleanup( fixRpcServerClientUserPermissionsService );
         References.cleanup( fixUserManagement );
         References.cleanup( fixBackendSelectionService );
         References.cleanup( intBackend );
         References.cleanup( intRequestQueue );

         super.onReleaseImpl();
      }

      /**
       * Handles START. After the permission check it restores the filter from the payload, creates
       * a query coroutine under a fresh identifier and answers at once with that identifier. The
       * query itself begins running at the processAll call later in the same runImpl.
       */
      private void processCallHistoryStart( final RpcRequest request )
      {
         String trsMethod = "processCallHistoryStart";

         PbArguments.checkNotNull( request, "request" );
         // Refreshes the caller's session, creating it if needed, before anything else, even if
         // the permission check then rejects the request.
         request.sessionOrCreateSession().refresh();

         try
         {
            // On insufficient permissions this throws RpcRequestCompletedException. The handler
            // only returns in that case and does not answer the request itself.
            RpcPermissionsUtils.checkPermissions( request, isTrs,
                                                  this.getClass(), "processCallHistoryStart",
                                                  fixUserManagement,
                                                  CALL_HISTORY_START_MINIMUM_PERMISSIONS,
                                                  "start the call history query" );
         }
         catch ( final RpcRequestCompletedException e )
         {
            return;
         }

         // The payload is read as the filter of the query; it is kept as is and given a maximum
         // execution time only when the entries query is sent.
         final AnmMonitorCallHistoryFilter filter = AnmMonitorCallHistoryFilter.restore( request.getPayload() );

         PbIdentifier identifier;

         // Draw random identifiers until one is not in use
         do
         {
            // Random identifiers may collide with a live query, so drawing repeats until contains
            // returns false. With no live queries, the first draw is used.
            identifier = PbIdentifier.newRandomInstance();
         }
         while ( intCoroutines.contains( identifier ) );

         final QueryProcessCoroutine queryCoroutine = new QueryProcessCoroutine( identifier, filter );

         intCoroutines.add( identifier, queryCoroutine );

         isTrs.appendFmt( this.getClass(), "processCallHistoryStart", "START request received. Identifier: %s", identifier );

         // The reply carries only the identifier under the key "identifier"; WAIT FOR and END must
         // send it back.
         final PbStore.Builder result = PbStore.Builder.newInstance();
         result.setValue( "identifier", identifier );

         request.complete( result.build() );

         isTrs.appendFmt( this.getClass(), "processCallHistoryStart", "START request completed. Identifier: %s", identifier );
      }

      /**
       * Handles WAIT FOR. On success the request is not answered here; the query coroutine keeps
       * it and answers it with the result, with an empty store after the wait timeout, or with an
       * error.
       */
      private void processCallHistoryWaitFor( final RpcRequest request )
      {
         String trsMethod = "processCallHistoryWaitFor";

         PbArguments.checkNotNull( request, "request" );
         request.sessionOrCreateSession().refresh();

         try
         {
            RpcPermissionsUtils.checkPermissions( request, isTrs,
                                                  this.getClass(), "processCallHistoryWaitFor",
                                                  fixUserManagement,
                                                  CALL_HISTORY_WAIT_FOR_MINIMUM_PERMISSIONS,
                                                  "wait for the call history query result" );

            // Reading the identifier also throws RpcRequestCompletedException when the parameter
            // is missing or unreadable, which is why it sits inside the same try block.
            final PbIdentifier identifier = RpcParameterUtils.getPbIdentifier( request, isTrs, this.getClass(), "processCallHistoryWaitFor", "identifier" );

            // A lookup failure covers identifiers never issued and queries already moved out of
            // the map by END.
            final QueryProcessCoroutine coroutine = (QueryProcessCoroutine)intCoroutines.get( identifier ).orElse( null );
            if ( coroutine == null )
            {
               isTrs.appendFmtNotable( this.getClass(), "processCallHistoryWaitFor",
                                       String.format( "The call history query identifier is unknown. Identifier: %s", identifier ) );

               request.completeWithError( AnynodefeReasonRpcException.newInstance( "The server-side bound resources associated with this call history "
                                                                                  + "query have already been released because the web client did "
                                                                                  + "not respond in time. Please try again." ) );
               return;
            }

            isTrs.appendFmt( this.getClass(), "processCallHistoryWaitFor", "WAIT FOR request received. Identifier: %s", identifier );

            // Only one WAIT FOR may be held per query at a time. A second one while the first is
            // still pending is refused with service unavailable, and the first stays in place.
            final boolean enqueued = coroutine.offerWaitForRequest( request );
            if ( !enqueued )
            {
               request.completeWithServiceUnavailable();

               isTrs.appendFmt( this.getClass(), "processCallHistoryWaitFor", "WAIT FOR request completed with service unavailable. Identifier: %s", identifier );
               return;
            }
         }
         catch ( final RpcRequestCompletedException e )
         {
            return;
         }
      }

      /**
       * Handles END. The query is taken out of the map at once, so any later WAIT FOR or END with
       * the same identifier gets the unknown-identifier error. The END request itself is answered
       * only when the coroutine finishes.
       */
      private void processCallHistoryEnd( final RpcRequest request )
      {
         String trsMethod = "processCallHistoryEnd";

         PbArguments.checkNotNull( request, "request" );
         request.sessionOrCreateSession().refresh();

         try
         {
            RpcPermissionsUtils.checkPermissions( request, isTrs,
                                                  this.getClass(), "processCallHistoryEnd",
                                                  fixUserManagement,
                                                  CALL_HISTORY_END_MINIMUM_PERMISSIONS,
                                                  "end the call history query" );

            final PbIdentifier identifier = RpcParameterUtils.getPbIdentifier( request, isTrs, this.getClass(), "processCallHistoryEnd", "identifier" );

            final QueryProcessCoroutine coroutine = (QueryProcessCoroutine)intCoroutines.remove( identifier ).orElse( null );
            if ( coroutine == null )
            {
               isTrs.appendFmtNotable( this.getClass(), "processCallHistoryEnd", String.format( "The call history query identifier is unknown. Identifier: %s", identifier ) );

               request.completeWithError( AnynodefeReasonRpcException.newInstance( "The server-side bound resources associated with this call history "
                                                                                  + "query have already been released because the web client did "
                                                                                  + "not respond in time. Please try again." ) );
               return;
            }

            isTrs.appendFmt( this.getClass(), "processCallHistoryEnd", "END request received. Identifier: %s", identifier );

            // Hands the END request to the coroutine, whose next processImpl run finishes it; its
            // releaseImpl then answers the END request.
            coroutine.setEndRequest( request );

            // The coroutine has left intCoroutines, so it must be kept in intCoroutinesToEnd to be
            // processed until it finishes.
            intCoroutinesToEnd.add( coroutine );
         }
         catch ( final RpcRequestCompletedException e )
         {
            return;
         }
      }

      /**
       * Drives one client query from START to its end. It runs the inner QueryCoroutine until a
       * result or error is stored. It answers the held WAIT FOR request with that outcome or,
       * after the wait timeout, with an empty store. It then waits for END, failing if none
       * arrives in time. The coroutine always finishes with a PbVoid result, because its own
       * failures are caught and logged.
       */
      private final class QueryProcessCoroutine extends PbNoExceptCoroutine<PbVoid>
      {
         public QueryProcessCoroutine( final PbIdentifier identifier,
                                       final AnmMonitorCallHistoryFilter filter )
         {
            PbArguments.checkNotNull( identifier, "identifier" );
            PbArguments.checkNotNull( filter, "filter" );

            fixIdentifier = identifier;
            fixFilter = filter;
         }

         /**
          * Returns false without taking the request when one is already held. Otherwise the
          * request is retained and later answered by processImpl or releaseImpl.
          */
         public boolean offerWaitForRequest( final RpcRequest request )
         {
            PbAsserts.assertFalse( isEnd(), "isEnd()" );

            if ( extWaitForRequest != null ) { return false; }

            extWaitForRequest = References.retain( request );
            return true;
         }

         /**
          * Expects at most one END per query; the handler removes the query from the map first, so
          * a second END with the same identifier never reaches this.
          */
         public void setEndRequest( final RpcRequest request )
         {
            PbAsserts.assertNull( extEndRequest, "extEndRequest" );
            PbAsserts.assertFalse( isEnd(), "isEnd()" );

            extEndRequest = References.retain( request );
         }

         public void setHalt()
         {
            extHalt = true;
         }

         /**
          * Each run follows a fixed order: advance the query, decide whether the held WAIT FOR
          * must be answered, arm the WAIT FOR timer for a newly held request, arm the END timer
          * once an outcome exists, then finish on END or on an expired END timer.
          */
         @Override
         protected void processImpl()
         {
            String trsMethod = "processImpl";

            // A halted query finishes with the halt exception and skips every other step;
            // releaseImpl then answers the pending requests and halts the inner query.
            if ( extHalt )
            {
               setHaltException();
               return;
            }

            try
            {
               // The inner query runs only until it has produced either data or an error; both
               // fields stay set for the rest of the coroutine's life.
               if ( intQueryResponseData == null && intQueryError == null )
               {
                  if ( intQueryCoroutine == null )
                  {
                     intQueryCoroutine = new QueryCoroutine( fixFilter );
                  }

                  if ( intQueryCoroutine.process() )
                  {
                     try
                     {
                        // getResult either returns the data or throws the inner failure as
                        // PbException. The failure is kept for the WAIT FOR answer instead of
                        // ending this coroutine.
                        intQueryResponseData = intQueryCoroutine.getResult();
                     }
                     catch ( final PbException e )
                     {
                        intQueryError = e;
                     }
                     finally
                     {
                        intQueryCoroutine = null;
                     }
                  }
               }

               if ( intQueryResponseData != null || intQueryError != null )
               {
                  // Once an outcome exists, both flags are raised on every run. The WAIT FOR flag
                  // stays raised while no request is held, so a WAIT FOR arriving later is
                  // answered in the same run in which it is offered.
                  intCompleteWaitForRequest = true;
                  intScheduleEndTimer = true;
               }

               // An expired WAIT FOR timer completes the pending request without a result
               if ( intWaitForTimerScheduled && !fixWaitForTimer.isScheduled() )
               {
                  // The timer is taken as expired when this coroutine armed it but it is no longer
                  // scheduled. Example: a WAIT FOR arrives while the query still runs; 3 seconds
                  // later, with no outcome yet, it is answered with an empty store and the client
                  // has to ask again.
                  intWaitForTimerScheduled = false;
                  intCompleteWaitForRequest = true;
               }

               if ( intCompleteWaitForRequest )
               {
                  // Answering always disarms the timer, so a timer armed for a request answered
                  // early by the outcome cannot later count as expired.
                  fixWaitForTimer.unschedule();
                  intWaitForTimerScheduled = false;

                  if ( extWaitForRequest != null )
                  {
                     if ( intQueryError != null )
                     {
                        final String errorMsg = "Getting call history failed.";

                        extWaitForRequest.completeWithError( AnynodefeReasonRpcException.newInstance( errorMsg ) );
                        extWaitForRequest = References.unsetNullable( extWaitForRequest );

                        isTrs.appendFmt( this.getClass(), "processImpl",
                                         "WAIT_FOR request completed with error. Identifier: %s, Error: %s",
                                         fixIdentifier, errorMsg );
                     }
                     else
                     {
                        // An empty store tells the client that no result is ready yet. A result is
                        // sent as a store under the key "result".
                        PbStore resultStore = PbStore.getEmptyInstance();

                        if ( intQueryResponseData != null )
                        {
                           final PbStore.Builder builder = PbStore.Builder.newInstance();
                           builder.setStore( "result", intQueryResponseData.store() );

                           resultStore = builder.build();
                        }

                        extWaitForRequest.complete( resultStore );
                        extWaitForRequest = References.unsetNullable( extWaitForRequest );

                        isTrs.appendFmt( this.getClass(), "processImpl",
                                         "WAIT_FOR request completed. Identifier: %s, Result available: %b",
                                         fixIdentifier, !resultStore.isEmpty() );
                     }

                     // The flag is cleared only after a request was answered; with no request held
                     // it stays raised for the next one.
                     intCompleteWaitForRequest = false;
                  }
               }

               // A newly held WAIT FOR arms the timer. While it is already armed, the same timeout
               // keeps counting.
               if ( extWaitForRequest != null &&
                    !intWaitForTimerScheduled )
               {
                  fixWaitForTimer.schedule( WAIT_FOR_TIMEOUT_SECS, TimeUnit.SECONDS );
                  intWaitForTimerScheduled = true;
               }

               // The END timer is armed once, when the outcome first appears. Example: the result
               // arrives and END must follow within 15 seconds, however many WAIT FOR requests
               // come in between.
               if ( intScheduleEndTimer )
               {
                  if ( !intEndTimerScheduled )
                  {
                     fixEndTimer.schedule( END_TIMEOUT_SECS, TimeUnit.SECONDS );
                     intEndTimerScheduled = true;
                  }

                  intScheduleEndTimer = false;
               }

               if ( extEndRequest != null )
               {
                  // END wins over the END timer. The END request itself is answered in releaseImpl
                  // once the coroutine has finished.
                  fixEndTimer.unschedule();

                  setResult( PbVoid.getInstance() );
               }
               else if ( intEndTimerScheduled &&
                         !fixEndTimer.isScheduled() )
               {
                  intEndTimerScheduled = false;

                  // Nothing answers the client here. The exception is logged by the catch below,
                  // which finishes the coroutine so its resources are released.
                  throw PbException.newInstance( String.format( "No END request was received. Identifier: %s", fixIdentifier ) );
               }
            }
            catch ( final PbException e )
            {
               isTrs.appendExceptionNotable( this.getClass(), "processImpl", e );

               setResult( PbVoid.getInstance() );
            }
         }

         /**
          * Called until it returns true. The first call disarms both timers and answers the
          * requests still held: a WAIT FOR gets an error and an END gets an empty completion.
          * intRpcRequestsReleased keeps later calls from repeating this while the inner query is
          * still winding down.
          */
         @Override
         protected boolean releaseImpl()
         {
            final String trsMethod = "releaseImpl";

            if ( !intRpcRequestsReleased )
            {
               References.cleanup( fixWaitForTimer );
               References.cleanup( fixEndTimer );

               if ( extWaitForRequest != null )
               {
                  final String errorMsg = "Getting call history failed.";

                  extWaitForRequest.completeWithError( AnynodefeReasonRpcException.newInstance() );
                  References.cleanup( extWaitForRequest );

                  isTrs.appendFmt( this.getClass(), "releaseImpl",
                                   "WAIT_FOR request completed with error. Identifier: %s, Error: %s",
                                   fixIdentifier, errorMsg );
               }

               if ( extEndRequest != null )
               {
                  extEndRequest.complete();
                  References.cleanup( extEndRequest );

                  isTrs.appendFmt( this.getClass(), "releaseImpl", "END request completed. Identifier: %s", fixIdentifier );
               }

               intRpcRequestsReleased = true;
            }

            if ( intQueryCoroutine != null )
            {
               // An unfinished inner query is halted and processed once per call, so that it can
               // cancel its remote requests before this coroutine is released.
               intQueryCoroutine.setHalt();

               if ( intQueryCoroutine.process() )
               {
                  intQueryCoroutine = null;
               }
            }

            // Returns true only once the inner query has finished, so it is processed again until then.
            return intQueryCoroutine == null;
         }

         private final PbIdentifier fixIdentifier;
         private final AnmMonitorCallHistoryFilter fixFilter;
         /**
          * Both timers belong to the service task. processImpl compares them with its own
          * scheduled flags to detect expiry.
          */
         private final Timer fixWaitForTimer = isTask.newTimer();
         private final Timer fixEndTimer = isTask.newTimer();

         /**
          * The int fields are changed only by processImpl and releaseImpl. The ext fields are set
          * from outside: the request handlers hand in the WAIT FOR and END requests, and runImpl
          * sets the halt flag through setHalt.
          */
         private QueryCoroutine intQueryCoroutine;
         /**
          * Set once the inner query succeeds; together with intQueryError it marks that the query
          * has an outcome.
          */
         private CallHistoryWaitForResponseData intQueryResponseData;
         private PbException intQueryError;
         private boolean intCompleteWaitForRequest;
         private boolean intScheduleEndTimer;
         private boolean intWaitForTimerScheduled;
         private boolean intEndTimerScheduled;
         private boolean intRpcRequestsReleased;

         private RpcRequest extWaitForRequest;
         private RpcRequest extEndRequest;
         private boolean extHalt;
      }

      /**
       * Runs one call-history lookup: it opens a session from the current backend and then
       * advances the entries query and the system-info query in the same call, so both run side by
       * side. Once both have finished, it combines them into one response.
       */
      private final class QueryCoroutine extends Coroutine<CallHistoryWaitForResponseData>
      {
         public QueryCoroutine( final AnmMonitorCallHistoryFilter filter )
         {
            PbArguments.checkNotNull( filter, "filter" );

            fixFilter = filter;
         }

         public void setHalt()
         {
            extHalt = true;
         }

         @Override
         protected void processImpl()
         {
            String trsMethod = "processImpl";

            // A halt before the result finishes at once; releaseImpl then halts whichever inner
            // queries are still running.
            if ( extHalt )
            {
               setHaltException();
               return;
            }

            try
            {
               if ( intSession == null )
               {
                  // The session is fetched only once per lookup; getOrThrow throws a PbException
                  // when no session can be had, which the catch below turns into this coroutine's
                  // failure.
                  intSession = intBackend.anynodemonSessionEstablisher().getSession2().getOrThrow();
                  intSession.completeAnchor( isTrs.parentAnchorFactory() );
               }

               if ( intQueryEntriesResponseCompleted == null )
               {
                  if ( intQueryEntriesCoroutine == null )
                  {
                     intQueryEntriesCoroutine = new QueryEntriesCoroutine( intSession, fixFilter );
                  }

                  if ( intQueryEntriesCoroutine.process() )
                  {
                     try
                     {
                        // A failure raised by getResult is caught below and fails the whole
                        // lookup, even if the other query is still running; releaseImpl then halts
                        // that one.
                        intQueryEntriesResponseCompleted = intQueryEntriesCoroutine.getResult();
                     }
                     finally
                     {
                        intQueryEntriesCoroutine = null;
                     }
                  }
               }

               if ( intQuerySystemInfoResponseCompleted == null )
               {
                  if ( intQuerySystemInfoCoroutine == null )
                  {
                     intQuerySystemInfoCoroutine = new QuerySystemInfoCoroutine( intSession );
                  }

                  if ( intQuerySystemInfoCoroutine.process() )
                  {
                     try
                     {
                        intQuerySystemInfoResponseCompleted = intQuerySystemInfoCoroutine.getResult();
                     }
                     finally
                     {
                        intQuerySystemInfoCoroutine = null;
                     }
                  }
               }

               // Waits until both halves have finished. The total count and entries come from the
               // entries query, and the system-info list from the second query.
               if ( intQueryEntriesResponseCompleted == null || intQuerySystemInfoResponseCompleted == null ) { return; }

               setResult( CallHistoryWaitForResponseData.Builder.newInstance()
                                                                .setTotalCount( intQueryEntriesResponseCompleted.getTotalCount() )
                                                                .setEntries( intQueryEntriesResponseCompleted.getEntries() )
                                                                .setSystemInfoList( intQuerySystemInfoResponseCompleted.getEntries() )
                                                                .build() );
            }
            catch ( final PbException e )
            {
               isTrs.appendExceptionNotable( this.getClass(), "processImpl", e );

               setException( e );
            }
         }

         /**
          * Halts and processes each unfinished inner query once per call. The session is released
          * only after both have finished, since each of them works on it. cleanupNullable covers a
          * lookup that failed before it obtained a session.
          */
         @Override
         protected boolean releaseImpl()
         {
            if ( intQueryEntriesCoroutine != null )
            {
               intQueryEntriesCoroutine.setHalt();

               if ( intQueryEntriesCoroutine.process() )
               {
                  intQueryEntriesCoroutine = null;
               }
            }

            if ( intQuerySystemInfoCoroutine != null )
            {
               intQuerySystemInfoCoroutine.setHalt();

               if ( intQuerySystemInfoCoroutine.process() )
               {
                  intQuerySystemInfoCoroutine = null;
               }
            }

            if ( intQueryEntriesCoroutine == null && intQuerySystemInfoCoroutine == null )
            {
               References.cleanupNullable( intSession );
               return true;
            }
            else
            {
               return false;
            }
         }

         private final AnmMonitorCallHistoryFilter fixFilter;

         private XzwoSystemSession intSession;
         private QueryEntriesCoroutine intQueryEntriesCoroutine;
         private QuerySystemInfoCoroutine intQuerySystemInfoCoroutine;
         private AnmMonitorQueryCallHistoryResponseCompleted intQueryEntriesResponseCompleted;
         private AnmMonitorQueryCallHistorySystemInfoResponseCompleted intQuerySystemInfoResponseCompleted;

         private boolean extHalt;
      }

      /**
       * Runs the entries query as a loop of requests on the session. A START carries the filter
       * with its maximum execution time. Every Pending reply supplies an identifier for the next
       * CONTINUE. A Completed reply ends the loop. Example: START, then Pending with an
       * identifier, then CONTINUE with that identifier, then Completed, which becomes the result.
       */
      private final class QueryEntriesCoroutine extends Coroutine<AnmMonitorQueryCallHistoryResponseCompleted>
      {
         public QueryEntriesCoroutine( final XzwoSystemSession session,
                                       final AnmMonitorCallHistoryFilter filter )
         {
            PbArguments.checkNotNull( session, "session" );
            PbArguments.checkNotNull( filter, "filter" );

            fixSession = References.retain( session );
            fixFilter = filter;
         }

         public void setHalt()
         {
            extHalt = true;
         }

         @Override
         protected void processImpl()
         {
            String trsMethod = "processImpl";

            while ( true )
            {
               // A new request is sent only when none is outstanding; after a Pending reply the
               // loop sends the next CONTINUE at once, without returning.
               if ( intQueryResult == null )
               {
                  final AnmMonitorQueryCallHistoryRequestData data;

                  if ( intQueryIdentifier == null )
                  {
                     final PbIntUnsigned maxExecutionTimeSecs;
                     // A query started while halting is given only 1 second instead of the usual
                     // 5.
                     if ( extHalt )
                     {
                        maxExecutionTimeSecs = PbIntUnsigned.valueOf( 1 );
                     }
                     else
                     {
                        maxExecutionTimeSecs = MAX_EXCUTION_TIME_SECS;
                     }

                     data = AnmMonitorQueryCallHistoryRequestStart.Builder.newInstance()
                                                                          .setFilter( fixFilter.newBuilder().setMaxExecutionTime( maxExecutionTimeSecs ).build() )
                                                                          .build();
                  }
                  else
                  {
                     // While halting, the CONTINUE asks the remote side to cancel, so the loop can
                     // end promptly.
                     final boolean cancel = extHalt;
                     data = AnmMonitorQueryCallHistoryRequestContinue.Builder.newInstance( intQueryIdentifier, cancel ).build();
                  }

                  intQueryResult = fixSession.anmMonitor().queryCallHistory( data );

                  isTrs.appendBuffer( this.getClass(), "processImpl", "Querying call history...", data.store(), false );
               }

               // The task is signalled when the reply arrives, and the next run resumes the loop
               // at this point with the same pending future.
               if ( !intQueryResult.isEnd() )
               {
                  intQueryResult.addEndSignalable( isTask.asSignalable() );
                  return;
               }

               final AnmMonitorQueryCallHistoryResponseData responseData;

               try
               {
                  responseData = intQueryResult.get();
               }
               catch ( final PbException e )
               {
                  if ( extHalt )
                  {
                     isTrs.appendExceptionNotable( this.getClass(), "processImpl", "Querying call history failed.", e );

                     setHaltException();
                  }
                  else
                  {
                     isTrs.append( this.getClass(), "processImpl", "Querying call history failed." );

                     setException( e );
                  }

                  return;
               }
               finally
               {
                  // Cleared on every outcome, so the loop sends the next request and releaseImpl
                  // never finds a request still outstanding.
                  intQueryResult = null;
               }

               if ( responseData instanceof AnmMonitorQueryCallHistoryResponseCompleted )
               {
                  isTrs.append( this.getClass(), "processImpl", "Querying call history successful." );

                  // When halting, even a completed reply ends with the halt exception instead of a
                  // result.
                  if ( extHalt )
                  {
                     setHaltException();
                  }
                  else
                  {
                     setResult( (AnmMonitorQueryCallHistoryResponseCompleted)responseData );
                  }

                  return;
               }
               else if ( responseData instanceof AnmMonitorQueryCallHistoryResponsePending )
               {
                  final AnmMonitorQueryCallHistoryResponsePending responsePending = (AnmMonitorQueryCallHistoryResponsePending)responseData;

                  intQueryIdentifier = responsePending.getIdentifier();

                  isTrs.appendBuffer( this.getClass(), "processImpl", "Querying call history is pending.", responsePending.store(), false );
               }
               else
               {
                  // Only Completed and Pending replies are expected from this request.
                  throw new PbUnreachableCodeError();
               }
            }
         }

         /**
          * Only allowed once no request is outstanding. Releasing the session is then all that
          * remains.
          */
         @Override
         protected boolean releaseImpl()
         {
            PbAsserts.assertNull( intQueryResult, "intQueryResult" );

            References.cleanupNullable( fixSession );

            return true;
         }

         private final XzwoSystemSession fixSession;
         private final AnmMonitorCallHistoryFilter fixFilter;

         /**
          * Null until the first Pending reply; it decides between sending START and CONTINUE.
          */
         private String intQueryIdentifier;
         private PbFutureResult<AnmMonitorQueryCallHistoryResponseData, PbException> intQueryResult;

         private boolean extHalt;
      }

      /**
       * Same START/CONTINUE loop as the entries query, for the system information. The START
       * carries only the maximum execution time, because this query has no filter.
       */
      private final class QuerySystemInfoCoroutine extends Coroutine<AnmMonitorQueryCallHistorySystemInfoResponseCompleted>
      {
         public QuerySystemInfoCoroutine( final XzwoSystemSession session )
         {
            PbArguments.checkNotNull( session, "session" );

            fixSession = References.retain( session );
         }

         public void setHalt()
         {
            extHalt = true;
         }

         @Override
         protected void processImpl()
         {
            String trsMethod = "processImpl";

            while ( true )
            {
               if ( intQueryResult == null )
               {
                  final AnmMonitorQueryCallHistorySystemInfoRequestData data;

                  if ( intQueryIdentifier == null )
                  {
                     final PbIntUnsigned maxExecutionTimeSecs;
                     if ( extHalt )
                     {
                        maxExecutionTimeSecs = PbIntUnsigned.valueOf( 1 );
                     }
                     else
                     {
                        maxExecutionTimeSecs = MAX_EXCUTION_TIME_SECS;
                     }

                     data = AnmMonitorQueryCallHistorySystemInfoRequestStart.Builder.newInstance().setMaxExecutionTime( maxExecutionTimeSecs ).build();
                  }
                  else
                  {
                     final boolean cancel = extHalt;
                     data = AnmMonitorQueryCallHistorySystemInfoRequestContinue.Builder.newInstance( intQueryIdentifier, cancel ).build();
                  }

                  // Sends the request built above. The task is signalled when the reply arrives,
                  // just as in the entries query.
                  intQueryResult = fixSession.anmMonitor().queryCallHistorySystemInfo( data );

                  isTrs.appendBuffer( this.getClass(), "processImpl", "Querying call history system info...", data.store(), false );
               }

               if ( !intQueryResult.isEnd() )
               {
                  intQueryResult.addEndSignalable( isTask.asSignalable() );
                  return;
               }

               final AnmMonitorQueryCallHistorySystemInfoResponseData responseData;

               try
               {
                  responseData = intQueryResult.get();
               }
               catch ( final PbException e )
               {
                  if ( extHalt )
                  {
                     isTrs.appendExceptionNotable( this.getClass(), "processImpl", "Querying call history system info failed.", e );

                     setHaltException();
                  }
                  else
                  {
                     isTrs.append( this.getClass(), "processImpl", "Querying call history system info failed." );

                     setException( e );
                  }

                  return;
               }
               finally
               {
                  // Cleared on every outcome, which is what allows the assertion in releaseImpl to
                  // hold.
                  intQueryResult = null;
               }

               if ( responseData instanceof AnmMonitorQueryCallHistorySystemInfoResponseCompleted )
               {
                  isTrs.append( this.getClass(), "processImpl", "Querying call history system info successful." );

                  // As with the entries query, a completed reply received while halting ends with
                  // the halt exception.
                  if ( extHalt )
                  {
                     setHaltException();
                  }
                  else
                  {
                     setResult( (AnmMonitorQueryCallHistorySystemInfoResponseCompleted)responseData );
                  }

                  return;
               }
               else if ( responseData instanceof AnmMonitorQueryCallHistorySystemInfoResponsePending )
               {
                  final AnmMonitorQueryCallHistorySystemInfoResponsePending responsePending = (AnmMonitorQueryCallHistorySystemInfoResponsePending)responseData;

                  intQueryIdentifier = responsePending.getIdentifier();

                  isTrs.appendBuffer( this.getClass(), "processImpl", "Querying call history system info is pending.", responsePending.store(), false );
               }
               else
               {
                  throw new PbUnreachableCodeError();
               }
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            // The session retained in the constructor is released here, once no request is
            // outstanding.
            PbAsserts.assertNull( intQueryResult, "intQueryResult" );

            References.cleanupNullable( fixSession );

            return true;
         }

         private final XzwoSystemSession fixSession;

         private String intQueryIdentifier;
         private PbFutureResult<AnmMonitorQueryCallHistorySystemInfoResponseData, PbException> intQueryResult;

         private boolean extHalt;
      }

      /**
       * Maximum execution time in seconds that each START asks for when not halting.
       */
      private static final PbIntUnsigned MAX_EXCUTION_TIME_SECS = PbIntUnsigned.valueOf( 5 );
      /**
       * How long a WAIT FOR is held without an outcome before it is answered with an empty store.
       */
      private static final int WAIT_FOR_TIMEOUT_SECS = 3;
      /**
       * How long a query with an outcome waits for END before it gives up and finishes.
       */
      private static final int END_TIMEOUT_SECS = 15;

      private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
      private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;
      private final UserManagement fixUserManagement;
      private final BackendSelectionService fixBackendSelectionService;

      /**
       * Backend that queries open their sessions from. runImpl updates it on every run, and it can
       * be null until the first one.
       */
      private Backend<?, ?> intBackend;
      private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
      /**
       * Live queries by identifier, the only place where WAIT FOR and END can find them.
       */
      private PbIdentifierToNoExceptCoroutineMap intCoroutines = PbIdentifierToNoExceptCoroutineMap.newInstance();
      /**
       * Queries whose END has arrived; runImpl keeps processing them until they finish.
       */
      private PendingNoExceptCoroutineList intCoroutinesToEnd = PendingNoExceptCoroutineList.newInstance();
   }

   /**
    * Maps each of the three functions of this service to the default duration.
    */
   public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

   private static final RpcFunction CALL_HISTORY_START_FUNCTION = RpcFunction.newInstance( "ANYNODEFE_CALL_HISTORY_START" );
   /**
    * The same minimum applies to START, WAIT FOR and END: access to the user interface and read
    * access to monitoring mode.
    */
   private static final Permissions CALL_HISTORY_START_MINIMUM_PERMISSIONS =
         Permissions.Builder.newInstance().setUserInterface( AccessPrivilege.ACCESS ).setMonitoringMode( ReadWriteAccessPrivilege.READ_ACCESS ).build();

   private static final RpcFunction CALL_HISTORY_WAIT_FOR_FUNCTION = RpcFunction.newInstance( "ANYNODEFE_CALL_HISTORY_WAIT_FOR" );
   private static final Permissions CALL_HISTORY_WAIT_FOR_MINIMUM_PERMISSIONS =
         Permissions.Builder.newInstance().setUserInterface( AccessPrivilege.ACCESS ).setMonitoringMode( ReadWriteAccessPrivilege.READ_ACCESS ).build();

   private static final RpcFunction CALL_HISTORY_END_FUNCTION = RpcFunction.newInstance( "ANYNODEFE_CALL_HISTORY_END" );
   private static final Permissions CALL_HISTORY_END_MINIMUM_PERMISSIONS =
         Permissions.Builder.newInstance().setUserInterface( AccessPrivilege.ACCESS ).setMonitoringMode( ReadWriteAccessPrivilege.READ_ACCESS ).build();

   static
   {
      // Filled in a mutable map and then copied into an immutable one, so the public map cannot be
      // changed.
      final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
      rpcFunctionsBuilder.put( CALL_HISTORY_START_FUNCTION, PbDefaultable.getDefault() );
      rpcFunctionsBuilder.put( CALL_HISTORY_WAIT_FOR_FUNCTION, PbDefaultable.getDefault() );
      rpcFunctionsBuilder.put( CALL_HISTORY_END_FUNCTION, PbDefaultable.getDefault() );
      RPC_FUNCTIONS = ImmutableMap.copyOf( rpcFunctionsBuilder );
   }
}
