/*
 * Watches the web server's session map and writes a monitor event-log entry for sessions that
 * disappear between two snapshots. Imp keeps the last snapshot in intSessions, which is first
 * taken at construction. Each run reads a fresh snapshot, logs each old session whose id is gone,
 * and then replaces the stored snapshot. A user lookup supplies the display name, and custom users
 * also have their AAD roles cleared. The release hooks undo the signal registration and the
 * retained dependencies.
 */
package de.galberex.anfe.event_log;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.user_management.CustomUser;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.user_management.RoleIdSet;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerSession;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;

/**
 * Logs user logouts detected from removed web server sessions.
 */
public final class UserLogoutLogger extends AsyncHaltTaskTemplate {
    
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, UserLogoutLogger.class);
    
    //============================================================================
    // PUBLIC
    //============================================================================
    
    public static UserLogoutLogger newInstance(WebServer webServer, UserManagement userManagement,
            MonitorBackend anynodemonBackend, TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(webServer, userManagement, anynodemonBackend, anchorFactory);
        try {
            return new UserLogoutLogger(imp);
        }
        finally {
            // This runs whether or not the wrapper constructor throws, so this method never keeps
            // holding the reference created by new Imp.
            References.cleanup(imp);
        }
    }
    
    //============================================================================
    // PRIVATE
    //============================================================================
    
    private UserLogoutLogger(Imp imp) {
        super(SORT, imp);
    }
    
    //============================================================================
    // PRIVATE CLASS Imp
    //============================================================================
    
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
        
        //========================================================================
        // PRIVATE
        //========================================================================
        
        private final WebServer fixWebserver;
        private final MonitorBackend fixAnynodemonBackend;
        private final UserManagement fixUserManagement;
        
        /**
         * Sessions as of the last completed run, or as of construction, keyed by session id. Each
         * run compares this map with the current one and then replaces it.
         */
        private ReferenceCountedObjectMap<String /* sessionId */, WebServerSession> intSessions;
        
        //========================================================================
        // PRIVATE
        //========================================================================
        
        private Imp(WebServer webServer, UserManagement userManagement,
                MonitorBackend anynodemonBackend, TraceAnchorFactory anchorFactory) {
            super(SORT, UserLogoutLogger.class, anchorFactory);
            
            PbArguments.checkNotNull(webServer, "webServer");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");
            
            // The null checks above come first, so a null argument is rejected before anything is
            // retained. Each retain here is balanced in onReleaseImpl.
            fixWebserver = References.retain(webServer);
            fixUserManagement = References.retain(userManagement);
            fixAnynodemonBackend = References.retain(anynodemonBackend);
            
            // Sessions already open when the logger is built count as known, so their later
            // removal is logged, but their existence at creation produces no entry.
            intSessions = fixWebserver.getSessions();
        }
        
        //========================================================================
        // AsyncHaltTaskTemplate.Imp PROTECTED
        //========================================================================
        
        @Override
        protected void startImpl() {
            fixWebserver.addSessionsUpdatedSignalable(isTask.asSignalable());
        }
        
        @Override
        protected void runImpl() {
            // The registration is renewed at the start of every run, before the current sessions
            // are read. An update that happens while this pass compares snapshots can then still
            // signal the task again.
            fixWebserver.addSessionsUpdatedSignalable(isTask.asSignalable());
            
            // This snapshot is released in the finally below on every path, including when a
            // lookup or the event write throws.
            ReferenceCountedObjectMap<String /* sessionId */, WebServerSession> newSessions = fixWebserver.getSessions();
            try {
                // Check which sessions have been removed:
                for (WebServerSession session : intSessions.values()) {
                    // Sessions are matched by id only. For example, old {a, b} and new {b, c} logs
                    // a logout for a alone, and c simply enters the next snapshot.
                    if (newSessions.containsKey(session.getId())) {
                        // Session still exists:
                        continue;
                    }
                    // Session has been removed.
                    
                    // In order to log the name of the user, we need to find it in the user management.
                    PbOptional<UsrUser> genericUser = session.getUser();
                    PbOptional<String> userDisplayName;
                    String userDisplayNameTrs;
                    try {
                        PbOptional<User /* user */> user = fixUserManagement.lookup(genericUser);
                        try {
                            if (!user.isPresent()) {
                                // No user:
                                isTrs.appendFmt(getClass(), "run", "HTTP session removed, but no associated user found. Session: %s",
                                        session.getId());
                                // The event log is skipped for this session, but the finally
                                // blocks still release user and genericUser. Because the snapshot
                                // is replaced afterwards, this session is not looked at again in a
                                // later run.
                                continue;
                            }
                            // We found the user.
                            
                            // Clear the AAD roles of a custom user.
                            if (user.get() instanceof CustomUser) {
                                ((CustomUser)user.get()).setAadRoles(RoleBuiltInSet.getEmptyInstance(), RoleIdSet.getEmptyInstance());
                            }
                            
                            // Both names are captured before user is released below, since both
                            // are used after the try blocks.
                            userDisplayName = User.getDisplayName(user);
                            userDisplayNameTrs = User.getDisplayNameTrs(user);
                        }
                        finally {
                            References.cleanup(user);
                        }
                    }
                    finally {
                        References.cleanup(genericUser);
                    }
                    
                    // An expired session is logged as USER_LOGOUT_IMPLICIT and any other removal
                    // as USER_LOGOUT. An absent display name becomes "-" in the first parameter.
                    fixAnynodemonBackend.writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder
                            .newInstance(session.isExpired() ? AnmMonitorEventlogEventIdentifier.USER_LOGOUT_IMPLICIT : AnmMonitorEventlogEventIdentifier.USER_LOGOUT)
                            .setEventParam1(userDisplayName.toString("-"))
                            .build());
                    // The trace uses the Trs variant of the name, while the event log gets the
                    // plain one.
                    isTrs.appendFmt(getClass(), "run", "Event \"User logged out.\" logged. Session: %s, User: %s",
                            session.getId(), userDisplayNameTrs);
                }
                
                // The next run compares against the snapshot just read. If anything above throws,
                // this line is not reached and the old snapshot stays.
                intSessions = References.copy(intSessions, newSessions);
            }
            finally {
                References.cleanup(newSessions);
            }
            
            // A pending external halt is acted on only after a full pass, so removals found in
            // this pass are logged first.
            if (extHalt) haltTask();
        }
        
        @Override
        protected void onReleasePreparationImpl() {
            // Unsubscribing before the base preparation runs means the web server stops signalling
            // a task that is being released.
            fixWebserver.removeSessionsUpdatedSignalable(isTask.asSignalable());
            
            super.onReleasePreparationImpl();
        }
        
        @Override
        protected void onReleaseImpl() {
            // This balances the constructor's retains and drops the last session snapshot.
            References.cleanup(fixWebserver);
            References.cleanup(fixUserManagement);
            References.cleanup(fixAnynodemonBackend);
            
            References.cleanup(intSessions);
            
            super.onReleaseImpl();
        }
        
    } // end of PRIVATE CLASS Imp
    
} // end of class UserLogoutLogger
