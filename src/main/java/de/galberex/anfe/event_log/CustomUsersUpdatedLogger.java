/*
 * Writes a monitor event log entry whenever a custom user is added or removed. The constructor
 * creates a private queue and registers it with the custom users of the user management; each run
 * drains it, resolves the originator's user name, maps the event type to an added or deleted
 * identifier and writes the affected user's display name with the originator. Release detaches the
 * queue from the custom users before the references and the queue are cleaned up.
 */
package de.galberex.anfe.event_log;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.user_management.CustomUsersUpdatedEvent;
import de.galberex.anfe.user_management.CustomUsersUpdatedEventQueue;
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

public final class CustomUsersUpdatedLogger extends AsyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, CustomUsersUpdatedLogger.class);

    /**
     * The finally block gives back this method's reference to the Imp whether the wrapper
     * constructor returns or throws.
     */
    public static CustomUsersUpdatedLogger newInstance(final UserManagement userManagement,
            final MonitorBackend anynodemonBackend,
            final TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(userManagement, anynodemonBackend, anchorFactory);
        try {
            return new CustomUsersUpdatedLogger(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, CustomUsersUpdatedLogger.Imp.class);

        private final MonitorBackend fixAnynodemonBackend;
        private final UserManagement fixUserManagement;
        /**
         * Owned by this task: created here, registered with the custom users in the constructor
         * and cleaned up in onReleaseImpl.
         */
        private CustomUsersUpdatedEventQueue intCustomUserUpdatedQueue = CustomUsersUpdatedEventQueue.newInstance();

        private Imp(final UserManagement userManagement,
                final MonitorBackend anynodemonBackend,
                final TraceAnchorFactory anchorFactory) {
            super(SORT, CustomUsersUpdatedLogger.class, anchorFactory);

            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");
            fixUserManagement = References.retain(userManagement);
            fixAnynodemonBackend = References.retain(anynodemonBackend);

            // Registered at construction, before startImpl adds the alertable, so updates can
            // already collect in the queue.
            fixUserManagement.customUsers().addUpdatedEventQueue(intCustomUserUpdatedQueue);
        }

        @Override
        protected void startImpl() {
            this.intCustomUserUpdatedQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        @Override
        protected void runImpl() {
            for (;;) {
                // Every polled result, including the empty one ending the loop and events skipped
                // by continue, passes through the finally block.
                final PbOptional<CustomUsersUpdatedEvent> event = this.intCustomUserUpdatedQueue.poll();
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

                    // E.g. user A removing user B logs USER_DELETED with B's display name as
                    // param1 and A's user name as param2.
                    final String param1 = event.get().customUser().getDisplayName();
                    final String param2 = originatorUserName.get();
                    final AnmMonitorEventlogEventIdentifier identifier;
                    // Only ADDED and REMOVED are mapped; any other type throws out of runImpl
                    // after the finally block has cleaned up that event.
                    switch (event.get().getType()) {
                        case ADDED:
                            identifier = AnmMonitorEventlogEventIdentifier.USER_ADDED;
                            break;
                        case REMOVED:
                            identifier = AnmMonitorEventlogEventIdentifier.USER_DELETED;
                            break;
                        default:
                            throw new UnimplementedEnumError(event.get().getType());
                    }

                    this.fixAnynodemonBackend.writeEventLog(
                            AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(identifier)
                                    .setEventParam1(param1)
                                    .setEventParam2(param2)
                                    .build());

                    isTrs.appendFmt(
                            this.getClass(), "run",
                            "Event logged. Identifier: %s, Param1: %s, Param2: %s",
                            new Object[] {identifier, param1, param2});
                } finally {
                    References.cleanup(event);
                }
            }

            // Re-registers only once the queue is empty, and a pending halt is acted on after
            // queued updates are logged.
            this.intCustomUserUpdatedQueue.addCanPollAlertable(this.isTask.asAlertable());
            if (this.extHalt) {
                haltTask();
            }
        }

        @Override
        protected void onReleasePreparationImpl() {
            this.intCustomUserUpdatedQueue.removeCanPollAlertable(this.isTask.asAlertable());
            // Detaches the queue from the custom users while both references are still held;
            // onReleaseImpl cleans them up afterwards.
            this.fixUserManagement.customUsers().removeUpdatedEventQueue(this.intCustomUserUpdatedQueue);
            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            References.cleanup(this.fixUserManagement);
            References.cleanup(this.fixAnynodemonBackend);
            References.cleanup(this.intCustomUserUpdatedQueue);

            super.onReleaseImpl();
        }
    }

    private CustomUsersUpdatedLogger(final CustomUsersUpdatedLogger.Imp imp) {
        super(SORT, imp);
    }
}
