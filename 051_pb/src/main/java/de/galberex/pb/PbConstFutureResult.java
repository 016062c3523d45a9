/*
 * Provides future results that are already finished. Each factory picks one of two private
 * subclasses: one holds a non-null value that get() returns, the other holds a non-null exception
 * that get() throws. The shared base reports the end state at once. isEnd() is true, the wait
 * methods return without blocking, and a signalable is signalled as soon as it is added.
 * toString() renders whichever store() the subclass builds.
 */
package de.galberex.pb;

import com.google.gwt.core.shared.GwtIncompatible;

/**
 * Implements a {@link PbFutureResult} which returns a constant result,
 * or alternative an exception.
 */
public abstract class PbConstFutureResult<R, E extends Exception> implements PbFutureResult<R, E> {

    /**
     * Creates as instance which return the result on every call of {@link #get()}.
     */
    public static <R, E extends Exception> PbConstFutureResult<R, E> newInstance(R result) {
	return new ConstResultFutureResult<R, E>(result);	
    }

    /**
     * Creates as instance which throws the exception on every call of {@link #get()}.
     */
    public static <R, E extends Exception> PbConstFutureResult<R, E> newInstance(E exception) {
	return new ConstExceptionFutureResult<R, E>(exception);	
    }

    /**
     * Constructor!
     */
    protected PbConstFutureResult() {
    }

    @Override
    public boolean isEnd() {
	// Always true, because the outcome is fixed when the instance is built.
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
	// The abort signal is only checked for null; there is nothing to wait for.
	PbArguments.checkNotNull(abortSignal, "abortSignal");
    }

    @Override
    public void addEndSignalable(PbSignalable signalable) {
	PbArguments.checkNotNull(signalable, "signalable");

	// Signals immediately because the end has already been reached. The signalable is not kept, so
	// removeEndSignalable has nothing to undo.
	signalable.signal();
    }

    @Override
    public void removeEndSignalable(PbSignalable signalable) {
    }

    private static final class ConstResultFutureResult<R, E extends Exception> extends PbConstFutureResult<R, E> {
	private final R result;

	protected ConstResultFutureResult(R result) {
	    // A null result is rejected, so get() on this subclass never returns null.
	    PbArguments.checkNotNull(result, "result");
	    this.result = result;
	}

	@Override
	public R get() throws E {
	    return result;
	}

	@Override
	public PbStore store() {
	    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

	    storeBuilder.setValue("result", result);

	    return storeBuilder.build();
	}
    }

    private static final class ConstExceptionFutureResult<R, E extends Exception> extends PbConstFutureResult<R, E> {
	private final E exception;

	protected ConstExceptionFutureResult(E exception) {
	    PbArguments.checkNotNull(exception, "exception");
	    this.exception = exception;
	}

	@Override
	public R get() throws E {
	    // The same exception instance is thrown on every call.
	    throw exception;
	}

	@Override
	public PbStore store() {
	    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

	    // Stored under the key "exception", while the value subclass uses "result".
	    storeBuilder.setValue("exception", exception);

	    return storeBuilder.build();
	}
    }

    @Override
    public String toString() {
	return store().toString();
    }

}
