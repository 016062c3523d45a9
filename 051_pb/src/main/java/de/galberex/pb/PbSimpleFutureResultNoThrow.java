package de.galberex.pb;

import com.google.gwt.core.shared.GwtIncompatible;

/**
 * This class implements the {@link PbFutureResultNoThrow} interface.
 * <p>
 * The result is stored and the end is indicated using a {@link PbSignal}.
 * 
 * @param <R>
 *            the type of the result
 */
public final class PbSimpleFutureResultNoThrow<R> implements PbFutureResultNoThrow<R> {
    
    private final PbSignal endSignal = PbSignal.newInstance();
    private final Object monitor = new Object();
    private R result;
    
    public static <R> PbSimpleFutureResultNoThrow<R> newInstance() {
        return new PbSimpleFutureResultNoThrow<R>();
    }
    
    private PbSimpleFutureResultNoThrow() {
        // Empty.
    }
    
    /**
     * Returns the result.
     * 
     * @return the result
     * @throws IllegalStateException
     *             if no result is available
     */
    @Override
    public R get() {
        synchronized (monitor) {
            // A null result means "not yet set"; set rejects null, so null can only mean the end
            // has not been reached through set.
            if (result == null) throw new IllegalStateException();
            return result;
        }
    }
    
    @Override
    public boolean isEnd() {
        synchronized (monitor) {
            return endSignal.isAsserted();
        }
    }
    
    /**
     * Waits indefinitely for the asynchronous process to complete.
     * 
     * @throws InterruptedException
     *             If the thread is interrupted while waiting.
     */
    @Override
    @GwtIncompatible
    public void endWait() throws InterruptedException {
        endSignal.waitAsserted();
    }
    
    /**
     * Waits for the asynchronous process to complete, also waking up when the specified signal is asserted.
     * 
     * @param abortSignal the abort signal.
     * @throws InterruptedException If the thread is interrupted while waiting.
     */
    @Override
    @GwtIncompatible
    public void endWait(PbSignal abortSignal) throws InterruptedException {
        PbArguments.checkNotNull(abortSignal, "abortSignal");
        
        // A private signal is hooked to both the end and the abort signal so one wait wakes on
        // whichever is asserted first.
        PbSignal signal = PbSignal.newInstance();
        endSignal.addSignal(signal);
        abortSignal.addSignal(signal);
        
        signal.waitAsserted();
        
        // The private signal is unhooked again so repeated calls do not leave signals registered
        // on the end or abort signal.
        endSignal.removeSignal(signal);
        abortSignal.removeSignal(signal);
        
        // Without an abort the end has been asserted, so this wait returns at once; after an
        // abort the call returns without waiting for the result.
        if (!abortSignal.isAsserted()) endSignal.waitAsserted();
    }
    
    @Override
    public void addEndSignalable(PbSignalable signalable) {
        endSignal.addSignalable(signalable);
    }
    
    @Override
    public void removeEndSignalable(PbSignalable signalable) {
        endSignal.removeSignalable(signalable);
    }
    
    public void set(R result) {
        PbArguments.checkNotNull(result, "result");
        
        synchronized (monitor) {
            // A result can be set only once; a second call fails this assertion.
            PbAsserts.assertNull(this.result, "result");
            this.result = result;
            // The end is asserted inside the monitor, so isEnd never reports true while get would
            // still throw.
            endSignal.setAsserted();
        }
    }
    
    @Override
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        synchronized (monitor) {
            storeBuilder.setStore("endSignal", endSignal.store());
            // The result is stored only once it is set, so a store without "result" means the
            // process has not ended.
            if (result != null) storeBuilder.setValue("result", result);
        }
        
        return storeBuilder.build();
    }
    
    @Override
    public String toString() {
        return store().toString();
    }
    
}
