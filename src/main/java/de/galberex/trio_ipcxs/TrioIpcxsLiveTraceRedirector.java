/*
 * Answers GET and POST requests on the live-trace redirect path with a 302 redirect to the
 * live-trace start path on the same request IRI. The redirect swaps http for the plain trace
 * WebSocket scheme and https for the TLS one, and adds a query with version, keepSession and a
 * one-time token. newInstance builds an Imp that holds the web server and the token service.
 * startImpl registers a connection queue with the server and hooks this task's alertable to it.
 * runImpl drains the queue, then hooks the alertable again, and onReleaseImpl removes the handler
 * and releases the held references.
 */
package de.galberex.trio_ipcxs;

import com.google.common.collect.ImmutableSet;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.http.form.FormField;
import de.galberex.http.form.FormFieldList;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.iri.IriPath;
import de.galberex.iri.IriScheme;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSecureIdentifier;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionErrorUtils;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.one_time_token.WebServerOneTimeTokenService;

public final
class TrioIpcxsLiveTraceRedirector extends AsyncHaltTaskTemplate {

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(
          TrioIpcxsModule.INSTANCE,
          TrioIpcxsLiveTraceRedirector.class
      );

  public static
  TrioIpcxsLiveTraceRedirector newInstance(
      WebServer httpServer,
      WebServerOneTimeTokenService oneTimeTokenService,
      TraceAnchorFactory anchorFactory
  ) {
    Imp imp =
        new Imp(
            httpServer,
            oneTimeTokenService,
            anchorFactory
        );
    // The finally block releases the local reference from new Imp both when the constructor
    // returns and when it throws.
    try {
      return new TrioIpcxsLiveTraceRedirector(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private
  TrioIpcxsLiveTraceRedirector(Imp imp) {
    super(SORT, imp);
  }

  private
  Imp imp() {
    // The template keeps the implementation as its base type, so it is cast back here.
    return (Imp) imp;
  }

  private static final
  class Imp extends AsyncHaltTaskTemplate.Imp {

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(
            TrioIpcxsModule.INSTANCE,
            Imp.class
        );

    /**
     * The redirect path is the one this task listens on. The start path is both the target path of
     * the redirect and the scope of the one-time token, and it matches the WebSocket mapping in
     * TrioIpcxsRestMappings.
     */
    private static final String REDIRECT_PATH_SPEC = "/api/liveTrace/redirect";
    private static final String START_PATH_SPEC = "/api/liveTrace/start";

    private static final IriScheme HTTP_SCHEME = IriScheme.newInstance("http");
    private static final IriScheme HTTPS_SCHEME = IriScheme.newInstance("https");

    /**
     * These custom schemes replace http and https in the Location header, so a plain request leads
     * to the non-TLS trace socket and a TLS request to the TLS one.
     */
    private static final IriScheme ANYNODE_TRACE_WS_SCHEME = IriScheme.newInstance("anynodetracews");
    private static final IriScheme ANYNODE_TRACE_WSS_SCHEME = IriScheme.newInstance("anynodetracewss");

    private final WebServer fixHttpServer;
    private final WebServerOneTimeTokenService fixOneTimeTokenService;
    /**
     * The web server fills this queue with connections for the redirect path, and only runImpl
     * drains it.
     */
    private final WebServerConnectionQueue intRequestQueue = WebServerConnectionQueue.newInstance();

    private
    Imp(
        WebServer httpServer,
        WebServerOneTimeTokenService oneTimeTokenService,
        TraceAnchorFactory anchorFactory
    ) {
      super(SORT, TrioIpcxsLiveTraceRedirector.class, anchorFactory);
      PbArguments.checkNotNull(httpServer, "httpServer");
      PbArguments.checkNotNull(oneTimeTokenService, "oneTimeTokenService");

      // Both services are retained here and released in onReleaseImpl, and their trace anchors are
      // placed under this task's trace.
      this.fixHttpServer = (WebServer) References.retain(httpServer);
      this.fixHttpServer.completeAnchor(this.isTrs.parentAnchorFactory());

      this.fixOneTimeTokenService = (WebServerOneTimeTokenService) References.retain(oneTimeTokenService);
      this.fixOneTimeTokenService.completeAnchor(this.isTrs.parentAnchorFactory());
    }

    @Override
    protected
    void startImpl() {
      String trsMethod = "startImpl";

      this.isTrs.appendFmt(
          getClass(),
          trsMethod,
          "Adding request handler for URL \"%s\".",
          REDIRECT_PATH_SPEC
      );

      this.fixHttpServer
          .addRequestQueue(
              REDIRECT_PATH_SPEC,
              ImmutableSet.of(WebServerHttpMethod.GET, WebServerHttpMethod.POST),
              WebServerRequestDomainSet.newInstance(
                  WebServerRequestDomain.newInstance("REST_API")
              ),
              this.intRequestQueue
          );

      // Hooking the alertable wakes the task when the queue can be polled. runImpl then runs at
      // once, so connections already queued are served without waiting for an alert.
      this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());

      runImpl();
    }

    @Override
    protected
    void onReleaseImpl() {
      String trsMethod = "onReleaseImpl";

      this.isTrs.appendFmt(
          getClass(),
          trsMethod,
          "Removing request handler for URL \"%s\".",
          REDIRECT_PATH_SPEC
      );

      this.fixHttpServer.removeRequestQueue(REDIRECT_PATH_SPEC);
      References.cleanup(fixHttpServer);
      References.cleanup(fixOneTimeTokenService);
      References.cleanup(intRequestQueue);
    }

    @Override
    protected
    void runImpl() {
      // After a halt request, the task stops without serving any queued connections.
      if (this.extHalt) {
        haltTask();
        return;
      }

      // The loop polls until the queue is empty, and the empty branch breaks out.
      while (true) {
        PbOptional<WebServerConnection> httpRequest =
            this.intRequestQueue.poll();
        try {
          if (httpRequest.isPresent()) {
            httpRequest.get().completeAnchor(this.isTrs.parentAnchorFactory());

            FormFieldList.Builder params =
                FormFieldList.Builder.newInstance(5);
            params.add(
                FormField.newInstance("version", "0")
            );
            params.add(
                FormField.newInstance("keepSession", "true")
            );

            // The token is scoped to the start path and bound to the caller's session entity,
            // which is created if missing. keepSession=true travels with it in the query.
            PbSecureIdentifier token =
                this.fixOneTimeTokenService
                    .addToken(
                        START_PATH_SPEC,
                        httpRequest.get().sessionEntityOrCreate()
                    );
            params
                .add(
                    FormField.newInstance(
                        "ott",
                        token.toString()
                    )
                );

            // The incoming query is left out, so the caller's own parameters are not carried over
            // and the built query is the only one.
            boolean includeQuery = false;
            Iri requestIri =
                httpRequest.get().getIri(
                    includeQuery
                );
            IriScheme requestScheme =
                requestIri.extractSchemeOrFail();

            IriScheme redirectionScheme;
            if (requestScheme.equalsNormalized(HTTP_SCHEME)) {
              redirectionScheme = ANYNODE_TRACE_WS_SCHEME;
            } else if (requestScheme.equalsNormalized(HTTPS_SCHEME)) {
              redirectionScheme = ANYNODE_TRACE_WSS_SCHEME;
            } else {
              // Any other scheme throws, and the catch below turns it into an error response on
              // the same connection.
              throw
                  PbException.newInstanceFmt(
                      "The request IRI scheme is invalid. Scheme: %s",
                      requestScheme
                  );
            }

            Iri redirectionIri =
                requestIri
                    .insertScheme(redirectionScheme)
                    .insertPath(
                        IriPath.newInstance(START_PATH_SPEC)
                    )
                    .insertQuery(
                        params.encodeToQueryString()
                    );

            // A 302 Found with a Location header is the whole reply, and no body is set.
            httpRequest.get().setResponseStatus(
                HttpStatusCode.FOUND.intValue()
            );
            httpRequest.get().setResponseLocationHeader(
                redirectionIri.toString()
            );

          } else {
            break;
          }
        } catch (PbException e) {
          // This is reached only inside the present branch, because poll runs outside the try.
          WebServerConnectionErrorUtils.sendResponse(httpRequest.get(), e);
        } finally {
          // The polled connection reference is released on every pass, including after an error
          // response.
          References.cleanup(httpRequest);
        }
      }

      // The alertable is hooked again after each drain, so the next connection that arrives wakes
      // the task.
      this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
    }
  }

}
