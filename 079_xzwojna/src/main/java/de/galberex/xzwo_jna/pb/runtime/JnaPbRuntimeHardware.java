package de.galberex.xzwo_jna.pb.runtime;

import de.galberex.base.Arguments;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.pb.runtime.PbRuntimeHardware;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.pb.JnaPbLibrary;
import de.galberex.xzwo_jna.pb.JnaPbString;

public final class JnaPbRuntimeHardware {
    public static PbRuntimeHardware hardware() {
        // fromIdOrThrow rejects any hardware id that PbRuntimeHardware doesn't know.
        return PbRuntimeHardware.fromIdOrThrow(JnaPbLibrary.pbRuntimeHardware());
    }

    /**
     * The caller owns the returned native string and must release it; returnType is not read.
     */
    public static JnaPbString friendlyName(XzwoJnaReturnType returnType, PbRuntimeHardware hw) {
        Arguments.checkNotNull(hw, "hw");
        return JnaPbString.wrap(JnaPbLibrary.pbRuntimeHardwareFriendlyName(hw.id()));
    }

    /**
     * Copies the name into a Java String and frees the native string even if the conversion
     * throws.
     */
    public static String friendlyName(PbRuntimeHardware hw) {
        var pbs = friendlyName(XzwoJnaReturnType.USE, hw);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }
}
