/*
 * Handles the ANYNODEFE_CRYPT_GET_NEXT_SERIAL RPC function and returns the next certificate serial
 * number from CertUtils. Like the CSR handler, handle refreshes or creates the session, looks up
 * the initiating user and completes with a no-permission error unless the user-interface privilege
 * is ACCESS. The user reference is released in a finally block before the serial is fetched. The
 * request payload is never read, so every permitted call gets a fresh serial.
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
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

/**
 *  {@code GetNextSerialHandler} is the handler for requests to the anynodefe.crypt function
 * {@code ANYNODEFE_CRYPT_GET_NEXT_SERIAL}.
 */
public final class GetNextSerialHandler
        extends AnynodefeRpcUserManagementRequestHandler
{

    public static final ReferenceCountedObjectSort SORT;

    public static GetNextSerialHandler newInstance(UserManagement userManagement) {
        return new GetNextSerialHandler(userManagement);
    }

    @Override
    public RpcFunction getFunction() {
        return FUNCTION;
    }

    @Override
    public void handle(RpcRequest request) {

        PbArguments.checkNotNull(request, "request");

        request.sessionOrCreateSession().refresh();

        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

        try {
            Permissions permissions = User.getPermissions(user);

            // Any privilege other than ACCESS is denied, and the denial is also traced with the
            // user's display name.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {

                request.traceStream().setNotable();
                request.traceStream().appendFmt(
                        GetNextSerialHandler.this.getClass(),
                        "handle",
                        "User has no permission to get the next certificate serial number." +
                                " User: %s",
                        User.getDisplayNameTrs(user)
                );

                request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance("No permission to get the next certificate serial number.")
                );
                return;
            }
        } finally {
            References.cleanup(user);
        }

        // The serial is fetched only after the permission check passes. The response stores it as
        // a plain value under the "serial" field, and GetNextSerialResponseData.restore parses it
        // back with new BigInteger.
        request.complete(
                GetNextSerialResponseData.Builder.newInstance(
                        CertUtils.getNextSerial()
                ).store()
        );
    }

    static {
        // Assigned in a static block so that SORT exists before any instance passes it to the
        // superclass.
        SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, GetNextSerialHandler.class);
    }

    private GetNextSerialHandler(UserManagement userManagement) {
        super(SORT, userManagement);
    }

    private static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_CRYPT_GET_NEXT_SERIAL");
}
