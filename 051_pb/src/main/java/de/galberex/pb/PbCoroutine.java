package de.galberex.pb;

/**
 * A coroutine.
 * 
 * This is a concept implemented abstractly in Java.
 * The input could be passed in constructor. So just constructor parameters or fields accessed by additional methods can be part of the input.
 * It really depends on the implementation of derived classes.
 * The output is the result of the coroutine.
 * {@link #process()} is called repeatedly until the coroutine terminates.
 */
public abstract class PbCoroutine<T> {

    /**
     * Processes the coroutine further.
     * If the coroutine generated its result it will return {@code true} otherwise it returns {@code false}.
     * A call runs {@link #processImpl()} as long as no result or exception has been set,
     * and then {@link #releaseImpl()}.
     * 
     * @return {@code true} if coroutine generated its result otherwise {@code false}.
     */
    public final boolean process() {

	// Once ended, later calls neither process nor release again.
	if (extEnd) {
	    return true;
	}

	// Skips processImpl if a result or exception is already set, because an earlier releaseImpl
	// returned false and only the release is retried.
	if (extResult == null &&
	    extException == null) {	
	    // No result yet, so let the implementation continue.
	    processImpl();

	    if (extResult == null &&
		extException == null) {
		return false;
	    }
	}

	// A failed release leaves the coroutine unfinished, so the next process call tries releaseImpl
	// again.
	if (!releaseImpl()) {
	    return false;
	}

	extEnd = true;

	return true;
    }

    /**
     * Is the coroutine in an end state?
     * 
     * @return {@code true} if the coroutine has reached the end state and it has a result,
     *         otherwise {@code false}.
     */
    public final boolean isEnd() {
	return extEnd;
    }

    /**
     * Gets the result of the coroutine.
     * If the coroutine it not in the end-state {@link IllegalStateException} will be thrown.
     * 
     * @return The result of the coroutine.
     * @throws IllegalStateException If not in the end-state.
     * @throws PbException The exception set by the implementation.
     */
    public final T getResult() throws PbException {

	// A result or exception alone is not enough; getResult needs the release to have succeeded,
	// which sets extEnd.
	if (!extEnd) {
	    throw new IllegalStateException();
	}
	if (extResult != null) {
	    PbAsserts.assertNull(extException, "extException");
	    return extResult;
	}
	if (extException != null) {
	    PbAsserts.assertNull(extResult, "extResult");
	    throw extException;
	}

	// extEnd is set only after a result or exception is present, so this line is never reached.
	throw new PbUnreachableCodeError();
    }

    /**
     * Implements a coroutine.
     * Use methods {@link #setResult(Object)}, {@link #setHaltException()} or {@link #setException(PbException)} to set the result or otherwise the exception.
     */
    protected abstract void processImpl();

    /**
     * Called after {@link #processImpl()} has set a result or an exception.
     * Use this method to release already occupied resources.
     * Must not wait for delays, I/O or a conditional mutex!
     * 
     * @return {@code true} if release was successful, otherwise {@code false}.
     */
    protected boolean releaseImpl() {
	return true;
    }

    /**
     * Sets the result.
     * 
     * @throws IllegalStateException If result or exception has already been set.
     */
    protected final void setResult(T result) {
	// A null result is rejected, because null is how the coroutine marks that no result has been
	// set yet.
	PbArguments.checkNotNull(result, "result");

	if (extResult != null) {
	    throw new IllegalStateException("Result has already been set.");
	}
	if (extException != null) {
	    throw new IllegalStateException("Exception has already been set.");
	}
	extResult = result;
    }

    /**
     * Sets an internal exception which will be thrown in {@link #getResult()}.
     * 
     * @throws IllegalStateException If result or exception has already been set.
     */
    protected final void setHaltException() {

	if (extResult != null) {
	    throw new IllegalStateException("Result has already been set.");
	}
	if (extException != null) {
	    throw new IllegalStateException("Exception has already been set.");
	}
	extException = PbHaltException.newInstance();
    }

    /**
     * Sets an exception which will be thrown from {@link #getResult()}.
     * 
     * @throws IllegalStateException If result or exception has already been set.
     */
    protected final void setException(PbException exception) {
	PbArguments.checkNotNull(exception, "exception");

	if (extResult != null) {
	    throw new IllegalStateException("Result has already been set.");
	}
	if (extException != null) {
	    throw new IllegalStateException("Exception has already been set.");
	}
	extException = exception;
    }

    private T extResult;
    private PbException extException;
    private boolean extEnd;
}
