package de.galberex.pb;

import de.galberex.base.Barrier;

/**
 * A counter which works concurrently.
 * It counts up and down.
 * Zero is its default value and its minimum value.
 */
public final class PbConcurrentCounter {
    /**
     * Constructor.
     */
    public static PbConcurrentCounter newInstance() {
	return new PbConcurrentCounter();
    }

    private final Object monitor;

    private int count;

    private final Barrier barrier;

    /**
     * Constructor!
     */
    private PbConcurrentCounter() {
        monitor = new Object();

        // Must be zero at the beginning
        count = 0;

        barrier = Barrier.newInstance(false);
    }

    /**
     * Increases {@code count} by one {@code +1}.
     * When {@code count} leaves zero the barrier is blocked, so that
     * {@link #awaitZero()} waits until {@code count} is zero again.
     */
    public void increment() {
	synchronized (monitor) {
	    // Checks for int overflow before the increment, so count can never wrap round to a
	    // negative value.
	    PbIntegers.assertAddOk(count, "count", 1, "1");

	    // The barrier closes only on the step from zero to one, so it closes once per non-zero
	    // phase and not on every increment.
	    if (count == 0) {
		barrier.block();	    
	    }

	    ++count;
	}
    }

    /**
     * Decreases {@code count} by one {@code -1}.
     * When {@code count} reaches zero the barrier is unblocked.
     */
    public void decrement() {
	synchronized (monitor) {
	    // The counter never goes below zero; a decrement at zero fails the assertion and count
	    // stays unchanged.
	    PbAsserts.assertGreater(count, "count", 0, "0");
	    --count;
	    // The barrier opens only when count gets back to zero, which releases every thread waiting
	    // in awaitZero.
	    if (count == 0) {
		barrier.unblock();	    
	    }    
	}
    }

    /**
     * Returns the current value of the counter.
     */
    public int getCount() {
	synchronized (monitor) {
	    return count;
	}
    }

    /**
     * Causes the current thread to wait until the counter is zero.
     * 
     * If the counter is already zero then this method returns immediately.
     * 
     * If the counter is greater than zero then the current thread becomes disabled for
     * thread scheduling purposes until the counter is zero.
     * 
     * @exception InterruptedException If the current thread is interrupted while waiting.
     */
    public void awaitZero() throws InterruptedException {
	// Not under the monitor: waiting here must not hold the lock, or increment and decrement could
	// never run.
	barrier.pass();
    }
}
