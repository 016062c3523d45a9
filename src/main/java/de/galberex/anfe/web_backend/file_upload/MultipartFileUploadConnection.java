/*
 * Exposes an InputStream that carries one uploaded file as a pull-style upload connection. A
 * background task copies the stream into a bounded buffer, and a consumer drains that buffer with
 * receive. The public class checks, under its own monitor, that it is not released and then
 * forwards each call to Imp, which holds all state and is halted and cleaned up when the wrapper
 * is released. Inside Imp, the task and the callers share the receive buffer and its fill offset,
 * and both sides touch these only while holding isMonitor. One alert throttles the reader while
 * the buffer is full, and another tells the consumer that bytes are waiting. When the stream ends
 * or fails, the task marks the receive as finished and asserts the end signal. The finished signal
 * follows once the buffer is also empty.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Thin reference-counted facade: every interface method takes this object's monitor, rejects calls
 * after release through checkReleased, and delegates to the same-named Imp method, which repeats
 * the check on its own monitor.
 */
public final class MultipartFileUploadConnection extends BaseReferenceCountedObject implements FileUploadConnectionBase
{
    /**
     * Reference-counting sort registered for the facade; Imp has its own sort, so the two objects
     * are counted separately.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, MultipartFileUploadConnection.class);

    /**
     * Builds the facade, and through it an Imp whose reading task is already scheduled, so data
     * may start arriving before the caller subscribes to any signal.
     */
    public static MultipartFileUploadConnection newInstance(final FileInfo fileInfo,
            final InputStream fileInputStream,
            final PbIntPositive bufferSize,
            final Signal extHaltSignal,
            final TraceAnchorFactory anchorFactory)
    {
        return new MultipartFileUploadConnection(fileInfo, fileInputStream, bufferSize, extHaltSignal, anchorFactory);
    }

    /**
     * Sole owner of the state; released in onRelease and never replaced.
     */
    private final Imp imp;

    private MultipartFileUploadConnection(final FileInfo fileInfo,
            final InputStream fileInputStream,
            final PbIntPositive bufferSize,
            final Signal extHaltSignal,
            final TraceAnchorFactory anchorFactory)
    {
        super(SORT);
        
        imp = Imp.newInstance(fileInfo, fileInputStream, bufferSize, extHaltSignal, anchorFactory);
    }

    // >> FileUploadConnectionBase
    public void completeAnchor(final TraceAnchorFactory anchorFactory)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<String> getFileName()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp.getFileName();
        }
    }

    public boolean isFileNameReady()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp.isFileNameReady();
        }
    }

    public void addFileNameReadySignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.addFileNameReadySignalable(signalable);
        }
    }

    public void removeFileNameReadySignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.removeFileNameReadySignalable(signalable);
        }
    }

    public PbOptional<PbLongUnsigned> getTotalBytes()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp.getTotalBytes();
        }
    }

    public void addTotalBytesAvailableSignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.addTotalBytesAvailableSignalable(signalable);
        }
    }

    public void removeTotalBytesAvailableSignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.removeTotalBytesAvailableSignalable(signalable);
        }
    }

    public PbLongUnsigned getUploadedBytes()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp.getUploadedBytes();
        }
    }

    public boolean isReceiveReady()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp.isReceiveReady();
        }
    }

    public void addReceiveReadyAlertable(final Alertable alertable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.addReceiveReadyAlertable(alertable);
        }
    }

    public void removeReceiveReadyAlertable(final Alertable alertable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.removeReceiveReadyAlertable(alertable);
        }
    }

    public boolean isReceiveFinished()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp.isReceiveFinished();
        }
    }

    public void addReceiveFinishedSignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.addReceiveFinishedSignalable(signalable);
        }
    }

    public void removeReceiveFinishedSignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.removeReceiveFinishedSignalable(signalable);
        }
    }

    public int available()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp.available();
        }
    }

    /**
     * Returns every buffered byte at once and empties the buffer; see Imp.receive for when the
     * finished signal fires.
     */
    public PbBuffer receive()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp.receive();
        }
    }

    /**
     * Returns at most maxBytesCount buffered bytes; a negative count is rejected by Imp before any
     * locking.
     */
    public PbBuffer receive(final int maxBytesCount)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp.receive(maxBytesCount);
        }
    }

    public boolean isEnd()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp.isEnd();
        }
    }

    public void addEndSignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.removeEndSignalable(signalable);
        }
    }

    public boolean isError()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            return imp.isError();
        }
    }

    public void addErrorSignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            
            imp.removeErrorSignalable(signalable);
        }
    }
    // << FileUploadConnectionBase

    @Override
    protected void onRelease()
    {
        // Interrupts the reading task before the reference is dropped, so the task stops its loop
        // rather than keep filling a buffer nobody will read.
        imp.halt();

        // Runs after halt because halt itself calls checkReleased on the Imp and must still reach
        // a live object.
        References.cleanup(imp);
    }

    /**
     * Holds the buffer, counters and signals, and runs the task that moves bytes from the input
     * stream into the buffer. Every public method locks isMonitor and calls checkReleased before
     * touching state.
     */
    public static final class Imp extends BaseReferenceCountedObject
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Construction and scheduling are split so the task only starts once every final field,
         * including the buffer, has been assigned.
         */
        public static Imp newInstance(final FileInfo fileInfo,
                final InputStream fileInputStream,
                final PbIntPositive bufferSize,
                final Signal extHaltSignal,
                final TraceAnchorFactory anchorFactory)
        {
            final Imp instance = new Imp(fileInfo, fileInputStream, bufferSize, extHaltSignal, anchorFactory);

            // Schedules the reading task; from here on, the task thread and callers contend for
            // isMonitor.
            instance.start();

            return instance;
        }

        /**
         * Trace stream for this connection; it also stores the file info and is cleaned up in
         * onRelease.
         */
        private final TraceStream isTrs = Trace.newStream(MultipartFileUploadConnection.class);
        /**
         * Exclusive task that runs TaskFunc; halt interrupts it and onEnd halts it.
         */
        private final Task isTask = Task.newExclusiveInstance(new TaskFunc());
        private final FileInfo fileInfo;
        /**
         * Read only by the task loop and closed only in onRelease.
         */
        private final InputStream fixFileInputStream;
        /**
         * Set while the buffer has room and unset once it is full; the task waits on it before
         * each read, and both receive methods set it again after taking bytes.
         */
        private final Alert intFreeBufferSpaceAlert = Alert.newInstance();
        /**
         * Bytes at indices 0 to intReceiveBufferOffset minus one are unread data; its length is
         * the bufferSize given at construction.
         */
        private final byte[] intReceiveBuffer;
        /**
         * Fill level of intReceiveBuffer, kept between 0 and its length; the task raises it and
         * the receive methods lower it.
         */
        private int intReceiveBufferOffset = 0;
        /**
         * Running count of every byte read from the stream, including bytes the consumer has not
         * yet taken; it is checked for long overflow before each addition.
         */
        private long intTotalReceived = 0L;
        /**
         * Present only when the file info carries a content length; otherwise it stays empty and
         * the total-bytes signal is never asserted here.
         */
        private PbOptional<PbLongUnsigned> extTotalBytes = PbOptional.empty();
        /**
         * Published copy of intTotalReceived, refreshed after each successful read.
         */
        private PbLongUnsigned extUploadedBytes = PbLongUnsigned.valueOf(0L);
        /**
         * True once the task has stopped reading because the stream ended or failed; the receive
         * methods use it to assert the finished signal when they empty the buffer.
         */
        private boolean intReceiveFinished;
        private final Signal extFileNameReadySignal = Signal.newInstance();
        private final Signal extTotalBytesAvailableSignal = Signal.newInstance();
        private final Signal extReceiveFinishedSignal = Signal.newInstance();
        /**
         * Set after each successful read and unset when a receive leaves the buffer empty.
         */
        private final Alert extReceiveReadyAlert = Alert.newInstance();
        /**
         * Supplied by the caller; the task checks it before its first read and before every later
         * read.
         */
        private final Signal extHaltSignal;
        private final Signal extErrorSignal = Signal.newInstance();
        private final Signal extEndSignal = Signal.newInstance();

        private Imp(final FileInfo fileInfo,
                final InputStream fileInputStream,
                final PbIntPositive bufferSize,
                final Signal extHaltSignal,
                final TraceAnchorFactory anchorFactory)
        {
            super(SORT);

            // >> Init fields.
            this.fileInfo = fileInfo;

            fixFileInputStream = fileInputStream;

            // The total size is published only if known up front; an absent length is left as the
            // empty optional set in the field initializer.
            if (fileInfo.getContentLength().isPresent())
            {
                // >> Total file length known.
                extTotalBytes = fileInfo.getContentLength();
                extTotalBytesAvailableSignal.setAsserted();
            }

            // The name comes straight from fileInfo, so it is ready at construction and this
            // signal is not touched again in this class.
            extFileNameReadySignal.setAsserted();

            // Capacity of the shared buffer; the task also allocates a private buffer of the same
            // size.
            intReceiveBuffer = new byte[bufferSize.intValue()];

            this.extHaltSignal = extHaltSignal;
            // << Init fields.

            // >> Create and complete anchor.
            anchorFactory.createAndComplete(isTrs);

            // >> Store file info.
            isTrs.setProperty("fileInfo", fileInfo.store());
            // << Store file info.
            // << Create and complete anchor.

            // >> Receive buffer is empty, so free space is available.
            intFreeBufferSpaceAlert.set();
        }

        public void completeAnchor(final TraceAnchorFactory anchorFactory)
        {
            // Checked before locking, so a null factory fails even on a released object.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor)
            {
                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        public boolean isReceiveReady()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                return extReceiveReadyAlert.isSet();
            }
        }

        public PbOptional<String> getFileName()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // Wraps the name in a present optional on every call, whatever the total-bytes
                // state.
                return PbOptional.of(fileInfo.getName());
            }
        }

        public boolean isFileNameReady()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                return extFileNameReadySignal.isAsserted();
            }
        }

        public void addFileNameReadySignalable(final Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extFileNameReadySignal.addSignalable(signalable);
            }
        }

        public void removeFileNameReadySignalable(final Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extFileNameReadySignal.removeSignalable(signalable);
            }
        }

        public PbOptional<PbLongUnsigned> getTotalBytes()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // Returns the immutable snapshot set in the constructor, so no copy is made.
                return extTotalBytes;
            }
        }

        public void addTotalBytesAvailableSignalable(final Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extTotalBytesAvailableSignal.addSignalable(signalable);
            }
        }

        public void removeTotalBytesAvailableSignalable(final Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extTotalBytesAvailableSignal.removeSignalable(signalable);
            }
        }

        public PbLongUnsigned getUploadedBytes()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // Counts bytes read from the stream, not bytes handed out by receive; for example,
                // after reading 10 bytes and receiving 4, it is still 10.
                return extUploadedBytes;
            }
        }

        public void addReceiveReadyAlertable(final Alertable alertable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extReceiveReadyAlert.addAlertable(alertable);
            }
        }

        public void removeReceiveReadyAlertable(final Alertable alertable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extReceiveReadyAlert.removeAlertable(alertable);
            }
        }

        public boolean isReceiveFinished()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                return extReceiveFinishedSignal.isAsserted();
            }
        }

        public void addReceiveFinishedSignalable(final Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extReceiveFinishedSignal.addSignalable(signalable);
            }
        }

        public void removeReceiveFinishedSignalable(final Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extReceiveFinishedSignal.removeSignalable(signalable);
            }
        }

        public int available()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // Number of buffered bytes a receive call can return right now.
                return intReceiveBufferOffset;
            }
        }

        public PbBuffer receive()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // Copies all buffered bytes; when the buffer is empty, the result has length zero.
                final PbBuffer result = PbBuffer.copyOf(intReceiveBuffer, 0, intReceiveBufferOffset);

                // Emptying the buffer makes all of its capacity free again for the task.
                intReceiveBufferOffset = 0;

                // Both alerts are flipped only after the offset reset, so a task woken by the
                // free-space alert sees the empty buffer once it gets the monitor.
                extReceiveReadyAlert.unset();
                intFreeBufferSpaceAlert.set();

                // If the task has already stopped, this drain is the last step, so the finished
                // signal is asserted here rather than by the task.
                if (intReceiveFinished)
                {
                    extReceiveFinishedSignal.setAsserted();
                }

                return result;
            }
        }

        public PbBuffer receive(final int maxBytesCount)
        {
            // Negative counts are rejected; zero is allowed and handled separately below.
            PbArguments.checkGreaterOrEqual(maxBytesCount, "maxBytesCount", 0, "0");

            synchronized (isMonitor)
            {
                checkReleased();

                // A zero request changes no state and does not re-arm the free-space alert.
                if (maxBytesCount == 0)
                {
                    return PbBuffer.getEmptyInstance();
                }

                // Takes whichever is smaller. For example, with 10 bytes buffered and a maximum of
                // 4, count is 4 and 6 bytes stay buffered.
                final int count = Math.min(intReceiveBufferOffset, maxBytesCount);
                final PbBuffer result = PbBuffer.copyOf(intReceiveBuffer, 0, count);

                // Lowered before the shift below, which uses the new offset as the number of
                // remaining bytes to move.
                intReceiveBufferOffset -= count;
                intFreeBufferSpaceAlert.set();

                // Moves the remaining bytes to the front, keeping unread data at index 0. In the
                // example above, bytes 4 to 9 move to 0 to 5.
                System.arraycopy(intReceiveBuffer, count, intReceiveBuffer, 0, intReceiveBufferOffset);

                // Ready and finished change only when this call drained the buffer completely; a
                // partial receive leaves the ready alert set.
                if (intReceiveBufferOffset == 0)
                {
                    extReceiveReadyAlert.unset();

                    if (intReceiveFinished)
                    {
                        extReceiveFinishedSignal.setAsserted();
                    }
                }

                return result;
            }
        }

        public boolean isEnd()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(final Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(final Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extEndSignal.removeSignalable(signalable);
            }
        }

        public boolean isError()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                return extErrorSignal.isAsserted();
            }
        }

        public void addErrorSignalable(final Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(final Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extErrorSignal.removeSignalable(signalable);
            }
        }

        public void halt()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                isTrs.append(getClass(), "halt", "Initiate Halt...");

                // Only interrupts the task; the end and error signals are asserted later by the
                // task itself on its way out.
                isTask.interrupt();
            }
        }

        @Override
        protected void onRelease()
        {
            // >> Clean up.
            try
            {
                // Closing happens on release, not when the task ends, so the stream stays open
                // until the last reference is gone.
                fixFileInputStream.close();
            }
            catch (final IOException e)
            {
                // A failed close is marked notable in the trace and swallowed, so the trace stream
                // is still cleaned up afterwards.
                isTrs.setNotable();
                isTrs.appendBuffer(getClass(), "onEnd", "Could not close input stream.", e, false);
            }
            // << Clean up.

            References.cleanup(isTrs);
        }

        private void start()
        {
            // Hands this Imp to the task as its closure before scheduling it.
            isTask.setClosure(this);
            isTask.schedule();
        }

        /**
         * Reads the stream until it returns -1. Each pass waits for free space, checks the halt
         * signal, reads without holding the monitor, and then copies the bytes into the shared
         * buffer under the monitor. Every exit passes through onError or onEnd.
         */
        private final class TaskFunc implements Task.TaskFunction
        {
            @Override
            public void run(final Task task)
            {
                PbArguments.checkNotNull(task, "task");

                final String method = "run";

                // >> Init local fields.
                int res = 0;
                // Private target for the blocking read, so the stream is read without holding
                // isMonitor and callers can keep receiving while the task waits on input.
                final byte[] receiveBuffer = new byte[intReceiveBuffer.length];
                // << Init local fields.

                // >> Check halt.
                synchronized (isMonitor)
                {
                    // A halt signal that is already asserted before any read ends the task through
                    // onEnd directly, without asserting error or finished.
                    if (extHaltSignal.isAsserted())
                    {
                        // >> Triggered by external halt signal.
                        onEnd();
                        return;
                    }
                }
                // << Check halt.

                while (res != -1)
                {
                    // >> Wait until free buffer space is available.
                    try
                    {
                        // Blocks the task while the buffer is full; receive and the constructor
                        // are what set this alert.
                        intFreeBufferSpaceAlert.waitSet();
                    }
                    catch (final InterruptedException e)
                    {
                        // >> Operation interrupted.
                        synchronized (isMonitor)
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Interrupted", e, false);

                            onError();
                        }
                        return;
                        // << Operation interrupted.
                    }
                    // << Wait until free buffer space is available.

                    // >> Calc available space and check halt.
                    int availableSpace;
                    synchronized (isMonitor)
                    {
                        // Checked under the monitor before every read, so an external halt is
                        // noticed within one pass of the loop.
                        if (extHaltSignal.isAsserted())
                        {
                            // Halt signal asserted. The task ends through the error path, as
                            // after halt(), so the cut-off file is not taken as complete.
                            onError();
                            return;
                        }

                        // The offset never exceeds the buffer length; the assertion guards the
                        // subtraction that sizes the read.
                        PbIntegers.assertSubOk(intReceiveBuffer.length, "intReceiveBuffer.length",
                                intReceiveBufferOffset, "intReceiveBufferOffset");
                        // For example, with a length of 8 and 5 bytes buffered, at most 3 bytes
                        // are read; a full buffer would leave 0, which the free-space alert is
                        // meant to prevent.
                        availableSpace = intReceiveBuffer.length - intReceiveBufferOffset;
                        PbAsserts.assertGreater(availableSpace, "availableSpace", 0, "0");
                    }
                    // << Calc available space and check halt.

                    // >> Read bytes into receive buffer.
                    try
                    {
                        // Limited to availableSpace so that the copy below always fits behind the
                        // existing data; a result of -1 ends the loop after this pass.
                        res = fixFileInputStream.read(receiveBuffer, 0, availableSpace);
                    }
                    catch (final IOException e)
                    {
                        // >> Reading failed.
                        synchronized (isMonitor)
                        {
                            isTrs.setNotable();
                            isTrs.appendFmtBuffer(getClass(), method, "Reading failed: %s", e, false, e.getMessage());
                            onError();
                        }
                        return;
                        // << Reading failed.
                    }
                    // << Read bytes into receive buffer.

                    if (res > 0)
                    {
                        // A result of 0 adds nothing and simply loops back to wait and read again.
                        synchronized (isMonitor)
                        {
                            // Confirms that the stream honoured the length limit before the copy
                            // below writes behind the current data.
                            PbAsserts.assertLessOrEqual(res, "res", availableSpace, "availableSpace");
                            
                            // >> Update received buffer.
                            System.arraycopy(receiveBuffer, 0, intReceiveBuffer, intReceiveBufferOffset, res);
                            isTrs.appendFmt(getClass(), method, "Bytes read: %d", res);
                            PbIntegers.assertAddOk(intReceiveBufferOffset, "intReceiveBufferOffset", res, "res");
                            intReceiveBufferOffset += res;
                            PbLongs.assertAddOk(intTotalReceived, "intTotalReceived", res, "res");
                            intTotalReceived += res;
                            // Refreshes the published count after the overflow-checked addition.
                            extUploadedBytes = PbLongUnsigned.valueOf(intTotalReceived);

                            // >> Free buffer space is available if the buffer isn't fully occupied
                            if (intReceiveBufferOffset == intReceiveBuffer.length)
                            {
                                // >> Buffer fully occupied.
                                intFreeBufferSpaceAlert.unset();
                            }
                            // << Free buffer space is available if the buffer isn't fully occupied

                            extReceiveReadyAlert.set();
                            // << Update received buffer.
                        }
                    }
                }

                // Reached only when the stream reports its end; the error and halt paths return
                // earlier.
                synchronized (isMonitor)
                {
                    isTrs.appendFmt(getClass(), method, "Total bytes read: %d", intTotalReceived);

                    // Recorded before the empty check so that a consumer that later drains the
                    // remaining bytes asserts the finished signal.
                    intReceiveFinished = true;

                    // With bytes still buffered, finishing is deferred to the receive call that
                    // empties the buffer.
                    if (intReceiveBufferOffset == 0)
                    {
                        extReceiveFinishedSignal.setAsserted();
                    }

                    // End is asserted now, even if buffered bytes remain, so end means the task
                    // stopped and not that the consumer is done.
                    onEnd();
                }
            }

            /**
             * Shared exit for interruption, read failure and a halt seen in the loop; the caller
             * holds isMonitor.
             */
            private void onError()
            {
                // Error is asserted before finished and end, so any listener woken by those
                // signals already sees isError return true.
                extErrorSignal.setAsserted();

                // Follows the same drain rule as a normal end, so bytes read before the failure
                // can still be received.
                intReceiveFinished = true;

                if (intReceiveBufferOffset == 0)
                {
                    extReceiveFinishedSignal.setAsserted();
                }

                onEnd();
            }

            /**
             * The caller must hold isMonitor. Every terminal path passes through here.
             */
            private void onEnd()
            {
                // The last signal the task asserts, on every exit path.
                extEndSignal.setAsserted();

                isTrs.append(getClass(), "onEnd", "Task halt.");

                // Stops the task after this run returns; it does not close the stream, which waits
                // for onRelease.
                isTask.halt();
            }
        }
    }
}
