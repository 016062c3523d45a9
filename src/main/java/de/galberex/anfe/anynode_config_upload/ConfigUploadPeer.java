/*
 * Runs one configuration upload as a halting async task. It receives the file into memory, hands
 * it to the selected backend, turns the backend's answer into a status configuration and reports
 * progress to an RPC client session. ConfigUploadPeer only wraps Imp, which does the work through
 * a state machine. That machine moves from UploadingState to UpdatingState and then to EndState,
 * and each error goes straight to EndState. Each task run calls runImpl, which advances the
 * machine. States attach the task as end signalable on the upload connection or the backend
 * future, so completions schedule another run. After a successful update, getConfig holds the
 * result.
 */
package de.galberex.anfe.anynode_config_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodePartitioning;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.MemoryFileUploadConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.CsConfigurationUpdaters;

import java.util.concurrent.TimeUnit;

public final class ConfigUploadPeer extends AsyncHaltTaskTemplate
{
    //
    //  Class
    //

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ConfigUploadPeer.class);

    //
    //  Factory
    //

    public static ConfigUploadPeer newInstance(final IdBasedFileUploadConnection idBasedFileUploadConnection,
                                               final RpcServerClientSession eventTransferSession,
                                               final BackendSelectionService backendSelectionService,
                                               final PbIntUnsigned maxFileSize,
                                               final TraceAnchorFactory anchorFactory)
    {
        // The factory creates Imp and passes it to the peer. The finally block drops the reference
        // taken here, whether construction works or throws.
        final Imp imp = new Imp(idBasedFileUploadConnection, eventTransferSession, backendSelectionService, maxFileSize, anchorFactory);
        try
        {
            return new ConfigUploadPeer(imp);
        }
        finally
        {
            References.cleanup(imp);
        }
    }

    //
    //  Object
    //

    private ConfigUploadPeer(final Imp imp)
    {
        super(SORT, imp);
    }

    //
    //  Ext
    //

    public PbOptional<ConfigStatusConfiguration> getConfig()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            // This stays empty until UpdatingState has converted a backend answer, and stays empty
            // on any error path.
            return imp().getConfig();
        }
    }

    //
    //  Imp
    //

    private Imp imp()
    {
        return (Imp) imp;
    }

    //
    //  Implementation
    //

    static final class Imp extends AsyncHaltTaskTemplate.Imp
    {
        //
        //  Class
        //

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Each status event carries the file identifier and the stored ConfigUploadStatus, and is
         * sent only when the status changes.
         */
        private static final RpcEventName CONFIG_UPLOAD_STATUS_EVENT_NAME =
                RpcEventName.newInstance("ANYNODEFE_CONFIG_UPLOAD_STATUS");

        /**
         * The finished event carries only the file identifier and is sent from EndState.
         */
        private static final RpcEventName CONFIG_UPLOAD_FINISHED_EVENT_NAME =
                RpcEventName.newInstance("ANYNODEFE_CONFIG_UPLOAD_FINISHED");

        //
        //  Fix
        //

        private final int fixFileIdentifier;

        /**
         * It wraps the id-based connection and keeps the received bytes in memory, up to
         * maxFileSize. It is cleaned up in EndState.
         */
        private final MemoryFileUploadConnection fixConnection;

        private final RpcServerClientSession fixEventTransferSession;
        private final BackendSelectionService fixBackendSelectionService;

        /**
         * This drives the three inner states. Each runImpl call moves it one step forward.
         */
        private final StateMachine fixStateMachine;

        /**
         * While this timer is scheduled, UploadingState sends no new progress event, which limits
         * them to one every 500 ms.
         */
        private final Timer fixStatusTimer;

        //
        //  Int
        //

        private ConfigUploadStatus intStatus;

        //
        //  Ext
        //

        private PbOptional<ConfigStatusConfiguration> extConfig;

        //
        //  Object
        //

        private Imp(final IdBasedFileUploadConnection idBasedFileUploadConnection,
                    final RpcServerClientSession eventTransferSession,
                    final BackendSelectionService backendSelectionService,
                    final PbIntUnsigned maxFileSize,
                    final TraceAnchorFactory anchorFactory)
        {
            super(SORT, ConfigUploadPeer.class, anchorFactory);
            PbArguments.checkNotNull(idBasedFileUploadConnection, "idBasedFileUploadConnection");
            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

            fixFileIdentifier = idBasedFileUploadConnection.getFileIdentifier();
            fixConnection = MemoryFileUploadConnection.newInstance(idBasedFileUploadConnection, maxFileSize, isTrs.parentAnchorFactory());

            // Both collaborators are retained here and let go in onReleaseImpl.
            fixEventTransferSession = References.retain(eventTransferSession);
            fixBackendSelectionService = References.retain(backendSelectionService);

            fixStateMachine = StateMachine.newInstance();
            fixStatusTimer = isTask.newTimer();

            // The starting status is the default instance, so the first different status is always
            // sent.
            intStatus = ConfigUploadStatus.getDefaultInstance();

            extConfig = PbOptional.empty();

            isTrs.setProperty("identifier", fixFileIdentifier);
        }

        //
        //  Ext
        //

        public PbOptional<ConfigStatusConfiguration> getConfig()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                return extConfig;
            }
        }

        //
        //  Reference
        //

        @Override
        protected void onReleaseImpl()
        {
            // FixReferenceCounter

            References.cleanup(fixEventTransferSession);
            References.cleanup(fixBackendSelectionService);
            References.cleanup(fixStatusTimer);
        }

        //
        //  Task
        //

        @Override
        protected void startImpl()
        {
            // The first state is set, then the task is scheduled so runImpl runs
            // UploadingState.execute.
            fixStateMachine.start(new UploadingState());
            isTask.schedule();
        }

        //
        //  Transfer
        //

        private void externalizeStatus(final ConfigUploadStatus status)
        {
            // Only a status change is stored, traced and sent. For example, sending "Uploading:
            // 100 Bytes" twice in a row causes one event.
            if (!intStatus.equals(status))
            {
                intStatus = status;
                isTrs.setProperty("status", intStatus.store());

                final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();

                // The identifier lets the client match events to its upload when several are
                // running.
                payloadBuilder.setValueInt("identifier", fixFileIdentifier);
                payloadBuilder.setStore("status", intStatus.store());

                fixEventTransferSession.send(CONFIG_UPLOAD_STATUS_EVENT_NAME, payloadBuilder.build());
            }
        }

        private void externalizeFinished()
        {
            final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();

            payloadBuilder.setValueInt("identifier", fixFileIdentifier);

            fixEventTransferSession.send(CONFIG_UPLOAD_FINISHED_EVENT_NAME, payloadBuilder.build());
        }

        //
        //  Execution
        //

        @Override
        protected void runImpl()
        {
            // When a halt has been asked for, an error status is reported and EndState is forced.
            // proceed then runs EndState, which sends the finished event and halts.
            if (extHalt)
            {
                externalizeStatus(ConfigUploadStatus.newInstance(ConfigUploadState.ERROR, "Upload failed: Service unavailable."));
                fixStateMachine.assignState(new EndState());
            }
            fixStateMachine.proceed();
        }

        //
        //  States
        //

        private class UploadingState extends StateMachine.State
        {
            @Override
            public void enter()
            {
                // When the upload ends, the task is scheduled so execute can pick up the file.
                fixConnection.addEndSignalable(isTask.asSignalable());
            }

            @Override
            public void execute()
            {
                // Progress is reported only when the throttle timer has run out, and then the
                // timer is started again.
                if (!fixStatusTimer.isScheduled())
                {
                    final PbOptional<PbLongUnsigned> totalBytes = fixConnection.getTotalBytes();
                    final PbLongUnsigned uploadedBytes = fixConnection.getUploadedBytes();
                    if (totalBytes.isPresent())
                    {
                        // The message shows received and announced sizes, for example "Uploading:
                        // 2048 / 10485760 Bytes". When no total is known, only the received count
                        // is shown.
                        externalizeStatus(ConfigUploadStatus.newInstance(ConfigUploadState.UPLOADING,
                                String.format("Uploading: %d / %d Bytes", uploadedBytes.longValue(), totalBytes.get().longValue())));
                    }
                    else
                    {
                        externalizeStatus(ConfigUploadStatus.newInstance(ConfigUploadState.UPLOADING,
                                String.format("Uploading: %d Bytes", uploadedBytes.longValue())));
                    }
                    fixStatusTimer.schedule(500, TimeUnit.MILLISECONDS);
                }

                // Until the connection reports its end, execute only reports progress.
                if (!fixConnection.isEnd())
                {
                    return;
                }

                final PbOptional<PbBuffer> fileBuffer = fixConnection.getReceiveBuffer();
                // No buffer at the end means the upload was cancelled or went over the size limit,
                // and both are reported as one error.
                if (!fileBuffer.isPresent())
                {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "execute", "File buffer not present.");
                    externalizeStatus(ConfigUploadStatus.newInstance(ConfigUploadState.ERROR, "Upload failed: Canceled or maximum file size exceeded."));
                    fixStateMachine.assignState(new EndState());
                }
                else
                {
                    // The file is read as a text-encoded PbStore and passed on to the backend
                    // step.
                    final PbStore store = PbStore.decodeFromTextBuffer(fileBuffer.get());
                    fixStateMachine.assignState(new UpdatingState(store));
                }
            }

            @Override
            public void leave()
            {
                // Leaving stops progress reports and takes the task off the connection's end
                // signal, so no further connection events wake it.
                fixStatusTimer.unschedule();
                fixConnection.removeEndSignalable(isTask.asSignalable());
            }
        }

        private class UpdatingState extends StateMachine.State
        {
            //
            //  State 
            //

            private PbStore configStore;

            //
            //  Execution 
            //

            private PbFutureResult<PbStore, AnynodeBackendException> result;

            //
            //  Object
            //

            private UpdatingState(final PbStore configStore)
            {
                super();
                PbArguments.checkNotNull(configStore, "configStore");
                this.configStore = configStore;
            }

            //
            //  State
            //

            @Override
            public void enter()
            {
                isTrs.append(getClass(), "execute", "Updating configuration...");
                externalizeStatus(ConfigUploadStatus.newInstance(ConfigUploadState.UPDATING, "Updating configuration..."));

                final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
                try
                {
                    // The update runs asynchronously. The backend reference is released in finally
                    // because only the returned future is needed after this.
                    result = backend.anynodeBackend().updateCsConfig(configStore);
                    // When the future ends, the task is scheduled so execute can read the outcome.
                    result.addEndSignalable(isTask.asSignalable());
                }
                finally
                {
                    References.cleanup(backend);
                }
            }

            @Override
            public void execute()
            {
                // Until the backend answers, execute does nothing.
                if (!result.isEnd())
                {
                    return;
                }

                final PbStore updatedConfigStore;
                try
                {
                    // get throws AnynodeBackendException when the update failed, and that leads to
                    // the error status.
                    updatedConfigStore = result.get();
                }
                catch (AnynodeBackendException e)
                {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Updating configuration failed.", e, false);
                    externalizeStatus(ConfigUploadStatus.newInstance(ConfigUploadState.ERROR, "Updating configuration failed."));
                    fixStateMachine.assignState(new EndState());
                    return;
                }
                isTrs.append(getClass(), "execute", "Updating configuration successful.");

                CsConfiguration updatedConfig = CsConfiguration.restore(updatedConfigStore);
                // The restored configuration goes through the updaters before conversion.
                updatedConfig = CsConfigurationUpdaters.update(isTrs, updatedConfig);
                try
                {
                    // The updated configuration is converted into a partitioning. Each new
                    // identifier it needs comes from a random PbIdentifier. A failed conversion
                    // reports the exception message as the error status.
                    extConfig = PbOptional.of(AnynodePartitioning.fromCsConfiguration(updatedConfig, () -> PbIdentifier.newRandomInstance()).getConfig());
                }
                catch (PbConversionException e)
                {
                    isTrs.setNotable();
                    isTrs.appendException(getClass(), "execute", "The conversion of the CsConfiguration failed.", e);
                    externalizeStatus(ConfigUploadStatus.newInstance(ConfigUploadState.ERROR, e.getMessage()));
                    fixStateMachine.assignState(new EndState());
                    return;
                }

                // The converted configuration is written to the trace as a buffer before the
                // completed status goes out.
                isTrs.appendBuffer(getClass(), "execute", "Upload completed.", extConfig.get().store(false, false, false), false);
                externalizeStatus(ConfigUploadStatus.newInstance(ConfigUploadState.UPLOAD_COMPLETED, "Upload completed."));
                fixStateMachine.assignState(new EndState());
            }

            @Override
            public void leave()
            {
                // Leaving takes the task off the future's end signal so it is not woken again.
                result.removeEndSignalable(isTask.asSignalable());
            }
        }

        private class EndState extends StateMachine.State
        {
            @Override
            public void execute()
            {
                // Every path, success, error or halt, ends here, so the finished event always
                // follows the final status event.
                externalizeFinished();

                // The received file data is freed once the upload is done.
                References.cleanup(fixConnection);

                isTrs.append(getClass(), "execute", "Task halt.");
                // Halting ends the task, and no further state runs after this.
                isTask.halt();
            }
        }
    }
}
