/*
 * Guards an RPC handler by checking that the user who initiated the request holds at least the
 * given permissions. On failure it traces the refusal and completes the request with a
 * no-permission error whose message is built from userHasNoPermissionToError. It then throws
 * RpcRequestCompletedException; on success it returns without side effects on the request.
 */
package de.galberex.anfe.rpc;

import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.trace.TraceStream;

public final class RpcPermissionsUtils {

    public static void checkPermissions(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final UserManagement userManagement,
            final Permissions minimumPermissions, final String userHasNoPermissionToError)
            throws RpcRequestCompletedException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(userManagement, "userManagement");
        PbArguments.checkNotNull(minimumPermissions, "minimumPermissions");
        PbArguments.checkNotNull(userHasNoPermissionToError, "userHasNoPermissionToError");

        // The lookup result may be empty; User.getPermissions and getDisplayNameTrs take the
        // optional directly.
        final PbOptional<User> user = userManagement.lookup(request.initiatingUser());

        try {
            final Permissions permissions = User.getPermissions(user);
            if (!permissions.includes(minimumPermissions)) {
                trs.appendFmtNotable(clazz, trsMethod, "User has no permission to %s. User: %s", userHasNoPermissionToError, User.getDisplayNameTrs(user));
                request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(String.format("No permission to %s.", userHasNoPermissionToError)));
                throw RpcRequestCompletedException.newInstance();
            }

        } finally {
            // Runs in finally so the looked-up user is cleaned up both on success and when the
            // refusal path throws.
            References.cleanup(user);
        }
    }


    private RpcPermissionsUtils() {
    }
}
