/*
 * Turns a stream of received trace buffers into a bounded buffer queue, holding the data back
 * until a file name has been derived from the trace header. The public wrapper checks its release
 * state under its monitor and then delegates to the private task implementation, which owns the
 * stream, the queue and the detection state. Each run of the task either receives a new buffer or
 * retries one it could not offer. It appends received bytes to a growing detection buffer until
 * the header parses, and from then on forwards buffers in arrival order. Observers read the name
 * or register signalables on a signal that is asserted when the name is found.
 */
package de.galberex.trio_ipcxs;

import de.galberex.ipcx.IpcxBufferProducer;
import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.ipcx.IpcxFileReceiveStream;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trio.TrioFlag;
import de.galberex.trio_ipcx.TrioIpcxModule;

/**
 * Thin reference-counted facade: every public method locks isMonitor and passes checkReleased
 * before it reaches the implementation.
 */
public final class TrioIpcxsFileNameDetectingBufferProducer
    extends AsyncHaltTaskTemplate implements IpcxBufferProducer
{
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(TrioIpcxModule.INSTANCE, TrioIpcxsFileNameDetectingBufferProducer.class);
    
    /**
     * Builds the task implementation first and hands it to the facade constructor; the stream is
     * retained by the implementation, not by this method.
     */
    public static TrioIpcxsFileNameDetectingBufferProducer newInstance(
        IpcxFileReceiveStream stream, TraceAnchorFactory anchorFactory)
    {
        TrioIpcxsFileNameDetectingBufferProducer.Imp imp =
            new TrioIpcxsFileNameDetectingBufferProducer.Imp(stream, anchorFactory);
        try
        {
            return new TrioIpcxsFileNameDetectingBufferProducer(imp);
        }
        finally
        {
            // The finally drops this method's own reference to imp on both the normal and the
            // exceptional path; after a successful return the facade works through the reference
            // it passed to super.
            References.cleanup(imp);
        }
    }
    
    private TrioIpcxsFileNameDetectingBufferProducer(TrioIpcxsFileNameDetectingBufferProducer.Imp imp)
    {
        super(SORT, imp);
    }
    
    /**
     * Returns empty until the running task has parsed the header, and the same detected name on
     * every later call.
     */
    public PbOptional<String> getFileName()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp().getFileName();
        }
    }
    
    /**
     * The signal is asserted only in the detection branch, and that branch runs only while the
     * signal is not yet asserted, so it goes up at most once.
     */
    public void addFileNamePresentSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp().addFileNamePresentSignalable(signalable);
        }
    }
    
    public void removeFileNamePresentSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp().removeFileNamePresentSignalable(signalable);
        }
    }

    @Override
    public IpcxBufferQueue getBufferQueue()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp().getBufferQueue(); 
        }        
    }
    
    private TrioIpcxsFileNameDetectingBufferProducer.Imp imp()
    {
        return (TrioIpcxsFileNameDetectingBufferProducer.Imp)imp;
    }

    /**
     * Task that owns the stream, queue and detection state; runImpl advances it step by step and
     * returns whenever it must wait, leaving intBuffer and the detection builder as they are for
     * the next run.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp
        implements IpcxBufferProducer
    {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(TrioIpcxModule.INSTANCE, TrioIpcxsFileNameDetectingBufferProducer.Imp.class);
        
        // Detection buffer size is self configured as 1MB.
        private static final int DETECTION_BUFFER_MAX_SIZE = 1048576;
        /**
         * Queue capacity of ten buffers; once the queue is full, offer fails and runImpl waits
         * until the queue reports it can accept again.
         */
        private static final PbIntPositive MAX_BUFFERS = PbIntPositive.valueOf(10);
        
        /**
         * Retained in the constructor and released in onReleaseImpl.
         */
        private final IpcxFileReceiveStream fixStream;
        private final IpcxBufferQueue fixBufferQueue = IpcxBufferQueue.newInstance(MAX_BUFFERS);
        /**
         * A received buffer that has not been offered yet; it is non-null between runs only when
         * the queue was full, so the next run offers it again instead of receiving.
         */
        private PbBuffer intBuffer;
        /**
         * Accumulates every received buffer until the name is detected; after that nothing more is
         * appended to it.
         */
        private final PbBuffer.Builder intDetectionBuffer = PbBuffer.Builder.newInstance(1024);
        /**
         * Set once, in the same step that asserts extFileNamePresentSignal.
         */
        private PbOptional<String> extFileName = PbOptional.empty();
        private final Signal extFileNamePresentSignal = Signal.newInstance();
        
        private Imp(IpcxFileReceiveStream stream, TraceAnchorFactory anchorFactory)
        {
            super(SORT, TrioIpcxsFileNameDetectingBufferProducer.class, anchorFactory);
            
            PbArguments.checkNotNull(stream, "stream");

            fixStream = References.retain(stream);                
        }
        
        public PbOptional<String> getFileName()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                
                return extFileName;                
            }
        }
        
        public void addFileNamePresentSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                
                extFileNamePresentSignal.addSignalable(signalable);
            }
        }
        
        public void removeFileNamePresentSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                
                extFileNamePresentSignal.removeSignalable(signalable);
            }
        }

        @Override
        public IpcxBufferQueue getBufferQueue()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                
                return fixBufferQueue;
            }
        }
        
        /**
         * The first start runs the same step as any later wake-up.
         */
        @Override
        protected void startImpl()
        {
            runImpl();
        }

        /**
         * One step of the producer: it loops until the stream ends, but returns early whenever the
         * stream has nothing to receive or the queue is full, after registering the task to be
         * alerted; a later run resumes from intBuffer.
         */
        @Override
        protected void runImpl()
        {
            try
            {
                if (extHalt)
                {
                    throw PbHaltException.newInstance();
                }
                
                do
                {
                    if (intBuffer == null)
                    {
                        // fileName detection...
                        if (!fixStream.isReceiveReady())
                        {
                            // Registering before returning makes the task run again when data
                            // arrives; haltTask is not reached on this path.
                            fixStream.addReceiveReadyAlertable(isTask.asAlertable());
                            
                            return;
                        }
                        intBuffer = fixStream.receive();
                        
                        // Before detection, each received buffer only goes into the detection
                        // buffer; it is not offered, and intBuffer is cleared below.
                        if (!extFileNamePresentSignal.isAsserted())
                        {
                            intDetectionBuffer.append(intBuffer);
                            // The built buffer holds all bytes received so far, so parsing always
                            // starts from the first header byte.
                            PbBuffer detectionBuffer = intDetectionBuffer.build();
                            
                            PbOptional<String> fileName = tryToDetectFileName(detectionBuffer);
                            if (fileName.isPresent())
                            {
                                // Forwarding the whole accumulated buffer instead of the last
                                // chunk keeps the earlier chunks: with chunks of 100 and 200
                                // bytes, the first fails to parse and the second puts a single
                                // 300-byte buffer on the queue.
                                intBuffer = detectionBuffer;
                                extFileName = fileName;
                                extFileNamePresentSignal.setAsserted();
                                
                                isTrs.setProperty("fileName", extFileName.get());
                            }
                        }
                    }

                    if (extFileNamePresentSignal.isAsserted())
                    {
                        // If the queue is full, intBuffer is kept; because it is not null, the
                        // next run skips receiving and retries this buffer first, which preserves
                        // order.
                        if (!fixBufferQueue.offer(intBuffer))
                        {
                            fixBufferQueue.addCanOfferAlertable(isTask.asAlertable());

                            return;
                        }
                    }
                                                
                    // Cleared after a successful offer, or after a chunk that only went into the
                    // detection buffer.
                    intBuffer = null;
                }
                while (!fixStream.isEnd());

                // Reached once the stream reports its end after a processed buffer; the do-while
                // receives at least one buffer before isEnd is checked.
                fixBufferQueue.close();
            }
            catch (PbException e)
            {            
                // A PbException from receiving, offering or setting the name property closes the
                // queue with a wrapping error, so consumers see a failure instead of a normal end.
                fixBufferQueue.closeWithError(
                    PbException.newInstance("Detecting trace file name and forwarding buffers failed.", e));                
            }
            
            // Runs after both the normal close and the error close, recording the queue's byte
            // total before the task halts.
            isTrs.setProperty("totalBytes", fixBufferQueue.totalBytes());
        
            haltTask();
        }
        
        /**
         * Removes the queue alertable and drops the stream reference taken in the constructor.
         */
        @Override
        protected void onReleaseImpl()
        {
            fixBufferQueue.removeCanOfferAlertable(isTask.asAlertable());
            
            References.cleanup(fixStream);            
        }
        
        /**
         * Returns a name when the header parses, and the plain name "trace" for an unknown version
         * or once 1 MiB has been collected without a parsable header. It returns empty when more
         * data should be awaited.
         */
        private PbOptional<String> tryToDetectFileName(PbBuffer detectionBuffer)
        {
            try
            {            
                // Each attempt decodes from the start of the accumulated buffer, so nothing from a
                // failed attempt carries over.
                PbDecoder decoder = PbDecoder.newInstance(detectionBuffer);
                
                // Skip the five leading header bytes.
                decoder.readByte();
                decoder.readByte();
                decoder.readByte();
                decoder.readByte();
                decoder.readByte();
                
                // The version string selects which header layout is read below.
                String traceVersion = decoder.decodeString();
                
                PbRuntimeInfo pbRuntimeInfo = PbRuntimeInfo.getDefaultInstance();
                boolean marked = false;
                boolean ignoreHighVolumeMessages = false;
                
                StringBuilder dateTime = new StringBuilder();
                
                isTrs.appendFmt(getClass(), "tryToDetermineFilename",
                    "Trace version %s detected.", traceVersion);
                
                // The three known versions read the same fields after the runtime info; they
                // differ only in the fields skipped before it.
                switch (traceVersion)
                {
                // This layout skips two buffers and one string before the runtime info, where the
                // other two layouts skip three strings.
                case "20160816":
                {
                    // Skip the fields preceding the runtime info.
                    decoder.decodeBuffer();
                    decoder.decodeBuffer();
                    decoder.decodeString();
                    
                    // The runtime info supplies the computer name, product and version for the
                    // name; it stays the default instance only on the default branch, which
                    // returns before using it.
                    pbRuntimeInfo = PbRuntimeInfo.restore(decoder.decodeStore());
                    
                    // The domain header store holds the optional trioFlags and trioTime values.
                    PbStore domainHeaderStore = decoder.decodeStore();
                            
                    PbOptional<String> trioFlagsStr = domainHeaderStore.getValue("trioFlags");
                    
                    if (trioFlagsStr.isPresent())
                    {
                        PbFlagSet<TrioFlag> trioFlags = PbFlagSet.parse(trioFlagsStr.get(),
                            TrioFlag.values(), TrioFlag.class);
                        
                        // Only flags parsed as known TrioFlag values are consulted, and two of
                        // them add suffixes to the name.
                        if (trioFlags.getKnownFlags().contains(TrioFlag.MARKED))
                        {
                            marked = true;
                        }

                        if (trioFlags.getKnownFlags().contains(TrioFlag.IGNORE_HIGH_VOLUME_MESSAGES))
                        {
                            ignoreHighVolumeMessages = true;
                        }
                    }
                    
                    // When fromString yields nothing, dateTime stays empty and no timestamp part
                    // is added.
                    PbOptional<DateTime> trioTime = DateTime.fromString(domainHeaderStore.getValue("trioTime"));
                    
                    if (trioTime.isPresent())
                    {
                        dateTime.append(trioTime.get().format("yyyyMMddHHmmss"));
                    }
                    
                    break;
                }
                
                // After its three skipped strings, this version is handled the same way as the one
                // above.
                case "20181004":
                {
                    // Skip the fields preceding the runtime info.
                    decoder.decodeString();
                    decoder.decodeString();
                    decoder.decodeString();

                    pbRuntimeInfo = PbRuntimeInfo.restore(decoder.decodeStore());
                    
                    PbStore domainHeaderStore = decoder.decodeStore();
                    
                    PbOptional<String> trioFlagsStr = domainHeaderStore.getValue("trioFlags");
                    
                    if (trioFlagsStr.isPresent())
                    {
                        PbFlagSet<TrioFlag> trioFlags = PbFlagSet.parse(trioFlagsStr.get(),
                            TrioFlag.values(), TrioFlag.class);
                        
                        if (trioFlags.getKnownFlags().contains(TrioFlag.MARKED))
                        {
                            marked = true;
                        }

                        if (trioFlags.getKnownFlags().contains(TrioFlag.IGNORE_HIGH_VOLUME_MESSAGES))
                        {
                            ignoreHighVolumeMessages = true;
                        }
                    }
                    
                    PbOptional<DateTime> trioTime = DateTime.fromString(domainHeaderStore.getValue("trioTime"));
                    
                    if (trioTime.isPresent())
                    {
                        dateTime.append(trioTime.get().format("yyyyMMddHHmmss"));
                    }
                    
                    break;
                }

                // Same layout as the previous version, as far as this method reads it.
                case "20191112":
                {
                    // Skip the fields preceding the runtime info.
                    decoder.decodeString();
                    decoder.decodeString();
                    decoder.decodeString();

                    pbRuntimeInfo = PbRuntimeInfo.restore(decoder.decodeStore());
                    
                    PbStore domainHeaderStore = decoder.decodeStore();
                    
                    PbOptional<String> trioFlagsStr = domainHeaderStore.getValue("trioFlags");
                    
                    if (trioFlagsStr.isPresent())
                    {
                        PbFlagSet<TrioFlag> trioFlags = PbFlagSet.parse(trioFlagsStr.get(),
                            TrioFlag.values(), TrioFlag.class);
                        
                        if (trioFlags.getKnownFlags().contains(TrioFlag.MARKED))
                        {
                            marked = true;
                        }

                        if (trioFlags.getKnownFlags().contains(TrioFlag.IGNORE_HIGH_VOLUME_MESSAGES))
                        {
                            ignoreHighVolumeMessages = true;
                        }
                    }
                    
                    PbOptional<DateTime> trioTime = DateTime.fromString(domainHeaderStore.getValue("trioTime"));
                    
                    if (trioTime.isPresent())
                    {
                        dateTime.append(trioTime.get().format("yyyyMMddHHmmss"));
                    }
                    
                    break;
                }
                
                default:
                {
                    // An unrecognised version still yields a name, so forwarding starts at once
                    // under the plain name.
                    return PbOptional.of("trace");
                }
                }                        
                                       
                // Parts are appended in a fixed order, each after an underscore: computer name,
                // then product and version, then the 14-digit timestamp, then the flag suffixes.
                StringBuilder fileName = new StringBuilder("trace");
                
                if (pbRuntimeInfo.getComputerName().isPresent())
                {
                    fileName.append("_").append(pbRuntimeInfo.getComputerName().get());                    
                }
                
                // When both are present they form one part joined by a hyphen, with the dots in
                // the version turned into hyphens: product "P" with version "1.2" gives "_P-1-2".
                if (pbRuntimeInfo.getProduct().isPresent() && pbRuntimeInfo.getVersion().isPresent())
                {
                    fileName.append("_");
                    fileName.append(pbRuntimeInfo.getProduct().get());
                    fileName.append("-");
                    fileName.append(pbRuntimeInfo.getVersion().get().replace('.', '-'));
                }
                else
                {
                    // With only one of the two present, that one is appended alone as its own
                    // part.
                    if (pbRuntimeInfo.getProduct().isPresent())
                    {
                        fileName.append("_").append(pbRuntimeInfo.getProduct().get());                    
                    }
                    
                    if (pbRuntimeInfo.getVersion().isPresent())
                    {
                        fileName.append("_").append(pbRuntimeInfo.getVersion().get().replace('.', '-'));
                    }                    
                }
                
                if (dateTime.length() > 0)
                {
                    fileName.append("_").append(dateTime.toString());
                }

                // Example: computer "host1", product "P", version "1.2", no time and only MARKED
                // give "trace_host1_P-1-2_marked".
                if (marked)
                {
                    fileName.append("_marked");
                }

                if (ignoreHighVolumeMessages)
                {
                    fileName.append("_noHighVolumeData");
                }

                return PbOptional.of(fileName.toString());
            }

            catch (PbParsingException e)
            {
                // A parse failure is taken to mean the header is not complete yet; once at least
                // 1048576 bytes have accumulated, the method stops waiting and falls back to the
                // plain name.
                if (detectionBuffer.size() >= DETECTION_BUFFER_MAX_SIZE)
                {
                    return PbOptional.of("trace");
                }
                
                // Empty keeps the caller accumulating and retrying with the next received buffer.
                return PbOptional.empty();
            }
        }
    }
}
