package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;

/**
 * Same as PbFutureResult, but get declares no checked failure.
 */
public interface PbFutureResultNoThrow<R> {

    public R get();

    public boolean isEnd();

    @GwtIncompatible
    public void endWait() throws InterruptedException;

    @GwtIncompatible
    public void endWait(PbSignal endSignal) throws InterruptedException;

    public void addEndSignalable(PbSignalable endSignalable);

    public void removeEndSignalable(PbSignalable endSignalable);

    public PbStore store();

}
