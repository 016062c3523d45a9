/*
 * Concurrent queue of PbBuffer whose extra poll caps how many bytes one call returns, putting any
 * excess back at the head so the next poll continues with it.
 */
package de.galberex.pb;

public final class PbBufferQueue extends PbConcurrentQueue<PbBuffer> {

    /**
     * Default capacity is the largest PbIntPositive.
     */
    public static PbBufferQueue newInstance() {
        return new PbBufferQueue(PbIntPositive.MAX_VALUE);
    }

    public static PbBufferQueue newInstance(PbIntPositive maxSize) {
        return new PbBufferQueue(maxSize);
    }


    private PbBufferQueue(PbIntPositive maxSize) {
        super(maxSize);
    }


    public PbOptional<PbBuffer> poll(int maxBytesCount) {
        synchronized (isMonitor) {
            PbBuffer result = intQueue.poll();
            if (result == null) {
                return PbOptional.empty();
            }
            // A 10-byte head with maxBytesCount 4 returns subBuffer(0, 4), and removeLeading's
            // result goes back in front, so order is kept and the queue length ends unchanged.
            if (result.size() > maxBytesCount) {
                intQueue.addFirst(result.removeLeading(maxBytesCount));
                result = result.subBuffer(0, maxBytesCount);
            }
            // Alerts are updated under the same monitor as the queue, so their state matches its
            // size when the lock is released.
            if (intQueue.isEmpty()) {
                intCanPollAlert.unset();
            }
            if (intQueue.size() < fixMaxSize.intValue()) {
                intCanOfferAlert.set();
            }
            return PbOptional.of(result);
        }
    }
}
