/*
 * Answers a read request for the login policy. It takes a reference to the shared web backend,
 * checks that the caller holds user-management read permissions, copies each option whose value is
 * not the default into an AnfeIpcxLoginPolicy builder, and sets the built object as the response.
 * The backend reference is released in a finally block whatever happens. Any PbException raised on
 * the way, including failure to obtain the backend, is returned to the caller as a response error
 * instead of propagating.
 */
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
 * Handler for {@link de.galberex.anfe_ipcx.policies.AnfeIpcxPolicyFunctionNames#GET_LOGIN_POLICY_FUNCTION}
 * which retrieves the login policy for ANFE.
 *
 * <b>Payload</b>: Empty
 *
 * <b>Response-Payload</b>: Current login policy.
 */
public class AnfeIpcxsGetLoginPolicyFunc implements
IpcxInvokeFunc<PbRcObject> {

  /**
   * The closure argument is not used; the result or error travels back through the request rather
   * than through a return value.
   */
  @Override
  /**
   * {@inheritDoc}
   *
   * @implementation
   */
  public void invoke(final IpcxRequest request,
      final PbOptional<PbRcObject> closure) {
    // Runs before the try, so a failure here is not turned into a response error but leaves the
    // method directly.
    PbArguments.checkNotNull(request, "request");

    try {
      // Obtained outside the inner try so that only a reference actually obtained is cleaned up;
      // if getOrThrow fails there is nothing to release and the outer catch reports the error.
      final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        // Checked before any policy data is read, so a caller without read rights gets an error
        // and no policy content.
        webBackend.userManagement().checkPermissions(request,
            AnfeIpcxPermissionsUtils.USERMANAGEMENT_READ_PERMISSIONS);

        // Beschreibung des Hauptinhaltes
        final LoginPolicy loginPolicy = webBackend.loginPolicyService().getOptions();
        // Struktur um den Hauptinhalt zu erzeugen
        final AnfeIpcxLoginPolicy.Builder resultBuilder = AnfeIpcxLoginPolicy.Builder
            .newInstance();

        // Jedes Feld des Hauptinhaltes berprfen und dieses dann anschlieend befllen
        // (True wenn ein Wert gefunden wurde)
        if (!loginPolicy.getMinLoginDelay().isDefault())
          resultBuilder.setMinLoginDelay(PbOptional.of(loginPolicy.getMinLoginDelay().get()));

        // Options still at their default are skipped and stay unset in the response. For example,
        // a policy where only the maximum delay was changed yields a result with just that field
        // set.
        if (!loginPolicy.getMaxLoginDelay().isDefault())
          resultBuilder.setMaxLoginDelay(PbOptional.of(loginPolicy.getMaxLoginDelay().get()));

        // This value, like the password expiration below, is handed to the builder directly
        // instead of being wrapped with PbOptional.of.
        if (!loginPolicy.getAttemptsUntilBlocked().isDefault())
          resultBuilder.setAttemptsUntilBlocked(loginPolicy.getAttemptsUntilBlocked().get());

        if (!loginPolicy.getShowLoginFailureMessage().isDefault())
          resultBuilder.setShowLoginFailureMessage(PbOptional
              .of(loginPolicy.getShowLoginFailureMessage().get()));

        if (!loginPolicy.getPasswordExpiration().isDefault())
          resultBuilder.setPasswordExpiration(loginPolicy.getPasswordExpiration().get());

        if (!loginPolicy.getPasswordExpirationWarning().isDefault())
          resultBuilder.setPasswordExpirationWarning(PbOptional.of(loginPolicy
              .getPasswordExpirationWarning().get()));

        if (!loginPolicy.getMaxObsoletePasswords().isDefault())
          resultBuilder.setMaxObsoletePasswords(PbOptional.of(loginPolicy
              .getMaxObsoletePasswords().get()));

        if (!loginPolicy.getPasswordUnchangeableMinutes().isDefault())
          resultBuilder.setPasswordUnchangeableMinutes(PbOptional.of(loginPolicy
              .getPasswordUnchangeableMinutes().get()));

        // Hauptinhalt an Request bergeben
        request.setResponse(resultBuilder.build());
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
