package de.galberex.web_server.auth;

/**
 * Signals that any {@linkplain WebServerAuthForwarder web server authentication queue forwarder} cannot forward a
 * {@linkplain WebServerAuthRequest authentication request} to an {@linkplain WebServerAuthAuthenticatorPlugin external
 * authenticator}. Authenticators may return this exception for different types of exceptional situations.
 *
 * @see WebServerAuthForwarder#forward(HttpServletRequest, HttpServletResponse, WebServerConnectorName, SimpleFutureResult)
 */
public class WebServerAuthForwarderException extends Exception {
	/**
	 * Returns a new {@linkplain WebServerAuthForwarderException forward exception} without a message that is not caused
	 * by a prior problem.
	 *
	 * @return                a new {@linkplain WebServerAuthForwarderException forward exception} without a message that is
	 *                        not caused by a prior problem.
	 */
	public static WebServerAuthForwarderException newInstance() {
		// Each factory maps to the matching protected constructor, so subclasses can still extend
		// this exception.
		return new WebServerAuthForwarderException();
	}

	/**
	 * Returns a new {@linkplain WebServerAuthForwarderException forward exception} with a message and that is caused by a
	 * prior problem.
	 *
	 * @param message  the message of the new exception, argument must not be {@code null}
	 * @param cause    the thrown problem that caused the new exception, argument must not be {@code null}
	 * @return         a new {@linkplain WebServerAuthForwarderException forward exception} with a message and that is caused
	 *                 by a prior problem.
	 */
	public static WebServerAuthForwarderException newInstance(String message, Throwable cause) {
		return new WebServerAuthForwarderException(message, cause);
	}

	/**
	 * Returns a new {@linkplain WebServerAuthForwarderException forward exception} with a message and that is not caused by
	 * a prior problem.
	 *
	 * @param message  the message of the new exception, argument must not be {@code null}
	 * @return         a new {@linkplain WebServerAuthForwarderException forward exception} with a message and that is not
	 *                 caused by a prior problem.
	 */
	public static WebServerAuthForwarderException newInstance(String message) {
		return new WebServerAuthForwarderException(message);
	}

	/**
	 * Returns a new {@linkplain WebServerAuthForwarderException forward exception} without a message but with a prior
	 * problem.
	 *
	 * @param cause  the thrown problem that caused the new exception, argument must not be {@code null}
	 * @return       a new {@linkplain WebServerAuthForwarderException forward exception} without a message but with a prior
	 *               problem.
	 */
	public static WebServerAuthForwarderException newInstance(Throwable cause) {
		return new WebServerAuthForwarderException(cause);
	}

	/**
	 * Constructor.
	 */
	protected WebServerAuthForwarderException() {
		super();
	}

	/**
	 * Constructor.
	 * @param message  the message of the new exception, argument must not be {@code null}
	 * @param cause    the thrown problem that caused the new exception, argument must not be {@code null}
	 */
	protected WebServerAuthForwarderException(String message, Throwable cause) {
		// Message and cause are passed to Exception unchanged; the null rules are stated, not
		// checked here.
		super(message, cause);
	}

	/**
	 * Constructor.
	 * @param message  the message of the new exception, argument must not be {@code null}
	 */
	protected WebServerAuthForwarderException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * @param cause  the thrown problem that caused the new exception, argument must not be {@code null}
	 */
	protected WebServerAuthForwarderException(Throwable cause) {
		super(cause);
	}
}
