/*
 * Exposes the native terminate call through one static method that delegates to
 * MainJnaLibrary.mainTerminate.
 */
package de.galberex.main.jna;

public final class MainJnaTerminate {

    public static void terminate() {
        MainJnaLibrary.mainTerminate();
    }

}
