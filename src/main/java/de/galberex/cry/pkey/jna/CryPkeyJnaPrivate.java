/*
 * Wraps a native private key and converts between it and the Java CryPkeyPrivate by way of PEM
 * text. createFrom copies the source PEM into a temporary native PEM, has native code parse it,
 * and releases the temporary in a finally block. Accessors come in pairs. The form that takes a
 * PbJnaReturnType returns a native wrapper that the caller must clean up. The no-argument form
 * fetches with USE, converts the wrapper to a Java value and releases it itself.
 */
package de.galberex.cry.pkey.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.jna.CryJnaLibrary;
import de.galberex.cry.jna.CryJnaPem;
import de.galberex.cry.pkey.CryPkeyInfo;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.base.refcount.References;

/**
 * JNA wrapper around a native {@linkplain CryPkeyPrivate} key.
 */
public final class CryPkeyJnaPrivate extends PbJnaObject<CryPkeyJnaPrivate> {

    public static CryPkeyJnaPrivate createFrom(final CryPkeyPrivate source) {
        // The native PEM is needed only for the parse, and the finally block releases it even when
        // the assertion below fails.
        final CryJnaPem pem = CryJnaPem.createFrom(source.getPem());

        try {
            final PbOptional<CryPkeyJnaPrivate> result = tryCreateFromPem(pem);

            // If the native side cannot build a key from the PEM, the result is empty, and
            // assertPresent fails here rather than letting get() run on an empty optional.
            PbAsserts.assertPresent(result, "result");
            return result.get();
        } finally {
            References.cleanup(pem);
        }
    }

    public static PbOptional<CryPkeyJnaPrivate> tryCreateFromPem(final CryJnaPem pem) {
        // A null pointer is the native failure signal and becomes an empty optional. Only a
        // non-null pointer is wrapped.
        final Pointer ptr = CryJnaLibrary.cryPkeyPrivateTryCreateFromPem(PbJnaObject.Internals.ptr(pem));

        if (ptr == null) {
            return PbOptional.empty();
        }

        return PbOptional.of(wrap(ptr));
    }

    public static CryPkeyJnaPrivate wrap(final Pointer ptr) {
        return new CryPkeyJnaPrivate(ptr);
    }

    private CryPkeyJnaPrivate(final Pointer ptr) {
        super(ptr);
    }

    private CryPkeyJnaPrivate(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public CryJnaPem pem(final PbJnaReturnType type) {
        return CryJnaPem.wrap(CryJnaLibrary.cryPkeyPrivatePem(ptrByRef.getValue()));
    }

    public CryPem pem() {
        final CryJnaPem pem = pem(PbJnaReturnType.USE);

        try {
            // The Java CryPem is produced before the native wrapper is released in finally, so the
            // result does not depend on the wrapper afterwards.
            return pem.toPem();
        } finally {
            References.cleanup(pem);
        }
    }

    public PbOptional<CryPkeyJnaPublic> publicKey(final PbJnaReturnType type) {
        // Native code returns null when it yields no public key, and that becomes an empty
        // optional rather than a wrapper around null.
        final Pointer publicKeyPtr = CryJnaLibrary.cryPkeyPrivatePublicKey(ptrByRef.getValue());

        if (publicKeyPtr == null) {
            return PbOptional.empty();
        }

        return PbOptional.of(CryPkeyJnaPublic.wrap(publicKeyPtr));
    }

    public PbOptional<CryPkeyPublic> publicKey() {
        final PbOptional<CryPkeyJnaPublic> publicKey = publicKey(PbJnaReturnType.USE);

        try {
            // The presence check sits inside the try, so the finally cleanup runs on both the
            // empty and the present path.
            if (!publicKey.isPresent()) {
                return PbOptional.empty();
            }

            return PbOptional.of(publicKey.get().toPublicKey());
        } finally {
            References.cleanup(publicKey);
        }
    }

    public CryPkeyJnaInfo info(final PbJnaReturnType type) {
        final Pointer infoPtr = CryJnaLibrary.cryPkeyPrivateInfo(ptrByRef.getValue());

        return CryPkeyJnaInfo.wrap(infoPtr);
    }

    public CryPkeyInfo info() {
        final CryPkeyJnaInfo info = info(PbJnaReturnType.USE);

        try {
            return info.toInfo();
        } finally {
            References.cleanup(info);
        }
    }

    @Override
    protected CryPkeyJnaPrivate wrapImpl(final PointerByReference ptrByRef) {
        return new CryPkeyJnaPrivate(ptrByRef);
    }

    /**
     * Serializes the native key to PEM and builds the Java private key from that text.
     */
    public CryPkeyPrivate toPrivateKey() {
        return CryPkeyPrivate.newInstance(pem());
    }
}
