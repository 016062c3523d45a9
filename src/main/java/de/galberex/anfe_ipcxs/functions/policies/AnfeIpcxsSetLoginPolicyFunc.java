package de.galberex.anfe_ipcxs.functions.policies;

import de.galberex.anfe.login_policy.LoginPolicy;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.policies.AnfeIpcxLoginPolicy;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Handler for {@link de.galberex.anfe_ipcx.policies.AnfeIpcxPolicyFunctionNames#SET_LOGIN_POLICY_FUNCTION}
 * which sets the login policy for ANFE.
 *
 * <b>Payload</b>: New login policy
 *
 * <b>Response-Payload</b>: Empty
 */
public class AnfeIpcxsSetLoginPolicyFunc implements
IpcxInvokeFunc<PbRcObject> {

  /**
   * Applies a partial update. The stored login policy is loaded and only the fields present in the
   * payload are overwritten, so absent fields keep their current values. Write permissions are
   * required.
   */
  @Override
  /**
   * {@inheritDoc}
   *
   * @implementation
   */
  public void invoke(final IpcxRequest request,
      final PbOptional<PbRcObject> closure) {
    // Rejects a null request before the try block, so no error response is produced for it.
    PbArguments.checkNotNull(request, "request");

    try {
      // If no backend exists, the PbException is caught below and sent back as the response error.
      final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        webBackend.userManagement().checkPermissions(request,
            AnfeIpcxPermissionsUtils.USERMANAGEMENT_WRITE_PERMISSIONS);

        // Neue Login Policy
        final AnfeIpcxLoginPolicy newPolicy = AnfeIpcxLoginPolicy.restore(request
            .getPayload());

        // Alte Login Policy, welche im Anschluss mit neuer Policy bearbeitet wird
        final LoginPolicy.Builder loginPolicyBuilder = webBackend.loginPolicyService()
            .getOptions().newBuilder();

        // Jedes Feld der neuen Policy berprfen und dann bearbeitet in die alte Policy
        // bertragen (True wenn ein Wert gefunden wurde)
        if (newPolicy.getMinLoginDelay().isPresent())
          loginPolicyBuilder.setMinLoginDelay(newPolicy.getMinLoginDelay().get());

        // Min and max delay are set independently with no consistency check. Any validation is
        // left to the builder or the service.
        if (newPolicy.getMaxLoginDelay().isPresent())
          loginPolicyBuilder.setMaxLoginDelay(newPolicy.getMaxLoginDelay().get());

        // Absent here means "leave unchanged". A field cannot be reset to its default through this
        // call.
        if (newPolicy.getAttemptsUntilBlocked().isPresent())
          loginPolicyBuilder.setAttemptsUntilBlocked(newPolicy.getAttemptsUntilBlocked()
              .get());

        if (newPolicy.getShowLoginFailureMessage().isPresent())
          loginPolicyBuilder.setShowLoginFailureMessage(newPolicy
              .getShowLoginFailureMessage().get());

        if (newPolicy.getPasswordExpiration().isPresent())
          loginPolicyBuilder.setPasswordExpiration(newPolicy.getPasswordExpiration().get());

        if (newPolicy.getPasswordExpirationWarning().isPresent())
          loginPolicyBuilder.setPasswordExpirationWarning(newPolicy
              .getPasswordExpirationWarning().get());

        if (newPolicy.getMaxObsoletePasswords().isPresent())
          loginPolicyBuilder.setMaxObsoletePasswords(newPolicy.getMaxObsoletePasswords()
              .get());

        // Once all present fields are merged, the complete policy, including untouched fields, is
        // written back in a single setOptions call.
        if (newPolicy.getPasswordUnchangeableMinutes().isPresent())
          loginPolicyBuilder.setPasswordUnchangeableMinutes(newPolicy
              .getPasswordUnchangeableMinutes().get());

        // Alte Login Policy updaten
        webBackend.loginPolicyService().setOptions(loginPolicyBuilder.build());

        // Alles hat bisher gut gehrt, also keine Fehler ausbergeben
        request.setResponse();
      } finally {
        // Aufrumen der Webbackend
        References.cleanup(webBackend);
      }
    } catch (final PbException e) {
      // Wenn Fehler aufgetreten sind, dann diesen an den Response bergeben
      request.setResponseError(e);
    }
  }
}
