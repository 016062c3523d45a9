/*
 * Callback receiving either a result of type V or a failure, each together with an attachment of
 * type A.
 */
package de.galberex.network;

public interface CompletionHandler<V, A> {

    void completed(V result, A attachment);

    void failed(Throwable exc, A attachment);

}
