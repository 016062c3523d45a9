/*
 * Serves the RPC function that lists the domain names of certificate enrollment servers. The
 * lookup uses the domain, user name, password and LDAP server from the request payload. handle
 * refreshes the caller's session, requires user-interface access and restores the payload. It then
 * starts the lookup asynchronously and returns, and a task bound to the request completes it when
 * the future ends. The reply is a no-permission error, an LDAP error with result code and message,
 * a generic service error, or the server list in response data.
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
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.cert_enrollment_win.CertEnrollmentLdapException;
import de.galberex.cert_enrollment_win.CertEnrollmentService;
import de.galberex.cert_enrollment_win.CertEnrollmentServiceException;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;

public final class GetCertEnrollmentServersHandler extends AnynodefeRpcUserManagementRequestHandler {

    /**
     * Sort for this handler class within the module, passed to the reference-counted base class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            GetCertEnrollmentServersHandler.class);

    /**
     * Function name this handler answers; getFunction returns it.
     */
    private static final RpcFunction FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_CERTENROLLMENT_GET_CERT_ENROLLMENT_SERVERS");

    public static GetCertEnrollmentServersHandler newInstance(UserManagement userManagement) {
        return new GetCertEnrollmentServersHandler(userManagement);
    }

    private GetCertEnrollmentServersHandler(UserManagement userManagement) {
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
                // @CONFIGURATOR PROTOCOL-REFERENCE ANYNODEFE_CERTENROLLMENT_GET_CERT_ENROLLMENT_SERVERS
                // @formatter:off
                request.traceStream().appendFmt(
                        getClass(),
                        "handle",
                        "User has no permission to get a list of certificate enrollment servers. User: %s",
                        User.getDisplayNameTrs(user));
                // @formatter:on
                request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance("No permission to get a list of certificate enrollment servers."));
                return;
            }
        } finally {
            References.cleanup(user);
        }

        // Unpack request data.
        final GetCertEnrollmentServersRequestData requestData;
        requestData = GetCertEnrollmentServersRequestData.restore(request.getPayload());

        // Get certificate enrollment servers.
        final PbFutureResult<IdnaDomainNameList, CertEnrollmentServiceException> certEnrollmentServersResult = CertEnrollmentService
                .getServiceDomainNames(
                requestData.getDomain(),
                requestData.getUserName(),
                requestData.getPassword(),
                requestData.getLdapServer());
        // Will signal requestTask for completion.
        certEnrollmentServersResult.addEndSignalable(Task.newInstance(request, new Task.TaskFunction() {

            @Override
            public void run(Task task) {
                PbArguments.checkNotNull(task, "task");

                try {
                    // Deliver call result.
                    final IdnaDomainNameList certEnrollmentServers;
                    try {
                        // get yields the list, or throws the service exception the lookup ended
                        // with.
                        certEnrollmentServers = certEnrollmentServersResult.get();
                    } catch (CertEnrollmentServiceException e) {
                        request.traceStream().setNotable();
                        // @CONFIGURATOR PROTOCOL-REFERENCE ANYNODEFE_CERTENROLLMENT_GET_CERT_ENROLLMENT_SERVERS
                        request.traceStream().appendBuffer(
                                getClass(),
                                "run",
                                "Getting certificate enrollment servers failed.",
                                e,
                                false);
                        // LDAP failures are checked first so the client receives the LDAP result
                        // code and error message. Every other service exception becomes the
                        // generic error without detail.
                        if (e instanceof CertEnrollmentLdapException) {
                            CertEnrollmentLdapException ldapExecption = (CertEnrollmentLdapException)e;
                            request.completeWithError(CertEnrollmentLdapRpcException.newInstance(
                                    ldapExecption.getResultCode(),
                                    ldapExecption.getErrorMessage()));
                            return;
                        }
                        request.completeWithError(CertEnrollmentServiceRpcException.newInstance());
                        return;
                    }
                    // On success the list is wrapped in response data and stored as the reply
                    // payload.
                    request.complete(GetCertEnrollmentServersResponseData.Builder.newInstance()
                            .setCertEnrollmentServers(certEnrollmentServers)
                            .store());
                } finally {
                    // Halting in finally ends the task on success and after each early return.
                    task.halt();
                }
            }
        }).asSignalable());
    }
}
