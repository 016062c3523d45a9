/*
 * Wraps a native public key and converts between it and the Java CryPkeyPublic through PEM text.
 * createFrom copies the source PEM into a temporary native PEM, parses it natively, and releases
 * the temporary in finally whether or not parsing succeeds. Accessors that take a PbJnaReturnType
 * return a native wrapper the caller must clean up. The no-argument forms fetch with USE, convert
 * to a Java value and release the wrapper themselves.
 */
package de.galberex.cry.pkey.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.jna.CryJnaLibrary;
import de.galberex.cry.jna.CryJnaPem;
import de.galberex.cry.pkey.CryPkeyInfo;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.base.refcount.References;

/**
 * JNA wrapper around a native {@linkplain CryPkeyPublic} key.
 */
public final class CryPkeyJnaPublic extends PbJnaObject<CryPkeyJnaPublic> {

    public static CryPkeyJnaPublic createFrom(final CryPkeyPublic source) {
        final CryJnaPem pem = CryJnaPem.createFrom(source.getPem());

        try {
            final PbOptional<CryPkeyJnaPublic> result = tryCreateFromPem(pem);

            // A PEM that native code cannot turn into a public key gives an empty result, which
            // fails this assertion.
            PbAsserts.assertPresent(result, "result");
            return result.get();
        } finally {
            References.cleanup(pem);
        }
    }

    public static PbOptional<CryPkeyJnaPublic> tryCreateFromPem(final CryJnaPem pem) {
        // A null pointer from native code signals failure and maps to an empty optional.
        final Pointer ptr = CryJnaLibrary.cryPkeyPublicTryCreateFromPem(PbJnaObject.Internals.ptr(pem));

        if (ptr == null) {
            return PbOptional.empty();
        }

        return PbOptional.of(wrap(ptr));
    }

    public static CryPkeyJnaPublic wrap(final Pointer ptr) {
        return new CryPkeyJnaPublic(ptr);
    }

    private CryPkeyJnaPublic(final Pointer ptr) {
        super(ptr);
    }

    private CryPkeyJnaPublic(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public CryJnaPem pem(final PbJnaReturnType type) {
        return CryJnaPem.wrap(CryJnaLibrary.cryPkeyPublicPem(ptrByRef.getValue()));
    }

    public CryPem pem() {
        // Converts to a Java CryPem before cleanup releases the native wrapper.
        final CryJnaPem pem = pem(PbJnaReturnType.USE);

        try {
            return pem.toPem();
        } finally {
            References.cleanup(pem);
        }
    }

    public CryPkeyJnaInfo info(final PbJnaReturnType type) {
        final Pointer infoPtr = CryJnaLibrary.cryPkeyPublicInfo(ptrByRef.getValue());

        return CryPkeyJnaInfo.wrap(infoPtr);
    }

    public CryPkeyInfo info() {
        final CryPkeyJnaInfo info = info(PbJnaReturnType.USE);

        try {
            // toInfo reads all attributes while the native info object is still alive, and only
            // then is it released.
            return info.toInfo();
        } finally {
            References.cleanup(info);
        }
    }

    @Override
    protected CryPkeyJnaPublic wrapImpl(final PointerByReference ptrByRef) {
        return new CryPkeyJnaPublic(ptrByRef);
    }

    /**
     * Converts by way of PEM: the native key is written out and a new Java public key is built
     * from that text.
     */
    public CryPkeyPublic toPublicKey() {
        return CryPkeyPublic.newInstance(pem());
    }
}
