package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbUnreachableCodeError;

/**
 * Base class for coroutines (non-stackful).
 *
 * Coroutines have the property, that the code is not expected to run in one go,
 * there shall be possibilities to yield and return to the call site, to output
 * data from/to the call site.
 *
 * The aim of this class is to facilitate implementation of coroutines.
 *
 * How to use: Inherit from this class, implement the code in
 * {@link #processImpl() } and store the state that the coroutine can pass over
 * yet in fields of the subclass.
 *
 * Use {@link #setResult(java.lang.Object) } to finish the coroutine.
 *
 * Exceptions are supported, too. If you use {@link #setException(PbException) }
 * then the exception is shipped over to the caller when he calls
 * {@link #getResult() }.
 *
 * Halting is directly supported. If {@link #setHalt2() } was called, the
 * coroutine can be finished with {@link #setHaltException() }.
 *
 * @param <T> result type
 */
public abstract class Coroutine<T> {

    /**
     * Protected and non-final so subclasses may read it directly inside processImpl; it only ever
     * moves from false to true here.
     */
    protected boolean extHalt2;

    /**
     * Non-null marks a normal finish; setResult, setException and setHaltException keep it from
     * ever being set together with extException.
     */
    private T extResult;

    /**
     * Holds either the exception from setException or the PbHaltException from setHaltException;
     * non-null marks a finish with failure.
     */
    private PbException extException;

    /**
     * Set only once releaseImpl agrees; from then on process returns true without calling
     * processImpl or releaseImpl again.
     */
    private boolean extEnd;

    /**
     * Process the coroutine.
     *
     * This method calls {@link #processImpl() } once as long as neither
     * {@link #setResult(java.lang.Object) } nor
     * {@link #setException(PbException) } has been called, then asks
     * {@link #releaseImpl() } whether the coroutine may end.
     *
     * @return True if the coroutine has ended (see {@link #setResult(java.lang.Object) }
     * or {@link #setException(PbException) } or {@link #setHalt2() } then {@link #setHaltException() }),
     * otherwise false if {@link #process() } shall be called again
     */
    public final boolean process() {
	// Once ended, further calls do nothing, so a driver loop may keep calling process without
	// tracking the end itself.
	if (extEnd) {
	    return true;
	}

	// Null fields mean "not finished yet", which is why setResult and setException reject null
	// values.
	if (extResult == null && extException == null) {
	    processImpl();
	    // processImpl may return without finishing; the caller must then call process again.
	    if (extResult == null && extException == null) {
		return false;
	    }
	}

	// Once a result or exception is set, processImpl is not run again; only releaseImpl is retried
	// until it returns true.
	if (!releaseImpl()) {
	    return false;
	}

	// Only from here on does isEnd report true and getResult stop throwing IllegalStateException,
	// so a value set inside processImpl is not visible to callers until releaseImpl agrees.
	extEnd = true;
	return true;
    }

    /**
     * Check if {@link #setHalt2() } was called, which is a signal to abort
     * processing.
     *
     * @return true if {@link #setHalt2() } was called
     */
    public final boolean isHalt2() {
	return extHalt2;
    }

    /**
     * Sets Halt2, a signal to abort processing.
     */
    public final void setHalt2() {
	// Setting the flag does not end the coroutine; process never checks it, so processImpl must
	// notice it and call setHaltException, otherwise processing goes on as before.
	this.extHalt2 = true;
    }

    /**
     * Check if the coroutine has ended.
     *
     * @return True if the coroutine has ended (see {@link #setResult(java.lang.Object) }
     * or {@link #setException(PbException) } or {@link #setHalt2() } then
     * {@link #setHaltException() }), otherwise false if {@link #process() }
     * shall be called again
     */
    public final boolean isEnd() {
	return extEnd;
    }

    /**
     * Returns the result.
     *
     * @return result
     * @throws PbHaltException if {@link #setHaltException() } was called
     * @throws PbException if an exception was set by
     * {@link #setException(PbException) }
     */
    public final T getResult() throws PbHaltException, PbException {
	// Calling before the coroutine has ended is a usage error rather than a missing result.
	if (!extEnd) {
	    throw new IllegalStateException();
	}

	if (extResult != null) {
	    // The setters keep result and exception mutually exclusive; these asserts check that
	    // invariant on the way out.
	    PbAsserts.assertNull(extException, "extException");
	    return extResult;
	} else if (extException != null) {
	    PbAsserts.assertNull(extResult, "extResult");
	    // The stored instance is rethrown as is, so every getResult call after the end throws the
	    // same exception object.
	    throw extException;
	} else {
	    // Reaching here would mean extEnd is true with neither value set, which process never
	    // allows.
	    throw new PbUnreachableCodeError();
	}
    }

    /**
     * Returns the result, only when an exception is not allowed.
     *
     * @return result
     * @throws PbException if an exception was set by
     * {@link #setException(PbException) }
     */
    public final T getResultAndAssertNoHalt() throws PbException {
	try {
	    // IllegalStateException from calling before the end passes through unchanged; only the
	    // halt case is converted.
	    return getResult();
	} catch (PbHaltException e) {
	    // Halt is treated as a broken precondition here, so it becomes an error instead of a
	    // checked exception.
	    throw new AssertionError(e);
	}
    }

    /**
     * Processes the coroutine.
     *
     * Override this method. For a justified halting transform Halt2 in an
     * halt exception.
     *
     * Call {@link #setResult(java.lang.Object) } if calculation has finished to
     * end the coroutine.
     */
    protected abstract void processImpl();

    /**
     * Override this method to intercept the end of the coroutine after
     * {@link #setResult(java.lang.Object) } or
     * {@link #setException(PbException) } was called, to do some checks,
     * cleanup or whatever you need. The default implementation will always
     * return true, which indicates that the coroutine should end with an result
     * or exception that has already been set.
     *
     * @return true if the coroutine shall end, false to be asked again on the
     * next {@link #process() } call
     */
    protected boolean releaseImpl() {
	return true;
    }

    /**
     * Finish the coroutine with result.
     *
     * @param result the result
     */
    protected final void setResult(final T result) {
	// Null is forbidden because a null result would be indistinguishable from "not finished".
	PbArguments.checkNotNull(result, "result");

	// Result and exception are mutually exclusive and each may be set at most once.
	if (extResult != null) {
	    throw new IllegalStateException("Result has already been set.");
	} else if (extException != null) {
	    throw new IllegalStateException("Exception has already been set.");
	}

	extResult = result;
    }

    /**
     * Finish the coroutine with halt exception.
     */
    protected final void setHaltException() {
	// The same checks as setResult, so a halt can never replace a result or exception already
	// recorded.
	if (extResult != null) {
	    throw new IllegalStateException("Result has already been set.");
	} else if (extException != null) {
	    throw new IllegalStateException("Exception has already been set.");
	}

	// Uses the same single-assignment slot as setException, so getResult throws a PbHaltException.
	extException = PbHaltException.newInstance();
    }

    /**
     * Finish the coroutine with exception.
     *
     * @param exception the exception
     */
    protected final void setException(final PbException exception) {
	PbArguments.checkNotNull(exception, "exception");

	if (extResult != null) {
	    throw new IllegalStateException("Result has already been set.");
	} else if (extException != null) {
	    throw new IllegalStateException("Exception has already been set.");
	}

	extException = exception;
    }
}
