package de.galberex.anfe.rest;

import de.galberex.trace.TraceStream;

/**
 * Writes the standard start, success and failure trace lines for REST operations. The operation
 * name always appears first in the message.
 */
public final class RestTraceUtils {
    /**
     * Starts an internally-processed REST operation.
     * <p>
     * An internally-processed operation could be: check user credentials or session.
     *
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     */
    public static void startOperation(TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation) {
        trs.appendFmt(trsClass, trsMethod, "%s...", trsOperation);
    }

    /**
     * Prints an internally-processed REST failure.
     * <p>
     * An internally-processed operation could be: check user credentials or session.
     *
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     */
    public static void completeOperationWithFailure(TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation) {
        // This failure line has no reason or exception, and unlike the other failure overloads it
        // is not written as notable.
        trs.appendFmt(trsClass, trsMethod, "%s failed.", trsOperation);
    }

    /**
     * Prints an internally-processed REST failure.
     * <p>
     * An internally-processed operation could be: check user credentials or session.
     *
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     * @param trsReason    The trace reason. Must not be {@code null}.
     */
    public static void completeOperationWithFailure(TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation, String trsReason) {
        trs.appendFmtNotable(trsClass, trsMethod, "%s failed: %s", trsOperation, trsReason);
    }

    /**
     * Prints an internally-processed REST failure.
     * <p>
     * An internally-processed operation could be: check user credentials or session.
     *
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     * @param trsException The trace exception. Must not be {@code null}.
     */
    public static void completeOperationWithFailure(TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation, Throwable trsException) {
        // The exception is passed before the format arguments. The single %s is filled with the
        // operation name.
        trs.appendFmtExceptionNotable(trsClass, trsMethod, "%s failed.", trsException, trsOperation);
    }

    /**
     * Prints an internally-processed REST failure.
     * <p>
     * An internally-processed operation could be: check user credentials or session.
     *
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     * @param trsReason    The trace failure reason. Must not be {@code null}.
     * @param trsException The trace exception. Must not be {@code null}.
     */
    public static void completeOperationWithFailure(TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation, String trsReason, Throwable trsException) {
        // The two %s placeholders are filled with the operation first and the reason second.
        trs.appendFmtExceptionNotable(trsClass, trsMethod, "%s failed: %s", trsException, trsOperation, trsReason);
    }

    /**
     * Prints a internally-processed REST success.
     * <p>
     * An internally-processed operation could be: check user credentials or session.
     *
     * @param trs          The {@link TraceStream}. Must not be {@code null}.
     * @param trsClass     The trace class. Must not be {@code null}.
     * @param trsMethod    The trace method. Must not be {@code null}.
     * @param trsOperation The trace operation. Must not be {@code null}.
     */
    public static void completeOperationWithSuccess(TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation) {
        // The success line is not marked notable, unlike the failure lines that take a reason or
        // an exception.
        trs.appendFmt(trsClass, trsMethod, "%s was successful.", trsOperation);
    }

    private RestTraceUtils() {
        // Do not use.
    }
}
