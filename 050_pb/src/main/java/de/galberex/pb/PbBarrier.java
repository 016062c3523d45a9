/*
 * Gate that threads pass through: while it is blocked, pass() and its timed form wait on a
 * condition of one ReentrantLock, and unblock() clears the flag and wakes every waiter at once.
 * The flag and the two lazily built adapters are read and written only while holding that lock.
 * The signalable and alertable adapters both just call unblock(), so a caller holding either
 * interface can open the gate. block() only closes it for later arrivals and does not affect
 * threads that already passed.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class PbBarrier {

    public static PbBarrier newInstance(boolean blocked) {
        return new PbBarrier(blocked);
    }


    /**
     * The single lock guards every field; the condition is tied to it, so await releases the lock
     * while waiting and reacquires it before returning.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    private PbSignalable thisSignalable;
    private PbAlertable thisAlertable;
    private boolean blocked;


    private PbBarrier(boolean blocked) {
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
     * Loops rather than waiting once, so a spurious wakeup, or a block() that lands before the
     * woken thread runs, sends it back to wait.
     */
    public void pass() throws InterruptedException {
        lock.lock();
        try {
            while (blocked) {
                condition.await();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * A negative time waits with no limit and returns true; otherwise this returns true once
     * unblocked and false when the time runs out, recomputing the remaining wait after each
     * wakeup. With time 0 and a closed gate, waitTime is 0, the zero-length await reports expiry
     * and false comes back at once.
     */
    public boolean pass(long time, TimeUnit unit) throws InterruptedException {
        checkNotNull(unit, "unit");
        if (time < 0) {
            pass();
            return true;
        }
        // timestamp() counts milliseconds, so the timeout is compared in the same unit
        long timeMillis = unit.toMillis(time);
        long startTime = timestamp();
        lock.lock();
        try {
            for (;;) {
                if (!blocked) {
                    return true;
                }
                long elapsed = timestamp() - startTime;
                long waitTime = timeMillis - elapsed;
                if (waitTime < 0) {
                    return false;
                }
                if (!condition.await(waitTime, TimeUnit.MILLISECONDS)) {
                    return false;
                }
            }
        } finally {
            lock.unlock();
        }
    }


    public void block() {
        lock.lock();
        try {
            blocked = true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns early when already open, so repeat calls signal nobody; signalAll rather than
     * signal, since every waiting thread must get through.
     */
    public void unblock() {
        lock.lock();
        try {
            if (!blocked) {
                return;
            }
            blocked = false;
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }



    /**
     * Built once under the lock and cached, so each call returns the same adapter.
     */
    public PbSignalable asSignalable() {
        lock.lock();
        try {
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


    /**
     * Derived from nanoTime, so it measures elapsed time and ignores wall-clock changes; only the
     * difference between two readings means anything.
     */
    private static long timestamp() {
        return System.nanoTime() / 1000000;
    }
}
