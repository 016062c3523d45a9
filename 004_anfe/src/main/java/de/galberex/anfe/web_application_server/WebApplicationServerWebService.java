/*
 * Serves the application's HTML start page at the path /app as a halting task. Construction
 * retains the CSRF filter, request registrar, local backend and experimental config service.
 * startImpl exempts the path from CSRF checks, registers a GET-only request queue for it and asks
 * to be alerted when that queue has a connection. Each runImpl pass drains the queue, answering
 * every connection with no-cache and Content-Security-Policy headers plus a page titled with the
 * escaped system name. onReleaseImpl undoes the registration in reverse order and releases every
 * retained reference.
 */
package de.galberex.anfe.web_application_server;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.LocalBackend;
import de.galberex.anfe.experimental.ExperimentalConfigService;
import de.galberex.anfe.servlets.WebPaths;
import de.galberex.anfe.system_name.SystemName;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.anfe.system_name.UserFriendlySystemNameSystemData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.web_server.csrf.WebServerCsrfWebFilter;
import de.galberex.web_server.csrf.WebServerCsrfWebFilterOptions;

import java.util.Date;

/**
 * The public type only carries the sort and hands an Imp to the task template; all behaviour is in
 * Imp's overridden start, run and release callbacks.
 */
public final class WebApplicationServerWebService extends SyncHaltTaskTemplate {

    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE,
            WebApplicationServerWebService.class);

    /**
     * Builds the Imp and wraps it in the service. The finally block releases the reference this
     * method holds on the Imp whether the service constructor returns or throws, so a failing
     * construction does not leave that reference behind.
     */
    public static WebApplicationServerWebService newInstance(WebServerCsrfWebFilter csrfWebFilter,
            WebServerRequestQueueRegistrar registrar, ExperimentalConfigService experimentalConfigService,
            LocalBackend localBackend, TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(csrfWebFilter, registrar, experimentalConfigService, localBackend, anchorFactory);
        try {
            return new WebApplicationServerWebService(imp);
        } finally {
            PbRcReferences.cleanup(imp);
        }
    }

    private WebApplicationServerWebService(Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

        /**
         * Path spec used as the key in every place: the CSRF filter options, the request queue
         * registration and their removal in onReleaseImpl, so removal matches only because the
         * same string is used each time.
         */
        private static final String APPLICATION_START_PAGE_PATH_SPEC = "/app";

        private final WebServerCsrfWebFilter fixCsrfWebFilter;
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final LocalBackend fixLocalBackend;
        private final ExperimentalConfigService fixExperimentalConfigService;
        /**
         * Queue the registrar fills with connections for the start page path; it is created with
         * this object, which releases it in onReleaseImpl.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        private Imp(WebServerCsrfWebFilter csrfWebFilter, WebServerRequestQueueRegistrar registrar,
                ExperimentalConfigService experimentalConfigService, LocalBackend localBackend,
                TraceAnchorFactory anchorFactory) {
            // The superclass constructor has to run first, so the null checks follow it; a null
            // argument still fails before any reference is retained.
            super(SORT, WebApplicationServerWebService.class, anchorFactory);
            PbArguments.checkNotNull(csrfWebFilter, "csrfWebFilter");
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(localBackend, "localBackend");
            PbArguments.checkNotNull(experimentalConfigService, "experimentalConfigService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // Each dependency is retained for the lifetime of this object and released in
            // onReleaseImpl; the registrar, backend and experimental config service also have
            // their trace anchors completed under this task's parent anchor factory.
            fixCsrfWebFilter = PbRcReferences.retain(csrfWebFilter);
            fixRegistrar = PbRcReferences.retain(registrar);
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
            fixLocalBackend = PbRcReferences.retain(localBackend);
            fixLocalBackend.completeAnchor(isTrs.parentAnchorFactory());
            fixExperimentalConfigService = PbRcReferences.retain(experimentalConfigService);
            fixExperimentalConfigService.completeAnchor(isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl() {
            final String trsMethod = "startImpl";

            // add the application entry point to deliver the application
            isTrs.appendFmt(getClass(), trsMethod, "Adding %s to request queue.", APPLICATION_START_PAGE_PATH_SPEC);
            // The CSRF filter is disabled for this path, and this is done before the queue is
            // registered, so the options are already in place when requests for the path can first
            // be routed.
            fixCsrfWebFilter.putOptions(APPLICATION_START_PAGE_PATH_SPEC,
                    WebServerCsrfWebFilterOptions.getDefaultInstance().newBuilder().setEnabled(false).build());
            // Only GET requests in the web application's request domain are routed to intQueue.
            fixRegistrar.addRequestQueue(APPLICATION_START_PAGE_PATH_SPEC,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(WebApplication.WEB_SERVER_REQUEST_DOMAIN), intQueue);
            // Registers the task's alertable with the queue so the task is alerted once a
            // connection can be polled.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleaseImpl() {
            final String trsMethod = "onReleaseImpl";

            isTrs.appendFmt(getClass(), "onReleaseImpl", "Removing %s from request queue.",
                    APPLICATION_START_PAGE_PATH_SPEC);
            // Removal runs in the reverse order of startImpl: the queue is unregistered before its
            // CSRF options are dropped, so no request for the path is routed while those options
            // are gone.
            fixRegistrar.removeRequestQueue(APPLICATION_START_PAGE_PATH_SPEC);
            fixCsrfWebFilter.removeOptions(APPLICATION_START_PAGE_PATH_SPEC);

            // Releases the references retained in the constructor and the queue created with this
            // object; the fields must not be used after this.
            PbRcReferences.cleanup(fixCsrfWebFilter);
            PbRcReferences.cleanup(fixRegistrar);
            PbRcReferences.cleanup(fixLocalBackend);
            PbRcReferences.cleanup(fixExperimentalConfigService);
            PbRcReferences.cleanup(intQueue);
        }

        /**
         * Drains the queue in one pass: each polled connection is answered, and the first empty
         * poll ends the loop.
         */
        protected void runImpl() {
            final String trsMethod = "runImpl";

            while (true) {
                // poll yields an empty optional once no connection is waiting; that empty optional
                // still goes through cleanup in the finally block.
                PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (connection.isPresent()) {
                        isTrs.append(getClass(), trsMethod, "Startup page requested.");
                    } else {
                        // A break inside try still runs the finally block, so the empty optional
                        // is cleaned up before the loop exits.
                        break;
                    }
                    // set cache headers
                    final Date now = new Date();
                    connection.get().setResponseHeaderAsTimestamp("Date", now.getTime());
                    // Expires is exactly one day before Date: 24 * 60 * 60 * 1000 = 86,400,000 ms,
                    // so with Date at t the page expired at t - 86,400,000 and caches treat it as
                    // stale at once; the long literals keep the product in long arithmetic.
                    connection.get().setResponseHeaderAsTimestamp("Expires", now.getTime() - (24l * 60l * 60l * 1000l));
                    connection.get().setResponseHeader("Pragma", "no-cache");
                    connection.get().setResponseHeader("Cache-control", "no-cache, no-store, must-revalidate");

                    // enable content security policies
                    final StringBuilder cspValue = new StringBuilder();
                    cspValue.append("default-src 'none'");
                    cspValue.append("; ");
                    cspValue.append(
                            "script-src 'self' localhost:13011 " + "127.0.0.1:13011 'unsafe-eval' 'unsafe-inline'");
                    cspValue.append("; ");
                    cspValue.append("connect-src 'self' localhost:13011 127.0.0.1:13011");
                    cspValue.append("; ");
                    cspValue.append("frame-src 'self' anynodeipc:");
                    cspValue.append("; ");
                    cspValue.append("img-src 'self' data:");
                    cspValue.append("; ");
                    cspValue.append("font-src 'self' data:");
                    cspValue.append("; ");
                    cspValue.append("style-src 'self' 'unsafe-inline'");
                    cspValue.append("; ");
                    cspValue.append("base-uri 'self'");
                    cspValue.append("; ");
                    cspValue.append("form-action 'self'");
                    connection.get().setResponseHeader("Content-Security-Policy", cspValue.toString());

                    // Return requested application start page
                    connection.get().setResponseContentType("text/html; charset=UTF-8");
                    connection.get().send(createStartPageHtml());

                } finally {
                    PbRcReferences.cleanup(connection);
                }
            }
            // Re-registers the alertable after the queue is drained so the task is alerted again
            // for the next connection.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Create the HTML start page of the application, requested by the web
         * browser
         *
         * @return application start page
         */
        private PbBuffer createStartPageHtml() {
            // When the backend has system name data, its name, or the default name if unset, is
            // HTML-escaped for the title; when it has none, a fixed fallback title is used.
            final PbOptional<UserFriendlySystemNameSystemData> systemNameSystemData = fixLocalBackend
                    .anynodeConfigService().userFriendlySystemName().get();
            final String systemNameSafeHtml;
            if (systemNameSystemData.isPresent()) {
                final SystemName systemName = systemNameSystemData.get().getData().getSystemName()
                        .orDefault(UserFriendlySystemName.getSystemNameDefault());
                // Escaping is needed because the name comes from configuration and is written
                // as-is between the title tags; for example a name containing < becomes &lt;.
                systemNameSafeHtml = SafeHtmlUtils.htmlEscape(systemName.toString());
            } else {
                systemNameSafeHtml = "anynode";
            }
            final StringBuilder sb = new StringBuilder();
            sb.append("<!DOCTYPE html>");
            sb.append("<html>");
            sb.append("<head>");
            sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
            sb.append("<link rel=\"stylesheet\" href=\"" + WebPaths.getPublicDir() + "xzd/xzd.css\"/>");
            sb.append("<link type=\"text/css\" rel=\"stylesheet\" href=\"" + WebPaths.getCss() + "\"/>");
            sb.append("<link type=\"image/x-icon\" rel=\"icon\" href=\"" + WebPaths.getFavIcon() + "\" /> ");
            sb.append("<title>");
            sb.append(systemNameSafeHtml);
            sb.append("</title>");
            // isomorphicDir is set in an inline script before any module loads; the modules then
            // load in the listed order, followed by the skin and, last, the application script.
            sb.append("<script type=\"text/javascript\">var isomorphicDir = \"" + WebPaths.getAppDir()
                    + "sc/\";</script>");
            sb.append("<script src=\"" + WebPaths.getAppDir() + "sc/modules/ISC_Core.js\"></script>");
            sb.append("<script src=\"" + WebPaths.getAppDir() + "sc/modules/ISC_Foundation.js\"></script>");
            sb.append("<script src=\"" + WebPaths.getAppDir() + "sc/modules/ISC_Containers.js\"></script>");
            sb.append("<script src=\"" + WebPaths.getAppDir() + "sc/modules/ISC_Grids.js\"></script>");
            sb.append("<script src=\"" + WebPaths.getAppDir() + "sc/modules/ISC_Forms.js\"></script>");
            sb.append("<script src=\"" + WebPaths.getAppDir() + "sc/modules/ISC_RichTextEditor.js\"></script>");
            sb.append("<script src=\"" + WebPaths.getAppDir() + "sc/modules/ISC_Calendar.js\"></script>");
            sb.append("<script src=\"" + WebPaths.getAppDir() + "sc/modules/ISC_DataBinding.js\"></script>");
            sb.append("<script src=\"" + WebPaths.getAppDir() + "sc/modules/ISC_Drawing.js\"></script>");
            sb.append("<script src=\"" + WebPaths.getAppDir() + "sc/skins/anynodefe/load_skin.js\"></script>");
            sb.append("<script type=\"text/javascript\" language=\"javascript\" src=\"" + WebPaths.getAppScript()
                    + "\"></script>");
            sb.append("</head>");
            if (fixExperimentalConfigService.getOptions().isShowScreenshotModeSetting()) {
                // Allow autoscroll if we are in screenshot mode, allowing taking uncut screen shots of the application
                sb.append("<body style=\"overflow-x:hidden\">");
            } else {
                // Outside screenshot mode, scrolling is hidden in both directions.
                sb.append("<body style=\"overflow:hidden\">");
            }
            // Hidden zero-size iframe carrying the id GWT uses for its history frame.
            sb.append("<iframe src=\"javascript:''\" id=\"__gwt_historyFrame\" tabIndex='-1' "
                    + "style=\"position:absolute;width:0;height:0;border:0\"></iframe>");
            // Shown only to browsers with JavaScript disabled, since the body has no other visible
            // content of its own.
            sb.append("<noscript>");
            sb.append(
                    "<div style=\"width: 22em; position: absolute; left: 50%; margin-left: -11em; color: red; "
                    + "background-color: white; border: 1px solid red; padding: 4px; font-family: sans-serif\">");
            sb.append(
                    "Your web browser must have JavaScript enabled in order for this "
                    + "application to display correctly.");
            sb.append("</div>");
            sb.append("</noscript>");
            sb.append("</body>");
            sb.append("</html>");
            // The finished markup is encoded as UTF-8 into the buffer that runImpl sends.
            return PbBuffer.Builder.newInstance().appendUtf8(sb.toString()).build();
        }

    }

}
