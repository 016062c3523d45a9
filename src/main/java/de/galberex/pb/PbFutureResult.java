/*
 * Represents the outcome of a task that finishes later. Callers can poll isEnd, block in endWait,
 * or register Signalable objects for the end, then read the value through get, which throws E on
 * failure.
 */
package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;

public interface PbFutureResult<R, E extends Exception> {

    /**
     * @throws E if an error occured during execution of the task.
     */
    public R get() throws E;

    public PbExpected<R> asExpected();

    public boolean isEnd();

    @GwtIncompatible
    public void endWait() throws InterruptedException;

    @GwtIncompatible
    public void endWait(Signal endSignal) throws InterruptedException;

    public void addEndSignalable(Signalable endSignalable);

    public void removeEndSignalable(Signalable endSignalable);

    public PbStore store();

}
