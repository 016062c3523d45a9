package de.galberex.pb;

import java.util.LinkedList;

/**
 * A queue which works concurrently.
 * It is a FIFO queue.
 * 
 * A {@code <nullValue>} element is always the indicator of empty.
 */
public class PbConcurrentQueue<T> {
    /**
     * Constructor which creates a queue.
     * The maximum size is {@link PbIntPositive#MAX_VALUE}.
     */
    public static <T> PbConcurrentQueue<T> newInstance() {
	return new PbConcurrentQueue<T>(PbIntPositive.MAX_VALUE);
    }

    /**
     * Constructor which creates a bounded queue.
     * 
     * If the maximum size is reached,
     * the capacity is exhausted and the method {@link #offer(Object)} will not add an element.
     */
    public static <T> PbConcurrentQueue<T> newInstance(PbIntPositive maxSize) {
	return new PbConcurrentQueue<T>(maxSize);
    }

    private final Object isMonitor;

    private final PbIntPositive fixMaxSize;
    private final LinkedList<T> intQueue;

    private final PbAlert intCanOfferAlert;
    private final PbAlert intCanPollAlert;

    /**
     * Constructor!
     */
    protected PbConcurrentQueue(PbIntPositive maxSize) {
        PbArguments.checkNotNull(maxSize, "maxSize");

        isMonitor = new Object();
        fixMaxSize = maxSize;
        intQueue = new LinkedList<T>();

        intCanOfferAlert = PbAlert.newInstance();
        intCanPollAlert = PbAlert.newInstance();
    }

    /**
     * Returns {@code true} if this queue is empty, otherwise {@code false}.
     */
    public boolean isEmpty() {
	synchronized (isMonitor) {
	    return intQueue.isEmpty();    
	}
    }

    /**
     * Returns the number of elements in this queue.
     */
    public int size() {
	synchronized (isMonitor) {
	    return intQueue.size();    
	}
    }

    /**
     * Adds an element to the queue if it is not full.
     * 
     * @return {@code true} if the element has been put into the queue.
     */
    public boolean offer(T data) {
        synchronized (isMonitor) {
            // A full queue rejects the element without blocking, and the alerts stay as they are.
            if (intQueue.size() == fixMaxSize.intValue()) {
                return false;
            }

            // The list is unbounded, so its offer is expected always to return true; the bound
            // comes from the size check above.
            PbAsserts.assertTrue(intQueue.offer(data), "queue.offer(object)");

            // The can-offer alert is cleared only when this element made the queue full; otherwise
            // it stays set.
            if (intQueue.size() == fixMaxSize.intValue()) {
        	intCanOfferAlert.unset();
            }

            intCanPollAlert.set();
        }

        return true;
    }

    /**
     * Checks if there is any element in the queue.
     * If there is an element then it will be returned.
     * Otherwise an {@link PbOptional#empty()} will be returned.
     * 
     * @return the element or {@link PbOptional#empty()}.
     */
    public PbOptional<T> peak() {
	synchronized (isMonitor) {
	    // Null elements are allowed to be added, but a queued null looks the same as an empty
	    // queue here and in poll.
	    return PbOptional.ofNullable(intQueue.peek());
	}
    }

    /**
     * Checks if there is any element.
     * If there is an element then it will be removed
     * and returned.
     * Otherwise an {@link PbOptional#empty()} will be returned.
     * 
     * @return the removed element or otherwise {@link PbOptional#empty()}.
     */
    public PbOptional<T> poll() {
	synchronized (isMonitor) {
	    PbOptional<T> result = PbOptional.ofNullable(intQueue.poll());

	    // On an empty queue poll still runs this step, and it also sets the can-offer alert even
	    // when nothing was removed.
	    if (intQueue.isEmpty()) {
		intCanPollAlert.unset();
	    }
	    // After a poll the queue is never full, so offering is possible again.
	    intCanOfferAlert.set();

	    return result;
	}
    }

    /**
     * Tells if the alertable can offer an element.
     * If the queue is not full the alertable will be set otherwise its alert will be unset.
     */
    public void addCanOfferAlertable(PbAlertable alertable) {
        intCanOfferAlert.addAlertable(alertable);
    }

    /**
     * Removes offer alertable.
     */
    public void removeCanOfferAlertable(PbAlertable alertable) {
        intCanOfferAlert.removeAlertable(alertable);
    }

    /**
     * Tells if the alertable can poll an element.
     * If the queue is not empty then the alertable will be set otherwise its alert will be unset.
     */
    public void addCanPollAlertable(PbAlertable alertable) {
	intCanPollAlert.addAlertable(alertable);
    }

    /**
     * Removes poll alertable.
     */
    public void removeCanPollAlertable(PbAlertable alertable) {
	intCanPollAlert.removeAlertable(alertable);
    }

    /**
     * Removes all elements from the queue.
     * After it the queue is empty.
     */
    public void clear() {
	synchronized (isMonitor) {
	    intQueue.clear();

	    // The two alerts are updated inside the same monitor as the list, so their state always
	    // matches the list contents.
	    intCanPollAlert.unset();
	    intCanOfferAlert.set();
	}
    }
}
