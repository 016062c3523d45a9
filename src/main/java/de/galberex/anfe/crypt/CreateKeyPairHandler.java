/*
 * Serves the RPC function that generates a fresh key pair of a requested size for a user with
 * user-interface access. handle refreshes the session and looks up the initiating user, rejecting
 * the call unless that user's privilege is ACCESS. It then restores CreateKeyPairRequestData from
 * the payload, asks CertUtils for the key pair and completes with a serialized
 * CreateKeyPairResponseData. Each failure path marks the trace notable, logs, completes the
 * request with an error and returns, so the request is completed once.
 */
package de.galberex.anfe.crypt;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcUserManagementRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.xzwo.cert.CertKeyPair;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

public final class CreateKeyPairHandler extends AnynodefeRpcUserManagementRequestHandler {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CreateKeyPairHandler.class);
	private static final RpcFunction FUNCTION;

	static {
		FUNCTION = RpcFunction.newInstance("ANYNODEFE_CRYPT_CREATE_KEY_PAIR");
	}

	public static CreateKeyPairHandler newInstance(final UserManagement userManagement) {
		return new CreateKeyPairHandler(userManagement);
	}

	private CreateKeyPairHandler(final UserManagement userManagement) {
		super(CreateKeyPairHandler.SORT, userManagement);
	}

	@Override
	public RpcFunction getFunction() {
		return CreateKeyPairHandler.FUNCTION;
	}

	@Override
	public void handle(final RpcRequest request) {
		PbArguments.checkNotNull(request, "request");
		// The session is refreshed before the permission check, so even a rejected call refreshes
		// it.
		request.sessionOrCreateSession().refresh();

		final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
		try {
			final Permissions permissions = User.getPermissions(user);
			// Any privilege value other than ACCESS is refused.
			if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
				request.traceStream().setNotable();
				request.traceStream().appendFmt(this.getClass(), "handle", "User has no permission to create a key pair. User: %s",
						User.getDisplayNameTrs(user));
				request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to create a key pair."));
				return;
			}
		} finally {
			// Runs on both the early return and the normal path, so the lookup result is cleaned
			// up before payload parsing and key generation start.
			References.cleanup(user);
		}

		final CreateKeyPairRequestData requestData;
		try {
			requestData = CreateKeyPairRequestData.restore(request.getPayload());
		} catch (final PbRestorationException e) {
			request.traceStream().setNotable();
			request.traceStream().appendBuffer(this.getClass(), "handle", "Invalid request payload.", e, false);
			// An unreadable payload, including a key size that CertKeySize.fromInt does not
			// accept, gets a bad-request reply.
			request.completeWithBadRequest();
			return;
		}

		final PbOptional<CertKeyPair> keyPair = CertUtils.createKeyPair(requestData.getKeySize());
		if (!keyPair.isPresent()) {
			request.traceStream().setNotable();
			request.traceStream().append(this.getClass(), "handle", "Creating key pair failed. Key size: " + requestData.getKeySize());
			// An empty result from key generation is treated as a server-side failure, unlike a
			// bad payload.
			request.completeWithInternalServerError();
			return;
		}

		request.complete(CreateKeyPairResponseData.Builder.newInstance(keyPair.get()).store());
	}
}
