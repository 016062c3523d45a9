/*
 * Wraps a PbConcurrentQueue of Boolean values and passes every call straight to it. Each method
 * delegates one to one, with no checks or state of its own. Callers can offer, peek, poll, clear
 * and query the size. They can also add and remove Alertables on the can-offer and can-poll lists.
 */
package de.galberex.base;

import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbIntPositive;

/**
 * A {@link ConcurrentQueue} of {@link Boolean} values.
 */
public final class BooleanConcurrentQueue {
	/**
	 * This is the only state. Capacity, ordering and alert behaviour all come from this delegate.
	 */
	private final PbConcurrentQueue<Boolean> queue;
	
	
	public static BooleanConcurrentQueue newInstance() {
		// The no-argument factory uses PbIntPositive.MAX_VALUE as the size limit.
		return new BooleanConcurrentQueue(PbIntPositive.MAX_VALUE);
	}
	
	public static BooleanConcurrentQueue newInstance(PbIntPositive maxSize) {
		return new BooleanConcurrentQueue(maxSize);
	}
	
	private BooleanConcurrentQueue(PbIntPositive maxSize) {
		queue = PbConcurrentQueue.newInstance(maxSize);
	}
	
	public boolean isEmpty() {
		return queue.isEmpty();
	}
	
	public int size() {
		return queue.size();
	}
	
	public boolean offer(Boolean object) {
		return queue.offer(object);
	}
	
	public PbOptional<Boolean> peak() {
		return queue.peak();
	}
	
	public PbOptional<Boolean> poll() {
		return queue.poll();
	}
	
	public void addCanOfferAlertable(Alertable alertable) {
		queue.addCanOfferAlertable(alertable);
	}
	
	public void removeCanOfferAlertable(Alertable alertable) {
		queue.removeCanOfferAlertable(alertable);
	}
	
	public void addCanPollAlertable(Alertable alertable) {
		queue.addCanPollAlertable(alertable);
	}
	
	public void removeCanPollAlertable(Alertable alertable) {
		queue.removeCanPollAlertable(alertable);
	}
	
	public void clear() {
		queue.clear();
	}
}
