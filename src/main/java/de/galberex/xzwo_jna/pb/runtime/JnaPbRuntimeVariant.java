/*
 * Static helpers that read the runtime's variant id from the native library and map
 * PbRuntimeVariant values to friendly names. The two-argument friendlyName returns the wrapped
 * native string. The one-argument form copies that string into a Java String and cleans up the
 * native object.
 */
package de.galberex.xzwo_jna.pb.runtime;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeVariant;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaString;

public final class JnaPbRuntimeVariant {
    public static PbRuntimeVariant variant() {
        return PbRuntimeVariant.fromIdOrThrow(PbJnaLibrary.pbRuntimeVariant());
    }

    public static PbJnaString friendlyName(XzwoJnaReturnType returnType, PbRuntimeVariant hw) {
        PbArguments.checkNotNull(hw, "hw");
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeVariantFriendlyName(hw.id()));
    }

    public static String friendlyName(PbRuntimeVariant hw) {
        var pbs = friendlyName(XzwoJnaReturnType.USE, hw);
        try {
            // The conversion happens before the finally block, so the returned Java string
            // survives the cleanup of the native string.
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }
}
