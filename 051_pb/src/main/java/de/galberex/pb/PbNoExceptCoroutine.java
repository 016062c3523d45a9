package de.galberex.pb;

/**
 * Stepwise task: each process() call runs one step until a result or a halt is set, then waits
 * until releaseImpl() agrees to finish.
 */
public abstract class PbNoExceptCoroutine<T> {
	private T extResult;
	private PbHaltException extException;
	private boolean extEnd;

	/**
	 * @return true if processing has been finished, otherwise false
	 */
	public final boolean process() {

		if (extEnd) {
			return true;
		}

		// Once a result or halt is set, later calls skip processImpl and retry only the release.
		if ((extResult == null) && (extException == null)) {
			processImpl();

			if ((extResult == null) && (extException == null)) {
				return false;
			}
		}

		// If release is refused, the call returns false and is retried on the next process() call,
		// and the outcome is kept.
		if (!releaseImpl()) {
			return false;
		}
		extEnd = true;
		return true;
	}

	/**
	 * Not a coroutine action but simplifies working with this class
	 *
	 * @throws PbAssertException
	 *             if process action returns false or if {@code releaseImpl()} returns false
	 *
	 */
	public final void processAndAssertEnd() {
		PbAsserts.assertTrue(process(), "process()");
	}

	/**
	 * Not a coroutine action but simplifies working with this class
	 *
	 * @throws PbAssertException
	 *             if process action returns true or if {@code releaseImpl()} returns true
	 */
	public final void processAndAssertRunning() {
		PbAsserts.assertFalse(process(), "process()");
	}

	/**
	 * @return true if end has been reached
	 */
	public final boolean isEnd() {
		return extEnd;
	}

	/**
	 * @throws PbAssertException
	 *             if end has not been reached
	 */
	public final void assertEnd() {
		PbAsserts.assertTrue(isEnd(), "isEnd()");
	}

	/**
	 * Valid only after the end is reached. Returns the result or throws the halt, exactly one of
	 * which is set.
	 */
	public final T getResult() throws PbHaltException {

		if (!extEnd) {
			throw new IllegalStateException();
		}

		if (extResult != null) {
			PbAsserts.assertNull(extException, "extException");
			return extResult;
		} else if (extException != null) {
			PbAsserts.assertNull(extResult, "extResult");
			throw extException;
		} else {
			throw new PbUnreachableCodeError();
		}
	}

	protected abstract void processImpl();

	protected boolean releaseImpl() {

		return true;
	}

	/**
	 * Sets the result. The result must be non-null, because null means "not yet set" and would
	 * keep the task running.
	 */
	protected final void setResult(T result) {
		PbArguments.checkNotNull(result, "result");

		if (extResult != null) {
			throw new IllegalStateException("Result has already been set.");
		}

		if (extException != null) {
			throw new IllegalStateException("HaltException has already been set.");
		}
		extResult = result;
	}

	/**
	 * Ends the task with a halt instead of a result. Result and halt are mutually exclusive and
	 * may each be set only once.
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
}
