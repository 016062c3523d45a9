/*
 * Fetches runtime information from native code for the current frontend instance and decodes it
 * into a PbRuntimeInfo; only static members exist.
 */
package de.galberex.xzwo_jni.jvm.pb;

import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.pb.PbStore;
import de.galberex.xzwo_jni.jvm.FrontendInstance;

public final class RuntimeInfoUtils {
    public static PbRuntimeInfo getRuntimeInfo() {
        final byte[] runtimeInfoBytes = infoRead(FrontendInstance.getXzwoFrontendInstanceHandle());

        final PbStore versionInfoStore;
        try {
            // Native output is expected to decode cleanly, so a parse error becomes an
            // AssertionError instead of a checked exception.
            versionInfoStore = PbStore.decodeFromBuffer(PbBuffer.copyOf(runtimeInfoBytes));
        }
        catch (final PbParsingException e) {
            throw new AssertionError(e);
        }

        return PbRuntimeInfo.restore(versionInfoStore);
    }

    private static native byte[] infoRead(long xzwoFrontendInstanceHandle);

    private RuntimeInfoUtils() {
        // Prevent instances
    }
}
