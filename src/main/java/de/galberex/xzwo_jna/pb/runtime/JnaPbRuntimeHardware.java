/*
 * Static helpers that read the runtime's hardware id from the native library and map
 * PbRuntimeHardware values to friendly names. The two-argument friendlyName returns the wrapped
 * native string to the caller. The one-argument form copies that string into a Java String and
 * then cleans up the native object.
 */
package de.galberex.xzwo_jna.pb.runtime;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeHardware;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaString;

public final class JnaPbRuntimeHardware {
    public static PbRuntimeHardware hardware() {
        return PbRuntimeHardware.fromIdOrThrow(PbJnaLibrary.pbRuntimeHardware());
    }

    public static PbJnaString friendlyName(XzwoJnaReturnType returnType, PbRuntimeHardware hw) {
        PbArguments.checkNotNull(hw, "hw");
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeHardwareFriendlyName(hw.id()));
    }

    public static String friendlyName(PbRuntimeHardware hw) {
        var pbs = friendlyName(XzwoJnaReturnType.USE, hw);
        try {
            // The Java copy is produced before the finally block runs, so it outlives the cleanup
            // of the native string.
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }
}
