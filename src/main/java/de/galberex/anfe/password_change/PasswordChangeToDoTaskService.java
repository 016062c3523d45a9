/*
 * Derives, for each user who can sign in, which password-change to-do task (if any) should be
 * shown. The result depends on the admin's password-change request, the password expiry warning,
 * any failed password-policy check and whether web authentication is on. The public wrapper locks
 * and delegates to Imp, a scheduled task whose runImpl drains queued events for user additions and
 * removals, policy verification results and authentication changes, then re-checks every handle.
 * One UserSpecificTaskHandle exists per user: a single one for the super user and one per custom
 * user kept in a map. Each handle recomputes its options whenever an input changes and asserts a
 * signal that notifies registered signalables.
 */
package de.galberex.anfe.password_change;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.authentication.AuthenticationService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.password_policy.PasswordPolicy;
import de.galberex.anfe.password_policy.PasswordPolicyDomain;
import de.galberex.anfe.user_management.CustomUser;
import de.galberex.anfe.user_management.CustomUserId;
import de.galberex.anfe.user_management.CustomUsersUpdatedEvent;
import de.galberex.anfe.user_management.CustomUsersUpdatedEventQueue;
import de.galberex.anfe.user_management.LocalUserPasswordUpdatedEventQueue;
import de.galberex.anfe.user_management.PasswordChange;
import de.galberex.anfe.user_management.SuperUser;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplicationServer;
import de.galberex.anfe.web_application_server.WebApplicationServerAuthenticationUpdatedEventQueue;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;

import java.util.HashMap;

public final class PasswordChangeToDoTaskService extends SyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, PasswordChangeToDoTaskService.class );

    /**
     * Builds the Imp first and hands it to the wrapper's constructor.
     */
    public static PasswordChangeToDoTaskService newInstance( PasswordPoliciesService passwordPoliciesService,
            UserManagement userManagement, WebApplicationServer webServerService, TraceAnchorFactory anchorFactory ) {
        Imp imp = new Imp( passwordPoliciesService, userManagement, webServerService, anchorFactory );
        // The finally block always drops the factory's own reference to imp, even if the
        // constructor throws.
        try {
            return new PasswordChangeToDoTaskService( imp );
        } finally {
            References.cleanup( imp );
        }
    }

    // ReferenceCountedObject

    private PasswordChangeToDoTaskService( Imp imp ) {
        super( SORT, imp );
    }

    // PasswordChangeToDoTaskService

    public PbOptional<PasswordChangeToDoTaskOptions> getToDoTaskOptions( UsrUser user ) {
        // Every public method follows the same pattern: it takes the monitor, fails if the service
        // was already released, and then forwards to the Imp.
        synchronized ( isMonitor ) {
            checkReleased();

            return imp().getToDoTaskOptions( user );
        }
    }

    public void addToDoTaskOptionsUpdatedSignalable( UsrUser user, Signalable signalable ) {
        synchronized ( isMonitor ) {
            checkReleased();

            imp().addToDoTaskOptionsUpdatedSignalable( user, signalable );
        }
    }

    public void removeToDoTaskOptionsUpdatedSignalable( UsrUser user, Signalable signalable ) {
        synchronized ( isMonitor ) {
            checkReleased();

            imp().removeToDoTaskOptionsUpdatedSignalable( user, signalable );
        }
    }

    private Imp imp() {
        // Casts the inherited imp field back to this service's Imp type. The object was created as
        // one in newInstance, so the cast cannot fail.
        return ( Imp ) ( Object ) imp;
    }

    // Inner Types

    static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, Imp.class );

        /**
         * Services retained in the constructor and released in onReleaseImpl.
         */
        private final PasswordPoliciesService fixPasswordPoliciesService;
        private final UserManagement fixUserManagement;
        private final WebApplicationServer fixWebServerService;

        /**
         * Holds one handle per custom user, keyed by id. Entries are added in startImpl and on
         * ADDED events, and removed on REMOVED events. The map holds the references that keep the
         * handles alive.
         */
        private final ReferenceCountedObjectMap.Builder<CustomUserId, UserSpecificTaskHandle> intCustomUsersTaskHandles =
                ReferenceCountedObjectMap.Builder.newInstance();
        /**
         * Created in the constructor, unlike the custom-user handles, so the super user has a
         * handle before the task starts.
         */
        private final UserSpecificTaskHandle intSuperUserTaskHandle;

        /**
         * The last USER_MANAGEMENT policy seen. runImpl compares it with the current one to decide
         * whether queued verification results still apply.
         */
        private PasswordPolicy intPasswordPolicy;

        /**
         * Registered with the custom-user collection, so additions and removals arrive here and
         * are drained in runImpl.
         */
        private final CustomUsersUpdatedEventQueue intCustomUsersUpdatedEventQueue =
                CustomUsersUpdatedEventQueue.newInstance();
        /**
         * Verification results polled in runImpl. Each result sets or clears the failed flag on
         * the matching user's handle.
         */
        private final AuthenticationService.PasswordPolicyVerificationResultQueue intPasswordPolicyVerificationResultQueue =
                AuthenticationService.PasswordPolicyVerificationResultQueue.newInstance();
        /**
         * Only checked for emptiness. Any queued entry makes every handle recompute its options,
         * because checkOptionsImpl reads whether authentication is enabled.
         */
        private final WebApplicationServerAuthenticationUpdatedEventQueue intWebserverAuthenticationUpdatedEventQueue =
                WebApplicationServerAuthenticationUpdatedEventQueue.newInstance();

        /**
         * Holds signals for users that have no handle yet. When that custom user's handle is
         * created, the pending signal is moved into it.
         */
        private HashMap<UsrUser, Signal> extToDoTaskOptionsUpdatedSignals = new HashMap<>();

        private Imp( PasswordPoliciesService passwordPoliciesService, UserManagement userManagement,
                WebApplicationServer webServerService, TraceAnchorFactory anchorFactory ) {
            super( SORT, PasswordChangeToDoTaskService.class, anchorFactory );

            // The arguments are checked before any of them is retained, so a null argument fails
            // before any reference is taken.
            PbArguments.checkNotNull( passwordPoliciesService, "passwordPoliciesService" );
            PbArguments.checkNotNull( userManagement, "userManagement" );
            PbArguments.checkNotNull( webServerService, "webServerService" );

            this.fixPasswordPoliciesService = References.retain( passwordPoliciesService );
            this.fixPasswordPoliciesService.completeAnchor( isTrs.parentAnchorFactory() );
            // Sets the baseline policy. A change from it is detected on the next run.
            this.intPasswordPolicy =
                    this.fixPasswordPoliciesService.getPolicy( PasswordPolicyDomain.USER_MANAGEMENT );

            this.fixUserManagement = References.retain( userManagement );
            this.fixUserManagement.completeAnchor( isTrs.parentAnchorFactory() );
            this.fixUserManagement.customUsers().addUpdatedEventQueue( this.intCustomUsersUpdatedEventQueue );

            this.fixWebServerService = References.retain( webServerService );
            this.fixWebServerService.completeAnchor( isTrs.parentAnchorFactory() );
            this.fixWebServerService
                    .addAuthenticationUpdatedEventQueue( this.intWebserverAuthenticationUpdatedEventQueue );

            // The super user is passed straight from userManagement. It is not looked up.
            this.intSuperUserTaskHandle = new UserSpecificTaskHandle( this, userManagement.superUser() );
        }

        // PasswordChangeToDoTaskService

        public PbOptional<PasswordChangeToDoTaskOptions> getToDoTaskOptions( UsrUser genericUser ) {
            synchronized ( isMonitor ) {
                checkReleased();

                // The lookup yields a reference-counted optional, which the finally block releases
                // on every path.
                PbOptional<User> user = fixUserManagement.lookup( genericUser );
                try {
                    PbOptional<UserSpecificTaskHandle> handle = handleForUser( user );
                    // The result is empty when the generic user is unknown, and also when a custom
                    // user's handle has not been created yet (before startImpl or before the ADDED
                    // event is processed).
                    if ( !handle.isPresent() ) {
                        return PbOptional.empty();
                    }

                    return handle.get().getTaskOptions();
                } finally {
                    References.cleanup( user );
                }
            }
        }

        public void addToDoTaskOptionsUpdatedSignalable( UsrUser genericUser, Signalable signalable ) {
            synchronized ( isMonitor ) {
                checkReleased();

                PbOptional<User> user = fixUserManagement.lookup( genericUser );
                try {
                    PbOptional<UserSpecificTaskHandle> handle = handleForUser( user );
                    if ( handle.isPresent() ) {
                        // Adds the signalable to the handle's current signal. checkOptionsImpl
                        // replaces that signal after asserting it, so a registration is triggered
                        // by one options change only.
                        handle.get().extToDoTaskOptionsUpdatedSignal.addSignalable( signalable );
                    } else {
                        // With no handle yet, the signalable waits in a per-user pending signal.
                        // The signal is created on first use, so later registrations for the same
                        // user share it.
                        Signal signal = extToDoTaskOptionsUpdatedSignals.get( genericUser );
                        if ( signal == null ) {
                            signal = Signal.newInstance();

                            extToDoTaskOptionsUpdatedSignals.put( genericUser, signal );
                        }

                        signal.addSignalable( signalable );
                    }
                } finally {
                    References.cleanup( user );
                }
            }
        }

        public void removeToDoTaskOptionsUpdatedSignalable( UsrUser genericUser, Signalable signalable ) {
            synchronized ( isMonitor ) {
                checkReleased();

                PbOptional<User> user = fixUserManagement.lookup( genericUser );
                try {
                    PbOptional<UserSpecificTaskHandle> handle = handleForUser( user );
                    if ( handle.isPresent() ) {
                        // Removes the signalable from the handle's current signal. After an
                        // options change has replaced that signal, this has no effect on the old
                        // one.
                        handle.get().extToDoTaskOptionsUpdatedSignal.removeSignalable( signalable );
                    } else {
                        // If there is neither a handle nor a pending signal, nothing is removed
                        // and no error is raised.
                        Signal signal = extToDoTaskOptionsUpdatedSignals.get( genericUser );
                        if ( signal != null ) {
                            signal.removeSignalable( signalable );
                        }
                    }
                } finally {
                    References.cleanup( user );
                }
            }
        }

        // SyncHaltTaskTemplate.Imp

        @Override
        protected void onReleaseImpl() {
            // Unhooks the task's alertables and the queues from their sources before anything is
            // released, so no source keeps pointing at a released queue.
            this.intCustomUsersUpdatedEventQueue.removeCanPollAlertable( isTask.asAlertable() );
            this.fixUserManagement.customUsers()
                    .removeUpdatedEventQueue( this.intCustomUsersUpdatedEventQueue );

            this.fixPasswordPoliciesService.removeOptionsUpdatedSignalable( isTask.asSignalable() );
            this.intWebserverAuthenticationUpdatedEventQueue.removeCanPollAlertable( isTask.asAlertable() );
            this.fixWebServerService.removeAuthenticationUpdatedEventQueue(
                    this.intWebserverAuthenticationUpdatedEventQueue );

            References.cleanup( this.fixPasswordPoliciesService );
            References.cleanup( this.fixUserManagement );
            References.cleanup( this.fixWebServerService );

            // Releasing the map and the super-user handle lets each handle's onRelease unhook
            // itself from its user.
            References.cleanup( this.intCustomUsersTaskHandles );
            References.cleanup( this.intSuperUserTaskHandle );

            References.cleanup( this.intCustomUsersUpdatedEventQueue );
            References.cleanup( this.intPasswordPolicyVerificationResultQueue );
            References.cleanup( this.intWebserverAuthenticationUpdatedEventQueue );
        }

        @Override
        protected void startImpl() {
            // Takes a snapshot of the existing custom users. The snapshot is released in the
            // finally block after the handles are built.
            ReferenceCountedObjectMap<CustomUserId, CustomUser> userMap = fixUserManagement.customUsers().toMap();
            try {
                for ( ReferenceCountedObjectMap.Entry<CustomUserId, CustomUser> entry : userMap.entrySet() ) {
                    this.isTrs.appendFmt( getClass(), "start", "User handle added for custom user: %s",
                            entry.getKey().toString() );

                    UserSpecificTaskHandle handle = new UserSpecificTaskHandle( this, entry.value() );
                    try {
                        // Moves any signal registered for this user before start into the new
                        // handle. It is chained to the handle's current signal, so its signalables
                        // are notified on the handle's next options change.
                        Signal signal = extToDoTaskOptionsUpdatedSignals.remove( entry.value().genericUser() );
                        if ( signal != null ) {
                            handle.extToDoTaskOptionsUpdatedSignal.addSignal( signal );
                        }

                        // The map keeps its own reference, so the finally block's cleanup only
                        // drops the local one.
                        this.intCustomUsersTaskHandles.put( entry.getKey(), handle );
                    } finally {
                        References.cleanup( handle );
                    }
                }
            } finally {
                References.cleanup( userMap );
            }

            // Schedules the first run so that options are computed for every handle straight away.
            // A new handle has empty options until a run checks it.
            this.isTask.schedule();
        }

        @Override
        protected void runImpl() {
            this.isTrs.append( getClass(), "run", "Checking..." );

            // Drains every pending user addition or removal before any per-user checks run, so
            // handles exist for all current custom users.
            PbOptional<CustomUsersUpdatedEvent> event = this.intCustomUsersUpdatedEventQueue.poll();
            while ( event.isPresent() ) {
                try {
                    switch ( event.get().getType() ) {
                    // Follows the same steps as startImpl: create the handle, attach any pending
                    // signal, and store it under the user's id.
                    case ADDED:
                        this.isTrs.appendFmt( getClass(), "run", "User handle added for custom user: %s",
                                event.get().customUser().getId().toString() );

                        UserSpecificTaskHandle handle =
                                new UserSpecificTaskHandle( this, event.get().customUser() );
                        try {
                            Signal signal =
                                    extToDoTaskOptionsUpdatedSignals.remove( event.get().customUser().genericUser() );
                            if ( signal != null ) {
                                handle.extToDoTaskOptionsUpdatedSignal.addSignal( signal );
                            }

                            this.intCustomUsersTaskHandles.put( event.get().customUser().getId(), handle );
                        } finally {
                            References.cleanup( handle );
                        }

                        break;

                    case REMOVED:
                        this.isTrs.appendFmt( getClass(), "run", "User handle removed for custom user: %s",
                                event.get().customUser().getId().toString() );

                        // Removing the entry drops the map's reference to the handle.
                        this.intCustomUsersTaskHandles.remove( event.get().customUser().getId() );
                        break;

                    default:
                        // An event type without a branch fails loudly instead of being skipped
                        // silently.
                        throw new UnimplementedEnumError( event.get().getType() );
                    }
                } finally {
                    // Each polled event is released even when its case throws.
                    References.cleanup( event );
                }

                event = this.intCustomUsersUpdatedEventQueue.poll();
            }

            // Re-registers the task with the policy service on every run, so a later policy change
            // schedules another run. onReleaseImpl removes this registration.
            this.fixPasswordPoliciesService.addOptionsUpdatedSignalable( this.isTask.asSignalable() );
            PasswordPolicy newPasswordPolicy =
                    this.fixPasswordPoliciesService.getPolicy( PasswordPolicyDomain.USER_MANAGEMENT );
            // Results are only applied while the policy is unchanged. Once the policy differs,
            // queued results refer to the previous policy and are thrown away.
            if ( newPasswordPolicy.equals( this.intPasswordPolicy ) == true ) {
                if ( this.intPasswordPolicyVerificationResultQueue.isEmpty() == false ) {
                    this.isTrs.appendFmt( getClass(), "run", "Verification Results: %d",
                            this.intPasswordPolicyVerificationResultQueue.size() );

                    PbOptional<AuthenticationService.PasswordPolicyVerificationResult> policyVerificationResultEvent =
                            this.intPasswordPolicyVerificationResultQueue.poll();
                    while ( policyVerificationResultEvent.isPresent() ) {
                        try {
                            // Uses the overload that takes a User directly. A user that is neither
                            // the super user nor a custom user would end in
                            // PbUnreachableCodeError.
                            PbOptional<UserSpecificTaskHandle> userTaskHandle =
                                    handleForUser( policyVerificationResultEvent.get().user() );
                            if ( userTaskHandle.isPresent() ) {
                                // A result with any verification flags counts as failed. An empty
                                // flag set clears the failure. For example, a result with one flag
                                // sets the flag to true, and the handle then shows the
                                // password-policy task unless a higher-priority case applies.
                                userTaskHandle.get().setPolicyVerificationFailed(
                                        policyVerificationResultEvent.get().getVerificationFlags().isEmpty() == false );
                            }
                        } finally {
                            References.cleanup( policyVerificationResultEvent );
                        }

                        policyVerificationResultEvent = this.intPasswordPolicyVerificationResultQueue.poll();
                    }
                }
            } else {
                this.isTrs.appendBuffer( getClass(), "run",
                        "Password policy updated. Reset verification results.", newPasswordPolicy.store( false ),
                        false );

                // Stores the new policy first, so the next run compares against it.
                this.intPasswordPolicy = newPasswordPolicy;
                this.intPasswordPolicyVerificationResultQueue.clear();

                // Every failure mark from the old policy is cleared. Each call recomputes options
                // only if the flag was actually set.
                this.intSuperUserTaskHandle.setPolicyVerificationFailed( false );

                for ( UserSpecificTaskHandle taskHandle : this.intCustomUsersTaskHandles.values() ) {
                    taskHandle.setPolicyVerificationFailed( false );
                }
            }

            // Every handle runs three checks in this order: expiry warning, admin password-change
            // request, then local password change. The expiry warning is read on every run, while
            // the other two act only when their alert or queue has fired.
            this.intSuperUserTaskHandle.checkPasswordExpireWarningMinutes();
            this.intSuperUserTaskHandle.checkPasswordChange();
            this.intSuperUserTaskHandle.clearPolicyVerificationAndCheckExpireWarningMinutesIfLocalPasswordChanged();

            for ( ReferenceCountedObjectMap.Entry<CustomUserId, UserSpecificTaskHandle> entry : this.intCustomUsersTaskHandles
                    .entrySet() ) {
                entry.value().checkPasswordExpireWarningMinutes();
                entry.value().checkPasswordChange();
                entry.value().clearPolicyVerificationAndCheckExpireWarningMinutesIfLocalPasswordChanged();
            }

            // The queue's contents are not inspected. It is cleared and every handle recomputes,
            // because whether authentication is enabled decides whether any task is shown.
            if ( this.intWebserverAuthenticationUpdatedEventQueue.isEmpty() == false ) {
                this.intWebserverAuthenticationUpdatedEventQueue.clear();

                this.intSuperUserTaskHandle.checkOptionsBecauseAuthenticationChanged();

                for ( ReferenceCountedObjectMap.Entry<CustomUserId, UserSpecificTaskHandle> entry : this.intCustomUsersTaskHandles
                        .entrySet() ) {
                    entry.value().checkOptionsBecauseAuthenticationChanged();
                }
            }

            // Re-arms the task's alertables on all three queues at the end of the run, so an event
            // queued after this point wakes the task again.
            this.intCustomUsersUpdatedEventQueue.addCanPollAlertable( this.isTask.asAlertable() );
            this.intPasswordPolicyVerificationResultQueue.addCanPollAlertable( this.isTask.asAlertable() );
            this.intWebserverAuthenticationUpdatedEventQueue.addCanPollAlertable( this.isTask.asAlertable() );
        }

        // Implementation

        private PbOptional<UserSpecificTaskHandle> handleForUser( User user ) {
            // The super user always maps to the single super-user handle.
            if ( user instanceof SuperUser ) {
                return PbOptional.of( this.intSuperUserTaskHandle );
            }
            if ( user instanceof CustomUser ) {
                // The map lookup's reference is released before returning. The returned handle
                // stays alive only through the map, and callers must not release it.
                PbOptional<UserSpecificTaskHandle> handle =
                        this.intCustomUsersTaskHandles.get( ( ( CustomUser ) user ).getId() );
                PbOptional<UserSpecificTaskHandle> optional = handle;
                References.cleanup( handle );
                return optional;
            }
            // Any other User subtype is treated as impossible.
            throw new PbUnreachableCodeError();
        }

        /**
         * An absent user maps to an absent handle instead of failing.
         */
        private PbOptional<UserSpecificTaskHandle> handleForUser( PbOptional<User> user ) {
            if ( user.isPresent() ) {
                return handleForUser( user.get() );
            } else {
                return PbOptional.empty();
            }
        }

        /**
         * Holds one user's inputs for the options decision, the options derived from them, and the
         * signal that announces changes to those options.
         */
        private static final class UserSpecificTaskHandle extends BaseReferenceCountedObject {

            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, UserSpecificTaskHandle.class );

            /**
             * Held without being retained. The owning Imp keeps this handle alive through its map
             * or its super-user field.
             */
            private final PasswordChangeToDoTaskService.Imp fixImp;
            private final User fixUser;

            /**
             * Registered with the user so that a local password change shows up as a queued event.
             * The event is consumed by
             * clearPolicyVerificationAndCheckExpireWarningMinutesIfLocalPasswordChanged.
             */
            private final LocalUserPasswordUpdatedEventQueue intLocalUserPasswordUpdatedEventQueue =
                    LocalUserPasswordUpdatedEventQueue.newInstance();
            /**
             * Set by the user's password-change signal and wakes the task. checkPasswordChange
             * reads the user's value only while the alert is set.
             */
            private final Alert intPasswordChangeUpdatedAlert = Alert.newInstance();

            /**
             * The last values passed to checkOptionsImpl. Each is compared with the fresh value so
             * that options are recomputed only on a real change.
             */
            private PbOptional<PasswordChange> passwordChange = PbOptional.empty();
            private PbOptional<PbDuration> expiresWarningMinutes = PbOptional.empty();
            private boolean policyVerificationFailed = false;

            /**
             * The options derived most recently, returned by getTaskOptions. They are empty until
             * the first check changes an input.
             */
            private PbOptional<PasswordChangeToDoTaskOptions> extTaskOptions = PbOptional.empty();
            /**
             * Replaced with a fresh signal after every assertion, so each generation fires once.
             */
            private Signal extToDoTaskOptionsUpdatedSignal = Signal.newInstance();

            UserSpecificTaskHandle( PasswordChangeToDoTaskService.Imp imp, User user ) {
                super( SORT );

                PbArguments.checkNotNull( imp, "imp" );
                PbArguments.checkNotNull( user, "user" );

                this.fixImp = imp;

                // The user is retained here and released in onRelease.
                this.fixUser = References.retain( user );

                this.intLocalUserPasswordUpdatedEventQueue.addCanPollAlertable( imp.isTask.asAlertable() );
                user.addLocalPasswordUpdatedEventQueue( this.intLocalUserPasswordUpdatedEventQueue );

                // Starts in the set state, so the first checkPasswordChange reads the user's
                // current value and registers the signalable.
                this.intPasswordChangeUpdatedAlert.set();
            }

            // UserSpecificTaskHandle

            public void setPolicyVerificationFailed( boolean value ) {
                synchronized ( isMonitor ) {
                    checkReleased();

                    // Setting the flag to the value it already has does nothing and fires no
                    // signal.
                    if ( this.policyVerificationFailed == value ) {
                        return;
                    }

                    this.policyVerificationFailed = value;
                    this.fixImp.isTrs.append( getClass(), "setPolicyVerificationFailed",
                            "Policy verification failed updated to " + value );

                    // Recomputes the options under the handle's monitor, the same monitor
                    // getTaskOptions reads under.
                    checkOptionsImpl();
                }
            }

            public void checkPasswordChange() {
                // Without the alert set, the stored passwordChange is assumed to be current and
                // the user is not queried.
                if ( this.intPasswordChangeUpdatedAlert.isSet() ) {
                    this.intPasswordChangeUpdatedAlert.unset();

                    // The alert and signalable are re-registered before the value is read. A
                    // change that lands after the read then sets the alert again, and is not lost.
                    this.intPasswordChangeUpdatedAlert.addAlertable( this.fixImp.isTask.asAlertable() );
                    this.fixUser.addPasswordChangeUpdatedSignalable(
                            this.intPasswordChangeUpdatedAlert.asSignalable() );

                    PbOptional<PasswordChange> newPasswordChange = this.fixUser.getPasswordChange();
                    // Equal values skip the trace and the recomputation.
                    if ( this.passwordChange.equals( newPasswordChange ) == false ) {
                        this.passwordChange = newPasswordChange;
                        this.fixImp.isTrs.append( getClass(), "checkPasswordChange",
                                "Password change updated to " + newPasswordChange );

                        checkOptionsImpl();
                    }
                }
            }

            public void checkPasswordExpireWarningMinutes() {
                // Read from the user on every run. No alert drives this check.
                PbOptional<PbDuration> newExpiresWarningMinutes = this.fixUser.getPasswordExpiresWarningMinutes();
                if ( this.expiresWarningMinutes.equals( newExpiresWarningMinutes ) == false ) {
                    this.expiresWarningMinutes = newExpiresWarningMinutes;
                    this.fixImp.isTrs.append( getClass(), "checkPasswordExpireWarningMinutes",
                            "Expires warning minutes updated to " +
                                    ( newExpiresWarningMinutes.isPresent() ? newExpiresWarningMinutes.get() :
                                      "[None]" ) );

                    checkOptionsImpl();
                }
            }

            public void clearPolicyVerificationAndCheckExpireWarningMinutesIfLocalPasswordChanged() {
                // Acts only if the user reported a local password change since the last run. The
                // queue is cleared and then re-armed so that the next change wakes the task.
                if ( this.intLocalUserPasswordUpdatedEventQueue.isEmpty() == false ) {
                    this.intLocalUserPasswordUpdatedEventQueue.clear();
                    this.intLocalUserPasswordUpdatedEventQueue.addCanPollAlertable( this.fixImp.isTask.asAlertable() );

                    // A new password can change the expiry, so the warning is read again straight
                    // away.
                    checkPasswordExpireWarningMinutes();

                    // A stored policy failure belonged to the previous password, so it is dropped.
                    // If the flag is already false, nothing is recomputed.
                    if ( this.policyVerificationFailed == true ) {
                        this.policyVerificationFailed = false;

                        this.fixImp.isTrs.append( getClass(),
                                "clearPolicyVerificationAndCheckExpireWarningMinutesIfLocalPasswordChanged",
                                "Policy verification failed updated to " + this.policyVerificationFailed );

                        checkOptionsImpl();
                    }
                }
            }

            /**
             * Recomputes even when no stored input changed, because checkOptionsImpl also reads
             * whether authentication is enabled.
             */
            public void checkOptionsBecauseAuthenticationChanged() {
                checkOptionsImpl();
            }

            public PbOptional<PasswordChangeToDoTaskOptions> getTaskOptions() {
                synchronized ( isMonitor ) {
                    checkReleased();

                    return this.extTaskOptions;
                }
            }

            // Implementation

            private void checkOptionsImpl() {
                PbOptional<PasswordChangeToDoTaskOptions> newOptions;

                // With authentication disabled, or a super user that is not initialized, no task
                // is shown whatever the other inputs are. After that, the cases are tried in
                // priority order, and the first match wins.
                if ( this.fixImp.fixWebServerService.getAuthentication().isEnabled() == false ||
                        ( this.fixUser instanceof SuperUser == true &&
                                ( ( SuperUser ) this.fixUser ).isInitialized() == false ) ) {
                    newOptions = PbOptional.empty();
                } else if ( this.passwordChange.isPresent() == true &&
                        this.passwordChange.get().equals( PasswordChange.REQUIRED ) == true ) {
                    // An admin requirement outranks everything else.
                    newOptions = PbOptional.of( PasswordChangeByAdminToDoTaskOptions.getRequiredInstance() );
                } else if ( this.expiresWarningMinutes.isPresent() == true &&
                        this.expiresWarningMinutes.get().intValue() == 0 ) {
                    // A warning of zero means the password has already expired, which outranks a
                    // failed policy check. For example, a warning of 0 with a failed policy check
                    // gives the expired task.
                    newOptions = PbOptional.of( PasswordChangeByExpirationToDoTaskOptions.getExpiredInstance() );
                } else if ( this.policyVerificationFailed == true ) {
                    // A policy failure outranks an expiry warning that has not yet run out.
                    newOptions = PbOptional.of( PasswordChangeByPasswordPolicyToDoTaskOptions.getInstance() );
                } else if ( this.expiresWarningMinutes.isPresent() == true ) {
                    // Any nonzero warning shows the expiration task with that duration. For
                    // example, a warning of 30 together with RECOMMENDED gives the expiration task
                    // with 30, because this case comes before the recommendation.
                    newOptions = PbOptional
                            .of( PasswordChangeByExpirationToDoTaskOptions.newInstance( this.expiresWarningMinutes
                                    .get() ) );
                } else if ( this.passwordChange.isPresent() == true &&
                        this.passwordChange.get().equals( PasswordChange.RECOMMENDED ) == true ) {
                    newOptions = PbOptional.of( PasswordChangeByAdminToDoTaskOptions.getRecommendedInstance() );
                } else {
                    newOptions = PbOptional.empty();
                }

                // Listeners are told only when the derived options really differ from the stored
                // ones.
                if ( this.extTaskOptions.equals( newOptions ) == false ) {
                    if ( newOptions.isPresent() == true ) {
                        this.fixImp.isTrs.appendBuffer( getClass(), "checkOptions", "Options updated.",
                                newOptions.get(), false );
                    } else {
                        this.fixImp.isTrs.append( getClass(), "checkOptions", "Options deleted." );
                    }

                    this.extTaskOptions = newOptions;
                    // Asserts the current signal so its signalables, including any pending signal
                    // chained in at creation, are notified. A fresh signal then takes its place,
                    // and later registrations attach to the new one.
                    this.extToDoTaskOptionsUpdatedSignal.setAsserted();
                    this.extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
                }
            }

            // ReferenceCountedObject

            @Override
            protected void onRelease() {
                // Unhooks the task alertable and the queue or signalable from both sources before
                // the user is released. The user then holds nothing that points into this handle.
                this.intLocalUserPasswordUpdatedEventQueue.removeCanPollAlertable( this.fixImp.isTask.asAlertable() );
                this.fixUser
                        .removeLocalPasswordUpdatedEventQueue( this.intLocalUserPasswordUpdatedEventQueue );
                this.intPasswordChangeUpdatedAlert.removeAlertable( this.fixImp.isTask.asAlertable() );
                this.fixUser.removePasswordChangeUpdatedSignalable(
                        this.intPasswordChangeUpdatedAlert.asSignalable() );

                // Drops the reference taken in the constructor.
                References.cleanup( this.fixUser );

                References.cleanup( this.intLocalUserPasswordUpdatedEventQueue );
            }
        }

    }

}
