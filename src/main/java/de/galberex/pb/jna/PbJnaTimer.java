/*
 * Wraps a native timer whose trigger calls back into a Java PbTimerTriggerFunc. create adapts the
 * Java function to a JNA callback, registers it with a null closure pointer and stores the
 * callback in the wrapper; wrapImpl hands that same callback to rewrapped instances. The
 * scheduling methods forward to native code by delay, raw timestamp or time, converting
 * PbTimestamp and DateTime arguments first.
 */
package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbTimerTriggerFunc;
import de.galberex.pb.PbTimestamp;
import de.galberex.base.refcount.References;

public final class PbJnaTimer extends PbJnaObject<PbJnaTimer> {
    public static PbJnaTimer create(final PbTimerTriggerFunc triggerFunc) {
        PbArguments.checkNotNull(triggerFunc, "triggerFunc");
        final Pointer closurePtr = null;
        final PbJnaTimerTriggerFunc jnaTriggerFunc = new PbJnaTimerTriggerFunc() {
            @Override
            public void callback(final Pointer jnaClosure) {
                triggerFunc.execute();
            }
        };
        final Pointer ptr = PbJnaLibrary.pbTimerCreateWithSignalFunc(jnaTriggerFunc, closurePtr);
        return new PbJnaTimer(ptr, jnaTriggerFunc);
    }

    /**
     * Keeps a strong reference to the JNA callback, because JNA callbacks can be garbage-collected
     * while native code still holds them unless Java keeps them reachable.
     */
    private final PbJnaTimerTriggerFunc triggerFunc;

    private PbJnaTimer(final Pointer ptr, final PbJnaTimerTriggerFunc triggerFunc) {
        super(ptr);
        PbArguments.checkNotNull(triggerFunc, "triggerFunc");
        this.triggerFunc = triggerFunc;
    }

    private PbJnaTimer(final PointerByReference ptrByRef, final PbJnaTimerTriggerFunc triggerFunc) {
        super(ptrByRef);
        PbArguments.checkNotNull(triggerFunc, "triggerFunc");
        this.triggerFunc = triggerFunc;
    }

    public boolean scheduled() {
        return PbJnaLibrary.pbTimerScheduled(ptrByRef.getValue());
    }

    public void schedule(final long milliseconds) {
        PbJnaLibrary.pbTimerSchedule(ptrByRef.getValue(), milliseconds);
    }

    public void scheduleAt(final long timestamp) {
        PbJnaLibrary.pbTimerScheduleAt(ptrByRef.getValue(), timestamp);
    }

    public void scheduleAt(final PbTimestamp timestamp) {
        PbArguments.checkNotNull(timestamp, "timestamp");
        scheduleAt(timestamp.getValue());
    }

    public void scheduleAtTime(final PbJnaTime at) {
        PbJnaLibrary.pbTimerScheduleAtTime(ptrByRef.getValue(), PbJnaObject.Internals.ptr(at));
    }

    /**
     * Builds a temporary native time from the DateTime and cleans it up in finally, even if
     * scheduling throws.
     */
    public void scheduleAtTime(final DateTime at) {
        final PbJnaTime jnaAt = PbJnaTime.createFrom(at);
        try {
            scheduleAtTime(jnaAt);
        } finally {
            References.cleanup(jnaAt);
        }
    }

    public void unschedule() {
        PbJnaLibrary.pbTimerUnschedule(ptrByRef.getValue());
    }

    @Override
    protected PbJnaTimer wrapImpl(final PointerByReference ptrByRef) {
        return new PbJnaTimer(ptrByRef, triggerFunc);
    }
}
