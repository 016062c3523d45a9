package de.galberex.anfe.anynode_config_upload;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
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
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;

/**
 * The config upload RPC server handles requests from the client.
 * It searches the appropriate peer for the client and delegates the request to this peer.
 */
public final class ConfigUploadRpcService extends SyncHaltTaskTemplate {

	/**
	 * Identifies this service's instances to the reference-counting framework; Imp has its own
	 * separate sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ConfigUploadRpcService.class);
	/**
	 * Each RPC function this service handles, paired with the default duration. The map is
	 * immutable, so callers cannot add functions to it.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	private static final RpcFunction START_CONFIG_UPLOAD_FUNCTION = RpcFunction.newInstance("ANYNODEFE_START_CONFIG_UPLOAD");
	private static final RpcFunction STOP_CONFIG_UPLOAD_FUNCTION = RpcFunction.newInstance("ANYNODEFE_STOP_CONFIG_UPLOAD");
	private static final RpcFunction GET_CONFIG_UPLOAD_DATA_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_CONFIG_UPLOAD_DATA");

	static {
		final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put(START_CONFIG_UPLOAD_FUNCTION, PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(STOP_CONFIG_UPLOAD_FUNCTION, PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(GET_CONFIG_UPLOAD_DATA_FUNCTION, PbDefaultable.<PbDuration>getDefault());
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}


	/**
	 * Constructs a new instance of <code>ConfigUploadRpcService</code>.
	 *
	 * @param rpcFunctionRegistrar A registrar for RPC functions in the same scope as the RPC server.
	 * @param fileUploadRegistration The file upload registration for the file upload service.
	 *
	 * @return A new instance of <code>ConfigUploadRpcService</code>.
	 */
	public static ConfigUploadRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar, final IdBasedFileUploadRegistration fileUploadRegistration, final UserManagement userManagement, final BackendSelectionService backendSelectionService, final ConfigUploadConfigService configUploadConfigService, final TraceAnchorFactory anchorFactory) {
		// The finally releases this method's reference to intTask whether the constructor returns
		// or throws. If the constructor throws, this is the only release of intTask.
		final Imp intTask = new Imp(rpcFunctionRegistrar, fileUploadRegistration, userManagement, backendSelectionService, configUploadConfigService, anchorFactory);
		try {
			return new ConfigUploadRpcService(intTask);
		} finally {
			References.<Imp>cleanup(intTask);
		}
	}

	private ConfigUploadRpcService(final Imp intTask) {
		super(SORT, intTask);
	}


	/**
	 * Internal implementation of the <code>ConfigUploadRpcService</code> task.
	 */
	static final class Imp extends SyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		// Fix references
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final IdBasedFileUploadRegistration fixFileUploadRegistration;
		private final BackendSelectionService fixBackendSelectionService;
		private final UserManagement fixUserManagement;
		private final ConfigUploadConfigService fixConfigService;

		// Internal components
		/** The queue for the incoming requests from the client. */
		private final RpcRequestQueue intRequestQueue;
		/**
		 * The list of established config uploads, with identifiers to address them.
		 * When a client wants to access the upload (data), it requests the upload by sending the identifier along.
		 */
		private final ReferenceCountedObjectMap.Builder<Integer, ConfigUploadPeer> intPeers;



		private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar, final IdBasedFileUploadRegistration fileUploadRegistration, final UserManagement userManagement, final BackendSelectionService backendSelectionService, final ConfigUploadConfigService configUploadConfigService, final TraceAnchorFactory anchorFactory) {
			super(SORT, ConfigUploadRpcService.class, anchorFactory);
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(fileUploadRegistration, "fileUploadRegistration");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(configUploadConfigService, "configUploadConfigService");

			// Initialize internal components
			this.intRequestQueue = RpcRequestQueue.newInstance();
			// Keyed by the file identifier of each upload connection. That identifier is returned
			// to the client by start and sent back by stop and get-data.
			this.intPeers = ReferenceCountedObjectMap.Builder.<Integer, ConfigUploadPeer>newInstance();

			// Initialize fixed references
			this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			// All three functions feed the same queue, so runImpl is the single place that
			// dispatches them.
			fixRpcFunctionRegistrar.addFunction(START_CONFIG_UPLOAD_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(STOP_CONFIG_UPLOAD_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(GET_CONFIG_UPLOAD_DATA_FUNCTION, intRequestQueue);

			this.fixFileUploadRegistration = References.retain(fileUploadRegistration);
			this.fixBackendSelectionService = References.retain(backendSelectionService);
			this.fixUserManagement = References.retain(userManagement);
			this.fixConfigService = References.retain(configUploadConfigService);
		}

		@Override
		protected void onReleaseImpl() {
			// The functions are removed before the registrar reference is released below, because
			// removal still needs the registrar.
			fixRpcFunctionRegistrar.removeFunction(START_CONFIG_UPLOAD_FUNCTION);
			fixRpcFunctionRegistrar.removeFunction(STOP_CONFIG_UPLOAD_FUNCTION);
			fixRpcFunctionRegistrar.removeFunction(GET_CONFIG_UPLOAD_DATA_FUNCTION);
			// Detaches this task from the queue before the queue itself is released.
			intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

			References.cleanup(fixRpcFunctionRegistrar);
			References.cleanup(fixFileUploadRegistration);
			References.cleanup(fixBackendSelectionService);
			References.cleanup(fixUserManagement);

			References.cleanup(intRequestQueue);
			References.cleanup(intPeers);
			References.cleanup(fixConfigService);
		}

		@Override
		protected void startImpl() {
			// Lets the queue alert this task when a request becomes available to poll.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		@Override
		protected void runImpl() {
			// Drains every queued request in one run. The loop ends only when poll returns an
			// absent Optional.
			while (true) {
				final PbOptional<RpcRequest> request = intRequestQueue.poll();
				try {
					if (!request.isPresent()) {
						break;
					}
						// Ties the request's trace anchor to this task's trace before any handler
						// runs, so handler trace entries are grouped under it.
						request.get().completeAnchor(isTrs.childAnchorFactory());

					if (request.get().getFunction().equals(START_CONFIG_UPLOAD_FUNCTION)) {
						processStartConfigUpload(request.get());
					} else if (request.get().getFunction().equals(STOP_CONFIG_UPLOAD_FUNCTION)) {
						processStopConfigUpload(request.get());
					} else if (request.get().getFunction().equals(GET_CONFIG_UPLOAD_DATA_FUNCTION)) {
						processGetConfigUploadData(request.get());

					} else {
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
						request.get().completeWithInternalServerError();
					}
				} finally {
					// Runs on every pass, including the final one with an absent request and any
					// pass where a handler throws.
					References.<RpcRequest>cleanup(request);
				}
			}

			// Registers the alertable again after the queue is empty, as startImpl did, so a later
			// request wakes the task.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		/**
		 * Start a config upload when requested.
		 * <p/>
		 * The user must have the permission to use the UI. If so, after refreshing the session a new upload will be initiated and an upload peer is created.
		 * This peer is added to the list of uploads with the corresponding identifier.
		 * Finally the client is informed about the started upload and is provided with the identifier.
		 *
		 * @param request The RPC request from the client which contains the identification data of the client.
		 */
		private void processStartConfigUpload(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");

			// Check permission
			{
				// All three handlers apply the same rule: the user needs ACCESS on the user
				// interface. Without it the request is rejected before the session is touched.
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
						isTrs.appendFmtNotable(getClass(), "processStartConfigUpload", "User has no permission to start a config upload. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to start a config upload."));
						return;
					}
				} finally {
					References.<User>cleanup(user);
				}
			}

			// Refresh the session
			request.sessionOrCreateSession().refresh();

			// Each start opens a new upload. Two starts from the same client give two connections
			// with two identifiers.
			final IdBasedFileUploadConnection connection = fixFileUploadRegistration.newUpload();
			try {
				// Create a new peer for the upload and store it in the list of uploads.
				{
					// The maximum file size comes from the configured options, or from
					// ConfigUploadConfig's default when that option is not set.
					final ConfigUploadPeer peer = ConfigUploadPeer.newInstance(
							connection, 
							request.eventTransferSession(), 
							fixBackendSelectionService, 
							fixConfigService.getOptions().getMaxFileSize().orDefault(ConfigUploadConfig.getMaxFileSizeDefault()), 
							isTrs.parentAnchorFactory());
					try {
						// The local peer reference is released in the finally whether or not put
						// succeeds.
						intPeers.put(connection.getFileIdentifier(), peer);
					} finally {
						References.<ConfigUploadPeer>cleanup(peer);
					}
				}

				// Respond with the identifier
				{
					isTrs.appendFmt(getClass(), "processStartConfigUpload", "Config upload started. Identifier: %d", connection.getFileIdentifier());

					// Generate the response.
					final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
					// This is the same identifier used as the key in intPeers. The client must
					// send it back as "identifier" to stop the upload or fetch its data.
					payloadBuilder.setValueInt("identifier", connection.getFileIdentifier());
					request.complete(payloadBuilder.build());
				}
			} finally {
				// Released after the response, whether completion succeeded or threw. The peer was
				// handed the connection above.
				References.<IdBasedFileUploadConnection>cleanup(connection);
			}
		}

		/**
		 * Process a request to stop a config upload.
		 * <p/>
		 * After checking the permissions of the user, the identifier of the upload is read from the payload.
		 * If the identifier is not available, the upload will not be stopped.
		 * <p/>
		 * Otherwise remove the the upload from the list.
		 *
		 * @param request The RPC request from the client containing the identification data of the client.
		 */
		private void processStopConfigUpload(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");

			// Check permission.
			{
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
						isTrs.appendFmtNotable(getClass(), "processStopConfigUpload", "User has no permission to stop a config upload. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to stop a config upload."));
						return;
					}
				} finally {
					References.<User>cleanup(user);
				}
			}

			// Refresh the session.
			request.sessionOrCreateSession().refresh();

			// Get the identifier of the upload from the request.
			final PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");
			// If it cannot be found, report a bad request and do nothing as there is no identifier to stop the upload for.
			if (!identifier.isPresent()) {
				isTrs.setNotable();
				isTrs.append(getClass(), "processStopConfigUpload", "Identifier parameter not found.");
				request.completeWithBadRequest();
				return;
			}

			// If the identifier could not be removed, report this to the client and stop the processing of the request.
			if (!intPeers.remove(identifier.get())) {
				isTrs.setNotable();
				isTrs.appendFmt(getClass(), "processStopConfigUpload", "Invalid identifier. Identifier: %d", identifier.get());
				request.completeWithBadRequest();
				return;
			}

			// Notify about the removed upload and report it to the client.
			isTrs.appendFmt(getClass(), "processStopConfigUpload", "Config upload stopped. Identifier: %d", identifier.get());

			// Complete the request.
			request.complete();
		}

		/**
		 * Process RPC requests asking for the data of an config upload.
		 *
		 * <p>After checking for user privileges, search for the peer acting as handler for the requested upload
		 * and get the data of it.</p>
		 *
		 * @param request The RPC request from the client containing the identification data of the client.
		 */
		private void processGetConfigUploadData(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");

			// Check permission
			{
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try {
					final Permissions permissions = User.getPermissions(user);
					if(!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
						isTrs.appendFmtNotable(getClass(), "processGetConfigUploadData", "User has no permission to get the config upload data. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the config upload data."));
						return;
					}
				} finally {
					References.<User>cleanup(user);
				}
			}

			request.sessionOrCreateSession().refresh();

			// Get the identifier from the payload.
			final PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");
			// If not found, response with a bad request as we cannot deliver the data to the client.
			if (!identifier.isPresent()) {
				isTrs.setNotable();
				isTrs.append(getClass(), "processGetConfigUploadData", "Identifier parameter not found.");
				request.completeWithBadRequest();
				return;
			}

			// Find the appropriate peer to deliver the data to and get the data.
			final PbOptional<ConfigUploadPeer> peer = intPeers.get(identifier.get());
			// Declared outside the try so the result outlives the peer reference, which is
			// released in the finally before the response is built.
			final PbOptional<ConfigStatusConfiguration> config;
			try {
				// If not found, do not proceed and response with a bad request. Log the event.
				if (!peer.isPresent()) {
					isTrs.setNotable();
					isTrs.appendFmt(getClass(), "processGetConfigUploadData", "Invalid identifier. Identifier: %d", identifier.get());
					request.completeWithBadRequest();
					return;
				}

				// Get the configuration data of that upload.
				config = peer.get().getConfig();
			} finally {
				References.<ConfigUploadPeer>cleanup(peer);
			}

			// Log
			isTrs.appendFmt(getClass(), "processGetConfigUploadData", "Config upload data requested. Identifier: %d", identifier.get());

			// Generate the response and include the data.
			final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
			// An absent config still completes successfully, just with no "config" entry in the
			// payload.
			if (config.isPresent()) {
				payloadBuilder.setStore(
					"config",
					config.get().store(false, true, true)
				);
			}

			request.complete(payloadBuilder.build());
		}
	}
}
