/*
 * Answers HTTP requests that the web server could not authorize, and serves a generated logout
 * page. The public class is a reference-counted handle around Imp. Imp registers one queue for GET
 * requests on the logout path and a second as the server's unauthorized-request queue, then
 * attaches a Task that is alerted when either queue can be polled. Each run drains the
 * unauthorized queue, replying 401 with WWW-Authenticate headers, and then drains the logout
 * queue, building the page from the local backend's configured system name. Releasing the handle
 * first halts the task and then releases Imp, which detaches and clears the queues and drops its
 * references.
 */
package de.galberex.anfe.authentication;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.system_name.SystemName;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.anfe.web_application_server.WebApplication;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;

public final class UnauthorizedHttpAccessService extends BaseReferenceCountedObject
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, UnauthorizedHttpAccessService.class);
	private final Imp imp;

	/**
	 * Delegates with an empty anchor factory, so no trace anchor is completed until completeAnchor
	 * is called.
	 */
	public static UnauthorizedHttpAccessService newInstance(WebServer inWebServer, BackendsService inBackendsService)
	{
		return newInstance(inWebServer, inBackendsService, PbOptional.<TraceAnchorFactory>empty());
	}

	public static UnauthorizedHttpAccessService newInstance(WebServer inWebServer, BackendsService inBackendsService, TraceAnchorFactory inAnchorFactory)
	{
		return newInstance(inWebServer, inBackendsService, PbOptional.of(inAnchorFactory));
	}

	/**
	 * All overloads end here; Imp is built and started before the handle is returned, so both
	 * queues are registered and watched by the task as soon as this returns.
	 */
	public static UnauthorizedHttpAccessService newInstance(WebServer inWebServer, BackendsService inBackendsService, PbOptional<TraceAnchorFactory> inAnchorFactory)
	{
		return new UnauthorizedHttpAccessService(inWebServer, inBackendsService, inAnchorFactory);
	}

	private UnauthorizedHttpAccessService(WebServer inWebServer, BackendsService inBackendsService, PbOptional<TraceAnchorFactory> inAnchorFactory)
	{
		super(SORT);
		imp = Imp.newInstance(inWebServer, inBackendsService, inAnchorFactory);
	}

	/**
	 * Lets a trace anchor be attached after construction; it holds this handle's monitor and
	 * rejects the call after release before forwarding to Imp.
	 */
	public void completeAnchor(TraceAnchorFactory inAnchorFactory)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.completeAnchor(inAnchorFactory);
		}
	}

	/**
	 * The task is halted while Imp is still held, and only then is this handle's reference to Imp
	 * dropped.
	 */
	@Override
	protected void onRelease()
	{
		imp.halt();
		References.cleanup(imp);
	}

	// #=====#
	// # Imp #
	// #=====#

	static final class Imp extends BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		/**
		 * GET requests on this path are routed to the logout queue.
		 */
		private static final String LOGOUT_PAGE_PATH_SPEC = "/app/public/logout.html";
		/**
		 * Fixed UTF-8 body sent with every 401 response, built once and shared by all of them.
		 */
		private static final PbBuffer LOGIN_ERROR_PAGE_HTML = PbBuffer.Builder.newInstance().appendUtf8("Authentication failed.").build();

		/**
		 * Builds the logout page as one UTF-8 buffer; nodeName defaults to anynode, and a present
		 * name is HTML-escaped before it goes into the title and heading, so a name such as a<b
		 * appears as a&lt;b rather than as markup.
		 */
		private static PbBuffer getLogoutPageHtml(final PbOptional<SystemName> inFrontendName)
		{
			String nodeName = "anynode";
			if (inFrontendName.isPresent())
			{
				nodeName = SafeHtmlUtils.htmlEscape(inFrontendName.get().toString());
			}
			
			// Pieces are concatenated with no line breaks, so the page is a single line; the empty
			// appends add nothing.
			StringBuilder logoutPageBuilder = new StringBuilder();
			logoutPageBuilder.append("<html>");
			logoutPageBuilder.append("<head>");
			logoutPageBuilder.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
			logoutPageBuilder.append("<link type=\"image/x-icon\" rel=\"icon\" href=\"/app/public/favicon.ico\" /> ");
			logoutPageBuilder.append("<title>" + nodeName + " Logout</title>");
			logoutPageBuilder.append("<style TYPE=\"text/css\">");
			logoutPageBuilder.append("<!--");
			logoutPageBuilder.append(".logoutPageTitle {");
			logoutPageBuilder.append("	font-family: Arial, Verdana, Bitstream Vera Sans, sans-serif;");
			logoutPageBuilder.append("	font-size: 14pt;");
			logoutPageBuilder.append("		font-weight: bold;");
			logoutPageBuilder.append("}");
			logoutPageBuilder.append("");
			logoutPageBuilder.append("body {");
			logoutPageBuilder.append("	background: #f1f1f1;");
			logoutPageBuilder.append("}");
			logoutPageBuilder.append("");
			logoutPageBuilder.append(".logoutBlock {");
			logoutPageBuilder.append("	align: center;");
			logoutPageBuilder.append("	display: inline-block;");
			logoutPageBuilder.append("	font-family: Arial, Verdana, Bitstream Vera Sans, sans-serif;");
			logoutPageBuilder.append("	font-size: 12pt;");
			logoutPageBuilder.append("	background: white;");
			logoutPageBuilder.append("	border: 1px solid #b1b3b4;");
			logoutPageBuilder.append("	padding-top: 20px;");
			logoutPageBuilder.append("	padding-left: 40px;");
			logoutPageBuilder.append("	padding-bottom: 20px;");
			logoutPageBuilder.append("	padding-right: 40px;");
			logoutPageBuilder.append("}");
			logoutPageBuilder.append("-->");
			logoutPageBuilder.append("</style>");
			logoutPageBuilder.append("");
			logoutPageBuilder.append("</head>");
			logoutPageBuilder.append("<body>");
			logoutPageBuilder.append("	<center>");
			logoutPageBuilder.append("		<div style=\"height: 100px;\"></div>");
			logoutPageBuilder.append("		");
			logoutPageBuilder.append("		<span class=\"logoutBlock\">");
			logoutPageBuilder.append("			<span class=\"logoutPageTitle\">");
			logoutPageBuilder.append("				" + nodeName + ": Logout successful.");
			logoutPageBuilder.append("				<br/><br/>");
			logoutPageBuilder.append("			</span>");
			logoutPageBuilder.append("			Thank you for using");
			logoutPageBuilder.append("			<br/><br/>");
			logoutPageBuilder.append("			<img src=\"/app/public/images/anynode_logo/anynode_Logo_quer_300pxBreit.png\" height=\"49px\" width=\"155px\" alt=\"anynode\">");
			logoutPageBuilder.append("			<br/><br/>");
			logoutPageBuilder.append("			<a href=\"/app\">Login again</a>");
			logoutPageBuilder.append("		</span>");
			logoutPageBuilder.append("	</center>");
			logoutPageBuilder.append("</body>");
			logoutPageBuilder.append("</html>");
			return PbBuffer.Builder.newInstance().appendUtf8(logoutPageBuilder.toString()).build();
		}

		/**
		 * start runs only after the constructor has finished, so the task closure and the
		 * alertable registrations refer to a fully built Imp.
		 */
		public static Imp newInstance(WebServer inWebServer, BackendsService inBackendsService, PbOptional<TraceAnchorFactory> inAnchorFactory)
		{
			Imp instance = new Imp(inWebServer, inBackendsService, inAnchorFactory);
			instance.start();
			return instance;
		}

		private final TraceStream isTrs = Trace.newStream(UnauthorizedHttpAccessService.class);
		/**
		 * The task runs TaskFunc; its closure is set to this Imp in start.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());
		private WebServer fixWebServer;
		private BackendsService fixBackendsService;
		private final WebServerConnectionQueue intLogoutPageConnectionQueue = WebServerConnectionQueue.newInstance(PbIntPositive.valueOf(50000));
		private final WebServerConnectionQueue intUnauthorizedConnectionQueue = WebServerConnectionQueue.newInstance(PbIntPositive.valueOf(50000));

		private Imp(WebServer inWebServer, BackendsService inBackendsService, PbOptional<TraceAnchorFactory> inAnchorFactory)
		{
			super(SORT);
			// The optional wrapper itself must not be null; an empty one only skips anchor
			// creation.
			PbArguments.checkNotNull(inAnchorFactory, "anchorFactory");
			if (inAnchorFactory.isPresent())
			{
				inAnchorFactory.get().createAndComplete(isTrs);
			}
			// Both collaborators are retained here and released in onRelease.
			fixWebServer = References.retain(inWebServer);
			fixBackendsService = References.retain(inBackendsService);
			
			// Only GET requests within the web application's request domain reach the logout
			// queue.
			fixWebServer.addRequestQueue(LOGOUT_PAGE_PATH_SPEC, ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(WebApplication.WEB_SERVER_REQUEST_DOMAIN), intLogoutPageConnectionQueue);
			// Requests the server cannot authorize are handed to this queue.
			fixWebServer.setUnauthorizedRequestQueue(intUnauthorizedConnectionQueue);
		}

		public void completeAnchor(TraceAnchorFactory inAnchorFactory)
		{
			PbArguments.checkNotNull(inAnchorFactory, "anchorFactory");
			synchronized (isMonitor)
			{
				checkReleased();
				inAnchorFactory.createAndComplete(isTrs);
			}
		}

		/**
		 * Stops the task under the monitor; connections still queued are cleared later in
		 * onRelease.
		 */
		public void halt()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				isTask.halt();
				isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		@Override
		protected void onRelease()
		{
			synchronized (isMonitor)
			{
				isTrs.append(getClass(), "onRelease", "Release");
				// The server stops routing unauthorized requests here, and the task is detached
				// from each queue before that queue is cleared.
				fixWebServer.removeUnauthorizedRequestQueue();
				intLogoutPageConnectionQueue.removeCanPollAlertable(isTask.asAlertable());
				intLogoutPageConnectionQueue.clear();
				intUnauthorizedConnectionQueue.removeCanPollAlertable(isTask.asAlertable());
				intUnauthorizedConnectionQueue.clear();
				
				// Own references are dropped last, after the queues are detached and emptied.
				References.cleanup(intUnauthorizedConnectionQueue);
				References.cleanup(intLogoutPageConnectionQueue);
				References.cleanup(fixWebServer);
				References.cleanup(fixBackendsService);
				References.cleanup(isTrs);
			}
		}

		/**
		 * Sets the task closure and registers the task as alertable on both queues, so it runs
		 * when either has a connection to poll.
		 */
		private void start()
		{
			isTask.setClosure(this);
			intLogoutPageConnectionQueue.addCanPollAlertable(isTask.asAlertable());
			intUnauthorizedConnectionQueue.addCanPollAlertable(isTask.asAlertable());
		}

		private final class TaskFunc implements Task.TaskFunction
		{
			/**
			 * Each run holds the monitor for its whole duration, so it cannot overlap
			 * completeAnchor, halt or onRelease on this Imp.
			 */
			public void run(Task inTask)
			{
				synchronized (isMonitor)
				{
					checkReleased();

					{
						// Unauthorized requests are handled before logout requests in every run.
						PbOptional<WebServerConnection> connOpt = intUnauthorizedConnectionQueue.poll();
						try
						{
							while (connOpt.isPresent())
							{
								{
									// An Authorization header of any scheme selects the variant
									// that also offers Basic.
									if (isBasicAuthenticationRequested(connOpt.get()))
									{
										sendUnauthorizedAndLoginPage(connOpt.get(), true);
									}
									else
									{
										sendUnauthorizedAndLoginPage(connOpt.get(), false);
									}
								}
								// Each handled connection is released before the next poll; the
								// finally releases the last optional, which is empty after a
								// normal drain or holds the connection in hand if sending throws.
								References.cleanup(connOpt);
								connOpt = intUnauthorizedConnectionQueue.poll();
							}
						}
						finally
						{
							References.cleanup(connOpt);
						}
					}
					
					{
						PbOptional<WebServerConnection> connOpt = intLogoutPageConnectionQueue.poll();
						try
						{
							while (connOpt.isPresent())
							{
								// The configured name is read again for every logout request, so a
								// configuration change shows on the next page served.
								PbOptional<UserFriendlySystemName> userFriendlySystemName = fixBackendsService.localBackend().anynodeConfigService().userFriendlySystemName().get();
								if (userFriendlySystemName.isPresent())
								{
									// A configured friendly name without a system name falls back
									// to the default system name; with no friendly name
									// configured, the page uses anynode.
									connOpt.get().send(getLogoutPageHtml(PbOptional.of(userFriendlySystemName.get().getSystemName().orDefault(UserFriendlySystemName.getSystemNameDefault()))));
								}
								else
								{
									connOpt.get().send(getLogoutPageHtml(PbOptional.<SystemName>empty()));
								}
								References.cleanup(connOpt);
								connOpt = intLogoutPageConnectionQueue.poll();
							}
						}
						finally
						{
							References.cleanup(connOpt);
						}
					}

					// After both queues are drained, the task registers again as their alertable,
					// the same registration start performs.
					intLogoutPageConnectionQueue.addCanPollAlertable(isTask.asAlertable());
					intUnauthorizedConnectionQueue.addCanPollAlertable(isTask.asAlertable());
				}
			}

			/**
			 * Only checks that an Authorization header exists; its scheme and value are not
			 * inspected.
			 */
			private boolean isBasicAuthenticationRequested(WebServerConnection inConnection)
			{
				PbArguments.checkNotNull(inConnection, "connection");
				final PbOptional<String> authHeader = inConnection.getRequestHeader("Authorization");
				return authHeader.isPresent();
			}

			private void sendUnauthorizedAndLoginPage(WebServerConnection inConnection, boolean inBasicAuthenticationRequested)
			{
				PbArguments.checkNotNull(inConnection, "connection");
				isTrs.appendFmt(getClass(), "sendUnauthorizedAndLoginPage", "Unauthorized request (URI: %s). Sending login page.", inConnection.getUri());
				// FormBased is always set; Basic realm local is set after it only when the request
				// carried an Authorization header.
				inConnection.setResponseHeader("WWW-Authenticate", "FormBased");
				if (inBasicAuthenticationRequested)
				{
					inConnection.setResponseHeader("WWW-Authenticate", "Basic realm=\"local\"");
				}
				// Status 401 and the fixed failure text go out for every unauthorized request,
				// whatever its URI.
				inConnection.setResponseStatus(401);
				inConnection.send(LOGIN_ERROR_PAGE_HTML);
			}
		}
	}
}
