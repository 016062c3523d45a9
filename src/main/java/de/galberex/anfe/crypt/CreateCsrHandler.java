/*
 * Handles the CSR-creation RPC in a fixed order: refresh the caller's session, look up the
 * initiating user and require user-interface access, restore the request payload, check the CSR
 * info, private key and signing algorithm, then create the CSR. Each failure marks the trace
 * stream notable, completes the request with an error status and returns, so exactly one
 * completion happens per call. The looked-up user is a reference-counted object and is released
 * once the permission check is done.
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
import de.galberex.xzwo.cry.x509.CryX509Csr;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

/**
 * RPC request handler for function {@link #FUNCTION}.
 *
 * @category AnynodefeCrypt
 */
public final class CreateCsrHandler extends AnynodefeRpcUserManagementRequestHandler
{
    /**
     * The {@link ReferenceCountedObjectSort} of this class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, CreateCsrHandler.class);

    /**
     * Creates a new {@link CreateCsrHandler}.
     *
     * @param userManagement user management system
     *
     * @return a new {@link CreateCsrHandler}
     */
    public static CreateCsrHandler newInstance(final UserManagement userManagement)
    {
        return new CreateCsrHandler(userManagement);
    }

    /**
     * @param userManagement user management system
     */
    private CreateCsrHandler(final UserManagement userManagement)
    {
        super(SORT, userManagement);
    }

    /**
     * @return The RPC function name.
     */
    @Override
    public RpcFunction getFunction()
    {
        return FUNCTION;
    }

    /**
     * Handles an {@linkplain #getFunction() RPC request}.
     *
     * @param request the {@linkplain RpcRequest}
     */
    @Override
    public void handle(final RpcRequest request)
    {
        PbArguments.checkNotNull(request, "request");

        // The session is refreshed before the permission check, so the session is kept alive even
        // for callers who are then refused.
        request.sessionOrCreateSession().refresh(); // keep-alive!

        final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

        try
        {
            final Permissions permissions = User.getPermissions(user);

            // Any privilege other than ACCESS is refused, not just an explicit denial.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS)
            {
                request.traceStream().setNotable();
                request
                    .traceStream()
                    .appendFmt(getClass(), "handle",
                        "User has no permission to create a certificate signing request. User: %s",
                        User.getDisplayNameTrs(user));

                // The error is sent back to the caller, while the trace above records the user's
                // display name for the server side.
                request.completeWithError(AnynodefeNoPermissionRpcException
                    .newInstance("No permission to create a certificate signing request."));
                return;
            }
        }
        finally
        {
            // The finally block releases the user reference on both paths, including the early
            // return after a refused permission. The user is not needed after this point.
            References.cleanup(user);
        }

        final CreateCsrRequestData requestData;

        try
        {
            // Restoring fails only when the private key entry is missing. An absent CSR info or
            // signing algorithm falls back to the builder defaults: the default CSR info and
            // RSA_SHA256.
            requestData = CreateCsrRequestData.restore(request.getPayload());
        }
        catch (final PbRestorationException e)
        {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
            request.completeWithBadRequest();
            return;
        }

        // Only the CSR info is traced; the request data also holds the private key.
        if (!CertUtils.isCreateSigningRequestArgsOk(requestData.getCsrInfo(), requestData.getPrivateKey(),
                requestData.getSigningAlgorithm()))
        {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle",
                "Cannot create certificate signing request due to insufficient data.",
                requestData.getCsrInfo().store(), false);
            // Input that fails the argument check is treated as the client's fault, so a bad
            // request is returned rather than a server error.
            request.completeWithBadRequest();
            return;
        }

        final PbOptional<CryX509Csr> csr =
            CertUtils.createSigningRequest(requestData.getCsrInfo(), requestData.getPrivateKey(),
                requestData.getSigningAlgorithm());

        // An empty result means the arguments passed the check but CSR creation still failed. That
        // is reported as an internal server error, unlike the bad-request case above.
        if (!csr.isPresent())
        {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Creating certificate signing request failed.",
                requestData.getCsrInfo().store(), false);
            request.completeWithInternalServerError();
            return;
        }

        // The payload is wrapped in CreateCsrResponseData and sent back in its store form.
        request.complete(CreateCsrResponseData.Builder.newInstance(csr.get()).store());
    }

    /**
     * The request name used on the wire.<br>
     * Data: RPC request.<br>
     * Result: RPC response.<br>
     * Permissions: {@link AccessPrivilege#ACCESS} for {@link Permissions#getUserInterface()}.
     */
    private static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_CRYPT_CREATE_CSR");
}
