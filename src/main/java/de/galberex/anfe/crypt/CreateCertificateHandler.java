/*
 * Serves an RPC call that creates an X.509 certificate from certificate info, a private key and a
 * signing algorithm sent in the request. The call refreshes the session and requires
 * user-interface ACCESS. It then restores the payload and asks CertUtils whether the three
 * arguments are acceptable, and only then creates the certificate. An invalid payload or invalid
 * arguments give a bad request, a failed creation gives an internal server error, and success
 * returns the certificate in the response store.
 */
package de.galberex.anfe.crypt;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcUserManagementRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

public final class CreateCertificateHandler extends AnynodefeRpcUserManagementRequestHandler {

	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CreateCertificateHandler.class);

	private static final RpcFunction FUNCTION =
			RpcFunction.newInstance("ANYNODEFE_CRYPT_CREATE_CERTIFICATE");

	public static CreateCertificateHandler newInstance(final UserManagement userManagement) {
		return new CreateCertificateHandler(userManagement);
	}

	private CreateCertificateHandler(final UserManagement userManagement) {
		super(SORT, userManagement);
	}

	@Override
	public RpcFunction getFunction() {
		return FUNCTION;
	}

	@Override
	public void handle(final RpcRequest request) {
		PbArguments.checkNotNull(request, "request");

		request.sessionOrCreateSession().refresh();

		// The user is only needed for the permission check and is passed to References.cleanup in
		// the finally block on both the denied and the allowed path.
		final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

		try {

			if (User.getPermissions(user).getUserInterface() != AccessPrivilege.ACCESS) {
				request.traceStream().setNotable();
				request.traceStream().appendFmt(
						this.getClass(),
						"handle",
						"User has no permission to create a certificate. User: %s",
						User.getDisplayNameTrs(user));
				request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
						"No permission to create a certificate."));
				return;
			}

		} finally {
			References.cleanup(user);
		}

		final CreateCertificateRequestData requestData;
		try {
			// A PbRestorationException is written to the trace with its details and answered as a
			// bad request rather than rethrown.
			requestData = CreateCertificateRequestData.restore(request.getPayload());
		} catch (final PbRestorationException e) {
			request.traceStream().setNotable();
			request.traceStream().appendBuffer(
					this.getClass(),
					"handle",
					"Invalid request payload.",
					e,
					false);
			request.completeWithBadRequest();
			return;
		}

		// The request data carries the private key, so it is kept out of the trace.
		if (!CertUtils.isCreateCertificateArgsOk(
				requestData.getCertificateInfo(),
				requestData.getPrivateKey(),
				requestData.getSigningAlgorithm())) {
			request.traceStream().setNotable();
			request.traceStream().appendFmt(
					this.getClass(),
					"handle",
					"Cannot create certificate due to insufficient data.");
			request.completeWithBadRequest();
			return;
		}

		// The same three arguments that passed the check above are used here, so an empty result
		// at this point is treated as a server-side failure, not the client's fault.
		final PbOptional<CryX509Certificate> certificate = CertUtils.createCertificate(
				requestData.getCertificateInfo(),
				requestData.getPrivateKey(),
				requestData.getSigningAlgorithm());
		if (!certificate.isPresent()) {
			request.traceStream().setNotable();
			request.traceStream().appendFmt(
					this.getClass(),
					"handle",
					"Creating certificate failed.");
			request.completeWithInternalServerError();
			return;
		}

		// The response holds only the newly created certificate.
		request.complete(
				CreateCertificateResponseData.Builder.newInstance(
						certificate.get()).store());
	}
}
