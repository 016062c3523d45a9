/*
 * Turns authentication-updated events from the web application server into monitor event-log
 * entries. Imp owns an event queue, attaches it to the server in the constructor, and subscribes
 * the task to the queue's can-poll alert in startImpl. Each run drains the queue and resolves each
 * originator's user name through EventLogUtils and the user management. It then writes a
 * WEB_SERVER_AUTHENTICATION entry carrying "enabled" or "disabled" plus that name, and subscribes
 * again. Events whose originator cannot be resolved are dropped. Release first detaches the alert
 * and the queue, then releases the retained objects.
 */
package de.galberex.anfe.event_log;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplicationServer;
import de.galberex.anfe.web_application_server.WebApplicationServerAuthenticationUpdatedEvent;
import de.galberex.anfe.web_application_server.WebApplicationServerAuthenticationUpdatedEventQueue;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;

/**
 * Logs if web server authentication is enabled or disabled.
 */
public final class WebServerAuthenticationUpdatedLogger extends AsyncHaltTaskTemplate {
    
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, WebServerAuthenticationUpdatedLogger.class);
    
    //============================================================================
    // PUBLIC
    //============================================================================
    
    public static WebServerAuthenticationUpdatedLogger newInstance(WebApplicationServer webServerService, UserManagement userManagement,
            MonitorBackend anynodemonBackend, TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(webServerService, userManagement, anynodemonBackend, anchorFactory);
        try {
            return new WebServerAuthenticationUpdatedLogger(imp);
        }
        finally {
            // This releases the local reference to imp on both the normal and the exception path.
            References.cleanup(imp);
        }
    }
    
    //============================================================================
    // PRIVATE
    //============================================================================
    
    private WebServerAuthenticationUpdatedLogger(Imp imp) {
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
        
        private final WebApplicationServer fixWebServerService;
        private final UserManagement fixUserManagement;
        private final MonitorBackend fixAnynodemonBackend;
        
        /**
         * The queue is created with Imp and owned by it. It is detached from the server in
         * onReleasePreparationImpl and released in onReleaseImpl.
         */
        private WebApplicationServerAuthenticationUpdatedEventQueue intAuthenticationUpdatedEventQueue = WebApplicationServerAuthenticationUpdatedEventQueue.newInstance();
        
        //========================================================================
        // PRIVATE
        //========================================================================
        
        private Imp(WebApplicationServer webServerService, UserManagement userManagement, MonitorBackend anynodemonBackend,
                TraceAnchorFactory anchorFactory) {
            super(SORT, WebServerAuthenticationUpdatedLogger.class, anchorFactory);
            
            PbArguments.checkNotNull(webServerService, "webServerService");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");
            
            // Each retain is balanced by a cleanup in onReleaseImpl. userManagement is needed only
            // to resolve event originators.
            fixWebServerService = References.retain(webServerService);
            fixUserManagement = References.retain(userManagement);
            fixAnynodemonBackend = References.retain(anynodemonBackend);
            
            // Attaching the queue in the constructor rather than in startImpl keeps events raised
            // between construction and start, and they are handled on the first run.
            fixWebServerService.addAuthenticationUpdatedEventQueue(intAuthenticationUpdatedEventQueue);
        }
        
        //========================================================================
        // AsyncHaltTaskTemplate.Imp PROTECTED
        //========================================================================
        
        @Override
        protected void startImpl() {
            // This wakes the task once the queue holds something to poll.
            intAuthenticationUpdatedEventQueue.addCanPollAlertable(isTask.asAlertable());
        }
        
        @Override
        protected void runImpl() {
            // One pass drains every queued event, and the loop ends only when poll returns an
            // empty optional.
            while (true) {
                PbOptional<WebApplicationServerAuthenticationUpdatedEvent> event = intAuthenticationUpdatedEventQueue.poll();
                try {
                    if (!event.isPresent()) {
                        break;
                    }
                    
                    // Log originator: If it cannot be resolved, discard the event.
                    PbOptional<String> originatorUserNameParameter = EventLogUtils.buildOriginatorUserNameParameter(event.get().originator(), fixUserManagement);
                    // Such an event is discarded without an event-log entry or a trace. The
                    // continue still passes through the finally, which releases the event.
                    if (!originatorUserNameParameter.isPresent()) {
                        // Originator lookup failed.
                        continue;
                    }
                    
                    // For example, an event whose authentication reports isEnabled() true yields
                    // "enabled" as param1. The originator's name goes into param2.
                    String param1 = event.get().getAuthentication().isEnabled() ? "enabled" : "disabled";
                    String param2 = originatorUserNameParameter.get();
                    fixAnynodemonBackend.writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder
                            .newInstance(AnmMonitorEventlogEventIdentifier.WEB_SERVER_AUTHENTICATION)
                            .setEventParam1(param1)
                            .setEventParam2(param2)
                            .build());
                    isTrs.appendFmt(getClass(), "run", "Event logged. Identifier: %s, Param1: %s, Param2: %s",
                            AnmMonitorEventlogEventIdentifier.WEB_SERVER_AUTHENTICATION, param1, param2);
                }
                finally {
                    References.cleanup(event);
                }
            }
            
            // The alert is registered again only after the queue has been drained, so the next
            // queued event wakes the task for another pass.
            intAuthenticationUpdatedEventQueue.addCanPollAlertable(isTask.asAlertable());
            
            // A pending external halt is honoured only after all queued events have been
            // processed.
            if (extHalt) haltTask();
        }
        
        @Override
        protected void onReleasePreparationImpl() {
            // The alert is removed before the queue is detached from the server, so no wake-up
            // reaches a task that is being released.
            intAuthenticationUpdatedEventQueue.removeCanPollAlertable(isTask.asAlertable());
            
            fixWebServerService.removeAuthenticationUpdatedEventQueue(intAuthenticationUpdatedEventQueue);
            
            super.onReleasePreparationImpl();
        }
        
        @Override
        protected void onReleaseImpl() {
            // This balances the constructor's retains and releases the owned queue.
            References.cleanup(fixWebServerService);
            References.cleanup(fixUserManagement);
            References.cleanup(fixAnynodemonBackend);
            References.cleanup(intAuthenticationUpdatedEventQueue);
            
            super.onReleaseImpl();
        }
        
    } // end of PRIVATE CLASS Imp
    
} // end of class WebServerAuthenticationUpdatedLogger
