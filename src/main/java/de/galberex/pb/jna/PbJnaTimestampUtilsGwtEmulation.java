/*
 * Returns the native pbTimestamp value from getNow; the class is package-private and cannot be
 * instantiated.
 */
package de.galberex.pb.jna;

final class PbJnaTimestampUtilsGwtEmulation {
    public static long getNow() {
        return PbJnaLibrary.pbTimestamp();
    }

    private PbJnaTimestampUtilsGwtEmulation() {
    }
}
