package de.galberex.base;

/**
 * Split one process in smaller chunks and process this chunks one at a time.
 *
 * @param <T>
 *     The result of this coroutine.
 */
public abstract class Coroutine<T>
{
    /**
     * The result.
     */
    private T extResult;
    /**
     * The exception.
     */
    private UnexpectedException extException;
    /**
     * Flag indicating that this task is done.
     */
    private boolean extEnd;

    /**
     * Constructor
     */
    public Coroutine()
    {
    }

    /**
     * Will process one coroutine step.
     *
     * @return
     *     {@code true} if process end, otherwise {@code false}.
     */
    public final boolean process()
    {
        /**
         * Already done.
         */
        if(this.extEnd) {
            // Once the end is reached, further calls neither run processImpl nor releaseImpl
            // again.
            return true;
        }
        /**
         * Check if result is already set before processImpl.
         */
        if(this.extResult == null && this.extException == null) {
            /**
             * Process
             */
            this.processImpl();
            /**
             * Check if result is set now
             */
            if(this.extResult == null && this.extException == null) {
                /**
                 * Return
                 */
                return false;
            }
        }
        /**
         * Release
         */
        if(!this.releaseImpl()) {
            /**
             * Return
             */
            return false;
        }
        /**
         * Set end.
         */
        this.extEnd = true;
        /**
         * Return
         */
        return true;
    }

    /**
     * Returns {@code true} if an end have been reached, otherwise {@code false}.
     *
     * @return
     *     True at end, otherwise false.
     */
    public final boolean isEnd()
    {
        /**
         * Return
         */
        return this.extEnd;
    }

    /**
     * Called as long as this coroutine is not done. Do the work in this method.
     */
    abstract protected void processImpl();

    /**
     * Returns the result at end.
     *
     * @return
     *     The result
     */
    public final T getResult()
            throws UnexpectedException
    {
        /**
         * Sanity
         */
        if(!this.extEnd) {
            // The result is only readable after process() has returned true; reading it earlier is
            // a state error.
            throw new IllegalStateException();
        }
        /**
         * Check
         */
        if(this.extResult != null) {
            /**
             * Sanity
             */
            Asserts.assertNull(this.extException, "extException");
            /**
             * Return
             */
            return this.extResult;
        }
        // Exactly one of result and exception is set at the end, because every setter refuses a
        // second value.
        if(this.extException != null) {
            /**
             * Sanity
             */
            Asserts.assertNull(this.extResult, "extResult");
            /**
             * Throw
             */
            throw this.extException;
        }
        /**
         * Not reached
         */
        throw new UnreachableCodeError();
    }

    /**
     * Releases memory before result will be thrown to listeners.
     *
     * @return
     *     True, if release was successful, otherwise false to retry in a later step.
     */
    protected boolean releaseImpl()
    {
        /**
         * Return
         */
        return true;
    }

    /**
     * Sets the result of this coroutine.
     *
     * @param result
     *     The result of this coroutine.
     */
    protected final void setResult(T result)
    {
        /**
         * Check
         */
        Arguments.checkNotNull(result, "result");
        /**
         * Check if a result has already been set.
         */
        if(this.extResult != null) {
            // A result can be set only once, and never after an exception; the first outcome wins.
            throw new IllegalStateException("Result has already been set.");
        }
        /**
         * Check if an exception has already been set.
         */
        if(this.extException != null) {
            // After an exception has been set, a result is refused.
            throw new IllegalStateException("Exception has already been set.");
        }
        /**
         * Set result.
         */
        this.extResult = result;
    }

    /**
     * Sets an exception, that the process was halted.
     *
     * This can be catched for an halt process.
     */
    protected final void setHaltException()
    {
        /**
         * Check if a result has already been set.
         */
        if(this.extResult != null) {
            // A halt cannot replace an outcome that has already been set.
            throw new IllegalStateException("Result has already been set.");
        }
        /**
         * Check if an exception has already been set.
         */
        if(this.extException != null) {
            // A halt cannot replace an exception that has already been set.
            throw new IllegalStateException("Exception has already been set.");
        }
        /**
         * Set exception.
         */
        this.extException = HaltException.newInstance();
    }

    /**
     * Sets the exception of this coroutine.
     *
     * @param exception
     *     The exception of this coroutine.
     */
    protected final void setException(UnexpectedException exception)
    {
        /**
         * Check
         */
        Arguments.checkNotNull(exception, "exception");
        /**
         * Check if a result has already been set.
         */
        if(this.extResult != null) {
            // An exception is refused once a result has been set.
            throw new IllegalStateException("Result has already been set.");
        }
        /**
         * Check if an exception has already been set.
         */
        if(this.extException != null) {
            // Only one exception can be set; a second call fails instead of replacing it.
            throw new IllegalStateException("Exception has already been set.");
        }
        /**
         * Set exception.
         */
        this.extException = exception;
    }
}
