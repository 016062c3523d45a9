package de.galberex.xzwo_jna.pb.runtime;

import de.galberex.base.Arguments;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.pb.runtime.PbRuntimeOs;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.pb.JnaPbLibrary;
import de.galberex.xzwo_jna.pb.JnaPbString;

public final class JnaPbRuntimeOs {
    public static PbRuntimeOs os() {
        // fromIdOrThrow rejects any OS id that PbRuntimeOs doesn't know.
        return PbRuntimeOs.fromIdOrThrow(JnaPbLibrary.pbRuntimeOs());
    }

    /**
     * The caller owns the returned native string; returnType is not read.
     */
    public static JnaPbString friendlyName(XzwoJnaReturnType returnType, PbRuntimeOs hw) {
        Arguments.checkNotNull(hw, "hw");
        return JnaPbString.wrap(JnaPbLibrary.pbRuntimeOsFriendlyName(hw.id()));
    }

    /**
     * Copies into a Java String and always releases the native string afterwards.
     */
    public static String friendlyName(PbRuntimeOs hw) {
        var pbs = friendlyName(XzwoJnaReturnType.USE, hw);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }
}
