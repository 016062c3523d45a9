package de.galberex.base;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbTimestamp;

/**
 * Blocks the execution of threads until the barrier is {@link #unblock() unblocked}.
 *
 */
public final class Barrier {

    /**
     * Creates and return a new {@link Barrier}.
     *
     * @param blocked the intial state of the {@link Barrier}
     * @return a new {@link Barrier}.
     */
    public static Barrier newInstance(boolean blocked) {
        return new Barrier(blocked);
    }

    private final ReentrantLock lock;
    private final Condition condition;
    /**
     * These adapters are created lazily under lock, so every call returns the same instance.
     */
    private Signalable thisSignalable;
    private Alertable thisAlertable;
    /**
     * Guarded by lock; waiters re-read this flag after every wake-up.
     */
    private boolean blocked;

    /**
     * Creates a {@link Barrier}.
     *
     * @param blocked the intial state of the {@link Barrier}
     */
    private Barrier(boolean blocked) {
        lock = new ReentrantLock();
        condition = lock.newCondition();
        this.blocked = blocked;
    }

    public boolean isBlocked() {
        lock.lock();
        try {
            return blocked;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Passes the {@link Barrier} if unblocked or waits until it is unblocked.
     *
     * @throws InterruptedException if the current thread is interrupted while waiting
     */
    public void pass() throws InterruptedException {
        lock.lock();
        try {
            // The loop guards against spurious wake-ups, and against block() being called again
            // before a woken thread gets the lock.
            while (blocked) {
                condition.await();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * If the {@link Barrier} is unblocked before the time has expired the call returns <code>true</code>.
     * If the time expires while the calling thread is still waiting the call returns <code>false</code>.
     * A negative time waits without limit.
     *
     * @param time the timer
     * @param unit the time unit
     * @return <code>true</code> if the time has not expired
     * @throws InterruptedException Thrown if the thread is interrupted before the time has expired
     */
    public boolean pass(long time, TimeUnit unit) throws InterruptedException {
        PbArguments.checkNotNull(unit, "unit");
        // A negative time means no limit and delegates to the untimed pass, which returns only
        // once unblocked or throws when interrupted.
        if (time < 0) {
            pass();
            return true;
        }
        // The start is taken before the lock, so time spent acquiring the lock counts against the
        // limit.
        long startTime = System.nanoTime();
        long limit = unit.toNanos(time);
        lock.lock();
        try {
            long waitTime;
            while (blocked) {
                long elapsed = System.nanoTime() - startTime;
                waitTime = limit - elapsed;
                // Time already used is subtracted on each loop pass, so repeated wake-ups cannot
                // stretch the total wait beyond time.
                if (waitTime < 0) {
                    // Time has expired.
                    return false;
                }
                if (!condition.await(waitTime, TimeUnit.NANOSECONDS)) {
                    // Waiting time has elapsed without a signal
                    return false;
                }
            }
        } finally {
            lock.unlock();
        }
        return true;
    }

    /**
     * Sets the {@link Barrier} to the blocked state.
     */
    public void block() {
        // Threads already past the barrier are not affected; only later calls to pass wait.
        lock.lock();
        try {
            blocked = true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unblocks all threads waiting to {@link #pass() pass the barrier} and sets the {@link Barrier} to the unblocked state.
     */
    public void unblock() {
        lock.lock();
        try {
            // Skipping the signal when already unblocked keeps repeated unblock calls cheap and
            // harmless.
            if (!blocked) {
                // Already unblocked
                return;
            }
            // The flag is cleared before signalling, so woken threads see blocked as false and
            // leave their wait loop.
            blocked = false;
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns itself as {@link Signalable}.
     *
     * @return itself as {@link Signalable}
     */
    public Signalable asSignalable() {
        lock.lock();
        try {
            if (thisSignalable == null) {
                thisSignalable = new Signalable() {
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

    /**
     * Returns itself as {@link Alertable}.
     *
     * @return itself as {@link Alertable}
     */
    public Alertable asAlertable() {
        lock.lock();
        try {
            if (thisAlertable == null) {
                thisAlertable = new Alertable() {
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
