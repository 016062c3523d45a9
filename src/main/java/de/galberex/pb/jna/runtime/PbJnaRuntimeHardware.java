/*
 * Reports which hardware the native runtime runs on as a PbRuntimeHardware, and looks up a display
 * name for any hardware value through a native string.
 */
package de.galberex.pb.jna.runtime;

import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeHardware;

public final class PbJnaRuntimeHardware {

    public static PbRuntimeHardware hardware() {
        // The native id is mapped through fromIdOrThrow rather than returned as a raw number.
        return PbRuntimeHardware.fromIdOrThrow(PbJnaLibrary.pbRuntimeHardware());
    }

    public static PbJnaString friendlyName(PbJnaReturnType type, PbRuntimeHardware hw) {
        // Converts the enum to its native form before the call; the wrapped string is not released
        // here.
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeHardwareFriendlyName(PbJnaEnumUtils.toJna(hw)));
    }

    public static String friendlyName(PbRuntimeHardware hw) {
        // The native string is copied into a Java String, then released in finally, even if the
        // copy throws.
        final PbJnaString pbs = friendlyName(PbJnaReturnType.USE, hw);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    private PbJnaRuntimeHardware() {
    }

}
