/*
 * Stateless singleton: the private constructor leaves getInstance's shared object as the only
 * instance.
 */
package de.galberex.pb;

public final class PbVoid {
    private static final PbVoid INSTANCE = new PbVoid();

    public static final PbVoid getInstance() {
        return INSTANCE;
    }

    private PbVoid() {
    }

}
