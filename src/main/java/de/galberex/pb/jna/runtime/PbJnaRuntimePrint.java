/*
 * Passes a message to the native runtime's print function; a Java String is first turned into a
 * temporary native string.
 */
package de.galberex.pb.jna.runtime;

import de.galberex.pb.PbArguments;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

public final class PbJnaRuntimePrint {

    public static void print(String message) {
        // The temporary native string is released in finally, after the print call returns or
        // throws.
        final PbJnaString messageJna = PbJnaString.createFrom(message);
        try {
            print(messageJna);
        } finally {
            References.cleanup(messageJna);
        }
    }

    public static void print(PbJnaString message) {
        // This null check guards the native call that takes the message pointer.
        PbArguments.checkNotNull(message, "message");

        PbJnaLibrary.pb___RuntimePrint(message._ptr());
    }

    private PbJnaRuntimePrint() {
    }

}
