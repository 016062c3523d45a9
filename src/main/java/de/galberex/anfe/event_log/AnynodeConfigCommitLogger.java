/*
 * Writes a CONFIG_COMMITTED entry to the monitor event log for each configuration commit whose
 * originator resolves to a user name. The inner Imp attaches its own commit event queue to the
 * working copy service at construction and arms the task's alertable in startImpl. runImpl drains
 * the queue, turning each event's originator into a user-name parameter and a remote-address
 * parameter for writeEventLog. Events without a resolvable user name are dropped. The public class
 * is a thin AsyncHaltTaskTemplate wrapper built by newInstance, and release first detaches the
 * alertable and the queue, then drops the retained services.
 */
package de.galberex.anfe.event_log;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;

public final class AnynodeConfigCommitLogger
        extends AsyncHaltTaskTemplate
{

    private static final class Imp
            extends AsyncHaltTaskTemplate.Imp
    {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE,
                Imp.class);

        /**
         * The three services are retained in the constructor and cleaned up in onReleaseImpl.
         */
        private final MonitorBackend fixAnynodemonBackend;
        private final UserManagement fixUserManagement;
        private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;

        /**
         * Created per instance during field initialization, so it already exists when the
         * constructor attaches it to the working copy service.
         */
        private AnynodeConfigWorkingCopyService.CommitEventQueue intCommitEventQueue =
                AnynodeConfigWorkingCopyService.CommitEventQueue.newInstance();

        private Imp(
                AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
                UserManagement userManagement,
                MonitorBackend anynodemonBackend,
                TraceAnchorFactory anchorFactory)
        {
            super(SORT, AnynodeConfigCommitLogger.class, anchorFactory);

            PbArguments.checkNotNull(anynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");

            fixAnynodeConfigWorkingCopyService =
                    References.retain(anynodeConfigWorkingCopyService);
            fixUserManagement =
                    References.retain(userManagement);
            fixAnynodemonBackend =
                    References.retain(anynodemonBackend);

            // The queue is attached at construction, before the task is started.
            fixAnynodeConfigWorkingCopyService.addCommitEventQueue(intCommitEventQueue);
        }

        @Override
        protected void startImpl()
        {
            // First arming of the wake-up. runImpl re-arms it after each drain.
            intCommitEventQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void runImpl()
        {
            // Loops until poll returns an empty optional, processing every queued commit in one
            // run.
            for (; ; )
            {
                // Polled outside the try, but the finally cleans up the optional on every exit:
                // break, continue and the normal path alike.
                PbOptional<AnynodeConfigWorkingCopyService.CommitEvent> event =
                        intCommitEventQueue.poll();

                try
                {
                    if (!event.isPresent())
                    {
                        break;
                    }

                    PbOptional<String> originatorUserName =
                            EventLogUtils.buildOriginatorUserName(event.get().originator(), fixUserManagement);

                    // Commits without a resolvable user name are skipped. Nothing is logged for
                    // them, and the finally still cleans the event up.
                    if (!originatorUserName.isPresent())
                    {
                        continue;
                    }

                    AnmMonitorEventlogEventIdentifier identifier =
                            AnmMonitorEventlogEventIdentifier.CONFIG_COMMITTED;
                    String param1 =
                            originatorUserName.get();
                    // The second event parameter is built from the originator's remote address.
                    String param2 =
                            EventLogUtils.buildOriginatorRemoteAddressParameter(event.get().originator());

                    fixAnynodemonBackend.writeEventLog(
                            AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(identifier)
                                    .setEventParam1(param1)
                                    .setEventParam2(param2)
                                    .build());

                    // Traces each written entry with the same identifier and parameters sent to
                    // the backend.
                    isTrs.appendFmt(getClass(),
                            "run", "Event logged. Identifier: %s, Param1: %s, Param2: %s",
                            identifier, param1, param2);
                }
                finally
                {
                    References.cleanup(event);
                }
            }

            // Queue drained: re-arm the wake-up so new commit events trigger another run.
            intCommitEventQueue.addCanPollAlertable(isTask.asAlertable());

            // Halting is checked only after the queue is drained and re-armed, so a requested halt
            // does not drop events already polled.
            if(extHalt)
            {
                haltTask();
            }
        }

        @Override
        protected void onReleasePreparationImpl()
        {
            // Detaches the wake-up before the queue itself and does both before the base
            // preparation runs.
            intCommitEventQueue.removeCanPollAlertable(isTask.asAlertable());

            fixAnynodeConfigWorkingCopyService.removeCommitEventQueue(intCommitEventQueue);

            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl()
        {
            // Releases the retained services and the queue before the base class finishes its own
            // release.
            References.cleanup(fixAnynodeConfigWorkingCopyService);
            References.cleanup(fixUserManagement);
            References.cleanup(fixAnynodemonBackend);
            References.cleanup(intCommitEventQueue);

            super.onReleaseImpl();
        }
    }

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            AnynodeConfigCommitLogger.class);

    public static AnynodeConfigCommitLogger newInstance(
            AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
            UserManagement userManagement,
            MonitorBackend anynodemonBackend,
            TraceAnchorFactory anchorFactory)
    {
        // The factory holds its own reference to imp only while the wrapper is being built.
        Imp imp = new Imp(
                anynodeConfigWorkingCopyService,
                userManagement,
                anynodemonBackend,
                anchorFactory);

        try
        {
            return new AnynodeConfigCommitLogger(imp);
        }
        finally
        {
            // Drops the local reference to imp whether the wrapper constructor returns or throws.
            // Any remaining hold on imp is whatever the base template constructor took.
            References.cleanup(imp);
        }
    }

    private AnynodeConfigCommitLogger(AnynodeConfigCommitLogger.Imp imp)
    {
        super(SORT, imp);
    }

}
