/*
 * Reports which runtime variant the native library is, as a PbRuntimeVariant. It also turns any
 * variant value into its display name by reading a native string and releasing it.
 */
package de.galberex.pb.jna.runtime;

import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeVariant;

public final class PbJnaRuntimeVariant {

    public static PbRuntimeVariant variant() {
        // The native id is mapped through fromIdOrThrow rather than returned as a raw number.
        return PbRuntimeVariant.fromIdOrThrow(PbJnaLibrary.pbRuntimeVariant());
    }

    public static PbJnaString friendlyName(PbJnaReturnType type, PbRuntimeVariant variant) {
        // Converts the enum to its native form first; the wrapped string is left for the caller to
        // release.
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeVariantFriendlyName(PbJnaEnumUtils.toJna(variant)));
    }

    public static String friendlyName(PbRuntimeVariant hw) {
        // toString copies the text before cleanup in finally releases the native string, so the
        // returned String does not depend on it.
        final PbJnaString pbs = friendlyName(PbJnaReturnType.USE, hw);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    private PbJnaRuntimeVariant() {
    }

}
