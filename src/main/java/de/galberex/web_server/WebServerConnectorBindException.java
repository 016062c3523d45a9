/*
 * Exception signalling that binding a port failed, carrying the underlying cause.
 */
package de.galberex.web_server;

import de.galberex.pb.PbException;

public final class WebServerConnectorBindException extends PbException
    {
    public WebServerConnectorBindException (final Throwable cause)
        {
        super ("Binding the port failed.", cause);
        }
    }
