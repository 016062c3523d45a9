/*
 * Wraps a native PKCS#12 object reached through CryJnaLibrary and converts between it, the
 * CryPkcs12 value and encoded buffers. Most operations come in two layers. A native-level method
 * takes and returns Jna wrappers and turns a null native result pointer into an empty optional. A
 * Java-level overload creates temporary Jna objects from plain values, calls the native-level
 * method, converts the result, and passes each temporary to References.cleanup in nested finally
 * blocks. The decode-with-diagnostics path also maps native error codes through
 * Pkcs12DecodeErrorCode to typed exceptions.
 */
package de.galberex.cry.pkcs12.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.cry.jna.CryJnaLibrary;
import de.galberex.cry.pkcs12.CryPkcs12;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.cry.pkey.jna.CryPkeyJnaPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.cry.x509.jna.CryX509JnaCertificate;
import de.galberex.cry.x509.jna.CryX509JnaCertificates;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.base.OneOf;
import de.galberex.pb.PbOptOut;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

public final class CryPkcs12Jna extends PbJnaObject<CryPkcs12Jna> {
    /**
     * A null chain pointer is passed when no chain is given. A null native result means creation
     * failed and yields empty rather than an exception, and the returned wrapper takes the native
     * result pointer.
     */
    public static PbOptional<CryPkcs12Jna> tryCreate(final CryX509JnaCertificate certificate,
            final CryPkeyJnaPrivate privateKey, final PbOptional<CryX509JnaCertificates> certificateChain) {
        PbArguments.checkNotNull(certificate, "certificate");
        PbArguments.checkNotNull(privateKey, "privateKey");
        PbArguments.checkNotNull(certificateChain, "certificateChain");

        {
            Pointer certificateChainPtr = null;
            if (certificateChain.isPresent()) {
                certificateChainPtr = certificateChain.get()._ptr();
            }

            final Pointer resultPtr = CryJnaLibrary.cryPkcs12TryCreate(certificate._ptr(), privateKey._ptr(),
                    certificateChainPtr);
            if (resultPtr == null) {
                return PbOptional.empty();
            }
            return PbOptional.of(wrap(resultPtr));
        }
    }

    /**
     * Turns each part of the value into a temporary native object, creating the chain only for a
     * non-empty list, so an empty list reaches native code as a null pointer, the same as an
     * absent chain. The finally blocks clean up in reverse creation order on both return and
     * exception; the returned wrapper belongs to the caller.
     */
    public static PbOptional<CryPkcs12Jna> tryCreateFrom(final CryPkcs12 source) {
        PbArguments.checkNotNull(source, "source");

        {
            final CryPkeyJnaPrivate privateKeyJna = CryPkeyJnaPrivate.createFrom(source.getPrivateKey());
            try {
                final CryX509JnaCertificate certificateJna = CryX509JnaCertificate.createFrom(source.getCertificate());
                try {
                    PbOptional<CryX509JnaCertificates> certificateChainJna = PbOptional.<CryX509JnaCertificates> empty();
                    try {
                        if (!source.getCertificates().isEmpty()) {
                            certificateChainJna = PbOptional.of(CryX509JnaCertificates.createFrom(source.getCertificates()));
                        }
                        return tryCreate(certificateJna, privateKeyJna, certificateChainJna);
                    } finally {
                        References.cleanup(certificateChainJna);
                    }
                } finally {
                    References.cleanup(certificateJna);
                }
            } finally {
                References.cleanup(privateKeyJna);
            }
        }
    }

    /**
     * A null password pointer is passed when no password is given. A null result gives empty, and
     * no cause is reported, unlike the diagnostics variant.
     */
    public static PbOptional<CryPkcs12Jna> tryCreateFromBuffer(final PbJnaBuffer buf, final PbOptional<PbJnaString> password) {
        PbArguments.checkNotNull(buf, "buf");
        PbArguments.checkNotNull(password, "password");

        {
            Pointer passwordPtr = null;
            if (password.isPresent()) {
                passwordPtr = password.get()._ptr();
            }

            final Pointer resultPtr = CryJnaLibrary.cryPkcs12TryCreateFromBuffer(buf._ptr(), passwordPtr);
            if (resultPtr == null) {
                return PbOptional.empty();
            }
            return PbOptional.of(wrap(resultPtr));
        }
    }

    /**
     * Java-level decode: the native result is converted to a CryPkcs12 and then cleaned up, so no
     * native object escapes, and empty covers every decode failure.
     */
    public static PbOptional<CryPkcs12> tryCreateFromBuffer(final PbBuffer buf, final PbOptional<String> password) {
        PbArguments.checkNotNull(password, "password");

        {
            final PbJnaBuffer bufJna = PbJnaBuffer.createFrom(buf);
            try {
                PbOptional<PbJnaString> passwordJna = PbOptional.empty();
                try {
                    if (password.isPresent()) {
                        passwordJna = PbOptional.of(PbJnaString.createFrom(password.get()));
                    }

                    final PbOptional<CryPkcs12Jna> resultJna = tryCreateFromBuffer(bufJna, passwordJna);
                    try {
                        if (!resultJna.isPresent()) {
                            return PbOptional.empty();
                        }

                        return PbOptional.of(resultJna.get().toPkcs12());
                    } finally {
                        References.cleanup(resultJna);
                    }
                } finally {
                    References.cleanup(passwordJna);
                }
            } finally {
                References.cleanup(bufJna);
            }
        }
    }

    /**
     * On success returns the native object as the first alternative. On failure returns the second
     * alternative holding the mapped error code, which is empty when Pkcs12DecodeErrorCode does
     * not know the native code.
     */
    public static OneOf<CryPkcs12Jna, PbOptional<Pkcs12DecodeErrorCode>> tryCreateFromBufferWithDiagnostics(
            final PbJnaBuffer buf, final PbOptional<PbJnaString> password, final PbOptOut<PbJnaString> diagnostics) {
        PbArguments.checkNotNull(buf, "buf");
        PbArguments.checkNotNull(password, "password");
        PbArguments.checkNotNull(diagnostics, "diagnostics");

        Pointer passwordPtr = null;
        if (password.isPresent()) {
            passwordPtr = password.get()._ptr();
        }

        PointerByReference diagnosticsPtrByRef = null;
        // When diagnostics are requested, a fresh string is put into the out parameter before the
        // call and its pointer reference is handed to native code; otherwise a null reference is
        // passed.
        if (diagnostics.isPresent()) {
            diagnostics.set(PbJnaString.create());
            diagnosticsPtrByRef = diagnostics.get()._ptrByRef();
        }

        // Native code writes the numeric error code here, and it is read only when the result
        // pointer is null.
        final LongByReference errorCodePtr = new LongByReference();

        final Pointer resultPtr = CryJnaLibrary.cryPkcs12TryCreateFromBufferWithDiagnosticsAndCode(buf._ptr(), passwordPtr,
                diagnosticsPtrByRef, errorCodePtr.getPointer());
        if (resultPtr == null) {
            PbOptional<Pkcs12DecodeErrorCode> errorCode = Pkcs12DecodeErrorCode.fromErrorCode(errorCodePtr.getValue());
            return OneOf.ofV1(errorCode);
        }

        return OneOf.ofV0(wrap(resultPtr));
    }

    /**
     * Java-level decode that turns failure into exceptions. WRONG_PASSWORD raises
     * InvalidPasswordException, ENCRYPTION_METHOD_UNSUPPORTED raises
     * EncryptionMethodNotSupportedException, and any other or unknown code raises a PbException
     * carrying the diagnostics text. On success the native object is converted to a CryPkcs12
     * value.
     */
    public static CryPkcs12 tryCreateFromBufferWithDiagnostics(final PbBuffer buf, final PbOptional<String> password)
            throws PbException {
        PbArguments.checkNotNull(password, "password");

        {
            final PbJnaBuffer bufJna = PbJnaBuffer.createFrom(buf);
            try {
                PbOptional<PbJnaString> passwordJna = PbOptional.empty();
                try {
                    if (password.isPresent()) {
                        passwordJna = PbOptional.of(PbJnaString.createFrom(password.get()));
                    }

                    // Created here so that the generic failure message can be read from it, and
                    // cleaned up by the finally below on every path.
                    final PbOptOut<PbJnaString> diagnosticsJna = PbOptOut.newInstance();
                    try {
                        final OneOf<CryPkcs12Jna, PbOptional<Pkcs12DecodeErrorCode>> resultJna = tryCreateFromBufferWithDiagnostics(
                                bufJna, passwordJna, diagnosticsJna);
                        try {
                            if (resultJna.isValueV1()) {
                                PbOptional<Pkcs12DecodeErrorCode> errorCode = resultJna.getValue1();
                                if (errorCode.isPresent() && errorCode.get() == Pkcs12DecodeErrorCode.WRONG_PASSWORD) {
                                    throw InvalidPasswordException.newInstance();
                                } else if (errorCode.isPresent()
                                        && errorCode.get() == Pkcs12DecodeErrorCode.ENCRYPTION_METHOD_UNSUPPORTED) {
                                    throw EncryptionMethodNotSupportedException.newInstance();
                                } else {
                                    throw PbException.newInstance(diagnosticsJna.get().toString());
                                }

                            }

                            return resultJna.getValue0().toPkcs12();
                        } finally {
                            // Only the success alternative holds a native object; the failure
                            // alternative carries only an optional enum. This finally runs before
                            // a thrown exception leaves, and then the outer finally blocks clean
                            // up diagnostics, password and buffer.
                            if (resultJna.isValueV0()) {
                                References.cleanup(resultJna.getValue0());
                            }
                        }
                    } finally {
                        References.cleanup(diagnosticsJna);
                    }
                } finally {
                    References.cleanup(passwordJna);
                }
            } finally {
                References.cleanup(bufJna);
            }
        }
    }

    /**
     * The new wrapper takes the given pointer as is; the callers here pass pointers freshly
     * returned from native code.
     */
    public static CryPkcs12Jna wrap(final Pointer ptr) {
        return new CryPkcs12Jna(ptr);
    }

    private CryPkcs12Jna(final Pointer ptr) {
        super(ptr);
    }

    private CryPkcs12Jna(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Reads the certificate of the native object held in ptrByRef and wraps the returned pointer.
     * The caller must clean up the returned wrapper.
     */
    public CryX509JnaCertificate certificate(final PbJnaReturnType type) {
        final Pointer certificatePtr = CryJnaLibrary.cryPkcs12Certificate(this.ptrByRef.getValue());
        return CryX509JnaCertificate.wrap(certificatePtr);
    }

    /**
     * Converts the certificate, then cleans up the temporary wrapper even if the conversion
     * throws.
     */
    public CryX509Certificate certificate() {
        final CryX509JnaCertificate certificateJna = this.certificate(PbJnaReturnType.USE);
        try {
            return certificateJna.toCertificate();
        } finally {
            References.cleanup(certificateJna);
        }
    }

    /**
     * Same pattern as certificate(type): wraps the native private key pointer, and the caller
     * cleans up the wrapper.
     */
    public CryPkeyJnaPrivate privateKey(final PbJnaReturnType type) {
        final Pointer privateKeyPtr = CryJnaLibrary.cryPkcs12PrivateKey(this.ptrByRef.getValue());
        return CryPkeyJnaPrivate.wrap(privateKeyPtr);
    }

    public CryPkeyPrivate privateKey() {
        final CryPkeyJnaPrivate privateKeyJna = this.privateKey(PbJnaReturnType.USE);
        try {
            return privateKeyJna.toPrivateKey();
        } finally {
            References.cleanup(privateKeyJna);
        }
    }

    /**
     * A null native pointer gives empty instead of a wrapper around null.
     */
    public PbOptional<CryX509JnaCertificates> certificates(final PbJnaReturnType type) {
        final Pointer certificatesPtr = CryJnaLibrary.cryPkcs12Certificates(this.ptrByRef.getValue());
        if (certificatesPtr == null) {
            return PbOptional.empty();
        }
        return PbOptional.of(CryX509JnaCertificates.wrap(certificatesPtr));
    }

    /**
     * An absent list stays empty here; toPkcs12 substitutes the empty list for it.
     */
    public PbOptional<CryX509CertificateList> certificates() {
        final PbOptional<CryX509JnaCertificates> certificatesJna = this.certificates(PbJnaReturnType.USE);
        try {
            if (!certificatesJna.isPresent()) {
                return PbOptional.empty();
            }
            return PbOptional.of(certificatesJna.get().toCertificates());
        } finally {
            References.cleanup(certificatesJna);
        }
    }

    /**
     * Encodes the native object, passing a null password pointer when none is given. A null result
     * means encoding failed and gives empty, and the returned buffer wrapper is the caller's to
     * clean up.
     */
    public PbOptional<PbJnaBuffer> tryEncode(final PbJnaReturnType type, final PbOptional<PbJnaString> password) {
        PbArguments.checkNotNull(password, "password");

        {
            Pointer passwordPtr = null;
            if (password.isPresent()) {
                passwordPtr = password.get()._ptr();
            }

            final Pointer resultPtr = CryJnaLibrary.cryPkcs12TryEncode(this.ptrByRef.getValue(), passwordPtr);
            if (resultPtr == null) {
                return PbOptional.empty();
            }
            return PbOptional.of(PbJnaBuffer.wrap(resultPtr));
        }
    }

    /**
     * Java-level encode: the temporary password string and the native buffer are cleaned up after
     * toBuffer has produced the PbBuffer.
     */
    public PbOptional<PbBuffer> tryEncode(final PbOptional<String> password) {
        PbArguments.checkNotNull(password, "password");

        {
            PbOptional<PbJnaString> passwordJna = PbOptional.empty();
            try {
                if (password.isPresent()) {
                    passwordJna = PbOptional.of(PbJnaString.createFrom(password.get()));
                }

                {
                    final PbOptional<PbJnaBuffer> resultJna = this.tryEncode(PbJnaReturnType.USE, passwordJna);
                    try {
                        if (!resultJna.isPresent()) {
                            return PbOptional.empty();
                        }

                        return PbOptional.of(resultJna.get().toBuffer());
                    } finally {
                        References.cleanup(resultJna);
                    }
                }
            } finally {
                References.cleanup(passwordJna);
            }
        }
    }

    /**
     * Each accessor creates and cleans up its own temporary wrapper. An absent native certificate
     * list becomes the empty list, which matches how tryCreateFrom sends an empty list as no
     * chain.
     */
    public CryPkcs12 toPkcs12() {
        {
            return CryPkcs12.Builder
                    .newInstance(
                            this.privateKey(),
                            this.certificate())
                    .setCertificates(
                            this.certificates().orElse(
                                    CryX509CertificateList.getEmptyInstance()))
                    .build();
        }
    }

    /**
     * PbJnaObject hook that builds another wrapper of this type from a pointer reference.
     */
    @Override
    protected CryPkcs12Jna wrapImpl(final PointerByReference ptrByRef) {
        return new CryPkcs12Jna(ptrByRef);
    }
}
