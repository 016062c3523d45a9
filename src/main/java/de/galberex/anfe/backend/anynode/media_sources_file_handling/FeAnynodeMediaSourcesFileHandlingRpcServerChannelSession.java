/*
 * Receives one file upload over an ID-based upload connection and stores it in the backend's media
 * sources directory under a name made distinct with a random UUID, reporting progress as events on
 * an RPC event transfer session. The outer class is a thin wrapper: each call takes its own
 * isMonitor, checks it is not released and forwards to its Imp, and releasing it halts the Imp
 * before dropping the reference. Imp runs a state machine inside a Task that is rescheduled by
 * signals and alertables from the upload connection, backend futures, the stream write client and
 * the upload info transmitter. A FILE_IDENTIFIER event is sent first; a successful run later sends
 * SAVE_FILE_FINISHED with the stored resource name, a failure sends ERROR_STATE or
 * EXPIRATION_ERROR_STATE, and both then move to END, which asserts the end signal. Any RPC request
 * received is answered as a bad request and sends the session to END.
 */
package de.galberex.anfe.backend.anynode.media_sources_file_handling;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.anynode.AnynodeBackend;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteException;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteOptions;
import de.galberex.anfe.web_backend.file_upload.FileUploadIdentifierEventData;
import de.galberex.anfe.web_backend.file_upload.FileUploadInfoTransmitter;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcServerChannelSession;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;

import java.util.UUID;

/**
 * Public wrapper around one Imp. Every public method holds this object's isMonitor while calling
 * into Imp, which then takes its own isMonitor, so the lock order is always outer first, then Imp.
 */
public final class FeAnynodeMediaSourcesFileHandlingRpcServerChannelSession extends BaseReferenceCountedObject implements RpcServerChannelSession {
    /**
     * Reference-counting sort for the wrapper, registered under the module instance; Imp has its
     * own separate sort.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FeAnynodeMediaSourcesFileHandlingRpcServerChannelSession.class);

    /**
     * Event names sent on the event transfer session: FILE_IDENTIFIER from INIT,
     * SAVE_FILE_FINISHED from WAITING_FOR_SAVE_FILE_FINISHED, ERROR_STATE from ERROR and
     * EXPIRATION_ERROR_STATE from EXPIRATION_ERROR.
     */
    private static final RpcEventName FILE_IDENTIFIER_EVENT_NAME = RpcEventName.newInstance("FILE_IDENTIFIER");
    private static final RpcEventName SAVE_FILE_FINISHED_EVENT_NAME = RpcEventName.newInstance("SAVE_FILE_FINISHED");
    private static final RpcEventName ERROR_STATE_EVENT_NAME = RpcEventName.newInstance("ERROR_STATE");
    private static final RpcEventName EXPIRATION_ERROR_STATE_EVENT_NAME = RpcEventName.newInstance("EXPIRATION_ERROR_STATE");

    
    

    /**
     * Builds a session with no trace anchor factory, so Imp creates no anchor for its trace stream
     * at construction; completeAnchor can supply one later.
     */
    public static FeAnynodeMediaSourcesFileHandlingRpcServerChannelSession newInstance(
        RpcServerClientSession eventTransferSession,
        IdBasedFileUploadRegistration registration,
        AnynodeBackend anynodeBackend) {
        return newInstance(eventTransferSession, registration, anynodeBackend, PbOptional.empty());
    }

    /**
     * Builds a session whose trace stream is anchored right away through the given factory.
     */
    public static FeAnynodeMediaSourcesFileHandlingRpcServerChannelSession newInstance(
        RpcServerClientSession eventTransferSession,
        IdBasedFileUploadRegistration registration,
        AnynodeBackend anynodeBackend,
        TraceAnchorFactory anchorFactory) {
        return newInstance(eventTransferSession, registration, anynodeBackend, PbOptional.of(anchorFactory));
    }

    /**
     * All overloads end here. Construction also starts the Imp task, so the upload flow begins as
     * soon as this returns.
     */
    public static FeAnynodeMediaSourcesFileHandlingRpcServerChannelSession newInstance(
        RpcServerClientSession eventTransferSession,
        IdBasedFileUploadRegistration registration,
        AnynodeBackend anynodeBackend,
        PbOptional<TraceAnchorFactory> anchorFactory) {
        return new FeAnynodeMediaSourcesFileHandlingRpcServerChannelSession(eventTransferSession, registration, anynodeBackend, anchorFactory);
    }

    
    /**
     * The worker object holding all state and the task; the wrapper owns one reference to it and
     * drops it in onRelease.
     */
    private final Imp imp;

    
    private FeAnynodeMediaSourcesFileHandlingRpcServerChannelSession(
        RpcServerClientSession eventTransferSession,
        IdBasedFileUploadRegistration registration,
        AnynodeBackend anynodeBackend,
        PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Imp.newInstance schedules the task before returning, so INIT may already be running once
        // this constructor completes.
        this.imp = Imp.newInstance(eventTransferSession, registration, anynodeBackend, anchorFactory);
    }

    /**
     * Anchors Imp's trace stream with the given factory, for sessions built without one; Imp
     * rejects a null factory.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
    	synchronized (this.isMonitor) {
            checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }
    
    
    /**
     * Imp supports no RPC functions, so any request forwarded here is answered as a bad request
     * and ends the session.
     */
    @Override
    public void handleRequest(RpcRequest request) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.handleRequest(request);
        }
    }

    /**
     * True once Imp has run stateEnd and asserted its end signal.
     */
    @Override
    public boolean isEnd() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp.isEnd();
        }
    }

    /**
     * Registers or removes an observer on Imp's end signal, which stateEnd asserts once the flow
     * is over.
     */
    @Override
    public void addEndSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.addEndSignalable(signalable);
        }
    }

    @Override
    public void removeEndSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.removeEndSignalable(signalable);
        }
    }

    /**
     * Halting first sets Imp's halt flag and schedules its task, so the next run forces ERROR and
     * sends ERROR_STATE before END; only then is the wrapper's reference dropped. Imp.halt asserts
     * it is called only once, which matches the single release of the wrapper.
     */
    @Override
    protected void onRelease() {
        this.imp.halt();
        References.cleanup(this.imp);
    }



    
    /**
     * Holds every resource and the state machine. It also implements RpcServerChannelSession, and
     * its public methods lock its own isMonitor, which the task run takes as well.
     */
    static final class Imp extends BaseReferenceCountedObject implements RpcServerChannelSession {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
        
        /**
         * start runs only after the constructor has finished, so the task closure and signal
         * registrations see a fully built object.
         */
        public static Imp newInstance(
            RpcServerClientSession eventTransferSession,
            IdBasedFileUploadRegistration registration,
            AnynodeBackend anynodeBackend,
            PbOptional<TraceAnchorFactory> anchorFactory) {
            final Imp instance = new Imp(eventTransferSession, registration, anynodeBackend, anchorFactory);
            instance.start();
            return instance;
        }



        
        /**
         * Normal path: INIT, CREATE_MEDIA_FOLDER, WAITING_FOR_FILENAME, CREATE_RESOURCE_FILE,
         * STREAMING, WAITING_FOR_TRANSMITTER_FINISHED, WAITING_FOR_SAVE_FILE_FINISHED, END. ERROR
         * and EXPIRATION_ERROR each send one event and move to END, which is final.
         */
        private static enum State {
            INIT,
            CREATE_MEDIA_FOLDER,
            WAITING_FOR_FILENAME,
            CREATE_RESOURCE_FILE,
            STREAMING,
            WAITING_FOR_TRANSMITTER_FINISHED,
            WAITING_FOR_SAVE_FILE_FINISHED,
            ERROR,
            EXPIRATION_ERROR,
            END;
        }


        
        /**
         * True for 0x00 to 0x1F and 0x7F to 0x9F; for example tab (0x09) and 0x85 are true, 'A'
         * (0x41) is false. Callers pass a single char, so each UTF-16 unit is tested on its own.
         */
        private static boolean isOtherControl(int codePoint) {
            // C0 and C1 control characters
            return
                (codePoint >= 0x0 && codePoint <= 0x1f)
                || (codePoint >= 0x7f && codePoint <= 0x9f);
        }

        
        
        /**
         * Trace stream for this session. It is anchored either in the constructor or in
         * completeAnchor, and it is released in onRelease.
         */
        private final TraceStream isTrs =
            Trace.newStream("ANYNODEFE_ANYNODE_MEDIA_SOURCES_FILE_HANDLING_RPC_SERVER_CHANNEL_SESSION");
        /**
         * Runs TaskFunc. It is scheduled directly by start, handleRequest and halt, and indirectly
         * by every source the task registers itself with through asSignalable or asAlertable.
         */
        private final Task isTask =
            Task.newInstance(
                new TaskFunc()
            );
        

        // Fix
        private final RpcServerClientSession fixEventTransferSession;
        /**
         * The registration, backend and event session are retained in the constructor and released
         * in onRelease.
         */
        private final IdBasedFileUploadRegistration fixRegistration;
        private final AnynodeBackend fixAnynodeBackend;
        /**
         * Created by the registration in the constructor and owned by this object; its file
         * identifier is the one announced in FILE_IDENTIFIER.
         */
        private final IdBasedFileUploadConnection fixUploadConnection;
        
        // Int
        private FileUploadInfoTransmitter intUploadInfoTransmitter = null;
        /**
         * State and the fields below are read and written only while isMonitor is held, either by
         * the task run or by handleRequest.
         */
        private State intState = State.INIT;
        /**
         * Null means the existence check has not been issued yet. This lets stateCreateMediaFolder
         * be re-entered on every run without sending a second backend request; the create result
         * below works the same way.
         */
        private PbFutureResult<Boolean, AnynodeBackendException> intMediaSourcesDirectoryExistsResult = null;
        private PbFutureResult<Boolean, AnynodeBackendException> intCreateMediaSourcesDirectoryResult = null;
        /**
         * Target resource built in stateCreateResourceFile and sent in SAVE_FILE_FINISHED.
         */
        private ResName resName = null;
        /**
         * Non-null once the write client has been requested; it guards stateCreateResourceFile
         * against a second request and is released in stateEnd.
         */
        private ReferenceCountedFutureResult<ResourceFileStreamWriteClient, AnynodeBackendException> intFileStreamWriteClientResult = null;
        /**
         * Set only after the future above completes without an exception. While it is non-null,
         * each run checks it for an error or an early end.
         */
        private ResourceFileStreamWriteClient intFileStreamWriteClient = null;
        /**
         * Asserted only in stateEnd; it backs isEnd and the end signalables.
         */
        private final Signal extEndSignal = Signal.newInstance();
        /**
         * Set once by halt; each later task run then forces ERROR.
         */
        private boolean extHalt;

        
        private Imp(
            RpcServerClientSession eventTransferSession,
            IdBasedFileUploadRegistration registration,
            AnynodeBackend anynodeBackend,
            PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            // Arguments are checked before anything is retained, so a null argument fails without
            // leaving extra references behind.
            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(registration, "registration");
            PbArguments.checkNotNull(anynodeBackend, "anynodeBackend");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            
            this.fixEventTransferSession = References.retain(eventTransferSession);
            this.fixRegistration = References.retain(registration);
            this.fixAnynodeBackend = References.retain(anynodeBackend);
            
            // Each session opens its own upload from the registration.
            this.fixUploadConnection = this.fixRegistration.newUpload();
            
            // Without a factory the stream stays unanchored until completeAnchor is called.
            if (anchorFactory.isPresent()) {
            	anchorFactory.get().createAndComplete(this.isTrs);
            }
        }
        
        /**
         * May be called at any time before release; it anchors the trace stream under isMonitor.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
        	PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (this.isMonitor) {
            	checkReleased();
            	anchorFactory.createAndComplete(this.isTrs);
            }
        }

        /**
         * No RPC function is implemented. The request is rejected and the state is set straight to
         * END, so the next run closes the session without an ERROR_STATE event, unless one of the
         * external checks at the top of the run overrides the state first.
         */
        @Override
        public void handleRequest(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            synchronized (this.isMonitor) {
                checkReleased();
                
                this.isTrs.setNotable();
                this.isTrs.appendFmt(
                    getClass(),
                    "handleRequest",
                    "Invalid function: %s",
                    request.getFunction()
                );
                request.completeWithBadRequest();
                
                this.intState = State.END;
                this.isTask.schedule();
            }
        }

        /**
         * Reads the end signal rather than the state, so it becomes true only after stateEnd has
         * actually run.
         */
        @Override
        public boolean isEnd() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.extEndSignal.isAsserted();
            }
        }

        @Override
        public void addEndSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.extEndSignal.addSignalable(signalable);
            }
        }

        @Override
        public void removeEndSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.extEndSignal.removeSignalable(signalable);
            }
        }

        /**
         * Called only from the wrapper's onRelease. It just raises the flag and schedules the
         * task; the move to ERROR and then END happens in the next run.
         */
        public void halt() {
            synchronized (this.isMonitor) {
                checkReleased();
                PbAsserts.assertFalse(this.extHalt, "extHalt");
                this.extHalt = true;
                this.isTrs.append(
                    getClass(),
                    "halt",
                    "Initiate Halt..."
                );                
                this.isTask.schedule();
            }
        }

        /**
         * Unregisters the task from the three sources registered in start before releasing them.
         * Sources registered later are removed or released in stateEnd.
         */
        @Override
        protected void onRelease() {
            synchronized (this.isMonitor) {
                this.isTrs.append(
                    getClass(),
                    "onRelease",
                    "Release"
                );
                this.fixEventTransferSession.removeEndSignalable(this.isTask.asSignalable());
                this.fixUploadConnection.removeEndSignalable(this.isTask.asSignalable());
                this.fixUploadConnection.removeErrorSignalable(this.isTask.asSignalable());
                
                
                References.cleanup(this.fixAnynodeBackend);
                References.cleanup(this.fixEventTransferSession);
                References.cleanup(this.fixRegistration);
                References.cleanup(this.fixUploadConnection);
                References.cleanup(this.isTrs);
            }
        }

        /**
         * The closure is set before the first schedule so the task has its object when it runs.
         * The unconditional schedule makes INIT run without waiting for any signal; the
         * registrations let the end of the event session or an upload end or error wake the task.
         */
        private void start() {
            this.isTask.setClosure(this);
            this.isTask.schedule();
            this.fixEventTransferSession.addEndSignalable(this.isTask.asSignalable());
            this.fixUploadConnection.addEndSignalable(this.isTask.asSignalable());
            this.fixUploadConnection.addErrorSignalable(this.isTask.asSignalable());
        }

        
        /**
         * One run applies the external checks, then calls state handlers until a handler leaves
         * the state unchanged, which means it is waiting on a registered signal or alertable.
         */
        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                // Each run first checks the external conditions in a fixed priority: halt, then
                // the event session ending, then an upload error, then a stream write client
                // error or early end. Any of these overrides the current state, so even a
                // waiting state falls into ERROR or EXPIRATION_ERROR.
                synchronized (Imp.this.isMonitor) {
                    Imp.this.checkReleased();
                        
                    if (Imp.this.extHalt) {
                        Imp.this.intState = State.ERROR;
                    } else if (Imp.this.fixEventTransferSession.isEnd()) {
                        Imp.this.isTrs.append(getClass(), "run", "RPC event transfer session is ended.");
                        Imp.this.intState = State.ERROR;
                    } else if (Imp.this.fixUploadConnection.isError()) {
                        // An expiration error is reported with its own event; every other upload
                        // error is reported as ERROR_STATE.
                        if (Imp.this.fixUploadConnection.isExpirationError()) {
                            Imp.this.isTrs.append(getClass(), "run", "Upload connection reports expiration timeout error.");
                            Imp.this.intState = State.EXPIRATION_ERROR;
                        } else {
                            Imp.this.isTrs.append(getClass(), "run", "Upload connection is in error state.");
                            Imp.this.intState = State.ERROR;
                        }
                        
                    } else if (Imp.this.intFileStreamWriteClient != null
                        && Imp.this.intState != State.END
                        && (Imp.this.intFileStreamWriteClient.isError()
                            || (Imp.this.intFileStreamWriteClient.isEnd()
                                && !Imp.this.intFileStreamWriteClient.isWritingFinished()))) {
                        // This branch is taken when the write client exists, the state is not
                        // already END, and the client either reports an error or has ended without
                        // finishing its write. A client that ended after finishing its write is
                        // left for WAITING_FOR_SAVE_FILE_FINISHED to handle.
                        Imp.this.isTrs.append(getClass(), "run", "Stream write client is in error or end state.");
                        Imp.this.intState = State.ERROR;
                    }
                    
                    State oldState;
                    // Loops while a handler changes the state, so a chain such as ERROR, then END
                    // is handled within a single run. For example, INIT moves to
                    // CREATE_MEDIA_FOLDER, which issues the existence check and returns with the
                    // state unchanged, so the loop stops until that result's end signal
                    // reschedules the task.
                    do {
                        oldState = Imp.this.intState;
                        
                        switch (Imp.this.intState) {
                            case INIT:
                                stateInit();
                                break;
                            case CREATE_MEDIA_FOLDER:
                                stateCreateMediaFolder();
                                break;
                            case WAITING_FOR_FILENAME:
                                stateWaitingForFilename();
                                break;
                            case CREATE_RESOURCE_FILE:
                                stateCreateResourceFile();
                                break;
                            case STREAMING:
                                stateStreaming();
                                break;
                            case WAITING_FOR_TRANSMITTER_FINISHED:
                                stateWaitingForTransmitterFinished();
                               break;
                            case WAITING_FOR_SAVE_FILE_FINISHED:
                                stateWaitingForSaveFileFinished();
                                break;
                            case ERROR:
                                stateError();
                                break;
                            case EXPIRATION_ERROR:
                                stateExpirationError();
                                break;
                            case END:
                                stateEnd();
                                break;
                            default:
                                // Only reached if a State constant has no case above.
                                throw new UnimplementedEnumError(Imp.this.intState);
                        }
                    } while (oldState != Imp.this.intState);
                }
            }
            
            /**
             * Always the first handler; the identifier event goes out before any backend work
             * starts.
             */
            private void stateInit() {
                Imp.this.isTrs.appendFmt(
                    getClass(),
                    "stateInit",
                    "File identifier %d.",
                    Imp.this.fixUploadConnection.getFileIdentifier()
                );
                
                sendFileIdentifierEvent();
                
                Imp.this.intState = State.CREATE_MEDIA_FOLDER;
            }
                
            /**
             * Re-entered on each run until done. Example: run 1 issues the existence check and
             * returns; run 2 sees false, issues the directory creation and returns; run 3 sees
             * true and moves on to WAITING_FOR_FILENAME. A backend exception or a false creation
             * result goes to ERROR.
             */
            private void stateCreateMediaFolder() {
                if (Imp.this.intMediaSourcesDirectoryExistsResult == null) {
                    Imp.this.isTrs.append(
                        getClass(),
                        "stateCreateMediaFolder",
                        "Check, wheater media directory exists."
                    );
                    // Check, wheater there is a media directory.
                    Imp.this.intMediaSourcesDirectoryExistsResult =
                        Imp.this.fixAnynodeBackend.resFileExists(
                            ResNameUtils.getMediaSourcesDirectoryInstance());
                    
                    // Without this registration, the task would not run again when the check
                    // completes.
                    Imp.this.intMediaSourcesDirectoryExistsResult.addEndSignalable(Imp.this.isTask.asSignalable());
                }
                
                if (!Imp.this.intMediaSourcesDirectoryExistsResult.isEnd()) {
                    return ; // ===>
                }

                boolean existDirectory;
                try {
                    existDirectory = Imp.this.intMediaSourcesDirectoryExistsResult.get();
                } catch (AnynodeBackendException e) {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.appendBuffer(
                        getClass(),
                        "stateCreateMediaFolder",
                        "Could not check media directory.",
                        e,
                        false
                    );
                    Imp.this.intState = State.ERROR;
                    return ; // ===>
                }
                
                // An existing directory skips creation entirely, so the create result field stays
                // null.
                if (existDirectory) {
                    Imp.this.isTrs.append(
                        getClass(),
                        "stateCreateMediaFolder",
                        "Media directory exists."
                    );
                } else {
                    if (Imp.this.intCreateMediaSourcesDirectoryResult == null) {
                        Imp.this.isTrs.append(
                            getClass(),
                            "stateCreateMediaFolder",
                            "Create media directory."
                        );

                        // Create the directory if it does not exist.
                        Imp.this.intCreateMediaSourcesDirectoryResult =
                            Imp.this.fixAnynodeBackend.resFileCreateDirectory(
                                ResNameUtils.getMediaSourcesDirectoryInstance());
                        
                        Imp.this.intCreateMediaSourcesDirectoryResult.addEndSignalable(Imp.this.isTask.asSignalable());
                    }
                    
                    if (!Imp.this.intCreateMediaSourcesDirectoryResult.isEnd()) {
                        return ; // ===>
                    }
                    
                    boolean successful;
                    try {
                        successful = Imp.this.intCreateMediaSourcesDirectoryResult.get();
                    } catch (AnynodeBackendException e) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendBuffer(
                            getClass(),
                            "stateCreateMediaFolder",
                            "Error on creating media directory.",
                            e,
                            false
                        );
                        Imp.this.intState = State.ERROR;
                        return ; // ===>
                    }
                    
                    if (!successful) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.append(
                            getClass(),
                            "stateCreateMediaFolder",
                            "Could not create media directory."
                        );
                        Imp.this.intState = State.ERROR;
                        return ; // ===>
                    } else {
                        Imp.this.isTrs.append(
                            getClass(),
                            "stateCreateMediaFolder",
                            "Media directory created."
                        );
                    }
                }
                
                Imp.this.intState = State.WAITING_FOR_FILENAME;
            }

            private void stateWaitingForFilename() {
                // Each waiting run registers the task for the file-name-ready signal; stateEnd
                // removes that registration.
                if (!Imp.this.fixUploadConnection.isFileNameReady()) {
                    Imp.this.fixUploadConnection.addFileNameReadySignalable(Imp.this.isTask.asSignalable());
                    Imp.this.isTrs.append(
                        getClass(),
                        "stateWaitingForFilename",
                        "Waiting for file name."
                    );
                    
                    return ; // ===>
                }
                
                // A missing name does not stop the flow; stateCreateResourceFile then builds a
                // name from just "_" and the UUID, with no extension.
                if (Imp.this.fixUploadConnection.getFileName().isPresent()) {
                    Imp.this.isTrs.appendFmt(
                        getClass(),
                        "stateWaitingForFilename",
                        "File name %s received.",
                        Imp.this.fixUploadConnection.getFileName().get()
                    );
                } else {
                    Imp.this.isTrs.append(
                        getClass(),
                        "stateWaitingForFilename",
                        "No file name available."
                    );
                }
                
                
                Imp.this.intState = State.CREATE_RESOURCE_FILE;
            }

            /**
             * Builds the stored name once, guarded by the future field, and then waits for the
             * write client. Example: "C:\Docs\.report.v2.pdf" becomes ".report.v2.pdf" after the
             * last backslash, then "-report.v2.pdf" after the leading-dot rule, and is split into
             * "-report.v2" and ".pdf", giving "-report.v2_<uuid>.pdf".
             */
            private void stateCreateResourceFile() {
                if (Imp.this.intFileStreamWriteClientResult == null) {
                    // calculate base name and extension
                    // TODO: Refactoring method 
                    final PbOptional<String> originalFullPath = Imp.this.fixUploadConnection.getFileName();

                    String originalFileName = "";
                    String originalFileExtension = "";

                    // Only backslash is treated as a path separator here; a forward slash stays in
                    // the name until the character pass below, which runs only when
                    // ResNameComponent.isOk rejects the name.
                    if (originalFullPath.isPresent()) {
                        
                        // extract file name from possible path like C:\XXX\YYY.pdf
                        int lastReverseSolidusIndex = originalFullPath.get().lastIndexOf('\\');
                        String originalFullFileName;
                        if (lastReverseSolidusIndex == -1) {
                            originalFullFileName = originalFullPath.get();
                        } else {
                            // A path ending in a backslash, such as "C:\dir\", leaves an empty
                            // name, which the next step turns into "-".
                            originalFullFileName = originalFullPath.get().substring(lastReverseSolidusIndex + 1, originalFullPath.get().length());
                        }
                        
                        // An empty name becomes "-", and a leading dot is replaced with '-', so
                        // the name never starts with '.'. As a result, lastDotIndex below is never
                        // 0 and the base name is never empty when a name was given.
                        if (originalFullFileName.isEmpty()) {
                            originalFullFileName = "-";
                        } else {
                            // fix leading '.'
                            if (originalFullFileName.charAt(0) == '.') {
                                originalFullFileName = "-" + originalFullFileName.substring(1);
                            }
                        }

                        // Runs only when isOk rejects the name. Each control character and each of
                        // '*', '?', '/' and '\' is replaced with '-', keeping the length; for
                        // example "a*b?.txt" becomes "a-b-.txt". All other characters are kept.
                        if (!ResNameComponent.isOk(originalFullFileName)) {
                            StringBuilder newFullFileNameBuilder = new StringBuilder();

                            for (int i = 0; i < originalFullFileName.length(); i++) {
                                char charAtI = originalFullFileName.charAt(i);
                                if (isOtherControl(charAtI) || (charAtI == '*') || (charAtI == '?') || (charAtI == '/') || (charAtI == '\\')) {
                                    newFullFileNameBuilder.append("-");
                                }
                                else {
                                    newFullFileNameBuilder.append(charAtI);
                                }
                            }

                            originalFullFileName = newFullFileNameBuilder.toString();
                        }

                        // The split is at the last dot, and the extension keeps its dot:
                        // "a.tar.gz" becomes base "a.tar" and extension ".gz". A name without a
                        // dot has no extension.
                        int lastDotIndex = originalFullFileName.lastIndexOf('.');
                        if (lastDotIndex == -1) {
                            originalFileName = originalFullFileName;
                        } else {
                            originalFileName = originalFullFileName.substring(0, lastDotIndex);
                            originalFileExtension = originalFullFileName.substring(lastDotIndex, originalFullFileName.length());
                        }
                    }
                    
                    // The pattern is base + "_" + random UUID + extension; for example
                    // "report.pdf" becomes "report_<uuid>.pdf". The UUID keeps repeated uploads of
                    // the same name from sharing one resource.
                    StringBuilder fileNameBuilder = new StringBuilder();
                    
                    fileNameBuilder.append(originalFileName);
                    fileNameBuilder.append("_");
                    fileNameBuilder.append(UUID.randomUUID().toString());
                    fileNameBuilder.append(originalFileExtension);
                    
                    final String fileName = fileNameBuilder.toString();
                    // The new resource keeps the media sources directory's root and components and
                    // adds the generated file name as the last component.
                    ResNameComponentList.Builder componentsBuilder =
                        ResNameUtils.getMediaSourcesDirectoryInstance()
                        .getComponents()
                        .newBuilder();
                    
                    componentsBuilder.add(ResNameComponent.newInstance(fileName));
                    
                    Imp.this.resName = 
                        ResName.newInstance(
                            ResNameUtils.getMediaSourcesDirectoryInstance().getRoot(),
                            componentsBuilder.build());
                                        
                    Imp.this.isTrs.appendFmt(
                        getClass(),
                        "stateCreateResourceFile",
                        "Create stream write client with media file name %s.",
                        fileName
                    );

                    // The write client is created asynchronously; the task is rescheduled when the
                    // future ends.
                    Imp.this.intFileStreamWriteClientResult =
                        Imp.this.fixAnynodeBackend.newFileStreamWrite(
                            ResourceFileStreamWriteOptions.Builder
                                .newInstance(Imp.this.resName)
                                .build(),
                            Imp.this.isTrs.parentAnchorFactory());
                    
                    Imp.this.intFileStreamWriteClientResult.addEndSignalable(Imp.this.isTask.asSignalable());
                }
                
                if (!Imp.this.intFileStreamWriteClientResult.isEnd()) {
                    return ; // ===>
                }
                
                try {
                    // An exception from the future goes to ERROR. In that case the client field
                    // stays null, so the client check at the top of the run never applies.
                    Imp.this.intFileStreamWriteClient = Imp.this.intFileStreamWriteClientResult.get();
                } catch (AnynodeBackendException e) {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.appendBuffer(
                        getClass(),
                        "stateCreateResourceFile",
                        "Could not create stream write client.",
                        e,
                        false
                    );
                    Imp.this.intState = State.ERROR;
                    return ; // ===>
                }
                
                Imp.this.isTrs.append(
                    getClass(),
                    "stateCreateResourceFile",
                    "Stream write client created."
                );
                
                // These registrations wake the task when write space frees up, and let the
                // top-of-run check see a client error or an early end.
                Imp.this.intFileStreamWriteClient.addWritingPossibleAlertable(Imp.this.isTask.asAlertable());
                Imp.this.intFileStreamWriteClient.addEndSignalable(Imp.this.isTask.asSignalable());
                Imp.this.intFileStreamWriteClient.addErrorSignalable(Imp.this.isTask.asSignalable());
                
                // Lets stateStreaming notice that the upload has been fully received.
                Imp.this.fixUploadConnection.addReceiveFinishedSignalable(Imp.this.isTask.asSignalable());
                
                // Created only after the write client exists and released in stateEnd;
                // stateWaitingForTransmitterFinished relies on it being set.
                Imp.this.intUploadInfoTransmitter =
                    FileUploadInfoTransmitter.newInstance(
                        Imp.this.fixEventTransferSession, 
                        Imp.this.fixUploadConnection);

                Imp.this.intState = State.STREAMING;
            }
            
            /**
             * Each run moves at most one buffer and then leaves the state unchanged, so the loop
             * stops and the next chunk waits for the next wake-up. A finished upload is checked
             * first, then data availability, then write space.
             */
            private void stateStreaming() {
                // Stream receive to file.
                
                if (Imp.this.fixUploadConnection.isReceiveFinished()) {
                    Imp.this.isTrs.append(
                        getClass(),
                        "stateStreaming",
                        "Upload finished."
                    );
                    
                    Imp.this.intState = State.WAITING_FOR_TRANSMITTER_FINISHED;
                    return ; // ===>
                }
                
                // No data is ready yet, so the task registers for receive-ready and returns
                // without changing state.
                if (!Imp.this.fixUploadConnection.isReceiveReady()) {
                    Imp.this.isTrs.append(
                        getClass(),
                        "stateStreaming",
                        "Waiting for data..."
                    );
                    
                    Imp.this.fixUploadConnection.addReceiveReadyAlertable(Imp.this.isTask.asAlertable());
                    return ; // ===>
                }
                
                // The write client has no room, so the task registers for writing-possible and
                // returns without changing state.
                if (!Imp.this.intFileStreamWriteClient.isWritingPossible()) {
                    Imp.this.isTrs.append(
                        getClass(),
                        "stateStreaming",
                        "Waiting for writing possible."
                    );
                    
                    Imp.this.intFileStreamWriteClient.addWritingPossibleAlertable(Imp.this.isTask.asAlertable());
                    return ; // ===>
                }
                
                // The requested size is the client's current writeAvailable(), so a receive asks
                // for no more than the client reports it can take.
                PbBuffer buffer = Imp.this.fixUploadConnection.receive(Imp.this.intFileStreamWriteClient.writeAvailable());
                
                Imp.this.isTrs.appendFmt(
                    getClass(),
                    "stateStreaming",
                    "Write %d bytes.",
                    buffer.size()
                );

                // A write exception goes to ERROR; stateError then sends ERROR_STATE and stateEnd
                // releases the client.
                try {
                    Imp.this.intFileStreamWriteClient.write(buffer);
                } catch (ResourceFileStreamWriteException e) {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.appendBuffer(
                        getClass(),
                        "stateStreaming",
                        "Error on write data",
                        e,
                        false
                    );
                    Imp.this.intState = State.ERROR;
                    return ; // ===>
                }
                
                // Re-registers for receive-ready so the next chunk triggers another run.
                Imp.this.fixUploadConnection.addReceiveReadyAlertable(Imp.this.isTask.asAlertable());
            }
            
            /**
             * Reached only from STREAMING, which comes after stateCreateResourceFile has created
             * the transmitter; the assertion relies on that order.
             */
            private void stateWaitingForTransmitterFinished() {
                PbAsserts.assertNotNull(Imp.this.intUploadInfoTransmitter, "intUploadInfoTransmitter");
                
                // The save step is waited on only after the transmitter has ended.
                if (Imp.this.intUploadInfoTransmitter.isEnd()) {
                    Imp.this.isTrs.append(
                        getClass(),
                        "stateWaitingForTransmitterFinished",
                        "Transmitting finished."
                    );
                 
                    Imp.this.intState = State.WAITING_FOR_SAVE_FILE_FINISHED;
                    return ; // ===>
                }
                
                Imp.this.isTrs.append(
                    getClass(),
                    "stateWaitingForTransmitterFinished",
                    "Waiting for transmitter finished..."
                );

                Imp.this.intUploadInfoTransmitter.addEndSignalable(Imp.this.isTask.asSignalable());
            }
            
            /**
             * The write client must report writing finished before SAVE_FILE_FINISHED is sent,
             * with resName identifying the stored resource. The client's normal end after that is
             * not treated as an error at the top of the run.
             */
            private void stateWaitingForSaveFileFinished() {
                if (Imp.this.intFileStreamWriteClient.isWritingFinished()) {
                    Imp.this.isTrs.append(
                        getClass(),
                        "stateWaitingForSaveFileFinished",
                        "Save file finished."
                    );
                    sendSaveFileFinishedEvent();
                    Imp.this.intState = State.END;
                    return ; // ===>
                }

                Imp.this.isTrs.append(
                    getClass(),
                    "stateWaitingForSaveFileFinished",
                    "Waiting for save file finished..."
                );
                // Wakes the task when the write client finishes writing.
                Imp.this.intFileStreamWriteClient.addWritingFinishedAlertable(Imp.this.isTask.asAlertable());
            }
            
            /**
             * Sends the event and moves to END in the same loop, so cleanup follows immediately.
             */
            private void stateError() {
                sendErrorStateEvent();
                Imp.this.intState = State.END;
            }
            
            /**
             * Same as stateError, but with the expiration event.
             */
            private void stateExpirationError() {
                sendExpirationErrorStateEvent();
                Imp.this.intState = State.END;
            }

            /**
             * Leaves the state unchanged, so the loop stops after one call. It releases the
             * objects created during the flow; the upload connection's end and error registrations
             * and the retained objects stay until onRelease.
             */
            private void stateEnd() {
                Imp.this.fixEventTransferSession.removeEndSignalable(Imp.this.isTask.asSignalable());
                Imp.this.fixUploadConnection.removeFileNameReadySignalable(Imp.this.isTask.asSignalable());
                Imp.this.fixUploadConnection.removeReceiveFinishedSignalable(Imp.this.isTask.asSignalable());
                Imp.this.fixUploadConnection.removeReceiveReadyAlertable(Imp.this.isTask.asAlertable());
                
                References.cleanupNullable(Imp.this.intFileStreamWriteClient);
                References.cleanupNullable(Imp.this.intUploadInfoTransmitter);
                
                References.cleanupNullable(Imp.this.intFileStreamWriteClientResult);
                
                // The end signal is asserted before the task halts, so observers woken by it
                // already see isEnd as true.
                Imp.this.extEndSignal.setAsserted();
                Imp.this.isTask.halt();
                
                Imp.this.isTrs.append(
                    getClass(),
                    "stateEnd",
                    "Task halt."
                );
            }

            /**
             * The payload is the upload connection's file identifier, wrapped in
             * FileUploadIdentifierEventData and stored.
             */
            private void sendFileIdentifierEvent() {
                Imp.this.fixEventTransferSession.send(
                   FILE_IDENTIFIER_EVENT_NAME,
                   FileUploadIdentifierEventData.newInstance(
                       Imp.this.fixUploadConnection.getFileIdentifier()
                   ).store()
                );
            }
            
            /**
             * resName is always set when this runs, because CREATE_RESOURCE_FILE comes before the
             * save states.
             */
            private void sendSaveFileFinishedEvent() {
                Imp.this.fixEventTransferSession.send(
                   SAVE_FILE_FINISHED_EVENT_NAME,
                   FeAnynodeMediaSourcesFileHandlingSaveFileFinishdEventData.newInstance(
                       Imp.this.resName
                   ).store()
                );
            }
            
            /**
             * Sent with no payload; only the event name tells the two error kinds apart.
             */
            private void sendErrorStateEvent() {
                Imp.this.fixEventTransferSession.send(
                   ERROR_STATE_EVENT_NAME
                );
            }
            
            private void sendExpirationErrorStateEvent() {
                Imp.this.fixEventTransferSession.send(
                   EXPIRATION_ERROR_STATE_EVENT_NAME
                );
            }
        }
    }
}
