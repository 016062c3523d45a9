/*
 * Wraps a PbConcurrentQueue of RpcEvent values and passes every call straight to it, with no state
 * or checks of its own. The size limit is fixed once, when a factory builds the inner queue.
 */
package de.galberex.rpc;

import de.galberex.base.Alertable;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;

public final class RpcEventQueue {
    /**
     * Passes PbIntPositive.MAX_VALUE as maxSize, for callers that want no tighter limit.
     */
    public static RpcEventQueue newInstance() {
        return new RpcEventQueue(PbIntPositive.MAX_VALUE);
    }

    public static RpcEventQueue newInstance(final PbIntPositive maxSize) {
        return new RpcEventQueue(maxSize);
    }

    private final PbConcurrentQueue<RpcEvent> queue;

    private RpcEventQueue(final PbIntPositive maxSize) {
        queue = PbConcurrentQueue.newInstance(maxSize);
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public int size() {
        return queue.size();
    }

    public boolean offer(final RpcEvent object) {
        return queue.offer(object);
    }

    public PbOptional<RpcEvent> peak() {
        return queue.peak();
    }

    public PbOptional<RpcEvent> poll() {
        return queue.poll();
    }

    /**
     * Alertable registration, here and in the three methods below, is kept entirely by the inner
     * queue; this class stores no list of its own.
     */
    public void addCanOfferAlertable(final Alertable alertable) {
        queue.addCanOfferAlertable(alertable);
    }

    public void removeCanOfferAlertable(final Alertable alertable) {
        queue.removeCanOfferAlertable(alertable);
    }

    public void addCanPollAlertable(final Alertable alertable) {
        queue.addCanPollAlertable(alertable);
    }

    public void removeCanPollAlertable(final Alertable alertable) {
        queue.removeCanPollAlertable(alertable);
    }

    public void clear() {
        queue.clear();
    }
}
