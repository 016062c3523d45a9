/*
 * Runs user management as a reference-counted, lockable task. A public wrapper forwards its calls,
 * under the shared monitor and after a released check, to a private implementation. That
 * implementation owns the super user, the roles, the custom, local, AAD and LDAP users, and the
 * AAD and LDAP authority services. It builds these parts from one options object, rebuilds a
 * combined options snapshot on demand, and resolves signed-in users to user records for permission
 * checks. An option change in a part, or in the email flag, sets an internal alert that wakes the
 * task; its run step then asserts an external signal for listeners and replaces it with a fresh
 * one. Accessor pairs differ in ownership: the bare name returns a borrowed reference, and the
 * get-prefixed name returns a retained one that the caller must release.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.login_policy.LoginPolicyService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.user_management.aad.AadAuthorityService;
import de.galberex.anfe.user_management.aad.AadUsers;
import de.galberex.anfe.user_management.ldap.LdapAuthorityOptionsTable;
import de.galberex.anfe.user_management.ldap.LdapAuthoritysService;
import de.galberex.anfe.user_management.ldap.LdapUsersTable;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientDomainProxyOptionsProvider;
import de.galberex.originator.Originator;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.ipcx.IpcxForbiddenException;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbException;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

public final class UserManagement extends SyncHaltTaskTemplate {

    /**
     * Registers this wrapper type with the reference-counting framework under the module instance;
     * Imp registers its own separate sort.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            UserManagement.class);

    /**
     * Builds the implementation first and then wraps it. The finally drops this method's own
     * reference to imp on both paths, so if the wrapper constructor throws, the new implementation
     * is not left held by the factory.
     */
    public static UserManagement newInstance(WebServerRequestQueueRegistrar requestQueueRegistrar,
            HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider,
            PasswordPoliciesService passwordPoliciesService, LoginPolicyService loginPolicyService, UserManagementOptions options,
            TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(requestQueueRegistrar, httpClientDomainProxyOptionsProvider, passwordPoliciesService,
                loginPolicyService, options, anchorFactory);
        try {
            return new UserManagement(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private UserManagement(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Returns a snapshot assembled from the parts' current options, not a stored copy of what was
     * last set.
     */
    public UserManagementOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }

    public void setOptions(UserManagementOptions options, Originator originator) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setOptions(options, originator);
        }
    }

    /**
     * Listeners hear about changes to any part's options or to the email flag, but only after the
     * task has run following the change, because the external signal is asserted in runImpl.
     */
    public void addOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addOptionsUpdatedSignalable(signalable);
        }
    }

    public void removeOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeOptionsUpdatedSignalable(signalable);
        }
    }

    /**
     * Replaces only the LDAP authority options; roles, users, the super user and the AAD settings
     * keep their current values.
     */
    public void setLdapAuthorityOptions(LdapAuthorityOptionsTable ldapAuthorityOptionsTable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setLdapAuthorityOptions(ldapAuthorityOptionsTable);
        }
    }

    /**
     * Borrowed result: the caller gets no reference of its own and must not clean it up.
     */
    public SuperUser superUser() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().superUser();
        }
    }

    /**
     * Owning result: the reference is retained for the caller, who must release it with
     * References.cleanup.
     */
    public SuperUser getSuperUser() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getSuperUser();
        }
    }

    /**
     * This pair, and every accessor pair below it, follows the same split as the super-user pair:
     * the bare name lends the field and the get-prefixed name retains it.
     */
    public Roles roles() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().roles();
        }
    }

    public Roles getRoles() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRoles();
        }
    }

    public AadAuthorityService aadAuthority() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().aadAuthority();
        }
    }

    public AadAuthorityService getAadAuthority() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getAadAuthority();
        }
    }

    public LdapAuthoritysService ldapAuthoritys() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().ldapAuthoritys();
        }
    }

    public LdapAuthoritysService getLdapAuthoritys() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getLdapAuthoritys();
        }
    }

    public CustomUsers customUsers() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().customUsers();
        }
    }

    public CustomUsers getCustomUsers() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getCustomUsers();
        }
    }

    public LocalUsers localUsers() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().localUsers();
        }
    }

    public LocalUsers getLocalUsers() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getLocalUsers();
        }
    }

    public AadUsers aadUsers() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().aadUsers();
        }
    }

    public AadUsers getAadUsers() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getAadUsers();
        }
    }

    public LdapUsersTable ldapUsersTable() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().ldapUsersTable();
        }
    }

    public LdapUsersTable getLdapUsersTable() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getLdapUsersTable();
        }
    }

    /**
     * Holds whichever value was set last, whether by the constructor options, setOptions or the
     * setter below.
     */
    public boolean isIgnoreUsersWithoutEmailAddress() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isIgnoreUsersWithoutEmailAddress();
        }
    }

    /**
     * Unlike setOptions, this setter raises the options-updated alert on every call, even when the
     * value is unchanged.
     */
    public void setIgnoreUsersWithoutEmailAddress(boolean ignoreUsersWithoutEmailAddress) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setIgnoreUsersWithoutEmailAddress(ignoreUsersWithoutEmailAddress);
        }
    }

    /**
     * Gives empty when the user's type is not handled. A present super-user result carries a
     * retained reference, so callers should release the returned optional, as checkPermissions
     * does.
     */
    public PbOptional<User> lookup(UsrUser user) {
        PbArguments.checkNotNull(user, "user");
        synchronized (isMonitor) {
            checkReleased();
            return imp().lookup(user);
        }
    }

    /**
     * An empty input yields empty without a lookup, but only after the released check, so a
     * released object still fails here.
     */
    public PbOptional<User> lookup(PbOptional<UsrUser> user) {
        PbArguments.checkNotNull(user, "user");
        synchronized (isMonitor) {
            checkReleased();
            if (user.isPresent()) {
                return imp().lookup(user.get());
            }
            return PbOptional.empty();
        }
    }

    /**
     * Checks that the user signed in on the channel of an IPCX request holds at least the given
     * permissions. Fails with IpcxForbiddenException when no user is signed in, the user is not
     * known to this user management, is disabled, or lacks a permission.
     */
    public void checkPermissions(IpcxRequest request, Permissions minimumPermissions) throws PbException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(minimumPermissions, "minimumPermissions");

        // This method holds no monitor itself; only the nested lookup takes it. The channel's user
        // comes as a reference-counted optional and is released in the outer finally, even when
        // one of the forbidden exceptions below is thrown.
        final PbRcOptional<UsrUser> usrUser = request.channel().getUser();
        try {
            if (!usrUser.isPresent()) {
                throw IpcxForbiddenException.newInstance("No user is signed in.");
            }
            // The lookup result is released in the inner finally, on success and on each of the
            // three rejections that follow.
            final PbOptional<User> user = lookup(usrUser.get());
            try {
                if (!user.isPresent()) {
                    throw IpcxForbiddenException.newInstance("The signed in user is unknown.");
                }
                // The checks run in order, so a user that is both disabled and short of a
                // permission is rejected with the disabled message.
                if (!user.get().isEnabled()) {
                    throw IpcxForbiddenException.newInstance("The signed in user is disabled.");
                }
                if (!user.get().getPermissions().includes(minimumPermissions)) {
                    throw IpcxForbiddenException.newInstance("The signed in user has no permission for this request.");
                }
            } finally {
                References.cleanup(user);
            }
        } finally {
            References.cleanup(usrUser);
        }
    }

    public boolean containsAnEnabledUserWithUserManagementWriteAccess() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().containsAnEnabledUserWithUserManagementWriteAccess();
        }
    }

    /**
     * The cast holds because the only constructor passes an Imp to the template.
     */
    private Imp imp() {
        return ((Imp) imp);
    }

    /**
     * Each public method here takes isMonitor and calls checkReleased on its own. The lifecycle
     * hooks startImpl, runImpl and onReleaseImpl are driven by the task template instead.
     */
    private static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                Imp.class);

        /**
         * These fields are created or retained in the constructor and released in onReleaseImpl.
         * Being final, the same instances last for the object's whole life, and option changes are
         * applied to them rather than replacing them.
         */
        private final PasswordPoliciesService fixPasswordPoliciesService;
        private final SuperUser fixSuperUser;
        private final Roles fixRoles;
        private final AadAuthorityService fixAadAuthorityService;
        private final LdapAuthoritysService fixLdapAuthoritysService;
        private final CustomUsers fixCustomUsers;
        private final LocalUsers fixLocalUsers;
        private final AadUsers fixAadUsers;
        private final LdapUsersTable fixLdapUsersTable;
        /**
         * The initial false is always overwritten from the options at the end of the constructor.
         */
        private boolean ignoreUsersWithoutEmailAddress = false;

        /**
         * Set by any subscribed part's options-updated signal or by the email flag. It is attached
         * to the task in startImpl, so setting it alerts the task.
         */
        private final Alert intOptionsUpdatedAlert = Alert.newInstance();
        /**
         * Not final, because runImpl replaces it after each assertion. A listener added earlier
         * stays on the asserted instance and must be added again to hear a later update.
         */
        private Signal extOptionsUpdatedSignal = Signal.newInstance();

        private Imp(WebServerRequestQueueRegistrar requestQueueRegistrar,
                HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider,
                PasswordPoliciesService passwordPoliciesService, LoginPolicyService loginPolicyService, UserManagementOptions options,
                TraceAnchorFactory anchorFactory) {
            super(SORT, UserManagement.class, anchorFactory);
            PbArguments.checkNotNull(passwordPoliciesService, "passwordPoliciesService");
            PbArguments.checkNotNull(loginPolicyService, "loginPolicyService");
            PbArguments.checkNotNull(options, "options");
            // Only the password policy service is retained, because it is kept in a field; the
            // login policy service is passed on to the parts but not stored.
            fixPasswordPoliciesService = References.retain(passwordPoliciesService);
            // Parts are built in dependency order. Roles and the LDAP authority service come
            // before custom users, which receive both. Custom users come before AAD users, and AAD
            // users before the AAD authority service. The super user and custom users come before
            // local users, and the LDAP authorities and custom users before the LDAP users table.
            fixSuperUser = SuperUser.newInstance(passwordPoliciesService, loginPolicyService, options.getSuperUser(),
                    isTrs.parentAnchorFactory());
            fixRoles = Roles.newInstance(options.getRoles());
            fixLdapAuthoritysService = LdapAuthoritysService.newInstance(options.getLdapAuthorityOptions(),
                    isTrs.parentAnchorFactory());
            fixCustomUsers = CustomUsers.newInstance(passwordPoliciesService, loginPolicyService, fixRoles, fixLdapAuthoritysService,
                    options.getUsers(), isTrs.parentAnchorFactory());
            fixAadUsers = AadUsers.newInstance(fixCustomUsers, fixRoles, isTrs.parentAnchorFactory());
            fixAadAuthorityService = AadAuthorityService.newInstance(requestQueueRegistrar, httpClientDomainProxyOptionsProvider,
                    fixAadUsers, isTrs.parentAnchorFactory());
            // AAD authority options are applied through a setter after construction rather than
            // being passed to newInstance.
            fixAadAuthorityService.setOptions(options.getAadAuthorityOptions());
            fixLocalUsers = LocalUsers.newInstance(fixSuperUser, fixCustomUsers);
            fixLdapUsersTable = LdapUsersTable.newInstance(fixLdapAuthoritysService, fixCustomUsers, isTrs.parentAnchorFactory());
            ignoreUsersWithoutEmailAddress = options.getIgnoreUsersWithoutEmailAddress();
        }

        /**
         * Each part reports its own current options, so changes made directly through a part, for
         * example through roles(), appear in the snapshot too.
         */
        public UserManagementOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();
                return UserManagementOptions.Builder.newInstance().setSuperUser(fixSuperUser.getOptions())
                        .setUsers(fixCustomUsers.getOptions()).setRoles(fixRoles.getOptions())
                        .setAadAuthorityOptions(fixAadAuthorityService.getOptions())
                        .setLdapAuthorityOptions(fixLdapAuthoritysService.getOptions())
                        .setIgnoreUsersWithoutEmailAddress(ignoreUsersWithoutEmailAddress).build();
            }
        }

        /**
         * No null check on options; change notification relies on the sub-parts' own signals,
         * except for the email flag, which raises the alert directly when it changes.
         */
        public void setOptions(UserManagementOptions options, Originator originator) {
            synchronized (isMonitor) {
                checkReleased();
                // Only the super user receives the originator; the other parts are updated without
                // it.
                fixSuperUser.setOptions(options.getSuperUser(), originator);
                fixRoles.setOptions(options.getRoles());
                fixCustomUsers.setOptions(options.getUsers());
                fixAadAuthorityService.setOptions(options.getAadAuthorityOptions());
                fixLdapAuthoritysService.setOptions(options.getLdapAuthorityOptions());
                // Example: with true stored and true in the options, nothing happens here; with
                // false in the options, the stored value becomes false and the alert is set once.
                if (ignoreUsersWithoutEmailAddress != options.getIgnoreUsersWithoutEmailAddress()) {
                    ignoreUsersWithoutEmailAddress = options.getIgnoreUsersWithoutEmailAddress();
                    intOptionsUpdatedAlert.set();
                }
            }
        }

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

        public void setLdapAuthorityOptions(LdapAuthorityOptionsTable ldapAuthorityOptionsTable) {
            synchronized (isMonitor) {
                checkReleased();
                fixLdapAuthoritysService.setOptions(ldapAuthorityOptionsTable);
            }
        }

        public SuperUser superUser() {
            synchronized (isMonitor) {
                checkReleased();
                return fixSuperUser;
            }
        }

        public SuperUser getSuperUser() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixSuperUser);
            }
        }

        public Roles roles() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRoles;
            }
        }

        public Roles getRoles() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixRoles);
            }
        }

        public AadAuthorityService aadAuthority() {
            synchronized (isMonitor) {
                checkReleased();
                return fixAadAuthorityService;
            }
        }

        public AadAuthorityService getAadAuthority() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixAadAuthorityService);
            }
        }

        public LdapAuthoritysService ldapAuthoritys() {
            synchronized (isMonitor) {
                checkReleased();
                return fixLdapAuthoritysService;
            }
        }

        public LdapAuthoritysService getLdapAuthoritys() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixLdapAuthoritysService);
            }
        }

        public CustomUsers customUsers() {
            synchronized (isMonitor) {
                checkReleased();
                return fixCustomUsers;
            }
        }

        public CustomUsers getCustomUsers() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixCustomUsers);
            }
        }

        public LocalUsers localUsers() {
            synchronized (isMonitor) {
                checkReleased();
                return fixLocalUsers;
            }
        }

        public LocalUsers getLocalUsers() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixLocalUsers);
            }
        }

        public AadUsers aadUsers() {
            synchronized (isMonitor) {
                checkReleased();
                return fixAadUsers;
            }
        }

        public AadUsers getAadUsers() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixAadUsers);
            }
        }

        public LdapUsersTable ldapUsersTable() {
            synchronized (isMonitor) {
                checkReleased();
                return fixLdapUsersTable;
            }
        }

        public LdapUsersTable getLdapUsersTable() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixLdapUsersTable);
            }
        }

        public boolean isIgnoreUsersWithoutEmailAddress() {
            synchronized (isMonitor) {
                checkReleased();
                return ignoreUsersWithoutEmailAddress;
            }
        }

        public void setIgnoreUsersWithoutEmailAddress(boolean ignoreUsersWithoutEmailAddress) {
            PbArguments.checkNotNull(ignoreUsersWithoutEmailAddress, "ignoreUsersWithoutEmailAddress");
            synchronized (isMonitor) {
                checkReleased();
                this.ignoreUsersWithoutEmailAddress = ignoreUsersWithoutEmailAddress;
                intOptionsUpdatedAlert.set();
            }
        }

        /**
         * The runtime type of the signed-in user decides the source. The generic super-user type
         * maps to the single super user, which is retained. The generic custom-user type is
         * resolved by id among the custom users, and any other type gives empty.
         */
        public PbOptional<User> lookup(UsrUser user) {
            PbArguments.checkNotNull(user, "user");
            synchronized (isMonitor) {
                checkReleased();
                if (user instanceof SuperUser.GenericSuperUser) {
                    return PbOptional.of(References.retain(fixSuperUser));
                } else if (user instanceof CustomUser.GenericCustomUser) {
                    final CustomUser.GenericCustomUser userImpl = (CustomUser.GenericCustomUser)user;
                    // A custom-user id that is not in the custom users gives empty rather than an
                    // error.
                    final PbOptional<CustomUser> customUser = fixCustomUsers.get(userImpl.getId());
                    // The value is re-wrapped because a PbOptional<CustomUser> is not a
                    // PbOptional<User> in Java's type system.
                    return customUser.isPresent() ? PbOptional.of(customUser.get()) : PbOptional.empty();
                } else {
                    return PbOptional.empty();
                }
            }
        }

        public boolean containsAnEnabledUserWithUserManagementWriteAccess() {
            synchronized (isMonitor) {
                checkReleased();
                // The super user counts when its account is enabled and it has either no password
                // or a password with a non-empty Base64 digest. An enabled account whose digest is
                // empty does not count, and the answer then depends on the custom users alone.
                if (fixSuperUser.getOptions().getAccount().isEnabled() && (!fixSuperUser.getOptions().getAccount().getPassword().isPresent() || !fixSuperUser.getOptions().getAccount().getPassword().get().getDigestBase64().isEmpty())) {
                    return true;
                }
                return fixCustomUsers.containsAnEnabledUserWithUserManagementWriteAccess();
            }
        }

        @Override
        protected void onReleaseImpl() {
            // The alert is unsubscribed from every part before the parts are released, because
            // unsubscribing calls into them. The task is then detached from the alert, and each
            // part is released.
            removeOptionsUpdatedAlert();
            intOptionsUpdatedAlert.removeAlertable(isTask.asAlertable());
            References.cleanup(fixPasswordPoliciesService);
            References.cleanup(fixSuperUser);
            References.cleanup(fixRoles);
            References.cleanup(fixAadAuthorityService);
            References.cleanup(fixLdapAuthoritysService);
            References.cleanup(fixCustomUsers);
            References.cleanup(fixLocalUsers);
            References.cleanup(fixAadUsers);
            References.cleanup(fixLdapUsersTable);
        }

        @Override
        protected void startImpl() {
            // On start, the task becomes an alertable of the internal alert, and the alert then
            // subscribes to the options signals of the five configurable parts.
            intOptionsUpdatedAlert.addAlertable(isTask.asAlertable());
            addOptionsUpdatedAlert();
        }

        protected void runImpl() {
            // On each pass with the alert set, runImpl clears it, re-attaches the task and
            // re-subscribes to all five parts, repeating startImpl's steps, before telling outside
            // listeners and writing a trace entry.
            if (intOptionsUpdatedAlert.isSet()) {
                intOptionsUpdatedAlert.unset();
                intOptionsUpdatedAlert.addAlertable(isTask.asAlertable());
                addOptionsUpdatedAlert();
                // The current signal is asserted first and then swapped for a fresh, listener-free
                // one.
                extOptionsUpdatedSignal.setAsserted();
                extOptionsUpdatedSignal = Signal.newInstance();
                isTrs.append(getClass(), "run", "Options updated.");
            }
        }

        /**
         * Only the super user, the roles, both authority services and the custom users are
         * subscribed; local users, AAD users and the LDAP users table are not.
         */
        private void addOptionsUpdatedAlert() {
            fixSuperUser.addOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
            fixRoles.addOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
            fixAadAuthorityService.addOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
            fixLdapAuthoritysService.addOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
            fixCustomUsers.addOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
        }

        /**
         * This must mirror addOptionsUpdatedAlert part for part, so that every subscription made
         * there is undone at release.
         */
        private void removeOptionsUpdatedAlert() {
            fixSuperUser.removeOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
            fixRoles.removeOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
            fixAadAuthorityService.removeOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
            fixLdapAuthoritysService.removeOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
            fixCustomUsers.removeOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
        }
    }
}
