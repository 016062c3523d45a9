/*
 * Deletes the entries of the media sources directory that no media source file provider in a given
 * configuration still references, using a task-driven state machine inside the reference-counted
 * inner Imp. The outer class takes its monitor on each call, runs checkReleased and forwards to
 * Imp, and it halts and releases Imp when it is released itself. startClean stores the
 * configuration, flags a restart and schedules the task. Each task run applies a pending halt or
 * restart, then steps through the state handlers until the state stops changing. Detection lists
 * the directory, resolves the returned future and removes referenced files from the set; cleaning
 * then issues a bounded number of asynchronous delete requests at a time until none are left or
 * running.
 */
package de.galberex.anfe.backend.anynode.media_sources_file_handling;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.ipc.IpcClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo_system.ipc_modules.res.ResFileDeleteDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileDeleteRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileListDirectoryRequest;

import java.util.LinkedList;

/**
 * Public wrapper: each method takes isMonitor, calls checkReleased and forwards to Imp.
 */
public final class FeAnynodeMediaSourcesFileCleaner extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FeAnynodeMediaSourcesFileCleaner.class);

    public static FeAnynodeMediaSourcesFileCleaner newInstance(
        IpcClientSession session,
        FeAnynodeMediaSourcesFileCleanerOptions options
    ) {
        // Builds a cleaner whose trace stream gets no anchor yet; completeAnchor can attach one
        // later.
        return newInstance(session, options, PbOptional.empty());
    }

    public static FeAnynodeMediaSourcesFileCleaner newInstance(
        IpcClientSession session,
        FeAnynodeMediaSourcesFileCleanerOptions options,
        TraceAnchorFactory anchorFactory
    ) {
        // Wraps the given factory so Imp completes an anchor on its trace stream during
        // construction.
        return newInstance(session, options, PbOptional.of(anchorFactory));
    }

    /**
     * All overloads end here; Imp.newInstance builds the state machine and schedules its first
     * task run before this returns.
     */
    public static FeAnynodeMediaSourcesFileCleaner newInstance(
        IpcClientSession session,
        FeAnynodeMediaSourcesFileCleanerOptions options,
        PbOptional<TraceAnchorFactory> anchorFactory
    ) {
        return new FeAnynodeMediaSourcesFileCleaner(session, options, anchorFactory);
    }

    /**
     * Owned inner state machine; halted and then released through References.cleanup in onRelease.
     */
    private final Imp imp;

    private FeAnynodeMediaSourcesFileCleaner(
        IpcClientSession session,
        FeAnynodeMediaSourcesFileCleanerOptions options,
        PbOptional<TraceAnchorFactory> anchorFactory
    ) {
        super(SORT);
        this.imp = Imp.newInstance(session, options, anchorFactory);
    }

    /**
     * Forwards to Imp, which rejects a null factory and completes the anchor on its trace stream;
     * this works in addition to an anchor given at construction.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * The returned future completes with an empty value once the directory listing succeeds, or
     * with an exception if the listing fails; the deletions run afterwards and are not reported
     * through it. Calls made before a listing finishes all get the same future.
     */
    public PbFutureResult<PbOptional<Void>, FeAnynodeMediaSourcesFileCleanerException> startClean(ConfigStatusConfiguration configuration) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.startClean(configuration);
        }
    }

    /**
     * True once Imp has reached ERROR, which happens when listing the directory or reading a
     * delete result throws; END follows right after it.
     */
    public boolean isError() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.isError();
        }
    }

    public void addErrorSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeErrorSignalable(signalable);
        }
    }

    /**
     * True once the task has reached END, after a halt or after ERROR; no later halt or restart
     * moves it out of that state.
     */
    public boolean isEnd() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.isEnd();
        }
    }

    public void addEndSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeEndSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // Imp is halted while this object still holds it, so its task is asked to stop before the
        // reference is dropped; Imp.halt asserts that it is called at most once.
        this.imp.halt();
        References.cleanup(this.imp);
    }

    /**
     * Holds all cleaner state; its fields are read and written under isMonitor by the public
     * methods and by TaskFunc.run.
     */
    public static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Receives all log output; anchors are completed on it by the constructor or
         * completeAnchor, and it is cleaned up in onRelease.
         */
        private final TraceStream isTrs;
        /**
         * Runs TaskFunc; it is scheduled by start, startClean and halt and through the end signals
         * of outstanding requests, and it is halted in stateEnd.
         */
        private final Task isTask;

        public static Imp newInstance(
            IpcClientSession session,
            FeAnynodeMediaSourcesFileCleanerOptions options,
            PbOptional<TraceAnchorFactory> anchorFactory
        ) {
            // start runs only after the constructor has finished, so the task never sees a partly
            // built instance.
            Imp instance = new Imp(session, options, anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * Used for every listing and delete request.
         */
        private final IpcClientSession fixSession;
        /**
         * Supplies getMaxConcurrentCleans, the limit on delete requests running at once.
         */
        private final FeAnynodeMediaSourcesFileCleanerOptions fixOptions;

        /**
         * Current step of the state machine; after construction only TaskFunc changes it.
         */
        private State intState;
        /**
         * Set by startClean and consumed by run; it is kept while CANCELING so that the new scan
         * starts once cancellation finishes.
         */
        private boolean extRestart;
        /**
         * Decides which entries are kept; startClean replaces it at once, so detection uses
         * whichever configuration is current when the listing result arrives.
         */
        private ConfigStatusConfiguration intConfiguration;
        /**
         * Listing of the media sources directory; null until DETECTING creates it and reset by
         * INIT.
         */
        private ResFileListDirectoryRequest intListDirectoryRequest;
        /**
         * Outcome of the listing; it is empty when the directory does not exist.
         */
        private PbOptional<ResDirectory> intListDirectoryResult;
        /**
         * Entries still to be deleted, keyed by name component; it starts as the whole listing,
         * loses referenced files in DETECTING and loses each entry once its delete request is
         * issued.
         */
        private ResDirectoryEntryMap.Builder intEntriesToDelete;
        /**
         * Future handed to startClean callers; it is swapped for a fresh one after each successful
         * listing.
         */
        private SimpleFutureResult<PbOptional<Void>, FeAnynodeMediaSourcesFileCleanerException> extDetectingFilesResult;
        /**
         * Running file deletes in issue order; a request leaves the list only once its result has
         * ended.
         */
        private final LinkedList<ResFileDeleteRequest> intDeleteRequests;
        /**
         * Running directory deletes, kept in issue order on the same terms as the file deletes.
         */
        private final LinkedList<ResFileDeleteDirectoryRequest> intDeleteDirectoryRequests;
        /**
         * Asserted by stateError.
         */
        private final Signal extErrorSignal;
        /**
         * Asserted by stateEnd.
         */
        private final Signal extEndSignal;
        /**
         * Set once by halt; it takes priority over a restart in run and in stateCanceling.
         */
        private boolean extHalt;

        private Imp(
            IpcClientSession session,
            FeAnynodeMediaSourcesFileCleanerOptions options,
            PbOptional<TraceAnchorFactory> anchorFactory
        ) {
            super(SORT);
            this.isTrs = Trace.newStream("FE_ANYNODE_MEDIA_SOURCES_FILE_CLEANER");
            this.isTask = Task.newInstance(new TaskFunc());
            this.intState = State.STANDBY;
            this.extRestart = false;
            this.intConfiguration = null;
            this.intListDirectoryRequest = null;
            this.intListDirectoryResult = null;
            this.intEntriesToDelete = null;
            this.extDetectingFilesResult = SimpleFutureResult.newInstance();
            this.intDeleteRequests = new LinkedList<ResFileDeleteRequest>();
            this.intDeleteDirectoryRequests = new LinkedList<ResFileDeleteDirectoryRequest>();
            this.extErrorSignal = Signal.newInstance();
            this.extEndSignal = Signal.newInstance();
            PbArguments.checkNotNull(options, "options");
            this.isTrs.appendBuffer(this.getClass(), "Imp", "Media source file cleaner options", options, false);
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(this.isTrs);
            }
            // Retained for the lifetime of Imp and balanced by References.cleanup in onRelease.
            this.fixSession = References.retain(session);
            this.fixOptions = options;
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (this.isMonitor) {
                this.checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        /**
         * Returns the options given at construction; the field is final and never changes.
         */
        public FeAnynodeMediaSourcesFileCleanerOptions getOptions() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.fixOptions;
            }
        }

        /**
         * Does not run detection itself: it records the configuration and a restart request, and
         * the next task run decides whether that means INIT or first waiting out running deletes.
         * A second call before the task runs only replaces the configuration, because the restart
         * flag is a single boolean.
         */
        public PbFutureResult<PbOptional<Void>, FeAnynodeMediaSourcesFileCleanerException> startClean(ConfigStatusConfiguration configuration) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.intConfiguration = configuration;
                this.extRestart = true;
                this.isTask.schedule();
                return this.extDetectingFilesResult;
            }
        }

        public boolean isError() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.extErrorSignal.isAsserted();
            }
        }

        public void addErrorSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extErrorSignal.removeSignalable(signalable);
            }
        }

        public boolean isEnd() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extEndSignal.removeSignalable(signalable);
            }
        }

        /**
         * Must be called at most once. It only flags the halt and schedules the task, which moves
         * to END at once or through CANCELING, depending on the state; running delete requests are
         * waited for, not aborted.
         */
        public void halt() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                PbAsserts.assertFalse(this.extHalt, "extHalt");
                this.extHalt = true;
                this.isTrs.append(this.getClass(), "halt", "Initiate Halt...");
                this.isTask.schedule();
            }
        }

        /**
         * Releases what the constructor retained: the session and the trace stream.
         */
        @Override
        protected void onRelease() {
            References.cleanup(this.fixSession);
            References.cleanup(this.isTrs);
        }

        /**
         * The first scheduled run does work only if a restart or a halt has been flagged by then;
         * otherwise it finds STANDBY and returns.
         */
        private void start() {
            this.isTask.setClosure(this);
            this.isTask.schedule();
        }

        /**
         * Number of components a provider's resource name must have to point at a direct child of
         * the media sources directory. Example: if that directory has 2 components, a provider
         * name needs 3, where the first 2 equal the directory's and the third names the file.
         */
        private static final int EXPECTED_FILE_COMPONENTS_SIZE =
            ResNameUtils.getMediaSourcesDirectoryInstance().getComponents().size() + 1;

        /**
         * Task body; each run holds isMonitor, so it never interleaves with the public methods.
         */
        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {
                PbArguments.checkNotNull(task, "task");
                synchronized (isMonitor) {
                    checkReleased();
                    // Halt is checked before restart, so when both are pending the halt wins.
                    if (extHalt) {
                        switch (intState) {
                            // No delete requests run in these states, so the task can stop at
                            // once.
                            case STANDBY:
                            case INIT:
                            case DETECTING:
                                // A halt that arrives during CLEANING goes through CANCELING and
                                // reaches END once cancellation finishes.
                                intState = State.END;
                                break;
                            // Running delete requests must end first; see stateCanceling.
                            case CLEANING:
                                intState = State.CANCELING;
                                break;
                            // Already stopping or stopped, so nothing changes.
                            case CANCELING:
                            case ERROR:
                            case END:
                                break;
                            default:
                                throw new UnimplementedEnumError(intState);
                        }
                    }
                    else if (extRestart) {
                        // A restart from any non-cleaning state discards earlier detection results
                        // by going through INIT. During CLEANING the running deletes are canceled
                        // first and the new configuration is scanned once cancellation finishes.
                        switch (intState) {
                            case STANDBY:
                            case INIT:
                            case DETECTING:
                                intState = State.INIT;
                                break;
                            case CLEANING:
                                intState = State.CANCELING;
                                break;
                            case CANCELING:
                            case ERROR:
                            case END:
                                break;
                            default:
                                throw new UnimplementedEnumError(intState);
                        }
                        // Cleared even when the current state ignores it, so a restart requested
                        // during ERROR or END is dropped; during CANCELING it is kept.
                        if (intState != State.CANCELING) {
                            extRestart = false;
                        }
                    }
                    // Handlers run again as long as they change the state, so one task run can go
                    // from INIT to DETECTING and, if the listing has already ended, on to CLEANING
                    // and the first deletes. The loop stops when a handler leaves the state as it
                    // found it, which means it is waiting for a request or idle.
                    State oldState;
                    do {
                        oldState = intState;
                        switch (intState) {
                            case STANDBY:
                                stateStandby();
                                break;
                            case INIT:
                                stateInit();
                                break;
                            case DETECTING:
                                stateDetecting();
                                break;
                            case CLEANING:
                                stateCleaning();
                                break;
                            case CANCELING:
                                stateCanceling();
                                break;
                            case ERROR:
                                stateError();
                                break;
                            case END:
                                stateEnd();
                                break;
                            default:
                                throw new UnimplementedEnumError(intState);
                        }
                    }
                    while (oldState != intState);
                }
            }

            /**
             * Idle until startClean or halt schedules the task.
             */
            private void stateStandby() {
                // Nothing to do here.
            }

            /**
             * Drops the results of any earlier scan so that DETECTING issues a new listing; an
             * earlier listing request is not waited for.
             */
            private void stateInit() {
                intListDirectoryRequest = null;
                intListDirectoryResult = null;
                intEntriesToDelete = null;
                intState = State.DETECTING;
            }

            /**
             * Runs in two passes: the first creates the listing request, ties its end signal to
             * the task and returns while it is pending; a later pass evaluates the result.
             */
            private void stateDetecting() {
                PbAsserts.assertNotNull(intConfiguration, "intConfiguration");
                if (intListDirectoryRequest == null) {
                    isTrs.append(this.getClass(), "stateDetecting", "Detecting files in media directory...");
                    intListDirectoryRequest =
                        ResFileListDirectoryRequest.newInstance(fixSession, ResNameUtils.getMediaSourcesDirectoryInstance());
                    intListDirectoryRequest.getResult().addEndSignalable(isTask.asSignalable());
                }
                if (!intListDirectoryRequest.getResult().isEnd()) {
                    return;
                }
                // A listing failure ends the cleaner: the startClean future gets the exception,
                // and the state goes to ERROR and then END.
                try {
                    intListDirectoryResult = intListDirectoryRequest.getResult().get();
                }
                catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(this.getClass(), "stateDetecting", "Could not detecting files in media directory.", e, false);
                    extDetectingFilesResult.setException(FeAnynodeMediaSourcesFileCleanerException.newInstance(e));
                    intState = State.ERROR;
                    return;
                }
                // Resolved before any filtering, so a missing or empty directory also counts as a
                // successful detection.
                extDetectingFilesResult.set(PbOptional.empty());
                extDetectingFilesResult = SimpleFutureResult.newInstance();
                // A missing directory is not an error; there is nothing to clean.
                if (!intListDirectoryResult.isPresent()) {
                    isTrs.append(this.getClass(), "stateDetecting", "Media directory does not exist.");
                    intState = State.STANDBY;
                    return;
                }
                if (intListDirectoryResult.get().getEntries().isEmpty()) {
                    isTrs.append(this.getClass(), "stateDetecting", "No files in media directory.");
                    intState = State.STANDBY;
                    return;
                }
                if (intListDirectoryResult.get().getEntries().size() == 1) {
                    isTrs.append(this.getClass(), "stateDetecting", "1 entry detected.");
                }
                else {
                    isTrs.appendFmt(this.getClass(), "stateDetecting", "%d entries detected.", intListDirectoryResult.get().getEntries().size());
                }
                // Starts from every listed entry, files and directories alike, and removes what
                // providers still use; whatever remains, including unreferenced subdirectories,
                // will be deleted.
                intEntriesToDelete = intListDirectoryResult.get().getEntries().newBuilder();
                // Providers without a resource name reference nothing and protect no entry.
                for (MediaSourcesFileBasedProvider fileProvider : intConfiguration.getObjects().mediaSourcesFileBasedProviders()) {
                    if (!fileProvider.getConfig().getResName().isPresent()) {
                        continue;
                    }
                    ResNameComponentList providerComponentList = fileProvider.getConfig().getResName().get().getComponents();
                    // A name protects an entry only if it lies exactly one level below the media
                    // sources directory. Example: with directory components [m, s], the name [m,
                    // s, a.wav] passes, [m, a.wav] and [m, s, x, a.wav] fail the size check, and
                    // [m, t, a.wav] fails the prefix check.
                    if (providerComponentList.size() != EXPECTED_FILE_COMPONENTS_SIZE
                        || !providerComponentList.subList(0, EXPECTED_FILE_COMPONENTS_SIZE - 1)
                            .equals(ResNameUtils.getMediaSourcesDirectoryInstance().getComponents())) {
                        isTrs.setNotable();
                        isTrs.appendFmt(this.getClass(),
                            "stateDetecting",
                            "Invalid media sources reference in file provider: %s",
                            providerComponentList.toString());
                        continue;
                    }
                    // The last component is the entry's key in the directory listing.
                    ResNameComponent fileProviderFileReferenceName = providerComponentList.get(EXPECTED_FILE_COMPONENTS_SIZE - 1);
                    // A key is also missing when an earlier provider with the same reference has
                    // already removed it; that case is logged the same way.
                    PbOptional<ResDirectoryEntry> entry = intEntriesToDelete.get(fileProviderFileReferenceName);
                    if (!entry.isPresent()) {
                        isTrs.setNotable();
                        isTrs.appendFmt(this.getClass(),
                            "stateDetecting",
                            "Referenced file of file provider does not exist: %s",
                            fileProviderFileReferenceName);
                        continue;
                    }
                    // A directory matched by a provider name is not protected and stays in the
                    // delete set.
                    if (entry.get().isDirectory()) {
                        isTrs.setNotable();
                        isTrs.appendFmt(this.getClass(),
                            "stateDetecting",
                            "Reference of file provider is a directory and not a file: %s",
                            fileProviderFileReferenceName);
                        continue;
                    }
                    isTrs.appendFmt(this.getClass(),
                        "stateDetecting",
                        "Reference %s is still in use.",
                        fileProviderFileReferenceName);
                    intEntriesToDelete.remove(fileProviderFileReferenceName);
                }
                // If every entry is referenced, nothing is deleted and the cleaner idles.
                if (intEntriesToDelete.isEmpty()) {
                    isTrs.append(this.getClass(), "stateDetecting", "No entries need to be deleted.");
                    intState = State.STANDBY;
                    return;
                }
                if (intEntriesToDelete.size() == 1) {
                    isTrs.append(this.getClass(), "stateDetecting", "Clean 1 entry.");
                }
                else {
                    isTrs.appendFmt(this.getClass(), "stateDetecting", "Clean %d entries.", intEntriesToDelete.size());
                }
                // The deletes start in the same task run, because the loop in run sees the state
                // change and calls stateCleaning.
                intState = State.CLEANING;
            }

            /**
             * Each pass first removes finished requests, then tops up the running requests to
             * getMaxConcurrentCleans; it returns to STANDBY only once no entry is left and nothing
             * is running.
             */
            private void stateCleaning() {
                cleanupDeleteRequests();
                cleanupDeleteDirectoryRequests();
                if (!intEntriesToDelete.isEmpty()) {
                    // Example of the logged count: with a limit of 4, 1 request running and 10
                    // entries left, it logs min(10, 4 - 1) = 3, and the loop below starts 3
                    // requests.
                    isTrs.appendFmt(this.getClass(),
                        "stateCleaning",
                        "Start %d delete requests",
                        Math.min(intEntriesToDelete.size(),
                            fixOptions.getMaxConcurrentCleans().intValue() - intDeleteDirectoryRequests.size() - intDeleteRequests.size()));
                    // Entries are taken in the builder's iteration order and removed as they are
                    // issued, so each entry gets at most one request per scan.
                    var entryIterator = intEntriesToDelete.entrySet().iterator();
                    while (entryIterator.hasNext()
                        && intDeleteDirectoryRequests.size() + intDeleteRequests.size() < fixOptions.getMaxConcurrentCleans().intValue()) {
                        var entry = entryIterator.next();
                        // Rebuilds the full name from the media sources directory's root and
                        // components plus the entry's key, the reverse of the check in
                        // stateDetecting.
                        var componentListBuilder = ResNameUtils.getMediaSourcesDirectoryInstance().getComponents().newBuilder();
                        componentListBuilder.add(entry.getKey());
                        var resName = ResName.newInstance(ResNameUtils.getMediaSourcesDirectoryInstance().getRoot(), componentListBuilder.build());
                        // Directories go through a separate request type, created with true as its
                        // third argument.
                        if (entry.getValue().isDirectory()) {
                            isTrs.appendFmt(this.getClass(), "stateCleaning", "Delete directory %s.", entry.getKey().toString());
                            var request = ResFileDeleteDirectoryRequest.newInstance(fixSession, resName, true);
                            request.getResult().addEndSignalable(isTask.asSignalable());
                            intDeleteDirectoryRequests.add(request);
                        }
                        else {
                            isTrs.appendFmt(this.getClass(), "stateCleaning", "Delete file %s.", entry.getKey().toString());
                            var request = ResFileDeleteRequest.newInstance(fixSession, resName);
                            request.getResult().addEndSignalable(isTask.asSignalable());
                            intDeleteRequests.add(request);
                        }
                        entryIterator.remove();
                    }
                }
                else if (intDeleteRequests.isEmpty() && intDeleteDirectoryRequests.isEmpty()) {
                    isTrs.append(this.getClass(), "stateCleaning", "Deleting entries successful.");
                    intState = State.STANDBY;
                }
                // else:
                // Either one of intDeleteDirectoryRequests or intDeleteRequests has to finish first to continue.
            }

            /**
             * Pending entries are discarded and no new requests start, but running requests are
             * not aborted; the state stays CANCELING until the cleanup methods have removed all of
             * them, each end signal running this again.
             */
            private void stateCanceling() {
                isTrs.append(this.getClass(), "stateCanceling", "Cancel deleting entries...");
                cleanupDeleteRequests();
                cleanupDeleteDirectoryRequests();
                intEntriesToDelete.clear();
                if (intDeleteRequests.isEmpty() && intDeleteDirectoryRequests.isEmpty()) {
                    isTrs.append(this.getClass(), "stateCanceling", "Canceled.");
                    // Halt beats a pending restart; a restart begins a new scan with the
                    // configuration most recently passed to startClean.
                    if (extHalt) {
                        intState = State.END;
                    }
                    else if (extRestart) {
                        extRestart = false;
                        intState = State.INIT;
                    }
                    else {
                        intState = State.STANDBY;
                    }
                }
            }

            /**
             * ERROR is passed through at once: it asserts the error signal, then END asserts the
             * end signal in the same task run.
             */
            private void stateError() {
                extErrorSignal.setAsserted();
                intState = State.END;
            }

            /**
             * Terminal state; run leaves END in place for any later halt or restart flag.
             */
            private void stateEnd() {
                extEndSignal.setAsserted();
                isTask.halt();
                isTrs.append(this.getClass(), "stateEnd", "Task halt.");
            }

            /**
             * Works from the front of the list in issue order and stops at the first request still
             * running, so a finished request behind a running one is removed only on a later pass.
             * A false result is logged as a failed delete and dropped without a retry.
             */
            private void cleanupDeleteRequests() {
                var deleteRequestsIterator = intDeleteRequests.iterator();
                while (deleteRequestsIterator.hasNext()) {
                    var request = deleteRequestsIterator.next();
                    if (!request.getResult().isEnd()) {
                        break;
                    }
                    try {
                        if (request.getResult().get()) {
                            isTrs.appendFmt(this.getClass(),
                                "cleanupDeleteRequests",
                                "File %s deleted.",
                                request.getName().getComponents().toString());
                        }
                        else {
                            isTrs.setNotable();
                            isTrs.appendFmt(this.getClass(),
                                "cleanupDeleteRequests",
                                "Error on deleting file %s.",
                                request.getName().getComponents().toString());
                        }
                        deleteRequestsIterator.remove();
                    }
                    catch (PbException e) {
                        // An exception from the result switches to ERROR and leaves this request
                        // and all later ones in the list.
                        isTrs.setNotable();
                        isTrs.appendBuffer(this.getClass(), "cleanupDeleteRequests", "Error on deleting file.", e, false);
                        intState = State.ERROR;
                        return;
                    }
                }
            }

            /**
             * Same rule as cleanupDeleteRequests, applied to directory deletes; their own list
             * means a running directory delete never holds back the removal of finished file
             * deletes.
             */
            private void cleanupDeleteDirectoryRequests() {
                var deleteDirectoryRequestsIterator = intDeleteDirectoryRequests.iterator();
                while (deleteDirectoryRequestsIterator.hasNext()) {
                    var request = deleteDirectoryRequestsIterator.next();
                    if (!request.getResult().isEnd()) {
                        break;
                    }
                    try {
                        if (request.getResult().get()) {
                            isTrs.appendFmt(this.getClass(),
                                "cleanupDeleteDirectoryRequests",
                                "Directory %s deleted.",
                                request.getName().getComponents().toString());
                        }
                        else {
                            isTrs.setNotable();
                            isTrs.appendFmt(this.getClass(),
                                "cleanupDeleteDirectoryRequests",
                                "Error on deleting directory %s.",
                                request.getName().getComponents().toString());
                        }
                        deleteDirectoryRequestsIterator.remove();
                    }
                    catch (PbException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(this.getClass(), "cleanupDeleteDirectoryRequests", "Error on deleting directory.", e, false);
                        intState = State.ERROR;
                        return;
                    }
                }
            }
        }

        /**
         * STANDBY is idle, INIT resets, DETECTING lists and filters, CLEANING deletes, CANCELING
         * waits out running deletes, ERROR signals failure and END is terminal.
         */
        private enum State {
            STANDBY,
            INIT,
            DETECTING,
            CLEANING,
            CANCELING,
            ERROR,
            END,
        }
    }
}
