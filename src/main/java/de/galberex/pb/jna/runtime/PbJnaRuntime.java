/*
 * Gives static access to the runtime's module by wrapping the pointer the native library returns.
 */
package de.galberex.pb.jna.runtime;

import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaModule;

public final class PbJnaRuntime {

    public static PbJnaModule module() {
        return PbJnaModule.wrap(PbJnaLibrary.pbModule());
    }

    private PbJnaRuntime() {
    }

}
