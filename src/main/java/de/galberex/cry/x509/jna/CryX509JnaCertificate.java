/*
 * Wraps a native X.509 certificate handle through JNA and converts it to and from the Java
 * CryX509Certificate by way of PEM text. To build one, createFrom makes a temporary native PEM
 * from the source's PEM. tryCreateFromPem then asks the library to parse it and wraps the pointer
 * it returns. To go back, pem() fetches the native PEM, converts it with toPem and cleans up that
 * wrapper, and toCertificate builds the Java certificate from the result.
 */
package de.galberex.cry.x509.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.jna.CryJnaLibrary;
import de.galberex.cry.jna.CryJnaPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.base.refcount.References;

public final class CryX509JnaCertificate extends PbJnaObject<CryX509JnaCertificate> {

    public static CryX509JnaCertificate createFrom(final CryX509Certificate source) {
        final CryJnaPem pemJna = CryJnaPem.createFrom(source.getPem());
        try {
            final PbOptional<CryX509JnaCertificate> result = tryCreateFromPem(pemJna);
            // A failed parse becomes an assertion failure here, not an empty result; the finally
            // block still cleans up the temporary PEM wrapper on that path.
            PbAsserts.assertPresent(result, "result");
            return result.get();
        } finally {
            References.cleanup(pemJna);
        }
    }

    public static PbOptional<CryX509JnaCertificate> tryCreateFromPem(final CryJnaPem pemJna) {
        final Pointer ptr = CryJnaLibrary.cryX509CertificateTryCreateFromPem(PbJnaObject.Internals.ptr(pemJna));
        // A null pointer from the native parser is reported as an empty optional instead of an
        // exception, which leaves the choice to the caller.
        if (ptr == null) {
            return PbOptional.empty();
        }
        return PbOptional.of(wrap(ptr));
    }

    public static CryX509JnaCertificate wrap(final Pointer ptr) {
        return new CryX509JnaCertificate(ptr);
    }

    private CryX509JnaCertificate(final Pointer ptr) {
        super(ptr);
    }

    private CryX509JnaCertificate(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    @Override
    protected CryX509JnaCertificate wrapImpl(final PointerByReference ptrByRef) {
        return new CryX509JnaCertificate(ptrByRef);
    }

    public CryJnaPem pem(final PbJnaReturnType type) {
        final Pointer pemPtr = CryJnaLibrary.cryX509CertificatePem(ptrByRef.getValue());
        return CryJnaPem.wrap(pemPtr);
    }

    public CryPem pem() {
        final CryJnaPem pemJna = pem(PbJnaReturnType.USE);
        try {
            // The Java PEM is taken out before the native PEM wrapper is cleaned up in the finally
            // block.
            return pemJna.toPem();
        } finally {
            References.cleanup(pemJna);
        }
    }

    public CryX509Certificate toCertificate() {
        return CryX509Certificate.newInstance(pem());
    }
}
