/*
 * Collects live trace bytes from a native trace backend through a byte sink and passes them on as
 * fixed-size buffers in a bounded queue. The constructor wires a write callback into the backend.
 * The callback slices incoming bytes into 8192-byte buffers and offers each full one under a write
 * monitor that also guards the byte counter. The task side copies no data: it watches the
 * backend's error signal and logs progress through a one-second timer. On halt or on a backend
 * error it closes the queue and unsets the backend.
 */
package de.galberex.trio_ipcxs;

import de.galberex.ipcx.IpcxBufferProducer;
import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.pb.jna.io.PbJnaByteSink;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trio.TrioFlag;
import de.galberex.trio.TrioVersion;
import de.galberex.trio.jna.TrioJnaBackend;

import java.util.concurrent.TimeUnit;

// Implementation detail: this task forwards live trace from the TRIO backend.    
public final class TrioIpcxsLiveTraceBufferProducer
    extends AsyncHaltTaskTemplate implements IpcxBufferProducer
{
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(TrioIpcxsModule.INSTANCE, TrioIpcxsLiveTraceBufferProducer.class);
    
    /**
     * The finally drops this method's own reference to imp, whether the facade was built or
     * construction failed.
     */
    public static TrioIpcxsLiveTraceBufferProducer newInstance(
        TrioVersion version, PbFlagSet<TrioFlag> flags, TraceAnchorFactory anchorFactory)
    {
        Imp imp = new Imp(version, flags, anchorFactory);
        
        try
        {
            return new TrioIpcxsLiveTraceBufferProducer(imp);
        }
        finally
        {
            References.cleanup(imp);
        }
    }
    
    private TrioIpcxsLiveTraceBufferProducer(TrioIpcxsLiveTraceBufferProducer.Imp imp)
    {
        super(SORT, imp);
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
    
    private TrioIpcxsLiveTraceBufferProducer.Imp imp()
    {
        return (TrioIpcxsLiveTraceBufferProducer.Imp)imp;
    }
    
    private static final class Imp extends AsyncHaltTaskTemplate.Imp
        implements IpcxBufferProducer
    {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(TrioIpcxsModule.INSTANCE, TrioIpcxsLiveTraceBufferProducer.Imp.class);

        /**
         * Every queued buffer is exactly this size; a write of fewer bytes stays in the builder
         * until later writes fill it.
         */
        private static final int BUFFER_SIZE = 8192;
        /**
         * 12800 buffers of 8192 bytes let up to 104857600 bytes, 100 MiB, wait in the queue.
         */
        private static final PbIntPositive MAX_BUFFERS = PbIntPositive.valueOf(100 * 128);

        /**
         * Lets the backend's error signal wake this task; it is registered in startImpl and
         * deregistered on the halt path.
         */
        private final PbJnaSignalable isTaskSignalable =
            PbJnaSignalable.create(this.isTask.asSignalable());
        
        /**
         * Guards the queue offers and intTotaltWritten, which the write callback updates and
         * runImpl reads.
         */
        private final Object fixWriteMonitor = new Object();
        private final IpcxBufferQueue fixBufferQueue = IpcxBufferQueue.newInstance(MAX_BUFFERS);
        /**
         * Status timer; runImpl schedules it whenever it is not pending.
         */
        private final Timer fixTraceTimer = isTask.newTimer();        
        private TrioJnaBackend intBackend;
        /**
         * Counts only the bytes of buffers the queue accepted.
         */
        private long intTotaltWritten;
        
        private Imp(TrioVersion trioVersion, PbFlagSet<TrioFlag> flags,
            TraceAnchorFactory anchorFactory)
        {
            super(SORT, TrioIpcxsLiveTraceBufferProducer.class, anchorFactory);
            
            // The sink calls back into this Imp through its closure argument; WriteFunc and
            // FlushFunc are static, so the closure is their only route to the queue.
            PbJnaByteSink byteSink = PbJnaByteSink.<Imp>_create(
                new WriteFunc(), new FlushFunc(), PbOptional.of(this));
            
            try
            {
                PbOptional<TrioJnaBackend> replacedBackend = PbOptional.empty();
                
                try
                {
                    // No backend is passed for replacement, so the empty optional is only cleaned
                    // up afterwards.
                    intBackend = TrioJnaBackend.create(byteSink, trioVersion, flags, replacedBackend);
                }
                finally
                {
                    References.cleanup(replacedBackend);
                }
            }
            finally
            {
                // The local sink reference is dropped after the backend has been created.
                References.cleanup(byteSink);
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
        
        @Override
        protected void startImpl()
        {
            // Registering before the first run lets a later backend error wake the task.
            intBackend.errorAddSignalable(isTaskSignalable);
            
            runImpl();
        }
        
        @Override
        protected void onReleaseImpl()
        {
            References.cleanup(isTaskSignalable);
            References.cleanup(fixTraceTimer);
        }
        
        @Override
        protected void runImpl()
        {
            final String trsMethod = "runImpl";
        
            // Halt path: the queue is closed first so consumers see its end, then the error link
            // and the backend are dropped and the final total is logged.
            if (extHalt)
            {
                fixBufferQueue.close();
            
                intBackend.errorDelSignalable(isTaskSignalable);
                intBackend = References.unsetNullable(intBackend);
                
                synchronized (fixWriteMonitor)
                {
                    isTrs.appendFmt(getClass(), trsMethod, "Total written: %d byte(s)", intTotaltWritten);
                }
                
                haltTask();

                return;
            }
            
            // A backend error closes the queue with an error, so consumers see a failure rather
            // than a normal end.
            if (intBackend.error() == true)
            {
                final String msg = "There was an error in the backend.";

                // set notable case here
                isTrs.setNotable();
                isTrs.append(getClass(), trsMethod, msg);
                
                fixBufferQueue.closeWithError(PbException.newInstance(msg));
                
                intBackend = References.unsetNullable(intBackend);
                
                haltTask();
            }
            
            // The status is logged and the timer rescheduled only when no timer run is pending, so
            // other wake-ups between timer runs add no extra lines.
            if (!fixTraceTimer.isScheduled())
            {
                synchronized (fixWriteMonitor)
                {
                    isTrs.appendFmt(getClass(), trsMethod, "Total written: %d byte(s). Queue:  %d/%d",
                        intTotaltWritten, fixBufferQueue.size(), fixBufferQueue.maxSize().intValue());
                    // emit boring log every second...Report Total written at this point.
                }
                
                fixTraceTimer.schedule(1, TimeUnit.SECONDS);
            }    
        }
                
        /**
         * Sink callback that copies incoming bytes into a builder and offers a buffer only once
         * the builder is full.
         */
        private static final class WriteFunc implements PbJnaByteSink.WriteFunc<TrioIpcxsLiveTraceBufferProducer.Imp>
        {
            /**
             * The builder lives across calls, so bytes left over from one write are completed by
             * the next.
             */
            private final PbBuffer.Builder intBuffer = PbBuffer.Builder.newInstance(BUFFER_SIZE);
            
            @Override
            public boolean run(PbOptional<Imp> closure, byte[] bytes)
            {
                final String trsMethod = "run";
                
                PbArguments.checkNotNull(bytes, "bytes");
                PbAsserts.assertPresent(closure, "closure");
                
                int off = 0;
                
                while (off < bytes.length)
                {
                    // Remaining space in the current buffer; the full check comes before
                    // appending, so a buffer that fills exactly at the end of a call waits for the
                    // next call.
                    int bufferSize = BUFFER_SIZE - intBuffer.size();
                    
                    // Example: with 8000 bytes held and a 500-byte write, 192 bytes fill the
                    // buffer, the next pass offers the 8192-byte buffer, and 308 bytes stay held.
                    if (bufferSize == 0)
                    {
                        synchronized (closure.get().fixWriteMonitor)
                        {
                            if (!closure.get().fixBufferQueue.offer(intBuffer.build()))
                            {
                                // After the queue has ended, returning true reports the write as
                                // done even though the bytes are discarded.
                                if (closure.get().fixBufferQueue.isEnd())
                                {
                                    return true; // Queue has ended; the data is dropped silently.
                                }

                                closure.get().isTrs.append(
                                    getClass(), trsMethod, "Offering buffer failed.");
                                
                                // False reports the failure to the sink; the full builder is not
                                // cleared, so it is offered again on the next call.
                                return false;
                            }
                            
                            // Counted inside the monitor so that runImpl reads a consistent total.
                            closure.get().intTotaltWritten += intBuffer.size();
                        }
                        
                        intBuffer.clear();
                        
                        bufferSize = BUFFER_SIZE;
                    }
                    
                    // Copies whichever is smaller: the space left or the bytes left.
                    int bytesCount = Math.min(bufferSize, bytes.length - off);
                    
                    intBuffer.append(bytes, off, bytesCount);
                    
                    off += bytesCount;
                }
                
                return true;
            }
        }
        
        /**
         * A flush does not push out a partly filled buffer; it only reports success.
         */
        private static final class FlushFunc implements PbJnaByteSink.FlushFunc<TrioIpcxsLiveTraceBufferProducer.Imp>
        {
            @Override
            public boolean run(PbOptional<TrioIpcxsLiveTraceBufferProducer.Imp> closure)
            {
                // We do treat a flush as no error...
                return true;
            }
        }
    }    
}
