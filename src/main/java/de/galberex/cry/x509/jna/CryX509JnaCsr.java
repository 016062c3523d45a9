/*
 * Wraps a native X.509 certificate signing request through JNA and converts it to and from the
 * Java CryX509Csr by way of PEM text. createFrom builds a temporary native PEM from the source,
 * lets tryCreateFromPem parse it natively and cleans the PEM up afterwards. tryCreateFromPem wraps
 * the returned pointer or gives an empty optional when it is null. pem() and toCsr reverse this
 * path by reading the native PEM and building the Java request from it.
 */
package de.galberex.cry.x509.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.jna.CryJnaLibrary;
import de.galberex.cry.jna.CryJnaPem;
import de.galberex.xzwo.cry.x509.CryX509Csr;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.base.refcount.References;

public final class CryX509JnaCsr extends PbJnaObject<CryX509JnaCsr> {

    public static CryX509JnaCsr createFrom(final CryX509Csr source) {
        final CryJnaPem pemJna = CryJnaPem.createFrom(source.getPem());
        try {
            final PbOptional<CryX509JnaCsr> result = tryCreateFromPem(pemJna);
            // A request that fails to parse becomes an assertion failure instead of an empty
            // result; the PEM wrapper is still cleaned up in finally.
            PbAsserts.assertPresent(result, "result");
            return result.get();
        } finally {
            References.cleanup(pemJna);
        }
    }

    public static PbOptional<CryX509JnaCsr> tryCreateFromPem(final CryJnaPem pem) {
        // A null PEM is rejected before any native call is made.
        PbArguments.checkNotNull(pem, "pem");
        final Pointer ptr = CryJnaLibrary.cryX509CsrTryCreateFromPem(pem._ptr());
        // The native parser signals failure with a null pointer, which maps to an empty optional.
        if (ptr == null) {
            return PbOptional.empty();
        }
        return PbOptional.of(wrap(ptr));
    }

    public static CryX509JnaCsr wrap(final Pointer ptr) {
        return new CryX509JnaCsr(ptr);
    }

    private CryX509JnaCsr(final Pointer ptr) {
        super(ptr);
    }

    private CryX509JnaCsr(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    @Override
    protected CryX509JnaCsr wrapImpl(final PointerByReference ptrByRef) {
        return new CryX509JnaCsr(ptrByRef);
    }

    public CryJnaPem pem(final PbJnaReturnType type) {
        final Pointer pemPtr = CryJnaLibrary.cryX509CsrPem(ptrByRef.getValue());
        return CryJnaPem.wrap(pemPtr);
    }

    public CryPem pem() {
        final CryJnaPem pemJna = pem(PbJnaReturnType.USE);
        try {
            return pemJna.toPem();
        } finally {
            References.cleanup(pemJna);
        }
    }

    public CryX509Csr toCsr() {
        return CryX509Csr.newInstance(pem());
    }

}
