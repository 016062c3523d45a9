/*
 * Serves seven RPC functions that let a user with administration access and read-write
 * configuration-mode access open a file-explorer session over a server resource tree, upload files
 * into it, stop uploads, create directories, delete files or directories, and switch unpacking of
 * uploaded zip files. The outer class only wraps an Imp; Imp registers every function on one
 * shared request queue, and the task's run loop drains that queue and dispatches each request by
 * its function to a process method. Each process method checks the user's permissions, refreshes
 * the caller's session, validates the payload and then acts on a session. Sessions live in a map
 * keyed by a random integer that the init call returns and every later call must send back as
 * "sessionIdentifier". On release the functions are unregistered and the queue, the session map
 * and the retained collaborators are released.
 */
package de.galberex.anfe.resource_exploror;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadRegistration;
import de.galberex.anfe.web_backend.file_upload.IdBasedMultipartFileUploadConnectionsService;
import de.galberex.anfe.web_backend.file_upload.IdBasedMultipartFileUploadConnectionsServiceOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

public final class ResourceExplorerRpcService extends SyncHaltTaskTemplate {
	/**
	 * Reference-counting sort that identifies instances of the wrapper class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE, ResourceExplorerRpcService.class);

	/**
	 * Published table of every function this service answers; each of the seven entries carries
	 * PbDefaultable.getDefault(), so no function sets its own duration.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	private static final RpcFunction INIT_RESOURCE_EXPLORER_SESSION;
	private static final RpcFunction STOP_RESOURCE_EXPLORER_SESSION;
	private static final RpcFunction START_FILE_UPLOAD;
	private static final RpcFunction STOP_FILE_UPLOAD;
	private static final RpcFunction CREATE_DIRECTORY;
	private static final RpcFunction DELETE_FILE_OR_DIRECTORY;
	private static final RpcFunction UNPACK_UPLOADED_ZIP_FILES;

	static {
		// These names are the identifiers clients call; runImpl dispatches by equals against these
		// same constants, so a renamed constant changes routing and registration together.
		INIT_RESOURCE_EXPLORER_SESSION = RpcFunction.newInstance("ANYNODEFE_INIT_RESOURCE_EXPLORER_SESSION");
		STOP_RESOURCE_EXPLORER_SESSION = RpcFunction.newInstance("ANYNODEFE_STOP_RESOURCE_EXPLORER_SESSION");
		START_FILE_UPLOAD = RpcFunction.newInstance("ANYNODEFE_START_RESOURCE_EXPLORER_FILE_UPLOAD");
		STOP_FILE_UPLOAD = RpcFunction.newInstance("ANYNODEFE_STOP_RESOURCE_EXPLORER_FILE_UPLOAD");
		CREATE_DIRECTORY = RpcFunction.newInstance("ANYNODEFE_RESOURCE_EXPLORER_CREATE_DIRECTORY");
		DELETE_FILE_OR_DIRECTORY = RpcFunction.newInstance("ANYNODEFE_RESOURCE_EXPLORER_DELETE_FILE_OR_DIRECTORY");
		UNPACK_UPLOADED_ZIP_FILES = RpcFunction.newInstance("ANYNODEFE_RESOURCE_EXPLORER_UNPACK_UPLOADED_ZIP_FILES");
		final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
		rpcFunctionsBuilder.put(ResourceExplorerRpcService.INIT_RESOURCE_EXPLORER_SESSION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(ResourceExplorerRpcService.STOP_RESOURCE_EXPLORER_SESSION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(ResourceExplorerRpcService.START_FILE_UPLOAD, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(ResourceExplorerRpcService.STOP_FILE_UPLOAD, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(ResourceExplorerRpcService.CREATE_DIRECTORY, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(ResourceExplorerRpcService.DELETE_FILE_OR_DIRECTORY, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(ResourceExplorerRpcService.UNPACK_UPLOADED_ZIP_FILES, PbDefaultable.getDefault());
		// copyOf turns the builder into an immutable map, so callers of RPC_FUNCTIONS cannot add
		// or remove entries.
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	public static ResourceExplorerRpcService
			newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
						UserManagement userManagement,
						BackendSelectionService backendSelectionService,
						IdBasedFileUploadRegistration fileUploadRegistration,
						TraceAnchorFactory anchorFactory) {
		// The finally hands back the reference this method got from constructing imp, both after
		// the wrapper is built and when its constructor throws.
		ResourceExplorerRpcService.Imp imp = new ResourceExplorerRpcService.Imp(rpcFunctionRegistrar,
				userManagement,
				backendSelectionService,
				fileUploadRegistration,
				anchorFactory);
		try {
			return new ResourceExplorerRpcService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private ResourceExplorerRpcService(final ResourceExplorerRpcService.Imp imp) {
		super(ResourceExplorerRpcService.SORT, imp);
	}

	/**
	 * Holds all state and does all work; requests are handled one at a time inside runImpl, so the
	 * session map is touched only from the task.
	 */
	final static class Imp extends SyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, ResourceExplorerRpcService.Imp.class);

		/**
		 * Fields prefixed fix are retained in the constructor and released in onReleaseImpl.
		 */
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendSelectionService fixBackendSelectionService;
		private final IdBasedFileUploadRegistration fixFileUploadRegistration;

		/**
		 * Single queue that all seven functions deliver to; the task is woken through it once
		 * startImpl has run.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * SecureRandom yields session identifiers that cannot be predicted from ones handed out
		 * earlier.
		 */
		private final Random intRandom = new SecureRandom();
		/**
		 * Open explorer sessions by identifier; init adds entries, stop removes them, and the
		 * other functions only look them up.
		 */
		private final ReferenceCountedObjectMap.Builder<Integer, ResourceExplorerSession> intExplorerSessions = ReferenceCountedObjectMap.Builder
				.newInstance();

		private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar,
					final UserManagement userManagement,
					final BackendSelectionService backendSelectionService,
					final IdBasedFileUploadRegistration fileUploadRegistration,
					final TraceAnchorFactory anchorFactory) {
			super(ResourceExplorerRpcService.Imp.SORT, ResourceExplorerRpcService.class, anchorFactory);
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			// The registrar is retained before functions are added, so it stays valid until
			// onReleaseImpl removes those functions.
			this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			this.fixRpcFunctionRegistrar.addFunction(ResourceExplorerRpcService.INIT_RESOURCE_EXPLORER_SESSION,
					this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(ResourceExplorerRpcService.STOP_RESOURCE_EXPLORER_SESSION,
					this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(ResourceExplorerRpcService.START_FILE_UPLOAD, this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(ResourceExplorerRpcService.STOP_FILE_UPLOAD, this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(ResourceExplorerRpcService.CREATE_DIRECTORY, this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(ResourceExplorerRpcService.DELETE_FILE_OR_DIRECTORY,
					this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(ResourceExplorerRpcService.UNPACK_UPLOADED_ZIP_FILES,
					this.intRequestQueue);
			this.fixUserManagement = References.retain(userManagement);
			this.fixBackendSelectionService = References.retain(backendSelectionService);
			this.fixFileUploadRegistration = References.retain(fileUploadRegistration);
		}

		@Override
		protected void onReleaseImpl() {
			// Functions are removed before the registrar is released, so no further requests are
			// routed into the queue being torn down.
			this.fixRpcFunctionRegistrar.removeFunction(ResourceExplorerRpcService.INIT_RESOURCE_EXPLORER_SESSION);
			this.fixRpcFunctionRegistrar.removeFunction(ResourceExplorerRpcService.STOP_RESOURCE_EXPLORER_SESSION);
			this.fixRpcFunctionRegistrar.removeFunction(ResourceExplorerRpcService.START_FILE_UPLOAD);
			this.fixRpcFunctionRegistrar.removeFunction(ResourceExplorerRpcService.STOP_FILE_UPLOAD);
			this.fixRpcFunctionRegistrar.removeFunction(ResourceExplorerRpcService.CREATE_DIRECTORY);
			this.fixRpcFunctionRegistrar.removeFunction(ResourceExplorerRpcService.DELETE_FILE_OR_DIRECTORY);
			this.fixRpcFunctionRegistrar.removeFunction(ResourceExplorerRpcService.UNPACK_UPLOADED_ZIP_FILES);
			// The task is detached from the queue before it is cleared, so clearing pending
			// requests cannot wake a task that is being released.
			this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());
			this.intRequestQueue.clear();
			// Releasing the map releases the sessions it still holds, including ones a client
			// never stopped.
			References.cleanupNullable(this.intExplorerSessions);
			References.cleanup(this.fixRpcFunctionRegistrar);
			References.cleanup(this.fixUserManagement);
			References.cleanup(this.fixBackendSelectionService);
			References.cleanup(this.fixFileUploadRegistration);
			References.cleanup(this.intRequestQueue);
		}

		@Override
		protected void startImpl() {
			// Links the queue to the task's alertable so a request that becomes pollable wakes the
			// task and leads to runImpl.
			this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
		}

		@Override
		protected void runImpl() {
			// Drains the queue completely on each run; the loop ends only when poll returns an
			// empty optional.
			while (true) {
				final PbOptional<RpcRequest> request = this.intRequestQueue.poll();
				try {
					if (!request.isPresent()) {
						break;
					}
					// Attaches the request to the trace below this task before any processing, so
					// its log lines sit under the task's trace.
					request.get().completeAnchor(this.isTrs.childAnchorFactory());
					if (request.get().getFunction().equals(ResourceExplorerRpcService.INIT_RESOURCE_EXPLORER_SESSION)) {
						this.processInitResourceExplorerSession(request.get());
					} else if (request.get().getFunction().equals(ResourceExplorerRpcService.STOP_RESOURCE_EXPLORER_SESSION)) {
						this.processStopResourceExplorerSession(request.get());
					} else if (request.get().getFunction().equals(ResourceExplorerRpcService.START_FILE_UPLOAD)) {
						this.processStartFileUpload(request.get());
					} else if (request.get().getFunction().equals(ResourceExplorerRpcService.STOP_FILE_UPLOAD)) {
						this.processStopFileUpload(request.get());
					} else if (request.get().getFunction().equals(ResourceExplorerRpcService.CREATE_DIRECTORY)) {
						this.processCreateDirectory(request.get());
					} else if (request.get().getFunction().equals(ResourceExplorerRpcService.DELETE_FILE_OR_DIRECTORY)) {
						this.processDeleteFileOrDirectory(request.get());
					} else if (request.get().getFunction().equals(ResourceExplorerRpcService.UNPACK_UPLOADED_ZIP_FILES)) {
						this.processUnpackUploadedZipFiles(request.get());
					} else {
						this.isTrs.setNotable();
						this.isTrs.appendFmt(this.getClass(), "runImpl", "Unexpected request: %s", request.get().getFunction());
						request.get().completeWithInternalServerError();
					}
				} finally {
					// The polled request is released in finally, so a process method that throws
					// still gives back its reference.
					References.cleanup(request);
				}

			}
			// Registers the task's alertable again once the queue is empty, as startImpl does, so
			// a later request can wake the task.
			this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
		}

		/**
		 * Opens a session: the payload needs "root", parsed as a ResourceExplorerRoot, and
		 * "directory", parsed as one path component; the explorer's base path is the root's path
		 * prefix with that component appended, for example HTTP_SERVER with directory "foo" gives
		 * that root's prefix followed by "foo".
		 */
		private void processInitResourceExplorerSession(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
			try {
				final Permissions permissions = User.getPermissions(user);
				if (!(permissions.getAdministration().includes(AccessPrivilege.ACCESS)
						&& permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
					this.isTrs.appendFmtNotable(this.getClass(),
							"processGetAnynodeConfig",
							"User has no permission to open resource explorer session. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(
							AnynodefeNoPermissionRpcException.newInstance("No permission to open resource explorer session."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			// The session refresh happens after the permission check but before payload checks, so
			// a malformed request from a permitted user still refreshes its session.
			request.sessionOrCreateSession().refresh();
			final PbOptional<ResourceExplorerRoot> root = ResourceExplorerRoot.fromString(request.getPayload().getValue("root"));
			final PbOptional<ResNameComponent> directory = ResNameComponent
					.fromString(request.getPayload().getValue("directory"));
			// Either field failing to parse ends with a bad request before any backend, adapter or
			// session is created.
			if (!root.isPresent() || !directory.isPresent()) {
				request.completeWithBadRequest();
				return;
			}
			final ResourceExplorerOptions.Builder optionsBuilder = ResourceExplorerOptions.Builder
					.newInstance(ResNameUtils.appendComponent(root.get().getPathPrefix(), directory.get()));
			// The backend reference is released in the outer finally, also when an unsupported
			// root throws.
			final Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();
			final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
			try {
				switch (root.get()) {
				case HTTP_SERVER: {
					final ResourceExplorerAdapter adapter = AnynodeResourceExplorerAdapter.newInstance(backend,
							this.isTrs.parentAnchorFactory());
					try {
						// nextInt covers the whole int range, so negative values and zero are
						// valid identifiers; the value is put in the response before the session
						// is built.
						final int sessionIdentifier = this.intRandom.nextInt();
						payloadBuilder.setValueInt("sessionIdentifier", sessionIdentifier);
						final ResourceExplorerSession explorerSession = ResourceExplorerSession.newInstance(adapter,
								request.eventTransferSession(),
								optionsBuilder.build(),
								sessionIdentifier,
								this.isTrs.parentAnchorFactory());
						try {
							// The local reference from newInstance is handed back in finally, also
							// when put throws.
							this.intExplorerSessions.put(sessionIdentifier, explorerSession);
						} finally {
							References.cleanup(explorerSession);
						}
					} finally {
						// The adapter is released after the session has been built from it.
						References.cleanupNullable(adapter);
					}
					break;
				}
				default:
					// Only HTTP_SERVER is handled; any other root throws UnimplementedEnumError.
					throw new UnimplementedEnumError(root.get());
				}
			} finally {
				References.cleanup(backend);
			}
			// The response carries only "sessionIdentifier", which the client sends with every
			// later call.
			request.complete(payloadBuilder.build());
		}

		/**
		 * Ends a session: the identifier must be present and known, else a bad request; stopping
		 * the same identifier twice makes the second call a bad request because the first removed
		 * the entry.
		 */
		private void processStopResourceExplorerSession(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
			try {
				final Permissions permissions = User.getPermissions(user);
				if (!(permissions.getAdministration().includes(AccessPrivilege.ACCESS)
						&& permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
					this.isTrs.appendFmtNotable(this.getClass(),
							"processGetAnynodeConfig",
							"User has no permission to stop resource explorer session. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(
							AnynodefeNoPermissionRpcException.newInstance("No permission to stop resource explorer session."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			request.sessionOrCreateSession().refresh();
			final PbOptional<Integer> sessionIdentifier = request.getPayload().getValueInt("sessionIdentifier");
			// The || short-circuits, so get() is only reached when the identifier is present.
			if (!sessionIdentifier.isPresent() || !this.intExplorerSessions.containsKey(sessionIdentifier.get())) {
				request.completeWithBadRequest();
				return;
			}
			this.intExplorerSessions.remove(sessionIdentifier.get());
			request.complete();
		}

		/**
		 * Starts an upload into a known session at the parsed "path": a multipart upload
		 * connection is created with default options, its connection identifier goes back as
		 * "fileIdentifier", and the session is told to receive the upload through that connection.
		 */
		private void processStartFileUpload(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
			try {
				final Permissions permissions = User.getPermissions(user);
				if (!(permissions.getAdministration().includes(AccessPrivilege.ACCESS)
						&& permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
					this.isTrs.appendFmtNotable(this.getClass(),
							"processGetAnynodeConfig",
							"User has no permission to stop resource explorer session. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(
							AnynodefeNoPermissionRpcException.newInstance("No permission to stop resource explorer session."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			request.sessionOrCreateSession().refresh();
			final PbOptional<Integer> sessionIdentifier = request.getPayload().getValueInt("sessionIdentifier");
			if (!sessionIdentifier.isPresent() || !this.intExplorerSessions.containsKey(sessionIdentifier.get())) {
				request.completeWithBadRequest();
				return;
			}
			final PbStore payload = request.getPayload();
			final PbOptional<ResName> path = ResName.fromString(payload.getValue("path"));
			if (!path.isPresent()) {
				request.completeWithBadRequest();
				return;
			}
			final PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
			// A PbException from creating the connection, reading its identifier or initiating the
			// upload turns into a bad request with no payload; the local connection reference is
			// released in every case.
			final IdBasedMultipartFileUploadConnectionsService uploadConnection = this.fixFileUploadRegistration
					.newMultipartFileUpload(IdBasedMultipartFileUploadConnectionsServiceOptions.getDefaultInstance());
			try {
				// The client addresses the upload with this "fileIdentifier".
				responseBuilder.setValueInt("fileIdentifier", uploadConnection.getConnectionIdentifier());
				final PbOptional<ResourceExplorerSession> explorerSession = this.intExplorerSessions
						.get(sessionIdentifier.get());
				try {
					if (explorerSession.isPresent()) {
						explorerSession.get().initiateFileUpload(uploadConnection,
								path.get(),
								request.eventTransferSession());
					}
				} finally {
					References.cleanup(explorerSession);
				}
			} catch (final PbException e) {
				request.completeWithBadRequest();
				return;
			} finally {
				References.cleanup(uploadConnection);
			}
			request.complete(responseBuilder.build());
		}

		/**
		 * Stops the current upload of a known session; a PbException from the session is answered
		 * with a bad request instead of success.
		 */
		private void processStopFileUpload(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
			try {
				final Permissions permissions = User.getPermissions(user);
				if (!(permissions.getAdministration().includes(AccessPrivilege.ACCESS)
						&& permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
					this.isTrs.appendFmtNotable(this.getClass(),
							"processGetAnynodeConfig",
							"User has no permission to stop resource explorer session. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(
							AnynodefeNoPermissionRpcException.newInstance("No permission to stop resource explorer session."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			request.sessionOrCreateSession().refresh();
			final PbOptional<Integer> sessionIdentifier = request.getPayload().getValueInt("sessionIdentifier");
			if (!sessionIdentifier.isPresent() || !this.intExplorerSessions.containsKey(sessionIdentifier.get())) {
				request.completeWithBadRequest();
				return;
			}
			final PbOptional<ResourceExplorerSession> explorerSession = this.intExplorerSessions.get(sessionIdentifier.get());
			try {
				if (explorerSession.isPresent()) {
					explorerSession.get().stopFileUpload();
				}
			} catch (final PbException e) {
				request.completeWithBadRequest();
				return;
			} finally {
				References.cleanup(explorerSession);
			}
			request.complete();
		}

		/**
		 * Creates a directory at the parsed "directoryPath" inside a known session and completes
		 * with an empty response.
		 */
		private void processCreateDirectory(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
			try {
				final Permissions permissions = User.getPermissions(user);
				if (!(permissions.getAdministration().includes(AccessPrivilege.ACCESS)
						&& permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
					this.isTrs.appendFmtNotable(this.getClass(),
							"processGetAnynodeConfig",
							"User has no permission to create directory. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to create directory."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			request.sessionOrCreateSession().refresh();
			final PbOptional<Integer> sessionIdentifier = request.getPayload().getValueInt("sessionIdentifier");
			final PbOptional<ResName> directoryPath = ResName.fromString(request.getPayload().getValue("directoryPath"));
			// directoryPath is checked first and sessionIdentifier before containsKey, so get() on
			// the identifier runs only when it is present.
			if (!directoryPath.isPresent() || !sessionIdentifier.isPresent()
					|| !this.intExplorerSessions.containsKey(sessionIdentifier.get())) {
				request.completeWithBadRequest();
				return;
			}
			final PbOptional<ResourceExplorerSession> explorerSession = this.intExplorerSessions.get(sessionIdentifier.get());
			try {
				if (explorerSession.isPresent()) {
					explorerSession.get().addDirectory(directoryPath.get());
				}
			} finally {
				References.cleanup(explorerSession);
			}
			request.complete();
		}

		/**
		 * Deletes the file or directory at the parsed "path" inside a known session and completes
		 * with an empty response.
		 */
		private void processDeleteFileOrDirectory(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
			try {
				final Permissions permissions = User.getPermissions(user);
				if (!(permissions.getAdministration().includes(AccessPrivilege.ACCESS)
						&& permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
					this.isTrs.appendFmtNotable(this.getClass(),
							"processDeleteFileOrDirectory",
							"User has no permission to delete files. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to delete files."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			request.sessionOrCreateSession().refresh();
			final PbOptional<Integer> sessionIdentifier = request.getPayload().getValueInt("sessionIdentifier");
			final PbOptional<ResName> path = ResName.fromString(request.getPayload().getValue("path"));
			// Any of the three conditions failing gives a bad request before the session is
			// fetched.
			if (!path.isPresent() || !sessionIdentifier.isPresent()
					|| !this.intExplorerSessions.containsKey(sessionIdentifier.get())) {
				request.completeWithBadRequest();
				return;
			}
			final PbOptional<ResourceExplorerSession> explorerSession = this.intExplorerSessions.get(sessionIdentifier.get());
			try {
				if (explorerSession.isPresent()) {
					explorerSession.get().deleteFileOrDirectory(path.get());
				}
			} finally {
				References.cleanup(explorerSession.get());
			}
			request.complete();
		}

		/**
		 * Sets whether a known session unpacks uploaded zip files, taken from the boolean
		 * "unpackZipFiles" in the payload.
		 */
		private void processUnpackUploadedZipFiles(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
			try {
				final Permissions permissions = User.getPermissions(user);
				if (!(permissions.getAdministration().includes(AccessPrivilege.ACCESS)
						&& permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
					this.isTrs.appendFmtNotable(this.getClass(),
							"processDeleteFileOrDirectory",
							"User has no permission to delete files. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to unpack zip files."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			request.sessionOrCreateSession().refresh();
			final PbOptional<Integer> sessionIdentifier = request.getPayload().getValueInt("sessionIdentifier");
			final PbOptional<Boolean> unpackZipFiles = request.getPayload().getValueBool("unpackZipFiles");
			// A missing flag, a missing identifier or an unknown session gives a bad request.
			if (!unpackZipFiles.isPresent() || !sessionIdentifier.isPresent()
					|| !this.intExplorerSessions.containsKey(sessionIdentifier.get())) {
				request.completeWithBadRequest();
				return;
			}
			final PbOptional<ResourceExplorerSession> explorerSession = this.intExplorerSessions.get(sessionIdentifier.get());
			try {
				if (explorerSession.isPresent()) {
					// The optional holding the flag itself is handed on, not the unwrapped
					// boolean.
					explorerSession.get().setUnpackUploadedZipFiles(unpackZipFiles);
				}
			} finally {
				References.cleanup(explorerSession.get());
			}
			request.complete();
		}
	}
}
