/*
 * Holds a non-null value fixed at construction and returns it from get() on every call, while
 * always reporting itself as ended. The wait methods return at once, and an added signalable is
 * signalled immediately instead of being stored. store() records the value under "result", and
 * toString() renders that store.
 */
package de.galberex.pb;

import com.google.gwt.core.shared.GwtIncompatible;

/**
 * Implements a {@link PbFutureResultNoThrow} which returns a constant result.
 */
public final class PbConstFutureResultNoThrow<R> implements PbFutureResultNoThrow<R> {

    /**
     * Creates as instance which return the result on every call of {@link #get()}.
     */
    public static <R> PbConstFutureResultNoThrow<R> newInstance(R result) {
	return new PbConstFutureResultNoThrow<R>(result);	
    }

    private final R result;

    /**
     * Constructor!
     */
    private PbConstFutureResultNoThrow(R result) {
	PbArguments.checkNotNull(result, "result");
	this.result = result;
    }

    @Override
    public R get() {
	return result;
    }

    @Override
    public boolean isEnd() {
	return true;
    }

    @Override
    @GwtIncompatible
    public void endWait() throws InterruptedException {
    }

    @Override
    @GwtIncompatible
    public void endWait(PbSignal abortSignal) 
	    throws InterruptedException {
	// The signal is only null-checked, because the value is already present and no waiting
	// happens.
	PbArguments.checkNotNull(abortSignal, "abortSignal");
    }

    @Override
    public void addEndSignalable(PbSignalable signalable) {
	PbArguments.checkNotNull(signalable, "signalable");

	// The signalable is not kept, which is why removeEndSignalable is empty.
	signalable.signal();
    }

    @Override
    public void removeEndSignalable(PbSignalable signalable) {
    }

    @Override
    public PbStore store() {
	PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

	storeBuilder.setValue("result", result);

	return storeBuilder.build();
    }

    @Override
    public String toString() {
	return store().toString();
    }
}
