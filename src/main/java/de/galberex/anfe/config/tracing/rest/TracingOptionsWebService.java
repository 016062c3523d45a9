/*
 * Serves three REST endpoints on one web-server connection queue: reading tracing options,
 * changing them, and downloading trace files, each for a target chosen by the "product" parameter
 * (ANYNODE, ANYNODE_MONITOR, ANYNODE_ADMINISTRATION or FRONTEND). A halting task drains the queue
 * in runImpl and turns each connection into a request coroutine kept in a pending list. Futures,
 * enumerators and downloads signal the same task, so a later runImpl resumes the unfinished
 * coroutines. Trace downloads run in two stages: the get-trace coroutine parks a file enumerator
 * with its connection in a shared map, and later runs either start a streaming download or answer
 * 404. The set coroutine is re-entered until its asynchronous steps end, and writes a monitor
 * event log entry when tracing is switched on or off.
 */
package de.galberex.anfe.config.tracing.rest;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.trace.TraceDownloadConnection;
import de.galberex.anfe.backend.anynode.trace.TraceFileEnumeratorService;
import de.galberex.anfe.config.tracing.TracingFileOptions;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.config.tracing.TracingSplitOptions;
import de.galberex.anfe.file_download.FileDownloadConnection;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestPermissionsUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.tracing.AnynodefeTracingService;
import de.galberex.anfe.tracing.AnynodefeTracingServiceOptions;
import de.galberex.anfe.tracing.TracingTarget;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.trio.TrioFlag;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;

import java.util.Iterator;

/**
 * REST web service for tracing options and trace downloads.
 */
public class TracingOptionsWebService extends AsyncHaltTaskTemplate {

   /**
    * Sort handed to the base task; Imp has its own sort for the implementation object.
    */
   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TracingOptionsWebService.class);

   /**
    * Factory method.
    *
    * @param registrar              request registrar
    * @param userManagement         user management
    * @param backendsService        backends service
    * @param anynodefeTracingService anynodefe tracing service
    * @param anchorFactory          parent anchor factory
    * @return TracingOptionsWebService instance.
    */
   public static TracingOptionsWebService newInstance(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService,
                                                      AnynodefeTracingService anynodefeTracingService, TraceAnchorFactory anchorFactory) {
      // The Imp retains all four services and ties them to the anchor factory; the wrapper runs it
      // as the task body.
      Imp imp = new Imp(registrar, userManagement, backendsService, anynodefeTracingService, anchorFactory);
      try {
         return new TracingOptionsWebService(imp);
      } finally {
         // Releases the reference obtained from the Imp constructor in finally, both after the
         // wrapper is built and when its constructor throws.
         References.cleanup(imp);
      }
   }

   //==============
   //Private Section
   //==============

   private TracingOptionsWebService(Imp imp) {
      // Passes the sort and implementation to AsyncHaltTaskTemplate, which drives startImpl,
      // runImpl and the release hooks of Imp.
      super(SORT, imp);
   }

   //===================
   //Implementation Section
   //===================

   private static final class Imp extends AsyncHaltTaskTemplate.Imp {

      /**
       * Distinct from the outer SORT so the implementation object is counted under its own class.
       */
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

      /**
       * Built with no privilege set, so it adds no requirement beyond what RestRequestCoroutine
       * checks for any request; it is used for both GET endpoints, including trace download.
       */
      private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance().build();
      /**
       * The set endpoint needs tracing access; enabling traces with private data needs
       * administration access on top of this, checked later in SetRequestCoroutine.
       */
      private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance().setTracing(AccessPrivilege.ACCESS).build();

      /**
       * runImpl matches these paths with endsWith, so the full request URI only has to end with
       * one of them.
       */
      private static final String GET = "/api/tracing/get";
      /**
       * Minimum and maximum are passed to RestRequestCoroutine as the accepted API version range;
       * both are 0, so only version 0 falls in it.
       */
      private static final int GET_VERSION_MIN = 0;
      private static final int GET_VERSION_MAX = 0;

      private static final String PUT_SET = "/api/tracing/set";
      /**
       * Same single-version range as the get endpoint: only version 0 lies between min and max.
       */
      private static final int SET_VERSION_MIN = 0;
      private static final int SET_VERSION_MAX = 0;

      private static final String GET_TRACE = "/api/trace/get";
      /**
       * Accepted version range for trace download, again only version 0.
       */
      private static final int GET_TRACE_VERSION_MIN = 0;
      private static final int GET_TRACE_VERSION_MAX = 0;

      /**
       * Passed only when registering the PUT path, the one endpoint that receives a request body;
       * the two GET registrations pass no size.
       */
      private static final int BUFFER_SIZE = 64;

      /** Request registrar **/
      private final WebServerRequestQueueRegistrar fixRegistrar;

      /** User Management **/
      private final UserManagement fixUserManagement;

      /** Backend service **/
      private final BackendsService fixBackendService;

      /** tracing service **/
      private final AnynodefeTracingService fixAnynodefeTracingService;

      /** list of pending coroutines **/
      private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

      /** connection queue **/
      private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

      /**
       * Downloads currently streaming to clients; triggerDownload adds them and
       * cleanupDownloadConnections drops each once it has ended or failed.
       */
      private final ReferenceCountedObjectList.Builder<TraceDownloadConnection> intDownloadConnectionList = ReferenceCountedObjectList.Builder.newInstance();

      /**
       * File enumerators still listing a trace directory, each mapped to the connection that asked
       * for the listing. GetTraceRequestCoroutine fills it; processPendingDownloadRequests empties
       * it.
       */
      private final ReferenceCountedObjectMap.Builder<TraceFileEnumeratorService, WebServerConnection> intFileEnumeratorMap = ReferenceCountedObjectMap.Builder.newInstance();

      /**
       * Constructor.
       *
       * @param registrar              request registrar
       * @param userManagement         user management
       * @param backendsService        backends service
       * @param anynodefeTracingService anynodefe tracing service
       * @param anchorFactory          parent anchor factory
       */
      public Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService, AnynodefeTracingService anynodefeTracingService,
                 TraceAnchorFactory anchorFactory) {
         // The base constructor sets up isTrs, so the anchor factory it creates must exist before
         // the services below are anchored.
         super(SORT, TracingOptionsWebService.class, anchorFactory);

         // The checks run before the first retain, so a failure here leaves no service retained by
         // this object.
         PbArguments.checkNotNull(registrar, "registrar");
         PbArguments.checkNotNull(userManagement, "userManagement");

         // Each retained service is released again in onReleaseImpl; completeAnchor attaches its
         // tracing to this task's parent anchor factory.
         this.fixRegistrar = References.retain(registrar);
         this.fixRegistrar.completeAnchor(this.isTrs.parentAnchorFactory());

         this.fixUserManagement = References.retain(userManagement);
         this.fixUserManagement.completeAnchor(this.isTrs.parentAnchorFactory());

         this.fixBackendService = References.retain(backendsService);
         this.fixBackendService.completeAnchor(this.isTrs.parentAnchorFactory());

         this.fixAnynodefeTracingService = References.retain(anynodefeTracingService);
         this.fixAnynodefeTracingService.completeAnchor(this.isTrs.parentAnchorFactory());
      }

      @Override
      protected void startImpl() {
         String trsMethod = "startImpl";
         // Base start runs first, before any handler can deliver a connection to this task.
         super.startImpl();

         //add handlers
         this.isTrs.appendFmt(this.getClass(), trsMethod, "Adding request handler for URL \"%s\".", GET);
         // All three paths feed the same intQueue, which is why runImpl has to dispatch on the
         // URI.
         this.fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);

         this.isTrs.appendFmt(this.getClass(), trsMethod, "Adding request handler for URL \"%s\".", PUT_SET);
         // The PUT handler alone gets a buffer size, for streaming the JSON body that
         // ReceiveJsonObjectCoroutine reads.
         this.fixRegistrar.addRequestQueue(PUT_SET, ImmutableSet.of(WebServerHttpMethod.PUT), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue,
             PbIntUnsigned.valueOf(BUFFER_SIZE));

         this.isTrs.appendFmt(this.getClass(), trsMethod, "Adding request handler for URL \"%s\".", GET_TRACE);
         this.fixRegistrar.addRequestQueue(GET_TRACE, ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);

         // Lets the queue alert the task when a connection becomes pollable, which starts the
         // first runImpl.
         this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
      }

      @Override
      protected void onReleasePreparationImpl() {
         String trsMethod = "onReleasePreparationImpl";

         //remove handlers
         this.isTrs.appendFmt(this.getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET);
         // Handlers are removed before the base release preparation, so no new connection reaches
         // intQueue while the task winds down.
         this.fixRegistrar.removeRequestQueue(GET);

         this.isTrs.appendFmt(this.getClass(), trsMethod, "Removing request handler for URL \"%s\".", PUT_SET);
         this.fixRegistrar.removeRequestQueue(PUT_SET);

         this.isTrs.appendFmt(this.getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET_TRACE);
         this.fixRegistrar.removeRequestQueue(GET_TRACE);

         super.onReleasePreparationImpl();
      }

      @Override
      protected void onReleaseImpl() {
         // Releases the references retained in the constructor, then the internal queue and
         // collections, before the base class releases itself.
         References.cleanup(this.fixRegistrar);
         References.cleanup(this.fixUserManagement);
         References.cleanup(this.fixBackendService);
         References.cleanup(this.fixAnynodefeTracingService);

         References.cleanup(this.intQueue);

         // Releasing the list and map also releases any download connection or enumerator still
         // held when the task is released.
         References.cleanup(this.intDownloadConnectionList);
         References.cleanup(this.intFileEnumeratorMap);

         super.onReleaseImpl();
      }

      @Override
      protected void runImpl() {
         // Base run happens first so extHalt and the task state are current before the queue is
         // drained.
         super.runImpl();
         String trsMethod = "runImpl";

         //handle connections
         for (;;) {
            // Polls until the queue is empty; each present connection becomes one coroutine or is
            // answered directly.
            PbOptional<WebServerConnection> connection = this.intQueue.poll();
            try {
               if (!connection.isPresent()) {
                  // The break still passes through the finally below, so the empty optional is
                  // released as well.
                  break;
               }
               String uri = connection.get().getUri();
               // The three suffixes are distinct and none is a suffix of another, so the order of
               // the checks does not change which coroutine handles a URI.
               if (uri.endsWith(GET)) {
                  this.intPendingCoroutines.add(new GetRequestCoroutine(connection.get()));
               } else if (uri.endsWith(PUT_SET)) {
                  this.intPendingCoroutines.add(new SetRequestCoroutine(connection.get()));
               } else if (uri.endsWith(GET_TRACE)) {
                  this.intPendingCoroutines.add(new GetTraceRequestCoroutine(connection.get()));
               } else {
                  //unknown endpoint
                  RestResponseUtils.completeWithUnimplementedFunction(connection.get(), this.isTrs, this.getClass(), trsMethod, uri);
               }
            } finally {
               // Releases this method's reference to the polled connection; the coroutine
               // constructed above was given the connection before this runs.
               References.cleanup(connection);
            }
         }

         // Dropping finished downloads first keeps the list to live transfers before new downloads
         // are added by the next call.
         cleanupDownloadConnections();
         processPendingDownloadRequests();

         // Re-registered after the queue is drained, so connections arriving after this run wake
         // the task again.
         this.intQueue.addCanPollAlertable(this.isTask.asAlertable());

         if (!this.extHalt) {
            // Coroutines resume here each run; they are woken by futures, enumerators and received
            // data signalling the task.
            this.intPendingCoroutines.processAll();
         } else {
            // On halt every coroutine must finish in this pass (each checks extHalt through
            // checkHalted); only then is the task halted.
            this.intPendingCoroutines.processAllAndAssertEmpty();
            haltTask();
         }
      }

      private void processPendingDownloadRequests() {
         // Walks every parked enumerator and settles it as soon as it has a result, an error or
         // has ended.
         Iterator<ReferenceCountedObjectMap.Entry<TraceFileEnumeratorService, WebServerConnection>> iterator = this.intFileEnumeratorMap.entrySet().iterator();
         while (iterator.hasNext()) {
            ReferenceCountedObjectMap.Entry<TraceFileEnumeratorService, WebServerConnection> serviceEntry = iterator.next();
            TraceFileEnumeratorService service = serviceEntry.getKey();
            WebServerConnection connection = serviceEntry.getValue();
            try {
               // Four outcomes: a listing starts the download; an error answers 404; not yet ended
               // leaves the entry for a later run; ended without a listing answers 404 with a
               // different message.
               PbOptional<ResDirectoryEntryMap> entryMap = service.getValue();
               if (entryMap.isPresent()) {
                  triggerDownload(service, connection, entryMap.get());
               } else if (service.isError()) {
                  connection.setResponseStatus(404);
                  connection.sendUtf8String("Could not find files in trace directory.");
               } else if (!service.isEnd()) {
                  // Skips the removal below so the entry stays for the next run; the finally still
                  // releases this visit's connection reference.
                  continue;
               } else {
                  connection.setResponseStatus(404);
                  connection.sendUtf8String("Trace directory does not exist.");
               }

               // Reached only after one of the three final outcomes, so each entry is removed once
               // and its service released with it.
               iterator.remove();
               References.cleanup(service);
            } finally {
               References.cleanup(connection);
            }
         }
      }

      /**
       * Starts streaming the listed trace files through the waiting connection; the optional
       * "filename" parameter is handed on to the download and only logged here.
       */
      private void triggerDownload(TraceFileEnumeratorService service, WebServerConnection connection, ResDirectoryEntryMap traceFileMap) {
         String trsMethod = "triggerDownload";
         PbArguments.checkNotNull(connection, "connection");
         PbOptional<String> filename = connection.getRequestParameterValue("filename");
         // An empty filename is logged like a missing one.
         if (filename.isPresent() && !filename.get().isEmpty()) {
            this.isTrs.appendFmtBuffer(this.getClass(), trsMethod, "Starting download with filename...", filename.get(), false);
         } else {
            this.isTrs.append(this.getClass(), trsMethod, "Starting download...");
         }

         // The plain download wrapper around the connection is built first, then the trace
         // download on top of it, with the backend and target the enumerator was created for.
         FileDownloadConnection fileDownloadConnection = FileDownloadConnection.newInstance(connection);
         try {
            TraceDownloadConnection traceDownloadConnection = TraceDownloadConnection
                .newInstance(service.backend(), service.getTarget(), fileDownloadConnection, traceFileMap, filename, this.isTrs.childAnchorFactory());
            try {
               // Status 200 is set here, before any file data is sent.
               connection.setResponseStatus(200);
               // Ending or failing signals the task, so the next runImpl removes this download in
               // cleanupDownloadConnections.
               traceDownloadConnection.addErrorSignalable(this.isTask.asSignalable());
               traceDownloadConnection.addEndSignalable(this.isTask.asSignalable());
               this.intDownloadConnectionList.add(traceDownloadConnection);
            } finally {
               // The list added to above keeps the download, so this local reference and the
               // wrapper reference below can both be released.
               References.cleanup(traceDownloadConnection);
            }
         } finally {
            References.cleanup(fileDownloadConnection);
         }

      }

      /**
       * Removes every download that has ended or failed and logs one line for each; running ones
       * stay in the list.
       */
      private void cleanupDownloadConnections() {
         String trsMethod = "cleanupDownloadConnections";
         Iterator<TraceDownloadConnection> iterator = this.intDownloadConnectionList.iterator();
         while (iterator.hasNext()) {
            TraceDownloadConnection downloadConnection = iterator.next();
            if (!downloadConnection.isEnd() && !downloadConnection.isError()) {
               continue;
            }
            iterator.remove();
            this.isTrs.append(this.getClass(), trsMethod, "Trace download finished.");
         }
      }

      /**
       * Request coroutine for the 'get' endpoint.
       */
      private final class GetRequestCoroutine extends RestRequestCoroutine {

         /**
          * Backend for this request, set once resolved and released in releaseRequestImpl; it may
          * stay null if the request fails earlier.
          */
         private Backend<?, ?> intBackend;

         /**
          * Constructor.
          *
          * @param connection connection
          */
         GetRequestCoroutine(WebServerConnection connection) {
            super(connection, Imp.this.isTrs, GET, fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX);
         }

         @Override
         protected boolean checkHalted() {
            // All coroutines share the task's halt flag, so a halting task stops each of them.
            return Imp.this.extHalt;
         }

         @Override
         protected void processRequestImpl() throws PbException {
            String trsMethod = "processRequestImpl";
            String trsOperation = GET;

            //default to anynode
            TracingTarget target;
            // A missing "product" selects ANYNODE; a value fromString cannot map completes the
            // request with a bad-parameter response.
            PbOptional<String> targetString = RestParameterUtils.getOptionalString(this.fixConnection, "product");
            if (targetString.isPresent()) {
               PbOptional<TracingTarget> optTarget = TracingTarget.fromString(targetString);
               if (optTarget.isPresent()) {
                  target = optTarget.get();
               } else {
                  String reason = "Invalid value for parameter: \"product\".";
                  RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                  // The exception ends processing after the response has been sent, so nothing
                  // below runs for a bad parameter.
                  throw RestRequestCompletedException.newInstance(reason);
               }
            } else {
               target = TracingTarget.ANYNODE;
            }

            PbOptional<TracingOptions> tracingOptions = PbOptional.empty();
            // Resolves the backend named in the request; the entry is released right after its
            // backend is taken, and intBackend is released when the request ends.
            BackendEntry<?> backendEntry = RestParameterUtils
                .getBackendEntry(this.fixConnection, Imp.this.fixBackendService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
            try {
               this.intBackend = backendEntry.getBackend();
            } finally {
               References.cleanup(backendEntry);
            }

            // The three backend targets read the options that backend holds and may have none;
            // FRONTEND reads the local tracing service and always has a value.
            switch (target) {
               case ANYNODE: {
                  PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = this.intBackend.anynodeConfigService().tracingOptions().get();
                  if (tracingOptionsSystemData.isPresent()) {
                     tracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
                  }
                  break;
               }

               case ANYNODE_MONITOR: {
                  PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = this.intBackend.anynodemonConfigService().getTracingOptions();
                  if (tracingOptionsSystemData.isPresent()) {
                     tracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
                  }
                  break;
               }

               case ANYNODE_ADMINISTRATION: {
                  PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = this.intBackend.anynodeadConfigService().getTracingOptions();
                  if (tracingOptionsSystemData.isPresent()) {
                     tracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
                  }
                  break;
               }

               case FRONTEND: {
                  tracingOptions = PbOptional.of(Imp.this.fixAnynodefeTracingService.getOptions().getConfig());
                  break;
               }

               default:
                  throw new UnimplementedEnumError(target);
            }

            // No stored options for a backend target becomes a server error instead of an empty
            // result.
            if (!tracingOptions.isPresent()) {
               RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, "Unable to read tracing options.");
               throw RestRequestCompletedException.newInstance("Unable to read tracing options.");
            }

            // "includeDefaults" defaults to false; it is passed to toJson together with the
            // options.
            boolean includeDefaults = RestParameterUtils.getOptionalBool(this.fixConnection, "includeDefaults").orElse(false);

            JsonObject responseData = TracingOptionsRest.toJson(tracingOptions.get(), includeDefaults);

            RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, responseData);
            // Marks the coroutine finished after the success response has been sent.
            setResult();
         }

         @Override
         protected boolean releaseRequestImpl() {
            // cleanupNullable because intBackend stays null when the request fails before the
            // backend is resolved.
            References.cleanupNullable(this.intBackend);
            return super.releaseRequestImpl();
         }
      }

      /**
       * Request coroutine for the "set" operation.
       */
      private final class SetRequestCoroutine extends RestRequestCoroutine {

         /**
          * The coroutine is re-entered until each asynchronous step has ended; every field below
          * is null until its step has run, so a step runs only once across re-entries.
          */
         private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;

         /** Backend, null until resolved **/
         private Backend<?, ?> intBackend;
         /**
          * Stays null until the user display name has been read once; an unknown name is stored as
          * an empty string.
          */
         private String intUserDisplayName;
         private TracingTarget intTracingTarget;
         private TracingOptions newTracingOptions;
         /**
          * True when the change should be logged to the monitor event log; derived from the old
          * and new active state.
          */
         private boolean intWriteEventLogEntry;

         private ExclusiveAccessToken intToken;
         /**
          * Null until access is requested, and stays null for FRONTEND, which needs no exclusive
          * access.
          */
         private PbFutureResult<PbOptional<Void>, PbException> intAcquireExclusiveAccessResult;
         private PbFutureResult<TracingOptionsSystemData, PbException> intSetTracingOptionsResult;

         /**
          * Constructor.
          *
          * @param connection connection
          */
         SetRequestCoroutine(WebServerConnection connection) {
            super(connection, Imp.this.isTrs, PUT_SET, fixUserManagement, PUT_PERMISSIONS, SET_VERSION_MIN, SET_VERSION_MAX);
         }

         @Override
         protected boolean checkHalted() {
            return Imp.this.extHalt;
         }

         @Override
         protected void processRequestImpl() throws PbException {
            String trsMethod = "processImpl";
            String trsOperation = PUT_SET;

            if (this.intReceiveJsonObjectCoroutine == null) {
               // Created once; it is given the task's signalable and alertable so arriving body
               // data wakes the task and this method is called again.
               this.intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine
                   .newInstance(Imp.this.isTrs, trsMethod, Imp.this.isTask.asSignalable(), Imp.this.isTask.asAlertable(), this.fixConnection, PbDefaultable.getDefault(), this.intHalt);
            }
            // Returns until the whole JSON body has been received; the next invocation resumes
            // from here.
            if (!this.intReceiveJsonObjectCoroutine.process()) {
               return;
            }

            if (this.newTracingOptions == null) {
               // Parses once; later passes reuse the stored options, so this check is also done
               // once.
               this.newTracingOptions = TracingOptionsRest.fromJson(this.intReceiveJsonObjectCoroutine.getResult());

               //Check permission to enable traces with private data
               if (this.newTracingOptions.isTraceActive() && this.newTracingOptions.isIncludePrivateData()) {
                  // Enabling traces that include private data needs administration access in
                  // addition to PUT_PERMISSIONS.
                  RestPermissionsUtils.checkPermissions(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, Imp.this.fixUserManagement,
                      Permissions.Builder.newInstance().setAdministration(AccessPrivilege.ACCESS).build());
               }
            }

            if (this.intUserDisplayName == null) {
               // Read once; a user without a display name is logged with an empty string.
               this.intUserDisplayName = RestRequestUtils.getUserDisplayName(this.fixConnection, Imp.this.fixUserManagement).orElse("");
            }

            if (this.intTracingTarget == null) {
               //default is ANYNODE
               PbOptional<String> targetString = RestParameterUtils.getOptionalString(this.fixConnection, "product");
               if (targetString.isPresent()) {
                  PbOptional<TracingTarget> optTarget = TracingTarget.fromString(targetString);
                  if (optTarget.isPresent()) {
                     this.intTracingTarget = optTarget.get();
                  } else {
                     String reason = "Invalid value for parameter: \"product\".";
                     RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                     throw RestRequestCompletedException.newInstance(reason);
                  }

               } else {
                  this.intTracingTarget = TracingTarget.ANYNODE;
               }
            }

            if (this.intBackend == null) {
               BackendEntry<?> backendEntry = RestParameterUtils
                   .getBackendEntry(this.fixConnection, Imp.this.fixBackendService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
               try {
                  this.intBackend = backendEntry.getBackend();
               } finally {
                  References.cleanup(backendEntry);
               }
            }

            // Exclusive access is requested once; later passes only check the stored future.
            if (this.intAcquireExclusiveAccessResult == null) {
               if (this.intToken == null) {
                  // The token comes from the request and is reused for the set call, which asserts
                  // it is present.
                  this.intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs, this.fixConnection);
               }

               switch (this.intTracingTarget) {
                  case ANYNODE: {
                     this.intAcquireExclusiveAccessResult = this.intBackend.anynodeConfigService().tracingOptions().acquireExclusiveAccess(this.intToken, true, ExclusiveAccessPriority.STANDARD);
                     break;
                  }

                  case ANYNODE_MONITOR: {
                     this.intAcquireExclusiveAccessResult = this.intBackend
                         .anynodemonConfigService()
                         .acquireTracingOptionsExclusiveAccess(this.intToken, true, ExclusiveAccessPriority.STANDARD);
                     break;
                  }

                  case ANYNODE_ADMINISTRATION: {
                     this.intAcquireExclusiveAccessResult = this.intBackend
                         .anynodeadConfigService()
                         .acquireTracingOptionsExclusiveAccess(this.intToken, true, ExclusiveAccessPriority.STANDARD);
                     break;
                  }

                  // Frontend options are applied directly below and need no exclusive access, so
                  // the future stays null.
                  case FRONTEND: {
                     break;
                  }

                  default:
                     throw new UnimplementedEnumError(this.intTracingTarget);
               }
               if (this.intAcquireExclusiveAccessResult != null) {
                  // Signals the task when access is granted or refused, so this method is
                  // re-entered to go on.
                  this.intAcquireExclusiveAccessResult.addEndSignalable(Imp.this.isTask.asSignalable());
               }
            }

            // Frontend options are applied synchronously and answered in one pass.
            if (this.intTracingTarget.equals(TracingTarget.FRONTEND)) {
               TracingOptions oldTracingOptions = Imp.this.fixAnynodefeTracingService.getOptions().getConfig();
               // Logs only when tracing is switched on or off: old inactive and new active gives
               // true, both active gives false.
               this.intWriteEventLogEntry = oldTracingOptions.isTraceActive() != this.newTracingOptions.isTraceActive();
               // Merges the received options with the current ones before they replace the config
               // in a copy of the service options.
               this.newTracingOptions = TracingOptions.extractFromTracingOptions(oldTracingOptions, this.newTracingOptions);
               AnynodefeTracingServiceOptions.Builder optionsBuilder = Imp.this.fixAnynodefeTracingService.getOptions().newBuilder();
               optionsBuilder.setConfig(this.newTracingOptions);
               Imp.this.fixAnynodefeTracingService.setOptions(optionsBuilder.build());
               // Answers with the merged options, without defaults.
               RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, TracingOptionsRest.toJson(newTracingOptions, false));
            } else {
               PbOptional<TracingOptions> oldTracingOptions = PbOptional.empty();

               switch (this.intTracingTarget) {
                  case ANYNODE: {
                     PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = this.intBackend.anynodeConfigService().tracingOptions().get();
                     if (tracingOptionsSystemData.isPresent()) {
                        oldTracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
                     }
                     break;
                  }

                  case ANYNODE_MONITOR: {
                     PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = this.intBackend.anynodemonConfigService().getTracingOptions();
                     if (tracingOptionsSystemData.isPresent()) {
                        oldTracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
                     }
                     break;
                  }

                  case ANYNODE_ADMINISTRATION: {
                     PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = this.intBackend.anynodeadConfigService().getTracingOptions();
                     if (tracingOptionsSystemData.isPresent()) {
                        oldTracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
                     }
                     break;
                  }

                  case FRONTEND: {
                     //Not possible here
                     throw new PbUnreachableCodeError();
                  }

                  default:
                     throw new UnimplementedEnumError(this.intTracingTarget);
               }

               // Logs when no old options exist or the active state changes; for example no stored
               // options gives true, and active before and after gives false.
               this.intWriteEventLogEntry = !oldTracingOptions.isPresent() || oldTracingOptions.get().isTraceActive() != newTracingOptions.isTraceActive();

               if (oldTracingOptions.isPresent()) {
                  // Without old options the received options are used as parsed.
                  this.newTracingOptions = TracingOptions.extractFromTracingOptions(oldTracingOptions.get(), this.newTracingOptions);
               }

               // Waits for the exclusive access future; its end signal brings the coroutine back
               // here.
               if (!this.intAcquireExclusiveAccessResult.isEnd()) {
                  return;
               }

               try {
                  // get rethrows a refused access as PbException, which becomes a server error
                  // response.
                  this.intAcquireExclusiveAccessResult.get();
               } catch (PbException e) {
                  Imp.this.isTrs.appendExceptionNotable(this.getClass(), trsMethod, e);
                  String reason = "Could not get write access.";
                  RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                  throw RestRequestCompletedException.newInstance(reason);
               }

               if (this.intSetTracingOptionsResult == null) {
                  PbAsserts.assertNotNull(this.intToken, "intToken");
                  switch (this.intTracingTarget) {
                     case ANYNODE: {
                        // Current options are read again to obtain the system identifier passed to
                        // set; if none exist the request fails with a server error.
                        PbOptional<TracingOptionsSystemData> currentTracingOptions = this.intBackend.anynodeConfigService().tracingOptions().get();
                        if (!currentTracingOptions.isPresent()) {
                           String reason = "Unable to set tracing options.";
                           RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, PUT_SET, reason);
                           throw RestRequestCompletedException.newInstance(reason);
                        }

                        this.intSetTracingOptionsResult = this.intBackend.anynodeConfigService().tracingOptions()
                            .set(this.intToken, currentTracingOptions.get().getSystemIdentifier(), this.newTracingOptions);
                        break;
                     }

                     case ANYNODE_MONITOR: {
                        PbOptional<TracingOptionsSystemData> currentTracingOptions = this.intBackend.anynodemonConfigService().getTracingOptions();
                        if (!currentTracingOptions.isPresent()) {
                           String reason = "Unable to set tracing options.";
                           RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, PUT_SET, reason);
                           throw RestRequestCompletedException.newInstance(reason);
                        }

                        this.intSetTracingOptionsResult = this.intBackend.anynodemonConfigService()
                            .setTracingOptions(this.intToken, currentTracingOptions.get().getSystemIdentifier(), this.newTracingOptions);
                        break;
                     }

                     case ANYNODE_ADMINISTRATION: {
                        PbOptional<TracingOptionsSystemData> currentTracingOptions = this.intBackend.anynodeadConfigService().getTracingOptions();
                        if (!currentTracingOptions.isPresent()) {
                           String reason = "Unable to set tracing options.";
                           RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, PUT_SET, reason);
                           throw RestRequestCompletedException.newInstance(reason);
                        }

                        this.intSetTracingOptionsResult = this.intBackend.anynodeadConfigService()
                            .setTracingOptions(this.intToken, currentTracingOptions.get().getSystemIdentifier(), this.newTracingOptions);
                        break;
                     }

                     case FRONTEND: {
                        //Not possible here
                        throw new PbUnreachableCodeError();
                     }

                     default:
                        throw new UnimplementedEnumError(this.intTracingTarget);
                  }
                  // The task is signalled when the write ends, and the next pass reads the result
                  // below.
                  this.intSetTracingOptionsResult.addEndSignalable(Imp.this.isTask.asSignalable());
               }

               // Waits for the write; until it ends nothing is answered and no event is logged.
               if (!this.intSetTracingOptionsResult.isEnd()) {
                  return;
               }

               try {
                  // Success answers with the options as stored by the backend rather than the
                  // request body.
                  TracingOptionsSystemData tracingOptionsSystemData = this.intSetTracingOptionsResult.get();
                  RestResponseUtils.completeWithSuccess(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsMethod, TracingOptionsRest.toJson(tracingOptionsSystemData.getData(), false));
               } catch (PbException e) {
                  Imp.this.isTrs.appendExceptionNotable(this.getClass(), trsMethod, e);
                  String reason = "Unable to set tracing options.";
                  RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
                  throw RestRequestCompletedException.newInstance(reason);
               }
            }

            //write event log entry
            if (this.intWriteEventLogEntry) {
               // The start entry describes the new mode; the stop entry carries only the user.
               if (this.newTracingOptions.isTraceActive()) {
                  final StringBuilder optionsStrBuilder = new StringBuilder();
                  // FILE logs its flags; SPLIT logs flags, file count and size, each taken from
                  // the default when unset.
                  switch (this.newTracingOptions.getSelection()) {
                     case FILE:
                        optionsStrBuilder.append("Single File: ");
                        PbFlagSet<TrioFlag> fileTrioFlags = this.newTracingOptions.getFileOptions().getFlags().orDefault(TracingFileOptions.getFlagsDefault());
                        optionsStrBuilder.append(toEventLogInfo(fileTrioFlags));
                        optionsStrBuilder.append(".");
                        break;
                     case SPLIT:
                        optionsStrBuilder.append("Rolling Files: ");
                        PbFlagSet<TrioFlag> splitTrioFlags = this.newTracingOptions.getSplitOptions().getFlags().orDefault(TracingSplitOptions.getFlagsDefault());
                        optionsStrBuilder.append(toEventLogInfo(splitTrioFlags));
                        optionsStrBuilder.append(", Count = ");
                        optionsStrBuilder.append(this.newTracingOptions.getSplitOptions().getCount().orDefault(TracingSplitOptions.getCountDefault()).intValue());
                        optionsStrBuilder.append(", Size = ");
                        // The size is divided by 1024 twice with integer division, so 10485760
                        // gives 10 and 1572864 gives 1.
                        optionsStrBuilder.append(this.newTracingOptions.getSplitOptions().getSize().orDefault(TracingSplitOptions.getSizeDefault()).longValue()/1024/1024);
                        optionsStrBuilder.append(" MB.");
                        break;
                     default:
                        throw new UnimplementedEnumError(this.newTracingOptions.getSelection());
                  }


                  // Both start and stop entries go to the monitor backend whatever target was
                  // changed; the third parameter of the start entry names that target.
                  this.intBackend.anynodemonBackend().writeEventLog(
                      AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.TRACE_STARTED)
                          .setEventParam1(this.intUserDisplayName)
                          .setEventParam2(optionsStrBuilder.toString())
                          .setEventParam3(this.intTracingTarget.getName())
                          .build());
               } else {
                  this.intBackend.anynodemonBackend().writeEventLog(
                      AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.TRACE_STOPPED)
                          .setEventParam1(this.intUserDisplayName)
                          .build());
               }
            }

            setResult();
         }

         /**
          * Builds readable text from trace flags: the high-volume wording always comes first, then
          * the marked flag, then each unknown flag name, comma-separated. For example MARKED plus
          * an unknown flag "x" gives "High-Volume Messages with Data, Marked Trace Data only, x".
          */
         public String toEventLogInfo(PbFlagSet<TrioFlag> flags) {
            PbArguments.checkNotNull(flags, "flags");
            final StringBuilder resultBuilder = new StringBuilder();

            // Checks the known-flag set; an IGNORE_HIGH_VOLUME_MESSAGES flag switches the first
            // phrase.
            if (flags.getKnownFlags().contains(TrioFlag.IGNORE_HIGH_VOLUME_MESSAGES)) {
               resultBuilder.append("No High-Volume Messages");
            } else {
               resultBuilder.append("High-Volume Messages with Data");
            }
            if (flags.getKnownFlags().contains(TrioFlag.MARKED)) {
               if (resultBuilder.length() > 0) {
                  resultBuilder.append(", ");
               }
               resultBuilder.append("Marked Trace Data only");
            }
            if (!flags.getUnknownFlags().isEmpty()) {
               // Unknown flags are appended as their raw names, in the set's iteration order.
               for (String unknownFlag : flags.getUnknownFlags()) {
                  if (resultBuilder.length() > 0) {
                     resultBuilder.append(", ");
                  }
                  resultBuilder.append(unknownFlag);
               }
            }
            return resultBuilder.toString();
         }

         @Override
         protected boolean releaseRequestImpl() {
            // Detaches the task from futures that may still be open, so they no longer signal it
            // after the request ends.
            if (this.intAcquireExclusiveAccessResult != null) {
               this.intAcquireExclusiveAccessResult.removeEndSignalable(Imp.this.isTask.asSignalable());
            }
            if (this.intSetTracingOptionsResult != null) {
               this.intSetTracingOptionsResult.removeEndSignalable(Imp.this.isTask.asSignalable());
            }
            // The backend may still be null if the request failed before it was resolved.
            References.cleanupNullable(this.intBackend);
            return super.releaseRequestImpl();
         }

         @Override
         protected void cleanupSubCoroutinesOnHalt() {
            // Gives the receive coroutine one more process call before the base class cleans up on
            // halt.
            if (this.intReceiveJsonObjectCoroutine != null) {
               //process the receive coroutine once more
               this.intReceiveJsonObjectCoroutine.process();
            }
            super.cleanupSubCoroutinesOnHalt();
         }
      }

      /**
       * Get Trace request coroutine for the /api/trace/get endpoint.
       */
      private final class GetTraceRequestCoroutine extends RestRequestCoroutine {

         /**
          * Both the entry and its backend are kept for the whole request and released in
          * releaseRequestImpl.
          */
         private BackendEntry<?> intBackendEntry;
         private Backend<?, ?> intBackend;

         /**
          * Constructor.
          *
          * @param connection connection
          */
         GetTraceRequestCoroutine(WebServerConnection connection) {
            super(connection, Imp.this.isTrs, GET_TRACE, fixUserManagement, GET_PERMISSIONS, GET_TRACE_VERSION_MIN,
                GET_TRACE_VERSION_MAX);
         }

         @Override
         protected boolean checkHalted() {
            return Imp.this.extHalt;
         }

         @Override
         protected void processRequestImpl() throws PbException {

            String trsMethod = "processRequestImpl";
            String trsOperation = GET_TRACE;

            //default is ANYNODE
            PbOptional<String> targetString = RestParameterUtils.getOptionalString(this.fixConnection, "product");
            TracingTarget tracingTarget;
            if (targetString.isPresent()) {
               PbOptional<TracingTarget> optTarget = TracingTarget.fromString(targetString);
               if (optTarget.isPresent()) {
                  tracingTarget = optTarget.get();
               } else {
                  String reason = "Invalid value for parameter: \"product\".";
                  RestResponseUtils.completeWithBadParameter(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, GET, reason);
                  throw RestRequestCompletedException.newInstance(reason);
               }
            } else {
               tracingTarget = TracingTarget.ANYNODE;
            }

            this.intBackendEntry = RestParameterUtils
                .getBackendEntry(this.fixConnection, Imp.this.fixBackendService, Imp.this.isTrs, this.getClass(), trsMethod, GET);
            this.intBackend = this.intBackendEntry.getBackend();

            // Current options are read only to decide whether the trace files may contain private
            // data.
            PbOptional<TracingOptions> tracingOptions = PbOptional.empty();
            switch (tracingTarget) {
               case ANYNODE: {
                  PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = this.intBackend.anynodeConfigService().tracingOptions().get();
                  if (tracingOptionsSystemData.isPresent()) {
                     tracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
                  }
                  break;
               }

               case ANYNODE_MONITOR: {
                  PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = this.intBackend.anynodemonConfigService().getTracingOptions();
                  if (tracingOptionsSystemData.isPresent()) {
                     tracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
                  }
                  break;
               }

               case ANYNODE_ADMINISTRATION: {
                  PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = this.intBackend.anynodeadConfigService().getTracingOptions();
                  if (tracingOptionsSystemData.isPresent()) {
                     tracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
                  }
                  break;
               }

               case FRONTEND: {
                  tracingOptions = PbOptional.of(Imp.this.fixAnynodefeTracingService.getOptions().getConfig());
                  break;
               }

               default:
                  throw new UnimplementedEnumError(tracingTarget);
            }
            // Without readable options the private-data check cannot be made, so the request fails
            // with a server error.
            if (!tracingOptions.isPresent()) {
               String reason = "Unable to read current tracing options.";
               RestResponseUtils.completeWithServerError(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, GET_TRACE, reason);
               throw RestRequestCompletedException.newInstance(reason);
            }

            //Check permission to access traces with private data
            if (tracingOptions.get().isPrivateDataIncluded()) {
               RestPermissionsUtils.checkPermissions(this.fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
                   trsOperation, Imp.this.fixUserManagement, Permissions.Builder.newInstance()
                       .setAdministration(AccessPrivilege.ACCESS).build());
            }

            // Starts listing the trace directory for the target; the result is handled later in
            // processPendingDownloadRequests.
            TraceFileEnumeratorService service = TraceFileEnumeratorService.newInstance(intBackend, tracingTarget, Imp.this.isTrs.parentAnchorFactory());
            // Error and end both signal the task, so a later runImpl sees the finished listing.
            service.addErrorSignalable(Imp.this.isTask.asSignalable());
            service.addEndSignalable(Imp.this.isTask.asSignalable());
            // The map takes over the service reference and the connection;
            // processPendingDownloadRequests removes the entry and releases the service.
            Imp.this.intFileEnumeratorMap.put(service, this.fixConnection);

            // The coroutine finishes here although no response has been sent; the answer comes
            // from triggerDownload or a 404 in processPendingDownloadRequests.
            setResult();
         }

         @Override
         protected boolean releaseRequestImpl() {
            // cleanupNullable covers a request that failed before the backend entry was resolved.
            References.cleanupNullable(this.intBackendEntry);
            References.cleanupNullable(this.intBackend);
            return super.releaseRequestImpl();
         }
      }
   }
}
