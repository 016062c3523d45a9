/*
 * Models the built-in administrative account: a fixed local user name, display name and
 * administrator permissions, plus replaceable options that hold a user config and an account
 * record with password, last login, failure count and block time. Each instance method of
 * SuperUser takes isMonitor and checks that the object is not released. Each change builds a new
 * options value through builders and installs it via externalizeOptions, which asserts the
 * options-updated signal. The config, last-login and password-change signals fire only when their
 * part differs. The nested GenericSuperUser exposes the account as a UsrUser and forwards to this
 * object until release detaches it.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.login_policy.LoginPolicy;
import de.galberex.anfe.login_policy.LoginPolicyService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.password_policy.PasswordPolicyDomain;
import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.originator.SystemOriginator;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOriginator;
import de.galberex.pb.PbVoid;
import de.galberex.usr.UsrPassword;
import de.galberex.usr.UsrUser;
import de.galberex.usr.UsrUserDisplayName;
import de.galberex.usr.UsrUserKey;
import de.galberex.usr.local.UsrLocalUserName;
import de.galberex.usr.super_user.UsrSuperUserKey;
import de.galberex.usr.UsrUserException;
import de.galberex.xzwo.misc.password.MiscPasswordVerificationFlag;
import de.galberex.pb.PbFlagSet;

/// User class of the user with full administrative rights.
///
///@internal
///
///The details about the user can be changed.
///
public final class SuperUser extends BuiltInUser {

    /**
     * Sort tag passed to the reference-counting base, so instances are accounted under this module
     * and class.
     */
    public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                           SuperUser.class);

    /**
     * Fixed login name, returned by getLocalUserName and passed to the password policy check as
     * the user name when a new password is verified.
     */
    public static final LocalUserName USER_NAME =
    LocalUserName.newInstance("anadmin");

    /**
     * Built-in role set for this user; getPermissions reads the same ADMINISTRATOR role directly.
     */
    public static final RoleBuiltInSet ROLE_BUILT_INS =
    RoleBuiltInSet.of(RoleBuiltIn.ADMINISTRATOR);

    /**
     * Constant display name; the display-name signalable methods do nothing because this value
     * cannot change.
     */
    private static final String DISPLAY_NAME = "anadmin";

    /**
     * Convenience overload without a trace anchor factory; it delegates with an empty optional.
     */
    public static SuperUser newInstance(PasswordPoliciesService passwordPolicies,
                                        LoginPolicyService loginPolicyService,
                                        SuperUserOptions options) {
        return newInstance(passwordPolicies,
                           loginPolicyService,
                           options,
                           PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * Overload that wraps a non-optional anchor factory into PbOptional.of before delegating.
     */
    public static SuperUser newInstance(PasswordPoliciesService passwordPolicies,
                                        LoginPolicyService loginPolicyService,
                                        SuperUserOptions options,
                                        TraceAnchorFactory anchorFactory) {
        return newInstance(passwordPolicies,
                           loginPolicyService,
                           options,
                           PbOptional.of(anchorFactory));
    }

    /**
     * Final factory overload; all other overloads end here, and it only calls the private
     * constructor.
     */
    public static SuperUser newInstance(PasswordPoliciesService passwordPolicies,
                                        LoginPolicyService loginPolicyService,
                                        SuperUserOptions options,
                                        PbOptional<TraceAnchorFactory> anchorFactory) {
        return new SuperUser(passwordPolicies,
                             loginPolicyService,
                             options,
                             anchorFactory);
    }

    /**
     * Takes one reference each to both services and keeps the given options as the initial state,
     * without firing any signal.
     */
    private SuperUser(PasswordPoliciesService passwordPolicies,
                      LoginPolicyService loginPolicyService,
                      SuperUserOptions options,
                      PbOptional<TraceAnchorFactory> anchorFactory) {
        // Field initializers such as isTrs and the signals run right after this super call, so the
        // trace stream already exists when the body below uses it.
        super(SORT);

        PbArguments.checkNotNull(passwordPolicies, "passwordPolicies");
        PbArguments.checkNotNull(loginPolicyService, "loginPolicyService");
        PbArguments.checkNotNull(options, "options");
        // Each argument is checked before any reference is retained, so a null argument leaves
        // nothing to release.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // Optionally complete trace stream parent anchor.
        if (anchorFactory.isPresent())
            anchorFactory.get().createAndComplete(isTrs);

        // Keep service references.
        this.fixPasswordPolicies =
        References.retain(passwordPolicies);
        // Hangs the service's trace anchor under this user's trace stream; the same is done for
        // the login policy service below.
        this.fixPasswordPolicies.completeAnchor(this.isTrs.parentAnchorFactory());
        this.fixLoginPolicyService =
        References.retain(loginPolicyService);
        this.fixLoginPolicyService.completeAnchor(this.isTrs.parentAnchorFactory());
        // The generic user keeps an unretained back reference to this object; onRelease detaches
        // it before releasing it.
        this.fixGenericUser = GenericSuperUser.newInstance(this);

        // Initialize options.
        this.extOptions = options;
    }

    /**
     * Returns the current options value; callers see later changes only by calling again or by
     * registering for the options-updated signal.
     */
    public SuperUserOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return extOptions;
        }
    }

    /**
     * Replaces the whole option set, comparing old and new part by part to decide which signals
     * and events to fire; originator is passed only to the password-updated event.
     */
    public void setOptions(SuperUserOptions options,
                           Originator originator) {
        // Checked before taking the monitor so a null argument fails without touching state.
        PbArguments.checkNotNull(options, "options");

        synchronized (isMonitor) {
            checkReleased();

            // Equal options return early, so no signal is asserted and no trace entry is written.
            if (extOptions.equals(options))
                return; // Nothing to do.

            // Last login has been updated?
            if (!extOptions.getAccount().getLastLogin().equals(options.getAccount().getLastLogin())) {
                // Asserting and then replacing the signal means registrations made after this
                // update attach to a new signal that only the next change asserts; the same
                // pattern is used for every signal here.
                extLastLoginUpdatedSignal.setAsserted();
                extLastLoginUpdatedSignal = Signal.newInstance();
            }

            // Password has been updated?
            {
                // Passwords are compared by digest: present to present counts as updated only if
                // the Base64 digests differ, while present to absent and absent to present both
                // count as updated.
                boolean localPasswordUpdated;
                if (extOptions.getAccount().getPassword().isPresent()) {
                    if (options.getAccount().getPassword().isPresent())
                        // Password is present in both old and new options.
                        localPasswordUpdated = !extOptions.getAccount().getPassword().get().getDigestBase64().equals(options.getAccount().getPassword().get().getDigestBase64());
                    else
                        // Old local password has been erased.
                        localPasswordUpdated = true;
                } else {
                    if (options.getAccount().getPassword().isPresent())
                        // New local password has been set.
                        localPasswordUpdated = true;
                    else
                        // No local password was set and none is set now.
                        localPasswordUpdated = false;
                }

                // Queued events are offered before the options are replaced; extOptions must still
                // hold the old value for all comparisons in this method.
                if (localPasswordUpdated)
                    offerLocalPasswordUpdatedEventToQueues(originator);
            }

            // Password change has been updated?
            PbOptional<PasswordChange> newPasswordChange = PbOptional.empty();
            // Each side's change is empty when that side has no password, so removing or adding a
            // password without a change entry leaves both empty and fires nothing.
            PbOptional<PasswordChange> passwordChange = PbOptional.empty();
            if (extOptions.getAccount().getPassword().isPresent())
                newPasswordChange = extOptions.getAccount().getPassword().get().getChange();
            if (options.getAccount().getPassword().isPresent())
                passwordChange = options.getAccount().getPassword().get().getChange();
            // Despite its name, newPasswordChange holds the old options' value and passwordChange
            // the new one; the signal fires only when they differ.
            if (!newPasswordChange.equals(passwordChange)) {
                extPasswordChangeUpdatedSignal.setAsserted();
                extPasswordChangeUpdatedSignal = Signal.newInstance();
            }

            // User configuration has been updated?
            if (!extOptions.getConfig().equals(options.getConfig())) {
                // Config changes here fire the same config signal that setConfig uses.
                extConfigUpdatedSignal.setAsserted();
                extConfigUpdatedSignal = Signal.newInstance();
            }

            // Installed last, after every comparison against the old options has run; this also
            // asserts the options-updated signal.
            externalizeOptions(options);
        }
    }

    /**
     * Registers for any options change; every successful update through externalizeOptions asserts
     * this signal.
     */
    public void addOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            extOptionsUpdatedSignal.addSignalable(signalable);
        }
    }

    /**
     * Removes the signalable from the currently pending signal only.
     */
    public void removeOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            extOptionsUpdatedSignal.removeSignalable(signalable);
        }
    }

    /// Returns the generic user interface which is used for
    /// external communication.
    ///
    @Override
    public UsrUser genericUser() {
        // Returns the generic user without adding a reference; the caller must not release it.
        synchronized (isMonitor) {
            checkReleased();
            return fixGenericUser;
        }
    }

    /// Returns the generic user interface which is used for
    /// external communication and which is already retained.
    ///
    @Override
    public UsrUser getGenericUser() {
        // Returns the generic user with an added reference that the caller must release.
        synchronized (isMonitor) {
            checkReleased();
            return References.retain(fixGenericUser);
        }
    }

    /**
     * The name is fixed, so no options are consulted.
     */
    @Override
    public String getDisplayName() {
        synchronized (isMonitor) {
            checkReleased();
            return DISPLAY_NAME;
        }
    }

    /**
     * Accepts and ignores the signalable, because the display name never changes.
     */
    @Override
    public void addDisplayNameUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Nothing to do because display name cannot change.
        }
    }

    /**
     * Accepts and ignores the signalable, because the display name never changes.
     */
    @Override
    public void removeDisplayNameUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Nothing to do because display name cannot change.
        }
    }

    /**
     * Reports true even when no password is stored; in that state verifyLocalPassword accepts only
     * the empty string.
     */
    @Override
    public boolean isLocalPasswordAvailable() {
        synchronized (isMonitor) {
            checkReleased();
            return true;
        }
    }

    /**
     * Accepts and ignores the signalable, because availability is constant.
     */
    @Override
    public void addLocalPasswordAvailableUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Nothing to do because local password is always available.
        }
    }

    /**
     * Accepts and ignores the signalable, because availability is constant.
     */
    @Override
    public void removeLocalPasswordAvailableUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Nothing to do because local password is always available.
        }
    }

    /**
     * Permissions come from the ADMINISTRATOR role, not from the options, so setOptions cannot
     * alter them.
     */
    @Override
    public Permissions getPermissions() {
        synchronized (isMonitor) {
            checkReleased();
            return RoleBuiltIn.ADMINISTRATOR.getPermissions();
        }
    }

    /**
     * Accepts and ignores the signalable, because permissions are constant.
     */
    @Override
    public void addPermissionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Nothing to do because permissions can never change.
        }
    }

    /**
     * Accepts and ignores the signalable, because permissions are constant.
     */
    @Override
    public void removePermissionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Nothing to do because permissions can never change.
        }
    }

    /**
     * Reads the config from the current options.
     */
    @Override
    public UserConfig getConfig() {
        synchronized (isMonitor) {
            checkReleased();
            return extOptions.getConfig();
        }
    }

    /**
     * Replaces only the config inside the options; an equal config returns without firing
     * anything.
     */
    @Override
    public void setConfig(UserConfig userConfig) {
        PbArguments.checkNotNull(userConfig, "userConfig");

        synchronized (isMonitor) {
            checkReleased();

            if (extOptions.getConfig().equals(userConfig))
                return;

            // The options signal is asserted inside externalizeOptions, before the config signal
            // on the next line.
            externalizeOptions(extOptions.newBuilder().setConfig(userConfig).build());
            extConfigUpdatedSignal.setAsserted();
            extConfigUpdatedSignal = Signal.newInstance();
        }
    }

    /**
     * Registers for config changes from either setConfig or setOptions.
     */
    @Override
    public void addConfigUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            extConfigUpdatedSignal.addSignalable(signalable);
        }
    }

    /**
     * Removes the signalable from the currently pending config signal.
     */
    @Override
    public void removeConfigUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            extConfigUpdatedSignal.removeSignalable(signalable);
        }
    }

    /**
     * Reads the enabled flag from the account in the options.
     */
    @Override
    public boolean isEnabled() {
        synchronized (isMonitor) {
            checkReleased();
            return isEnabledImpl();
        }
    }

    /**
     * Returns the stored block time as is, which may already lie in the past; authenticate
     * compares it with the current time.
     */
    @Override
    public PbOptional<DateTime> getBlockedUntil() {
        synchronized (isMonitor) {
            checkReleased();
            return extOptions.getAccount().getBlockedUntil();
        }
    }

    /**
     * Always present and always the fixed USER_NAME.
     */
    @Override
    public PbOptional<String> getLocalUserName() {
        synchronized (isMonitor) {
            checkReleased();
            return PbOptional.of(USER_NAME.toString());
        }
    }

    /**
     * Accepts and ignores the signalable, because the user name never changes.
     */
    @Override
    public void addLocalUserNameUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Nothing to do because username cannot change.
        }
    }

    /**
     * Accepts and ignores the signalable, because the user name never changes.
     */
    @Override
    public void removeLocalUserNameUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Nothing to do because username cannot change.
        }
    }

    /**
     * Always false for this user.
     */
    @Override
    public boolean isAccountUpgradeRequired() {
        synchronized (isMonitor) {
            checkReleased();
            // Generally, no upgrade is possible.
            return false;
        }
    }

    /**
     * Empty when no password is stored, otherwise the change setting of the stored password
     * record.
     */
    @Override
    public PbOptional<PasswordChange> getPasswordChange() {
        synchronized (isMonitor) {
            checkReleased();

            PbOptional<PasswordChange> result = PbOptional.empty();
            if (extOptions.getAccount().getPassword().isPresent())
                result = extOptions.getAccount().getPassword().get().getChange();
            return result;
        }
    }

    /**
     * Fires when setOptions or changeLocalPassword alters the password change setting.
     */
    @Override
    public void addPasswordChangeUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            extPasswordChangeUpdatedSignal.addSignalable(signalable);
        }
    }

    /**
     * Removes the signalable from the currently pending password-change signal.
     */
    @Override
    public void removePasswordChangeUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            extPasswordChangeUpdatedSignal.removeSignalable(signalable);
        }
    }

    /**
     * Passes an empty creation time when no password is stored; the inherited helper computes the
     * warning from the current login policy and that time.
     */
    @Override
    public PbOptional<PbDuration> getPasswordExpiresWarningMinutes() {
        synchronized (isMonitor) {
            checkReleased();

            PbOptional<DateTime> creationTime = PbOptional.empty();
            if (extOptions.getAccount().getPassword().isPresent())
                creationTime = extOptions.getAccount().getPassword().get().getCreationTime();

             return getPasswordExpiresWarningMinutesImpl(fixLoginPolicyService.getPolicy(),
                                                         creationTime);
        }
    }

    /// Superuser is initialized, if a password is set.
    public boolean isInitialized() {
        // True exactly when the account holds a password record.
        synchronized (isMonitor) {
            checkReleased();

            return extOptions.getAccount().getPassword().isPresent();
        }
    }

    /**
     * Delegates with the system originator as the source of the resulting password-updated event.
     */
    @Override
    public void changeLocalPassword(String oldPassword,
                                    String newPassword,
                                    PbOptional<PasswordChange> change,
                                    PbIntUnsigned maxObsoletePasswords) throws UserException {
        changeLocalPassword(oldPassword,
                            newPassword,
                            change,
                            maxObsoletePasswords,
                            SystemOriginator.instance());
    }

    /**
     * Validates in order (released, enabled, old password, policy, reuse) and throws before any
     * state changes, so a failed call leaves the options untouched.
     */
    @Override
    public void changeLocalPassword(String oldPassword,
                                    String newPassword,
                                    PbOptional<PasswordChange> change,
                                    PbIntUnsigned maxObsoletePasswords,
                                    Originator originator) throws UserException {
        synchronized (isMonitor) {
            checkReleased();
            // A disabled account cannot change its password; this throws
            // UserDisabledOrBlockedException.
            checkEnabled();

            // When no password is stored, only an empty old password passes, so the first password
            // is set with "" as the old one; a wrong old password here is not counted as a login
            // failure.
            if (!verifyLocalPasswordImpl(oldPassword))
                throw PasswordVerificationException.newInstance("Cannot change password: Old password was wrong.");

            // Any returned flag means a rule failed; an empty set means the new password meets
            // every policy rule.
            PbFlagSet<MiscPasswordVerificationFlag> verificationFlags =
                fixPasswordPolicies.verify(PasswordPolicyDomain.USER_MANAGEMENT,
                                           USER_NAME.toString(),
                                           newPassword);
            // The flag set is rendered into the message so the caller can see which rules failed.
            if (!verificationFlags.isEmpty())
                throw PasswordPolicyVerificationException
                .newInstance(String.format("Cannot change password: Password policy verification failed. Result: %s",
                                           verificationFlags));

            // Builds the new account record from the current one; nothing is installed until
            // externalizeOptions below.
            SuperUserAccount account =
                extOptions.getAccount()
                .changePassword(newPassword,
                                change,
                                maxObsoletePasswords);

            // Was the password already used before?
            if (account.getObsoletePasswords().contains(newPassword))
                throw ObsoletePasswordUsedException
                .newInstance("Cannot change password: The password was already used.");

            // The change setting is read before and after installing the new account, so the
            // password-change signal fires only if it actually changed.
            PbOptional<PasswordChange> oldPasswordChange = PbOptional.empty();
            if (extOptions.getAccount().getPassword().isPresent())
                oldPasswordChange = extOptions.getAccount().getPassword().get().getChange();

            externalizeOptions(extOptions.newBuilder().setAccount(account).build());

            PbOptional<PasswordChange> newPasswordChange = PbOptional.empty();
            if (extOptions.getAccount().getPassword().isPresent())
                newPasswordChange = extOptions.getAccount().getPassword().get().getChange();

            // Unlike setOptions, a successful change always offers the event, even if the digest
            // matches the stored one.
            offerLocalPasswordUpdatedEventToQueues(originator);

            if (!oldPasswordChange.equals(newPasswordChange)) {
                extPasswordChangeUpdatedSignal.setAsserted();
                extPasswordChangeUpdatedSignal = Signal.newInstance();
            }
        }
    }

    /**
     * Adds the queue to a reference-counted set; queues in the set are released in onRelease.
     */
    @Override
    public void addLocalPasswordUpdatedEventQueue(LocalUserPasswordUpdatedEventQueue queue) {
        synchronized (isMonitor) {
            checkReleased();
            extLocalPasswordUpdatedEventQueues.add(queue);
        }
    }

    /**
     * Removes the queue so it receives no further password-updated events.
     */
    @Override
    public void removeLocalPasswordUpdatedEventQueue(LocalUserPasswordUpdatedEventQueue queue) {
        synchronized (isMonitor) {
            checkReleased();
            extLocalPasswordUpdatedEventQueues.remove(queue);
        }
    }

    /**
     * Public wrapper that takes the monitor around verifyLocalPasswordImpl.
     */
    @Override
    public boolean verifyLocalPassword(String password) {
        synchronized (isMonitor) {
            checkReleased();
            return verifyLocalPasswordImpl(password);
        }
    }

    /**
     * Replaces the stored password record only when one exists and the record reports an upgraded
     * form for the given password; otherwise nothing changes and no signal fires.
     */
    @Override
    public void upgradeLocalPassword(String password) {
        synchronized (isMonitor) {
            checkReleased();
            SuperUserAccount account = extOptions.getAccount();
            if (account.getPassword().isPresent()) {
                PbOptional<PasswordRecord> newPassword =
                account.getPassword().get().upgradeLocalPassword(password);
                if (newPassword.isPresent()) {
                    account = account.newBuilder().setPassword(newPassword.get()).build();
                    externalizeOptions(extOptions.newBuilder().setAccount(account).build());
                }
            }
        }
    }

    /**
     * Empty until a login is recorded or options with a last login are installed.
     */
    @Override
    public PbOptional<DateTime> getLastLogin() {
        synchronized (isMonitor) {
            checkReleased();
            return extOptions.getAccount().getLastLogin();
        }
    }

    /**
     * Fires when recordLastLogin or setOptions changes the last login time.
     */
    @Override
    public void addLastLoginUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            extLastLoginUpdatedSignal.addSignalable(signalable);
        }
    }

    /**
     * Removes the signalable from the currently pending last-login signal.
     */
    @Override
    public void removeLastLoginUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            extLastLoginUpdatedSignal.removeSignalable(signalable);
        }
    }

    /**
     * Stamps the current time as last login and installs it in the options.
     */
    @Override
    public void recordLastLogin() {
        synchronized (isMonitor) {
            checkReleased();

            SuperUserAccount account = extOptions.getAccount();
            account = account.newBuilder().setLastLogin(DateTime.newInstanceNow()).build();

            // Assert signal of the last login has been updated.
            if (!extOptions.getAccount().getLastLogin().equals(account.getLastLogin())) {
                extLastLoginUpdatedSignal.setAsserted();
                extLastLoginUpdatedSignal = Signal.newInstance();
            }

            externalizeOptions(extOptions.newBuilder().setAccount(account).build());
        }
    }

    @Override
    public PbOptional<DateTime> getLastFailedLogin() {
        synchronized (isMonitor) {
            checkReleased();
            return extOptions.getAccount().getLastFailedLogin();
        }
    }

    @Override
    public PbIntUnsigned getFailedLogins() {
        synchronized (isMonitor) {
            checkReleased();
            return extOptions.getAccount().getFailedLogins();
        }
    }

    /**
     * Increments the failure count and blocks the account for a delay that doubles with each
     * further failure, bounded by the login policy.
     */
    @Override
    public void recordLoginFailure() {
        synchronized (isMonitor) {
            checkReleased();

            SuperUserAccount account = extOptions.getAccount();

            // When the count cannot grow any further, the failure is only traced as notable, and
            // neither the count nor the block time changes.
            if (!PbIntegers.isAddOk(account.getFailedLogins().intValue(), 1)) {
                isTrs.setNotable();
                isTrs.append(this.getClass(),
                             "recordLoginFailure",
                             "Recording login failure failed: Maximum integer value reached.");
                return;
            }

            // Record login failure.
            SuperUserAccount.Builder accountBuilder = account.newBuilder();
            // Increments the value the builder copied from the current account; the trace property
            // logs the new count.
            accountBuilder.setFailedLogins(accountBuilder.getFailedLogins().intValue() + 1);
            isTrs.setProperty("failedLogins", accountBuilder.getFailedLogins().intValue());

            // Setup min and max login delay boundaries.
            PbIntPositive minLoginDelay =
            fixLoginPolicyService.getPolicy().getMinLoginDelay()
            .orDefault(LoginPolicy.getMinLoginDelayDefault());
            // Each bound falls back to the LoginPolicy default when the current policy leaves it
            // unset.
            PbIntPositive maxLoginDelay =
            fixLoginPolicyService.getPolicy().getMaxLoginDelay()
            .orDefault(LoginPolicy.getMaxLoginDelayDefault());

            // Calculate the new login delay based on the number of the current
            // login failures and the min and max login delay boundaries.
            int delaySeconds = minLoginDelay.intValue();
            // The delay starts at the minimum and doubles once for every failure after the first,
            // capped at the maximum: with min 2, max 60 and 4 failures it goes 2, 4, 8, 16 for a
            // 16 s block; with 6 failures it reaches 64 > 60, so the block is 60 s.
            for (int i = 1; i < accountBuilder.getFailedLogins().intValue(); i++) {
                // Saturating multiplication keeps the doubling from wrapping into a negative value
                // before the cap check.
                delaySeconds = PbIntegers.mulSaturating(delaySeconds, 2);
                if (delaySeconds > maxLoginDelay.intValue()) {
                    delaySeconds = maxLoginDelay.intValue();
                    break;
                }
            }

            DateTime now = DateTime.newInstanceNow();
            // The block starts from the same now that is stored as the last failed login.
            DateTime blockedUntil = now.addSeconds(delaySeconds);

            // Has the addition overflowed the maximum date time value?
            if (blockedUntil.compareTo(now) < 0)
                blockedUntil = DateTime.getMaxInstance(); // Yes, set maximum value.

            // Setting a non-empty block time makes the isPresent check below true, so the block is
            // traced on every counted failure.
            accountBuilder.setLastFailedLogin(now).setBlockedUntil(blockedUntil);

            if (accountBuilder.getBlockedUntil().isPresent())
                isTrs.appendFmt(this.getClass(),
                                "recordLoginFailure",
                                "User has been blocked until %s.",
                                accountBuilder.getBlockedUntil().get());

            // Installed in one step, so the count, last failed login and block time change
            // together.
            account = accountBuilder.build();
            externalizeOptions(extOptions.newBuilder().setAccount(account).build());
        }
    }

    @Override
    public void resetLoginFailures() {
        // Clears the count, last failed login and block time, and externalizes even when they are
        // already clear, so the options signal fires on every call.
        synchronized (isMonitor) {
            checkReleased();
            SuperUserAccount account = extOptions.getAccount();
            account = account.newBuilder().setLastFailedLogin(PbOptional.<DateTime>empty()).setFailedLogins(0).setBlockedUntil(PbOptional.<DateTime>empty()).build();
            externalizeOptions(extOptions.newBuilder().setAccount(account).build());
        }
    }

    @Override
    protected void onRelease() {
        synchronized (isMonitor) {
            // Releases the service references retained in the constructor.
            References.cleanup(fixPasswordPolicies);
            References.cleanup(fixLoginPolicyService);
            // Holders that keep the generic user beyond this release no longer reach this user.
            ((GenericSuperUser) fixGenericUser).detach();
            References.cleanup(fixGenericUser);
            // Releases the registered event queues together with the set that held them.
            References.cleanup(extLocalPasswordUpdatedEventQueues);
            References.cleanup(isTrs);
            // The base release runs last, after all owned references are gone.
            super.onRelease();
        }
    }

    /**
     * Must be called with isMonitor held, as every caller does; it installs the options, asserts
     * and replaces the options signal, and writes a trace entry.
     */
    private void externalizeOptions(SuperUserOptions options) {
        PbArguments.checkNotNull(options, "options");

        this.extOptions = options;
        this.extOptionsUpdatedSignal.setAsserted();
        this.extOptionsUpdatedSignal = Signal.newInstance();
        isTrs.append(this.getClass(), "externalizeOptions", "Options updated.");
    }

    /**
     * Callers hold isMonitor; a null password throws, and with no stored password only the empty
     * string verifies.
     */
    private boolean verifyLocalPasswordImpl(String password) {
        PbArguments.checkNotNull(password, "password");

        if (extOptions.getAccount().getPassword().isPresent() == false)
            // Password is not set.
            return password.isEmpty(); // Is the given password empty?

        return extOptions.getAccount().getPassword().get().verifyPassword(password);
    }

    /**
     * Callers hold isMonitor; the flag is read from the current account.
     */
    private boolean isEnabledImpl() {
        return extOptions.getAccount().isEnabled();
    }

    /**
     * Throws only for the enabled flag; a block time is not checked here.
     */
    private void checkEnabled() throws UserException {
        if (!isEnabledImpl())
            throw UserDisabledOrBlockedException.newInstance("User is disabled.");
    }

    /**
     * Creates one event per call and offers that same event to every registered queue.
     */
    private void offerLocalPasswordUpdatedEventToQueues(Originator originator) {
        if (extLocalPasswordUpdatedEventQueues.isEmpty())
            // There are no queues to put the event on.
            return;

        // The event is created only when at least one queue exists.
        LocalUserPasswordUpdatedEvent event =
        LocalUserPasswordUpdatedEvent.newInstance(originator);
        // The finally block drops this method's reference to the event even when an offer throws.
        try {
            for (LocalUserPasswordUpdatedEventQueue queue : extLocalPasswordUpdatedEventQueues)
                queue.offer(event);
        } finally { References.cleanup(event); }
    }

    /**
     * Generic interface for the superuser, the UsrUser that the web and RPC sessions carry. It
     * answers from the SuperUser that created it, which is not retained here (it owns this object)
     * and detaches itself on release. It supports no queries: every query completes at once with
     * an exception that names the method.
     */
    static final class GenericSuperUser extends BaseReferenceCountedObject
                                     implements UsrUser {

        /**
         * Own sort tag, so the generic user is accounted separately from the SuperUser that owns
         * it.
         */
        public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                               GenericSuperUser.class);

        /**
         * Volatile so that a detach done under the owner's monitor is seen by threads calling the
         * generic user without that monitor; null means detached.
         */
        private volatile SuperUser owner;

        /**
         * Called only from the SuperUser constructor.
         */
        private static GenericSuperUser newInstance(SuperUser owner) {
            return new GenericSuperUser(owner);
        }

        private GenericSuperUser(SuperUser owner) {
            super(SORT);
            PbArguments.checkNotNull(owner, "owner");
            this.owner = owner;
        }

        /**
         * Called from the owner's onRelease before the owner releases its reference; afterwards
         * every forwarding method takes its detached branch.
         */
        private void detach() {
            owner = null;
        }

        /**
         * The key is constant and does not depend on the owner, so it stays valid after detach.
         */
        @Override
        public UsrUserKey getKey() {
            return UsrSuperUserKey.getInstance();
        }

        @Override
        public UsrUserDisplayName getDisplayName() {
            // The owner is read once into a local, so a detach between the null check and the call
            // cannot cause a null dereference; the other methods use the same pattern.
            final SuperUser user = owner;
            // A detached user reports an empty display name.
            return UsrUserDisplayName.newInstance(user != null ? user.getDisplayName() : "");
        }

        @Override
        public PbOptional<UsrLocalUserName> getLocalUserName() {
            final SuperUser user = owner;
            if (user == null) {
                // A detached user reports no local user name.
                return PbOptional.empty();
            }
            final PbOptional<String> localUserName = user.getLocalUserName();
            // The owner always supplies the name, and the result is whatever
            // UsrLocalUserName.fromString returns for it.
            return localUserName.isPresent() ? UsrLocalUserName.fromString(localUserName.get()) : PbOptional.empty();
        }

        @Override
        public void addLocalUserNameUpdatedSignalable(Signalable signalable) {
            final SuperUser user = owner;
            if (user != null) {
                // Forwards to the owner, which ignores it because the name never changes; after
                // detach the call does nothing.
                user.addLocalUserNameUpdatedSignalable(signalable);
            }
        }

        @Override
        public void removeLocalUserNameUpdatedSignalable(Signalable signalable) {
            final SuperUser user = owner;
            if (user != null) {
                // Forwards to the owner; after detach the call does nothing.
                user.removeLocalUserNameUpdatedSignalable(signalable);
            }
        }

        /**
         * Succeeds for an enabled, not blocked superuser whose local password matches; the login
         * is recorded like one through the user management.
         */
        @Override
        public PbFutureResult<PbVoid, PbException> authenticate(UsrPassword password, PbOriginator origin) {
            // Null arguments throw directly, instead of returning a failed result.
            PbArguments.checkNotNull(password, "password");
            PbArguments.checkNotNull(origin, "origin");
            final SuperUser user = owner;
            if (user == null) {
                return ConstFutureResult.newInstance(PbException.newInstance("The user no longer exists."));
            }
            final PbOptional<DateTime> blockedUntil = user.getBlockedUntil();
            // The block check comes first, so attempts during a block are rejected without
            // counting another failure or extending the block.
            if (blockedUntil.isPresent() && blockedUntil.get().compareTo(DateTime.newInstanceNow()) > 0) {
                return ConstFutureResult.newInstance(PbException.newInstance("The user is blocked."));
            }
            // A wrong password counts as a failure and extends the block through the owner's
            // recordLoginFailure.
            if (!user.verifyLocalPassword(password.toString())) {
                user.recordLoginFailure();
                return ConstFutureResult.newInstance(PbException.newInstance("Invalid password."));
            }
            // The enabled check follows the password check, so a wrong password on a disabled
            // account is still counted as a failure.
            if (!user.isEnabled()) {
                return ConstFutureResult.newInstance(PbException.newInstance("The user is disabled."));
            }
            // On success, failures are cleared before the last login is stamped; each call takes
            // the owner's monitor separately.
            user.resetLoginFailures();
            user.recordLastLogin();
            return ConstFutureResult.newInstance(PbVoid.getInstance());
        }

        /**
         * Ignores its arguments and trace and returns an already completed failure naming the
         * requested method.
         */
        public PbFutureResult<PbStore, UsrUserException>
        query(String method, PbStore arguments, PbOptional<Trace> trace) {
            return
            ConstFutureResult.newInstance(UsrUserException.newInstance("Unsupported method: " + method));
        }

    }

    /**
     * Trace stream for this user; it also parents the services' trace anchors and is released in
     * onRelease.
     */
    private final TraceStream isTrs = Trace.newStream(this.getClass());

    /**
     * Retained in the constructor and used to check new passwords against the user-management
     * policy.
     */
    private final PasswordPoliciesService fixPasswordPolicies;

    /**
     * Retained in the constructor; supplies the login delay bounds and the policy for the expiry
     * warning.
     */
    private final LoginPolicyService fixLoginPolicyService;

    /**
     * Created once per SuperUser and owned by it; handed out by genericUser and getGenericUser.
     */
    private final UsrUser fixGenericUser;

    /**
     * Current options; only the constructor and externalizeOptions assign it, and all reads happen
     * under isMonitor.
     */
    private SuperUserOptions extOptions;
    /**
     * Pending signal for any options change; replaced by a fresh one each time it is asserted.
     */
    private Signal extOptionsUpdatedSignal =
                   Signal.newInstance();

    /**
     * Pending signal for config changes from setConfig and setOptions.
     */
    private Signal extConfigUpdatedSignal =
                   Signal.newInstance();

    /**
     * Queues that receive password-updated events; only the add and remove methods change this
     * set.
     */
    private final ReferenceCountedObjectSet.Builder<LocalUserPasswordUpdatedEventQueue> extLocalPasswordUpdatedEventQueues =
                   ReferenceCountedObjectSet.Builder.newInstance();

    /**
     * Pending signal for last-login changes.
     */
    private Signal extLastLoginUpdatedSignal =
                   Signal.newInstance();

    /**
     * Pending signal for changes to the password change setting.
     */
    private Signal extPasswordChangeUpdatedSignal =
                   Signal.newInstance();

}
