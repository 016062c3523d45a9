/*
 * Answers the RPC call that reports what a submitted private key contains. handle refreshes the
 * caller's session and checks that the initiating user has user-interface access. It then restores
 * the key from the payload, analyses it with CertUtils, and completes the request with a
 * GetPrivateKeyInfoResponseData store. Each failed step traces a notable message and completes the
 * request once with an error, then returns, so no later step runs.
 */
package de.galberex.anfe.crypt;

import org.eclipse.jdt.annotation.NonNull;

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
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.xzwo.cert.CertKeyInfo;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

/**
 * Request handler for getting private key information.
 */
public final class GetPrivateKeyInfoHandler extends AnynodefeRpcUserManagementRequestHandler {
    /** Sort of the object. */
    @SuppressWarnings("null")
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, GetPrivateKeyInfoHandler.class);

    /** RpcFunction. */
    private static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_CRYPT_GET_PRIVATE_KEY_INFO");


    // Constructors and Factory Methods

    /**
     * @return Returns a new {@link GetPrivateKeyInfoHandler}-object.
     * @param userManagement {@link UserManagement} used to look up the initiating user.
     */
    public static GetPrivateKeyInfoHandler newInstance(UserManagement userManagement) {
        return new GetPrivateKeyInfoHandler(userManagement);
    }

    /**
     * Handler constructor.
     *
     * @param userManagement {@link UserManagement} used to look up the initiating user.
     */
    private GetPrivateKeyInfoHandler(UserManagement userManagement) {
        // SORT is shared by every instance and passes the handler's identity to the
        // reference-counting base class; userManagement becomes fixUserManagement there.
        super(SORT, userManagement);
    }


    // Methods

    /** {@inheritDoc} */
    @Override
    public RpcFunction getFunction() {
        return FUNCTION;
    }

    /** {@inheritDoc} */
    @Override
    public void handle(RpcRequest request) {
        PbArguments.checkNotNull(request, "request");

        // The session is refreshed before the permission check, so even a request that is later
        // rejected keeps its session alive.
        request.sessionOrCreateSession().refresh();

        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
            Permissions permissions = User.getPermissions(user);
            // Only ACCESS passes; any other privilege value is refused. Because this check comes
            // before the payload is decoded, an unauthorised caller gets the no-permission error
            // even when the payload is malformed.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                request.traceStream().setNotable();
                request.traceStream().appendFmt(this.getClass(), "handle", //$NON-NLS-1$
                        "User has no permission to get the private key information. User: %s", User.getDisplayNameTrs(user)); //$NON-NLS-1$

                request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the private key information.")); //$NON-NLS-1$
                return;
            }
        }
        finally {
            // Releases the looked-up user whether the check passes, returns early or throws, so
            // the reference is never held beyond the permission test.
            References.cleanup(user);
        }

        GetPrivateKeyInfoRequestData requestData;
        try {
            // Throws when the payload lacks the privateKey store or the key inside it cannot be
            // restored; both cases end as a bad request.
            requestData = GetPrivateKeyInfoRequestData.restore(request.getPayload());
        }
        catch (PbRestorationException e) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(this.getClass(), "handle", "Invalid request payload.", e, false); //$NON-NLS-1$ //$NON-NLS-2$

            request.completeWithBadRequest();
            return;
        }

        // Analyse private key
        PbOptional<CertKeyInfo> keyInfo = CertUtils.analysePrivateKey(requestData.getPrivateKey());
        // An empty result means the key could not be analysed, which is treated as bad client
        // input rather than a server error.
        if (!keyInfo.isPresent()) {
            request.traceStream().setNotable();
            request.traceStream().append(this.getClass(), "handle", "Analysing private key failed."); //$NON-NLS-1$ //$NON-NLS-2$

            request.completeWithBadRequest();
            return;
        }

        // Send response
        @SuppressWarnings("null")
        @NonNull
        PbStore responseData = GetPrivateKeyInfoResponseData.Builder.newInstance(keyInfo.get()).store();
        // The response holds the analysed key info under the single keyInfo address.
        request.complete(responseData);
    }
}
