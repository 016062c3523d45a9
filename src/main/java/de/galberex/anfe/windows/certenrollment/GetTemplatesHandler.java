/*
 * Serves the RPC function ANYNODEFE_CERTENROLLMENT_GET_TEMPLATES. It refreshes the caller's
 * session, requires the user-interface privilege ACCESS, and then asks the certificate enrollment
 * service for its templates using the server, credentials and domain from the request payload. The
 * service call returns a future, and a Task attached to it completes the RPC request later with
 * either the template list or an error, so handle returns before the request is finished. A user
 * without the privilege gets a no-permission error, and the service is not contacted.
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
import de.galberex.cert_enrollment_win.CertEnrollmentHttpException;
import de.galberex.cert_enrollment_win.CertEnrollmentService;
import de.galberex.cert_enrollment_win.CertEnrollmentServiceException;
import de.galberex.cert_enrollment_win.CertEnrollmentServiceTemplateList;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;

public final class GetTemplatesHandler extends AnynodefeRpcUserManagementRequestHandler {
  public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, GetTemplatesHandler.class);
  private final static RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_CERTENROLLMENT_GET_TEMPLATES");

  public static GetTemplatesHandler newInstance(final UserManagement userManagement) {
    return new GetTemplatesHandler(userManagement);
  }

  private GetTemplatesHandler(final UserManagement userManagement) {
    super(SORT, userManagement);
  }

  @Override
  public RpcFunction getFunction() {
    return FUNCTION;
  }

  @Override
  public void handle(final RpcRequest request) {
    PbArguments.checkNotNull(request, "request");
    // Runs before the permission check, so it also happens for calls that are rejected.
    request.sessionOrCreateSession().refresh();

    // Check permissions
    {
      // The lookup may yield no user, and User.getPermissions receives the optional as is. The
      // finally block hands the optional to References.cleanup on every exit, including the early
      // return.
      final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
      try {
        final Permissions permissions = User.getPermissions(user);
        final AccessPrivilege userInterfacePrivilege = permissions.getUserInterface();
        // Any privilege other than ACCESS rejects the call: the request is completed with the
        // error, and handle returns without reading the payload.
        if (userInterfacePrivilege != AccessPrivilege.ACCESS) {
          request.traceStream().setNotable();
          request.traceStream().appendFmt(
            this.getClass(),
            "handle",
            "User has no permission to get the certificate templates from the certificate enrollment server. User: %s",
            User.getDisplayNameTrs(user)
          );

          request.completeWithError(
            AnynodefeNoPermissionRpcException.newInstance("No permission to get the certificate templates from the certificate enrollment server.")
          );
          return;
        }
      } finally {
        References.cleanup(user);
      }
    }

    // Get templates
    {
      // Restoring falls back to defaults for absent fields, so a payload missing a field still
      // reaches the service with an empty value.
      final GetTemplatesRequestData requestData = GetTemplatesRequestData.restore(request.getPayload());

      final PbFutureResult<
        CertEnrollmentServiceTemplateList,
        CertEnrollmentServiceException
      > templatesResult = CertEnrollmentService.getTemplates(
        requestData.getCertEnrollmentServer(),
        requestData.getUserName(),
        requestData.getPassword(),
        requestData.getDomain()
      );
      // The task is signalled when the future ends, whether it ends with a result or with an
      // exception.
      templatesResult.addEndSignalable(Task.newInstance(request, new Task.TaskFunction() {
        @Override
        public void run(final Task task) {
          PbArguments.checkNotNull(task, "task");
          try {
            final CertEnrollmentServiceTemplateList templates;
            try {
              templates = templatesResult.get();
            } catch (final CertEnrollmentServiceException e) {
              request.traceStream().setNotable();
              request.traceStream().appendBuffer(
                this.getClass(),
                "run",
                "Getting templates failed.",
                e,
                false
              );

              // The HTTP subtype is checked first so that its status code and reason reach the
              // client. Every other service failure maps to a generic
              // CertEnrollmentServiceRpcException that carries no details.
              if (e instanceof CertEnrollmentHttpException) {
                final CertEnrollmentHttpException httpException = (CertEnrollmentHttpException) e;
                request.completeWithError(
                  CertEnrollmentHttpRpcException.newInstance(httpException.getStatusCode(), httpException.getReason())
                );
                return;
              }

              request.completeWithError(
                CertEnrollmentServiceRpcException.newInstance()
              );
              return;
            }
            // The templates are sent as the stored form of GetTemplatesResponseData, nested under
            // its "templates" key.
            request.complete(
              GetTemplatesResponseData.Builder
                .newInstance()
                .setTemplates(templates)
                .store()
            );
          } finally {
            // Halting in finally stops the task on both the success path and the error paths,
            // including the early returns above.
            task.halt();
          }
        }
      }).asSignalable());
    }
  }
}
