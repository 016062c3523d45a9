package de.galberex.xzwo_jna.pb;

import de.galberex.base.refcount.References;

/**
 * Prints to the native pb output.
 */
public final class JnaPbPrint {

    //----- UTILS ----

    public static void print(final JnaPbString message) {

        JnaPbLibrary.pbPrint(JnaPbObject.Internals.ptr(message));
    }

    public static void print(final String message) {

        // The temporary native string is released even when printing fails.
        JnaPbString jnaMessage = JnaPbString.createFrom(message);

        try {
            print(jnaMessage);
        } finally {
            References.cleanup(jnaMessage);
        }
    }

}
