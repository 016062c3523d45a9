/*
 * Reads the operating system id from the native runtime as a PbRuntimeOs. It also fetches the
 * display name of an os value as a native string, which is released after its text is copied.
 */
package de.galberex.pb.jna.runtime;

import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeOs;

public final class PbJnaRuntimePath {

    public static PbRuntimeOs os() {
        // The native id goes through fromIdOrThrow instead of being returned raw.
        return PbRuntimeOs.fromIdOrThrow(PbJnaLibrary.pbRuntimeOs());
    }

    public static PbJnaString friendlyName(PbJnaReturnType type, PbRuntimeOs os) {
        // The wrapped native string is not released here.
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeOsFriendlyName(PbJnaEnumUtils.toJna(os)));
    }

    public static String friendlyName(PbRuntimeOs hw) {
        // Cleanup runs in finally, after toString has copied the text, so the native string is
        // freed on both normal return and failure.
        final PbJnaString pbs = friendlyName(PbJnaReturnType.USE, hw);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    private PbJnaRuntimePath() {
    }

}
