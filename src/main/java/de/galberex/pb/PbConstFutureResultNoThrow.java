package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;

/**
 * Immutable Future with immutable function, always containing a result.
 *
 * @param <R> result type
 */
public final class PbConstFutureResultNoThrow<R> implements PbFutureResultNoThrow<R> {

    /**
     * Unlike PbConstFutureResult there is no exception variant; a value is always present.
     */
    public static <R> PbConstFutureResultNoThrow<R> newInstance(final R result) {
	return new PbConstFutureResultNoThrow<>(result);
    }

    private final R result;

    private PbConstFutureResultNoThrow(final R result) {
	// Null is rejected because get has no other way to signal absence and store would record a
	// null result.
	PbArguments.checkNotNull(result, "result");

	this.result = result;
    }

    /**
     * Gets the result.
     *
     * @return result
     */
    @Override
    public R get() {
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
    public void endWait(final Signal abortSignal) throws InterruptedException {
	// The abort signal is checked only for null; it is never consulted since there is nothing to
	// wait for.
	PbArguments.checkNotNull(abortSignal, "abortSignal");
    }

    /**
     * This function signals immediately to the passed signalable.
     *
     * @param signalable the signalable
     */
    @Override
    public void addEndSignalable(final Signalable signalable) {
	PbArguments.checkNotNull(signalable, "signalable");

	// Signals on the calling thread before returning, which is why removeEndSignalable can be
	// empty.
	signalable.signal();
    }

    /**
     * This function does nothing because there is no gap between executing
     * signalling the signalable and returning from this function, because this
     * future result signals always immediately inside the
     * {@link #addEndSignalable(PbSignalable) } function.
     */
    @Override
    public void removeEndSignalable(final Signalable signalable) {
    }

    /**
     * Returns a store of this immutable Future.
     *
     * @return store of this immutable Future
     */
    @Override
    public PbStore store() {
	final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

	// Always writes a single "result" entry; there is no exception case to store.
	storeBuilder.setValue("result", this.result);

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
