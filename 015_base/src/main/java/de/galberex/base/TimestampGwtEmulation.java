/*
 * Returns monotonic milliseconds truncated from System.nanoTime, not epoch-based.
 */
package de.galberex.base;

final class TimestampGwtEmulation {

    public static long getNow() {
        return System.nanoTime() / 1_000_000;
    }

    private TimestampGwtEmulation() {
        // not instantiable
    }

}
