/*
 * Forwards termination to the native mainTerminate declared in JnaMainLibrary.
 */
package de.galberex.xzwo_jna.main;

public final class JnaMainTerminate
{
    public static void terminate()
    {
        JnaMainLibrary.mainTerminate();
    }
}
