/*
 * Handles the logout RPC by invalidating the caller's session, creating one first if none exists,
 * and completing with an empty store. A reference to a local backend is retained when the handler
 * is built and released when the handler itself is released.
 */
package de.galberex.anfe.common.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcUserManagementRequestHandler;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;

public final class CommonLogoutRequestHandler extends AnynodefeRpcUserManagementRequestHandler
{

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, CommonLogoutRequestHandler.class);

	private static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_COMMON_LOGOUT");

	private final Backend<?, ?> localBackend;

	public static CommonLogoutRequestHandler newInstance(UserManagement userManagement, Backend<?, ?> localBackend)
	{

		return new CommonLogoutRequestHandler(userManagement, localBackend);
	}

	private CommonLogoutRequestHandler(UserManagement userManagement, Backend<?, ?> localBackend)
	{

		super(SORT, userManagement);
		// The handler owns this reference for its whole lifetime; onRelease balances it.
		this.localBackend = References.retain(localBackend);
	}

	@Override
	public RpcFunction getFunction()
	{

		return FUNCTION;
	}

	@Override
	public void handle(RpcRequest request)
	{

		PbArguments.checkNotNull(request, "request");
		// No user lookup or permission check comes first, so the session of whichever caller sent
		// the request is invalidated.
		request.sessionOrCreateSession().invalidate();
		request.complete(PbStore.getEmptyInstance());
	}

	@Override
	protected void onRelease()
	{

		// Releases the backend before the base class runs its own release.
		References.cleanup(localBackend);
		super.onRelease();
	}

}
