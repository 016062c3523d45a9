/*
 * Static helpers that read the runtime's OS id from the native library and map PbRuntimeOs values
 * to friendly names. The two-argument friendlyName hands back the wrapped native string. The
 * one-argument form converts that string to a Java String and cleans up the native object.
 */
package de.galberex.xzwo_jna.pb.runtime;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeOs;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaString;

public final class JnaPbRuntimeOs {
    public static PbRuntimeOs os() {
        return PbRuntimeOs.fromIdOrThrow(PbJnaLibrary.pbRuntimeOs());
    }

    public static PbJnaString friendlyName(XzwoJnaReturnType returnType, PbRuntimeOs hw) {
        PbArguments.checkNotNull(hw, "hw");
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeOsFriendlyName(hw.id()));
    }

    public static String friendlyName(PbRuntimeOs hw) {
        var pbs = friendlyName(XzwoJnaReturnType.USE, hw);
        try {
            // toString runs before the finally block, so the returned Java string does not depend
            // on the native string that is cleaned up afterwards.
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }
}
