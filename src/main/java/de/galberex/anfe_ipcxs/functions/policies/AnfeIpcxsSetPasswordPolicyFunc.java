/*
 * Applies a partial update to the user-management password policy. It reads the stored policy,
 * decodes the request payload into an AnfeIpcxPasswordPolicy, starts a builder from the stored
 * values and overwrites only the fields the payload supplies. It then writes the result back and
 * sends an empty response. Fields missing from the payload keep their stored value, except
 * constraint areas, which fall back to the default when absent. Write permissions are checked
 * first, the backend reference is released in finally, and a PbException from any step becomes the
 * response error; an error before setPolicy leaves nothing written.
 */
package de.galberex.anfe_ipcxs.functions.policies;

import de.galberex.anfe.password_policy.PasswordPolicy;
import de.galberex.anfe.password_policy.PasswordPolicyDomain;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.policies.AnfeIpcxPasswordPolicy;
import de.galberex.anfe_ipcx.policies.AnfeIpcxPasswordPolicyBlacklistItem;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.misc.password.MiscPasswordPolicyBlacklistItem;
import de.galberex.xzwo.misc.password.MiscPasswordPolicyBlacklistItemList;

/**
 * Handler for {@link de.galberex.anfe_ipcx.policies.AnfeIpcxPolicyFunctionNames#SET_PASSWORD_POLICY_FUNCTION}
 * which sets the password policy for ANFE.
 *
 * <b>Payload</b>: New password policy
 *
 * <b>Response-Payload</b>: Empty
 */
public class AnfeIpcxsSetPasswordPolicyFunc implements
IpcxInvokeFunc<PbRcObject> {

  /**
   * Both the stored policy and the decoded payload must be obtained before anything is changed, so
   * a malformed payload fails the call without touching the stored policy.
   */
  @Override
  /**
   * {@inheritDoc}
   *
   * @implementation
   */
  public void invoke(final IpcxRequest request,
      final PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        // Requires write permissions, not the read permissions used by the getter.
        webBackend.userManagement().checkPermissions(request,
            AnfeIpcxPermissionsUtils.USERMANAGEMENT_WRITE_PERMISSIONS);

        // Alte Passwort Policy
        final PasswordPolicy policy = webBackend.passwordPoliciesService().getPolicy(
            PasswordPolicyDomain.USER_MANAGEMENT);
        // Neue Passwort Policy
        final AnfeIpcxPasswordPolicy newPolicy = AnfeIpcxPasswordPolicy
            .restore(request.getPayload());

        // Jedes Feld der neuen Policy berprfen und dann bearbeitet in die alte Policy
        // bertragen (True wenn ein Wert gefunden wurde)
        final PasswordPolicy.Builder policyBuilder = policy.newBuilder();
        // The optional itself is passed, and only when present, so an absent value keeps the
        // copied stored one. Example: a payload carrying only minLength 12 changes minLength and
        // keeps maxLength, minDigits and the other limits.
        if (newPolicy.getMinLength().isPresent())
          policyBuilder.setMinLength(newPolicy.getMinLength());

        if (newPolicy.getMaxLength().isPresent())
          policyBuilder.setMaxLength(newPolicy.getMaxLength());

        if (newPolicy.getMinDigits().isPresent())
          policyBuilder.setMinDigits(newPolicy.getMinDigits());

        if (newPolicy.getMinCharacters().isPresent())
          policyBuilder.setMinCharacters(newPolicy.getMinCharacters());

        if (newPolicy.getMinLowerCase().isPresent())
          policyBuilder.setMinLowerCase(newPolicy.getMinLowerCase());

        if (newPolicy.getMinUpperCase().isPresent())
          policyBuilder.setMinUpperCase(newPolicy.getMinUpperCase());

        if (newPolicy.getMinSpecial().isPresent())
          policyBuilder.setMinSpecial(newPolicy.getMinSpecial());

        // Unlike the other fields, an absent value resets the constraint areas to the default
        // instead of keeping the stored setting. This matches the getter, which reports a default
        // as empty, so reading the policy and sending it back unchanged keeps the default.
        if (newPolicy.getConstraintAreas().isPresent())
          policyBuilder.setConstraintAreas(newPolicy.getConstraintAreas().get());
        else
          policyBuilder.setConstraintAreas(PbDefaultable.<PbIntUnsigned>getDefault());

        if (newPolicy.getPatterns().isPresent())
          policyBuilder.setPatterns(newPolicy.getPatterns().get());

        // A present blacklist replaces the stored list completely, and an empty list clears it; an
        // absent blacklist keeps the stored entries.
        if (newPolicy.getBlacklist().isPresent()) {
          final MiscPasswordPolicyBlacklistItemList.Builder blacklistBuilder = MiscPasswordPolicyBlacklistItemList.Builder
              .newInstance();

          for (final AnfeIpcxPasswordPolicyBlacklistItem anfeItem : newPolicy.getBlacklist()
              .get()) {
            // Every item starts from its match text; the two flags are added only if supplied.
            final MiscPasswordPolicyBlacklistItem.Builder miscItemBuilder = MiscPasswordPolicyBlacklistItem.Builder
                .newInstance(anfeItem.getMatch());

            // A null flag is not set, leaving the item builder's own value for it; the same
            // applies to ignoreCase below.
            if (anfeItem.getSubstring() != null)
              miscItemBuilder.setSubstring(anfeItem.getSubstring());

            if (anfeItem.getIgnoreCase() != null)
              miscItemBuilder.setIgnoreCase(anfeItem.getIgnoreCase());

            blacklistBuilder.add(miscItemBuilder.build());
          }
          // Replaces the whole blacklist in one call rather than merging with the stored entries.
          policyBuilder.setBlacklist(blacklistBuilder.build());
        }

        // When absent, the stored setting for adding the username to the blacklist is kept.
        if (newPolicy.getAddUsernameToBlacklist().isPresent())
          policyBuilder.setAddUsernameToBlacklist(newPolicy
              .getAddUsernameToBlacklist().get());

        // Alte Passwort Policy updaten
        webBackend.passwordPoliciesService().setPolicy(PasswordPolicyDomain.USER_MANAGEMENT,
            policyBuilder.build());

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
