/*
 * Turns web-server connector added and removed events into monitor event-log entries. Imp owns a
 * connector event queue, attaches it to the web server in the constructor, and subscribes the task
 * to the queue's can-poll alert in startImpl. Each run drains the queue and resolves each
 * originator's user name through EventLogUtils and the user management. It maps the event type to
 * WEB_CONNECTOR_ADDED or WEB_CONNECTOR_REMOVED and writes an entry holding the connector URL and
 * that name. Events without a resolvable originator are dropped. Release detaches the alert and
 * the queue before releasing the retained objects.
 */
package de.galberex.anfe.event_log;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnectorUpdatedEvent;
import de.galberex.web_server.WebServerConnectorUpdatedEventQueue;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;

/**
 * Logs web connectors added, removed.
 */
public final class WebServerConnectorsUpdatedLogger extends AsyncHaltTaskTemplate {
    
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, WebServerConnectorsUpdatedLogger.class);
    
    //============================================================================
    // PUBLIC
    //============================================================================
    
    public static WebServerConnectorsUpdatedLogger newInstance(WebServer webServer, UserManagement userManagement,
            MonitorBackend anynodemonBackend, TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(webServer, userManagement, anynodemonBackend, anchorFactory);
        try {
            return new WebServerConnectorsUpdatedLogger(imp);
        }
        finally {
            // Runs whether or not the wrapper constructor throws, so the local reference to imp is
            // always released here.
            References.cleanup(imp);
        }
    }
    
    //============================================================================
    // PRIVATE
    //============================================================================
    
    private WebServerConnectorsUpdatedLogger(Imp imp) {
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
        private final UserManagement fixUserManagement;
        private final MonitorBackend fixAnynodemonBackend;
        
        /**
         * The queue is owned by Imp. It is detached in onReleasePreparationImpl and released in
         * onReleaseImpl.
         */
        private WebServerConnectorUpdatedEventQueue intConnectorUpdatedEventQueue = WebServerConnectorUpdatedEventQueue.newInstance();
        
        //========================================================================
        // PRIVATE
        //========================================================================
        
        private Imp(WebServer webServer, UserManagement userManagement, MonitorBackend anynodemonBackend, TraceAnchorFactory anchorFactory) {
            super(SORT, WebServerConnectorsUpdatedLogger.class, anchorFactory);
            
            PbArguments.checkNotNull(webServer, "webServer");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");
            
            // These retains are balanced in onReleaseImpl. userManagement serves only originator
            // lookups.
            fixWebserver = References.retain(webServer);
            fixUserManagement = References.retain(userManagement);
            fixAnynodemonBackend = References.retain(anynodemonBackend);
            
            // Attaching in the constructor means connector events raised before startImpl wait in
            // the queue for the first run.
            fixWebserver.addConnectorUpdatedEventQueue(intConnectorUpdatedEventQueue);
        }
        
        //========================================================================
        // AsyncHaltTaskTemplate.Imp PROTECTED
        //========================================================================
        
        @Override
        protected void startImpl() {
            // This wakes the task once the queue can be polled.
            intConnectorUpdatedEventQueue.addCanPollAlertable(isTask.asAlertable());
        }
        
        @Override
        protected void runImpl() {
            // The queue is drained completely in one pass; only an empty poll result ends the
            // loop.
            while (true) {
                PbOptional<WebServerConnectorUpdatedEvent> event = intConnectorUpdatedEventQueue.poll();
                try {
                    if (!event.isPresent()) {
                        break;
                    }
                    
                    // Log originator: If it cannot be resolved, discard the event.
                    PbOptional<String> originatorUserNameParameter = EventLogUtils.buildOriginatorUserNameParameter(event.get().originator(), fixUserManagement);
                    // The event is dropped without an entry or trace. The finally below still
                    // releases it.
                    if (!originatorUserNameParameter.isPresent()) {
                        // Originator lookup failed.
                        continue;
                    }
                    
                    // The connector URL in string form becomes the first event parameter, and the
                    // originator's name becomes the second.
                    String param1 = event.get().getUrl().toString();
                    String param2 = originatorUserNameParameter.get();
                    AnmMonitorEventlogEventIdentifier identifier;
                    // ADDED maps to WEB_CONNECTOR_ADDED and REMOVED to WEB_CONNECTOR_REMOVED. Any
                    // other type value goes to the default branch.
                    switch (event.get().getType()) {
                        case ADDED: {
                            identifier = AnmMonitorEventlogEventIdentifier.WEB_CONNECTOR_ADDED;
                            break;
                        }
                        case REMOVED: {
                            identifier = AnmMonitorEventlogEventIdentifier.WEB_CONNECTOR_REMOVED;
                            break;
                        }
                        default: {
                            // The error propagates out of runImpl after the finally releases the
                            // current event.
                            throw new UnimplementedEnumError(event.get().getType());
                        }
                    }
                    
                    fixAnynodemonBackend.writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder
                            .newInstance(identifier)
                            .setEventParam1(param1)
                            .setEventParam2(param2)
                            .build());
                    isTrs.appendFmt(getClass(), "run", "Event logged. Identifier: %s, Param1: %s, Param2: %s",
                            identifier, param1, param2);
                }
                finally {
                    References.cleanup(event);
                }
            }
            
            // Registering again after draining lets the next queued connector event trigger
            // another pass.
            intConnectorUpdatedEventQueue.addCanPollAlertable(isTask.asAlertable());
            
            // A pending external halt is acted on only once the queue has been drained.
            if (extHalt) haltTask();
        }
        
        @Override
        protected void onReleasePreparationImpl() {
            // The alert is removed first, then the queue is detached from the web server, so no
            // further events or wake-ups reach a releasing task.
            intConnectorUpdatedEventQueue.removeCanPollAlertable(isTask.asAlertable());
            
            fixWebserver.removeConnectorUpdatedEventQueue(intConnectorUpdatedEventQueue);
            
            super.onReleasePreparationImpl();
        }
        
        @Override
        protected void onReleaseImpl() {
            // This balances the constructor's retains and releases the owned queue.
            References.cleanup(fixWebserver);
            References.cleanup(fixUserManagement);
            References.cleanup(fixAnynodemonBackend);
            References.cleanup(intConnectorUpdatedEventQueue);
            
            super.onReleaseImpl();
        }
        
    } // end of PRIVATE CLASS Imp
    
} // end of class WebServerConnectorsUpdatedLogger
