package de.galberex.base;

/**
 * Asynchronous alert function.
 */
public abstract class Alertable {
    /**
     * Signal an alert.
     */
    public abstract void alert();
}
