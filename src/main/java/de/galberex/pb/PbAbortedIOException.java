/*
 * An IOException subtype created through four static factories, each handing its arguments
 * unchanged to the matching protected constructor and from there to IOException.
 */
package de.galberex.pb;

import java.io.IOException;

public class PbAbortedIOException extends IOException
{

    // Factory methods --------------------------------------------------------
    static public PbAbortedIOException newInstance()
    {
	// Each call returns a new instance; none are shared.
	return new PbAbortedIOException();
    }

    static public PbAbortedIOException newInstance(String message,
		Throwable cause)
    {
	return new PbAbortedIOException(message, cause);
    }

    static public PbAbortedIOException newInstance(String message)
    {
	return new PbAbortedIOException(message);
    }

    /**
     * With only a cause, Throwable sets the message to cause.toString(), or null when cause is
     * null.
     */
    static public PbAbortedIOException newInstance(Throwable cause)
    {
	return new PbAbortedIOException(cause);
    }

    // Protected parameterless constructor.
    //
    protected PbAbortedIOException()
    {
        // Leaves both message and cause null.
        super();
    }

    // Protected constructor.
    //
    protected PbAbortedIOException(String message, Throwable cause)
    {
        super(message, cause);
    }

    // Protected constructor.
    //
    protected PbAbortedIOException(String message)
    {
        super(message);
    }

    // Protected constructor.
    //
    protected PbAbortedIOException(Throwable cause)
    {
        super(cause);
    }

}
