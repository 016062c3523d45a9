/*
 * Wraps a native trust token pointer in a PbJnaObject subclass. Instances come from the native
 * create or copy calls, or from wrap for a pointer obtained elsewhere, such as the one the bundle
 * unpacking receives. verifyWithBuffer hands this token's pointer and a data buffer's pointer to
 * the native verify call and returns its boolean. wrapImpl lets the base class make new instances
 * from a PointerByReference.
 */
package de.galberex.cry.trust.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.cry.jna.CryJnaLibrary;
import de.galberex.pb.PbArguments;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaObject;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class CryTrustJnaToken extends PbJnaObject<CryTrustJnaToken> {

    public static @NonNull CryTrustJnaToken create() {
        final @Nullable Pointer pointer = CryJnaLibrary.cryTrustTokenCreate();
        return new CryTrustJnaToken(pointer);
    }

    public static @NonNull CryTrustJnaToken createFrom(final @NonNull CryTrustJnaToken src) {
        PbArguments.checkNotNull(src, "src");

        final @Nullable Pointer pointer = CryJnaLibrary.cryTrustTokenCreateFrom(src._ptr());
        return new CryTrustJnaToken(pointer);
    }

    public static @NonNull CryTrustJnaToken wrap(final @NonNull Pointer ptr) {
        return new CryTrustJnaToken(ptr);
    }

    private CryTrustJnaToken(final @NonNull Pointer ptr) {
        super(ptr);
    }

    private CryTrustJnaToken(final @NonNull PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public boolean verifyWithBuffer(final @NonNull PbJnaBuffer dataBuffer) {
        PbArguments.checkNotNull(dataBuffer, "dataBuffer");

        // The result is exactly what the native try-verify call returns. No Java-side check is
        // added besides the null check on the argument.
        return CryJnaLibrary.cryTrustTokenTryVerifyWithBuffer(_ptr(), dataBuffer._ptr());
    }

    @Override
    protected @NonNull CryTrustJnaToken wrapImpl(final @NonNull PointerByReference ptrByRef) {
        return new CryTrustJnaToken(ptrByRef);
    }
}
