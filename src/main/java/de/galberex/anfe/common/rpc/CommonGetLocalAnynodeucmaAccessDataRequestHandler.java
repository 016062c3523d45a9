package de.galberex.anfe.common.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcUserManagementRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.cs.CsConfigDomain;
import de.galberex.xzwo.ipc.access.IpcAccessData;

import java.io.IOException;

/**
 * {@link CommonGetLocalAnynodeucmaAccessDataRequestHandler} is the server
 * request handler for the common get local anynodeucma access data command.
 */
public final class CommonGetLocalAnynodeucmaAccessDataRequestHandler extends AnynodefeRpcUserManagementRequestHandler {

	/** The instance of the reference count object sort. */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			CommonGetLocalAnynodeucmaAccessDataRequestHandler.class);

	/** The anynodeucma product name. */
	public static final String PRODUCT_NAME = "anynodeucma";

	/** The anynodeucma product friendly name. */
	public static final String PRODUCT_FRIENDLY_NAME = "anynode ucma";

	/**
	 * The rpc function of
	 * {@link CommonGetLocalAnynodeucmaAccessDataRequestHandler}.
	 */
	private static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_COMMON_GET_LOCAL_ANYNODEUCMA_ACCESS_DATA");

	/**
	 * Creates a {@link CommonGetLocalAnynodeucmaAccessDataRequestHandler} instance.
	 * 
	 * @param userManagement
	 *            the user management
	 * 
	 * @return the newly created {@link CommonGetLocalAnynodeucmaAccessDataRequestHandler}
	 */
	public static CommonGetLocalAnynodeucmaAccessDataRequestHandler newInstance(UserManagement userManagement) {
		return new CommonGetLocalAnynodeucmaAccessDataRequestHandler(userManagement);
	}

	/**
	 * Instantiates a new {@link CommonGetLocalAnynodeucmaAccessDataRequestHandler}.
	 * 
	 * @param userManagement
	 *            the user management
	 */
	private CommonGetLocalAnynodeucmaAccessDataRequestHandler(UserManagement userManagement) {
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
		// The permission check and the cleanup share one try block so that an exception from the
		// permission lookup cannot leak the user reference.
		try {
			// Any privilege other than ACCESS on the user interface, including when no user was
			// found, ends the request with a no-permission error before any access file is read.
			Permissions permissions = User.getPermissions(user);
			if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
				request.traceStream().setNotable();
				request.traceStream().appendFmt(this.getClass(), "handle", "User has no permission to get the anynodeucma IPC access data. User: %s",
						User.getDisplayNameTrs(user));
				// Complete with no permission error
				request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the anynodeucma IPC access data."));
				// The user reference is still released by the finally block on this early return.
				return;
			}
		} finally {
			// Released on every path, so the looked-up user never outlives the permission check.
			References.cleanup(user);
		}
		// Load anynodeucma access config
		PbOptional<IpcAccessData> ucmaAccessData = PbOptional.empty();
		// Try to load system domain config first
		try {
			// The system domain is tried first; the user domain is read only when this load throws
			// an IOException.
			ucmaAccessData = PbOptional.of(XzwoProduct.ANYNODEUCMA.loadIpcAccess(CsConfigDomain.SYSTEM, PbOptional.empty()));
		} catch (IOException e) {
			// Cannot load from the system domain
			request.traceStream().appendFmt(this.getClass(), "handle", "Loading %s IPC access file failed", XzwoProduct.ANYNODEUCMA.getFriendlyName());
			// Try to load from user domain
			request.traceStream().appendFmt(this.getClass(), "handle", "Loading %s IPC access from user domain.", XzwoProduct.ANYNODEUCMA.getFriendlyName());
			try {
				// If this load also fails, the response is still completed, with the access data
				// left empty rather than as an error.
				ucmaAccessData = PbOptional.of(XzwoProduct.ANYNODEUCMA.loadIpcAccess(CsConfigDomain.USER, PbOptional.empty()));
			} catch (IOException e1) {
				// Cannot load from the user domain
				request.traceStream().appendFmt(this.getClass(), "handle", "Loading %s IPC access file failed", XzwoProduct.ANYNODEUCMA.getFriendlyName());
			}
		}
		// Complete request
		request.complete(CommonGetLocalAnynodeucmaAccessDataResponseData.Builder.newInstance().setAccessData(ucmaAccessData).build().store());
	}
}
