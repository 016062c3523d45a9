/*
 * Declares the native entry points for the cert JNA wrappers, grouped by the native object they
 * act on: alternative names, certificates, key pairs and signing requests. Native objects cross as
 * Pointer. Reading calls take the Pointer itself, while changing calls (Del, Set, Add, Clear) take
 * a PointerByReference, through which native code can write a different object pointer back into
 * the caller's slot. Enum ids (produced with PbJnaEnumUtils.toJna in
 * CertJnaCertificateAlternativeName), counts and indices cross as long. Optional arguments such as
 * anchors cross as Pointer, with null when absent. _startup has to run before any native method
 * here is called.
 */
package de.galberex.cert.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaUtils;

/**
 * Holds only static members and no state, acting as a namespace for the native bindings.
 */
public class CertJnaLibrary
{
    //-------------------------------------------------------------------------
    // Lifecycle
    //-------------------------------------------------------------------------

    /** Initialize: registers the native library. */
    public static void _startup()
    {
        // The static native methods below have no Java body, and calling one before it is linked
        // fails with UnsatisfiedLinkError. The whole class is passed, not single methods.
        PbJnaUtils.registerXzwoLibrary(CertJnaLibrary.class);
    }

    /** Shutdown: unregisters the native library. */
    public static void _shutdown()
    {
        // Call only once no wrapper in this package will make further native calls.
        PbJnaUtils.unregisterXzwoLibrary(CertJnaLibrary.class);
    }

//=============================================================================
// CertCertificateAlternativeName
//=============================================================================

//-----------------------------------------------------------------------------
// make / create
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateAlternativeNameCreate(
        long nameType,
        Pointer name);
    /**
     * CertJnaCertificateAlternativeName.WRAP_FUNCTION runs each raw vector element through this
     * before wrapping. The wrapper holds this call's result, not the raw pointer.
     */
    public static native Pointer certCertificateAlternativeNameFrom(
        Pointer ptr);

//-----------------------------------------------------------------------------
// getter
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateAlternativeNameName(
        Pointer alternativeName);
    /**
     * Returns the same kind of long id that certCertificateAlternativeNameCreate receives.
     * CertJnaCertificateAlternativeName.nameType maps it back through PbIdEnums.fromIdOrThrow, so
     * an id with no matching constant fails there, not here.
     */
    public static native long certCertificateAlternativeNameNameType(
        Pointer alternativeName);

//=============================================================================
// CertCertificate
//=============================================================================

//-----------------------------------------------------------------------------
// make / create
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateCreate(
        Pointer source);
    public static native Pointer certCertificateCreateFrom(
        Pointer source);
    /**
     * anchor may be null. The wrappers in this package pass null when their PbOptional anchor is
     * empty.
     */
    public static native Pointer certCertificateTryCreateFromCryCertificate(
        Pointer cryCertificate,
        Pointer anchor);
    /**
     * buffer crosses as a Pointer, so Java data must first be turned into a native object before
     * this call.
     */
    public static native Pointer certCertificateTryCreateFromBuffer(
        Pointer buffer,
        Pointer anchor);
    /**
     * Takes the same store and anchor pair as certKeyPairTryRestore. CertJnaKeyPair.restore shows
     * a store supplied as a PbJnaStore's pointer.
     */
    public static native Pointer certCertificateRestore(
        Pointer store,
        Pointer anchor);

//-----------------------------------------------------------------------------
// store
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateStore(
        Pointer certificate);

//-----------------------------------------------------------------------------
// subject
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateSubject(
        Pointer certificate);
    /**
     * The getter returns only a Pointer, so presence is asked through this separate call.
     */
    public static native boolean certCertificateHasSubject(
        Pointer certificate);
    /**
     * Del, Set and Add take the certificate by PointerByReference. Native code receives the
     * address of the caller's pointer slot and can store a new certificate pointer there, so a
     * Pointer read from the slot before the call must not be reused after it.
     */
    public static native void certCertificateDelSubject(
        PointerByReference certificate);
    public static native void certCertificateSetSubject(
        PointerByReference certificate,
        Pointer subject);
    /**
     * Unlike Set, Add takes an anchor and returns a boolean, which the caller has to read. Set
     * returns nothing.
     */
    public static native boolean certCertificateAddSubject(
        PointerByReference certificate,
        Pointer subject,
        Pointer anchor);
    /**
     * Raw-data form of Add: data points at memory whose length is given separately, followed by
     * the anchor and an encoding selector passed as long. The request-side
     * certSigningRequestAddSubjectCstr has no encoding parameter.
     */
    public static native boolean certCertificateAddSubjectCstr(
        PointerByReference certificate,
        Pointer data,
        long length,
        Pointer anchor,
        long encoding);

//-----------------------------------------------------------------------------
// issuer
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateIssuer(
        Pointer certificate);
    /**
     * The issuer group mirrors the subject group call for call, including the Cstr form with its
     * encoding argument.
     */
    public static native boolean certCertificateHasIssuer(
        Pointer certificate);
    public static native void certCertificateDelIssuer(
        PointerByReference certificate);
    public static native void certCertificateSetIssuer(
        PointerByReference certificate,
        Pointer issuer);
    public static native boolean certCertificateAddIssuer(
        PointerByReference certificate,
        Pointer issuer,
        Pointer anchor);
    public static native boolean certCertificateAddIssuerCstr(
        PointerByReference certificate,
        Pointer data,
        long length,
        Pointer anchor,
        long encoding);

//-----------------------------------------------------------------------------
// serialNumber
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateSerialNumber(
        Pointer certificate);
    /**
     * From here on, fields have no Add. Serial number, validity, version and the following fields
     * are changed only through Set and, where declared, Del.
     */
    public static native boolean certCertificateHasSerialNumber(
        Pointer certificate);
    public static native void certCertificateDelSerialNumber(
        PointerByReference certificate);
    public static native void certCertificateSetSerialNumber(
        PointerByReference certificate,
        Pointer serialNumber);

//-----------------------------------------------------------------------------
// validFrom
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateValidFrom(
        Pointer certificate);
    /**
     * validFrom and validUntil cross as Pointers to native objects, not as long values.
     */
    public static native boolean certCertificateHasValidFrom(
        Pointer certificate);
    public static native void certCertificateDelValidFrom(
        PointerByReference certificate);
    public static native void certCertificateSetValidFrom(
        PointerByReference certificate,
        Pointer validFrom);

//-----------------------------------------------------------------------------
// validUntil
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateValidUntil(
        Pointer certificate);
    public static native boolean certCertificateHasValidUntil(
        Pointer certificate);
    public static native void certCertificateDelValidUntil(
        PointerByReference certificate);
    public static native void certCertificateSetValidUntil(
        PointerByReference certificate,
        Pointer validUntil);

//-----------------------------------------------------------------------------
// version
//-----------------------------------------------------------------------------

    public static native long certCertificateVersion(
        Pointer certificate);
    /**
     * version comes back as a plain long, which cannot be null, so this call is how absence is
     * told apart from a returned value.
     */
    public static native boolean certCertificateHasVersion(
        Pointer certificate);
    public static native void certCertificateDelVersion(
        PointerByReference certificate);
    public static native void certCertificateSetVersion(
        PointerByReference certificate,
        long version);

//-----------------------------------------------------------------------------
// usage
//-----------------------------------------------------------------------------

    public static native long certCertificateUsage(
        Pointer certificate);
    /**
     * usage and extendedUsage have no Has or Del call. They are only read and written as whole
     * long values.
     */
    public static native void certCertificateSetUsage(
        PointerByReference certificate,
        long usage);

//-----------------------------------------------------------------------------
// extendedUsage
//-----------------------------------------------------------------------------

    public static native long certCertificateExtendedUsage(
        Pointer certificate);
    public static native void certCertificateSetExtendedUsage(
        PointerByReference certificate,
        long extendedUsage);

//-----------------------------------------------------------------------------
// subjectAlternativeNames
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateSubjectAlternativeNames(
        Pointer certificate);
    /**
     * The names can be replaced as a whole with a native vector here, or changed in place with
     * Clear and Add below. Length and At read them one at a time.
     */
    public static native void certCertificateSetSubjectAlternativeNames(
        PointerByReference certificate,
        Pointer names);
    /**
     * Valid indices for At run from 0 to this length minus 1. For example, a length of 2 allows
     * indices 0 and 1. Both length and index are long, while PbJnaVector.length in the wrappers is
     * an int.
     */
    public static native long certCertificateSubjectAlternativeNamesLength(
        Pointer certificate);
    public static native Pointer certCertificateSubjectAlternativeNamesAt(
        Pointer certificate,
        long index);
    /**
     * Clear and Add take the certificate by PointerByReference like the setters, so the
     * certificate pointer may be different after each call.
     */
    public static native void certCertificateSubjectAlternativeNamesClear(
        PointerByReference certificate);
    public static native void certCertificateSubjectAlternativeNamesAdd(
        PointerByReference certificate,
        Pointer name);

//-----------------------------------------------------------------------------
// signature
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateSignature(
        Pointer certificate);
    /**
     * signature and digest are object pointers with the full set of get, Has, Del and Set calls.
     * Their algorithms further down are long ids instead.
     */
    public static native boolean certCertificateHasSignature(
        Pointer certificate);
    public static native void certCertificateDelSignature(
        PointerByReference certificate);
    public static native void certCertificateSetSignature(
        PointerByReference certificate,
        Pointer signature);

//-----------------------------------------------------------------------------
// digest
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateDigest(
        Pointer certificate);
    public static native boolean certCertificateHasDigest(
        Pointer certificate);
    public static native void certCertificateDelDigest(
        PointerByReference certificate);
    public static native void certCertificateSetDigest(
        PointerByReference certificate,
        Pointer digest);

//-----------------------------------------------------------------------------
// signatureAlgorithm
//-----------------------------------------------------------------------------

    public static native long certCertificateSignatureAlgorithm(
        Pointer certificate);
    /**
     * Algorithm getters return a long, so, as with version, the Has call is the way to tell
     * absence from a value.
     */
    public static native boolean certCertificateHasSignatureAlgorithm(
        Pointer certificate);
    public static native void certCertificateDelSignatureAlgorithm(
        PointerByReference certificate);
    public static native void certCertificateSetSignatureAlgorithm(
        PointerByReference certificate,
        long algorithm);

//-----------------------------------------------------------------------------
// digestAlgorithm
//-----------------------------------------------------------------------------

    public static native long certCertificateDigestAlgorithm(
        Pointer certificate);
    public static native boolean certCertificateHasDigestAlgorithm(
        Pointer certificate);
    public static native void certCertificateDelDigestAlgorithm(
        PointerByReference certificate);
    public static native void certCertificateSetDigestAlgorithm(
        PointerByReference certificate,
        long algorithm);

//-----------------------------------------------------------------------------
// publicKey
//-----------------------------------------------------------------------------

    public static native boolean certCertificateHasPublicKey(
        Pointer certificate);
    /**
     * Same four calls as the other object fields. Only the declaration order differs, with Has
     * declared first.
     */
    public static native Pointer certCertificatePublicKey(
        Pointer certificate);
    public static native void certCertificateDelPublicKey(
        PointerByReference certificate);
    public static native void certCertificateSetPublicKey(
        PointerByReference certificate,
        Pointer publicKey);

//-----------------------------------------------------------------------------
// pathLengthConstraint
//-----------------------------------------------------------------------------

    public static native long certCertificatePathLengthConstraint(
        Pointer certificate);
    /**
     * The path length is a long, so presence is again asked through Has, not read from the getter.
     */
    public static native boolean certCertificateHasPathLengthConstraint(
        Pointer certificate);
    public static native void certCertificateDelPathLengthConstraint(
        PointerByReference certificate);
    public static native void certCertificateSetPathLengthConstraint(
        PointerByReference certificate,
        long pathLength);

//-----------------------------------------------------------------------------
// ca
//-----------------------------------------------------------------------------

    public static native boolean certCertificateCa(
        Pointer certificate);
    /**
     * ca is a plain boolean with no Has or Del, so from the Java side it always has a value.
     */
    public static native void certCertificateSetCa(
        PointerByReference certificate,
        boolean isCa);

//-----------------------------------------------------------------------------
// encode
//-----------------------------------------------------------------------------

    public static native Pointer certCertificateEncodeToCryCertificate(
        Pointer certificate,
        Pointer key,
        long format);

//=============================================================================
// CertKeyPair
//=============================================================================

//-----------------------------------------------------------------------------
// make / create
//-----------------------------------------------------------------------------

    public static native Pointer certKeyPairFrom(
        Pointer ptr);
    /**
     * Private key first, then public key, then the anchor, which CertJnaKeyPair passes as null
     * when its optional is empty.
     */
    public static native Pointer certKeyPairCreateFromKeys(
        Pointer privateKey,
        Pointer publicKey,
        Pointer anchor);
    /**
     * CertJnaKeyPair.tryCreate turns a null return into an empty optional and passes bits as
     * given.
     */
    public static native Pointer certKeyPairTryCreate(
        long bits,
        Pointer anchor);

//-----------------------------------------------------------------------------
// publicKey
//-----------------------------------------------------------------------------

    public static native Pointer certKeyPairPublicKey(
        Pointer keyPair);

//-----------------------------------------------------------------------------
// privateKey
//-----------------------------------------------------------------------------

    public static native Pointer certKeyPairPrivateKey(
        Pointer keyPair);

//-----------------------------------------------------------------------------
// store
//-----------------------------------------------------------------------------

    public static native Pointer certKeyPairStore(
        Pointer keyPair);
    /**
     * CertJnaKeyPair.restore turns a null return into an IllegalArgumentException.
     */
    public static native Pointer certKeyPairTryRestore(
        Pointer store,
        Pointer anchor);

//=============================================================================
// CertSigningRequest
//=============================================================================

//-----------------------------------------------------------------------------
// make / create
//-----------------------------------------------------------------------------

    public static native Pointer certSigningRequestFrom(
        Pointer ptr);
    public static native Pointer certSigningRequestCreate(
        Pointer source);
    public static native Pointer certSigningRequestCreateFrom(
        Pointer source);
    /**
     * Unlike the certificate group, requests have no buffer factory. This Try factory starts from
     * a native CSR pointer plus an optional anchor.
     */
    public static native Pointer certSigningRequestTryCreateFromCryCsr(
        Pointer cryCsr,
        Pointer anchor);
    public static native Pointer certSigningRequestRestore(
        Pointer store,
        Pointer anchor);

//-----------------------------------------------------------------------------
// store
//-----------------------------------------------------------------------------

    public static native Pointer certSigningRequestStore(
        Pointer request);

//-----------------------------------------------------------------------------
// subject
//-----------------------------------------------------------------------------

    public static native Pointer certSigningRequestSubject(
        Pointer request);
    /**
     * Subject handling matches the certificate's, with the same PointerByReference rule for Del,
     * Set and Add.
     */
    public static native boolean certSigningRequestHasSubject(
        Pointer request);
    public static native void certSigningRequestDelSubject(
        PointerByReference request);
    public static native void certSigningRequestSetSubject(
        PointerByReference request,
        Pointer subject);
    public static native boolean certSigningRequestAddSubject(
        PointerByReference request,
        Pointer subject,
        Pointer anchor);
    /**
     * Unlike certCertificateAddSubjectCstr, no encoding argument follows the anchor.
     */
    public static native boolean certSigningRequestAddSubjectCstr(
        PointerByReference request,
        Pointer data,
        long length,
        Pointer anchor);

//-----------------------------------------------------------------------------
// usage
//-----------------------------------------------------------------------------

    public static native long certSigningRequestUsage(
        Pointer request);
    /**
     * As for certificates, usage is only read and written as a whole long value, with no Has or
     * Del.
     */
    public static native void certSigningRequestSetUsage(
        PointerByReference request,
        long usage);

//-----------------------------------------------------------------------------
// extendedUsage
//-----------------------------------------------------------------------------

    public static native long certSigningRequestExtendedUsage(
        Pointer request);
    public static native void certSigningRequestSetExtendedUsage(
        PointerByReference request,
        long extendedUsage);

//-----------------------------------------------------------------------------
// subjectAlternativeNames
//-----------------------------------------------------------------------------

    public static native Pointer certSigningRequestSubjectAlternativeNames(
        Pointer request);
    /**
     * Same whole-list or in-place choice as the certificate's alternative names, with mutating
     * calls taking the request by PointerByReference.
     */
    public static native void certSigningRequestSetSubjectAlternativeNames(
        PointerByReference request,
        Pointer names);
    /**
     * Indices for certSigningRequestSubjectAlternativeNamesAt run from 0 to this length minus 1.
     */
    public static native long certSigningRequestSubjectAlternativeNamesLength(
        Pointer request);
    public static native Pointer certSigningRequestSubjectAlternativeNamesAt(
        Pointer request,
        long index);
    public static native void certSigningRequestSubjectAlternativeNamesClear(
        PointerByReference request);
    public static native void certSigningRequestSubjectAlternativeNamesAdd(
        PointerByReference request,
        Pointer name);

//-----------------------------------------------------------------------------
// publicKey
//-----------------------------------------------------------------------------

    public static native boolean certSigningRequestHasPublicKey(
        Pointer request);
    public static native Pointer certSigningRequestPublicKey(
        Pointer request);
    public static native void certSigningRequestDelPublicKey(
        PointerByReference request);
    /**
     * The request is passed by PointerByReference, so its pointer may change after the call.
     */
    public static native void certSigningRequestSetPublicKey(
        PointerByReference request,
        Pointer publicKey);

//-----------------------------------------------------------------------------
// signature
//-----------------------------------------------------------------------------

    public static native Pointer certSigningRequestSignature(
        Pointer request);
    public static native boolean certSigningRequestHasSignature(
        Pointer request);
    public static native void certSigningRequestDelSignature(
        PointerByReference request);
    /**
     * Requests have signature calls but no digest or digestAlgorithm group.
     */
    public static native void certSigningRequestSetSignature(
        PointerByReference request,
        Pointer signature);

//-----------------------------------------------------------------------------
// signatureAlgorithm
//-----------------------------------------------------------------------------

    public static native long certSigningRequestSignatureAlgorithm(
        Pointer request);
    /**
     * As with the certificate algorithm, the getter returns a long, so absence is asked through
     * this call.
     */
    public static native boolean certSigningRequestHasSignatureAlgorithm(
        Pointer request);
    public static native void certSigningRequestDelSignatureAlgorithm(
        PointerByReference request);
    public static native void certSigningRequestSetSignatureAlgorithm(
        PointerByReference request,
        long algorithm);

//-----------------------------------------------------------------------------
// ca
//-----------------------------------------------------------------------------

    public static native boolean certSigningRequestCa(
        Pointer request);
    /**
     * Setting ca takes the request by PointerByReference like the other setters, so re-read the
     * slot afterwards.
     */
    public static native void certSigningRequestSetCa(
        PointerByReference request,
        boolean isCa);

//-----------------------------------------------------------------------------
// encode
//-----------------------------------------------------------------------------

    public static native Pointer certSigningRequestEncodeToCryCsr(
        Pointer request,
        Pointer key,
        long format);
}
