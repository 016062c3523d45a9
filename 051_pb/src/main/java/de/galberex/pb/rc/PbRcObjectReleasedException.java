package de.galberex.pb.rc;

/**
 * This exception will be thrown by implementations of
 * {@link PbRcObject#checkReleased()} to indicate, that an
 * invocation was done on an already
 * {@linkplain PbRcObject#releaseReference() released}
 * object.
 */
public class PbRcObjectReleasedException
    extends IllegalStateException {

    /**
     * Creates a new {@link PbRcObjectReleasedException} instance
     * without details.
     */
    public PbRcObjectReleasedException() {
        // Used when a call reaches an object that has already been released and there is nothing
        // more to report.
        super();
    }

    /**
     * Creates a new {@link PbRcObjectReleasedException} instance
     * with given {@code s} as error details.
     *
     * @param s
     *            the error details string for this exception
     */
    public PbRcObjectReleasedException(final String s) {
        // Carries a message about which released object was used.
        super(s);
    }

    /**
     * Creates a new {@link PbRcObjectReleasedException} instance
     * with given underlying {@code cause} as error details.
     *
     * @param cause
     *            the previous exception in the chain which
     *            leaded to this exception
     */
    public PbRcObjectReleasedException(final Throwable cause) {
        // The message is taken from the cause, as for IllegalStateException.
        super(cause);
    }

    /**
     * Creates a new {@link PbRcObjectReleasedException} instance
     * with given {@code s} and underlying {@code cause} as
     * error details.
     *
     * @param s
     *            the error details string for this exception
     * @param cause
     *            the previous exception in the chain which
     *            leaded to this exception
     */
    public PbRcObjectReleasedException(
        final String s, final Throwable cause) {
        // Wraps a lower-level failure while also keeping its own message.
        super(s, cause);
    }

}
