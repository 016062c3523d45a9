/*
 * Serves the RPC function that fetches a CA root certificate from a certificate enrollment server.
 * handle refreshes the caller's session and requires user-interface access. It then restores the
 * payload and starts an asynchronous fetch with the server, user name, password and domain from
 * that payload. handle returns at once, and a task bound to the request completes it when the
 * future ends. Replies are a no-permission error, a bad request for an unreadable payload, an HTTP
 * error with status and reason, a generic service error, or the certificate in response data.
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
import de.galberex.cert_enrollment_win.CertEnrollmentHttpException;
import de.galberex.cert_enrollment_win.CertEnrollmentService;
import de.galberex.cert_enrollment_win.CertEnrollmentServiceException;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

public final class GetCaRootCertificateHandler extends AnynodefeRpcUserManagementRequestHandler {

    /**
     * Sort for this handler class within the module, passed to the reference-counted base class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            GetCaRootCertificateHandler.class);

    /**
     * Function name this handler answers; getFunction returns it, so the name must match what
     * clients send.
     */
    private static final RpcFunction FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_CERTENROLLMENT_GET_CA_ROOT_CERTIFICATE");

    public static GetCaRootCertificateHandler newInstance(UserManagement userManagement) {
        return new GetCaRootCertificateHandler(userManagement);
    }

    private GetCaRootCertificateHandler(UserManagement userManagement) {
        super(SORT, userManagement);
    }

    @Override
    public RpcFunction getFunction() {
        return FUNCTION;
    }

    @Override
    public void handle(RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        // The session is obtained, created if absent, and refreshed before the permission check,
        // so rejected calls refresh it too.
        request.sessionOrCreateSession().refresh();

        // Check user's permission.
        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
            final Permissions permissions = User.getPermissions(user);
            // Only ACCESS passes; any other privilege level ends the request with a no-permission
            // error.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                request.traceStream().setNotable();
                // @CONFIGURATOR PROTOCOL-REFERENCE ANYNODEFE_CERTENROLLMENT_GET_CA_ROOT_CERTIFICATE
                // @formatter:off
                request.traceStream().appendFmt(
                        getClass(),
                        "handle",
                        "User has no permission to request the CA root certificate. User: %s",
                        User.getDisplayNameTrs(user));
                // @formatter:on
                request.completeWithError(AnynodefeNoPermissionRpcException
                        .newInstance("No permission to request the CA root certificate."));
                return;
            }
        } finally {
            References.cleanup(user);
        }

        // Unpack request data.
        final GetCaRootCertificateRequestData requestData;
        try {
            // A payload that cannot be restored ends the request as a bad request rather than with
            // a named RPC error.
            requestData = GetCaRootCertificateRequestData.restore(request.getPayload());
        } catch (PbRestorationException e) {
            request.traceStream().setNotable();
            // @CONFIGURATOR PROTOCOL-REFERENCE ANYNODEFE_CERTENROLLMENT_GET_CA_ROOT_CERTIFICATE
            request.traceStream().appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
            request.completeWithBadRequest();
            return;
        }

        // Get CA root certificate.
        final PbFutureResult<CryX509Certificate, CertEnrollmentServiceException> caRootCertificateResult = CertEnrollmentService
                .getCaRootCertificate(
                requestData.getCertEnrollmentServer(),
                requestData.getUserName(),
                requestData.getPassword(),
                requestData.getDomain());
        // Will signal requestTask for completion.
        caRootCertificateResult.addEndSignalable(Task.newInstance(request, new Task.TaskFunction() {

            @Override
            public void run(Task task) {
                PbArguments.checkNotNull(task, "task");

                try {
                    // Deliver call result.
                    final CryX509Certificate caRootCertificate;
                    try {
                        // get yields the certificate, or throws the service exception the fetch
                        // ended with.
                        caRootCertificate = caRootCertificateResult.get();
                    } catch (CertEnrollmentServiceException e) {
                        request.traceStream().setNotable();
                        // @CONFIGURATOR PROTOCOL-REFERENCE ANYNODEFE_CERTENROLLMENT_GET_CA_ROOT_CERTIFICATE
                        request.traceStream().appendBuffer(getClass(), "run", "Getting caRootCertificate failed.", e, false);
                        // HTTP failures are checked first so the client gets the status code and
                        // reason. Every other service exception becomes the generic error, which
                        // has no detail.
                        if (e instanceof CertEnrollmentHttpException) {
                            CertEnrollmentHttpException httpException = (CertEnrollmentHttpException)e;
                            request.completeWithError(CertEnrollmentHttpRpcException.newInstance(
                                    httpException.getStatusCode(),
                                    httpException.getReason()));
                            return;
                        }
                        request.completeWithError(CertEnrollmentServiceRpcException.newInstance());
                        return;
                    }
                    request.complete(GetCaRootCertificateResponseData.Builder.newInstance(caRootCertificate).store());
                } finally {
                    // Halting in finally ends the task on success and after each early return.
                    task.halt();
                }
            }
        }).asSignalable());
    }
}
