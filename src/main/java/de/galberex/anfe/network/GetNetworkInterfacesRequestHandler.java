/*
 * Serves the remote call that returns the host's network interfaces to users whose user-interface
 * privilege is ACCESS. handle looks up the initiating user and refuses with a no-permission error
 * unless that privilege is granted. Otherwise it reads the interfaces and completes the request
 * synchronously within the same call.
 */
package de.galberex.anfe.network;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcUserManagementRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.network.NetworkSystem;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;

public final class GetNetworkInterfacesRequestHandler extends AnynodefeRpcUserManagementRequestHandler {

	// ===========================================================================
	// Properties
	// ===========================================================================

	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE,
			GetNetworkInterfacesRequestHandler.class);

	/**
	 * getFunction returns this name to identify the calls this handler serves.
	 */
	private static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_NETWORK_GET_NETWORK_INTERFACES");

	// ===========================================================================
	// Static create methods
	// ===========================================================================

	public static GetNetworkInterfacesRequestHandler newInstance(
		final UserManagement userManagement)
	{
		return new GetNetworkInterfacesRequestHandler(
			userManagement);
	}

	// ===========================================================================
	// Methods
	// ===========================================================================

	private GetNetworkInterfacesRequestHandler(
		final UserManagement userManagement)
	{
		super(
			SORT,
			userManagement);
	}

	@Override
	public RpcFunction getFunction() {
		return FUNCTION;
	}

	@Override
	public void handle(final RpcRequest request) {
		PbArguments.checkNotNull(request, "request");

		// The optional user from the lookup is passed to the permission and display-name helpers,
		// and the finally block cleans it up on both paths.
		final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
		try {
			final Permissions permissions = User.getPermissions(user);
			// Only ACCESS passes; the refusal is traced as notable, and the return skips reading
			// the interfaces.
			if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
				request.traceStream().setNotable();
				request.traceStream().appendFmt(getClass(), "handle", "User has no permission to get a list of network interfaces. User: %s", User.getDisplayNameTrs(user));
				request.completeWithError(
					AnynodefeNoPermissionRpcException.newInstance("No permission to get a list of network interfaces.")
				);
				return;
			}
		} finally {
			References.cleanup(user);
		}

		// Unlike the domains call there is no asynchronous step: the interface list is read and
		// stored directly, and the request is completed before handle returns.
		final PbStore responseData = GetNetworkInterfacesResponseData.Builder.newInstance()
			.setNetworkInterfaces(NetworkSystem.getInterfaces())
			.store(false);

		request.complete(responseData);
	}
}
