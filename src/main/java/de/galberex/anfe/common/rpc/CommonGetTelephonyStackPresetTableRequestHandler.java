package de.galberex.anfe.common.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.application.ApplicationUtils;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetTable;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcUserManagementRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;

import java.io.File;
import java.io.IOException;

/**
 * {@link CommonGetTelephonyStackPresetTableRequestHandler} is the server
 * request handler for the common get custom telephony stack presets command.
 */
public final class CommonGetTelephonyStackPresetTableRequestHandler extends AnynodefeRpcUserManagementRequestHandler {

	/** The instance of the reference count object sort. */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			CommonGetTelephonyStackPresetTableRequestHandler.class);

	/**
	 * The rpc function of
	 * {@link CommonGetTelephonyStackPresetTableRequestHandler}.
	 */
	private static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_COMMON_GET_TELEPHONY_STACK_PRESET_TABLE");

	/** The directory of the presets. */
	private static final File PRESETS_DIR = new File(ApplicationUtils.getInstallationDirectory(), "presets");

	/** The directory of the user presets. */
	private static final File USER_PRESETS_DIR = new File(ApplicationUtils.getConfigurationDirectory(), "presets");

	/**
	 * Creates a {@link CommonGetTelephonyStackPresetTableRequestHandler} instance.
	 * 
	 * @param userManagement
	 *            the user management
	 * 
	 * @return the newly created {@link CommonGetTelephonyStackPresetTableRequestHandler}
	 */
	public static CommonGetTelephonyStackPresetTableRequestHandler newInstance(UserManagement userManagement) {
		return new CommonGetTelephonyStackPresetTableRequestHandler(userManagement);
	}

	/**
	 * Instantiates a new {@link CommonGetTelephonyStackPresetTableRequestHandler}.
	 * 
	 * @param userManagement
	 *            the user management
	 */
	private CommonGetTelephonyStackPresetTableRequestHandler(UserManagement userManagement) {
		super(SORT, userManagement);
	}

	/** {@inheritDoc}. */
	@Override
	public RpcFunction getFunction() {
		return FUNCTION;
	}

	/** {@inheritDoc}. */
	@Override
	public void handle(RpcRequest request) {
		PbArguments.checkNotNull(request, "request");
		// Refresh session
		request.sessionOrCreateSession().refresh();
		// Check if the user has the corresponding rights
		PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
		try {
			Permissions permissions = User.getPermissions(user);
			// Only ACCESS on the user interface passes; a missing user has to fail this check, or
			// the presets would be exposed.
			if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
				request.traceStream().setNotable();
				request.traceStream().appendFmt(this.getClass(), "handle", "User has no permission to get the custom Node presets. User: %s",
						User.getDisplayNameTrs(user));
				// Complete with no permission error
				request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the custom Node presets."));
				return;
			}
		} finally {
			// The user reference is released before the file work is scheduled, so the task never
			// holds it.
			References.cleanup(user);
		}
		// Schedule to get the presets and complete
		Task.scheduleExclusive(request, new Task.TaskFunction() {

			/** {@inheritDoc} */
			@Override
			public void run(Task task) {
				PbArguments.checkNotNull(task, "task");
				try {
					TelephonyStackPresetTable.Builder presetsBuilder = TelephonyStackPresetTable.Builder.newInstance();
					// Read preset files from the installation directory
					// First check if the preset directory is available
					if (PRESETS_DIR.exists() && PRESETS_DIR.isDirectory()) {
						// Read all relevant files from the preset directory
						File[] files = PRESETS_DIR.listFiles();
						// listFiles returns null on an I/O error or when the path cannot be
						// listed, which is different from an empty directory.
						if (files != null) {
							for (File file : files) {
								// Only parse files
								if (file.isFile()) {
									PbStore store;
									try {
										// A file that cannot be read or parsed is skipped
										// silently, and the rest of the files are still loaded.
										store = PbStore.Builder.decodeFrom(file, PbStore.EncodingType.TEXTUAL_ENCODING).build();
									} catch (PbParsingException e1) {
										// Continue with next file
										continue;
									} catch (IOException e1) {
										// Continue with next file
										continue;
									}
									try {
										// Restore preset and add it to the
										// presets
										presetsBuilder.add(TelephonyStackPreset.restore(store));
									} catch (PbRestorationException e1) {
										// Continue with next preset
									}
								}
							}
						} else {
							request.traceStream().setNotable();
							request.traceStream().appendFmt(this.getClass(), "run", "Could not read the preset directory \"%s\".", PRESETS_DIR);
						}
					} else {
						request.traceStream().appendFmt(this.getClass(), "run", "The preset directory \"%s\" is not available.", PRESETS_DIR);
					}
					// Read preset files from the configuration directory
					// First check if the user preset directory is available
					if (USER_PRESETS_DIR.exists() && USER_PRESETS_DIR.isDirectory()) {
						// Read all relevant files from the user preset
						// directory
						File[] files = USER_PRESETS_DIR.listFiles();
						if (files != null) {
							for (File file : files) {
								// Only parse files
								if (file.isFile()) {
									PbStore store;
									try {
										store = PbStore.Builder.decodeFrom(file, PbStore.EncodingType.TEXTUAL_ENCODING).build();
									} catch (PbParsingException e1) {
										// Continue with next file
										continue;
									} catch (IOException e1) {
										// Continue with next file
										continue;
									}
									try {
										// Restore preset and add it to the
										// presets
										presetsBuilder.add(TelephonyStackPreset.restore(store));
									} catch (PbRestorationException e1) {
										// Continue with next preset
									}
								}
							}
						} else {
							request.traceStream().setNotable();
							request.traceStream().appendFmt(this.getClass(), "run", "Could not read the user preset directory \"%s\".",
									USER_PRESETS_DIR);
						}
					} else {
						request.traceStream().appendFmt(this.getClass(), "run", "The user preset directory \"%s\" is not available.", USER_PRESETS_DIR);
					}
					// The number of read presets
					request.traceStream().appendFmt(this.getClass(), "run", "Number of read presets: %d", presetsBuilder.size());
					// Complete
					request.complete(CommonGetTelephonyStackPresetTableResponseData.Builder.newInstance()
							.setTelephonyStackPresetTable(presetsBuilder.build()).build().store(PbStoreOptions.SERIALIZATION_INSTANCE));
				} finally {
					// The task is halted in finally, so an exception during loading still ends it;
					// the request is then left without a completion.
					task.halt();
				}
			}
		});
	}
}
