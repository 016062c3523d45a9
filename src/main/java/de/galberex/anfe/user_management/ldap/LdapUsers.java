/*
 * Authenticates user names against one LDAP authority and maps each accepted name to a custom
 * user, creating a new custom user when a name has none yet. The public wrapper only forwards
 * calls, under its monitor, to the inner Imp, which runs as a task. Each task pass first rebuilds
 * the name-to-user map if the custom users or any user's LDAP list signalled a change, then
 * processes the pending authentication operations. Each operation is re-run until it finishes:
 * LDAP result, user lookup or creation, disabled and blocked checks, optional role refresh,
 * permission check, then success bookkeeping. Every outcome is offered as a login event to the
 * registered queues.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserBlockedException;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserDisabledException;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserPermissionsInsufficientException;
import de.galberex.anfe.user_management.AuthenticationFailedException;
import de.galberex.anfe.user_management.AuthenticationResult;
import de.galberex.anfe.user_management.CustomUser;
import de.galberex.anfe.user_management.CustomUserAccount;
import de.galberex.anfe.user_management.CustomUserId;
import de.galberex.anfe.user_management.CustomUserIdConflictException;
import de.galberex.anfe.user_management.CustomUserOptions;
import de.galberex.anfe.user_management.CustomUsers;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserRoleDeterminationResult;
import de.galberex.anfe.user_management.login_events.LdapUserLoginInvalidPasswordEvent;
import de.galberex.anfe.user_management.login_events.LdapUserLoginNoConnectionEvent;
import de.galberex.anfe.user_management.login_events.LdapUserLoginTimeoutEvent;
import de.galberex.anfe.user_management.login_events.LdapUserLoginUnknownUserEvent;
import de.galberex.anfe.user_management.login_events.UserLoginBlockedEvent;
import de.galberex.anfe.user_management.login_events.UserLoginDisabledEvent;
import de.galberex.anfe.user_management.login_events.UserLoginEvent;
import de.galberex.anfe.user_management.login_events.UserLoginEventQueue;
import de.galberex.anfe.user_management.login_events.UserLoginInsufficientPermissionsEvent;
import de.galberex.anfe.user_management.login_events.UserLoginSuccessEvent;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.pb.rc.PbRcSimpleFutureResult;
import de.galberex.originator.Originator;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class LdapUsers
extends SyncHaltTaskTemplate {

  public static final ReferenceCountedObjectSort
      SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapUsers.class);

  // ===== Public Static Methods ================================================================ \\

  public static LdapUsers newInstance(final LdapAuthorityService ldapAuthority,
                                      final CustomUsers customUsers,
                                      final TraceAnchorFactory anchorFactory) {
    // The try/finally releases this method's own reference to imp whether or not construction
    // succeeds, so the only reference that can remain is whatever the base template keeps for the
    // wrapper.
    final Imp imp = new Imp(ldapAuthority, customUsers, anchorFactory);
    try {
      return new LdapUsers(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  // ===== Constructors ========================================================================= \\

  private LdapUsers(final Imp imp) {
    super(SORT, imp);
  }

  // ===== Public Method ======================================================================== \\

  public ReferenceCountedFutureResult<AuthenticationResult, AuthenticationFailedException>
      authenticate(final LdapUserName ldapUserName,
                   final String password,
                   final Permissions minimumPermissions,
                   final Originator originator) {
    // Holding the monitor while checking for release means no call reaches Imp once this wrapper
    // has been released.
    synchronized (isMonitor) {
      checkReleased();
      // The returned future ends only after the task has processed the operation; the caller
      // receives its own retained reference and must release it.
      return imp().authenticate(ldapUserName, password, minimumPermissions, originator);
    }
  }

  public void addLoginEventQueue(final UserLoginEventQueue loginEventQueue) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addLoginEventQueue(loginEventQueue);
    }
  }

  public void removeLoginEventQueue(final UserLoginEventQueue loginEventQueue) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeLoginEventQueue(loginEventQueue);
    }
  }

  // ===== Private Methods ====================================================================== \\

  private Imp imp() {
    // The cast holds because the only constructor passes an Imp to the base class.
    return (Imp) imp;
  }

  // ===== Imp Class ============================================================================ \\

  static final class Imp
  extends SyncHaltTaskTemplate.Imp {

    public static final ReferenceCountedObjectSort
        SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /**
     * Retained in the constructor and released in onReleaseImpl; it performs the password checks,
     * supplies the login id and authorization options, and receives the set of known names.
     */
    private final LdapAuthorityService fixLdapAuthority;
    private final CustomUsers fixCustomUsers;
    /**
     * Snapshot of all custom users, replaced on every rebuild; it is also the list of users that
     * currently carry the LDAP-users-updated signalable, so detaching must use the old snapshot
     * before it is replaced.
     */
    private ReferenceCountedObjectMap<CustomUserId, CustomUser>
        intCustomUsersMap = ReferenceCountedObjectMap.newEmptyInstance();
    /**
     * Maps each LDAP name tied to this authority to the custom user owning it; it is cleared and
     * refilled on every rebuild and read by operations during process.
     */
    private final ReferenceCountedObjectMap.Builder<LdapUserName, CustomUser> intLdapUsers =
        ReferenceCountedObjectMap.Builder.newInstance();
    private final ReferenceCountedPendingOperationList intPendingOperations =
        ReferenceCountedPendingOperationList.newInstance();
    private final ReferenceCountedObjectSet.Builder<UserLoginEventQueue> extLoginEventQueues =
        ReferenceCountedObjectSet.Builder.newInstance();
    /**
     * Set by a change to the custom user collection or to any user's LDAP list, and wakes the task
     * so that the next run rebuilds the map.
     */
    private final Alert intCustomUsersUpdatedAlert = Alert.newInstance();

    // ===== Constructors ======================================================================= \\

    private Imp(final LdapAuthorityService ldapAuthority,
                final CustomUsers customUsers,
                final TraceAnchorFactory anchorFactory) {
      super(SORT, LdapUsers.class, anchorFactory);
      PbArguments.checkNotNull(ldapAuthority, "ldapAuthority");
      PbArguments.checkNotNull(customUsers, "customUsers");
      this.fixLdapAuthority = References.retain(ldapAuthority);
      // Hands the authority the trace anchor factory of this task's parent so its tracing hangs
      // under this component.
      this.fixLdapAuthority.completeAnchor(isTrs.parentAnchorFactory());
      this.fixCustomUsers = References.retain(customUsers);
    }

    // ===== Public Methods ==================================================================== \\

    public ReferenceCountedFutureResult<AuthenticationResult, AuthenticationFailedException>
        authenticate(final LdapUserName username,
                     final String password,
                     final Permissions minimumPermissions,
                     final Originator originator) {
      // Only the user name is checked here; a null password or minimumPermissions is passed on to
      // the operation and the LDAP authority unchanged.
      PbArguments.checkNotNull(username, "username");
      synchronized (isMonitor) {
        checkReleased();
        isTrs.appendFmt(getClass(), "authenticate",
                        "Authenticating \"%s\" via LDAP...", username);
        // Constructing the operation already starts the LDAP request, so the password is used once
        // and is not stored in the operation.
        final AuthentificationOperation pendingOperation =
            new AuthentificationOperation(this, username, password, minimumPermissions,
                                          originator);
        try {
          // The pending list keeps the operation alive; the cleanup in finally drops only this
          // method's local reference, and getResult has already retained the future handed to the
          // caller.
          intPendingOperations.add(pendingOperation);
          // Scheduling covers the case where the LDAP result has already ended and no end signal
          // will arrive to wake the task.
          isTask.schedule();
          return pendingOperation.getResult();
        } finally {
          References.cleanup(pendingOperation);
        }
      }
    }

    public void addLoginEventQueue(final UserLoginEventQueue loginEventQueue) {
      synchronized (isMonitor) {
        checkReleased();
        extLoginEventQueues.add(loginEventQueue);
      }
    }

    public void removeLoginEventQueue(final UserLoginEventQueue loginEventQueue) {
      synchronized (isMonitor) {
        checkReleased();
        extLoginEventQueues.remove(loginEventQueue);
      }
    }

    // ===== Protected Methods ================================================================= \\

    @Override
    protected void onReleaseImpl() {
      // Detaching the signalables before the fields are released stops further update signals from
      // reaching this released object.
      fixCustomUsers.removeUpdatedSignalable(intCustomUsersUpdatedAlert.asSignalable());
      // This uses the current map, so it must run before intCustomUsersMap is released two lines
      // below.
      removeLdapUsersUpdatedSignalable();
      References.cleanup(fixLdapAuthority);
      References.cleanup(fixCustomUsers);
      References.cleanup(intCustomUsersMap);
      References.cleanup(intLdapUsers);
      References.cleanup(intPendingOperations);
      References.cleanup(extLoginEventQueues);
    }

    @Override
    protected void startImpl() {
      // Setting the alert right away, then scheduling, makes the first run build the name map
      // before any pending operation is processed.
      intCustomUsersUpdatedAlert.addAlertable(isTask.asAlertable());
      intCustomUsersUpdatedAlert.set();
      isTask.schedule();
    }

    @Override
    protected void runImpl() {
      // The rebuild happens before processAll in the same pass, so operations see the map that
      // matches the latest signalled state.
      if (intCustomUsersUpdatedAlert.isSet()) {
        // The alert is unset before the rebuild reads any data, so a change signalled during the
        // rebuild sets it again and causes another rebuild on a later pass.
        intCustomUsersUpdatedAlert.unset();
        intCustomUsersUpdatedAlert.addAlertable(isTask.asAlertable());
        intLdapUsers.clear();
        fixCustomUsers.addUpdatedSignalable(intCustomUsersUpdatedAlert.asSignalable());
        // Order matters: detach from the users of the old snapshot, replace the snapshot, then
        // attach to the new users, so the signalable sits only on users in the current map.
        removeLdapUsersUpdatedSignalable();
        intCustomUsersMap = References.set(intCustomUsersMap, fixCustomUsers.toMap());
        addLdapUsersUpdatedSignalable();
        final LdapUserNameSet.Builder userNamesBuilder = LdapUserNameSet.Builder.newInstance();
        for (final CustomUser customUser : intCustomUsersMap.values()) {
          for (final LdapUser ldapUser : customUser.getLdapUsers()) {
            final PbOptional<LdapAuthorityId> ldapId = ldapUser.getLdapAuthorityId();
            // Only LDAP users whose authority id is present and equals this authority's id are
            // mapped; entries without an id or for another authority are skipped.
            if (ldapId.isPresent() && ldapId.get().equals(fixLdapAuthority.getId())) {
              final LdapUserName ldapUserName = ldapUser.getName();
              // If two custom users claim the same name, the first one met while iterating the map
              // keeps it, and the name is added to the set only once.
              if (!intLdapUsers.containsKey(ldapUserName)) {
                intLdapUsers.put(ldapUserName, customUser);
                userNamesBuilder.add(ldapUserName);
              }
            }
          }
        }
        final LdapUserNameSet userNames = userNamesBuilder.build();
        // The authority receives the complete set of names known for it after each rebuild.
        fixLdapAuthority.setExaminationNames(userNames);
        isTrs.appendBuffer(getClass(), "run", "LDAP users updated.", userNames.store(), false);
      }
      // Each operation's process returns true when it has finished and false when it must be run
      // again on a later pass.
      intPendingOperations.processAll();
    }

    // ===== Private Methods =================================================================== \\

    private void addLdapUsersUpdatedSignalable() {
      for (final CustomUser customUser : intCustomUsersMap.values()) {
        customUser.addLdapUsersUpdatedSignalable(intCustomUsersUpdatedAlert.asSignalable());
      }
    }

    private void removeLdapUsersUpdatedSignalable() {
      for (final CustomUser customUser : intCustomUsersMap.values()) {
        customUser.removeLdapUsersUpdatedSignalable(intCustomUsersUpdatedAlert.asSignalable());
      }
    }

    // ===== Reference Counted Pending Operation ================================================ \\

    private static final class AuthentificationOperation
    extends BaseReferenceCountedObject
    implements ReferenceCountedPendingOperation {

      public static final ReferenceCountedObjectSort SORT =
          ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                                 AuthentificationOperation.class);

      /**
       * The owning Imp is not retained here; the operation reads its authority, custom users, name
       * map, task and event queues directly.
       */
      private final Imp fixImp;
      private final LdapUserName fixLdapUserName;
      private final Permissions fixMinimumPermissions;
      private final Originator fixOriginator;
      /**
       * Empty until the LDAP step succeeds; once set, later calls of process skip the first stage
       * and go straight to the role refresh.
       */
      private PbOptional<? extends CustomUser> intCustomUser = PbOptional.empty();
      private final PbFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException>
          fixAuthenticationResult;
      /**
       * Decided once, in the first stage after LDAP success, and asserted present on every later
       * pass.
       */
      private PbOptional<Boolean> intRefreshRoles = PbOptional.empty();
      /**
       * Null until a role refresh is started; it is started at most once, and later passes reuse
       * the same future.
       */
      private PbFutureResult<UserRoleDeterminationResult, LdapRefreshRolesFailedException>
          intRefreshRolesResult;
      private final PbRcSimpleFutureResult<AuthenticationResult,
                                                       AuthenticationFailedException> fixResult;
      private AuthenticationResult intAuthenticationResult;
      /**
       * Read once when the operation is created, so a later change to the authority's options does
       * not alter a running login.
       */
      private final PbOptional<LdapAuthorizationOptions> fixAuthorizationOptions;

      public AuthentificationOperation(final Imp imp,
                                       final LdapUserName ldapUserName,
                                       final String password,
                                       final Permissions minimumPermissions,
                                       final Originator originator) {
        super(SORT);
        PbArguments.checkNotNull(imp, "imp");
        PbArguments.checkNotNull(ldapUserName, "ldapUserName");
        PbArguments.checkNotNull(originator, "originator");
        this.fixImp = imp;
        this.fixLdapUserName = ldapUserName;
        this.fixMinimumPermissions = minimumPermissions;
        this.fixOriginator = References.retain(originator);
        // The LDAP request starts here, and the end signalable below wakes the task when it
        // finishes.
        this.fixAuthenticationResult =
            fixImp.fixLdapAuthority.authenticate(ldapUserName, password, originator);
        fixAuthenticationResult.addEndSignalable(fixImp.isTask.asSignalable());
        this.fixResult = PbRcSimpleFutureResult.newInstance();
        this.fixAuthorizationOptions = fixImp.fixLdapAuthority.getOptions().getAuthorizationOptions();
      }

      // ===== Public Methods ================================================================== \\

      public ReferenceCountedFutureResult<AuthenticationResult, AuthenticationFailedException>
          getResult() {
        return References.retain(fixResult);
      }

      // ===== Reference Counted Pending Operation Methods ===================================== \\

      @Override
      public boolean process() {
        // While the LDAP request is still running the operation stays pending and is re-run when
        // the end signal schedules the task.
        if (!fixAuthenticationResult.isEnd()) {
          return false;
        }
        if (!intCustomUser.isPresent()) {
          final LdapAuthenticationResult ldapResult;
          try {
            ldapResult = fixAuthenticationResult.get();
          } catch (LdapAuthenticationFailedException eLafe) {
            fixImp.isTrs.appendFmtBuffer(getClass(), "process",
                                         "Authentification of user \"%s\" failed.", eLafe, false,
                                         fixLdapUserName);
            // Raise appropriate events:
            if (eLafe instanceof LdapAuthenticationTimeoutException) {
              offerTimeoutEventToQueues(fixLdapUserName, fixOriginator);
            } else if (eLafe instanceof LdapAuthenticationInvalidUserException) {
              offerUnknownUserEventToQueues(fixLdapUserName, fixOriginator);
            } else if (eLafe instanceof LdapAuthenticationInvalidPasswordException) {
              offerInvalidPasswordEventToQueues(fixLdapUserName, fixOriginator);
            } else {
              offerNoConnectionEventToQueues(fixLdapUserName, fixOriginator);
            }
            // Signal error:
            fixResult.setException(eLafe);
            return true;
          }
          fixImp.isTrs.appendFmt(getClass(), "process",
                                 "Authentification of user \"%s\" successful.", fixLdapUserName);
          // The lookup uses the map from the last rebuild, so a user created or changed after that
          // rebuild is not seen until the next one.
          intCustomUser = fixImp.intLdapUsers.get(fixLdapUserName);
          PbAsserts.assertNotPresent(intRefreshRoles, "intRefreshRoles");
          // Example: authorization options with no refresh interval give a refresh on every login;
          // options with an interval, or no options at all, give no refresh here.
          if (intCustomUser.isPresent()) {
            // Determine if we need to refresh roles from LDAP servers:
            if (fixAuthorizationOptions.isPresent() &&
                !fixAuthorizationOptions.get().getRefreshIntervalMinutes().isPresent()) {
              // Yes. Every time.
              intRefreshRoles = PbOptional.of(true);
            } else {
              // No. Either no LDAP authorization or a refresh interval is configured:
              intRefreshRoles = PbOptional.of(false);
            }
          } else {
            // Create new custom user:
            final LdapUserList.Builder ldapUsersBuilder =
                LdapUserList.Builder.newInstance(1);
            ldapUsersBuilder.add(LdapUser.Builder.newInstance(fixLdapUserName)
                                                 .setLdapAuthorityId(fixImp.fixLdapAuthority.getId())
                                                 .build());
            final CustomUserAccount account =
                CustomUserAccount.Builder.newInstance()
                                         .setEnabled(true)
                                         .setDisplayName(ldapResult.getDisplayName().
                                                         orElse(fixLdapUserName.toString()))
                                         .setEmailAddress(ldapResult.getEmailAddress())
                                         .setLdapUsers(ldapUsersBuilder.build())
                                         .build();
            final CustomUserOptions.Builder customUserOptionsBuilder =
                CustomUserOptions.Builder.newInstance(CustomUserId.newRandomInstance())
                                         .setAccount(account);
            // A new user is refreshed whenever authorization options exist, whatever the interval;
            // without them the user receives the built-in ONLY_USER_INTERFACE role instead.
            if (fixAuthorizationOptions.isPresent()) {
              // Yes. Every time.
              intRefreshRoles = PbOptional.of(true);
            } else {
              // No. Because there are no external refresh roles from LDAP servers:
              intRefreshRoles = PbOptional.of(false);
              // Set generic role:
              customUserOptionsBuilder.setRoleBuiltIns(RoleBuiltInSet.of(RoleBuiltIn.ONLY_USER_INTERFACE));
            }
            try {
              intCustomUser = PbOptional.of(fixImp.fixCustomUsers.addAndGet(customUserOptionsBuilder.build(),
                                                                          fixOriginator));
            } catch (CustomUserIdConflictException eId) {
              // A conflict is treated as impossible because the id was generated at random just
              // above.
              throw new AssertionError(); // (id is random)
            }
          }
          // User disabled?
          if (!intCustomUser.get().isEnabled()) {
            offerDisabledEventToQueues(intCustomUser.get(), fixOriginator);
            fixResult.setException(AuthenticationFailedDueToUserDisabledException.
                                   newInstance(fixLdapUserName.toString()));
            return true;
          }
          // User blocked?
          final PbOptional<DateTime> blockedUntil = intCustomUser.get().getBlockedUntil();
          // A user counts as blocked only while blockedUntil lies strictly in the future; a block
          // time equal to or before now lets the login continue.
          if (blockedUntil.isPresent() &&
              (blockedUntil.get().compareTo(DateTime.newInstanceNow()) > 0)) {
            offerBlockedEventToQueues(intCustomUser.get(), blockedUntil.get(), fixOriginator);
            fixResult.setException(AuthenticationFailedDueToUserBlockedException.
                                   newInstance(fixLdapUserName.toString(),
                                               blockedUntil.get()));
            return true;
          }
        }
        // Need to refresh roles?
        PbAsserts.assertPresent(intRefreshRoles, "intRefreshRoles");
        if (intRefreshRoles.get()) {
          // The refresh is started on the first pass that reaches here; passes that only wait for
          // it reuse the stored future.
          if (intRefreshRolesResult == null) {
            fixImp.isTrs.append(getClass(), "process", "Refreshing roles...");
            intRefreshRolesResult =
                intCustomUser.get().refreshLdapRolesForName(fixImp.fixLdapAuthority.getId(),
                                                            fixLdapUserName);
          }
          if (!intRefreshRolesResult.isEnd()) {
            // The end signalable is registered before returning false so the task runs again when
            // the refresh ends; it is registered again on each pass that finds the refresh still
            // running.
            intRefreshRolesResult.addEndSignalable(fixImp.isTask.asSignalable());
            return false;
          }
          // Record role refresh failure but ignore results, otherwise:
          UserRoleDeterminationResult determinationResult = null;
          try {
            determinationResult = intRefreshRolesResult.get();
          } catch (LdapRefreshRolesFailedException ignore) {
            fixImp.isTrs.setNotable();
            fixImp.isTrs.appendBuffer(getClass(), "process", "Error on refreshing roles.",
                                      ignore, false);
          }
          if (determinationResult != null) {
            fixImp.isTrs.append(getClass(), "process", "Refreshing roles successful.");
          }
        }
        // User has sufficient permissions?
        final Permissions permissions = intCustomUser.get().getPermissions();
        if (!permissions.includes(fixMinimumPermissions)) {
          offerInsufficientPermissionsEventToQueues(intCustomUser.get(), fixOriginator);
          fixResult.setException(AuthenticationFailedDueToUserPermissionsInsufficientException.
                                 newInstance(fixLdapUserName.toString()));
          return true;
        }
        // Success:
        final PbOptional<DateTime> lastLogin = intCustomUser.get().getLastLogin();
        final PbOptional<DateTime> lastFailedLogin = intCustomUser.get().getLastFailedLogin();
        final PbIntUnsigned failedLogins = intCustomUser.get().getFailedLogins();
        intCustomUser.get().recordLastLogin();
        intCustomUser.get().resetLoginFailures();
        offerSuccessEventToQueues(intCustomUser.get(), fixOriginator);
        intAuthenticationResult =
            AuthenticationResult.newInstance(intCustomUser.get().genericUser(),
                                             lastLogin, lastFailedLogin, failedLogins);
        fixResult.set(intAuthenticationResult);
        return true;
      }

      // ===== Protected Methods =============================================================== \\

      @Override
      protected void onRelease() {
        // The local check below then guarantees that a caller still waiting on the future receives
        // an aborted failure instead of never seeing it end.
        fixResult.removeEndSignalable(fixImp.isTask.asSignalable());
        if (!fixResult.isEnd()) {
          fixResult.setException(AuthenticationFailedException.newInstance("Authentification aborted."));
        }
        // The custom user obtained from the map or from addAndGet is released here together with
        // the operation.
        if (intCustomUser.isPresent()) {
          References.cleanup(intCustomUser.get());
        }
        References.cleanup(fixResult);
        References.cleanup(fixOriginator);
        // Nullable because the authentication result exists only after a successful login.
        References.cleanupNullable(intAuthenticationResult);
      }

      // ===== Private Methods ================================================================= \\

      private void offerInvalidPasswordEventToQueues(final LdapUserName ldapUserName,
                                                     final Originator originator) {
        // Every offer helper builds its event with the authority's login id, offers it, and
        // releases the local event reference in finally even if an offer throws.
        final LdapUserLoginInvalidPasswordEvent event =
            LdapUserLoginInvalidPasswordEvent.
            newInstance(ldapUserName, originator, fixImp.fixLdapAuthority.getOptions().getLoginId());
        try {
          offerLoginEventToQueues(event);
        } finally {
          References.cleanup(event);
        }
      }

      private void offerNoConnectionEventToQueues(final LdapUserName ldapUserName,
                                                  final Originator originator) {
        final LdapUserLoginNoConnectionEvent event =
            LdapUserLoginNoConnectionEvent.
            newInstance(ldapUserName, originator, fixImp.fixLdapAuthority.getOptions().getLoginId());
        try {
          offerLoginEventToQueues(event);
        } finally {
          References.cleanup(event);
        }
      }

      private void offerTimeoutEventToQueues(final LdapUserName ldapUserName,
                                             final Originator originator) {
        final LdapUserLoginTimeoutEvent event =
            LdapUserLoginTimeoutEvent.
            newInstance(ldapUserName, originator, fixImp.fixLdapAuthority.getOptions().getLoginId());
        try {
          offerLoginEventToQueues(event);
        } finally {
          References.cleanup(event);
        }
      }

      private void offerUnknownUserEventToQueues(final LdapUserName ldapUserName,
                                                 final Originator originator) {
        final LdapUserLoginUnknownUserEvent event =
            LdapUserLoginUnknownUserEvent.
            newInstance(ldapUserName, originator, fixImp.fixLdapAuthority.getOptions().getLoginId());
        try {
          offerLoginEventToQueues(event);
        } finally {
          References.cleanup(event);
        }
      }

      /**
       * The user-based events carry the custom user, whereas the four LDAP failure events carry
       * only the name, because no user has been resolved when they are raised.
       */
      private void offerDisabledEventToQueues(final User user, final Originator originator) {
        PbArguments.checkNotNull(user, "user");
        final UserLoginDisabledEvent event =
            UserLoginDisabledEvent.newInstance(user, fixImp.fixLdapAuthority.getOptions().getLoginId(),
                                               originator);
        try {
          offerLoginEventToQueues(event);
        } finally {
          References.cleanup(event);
        }
      }

      private void offerBlockedEventToQueues(final User user,
                                             final DateTime blockedUntil,
                                             final Originator originator) {
        PbArguments.checkNotNull(user, "user");
        final UserLoginBlockedEvent event =
            UserLoginBlockedEvent.newInstance(user, fixImp.fixLdapAuthority.getOptions().getLoginId(),
                                              blockedUntil, originator);
        try {
          offerLoginEventToQueues(event);
        } finally {
          References.cleanup(event);
        }
      }

      private void offerInsufficientPermissionsEventToQueues(final User user,
                                                             final Originator originator) {
        PbArguments.checkNotNull(user, "user");
        final UserLoginInsufficientPermissionsEvent event =
            UserLoginInsufficientPermissionsEvent.
            newInstance(user, fixImp.fixLdapAuthority.getOptions().getLoginId(), originator);
        try {
          offerLoginEventToQueues(event);
        } finally {
          References.cleanup(event);
        }
      }

      private void offerSuccessEventToQueues(final User user, final Originator originator) {
        PbArguments.checkNotNull(user, "user");
        // Unlike the other user events, the success event also carries the LDAP name text the user
        // logged in with.
        final UserLoginSuccessEvent event =
            UserLoginSuccessEvent.newInstance(user, fixImp.fixLdapAuthority.getOptions().getLoginId(),
                                              fixLdapUserName.toString(), originator);
        try {
          offerLoginEventToQueues(event);
        } finally {
          References.cleanup(event);
        }
      }

      private void offerLoginEventToQueues(final UserLoginEvent event) {
        // With no queues registered the event is not offered anywhere and is only released by the
        // caller's finally block.
        if (fixImp.extLoginEventQueues.isEmpty()) {
          return;
        }
        for (final UserLoginEventQueue queue : fixImp.extLoginEventQueues) {
          // The same event instance is offered to every registered queue in turn.
          queue.offer(event);
        }
      }

    }

  }

}
