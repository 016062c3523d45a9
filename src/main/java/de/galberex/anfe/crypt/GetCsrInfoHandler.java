/*
 * Handles the ANYNODEFE_CRYPT_GET_CSR_INFO RPC function by decoding a certificate signing request
 * from the request payload and answering with its analysed details. handle keeps a fixed order: it
 * refreshes or creates the session, checks the initiating user's user-interface permission,
 * restores the payload, analyses the request with CertUtils, and then completes the request. Each
 * failure stops there with its own completion: a permission error when access is denied, or a bad
 * request for an unreadable payload or a request that cannot be analysed. The user reference from
 * the lookup is released before the payload is read.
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
import de.galberex.crypt.xzwo_additions.cert.CertSigningRequestExt;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

/**
 *  {@code GetCsrInfoHandler} is the handler for requests to the anynodefe.crypt function
 * {@code ANYNODEFE_CRYPT_GET_CSR_INFO}.
 *
 * @see GetCsrInfoRequestData
 * @see GetCsrInfoResponseData
 */
public final class GetCsrInfoHandler
        extends AnynodefeRpcUserManagementRequestHandler
{

    /**
     * Reference-counted sort passed to the superclass constructor; assigned in the static block
     * below.
     */
    public static final ReferenceCountedObjectSort SORT;

    public static GetCsrInfoHandler newInstance(UserManagement userManagement) {
        return new GetCsrInfoHandler(userManagement);
    }

    @Override
    public RpcFunction getFunction() {
        return FUNCTION;
    }

    @Override
    public void handle(RpcRequest request) {

        PbArguments.checkNotNull(request, "request");

        // The session is refreshed before the permission check, so even denied requests keep the
        // session alive.
        request.sessionOrCreateSession().refresh();

        // The lookup may come back empty; the optional is passed as it is to getPermissions and
        // getDisplayNameTrs.
        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

        try {
            Permissions permissions = User.getPermissions(user);

            // Only ACCESS passes; every other privilege value takes the denial path.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {

                request.traceStream().setNotable();
                request.traceStream().appendFmt(
                        GetCsrInfoHandler.this.getClass(),
                        "handle",
                        "User has no permission to get the certificate signing request information." +
                                " User: %s",
                        User.getDisplayNameTrs(user)
                );

                request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance("No permission to get the certificate signing request information.")
                );
                return;
            }
        } finally {
            // Runs on the early return, on normal exit and if an exception is thrown, so the
            // looked-up user is always released. The user is not used after the permission check.
            References.cleanup(user);
        }

        GetCsrInfoRequestData requestData;

        try {
            // Restoration throws when the "csr" store field is absent, and that becomes a bad
            // request rather than an error.
            requestData = GetCsrInfoRequestData.restore(request.getPayload());
        } catch (PbRestorationException e) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(
                    GetCsrInfoHandler.this.getClass(),
                    "handle",
                    "Invalid request payload.",
                    e,
                    false
            );
            request.completeWithBadRequest();
            return;
        }

        // An empty optional means the signing request could not be analysed.
        PbOptional<CertSigningRequestExt> csrInfo = CertUtils.analyseSigningRequest(requestData.getCsr());

        if (!csrInfo.isPresent()) {
            request.traceStream().setNotable();
            // The stored form of the signing request is written to the trace so the rejected input
            // can be inspected.
            request.traceStream().appendBuffer(
                    GetCsrInfoHandler.this.getClass(),
                    "handle",
                    "Cannot analyse certificate signing request.",
                    requestData.getCsr().store(),
                    false
            );
            request.completeWithBadRequest();
            return;
        }

        // The analysed details are wrapped in a response store under the "csrInfo" field.
        request.complete(
                GetCsrInfoResponseData.Builder.newInstance()
                        .setCsrInfo(csrInfo.get())
                        .store()
        );
    }

    static {
        SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, GetCsrInfoHandler.class);
    }

    private static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_CRYPT_GET_CSR_INFO");

    private GetCsrInfoHandler(UserManagement userManagement) {
        super(SORT, userManagement);
    }
}
