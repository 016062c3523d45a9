package de.galberex.pb;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A Barrier has a blocked and an unblocked state. A thread can wait on a
 * Barrier in the blocked state, so that it is not able to pass the barrier.
 * Should some other thread, or even the thread itself, unblock the Barrier, the
 * waiting thread can continue and actually pass the barrier.
 */
public final class PbBarrier {

	/**
	 * The starting state is chosen by the caller, and a barrier can be blocked and unblocked any
	 * number of times.
	 */
	public static PbBarrier newInstance(boolean blocked) {
		return new PbBarrier(blocked);
	}

	// ## state
	
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();
	private PbSignalable thisSignalable;
	private PbAlertable thisAlertable;
	
	private boolean blocked;
	
	// ## construction
	
	private PbBarrier(boolean blocked) {
		this.blocked = blocked;
	}
	
	// ## public methods

	public boolean isBlocked() {
		lock.lock();
		try {
			return this.blocked;
		} finally {
			lock.unlock();
		}
	}

	public void pass() throws InterruptedException {
		lock.lock();
		try {
			// The loop guards against spurious wakeups and against the barrier being blocked again
			// before this thread runs.
			while (this.blocked) {
				condition.await();
			}
		} finally {
			lock.unlock();
		}
	}
	
	public boolean pass(long time, TimeUnit unit) throws InterruptedException {
		PbArguments.checkNotNull(unit, "unit");
		// A negative time means wait without limit.
		if (time < 0)
		{
			pass();
			return true;
		}
		// startTime and waitTime are both measured in nanoseconds, whatever the given unit.
		long startTime = System.nanoTime();
		long limit = unit.toNanos(time);
		lock.lock();
		try {
			while (this.blocked) {
				// After each wakeup the remaining budget is recalculated, so repeated spurious
				// wakeups cannot extend the total wait.
				long elapsed = System.nanoTime() - startTime;
				long waitTime = limit - elapsed;
				if (waitTime < 0) {
					// pass should not block longer than time
					return false;
				}
				if (!condition.await(waitTime, TimeUnit.NANOSECONDS)) {
					// time elapsed => return false
					return false;
				}
			}
			return true;
		} finally {
			lock.unlock();
		}
	}

	public void block() {
		lock.lock();
		try {
			// Blocking does not signal anyone; it only affects threads that call pass afterwards.
			blocked = true;
		} finally {
			lock.unlock();
		}
	}

	public void unblock() {
		lock.lock();
		try {
			// When the barrier is already unblocked, this returns without signalling.
			if (!this.blocked) {
				return;
			}
			blocked = false;
			// Every waiting thread is released, not just one.
			condition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	// represent

	public PbSignalable asSignalable() {
		lock.lock();
		try {
			// The wrapper is created lazily under the lock, so every call returns the same
			// instance, which keeps identity-based removal from listeners working.
			if (thisSignalable == null) {
				thisSignalable = new PbSignalable() {

					@Override
					public void signal() {
						unblock();
					}
				};
			}
			return thisSignalable;
		} finally {
			lock.unlock();
		}
	}
	
	public PbAlertable asAlertable() {
		lock.lock();
		try {
			// This is also created lazily and cached, so add and remove calls see a single
			// instance.
			if (thisAlertable == null) {
				thisAlertable = new PbAlertable() {

					@Override
					public void alert() {
						unblock();
					}
				};
			}
			return thisAlertable;
		} finally {
			lock.unlock();
		}
	}

}
