/*
 * Adapts an abort signal held outside Java to the Signalable callback: it keeps the long value
 * passed at creation and, whenever signal is called, hands it to a native method.
 */
package de.galberex.pb;

import de.galberex.base.Signalable;

public final class PbPersonalityAbortSignalable extends Signalable
{
    public static PbPersonalityAbortSignalable newInstance(long abortSignalJni)
    {
        return new PbPersonalityAbortSignalable(abortSignalJni);
    }

    private final long intAbortSignalJni;

    private PbPersonalityAbortSignalable(long abortSignalJni)
    {
        intAbortSignalJni = abortSignalJni;
    }

    @Override
    public void signal()
    {
        assertSignal(intAbortSignalJni);
    }

    private native void assertSignal(long abortSignalJni);
}
