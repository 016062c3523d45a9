/*
 * Serves one HTTP path that turns a live trace access request into a 302 redirect carrying a fresh
 * one-time token. The caller must hold ACCESS on the user interface or the API, and also on
 * tracing and administration. The public class is a thin wrapper built by newInstance around an
 * inner Imp that does the work. startImpl registers a connection queue for the redirect path and
 * arms the task's alertable, and runImpl drains that queue one connection at a time. onReleaseImpl
 * unregisters the path and releases every retained dependency; failures thrown as PbException
 * while handling a connection become an error response to that connection instead of ending the
 * loop.
 */
package de.galberex.anfe.live_trace;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.live_trace_access_data_download.LiveTraceProduct;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplication;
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
import de.galberex.pb.PbStringToStringListMap;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionErrorUtils;
import de.galberex.web_server.WebServerConnectionParamUtils;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerConnectionStatusCodeException;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.web_server.one_time_token.WebServerOneTimeTokenService;
import de.galberex.web_server.std.WebServerStdOneTimeTokenService;

/**
 * The service redirecting live trace access requests to the start URL of the requested product.
 *
 */
public final class LiveTraceRedirectService extends SyncHaltTaskTemplate
{
    /**
     * Reference-counting sort for the wrapper type, handed to the superclass constructor together
     * with the Imp.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, LiveTraceRedirectService.class);

    /**
     * Builds the Imp and wraps it; the finally releases the local reference to imp on both the
     * success and failure path, so only the wrapper keeps it reachable.
     */
    public static LiveTraceRedirectService newInstance(WebServerRequestQueueRegistrar registrar,
                                                       UserManagement userManagement,
                                                       BackendsService backendsService,
                                                       TraceAnchorFactory anchorFactory)
    {
        Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);

        try
        {
            return new LiveTraceRedirectService(imp);
        }
        finally
        {
            References.cleanup(imp);
        }
    }

    private LiveTraceRedirectService(Imp imp)
    {
        super(SORT, imp);
    }

    /**
     * Casts the inherited imp back to Imp; this holds because the only constructor receives an
     * Imp.
     */
    private Imp imp()
    {
        return (Imp) imp;
    }

    static final class Imp extends SyncHaltTaskTemplate.Imp
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

        /**
         * The one path this service registers; the start paths below are where clients are sent,
         * and each token is bound to the one chosen.
         */
        private static final String REDIRECT_PATH_SPEC = "/api/liveTrace/redirect";
        private static final String ANYNODE_START_PATH_SPEC = "/api/liveTrace/anynode/start";
        private static final String ANYNODEMON_START_PATH_SPEC = "/api/liveTrace/anynodemon/start";
        private static final String ANYNODEAD_START_PATH_SPEC = "/api/liveTrace/anynodead/start";
        private static final String ANYNODEFE_START_PATH_SPEC = "/api/liveTrace/start";

        private static final IriScheme HTTP_SCHEME = IriScheme.newInstance("http");
        private static final IriScheme HTTPS_SCHEME = IriScheme.newInstance("https");

        /**
         * Redirect schemes replacing the request's scheme: plain http maps to the ws variant and
         * https to the wss variant.
         */
        private static final IriScheme ANYNODE_TRACE_WS_SCHEME = IriScheme.newInstance("anynodetracews");
        private static final IriScheme ANYNODE_TRACE_WSS_SCHEME = IriScheme.newInstance("anynodetracewss");

        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private final WebServerOneTimeTokenService fixOneTimeTokenService;

        /**
         * Receives the connections the registrar routes to REDIRECT_PATH_SPEC; owned by this Imp
         * and released last in onReleaseImpl.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        /**
         * Retains each dependency and completes its trace anchor with the parent anchor factory;
         * the token service is the shared standard instance taken with its own reference, so it
         * too is released in onReleaseImpl.
         */
        private Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService, TraceAnchorFactory anchorFactory)
        {
            super(SORT, LiveTraceRedirectService.class, anchorFactory);

            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");

            fixRegistrar = References.retain(registrar);
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            fixOneTimeTokenService = WebServerStdOneTimeTokenService.instance.getAndRetain();
            fixOneTimeTokenService.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl()
        {
            String trsMethod = "startImpl";

            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", REDIRECT_PATH_SPEC);

            // Accepts GET and POST on the redirect path in both the web application and the REST
            // API request domains.
            fixRegistrar.addRequestQueue(REDIRECT_PATH_SPEC,
                    ImmutableSet.of(WebServerHttpMethod.GET, WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] { WebApplication.WEB_SERVER_REQUEST_DOMAIN, RestApi.WEB_SERVER_REQUEST_DOMAIN }),
                    intQueue);

            // Arms the task's alertable so the task is woken once the queue has a connection to
            // poll.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void runImpl()
        {
            String trsMethod = "runImpl";

            // Drains the queue completely on each run; the loop ends only when poll comes back
            // empty.
            for (;;)
            {
                PbOptional<WebServerConnection> connection = intQueue.poll();

                try
                {
                    // The break still passes through the finally below, so the empty optional is
                    // cleaned up too.
                    if (!connection.isPresent())
                    {
                        break;
                    }

                    connection.get().completeAnchor(isTrs.parentAnchorFactory());

                    PbOptional<UsrUser> genericUser = connection.get().getUser();

                    try
                    {
                        // Maps the generic web user to the application user; the nested finally
                        // blocks release both optionals even when the permission check throws.
                        PbOptional<User> user = fixUserManagement.lookup(genericUser);

                        try
                        {
                            Permissions permissions = User.getPermissions(user);

                            // Grants access only for (UI or API) and tracing and administration;
                            // for example, UI access plus tracing without administration yields
                            // 403 FORBIDDEN.
                            if ((!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) &&
                                 !permissions.getApi().includes(AccessPrivilege.ACCESS)) ||
                                !permissions.getTracing().includes(AccessPrivilege.ACCESS) ||
                                !permissions.getAdministration().includes(AccessPrivilege.ACCESS))
                            {
                                isTrs.appendFmtNotable(getClass(), trsMethod, "User has no permission to create access for live tracing. User: %s", User.getDisplayNameTrs(user));

                                throw WebServerConnectionStatusCodeException.newInstance("No permission to create access for live tracing.", HttpStatusCode.FORBIDDEN);
                            }
                        }
                        finally
                        {
                            References.cleanup(user);
                        }
                    }
                    finally
                    {
                        References.cleanup(genericUser);
                    }

                    // The product parameter is required; a value LiveTraceProduct cannot parse
                    // gives 400 echoing the raw string.
                    PbStringToStringListMap parameters = connection.get().getRequestParameters();

                    String productStr = WebServerConnectionParamUtils.getString(parameters, "product");
                    PbOptional<LiveTraceProduct> product = LiveTraceProduct.fromString(productStr);

                    if (!product.isPresent())
                    {
                        throw WebServerConnectionStatusCodeException.newInstanceFmt("The product parameter \"%s\" is invalid.", HttpStatusCode.BAD_REQUEST, productStr);
                    }

                    // backendName is optional: absent, it stays empty and is left out of the
                    // redirect query; present but unparsable, it gives 400.
                    PbOptional<String> backendNameStr = WebServerConnectionParamUtils.getOptionalString(parameters, "backendName");

                    PbOptional<AnynodefeBackendName> backendName = PbOptional.empty();

                    if (backendNameStr.isPresent())
                    {
                        backendName = AnynodefeBackendName.fromString(backendNameStr.get());

                        if (!backendName.isPresent())
                        {
                            throw WebServerConnectionStatusCodeException.newInstanceFmt("The backend name parameter \"%s\" is invalid.", HttpStatusCode.BAD_REQUEST, backendNameStr);
                        }
                    }

                    String pathSpec;

                    // Picks the start path for the product; ANYNODEUCMA is rejected with 400, and
                    // any constant not listed here raises UnimplementedEnumError, which the
                    // PbException catch does not handle.
                    switch (product.get())
                    {
                        case ANYNODE:
                            pathSpec = ANYNODE_START_PATH_SPEC;
                            break;

                        case ANYNODEUCMA:
                            throw WebServerConnectionStatusCodeException.newInstanceFmt("The product \"%s\" is not supported.", HttpStatusCode.BAD_REQUEST, product.get());

                        case ANYNODE_MONITOR:
                            pathSpec = ANYNODEMON_START_PATH_SPEC;
                            break;

                        case ANYNODE_ADMINISTRATION:
                            pathSpec = ANYNODEAD_START_PATH_SPEC;
                            break;

                        case ANYNODEFE:
                            pathSpec = ANYNODEFE_START_PATH_SPEC;
                            break;

                        default:
                            throw new UnimplementedEnumError(product.get());
                    }

                    // Holds at most four fields: version=0, keepSession=true, an optional
                    // backendName, then ott.
                    FormFieldList.Builder params = FormFieldList.Builder.newInstance(5);

                    params.add(FormField.newInstance("version", "0"));
                    params.add(FormField.newInstance("keepSession", "true"));

                    if (backendName.isPresent())
                    {
                        params.add(FormField.newInstance("backendName", backendName.get().toString()));
                    }

                    // Binds the token to the chosen start path and to the connection's session
                    // entity, creating that session if none exists.
                    PbSecureIdentifier token = fixOneTimeTokenService.addToken(pathSpec, connection.get().sessionEntityOrCreate());

                    params.add(FormField.newInstance("ott", token.toString()));

                    // Logs only the first three characters of the token followed by asterisks.
                    isTrs.appendFmt(getClass(), trsMethod, "New access created %s***.", token.toString().substring(0, 3));

                    final boolean inlcudeQuery = false;

                    // Takes the request IRI without its query, so the incoming parameters are not
                    // carried into the redirect.
                    Iri requestIri = connection.get().getIri(inlcudeQuery);

                    IriScheme requestScheme = requestIri.extractSchemeOrFail();

                    IriScheme redirectionScheme;

                    // Scheme comparison is normalized; any scheme other than http or https raises
                    // a PbException, which becomes an error response through the catch below.
                    if (requestScheme.equalsNormalized(HTTP_SCHEME))
                    {
                        redirectionScheme = ANYNODE_TRACE_WS_SCHEME;
                    }
                    else if (requestScheme.equalsNormalized(HTTPS_SCHEME))
                    {
                        redirectionScheme = ANYNODE_TRACE_WSS_SCHEME;
                    }
                    else
                    {
                        throw PbException.newInstanceFmt("The request IRI scheme is invalid. Scheme: %s", requestScheme);

                    }

                    // Keeps the request's host and swaps scheme, path and query; e.g. an https
                    // request whose product is ANYNODE yields anynodetracewss with the host
                    // unchanged, path /api/liveTrace/anynode/start and query
                    // version=0&keepSession=true&ott=<token>.
                    Iri redirectionIri = requestIri.insertScheme(redirectionScheme).insertPath(IriPath.newInstance(pathSpec)).insertQuery(params.encodeToQueryString());

                    // FOUND is status 302; clients follow the Location header to the start path.
                    connection.get().setResponseStatus(HttpStatusCode.FOUND.intValue());
                    connection.get().setResponseLocationHeader(redirectionIri.toString());
                }
                catch (PbException e)
                {
                    // Reached only for a present connection, since the empty case breaks before
                    // any of the throwing steps; status-code exceptions carry their own status
                    // into the response.
                    WebServerConnectionErrorUtils.sendResponse(connection.get(), e);
                }
                finally
                {
                    // Releases each polled connection, success or failure, before the next poll.
                    References.cleanup(connection);
                }
            }

            // Re-arms the alertable after draining so a connection arriving later wakes the task
            // again.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleaseImpl()
        {
            String trsMethod = "onReleaseImpl";

            // Removes the request queue first so no new connections reach intQueue, then releases
            // the dependencies retained in the constructor and finally the queue itself.
            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", REDIRECT_PATH_SPEC);

            fixRegistrar.removeRequestQueue(REDIRECT_PATH_SPEC);

            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);

            References.cleanup(fixOneTimeTokenService);

            References.cleanup(intQueue);
        }
    }
}
