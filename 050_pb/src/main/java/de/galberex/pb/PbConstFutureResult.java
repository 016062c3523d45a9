package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;

/**
 * Immutable Future with immutable function, always containing a result or an
 * exception.
 *
 * @param <R> result type
 * @param <E> exception class
 */
public final class PbConstFutureResult<R, E extends PbException> implements PbFutureResult<R, E> {

    /**
     * The result is wrapped as a present expected value; nullness rules for it are left to
     * PbExpected.of.
     */
    public static <R, E extends PbException> PbConstFutureResult<R, E> newInstance(final R result) {
	return new PbConstFutureResult<>(PbExpected.of(result));
    }

    /**
     * An explicit type argument is needed because R cannot be inferred from an exception argument
     * alone.
     */
    public static <R, E extends PbException> PbConstFutureResult<R, E> newInstance(final E exception) {
	return new PbConstFutureResult<>(PbExpected.<R>ofException(exception));
    }

    private final PbExpected<R> result;

    /**
     * Rejects null so that get, asExpected and store can read the wrapped value without checks.
     */
    protected PbConstFutureResult(final PbExpected<R> result) {
	PbArguments.checkNotNull(result, "result");

	this.result = result;
    }

    /**
     * Gets the result.
     *
     * @return result
     * @throws E the stored exception if there is no result
     */
    @Override
    public R get() throws E {
	// Exactly one of result or exception is held, so one of these two branches always completes.
	if (result.isPresent()) {
	    return result.get();
	} else {
	    // The stored exception is cast to E; the static factories only ever store an E, so the
	    // cast matches what callers declared.
	    throw result.<E>castException();
	}
    }

    @Override
    public PbExpected<R> asExpected() {
	return result;
    }

    /**
     * This function always returns {@code true} because a result it always
     * available.
     *
     * @return {@code true} because the result is always available
     */
    @Override
    public boolean isEnd() {
	return true;
    }

    /**
     * This function always returns without waiting because a result it always
     * available.
     *
     * @throws InterruptedException if the current thread was interrupted while
     * waiting
     */
    @Override
    @GwtIncompatible
    public void endWait() throws InterruptedException {
    }

    /**
     * This function always returns without waiting because a result it always
     * available.
     *
     * @param abortSignal set an abort signal to break the waiting period
     * @throws InterruptedException if the current thread was interrupted while
     * waiting
     */
    @Override
    @GwtIncompatible
    public void endWait(final PbSignal abortSignal) throws InterruptedException {
	// The signal is still null-checked so misuse fails here as it would on a future that actually
	// waits.
	PbArguments.checkNotNull(abortSignal, "abortSignal");
    }

    /**
     * This function signals immediately to the passed signalable.
     *
     * @param signalable the signalable
     */
    @Override
    public void addEndSignalable(final PbSignalable signalable) {
	PbArguments.checkNotNull(signalable, "signalable");

	// Signals synchronously on the caller's thread, so the signalable must tolerate being called
	// before addEndSignalable returns.
	signalable.signal();
    }

    /**
     * This function does nothing because there is no gap between executing
     * signalling the signalable and returning from this function, because this
     * future result signals always immediately inside the
     * {@link #addEndSignalable(PbSignalable) } function.
     */
    @Override
    public void removeEndSignalable(final PbSignalable signalable) {
    }

    /**
     * Returns a store of this immutable Future.
     *
     * @return store of this immutable Future
     */
    @Override
    public PbStore store() {
	final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

	// Stores either a "result" or an "exception" entry, never both, mirroring which one the
	// expected value holds.
	if (result.isPresent()) {
	    storeBuilder.setValue("result", this.result.get());
	} else {
	    storeBuilder.setValue("exception", this.result.getException());
	}

	return storeBuilder.build();
    }

    /**
     * Returns the string representation of the store.
     *
     * @return string representation
     */
    @Override
    public String toString() {
	return store().toString();
    }
}
