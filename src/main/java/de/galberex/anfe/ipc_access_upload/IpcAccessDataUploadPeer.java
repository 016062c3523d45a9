/*
 * Receives an uploaded IPC access data file over an id-based upload connection and buffers it in
 * memory. It then decodes the buffer as a text-encoded PbStore into IpcAccessData, sending
 * progress, result and finish events to an RPC client session. The public peer locks, checks that
 * it is not released, and delegates to the inner Imp, which owns a task, a state machine and a
 * status timer. Imp starts at construction: UploadingState runs on each task run until the
 * connection ends, then parses and assigns EndState, which sends the finished event, releases the
 * connection and halts the task.
 */
package de.galberex.anfe.ipc_access_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.MemoryFileUploadConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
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
import de.galberex.xzwo.ipc.access.IpcAccessData;

import java.util.concurrent.TimeUnit;

/**
 * Reference-counted facade: each public method locks isMonitor and checks release before
 * delegating to fixImp, so callers never touch the inner instance directly.
 */
public final class IpcAccessDataUploadPeer extends BaseReferenceCountedObject {

    // - Sort --------------------------------------------------------------------------------------

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, IpcAccessDataUploadPeer.class);

    // - Lifecycle ---------------------------------------------------------------------------------

    public static IpcAccessDataUploadPeer newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection, //
                                                      RpcServerClientSession eventTransferSession) {
        // Overload without tracing; passes an empty optional so no anchor is completed.
        return (newInstance(idBasedFileUploadConnection, eventTransferSession, PbOptional.empty()));
    }

    public static IpcAccessDataUploadPeer newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection, //
                                                      RpcServerClientSession eventTransferSession, //
                                                      TraceAnchorFactory anchorFactory) {
        // Wraps the factory so the inner instance completes an anchor on its trace stream at
        // construction.
        return (newInstance(idBasedFileUploadConnection, eventTransferSession, PbOptional.of(anchorFactory)));
    }

    public static IpcAccessDataUploadPeer newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection, //
                                                      RpcServerClientSession eventTransferSession, //
                                                      PbOptional<TraceAnchorFactory> anchorFactory) {
        // All overloads end here, so every peer is built through the same private constructor.
        return (new IpcAccessDataUploadPeer(idBasedFileUploadConnection, eventTransferSession, anchorFactory));
    }

    private IpcAccessDataUploadPeer(IdBasedFileUploadConnection idBasedFileUploadConnection, //
                                    RpcServerClientSession eventTransferSession, //
                                    PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Imp.newInstance also starts its task, so the upload is being tracked as soon as the peer
        // exists.
        fixImp = Imp.newInstance(idBasedFileUploadConnection, eventTransferSession, anchorFactory);
    }

    // - Trace -------------------------------------------------------------------------------------

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();
            // Lets a caller attach another trace anchor to the inner stream after construction.
            fixImp.completeAnchor(anchorFactory);
        }
    }

    // - Data --------------------------------------------------------------------------------------

    public PbOptional<IpcAccessData> getIpcAccessData() {
        synchronized (isMonitor) {
            checkReleased();
            // Empty until UploadingState decodes the buffer successfully; it stays empty after a
            // cancellation, a decode failure or a halt.
            return fixImp.getIpcAccessData();
        }
    }

    // - BaseReferenceCountedObject ----------------------------------------------------------------

    @Override
    protected void onRelease() {
        // Halt is requested before the reference is dropped so the inner task can still report the
        // ERROR status and the finished event; Imp.halt asserts it was not requested before.
        fixImp.halt();
        References.cleanup(fixImp);
    }

    // - Implementation ----------------------------------------------------------------------------

    static final class Imp extends BaseReferenceCountedObject {

        // [Response] ANYNODEFE_IPC_ACCESS_UPLOAD_STATUS --------------------------------------------
        //
        // [Event-Payload]
        //
        // {
        //   Int identifier
        //   Store status
        // }

        private final static RpcEventName IPC_ACCESS_UPLOAD_STATUS_EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_IPC_ACCESS_UPLOAD_STATUS");

        // [Response] ANYNODEFE_IPC_ACCESS_UPLOAD_FINISHED ---------------------------------------------

        private final static RpcEventName IPC_ACCESS_UPLOAD_FINISHED_EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_IPC_ACCESS_UPLOAD_FINISHED");

        // - Sort ----------------------------------------------------------------------------------

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        // - Lifecycle -----------------------------------------------------------------------------

        public static Imp newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection,
                                      RpcServerClientSession eventTransferSession,
                                      PbOptional<TraceAnchorFactory> anchorFactory) {
            // Construction and start are split so the task closure and state machine are set up
            // only on a fully built instance.
            final Imp instance = new Imp(idBasedFileUploadConnection, eventTransferSession, anchorFactory);
            instance.start();
            return (instance);
        }

        private Imp(IdBasedFileUploadConnection idBasedFileUploadConnection,
                    RpcServerClientSession eventTransferSession,
                    PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);

            PbArguments.checkNotNull(idBasedFileUploadConnection, "idBasedFileUploadConnection");
            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Links this upload's trace stream under the caller's anchor when one is given.
            if (anchorFactory.isPresent()) anchorFactory.get().createAndComplete(isTrs);

            fixFileIdentifier = idBasedFileUploadConnection.getFileIdentifier();
            // Wraps the id-based connection in a memory-buffered one, passing 1024 * 1024 =
            // 1,048,576 as the size argument; a missing buffer at the end is reported below as
            // cancellation or an exceeded maximum size.
            fixConnection = MemoryFileUploadConnection.newInstance(idBasedFileUploadConnection, PbIntUnsigned.valueOf(1024 * 1024), isTrs.parentAnchorFactory());
            // Retained here and released in onRelease, so the session stays usable for events
            // until this instance is released.
            fixEventTransferSession = References.retain(eventTransferSession);

            isTrs.setProperty("identifier", fixFileIdentifier);
        }

        // - Trace ---------------------------------------------------------------------------------

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            // Null is rejected before taking the lock.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        // - Data ----------------------------------------------------------------------------------

        public PbOptional<IpcAccessData> getIpcAccessData() {
            synchronized (isMonitor) {
                checkReleased();
                // Read under the monitor because the task writes the field from its own runs.
                return (extIpcAccessData);
            }
        }

        // - External processing -------------------------------------------------------------------

        public void halt() {
            synchronized (isMonitor) {
                checkReleased();

                // A second halt request fails this assertion instead of being ignored.
                PbAsserts.assertFalse(extHalt, "extHalt");
                extHalt = true;

                isTrs.append(getClass(), "halt", "Initiate Halt...");
                // The halt is not acted on in the caller's thread; the next task run sees extHalt
                // and handles it under the same monitor.
                isTask.schedule();
            }
        }

        // - BaseReferenceCountedObject ------------------------------------------------------------

        @Override
        protected void onRelease() {
            // The connection is not cleaned up here; EndState owns its release.
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                References.cleanup(fixEventTransferSession);
                References.cleanup(fixStatusTimer);
                References.cleanup(isTrs);
            }
        }

        // - Implementation ------------------------------------------------------------------------

        private final class TaskFunc implements Task.TaskFunction {

            // [Task.TaskFunction]

            @Override
            public void run(Task task) {
                synchronized (isMonitor) {
                    checkReleased();

                    // Checked before proceed so a halt overrides whatever the upload state would
                    // do on this run; the proceed call below then drives the machine in its newly
                    // assigned state.
                    if (extHalt) {
                        // External request to halt the upload.
                        // Note: 'externalizeFinished()' will be called in the 'EndState'.
                        externalizeStatus(IpcAccessDataUploadStatus.newInstance(IpcAccessDataUploadState.ERROR, "Upload failed: Service unavailable."));
                        fixStateMachine.assignState(new EndState());
                    }

                    // Proceed Task
                    fixStateMachine.proceed();
                }
            }
        }

        private void start() {
            // Ties the task's lifetime to this instance.
            isTask.setClosure(this);
            // Entering UploadingState registers the task to be signalled when the connection ends.
            fixStateMachine.start(new UploadingState());
            // The first run reports the initial progress status right away.
            isTask.schedule();
        }

        private void externalizeStatus(IpcAccessDataUploadStatus status) {
            // An equal status sends nothing, so runs that leave the byte counts unchanged produce
            // no duplicate events.
            if (!(intStatus.equals(status))) {
                intStatus = status;

                // Mirrors the last sent status on the trace stream.
                isTrs.setProperty("status", intStatus.store());

                // Create Status Event
                final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                payloadBuilder.setValueInt("identifier", fixFileIdentifier);
                payloadBuilder.setStore("status", intStatus.store());
                // Payload follows the documented layout: the file identifier plus the status
                // store.
                fixEventTransferSession.send(IPC_ACCESS_UPLOAD_STATUS_EVENT_NAME, payloadBuilder.build());
            }
        }

        /**
         * Carries only the identifier; clients read the outcome from the last status event sent
         * before it.
         */
        private void externalizeFinished() {
            // Create Finished Event
            final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
            payloadBuilder.setValueInt("identifier", fixFileIdentifier);
            fixEventTransferSession.send(IPC_ACCESS_UPLOAD_FINISHED_EVENT_NAME, payloadBuilder.build());
        }

        // - Composite -----------------------------------------------------------------------------

        private final TraceStream isTrs = Trace.newStream(IpcAccessDataUploadPeer.class);
        private final Task isTask = Task.newInstance(new TaskFunc());

        // - Configuration -------------------------------------------------------------------------

        private final int fixFileIdentifier;
        /**
         * Owned by this instance and cleaned up in EndState, not in onRelease.
         */
        private final MemoryFileUploadConnection fixConnection;
        private final RpcServerClientSession fixEventTransferSession;

        // - Internals -----------------------------------------------------------------------------

        private final StateMachine fixStateMachine = StateMachine.newInstance();
        /**
         * Timer of the task, used only to throttle progress reports.
         */
        private final Timer fixStatusTimer = isTask.newTimer();

        /**
         * Last status sent, compared against each new one by externalizeStatus.
         */
        private IpcAccessDataUploadStatus intStatus = IpcAccessDataUploadStatus.getDefaultInstance(); // Maybe externalized

        private PbOptional<IpcAccessData> extIpcAccessData = PbOptional.empty();
        private boolean extHalt;

        // - Composition ---------------------------------------------------------------------------

        private class UploadingState extends StateMachine.State {

            // [StateMachine.State]
            @Override
            public void enter() {
                // Without this signal, the end of the upload would only be noticed on a run that
                // happens for some other reason.
                fixConnection.addEndSignalable(isTask.asSignalable());
            }

            // [StateMachine.State]
            @Override
            public void execute() {
                // Report the upload progress at most every 500 ms.
                if (!fixStatusTimer.isScheduled()) {
                    // The total size may be unknown, in which case only the uploaded count is
                    // reported.
                    final PbOptional<PbLongUnsigned> totalBytes = fixConnection.getTotalBytes();
                    final PbLongUnsigned uploadedBytes = fixConnection.getUploadedBytes();
                    if (totalBytes.isPresent()) {
                        externalizeStatus(IpcAccessDataUploadStatus.newInstance(IpcAccessDataUploadState.UPLOADING, String.format("Uploading: %d / %d Bytes", uploadedBytes.longValue(), totalBytes.get().longValue())));
                    } else {
                        externalizeStatus(IpcAccessDataUploadStatus.newInstance(IpcAccessDataUploadState.UPLOADING, String.format("Uploading: %d Bytes", uploadedBytes.longValue())));
                    }
                    // While the timer is scheduled, runs skip reporting; for example, runs at 0,
                    // 200 and 600 ms would report at 0 and 600 ms, assuming the timer is no longer
                    // scheduled once it fires.
                    fixStatusTimer.schedule(500, TimeUnit.MILLISECONDS);
                }

                // Progress is reported first, so runs before the end still emit updates and then
                // return here.
                if (!fixConnection.isEnd()) return;

                // Parse buffer into IpcAccessData
                final PbOptional<PbBuffer> fileBuffer = fixConnection.getReceiveBuffer();
                // An ended connection without a buffer is treated as cancelled or oversized, and
                // no data is stored.
                if (!fileBuffer.isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "execute", "File buffer not present.");
                    externalizeStatus(IpcAccessDataUploadStatus.newInstance(IpcAccessDataUploadState.ERROR, "Upload failed: Canceled or maximum file size exceeded."));
                    fixStateMachine.assignState(new EndState());
                    return;
                }

                // Only reached once the connection reports its end, so the buffer holds the whole
                // upload. A decode or restore failure reports the ERROR status and moves to
                // EndState.
                final IpcAccessData ipcAccessData;
                try {
                    // A decode failure or a restore failure throws a RuntimeException, which is
                    // handled by the catch below.
                    final PbStore store = PbStore.decodeFromTextBuffer(fileBuffer.get());
                    ipcAccessData = IpcAccessData.restore(store);
                } catch (RuntimeException e) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "execute", "File buffer invalid.");
                    externalizeStatus(IpcAccessDataUploadStatus.newInstance(IpcAccessDataUploadState.ERROR, "Upload failed: Invalid file content."));
                    fixStateMachine.assignState(new EndState());
                    return;
                }
                // Published only after a successful restore, so getIpcAccessData never sees
                // partial data.
                extIpcAccessData = PbOptional.of(ipcAccessData);
                // The restored data is written to the trace stream as a buffer.
                isTrs.appendBuffer(getClass(), "execute", "Upload completed.", extIpcAccessData.get().store(), false);
                externalizeStatus(IpcAccessDataUploadStatus.newInstance(IpcAccessDataUploadState.UPLOAD_COMPLETED, "Upload completed."));
                fixStateMachine.assignState(new EndState());
            }

            // [StateMachine.State]
            @Override
            public void leave() {
                // Stops throttled progress reporting and end signalling once the upload state is
                // left, whatever the outcome.
                fixStatusTimer.unschedule();
                fixConnection.removeEndSignalable(isTask.asSignalable());
            }
        }

        /**
         * Terminal state reached from every outcome: completed, error, cancelled or halted.
         */
        private class EndState extends StateMachine.State {

            @Override
            public void execute() {
                // Report finished.
                externalizeFinished();

                // Release connection
                References.cleanup(fixConnection);

                // Halt task
                isTrs.append(getClass(), "execute", "Task halt.");
                // Stops further task runs; the session, timer and trace stream are released later
                // in onRelease.
                isTask.halt();
            }
        }
    }

    // - Imp Instance ------------------------------------------------------------------------------

    private final Imp fixImp;
}
