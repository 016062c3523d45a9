/*
 * Serves one RPC function that turns a URL sent by a client into a Postman collection JSON file,
 * offers that file through an ID-based download, and replies with the download identifier. The
 * public wrapper owns an inner Imp. Imp registers the function so that its requests land in Imp's
 * queue, and the queue alerts a task that drains it under Imp's monitor. Each request goes through
 * processDownloadRequest, which calls buildCollectionFromUrl, sends the result as a UTF-8 buffer
 * over a new download connection, and completes the request. Releasing the wrapper halts the task
 * first and then releases Imp, whose onRelease unregisters the function and drops every retained
 * reference.
 */
package de.galberex.anfe.monitor.call_history.export;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.file_download.IdBasedFileDownloadConnection;
import de.galberex.anfe.file_download.IdBasedFileDownloadRegistration;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.http.url.Url;
import de.galberex.http.url.UrlParameter;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.in.InAddress;

import java.util.HashMap;

public final class PostmanDownloadRpcService extends BaseReferenceCountedObject {

  /**
   * Pairs the single function this service handles with a default duration value; it is filled
   * through a HashMap and then copied, so callers only ever see an immutable map.
   */
  public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
  private static final RpcFunction POSTMAN_DOWNLOAD_FUNCTION =
      RpcFunction.newInstance("POSTMAN_DOWNLOAD_FUNCTION");
  static {
    final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
    rpcFunctionsBuilder.put(POSTMAN_DOWNLOAD_FUNCTION, PbDefaultable.getDefault());
    RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
  }

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(
          AnynodefeModule.INSTANCE, PostmanDownloadRpcService.class);

  /**
   * Delegates with an empty optional, so no trace anchor is completed during construction; callers
   * can attach one later through completeAnchor.
   */
  public static PostmanDownloadRpcService newInstance(
      RpcFunctionRegistrar rpcFunctionRegistrar,
      IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
      UserManagement userManagement) {
    return newInstance(rpcFunctionRegistrar, backendDataExportDownloadRegistration, userManagement, PbOptional.empty());
  }

  public static PostmanDownloadRpcService newInstance(
      RpcFunctionRegistrar rpcFunctionRegistrar,
      IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
      UserManagement userManagement,
      TraceAnchorFactory anchorFactory) {
    return newInstance(rpcFunctionRegistrar, backendDataExportDownloadRegistration, userManagement, PbOptional.of(anchorFactory));
  }

  public static PostmanDownloadRpcService newInstance(
      RpcFunctionRegistrar rpcFunctionRegistrar,
      IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
      UserManagement userManagement,
      PbOptional<TraceAnchorFactory> anchorFactory) {
    return new PostmanDownloadRpcService(rpcFunctionRegistrar, backendDataExportDownloadRegistration, userManagement, anchorFactory);
  }

  /**
   * Runs under the wrapper's monitor after the release check and forwards to Imp, which anchors
   * its trace stream under the given factory.
   */
  public void completeAnchor(TraceAnchorFactory anchorFactory) {

    synchronized (isMonitor) {

      checkReleased();
      imp.completeAnchor(anchorFactory);
    }
  }

  private final Imp imp;

  private PostmanDownloadRpcService(
      RpcFunctionRegistrar rpcFunctionRegistrar,
      IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
      UserManagement userManagement,
      PbOptional<TraceAnchorFactory> anchorFactory) {
    super(SORT);

    imp = Imp.newInstance(rpcFunctionRegistrar, backendDataExportDownloadRegistration, userManagement, anchorFactory);
  }

  /**
   * The task is halted before Imp is released, so the task is stopped before Imp drops the queue
   * and registrations it reads.
   */
  @Override
  protected void onRelease() {

    imp.halt();
    References.cleanup(imp);
  }

  static final class Imp extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
    /**
     * start runs only after the constructor returns, so the task closure and the queue alert are
     * wired to a fully built object.
     */
    public static Imp newInstance(
        RpcFunctionRegistrar rpcFunctionRegistrar,
        IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
        UserManagement userManagement,
        PbOptional<TraceAnchorFactory> anchorFactory) {
      final Imp instance = new Imp(rpcFunctionRegistrar, backendDataExportDownloadRegistration, userManagement, anchorFactory);
      instance.start();

      return instance;
    }
    private final TraceStream isTrs = Trace.newStream(PostmanDownloadRpcService.class);
    private final Task isTask = Task.newInstance(new TaskFunc());
    /**
     * The fix* fields hold references retained in the constructor and released in onRelease.
     */
    private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
    private final IdBasedFileDownloadRegistration fixIdBasedFileDownloadRegistration;
    private final UserManagement fixUserManagement;
    /**
     * Receives every request for the registered function; the task polls it.
     */
    private final RpcRequestQueue intQueue = RpcRequestQueue.newInstance();
    /**
     * Processed once at the end of each task run, after the queue has been drained.
     */
    private final ReferenceCountedPendingOperationList intPendingOperations =
        ReferenceCountedPendingOperationList.newInstance();

    private Imp(
        RpcFunctionRegistrar rpcFunctionRegistrar,
        IdBasedFileDownloadRegistration idBasedFileDownloadRegistration,
        UserManagement userManagement,
        PbOptional<TraceAnchorFactory> anchorFactory) {
      super(SORT);

      PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
      PbArguments.checkNotNull(idBasedFileDownloadRegistration, "idBasedFileDownloadRegistration");
      PbArguments.checkNotNull(userManagement, "userManagement");
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      // With an anchor factory the trace stream is anchored immediately; without one it stays
      // unanchored until completeAnchor is called.
      if (anchorFactory.isPresent()) {
        anchorFactory.get().createAndComplete(isTrs);
      }
      fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
      // From here on, requests for the function are delivered into intQueue.
      fixRpcFunctionRegistrar.addFunction(
          POSTMAN_DOWNLOAD_FUNCTION, intQueue);

      fixIdBasedFileDownloadRegistration =
          References.retain(idBasedFileDownloadRegistration);
      // The download registration's trace is anchored under this stream's parent anchor.
      fixIdBasedFileDownloadRegistration.completeAnchor(isTrs.parentAnchorFactory());
      fixUserManagement = References.retain(userManagement);
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (isMonitor) {

        checkReleased();
        anchorFactory.createAndComplete(isTrs);
      }
    }

    /**
     * Only stops the task; the references are released separately in onRelease.
     */
    public void halt() {
      synchronized (isMonitor) {

        checkReleased();
        isTask.halt();
        isTrs.append(getClass(), "halt", "Task halt.");
      }
    }

    @Override
    protected void onRelease() {
      // The function is removed first so that no new requests are queued, then the task alert is
      // detached and leftover requests are cleared, and only then are the references released.
      synchronized (isMonitor) {
        isTrs.append(getClass(), "onRelease", "Release");

        fixRpcFunctionRegistrar.removeFunction(POSTMAN_DOWNLOAD_FUNCTION);
        intQueue.removeCanPollAlertable(isTask.asAlertable());
        intQueue.clear();

        References.cleanup(fixRpcFunctionRegistrar);
        References.cleanup(fixIdBasedFileDownloadRegistration);
        References.cleanup(fixUserManagement);
        References.cleanup(intQueue);
        References.cleanup(intPendingOperations);

        References.cleanup(isTrs);
      }
    }

    /**
     * The closure ties the task to this object, and the alert makes the task run when the queue
     * has something to poll.
     */
    private void start() {
      isTask.setClosure(this);
      intQueue.addCanPollAlertable(isTask.asAlertable());
    }

    private final class TaskFunc implements Task.TaskFunction {
      public void run(Task fixTask) {
        // The whole drain runs under the monitor, so it cannot overlap with completeAnchor, halt
        // or onRelease.
        synchronized (isMonitor) {
          checkReleased();

          while (true) {
            PbOptional<RpcRequest> request = intQueue.poll();
            try {
              // An empty poll ends the loop; the finally block still cleans up the polled optional
              // on every iteration, including this last one.
              if (!request.isPresent()) {
                break;
              }

              request.get().completeAnchor(isTrs.childAnchorFactory());

              // Only POSTMAN_DOWNLOAD_FUNCTION is registered, so any other function is traced as
              // notable and answered with an internal server error.
              if (request.get().getFunction().equals(POSTMAN_DOWNLOAD_FUNCTION)) {
                processDownloadRequest(request.get());

              } else {
                isTrs.setNotable();
                isTrs.appendFmt(
                    getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                request.get().completeWithInternalServerError();
              }

            } finally {
              References.cleanup(request);
            }
          }

          // The alert is added again after the drain, as in start, so that requests arriving later
          // wake the task.
          intQueue.addCanPollAlertable(isTask.asAlertable());

          intPendingOperations.processAll();
        }
      }

      /**
       * Refreshes the session first. A missing "requestUrl" value or a URL that cannot be turned
       * into a collection is answered with a conflict; otherwise the reply carries the download
       * identifier.
       */
      private void processDownloadRequest(RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        request.sessionOrCreateSession().refresh();

        final PbOptional<String> requestUrlString =
            request.getPayload().getValue("requestUrl");
        if (!requestUrlString.isPresent()) {
          isTrs.setNotable();
          isTrs.append(getClass(), "processDownloadRequest", "Request URL was not in payload.");
          isTrs.delNotable();
          request.completeWithConflict();
          return;
        }

        final String fileContent;
        try {
          fileContent = buildCollectionFromUrl(requestUrlString.get());
        } catch (PbParsingException exception) {
          isTrs.setNotable();
          isTrs.appendFmtBuffer(
              getClass(), "processDownloadRequest", exception.getMessage(), exception, false);
          isTrs.delNotable();
          request.completeWithConflict();
          return;
        }

        // The identifier is read before sending and assigned inside the try; if anything in that
        // block throws, the request is never completed here, but the connection is still cleaned
        // up.
        final int fileIdentifier;
        final IdBasedFileDownloadConnection downloadConnection =
            fixIdBasedFileDownloadRegistration.newDownload();
        try {
          downloadConnection.completeAnchor(isTrs.childAnchorFactory());

          fileIdentifier = downloadConnection.getFileIdentifier();

          // The size is taken from the encoded buffer, not from the string length: for example,
          // "é" is one char but two UTF-8 bytes.
          final PbBuffer buffer = PbBuffer.Builder.newInstance().appendUtf8(fileContent).build();
          downloadConnection.setFileName("anynode.postman_collection.json");
          downloadConnection.setFileSize(buffer.size());

          downloadConnection.send(buffer);

        } finally {
          References.cleanup(downloadConnection);
        }

        final PbStore.Builder payload = PbStore.Builder.newInstance();
        payload.setValue("downloadIdentifier", fileIdentifier);
        request.complete(payload.build());
      }

    }

    /**
     * Builds a Postman collection with info, basic auth, and one item named "Call History Export".
     * The item has a test script checking for status 200 and a POST request whose URL fields and
     * urlencoded body come from requestUrl. It throws PbParsingException when the host is neither
     * localhost nor a parseable address.
     */
    private String buildCollectionFromUrl(String requestUrl) throws PbParsingException {
        PbArguments.checkNotNull(requestUrl, "requestUrl");

        final Url url = Url.Builder.decode(requestUrl).build();

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final JsonObject.Builder infoBuilder = JsonObject.Builder.newInstance();
        infoBuilder.putString("name", "anynode");
        infoBuilder.putString("schema",
            "https://schema.getpostman.com/json/collection/v2.1.0/collection.json");
        builder.putObject("info", infoBuilder.build());

        final JsonObject.Builder authBuilder = JsonObject.Builder.newInstance();
        authBuilder.putString("type", "basic");
        builder.putObject("auth", authBuilder.build());

        final JsonArray.Builder itemListBuilder = JsonArray.Builder.newInstance();

        final JsonObject.Builder itemBuilder = JsonObject.Builder.newInstance();
        itemBuilder.putString("name", "Call History Export");

        final JsonArray.Builder eventListBuilder = JsonArray.Builder.newInstance();

        final JsonObject.Builder eventBuilder = JsonObject.Builder.newInstance();
        eventBuilder.putString("listen", "test");

        final JsonObject.Builder scriptBuilder = JsonObject.Builder.newInstance();
        scriptBuilder.putString("type", "text/javascript");
        final JsonArray.Builder execBuilder = JsonArray.Builder.newInstance();
        execBuilder.add("pm.test(\"Status code is 200\", function() {");
        execBuilder.add("\tpm.response.to.have.status(200);");
        execBuilder.add("});");
        scriptBuilder.putArray("exec", execBuilder.build());

        eventBuilder.putObject("script", scriptBuilder.build());

        eventListBuilder.add(eventBuilder.build());
        itemBuilder.putArray("event", eventListBuilder.build());

        final JsonObject.Builder requestBuilder = JsonObject.Builder.newInstance();
        requestBuilder.putString("method", "POST");

        final JsonObject.Builder urlBuilder = JsonObject.Builder.newInstance();
        // raw keeps the original string unchanged, while the fields that follow split it into
        // parts; port is written only when the URL has one.
        urlBuilder.putString("raw", requestUrl);
        urlBuilder.putString("protocol", url.getScheme());
        if (url.getPort().isPresent()) {
          final String portString = Integer.toString(url.getPort().get().intValue());
          urlBuilder.putString("port", portString);
        }
        String hostString;
        final JsonArray.Builder hostBuilder = JsonArray.Builder.newInstance();
        // IPv6 literals appear in brackets in URLs, so "[::1]" becomes "::1" before the address is
        // parsed.
        if (url.getHost().contains("[")) {
          hostString = url.getHost().replace("[", "").replace("]", "");
        } else {
          hostString = url.getHost();
        }
        // localhost is stored as a plain string rather than an array; any other host name that is
        // not an address literal fails to parse and leads to a conflict reply.
        if (hostString.equals("localhost")) {
          urlBuilder.putString("host", hostString);
        } else {
          final PbOptional<InAddress> hostAddress = InAddress.fromString(hostString);
          if (!hostAddress.isPresent()) {
            isTrs.setNotable();
            isTrs.append(
                getClass(),
                "buildCollectionFromUrl",
                "Could not build a network address from host: " + url.getHost());
            isTrs.delNotable();
            throw PbParsingException.newInstance("Could not parse address: " + hostString);
          }
          // An IPv6 host becomes a single array element. An IPv4 host becomes one decimal string
          // per byte; if the address is neither, the host array stays empty.
          if (hostAddress.get().isV6()) {
            hostBuilder.add(hostAddress.get().toHost());
          } else if (hostAddress.get().isV4()) {
            final byte[] hostParts = hostAddress.get().toArray();
            for (final byte hostPart : hostParts) {
              final String hostPartString = Integer.toString(Byte.toUnsignedInt(hostPart));
              hostBuilder.add(hostPartString);
            }
          }
          urlBuilder.putArray("host", hostBuilder.build());
        }
        // A leading slash yields an empty first element, so "/api/export" gives ["", "api",
        // "export"]; String.split drops trailing empty strings only.
        final String[] urlPathParts = url.getPath().split("\\/");
        final JsonArray.Builder pathBuilder = JsonArray.Builder.newInstance();
        for (final String urlPathPart : urlPathParts) {
          pathBuilder.add(urlPathPart);
        }
        urlBuilder.putArray("path", pathBuilder.build());
        requestBuilder.putObject("url", urlBuilder.build());

        final JsonObject.Builder bodyBuilder = JsonObject.Builder.newInstance();
        bodyBuilder.putString("mode", "urlencoded");

        final JsonArray.Builder queryListBuilder = JsonArray.Builder.newInstance();

        // Query parameters are moved into the urlencoded body as key/value objects, while raw
        // still contains them.
        for (final UrlParameter parameter : url.getParameters()) {
          final String key = parameter.getName();
          final String value = parameter.getValue();
          final JsonObject.Builder queryObjectBuilder = JsonObject.Builder.newInstance();
          queryObjectBuilder.putString("key", key);
          queryObjectBuilder.putString("value", value);
          queryListBuilder.add(queryObjectBuilder.build());
        }
        bodyBuilder.putArray("urlencoded", queryListBuilder.build());
        requestBuilder.putObject("body", bodyBuilder.build());

        itemBuilder.putObject("request", requestBuilder.build());

        itemListBuilder.add(itemBuilder.build());
        builder.putArray("item", itemListBuilder.build());

        // The serialized root object is the file content that processDownloadRequest sends.
        final JsonObject root = builder.build();

        return root.toString();
    }
  }
}
