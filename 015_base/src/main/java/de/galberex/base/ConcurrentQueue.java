package de.galberex.base;

import java.util.LinkedList;

/**
 * A wrapper to make a queue thread-safe. No simultan access to the queue is allowed.
 *
 * Differnent to a java queue, arguments are not checked. Null for example can be offered.
 *
 * @param <T>
 *     The type of data which should be put into the queue.
 */
public class ConcurrentQueue<T>
{
    /**
     * Returns a queue with no limitation of size.
     *
     * @param <T>
     *     The data type of the contect.
     *
     * @return
     *     The new queue.
     */
    public static <T> ConcurrentQueue<T> newInstance()
    {
        /**
         * Return
         */
        return new ConcurrentQueue<T>(Increment.MAX_VALUE);
    }

    /**
     * Returns a queue with limited sized.
     *
     * @param <T>
     *     The data type of the contect.
     * @param maxSize
     *     The maximum size of the queue.
     *
     * @return
     *     The new queue.
     */
    public static <T> ConcurrentQueue<T> newInstance(Increment maxSize)
    {
        /**
         * Return
         */
        return new ConcurrentQueue<T>(maxSize);
    }

    /**
     * Mutex to protect the member.
     */
    private final Object isMonitor;
    /**
     * Maximum size of the queue.
     */
    private final Increment fixMaxSize;
    /**
     * A Queue
     */
    private final LinkedList<T> intQueue;
    /**
     * Will be enable, if more data can be offered, will be disable if queue is full.
     */
    private final Alert intCanOfferAlert;
    /**
     * Will be enable, if data can be polled, will be disable it queue is response empty.
     */
    private final Alert intCanPollAlert;

    /**
     * Creates a queue with limited sized.
     *
     * @param maxSize
     *     The maximum size of the queue.
     */
    protected ConcurrentQueue(Increment maxSize)
    {
        // The monitor is created before the argument check, so every field is final and assigned
        // exactly once whether or not the check passes.
        this.isMonitor = new Object();
        /**
         * Check
         */
        Arguments.checkNotNull(maxSize, "maxSize");
        /**
         * Member
         */
        this.fixMaxSize = maxSize;
        // The list has no capacity of its own; the size limit is enforced only by the comparison
        // in offer.
        this.intQueue = new LinkedList<>();
        // Both alerts start in the state Alert.newInstance gives them; offer and poll set or unset
        // them only after the first change to the queue.
        this.intCanOfferAlert = Alert.newInstance();
        this.intCanPollAlert = Alert.newInstance();
    }

    /**
     * Returns whether the queue is empty.
     *
     * @return true, if queue is empty, otherwise false.
     */
    public boolean isEmpty()
    {
        // Every read of the list takes the same monitor as the writers, because LinkedList itself
        // is not synchronized.
        synchronized (this.isMonitor) {
            /**
             * Return
             */
            return this.intQueue.isEmpty();
        }
    }

    /**
     * Returns the size.
     *
     * @return
     *     The size.
     */
    public int size()
    {
        // The size is a snapshot; another thread may change it as soon as the monitor is released.
        synchronized (this.isMonitor) {
            /**
             * Return
             */
            return this.intQueue.size();
        }
    }

    /**
     * Offers data to the queue.
     *
     * @param data
     *     The data to be offered, can be null.
     *
     * @return
     *     True, if data offered, otherwise false (Queue is full).
     */
    public boolean offer(final T data)
    {
        // The full check, the insert and the alert updates happen under one lock, so no other
        // offer can slip in between check and insert.
        synchronized (this.isMonitor) {
            /**
             * Check, if queue is full.
             */
            if (this.intQueue.size() == this.fixMaxSize.intValue()) {
                /**
                 * Return
                 */
                return false;
            }
            /**
             * Offer now
             */
            Asserts.assertTrue(this.intQueue.offer(data), "queue.offer(object)");
            /**
             * Check if now maxsize is reached.
             */
            if (this.intQueue.size() == this.fixMaxSize.intValue()) {
                /**
                 * Unset can push alert.
                 */
                this.intCanOfferAlert.unset();
            }
            /**
             * Set can pool alert.
             */
            this.intCanPollAlert.set();
            /**
             * Return
             */
            return true;
        }
    }

    /**
     * Returns the element at the front of this queue, or an empty optional if this queue is empty.
     *
     * This method differs from {@code poll()} only in that it does not remove the element.
     *
     * @return
     *     The element, or an empty optional if empty
     */
    public Optional<T> peak()
    {
        // Because null may be offered, an empty optional is returned both for an empty queue and
        // for a null element at the front.
        synchronized (this.isMonitor) {
            /**
             * Peak.
             */
            final T element = this.intQueue.peek();
            /**
             * Convert to optional.
             */
            final Optional<T> rc = Optional.ofNullable(element);
            /**
             * Return
             */
            return rc;
        }
    }

    /**
     * Returns the element at the front of this queue, or an empty optional if this queue is empty.
     *
     * The element is removed.
     *
     * @return
     *     The element, or an empty optional if empty
     */
    public  Optional<T> poll()
    {
        // An empty optional here can mean either an empty queue or a polled null element; call
        // isEmpty first if the two must be told apart.
        synchronized (this.isMonitor) {
            /**
             * Poll.
             */
            final T element = this.intQueue.poll();
            /**
             * Convert to optional.
             */
            final Optional<T> rc = Optional.ofNullable(element);
            /**
             * Check if queue is empty.
             */
            if (this.intQueue.isEmpty()) {
                /**
                 * Unset can pool alert.
                 */
                this.intCanPollAlert.unset();
            }
            /**
             * Set can offer alert.
             */
            this.intCanOfferAlert.set();
            /**
             * Return
             */
            return rc;
        }
    }

    /**
     * Adds an alertable, which will be set, if new data can be offered.
     *
     * @param alertable
     *     The alertable to be added.
     */
    public void addCanOfferAlertable(Alertable alertable)
    {
        // Alertables are registered on the alert object itself and do not take the queue monitor.
        this.intCanOfferAlert.addAlertable(alertable);
    }

    /**
     * Removes an alertable, which will be set, if new data can be offered.
     *
     * @param alertable
     *     The alertable to be removed.
     */
    public void removeCanOfferAlertable(Alertable alertable)
    {
        // Removal goes to the same alert as addCanOfferAlertable, so the same instance must be
        // passed.
        this.intCanOfferAlert.removeAlertable(alertable);
    }

    /**
     * Adds an alertable, which will be set, if new data can be polled.
     *
     * @param alertable
     *     The alertable to be added.
     */
    public void addCanPollAlertable(Alertable alertable)
    {
        // Registered alertables are notified by the poll alert, which offer sets after every
        // successful insert.
        this.intCanPollAlert.addAlertable(alertable);
    }

    /**
     * Removes an alertable, which will be set, if new data can be polled.
     *
     * @param alertable
     *     The alertable to be removed.
     */
    public void removeCanPollAlertable(Alertable alertable)
    {
        // Removal goes to the same alert as addCanPollAlertable, so the same instance must be
        // passed.
        this.intCanPollAlert.removeAlertable(alertable);
    }

    /**
     * Clears the queue.
     */
    public void clear()
    {
        // Clearing always leaves the queue empty and below any limit, so the poll alert is unset
        // and the offer alert is set unconditionally.
        synchronized (this.isMonitor) {
            /**
             * Clear the queue.
             */
            this.intQueue.clear();
            /**
             * Unset can pool alert.
             */
            this.intCanPollAlert.unset();
            /**
             * Setup can offer alert.
             */
            this.intCanOfferAlert.set();
        }
    }
}
