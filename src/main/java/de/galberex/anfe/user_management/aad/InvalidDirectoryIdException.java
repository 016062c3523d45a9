/*
 * PbException subtype for an invalid directory ID; each of its three constructors passes the
 * message, the cause or both straight to PbException.
 */
package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbException;

public class InvalidDirectoryIdException
extends PbException
{
    public InvalidDirectoryIdException(final String message, final Throwable cause)
    {
        super(message, cause);
    }


    public InvalidDirectoryIdException(final String message)
    {
        super(message);
    }


    public InvalidDirectoryIdException(final Throwable cause)
    {
        super(cause);
    }
}
