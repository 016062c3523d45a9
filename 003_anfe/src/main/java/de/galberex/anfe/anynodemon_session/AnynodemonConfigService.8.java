package de.galberex.anfe.anynodemon_session;

import de.galberex.anfe.anynodemon_config.AnynodemonConfigSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioningSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonToDoTasksOptionsSystemData;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.event_transport.EventTransportTableSystemData;
import de.galberex.anfe.ipc_servers.IpcServerRecordTableSystemData;
import de.galberex.anfe.smtp_clients.SmtpClientRecordTableSystemData;
import de.galberex.base.Arguments;
import de.galberex.base.FutureResult;
import de.galberex.base.HaltException;
import de.galberex.base.Optional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnexpectedException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.res.ResNameSet;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;

public final class AnynodemonConfigService extends AsyncHaltTaskTemplate
{
    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {
        /**
         * These fields start empty. Each one is returned as-is by the matching save operation's
         * resultFromClosureImpl.
         */
        private Optional<AnynodemonPartitioningSystemData> extPartitioning = Optional.empty();
        private Optional<PbIdentifierSystemData> extSystemIdentifier = Optional.empty();
        private Optional<AnynodemonConfigSystemData> extConfig = Optional.empty();

        // Optionally removes the trace directory, (re)creates it and then runs the set-value-and-save operation.
        private static abstract class EnsurePreconditionsAndSetValueAndSaveOperation<RESULT,SET_VALUE_AND_SAVE_OPERATION extends SetValueAndSaveOperation<RESULT>>
            extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
            public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,SetValueAndSaveOperation.class);

            /**
             * Steps run in declaration order. REMOVE_TRACE_DIRECTORY is skipped when removal is
             * not requested, and any failure jumps straight to END.
             */
            private enum State
            {
                REMOVE_TRACE_DIRECTORY,
                CREATE_RES_DIRECTORIES,
                SET_VALUE_AND_SAVE,
                END,
            }

            protected final AnynodemonConfigService.Imp fixClosure;
            protected final XzwoSystemSession fixSession;
            protected final ExclusiveAccessToken fixToken;
            protected final PbIdentifier fixSystemIdentifier;
            protected final CsConfiguration fixCsConfiguration;

            /**
             * Completed with either the saved value or the first exception from any step.
             */
            private final SimpleFutureResult<RESULT,UnexpectedException> fixResult = SimpleFutureResult.newInstance();
            private State intState;
            private RemoveTraceDirectoryOperation intRemoveTraceDirectoryOperation;
            private CreateResDirectoriesOperation intCreateResDirectoriesOperation;
            private SET_VALUE_AND_SAVE_OPERATION intSetValueAndSaveOperation;

            protected EnsurePreconditionsAndSetValueAndSaveOperation(
                AnynodemonConfigService.Imp closure,
                XzwoSystemSession session,
                ExclusiveAccessToken token,
                PbIdentifier systemIdentifier,
                CsConfiguration csConfiguration,
                boolean removeTraceDirectory)
            {
                super(SORT);

                Arguments.checkNotNull(closure,"closure");
                Arguments.checkNotNull(token,"token");
                Arguments.checkNotNull(session,"session");
                Arguments.checkNotNull(token,"token");
                Arguments.checkNotNull(systemIdentifier,"systemIdentifier");
                Arguments.checkNotNull(csConfiguration,"csConfiguration");

                fixClosure = closure;
                // The session is retained for the operation's lifetime and released in onRelease.
                // Token, identifier and configuration are only referenced.
                fixSession = References.retain(session);
                fixToken = token;
                fixSystemIdentifier = systemIdentifier;
                fixCsConfiguration = csConfiguration;

                // The flag only chooses the first step. Directory creation and the save always
                // run, in that order, after the optional removal.
                if ( removeTraceDirectory )
                {
                    intState = State.REMOVE_TRACE_DIRECTORY;
                }
                else
                {
                    intState = State.CREATE_RES_DIRECTORIES;
                }

                // Schedules the owning task so that process is called at least once. Without it
                // the operation would sit in its first state.
                fixClosure.isTask.schedule();
            }

            public final FutureResult<RESULT,UnexpectedException> getResult()
            {
                // Reading the result needs the monitor and fails once the operation is released.
                // The same future is returned on every call, so all callers see one outcome.
                synchronized (isMonitor)
                {
                    checkReleased();

                    return fixResult;
                }
            }

            /**
             * Drives the steps as a state machine. Returns false while a step is still pending, so
             * the task calls again later, and true once END is reached. Each call resumes from the
             * stored state rather than starting over.
             */
            public final boolean process()
            {
                synchronized (isMonitor)
                {
                    checkReleased();

                    // Each branch that does not return moves to a new state, so one call can run
                    // several finished steps in a row without waiting for another schedule.
                    for (;;)
                    {
                        // Kept so the end of the loop can tell whether this pass made progress.
                        final State oldState = intState;

                        switch (intState)
                        {
                            case REMOVE_TRACE_DIRECTORY:
                                // The sub-operation is created on the first visit only and kept
                                // across calls, so a pending step resumes the same instance
                                // instead of starting a new one.
                                if ( intRemoveTraceDirectoryOperation == null )
                                {
                                    intRemoveTraceDirectoryOperation = new RemoveTraceDirectoryOperation(fixClosure,fixSession);
                                }

                                if ( !intRemoveTraceDirectoryOperation.process() )
                                {
                                    return false;
                                }

                                // A failed removal is final. The exception goes into the result
                                // and the directory creation and save steps are skipped.
                                try
                                {
                                    intRemoveTraceDirectoryOperation.getResult().get();
                                }
                                catch (final UnexpectedException ex)
                                {
                                    // Same failure handling as the other steps: record the
                                    // exception, then finish.
                                    fixResult.setException(ex);
                                    intState = State.END;
                                    break;
                                }

                                intState = State.CREATE_RES_DIRECTORIES;
                                break;

                            case CREATE_RES_DIRECTORIES:
                                // Only the trace directory is requested. The set is built once and
                                // handed to the sub-operation, which keeps it for the rest of its
                                // run.
                                if ( intCreateResDirectoriesOperation == null )
                                {
                                    final ResNameSet.Builder directories = ResNameSet.Builder.newInstance();
                                    directories.add(ResNameUtils.getTraceDirectoryInstance());

                                    intCreateResDirectoriesOperation = new CreateResDirectoriesOperation(fixClosure,(ResNameSet)directories.build(),fixSession);
                                }

                                if ( !intCreateResDirectoriesOperation.process() )
                                {
                                    return false;
                                }

                                // A failure here also skips the save step. The value is never
                                // stored unless the trace directory exists.
                                try
                                {
                                    intCreateResDirectoriesOperation.getResult().get();
                                }
                                catch (final UnexpectedException ex)
                                {
                                    fixResult.setException(ex);
                                    intState = State.END;
                                    break;
                                }

                                intState = State.SET_VALUE_AND_SAVE;
                                break;

                            case SET_VALUE_AND_SAVE:
                                // The concrete save operation comes from the subclass, so each
                                // value kind shares the same precondition sequence.
                                if ( intSetValueAndSaveOperation == null )
                                {
                                    intSetValueAndSaveOperation = newSetValueAndSaveOperation();
                                }

                                if ( !intSetValueAndSaveOperation.process() )
                                {
                                    return false;
                                }

                                final RESULT result;

                                // The save result, or its failure, is copied into this operation's
                                // result exactly once. After that the state is END, so later calls
                                // do nothing more.
                                try
                                {
                                    result = intSetValueAndSaveOperation.getResult().get();
                                }
                                catch (final UnexpectedException ex)
                                {
                                    fixResult.setException(ex);
                                    intState = State.END;
                                    break;
                                }

                                // Success path: the value from the save step becomes this
                                // operation's result.
                                fixResult.set(result);

                                intState = State.END;
                                break;

                            // Terminal state. Repeated calls keep returning true and do not touch
                            // the result again.
                            case END:
                                return true;

                            default:
                                throw new UnimplementedEnumError(intState);
                        }

                        // Backstop: if a branch ever left the state unchanged, this ends the call
                        // instead of spinning in the loop.
                        if ( intState == oldState )
                        {
                            return false;
                        }
                    }
                }
            }

            /**
             * Called at most once, and only after directory creation succeeded. Implementations
             * build the save operation from the fixed constructor arguments.
             */
            protected abstract SET_VALUE_AND_SAVE_OPERATION newSetValueAndSaveOperation();

            @Override
            protected final void onRelease()
            {
                // Balances the retain taken in the constructor. Sub-operations that were never
                // reached are still null, hence the nullable cleanup.
                References.cleanup(fixSession);
                References.cleanupNullable(intRemoveTraceDirectoryOperation);
                References.cleanupNullable(intCreateResDirectoriesOperation);
                References.cleanupNullable(intSetValueAndSaveOperation);

                // If release comes before any step produced an outcome, waiters get a
                // HaltException instead of a result that never completes.
                if ( !fixResult.isEnd() )
                {
                    fixResult.setException(HaltException.newInstance());
                }
            }
        }

        /**
         * Partitioning variant. It passes the shared arguments through and saves with
         * SetPartitioningOperation.
         */
        private static final class EnsurePreconditionsSetPartitioningOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<AnynodemonPartitioningSystemData,SetPartitioningOperation>
        {
            public EnsurePreconditionsSetPartitioningOperation(AnynodemonConfigService.Imp closure,XzwoSystemSession session,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration,boolean removeTraceDirectory)
            {
                super(closure,session,token,systemIdentifier,csConfiguration,removeTraceDirectory);
            }

            @Override
            protected SetPartitioningOperation newSetValueAndSaveOperation()
            {
                return new SetPartitioningOperation(fixClosure,fixToken,fixSystemIdentifier,fixCsConfiguration);
            }
        }

        /**
         * System identifier variant of the same sequence.
         */
        private static final class EnsurePreconditionsSetSystemIdentifierOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<PbIdentifierSystemData,SetSystemIdentifierOperation>
        {
            public EnsurePreconditionsSetSystemIdentifierOperation(AnynodemonConfigService.Imp closure,XzwoSystemSession session,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration,boolean removeTraceDirectory)
            {
                super(closure,session,token,systemIdentifier,csConfiguration,removeTraceDirectory);
            }

            @Override
            protected SetSystemIdentifierOperation newSetValueAndSaveOperation()
            {
                return new SetSystemIdentifierOperation(fixClosure,fixToken,fixSystemIdentifier,fixCsConfiguration);
            }
        }

        /**
         * Config variant of the same sequence.
         */
        private static final class EnsurePreconditionsSetConfigOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<AnynodemonConfigSystemData,SetConfigOperation>
        {
            public EnsurePreconditionsSetConfigOperation(AnynodemonConfigService.Imp closure,XzwoSystemSession session,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration,boolean removeTraceDirectory)
            {
                super(closure,session,token,systemIdentifier,csConfiguration,removeTraceDirectory);
            }

            @Override
            protected SetConfigOperation newSetValueAndSaveOperation()
            {
                return new SetConfigOperation(fixClosure,fixToken,fixSystemIdentifier,fixCsConfiguration);
            }
        }

        /**
         * IPC server table variant of the same sequence.
         */
        private static final class EnsurePreconditionsSetIpcServersOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<IpcServerRecordTableSystemData,SetIpcServersOperation>
        {
            public EnsurePreconditionsSetIpcServersOperation(AnynodemonConfigService.Imp closure,XzwoSystemSession session,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration,boolean removeTraceDirectory)
            {
                super(closure,session,token,systemIdentifier,csConfiguration,removeTraceDirectory);
            }

            @Override
            protected SetIpcServersOperation newSetValueAndSaveOperation()
            {
                return new SetIpcServersOperation(fixClosure,fixToken,fixSystemIdentifier,fixCsConfiguration);
            }
        }

        /**
         * SMTP client table variant of the same sequence.
         */
        private static final class EnsurePreconditionsSetSmtpClientsOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<SmtpClientRecordTableSystemData,SetSmtpClientsOperation>
        {
            public EnsurePreconditionsSetSmtpClientsOperation(AnynodemonConfigService.Imp closure,XzwoSystemSession session,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration,boolean removeTraceDirectory)
            {
                super(closure,session,token,systemIdentifier,csConfiguration,removeTraceDirectory);
            }

            @Override
            protected SetSmtpClientsOperation newSetValueAndSaveOperation()
            {
                return new SetSmtpClientsOperation(fixClosure,fixToken,fixSystemIdentifier,fixCsConfiguration);
            }
        }

        /**
         * Event transport table variant of the same sequence.
         */
        private static final class EnsurePreconditionsSetEventTransportsOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<EventTransportTableSystemData,SetEventTransportsOperation>
        {
            public EnsurePreconditionsSetEventTransportsOperation(AnynodemonConfigService.Imp closure,XzwoSystemSession session,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration,boolean removeTraceDirectory)
            {
                super(closure,session,token,systemIdentifier,csConfiguration,removeTraceDirectory);
            }

            @Override
            protected SetEventTransportsOperation newSetValueAndSaveOperation()
            {
                return new SetEventTransportsOperation(fixClosure,fixToken,fixSystemIdentifier,fixCsConfiguration);
            }
        }

        /**
         * To-do task options variant of the same sequence.
         */
        private static final class EnsurePreconditionsSetToDoTasksOptionsOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<AnynodemonToDoTasksOptionsSystemData,SetToDoTasksOptionsOperation>
        {
            public EnsurePreconditionsSetToDoTasksOptionsOperation(AnynodemonConfigService.Imp closure,XzwoSystemSession session,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration,boolean removeTraceDirectory)
            {
                super(closure,session,token,systemIdentifier,csConfiguration,removeTraceDirectory);
            }

            @Override
            protected SetToDoTasksOptionsOperation newSetValueAndSaveOperation()
            {
                return new SetToDoTasksOptionsOperation(fixClosure,fixToken,fixSystemIdentifier,fixCsConfiguration);
            }
        }

        /**
         * Tracing options variant of the same sequence.
         */
        private static final class EnsurePreconditionsSetTracingOptionsOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<TracingOptionsSystemData,SetTracingOptionsOperation>
        {
            public EnsurePreconditionsSetTracingOptionsOperation(AnynodemonConfigService.Imp closure,XzwoSystemSession session,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration,boolean removeTraceDirectory)
            {
                super(closure,session,token,systemIdentifier,csConfiguration,removeTraceDirectory);
            }

            @Override
            protected SetTracingOptionsOperation newSetValueAndSaveOperation()
            {
                return new SetTracingOptionsOperation(fixClosure,fixToken,fixSystemIdentifier,fixCsConfiguration);
            }
        }

        /**
         * Stores the partitioning value. It passes false and the "PARTITIONING" key to the base,
         * unlike the table and options operations further down, which pass true.
         */
        private static final class SetPartitioningOperation extends SetValueAndSaveOperation<AnynodemonPartitioningSystemData>
        {
            public SetPartitioningOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                super(closure,token,systemIdentifier,csConfiguration,false,"PARTITIONING");
            }

            /**
             * Reports the closure's current partitioning value, which stays empty until a value
             * has been set.
             */
            @Override
            protected Optional<AnynodemonPartitioningSystemData> resultFromClosureImpl()
            {
                return fixClosure.extPartitioning;
            }
        }

        /**
         * Stores the system identifier. Like partitioning, it passes false to the base.
         */
        private static final class SetSystemIdentifierOperation extends SetValueAndSaveOperation<PbIdentifierSystemData>
        {
            public SetSystemIdentifierOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                super(closure,token,systemIdentifier,csConfiguration,false,"SYSTEM_IDENTIFIER");
            }

            @Override
            protected Optional<PbIdentifierSystemData> resultFromClosureImpl()
            {
                return fixClosure.extSystemIdentifier;
            }
        }

        /**
         * Stores the config value and passes true to the base. The same holds for the operations
         * that follow.
         */
        private static final class SetConfigOperation extends SetValueAndSaveOperation<AnynodemonConfigSystemData>
        {
            public SetConfigOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                super(closure,token,systemIdentifier,csConfiguration,true,"CONFIG");
            }

            @Override
            protected Optional<AnynodemonConfigSystemData> resultFromClosureImpl()
            {
                return fixClosure.extConfig;
            }
        }

        /**
         * Stores the IPC server table and reads its result from the closure.
         */
        private static final class SetIpcServersOperation extends SetValueAndSaveOperation<IpcServerRecordTableSystemData>
        {
            public SetIpcServersOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                super(closure,token,systemIdentifier,csConfiguration,true,"IPC_SERVERS");
            }

            @Override
            protected Optional<IpcServerRecordTableSystemData> resultFromClosureImpl()
            {
                return fixClosure.extIpcServers;
            }
        }

        /**
         * Stores the SMTP client table and reads its result from the closure.
         */
        private static final class SetSmtpClientsOperation extends SetValueAndSaveOperation<SmtpClientRecordTableSystemData>
        {
            public SetSmtpClientsOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                super(closure,token,systemIdentifier,csConfiguration,true,"SMTP_CLIENTS");
            }

            @Override
            protected Optional<SmtpClientRecordTableSystemData> resultFromClosureImpl()
            {
                return fixClosure.extSmtpClients;
            }
        }

        /**
         * Stores the event transport table under the "EVENT_TRANSPORT" key.
         */
        private static final class SetEventTransportsOperation extends SetValueAndSaveOperation<EventTransportTableSystemData>
        {
            public SetEventTransportsOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                super(closure,token,systemIdentifier,csConfiguration,true,"EVENT_TRANSPORT");
            }

            @Override
            protected Optional<EventTransportTableSystemData> resultFromClosureImpl()
            {
                return fixClosure.extEventTransports;
            }
        }

        /**
         * Stores the to-do task options.
         */
        private static final class SetToDoTasksOptionsOperation extends SetValueAndSaveOperation<AnynodemonToDoTasksOptionsSystemData>
        {
            public SetToDoTasksOptionsOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                super(closure,token,systemIdentifier,csConfiguration,true,"TO_DO_TASKS_OPTIONS");
            }

            @Override
            protected Optional<AnynodemonToDoTasksOptionsSystemData> resultFromClosureImpl()
            {
                return fixClosure.extToDoTasksOptions;
            }
        }

        /**
         * Stores the tracing options.
         */
        private static final class SetTracingOptionsOperation extends SetValueAndSaveOperation<TracingOptionsSystemData>
        {
            public SetTracingOptionsOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                super(closure,token,systemIdentifier,csConfiguration,true,"TRACING_OPTIONS");
            }

            @Override
            protected Optional<TracingOptionsSystemData> resultFromClosureImpl()
            {
                return fixClosure.extTracingOptions;
            }
        }
    }

}
