/*
 * Serves three RPC functions (get, set and test the proxy server settings), which all land in one
 * request queue drained by a single task while holding the Imp monitor. Each handler first
 * requires the initiating user to have ACCESS for both user interface and administration. Get and
 * set read or replace the options held by the configuration service. Test builds a throwaway HTTP
 * client domain from the submitted options and sends a GET to the community URL; the job then
 * moves from the pending-request list to the pending-response list and finally completes the RPC
 * with a ProxyServerTestResult. The outer object owns the Imp, halting its task and then releasing
 * it on release.
 */
package de.galberex.anfe.proxy_server;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.community.CommunityUrlOptions;
import de.galberex.anfe.community.CommunityUrlService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientDomainOptions;
import de.galberex.http.client.HttpClientDomainProxyOptions;
import de.galberex.http.client.HttpClientGetRequest;
import de.galberex.http.client.HttpClientRequestOptions;
import de.galberex.http.client.HttpClientResponse;
import de.galberex.http.client.HttpStatusLine;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.iri.Iri;

import java.util.Iterator;

/**
 * Service that processes RPCs related to the proxy server settings.
 */
public final class ProxyServerRpcService extends BaseReferenceCountedObject {
	/**
	 * Sort handed to the reference-counting base so instances of this class can be told apart.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, ProxyServerRpcService.class);

	/**
	 * All state and work live in the Imp; this outer object only forwards anchoring and tears the
	 * Imp down on release.
	 */
	private final Imp imp;

	/**
	 * Imp.newInstance registers the RPC functions and arms the task, so requests can be served as
	 * soon as this returns.
	 */
	public static ProxyServerRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement userManagement, CommunityUrlService communityUrlService,
			ProxyServerConfigurationService configurationService, TraceAnchorFactory anchorFactory) {
		return new ProxyServerRpcService(rpcFunctionRegistrar, userManagement, communityUrlService, configurationService,
				anchorFactory);
	}

	private ProxyServerRpcService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
			CommunityUrlService communityUrlService, ProxyServerConfigurationService configurationService,
			TraceAnchorFactory anchorFactory) {
		super(SORT);
		imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, communityUrlService, configurationService,
				anchorFactory);
	}

	/**
	 * checkReleased makes calls after release fail instead of reaching an Imp that may already be
	 * cleaned up.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();

			imp.completeAnchor(anchorFactory);
		}
	}

	@Override
	protected void onRelease() {
		// The task is halted before the reference is dropped, so TaskFunc stops running before a
		// last cleanup triggers Imp.onRelease and its cleanup of the queue and pending lists.
		imp.halt();

		References.cleanup(imp);
	}

	/**
	 * Worker that owns the request queue, the task and both pending lists; TaskFunc and the
	 * handlers only touch them while holding isMonitor.
	 */
	static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, Imp.class);

		public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
				CommunityUrlService communityUrlService, ProxyServerConfigurationService configurationService,
				TraceAnchorFactory anchorFactory) {
			final Imp instance = new Imp(rpcFunctionRegistrar, userManagement, communityUrlService, configurationService,
					anchorFactory);
			// start runs only after the constructor has finished, so the task's closure and the
			// queue alertable are attached to a fully built object.
			instance.start();
			return instance;
		}

		/**
		 * RPC function to read the proxy server.
		 */
		private static final RpcFunction GET_PROXY_SERVER_FUNCTION = RpcFunction
				.newInstance("ANYNODEFE_GET_PROXY_SERVER");

		/**
		 * RPC function to set the proxy server.
		 */
		private static final RpcFunction SET_PROXY_SERVER_FUNCTION = RpcFunction
				.newInstance("ANYNODEFE_SET_PROXY_SERVER");

		/**
		 * RPC function to test the proxy server.
		 */
		private static final RpcFunction TEST_PROXY_SERVER_FUNCTION = RpcFunction
				.newInstance("ANYNODEFE_TEST_PROXY_SERVER");

		/**
		 * Anchored in the constructor and again by completeAnchor; its parent anchor factory
		 * anchors the services and the HTTP objects, and its child factory anchors each incoming
		 * RPC request.
		 */
		private final TraceStream isTrs = Trace.newStream(ProxyServerRpcService.class);

		/**
		 * Runs TaskFunc; it is alerted when the queue can be polled and signaled when a test GET
		 * request or response ends.
		 */
		private final de.galberex.task.Task isTask = de.galberex.task.Task.newInstance(new TaskFunc());

		/**
		 * Each fix field is retained in the constructor and cleaned up in onRelease.
		 */
		private final CommunityUrlService fixCommunityUrlService;
		private final ProxyServerConfigurationService fixConfigurationService;
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;

		/**
		 * One queue for all three functions; TaskFunc tells them apart by the request's function.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * Test jobs whose GET request has not yet ended.
		 */
		private final ReferenceCountedObjectList.Builder<PendingRequest> intPendingRequests = ReferenceCountedObjectList.Builder
				.newInstance();
		/**
		 * Test jobs whose response body is still being received.
		 */
		private final ReferenceCountedObjectList.Builder<PendingResponse> intPendingResponses = ReferenceCountedObjectList.Builder
				.newInstance();

		private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
				CommunityUrlService communityUrlService, ProxyServerConfigurationService configurationService,
				TraceAnchorFactory anchorFactory) {
			super(SORT);
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(communityUrlService, "communityUrlService");
			PbArguments.checkNotNull(configurationService, "configurationService");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// The trace stream is anchored first because the services below are anchored through
			// isTrs.parentAnchorFactory().
			anchorFactory.createAndComplete(isTrs);

			fixCommunityUrlService = References.retain(communityUrlService);
			fixCommunityUrlService.completeAnchor(isTrs.parentAnchorFactory());

			fixConfigurationService = References.retain(configurationService);
			fixConfigurationService.completeAnchor(isTrs.parentAnchorFactory());

			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);

			// All three functions are routed to the same queue, so any of them wakes the same
			// task.
			fixRpcFunctionRegistrar.addFunction(GET_PROXY_SERVER_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(SET_PROXY_SERVER_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(TEST_PROXY_SERVER_FUNCTION, intRequestQueue);

			fixUserManagement = References.retain(userManagement);
		}

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (isMonitor) {
				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}
		}

		public void halt() {
			synchronized (isMonitor) {
				checkReleased();

				isTask.halt();
				isTrs.append(Imp.this.getClass(), "halt", "Task halt.");
			}
		}

		/**
		 * The functions are removed and the alertable is detached before the cleanups, so no new
		 * request lands in a queue that is being released.
		 */
		@Override
		protected void onRelease() {
			synchronized (isMonitor) {
				isTrs.append(Imp.this.getClass(), "onRelease", "Release");

				fixRpcFunctionRegistrar.removeFunction(GET_PROXY_SERVER_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(SET_PROXY_SERVER_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(TEST_PROXY_SERVER_FUNCTION);
				intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

				References.cleanup(fixCommunityUrlService);
				References.cleanup(fixConfigurationService);
				References.cleanup(fixRpcFunctionRegistrar);
				References.cleanup(fixUserManagement);
				References.cleanup(intRequestQueue);
				References.cleanup(intPendingRequests);
				References.cleanup(intPendingResponses);

				References.cleanup(isTrs);
			}
		}

		private void start() {
			// The alertable registration below is what makes the task run at all; without start,
			// queued requests would never be polled.
			isTask.setClosure(this);

			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		/**
		 * Each run drains the queue, then moves finished GET requests on to response reading, then
		 * completes the RPCs whose response has ended.
		 */
		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(de.galberex.task.Task task) {
				synchronized (isMonitor) {
					while (true) {
						// An empty optional means the queue is drained and ends the loop.
						final PbOptional<RpcRequest> request = intRequestQueue.poll();
						try {
							if (!request.isPresent()) {
								break;
							}

							request.get().completeAnchor(isTrs.childAnchorFactory());

							if (request.get().getFunction().equals(SET_PROXY_SERVER_FUNCTION)) {
								processSetProxyServer(request.get());
							}
							else if (request.get().getFunction().equals(GET_PROXY_SERVER_FUNCTION)) {
								processGetProxyServer(request.get());
							}
							else if (request.get().getFunction().equals(TEST_PROXY_SERVER_FUNCTION)) {
								processTestProxyServer(request.get());
							}
							else {
								isTrs.setNotable();
								isTrs.appendFmt(this.getClass(), "run", "Unexpected request: %s",
										request.get().getFunction());
								request.get().completeWithInternalServerError();
							}
						}
						finally {
							// Runs on every path, including the break, so each polled request is
							// released; handlers that must keep a request wrap it in a
							// PendingRequest.
							References.cleanup(request);
						}
					}

					// Re-registered after draining so that a request arriving later wakes the task
					// again.
					intRequestQueue.addCanPollAlertable(isTask.asAlertable());

					final Iterator<PendingRequest> requestIterator = intPendingRequests.iterator();
					while (requestIterator.hasNext()) {
						final PendingRequest pendingRequest = requestIterator.next();

						// Unfinished GET requests stay in the list; the end signalable added in
						// processTestProxyServer reruns the task when they finish.
						if (pendingRequest.isEnd()) {
							try {
								final HttpClientResponse response;

								try {
									response = pendingRequest.getResponse();
								}
								catch (final PbException e) {
									final ProxyServerTestResult.Builder resultBuilder = ProxyServerTestResult.Builder
											.newInstance();

									resultBuilder.setErrorMessage(e.getMessage());

									pendingRequest.rpcRequest().complete(resultBuilder.store());

									continue;
								}

								try {
									// The PendingResponse takes its own references, so the local
									// response reference is dropped in the finally below.
									final PendingResponse pendingResponse = new PendingResponse(
											pendingRequest.clientGetRequest(), response, pendingRequest.fixRpcRequest);
									// Signals the task when the response ends, so phase three can
									// complete the RPC.
									response.addEndSignalable(isTask.asSignalable());

									try {
										intPendingResponses.add(pendingResponse);
									}
									finally {
										References.cleanup(pendingResponse);
									}
								}
								finally {
									References.cleanup(response);
								}
							}
							finally {
								// The entry is removed on every path, success or failure, so no
								// GET is handled twice.
								requestIterator.remove();
							}
						}
					}

					final Iterator<PendingResponse> responseIterator = intPendingResponses.iterator();
					while (responseIterator.hasNext()) {
						final PendingResponse pendingResponse = responseIterator.next();

						// For example, an ended response with error "timeout" yields a result
						// carrying that message plus whatever status line the response holds.
						if (pendingResponse.isEnd()) {
							final ProxyServerTestResult.Builder resultBuilder = ProxyServerTestResult.Builder
									.newInstance();

							if (pendingResponse.error().isPresent()) {
								resultBuilder.setErrorMessage(pendingResponse.error().get().getMessage());
							}

							resultBuilder.setStatusLine(pendingResponse.statusLine());
							pendingResponse.rpcRequest().complete(resultBuilder.store());

							// The signalable is detached before the entry is dropped, so the ended
							// response no longer signals the task.
							pendingResponse.removeEndSignalable(isTask.asSignalable());
							responseIterator.remove();
						}
						else {
							// Not ended yet: reading is started again, and the task asks to be
							// woken when more data is ready or the response ends.
							pendingResponse.receive();
							pendingResponse.addReceiveReadyAlertable(isTask.asAlertable());
							pendingResponse.addEndSignalable(isTask.asSignalable());
						}
					}
				}
			}

			/**
			 * Sets the proxy server for the application.
			 *
			 * @param request
			 *            Must not be null.
			 */
			private void processSetProxyServer(RpcRequest request) {
				// Applies options only when the user has ACCESS for both user interface and
				// administration; a missing user is passed to User.getPermissions as an empty
				// optional.
				PbArguments.checkNotNull(request, "request");

				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

				try {
					Permissions permissions = User.getPermissions(user);
					if (permissions.getUserInterface() != AccessPrivilege.ACCESS
							|| permissions.getAdministration() != AccessPrivilege.ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(this.getClass(), "processSetProxyServer",
								"User has no permission to set the proxy server. User: %s",
								User.getDisplayNameTrs(user));

						request.completeWithError(
								AnynodefeNoPermissionRpcException.newInstance("No permission to set the proxy server."));
						return;
					}
				}
				finally {
					// Runs on the early return too, so the user reference is released whether or
					// not permission is denied.
					References.cleanup(user);
				}

				request.sessionOrCreateSession().refresh();

				// With no proxyServerOptions store in the payload, the configuration is left
				// unchanged and the request still completes as a success.
				final PbOptional<PbStore> optionsStore = request.getPayload().getStore("proxyServerOptions");
				if (optionsStore.isPresent()) {
					final ProxyServerOptions options = ProxyServerOptions.restore(optionsStore.get());

					fixConfigurationService.setOptions(options);
				}

				request.complete();
			}

			/**
			 * Processes a 'get proxy server' request and replies with the proxy server settings.
			 *
			 * @param request
			 *            Must not be null.
			 */
			private void processGetProxyServer(RpcRequest request) {
				// Same permission rule as set; on success replies with the current options
				// serialized through store(true).
				PbArguments.checkNotNull(request, "request");

				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

				try {
					Permissions permissions = User.getPermissions(user);
					if (permissions.getUserInterface() != AccessPrivilege.ACCESS
							|| permissions.getAdministration() != AccessPrivilege.ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(this.getClass(), "processGetProxyServer",
								"User has no permission to read the proxy server. User: %s",
								User.getDisplayNameTrs(user));

						request.completeWithError(
								AnynodefeNoPermissionRpcException.newInstance("No permission to read the proxy server."));
						return;
					}
				}
				finally {
					References.cleanup(user);
				}

				request.sessionOrCreateSession().refresh();

				final ProxyServerOptions options = fixConfigurationService.getOptions();

				request.complete(options.store(true));
			}

			/**
			 * Processes a 'test proxy server' request and takes according action.
			 *
			 * @param request The request.
			 */
			private void processTestProxyServer(RpcRequest request) {
				// Same permission rule; unlike set, a missing options store is rejected with a bad
				// request.
				PbArguments.checkNotNull(request, "request");

				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

				try {
					Permissions permissions = User.getPermissions(user);
					if (permissions.getUserInterface() != AccessPrivilege.ACCESS
							|| permissions.getAdministration() != AccessPrivilege.ACCESS) {
						isTrs.setNotable();
						isTrs.appendFmt(this.getClass(), "processTestProxyServer",
								"User has no permission to contact the proxy server. User: %s",
								User.getDisplayNameTrs(user));

						request.completeWithError(
								AnynodefeNoPermissionRpcException.newInstance("No permission to contact the proxy server."));
						return;
					}
				} finally {
					References.cleanup(user);
				}

				request.sessionOrCreateSession().refresh();

				final PbOptional<PbStore> store = request.getPayload().getStore("proxyServerOptions");
				if (!store.isPresent()) {
					request.completeWithBadRequest();
					isTrs.append(this.getClass(), "processTestProxyServer",
							"Could not find store proxyServerOptions in payload.");
					return;
				}

				final ProxyServerOptions proxyOptions = ProxyServerOptions.restore(store.get());

				// Uses the configured community URL or its default; if that string does not parse
				// as an IRI, the request keeps CommunityUrlOptions.getTestUrl() as its target.
				final PbOptional<Iri> target = Iri.fromString(
						fixCommunityUrlService.getOptions().getUrl().orDefault(CommunityUrlOptions.getUrlDefault()));
				// The submitted options are tested, not the stored ones; ProxyServerOptionsUtils
				// carries activation, host, port, certificates, type and credentials.
				final HttpClientDomainProxyOptions proxyClientOptions = ProxyServerOptionsUtils
						.toHttpClientDomainProxyOptions(proxyOptions);
				final HttpClientDomainOptions clientDomainOptions = HttpClientDomainOptions.Builder.newInstance()
						.setProxySettings(proxyClientOptions).build();

				// A fresh client domain per test, so the test never changes the proxy settings of
				// other HTTP traffic.
				final HttpClientDomain httpClientDomain = HttpClientDomain.newInstance(clientDomainOptions, isTrs.parentAnchorFactory());

				try {
					final HttpClientRequestOptions.Builder requestOptionsBuilder = HttpClientRequestOptions.Builder
							.newInstance(CommunityUrlOptions.getTestUrl());
					if (target.isPresent()) {
						requestOptionsBuilder.setUrl(target.get());
					}
					final HttpClientGetRequest getRequest = HttpClientGetRequest.newInstance(httpClientDomain, requestOptionsBuilder.build(),
							isTrs.parentAnchorFactory());

					try {
						// Signals the task when the GET ends, so phase two of TaskFunc can move
						// the job on.
						getRequest.addEndSignalable(isTask.asSignalable());

						// Holds the GET request and the RPC request, so both outlive the local
						// cleanups in the finally blocks below.
						final PendingRequest pendingRequest = new PendingRequest(getRequest, request);
						try {
							intPendingRequests.add(pendingRequest);
						}
						finally {
							References.cleanup(pendingRequest);
						}
					} finally {
						References.cleanup(getRequest);
					}
				} finally {
					References.cleanup(httpClientDomain);
				}
			}

		}
	}

	/**
	 * A pending request.
	 * 
	 */
	private static class PendingRequest extends BaseReferenceCountedObject {
		/**
		 * Sort handed to the reference-counting base so these jobs can be told apart.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, PendingRequest.class);

		/**
		 * Both fields are retained in the constructor and cleaned up in onRelease.
		 */
		private final HttpClientGetRequest fixGetRequest;
		private final RpcRequest fixRpcRequest;

		private PendingRequest(HttpClientGetRequest getRequest, RpcRequest rpcRequest) {
			super(SORT);

			fixGetRequest = References.retain(getRequest);
			fixRpcRequest = References.retain(rpcRequest);
		}

		private boolean isEnd() {
			return fixGetRequest.isEnd();
		}

		/**
		 * Throws PbException when the GET failed; TaskFunc turns that into an error-only test
		 * result.
		 */
		private HttpClientResponse getResponse() throws PbException {
			return fixGetRequest.getResponse();
		}

		private HttpClientGetRequest clientGetRequest() {
			return fixGetRequest;
		}

		private RpcRequest rpcRequest() {
			return fixRpcRequest;
		}

		@Override
		protected void onRelease() {
			References.cleanup(fixGetRequest);
			References.cleanup(fixRpcRequest);
		}
	}

	/**
	 * A pending response on which the test response is received.
	 * 
	 */
	private static class PendingResponse extends BaseReferenceCountedObject {
		/**
		 * Keeps the GET request alongside its response, so it stays referenced until the body has
		 * been read.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, PendingResponse.class);

		private final HttpClientGetRequest fixGetRequest;
		private final HttpClientResponse fixResponse;
		private final RpcRequest fixRpcRequest;

		private PendingResponse(HttpClientGetRequest request, HttpClientResponse response, RpcRequest rpcRequest) {
			super(SORT);

			fixGetRequest = References.retain(request);
			fixResponse = References.retain(response);
			fixRpcRequest = References.retain(rpcRequest);
		}

		public void removeEndSignalable(Signalable signalable) {
			fixResponse.removeEndSignalable(signalable);
		}

		/**
		 * Delegates to the response; TaskFunc adds the task's signalable here on each run that
		 * finds the response unfinished.
		 */
		public void addEndSignalable(Signalable signalable) {
			fixResponse.addEndSignalable(signalable);
		}

		public boolean isEnd() {
			return fixResponse.isEnd();
		}

		/**
		 * Starts or continues reading the response; the readiness alertable tells the task when to
		 * call again.
		 */
		public void receive() {
			fixResponse.receive();
		}

		public void addReceiveReadyAlertable(Alertable alertable) {
			fixResponse.addReceiveReadyAlertable(alertable);
		}

		/**
		 * Present when receiving the response failed; TaskFunc copies its message into the test
		 * result.
		 */
		private PbOptional<PbException> error() {
			return fixResponse.getError();
		}

		private HttpStatusLine statusLine() {
			return fixResponse.getStatusLine();
		}

		private RpcRequest rpcRequest() {
			return fixRpcRequest;
		}

		/**
		 * Releases every reference taken in the constructor.
		 */
		@Override
		protected void onRelease() {
			References.cleanup(fixResponse);
			References.cleanup(fixGetRequest);
			References.cleanup(fixRpcRequest);
		}
	}
}
