/*
 * Reads and writes a configuration store through two native calls keyed by a static frontend
 * handle. readConfig copies the returned bytes into a buffer and decodes them, reporting parse
 * failures as IOException. writeConfig binary-encodes the store and raises IOException when the
 * native write returns false.
 */
package de.galberex.xzwo_jni.jvm;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;

import java.io.IOException;

public final class FrontendInstance {
    
    public static long getXzwoFrontendInstanceHandle() { return xzwoFrontendInstanceHandle; }
    
    public static PbStore readConfig() throws IOException {
        final byte[] data = optionsRead(getXzwoFrontendInstanceHandle());
        // A null array from the native call fails this assertion before any decoding is attempted.
        PbAsserts.assertNotNull(data, "data");
        final PbBuffer buffer = PbBuffer.copyOf(data);
        try {
            return PbStore.decodeFromBuffer(buffer);
        } catch (final PbParsingException e) {
            throw new IOException(e);
        }
    }
    
    public static void writeConfig(final PbStore config) throws IOException {
        PbArguments.checkNotNull(config, "config");
        final PbBuffer buffer = config.encodeToImmutableBuffer(PbStore.EncodingType.BINARY_ENCODING);
        if (!optionsWrite(getXzwoFrontendInstanceHandle(), buffer.toByteArray())) throw new IOException(
                "optionsWrite() returned false.");
    }
    
    private static native byte[] optionsRead(final long handle);
    
    private static native boolean optionsWrite(final long handle, final byte[] data);
    
    /**
     * No Java code in this class assigns this field, so its value is the default 0 unless it is
     * set elsewhere.
     */
    private static long xzwoFrontendInstanceHandle;
    
}
