/*
 * Signals invalid request data as a bad-request exception, created through static factories from a
 * plain message, a format pattern with arguments, or a causing exception.
 */
package de.galberex.anfe_ipcx;

import de.galberex.ipcx.IpcxBadRequestException;

public class AnfeIpcxInvalidRequestDataException
    extends IpcxBadRequestException
{
    /*
    * Constructors.
    * */

    public static AnfeIpcxInvalidRequestDataException newInstance(String message)
    {
        return new AnfeIpcxInvalidRequestDataException(message);
    }

    public static AnfeIpcxInvalidRequestDataException newInstanceFmt(String message, Object... objects)
    {
        // String.format runs first, so a pattern that mismatches its arguments, such as "%d" given
        // text, throws IllegalFormatException instead.
        return new AnfeIpcxInvalidRequestDataException(String.format(message, objects));
    }

    public static AnfeIpcxInvalidRequestDataException newInstance(Exception exception)
    {
        return new AnfeIpcxInvalidRequestDataException(exception);
    }

    protected AnfeIpcxInvalidRequestDataException(String message)
    {
        super(message);
    }

    protected AnfeIpcxInvalidRequestDataException(Exception exception)
    {
        super(exception);
    }
}
