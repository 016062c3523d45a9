/*
 * Checked exception for failures while starting channel sessions. Each static newInstance overload
 * forwards to the protected constructor with the same parameters, so callers use the factories
 * while subclasses can still reach the constructors.
 */
package de.galberex.rpc.server;

/**
 * No serialVersionUID is declared, so the serial warning is suppressed here.
 */
@SuppressWarnings("serial")
public class RpcServerChannelSessionFactoryException extends Exception {

    public static RpcServerChannelSessionFactoryException newInstance() {
        return new RpcServerChannelSessionFactoryException();
    }

    public static RpcServerChannelSessionFactoryException newInstance(
            String message,
            Throwable cause) {
        return new RpcServerChannelSessionFactoryException(message, cause);
    }

    public static RpcServerChannelSessionFactoryException newInstance(
            String message) {
        return new RpcServerChannelSessionFactoryException(message);
    }

    public static RpcServerChannelSessionFactoryException newInstance(
            Throwable cause) {
        return new RpcServerChannelSessionFactoryException(cause);
    }

    /**
     * Leaves both message and cause unset, as the no-argument Exception constructor does.
     */
    protected RpcServerChannelSessionFactoryException() {
    }

    protected RpcServerChannelSessionFactoryException(
            String message,
            Throwable cause) {
        super(message, cause);
    }

    protected RpcServerChannelSessionFactoryException(String message) {
        super(message);
    }

    protected RpcServerChannelSessionFactoryException(Throwable cause) {
        super(cause);
    }
}
