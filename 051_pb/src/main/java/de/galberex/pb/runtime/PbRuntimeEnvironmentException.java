/*
 * Checked exception for runtime environment failures, built through static newInstance factories
 * that mirror the four standard Exception constructors.
 */
package de.galberex.pb.runtime;

public class PbRuntimeEnvironmentException extends Exception {

    public static PbRuntimeEnvironmentException newInstance() {
        return new PbRuntimeEnvironmentException();
    }

    public static PbRuntimeEnvironmentException newInstance(String message, Throwable cause) {
        return new PbRuntimeEnvironmentException(message, cause);
    }

    public static PbRuntimeEnvironmentException newInstance(String message) {
        return new PbRuntimeEnvironmentException(message);
    }

    public static PbRuntimeEnvironmentException newInstance(Throwable cause) {
        return new PbRuntimeEnvironmentException(cause);
    }

    /**
     * The constructors are protected, so other code goes through newInstance while subclasses can
     * still extend it.
     */
    protected PbRuntimeEnvironmentException() {
        super();
    }

    protected PbRuntimeEnvironmentException(String message, Throwable cause) {
        super(message, cause);
    }

    protected PbRuntimeEnvironmentException(String message) {
        super(message);
    }

    protected PbRuntimeEnvironmentException(Throwable cause) {
        super(cause);
    }

}
