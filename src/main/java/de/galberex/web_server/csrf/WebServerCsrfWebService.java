/*
 * Serves POST requests to a fixed token path by issuing a fresh anti-CSRF token from the caller's
 * session and returning it as JSON. On start, the inner Imp switches off the auth and CSRF filter
 * checks for that path, if those filters exist, and registers a connection queue with the server.
 * Each time the queue can be polled, the task is alerted and runImpl drains it. On release, the
 * registration and filter options are removed, and then the retained server, filters and queue are
 * released.
 */
package de.galberex.web_server.csrf;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSecureIdentifier;
import de.galberex.base.JsonObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerSessionEntity;
import de.galberex.web_server.auth.WebServerAuthWebFilter;
import de.galberex.web_server.auth.WebServerAuthWebFilterOptions;

public final class WebServerCsrfWebService extends AsyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = //
		ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerCsrfWebService.class);

	public static WebServerCsrfWebService newInstance(
		WebServer httpServer,
		WebServerRequestDomainSet requestDomains, TraceAnchorFactory anchorFactory) {
		final Imp imp = new Imp(httpServer, requestDomains, anchorFactory);
		try {
			return new WebServerCsrfWebService(imp);
		} finally {
			// Runs whether or not the constructor throws, so the local reference to imp is dropped
			// in every case and a failed construction does not leak it.
			References.cleanup(imp);
		}
	}

	private WebServerCsrfWebService(Imp imp) {
		super(SORT, imp);
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = //
			ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
			Imp.class);

		/**
		 * The same path string keys the filter options, the request queue registration and their
		 * removal, so every one of these steps must use this constant.
		 */
		private static final String NEW_TOKEN = "/api/csrf/newToken";

		private final WebServer fixHttpServer;
		private final PbOptional<WebServerAuthWebFilter> fixAuthWebFilter;
		private final PbOptional<WebServerCsrfWebFilter> fixCsrfWebFilter;
		private final WebServerRequestDomainSet fixRequestDomains;

		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

		private Imp(
			WebServer httpServer,
			WebServerRequestDomainSet requestDomains, TraceAnchorFactory anchorFactory) {
			super(SORT, WebServerCsrfWebService.class, anchorFactory);
			PbArguments.checkNotNull(httpServer, "httpServer");

			// Retained here because onReleaseImpl releases it; the two filter lookups below happen
			// only once, so a filter added to the server later is not seen.
			fixHttpServer = (WebServer) References.retain(httpServer);
			fixHttpServer.completeAnchor(this.isTrs.parentAnchorFactory());
			fixAuthWebFilter = fixHttpServer.getFilter(
				WebServerAuthWebFilter.class);
			fixCsrfWebFilter = fixHttpServer.getFilter(
				WebServerCsrfWebFilter.class);
			fixRequestDomains = requestDomains;

		}

		@Override
		protected void startImpl() {
			super.startImpl();

			final String trsMethod = "startImpl";

			// The token endpoint itself is exempt from authentication and CSRF checks.
			this.isTrs.appendFmt(
				getClass(), trsMethod, "Adding request handler for URL \"%s\".",
				NEW_TOKEN);
			// The options are put before the queue is registered with the server, so the
			// exemptions already exist when the handler becomes reachable.
			if (fixAuthWebFilter.isPresent()) {
				fixAuthWebFilter.get().putOptions(NEW_TOKEN,
					WebServerAuthWebFilterOptions.getDefaultInstance()
					.newBuilder()
					.setEnabled(false)
					.build());
			}
			if (fixCsrfWebFilter.isPresent()) {
				fixCsrfWebFilter.get().putOptions(NEW_TOKEN,
					WebServerCsrfWebFilterOptions.getDefaultInstance()
					.newBuilder()
					.setEnabled(false)
					.build());
			}
			// Only POST requests to this path within the given request domains are routed to
			// intQueue; the queue is added to the server before the task asks to be alerted on it.
			fixHttpServer.addRequestQueue(
				NEW_TOKEN,
				ImmutableSet.of(WebServerHttpMethod.POST),
				fixRequestDomains,
				intQueue);

			// Links the queue to the task so that a pollable queue alerts it, which is what leads
			// to runImpl being run.
			intQueue.addCanPollAlertable(isTask.asAlertable());

		}

		@Override
		protected void onReleasePreparationImpl() {
			final String trsMethod = "onReleasePreparationImpl";
			this.isTrs.appendFmt(
				getClass(), trsMethod,
				"Removing request handler for URL \"%s\".", NEW_TOKEN);
			// Undoes startImpl: the queue is unregistered first, and then the filter options for
			// the path are removed.
			fixHttpServer.removeRequestQueue(NEW_TOKEN);
			if (fixAuthWebFilter.isPresent()) {
				fixAuthWebFilter.get().removeOptions(NEW_TOKEN);
			}
			if (fixCsrfWebFilter.isPresent()) {
				fixCsrfWebFilter.get().removeOptions(NEW_TOKEN);
			}

			super.onReleasePreparationImpl();
		}

		@Override
		protected void onReleaseImpl() {
			// Detaches the task from the queue before the queue and the other retained objects are
			// released.
			intQueue.removeCanPollAlertable(isTask.asAlertable());
			References.cleanup(fixHttpServer);
			References.cleanup(fixAuthWebFilter);
			References.cleanup(fixCsrfWebFilter);
			References.cleanup(intQueue);
			super.onReleaseImpl();
		}

		/**
		 * Polls until the queue is empty and answers each connection, for example with status 200
		 * and the body {"csrfToken":"<token>"}. The nested finally blocks release the plugin, the
		 * session entity and the connection in the reverse order they were obtained.
		 */
		public void runImpl() {
			final String trsMethod = "runImpl";
			for (;;) {
				final PbOptional<WebServerConnection> connection =
					this.intQueue.poll();
				try {
					if (!connection.isPresent()) {
						break;
					}
					try {
						final WebServerSessionEntity sessionEntity =
							connection.get().getSessionEntityOrCreate();
						try {
							final PbOptional<WebServerCsrfSessionPlugin> csrfSessionService =
								sessionEntity.getPlugin(
								WebServerCsrfSessionPlugin.class);
							try {
								// A session without the CSRF plugin becomes a PbException, which
								// the catch below turns into a 500 response.
								if (!csrfSessionService.isPresent()) {
									throw PbException.newInstance(
										"Anti CSRF token session service not found.");
								}
								final PbSecureIdentifier csrfToken =
									csrfSessionService.get().newToken();
								final JsonObject csrfJsonObject =
									JsonObject.Builder.newInstance()
									.putString("csrfToken", csrfToken.toString())
									.build();
								connection.get().setResponseStatus(
									200);
								connection.get().setResponseContentType(
									"application/json;charset=utf-8");
								connection.get().sendUtf8String(
									csrfJsonObject.toString());
							} finally {
								References.cleanup(csrfSessionService);
							}
						} finally {
							References.cleanup(sessionEntity);
						}
					} catch (PbException e) {
						isTrs.appendExceptionNotable(
							getClass(), trsMethod, e);
						connection.get().setResponseStatus(
							500);
						connection.get().sendUtf8String(
							"An unexpected error occurred.");
					}

				} finally {
					// Also runs on the break path, where the poll returned an empty optional.
					References.cleanup(connection);
				}

			}

			intQueue.addCanPollAlertable(isTask.asAlertable());

			// A pending halt is acted on only after the queue has been drained, so connections
			// already queued still get a response.
			if (extHalt) {
				haltTask();
			}
		}

	}
}
