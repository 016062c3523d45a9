/*
 * Runs a task that serves call history export requests. Its Imp registers a connection queue for a
 * fixed HTTP path at construction, and each run drains that queue and creates one export job per
 * connection. The collaborators passed to newInstance are retained for the Imp's lifetime and
 * handed to every job, together with a shared factory that builds the sessions collection with
 * default iterator options. Release unregisters the path, detaches the task from the queue and
 * drops every retained reference.
 */
package de.galberex.anfe.api.call_history.export;

import com.google.common.collect.Sets;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.url.Url;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo_system.XzwoSystemSession;

import freemarker.template.ObjectWrapper;

public final class AnynodefeApiCallHistoryExportService extends SyncHaltTaskTemplate {
	
	
	
	/**
	 * Reference-counting sort for the outer service object; Imp declares a separate one.
	 */
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodefeApiCallHistoryExportService.class);
	
	
	public static AnynodefeApiCallHistoryExportService newInstance(WebServerRequestQueueRegistrar registrar, UserManagement userManagement,
			BackendsService backends, TraceAnchorFactory anchorFactory) {
		// The local reference to imp is released in the finally block whether or not construction
		// succeeds. After that, the service reaches imp only through its base class, as imp()
		// shows.
		Imp imp = new Imp(registrar, userManagement, backends, anchorFactory);
		try {
			return new AnynodefeApiCallHistoryExportService(imp);
		} finally {
			References.cleanup(imp);
		}
	}
	
	
	
	private AnynodefeApiCallHistoryExportService(Imp imp) {
		super(SORT, imp);
	}
	
	
	/**
	 * Casts the base class's imp field back to this file's Imp type.
	 */
	private Imp imp() {
		return ((Imp) imp);
	}
	
	
	
	private static final class Imp extends SyncHaltTaskTemplate.Imp {
		
		
		
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		
		/**
		 * One factory instance holds no state of its own and is shared by every job.
		 */
		private static final AnynodefeApiCallHistoryExportSessionsModelFactory SESSION_MODEL_FACTORY_DEFAULT =
			new SessionsModelFactory();
		
		/**
		 * The path under which the request queue is registered and later removed; both calls must
		 * use this same constant.
		 */
		private static final String HTTP_PATH_SPEC = "/app/monitor/callhistory/export/v0";
		
		
		private final WebServerRequestQueueRegistrar fixRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackends;
		
		
		/**
		 * Queue owned by this Imp that receives connections for HTTP_PATH_SPEC. It is released in
		 * onReleaseImpl.
		 */
		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();
		
		
		
		private Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backends,
				TraceAnchorFactory anchorFactory) {
			super(SORT, AnynodefeApiCallHistoryExportService.class, anchorFactory);
			
			PbArguments.checkNotNull(registrar, "registrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backends, "backends");
			
			
			// Each collaborator is retained here and released in onReleaseImpl, which keeps it
			// available for every job created in between.
			this.fixRegistrar = References.<WebServerRequestQueueRegistrar> retain(registrar);
			this.fixUserManagement = References.<UserManagement> retain(userManagement);
			this.fixBackends = References.<BackendsService> retain(backends);
			
			
			isTrs.appendFmt(getClass(), "", "Adding request queue for URL \"%s\".",
				new Object[] { HTTP_PATH_SPEC });
			// From this point, GET and POST requests in the REST API domain for the path can land
			// in intQueue, even before startImpl attaches the task.
			fixRegistrar.addRequestQueue(HTTP_PATH_SPEC, Sets.immutableEnumSet(WebServerHttpMethod.GET, WebServerHttpMethod.POST),
				WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);
		}
		
		
		@Override
		protected void startImpl() {
			// Attaches the task's alertable so the queue can wake the task when a connection is
			// ready to poll.
			intQueue.addCanPollAlertable(isTask.asAlertable());
		}
		
		
		@Override
		protected void runImpl() {
			// Drains every pending connection in one run, and an empty poll ends the loop.
			for (;;) {
				PbOptional<WebServerConnection> connection = intQueue.poll();
				try {
					if (!connection.isPresent()) {
						break;
					}
					// The job receives the connection and the retained collaborators at creation.
					// The local job reference is released at once.
					AnynodefeApiCallHistoryExportJob job = AnynodefeApiCallHistoryExportJob.newInstance(fixUserManagement, fixBackends,
						SESSION_MODEL_FACTORY_DEFAULT, connection.get(), isTrs.parentAnchorFactory());
					References.cleanup(job);
				} finally {
					// Runs on every iteration, including the final empty poll and any exception
					// thrown while creating the job.
					References.cleanup(connection);
				}
			}
			// Attaches the alertable again after draining, as startImpl does, so later connections
			// can wake the task for another run.
			intQueue.addCanPollAlertable(isTask.asAlertable());
		}
		
		
		@Override
		protected void onReleaseImpl() {
			isTrs.appendFmt(getClass(), "onRelease", "Removing request queue for URL \"%s\".",
				new Object[] { HTTP_PATH_SPEC });
			// The path is unregistered first, while the registrar reference is still held, so that
			// no new connections are routed to the queue during teardown.
			fixRegistrar.removeRequestQueue(HTTP_PATH_SPEC);
			
			// The task is detached from the queue before the queue itself is released.
			intQueue.removeCanPollAlertable(isTask.asAlertable());
			References.cleanup(fixRegistrar);
			References.cleanup(fixUserManagement);
			References.cleanup(fixBackends);
			References.cleanup(intQueue);
			
			// The base-class release runs last, after this class's own references are dropped.
			super.onReleaseImpl();
		}
		
		
		
		/**
		 * Default factory that passes its arguments through to
		 * AnynodefeApiCallHistoryExportSessionsCollection.newInstance and adds the default
		 * iterator options.
		 */
		private static final class SessionsModelFactory implements AnynodefeApiCallHistoryExportSessionsModelFactory {
			
			@Override
			public AnynodefeApiCallHistoryExportSessionsCollection newSessionModel(XzwoSystemSession anynodemonSession,
					AnynodefeApiCallHistoryExportOptions exportOptions, ObjectWrapper objectWrapper, Url requestBaseUrl,
					TraceAnchorFactory anchorFactory) {
				 return AnynodefeApiCallHistoryExportSessionsCollection.newInstance(anynodemonSession,
				 	AnynodefeApiCallHistoryExportSessionsIteratorOptions.getDefaultInstance(), exportOptions,
				 	objectWrapper, requestBaseUrl, anchorFactory);
			}
		}
		
	}
}
