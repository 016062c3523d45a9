/*
 * Prints a message through the native runtime print call; the String overload creates a temporary
 * native string and cleans it up in finally, even if printing throws.
 */
package de.galberex.xzwo_jna.pb;

import de.galberex.base.refcount.References;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;

public final class JnaPbPrint {

    //----- UTILS ----

    public static void print(final PbJnaString message) {

        PbJnaLibrary.pb___RuntimePrint(message._ptr());
    }

    public static void print(final String message) {

        PbJnaString jnaMessage = PbJnaString.createFrom(message);

        try {
            print(jnaMessage);
        } finally {
            References.cleanup(jnaMessage);
        }
    }

}
