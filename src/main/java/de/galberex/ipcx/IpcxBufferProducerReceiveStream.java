package de.galberex.ipcx;

import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class IpcxBufferProducerReceiveStream
    extends
    BaseReferenceCountedObject
    implements
    IpcxReceiveStream {

    /**
     * Creates and returns a new instance of {@code IpcxBufferProducerReceiveStream} for the given {@code bufferQueue} and
     * {@code totalSize}.
     *
     * @param bufferQueue {@link IpcxBufferQueue} for output {@link PbBuffer}s; must not be {@code null}.
     * @param totalSize total size of the output stream in bytes; must not be {@code null}.
     * @return the created instance of {@code IpcxBufferProducerReceiveStream}.
     * @throws NullPointerException if the given {@code totalSize} are {@code null}.
     */
    @Deprecated
    public static IpcxBufferProducerReceiveStream newInstance(final IpcxBufferQueue bufferQueue, final PbLongUnsigned totalSize) {
        return newInstance(bufferQueue, PbOptional.of(totalSize));
    }

    /**
     * Creates and returns a new instance of {@code IpcxBufferProducerReceiveStream} for the given {@code bufferQueue} and
     * {@code totalSize}.
     *
     * @param bufferQueue {@link IpcxBufferQueue} for output {@link PbBuffer}s; must not be {@code null}.
     * @param totalSize {@link PbOptional} total size of the output stream in bytes; must not be {@code null}.
     * @return the created instance of {@code IpcxBufferProducerReceiveStream}.
     * @throws NullPointerException if the given {@code totalSize} are {@code null}.
     */
    @Deprecated
    public static IpcxBufferProducerReceiveStream newInstance(final IpcxBufferQueue bufferQueue, final PbOptional<PbLongUnsigned> totalSize) {
        // The stream retains the producer, so the local reference is released here once the stream
        // holds its own.
        BufferProducer bufferProducer = new BufferProducer(bufferQueue);
        try {
            return newInstance(bufferProducer, totalSize);
        } finally {
            References.cleanup(bufferProducer);
        }
    }

    /**
     * Creates and returns a new instance of {@code IpcxBufferProducerReceiveStream} for the given {@code bufferProducer}
     * and {@code totalSize}.
     *
     * @param bufferProducer {@link IpcxBufferProducer}; must not be {@code null}.
     * @param totalSize total size of the output stream in bytes; must not be {@code null}.
     * @return the created instance of {@code IpcxBufferProducerReceiveStream}.
     * @throws NullPointerException if the given {@code totalSize} are {@code null}.
     */
    public static IpcxBufferProducerReceiveStream newInstance(final IpcxBufferProducer bufferProducer, final PbLongUnsigned totalSize) {
        return newInstance(bufferProducer, PbOptional.of(totalSize));
    }

    /**
     * Creates and returns a new instance of {@code IpcxBufferProducerReceiveStream} for the given {@code bufferProducer}
     * and {@code totalSize}.
     *
     * @param bufferProducer {@link IpcxBufferProducer}; must not be {@code null}.
     * @param totalSize {@link PbOptional} total size of the output stream in bytes; must not be {@code null}.
     * @return the created instance of {@code IpcxBufferProducerReceiveStream}.
     * @throws NullPointerException if the given {@code totalSize} are {@code null}.
     */
    public static IpcxBufferProducerReceiveStream newInstance(final IpcxBufferProducer bufferProducer, final PbOptional<PbLongUnsigned> totalSize) {
        return new IpcxBufferProducerReceiveStream(bufferProducer, totalSize);
    }

    @Override
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized(isMonitor) {
            // Every accessor checks release under the monitor, so a released stream fails instead
            // of touching a queue whose producer may be gone.
            checkReleased();
            anchorFactory.createAndComplete(isTrs);
        }
    }

    @Override
    public PbOptional<PbLongUnsigned> getTotalSize() {
        synchronized(isMonitor) {
            checkReleased();
            return fixTotalSize;
        }
    }

    @Override
    public boolean isReceiveReady() {
        synchronized(isMonitor) {
            checkReleased();
            return fixBufferQueue.canPoll();
        }
    }

    @Override
    public void addReceiveReadyAlertable(Alertable alertable) {
        synchronized(isMonitor) {
            checkReleased();
            fixBufferQueue.addCanPollAlertable(alertable);
        }
    }

    @Override
    public void removeReceiveReadyAlertable(Alertable alertable) {
        synchronized(isMonitor) {
            checkReleased();
            fixBufferQueue.removeCanPollAlertable(alertable);
        }
    }

    @Override
    public int availableBytes() {
        synchronized(isMonitor) {
            checkReleased();
            return fixBufferQueue.availableBytes();
        }
    }

    @Override
    public PbBuffer receive() {
        synchronized(isMonitor) {
            checkReleased();
            // An empty queue yields an empty buffer, not an absent one. Callers tell a finished
            // stream from a pause with isEnd.
            PbBuffer result = fixBufferQueue.poll().orElse(PbBuffer.getEmptyInstance());
            // The running total is a signed long and is asserted not to overflow before it grows.
            PbLongs.assertAddOk(intTotalReceived, "intTotalReceived", result.size(), "result.size()");
            intTotalReceived += result.size();
            return result;
        }
    }

    @Override
    public PbBuffer receive(int maxBytesCount) {
        synchronized(isMonitor) {
            checkReleased();
            // The size of the returned buffer can be below maxBytesCount. The counting is the same
            // as in receive().
            PbBuffer result = fixBufferQueue.poll(maxBytesCount).orElse(PbBuffer.getEmptyInstance());
            PbLongs.assertAddOk(intTotalReceived, "intTotalReceived", result.size(), "result.size()");
            intTotalReceived += result.size();
            return result;
        }
    }

    @Override
    public PbLongUnsigned getTotalReceived() {
        synchronized(isMonitor) {
            checkReleased();
            // Counts only bytes handed out by receive, not bytes still queued.
            return PbLongUnsigned.valueOf(intTotalReceived);
        }
    }

    @Override
    public PbOptional<PbException> getError() {
        synchronized(isMonitor) {
            checkReleased();
            return fixBufferQueue.getError();
        }
    }

    @Override
    public void addErrorSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            checkReleased();
            fixBufferQueue.addErrorSignalable(signalable);
        }
    }

    @Override
    public void removeErrorSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            checkReleased();
            fixBufferQueue.removeErrorSignalable(signalable);
        }
    }

    @Override
    public boolean isEnd() {
        synchronized(isMonitor) {
            checkReleased();
            return fixBufferQueue.isEnd();
        }
    }

    @Override
    public void addEndSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            checkReleased();
            fixBufferQueue.addEndSignalable(signalable);
        }
    }

    @Override
    public void removeEndSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            checkReleased();
            fixBufferQueue.removeEndSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // Releases the trace stream and the reference retained in the constructor.
        References.cleanup(isTrs);
        References.cleanup(fixBufferProducer);
    }

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxBufferProducerReceiveStream.class);

    private final TraceStream isTrs = Trace.newStream(IpcxBufferProducerReceiveStream.class);
    private IpcxBufferProducer fixBufferProducer;
    private IpcxBufferQueue fixBufferQueue;
    private PbOptional<PbLongUnsigned> fixTotalSize;
    private long intTotalReceived;

    private IpcxBufferProducerReceiveStream(final IpcxBufferProducer bufferProducer, final PbOptional<PbLongUnsigned> totalSize) {
        super(SORT);
        // totalSize is checked before bufferProducer, so when both are null the error names
        // totalSize.
        PbArguments.checkNotNull(totalSize, "totalSize");
        PbArguments.checkNotNull(bufferProducer, "bufferProducer");
        // Retained before use and released in onRelease. The queue is taken from the producer once
        // and kept for the lifetime of this stream.
        fixBufferProducer = References.retain(bufferProducer);
        // Links the producer's trace stream under this stream's trace.
        fixBufferProducer.completeAnchor(isTrs.parentAnchorFactory());
        fixBufferQueue = fixBufferProducer.getBufferQueue();
        fixTotalSize = totalSize;
    }

    /**
     * Minimal producer that only wraps an existing queue, used by the deprecated factories.
     */
    private static final class BufferProducer
        extends
        BaseReferenceCountedObject
        implements
        IpcxBufferProducer {

        @Override
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized(isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        @Override
        public IpcxBufferQueue getBufferQueue() {
            return fixBufferQueue;
        }

        @Override
        protected void onRelease() {
            References.cleanup(isTrs);
        }

        protected BufferProducer(IpcxBufferQueue bufferQueue) {
            super(SORT);
            fixBufferQueue = bufferQueue;
        }

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, BufferProducer.class);

        private final TraceStream isTrs = Trace.newStream(BufferProducer.class);
        private final IpcxBufferQueue fixBufferQueue;
    }
}
