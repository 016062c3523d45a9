/*
 * Copies a series of uploaded files from a multipart upload connection service into resource files
 * under one upload path, and reports progress to an RPC client session as status events. The
 * public peer wraps an Imp task whose state machine starts in an uploading state. On each task run
 * that state takes the next file connection, opens a write client for the upload path plus the
 * file name, copies received buffers into it chunk by chunk and records each finished file. A
 * caught exception or a halt request moves the machine to an end state, which releases the
 * connection service, asserts the end signal and halts the task. Callers watch the end and error
 * signals and read the set of uploaded file names.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteException;
import de.galberex.anfe.web_backend.file_upload.IdBasedMultipartFileUploadConnectionsService;
import de.galberex.anfe.web_backend.file_upload.MultipartFileUploadConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStringSet;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameSet;

import java.util.concurrent.TimeUnit;

/**
 * Public handle around the Imp. Each accessor locks the handle's monitor, checks that the handle
 * is not released and then delegates to the Imp, which locks its own monitor again.
 */
public final class ResourceExplorerFileUploadPeer extends AsyncHaltTaskTemplate {
    public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ResourceExplorerFileUploadPeer.class);

    static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        private final static RpcEventName UPLOAD_STATUS_EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_RESOURCE_FILE_UPLOAD_STATUS");

        /**
         * Connection identifier of the service. It goes into every status event and the trace, so
         * the client can match events to this upload.
         */
        private final int fixFileIdentifier;
        private final ResName fixUploadPath;
        private final IdBasedMultipartFileUploadConnectionsService fixConnectionsService;
        private final RpcServerClientSession fixEventTransferSession;
        private final ResourceExplorerAdapter fixAdapter;
        /**
         * Full resource names (upload path plus file name) of files whose data was fully received
         * and written.
         */
        private final ResNameSet.Builder uploadedFiles = ResNameSet.Builder.newInstance();
        /**
         * Raw file names that were rejected because they are not valid name components.
         */
        private final PbStringSet.Builder uploadedFailedFiles = PbStringSet.Builder.newInstance();
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        /**
         * Throttles progress messages: no new progress status is built while it is scheduled, so
         * at most one goes out per 500 ms.
         */
        private final Timer fixStatusTimer = isTask.newTimer();
        private final Signal extErrorSignal = Signal.newInstance();
        private final Signal extEndSignal = Signal.newInstance();

        /**
         * Last status sent. externalizeStatus compares against it so that an unchanged status is
         * not sent again.
         */
        private ResourceExplorerFileUploadStatus intStatus = ResourceExplorerFileUploadStatus.getDefaultInstance();

        /**
         * Retains the service, session and adapter. It also registers the task on the service's
         * error and end signals, so a failure or end of the whole upload reaches the task even
         * before the uploading state registers further.
         */
        private Imp(final IdBasedMultipartFileUploadConnectionsService idBasedMultipleFileUploadConnection,
                    final ResName uploadPath,
                    final RpcServerClientSession eventTransferSession,
                    final ResourceExplorerAdapter adapter,
                    final PbLongPositive maxFileSize,
                    final TraceAnchorFactory anchorFactory) {
            super(SORT, ResourceExplorerFileUploadPeer.class, anchorFactory);

            PbArguments.checkNotNull(idBasedMultipleFileUploadConnection, "idBasedMultipleFileUploadConnection");
            PbArguments.checkNotNull(uploadPath, "uploadPath");
            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(adapter, "adapter");

            fixFileIdentifier = idBasedMultipleFileUploadConnection.getConnectionIdentifier();
            fixUploadPath = uploadPath;
            // Retained here, but released by EndState.execute rather than by onReleaseImpl.
            fixConnectionsService = References.retain(idBasedMultipleFileUploadConnection);
            fixConnectionsService.completeAnchor(isTrs.parentAnchorFactory());
            fixConnectionsService.addErrorSignalable(isTask.asSignalable());
            fixConnectionsService.addEndSignalable(isTask.asSignalable());

            fixEventTransferSession = References.retain(eventTransferSession);
            fixAdapter = References.retain(adapter);

            isTrs.setProperty("identifier", fixFileIdentifier);
        }

        public ResName getFilePath() {
            synchronized (isMonitor) {
                checkReleased();
                return fixUploadPath;
            }
        }

        /**
         * Returns the builder field itself, so callers see files that the task adds later.
         */
        public ResNameSet.Builder getUploadedFiles() {
            synchronized (isMonitor) {
                checkReleased();
                return uploadedFiles;
            }
        }

        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        public boolean isError() {
            synchronized (isMonitor) {
                checkReleased();
                return extErrorSignal.isAsserted();
            }
        }

        public void addErrorSignalable(Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extErrorSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void onReleaseImpl() {
            References.cleanup(fixEventTransferSession);
            References.cleanup(fixAdapter);
            References.cleanup(fixStatusTimer);
        }

        @Override
        protected void startImpl() {
            fixStateMachine.start(new UploadingState());
            isTask.schedule();
        }

        /**
         * Sends only on change. For example, two consecutive "Uploading: 100 Bytes" statuses
         * produce one event. Each sent event carries the identifier and the stored status, and the
         * trace property is updated at the same time.
         */
        private void externalizeStatus(ResourceExplorerFileUploadStatus status) {
            if (!intStatus.equals(status)) {
                intStatus = status;
                isTrs.setProperty("status", intStatus.store());
                final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                payloadBuilder.setValueInt("identifier", fixFileIdentifier);
                payloadBuilder.setStore("status", intStatus.store());
                fixEventTransferSession.send(UPLOAD_STATUS_EVENT_NAME, payloadBuilder.build());
            }
        }

        private void externalizeFinished() {
            externalizeStatus(ResourceExplorerFileUploadStatus.newInstance(ResourceExplorerFileUploadState.FINISHED, "Upload finished!"));
        }

        @Override
        protected void runImpl() {
            if (extHalt) {
                externalizeStatus(ResourceExplorerFileUploadStatus.newInstance(ResourceExplorerFileUploadState.ERROR, "Upload failed: Service unavailable."));
                fixStateMachine.assignState(new EndState());
            }
            fixStateMachine.proceed();
        }

        /**
         * Holds the state of the file in progress: its connection, the pending open of its write
         * client, the client, the buffer being written and the offset already written.
         * finishedFilesBytesUploaded sums the bytes of completed files for the progress text.
         */
        private class UploadingState extends StateMachine.State {
            private MultipartFileUploadConnection fixCurrentConnection;
            private ReferenceCountedFutureResult<ResourceFileStreamWriteClient, ? extends PbException> intOpenWriteClientResult;
            private ResourceFileStreamWriteClient intFileWriteClient;
            private PbBuffer currentBuffer;
            private int currentBytesWritten;
            private long finishedFilesBytesUploaded = 0;

            @Override
            public void enter() {
                externalizeStatus(ResourceExplorerFileUploadStatus.newInstance(ResourceExplorerFileUploadState.UPLOADING, "Initializing file upload."));

                fixConnectionsService.addNextFileReceiveReadySignalable(isTask.asSignalable());
                fixConnectionsService.addEndSignalable(isTask.asSignalable());
                fixConnectionsService.addErrorSignalable(isTask.asSignalable());
                fixConnectionsService.addTotalBytesAvailableSignalable(isTask.asSignalable());
                fixConnectionsService.addReceiveFinishedSignalable(isTask.asSignalable());
                fixConnectionsService.addReceiveReadyAlertable(isTask.asAlertable());
            }

            @Override
            public void execute() {
                try {
                    if (fixConnectionsService.isError()) {
                        throw PbException.newInstance("Upload interrupeted.");
                    }

                    // Final state check if no connection/file is active
                    if (fixConnectionsService.isReceiveFinished() && fixCurrentConnection == null && !fixConnectionsService.isNextFileReceiveReady()) {
                        externalizeFinished();
                        fixStateMachine.assignState(new EndState());
                        return;
                    }

                    // A new connection is taken only when no file is in progress. Its per-file
                    // signals are registered so that later execute calls wake up on its error, end
                    // or receive-finished events.
                    if (fixCurrentConnection == null) {
                        if (!fixConnectionsService.isNextFileReceiveReady()) {
                            fixConnectionsService.addNextFileReceiveReadySignalable(isTask.asSignalable());
                            return;
                        }
                        try {
                            fixCurrentConnection = fixConnectionsService.getNextFileUploadConnection();
                        } catch (IllegalStateException e) {
                            // Converts the service's IllegalStateException into a PbException so
                            // it reaches the common error handling below.
                            throw PbException.newInstance("Error opening connection for next file.", e);
                        }
                        fixCurrentConnection.completeAnchor(isTrs.parentAnchorFactory());
                        fixCurrentConnection.addErrorSignalable(isTask.asSignalable());
                        fixCurrentConnection.addReceiveFinishedSignalable(isTask.asSignalable());
                        fixCurrentConnection.addEndSignalable(isTask.asSignalable());
                    }

                    if (fixCurrentConnection.isError()) {
                        throw PbException.newInstance("Upload interrupeted.");
                    }

                    // The file name is needed to build the target path, so nothing is opened or
                    // read until the name is known.
                    if (!fixCurrentConnection.isFileNameReady()) {
                        fixCurrentConnection.addFileNameReadySignalable(isTask.asSignalable());
                        return;
                    }

                    // A null result means no open has been requested for this file yet, so the
                    // write client is opened only once per file.
                    if (intOpenWriteClientResult == null) {
                        PbAsserts.assertPresent(fixCurrentConnection.getFileName(), "fixCurrentConnection.getFileName()");
                        final String fileName = fixCurrentConnection.getFileName().get();
                        // An invalid name is traced and added to the failed set. Its per-file
                        // signals are removed and its connection is released, and the task is
                        // rescheduled so that the next run picks up the next file. No data from
                        // that connection is read.
                        if (!ResNameComponent.isOk(fileName)) {
                            isTrs.appendFmt(getClass(), "Invalid filename: %s", fileName);

                            // Report error
                            uploadedFailedFiles.add(fileName);

                            // Clean up and skip this file
                            intOpenWriteClientResult = References.unsetNullable(intOpenWriteClientResult);
                            intFileWriteClient = References.unsetNullable(intFileWriteClient);
                            fixCurrentConnection.removeEndSignalable(isTask.asSignalable());
                            fixCurrentConnection.removeErrorSignalable(isTask.asSignalable());
                            fixCurrentConnection.removeReceiveFinishedSignalable(isTask.asSignalable());
                            fixCurrentConnection = References.unsetNullable(fixCurrentConnection);
                            isTask.schedule();
                            return;
                        }

                        // The target path is the upload path with the file name appended as one
                        // component. The open completes asynchronously, and its end signal wakes
                        // the task.
                        intOpenWriteClientResult = fixAdapter.openWriteClient(ResNameUtils.appendComponent(fixUploadPath, ResNameComponent.newInstance(fixCurrentConnection.getFileName().get())));
                        intOpenWriteClientResult.addEndSignalable(isTask.asSignalable());
                    }

                    // The open is still running; its end signal will schedule the task again.
                    if (!intOpenWriteClientResult.isEnd()) {
                        return;
                    }
                    if (intFileWriteClient == null) {
                        try {
                            // get throws a PbException when the open failed. It is wrapped with a
                            // message meant for the client.
                            intFileWriteClient = intOpenWriteClientResult.get();
                            intFileWriteClient.completeAnchor(isTrs.parentAnchorFactory());
                        } catch (PbException e) {
                            throw PbException.newInstance("Unable to write file to disk.", e);
                        }
                    }

                    if (intFileWriteClient.isError()) {
                        throw PbException.newInstance("Error writing data to disk.");
                    }

                    // Progress text adds the finished files' bytes to the current file's bytes,
                    // and shows the total only when the service knows it. For example, 1000
                    // finished plus 250 current with a known total of 5000 gives "Uploading: 1250
                    // / 5000 Bytes".
                    if (!fixStatusTimer.isScheduled()) {
                        final PbOptional<PbLongUnsigned> totalBytes = fixConnectionsService.getTotalBytes();
                        final PbLongUnsigned uploadedBytes = fixCurrentConnection.getUploadedBytes();

                        if (totalBytes.isPresent()) {
                            externalizeStatus(ResourceExplorerFileUploadStatus.newInstance(ResourceExplorerFileUploadState.UPLOADING,
                                    String.format("Uploading: %d / %d Bytes", (finishedFilesBytesUploaded + (uploadedBytes.longValue())), (totalBytes.get()).longValue())));
                        } else {
                            externalizeStatus(ResourceExplorerFileUploadStatus.newInstance(ResourceExplorerFileUploadState.UPLOADING,
                                    String.format("Uploading: %d Bytes", (finishedFilesBytesUploaded + (uploadedBytes.longValue())))));
                        }
                        fixStatusTimer.schedule(500, TimeUnit.MILLISECONDS);
                    }

                    // Only one buffer is held at a time. The next one is received only after the
                    // current one has been fully written, and the alertable is re-armed so more
                    // data wakes the task.
                    if (currentBuffer == null && fixCurrentConnection.isReceiveReady()) {
                        currentBuffer = fixCurrentConnection.receive();
                        fixCurrentConnection.addReceiveReadyAlertable(isTask.asAlertable());
                    }

                    if (currentBuffer != null) {
                        // Backpressure: the buffer is kept until the writer has room again.
                        if (!intFileWriteClient.isWritingPossible()) {
                            // Wait until writing possible again
                            return;
                        }
                        // Invariant: the write offset never passes the buffer's end.
                        PbAsserts.assertLessOrEqual(currentBytesWritten, "currentbytesWritten", currentBuffer.size(), "currentBuffer.size()");
                        // Writes as much of the rest as the writer accepts. For example, a
                        // 8192-byte buffer with 3000 written and 4096 available writes 4096 and
                        // leaves the offset at 7096; a later run writes the last 1096 and clears
                        // the buffer.
                        final int bytesToWrite = Math.min(intFileWriteClient.writeAvailable(), currentBuffer.size() - currentBytesWritten);
                        try {
                            intFileWriteClient.write(currentBuffer.subBuffer(currentBytesWritten, bytesToWrite));
                            // Re-armed after every write so that freed writer capacity schedules
                            // the next chunk.
                            intFileWriteClient.addWritingPossibleAlertable(isTask.asAlertable());
                            currentBytesWritten += bytesToWrite;
                            if (currentBytesWritten == currentBuffer.size()) {
                                currentBuffer = null;
                                currentBytesWritten = 0;
                            }
                        } catch (ResourceFileStreamWriteException e) {
                            throw PbException.newInstance("Error writing uploaded data to disk.", e);
                        }
                    }

                    // A file is complete only when its connection has received everything and the
                    // writer has finished writing it.
                    if (!fixCurrentConnection.isReceiveFinished() || !intFileWriteClient.isWritingFinished()) {
                        return;
                    }

                    // Per-file teardown: release the open result and the client, unregister the
                    // connection's signals, add its bytes to the running total and record the
                    // target name. Then release the connection and reschedule so the next file is
                    // picked up.
                    intOpenWriteClientResult = References.unsetNullable(intOpenWriteClientResult);
                    intFileWriteClient = References.unsetNullable(intFileWriteClient);
                    fixCurrentConnection.removeEndSignalable(isTask.asSignalable());
                    fixCurrentConnection.removeErrorSignalable(isTask.asSignalable());
                    fixCurrentConnection.removeReceiveFinishedSignalable(isTask.asSignalable());
                    // If the sum would overflow a long, the running total is left unchanged; this
                    // only affects the progress text.
                    if (PbLongs.isAddOk(finishedFilesBytesUploaded, fixCurrentConnection.getUploadedBytes().longValue())) {
                        finishedFilesBytesUploaded += fixCurrentConnection.getUploadedBytes().longValue();
                    }
                    uploadedFiles.add(ResNameUtils.appendComponent(fixUploadPath, ResNameComponent.newInstance(fixCurrentConnection.getFileName().get())));
                    fixCurrentConnection = References.unsetNullable(fixCurrentConnection);
                    isTask.schedule();

                } catch (PbException e) {
                    // Marks the trace entry as notable only while appending this error.
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Error occured while uploading data.", e, false);
                    isTrs.delNotable();

                    // The exception message becomes the client's error text. The error signal is
                    // asserted before the switch to EndState, so callers see isError when the end
                    // signal fires.
                    externalizeStatus(ResourceExplorerFileUploadStatus.newInstance(ResourceExplorerFileUploadState.ERROR, e.getMessage()));
                    extErrorSignal.setAsserted();
                    fixStateMachine.assignState(new EndState());
                }
            }

            @Override
            public void leave() {
                fixConnectionsService.removeReceiveReadyAlertable(isTask.asAlertable());

                References.cleanupNullable(intOpenWriteClientResult);
                References.cleanupNullable(intFileWriteClient);
                References.cleanupNullable(fixCurrentConnection);

                fixStatusTimer.unschedule();

                fixConnectionsService.removeEndSignalable(isTask.asSignalable());
            }
        }

        /**
         * Final state. It releases the connection service, asserts the end signal for callers and
         * halts the task.
         */
        private class EndState extends StateMachine.State {

            @Override
            public void execute() {
                References.cleanup(fixConnectionsService);

                extEndSignal.setAsserted();
                isTrs.append(getClass(), "execute", "Task halt.");
                isTask.halt();
            }
        }
    }

    /**
     * Builds the Imp and wraps it in the public handle. The finally drops the factory's own
     * reference to the Imp whether or not the handle was built.
     */
    public static ResourceExplorerFileUploadPeer newInstance(final IdBasedMultipartFileUploadConnectionsService idBasedFileUploadConnection,
                                                             final ResName uploadPath,
                                                             final RpcServerClientSession eventTransferSession,
                                                             final ResourceExplorerAdapter adapter,
                                                             final PbLongPositive maxFileSize,
                                                             final TraceAnchorFactory anchorFactory) {
        final ResourceExplorerFileUploadPeer.Imp imp = new ResourceExplorerFileUploadPeer.Imp(idBasedFileUploadConnection,
                                                                                              uploadPath,
                                                                                              eventTransferSession,
                                                                                              adapter,
                                                                                              maxFileSize,
                                                                                              anchorFactory);
        try {
            return new ResourceExplorerFileUploadPeer(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private ResourceExplorerFileUploadPeer(final Imp imp) {
        super(SORT, imp);
    }

    public ResName getFilePath() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getFilePath();
        }
    }

    public ResNameSet.Builder getUploadedFiles() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getUploadedFiles();
        }
    }

    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }

    public void addEndSignalable(Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    public boolean isError() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isError();
        }
    }

    public void addErrorSignalable(Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().removeErrorSignalable(signalable);
        }
    }

    /**
     * The base class stores the Imp under its own type, so it is cast back here.
     */
    private Imp imp() {
        return (Imp) this.imp;
    }
}
