/*
 * Receives an uploaded configuration file into memory, decodes it as a text store, sends it to the
 * selected backend as a configuration update, and turns the returned configuration into a
 * ConfigStatusConfiguration that callers can read. The outer reference-counted object only takes
 * its monitor, rejects calls after release, and on release halts and frees its Imp. Imp drives a
 * task-based state machine: Uploading waits for the connection to end, Updating waits for the
 * backend result, and End sends a finished event, frees the connection and halts the task. Each
 * status change goes to the client session as a status event, and the task, the states and Imp's
 * public methods all work under Imp's monitor.
 */
package de.galberex.anfe.configuration.file_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodePartitioning;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.MemoryFileUploadConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.CsConfigurationUpdaters;

import java.util.concurrent.TimeUnit;

/**
 * Public handle around Imp; every public method takes this object's monitor and fails once the
 * object is released before delegating.
 */
public final class ImportObjectsUploadPeer extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            ImportObjectsUploadPeer.class);

    /**
     * Owned exclusively by this wrapper: created in the constructor, halted and cleaned up in
     * onRelease.
     */
    private final Imp imp;

    /**
     * Without an anchor factory the trace stream stays unanchored until completeAnchor is called.
     */
    public static ImportObjectsUploadPeer newInstance(IdBasedFileUploadConnection fileUploadConnection, RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService) {
        return newInstance(fileUploadConnection, eventTransferSession, backendsService, backendSelectionService, PbOptional.empty());
    }

    public static ImportObjectsUploadPeer newInstance(IdBasedFileUploadConnection fileUploadConnection, RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        return newInstance(fileUploadConnection, eventTransferSession, backendsService, backendSelectionService, PbOptional.of(anchorFactory));
    }

    /**
     * All overloads end here; the constructor builds Imp, and building Imp already starts its
     * task, so the upload is watched from construction on.
     */
    public static ImportObjectsUploadPeer newInstance(IdBasedFileUploadConnection fileUploadConnection, RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new ImportObjectsUploadPeer(fileUploadConnection, eventTransferSession, backendsService, backendSelectionService, anchorFactory);
    }

    private ImportObjectsUploadPeer(IdBasedFileUploadConnection fileUploadConnection, RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        imp = Imp.newInstance(fileUploadConnection, eventTransferSession, backendsService, backendSelectionService, anchorFactory);
    }

    /**
     * Imp repeats the null and release checks under its own monitor before creating and completing
     * the anchor on its trace stream.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Empty until the Updating state has converted the backend's configuration; a failed upload or
     * update leaves it empty.
     */
    public PbOptional<ConfigStatusConfiguration> getConfig() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getConfig();
        }
    }

    /**
     * Halt must come before cleanup: halt sets the flag and schedules the task while Imp is still
     * alive. Halt asserts it was not already called, so this path may run only once per Imp.
     */
    @Override
    protected void onRelease() {
        imp.halt();
        References.cleanup(imp);
    }

    /**
     * Owns the upload connection, the retained services and the task; all mutable state is touched
     * only under isMonitor.
     */
    final static class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                Imp.class);

        /**
         * Status events carry the file identifier and the status store; the finished event carries
         * only the identifier.
         */
        private static final RpcEventName IMPORT_OBJECTS_UPLOAD_STATUS_EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_IMPORT_OBJECTS_UPLOAD_STATUS");
        private static final RpcEventName IMPORT_OBJECTS_UPLOAD_FINISHED_EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_IMPORT_OBJECTS_UPLOAD_FINISHED");

        /**
         * Start runs after the constructor so the task closure and the initial UploadingState are
         * in place before the first scheduled run.
         */
        public static Imp newInstance(IdBasedFileUploadConnection fileUploadConnection, RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {

            final Imp instance = new Imp(fileUploadConnection, eventTransferSession, backendsService, backendSelectionService, anchorFactory);

            instance.start();

            return instance;
        }

        // CONNECTION / CONTEXT
        private final TraceStream isTrs = Trace.newStream(ImportObjectsUploadPeer.class);
        // TASK
        private final Task isTask = Task.newInstance(new TaskFunc());
        // FIX DATA
        private final int fixFileIdentifier;
        /**
         * Created by Imp and freed by EndState rather than onRelease, so it lives exactly until
         * the state machine ends.
         */
        private final MemoryFileUploadConnection fixConnection;
        /**
         * Each retained service reference is released in onRelease.
         */
        private final RpcServerClientSession fixEventTransferSession;
        private final BackendsService fixBackendsService;
        private final BackendSelectionService fixBackendSelectionService;
        // INT STATE MACHINE
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        /**
         * Throttles progress reports: while it is scheduled, Uploading skips sending a new byte
         * count, so at most one progress status goes out per 500 ms.
         */
        private final Timer fixStatusTimer = isTask.newTimer();
        /**
         * Last status sent; externalizeStatus compares against it so unchanged statuses are not
         * resent.
         */
        private ImportObjectsUploadStatus intStatus = ImportObjectsUploadStatus.getDefaultInstance();

        // EXT DATA
        private PbOptional<ConfigStatusConfiguration> extConfig = PbOptional.empty();
        /**
         * Set once by halt and checked at the start of every task run.
         */
        private boolean extHalt;

        private Imp(IdBasedFileUploadConnection fileUploadConnection, RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);

            // Every argument must be non-null, including the optional anchor factory itself, whose
            // content may still be empty.
            PbArguments.checkNotNull(fileUploadConnection, "idBasedFileUploadConnection");
            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }

            fixFileIdentifier = fileUploadConnection.getFileIdentifier();
            // The in-memory connection is limited to 1048576 bytes; the Uploading state treats an
            // absent receive buffer as cancelled or oversized.
            fixConnection = MemoryFileUploadConnection.newInstance(fileUploadConnection, PbIntUnsigned.valueOf(1048576),
                    isTrs.parentAnchorFactory());
            // Retained because Imp keeps these beyond the caller's reference; onRelease releases
            // them.
            fixEventTransferSession = References.retain(eventTransferSession);
            fixBackendsService = References.retain(backendsService);
            fixBackendSelectionService = References.retain(backendSelectionService);

            isTrs.setProperty("identifier", fixFileIdentifier);
        }

        /**
         * Can be called after construction to anchor a stream that was created without an anchor
         * factory.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Returns the value written by the Updating state under the same monitor, so callers see
         * either empty or the complete converted configuration.
         */
        public PbOptional<ConfigStatusConfiguration> getConfig() {
            synchronized (isMonitor) {
                checkReleased();
                return extConfig;
            }
        }

        /**
         * Calling halt twice fails the assertion. Scheduling the task lets run see the flag,
         * report "Service unavailable" as an error and move to EndState.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                PbAsserts.assertFalse(extHalt, "extHalt");
                extHalt = true;
                isTrs.append(getClass(), "halt", "Initiate Halt...");
                isTask.schedule();
            }
        }

        /**
         * The connection is not released here; EndState does that, and the timer and trace stream
         * go last with the other fixed resources.
         */
        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");

                References.cleanup(fixEventTransferSession);

                References.cleanup(fixStatusTimer);

                References.cleanup(fixBackendsService);
                References.cleanup(fixBackendSelectionService);

                References.cleanup(isTrs);
            }
        }

        /**
         * The closure is set before the state machine starts; starting enters UploadingState,
         * which registers the task on the connection's end signal, and the first schedule then
         * lets it report initial progress.
         */
        private void start() {
            isTask.setClosure(this);

            fixStateMachine.start(new UploadingState());

            isTask.schedule();

        }

        /**
         * Sends only on change: repeating "Uploading: 2048 Bytes" with no new data produces no
         * event, while the first status always differs from the default instance and is sent.
         */
        private void externalizeStatus(final ImportObjectsUploadStatus status) {

            if (!intStatus.equals(status)) {
                intStatus = status;
                isTrs.setProperty("status", intStatus.store());

                final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                payloadBuilder.setValueInt("identifier", fixFileIdentifier);
                payloadBuilder.setStore("status", intStatus.store());
                fixEventTransferSession.send(IMPORT_OBJECTS_UPLOAD_STATUS_EVENT_NAME, payloadBuilder.build());
            }
        }

        /**
         * Carries only the identifier; the outcome must be read from the last status event sent
         * before it.
         */
        private void externalizeFinished() {
            final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
            payloadBuilder.setValueInt("identifier", fixFileIdentifier);
            fixEventTransferSession.send(IMPORT_OBJECTS_UPLOAD_FINISHED_EVENT_NAME, payloadBuilder.build());
        }

        private final class TaskFunc implements Task.TaskFunction {

            /**
             * The halt check comes before proceed, so after a halt the state machine continues
             * from EndState instead of the upload or update state.
             */
            public void run(Task task) {
                synchronized (isMonitor) {
                    checkReleased();

                    if (extHalt) {
                        externalizeStatus(ImportObjectsUploadStatus.newInstance(ImportObjectsUploadState.ERROR, "Upload failed: Service unavailable."));
                        fixStateMachine.assignState(new EndState());
                    }

                    fixStateMachine.proceed();
                }
            }
        }

        /**
         * First state: reports progress until the upload connection ends, then either fails or
         * hands the decoded store to UpdatingState.
         */
        private class UploadingState extends StateMachine.State {
            @Override
            public void enter() {
                // The task is woken when the connection ends; leave removes this registration
                // again.
                fixConnection.addEndSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // With the timer not scheduled, a report is sent and the timer is armed for 500
                // ms; runs within that window skip reporting.
                if (!fixStatusTimer.isScheduled()) {
                    final PbOptional<PbLongUnsigned> totalBytes = fixConnection.getTotalBytes();
                    final PbLongUnsigned uploadedBytes = fixConnection.getUploadedBytes();
                    // With a known total the text reads like "Uploading: 2048 / 4096 Bytes",
                    // otherwise like "Uploading: 2048 Bytes".
                    if (totalBytes.isPresent()) {
                        externalizeStatus(ImportObjectsUploadStatus.newInstance(ImportObjectsUploadState.UPLOADING,
                                String.format("Uploading: %d / %d Bytes", uploadedBytes.longValue(), totalBytes.get().longValue())));
                    } else {
                        externalizeStatus(ImportObjectsUploadStatus.newInstance(ImportObjectsUploadState.UPLOADING,
                                String.format("Uploading: %d Bytes", uploadedBytes.longValue())));
                    }

                    fixStatusTimer.schedule(500L, TimeUnit.MILLISECONDS);
                }

                // Keeps waiting until the connection signals its end; the end signal schedules the
                // task again.
                if (!fixConnection.isEnd()) {
                    return;
                }

                final PbOptional<PbBuffer> fileBuffer = fixConnection.getReceiveBuffer();

                // An ended connection without a buffer is reported as cancelled or over the size
                // limit and goes straight to EndState.
                if (!fileBuffer.isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "execute", "File buffer not present.");

                    externalizeStatus(ImportObjectsUploadStatus.newInstance(ImportObjectsUploadState.ERROR,
                            "Upload failed: Cancelled or maximum file size exceeded."));
                    fixStateMachine.assignState(new EndState());

                    return;
                }

                final PbStore store;
                try {
                    // Any runtime failure while decoding the text buffer counts as an invalid
                    // file.
                    store = PbStore.decodeFromTextBuffer(fileBuffer.get());
                } catch (RuntimeException e) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "execute", "Decoding the file failed.");

                    externalizeStatus(ImportObjectsUploadStatus.newInstance(ImportObjectsUploadState.ERROR,
                            "Upload failed: Invalid file."));
                    fixStateMachine.assignState(new EndState());

                    return;
                }

                // A decode failure from decodeFromTextBuffer ends in EndState above.
                fixStateMachine.assignState(new UpdatingState(store));

            }

            @Override
            public void leave() {
                // Stops progress reports and end signals, so neither the timer nor the connection
                // wakes the task for this state after it is left.
                fixStatusTimer.unschedule();
                fixConnection.removeEndSignalable(isTask.asSignalable());
            }

        }

        /**
         * Sends the decoded store to the backend selected at entry and waits asynchronously for
         * the updated configuration.
         */
        private class UpdatingState extends StateMachine.State {

            private PbStore configStore;
            /**
             * Stays null if enter fails because no backend is selected; leave checks for that.
             */
            private PbFutureResult<PbStore, AnynodeBackendException> result;

            private UpdatingState(PbStore configStore) {
                PbArguments.checkNotNull(configStore, "configStore");

                this.configStore = configStore;
            }

            @Override
            public void enter() {
                isTrs.append(getClass(), "execute", "Updating configuration...");
                externalizeStatus(ImportObjectsUploadStatus.newInstance(ImportObjectsUploadState.UPDATING, "Updating configuration..."));

                // The backend is looked up once for the selection current at entry; a later change
                // of selection does not affect this update.
                final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());

                try {
                    // Without a selected backend the update fails at once and the state machine
                    // moves to EndState.
                    if (!backend.isPresent()) {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "execute", "Updating configuration failed: No Backend selected.");

                        externalizeStatus(ImportObjectsUploadStatus.newInstance(ImportObjectsUploadState.ERROR,
                                "Updating configuration failed: No Backend selected."));
                        fixStateMachine.assignState(new EndState());

                        return;
                    }

                    // The update runs asynchronously; its end signal schedules the task, which
                    // then runs execute.
                    result = backend.get().anynodeBackend().updateCsConfig(configStore);
                    result.addEndSignalable(isTask.asSignalable());
                } finally {
                    // The backend reference is released on both paths, since only the result
                    // future is kept.
                    References.cleanup(backend);
                }
            }

            @Override
            public void execute() {
                // Returns until the backend result has ended, leaving the task idle until the end
                // signal schedules it.
                if (!result.isEnd()) {
                    return;
                }

                final PbStore updatedConfigStore;
                try {
                    // A backend failure arrives as an AnynodeBackendException from get and is
                    // reported as a generic update failure.
                    updatedConfigStore = result.get();
                } catch (AnynodeBackendException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Updating configuration failed.", e, false);

                    externalizeStatus(ImportObjectsUploadStatus.newInstance(ImportObjectsUploadState.ERROR,
                            "Updating configuration failed."));
                    fixStateMachine.assignState(new EndState());

                    return;
                }

                isTrs.append(getClass(), "execute", "Updating configuration successful.");

                // The returned store is restored to a CsConfiguration and passed through the
                // updaters before conversion.
                CsConfiguration updatedConfig = CsConfigurationUpdaters.update(isTrs, CsConfiguration.restore(updatedConfigStore));

                //check if the configuration is convertable
                try {
                    // Conversion uses fresh random identifiers; on failure extConfig stays empty
                    // and the exception message becomes the client's error text.
                    extConfig = PbOptional.of(AnynodePartitioning.fromCsConfiguration(updatedConfig, () -> PbIdentifier.newRandomInstance()).getConfig());
                } catch (PbConversionException e) {
                    isTrs.setNotable();
                    isTrs.appendException(getClass(), "execute", "The conversion of the CsConfiguration failed.", e);
                    externalizeStatus(ImportObjectsUploadStatus.newInstance(ImportObjectsUploadState.ERROR, e.getMessage()));
                    fixStateMachine.assignState(new EndState());
                    return;
                }

                isTrs.appendBuffer(getClass(), "execute", "Upload completed.", extConfig.get(), false);

                // Only this path reports UPLOAD_COMPLETED, and only after extConfig is set, so a
                // caller seeing it can read the configuration.
                externalizeStatus(ImportObjectsUploadStatus.newInstance(ImportObjectsUploadState.UPLOAD_COMPLETED, "Upload completed."));

                fixStateMachine.assignState(new EndState());
            }

            @Override
            public void leave() {
                // The result may be null when enter left early because no backend was selected.
                if (result != null) {
                    result.removeEndSignalable(isTask.asSignalable());
                }
            }

        }

        /**
         * Terminal state reached by every path, including halt: sends the finished event, frees
         * the upload connection and halts the task.
         */
        private class EndState extends StateMachine.State {
            @Override
            public void execute() {
                externalizeFinished();
                References.cleanup(fixConnection);
                isTrs.append(getClass(), "execute", "Task halt.");
                isTask.halt();
            }

        }
    }
}
