/*
 * Answers a read request for the password policy of the user-management domain. After the backend
 * lookup and read-permission check, it copies the stored policy into an AnfeIpcxPasswordPolicy
 * builder and sets the built object as the response. The length and character-count limits are
 * copied as returned. Constraint areas and patterns depend on whether the stored value is a
 * default, and each blacklist entry is converted into the transport item type with its flags
 * filled in. The backend reference is released in finally, and a PbException becomes the response
 * error.
 */
package de.galberex.anfe_ipcxs.functions.policies;

import de.galberex.anfe.password_policy.PasswordPolicy;
import de.galberex.anfe.password_policy.PasswordPolicyDomain;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.policies.AnfeIpcxPasswordPolicy;
import de.galberex.anfe_ipcx.policies.AnfeIpcxPasswordPolicyBlacklistItem;
import de.galberex.anfe_ipcx.policies.AnfeIpcxPasswordPolicyBlacklistItemList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.misc.password.MiscPasswordPolicyBlacklistItem;

/**
 * Handler for {@link de.galberex.anfe_ipcx.policies.AnfeIpcxPolicyFunctionNames#GET_PASSWORD_POLICY_FUNCTION}
 * which retrieves the password policy for ANFE.
 *
 * <b>Payload</b>: Empty
 *
 * <b>Response-Payload</b>: Current password policy.
 */
public class AnfeIpcxsGetPasswordPolicyFunc implements
IpcxInvokeFunc<PbRcObject> {

  /**
   * The whole response is built before setResponse is called, so a failure part-way, such as in
   * the permission check, sends only an error and never a partly filled policy.
   */
  @Override
  /**
   * {@inheritDoc}
   *
   * @implementation
   */
  public void invoke(final IpcxRequest request,
      final PbOptional<PbRcObject> closure) {
    // Sits outside the try, so its failure is not reported through setResponseError.
    PbArguments.checkNotNull(request, "request");

    try {
      // Acquired before the inner try, so the finally block only ever cleans up a reference that
      // was actually obtained.
      final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        webBackend.userManagement().checkPermissions(request,
            AnfeIpcxPermissionsUtils.USERMANAGEMENT_READ_PERMISSIONS);

        // Beschreibung des Hauptinhaltes
        final PasswordPolicy policy = webBackend.passwordPoliciesService()
            .getPolicy(PasswordPolicyDomain.USER_MANAGEMENT);
        // Struktur um den Hauptinhalt zu erzeugen
        final AnfeIpcxPasswordPolicy.Builder resultBuilder = AnfeIpcxPasswordPolicy.Builder
            .newInstance();

        // These seven limits are copied as returned, without the isDefault check applied to the
        // optional fields below.
        resultBuilder.setMinLength(policy.getMinLength());
        resultBuilder.setMaxLength(policy.getMaxLength());
        resultBuilder.setMinDigits(policy.getMinDigits());
        resultBuilder.setMinCharacters(policy.getMinCharacters());
        resultBuilder.setMinLowerCase(policy.getMinLowerCase());
        resultBuilder.setMinUpperCase(policy.getMinUpperCase());
        resultBuilder.setMinSpecial(policy.getMinSpecial());

        // A default value is sent as an explicit empty optional, and a configured value is
        // wrapped, so the setter is called in both branches.
        if (policy.getConstraintAreas().isDefault())
          resultBuilder.setConstraintAreas(PbOptional.empty());
        else
          resultBuilder.setConstraintAreas(PbOptional.of(policy.getConstraintAreas().get()));

        // Patterns are set only when they are not default; otherwise the builder keeps its initial
        // state for them.
        if (!policy.getPatterns().isDefault())
          resultBuilder.setPatterns(policy.getPatterns().get());

        // Struktur, um die Blacklist zusammen mit Elementen zu erzeugen
        final AnfeIpcxPasswordPolicyBlacklistItemList.Builder blacklistBuilder = AnfeIpcxPasswordPolicyBlacklistItemList.Builder
            .newInstance();

        // Each stored entry becomes one transport item with the same match text. A missing
        // substring or ignoreCase flag is replaced by the class-wide default, so every item in the
        // response carries both flags explicitly. An empty stored blacklist produces an empty
        // list.
        for (final MiscPasswordPolicyBlacklistItem miscItem : policy.getBlacklist())
          blacklistBuilder.add(AnfeIpcxPasswordPolicyBlacklistItem.Builder.newInstance(
              miscItem.getMatch()).setSubstring(
              miscItem.getSubstring().orDefault(
                  MiscPasswordPolicyBlacklistItem.getSubstringDefault())).setIgnoreCase(
              miscItem.getIgnoreCase().orDefault(
                  MiscPasswordPolicyBlacklistItem.getIgnoreCaseDefault())).build());
        // Set in every case, even when the list has no items.
        resultBuilder.setBlacklist(blacklistBuilder.build());

        // Copied unconditionally, like the length limits.
        resultBuilder.setAddUsernameToBlacklist(policy
            .isAddUsernameToBlacklist());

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
