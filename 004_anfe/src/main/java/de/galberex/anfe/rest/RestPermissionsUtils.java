/*
 * Checks the permissions of the connection's user before a REST operation runs. The first overload
 * wraps plain Permissions in RestRequestPermissions and delegates to the second. The second
 * resolves the connection's user through user management and compares its permissions with the
 * minimum. It returns normally when they suffice; otherwise it traces the failure, sends status
 * 403 with the reason text, and throws RestRequestCompletedException.
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.rest.users.RestRequestPermissions;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;

public final class RestPermissionsUtils {

	public static void checkPermissions(
			final WebServerConnection connection,
			final TraceStream trs, final Class<?> clazz, final String method,
			final String operation,
			final UserManagement userManagement,
			final Permissions minimumPermissions)
			throws RestRequestCompletedException {
		checkPermissions(connection, trs, clazz, method, operation, userManagement,
				RestRequestPermissions.newInstance(minimumPermissions));
	}

	/*
	 * Completes the request with status 403 if the connection's user lacks the minimum permissions.
	 */
	public static void checkPermissions(
			final WebServerConnection connection,
			final TraceStream trs, final Class<?> clazz, final String method,
			final String operation,
			final UserManagement userManagement,
			final RestRequestPermissions minimumPermissions)
			throws RestRequestCompletedException {
		PbArguments.checkNotNull(connection, "connection");
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(clazz, "clazz");
		PbArguments.checkNotNull(method, "method");
		PbArguments.checkNotNull(operation, "operation");
		PbArguments.checkNotNull(userManagement, "userManagement");
		PbArguments.checkNotNull(minimumPermissions, "minimumPermissions");

		trs.append(clazz, method, "Checking permissions...");

		// This reference is cleaned up in the outer finally, and the looked-up user in the inner
		// one, so both are released on return and when the exception is thrown.
		final PbOptional<UsrUser> genericUser = connection.getUser();
		try {

			final PbOptional<User> user = userManagement.lookup(genericUser);

			try {

				// Takes the optional itself, so a request without a user is also judged here.
				final Permissions permissions = User.getPermissions(user);

				if (!minimumPermissions.areStatisfied(permissions)) {
					final String reason = String.format(
							"The user has insufficient permissions. User: %s", User.getDisplayNameTrs(user));
					RestTraceUtils.completeOperationWithFailure(
							trs, clazz, method, operation, reason);
					// The status is set before the body is sent.
					connection.setResponseStatus(403);
					connection.sendUtf8String(reason);
					throw RestRequestCompletedException.newInstance();
				}

			} finally {
				PbRcReferences.cleanup(user);
			}

		} finally {
			PbRcReferences.cleanup(genericUser);
		}

	}

	private RestPermissionsUtils() {
	}

}
