/*
 * Reads a multipart/form-data request body from a WebServerConnection with Apache Commons
 * FileUpload and hands out each file part, one at a time, as a MultipartFileUploadConnection. The
 * public class is a reference-counted facade: each public method takes the facade monitor, checks
 * that the facade is not released and forwards to the inner Imp, whose own monitor guards the
 * shared state. When Imp is created it schedules an exclusive Task. The task walks the parts,
 * publishes the current file part, blocks until that part reports it is finished, and then moves
 * on. Callers learn about progress, total size, per-file readiness, finish, error and end through
 * Signals and Alerts they subscribe to. Releasing the facade asserts a halt signal that is also
 * shared with the request input stream and with every part connection.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionInputStream;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.UploadContext;

/**
 * Service accepting new MultipartFileUpload ({@link MultipartFileUploadConnection}) descriptors from a web server
 * in order to allow reading of the upload.
 * A ReferenceCountedObject.
 * Thread-safe.
 */
public final class MultipartFileUploadConnectionsService extends BaseReferenceCountedObject {

    /**
     * Sort tag handed to the reference-counting base, naming this facade by module and class.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort
                    .newInstance(AnynodefeModule.INSTANCE, MultipartFileUploadConnectionsService.class);

    //region def Constructor Pattern

    public static MultipartFileUploadConnectionsService newInstance(
            WebServerConnection connection,
            FileUploadConnectionOptions options) {
        // Passes an empty optional, so the Imp constructor does not anchor its trace stream;
        // completeAnchor can do that later.
        return newInstance(connection, options, PbOptional.empty());
    }

    public static MultipartFileUploadConnectionsService newInstance(
            WebServerConnection connection,
            FileUploadConnectionOptions options,
            TraceAnchorFactory anchorFactory) {
        // Wraps the given factory, so the trace stream is anchored as soon as Imp is constructed.
        return newInstance(
                connection,
                options,
                PbOptional.of(anchorFactory));
    }

    public static MultipartFileUploadConnectionsService newInstance(
            WebServerConnection connection,
            FileUploadConnectionOptions options,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        // All overloads end here. Building Imp also schedules the background parse task, so the
        // request body starts being read right away.
        return new MultipartFileUploadConnectionsService(connection, options, anchorFactory);
    }

    //endregion

    //region private static Methods

    private static PbStore storeStreamingItem(FileItemStream streamingItem) {
        // Builds a trace record of one part's headers, used only for logging each parsed item.
        PbArguments.checkNotNull(streamingItem, "streamingItem");
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // String.format with %s turns a null value into the text null, so a missing field name,
        // content type or file name is still stored as a string.
        storeBuilder.setValue("fieldName", String.format("%s", streamingItem.getFieldName()));
        storeBuilder.setValue("contentType", String.format("%s", streamingItem.getContentType()));
        storeBuilder.setValueBool("formField", streamingItem.isFormField());
        storeBuilder.setValue("name", String.format("%s", streamingItem.getName()));
        return storeBuilder.build();
    }

    //endregion

    private final Imp imp;

    private MultipartFileUploadConnectionsService(
            WebServerConnection connection,
            FileUploadConnectionOptions options,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Imp checks the arguments and schedules its task before this constructor returns.
        imp = Imp.newInstance(connection, options, anchorFactory);
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // Each public method below follows this pattern: hold the facade monitor, fail through
        // checkReleased once the facade has been released, then call Imp, which takes its own
        // monitor. Facade methods therefore lock the facade first and Imp second.
        synchronized (this.isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    public FileUploadConnectionOptions getOptions() {
        synchronized (this.isMonitor) {
            checkReleased();
            return imp.getOptions();
        }
    }

    /**
     * Listeners added here are attached to the signal for the upcoming file part only. The task
     * swaps in a fresh signal after asserting it, so a listener that wants every part must
     * register again after each notification.
     */
    public void addNextFileReceiveReadySignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.addNextFileReceiveReadySignalable(signalable);
        }
    }

    public void removeNextFileReceiveReadySignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.removeNextFileReceiveReadySignalable(signalable);
        }
    }

    /**
     * Empty until the progress listener first sees a content length that PbLongUnsigned.isOk
     * accepts.
     */
    public PbOptional<PbLongUnsigned> getTotalBytes() {
        synchronized (this.isMonitor) {
            checkReleased();
            return imp.getTotalBytes();
        }
    }

    public void addTotalBytesAvailableSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.addTotalBytesAvailableSignalable(signalable);
        }
    }

    public void removeTotalBytesAvailableSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.removeTotalBytesAvailableSignalable(signalable);
        }
    }

    public boolean isNextFileUploadReady() {
        synchronized (this.isMonitor) {
            checkReleased();
            return imp.isNextFileUploadReady();
        }
    }

    /**
     * Throws IllegalStateException when no file part is currently published, so check
     * isNextFileUploadReady or wait for the next-file signal first. The returned connection
     * carries an extra reference that the caller owns.
     */
    public MultipartFileUploadConnection getNextFileUploadConnection() throws IllegalStateException {
        synchronized (this.isMonitor) {
            checkReleased();
            return imp.getNextFileUploadConnection();
        }
    }

    /**
     * Starts at zero and follows the bytesRead value of the most recent progress callback.
     */
    public PbLongUnsigned getUploadedBytes() {
        synchronized (this.isMonitor) {
            checkReleased();
            return imp.getUploadedBytes();
        }
    }

    public boolean isReceiveReady() {
        synchronized (this.isMonitor) {
            checkReleased();
            return imp.isReceiveReady();
        }
    }

    public void addReceiveReadyAlertable(Alertable alertable) {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.addReceiveReadyAlertable(alertable);
        }
    }

    public void removeReceiveReadyAlertable(Alertable alertable) {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.removeReceiveReadyAlertable(alertable);
        }
    }

    /**
     * Also becomes true on the error path, so use isError to tell success from failure.
     */
    public boolean isReceiveFinished() {
        synchronized (this.isMonitor) {
            checkReleased();
            return imp.isReceiveFinished();
        }
    }

    public void addReceiveFinishedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.addReceiveFinishedSignalable(signalable);
        }
    }

    public void removeReceiveFinishedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.removeReceiveFinishedSignalable(signalable);
        }
    }

    /**
     * End is asserted last, in onEnd, after the part connection, the input stream and the web
     * server connection have been cleaned up. This happens whether the run succeeded, failed or
     * was halted.
     */
    public boolean isEnd() {
        synchronized (this.isMonitor) {
            checkReleased();
            return imp.isEnd();
        }
    }

    public void addEndSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(Signalable anEventSignalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.removeEndSignalable(anEventSignalable);
        }
    }

    /**
     * onError asserts error before receive finished and end, so this is already true when those
     * two become true.
     */
    public boolean isError() {
        synchronized (this.isMonitor) {
            checkReleased();
            return imp.isError();
        }
    }

    public void addErrorSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.removeErrorSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // Asserts the halt signal first and then drops the facade's reference to Imp. The web
        // server connection itself is given up by the task's onEnd, not here.
        imp.halt();
        References.cleanup(imp);
    }

    static final class Imp extends BaseReferenceCountedObject {

        /**
         * Separate sort tag for the inner object, which is reference counted on its own.
         */
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MultipartFileUploadConnectionsService.Imp.class);

        //region def Constructor Pattern

        public static Imp newInstance(
                WebServerConnection connection,
                FileUploadConnectionOptions options,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            // Construction finishes before the task is scheduled, so run never sees a partly built
            // Imp.
            Imp instance = new Imp(connection, options, anchorFactory);
            instance.start();
            return instance;
        }

        private Imp(
                WebServerConnection connection,
                FileUploadConnectionOptions options,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Instance field initializers run after super and before this body, so isTrs, the task
            // and all the signals already exist at this point.
            if (anchorFactory.isPresent()) {
                anchorFactory
                        .get()
                        .createAndComplete(isTrs);
            }

            // Imp keeps its own reference to the connection, which is given up in onEnd. The
            // connection's trace output is anchored under this service's stream.
            fixConnection = References.retain(connection);
            fixConnection.completeAnchor(isTrs.parentAnchorFactory());

            // Request body reads go through a stream bound to extHaltSignal, the same signal that
            // halt asserts.
            fixConnectionInputStream = WebServerConnectionInputStream.newInstance(fixConnection, extHaltSignal);

            fixOptions = options;
        }

        //endregion

        private final TraceStream isTrs = Trace.newStream(MultipartFileUploadConnectionsService.class);
        /**
         * Exclusive task whose TaskFunc does the whole parse in one run invocation.
         */
        private final Task isTask = Task.newExclusiveInstance(new TaskFunc());

        private final WebServerConnection fixConnection;
        private final FileUploadConnectionOptions fixOptions;
        private final WebServerConnectionInputStream fixConnectionInputStream;
        /**
         * The file part currently handed out. It is set by the task under the monitor and released
         * once that part has finished.
         */
        private MultipartFileUploadConnection extCurrentUploadConnection;
        /**
         * Wired to the current part's receive-finished signal. The task blocks on it and unsets it
         * before moving to the next part.
         */
        private final Alert intCurrentUploadConnectionFinishedAlert = Alert.newInstance();
        private PbOptional<PbLongUnsigned> extTotalBytes = PbOptional.empty();
        private PbLongUnsigned extUploadedBytes = PbLongUnsigned.valueOf(0);
        /**
         * Counts every part the iterator yields, form fields and unnamed files included. It is
         * compared against the configured maximum file count.
         */
        private int multipartItems = 0;
        /**
         * Not final because a fresh signal replaces it after each file part is announced.
         */
        private Signal extNextFileReceiveReadySignal = Signal.newInstance();
        private final Signal extTotalBytesAvailableSignal = Signal.newInstance();
        private final Signal extReceiveFinishedSignal = Signal.newInstance();
        private final Alert extReceiveReadyAlert = Alert.newInstance();
        /**
         * Shared with the input stream and with every part connection. It is asserted exactly
         * once, by halt.
         */
        private final Signal extHaltSignal = Signal.newInstance();
        private final Signal extErrorSignal = Signal.newInstance();
        private final Signal extEndSignal = Signal.newInstance();

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            // The argument is checked before the monitor is taken. A null factory fails even on a
            // released object.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (this.isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public FileUploadConnectionOptions getOptions() {
            synchronized (this.isMonitor) {
                checkReleased();
                return fixOptions;
            }
        }

        public PbOptional<PbLongUnsigned> getTotalBytes() {
            synchronized (this.isMonitor) {
                checkReleased();
                return extTotalBytes;
            }
        }

        public void addTotalBytesAvailableSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                extTotalBytesAvailableSignal.addSignalable(signalable);
            }
        }

        public void removeTotalBytesAvailableSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                extTotalBytesAvailableSignal.removeSignalable(signalable);
            }
        }

        /**
         * True from the moment a part connection is published until the task releases it after
         * that part finished without error.
         */
        public boolean isNextFileUploadReady() {
            synchronized (this.isMonitor) {
                checkReleased();
                return extCurrentUploadConnection != null;
            }
        }

        /**
         * Retains before returning, so the caller's reference survives the task releasing its own
         * reference when the part is done.
         */
        public MultipartFileUploadConnection getNextFileUploadConnection() throws IllegalStateException {
            synchronized (this.isMonitor) {
                checkReleased();
                if (extCurrentUploadConnection == null) {
                    throw new IllegalStateException("Upload connection not ready.");
                }
                return References.retain(extCurrentUploadConnection);
            }
        }

        public void addNextFileReceiveReadySignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                extNextFileReceiveReadySignal.addSignalable(signalable);
            }
        }

        public void removeNextFileReceiveReadySignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                extNextFileReceiveReadySignal.removeSignalable(signalable);
            }
        }

        public PbLongUnsigned getUploadedBytes() {
            synchronized (this.isMonitor) {
                checkReleased();
                return extUploadedBytes;
            }
        }

        public boolean isReceiveReady() {
            synchronized (this.isMonitor) {
                checkReleased();
                return extReceiveReadyAlert.isSet();
            }
        }

        public void addReceiveReadyAlertable(Alertable alertable) {
            synchronized (this.isMonitor) {
                checkReleased();
                extReceiveReadyAlert.addAlertable(alertable);
            }
        }

        public void removeReceiveReadyAlertable(Alertable alertable) {
            synchronized (this.isMonitor) {
                checkReleased();
                extReceiveReadyAlert.removeAlertable(alertable);
            }
        }

        public boolean isReceiveFinished() {
            synchronized (this.isMonitor) {
                checkReleased();
                return extReceiveFinishedSignal.isAsserted();
            }
        }

        public void addReceiveFinishedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                extReceiveFinishedSignal.addSignalable(signalable);
            }
        }

        public void removeReceiveFinishedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                extReceiveFinishedSignal.removeSignalable(signalable);
            }
        }

        public boolean isEnd() {
            synchronized (this.isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        public boolean isError() {
            synchronized (this.isMonitor) {
                checkReleased();
                return extErrorSignal.isAsserted();
            }
        }

        public void addErrorSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                extErrorSignal.removeSignalable(signalable);
            }
        }

        /**
         * May be called only once, because the assertion fails if the halt signal is already set.
         * It only raises the signal and does not wait for the task to finish.
         */
        public void halt() {
            synchronized (this.isMonitor) {
                checkReleased();
                PbAsserts.assertFalse(extHaltSignal.isAsserted(), "extHaltSignal.isAsserted()");
                extHaltSignal.setAsserted();
                this.isTrs.append(this.getClass(), "halt", "Initiate Halt...");
            }
        }

        @Override
        protected void onRelease() {
            // Only the trace stream is cleaned here. The web server connection and the part
            // connection are cleaned up by the task's onEnd.
            synchronized (this.isMonitor) {
                this.isTrs.append(this.getClass(), "onRelease", "Release");
                References.cleanup(this.isTrs);
            }
        }

        private void start() {
            // Binds the task to this Imp and schedules it a single time. All parsing then happens
            // inside one call of TaskFunc.run.
            isTask.setClosure(this);
            isTask.schedule();
        }

        private final class TaskFunc implements Task.TaskFunction {

            /**
             * Runs the whole upload on the task thread. It parses the parts, publishes each file
             * part and waits for it, then finishes through onEnd on success or onError on any
             * failure.
             */
            public void run(Task task) {
                //region Halted?
                synchronized (isMonitor) {
                    // If halt arrived before the task first ran, parsing is skipped entirely.
                    // Resources are still released and end is still asserted.
                    if (extHaltSignal.isAsserted()) {
                        onEnd();
                        return;
                    }
                }
                //endregion

                FileUpload fileUpload = new FileUpload();
                // Per-file and whole-request limits come from the options. The library enforces
                // them while the body is read and reports a breach as an exception.
                fileUpload.setFileSizeMax(fixOptions.getMaxFileSize().longValue());
                fileUpload.setSizeMax(fixOptions.getMaxUploadSize().longValue());
                fileUpload.setProgressListener(new ProgressListener() {
                    // The library calls this as it reads the body. The monitor is needed because
                    // the getters read these fields from other threads.
                    public void update(long bytesRead, long contentLength, int item) {
                        synchronized (isMonitor) {
                            // The total is set at most once. The first callback with an acceptable
                            // contentLength fixes it and asserts the available signal, and later
                            // callbacks leave it alone.
                            if (!extTotalBytes.isPresent() && PbLongUnsigned.isOk(contentLength)) {
                                extTotalBytes = PbOptional.of(PbLongUnsigned.valueOf(contentLength));
                                extTotalBytesAvailableSignal.setAsserted();
                            }
                            // Example: after 4096 of 10000 bytes, getUploadedBytes gives 4096 and
                            // getTotalBytes gives 10000.
                            if (PbLongUnsigned.isOk(bytesRead)) {
                                extUploadedBytes = PbLongUnsigned.valueOf(bytesRead);
                            }
                        }
                    }
                });
                try {
                    // Adapts the web server request to the library: the headers come from the
                    // connection and the body comes from fixConnectionInputStream.
                    FileItemIterator itemIterator = fileUpload.getItemIterator(new UploadContext() {

                        public String getCharacterEncoding() {
                            // A missing header is passed on as null.
                            return fixConnection.getRequestCharacterEncoding().orElse(null);
                        }

                        public int getContentLength() {
                            // This casts to int and so truncates bodies larger than
                            // Integer.MAX_VALUE. The library uses the long contentLength below for
                            // its size checks. Both getters report -1 when the request declares no
                            // content length.
                            return fixConnection.getRequestContentLength().isPresent()
                                    ? (int) fixConnection.getRequestContentLength().get().longValue()
                                    : -1;
                        }

                        public String getContentType() {
                            return fixConnection.getRequestContentType().orElse(null);
                        }

                        public InputStream getInputStream() throws IOException {
                            return fixConnectionInputStream;
                        }

                        public long contentLength() {
                            return fixConnection.getRequestContentLength().isPresent()
                                    ? fixConnection.getRequestContentLength().get().longValue()
                                    : -1L;
                        }
                    });
                    // These are declared outside the loop but overwritten for each file part.
                    InputStream decodeStream = null;
                    PbOptional<String> fileName = PbOptional.empty();
                    PbOptional<String> contentType = PbOptional.empty();
                    // Parts are handled strictly one after another. The next part is not pulled
                    // from the iterator until the current file part has been received, because
                    // every part is read from the same request stream.
                    while (itemIterator.hasNext()) {
                        FileItemStream streamingItem = itemIterator.next();
                        //region Check for maximum file count exceeded.
                        multipartItems++;
                        // Example: with a maximum of 2, the third part of any kind fails the whole
                        // upload through onError, even when that part is a form field.
                        if (multipartItems > fixOptions.getMaxFileCount().intValue()) {
                            synchronized (isMonitor) {
                                isTrs.setNotable();
                                isTrs.append(this.getClass(), "run", "Upload exceeds maximum file count.");
                            }
                            onError();
                            return;
                        }
                        //endregion
                        PbStore itemStore = storeStreamingItem(streamingItem);
                        synchronized (isMonitor) {
                            isTrs.appendBuffer(this.getClass(), "run", "Item parsed.", itemStore, false);
                        }
                        // Form fields are counted and logged, but their values are not read here.
                        if (streamingItem.isFormField()) {
                            continue;
                        }
                        //region File Upload item
                        fileName = PbOptional.ofNullable(streamingItem.getName());
                        contentType = PbOptional.ofNullable(streamingItem.getContentType());
                        //region Item has no filename
                        if (!fileName.isPresent()) {
                            isTrs.setNotable();
                            isTrs.append(this.getClass(), "run", "Client didn't provide a filename.");
                            isTrs.delNotable();
                            continue;
                        }
                        //endregion
                        //region Parsing Error
                        try {
                            // Both failures become a FileUploadException so the outer catch
                            // reports them the same way. A FileUploadIOException is unwrapped to
                            // its cause, and any other IOException is wrapped.
                            decodeStream = streamingItem.openStream();
                        } catch (FileUploadBase.FileUploadIOException e) {
                            throw (org.apache.commons.fileupload.FileUploadException) e.getCause();
                        } catch (IOException e) {
                            throw new FileUploadBase.IOFileUploadException("Processing of multipart/form-data request failed. " + e.getMessage(), e);
                        }
                        //endregion
                        //endregion
                        synchronized (isMonitor) {
                            //region Create File Upload Connection
                            if (decodeStream == null) {
                                // A null stream from openStream is treated as a failed upload.
                                isTrs.setNotable();
                                isTrs.append(this.getClass(), "run", "No File upload found.");
                                onError();
                                return;
                            }
                            // The file name is known to be present here. The content type may be
                            // empty, and the third value is left empty.
                            FileInfo fileInfo = FileInfo.newInstance(
                                    fileName.get(),
                                    contentType,
                                    PbOptional.empty()
                            );
                            // The part connection reads decodeStream with the configured buffer
                            // size and shares the halt signal with the request stream.
                            extCurrentUploadConnection = MultipartFileUploadConnection.newInstance(
                                    fileInfo,
                                    decodeStream,
                                    fixOptions.getBufferSize(),
                                    extHaltSignal,
                                    isTrs.parentAnchorFactory());
                            // This runs inside the monitor, before any caller can fetch the part,
                            // so the finish alert is wired before the part can finish.
                            extCurrentUploadConnection.addReceiveFinishedSignalable(intCurrentUploadConnectionFinishedAlert.asSignalable());
                            // Notifies the current listeners, then installs a fresh, unasserted
                            // signal so the following part gets its own notification.
                            extNextFileReceiveReadySignal.setAsserted();
                            extNextFileReceiveReadySignal = Signal.newInstance();
                            //endregion
                        }
                        //region Wait until Upload Connection is finished
                        try {
                            // Blocks the task thread with the monitor not held, so getters and
                            // getNextFileUploadConnection stay usable while the consumer reads the
                            // part.
                            intCurrentUploadConnectionFinishedAlert.waitSet();
                        } catch (InterruptedException e) {
                            // An interrupted wait counts as a failed upload.
                            isTrs.setNotable();
                            isTrs.appendBuffer(this.getClass(), "run", "Interrupted.", e, false);
                            onError();
                            return;
                        }
                        //endregion
                        //region File upload has failed?
                        if (extCurrentUploadConnection.isError()) {
                            isTrs.setNotable();
                            isTrs.append(this.getClass(), "run", "Error in upload connection.");
                            onError();
                            return;
                        }
                        //endregion
                        synchronized (isMonitor) {
                            // Releases the task's reference to the finished part. A caller that
                            // fetched the part keeps its own retained reference.
                            extCurrentUploadConnection = References.unsetNullable(extCurrentUploadConnection);
                        }
                        // Resets the alert so the wait for the next part blocks again instead of
                        // returning at once.
                        intCurrentUploadConnectionFinishedAlert.unset();
                    }
                } catch (org.apache.commons.fileupload.FileUploadException | IOException e) {
                    // Library and stream failures both end in onError under the monitor.
                    synchronized (isMonitor) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(this.getClass(), "run", "File upload failed.", e, false);
                        onError();
                    }
                    return;
                }
                synchronized (isMonitor) {
                    // Reached only when the iterator runs out of parts. This is the one path that
                    // asserts receive finished without also asserting error.
                    if (extTotalBytes.isPresent()) {
                        isTrs.appendFmt(this.getClass(), "run", "Total bytes read: %d", extTotalBytes.get().longValue());
                    }
                    extReceiveFinishedSignal.setAsserted();
                    onEnd();
                }
            }

            /**
             * Asserts error first, then receive finished, then end through onEnd.
             */
            private void onError() {
                extErrorSignal.setAsserted();
                extReceiveFinishedSignal.setAsserted();
                onEnd();
            }

            /**
             * Final step shared by every way out of run. It releases the current part if there is
             * one, closes the request stream, gives up the connection reference taken in the
             * constructor, asserts end and halts the task.
             */
            private void onEnd() {
                // make sure upload connection is closed
                References.cleanupNullable(extCurrentUploadConnection);
                if (fixConnectionInputStream != null) {
                    try {
                        // A failed close is only traced, and the rest of the cleanup still runs.
                        fixConnectionInputStream.close();
                    } catch (IOException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(this.getClass(), "onEnd", "Could not close webserver connection input stream.", e, false);
                    }
                }
                References.cleanup(fixConnection);
                extEndSignal.setAsserted();
                isTrs.append(this.getClass(), "onEnd", "Task halt.");
                // Halting the exclusive task ends it after its single run.
                isTask.halt();
            }
        }
    }
}
