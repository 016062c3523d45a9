/*
 * Unpacks a bundle buffer through the native library into a trust token plus the data buffer the
 * library filled, and returns empty when the native call yields no token. The data buffer is
 * created here and passed by reference for the native call to fill. On success the pair gets
 * References.retain of it. The finally block calls References.cleanup on it on every path,
 * including when the native call or wrap throws.
 */
package de.galberex.cry.trust.jna;

import com.sun.jna.Pointer;

import de.galberex.cry.jna.CryJnaLibrary;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.base.refcount.References;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class CryTrustJnaBundle {

    public static @NonNull PbOptional<@NonNull Pair<@NonNull CryTrustJnaToken, @NonNull PbJnaBuffer>> tryUnpackWithBuffer(
            final @NonNull PbJnaBuffer bundleBuffer) {
        final @NonNull PbJnaBuffer dataBuffer = PbJnaBuffer.create();
        try {
            // A null pointer is the only signal of failure this method checks. No exception is
            // raised for it; the caller sees an empty optional instead.
            final @Nullable Pointer tokenPointer = CryJnaLibrary.cryTrustBundleTryUnpackWithBuffer(bundleBuffer._ptr(),
                                                                                                   dataBuffer._ptrByRef());
            if (tokenPointer == null) {
                return PbOptional.empty();
            } else {
                final @NonNull CryTrustJnaToken token = CryTrustJnaToken.wrap(tokenPointer);
                return PbOptional.of(Pair.newInstance(token, References.retain(dataBuffer)));
            }
        } finally {
            References.cleanup(dataBuffer);
        }
    }
}
