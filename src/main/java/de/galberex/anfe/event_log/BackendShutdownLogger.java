/*
 * Writes a monitor event log entry for each halt or reboot reported by the backend shutdown
 * service. The constructor creates a private shutdown event queue and registers it with the
 * service; each run drains that queue, maps each event's type to a shutdown or reboot identifier
 * and writes an entry carrying the originator's user name. Release detaches the queue from the
 * service before the references taken in the constructor and the queue itself are cleaned up.
 */
package de.galberex.anfe.event_log;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.admn.shutdown.BackendShutdownService;
import de.galberex.anfe.admn.shutdown.ShutdownEvent;
import de.galberex.anfe.admn.shutdown.ShutdownEventQueue;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;

public final class BackendShutdownLogger extends AsyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, BackendShutdownLogger.class);

    /**
     * The finally block gives back this method's reference to the Imp whether the wrapper
     * constructor returns or throws.
     */
    public static BackendShutdownLogger newInstance(final BackendShutdownService shutdownService,
            final UserManagement userManagement, final MonitorBackend anynodemonBackend,
            final TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(shutdownService, userManagement, anynodemonBackend, anchorFactory);
        try {
            return new BackendShutdownLogger(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, BackendShutdownLogger.Imp.class);

        private final MonitorBackend fixAnynodemonBackend;
        private final UserManagement fixUserManagement;
        private final BackendShutdownService fixShutdownService;
        /**
         * Owned by this task: created here, registered with the service in the constructor and
         * cleaned up in onReleaseImpl.
         */
        private ShutdownEventQueue intShutdownEventQueue = ShutdownEventQueue.newInstance();

        private Imp(final BackendShutdownService shutdownService, final UserManagement userManagement,
                final MonitorBackend anynodemonBackend, final TraceAnchorFactory anchorFactory) {
            super(SORT, BackendShutdownLogger.class, anchorFactory);

            PbArguments.checkNotNull(shutdownService, "shutdownService");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");
            fixShutdownService = References.retain(shutdownService);
            fixUserManagement = References.retain(userManagement);
            fixAnynodemonBackend = References.retain(anynodemonBackend);

            // Registered at construction, before startImpl adds the alertable, so events can
            // already collect in the queue.
            fixShutdownService.addShutdownEventQueue(intShutdownEventQueue);
        }

        @Override
        protected void startImpl() {
            this.intShutdownEventQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        @Override
        protected void runImpl() {
            for (;;) {
                // Every polled result, including the empty one ending the loop and events skipped
                // by continue, passes through the finally block.
                final PbOptional<ShutdownEvent> event = this.intShutdownEventQueue.poll();
                try {
                    if (!event.isPresent()) {
                        break;
                    }

                    final PbOptional<String> originatorUserName =
                            EventLogUtils.buildOriginatorUserNameParameter(event.get().originator(),
                                    fixUserManagement);
                    if (!originatorUserName.isPresent()) {
                        // No originator user name: nothing is logged.
                        continue;
                    }

                    final String param1 = originatorUserName.get();

                    final AnmMonitorEventlogEventIdentifier identifier;
                    // Only HALT and REBOOT are mapped; any other type throws out of runImpl after
                    // the finally block has cleaned up that event, and later queued events stay
                    // unread in this run.
                    switch (event.get().getType()) {
                        case HALT:
                            identifier = AnmMonitorEventlogEventIdentifier.SHUTDOWN_INITIATED;
                            break;
                        case REBOOT:
                            identifier = AnmMonitorEventlogEventIdentifier.REBOOT_INITIATED;
                            break;
                        default:
                            throw new UnimplementedEnumError(event.get().getType());
                    }

                    this.fixAnynodemonBackend.writeEventLog(
                            AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(identifier)
                                    .setEventParam1(param1)
                                    .build());

                    // Unlike the product update forwarder, tracing follows the write, so a write
                    // that throws leaves no trace line.
                    isTrs.appendFmt(
                            this.getClass(), "run",
                            "Event logged. Identifier: %s, Param1: %s",
                            new Object[] {identifier, param1});
                } finally {
                    References.cleanup(event);
                }
            }

            // Re-registers only once the queue is empty, and a pending halt is acted on after
            // queued events are logged.
            this.intShutdownEventQueue.addCanPollAlertable(this.isTask.asAlertable());
            if (this.extHalt) {
                haltTask();
            }
        }

        @Override
        protected void onReleasePreparationImpl() {
            this.intShutdownEventQueue.removeCanPollAlertable(this.isTask.asAlertable());
            // Detaches the queue from the service while its reference is still held; onReleaseImpl
            // cleans it up afterwards.
            this.fixShutdownService.removeShutdownEventQueue(this.intShutdownEventQueue);
            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            References.cleanup(this.fixShutdownService);
            References.cleanup(this.fixUserManagement);
            References.cleanup(this.fixAnynodemonBackend);
            References.cleanup(this.intShutdownEventQueue);

            super.onReleaseImpl();
        }
    }

    private BackendShutdownLogger(final BackendShutdownLogger.Imp imp) {
        super(SORT, imp);
    }
}
