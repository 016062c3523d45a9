/*
 * Implements a bounded FIFO queue shared between threads, with every access to the list taken
 * under isMonitor. Two Alert objects track state for waiters. offer sets the poll alert and unsets
 * the offer alert once the queue reaches maxSize, and poll sets the offer alert and unsets the
 * poll alert once the queue empties. The waiting variants call the non-blocking offer or poll in a
 * loop and call waitSet on the matching alert between attempts, so they retry after each wake-up
 * rather than assuming the slot or element is still there.
 */
package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;

public class PbConcurrentQueue<T> {
	public static <T> PbConcurrentQueue<T> newInstance() {
		return new PbConcurrentQueue<T>(PbIntPositive.MAX_VALUE);
	}

	public static <T> PbConcurrentQueue<T> newInstance(final PbIntPositive maxSize) {
		return new PbConcurrentQueue<T>(maxSize);
	}

	protected final Object isMonitor;
	protected final PbIntPositive fixMaxSize;
	protected final LinkedList<T> intQueue;
	protected final Alert intCanOfferAlert;
	protected final Alert intCanPollAlert;

	protected PbConcurrentQueue(final PbIntPositive maxSize) {
		super();

		PbArguments.checkNotNull(maxSize, "maxSize");

		isMonitor = new Object();
		intQueue = new LinkedList<T>();
		intCanOfferAlert = Alert.newInstance();
		intCanPollAlert = Alert.newInstance();

		fixMaxSize = maxSize;
	}

	public final PbIntPositive maxSize() {
		synchronized (isMonitor) {
			return fixMaxSize;
		}
	}

	public final boolean isEmpty() {
		synchronized (isMonitor) {
			return intQueue.isEmpty();
		}
	}

	public final int size() {
		synchronized (isMonitor) {
			return intQueue.size();
		}
	}

	public final boolean canOffer() {
		synchronized (isMonitor) {
			return intQueue.size() < fixMaxSize.intValue();
		}
	}

	public final boolean offer(final T data) {
		synchronized (isMonitor) {
			// Only this method adds to the list, so size never passes the limit and equality is a
			// full check; with maxSize 2, offer a and offer b succeed (the offer alert is unset
			// after b), and offer c returns false.
			if (intQueue.size() == fixMaxSize.intValue())
				return false;

			PbAsserts.assertTrue(intQueue.offer(data), "queue.offer(object)");

			if (intQueue.size() == fixMaxSize.intValue())
				intCanOfferAlert.unset();

			intCanPollAlert.set();
		}

		return true;
	}

	@GwtIncompatible
	public final void offerWait(final T data) throws InterruptedException {
		// Calls offer again after each wake-up because another thread may have filled the freed
		// slot first.
		while (!offer(data)) {
			intCanOfferAlert.waitSet();
		}
	}

	@GwtIncompatible
	public final boolean offerWait(final T data, final long time, final TimeUnit unit) throws InterruptedException {
		final long startNanos = System.nanoTime();

		do {
			if (offer(data))
				return true;

			final long elapsed = System.nanoTime() - startNanos;
			// time is converted to nanoseconds so that it matches elapsed.
			final long waitTime = unit.toNanos(time) - elapsed;

			if (waitTime < 0)
				return false;

			if (!intCanOfferAlert.waitSet(waitTime, TimeUnit.NANOSECONDS))
				return false;
		} while (true);
	}

	public final PbOptional<T> peak() {
		synchronized (isMonitor) {
			return PbOptional.ofNullable(intQueue.peek());
		}
	}

	public final boolean canPoll() {
		synchronized (isMonitor) {
			return !intQueue.isEmpty();
		}
	}

	public final PbOptional<T> poll() {
		final PbOptional<T> result;

		synchronized (isMonitor) {
			result = PbOptional.ofNullable(intQueue.poll());

			if (intQueue.isEmpty())
				intCanPollAlert.unset();

			// Set after every poll, including one that removed nothing.
			intCanOfferAlert.set();
		}

		return result;
	}

	@GwtIncompatible
	public final T pollWait() throws InterruptedException {
		do {
			final PbOptional<T> result = poll();

			if (result.isPresent())
				return result.get();

			// Loops because another poller may take the element between the alert and this poll.
			intCanPollAlert.waitSet();
		} while (true);
	}

	@GwtIncompatible
	public final PbOptional<T> pollWait(final long time, final TimeUnit unit) throws InterruptedException {
		final long startNanos = System.nanoTime();

		do {
			final PbOptional<T> result = poll();

			if (result.isPresent())
				return result;

			final long elapsed = System.nanoTime() - startNanos;
			final long waitTime = unit.toNanos(time) - elapsed;

			if (waitTime < 0)
				return PbOptional.empty();

			if (!intCanPollAlert.waitSet(waitTime, TimeUnit.NANOSECONDS))
				return PbOptional.empty();
		} while (true);
	}

	public final void addCanOfferAlertable(final Alertable alertable) {
		// Alertable registration goes straight to the Alert without taking isMonitor.
		intCanOfferAlert.addAlertable(alertable);
	}

	public final void removeCanOfferAlertable(final Alertable alertable) {
		intCanOfferAlert.removeAlertable(alertable);
	}

	public final void addCanPollAlertable(final Alertable alertable) {
		intCanPollAlert.addAlertable(alertable);
	}

	public final void removeCanPollAlertable(final Alertable alertable) {
		intCanPollAlert.removeAlertable(alertable);
	}

	public final void clear() {
		synchronized (isMonitor) {
			// Clearing frees every slot, so the poll alert is unset and the offer alert set inside
			// the same locked step.
			intQueue.clear();

			intCanPollAlert.unset();
			intCanOfferAlert.set();
		}
	}
}
