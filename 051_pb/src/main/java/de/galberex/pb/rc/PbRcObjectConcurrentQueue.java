/*
 * Implements a bounded FIFO queue of reference-counted objects, guarded by the object's monitor.
 * The queue holds one reference per queued object: offer retains it, poll passes it on to the
 * caller, and clear or release drop the rest. Two alerts track whether offering and polling can
 * currently succeed, and callers register alertables on them to learn when space or elements
 * appear.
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

	private final LinkedList<O> intQueue= new LinkedList<>();

	private final PbAlert intCanOfferAlert= PbAlert.newInstance();
	private final PbAlert intCanPollAlert= PbAlert.newInstance();

	protected PbRcObjectConcurrentQueue(PbRcObjectSort sort, PbIntPositive maxSize) {
		super(sort);

		PbArguments.checkNotNull(maxSize, "maxSize");

		this.fixMaxSize= maxSize;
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

			// A full queue rejects the object without retaining it; with a maximum of 2, a third
			// offer returns false.
			if (intQueue.size() == fixMaxSize.intValue()) {
				return false;
			}

			PbAsserts.assertTrue(intQueue.offer(object), "queue.offer(object)");

			// The object is retained only after a successful insert, which gives the queue a
			// reference of its own.
			PbRcReferences.retain(object);

			// Reaching the limit clears the can-offer alert, so offer-side alertables see the
			// queue as full.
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

			// The peeked element stays in the queue, so the returned optional carries an extra
			// reference that the caller must release.
			return PbRcReferences.retain(PbOptional.ofNullable(intQueue.peek()));
		}
	}

	public final PbOptional<O> poll() {
		synchronized (isMonitor) {
			checkReleased();

			// The queue's reference to the removed element passes to the caller unchanged; on an
			// empty queue the optional is empty.
			PbOptional<O> result= PbOptional.ofNullable(intQueue.poll());

			if (intQueue.isEmpty()) {
				intCanPollAlert.unset();
			}

			// This is set even when nothing was removed, because after any poll the queue is below
			// its positive maximum.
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

			for (O object: intQueue) {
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
			for (O object: intQueue) {
				PbRcReferences.cleanup(object);
			}

			intQueue.clear();

			// Release drops the queue's references and clears the can-poll alert, but leaves the
			// can-offer alert as it was.
			intCanPollAlert.unset();
		}
	}
}
