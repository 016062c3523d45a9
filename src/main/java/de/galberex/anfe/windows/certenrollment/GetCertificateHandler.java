/*
 * Handles an RPC call that fetches a certificate from a certificate enrollment server. handle
 * refreshes the session and checks that the initiating user has user-interface access. It then
 * restores the request payload and starts the asynchronous CertEnrollmentService.getCertificate
 * call. A Task registered on the resulting future maps failures to RPC errors, or completes the
 * request with the certificate. The checks run in the order permission, payload, service call, so
 * a denied or malformed request never reaches the enrollment server.
 */
package de.galberex.anfe.windows.certenrollment;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcUserManagementRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.cert_enrollment_win.CertEnrollmentCertificateRequestException;
import de.galberex.cert_enrollment_win.CertEnrollmentHttpException;
import de.galberex.cert_enrollment_win.CertEnrollmentService;
import de.galberex.cert_enrollment_win.CertEnrollmentServiceException;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

/**
 * RPC-Request handler to get a certificate from a certificate enrollment
 * server
 */
public final class GetCertificateHandler extends
		AnynodefeRpcUserManagementRequestHandler {

	/**
	 * Sort handed to the superclass constructor for reference counting of handler instances.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE,
					GetCertificateHandler.class);

	/**
	 * Name under which this handler is dispatched; getFunction returns it unchanged.
	 */
	private final static RpcFunction FUNCTION = RpcFunction
			.newInstance("ANYNODEFE_CERTENROLLMENT_GET_CERTIFICATE");

	public static GetCertificateHandler newInstance(
			UserManagement userManagement) {
		return new GetCertificateHandler(userManagement);
	}

	private GetCertificateHandler(UserManagement userManagement) {
		super(SORT, userManagement);
	}

	@Override
	public RpcFunction getFunction() {
		return FUNCTION;
	}

	@Override
	public void handle(RpcRequest request) {
		PbArguments.checkNotNull(request, "request");
		request.sessionOrCreateSession().refresh();
		final PbOptional<User> user = fixUserManagement.lookup(request
				.initiatingUser());
		// The looked-up user is needed only for the permission check, so the finally block below
		// releases it whether the check passes, rejects or throws.
		try {
			// evaluate permission - Anynodefe User Interface
			final Permissions permissions = User.getPermissions(user);
			// Any privilege other than ACCESS rejects the call with a no-permission error and
			// returns before the payload is even parsed.
			if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
				request.traceStream().setNotable();
				request.traceStream()
						.appendFmt(
								getClass(),
								"handle",
								"User has no permission to request a certificate from the certificate enrollment server. User: %s",
								User.getDisplayNameTrs(user));
				request.completeWithError(AnynodefeNoPermissionRpcException
						.newInstance("No permission to request a certificate from the certificate enrollment server."));
				return;
			}
		} finally {
			References.cleanup(user);
		}

		// Restore request data
		final GetCertificateRequestData requestData;
		try {
			// A payload that cannot be restored is answered with a bad-request completion, not an
			// error, and no enrollment call is made.
			requestData = GetCertificateRequestData.restore(request
					.getPayload());
		} catch (PbRestorationException e) {
			request.traceStream().setNotable();
			request.traceStream().appendBuffer(getClass(), "handle",
					"Invalid request payload.", e, false);
			request.completeWithBadRequest();
			return;
		}
		// Get certificate
		final PbFutureResult<CryX509Certificate, CertEnrollmentServiceException> certificateResult = CertEnrollmentService
				.getCertificate(requestData.getCsr(),
						requestData.getTemplateRealName(),
						requestData.getCertEnrollmentServer(),
						requestData.getUserName(), requestData.getPassword(),
						requestData.getDomain());
		// The task is tied to the request and runs once certificateResult ends, so get() inside
		// run reads a finished result.
		certificateResult.addEndSignalable(Task.newInstance(request,
				new Task.TaskFunction() {
					@Override
					public void run(Task task) {
						PbArguments.checkNotNull(task, "task");
						try {
							final CryX509Certificate certificate;
							try {
								certificate = certificateResult.get();
							} catch (CertEnrollmentServiceException e) {
								request.traceStream().setNotable();
								request.traceStream().appendBuffer(
										getClass(), "run",
										"Getting certificate failed.", e,
										false);
								// HTTP failures pass on their status code and reason, and
								// certificate-request failures pass on their error and reason. Any
								// other CertEnrollmentServiceException falls through to the
								// generic service error below.
								if (e instanceof CertEnrollmentHttpException) {
									final CertEnrollmentHttpException httpException = (CertEnrollmentHttpException) e;
									request.completeWithError(CertEnrollmentHttpRpcException
											.newInstance(
													httpException
															.getStatusCode(),
													httpException.getReason()));
									return;
								} else if (e instanceof CertEnrollmentCertificateRequestException) {
									final CertEnrollmentCertificateRequestException certificateRequestException = (CertEnrollmentCertificateRequestException) e;
									request.completeWithError(CertEnrollmentCertificateRequestRpcException
											.newInstance(certificateRequestException
													.getError(),
													certificateRequestException
															.getReason()));
									return;
								}
								request.completeWithError(CertEnrollmentServiceRpcException
										.newInstance());
								return;
							}

							// Reached only when get() returned a certificate; it is wrapped into a
							// response store as the RPC result.
							request.complete(GetCertificateResponseData.Builder
									.newInstance(certificate).store());
						} finally {
							// Halting in finally stops the task after the success path and after
							// each error return alike.
							task.halt();
						}
					}
				}).asSignalable());
	}
}
