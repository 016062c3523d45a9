package de.galberex.in;

/**
 * A channel domain completion handler is notified when a channel domain operation has been successfully completed or an
 * error occurred.
 *
 * @param <V> The result type.
 *
 * @param <A> The attachment type.
 */
public interface CompletionHandler<V, A> {

    /**
     * Invoked when a channel domain operation has completed successfully.
     *
     * @param result The operation result.
     *
     * @param attachment The attachment provided when invoking the operation.
     */
    void completed(V result, A attachment);

    /**
     * Invoked when a channel domain operation has failed.
     *
     * @param ex The cause.
     *
     * @param attachment The attachment provided when invoking the operation.
     */
    void failed(Throwable ex, A attachment);

}
