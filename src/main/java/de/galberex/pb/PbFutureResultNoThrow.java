/*
 * Declares an asynchronous task result whose get throws no checked exception, along with blocking
 * waits and the registration of Signalable listeners.
 */
package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;

/**
 * Same as PbFutureResult, but get declares no checked failure.
 */
public interface PbFutureResultNoThrow<R> {

    public R get();

    public boolean isEnd();

    /**
     * Both waits are marked GwtIncompatible, so they are left out of GWT builds, and each may
     * throw InterruptedException.
     */
    @GwtIncompatible
    public void endWait() throws InterruptedException;

    @GwtIncompatible
    public void endWait(Signal endSignal) throws InterruptedException;

    public void addEndSignalable(Signalable endSignalable);

    public void removeEndSignalable(Signalable endSignalable);

    public PbStore store();

}
