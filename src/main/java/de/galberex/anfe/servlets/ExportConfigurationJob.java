/*
 * Serves a configuration export as a file download over a web server connection, driven by a Task.
 * The outer ExportConfigurationJob creates and starts an Imp, forwards completeAnchor to it, and
 * halts and releases it on release. The task's first run checks the session user's permissions,
 * resolves the optional backendName parameter to a backend, and merges the working-copy config
 * into the backend's partitioning. It then encodes the result as a textual PbStore and starts
 * sending it under a generated file name. Later runs, woken by the download's end signal, trace
 * any failure and end the task; each early exit sends a plain text message and ends the task.
 */
package de.galberex.anfe.servlets;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.file_download.FileDownloadConnection;
import de.galberex.anfe.file_download.FileDownloadConnectionException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerSession;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.pb.PbRuntimeInfo;

public final class ExportConfigurationJob extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ExportConfigurationJob.class);

	////////////////////////////////////////////////////////////
	//  Creation

	public static ExportConfigurationJob newInstance(UserManagement userManagement, WebServerConnection connection, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
		return new ExportConfigurationJob(userManagement, connection, backendsService, anchorFactory);
	}

	////////////////////////////////////////////////////////////
	//  Members

	private final Imp imp;

	////////////////////////////////////////////////////////////
	//  Construction

	private ExportConfigurationJob(UserManagement userManagement, WebServerConnection connection, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
		super(SORT);
		// Imp is started in the constructor, so the task is scheduled as soon as the job exists
		// and newInstance needs no separate start call.
		this.imp = new Imp(userManagement, connection, backendsService, anchorFactory);
		this.imp.start();
	}

	////////////////////////////////////////////////////////////
	//  API

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		// The release check runs under the outer monitor before the call is forwarded to imp.
		synchronized (this.isMonitor) {
			this.checkReleased();
			this.imp.completeAnchor(anchorFactory);
		}
	}

	////////////////////////////////////////////////////////////
	//  Lifecycle

	@Override
	protected void onRelease() {
		// Halts imp before dropping this object's reference to it.
		this.imp.halt();
		References.cleanup(this.imp);
	}


	////////////////////////////////////////////////////////////
	//  Nested Classes

	static final class Imp extends BaseReferenceCountedObject {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		////////////////////////////////////////////////////////////
		//  Associations

		private final TraceStream isTrs = Trace.newStream(ExportConfigurationJob.class);
		/**
		 * The task runs TaskFunc; start() schedules it, and it runs again when the download result
		 * signals its end.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());

		////////////////////////////////////////////////////////////
		//  Members

		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		private final WebServerConnection fixConnection;

		/**
		 * Both fields stay null until the first run starts the download; run uses a null
		 * intDownloadResult to tell the first pass from later passes.
		 */
		private FileDownloadConnection intFileDownloadConnection;
		private PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> intDownloadResult;

		////////////////////////////////////////////////////////////
		//  Construction

		private Imp(UserManagement userManagement, WebServerConnection connection, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
			super(SORT);
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(connection, "connection");
			PbArguments.checkNotNull(backendsService, "backendsService");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			// Completes the trace stream's anchor before anything else, linking this job's trace
			// to the caller's.
			anchorFactory.createAndComplete(this.isTrs);
			// init final fields
			this.fixUserManagement = References.retain(userManagement);
			this.fixBackendsService = References.retain(backendsService);
			this.fixConnection = References.retain(connection);
		}

		////////////////////////////////////////////////////////////
		//  API

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (this.isMonitor) {
				this.checkReleased();
				anchorFactory.createAndComplete(this.isTrs);
			}
		}

		public void halt() {
		}

		////////////////////////////////////////////////////////////
		//  Lifecycle

		@Override
		protected void onRelease() {
			// Releases user management, the backends service and the trace stream under the
			// monitor; fixConnection is released by endTask instead.
			synchronized (this.isMonitor) {
				this.isTrs.append(this.getClass(), "onRelease",
						"Release");

				// release references
				References.cleanup(this.fixUserManagement);
				References.cleanup(this.fixBackendsService);
				References.cleanup(this.isTrs);
			}
		}

		////////////////////////////////////////////////////////////
		//  Start/Run

		private void start() {
			// The closure is set before schedule, so it is in place when run first executes.
			this.isTask.setClosure(this);
			this.isTask.schedule();
		}

		////////////////////////////////////////////////////////////
		//  Nested Classes

		private final class TaskFunc implements Task.TaskFunction {

			////////////////////////////////////////////////////////////
			//  Run

			@Override
			public void run(Task task) {
				// The whole run body executes under Imp's monitor, after checkReleased, so it is
				// serialized with completeAnchor and onRelease.
				final String trsMethod = "run";
				synchronized (Imp.this.isMonitor) {
					Imp.this.checkReleased();
					// Only the first run does the export work; later runs skip straight to
					// checking whether the download has ended.
					if (Imp.this.intDownloadResult == null) {

						/* get or create session */
						final WebServerSession session = Imp.this.fixConnection.getSessionOrCreateSession();

						/* invalidate new session */
						PbOptional<UsrUser> genericUser;
						try {
							if (session.isNew()) {
								session.invalidate();
							}

							/* get user */
							genericUser = session.getUser();
						} finally {
							References.cleanup(session);
						}

						try {
							// The check needs both API ACCESS and read access to configuration
							// mode, and failing either one sends a message and ends the task.
							final PbOptional<User> user = Imp.this.fixUserManagement.lookup(genericUser);
							try {

								/* check user's permissions */
								final Permissions permission = User.getPermissions(user);
								if (!permission.getApi().includes(AccessPrivilege.ACCESS)
										|| !permission.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS)) {
									Imp.this.isTrs.setNotable();
									Imp.this.isTrs.appendFmt(this.getClass(), trsMethod,
											"User has not permission to export the configuration. User: %s",
											User.getDisplayNameTrs(user));
									Imp.this.fixConnection.sendUtf8String("No permission to export the configuration.");
									// The enclosing finally blocks still release user and
									// genericUser after this return.
									this.endTask();
									return;
								}
							} finally {
								References.cleanup(user);
							}
						} finally {
							References.cleanup(genericUser);
						}

						/* check for backend name parameter */
						PbOptional<AnynodefeBackendName> backendName = PbOptional.empty();

						{
							// The parameter is optional: when it is absent, backendName stays
							// empty and getBackend receives the empty optional; when it is present
							// but fails AnynodefeBackendName.isOk, the request is rejected.
							final PbOptional<String> backendNameStr = Imp.this.fixConnection.getRequestParameterValue("backendName");
							if (backendNameStr.isPresent()) {
								if (!AnynodefeBackendName.isOk(backendNameStr.get())) {
									Imp.this.isTrs.setNotable();
									Imp.this.isTrs.append(this.getClass(), trsMethod,
											"Invalid backendName parameter: " + backendNameStr.get());

									Imp.this.fixConnection.sendUtf8String("Invalid backendName parameter: " + backendNameStr.get());
									this.endTask();
									return;
								}

								backendName = PbOptional.of(AnynodefeBackendName.newInstance(backendNameStr.get()));
							}
						}

						/* load backend */
						final PbOptional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService.getBackend(backendName);
						PbOptional<AnynodeConfigSystemData> config;
						PbOptional<AnynodePartitioningSystemData> partitioning;
						try {
							if (!backend.isPresent()) {
								Imp.this.isTrs.setNotable();
								Imp.this.isTrs.append(this.getClass(), trsMethod, "Invalid backend name: " + backendName);
								Imp.this.fixConnection.sendUtf8String("Invalid backend name: " + backendName);
								this.endTask();
								return;
							}

							// getValue0 takes the first element of getConfig's result; config
							// comes from the working-copy service and partitioning from
							// anynodeConfigService.
							config = backend.get().anynodeConfigWorkingCopyService().getConfig().getValue0();
							partitioning = backend.get().anynodeConfigService().getPartitioning();
						} finally {
							References.cleanup(backend);
						}

						// If either value is missing, the export stops with its own message.
						if (!config.isPresent()) {
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.append(this.getClass(), trsMethod, "Getting anynode config failed.");
							Imp.this.fixConnection.sendUtf8String("Getting anynode config failed.");
							this.endTask();
							return;
						}

						if (!partitioning.isPresent()) {
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.append(this.getClass(), trsMethod, "Getting anynode decomposition failed.");
							Imp.this.fixConnection.sendUtf8String("Getting anynode decomposition failed.");
							this.endTask();
							return;
						}

						// The partitioning data is copied into a builder, its config is replaced
						// by the working-copy config, and the result is converted with the
						// partitioning's own generation options.
						final CsConfiguration csConfiguration = partitioning.get().getData().newBuilder()
								.setConfig(config.get().getData())
								.toCsConfiguration(partitioning.get().toCsConfigurationGenerationOptions());

						/* construct file name based on product, version, computer name and timestamp */
						final StringBuilder filenameBuilder = new StringBuilder("cs");
						if (csConfiguration.getInfo().isPresent()) {
							final PbRuntimeInfo pbRuntimeInfo = csConfiguration.getInfo().get();
							if (pbRuntimeInfo.getComputerName().isPresent()) {
								filenameBuilder.append("_");
								filenameBuilder.append(pbRuntimeInfo.getComputerName().get());
							}
							if (pbRuntimeInfo.getProduct().isPresent() && pbRuntimeInfo.getVersion().isPresent()) {
								filenameBuilder.append("_").append(pbRuntimeInfo.getProduct().get()).append("-");
								filenameBuilder.append(pbRuntimeInfo.getVersion().get().replace('.', '-'));
							} else {
								if (pbRuntimeInfo.getProduct().isPresent()) {
									filenameBuilder.append("_").append(pbRuntimeInfo.getProduct().get());
								}
								if (pbRuntimeInfo.getVersion().isPresent()) {
									filenameBuilder.append("_").append(pbRuntimeInfo.getVersion().get().replace('.', '-'));
								}
							}
						}

						final DateTime dateTime = DateTime.newInstanceNow();
						filenameBuilder.append("_");
						filenameBuilder.append(dateTime.getYear());
						{
							// Each component below 10 gets a leading zero, so month 3 and hour 7
							// append 03 and 07; the year is appended as it is, and the timestamp
							// fields have no separators between them.
							int temp = dateTime.getMonth();
							filenameBuilder.append(temp < 10
									? "0" + temp
									: temp);
						}
						{
							int temp = dateTime.getDay();
							filenameBuilder.append(temp < 10
									? "0" + temp
									: temp);
						}
						{
							int temp = dateTime.getHour();
							filenameBuilder.append(temp < 10
									? "0" + temp
									: temp);
						}
						{
							int temp = dateTime.getMinute();
							filenameBuilder.append(temp < 10
									? "0" + temp
									: temp);
						}
						{
							int temp = dateTime.getSecond();
							filenameBuilder.append(temp < 10
									? "0" + temp
									: temp);
						}

						filenameBuilder.append(".xzconfig");

						/* build store and convert to buffer */
						final PbStore configStore = csConfiguration.store(false, true, true,
								CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.ANYNODE);
						final PbBuffer buffer = configStore.encodeToImmutableBuffer(
								PbStore.EncodingType.TEXTUAL_ENCODING);

						/* send buffer to user */
						Imp.this.intFileDownloadConnection = FileDownloadConnection.newInstance(Imp.this.fixConnection, Imp.this.isTrs.parentAnchorFactory());
						Imp.this.intFileDownloadConnection.setFileName(filenameBuilder.toString());
						Imp.this.intFileDownloadConnection.setFileSize(buffer.size());

						// send returns a future result; its end signal wakes this task, which
						// reaches the isEnd check on a later run.
						Imp.this.intDownloadResult = Imp.this.intFileDownloadConnection.send(buffer);
						Imp.this.intDownloadResult.addEndSignalable(Imp.this.isTask.asSignalable());
					}

					// Any run before the download has ended returns here and waits for the end
					// signal.
					if (!Imp.this.intDownloadResult.isEnd()) {
						return;
					}

					try {
						// get rethrows a failed download's FileDownloadConnectionException; the
						// failure is only traced, and the task then ends the same way as on
						// success.
						Imp.this.intDownloadResult.get();
					} catch (FileDownloadConnectionException e) {
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.appendException(this.getClass(), trsMethod, "Download failed.", e);
					}

					/* end task when download is finished */
					this.endTask();
				}
			}

			////////////////////////////////////////////////////////////
			//  End

			public void endTask() {
				// Called on each early exit of the first run and once after the download ends. It
				// releases the download connection if one was created, then the web connection,
				// and then halts the task.
				final String trsMethod = "endTask";
				References.cleanupNullable(Imp.this.intFileDownloadConnection);
				References.cleanup(Imp.this.fixConnection);
				Imp.this.isTrs.append(this.getClass(), trsMethod, "Task halt.");
				Imp.this.isTask.halt();
			}

		}
	}
}
