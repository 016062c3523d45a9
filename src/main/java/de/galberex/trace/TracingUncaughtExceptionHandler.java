package de.galberex.trace;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Override and delegate uncaught exception handler.
 */
public final class TracingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The shared default instance has no delegate, so it always falls through to the global
     * default handler.
     */
    private static final TracingUncaughtExceptionHandler DEFAULT_INSTANCE = new TracingUncaughtExceptionHandler(
            PbOptional.<Thread.UncaughtExceptionHandler> empty());

    /**
     * @return Default instance.
     */
    public static TracingUncaughtExceptionHandler getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * @param delegate
     *            Here the actions of {@link #uncaughtException(Thread, Throwable)} is delegated to.
     * @return New instance with delegate.
     */
    public static TracingUncaughtExceptionHandler newInstance(
            final PbOptional<Thread.UncaughtExceptionHandler> delegate) {
        return new TracingUncaughtExceptionHandler(delegate);
    }

    /**
     * @param delegate
     *            Here the actions of {@link #uncaughtException(Thread, Throwable)} is delegated to.
     * @return New instance with delegate.
     */
    public static TracingUncaughtExceptionHandler newInstance(
            final Thread.UncaughtExceptionHandler delegate) {
        // PbOptional.of is used here, so a null delegate is not treated like an absent one; the
        // empty factory above is the way to get no delegate.
        return newInstance(PbOptional.of(delegate));
    }

    private final PbOptional<Thread.UncaughtExceptionHandler> uncaughtExceptionHandler;

    private TracingUncaughtExceptionHandler(final PbOptional<Thread.UncaughtExceptionHandler> delegate) {
        PbArguments.checkNotNull(delegate, "delegate");
        this.uncaughtExceptionHandler = delegate;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        // A present delegate takes full precedence and the global default handler is not consulted
        // as well.
        if (this.uncaughtExceptionHandler.isPresent()) {
            uncaughtExceptionHandler.get().uncaughtException(t, e);
        } else {
            // The global default is looked up at each call rather than captured at construction,
            // so a handler installed later is still reached.
            final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread
                    .getDefaultUncaughtExceptionHandler();
            // With no delegate and no global default other than this handler, the stack trace is
            // printed to the standard error stream, as the JVM would do.
            if (defaultUncaughtExceptionHandler != null && defaultUncaughtExceptionHandler != this) {
                defaultUncaughtExceptionHandler.uncaughtException(t, e);
            } else {
                System.err.print("Exception in thread \"" + t.getName() + "\" ");
                e.printStackTrace(System.err);
            }
        }
    }

}
