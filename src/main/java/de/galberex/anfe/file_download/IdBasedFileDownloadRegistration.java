/*
 * Publishes single-use download links under one URL: the constructor registers a GET request queue
 * for that URL with the registrar, and each newDownload call reserves a fresh random file
 * identifier mapped to a new download connection. A task wakes when the queue can be polled, drops
 * connections that have ended, and drains every waiting web request. Each request is answered 400
 * if its identifier is missing or not a number, 403 if the identifier is not in the map, and
 * otherwise streamed by the matching connection. The public class only forwards to Imp under its
 * own monitor, and releasing it halts the task before releasing Imp.
 */
package de.galberex.anfe.file_download;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.web_application_server.WebApplication;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Random;

public final class IdBasedFileDownloadRegistration extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, IdBasedFileDownloadRegistration.class);
	
	/**
	 * Same as the three-argument form, but no trace anchor is completed for the internal trace
	 * stream.
	 */
	public static IdBasedFileDownloadRegistration newInstance(
			WebServerRequestQueueRegistrar registrar, String url) {
		return newInstance(registrar, url, PbOptional.empty());
	}
	
	public static IdBasedFileDownloadRegistration newInstance(
			WebServerRequestQueueRegistrar registrar, String url,
			TraceAnchorFactory anchorFactory) {
		return newInstance(registrar, url, PbOptional.of(anchorFactory));
	}
	
	public static IdBasedFileDownloadRegistration newInstance(
			WebServerRequestQueueRegistrar registrar, String url,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		return new IdBasedFileDownloadRegistration(registrar, url, anchorFactory);
	}
	
	/**
	 * All state lives here; each public method first checks this wrapper's released state and then
	 * forwards.
	 */
	private final Imp imp;
	
	private IdBasedFileDownloadRegistration(
			WebServerRequestQueueRegistrar registrar, String url,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		imp = Imp.newInstance(registrar, url, anchorFactory);
	}
	
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized(isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}
	
	public String getUrl() {
		synchronized(isMonitor) {
			checkReleased();
			return imp.getUrl();
		}
	}
	
	public IdBasedFileDownloadConnection newDownload(IdBasedFileDownloadConnectionOptions options) {
		synchronized(isMonitor) {
			checkReleased();
			return imp.newDownload(options);
		}
	}
	
	public IdBasedFileDownloadConnection newDownload() {
		return newDownload(IdBasedFileDownloadConnectionOptions.getDefaultInstance());
	}
	
	/**
	 * The task is halted first, and only then is the wrapper's reference to Imp dropped, which
	 * lets Imp run its own onRelease.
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
		 * Query parameter a client must send. Its value is the decimal text of the identifier
		 * returned by newDownload.
		 */
		private final static String FILE_ID_PARAMETER = "fileIdentifier";
		
		public static Imp newInstance(WebServerRequestQueueRegistrar registrar, String url,
				PbOptional<TraceAnchorFactory> anchorFactory) {
			// start runs only after the constructor has finished, so the task closure and the
			// queue alertable always see a fully built instance.
			Imp instance = new Imp(registrar, url, anchorFactory);
			instance.start();
			return instance;
		}
		
		private final TraceStream isTrs =
			Trace.newStream(IdBasedFileDownloadRegistration.class);
		private final Task isTask = Task.newInstance(new TaskFunc());
		
		private final WebServerRequestQueueRegistrar fixRegistrar;
		private final String fixUrl;
		// The file identifier grants access to the download, so it must not be predictable
		private final Random fixRandom = new SecureRandom();
		/**
		 * Pending downloads keyed by file identifier. An entry leaves the map either when its
		 * connection reports end or when the first request with its identifier arrives.
		 */
		private final ReferenceCountedObjectMap.Builder<Integer, IdBasedFileDownloadConnection>
			intConnections = ReferenceCountedObjectMap.Builder.newInstance();
		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();
		
		private Imp(WebServerRequestQueueRegistrar registrar, String url,
				PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			checkNotNull(registrar, "registrar");
			checkNotNull(url, "url");
			checkNotNull(anchorFactory, "anchorFactory");
			
			if(anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(isTrs);
			}
			// Retained here and given back in onRelease, after the request queue has been removed.
			fixRegistrar = References.retain(registrar);
			// Only GET requests for this URL in the web application's request domain reach
			// intQueue.
			fixRegistrar.addRequestQueue(url, ImmutableSet.of(WebServerHttpMethod.GET),
				(WebServerRequestDomainSet.newInstance(WebApplication.WEB_SERVER_REQUEST_DOMAIN)),
				intQueue);
			fixUrl = url;
		}
		
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			checkNotNull(anchorFactory, "anchorFactory");
			
			synchronized(isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}
		
		public String getUrl() {
			synchronized(isMonitor) {
				checkReleased();
				return fixUrl;
			}
		}
		
		public IdBasedFileDownloadConnection newDownload(IdBasedFileDownloadConnectionOptions options) {
			checkNotNull(options, "options");
			
			synchronized(isMonitor) {
				checkReleased();
				int fileIdentifier;
				// Draws again until the identifier is unused. Any int is allowed, including zero
				// and negatives, so an identifier such as -7 is valid and is sent as "-7".
				do {
					fileIdentifier = fixRandom.nextInt();
				} while(intConnections.containsKey(fileIdentifier));
				IdBasedFileDownloadConnection newConnection = IdBasedFileDownloadConnection.newInstance(
					fileIdentifier, options, isTrs.parentAnchorFactory());
				// The new connection is owned by the map; the returned object is what the caller
				// uses to supply the download.
				intConnections.put(fileIdentifier, newConnection);
				isTrs.appendFmt(getClass(), "newDownload", "Download connection added. ID: %d", fileIdentifier);
				return newConnection;
			}
		}
		
		public void halt() {
			synchronized(isMonitor) {
				checkReleased();
				isTrs.append(getClass(), "halt", "Task halt.");
				isTask.halt();
			}
		}
		
		@Override
		protected void onRelease() {
			synchronized(isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");
				// The URL is unregistered before the registrar reference is cleaned up, so no new
				// requests are queued into intQueue while it is being released.
				fixRegistrar.removeRequestQueue(fixUrl);
				References.cleanup(fixRegistrar);
				References.cleanup(intConnections);
				References.cleanup(intQueue);
				References.cleanup(isTrs);
			}
		}
		
		private void start() {
			// The closure is set before the alertable is added, so the task has its closure by the
			// time the queue can alert it.
			isTask.setClosure(this);
			intQueue.addCanPollAlertable(isTask.asAlertable());
		}
		
		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(Task task) {
				synchronized(isMonitor) {
					checkReleased();

					// Remove old connections
					for(Iterator<IdBasedFileDownloadConnection> it = intConnections.values().iterator();
							it.hasNext(); ) {
						IdBasedFileDownloadConnection connection = it.next();
						if(connection.isEnd()) {
							isTrs.appendFmt(getClass(), "run",
								"Download connection is end and will be removed. ID: %d",
								connection.getFileIdentifier());
							it.remove();
						}
					}
		
					// Poll connections
					for(;;) {
						PbOptional<WebServerConnection> webServerConnection = intQueue.poll();
						try {
							if(!webServerConnection.isPresent()) {
								break;
							}
							
							PbOptional<String> fileIdString =
								webServerConnection.get().getRequestParameterValue(FILE_ID_PARAMETER);
							if(!fileIdString.isPresent()) {
								isTrs.setNotable();
								isTrs.append(getClass(), "run", "Download identifier not found.");
								webServerConnection.get().setResponseStatus(400);
								continue;
							}
							
							int fileId;
							try {
								// Example: "123" yields 123 and "-7" yields -7, but "abc" or
								// "99999999999" throw and get a 400.
								fileId = Integer.parseInt(fileIdString.get());
							} catch(NumberFormatException e) {
								isTrs.setNotable();
								isTrs.appendFmt(getClass(), "run", "Download identifier could not be "
									+ "parsed. ID: %s", fileIdString.get());
								webServerConnection.get().setResponseStatus(400);
								continue;
							}
							
							// Removing on lookup makes each identifier single-use: a second
							// request carrying the same identifier finds nothing and gets 403.
							PbOptional<IdBasedFileDownloadConnection> connection =
								intConnections.removeAndGet(fileId);
							try {
								if(!connection.isPresent()) {
									isTrs.setNotable();
									isTrs.appendFmt(getClass(), "run", "Download identifier has not "
										+ "been assigned yet. ID: %d", fileId);
									webServerConnection.get().setResponseStatus(403);
									continue;
								}
								
								isTrs.appendFmt(getClass(), "run", "New connection accepted. ID: %d.",
									fileId);
								FileDownloadConnection fileDownloadConnection =
									FileDownloadConnection.newInstance(webServerConnection.get());
								// The wrapper is cleaned up even if transfer throws; the outer
								// finally blocks then release the download connection and the web
								// connection.
								try {
									connection.get().transfer(fileDownloadConnection);
								} finally {
									References.cleanup(fileDownloadConnection);
								}
								
							} finally {
								References.cleanup(connection);
							}
						} finally {
							References.cleanup(webServerConnection);
						}
					}
					// Registers the alertable again after draining, so the next queued request
					// schedules the task once more; start made the first registration.
					intQueue.addCanPollAlertable(isTask.asAlertable());
				}
			}
		}
	}
}
