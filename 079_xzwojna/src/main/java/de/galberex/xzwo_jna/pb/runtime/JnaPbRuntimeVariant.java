package de.galberex.xzwo_jna.pb.runtime;

import de.galberex.base.Arguments;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.pb.runtime.PbRuntimeVariant;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.pb.JnaPbLibrary;
import de.galberex.xzwo_jna.pb.JnaPbString;

public final class JnaPbRuntimeVariant {
    public static PbRuntimeVariant variant() {
        // fromIdOrThrow rejects any variant id that PbRuntimeVariant doesn't know.
        return PbRuntimeVariant.fromIdOrThrow(JnaPbLibrary.pbRuntimeVariant());
    }

    /**
     * The caller owns the returned native string; returnType is not read.
     */
    public static JnaPbString friendlyName(XzwoJnaReturnType returnType, PbRuntimeVariant hw) {
        Arguments.checkNotNull(hw, "hw");
        return JnaPbString.wrap(JnaPbLibrary.pbRuntimeVariantFriendlyName(hw.id()));
    }

    /**
     * Copies into a Java String and always releases the native string afterwards.
     */
    public static String friendlyName(PbRuntimeVariant hw) {
        var pbs = friendlyName(XzwoJnaReturnType.USE, hw);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }
}
