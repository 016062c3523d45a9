/*
 * Serves the RPC function that analyses an X.509 certificate for a user with user-interface
 * ACCESS. handle refreshes the session and checks the initiating user's privilege. It then
 * restores GetCertificateInfoRequestData from the payload, passes its certificate to
 * CertUtils.analyseCertificate and completes with a GetCertificateInfoResponseData carrying the
 * result. Each failure marks the trace notable, logs and completes the request with an error
 * before returning.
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
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

public final class GetCertificateInfoHandler extends AnynodefeRpcUserManagementRequestHandler {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			GetCertificateInfoHandler.class);
	private static final RpcFunction FUNCTION;

	static {
		FUNCTION = RpcFunction.newInstance("ANYNODEFE_CRYPT_GET_CERTIFICATE_INFO");
	}

	public static GetCertificateInfoHandler newInstance(final UserManagement userManagement) {
		return new GetCertificateInfoHandler(userManagement);
	}

	private GetCertificateInfoHandler(final UserManagement userManagement) {
		super(GetCertificateInfoHandler.SORT, userManagement);
	}

	@Override
	public RpcFunction getFunction() {
		return GetCertificateInfoHandler.FUNCTION;
	}

	@Override
	public void handle(final RpcRequest request) {
		PbArguments.checkNotNull(request, "request");
		request.sessionOrCreateSession().refresh();

		final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
		try {
			final Permissions permissions = User.getPermissions(user);
			// Only ACCESS passes; every other privilege value leads to the no-permission error
			// below.
			if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
				request.traceStream().setNotable();
				request.traceStream().appendFmt(this.getClass(), "handle", "User has no permission to get the certificate information. User: %s",
						User.getDisplayNameTrs(user));
				request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the certificate information."));
				return;
			}
		} finally {
			// Runs on both the rejection return and the normal path, so the user lookup result is
			// cleaned up before the certificate work starts.
			References.cleanup(user);
		}

		final GetCertificateInfoRequestData requestData;
		try {
			requestData = GetCertificateInfoRequestData.restore(request.getPayload());
		} catch (final PbRestorationException e) {
			request.traceStream().setNotable();
			request.traceStream().appendBuffer(this.getClass(), "handle", "Invalid request payload.", e, false);
			request.completeWithBadRequest();
			return;
		}

		final PbOptional<CertCertificateExt> certificateInfo = CertUtils.analyseCertificate(requestData.getCertificate());
		if (!certificateInfo.isPresent()) {
			request.traceStream().setNotable();
			// The certificate's serialized store is logged alongside the message so the rejected
			// input can be inspected.
			request.traceStream().appendBuffer(this.getClass(), "handle", "Cannot analyse certificate.", requestData.getCertificate().store(), false);
			// A certificate that cannot be analysed counts as bad input from the caller, so this
			// is a bad request, not a server error.
			request.completeWithBadRequest();
			return;
		}

		// The response builder takes no arguments; the analysis result is set afterwards through
		// setCertificateInfo.
		request.complete(GetCertificateInfoResponseData.Builder.newInstance().setCertificateInfo(certificateInfo.get()).store());
	}
}
