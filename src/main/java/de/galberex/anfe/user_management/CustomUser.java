/*
 * Keeps one custom user account and derives its effective permissions. Every CustomUser method
 * locks the facade, checks it has not been released, and forwards to the private Imp, which holds
 * the account record, the three role maps and the three built-in role sets. Setters change Imp
 * state at once and set internal alerts. A single task (TaskFunc) wakes on those alerts, prunes
 * deleted roles, recomputes permissions and fires one-shot public signals. LDAP role refreshes are
 * queued as pending operations that the same task drives. GenericCustomUser gives a UsrUser view
 * that reads from the Imp until its release detaches it.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.login_policy.LoginPolicy;
import de.galberex.anfe.login_policy.LoginPolicyService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.password_policy.PasswordPolicyDomain;
import de.galberex.anfe.user_management.aad.AadUser;
import de.galberex.anfe.user_management.ldap.LdapAuthorityId;
import de.galberex.anfe.user_management.ldap.LdapAuthorityService;
import de.galberex.anfe.user_management.ldap.LdapAuthoritysService;
import de.galberex.anfe.user_management.ldap.LdapRefreshRolesFailedException;
import de.galberex.anfe.user_management.ldap.LdapUser;
import de.galberex.anfe.user_management.ldap.LdapUserList;
import de.galberex.anfe.user_management.ldap.LdapUserName;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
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
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.originator.SystemOriginator;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.pb.PbOriginator;
import de.galberex.usr.UsrPassword;
import de.galberex.usr.UsrUser;
import de.galberex.usr.UsrUserDisplayName;
import de.galberex.usr.UsrUserKey;
import de.galberex.usr.local.UsrLocalUserName;
import de.galberex.usr.UsrUserException;
import de.galberex.xzwo.misc.password.MiscPasswordVerificationFlag;
import de.galberex.pb.PbFlagSet;

import java.util.Iterator;

/**
 * Each method takes this object's monitor, calls checkReleased, then calls imp, which takes its
 * own monitor. The facade's monitor is therefore always taken before the Imp's, and the Imp never
 * calls back into the facade.
 */
public final class CustomUser extends User {

    /**
     * Sort handed to the reference-counting base class; one instance serves all CustomUser
     * objects.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CustomUser.class);
    /**
     * Holds all state. The facade keeps the only reference it creates and drops it in onRelease.
     */
    private final Imp imp;

    /**
     * The returned user has already scheduled its first task run, and the Imp has retained each of
     * the services passed in.
     */
    public static CustomUser newInstance(PasswordPoliciesService passwordPolicies, LoginPolicyService loginPolicyService, Roles roles,
                                         LdapAuthoritysService ldapAuthoritysService, CustomUserOptions options, TraceAnchorFactory anchorFactory) {
        return new CustomUser(passwordPolicies, loginPolicyService, roles, ldapAuthoritysService, options, anchorFactory);
    }

    /**
     * The Imp is built and started here, so its first task run can begin before the caller
     * receives the object. Until that run finishes, getPermissions returns the empty permissions
     * the Imp starts with.
     */
    private CustomUser(PasswordPoliciesService passwordPolicies, LoginPolicyService loginPolicyService, Roles roles,
                       LdapAuthoritysService ldapAuthoritysService, CustomUserOptions options, TraceAnchorFactory anchorFactory) {
        super(SORT);
        imp = new Imp(passwordPolicies, loginPolicyService, roles, ldapAuthoritysService, options, anchorFactory);
        // start must come after the Imp constructor returns: it hands the Imp to the task as its
        // closure, pre-sets the role and permission alerts and schedules the task.
        imp.start();
    }

    /**
     * Only the user's own trace stream is re-anchored with the new factory.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    public CustomUserOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getOptions();
        }
    }

    /**
     * The null check runs before locking, so a null options argument is rejected without touching
     * state; the Imp then asserts that the options carry this user's id.
     */
    public boolean setOptions(CustomUserOptions options, Originator originator) {
        PbArguments.checkNotNull(options, "options");
        synchronized (isMonitor) {
            checkReleased();
            return imp.setOptions(options, originator);
        }
    }

    /**
     * The options signal is fired only by the task, once per run in which the options alert was
     * set, so several quick changes can reach a listener as one notification.
     */
    public void addOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addOptionsUpdatedSignalable(signalable);
        }
    }

    public void removeOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeOptionsUpdatedSignalable(signalable);
        }
    }

    public CustomUserId getId() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getId();
        }
    }

    /**
     * Unretained counterpart of getGenericUser: the caller borrows the reference and must not
     * release it.
     */
    @Override
    public UsrUser genericUser() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.genericUser();
        }
    }

    /**
     * The caller owns the returned reference and must release it.
     */
    @Override
    public UsrUser getGenericUser() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getGenericUser();
        }
    }

    @Override
    public String getDisplayName() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getDisplayName();
        }
    }

    /**
     * The display-name signal is fired only from setOptions, and only when the new account's
     * display name differs from the old one.
     */
    @Override
    public void addDisplayNameUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addDisplayNameUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removeDisplayNameUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeDisplayNameUpdatedSignalable(signalable);
        }
    }

    /**
     * True when either a current-format record or a legacy V0 record is present.
     */
    @Override
    public boolean isLocalPasswordAvailable() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.isLocalPasswordAvailable();
        }
    }

    /**
     * Fired only from setOptions, when availability flips. changeLocalPassword and
     * upgradeLocalPassword never fire it.
     */
    @Override
    public void addLocalPasswordAvailableUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addLocalPasswordAvailableUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removeLocalPasswordAvailableUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeLocalPasswordAvailableUpdatedSignalable(signalable);
        }
    }

    /**
     * Returns the value last computed by the task, so right after a role or option change it can
     * still show the previous permissions.
     */
    @Override
    public Permissions getPermissions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getPermissions();
        }
    }

    /**
     * Fired only by the task, and only when the recomputed permissions differ from the stored
     * ones.
     */
    @Override
    public void addPermissionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addPermissionsUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removePermissionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removePermissionsUpdatedSignalable(signalable);
        }
    }

    /**
     * The AAD role state changes before this returns, but the future completes only when the task
     * has recomputed permissions. If nothing changed, the future returned is already complete.
     */
    public PbFutureResult<PbVoid, PbException> setAadRoles(RoleBuiltInSet roleBuiltIns, RoleIdSet roleIds) {
        synchronized (isMonitor) {
            checkReleased();
            return imp.setAadRoles(roleBuiltIns, roleIds);
        }
    }

    /**
     * Only ids that were found in the role catalogue when set are returned. Ids passed to
     * setAadRoles without a matching role do not appear.
     */
    public RoleIdSet getAadRoles() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getAadRoles();
        }
    }

    public RoleBuiltInSet getAadRoleBuiltIns() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getAadRoleBuiltIns();
        }
    }

    /**
     * These are computed by the task from the results it reads for the account's LDAP users, so
     * they can trail a refresh until the next run.
     */
    public RoleIdSet getLdapRoles() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getLdapRoles();
        }
    }

    public RoleBuiltInSet getLdapRoleBuiltIns() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getLdapRoleBuiltIns();
        }
    }

    /**
     * The refresh runs on the task. The future completes with the determined roles, with the LDAP
     * failure, or with an abort if the user is released first.
     */
    public PbFutureResult<UserRoleDeterminationResult, LdapRefreshRolesFailedException> refreshLdapRolesForName(LdapAuthorityId authorityId, LdapUserName name) {
        synchronized (isMonitor) {
            checkReleased();
            return imp.refreshLdapRolesForName(authorityId, name);
        }
    }

    @Override
    public UserConfig getConfig() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getConfig();
        }
    }

    /**
     * A config change also sets the options alert, so options listeners hear of it on the next
     * task run as well.
     */
    @Override
    public void setConfig(UserConfig userConfig) {
        synchronized (isMonitor) {
            checkReleased();
            imp.setConfig(userConfig);
        }
    }

    /**
     * Fired from setConfig and setOptions, each time only on a real config change.
     */
    @Override
    public void addConfigUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addConfigUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removeConfigUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeConfigUpdatedSignalable(signalable);
        }
    }

    /**
     * Reports only the account flag; a temporary block shows up through getBlockedUntil instead.
     */
    @Override
    public boolean isEnabled() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.isEnabled();
        }
    }

    /**
     * Empty when no block is recorded. A time at or before now no longer blocks, and the maximum
     * DateTime marks the complete block set by recordLoginFailure.
     */
    @Override
    public PbOptional<DateTime> getBlockedUntil() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getBlockedUntil();
        }
    }

    @Override
    public PbOptional<String> getLocalUserName() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getLocalUserName();
        }
    }

    /**
     * Fired only from setOptions, when the account's local user name changes.
     */
    @Override
    public void addLocalUserNameUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addLocalUserNameUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removeLocalUserNameUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeLocalUserNameUpdatedSignalable(signalable);
        }
    }

    public PbOptional<AadUser> getAadUser() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getAadUser();
        }
    }

    /**
     * Fired only from setOptions, when the linked AAD user changes.
     */
    public void addAadUserUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addAadUserUpdatedSignalable(signalable);
        }
    }

    public void removeAadUserUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeAadUserUpdatedSignalable(signalable);
        }
    }

    /**
     * The LDAP identities linked to this account. The task reads role results for each of them to
     * build the LDAP roles.
     */
    public LdapUserList getLdapUsers() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getLdapUsers();
        }
    }

    /**
     * Fired only from setOptions, when the LDAP user list differs. The same change also schedules
     * a recompute of the LDAP roles.
     */
    public void addLdapUsersUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addLdapUsersUpdatedSignalable(signalable);
        }
    }

    public void removeLdapUsersUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeLdapUsersUpdatedSignalable(signalable);
        }
    }

    /**
     * True only for an account that has the legacy V0 record but no current-format record.
     */
    @Override
    public boolean isAccountUpgradeRequired() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.isAccountUpgradeRequired();
        }
    }

    /**
     * Empty unless a current-format record exists and carries a change requirement.
     */
    @Override
    public PbOptional<PasswordChange> getPasswordChange() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getPasswordChange();
        }
    }

    /**
     * Fired from setOptions and changeLocalPassword, in each case only when the change requirement
     * actually differs.
     */
    @Override
    public void addPasswordChangeUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addPasswordChangeUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removePasswordChangeUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removePasswordChangeUpdatedSignalable(signalable);
        }
    }

    /**
     * Derived from the login policy and the current record's creation time; empty without a
     * current-format record.
     */
    @Override
    public PbOptional<PbDuration> getPasswordExpiresWarningMinutes() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getPasswordExpiresWarningMinutes();
        }
    }

    /**
     * Attributes the change to the system originator, which reaches the password event queues with
     * the event.
     */
    @Override
    public void changeLocalPassword(String oldPassword, String newPassword, PbOptional<PasswordChange> change,
                                    PbIntUnsigned maxObsoletePasswords) throws UserException {
        changeLocalPassword(oldPassword, newPassword, change, maxObsoletePasswords, SystemOriginator.instance());
    }

    /**
     * On failure, throws the UserException subtype of the first check that failed, and the stored
     * account stays as it was.
     */
    @Override
    public void changeLocalPassword(String oldPassword, String newPassword, PbOptional<PasswordChange> change,
                                    PbIntUnsigned maxObsoletePasswords, Originator originator) throws UserException {
        synchronized (isMonitor) {
            checkReleased();
            imp.changeLocalPassword(oldPassword, newPassword, change, maxObsoletePasswords, originator);
        }
    }

    /**
     * A registered queue is offered an event after each successful changeLocalPassword, and from
     * setOptions when the stored digest changes.
     */
    @Override
    public void addLocalPasswordUpdatedEventQueue(LocalUserPasswordUpdatedEventQueue queue) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addLocalPasswordUpdatedEventQueue(queue);
        }
    }

    @Override
    public void removeLocalPasswordUpdatedEventQueue(LocalUserPasswordUpdatedEventQueue queue) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeLocalPasswordUpdatedEventQueue(queue);
        }
    }

    /**
     * Only checks the password. It records neither success nor failure; a login path records the
     * outcome itself, as GenericCustomUser.authenticate does.
     */
    @Override
    public boolean verifyLocalPassword(String password) {
        synchronized (isMonitor) {
            checkReleased();
            return imp.verifyLocalPassword(password);
        }
    }

    /**
     * Takes the plaintext password so the current record can produce a replacement. A stored
     * replacement is reported only through the options alert.
     */
    @Override
    public void upgradeLocalPassword(String password) {
        synchronized (isMonitor) {
            checkReleased();
            imp.upgradeLocalPassword(password);
        }
    }

    /**
     * Empty until a login has been recorded or supplied through setOptions.
     */
    @Override
    public PbOptional<DateTime> getLastLogin() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getLastLogin();
        }
    }

    /**
     * Fired from setOptions and recordLastLogin whenever the stored last-login time changes.
     */
    @Override
    public void addLastLoginUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addLastLoginUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removeLastLoginUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeLastLoginUpdatedSignalable(signalable);
        }
    }

    /**
     * Stamps the current time into the account and sets the options alert.
     */
    @Override
    public void recordLastLogin() {
        synchronized (isMonitor) {
            checkReleased();
            imp.recordLastLogin();
        }
    }

    /**
     * Set by recordLoginFailure in its delay branch; cleared by resetLoginFailures.
     */
    @Override
    public PbOptional<DateTime> getLastFailedLogin() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getLastFailedLogin();
        }
    }

    /**
     * Counts failures since the last reset. It stops at Integer.MAX_VALUE instead of wrapping.
     */
    @Override
    public PbIntUnsigned getFailedLogins() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getFailedLogins();
        }
    }

    /**
     * Raises the failure count and sets a block whose length grows with the count, or a complete
     * block once the policy limit is reached.
     */
    @Override
    public void recordLoginFailure() {
        synchronized (isMonitor) {
            checkReleased();
            imp.recordLoginFailure();
        }
    }

    /**
     * Clears the failure count, the last failure time and any block, including a complete one.
     */
    @Override
    public void resetLoginFailures() {
        synchronized (isMonitor) {
            checkReleased();
            imp.resetLoginFailures();
        }
    }

    /**
     * The task is halted before the implementation is released, so no task run races with cleanup.
     */
    @Override
    protected void onRelease() {
        imp.halt();
        // Drops the facade's reference. Imp.onRelease runs once no reference to the Imp remains.
        References.cleanup(imp);
    }

    /**
     * The UsrUser view of a custom user, which the web and RPC sessions carry. It answers from the
     * Imp that created it; the Imp is not retained here (it owns this object) and detaches itself
     * on release, after which the user keeps only its key. Every query fails with an
     * unsupported-method error.
     */
    static final class GenericCustomUser extends BaseReferenceCountedObject implements UsrUser {

        /**
         * Sort for the generic view, separate from the facade's.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, GenericCustomUser.class);

        /**
         * Kept so that the key and a fallback display name still work after detach.
         */
        private final CustomUserId fixId;

        /**
         * Volatile because detach runs under the Imp's monitor while callers read without a lock.
         * Each method reads it once into a local, so a single call sees one consistent owner.
         */
        private volatile Imp owner;

        /**
         * Only the Imp constructor creates this view, passing itself as owner without retaining
         * it.
         */
        private static GenericCustomUser newInstance(CustomUserId id, Imp owner) {
            return new GenericCustomUser(id, owner);
        }

        private GenericCustomUser(CustomUserId id, Imp owner) {
            super(SORT);
            PbArguments.checkNotNull(id, "id");
            PbArguments.checkNotNull(owner, "owner");
            fixId = id;
            this.owner = owner;
        }

        /**
         * Afterwards queries fall back to fixId or empty values, registrations are ignored and
         * authenticate fails.
         */
        private void detach() {
            owner = null;
        }

        /**
         * Stays valid after detach, since it does not go through the owner.
         */
        public CustomUserId getId() {
            return fixId;
        }

        /**
         * Builds a new key from the fixed id on every call, so it works after detach as well.
         */
        @Override
        public UsrUserKey getKey() {
            return CustomUserKey.newInstance(fixId);
        }

        /**
         * A detached user shows the string form of its id in place of a display name.
         */
        @Override
        public UsrUserDisplayName getDisplayName() {
            final Imp imp = owner;
            return UsrUserDisplayName.newInstance(imp != null ? imp.getDisplayName() : fixId.toString());
        }

        /**
         * A detached user has no local name; otherwise the Imp's string is passed through
         * UsrLocalUserName.fromString and that result is returned.
         */
        @Override
        public PbOptional<UsrLocalUserName> getLocalUserName() {
            final Imp imp = owner;
            if (imp == null) {
                return PbOptional.empty();
            }
            final PbOptional<String> localUserName = imp.getLocalUserName();
            return localUserName.isPresent() ? UsrLocalUserName.fromString(localUserName.get()) : PbOptional.empty();
        }

        /**
         * Skipped once detached, so a signalable added after release is never registered or
         * notified.
         */
        @Override
        public void addLocalUserNameUpdatedSignalable(Signalable signalable) {
            final Imp imp = owner;
            if (imp != null) {
                imp.addLocalUserNameUpdatedSignalable(signalable);
            }
        }

        @Override
        public void removeLocalUserNameUpdatedSignalable(Signalable signalable) {
            final Imp imp = owner;
            if (imp != null) {
                imp.removeLocalUserNameUpdatedSignalable(signalable);
            }
        }

        /**
         * Succeeds for an enabled, not blocked user whose local password matches; the login is
         * recorded like one through the user management.
         */
        @Override
        public PbFutureResult<PbVoid, PbException> authenticate(UsrPassword password, PbOriginator origin) {
            PbArguments.checkNotNull(password, "password");
            PbArguments.checkNotNull(origin, "origin");
            final Imp imp = owner;
            if (imp == null) {
                return ConstFutureResult.newInstance(PbException.newInstance("The user no longer exists."));
            }
            // A block ending exactly now no longer counts. A blocked user is turned away before
            // the password check, so those attempts are not counted as failures.
            final PbOptional<DateTime> blockedUntil = imp.getBlockedUntil();
            if (blockedUntil.isPresent() && blockedUntil.get().compareTo(DateTime.newInstanceNow()) > 0) {
                return ConstFutureResult.newInstance(PbException.newInstance("The user is blocked."));
            }
            // A wrong password counts as a failure and lengthens the next block through
            // recordLoginFailure.
            if (!imp.verifyLocalPassword(password.toString())) {
                imp.recordLoginFailure();
                return ConstFutureResult.newInstance(PbException.newInstance("Invalid password."));
            }
            // Checked after the password, so this message is returned only to a caller who gave
            // the right password.
            if (!imp.isEnabled()) {
                return ConstFutureResult.newInstance(PbException.newInstance("The user is disabled."));
            }
            // Success clears the failure count and the block before the login time is stamped.
            imp.resetLoginFailures();
            imp.recordLastLogin();
            return ConstFutureResult.newInstance(PbVoid.getInstance());
        }

        /**
         * The arguments and trace are ignored. Each method name yields an already-failed future
         * whose exception names it.
         */
        public PbFutureResult<PbStore, UsrUserException> query(String method, PbStore arguments, PbOptional<Trace> anchorFactory) {
            return ConstFutureResult.newInstance(UsrUserException.newInstance("Unsupported method: " + method));
        }
    }

    /**
     * Every public method locks isMonitor and calls checkReleased. The fix fields are set once in
     * the constructor and released in onRelease.
     */
    private static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Anchored in the constructor before its parent factory is passed to the policy services.
         */
        private final TraceStream isTrs = Trace.newStream(CustomUser.class);
        /**
         * Built with TaskFunc, an inner class, so each run works on this Imp's fields. It is woken
         * by start, by refreshLdapRolesForName, by ended LDAP futures and by the alerts it is
         * attached to.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * Comes from the options at construction; setOptions asserts that every later options
         * object carries the same id.
         */
        private final CustomUserId fixId;
        private final PasswordPoliciesService fixPasswordPolicies;
        private final LoginPolicyService fixLoginPolicyService;
        /**
         * The role catalogue: role ids are resolved against it, and its update signal makes the
         * task drop roles that have been deleted.
         */
        private final Roles fixAllRoles;
        /**
         * Owned by this Imp. Its back reference is cleared in onRelease before the reference is
         * released.
         */
        private final UsrUser fixGenericUser;
        private final LdapAuthoritysService fixLdapAuthoritysService;

        /**
         * Account value replaced as a whole on each change, never edited in place; getters return
         * whichever value is current under the monitor.
         */
        private CustomUserAccount intAccount;
        /**
         * The int fields are private state whose changes are applied by the task. The ext fields
         * are the values read by the public getters and their listeners.
         */
        private final ReferenceCountedObjectMap.Builder<RoleId, Role> intRoles = ReferenceCountedObjectMap.Builder.newInstance();
        /**
         * Built-in roles from the options; they feed permissions directly, without the catalogue.
         */
        private RoleBuiltInSet intRoleBuiltIns;
        /**
         * Set by any change to the account, roles, built-ins or config. The task turns it into a
         * single options signal per run.
         */
        private final Alert intOptionsUpdatedAlert = Alert.newInstance();
        /**
         * Set whenever permissions may need recomputing, including by each held role's permissions
         * signal, which the task attaches.
         */
        private final Alert intPermissionsUpdatedAlert = Alert.newInstance();
        /**
         * Attached by the task to the catalogue's update signal.
         */
        private final Alert intRolesUpdatedAlert = Alert.newInstance();
        /**
         * Set by setAadRoles after the AAD state has changed.
         */
        private final Alert intAadRolesUpdatedAlert = Alert.newInstance();
        /**
         * Set when the LDAP user list changes, and attached by the task to each LDAP user's
         * roles-updated signal.
         */
        private final Alert intLdapRolesUpdatedAlert = Alert.newInstance();

        /**
         * Options listeners are notified from the task, never directly from a setter.
         */
        private Signal extOptionsUpdatedSignal = Signal.newInstance();
        private Signal extDisplayNameUpdatedSignal = Signal.newInstance();
        private Signal extLocalPasswordAvailableUpdatedSignal = Signal.newInstance();
        /**
         * Queued LDAP refreshes. The task processes them on every run and keeps those still
         * waiting for LDAP.
         */
        private final ReferenceCountedPendingOperationList fixPendingRefreshRolesOperations =
                ReferenceCountedPendingOperationList.newInstance();

        /**
         * AAD state is held only in ext fields: setAadRoles writes them directly and the task
         * reads them.
         */
        private RoleBuiltInSet extAadRoleBuiltIns = RoleBuiltInSet.getEmptyInstance();
        private final ReferenceCountedObjectMap.Builder<RoleId, Role> extAadRoles = ReferenceCountedObjectMap.Builder.newInstance();
        /**
         * Written only by the task, from the union of the LDAP users' role results.
         */
        private RoleBuiltInSet extLdapRoleBuiltIns = RoleBuiltInSet.getEmptyInstance();
        private final ReferenceCountedObjectMap.Builder<RoleId, Role> extLdapRoles = ReferenceCountedObjectMap.Builder.newInstance();
        /**
         * Stays empty until the first task run computes it.
         */
        private Permissions extPermissions = Permissions.getEmptyInstance();
        private Signal extPermissionsUpdatedSignal = Signal.newInstance();
        /**
         * Shared pending future for setAadRoles calls; null when no call waits for a task run.
         */
        private SimpleFutureResult<PbVoid, PbException> extSetAadRolesResult = null;
        /**
         * Set from the options at construction and replaced by setOptions or setConfig on a real
         * change.
         */
        private UserConfig extConfig;
        private Signal extConfigUpdatedSignal = Signal.newInstance();
        private Signal extLocalUserNameUpdatedSignal = Signal.newInstance();
        private Signal extAadUserUpdatedSignal = Signal.newInstance();
        private Signal extLdapUsersUpdatedSignal = Signal.newInstance();
        /**
         * Reference-counted set, so each registered queue is retained until it is removed or this
         * Imp is released.
         */
        private final ReferenceCountedObjectSet.Builder<LocalUserPasswordUpdatedEventQueue> extLocalPasswordUpdatedEventQueues =
                ReferenceCountedObjectSet.Builder.newInstance();
        private Signal extLastLoginUpdatedSignal = Signal.newInstance();
        private Signal extPasswordChangeUpdatedSignal = Signal.newInstance();

        /**
         * Checks every argument, anchors the trace, retains the services and loads the initial
         * state from the options. It does not start the task.
         */
        private Imp(PasswordPoliciesService passwordPolicies, LoginPolicyService loginPolicyService, Roles roles,
                    LdapAuthoritysService ldapAuthoritysService, CustomUserOptions options, TraceAnchorFactory anchorFactory) {
            super(SORT);
            PbArguments.checkNotNull(passwordPolicies, "passwordPolicies");
            PbArguments.checkNotNull(loginPolicyService, "loginPolicyService");
            PbArguments.checkNotNull(roles, "roles");
            PbArguments.checkNotNull(ldapAuthoritysService, "ldapAuthoritysService");
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // The stream must be anchored before it is passed on as the parent anchor for the
            // policy services below.
            anchorFactory.createAndComplete(isTrs);

            fixId = options.getId();
            // Each retained service stays alive as long as this Imp and is released in onRelease.
            fixPasswordPolicies = References.retain(passwordPolicies);
            // The policy services are anchored under this user's trace stream.
            fixPasswordPolicies.completeAnchor(isTrs.parentAnchorFactory());
            fixLoginPolicyService = References.retain(loginPolicyService);
            fixLoginPolicyService.completeAnchor(isTrs.parentAnchorFactory());
            fixAllRoles = References.retain(roles);
            // The generic user keeps this Imp as owner without retaining it; onRelease detaches it
            // before releasing it.
            fixGenericUser = GenericCustomUser.newInstance(fixId, this);
            fixLdapAuthoritysService = References.retain(ldapAuthoritysService);

            // Account, built-ins, roles and config come from the options; the AAD and LDAP state
            // starts empty.
            intAccount = options.getAccount();
            intRoleBuiltIns = options.getRoleBuiltIns();
            // The return value is ignored. The alerts set in start() cover the initial permission
            // build.
            rolesFromRoleIds(options.getRoles());
            // Config is assigned last; none of the steps above read it.
            extConfig = options.getConfig();
        }

        /**
         * Only the user's own trace stream is re-anchored here.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Rebuilt from the current state on every call. AAD and LDAP roles are not part of the
         * options, and role ids that had no catalogue entry are not returned.
         */
        public CustomUserOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();
                return CustomUserOptions.Builder.newInstance(fixId)
                        .setConfig(extConfig)
                        .setAccount(intAccount)
                        .setRoles(rolesToRoleIds())
                        .setRoleBuiltIns(intRoleBuiltIns)
                        .build();
            }
        }

        /**
         * Every sub-change raises its own fine-grained signal and the options alert. Signals are
         * one-shot: each fired one is replaced by a fresh instance, so listeners must re-add
         * themselves. The method always returns true. The id must match the one this user was
         * created with.
         */
        public boolean setOptions(CustomUserOptions options, Originator originator) {
            PbArguments.checkNotNull(options, "options");
            synchronized (isMonitor) {
                checkReleased();

                // A mismatching id fails the assertion before any state changes.
                PbAsserts.assertEqual(fixId, "fixId", options.getId(), " options.getId()");

                // The account is compared part by part, so only listeners of the parts that
                // changed are notified.
                if (!intAccount.equals(options.getAccount())) {

                    if (!intAccount.getLocalUserName().equals(options.getAccount().getLocalUserName())) {
                        extLocalUserNameUpdatedSignal.setAsserted();
                        extLocalUserNameUpdatedSignal = Signal.newInstance();
                    }

                    if (!intAccount.getDisplayName().equals(options.getAccount().getDisplayName())) {
                        extDisplayNameUpdatedSignal.setAsserted();
                        extDisplayNameUpdatedSignal = Signal.newInstance();
                    }

                    if (!intAccount.getAadUser().equals(options.getAccount().getAadUser())) {
                        extAadUserUpdatedSignal.setAsserted();
                        extAadUserUpdatedSignal = Signal.newInstance();
                    }

                    // The LDAP roles signalables are deregistered from the old list now, while
                    // intAccount still holds it. The task registers the new list after intAccount
                    // has been replaced.
                    if (!intAccount.getLdapUsers().equals(options.getAccount().getLdapUsers())) {
                        // The signal fires before the listeners are moved; the moving itself waits
                        // for the next task run.
                        extLdapUsersUpdatedSignal.setAsserted();
                        extLdapUsersUpdatedSignal = Signal.newInstance();

                        // Must run before intAccount is replaced below, because it walks the old
                        // account's LDAP users.
                        deregisterLdapUserRolesSignalables();
                        intLdapRolesUpdatedAlert.set();
                    }

                    // Example: a new account with a later last-login time fires this signal; an
                    // identical time does not.
                    if (!intAccount.getLastLogin().equals(options.getAccount().getLastLogin())) {
                        extLastLoginUpdatedSignal.setAsserted();
                        extLastLoginUpdatedSignal = Signal.newInstance();
                    }

                    // A password counts as available if either the current or the legacy V0 local
                    // record exists.
                    boolean oldHasLocalPassword = intAccount.getLocal().isPresent() || intAccount.getLocalV0().isPresent();
                    // For example, a V0-only account replaced by one with a current record keeps
                    // availability true, so no signal fires.
                    boolean newHasLocalPassword = options.getAccount().getLocal().isPresent() || options.getAccount().getLocalV0().isPresent();
                    if (oldHasLocalPassword != newHasLocalPassword) {
                        extLocalPasswordAvailableUpdatedSignal.setAsserted();
                        extLocalPasswordAvailableUpdatedSignal = Signal.newInstance();
                    }

                    {
                        // The V0 digest takes precedence over the current one for this comparison.
                        // An event is offered when a password appears, disappears or has a
                        // different digest.
                        String oldPassword = null;
                        if (intAccount.getLocalV0().isPresent()) {
                            oldPassword = intAccount.getLocalV0().get().getPasswordDigestBase64();
                        } else if (intAccount.getLocal().isPresent()) {
                            oldPassword = intAccount.getLocal().get().getPassword().getDigestBase64();
                        }

                        String newPassword = null;
                        if (options.getAccount().getLocalV0().isPresent()) {
                            newPassword = options.getAccount().getLocalV0().get().getPasswordDigestBase64();
                        } else if (options.getAccount().getLocal().isPresent()) {
                            newPassword = options.getAccount().getLocal().get().getPassword().getDigestBase64();
                        }

                        // A missing digest is null here, so two accounts without any local
                        // password offer no event.
                        if (oldPassword == null ? (newPassword != null) : !oldPassword.equals(newPassword)) {
                            offerLocalPasswordUpdatedEventToQueues(originator);
                        }
                    }

                    {
                        // A side without a current-format record counts as having no pending
                        // change.
                        PbOptional<PasswordChange> oldPasswordChange = PbOptional.empty();
                        if (intAccount.getLocal().isPresent()) {
                            oldPasswordChange = intAccount.getLocal().get().getPassword().getChange();
                        }

                        PbOptional<PasswordChange> newPasswordChange = PbOptional.empty();
                        if (options.getAccount().getLocal().isPresent()) {
                            newPasswordChange = options.getAccount().getLocal().get().getPassword().getChange();
                        }

                        // Both sides empty, or equal requirements, leave the signal untouched.
                        if (!oldPasswordChange.equals(newPasswordChange)) {
                            extPasswordChangeUpdatedSignal.setAsserted();
                            extPasswordChangeUpdatedSignal = Signal.newInstance();
                        }
                    }

                    // Replaced only after all the comparisons above, which read the old account.
                    intAccount = options.getAccount();

                    // Set only when the account differs; the role, built-in and config blocks
                    // below set it for their own changes.
                    intOptionsUpdatedAlert.set();
                }

                // Built-ins feed permissions directly, so both the options and the permissions
                // alert are set.
                if (!intRoleBuiltIns.equals(options.getRoleBuiltIns())) {
                    intRoleBuiltIns = options.getRoleBuiltIns();
                    intOptionsUpdatedAlert.set();

                    intPermissionsUpdatedAlert.set();
                }

                // Updates intRoles in place and returns whether any role was added or dropped.
                if (rolesFromRoleIds(options.getRoles())) {
                    intOptionsUpdatedAlert.set();

                    intPermissionsUpdatedAlert.set();
                }

                // Same change rule as setConfig: the signal and the alert fire only if the config
                // differs.
                if (!extConfig.equals(options.getConfig())) {
                    extConfig = options.getConfig();
                    extConfigUpdatedSignal.setAsserted();
                    extConfigUpdatedSignal = Signal.newInstance();

                    intOptionsUpdatedAlert.set();
                }
            }
            // Reached only when nothing threw, so the result is true whenever the call returns.
            return true;
        }

        /**
         * Registers on the signal that the next options-updating task run will fire.
         */
        public void addOptionsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extOptionsUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeOptionsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extOptionsUpdatedSignal.removeSignalable(signalable);
            }
        }

        public CustomUserId getId() {
            synchronized (isMonitor) {
                checkReleased();
                return fixId;
            }
        }

        /**
         * Returns the field as is; see getGenericUser for the retained form.
         */
        public UsrUser genericUser() {
            synchronized (isMonitor) {
                checkReleased();
                return fixGenericUser;
            }
        }

        /**
         * Returns a retained reference that the caller must release. genericUser returns the field
         * without retaining it.
         */
        public UsrUser getGenericUser() {
            // The extra reference is the caller's to release.
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixGenericUser);
            }
        }

        /**
         * Read from the current account, not the generic user's fallback.
         */
        public String getDisplayName() {
            synchronized (isMonitor) {
                checkReleased();
                return intAccount.getDisplayName();
            }
        }

        public void addDisplayNameUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extDisplayNameUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeDisplayNameUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extDisplayNameUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * True when either local record is present, the same test setOptions uses for its
         * availability signal.
         */
        public boolean isLocalPasswordAvailable() {
            synchronized (isMonitor) {
                checkReleased();
                return (intAccount.getLocal().isPresent() || intAccount.getLocalV0().isPresent());
            }
        }

        public void addLocalPasswordAvailableUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extLocalPasswordAvailableUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeLocalPasswordAvailableUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extLocalPasswordAvailableUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Last value the task computed; it changes only when a task run produces different
         * permissions.
         */
        public Permissions getPermissions() {
            synchronized (isMonitor) {
                checkReleased();
                return extPermissions;
            }
        }

        public void addPermissionsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extPermissionsUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removePermissionsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extPermissionsUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * The changed state is applied now, but the returned future completes only after the task
         * has recomputed permissions. Concurrent calls share one pending future. When nothing
         * changed, an already-completed future is returned.
         */
        public PbFutureResult<PbVoid, PbException> setAadRoles(RoleBuiltInSet roleBuiltIns, RoleIdSet roleIds) {
            PbArguments.checkNotNull(roleBuiltIns, "roleBuiltIns");
            PbArguments.checkNotNull(roleIds, "roleIds");
            synchronized (isMonitor) {
                checkReleased();

                boolean updated = false;

                // The new built-ins are recorded as a trace property whenever they change.
                if (!extAadRoleBuiltIns.equals(roleBuiltIns)) {
                    isTrs.setProperty("aadUserRoleBuiltIns", roleBuiltIns);
                    extAadRoleBuiltIns = roleBuiltIns;
                    updated = true;
                }

                // Applied immediately; ids with no catalogue entry are skipped.
                if (aadRolesFromRoleIds(roleIds)) {
                    updated = true;
                }

                if (updated) {
                    // Wakes the task, which forces a permission recompute for any AAD change.
                    intAadRolesUpdatedAlert.set();

                    // Calls made before the task runs all get the same future, and one run
                    // completes them together.
                    if (extSetAadRolesResult == null) {
                        extSetAadRolesResult = SimpleFutureResult.newInstance();
                    }
                    return extSetAadRolesResult;

                } else {
                    // An already-completed future, so callers can wait on both outcomes the same
                    // way.
                    return ConstFutureResult.newInstance(PbVoid.getInstance());
                }
            }
        }

        /**
         * Keys of the AAD role map, which holds only roles found in the catalogue.
         */
        public RoleIdSet getAadRoles() {
            synchronized (isMonitor) {
                checkReleased();
                return RoleIdSet.copyOf(extAadRoles.keySet());
            }
        }

        public RoleBuiltInSet getAadRoleBuiltIns() {
            synchronized (isMonitor) {
                checkReleased();
                return extAadRoleBuiltIns;
            }
        }

        /**
         * Keys of the LDAP role map, as last built by the task.
         */
        public RoleIdSet getLdapRoles() {
            synchronized (isMonitor) {
                checkReleased();
                return RoleIdSet.copyOf(extLdapRoles.keySet());
            }
        }

        /**
         * Built-ins from the LDAP results, as last built by the task.
         */
        public RoleBuiltInSet getLdapRoleBuiltIns() {
            synchronized (isMonitor) {
                checkReleased();
                return extLdapRoleBuiltIns;
            }
        }

        /**
         * The operation is queued and run on the task. The local reference is dropped in finally,
         * so the list's own reference keeps the operation alive, and the returned future outlives
         * it.
         */
        public PbFutureResult<UserRoleDeterminationResult, LdapRefreshRolesFailedException> refreshLdapRolesForName(LdapAuthorityId authorityId, LdapUserName name) {
            PbArguments.checkNotNull(authorityId, "authorityId");
            PbArguments.checkNotNull(name, "name");
            synchronized (isMonitor) {
                checkReleased();

                // Logged before queueing, so the trace shows the request even if the refresh fails
                // later.
                isTrs.appendFmt(getClass(), "refreshLdapRolesForName", "Refreshing roles for user \"%s\" at \"%s\" via LDAP...", name, authorityId);

                // The operation keeps this Imp without retaining it, and uses it for the authority
                // service, the task and the trace.
                RefreshingRolesOperation pendingOperation = new RefreshingRolesOperation(this, authorityId, name);
                try {
                    fixPendingRefreshRolesOperations.add(pendingOperation);
                    // Scheduled so that the next task run processes the new operation.
                    isTask.schedule();
                    return pendingOperation.getResult();

                } finally {
                    References.cleanup(pendingOperation);
                }
            }
        }

        /**
         * Returned as stored; setConfig and setOptions replace it only on a real change.
         */
        public UserConfig getConfig() {
            synchronized (isMonitor) {
                checkReleased();
                return extConfig;
            }
        }

        public void setConfig(UserConfig userConfig) {
            PbArguments.checkNotNull(userConfig, "userConfig");
            synchronized (isMonitor) {
                checkReleased();
                // An equal config changes nothing and notifies nobody.
                if (!extConfig.equals(userConfig)) {
                    extConfig = userConfig;
                    extConfigUpdatedSignal.setAsserted();
                    extConfigUpdatedSignal = Signal.newInstance();

                    // The options signal follows on the next task run.
                    intOptionsUpdatedAlert.set();
                }
            }
        }

        public void addConfigUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extConfigUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeConfigUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extConfigUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Only the account flag; blocking is checked separately by isEnabledAndNotBlocked.
         */
        public boolean isEnabled() {
            synchronized (isMonitor) {
                checkReleased();
                return intAccount.isEnabled();
            }
        }

        public PbOptional<DateTime> getBlockedUntil() {
            synchronized (isMonitor) {
                checkReleased();
                return intAccount.getBlockedUntil();
            }
        }

        /**
         * Raw string; GenericCustomUser converts it to UsrLocalUserName.
         */
        public PbOptional<String> getLocalUserName() {
            synchronized (isMonitor) {
                checkReleased();
                return intAccount.getLocalUserName();
            }
        }

        public void addLocalUserNameUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extLocalUserNameUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeLocalUserNameUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extLocalUserNameUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Empty when no AAD identity is linked.
         */
        public PbOptional<AadUser> getAadUser() {
            synchronized (isMonitor) {
                checkReleased();
                return intAccount.getAadUser();
            }
        }

        public void addAadUserUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extAadUserUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeAadUserUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extAadUserUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * The task walks this list to register listeners and gather LDAP role results.
         */
        public LdapUserList getLdapUsers() {
            synchronized (isMonitor) {
                checkReleased();
                return intAccount.getLdapUsers();
            }
        }

        public void addLdapUsersUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extLdapUsersUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeLdapUsersUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extLdapUsersUpdatedSignal.removeSignalable(signalable);
            }
        }

        public PbOptional<PasswordChange> getPasswordChange() {
            synchronized (isMonitor) {
                checkReleased();
                // Only the current-format record carries a change requirement, so V0 users report
                // none.
                if (!intAccount.getLocal().isPresent()) {
                    return PbOptional.empty();
                }
                return intAccount.getLocal().get().getPassword().getChange();
            }
        }

        public void addPasswordChangeUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extPasswordChangeUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removePasswordChangeUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extPasswordChangeUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Users without a current-format local record, V0 included, get no warning.
         */
        public PbOptional<PbDuration> getPasswordExpiresWarningMinutes() {
            synchronized (isMonitor) {
                checkReleased();
                if (!intAccount.getLocal().isPresent()) {
                    return PbOptional.empty();
                }
                // The shared User helper derives the warning window from the login policy and the
                // record's creation time.
                return User.getPasswordExpiresWarningMinutesImpl(fixLoginPolicyService.getPolicy(),
                        intAccount.getLocal().get().getPassword().getCreationTime());
            }
        }

        /**
         * Upgrade is required only when the legacy V0 record is the sole local credential.
         */
        public boolean isAccountUpgradeRequired() {
            synchronized (isMonitor) {
                checkReleased();
                return !intAccount.getLocal().isPresent() && intAccount.getLocalV0().isPresent();
            }
        }

        /**
         * Checks run in a fixed order: enabled and not blocked, the old password, the new password
         * against the policy, the minimum age, then reuse against the obsolete list. Any failure
         * throws before intAccount is touched.
         */
        public void changeLocalPassword(String oldPassword, String newPassword, PbOptional<PasswordChange> change,
                                        PbIntUnsigned maxObsoletePasswords, Originator originator) throws UserException {
            synchronized (isMonitor) {
                checkReleased();

                // Disabled or blocked users are rejected before any password is checked.
                checkEnabledAndNotBlocked();

                PbOptional<PasswordRecord> currentPasswordRecord = PbOptional.empty();
                final String localUserName;

                // The current-format record is preferred; the V0 record is used only when no
                // current record exists.
                PbOptional<LocalUser> localUser = intAccount.getLocal();
                if (localUser.isPresent()) {
                    if (!localUser.get().getPassword().verifyPassword(oldPassword)) {
                        throw PasswordVerificationException.newInstance("Cannot change password: Old password was wrong.");
                    }
                    // Kept for the minimum-age check below; a V0-based change leaves it empty,
                    // which skips that check.
                    currentPasswordRecord = PbOptional.of(localUser.get().getPassword());
                    // The user name is passed to the policy checks together with the password.
                    localUserName = localUser.get().getName().toString();

                } else {
                    PbOptional<LocalV0User> localV0User = intAccount.getLocalV0();
                    if (!localV0User.isPresent()) {
                        throw NoLocalAccountException.newInstance("Cannot change password: No local account data available.");
                    }

                    if (!localV0User.get().verifyPassword(oldPassword)) {
                        throw PasswordVerificationException.newInstance("Cannot change password: Old password (V0) was wrong.");
                    }

                    // The V0 record supplies its name directly as a string.
                    localUserName = localV0User.get().getName();
                }

                // An empty flag set means the new password passed every policy rule.
                PbFlagSet<MiscPasswordVerificationFlag> verificationFlags =
                        fixPasswordPolicies.verify(PasswordPolicyDomain.USER_MANAGEMENT, localUserName, newPassword);
                // The failed flags are placed in the message.
                if (!verificationFlags.isEmpty()) {
                    throw PasswordPolicyVerificationException.newInstance(
                            String.format("Cannot change password: Password policy verification failed. Result: %s", verificationFlags));
                }

                // The minimum-age rule applies only to a current-format record with a creation
                // time and no pending forced change, and only when the caller lacks read-write
                // user management. It is also skipped if the old password itself fails the current
                // policy, so non-compliant passwords can be replaced at once.
                if (currentPasswordRecord.isPresent() &&
                        currentPasswordRecord.get().getCreationTime().isPresent() &&
                        !currentPasswordRecord.get().getChange().isPresent() &&
                        !extPermissions.getUserManagement().equals(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {

                    // The flags are reused for the old password; the new password has already
                    // passed by this point.
                    verificationFlags = fixPasswordPolicies.verify(PasswordPolicyDomain.USER_MANAGEMENT, localUserName, oldPassword);
                    if (verificationFlags.isEmpty()) {
                        // Example: a policy without its own value falls back to LoginPolicy's
                        // default number of minutes.
                        final PbDuration passwordUnchangableMinutes = fixLoginPolicyService.getPolicy().getPasswordUnchangeableMinutes()
                                .orDefault(LoginPolicy.getPasswordUnchangeableMinutesDefault());

                        // With a creation time of 10:00 and 60 unchangeable minutes, any change
                        // attempt before 11:00 is rejected.
                        if (DateTime.newInstanceNow().before(currentPasswordRecord.get().getCreationTime().get().addMinutes(passwordUnchangableMinutes))) {
                            throw PasswordUnchangeableByLoginPolicyException.newInstance("Cannot change password: Last password change is not long enough ago.");
                        }
                    }
                }

                // changePassword is expected always to produce an account here, and an empty
                // result is treated as an internal error.
                PbOptional<CustomUserAccount> account = intAccount.changePassword(newPassword, change, maxObsoletePasswords);
                // intAccount is reassigned only further down, so a throw from here on keeps the
                // stored account.
                PbAsserts.assertPresent(account, "account");

                // Stays empty unless the changed account has a current-format record.
                ObsoletePasswordList obsoletePasswordList = ObsoletePasswordList.getEmptyInstance();
                if (account.get().getLocal().isPresent()) {
                    obsoletePasswordList = account.get().getLocal().get().getObsoletePasswords();
                }
                // This checks the obsolete list of the account after changePassword, bounded by
                // maxObsoletePasswords. V0-only accounts have no local record and skip this check.
                if (obsoletePasswordList.contains(newPassword)) {
                    throw ObsoletePasswordUsedException.newInstance("Cannot change password: The password was already used.");
                }

                // The change state is captured before intAccount is replaced, so listeners fire
                // only if it actually differs.
                PbOptional<PasswordChange> oldPasswordChange = PbOptional.empty();
                if (intAccount.getLocal().isPresent()) {
                    oldPasswordChange = intAccount.getLocal().get().getPassword().getChange();
                }

                // Committed only after every check has passed.
                intAccount = account.get();

                PbOptional<PasswordChange> newPasswordChange = PbOptional.empty();
                if (intAccount.getLocal().isPresent()) {
                    newPasswordChange = intAccount.getLocal().get().getPassword().getChange();
                }

                // The options signal follows on the next task run.
                intOptionsUpdatedAlert.set();

                // Offered on every successful change, whereas setOptions offers only when the
                // stored digest differs.
                offerLocalPasswordUpdatedEventToQueues(originator);

                // For example, a change that clears a forced-change requirement fires this signal;
                // a change that keeps the same requirement does not.
                if (!oldPasswordChange.equals(newPasswordChange)) {
                    extPasswordChangeUpdatedSignal.setAsserted();
                    extPasswordChangeUpdatedSignal = Signal.newInstance();
                }
            }
        }

        public void addLocalPasswordUpdatedEventQueue(LocalUserPasswordUpdatedEventQueue queue) {
            synchronized (isMonitor) {
                checkReleased();
                // The set keeps its own reference to the queue until it is removed or this Imp is
                // released.
                extLocalPasswordUpdatedEventQueues.add(queue);
            }
        }

        public void removeLocalPasswordUpdatedEventQueue(LocalUserPasswordUpdatedEventQueue queue) {
            synchronized (isMonitor) {
                checkReleased();
                extLocalPasswordUpdatedEventQueues.remove(queue);
            }
        }

        /**
         * The current record is preferred over V0. Returns false when the user has no local
         * account at all.
         */
        public boolean verifyLocalPassword(String password) {
            // Has no side effects, so a wrong password here is not counted as a failure.
            synchronized (isMonitor) {
                checkReleased();

                PbOptional<LocalUser> localUser = intAccount.getLocal();
                if (localUser.isPresent()) {
                    return localUser.get().getPassword().verifyPassword(password);
                }

                PbOptional<LocalV0User> localV0User = intAccount.getLocalV0();
                if (localV0User.isPresent()) {
                    return localV0User.get().verifyPassword(password);
                }

                // Users without any local record never verify.
                return false;
            }
        }

        /**
         * Does nothing for V0-only accounts, and also when the record reports that no upgrade is
         * needed.
         */
        public void upgradeLocalPassword(String password) {
            synchronized (isMonitor) {
                checkReleased();

                // The V0 record has no upgrade path here.
                LocalUser localUser = intAccount.getLocal().orElse(null);
                if (localUser == null) {
                    return;
                }

                PbOptional<PasswordRecord> newPassword = localUser.getPassword().upgradeLocalPassword(password);
                if (newPassword.isPresent()) {
                    localUser = localUser.newBuilder().setPassword(newPassword.get()).build();
                    // The upgraded record is stored without offering an event to the password
                    // queues and without firing the availability signal.
                    intAccount = intAccount.newBuilder().setLocal(localUser).build();
                    intOptionsUpdatedAlert.set();
                }
            }
        }

        public PbOptional<DateTime> getLastLogin() {
            synchronized (isMonitor) {
                checkReleased();
                return intAccount.getLastLogin();
            }
        }

        public void addLastLoginUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extLastLoginUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeLastLoginUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extLastLoginUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Called after a successful login; resetLoginFailures is separate.
         */
        public void recordLastLogin() {
            synchronized (isMonitor) {
                checkReleased();

                // The old account is kept only to compare the last-login times.
                CustomUserAccount oldAccount = intAccount;
                intAccount = oldAccount.newBuilder().setLastLogin(DateTime.newInstanceNow()).build();

                // The signal fires only if the timestamp actually differs. The options alert is
                // set regardless.
                if (!oldAccount.getLastLogin().equals(intAccount.getLastLogin())) {
                    extLastLoginUpdatedSignal.setAsserted();
                    extLastLoginUpdatedSignal = Signal.newInstance();
                }

                intOptionsUpdatedAlert.set();
            }
        }

        /**
         * Set together with each delayed block; cleared by resetLoginFailures.
         */
        public PbOptional<DateTime> getLastFailedLogin() {
            synchronized (isMonitor) {
                checkReleased();
                return intAccount.getLastFailedLogin();
            }
        }

        /**
         * Unsigned count read from the current account.
         */
        public PbIntUnsigned getFailedLogins() {
            synchronized (isMonitor) {
                checkReleased();
                return intAccount.getFailedLogins();
            }
        }

        /**
         * Does nothing but trace if the counter is already at Integer.MAX_VALUE, so the count
         * never wraps to negative.
         */
        public void recordLoginFailure() {
            synchronized (isMonitor) {
                checkReleased();

                if (!PbIntegers.isAddOk(intAccount.getFailedLogins().intValue(), 1)) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "recordLoginFailure", "Recording login failure failed: Maximum integer value reached.");
                    return;
                }

                // Changes are collected on a builder and committed with a single assignment at the
                // end.
                final CustomUserAccount.Builder accountBuilder = intAccount.newBuilder();
                // The incremented count is read back from the builder for the property, the limit
                // test and the delay loop.
                accountBuilder.setFailedLogins(accountBuilder.getFailedLogins().intValue() + 1);

                // The new count is exposed as a trace property.
                isTrs.setProperty("failedLogins", accountBuilder.getFailedLogins().intValue());

                // Example: with a limit of 5, the fifth failure makes the count 5, which is not
                // below 5, so the complete block below is set; failures one to four get timed
                // delays.
                final PbOptional<PbIntPositive> attemptsUntilBlocked = fixLoginPolicyService.getPolicy().getAttemptsUntilBlocked()
                        .orDefault(LoginPolicy.getAttemptsUntilBlockedDefault());
                // An empty attempts policy means the account is never permanently blocked and only
                // delays apply. Once the count reaches the limit, blockedUntil becomes the maximum
                // DateTime, which marks a complete block.
                if (!attemptsUntilBlocked.isPresent() || (accountBuilder.getFailedLogins().intValue() < attemptsUntilBlocked.get().intValue())) {
                    // Missing policy values fall back to the LoginPolicy defaults, for both the
                    // minimum and the maximum.
                    final PbIntPositive minLoginDelay =
                            fixLoginPolicyService.getPolicy().getMinLoginDelay().orDefault(LoginPolicy.getMinLoginDelayDefault());
                    final PbIntPositive maxLoginDelay =
                            fixLoginPolicyService.getPolicy().getMaxLoginDelay().orDefault(LoginPolicy.getMaxLoginDelayDefault());

                    // The delay doubles per prior failure and is capped at the maximum. For
                    // example, with min 2 and max 30, failures 1 through 5 give delays of 2, 4, 8,
                    // 16 and 30 seconds.
                    int delaySeconds = minLoginDelay.intValue();
                    // Runs count minus one times. mulSaturating keeps the doubling from wrapping,
                    // and the break stops at the cap. With min 5 and max 10, the second failure
                    // gives 10 and the third also stops at 10.
                    for (int i = 1; i < accountBuilder.getFailedLogins().intValue(); ++i) {
                        delaySeconds = PbIntegers.mulSaturating(delaySeconds, 2);
                        if (delaySeconds > maxLoginDelay.intValue()) {
                            delaySeconds = maxLoginDelay.intValue();
                            break;
                        }
                    }

                    // A single now is used for both the block end and the last failure time.
                    final DateTime now = DateTime.newInstanceNow();

                    // The block is measured from this failure, not from the previous one.
                    DateTime blockedUntil = now.addSeconds(delaySeconds);
                    // If adding the seconds overflowed to a time before now, this is treated as a
                    // complete block.
                    if (blockedUntil.compareTo(now) < 0) {
                        // The maximum DateTime is the same value the complete-block branch uses.
                        blockedUntil = DateTime.getMaxInstance();
                    }
                    // Both times are set together, so this branch always leaves a block present.
                    accountBuilder.setLastFailedLogin(now).setBlockedUntil(blockedUntil);

                } else {
                    // A complete block leaves the last failure time as it was.
                    accountBuilder.setBlockedUntil(DateTime.getMaxInstance());
                }

                // Only the complete-block branch sets the lastFailedLogin time. The delayed branch
                // sets it together with the blockedUntil time.
                if (accountBuilder.getBlockedUntil().isPresent()) {
                    // The maximum DateTime is traced as a complete block, any other time as a
                    // timed one.
                    if (accountBuilder.getBlockedUntil().get().equals(DateTime.getMaxInstance())) {
                        isTrs.append(getClass(), "recordLoginFailure", "User was completely blocked.");
                    } else {
                        isTrs.appendFmt(getClass(), "recordLoginFailure", "User has been blocked until %s.", accountBuilder.getBlockedUntil().get());
                    }
                }

                // Committed in one assignment, so readers never see the count without its block.
                intAccount = accountBuilder.build();

                // The options signal follows on the next task run.
                intOptionsUpdatedAlert.set();
            }
        }

        /**
         * Clears the count, the block and the last failure time. The options alert is raised even
         * if nothing changed.
         */
        public void resetLoginFailures() {
            synchronized (isMonitor) {
                checkReleased();

                // All three failure fields are reset together.
                intAccount = intAccount.newBuilder()
                        .setLastFailedLogin(PbOptional.empty())
                        .setFailedLogins(0)
                        .setBlockedUntil(PbOptional.empty())
                        .build();

                // The options signal follows on the next task run.
                intOptionsUpdatedAlert.set();
            }
        }

        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                // Stops further task runs; CustomUser.onRelease calls this before dropping its
                // reference.
                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        /**
         * Listeners are detached from every source before the references are released, so no
         * callback reaches a released object. Pending refreshes are cleared first so their futures
         * complete with an abort.
         */
        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");

                // Detaching the task first keeps any alert raised during the cleanup below from
                // scheduling it.
                intOptionsUpdatedAlert.removeAlertable(isTask.asAlertable());
                intPermissionsUpdatedAlert.removeAlertable(isTask.asAlertable());
                intRolesUpdatedAlert.removeAlertable(isTask.asAlertable());
                intAadRolesUpdatedAlert.removeAlertable(isTask.asAlertable());
                intLdapRolesUpdatedAlert.removeAlertable(isTask.asAlertable());

                // Undoes the catalogue registration the task made.
                fixAllRoles.removeUpdatedSignalable(intRolesUpdatedAlert.asSignalable());
                // Walks the current account's LDAP users, removing the listener that the task
                // registered for each.
                deregisterLdapUserRolesSignalables();

                // The permissions listener is removed from each role still held in any of the
                // three maps.
                for (Role role : intRoles.values()) {
                    role.removePermissionsUpdatedSignalable(intPermissionsUpdatedAlert.asSignalable());
                }

                for (Role role : extAadRoles.values()) {
                    role.removePermissionsUpdatedSignalable(intPermissionsUpdatedAlert.asSignalable());
                }

                for (Role role : extLdapRoles.values()) {
                    role.removePermissionsUpdatedSignalable(intPermissionsUpdatedAlert.asSignalable());
                }

                // Clearing releases the list's references to the operations, whose own release
                // completes any unfinished future with an abort.
                fixPendingRefreshRolesOperations.clear();

                // The services are released only after the listeners on them have been removed.
                References.cleanup(fixPendingRefreshRolesOperations);
                References.cleanup(fixPasswordPolicies);
                References.cleanup(fixLoginPolicyService);
                References.cleanup(fixAllRoles);
                // Holders that keep the generic user beyond this release no longer reach this Imp.
                ((GenericCustomUser) fixGenericUser).detach();
                // After detach, this reference can be dropped even while other holders keep the
                // view.
                References.cleanup(fixGenericUser);
                References.cleanup(fixLdapAuthoritysService);

                References.cleanup(intRoles);
                References.cleanup(extAadRoles);
                References.cleanup(extLdapRoles);
                References.cleanup(extLocalPasswordUpdatedEventQueues);

                // Released last, after every other reference.
                References.cleanup(isTrs);
            }
        }

        /**
         * Called after construction. All role and permission alerts are pre-set so that the first
         * task run registers listeners and computes the initial permissions.
         */
        private void start() {
            // The closure is set before the first schedule.
            isTask.setClosure(this);

            intPermissionsUpdatedAlert.set();
            intRolesUpdatedAlert.set();
            intAadRolesUpdatedAlert.set();
            intLdapRolesUpdatedAlert.set();

            // The first run attaches the task to all five alerts at its end; until then only
            // scheduling wakes it.
            isTask.schedule();
        }

        /**
         * A blockedUntil time in the past, or exactly now, no longer blocks.
         */
        private boolean isEnabledAndNotBlocked() {
            if (!intAccount.isEnabled()) {
                return false;
            }

            // A block time equal to now does not count as blocked, since after() is false for it.
            if (intAccount.getBlockedUntil().isPresent()) {
                if (intAccount.getBlockedUntil().get().after(DateTime.newInstanceNow())) {
                    return false;
                }
            }

            return true;
        }

        private void checkEnabledAndNotBlocked() throws UserException {
            // The shared rejection used by changeLocalPassword.
            if (!isEnabledAndNotBlocked()) {
                throw UserDisabledOrBlockedException.newInstance("User is disabled or blocked.");
            }
        }

        private RoleIdSet rolesToRoleIds() {
            // Keys of intRoles, which holds only ids found in the catalogue.
            return RoleIdSet.copyOf(intRoles.keySet());
        }

        /**
         * Syncs intRoles with the given ids and reports whether anything changed. Ids not found in
         * the catalogue are skipped silently. Removal happens in finally, so a role leaves the map
         * even if detaching its listener throws.
         */
        private boolean rolesFromRoleIds(RoleIdSet roleIds) {
            PbArguments.checkNotNull(roleIds, "roleIds");

            boolean updated = false;

            // First pass: drops each held role whose id is not requested, after removing its
            // permissions listener.
            for (Iterator<ReferenceCountedObjectMap.Entry<RoleId, Role>> rolesIt = intRoles.entrySet().iterator(); rolesIt.hasNext(); ) {
                ReferenceCountedObjectMap.Entry<RoleId, Role> entry = rolesIt.next();
                if (!roleIds.contains(entry.getKey())) {
                    try {
                        // A newly added role gets this listener only when the task next recomputes
                        // permissions.
                        entry.value().removePermissionsUpdatedSignalable(intPermissionsUpdatedAlert.asSignalable());

                        isTrs.appendFmt(getClass(), "rolesFromRoleIds", "Role removed. ID: %s", entry.getKey());

                        updated = true;
                    } finally {
                        rolesIt.remove();
                    }
                }
            }

            // Second pass: adds requested ids that are missing. For example, held {A, B} and
            // requested {B, C}, with C in the catalogue, gives {B, C} and true; an absent C gives
            // {B} and still true.
            for (RoleId roleId : roleIds) {
                if (!intRoles.containsKey(roleId)) {
                    // Looked up in the catalogue only for ids not already held.
                    PbOptional<Role> role = fixAllRoles.get(roleId);
                    try {
                        if (role.isPresent()) {
                            intRoles.put(roleId, role.get());

                            isTrs.appendFmt(getClass(), "rolesFromRoleIds", "Role added. ID: %s", roleId);

                            updated = true;
                        }

                    } finally {
                        // The reference obtained from the catalogue is released here. Adding the
                        // role to the map keeps a reference of its own.
                        References.cleanup(role);
                    }
                }
            }

            return updated;
        }

        /**
         * Same two-pass sync as rolesFromRoleIds, applied to the AAD map, called from setAadRoles
         * under the monitor.
         */
        private boolean aadRolesFromRoleIds(RoleIdSet roleIds) {
            PbArguments.checkNotNull(roleIds, "roleIds");

            boolean updated = false;

            for (Iterator<ReferenceCountedObjectMap.Entry<RoleId, Role>> rolesIt = extAadRoles.entrySet().iterator(); rolesIt.hasNext(); ) {
                ReferenceCountedObjectMap.Entry<RoleId, Role> entry = rolesIt.next();
                if (!roleIds.contains(entry.getKey())) {
                    try {
                        entry.value().removePermissionsUpdatedSignalable(intPermissionsUpdatedAlert.asSignalable());

                        isTrs.appendFmt(getClass(), "aadRolesFromRoleIds", "Role removed. ID: %s", entry.getKey());

                        updated = true;
                    } finally {
                        rolesIt.remove();
                    }
                }
            }

            for (RoleId roleId : roleIds) {
                if (!extAadRoles.containsKey(roleId)) {
                    PbOptional<Role> role = fixAllRoles.get(roleId);
                    try {
                        if (role.isPresent()) {
                            extAadRoles.put(roleId, role.get());

                            isTrs.appendFmt(getClass(), "aadRolesFromRoleIds", "Role added. ID: %s", roleId);

                            updated = true;
                        }

                    } finally {
                        References.cleanup(role);
                    }
                }
            }

            // The whole AAD map is recorded as a trace property after any change.
            if (updated) {
                isTrs.setProperty("aadUserRoles", extAadRoles);
            }

            return updated;
        }

        /**
         * Same two-pass sync for the LDAP map, called only from the task with the union built
         * there.
         */
        private boolean ldapRolesFromRoleIds(RoleIdSet roleIds) {
            PbArguments.checkNotNull(roleIds, "roleIds");

            boolean updated = false;

            for (Iterator<ReferenceCountedObjectMap.Entry<RoleId, Role>> rolesIt = extLdapRoles.entrySet().iterator(); rolesIt.hasNext(); ) {
                ReferenceCountedObjectMap.Entry<RoleId, Role> entry = rolesIt.next();
                if (!roleIds.contains(entry.getKey())) {
                    try {
                        entry.value().removePermissionsUpdatedSignalable(intPermissionsUpdatedAlert.asSignalable());

                        isTrs.appendFmt(getClass(), "ldapRolesFromRoleIds", "Role removed. ID: %s", entry.getKey());

                        updated = true;
                    } finally {
                        rolesIt.remove();
                    }
                }
            }

            for (RoleId roleId : roleIds) {
                if (!extLdapRoles.containsKey(roleId)) {
                    PbOptional<Role> role = fixAllRoles.get(roleId);
                    try {
                        if (role.isPresent()) {
                            // The permissions listener is attached later, in the task's recompute.
                            extLdapRoles.put(roleId, role.get());

                            isTrs.appendFmt(getClass(), "ldapRolesFromRoleIds", "Role added. ID: %s", roleId);

                            updated = true;
                        }

                    } finally {
                        References.cleanup(role);
                    }
                }
            }

            return updated;
        }

        /**
         * Queues are offered one shared event. This method's reference to it is released
         * afterwards, and a queue that keeps the event needs its own reference.
         */
        private void offerLocalPasswordUpdatedEventToQueues(Originator originator) {
            // No queues means no event, so nothing is allocated.
            if (extLocalPasswordUpdatedEventQueues.isEmpty()) {
                // Avoid allocating event.
                return;
            }

            // The event carries the originator of the change.
            LocalUserPasswordUpdatedEvent event = LocalUserPasswordUpdatedEvent.newInstance(originator);
            try {
                for (LocalUserPasswordUpdatedEventQueue queue : extLocalPasswordUpdatedEventQueues) {
                    // Each queue is offered the same event in turn.
                    queue.offer(event);
                }

            } finally {
                // Runs even if an offer throws.
                References.cleanup(event);
            }
        }

        private void registerLdapUserRolesSignalables() {
            // Attaches the LDAP alert to each LDAP user of the current account; the task calls
            // this on every LDAP pass.
            for (LdapUser ldapUser : intAccount.getLdapUsers()) {
                fixLdapAuthoritysService.addRolesUpdatedSignalable(ldapUser, intLdapRolesUpdatedAlert.asSignalable());
            }
        }

        private void deregisterLdapUserRolesSignalables() {
            // Must run while intAccount still holds the list that was registered, or the old users
            // keep the listener.
            for (LdapUser ldapUser : intAccount.getLdapUsers()) {
                fixLdapAuthoritysService.removeRolesUpdatedSignalable(ldapUser, intLdapRolesUpdatedAlert.asSignalable());
            }
        }

        /**
         * Single worker that applies every queued change under the monitor. It first detaches
         * itself from all five alerts so that setting them mid-run does not reschedule it, then
         * re-attaches at the end so that any alert set afterwards wakes it again.
         */
        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {
                synchronized (isMonitor) {
                    // Runs only while the Imp is unreleased.
                    checkReleased();

                    // Detached first, so alerts set during this run do not schedule it again in
                    // the middle.
                    intOptionsUpdatedAlert.removeAlertable(isTask.asAlertable());
                    intPermissionsUpdatedAlert.removeAlertable(isTask.asAlertable());
                    intRolesUpdatedAlert.removeAlertable(isTask.asAlertable());
                    intAadRolesUpdatedAlert.removeAlertable(isTask.asAlertable());
                    intLdapRolesUpdatedAlert.removeAlertable(isTask.asAlertable());

                    // Pending LDAP refreshes run first. A refresh that is still waiting stays in
                    // the list and is retried on the next run, because its future's end signal
                    // reschedules this task.
                    fixPendingRefreshRolesOperations.processAll();

                    // Role-catalogue changes only drop roles that no longer exist in the
                    // catalogue. Newly created roles are not picked up here; only rolesFromRoleIds
                    // adds roles.
                    if (intRolesUpdatedAlert.isSet()) {
                        // Unset before the listener is attached again.
                        intRolesUpdatedAlert.unset();
                        // Re-register on every pass, because the alert is re-armed only after it
                        // has been consumed.
                        fixAllRoles.addUpdatedSignalable(intRolesUpdatedAlert.asSignalable());

                        for (Iterator<ReferenceCountedObjectMap.Entry<RoleId, Role>> rolesIt = intRoles.entrySet().iterator(); rolesIt.hasNext(); ) {
                            ReferenceCountedObjectMap.Entry<RoleId, Role> entry = rolesIt.next();
                            // Only roles that have left the catalogue are dropped here.
                            if (!fixAllRoles.contains(entry.getKey())) {
                                try {
                                    entry.value().removePermissionsUpdatedSignalable(intPermissionsUpdatedAlert.asSignalable());

                                    isTrs.appendFmt(getClass(), "run", "Role removed. ID: %s", entry.getKey());

                                    // A drop changes both the permissions and the stored role ids,
                                    // so both alerts are set.
                                    intPermissionsUpdatedAlert.set();
                                    intOptionsUpdatedAlert.set();
                                } finally {
                                    rolesIt.remove();
                                }
                            }
                        }
                    }

                    // An AAD change always forces a permission recompute, since setAadRoles may
                    // have changed only the built-ins, which no role map reflects.
                    if (intAadRolesUpdatedAlert.isSet()) {
                        intAadRolesUpdatedAlert.unset();

                        // Set even if no role is dropped below, so a change to the built-ins alone
                        // still recomputes.
                        intPermissionsUpdatedAlert.set();

                        for (Iterator<ReferenceCountedObjectMap.Entry<RoleId, Role>> rolesIt = extAadRoles.entrySet().iterator(); rolesIt.hasNext(); ) {
                            ReferenceCountedObjectMap.Entry<RoleId, Role> entry = rolesIt.next();
                            // AAD roles deleted from the catalogue are dropped; the options alert
                            // is not touched, since AAD roles are not options.
                            if (!fixAllRoles.contains(entry.getKey())) {
                                try {
                                    entry.value().removePermissionsUpdatedSignalable(intPermissionsUpdatedAlert.asSignalable());

                                    isTrs.appendFmt(getClass(), "run", "AAD Role removed. ID: %s", entry.getKey());

                                } finally {
                                    rolesIt.remove();
                                }
                            }
                        }
                    }

                    // Runs at start, after an LDAP user list change and whenever an LDAP user's
                    // roles update.
                    if (intLdapRolesUpdatedAlert.isSet()) {
                        intLdapRolesUpdatedAlert.unset();

                        // Registration is repeated on every pass, so each LDAP user of the current
                        // account stays hooked to role updates. setOptions deregisters the old
                        // list before raising this alert, so the old users' signalables are not
                        // left behind.
                        registerLdapUserRolesSignalables();

                        // Fresh builders on every pass, so roles from LDAP users that have since
                        // been removed do not linger.
                        RoleIdSet.Builder ldapRoleIdSetBuilder = RoleIdSet.Builder.newInstance();
                        RoleBuiltInSet.Builder ldapRoleBuiltInSetBuilder = RoleBuiltInSet.Builder.newInstance();

                        // The union over all LDAP users is taken. A user with no cached result
                        // contributes nothing, so a user with no result at all ends up with no
                        // LDAP roles.
                        for (LdapUser ldapUser : intAccount.getLdapUsers()) {
                            PbOptional<UserRoleDeterminationResult> rolesResult = fixLdapAuthoritysService.getRoles(ldapUser);
                            if (rolesResult.isPresent()) {
                                ldapRoleIdSetBuilder.addAll(rolesResult.get().getRoles());
                                ldapRoleBuiltInSetBuilder.addAll(rolesResult.get().getRoleBuiltIns());
                            }
                        }

                        // The LDAP map is replaced by the union, and any difference triggers a
                        // recompute.
                        if (ldapRolesFromRoleIds(ldapRoleIdSetBuilder.build())) {
                            intPermissionsUpdatedAlert.set();
                        }

                        // Built-ins are compared as a whole set.
                        RoleBuiltInSet newLdapRoleBuiltIns = ldapRoleBuiltInSetBuilder.build();
                        if (!extLdapRoleBuiltIns.equals(newLdapRoleBuiltIns)) {
                            extLdapRoleBuiltIns = newLdapRoleBuiltIns;
                            intPermissionsUpdatedAlert.set();
                        }

                        // This catches roles that were deleted from the catalogue after
                        // ldapRolesFromRoleIds added them.
                        for (Iterator<ReferenceCountedObjectMap.Entry<RoleId, Role>> rolesIt = extLdapRoles.entrySet().iterator(); rolesIt.hasNext(); ) {
                            ReferenceCountedObjectMap.Entry<RoleId, Role> entry = rolesIt.next();
                            if (!fixAllRoles.contains(entry.getKey())) {
                                try {
                                    entry.value().removePermissionsUpdatedSignalable(intPermissionsUpdatedAlert.asSignalable());

                                    isTrs.appendFmt(getClass(), "run", "LDAP Role removed. ID: %s", entry.getKey());

                                    intPermissionsUpdatedAlert.set();

                                } finally {
                                    rolesIt.remove();
                                }
                            }
                        }
                    }

                    // Permissions are rebuilt from scratch as the OR of all six sources. Each
                    // role's listener is re-added here because removal happens wherever a role
                    // leaves a map. The public signal fires only on a real change.
                    if (intPermissionsUpdatedAlert.isSet()) {
                        intPermissionsUpdatedAlert.unset();

                        // Starts empty each time, so a role that was dropped stops contributing at
                        // once.
                        Permissions permissions = Permissions.getEmptyInstance();
                        // Adding the listener on each pass keeps every held role hooked, including
                        // roles added since the last run.
                        for (Role role : intRoles.values()) {
                            role.addPermissionsUpdatedSignalable(intPermissionsUpdatedAlert.asSignalable());
                            permissions = permissions.or(role.getPermissions());
                        }
                        for (Role role : extAadRoles.values()) {
                            role.addPermissionsUpdatedSignalable(intPermissionsUpdatedAlert.asSignalable());
                            permissions = permissions.or(role.getPermissions());
                        }
                        for (Role role : extLdapRoles.values()) {
                            role.addPermissionsUpdatedSignalable(intPermissionsUpdatedAlert.asSignalable());
                            permissions = permissions.or(role.getPermissions());
                        }
                        // Built-in sets contribute permissions without any listener, since they
                        // come from the options, setAadRoles or LDAP.
                        for (RoleBuiltIn roleBuiltIn : intRoleBuiltIns) {
                            permissions = permissions.or(roleBuiltIn.getPermissions());
                        }
                        for (RoleBuiltIn roleBuiltIn : extAadRoleBuiltIns) {
                            permissions = permissions.or(roleBuiltIn.getPermissions());
                        }
                        for (RoleBuiltIn roleBuiltIn : extLdapRoleBuiltIns) {
                            permissions = permissions.or(roleBuiltIn.getPermissions());
                        }

                        // The public signal and the trace fire only on a real change.
                        if (!permissions.equals(extPermissions)) {
                            extPermissions = permissions;
                            extPermissionsUpdatedSignal.setAsserted();
                            extPermissionsUpdatedSignal = Signal.newInstance();

                            isTrs.appendBuffer(getClass(), "run", "Permissions updated.", extPermissions.store(), false);
                        }
                    }

                    // Completed after the permission recompute, so callers of setAadRoles see
                    // extPermissions already reflecting the new AAD roles.
                    if (extSetAadRolesResult != null) {
                        // All setAadRoles callers since the last run complete here, and the next
                        // call creates a new future.
                        extSetAadRolesResult.set(PbVoid.getInstance());
                        extSetAadRolesResult = null;
                    }

                    // Options listeners get a single notification per task run, however many
                    // changes were batched into it.
                    if (intOptionsUpdatedAlert.isSet()) {
                        intOptionsUpdatedAlert.unset();
                        extOptionsUpdatedSignal.setAsserted();
                        extOptionsUpdatedSignal = Signal.newInstance();
                        isTrs.append(getClass(), "run", "Options updated.");
                    }

                    // All five alerts are re-attached in the order they were detached; leaving one
                    // out would stop that source from waking the task.
                    intOptionsUpdatedAlert.addAlertable(isTask.asAlertable());
                    intPermissionsUpdatedAlert.addAlertable(isTask.asAlertable());
                    intRolesUpdatedAlert.addAlertable(isTask.asAlertable());
                    intAadRolesUpdatedAlert.addAlertable(isTask.asAlertable());
                    intLdapRolesUpdatedAlert.addAlertable(isTask.asAlertable());
                }
            }
        }

        /**
         * One queued LDAP refresh for a single authority and user name. It completes fixResult
         * with the roles, with an LDAP failure, or with an abort on release.
         */
        private static final class RefreshingRolesOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RefreshingRolesOperation.class);

            /**
             * Not retained; used for the authority service, the task and the trace stream.
             */
            private final Imp fixImp;
            private final LdapAuthorityId fixAuthorityId;
            private final LdapUserName fixLdapUserName;
            private final SimpleFutureResult<UserRoleDeterminationResult, LdapRefreshRolesFailedException> fixResult;

            /**
             * Null until the refresh starts; a value marks the second phase.
             */
            private PbFutureResult<UserRoleDeterminationResult, LdapRefreshRolesFailedException> intRefreshFutureResult;

            public RefreshingRolesOperation(Imp imp, LdapAuthorityId authorityId, LdapUserName ldapUserName) {
                super(SORT);
                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(authorityId, "authorityId");
                PbArguments.checkNotNull(ldapUserName, "ldapUserName");
                fixImp = imp;
                fixAuthorityId = authorityId;
                fixLdapUserName = ldapUserName;
                fixResult = SimpleFutureResult.newInstance();
            }

            /**
             * The same future is returned to the caller and completed by process or onRelease.
             */
            public PbFutureResult<UserRoleDeterminationResult, LdapRefreshRolesFailedException> getResult() {
                return fixResult;
            }

            /**
             * Returning false means "not finished, call again". This is a two-phase state machine:
             * start the refresh once, then poll its future until it ends.
             */
            @Override
            public boolean process() {

                // Phase one runs once: find the authority and start its refresh.
                if (intRefreshFutureResult == null) {
                    // The optional holds a reference of its own and is released in finally.
                    final PbOptional<LdapAuthorityService> authorityService = fixImp.fixLdapAuthoritysService.get(fixAuthorityId);
                    try {
                        if (!authorityService.isPresent()) {
                            // An unknown authority ends the operation at once, with no LDAP call.
                            fixResult.setException(LdapRefreshRolesFailedException.newInstance("Unknown LDAP authority ID."));
                            return true;
                        }

                        // Only the returned future is kept; the service reference goes in finally.
                        intRefreshFutureResult = authorityService.get().refreshRoles(fixLdapUserName);

                    } finally {
                        References.cleanup(authorityService);
                    }
                }

                // The task is rescheduled when the LDAP future ends. Without this the operation
                // would never be processed again.
                if (!intRefreshFutureResult.isEnd()) {
                    // The next run checks the future again.
                    intRefreshFutureResult.addEndSignalable(fixImp.isTask.asSignalable());
                    return false;
                }

                // Assigned only when the refresh succeeded.
                final UserRoleDeterminationResult rolesDeterminationResult;
                try {
                    // The future has ended, so get returns the result or throws the failure.
                    rolesDeterminationResult = intRefreshFutureResult.get();

                } catch (LdapRefreshRolesFailedException e) {
                    // Failures are traced with the exception and passed to the caller.
                    fixImp.isTrs.appendFmtBuffer(getClass(), "process", "Refreshing roles for user \"%s\" at \"%s\" failed.", e, false, fixLdapUserName, fixAuthorityId);

                    // Returning true lets the list drop the finished operation.
                    fixResult.setException(e);
                    return true;
                }

                fixImp.isTrs.appendFmt(getClass(), "process", "Refreshing roles for user \"%s\" at \"%s\" successful.", fixLdapUserName, fixAuthorityId);

                // Success completes the caller's future with the roles the authority determined.
                fixResult.set(rolesDeterminationResult);
                return true;
            }

            /**
             * An operation released before finishing, for example by clear() in Imp.onRelease,
             * still completes its caller's future, with an abort exception.
             */
            @Override
            protected void onRelease() {
                // Detaching keeps a later end of the LDAP future from waking the task for this
                // operation.
                if (intRefreshFutureResult != null) {
                    intRefreshFutureResult.removeEndSignalable(fixImp.isTask.asSignalable());
                }

                // Completes the caller's future with an abort only if process has not already
                // completed it.
                if (!fixResult.isEnd()) {
                    fixResult.setException(LdapRefreshRolesFailedException.newInstance("Refreshing aborted."));
                }
            }
        }
    }
}
