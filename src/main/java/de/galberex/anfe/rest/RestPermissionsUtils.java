package de.galberex.anfe.rest;

import de.galberex.anfe.rest.users.RestRequestPermissions;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;

/**
 * Defines utility methods for REST permissions checking.
 */
public final class RestPermissionsUtils
{
  private RestPermissionsUtils()
  {
    // Empty private constructor to prevent creation of object instances and subclassing.
  }

  /**
   * Checks if the requesting user has the expected permissions.
   * If the permissions check fails, then operation is completed with a "Forbidden" response.
   * @param [in, out] connection The REST connection.
   *   Must not be null.
   * @param [in, out] trs The trace stream.
   *   Must not be null.
   * @param [in] clazz The fully qualified name of the current class.
   *   Must not be null.
   * @param [in] method The current method.
   *   Must not be null.
   * @param [in] operation The operation.
   *   Must not be null.
   * @param [in] userManagement The user management service.
   *   Must not be null.
   * @param [in] minimumPermissions The minimum permissions to be checked.
   *   Must not be null.
   * @throws RestRequestCompletedException The expected permissions are not met or the REST request
   *   has already been completed.
   * */
  public static void checkPermissions(WebServerConnection connection, TraceStream trs, Class<?> clazz,
                                      String method, String operation,
                                      UserManagement userManagement, Permissions minimumPermissions)
      throws RestRequestCompletedException
  {
    PbArguments.checkNotNull(connection, "connection");
    PbArguments.checkNotNull(trs, "trs");
    PbArguments.checkNotNull(clazz, "clazz");
    PbArguments.checkNotNull(method, "method");
    PbArguments.checkNotNull(operation, "operation");
    PbArguments.checkNotNull(userManagement, "userManagement");
    PbArguments.checkNotNull(minimumPermissions, "minimumPermissions");

    trs.append(clazz, method, "Checking permissions...");

    // API access is always required in addition to the given minimum permissions.
    Permissions intMinimumPermissions =
        minimumPermissions.newBuilder().setApi(AccessPrivilege.ACCESS).build();

    PbOptional<UsrUser> genericUser = connection.getUser();

    // Temporary local scope for handling the reference of 'genericUser'.
    try
    {
      // The lookup takes the Optional user directly, so an unauthenticated request still reaches
      // the permission check below.
      PbOptional<User> user = userManagement.lookup(genericUser);

      // Temporary local scope for handling the reference of 'user'.
      try
      {
        // The permissions are derived from the Optional user, so a request without a user is
        // checked against them too.
        Permissions permissions = User.getPermissions(user);

        if (!permissions.includes(intMinimumPermissions))
        {
          String reason = String.format("The user has insufficient permissions. User: %s",
                                        User.getDisplayNameTrs(user));
          // The trace is completed before the response is written, so the failure is recorded even
          // if sending the response fails.
          RestTraceUtils.completeOperationWithFailure(trs, clazz, method, operation, reason);
          connection.setResponseStatus(403);  // 403 - Forbidden. The user is authenticated but
                                              // does not have the necessary permissions for the
                                              // resource.
          connection.sendUtf8String(reason);

          // The actual operation must be aborted. This is accomplished via exception.
          throw RestRequestCompletedException.newInstance();
        }
      }
      finally
      {
        // Cleanup happens in finally, so the user reference is released even when the permission
        // check throws.
        References.cleanup(user);
      }
    }
    finally
    {
      // Cleanup of the generic user is nested outside the inner finally, so it is released last
      // and on every path.
      References.cleanup(genericUser);
    }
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

    // The user references are nested in two try blocks so each is cleaned up even when the 403
    // exception is thrown.
    final PbOptional<UsrUser> genericUser = connection.getUser();
    try {

      final PbOptional<User> user = userManagement.lookup(genericUser);

      try {

        final Permissions permissions = User.getPermissions(user);

        // The trace records the failure before the 403 status and body are sent, and the
        // exception signals that the response is done.
        if (!minimumPermissions.areStatisfied(permissions)) {
          final String reason = String.format(
              "The user has insufficient permissions. User: %s", User.getDisplayNameTrs(user));
          RestTraceUtils.completeOperationWithFailure(
              trs, clazz, method, operation, reason);
          // Status is set before the body is sent, because the body is written right
          // after it.
          connection.setResponseStatus(403);
          connection.sendUtf8String(reason);
          throw RestRequestCompletedException.newInstance();
        }

      } finally {
        References.cleanup(user);
      }

    } finally {
      References.cleanup(genericUser);
    }

  }
}
