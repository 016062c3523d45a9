/*
 * Reports which operating system the native runtime runs on as a PbRuntimeOs. It also turns any os
 * value into its display name by reading a native string and releasing it.
 */
package de.galberex.pb.jna.runtime;

import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeOs;

public final class PbJnaRuntimeOs {

    public static PbRuntimeOs os() {
        return PbRuntimeOs.fromIdOrThrow(PbJnaLibrary.pbRuntimeOs());
    }

    public static PbJnaString friendlyName(PbJnaReturnType type, PbRuntimeOs os) {
        // PbJnaEnumUtils converts the enum to its native form; the wrapped string is not released
        // here.
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeOsFriendlyName(PbJnaEnumUtils.toJna(os)));
    }

    public static String friendlyName(PbRuntimeOs hw) {
        // The text is copied out before cleanup in finally releases the native string, so the
        // returned String stays valid.
        final PbJnaString pbs = friendlyName(PbJnaReturnType.USE, hw);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    private PbJnaRuntimeOs() {
    }

}
