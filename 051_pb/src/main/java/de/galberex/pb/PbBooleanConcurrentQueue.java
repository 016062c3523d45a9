/*
 * A Boolean-typed wrapper that forwards every operation to a single PbConcurrentQueue<Boolean>,
 * adding no state or locking of its own. Size limits, ordering and alert behaviour are all those
 * of the inner queue.
 */
package de.galberex.pb;

/**
 * A boolean concurrent queue.
 */
public final class PbBooleanConcurrentQueue {

	// ## static factory methods
	public static PbBooleanConcurrentQueue newInstance() {
		// Without an explicit size, the capacity is PbIntPositive.MAX_VALUE.
		return new PbBooleanConcurrentQueue(PbIntPositive.MAX_VALUE);
	}

	public static PbBooleanConcurrentQueue newInstance(PbIntPositive maxSize) {
		return new PbBooleanConcurrentQueue(maxSize);
	}

	// ## state
	private final PbConcurrentQueue<Boolean> queue;

	// ## constructors
	private PbBooleanConcurrentQueue(PbIntPositive maxSize) {
		this.queue = PbConcurrentQueue.newInstance(maxSize);
	}

	// ## public methods

	// ## public methods - readonly
	public boolean isEmpty() {
		return this.queue.isEmpty();
	}

	public int size() {
		return this.queue.size();
	}

	// ## public methods - write
	public boolean offer(Boolean object) {
		// The result and the handling of null come unchanged from the inner queue's offer.
		return this.queue.offer(object);
	}

	public PbOptional<Boolean> peak() {
		return this.queue.peak();
	}

	public PbOptional<Boolean> poll() {
		return this.queue.poll();
	}

	/**
	 * Registration is passed straight through; removeCanOfferAlertable is the matching call to
	 * undo it.
	 */
	public void addCanOfferAlertable(PbAlertable alertable) {
		this.queue.addCanOfferAlertable(alertable);
	}

	public void removeCanOfferAlertable(PbAlertable alertable) {
		this.queue.removeCanOfferAlertable(alertable);
	}
	
	public void addCanPollAlertable(PbAlertable alertable) {
		this.queue.addCanPollAlertable(alertable);
	}

	public void removeCanPollAlertable(PbAlertable alertable) {
		this.queue.removeCanPollAlertable(alertable);
	}

	public void clear() {
		this.queue.clear();
	}

}
