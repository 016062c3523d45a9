/*
 * A bounded first-in, first-out queue of reference-counted objects, with every operation locked on
 * isMonitor. offer retains each object it accepts, and clear and onRelease clean up whatever is
 * left. Two alerts mirror the queue's fill state for subscribed alertables. Can-poll is set after
 * each accepted offer and unset once the queue becomes empty. Can-offer is unset when the queue
 * reaches maxSize and set again after each poll or clear.
 */
package de.galberex.pb.rc;

import de.galberex.pb.PbAlert;
import de.galberex.pb.PbAlertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;

import java.util.LinkedList;

public abstract class PbRcObjectConcurrentQueue<O extends PbRcObject>
	extends PbRcBaseObject {

	private final PbIntPositive fixMaxSize;

	private final LinkedList<O> intQueue = new LinkedList<>();
	private final PbAlert intCanOfferAlert = PbAlert.newInstance();
	private final PbAlert intCanPollAlert = PbAlert.newInstance();

	protected PbRcObjectConcurrentQueue(PbRcObjectSort sort, PbIntPositive maxSize) {
		super(sort);

		PbArguments.checkNotNull(maxSize, "maxSize");
		this.fixMaxSize = maxSize;
	}

	public PbIntPositive maxSize() {
		synchronized (isMonitor) {
			checkReleased();
			return fixMaxSize;
		}
	}

	public final boolean isEmpty() {
		synchronized (isMonitor) {
			checkReleased();

			return intQueue.isEmpty();
		}
	}

	public final int size() {
		synchronized (isMonitor) {
			checkReleased();

			return intQueue.size();
		}
	}

	public final boolean offer(O object) {
		synchronized (isMonitor) {
			checkReleased();

			// The queue is full when its size equals maxSize. For example, with maxSize 3 and
			// three entries, offer returns false and the object is not retained.
			if (intQueue.size() == fixMaxSize.intValue()) {
				return false;
			}

			PbAsserts.assertTrue(intQueue.offer(object), "queue.offer(object)");

			// The retain comes only after the add succeeds, so the queue owns exactly one
			// reference for each entry.
			PbRcReferences.retain(object);

			if (intQueue.size() == fixMaxSize.intValue()) {
				intCanOfferAlert.unset();
			}
			intCanPollAlert.set();

			return true;
		}
	}

	public final PbOptional<O> peak() {
		synchronized (isMonitor) {
			checkReleased();

			// The caller gets its own retained reference, and the queue keeps its reference to the
			// head.
			return PbRcReferences.retain(PbOptional.ofNullable(intQueue.peek()));
		}
	}

	public final PbOptional<O> poll() {
		synchronized (isMonitor) {
			checkReleased();

			// The queue's reference passes to the caller without an extra retain, so the caller
			// must clean it up. On an empty queue, poll hands null to ofNullable.
			PbOptional<O> result = PbOptional.ofNullable(intQueue.poll());
			if (intQueue.isEmpty()) {
				intCanPollAlert.unset();
			}
			// Can-offer is set after every poll, even one that removed nothing.
			intCanOfferAlert.set();
			return result;
		}
	}

	public final void addCanOfferAlertable(PbAlertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			intCanOfferAlert.addAlertable(alertable);
		}
	}

	public final void removeCanOfferAlertable(PbAlertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			intCanOfferAlert.removeAlertable(alertable);
		}
	}

	public final void addCanPollAlertable(PbAlertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			intCanPollAlert.addAlertable(alertable);
		}
	}

	public final void removeCanPollAlertable(PbAlertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			intCanPollAlert.removeAlertable(alertable);
		}
	}

	public final void clear() {
		synchronized (isMonitor) {
			checkReleased();

			for (O object : intQueue) {
				PbRcReferences.cleanup(object);
			}
			intQueue.clear();
			intCanPollAlert.unset();
			intCanOfferAlert.set();
		}
	}

	@Override
	protected final void onRelease() {
		synchronized (isMonitor) {
			for (O object : intQueue) {
				PbRcReferences.cleanup(object);
			}
			intQueue.clear();
			intCanPollAlert.unset();
		}
	}
}
