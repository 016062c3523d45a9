/*
 * Wraps a native, index-addressed list of X.509 certificates and bridges it to the Java
 * CryX509CertificateList. A Java certificate goes in by becoming a temporary native certificate
 * through PEM, which is appended or stored and then cleaned up. Entries come out through
 * certificateAt, which wraps the native entry and converts it back through PEM. Every index
 * operation first queries length() natively and checks the index against it. Calls that change the
 * list pass ptrByRef itself to the library, while reads pass only its current pointer value.
 */
package de.galberex.cry.x509.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.cry.jna.CryJnaLibrary;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.base.refcount.References;

public final class CryX509JnaCertificates extends PbJnaObject<CryX509JnaCertificates> {

    public static CryX509JnaCertificates create() {
        return wrap(CryJnaLibrary.cryX509CertificatesCreate());
    }

    public static CryX509JnaCertificates createFrom(final CryX509JnaCertificates source) {
        PbArguments.checkNotNull(source, "source");
        // The native library builds the new list from the source's pointer, and the pointer it
        // returns gets a new wrapper.
        return wrap(CryJnaLibrary.cryX509CertificatesCreateFrom(source._ptr()));
    }

    public static CryX509JnaCertificates createFrom(final CryX509CertificateList source) {
        PbArguments.checkNotNull(source, "source");
        final CryX509JnaCertificates result = CryX509JnaCertificates.create();
        // Certificates are appended in source order, each converted through PEM; an empty source
        // gives an empty native list.
        for (CryX509Certificate certificate : source) {
            result.appendCertificate(certificate);
        }
        return result;
    }

    public static CryX509JnaCertificates wrap(final Pointer ptr) {
        return new CryX509JnaCertificates(ptr);
    }

    private CryX509JnaCertificates(final Pointer ptr) {
        super(ptr);
    }

    private CryX509JnaCertificates(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    @Override
    protected CryX509JnaCertificates wrapImpl(final PointerByReference ptrByRef) {
        return new CryX509JnaCertificates(ptrByRef);
    }

    public int length() {
        final long result = CryJnaLibrary.cryX509CertificatesCertificatesLength(ptrByRef.getValue());
        // The native length comes back as a long and is checked by PbIntegers.assertOk before the
        // narrowing cast to int.
        PbIntegers.assertOk(result, "length");
        return (int) result;
    }

    public CryX509JnaCertificate certificateAt(final PbJnaReturnType type, final int idx) {
        // The bounds check uses a fresh native length: with 3 entries, idx 0 to 2 pass and idx 3
        // is rejected.
        PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
        final Pointer resultPtr =
                CryJnaLibrary.cryX509CertificatesCertificateAt(ptrByRef.getValue(), idx);
        return CryX509JnaCertificate.wrap(resultPtr);
    }

    public CryX509Certificate certificateAt(final int idx) {
        final CryX509JnaCertificate certificateJna = certificateAt(PbJnaReturnType.USE, idx);
        try {
            return certificateJna.toCertificate();
        } finally {
            // The native entry wrapper is needed only for the conversion, so it is cleaned up
            // whether or not toCertificate throws.
            References.cleanup(certificateJna);
        }
    }

    public void setCertificateAt(final int idx, final CryX509JnaCertificate certificate) {
        PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
        PbArguments.checkNotNull(certificate, "certificate");
        // ptrByRef is passed, not its value, so the native side can replace the list pointer that
        // this wrapper holds.
        CryJnaLibrary.cryX509CertificatesSetCertificateAt(ptrByRef, idx, certificate._ptr());
    }

    public void setCertificateAt(final int idx, final CryX509Certificate certificate) {
        final CryX509JnaCertificate certificateJna =
                CryX509JnaCertificate.createFrom(certificate);
        try {
            // The temporary native certificate is cleaned up after being stored, also when the
            // store throws.
            setCertificateAt(idx, certificateJna);
        } finally {
            References.cleanup(certificateJna);
        }
    }

    public void delCertificateAt(final int idx) {
        PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
        // As with setting, the reference is passed so that the native list can be changed in place
        // after the index check.
        CryJnaLibrary.cryX509CertificatesDelCertificateAt(ptrByRef, idx);
    }

    public void appendCertificate(final CryX509JnaCertificate certificate) {
        PbArguments.checkNotNull(certificate, "certificate");
        CryJnaLibrary.cryX509CertificatesAppendCertificate(ptrByRef, certificate._ptr());
    }

    public void appendCertificate(final CryX509Certificate certificate) {
        final CryX509JnaCertificate certificateJna =
                CryX509JnaCertificate.createFrom(certificate);
        try {
            appendCertificate(certificateJna);
        } finally {
            References.cleanup(certificateJna);
        }
    }

    public CryX509CertificateList toCertificates() {
        // Length is read once for the builder's capacity and the loop bound. Each certificateAt
        // call queries it again for its own check and sends the entry through PEM, so two entries
        // mean two native lookups and two PEM conversions.
        final int length = length();
        final CryX509CertificateList.Builder builder =
                CryX509CertificateList.Builder.newInstance(length);
        for (int idx = 0; idx < length; ++idx) {
            builder.add(certificateAt(idx));
        }
        return builder.build();
    }
}
