/*
 * Exposes the native pbTimestamp value as a Java long; the class cannot be instantiated.
 */
package de.galberex.pb.jna;

public final class PbJnaTimestampUtils {
    public static long timestamp() {
        return PbJnaLibrary.pbTimestamp();
    }

    private PbJnaTimestampUtils() {
    }
}
