/*
 * Bounded queue of byte buffers between a producer and a consumer, layered on a PbBufferQueue and
 * adding byte counters, a closed flag, an optional error and two signals. Producers call offer or
 * offerWait and finish with close or closeWithError; consumers poll until isEnd. Closing only
 * stops new offers: the end and error signals assert once the queue is also empty, either in the
 * close call itself or in the poll that takes the last buffer. Every method locks one monitor, so
 * the counters and flags change together.
 */
package de.galberex.ipcx;

import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.base.Barrier;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbBufferQueue;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;

public final class IpcxBufferQueue {

    /**
     * maxSize goes straight to the inner queue; a null value is rejected in the constructor.
     */
    public static IpcxBufferQueue newInstance(final PbIntPositive maxSize) {
        return new IpcxBufferQueue(maxSize);
    }

    public PbIntPositive maxSize() {
        synchronized(isMonitor) {
            return extBufferQueue.maxSize();
        }
    }

    public int size() {
        synchronized(isMonitor) {
            return extBufferQueue.size();
        }
    }

    public boolean canOffer() {
        synchronized(isMonitor) {
            return extBufferQueue.canOffer();
        }
    }

    public boolean offer(PbBuffer buffer) {
        PbArguments.checkNotNull(buffer, "buffer");
        synchronized(isMonitor) {
            // Once closed, no more offers are accepted; offerWait then returns.
            if(extEnd) {
                return false;
            }
            // The byte counters grow only when the inner offer succeeds. The result is passed
            // back unchanged.
            boolean result = extBufferQueue.offer(buffer);
            if(result) {
                // Example: after accepted offers of 100 and 50 bytes, availableBytes and
                // totalBytes are both 150; polling the 100-byte buffer then leaves 50 and 150.
                PbIntegers.assertAddOk(extAvailableBytes, "intAvailableBytes", buffer.size(), "buffer.size()");
                extAvailableBytes += buffer.size();
                PbLongs.assertAddOk(extTotalBytes, "extTotalBytes", buffer.size(), "buffer.size()");
                extTotalBytes += buffer.size();
            }
            return result;
        }
    }

    public void offerWait(PbBuffer buffer) throws InterruptedException {
        // Block until the queue can accept more data, then retry.
        while(!offer(buffer)) {
            if(isClosed()) {
                return;
            }
            // Each round registers a fresh barrier as a can-offer alertable on the inner queue,
            // and pass() waits on it before the next attempt. offer and isClosed each take the
            // monitor separately, so the queue can change between them.
            Barrier barrier = Barrier.newInstance(true);
            extBufferQueue.addCanOfferAlertable(barrier.asAlertable());
            barrier.pass();
        }
    }

    public void addCanOfferAlertable(Alertable alertable) {
        synchronized(isMonitor) {
            extBufferQueue.addCanOfferAlertable(alertable);
        }
    }

    public void removeCanOfferAlertable(Alertable alertable) {
        synchronized(isMonitor) {
            extBufferQueue.removeCanOfferAlertable(alertable);
        }
    }

    public int availableBytes() {
        synchronized(isMonitor) {
            return extAvailableBytes;
        }
    }

    /**
     * Unlike availableBytes, this count only grows: it sums every accepted offer, and polls never
     * reduce it.
     */
    public long totalBytes() {
        synchronized(isMonitor) {
            return extTotalBytes;
        }
    }

    public boolean canPoll() {
        synchronized(isMonitor) {
            return extBufferQueue.canPoll();
        }
    }

    public PbOptional<PbBuffer> poll() {
        synchronized(isMonitor) {
            PbOptional<PbBuffer> result = extBufferQueue.poll();
            // Only a returned buffer reduces the count; an empty poll leaves it unchanged.
            if(result.isPresent()) {
                PbIntegers.assertSubOk(extAvailableBytes, "intAvailableBytes", result.get().size(), "result.get().size()");
                extAvailableBytes -= result.get().size();
            }
            // End is reached here when close came while data was still queued. For example, with
            // two buffers queued at close, the first poll signals nothing, and the second empties
            // the queue and asserts end, plus error if closeWithError was used.
            if(extEnd && extBufferQueue.isEmpty()) {
                if(extError.isPresent()) {
                    extErrorSignal.setAsserted();
                }
                extEndSignal.setAsserted();
            }
            return result;
        }
    }

    public PbOptional<PbBuffer> poll(int maxBytesCount) {
        synchronized(isMonitor) {
            PbOptional<PbBuffer> result = extBufferQueue.poll(maxBytesCount);
            // Same bookkeeping as poll(): the size of whatever buffer the inner queue returned
            // comes off availableBytes.
            if(result.isPresent()) {
                PbIntegers.assertSubOk(extAvailableBytes, "intAvailableBytes", result.get().size(), "result.get().size()");
                extAvailableBytes -= result.get().size();
            }
            if(extEnd && extBufferQueue.isEmpty()) {
                if(extError.isPresent()) {
                    extErrorSignal.setAsserted();
                }
                extEndSignal.setAsserted();
            }
            return result;
        }
    }

    public void addCanPollAlertable(Alertable alertable) {
        synchronized(isMonitor) {
            extBufferQueue.addCanPollAlertable(alertable);
        }
    }

    public void removeCanPollAlertable(Alertable alertable) {
        synchronized(isMonitor) {
            extBufferQueue.removeCanPollAlertable(alertable);
        }
    }

    public PbOptional<PbException> getError() {
        synchronized(isMonitor) {
            return extError;
        }
    }

    public void addErrorSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            extErrorSignal.addSignalable(signalable);
        }
    }

    public void removeErrorSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            extErrorSignal.removeSignalable(signalable);
        }
    }

    /**
     * True from the first close on, even while buffers remain; isEnd also requires the queue to be
     * drained.
     */
    public boolean isClosed() {
        synchronized(isMonitor) {
            return extEnd;
        }
    }

    public boolean isEnd() {
        synchronized(isMonitor) {
            return extEndSignal.isAsserted();
        }
    }

    public void addEndSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            extEndSignal.addSignalable(signalable);
        }
    }

    public void removeEndSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            extEndSignal.removeSignalable(signalable);
        }
    }

    public void close() {
        synchronized(isMonitor) {
            // Repeat closes are ignored, so the first close or closeWithError decides whether an
            // error is recorded.
            if(extEnd) {
                return;
            }
            extEnd = true;
            if(extBufferQueue.isEmpty()) {
                extEndSignal.setAsserted();
            }
        }
    }

    public void closeWithError(PbException error) {
        PbArguments.checkNotNull(error, "error");
        synchronized(isMonitor) {
            // Once closed, a later error is discarded, and getError keeps its earlier value.
            if(extEnd) {
                return;
            }
            // The error is stored at once, so getError reports it while queued data is still being
            // read, before the error signal asserts.
            extError = PbOptional.of(error);
            extEnd = true;
            if(extBufferQueue.isEmpty()) {
                // The error signal is asserted ahead of the end signal, in the same order poll
                // uses.
                extErrorSignal.setAsserted();
                extEndSignal.setAsserted();
            }
        }
    }

    private final Object isMonitor = new Object();
    private final PbBufferQueue extBufferQueue;
    /**
     * Bytes currently queued, held as an int and checked against overflow on each accepted offer.
     */
    private int extAvailableBytes;
    private long extTotalBytes;
    /**
     * Set by close or closeWithError and never cleared; from then on, offer refuses every buffer.
     */
    private boolean extEnd;
    private PbOptional<PbException> extError = PbOptional.empty();
    private final Signal extErrorSignal = Signal.newInstance();
    private final Signal extEndSignal = Signal.newInstance();

    private IpcxBufferQueue(final PbIntPositive maxSize) {
        PbArguments.checkNotNull(maxSize, "maxSize");
        this.extBufferQueue = PbBufferQueue.newInstance(maxSize);
    }
}
