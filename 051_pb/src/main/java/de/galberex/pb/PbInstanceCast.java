package de.galberex.pb;

/**
 * Implement to support casting and type checking an object.
 * @param <I> The input type.
 * @param <T> The output type.
 */
public interface PbInstanceCast<I, T extends I> {
    /**
     * @param object The object to check for the type.
     * @return The boolean whether the casting will be successful.
     */
    boolean instanceOf(I object);

    /**
     * @param object The object to cast.
     * @return The result as the type {@code T}.
     */
    T cast(I object);
}
