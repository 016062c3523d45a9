package de.galberex.base;

public interface InstanceCast<I, T extends I> {
    public boolean instanceOf(I object);

    /**
     * Callers should first check instanceOf, since the behavior for a non-matching object is left
     * to the implementation.
     */
    public T cast(I object);
}
