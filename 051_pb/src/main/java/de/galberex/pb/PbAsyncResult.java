/*
 * A one-shot result slot: a producer stores either a value or an exception once, and consumers
 * either query it or block until it arrives. One ReentrantLock guards both fields and
 * doneCondition. A null field means "not yet set", which is why both setters reject null. get
 * wraps a stored exception in ExecutionException, and the timed get throws TimeoutException if
 * nothing arrives in time.
 */
package de.galberex.pb;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class PbAsyncResult<V> {

	public static final <V> PbAsyncResult<V> newInstance() {
		return new PbAsyncResult<V>();
	}

	// ## state
	private ReentrantLock lock = new ReentrantLock();
	private Condition doneCondition = lock.newCondition();

	private V value;
	private Throwable exception;

	// ## constructor

	private PbAsyncResult() {

	}

	// ## public methods

	// ## read access

	public boolean exists() {
		lock.lock();
		try {
			return value != null || exception != null;
		} finally {
			lock.unlock();
		}
	}

	public PbOptional<V> getValue() {
		lock.lock();
		try {
			return PbOptional.ofNullable(value);
		} finally {
			lock.unlock();
		}
	}

	public PbOptional<Throwable> getException() {
		lock.lock();
		try {
			return PbOptional.ofNullable(exception);
		} finally {
			lock.unlock();
		}
	}

	// ## write access

	public void setValue(V value) {
		PbArguments.checkNotNull(value, "value");
		lock.lock();
		try {
			// A second set of either kind throws IllegalStateException, so value and exception are
			// never both non-null.
			checkNotExistent();
			this.value = value;
			// signalAll wakes every blocked get, not just one.
			doneCondition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public void setException(Throwable exception) {
		PbArguments.checkNotNull(exception, "exception");
		lock.lock();
		try {
			checkNotExistent();
			this.exception = exception;
			doneCondition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	// ## blocking access

	public V get() throws ExecutionException, InterruptedException {
		lock.lock();
		try {
			// check whether not already done
			if (value != null) {
				return value;
			}
			if (exception != null) {
				throw new ExecutionException(exception);
			}
			// wait until done
			while (value == null && exception == null) {
				// The loop re-checks both fields after each wakeup, guarding against spurious
				// wakeups.
				doneCondition.await();
			}
			if (value == null) {
				PbAsserts.assertNotNull(exception, "exception");
				throw new ExecutionException(exception);
			}
			return value;
		} finally {
			lock.unlock();
		}
	}

	public V get(long timeout, TimeUnit unit) throws ExecutionException, TimeoutException, InterruptedException {
		PbArguments.checkNotNull(unit, "unit");
		lock.lock();
		try {
			// check whether not already done
			if (value != null) {
				return value;
			}
			if (exception != null) {
				throw new ExecutionException(exception);
			}
			// wait until done
			long nanos = unit.toNanos(timeout);
			while (value == null && exception == null && nanos > 0L) {
				// awaitNanos returns the remaining time, so the loop ends once that reaches zero
				// or below; a timeout of zero or less skips waiting entirely and throws
				// TimeoutException if nothing is set.
				nanos = doneCondition.awaitNanos(nanos);
			}
			if (value == null) {
				if (exception != null) {
					throw new ExecutionException(exception);
				}
				throw new TimeoutException();
			}
			return value;
		} finally {
			lock.unlock();
		}
	}

	// ## hidden

	private void checkNotExistent() {
		if (value != null || exception != null) {
			throw new IllegalStateException("Result already set.");
		}
	}

}
