/*
 * Streams the first non-form-field part of a multipart HTTP request body into a bounded buffer
 * queue as a task. The outer class is a thin facade: each public accessor locks the shared
 * monitor, checks that the object is not released, and forwards to the nested Imp, which holds all
 * state. Imp's runImpl parses the items, publishes file name and content type with ready signals
 * before any buffer is enqueued, then reads chunks of the configured size and offers them to the
 * queue until the part ends. If a PbException is caught, the queue is closed with that error and
 * the error signal is asserted. Cleanup after the loop or after that catch closes the streams,
 * releases the request, asserts end and halts the task.
 */
package de.galberex.ipcx_rest;

import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxBufferProducer;
import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.ExclusiveTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.apache.commons.fileupload2.core.FileItemInput;
import org.apache.commons.fileupload2.core.FileItemInputIterator;
import org.apache.commons.fileupload2.core.FileUploadSizeException;
import org.apache.commons.fileupload2.core.ProgressListener;
import org.apache.commons.fileupload2.core.RequestContext;
import org.apache.commons.fileupload2.jakarta.servlet5.JakartaServletFileUpload;

/**
 * REST producer for file uploads.
 */
public final class IpcxRestHttpFileUploadBufferProducer extends ExclusiveTaskTemplate
        implements IpcxBufferProducer {
    
    //
    // static
    //
    
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE,
                    IpcxRestHttpFileUploadBufferProducer.class);
    
    //
    // lifecycle
    //
    
    /**
     * Inits a new instance. New objects are retained once.
     * @param request Created during HTTP processing.
     * @param receiveBufferSize Read at once from request body and enqueued.
     *      Must be greater than zero.
     * @param maxBodySize Maximum allowed size of whole request body.
     *      Exceeding it makes the upload fail.
     * @param mappingOptions See options.
     * @param bufferQueueSize Limits the queue size. The uploading thread
     *      waits for dequeing if the limit is reached. Must be greater than zero.
     * @param anchorFactory Used for tracing.
     * @return New instance. Not null.
     */
    public static IpcxRestHttpFileUploadBufferProducer newInstance(
            WebServerConnection request,
            PbIntUnsigned receiveBufferSize,
            PbLongUnsigned maxBodySize,
            IpcxRestFileUploadMappingOptions mappingOptions,
            PbIntPositive bufferQueueSize,
            TraceAnchorFactory anchorFactory) {
        
        // The Imp constructor retains the request once and builds the bounded queue; the facade
        // only wraps this Imp.
        Imp imp = new Imp(request, receiveBufferSize, maxBodySize, mappingOptions, bufferQueueSize, anchorFactory);
        try {
            return new IpcxRestHttpFileUploadBufferProducer(imp);
        }
        finally {
            // Runs whether or not the facade constructor throws, so this method's own reference to
            // imp is released in both cases and imp is not left held by a failed construction.
            References.cleanup(imp);
        }
    }
    
    /**
     * Private so that newInstance, which builds the matching Imp, is the only way to create an
     * instance.
     */
    private IpcxRestHttpFileUploadBufferProducer(Imp imp) {
        super(SORT, imp);
    }
    
    //
    // extensions
    //
    
    /**
     * @return As given at creation. Not null.
     */
    public IpcxRestFileUploadMappingOptions getOptions() {
        // Every facade accessor follows this pattern: lock isMonitor, check the object is not
        // released, then delegate to the Imp, which repeats the same lock and check on its own
        // state.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }
    
    /**
     * The file name is ready before the first buffer is enqueued.
     * It does not change anymore after that.
     * 
     * <p>{@inheritDoc}
     */
    public PbOptional<String> getFileName() {
        // Empty until the ready signal is asserted. If the upload fails before a file item is
        // found, the signal is still asserted but the name stays empty, so callers must not read
        // readiness as the name being present.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getFileName();
        }
    }
    
    /**
     * Becomes true once runImpl has found the file item, or once it has failed, whichever comes
     * first.
     */
    public boolean isFileNameReady() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isFileNameReady();
        }
    }
    
    /**
     * Registers with the Imp's file-name ready signal, which runImpl asserts on success and in the
     * failure path.
     */
    public void addFileNameReadySignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addFileNameReadySignalable(signalable);
        }
    }
    
    public void removeFileNameReadySignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeFileNameReadySignalable(signalable);
        }
    }
    
    /**
     * The content type is ready before the first buffer is enqueued.
     * It does not change anymore after that.
     * 
     * <p>{@inheritDoc}
     */
    public PbOptional<String> getContentType() {
        // Same rules as getFileName: empty until ready, and still empty after an early failure.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getContentType();
        }
    }
    
    public boolean isContentTypeReady() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isContentTypeReady();
        }
    }
    
    public void addContentTypeReadySignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addContentTypeReadySignalable(signalable);
        }
    }
    
    public void removeContentTypeReadySignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeContentTypeReadySignalable(signalable);
        }
    }
    
    /**
     * The returned value can be out of date.
     * Use it for progress monitoring only. Note that
     * the value is not bounded by the whole file size but
     * by the whole request body size!
     * 
     * <p>{@inheritDoc}
     */
    public PbLongUnsigned getUploadedBytes() {
        // Updated by the parser's progress listener with the number of request body bytes it has
        // read. That count includes multipart headers and any parts before the file, so it can
        // exceed the number of file bytes enqueued.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getUploadedBytes();
        }
    }
    
    /**
     * @return <pre>true</pre> after the upload has ended.
     * <p>{@inheritDoc}
     */
    public boolean isEnd() {
        // The end signal is asserted as the last state change of runImpl's cleanup, after the
        // streams and the queue have been closed and the request released.
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }
    
    public void addEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }
    
    public void removeEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }
    
    /**
     * @return <pre>true</pre> if the upload failed, e.g. the file
     *      could not be extracted or a size limit has been exceeded.
     * <p>{@inheritDoc}
     */
    public boolean isError() {
        // Asserted only in runImpl's PbException handler, together with closing the queue with
        // that error.
        synchronized (isMonitor) {
            checkReleased();
            return imp().isError();
        }
    }
    
    public void addErrorSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addErrorSignalable(signalable);
        }
    }
    
    public void removeErrorSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeErrorSignalable(signalable);
        }
    }
    
    /**
     * Consumers dequeue buffers from here. It is closed normally when the part has been read, or
     * closed with the error when the upload fails.
     */
    public IpcxBufferQueue getBufferQueue() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getBufferQueue();
        }
    }
    
    //
    // helpers
    //
    
    private Imp imp() {
        // imp is the superclass field. The cast holds because the only constructor passes an Imp
        // to super.
        return (Imp) imp;
    }
    
    //
    // Imp
    //
    
    /**
     * The retained request body is uploaded and parsed while this task is running.
     * <pre>end</pre> is set after the body has been read or the upload failed.
     * The file name and content type are taken from the first file item.
     */
    private final static class Imp extends ExclusiveTaskTemplate.Imp
            implements IpcxBufferProducer {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE,
                        IpcxRestHttpFileUploadBufferProducer.Imp.class);
        
        //
        // fixture
        //
        
        private final WebServerConnection fixRequest;
        /**
         * Applied as the whole-body size limit of the multipart parser.
         */
        private final PbLongUnsigned fixMaxBodySize;
        private final IpcxRestFileUploadMappingOptions fixOptions;
        private final IpcxBufferQueue fixBufferQueue;
        /**
         * Accumulates read bytes until it is full. Only a full buffer or the final remainder is
         * enqueued, so every buffer except the last has exactly this length: with length 4 and a
         * 10-byte part the queue gets 4, 4, then 2 bytes. With 8 bytes it gets 4, 4 and then an
         * empty final buffer.
         */
        private final byte[] intReceiveBuffer;
        /**
         * Number of bytes already filled in intReceiveBuffer. It stays below the buffer length
         * between iterations because it is reset to zero as soon as it reaches the length.
         */
        private int intReceiveBufferOffset;
        private int intTotalReceived;
        /**
         * Created with intAbortSignal, which the failure path asserts, and handed to the parser as
         * the request body stream.
         */
        private final WebServerConnectionInputStream fixRequestInputStream;
        
        /**
         * Null until the file item is found. It is set under the monitor so that cleanup can tell
         * whether there is a decode stream to close.
         */
        private InputStream intDecodeStream = null;
        private PbOptional<String> extFileName = PbOptional.empty();
        private final Signal extFileNameReadySignal = Signal.newInstance();
        private PbOptional<String> extContentType = PbOptional.empty();
        private final Signal extContentTypeReadySignal = Signal.newInstance();
        /**
         * Written only by the progress listener, under the monitor.
         */
        private PbLongUnsigned extUploadedBytes = PbLongUnsigned.valueOf(0L);
        private final Signal extReceiveFinishedSignal = Signal.newInstance();
        private final Signal extErrorSignal = Signal.newInstance();
        private final Signal extEndSignal = Signal.newInstance();
        /**
         * Asserted only in the failure path of runImpl; its only other use is being passed to the
         * request input stream.
         */
        private final Signal intAbortSignal = Signal.newInstance();
        
        //
        // lifecycle
        //
        
        /**
         * See {@link IpcxRestHttpFileUploadBufferProducer#newInstance(WebServerConnection, PbIntUnsigned, PbLongUnsigned, IpcxRestFileUploadMappingOptions, PbIntPositive, TraceAnchorFactory)}.
         * Retains a reference to the given request once.
         */
        private Imp(
                WebServerConnection request,
                PbIntUnsigned receiveBufferSize,
                PbLongUnsigned maxBodySize,
                IpcxRestFileUploadMappingOptions mappingOptions,
                PbIntPositive bufferQueueSize,
                TraceAnchorFactory anchorFactory) {
            super(SORT, IpcxRestHttpFileUploadBufferProducer.class, anchorFactory);
            //
            // null checks
            //
            PbArguments.checkNotNull(request, "request");
            PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");
            PbArguments.checkNotNull(maxBodySize, "maxBodySize");
            PbArguments.checkNotNull(mappingOptions, "mappingOptions");
            PbArguments.checkNotNull(bufferQueueSize, "bufferQueueSize");
            //
            // init
            //
            fixRequest = (WebServerConnection) References.retain(request);
            fixRequest.completeAnchor(isTrs.parentAnchorFactory());
            fixRequestInputStream = WebServerConnectionInputStream.newInstance(fixRequest, intAbortSignal);
            fixMaxBodySize = maxBodySize;
            fixOptions = mappingOptions;
            // Bounded by bufferQueueSize; runImpl's offerWait blocks while the queue is full.
            fixBufferQueue = IpcxBufferQueue.newInstance(bufferQueueSize);
            // A size of zero leaves no room to read, and the remaining-greater-than-zero assertion
            // in runImpl then fails on the first iteration.
            intReceiveBuffer = new byte[receiveBufferSize.intValue()];
        }
        
        //
        // extensions
        //
        
        public IpcxRestFileUploadMappingOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();
                return fixOptions;
            }
        }
        
        public PbOptional<String> getFileName() {
            synchronized (isMonitor) {
                checkReleased();
                return extFileName;
            }
        }
        
        public boolean isFileNameReady() {
            synchronized (isMonitor) {
                checkReleased();
                return extFileNameReadySignal.isAsserted();
            }
        }
        
        public void addFileNameReadySignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extFileNameReadySignal.addSignalable(signalable);
            }
        }
        
        public void removeFileNameReadySignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extFileNameReadySignal.removeSignalable(signalable);
            }
        }
        
        public PbOptional<String> getContentType() {
            synchronized (isMonitor) {
                checkReleased();
                return extContentType;
            }
        }
        
        public boolean isContentTypeReady() {
            synchronized (isMonitor) {
                checkReleased();
                return extContentTypeReadySignal.isAsserted();
            }
        }
        
        public void addContentTypeReadySignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extContentTypeReadySignal.addSignalable(signalable);
            }
        }
        
        public void removeContentTypeReadySignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extContentTypeReadySignal.removeSignalable(signalable);
            }
        }
        
        public PbLongUnsigned getUploadedBytes() {
            synchronized (isMonitor) {
                checkReleased();
                return extUploadedBytes;
            }
        }
        
        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }
        
        public void addEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }
        
        public void removeEndSignalable(Signalable signalable) {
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
            synchronized (isMonitor) {
                checkReleased();
                extErrorSignal.addSignalable(signalable);
            }
        }
        
        public void removeErrorSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorSignal.removeSignalable(signalable);
            }
        }
        
        public IpcxBufferQueue getBufferQueue() {
            synchronized (isMonitor) {
                checkReleased();
                return fixBufferQueue;
            }
        }
        
        //
        // overridden
        //
        
        protected void onReleaseImpl() {
            // no action
        }
        
        /**
         * Runs in three phases: locate the first file part, copy its bytes chunk by chunk into the
         * queue, then clean up. The monitor is held only around state changes, never around
         * blocking reads or queue offers.
         */
        protected void runImpl() {
            final String trsMethod = "runImpl";
            // Must synchronize on isMonitor to access intDecodeStream and extFileName.
            
            // the payload
            
            try {
                JakartaServletFileUpload fileUpload = new JakartaServletFileUpload();
                // The per-item limit comes from the mapping options, and the whole-body limit at
                // 470 from the constructor argument.
                fileUpload.setFileSizeMax(fixOptions.getMaxFileSize().longValue());
                fileUpload.setSizeMax(fixMaxBodySize.longValue());
                fileUpload.setProgressListener(new ProgressListener() {
                    
                    // bytesRead is the running total of body bytes read by the parser. It is
                    // stored only when it passes the unsigned check, so a negative value leaves
                    // the previous total in place.
                    public void update(long bytesRead, long contentLength, int item) {
                        // [coverage][no]
                        synchronized (isMonitor) {
                            if (PbLongUnsigned.isOk(bytesRead)) { // paranoid
                                extUploadedBytes = PbLongUnsigned.valueOf(bytesRead);
                            }
                        }
                    }
                    
                });
                
                // There may be multiple HTTP parts. Only one is used below.
                InputStream decodeStream = null;
                PbOptional<String> fileName = PbOptional.empty();
                PbOptional<String> contentType = PbOptional.empty();
                try {
                    // Adapts the web server connection to the parser's request interface. Each
                    // method reads the request's current headers on demand.
                    FileItemInputIterator itemIterator = fileUpload.getItemIterator(new RequestContext() {
                        
                        @Override
                        public String getCharacterEncoding() {
                            // An absent header is passed on as null, which the parser treats as no
                            // encoding given.
                            return (String) fixRequest.getRequestCharacterEncoding().orElse(null);
                        }
                        
                        @SuppressWarnings("deprecation")
                        @Override
                        public long getContentLength() {
                            PbOptional<PbLongUnsigned> requestContentLength = fixRequest.getRequestContentLength();
                            if (requestContentLength.isPresent()) {
                                return requestContentLength.get().longValue();
                            }
                            // -1 tells the parser that the body length is unknown; without a
                            // length it relies on its size limits while streaming.
                            return -1L;
                        }
                        
                        @Override
                        public String getContentType() {
                            return (String) fixRequest.getRequestContentType().orElse(null);
                        }
                        
                        @Override
                        public InputStream getInputStream() throws IOException {
                            // Returns the same abort-aware stream on every call, so cleanup only
                            // has to close that one stream.
                            return fixRequestInputStream;
                        }

                        @Override
                        public boolean isMultipartRelated() {
                            String contentType = getContentType();
                            // Compared case-insensitively by prefix, so for example
                            // "Multipart/Related; type=text/xml" counts.
                            return contentType != null && contentType.toLowerCase().startsWith("multipart/related");
                        }
                        
                    });
                    // Form fields are logged and skipped. The first non-form item is taken and the
                    // loop breaks, so later parts are never read. Not advancing the iterator also
                    // keeps that item's stream usable.
                    while (itemIterator.hasNext()) {
                        FileItemInput item = itemIterator.next();
                        //
                        // log
                        //
                        PbStore store = storeStreamingItem(item);
                        synchronized (isMonitor) {
                            isTrs.appendBuffer(Imp.this.getClass(), trsMethod, "Item parsed.", store, false);
                        }
                        //
                        // get the buffer to upload
                        //
                        if (item.isFormField() == false) {
                            // A missing name or content type becomes an empty optional rather than
                            // null.
                            fileName = PbOptional.ofNullable(item.getName());
                            contentType = PbOptional.ofNullable(item.getContentType());
                            decodeStream = item.getInputStream();
                            break;
                        }
                    }
                }
                catch (FileUploadSizeException fileUploadSizeException) {
                    throw IpcxBadRequestException.newInstance("Maximum file size exceeded."); // [coverage][no]
                }
                catch (IOException e) {
                    throw PbException.newInstance("Decoding multipart items failed.", e);
                }
                
                synchronized (isMonitor) {
                    // A body without any file part ends here and goes through the failure path, so
                    // consumers see the queue closed with an error rather than an empty success.
                    if (decodeStream == null) {
                        throw PbException.newInstance("Could not find the input stream decoding the file."); // [coverage][no]
                    }
                    // Name and content type are published and marked ready before the read loop
                    // starts, which is what guarantees that they are ready before the first buffer
                    // is enqueued.
                    intDecodeStream = decodeStream;
                    extFileName = fileName;
                    extFileNameReadySignal.setAsserted();
                    extContentType = contentType;
                    extContentTypeReadySignal.setAsserted();
                    isTrs.setProperty("fileName", extFileName);
                }
                
                // running till error or end
                
                int res = 0;
                // Reads land in this local array without the lock and are copied into
                // intReceiveBuffer under the monitor, so the shared buffer is only ever touched
                // while the monitor is held.
                final byte[] receiveBuffer = new byte[intReceiveBuffer.length];
                do {
                    // no synchronization during read to avoid deadlocks
                    int remaining;
                    synchronized (isMonitor) {
                        // A halt requested by the task framework is checked once per chunk, so a
                        // blocked read or offer delays it by at most one iteration.
                        if (extHalt) {
                            throw PbHaltException.newInstance();
                        }
                        PbIntegers.assertSubOk(intReceiveBuffer.length, "intReceiveBuffer.length", intReceiveBufferOffset, "intReceiveBufferOffset");
                        // Caps the read so a chunk never overruns the shared buffer: with length 8
                        // and offset 5, at most 3 bytes are read.
                        remaining = intReceiveBuffer.length - intReceiveBufferOffset;
                        PbAsserts.assertGreater(remaining, "remaining", 0, "0");
                    }
                    try {
                        // A read of zero bytes changes nothing and the loop simply tries again;
                        // only -1 ends the loop.
                        res = intDecodeStream.read(receiveBuffer, 0, remaining);
                    }
                    catch (InterruptedIOException e) {
                        throw PbException.newInstance("Reading halted.", e);
                    }
                    catch (IOException e) {
                        throw PbException.newInstance("Reading failed.", e);
                    }
                    PbBuffer buffer = null;
                    if (res > 0) {
                        synchronized (isMonitor) {
                            PbAsserts.assertLessOrEqual(res, "res", remaining, "remaining");
                            System.arraycopy(receiveBuffer, 0, intReceiveBuffer, intReceiveBufferOffset, res);
                            isTrs.appendFmt(Imp.this.getClass(), trsMethod, "Bytes read: %d", res);
                            PbIntegers.assertAddOk(intReceiveBufferOffset, "intReceiveBufferOffset", res, "res");
                            intReceiveBufferOffset += res;
                            PbLongs.assertAddOk(intTotalReceived, "intTotalReceived", res, "res");
                            intTotalReceived += res;
                            // A full buffer is snapshotted with copyOf and the offset reset, so
                            // the array can be refilled while the copy sits in the queue.
                            if (intReceiveBufferOffset == intReceiveBuffer.length) {
                                buffer = PbBuffer.copyOf(intReceiveBuffer);
                                intReceiveBufferOffset = 0;
                            }
                        }
                    }
                    else if (res == -1) {
                        // The last buffer can be incomplete with size
                        // intReceiveBufferOffset.
                        buffer = PbBuffer.copyOf(intReceiveBuffer, 0, intReceiveBufferOffset);
                        // Assertion: everything has been read and nothing expects the buffer size
                        intReceiveBufferOffset = 0;
                    }
                    if (buffer != null) {
                        // no synchronization during buffer enqueue to avoid deadlocks
                        try {
                            // Blocks while the queue is full, which throttles the read to the pace
                            // of the consumer. The monitor is not held here, so the consumer can
                            // still call the accessors while this thread waits.
                            fixBufferQueue.offerWait(buffer);
                            buffer = null;
                        }
                        catch (InterruptedException e) {
                            throw PbException.newInstance("Offering buffer halted.", e);
                        }
                    }
                } while (res != -1);
            }
            catch (PbException e) {
                synchronized (isMonitor) {
                    isTrs.appendExceptionNotable(this.getClass(), trsMethod, "File upload producer failed.", e);
                    // Inform any dequeuing thread about the error.
                    fixBufferQueue.closeWithError(e);
                    // Make sure no one waits for a result
                    extFileNameReadySignal.setAsserted();
                    extContentTypeReadySignal.setAsserted();
                    // Signal
                    extErrorSignal.setAsserted();
                    // Asserting this signals the request input stream given it at construction.
                    intAbortSignal.setAsserted();
                }
            }
            
            // cleanup
            
            synchronized (isMonitor) {
                isTrs.appendFmt(Imp.this.getClass(), trsMethod, "Total bytes read: %d", intTotalReceived);
                extReceiveFinishedSignal.setAsserted();
                // Null when the failure happened before a file item was found, so there is nothing
                // to close.
                if (intDecodeStream != null) {
                    try {
                        intDecodeStream.close();
                    }
                    catch (IOException e) {
                        // [coverage][no]
                        isTrs.setNotable();
                        isTrs.appendExceptionNotable(this.getClass(), trsMethod, "Could not close the input stream decoding the file.", e);
                    }
                }
                if (fixRequestInputStream != null) {
                    try {
                        fixRequestInputStream.close();
                    }
                    catch (IOException e) {
                        // [coverage][no]
                        isTrs.appendExceptionNotable(this.getClass(), trsMethod, "Could not close the HTTP request input stream.", e);
                    }
                }
                // Only a queue not already closed with an error gets a normal close, so a failure
                // is never overwritten by a successful end.
                if (fixBufferQueue.isClosed() == false) {
                    // successful end of upload
                    fixBufferQueue.close();
                }
                // Releases the request retained in the constructor once the streams reading from
                // it are closed.
                References.cleanup(fixRequest);
                // Asserted after every other cleanup step, so observers of isEnd see closed
                // streams and a closed queue.
                extEndSignal.setAsserted();
                // Always halt the task. There is nothing left to do.
                haltTask();
            }
        }
        
        //
        // helpers
        //
        
        private static PbStore storeStreamingItem(FileItemInput streamingItem) {
            // The %s format turns null fields into the text "null", so the stored trace values are
            // never null.
            PbArguments.checkNotNull(streamingItem, "streamingItem"); 
            PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
            storeBuilder.setValue("fieldName", String.format("%s", streamingItem.getFieldName()));
            storeBuilder.setValue("contentType", String.format("%s", streamingItem.getContentType()));
            storeBuilder.setValueBool("formField", streamingItem.isFormField());
            storeBuilder.setValue("name", String.format("%s", streamingItem.getName()));
            return storeBuilder.build();
        }
        
    } // Imp
    
}
