package de.galberex.base;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;

/**
 * An asynchronous result.
 *
 * @param <V> a parameter type
 */
public final class AsyncResult<V> {

    /**
     * Creates a new {@link AsyncResult}.
     *
     * @param <V> a parameter type
     * @return a fresh {@link AsyncResult}.
     */
    public static final <V> AsyncResult<V> newInstance() {
        return new AsyncResult<>();
    }

    /**
     * Every read and write of value and exception happens under this lock, so a waiting thread
     * sees the field set before the signal.
     */
    private ReentrantLock lock;
    private Condition doneCondition;
    /**
     * null in value and exception marks "not yet set". That is why neither setter accepts null,
     * and why at most one of the two fields is ever set.
     */
    private V value;
    private Throwable exception;

    /**
     * Constructor.
     */
    private AsyncResult() {
        lock = new ReentrantLock();
        doneCondition = lock.newCondition();
    }

    /**
     * Returns <code>true</code> if there is a value or exception.
     *
     * @return <code>true</code> if there is a value or exception.
     */
    public boolean exists() {
        lock.lock();
        try {
            // The result is true once either setter has run; after that it never turns false
            // again.
            return value != null || exception != null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the value.
     *
     * @return the value.
     */
    public PbOptional<V> getValue() {
        lock.lock();
        try {
            return PbOptional.ofNullable(value);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the exception.
     *
     * @return the exception
     */
    public PbOptional<Throwable> getException() {
        lock.lock();
        try {
            return PbOptional.ofNullable(exception);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the {@code value} and unblocks this object.
     *
     * @param value a {@code value}
     * @throws IllegalStateException if the result has already been set
     */
    public void setValue(V value) {
        // A null value would be indistinguishable from "unset", so it is rejected before the lock
        // is taken.
        PbArguments.checkNotNull(value, "value");
        lock.lock();
        try {
            // The result is write-once: a second set of either kind throws IllegalStateException
            // and leaves the first result in place.
            checkNotExistent();
            this.value = value;
            doneCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the {@code exception} and unblocks this object.
     *
     * @param exception an {@code exception}
     * @throws IllegalStateException if the result has already been set
     */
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

    /**
     * Waits if necessary for the value to be set, and then retrieves it.
     *
     * @return the resulted value
     * @throws ExecutionException Throws if the result has been set to an exception
     * @throws InterruptedException Throws if the current thread was interrupted while waiting
     */
    public V get() throws ExecutionException, InterruptedException {
        lock.lock();
        try {
            // Value is checked before exception; since only one can be set, the order matters only
            // for readability.
            if (value != null) {
                return value;
            }
            if (exception != null) {
                throw new ExecutionException(exception);
            }

            // Nothing set yet, so wait until setValue() or setException() signals
            while (value == null && exception == null) {
                doneCondition.await();
            }

            // After the wait, one of the two fields is expected to be set by the signalling
            // setter.
            if (value != null) {
                return value;
            }
            PbAsserts.assertNotNull(exception, "exception");
            throw new ExecutionException(exception);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Waits if necessary for at most the given time for the value to be set, and then retrieves it.
     *
     * @param timeout the maximum time to wait
     * @param unit the time unit of the timeout argument
     * @return the resulted value
     * @throws ExecutionException Thrown if the result has been set to an exception
     * @throws java.util.concurrent.TimeoutException Thrown if the wait timed out
     * @throws InterruptedException Thrown if the current thread was interrupted while waiting
     */
    public V get(long timeout, TimeUnit unit) throws ExecutionException, java.util.concurrent.TimeoutException, InterruptedException {
        // Unlike Barrier.pass, a zero or negative timeout is not special-cased here: await returns
        // at once, and with nothing set a TimeoutException follows.
        PbArguments.checkNotNull(unit, "unit");
        lock.lock();
        try {
            if (value != null) {
                return value;
            }
            if (exception != null) {
                throw new ExecutionException(exception);
            }

            // Nothing set yet, so wait until setValue() or setException() signals or the time runs out
            long nanos = unit.toNanos(timeout);
            do {
                nanos = doneCondition.awaitNanos(nanos);
            } while (value == null && exception == null && nanos > 0L);

            if (value != null) {
                return value;
            }
            if (exception != null) {
                throw new ExecutionException(exception);
            }
            // This is reached only when neither field was set within the wait.
            throw new java.util.concurrent.TimeoutException();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Checks the result so that it has not been set.
     *
     * @throws IllegalStateException Thrown if the result has been set.
     */
    private void checkNotExistent() {
        // Callers must hold lock so the check and the following write act as one step.
        if (value != null || exception != null) {
            throw new IllegalStateException("Result already set.");
        }
    }
}
