/*
 * Creates a base-library exception whose factory always uses one fixed message, while the
 * protected constructor lets subclasses pass their own.
 */
package de.galberex.anfe_ipcx;

import de.galberex.pb.PbException;

public class AnfeIpcxValueNotInitializedException
        extends PbException
{
    /*
     * Constructors.
     * */

    public static AnfeIpcxValueNotInitializedException newInstance()
    {
        return new AnfeIpcxValueNotInitializedException("Value not initialized.");
    }

    protected AnfeIpcxValueNotInitializedException(String message)
    {
        super(message);
    }
}
