/*
 * Serves HTTP GET requests on /app/livetrace in the REST API request domain. It returns the IPC
 * access data of one live-trace product of one backend as a downloadable file. The outer object is
 * a reference-counted facade: on release it halts Imp's task and then cleans Imp up. Imp registers
 * its connection queue in its constructor; start() then attaches the task and arms it on the
 * queue. Each task run drains the queue. For each connection it checks the user's permissions and
 * parses the "product" and "backendName" parameters. It answers with status 403, 400 or 404, or
 * with the access data in textual encoding. After draining, the task re-arms itself.
 */
package de.galberex.anfe.live_trace_access_data_download;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.ipc.access.IpcAccessData;

public final class LiveTraceAccessDataDownloadService extends BaseReferenceCountedObject {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE,
                                                                                                LiveTraceAccessDataDownloadService.class);

  private final Imp imp;


  /**
   * Creates the service without a trace anchor factory. A factory can be supplied later through
   * completeAnchor.
   */
  public static LiveTraceAccessDataDownloadService newInstance( WebServer webserver,
                                                                WebServerRequestQueueRegistrar registrar,
                                                                UserManagement userManagement,
                                                                BackendsService backendsService) {
    return newInstance(
        webserver,
        registrar,
        userManagement,
        backendsService,
        PbOptional.empty());
  }



  public static LiveTraceAccessDataDownloadService newInstance( WebServer webserver,
                                                                WebServerRequestQueueRegistrar registrar,
                                                                UserManagement userManagement,
                                                                BackendsService backendsService,
                                                                TraceAnchorFactory anchorFactory) {
    return newInstance(
        webserver,
        registrar,
        userManagement,
        backendsService,
        PbOptional.of( anchorFactory));
  }




  /**
   * Both other factories funnel into this one. The Imp is created and started inside the private
   * constructor.
   */
  public static LiveTraceAccessDataDownloadService newInstance( WebServer webserver,
                                                                WebServerRequestQueueRegistrar registrar,
                                                                UserManagement userManagement,
                                                                BackendsService backendsService,
                                                                PbOptional<TraceAnchorFactory> anchorFactory) {

    LiveTraceAccessDataDownloadService instance =
        new LiveTraceAccessDataDownloadService(
            webserver,
            registrar,
            userManagement,
            backendsService,
            anchorFactory);

    return instance;
  }



  private LiveTraceAccessDataDownloadService(WebServer webserver,
                                             WebServerRequestQueueRegistrar registrar,
                                             UserManagement userManagement,
                                             BackendsService backendsService,
                                             PbOptional<TraceAnchorFactory> anchorFactory) {

    super(SORT);

    this.imp = Imp.newInstance(
        webserver,
        registrar,
        userManagement,
        backendsService,
        anchorFactory);
  }



  /**
   * Checks release under the outer monitor, then forwards to Imp, which anchors Imp's trace stream
   * with the given factory.
   */
  public void completeAnchor( TraceAnchorFactory anchorFactory) {
    synchronized( this.isMonitor) {

      checkReleased();

      this.imp.completeAnchor( anchorFactory);
    }
  }





  /**
   * Halts the task while imp is still referenced. Only then does it drop imp, whose own onRelease
   * removes the request handler.
   */
  @Override
  protected void onRelease() {
    this.imp.halt();
    References.cleanup( this.imp);
  }




  static final class Imp extends BaseReferenceCountedObject {


    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE,
                                                                                                  Imp.class);

    private static final String HTTP_PATH_SPEC = "/app/livetrace";



    /**
     * Calls start only after the constructor has finished, so the task's closure is set and the
     * queue alert is armed on a fully built Imp.
     */
    public static Imp newInstance( WebServer webserver,
                                   WebServerRequestQueueRegistrar registrar,
                                   UserManagement userManagement,
                                   BackendsService backendsService,
                                   PbOptional<TraceAnchorFactory> anchorFactory) {

      Imp result = new Imp(
          webserver,
          registrar,
          userManagement,
          backendsService,
          anchorFactory);

      result.start();

      return result;
    }




    private final TraceStream isTrs = Trace.newStream( LiveTraceAccessDataDownloadService.class);

    /**
     * This task runs TaskFunc, which drains intQueue.
     */
    private final Task isTask = Task.newInstance( new TaskFunc());

    private final WebServer fixWebserver;
    private final WebServerRequestQueueRegistrar fixRegistrar;
    private final UserManagement fixUserManagement;
    private final BackendsService fixBackendsService;

    /**
     * Receives the GET connections for HTTP_PATH_SPEC, because the constructor registers this
     * queue with the registrar.
     */
    private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();




    private Imp( WebServer webserver,
                 WebServerRequestQueueRegistrar registrar,
                 UserManagement userManagement,
                 BackendsService backendsService,
                 PbOptional<TraceAnchorFactory> anchorFactory) {

      super( SORT);

      PbArguments.checkNotNull( webserver, "webserver");
      PbArguments.checkNotNull( registrar, "registrar");
      PbArguments.checkNotNull( userManagement, "userManagement");
      PbArguments.checkNotNull( anchorFactory, "anchorFactory");

      // The trace anchor is optional at this point. It can be completed later through
      // completeAnchor.
      if( anchorFactory.isPresent())
        anchorFactory.get().createAndComplete( this.isTrs);

      this.fixWebserver = References.retain( webserver);
      this.fixRegistrar = References.retain( registrar);
      // Each retained dependency is anchored under the parent anchor factory of this service's
      // trace stream.
      this.fixRegistrar.completeAnchor( this.isTrs.parentAnchorFactory());
      this.fixUserManagement = References.retain( userManagement);
      this.fixUserManagement.completeAnchor( this.isTrs.parentAnchorFactory());
      this.fixBackendsService = References.retain( backendsService);
      this.fixBackendsService.completeAnchor( this.isTrs.parentAnchorFactory());


      this.isTrs.appendFmt(
          this.getClass(),
          "onRelease",
          "Adding request handler for URL \"%s\".",
          HTTP_PATH_SPEC);

      // Only the GET method and the REST API request domain are registered for this path.
      this.fixRegistrar.addRequestQueue(
          HTTP_PATH_SPEC,
          ImmutableSet.of( WebServerHttpMethod.GET),
          WebServerRequestDomainSet.newInstance( new WebServerRequestDomain[]{ RestApi.WEB_SERVER_REQUEST_DOMAIN}),
          this.intQueue);
    }




    /**
     * The null check runs before the monitor is taken.
     */
    public void completeAnchor( TraceAnchorFactory anchorFactory) {

      PbArguments.checkNotNull(
          anchorFactory,
          "anchorFactory");

      synchronized( this.isMonitor) {

        checkReleased(); // run before tracing

        anchorFactory.createAndComplete( this.isTrs);
      }
    }



    /**
     * Stops the task but leaves the request queue registered. The queue is removed only in
     * onRelease.
     */
    public void halt() {

      synchronized( this.isMonitor) {

        checkReleased();

        this.isTask.halt();

        this.isTrs.append(
            this.getClass(),
            "halt",
            "Task halt.");

      }
    }



    /**
     * Unregisters the path first, so no new connections are handed to intQueue. It then cleans up
     * the trace stream, the retained dependencies and the queue.
     */
    @Override
    protected void onRelease() {
      synchronized( this.isMonitor) {

        this.isTrs.appendFmt(
            this.getClass(),
            "onRelease",
            "Removing request handler for URL \"%s\".",
            HTTP_PATH_SPEC);

        this.fixRegistrar.removeRequestQueue( HTTP_PATH_SPEC);

        this.isTrs.append(
            this.getClass(),
            "onRelease",
            "Release");


        References.cleanup( this.isTrs);
        References.cleanup( this.fixWebserver);
        References.cleanup( this.fixRegistrar);
        References.cleanup( this.fixUserManagement);
        References.cleanup( this.fixBackendsService);

        References.cleanup( this.intQueue);
      }
    }






    /**
     * Makes this Imp the task's closure and registers the task as the alertable for when intQueue
     * can be polled.
     */
    private void start() {
      this.isTask.setClosure( this);
      this.intQueue.addCanPollAlertable( this.isTask.asAlertable());
    }




    /**
     * Runs under Imp's monitor and throws through checkReleased if the Imp was already released.
     */
    private final class TaskFunc implements Task.TaskFunction {
      @Override
      public void run( Task task) {
        synchronized( Imp.this.isMonitor) {

          checkReleased();

          // Loops until poll returns empty. Each continue skips to the next connection, and the
          // finally block cleans up every polled connection, including rejected ones.
          for(;;) {

            PbOptional<WebServerConnection> connection =
                Imp.this.intQueue.poll();
            try {
              if( !connection.isPresent())
                break;

              connection.get().completeAnchor( Imp.this.isTrs.parentAnchorFactory());

              {
                // API, tracing and administration permissions must all include ACCESS. For
                // example, a user with API and tracing ACCESS but no administration ACCESS gets
                // status 403 with a short text body. The user and genericUser references are
                // cleaned up in nested finally blocks, innermost first.
                PbOptional<UsrUser> genericUser = connection.get().getUser();
                try {
                  PbOptional<User> user = Imp.this.fixUserManagement.lookup( genericUser);
                  try {
                    Permissions permissions = User.getPermissions( user);
                    if( !( permissions.getApi().includes( AccessPrivilege.ACCESS)
                           && permissions.getTracing().includes( AccessPrivilege.ACCESS)
                           && permissions.getAdministration().includes( AccessPrivilege.ACCESS))) {

                      Imp.this.isTrs.setNotable();
                      Imp.this.isTrs.appendFmt(
                          this.getClass(),
                          "run",
                          "User has no permission to download access data for live tracing. User: %s",
                          User.getDisplayNameTrs( user));

                      connection.get().setResponseStatus( 403);
                      connection.get().sendUtf8String( "No permission to download access data for live tracing.");
                      continue;
                    }
                  }
                  finally {
                    References.cleanup( user);
                  }
                }
                finally {
                  References.cleanup( genericUser);
                }
              }

              // A missing product parameter yields status 400 with no body.
              String productStr = connection.get().getRequestParameterValue( "product").orElse( null);
              if( productStr == null)
              {
                Imp.this.isTrs.setNotable();
                Imp.this.isTrs.append(
                    this.getClass(),
                    "run",
                    "No product parameter.");

                connection.get().setResponseStatus( 400);
                continue;
              }

              // Product names are matched against the LiveTraceProduct names. For example,
              // "anynodemon" selects ANYNODE_MONITOR, and an unknown name yields status 400.
              LiveTraceProduct product = LiveTraceProduct.fromString( productStr).orElse( null);
              if( product == null)
              {
                Imp.this.isTrs.setNotable();
                Imp.this.isTrs.appendFmt(
                    this.getClass(),
                    "run",
                    "Invalid product parameter: %s",
                    productStr);

                connection.get().setResponseStatus( 400);
                continue;
              }

              // backendName is optional. When absent, or when fromString yields empty, an empty
              // name is passed to getBackend, and a request is only rejected if no backend comes
              // back.
              PbOptional<String> backendNameStr = connection.get().getRequestParameterValue( "backendName");
              PbOptional<AnynodefeBackendName> backendName = PbOptional.empty();
              if( backendNameStr.isPresent())
                backendName = AnynodefeBackendName.fromString( backendNameStr.get());

              // When there is no backend name, the trace shows "-".
              String backensNameTrsStr = backendName.toString( "-");

              PbOptional<IpcAccessData> accessData = PbOptional.empty();
              PbOptional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService.getBackend( backendName);
              try {
                if( !backend.isPresent()) {
                  Imp.this.isTrs.setNotable();
                  Imp.this.isTrs.appendFmt(
                      this.getClass(),
                      "run",
                      "Invalid backendName parameter: %s",
                      backensNameTrsStr);

                  connection.get().setResponseStatus( 400);
                  continue;
                }

                // Each product reads its data from a different source on the backend. ANYNODEFE
                // reads service-wide data, but the backend lookup above must still succeed first.
                switch( product) {
                  case ANYNODE:
                    accessData = backend.get().anynodeBackend().getIpcAccessData();
                    break;
                  case ANYNODEUCMA:
                    accessData = backend.get().anynodeucmaLiveTraceAccessDataPickingService().getValue();
                    break;
                  case ANYNODE_MONITOR:
                    accessData = backend.get().anynodemonSessionEstablisher().getIpcAccessData();
                    break;
                  case ANYNODE_ADMINISTRATION:
                    accessData = backend.get().anynodeadSessionEstablisher().getIpcAccessData();
                    break;
                  case ANYNODEFE:
                    accessData = Imp.this.fixBackendsService.getAnynodefeAccessData();
                    break;
                  default:
                  throw new UnimplementedEnumError( product);
                }
              }
              finally {
                References.cleanup( backend);
              }

              // A backend that resolves but has no data for the product gets status 404.
              if( !accessData.isPresent()) {
                Imp.this.isTrs.setNotable();
                Imp.this.isTrs.appendFmt(
                    this.getClass(),
                    "run",
                    "No access data available. Backend: %s, Product: %s",
                    backensNameTrsStr,
                    product);

                connection.get().setResponseStatus( 404);
                continue;
              }

              Imp.this.isTrs.appendFmt(
                  this.getClass(),
                  "run",
                  "IPC access data successfully requested. Backend: %s, Product: %s",
                  backensNameTrsStr,
                  product);

              // The data is encoded as text once, and that buffer's size is used as the
              // Content-Length before the same buffer is sent.
              PbBuffer ipcAccessBuffer = accessData.get().store().encodeToImmutableBuffer( PbStore.EncodingType.TEXTUAL_ENCODING);

              connection.get().setResponseContentLength( ipcAccessBuffer.size());
              connection.get().setResponseContentType( "application/octet-stream");
              connection.get().setResponseHeader( "Content-Disposition", "attachment; filename=ipc.xzaccess");

              connection.get().send( ipcAccessBuffer);
            }
            finally {
              References.cleanup( connection);
            }
          }

          // Reached only after poll came back empty. It re-arms the task for the next connection
          // that can be polled.
          Imp.this.intQueue.addCanPollAlertable( Imp.this.isTask.asAlertable());
        }
      }
    }

  }

}
