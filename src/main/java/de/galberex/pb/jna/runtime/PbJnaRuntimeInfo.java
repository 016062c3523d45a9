/*
 * Reads the runtime variant and the runtime info from the native library. The info arrives as a
 * native store, is turned into a Java store and is then restored as PbRuntimeInfo.
 */
package de.galberex.pb.jna.runtime;

import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeVariant;

public final class PbJnaRuntimeInfo {

    public static PbRuntimeVariant variant() {
        return PbRuntimeVariant.fromIdOrThrow(PbJnaLibrary.pbRuntimeVariant());
    }

    public static PbJnaStore info(PbJnaReturnType type) {
        // Returns the wrapped native store without releasing it.
        return PbJnaStore.wrap(PbJnaLibrary.pbRuntimeInfo());
    }

    public static PbRuntimeInfo info() {
        final PbJnaStore store = info(PbJnaReturnType.USE);
        try {
            // restore works on the result of toStore, which is produced before the finally
            // releases the native store.
            return PbRuntimeInfo.restore(store.toStore());
        } finally {
            References.cleanup(store);
        }
    }

    private PbJnaRuntimeInfo() {
    }

}
