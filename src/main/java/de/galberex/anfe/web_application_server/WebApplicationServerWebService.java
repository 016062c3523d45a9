/*
 * Registers a queue for GET requests on "/app" in the web application request domain and answers
 * each connection taken from it with a freshly built HTML start page that must not be cached. The
 * outer class only hands an Imp to the synchronous halt task template. Imp keeps retained
 * references to the registrar, the local backend and the experimental config service, and releases
 * them together with its queue. Start registers the queue and arms the task's alert. Run drains
 * the queue, then re-arms the alert. The page's title and body style depend on the configured
 * system name and the screenshot-mode option.
 */
package de.galberex.anfe.web_application_server;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.LocalBackend;
import de.galberex.anfe.experimental.ExperimentalConfigService;
import de.galberex.anfe.servlets.WebPaths;
import de.galberex.anfe.system_name.SystemName;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

import java.util.Date;

/**
 * Listens for GET requests for the application start page and sends html page.
 */
public final class WebApplicationServerWebService extends SyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		AnynodefeModule.INSTANCE, WebApplicationServerWebService.class);

	public static WebApplicationServerWebService newInstance(final WebServerRequestQueueRegistrar registrar,
		final ExperimentalConfigService experimentalConfigService, final LocalBackend localBackend,
		final TraceAnchorFactory anchorFactory) {
		// The finally drops the reference this factory created for imp, on success as well as on
		// failure, so a failed construction does not leave imp alive.
		final Imp imp = new Imp(registrar, experimentalConfigService, localBackend, anchorFactory);
		try {
			return new WebApplicationServerWebService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private WebApplicationServerWebService(final Imp imp) {
		super(SORT, imp);
	}
	
	private static final class Imp extends SyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
	
		/**
		 * The one path served here; startImpl registers it and onReleaseImpl removes it, so both
		 * must use this same constant.
		 */
		private static final String APPLICATION_START_PAGE_PATH_SPEC = "/app";

		private final WebServerRequestQueueRegistrar fixRegistrar;
		private final LocalBackend fixLocalBackend;
		private final ExperimentalConfigService fixExperimentalConfigService;

		/**
		 * Owned by Imp, which releases it in onReleaseImpl. The registrar fills this queue with
		 * matching connections and runImpl empties it.
		 */
		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

	
		private Imp(	final WebServerRequestQueueRegistrar registrar, final ExperimentalConfigService experimentalConfigService,
					final LocalBackend localBackend, final TraceAnchorFactory anchorFactory) {
			super(SORT, WebApplicationServerWebService.class, anchorFactory);
			
			// Arguments are checked before anything is retained, so a null argument throws while
			// no reference is yet held.
			PbArguments.checkNotNull(registrar, "registrar");
			PbArguments.checkNotNull(localBackend, "localBackend");
			PbArguments.checkNotNull(experimentalConfigService, "experimentalConfigService");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// Each dependency is retained so it stays valid for Imp's whole life, then its trace
			// anchor is completed under this task's parent anchor factory. The matching cleanups
			// are in onReleaseImpl.
			fixRegistrar = References.retain(registrar);
			fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
				
			fixLocalBackend = References.retain(localBackend);
			fixLocalBackend.completeAnchor(isTrs.parentAnchorFactory());

			fixExperimentalConfigService = References.retain(experimentalConfigService);
			fixExperimentalConfigService.completeAnchor(isTrs.parentAnchorFactory());
		}
		

		@Override
		protected void startImpl() {
			final String trsMethod = "startImpl";
			isTrs.appendFmt(this.getClass(), trsMethod, "Adding %s to request queue.", APPLICATION_START_PAGE_PATH_SPEC);
			// Only GET requests to this path in the web application request domain are routed into
			// intQueue; other methods or domains never reach runImpl.
			fixRegistrar.addRequestQueue(APPLICATION_START_PAGE_PATH_SPEC,
				ImmutableSet.of(WebServerHttpMethod.GET),
				WebServerRequestDomainSet.newInstance(WebApplication.WEB_SERVER_REQUEST_DOMAIN),
				intQueue);
			// Registers the task's alertable to be told when the queue can be polled. runImpl
			// registers it again each time it finds the queue empty.
			intQueue.addCanPollAlertable(isTask.asAlertable());
		}
		

		/**
		 * Handle remaining references
		 */
		@Override
		protected void onReleaseImpl() {
			final String trsMethod = "onReleaseImpl";
			isTrs.appendFmt(this.getClass(), trsMethod, "Removing %s from request queue.", APPLICATION_START_PAGE_PATH_SPEC);
			// The path is unregistered before the queue is cleaned up, so the registrar stops
			// feeding a queue that is about to be released.
			fixRegistrar.removeRequestQueue(APPLICATION_START_PAGE_PATH_SPEC);

			References.cleanup(fixRegistrar);
			References.cleanup(fixLocalBackend);
			References.cleanup(fixExperimentalConfigService);
			References.cleanup(intQueue);
		}

		
		/**
		 * Polls until the queue is empty. Each connection found gets no-cache headers and the
		 * page. An empty poll re-arms the alert and ends the loop. The finally cleans up the
		 * polled optional on every pass, including an empty one or a send that throws.
		 */
		protected void runImpl() {
			final String trsMethod = "runImpl";
			boolean done = false;
			while (!done) {
				PbOptional<WebServerConnection> connection = intQueue.poll();
				try {
					if (connection.isPresent()) {
						/* Write default page */
						isTrs.append(this.getClass(), trsMethod, "Startup page requested.");
						final Date now = new Date();
						connection.get().setResponseHeaderAsTimestamp("Date", now.getTime());
						// Sets Expires one day before now: 60 * 60 * 24 * 1000 = 86,400,000 ms.
						// The L suffix makes the arithmetic long, and the past date marks the
						// response as already stale.
						connection.get().setResponseHeaderAsTimestamp("Expires", now.getTime() - 60 * 60 * 24 * 1000L);
						connection.get().setResponseHeader("Pragma", "no-cache");
						connection.get().setResponseHeader("Cache-control", "no-cache, no-store, must-revalidate");	
						connection.get().setResponseContentType("text/html; charset=UTF-8");
						connection.get().send(createStartPageHtml());
					}	else {
						// The alert is re-armed only after an empty poll, so connections that
						// arrived during this drain are handled before the task waits again.
						intQueue.addCanPollAlertable(isTask.asAlertable());
						done = true;
					}
				} finally {
					References.cleanup(connection);
				}
			}
		}
		
		
		/**
		 * Creates the HTML of the application start page.
		 */
		private PbBuffer createStartPageHtml() {
			/* Create filtered and sanitized system name */
			final PbOptional<UserFriendlySystemName> systemName = fixLocalBackend.anynodeConfigService().userFriendlySystemName().get();
			// If no user-friendly name is configured, the title falls back to the fixed text
			// "anynode". If one is configured but has no name, the default system name is used
			// instead. A configured name is HTML-escaped before it goes into the title.
			String systemNameSafeHtml;
			if (systemName.isPresent())
				systemNameSafeHtml = SafeHtmlUtils
					.htmlEscape(systemName.get().getSystemName().orDefault(UserFriendlySystemName.getSystemNameDefault()).toString());
			else
				systemNameSafeHtml = "anynode";

			StringBuilder sb = new StringBuilder();
			sb.append("<!DOCTYPE html>");
			sb.append("<html>");
			sb.append("<head>");
				sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
				// WebPaths values are concatenated into attributes without escaping, unlike the
				// system name.
				sb.append("<link rel=\"stylesheet\" href=\"" + WebPaths.getPublicDir() + "xzd/xzd.css\"/>");
				sb.append("<link type=\"text/css\" rel=\"stylesheet\" href=\"" + WebPaths.getCss() + "\"/>");
				sb.append("<link type=\"image/x-icon\" rel=\"icon\" href=\"" + WebPaths.getFavIcon() + "\" /> ");
				sb.append("<title>"); sb.append(systemNameSafeHtml); sb.append("</title>");
				sb.append("<script type=\"text/javascript\">var isomorphicDir = \"" + WebPaths.getAppDir() + "sc/\";</script>");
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
				sb.append("<script type=\"text/javascript\" language=\"javascript\" src=\"" + WebPaths.getAppScript() + "\"></script>");
			sb.append("</head>");
			// With the screenshot-mode option on, only horizontal overflow is hidden, so the page
			// can still scroll vertically; otherwise both directions are hidden.
			if (fixExperimentalConfigService.getOptions().isShowScreenshotModeSetting())
				sb.append("<body style=\"overflow-x:hidden\">");
			else
				sb.append("<body style=\"overflow:hidden\">");
				// The hidden zero-size iframe with id __gwt_historyFrame is the element GWT's
				// history support looks for.
				sb.append("<iframe src=\"javascript:''\" id=\"__gwt_historyFrame\" tabIndex='-1' style=\"position:absolute;width:0;height:0;border:0\"></iframe>");
				sb.append("<noscript>");
					sb.append("<div style=\"width: 22em; position: absolute; left: 50%; margin-left: -11em; color: red; background-color: white; border: 1px solid red; padding: 4px; font-family: sans-serif\">");
						sb.append("Your web browser must have JavaScript enabled in order for this application to display correctly.");
					sb.append("</div>");
				sb.append("</noscript>");
			sb.append("</body>");
			sb.append("</html>");
			// Encoded as UTF-8 to match the charset given in the Content-Type header and the meta
			// tag.
			return PbBuffer.Builder.newInstance().appendUtf8(sb.toString()).build();
		}
	}

	
}
