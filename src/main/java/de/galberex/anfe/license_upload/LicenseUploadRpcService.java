/*
 * Exposes three RPC functions that let a web client start a license file upload, read the license
 * obtained from it, and stop it. The public wrapper owns a reference-counted Imp, which registers
 * all three functions on the registrar with one shared request queue and then arms a task to be
 * alerted when that queue can be polled. The task drains the queue under the Imp monitor. For each
 * request it checks the caller's user-interface access privilege, refreshes the session and
 * dispatches by function. Active uploads are kept as LicenseUploadPeer objects in a map keyed by
 * the upload's file identifier, which all three handlers share.
 */
package de.galberex.anfe.license_upload;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;

import java.util.HashMap;

/**
 * Service to handle remote procedure calls to get the license file from the web client.
 */
public final class LicenseUploadRpcService extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LicenseUploadRpcService.class);

	/**
	 * Filled once in the static initializer with the three functions this service handles, each
	 * mapped to PbDefaultable.getDefault().
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	private static final RpcFunction START_LICENSE_UPLOAD_FUNCTION =
			RpcFunction.newInstance("ANYNODEFE_START_LICENSE_UPLOAD");
	private static final RpcFunction STOP_LICENSE_UPLOAD_FUNCTION =
			RpcFunction.newInstance("ANYNODEFE_STOP_LICENSE_UPLOAD");
	private static final RpcFunction GET_LICENSE_UPLOAD_DATA_FUNCTION =
			RpcFunction.newInstance("ANYNODEFE_GET_LICENSE_UPLOAD_DATA");

	private final Imp imp;

	/**
	 * Builds the service without a trace anchor by passing an empty optional; the stream can be
	 * anchored later through completeAnchor.
	 */
	public static LicenseUploadRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
													IdBasedFileUploadRegistration fileUploadRegistration,
													UserManagement userManagement) {
		return newInstance(rpcFunctionRegistrar, fileUploadRegistration, userManagement, PbOptional.empty());
	}

	/**
	 * Builds the service with its trace stream anchored at once, by wrapping the factory in
	 * PbOptional.of.
	 */
	public static LicenseUploadRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
													IdBasedFileUploadRegistration fileUploadRegistration,
													UserManagement userManagement,
													TraceAnchorFactory anchorFactory) {
		return newInstance(rpcFunctionRegistrar, fileUploadRegistration, userManagement, PbOptional.of(anchorFactory));
	}

	public static LicenseUploadRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
													IdBasedFileUploadRegistration fileUploadRegistration,
													UserManagement userManagement,
													PbOptional<TraceAnchorFactory> anchorFactory) {
		return new LicenseUploadRpcService(rpcFunctionRegistrar, fileUploadRegistration, userManagement, anchorFactory);
	}

	private LicenseUploadRpcService(RpcFunctionRegistrar rpcFunctionRegistrar,
									IdBasedFileUploadRegistration fileUploadRegistration,
									UserManagement userManagement,
									PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		imp = Imp.newInstance(rpcFunctionRegistrar, fileUploadRegistration, userManagement, anchorFactory);
	}

	/**
	 * Under the wrapper's monitor, fails if the wrapper is already released, then lets the Imp
	 * attach its trace stream to the given factory.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Halts the task first, so no further queued requests are dispatched, and only then releases
	 * the wrapper's reference to the Imp.
	 */
	@Override
	protected void onRelease() {
		imp.halt();
		References.cleanup(imp);
	}

	static {
		// A mutable map is filled here and then copied, so RPC_FUNCTIONS itself cannot be changed
		// afterwards.
		HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

		rpcFunctionsBuilder.put(START_LICENSE_UPLOAD_FUNCTION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(STOP_LICENSE_UPLOAD_FUNCTION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(GET_LICENSE_UPLOAD_DATA_FUNCTION, PbDefaultable.getDefault());

		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	/**
	 * Holds all working state: the registrar and file upload registration, user management, the
	 * request queue, the peer map, the trace stream and the task that processes requests.
	 */
	static final class Imp extends BaseReferenceCountedObject {

		public static final ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * The constructor registers the functions, and start() is called only after construction
		 * completes. start() sets the task's closure and arms the queue alert, so the task can run
		 * only against a fully built instance.
		 */
		public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
									  IdBasedFileUploadRegistration fileUploadRegistration,
									  UserManagement userManagement,
									  PbOptional<TraceAnchorFactory> anchorFactory) {
			Imp instance = new Imp(rpcFunctionRegistrar, fileUploadRegistration, userManagement, anchorFactory);
			instance.start();
			return instance;
		}

		private final TraceStream isTrs = Trace.newStream(LicenseUploadRpcService.class);
		private final Task isTask = Task.newInstance(new TaskFunc());

		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final IdBasedFileUploadRegistration fixFileUploadRegistration;
		private final UserManagement fixUserManagement;

		/**
		 * One queue receives the requests for all three functions; TaskFunc tells them apart by
		 * function.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * Maps a file identifier to its upload peer. The map keeps its own reference to each peer,
		 * because the handler releases its local peer reference right after put.
		 */
		private final ReferenceCountedObjectMap.Builder<Integer, LicenseUploadPeer> intPeers =
				ReferenceCountedObjectMap.Builder.newInstance();

		private Imp(RpcFunctionRegistrar rpcFunctionRegistrar,
					IdBasedFileUploadRegistration fileUploadRegistration,
					UserManagement userManagement,
					PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(fileUploadRegistration, "fileUploadRegistration");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			// With a factory present, the trace stream is anchored now; otherwise completeAnchor
			// must do it later.
			if (anchorFactory.isPresent())
				anchorFactory.get().createAndComplete(isTrs);

			// Each collaborator is retained here and released in onRelease, so it stays valid for
			// the Imp's whole lifetime.
			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			fixRpcFunctionRegistrar.addFunction(START_LICENSE_UPLOAD_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(STOP_LICENSE_UPLOAD_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(GET_LICENSE_UPLOAD_DATA_FUNCTION, intRequestQueue);
			fixFileUploadRegistration = References.retain(fileUploadRegistration);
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
		 * Called from the wrapper's onRelease. checkReleased makes a call on an already released
		 * Imp fail instead of halting the task again.
		 */
		public void halt() {
			synchronized (isMonitor) {
				checkReleased();
				isTrs.append(getClass(), "execute", "Task halt.");
				isTask.halt();
			}
		}

		/**
		 * Unregisters the functions and the queue alert before dropping references, so the
		 * registrar no longer routes requests to a queue that is being released.
		 */
		@Override
		protected void onRelease() {
			synchronized (isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");
				fixRpcFunctionRegistrar.removeFunction(START_LICENSE_UPLOAD_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(STOP_LICENSE_UPLOAD_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(GET_LICENSE_UPLOAD_DATA_FUNCTION);
				intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

				References.cleanup(fixRpcFunctionRegistrar);
				References.cleanup(fixFileUploadRegistration);
				References.cleanup(fixUserManagement);
				References.cleanup(intRequestQueue);
				References.cleanup(intPeers);
				References.cleanup(isTrs);
			}
		}

		/**
		 * Setting the closure before adding the alertable ensures the task has its closure before
		 * it can first be alerted.
		 */
		private void start() {
			isTask.setClosure(this);
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		private final class TaskFunc implements Task.TaskFunction {

			@Override
			public void run(Task task) {
				// The whole drain runs under the monitor, so request handling is serialized with
				// completeAnchor and halt.
				synchronized (isMonitor) {
					checkReleased();
					while (true) {
						// poll returns an empty optional once the queue is drained. The finally
						// block cleans up the polled optional on every path, including the empty
						// one and early returns from the handlers.
						PbOptional<RpcRequest> request = intRequestQueue.poll();
						try {
							if (!request.isPresent())
								break;

							// Each request's trace is anchored as a child of the service stream
							// before it is dispatched.
							request.get().completeAnchor(isTrs.childAnchorFactory());
							if (request.get().getFunction().equals(START_LICENSE_UPLOAD_FUNCTION))
								processStartLicenseUpload(request.get());
							else if (request.get().getFunction().equals(STOP_LICENSE_UPLOAD_FUNCTION))
								processStopLicenseUpload(request.get());
							else if (request.get().getFunction().equals(GET_LICENSE_UPLOAD_DATA_FUNCTION))
								processGetLicenseUploadData(request.get());
							else {
								// Any other function is traced as notable and answered with an
								// internal server error.
								isTrs.setNotable();
								isTrs.appendFmt(getClass(), "run", "Unexpected request: %s",
										request.get().getFunction());
								request.get().completeWithInternalServerError();
							}
						} finally {
							References.cleanup(request);
						}
					}
					// The task's alertable is added again only after the queue has been emptied,
					// as start() first did, so the task is alerted again for later requests.
					intRequestQueue.addCanPollAlertable(isTask.asAlertable());
				}
			}

			/**
			 * Creates a new upload for a permitted user and answers with its identifier. For
			 * example, if the new connection's file identifier is 7, the reply payload holds
			 * identifier 7, and later stop or get calls must send 7.
			 */
			private void processStartLicenseUpload(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				// The looked-up user is released in the finally block both when the check fails
				// and when it passes.
				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					Permissions permissions = User.getPermissions(user);
					if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "processStartLicenseUpload",
								"User has no permission to start a license upload. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to start a license upload."));
						return;
					}
				} finally {
					References.cleanup(user);
				}

				// The session is created if absent and refreshed only after the permission check
				// passes.
				request.sessionOrCreateSession().refresh();

				IdBasedFileUploadConnection connection = fixFileUploadRegistration.newUpload();
				try {
					// The peer is built from the new connection, the request's event transfer
					// session and the service's parent anchor factory.
					LicenseUploadPeer peer = LicenseUploadPeer.newInstance(connection, request.eventTransferSession(),
							isTrs.parentAnchorFactory());
					try {
						intPeers.put(connection.getFileIdentifier(), peer);
					} finally {
						References.cleanup(peer);
					}

					isTrs.appendFmt(getClass(), "processStartLicenseUpload",
							"License upload started. Identifier: %d", connection.getFileIdentifier());

					PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
					payloadBuilder.setValueInt("identifier", connection.getFileIdentifier());
					request.complete(payloadBuilder.build());
				} finally {
					// Only this handler's reference to the connection is released here, after the
					// reply has been sent.
					References.cleanup(connection);
				}
			}

			/**
			 * Removes the peer for the identifier given in the payload. A missing identifier or an
			 * unknown one gets a bad request. So if 7 is stopped twice, the first call completes
			 * with an empty reply and the second is rejected.
			 */
			private void processStopLicenseUpload(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					Permissions permissions = User.getPermissions(user);
					if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "processStopLicenseUpload",
								"User has no permission to stop a license upload. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to stop a license upload."));
						return;
					}
				} finally {
					References.cleanup(user);
				}

				request.sessionOrCreateSession().refresh();

				PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");
				if (!identifier.isPresent()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "processStopLicenseUpload", "Identifier parameter not found.");
					request.completeWithBadRequest();
					return;
				}

				// remove reports false when there is no peer for the identifier, which covers an
				// identifier that was never issued or was already stopped.
				if (!intPeers.remove(identifier.get())) {
					isTrs.setNotable();
					isTrs.appendFmt(getClass(), "processStopLicenseUpload",
							"Invalid identifier. Identifier: %d", identifier.get());
					request.completeWithBadRequest();
					return;
				}

				isTrs.appendFmt(getClass(), "processStopLicenseUpload",
						"License upload stopped. Identifier: %d", identifier.get());

				request.complete();
			}

			/**
			 * Replies with the peer's license for the given identifier, or an empty payload if the
			 * peer has none yet. Unlike stop, this leaves the peer in the map.
			 */
			private void processGetLicenseUploadData(RpcRequest request) {
				PbArguments.checkNotNull(request, "request");
				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					Permissions permissions = User.getPermissions(user);
					if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "processGetLicenseUploadData",
								"User has no permission to get the license upload data. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the license upload data."));
						return;
					}
				} finally {
					References.cleanup(user);
				}

				request.sessionOrCreateSession().refresh();

				PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");
				if (!identifier.isPresent()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "processGetLicenseUploadData", "Identifier parameter not found.");
					request.completeWithBadRequest();
					return;
				}

				// Declared outside the try block so that the license is still available after the
				// peer reference is released.
				PbOptional<LicLicenceOptions> license;
				PbOptional<LicenseUploadPeer> peer = intPeers.get(identifier.get());
				try {
					if (!peer.isPresent()) {
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "processGetLicenseUploadData",
								"Invalid identifier. Identifier: %d", identifier.get());
						request.completeWithBadRequest();
						return;
					}

					license = peer.get().getLicense();
				} finally {
					References.cleanup(peer);
				}

				isTrs.appendFmt(getClass(), "processGetLicenseUploadData",
						"License upload data requested. Identifier: %d", identifier.get());

				PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
				// The "license" entry is added only when a license is present. Callers must
				// therefore treat a missing entry as "no license yet", not as an error.
				if (license.isPresent())
					payloadBuilder.setStore("license", license.get().store());

				request.complete(payloadBuilder.build());
			}
		}
	}

}
